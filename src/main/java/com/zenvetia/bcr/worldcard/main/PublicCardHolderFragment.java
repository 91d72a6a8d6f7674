/*
 * Lists one server category's company cards, or the server's search results, in pages of
 * PAGE_SIZE. A background task fetches each page as the list scrolls to its end. reloadCards
 * empties the shared mItems list and asks for page 1. onScroll asks for the next page while
 * mLoadedPage * PAGE_SIZE is below the server's total. LoadPageTask logs in and fetches the page
 * off the main thread, then hands it to addCards, which turns contacts into rows with letter
 * separators. mLoadTask is the only request in flight: it blocks further loads until its
 * onPostExecute clears it, and a reload cancels it. The static handler forwards the activity's
 * messages to the fragment that last ran onCreate.
 */
package com.zenvetia.bcr.worldcard.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.cardholder.PublicCardAdapter;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GoogleVolley;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.WccUtilV110;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount_v101;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryTypeEnum;
import com.zenvetia.wcc.wsmodel_v110.Common.WSImageSubType;
import com.zenvetia.wcc.wsmodel_v110.Common.WSImageType;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactInfo;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactListResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactSearchResult;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResultV11;

import java.util.List;
import java.util.UUID;

/**
 * The company cards of the card holder: the server's contacts of Global.mDefaultPublicGroupID,
 * or the server's search results, loaded a page at a time as the list scrolls, with thumbnails
 * from the server. A tap reads the card from the server and opens it (PublicCardAdapter). The
 * camera and new-card buttons act as on my cards.
 */
public class PublicCardHolderFragment extends CardHolderListFragment {

    /**
     * Rows per request and per adapter page. With a server total of 45, pages 1, 2 and 3 are
     * fetched; after page 3 the check 3 * 20 < 45 fails and loading stops.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The fragment shown now; the static handler hands its messages to it.
     */
    private static PublicCardHolderFragment mLiveFragment = null;

    /**
     * Receives the card holder activity's messages. It exists from class load, because the
     * activity uses it without a null check.
     */
    public static Handler mPublicCardHolderHandler = new Handler(Looper.getMainLooper()) {
        // Messages that arrive while no fragment is live are dropped, and so are all other message
        // ids.
        @Override
        public void handleMessage(Message aMessage) {
            if (mLiveFragment != null && (aMessage.what == R.id.update_ui || aMessage.what == R.id.on_configuration_changed)) {
                // A UI update and a configuration change both resend the current edit state, so
                // the activity redraws its controls.
                mLiveFragment.sendGroupLayoutEvent(CardHolderFragmentActivity.SWITCH_MODE, mLiveFragment.mIsEditMode);
            } else if (mLiveFragment != null && aMessage.what == R.id.click_camera) {
                MyCardHolderFragment.startCamera(mLiveFragment.getActivity());
            } else if (mLiveFragment != null && aMessage.what == R.id.click_new) {
                MyCardHolderFragment.chooseNewCard(mLiveFragment.getActivity());
            }
        }
    };

    /**
     * Shown from the start of a page request until its result arrives.
     */
    private View mLoadProgress = null;

    /**
     * Number of the last page appended, 0 before any. The next request asks for this plus one, so
     * server pages count from 1.
     */
    private int mLoadedPage = 0;
    /**
     * The server's total for the category or search. It stays 0 until the first page succeeds,
     * which keeps onScroll from asking for more before then.
     */
    private int mTotal = 0;
    /**
     * Non-null exactly while a page request runs. loadNextPage returns early on it, so repeated
     * scroll events during a fetch start nothing more.
     */
    private LoadPageTask mLoadTask = null;

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // Set before the view exists, so the static handler reaches this instance from its first
        // message.
        mLiveFragment = this;

