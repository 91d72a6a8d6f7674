/*
 * Holds what the card holder's list fragments share: the search state, multi-select state and
 * moving the checked cards to another category. State changes are reported to the card holder
 * activity as Handler messages, through sendMessage and sendGroupLayoutEvent. A search runs from
 * the clear button or a subclass's own input into onSearchButton, which calls the subclass's
 * searchCards and then notifies the activity. A move runs onMoveButton, then the group picker,
 * then onActivityResult, then MoveCardsTask in the background, and ends with onCardsMoved on the
 * main thread. A subclass must assign mAdapter and call initSearchBar before onSearchButton can
 * reach mSearchEdit; while mAdapter is null, most entry points return early.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.repo.ContactRepo;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactOpType;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMoveContactInfo;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactResult;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResultV11;

import java.util.ArrayList;

/**
 * What the card holder's two lists (my cards, company cards) share: the activity's handler and
 * the messages to it, the search bar, multi-select and moving the selected cards to another
 * category.
 */
abstract class CardHolderListFragment extends Fragment {

    /**
     * Request code of the group picker; onActivityResult acts only on a result carrying this code.
     */
    private static final int REQUEST_SELECT_GROUP = 300;

    /**
     * Stays null until setHandler is called or getHandler finds the activity's handler; sending
     * code goes through getHandler so this lookup happens first.
     */
    Handler mHandler = null;
    /**
     * Each subclass assigns this when it builds its view; enterEditMode and leaveEditMode use it
     * without a null check.
     */
    CardAdapter mAdapter = null;
    EditText mSearchEdit = null;
    ImageButton mClearButton = null;

    /** The rows shown, separator rows among them. */
    final ArrayList<CardInfoItem> mItems = new ArrayList<CardInfoItem>();

    /**
     * Never null, because onSearchButton maps null to ""; the length() checks here and in
     * subclasses depend on that.
     */
    String mSearchKeyword = "";
    /**
     * mIsEditMode is true while the list is in multi-select. mIsEnteringEditMode is true from
     * enterEditMode until the next toggleAll call or leaveEditMode.
     */
    boolean mIsEditMode = false;
    boolean mIsEnteringEditMode = false;

    /**
     * Shows the rows for mSearchKeyword after a search.
     */
    abstract void searchCards();

    /**
     * Leaves multi-select and shows the list again after a move.
     */
    abstract void onCardsMoved();

    /**
     * Stores the card holder activity's handler, to which this fragment reports.
     */
    public void setHandler(Handler aHandler) {
        // A handler set here is kept, and getHandler then never replaces it with the activity's.
        mHandler = aHandler;
    }

