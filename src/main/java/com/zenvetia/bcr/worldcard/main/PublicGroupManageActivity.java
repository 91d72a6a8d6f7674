/*
 * Lets the user browse a tree of cloud-synced categories held in PublicCategoryRepo under a
 * public, usual or favourite tab, and then either pick one or make it the default group. In
 * picking (selection) mode the choice goes back through setResult; otherwise it is stored in
 * Global and PreferenceInfo. onCreate takes the tab from intent extras and may start UpdateTask to
 * sync the tree from the server. Every redraw goes through goToCategory, which dispatches to
 * showPublicCategory, showUsualCategory or showFavoriteCategory to refill mGroupArray and the
 * breadcrumb path. Long-press and add-button flows open managed dialogs that validate a name and
 * hand it to ActionTask, which calls the REST helper, writes the reply to the repo and redraws.
 * State passes between steps through activity fields (mPosition, mCurrentCategory, mAddEditText,
 * mCurrentAction), so each dialog and task reads what the step before it left there.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.TextKeyListener;
import android.text.method.TextKeyListener.Capitalize;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.HorizontalListView;
import com.zenvetia.bcr.worldcard.model.OnHorizonalListViewItemClickListener;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.WccUtilV110;
import com.zenvetia.wcc.model.PublicCategory;
import com.zenvetia.wcc.repo.ContactRepo;
import com.zenvetia.wcc.repo.PublicCategoryRepo;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSMultiGuidRequest;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryInfoResult;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryOpRequest;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryOpResult;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCreateCategoryInfo;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCreateCategoryOptionEnum;
import com.zenvetia.wcc.wsmodel_v110.Category.WSDeleteCategoryInfo;
import com.zenvetia.wcc.wsmodel_v110.Category.WSMultiCategoryInfoResult;
import com.zenvetia.wcc.wsmodel_v110.Category.WSUpdateCategoryInfo;
import com.zenvetia.wcc.wsmodel_v110.Common.WSPermissionType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements the long-click listener itself so list rows open the manage menu; plain clicks use an
 * anonymous listener set in onCreate.
 */
public class PublicGroupManageActivity extends Activity implements AdapterView.OnItemLongClickListener
{
    /**
     * IDs passed to showDialog and removeDialog; onCreateDialog switches on them, so each value
     * must be distinct.
     */
    private static final int DIALOG_UPDATE_CATEGORY_ID = 9;
    private static final int DIALOG_ADD_CATEGORY_ID = 10;
    private static final int DIALOG_DELETE_CATEGORY_ID = 11;
    private static final int DIALOG_SAME_NAME_ID = 12;
    private static final int DIALOG_ADD_CATEGORY_TO_CHILD_ID = 89;

    // Valid category name: no characters forbidden in file names, at most 255 characters
    private static final String CATEGORY_NAME_PATTERN = "(^[^\\\\/:\uff1a*<>|?\uff1f\\s][^\\\\/:\uff1a*<>|?\uff1f]{0,253}[^\\\\/:\uff1a*<>|?\uff1f\\s]$)|(^[^\\\\/:\uff1a*<>|?\uff1f\\s]{1,255})";

    /**
     * Caps how many levels showPublicCategory and showFavoriteCategory climb when a category turns
     * out empty; with 10, an empty chain deeper than 10 levels stops climbing and shows an empty
     * list.
     */
    private final int EMPTY_CATEGORY_MAX_CHECK_TIMES = 10;
    private GroupListAdapter mAdapter = null;
    private ListView mGroupListView = null;
    private HorizontalListView mHorizontalListview = null;
    private LinearLayout mPublicGroupButton = null;
    private LinearLayout mPublicUsualGroupButton = null;
    /**
     * Backing list handed to GroupListAdapter; ArrayAdapter keeps this same list, so
     * mAdapter.clear, add and insert change it and mGroupArray.get(mPosition) reads the row the
     * user sees.
     */
    private ArrayList<PublicCategory> mGroupArray = new ArrayList<PublicCategory>();
    private PublicCategoryRepo mPublicCategoryRepo = null;
    /**
     * Category whose children are listed; null means the root. Set by the show methods and read as
     * the parent by the add dialog and by ActionTask's add.
     */
    private PublicCategory mCurrentCategory = null;
    /**
     * Row targeted by a long-click, the edit dialog or the favourite star; the favourite remove
     * callback updates it after the request returns.
     */
    private PublicCategory mSelectedCategory = null;
    private CategoryTab mCurrentCategoryTab = CategoryTab.PUBLIC;
    private LinearLayout mPreviousLL;
    private LinearLayout mAddLL;
    /**
     * Written by the ActionTask constructor rather than kept per task, so the last task created
     * decides what onPreExecute, doInBackground and the -809 retry act on.
     */
    private Action mCurrentAction = null;
    /**
     * Trimmed name typed in the last add or edit dialog; ActionTask sends it as the new or updated
     * category name.
     */
    private String mAddEditText = "";
    /**
     * Path from the top down to mCurrentCategory, as returned by the repo; feeds the breadcrumb
     * list and the back button, and stays null until a public or favourite list has been shown.
     */
    private ArrayList<PublicCategory> mCategoryPathList;
    private ImageView mUsualIV;
    private ImageView mGroupIV;
    /**
     * Adapter index of the row last clicked, long-clicked or tapped; the show methods reset it to
     * 0. Dialogs and ActionTask read their row through it, so it must still point at that row when
     * they run.
     */
    private int mPosition = -1;
    /**
     * mIsIgnoreMd5 goes into the update request's IgnoreMD5 and is set after a -809 reply;
     * mIsAddingCategoryToChild makes ActionTask skip reading a row for the add.
     */
    private boolean mIsIgnoreMd5, mIsAddingCategoryToChild;
    private boolean mIsUpdatingFavoriteCategory = false;
    /**
     * Read from the IsActionSelectingGroup extra; in this mode the screen only picks a group with
     * write permission and returns it, and editing controls are hidden.
     */
    private boolean mIsActionSelectingGroup;
    private LinearLayout mGroupTitle;

    /**
     * Which list is shown; getParentCategory, goToCategory, updateTabButton and the row binder
     * each branch on it.
     */
    private enum CategoryTab
    {
        PUBLIC,
        USUAL,
        FAVORITE;
    }

    /**
     * Operation ActionTask performs; the USUAL actions add or remove a link through
     * createCategoryLink or removeCategoryLink instead of changing the category itself.
     */
    private enum Action
    {
        CATEGORY_ADD,
        CATEGORY_UPDATE,
        CATEGORY_DELETE,
        USUALCATEGORY_ADD,
        USUALCATEGORY_DELETE;
    }

    /**
     * ENABLE and DISABLE set the star icon; UPDATING leaves both the button and the updating flag
     * as they are.
     */
    private enum FavoriteButtonStatus
    {
        ENABLE,
        DISABLE,
        UPDATING;
    }

    /**
     * Order matters: the flags and tab must be read before initViews and updateTabButton, because
     * both read mIsActionSelectingGroup and mCurrentCategoryTab, and the adapter must exist before
     * anything calls goToCategory to fill it.
     */
    @Override
    public void onCreate(Bundle aSavedInstanceState)
    {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.cardholder_public_group_manage);
        Intent data = this.getIntent();
        mIsUpdatingFavoriteCategory = false;
        mIsIgnoreMd5 = false;

        mIsActionSelectingGroup = data.getBooleanExtra("IsActionSelectingGroup", false);
        // Only the favourite or public tab can be the starting tab here; the usual tab is reached
        // through its button.
        mCurrentCategoryTab = data.getBooleanExtra("IsMyFavoriteMode", false) ? CategoryTab.FAVORITE : CategoryTab.PUBLIC;

        // Initialize UI
        initViews();

        // Update tab button UI
        updateTabButton();

