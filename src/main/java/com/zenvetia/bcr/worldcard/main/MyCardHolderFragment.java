/*
 * Shows the cards of the selected group (Global.mDefaultGroupID) and handles search, multi-select,
 * moves, new cards and the sync and upload indicators. loadCards reads SQLite into mAllItems, the
 * full sorted list, and showCards filters that list by the keyword into the shared mItems, adding
 * separator rows; the adapter draws mItems. Sync, upload and batch broadcasts call reload, which
 * either loads at once or sets Global.mIsReloadData so that onResume loads. The activity's
 * messages reach the live fragment through the static handler, which drops them while no fragment
 * is live. New cards and card views work through the shared card model in CommonUtility and Global
 * flags, which are set before each activity is started.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.cardholder.CompanyComparator;
import com.zenvetia.bcr.worldcard.cardholder.EnglishComparator;
import com.zenvetia.bcr.worldcard.cardholder.HiraganaComparator;
import com.zenvetia.bcr.worldcard.cardholder.KoreanComparator;
import com.zenvetia.bcr.worldcard.cardholder.NameComparator;
import com.zenvetia.bcr.worldcard.cardholder.PinyinComparator;
import com.zenvetia.bcr.worldcard.cardholder.StrokeComparator;
import com.zenvetia.bcr.worldcard.cardholder.ThaiComparator;
import com.zenvetia.bcr.worldcard.cardholder.ZhuyinComparator;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.UpdateManager;
import com.zenvetia.wcc.UploadContactService;
import com.zenvetia.wcc.repo.PublicCategoryRepo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The "my cards" list of the card holder: the local cards of Global.mDefaultGroupID read from
 * SQLite, sorted and split by index letters, with search, multi-select and move, the camera and
 * new-card buttons, and the automatic sync and upload services.
 */
public class MyCardHolderFragment extends CardHolderListFragment {

    /**
     * The fragment shown now; the static handler hands its messages to it, and drops them while
     * there is none.
     */
    private static MyCardHolderFragment mLiveFragment = null;