        // Nothing else loads the shown company category: the saved one, else the root.
        if (Global.mDefaultPublicGroupID == null || Global.mDefaultPublicGroupID.length() == 0) {
            // Only a missing id is filled in; an id already set elsewhere is kept.
            Global.mDefaultPublicGroupID = PreferenceInfo.getInstance().getPublicCardholderCategoryID(getActivity());
            if (Global.mDefaultPublicGroupID.length() == 0) {
                Global.mDefaultPublicGroupID = Global.mPublicRootGroupID;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        View view = aInflater.inflate(R.layout.cardholder_list_fragment, aContainer, false);

        // A new loader on every view creation starts with an empty image cache.
        GoogleVolley.init(getActivity());
        // The adapter shares mItems, so rows added by addCards show after notifyDataSetChanged
        // without passing a new list.
        mAdapter = new PublicCardAdapter(getActivity(), mItems, PAGE_SIZE);
        mAdapter.switchEditMode(false);

        ListView listView = (ListView) view.findViewById(R.id.cardholder_list);
        listView.setEmptyView(view.findViewById(R.id.cardholder_list_empty));
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView aView, int aScrollState) {
            }

            // aTotalCount > 0 keeps an empty list from triggering a load, since page 1 comes from
            // reloadCards. The last check stops once every server row is loaded.
            @Override
            public void onScroll(AbsListView aView, int aFirstVisible, int aVisibleCount, int aTotalCount) {
                // The next page is fetched when the last row comes into view.
                if (aTotalCount > 0 && aFirstVisible + aVisibleCount >= aTotalCount && mLoadedPage * PAGE_SIZE < mTotal) {
                    loadNextPage();
                }
            }
        });
        mLoadProgress = view.findViewById(R.id.cardholder_sync_progress);

        initSearchBar(view);
        // Any editor action, Enter included, runs the search with the trimmed text; returning true
        // consumes the action.
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView aView, int aActionId, KeyEvent aEvent) {
                onSearchButton(aView.getText().toString().trim());
                return true;
            }
        });

        // onCreate has already set the category id that the first request needs.
        reloadCards();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flags are cleared before reloading, so each reload request is handled once.
        if (Global.mIsReloadData || Global.mDefaultChange) {
            Global.mIsReloadData = false;
            Global.mDefaultChange = false;
            reloadCards();
        }

        sendGroupLayoutEvent(CardHolderFragmentActivity.INIT_CONTROL, mIsEditMode);
    }

    @Override
    public void onDestroy() {
        // Cleared only if it still points here, so a newer fragment that has already registered
        // keeps receiving messages.
        if (mLiveFragment == this) {
            mLiveFragment = null;
        }
        if (mLoadTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so no result reaches this
            // fragment's views after it is destroyed.
            mLoadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Empties the list and loads its first page again.
     */
    private void reloadCards() {
        // Calls made before onCreateView has built the adapter do nothing.
        if (mAdapter == null) {
            return;
        }

        // The running request belongs to the old keyword or category; cancelling it keeps its page
        // out of the new list.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        mItems.clear();
        mLoadedPage = 0;
        mTotal = 0;
        mAdapter.notifyDataSetChanged();
        // The counters were reset just above, so this asks for page 1.
        loadNextPage();
    }

    private void loadNextPage() {
        // Returns while a request runs, when the fragment is detached, or when no category id is
        // known.
        if (mLoadTask != null || getActivity() == null || Global.mDefaultPublicGroupID.length() == 0) {
            return;
        }

        mLoadProgress.setVisibility(View.VISIBLE);
        // The keyword and category are captured now, so a later change does not alter a request
        // already running.
        mLoadTask = new LoadPageTask(mLoadedPage + 1, mSearchKeyword, Global.mDefaultPublicGroupID);
        mLoadTask.execute();
    }

    /**
     * Fetches one page of the category's contacts, or of the search results when there is a
     * keyword, and appends it to the list.
     */
    private class LoadPageTask extends AsyncTask<Void, Void, Integer> {
        private final int mPage;
        private final String mKeyword;
        private final String mGroupID;
        private final Context mContext;
        private final WSAccount_v101 mAccount;
        private int mPageTotal;
        private List<WSContactResult> mResults;

        LoadPageTask(int aPage, String aKeyword, String aGroupID) {
            mPage = aPage;
            mKeyword = aKeyword;
            mGroupID = aGroupID;
            // Both values are read here on the main thread while the activity is attached. The
            // application context outlives the activity during the background work.
            mContext = getActivity().getApplicationContext();
            mAccount = AccountManagerV110.getInstance(getActivity()).getAccountInfo();
        }

        @Override
        protected Integer doInBackground(Void... aParams) {
            // Logs in again before every page. Returns 1 for success, 0 when the server gives no
            // answer, otherwise the server's RetCode for onPostExecute to translate.
            RestHelperV110 restHelper = RestHelperV110.getInstance(mContext);
            WSServerResultV11 login = restHelper.login(mAccount, mContext);
            if (login == null) {
                return 0;
            } else if (!login.Success) {
                return login.RetCode;
            }

            // With no keyword, the category's contact list is paged. mGroupID must be a UUID
            // string, or UUID.fromString throws.
            if (mKeyword.length() == 0) {
                WSContactListResult result = restHelper.getContactList(WSCategoryTypeEnum.PublicCategory,
                        UUID.fromString(mGroupID), PAGE_SIZE, mPage);
                if (result == null || !result.Success) {
                    return result == null ? 0 : result.RetCode;
                }
                mPageTotal = result.Total;
                mResults = result.ResultSet;
            } else {
                // The search request carries only the keyword and the paging, not the category.
                WSContactSearchResult result = restHelper.searchContact(mKeyword, PAGE_SIZE, mPage);
                if (result == null || !result.Success) {
                    return result == null ? 0 : result.RetCode;
                }
                mPageTotal = result.Total;
                mResults = result.ResultSet;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer aRetCode) {
            // Cleared first, even when detached, so the next load is not blocked.
            mLoadTask = null;
            if (getActivity() == null) {
                return;
            }

            mLoadProgress.setVisibility(View.GONE);
            if (aRetCode == 1) {
                // The page counter moves only on success. A failed later page is asked for again
                // on the next scroll to the end. A failed first page leaves mTotal at 0, so only a
                // reload retries it.
                mLoadedPage = mPage;
                mTotal = mPageTotal;
                addCards(mResults);
            } else {
                Toast.makeText(getActivity(), WccUtilV110.translateRetCode(getActivity(), aRetCode), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Appends the server's contacts as rows, with a separator row whenever the index letter
     * changes (not in date order), and the front image as thumbnail.
     */
    private void addCards(List<WSContactResult> aResults) {
        // Name-order settings for western and CJK names, used for the combined name and for
        // choosing the index.
        int westOrder = PreferenceInfo.getInstance().getIndexByName(getActivity());
        int eastOrder = PreferenceInfo.getInstance().getIndexByEastName(getActivity());
        // Continues from the last row of earlier pages, so a page that starts inside the same
        // letter gets no second separator.
        String lastLetter = mItems.size() > 0 ? mItems.get(mItems.size() - 1).getLetter() : null;

        for (WSContactResult result : aResults) {
            WSContactInfo info = result.Info;
            if (info == null) {
                continue;
            }

            String name = WCXF_Utility.getCombinedName(info.FirstName, info.MiddleName, info.LastName, westOrder, eastOrder);
            String sectionTitle;
            // Sort type 1 groups by the company index. Other types use the first-name index for
            // west order 0, else the last-name index, falling back to the combined name.
            if (Global.mDefaultSortType == 1) {
                sectionTitle = firstNonEmpty(info.CompanyIndex, info.Company);
            } else {
                sectionTitle = firstNonEmpty(westOrder == 0 ? info.FirstNameIndex : info.LastNameIndex, name);
            }
            String letter = MyCardHolderFragment.getLetter(sectionTitle);

            // Sort type 2 shows no separators. Otherwise a separator row with an empty card id
            // goes before the first card of each new letter: letters A, A, B give separator A,
            // card, card, separator B, card.
            if (Global.mDefaultSortType != 2 && !letter.equals(lastLetter)) {
                lastLetter = letter;
                mItems.add(new CardInfoItem("", letter, "", "", "", "", "", "", true, true));
            }

            // The result's Guid is preferred; the contact info's Guid is used when the result has
            // none.
            String cardID = (result.Guid != null ? result.Guid : info.Guid).Guid;
            CardInfoItem item = new CardInfoItem(cardID, letter, name, info.FirstName, info.MiddleName, info.LastName,
                    info.Company, sectionTitle, false, true);
            // A contact without its own category is filed under the category being shown.
            item.setCategoryID(info.CategoryGuid != null ? info.CategoryGuid.Guid : Global.mDefaultPublicGroupID);
            // If several front images are listed, the last one wins.
            for (WSContactImageInfo image : info.ImageInfoSet) {
                if (image.ImageType == WSImageType.FrontCard) {
                    item.setDisplayImageID(image.Guid.Guid);
                    item.setThumbnailType(WSImageSubType.Thumbnail);
                }
            }
            mItems.add(item);
        }

        mAdapter.notifyDataSetChanged();
        // Tells the activity whether any row exists, so it can enable or disable the edit icon.
        sendMessage(mItems.size() > 0 ? R.id.has_card_enable_edit_icon : R.id.no_card_enable_edit_icon, null);
    }

    /**
     * Searches the server for the search keyword, or shows the category again for "".
     */
    @Override
    void searchCards() {
        // loadNextPage reads mSearchKeyword when it starts page 1, so an empty keyword shows the
        // category again.
        reloadCards();
    }

    /**
     * Enters multi-select; returns the edit state after the click, which stays on while in it.
     */
    public boolean onManageButton() {
        if (mAdapter == null) {
            return false;
        }

        enterEditMode();
        return true;
    }

    @Override
    void onCardsMoved() {
        // After cards move, the list is reloaded from page 1, leaving edit mode first if it is on.
        if (getActivity() != null) {
            if (mIsEditMode) {
                leaveEditMode();
            }
            reloadCards();
        }
    }

    /**
     * A row tap is handled by PublicCardAdapter, which reads the card from the server and opens
     * it.
     */
    public void onClickItem(int aIndex) {
    }

    public void onClickImage(int aIndex) {
    }

    public void onLongClickItem(int aIndex) {
    }
}
