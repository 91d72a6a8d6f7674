/*
 * Edits one card record held in the shared Global.mCardModel list and saves it. onResume clears
 * the per-type EditEntry lists, loadLayoutData turns each card field into an entry (company,
 * department and title fields sharing an mData11 id become one organization row), and buildViews
 * inflates one row per entry. saveLayoutData and saveEntries copy typed text back into the fields
 * and set mIsChange. SaveDatabaseThread then writes locally, to the cloud service or both, as
 * Global.mUpdateOption selects, and posts a result code to mHandler. Photo, front and rear image
 * files each have a backup copy that the save, cancel and upload paths delete or restore.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.TextKeyListener;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GoogleVolley;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.WSModelConvertV110;
import com.zenvetia.wcc.WccUtilV110;
import com.zenvetia.wcc.model.PublicCategory;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.ContactRepo;
import com.zenvetia.wcc.repo.CustomFieldRepoV110;
import com.zenvetia.wcc.repo.PublicCategoryRepo;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount_v101;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResultV11;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Common.WSPermissionType;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContact;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMoveContactInfo;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSUpdateContactInfo;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;
import com.zenvetia.wcc.wsmodel_v110.Server.WSCustomFieldSetting;
import java.io.File;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * The editor view for both new card creation and update card.
 *
 * Editor screen; dialogs are created through the managed showDialog/removeDialog ids, so a dialog
 * whose content depends on current state must be removed before it is shown again, or the cached
 * instance is reused.
 *
 * Screen that edits one card's fields and writes the edited entries back into the shared card list
 * in Global.mCardModel.
 *
 * Activity that edits one card record, turning its card fields into EditEntry rows and back.
 */
public class EditorActivity extends Activity {
    /**
     * Bitmap in the photo slot. It is recycled before each replacement, and doRemovePhotoAction
     * replaces it with a bitmap drawn from the default photo drawable, so it is never left
     * pointing at a recycled bitmap that is still on screen.
     */
    private Bitmap mPhoto = null;

    private EditText mNamePrefixView = null; // Prefix holder.
    private EditText mNameGivenView = null; // First name holder.
    private EditText mNameMiddleView = null; // Middle name holder.
    private EditText mNameFamilyView = null; // Family name holder.
    private EditText mNameSuffixView = null; // Suffix holder.
    private EditText mNamePhoneticGivenView = null; // Given name pronunciation holder.
    private EditText mNamePhoneticMiddleView = null; // Middle name pronunciation holder.
    private EditText mNamePhoneticFamilyView = null; // Family name pronunciation holder.
    private EditText mNameNickView = null; // Nick name holder.
    /**
     * Set by the phonetic touch listeners just before dialog 46 or 47 opens; those dialogs write
     * the chosen or typed reading back into this view, so it must point at the box that was
     * touched.
     */
    private TextView mSelectedEntry = null; // The selected editable TextView.
    /**
     * Source text whose phonetic candidates dialog 46 lists. The touch listeners copy the given,
     * middle or family name, or the trimmed company, into it before the dialog is built.
     */
    private String mSelectedString = "";
    /**
     * Height of the cropped-field image strip. switchLayout recomputes it as display height / 7 in
     * portrait or / 10 in landscape, with 40 as the floor; for example an 800-pixel-high portrait
     * display gives 114, and a 300-pixel one gives 42. setFieldImage scales each crop to fit this
     * height.
     */
    private int mMinHeightExpand = 40;
    /**
     * These counters start at zero in loadLayoutData, rise as entries are loaded or added by
     * newFieldtoLayout, fall by one (never below zero) in deleteEntryForView, and decide in
     * buildViewsForSection whether each section's add button stays visible. They also give each
     * new field its mFieldOrder.
     */
    private int mNameNumber = 0; // Name entry number.
    private int mNickNameNumber = 0; // Nickname entry number.
    private int mPhoneNumber = 0; // PhoneNumber entry Number.
    private int mEmailNumber = 0; // Email entry Number.
    private int mIMNumber = 0; // IM entry Number.
    private int mAddressNumber = 0; // Address entry Number.
    private int mWebNumber = 0; // Web entry Number.
    private int mOrganizationNumber = 0; // Organization entry Number.
    private int mDateNumber = 0; // Date entry Number.
    private int mNoteNumber = 0; // Note entry Number.
    private int mSexNumber = 0; // Gender entry Number.
    private int mUnifiedBusinessNumber = 0; // Unified business number entry Number.
    private int mCustomNumber = 0; // Custom entry Number.
    private int mBirthdayNumber = 0; // Birthday entry Number.
	// Widgets
    private ImageButton mNewNameButton = null; // The Name button
    private ImageButton mNewNickNameButton = null; // The NickName button
    private ImageButton mNewPhoneButton = null; // The Phone button.
    private ImageButton mNewEmailButton = null; // The Email button.
    private ImageButton mNewIMButton = null; // The IM button.
    private ImageButton mNewAddressButton = null; // The Address button.
    private ImageButton mNewWebButton = null; // The Web button.
    private ImageButton mNewOrganizationButton = null; // The Organization button.
    private ImageButton mNewDateButton = null; // The Date button.
    private ImageButton mNewNoteButton = null; // The Note button.
    private ImageButton mNewSexButton = null; // The Gender button.
    private ImageButton mNewUnifiedBusinessNumberButton = null; // The Unified business number button.
    private ImageButton mNewCustomButton = null; // The Custom button.
    private ImageButton mNewBirthdayButton = null; // The Birthday button.
    /**
     * Container of the cropped field image. setFieldImage makes it visible only when the native
     * clip produced a non-empty crop and hides it otherwise, including when the field has no
     * source.
     */
    private LinearLayout mImageLayout = null;
    private ImageView mFieldImage = null;        //View of card image
    /**
     * Full-size crop copied out of the native clip buffer before it is scaled down for display.
     */
    private Bitmap mFieldBitmap = null;
    /**
     * Bounding box of the last focused field in recognized-image coordinates, set by the focus
     * listeners. buildViews redraws the crop from it after each rebuild when all four sides are
     * positive. mFieldSource holds that field's source: 0 hides the strip, 2 reads the rear image
     * and any other nonzero value the front.
     */
    private Rect mFieldRect = new Rect();
	
	// The original field source.
	private int mFieldSource = 0;
    /**
     * The front, rear, photo and thumbnail paths are rebuilt in onResume and saveToDatabaseAction
     * as the image or thumbnail directory plus the card id plus a fixed suffix, so they follow the
     * card id.
     */
    private String mRearImageFileName = null;                        //Rears card image file name
    private String mFrontImageFileName = null;                        //Front card image file name

	// Thumbnail file names.
	private String mThumbImage;

	// Image file names.
    private String mIDPhotoImageFileName = null;                    //Personal photo image
    /**
     * Backup copies of the four image files, named like the working files with a _Back_Up suffix.
     * Cancel, NoSaveTask and the upload paths delete them after a successful save or restore the
     * working file from them after a failure.
     */
    private String mRearImageFileNameBackUp;
    private String mFrontImageFileNameBackUp;
    private String mThumbImageBackUp;
    private String mIDPhotoImageFileNameBackUp;

    // Group ID for the assigned group;
    private String mSelectedGroupId;

	// Upload image result.
	private ImagePreviewActivity.UploadImageResult mUploadImageResult;
    /**
     * Toggle on the main name row; each click flips mIsNameMore and re-inflates the whole screen
     * in the other layout.
     */
    private ImageButton mNameMoreView = null;
    private ImageView mPhotoImageView = null;
    private LinearLayout mFieldLayout = null;
    private LayoutInflater mInflater = null;
    /**
     * Button whose text is the group label, a colon and the category name. Clicking it opens the
     * category picker with request code 201; onActivityResult updates this text and
     * mSelectedGroupId.
     */
    private Button mGroupSpinner = null;
    /**
     * Shows the target account and category on two lines. It is visible and enabled only while the
     * export check box is checked, and dialog 29 rewrites its text when a category is picked.
     */
    private Button mAccountSpinner = null;

    // Add-to-contact selection.
    private CheckBox mAccountCheckBox = null;
    private boolean mIsNameMore = false;        //Whether the expanded name layout is shown
    /**
     * Last label picker shown. A new picker opens only when this is null or no longer showing, so
     * quick repeated taps on a label button do not stack dialogs.
     */
    private Dialog mLabelDialog = null;
    /**
     * Set whenever saving the layout changes, adds or removes a card field, a row is deleted, a
     * phonetic is picked, or the category changes. Together with mIsOtherChange and
     * Global.mIsPhotoChange it decides whether leaving asks to save through dialog 5.
     */
    private boolean mIsChange = false;
    /**
     * Set when the group dialog 6 is confirmed, which counts as a change for the leave prompts.
     */
    private boolean mIsOtherChange = false;
	
	/**
	 * Groups listed by dialog 6. ptrGroupNames and ptrGroupCheckStatus are built from it at the
	 * same time and are index-aligned with it, so position i of all three describes the same
	 * group.
	 */
	private LinkedList<GroupInfo> ptrGroupInfo = null;
    private String[] ptrGroupNames = null;
    private boolean[] ptrGroupCheckStatus = null;
    /**
     * Both directories end with a separator (added in onResume), so the file names below are plain
     * concatenations of directory, card id and suffix.
     */
    private String mImageDir = null;                            //The card image and thumb nails image folder
    private String mThumbDir = null;

    // ArrayList to track all the name entries.
    private ArrayList<EditEntry> mNameEntries = new ArrayList<EditEntry>();
    // ArrayList to track all the nickname entries.
    private ArrayList<EditEntry> mNickNameEntries = new ArrayList<EditEntry>();
    // ArrayList to track all the phone number entries.
    private ArrayList<EditEntry> mPhoneEntries = new ArrayList<EditEntry>();
    // ArrayList to track all the email entries.
    private ArrayList<EditEntry> mEmailEntries = new ArrayList<EditEntry>();
    // ArrayList to track all the IM entries.
    private ArrayList<EditEntry> mImEntries = new ArrayList<EditEntry>();
    // ArrayList to track all the postal entries.
    private ArrayList<EditEntry> mAddressEntries = new ArrayList<EditEntry>();
    // ArrayList to track all the Web entries.
    private ArrayList<EditEntry> mWebEntries = new ArrayList<EditEntry>();
    // ArrayList to track all the organization entries.
    private ArrayList<EditEntry> mOrganizationEntries = new ArrayList<EditEntry>();
    // ArrayList to track all the Date entries.
    private ArrayList<EditEntry> mDateEntries = new ArrayList<EditEntry>();
    // ArrayList to track all the Sex entries.
    private ArrayList<EditEntry> mSexEntries = new ArrayList<EditEntry>();
    // ArrayList to track all the Note entries.
    private ArrayList<EditEntry> mNoteEntries = new ArrayList<EditEntry>();
    // ArrayList to track all the Custom entries.
    private ArrayList<EditEntry> mCustomEntries = new ArrayList<EditEntry>();
    // ArrayList to track all the birthday entries.
    private ArrayList<EditEntry> mBirthdayEntries = new ArrayList<EditEntry>();
    // ArrayList to track all the UnifiedBusinessNumber entries.
    private ArrayList<EditEntry> mUnifiedBusinessNumberEntries = new ArrayList<EditEntry>();

    // ArrayList to track all the types of entries.
    private ArrayList<ArrayList<EditEntry>> mSections = new ArrayList<ArrayList<EditEntry>>();
    /**
     * Parallel lists filled by CommonUtility.getAccountExpandList for dialog 29: index i of the
     * name and type lists describes one account, and mGroupList.get(i) and mGroupIDList.get(i)
     * hold that account's category names and ids by child position.
     */
    private ArrayList<String> mAccountNameList = null;
    private ArrayList<String> mAccountTypeList = null;
    private ArrayList<List<String>> mGroupList = null;
    private ArrayList<List<Long>> mGroupIDList = null;
	/**
	 * Group ids checked in dialog 6, kept as strings. Dialog creation seeds it from the card's
	 * current group ids without duplicates, and it is cleared when the dialog is confirmed or
	 * cancelled.
	 */
	private ArrayList<String> mMoveGroupList = new ArrayList<String>();
    private ExpandableListAdapter mAdapter = null;
    private ExpandableListView mExpandList = null;
    /**
     * Index of the single expanded account group in dialog 29; the expand listener collapses this
     * one when another opens.
     */
    private int mExpandID = 0;
    /**
     * Account position picked in dialog 29, or -1. saveToDatabaseAction passes true to
     * doExportToContact when it is 0 (or when the stored account type is empty) and false
     * otherwise, then resets it to -1.
     */
    private int mSelectAccoundIndex = -1;
    /**
     * EditText of the address country, sex, date or birthday row whose picker is open. Its view id
     * is overwritten with the entry's field id, which is how findFocusEntry and the pickers locate
     * the entry again.
     */
    private EditText mFocusEditText = null;
    /**
     * Signature box, visible only in editor mode 3, where switchLayout fills it from the
     * recognition info's mEsignature.
     */
    private EditText mFieldEsignature = null;
    private ScrollView mScrollView = null;
	/**
	 * Row picked in a country list. It indexes the frequent-country table when mWhichCountryArea
	 * is -1, else the second-level table.
	 */
	private int mWhichCountry = 0;
	/**
	 * -1 when the country came straight from the frequent list; otherwise the numeric code read
	 * from that list, which makes dialog 51 and its language picker read the second-level country
	 * tables.
	 */
	private int mWhichCountryArea = 0;
    /**
     * When false, taps on the photo are ignored and dialog 4 never opens.
     */
    private boolean mIsThumbnailEditable = true;
    /**
     * When false, switchLayout hides the image button regardless of the card's images.
     */
    private boolean mIsImageButtonEnable = true;

    // Menu item definition
    private static final int MENU_ITEM_SAVE = 1; // Save contact.
    /**
     * onOptionsItemSelected switches on the literals 1, 2 and 3, which equal these three values.
     */
    private static final int MENU_ITEM_IMAGE = 2; // View the image.
    private static final int MENU_ITEM_CANCEL = 3; // Cancel this entry.
    /**
     * Set by saveToCloudAction when any image upload returned something other than 1; the handler
     * then skips the success toast, since the failure toast was already posted.
     */
    private boolean mIsAnyUploadImageFailed = false;

    /**
     * Set in onCreate when the card already has a photo. saveToCloudAction uses it to choose
     * between deleting or updating the cloud photo, and adding one when there was none.
     */
    private boolean mIsAlreadyHaveIDPhoto = false;

