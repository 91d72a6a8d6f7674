/*
 * Backs a list of public business cards mixed with letter separator rows, drawing each row through
 * a cached view holder and switching between a check-box selection mode and a browsing mode. In
 * selection mode, switchEditMode must run first to create the per-position flag array that toggle,
 * toggleAll and notifyDataSetChanged keep in step with the content list and the selected count. In
 * browsing mode, taps and long presses reset the shared card model in Global, record the chosen
 * index and card ID there, and notify the hosting activity, which must implement
 * CardAdapterListener. A plain row tap also starts ReadCardFromCloudTask, which loads the card in
 * the background behind a cancelable progress dialog and opens the viewer on success.
 */
package com.zenvetia.bcr.worldcard.cardholder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.main.NewViewerActivity;
import com.zenvetia.bcr.worldcard.main.WorldCard;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GoogleVolley;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.ImageLoader;
import com.zenvetia.wcc.NetworkImageView;
import com.zenvetia.wcc.WccUtilV110;
import com.zenvetia.wcc.repo.PublicCategoryRepo;

import java.util.ArrayList;
import java.util.Arrays;

public class PublicCardAdapter extends CardAdapter {

    private ImageLoader mImageLoader;
    /**
     * Read once from preferences in the constructor; when false, the image area of a row gets no
     * click handler of its own.
     */
    private boolean mIsShowCardImage = true;
    private CardAdapterListener mCardAdapterListener = null;
    private ArrayList<CardInfoItem> mContentList = null;
    private Activity mContext = null;
    private boolean mIsCheckBox = false;
    /**
     * Selection flag per list position, parallel to mContentList; null until switchEditMode runs.
     */
    private boolean[] mItemSelectedStatus = null;
    /**
     * Number of checked card rows, kept in step with the flags by toggle and toggleAll.
     */
    private int mSelectedItemCount = 0;
    private boolean mIsSelectedAll = false;
    /**
     * Time in milliseconds of the last click attempt, accepted or not, read and updated by
     * checkClickedTime.
     */
    private long mClickedTime;
    /**
     * Latest started read task, kept so the progress dialog's cancel listener can stop it.
     */
    private ReadCardFromCloudTask mReadTask;
    /**
     * True from the moment the progress dialog shows until the task finishes or is cancelled; the
     * cancel listener acts only while it is set.
     */
    private boolean mIsLoading;

    public PublicCardAdapter(Activity aActivity, ArrayList<CardInfoItem> aContentList, int aMaxNumber) {
        // The activity must implement CardAdapterListener; otherwise this cast throws
        // ClassCastException.
        mCardAdapterListener = (CardAdapterListener) aActivity;
        mContext = aActivity;
        // Holds the caller's list itself, so changes the caller makes to it show up on the next
        // getCount or getView.
        mContentList = aContentList;

        mImageLoader = GoogleVolley.getImageLoader();

        PreferenceInfo prefInfo = PreferenceInfo.getInstance();
        mIsShowCardImage = prefInfo.isShowCardImage(aActivity);
    }

    @Override
    public void switchEditMode(boolean aIsCheckBox) {
        // Every mode switch discards earlier selections: a new all-false array sized to the
        // current list, a zero count and select-all off.
        mItemSelectedStatus = new boolean[mContentList.size()];
        Arrays.fill(mItemSelectedStatus, false);

        mIsCheckBox = aIsCheckBox;
        mSelectedItemCount = 0;
        mIsSelectedAll = false;
    }

    @Override
    public int getSelectedItemCount() {
        return mSelectedItemCount;
    }

    @Override
    public void resetSelectedItem() {
        // Clears only the count; the flag array and mIsSelectedAll keep their values.
        mSelectedItemCount = 0;
    }

    @Override
    public int getCount() {
        return mContentList.size();
    }

    @Override
    public Object getItem(int aPosition) {
        // An empty list yields null for any position; a non-empty list is indexed directly, so an
        // out-of-range position throws.
        if (mContentList != null && mContentList.size() == 0) {
            return null;
        }

        return mContentList.get(aPosition);
    }

    @Override
    public long getItemId(int aPosition) {
        return aPosition;
    }