    /**
     * Receives the card holder activity's messages. It exists from class load, because the
     * activity uses it without a null check.
     */
    public static Handler mMyCardHolderFragmentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message aMessage) {
            // Messages arriving with no live fragment are lost, not queued.
            if (mLiveFragment != null) {
                mLiveFragment.onHandleMessage(aMessage);
            }
        }
    };

    /**
     * Set by the activity while its exit prompt is pending; refreshes are put off until it clears.
     */
    public boolean mIsStopUpdateDisplay = false;

    private ListView mListView = null;
    private View mSyncProgress = null;

    /** Every card of the group, sorted, without separator rows. */
    private final ArrayList<CardInfoItem> mAllItems = new ArrayList<CardInfoItem>();

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // The newest instance takes over the handler from any earlier one.
        mLiveFragment = this;

        CommonUtility.autoStartSyncService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        View view = aInflater.inflate(R.layout.cardholder_list_fragment, aContainer, false);

        mListView = (ListView) view.findViewById(R.id.cardholder_list);
        mListView.setEmptyView(view.findViewById(R.id.cardholder_list_empty));
        // The adapter draws mItems itself, so showCards only refills that list and calls
        // notifyDataSetChanged.
        mAdapter = new CardAdapter(getActivity(), mItems, 10);
        mListView.setAdapter(mAdapter);
        mSyncProgress = view.findViewById(R.id.cardholder_sync_progress);

        initSearchBar(view);
        // Each edit starts a search. When onSearchButton sets the text itself, the equality check
        // stops it from running again.
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence aText, int aStart, int aCount, int aAfter) {
            }

            @Override
            public void onTextChanged(CharSequence aText, int aStart, int aBefore, int aCount) {
            }

            @Override
            public void afterTextChanged(Editable aText) {
                if (!aText.toString().equals(mSearchKeyword)) {
                    onSearchButton(aText.toString());
                }
            }
        });

        // mAdapter exists at this point, so the load really runs; when called earlier, loadCards
        // returns at once.
        loadCards();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flags are cleared before the load, so each pending request causes exactly one
        // reload.
        if (Global.mIsReloadData || Global.mDefaultChange || Global.mIsSwitchGroup) {
            Global.mIsReloadData = false;
            Global.mDefaultChange = false;
            Global.mIsSwitchGroup = false;
            loadCards();
        }

        sendGroupLayoutEvent(CardHolderFragmentActivity.INIT_CONTROL, mIsEditMode);
        // The flag is true only outside both multi-select and search.
        sendGroupLayoutEvent(CardHolderFragmentActivity.UPDATE_GROUP_NAME, !mIsEditMode && mSearchKeyword.length() == 0);

        CommonUtility.setupAutoSyncUploadTimer(getActivity(), true, mMyCardHolderFragmentHandler, R.id.start_auto_sync_timer);
    }

    @Override
    public void onDestroy() {
        // Clears the reference only if no newer fragment has replaced it, so destroying an older
        // one leaves the newer one receiving messages.
        if (mLiveFragment == this) {
            mLiveFragment = null;
        }
        super.onDestroy();
    }

    /**
     * Handles the activity's codes: the sync timer re-arms itself on the server's interval,
     * stop_sync_service stops the timer and both services, and a UI refresh re-sends the group bar
     * state.
     */
    private void onHandleMessage(Message aMessage) {
        Activity activity = getActivity();

        // Messages that arrive while detached are dropped, because every branch needs the
        // activity.
        if (activity == null) {
            return;
        }

        if (aMessage.what == R.id.start_auto_sync_timer) {
            CommonUtility.setupAutoSyncUploadTimer(activity, true, mMyCardHolderFragmentHandler, R.id.start_auto_sync_timer);
        } else if (aMessage.what == R.id.stop_sync_service) {
            Global.mAutoSyncTimer.cancel();
            CommonUtility.stopAllService(activity);
            stopAnimation();
            // Tells the activity to reset its mode once sync is stopped.
            sendMessage(R.id.stop_sync_reset_mode, null);
        } else if (aMessage.what == R.id.update_ui || aMessage.what == R.id.on_configuration_changed) {
            sendGroupLayoutEvent(CardHolderFragmentActivity.SWITCH_MODE, mIsEditMode);
        }
    }

    /**
     * Reads the cards of Global.mDefaultGroupID ("1" all, "4" not yet uploaded, else a public
     * category GUID) and shows them in the sort order and index language of the settings.
     */
    private void loadCards() {
        Activity activity = getActivity();

        if (activity == null || mAdapter == null) {
            return;
        }

        mAllItems.clear();

        String selection = null;
        String[] selectionArgs = null;
        // With "1", both selection values stay null and the query returns every card; any other ID
        // is bound as an argument, not put into the SQL text.
        if ("4".equals(Global.mDefaultGroupID)) {
            selection = "IsSync=0";
        } else if (!"1".equals(Global.mDefaultGroupID)) {
            selection = "PublicCategory=?";
            selectionArgs = new String[] { Global.mDefaultGroupID };
        }

        // When no database is returned, mAllItems stays empty, and the empty list is still shown
        // and reported.
        SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(activity, false);
        if (db != null) {
            int westOrder = PreferenceInfo.getInstance().getIndexByName(activity);
            int eastOrder = PreferenceInfo.getInstance().getIndexByEastName(activity);

            // Grouping by CardID gives one row per card, and ordering by CreateTime gives newest
            // first, the order that sort type 2 keeps.
            Cursor cursor = db.query("WCCard", new String[] { "CardID", "FirstName", "MiddleName", "LastName",
                            "DisplayCompany", "FirstNameSectionTitle", "LastNameSectionTitle", "CompanySectionTitle",
                            "IsSync", "PublicCategory" },
                    selection, selectionArgs, "CardID", null, "CreateTime DESC");
            while (cursor.moveToNext()) {
                String cardID = cursor.getString(0);
                String name = WCXF_Utility.getCombinedName(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        westOrder, eastOrder);
                String company = cursor.getString(4);
                String sectionTitle;
                // Example for sort type 1: an empty CompanySectionTitle and the company "acme"
                // give the section title "acme" and the letter "A". Other types use the first-name
                // title when westOrder is 0 and the last-name title otherwise, falling back to the
                // combined name.
                if (Global.mDefaultSortType == 1) {
                    sectionTitle = firstNonEmpty(cursor.getString(7), company);
                } else {
                    sectionTitle = firstNonEmpty(cursor.getString(westOrder == 0 ? 5 : 6), name);
                }

                CardInfoItem item = new CardInfoItem(cardID, getLetter(sectionTitle), name, cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), company, sectionTitle, false, cursor.getInt(8) > 0);
                item.setCategoryID(cursor.getString(9));
                // Each card is checked one by one while the cursor is still open.
                item.setIsUnverified(WCXF_Utility.isUnverifiedCard(activity, cardID));
                mAllItems.add(item);
            }
            cursor.close();
        }

        // Sort type 2 (date added) keeps the query's order. The others sort by name or company,
        // then by index letter with the comparator of the index language; both sorts are stable.
        // "#" rows are kept out of the letter sort, as the comparators don't order two of them,
        // and go last.
        if (Global.mDefaultSortType != 2) {
            Collections.sort(mAllItems, Global.mDefaultSortType == 1 ? new CompanyComparator() : new NameComparator());
            ArrayList<CardInfoItem> hashItems = new ArrayList<CardInfoItem>();
            // Walks backwards so removing a row doesn't shift rows not yet visited, and inserts at
            // 0 to keep the "#" rows in name order. Example: [B1, #1, A1, #2] leaves [B1, A1] and
            // hash rows [#1, #2], and ends as [A1, B1, #1, #2].
            for (int i = mAllItems.size() - 1; i >= 0; i--) {
                if (mAllItems.get(i).getLetter().equals("#")) {
                    hashItems.add(0, mAllItems.remove(i));
                }
            }
            Collections.sort(mAllItems, getLetterComparator());
            mAllItems.addAll(hashItems);
        }

        showCards();
        // The edit icon depends on all cards of the group, not on how many match the search.
        sendMessage(mAllItems.size() > 0 ? R.id.has_card_enable_edit_icon : R.id.no_card_enable_edit_icon, null);
    }

    /**
     * Fills the shown rows with the cards matching the search keyword (in name or company), with
     * a separator row whenever the index letter changes, except in date order.
     */
    private void showCards() {
        mItems.clear();

        // Matching ignores case on both sides, and a card matches when its name or its company
        // contains the keyword.
        String keyword = mSearchKeyword.toLowerCase();
        String lastLetter = null;
        for (CardInfoItem item : mAllItems) {
            if (keyword.length() > 0 && !item.getDisplayName().toLowerCase().contains(keyword)
                    && (item.getCompany() == null || !item.getCompany().toLowerCase().contains(keyword))) {
                continue;
            }

            // lastLetter starts as null, so the first shown card always gets a separator; as the
            // "#" rows are last, they form one final section. Example: keyword "an" over Ann, Bob
            // and Brian gives [A, Ann, B, Brian].
            if (Global.mDefaultSortType != 2 && !item.getLetter().equals(lastLetter)) {
                lastLetter = item.getLetter();
                mItems.add(new CardInfoItem("", lastLetter, "", "", "", "", "", "", true, true));
            }
            mItems.add(item);
        }

        // Keeps the adapter in multi-select after the rows are rebuilt while multi-select is on.
        if (mIsEditMode) {
            mAdapter.switchEditMode(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The index letter of a section title: its first character upper-cased, or "#" when it is
     * empty or, for the English index, not a letter A-Z.
     */
    static String getLetter(String aSectionTitle) {
        // Examples: "smith" gives "S"; with the English index, "3M" gives "#"; with any other
        // index, the first character is kept upper-cased.
        if (aSectionTitle == null || aSectionTitle.length() == 0) {
            return "#";
        }

        String letter = aSectionTitle.substring(0, 1).toUpperCase();
        if (Global.mSortLanguage == 0 && (letter.charAt(0) < 'A' || letter.charAt(0) > 'Z')) {
            return "#";
        }
        return letter;
    }

    /**
     * The letter comparator of Global.mSortLanguage: 0 English, 1 Korean, 2 Hiragana, 3 Zhuyin,
     * 4 Pinyin, 5 Thai, 6 Stroke.
     */
    static Comparator<CardInfoItem> getLetterComparator() {
        switch (Global.mSortLanguage) {
            case 1:
                return new KoreanComparator();
            case 2:
                return new HiraganaComparator();
            case 3:
                return new ZhuyinComparator();
            case 4:
                return new PinyinComparator();
            case 5:
                return new ThaiComparator();
            case 6:
                return new StrokeComparator();
            default:
                return new EnglishComparator();
        }
    }

    /**
     * Sends nothing while detached, as the group name needs the activity.
     */
    @Override
    void sendGroupLayoutEvent(int aEvent, boolean aFlag) {
        // The check also covers onResume and message paths that can run while detached.
        if (getActivity() != null) {
            super.sendGroupLayoutEvent(aEvent, aFlag);
        }
    }

    /**
     * Adds the group name.
     */
    @Override
    void putGroupData(Bundle aData) {
        aData.putString("GroupName", getGroupName());
    }

    private String getGroupName() {
        if ("1".equals(Global.mDefaultGroupID)) {
            return getString(R.string.sql_database_group_all);
        } else if ("4".equals(Global.mDefaultGroupID)) {
            return getString(R.string.unuploaded_contacts);
        }
        // Any ID other than "1" and "4" is looked up as a public category and its name is used.
        return PublicCategoryRepo.getInstance(getActivity()).getPublicCategory(Global.mDefaultGroupID).name;
    }

    /**
     * Shows the cards whose name or company contains the search keyword ("" shows all).
     */
    @Override
    void searchCards() {
        showCards();
    }

    /**
     * Enters multi-select, or in it selects or clears all, through enforce_edit_into_mode; the
     * activity answers with toggleAll.
     */
    public void onManageButton() {
        if (mAdapter == null) {
            return;
        }

        // enterEditMode does nothing when already in multi-select, but the message is sent in both
        // cases.
        enterEditMode();
        sendMessage(R.id.enforce_edit_into_mode, Boolean.TRUE);
    }

    @Override
    void onCardsMoved() {
        // Leaves multi-select before loading, because showCards would otherwise put the adapter
        // back into it.
        if (mIsEditMode) {
            leaveEditMode();
        }
        loadCards();
    }

    /**
     * Loads the tapped card from SQLite, with its images, into the current card model and opens
     * it in the viewer.
     */
    public void onClickItem(int aIndex) {
        Activity activity = getActivity();

        // Taps on separator rows or on positions outside mItems do nothing.
        if (activity == null || aIndex < 0 || aIndex >= mItems.size() || mItems.get(aIndex).getIsSeparation()) {
            return;
        }

        String cardID = mItems.get(aIndex).getCardID();
        // The card model is reset and filled from SQLite and the card's images before the viewer
        // starts; mCardHolderMode true marks a card that opens from the holder.
        Global.mSelectedCardID = cardID;
        CommonUtility.initCardModel();
        CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(activity).getOldAccountName();
        WCXF_Utility.queryCardRecord(activity, cardID);
        WCXF_Utility.readItemImage(CommonUtility.getStorageCardDirectory(activity), cardID);
        WCXF_Utility.readItemImageInfo(activity, cardID);
        Global.mCardHolderMode = true;

        Intent intent = new Intent(activity, NewViewerActivity.class);
        // CLEAR_TOP makes a viewer already in the task come to the top instead of being stacked
        // again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onClickImage(int aIndex) {
        onClickItem(aIndex);
    }

    public void onLongClickItem(int aIndex) {
        onClickItem(aIndex);
    }

    /**
     * Starts the camera for the front side of a new card.
     */
    public void onCameraButton() {
        if (getActivity() != null) {
            startCamera(getActivity());
        }
    }

    /**
     * Starts the camera of the card holder for the front side of a new card (both tabs).
     */
    static void startCamera(Activity activity) {
        // Without a rear camera, only a toast is shown and the card model is left unchanged.
        if (!Global.mHasRearCam) {
            Toast.makeText(activity, R.string.no_rear_camera, Toast.LENGTH_LONG).show();
            return;
        }

        // The model is reset before the camera starts, so the photo goes into a new card.
        initNewCardModel(activity);
        Global.mPhotoMode = 2000;
        Global.mCardImageOperateMode = 1001;
        CommonUtility.startCameraActivity(activity, Camera.class, false, true, 1);
    }

    /**
     * Offers a new card typed by hand (editor mode 0) or recognised from an e-mail signature.
     */
    public void onNewButton() {
        if (getActivity() != null) {
            chooseNewCard(getActivity());
        }
    }

    /**
     * Offers the card holder the new-card choice: by hand or from an e-mail signature (both tabs).
     */
    static void chooseNewCard(final Activity activity) {
        new AlertDialog.Builder(activity).setItems(R.array.NEW_CARD_ARRAY, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialog, int aWhich) {
                // Both choices start from an empty model; item 0 of NEW_CARD_ARRAY opens the
                // editor, and every other item opens the e-mail signature screen.
                initNewCardModel(activity);
                if (aWhich == 0) {
                    Global.mEditorMode = 0;
                    activity.startActivity(new Intent(activity, NewEditorActivity.class));
                } else {
                    activity.startActivity(new Intent(activity, EsignatureActivity.class));
                }
            }
        }).show();
    }

    /**
     * Starts an empty card model owned by the signed-in account.
     */
    private static void initNewCardModel(Activity aActivity) {
        CommonUtility.initCardModel();
        CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(aActivity).getOldAccountName();
        Global.mAddImageMode = false;
        // Unlike onClickItem, a new card is marked as not opened from the holder.
        Global.mCardHolderMode = false;
    }

    /**
     * Hides the sync indicator.
     */
    public void stopAnimation() {
        if (mSyncProgress != null) {
            mSyncProgress.setVisibility(View.GONE);
        }
    }

    private void startAnimation() {
        if (mSyncProgress != null) {
            mSyncProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sync broadcast: shows the indicator while it runs and reloads the list on each entry that
     * changed data (the done broadcast tells only of the last entry); when done, reloads the list
     * if data changed and starts uploading the local cards.
     */
    public void onReceiveSync(Intent aIntent) {
        String status = aIntent.getStringExtra(UpdateManager.EXTRA_DATA_STATUS);

        if (UpdateManager.UPDATE_STATUS_START.equals(status) || UpdateManager.UPDATE_STATUS_PROGRESS.equals(status)) {
            startAnimation();
            // On progress, the data-changed extra defaults to false, so an entry without it
            // doesn't reload; on done, it defaults to true, so a missing extra does reload.
            if (UpdateManager.UPDATE_STATUS_PROGRESS.equals(status) && aIntent.getBooleanExtra(UpdateManager.EXTRA_DATA_CHANGED, false)) {
                reload();
            }
        } else {
            stopAnimation();
            if (UpdateManager.UPDATE_STATUS_DONE.equals(status) && getActivity() != null) {
                if (aIntent.getBooleanExtra(UpdateManager.EXTRA_DATA_CHANGED, true)) {
                    reload();
                }
                // Uploading starts only after a finished sync, and only while attached.
                CommonUtility.startMyService(getActivity(), UploadContactService.class, true, false);
            }
        }
    }

    /**
     * Upload broadcast: shows the indicator while it runs and reloads the list when it ends.
     */
    public void onReceiveUpload(Intent aIntent) {
        String status = aIntent.getStringExtra(UploadContactService.EXTENDED_DATA_STATUS);

        if (UploadContactService.UPDATE_STATUS_START.equals(status) || UploadContactService.UPDATE_STATUS_PROGRESS.equals(status)) {
            startAnimation();
        } else {
            // Every status other than start or progress, a missing one included, ends the
            // indicator and reloads.
            stopAnimation();
            reload();
        }
    }

    /**
     * Batch broadcast: a card was recognised and saved.
     */
    public void onDataReceiver(Intent aIntent) {
        reload();
    }

    /**
     * Reloads now, or on the next resume while refreshes are put off.
     */
    private void reload() {
        // In multi-select, an immediate reload would rebuild the rows under the user's checks, so
        // it is put off like during the exit prompt; onResume runs the pending load.
        if (mIsStopUpdateDisplay || mIsEditMode) {
            Global.mIsReloadData = true;
        } else {
            loadCards();
        }
    }
}