    /**
     * Finds the search bar in aView: the clear button leaves multi-select and clears the search;
     * the field shows the keyword.
     */
    void initSearchBar(View aView) {
        mClearButton = (ImageButton) aView.findViewById(R.id.cardholder_search_clear);
        // Multi-select is left first, so the SWITCH_MODE event that onSearchButton("") sends
        // already carries false.
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (mIsEditMode) {
                    leaveEditMode();
                }
                sendMessage(R.id.clear_button, null);
                // Passing "" empties the field, hides this button and shows every row.
                onSearchButton("");
            }
        });

        mSearchEdit = (EditText) aView.findViewById(R.id.cardholder_search_edit);
        // The keyword outlives the view, so a recreated view shows the search that is still in
        // force.
        mSearchEdit.setText(mSearchKeyword);
    }

    /**
     * Returns aFirst when it has text, else aSecond, and never null. Example: ("", "Acme") gives
     * "Acme" and (null, null) gives "".
     */
    static String firstNonEmpty(String aFirst, String aSecond) {
        if (aFirst != null && aFirst.length() > 0) {
            return aFirst;
        }
        return aSecond == null ? "" : aSecond;
    }

    /**
     * Sends a code with a Boolean payload to the card holder activity, when there is one.
     */
    void sendMessage(int aWhat, Boolean aValue) {
        // The getHandler call also fills mHandler, so the direct use of mHandler on the next line
        // is not null.
        if (getHandler() != null) {
            mHandler.obtainMessage(aWhat, aValue).sendToTarget();
        }
    }

    /**
     * The activity's handler: the one given by setHandler, else the attached activity's.
     */
    Handler getHandler() {
        // The activity is consulted only while no handler is stored; after that the first handler
        // found stays.
        if (mHandler == null && getActivity() instanceof CardHolderFragmentActivity) {
            mHandler = ((CardHolderFragmentActivity) getActivity()).mCardHolderFragmentActivityHandler;
        }
        return mHandler;
    }

    /**
     * Sends group_layout_event with the event in arg1, the flag as a Boolean and the search
     * keyword in its data, to which putGroupData adds.
     */
    void sendGroupLayoutEvent(int aEvent, boolean aFlag) {
        if (getHandler() != null) {
            // arg2 is always 0 here.
            Message message = mHandler.obtainMessage(R.id.group_layout_event, aEvent, 0, Boolean.valueOf(aFlag));
            // Subclass data goes in first, and the two search keys are written after it, so a
            // subclass cannot override them.
            putGroupData(message.getData());
            message.getData().putString("SearchKeyword", mSearchKeyword);
            message.getData().putBoolean("isSearched", mSearchKeyword.length() > 0);
            message.sendToTarget();
        }
    }

    /**
     * Adds to a group_layout_event's data; nothing here.
     */
    void putGroupData(Bundle aData) {
    }

    /**
     * Shows the rows for aKeyword ("" for all) through searchCards and tells the activity
     * whether a search is on.
     */
    public void onSearchButton(String aKeyword) {
        mSearchKeyword = (aKeyword == null) ? "" : aKeyword;

        // The keyword is stored even without an adapter, so initSearchBar shows it once the view
        // exists.
        if (mAdapter == null) {
            return;
        }

        // When the change came from typing, the field already holds the keyword. Setting the text
        // again would move the cursor and fire the text watchers once more.
        if (!mSearchEdit.getText().toString().equals(mSearchKeyword)) {
            mSearchEdit.setText(mSearchKeyword);
        }
        mClearButton.setVisibility(mSearchKeyword.length() > 0 ? View.VISIBLE : View.GONE);
        searchCards();

        boolean isSearch = mSearchKeyword.length() > 0;
        if (getHandler() != null) {
            // arg1 is 0 while a search is on and 1 when none is, which is the opposite sense of
            // isSearch; the bundle carries the keyword and the flag itself.
            Message message = mHandler.obtainMessage(com.zenvetia.permissionsmanager.R.id.search_button, isSearch ? 0 : 1, 0);
            message.getData().putString("SearchString", mSearchKeyword);
            message.getData().putBoolean("IsSearchMode", isSearch);
            message.sendToTarget();
        }
        sendMessage(R.id.set_search_mode_status, Boolean.valueOf(isSearch));
        sendGroupLayoutEvent(CardHolderFragmentActivity.SWITCH_MODE, mIsEditMode);
    }

    /**
     * Enters multi-select, when not in it yet.
     */
    void enterEditMode() {
        // A second call does nothing, so it does not set mIsEnteringEditMode again.
        if (!mIsEditMode) {
            mIsEditMode = true;
            mIsEnteringEditMode = true;
            mAdapter.switchEditMode(true);
            mAdapter.notifyDataSetChanged();
            sendGroupLayoutEvent(CardHolderFragmentActivity.SWITCH_MODE, true);
        }
    }

    /**
     * Selects or clears all cards and returns whether all are selected; the call right after
     * entering multi-select selects nothing and returns false.
     */
    public boolean toggleAll() {
        if (mAdapter == null || !mIsEditMode) {
            return false;
        }

        // The first call after enterEditMode only clears the flag and returns false; the next call
        // really toggles. Example: onManageButton, then the activity's toggleAll selects nothing,
        // and a later tap selects all.
        if (mIsEnteringEditMode) {
            mIsEnteringEditMode = false;
            return false;
        }
        return mAdapter.toggleAll();
    }

    public boolean isToggleAll() {
        return mAdapter != null && mAdapter.getSelectedAll();
    }

    /**
     * Uses mAdapter without a check; callers reach this only in multi-select, which enterEditMode
     * sets while using the adapter.
     */
    void leaveEditMode() {
        mIsEditMode = false;
        mIsEnteringEditMode = false;
        mAdapter.switchEditMode(false);
        mAdapter.notifyDataSetChanged();

        if (getActivity() instanceof CardHolderFragmentActivity) {
            ((CardHolderFragmentActivity) getActivity()).updateManage(false);
        }
        sendGroupLayoutEvent(CardHolderFragmentActivity.SWITCH_MODE, false);
    }

    /**
     * BACK in multi-select leaves it. Always returns false, so the activity goes on with its own
     * handling of the key.
     */
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        // BACK outside multi-select, or without an adapter, changes nothing here.
        if (aKeyCode == KeyEvent.KEYCODE_BACK && mIsEditMode && mAdapter != null) {
            leaveEditMode();
        }
        return false;
    }

    /**
     * Asks for the category to move the selected cards to; the answer arrives in
     * onActivityResult.
     */
    public void onMoveButton() {
        // Without an attached activity, an adapter, multi-select or at least one checked card, no
        // picker opens.
        if (getActivity() == null || mAdapter == null || !mIsEditMode || mAdapter.getSelectedCount() == 0) {
            return;
        }

        Intent intent = new Intent(getActivity(), PublicGroupManageActivity.class);
        // Asks the picker to return a chosen group instead of managing groups.
        intent.putExtra("IsActionSelectingGroup", true);
        startActivityForResult(intent, REQUEST_SELECT_GROUP);
    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);

        // A cancelled pick or a result without data does nothing, and multi-select and the checks
        // stay as they were.
        if (aRequestCode == REQUEST_SELECT_GROUP && aResultCode == Activity.RESULT_OK && aData != null
                && getActivity() != null && mAdapter != null) {
            // The checked cards are copied into a list now, so later changes to mItems don't alter
            // the move; the chosen group ID comes from the "SelectedGroupId" extra.
            new MoveCardsTask(getActivity(), getSelectedCards(mItems, mAdapter.getCheckItem()),
                    aData.getStringExtra("SelectedGroupId"), new Runnable() {
                @Override
                public void run() {
                    onCardsMoved();
                }
            }).execute();
        }
    }

    /**
     * The card rows checked in aChecked.
     */
    static ArrayList<CardInfoItem> getSelectedCards(ArrayList<CardInfoItem> aItems, boolean[] aChecked) {
        ArrayList<CardInfoItem> cards = new ArrayList<CardInfoItem>();

        // Positions in aChecked match the rows of aItems, separators included, and the loop stops
        // at the shorter of the two. Example: rows [separator A, card1, card2] with checks [true,
        // false, true] give [card2]; a null array gives an empty list.
        for (int i = 0; aChecked != null && i < aChecked.length && i < aItems.size(); i++) {
            if (aChecked[i] && !aItems.get(i).getIsSeparation()) {
                cards.add(aItems.get(i));
            }
        }
        return cards;
    }

    /**
     * Moves cards to another category: uploaded cards on the server with one multi-contact move
     * (op 3), then in SQLite with the SHA1 the server returns; cards not yet uploaded only in
     * SQLite, so they are uploaded into the new category. Runs aOnDone when finished.
     */
    static class MoveCardsTask extends AsyncTask<Void, Void, Boolean> {
        private final Context mContext;
        private final ArrayList<CardInfoItem> mCards;
        private final String mToCategoryID;
        private final Runnable mOnDone;

        MoveCardsTask(Context aContext, ArrayList<CardInfoItem> aCards, String aToCategoryID, Runnable aOnDone) {
            // The task keeps only the application context, not the activity that started it.
            mContext = aContext.getApplicationContext();
            mCards = aCards;
            mToCategoryID = aToCategoryID;
            mOnDone = aOnDone;
        }

        @Override
        protected Boolean doInBackground(Void... aParams) {
            ContactRepo contactRepo = ContactRepo.getInstance(mContext);
            ArrayList<WSContactRequest> requests = new ArrayList<WSContactRequest>();

            for (CardInfoItem card : mCards) {
                // Only synchronized cards with a known source category go to the server. Every
                // other card is updated in SQLite at once, with a null SHA1.
                if (card.isSynchronized() && card.getCategoryID() != null && card.getCategoryID().length() > 0) {
                    WSContactRequest request = new WSContactRequest();
                    request.Guid = new WSGuid(card.getCardID());
                    request.DoMove = new WSMoveContactInfo();
                    request.DoMove.FromCategoryGuid = new WSGuid(card.getCategoryID());
                    request.DoMove.ToCategoryGuid = new WSGuid(mToCategoryID);
                    requests.add(request);
                } else {
                    contactRepo.updateCardCategory(card.getCardID(), mToCategoryID, null);
                }
            }

            // When every card was local, the move counts as a full success and no login is made.
            if (requests.size() == 0) {
                return true;
            }

            RestHelperV110 restHelper = RestHelperV110.getInstance(mContext);
            // A login precedes each server move; if it fails, the local cards stay moved while the
            // server cards stay put.
            WSServerResultV11 login = restHelper.login(AccountManagerV110.getInstance(mContext).getAccountInfo(), mContext);
            if (login == null || !login.Success) {
                return false;
            }

            WSMultiContactRequest multiRequest = new WSMultiContactRequest();
            multiRequest.RequestSet = requests.toArray(new WSContactRequest[requests.size()]);
            WSMultiContactResult result = restHelper.doMultiContactOperation(WSContactOpType.MoveToCategory, multiRequest);
            if (result == null || !result.Success) {
                return false;
            }

            // Results are matched to requests by position. Example: 3 requests and 2 results, both
            // successful, update the first two cards in SQLite, leave the third as it was and
            // return false.
            boolean isAllMoved = result.ResultSet.size() == requests.size();
            for (int i = 0; i < result.ResultSet.size() && i < requests.size(); i++) {
                if (result.ResultSet.get(i).Success) {
                    contactRepo.updateCardCategory(requests.get(i).Guid.Guid, mToCategoryID, result.ResultSet.get(i).SHA1);
                } else {
                    isAllMoved = false;
                }
            }
            return isAllMoved;
        }

        @Override
        protected void onPostExecute(Boolean aIsAllMoved) {
            // doInBackground always returns a Boolean, so unboxing here cannot fail. A partial
            // failure shows a toast, and aOnDone runs either way, so the list is reloaded in both
            // cases.
            if (!aIsAllMoved) {
                Toast.makeText(mContext, R.string.cardholder_move_failed, Toast.LENGTH_LONG).show();
            }
            mOnDone.run();
        }
    }

    /**
     * The activity updates the select-all icon itself.
     */
    public void onToggle(int aSelectedCount) {
    }
}