    /**
     * Flips the selection of one row and returns the new selected count. Separator rows, and
     * positions past the end of the flag array, stay unchanged, though the view is still
     * refreshed.
     */
    private int toggle(ImageButton aCheckBox, int aPosition) {
        CardInfoItem getContent = mContentList.get(aPosition);
        if (!getContent.getIsSeparation() && mItemSelectedStatus.length > aPosition) {
            if (!mItemSelectedStatus[aPosition]) {
                mItemSelectedStatus[aPosition] = true;
                aCheckBox.setBackgroundResource(R.drawable.cardholder_check_on);
                mSelectedItemCount++;
                // After checking a row, scans the list and stops at the first unselected card row.
                // Example: rows [separator, A checked, B unchecked] give isAll false, so
                // select-all stays off.
                boolean isAll = true;
                int count = 0;
                for (int i = 0; i < mContentList.size(); i++) {
                    CardInfoItem infoItem = mContentList.get(i);
                    if (!infoItem.getIsSeparation()) {
                        if (mItemSelectedStatus[i] == false) {
                            isAll = false;
                            break;
                        } else {
                            count++;
                        }
                    }
                }

                // Select-all turns on only when every card row is checked and the running count
                // equals the number counted in the scan.
                if (isAll && mSelectedItemCount == count) {
                    mIsSelectedAll = true;
                }
            } else {
                mItemSelectedStatus[aPosition] = false;
                aCheckBox.setBackgroundResource(R.drawable.cardholder_check_off);
                mSelectedItemCount--;
                // Unchecking any row always ends select-all.
                mIsSelectedAll = false;
            }
        }
        notifyDataSetChanged();
        return mSelectedItemCount;
    }

    @Override
    public boolean toggleAll() {
        if (!mIsSelectedAll) {
            mSelectedItemCount = 0;
            mIsSelectedAll = true;
            for (CardInfoItem ptrContent : mContentList) {
                if (ptrContent.getIsSeparation()) {
                    continue;
                }
                mSelectedItemCount++;
            }

        } else {
            mIsSelectedAll = false;
            mSelectedItemCount = 0;
        }

        if (mItemSelectedStatus != null) {
            // All flags take the same value, separator positions included; toggle and getView skip
            // separators, so their flags have no effect.
            Arrays.fill(mItemSelectedStatus, mIsSelectedAll);
        }

        notifyDataSetInvalidated();

        return mIsSelectedAll;
    }