    /**
     * Shows the crop of the card's main name field whenever any top name box gains focus, but only
     * in editor modes 1, 4 and 5, which are the modes whose layout shows the image strip.
     */
    private View.OnFocusChangeListener mNameFieldFocusListener = new View.OnFocusChangeListener() {
        // Set the focus event on the Name text box.
        @Override
        public void onFocusChange(View aView, boolean aHasFocus) {

            if (aHasFocus) {
                if (Global.mEditorMode == 1 ||
                    Global.mEditorMode == 4 ||
                    Global.mEditorMode == 5) {
                    WCXF_CardModel.WCCardField ptrFieldInfo = null;
                    WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

                    // Walks the card fields until it meets the field of type 1 flagged main; its
                    // source and box become the crop source.
                    int nFieldSize = ptrCardModel.mWCCardField.size();
                    for( int i=0; i<nFieldSize; i++ ) {
                        ptrFieldInfo = ptrCardModel.mWCCardField.get(i);
                        // Field type 1 is the name field.
                        if( ptrFieldInfo.mFieldType==1 && ptrFieldInfo.mIsMain )
                            break;
                    }

                    // Reset first so that, when no field supplies a source, setFieldImage receives
                    // 0 and hides the strip instead of showing a stale crop.
                    mFieldSource = 0;

                    if( ptrFieldInfo != null ) {
                        mFieldSource = ptrFieldInfo.mFieldSource;
                        mFieldRect.set( ptrFieldInfo.mLeft, ptrFieldInfo.mTop, ptrFieldInfo.mRight, ptrFieldInfo.mBottom );
                    }
                    setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);

                    return;
                }
            }
        }
    };

    /**
     * Records the focused row's field id in Global.mFocusFieldID, so a later rebuild can put focus
     * back on the same row, and in modes 1, 4 and 5 shows the crop of that row's bounding box.
     */
    private View.OnFocusChangeListener mCommonFieldFocusListener = new View.OnFocusChangeListener() {
        // Set the focus event on a common text box.
        @Override
        public void onFocusChange(View aView, boolean aHasFocus) {
            if (aHasFocus) {
                // The EditEntry tag sits on the row root, so findEntryForView climbs from the
                // focused EditText up through its parents to reach it.
                EditEntry ptrEntry = findEntryForView(aView);
                if( ptrEntry!=null )
                    Global.mFocusFieldID = ptrEntry.mFieldID;

                if (Global.mEditorMode == 1 ||
                    Global.mEditorMode == 4 ||
                    Global.mEditorMode == 5) {

                    mFieldSource = 0;

                    if( ptrEntry != null ) {
                        mFieldSource = ptrEntry.mFieldSource;
                        mFieldRect.set( ptrEntry.mLeft, ptrEntry.mTop, ptrEntry.mRight, ptrEntry.mBottom );
                    }
                    setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);
                }
            }
        }
    };
    /**
     * Same steps as the common listener, but the source and box come from the organization's
     * company field, because one organization row stands for three separate card fields.
     */
    private View.OnFocusChangeListener mCompanyFieldFocusListener = new View.OnFocusChangeListener() {
        // Set the focus event on the Company text box.
        @Override
        public void onFocusChange(View aView, boolean aHasFocus) {

            if (aHasFocus) {
                EditEntry ptrEntry = findEntryForView(aView);
                // An organization entry's own id is the company field's id whenever that field
                // exists (see newOrganizationEntry), so recording the entry id here matches the
                // company field.
                if( ptrEntry!=null && ptrEntry.mCompanyField!=null )
                    Global.mFocusFieldID = ptrEntry.mFieldID;

                if (Global.mEditorMode == 1 ||
                    Global.mEditorMode == 4 ||
                    Global.mEditorMode == 5) {

                    mFieldSource = 0;

                    if( ptrEntry != null && ptrEntry.mCompanyField!=null ) {
                        mFieldSource = ptrEntry.mCompanyField.mFieldSource;
                        mFieldRect.set( ptrEntry.mCompanyField.mLeft, ptrEntry.mCompanyField.mTop, ptrEntry.mCompanyField.mRight, ptrEntry.mCompanyField.mBottom );
                    }
                    setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);

                }
            }
        }
    };
    /**
     * Department box: the focus id and the crop come from the department field held by the
     * organization entry.
     */
    private View.OnFocusChangeListener mDepartmentFieldFocusListener = new View.OnFocusChangeListener() {
        // Set the focus event on the Department text box.
        @Override
        public void onFocusChange(View aView, boolean aHasFocus) {

            if (aHasFocus) {
                EditEntry ptrEntry = findEntryForView(aView);
                if( ptrEntry!=null && ptrEntry.mDepartmentField!=null )
                    Global.mFocusFieldID = ptrEntry.mDepartmentField.mFieldID;

                if (Global.mEditorMode == 1 ||
                    Global.mEditorMode == 4 ||
                    Global.mEditorMode == 5) {

                    mFieldSource = 0;

                    if( ptrEntry != null && ptrEntry.mDepartmentField!=null ) {
                        mFieldSource = ptrEntry.mDepartmentField.mFieldSource;
                        mFieldRect.set( ptrEntry.mDepartmentField.mLeft, ptrEntry.mDepartmentField.mTop, ptrEntry.mDepartmentField.mRight, ptrEntry.mDepartmentField.mBottom );
                    }

                    setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);

                }
            }
        }
    };
    /**
     * Job title box: the focus id and the crop come from the job title field held by the
     * organization entry.
     */
    private View.OnFocusChangeListener mJobTitleFieldFocusListener = new View.OnFocusChangeListener() {
        // Set the focus event on the Job title text box.
        @Override
        public void onFocusChange(View aView, boolean aHasFocus) {

            if (aHasFocus) {
                EditEntry ptrEntry = findEntryForView(aView);
                if( ptrEntry!=null && ptrEntry.mJobTitleField!=null )
                    Global.mFocusFieldID = ptrEntry.mJobTitleField.mFieldID;

                if (Global.mEditorMode == 1 ||
                    Global.mEditorMode == 4 ||
                    Global.mEditorMode == 5) {

                    mFieldSource = 0;

                    if( ptrEntry != null && ptrEntry.mJobTitleField!=null ) {
                        mFieldSource = ptrEntry.mJobTitleField.mFieldSource;
                        mFieldRect.set( ptrEntry.mJobTitleField.mLeft, ptrEntry.mJobTitleField.mTop, ptrEntry.mJobTitleField.mRight, ptrEntry.mJobTitleField.mBottom );
                    }

                    setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);

                }
            }
        }
    };
    /**
     * One listener for label buttons, delete buttons, the save, cancel and image buttons, the
     * group and account buttons and the photo; it dispatches on the clicked view's id.
     */
    private View.OnClickListener mCommonClickListener = new View.OnClickListener() {
        // Set the Click event
        @Override
        public void onClick(View aView) {
            // The bottom-bar buttons hide the soft keyboard first so it does not stay open over
            // the progress dialog, the leave prompt or the next screen.
            if( aView.getId() == R.id.editor_save_button || aView.getId() == R.id.editor_cancel_button || aView.getId() == R.id.editor_image_button ) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

                if( imm!=null && getCurrentFocus() != null && getCurrentFocus().getWindowToken()!=null ) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            switch (aView.getId()) {
                case R.id.editor_button_label:
                    // The Label button was clicked,
                    EditEntry ptrEntry = findEntryForView(aView);

                    // Name rows (type 1) never get a label list. getLabelsForKind returns null for
                    // types it does not list, in which case nothing opens.
                    if (ptrEntry != null && ptrEntry.mFieldType!=1 ) {
                        if( mLabelDialog==null || mLabelDialog.isShowing()!=true ) {
                            String[] ptrLabels = getLabelsForKind(ptrEntry.mFieldType);

                            if( ptrLabels!=null ) {
                                // The listener keeps the entry and the label array so the chosen
                                // position can be turned into a subtype and the matching text.
                                LabelPickedListener ptrListener = new LabelPickedListener(ptrEntry, ptrLabels);

                                mLabelDialog = new AlertDialog.Builder(EditorActivity.this)
                                        .setItems(ptrLabels, ptrListener)
                                        .setTitle(getResources().getString(R.string.editor_dialog_select_title)).show();
                            }
                        }
                    }
                    break;
                case R.id.delete:
                    EditEntry ptrEntry1 = findEntryForView(aView);
                    // Typed text is saved into the model first and the field is then removed by
                    // id, so unsaved edits in other rows survive the rebuild that follows.
                    if (ptrEntry1 != null) {
                        // The delete button was clicked.
                        saveLayoutData();
                        // Delete the entry.
                        deleteEntryForView(ptrEntry1,Global.mCardModelIndex);
                        // setupSections re-lists the section lists, then buildViews re-inflates
                        // every remaining row from its entry.
                        setupSections();
                        // Re-build the display layout.
                        buildViews();
                    }
                    break;
                case R.id.editor_save_button:
                    // The save button was clicked.

                    if( checkSaveAvailable()==true ) {
                        // checkSaveAvailable passes when any row or top name box has text or the
                        // card has a non-empty front, rear or photo image; otherwise dialog 67
                        // reports that the save failed for an empty name.
                        SaveDatabaseThread saveThread = new SaveDatabaseThread();

                        if( saveThread!=null ) {
                            // The thread saves off the UI thread and posts udm_save_finish to
                            // mHandler, which removes progress dialog 110 and usually finishes the
                            // screen.
                            saveThread.start();
                            showDialog(110);
                            // Disconnect runs on the UI thread right after the save thread starts,
                            // not after it ends.
                            JNISDK.Disconnect();
                        }
                    } else {
                        showDialog(67);
                    }
                    break;
                case R.id.editor_cancel_button:
                    // The cancel button was clicked.
                    saveLayoutData();
                    JNISDK.Disconnect();
                    // Leaves at once only when nothing changed and the mode is neither 1 nor 3;
                    // otherwise dialog 5 asks whether to save. Typed text was saved just before,
                    // so edits made since the last save count.
                    if (!Global.mIsPhotoChange && !mIsOtherChange && !mIsChange
                            && Global.mEditorMode != 1 && Global.mEditorMode != 3) {
                        // When isFavCategory holds for the chosen category the backups are
                        // restored over the working files; otherwise both working and backup
                        // copies of the rear, front and thumbnail files are deleted.
                        if (CommonUtility.isFavCategory(EditorActivity.this, mSelectedGroupId)) {
                            CommonUtility.restoreFiles(mRearImageFileNameBackUp, mFrontImageFileNameBackUp, mThumbImageBackUp);
                        } else {
                            CommonUtility.deleteFiles(mRearImageFileNameBackUp, mFrontImageFileNameBackUp, mThumbImageBackUp, mRearImageFileName, mFrontImageFileName, mThumbImage);
                        }
                        removeAllEntries();
                        EditorActivity.this.finish();
                    } else {
                        // Ask whether to save the changes.
                        showDialog(5);
                    }
                    break;
                case R.id.editor_image_button:
                    doPartialRecognizeAction();
                    break;
                case R.id.group_spinner:
                    // All three update options open the category picker with request 201. Options
                    // 0 and 2 also pass IsMyFavoriteMode; option 1 first shows a hint toast.
                    switch (Global.mUpdateOption) {
                        case 0:
                        {
                            Intent intentDatabase = new Intent(EditorActivity.this, PublicGroupManageActivity.class);
                            intentDatabase.putExtra("IsActionSelectingGroup", true);
                            intentDatabase.putExtra("IsMyFavoriteMode", true);
                            startActivityForResult(intentDatabase, 201);
                        }
                        break;
                        case 1:
                        {
                            toast(R.string.select_public_category);
                            Intent intentSever = new Intent(EditorActivity.this, PublicGroupManageActivity.class);
                            intentSever.putExtra("IsActionSelectingGroup", true);
                            startActivityForResult(intentSever, 201);
                        }
                        break;
                        case 2:
                        {
                            Intent intentBoth = new Intent(EditorActivity.this, PublicGroupManageActivity.class);
                            intentBoth.putExtra("IsActionSelectingGroup", true);
                            intentBoth.putExtra("IsMyFavoriteMode", true);
                            startActivityForResult(intentBoth, 201);
                        }
                        break;
                    }
                    break;
                case R.id.editor_photo:
                    // Dialog 4 picks a photo source, which needs external storage; without a
                    // mounted card only a toast is shown.
                    if(mIsThumbnailEditable) {
                        if (CommonUtility.hasMountedSDCard() == false) {
                            Toast.makeText(EditorActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_LONG).show();
                        } else {
                            showDialog(4);
                        }
                    }
                    break;
                case R.id.account_spinner:
                    // Dialog 29 is removed by onSaveInstanceState and by its own pick, back and
                    // cancel handlers, so each open builds it again with fresh account lists.
                    showDialog(29);
                    break;

            }
        }
    };

    /**
     * Writes the picked date into the date or birthday entry whose field id equals
     * Global.mFocusFieldID: mData1 gets the date plus the current clock time as yyyy-MM-dd
     * HH:mm:ss, while the box shows only the date part.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker aView, int aYear,int aMonthOfYear, int aDayOfMonth) {

            Calendar ptrCalendar = Calendar.getInstance();
            int currentYear = ptrCalendar.get(Calendar.YEAR);
            int currentMonth = ptrCalendar.get(Calendar.MONTH);
            int currentDay = ptrCalendar.get(Calendar.DAY_OF_MONTH);
            int amPm = ptrCalendar.get(Calendar.AM_PM);
            // Calendar.HOUR runs 0 to 11 and AM_PM is 0 or 1, so adding AM_PM * 12 gives a 24-hour
            // value; for example 3 PM gives 3 + 12 = 15.
            int hour =  ptrCalendar.get(Calendar.HOUR) + (amPm*12);
            int minute =  ptrCalendar.get(Calendar.MINUTE);
            int second =  ptrCalendar.get(Calendar.SECOND);

            // The picker's month is zero-based, hence the +1; month index 2 becomes "03". Month,
            // day and time parts are zero-padded to two digits.
            String MonthString = String.format("%02d", aMonthOfYear+1);
            String DayString = String.format("%02d", aDayOfMonth);
            String HourString = String.format("%02d", hour);
            String MinuteString = String.format("%02d", minute);
            String SecondString = String.format("%02d", second);

            String date = new StringBuilder().append(aYear).append("-").append(MonthString).append("-").append(DayString).toString();
            String fullDate = new StringBuilder().append(date).append(" ").append(HourString).append(":").append(MinuteString).append(":").append(SecondString).toString();

            // The focus id was set by the row's click handler before the picker opened, so only
            // that row is written.
            for( EditEntry ptrEntry : mDateEntries ) {
                if( ptrEntry.mFieldID == Global.mFocusFieldID ) {

                    ptrEntry.mData1 = fullDate;
                    mFocusEditText.setText(date);

                }
            }

            // Birthdays later than today are refused with a toast and leave the entry unchanged;
            // the break also ends the loop over birthday entries.
            for( EditEntry ptrEntry : mBirthdayEntries ) {
                if( ptrEntry.mFieldID == Global.mFocusFieldID ) {

                    if( aYear>currentYear ) {
                        Toast.makeText(EditorActivity.this, R.string.datepicker_birthday_warning, Toast.LENGTH_LONG).show();
                        break;
                    }

                    if( aYear==currentYear ) {
                        if( aMonthOfYear>currentMonth ) {
                            Toast.makeText(EditorActivity.this, R.string.datepicker_birthday_warning, Toast.LENGTH_LONG).show();
                            break;
                        }

                        if( aMonthOfYear==currentMonth && aDayOfMonth>currentDay ) {
                            Toast.makeText(EditorActivity.this, R.string.datepicker_birthday_warning, Toast.LENGTH_LONG).show();
                            break;
                        }
                    }

                    ptrEntry.mData1 = fullDate;
                    mFocusEditText.setText(date);

                }
            }
        }
    };

    /**
     * Pick listener for any label. Sets the label and subtype of the
     * {@link EditEntry} to match the selected item.
     */
    private final class LabelPickedListener implements DialogInterface.OnClickListener {
        /**
         * Entry whose label is changed and the labels offered, kept for the click.
         */
        EditEntry mEntry;
        String[] mLabels;

        public LabelPickedListener(EditEntry aEntry, String[] aLabels) {
            mEntry = aEntry;
            mLabels = aLabels;
        }

        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            // Find the subtype that matches the label picked.
            int subType = getSubTypeFromLabelPosition(mEntry.mFieldType, aWhich);
            // The position becomes a subtype through getSubTypeFromLabelPosition; for a phone,
            // position 0 gives 602. setLabel rebinds the label button when the row already has a
            // view.
            mEntry.setLabel(EditorActivity.this, subType, mLabels[aWhich]);
        }
    }
	
	/**
     * Dialog onClick listener for "add a new field".
     */
    private final class AddButtonPickedListener implements DialogInterface.OnClickListener {
        /**
         * Section list to add to and the field type of the new row.
         */
        ArrayList<EditEntry> mEntries;
        int mFieldType = -1;

        public AddButtonPickedListener(ArrayList<EditEntry> aEntries, int aFieldType) {
            mEntries = aEntries;
            mFieldType = aFieldType;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Passing the chosen position as aWhich makes newFieldtoLayout derive the subtype from
            // it instead of using the -1 placeholder subtype.
            newFieldtoLayout(mEntries, mFieldType, -1, which);
        }
    }
	
	/**
	 * Cancel of dialog 6: drops the pending group choices and removes the dialog so the next show
	 * rebuilds it from the card.
	 */
	private DialogInterface.OnClickListener mNoMoveDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) {
			mMoveGroupList.clear();
			EditorActivity.this.removeDialog(6);
		}
	};

	/**
	 * Done of dialog 6: writes every checked group into the card and shows their names on the
	 * group button.
	 */
	private DialogInterface.OnClickListener mYesMoveDialogListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			boolean existChecked = false;
			
			mIsOtherChange = true;

			String tmpSelectTxt = getResources().getString(
					R.string.editor_group_label)
					+ ":";
			
			List<String> updateGroupList = new ArrayList<String>();

			// ptrGroupCheckStatus was built together with ptrGroupInfo when dialog 6 was created,
			// so index i refers to the same group in both.
			int count = ptrGroupCheckStatus.length;

			for (int i = 0; i < count; i++)
			{
				if (ptrGroupCheckStatus[i])
				{
					updateGroupList.add(String.valueOf(ptrGroupInfo.get(i).mGroupID));

					// Names are joined after the label with commas; for example, with the first
					// and third groups checked the text becomes the label, a colon, then the first
					// name, a comma and the third name.
					if (!existChecked)
						tmpSelectTxt += ptrGroupInfo.get(i).mGroupName;
					else
						tmpSelectTxt += "," + ptrGroupInfo.get(i).mGroupName;

					existChecked = true;
				}
			}

			mGroupSpinner.setText(tmpSelectTxt);

			// The collected ids replace the card's group record; an empty list is passed when
			// nothing is checked.
			WCXF_Utility.updateCardInfoGroupRecord(updateGroupList);

			mMoveGroupList.clear();

			removeDialog(6);

		}
	};
	
	/**
	 * New in dialog 6: closes it and opens dialog 10 to name a new group; dialog 10 reopens dialog
	 * 6 when it finishes.
	 */
	private DialogInterface.OnClickListener mNewDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) {
			EditorActivity.this.removeDialog(6);
			EditorActivity.this.showDialog(10);
		}
	};
	
	/**
	 * No in dialog 5: NoSaveTask rolls the card back in the background and finishes the screen
	 * when done.
	 */
	private DialogInterface.OnClickListener mNoDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) {
			NoSaveTask noSaveTask = new NoSaveTask();
			noSaveTask.execute();
		}
	};
	
	/**
	 * Save in dialog 5: same availability check and save thread as the save button, but without
	 * the native Disconnect call.
	 */
	private DialogInterface.OnClickListener mSaveDialogListener = new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			if (checkSaveAvailable())
			{
				SaveDatabaseThread saveThread = new SaveDatabaseThread();
				if (saveThread != null)
				{
					saveThread.start();;
				}
				
				showDialog(110);
			} else
			{
				showDialog(67);
			}			
		}
	};
	
	/**
	 * Touch on the top phonetic given-name box. App version 3 fills an empty box from getPhonetic
	 * of the given name and opens free-edit dialog 47; version 2 lists candidates for the given
	 * name in dialog 46; other versions clear the box and restore its hint.
	 */
	private View.OnTouchListener mNamePhoneticGivenTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				TextView v2 = (TextView) v;
				if (v2 != null)
				{
					if (mNameGivenView != null)
					{						
						int iVersionChoice = Define
								.getAppVersion(EditorActivity.this);

						if (iVersionChoice == 3)
						{
							String sRet = null;
							if (v2.getText().length() == 0)
							{
								sRet = CommonUtility.getPhonetic(
										EditorActivity.this,
										mNameGivenView.getText().toString());
		
								if (sRet != null)
									v2.setText(sRet);
							}
							
							//Show the dialog to change phonetics.
							mSelectedEntry = v2;
							showDialog(47);
						}
						else if (iVersionChoice == 2)
						{
							mSelectedString = mNameGivenView.getText().toString();
							
							//Show the dialog to change phonetics.
							mSelectedEntry = v2;
							showDialog(46);
						}
						else
						{
							v2.setText("");
							v2.setHint(R.string.editor_hint_name_phonetic_given_label);
						}						
					}
				}
			}

			// Returning false lets the touch continue to the EditText, so it still takes focus
			// normally.
			return false;
		}
	};

	/**
	 * Phonetic given-name box of an extra name row: the source text is that entry's given name
	 * (getData2) instead of the top name box.
	 */
	private View.OnTouchListener mCommonNamePhoneticGivenTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				EditEntry entry = findEntryForView(v);

				if (entry != null)
				{
					TextView v2 = (TextView) v;
					if (v2 != null)
					{
						// getData2 never returns null, so this guard always passes and the version
						// check decides what happens.
						if (entry.getData2() != null)
						{							
							int iVersionChoice = Define.getAppVersion(EditorActivity.this);
							
							if (iVersionChoice == 3)
							{
								String sRet = null;
								if (v2.getText().length() == 0)
								{
									sRet = CommonUtility.getPhonetic(EditorActivity.this,
											entry.getData2());
			
									if (sRet != null)
										v2.setText(sRet);
								}
								
								//Show the dialog to change phonetics.
								mSelectedEntry = v2;
								showDialog(47);
							}
							else if (iVersionChoice == 2)
							{
								mSelectedString = entry.getData2();
								
								//Show the dialog to change phonetics.
								mSelectedEntry = v2;
								showDialog(46);
							}
							else
							{
								v2.setText("");
								v2.setHint(R.string.editor_hint_name_phonetic_given_label);
							}		
						}
					}
				}
			}

			return false;
		}
	};

	/**
	 * Touch on the top phonetic family-name box: same version handling as the given-name box, with
	 * the family name as source text.
	 */
	private View.OnTouchListener mNamePhoneticFamilyTouchListener = new View.OnTouchListener()
	{

		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				TextView v2 = (TextView) v;
				if (v2 != null)
				{
					if (mNameFamilyView != null)
					{						
						int iVersionChoice = Define.getAppVersion(EditorActivity.this);
						
						if (iVersionChoice == 3)
						{
							String sRet = null;
							if (v2.getText().length() == 0)
							{
								sRet = CommonUtility.getPhonetic(EditorActivity.this,
										mNameFamilyView.getText().toString());
		
								if (sRet != null)
									v2.setText(sRet);
							}
							
							//Show the dialog to change phonetics.
							mSelectedEntry = v2;
							showDialog(47);
						}
						else if (iVersionChoice == 2)
						{
							mSelectedString = mNameFamilyView.getText().toString();
							
							//Show the dialog to change phonetics.
							mSelectedEntry = v2;
							showDialog(46);
						}
						else
						{
							v2.setText("");
							v2.setHint(R.string.editor_hint_name_phonetic_given_label);
						}		

					}
				}
			}

			return false;
		}
	};

	/**
	 * Phonetic family-name box of an extra name row: the source text is that entry's family name
	 * (getData4).
	 */
	private View.OnTouchListener mCommonNamePhoneticFamilyTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				EditEntry entry = findEntryForView(v);

				if (entry != null)
				{
					TextView v2 = (TextView) v;
					if (v2 != null)
					{
						if (entry.getData4() != null)
						{		
							int iVersionChoice = Define.getAppVersion(EditorActivity.this);
							
							if (iVersionChoice == 3)
							{
								String sRet = null;
								if (v2.getText().length() == 0)
								{
									sRet = CommonUtility.getPhonetic(EditorActivity.this,
											entry.getData4());
			
									if (sRet != null)
										v2.setText(sRet);
								}
								
								//Show the dialog to change phonetics.
								mSelectedEntry = v2;
								showDialog(47);
							}
							else if (iVersionChoice == 2)
							{
								mSelectedString = entry.getData4();
								
								//Show the dialog to change phonetics.
								mSelectedEntry = v2;
								showDialog(46);
							}
							else
							{
								v2.setText("");
								v2.setHint(R.string.editor_hint_name_phonetic_given_label);
							}		
						}
					}
				}
			}

			return false;
		}
	};

	/**
	 * Touch on the top phonetic middle-name box: same version handling, with the middle name as
	 * source text.
	 */
	private View.OnTouchListener mNamePhoneticMiddleTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				TextView v2 = (TextView) v;
				if (v2 != null)
				{
					if (mNameMiddleView != null)
					{
						int iVersionChoice = Define.getAppVersion(EditorActivity.this);	
						
						if (iVersionChoice == 3)
						{
							String sRet = null;
							if (v2.getText().length() == 0)
							{
								sRet = CommonUtility.getPhonetic(EditorActivity.this, mNameMiddleView.getText().toString());
		
								if (sRet != null)
									v2.setText(sRet);
							}
							
							//Show the dialog to change phonetics.
							mSelectedEntry = v2;
							showDialog(47);
						}
						else if (iVersionChoice == 2)
						{
							mSelectedString = mNameMiddleView.getText().toString();
							
							//Show the dialog to change phonetics.
							mSelectedEntry = v2;
							showDialog(46);
						}
						else
						{
							v2.setText("");
							v2.setHint(R.string.editor_hint_name_phonetic_middle_label);
						}		
					}
				}
			}

			return false;
		}
	};

	/**
	 * Phonetic middle-name box of an extra name row: the source text is that entry's middle name
	 * (getData3).
	 */
	private View.OnTouchListener mCommonNamePhoneticMiddleTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				EditEntry entry = findEntryForView(v);

				if (entry != null)
				{
					TextView v2 = (TextView) v;
					if (v2 != null)
					{
						if (entry.getData3() != null)
						{							
							int iVersionChoice = Define.getAppVersion(EditorActivity.this);	
							
							if (iVersionChoice == 3)
							{
								String sRet = null;
								if (v2.getText().length() == 0)
								{
									sRet = CommonUtility.getPhonetic(EditorActivity.this,entry.getData3());
			
									if (sRet != null)
										v2.setText(sRet);
								}
								
								//Show the dialog to change phonetics.
								mSelectedEntry = v2;
								showDialog(47);
							}
							else if (iVersionChoice == 2)
							{
								mSelectedString = entry.getData3();
								
								//Show the dialog to change phonetics.
								mSelectedEntry = v2;
								showDialog(46);
							}
							else
							{
								v2.setText("");
								v2.setHint(R.string.editor_hint_name_phonetic_given_label);
							}		
						}
					}
				}
			}

			return false;
		}
	};
	
	/**
	 * Phonetic box of an organization row. It is wired only for app versions 2 and 3: version 2
	 * lists candidates for the company name, version 3 clears the box and restores its hint.
	 */
	private View.OnTouchListener mCompanyPhoneticTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				EditEntry entry = findEntryForView(v);

				if (entry != null)
				{
					TextView v2 = (TextView) v;
					if (v2 != null)
					{
						if (entry.getData1() != null)
						{
							int iVersionChoice = Define.getAppVersion(EditorActivity.this);
							if (iVersionChoice == 2)
							{
								// getTrimCompany's result is the text whose phonetic candidates
								// dialog 46 lists.
								mSelectedString = WCXF_Utility.getTrimCompany(entry.getData1());
								
								//Show the dialog to change phonetics.
								mSelectedEntry = v2;
								showDialog(46);
							}
							else
							{
								v2.setText("");
								v2.setHint(R.string.editor_hint_company_phonetic_label);
							}		
						}
					}
				}
			}

			return false;
		}
	};

	/**
	 * Listeners that add rows when the add buttons are clicked
	 */
	View.OnClickListener mAddNickNameListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Nicknames are added directly with subtype 0 and no label list.
			newFieldtoLayout(mNickNameEntries, 15, 0, -1);
		}
	};
	
	View.OnClickListener mAddPhoneListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Phones show a label list first; the picked position becomes the subtype, for example
			// position 2 gives 601.
			String[] phoneTypeString = getResources().getStringArray(
					R.array.EDITOR_PHONE_LABEL_ARRAY);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
			builder.setItems(phoneTypeString, new AddButtonPickedListener(mPhoneEntries, 6))
			.setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};
																							
	
	View.OnClickListener mAddEmailListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Email uses the general label array; position 0 gives subtype 702.
			String[] generalTypeString = getResources().getStringArray(
					R.array.EDITOR_GENERAL_LABEL_ARRAY);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
			builder.setItems(generalTypeString, new AddButtonPickedListener(mEmailEntries, 7))
			.setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};
	
	View.OnClickListener mAddImListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// IM labels: position 0 gives subtype 908.
			String[] imTypeString = getResources().getStringArray(
					R.array.EDITOR_IM_LABEL_ARRAY);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
			builder.setItems(imTypeString, new AddButtonPickedListener(mImEntries, 9))
			.setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};
	
	View.OnClickListener mAddAddressListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Addresses share the general label array with email; position 0 gives subtype 302.
			String[] generalTypeString = getResources().getStringArray(
					R.array.EDITOR_GENERAL_LABEL_ARRAY);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
			builder.setItems(generalTypeString, new AddButtonPickedListener(mAddressEntries, 3))
			.setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};
	
	View.OnClickListener mAddWebsiteListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Website labels: position 0 gives subtype 803.
			String[] websiteTypeString = getResources().getStringArray(
					R.array.EDITOR_WEBSITE_LABEL_ARRAY);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
			builder.setItems(websiteTypeString, new AddButtonPickedListener(mWebEntries, 8))
			.setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};	
    
    // Add a new organization field to the layout.
    View.OnClickListener mAddOrganizationListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	// Type 100 is the organization row; newFieldtoLayout creates company, department and
        	// job title fields behind the one entry.
        	newFieldtoLayout(mOrganizationEntries, 100, 0, -1);
        	 
        }
    };
    
    // Add a new unified business number field to the layout.
    View.OnClickListener mAddUnifiedBusinessNumberListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	// Business number rows are added with subtype 0; the add button hides after one.
        	newFieldtoLayout(mUnifiedBusinessNumberEntries, 14, 0, -1);
        	 
        }
    };
    
    // Add the custom fields to the layout.
    View.OnClickListener mAddCustomListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	// Type 1000 creates one row per defined custom field at once, or only refocuses the
        	// first custom row when rows already exist.
        	newFieldtoLayout(mCustomEntries, 1000, 0, -1);
        }
    };
    
    // Add a new birthday field to the layout.
    View.OnClickListener mAddBirthdayListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	// Birthday rows are added with subtype 0; the add button hides after one.
        	newFieldtoLayout(mBirthdayEntries, 16, 0, -1);
        }
    };
    
	// Add a new name field to the layout.
    View.OnClickListener mAddNameListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	// Extra name rows start expanded and not main; the add button hides at four names.
        	newFieldtoLayout(mNameEntries, 1, 0, -1);
        }
    };
    
    // Add a new date field to the layout.
    View.OnClickListener mAddDateListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	// New dates start with subtype 1002, the first entry of the date label list.
        	newFieldtoLayout(mDateEntries, 10, 1002, -1);
        }
    };
    
    // Add a new note field to the layout.
    View.OnClickListener mAddNoteListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	// Note rows are added with subtype 0; the add button hides after one.
        	newFieldtoLayout(mNoteEntries, 11, 0, -1);
           
        }
    };
    
    // Add a new sex field to the layout.
    View.OnClickListener mAddSexListener = new View.OnClickListener() {
        public void onClick(View aView) {
        	// Sex rows are added with subtype 0; their section and rows are hidden.
        	newFieldtoLayout(mSexEntries, 12, 0, -1);
           
        }
    };

	/**
	 * Runs on the UI thread. udm_save_finish carries the save result as a Long from
	 * SaveDatabaseThread; -5018 carries toast text posted by the upload step, which runs on the
	 * worker thread and cannot show a toast itself.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == R.id.udm_save_finish)
			{
				GoogleVolley.init(EditorActivity.this);
				
				// saveToDatabaseAction returns 1 or 0 and the cloud paths 1, 0 or a server code,
				// so the long fits in an int for the switch.
				long lRet = (Long) msg.obj;
				int iRet = (int) lRet;
				switch (iRet)
				{
				// -1002 keeps the editor open and shows dialog 81, which offers to save again
				// while ignoring the row version.
				case -1002:
					showDialog(81);
					break;
				// -706 clears the new-contact flag, shows the deleted-contact message and
				// finishes.
				case -706:
					Global.mAddNewContact = false;
					Toast.makeText(EditorActivity.this,
							R.string.error_contact_is_deleted,
							Toast.LENGTH_LONG).show();
					finish();
					break;
				// -205 and -181 show the translated code with the raw number and finish.
				case -205:
				case -181:
					Global.mAddNewContact = false;
					toast(WccUtilV110.translateRetCode(EditorActivity.this,
							iRet) + ", retCode = " + iRet);
					finish();
					break;
				// Success: in mode 4 the editor switches to mode 2 and finishes only when
				// isSupportLanspace holds; every other mode finishes.
				case 1:
					if (!mIsAnyUploadImageFailed)
						toast(getResources().getString(
								R.string.editor_save_success));
					if (Global.mEditorMode == 4)
					{
						Global.mEditorMode = 2;
						if (CommonUtility.isSupportLanspace(EditorActivity.this))
							finish();
					}
					else
						finish();

					break;
				// Any other code, including 0, shows the translated code and keeps the editor open
				// so the user can retry.
				default:
					Global.mAddNewContact = false;

					toast(WccUtilV110.translateRetCode(EditorActivity.this,
							iRet) + ", retCode = " + iRet);
					break;
				}

				// Every branch ends here, so progress dialog 110 shown when the save started is
				// always removed.
				removeDialog(110);

			} else if (msg.what == -5018)
			{
				String sMsg = (String) msg.obj;
				toast(sMsg);
			}
		}
	};

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        // Runs before any layout exists; onResume does the layout work and the model is read here
        // only for the next field id, the photo flag and mode 4 images.
        super.onCreate(icicle);

        // The next free field id is one above the largest in the card, so new fields never reuse
        // an existing id; ids 3, 7 and 5 give 8.
        Global.mRecordFieldID = getMaxFieldID();
        Global.mIsPhotoChange = false;
        final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel != null) {
            if (ptrCardModel.mWCCardInfo != null) {
                if (ptrCardModel.mWCCardInfo.mPhotoImage != null) {
                    // Remembered before editing so saveToCloudAction knows whether the cloud
                    // already has a photo for this card.
                    mIsAlreadyHaveIDPhoto = true;
                }
            }
        }

        // Mode 4 loads both sides' images and clears both binarize flags, so setFieldImage builds
        // the binary bitmap on the first focus.
        if (Global.mEditorMode == 4 && ptrCardModel != null) {
            BitmapUtility.loadBitmap(this, ptrCardModel, false);
            BitmapUtility.loadBitmap(this, ptrCardModel, true);
            ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = false;
            ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * When the activity is being opened, update the edit mode status.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Opening the editor clears any pending new-contact flag; setEditing marks the editor
        // active while visible, and onStop clears it.
        Global.mAddNewContact = false;
        CommonUtility.setEditing(getApplicationContext(), true);
    }

    /**
     * The activity is no longer visible, update the edit mode status.
     */
    @Override
    protected void onStop() {
        super.onStop();
        CommonUtility.setEditing(getApplicationContext(), false);
    }

    /**
     * Rebuilds the whole screen on every resume in a fixed order: clear entries, inflate the
     * layout, load entries from the model, list sections, inflate rows. loadLayoutData only
     * appends, so skipping removeAllEntries would show every row twice.
     */
    @Override
    protected void onResume() {
        removeAllEntries();
        switchLayout(this);
        loadLayoutData();
        setupSections();
        buildViews();

        super.onResume();

        final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        // Image paths derive from the card id; card id X gives X + Front.jpg and backup X +
        // Front_Back_Up.jpg in the image directory, and X + _thumb.jpg in the thumbnail directory.
        mImageDir = CommonUtility.getStorageCardDirectory(this) + File.separator;
        mThumbDir = CommonUtility.getThumbCardDirectory(this) + File.separator;
        mIDPhotoImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Photo.jpg";
        mIDPhotoImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Photo_Back_Up.jpg";
        mFrontImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Front.jpg";
        mFrontImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Front_Back_Up.jpg";
        mRearImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Back.jpg";
        mRearImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Back_Back_Up.jpg";
        mThumbImage = mThumbDir + ptrCardModel.mWCCardInfo.mCardID + "_thumb.jpg";
        mThumbImageBackUp = mThumbDir + ptrCardModel.mWCCardInfo.mCardID + "_thumb_Back_Up.jpg";

        // The country dialogs depend on the focused address entry, so cached copies from before
        // the pause are dropped.
        removeDialog(33);
        removeDialog(52);
        removeDialog(51);

        CommonUtility.initKernelSupportLanguage(this);
    }

    /**
     * Left empty without calling super, so saved view state is not put back; onResume rebuilds
     * every row from the card model instead.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        /**
         * Avoid to call the protected void Activity.onRestoreInstanceState(Bundle savedInstanceState)
         */
    }

    /**
     * Nothing is written to outState; typed text is kept by copying it into the shared card model,
     * and dialog 29 is dropped so it is rebuilt later.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        removeDialog(29);
        saveLayoutData();
    }

    /**
     * Returns one more than the largest mFieldID in the card, and at least 2; ids 3, 7 and 5 give
     * 8, while an empty or missing card gives 2.
     */
    private int getMaxFieldID() {
        int iFieldID = 1;
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

        if (ptrCardModel != null) {
            for (WCXF_CardModel.WCCardField mWCCardField : ptrCardModel.mWCCardField) {
                if (iFieldID < mWCCardField.mFieldID)
                    iFieldID = mWCCardField.mFieldID;
            }
        }
        iFieldID++;

        return iFieldID;
    }


    /**
     * Inflates the compact or expanded main layout as mIsNameMore says, binds the top name boxes
     * and their listeners, sizes the image strip, picks the category text, prepares the group,
     * account and bottom buttons, and sets mInflater. It runs on every resume and every name
     * toggle, so each widget is looked up and bound again each time.
     */
    private void switchLayout(Context ptrContext) {
        int version = Define.getAppVersion(ptrContext);
        if (mIsNameMore) {
            setContentView(R.layout.editor_main_expand);

            // Prefix name
            mNamePrefixView = (EditText) findViewById(R.id.editor_prefix_name);
            mNamePrefixView.setHint(this.getResources().getString(R.string.editor_hint_name_prefix_label));
            mNamePrefixView.setOnFocusChangeListener(mNameFieldFocusListener);

            // Middle name
            mNameMiddleView = (EditText) findViewById(R.id.editor_middle_name);
            mNameMiddleView.setHint(this.getResources().getString(R.string.editor_hint_name_middle_label));
            mNameMiddleView.setOnFocusChangeListener(mNameFieldFocusListener);

            // Suffix name
            mNameSuffixView = (EditText) findViewById(R.id.editor_suffix_name);
            mNameSuffixView.setHint(this.getResources().getString(R.string.editor_hint_name_suffix_label));
            mNameSuffixView.setOnFocusChangeListener(mNameFieldFocusListener);

            mNamePhoneticMiddleView = (EditText) findViewById(R.id.editor_phonetic_middle_name);
            mNamePhoneticMiddleView.setHint(this.getResources().getString(R.string.editor_hint_name_phonetic_middle_label));
            mNamePhoneticMiddleView.setOnFocusChangeListener(mNameFieldFocusListener);

            // The phonetic pickers are wired only for app versions 2 and 3; other versions leave
            // the phonetic boxes as plain text.
            if (version == 2 || version == 3) {
                mNamePhoneticMiddleView.setOnTouchListener(mNamePhoneticMiddleTouchListener);
            }

        } else {
            setContentView(R.layout.editor_main);
        }

        mScrollView = (ScrollView) findViewById(R.id.editor_scrollview);
        if (mScrollView != null) {
            mScrollView.setVerticalScrollBarEnabled(false);
            mScrollView.setHorizontalScrollBarEnabled(false);
        }

        mNameGivenView = (EditText) findViewById(R.id.editor_given_name);
        mNameGivenView.setHint(this.getResources().getString(R.string.editor_hint_name_given_label));
        mNameGivenView.setOnFocusChangeListener(mNameFieldFocusListener);

        mNameFamilyView = (EditText) findViewById(R.id.editor_family_name);
        mNameFamilyView.setHint(this.getResources().getString(R.string.editor_hint_name_family_label));
        mNameFamilyView.setOnFocusChangeListener(mNameFieldFocusListener);

        LinearLayout phoneticGivenNameLayout = (LinearLayout) findViewById(R.id.editor_phonetic_given_name_layout);
        // The phonetic given-name line is hidden unless the app version is 2 or 3.
        if (phoneticGivenNameLayout != null) {
            phoneticGivenNameLayout.setVisibility(View.GONE);
            if (version == 2 || version == 3) {
                phoneticGivenNameLayout.setVisibility(View.VISIBLE);
            }
        }

        mNamePhoneticGivenView = (EditText) findViewById(R.id.editor_phonetic_given_name);
        mNamePhoneticGivenView.setHint(this.getResources().getString(R.string.editor_hint_name_phonetic_given_label));
        mNamePhoneticGivenView.setOnFocusChangeListener(mNameFieldFocusListener);
        if (version == 2 || version == 3) {
            mNamePhoneticGivenView.setOnTouchListener(mNamePhoneticGivenTouchListener);
        }

        LinearLayout mNamePhoneticFamilyLayout = (LinearLayout) findViewById(R.id.editor_phonetic_family_name_layout);
        // The phonetic family-name line is hidden unless the app version is 2 or 3.
        if (mNamePhoneticFamilyLayout != null) {
            mNamePhoneticFamilyLayout.setVisibility(View.GONE);
            if (version == 2 || version == 3) {
                mNamePhoneticFamilyLayout.setVisibility(View.VISIBLE);
            }
        }

        mNamePhoneticFamilyView = (EditText) findViewById(R.id.editor_phonetic_family_name);
        mNamePhoneticFamilyView.setHint(this.getResources().getString(R.string.editor_hint_name_phonetic_family_label));
        mNamePhoneticFamilyView.setOnFocusChangeListener(mNameFieldFocusListener);
        if (version == 2 || version == 3) {
            mNamePhoneticFamilyView.setOnTouchListener(mNamePhoneticFamilyTouchListener);
        }
        mNameMoreView = (ImageButton) findViewById(R.id.editor_name_more);
        // Typed text is saved into the model before the layout switch, focus bookkeeping is
        // cleared so no row grabs focus after the rebuild, and the given-name box is focused at
        // the end.
        mNameMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLayoutData();
                mIsNameMore = !mIsNameMore;
                Global.mFocusFieldID = -1;
                removeAllEntries();
                switchLayout(EditorActivity.this);
                setupSections();
                buildViews();
                mNameGivenView.requestFocus();
            }
        });

        mFieldLayout = (LinearLayout) findViewById(R.id.editor_field_items);

        mPhotoImageView = (ImageView) findViewById(R.id.editor_photo);
        mPhotoImageView.setOnClickListener(mCommonClickListener);
        mPhotoImageView.setImageResource(R.drawable.editor_photo);

        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (null != w) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // Strip height is a seventh of the display height in portrait and a tenth in
                // landscape, with a floor of 40; a 1920-high portrait display gives 274.
                mMinHeightExpand = w.getDefaultDisplay().getHeight() / 7;
            } else {
                mMinHeightExpand = w.getDefaultDisplay().getHeight() / 10;
            }

            if (mMinHeightExpand < 40) {
                mMinHeightExpand = 40;
            }
        }

        // Show the card image area only in the editor modes that display it
        if (Global.mEditorMode == 1 || Global.mEditorMode == 4 || (!Global.mCardHolderMode && Global.mEditorMode == 5)) {

            // The image strip is used in modes 1 and 4, and in mode 5 outside card-holder mode; in
            // other modes it is hidden and mode 3 shows the signature box instead.
            mImageLayout = (LinearLayout) findViewById(R.id.editor_fieldimage_layout);
            if (mImageLayout != null) {
                mImageLayout.setOnClickListener(mCommonClickListener);
                mImageLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mMinHeightExpand));
            }
            mFieldImage = (ImageView) findViewById(R.id.editor_fieldimage);
            mFieldImage.setOnClickListener(mCommonClickListener);
            mFieldImage.setVisibility(View.VISIBLE);
            mFieldEsignature = (EditText) findViewById(R.id.editor_esignature);
            mFieldEsignature.setVisibility(View.GONE);
        } else {
            mImageLayout = (LinearLayout) findViewById(R.id.editor_fieldimage_layout);

            mFieldImage = (ImageView) findViewById(R.id.editor_fieldimage);
            mFieldImage.setVisibility(View.GONE);
            if (Global.mEditorMode == 3) {
                mFieldEsignature = (EditText) findViewById(R.id.editor_esignature);
                mFieldEsignature.setVisibility(View.VISIBLE);
            } else {
                mFieldEsignature = (EditText) findViewById(R.id.editor_esignature);
                mFieldEsignature.setVisibility(View.GONE);
            }
        }

        String groupTextViewStr = this.getResources().getString(R.string.editor_group_label) + ":";
        final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

        // A card without a category takes the default from Global as CURRENT_FRAGMENT says; in
        // fragment 0 the default group ids "4" and "1" fall back to the public root group.
        if (ptrCardModel.mWCCardInfo.mCategoryID == null || ptrCardModel.mWCCardInfo.mCategoryID.length() == 0) {
            final PublicCategoryRepo mCategoryRepo = PublicCategoryRepo.getInstance(this);
            if (mSelectedGroupId == null || mSelectedGroupId.length() == 0) {
                if (Global.CURRENT_FRAGMENT == 0) {
                    if (Global.mDefaultGroupID.equals("4") || Global.mDefaultGroupID.equals("1")) {
                        mSelectedGroupId = Global.mPublicRootGroupID;
                    } else {
                        mSelectedGroupId = Global.mDefaultGroupID;
                    }
                } else if (Global.CURRENT_FRAGMENT == 1) {
                    // In fragment 1 a default public category without a favoriteId also falls back
                    // to the public root group.
                    if (mCategoryRepo.getPublicCategory(Global.mDefaultPublicGroupID).favoriteId == null) {
                        mSelectedGroupId = Global.mPublicRootGroupID;
                    } else {
                        mSelectedGroupId = Global.mDefaultPublicGroupID;
                    }
                }
            }
            groupTextViewStr += mCategoryRepo.getPublicCategory(mSelectedGroupId).name;
        } else {
            // A card with a category keeps its name on the button and seeds mSelectedGroupId from
            // it unless a selection was already made.
            groupTextViewStr += ptrCardModel.mWCCardInfo.mCategoryName;
            if (mSelectedGroupId == null || mSelectedGroupId.length() == 0) {
                mSelectedGroupId = ptrCardModel.mWCCardInfo.mCategoryID;
            }
        }

        // Group-id bookkeeping on the card is skipped in fragment 1.
        if (Global.CURRENT_FRAGMENT != 1) {
            if (ptrCardModel != null) {
                if (ptrCardModel.mWCCardInfo != null) {
                    if (Global.mEditorMode == 4) {
                        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(this, false);
                        WCXF_Utility.readUnverfiledWCCardDirection(this, mySQL, ptrCardModel);
                    }

                    // Mode 0 gives the card a new random id here; mode 3 fills the signature box.
                    if (Global.mEditorMode == 0) {
                        ptrCardModel.mWCCardInfo.mCardID = UUID.randomUUID().toString();
                    } else if (Global.mEditorMode == 3) {
                        if (ptrCardModel.mWCCardRecogInfo.mEsignature != null) {
                            mFieldEsignature.setText(String.valueOf(ptrCardModel.mWCCardRecogInfo.mEsignature));
                        }
                    }

                    // In card-holder mode, a card without group ids loads them from the database.
                    if (Global.mCardHolderMode) {
                        if (ptrCardModel.mWCCardInfo.mGroupID.size() == 0) {
                            List<String> groupList = WCXF_Utility.queryGroupList(this, ptrCardModel.mWCCardInfo.mCardID);
                            if (groupList != null) {
                                if (groupList.size() > 0) {
                                    WCXF_Utility.updateCardInfoGroupRecord(groupList);
                                }
                            }
                        }
                    }

                    if (Global.mEditorMode == 0) {
                        if (ptrCardModel.mWCCardInfo.mGroupID.size() == 0) {
                            ptrCardModel.mWCCardInfo.mGroupID.add(Global.mDefaultGroupID);
                        }
                    }

                    // Makes sure the card has at least one group id, the default group.
                    if (ptrCardModel.mWCCardInfo.mGroupID.size() == 0) {
                        ptrCardModel.mWCCardInfo.mGroupID.add(Global.mDefaultGroupID);
                    }
                }
            }
        }

        // The photo is decoded at the card-holder image size; decode failures are ignored and the
        // default photo stays.
        if (ptrCardModel.mWCCardInfo.mPhotoImage != null) {
            if (mPhoto != null && !mPhoto.isRecycled()) {
                mPhoto.recycle();
            }

            try {
                final int viewWidth = (int) getResources().getDimension(R.dimen.cardholder_default_image_width);
                final int viewHeight = (int) getResources().getDimension(R.dimen.cardholder_default_image_height);
                mPhoto = BitmapUtility.loadBitmapFromData(ptrCardModel.mWCCardInfo.mPhotoImage, viewWidth, viewHeight);

                if (mPhoto != null) {
                    mPhotoImageView.setImageBitmap(mPhoto);
                }
            } catch (Exception ignored) {
            }
        }

        mGroupSpinner = (Button) findViewById(R.id.group_spinner);
        if (mGroupSpinner != null) {
            mGroupSpinner.setOnClickListener(mCommonClickListener);

            mGroupSpinner.setText(groupTextViewStr);
        }

        // The export-to-contact area is shown in modes 1 and 3 only.
        LinearLayout account_layout = (LinearLayout) findViewById(R.id.editor_export_contact_layout);
        if (Global.mEditorMode == 1 || Global.mEditorMode == 3) {
            if (account_layout != null) {
                account_layout.setVisibility(View.VISIBLE);
            }

            mAccountCheckBox = (CheckBox) findViewById(R.id.editor_export_contact_checkbox);
            mAccountCheckBox.setText(R.string.editor_expor2contact_label);
            if (mAccountCheckBox != null) {
                mAccountCheckBox.setVisibility(View.GONE);
                // Insert-contact mode forces the export flag on; otherwise the flag, or failing
                // that the stored preference, sets the initial check.
                if (Global.mIsInsertContact) {
                    Global.mExportToSystemFromContact = Global.mIsInsertContact;
                }
                if (Global.mExportToSystemFromContact) {
                    mAccountCheckBox.setChecked(true);
                } else {
                    if (PreferenceInfo.getInstance().getExportToSystemValue()) {
                        mAccountCheckBox.setChecked(true);
                    }
                }
                mAccountCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The preference is written only outside insert-contact mode, so that mode
                        // leaves the stored default unchanged.
                        if (!Global.mIsInsertContact) {
                            PreferenceInfo.getInstance().setExportToSystemValue(EditorActivity.this, isChecked);
                        }

                        mAccountCheckBox.setChecked(isChecked);
                        if (isChecked) {
                            mAccountSpinner.setEnabled(true);
                            mAccountSpinner.setVisibility(View.VISIBLE);
                        } else {
                            mAccountSpinner.setEnabled(false);
                            mAccountSpinner.setVisibility(View.GONE);
                        }

                        Global.mExportToSystemFromContact = isChecked;
                    }
                });
            }

            mAccountSpinner = (Button) findViewById(R.id.account_spinner);
            if (mAccountSpinner != null) {
                // Button text is the account name, a newline and the category. An empty stored
                // name uses the local contact label, and a category id equal to
                // LOCAL_CATEGORY_INDEX shows the none label.
                String account_spinner_name = PreferenceInfo.getInstance().getTargetAccountName(this);
                if (account_spinner_name.length() == 0) {
                    Long categoryID = PreferenceInfo.getInstance().getTargetAccountCategoryID(this);
                    if (categoryID.equals(CommonUtility.LOCAL_CATEGORY_INDEX)) {
                        String category = getResources().getString(R.string.localcontact_none);
                        account_spinner_name = getResources().getString(R.string.localcontact_name) + "\n" + category;
                    } else {
                        String category = PreferenceInfo.getInstance().getTargetAccountCategory(this);
                        account_spinner_name = getResources().getString(R.string.localcontact_name) + "\n" + category;
                    }
                } else {
                    Long categoryID = PreferenceInfo.getInstance().getTargetAccountCategoryID(this);
                    if (categoryID.equals(CommonUtility.LOCAL_CATEGORY_INDEX)) {
                        String category = getResources().getString(R.string.localcontact_none);
                        account_spinner_name += "\n" + category;
                    } else {
                        String category = PreferenceInfo.getInstance().getTargetAccountCategory(this);
                        account_spinner_name += "\n" + category;
                    }
                }

                mAccountSpinner.setText(account_spinner_name);
                mAccountSpinner.setOnClickListener(mCommonClickListener);
                if (mAccountCheckBox.isChecked()) {
                    mAccountSpinner.setVisibility(View.VISIBLE);
                    mAccountSpinner.setEnabled(true);
                } else {
                    mAccountSpinner.setVisibility(View.GONE);
                    mAccountSpinner.setEnabled(false);
                }
            }
        } else {
            if (account_layout != null) {
                account_layout.setVisibility(View.GONE);
            }
        }

        TextView saveButton = (TextView) findViewById(R.id.editor_save_button);
        if (saveButton != null) {
            saveButton.setText(this.getResources().getString(R.string.common_done_label));
            saveButton.setOnClickListener(mCommonClickListener);
        }

        TextView imageButton = (TextView) findViewById(R.id.editor_image_button);
        // The image button shows only with a front image and a card whose mIsSync is 0; otherwise
        // it is invisible.
        if (imageButton != null) {
            if (mIsImageButtonEnable == false) {
                imageButton.setVisibility(View.INVISIBLE);
            } else {
                if (ptrCardModel != null) {
                    if (ptrCardModel.mWCCardRecogInfo != null) {
                        if (ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
                            imageButton.setText(this.getResources().getString(R.string.editor_button_image_label));
                            imageButton.setOnClickListener(mCommonClickListener);
                        } else {
                            imageButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            if (ptrCardModel.mWCCardInfo.mIsSync != 0) {
                imageButton.setVisibility(View.INVISIBLE);
            }
        }

        TextView cancelButton = (TextView) findViewById(R.id.editor_cancel_button);
        if (cancelButton != null) {
            cancelButton.setText(getResources().getString(R.string.common_exit_label));
            cancelButton.setOnClickListener(mCommonClickListener);
        }

        // buildViews uses mInflater and always runs after this method.
        mInflater = this.getLayoutInflater();
    }

	/**
	 * Writes the card to the local database on the worker thread and returns 1 when the last
	 * database save did not return -1, else 0. It rebuilds image paths, re-picks main fields,
	 * optionally exports to contacts, stores or deletes images whose upload result is 0, writes
	 * fields and batch data, links the card to mSelectedGroupId, then clears or reloads the model.
	 */
	private long saveToDatabaseAction() {

		final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		mIDPhotoImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID
				+ "Photo.jpg";
		mIDPhotoImageFileNameBackUp = mImageDir
				+ ptrCardModel.mWCCardInfo.mCardID + "Photo_Back_Up.jpg";

		mFrontImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID
				+ "Front.jpg";
		mFrontImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID
				+ "Front_Back_Up.jpg";

		mRearImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID
				+ "Back.jpg";
		mRearImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID
				+ "Back_Back_Up.jpg";

		// Thumbnail file names.
		mThumbImage = mThumbDir + ptrCardModel.mWCCardInfo.mCardID
				+ "_thumb.jpg";
		mThumbImageBackUp = mThumbDir + ptrCardModel.mWCCardInfo.mCardID
				+ "_thumb_Back_Up.jpg";

        final ContactImageRepoV110 imageRepo = ContactImageRepoV110
				.getInstance(this);

        if (ptrCardModel != null) {
            WCXF_Utility.changeMainField(this, ptrCardModel);
        }

        // Export happens only while the export check box is checked.
        if (mAccountCheckBox != null && mAccountCheckBox.isChecked()) {
                String getTargetAccountType = PreferenceInfo.getInstance()
                        .getTargetAccountType(this);
                // An empty stored account type forces index 0, so doExportToContact receives true.
                if (getTargetAccountType.length() == 0)
                    mSelectAccoundIndex = 0;

                if (ptrCardModel != null) {

                    // Filter duplicate fields.
                    WCXF_Utility.doDuplicateFieldsFilter(ptrCardModel);
                }

                if (mSelectAccoundIndex == 0) {
                    CommonUtility.doExportToContact(this, true, Global.mCardModelIndex);
                } else {
                    CommonUtility.doExportToContact(this, false, Global.mCardModelIndex);
                }

                mSelectAccoundIndex = -1;
        }

        // The photo is written to, or deleted from, the image repo only when its recorded result
        // is 0; its backup file is dropped in both cases.
        if (mUploadImageResult != null &&
                mUploadImageResult.mIDPhotoResult == 0 && ptrCardModel != null) {

            if (ptrCardModel.mWCCardInfo.mPhotoImage != null) {

                // Save image.
                imageRepo.createImage(ptrCardModel, "Photo.jpg");
                CommonUtility.deleteFiles(mIDPhotoImageFileNameBackUp);

            } else {

                // Delete image.
                imageRepo.deleteImage(ptrCardModel.mWCCardInfo.mCardID, 0);
                CommonUtility.deleteFiles(mIDPhotoImageFileNameBackUp);
            }
        }

        // Front image: same rule as the photo, with image type 1 on delete.
        if (mUploadImageResult != null &&
                mUploadImageResult.mFrontResult == 0) {

            if (ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {

                // Save image.
                imageRepo.createImage(ptrCardModel, "Front.jpg");
                CommonUtility.deleteFiles(mFrontImageFileNameBackUp);

            } else {

                // Delete image.
                imageRepo.deleteImage(ptrCardModel.mWCCardInfo.mCardID, 1);
                CommonUtility.deleteFiles(mFrontImageFileNameBackUp);
            }
        }

        // Rear image: same rule as the photo, with image type 2 on delete.
        if (mUploadImageResult != null &&
                mUploadImageResult.mRearResult == 0) {

            if (ptrCardModel.mWCCardRecogInfo.mCardImageRear != null) {

                // Save image.
                imageRepo.createImage(ptrCardModel, "Back.jpg");
                CommonUtility.deleteFiles(mRearImageFileNameBackUp);

            } else {

                // Delete image.
                imageRepo.deleteImage(ptrCardModel.mWCCardInfo.mCardID, 2);
                CommonUtility.deleteFiles(mRearImageFileNameBackUp);
            }
        }


        long retResult = -1;

        // updateFieldToDatabase runs for modes other than 0, 1 and 3, and for mode 1 only in
        // card-holder mode; the save below overwrites its result when a database is available.
        if ((Global.mCardHolderMode || Global.mEditorMode != 1)
                && Global.mEditorMode != 3
                && Global.mEditorMode != 0) {

            retResult = WCXF_Utility.updateFieldToDatabase(this);

        }

        // New cards (modes 0 and 3) get equal create and modify times; mode 4 refreshes only the
        // modify time.
        if (Global.mEditorMode == 3
                || Global.mEditorMode == 0) {

            if (ptrCardModel != null)
                ptrCardModel.mWCCardInfo.mCreateTime = CommonUtility.getBuildDateInfo();

            if (ptrCardModel != null)
                ptrCardModel.mWCCardInfo.mModifiedTime = ptrCardModel.mWCCardInfo.mCreateTime;

        } else if (Global.mEditorMode == 4) {

            if (ptrCardModel != null)
                ptrCardModel.mWCCardInfo.mModifiedTime = CommonUtility.getBuildDateInfo();

        }

        // Update Database.
        SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(this, true);
        if (mySQL != null) {

            retResult = WCXF_Utility.saveFieldToDatabase(this, mySQL, ptrCardModel,
                    false, null, false, false);

            if (ptrCardModel != null) {

                WCXF_Utility.saveFieldBatchToDatabase(this, mySQL, ptrCardModel);

                // Modes 4 and 1 drop the card's batch-table rows and its binary file after saving.
                if (Global.mEditorMode == 4 ||
                        Global.mEditorMode == 1) {

                    // Delete Card on Batch Table.
                    WCXF_Utility.deleteCardOnBatchTable(mySQL, ptrCardModel.mWCCardInfo.mCardID);

                    // Delete CardID related Fields on Batch Table.
                    WCXF_Utility.deleteCardFiledsOnBatchTable(mySQL, ptrCardModel.mWCCardInfo.mCardID);

                    try {
                        CommonUtility.deleteBinaryFile(getBaseContext(),
                                ptrCardModel.mWCCardInfo.mCardID);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // Save the contact (CardID) to its category.
        ContactRepo cntRepo = ContactRepo.getInstance(this);
        // The category link is written only when a category is selected.
        if (mSelectedGroupId != null && mSelectedGroupId.length() != 0) {
            if (ptrCardModel != null) {

                // Assign Group ID and CardID info to Category Table
                cntRepo.setPubCateGuid(ptrCardModel.mWCCardInfo.mCardID, mSelectedGroupId);
            }

        }

        // Delete Thumb Image Backup.
        CommonUtility.deleteFiles(mThumbImageBackUp);

        // Clear the card model, or reload the saved card.
        if (!Global.mCardHolderMode && Global.mEditorMode == 1
                || Global.mEditorMode == 3)
        {
            // The condition groups as (not card-holder and mode 1) or mode 3; those cases clear
            // the model, the rest reload the saved card by id.
            CommonUtility.clearCardModel(Global.mCardModelIndex);
        } else {

            if (ptrCardModel != null) {

                String getCardID = ptrCardModel.mWCCardInfo.mCardID;
                CommonUtility.clearCardModel(Global.mCardModelIndex);

                // A fresh empty model is appended after clearing; the owner name is set on it
                // before queryCardRecord and the image readers fill it from the database.
                Global.mCardModel.add(new WCXF_CardModel());

                /* Load the Card's Info Fields */
                CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110
                        .getInstance(this).getOldAccountName();
                WCXF_Utility.queryCardRecord(this, getCardID);

                String mImageDirectory = CommonUtility.getStorageCardDirectory(this);
                /* Read the Card's Image - Link */
                WCXF_Utility.readItemImage(mImageDirectory, getCardID);

                /* Read the Card's Image - Field */
                WCXF_Utility.readItemImageInfo(this, getCardID);
            }
        }

        // Any non -1 result becomes 1 and asks the list to reload; update option 0 also marks a
        // new contact.
        if (retResult != -1) {

            if (Global.mUpdateOption == 0) {

                Global.mAddNewContact = true;

            }

            Global.mIsReloadData = true;
            retResult = 1;
        } else {
            retResult = 0;
        }

        return retResult;
	}

	/**
	 * Save card info to the cloud and upload its images.
	 * 
	 * @param ignoreRowVersion
	 *            True, ignore the row version when calling the WCC API.
	 * 
	 * @return 1 on success, otherwise an error code.
	 */
	private long saveToCloudAction(boolean ignoreRowVersion) {
		// result stays 0 on any null server answer, which reaches the handler's default branch and
		// keeps the editor open.
		long result = 0L;

		// Reset so only failures of this attempt suppress the success toast.
		mIsAnyUploadImageFailed = false;

		WCXF_CardModel cardModel = CommonUtility.getCardModel();
		if (cardModel != null) {
			WCXF_Utility.changeMainField(this, cardModel);
		}

		/*
		 * 1. Prepare the data.
		 */

		// Update the locally stored ID photo.
		if (Global.mIsPhotoChange) {
			// Only a photo flagged as changed is written to or removed from the local image repo
			// before the upload.
			cardModel = CommonUtility.getCardModel();
			if (cardModel != null) {
				ContactImageRepoV110 cir = ContactImageRepoV110
						.getInstance(this);
				if (cardModel.mWCCardInfo.mPhotoImage != null) {
					cir.createImage(cardModel, "Photo.jpg");
				} else {
					cir.deleteImage(cardModel.mWCCardInfo.mCardID, 0);
				}
			}
		}

		// New card: set the creation time; modified card: refresh the modification time
		if (Global.mEditorMode == 3
				|| Global.mEditorMode == 0) {
			// New cards (modes 0 and 3) get equal create and modify times; mode 4 refreshes only
			// the modify time.
			cardModel = CommonUtility.getCardModel();
			if (cardModel != null) {
				cardModel.mWCCardInfo.mCreateTime = CommonUtility
						.getBuildDateInfo();
				cardModel.mWCCardInfo.mModifiedTime = cardModel.mWCCardInfo.mCreateTime;
			}
		} else if (Global.mEditorMode == 4) {
			cardModel = CommonUtility.getCardModel();
			if (cardModel != null) {
				cardModel.mWCCardInfo.mModifiedTime = CommonUtility
						.getBuildDateInfo();
			}
		}

		cardModel = CommonUtility.getCardModel();

		// Converted after the times are set, so the request carries them.
		WSContact wsContact = WSModelConvertV110.toWSContact(this,
				cardModel);

		WSMultiContactResult rwsMultipleContactResult = null;
		RestHelperV110 rhv110 = RestHelperV110.getInstance(this);
		WSAccount_v101 wsAccount = AccountManagerV110
				.getInstance(this).getAccountInfo();
		// Logs in first: a failed login returns its RetCode, a null answer returns 0, and success
		// refreshes the global settings.
		WSServerResultV11 rwsServerResult = rhv110
				.login(wsAccount, this);

		if (rwsServerResult != null) {
			if (!rwsServerResult.Success) {
				result = rwsServerResult.RetCode;
				return result;
			} else {
				WccUtilV110.getAndSaveGlobalSetting(this);
			}
		} else {
			return result;
		}

		WSUpdateContactInfo rwsUpdateContactInfo = new WSUpdateContactInfo();
		rwsUpdateContactInfo.Contact = wsContact;
		// The model's row version lets the server reject a stale update; when asked to ignore it,
		// or when the card has none, the literal IgnoreRowVersion is sent with the ignore flag.
		rwsUpdateContactInfo.RowVersion = wsContact.RowVersion;

		// Ignore the row version when asked to or when the card has none yet
		if (ignoreRowVersion || rwsUpdateContactInfo.RowVersion == null
				|| rwsUpdateContactInfo.RowVersion.length() == 0) {
			rwsUpdateContactInfo.IgnoreRowVersion = true;
			rwsUpdateContactInfo.RowVersion = "IgnoreRowVersion";
		}

		WSContactRequest[] db = null;
		WSContactRequest tempDB = null;
		tempDB = new WSContactRequest();
		tempDB.Guid = wsContact.Guid;
		tempDB.DoUpdate = rwsUpdateContactInfo;

		// A one-element batch holding this contact's update, sent with operation code 1.
		db = new WSContactRequest[]{ tempDB };

		WSMultiContactRequest rwsMultipleContactRequest = new WSMultiContactRequest();
		rwsMultipleContactRequest.RequestSet = db;

		rwsMultipleContactResult = rhv110.doMultiContactOperation(1,
				rwsMultipleContactRequest);
		if (rwsMultipleContactResult == null) {
			return result;
		} else {
			// A null or empty result set returns 0; a failed batch returns its RetCode.
			if (rwsMultipleContactResult.ResultSet == null
					|| rwsMultipleContactResult.ResultSet.size() == 0) {
				return result;
			}

			if (!rwsMultipleContactResult.Success) {
				result = rwsMultipleContactResult.RetCode;
				return result;
			}
		}

		if (!rwsMultipleContactResult.ResultSet.get(0).Success) {
			// If the item failed with -1002, the card is moved to the selected category when that
			// category grants card writes (else -205). Unless the move returns -706, the original
			// -1002 is still returned, and the handler then opens dialog 81.
			if (rwsMultipleContactResult.ResultSet.get(0).RetCode == -1002) {
				PublicCategoryRepo pcr = PublicCategoryRepo
						.getInstance(this);
				PublicCategory pc = pcr
						.getPublicCategory(mSelectedGroupId);
				// A zero CardWrite bit in the category permissions yields -205 without any move.
				if ((pc.permission & WSPermissionType.CardWrite) <= 0) {
					result = -205L;
					return result;
				}

				// Move the card to new Group
				WSGuid newCatID = new WSGuid(pc.id);
				WSMoveContactInfo rwsMoveContactInfo = new WSMoveContactInfo();
				rwsMoveContactInfo.FromCategoryGuid = wsContact.CategoryGuid;
				rwsMoveContactInfo.ToCategoryGuid = newCatID;

				WSContactRequest wsContactRequest = new WSContactRequest();
				wsContactRequest.Guid = wsContact.Guid;
				wsContactRequest.DoMove = rwsMoveContactInfo;

				WSContactRequest[] wsContactRequests = {
						wsContactRequest };

				WSMultiContactRequest rwsContactRequest = new WSMultiContactRequest();
				rwsContactRequest.RequestSet = wsContactRequests;

				// Operation code 3 carries the move request.
				WSMultiContactResult rwsMoveContactResult = rhv110.doMultiContactOperation(
						3, rwsContactRequest);
				if (rwsMoveContactResult == null) {
					result = rwsMultipleContactResult.ResultSet.get(0).RetCode;
					return result;
				}

				if (rwsMoveContactResult.ResultSet == null
						|| rwsMoveContactResult.ResultSet.size() == 0) {
					result = rwsMultipleContactResult.ResultSet.get(0).RetCode;
					return result;
				}

				if (rwsMoveContactResult.ResultSet.get(0).RetCode == -706) {
					result = rwsMoveContactResult.ResultSet.get(0).RetCode;
					return result;
				}
			} else {
				result = rwsMultipleContactResult.ResultSet.get(0).RetCode;
				return result;
			}

			result = rwsMultipleContactResult.ResultSet.get(0).RetCode;
			return result;
		} else {
			// On success the new row version goes onto both the model and the request object, so
			// the move below sends the current version.
			cardModel.mWCCardInfo.mRowVersion = rwsMultipleContactResult.ResultSet
					.get(0).RowVersion;
			wsContact.RowVersion = rwsMultipleContactResult.ResultSet.get(0).RowVersion;
		}

		// Check the category is same as before or not

		if (mSelectedGroupId != null && mSelectedGroupId.length() != 0) {
			// Not same
			if (!cardModel.mWCCardInfo.mCategoryID.equals(mSelectedGroupId)) {
				PublicCategoryRepo pcr = PublicCategoryRepo
						.getInstance(this);
				PublicCategory pc = pcr
						.getPublicCategory(mSelectedGroupId);
				if ((pc.permission & WSPermissionType.CardWrite) <= 0) {
					result = -205L;
					return result;
				}

				// Move the card to new Group
				WSGuid newCatID = new WSGuid(pc.id);
				WSMoveContactInfo rwsMoveContactInfo = new WSMoveContactInfo();
				rwsMoveContactInfo.FromCategoryGuid = wsContact.CategoryGuid;
				rwsMoveContactInfo.ToCategoryGuid = newCatID;

				WSContactRequest wsContactRequest = new WSContactRequest();
				wsContactRequest.Guid = wsContact.Guid;
				wsContactRequest.DoMove = rwsMoveContactInfo;

				WSContactRequest[] wsContactRequests = {
						wsContactRequest };

				WSMultiContactRequest rwsContactRequest = new WSMultiContactRequest();
				rwsContactRequest.RequestSet = wsContactRequests;

				rwsMultipleContactResult = rhv110.doMultiContactOperation(
						3, rwsContactRequest);
				if (rwsMultipleContactResult == null) {
					return result;
				}

				if (rwsMultipleContactResult.ResultSet == null
						|| rwsMultipleContactResult.ResultSet.size() == 0) {
					return result;
				}

				if (!rwsMultipleContactResult.Success) {
					result = rwsMultipleContactResult.RetCode;
					return result;
				}

				cardModel.mWCCardInfo.mCategoryName = pc.name;
				cardModel.mWCCardInfo.mCategoryID = pc.id.toString();
				wsContact.CategoryGuid = newCatID;
				cardModel.mWCCardInfo.mRowVersion = rwsMultipleContactResult.ResultSet
						.get(0).RowVersion;
				wsContact.RowVersion = rwsMultipleContactResult.ResultSet.get(0).RowVersion;
				Global.mIsReloadData = true;
			}
		}

		// The contact itself is saved; image failures below add a toast but do not change this 1.
		result = 1L;

		/*
		 * 2. Upload the images (add, update or delete).
		 */

		int IDPhotoResult = 1;
		int frontImageResult = 1;
		int rearImageResult = 1;

		// C. Upload ID Photo
		if (mIsAlreadyHaveIDPhoto) {
			// The card had a photo when opened: a removed photo is deleted in the cloud, an
			// existing one is updated; without an earlier photo, a present one is added.
			if (cardModel.mWCCardInfo.mPhotoImage == null) {
				// Delete the image
				IDPhotoResult = CommonUtility.deleteImageCloud(rhv110,
						getImageID(cardModel, 0), mUploadImageResult);

				// A photo result of 0 drops both local files; any other result deletes the working
				// copy and restores the backup.
				if (mUploadImageResult.mIDPhotoResult == 0) {
					CommonUtility.deleteFiles(mIDPhotoImageFileName,
							mIDPhotoImageFileNameBackUp);

				} else {
					CommonUtility.deleteFiles(mIDPhotoImageFileName);
					CommonUtility.restoreFiles(mIDPhotoImageFileNameBackUp);
				}
			} else {
				// Update the image
				IDPhotoResult = CommonUtility.updateImageCloud(this,
						rhv110, cardModel, mUploadImageResult,
						0);
				determineImageExistenceAfterUpload(cardModel,
						0, mUploadImageResult);

			}
		} else {
			if (cardModel.mWCCardInfo.mPhotoImage != null) {
				// Add the image
				IDPhotoResult = CommonUtility.addImageCloud(this, rhv110,
						cardModel, mUploadImageResult,
						0);
				determineImageExistenceAfterUpload(cardModel,
						0, mUploadImageResult);
			}

		}

		// E. Upload Front Image
		if (cardModel.mWCCardRecogInfo.mCardImageFront != null) {
			// Front image status 1 adds, 2 updates, and 0 uploads nothing, in which case local
			// files are restored from backup in a favourite category or deleted otherwise.
			if (cardModel.mFrontImageModifiedStatus == 1) {
				// Add the image
				frontImageResult = CommonUtility.addImageCloud(this,
						rhv110, cardModel, mUploadImageResult,
						1);
				determineImageExistenceAfterUpload(cardModel,
						1, mUploadImageResult);

			} else if (cardModel.mFrontImageModifiedStatus == 2) {
				// Update the image
				frontImageResult = CommonUtility.updateImageCloud(this,
						rhv110, cardModel, mUploadImageResult,
						1);
				determineImageExistenceAfterUpload(cardModel,
						1, mUploadImageResult);
			} else if (cardModel.mFrontImageModifiedStatus == 0) {
				if (CommonUtility.isFavCategory(this, mSelectedGroupId)) {
					CommonUtility.restoreFiles(mFrontImageFileNameBackUp);
					CommonUtility.deleteFiles(mFrontImageFileNameBackUp);
				} else {
					// Delete the image after clicking delete button, and press
					// save or keep double or update for saving to cloud
					CommonUtility.deleteFiles(mFrontImageFileName,
							mFrontImageFileNameBackUp);

				}
			}
		}

		// D. Upload Rear Image
		if (cardModel.mWCCardRecogInfo.mCardImageRear != null) {

			// Rear image follows the same status rules as the front.
			if (cardModel.mRearImageModifiedStatus == 1) {
				// Add the image
				rearImageResult = CommonUtility.addImageCloud(this, rhv110,
						cardModel, mUploadImageResult,
						2);
				determineImageExistenceAfterUpload(cardModel,
						2, mUploadImageResult);
			} else if (cardModel.mRearImageModifiedStatus == 2) {
				// Update the image
				rearImageResult = CommonUtility.updateImageCloud(this,
						rhv110, cardModel, mUploadImageResult,
						2);
				determineImageExistenceAfterUpload(cardModel,
						2, mUploadImageResult);
			} else if (cardModel.mRearImageModifiedStatus == 0) {
				if (CommonUtility.isFavCategory(this, mSelectedGroupId)) {
					CommonUtility.restoreFiles(mRearImageFileNameBackUp);
					CommonUtility.deleteFiles(mRearImageFileNameBackUp);

				} else {
					// Delete the image after clicking delete button, and press
					// save or keep double or update for saving to cloud
					CommonUtility.deleteFiles(mRearImageFileNameBackUp,
							mRearImageFileName);
				}
			}
		}

		// Give the message to UI when any image upload failed.
		String toastMessage = "";
		// Each result other than 1 adds a line to the toast; a failed front and rear give two
		// lines joined by a newline.
		if (IDPhotoResult != 1) {
			toastMessage += getString(R.string.error_upload_idphoto_failed);
			mIsAnyUploadImageFailed = true;
		}
		if (frontImageResult != 1) {
			if (toastMessage.length() != 0) {
				toastMessage += "\n";
			}
			toastMessage += getString(R.string.error_upload_front_failed);
			mIsAnyUploadImageFailed = true;
		}
		if (rearImageResult != 1) {
			if (toastMessage.length() != 0) {
				toastMessage += "\n";
			}
			toastMessage += getString(R.string.error_upload_rear_failed);
			mIsAnyUploadImageFailed = true;
		}

		// UI must show this message
		if (toastMessage != null && toastMessage.length() != 0) {
			// The worker thread cannot show a toast, so the text goes to mHandler as message
			// -5018.
			mHandler.obtainMessage(-5018, toastMessage)
					.sendToTarget();
		}
		// 3. Downgrade the modified status;
		cardModel.mRearImageModifiedStatus = 0;
		// Both modified-status flags are reset after the attempt whatever its outcome.
		cardModel.mFrontImageModifiedStatus = 0;

		// 4. Delete the temp image file
		CommonUtility.deleteFiles(mThumbImageBackUp, mThumbImage);
		// Prepare the Google service.
		GoogleVolley.init(this);

		if (result == 1L) {
			Global.mIsReloadData = true;
		}
		return result;
	}

	/**
	 * Returns the Guid text of the first image info whose ImageType equals imageType, or an empty
	 * string when none matches.
	 */
	private String getImageID(WCXF_CardModel cardModel, int imageType) {
		String id = "";
		for (WSContactImageInfo image : cardModel.mWSImageInfos) {
			if (imageType == image.ImageType) {
				id = image.Guid.Guid;
				return id;
			}
		}
		return id;
	}

	/**
	 * Save card info to the cloud, then to the database when that succeeded.
	 * 
	 * @param ignoreRowVersion
	 *            True, ignore the row version when calling the WCC API.
	 * 
	 * @return 1 on success, otherwise an error code.
	 */
	private long saveToCloudAndDatabaseAction(boolean ignoreRowVersion) {
		// The local save runs only after a cloud result of 1, so a cloud failure leaves the
		// database untouched and its code is returned.
		long result = saveToCloudAction(ignoreRowVersion);

		// Save data to database
		if (result == 1L) {
			result = saveToDatabaseAction();
		}

		return result;
	}

	/**
	 * Delete or restore the local image files of the given type, depending on
	 * the category and on the upload result.
	 * 
	 * @param cardModel
	 * @param imageType
	 *            0 ID photo, 1 front image, 2 rear image
	 * @param UR
	 *            the upload results
	 */
	private void determineImageExistenceAfterUpload(
			WCXF_CardModel cardModel, int imageType,
			ImagePreviewActivity.UploadImageResult UR) {
		// Check the fav category or others
		String catId = mSelectedGroupId;
		// The card's own category, when set, takes precedence over the selected one.
		if (cardModel.mWCCardInfo.mCategoryID != null
				&& cardModel.mWCCardInfo.mCategoryID.length() != 0) {
			catId = cardModel.mWCCardInfo.mCategoryID;
		}

		// In a favourite category, result 0 deletes the backup, and -1 (and -2 for the card sides)
		// deletes the working file and restores the backup; other results leave both files.
		// Outside it, both files are deleted.
		if (CommonUtility.isFavCategory(this, catId)) {
			switch (imageType) {
			case 0:
				// Delete the backup image on success, otherwise recover it
				if (UR.mIDPhotoResult == 0) {
					CommonUtility.deleteFiles(mIDPhotoImageFileNameBackUp);
				} else if (UR.mIDPhotoResult == -1) {
					CommonUtility.deleteFiles(mIDPhotoImageFileName);
					CommonUtility
							.restoreFiles(mIDPhotoImageFileNameBackUp);
				}
				break;
			case 1:
				// Delete the backup image on success, otherwise recover it
				if (UR.mFrontResult == 0) {
					CommonUtility.deleteFiles(mFrontImageFileNameBackUp);
				} else if (UR.mFrontResult == -1) {
					CommonUtility.deleteFiles(mFrontImageFileName);
					CommonUtility
							.restoreFiles(mFrontImageFileNameBackUp);
				} else if (UR.mFrontResult == -2) {
					CommonUtility.deleteFiles(mFrontImageFileName);
					CommonUtility
							.restoreFiles(mFrontImageFileNameBackUp);
				}
				break;
			case 2:
				// Delete the backup image on success, otherwise recover it
				if (UR.mRearResult == 0) {
					CommonUtility.deleteFiles(mRearImageFileNameBackUp);
				} else if (UR.mRearResult == -1) {
					CommonUtility.deleteFiles(mRearImageFileName);
					CommonUtility
							.restoreFiles(mRearImageFileNameBackUp);
				} else if (UR.mRearResult == -2) {
					CommonUtility.deleteFiles(mRearImageFileName);
					CommonUtility
							.restoreFiles(mRearImageFileNameBackUp);
				}
				break;
			}
		} else {

			switch (imageType) {
			case 0:
				// Delete the head image and its backup
				CommonUtility.deleteFiles(mIDPhotoImageFileName,
						mIDPhotoImageFileNameBackUp);
				break;
			case 1:
				CommonUtility.deleteFiles(mFrontImageFileName,
						mFrontImageFileNameBackUp);
				break;
			case 2:
				CommonUtility.deleteFiles(mRearImageFileName,
						mRearImageFileNameBackUp);
				break;
			}
		}
	}

	/**
	 * Saves typed text, marks the card changed, makes sure the binarized bitmap of the current
	 * source side exists (outside mode 1), then sets photo mode 2000 and opens
	 * SelectImageActivity.
	 */
	private void doPartialRecognizeAction() {
		saveLayoutData();
		mIsChange = true;
		WCXF_CardModel ptrCardModel = CommonUtility
				.getCardModel();
		if (Global.mEditorMode != 1
				&& ptrCardModel != null) {
			// mSourceType 2 binarizes the rear and 1 the front, each only while its flag is unset,
			// so the native work runs once per side.
			if ((ptrCardModel.mWCCardRecogInfo.mSourceType == 2)
					&& (!ptrCardModel.mWCCardRecogInfo.mIsRearBinarize)) {

				JNISDK.CreateBinarize(
						ptrCardModel.mWCCardRecogInfo.mCardImageRear,
						(byte) 3, ptrCardModel.mWCCardRecogInfo.mKerenlRearRatio);
				ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = true;
			} else if ((ptrCardModel.mWCCardRecogInfo.mSourceType == 1)
					&& (!ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize)) {

				JNISDK.CreateBinarize(
						ptrCardModel.mWCCardRecogInfo.mCardImageFront,
						(byte) 3, ptrCardModel.mWCCardRecogInfo.mKerenlFrontRatio);
				ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
			}
		}
		Global.mPhotoMode = 2000;
		CommonUtility.startActivity(this,
				SelectImageActivity.class, false);
	}
	
	/**
	 * Builds managed dialogs by id. The framework caches each result, so callers remove ids whose
	 * content depends on current state before showing them again.
	 */
	@Override
	protected Dialog onCreateDialog(int aDialogID) {
		String[] ptrLabels = null;
		
		AlertDialog dialog;
		Dialog returnDialog = null;
		
		switch (aDialogID) {
			// photo source options
			case 4:
				final WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
				// With a front image outside mode 0 the list is camera, card, album, remove;
				// otherwise camera, album, remove. The photo-present arrays supply the remove
				// entry.
				if (Global.mEditorMode != 0 && ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
					if(ptrCardModel.mWCCardInfo.mPhotoImage == null) {
						ptrLabels = getResources().getStringArray(R.array.EDITOR_PHOTO_LABEL_ARRAY);
					}else {
						ptrLabels = getResources().getStringArray(R.array.EDITOR_ALL_PHOTO_LABEL_ARRAY);
					}
				}else {
					if(ptrCardModel.mWCCardInfo.mPhotoImage == null) {
						ptrLabels = getResources().getStringArray(R.array.EDITOR_MANUALLY_PHOTO_LABEL_ARRAY);
					}else {
						ptrLabels = getResources().getStringArray(R.array.EDITOR_MANUALLY_ALL_PHOTO_LABEL_ARRAY);
					}
				}
				dialog = new AlertDialog.Builder(this).setItems(ptrLabels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						if (Global.mEditorMode != 0 && ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
							switch (aWhich) {
								case 0:
									doOpenCameraAction();
									break;
								case 1:
									doOpenCardAction();
									break;
								case 2:
									doOpenAlbumAction();
									break;
								case 3:
									doRemovePhotoAction();
									break;
								default:
									break;
							}
						} else {
							switch (aWhich) {
								case 0:
									doOpenCameraAction();
									break;
								case 1:
									doOpenAlbumAction();
									break;
								case 2:
									doRemovePhotoAction();
									break;
								default:
									break;
							}
						}
					}
				}).create();
				returnDialog = dialog;
				break;
			// ask whether to save changes
			case 5:
				// Both branches build the same dialog; Save is the negative button and No the
				// positive.
				dialog = Global.mEditorMode == 4 ? new AlertDialog.Builder(this).setCancelable(true).setMessage(getResources().getString(R.string.editor_confirmation_string))
						.setNegativeButton(getResources().getString(R.string.common_save_label), mSaveDialogListener).setPositiveButton(getResources().getString(R.string.common_no_label), mNoDialogListener)
						.create() : new AlertDialog.Builder(this).setCancelable(true).setMessage(getResources().getString(R.string.editor_confirmation_string))
						.setNegativeButton(getResources().getString(R.string.common_save_label), mSaveDialogListener).setPositiveButton(getResources().getString(R.string.common_no_label), mNoDialogListener)
						.create();
				returnDialog = dialog;
				break;
			// save failed because the name is empty
			case 67:
				// Shown when checkSaveAvailable finds nothing to save.
				dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.editor_save_failed)).setCancelable(true).setMessage(getResources().getString(R.string.editor_save_name_empty))
						.setNegativeButton(getResources().getString(R.string.common_done_label), null).create();
				returnDialog = dialog;
				break;
			// sex selection
			case 31:
				dialog = new AlertDialog.Builder(this).setItems(getResources().getStringArray(R.array.EDITOR_SEX_LABEL_ARRAY), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						// Every sex entry gets "0" for the first item and "1" for the second, and
						// the focused box shows the matching label.
						int nSize = mSexEntries.size();
						for(int i=0; i < nSize; i++){
							EditEntry ptrEditEntry = mSexEntries.get(i);
							switch (aWhich) {
							case 0:
								ptrEditEntry.mData1 = "0";
								break;
							case 1:
								ptrEditEntry.mData1 = "1";
								break;
							default:
								break;
							}
						}
						switch (aWhich) {
							case 0:
								mFocusEditText.setText(R.string.editor_sex_field_male);
								break;
							case 1:
								mFocusEditText.setText(R.string.editor_sex_field_female);
								break;
							default:
								break;
						}
						aDialog.dismiss();
					}
				}).create();
				returnDialog = dialog;
				break;
			// date picker starting at today
			case 32:
				// The date picker opens at today; mDateSetListener writes the result.
				Calendar ptrCalendar = Calendar.getInstance();
				int year = ptrCalendar.get(Calendar.YEAR);
				int month = ptrCalendar.get(Calendar.MONTH);
				int day = ptrCalendar.get(Calendar.DAY_OF_MONTH);
				returnDialog = new DatePickerDialog(this, mDateSetListener, year, month, day);
				break;
			// group selection for the card
			case 6:
				// The group list is reloaded on each creation. mMoveGroupList is seeded with the
				// card's group ids without duplicates, and the checks follow membership; with card
				// groups {2} and groups 1, 2, 3, only the second row is checked.
				ptrGroupInfo = WCXF_Utility.queryGroupRecordList(this, false, false, false, false);
				WCXF_CardModel ptrCardModeltmp = CommonUtility.getCardModel();
				if (ptrCardModeltmp != null){
					int nSelectSize = ptrCardModeltmp.mWCCardInfo.mGroupID.size();
					for(int j=0;j < nSelectSize; j++ ){
						if(!mMoveGroupList.contains(ptrCardModeltmp.mWCCardInfo.mGroupID.get(j))) mMoveGroupList.add(ptrCardModeltmp.mWCCardInfo.mGroupID.get(j));
					}
				}
				int nSize = ptrGroupInfo.size();
				ptrGroupNames = new String[nSize];
				ptrGroupCheckStatus = new boolean[nSize];
				for (int i = 0; i < nSize; i++) {
					ptrGroupNames[i] = ptrGroupInfo.get(i).mGroupName;
					if(mMoveGroupList.contains(String.valueOf(ptrGroupInfo.get(i).mGroupID))){
						ptrGroupCheckStatus[i] = true;
					}else{
						ptrGroupCheckStatus[i] = false;
					}
				}
				dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_select_group).setNegativeButton(getResources().getString(R.string.common_cancel_label), mNoMoveDialogListener)
						.setNeutralButton(getResources().getString(R.string.common_new_label), mNewDialogListener).setPositiveButton(getResources().getString(R.string.common_done_label), mYesMoveDialogListener).setMultiChoiceItems(ptrGroupNames, ptrGroupCheckStatus, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich, boolean aIsChecked) {
						// Each toggle keeps mMoveGroupList and the check array in step.
						if (aIsChecked) {
							mMoveGroupList.add(String.valueOf(ptrGroupInfo.get(aWhich).mGroupID));
						} else {
							mMoveGroupList.remove(String.valueOf(ptrGroupInfo.get(aWhich).mGroupID));
						}
						ptrGroupCheckStatus[aWhich] = aIsChecked;
					}
				}).create();
				returnDialog = dialog;
				break;
			// generic processing progress
			case 118:
				// Shown by NoSaveTask while the rollback runs.
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getResources().getString(R.string.msg_processing));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				returnDialog = progressDialog;
				break;
			case 10:
				returnDialog = CreateAddGroupDLG();
				break;
			// frequently used countries
			case 33:
				ptrLabels = null;
				// The frequent-country list depends on the focused address entry's country code in
				// mData6.
				EditEntry ptrEditEntry = findFocusEntry(mAddressEntries, mFocusEditText);
				if(ptrEditEntry != null) {
					int language = AddressUtility.getLocalDefaultLanguage(this);
					ptrLabels = AddressUtility.getFrequentlyCountryNameTable(this, ptrEditEntry.mData6, language);
				}
				dialog = new AlertDialog.Builder(this).setTitle(R.string.editor_select_country_title).setItems(ptrLabels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						mWhichCountryArea = -1;
						mWhichCountry = aWhich;
						aDialog.dismiss();
						EditEntry ptrEditEntry = findFocusEntry(mAddressEntries, mFocusEditText);
						if(ptrEditEntry != null) {
							int language = AddressUtility.getLocalDefaultLanguage(EditorActivity.this);
							String [] countryCodeTable = AddressUtility.getFrequentlyDisplayCountryCodeTable(EditorActivity.this, ptrEditEntry.mData6, language);
							String countryCode = countryCodeTable[mWhichCountry];
							// A plain country code leaves mWhichCountryArea at -1, so dialog 51
							// reads the frequent table.
							boolean isInteger = CommonUtility.isInteger(countryCode);
							// a numeric code stands for an area holding more countries
							if(!isInteger) {
								showDialog(51);
							}else {
								removeDialog(52);
								mWhichCountryArea = Integer.valueOf(countryCode);
								showDialog(52);
							}
						}
						// Removed so the next tap rebuilds it for whatever address is then
						// focused.
						EditorActivity.this.removeDialog(33);
					}
				}).create();
				returnDialog = dialog;
				break;
			// countries of the chosen area
			case 52:
				ptrLabels = null;
				// Lists the second-level country names in the local default language.
				ptrEditEntry = findFocusEntry(mAddressEntries, mFocusEditText);
				if(ptrEditEntry != null) {
					int language = AddressUtility.getLocalDefaultLanguage(this);
					ptrLabels = AddressUtility.getSecondDisplayCountryNameTable(this, language);
				}
				dialog = new AlertDialog.Builder(this).setTitle(R.string.editor_select_country_title).setItems(ptrLabels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						mWhichCountry = aWhich;
						showDialog(51);
						// Removed so a later area pick rebuilds the list.
						removeDialog(52);
					}
				}).create();
				returnDialog = dialog;
				break;
			// language for the chosen country
			case 51:
				// Languages come from Global.mSupportRecogLangName; each position also indexes
				// mSupportRecogLangTable.
				String[] languageList = new String[Global.mSupportRecogLangName.size()];
				for(int i=0; i < Global.mSupportRecogLangName.size(); i++){
					languageList[i] = Global.mSupportRecogLangName.get(i);
				}
				String countryName = "";
				ptrEditEntry = findFocusEntry(mAddressEntries, mFocusEditText);
				if(ptrEditEntry != null) {
					int language = AddressUtility.getLocalDefaultLanguage(this);
					// The title names the country from whichever table mWhichCountryArea selects.
					if(mWhichCountryArea == -1) {
						String [] mCountryNameList = AddressUtility.getFrequentlyCountryNameTable(this, ptrEditEntry.mData6, language);
						countryName = mCountryNameList[mWhichCountry];
					}else {
						String [] mCountryNameList = AddressUtility.getSecondDisplayCountryNameTable(this, language);
						countryName = mCountryNameList[mWhichCountry];
					}
				}
				String title = String.format(getResources().getString(R.string.editor_select_country_language_title), countryName);
				dialog = new AlertDialog.Builder(this).setTitle(title).setItems(languageList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						EditEntry ptrEditEntry = findFocusEntry(mAddressEntries, mFocusEditText);
						if(ptrEditEntry != null) {
							String [] countryNameTable;
							String [] countryCodeTable;
							if(mWhichCountryArea == -1) {
								// The tables are re-read in the chosen language, so the stored
								// name matches it.
								countryNameTable = AddressUtility.getFrequentlyCountryNameTable(EditorActivity.this, ptrEditEntry.mData6, Global.mSupportRecogLangTable.get(aWhich));
								countryCodeTable = AddressUtility.getFrequentlyDisplayCountryCodeTable(EditorActivity.this, ptrEditEntry.mData6, Global.mSupportRecogLangTable.get(aWhich));
							}else {
								countryNameTable = AddressUtility.getSecondDisplayCountryNameTable(EditorActivity.this, Global.mSupportRecogLangTable.get(aWhich));
								countryCodeTable = AddressUtility.getSecondDisplayCountryCodeTable(EditorActivity.this);
							}
							
							// The chosen code is recorded as user-defined, and the entry gets the
							// country name in mData5 and the code in mData6.
							AddressUtility.updateUserDefineCountryCode(EditorActivity.this, countryCodeTable[mWhichCountry]);
							ptrEditEntry.mData5 = countryNameTable[mWhichCountry];
							ptrEditEntry.mData6 = countryCodeTable[mWhichCountry];
							
							// The address parts become trimmed char arrays for the native
							// formatter; missing parts stay null.
							char[] ptrStreet = null;
							if (ptrEditEntry.mData1 != null) ptrStreet = ptrEditEntry.mData1.trim().toCharArray();
							char[] ptrCity = null;
							if (ptrEditEntry.mData2 != null) ptrCity = ptrEditEntry.mData2.trim().toCharArray();					
							char[] ptrState = null;
							if (ptrEditEntry.mData3 != null) ptrState = ptrEditEntry.mData3.trim().toCharArray();
							char[] ptrZip = null;
							if (ptrEditEntry.mData4 != null) ptrZip = ptrEditEntry.mData4.trim().toCharArray();
							char[] ptrCountryName = null;
							if (ptrEditEntry.mData5 != null) ptrCountryName = ptrEditEntry.mData5.trim().toCharArray();
							char[] ptrCountryCode = null;
							if (ptrEditEntry.mData6 != null) ptrCountryCode = ptrEditEntry.mData6.trim().toCharArray();
							int systemLang = WCXF_Utility.getSystemLanguage();
							int addressID = 0;
							if(ptrCountryName == null) {
								// buffer that the address SDK fills with the country name
								char[] tmpCountryName = new char[128];
								Arrays.fill(tmpCountryName, '\0');
								addressID = JNISDK_ADDR.AddressFormatID(ptrStreet, ptrCity, ptrState, ptrZip, tmpCountryName, -1, ptrCountryCode, Global.mSupportRecogLangTable.get(aWhich), systemLang);
								ptrEditEntry.mData5 = String.valueOf(tmpCountryName).trim();
							}else {
								addressID = JNISDK_ADDR.AddressFormatID(ptrStreet, ptrCity, ptrState, ptrZip, ptrCountryName, -1, ptrCountryCode, Global.mSupportRecogLangTable.get(aWhich), systemLang);
							}
							// The returned format id is stored as text in mData8.
							ptrEditEntry.mData8 = String.valueOf(addressID);
							if(mFocusEditText != null && countryNameTable != null) {
								mFocusEditText.setText(countryNameTable[mWhichCountry]);
							}						
						}
						// Removed so the title and list are rebuilt for the next country.
						removeDialog(51);
					}
				}).create();
				returnDialog = dialog;
				break;
			case 29:
				returnDialog = CreateAccountDLG();
				break;
			case 46:
				returnDialog = CreateJapanPhoneticDLG();
				break;
			case 47:
				returnDialog = CreateCustomPhoneticDLG();
				break;
			// save conflict: offer to save ignoring the row version
			case 81:
				dialog = new AlertDialog.Builder(this).setTitle(R.string.contact_optimistic_failure).setMessage(R.string.msg_ask_update_category_ignore_row_version)
						.setNegativeButton(getResources().getString(R.string.common_done_label), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface aDialog, int aWhich) {
								if (checkSaveAvailable()) {
									SaveDatabaseThread saveThread = new SaveDatabaseThread();
									if (saveThread != null) {
										// Same as the save button, but the thread ignores the row
										// version on this second attempt.
										saveThread.setIgnoreRowVersion(true);
										saveThread.start();
										showDialog(110);
										JNISDK.Disconnect();
									}
								} else {
									showDialog(67);
								}
							}
						}).setPositiveButton(getResources().getString(R.string.common_cancel_label), null).create();				
				returnDialog = dialog;
				break;
			// saving progress
			case 110:
				// Non-cancelable while the save thread runs; the handler removes it.
				ProgressDialog processingDialog = new ProgressDialog(this);
				processingDialog.setMessage(getResources().getString(R.string.image_preview_save_data_wait));
				processingDialog.setIndeterminate(true);
				processingDialog.setCancelable(false);
				returnDialog = processingDialog;
				break;
			default:
				returnDialog = super.onCreateDialog(aDialogID);
				break;
		}
		return returnDialog;
	}


    /**
     * Dialog 10: a single-line box (up to 100 characters, words capitalized) for a new group name.
     * Done adds the group with a random id to ptrGroupInfo and mMoveGroupList, then inserts it and
     * reopens dialog 6 unless the name is taken, which reopens 10 with a warning. Cancel and Back
     * reopen 6 when groups exist.
     */
    public Dialog CreateAddGroupDLG() {
        
        // Dialog 6 is removed so it is rebuilt with the new group when reopened.
        removeDialog(6);       
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editView = new EditText(this);
        if(editView != null){
            editView.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
            editView.setSingleLine();
            editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});        
            builder.setView(editView);
        }
        builder.setTitle(R.string.dialog_title_new_group);
        builder.setCancelable(true);
        
        builder.setNegativeButton(getResources().getString(R.string.common_done_label), 
                new Dialog.OnClickListener(){
                    public void onClick(DialogInterface aDialogInterface, int aWhich) {
                        removeDialog(10);
                        if(editView.getText().toString().length() > 0){
                            GroupInfo object = new GroupInfo();      
                            object.mGroupName = editView.getText().toString();
                            object.mGroupID = java.util.UUID.randomUUID().toString();   
                                                        
                            ptrGroupInfo.add(object);
                            mMoveGroupList.add(String.valueOf(object.mGroupID));
                            if(!CommonUtility.checkSameName(EditorActivity.this, object)){
                                WCXF_Utility.insertGroupRecord(EditorActivity.this, object);
                                WCXF_Utility.queryGroupRecord(EditorActivity.this, false);
                                showDialog(6);
                            }
                            else{
                                showDialog(10);
                                Toast.makeText(EditorActivity.this, R.string.group_warning_same_name_string, 
                                        Toast.LENGTH_LONG).show();
                            }                            
                        }
                        else{
                            // An empty name reopens the same dialog.
                            showDialog(10);
                        }
                    }
                });
        
        builder.setPositiveButton(getResources().getString(R.string.common_cancel_label), 
                new Dialog.OnClickListener(){                    
                    public void onClick(DialogInterface aDialogInterface, int aWhich) {
                        removeDialog(10);
                        if(ptrGroupInfo.size() > 0){
                            showDialog(6);
                        }
                    }
            
                });
        
        builder.setOnKeyListener(new Dialog.OnKeyListener(){

            @SuppressWarnings("deprecation")
            @Override
            public boolean onKey(DialogInterface aDialog,
                        int aKeyCode, KeyEvent event) {
                    if(aKeyCode == KeyEvent.KEYCODE_BACK){
                        removeDialog(10);
                        if(ptrGroupInfo.size() > 0){
                            showDialog(6);
                        }
                        return true;
                    }
                    return false;
                }    
            });
        return builder.create();            
    }

    /**
     * Dialog 47: an edit box prefilled with mSelectedEntry's text. Yes copies the text back into
     * that view; No and Back only remove the dialog, so the next show is prefilled afresh.
     */
    @SuppressWarnings("deprecation")
    private Dialog CreateCustomPhoneticDLG()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText getEditView = new EditText(this);
        if(getEditView != null){
            getEditView.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
            getEditView.setSingleLine();     
            if(mSelectedEntry != null)
                getEditView.setText(mSelectedEntry.getText().toString());
            getEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});                      
            builder.setView(getEditView);
        }
        builder.setCancelable(true);
        
        builder.setNegativeButton(getResources().getString(R.string.common_no_label), 
                new Dialog.OnClickListener(){

                    public void onClick(DialogInterface aDialogInterface, int aWhich) {
                        removeDialog(47);                        
                    }
                    
                });
        
        builder.setPositiveButton(getResources().getString(R.string.common_yes_label), 
                new Dialog.OnClickListener(){
            
                    public void onClick(DialogInterface aDialogInterface, int aWhich) {
                        if(getEditView.getText().toString() != null){
                            if(mSelectedEntry != null)
                                mSelectedEntry.setText(getEditView.getText().toString()); 
                            removeDialog(47);
                        }                        
                    }
            
                });
        
        builder.setOnKeyListener(new Dialog.OnKeyListener(){

            @SuppressWarnings("deprecation")
            @Override
            public boolean onKey(DialogInterface aDialog,
                        int aKeyCode, KeyEvent event) {
                    if(aKeyCode == KeyEvent.KEYCODE_BACK){
                        removeDialog(47);                        
                        return true;
                    }
                    return false;
                }    
            });
        return builder.create();            
    }
    
    /**
     * Dialog 46: a list whose first row is the custom option and whose other rows are candidates
     * from getPhoneticList of mSelectedString. Picking a candidate writes it into mSelectedEntry;
     * picking the first row opens dialog 47.
     */
    @SuppressWarnings("unchecked")
    private Dialog CreateJapanPhoneticDLG()
    {
        LinearLayout getLayoutView = null;        
        
        LayoutInflater layoutInflater = this.getLayoutInflater();
        if(layoutInflater != null)
        {
            getLayoutView = (LinearLayout) layoutInflater.inflate(R.layout.phoneticlist, null);
            if(getLayoutView != null)
            {  
                int index = 0;

                String getPhonetic = null;
                
                if(mSelectedString != null)
                {
                    getPhonetic = CommonUtility.getPhoneticList(this, mSelectedString);
                }
                
                if(getPhonetic != null)
                    getPhonetic.trim(); 

                // Count the '|' separated entries in the phonetic list
                int nameindex = 0, nameamount = 0;          
                // Counts the '|' separators; only text before the last one is listed, so
                // "ab|cd|ef" gives candidates ab and cd.
                if(getPhonetic != null && getPhonetic.length() > 0)
                {
                    for(int i = 0; i < getPhonetic.length(); i++) 
                    {
                        if(getPhonetic.charAt(i) == '|')
                        {
                            nameindex++;
                        }
                    }
                }
                
                nameamount = nameindex;
                final ArrayList<String> getPhoneticName = new ArrayList<String> (nameamount + 1);
                String getObject = getResources().getString(R.string.editor_phonetic_custom); 
                
                getPhoneticName.add(getObject);
                
                getObject = "";
                if(getPhonetic != null && getPhonetic.length() > 0)
                {
                    index = 0;
                    for(int i = 0; i < getPhonetic.length(); i++) 
                    {
                        if(index >= nameamount){
                            break;
                        }
                        
                        if(getPhonetic.charAt(i) == '|')
                        {
                            getPhoneticName.add(getObject);
                            
                            index++;
                            getObject = "";
                        }
                        else
                        {    
                            getObject += getPhonetic.charAt(i);
                        }
                    }
                }

                ListView phoneticlistview = (ListView) getLayoutView.findViewById(R.id.phoneticlistview);
                phoneticlistview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getPhoneticName));

                phoneticlistview.setOnKeyListener(new View.OnKeyListener() {
                    
                    public boolean onKey(View aView, int aKeyCode, KeyEvent aEvent) {
                        if(aKeyCode == KeyEvent.KEYCODE_BACK)
                        {
                            removeDialog(46);
                        }

                        return false;
                    }

                });
                phoneticlistview.setOnItemClickListener(new ListView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> aAdapterView, View aView, int aPosition, long aID)
                    {
                        // Removed first so the next show re-reads mSelectedString.
                        removeDialog(46);                        
                        mIsChange = true;
                        if(aPosition == 0)
                        {
                            showDialog(47);
                        }
                        else if(mSelectedEntry != null)
                        {
                            mSelectedEntry.setText(getPhoneticName.get(aPosition));
                        }
                    }
                });
            }
        }
        
        AlertDialog.Builder getBuilder = new AlertDialog.Builder(this);
        getBuilder.setCancelable(true);
        if(getLayoutView != null)
            getBuilder.setView(getLayoutView);      
        getBuilder.setTitle(getResources().getString(com.zenvetia.tipsmanager.R.string.app_name));
        return getBuilder.create();
    }
    
    /**
     * Returns the entry whose mFieldID equals the focused EditText's id, since the row click
     * handlers copy the field id into the view id; null when the view is null or the list is
     * empty.
     */
    private EditEntry findFocusEntry(ArrayList<EditEntry> aEntryList, EditText aFocusEdit)
    {
        EditEntry ptrEditEntry = null;
        
        if(aFocusEdit != null)
        {
            int nSize = aEntryList.size();
            for(int i = 0; i < nSize; i ++)
            {
                ptrEditEntry = aEntryList.get(i);
                if(ptrEditEntry != null)
                {
                    if(aFocusEdit.getId() == ptrEditEntry.mFieldID)
                    {
                        break;
                    }
                }
            }
        }
        
        return ptrEditEntry;
    }
    
    /**
     * Dialog 29: an expandable list of accounts and their categories, with the group
     * getAccountExpandList returned expanded. Picking a category stores it as the export target
     * (account 0 stores an empty name and type), records the index, and shows account and category
     * on the account button.
     */
    @SuppressWarnings("unchecked")
    private Dialog CreateAccountDLG()
    {
        mAccountNameList = new ArrayList<String>();
        mAccountTypeList = new ArrayList<String>();
        mGroupList = new ArrayList<List<String>>();
        mGroupIDList = new ArrayList<List<Long>>(); 
        mSelectAccoundIndex = -1;
        
        mExpandID = CommonUtility.getAccountExpandList(EditorActivity.this, mAccountNameList, mAccountTypeList,
                mGroupList, mGroupIDList); 
        
        LinearLayout ptrLayoutView = null;        
        LayoutInflater ptrLayoutInflater = this.getLayoutInflater();
        if(ptrLayoutInflater != null)
        {
            ptrLayoutView = (LinearLayout) ptrLayoutInflater.inflate(R.layout.expandlist, null);
            if(ptrLayoutView != null)
            {
                float getDensity = getResources().getDisplayMetrics().density;
                    
                mExpandList = (ExpandableListView) ptrLayoutView.findViewById(R.id.accountexpand);            
                mAdapter = new InfoDetailsAdapter(EditorActivity.this, mAccountNameList, mAccountTypeList,
                        mGroupList, getDensity);        
                if(mExpandList != null && mAdapter != null){
                    mExpandList.setAdapter(mAdapter);
                    mExpandList.expandGroup(mExpandID);
                    mExpandList
                    .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            // Keep only one account group expanded at a time
                            if (mExpandID != groupPosition) {
                                mExpandList.collapseGroup(mExpandID);
                                mExpandID = groupPosition;
                            }
                        }
                    });
                    
                    mExpandList
                    .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
        
                        @Override
                        public boolean onGroupClick(ExpandableListView aView,
                                View aTextView, int aAccountIndex, long aRowID) {
                            // false lets the list expand or collapse the group itself.
                            return false;
                        }
        
                    });
                    
                    mExpandList
                    .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
        
                        @Override
                        public boolean onChildClick(ExpandableListView aView,
                                View aTextView, int aAccountIndex, int aGroupIndex, long aRowID) {
        
                            // Removed before storing so the next open rebuilds the lists.
                            removeDialog(29);
                            
                            mSelectAccoundIndex =  aAccountIndex;
        
                            if(aAccountIndex == 0){
                                PreferenceInfo.getInstance().setTargetAccountName(EditorActivity.this, "");
                                PreferenceInfo.getInstance().setTargetAccountType(EditorActivity.this, "");                        
                                PreferenceInfo.getInstance().setTargetAccountCategory(EditorActivity.this,
                                        mGroupList.get(aAccountIndex).get(aGroupIndex));        
                                PreferenceInfo.getInstance().setTargetAccountCategoryID(EditorActivity.this,
                                        mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                            }                        
                            else{
                                PreferenceInfo.getInstance().setTargetAccountName(EditorActivity.this,
                                        mAccountNameList.get(aAccountIndex));
                                PreferenceInfo.getInstance().setTargetAccountType(EditorActivity.this,
                                        mAccountTypeList.get(aAccountIndex));                        
                                PreferenceInfo.getInstance().setTargetAccountCategory(EditorActivity.this,
                                        mGroupList.get(aAccountIndex).get(aGroupIndex));        
                                PreferenceInfo.getInstance().setTargetAccountCategoryID(EditorActivity.this,
                                        mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                            }
                            
                            String showmsg = mAccountNameList.get(aAccountIndex); 
                            showmsg += ("\n"+mGroupList.get(aAccountIndex).get(aGroupIndex));        
        
                            mAccountSpinner.setText(showmsg);
        
                            return false;
                        }
                    });
                }
            }        
        }
        AlertDialog.Builder getBuilder = new AlertDialog.Builder(this);
        if(getBuilder != null)
        {
            getBuilder.setCancelable(true);
            if(ptrLayoutView != null)
            {
                getBuilder.setView(ptrLayoutView);
            }
            
            getBuilder.setOnKeyListener(new AlertDialog.OnKeyListener()
            {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                    {
                    	// Back removes the dialog so it is rebuilt next time.
                    	removeDialog(29);
                    }                    
                    
                    return false;
                }       
            });    
            
            getBuilder.setOnCancelListener(new AlertDialog.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(29);
				}
			});
            
            getBuilder.setTitle(getResources().getString(R.string.common_export_contact_category_title));            
        }
        
        return getBuilder.create();
    }
    
    /**
     * Dialog 4 is removed because its labels depend on whether a photo exists; photo mode 2300 and
     * a zero batch count are set before the camera opens.
     */
    private void doOpenCameraAction()
    {
        removeDialog(4);
        Global.mPhotoMode = 2300;
        Global.mBatchCount = 0;
        CommonUtility.startCameraActivity(this, Camera.class, false, false, 0);
    }
    
    /**
     * Hands the front image to SelectImageActivity through Global.mJpegData with photo mode 2100.
     */
    private void doOpenCardAction()
    {
        removeDialog(4);
        
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if(ptrCardModel != null)
        {
            Global.mJpegData = ptrCardModel.mWCCardRecogInfo.mCardImageFront;
        }
        Global.mPhotoMode = 2100;

        Intent getIntent = new Intent(this, SelectImageActivity.class);
        if(getIntent != null)
        {
            getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(getIntent, 2100);   
        }    
        
    }
    
    /**
     * Opens the system image picker for any image type; the result arrives as request 2200.
     */
    private void doOpenAlbumAction()
    {
        removeDialog(4);
        Global.mPhotoMode = 2200;
        
        Intent getIntent = new Intent(Intent.ACTION_PICK);
        if(getIntent != null)
        {
            getIntent.setType("image/*"); 
            startActivityForResult(getIntent, 2200);
        }

    }
    
    /**
     * Clears the model photo, flags the change, and shows a bitmap drawn from the default drawable
     * after recycling the old one.
     */
    private void doRemovePhotoAction()
    {
        removeDialog(4);
        if(mPhoto != null && 
                        !mPhoto.isRecycled())
        {
            mPhoto.recycle();
        }

        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if(ptrCardModel != null)
        {
            ptrCardModel.mWCCardInfo.mPhotoImage = null;
            Global.mIsPhotoChange = true;
        }

        mPhoto = drawableToBitmap(getResources().getDrawable(R.drawable.editor_photo));
        mPhotoImageView.setImageBitmap(mPhoto);
    }
    
    /** Returns a bitmap of a drawable */
    Bitmap drawableToBitmap(Drawable aDrawable)
    {
        // Opaque drawables use RGB_565, others ARGB_8888 to keep alpha; the bitmap takes the
        // drawable's intrinsic size.
        Bitmap.Config config = aDrawable.getOpacity() != PixelFormat.OPAQUE ? 
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
         
        Bitmap getBitmap = Bitmap.createBitmap(aDrawable.getIntrinsicWidth(), aDrawable.getIntrinsicHeight(), config);

        Canvas getCanvas = new Canvas(getBitmap);
        if(getCanvas != null)
        {
                aDrawable.setBounds(0, 0, aDrawable.getIntrinsicWidth(), aDrawable.getIntrinsicHeight());
                aDrawable.draw(getCanvas);
        }

        return getBitmap;
    }  
    
    /**
     * Handles the category picker (201), the image picker (2200) and the image selection screen
     * (2400); any non-OK result is ignored.
     */
    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntentData) 
    {
        super.onActivityResult(aRequestCode, aResultCode, aIntentData);
        
        if (aResultCode != RESULT_OK) 
            return;
        
        switch(aRequestCode) 
        {
            case 201:
                if(aIntentData != null)
                {
                    String selectedGroupId = aIntentData.getStringExtra("SelectedGroupId");
    
                    PublicCategoryRepo repo = PublicCategoryRepo.getInstance(this);
                    PublicCategory category = repo.getPublicCategory(selectedGroupId);    
    
                    String getShowGroupName = (getResources().getString(R.string.editor_group_label) + ":" + category.name);
                    mGroupSpinner.setText(getShowGroupName);
    
                    WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
    
                    // The category name is set now, mSelectedGroupId takes the new id, and a
                    // differing card category marks a change.
                    ptrCardModel.mWCCardInfo.mCategoryName = category.name;
                    mSelectedGroupId = selectedGroupId;
                    if(!Objects.equals(ptrCardModel.mWCCardInfo.mCategoryID, mSelectedGroupId)) {
                        mIsChange = true;
                    } 
    
                    // A local broadcast sends a Progress status with the card id and a
                    // data-changed flag.
                    Intent localIntent = new Intent("com.zenvetia.wcc.SyncManager.BROADCAST");
                    localIntent.putExtra("com.zenvetia.wcc.SyncManager.STATUS", "Progress");
                    localIntent.putExtra("com.zenvetia.wcc.SyncManager.UUID", 
                            ptrCardModel.mWCCardInfo.mCardID);
                    localIntent.putExtra("com.zenvetia.wcc.SyncManager.DATACHANGED", true);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                }
                break;
                
            case 2200:
                if(aIntentData != null)
                {
                    Uri getUri = aIntentData.getData();
                    if((getUri != null) && ((getUri.getLastPathSegment()) != null))
                    {                    
                        String getFileName = BitmapUtility.getFilePathFromUri(getContentResolver(), getUri);
                        if(getFileName != null)
                        {
                            // Only files ending JPG or JPEG, in any case, are loaded; other files
                            // and failed loads fall through to the toast.
                            getFileName = getFileName.toUpperCase();
                            
                            if(getFileName.endsWith("JPG") 
                                            || getFileName.endsWith("JPEG"))
                            {
                                if(BitmapUtility.loadJpgFile(this, aIntentData, 
                                        1003))
                                {
                                    Intent getIntent = new Intent(this, SelectImageActivity.class);
                                    if(getIntent != null)
                                    {
                                        getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivityForResult(getIntent, 2400);  
                                        // The break skips the failure toast once the selection
                                        // screen starts.
                                        break;
                                    }
                                }                        
                            }
                        }
        
                        Toast.makeText(this, getResources().getString(R.string.image_preview_load_jpg_failed), 
                                        Toast.LENGTH_LONG).show();                        
                    }
                }
                break;
                
            case 2400:
                try
                {
                    // Clears the handed-over JPEG data and redraws the photo from the model;
                    // decode errors are ignored.
                    Global.mJpegData = null;
                    WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
                    if(ptrCardModel != null &&
                            ptrCardModel.mWCCardInfo.mPhotoImage != null)
                    {
                        if(mPhoto != null && 
                                        !mPhoto.isRecycled())
                        {
                            mPhoto.recycle();
                        }

                        int getViewWidth = (int) getResources().getDimension(R.dimen.cardholder_default_image_width);
                        int getViewHeight = (int) getResources().getDimension(R.dimen.cardholder_default_image_height);

                        mPhoto = BitmapUtility.loadBitmapFromData(ptrCardModel.mWCCardInfo.mPhotoImage, 
                                getViewWidth, getViewHeight);
                        if(mPhoto != null)
                            mPhotoImageView.setImageBitmap(mPhoto);
                    }

                }
                catch(Exception e)
                {

                }                
                break;
        }
    }    

	/**
	 * Back saves typed text and asks through dialog 5 when anything changed or in modes 1 and 3;
	 * otherwise it leaves. The search key is consumed and ignored.
	 */
	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		boolean getReturnValue = true;

		switch (aKeyCode) {

		case KeyEvent.KEYCODE_SEARCH:
			break;

		case KeyEvent.KEYCODE_BACK:
			InputMethodManager getImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if ( getImm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				getImm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			saveLayoutData();

			// Leave directly only when nothing has changed.
			if (Global.mIsPhotoChange || mIsOtherChange || mIsChange
					|| Global.mEditorMode == 1
					|| Global.mEditorMode == 3) {
				showDialog(5);
			} else {
				removeAllEntries();
				
				finish();
			}
			break;

		default:
			getReturnValue = super.onKeyDown(aKeyCode, aEvent);
			break;
		}

		return getReturnValue;
	}

	/**
	 * No items are added; the method only allows the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu aMenu) {
		super.onCreateOptionsMenu(aMenu);

		return true;
	}

	/**
	 * Item ids 1, 2 and 3 correspond to save, partial recognition and cancel.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem aItem) {
		boolean getReturnValue = true;

		InputMethodManager getImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if( getImm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			getImm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		switch (aItem.getItemId()) {
		case 1:
			if (checkSaveAvailable()) {
				SaveDatabaseThread getSaveDatabaseThread = new SaveDatabaseThread();

				if (getSaveDatabaseThread != null) {
					getSaveDatabaseThread.start();
				}

				showDialog(110);
			} else {
				showDialog(67);
			}
			break;
		case 2:
			doPartialRecognizeAction();
			break;
		case 3:
			// Leave directly only when nothing has changed.
			if (Global.mIsPhotoChange || mIsOtherChange || mIsChange
					|| Global.mEditorMode == 1
					|| Global.mEditorMode == 3) {
				showDialog(5);
			} else {
				removeAllEntries();
				
				finish();
			}
			break;

		default:
			getReturnValue = super.onOptionsItemSelected(aItem);
			break;
		}

		return getReturnValue;
	}

	/**
	 * Label arrays per field type; email and address share the general array. Unlisted types get
	 * null, so no picker opens.
	 */
	private String[] getLabelsForKind( int aKind) {
		String[] getKindArray = null;
		switch (aKind) {
		case 9:
		    getKindArray = getResources().getStringArray(R.array.EDITOR_IM_LABEL_ARRAY);
			break;
		case 6:
		    getKindArray = getResources().getStringArray(R.array.EDITOR_PHONE_LABEL_ARRAY);
			break;
		case 7:
		case 3:
		    getKindArray = getResources().getStringArray(R.array.EDITOR_GENERAL_LABEL_ARRAY);
			break;
		case 8:
		    getKindArray = getResources().getStringArray(R.array.EDITOR_WEBSITE_LABEL_ARRAY);
			break;
		case 10:
			getKindArray = getResources().getStringArray(R.array.EDITOR_DATE_LABEL_ARRAY);
			break;
		default:
		    break;
		}

		return getKindArray;
	}

	/**
	 * Mode 1 deletes the card's binary file and mode 4 frees the native binary bitmap; the export
	 * flag and focus id are reset so the next editor starts clean.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

		Global.mIsInsertContact = false;

        if( Global.mEditorMode == 1) {
            if( ptrCardModel != null) {
                try {
                    CommonUtility.deleteBinaryFile(getBaseContext(), ptrCardModel.mWCCardInfo.mCardID);
                } catch ( IOException getEx) {
                    getEx.printStackTrace();
                }
            }
        }

		if(  Global.mEditorMode == 4) {
			JNISDK.FreeBinaryBitmap();
		}

		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Global.mExportToSystemFromContact = false;
		Global.mFocusFieldID = -1;
	}



	/**
	 * Copies the main name field into the fixed name boxes, skipping boxes the current layout
	 * lacks: mData1 prefix, 2 given, 3 middle, 4 family, 5 suffix, 6 to 8 phonetic given, middle
	 * and family, 9 nickname.
	 */
	public void setMainNameField(WCXF_CardModel.WCCardField aWCCardField) {
		if (mNamePrefixView != null) {
			mNamePrefixView.setText(aWCCardField.mData1);
		}

		if (mNameGivenView != null) {
			mNameGivenView.setText(aWCCardField.mData2);
		}

		if (mNameMiddleView != null) {
			mNameMiddleView.setText(aWCCardField.mData3);
		}

		if (mNameFamilyView != null) {
			mNameFamilyView.setText(aWCCardField.mData4);
		}

		if (mNameSuffixView != null) {
			mNameSuffixView.setText(aWCCardField.mData5);
		}

		if (mNamePhoneticGivenView != null) {
			mNamePhoneticGivenView.setText(aWCCardField.mData6);
		}

		if (mNamePhoneticMiddleView != null) {
			mNamePhoneticMiddleView.setText(aWCCardField.mData7);
		}

		if (mNamePhoneticFamilyView != null) {
			mNamePhoneticFamilyView.setText(aWCCardField.mData8);
		}

		if (mNameNickView != null) {
			mNameNickView.setText(aWCCardField.mData9);
		}
	}

	/**
	 * Resets counters and appends one entry per card field to its type's list; the main name goes
	 * to the fixed boxes and only bumps the counter. Organization fields are grouped by mData11,
	 * then missing custom fields are filled in. The lists are not cleared here, so callers run
	 * removeAllEntries first.
	 */
	private void loadLayoutData() {
		mNameNumber = 0;
		mNickNameNumber = 0;
		mPhoneNumber = 0;
		mEmailNumber = 0;
		mIMNumber = 0;
		mAddressNumber = 0;
		mWebNumber = 0;
		mOrganizationNumber = 0;
		mDateNumber = 0;
		mNoteNumber = 0;
		mSexNumber = 0;
		mCustomNumber = 0;
		mBirthdayNumber = 0;
		mUnifiedBusinessNumber = 0;

        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel != null) {
            int nFieldSize = ptrCardModel.mWCCardField.size();
            for (int i = 0; i < nFieldSize; i++) {
                WCXF_CardModel.WCCardField ptrFieldInfo = ptrCardModel.mWCCardField .get(i);
                if (ptrFieldInfo != null) {
                    EditEntry ptrEntry = null;
                    switch (ptrFieldInfo.mFieldType) {
                        case 1:
                            if (ptrFieldInfo.mIsMain) {
                                setMainNameField(ptrFieldInfo);
                                mNameNumber++;
                            } else {
                                ptrEntry = EditEntry.newNameEntry(this, ptrFieldInfo, mNameNumber);
                                mNameEntries.add(ptrEntry);

                                mNameNumber++;
                            }
                            break;
                        case 3:
                            ptrEntry = EditEntry.newAddressEntry(this, ptrFieldInfo, false);
                            mAddressEntries.add(ptrEntry);
                            mAddressNumber++;
                            break;

                        case 6:
                            // The last argument is stored as the entry's key listener type; phones
                            // use 4, the other single fields 1.
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 4);
                            mPhoneEntries.add(ptrEntry);
                            mPhoneNumber++;
                            break;

                        case 7:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mEmailEntries.add(ptrEntry);
                            mEmailNumber++;
                            break;

                        case 8:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mWebEntries.add(ptrEntry);
                            mWebNumber++;
                            break;

                        case 9:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mImEntries.add(ptrEntry);
                            mIMNumber++;
                            break;

                        case 10:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mDateEntries.add(ptrEntry);
                            mDateNumber++;
                            break;

                        case 12:
                            ptrEntry = EditEntry.newSexEntry(this, ptrFieldInfo);
                            mSexEntries.add(ptrEntry);
                            mSexNumber++;
                            break;

                        case 11:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mNoteEntries.add(ptrEntry);
                            mNoteNumber++;
                            break;

                        case 15:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mNickNameEntries.add(ptrEntry);
                            mNickNameNumber++;
                            break;

                        case 16:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mBirthdayEntries.add(ptrEntry);
                            mBirthdayNumber++;
                            break;

                        case 14:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            mUnifiedBusinessNumberEntries.add(ptrEntry);
                            mUnifiedBusinessNumber++;
                            break;

                        case 1000:
                            ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
                            // A custom field whose setting is unknown yields null and is skipped.
                            if (ptrEntry != null) {
                                mCustomEntries.add(ptrEntry);
                                mCustomNumber++;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }

            // Collect the distinct organization ids of company, department and job title fields
            ArrayList<String> getOrgnizationTable = new ArrayList<String>();
            // Types 2, 4 and 5 share an organization id in mData11, and each distinct id is listed
            // once; company and title with id A plus a department with B give [A, B].
            for (WCXF_CardModel.WCCardField ptrField : ptrCardModel.mWCCardField) {
                if (ptrField.mFieldType == 2) {
                    boolean getIsExist = false;
                    for (String ptrID : getOrgnizationTable) {
                        if (ptrField.mData11 != null && ptrField.mData11.equals(ptrID)) {
                            getIsExist = true;
                            break;
                        }
                    }
                    if (!getIsExist) {
                        getOrgnizationTable.add(ptrField.mData11);
                    }
                } else if (ptrField.mFieldType == 4) {
                    boolean getIsExist = false;
                    for (String ptrID : getOrgnizationTable) {
                        if (ptrField.mData11 != null && ptrField.mData11.equals(ptrID)) {
                            getIsExist = true;
                            break;
                        }
                    }
                    if (!getIsExist) {
                        getOrgnizationTable.add(ptrField.mData11);
                    }
                } else if (ptrField.mFieldType == 5) {
                    boolean getIsExist = false;
                    for (String ptrID : getOrgnizationTable) {
                        if (ptrField.mData11 != null && ptrField.mData11.equals(ptrID)) {
                            getIsExist = true;
                            break;
                        }
                    }
                    if (!getIsExist) {
                        getOrgnizationTable.add(ptrField.mData11);
                    }
                }
            }

            for (String getOrganizationID : getOrgnizationTable) {
                WCXF_CardModel.WCCardField getCompanyField = null;
                WCXF_CardModel.WCCardField getJobTitleField = null;
                WCXF_CardModel.WCCardField getDepartmentField = null;
                // For each id the last company, department and title carrying it are picked, and
                // any of them may be null.
                for (WCXF_CardModel.WCCardField ptrFindCardField : ptrCardModel.mWCCardField) {
                    if (ptrFindCardField.mData11 != null && ptrFindCardField.mData11.equals(getOrganizationID)) {
                        if (ptrFindCardField.mFieldType == 2) {
                            getCompanyField = ptrFindCardField;
                        } else if (ptrFindCardField.mFieldType == 4) {
                            getDepartmentField = ptrFindCardField;
                        } else if (ptrFindCardField.mFieldType == 5) {
                            getJobTitleField = ptrFindCardField;
                        }
                    }
                }
                EditEntry ptrEntry = EditEntry.newOrganizationEntry(this,
                        getCompanyField, getDepartmentField, getJobTitleField);

                mOrganizationEntries.add(ptrEntry);
                mOrganizationNumber++;
            }
        }

        CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(this);
        List<Integer> list = cfRepo.getHashcodeList();

        // When some custom fields are present but not all, insert the missing ones
        // at their position in the stored list.
        if (mCustomEntries.size() != 0 && mCustomEntries.size() < list.size()) {
            // Inserting at index i keeps rows in the stored hash-code order; codes [a, b, c] with
            // only b on the card insert a at 0 and c at 2.
            for (int i = 0; i < list.size(); i++) {
                Integer code = list.get(i);
                boolean add = true;
                for (EditEntry ptrEntry : mCustomEntries) {
                    if (ptrEntry.mFieldSubtype == code) {
                        // exist, skip
                        add = false;
                        break;
                    }
                }
                if (add) {
                    WCXF_CardModel.WCCardField getNewCardFieldInfo = Objects.requireNonNull(Global.mCardModel.get(Global.mCardModelIndex)).new WCCardField();
                    getNewCardFieldInfo.mFieldType = 1000;
                    getNewCardFieldInfo.mIsExpand = true;
                    getNewCardFieldInfo.mFieldSubtype = code;
                    EditEntry ptrEntry = EditEntry.newFieldEntry(this,
                            getNewCardFieldInfo, 2);
                    if (ptrEntry != null) {
                        mCustomEntries.add( i, ptrEntry);
                        mCustomNumber++;
                    }
                }
            }
        }
	}

	// Remove the entry's field from the card model, update the counters and
	// remove the entry from its section.
	private void deleteEntryForView( EditEntry aEditEntry, int aCardModelIndex) {

        // Removes the first card field whose id equals the entry's id.
        WCXF_CardModel ptrCardModel = Global.mCardModel.get(aCardModelIndex);
        if (ptrCardModel != null) {
            int nFieldSize = ptrCardModel.mWCCardField.size();
            for (int i = 0; i < nFieldSize; i++) {
                WCXF_CardModel.WCCardField ptrWCCardField = ptrCardModel.mWCCardField
                        .get(i);
                if (ptrWCCardField != null
                        && ptrWCCardField.mFieldID == aEditEntry.mFieldID) {
                    ptrCardModel.mWCCardField.remove(i);
                    break;
                }
            }
        }

        // Counters drop by one, floored at 0. Deleting a custom row clears all custom rows and the
        // counter, matching newFieldtoLayout, which adds them together.
        if (aEditEntry.mFieldType == 1) {
            mNameNumber--;
            if (mNameNumber < 0) {
                mNameNumber = 0;
            }

        } else if (aEditEntry.mFieldType == 15) {
            mNickNameNumber--;
            if (mNickNameNumber < 0) {
                mNickNameNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 3) {
            mAddressNumber--;
            if (mAddressNumber < 0) {
                mAddressNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 100) {
            mOrganizationNumber--;
            if (mOrganizationNumber < 0) {
                mOrganizationNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 10) {
            mDateNumber--;
            if (mDateNumber < 0) {
                mDateNumber = 0;
            }

        } else if (aEditEntry.mFieldType == 7) {
            mEmailNumber--;
            if (mEmailNumber < 0) {
                mEmailNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 9) {
            mIMNumber--;
            if (mIMNumber < 0) {
                mIMNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 11) {
            mNoteNumber--;
            if (mNoteNumber < 0) {
                mNoteNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 6) {
            mPhoneNumber--;
            if (mPhoneNumber < 0) {
                mPhoneNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 12) {
            mSexNumber--;
            if (mSexNumber < 0) {
                mSexNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 8) {
            mWebNumber--;
            if (mWebNumber < 0) {
                mWebNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 14) {
            mUnifiedBusinessNumber--;
            if (mUnifiedBusinessNumber < 0) {
                mUnifiedBusinessNumber = 0;
            }
        } else if (aEditEntry.mFieldType == 1000) {
            mCustomNumber = 0;
            mCustomEntries.clear();
        } else if (aEditEntry.mFieldType == 16) {
            mBirthdayNumber--;
            if (mBirthdayNumber < 0) {
                mBirthdayNumber = 0;
            }
        }
        mIsChange = true;

        // The row is also taken out of whichever section list holds it, matched by field id;
        // mSections holds the same list objects as the per-type fields.
        int nSectionSize = mSections.size();
        for (int i = 0; i < nSectionSize; i++) {
            ArrayList<EditEntry> ptrSectionEntry = mSections.get(i);
            if (ptrSectionEntry != null) {
                int nEntrySize = ptrSectionEntry.size();
                for (int j = 0; j < nEntrySize; j++) {
                    EditEntry ptrEditEntry = ptrSectionEntry.get(j);
                    if (ptrEditEntry != null
                            && ptrEditEntry.mFieldID == aEditEntry.mFieldID) {
                        ptrSectionEntry.remove(j);
                        break;
                    }
                }
            }
        }
	}

	/**
	 * Find an entry by walking the view structure, looking for a valid tag, which should
	 * be an instance of {@link EditEntry}. This returns null when no valid {@link EditEntry}
	 * was found.
	 */
	private EditEntry findEntryForView(View aView) {
		EditEntry ptrEntry = null;
		for (;;) {
			// Walk up the view hierarchy until we find our requested tag.
			final Object tag = aView.getTag();
			if (tag != null && tag instanceof EditEntry) {
				// We found an entry, so return it.
				ptrEntry = (EditEntry) tag;
				break;
			}

			// Get a parent view and keep looking for the tag...
			final ViewParent getParentView = aView.getParent();
			// Stops at the root, whose parent is not a View.
			if( getParentView != null && getParentView instanceof View) {
				aView = (View) getParentView;
			} else {
				// Parent does not exist or is not a valid view, so stop
				// looking.
            	aView = null;
			}

			if( aView == null) {
				break;
			}
		}

		return ptrEntry;
	}

    // Writes the edited entries of one field type back into the card model at the given index
    private void saveEntries(ArrayList<EditEntry> EntryView, int Index, int fieldType) {
        // haveAddress and haveCompany record whether a type 3 or type 2 field was seen; at the end
        // they blank the display address or company when none was. Index picks the model from
        // Global.mCardModel.
        boolean haveAddress = false;
        boolean haveCompany = false;
        WCXF_CardModel ptrCardModel = Global.mCardModel.get(Index);
        int EntryViewCount = EntryView.size();
        for (int i = 0; i < EntryViewCount; i++) {
            boolean isFoundField = false;
            EditEntry ptrEditView = EntryView.get(i);
            // Organization rows (100) match model fields by organization id, not field id, and are
            // handled here before continue.
            if (fieldType == 100) {
                boolean isSaveCompany = true;
                boolean isUpdate = true;
                // All four boxes empty removes every company, department and title field with this
                // id.
                if (ptrEditView.getData1().length() <= 0
                        && ptrEditView.getData2().length() <= 0
                        && ptrEditView.getData3().length() <= 0
                        && ptrEditView.getData4().length() <= 0) {
                    isSaveCompany = false;
                }
                if (!isSaveCompany && ptrEditView.mOrganizationID != null) {
                    // Remove the fields of this organization
                    LinkedList<WCXF_CardModel.WCCardField> arrRemoveField = new LinkedList<WCXF_CardModel.WCCardField>();
                    for (WCXF_CardModel.WCCardField ptrFieldInfo : ptrCardModel.mWCCardField) {
                        if (ptrFieldInfo.mFieldType == 2
                                && ptrFieldInfo.mData11.equals(ptrEditView.mOrganizationID)) {
                            arrRemoveField.add(ptrFieldInfo);
                        } else if (ptrFieldInfo.mFieldType == 4
                                && ptrFieldInfo.mData11.equals(ptrEditView.mOrganizationID)) {
                            arrRemoveField.add(ptrFieldInfo);
                        } else if (ptrFieldInfo.mFieldType == 5
                                && ptrFieldInfo.mData11.equals(ptrEditView.mOrganizationID)) {
                            arrRemoveField.add(ptrFieldInfo);
                        }
                    }

                    for (WCXF_CardModel.WCCardField ptrFieldInfo : arrRemoveField) {
                        ptrCardModel.mWCCardField.remove(ptrFieldInfo);
                    }
                    arrRemoveField.clear();
                    isUpdate = false;
                    mIsChange = true;
                }
                if (isUpdate) {
                    String fieldValue = null;
                    boolean isFoundCompany = false;
                    // Find the company field
                    fieldValue = ptrEditView.getData1();
                    // An empty company name removes the field (blanking the display company if it
                    // was main); otherwise value and phonetic mData1 are updated. A missing
                    // company with text is added with a new id and becomes main if none was seen.
                    for (WCXF_CardModel.WCCardField ptrFieldInfo : ptrCardModel.mWCCardField) {
                        if (ptrFieldInfo.mFieldType == 2
                                && ptrFieldInfo.mData11.equals(ptrEditView.mOrganizationID)) {
                            isFoundCompany = true;
                            if (fieldValue != null && fieldValue.length() == 0) {
                                ptrCardModel.mWCCardField.remove(ptrFieldInfo);
                                mIsChange = true;
                                if (ptrFieldInfo.mIsMain) {
                                    ptrCardModel.mWCCardInfo.mDisplayCompany = "";
                                }
                            } else {
                                if (ptrFieldInfo.mFieldValue != null
                                        && ptrFieldInfo.mFieldValue.compareTo(fieldValue) != 0) {
                                    ptrFieldInfo.mFieldValue = fieldValue;
                                    mIsChange = true;
                                }
                                // Sub company
                                fieldValue = ptrEditView.getData2();
                                if (ptrFieldInfo.mData1 != null
                                        && ptrFieldInfo.mData1.compareTo(fieldValue) != 0) {
                                    ptrFieldInfo.mData1 = fieldValue;
                                    mIsChange = true;
                                }
                                if (ptrFieldInfo.mIsMain) {
                                    haveCompany = true;
                                    ptrCardModel.mWCCardInfo.mDisplayCompany = ptrFieldInfo.mFieldValue;
                                }
                            }
                            break;
                        }
                    }
                    // Add company if not found
                    if (!isFoundCompany && fieldValue != null && fieldValue.length() > 0) {
                        WCXF_CardModel.WCCardField ptrField = ptrCardModel.new WCCardField();
                        ptrField.mFieldType = 2;
                        ptrField.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                        ptrField.mFieldValue = fieldValue;
                        ptrField.mValueType = 4;
                        ptrField.mData11 = ptrEditView.mOrganizationID;
                        // Post-increment hands out the current next id and advances it.
                        ptrField.mFieldID = Global.mRecordFieldID++;
                        ptrField.mFieldSource = 0;
                        ptrField.mIsExport = true;
                        ptrField.mIsRear = false;
                        // Sub company
                        fieldValue = ptrEditView.getData2();
                        if (fieldValue != null && fieldValue.length() > 0) {
                            ptrField.mData1 = fieldValue;
                        }
                        if (!haveCompany) {
                            ptrField.mIsMain = true;
                            haveCompany = true;
                            ptrCardModel.mWCCardInfo.mDisplayCompany = ptrField.mFieldValue;
                        }
                        ptrCardModel.mWCCardField.add(ptrField);
                    }

                    // Find the department field
                    isFoundField = false;
                    // Department follows the company rule without the main flag.
                    fieldValue = ptrEditView.getData3();
                    for (WCXF_CardModel.WCCardField ptrFieldInfo : ptrCardModel.mWCCardField) {
                        if (ptrFieldInfo.mFieldType == 4
                                && ptrFieldInfo.mData11.equals(ptrEditView.mOrganizationID)) {
                            isFoundField = true;
                            if (fieldValue != null && fieldValue.length() == 0) {
                                ptrCardModel.mWCCardField.remove(ptrFieldInfo);
                                mIsChange = true;
                            } else {
                                if (ptrFieldInfo.mFieldValue != null
                                        && ptrFieldInfo.mFieldValue.compareTo(fieldValue) != 0) {
                                    ptrFieldInfo.mFieldValue = fieldValue;
                                    mIsChange = true;
                                }
                            }
                            break;
                        }
                    }
                    // Add department if not found
                    if (!isFoundField && fieldValue != null && fieldValue.length() > 0) {
                        WCXF_CardModel.WCCardField ptrField = ptrCardModel.new WCCardField();
                        ptrField.mFieldType = 4;
                        ptrField.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                        ptrField.mFieldValue = fieldValue;
                        ptrField.mValueType = 1;
                        ptrField.mData11 = ptrEditView.mOrganizationID;
                        ptrField.mFieldID = Global.mRecordFieldID++;
                        ptrField.mFieldSource = 0;
                        ptrField.mIsExport = true;
                        ptrField.mIsRear = false;
                        ptrCardModel.mWCCardField.add(ptrField);
                    }

                    // Find the title field
                    isFoundField = false;
                    // Job title follows the same rule as the department.
                    fieldValue = ptrEditView.getData4();
                    for (WCXF_CardModel.WCCardField ptrFieldInfo : ptrCardModel.mWCCardField) {
                        if (ptrFieldInfo.mFieldType == 5
                                && ptrFieldInfo.mData11.equals(ptrEditView.mOrganizationID)) {
                            isFoundField = true;
                            if (fieldValue != null && fieldValue.length() == 0) {
                                ptrCardModel.mWCCardField.remove(ptrFieldInfo);
                                mIsChange = true;
                            } else {
                                if (ptrFieldInfo.mFieldValue != null
                                        && ptrFieldInfo.mFieldValue.compareTo(fieldValue) != 0) {
                                    ptrFieldInfo.mFieldValue = fieldValue;
                                    mIsChange = true;
                                }
                            }
                            break;
                        }
                    }
                    // Add title if not found
                    if (!isFoundField && fieldValue != null && fieldValue.length() > 0) {
                        WCXF_CardModel.WCCardField ptrField = ptrCardModel.new WCCardField();
                        ptrField.mFieldType = 5;
                        ptrField.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                        ptrField.mFieldValue = fieldValue;
                        ptrField.mValueType = 1;
                        ptrField.mData11 = ptrEditView.mOrganizationID;
                        ptrField.mFieldID = Global.mRecordFieldID++;
                        ptrField.mFieldSource = 0;
                        ptrField.mIsExport = true;
                        ptrField.mIsRear = false;
                        ptrCardModel.mWCCardField.add(ptrField);
                    }
                }
                continue;
            }
            // Other types: walks the model for the field with the entry's id, noting addresses and
            // companies passed on the way.
            int fieldCount = ptrCardModel.mWCCardField.size();
            for (int j = 0; j < fieldCount; j++) {
                WCXF_CardModel.WCCardField ptrFieldInfo = ptrCardModel.mWCCardField.get(j);
                if (ptrFieldInfo.mFieldType == 3) {
                    haveAddress = true;
                } else if (ptrFieldInfo.mFieldType == 2) {
                    haveCompany = true;
                }
                if (ptrFieldInfo.mFieldID == ptrEditView.mFieldID) {
                    isFoundField = true;
                    // Save the field
                    ptrFieldInfo.mIsExport = ptrEditView.mIsExport;
                    switch (fieldType) {
                        case 1:
                            // A name row with all nine values empty is removed from the model.
                            boolean isSaveName = true;
                            if (ptrEditView.getData1().length() <= 0
                                    && ptrEditView.getData2().length() <= 0
                                    && ptrEditView.getData3().length() <= 0
                                    && ptrEditView.getData4().length() <= 0
                                    && ptrEditView.getData5().length() <= 0
                                    && ptrEditView.getData6().length() <= 0
                                    && ptrEditView.getData7().length() <= 0
                                    && ptrEditView.getData8().length() <= 0
                                    && ptrEditView.getData9().length() <= 0) {
                                isSaveName = false;
                            }
                            if (!isSaveName) {
                                ptrEditView.mIsExpand = false;
                                ptrCardModel.mWCCardField.remove(j);
                                mIsChange = true;
                            }
                            if (isSaveName) {
                                ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                                String fieldValue = ptrEditView.getData1();
                                if (ptrFieldInfo.mData1 != null) {
                                    // Values are overwritten only when a stored value exists and
                                    // differs, so a null model value stays null.
                                    if (ptrFieldInfo.mData1.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData1 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData2();
                                if (ptrFieldInfo.mData2 != null) {
                                    if (ptrFieldInfo.mData2.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData2 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData3();
                                if (ptrFieldInfo.mData3 != null) {
                                    if (ptrFieldInfo.mData3.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData3 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData4();
                                if (ptrFieldInfo.mData4 != null) {
                                    if (ptrFieldInfo.mData4.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData4 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData5();
                                if (ptrFieldInfo.mData5 != null) {
                                    if (ptrFieldInfo.mData5.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData5 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData6();
                                if (ptrFieldInfo.mData6 != null) {
                                    if (ptrFieldInfo.mData6.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData6 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData7();
                                if (ptrFieldInfo.mData7 != null) {
                                    if (ptrFieldInfo.mData7.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData7 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData8();
                                if (ptrFieldInfo.mData8 != null) {
                                    if (ptrFieldInfo.mData8.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData8 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData9();
                                if (ptrFieldInfo.mData9 != null) {
                                    if (ptrFieldInfo.mData9.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData9 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                // The display value is recomputed from given, middle and family
                                // names with the name-order preference.
                                fieldValue = WCXF_Utility.getCombinedName(
                                        ptrFieldInfo.mData2, ptrFieldInfo.mData3, ptrFieldInfo.mData4,
                                        PreferenceInfo.getInstance().getIndexByName(EditorActivity.this));
                                if (ptrFieldInfo.mFieldValue != null) {
                                    if (ptrFieldInfo.mFieldValue.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mFieldValue = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                ptrFieldInfo.mValueType = 4;
                            }
                            break;
                        case 3:
                            boolean isSaveAddress = true;
                            if (ptrEditView.getData1().length() <= 0
                                    && ptrEditView.getData2().length() <= 0
                                    && ptrEditView.getData3().length() <= 0
                                    && ptrEditView.getData4().length() <= 0
                                    && ptrEditView.getData5().length() <= 0) {
                                isSaveAddress = false;
                            }
                            if (!isSaveAddress) {
                                ptrEditView.mIsExpand = false;
                                ptrCardModel.mWCCardField.remove(j);
                                mIsChange = true;
                            }
                            if (isSaveAddress) {
                                ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                                String fieldValue = ptrEditView.getData1();
                                if (ptrFieldInfo.mData1 != null) {
                                    if (ptrFieldInfo.mData1.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData1 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData2();
                                if (ptrFieldInfo.mData2 != null) {
                                    if (ptrFieldInfo.mData2.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData2 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData3();
                                if (ptrFieldInfo.mData3 != null) {
                                    if (ptrFieldInfo.mData3.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData3 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData4();
                                if (ptrFieldInfo.mData4 != null) {
                                    if (ptrFieldInfo.mData4.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData4 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData5();
                                if (ptrFieldInfo.mData5 != null) {
                                    if (ptrFieldInfo.mData5.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData5 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData6();
                                if (ptrFieldInfo.mData6 != null) {
                                    if (ptrFieldInfo.mData6.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData6 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData7();
                                if (ptrFieldInfo.mData7 != null) {
                                    if (ptrFieldInfo.mData7.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData7 = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                fieldValue = ptrEditView.getData8();
                                if (ptrFieldInfo.mData8 != null) {
                                    if (ptrFieldInfo.mData8.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mData8 = fieldValue;
                                        mIsChange = true;
                                    }
                                }

                                // The subtype comes from mAddressEntries at the same index i,
                                // which lines up because saveLayoutData passes mAddressEntries for
                                // type 3.
                                if (ptrFieldInfo.mFieldSubtype != mAddressEntries.get(i).mFieldSubtype) {
                                    ptrFieldInfo.mFieldSubtype = mAddressEntries.get(i).mFieldSubtype;
                                    mIsChange = true;
                                }
                                fieldValue = WCXF_Utility.getCombinedAddress(
                                        ptrFieldInfo,
                                        ptrCardModel.mWCCardInfo.mCardFrontRecogLang,
                                        ptrCardModel.mWCCardInfo.mCardRearRecogLang);
                                if (ptrFieldInfo.mFieldValue.compareTo(fieldValue) != 0) {
                                    ptrFieldInfo.mFieldValue = fieldValue;
                                    mIsChange = true;
                                }
                                ptrFieldInfo.mValueType = 4;
                            }
                            break;
                        // Custom fields update only their text.
                        case 1000:
                            String fieldText = ptrEditView.getData1();
                            if (ptrFieldInfo.mFieldValue.compareTo(fieldText) != 0) {
                                ptrFieldInfo.mFieldValue = fieldText;
                                mIsChange = true;
                            }
                            break;
                        default:
                            // Empty text leaves the stored field untouched.
                            if (ptrEditView.getData1().length() != 0) {
                                String fieldValue = ptrEditView.getData1();
                                if (ptrFieldInfo.mFieldValue != null) {
                                    if (ptrFieldInfo.mFieldValue.compareTo(fieldValue) != 0) {
                                        ptrFieldInfo.mFieldValue = fieldValue;
                                        mIsChange = true;
                                    }
                                }
                                if (ptrFieldInfo.mFieldSubtype != ptrEditView.mFieldSubtype) {
                                    ptrFieldInfo.mFieldSubtype = ptrEditView.mFieldSubtype;
                                    mIsChange = true;
                                }
                                ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                                if (fieldType == 2) {
                                    ptrFieldInfo.mValueType = 4;
                                    ptrFieldInfo.mData1 = ptrEditView.getData2();
                                }
                            }
                            break;
                    }
                    break;
                }
            }
            // No model field has this id, so the entry is new: a field is created when it holds
            // text, and mIsChange is set either way.
            if (!isFoundField) {
                mIsChange = true;
                switch (fieldType) {
                    case 1:
                        boolean isSaveField = true;
                        if (ptrEditView.getData1().length() <= 0
                                && ptrEditView.getData2().length() <= 0
                                && ptrEditView.getData3().length() <= 0
                                && ptrEditView.getData4().length() <= 0
                                && ptrEditView.getData5().length() <= 0
                                && ptrEditView.getData6().length() <= 0
                                && ptrEditView.getData7().length() <= 0
                                && ptrEditView.getData8().length() <= 0
                                && ptrEditView.getData9().length() <= 0) {
                            isSaveField = false;
                        }
                        if (isSaveField) {
                            WCXF_CardModel.WCCardField ptrField = ptrCardModel.new WCCardField();
                            ptrField.mData1 = ptrEditView.getData1();
                            ptrField.mData2 = ptrEditView.getData2();
                            ptrField.mData3 = ptrEditView.getData3();
                            ptrField.mData4 = ptrEditView.getData4();
                            ptrField.mData5 = ptrEditView.getData5();
                            ptrField.mData6 = ptrEditView.getData6();
                            ptrField.mData7 = ptrEditView.getData7();
                            ptrField.mData8 = ptrEditView.getData8();
                            ptrField.mData9 = ptrEditView.getData9();
                            ptrField.mFieldID = ptrEditView.mFieldID;
                            ptrField.mFieldType = ptrEditView.mFieldType;
                            ptrField.mFieldSubtype = ptrEditView.mFieldSubtype;
                            ptrField.mFieldValue = WCXF_Utility.getCombinedName(
                                    ptrField.mData2, ptrField.mData3, ptrField.mData4,
                                    PreferenceInfo.getInstance().getIndexByName(EditorActivity.this),
                                    PreferenceInfo.getInstance().getIndexByEastName(EditorActivity.this));
                            ptrField.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrField.mValueType = 4;
                            ptrField.mIsExpand = ptrEditView.mIsExpand;
                            ptrField.mIsExport = ptrEditView.mIsExport;
                            ptrField.mFieldOrder = ptrEditView.mFieldOrder;

                            // The first new name becomes main when the card has no display name.
                            if (ptrCardModel.mWCCardInfo.mDisplayName == null
                                    || ptrCardModel.mWCCardInfo.mDisplayName.length() == 0) {
                                ptrField.mIsMain = true;
                                ptrCardModel.mWCCardInfo.mDisplayName = ptrField.mFieldValue;
                                ptrCardModel.mWCCardInfo.mFirstName = ptrField.mData2;
                                ptrCardModel.mWCCardInfo.mMiddleName = ptrField.mData3;
                                ptrCardModel.mWCCardInfo.mLastName = ptrField.mData4;
                            }
                            ptrCardModel.mWCCardField.add(ptrField);
                        }
                        break;
                    case 3:
                        boolean isSaveAdd = true;
                        if (ptrEditView.getData1().length() <= 0
                                && ptrEditView.getData2().length() <= 0
                                && ptrEditView.getData3().length() <= 0
                                && ptrEditView.getData4().length() <= 0
                                && ptrEditView.getData5().length() <= 0) {
                            isSaveAdd = false;
                        }
                        if (isSaveAdd) {
                            WCXF_CardModel.WCCardField ptrField = ptrCardModel.new WCCardField();
                            ptrField.mData1 = ptrEditView.getData1();
                            ptrField.mData2 = ptrEditView.getData2();
                            ptrField.mData3 = ptrEditView.getData3();
                            ptrField.mData4 = ptrEditView.getData4();
                            ptrField.mData5 = ptrEditView.getData5();
                            ptrField.mData6 = ptrEditView.getData6();
                            ptrField.mData7 = ptrEditView.getData7();
                            ptrField.mData8 = ptrEditView.getData8();
                            ptrField.mFieldID = ptrEditView.mFieldID;
                            ptrField.mFieldType = ptrEditView.mFieldType;
                            ptrField.mFieldSubtype = ptrEditView.mFieldSubtype;
                            ptrField.mFieldValue = WCXF_Utility.getCombinedAddress(
                                    ptrField,
                                    ptrCardModel.mWCCardInfo.mCardFrontRecogLang,
                                    ptrCardModel.mWCCardInfo.mCardRearRecogLang);
                            ptrField.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrField.mValueType = 4;
                            ptrField.mIsExpand = ptrEditView.mIsExpand;
                            ptrField.mIsExport = ptrEditView.mIsExport;
                            // A new address becomes main when no address was seen in the model.
                            if (!haveAddress) {
                                ptrField.mIsMain = true;
                                ptrCardModel.mWCCardInfo.mDisplayAddress = ptrField.mFieldValue;
                            }
                            ptrCardModel.mWCCardField.add(ptrField);
                        }
                        break;
                    case 1000:
                        boolean isSave = true;
                        if (ptrEditView.getData1().length() > 0) {
                            isSave = true;
                        } else {
                            isSave = false;
                        }
                        if (isSave) {
                            WCXF_CardModel.WCCardField ptrField = ptrCardModel.new WCCardField();
                            ptrField.mFieldValue = ptrEditView.getData1();
                            ptrField.mFieldID = ptrEditView.mFieldID;
                            ptrField.mFieldType = ptrEditView.mFieldType;
                            ptrField.mFieldSubtype = ptrEditView.mFieldSubtype;
                            ptrField.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrField.mIsExport = ptrEditView.mIsExport;
                            ptrField.mValueType = 1;
                            ptrCardModel.mWCCardField.add(ptrField);
                        }
                        break;
                    default:
                        isSave = true;
                        if (ptrEditView.getData1().length() > 0) {
                            isSave = true;
                        } else {
                            isSave = false;
                        }
                        if (isSave) {
                            WCXF_CardModel.WCCardField ptrField = ptrCardModel.new WCCardField();
                            ptrField.mFieldValue = ptrEditView.getData1();
                            ptrField.mFieldID = ptrEditView.mFieldID;
                            ptrField.mFieldType = ptrEditView.mFieldType;
                            ptrField.mFieldSubtype = ptrEditView.mFieldSubtype;
                            ptrField.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrField.mIsExport = ptrEditView.mIsExport;
                            // Dates (type 10) get value type 3; other single fields get 1.
                            if (fieldType == 10) {
                                ptrField.mValueType = 3;
                            } else {
                                ptrField.mValueType = 1;
                            }
                            ptrCardModel.mWCCardField.add(ptrField);
                        }
                        break;
                }
            }
        }
        if (fieldType == 3) {
            if (!haveAddress) {
                ptrCardModel.mWCCardInfo.mDisplayAddress = "";
            }
        }
        if (fieldType == 2) {
            if (!haveCompany) {
                ptrCardModel.mWCCardInfo.mDisplayCompany = "";
            }
        }
    }


	/**
	 * Updating the main name field. If any of the values of the detailed name
	 * fields are changed from the original values, then the main name field
	 * will be updated to synchronize with those values.
	 * 
	 * @param aFieldInfo
	 *            Name field to be updated.
	 */
    private void updateNameField(WCXF_CardModel.WCCardField aFieldInfo) {
		String getData = mNameGivenView.getText().toString();
		// isHaveData becomes true once any box or stored part is non-empty, and it chooses between
		// rebuilding the display name and removing the main name.
		boolean isHaveData = (getData.length() > 0) ? true : false;

		if (getData != null && aFieldInfo.mData2 != null
				&& aFieldInfo.mData2.compareTo(getData) != 0) {
			aFieldInfo.mData2 = getData;
			mIsChange = true;
		}

		getData = mNameFamilyView.getText().toString();
		if (!isHaveData) {
			isHaveData = (getData.length() > 0) ? true : false;
		}

		if (getData != null && aFieldInfo.mData4 != null
				&& aFieldInfo.mData4.compareTo(getData) != 0) {
			aFieldInfo.mData4 = getData;
			mIsChange = true;
		}

		if (mNameNickView != null) {
			getData = mNameNickView.getText().toString();
		} else {
			getData = "";
		}

		if (!isHaveData) {
			isHaveData = (getData.length() > 0) ? true : false;
		}

		if (getData != null && aFieldInfo.mData9 != null
				&& aFieldInfo.mData9.compareTo(getData) != 0) {
			aFieldInfo.mData9 = getData;
			mIsChange = true;
		}
		
		if (mNamePhoneticGivenView != null) {
			getData = mNamePhoneticGivenView.getText().toString();

			if (!isHaveData) {
				isHaveData = (getData.length() > 0) ? true : false;
			}

			if (getData != null && aFieldInfo.mData6 != null
					&& aFieldInfo.mData6.compareTo(getData) != 0) {
				aFieldInfo.mData6 = getData;
				mIsChange = true;
			}
		}
		if (mNamePhoneticFamilyView != null) {
			getData = mNamePhoneticFamilyView.getText().toString();

			if (!isHaveData) {
				isHaveData = (getData.length() > 0) ? true : false;
			}

			if (getData != null && aFieldInfo.mData8 != null
					&& aFieldInfo.mData8.compareTo(getData) != 0) {
				aFieldInfo.mData8 = getData;
				mIsChange = true;
			}
		}

		// The expanded layout reads the extra boxes; the compact layout takes prefix, middle and
		// suffix from stored values.
		if (mIsNameMore) {
			getData = mNamePrefixView.getText().toString();
			if (!isHaveData) {
				isHaveData = (getData.length() > 0) ? true : false;
			}
			if (getData != null && aFieldInfo.mData1.compareTo(getData) != 0) {
				aFieldInfo.mData1 = getData;
				mIsChange = true;
			}

			if (mNameMiddleView != null) {
				getData = mNameMiddleView.getText().toString();
				if (!isHaveData) {
					isHaveData = (getData.length() > 0) ? true : false;
				}
				if (getData != null && aFieldInfo.mData3.compareTo(getData) != 0) {
					aFieldInfo.mData3 = getData;
					mIsChange = true;
				}
			}

			getData = mNameSuffixView.getText().toString();
			if (!isHaveData) {
				isHaveData = (getData.length() > 0) ? true : false;
			}
			if (getData != null && aFieldInfo.mData5.compareTo(getData) != 0) {
				aFieldInfo.mData5 = getData;
				mIsChange = true;
			}

			if (mNamePhoneticMiddleView != null) {
				getData = mNamePhoneticMiddleView.getText().toString();
				if (!isHaveData) {
					isHaveData = (getData.length() > 0) ? true : false;
				}
				if (getData != null && aFieldInfo.mData7.compareTo(getData) != 0) {
					aFieldInfo.mData7 = getData;
					mIsChange = true;
				}
			}

		} else {
			getData = aFieldInfo.mData1;
			if (!isHaveData) {
				isHaveData = (getData.length() > 0) ? true : false;
			}

			getData = aFieldInfo.mData3;
			if (!isHaveData) {
				isHaveData = (getData.length() > 0) ? true : false;
			}

			getData = aFieldInfo.mData5;
			if (!isHaveData) {
				isHaveData = (getData.length() > 0) ? true : false;
			}
		}

		// Combines the parts with both name-order preferences and copies the result into the
		// card's display name fields.
		if (isHaveData) {
			// Combined name
			getData = WCXF_Utility.getCombinedName(aFieldInfo.mData2,
					aFieldInfo.mData3, aFieldInfo.mData4, PreferenceInfo
							.getInstance().getIndexByName(this),
					PreferenceInfo.getInstance().getIndexByEastName(this));
			if (getData != null && aFieldInfo.mFieldValue.compareTo(getData) != 0) {
				aFieldInfo.mFieldValue = getData;
			}

			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
			if (ptrCardModel != null
					&& ptrCardModel.mWCCardInfo.mDisplayName
							.compareTo(aFieldInfo.mFieldValue) != 0) {
				ptrCardModel.mWCCardInfo.mDisplayName = aFieldInfo.mFieldValue;
				ptrCardModel.mWCCardInfo.mFirstName = aFieldInfo.mData2;
				ptrCardModel.mWCCardInfo.mMiddleName = aFieldInfo.mData3;
				ptrCardModel.mWCCardInfo.mLastName = aFieldInfo.mData4;
			}
		} else {
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
			if (ptrCardModel != null && WCXF_Utility.removeMainName(ptrCardModel)) {
				ptrCardModel.mWCCardInfo.mDisplayName = "";
				ptrCardModel.mWCCardInfo.mFirstName = "";
				ptrCardModel.mWCCardInfo.mMiddleName = "";
				ptrCardModel.mWCCardInfo.mLastName = "";
			}
		}
	}

	/**
	 * Saves latest data entered by the user to
	 * {@link com.zenvetia.bcr.worldcard.model.Global#mCardModel}.
	 */
	private void saveLayoutData() {
		// Every section is saved first, then a name with CJK characters is promoted, then missing
		// main fields are chosen; the later steps rely on the saved fields.
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

		if (ptrCardModel != null) {
			saveEntries(mNameEntries, 0, 1);
			saveEntries(mPhoneEntries, 0, 6);
			saveEntries(mEmailEntries, 0, 7);
			saveEntries(mAddressEntries, 0, 3);
			saveEntries(mWebEntries, 0, 8);
			saveEntries(mImEntries, 0, 9);
			saveEntries(mOrganizationEntries, 0, 100);
			saveEntries(mDateEntries, 0, 10);
			saveEntries(mSexEntries, 0, 12);
			saveEntries(mNoteEntries, 0, 11);
			saveEntries(mCustomEntries, 0, 1000);
			saveEntries(mNickNameEntries, 0, 15);
			// Birthday field
			saveEntries(mBirthdayEntries, 0, 16);
			// Unified Business Number
			saveEntries(mUnifiedBusinessNumberEntries, 0, 14);
			replaceMainNameField(ptrCardModel);
			foundMainField(0);
		}
	}

	/**
	 * It is used for selecting and replacing the most suitable main name field.
	 * 
	 * @param ptrCardModel
	 *            Card instance to be updated.
	 */
	private void replaceMainNameField(WCXF_CardModel ptrCardModel) {
		// The field is removed and reinserted at index 0; the break right after keeps the for-each
		// from continuing over the changed list. A name containing a character in 0x4E00 to 0x9FA5
		// becomes main.
		for (WCXF_CardModel.WCCardField ptrField : ptrCardModel.mWCCardField) {
			if (ptrField.mFieldType == 1) {
				// If EAST name exists always replace the main name with it.
				String data = ptrField.mFieldValue;
				boolean isEastName = false;
				for (int index = 0; index < data.length(); index++) {
					if (data.charAt(index) >= 0x4E00 && data.charAt(index) <= 0x9fa5) {
						isEastName = true;
						break;
					}
				}
				if (isEastName) {
					WCXF_CardModel.WCCardField mainFieldInfo = WCXF_Utility
							.getMainName(ptrCardModel);
					if (mainFieldInfo != null) {
						mainFieldInfo.mIsMain = false;
					}

					ptrCardModel.mWCCardField.remove(ptrField);
					ptrField.mIsMain = true;
					ptrCardModel.mWCCardInfo.mDisplayName = ptrField.mFieldValue;
					ptrCardModel.mWCCardInfo.mFirstName = ptrField.mData2;
					ptrCardModel.mWCCardInfo.mMiddleName = ptrField.mData3;
					ptrCardModel.mWCCardInfo.mLastName = ptrField.mData4;
					ptrCardModel.mWCCardField.add(0, ptrField);
					break;
				}
			}
		}
	}

	/**
	 * It is used for updating the main field of specified card model.
	 * 
	 * @param aCardModelIndex
	 *            Index of card instance to be updated.
	 */
    private void foundMainField(int aCardModelIndex) {
		// First pass checks for an exported main address, company and name; the second marks the
		// first exported field of each missing kind as main and copies its display values. Kinds
		// still missing get blank display values.
		boolean isMainBaseAddress = false;
		boolean isMainBaseCompany = false;
		boolean isMainBaseName = false;

		WCXF_CardModel ptrCardModel = Global.mCardModel.get(aCardModelIndex);
		for (WCXF_CardModel.WCCardField ptrFieldInfo : ptrCardModel.mWCCardField) {
			if (ptrFieldInfo.mFieldType == 3
					&& ptrFieldInfo.mIsMain && ptrFieldInfo.mIsExport) {
				isMainBaseAddress = true;
				continue;
			} else if (ptrFieldInfo.mFieldType == 2
					&& ptrFieldInfo.mIsMain && ptrFieldInfo.mIsExport) {
				isMainBaseCompany = true;
				continue;
			} else if (ptrFieldInfo.mFieldType == 1
					&& ptrFieldInfo.mIsMain && ptrFieldInfo.mIsExport) {
				isMainBaseName = true;
				continue;
			}
		}

		if (!isMainBaseAddress || !isMainBaseCompany || !isMainBaseName) {
			for (WCXF_CardModel.WCCardField ptrFieldInfo : ptrCardModel.mWCCardField) {
				if (!isMainBaseAddress
						&& ptrFieldInfo.mFieldType == 3
						&& ptrFieldInfo.mIsExport) {
					isMainBaseAddress = true;
					mIsChange = true;
					ptrFieldInfo.mIsMain = true;
					ptrCardModel.mWCCardInfo.mDisplayAddress = WCXF_Utility
							.getCombinedAddress(
									ptrFieldInfo,
									ptrCardModel.mWCCardInfo.mCardFrontRecogLang,
									ptrCardModel.mWCCardInfo.mCardRearRecogLang);
				}

				if (!isMainBaseCompany
						&& ptrFieldInfo.mFieldType == 2
						&& ptrFieldInfo.mIsExport) {
					isMainBaseCompany = true;
					mIsChange = true;
					ptrFieldInfo.mIsMain = true;
					ptrCardModel.mWCCardInfo.mDisplayCompany = ptrFieldInfo.mFieldValue;
				}

				if (!isMainBaseName
						&& ptrFieldInfo.mFieldType == 1
						&& ptrFieldInfo.mIsExport) {
					isMainBaseName = true;
					mIsChange = true;
					ptrFieldInfo.mIsMain = true;

					// Combined name
					ptrFieldInfo.mFieldValue = WCXF_Utility.getCombinedName(
							ptrFieldInfo.mData2, ptrFieldInfo.mData3,
							ptrFieldInfo.mData4, PreferenceInfo.getInstance()
									.getIndexByName(this), PreferenceInfo
									.getInstance().getIndexByEastName(this));
					ptrCardModel.mWCCardInfo.mDisplayName = ptrFieldInfo.mFieldValue;
					ptrCardModel.mWCCardInfo.mFirstName = ptrFieldInfo.mData2;
					ptrCardModel.mWCCardInfo.mMiddleName = ptrFieldInfo.mData3;
					ptrCardModel.mWCCardInfo.mLastName = ptrFieldInfo.mData4;
				}
			}
		}

		if (!isMainBaseAddress) {
			ptrCardModel.mWCCardInfo.mDisplayAddress = "";
		}
		if (!isMainBaseCompany) {
			ptrCardModel.mWCCardInfo.mDisplayCompany = "";
		}
		if (!isMainBaseName) {
			ptrCardModel.mWCCardInfo.mDisplayName = "";
			ptrCardModel.mWCCardInfo.mFirstName = "";
			ptrCardModel.mWCCardInfo.mLastName = "";
		}
	}

	/**
	 * Creates and attaches associated views to their appropriate container
	 * views.
	 */
    private void buildViews() {
		// Rows are rebuilt from scratch in this on-screen order; the crop is redrawn afterwards
		// because mFieldRect survives the rebuild.
		mFieldLayout.removeAllViews();

		// Building each different section of card fields .
		buildViewsForSection(mNameEntries, 1, getResources().getString(R.string.common_name_label));

		buildViewsForSection(mPhoneEntries, 6, getResources().getString(R.string.common_phone_label));

		buildViewsForSection(mEmailEntries, 7, getResources().getString(R.string.common_email_label));

		buildViewsForSection(mImEntries, 9, getResources().getString(R.string.common_im_label));

		buildViewsForSection(mAddressEntries, 3, getResources().getString(R.string.editor_separator_address));

		buildViewsForSection(mWebEntries, 8, getResources().getString(R.string.common_website_label));

		buildViewsForSection(mOrganizationEntries, 100, getResources().getString(R.string.common_organization_label));

		buildViewsForSection(mBirthdayEntries, 16, getResources().getString(R.string.common_birthday_label));

		buildViewsForSection(mDateEntries, 10, getResources().getString(R.string.editor_separator_date));

		buildViewsForSection(mUnifiedBusinessNumberEntries, 14, getResources().getString(R.string.editor_hint_corporate_number_label));

		buildViewsForSection(mNickNameEntries, 15, getResources().getString(R.string.common_nickname_label));

		buildViewsForSection(mCustomEntries, 1000, getResources().getString(R.string.common_custom_label));

		buildViewsForSection(mNoteEntries, 11, getResources().getString(R.string.common_notes_label));

		if ((Global.mEditorMode == 1
				|| Global.mEditorMode == 4 || (!Global.mCardHolderMode && Global.mEditorMode == 5))) {
			if (mFieldRect.left > 0 && mFieldRect.top > 0 && mFieldRect.right > 0
					&& mFieldRect.bottom > 0) {
				setFieldImage(mFieldRect.left, mFieldRect.top,
						mFieldRect.right, mFieldRect.bottom, mFieldSource);
			}
		}
	}

	/**
	 * Shows the crop of the field's box from the binarized card side: source 2 uses the rear,
	 * other nonzero sources the front, and 0 or a negative coordinate hides the strip. The native
	 * binary bitmap holds one side, so switching sides reloads it and clears the other side's
	 * flag.
	 */
	private void setFieldImage(int aLeft, int aTop, int aRight, int aBottom,
                               int aFieldSource) {
		if (aLeft >= 0 && aTop >= 0 && aRight >= 0 && aBottom >= 0
				&& aFieldSource != 0) {
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
			if (ptrCardModel != null) {
				int[] bitmapInfo = new int[2];
				int zoomSize = 0;

				if (aFieldSource == 2) {
					if (ptrCardModel.mWCCardRecogInfo.mIsRearBinarize == false) {
						JNISDK.FreeBinaryBitmap();
						if (ptrCardModel.mWCCardRecogInfo.mBinaryBitmapRear != null) {
							JNISDK.LoadBinaryBitmap(ptrCardModel.mWCCardRecogInfo.mBinaryBitmapRear);
							JNISDK.RotateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection);
						} else if (ptrCardModel.mWCCardRecogInfo.mCardImageRear != null) {
							JNISDK.CreateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageRear,
									(byte) 3,
									ptrCardModel.mWCCardRecogInfo.mKerenlRearRatio);
						}
						ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = true;
					}
					zoomSize = ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear;
					ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
				} else {
					if (ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize == false) {
						JNISDK.FreeBinaryBitmap();
						if (ptrCardModel.mWCCardRecogInfo.mBinaryBitmapFront != null) {
							JNISDK.LoadBinaryBitmap(ptrCardModel.mWCCardRecogInfo.mBinaryBitmapFront);
						} else if (ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
							JNISDK.CreateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageFront,
									(byte) 3,
									ptrCardModel.mWCCardRecogInfo.mKerenlFrontRatio);
						}
						JNISDK.RotateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection);
						ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
					}
					zoomSize = ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront;
					ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = false;
				}

				// Coordinates are scaled by the side's zoom size; box 10, 20, 110, 60 with zoom 2
				// asks for 20, 40, 220, 120. A size of 0 or less hides the strip.
				int size = JNISDK.getClipBitmapBufferSize(aLeft * zoomSize, aTop
						* zoomSize, aRight * zoomSize, aBottom * zoomSize,
						bitmapInfo);
				if (size > 0) {
					mImageLayout.setVisibility(View.VISIBLE);
					ShortBuffer data = ShortBuffer.allocate(size);
					JNISDK.getClipBitmapBuffer(data.array());
					mFieldBitmap = Bitmap.createBitmap(bitmapInfo[0],
							bitmapInfo[1], Bitmap.Config.RGB_565);
					mFieldBitmap.copyPixelsFromBuffer(data);

					int screenWidth = mFieldBitmap.getWidth();
					WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					if (window != null) {
						screenWidth = window.getDefaultDisplay().getWidth();
					}
					// The scale fits both the screen width and the strip height; a 400x100 crop on
					// a 1080-wide screen with a 114 strip gives min(2.7, 1.14) = 1.14, so 456x114.
					float scale = Math.min((float) screenWidth
							/ mFieldBitmap.getWidth(),
							(float) mMinHeightExpand / mFieldBitmap.getHeight());
					int height = (int) (mFieldBitmap.getHeight() * scale);
					int width = (int) (mFieldBitmap.getWidth() * scale);

					// A dimension that rounds to 0 falls back to the unscaled size.
					if (height == 0) {
						height = mFieldBitmap.getHeight();
					}
					if (width == 0) {
						width = mFieldBitmap.getWidth();
					}

					Bitmap ptrFieldBitmap = Bitmap.createScaledBitmap(
							mFieldBitmap, width, height, false);
					if (ptrFieldBitmap != null) {
						mFieldImage.setImageBitmap(ptrFieldBitmap);
					}
					data.clear();
				} else {
					mImageLayout.setVisibility(View.GONE);
				}
			}
		} else {
			mImageLayout.setVisibility(View.GONE);
		}
	}
    
    
	/**
	 * Adds a header with label and add button, the rows, and a divider. Add buttons hide at their
	 * limit: names 4, addresses 6, phones 16, email 6, web 6, IM 10, organizations 6, dates 4;
	 * notes, sex, business number, nickname and birthday 1.
	 */
	private void buildViewsForSection(ArrayList<EditEntry> aSection, int aGroupKind, String aLabelString) {
		// Build group separator
		View ptrSeparatorGroup = mInflater.inflate(R.layout.editor_group_separator, mFieldLayout, false);
		
		TextView getLabelView = (TextView) ptrSeparatorGroup.findViewById(R.id.editor_label);
		if(null != getLabelView) {
			getLabelView.setText(aLabelString);
		}
		// Check if the "add field" button and add listener for each type of group separator
		switch (aGroupKind) {
			case 1:
				mNewNameButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
			
				mNewNameButton.setOnClickListener(mAddNameListener);
				
				if (mNameNumber >= 4) {
					mNewNameButton.setVisibility(View.INVISIBLE);
				} else {
					mNewNameButton.setVisibility(View.VISIBLE);			
				}
				break;
			case 3:
				mNewAddressButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewAddressButton.setOnClickListener(mAddAddressListener);				
				if (mAddressNumber >= 6) {
					mNewAddressButton.setVisibility(View.INVISIBLE);
				} else {
					mNewAddressButton.setVisibility(View.VISIBLE);
				}
				break;
			case 6:
				mNewPhoneButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewPhoneButton.setOnClickListener(mAddPhoneListener);
				if (mPhoneNumber >= 16) {
					mNewPhoneButton.setVisibility(View.INVISIBLE);
				} else {
					mNewPhoneButton.setVisibility(View.VISIBLE);
				}
				break;
			case 7:
				mNewEmailButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewEmailButton.setOnClickListener(mAddEmailListener);
				if (mEmailNumber >= 6) {
					mNewEmailButton.setVisibility(View.INVISIBLE);
				} else {
					mNewEmailButton.setVisibility(View.VISIBLE);
				}
				break;
			case 8:
				mNewWebButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewWebButton.setOnClickListener(mAddWebsiteListener);
				if (mWebNumber >= 6) {
					mNewWebButton.setVisibility(View.INVISIBLE);
				} else {
					mNewWebButton.setVisibility(View.VISIBLE);
				}				
				break;
			case 9:
				mNewIMButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewIMButton.setOnClickListener(mAddImListener);
				if (mIMNumber >= 10) {
					mNewIMButton.setVisibility(View.INVISIBLE);
				} else {
					mNewIMButton.setVisibility(View.VISIBLE);
				}				
				break;
				
			case 100:
				mNewOrganizationButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);

				mNewOrganizationButton.setOnClickListener(mAddOrganizationListener);
				if (mOrganizationNumber >= 6) {
					mNewOrganizationButton.setVisibility(View.INVISIBLE);
				} else {
					mNewOrganizationButton.setVisibility(View.VISIBLE);
				}
				
				break;
				
			case 10:
				mNewDateButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewDateButton.setOnClickListener(mAddDateListener);
				if (mDateNumber >= 4) {
					mNewDateButton.setVisibility(View.INVISIBLE);
				} else {
					mNewDateButton.setVisibility(View.VISIBLE);
				}
				
				break;
			case 11:
				mNewNoteButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewNoteButton.setOnClickListener(mAddNoteListener);
				if (mNoteNumber >= 1) {
					mNewNoteButton.setVisibility(View.INVISIBLE);
				} else {
					mNewNoteButton.setVisibility(View.VISIBLE);
				}				
				break;
				
			case 12:
				mNewSexButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);
	
				mNewSexButton.setOnClickListener(mAddSexListener);
				if (mSexNumber >= 1) {
					mNewSexButton.setVisibility(View.INVISIBLE);
				} else {
					mNewSexButton.setVisibility(View.VISIBLE);
				}				
				
				// Hide sex group
				mNewSexButton.setVisibility(View.GONE);
				// The sex header, label and button are hidden.
				getLabelView.setVisibility(View.GONE);
				ptrSeparatorGroup.setVisibility(View.GONE);
				break;
				
				
			case 14:
				mNewUnifiedBusinessNumberButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);

				mNewUnifiedBusinessNumberButton.setOnClickListener(mAddUnifiedBusinessNumberListener);
				if (mUnifiedBusinessNumber >= 1) {
					mNewUnifiedBusinessNumberButton.setVisibility(View.INVISIBLE);
				} else {
					mNewUnifiedBusinessNumberButton.setVisibility(View.VISIBLE);
				}
				
				break;
				
			case 15:
				mNewNickNameButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);

				mNewNickNameButton.setOnClickListener(mAddNickNameListener);
				if (mNickNameNumber >= 1) {
					mNewNickNameButton.setVisibility(View.INVISIBLE);
				} else {
					mNewNickNameButton.setVisibility(View.VISIBLE);
				}
				
				break;
			
			case 1000:
				mNewCustomButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);

				mNewCustomButton.setOnClickListener(mAddCustomListener);		
				
				mNewCustomButton.setVisibility(View.INVISIBLE);	// Hide button
				
				// The custom add button shows only when no custom rows exist and at least one
				// custom field is defined.
				if (mCustomNumber > 0) {
					mNewCustomButton.setVisibility(View.INVISIBLE);
				} else {
					mNewCustomButton.setVisibility(View.VISIBLE);
				}
								
				// Hide the button when no custom field is defined
				CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(this);
				List<Integer> list = cfRepo.getHashcodeList();
				if(list.size() == 0){
					mNewCustomButton.setVisibility(View.INVISIBLE);
				}
								
				break;
				
			case 16:
				mNewBirthdayButton = (ImageButton) ptrSeparatorGroup.findViewById(R.id.editor_add_button);

				mNewBirthdayButton.setOnClickListener(mAddBirthdayListener);
				if (mBirthdayNumber >= 1) {
					mNewBirthdayButton.setVisibility(View.INVISIBLE);
				} else {
					mNewBirthdayButton.setVisibility(View.VISIBLE);
				}
				
				break;
		}
		
		mFieldLayout.addView(ptrSeparatorGroup);
		
		if(1000 != aGroupKind)		// Sections other than custom fields
		{
			for(EditEntry entry : aSection) {
				entry.mActivity = this;
				View ptrView = buildViewForEntry(entry);
				
				if(ptrView != null) 
				{
					mFieldLayout.addView(ptrView);			
				
					// The row whose id equals Global.mFocusFieldID gets focus: data2 (given name)
					// for names, data1 for the others.
					if(Global.mFocusFieldID == entry.mFieldID)
					{	
						if(entry.mFieldType == 1)
						{
							EditText data2 = (EditText) ptrView.findViewById(R.id.data2);
							if(null != data2) {
								// Force set focus to EditText
								mFieldLayout.clearFocus();	
								data2.setFocusableInTouchMode(true);
								data2.setFocusable(true);
								data2.requestFocus();
							}
						}
						else
						{
							EditText data1 = (EditText) ptrView.findViewById(R.id.data1);
							if(null != data1) {
								// Force set focus to EditText
								mFieldLayout.clearFocus();	
								data1.setFocusableInTouchMode(true);
								data1.setFocusable(true);
								data1.requestFocus();
							}
						}
					}
				}
				
			}
		}
		else		// Custom field section: only the first entry keeps its delete button
		{
			for(int i=0; i<aSection.size(); i++)
			{
				EditEntry entry = aSection.get(i);
				{				
					entry.mActivity = this;
					View ptrView = buildViewForEntry(entry);
					
					// Only the first custom row keeps its delete button, which removes all of
					// them.
					if(i!=0){
						ImageButton delete = (ImageButton)ptrView.findViewById(R.id.delete);
						delete.setVisibility(View.INVISIBLE);
					}
					
					if(ptrView != null) 
					{
						mFieldLayout.addView(ptrView);			
					
						if(Global.mFocusFieldID == entry.mFieldID)
						{	
							if(entry.mFieldType == 1)
							{
								EditText data2 = (EditText) ptrView.findViewById(R.id.data2);
								if(null != data2) {
									// Force set focus to EditText
									mFieldLayout.clearFocus();	
									data2.setFocusableInTouchMode(true);
									data2.setFocusable(true);
									data2.requestFocus();
								}
							}
							else
							{
								EditText data1 = (EditText) ptrView.findViewById(R.id.data1);
								if(null != data1) {
									// Force set focus to EditText
									mFieldLayout.clearFocus();	
									data1.setFocusableInTouchMode(true);
									data1.setFocusable(true);
									data1.requestFocus();
								}
							}
						}
					}
				}
			}
		}
		
		// Add a separator view at the bottom
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.separator));
		View getSeparator = new View(this);
		
		if(getSeparator != null) {
			getSeparator.setLayoutParams(params);
			getSeparator.setBackgroundColor(getResources().getColor(
					R.color.listview_divider));
			
			// Hide the sex separator
			if(aGroupKind == 12)
				getSeparator.setVisibility(View.GONE);
			
			mFieldLayout.addView(getSeparator);
		}
		
		mFieldLayout.invalidate();
	}
	
	// Add a new field of aFieldType to aEntries and rebuild the views.
	// If aWhich is not -1, the subtype is taken from that label position.
	private void newFieldtoLayout(ArrayList<EditEntry> aEntries, int aFieldType, int aFieldSubType, int aWhich) {
		// Focus is cleared, typed text saved, entries cleared and reloaded from the model, so the
		// new row is appended to fresh lists.
		mFieldLayout.clearFocus();
		
		// Save layout data to Global list
		saveLayoutData();
		// Remove all entries and views before adding a new one
		removeAllEntries();		
		// Reload data from Global
		loadLayoutData();
		// Get field subtype from label position by different type of view
		if(aWhich != -1)
			aFieldSubType = getSubTypeFromLabelPosition(aFieldType, aWhich);
		
		// The id is advanced before use, so 8 becomes 9 and the new field gets id 9.
		Global.mRecordFieldID ++;				
		EditEntry ptrEntry = null;
		WCXF_CardModel.WCCardField getNewCardFieldInfo = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
		getNewCardFieldInfo.mFieldSubtype = aFieldSubType;
		getNewCardFieldInfo.mFieldType = aFieldType;
		getNewCardFieldInfo.mIsExpand = true;
		getNewCardFieldInfo.mFieldID = Global.mRecordFieldID;
		
		// Focus is aimed at the new row; later branches may move it.
		Global.mFocusFieldID = getNewCardFieldInfo.mFieldID;
				
		// Create new entry depend on field type
		if (aFieldType == 6) {
			// Each new field's order is the current count of its kind.
			getNewCardFieldInfo.mFieldOrder = mPhoneNumber;
			ptrEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 4);
			
			mPhoneNumber++;
		} else if (aFieldType == 3) {
			getNewCardFieldInfo.mFieldOrder = mAddressNumber;
			ptrEntry = EditEntry.newAddressEntry(this, getNewCardFieldInfo, true);
		 

			mAddressNumber++;
		} else if (aFieldType == 1) {
			getNewCardFieldInfo.mIsExpand = true;
			getNewCardFieldInfo.mIsMain = false;
			getNewCardFieldInfo.mFieldOrder = mNameNumber;
			ptrEntry = EditEntry.newNameEntry(this, getNewCardFieldInfo, mNameNumber);

			mNameNumber++;
			
		}
		else if (aFieldType == 100) {
			// Create new group field ID
			String getOrganizationID = String.valueOf(new Date().getTime()) + mOrganizationNumber;
			
			// Create three fields sharing the group ID.
			// Company info
			WCXF_CardModel.WCCardField getCompanyField = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			// The organization id is the current time in milliseconds with the count appended
			// (time 1000 and count 2 give "10002"); the three fields get consecutive ids.
			getCompanyField.mFieldType = 2;
			getCompanyField.mData11 = getOrganizationID;	// Group ID
			getCompanyField.mIsExpand = true;
			getCompanyField.mIsExport = true;
			getCompanyField.mFieldID = Global.mRecordFieldID ++;
			
			// Department info
			WCXF_CardModel.WCCardField getDepartmentField = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getDepartmentField.mFieldType = 4;
			getDepartmentField.mData11 = getOrganizationID;	// Group ID
			getDepartmentField.mIsExpand = true;
			getDepartmentField.mIsExport = true;
			getDepartmentField.mFieldID = Global.mRecordFieldID ++;
			
			// Job title info
			WCXF_CardModel.WCCardField getJobTitleField = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getJobTitleField.mFieldType = 5;
			getJobTitleField.mData11 = getOrganizationID;	// Group ID
			getJobTitleField.mIsExpand = true;
			getJobTitleField.mIsExport = true;
			getJobTitleField.mFieldID = Global.mRecordFieldID ++;
						
			// One organization entry wraps all three fields.
			ptrEntry = EditEntry.newOrganizationEntry(this, getCompanyField, getDepartmentField, getJobTitleField);
			mOrganizationNumber ++;
		}
		
		else if (aFieldType == 12) {
			getNewCardFieldInfo.mFieldOrder = mSexNumber;
			ptrEntry = EditEntry.newSexEntry(this, getNewCardFieldInfo);
			mSexNumber ++;
		}
		
		else if (aFieldType == 1000) {
			getNewCardFieldInfo.mFieldOrder = mCustomNumber;		
		
			// Custom fields already exist: focus the first one
			if(aEntries.size()!=0)
			{
				Global.mFocusFieldID = aEntries.get(0).mFieldID;
			}
			else
			{
				// Create one entry for each defined custom field
				CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(this);				
				List<Integer> list = cfRepo.getHashcodeList();				
				for(Integer code : list)
				{				
					// The same field object is reused with id -1 for each code, so newFieldEntry
					// gives each entry a fresh id.
					getNewCardFieldInfo.mFieldSubtype = code;
					getNewCardFieldInfo.mFieldID = -1;
					
					ptrEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 2);
					if(ptrEntry != null)
					{
						mCustomEntries.add(ptrEntry);
						mCustomNumber ++; 
					}
				}
				if (mCustomEntries.size() > 0)
					Global.mFocusFieldID = mCustomEntries.get(0).mFieldID;
				
				ptrEntry = null;										// Entries were already added above
			}					
			
			getNewCardFieldInfo.mFieldOrder = mCustomNumber;
		}
		else {
			if (aFieldType == 7) {
				getNewCardFieldInfo.mFieldOrder = mEmailNumber;
				mEmailNumber++;				
			} else if (aFieldType == 9) {
				getNewCardFieldInfo.mFieldOrder = mIMNumber;
				mIMNumber++;
			} else if (aFieldType == 8) {
				getNewCardFieldInfo.mFieldOrder = mWebNumber;
				mWebNumber++;				
			} else if (aFieldType == 10) {
				getNewCardFieldInfo.mFieldOrder = mDateNumber;
				mDateNumber++;				
			} else if (aFieldType == 11) {
				getNewCardFieldInfo.mFieldOrder = mNoteNumber;
				mNoteNumber++;				
			}			
			
			else if (aFieldType == 15) {
				getNewCardFieldInfo.mFieldOrder = mNickNameNumber;
				mNickNameNumber++;				
			}
			
			else if (aFieldType == 14) {
				getNewCardFieldInfo.mFieldOrder = mUnifiedBusinessNumber;
				mUnifiedBusinessNumber++;				
			}
			
			else if (aFieldType == 16) {
				getNewCardFieldInfo.mFieldOrder = mBirthdayNumber;
				mBirthdayNumber++;				
			}
			
			// Every other single field is created with key type 2.
			ptrEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 2);
		}			
				
		// Add new entry to the section list
		if(ptrEntry != null)
		{
			// Focus goes to the new entry's id, which buildViews uses.
			Global.mFocusFieldID = ptrEntry.mFieldID;
			aEntries.add(ptrEntry);
		}
		
		setupSections();		
		buildViews();
	}
	
	
	// Map a label position of the given field type to its field subtype.
	private int getSubTypeFromLabelPosition(int aFieldType, int aLabelPosition) {
		// Maps a label position to a subtype per field type; unknown types or positions give 0.
		// Phone position 4 gives 611.
		int getSubType = 0;
		
		switch(aFieldType)
		{
			case 6:		
				switch(aLabelPosition)
				{
					case 0:		getSubType = 602;		break;
					case 1:		getSubType = 603;		break;
					case 2:		getSubType = 601;		break;
					case 3:		getSubType = 605;		break;
					case 4:		getSubType = 611;		break;
					case 5:		getSubType = 607;		break;
					case 6:		getSubType = 608;		break;
					case 7:		getSubType = 606;		break;
					case 8:		getSubType = 604;		break;
					case 9:		getSubType = 609;		break;
					case 10:	getSubType = 610;		break;
				}
				
				break;
				
			case 7:			
				switch(aLabelPosition)
				{
					case 0:		getSubType = 702;		break;
					case 1:		getSubType = 701;		break;
					case 2:		getSubType = 703;		break;
				}
				break;
				
			case 8:
				switch(aLabelPosition)
				{
					case 0:		getSubType = 803;		break;
					case 1:		getSubType = 802;		break;
					case 2:		getSubType = 801;		break;
					case 3:		getSubType = 809;		break;
					case 4:		getSubType = 810;		break;
					case 5:		getSubType = 804;		break;					
				}
				break;
				
			case 3:		
				switch(aLabelPosition)
				{
					case 0:		getSubType = 302;		break;
					case 1:		getSubType = 301;		break;
					case 2:		getSubType = 303;		break;
				}
				break;
				
			case 10:		
				switch(aLabelPosition)
				{
					case 0:		getSubType = 1002;		break;
					case 1:		getSubType = 1003;		break;
				}
				break;
				
			case 9:
				switch(aLabelPosition)
				{
					case 0:		getSubType = 908;		break;
					case 1:		getSubType = 902;		break;
					case 2:		getSubType = 903;		break;
					case 3:		getSubType = 901;		break;
					case 4:		getSubType = 905;		break;
					case 5:		getSubType = 907;		break;
					case 6:		getSubType = 904;		break;
					case 7:		getSubType = 906;		break;
					case 8:		getSubType = 909;		break;
				}
				break;
				
		}
		return getSubType;
	}

	/**
	 * mSections keeps the same list objects, so it sees them emptied.
	 */
	private void removeAllEntries() {
		mNameEntries.clear();
		mNickNameEntries.clear();
		mPhoneEntries.clear();
		mEmailEntries.clear();
		mImEntries.clear();
		mAddressEntries.clear();
		mWebEntries.clear();
		mOrganizationEntries.clear();
		mUnifiedBusinessNumberEntries.clear();
		mDateEntries.clear();
		mNoteEntries.clear();
		mSexEntries.clear();
		mCustomEntries.clear();
		mBirthdayEntries.clear();
	}

	/**
	 * Inflates the layout for the entry's type, tags the view with the entry, stores it in the
	 * entry so getDataN read live text, binds values, hints and listeners, and wires the delete
	 * button.
	 */
	private View buildViewForEntry(EditEntry aEntry) {
		View view = null;

		if (aEntry.mFieldType == 11
				|| aEntry.mFieldType == 15) {
			view = mInflater.inflate(R.layout.editor_field_note, mFieldLayout,
					false);
		} else if (aEntry.mFieldType == 12) {
			view = mInflater.inflate(R.layout.editor_field_sex, mFieldLayout,
					false);
			view.setVisibility(View.GONE);
		} else if (aEntry.mFieldType == 10) {
			view = mInflater.inflate(R.layout.editor_field_date, mFieldLayout,
					false);
		} else if (aEntry.mFieldType == 16) {
			view = mInflater.inflate(R.layout.editor_field_birthday, mFieldLayout,
					false);
		} else if (aEntry.mFieldType == 3) {
			view = mInflater.inflate(R.layout.editor_address, mFieldLayout,
					false);
		} else if (aEntry.mFieldType == 100) {
			view = mInflater.inflate(R.layout.editor_organization, mFieldLayout,
					false);
		} else if (aEntry.mFieldType == 14
				|| aEntry.mFieldType == 1000) {
			view = mInflater.inflate(R.layout.editor_field_nolabel, mFieldLayout,
					false);
		} else if (aEntry.mFieldType == 1) {
			if (aEntry.mIsExpand) {
				view = mInflater.inflate(R.layout.editor_name_expand,
						mFieldLayout, false);
			} else {
				view = mInflater.inflate(R.layout.editor_name, mFieldLayout,
						false);
			}
		} else {
			view = mInflater
					.inflate(R.layout.editor_field, mFieldLayout, false);
		}

		// findEntryForView and the getData methods depend on both links.
		view.setTag(aEntry);
		aEntry.mView = view;

		// Notes, sex and custom rows have no label button to bind.
		if (aEntry.mFieldType != 11
				&& aEntry.mFieldType != 12
				&& aEntry.mFieldType != 1000) {
			aEntry.bindLabel(this);
		}

		LinearLayout l;
		int languageVersion = Define.getAppVersion(this);

		if (aEntry.mFieldType == 3) {
			EditText et;
			et = (EditText) view.findViewById(R.id.data1);
			et.setHint(aEntry.mHint1);
			et.setText(aEntry.mData1);
			et.setOnFocusChangeListener(mCommonFieldFocusListener);
			et = (EditText) view.findViewById(R.id.data2);
			et.setHint(aEntry.mHint2);
			et.setText(aEntry.mData2);
			et.setOnFocusChangeListener(mCommonFieldFocusListener);
			et = (EditText) view.findViewById(R.id.data3);
			et.setHint(aEntry.mHint3);
			et.setText(aEntry.mData3);
			et.setOnFocusChangeListener(mCommonFieldFocusListener);
			et = (EditText) view.findViewById(R.id.data4);
			et.setHint(aEntry.mHint4);
			et.setText(aEntry.mData4);
			et.setOnFocusChangeListener(mCommonFieldFocusListener);
			et = (EditText) view.findViewById(R.id.data5);
			et.setHint(aEntry.mHint5);
			et.setText(aEntry.mData5);

			// The country field opens a picker dialog instead of taking input
			et.setClickable(true);
			et.setFocusable(false);
			et.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(33);
					mFocusEditText = (EditText) v;
					EditEntry entry = findEntryForView(v);
					if (entry != null) {
						// The view id becomes the field id so findFocusEntry can match the entry.
						mFocusEditText.setId(entry.mFieldID);
						Global.mFocusFieldID = entry.mFieldID;
					}
					showDialog(33);
				}
			});

		} else if (aEntry.mFieldType == 1) {
			EditText et;
			et = (EditText) view.findViewById(R.id.data2);
			et.setHint(aEntry.mHint2);
			et.setText(aEntry.mData2);
			et.setOnFocusChangeListener(mCommonFieldFocusListener);
			et.setSingleLine();
			et = (EditText) view.findViewById(R.id.data4);
			et.setHint(aEntry.mHint4);
			et.setText(aEntry.mData4);
			et.setOnFocusChangeListener(mCommonFieldFocusListener);
			et.setSingleLine();

			et = (EditText) view.findViewById(R.id.data9);
			if (et != null) {
				et.setHint(aEntry.mHint9);
				et.setText(aEntry.mData9);
				et.setOnFocusChangeListener(mCommonFieldFocusListener);
				et.setSingleLine();
			}

			// Compact name rows show phonetic lines only for versions 2 and 3.
			if (!aEntry.mIsExpand) {
				l = (LinearLayout) view.findViewById(R.id.data6_layout);
				if (l != null) {
					l.setVisibility(View.GONE);
					if (languageVersion == 3
							|| languageVersion == 2) {
						l.setVisibility(View.VISIBLE);
					}
				}
			}
			et = (EditText) view.findViewById(R.id.data6);
			et.setHint(aEntry.mHint6);
			et.setText(aEntry.mData6);
			if (languageVersion == 3
					|| languageVersion == 2) {
				et.setOnTouchListener(mCommonNamePhoneticGivenTouchListener);
			}
			et.setSingleLine();

			if (!aEntry.mIsExpand) {
				l = (LinearLayout) view.findViewById(R.id.data8_layout);
				if (l != null) {
					l.setVisibility(View.GONE);
					if (languageVersion == 3
							|| languageVersion == 2) {
						l.setVisibility(View.VISIBLE);
					}
				}
			}
			et = (EditText) view.findViewById(R.id.data8);
			et.setHint(aEntry.mHint8);
			et.setText(aEntry.mData8);
			if (languageVersion == 3
					|| languageVersion == 2) {
				et.setOnTouchListener(mCommonNamePhoneticFamilyTouchListener);
			}
			et.setSingleLine();

			if (aEntry.mIsExpand) {
				et = (EditText) view.findViewById(R.id.data7);
				et.setHint(aEntry.mHint7);
				et.setText(aEntry.mData7);
				if (languageVersion == 3
						|| languageVersion == 2) {
					et.setOnTouchListener(mCommonNamePhoneticMiddleTouchListener);
				}
				et.setSingleLine();

				et = (EditText) view.findViewById(R.id.data1);
				et.setHint(aEntry.mHint1);
				et.setText(aEntry.mData1);
				et.setOnFocusChangeListener(mCommonFieldFocusListener);
				et.setSingleLine();

				et = (EditText) view.findViewById(R.id.data3);
				et.setHint(aEntry.mHint3);
				et.setText(aEntry.mData3);
				et.setOnFocusChangeListener(mCommonFieldFocusListener);
				et.setSingleLine();

				et = (EditText) view.findViewById(R.id.data5);
				et.setHint(aEntry.mHint5);
				et.setText(aEntry.mData5);
				et.setOnFocusChangeListener(mCommonFieldFocusListener);
				et.setSingleLine();
			}

			ImageButton nameMoreView = (ImageButton) view
					.findViewById(R.id.editor_name_more);
			if (nameMoreView != null) {
				// Toggling expansion saves typed text, then rebuilds the layout and rows.
				nameMoreView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						EditEntry entry = findEntryForView(v);

						entry.mIsExpand = !entry.mIsExpand;

						saveLayoutData();

						removeAllEntries();
						switchLayout(EditorActivity.this);
						setupSections();
						buildViews();
					}
				});
			}
		} else if (aEntry.mFieldType == 11) {
			EditText et;
			et = (EditText) view.findViewById(R.id.data1);
			if (et != null) {
				et.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				et.setOnFocusChangeListener(mCommonFieldFocusListener);
				et.setVerticalScrollBarEnabled(true);
				et.setHint(aEntry.mHint1);
				// Text is set only into an empty box.
				if (et.length() == 0) {
					et.setText(aEntry.mData1);
				}
			}
		} else if (aEntry.mFieldType == 100) {
			EditText et;
			et = (EditText) view.findViewById(R.id.data1);
			if (et != null) {
				et.setOnFocusChangeListener(mCompanyFieldFocusListener);
				et.setHint(aEntry.mHint1);
				et.setText(aEntry.mData1);
				et.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			et = (EditText) view.findViewById(R.id.data2);
			if (et != null) {
				et.setHint(aEntry.mHint2);
				et.setText(aEntry.mData2);
				et.setOnFocusChangeListener(mCompanyFieldFocusListener);

				int language_version = Define.getAppVersion(view.getContext());

				if (language_version == 2
						|| language_version == 3) {
					et.setOnTouchListener(mCompanyPhoneticTouchListener);
				}
				et.setSingleLine();
			}
			et = (EditText) view.findViewById(R.id.data3);
			if (et != null) {
				et.setOnFocusChangeListener(mDepartmentFieldFocusListener);
				et.setHint(aEntry.mHint3);
				et.setText(aEntry.mData3);
				et.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			et = (EditText) view.findViewById(R.id.data4);
			if (et != null) {
				et.setOnFocusChangeListener(mJobTitleFieldFocusListener);
				et.setHint(aEntry.mHint4);
				et.setText(aEntry.mData4);
				et.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		} else if (aEntry.mFieldType == 12) {
			EditText et;
			et = (EditText) view.findViewById(R.id.data1);
			if (et != null) {
				et.setHint(aEntry.mHint1);
				// An empty sex value defaults to "0" and shows the first label; any other value
				// shows the second.
				if (aEntry.mData1.length() == 0) {
					aEntry.mData1 = "0";
				}
				if (aEntry.mData1.compareToIgnoreCase("0") == 0) {
					et.setText(getResources().getString(
							R.string.editor_sex_field_male));
				} else {
					et.setText(getResources().getString(
							R.string.editor_sex_field_female));
				}
				et.setFocusable(false);
				et.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mFocusEditText = (EditText) v;
						EditEntry entry = findEntryForView(v);
						if (entry != null) {
							mFocusEditText.setId(entry.mFieldID);
							Global.mFocusFieldID = entry.mFieldID;
						}
						showDialog(31);
					}
				});
			}
		} else if ((aEntry.mFieldType == 10)) {
			EditText et;
			et = (EditText) view.findViewById(R.id.data1);
			if (et != null) {
				et.setHint(aEntry.mHint1);
				// For subtypes 1002 and 1003 only the part before the first space is shown, so
				// "date time" shows "date".
				if (aEntry.mFieldSubtype == 1002
						|| aEntry.mFieldSubtype == 1003) {

					String sp[] = aEntry.mData1.split(" ");
					if (sp != null) {
						et.setText(sp[0].trim());
					}
				} else {
					et.setText(aEntry.mData1);
				}
				et.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						removeDialog(32);
						mFocusEditText = (EditText) v;
						EditEntry entry = findEntryForView(v);
						if (entry != null) {
							mFocusEditText.setId(entry.mFieldID);
							Global.mFocusFieldID = entry.mFieldID;
						}
						// An empty box gets today's date unpadded (month 3, day 5 gives y-3-5)
						// before the picker opens.
						if (mFocusEditText != null
								&& mFocusEditText.getText().length() == 0) {
							String ret = "";
							Calendar c = Calendar.getInstance();
							if (c != null) {
								int y = c.get(Calendar.YEAR);
								int m = c.get(Calendar.MONTH) + 1;
								int d = c.get(Calendar.DAY_OF_MONTH);
								ret = String.valueOf(y) + "-"
										+ String.valueOf(m) + "-"
										+ String.valueOf(d);
							}
							mFocusEditText.setText(ret);
						}
						showDialog(32);
					}
				});
			}
		} else if (aEntry.mFieldType == 16) {
			EditText et;
			et = (EditText) view.findViewById(R.id.data1);
			if (et != null) {
				et.setHint(aEntry.mHint1);
				String sp[] = aEntry.mData1.split(" ");
				if (sp != null) {
					et.setText(sp[0].trim());
				}
				et.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						removeDialog(32);
						mFocusEditText = (EditText) v;
						EditEntry entry = findEntryForView(v);
						if (entry != null) {
							mFocusEditText.setId(entry.mFieldID);
							Global.mFocusFieldID = entry.mFieldID;
						}
						if (mFocusEditText != null
								&& mFocusEditText.getText().length() == 0) {
							String ret = "";
							Calendar c = Calendar.getInstance();
							if (c != null) {
								int y = c.get(Calendar.YEAR);
								int m = c.get(Calendar.MONTH) + 1;
								int d = c.get(Calendar.DAY_OF_MONTH);
								ret = String.valueOf(y) + "-"
										+ String.valueOf(m) + "-"
										+ String.valueOf(d);
							}
							mFocusEditText.setText(ret);
						}
						showDialog(32);
					}
				});
			}
		} else {
			EditText et;
			et = (EditText) view.findViewById(R.id.data1);
			if (et != null) {
				et.setOnFocusChangeListener(mCommonFieldFocusListener);
				// Multi-line entries get their line counts; others stay single-line.
				if (aEntry.mLines > 1) {
					et.setLines(aEntry.mLines);
					et.setMaxLines(aEntry.mMaxLines);
				} else {
					et.setSingleLine();
				}
				et.setHint(aEntry.mHint1);
				if (et.length() == 0) {
					et.setText(aEntry.mData1);
				}

				// Email and phone boxes get matching keyboards.
				if (aEntry.mFieldType == 7) {
					et.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if (aEntry.mFieldType == 6) {
					et.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			}
		}

		ImageButton delete = (ImageButton) view.findViewById(R.id.delete);
		if (delete != null) {
			delete.setOnClickListener(mCommonClickListener);
			delete.setBackgroundResource(R.drawable.editor_button_delete);
		}

		return view;
	}

	/**
	 * checkSaveAvailable walks these lists, and deleteEntryForView also removes rows from them;
	 * the sex list is not among them.
	 */
	private void setupSections() {
		mSections.clear();
		mSections.add(mNameEntries);
		mSections.add(mPhoneEntries);
		mSections.add(mEmailEntries);
		mSections.add(mImEntries);
		mSections.add(mAddressEntries);
		mSections.add(mWebEntries);
		mSections.add(mOrganizationEntries);
		mSections.add(mBirthdayEntries);
		mSections.add(mDateEntries);
		mSections.add(mUnifiedBusinessNumberEntries);
		mSections.add(mNickNameEntries);
		mSections.add(mCustomEntries);
		mSections.add(mNoteEntries);
	}

	/**
	 * True once any row has text in any data slot; otherwise true when the card has a non-empty
	 * front, rear or photo image or any top name box has text.
	 */
	private boolean checkSaveAvailable() {
		boolean ret = false;
		for (ArrayList<EditEntry> entries : mSections) {
			for (EditEntry entry : entries) {
				if ((entry.getData1() != null && entry.getData1().length() > 0)
						|| (entry.getData2() != null && entry.getData2()
								.length() > 0)
						|| (entry.getData3() != null && entry.getData3()
								.length() > 0)
						|| (entry.getData4() != null && entry.getData4()
								.length() > 0)
						|| (entry.getData5() != null && entry.getData5()
								.length() > 0)
						|| (entry.getData6() != null && entry.getData6()
								.length() > 0)
						|| (entry.getData7() != null && entry.getData7()
								.length() > 0)
						|| (entry.getData8() != null && entry.getData8()
								.length() > 0)
						|| (entry.getData9() != null && entry.getData9()
								.length() > 0)) {
					return true;
				}
			}
		}

		WCXF_CardModel card_model = CommonUtility.getCardModel();
		if ((card_model != null) && (card_model.mWCCardRecogInfo != null)) {
			if ((card_model.mWCCardRecogInfo.mCardImageFront != null)
					&& (card_model.mWCCardRecogInfo.mCardImageFront.length > 0))
				ret = true;
			else if ((card_model.mWCCardRecogInfo.mCardImageRear != null)
					&& (card_model.mWCCardRecogInfo.mCardImageRear.length > 0))
				ret = true;
			else if ((card_model.mWCCardInfo != null)
					&& (card_model.mWCCardInfo.mPhotoImage != null)
					&& (card_model.mWCCardInfo.mPhotoImage.length > 0))
				ret = true;
		}

		if ((mNamePrefixView != null && mNamePrefixView.getText().length() > 0)
				|| (mNameGivenView != null && mNameGivenView.getText().length() > 0)
				|| (mNameMiddleView != null && mNameMiddleView.getText()
						.length() > 0)
				|| (mNameFamilyView != null && mNameFamilyView.getText()
						.length() > 0)
				|| (mNameSuffixView != null && mNameSuffixView.getText()
						.length() > 0)
				|| (mNamePhoneticGivenView != null && mNamePhoneticGivenView
						.getText().length() > 0)
				|| (mNamePhoneticMiddleView != null && mNamePhoneticMiddleView
						.getText().length() > 0)
				|| (mNamePhoneticFamilyView != null && mNamePhoneticFamilyView
						.getText().length() > 0)
				|| (mNameNickView != null && mNameNickView.getText().length() > 0)) {
			ret = true;
		}

		return ret;
	}

	private void toast(int strId) {
		Toast.makeText(this, strId, Toast.LENGTH_LONG).show();
	}

	private void toast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	/**
	 * Outside insert-contact mode, a card whose id differs from the backup is cleared and its
	 * image files deleted, while the same card is replaced by the backup carrying image infos and
	 * reset flags, with images restored. Insert-contact mode always deletes files and clears.
	 */
	private class NoSaveTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			removeAllEntries();
			JNISDK.FreeBinaryBitmap();

			WCXF_CardModel model = CommonUtility.getCardModel();
			if (false == Global.mIsInsertContact) {
				if (model != null && Global.mBackupCardModel != null) {
					if (false == Global.mBackupCardModel.mWCCardInfo.mCardID
							.equals(model.mWCCardInfo.mCardID)) {
						CommonUtility.deleteFiles(mFrontImageFileName,
								mRearImageFileName, mFrontImageFileNameBackUp,
								mRearImageFileNameBackUp, mIDPhotoImageFileName,
								mIDPhotoImageFileNameBackUp);
						CommonUtility.clearCardModel(Global.mCardModelIndex);
					} else {
						// Restore Image Social Service Information.
						if (null != model.mWSImageInfos
								&& model.mWSImageInfos.size() != 0)
							Global.mBackupCardModel.mWSImageInfos = new ArrayList<>(
									model.mWSImageInfos);

						// Rollback changed image to original status.
						Global.mBackupCardModel.mFrontImageModifiedStatus = 0;
						Global.mBackupCardModel.mRearImageModifiedStatus = 0;

						CommonUtility.clearCardModel(Global.mCardModelIndex);
						Global.mCardModel.add(Global.mBackupCardModel);

						WCXF_Utility
								.backupCardModel(Global.mBackupCardModel);
						CommonUtility.restoreAllImages(EditorActivity.this);
					}

				}
			} else {
				CommonUtility.deleteFiles(mFrontImageFileName,
						mRearImageFileName, mFrontImageFileNameBackUp,
						mRearImageFileNameBackUp, mIDPhotoImageFileName,
						mIDPhotoImageFileNameBackUp);
				CommonUtility.clearCardModel(Global.mCardModelIndex);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Progress dialog 118 shows while the rollback runs.
			showDialog(118);
		}

		@Override
		protected void onPostExecute(Void result) {
			removeDialog(118);
			// The progress dialog closes and the screen finishes after the rollback.
			finish();
		}

	}

	/**
	 * Worker thread for saves. An unsynced card forces update option 0; the layout is saved,
	 * entries cleared, duplicates filtered and a fresh upload result created, then options 0, 1
	 * and 2 save locally, to the cloud or both and post the result.
	 */
	class SaveDatabaseThread extends Thread {

		private boolean ignoreRowVersion = false;

		public void setIgnoreRowVersion(boolean ignoreRowVersion) {
			this.ignoreRowVersion = ignoreRowVersion;
		}

		public void run() {
			if (null != mHandler) {
				long nNewRowVersion = 0;
				WCXF_CardModel model = CommonUtility.getCardModel(); 
				if (null != model && null != model.mWCCardInfo
						&& model.mWCCardInfo.mIsSync == 0) {
					Global.mUpdateOption = 0;
				}

				saveLayoutData();
				removeAllEntries();

				// Filter duplicate fields again before saving.
				if (null != model) {
					WCXF_Utility.doDuplicateFieldsFilter(model);
				}
				
				// A new result object for each save, so earlier upload results are not reused.
				mUploadImageResult = new ImagePreviewActivity.UploadImageResult();
				switch (Global.mUpdateOption) {
				case 0:
					nNewRowVersion = saveToDatabaseAction();
					mHandler.obtainMessage(R.id.udm_save_finish,
							nNewRowVersion).sendToTarget();
					break;
				case 1:
					nNewRowVersion = saveToCloudAction(this.ignoreRowVersion);
					mHandler.obtainMessage(R.id.udm_save_finish,
							nNewRowVersion).sendToTarget();
					break;
				case 2:
					nNewRowVersion = saveToCloudAndDatabaseAction(this.ignoreRowVersion);
					mHandler.obtainMessage(R.id.udm_save_finish,
							nNewRowVersion).sendToTarget();
					break;
				}
			}
		}

	}

	/**
	 * One editable row of the editor. It keeps the field's data, type, subtype, ID, source and
	 * bounding box, and reads the current text back from its view when asked.
	 *
	 * One editable row. A row can carry up to nine data values, each with its own hint;
	 * single-value fields use only mHint1.
	 */
	private static final class EditEntry extends EditorAdapter.Entry {

		/**
		 * Owner activity, used for resources and the label button listener; buildViewsForSection
		 * sets it again on each build.
		 */
		public EditorActivity mActivity = null;
		/**
		 * Row view once built; while it is set, getDataN read live text from it and store it back.
		 */
		public View mView = null;
		/**
		 * The key listener type of the field
		 */
		public int mKeyListener;
		/**
		 * The hint of the first data.
		 */
		public String mHint1 = "";
		/**
		 * The hint of the second data.
		 */
		public String mHint2 = "";
		/**
		 * The hint of the third data.
		 */
		public String mHint3 = "";
		/**
		 * The hint of the fourth data.
		 */
		public String mHint4 = "";
		/**
		 * The hint of the fifth data.
		 */
		public String mHint5 = "";
		/**
		 * The hint of the sixth data.
		 */
		public String mHint6 = "";
		/**
		 * The hint of the seventh data.
		 */
		public String mHint7 = "";
		/**
		 * The hint of the eighth data.
		 */
		public String mHint8 = "";
		/**
		 * The hint of the ninth data.
		 */
		public String mHint9 = "";

		
		/**
		 * The field subtype of the field
		 */
		public int mFieldSubtype = -1;
		/**
		 * The lines of the field
		 */
		public int mLines = 1;
		/**
		 * The unique ID of the field
		 */
		public int mFieldID = 0;
		/**
		 * The source of the field
		 */
		public int mFieldSource = 0;
		/**
		 * Stores whether it is expanded or not.
		 */
		public boolean mIsExpand = false;
		/**
		 * Stores whether this should be included when exporting.
		 */
		public boolean mIsExport = true;
		/** The left coordinate of the recognized content from OCR engine.*/
        public int mLeft    = -1;
        /** The top coordinate of the recognized content from OCR engine.*/
        public int mTop     = -1;
        /** The right coordinate of the recognized content from OCR engine.*/
        public int mRight   = -1;
        /** The bottom coordinate of the recognized content from OCR engine.*/
        public int mBottom  = -1;

		/**
		 * Shared mData11 id of this organization's company, department and title fields; null for
		 * other rows.
		 */
		public String mOrganizationID = null;
		/**
		 * The three organization fields this row was built from; focus listeners read their source
		 * and box.
		 */
		public WCXF_CardModel.WCCardField mCompanyField, mDepartmentField, mJobTitleField;

		/**
		 * General constructor: label, type, first value, id, source and bounding box.
		 */
		public EditEntry(EditorActivity aActivity, String aLabel,
				int aFieldType, String aData, int aFieldID, int aFieldSource,
				int aLeft, int aTop, int aRight, int aBottom) {
			mActivity = aActivity;
			mButtonLabel = aLabel;
			mFieldType = aFieldType;
			mData1 = aData;
			mFieldID = aFieldID;
			mFieldSource = aFieldSource;

			// Location and size...
			mLeft = aLeft;
			mTop = aTop;
			mRight = aRight;
			mBottom = aBottom;

		}

		/**
		 * The organization id comes from the first non-null of company, department and title.
		 */
		public EditEntry(EditorActivity aActivity, String aLabel,
				int aFieldType, WCXF_CardModel.WCCardField aCompany,
				WCXF_CardModel.WCCardField aDepartment,
				WCXF_CardModel.WCCardField aJobTitle) {
			mActivity = aActivity;
			mButtonLabel = aLabel;
			mFieldType = aFieldType;
			if (null == mOrganizationID && aCompany != null) {
				mOrganizationID = aCompany.mData11;
			} else if (null == mOrganizationID && aDepartment != null) {
				mOrganizationID = aDepartment.mData11;
			} else if (null == mOrganizationID && aJobTitle != null) {
				mOrganizationID = aJobTitle.mData11;
			}
			mCompanyField = aCompany;
			mDepartmentField = aDepartment;
			mJobTitleField = aJobTitle;
		}

		/**
		 * Rebinding happens only once a view exists.
		 */
		public void setLabel(Context aContext, int aSubtype, String aButtonLabel) {
			mFieldSubtype = aSubtype;
			mButtonLabel = aButtonLabel;
			if (null != mView) {
				bindLabel(aContext);
			}
		}

		/**
		 * Chooses label text by type and subtype and sets date hints. Organization parts hide the
		 * label button, a date with subtype 1001 removes it, and others show the text and open the
		 * picker on click.
		 */
		public void bindLabel(Context aContext) {
			String labelString = "";
			switch (mFieldType) {
			case 1:
				labelString = mButtonLabel;
				break;
			case 2:
				labelString = mActivity.getResources()
						.getString(R.string.common_company_label);
				break;
			case 6:
				switch (mFieldSubtype) {
				case 601:
					labelString = mActivity.getResources()
							.getString(R.string.common_work_label);
					break;
				case 602:
					labelString = mActivity.getResources()
							.getString(R.string.common_home_label);
					break;
				case 603:
					labelString = mActivity.getResources()
							.getString(R.string.common_mobile_label);
					break;
				case 604:
					labelString = mActivity.getResources()
							.getString(R.string.common_main_label);
					break;
				case 605:
					labelString = mActivity.getResources()
							.getString(R.string.common_iphone_label);
					break;
				case 606:
					labelString = mActivity.getResources()
							.getString(R.string.common_pager_label);
					break;
				case 607:
					labelString = mActivity.getResources()
							.getString(R.string.common_workfax_label);
					break;
				case 608:
					labelString = mActivity.getResources()
							.getString(R.string.common_homefax_label);
					break;
				case 609:
					labelString = mActivity.getResources()
							.getString(R.string.common_other_label);
					break;
				case 610:
					labelString = mActivity.getResources()
							.getString(R.string.common_other_fax_label);
					break;
				case 611:
					labelString = mActivity.getResources()
							.getString(R.string.common_google_voice_label);
					break;
				}
				break;
			case 8:
				switch (mFieldSubtype) {
				case 801:
					labelString = mActivity.getResources()
							.getString(R.string.viewer_web_field_homepage_label);
					break;
				case 802:
					labelString = mActivity.getResources()
							.getString(R.string.common_work_label);
					break;
				case 803:
					labelString = mActivity.getResources()
							.getString(R.string.common_home_label);
					break;
				case 804:
					labelString = mActivity.getResources()
							.getString(R.string.common_other_label);
					break;
				case 809:
					labelString = mActivity.getString(R.string.common_blog_label);
					break;
				case 810:
					labelString = mActivity.getString(R.string.common_profile_label);
					break;
				}
				break;
			case 14:
				labelString = mActivity.getResources()
						.getString(R.string.editor_hint_corporate_number_label);
				break;
			case 9:
				switch (mFieldSubtype) {
				case 901:
					labelString = mActivity.getResources()
							.getString(R.string.common_skype_label);
					break;
				case 902:
					labelString = mActivity.getResources()
							.getString(R.string.common_msn_label);
					break;
				case 903:
					labelString = mActivity.getResources()
							.getString(R.string.common_yahoo_label);
					break;
				case 904:
					labelString = mActivity.getResources()
							.getString(R.string.common_icq_label);
					break;
				case 905:
					labelString = mActivity.getResources()
							.getString(R.string.common_qq_label);
					break;
				case 906:
					labelString = mActivity.getResources()
							.getString(R.string.common_jabber_label);
					break;
				case 907:
					labelString = mActivity.getResources()
							.getString(R.string.common_gtalk_label);
					break;
				case 908:
					labelString = mActivity.getResources()
							.getString(R.string.common_aim_label);
					break;
				case 909:
					labelString = mActivity.getResources()
							.getString(R.string.common_other_label);
					break;
				}
				break;
			case 3:
			case 7:
				switch (mFieldSubtype) {
				case 301:
				case 701:
					labelString = mActivity.getResources().getString(
							R.string.common_work_label);
					break;
				case 302:
				case 702:
					labelString = mActivity.getResources().getString(
							R.string.common_home_label);
					break;
				case 303:
				case 703:
					labelString = mActivity.getResources().getString(
							R.string.common_other_label);
					break;
				}
				// falls through to the date subtypes below
			case 10:
				// For types 3 and 7 none of these subtypes match, so the label chosen above
				// stands.
				switch (mFieldSubtype) {
				case 1001:
					labelString = mActivity.getResources()
							.getString(R.string.common_birthday_label);

					String hint1 = mActivity.getResources()
							.getString(R.string.common_birthday_label);
					EditText ed = (EditText) mView
							.findViewById(R.id.data1);
					if (null != ed)
						ed.setHint(hint1);
					break;
				case 1002:
					labelString = mActivity.getResources()
							.getString(R.string.common_anniversary_label);
					String sec = mActivity.getResources()
							.getString(R.string.common_anniversary_label);
					EditText editText = (EditText) mView
							.findViewById(R.id.data1);
					if (null != editText)
						editText.setHint(sec);
					break;
				case 1003:
					labelString = mActivity.getResources()
							.getString(R.string.common_other_label);
					String other = mActivity.getResources()
							.getString(R.string.common_other_label);
					EditText editText2 = (EditText) mView
							.findViewById(R.id.data1);
					if (null != editText2)
						editText2.setHint(other);
					break;

				}
				break;
			case 16:
				String birthdayHint = mActivity.getResources()
						.getString(R.string.common_birthday_label);
				EditText birthdayEdit = (EditText) mView
						.findViewById(R.id.data1);
				if (null != birthdayEdit)
					birthdayEdit.setHint(birthdayHint);
				break;
			case 100:
				labelString = mActivity.getResources()
						.getString(R.string.common_organization_label);
				break;
			}

			// The label button is looked up in the row view.
			Button btn = (Button) mView.findViewById(R.id.editor_button_label);
			if (null != btn) {
				if (mFieldType == 2
						|| mFieldType == 4
						|| mFieldType == 5
						|| mFieldType == 100) {
					btn.setVisibility(View.INVISIBLE);
				} else if (mFieldType == 10
						&& mFieldSubtype == 1001) {
					btn.setVisibility(View.GONE);
				} else {
					btn.setText(labelString);
					btn.setOnClickListener(mActivity.mCommonClickListener);
				}
			}
		}

		/**
		 * Reads the live box except for sex, date and birthday rows, whose box shows a formatted
		 * value; those return stored mData1. Null becomes "".
		 */
		public String getData1() {
			if (mFieldType != 12
					&& mFieldType != 10
					&& mFieldType != 16
					&& null != mView) {
				TextView textView1 = (TextView) mView
						.findViewById(R.id.data1);
				if (null != textView1) {
					CharSequence editableData = textView1.getText();
					if (null != editableData) {
						mData1 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData1)
				return mData1;
			else
				return "";
		}

		/**
		 * Live data2 text when the view has that box, else stored value or "".
		 */
		public String getData2() {
			if (null != mView) {
				TextView textView2 = (TextView) mView
						.findViewById(R.id.data2);
				if (null != textView2) {
					CharSequence editableData = textView2.getText();
					if (null != editableData) {
						mData2 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData2)
				return mData2;
			else
				return "";

		}

		/**
		 * Live data3 text when present, else stored value or "".
		 */
		public String getData3() {
			if (null != mView) {
				TextView textView3 = (TextView) mView
						.findViewById(R.id.data3);
				if (null != textView3) {
					CharSequence editableData = textView3.getText();
					if (null != editableData) {
						mData3 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData3)
				return mData3;
			else
				return "";

		}

		/**
		 * Live data4 text when present, else stored value or "".
		 */
		public String getData4() {
			if (null != mView) {
				TextView textView4 = (TextView) mView
						.findViewById(R.id.data4);
				if (null != textView4) {
					CharSequence editableData = textView4.getText();
					if (null != editableData) {
						mData4 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData4)
				return mData4;
			else
				return "";

		}

		/**
		 * Live data5 text when present, else stored value or "".
		 */
		public String getData5() {
			if (null != mView) {
				TextView textView5 = (TextView) mView
						.findViewById(R.id.data5);
				if (null != textView5) {
					CharSequence editableData = textView5.getText();
					if (null != editableData) {
						mData5 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData5)
				return mData5;
			else
				return "";

		}

		/**
		 * Live data6 text when present, else stored value or "".
		 */
		public String getData6() {
			if (null != mView) {
				TextView textView6 = (TextView) mView
						.findViewById(R.id.data6);
				if (null != textView6) {
					CharSequence editableData = textView6.getText();
					if (null != editableData) {
						mData6 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData6)
				return mData6;
			else
				return "";
		}

		/**
		 * Live data7 text when present, else stored value or "".
		 */
		public String getData7() {
			if (null != mView) {
				TextView textView7 = (TextView) mView
						.findViewById(R.id.data7);
				if (null != textView7) {
					CharSequence editableData = textView7.getText();
					if (null != editableData) {
						mData7 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData7)
				return mData7;
			else
				return "";
		}

		/**
		 * Live data8 text when present, else stored value or "".
		 */
		public String getData8() {
			if (null != mView) {
				TextView textView8 = (TextView) mView
						.findViewById(R.id.data8);
				if (null != textView8) {
					CharSequence editableData = textView8.getText();
					if (null != editableData) {
						mData8 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData8)
				return mData8;
			else
				return "";
		}

		/**
		 * Live data9 text when present, else stored value or "".
		 */
		public String getData9() {
			if (null != mView) {
				TextView textView9 = (TextView) mView
						.findViewById(R.id.data9);
				if (null != textView9) {
					CharSequence editableData = textView9.getText();
					if (null != editableData) {
						mData9 = editableData.toString();
						return editableData.toString();
					}
				}
			}
			if (null != mData9)
				return mData9;
			else
				return "";
		}

		/**
		 * Builds a sex row from the field value; an id of -1 is replaced by the next record id,
		 * also written back to the field.
		 */
		public static final EditEntry newSexEntry(EditorActivity aActivity,
				WCXF_CardModel.WCCardField aCardFieldInfo) {
			EditEntry entry = new EditEntry(aActivity, "",
					aCardFieldInfo.mFieldType, aCardFieldInfo.mFieldValue,
					aCardFieldInfo.mFieldID, aCardFieldInfo.mFieldSource,
					aCardFieldInfo.mLeft, aCardFieldInfo.mTop,
					aCardFieldInfo.mRight, aCardFieldInfo.mBottom);
			if (null != entry) {
				entry.mFieldType = aCardFieldInfo.mFieldType;
				entry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
				entry.mFieldOrder = aCardFieldInfo.mFieldOrder;
				entry.mIsExport = aCardFieldInfo.mIsExport;

				if (-1 == aCardFieldInfo.mFieldID) {
					entry.mFieldID = Global.mRecordFieldID++;
					aCardFieldInfo.mFieldID = entry.mFieldID;
				}
			}

			return entry;
		}

		/**
		 * Creates an entry for a single-value field. Returns null for a custom field
		 * whose setting is unknown.
		 */
		public static final EditEntry newFieldEntry(EditorActivity aActivity, WCXF_CardModel.WCCardField aCardFieldInfo, int aKeyType) {
			// The subtype picks a label first; types 2, 4, 5, 10, 14, 16 and 1000 then override
			// it.
			String getFieldLabel = "";
			switch (aCardFieldInfo.mFieldSubtype) {
				// 电话
				case 601: // 办公电话
					getFieldLabel = aActivity.getResources().getString(R.string.common_work_label);
					break;
				case 602: // 住宅电话
					getFieldLabel = aActivity.getResources().getString(R.string.common_home_label);
					break;
				case 603: // 移动电话
					getFieldLabel = aActivity.getResources().getString(R.string.common_mobile_label);
					break;
				case 604: // 公司总机
					getFieldLabel = aActivity.getResources().getString(R.string.common_main_label);
					break;
				case 606: // 寻呼机
					getFieldLabel = aActivity.getResources().getString(R.string.common_pager_label);
					break;
				case 607: // 办公电话传真
					getFieldLabel = aActivity.getResources().getString(R.string.common_workfax_label);
					break;
				case 608: // 住宅电话传真
					getFieldLabel = aActivity.getResources().getString(R.string.common_homefax_label);
					break;
				case 609: // 其他
					getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
					break;
					// Email
				case 701: // Email办公
					getFieldLabel = aActivity.getResources().getString(R.string.common_work_label);
					break;
				case 702: // Email住宅
					getFieldLabel = aActivity.getResources().getString(R.string.common_home_label);
					break;
				case 703: // Email其他
					getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
					break;
					// Site
				case 801: // 公司网站
					getFieldLabel = aActivity.getResources().getString(R.string.viewer_web_field_homepage_label);
					break;
				case 802: // 办公网站
					getFieldLabel = aActivity.getResources().getString(R.string.common_work_label);
					break;
				case 803: // 住宅网站
					getFieldLabel = aActivity.getResources().getString(R.string.common_home_label);
					break;
				case 804: // 其他
					getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
					break;
				case 809: // 部落格
					getFieldLabel = aActivity.getResources().getString(R.string.common_blog_label);
					break;
				case 810: // 个人档案
					getFieldLabel = aActivity.getResources().getString(R.string.common_profile_label);
					break;
				case 901: // Skype
					getFieldLabel = aActivity.getResources().getString(R.string.common_skype_label);
					break;
				case 902: // MSN
					getFieldLabel = aActivity.getResources().getString(R.string.common_msn_label);
					break;
				case 903: // Yahoo Messenger
					getFieldLabel = aActivity.getResources().getString(R.string.common_yahoo_label);
					break;
				case 904: // ICQ
					getFieldLabel = aActivity.getResources().getString(R.string.common_icq_label);
					break;
				case 905: // QQ
					getFieldLabel = aActivity.getResources().getString(R.string.common_qq_label);
					break;
				case 906: // Jabber
					getFieldLabel = aActivity.getResources().getString(R.string.common_jabber_label);
					break;
				case 907: // GTalk
					getFieldLabel = aActivity.getResources().getString(R.string.common_gtalk_label);
					break;
				case 908: // AIM
					getFieldLabel = aActivity.getResources().getString(R.string.common_aim_label);
					break;
				case 909: // 其他
					getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
					break;

			}
			
			String getFieldHint = "";
			
			switch (aCardFieldInfo.mFieldType)
			{
			// 公司名称
				case 2:
					getFieldLabel = aActivity.getResources().getString(R.string.common_company_label);
					getFieldHint = aActivity.getResources().getString(R.string.common_company_label);
					break;
				// 部门
				case 4:
					getFieldLabel = aActivity.getResources().getString(R.string.common_department_label);
					getFieldHint = aActivity.getResources().getString(R.string.common_department_label);
					break;
				// 职称
				case 5:
					getFieldLabel = aActivity.getResources().getString(R.string.common_title_label);
					getFieldHint = aActivity.getResources().getString(R.string.common_title_label);
					break;
				
					
				// 电话
				case 6:
					getFieldHint = aActivity.getResources().getString(R.string.common_phone_label);
					break;
				// 邮箱地址
				case 7:
					getFieldHint = aActivity.getResources().getString(R.string.common_email_label);
					break;
				// 网站网址
				case 8:
					getFieldHint = aActivity.getResources().getString(R.string.common_website_label);
					break;
				// IM
				case 9:
					getFieldHint = aActivity.getResources().getString(R.string.common_im_label);
					break;
				// 其他
				case 10:
					if (aCardFieldInfo.mFieldSubtype == 1001){
						getFieldLabel = aActivity.getResources().getString(R.string.common_birthday_label);
						getFieldHint = aActivity.getResources().getString(R.string.common_birthday_label);
					} else if (aCardFieldInfo.mFieldSubtype == 1002){
						getFieldLabel = aActivity.getResources().getString(R.string.common_anniversary_label);
						getFieldHint = aActivity.getResources().getString(R.string.common_anniversary_label);
					} else {
						getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
						getFieldHint = aActivity.getResources().getString(R.string.common_other_label);
					}
					break;
				// 个人备注
				case 11:
					getFieldHint = aActivity.getResources().getString(R.string.common_notes_label);
					break;
				// 企业号码
				case 14:
					getFieldLabel = aActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
					getFieldHint = aActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
					break;
				// 昵称
				case 15:
					getFieldHint = aActivity.getResources().getString(R.string.common_nickname_label);
					break;
				// 生日
				case 16:
					getFieldLabel = aActivity.getResources().getString(R.string.common_birthday_label);
					getFieldHint = getFieldLabel;
					break;
				// 自定义字段
				case 1000:
					// Custom fields look up their setting by subtype; its FieldName becomes the
					// hint.
					CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(aActivity);
					SparseArray<WSCustomFieldSetting> map = cfRepo.getHashmap();

					WSCustomFieldSetting info = map.get(aCardFieldInfo.mFieldSubtype);
					
					if (info == null) {
						return null;
					}
					
					getFieldHint = info.FieldName;
					getFieldLabel = aActivity.getResources().getString(R.string.common_custom_label);
					break;
			}
			EditEntry getEntry = new EditEntry(aActivity, getFieldLabel, aCardFieldInfo.mFieldType,
					aCardFieldInfo.mFieldValue, 
					aCardFieldInfo.mFieldID,
					aCardFieldInfo.mFieldSource,
					aCardFieldInfo.mLeft,
					aCardFieldInfo.mTop,
					aCardFieldInfo.mRight,
					aCardFieldInfo.mBottom);

			if (getEntry != null) {
				getEntry.mHint1 = getFieldHint;
				
				getEntry.mFieldType = aCardFieldInfo.mFieldType;
				getEntry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
				getEntry.mFieldOrder = aCardFieldInfo.mFieldOrder;
				
				// Point key listener
				getEntry.mKeyListener = aKeyType;
				
				getEntry.mIsExport = aCardFieldInfo.mIsExport;
				
				// An id of -1 gets the next record id, also written back to the field.
				if (aCardFieldInfo.mFieldID == -1){
					getEntry.mFieldID = Global.mRecordFieldID++;
					// Should update the field Id.
					aCardFieldInfo.mFieldID	= getEntry.mFieldID;
				}
			}

			return getEntry;
		}

		/**
		 * Factory method for constructing the name {@link EditEntry}.
		 *
		 * @param aActivity 		The owner activity
		 * @param aCardFieldInfo 	The name field information, stores the information of the first name entry.
		 */
		public static final EditEntry newNameEntry(EditorActivity aActivity, WCXF_CardModel.WCCardField aCardFieldInfo, int aNameNumber) {
			// Copies all nine name parts with their hints; mIsExpand decides which layout
			// buildViewForEntry inflates.
			String getFieldLabel = aActivity.getResources().getString(R.string.common_name_label);

			EditEntry getEntry = new EditEntry(aActivity, getFieldLabel, aCardFieldInfo.mFieldType, null,
					aCardFieldInfo.mFieldID,
					aCardFieldInfo.mFieldSource,
					aCardFieldInfo.mLeft,
					aCardFieldInfo.mTop,
					aCardFieldInfo.mRight,
					aCardFieldInfo.mBottom);

			if (getEntry != null) {
				getEntry.mHint1 = aActivity.getResources().getString(R.string.editor_hint_name_prefix_label);
				getEntry.mHint2 = aActivity.getResources().getString(R.string.editor_hint_name_given_label);
				getEntry.mHint3 = aActivity.getResources().getString(R.string.editor_hint_name_middle_label);
				getEntry.mHint4 = aActivity.getResources().getString(R.string.editor_hint_name_family_label);
				getEntry.mHint5 = aActivity.getResources().getString(R.string.editor_hint_name_suffix_label);
				getEntry.mHint6 = aActivity.getResources().getString(R.string.editor_hint_name_phonetic_given_label);
				getEntry.mHint7 = aActivity.getResources().getString(R.string.editor_hint_name_phonetic_middle_label);
				getEntry.mHint8 = aActivity.getResources().getString(R.string.editor_hint_name_phonetic_family_label);
				getEntry.mHint9 = aActivity.getResources().getString(R.string.editor_hint_name_nickname_label);

				getEntry.mData1 = aCardFieldInfo.mData1;
				getEntry.mData2 = aCardFieldInfo.mData2;
				getEntry.mData3 = aCardFieldInfo.mData3;
				getEntry.mData4 = aCardFieldInfo.mData4;
				getEntry.mData5 = aCardFieldInfo.mData5;
				getEntry.mData6 = aCardFieldInfo.mData6;
				getEntry.mData7 = aCardFieldInfo.mData7;
				getEntry.mData8 = aCardFieldInfo.mData8;
				getEntry.mData9 = aCardFieldInfo.mData9;
				getEntry.mFieldOrder = aCardFieldInfo.mFieldOrder;
				getEntry.mFieldType = 1;
				getEntry.mKeyListener = 2;
				getEntry.mLines = 1;
				if (aCardFieldInfo.mFieldID == -1)
				{
					getEntry.mFieldID = Global.mRecordFieldID++;
					// Should update the field Id.
					aCardFieldInfo.mFieldID	= getEntry.mFieldID;
				}
				
				getEntry.mIsExpand = aCardFieldInfo.mIsExpand;
				getEntry.mIsExport = aCardFieldInfo.mIsExport;

			}
			return getEntry;
		}

		/**
		 * Factory method for constructing the organization {@link EditEntry}.
		 *
		 * @param aActivity		The owner activity
		 * @param aCompany 		The company card field information from the WorldCard record.
		 * @param aDepart 	The department card field information from the WorldCard record.
		 * @param aJobTitle 	The job title card field information from the WorldCard record.
		 */
		public static final EditEntry newOrganizationEntry(EditorActivity aActivity, WCXF_CardModel.WCCardField aCompany, WCXF_CardModel.WCCardField aDepart,
				WCXF_CardModel.WCCardField aJobTitle) {
			// The entry id is the company's, else the department's, else the title's; -1 gets a
			// new record id. The entry is exported when any present part is exported.
			String getFieldLabel = aActivity.getResources().getString(R.string.common_company_label);
			String getHintLabel = aActivity.getResources().getString(R.string.common_company_label);

			EditEntry getEntry = new EditEntry(aActivity, getFieldLabel, 100, aCompany, aDepart, aJobTitle);
			
			if (getEntry != null) {
				// The field ID is taken from the first existing field.
				boolean hasFieldID = false;
				getEntry.mHint1 = getHintLabel;
				getEntry.mHint2 = aActivity.getResources().getString(R.string.editor_hint_company_phonetic_label);
				// The data 1 is company name, data 2 is the phonetic company name
				if (aCompany != null) {
					getEntry.mData1 = aCompany.mFieldValue;
					getEntry.mData2 = aCompany.mData1;
					
					getEntry.mFieldID = aCompany.mFieldID;
					hasFieldID = true;
				}
				
				getEntry.mHint3 = aActivity.getResources().getString(R.string.common_department_label);
				// The data 3 is department
				if (aDepart != null) {
					getEntry.mData3 = aDepart.mFieldValue;
					
					if (!hasFieldID) {
						getEntry.mFieldID = aDepart.mFieldID;
						hasFieldID = true;
					}
				}

				getEntry.mHint4 = aActivity.getResources().getString(R.string.editor_separator_jobtitle);
				// The data 4 is job title
				if (aJobTitle != null) {
					getEntry.mData4 = aJobTitle.mFieldValue;
					
					if (!hasFieldID)
						getEntry.mFieldID = aJobTitle.mFieldID;
				}
				if (getEntry.mFieldID == -1){
					getEntry.mFieldID = Global.mRecordFieldID++;
				}
				
				// Exported if any of the three fields is exported
				boolean getIsExport = false;
				if (!getIsExport && aCompany != null){
					getIsExport |= aCompany.mIsExport;
				}
				if (!getIsExport && aDepart != null ){
					getIsExport |= aDepart.mIsExport;
				}
				if (!getIsExport && aJobTitle != null){
					getIsExport |= aJobTitle.mIsExport;
				}
				
				getEntry.mFieldType = 100;
				getEntry.mKeyListener = 2;
				getEntry.mIsExport = getIsExport;
				getEntry.mLines = 1;
			}
			return getEntry;
		}


		/**
		 * Factory method for constructing the address {@link EditEntry}.
		 *
		 * @param aActivity 	    The owner activity
		 * @param aCardFieldInfo    The address card field information from the WorldCard record.
         * @param aIsDefaultCountryCode true: if the country is not set yet and has to use default country code,
         *                              false: means no neccessary to set the country code.
		 */
		public static final EditEntry newAddressEntry(EditorActivity aActivity, WCXF_CardModel.WCCardField aCardFieldInfo, boolean aIsDefaultCountryCode) {

			// The label follows the address subtype; other subtypes leave it empty.
			String getFieldLabel = "";

			switch (aCardFieldInfo.mFieldSubtype) {
				// 地址
				case 301: // 办公地址
					getFieldLabel = aActivity.getResources().getString(R.string.common_work_label);
					break;
				case 302: // 住宅地址
					getFieldLabel = aActivity.getResources().getString(R.string.common_home_label);
					break; 
				case 303: // 其他
					getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
					break;
			}

			EditEntry getEntry = new EditEntry(aActivity, getFieldLabel, aCardFieldInfo.mFieldType, null,
					aCardFieldInfo.mFieldID,
					aCardFieldInfo.mFieldSource,
					aCardFieldInfo.mLeft,
					aCardFieldInfo.mTop,
					aCardFieldInfo.mRight,
					aCardFieldInfo.mBottom);
			
			if (getEntry != null) {
				getEntry.mHint1 = aActivity.getResources().getString(R.string.editor_hint_address_street_label);
				getEntry.mHint2 = aActivity.getResources().getString(R.string.editor_hint_address_city_label);
				getEntry.mHint3 = aActivity.getResources().getString(R.string.editor_hint_address_state_label);
				getEntry.mHint4 = aActivity.getResources().getString(R.string.editor_hint_address_zipcode_label);
				getEntry.mHint5 = aActivity.getResources().getString(R.string.editor_hint_address_country_label);
				getEntry.mData1 = aCardFieldInfo.mData1;
				getEntry.mData2 = aCardFieldInfo.mData2;
				getEntry.mData3 = aCardFieldInfo.mData3;
				getEntry.mData4 = aCardFieldInfo.mData4;
                // New addresses take the default country code and its name, and compute a format
                // id from the code alone, writing all three back into the field.
                if (aIsDefaultCountryCode == true) {
                    aCardFieldInfo.mData6 = AddressUtility.getDefaultCountryCode(aActivity); // get default country code

                    getEntry.mData5 = AddressUtility.queryCountryNameByCode(aActivity, aCardFieldInfo.mData6, -1);
                    aCardFieldInfo.mData5 = getEntry.mData5;

                    // Create Address Format ID from the country code only
                    int iRecogLanguage = WCXF_Utility.getSystemLanguage();
                    char[] temp5 = new char[128];   // country name
                    Arrays.fill(temp5, '\0');

                    int iAddrFormatID = JNISDK_ADDR.AddressFormatID("".toCharArray(), "".toCharArray(),
                            "".toCharArray(), "".toCharArray(), temp5, -1, aCardFieldInfo.mData6.toCharArray(),
                            -1, iRecogLanguage);
                    aCardFieldInfo.mData8 = String.valueOf(iAddrFormatID);

                } else {
                    // if mData5 is empty but a country code exists, use the country name
                    if ((aCardFieldInfo.mData5 == null || aCardFieldInfo.mData5.length() == 0)
                            && (aCardFieldInfo.mData6 != null && aCardFieldInfo.mData6.length() > 0)) {
                        getEntry.mData5 = AddressUtility.queryCountryNameByCode(aActivity, aCardFieldInfo.mData6, -1);
                    } else {
                        getEntry.mData5 = aCardFieldInfo.mData5;
                    }
                    aCardFieldInfo.mData5 = getEntry.mData5;
                }
                getEntry.mData6 = aCardFieldInfo.mData6;

                getEntry.mData7 = aCardFieldInfo.mData7;
                getEntry.mData8 = aCardFieldInfo.mData8;
				getEntry.mFieldOrder = aCardFieldInfo.mFieldOrder;
				getEntry.mFieldType = 3;
				getEntry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
				getEntry.mKeyListener = 2;
				getEntry.mIsExpand = aCardFieldInfo.mIsExpand;
				getEntry.mIsExport = aCardFieldInfo.mIsExport;
				getEntry.mLines = 1;
				if (aCardFieldInfo.mFieldID == -1){
					getEntry.mFieldID = Global.mRecordFieldID++;
					// Should update the field Id.
					aCardFieldInfo.mFieldID	= getEntry.mFieldID;
				}
			}
			return getEntry;
		}
	}
}