        // View adapter
        mAdapter = new GroupListAdapter(this, mGroupArray);
        mGroupListView = (ListView) findViewById(R.id.public_group_manager_list);
        mGroupListView.setAdapter(mAdapter);
        mGroupListView.setOnItemLongClickListener(this);
        mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aID)
            {
                // Stored for later dialogs and tasks even though every branch here ends by
                // finishing the screen or returning.
                mPosition = aPosition;
                PublicCategory selectedCategory = mGroupArray.get(aPosition);

                // Synthetic rows added by showFavoriteCategory (count -2 and -3) switch the card
                // holder to a fixed group ID and close, with no permission check.
                if (isUsedToGoToAll(selectedCategory))
                {
                    Global.mIsSwitchGroup = true;
                    String allGroupID = "1";

                    Global.mDefaultChange = true;
                    Global.mIsReloadData = true;
                    Global.mDefaultGroupID = allGroupID;
                    // Sets the shared Global fields and persists the same ID through
                    // PreferenceInfo before closing.
                    PreferenceInfo.getInstance().setCardholderCategoryID(PublicGroupManageActivity.this, Global.mDefaultGroupID);

                    PublicGroupManageActivity.this.finish();
                }
                else if (isUsedToGoToUnuploaded(selectedCategory))
                {
                    Global.mIsSwitchGroup = true;
                    String unuploadedGroupID = "4";

                    Global.mDefaultChange = true;
                    Global.mIsReloadData = true;
                    Global.mDefaultGroupID = unuploadedGroupID;
                    PreferenceInfo.getInstance().setCardholderCategoryID(PublicGroupManageActivity.this, Global.mDefaultGroupID);

                    PublicGroupManageActivity.this.finish();
                }
                else
                {
                    // Choosing a target group needs CardWrite on the row, while browsing needs
                    // only CardRead.
                    boolean hasPermission;
                    if (mIsActionSelectingGroup)
                    {
                        hasPermission = WccUtilV110.checkPermission(PublicGroupManageActivity.this, selectedCategory.id.toString(),
                            WSPermissionType.CardWrite);
                    }
                    else
                    {
                        hasPermission = WccUtilV110.checkPermission(PublicGroupManageActivity.this, selectedCategory.id.toString(),
                            WSPermissionType.CardRead);
                    }
                    // Without permission, browsing keeps the screen open with an alert; selection
                    // mode shows a toast, sets RESULT_CANCELED and closes.
                    if (!hasPermission)
                    {
                        if (!mIsActionSelectingGroup)
                        {
                            new AlertDialog.Builder(PublicGroupManageActivity.this).setMessage(getResources().
                                getString(R.string.cardholder_load_permission_denied)).
                                setPositiveButton(getResources().getString(R.string.common_ok_label), null).show();
                            return;
                        }
                        else
                        {
                            Toast.makeText(PublicGroupManageActivity.this, R.string.cardholder_load_permission_denied, Toast.LENGTH_LONG)
                                .show();
                            setResult(RESULT_CANCELED);
                            finish();
                            return;
                        }
                    }
                    String newGroupID = selectedCategory.id.toString();

                    // Selection mode returns the ID as the SelectedGroupId extra and clears the
                    // reload flag; browsing instead changes a default group.
                    if (mIsActionSelectingGroup)
                    {
                        Global.mIsReloadData = false;
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("SelectedGroupId", newGroupID);
                        setResult(RESULT_OK, returnIntent);
                    }
                    else
                    {
                        Global.mDefaultChange = true;
                        Global.mIsReloadData = true;
                        // Public and usual tabs share the public default ID; the favourite tab
                        // writes the card holder group ID and marks a group switch.
                        switch (mCurrentCategoryTab)
                        {
                            case PUBLIC:
                            case USUAL:
                                Global.mDefaultPublicGroupID = newGroupID;
                                PreferenceInfo.getInstance().setPublicCardholderCategoryID(PublicGroupManageActivity.this, Global.mDefaultPublicGroupID);
                                break;
                            case FAVORITE:
                                Global.mIsSwitchGroup = true;
                                Global.mDefaultGroupID = newGroupID;
                                PreferenceInfo.getInstance().setCardholderCategoryID(PublicGroupManageActivity.this, Global.mDefaultGroupID);
                                break;
                        }
                    }
                    PublicGroupManageActivity.this.finish();
                }
            }
        });

        // CategoryList will be add(if sub category is empty, show upper level category)
        mPublicCategoryRepo = PublicCategoryRepo.getInstance(this);
        // Each start path opens the parent of the saved default group, so the saved group shows as
        // a row; a null parent means the root is shown.
        String defaultPublicGroupID;
        switch (mCurrentCategoryTab)
        {
            case PUBLIC:
            case USUAL:
                defaultPublicGroupID = Global.mDefaultPublicGroupID;
                // UpdateTask syncs the tree from the server first and then calls goToCategory on
                // this target in its onPostExecute.
                new UpdateTask(getParentCategory(mPublicCategoryRepo.getPublicCategory(defaultPublicGroupID))).execute();
                break;
            case FAVORITE:
                List<PublicCategory> cateList = mPublicCategoryRepo.getAllFavoriteCategoryList();
                // With no favourites cached locally, sync first; otherwise show the cached tree at
                // once without a server round trip.
                if (cateList == null || cateList.size() == 0)
                {
                    String defaultFavoriteGroupID = Global.mDefaultGroupID;
                    new UpdateTask(getParentCategory(mPublicCategoryRepo.getPublicCategory(defaultFavoriteGroupID))).execute();
                }
                else
                {
                    String defaultFavoriteGroupID = Global.mDefaultGroupID;
                    goToCategory(getParentCategory(mPublicCategoryRepo.getPublicCategory(defaultFavoriteGroupID)), true);
                }
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        mIsUpdatingFavoriteCategory = false;
        mIsIgnoreMd5 = false;
        super.onDestroy();
    }

    /**
     * Initialize View
     */
    private void initViews()
    {
        // Looks up the tab and toolbar views and wires their listeners; mGroupTitle and both tab
        // buttons start GONE until updateTabButton shows them for the current tab.
        mUsualIV = (ImageView) findViewById(R.id.public_usual_imageview);
        mGroupIV = (ImageView) findViewById(R.id.public_group_imageview);

        mPreviousLL = (LinearLayout) findViewById(R.id.linearLayout_back_button);
        mPreviousLL.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View aView)
            {
                // The usual tab has no hierarchy, so back closes the screen; elsewhere back goes
                // to the previous breadcrumb entry. Example: with path [Top, A, B] the size is 3
                // and index 1, A, is shown; with a single entry the screen closes.
                if (mCurrentCategoryTab == CategoryTab.USUAL)
                {
                    PublicGroupManageActivity.this.finish();
                }
                else
                {
                    if (mCategoryPathList.size() > 1)
                    {
                        goToCategory(mCategoryPathList.get(mCategoryPathList.size() - 2), true);
                    }
                    else
                    {
                        PublicGroupManageActivity.this.finish();
                    }
                }
            }
        });

        mAddLL = (LinearLayout) findViewById(R.id.linearLayout_add_button);
        // Selection mode never offers adding, so the button is hidden up front; the show methods
        // leave its visibility alone in that mode.
        if (mIsActionSelectingGroup)
        {
            mAddLL.setVisibility(View.INVISIBLE);
        }
        mAddLL.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View aView)
            {
                // Adding needs CategoryManage on the shown category; at the root, in selection
                // mode or on the usual tab hasPermission stays false and the tap does nothing.
                boolean hasPermission = false;
                boolean isRoot;
                switch (mCurrentCategoryTab)
                {
                    case PUBLIC:
                        isRoot = mCurrentCategory == null || mCurrentCategory.id == null;
                        if (!mIsActionSelectingGroup && !isRoot)
                        {
                            hasPermission = WccUtilV110.checkPermission(PublicGroupManageActivity.this, mCurrentCategory.id.toString(),
                                WSPermissionType.CategoryManage);
                        }
                        break;
                    case FAVORITE:
                        isRoot = null == mCurrentCategory || null == mCurrentCategory.id;
                        if (!mIsActionSelectingGroup && !isRoot)
                        {
                            hasPermission = null != mCurrentCategory ? WccUtilV110.checkPermission(PublicGroupManageActivity.this,
                                mCurrentCategory.id.toString(), WSPermissionType.CategoryManage) : false;
                        }
                        break;
                }
                if (hasPermission)
                {
                    // Network gating: canUseNetwork allows the action; otherwise a live
                    // mobile-data connection gets the Wi-Fi-only toast and anything else gets the
                    // no-network toast.
                    if (CommonUtility.canUseNetwork(PublicGroupManageActivity.this))
                    {
                        // Cleared so ActionTask reads the row and the add dialog targets the shown
                        // category rather than a long-pressed row.
                        mIsAddingCategoryToChild = false;
                        showDialog(DIALOG_ADD_CATEGORY_ID);
                    }
                    else if (CommonUtility.checkInternetConnection(PublicGroupManageActivity.this)
                        && CommonUtility.is3GConnected(PublicGroupManageActivity.this))
                    {
                        Toast.makeText(PublicGroupManageActivity.this, R.string.msg_network_only_wifi_network, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(PublicGroupManageActivity.this, R.string.msg_network_no_network_warning, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        mHorizontalListview = (HorizontalListView) findViewById(R.id.public_group_horizontallistview);
        mHorizontalListview.setOnItemClickListener(new OnHorizonalListViewItemClickListener()
        {
            @Override
            public void onItemClick(View v, UUID id, int postion)
            {
                // The breadcrumb index matches mCategoryPathList because the same list was passed
                // to setList.
                goToCategory(mCategoryPathList.get(postion), true);
            }
        });

        mGroupTitle = (LinearLayout) findViewById(R.id.public_group_manage_title);
        mGroupTitle.setVisibility(View.GONE);

        mPublicGroupButton = (LinearLayout) findViewById(R.id.public_group_button);
        mPublicGroupButton.setVisibility(View.GONE);
        mPublicGroupButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switching tabs keeps mCurrentCategory, so the public tab reopens at the same
                // level; goToCategory may then hide the add button again when CategoryManage is
                // missing.
                if (mIsActionSelectingGroup)
                {
                    mAddLL.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mAddLL.setVisibility(View.VISIBLE);
                }
                mCurrentCategoryTab = CategoryTab.PUBLIC;
                goToCategory(mCurrentCategory, true);
                updateTabButton();
            }
        });

        mPublicUsualGroupButton = (LinearLayout) findViewById(R.id.public_usual_group_button);
        mPublicUsualGroupButton.setVisibility(View.GONE);
        mPublicUsualGroupButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The usual list is flat and not editable here, so the add button is hidden
                // whatever the permissions.
                mAddLL.setVisibility(View.INVISIBLE);
                mCurrentCategoryTab = CategoryTab.USUAL;
                goToCategory(mCurrentCategory, true);
                updateTabButton();
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id)
    {
        // Returns false for synthetic rows, in selection mode and on the usual tab, so no menu
        // appears; otherwise builds a menu from the tab and the CategoryManage permission.
        mPosition = position;
        mIsAddingCategoryToChild = false;
        mSelectedCategory = mAdapter.getItem(mPosition);
        if (isUsedToGoToAll(mSelectedCategory) || isUsedToGoToUnuploaded(mSelectedCategory) || isUsedToAddCategory(mSelectedCategory))
        {
            return false;
        }

        switch (mCurrentCategoryTab)
        {
            case PUBLIC:
            case FAVORITE:
                if (!mIsActionSelectingGroup)
                {
                    if (CommonUtility.canUseNetwork(this))
                    {
                        // Choose options
                        String[] items;
                        // Permission is checked on the pressed row, not on the category being
                        // shown.
                        boolean hasPermission = WccUtilV110.checkPermission(this, mAdapter.getItem(mPosition).id.toString(),
                            WSPermissionType.CategoryManage);
                        // Public mode always offers the usual-link toggle, labelled add or remove
                        // by whether usualId is set; edit and new-child entries need
                        // CategoryManage.
                        if (isPublicCategoryMode())
                        {
                            String stringUsualCategory;
                            if (mSelectedCategory.usualId == null)
                            {
                                stringUsualCategory = getResources().getString(R.string.label_add_to_usual_category);
                            }
                            else
                            {
                                stringUsualCategory = getResources().getString(R.string.label_remove_from_usual_category);
                            }

                            if (hasPermission)
                            {
                                items = new String[] {
                                        stringUsualCategory, getResources().getString(R.string.label_edit_category),
                                        getResources().getString(R.string.label_new_category_within_the_category) };
                            }
                            else
                            {
                                items = new String[] { stringUsualCategory };
                            }
                        }
                        else
                        {
                            // Favourite mode has no usual toggle, so without CategoryManage there
                            // is nothing to offer and a denial toast is shown instead.
                            if (hasPermission)
                            {
                                items = new String[] { getResources().getString(R.string.label_edit_category),
                                        getResources().getString(R.string.label_new_category_within_the_category) };
                            }
                            else
                            {
                                Toast.makeText(this, R.string.cardholder_load_permission_denied, Toast.LENGTH_LONG).show();
                                return true;
                            }
                        }
                        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Reads the row through mPosition, which onItemLongClick set
                                // before the menu opened.
                                PublicCategory currentCategory = mGroupArray.get(mPosition);
                                int selectedItem;
                                // Favourite menus lack the first entry, so indices shift by one to
                                // share the switch. Example: favourite menu, second entry tapped,
                                // which = 1, selectedItem = 2, opening the add-to-child dialog.
                                if (isPublicCategoryMode())
                                {
                                    selectedItem = which;
                                }
                                else
                                {
                                    selectedItem = which + 1;
                                }
                                switch (selectedItem)
                                {
                                    case 0:
                                        if (currentCategory.usualId == null)
                                        {
                                            new ActionTask(Action.USUALCATEGORY_ADD).execute();
                                        }
                                        else
                                        {
                                            new ActionTask(Action.USUALCATEGORY_DELETE).execute();
                                        }
                                        break;
                                    case 1:
                                        // Edit category
                                        showDialog(DIALOG_UPDATE_CATEGORY_ID);
                                        break;
                                    case 2:
                                        // Set before showDialog so the done handler and ActionTask
                                        // treat the pressed row as the new parent.
                                        mIsAddingCategoryToChild = true;
                                        showDialog(DIALOG_ADD_CATEGORY_TO_CHILD_ID);
                                        break;
                                }
                            }
                        }).show();
                    }
                    else if (CommonUtility.checkInternetConnection(this) && CommonUtility.is3GConnected(this))
                    {
                        Toast.makeText(this, R.string.msg_network_only_wifi_network, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.msg_network_no_network_warning, Toast.LENGTH_LONG).show();
                    }
                    // Consumes the long press whenever the menu path was taken, even when only a
                    // network toast was shown.
                    return true;
                }
                else
                {
                    return false;
                }
            case USUAL:
                return false;
        }
        return false;
    }

    // Builds the managed dialogs by ID
    @Override
    protected Dialog onCreateDialog(int aDialogID)
    {
        // The activity keeps each managed dialog after first creation, so every handler calls
        // removeDialog to force a rebuild with fresh field values the next time showDialog runs.
        Dialog dialog = null;
        switch (aDialogID)
        {
            /*
             * Update Category
             */
            case DIALOG_UPDATE_CATEGORY_ID:
                dialog = CreateUpdateDialog();
                break;

            /*
             * Add Category
             */
            case DIALOG_ADD_CATEGORY_ID:
                dialog = CreateAddDialog();
                break;

            case DIALOG_DELETE_CATEGORY_ID:
                // The positive button answers no and the negative button removes, so the
                // destructive choice sits on the negative slot; the dialog is not cancelable, so
                // one of them must be pressed.
                dialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.group_confirmation_string))
                    .setPositiveButton(getResources().getString(R.string.common_no_label), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface aDialog, int aWhich)
                        {
                            removeDialog(DIALOG_DELETE_CATEGORY_ID);
                        }
                    }).setNegativeButton(getResources().getString(R.string.Com_remove), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface aDialog, int aWhich)
                        {
                            // Deletion runs only from the public or favourite tab; on the usual
                            // tab the dialog just closes.
                            switch (mCurrentCategoryTab)
                            {
                                case PUBLIC:
                                case FAVORITE:
                                    new ActionTask(Action.CATEGORY_DELETE).execute();
                                    break;
                            }

                            removeDialog(DIALOG_DELETE_CATEGORY_ID);
                        }
                    }).setCancelable(false).create();
                break;

            case DIALOG_SAME_NAME_ID:
                // Plain notice; its only button removes it.
                dialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.group_warning_same_name_string))
                    .setPositiveButton(getResources().getString(R.string.common_yes_label), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface aDialog, int aWhich)
                        {
                            removeDialog(DIALOG_SAME_NAME_ID);
                        }
                    }).setCancelable(false).create();
                break;

            case DIALOG_ADD_CATEGORY_TO_CHILD_ID:
                dialog = CreateAddForChildDialog();
                break;

            default:
                dialog = super.onCreateDialog(aDialogID);
                break;
        }
        return dialog;
    }

    /**
     * This works like CreateAddDialog, but the parent is the long-pressed row at mPosition instead
     * of the category being shown.
     */
    private Dialog CreateAddForChildDialog()
    {
        // Reset so the text field starts empty each time the dialog is rebuilt after removeDialog.
        mAddEditText = "";

        // Create Action Dialog
        AlertDialog.Builder dialogAdd = new AlertDialog.Builder(this);
        dialogAdd.setTitle(R.string.dialog_title_new_group);
        dialogAdd.setCancelable(true);

        // Add Edittext
        final EditText textName = new EditText(this);
        if (textName != null)
        {
            textName.setText(mAddEditText);
            // Capitalises words and caps input at 100 characters, below the 255 the name pattern
            // allows.
            textName.setKeyListener(TextKeyListener.getInstance(false, Capitalize.WORDS));
            textName.setSingleLine();
            textName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
            textName.setSelection(textName.getText().toString().length());
            dialogAdd.setView(textName);
        }

        // Listen on back key click
        dialogAdd.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent event)
            {
                // Back removes the dialog instead of only dismissing it, so a later showDialog
                // rebuilds it.
                boolean consumed = false;
                if (aKeyCode == KeyEvent.KEYCODE_BACK)
                {
                    removeDialog(DIALOG_ADD_CATEGORY_TO_CHILD_ID);
                    consumed = true;
                }
                return consumed;
            }
        });

        // Cancel button
        dialogAdd.setPositiveButton(getResources().getString(R.string.common_cancel_label), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface aDialogInterface, int aWhich)
            {
                removeDialog(DIALOG_ADD_CATEGORY_TO_CHILD_ID);
            }
        });

        // Apply OPtion Button
        dialogAdd.setNegativeButton(getResources().getString(R.string.common_done_label), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface aDialogInterface, int aWhich)
            {
                // Checks run in order: name pattern, then empty, then a duplicate among the
                // pressed row's children. A failing pattern closes the dialog with a toast; an
                // empty or duplicate name reopens it.
                mAddEditText = textName.getText().toString().trim();

                if (!CommonUtility.checkString(mAddEditText, CATEGORY_NAME_PATTERN))
                {
                    removeDialog(DIALOG_ADD_CATEGORY_TO_CHILD_ID);
                    Toast.makeText(PublicGroupManageActivity.this, R.string.alert_new_category_name_format_failed, Toast.LENGTH_LONG).show();
                }
                else
                {
                    removeDialog(DIALOG_ADD_CATEGORY_TO_CHILD_ID);
                    if (mAddEditText.length() > 0)
                    {
                        // mPosition still names the long-pressed row, since nothing between the
                        // menu and this handler changes it.
                        PublicCategory targetCategory = mAdapter.getItem(mPosition);

                        boolean isSameName = checkTheSameName(targetCategory, mAddEditText);
                        if (!isSameName)
                        {
                            // Navigating first makes mCurrentCategory the pressed row, which
                            // ActionTask sends as ParentGuid; aCheckEmpty false keeps it there
                            // even when it has no children.
                            goToCategory(targetCategory, false);
                            new ActionTask(Action.CATEGORY_ADD).execute();
                        }
                        else
                        {
                            // The rebuilt dialog starts empty because CreateAddForChildDialog
                            // resets mAddEditText.
                            showDialog(DIALOG_ADD_CATEGORY_TO_CHILD_ID);
                            Toast.makeText(PublicGroupManageActivity.this, R.string.group_warning_same_name_string, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        showDialog(DIALOG_ADD_CATEGORY_TO_CHILD_ID);
                    }
                }
            }
        });
        return dialogAdd.create();
    }

    /**
     * Same flow as CreateAddForChildDialog, but the parent is mCurrentCategory; it uses the same
     * pattern, empty and duplicate checks.
     */
    private Dialog CreateAddDialog()
    {
        mAddEditText = "";

        // Create Action Dialog
        AlertDialog.Builder dialogAdd = new AlertDialog.Builder(this);
        dialogAdd.setTitle(R.string.dialog_title_new_group);
        dialogAdd.setCancelable(true);

        // Add Edittext
        final EditText textName = new EditText(this);
        if (textName != null)
        {
            textName.setText(mAddEditText);
            textName.setKeyListener(TextKeyListener.getInstance(false, Capitalize.WORDS));
            textName.setSingleLine();
            textName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
            textName.setSelection(textName.getText().toString().length());
            dialogAdd.setView(textName);
        }

        // Listen on back key click
        dialogAdd.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent event)
            {
                boolean consumed = false;
                if (aKeyCode == KeyEvent.KEYCODE_BACK)
                {
                    removeDialog(DIALOG_ADD_CATEGORY_ID);
                    consumed = true;
                }
                return consumed;
            }
        });

        // Cancel button
        dialogAdd.setPositiveButton(getResources().getString(R.string.common_cancel_label), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface aDialogInterface, int aWhich)
            {
                removeDialog(DIALOG_ADD_CATEGORY_ID);
            }
        });

        // Apply OPtion Button
        dialogAdd.setNegativeButton(getResources().getString(R.string.common_done_label), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface aDialogInterface, int aWhich)
            {
                mAddEditText = textName.getText().toString().trim();

                if (!CommonUtility.checkString(mAddEditText, CATEGORY_NAME_PATTERN))
                {
                    removeDialog(DIALOG_ADD_CATEGORY_ID);
                    Toast.makeText(PublicGroupManageActivity.this, R.string.alert_new_category_name_format_failed, Toast.LENGTH_LONG).show();
                }
                else
                {
                    removeDialog(DIALOG_ADD_CATEGORY_ID);
                    if (mAddEditText.length() > 0)
                    {
                        // The add button opens this dialog only when mCurrentCategory is not the
                        // root, so a parent is set here.
                        PublicCategory targetCategory = mCurrentCategory;

                        boolean isSameName = checkTheSameName(targetCategory, mAddEditText);
                        if (!isSameName)
                        {
                            // Reloads the current level without the empty climb, keeping
                            // mCurrentCategory as the parent before ActionTask reads it.
                            goToCategory(targetCategory, false);
                            new ActionTask(Action.CATEGORY_ADD).execute();
                        }
                        else
                        {
                            showDialog(DIALOG_ADD_CATEGORY_ID);
                            Toast.makeText(PublicGroupManageActivity.this, R.string.group_warning_same_name_string, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        showDialog(DIALOG_ADD_CATEGORY_ID);
                    }
                }
            }
        });
        return dialogAdd.create();
    }

    /**
     * Captures the row at mPosition when built and pre-fills its name; it closes only through its
     * buttons or the back key.
     */
    public Dialog CreateUpdateDialog()
    {
        mSelectedCategory = mAdapter.getItem(mPosition);
        mAddEditText = mSelectedCategory.name;

        AlertDialog.Builder dialogUpdate = new AlertDialog.Builder(this);
        dialogUpdate.setTitle(R.string.dialog_title_update_group);
        dialogUpdate.setCancelable(false);

        final EditText textName = new EditText(this);
        if (textName != null)
        {
            textName.setText(mAddEditText);
            textName.setKeyListener(TextKeyListener.getInstance(false, Capitalize.WORDS));
            textName.setSingleLine();
            textName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
            textName.setSelection(textName.getText().toString().length());
            dialogUpdate.setView(textName);
        }

        // Listen on back key click
        dialogUpdate.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent event)
            {
                boolean consumed = false;
                if (aKeyCode == KeyEvent.KEYCODE_BACK)
                {
                    removeDialog(DIALOG_UPDATE_CATEGORY_ID);
                    consumed = true;
                }
                return consumed;
            }
        });

        // Cancel button
        dialogUpdate.setPositiveButton(getResources().getString(R.string.common_cancel_label),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface aDialogInterface, int aWhich)
                {
                    removeDialog(DIALOG_UPDATE_CATEGORY_ID);
                }
            });

        // Delete button
        if (!mSelectedCategory.id.toString().equals(Global.mPublicRootGroupID))
        {
            dialogUpdate.setNeutralButton(getResources().getString(R.string.common_delete_label),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface aDialogInterface, int aWhich)
                    {
                        removeDialog(DIALOG_UPDATE_CATEGORY_ID);
                        // Deletion is offered only when the local copy says the category has no
                        // contacts and the repo counts no sub categories; otherwise an information
                        // alert is shown.
                        if (mSelectedCategory.hasContact == false
                            && mPublicCategoryRepo.countSubCategory(mSelectedCategory) == 0)
                        {
                            // Delete category
                            showDialog(DIALOG_DELETE_CATEGORY_ID);
                        }
                        else
                        {
                            // Category is not empty
                            new AlertDialog.Builder(PublicGroupManageActivity.this).setMessage(getResources().getString(R.string.category_is_not_empty))
                                .setPositiveButton(getResources().getString(R.string.common_ok_label), null).show();
                        }
                    }
                });
        }

        // Apply OPtion Button
        dialogUpdate.setNegativeButton(getResources().getString(R.string.common_done_label),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface aDialogInterface, int aWhich)
                {
                    mAddEditText = textName.getText().toString().trim();

                    if (!CommonUtility.checkString(mAddEditText, CATEGORY_NAME_PATTERN))
                    {
                        removeDialog(DIALOG_UPDATE_CATEGORY_ID);
                        Toast.makeText(PublicGroupManageActivity.this, R.string.alert_new_category_name_format_failed, Toast.LENGTH_LONG)
                            .show();
                    }
                    else
                    {
                        removeDialog(DIALOG_UPDATE_CATEGORY_ID);
                        // Looks the row up again in the repo to get its stored parentId for the
                        // sibling check.
                        PublicCategory selectedGroupCategory = mPublicCategoryRepo.getPublicCategory(mGroupArray.get(mPosition).id
                            .toString());

                        if (mAddEditText.length() > 0)
                        {
                            // An unchanged name skips the duplicate check, which would otherwise
                            // match the category itself, and still sends the update.
                            if (!mAddEditText.contentEquals(mAdapter.getItem(mPosition).name))
                            {
                                // Siblings are the parent's children; for a row with no parent the
                                // check finds nothing and passes.
                                boolean isSameName = checkTheSameName(getParentCategory(selectedGroupCategory),
                                    mAddEditText);
                                if (!isSameName)
                                {
                                    new ActionTask(Action.CATEGORY_UPDATE).execute();
                                }
                                else
                                {
                                    showDialog(DIALOG_UPDATE_CATEGORY_ID);
                                    Toast.makeText(PublicGroupManageActivity.this, R.string.group_warning_same_name_string, Toast.LENGTH_LONG)
                                        .show();
                                }
                            }
                            else
                            {
                                new ActionTask(Action.CATEGORY_UPDATE).execute();
                            }
                        }
                        else
                        {
                            showDialog(DIALOG_UPDATE_CATEGORY_ID);
                        }
                    }
                }
            });
        return dialogUpdate.create();
    }

    /**
     * Rows with count -1 render as a new-category entry; getView and onItemLongClick test for it.
     */
    private boolean isUsedToAddCategory(PublicCategory aCategory)
    {
        return aCategory.count == -1;
    }

    /**
     * count -2 marks the synthetic all-cards row inserted at the favourite root.
     */
    private boolean isUsedToGoToAll(PublicCategory aCategory)
    {
        return aCategory.count == -2;
    }

    /**
     * count -3 marks the synthetic unuploaded-contacts row appended at the favourite root.
     */
    private boolean isUsedToGoToUnuploaded(PublicCategory aCategory)
    {
        return aCategory.count == -3;
    }

    private boolean isPublicCategoryMode()
    {
        return mCurrentCategoryTab == CategoryTab.PUBLIC;
    }

    /**
     * Check whether a sub category of the target category already has the given name.
     * 
     * @param aTargetCategory
     * @param aName
     * @return true/false
     */
    private boolean checkTheSameName(PublicCategory aTargetCategory, String aName)
    {
        // Compares exactly with compareTo, so a difference in case counts as different. Example:
        // children Sales and Team; name sales gives false, name Team gives true. Children with a
        // null name are skipped.
        if (aTargetCategory != null)
        {
            List<PublicCategory> categoryList = mPublicCategoryRepo.getPublicCategoryList(aTargetCategory.id.toString());
            for (PublicCategory publicCategory : categoryList)
            {
                if (publicCategory.name != null && publicCategory.name.compareTo(aName) == 0)
                {
                    // exist category, break
                    return true;
                }
            }
        }
        else
        {
            // No target category, nothing to compare
            return false;
        }
        return false;
    }

    /**
     * True when the public root group is in the repo and has a favouriteId; each show method
     * checks this and, when false, shows an alert whose OK opens WorldCard.
     */
    private boolean checkMyRootIsFavorite()
    {
        PublicCategory category = mPublicCategoryRepo.getPublicCategory(Global.mPublicRootGroupID);
        return category != null && category.favoriteId != null;
    }

    /**
     * True when at least one child has the given permission and an id; decides whether rows get an
     * open arrow and whether tapping descends with the empty climb.
     */
    private boolean checkPublicCategoryHasSub(PublicCategory currentCategory, long permissionType)
    {
        List<PublicCategory> publicCategoryList = mPublicCategoryRepo.getPublicCategoryList(currentCategory.id.toString());
        for (PublicCategory publicCategory : publicCategoryList)
        {
            boolean hasPermission = WccUtilV110.checkPermission(this, publicCategory.id.toString(), permissionType);
            if (hasPermission)
            {
                if (publicCategory.id != null)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as the public check but counts only children that are favourites, so a favourite whose
     * children are all non-favourites looks like a leaf.
     */
    private boolean checkFavoriteCategoryHasSub(PublicCategory currentCategory, long permissionType)
    {
        List<PublicCategory> favoriteCategoryList = mPublicCategoryRepo.getPublicCategoryList(currentCategory.id.toString());
        for (PublicCategory publicCategory : favoriteCategoryList)
        {
            boolean hasPermission = WccUtilV110.checkPermission(this, publicCategory.id.toString(), permissionType);
            if (hasPermission)
            {
                if (publicCategory.favoriteId != null)
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void showPublicCategory(PublicCategory aPublicCategory, boolean aCheckEmpty)
    {
        showPublicCategory(aPublicCategory, aCheckEmpty, EMPTY_CATEGORY_MAX_CHECK_TIMES);
    }

    /**
     * Clears and refills the adapter for aPublicCategory, then either climbs to the parent when
     * the result is empty or sets position, add button and breadcrumb. aMaxCheckTimes drops by one
     * per climb, so at most that many parents are tried.
     */
    private void showPublicCategory(PublicCategory aPublicCategory, boolean aCheckEmpty, int aMaxCheckTimes)
    {
        // The alert does not stop the method; the list is still filled behind it.
        if (!checkMyRootIsFavorite())
        {
            new AlertDialog.Builder(this).setCancelable(false).setMessage(WccUtilV110.translateRetCode(this, -182))
                .setPositiveButton(getResources().getString(R.string.common_ok_label), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CommonUtility.startActivity(PublicGroupManageActivity.this, WorldCard.class, true);
                    }
                }).show();
        }
        mCurrentCategory = aPublicCategory;
        boolean isRoot = mCurrentCategory == null || mCurrentCategory.id == null;
        mAdapter.clear();

        List<PublicCategory> categoryList;
        // At the root only the top-most readable categories appear: one is listed when it has no
        // parent or its parent is not readable. Example: A > B > C all readable shows only A; if A
        // is not readable, B appears at the root instead.
        if (isRoot)
        {
            categoryList = mPublicCategoryRepo.getAllPublicCategoryList(WSPermissionType.CardRead);
            for (PublicCategory publicCategory : categoryList)
            {
                if (publicCategory.parentId != null)
                {
                    PublicCategory parentCategory = mPublicCategoryRepo.getPublicCategory(publicCategory.parentId.toString());
                    boolean hasPermissionParent = WccUtilV110.checkPermission(this, parentCategory.id.toString(),
                        WSPermissionType.CardRead);
                    if (!hasPermissionParent)
                    {
                        mAdapter.add(publicCategory);
                    }
                }
                else
                {
                    mAdapter.add(publicCategory);
                }
            }
        }
        else
        {
            categoryList = mPublicCategoryRepo.getPublicCategoryList(mCurrentCategory.id.toString(), WSPermissionType.CardRead);
            mAdapter.addAll(categoryList);
        }
        // The repo's list is emptied once its items are copied into the adapter.
        categoryList.clear();
        // The empty climb applies only to non-root categories. Example: D has no readable
        // children, so its parent C is tried with 9 tries left; if C lists rows, the else branch
        // runs for C. Reaching the root always ends the climb.
        if (aCheckEmpty && !isRoot && mAdapter.isEmpty() && aMaxCheckTimes > 0)
        {
            showPublicCategory(getParentCategory(mCurrentCategory), true, aMaxCheckTimes - 1);
        }
        else
        {
            // Only the final level resets position and UI, so the breadcrumb is never set for the
            // empty levels a climb skipped.
            mPosition = 0;
            if (!mIsActionSelectingGroup)
            {
                if (!isRoot)
                {
                    boolean hasPermission = WccUtilV110.checkPermission(this, mCurrentCategory.id.toString(),
                        WSPermissionType.CategoryManage);
                    if (hasPermission)
                    {
                        mAddLL.setVisibility(LinearLayout.VISIBLE);
                    }
                    else
                    {
                        mAddLL.setVisibility(LinearLayout.INVISIBLE);
                    }
                }
                else
                {
                    mAddLL.setVisibility(LinearLayout.INVISIBLE);
                }
            }
            mAdapter.notifyDataSetChanged();
            // The path is rebuilt from the final mCurrentCategory, keeping back and breadcrumb
            // taps aligned with the list.
            mCategoryPathList = mPublicCategoryRepo.getPublicCategoryPath(mCurrentCategory);
            mHorizontalListview.setList(mCategoryPathList);
            mHorizontalListview.scrollToEnd();
        }
    }

    /**
     * Lists every readable category linked as usual in one flat list; mCurrentCategory and the
     * breadcrumb are left unchanged, so switching back to the public tab returns to the same
     * level.
     */
    private void showUsualCategory()
    {
        if (!checkMyRootIsFavorite())
        {
            new AlertDialog.Builder(this).setCancelable(false).setMessage(WccUtilV110.translateRetCode(this, -182))
                .setPositiveButton(getResources().getString(R.string.common_ok_label), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CommonUtility.startActivity(PublicGroupManageActivity.this, WorldCard.class, true);
                    }
                }).show();
        }
        List<PublicCategory> usualCategoryList = mPublicCategoryRepo.getAllUsualCategoryList(WSPermissionType.CardRead);

        mPosition = 0;
        mAdapter.clear();
        mAdapter.addAll(usualCategoryList);
        mAdapter.notifyDataSetChanged();

    }

    private void showFavoriteCategory(PublicCategory aPublicCategory, boolean aCheckEmpty)
    {
        showFavoriteCategory(aPublicCategory, aCheckEmpty, EMPTY_CATEGORY_MAX_CHECK_TIMES);
    }

    /**
     * Mirrors showPublicCategory over favourites, with a different root rule and synthetic rows at
     * the root.
     */
    private void showFavoriteCategory(PublicCategory aPublicCategory, boolean aCheckEmpty, int aMaxCheckTimes)
    {
        if (!checkMyRootIsFavorite())
        {
            new AlertDialog.Builder(this).setCancelable(false).setMessage(WccUtilV110.translateRetCode(this, -182))
                .setPositiveButton(getResources().getString(R.string.common_ok_label), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CommonUtility.startActivity(PublicGroupManageActivity.this, WorldCard.class, true);
                    }
                }).show();
        }
        mCurrentCategory = aPublicCategory;
        boolean isRoot = (mCurrentCategory == null || mCurrentCategory.id == null);
        mAdapter.clear();

        List<PublicCategory> favoriteCategoryList;
        // At the root a favourite is hidden when its parent is readable and also a favourite,
        // since it appears under that parent. Example: favourite F under readable favourite P
        // shows only P; under a non-favourite or unreadable parent, F is listed at the root.
        if (isRoot)
        {
            favoriteCategoryList = mPublicCategoryRepo.getAllFavoriteCategoryList(WSPermissionType.CardRead);
            for (PublicCategory publicCategory : favoriteCategoryList)
            {
                if (publicCategory.parentId != null)
                {
                    PublicCategory parentCategory = mPublicCategoryRepo.getPublicCategory(publicCategory.parentId.toString());
                    boolean hasPermissionParent = WccUtilV110.checkPermission(this, parentCategory.id.toString(),
                        WSPermissionType.CardRead);
                    if (hasPermissionParent)
                    {
                        if (parentCategory.favoriteId != null)
                        {
                            continue;
                        }
                    }
                    mAdapter.add(publicCategory);
                }
                else
                {
                    mAdapter.add(publicCategory);
                }
            }
        }
        else
        {
            favoriteCategoryList = mPublicCategoryRepo.getFavoriteCategoryList(mCurrentCategory.id.toString(),
                WSPermissionType.CardRead);
            mAdapter.addAll(favoriteCategoryList);
        }
        favoriteCategoryList.clear();
        if (aCheckEmpty && !isRoot && mAdapter.isEmpty() && aMaxCheckTimes > 0)
        {
            showFavoriteCategory(getParentCategory(mCurrentCategory), true, aMaxCheckTimes - 1);
        }
        else
        {
            mPosition = 0;
            if (!mIsActionSelectingGroup)
            {
                // The root gets an All row at index 0 and an Unuploaded row at the end. They get
                // random ids so id is non-null as on real rows, and are recognised by their count
                // rather than their id.
                if (isRoot)
                {
                    // add All
                    PublicCategory addItemAll = new PublicCategory();
                    addItemAll.id = UUID.randomUUID();
                    addItemAll.count = -2;
                    mAdapter.insert(addItemAll, 0);

                    PublicCategory addItemUnuploaded = new PublicCategory();
                    addItemUnuploaded.id = UUID.randomUUID();
                    addItemUnuploaded.count = -3;
                    mAdapter.insert(addItemUnuploaded, mAdapter.getCount());

                    mAddLL.setVisibility(LinearLayout.INVISIBLE);
                }
                else if (mCurrentCategory != null) {
                    boolean hasPermission = WccUtilV110.checkPermission(this, mCurrentCategory.id.toString(),
                        WSPermissionType.CategoryManage);
                    if (hasPermission)
                    {
                        mAddLL.setVisibility(LinearLayout.VISIBLE);
                    }
                    else
                    {
                        mAddLL.setVisibility(LinearLayout.INVISIBLE);
                    }
                }
            }

            mAdapter.notifyDataSetChanged();
            // Uses the favourite path, so the breadcrumb follows the favourite tree.
            mCategoryPathList = mPublicCategoryRepo.getFavoriteCategoryPath(mCurrentCategory);
            mHorizontalListview.setList(mCategoryPathList);
            mHorizontalListview.scrollToEnd();
        }
    }

    /**
     * On the public tab returns the stored parent; on the favourite tab returns it only when it is
     * itself a favourite, else null, which means the favourite root; the usual tab always returns
     * null.
     */
    private PublicCategory getParentCategory(PublicCategory aPublicCategory)
    {
        PublicCategory category = null;
        switch (mCurrentCategoryTab)
        {
            case PUBLIC:
                if (aPublicCategory != null && aPublicCategory.parentId != null)
                {
                    category = mPublicCategoryRepo.getPublicCategory(aPublicCategory.parentId.toString());
                }
                break;
            case FAVORITE:
                if (aPublicCategory != null && aPublicCategory.parentId != null)
                {
                    PublicCategory parentCategory = mPublicCategoryRepo.getPublicCategory(aPublicCategory.parentId.toString());
                    if (parentCategory.favoriteId != null)
                    {
                        category = parentCategory;
                    }
                }
                break;
            case USUAL:
                // Not implement
                break;
        }
        return category;
    }

    /**
     * Single redraw entry: a category with no id is treated as the root by passing null, and
     * aCheckEmpty decides whether an empty level climbs to its parent.
     */
    private void goToCategory(PublicCategory aCategory, boolean aCheckEmpty)
    {
        switch (mCurrentCategoryTab)
        {
            case PUBLIC:
                if (aCategory != null && aCategory.id != null)
                {
                    showPublicCategory(aCategory, aCheckEmpty);
                }
                else
                {
                    showPublicCategory(null, aCheckEmpty);
                }
                break;
            case USUAL:
                showUsualCategory();
                break;
            case FAVORITE:
                if (aCategory != null && aCategory.id != null)
                {
                    showFavoriteCategory(aCategory, aCheckEmpty);
                }
                else
                {
                    showFavoriteCategory(null, aCheckEmpty);
                }
                break;
        }
    }

    /**
     * Breadcrumbs show only on hierarchical tabs; the favourite tab hides the tab strip and title,
     * so from there the user cannot switch to public or usual.
     */
    private void updateTabButton()
    {
        switch (mCurrentCategoryTab)
        {
            case PUBLIC:
                mHorizontalListview.setVisibility(View.VISIBLE);
                mGroupTitle.setVisibility(View.VISIBLE);
                mPublicGroupButton.setVisibility(View.VISIBLE);
                mPublicUsualGroupButton.setVisibility(View.VISIBLE);
                mGroupIV.setImageDrawable(getResources().getDrawable(R.drawable.public_group_down));
                mUsualIV.setImageDrawable(getResources().getDrawable(R.drawable.public_usual_group_normal));
                break;
            case USUAL:
                mHorizontalListview.setVisibility(View.GONE);
                mGroupTitle.setVisibility(View.VISIBLE);
                mPublicGroupButton.setVisibility(View.VISIBLE);
                mPublicUsualGroupButton.setVisibility(View.VISIBLE);
                mGroupIV.setImageDrawable(getResources().getDrawable(R.drawable.public_group_normal));
                mUsualIV.setImageDrawable(getResources().getDrawable(R.drawable.public_usual_group_down));
                break;
            case FAVORITE:
                mHorizontalListview.setVisibility(View.VISIBLE);
                mGroupTitle.setVisibility(View.GONE);
                mPublicGroupButton.setVisibility(View.GONE);
                mPublicUsualGroupButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * ENABLE shows the checked star and DISABLE the unchecked one; both enable the button and
     * clear mIsUpdatingFavoriteCategory, while UPDATING changes nothing.
     */
    private void updateFavoriteButton(View aButton, FavoriteButtonStatus aStatus)
    {
        switch (aStatus)
        {
            case ENABLE:
                mIsUpdatingFavoriteCategory = false;
                ((ImageButton) aButton).setImageResource(R.drawable.selector_toolbar_button_favorites_checked);
                aButton.setEnabled(true);
                break;
            case DISABLE:
                mIsUpdatingFavoriteCategory = false;
                ((ImageButton) aButton).setImageResource(R.drawable.selector_toolbar_button_favorites_unchecked);
                aButton.setEnabled(true);
                break;
            case UPDATING:
                break;
        }
    }

    /**
     * Group ListAdapter
     */
    public class GroupListAdapter extends ArrayAdapter<PublicCategory>
    {
        public GroupListAdapter(Context aContext, List<PublicCategory> aObjects)
        {
            // No default item layout is passed; getView inflates its own row.
            super(aContext, 0, aObjects);
        }

        @Override
        public View getView(int aPosition, View aConvertView, ViewGroup aParent)
        {
            // Inflates a new row each call and sets it up by row kind: all-cards, unuploaded,
            // new-category or real category. Real rows get a favourite star, a name, an open arrow
            // when enterable and a tab-specific count display.
            LayoutInflater inflater = LayoutInflater.from(getContext());

            View view = inflater.inflate(R.layout.cardholder_public_group_manage_list_item, null);
            view.setId(aPosition);

            PublicCategory currentCategory = getItem(aPosition);

            if (isUsedToGoToAll(currentCategory))
            {
                ImageButton imageButton = (ImageButton) view.findViewById(R.id.public_group_favorite);
                if (imageButton != null)
                {
                    imageButton.setVisibility(View.GONE);
                }

                TextView categoryName = (TextView) view.findViewById(R.id.public_group_name);
                if (categoryName != null)
                {
                    categoryName.setText(getResources().getString(R.string.sql_database_group_all));
                    categoryName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    categoryName.setPadding(10, 0, 0, 0);
                }

                TextView categoryNumber = (TextView) view.findViewById(R.id.public_group_number);
                if (categoryNumber != null)
                {
                    // Shows the repo's total card count in parentheses, for example (42).
                    categoryNumber.setText("(" + mPublicCategoryRepo.getAllCardCount() + ")");
                    categoryNumber.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    categoryNumber.setPadding(0, 0, 10, 0);
                }

                LinearLayout categoryFolderLayout = (LinearLayout) view.findViewById(R.id.public_group_folder_layout);
                if (categoryFolderLayout != null)
                {
                    categoryFolderLayout.setVisibility(View.INVISIBLE);
                    categoryFolderLayout.setEnabled(false);
                }

                ImageButton nextButton = (ImageButton) view.findViewById(R.id.public_group_next);
                if (nextButton != null)
                {
                    nextButton.setVisibility(View.INVISIBLE);
                    nextButton.setEnabled(false);
                }
            }
            else if (isUsedToGoToUnuploaded(currentCategory))
            {
                ImageButton imageButton = (ImageButton) view.findViewById(R.id.public_group_favorite);
                if (imageButton != null)
                {
                    imageButton.setVisibility(View.GONE);
                }

                TextView categoryName = (TextView) view.findViewById(R.id.public_group_name);
                if (categoryName != null)
                {
                    categoryName.setText(getResources().getString(R.string.unuploaded_contacts));
                    categoryName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    categoryName.setPadding(10, 0, 0, 0);
                }

                TextView categoryNumber = (TextView) view.findViewById(R.id.public_group_number);
                if (categoryNumber != null)
                {
                    categoryNumber.setText("(" + mPublicCategoryRepo.getUnuploadedCardCount() + ")");
                    categoryNumber.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    categoryNumber.setPadding(0, 0, 10, 0);
                }

                LinearLayout categoryFolderLayout = (LinearLayout) view.findViewById(R.id.public_group_folder_layout);
                if (categoryFolderLayout != null)
                {
                    categoryFolderLayout.setVisibility(View.INVISIBLE);
                    categoryFolderLayout.setEnabled(false);
                }

                ImageButton nextButton = (ImageButton) view.findViewById(R.id.public_group_next);
                if (nextButton != null)
                {
                    nextButton.setVisibility(View.INVISIBLE);
                    nextButton.setEnabled(false);
                }
            }
            else if (isUsedToAddCategory(currentCategory))
            {
                ImageButton addButton = (ImageButton) view.findViewById(R.id.public_group_favorite);
                if (addButton != null)
                {
                    addButton.setImageResource(R.drawable.selector_toolbar_button_add);
                    addButton.setEnabled(false);
                }

                TextView categoryName = (TextView) view.findViewById(R.id.public_group_name);
                if (categoryName != null)
                {
                    categoryName.setText(getResources().getString(R.string.label_new_category));
                    categoryName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                TextView categoryNumber = (TextView) view.findViewById(R.id.public_group_number);
                if (categoryNumber != null)
                {
                    categoryNumber.setVisibility(View.GONE);
                }

                LinearLayout categoryFolderLayout = (LinearLayout) view.findViewById(R.id.public_group_folder_layout);
                if (categoryFolderLayout != null)
                {
                    categoryFolderLayout.setVisibility(View.INVISIBLE);
                    categoryFolderLayout.setEnabled(false);
                }

                ImageButton nextButton = (ImageButton) view.findViewById(R.id.public_group_next);
                if (nextButton != null)
                {
                    nextButton.setVisibility(View.INVISIBLE);
                    nextButton.setEnabled(false);
                }
            }
            else
            {
                ImageButton favoriteButton = (ImageButton) view.findViewById(R.id.public_group_favorite);
                if (favoriteButton != null)
                {
                    // The tag holds the position so the click handler finds its row.
                    favoriteButton.setTag(aPosition);
                    favoriteButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(final View aView)
                        {
                            // The recommendation dialog appears only on the first star tap, after
                            // which the preference is flipped; the toggle still goes ahead.
                            boolean isFirstUseFavoriteCategory = PreferenceInfo.getInstance().getFirstUseFavoriteCategoryValue(PublicGroupManageActivity.this);
                            if (isFirstUseFavoriteCategory)
                            {
                                new AlertDialog.Builder(PublicGroupManageActivity.this).setMessage(getResources().getString(R.string.recommend_to_use_pc)).setPositiveButton(getResources().getString(R.string.common_ok_label),null).show();
                                PreferenceInfo.getInstance().setFirstUseFavoriteCategoryValue(PublicGroupManageActivity.this, false);
                            }

                            if (!mIsUpdatingFavoriteCategory)
                            {
                                mSelectedCategory = getItem((Integer)aView.getTag());
                                // Taps on the public root group's star send nothing; other rows
                                // need CardRead before a request is sent.
                                if (!mSelectedCategory.id.toString().equals(Global.mPublicRootGroupID))
                                {
                                    boolean permissionResult = WccUtilV110.checkPermission(getContext(), mSelectedCategory.id.toString(),
                                        WSPermissionType.CardRead);
                                    if (!permissionResult)
                                    {
                                        Toast.makeText(getContext(), getString(R.string.cardholder_load_permission_denied), Toast.LENGTH_LONG).show();
                                    }
                                    else
                                    {
                                        updateFavoriteButton(aView, FavoriteButtonStatus.UPDATING);
                                        // No favoriteId means add: createCategoryLink with
                                        // argument 1 on the category id; otherwise
                                        // removeCategoryLink with argument 1 on the stored
                                        // favoriteId. Volley delivers its callbacks on the main
                                        // thread, so they may update the view.
                                        if (mSelectedCategory.favoriteId == null)
                                        {
                                            WSMultiGuidRequest request = new WSMultiGuidRequest();
                                            request.GuidList = new WSGuid[] { new WSGuid(mSelectedCategory.id.toString()) };
                                            // Captured as final because mSelectedCategory may
                                            // point at another row before the response arrives.
                                            final PublicCategory favoriteCategory = mSelectedCategory;
                                            RestHelperV110 restHelper = RestHelperV110.getInstance(PublicGroupManageActivity.this);
                                            restHelper.createCategoryLink(1, request, new Response.Listener<WSMultiCategoryInfoResult>()
                                                {
                                                    @Override
                                                    public void onResponse(WSMultiCategoryInfoResult multiResultFavorite)
                                                    {
                                                        // Success needs both the overall result and its
                                                        // first entry to succeed, with Type 1; the entry's
                                                        // Guid is then saved as favoriteId. Any other
                                                        // outcome leaves the star unchecked.
                                                        if (multiResultFavorite != null && multiResultFavorite.Success
                                                            && multiResultFavorite.ResultSet != null
                                                            && multiResultFavorite.ResultSet.size() > 0)
                                                        {
                                                            WSCategoryInfoResult resultFavorite = multiResultFavorite.ResultSet.get(0);
                                                            if (resultFavorite != null && resultFavorite.Success
                                                                && resultFavorite.Type == 1)
                                                            {
                                                                favoriteCategory.favoriteId = resultFavorite.Guid.toGuid();
                                                                mPublicCategoryRepo.savePublicCategory(
                                                                    favoriteCategory);
                                                                updateFavoriteButton(aView, FavoriteButtonStatus.ENABLE);
                                                            }
                                                            else
                                                            {
                                                                updateFavoriteButton(aView,
                                                                    FavoriteButtonStatus.DISABLE);
                                                            }
                                                        }
                                                        else
                                                        {
                                                            updateFavoriteButton(aView,
                                                                FavoriteButtonStatus.DISABLE);
                                                        }
                                                    }
                                                },
                                                new Response.ErrorListener()
                                                {
                                                    @Override
                                                    public void onErrorResponse(VolleyError volleyError)
                                                    {
                                                        Log.i("CardApp", "createCategoryLink error = " + volleyError.getMessage());
                                                        updateFavoriteButton(aView,
                                                            FavoriteButtonStatus.DISABLE);
                                                        Toast.makeText(getContext(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                        }
                                        else
                                        {
                                            WSMultiGuidRequest request = new WSMultiGuidRequest();
                                            request.GuidList = new WSGuid[] { new WSGuid(
                                                mSelectedCategory.favoriteId.toString()) };
                                            RestHelperV110 restHelper = RestHelperV110.getInstance(PublicGroupManageActivity.this);
                                            restHelper.removeCategoryLink(1, request, new Response.Listener<WSMultiCategoryInfoResult>()
                                            {
                                                @Override
                                                public void onResponse(WSMultiCategoryInfoResult multiResultFavorite)
                                                {
                                                    if (multiResultFavorite != null && multiResultFavorite.Success
                                                        && multiResultFavorite.ResultSet != null
                                                        && multiResultFavorite.ResultSet.size() > 0)
                                                    {
                                                        WSCategoryInfoResult resultFavorite = multiResultFavorite.ResultSet.get(0);
                                                        // The code treats RetCode -802 on the first entry
                                                        // like success: local contacts of the category are
                                                        // removed, favoriteId is cleared and
                                                        // contactModifyTime reset before saving. Otherwise
                                                        // the star stays checked.
                                                        if (resultFavorite != null && (resultFavorite.Success
                                                            || resultFavorite.RetCode == -802))
                                                        {
                                                            ContactRepo contactRepo = ContactRepo.getInstance(PublicGroupManageActivity.this);
                                                            contactRepo.removeContactsInDB(mSelectedCategory.id.toString());
                                                            mSelectedCategory.favoriteId = null;
                                                            mSelectedCategory.contactModifyTime = WSDateTime.utcFromString(null).toString();
                                                            mPublicCategoryRepo.savePublicCategory(mSelectedCategory);
                                                            updateFavoriteButton(aView, FavoriteButtonStatus.DISABLE);
                                                        }
                                                        else
                                                        {
                                                            updateFavoriteButton(aView, FavoriteButtonStatus.ENABLE);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        updateFavoriteButton(aView, FavoriteButtonStatus.ENABLE);
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener()
                                            {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError)
                                                {
                                                    Log.i("CardApp", "removeCategoryLink error = " + volleyError.getMessage());
                                                    updateFavoriteButton(aView, FavoriteButtonStatus.ENABLE);
                                                    Toast.makeText(getContext(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    });

                    // Initial star state comes from the cached favoriteId; this also clears
                    // mIsUpdatingFavoriteCategory on each bind of a real row.
                    if (currentCategory.favoriteId == null)
                    {
                        updateFavoriteButton(favoriteButton, FavoriteButtonStatus.DISABLE);
                    }
                    else
                    {
                        updateFavoriteButton(favoriteButton, FavoriteButtonStatus.ENABLE);
                    }
                }

                TextView categoryName = (TextView) view.findViewById(R.id.public_group_name);
                if (categoryName != null)
                {
                    categoryName.setText(getItem(aPosition).name);
                    categoryName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }

                TextView categoryNumber = (TextView) view.findViewById(R.id.public_group_number);

                LinearLayout categoryFolderLayout = (LinearLayout) view.findViewById(R.id.public_group_folder_layout);
                if (categoryFolderLayout != null)
                {
                    categoryFolderLayout.setTag(aPosition);
                    categoryFolderLayout.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View aView)
                        {
                            // Tapping the folder area descends: with readable sub categories it
                            // navigates with the empty climb; with only CategoryManage it
                            // navigates without it, so an empty category stays open for adding
                            // instead of bouncing back to the current level.
                            mPosition = (Integer) aView.getTag();
                            boolean hasNextPermission = false;
                            boolean hasAddPermission = false;
                            switch (mCurrentCategoryTab)
                            {
                                case PUBLIC:
                                    hasNextPermission = checkPublicCategoryHasSub(getItem(mPosition), WSPermissionType.CardRead);
                                    hasAddPermission = WccUtilV110.checkPermission(PublicGroupManageActivity.this,
                                        getItem(mPosition).id.toString(), WSPermissionType.CategoryManage);
                                    break;
                                case FAVORITE:
                                    hasNextPermission = checkFavoriteCategoryHasSub(getItem(mPosition), WSPermissionType.CardRead);
                                    hasAddPermission = WccUtilV110.checkPermission(PublicGroupManageActivity.this,
                                        getItem(mPosition).id.toString(), WSPermissionType.CategoryManage);
                                    break;
                                case USUAL:
                                    hasNextPermission = false;
                                    hasAddPermission = false;
                                    break;
                            }
                            if (hasNextPermission)
                            {
                                goToCategory(getItem(mPosition), true);
                            }
                            else if (hasAddPermission)
                            {
                                goToCategory(getItem(mPosition), false);
                            }
                        }
                    });
                }

                ImageButton nextButton = (ImageButton) view.findViewById(R.id.public_group_next);
                if (nextButton != null)
                {
                    // Bind-time check decides whether the folder area and arrow show; selection
                    // mode ignores add permission, so only categories with readable children are
                    // enterable there.
                    boolean hasNextPermission = false;
                    boolean hasAddPermission = false;
                    switch (mCurrentCategoryTab)
                    {
                        case PUBLIC:
                            hasNextPermission = checkPublicCategoryHasSub(getItem(aPosition), WSPermissionType.CardRead);
                            hasAddPermission = mIsActionSelectingGroup ? false
                                : WccUtilV110.checkPermission(PublicGroupManageActivity.this,
                                    getItem(aPosition).id.toString(), WSPermissionType.CategoryManage);
                            break;
                        case FAVORITE:
                            hasNextPermission = checkFavoriteCategoryHasSub(getItem(aPosition), WSPermissionType.CardRead);
                            hasAddPermission = mIsActionSelectingGroup ? false
                                : WccUtilV110.checkPermission(PublicGroupManageActivity.this,
                                    getItem(aPosition).id.toString(), WSPermissionType.CategoryManage);
                            break;
                        case USUAL:
                            hasNextPermission = false;
                            hasAddPermission = false;
                            break;
                    }
                    if (hasNextPermission)
                    {
                        nextButton.setImageResource(R.drawable.zoom_view_open_selector);
                        categoryFolderLayout.setVisibility(View.VISIBLE);
                        categoryFolderLayout.setEnabled(true);
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(true);
                    }
                    else if (hasAddPermission)
                    {
                        nextButton.setImageResource(R.drawable.zoom_view_open_selector);
                        categoryFolderLayout.setVisibility(View.VISIBLE);
                        categoryFolderLayout.setEnabled(true);
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setEnabled(true);
                    }
                    else
                    {
                        categoryFolderLayout.setVisibility(View.INVISIBLE);
                        categoryFolderLayout.setEnabled(false);
                        nextButton.setVisibility(View.INVISIBLE);
                        nextButton.setEnabled(false);
                    }
                    nextButton.setTag(aPosition);
                    nextButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View aView)
                        {
                            // Same decision as the folder area, evaluated again at tap time with
                            // the tag's position.
                            mPosition = (Integer) aView.getTag();
                            boolean hasNextPermission = false;
                            boolean hasAddPermission = false;
                            switch (mCurrentCategoryTab)
                            {
                                case PUBLIC:
                                    hasNextPermission = checkPublicCategoryHasSub(getItem(mPosition), WSPermissionType.CardRead);
                                    hasAddPermission = WccUtilV110.checkPermission(PublicGroupManageActivity.this,
                                        getItem(mPosition).id.toString(), WSPermissionType.CategoryManage);
                                    break;
                                case FAVORITE:
                                    hasNextPermission = checkFavoriteCategoryHasSub(getItem(mPosition), WSPermissionType.CardRead);
                                    hasAddPermission = WccUtilV110.checkPermission(PublicGroupManageActivity.this,
                                        getItem(mPosition).id.toString(), WSPermissionType.CategoryManage);
                                    break;
                                case USUAL:
                                    hasNextPermission = false;
                                    hasAddPermission = false;
                                    break;
                            }
                            if (hasNextPermission)
                            {
                                goToCategory(getItem(mPosition), true);
                            }
                            else if (hasAddPermission)
                            {
                                goToCategory(getItem(mPosition), false);
                            }
                        }
                    });
                }
                // Public rows show the star and hide the count; favourite rows hide the star and
                // show the category's card count; usual rows hide both.
                switch (mCurrentCategoryTab)
                {
                    case PUBLIC:
                        favoriteButton.setVisibility(View.VISIBLE);
                        favoriteButton.setEnabled(true);
                        categoryNumber.setVisibility(View.GONE);
                        break;
                    case FAVORITE:
                        favoriteButton.setVisibility(View.GONE);
                        categoryName.setPadding(10, 0, 0, 0);
                        categoryNumber.setText("(" + mPublicCategoryRepo.getCategoryCardCount(currentCategory.id.toString()) + ")");
                        categoryNumber.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        categoryNumber.setPadding(0, 0, 10, 0);
                        break;
                    case USUAL:
                        favoriteButton.setVisibility(View.GONE);
                        categoryName.setPadding(10, 0, 0, 0);
                        categoryNumber.setVisibility(View.GONE);
                        break;
                }
            }
            return view;
        }
    }

    /**
     * Syncs the category tree from the server off the main thread under a blocking progress
     * dialog, then navigates to the target whether or not the sync worked, so the cached tree is
     * shown either way.
     */
    class UpdateTask extends AsyncTask<Void, Void, Integer>
    {
        private ProgressDialog dialog;
        private PublicCategory mTargetCategory;
        private boolean mIsLoading = false;

        /**
         * 
         * @param aTargetCategory:
         *            if aTargetCategory is null, it's the root group
         */
        public UpdateTask(PublicCategory aTargetCategory)
        {
            // In selection mode this task always targets the root.
            mTargetCategory = mIsActionSelectingGroup ? null : aTargetCategory;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // mIsLoading stays true from here until onPostExecute, so doInBackground passes on the
            // repo's code.
            mIsLoading = true;

            dialog = new ProgressDialog(PublicGroupManageActivity.this);
            if (dialog != null)
            {
                dialog.setMessage(getResources().getString(R.string.public_card_loading_next_page));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
            }
            dialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            Integer result;
            int retCode=0;
            
            // Returns 0 without a request when the network may not be used; otherwise the code
            // from updatePublicGroupToDatabase, where onPostExecute treats 1 as success.
            if (CommonUtility.canUseNetwork(PublicGroupManageActivity.this))
            {
                retCode = mPublicCategoryRepo.updatePublicGroupToDatabase(false);
                if (!mIsLoading)
                {
                    result = 0;
                }
                else
                {
                    result = retCode;
                }
            }
            else
            {
                result = 0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer retCode)
        {
            super.onPostExecute(retCode);
            
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }

            mIsLoading = false;
            // Navigation comes before error reporting, so the list is redrawn from the local repo
            // even on failure.
            goToCategory(mTargetCategory, true);
            // For results other than 1, network reasons get the same toasts as the add button;
            // with a usable network the code is shown through translateRetCode.
            if (retCode != 1)
            {
                if (!CommonUtility.canUseNetwork(PublicGroupManageActivity.this))
                {
                    if (CommonUtility.checkInternetConnection(PublicGroupManageActivity.this)
                        && CommonUtility.is3GConnected(PublicGroupManageActivity.this))
                    {
                        Toast.makeText(PublicGroupManageActivity.this, R.string.msg_network_only_wifi_network, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(PublicGroupManageActivity.this, R.string.msg_network_no_network_warning, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(PublicGroupManageActivity.this, WccUtilV110.translateRetCode(PublicGroupManageActivity.this, retCode),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Runs one category operation against the server on a background thread and mirrors the result
     * into the local repo. doInBackground returns 1 on success, 0 when nothing came back or the
     * local save failed, or else the server's RetCode; onPostExecute turns that into a redraw, a
     * toast with a resync, or a retry prompt.
     */
    class ActionTask extends AsyncTask<Void, Integer, Integer>
    {
        private ProgressDialog mProgressDialog;

        public ActionTask(Action action)
        {
            // Stores the action on the activity, so onPostExecute and the retry dialog read the
            // shared field.
            mCurrentAction = action;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(PublicGroupManageActivity.this);
            if (mProgressDialog != null)
            {
                switch (mCurrentAction)
                {
                    case CATEGORY_ADD:
                        break;
                    case CATEGORY_UPDATE:
                        break;
                    case CATEGORY_DELETE:
                        break;
                }
                mProgressDialog.setMessage(getResources().getString(R.string.msg_processing));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);

                if (mProgressDialog != null && !mProgressDialog.isShowing())
                {
                    mProgressDialog.show();
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // When adding under a long-pressed row no row is read, because the parent already sits
            // in mCurrentCategory. Otherwise the row at mPosition is the target, and an empty list
            // leaves it null, so update, delete and the usual actions do nothing and return 0.
            PublicCategory selectedCategory = null;
            if (!mIsAddingCategoryToChild)
            {
                if (!mGroupArray.isEmpty())
                {
                    selectedCategory = mGroupArray.get(mPosition);
                }
            }

            RestHelperV110 restHelper = RestHelperV110.getInstance(PublicGroupManageActivity.this);
            switch (mCurrentAction)
            {
                case CATEGORY_ADD:
                    // New categories go under mCurrentCategory; on the favourite tab the Option is
                    // IncludeFavoriteCategory. The request carries a fresh random Guid and
                    // operation argument 1.
                    WSCreateCategoryInfo createCategoryInfo = new WSCreateCategoryInfo();
                    createCategoryInfo.Name = mAddEditText;
                    createCategoryInfo.ParentGuid = null == mCurrentCategory ? null : new WSGuid(mCurrentCategory.id);
                    switch (mCurrentCategoryTab)
                    {
                        case PUBLIC:
                            createCategoryInfo.Option = WSCreateCategoryOptionEnum.Normal;
                            break;
                        case FAVORITE:
                            createCategoryInfo.Option = WSCreateCategoryOptionEnum.IncludeFavoriteCategory;
                            break;
                    }

                    WSCategoryOpRequest requestAdd = new WSCategoryOpRequest();
                    requestAdd.Guid = new WSGuid(UUID.randomUUID());
                    requestAdd.DoCreate = createCategoryInfo;
                    WSCategoryOpResult resultAdd = restHelper.doSingleCategoryOperation(1, requestAdd);
                    if (resultAdd == null)
                    {
                        return 0;
                    }
                    if (resultAdd.Success)
                    {
                        // The local copy is built from the reply, with count 0, no contacts and
                        // parentId taken from the shown category.
                        PublicCategory newCategory = new PublicCategory();
                        newCategory.id = resultAdd.Guid == null ? null : resultAdd.Guid.toGuid();
                        newCategory.name = resultAdd.Name;
                        newCategory.permission = resultAdd.Permission;
                        newCategory.parentId = mCurrentCategory.id;
                        newCategory.favoriteId = resultAdd.FavoriteGuid == null ? null : resultAdd.FavoriteGuid.toGuid();
                        newCategory.usualId = resultAdd.UsualCategoryGuid == null ? null : resultAdd.UsualCategoryGuid.toGuid();
                        newCategory.count = 0;
                        newCategory.rowVersion = resultAdd.RowVersion;
                        newCategory.hasContact = false;
                        newCategory.md5 = resultAdd.MD5;
                        if (mPublicCategoryRepo.savePublicCategory(newCategory))
                        {
                            return 1;
                        }
                    }
                    else
                    {
                        return resultAdd.RetCode;
                    }
                    break;

                case CATEGORY_UPDATE:
                    if (selectedCategory != null)
                    {
                        WSUpdateCategoryInfo updateCategoryInfo = new WSUpdateCategoryInfo();
                        updateCategoryInfo.Guid = new WSGuid(selectedCategory.id);
                        updateCategoryInfo.Name = mAddEditText;

                        // IgnoreRowVersion is always true; IgnoreMD5 comes from mIsIgnoreMd5,
                        // false on a first try and true on a retry after -809.
                        updateCategoryInfo.RowVersion = selectedCategory.rowVersion;
                        updateCategoryInfo.IgnoreRowVersion = true;
                        updateCategoryInfo.MD5 = selectedCategory.md5;
                        updateCategoryInfo.IgnoreMD5 = mIsIgnoreMd5;

                        WSCategoryOpRequest requestUpdate = new WSCategoryOpRequest();
                        requestUpdate.Guid = new WSGuid(selectedCategory.id);
                        requestUpdate.DoUpdate = updateCategoryInfo;

                        restHelper = RestHelperV110.getInstance(PublicGroupManageActivity.this);
                        WSCategoryOpResult resultUpdate = restHelper.doSingleCategoryOperation(2, requestUpdate);
                        if (resultUpdate == null)
                        {
                            return 0;
                        }
                        if (resultUpdate.Success)
                        {
                            // The row object from mGroupArray is updated in place and saved, so
                            // the new name shows on the next redraw.
                            selectedCategory.id = resultUpdate.Guid == null ? null : resultUpdate.Guid.toGuid();
                            selectedCategory.name = resultUpdate.Name;
                            selectedCategory.permission = resultUpdate.Permission;
                            selectedCategory.favoriteId = resultUpdate.FavoriteGuid == null ? null : resultUpdate.FavoriteGuid.toGuid();
                            selectedCategory.usualId = resultUpdate.UsualCategoryGuid == null ? null : resultUpdate.UsualCategoryGuid.toGuid();
                            selectedCategory.count = 0;
                            selectedCategory.rowVersion = resultUpdate.RowVersion;
                            selectedCategory.md5 = resultUpdate.MD5;

                            if (mPublicCategoryRepo.savePublicCategory(selectedCategory))
                            {
                                return 1;
                            }
                        }
                        else
                        {
                            return resultUpdate.RetCode;
                        }
                    }
                    break;
                case CATEGORY_DELETE:
                    if (selectedCategory != null)
                    {
                        // Deletion ignores both row version and MD5; the local row is removed by
                        // the Guid the server returns.
                        WSDeleteCategoryInfo deleteCategoryInfo = new WSDeleteCategoryInfo();
                        WSCategoryOpRequest request = new WSCategoryOpRequest();
                        deleteCategoryInfo.Guid = new WSGuid(selectedCategory.id);
                        deleteCategoryInfo.RowVersion = selectedCategory.rowVersion;
                        deleteCategoryInfo.IgnoreRowVersion = true;
                        deleteCategoryInfo.MD5 = selectedCategory.md5;
                        deleteCategoryInfo.IgnoreMD5 = true;
                        request.Guid = new WSGuid(selectedCategory.id);
                        request.DoDelete = deleteCategoryInfo;
                        restHelper = RestHelperV110.getInstance(PublicGroupManageActivity.this);
                        WSCategoryOpResult resultDelete = restHelper.doSingleCategoryOperation(3, request);
                        if (resultDelete == null)
                        {
                            return 0;
                        }
                        if (resultDelete.Success)
                        {
                            if (mPublicCategoryRepo.deletePublicCategory(resultDelete.Guid.toGuid()))
                            {
                                return 1;
                            }
                        }
                        else
                        {
                            return resultDelete.RetCode;
                        }
                    }
                    break;
                case USUALCATEGORY_ADD:
                    // Only rows with no usualId get a link request, with argument 2; success needs
                    // the first entry to succeed with Type 2, and its Guid becomes usualId.
                    // Failures return the entry's or the overall RetCode.
                    if (selectedCategory != null && selectedCategory.usualId == null)
                    {
                        WSMultiGuidRequest requestUsualAdd = new WSMultiGuidRequest();
                        requestUsualAdd.GuidList = new WSGuid[] { new WSGuid(selectedCategory.id.toString()) };
                        // createCategoryLink is called once with the request, and its result is
                        // examined.
                        WSMultiCategoryInfoResult multiResultUsualAdd = restHelper.createCategoryLink(2, requestUsualAdd);
                        if (multiResultUsualAdd == null)
                        {
                            return 0;
                        }
                        if (multiResultUsualAdd.Success && multiResultUsualAdd.ResultSet != null && multiResultUsualAdd.ResultSet.size() > 0)
                        {
                            WSCategoryInfoResult resultUsualAdd = multiResultUsualAdd.ResultSet.get(0);
                            if (resultUsualAdd == null)
                            {
                                return 0;
                            }
                            if (resultUsualAdd.Success && resultUsualAdd.Type == 2)
                            {
                                selectedCategory.usualId = resultUsualAdd.Guid == null ? null : resultUsualAdd.Guid.toGuid();
                                if (mPublicCategoryRepo.savePublicCategory(selectedCategory))
                                {
                                    return 1;
                                }
                            }
                            else
                            {
                                return resultUsualAdd.RetCode;
                            }
                        }
                        else {
                            return multiResultUsualAdd.RetCode;
                        }
                    }
                    break;
                case USUALCATEGORY_DELETE:
                    // Removes the link by usualId; the code accepts success or RetCode -803 when
                    // Type is 2, and then clears usualId locally.
                    WSMultiGuidRequest requestUsualDelete = new WSMultiGuidRequest();
                    if (selectedCategory != null)
                    {
                        requestUsualDelete.GuidList = new WSGuid[] { new WSGuid(selectedCategory.usualId.toString()) };
                        WSMultiCategoryInfoResult multiResultUsualDelete = restHelper.removeCategoryLink(2, requestUsualDelete);
                        if (multiResultUsualDelete == null)
                        {
                            return 0;
                        }
                        if (multiResultUsualDelete.Success && multiResultUsualDelete.ResultSet != null && multiResultUsualDelete.ResultSet.size() > 0)
                        {
                            WSCategoryInfoResult resultUsualDelete = multiResultUsualDelete.ResultSet.get(0);
                            if (resultUsualDelete == null)
                            {
                                return 0;
                            }
                            if ((resultUsualDelete.Success
                                || resultUsualDelete.RetCode == -803)
                                && resultUsualDelete.Type == 2)
                            {
                                selectedCategory.usualId = null;
                                if (mPublicCategoryRepo.savePublicCategory(selectedCategory))
                                {
                                    return 1;
                                }
                            }
                            else
                            {
                                return resultUsualDelete.RetCode;
                            }
                        }
                        else{
                            return multiResultUsualDelete.RetCode;
                        }
                    }
                break;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer retCode)
        {
            super.onPostExecute(retCode);
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }

            // -809 on an update sets mIsIgnoreMd5 and asks the user: yes runs the update again at
            // the saved position, the other button resyncs. For other actions -809 is handled like
            // any error, with a toast and a resync.
            switch (retCode)
            {
                case -809:
                    switch (mCurrentAction)
                    {
                        case CATEGORY_UPDATE:
                            mIsIgnoreMd5 = true;
                            // Saved because goToCategory below resets mPosition to 0; without it
                            // the retry would update the first row. Example: row 3 fails, the
                            // redraw sets mPosition to 0, and yes restores 3.
                            final int retryPosition = mPosition;
                            new AlertDialog.Builder(PublicGroupManageActivity.this).setMessage(getResources().getString(R.string.msg_ask_update_category_ignore_row_version))
                                .setPositiveButton(getResources().getString(R.string.common_yes_label), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface aDialog, int aWhich)
                                    {
                                        mPosition = retryPosition;
                                        // Relies on mCurrentAction still being CATEGORY_UPDATE;
                                        // the new task writes that same value again.
                                        new ActionTask(mCurrentAction).execute();
                                    }
                                }).setNegativeButton(getResources().getString(R.string.label_update_category), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface aDialog, int aWhich)
                                    {
                                        new UpdateTask(mCurrentCategory).execute();
                                    }
                                }).setCancelable(false).show();
                            goToCategory(mCurrentCategory, true);
                            return;

                        default:
                            Toast.makeText(PublicGroupManageActivity.this, WccUtilV110.translateRetCode(PublicGroupManageActivity.this, retCode),
                                Toast.LENGTH_LONG).show();
                            new UpdateTask(mCurrentCategory).execute();
                            return;
                    }

                case 1:
                    // Successful
                    mAdapter.notifyDataSetChanged();
                    // Clears the MD5 override so later updates start with a normal check; the
                    // redraw follows after the switch.
                    mIsIgnoreMd5 = false;
                    break;
                default:
                    // Errors, including 0, show the translated code and resync; UpdateTask's
                    // onPostExecute does the redraw, so this branch returns early.
                    Toast.makeText(PublicGroupManageActivity.this, WccUtilV110.translateRetCode(PublicGroupManageActivity.this, retCode),
                        Toast.LENGTH_LONG).show();
                    new UpdateTask(mCurrentCategory).execute();
                    return;
            }

            // Redraws from the local repo with the empty climb, so deleting the last child of a
            // category moves the view up to its parent.
            goToCategory(mCurrentCategory, true);
        }
    }
}