    @Override
    public void notifyDataSetChanged() {
        // Resizes the flag array to the current list size before each refresh, keeping existing
        // flags and padding new positions with false, so getView and toggle can index it after the
        // list grows or shrinks. Expects switchEditMode to have created the array.
        mItemSelectedStatus = Arrays.copyOf(mItemSelectedStatus, mContentList.size());
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    @Override
    public boolean getSelectedAll() {
        return mIsSelectedAll;
    }

    @Override
    public boolean[] getCheckItem() {
        // Returns the array itself; notifyDataSetChanged replaces it with a resized copy, so a
        // reference held by the caller stops tracking later toggles.
        return mItemSelectedStatus;
    }

    @Override
    public int getSelectedCount() {
        return mSelectedItemCount;
    }

    @Override
    public View getView(int aPosition, View aView, ViewGroup aViewGroup) {
        // A recycled row carries its holder in its tag, so the findViewById lookups run only when
        // a row is first inflated.
        ViewHolder getViewHolder;
        if (aView == null) {
            getViewHolder = new ViewHolder();
            aView = LayoutInflater.from(mContext).inflate(R.layout.public_cardholder_list_item, null);
            getViewHolder.mCardImage = (NetworkImageView) aView.findViewById(R.id.cardholder_item_image);
            getViewHolder.mCardImageLayout = (FrameLayout) aView.findViewById(R.id.cardholder_item_image_layout);
            getViewHolder.mName = (TextView) aView.findViewById(R.id.cardholder_item_name);
            getViewHolder.mCompany = (TextView) aView.findViewById(R.id.cardholder_item_company);
            getViewHolder.mCatalog = (TextView) aView.findViewById(R.id.cardholder_item_catalog);
            getViewHolder.mCheckBox = (ImageButton) aView.findViewById(R.id.cardholder_item_checkbox);
            getViewHolder.mVerified = (ImageButton) aView.findViewById(R.id.cardholder_item_verified);
            getViewHolder.mSynchronized = (ImageButton) aView.findViewById(R.id.cardholder_item_synchronized);
            getViewHolder.mCheckBoxLL = (LinearLayout) aView.findViewById(R.id.cardholder_item_checkbox_linerlayout);
            aView.setTag(getViewHolder);
        } else {
            getViewHolder = (ViewHolder) aView.getTag();
        }

        // The row's id carries its position; the click listeners below read it back with getId to
        // know which item was hit.
        aView.setId(aPosition);

        LinearLayout getInfoLayout = (LinearLayout) aView.findViewById(R.id.cardholder_item_info);

        CardInfoItem getContent = mContentList.get(aPosition);

        // The sync icon is hidden for every row in this list.
        getViewHolder.mSynchronized.setVisibility(View.GONE);

        if (!getContent.getIsSeparation()) {
            getInfoLayout.setClickable(false);
            getViewHolder.mCardImageLayout.setClickable(false);
            getViewHolder.mCheckBox.setClickable(false);

            getInfoLayout.setVisibility(View.VISIBLE);
            getViewHolder.mCatalog.setVisibility(View.GONE);

            int getWestNameType = PreferenceInfo.getInstance().getIndexByName(mContext);
            int getEastNameType = PreferenceInfo.getInstance().getIndexByEastName(mContext);
            getViewHolder.mName.setVisibility(View.VISIBLE);
            getViewHolder.mCompany.setVisibility(View.VISIBLE);
            getViewHolder.mName.setText(getContent.getDisplayName(getWestNameType, getEastNameType));
            getViewHolder.mCompany.setText(getContent.getCompany());

            // The default card image chosen depends on whether an SD card is mounted.
            if (CommonUtility.hasMountedSDCard()) {
                getViewHolder.mCardImage.setDefaultImageResId(R.drawable.cardholder_card_default);
            } else {
                getViewHolder.mCardImage.setDefaultImageResId(R.drawable.cardholder_card_default_nosdcard);
            }

            getViewHolder.mCardImage.setImageUrl(getContent.getDisplayImageID(), getContent.getThumbnailType(),
                    mImageLoader);

            int getViewHeight = (int) mContext.getResources().getDimension(R.dimen.cardholder_default_image_height);
            getInfoLayout.setMinimumHeight(getViewHeight);
            
            // In check mode the row shows its flag, and a tap anywhere on it goes through toggle
            // and then reports the new count to the listener.
            if (mIsCheckBox) {
                if (mItemSelectedStatus.length > aPosition && mItemSelectedStatus[aPosition]) {
                    getViewHolder.mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_checked_n);
                } else {
                    // Drawing any unchecked card row clears select-all, so the flag follows what
                    // the list shows.
                    mIsSelectedAll = false;
                    getViewHolder.mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_unchecked_n);
                }

                aView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View aView) {
                        ViewHolder ptrViewHolder = (ViewHolder) aView.getTag();
                        int getCount = toggle(ptrViewHolder.mCheckBox, aView.getId());
                        mCardAdapterListener.onToggle(getCount);

                    }
                });
                getViewHolder.mCheckBox.setVisibility(View.VISIBLE);
                getViewHolder.mCheckBoxLL.setVisibility(View.VISIBLE);
            } else {
                // The image area gets its own handler only when card images are enabled; it
                // reports onClickImage instead of loading the card.
                if (mIsShowCardImage) {
                    getViewHolder.mCardImageLayout.setClickable(true);
                    getViewHolder.mCardImageLayout.setId(aPosition);
                    getViewHolder.mCardImageLayout.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View aView) {
                            // Taps within 500 ms of the previous click attempt are ignored.
                            if (checkClickedTime()) {
                                // Prepares the shared card model: an empty Global model is
                                // initialised with the account's owner name, otherwise the current
                                // card model is cleared. The long-press and row-tap handlers
                                // repeat this same reset.
                                if (Global.mCardModel != null) {
                                    if (Global.mCardModel.size() == 0) {
                                        CommonUtility.initCardModel();
                                        CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110
                                                .getInstance(mContext).getOldAccountName();
                                    } else {
                                        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
                                        if (ptrCardModel != null) {
                                            ptrCardModel.clear();
                                        }
                                    }
                                }
                                Global.mCardHolderMode = true;
                                Global.mSelectedIndex = aView.getId();
                                // A null item or card ID leaves the previous
                                // Global.mSelectedCardID in place.
                                CardInfoItem ptrCardInfoItem = mContentList.get(Global.mSelectedIndex);

                                if (ptrCardInfoItem != null && ptrCardInfoItem.getCardID() != null) {
                                    Global.mSelectedCardID = ptrCardInfoItem.getCardID();
                                }

                                mCardAdapterListener.onClickImage(Global.mSelectedIndex);
                                // In landscape, where landscape layout is supported, the row keeps
                                // a selected background.
                                if (CommonUtility.isSupportLanspace(mContext) && !CommonUtility.isPortrait(mContext)) {
                                    aView.setBackgroundResource(R.drawable.list_item_selected_bg);
                                }
                            }
                        }


                    });
                }

                // Long press does not go through the click-time check and always consumes the
                // event by returning true.
                aView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View aView) {
                        if (Global.mCardModel != null) {
                            if (Global.mCardModel.size() == 0) {
                                CommonUtility.initCardModel();
                                CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110
                                        .getInstance(mContext).getOldAccountName();
                            } else {
                                WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
                                if (ptrCardModel != null) {
                                    ptrCardModel.clear();
                                }
                            }
                        }
                        Global.mCardHolderMode = true;
                        Global.mSelectedIndex = aView.getId();

                        mCardAdapterListener.onLongClickItem(Global.mSelectedIndex);
                        CardInfoItem ptrCardInfoItem = mContentList.get(Global.mSelectedIndex);
                        if (ptrCardInfoItem != null && ptrCardInfoItem.getCardID() != null) {
                            Global.mSelectedCardID = ptrCardInfoItem.getCardID();
                        }

                        if (CommonUtility.isSupportLanspace(mContext) && !CommonUtility.isPortrait(mContext)) {
                            aView.setBackgroundResource(R.drawable.list_item_selected_bg);
                        }
                        return true;
                    }
                });

                // A row tap loads the full card from the cloud; the viewer opens from
                // onPostExecute once that succeeds.
                aView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View aView) {
                        if (checkClickedTime()) {
                            Global.mCardHolderMode = true;
                            if (Global.mCardModel != null) {
                                if (Global.mCardModel.size() == 0) {
                                    CommonUtility.initCardModel();
                                    CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110
                                            .getInstance(mContext).getOldAccountName();
                                } else {
                                    WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
                                    if (ptrCardModel != null) {
                                        // Unlike the other two handlers, this one also clears the
                                        // card's field list before clearing the model.
                                        if (ptrCardModel.mWCCardField != null) {
                                            ptrCardModel.mWCCardField.clear();
                                        }
                                        ptrCardModel.clear();
                                    }
                                }
                            }
                            Global.mCardHolderMode = true;
                            Global.mSelectedIndex = aView.getId();

                            if (CommonUtility.isSupportLanspace(mContext) && !CommonUtility.isPortrait(mContext)) {
                                aView.setBackgroundResource(R.drawable.list_item_selected_bg);
                                // Refreshing rebinds every row, so the highlight logic below moves
                                // the selected background to the new Global.mSelectedIndex.
                                notifyDataSetChanged();
                            }

                            CardInfoItem ptrCardInfoItem = mContentList.get(Global.mSelectedIndex);
                            if (ptrCardInfoItem != null && ptrCardInfoItem.getCardID() != null) {
                                Global.mSelectedCardID = ptrCardInfoItem.getCardID();
                                // Only rows with a card ID start a load; each such tap creates a
                                // new task and replaces mReadTask.
                                mReadTask = new ReadCardFromCloudTask(ptrCardInfoItem.getCardID());
                                mReadTask.execute();
                            }

                        }
                    }
                });

                getViewHolder.mCheckBox.setVisibility(View.INVISIBLE);
                getViewHolder.mCheckBoxLL.setVisibility(View.GONE);
            }

            if (getContent.getIsUnverified()) {
                getViewHolder.mVerified.setVisibility(View.VISIBLE);
            } else {
                getViewHolder.mVerified.setVisibility(View.GONE);
            }

            // The highlight follows Global.mSelectedIndex, so after rebinding only that position
            // keeps the selected background and pressed state.
            if (CommonUtility.isSupportLanspace(mContext) && !CommonUtility.isPortrait(mContext)) {
                if (Global.mSelectedIndex == aPosition) {
                    aView.setBackgroundResource(R.drawable.list_item_selected_bg);
                    aView.setPressed(true);
                } else {
                    aView.setBackgroundResource(R.color.background_cardholder_section);
                    aView.setPressed(false);
                }
            }

        } else {
            // Separator rows hide the card info, show only the index label, and are made neither
            // clickable nor focusable.
            LinearLayout getItemLayout = (LinearLayout) aView.findViewById(R.id.cardholder_item_layout);

            getItemLayout.setClickable(false);
            getItemLayout.setFocusable(false);
            getInfoLayout.setVisibility(View.GONE);
            getViewHolder.mCatalog.setVisibility(View.VISIBLE);

            // With sort language 6, a label character below 'A' other than '#' is shown as its
            // numeric character code, for example '1' becomes "49". Other labels, and all labels
            // in other sort modes, show as stored.
            if (Global.mSortLanguage == 6) {
                char getLetter = getContent.getLetter().charAt(0);
                String getIndexStr = getContent.getLetter();

                if (getLetter < 'A') {
                    if (getLetter == '#') {
                        //do nothing
                    } else {
                        int getInteger = getLetter;
                        getIndexStr = String.valueOf(getInteger);
                    }
                }

                getViewHolder.mCatalog.setText(getIndexStr);
            } else {
                getViewHolder.mCatalog.setText(getContent.getLetter());
            }

            getViewHolder.mName.setVisibility(View.GONE);
            getViewHolder.mCompany.setVisibility(View.GONE);
        }

        return aView;
    }

    /**
     * Returns true only when more than 500 ms passed since the previous attempt. The time is
     * stored even when a click is rejected, so taps at 0, 300 and 700 ms pass only the first,
     * since 700 - 300 = 400.
     */
    private boolean checkClickedTime() {
        boolean result = false;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - mClickedTime) > 500L) {
            result = true;
        }

        mClickedTime = currentClickTime;

        return result;
    }

    static final class ViewHolder {
        NetworkImageView mCardImage;
        FrameLayout mCardImageLayout;
        TextView mName;
        TextView mCompany;
        TextView mCatalog;
        ImageButton mCheckBox;
        ImageButton mVerified;
        ImageButton mSynchronized;
        LinearLayout mCheckBoxLL;
    }

    /**
     * No section array is supplied, and getSectionForPosition answers 0 for every position.
     */
    public Object[] getSections() {
        return null;
    }

    public int getSectionForPosition(int aPosition) {
        return 0;
    }

    /**
     * Linear scan for the first row whose upper-cased first letter equals the section value as a
     * character code, separators and cards alike; for example section 66 matches "b". Returns -1
     * when no row matches.
     */
    public int getPositionForSection(int aSection) {
        for (int i = 0; i < getCount(); i++) {
            CardInfoItem mContent = mContentList.get(i);
            char firstChar = mContent.getLetter().toUpperCase().charAt(0);
            if (firstChar == aSection) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads one public card into the shared card model off the UI thread while a cancelable
     * progress dialog is shown.
     */
    class ReadCardFromCloudTask extends AsyncTask<Void, Void, Integer> {

        private PublicCategoryRepo repo;
        private String mCardID;
        private ProgressDialog dialog;

        public ReadCardFromCloudTask(String aCardID) {
            mCardID = aCardID;
            repo = PublicCategoryRepo.getInstance(mContext);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(mContext);
            if (dialog != null) {
                dialog.setMessage(mContext.getResources().getString(R.string.image_preview_load_businesscard_wait));
                dialog.setIndeterminate(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                // Cancelling the dialog cancels the current task with interruption and drops the
                // reference; mIsLoading keeps this from acting once loading has ended.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (mIsLoading) {
                            mIsLoading = false;
                            if (mReadTask != null) {
                                mReadTask.cancel(true);
                                mReadTask = null;
                            }
                        }
                    }
                });
            }

            dialog.show();
            mIsLoading = true;
        }

        @Override
        protected void onPostExecute(Integer retCode) {
            super.onPostExecute(retCode);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // A return code of 1 counts as success; the viewer is launched with
            // FLAG_ACTIVITY_CLEAR_TOP only in portrait or where landscape layout is unsupported.
            if (retCode == 1) {
                Global.mEditorMode = 2;

                if (!CommonUtility.isSupportLanspace(mContext) || CommonUtility.isPortrait(mContext)) {
                    Intent getIntent = new Intent(mContext, NewViewerActivity.class);
                    getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(getIntent);
                }

            } else {
                // Any other code is shown as a toast with its translated text and raw value; codes
                // -5019, -180, -181 and -183 also send the user to the WorldCard activity.
                Toast.makeText(mContext, WccUtilV110.translateRetCode(mContext, retCode) + ", retCode = " + retCode, Toast.LENGTH_LONG).show();
                switch (retCode) {
                    case -5019:
                        CommonUtility.startActivity(mContext, WorldCard.class, true);
                        break;
                    case -183:
                    case -181:
                    case -180:
                        CommonUtility.startActivity(mContext, WorldCard.class, true);
                        break;
                    default:
                        break;
                }
            }

            mIsLoading = false;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Refreshes the public group data in the database before reading the card; the task's
            // result code is the one getPublicCardToCardModel returns.
            repo = PublicCategoryRepo.getInstance(mContext);
            repo.updatePublicGroupToDatabase(false);

            return repo.getPublicCardToCardModel(mCardID);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mIsLoading = false;
            repo.mIsCancel = true;
        }

    }
}
