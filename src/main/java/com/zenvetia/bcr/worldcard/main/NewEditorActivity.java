/*
 * Card editor screen: it turns the fields of the current card model into per-category lists of
 * EditEntry rows, draws them as editable views, writes the typed values back into the model, and
 * saves the card to the local database, the cloud service or both. onResume empties the lists,
 * fills them from the model with loadLayoutData, orders them with setupSections and draws them
 * with loadFieldListLayouts. Any step that rebuilds the rows (add, delete, group pick, save) first
 * calls saveLayoutData, so the model holds the typed text before the lists are made again. New
 * field IDs come from the shared counter Global.mRecordFieldID, and Global.mFocusFieldID marks the
 * row that takes focus after a rebuild. Saving runs on SaveDatabaseThread and reports a return
 * code to mHandler, while NoSaveTask drops the edits and restores the backup model and image
 * files. Edits are found by comparing the text gathered while drawing (mCheckModify) with the text
 * gathered while saving (mModifyData).
 */
package com.zenvetia.bcr.worldcard.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.CardFieldImage;
import com.zenvetia.bcr.worldcard.model.ClearableEditText;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GoogleVolley;
import com.zenvetia.bcr.worldcard.model.TopSheet;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.permissionsmanager.PermissionMain;
import com.zenvetia.permissionsmanager.PermissionsPref;
import com.zenvetia.permissionsmanager.PermissionsResult;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Editor screen for a business card: holds the image and file paths, the
 * per-category entry lists and counters, the change flags and the listeners.
 *
 * Manage interaction between the UI and Bcr SDK. This includes allowing the
 * user to add, modify, and delete a record
 *
 * 新編輯頁面
 */
@SuppressWarnings("deprecation")
public class NewEditorActivity extends Activity {
    /**
     * Request code for the permission screen. The constructor sets it to 2013, the same literal
     * that checkCameraPermission passes to startActivityForResult and that onActivityResult
     * matches.
     */
    private final int PERMISSIONS_MANAGER_REQUEST_CODE;
	/**
	 * Bitmap shown in the card image view. getCardPhoto and getCardPhotoForFocus replace it on
	 * every redraw and fall back to a default card drawable when no card image decodes.
	 */
	private Bitmap mImageBitmap;
    /**
     * Never assigned in this class, so it keeps its start value of null.
     */
    private Bitmap mIDImageBitmap = null;

    private static final float CARD_IMAGE_HEIGHT_RATIO = 0.33f;
    /**
     * Card image view size in pixels: the full screen width and 0.33 of the screen height.
     * calcCardImageSize sets both again before each redraw, so a rotation picks up the new
     * metrics.
     */
    private float CARD_IMAGE_WIDTH;
    private float CARD_IMAGE_HEIGHT;

    /**
     * Toolbar row. It is made transparent in init and given the toolbar background when
     * loadFieldListLayouts runs in modes 0, 3 and 6, where the card image is hidden.
     */
    private LinearLayout mLinearLayoutBar;

    /**
     * Directories for card images and thumbnails, each ending in a file separator. onResume sets
     * them and the per-card paths below are built from them.
     */
    private String mImageDir;
    private String mThumbDir;

    /**
     * Per-card image paths, built from the card ID in onResume and again in saveToDatabaseAction,
     * because a new card may get its ID only after onResume has run.
     */
    private String mFrontImageFileName;
    private String mRearImageFileName;
    private String mIDPhotoImageFileName;

    /**
     * Backup copies of the image files. They are restored when an upload fails or the edit is
     * dropped, and deleted once an upload succeeds.
     */
    private String mFrontImageFileNameBackUp;
    private String mRearImageFileNameBackUp;
    private String mIDPhotoImageFileNameBackUp;

    private FrameLayout mContainerFL;
    // UI
    private LinearLayout mCardFieldListLayout;
    /**
     * Card image view. In modes 1, 4 and 5 it highlights the rectangle of the focused field; in
     * modes 0, 3 and 6 loadFieldListLayouts hides it.
     */
    private CardFieldImage mFieldImage;

    private ImageView mActionBarActionIV;
    private ImageView mImageViewRecog;
    private FrameLayout mButtonSave;
    /**
     * Profile photo block, inflated again on every loadFieldListLayouts call and filled by
     * refreshProfileFrame.
     */
    private LinearLayout mProfileFrame;

    /**
     * Sheet of toolbar actions built by createTopSheet with one or two entries.
     */
    private TopSheet mTopSheet;
    /**
     * Thumbnail path and its backup. Both files are deleted after a successful cloud save and the
     * backup after a local save.
     */
    private String mThumbImage;
    private String mThumbImageBackUp;
    // Store the image upload status.
    private ImagePreviewActivity.UploadImageResult mUploadImageResult;

    /**
     * Row counts per category. loadLayoutData resets and recounts them, newFieldtoLayout raises
     * them and deleteEntryForView lowers them, never below 0. buildViewsForSection compares them
     * with per-category limits to decide whether an add row is drawn.
     */
    private int mNameNumber;        // NAME
    private int mNickNameNumber;    // NICKNAME
    private int mPhoneNumber;       // PHONE
    private int mEmailNumber;       // E-MAIL
    private int mIMNumber;          // IM
    private int mAddressNumber;     // ADDRESS
    private int mWebNumber;         // WEBSITE
    private int mOrganizationNumber;// ORGANIZATION
    private int mDateNumber;        // DATE
    private int mNoteNumber;        // NOTE
    private int mSexNumber;         // SEX
    private int mUnifiedBusinessNumber;  // UNBN(Unified Business Number)
	// For custom fields //
	private int mCustomNumber;
    private int mBirthdayNumber;    // BIRTHDAY

    /**
     * Whether the card had an ID photo when the editor opened. saveToCloudAction uses it to choose
     * between deleting or updating the cloud photo and adding a new one.
     */
    private boolean mIsAlreadyHaveIDPhoto;
    // Whether the user changed the record
    private boolean mIsChange;
    /**
     * Set when the group picker returns a category different from the card's. Leaving the screen
     * then counts as a change even if no text changed.
     */
    private boolean mIsChangeCategory;
    /**
     * Set by deleteEntryForView. A removed row counts as a change even when the remaining text
     * matches what was drawn.
     */
    private boolean mIsChangeRemove;
    /**
     * Set when any image upload in saveToCloudAction fails. The handler then skips the success
     * toast, since a failure toast was already sent.
     */
    private boolean mIsAnyUploadImageFailed;
    /**
     * Set by onResume when the text snapshot taken before the image screen differs from the
     * rebuilt text, so leaving asks whether to save.
     */
    private boolean mIsOtherChange;

    /**
     * Which side the card image view shows. onCreate sets it to true and both refresh methods pass
     * it to the view.
     */
    public static boolean mIsFrontImage = true;
    //Assign the origin content
    private String mSelectedString;
    /**
     * Rectangle of the last focused field on the card image. loadFieldListLayouts applies it again
     * after a rebuild, but only when all four sides are positive.
     */
    private Rect mFieldRect;

    /**
     * Category lists in save and check order, filled by setupSections. It holds the same list
     * objects as the fields below, not copies, so emptying an entry list also empties its section.
     */
    private ArrayList<ArrayList<EditEntry>> mSections;

	/** All card field array list data */
	private ArrayList<EditEntry> mNameEntries;
	private ArrayList<EditEntry> mNickNameEntries;// 暱稱
	private ArrayList<EditEntry> mPhoneEntries;// 電話
	private ArrayList<EditEntry> mEmailEntries;// 電子郵件
	private ArrayList<EditEntry> mImEntries;// 線上連絡網服務與下即時通訊
    // A list of the EditEntry objects that display the data of the record.  The
    // list references the edittext views on the screen so data can be displayed
    private ArrayList<EditEntry> mAddressEntries;
	private ArrayList<EditEntry> mWebEntries;// 網址
	private ArrayList<EditEntry> mOrganizationEntries;// 公司
	private ArrayList<EditEntry> mDateEntries;// 日期
	private ArrayList<EditEntry> mSexEntries;// 性別
	private ArrayList<EditEntry> mNoteEntries;// 註釋
	private ArrayList<EditEntry> mCustomEntries;// 自訂欄位
	private ArrayList<EditEntry> mBirthdayEntries;// 生日
    private ArrayList<EditEntry> mUnifiedBusinessNumberEntries; // UNBN

    // The last focused Custom field EditText
    private ClearableEditText mFocusEditText;

    // The currently selected entry manipulated by the menu
    private TextView mSelectedEntry;
	/**
	 * Text gathered while the rows are drawn: buildViewForEntry appends each row's data and
	 * bindLabel its subtype. It is static so the static EditEntry class can append to it.
	 */
	private static String mCheckModify;
    /**
     * Copy of mCheckModify taken before the image screen opens. An empty string means no
     * comparison is pending in onResume.
     */
    private static String mCheckModifyTemp = "";
    /**
     * Text gathered by saveLayoutData and getSpinnerFieldType from the current views. It is
     * compared with mCheckModify to find edits.
     */
    private static String mModifyData;

    /**
     * Source side of the focused field. 0 clears the highlight; 1 draws the front image; any other
     * value draws the rear image when one exists.
     */
    private int mFieldSource;

    @SuppressLint("HandlerLeak")
    private Handler mHandler;
    // Store the area code of the second level country list, or -1 for the first level list
    private int mWhichCountryArea;

    // Store the currently selected country of adding address
    private int mWhichCountry;

    /**
     * Focus listener for the company and phonetic company boxes of an organization row. The
     * department and job title boxes have their own listeners so the rectangle of their own field
     * is highlighted.
     */
    private View.OnFocusChangeListener mCompanyFieldFocusListener;
	
	// Touch Listener
	private View.OnTouchListener mCompanyPhoneticTouchListener;

	// OnFocusChangeListener/Listener
	private View.OnFocusChangeListener mDepartmentFieldFocusListener;
    private View.OnFocusChangeListener mJobTitleFieldFocusListener;
    private View.OnTouchListener mCommonNamePhoneticGivenTouchListener;
    private View.OnFocusChangeListener mCommonFieldFocusListener;
    private View.OnTouchListener mCommonNamePhoneticFamilyTouchListener;

    // Sends back the user-selected date.
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    // Handles the exit button of the save confirmation dialog.
    private DialogInterface.OnClickListener mNoDialogListener;
    // Handles the save button of the save confirmation dialog.
    private DialogInterface.OnClickListener mSaveDialogListener;
    private View.OnClickListener mCommonClickListener;
    /**
     * Add-row listeners. Each calls newFieldtoLayout with its category type and either a fixed
     * subtype or a spinner position, and newFieldtoLayout redraws the list.
     */
    View.OnClickListener mAddNameListener;
    View.OnClickListener mAddDateListener;
    View.OnClickListener mAddNoteListener;
    View.OnClickListener mAddBirthdayListener;
    View.OnClickListener mGroupsOnClickListener;
    View.OnClickListener mAddImListener;
    View.OnClickListener mAddWebsiteListener;
    View.OnClickListener mAddAddressListener;
    View.OnClickListener mAddOrganizationListener;
    View.OnClickListener mAddEmailListener;
    View.OnClickListener mAddPhoneListener;


    /**
     * Sets every counter and flag to its start value and builds the listeners. The listeners read
     * the activity's fields, so they must exist before init and buildViewForEntry attach them.
     */
    public NewEditorActivity() {
        this.PERMISSIONS_MANAGER_REQUEST_CODE = 2013;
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
        mUnifiedBusinessNumber = 0;
        mCustomNumber = 0;
        mBirthdayNumber = 0;
        mFieldSource = 0;
        mWhichCountry = 0;
        mWhichCountryArea = 0;
        mIsAlreadyHaveIDPhoto = false;
        mIsChange = false;
        mIsChangeCategory = false;
        mIsChangeRemove = false;
        mIsAnyUploadImageFailed = false;
        mIsOtherChange = false;
        mSelectedString = "";
        mFieldRect = new Rect();
        mSections = new ArrayList();
        mNameEntries = new ArrayList();
        mNickNameEntries = new ArrayList();
        mPhoneEntries = new ArrayList();
        mEmailEntries = new ArrayList();
        mImEntries = new ArrayList();
        mAddressEntries = new ArrayList();
        mWebEntries = new ArrayList();
        mOrganizationEntries = new ArrayList();
        mDateEntries = new ArrayList();
        mSexEntries = new ArrayList();
        mNoteEntries = new ArrayList();
        mCustomEntries = new ArrayList();
        mBirthdayEntries = new ArrayList();
        mUnifiedBusinessNumberEntries = new ArrayList();
        mFocusEditText = null;
        mSelectedEntry = null;
        // Main-thread side of a save. It shows the result, closes the editor where the code
        // requires it, or otherwise builds the rows again from the model.
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message aMsg) {
                // udm_save_finish carries the Long return code of the save thread, narrowed to int
                // for the switch.
                if (aMsg.what == R.id.udm_save_finish) {
                    GoogleVolley.init(NewEditorActivity.this);
                    long l = ((Long) aMsg.obj).longValue();
                    int retCode = (int) l;
                    switch (retCode) {
                        // Return code 1 means success. In mode 4 the mode becomes 2 and, where
                        // landscape is not supported, the viewer opens; in every other case the
                        // editor just closes.
                        case 1:
                            if (!mIsAnyUploadImageFailed) {
                                toast(getResources().getString(R.string.editor_save_success));
                            }
                            if (Global.mEditorMode == 4) {
                                Global.mEditorMode = 2;
                                if (!CommonUtility.isSupportLanspace(NewEditorActivity.this)) {
                                    CommonUtility.startActivity(NewEditorActivity.this, NewViewerActivity.class, true);
                                    break;
                                } else {
                                    finish();
                                    break;
                                }
                            } else {
                                finish();
                                break;
                            }
                        // -1002 opens dialog 81, which offers to save again while ignoring the row
                        // version.
                        case -1002:
                            NewEditorActivity.this.showDialog(81);
                            break;
                        // -706 shows the contact-deleted message and closes the editor.
                        case -706:
                            Global.mAddNewContact = false;
                            Toast.makeText(NewEditorActivity.this, R.string.error_contact_is_deleted, 1).show();
                            NewEditorActivity.this.finish();
                            break;
                        // -205 and -181 show the translated code with its number and close the
                        // editor; the default case shows the same text but keeps the editor open
                        // for another try.
                        case -205:
                        case -181:
                            Global.mAddNewContact = false;
                            toast(WccUtilV110.translateRetCode(NewEditorActivity.this, retCode) + ", retCode = " + retCode);
                            finish();
                            break;
                        default:
                            Global.mAddNewContact = false;
                            toast(WccUtilV110.translateRetCode(NewEditorActivity.this, retCode) + ", retCode = " + retCode);
                            break;
                    }
                    // The save thread emptied the entry lists; while the editor stays open they are
                    // built again from the model, which holds the edits, so a retry can save them.
                    if (!isFinishing()) {
                        loadLayoutData();
                        setupSections();
                        loadFieldListLayouts();
                    }
                    // Removes the progress dialog that saveData or a dialog listener showed when
                    // the save started.
                    removeDialog(110);
                } else if (aMsg.what == -5018) {
                    toast((String) aMsg.obj);
                }
            }
        };
        // On focus, records the focused field and, in modes 1, 4 and 5, redraws the card side of
        // that field and highlights its rectangle. With no entry or no company field the source
        // stays 0, so setFieldImage clears the highlight.
        this.mCompanyFieldFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View aView, boolean aHasFocus) {
                if (aHasFocus) {
                    EditEntry ptrEntry = findEntryForView(aView);
                    if (ptrEntry != null && ptrEntry.mCompanyField != null) {
                        // Uses the entry's own ID, which newOrganizationEntry takes from the
                        // company field when there is one.
                        Global.mFocusFieldID = ptrEntry.mFieldID;
                    }
                    if (Global.mEditorMode == 1 || Global.mEditorMode == 4 || Global.mEditorMode == 5) {
                        mFieldSource = 0;
                        if (ptrEntry != null && ptrEntry.mCompanyField != null) {
                            mFieldSource = ptrEntry.mCompanyField.mFieldSource;
                            mFieldRect.set(ptrEntry.mCompanyField.mLeft, ptrEntry.mCompanyField.mTop, ptrEntry.mCompanyField.mRight, ptrEntry.mCompanyField.mBottom);
                        }
                        refreshCardImageForFocus(mFieldSource);
                        NewEditorActivity.this.setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);
                    }
                }
            }
        };
        // Returning false leaves the touch unconsumed, so normal focus and cursor handling still
        // run.
        this.mCompanyPhoneticTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(final View aView, MotionEvent aMotionEvent) {
                return false;
            }
        };
        // Same as the company listener, but it reads the department field of the organization row
        // for the ID, source and rectangle.
        this.mDepartmentFieldFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View aView, boolean aHasFocus) {
                if (aHasFocus) {
                    EditEntry ptrEntry = findEntryForView(aView);
                    if (ptrEntry != null && ptrEntry.mDepartmentField != null) {
                        Global.mFocusFieldID = ptrEntry.mDepartmentField.mFieldID;
                    }
                    if (Global.mEditorMode == 1 || Global.mEditorMode == 4 || Global.mEditorMode == 5) {
                        mFieldSource = 0;
                        if (ptrEntry != null && ptrEntry.mDepartmentField != null) {
                            mFieldSource = ptrEntry.mDepartmentField.mFieldSource;
                            mFieldRect.set(ptrEntry.mDepartmentField.mLeft, ptrEntry.mDepartmentField.mTop, ptrEntry.mDepartmentField.mRight, ptrEntry.mDepartmentField.mBottom);
                        }
                        refreshCardImageForFocus(mFieldSource);
                        NewEditorActivity.this.setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);
                    }
                }
            }
        };
        // Same as the company listener, but it reads the job title field of the organization row.
        this.mJobTitleFieldFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View aView, boolean aHasFocus) {
                if (aHasFocus) {
                    EditEntry ptrEntry = findEntryForView(aView);
                    if (ptrEntry != null && ptrEntry.mJobTitleField != null) {
                        Global.mFocusFieldID = ptrEntry.mJobTitleField.mFieldID;
                    }
                    if (Global.mEditorMode == 1 || Global.mEditorMode == 4 || Global.mEditorMode == 5) {
                        mFieldSource = 0;
                        if (ptrEntry != null && ptrEntry.mJobTitleField != null) {
                            mFieldSource = ptrEntry.mJobTitleField.mFieldSource;
                            mFieldRect.set(ptrEntry.mJobTitleField.mLeft, ptrEntry.mJobTitleField.mTop, ptrEntry.mJobTitleField.mRight, ptrEntry.mJobTitleField.mBottom);
                        }
                        refreshCardImageForFocus(mFieldSource);
                        NewEditorActivity.this.setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);
                    }
                }
            }
        };
        this.mCommonNamePhoneticGivenTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(final View aView, MotionEvent aMotionEvent) {
                return false;
            }
        };
        // Focus listener for single-part rows and name and address boxes: the entry itself holds
        // the field ID, source and rectangle.
        this.mCommonFieldFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View aView, boolean aHasFocus) {
                if (aHasFocus) {
                    EditEntry ptrEntry = findEntryForView(aView);
                    if (ptrEntry != null) {
                        Global.mFocusFieldID = ptrEntry.mFieldID;
                    }
                    if (Global.mEditorMode == 1 || Global.mEditorMode == 4 || Global.mEditorMode == 5) {
                        mFieldSource = 0;
                        if (ptrEntry != null) {
                            mFieldSource = ptrEntry.mFieldSource;
                            mFieldRect.set(ptrEntry.mLeft, ptrEntry.mTop, ptrEntry.mRight, ptrEntry.mBottom);
                        }
                        refreshCardImageForFocus(mFieldSource);
                        NewEditorActivity.this.setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);
                    }
                }
            }
        };
        this.mCommonNamePhoneticFamilyTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(final View aView, MotionEvent aMotionEvent) {
                return false;
            }
        };
        // Writes the picked date into the focused date or birthday entry. The entry keeps the date
        // plus the current time, each part padded to two digits, while the box shows only the
        // date.
        this.mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker aView, int aYear, int aMonthOfYear, int aDayOfMonth) {
                Calendar ptrCalendar = Calendar.getInstance();
                int getYear = ptrCalendar.get(Calendar.YEAR);
                int getMonth = ptrCalendar.get(Calendar.MONTH);
                int getDay = ptrCalendar.get(Calendar.DAY_OF_MONTH);

                int getMeridiem, getHour, getMinute, getSecond;
                getMeridiem = ptrCalendar.get(Calendar.AM_PM);
                // AM_PM is 0 or 1, so at 3 PM HOUR is 3 and the sum is 3 + 1 × 12 = 15.
                getHour = ptrCalendar.get(Calendar.HOUR) + (getMeridiem * 12); // getHour is converted to a 24-hour value
                getMinute = ptrCalendar.get(Calendar.MINUTE);
                getSecond = ptrCalendar.get(Calendar.SECOND);

                // DatePicker months start at 0, so month index 4 is written as 05.
                String MonthString = String.format("%02d", new Object[]{Integer.valueOf(aMonthOfYear + 1)});
                String DayString = String.format("%02d", new Object[]{Integer.valueOf(aDayOfMonth)});
                String HourString = String.format("%02d", new Object[]{Integer.valueOf(getHour)});
                String MinuteString = String.format("%02d", new Object[]{Integer.valueOf(getMinute)});
                String SecondString = String.format("%02d", new Object[]{Integer.valueOf(getSecond)});

                String getDate = aYear + "-" + MonthString + "-" + DayString;
                String getFullDate = getDate + " " + HourString + ":" + MinuteString + ":" + SecondString;
                // Matches by Global.mFocusFieldID, which the date box's focus and click handlers
                // set before they open dialog 32.
                for (EditEntry entry : mDateEntries) {
                    if (entry.mFieldID == Global.mFocusFieldID) {
                        entry.mData1 = getFullDate;
                        mFocusEditText.setText(getDate);
                    }
                }
                // A birthday after today is refused with a toast and leaves the entry unchanged: a
                // later year, the same year with a later month, or the same month with a later
                // day. return leaves the whole listener.
                for (EditEntry entry : mBirthdayEntries) {
                    if (entry.mFieldID == Global.mFocusFieldID) {
                        if (aYear > getYear) {
                            Toast.makeText(NewEditorActivity.this, R.string.datepicker_birthday_warning, Toast.LENGTH_LONG).show();
                            return;
                        } else if ((aYear == getYear) && (aMonthOfYear > getMonth)) {
                            Toast.makeText(NewEditorActivity.this, R.string.datepicker_birthday_warning, Toast.LENGTH_LONG).show();
                            return;
                        } else if ((aYear == getYear) && (aMonthOfYear == getMonth) && (aDayOfMonth > getDay)) {
                            Toast.makeText(NewEditorActivity.this, R.string.datepicker_birthday_warning, Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            entry.mData1 = getFullDate;
                            mFocusEditText.setText(getDate);
                        }
                    }
                }
            }
        };

        this.mNoDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialog, int aWhich) {
                // Exit button of dialog 5: drops the edits in the background and finishes when
                // done.
                NoSaveTask noSaveTask = new NoSaveTask();
                noSaveTask.execute(new Void[0]);
            }
        };

        this.mSaveDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialog, int aWhich) {
                // Starts the save only when there is something to save; otherwise dialog 67
                // reports the empty card. Dialog 110 is removed by the handler when the thread
                // reports back.
                if (checkSaveAvailable()) {
                    SaveDatabaseThread saveThread = new SaveDatabaseThread();
                    if (saveThread != null) {
                        saveThread.start();
                    }
                    showDialog(110);
                } else {
                    showDialog(67);
                }
            }
        };
        this.mCommonClickListener = new OnClickListener() {
            @Override
            public void onClick(final View aView) {
                // The save, cancel and image buttons close the keyboard first. Flag 2 is
                // HIDE_NOT_ALWAYS.
                if (aView.getId() == R.id.editor_save_button || aView.getId() == R.id.editor_cancel_button || aView.getId() == R.id.editor_image_button) {
                    InputMethodManager imm = (InputMethodManager) NewEditorActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && NewEditorActivity.this.getCurrentFocus() != null && NewEditorActivity.this.getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(NewEditorActivity.this.getCurrentFocus().getWindowToken(), 2);
                    }
                }
                switch (aView.getId()) {
                    // Remove button. The typed text of all rows goes into the model first, then
                    // the entry and its model field are removed and the list is drawn again from
                    // the entry lists, so edits in the other rows survive.
                    case R.id.frameLayout_RemoveButton:
                        final EditEntry ptrEntry = findEntryForView(aView);
                        if (ptrEntry != null) {
                            NewEditorActivity.this.saveLayoutData();
                            NewEditorActivity.this.deleteEntryForView(ptrEntry, Global.mCardModelIndex);
                            NewEditorActivity.this.setupSections();
                            NewEditorActivity.this.loadFieldListLayouts();
                            break;
                        }
                        break;
                }
            }
        };
        this.mAddNameListener = new OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Name rows take subtype 0 and no spinner position.
                NewEditorActivity.this.newFieldtoLayout(NewEditorActivity.this.mNameEntries, 1, 0, -1);
            }
        };
        this.mAddDateListener = new OnClickListener() {
            @Override
            public void onClick(View aView) {
                // New date rows start with subtype 1002, which bindLabel shows as the anniversary
                // label.
                NewEditorActivity.this.newFieldtoLayout(NewEditorActivity.this.mDateEntries, 10, 1002, -1);
            }
        };
        this.mAddNoteListener = new OnClickListener() {
            @Override
            public void onClick(View aView) {
                NewEditorActivity.this.newFieldtoLayout(NewEditorActivity.this.mNoteEntries, 11, 0, -1);
            }
        };
        this.mAddBirthdayListener = new OnClickListener() {
            @Override
            public void onClick(View aView) {
                NewEditorActivity.this.newFieldtoLayout(NewEditorActivity.this.mBirthdayEntries, 16, 0, -1);
            }
        };
        this.mGroupsOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens with request code 201 in every option. Options 0 and 2 also
                // turn on the favourite mode, and option 1 first shows a prompt to pick a public
                // category. Any other value does nothing. The typed fields go into the card model
                // first, as the screen reloads them from it on return, picked or not.
                saveLayoutData();
                switch (Global.mUpdateOption) {
                    case 0:
                        Intent intentDatabase = new Intent(NewEditorActivity.this, PublicGroupManageActivity.class);
                        intentDatabase.putExtra("IsActionSelectingGroup", true);
                        intentDatabase.putExtra("IsMyFavoriteMode", true);
                        startActivityForResult(intentDatabase, 201);
                        break;
                    case 1:
                        toast(getResources().getString(R.string.select_public_category));
                        Intent intentSever = new Intent(NewEditorActivity.this, PublicGroupManageActivity.class);
                        intentSever.putExtra("IsActionSelectingGroup", true);
                        startActivityForResult(intentSever, 201);
                        break;
                    case 2:
                        Intent intentBoth = new Intent(NewEditorActivity.this, PublicGroupManageActivity.class);
                        intentBoth.putExtra("IsActionSelectingGroup", true);
                        intentBoth.putExtra("IsMyFavoriteMode", true);
                        startActivityForResult(intentBoth, 201);
                        break;
                }
            }
        };
        this.mAddImListener = new OnClickListener() {
            @Override
            public void onClick(View aView) {
                // IM, web, address, email and phone pass a spinner position, which
                // getSubTypeFromLabelPosition turns into a subtype. IM position 3 gives 901 and
                // phone position 2 gives 601.
                NewEditorActivity.this.newFieldtoLayout(NewEditorActivity.this.mImEntries, 9, -1, 3);
            }
        };
        this.mAddWebsiteListener = new OnClickListener() {
            @Override
            public void onClick(View aView) {
                NewEditorActivity.this.newFieldtoLayout(NewEditorActivity.this.mWebEntries, 8, -1, 1);
            }
        };
        this.mAddAddressListener = new OnClickListener() {
            @Override
            public void onClick(View aView) {
                NewEditorActivity.this.newFieldtoLayout(NewEditorActivity.this.mAddressEntries, 3, -1, 1);
            }
        };
        this.mAddOrganizationListener = new OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Organization rows use the group type 100, which newFieldtoLayout splits into
                // company, department and job title fields.
                NewEditorActivity.this.newFieldtoLayout(NewEditorActivity.this.mOrganizationEntries, 100, 0, -1);
            }
        };
        this.mAddEmailListener = new OnClickListener() {
            @Override
            public void onClick(View aView) {
                NewEditorActivity.this.newFieldtoLayout(NewEditorActivity.this.mEmailEntries, 7, -1, 1);
            }
        };
        this.mAddPhoneListener = new OnClickListener() {
            @Override
            public void onClick(View aView) {
                NewEditorActivity.this.newFieldtoLayout(NewEditorActivity.this.mPhoneEntries, 6, -1, 2);
            }
        };
    }

    // Data
    private String mSelectedGroupId;

	
	/**
	 * Sets the layout, starts the field ID counter past the card's largest ID, clears the
	 * photo-change flag and, in mode 4, loads both card images before init binds the views. The
	 * rows themselves are drawn in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_cardeditor);
		
		// New fields take their IDs from this counter, so they do not reuse an ID already in the
		// card.
		Global.mRecordFieldID = getMaxFieldID();
		
		Global.mIsPhotoChange = false;
		
		WCXF_CardModel ptrModel = null;
		ptrModel = CommonUtility.getCardModel();
		Log.d("20180321kimLog", "NewEditorActivity mCreateTime: " + ptrModel.mWCCardInfo.mCreateTime);

		// Remembers that a photo existed at start, which decides between update and add in
		// saveToCloudAction.
		if (ptrModel != null && ptrModel.mWCCardInfo != null && ptrModel.mWCCardInfo.mPhotoImage != null)
			mIsAlreadyHaveIDPhoto = true;
		// In mode 4 both sides are loaded and both binarize flags cleared; setFieldImage sets one
		// of them again when a field gets focus.
		if ((Global.mEditorMode == 4) && ptrModel != null) {
			// Load both the front and the rear card images
			BitmapUtility.loadBitmap(this, ptrModel, false);
			BitmapUtility.loadBitmap(this, ptrModel, true);
			ptrModel.mWCCardRecogInfo.mIsRearBinarize = false;
			ptrModel.mWCCardRecogInfo.mIsFrontBinarize = false;
		}
		

		
		// Keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mIsFrontImage = true;
		
		init();
	}
	
	/**
	 * Builds the toolbar sheet. With two columns, item 0 closes the keyboard and starts partial
	 * recognition and item 1 saves; with one column, item 0 saves. Any pick then dismisses the
	 * sheet.
	 */
	private void createTopSheet(int aNumColumns) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		
		if (aNumColumns == 2) {
			mTopSheet = new TopSheet(this, layoutInflater,
									 new int[] { R.drawable.selector_sheet_item_crop, R.drawable.selector_toolbar_button_save },
									 new int[] { R.string.editor_button_image_label, R.string.common_save_label },
									 aNumColumns,
									 new AdapterView.OnItemClickListener() {
											public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
												switch (position) {
												case 0:
													InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
													
													if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
														imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
													}
													
													doPartialRecognizeAction();
													break;
												case 1:
													saveData();
													break;
												}
												
												if (mTopSheet != null && mTopSheet.isShowing()) {
													mTopSheet.dismiss();
												}
											}
										});
		} else {
			mTopSheet = new TopSheet(this, layoutInflater,
					 				 new int[] {R.drawable.selector_toolbar_button_save},
					 				 new int[] { R.string.common_save_label },
					 				 aNumColumns,
					 				 new AdapterView.OnItemClickListener() {
										public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
											switch (position) {
											case 0:
												saveData();
												break;
											}
											
											if (mTopSheet != null && mTopSheet.isShowing()) {
												mTopSheet.dismiss();
											}
										}
									});
		}
	}
	
	/**
	 * Sends the card to the image screen for partial recognition. The fields are saved into the
	 * model first and mIsChange is set; without a front image it shows a tip and stops.
	 */
	private void doPartialRecognizeAction() {
		saveLayoutData();
		mIsChange = true;
		WCXF_CardModel ptrCardModel;
		ptrCardModel = CommonUtility.getCardModel();
		if (ptrCardModel.mWCCardRecogInfo.mCardImageFront == null) {
			Toast.makeText(this, R.string.Tip_cardviewerMain_plz_add_card, Toast.LENGTH_LONG).show();
			return;
		}
		
		// Outside mode 1, the side given by mSourceType (2 rear, 1 front) gets its binarize flag
		// turned on if it was off.
		if (Global.mEditorMode != 1 && ptrCardModel != null) {
			if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2 && ptrCardModel.mWCCardRecogInfo.mIsRearBinarize == false) 
				ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = true;
			else if (ptrCardModel.mWCCardRecogInfo.mSourceType == 1 && ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize == false) 
				ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
		}
		// Snapshot of the drawn text. onResume compares it with the rebuilt text to see whether
		// recognition changed anything.
		mCheckModifyTemp = mCheckModify;
		Global.mPhotoMode = 2000;
		CommonUtility.startActivity(this, SelectImageActivity.class, false);
	}
	
	// Hides the keyboard, then saves the card in the background if it has any content.
	private void saveData() {
		// Closes the keyboard, then saves the card in the background if checkSaveAvailable finds
		// any content; otherwise dialog 67 reports that there is nothing to save.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
        {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
		
		if (checkSaveAvailable()) {
			Thread newthread = new SaveDatabaseThread();
			if(newthread != null) {
				newthread.start();
				showDialog(110);				
				// Disconnect is called only after the save thread has started and the progress
				// dialog is up.
				JNISDK.Disconnect();
			}
		}
		else {
			showDialog(67);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	    // Clears the new-contact flag, which saveToDatabaseAction sets again after a local save.
	    Global.mAddNewContact = false;
	    
	    // Marks the app as editing while the screen is visible; onStop clears the mark.
	    CommonUtility.setEditing(getApplicationContext(), true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	    CommonUtility.setEditing(getApplicationContext(), false);
	}
	
	/**
	 * Rebuilds the whole list from the card model each time the screen returns, since other
	 * screens may have changed it. It then compares the text snapshot, adds an empty name row in
	 * mode 0, shows or hides buttons per mode, and builds the image file paths from the card ID.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// The lists must be empty before loadLayoutData, which only appends, or every row would
		// appear twice.
		removeAllEntries();
		
		setLayoutContainer();
		
		refreshCardImage();
		loadLayoutData();
		setupSections();
		loadFieldListLayouts();	
		
		// loadFieldListLayouts has just rebuilt mCheckModify, so a difference from the snapshot
		// means the image screen changed a field; the snapshot is then cleared.
		if (!mCheckModifyTemp.equals("")) {
			if (mCheckModifyTemp.equals(mCheckModify)) {
			}
			else {
				mIsOtherChange = true;
				mCheckModifyTemp = "";
			}
		}
		
		// Mode 0 with no name row gets one empty name row, and newFieldtoLayout focuses it.
		switch (Global.mEditorMode) {
		case 0:
			if (mNameNumber == 0) {
				newFieldtoLayout(mNameEntries, 1, 0, -1);
			}
			break;
		}
		
		switch (Global.mEditorMode) {
		case 0:
		case 3:
		case 6:
			// Modes 0, 3 and 6 hide the recognition icon; mode 2 hides the save button.
			mImageViewRecog.setVisibility(View.INVISIBLE);
			break;
		case 2:
			mButtonSave.setVisibility(View.GONE);
			break;
		}
		WCXF_CardModel ptrModel = null;
		ptrModel = CommonUtility.getCardModel();
		mImageDir = CommonUtility.getStorageCardDirectory(this) + File.separator;
		mThumbDir = CommonUtility.getThumbCardDirectory(this) + File.separator;
		mIDPhotoImageFileName = mImageDir + ptrModel.mWCCardInfo.mCardID + "Photo.jpg";
		mIDPhotoImageFileNameBackUp = mImageDir + ptrModel.mWCCardInfo.mCardID + "Photo_Back_Up.jpg";
		mFrontImageFileName = mImageDir + ptrModel.mWCCardInfo.mCardID + "Front.jpg";
		mFrontImageFileNameBackUp = mImageDir + ptrModel.mWCCardInfo.mCardID + "Front_Back_Up.jpg";
		mRearImageFileName = mImageDir + ptrModel.mWCCardInfo.mCardID + "Back.jpg";
		mRearImageFileNameBackUp = mImageDir + ptrModel.mWCCardInfo.mCardID + "Back_Back_Up.jpg";
		mThumbImage = mThumbDir + ptrModel.mWCCardInfo.mCardID + "_thumb.jpg";
		mThumbImageBackUp = mThumbDir + ptrModel.mWCCardInfo.mCardID + "_thumb_Back_Up.jpg";
		
		// Drops the cached address dialogs so they are built again for the entry that is focused
		// next.
		removeDialog(33);
		removeDialog(52);
		removeDialog(51);
		
		CommonUtility.initKernelSupportLanguage(this);
	}
	
	/**
	 * Returns one more than the largest field ID in the card, counting from 1. IDs 3 and 7 give 8,
	 * and a card with no fields, or none above 1, gives 2.
	 */
	private int getMaxFieldID() {
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		int getMaxFieldID = 1;
		if (ptrCardModel != null) {
			for (WCXF_CardModel.WCCardField ptrFieldInfo : ptrCardModel.mWCCardField) {
				if (getMaxFieldID < ptrFieldInfo.mFieldID ) {
					getMaxFieldID = ptrFieldInfo.mFieldID;
				}
			}
		}
		return ++getMaxFieldID;
	}
	
	/**
	 * Empties every category list, including mSexEntries, which is not a section. The sections
	 * share these lists, so they empty too.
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
	 * Finds the views and sets the button handlers. The card image view is set to centre its
	 * image, and the image size is taken from the screen before onResume first draws.
	 */
	private void init() {
		mContainerFL = (FrameLayout)this.findViewById(R.id.framelayout_main);
		
		mFieldImage =  (CardFieldImage)this.findViewById(R.id.card_editor_image);
		mFieldImage.setCenterImage(true, true);
		
		CARD_IMAGE_WIDTH = getResources().getDisplayMetrics().widthPixels;
		CARD_IMAGE_HEIGHT = getResources().getDisplayMetrics().heightPixels*0.33f;
		
		mCardFieldListLayout = (LinearLayout)this.findViewById(R.id.linearLayout_FieldList);
		
		mImageViewRecog = (ImageView)findViewById(R.id.imageView_recogButton);
		
				FrameLayout buttonBack = (FrameLayout) findViewById(R.id.frameLayout_BackButton);
				buttonBack.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						
						if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
				        {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				        }
			        	// Collects the current text into mModifyData before comparing it with the
			        	// text gathered when drawing.
			        	saveLayoutData();
			        	
			            // Joining a null Java string adds the word null, so it is removed from the
			            // drawn text. getDataN never return null, so mModifyData has no such word
			            // to remove.
			            mCheckModify = mCheckModify.replace("null", "");
			            
			        	// A category change or a removed row counts as a change even when the text
			        	// is the same.
			        	if (!mCheckModify.equals(mModifyData) || mIsChangeCategory || mIsChangeRemove)
			        	{
			        		mIsChange = true;
			        	}
			        	else
			        	{
			        		mIsChange = false;
			        	}
			        	JNISDK.Disconnect();
			        	// Nothing changed: restore or drop the backup files and leave without asking
			    		if (Global.mIsPhotoChange == false && mIsOtherChange == false && mIsChange == false 
			    				&& Global.mEditorMode != 1 && Global.mEditorMode != 3){
			    			if (CommonUtility.isFavCategory(NewEditorActivity.this, mSelectedGroupId)) {
			    				CommonUtility.restoreFiles(mRearImageFileNameBackUp, mFrontImageFileNameBackUp, mThumbImageBackUp);
			    			} else {
			    				CommonUtility.deleteFiles(mRearImageFileNameBackUp, mFrontImageFileNameBackUp, mThumbImageBackUp, mRearImageFileName, mFrontImageFileName, mThumbImage);
			    			}
			    			
			    			removeAllEntries();
			    			NewEditorActivity.this.finish();
			    		}
			    		else {
			    			// Otherwise dialog 5 asks whether to save or exit. Modes 1 and 3
			    			// always ask.
			    			showDialog(5);
			    		}
			            
			        }
		        });
				
				mLinearLayoutBar = (LinearLayout)this.findViewById(R.id.relativeLayout_ToolBar);
				mLinearLayoutBar.setBackgroundColor(getResources().getColor(R.color.transparent));
				mActionBarActionIV = (ImageView)this.findViewById(R.id.imageview_action);
				
				mButtonSave = (FrameLayout) findViewById(R.id.frameLayout_SaveButton);
				mButtonSave.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						saveData();
					}
				});
				
				FrameLayout buttonRecog = (FrameLayout) findViewById(R.id.frameLayout_recogButton);
				buttonRecog.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						
						if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
				        {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				        }
						
						// The recognition button hides the keyboard and runs the same partial
						// recognition as the toolbar sheet.
						doPartialRecognizeAction();
					}
				});
		
		CommonUtility.getCardModel();
	}
	
	/**
	 * True when any row in a section has text in any of its nine data slots, or when the card has
	 * a front image, a rear image or an ID photo. Reading the slots through getDataN also copies
	 * the view text into the entries.
	 */
	private boolean checkSaveAvailable() {
		boolean result = false;
		for (ArrayList<EditEntry> entries : mSections) {
			for (EditEntry entry : entries) {
				if ((entry.getData1() != null && entry.getData1().length() != 0) || 
					(entry.getData2() != null && entry.getData2().length() != 0) || 
					(entry.getData3() != null && entry.getData3().length() != 0) ||
					(entry.getData4() != null && entry.getData4().length() != 0) ||
					(entry.getData5() != null && entry.getData5().length() != 0) ||
					(entry.getData6() != null && entry.getData6().length() != 0) ||
					(entry.getData7() != null && entry.getData7().length() != 0) ||
					(entry.getData8() != null && entry.getData8().length() != 0) ||
					(entry.getData9() != null && entry.getData9().length() != 0)) {
					result = true;
					break;
				}
				
			}		
			// Stops after the first section with content; the image checks run only when no row
			// has text.
			if (result == true)
				return result;
		}
		
		// No field content: a card image or an ID photo is also enough to save
		WCXF_CardModel ptrModel = null;
		ptrModel = CommonUtility.getCardModel();
		
		if (ptrModel != null && ptrModel.mWCCardRecogInfo != null) {
			if (ptrModel.mWCCardRecogInfo.mCardImageFront != null && ptrModel.mWCCardRecogInfo.mCardImageFront.length > 0)
				result = true;
			else if (ptrModel.mWCCardRecogInfo.mCardImageRear != null && ptrModel.mWCCardRecogInfo.mCardImageRear.length > 0)
				result = true;
			else if (ptrModel.mWCCardInfo != null && ptrModel.mWCCardInfo.mPhotoImage != null && ptrModel.mWCCardInfo.mPhotoImage.length > 0)
				result = true;
		}
		
		return result;
	}
	
	/**
	 * Stacks the two frames vertically. In modes 0, 3 and 6 the second frame is pushed down by the
	 * toolbar height, since the card image is hidden there. It does nothing before init sets
	 * mContainerFL.
	 */
	private void setLayoutContainer() {
		
		if (mContainerFL != null) {
			boolean isMaually = false;
			switch (Global.mEditorMode) {
	    	case 0:
	    	case 3:
	    	case 6:
	    		isMaually = true;
	    		break;
	    	}
			
			LinearLayout linearLayoutContainer = (LinearLayout) findViewById(R.id.linearLayout_Container);
			FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout_Frame1);
			FrameLayout frameLayout2 = (FrameLayout) findViewById(R.id.frameLayout_Frame2);
			int paddingTop = 0;  
			int marginImage = 0;
			if (linearLayoutContainer != null) {
				linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
			}
			
			if (frameLayout1 != null) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
				lp.setMargins(marginImage, marginImage, marginImage, marginImage);
				frameLayout1.setPadding(0, paddingTop, 0, 0);
				frameLayout1.setLayoutParams(lp);
			}
			
			if (frameLayout2 != null) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
				
				if (isMaually) {
					int toolBarHeight = (int) getResources().getDimension(R.dimen.height_toolbar); 
					lp.setMargins(0, toolBarHeight, 0, 0);
				}
				else {
					lp.setMargins(0, 0, 0, 0);
				}
				
				frameLayout2.setPadding(0, paddingTop, 0, 0);
				frameLayout2.setLayoutParams(lp);
			}
				
		}
		
	}

    /**
     * Redraws the whole list: picture header and profile block, the card's category, each category
     * section in a fixed order, the group row, then the remaining sections. mCheckModify is reset
     * first because buildViewForEntry rebuilds it from the drawn rows, so it matches what is on
     * screen.
     */
    public void loadFieldListLayouts() {
        mCheckModify = "";
        mCardFieldListLayout.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        FrameLayout ptrSection;
        TextView textView;
        ptrSection = (FrameLayout) layoutInflater.inflate(R.layout.item_cardeditor_section_start,
                new FrameLayout(this), false);

        textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
        textView.setText(getResources().getString(R.string.Com_Picture));
        mCardFieldListLayout.addView(ptrSection);
        // profile section
        {

            mProfileFrame = (LinearLayout) layoutInflater.inflate(R.layout.item_cardeditor_profile,
                    new LinearLayout(this), false);
            refreshProfileFrame();
            mCardFieldListLayout.addView(mProfileFrame);
            // Modes 0, 3 and 6 have no card image: the toolbar gets its background colour and the
            // image view is removed from the layout.
            switch (Global.mEditorMode) {
                case 0:
                case 3:
                case 6:
                    mLinearLayoutBar.setBackgroundColor(getResources().getColor(R.color.background_toolbar));
                    mFieldImage.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }

        // ----- Build Categories ----- //
        String getShowGroupName = "";
        String categoryID;
        {

            WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
            categoryID = ptrCardModel.mWCCardInfo.mCategoryID;

            // With no category on the card, the name shown comes from the selected group, chosen
            // by the current main tab when none is selected. On tab 0, groups 4 and 1 go to the
            // public root; on tab 1, a default public group without a favourite ID also goes to
            // the public root.
            if (categoryID == null || categoryID.length() == 0) {

                PublicCategoryRepo publicCategoryRepo = PublicCategoryRepo.getInstance(this);
                if (mSelectedGroupId == null || mSelectedGroupId.length() == 0) {
                    if (Global.CURRENT_FRAGMENT == 0) {
                        //mainbutton 選到myCard
                        if ((Global.mDefaultGroupID.equals("4"))
                                || (Global.mDefaultGroupID.equals("1"))) {
                            mSelectedGroupId = Global.mPublicRootGroupID;
                        } else {
                            mSelectedGroupId = Global.mDefaultGroupID;
                        }
                    } else if (Global.CURRENT_FRAGMENT == 1) {
                        //mainbutton 選到public
                        if (publicCategoryRepo.getPublicCategory(Global.mDefaultPublicGroupID).favoriteId == null) {
                            mSelectedGroupId = Global.mPublicRootGroupID;
                        } else {
                            mSelectedGroupId = Global.mDefaultPublicGroupID;
                        }
                    }
                }
                getShowGroupName += publicCategoryRepo.getPublicCategory(mSelectedGroupId).name;
            } else {
                // With a category on the card, its name is shown and its ID becomes the selection
                // unless the picker already chose one.
                getShowGroupName += ptrCardModel.mWCCardInfo.mCategoryName;
                if (mSelectedGroupId == null || mSelectedGroupId.length() == 0) {
                    mSelectedGroupId = categoryID;
                }
            }
            // The model work below is skipped on tab 1.
            if (Global.CURRENT_FRAGMENT != 1) {
                if (ptrCardModel != null && ptrCardModel.mWCCardInfo != null) {

                    // In mode 4 the card's direction record is read into the model.
                    if (Global.mEditorMode == 4) {
                        // ----- Get Direction Map ----- //
                        SQLiteDatabase ptrSQLite =
                                WCXF_Utility.getSQLiteDatabase(this, false);
                        WCXF_Utility.readUnverfiledWCCardDirection(this, ptrSQLite,
                                ptrCardModel);
                    }

                    // Generate CardID once: later rebuilds keep it, so the fields and image
                    // paths saved before a rebuild stay on the card.
                    if (Global.mEditorMode == 0 && ptrCardModel.mWCCardInfo.mCardID.length() == 0) {
                        // ----- Add Card ----- //
                        ptrCardModel.mWCCardInfo.mCardID =
                                UUID.randomUUID().toString();
                    } else if (Global.mEditorMode == 3) {

                    }

                    // In holder mode, a card without groups gets them from the database.
                    if (Global.mCardHolderMode) {

                        if (ptrCardModel.mWCCardInfo.mGroupID.size() == 0) {

                            List<String> ptrGroupList = WCXF_Utility.queryGroupList(this,
                                    ptrCardModel.mWCCardInfo.mCardID);
                            if (ptrGroupList != null &&
                                    ptrGroupList.size() > 0) {
                                WCXF_Utility.updateCardInfoGroupRecord(ptrGroupList);
                            }
                        }
                    }

                    // Every card leaves here with at least one group, the default one when it had
                    // none.
                    if (Global.mEditorMode == 0 &&
                            ptrCardModel.mWCCardInfo.mGroupID.size() == 0) {
                        ptrCardModel.mWCCardInfo.mGroupID.add(Global.mDefaultGroupID);
                    }

                    int nGroupSize = ptrCardModel.mWCCardInfo.mGroupID.size();
                    if (nGroupSize == 0) {
                        ptrCardModel.mWCCardInfo.mGroupID.add(Global.mDefaultGroupID);
                    }
                }
            }
        }

        // ----- Name ----- //
        {
            // The drawing order here sets the screen order; setupSections keeps a matching order
            // for checks and deletes.
            buildViewsForSection(mNameEntries, 1,
                    getResources().getString(R.string.common_name_label), layoutInflater);
        }

        // ----- Phone ----- //
        {
            buildViewsForSection(mPhoneEntries, 6,
                    getResources().getString(R.string.common_phone_label), layoutInflater);
        }

        // ----- Email ----- //
        {
            buildViewsForSection(mEmailEntries, 7,
                    getResources().getString(R.string.common_email_label), layoutInflater);
        }

        // ----- Organization ----- //
        {
            buildViewsForSection(mOrganizationEntries, 100
                    , getResources().getString(R.string.common_organization_label), layoutInflater);
        }

        // ----- Address ----- //
        {
            buildViewsForSection(mAddressEntries, 3,
                    getResources().getString(R.string.editor_separator_address), layoutInflater);
        }

        // ----- Website ----- //
        {
            buildViewsForSection(mWebEntries, 8,
                    getResources().getString(R.string.common_website_label), layoutInflater);
        }

        // ----- IM ----- //
        {
            buildViewsForSection(mImEntries, 9,
                    getResources().getString(R.string.common_im_label), layoutInflater);
        }

        // ----- Birthday ----- //
        {
            buildViewsForSection(mBirthdayEntries, 16,
                    getResources().getString(R.string.common_birthday_label), layoutInflater);
        }

        // ----- Date ----- //
        {
            buildViewsForSection(mDateEntries, 10,
                    getResources().getString(R.string.editor_separator_date), layoutInflater);
        }

        // ----- Group ----- //
        {
            // Group row: tapping the row or its chevron opens the category picker through
            // mGroupsOnClickListener.
            ptrSection = (FrameLayout) layoutInflater.inflate(R.layout.item_cardeditor_section_start,
                    new FrameLayout(this), false);
            textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
            textView.setText(getResources().getString(R.string.editor_group_label));

            if (ptrSection != null) {
                mCardFieldListLayout.addView(ptrSection);
            }

            LinearLayout groupsLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.item_cardviewer_entry_singletext, new LinearLayout(this), false);

            groupsLayout.setOnClickListener(mGroupsOnClickListener);

            FrameLayout categoryLayoutIcon =
                    (FrameLayout) groupsLayout.findViewById(R.id.frameLayout_Avatar);
            categoryLayoutIcon.setVisibility(View.GONE);

            TextView textViewCategory =
                    (TextView) groupsLayout.findViewById(R.id.textView_Text);
            textViewCategory.setText(getShowGroupName);

            ImageView imageActionCategory = (ImageView) groupsLayout.findViewById(R.id.imageView_ActionIcon);
            // setBackground exists only from API 16, so older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                imageActionCategory.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.selector_button_chevron));
            } else {
                imageActionCategory.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_button_chevron));
            }
            FrameLayout buttonAction =
                    (FrameLayout) groupsLayout.findViewById(R.id.frameLayout_ActionButton);
            buttonAction.setVisibility(View.VISIBLE);
            buttonAction.setOnClickListener(mGroupsOnClickListener);
            mCardFieldListLayout.addView(groupsLayout);
        }

        {
            // Unified Business Numbers
            buildViewsForSection(mUnifiedBusinessNumberEntries,
                    14,
                    getResources().getString(R.string.viewer_group_other_label),
                    layoutInflater);
        }

        {
            // NickName
            buildViewsForSection(mNickNameEntries, 15,
                    getResources().getString(R.string.common_nickname_label),
                    layoutInflater);
        }

        // ----- Custom ----- //
        {

            buildViewsForSection(mCustomEntries, 1000,
                    getResources().getString(R.string.common_custom_label), layoutInflater);
        }

        // ----- Note ----- //
        {
            buildViewsForSection(mNoteEntries, 11,
                    getResources().getString(R.string.common_notes_label), layoutInflater);
        }

        // After a rebuild the highlight is drawn again for the last focused field, but only where
        // highlighting is used and the stored rectangle has positive sides.
        if (Global.mEditorMode == 1
                || Global.mEditorMode == 4 ||
                (Global.mCardHolderMode == false
                        && Global.mEditorMode == 5)) {

            if (mFieldRect.left > 0 &&
                    mFieldRect.top > 0 &&
                    mFieldRect.right > 0 &&
                    mFieldRect.bottom > 0) {
                setFieldImage(mFieldRect.left, mFieldRect.top,
                        mFieldRect.right, mFieldRect.bottom, mFieldSource);
            }
        }
    }

    /**
     * Highlights a field rectangle on the card image. A negative side or source 0 clears the
     * highlight. Otherwise the binarize flag is set for the field's side and cleared for the other
     * side, and the highlight moves only when the view already has a height, that is after layout.
     */
    private void setFieldImage(int aLeft, int aTop, int aRight, int aBottom, int aFieldSource) {
        if (aLeft < 0 || aTop < 0 ||
                aRight < 0 || aBottom < 0 ||
                aFieldSource == 0) {
            mFieldImage.resetImageAndCleanHighLine();
        } else {
            WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
            if (ptrCardModel == null) {
                return;
            }

            // source 2 is the rear side of the card
            if (aFieldSource == 2) {
                if (ptrCardModel.mWCCardRecogInfo.mIsRearBinarize == false) {
                    ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = true;
                }
                ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
            } else {
                if (ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize == false) {
                    ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
                }
                ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = false;
            }

            if (mFieldImage.getHeight() > 0) {
                Rect filedRect = new Rect(aLeft, aTop, aRight, aBottom);
                mFieldImage.moveToLocation(true, filedRect,
                        getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Draws one category: a header, one view per entry, and an add row while the count is below
     * the category limit. The limits are name 4, phone 16, IM 10, email, address, web and
     * organization 6, date 4, and 1 for note, birthday, nickname and UBN. A count of 0 also drops
     * the divider above the add row, and 16 phone rows hide the phone add row.
     */
    private void buildViewsForSection(ArrayList<EditEntry> aSection, int aGroupKind,
                                      String aLabelString, LayoutInflater aLayoutInflater) {
        boolean hasAddIcon = true;
        boolean hasContent = true;
        FrameLayout ptrSection = null;
        TextView textView = null;

        switch (aGroupKind) {
            case 1:
                if (mNameNumber >= 4) {
                    hasAddIcon = false;
                } else if (mNameNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 6:
                if (mPhoneNumber >= 16) {
                    hasAddIcon = false;
                } else if (mPhoneNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 7:
                if (mEmailNumber >= 6) {
                    hasAddIcon = false;
                } else if (mEmailNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 3:
                if (mAddressNumber >= 6) {
                    hasAddIcon = false;
                } else if (mAddressNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 8:
                if (mWebNumber >= 6) {
                    hasAddIcon = false;
                } else if (mWebNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 100:
                if (mOrganizationNumber >= 6) {
                    hasAddIcon = false;
                } else if (mOrganizationNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 10:
                if (mDateNumber >= 4) {
                    hasAddIcon = false;
                } else if (mDateNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 9:
                if (mIMNumber >= 10) {
                    hasAddIcon = false;
                } else if (mIMNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);

                textView.setText(aLabelString);
                break;
            // Type 12 draws no header.
            case 12:
                if (mSexNumber >= 1) {
                    hasAddIcon = false;
                } else if (mSexNumber == 0) {
                    hasContent = false;
                }

                break;
            case 11:
                if (mNoteNumber >= 1) {
                    hasAddIcon = false;
                } else if (mNoteNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            case 16:
                if (mBirthdayNumber >= 1) {
                    hasAddIcon = false;
                } else if (mBirthdayNumber == 0) {
                    hasContent = false;
                }
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            // Nickname (15) gets no header and UBN (14) does. loadLayoutData always creates one of
            // each, so their counts are at least 1 and no add row is drawn for them.
            case 14:
            case 15:
                if (aGroupKind == 15) {
                    if (mNickNameNumber >= 1) {
                        hasAddIcon = false;
                    } else if (mNickNameNumber == 0) {
                        hasContent = false;
                    }
                } else {
                    if (mUnifiedBusinessNumber >= 1) {
                        hasAddIcon = false;
                    } else if (mUnifiedBusinessNumber == 0) {
                        hasContent = false;
                    }
                    ptrSection = (FrameLayout) aLayoutInflater.inflate(
                            R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                    textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                    textView.setText(aLabelString);
                }
                break;
            // Custom fields never get an add row: loadLayoutData creates one row for each stored
            // custom setting.
            case 1000:
                hasAddIcon = false;
                ptrSection = (FrameLayout) aLayoutInflater.inflate(
                        R.layout.item_cardeditor_section_start, new FrameLayout(this), false);
                textView = (TextView) ptrSection.findViewById(com.zenvetia.permissionsmanager.R.id.title);
                textView.setText(aLabelString);
                break;
            default:
                break;
        }

        if (ptrSection != null) {
            mCardFieldListLayout.addView(ptrSection);
        }

        View ptrView;

        // The row whose field ID matches Global.mFocusFieldID takes focus. For a name row that is
        // the given-name box data2. Other rows in this loop keep the focus they have, while the
        // custom loop below also focuses data1.
        if (aGroupKind != 1000) {
            for (EditEntry entry : aSection) {
                entry.mActivity = this;
                ptrView = buildViewForEntry(entry, aLayoutInflater);
                if (ptrView != null) {
                    mCardFieldListLayout.addView(ptrView);
                    if (Global.mFocusFieldID == entry.mFieldID) {
                        if (entry.mFieldType == 1) {
                            ClearableEditText data2 =
                                    (ClearableEditText) ptrView.findViewById(R.id.data2);
                            if (data2 != null) {
                                // The list gives up its focus before the target box asks for it,
                                // so the request is not overridden by the last focused box.
                                mCardFieldListLayout.clearFocus();
                                data2.setFocusableInTouchMode(true);
                                data2.setFocusable(true);

                                data2.requestFocus();
                            }
                            continue;
                        }
                        ClearableEditText data1 =
                                (ClearableEditText) ptrView.findViewById(R.id.data1);
                        if (data1 != null) {
                        }
                    }
                }
            }
        } else {
            for (int j = 0; j < aSection.size(); j++) {
                EditEntry entry = aSection.get(j);

                    entry.mActivity = this;
                    ptrView = buildViewForEntry(entry, aLayoutInflater);
                    if (ptrView != null) {
                        mCardFieldListLayout.addView(ptrView);
                        if (Global.mFocusFieldID == entry.mFieldID) {
                            if (entry.mFieldType == 1) {
                                ClearableEditText data2 =
                                        (ClearableEditText) ptrView.findViewById(R.id.data2);
                                if (data2 != null) {
                                    mCardFieldListLayout.clearFocus();
                                    data2.setFocusableInTouchMode(true);
                                    data2.setFocusable(true);

                                    data2.requestFocus();
                                }
                                continue;
                            }
                            ClearableEditText data1 =
                                    (ClearableEditText) ptrView.findViewById(R.id.data1);
                            if (data1 != null) {
                                mCardFieldListLayout.clearFocus();
                                data1.setFocusableInTouchMode(true);
                                data1.setFocusable(true);

                                data1.requestFocus();
                            }
                        }
                    }
            }
        }

        // hasContent only adds a divider above the add row; the add row itself depends on
        // hasAddIcon.
        if (hasAddIcon) {
            if (hasContent) {
                FrameLayout ptrSubSection =
                        (FrameLayout) aLayoutInflater.inflate(R.layout.item_cardeditor_section_sub
                                , new FrameLayout(this), false);
                mCardFieldListLayout.addView(ptrSubSection);
            }

            LinearLayout addItemEntry = (LinearLayout) aLayoutInflater.inflate(
                    R.layout.item_cardeditor_entry_additem, new LinearLayout(this), false);
            switch (aGroupKind) {
                case 1:
                    addItemEntry.setOnClickListener(mAddNameListener);
                    break;
                case 6:
                    addItemEntry.setOnClickListener(mAddPhoneListener);
                    break;
                case 7:
                    addItemEntry.setOnClickListener(mAddEmailListener);
                    break;
                case 3:
                    addItemEntry.setOnClickListener(mAddAddressListener);
                    break;
                case 8:
                    addItemEntry.setOnClickListener(mAddWebsiteListener);
                    break;
                case 100:
                    addItemEntry.setOnClickListener(mAddOrganizationListener);
                    break;
                case 10:
                    addItemEntry.setOnClickListener(mAddDateListener);
                    break;
                case 9:
                    addItemEntry.setOnClickListener(mAddImListener);
                    break;
                case 16:
                    addItemEntry.setOnClickListener(mAddBirthdayListener);
                    break;
                case 11:
                    addItemEntry.setOnClickListener(mAddNoteListener);
                    break;
                default:
                    break;
            }

            TextView textViewAdd =
                    (TextView) addItemEntry.findViewById(R.id.textView_AddItem);
            // The add row reads the add-item text followed by the section label.
            String textString = getResources().getString(R.string.Data_Add);
            textString += aLabelString;
            textViewAdd.setText(textString);

            mCardFieldListLayout.addView(addItemEntry);
        }
    }

	/**
	 * Text watcher whose callbacks all do nothing. The birthday box adds it after layout through
	 * post.
	 */
	private class NormalTextWatcher implements TextWatcher {
		public ClearableEditText mView;

		NormalTextWatcher(ClearableEditText aView) {
			mView = aView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Inflates the layout for the entry's type, tags the view with the entry so findEntryForView
	 * can find it, fills the boxes from the entry's data and hints, and attaches focus and click
	 * handlers. It appends the drawn values to mCheckModify. The entry keeps the view so getDataN
	 * read the boxes later.
	 */
	private View buildViewForEntry(EditEntry aEntry,
			LayoutInflater aLayoutInflater) {
		View resultView = null;

		if (aEntry.mFieldType == 11) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_singletext,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.VISIBLE);
			fl.setOnClickListener(mCommonClickListener);
		} else if (aEntry.mFieldType == 15) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_labeltext,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.GONE);
			final TextView text = (TextView) resultView
					.findViewById(R.id.textView_Label);
			text.setText(this.getResources().getString(
					R.string.common_nickname_label));
		} else if (aEntry.mFieldType == 14) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_labeltext,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.GONE);
			final TextView text = (TextView) resultView
					.findViewById(R.id.textView_Label);
			text.setText(this
					.getResources()
					.getString(R.string.editor_hint_corporate_number_label));

		} else if (aEntry.mFieldType == 1000) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_labeltext,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.GONE);
		} else if (aEntry.mFieldType == 1) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_name,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.VISIBLE);
			fl.setOnClickListener(mCommonClickListener);
		} else if (aEntry.mFieldType == 10) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry,
					new LinearLayout(this), false);

			// Date and birthday boxes turn off the clear button; their text changes only through
			// the date picker.
			final ClearableEditText et = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			et.setClearButtonEnable(false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.VISIBLE);
			fl.setOnClickListener(mCommonClickListener);
			
		} else if (aEntry.mFieldType == 100) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_organization,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.VISIBLE);
			fl.setOnClickListener(mCommonClickListener);
		} else if (aEntry.mFieldType == 3) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_address,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.VISIBLE);
			fl.setOnClickListener(mCommonClickListener);
        } else if (aEntry.mFieldType == 16) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry_singletext,
					new LinearLayout(this), false);
			final ClearableEditText et = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			et.setClearButtonEnable(false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.VISIBLE);
			fl.setOnClickListener(mCommonClickListener);
		} else if (aEntry.mFieldType != 12) {
			resultView = (LinearLayout) aLayoutInflater.inflate(
					R.layout.item_cardeditor_entry,
					new LinearLayout(this), false);
			final FrameLayout fl = (FrameLayout) resultView
					.findViewById(R.id.frameLayout_RemoveButton);
			fl.setVisibility(View.VISIBLE);
			fl.setOnClickListener(mCommonClickListener);
		}

		// The tag is what findEntryForView looks for when it walks up from a box.
		resultView.setTag(aEntry);
		aEntry.mView = resultView;

		// Labels and spinners are bound for all types except note, sex and custom. bindLabel also
		// appends the subtype of some types to mCheckModify.
		if (aEntry.mFieldType != 11
				&& aEntry.mFieldType != 12
				&& aEntry.mFieldType != 1000) {
			aEntry.bindLabel(this);
		}

		int appVersion = Define.getAppVersion(this);
		// Address row: data1 to data4 are typed boxes. data5, the country, is not focusable and
		// opens dialog 33 on click, which sets the country name and code.
		if (aEntry.mFieldType == 3) {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			v1.setHint(aEntry.mHint1);
			v1.setText(aEntry.mData1);
			v1.setOnFocusChangeListener(mCommonFieldFocusListener);

			ClearableEditText v2 = (ClearableEditText) resultView
					.findViewById(R.id.data2);
			v2.setHint(aEntry.mHint2);
			v2.setText(aEntry.mData2);
			v2.setOnFocusChangeListener(mCommonFieldFocusListener);

			ClearableEditText v3 = (ClearableEditText) resultView
					.findViewById(R.id.data3);
			v3.setHint(aEntry.mHint3);
			v3.setText(aEntry.mData3);
			v3.setOnFocusChangeListener(mCommonFieldFocusListener);

			EditText v4 = (EditText) resultView.findViewById(R.id.data4);
			v4.setHint(aEntry.mHint4);
			v4.setText(aEntry.mData4);
			v4.setOnFocusChangeListener(mCommonFieldFocusListener);
			
			EditText v5 = (EditText) resultView.findViewById(R.id.data5);
			v5.setHint(aEntry.mHint5);
			v5.setText(aEntry.mData5);
			v5.setClickable(true);
			v5.setFocusable(false);
			v5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(33);
					mFocusEditText = (ClearableEditText) arg0;
					EditEntry editEntry = findEntryForView(arg0);
					if (editEntry != null) {
						// The box takes the field ID as its view ID, so findFocusEntry can match
						// it in the address dialogs.
						mFocusEditText.setId(editEntry.mFieldID);
						Global.mFocusFieldID = editEntry.mFieldID;
					}
					showDialog(33);
				}
			});
			
			// Country code and format are not part of the snapshot; saveEntries appends the same
			// five slots to mModifyData.
			mCheckModify += aEntry.mData1 + aEntry.mData2 + aEntry.mData3 + aEntry.mData4 + aEntry.mData5;

		} else if (aEntry.mFieldType == 1) {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data2);
			v1.setHint(aEntry.mHint2);
			v1.setText(aEntry.mData2);
			v1.setOnFocusChangeListener(mCommonFieldFocusListener);
			v1.setSingleLine();

			ClearableEditText v2 = (ClearableEditText) resultView
					.findViewById(R.id.data4);
			v2.setHint(aEntry.mHint4);
			v2.setText(aEntry.mData4);
			v2.setOnFocusChangeListener(mCommonFieldFocusListener);
			v2.setSingleLine();

			// Phonetic fields are shown only for app versions 3 and 2
			ClearableEditText v3 = (ClearableEditText) resultView
					.findViewById(R.id.data6);
			if (v3 != null) {
                v3.setVisibility(View.GONE);
                if(appVersion == 3 || appVersion == 2) {
                    v3.setVisibility(View.VISIBLE);
                }
				v3.setHint(aEntry.mHint6);
				v3.setText(aEntry.mData6);
                if(appVersion == 3 || appVersion == 2) {
                    v3.setOnTouchListener(mCommonNamePhoneticGivenTouchListener);
                }
				v3.setSingleLine();
			}

			ClearableEditText v4 = (ClearableEditText) resultView
					.findViewById(R.id.data8);
			if (v4 != null) {
                v4.setVisibility(View.GONE);
                if(appVersion == 3 || appVersion == 2) {
                    v4.setVisibility(View.VISIBLE);
                }
				v4.setHint(aEntry.mHint8);
				v4.setText(aEntry.mData8);
                if(appVersion == 3 || appVersion == 2) {
                    v4.setOnTouchListener(mCommonNamePhoneticFamilyTouchListener);
                }
				v4.setSingleLine();
			}

			ClearableEditText v5 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			v5.setHint(aEntry.mHint1);
			v5.setText(aEntry.mData1);
			v5.setOnFocusChangeListener(mCommonFieldFocusListener);
			v5.setSingleLine();

			ClearableEditText v6 = (ClearableEditText) resultView
					.findViewById(R.id.data3);
			v6.setHint(aEntry.mHint3);
			v6.setText(aEntry.mData3);
			v6.setOnFocusChangeListener(mCommonFieldFocusListener);
			v6.setSingleLine();

			ClearableEditText v7 = (ClearableEditText) resultView
					.findViewById(R.id.data5);
			v7.setHint(aEntry.mHint5);
			v7.setText(aEntry.mData5);
			v7.setOnFocusChangeListener(mCommonFieldFocusListener);
			v7.setSingleLine();

			// The same seven slots that saveEntries appends for a found name field, so an
			// unchanged name compares equal.
			mCheckModify += aEntry.mData1 + aEntry.mData2 + aEntry.mData3 + aEntry.mData4 + aEntry.mData5 + aEntry.mData6 + aEntry.mData8;

		} else if (aEntry.mFieldType == 11) {
			ClearableEditText editText = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			if (editText != null) {
				// Notes take several lines.
				int inputType = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				editText.setInputType(inputType);
				editText.setOnFocusChangeListener(mCommonFieldFocusListener);
				editText.setVerticalScrollBarEnabled(true);
				editText.setHint(aEntry.mHint1);
				// The text is set only while the box is still empty.
				if (editText.length() == 0) {
					editText.setText(aEntry.mData1);
				}
			}

			mCheckModify += aEntry.mData1;
			
		} else if (aEntry.mFieldType == 100) {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			if (v1 != null) {
				v1.setOnFocusChangeListener(mCompanyFieldFocusListener);
				v1.setHint(aEntry.mHint1);
				v1.setText(aEntry.mData1);
				v1.setInputType(InputType.TYPE_CLASS_TEXT);
			}

			ClearableEditText v2 = (ClearableEditText) resultView
					.findViewById(R.id.data2);
			if (v2 != null) {
				v2.setHint(aEntry.mHint2);
				v2.setText(aEntry.mData2);
				v2.setOnFocusChangeListener(mCompanyFieldFocusListener);
				int version = Define.getAppVersion(resultView.getContext());
				if(version == 2 || version == 3) {
					v2.setOnTouchListener(mCompanyPhoneticTouchListener);
				}
				v2.setSingleLine();			
			}
			
			ClearableEditText v3 = (ClearableEditText) resultView
					.findViewById(R.id.data3);
			if (v3 != null) {
				v3.setOnFocusChangeListener(mDepartmentFieldFocusListener);
				v3.setHint(aEntry.mHint3);
				v3.setText(aEntry.mData3);
				v3.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			
			ClearableEditText v4 = (ClearableEditText) resultView
					.findViewById(R.id.data4);
			if (v4 != null) {
				v4.setOnFocusChangeListener(mJobTitleFieldFocusListener);
				v4.setHint(aEntry.mHint4);
				v4.setText(aEntry.mData4);
				v4.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			
			mCheckModify += aEntry.mData1 + aEntry.mData2 + aEntry.mData3 + aEntry.mData4;
			
		} else if (aEntry.mFieldType == 10) {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			if (v1 != null) {
				v1.setHint(aEntry.mHint1);
				if (aEntry.mFieldSubtype == 1002
						|| aEntry.mFieldSubtype == 1003) {
					String[] strings = aEntry.mData1.split(" ");
					if (strings != null) {
						v1.setText(strings[0].trim());
					}
				} else {
					v1.setText(aEntry.mData1);
				}

				
				// Focusing or clicking the date box opens date picker dialog 32 for this row. An
				// empty box is first filled with today's date as year, month and day without
				// padding, so month index 2 and day 5 end in -3-5.
				v1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							// removeDialog makes showDialog build a fresh picker instead of
							// reusing the cached one.
							removeDialog(32);
							mFocusEditText = (ClearableEditText)v;
							EditEntry editEntry = findEntryForView(v);
							if(editEntry != null){
								mFocusEditText.setId(editEntry.mFieldID);
								Global.mFocusFieldID = editEntry.mFieldID;
								
							}
							
							if(mFocusEditText != null && mFocusEditText.getText().length() ==0)
							{
								String defaulttime = "";
								Calendar Cal = Calendar.getInstance();
								if(Cal != null){
									
									int mYear = Cal.get(Calendar.YEAR);
									int mMonth = Cal.get(Calendar.MONTH);
									int mDay = Cal.get(Calendar.DAY_OF_MONTH);
									defaulttime = mYear + "-" + (mMonth+1) + "-" + mDay;
								}
								mFocusEditText.setText(defaulttime);
							}
							showDialog(32);
							
						}
					}
				});
				
				v1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(32);
						mFocusEditText = (ClearableEditText)v;
						EditEntry editEntry = findEntryForView(v);
						if(editEntry != null){
							mFocusEditText.setId(editEntry.mFieldID);
							Global.mFocusFieldID = editEntry.mFieldID;
							
						}
						if(mFocusEditText != null && mFocusEditText.getText().length() ==0)
						{
							String defaulttime = "";
							Calendar Cal = Calendar.getInstance();
							if(Cal != null){
								
								int mYear = Cal.get(Calendar.YEAR);
								int mMonth = Cal.get(Calendar.MONTH);
								int mDay = Cal.get(Calendar.DAY_OF_MONTH);
								defaulttime = mYear + "-" + (mMonth+1) + "-" + mDay;
							}
							mFocusEditText.setText(defaulttime);
						}
						showDialog(32);
					}
				});

			}
			mCheckModify += aEntry.mData1;
		} else if (aEntry.mFieldType == 16) {
			ClearableEditText v1 = (ClearableEditText) resultView.findViewById(R.id.data1);
			if (v1 != null) {
				v1.setHint(aEntry.mHint1);
				String strings[] = aEntry.mData1.split(" "); // modify date format					
				if (strings != null) {
					v1.setText(strings[0].trim());
				}

				v1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							removeDialog(32);
							mFocusEditText = (ClearableEditText)v;
							EditEntry editEntry = findEntryForView(v);
							if(editEntry != null){
								mFocusEditText.setId(editEntry.mFieldID);
								Global.mFocusFieldID = editEntry.mFieldID;
							}
							
							if(mFocusEditText != null && mFocusEditText.getText().length() ==0)	{
								String defaulttime = "";
								Calendar Cal = Calendar.getInstance();
								if(Cal != null){
									
									int mYear = Cal.get(Calendar.YEAR);
									int mMonth = Cal.get(Calendar.MONTH);
									int mDay = Cal.get(Calendar.DAY_OF_MONTH);
									defaulttime = mYear + "-" + (mMonth+1) + "-" + mDay;
								}
								mFocusEditText.setText(defaulttime);
							}
							showDialog(32);
						}
					}
				});
				// The watcher is added after the view is laid out, so setting the text above does
				// not reach it.
				v1.post(new Runnable() {
					
					@Override
					public void run() {
						v1.addTextChangedListener(new NormalTextWatcher(v1));
					}
				});
				
				v1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(32);
						mFocusEditText = (ClearableEditText)v;
						EditEntry editEntry = findEntryForView(v);
						if(editEntry != null){
							mFocusEditText.setId(editEntry.mFieldID);
							Global.mFocusFieldID = editEntry.mFieldID;	
						}
						
						if(mFocusEditText != null && mFocusEditText.getText().length() ==0) {
							String defaulttime = "";
							Calendar Cal = Calendar.getInstance();
							if(Cal != null){
								
								int mYear = Cal.get(Calendar.YEAR);
								int mMonth = Cal.get(Calendar.MONTH);
								int mDay = Cal.get(Calendar.DAY_OF_MONTH);
								defaulttime = mYear + "-" + (mMonth+1) + "-" + mDay;
							}
							mFocusEditText.setText(defaulttime);
						}
						showDialog(32);				
					}
				});
				mCheckModify += aEntry.mData1;
			}			
		} else if (aEntry.mFieldType == 15) {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			TextView t1 = (TextView) resultView
					.findViewById(R.id.textView_Label);
			if (v1 != null) {
				v1.setOnFocusChangeListener(mCommonFieldFocusListener);
				
				if (aEntry.mLines > 1) {
					v1.setLines(aEntry.mLines);
					v1.setMaxLines(aEntry.mMaxLines);
				} else {
					v1.setSingleLine();
				}
				t1.setText(aEntry.mHint1);

				if (v1.length() == 0) {
					v1.setText(aEntry.mData1);
				}

				if (aEntry.mFieldType == 7) {
					v1.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if (aEntry.mFieldType == 6) {
					v1.setInputType(InputType.TYPE_CLASS_PHONE);
				}
				
				mCheckModify += aEntry.mData1;

			}
		} else if (aEntry.mFieldType == 14) {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			TextView t1 = (TextView) resultView
					.findViewById(R.id.textView_Label);
			if (v1 != null) {
				v1.setOnFocusChangeListener(mCommonFieldFocusListener);
				if (aEntry.mLines > 1) {
					v1.setLines(aEntry.mLines);
					v1.setMaxLines(aEntry.mMaxLines);
				} else {
					v1.setSingleLine();
				}
				t1.setText(aEntry.mHint1);

				if (v1.length() == 0) {
					v1.setText(aEntry.mData1);
				}

				if (aEntry.mFieldType == 7) {
					v1.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if (aEntry.mFieldType == 6) {
					v1.setInputType(InputType.TYPE_CLASS_PHONE);
				}
				
				mCheckModify += aEntry.mData1;
			}
		} else if (aEntry.mFieldType == 1000) {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			TextView t1 = (TextView) resultView
					.findViewById(R.id.textView_Label);

			if (v1 != null) {

				v1.setOnFocusChangeListener(mCommonFieldFocusListener);

				if (aEntry.mLines > 1) {
					v1.setLines(aEntry.mLines);
					v1.setMaxLines(aEntry.mMaxLines);
				} else {
					v1.setSingleLine();
				}
				t1.setText(aEntry.mHint1);
				if (v1.length() == 0) {
					v1.setText(aEntry.mData1);
				}

				if (aEntry.mFieldType == 7) {
					v1.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if (aEntry.mFieldType == 6) {
					v1.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			}
			
			mCheckModify += aEntry.mData1;
		} else {
			ClearableEditText v1 = (ClearableEditText) resultView
					.findViewById(R.id.data1);
			if (v1 != null) {
				v1.setOnFocusChangeListener(mCommonFieldFocusListener);
				if (aEntry.mLines > 1) {
					v1.setLines(aEntry.mLines);
					v1.setMaxLines(aEntry.mMaxLines);
				} else {
					v1.setSingleLine();
				}
				v1.setHint(aEntry.mHint1);
				if (v1.length() == 0) {
					v1.setText(aEntry.mData1);
				}

				if (aEntry.mFieldType == 7) {
					v1.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if (aEntry.mFieldType == 6) {
					v1.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			}		
				
				mCheckModify += aEntry.mData1;
			
		}

		return resultView;
	}

    /**
     * Builds the editor's dialogs by ID. showDialog reuses a dialog once it is built, so callers
     * whose content depends on the current entry call removeDialog first.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog ptrDialog = null;
        CharSequence[] getAddrName = null;

        switch (id) {
            // Dialog 5 asks what to do with unsaved changes: the negative button saves, the
            // positive button exits without saving.
            case 5:
                // Confirm that the user want to discard any changes
                if (Global.mEditorMode == 4) {
                    ptrDialog =
                        new AlertDialog.Builder(this).setCancelable(true).setMessage(getResources().getString(R.string.editor_confirmation_string))
                        .setNegativeButton(getResources().getString(R.string.common_save_label),mSaveDialogListener)
                        .setPositiveButton(getResources().getString(R.string.common_exit_label),mNoDialogListener).create();
                } else {
                    ptrDialog =
                        new AlertDialog.Builder(this).setCancelable(true).setMessage(getResources().getString(R.string.editor_confirmation_string))
                        .setNegativeButton(getResources().getString(R.string.common_save_label),mSaveDialogListener)
                        .setPositiveButton(getResources().getString(R.string.common_exit_label),mNoDialogListener).create();
                }
                break;
            // Dialog 33 lists the frequently used countries for the focused address, ordered by
            // its current country code and the device's default language.
            case 33:
                // Put up a dialog to select the country of adding the first level of address
                EditEntry entry1 = findFocusEntry(mAddressEntries, mFocusEditText);
                if (entry1 != null) {
                    int getLocalLang = AddressUtility.getLocalDefaultLanguage(NewEditorActivity.this);
                    getAddrName = AddressUtility.getFrequentlyCountryNameTable(this, entry1.mData6, getLocalLang);
                }

                ptrDialog =
                new AlertDialog.Builder(this).setTitle(R.string.editor_select_country_title)
                .setItems(getAddrName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // -1 marks that the first-level list was used, which dialog 51 reads to
                        // know which table mWhichCountry indexes.
                        mWhichCountryArea = -1;  // Address 1 dialog
                        mWhichCountry = id;
                        dialog.dismiss();
                        // Show country language list dialog
                        EditEntry ptrEditEntry = findFocusEntry(mAddressEntries, mFocusEditText);
                        if (ptrEditEntry != null) {
                            int getLocalLang = AddressUtility.getLocalDefaultLanguage(NewEditorActivity.this);
                            String[] getCountryCodeTbl = AddressUtility.getFrequentlyDisplayCountryCodeTable(NewEditorActivity.this, ptrEditEntry.mData6, getLocalLang);
                            // A numeric entry in the code table stands for an area with a
                            // second-level list, so dialog 52 opens with that area; a non-numeric
                            // code is a country and goes on to the language dialog 51.
                            String getCountryCode = getCountryCodeTbl[mWhichCountry];
                            boolean bIsInteger = CommonUtility.isInteger(getCountryCode);
                            if(bIsInteger == false) {
                                showDialog(51);
                            } else {
                                removeDialog(52);  // Address 2 dialog
                                mWhichCountryArea = Integer.valueOf(getCountryCode);
                                showDialog(52);    // Address 2 dialog
                            }
                        }
                        removeDialog(33);
                    }
                }).create();
                break;
            // Dialog 52 lists the second-level countries; the picked index goes to mWhichCountry,
            // then dialog 51 opens.
            case 52:
                getAddrName = null;
                // Put up a dialog to select the country of adding the second level of address
                EditEntry entry2 = findFocusEntry(mAddressEntries, mFocusEditText);
                if (entry2 != null) {
                    int getLocalLang = AddressUtility.getLocalDefaultLanguage(NewEditorActivity.this);
                    getAddrName = AddressUtility.getSecondDisplayCountryNameTable(this, getLocalLang);
                }

                ptrDialog =
                new AlertDialog.Builder(this).setTitle(R.string.editor_select_country_title)
                .setItems(getAddrName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mWhichCountry = id;
                        showDialog(51);
                        removeDialog(52);
                    }
                }).create();
                break;
            // Dialog 51 asks in which recognition language the picked country should be named; its
            // title names the country in the device language.
            case 51:
                CharSequence[] langs = new CharSequence[Global.mSupportRecogLangName.size()];
                for (int i=0; i < Global.mSupportRecogLangName.size(); i++ ) {
                    langs[i] = Global.mSupportRecogLangName.get(i);
                }

                String getCountryName = "";
                EditEntry ptrEditEntry = findFocusEntry(mAddressEntries, mFocusEditText);
                if (ptrEditEntry != null) {
                    int getLocalLang = AddressUtility.getLocalDefaultLanguage(NewEditorActivity.this);

                    // The country name comes from the same table the user picked from: the
                    // first-level table when mWhichCountryArea is -1, otherwise the second-level
                    // table.
                    if (mWhichCountryArea == -1) {
                        CharSequence [] AddrName = AddressUtility.getFrequentlyCountryNameTable(NewEditorActivity.this, ptrEditEntry.mData6, getLocalLang);
                        getCountryName = (String)AddrName[mWhichCountry];
                    } else {
                        CharSequence [] AddrName = AddressUtility.getSecondDisplayCountryNameTable(NewEditorActivity.this, getLocalLang);
                        getCountryName = (String)AddrName[mWhichCountry];
                    }
                }
                String getTitle = String.format(getResources().getString(R.string.editor_select_country_language_title), getCountryName);

                ptrDialog =
                new AlertDialog.Builder(this).setTitle(getTitle)
                .setItems(langs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditEntry ptrEditEntry1 = findFocusEntry(mAddressEntries, mFocusEditText);
                        if (ptrEditEntry1 != null) {
                            CharSequence [] AddrName = null;
                            CharSequence [] AddrCode = null;
                            if (mWhichCountryArea == -1) {
                                // The tables are read again in the picked language, so data5 holds
                                // the country name in that language and data6 the code at the same
                                // index.
                                AddrName = AddressUtility.getFrequentlyCountryNameTable(NewEditorActivity.this, ptrEditEntry1.mData6, Global.mSupportRecogLangTable.get(id).intValue());
                                AddrCode = AddressUtility.getFrequentlyDisplayCountryCodeTable(NewEditorActivity.this, ptrEditEntry1.mData6, Global.mSupportRecogLangTable.get(id).intValue());
                            } else {
                                AddrName = AddressUtility.getSecondDisplayCountryNameTable(NewEditorActivity.this,  Global.mSupportRecogLangTable.get(id).intValue());
                                AddrCode = AddressUtility.getSecondDisplayCountryCodeTable(NewEditorActivity.this);
                            }
                            //Save the user country code.
                            AddressUtility.updateUserDefineCountryCode(NewEditorActivity.this, (String)AddrCode[mWhichCountry]);

                            ptrEditEntry1.mData5 = (String)AddrName[mWhichCountry];
                            ptrEditEntry1.mData6 = (String)AddrCode[mWhichCountry];

                            // The address parts are trimmed and passed as char arrays; a null part
                            // stays null.
                            char [] tmpStreet = null;
                            if (ptrEditEntry1.mData1 != null)
                                tmpStreet = ptrEditEntry1.mData1.trim().toCharArray();

                            char [] tmpCity = null;
                            if (ptrEditEntry1.mData2 != null)
                                tmpCity = ptrEditEntry1.mData2.trim().toCharArray();

                            char [] tmpState = null;
                            if (ptrEditEntry1.mData3 != null)
                                tmpState = ptrEditEntry1.mData3.trim().toCharArray();

                            char [] tmpZip = null;
                            if (ptrEditEntry1.mData4 != null)
                                tmpZip = ptrEditEntry1.mData4.trim().toCharArray();

                            char [] tmpCountryName = null;
                            if (ptrEditEntry1.mData5 != null)
                                tmpCountryName = ptrEditEntry1.mData5.trim().toCharArray();

                            char [] tmpCountryCode = null;
                            if (ptrEditEntry1.mData6 != null)
                                tmpCountryCode = ptrEditEntry1.mData6.trim().toCharArray();

                            // System language passed to the ADDR sdk.
                            int SystemLang = WCXF_Utility.getSystemLanguage();

                            // With no country name, the SDK writes one into a 128-char buffer of
                            // zeros. The string is trimmed when read back and becomes data5.
                            int getResult = 0;
                            if (tmpCountryName == null) {
                                char [] Addr = new char[128];
                                Arrays.fill(Addr, '\0');
                                getResult = JNISDK_ADDR.AddressFormatID(tmpStreet, tmpCity, tmpState, tmpZip, Addr, -1, tmpCountryCode, Global.mSupportRecogLangTable.get(id).intValue(), SystemLang);
                                // Store the country name filled in by the ADDR sdk.
                                ptrEditEntry1.mData5 = String.valueOf(Addr).trim();
                            } else {
                                getResult = JNISDK_ADDR.AddressFormatID(tmpStreet, tmpCity, tmpState, tmpZip, tmpCountryName, -1, tmpCountryCode, Global.mSupportRecogLangTable.get(id).intValue(), SystemLang);
                            }

                            // data8 keeps the address format ID returned by the SDK.
                            ptrEditEntry1.mData8 = String.valueOf(getResult);

                            // The country box shows the name in the picked language.
                            if (mFocusEditText != null && AddrName != null) {
                                mFocusEditText.setText((String)AddrName[mWhichCountry]);
                            }
                        }
                        removeDialog(51);
                    }
                }).create();
                break;
            case 46:
                ptrDialog = CreateJapanPhoneticDLG();
                break;
            case 47:
                ptrDialog = CreateCustomPhoneticDLG();
                break;
            // Dialog 81 follows return code -1002. Done starts a new save thread with the row
            // version ignored; Cancel only closes the dialog.
            case 81:
                AlertDialog.Builder oAlert = new AlertDialog.Builder(this)
                .setTitle(R.string.contact_optimistic_failure)
                .setMessage(R.string.msg_ask_update_category_ignore_row_version)
                .setNegativeButton(getResources().getString(R.string.common_done_label), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which){
                        // Save again, ignoring the row version changed by another user.
                        if(checkSaveAvailable()){
                            SaveDatabaseThread saveDatabaseThread = new SaveDatabaseThread();
                            if(saveDatabaseThread != null){
                                saveDatabaseThread.setIgnoreRowVersion(true);
                                saveDatabaseThread.start();
                                showDialog(110);
                                JNISDK.Disconnect();
                            }
                        }else{
                            showDialog(67);
                        }
                    }
                })
                .setPositiveButton(getResources().getString(R.string.common_cancel_label), null);
                ptrDialog = oAlert.create();
                break;
            // Dialog 32 opens on today's date and reports through mDateSetListener.
            case 32:
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                ptrDialog = new DatePickerDialog(this, mDateSetListener, year, month, day );
                break;
            // Dialog 110 is a progress dialog that cannot be cancelled; the handler removes it
            // when the save reports back.
            case 110:
                ProgressDialog progressDialog = new ProgressDialog(this);
                ptrDialog = progressDialog;
                progressDialog.setMessage(getResources().getString(R.string.image_preview_save_data_wait));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                break;
            // Dialog 67 tells that the card has nothing to save.
            case 67:
                ptrDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.editor_save_failed)).setCancelable(true).setMessage(getResources().getString(R.string.editor_save_name_empty))
                        .setNegativeButton(getResources().getString(R.string.common_done_label), null).create();
                break;
            // Dialog 118 shows while NoSaveTask runs.
            case 118:
                ProgressDialog processingDialog = new ProgressDialog(this);
                processingDialog.setMessage(getResources().getString(R.string.msg_processing));
                processingDialog.setIndeterminate(true);
                processingDialog.setCancelable(false);
                ptrDialog = processingDialog;
                break;

            default:
                ptrDialog = super.onCreateDialog(id);
        }
        return ptrDialog;
    }

    /**
     * Finds the entry whose field ID equals the view ID of the focused box, which the address
     * country click set. If none matches, the last entry of the list is returned; with no focused
     * box, or an empty list, the result is null.
     */
    private EditEntry findFocusEntry(ArrayList<EditEntry> aEntryList, EditText aFocusEdit) {
        if (aFocusEdit != null) {
            EditEntry ptrEditEntry = null;
            int nSize = aEntryList.size();
            for (int index=0; index<nSize; index++) {
                ptrEditEntry = aEntryList.get(index);
                if (ptrEditEntry != null && aFocusEdit.getId() == ptrEditEntry.mFieldID) {
                    return ptrEditEntry;
                }
            }
            return ptrEditEntry;
        }
        return null;
    }

    /**
     * Create/Show the custom edit (jaro) phonetic dialog box which allows the user to
     * create a custom phonetic for the name.
     *
     * @return custom phonetic dialog box
     */
    private Dialog CreateCustomPhoneticDLG() {
        // Builds the free-text phonetic dialog. It starts with the text of mSelectedEntry,
        // capitalises words and allows at most 100 characters; Yes copies the text to
        // mSelectedEntry, and No or the back key only remove the dialog.
        EditText getEditView;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        getEditView = new EditText(this);
        if (getEditView != null) {
            getEditView.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
            getEditView.setSingleLine();
            if (mSelectedEntry != null) {
                getEditView.setText(mSelectedEntry.getText().toString());
            }
            getEditView.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(100)
            });
            builder.setView(getEditView);
        }

        builder.setCancelable(true);
        builder.setNegativeButton(getResources().getString(R.string.common_no_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialogInterface, int aWhich) {
                removeDialog(47);
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.common_yes_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialogInterface, int aWhich) {
                if (getEditView.getText().toString() == null) return;

                if(mSelectedEntry != null){
                    mSelectedEntry.setText(getEditView.getText().toString());
                }
                removeDialog(47);
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
                boolean getValue = false;
                if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                    removeDialog(47);
                    getValue = true;
                }
                return getValue;
            }
        });
        return builder.create();
    }

    /**
     * Create/Show the Japan phonetic dialog box which allows the user to
     * select an existing Japan phonetic or specify a Custom phonetic.
     *
     * @return Japan phonetic dialog box
     */
    private Dialog CreateJapanPhoneticDLG() {
        // Builds the phonetic choice dialog. The first item opens the custom phonetic dialog 47;
        // the others are the phonetic readings of mSelectedString, which set mSelectedEntry and
        // mark the card as changed.
        LayoutInflater getLI;
        LinearLayout getLayoutView = null;
        ArrayList<String> getPhoneticName;

        getLI = getLayoutInflater();
        if (getLI != null) {
            getLayoutView = (LinearLayout) getLI.inflate(R.layout.phoneticlist, null);
            if (getLayoutView != null) {
                String getPhonetic = null;
                int getCount = 0;
                int getIndex = 0;
    
                // Retrieve the phonetic list of the selected string
                if (mSelectedString != null) {
                    getPhonetic = CommonUtility.getPhoneticList(this, mSelectedString);
                }
    
                if (getPhonetic != null) {
                    //remove space.
                    getPhonetic = getPhonetic.trim();
                }
                
                // Count the number of phonetic
                if ((getPhonetic != null) && (getPhonetic.length() > 0)) {
                    // The list is separated by '|', and each item must end with one. For ab|cd|
                    // the count is 2, giving custom, ab, cd; for ab|cd the count is 1, so cd is
                    // not listed.
                    for (int i = 0; i < getPhonetic.length(); i++) {
                        if (getPhonetic.charAt(i) == '|')
                            getCount++;
                    }
                }
    
                // Create the name list for the phonetic
                getPhoneticName = new ArrayList<String>(getCount + 1);
                String getObject = getResources().getString(R.string.editor_phonetic_custom);
                getPhoneticName.add(getObject);
                getObject = "";
                if ((getPhonetic != null) && (getPhonetic.length() > 0)) {
                    for (int i = 0; i < getPhonetic.length(); i++) {
                        if (getIndex < getCount) {
                            if (getPhonetic.charAt(i) == '|') {
                                getPhoneticName.add(getObject);
                                getIndex++;
                                getObject = "";
                            } else {
                                getObject = getObject + getPhonetic.charAt(i) ;
                            }
                        }
                    }
                }
    
                ListView phoneticlistview = (ListView)getLayoutView.findViewById(R.id.phoneticlistview);
                phoneticlistview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getPhoneticName));
                phoneticlistview.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View aView, int aKeyCode, KeyEvent aEvent) {
                        // Back removes the dialog but returns false, so the key still goes on to
                        // the default handling.
                        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                            removeDialog(46);
                            return false;
                        }
                        return false;
                    }
                });
    
                phoneticlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> aAdapterView, View aView, int aPosition, long aID) {
                        removeDialog(46);
                        mIsChange = true;
                        if (aPosition == 0) {
                            showDialog(47);
                        } else {
                            if (mSelectedEntry != null){
                                mSelectedEntry.setText(getPhoneticName.get(aPosition));
                            }
                        }
                    }
                });
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        if (getLayoutView != null) {
            builder.setView(getLayoutView);
        }
        builder.setTitle(getResources().getString(com.zenvetia.tipsmanager.R.string.app_name));
        return builder.create();

    }

    /**
     * Opens the camera directly below API 23. From 23, a granted camera permission is stored in
     * the preferences, and a stored grant opens the camera. Otherwise the permission screen starts
     * with request 2013, and onActivityResult opens the camera if it grants.
     */
    private void checkCameraPermission(){
        if (Build.VERSION.SDK_INT < 23) {
            doOpenCameraAction();
        } else {
            int getPermissionsStatus = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (getPermissionsStatus == PackageManager.PERMISSION_GRANTED)
                PreferenceInfo.getInstance().setCameraPermissions(this, true);
            if (PreferenceInfo.getInstance().getCameraPermissions(this))
                doOpenCameraAction();
            else {
                ArrayList<String> tempPermission = new ArrayList<String>();
                ArrayList<String> tempDialogReasonString = new ArrayList<String>();
                ArrayList<String> tempDontAskAgainShowToast = new ArrayList<String>();
                tempPermission.add(Manifest.permission.CAMERA);
                tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_camera_reason));
                tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_camera));

                // The lists hold one permission with its reason text and the toast shown when the
                // user chose not to be asked again.
                PermissionsPref mPermissionsPref = new PermissionsPref(tempPermission,tempDialogReasonString,tempDontAskAgainShowToast,true);

                Intent userMuti=new Intent();
                Bundle myBundle=new Bundle();
                myBundle.putSerializable("PERMISSION_PREF", mPermissionsPref);
                userMuti.putExtras(myBundle);
                userMuti.setClass(this, PermissionMain.class);
                startActivityForResult(userMuti,2013);
            }
        }
    }

	/**
	 * Refresh all editor profile frame components and its status
	 */
	public void refreshProfileFrame() {
		// Draws the profile photo and sets the tap handler that offers take, crop, choose and
		// delete actions. It needs mProfileFrame, which loadFieldListLayouts inflates first.
		LayoutInflater tInflater = LayoutInflater.from(this);
		if ((tInflater != null) && (mProfileFrame != null)) {
			// ---> Gain the latest card model info and check profile photo existed or not
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
			// tIsEmptyPhoto is true when the card has a photo, which adds the crop label.
			boolean tIsEmptyPhoto = false;
			if (ptrCardModel.mWCCardInfo.mPhotoImage != null) tIsEmptyPhoto = true;

			FrameLayout tFrameLayout = (FrameLayout)mProfileFrame.findViewById(R.id.frameLayout_ProfileArea);

			// --- Create the options label
			ArrayList<String> optionLabels = new ArrayList<String>();
			optionLabels.add(getResources().getString(R.string.Data_TakePhoto));
			if (tIsEmptyPhoto) optionLabels.add(getResources().getString(R.string.Data_CropPhoto));
			optionLabels.add(getResources().getString(R.string.Data_ChoosePhoto));
			optionLabels.add(getResources().getString(R.string.common_delete_label));

			/// Add listener to open option and remove photo
			tFrameLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View aView) {
					// The typed fields go into the card model first: the screen reloads them from
					// it when the photo screen returns.
					saveLayoutData();
					String[] ptrLabels = null;
					// Without a mounted SD card only a warning is shown, and the dialog opens with
					// no items.
					if (!CommonUtility.hasMountedSDCard()) {
						Toast.makeText(NewEditorActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_LONG).show();
					} else {
						WCXF_CardModel tCardModel = CommonUtility.getCardModel();
						// Mode 0, or a card without a front image, uses the manual label arrays;
						// other cards use the scanned arrays. The photo-present variants add more
						// labels.
						if ((Global.mEditorMode == 0) || (tCardModel.mWCCardRecogInfo.mCardImageFront == null)) {
							if (tCardModel.mWCCardInfo.mPhotoImage == null) {
								ptrLabels = getResources().getStringArray(R.array.EDITOR_MANUALLY_PHOTO_LABEL_ARRAY);
							} else {
								ptrLabels = getResources().getStringArray(R.array.EDITOR_MANUALLY_ALL_PHOTO_LABEL_ARRAY);
							}
						} else {
							if (tCardModel.mWCCardInfo.mPhotoImage == null) {
								ptrLabels = getResources().getStringArray(R.array.EDITOR_PHOTO_LABEL_ARRAY);
							} else {
								ptrLabels = getResources().getStringArray(R.array.EDITOR_ALL_PHOTO_LABEL_ARRAY);
							}
						}
					}

					new AlertDialog.Builder(NewEditorActivity.this).setItems(ptrLabels, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface aDialog, final int aWhich) {
							// The handler reads the manual arrays as take, choose, delete, and the
							// scanned arrays as take, crop from the card, choose, delete, by
							// position.
							if ((Global.mEditorMode == 0) || (ptrCardModel.mWCCardRecogInfo.mCardImageFront == null)) {
								// For manually mode //
								switch(aWhich) {
								case 0: // Take photo
									checkCameraPermission();
									break;

								case 1: // Choose from photo
									doOpenAlbumAction();
									break;

								case 2: // delete action
									doRemovePhotoAction();
									break;

								default:
									break;
								}
							} else {
								// For scanned mode //
								switch(aWhich) {
								case 0: // Take photo
									checkCameraPermission();
									break;

								case 1: // If has scanned card, can use it to crop
									doOpenCardAction();
									break;

								case 2: // Choose from photo
									doOpenAlbumAction();
									break;

								case 3: // delete action
									doRemovePhotoAction();
									break;

								default:
									break;
								}
							}
						}
					}).show();
				}
			});

			ImageView imageViewProfile = (ImageView)mProfileFrame.findViewById(R.id.imageView_Profile);
			/* Checked the profile photo if existed or not to show the place holder or photo */
			Bitmap bitmapPhoto = null;
			// A photo that fails to decode leaves the placeholder in place instead of stopping the
			// screen.
			try {
				if (ptrCardModel.mWCCardInfo.mPhotoImage != null) {
					bitmapPhoto = BitmapUtility.loadBitmapFromData(ptrCardModel.mWCCardInfo.mPhotoImage,
							(int)getResources().getDimension(R.dimen.width_cardditor_profile),
							(int)getResources().getDimension(R.dimen.height_cardeditor_profile));
				}
			} catch(Exception exception) {
				exception.printStackTrace();
			}
			if (bitmapPhoto == null) {
				imageViewProfile.setImageResource(R.drawable.ic_no_profile_editor);
			} else {
				imageViewProfile.setImageBitmap(bitmapPhoto);
			}

			// ---> Finally hide the turn over area
			tFrameLayout = (FrameLayout)mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton);
			tFrameLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Refresh all editor card image component and its status
	 */
	public void refreshCardImage() {
		// Sizes the card image view from the screen, decodes the front image (or the rear one when
		// there is no front) and gives it to the view with the current side flag.
		calcCardImageSize();
		if (mFieldImage != null) {
			mFieldImage.setLayoutParams(new FrameLayout.LayoutParams((int)CARD_IMAGE_WIDTH, (int)CARD_IMAGE_HEIGHT));

			WCXF_CardModel cardModel = CommonUtility.getCardModel();
			getCardPhoto(cardModel,true);

			mFieldImage.initial(this, mImageBitmap, 1);
			mFieldImage.setFrontImage(mIsFrontImage);
		}
	}

	/**
	 * Refresh all editor card image component and its status for focus field
	 */
	public void refreshCardImageForFocus(int aFieldSource) {
		// Same as refreshCardImage, but the side comes from the field source: 1 draws the front,
		// any other value the rear when it exists.
		calcCardImageSize();
		if (mFieldImage != null) {
			mFieldImage.setLayoutParams(new FrameLayout.LayoutParams((int)CARD_IMAGE_WIDTH, (int)CARD_IMAGE_HEIGHT));

			WCXF_CardModel cardModel = CommonUtility.getCardModel();
			getCardPhotoForFocus(cardModel,true, aFieldSource);

			mFieldImage.initial(this, mImageBitmap, 1);
			mFieldImage.setFrontImage(mIsFrontImage);
		}
	}

	/**
	 * Called when open camera action
	 */
	private void doOpenCameraAction() {
		// ---> Remove the option dialog
		removeDialog(4);
		// ---> Open camera activity with mode
		Global.mPhotoMode = 2300;
		// Photo mode 2300 opens the camera for a profile photo with a zero batch count.
		Global.mBatchCount = 0; // Discard the batch count 
		CommonUtility.startCameraActivity(this, Camera.class, false, false, 0);
	}

	/**
	 * Called when open card image action
	 */
	private void doOpenCardAction() {
		// ---> Remove the option dialog
		removeDialog(4);

		// ---> Check card model first and take its front image
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		// The front card image is put in Global.mJpegData, where the select image screen reads it
		// to crop a photo from the card.
		if (ptrCardModel != null) {
			Global.mJpegData = ptrCardModel.mWCCardRecogInfo.mCardImageFront;
		}

		// ---> Open the select card image activity
		Global.mPhotoMode = 2100;
		Intent tintent = new Intent(this, SelectImageActivity.class);
		if (tintent != null) {
			tintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(tintent, 2100);
		}
	}

	/**
	 * Called when open photo album action
	 */
	private void doOpenAlbumAction() {
		// ---> Remove the option dialog
		removeDialog(4);

		// ---> Open photo album list
		Global.mPhotoMode = 2200;
		// Photo mode 2200 picks any image from the gallery; onActivityResult loads only JPEG
		// files.
		Intent tintent = new Intent(Intent.ACTION_PICK);
		if (tintent != null) {
			tintent.setType("image/*");
			startActivityForResult(tintent, 2200);
		}
	}

	/**
	 * Called when remove photo action
	 */
	private void doRemovePhotoAction() {
		// ---> Remove the option dialog
		removeDialog(4);

		// ---> Clear the profile photo of the card model
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		if (ptrCardModel != null) {
			// Clearing the photo marks the photo as changed, so saving deletes it locally and in
			// the cloud.
			ptrCardModel.mWCCardInfo.mPhotoImage = null;
			Global.mIsPhotoChange = true;
		}
		ImageView imageViewProfile = (ImageView)mProfileFrame.findViewById(R.id.imageView_Profile);
		imageViewProfile.setImageResource(R.drawable.ic_no_profile_editor);
	}

	/**
	 * Get and calculate both kinds of width and height to fill in the card image
	 */
	private void calcCardImageSize() {
		// The image gets the full screen width and 33% of the height, cast down to whole pixels: a
		// 1920-pixel-tall screen gives 633.
		CARD_IMAGE_WIDTH = getResources().getDisplayMetrics().widthPixels;
		CARD_IMAGE_HEIGHT = getResources().getDisplayMetrics().heightPixels*0.33f;
	}

	/**
	 * Load all card model data and layout to the entries and each arraylist here
	 */
	private void loadLayoutData() {
		// Fills the category lists from the card model. Fields of each single type go to their
		// list; company, department and job title fields are grouped by their group ID into
		// organization rows; empty nickname and UBN rows are added when missing; custom rows are
		// made to match the stored custom settings. The counters start from zero, so the lists
		// must be empty before this runs.
		mNameNumber = mNickNameNumber = mPhoneNumber = mEmailNumber = mIMNumber =
				mAddressNumber = mWebNumber = mOrganizationNumber = mDateNumber =
				mNoteNumber = mSexNumber = mCustomNumber = mBirthdayNumber = mUnifiedBusinessNumber = 0;
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		EditEntry ptrEntry = null;
		if (ptrCardModel != null) {
			// ---> Separate each category to each layout group and array
			int nFieldSize = ptrCardModel.mWCCardField.size();
			for (int i = 0; i < nFieldSize; i++) {
				WCCardField ptrFieldInfo = ptrCardModel.mWCCardField.get(i);
				if (ptrFieldInfo == null) continue;
				switch(ptrFieldInfo.mFieldType) {
				case 1: // Name
					// Main and other names are added the same way; every name is marked expanded.
					ptrFieldInfo.mIsExpand = true;
					// For the main name field //
					if (ptrFieldInfo.mIsMain) {
						ptrEntry = EditEntry.newNameEntry(this, ptrFieldInfo, mNameNumber);
						mNameEntries.add(ptrEntry);
						mNameNumber++;
					} else {
						/* For normal name field */
						ptrEntry = EditEntry.newNameEntry(this, ptrFieldInfo, mNameNumber);
						mNameEntries.add(ptrEntry);
						mNameNumber++;
					}
					break;

				case 15: // Nick name
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					mNickNameEntries.add(ptrEntry);
					mNickNameNumber++;
					break;

				case 7: // E-mail
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					mEmailEntries.add(ptrEntry);
					mEmailNumber++;
					break;

				case 6: // Phone
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 4);
					mPhoneEntries.add(ptrEntry);
					mPhoneNumber++;
					break;

				case 3: // Address
					ptrEntry = EditEntry.newAddressEntry(this, ptrFieldInfo, false);
					mAddressEntries.add(ptrEntry);
					mAddressNumber++;
					break;

				case 8: // Web URL
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					mWebEntries.add(ptrEntry);
					mWebNumber++;
					break;

				case 12: // Sex
					ptrEntry = EditEntry.newSexEntry(this, ptrFieldInfo);
					mSexEntries.add(ptrEntry);
					mSexNumber++;
					break;

				case 16: // Birthday
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					mBirthdayEntries.add(ptrEntry);
					mBirthdayNumber++;
					break;

				case 10: // Date
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					mDateEntries.add(ptrEntry);
					mDateNumber++;
					break;

				case 11: // Note
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					mNoteEntries.add(ptrEntry);
					mNoteNumber++;
					break;

				case 9: // IM address
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					mImEntries.add(ptrEntry);
					mIMNumber++;
					break;

				// Only the first UBN field becomes a row, and later ones are skipped.
				case 14: // Unified business number, only one is kept
					if (mUnifiedBusinessNumberEntries.isEmpty()) {
						ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
						mUnifiedBusinessNumberEntries.add(ptrEntry);
						mUnifiedBusinessNumber++;
					}
					break;

				// For custom field //
				case 1000:
					// newFieldEntry returns null for a custom field whose setting no longer
					// exists, so such fields are not shown.
					ptrEntry = EditEntry.newFieldEntry(this, ptrFieldInfo, 1);
					if (ptrEntry != null) {
						mCustomEntries.add(ptrEntry);
						mCustomNumber++;
					}
					break;

				default:
					break;
				} // End switch
			} // End for

			// ---> Make all field with the same organization id to the same layout here
			// Field types: 2 = company, 4 = department, 5 = job title
			ArrayList<String> getOrgnizationTable = new ArrayList<String>();
			for (WCCardField ptrField : ptrCardModel.mWCCardField) {
				if (ptrField.mFieldType == 5) {
					boolean bIsFound = false;
					for (String ptrID : getOrgnizationTable) {
						if (ptrField.mData11 != null) {
							if (ptrID.equals(ptrField.mData11)) {
								bIsFound = true;
								break;
							} // End if
						} // End if
					} // End for
					if (!bIsFound) getOrgnizationTable.add(ptrField.mData11);
				} else if (ptrField.mFieldType == 2) {
					boolean bIsFound = false;
					for (String ptrID : getOrgnizationTable) {
						if (ptrField.mData11 != null) {
							if (ptrID.equals(ptrField.mData11)) {
								bIsFound = true;
								break;
							} // End if
						} // End if
					} // End for
					if (!bIsFound) getOrgnizationTable.add(ptrField.mData11);
				} else if (ptrField.mFieldType == 4) {
					boolean bIsFound = false;
					for (String ptrID : getOrgnizationTable) {
						if (ptrField.mData11 != null) {
							if (ptrID.equals(ptrField.mData11)) {
								bIsFound = true;
								break;
							} // End if
						} // End if
					} // End for
					if (!bIsFound) getOrgnizationTable.add(ptrField.mData11);
				} // End if
			} // End for

			// --- get data for company, department and jobtitle
			WCCardField getCompanyField = null;
			WCCardField getDepartmentField = null;
			WCCardField getJobTitleField = null;
			// One organization row per group ID. When one group has two fields of the same part,
			// the later one in the card is used.
			for (String getOrganizationID : getOrgnizationTable) {
				// loop to find the company, department and jobtitle field
				getCompanyField = getDepartmentField = getJobTitleField = null;
				for (WCCardField ptrFindCardField : ptrCardModel.mWCCardField) {
					if (ptrFindCardField.mData11 != null) {
						if (ptrFindCardField.mData11.equals(getOrganizationID)) {
							if (ptrFindCardField.mFieldType == 2) {
								getCompanyField = ptrFindCardField;
							} else if (ptrFindCardField.mFieldType == 4) {
								getDepartmentField = ptrFindCardField;
							} else if (ptrFindCardField.mFieldType == 5) {
								getJobTitleField = ptrFindCardField;
							}
						}
					}
				}
				ptrEntry = EditEntry.newOrganizationEntry(this, getCompanyField, getDepartmentField, getJobTitleField);
				mOrganizationEntries.add(ptrEntry);
				mOrganizationNumber++;
			} // End for
		}

		// ---> To create lack field data information
		// --- for unified business number
		// Note!!Since unifiedBusinessNumber could have only one, add an empty field if none exists
		if (mUnifiedBusinessNumberEntries.isEmpty()) {
			WCCardField getNewCardFieldInfo = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getNewCardFieldInfo.mFieldSubtype = 0;
			getNewCardFieldInfo.mFieldType = 14;
			getNewCardFieldInfo.mIsExpand = true;
			getNewCardFieldInfo.mFieldID = Global.mRecordFieldID++;
			Global.mFocusFieldID = getNewCardFieldInfo.mFieldID;
			getNewCardFieldInfo.mFieldOrder = mUnifiedBusinessNumber;
			ptrEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 1);
			mUnifiedBusinessNumberEntries.add(ptrEntry);
			mUnifiedBusinessNumber++;
		}
		// --- for nick name
		// Note!!Since nickName could have only one, add an empty field if none exists
		if (mNickNameEntries.isEmpty()) {
			WCCardField getNewCardFieldInfo = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getNewCardFieldInfo.mFieldSubtype = 0;
			getNewCardFieldInfo.mFieldType = 15;
			getNewCardFieldInfo.mIsExpand = true;
			getNewCardFieldInfo.mFieldID = Global.mRecordFieldID++;
			Global.mFocusFieldID = getNewCardFieldInfo.mFieldID;
			getNewCardFieldInfo.mFieldOrder = mNickNameNumber;
			ptrEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 2);
			mNickNameEntries.add(ptrEntry);
			mNickNameNumber++;
		}

		// --- Create the missing custom fields from the stored hashcode list
		CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(this);
		List<Integer> customFieldAllHashcode = cfRepo.getHashcodeList();
		// When some exist, each missing hashcode gets a new row at its own index: hashcodes a, b,
		// c with rows a and c give a, b, c.
		if ((mCustomEntries.size() != 0) &&
			(mCustomEntries.size() < customFieldAllHashcode.size())) {
			for (int i = 0; i < customFieldAllHashcode.size(); i++) {
				Integer getHashcode = customFieldAllHashcode.get(i);
				boolean isMissing = true;
				for (EditEntry ptrEntry2 : mCustomEntries) {
					if (ptrEntry2.mFieldSubtype == getHashcode) {
						isMissing = false;
						break;
					}
				}
				if (isMissing) {
					// --- create entry at the hashcode's index
					WCCardField getNewCardFieldInfo = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
					getNewCardFieldInfo.mFieldType = 1000;
					getNewCardFieldInfo.mIsExpand = true;
					getNewCardFieldInfo.mFieldSubtype = getHashcode;
					ptrEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 2);
					if (ptrEntry != null) {
						mCustomEntries.add(i, ptrEntry);
						mCustomNumber++;
					}
				}
			}
		} else if (mCustomEntries.isEmpty()) {
			// --- create custom fields here according to each hashcode
			Global.mRecordFieldID++;
			for (int i = 0; i < customFieldAllHashcode.size(); i++) {
				Integer getHashcode = customFieldAllHashcode.get(i);
				WCCardField getNewCardFieldInfo = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
				getNewCardFieldInfo.mFieldType = 1000;
				getNewCardFieldInfo.mIsExpand = true;
				getNewCardFieldInfo.mFieldSubtype = getHashcode;
				ptrEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 2);
				if (ptrEntry != null) {
					mCustomEntries.add(ptrEntry);
					mCustomNumber++;
				}
			}
		}
	}

	/**
	 * Main name field setter; does nothing.
	 */
	public void setMainNameField(WCCardField aWCCardField) {
	}

	/**
	 * Removes the field with the same mFieldID from the card model at index, adjusts the per-type
	 * counter, and drops the entry from every section. Only the first match in each list is
	 * removed, because of the break; an organization row also takes every field of its
	 * organization out of the card model.
	 */
	private void deleteEntryForView(EditEntry editEntry, int index) {
		// Works on the model at the given index; callers pass Global.mCardModelIndex.
		WCXF_CardModel tempCardModel = Global.mCardModel.get(index);
		if (null != tempCardModel) {
			int tempCardFieldNumber = tempCardModel.mWCCardField.size();
			for (int i = 0; i < tempCardFieldNumber; i++) {
				WCXF_CardModel.WCCardField tempCardFieldInfo = tempCardModel.mWCCardField.get(i);
				if (null != tempCardFieldInfo) {
					// Only the first model field with the same ID is removed, and the loop ends
					// right after the change.
					if (tempCardFieldInfo.mFieldID == editEntry.mFieldID) {
						tempCardModel.mWCCardField.remove(i);
						break;
					}
				}
			}
			// An organization row stands for its company, department and job title fields, which
			// share its organization ID, so all of them go.
			if (editEntry.mFieldType == 100 && editEntry.mOrganizationID != null) {
				// The loop runs backwards so removing an item does not shift items that are still
				// to be checked.
				for (int i = tempCardModel.mWCCardField.size() - 1; i >= 0; i--) {
					if (editEntry.mOrganizationID.equals(tempCardModel.mWCCardField.get(i).mData11)) {
						tempCardModel.mWCCardField.remove(i);
					}
				}
			}
		}

		if (editEntry.mFieldType == 1) {
			mNameNumber--;
			if (mNameNumber < 0) {
				mNameNumber = 0;
			}
		} else if (editEntry.mFieldType == 15) {
			mNickNameNumber--;
			if (mNickNameNumber < 0) {
				mNickNameNumber = 0;
			}
		} else if (editEntry.mFieldType == 3) {
			mAddressNumber--;
			if (mAddressNumber < 0) {
				mAddressNumber = 0;
			}
		} else if (editEntry.mFieldType == 100) {
			mOrganizationNumber--;
			if (mOrganizationNumber < 0) {
				mOrganizationNumber = 0;
			}
		} else if (editEntry.mFieldType == 10) {
			mDateNumber--;
			if (mDateNumber < 0) {
				mDateNumber = 0;
			}
		} else if (editEntry.mFieldType == 7) {
			mEmailNumber--;
			if (mEmailNumber < 0) {
				mEmailNumber = 0;
			}
		} else if (editEntry.mFieldType == 9) {
			mIMNumber--;
			if (mIMNumber < 0) {
				mIMNumber = 0;
			}
		} else if (editEntry.mFieldType == 11) {
			mNoteNumber--;
			if (mNoteNumber < 0) {
				mNoteNumber = 0;
			}
		} else if (editEntry.mFieldType == 6) {
			mPhoneNumber--;
			if (mPhoneNumber < 0) {
				mPhoneNumber = 0;
			}
		} else if (editEntry.mFieldType == 12) {
			mSexNumber--;
			if (mSexNumber < 0) {
				mSexNumber = 0;
			}
		} else if (editEntry.mFieldType == 8) {
			mWebNumber--;
			if (mWebNumber < 0) {
				mWebNumber = 0;
			}
		} else if (editEntry.mFieldType == 14) {
			mUnifiedBusinessNumber--;
			if (mUnifiedBusinessNumber < 0) {
				mUnifiedBusinessNumber = 0;
			}
		} else if (editEntry.mFieldType == 1000) {
			// Deleting one custom row clears the whole custom list and its counter.
			mCustomNumber = 0;
			mCustomEntries.clear();
		} else if (editEntry.mFieldType == 16) {
			mBirthdayNumber--;
			if (mBirthdayNumber < 0) {
				mBirthdayNumber = 0;
			}
		}

		// Makes leaving the screen count as a change.
		mIsChangeRemove = true;

		// Removes the entry from its section list by field ID. Sections are the category lists
		// themselves, so the next loadFieldListLayouts drops the row.
		int sectionNumber = mSections.size();
		for (int i = 0; i < sectionNumber; i++) {
			ArrayList<EditEntry> tempSectionEntry = mSections.get(i);
			if (null != tempSectionEntry) {
				int entryNumber = tempSectionEntry.size();
				for (int j = 0; j < entryNumber; j++) {
					EditEntry tempEditEntry = tempSectionEntry.get(j);
					if (null != tempEditEntry) {
						if (tempEditEntry.mFieldID == editEntry.mFieldID) {
							tempSectionEntry.remove(j);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Walks up from the view through its parents until one is tagged with an EditEntry, which
	 * buildViewForEntry sets on each row's root view. It returns null when it reaches a parent
	 * that is not a View.
	 */
	private EditEntry findEntryForView(View view) {
		EditEntry result = null;
		View v = view;

		do {
			Object obj = v.getTag();
			if (null != obj && obj instanceof EditEntry) {
				result = (EditEntry) obj;
				break;
			}
			ViewParent viewParent = v.getParent();
			if (null != viewParent && viewParent instanceof View) {
				v = (View) viewParent;
			} else {
				v = null;
			}
		} while (null != v);

		return result;
	}

	/**
	 * Lists the sections in the order of checks and deletes. The sex list is not a section, so
	 * checkSaveAvailable and the remove button never see it.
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
	 * Adds one empty row to a category. The typed text goes into the model first, then all lists
	 * are rebuilt from the model, then the new row is appended and gets focus. The new row is not
	 * put into the model here: saveEntries adds it on the next save once it has text.
	 */
	private void newFieldtoLayout(ArrayList<EditEntry> currentListEntry, int aType, int aFieldInfo, int aWhichSpinner) {
		int fieldSubType = aFieldInfo;
		mCardFieldListLayout.clearFocus();

		saveLayoutData();

		removeAllEntries();

		loadLayoutData();

		// A spinner position overrides the given subtype. Address position 1 gives 301, shown with
		// the work label.
		if (aWhichSpinner != -1) {
			fieldSubType = getSubTypeFromLabelPosition(aType, aWhichSpinner);
		}

		// The new field takes the counter's value and the counter moves past it, as for every other
		// new field, so the counter always holds the next free ID.
		WCXF_CardModel.WCCardField getNewCardFieldInfo = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();

		getNewCardFieldInfo.mFieldSubtype = fieldSubType;
		getNewCardFieldInfo.mFieldType = aType;

		getNewCardFieldInfo.mIsExpand = true;
		getNewCardFieldInfo.mFieldID = Global.mRecordFieldID++;

		Global.mFocusFieldID = getNewCardFieldInfo.mFieldID;

		EditEntry possibleNewEntry = null;
		if (aType == 6) {
			getNewCardFieldInfo.mFieldOrder = mPhoneNumber;
			possibleNewEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 4);
			mPhoneNumber++;
		} else if (aType == 3) {
			getNewCardFieldInfo.mFieldOrder = mAddressNumber;
			possibleNewEntry = EditEntry.newAddressEntry(this, getNewCardFieldInfo, true);
			mAddressNumber++;
		} else if (aType == 1) {
			getNewCardFieldInfo.mIsExpand = true;
			// The first name row becomes the main name.
			if (mNameNumber == 0) {
				getNewCardFieldInfo.mIsMain = true;
			} else {
				getNewCardFieldInfo.mIsMain = false;
			}
			getNewCardFieldInfo.mFieldOrder = mNameNumber;
			possibleNewEntry = EditEntry.newNameEntry(this, getNewCardFieldInfo, mNameNumber);
			mNameNumber++;
		} else if (aType == 100) {
			// company, department and job title share one group id
			String groupID = "" + new Date().getTime() + mOrganizationNumber;
			WCXF_CardModel.WCCardField getCompanyField = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getCompanyField.mFieldType = 2;
			getCompanyField.mData11 = groupID;
			getCompanyField.mIsExpand = true;
			getCompanyField.mIsExport = true;
			getCompanyField.mFieldID = Global.mRecordFieldID++;

			WCXF_CardModel.WCCardField getDepartmentField = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getDepartmentField.mFieldType = 4;
			getDepartmentField.mData11 = groupID;
			getDepartmentField.mIsExpand = true;
			getDepartmentField.mIsExport = true;
			getDepartmentField.mFieldID = Global.mRecordFieldID++;

			WCXF_CardModel.WCCardField getJobTitleField = Global.mCardModel.get(Global.mCardModelIndex).new WCCardField();
			getJobTitleField.mFieldType = 5;
			getJobTitleField.mData11 = groupID;
			getJobTitleField.mIsExpand = true;
			getJobTitleField.mIsExport = true;
			getJobTitleField.mFieldID = Global.mRecordFieldID++;

			possibleNewEntry = EditEntry.newOrganizationEntry(this, getCompanyField, getDepartmentField, getJobTitleField);
			mOrganizationNumber++;
		} else if (aType == 12) {
			getNewCardFieldInfo.mFieldOrder = mSexNumber;
			possibleNewEntry = EditEntry.newSexEntry(this, getNewCardFieldInfo);
			mSexNumber++;
		} else if (aType == 1000) {
			getNewCardFieldInfo.mFieldOrder = mCustomNumber;

			// For custom rows, existing rows only get focus. With none, one row is made per stored
			// hashcode, and no single new row is added after the loop.
			if (currentListEntry.size() != 0) {
				Global.mFocusFieldID = currentListEntry.get(0).mFieldID;
			} else {
				CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(this);
				List<Integer> list = cfRepo.getHashcodeList();
				for (Integer code : list) {
					getNewCardFieldInfo.mFieldSubtype = code;
					getNewCardFieldInfo.mFieldID = -1;
					possibleNewEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 2);
					if (possibleNewEntry != null) {
						mCustomEntries.add(possibleNewEntry);
						mCustomNumber++;
					}
				}
				if (mCustomEntries.size() > 0) {
					Global.mFocusFieldID = mCustomEntries.get(0).mFieldID;
				}
				possibleNewEntry = null;
			}
			getNewCardFieldInfo.mFieldOrder = mCustomNumber;
		} else {
			if (aType == 7) {
				getNewCardFieldInfo.mFieldOrder = mEmailNumber;
				mEmailNumber++;
			} else if (aType == 9) {
				getNewCardFieldInfo.mFieldOrder = mIMNumber;
				mIMNumber++;
			} else if (aType == 8) {
				getNewCardFieldInfo.mFieldOrder = mWebNumber;
				mWebNumber++;
			} else if (aType == 10) {
				getNewCardFieldInfo.mFieldOrder = mDateNumber;
				mDateNumber++;
			} else if (aType == 11) {
				getNewCardFieldInfo.mFieldOrder = mNoteNumber;
				mNoteNumber++;
			} else if (aType == 15) {
				getNewCardFieldInfo.mFieldOrder = mNickNameNumber;
				mNickNameNumber++;
			} else if (aType == 14) {
				getNewCardFieldInfo.mFieldOrder = mUnifiedBusinessNumber;
				mUnifiedBusinessNumber++;
			} else if (aType == 16) {
				getNewCardFieldInfo.mFieldOrder = mBirthdayNumber;
				mBirthdayNumber++;
			}
			// Email, IM, web, date, note, nickname, UBN and birthday take their order from the
			// category counter and are built by newFieldEntry.
			possibleNewEntry = EditEntry.newFieldEntry(this, getNewCardFieldInfo, 2);
		}

		// The new row takes focus, so buildViewsForSection focuses its box after the redraw.
		if (possibleNewEntry != null) {
			Global.mFocusFieldID = possibleNewEntry.mFieldID;
			currentListEntry.add(possibleNewEntry);
		}

		setupSections();
		loadFieldListLayouts();
	}

	/**
	 * Turns a position in a category's spinner into a subtype code. Positions that are not listed,
	 * and types other than phone, address, email, IM, web and date, give 0.
	 */
	private int getSubTypeFromLabelPosition(int aType, int aPosition) {
		int result = 0;

		switch (aType) {
		case 6:
			switch (aPosition) {
			case 0:
				result = 602;
				break;
			case 1:
				result = 603;
				break;
			case 2:
				result = 601;
				break;
			case 3:
				result = 605;
				break;
			case 4:
				result = 611;
				break;
			case 5:
				result = 607;
				break;
			case 6:
				result = 608;
				break;
			case 7:
				result = 606;
				break;
			case 8:
				result = 604;
				break;
			case 9:
				result = 609;
				break;
			case 10:
				result = 610;
				break;
			}
			break;
		case 3:
			switch (aPosition) {
			case 0:
				result = 302;
				break;
			case 1:
				result = 301;
				break;
			case 2:
				result = 303;
				break;
			}
			break;
		case 7:
			switch (aPosition) {
			case 0:
				result = 702;
				break;
			case 1:
				result = 701;
				break;
			case 2:
				result = 703;
				break;
			}
			break;
		case 9:
			switch (aPosition) {
			case 0:
				result = 908;
				break;
			case 1:
				result = 902;
				break;
			case 2:
				result = 903;
				break;
			case 3:
				result = 901;
				break;
			case 4:
				result = 905;
				break;
			case 5:
				result = 907;
				break;
			case 6:
				result = 904;
				break;
			case 7:
				result = 906;
				break;
			case 8:
				result = 909;
				break;
			}
			break;
		case 8:
			switch (aPosition) {
			case 0:
				result = 803;
				break;
			case 1:
				result = 802;
				break;
			case 2:
				result = 801;
				break;
			case 3:
				result = 809;
				break;
			case 4:
				result = 810;
				break;
			case 5:
				result = 804;
				break;
			}
			break;
		case 10:
			switch (aPosition) {
			case 0:
				result = 1002;
				break;
			case 1:
				result = 1003;
				break;
			}
			break;
		}

		return result;
	}

	/**
	 * Writes every category's rows into the card model and rebuilds mModifyData from the views. A
	 * Chinese name is then moved to the front as the main name, and main address, company and name
	 * fields are set where missing.
	 */
	private void saveLayoutData() {
		WCXF_CardModel tempCardModel = CommonUtility.getCardModel();
		if (null != tempCardModel) {
			mModifyData = "";
			saveEntries(mNameEntries, 0, 1);
			saveEntries(mPhoneEntries, 0, 6);
			saveEntries(mEmailEntries, 0, 7);
			saveEntries(mOrganizationEntries, 0, 100);
			saveEntries(mAddressEntries, 0, 3);
			saveEntries(mWebEntries, 0, 8);
			saveEntries(mImEntries, 0, 9);
			saveEntries(mBirthdayEntries, 0, 16);
			saveEntries(mDateEntries, 0, 10);
			saveEntries(mUnifiedBusinessNumberEntries, 0, 14);
			saveEntries(mNickNameEntries, 0, 15);
			saveEntries(mCustomEntries, 0, 1000);
			saveEntries(mNoteEntries, 0, 11);
			saveEntries(mSexEntries, 0, 12);

			// 若有含中文的姓名欄位，將其設為主要姓名並移到最前面
			replaceMainNameField(tempCardModel);

			foundMainField(0);
		}
	}

	/**
	 * Makes the first name field that holds a Chinese character the main name: the old main name
	 * loses the flag, the field moves to index 0, and the display name and name parts are copied
	 * to the card info.
	 */
	private void replaceMainNameField(WCXF_CardModel aCardModel) {
		for (WCXF_CardModel.WCCardField tempCardFiled : aCardModel.mWCCardField) {
			if (tempCardFiled.mFieldType == 1) {
				String tempName = tempCardFiled.mFieldValue;

				boolean hasChineseName = false;
				for (int i = 0; i < tempName.length(); i++) {
					// 0x4E00 to 0x9FA5 is the range of Unicode CJK ideographs checked here.
					if (tempName.charAt(i) >= 0x4E00 && tempName.charAt(i) <= 0x9FA5) {
						hasChineseName = true;
						break;
					}
				}
				if (hasChineseName) {
					WCXF_CardModel.WCCardField mainNameField = WCXF_Utility.getMainName(aCardModel);
					if (mainNameField != null) {
						mainNameField.mIsMain = false;
					}
					// The loop ends right after the list changes, which keeps the for-each
					// iterator from being used on a modified list.
					aCardModel.mWCCardField.remove(tempCardFiled);
					tempCardFiled.mIsMain = true;
					aCardModel.mWCCardInfo.mDisplayName = tempCardFiled.mFieldValue;
					aCardModel.mWCCardInfo.mFirstName = tempCardFiled.mData2;
					aCardModel.mWCCardInfo.mMiddleName = tempCardFiled.mData3;
					aCardModel.mWCCardInfo.mLastName = tempCardFiled.mData4;
					aCardModel.mWCCardField.add(0, tempCardFiled);
					break;
				}
			}
		}
	}

	private void updateNameField(WCXF_CardModel.WCCardField wcCardFiled) {

	}

	/**
	 * Makes sure the card has a main address, company and name. When none of a kind is both main
	 * and exported, the first exported field of that kind becomes main and fills the display text,
	 * and mIsChange is set. A kind with no exported field leaves its display text empty.
	 */
	private void foundMainField(int aCardModeleCount) {
		boolean hasAddress = false;
		boolean hasCompany = false;
		boolean hasName = false;

		WCXF_CardModel tempCardModel = Global.mCardModel.get(aCardModeleCount);

		for (WCXF_CardModel.WCCardField tempCardFiled : tempCardModel.mWCCardField) {
			if (tempCardFiled.mFieldType == 3) {
				if (tempCardFiled.mIsMain && tempCardFiled.mIsExport) {
					hasAddress = true;
				}
			} else if (tempCardFiled.mFieldType == 2) {
				if (tempCardFiled.mIsMain && tempCardFiled.mIsExport) {
					hasCompany = true;
				}
			} else if (tempCardFiled.mFieldType == 1) {
				if (tempCardFiled.mIsMain && tempCardFiled.mIsExport) {
					hasName = true;
				}
			}
		}

		if (!hasAddress || !hasCompany || !hasName) {
			for (WCXF_CardModel.WCCardField tempCardFiled : tempCardModel.mWCCardField) {
				if (!hasAddress && tempCardFiled.mFieldType == 3) {
					if (tempCardFiled.mIsExport) {
						hasAddress = true;
						mIsChange = true;
						tempCardFiled.mIsMain = true;
						tempCardModel.mWCCardInfo.mDisplayAddress = WCXF_Utility.getCombinedAddress(tempCardFiled,
								tempCardModel.mWCCardInfo.mCardFrontRecogLang, tempCardModel.mWCCardInfo.mCardRearRecogLang);
					}
				}
				if (!hasCompany && tempCardFiled.mFieldType == 2) {
					if (tempCardFiled.mIsExport) {
						hasCompany = true;
						mIsChange = true;
						tempCardFiled.mIsMain = true;
						tempCardModel.mWCCardInfo.mDisplayCompany = tempCardFiled.mFieldValue;
					}
				}
				if (!hasName && tempCardFiled.mFieldType == 1) {
					if (tempCardFiled.mIsExport) {
						hasName = true;
						mIsChange = true;
						tempCardFiled.mIsMain = true;

						// The name is rebuilt from given, middle and family names in the preferred
						// western and eastern name order.
						tempCardFiled.mFieldValue = WCXF_Utility.getCombinedName(tempCardFiled.mData2, tempCardFiled.mData3,
								tempCardFiled.mData4, PreferenceInfo.getInstance().getIndexByName(this),
								PreferenceInfo.getInstance().getIndexByEastName(this));
						tempCardModel.mWCCardInfo.mDisplayName = tempCardFiled.mFieldValue;
						tempCardModel.mWCCardInfo.mFirstName = tempCardFiled.mData2;
						tempCardModel.mWCCardInfo.mMiddleName = tempCardFiled.mData3;
						tempCardModel.mWCCardInfo.mLastName = tempCardFiled.mData4;
					}
				}
			}
		}

		if (!hasAddress) {
			tempCardModel.mWCCardInfo.mDisplayAddress = "";
		}
		if (!hasCompany) {
			tempCardModel.mWCCardInfo.mDisplayCompany = "";
		}
		if (!hasName) {
			tempCardModel.mWCCardInfo.mDisplayName = "";
			tempCardModel.mWCCardInfo.mFirstName = "";
			tempCardModel.mWCCardInfo.mLastName = "";
		}
	}

    // Writes the edited entries of one field type back into the card model at the given index.
    private void saveEntries(ArrayList<EditEntry> aEntries, int aCardModelIndex, int aFieldType) {
        WCXF_CardModel.WCCardField ptrFieldInfo;
        boolean bIsSave;
        // Set during the scan for a matching field, whenever an address or company field is
        // passed. A new address becomes the main address only when none was seen.
        boolean bHaveAddress = false;
        boolean bHaveCompany = false;
        WCXF_CardModel ptrCardModel = Global.mCardModel.get(aCardModelIndex);
        int nEntriesSize = aEntries.size();
        for (int i = 0; i < nEntriesSize; ++i) {
            boolean bFound = false;
            EditEntry ptrEditView = aEntries.get(i);
            // Every category except organization matches an entry with the model field that has
            // the same field ID.
            if (aFieldType != 100) {
                int nFieldSize = ptrCardModel.mWCCardField.size();
                for (int j = 0; j < nFieldSize; ++j) {
                    ptrFieldInfo = ptrCardModel.mWCCardField.get(j);
                    if (ptrFieldInfo.mFieldType == 3)// 有地址
                        bHaveAddress = true;
                    else if (ptrFieldInfo.mFieldType == 2)// 有公司
                        bHaveCompany = true;
                    if (ptrFieldInfo.mFieldID == ptrEditView.mFieldID) {
                        bFound = true;
                        ptrFieldInfo.mIsExport = ptrEditView.mIsExport;
                        String getData;
                        // An address with all five visible parts empty is removed from the model.
                        // Otherwise data1 to data8 are copied where the model already holds a
                        // value, the subtype is taken from the entry, and the shown value is
                        // rebuilt with getCombinedAddress.
                        if (aFieldType == 3) {
                            if (ptrEditView.getData1().length() > 0
                                    || ptrEditView.getData2().length() > 0
                                    || ptrEditView.getData3().length() > 0
                                    || ptrEditView.getData4().length() > 0
                                    || ptrEditView.getData5().length() > 0)
                                bIsSave = true;
                            else
                                bIsSave = false;
                            if (!bIsSave) {
                                ptrEditView.mIsExpand = false;
                                // Removing at j is safe because the break after this branch ends
                                // the scan.
                                ptrCardModel.mWCCardField.remove(j);
                            }

                            if (bIsSave) {
                                ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                                getData = ptrEditView.getData1();
                                if (ptrFieldInfo.mData1 != null) {
                                    if (ptrFieldInfo.mData1.compareTo(getData) != 0)
                                        ptrFieldInfo.mData1 = getData;
                                }
                                getData = ptrEditView.getData2();
                                if (ptrFieldInfo.mData2 != null) {
                                    if (ptrFieldInfo.mData2.compareTo(getData) != 0)
                                        ptrFieldInfo.mData2 = getData;
                                }
                                getData = ptrEditView.getData3();
                                if (ptrFieldInfo.mData3 != null) {
                                    if (ptrFieldInfo.mData3.compareTo(getData) != 0)
                                        ptrFieldInfo.mData3 = getData;
                                }
                                getData = ptrEditView.getData4();
                                if (ptrFieldInfo.mData4 != null) {
                                    if (ptrFieldInfo.mData4.compareTo(getData) != 0)
                                        ptrFieldInfo.mData4 = getData;
                                }
                                getData = ptrEditView.getData5();
                                if (ptrFieldInfo.mData5 != null) {
                                    if (ptrFieldInfo.mData5.compareTo(getData) != 0)
                                        ptrFieldInfo.mData5 = getData;
                                }
                                getData = ptrEditView.getData6();
                                if (ptrFieldInfo.mData6 != null) {
                                    if (ptrFieldInfo.mData6.compareTo(getData) != 0)
                                        ptrFieldInfo.mData6 = getData;
                                }
                                getData = ptrEditView.getData7();
                                if (ptrFieldInfo.mData7 != null) {
                                    if (ptrFieldInfo.mData7.compareTo(getData) != 0)
                                        ptrFieldInfo.mData7 = getData;
                                }
                                getData = ptrEditView.getData8();
                                if (ptrFieldInfo.mData8 != null) {
                                    if (ptrFieldInfo.mData8.compareTo(getData) != 0)
                                        ptrFieldInfo.mData8 = getData;
                                }

                                // This is the same list as aEntries, since saveLayoutData passes
                                // mAddressEntries for type 3.
                                if (ptrFieldInfo.mFieldSubtype != mAddressEntries.get(i).mFieldSubtype)
                                    ptrFieldInfo.mFieldSubtype = mAddressEntries.get(i).mFieldSubtype;
                                // Called for what it does: it reads the spinner into the entry's
                                // subtype and appends it to mModifyData, as bindLabel did for
                                // mCheckModify.
                                ptrEditView.getSpinnerFieldType();

                                mModifyData += ptrEditView.getData1()
                                        + ptrEditView.getData2()
                                        + ptrEditView.getData3()
                                        + ptrEditView.getData4()
                                        + ptrEditView.getData5();

                                getData = WCXF_Utility.getCombinedAddress(ptrFieldInfo,
                                        ptrCardModel.mWCCardInfo.mCardFrontRecogLang,
                                        ptrCardModel.mWCCardInfo.mCardRearRecogLang);
                                if (ptrFieldInfo.mFieldValue.compareTo(getData) != 0)
                                    ptrFieldInfo.mFieldValue = getData;
                                ptrFieldInfo.mValueType = 4;

                            }
                        } else if (aFieldType == 1) {
                            // A name is removed when all nine slots are empty; otherwise slots
                            // with a model value are copied and the full name is rebuilt in the
                            // preferred order.
                            if ((ptrEditView.getData1().length() > 0)
                                    || (ptrEditView.getData2().length() > 0)
                                    || (ptrEditView.getData3().length() > 0)
                                    || (ptrEditView.getData4().length() > 0)
                                    || (ptrEditView.getData5().length() > 0)
                                    || (ptrEditView.getData6().length() > 0)
                                    || (ptrEditView.getData7().length() > 0)
                                    || (ptrEditView.getData8().length() > 0)
                                    || (ptrEditView.getData9().length() > 0))
                                bIsSave = true;
                            else
                                bIsSave = false;
                            if (!bIsSave) {
                                ptrEditView.mIsExpand = false;
                                ptrCardModel.mWCCardField.remove(j);
                            }
                            if (bIsSave) {
                                ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                                getData = ptrEditView.getData1();
                                if (ptrFieldInfo.mData1 != null) {
                                    if (ptrFieldInfo.mData1.compareTo(getData) != 0)
                                        ptrFieldInfo.mData1 = getData;
                                }
                                // FirstName
                                getData = ptrEditView.getData2();
                                if (ptrFieldInfo.mData2 != null) {
                                    if (ptrFieldInfo.mData2.compareTo(getData) != 0)
                                        ptrFieldInfo.mData2 = getData;
                                }
                                // MiddleName
                                getData = ptrEditView.getData3();
                                if (ptrFieldInfo.mData3 != null) {
                                    if (ptrFieldInfo.mData3.compareTo(getData) != 0)
                                        ptrFieldInfo.mData3 = getData;
                                }
                                // LastName
                                getData = ptrEditView.getData4();
                                if (ptrFieldInfo.mData4 != null) {
                                    if (ptrFieldInfo.mData4.compareTo(getData) != 0)
                                        ptrFieldInfo.mData4 = getData;
                                }
                                getData = ptrEditView.getData5();
                                if (ptrFieldInfo.mData5 != null) {
                                    if (ptrFieldInfo.mData5.compareTo(getData) != 0)
                                        ptrFieldInfo.mData5 = getData;
                                }
                                getData = ptrEditView.getData6();
                                if (ptrFieldInfo.mData6 != null) {
                                    if (ptrFieldInfo.mData6.compareTo(getData) != 0)
                                        ptrFieldInfo.mData6 = getData;
                                }
                                getData = ptrEditView.getData7();
                                if (ptrFieldInfo.mData7 != null) {
                                    if (ptrFieldInfo.mData7.compareTo(getData) != 0)
                                        ptrFieldInfo.mData7 = getData;
                                }
                                getData = ptrEditView.getData8();
                                if (ptrFieldInfo.mData8 != null) {
                                    if (ptrFieldInfo.mData8.compareTo(getData) != 0)
                                        ptrFieldInfo.mData8 = getData;
                                }
                                getData = ptrEditView.getData9();
                                if (ptrFieldInfo.mData9 != null) {
                                    if (ptrFieldInfo.mData9.compareTo(getData) != 0)
                                        ptrFieldInfo.mData9 = getData;
                                }

                                getData = WCXF_Utility.getCombinedName(ptrFieldInfo.mData2,
                                        ptrFieldInfo.mData3, ptrFieldInfo.mData4,
                                        PreferenceInfo.getInstance().getIndexByName(this));

                                if (ptrFieldInfo.mFieldValue != null) {
                                    if (ptrFieldInfo.mFieldValue.compareTo(getData) != 0) {
                                        ptrFieldInfo.mFieldValue = getData;
                                    }
                                }

                                ptrFieldInfo.mValueType = 4;

                            }
                            // The seven slots appended here match those buildViewForEntry appends
                            // for a name row, so an unchanged name compares equal.
                            mModifyData += ptrEditView.getData1() + ptrEditView.getData2()
                                    + ptrEditView.getData3() + ptrEditView.getData4()
                                    + ptrEditView.getData5() + ptrEditView.getData6()
                                    + ptrEditView.getData8();

                        } else if (aFieldType == 1000) {
                            // Custom fields copy only the value; an empty box keeps the field with
                            // an empty value.
                            String displayName = ptrEditView.getData1();
                            if (ptrFieldInfo.mFieldValue.compareTo(displayName) != 0)
                                ptrFieldInfo.mFieldValue = displayName;
                            mModifyData += ptrEditView.getData1();
                        } else {
                            // An emptied single-value box keeps the field with an empty value
                            // instead of removing it.
                            if (ptrEditView.getData1().length() == 0) {
                                ptrEditView.getSpinnerFieldType();
                                ptrFieldInfo.mFieldValue = "";
                            } else {
                                int subType = ptrEditView.getSpinnerFieldType();
                                mModifyData += ptrEditView.getData1();
                                getData = ptrEditView.getData1();
                                if (ptrFieldInfo.mFieldValue != null && ptrFieldInfo.mFieldValue.compareTo(getData) != 0) {
                                    ptrFieldInfo.mFieldValue = getData;
                                }
                                ptrFieldInfo.mFieldSubtype = subType;

                                ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                                if (aFieldType == 2) {
                                    ptrFieldInfo.mValueType = 4;
                                    ptrFieldInfo.mData1 = ptrEditView.getData2();

                                }
                            }
                        }
                        break;
                    }
                }
                // No model field has the entry's ID, so a new field is made for a row that has
                // content; an empty new row is left out of the model.
                if (bFound == false) {
                    if (aFieldType == 3) {
                        if ((ptrEditView.getData1().length() > 0)
                                || (ptrEditView.getData2().length() > 0)
                                || (ptrEditView.getData3().length() > 0)
                                || (ptrEditView.getData4().length() > 0)
                                || (ptrEditView.getData5().length() > 0))
                            bIsSave = true;
                        else
                            bIsSave = false;
                        if (bIsSave) {

                            mModifyData += ptrEditView.getData1() + ptrEditView.getData2()
                                    + ptrEditView.getData3() + ptrEditView.getData4()
                                    + ptrEditView.getData5();

                            ptrFieldInfo = ptrCardModel.new WCCardField();
                            ptrFieldInfo.mData1 = ptrEditView.getData1();
                            ptrFieldInfo.mData2 = ptrEditView.getData2();
                            ptrFieldInfo.mData3 = ptrEditView.getData3();
                            ptrFieldInfo.mData4 = ptrEditView.getData4();
                            ptrFieldInfo.mData5 = ptrEditView.getData5();
                            ptrFieldInfo.mData6 = ptrEditView.getData6();
                            ptrFieldInfo.mData7 = ptrEditView.getData7();
                            ptrFieldInfo.mData8 = ptrEditView.getData8();
                            ptrFieldInfo.mFieldID = ptrEditView.mFieldID;
                            ptrFieldInfo.mFieldType = ptrEditView.mFieldType;
                            ptrFieldInfo.mFieldSubtype = ptrEditView.getSpinnerFieldType();
                            ptrFieldInfo.mFieldValue = WCXF_Utility.getCombinedAddress(
                                    ptrFieldInfo,
                                    ptrCardModel.mWCCardInfo.mCardFrontRecogLang,
                                    ptrCardModel.mWCCardInfo.mCardRearRecogLang);
                            ptrFieldInfo.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrFieldInfo.mValueType = 4;
                            ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                            ptrFieldInfo.mIsExport = ptrEditView.mIsExport;

                            if (!bHaveAddress) {
                                ptrFieldInfo.mIsMain = true;
                                ptrCardModel.mWCCardInfo.mDisplayAddress = ptrFieldInfo.mFieldValue;
                            }
                            ptrCardModel.mWCCardField.add(ptrFieldInfo);
                        }
                    } else if (aFieldType == 1) {
                        if ((ptrEditView.getData1().length() > 0)
                                || (ptrEditView.getData2().length() > 0)
                                || (ptrEditView.getData3().length() > 0)
                                || (ptrEditView.getData4().length() > 0)
                                || (ptrEditView.getData5().length() > 0)
                                || (ptrEditView.getData6().length() > 0)
                                || (ptrEditView.getData7().length() > 0)
                                || (ptrEditView.getData8().length() > 0)
                                || (ptrEditView.getData9().length() > 0))
                            bIsSave = true;
                        else
                            bIsSave = false;
                        if (bIsSave) {
                            mModifyData += ptrEditView.getData1() + ptrEditView.getData2()
                                    + ptrEditView.getData3() + ptrEditView.getData4()
                                    + ptrEditView.getData5() + ptrEditView.getData6()
                                    + ptrEditView.getData7() + ptrEditView.getData8()
                                    + ptrEditView.getData9();
                            ptrFieldInfo = ptrCardModel.new WCCardField();
                            ptrFieldInfo.mData1 = ptrEditView.getData1();
                            ptrFieldInfo.mData2 = ptrEditView.getData2();
                            ptrFieldInfo.mData3 = ptrEditView.getData3();
                            ptrFieldInfo.mData4 = ptrEditView.getData4();
                            ptrFieldInfo.mData5 = ptrEditView.getData5();
                            ptrFieldInfo.mData6 = ptrEditView.getData6();
                            ptrFieldInfo.mData7 = ptrEditView.getData7();
                            ptrFieldInfo.mData8 = ptrEditView.getData8();
                            ptrFieldInfo.mData9 = ptrEditView.getData9();
                            ptrFieldInfo.mFieldID = ptrEditView.mFieldID;
                            ptrFieldInfo.mFieldType = ptrEditView.mFieldType;
                            ptrFieldInfo.mFieldSubtype = ptrEditView.mFieldSubtype;

                            ptrFieldInfo.mFieldValue = WCXF_Utility.getCombinedName(ptrFieldInfo.mData2,
                                    ptrFieldInfo.mData3, ptrFieldInfo.mData4,
                                    PreferenceInfo.getInstance().getIndexByName(this),
                                    PreferenceInfo.getInstance().getIndexByEastName(this));
                            ptrFieldInfo.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrFieldInfo.mValueType = 4;
                            ptrFieldInfo.mIsExpand = ptrEditView.mIsExpand;
                            ptrFieldInfo.mIsExport = ptrEditView.mIsExport;
                            ptrFieldInfo.mFieldOrder = ptrEditView.mFieldOrder;

                            // A new name becomes the main name only when the card has no display
                            // name yet.
                            if ((ptrCardModel.mWCCardInfo.mDisplayName == null)
                                    || (ptrCardModel.mWCCardInfo.mDisplayName.length() == 0)) {

                                ptrFieldInfo.mIsMain = true;
                                ptrCardModel.mWCCardInfo.mDisplayName = ptrFieldInfo.mFieldValue;
                                ptrCardModel.mWCCardInfo.mFirstName = ptrFieldInfo.mData2;
                                ptrCardModel.mWCCardInfo.mMiddleName = ptrFieldInfo.mData3;
                                ptrCardModel.mWCCardInfo.mLastName = ptrFieldInfo.mData4;
                            }
                            ptrCardModel.mWCCardField.add(ptrFieldInfo);
                        }
                    } else if (aFieldType == 1000) {
                        // A new custom field needs text in data1 and gets value type 1.
                        if ((ptrEditView.getData1().length() > 0))
                            bIsSave = true;
                        else
                            bIsSave = false;
                        if (bIsSave) {
                            mModifyData += ptrEditView.getData1();
                            ptrFieldInfo = ptrCardModel.new WCCardField();
                            String displayName = ptrEditView.getData1();
                            ptrFieldInfo.mFieldValue = displayName;
                            ptrFieldInfo.mFieldID = ptrEditView.mFieldID;
                            ptrFieldInfo.mFieldType = ptrEditView.mFieldType;
                            ptrFieldInfo.mFieldSubtype = ptrEditView.mFieldSubtype;
                            ptrFieldInfo.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrFieldInfo.mIsExport = ptrEditView.mIsExport;
                            ptrFieldInfo.mValueType = 1;
                            ptrCardModel.mWCCardField.add(ptrFieldInfo);
                        }
                    } else {
                        if ((ptrEditView.getData1().length() > 0))
                            bIsSave = true;
                        else
                            bIsSave = false;
                        if (bIsSave) {
                            mModifyData += ptrEditView.getData1();
                            ptrFieldInfo = ptrCardModel.new WCCardField();
                            ptrFieldInfo.mFieldValue = ptrEditView.getData1();
                            ptrFieldInfo.mFieldID = ptrEditView.mFieldID;
                            ptrFieldInfo.mFieldType = ptrEditView.mFieldType;
                            // Nickname and UBN rows have no spinner, so they keep the entry's
                            // subtype; other types read theirs from the spinner.
                            if ((aFieldType == 15) || (aFieldType == 14))
                                ptrFieldInfo.mFieldSubtype = ptrEditView.mFieldSubtype;
                            else
                                ptrFieldInfo.mFieldSubtype = ptrEditView.getSpinnerFieldType();

                            ptrFieldInfo.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrFieldInfo.mIsExport = ptrEditView.mIsExport;
                            // Dates are stored with value type 3, other single values with 1.
                            if (aFieldType == 10)
                                ptrFieldInfo.mValueType = 3;
                            else
                                ptrFieldInfo.mValueType = 1;
                            ptrCardModel.mWCCardField.add(ptrFieldInfo);
                        }
                    }
                }
            } else { // organization entry: company, department and job title
                // An organization row saves when any of its four parts has text.
                if (ptrEditView.getData1().length() > 0
                        || ptrEditView.getData2().length() > 0
                        || ptrEditView.getData3().length() > 0
                        || ptrEditView.getData4().length() > 0)
                    bIsSave = true;
                else
                    bIsSave = false;
                mModifyData += ptrEditView.getData1() + ptrEditView.getData2()
                        + ptrEditView.getData3() + ptrEditView.getData4();

                // An all-empty row removes every company, department and job title field of its
                // group.
                if ((bIsSave == false) && (ptrEditView.mOrganizationID != null)) {

                    LinkedList<WCXF_CardModel.WCCardField> getRemoveFields = new LinkedList<>();
                    for (WCXF_CardModel.WCCardField ptrFieldInfo1 : ptrCardModel.mWCCardField) {
                        // Company, department and job title fields of this organization are removed
                        if (ptrFieldInfo1.mFieldType == 2
                                && ptrFieldInfo1.mData11.equals(ptrEditView.mOrganizationID)) {
                            getRemoveFields.add(ptrFieldInfo1);
                        } else if (ptrFieldInfo1.mFieldType == 4
                                && ptrFieldInfo1.mData11.equals(ptrEditView.mOrganizationID)) {
                            getRemoveFields.add(ptrFieldInfo1);
                        } else if (ptrFieldInfo1.mFieldType == 5
                                && ptrFieldInfo1.mData11.equals(ptrEditView.mOrganizationID)) {
                            getRemoveFields.add(ptrFieldInfo1);
                        }
                    }

                    for (WCXF_CardModel.WCCardField ptrFieldInfo1 : getRemoveFields) {
                        ptrCardModel.mWCCardField.remove(ptrFieldInfo1);
                    }
                    getRemoveFields.clear();
                }

                // Each part is matched by type and group ID: an empty part removes its field, a
                // changed part updates it, and a part with text but no field gets a new one.
                if (bIsSave) {
                    boolean isAdd = false;
                    String getData = ptrEditView.getData1();
                    for (WCXF_CardModel.WCCardField ptrFieldInfo2 : ptrCardModel.mWCCardField) {
                        if (ptrFieldInfo2.mFieldType == 2
                                && ptrFieldInfo2.mData11.equals(ptrEditView.mOrganizationID)) {
                            isAdd = true;
                            if (getData != null && getData.length() == 0) {
                                ptrCardModel.mWCCardField.remove(ptrFieldInfo2);
                                if (ptrFieldInfo2.mIsMain)
                                    ptrCardModel.mWCCardInfo.mDisplayCompany = "";
                            } else {
                                if (ptrFieldInfo2.mFieldValue != null) {
                                    if (ptrFieldInfo2.mFieldValue.compareTo(getData) != 0) {
                                        ptrFieldInfo2.mFieldValue = getData;
                                    }
                                }

                                String nameCompany_s = ptrEditView.getData2();
                                if (ptrFieldInfo2.mData1 != null) {
                                    if (ptrFieldInfo2.mData1.compareTo(nameCompany_s) != 0) {
                                        ptrFieldInfo2.mData1 = nameCompany_s;
                                    }
                                }

                                if (ptrFieldInfo2.mIsMain)
                                    ptrCardModel.mWCCardInfo.mDisplayCompany = ptrFieldInfo2.mFieldValue;
                            }
                            break;
                        }
                    }
                    if (isAdd == false) {
                        if (getData != null && getData.length() > 0) {
                            ptrFieldInfo = ptrCardModel.new WCCardField();
                            // company name
                            ptrFieldInfo.mFieldType = 2;
                            ptrFieldInfo.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrFieldInfo.mFieldValue = getData;
                            ptrFieldInfo.mValueType = 4;
                            ptrFieldInfo.mData11 = ptrEditView.mOrganizationID;
                            // Fields made here take new IDs from the shared counter.
                            ptrFieldInfo.mFieldID = Global.mRecordFieldID++;
                            ptrFieldInfo.mFieldSource = 0;
                            ptrFieldInfo.mIsExport = true;
                            ptrFieldInfo.mIsRear = false;
                            getData = ptrEditView.getData2();
                            if (getData != null && getData.length() > 0)
                                ptrFieldInfo.mData1 = getData;

                            // bHaveCompany is set only in the non-organization scan, so within one
                            // call the first company created here becomes the main company and
                            // sets the display company.
                            if (!bHaveCompany) {
                                ptrFieldInfo.mIsMain = true;
                                bHaveCompany = true;

                                ptrCardModel.mWCCardInfo.mDisplayCompany = ptrFieldInfo.mFieldValue;
                            }
                            ptrCardModel.mWCCardField.add(ptrFieldInfo);

                        }
                    }
                    isAdd = false;
                    getData = ptrEditView.getData3();
                    for (WCXF_CardModel.WCCardField ptrFieldInfo3 : ptrCardModel.mWCCardField) {
                        if (ptrFieldInfo3.mFieldType == 4
                                && ptrFieldInfo3.mData11.equals(ptrEditView.mOrganizationID)) {
                            isAdd = true;
                            if (getData != null && getData.length() == 0) {
                                ptrCardModel.mWCCardField.remove(ptrFieldInfo3);
                                mIsChange = true;
                            } else {
                                if (ptrFieldInfo3.mFieldValue != null) {
                                    if (ptrFieldInfo3.mFieldValue.compareTo(getData) != 0) {
                                        ptrFieldInfo3.mFieldValue = getData;
                                        mIsChange = true;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    if (!isAdd) {
                        if (getData != null && getData.length() > 0) {
                            ptrFieldInfo = ptrCardModel.new WCCardField();
                            // department
                            ptrFieldInfo.mFieldType = 4;
                            ptrFieldInfo.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrFieldInfo.mFieldValue = getData;
                            ptrFieldInfo.mValueType = 1;
                            ptrFieldInfo.mData11 = ptrEditView.mOrganizationID;
                            ptrFieldInfo.mFieldID = Global.mRecordFieldID++;
                            ptrFieldInfo.mFieldSource = 0;
                            ptrFieldInfo.mIsExport = true;
                            ptrFieldInfo.mIsRear = false;
                            ptrCardModel.mWCCardField.add(ptrFieldInfo);
                        }
                    }
                    isAdd = false;
                    getData = ptrEditView.getData4();
                    for (WCXF_CardModel.WCCardField ptrFieldInfo4 : ptrCardModel.mWCCardField) {
                        if (ptrFieldInfo4.mFieldType == 5
                                && ptrFieldInfo4.mData11.equals(ptrEditView.mOrganizationID)) {
                            isAdd = true;
                            if (getData != null && getData.length() == 0) {
                                ptrCardModel.mWCCardField.remove(ptrFieldInfo4);
                            } else {
                                if (ptrFieldInfo4.mFieldValue != null) {
                                    if (ptrFieldInfo4.mFieldValue.compareTo(getData) != 0)
                                        ptrFieldInfo4.mFieldValue = getData;
                                }
                            }
                            break;
                        }
                    }
                    if (isAdd == false) {
                        if (getData != null && getData.length() > 0) {
                            ptrFieldInfo = ptrCardModel.new WCCardField();
                            // position
                            ptrFieldInfo.mFieldType = 5;
                            ptrFieldInfo.mCardID = ptrCardModel.mWCCardInfo.mCardID;
                            ptrFieldInfo.mFieldValue = getData;
                            ptrFieldInfo.mValueType = 1;
                            ptrFieldInfo.mData11 = ptrEditView.mOrganizationID;
                            ptrFieldInfo.mFieldID = Global.mRecordFieldID++;
                            ptrFieldInfo.mFieldSource = 0;
                            ptrFieldInfo.mIsExport = true;
                            ptrFieldInfo.mIsRear = false;
                            ptrCardModel.mWCCardField.add(ptrFieldInfo);
                        }
                    }
                }
            }
        }
        // An address call that passed no address field clears the display address.
        if ((aFieldType == 3) && (bHaveAddress == false))
            ptrCardModel.mWCCardInfo.mDisplayAddress = "";
        if ((aFieldType == 2) && (bHaveCompany == false))
            ptrCardModel.mWCCardInfo.mDisplayCompany = "";
    }


    /**
     * Decodes the side to draw for the focused field, scaled to the image view size. Source 1 with
     * a front image draws the front; otherwise the rear is drawn if present. When nothing decodes,
     * the default card drawable is used, with its variant for a missing SD card.
     */
    private void getCardPhotoForFocus(WCXF_CardModel aPtrCardModel, boolean aHasCard, int aFieldSource) {
        Bitmap aCardBitmap = null;
        if (aPtrCardModel != null) {
            if (aHasCard) {
                try {
                    if (aPtrCardModel.mWCCardRecogInfo.mCardImageFront != null && aFieldSource == 1) {
                        aCardBitmap = BitmapUtility.loadBitmapFromData(aPtrCardModel.mWCCardRecogInfo.mCardImageFront
                                , (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                    } else if (aPtrCardModel.mWCCardRecogInfo.mCardImageRear != null) {
                        aCardBitmap = BitmapUtility.loadBitmapFromData(aPtrCardModel.mWCCardRecogInfo.mCardImageRear
                                , (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (CommonUtility.hasMountedSDCard())
                    aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default);
                else
                    aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default_nosdcard);
            }
        }

        if (aCardBitmap == null) {
            if (CommonUtility.hasMountedSDCard())
                aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default);
            else
                aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default_nosdcard);
        }
        mImageBitmap = aCardBitmap;
    }

    /**
     * Same as getCardPhotoForFocus, but it prefers the front image and uses the rear only when
     * there is no front.
     */
    private void getCardPhoto(WCXF_CardModel aPtrCardModel, boolean aHasCard) {
        Bitmap aCardBitmap = null;
        if (aPtrCardModel != null) {
            if (aHasCard) {
                try {
                    if (aPtrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
                        aCardBitmap = BitmapUtility.loadBitmapFromData(aPtrCardModel.mWCCardRecogInfo.mCardImageFront
                                , (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                    } else if (aPtrCardModel.mWCCardRecogInfo.mCardImageRear != null) {
                        aCardBitmap = BitmapUtility.loadBitmapFromData(aPtrCardModel.mWCCardRecogInfo.mCardImageRear
                                , (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (CommonUtility.hasMountedSDCard())
                    aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default);
                else
                    aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default_nosdcard);
            }
        }

        if (aCardBitmap == null) {
            if (CommonUtility.hasMountedSDCard())
                aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default);
            else
                aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default_nosdcard);
        }
        mImageBitmap = aCardBitmap;
    }

    /**
     * Saves the card to the cloud service. It updates the contact, moves it to the selected
     * category if needed, then uploads or deletes the ID photo and the card images. It returns 1
     * on success, a service return code on failure, and 0 when a step gives no result to read.
     */
    private long saveToCloudAction(boolean isConflictContinue) {
        mIsAnyUploadImageFailed = false;    //Reset flag.
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel != null) {
            // The main fields are chosen before the model is converted for the service.
            WCXF_Utility.changeMainField(this, ptrCardModel);
        }

        // A changed photo updates the local image record first: created when a photo exists,
        // deleted otherwise.
        if (Global.mIsPhotoChange) {
            ptrCardModel = CommonUtility.getCardModel();
            if (ptrCardModel != null) {
                ContactImageRepoV110 imageRepo = ContactImageRepoV110.getInstance(this);
                if (ptrCardModel.mWCCardInfo.mPhotoImage != null)
                    imageRepo.createImage(ptrCardModel, "Photo.jpg");
                else
                    imageRepo.deleteImage(ptrCardModel.mWCCardInfo.mCardID, 0);
            }
        }

        long aRet = 0;
        // New cards (modes 0 and 3) get matching create and modify times; mode 4 updates only the
        // modify time.
        if (Global.mEditorMode == 3 || Global.mEditorMode == 0) {
            // Set create date
            WCXF_CardModel ptrAddCardModel = CommonUtility.getCardModel();
            if (ptrAddCardModel != null) {
                ptrAddCardModel.mWCCardInfo.mCreateTime = CommonUtility.getBuildDateInfo();
                ptrAddCardModel.mWCCardInfo.mModifiedTime = ptrAddCardModel.mWCCardInfo.mCreateTime;
            }

        } else if (Global.mEditorMode == 4) {
            // Update Modify Time
            WCXF_CardModel ptrModModel = CommonUtility.getCardModel();
            if (ptrModModel != null) {
                ptrModModel.mWCCardInfo.mModifiedTime = CommonUtility.getBuildDateInfo();
            }
        }

        ptrCardModel = CommonUtility.getCardModel();
        WSContact wsContact = WSModelConvertV110.toWSContact(this, ptrCardModel);
        RestHelperV110 restHelper = RestHelperV110.getInstance(this);
        WSAccount_v101 wsAccount = AccountManagerV110.getInstance(this).getAccountInfo();
        WSServerResultV11 result = restHelper.login(wsAccount, this);
        if (result != null) {
            // A failed login returns its return code before any upload.
            if (!result.Success) {
                aRet = result.RetCode;
            } else {
                WccUtilV110.getAndSaveGlobalSetting(this);

                // Update the contact
                WSUpdateContactInfo updateContactInfo = new WSUpdateContactInfo();
                updateContactInfo.Contact = wsContact;
                updateContactInfo.RowVersion = wsContact.RowVersion;
                // The row version is ignored when the user chose to overwrite after a conflict, or
                // when the contact has no row version yet.
                if (isConflictContinue || updateContactInfo.RowVersion == null
                        || updateContactInfo.RowVersion.length() == 0) {
                    updateContactInfo.IgnoreRowVersion = true;
                    updateContactInfo.RowVersion = "IgnoreRowVersion";
                }
                WSContactRequest updateRequest = new WSContactRequest();
                updateRequest.Guid = wsContact.Guid;
                updateRequest.DoUpdate = updateContactInfo;
                WSMultiContactRequest updateRequests = new WSMultiContactRequest();
                updateRequests.RequestSet = new WSContactRequest[]{updateRequest};
                WSMultiContactResult updateResult = restHelper.doMultiContactOperation(1, updateRequests);
                if (updateResult != null && updateResult.ResultSet != null && updateResult.ResultSet.size() != 0) {
                    if (!updateResult.Success) {
                        aRet = updateResult.RetCode;
                    } else if (!updateResult.ResultSet.get(0).Success) {
                        // -1002 from the update moves the contact to the selected category.
                        // Without write permission there, -205 is returned.
                        if (updateResult.ResultSet.get(0).RetCode == -1002) {
                            // Move the contact to the selected category
                            PublicCategoryRepo repo = PublicCategoryRepo.getInstance(this);
                            PublicCategory targetCategory = repo.getPublicCategory(mSelectedGroupId);
                            // Write permission is a bit in the category's permission mask; no bit
                            // set means no write access.
                            if ((targetCategory.permission & WSPermissionType.CardWrite) <= 0L) {
                                return -205L;
                            }
                            WSGuid targetCategoryGuid = new WSGuid(targetCategory.id);
                            WSMoveContactInfo moveContactInfo = new WSMoveContactInfo();
                            moveContactInfo.FromCategoryGuid = wsContact.CategoryGuid;
                            moveContactInfo.ToCategoryGuid = targetCategoryGuid;
                            WSContactRequest moveRequest = new WSContactRequest();
                            moveRequest.Guid = wsContact.Guid;
                            moveRequest.DoMove = moveContactInfo;
                            WSMultiContactRequest moveRequests = new WSMultiContactRequest();
                            moveRequests.RequestSet = new WSContactRequest[]{moveRequest};
                            WSMultiContactResult moveResult = restHelper.doMultiContactOperation(3, moveRequests);
                            if (moveResult == null || moveResult.ResultSet == null || moveResult.ResultSet.size() == 0) {
                                aRet = updateResult.ResultSet.get(0).RetCode;
                                return aRet;
                            }
                            // A -706 move result is returned as it is; any other move result still
                            // returns the update's own code below.
                            if (moveResult.ResultSet.get(0).RetCode == -706) {
                                aRet = moveResult.ResultSet.get(0).RetCode;
                                return aRet;
                            }
                        }
                        aRet = updateResult.ResultSet.get(0).RetCode;
                    } else {
                        // On success the new row version is stored in the model and the service
                        // copy.
                        ptrCardModel.mWCCardInfo.mRowVersion = wsContact.RowVersion = updateResult.ResultSet.get(0).RowVersion;

                        // After a successful update the contact is moved when the selected
                        // category differs from the card's, and the category name, ID and row
                        // version are updated from the move.
                        if (mSelectedGroupId != null && mSelectedGroupId.length() != 0
                                && !ptrCardModel.mWCCardInfo.mCategoryID.equals(mSelectedGroupId)) {
                            // Move the contact to the selected category
                            PublicCategoryRepo repo = PublicCategoryRepo.getInstance(this);
                            PublicCategory targetCategory = repo.getPublicCategory(mSelectedGroupId);
                            if ((targetCategory.permission & WSPermissionType.CardWrite) <= 0L) {
                                return -205L;
                            }
                            WSGuid targetCategoryGuid = new WSGuid(targetCategory.id);
                            WSMoveContactInfo moveContactInfo = new WSMoveContactInfo();
                            moveContactInfo.FromCategoryGuid = wsContact.CategoryGuid;
                            moveContactInfo.ToCategoryGuid = targetCategoryGuid;
                            WSContactRequest moveRequest = new WSContactRequest();
                            moveRequest.Guid = wsContact.Guid;
                            moveRequest.DoMove = moveContactInfo;
                            WSMultiContactRequest moveRequests = new WSMultiContactRequest();
                            moveRequests.RequestSet = new WSContactRequest[]{moveRequest};
                            WSMultiContactResult moveResult = restHelper.doMultiContactOperation(3, moveRequests);
                            // A move with no result returns aRet, which is still 0 here, so the
                            // handler shows the code and keeps the editor open.
                            if (moveResult == null) {
                                return aRet;
                            }
                            if (moveResult.ResultSet == null || moveResult.ResultSet.size() == 0) {
                                return aRet;
                            }
                            if (!moveResult.Success) {
                                aRet = moveResult.RetCode;
                                return aRet;
                            }
                            ptrCardModel.mWCCardInfo.mCategoryName = targetCategory.name;
                            ptrCardModel.mWCCardInfo.mCategoryID = targetCategory.id.toString();
                            wsContact.CategoryGuid = targetCategoryGuid;
                            ptrCardModel.mWCCardInfo.mRowVersion = wsContact.RowVersion = moveResult.ResultSet.get(0).RowVersion;
                            Global.mIsReloadData = true;
                        }
                        aRet = 1L;

                        // Upload the ID photo
                        int IDRet = 1;
                        // The ID photo is deleted in the cloud when the card had one and now has
                        // none, updated when it had one and still has one, and added when it is
                        // new.
                        if (mIsAlreadyHaveIDPhoto) {
                            if (ptrCardModel.mWCCardInfo.mPhotoImage == null) {
                                IDRet = CommonUtility.deleteImageCloud(restHelper, getImageID(ptrCardModel, 0),
                                        mUploadImageResult);
                                // A delete result of 0 removes the local photo and its backup; any
                                // other result puts the backup back.
                                if (mUploadImageResult.mIDPhotoResult == 0) {
                                    CommonUtility.deleteFiles(mIDPhotoImageFileName, mIDPhotoImageFileNameBackUp);
                                } else {
                                    CommonUtility.deleteFiles(mIDPhotoImageFileName);
                                    CommonUtility.restoreFiles(mIDPhotoImageFileNameBackUp);
                                }
                            } else {
                                IDRet = CommonUtility.updateImageCloud(this, restHelper, ptrCardModel,
                                        mUploadImageResult, 0);
                                determineImageExistenceAfterUpload(ptrCardModel, 0, mUploadImageResult);
                            }
                        } else if (ptrCardModel.mWCCardInfo.mPhotoImage != null) {
                            IDRet = CommonUtility.addImageCloud(this, restHelper, ptrCardModel, mUploadImageResult, 0);
                            determineImageExistenceAfterUpload(ptrCardModel, 0, mUploadImageResult);
                        }

                        // Upload the front image
                        int frontRet = 1;
                        // Image status 1 adds the front image, 2 updates it, and 0 means
                        // unchanged: the backup is put back in a favourite category, otherwise the
                        // local files are deleted.
                        if (ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
                            if (ptrCardModel.mFrontImageModifiedStatus == 1) {
                                frontRet = CommonUtility.addImageCloud(this, restHelper, ptrCardModel,
                                        mUploadImageResult, 1);
                                determineImageExistenceAfterUpload(ptrCardModel, 1, mUploadImageResult);
                            } else if (ptrCardModel.mFrontImageModifiedStatus == 2) {
                                frontRet = CommonUtility.updateImageCloud(this, restHelper, ptrCardModel,
                                        mUploadImageResult, 1);
                                determineImageExistenceAfterUpload(ptrCardModel, 1, mUploadImageResult);
                            } else if (ptrCardModel.mFrontImageModifiedStatus == 0) {
                                if (CommonUtility.isFavCategory(this, mSelectedGroupId)) {
                                    CommonUtility.restoreFiles(mFrontImageFileNameBackUp);
                                    CommonUtility.deleteFiles(mFrontImageFileNameBackUp);
                                } else {
                                    CommonUtility.deleteFiles(mFrontImageFileName, mFrontImageFileNameBackUp);
                                }
                            }
                        }

                        // Upload the rear image
                        int rearRet = 1;
                        // The rear image follows the same rules as the front.
                        if (ptrCardModel.mWCCardRecogInfo.mCardImageRear != null) {
                            if (ptrCardModel.mRearImageModifiedStatus == 1) {
                                rearRet = CommonUtility.addImageCloud(this, restHelper, ptrCardModel,
                                        mUploadImageResult, 2);
                                determineImageExistenceAfterUpload(ptrCardModel, 2, mUploadImageResult);
                            } else if (ptrCardModel.mRearImageModifiedStatus == 2) {
                                rearRet = CommonUtility.updateImageCloud(this, restHelper, ptrCardModel,
                                        mUploadImageResult, 2);
                                determineImageExistenceAfterUpload(ptrCardModel, 2, mUploadImageResult);
                            } else if (ptrCardModel.mRearImageModifiedStatus == 0) {
                                if (CommonUtility.isFavCategory(this, mSelectedGroupId)) {
                                    CommonUtility.restoreFiles(mRearImageFileNameBackUp);
                                    CommonUtility.deleteFiles(mRearImageFileNameBackUp);
                                } else {
                                    CommonUtility.deleteFiles(mRearImageFileNameBackUp, mRearImageFileName);
                                }
                            }
                        }

                        // Each failed upload adds its message on a new line. The handler shows the
                        // joined text as one toast.
                        String imageRetToast = "";
                        if (IDRet != 1) {
                            imageRetToast += getString(R.string.error_upload_idphoto_failed);
                            mIsAnyUploadImageFailed = true;
                        }
                        if (frontRet != 1) {
                            if (imageRetToast.length() != 0) {
                                imageRetToast += "\n";
                            }
                            imageRetToast += getString(R.string.error_upload_front_failed);
                            mIsAnyUploadImageFailed = true;
                        }
                        if (rearRet != 1) {
                            if (imageRetToast.length() != 0) {
                                imageRetToast += "\n";
                            }
                            imageRetToast += getString(R.string.error_upload_rear_failed);
                            mIsAnyUploadImageFailed = true;
                        }
                        if (imageRetToast != null && imageRetToast.length() != 0) {
                            mHandler.obtainMessage(-5018, imageRetToast).sendToTarget();
                        }

                        // The image statuses go back to unchanged so a later save does not upload
                        // them again.
                        ptrCardModel.mRearImageModifiedStatus = 0;
                        ptrCardModel.mFrontImageModifiedStatus = 0;
                        CommonUtility.deleteFiles(mThumbImageBackUp, mThumbImage);
                        GoogleVolley.init(this);
                        if (aRet == 1L) {
                            Global.mIsReloadData = true;
                        }
                    }
                }
            }
        }
        return aRet;
    }

    // Keeps or restores the local image files depending on the upload result.
    private void determineImageExistenceAfterUpload(WCXF_CardModel card, int status,
                                                    ImagePreviewActivity.UploadImageResult uploadImageResult) {

        // The card's own category is used when it has one, otherwise the selected group.
        String categoryId = mSelectedGroupId;
        if (card.mWCCardInfo.mCategoryID != null && card.mWCCardInfo.mCategoryID.length() != 0) {
            categoryId = card.mWCCardInfo.mCategoryID;
        }

        // In a favourite category, a result of 0 keeps the new file and drops the backup, while -1
        // (and -2 for card images) puts the backup back. Outside favourites both files are
        // deleted.
        if (CommonUtility.isFavCategory(this, categoryId)) {
            switch (status) {
                case 0: {
                    if (uploadImageResult.mIDPhotoResult == 0) {
                        CommonUtility.deleteFiles(mIDPhotoImageFileNameBackUp);
                    } else if (uploadImageResult.mIDPhotoResult == -1) {
                        CommonUtility.deleteFiles(mIDPhotoImageFileName);
                        CommonUtility.restoreFiles(mIDPhotoImageFileNameBackUp);
                    }
                }
                break;
                case 1: {
                    if (uploadImageResult.mFrontResult == 0) {
                        CommonUtility.deleteFiles(mFrontImageFileNameBackUp);
                    } else if (uploadImageResult.mFrontResult == -1
                            || uploadImageResult.mFrontResult == -2) {
                        CommonUtility.deleteFiles(mFrontImageFileName);
                        CommonUtility.restoreFiles(mFrontImageFileNameBackUp);
                    }
                }
                break;
                case 2: {
                    if (uploadImageResult.mRearResult == 0) {
                        CommonUtility.deleteFiles(mRearImageFileNameBackUp);
                    } else if (uploadImageResult.mRearResult == -1
                            || uploadImageResult.mRearResult == -2) {
                        CommonUtility.deleteFiles(mRearImageFileName);
                        CommonUtility.restoreFiles(mRearImageFileNameBackUp);
                    }
                }
                break;
            }
        } else {
            switch (status) {
                case 0: {
                    CommonUtility.deleteFiles(mIDPhotoImageFileName, mIDPhotoImageFileNameBackUp);
                }
                break;
                case 1: {
                    CommonUtility.deleteFiles(mFrontImageFileName, mFrontImageFileNameBackUp);
                }
                break;
                case 2: {
                    CommonUtility.deleteFiles(mRearImageFileName, mRearImageFileNameBackUp);
                }
                break;
            }
        }
    }

	/**
	 * Background save. It runs the path picked by Global.mUpdateOption: 0 local database, 1 cloud,
	 * 2 cloud then database. The result goes to mHandler as udm_save_finish.
	 */
	class SaveDatabaseThread extends Thread {
		private boolean              ignoreRowVersion = false;
		
		/**
		 * Set by dialog 81 so the cloud update ignores the row version.
		 */
		public void setIgnoreRowVersion(boolean in_ignoreRowVersion)
		{
			this.ignoreRowVersion = in_ignoreRowVersion;
		}
		
		@Override
		public void run() {
			if (mHandler != null) {
				WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

				// A card that has never been synced is saved to the local database only
				if (ptrCardModel != null && ptrCardModel.mWCCardInfo != null) {
					if (ptrCardModel.mWCCardInfo.mIsSync == 0)
						Global.mUpdateOption = 0;
				}

				// Views are read into the model first, then the lists are emptied. The handler
				// builds them again if the editor stays open.
				saveLayoutData();
				removeAllEntries();

				if (ptrCardModel != null) {
					// Duplicate fields are filtered from the model before saving.
					WCXF_Utility.doDuplicateFieldsFilter(ptrCardModel);
				}

				// A fresh upload result for each save, read by saveToDatabaseAction.
				mUploadImageResult = new ImagePreviewActivity.UploadImageResult();

				switch (Global.mUpdateOption) {
				case 0: {
					mHandler.obtainMessage(R.id.udm_save_finish, saveToDatabaseAction()).sendToTarget();
					break;
				}
				case 1: {
					mHandler.obtainMessage(R.id.udm_save_finish, saveToCloudAction(ignoreRowVersion)).sendToTarget();
					break;
				}
				case 2: {
					mHandler.obtainMessage(R.id.udm_save_finish, saveToCloudAndDatabaseAction(ignoreRowVersion)).sendToTarget();
					break;
				}
				}
			}
		}
	}

	/**
	 * Drops the edits in the background and finishes when done, with dialog 118 shown meanwhile.
	 */
	private class NoSaveTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {

			removeAllEntries();

			// Frees the binary bitmap held by the recognition SDK.
			JNISDK.FreeBinaryBitmap();
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
			// If the backup model is of another card, the working model is a new card: its image
			// files are deleted and the model cleared. Otherwise the backup replaces the working
			// model and the images are restored.
			if (!Global.mIsInsertContact) {
				if (ptrCardModel != null && Global.mBackupCardModel != null) {
					if (!Global.mBackupCardModel.mWCCardInfo.mCardID.equals(ptrCardModel.mWCCardInfo.mCardID)) {
						CommonUtility.deleteFiles(
								mFrontImageFileName,
								mRearImageFileName,
								mFrontImageFileNameBackUp,
								mRearImageFileNameBackUp,
								mIDPhotoImageFileName,
								mIDPhotoImageFileNameBackUp
						);
						CommonUtility.clearCardModel(Global.mCardModelIndex);
					} else {
						if( ptrCardModel.mWSImageInfos != null &&
								ptrCardModel.mWSImageInfos.size( ) != 0 ) {
							// The backup takes the working model's image infos when there are any,
							// so restoring keeps them.
							Global.mBackupCardModel.mWSImageInfos = new ArrayList<WSContactImageInfo>(ptrCardModel.mWSImageInfos);
						}
						Global.mBackupCardModel.mFrontImageModifiedStatus = 0;
						Global.mBackupCardModel.mRearImageModifiedStatus = 0;
						CommonUtility.clearCardModel(Global.mCardModelIndex);
						Global.mCardModel.add(Global.mBackupCardModel);

						WCXF_Utility.backupCardModel(Global.mBackupCardModel);
						CommonUtility.restoreAllImages(NewEditorActivity.this);
					}
			}
			} else {
				// A card opened for insert has no backup to restore: its image files are deleted
				// and its model cleared.
				CommonUtility.deleteFiles(
						mFrontImageFileName,
						mRearImageFileName,
						mFrontImageFileNameBackUp,
						mRearImageFileNameBackUp,
						mIDPhotoImageFileName,
						mIDPhotoImageFileNameBackUp
				);
				CommonUtility.clearCardModel(Global.mCardModelIndex);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			showDialog(118);
		}

		@Override
		protected void onPostExecute(Void result) {
			removeDialog(118);
			finish();
		}
	}

	/**
	 * One editable row: its data slots (mData1 to mData9 from the base entry), hints, field ID and
	 * subtype, the field's rectangle on the card image, and for organization rows the three model
	 * fields it groups. Entries are made by the static factories from model fields, bound to a
	 * view by buildViewForEntry, and read back through getDataN in saveEntries.
	 */
	private static final class EditEntry extends EditorAdapter.Entry {
		public int mKeyListener;
		public NewEditorActivity mActivity = null;
		public View mView = null;
		public String mHint1 = "";
		public String mHint2 = "";
		public String mHint3 = "";
		public String mHint4 = "";
		public String mHint5 = "";
		public String mHint6 = "";
		public String mHint7 = "";
		public String mHint8 = "";
		public String mHint9 = "";
		/**
		 * -1 until a factory copies the model field's subtype or getSpinnerFieldType reads the
		 * spinner.
		 */
		public int mFieldSubtype = -1;
		public int mLines = 1;
		public int mFieldID = 0;
		public int mFieldSource = 0;
		public boolean mIsExpand = false;
		public boolean mIsExport = true;
        // Bounding rectangle of this field
        public int mLeft = -1;
		public int mTop = -1;
		public int mRight = -1;
		public int mBottom = -1;
		/**
		 * Group ID shared by the company, department and job title fields of an organization row.
		 */
		public String mOrganizationID = null;
		public WCXF_CardModel.WCCardField mCompanyField;
		public WCXF_CardModel.WCCardField mDepartmentField;
		public WCXF_CardModel.WCCardField mJobTitleField;

		/**
		 * Organization constructor. mOrganizationID starts null, so the group ID of the first
		 * present part, company then department then job title, is used.
		 */
		public EditEntry(NewEditorActivity aActivity, String aLabel, int aFieldType,
				WCXF_CardModel.WCCardField aCompany, WCXF_CardModel.WCCardField aDepartment,
				WCXF_CardModel.WCCardField aJobTitle) {
			mActivity = aActivity;
			mButtonLabel = aLabel;
			mFieldType = aFieldType;
			// The organization id is taken from the first available field
			if (mOrganizationID == null && aCompany != null) {
				mOrganizationID = aCompany.mData11;
			} else if (mOrganizationID == null && aDepartment != null) {
				mOrganizationID = aDepartment.mData11;
			} else if (mOrganizationID == null && aJobTitle != null) {
				mOrganizationID = aJobTitle.mData11;
			}
			mCompanyField = aCompany;
			mDepartmentField = aDepartment;
			mJobTitleField = aJobTitle;
		}

		/**
		 * Single-field constructor: the given value goes to mData1 and the rectangle is copied
		 * from the model field.
		 */
		public EditEntry(NewEditorActivity aActivity, String aLabel, int aFieldType, String aData, int aFieldID,
				int aFieldSource, int aLeft, int aTop, int aRight, int aBottom) {
			mActivity = aActivity;
			mButtonLabel = aLabel;
			mFieldType = aFieldType;
			mData1 = aData;
			mFieldID = aFieldID;
			mFieldSource = aFieldSource;
			mLeft = aLeft;
			mTop = aTop;
			mRight = aRight;
			mBottom = aBottom;
		}
        
        /**
         * Sets a new subtype and label, and draws the label again only when the entry has a view.
         */
        public void setLabel(Context aContext, int aSubtype, String aButtonLabel) {
            this.mFieldSubtype = aSubtype;
            mButtonLabel = aButtonLabel;
            if (mView != null)
                bindLabel(aContext);
        }
        
        /**
         * Finds the label text for the subtype and sets date and birthday hints. For address,
         * email, phone, web, IM and date rows it appends the subtype to mCheckModify. It fills the
         * subtype spinner with choices in the order getSpinnerFieldType maps back and selects the
         * choice whose text equals the label.
         */
        public void bindLabel(Context aContext) {
            // Apply label
            String labelString = "";
            switch (mFieldType) {
            case 3:
            case 7:
                switch (mFieldSubtype) {
                case 301:
                case 701: // Work
                    labelString = mActivity.getResources().getString(
                            R.string.common_work_label);
                    break;
                case 302:
                case 702: // Home
                    labelString = mActivity.getResources().getString(
                            R.string.common_home_label);
                    break;
                case 303:
                case 703: // Other
                    labelString = mActivity.getResources().getString(
                            R.string.common_other_label);
                    break;
                default:
                    break;
                }
                // Work, home and other labels are shared by addresses (301 to 303) and emails (701
                // to 703).
                mCheckModify += mFieldSubtype;
                break;
            case 6:
                switch (mFieldSubtype) {
                case 601: // Work phone
                    labelString = mActivity.getResources().getString(
                            R.string.common_work_label);
                    break;
                case 602: // Home phone
                    labelString = mActivity.getResources().getString(
                            R.string.common_home_label);
                    break;
                case 603: // Mobile phone
                    labelString = mActivity.getResources().getString(
                            R.string.common_mobile_label);
                    break;
                case 604: // Main
                    labelString = mActivity.getResources().getString(
                            R.string.common_main_label);
                    break;
                case 605: // iPhone
                    labelString = mActivity.getResources().getString(
                            R.string.common_iphone_label);
                    break;
                case 606: // Pager phone
                    labelString = mActivity.getResources().getString(
                            R.string.common_pager_label);
                    break;
                case 607: // Work fax
                    labelString = mActivity.getResources().getString(
                            R.string.common_workfax_label);
                    break;
                case 608: // Home fax
                    labelString = mActivity.getResources().getString(
                            R.string.common_homefax_label);
                    break;
                case 609: // Other phone
                    labelString = mActivity.getResources().getString(
                            R.string.common_other_label);
                    break;
                case 610: // Other fax
                    labelString = mActivity.getResources().getString(
                            R.string.common_other_fax_label);
                    break;
                case 611: // Google Voice
                    labelString = mActivity.getResources().getString(
                            R.string.common_google_voice_label);
                    break;
                default:
                    break;
                }
                mCheckModify += mFieldSubtype;
                break;
            case 8:
                switch (mFieldSubtype) {
                case 801: // Homepage
                    labelString = mActivity.getResources().getString(
                            R.string.viewer_web_field_homepage_label);
                    break;
                case 802: // Work
                    labelString = mActivity.getResources().getString(
                            R.string.common_work_label);
                    break;
                case 803: // Home
                    labelString = mActivity.getResources().getString(
                            R.string.common_home_label);
                    break;
                case 804: // Other
                    labelString = mActivity.getResources().getString(
                            R.string.common_other_label);
                    break;
                case 809: // Blog
                    labelString = mActivity.getString(R.string.common_blog_label);
                    break;
                case 810: // Profile
                    labelString = mActivity.getString(R.string.common_profile_label);
                    break;
                default:
                    break;
                }
                mCheckModify += mFieldSubtype;
                break;
            case 9:
                switch (mFieldSubtype) {
                case 901: // Skype
                    labelString = mActivity.getResources().getString(
                            R.string.common_skype_label);
                    break;
                case 902: // MSN
                    labelString = mActivity.getResources().getString(
                            R.string.common_msn_label);
                    break;
                case 903: // Yahoo!
                    labelString = mActivity.getResources().getString(
                            R.string.common_yahoo_label);
                    break;
                case 904: // ICQ
                    labelString = mActivity.getResources().getString(
                            R.string.common_icq_label);
                    break;
                case 905: // QQ
                    labelString = mActivity.getResources().getString(
                            R.string.common_qq_label);
                    break;
                case 906: // Jabber
                    labelString = mActivity.getResources().getString(
                            R.string.common_jabber_label);
                    break;
                case 907: // Google Talk
                    labelString = mActivity.getResources().getString(
                            R.string.common_gtalk_label);
                    break;
                case 908: // AIM
                    labelString = mActivity.getResources().getString(
                            R.string.common_aim_label);
                    break;
                case 909: // Other
                    labelString = mActivity.getResources().getString(
                            R.string.common_other_label);
                    break;
                default:
                    break;
                }
                mCheckModify += mFieldSubtype;
                break;
            case 10:
                switch (mFieldSubtype) {
                case 1001: // Birth day
                    labelString = mActivity.getResources().getString(R.string.common_birthday_label);
                    String hintText = mActivity.getResources().
					   getString(R.string.common_birthday_label);
					   // The birthday, anniversary and other date subtypes also set the box hint
					   // to the label text.
					   ClearableEditText TBE = (ClearableEditText) mView.
					   findViewById(R.id.data1);
					if (TBE !=null) TBE.setHint(hintText);
                    break;
                case 1002: // Anniversary
                    labelString = mActivity.getResources().getString(R.string.common_anniversary_label);
                    String hintText2 = mActivity.getResources().
					   getString(R.string.common_anniversary_label);
					   ClearableEditText TBE2 = (ClearableEditText) mView.
					   findViewById(R.id.data1);
					if (TBE2 !=null) TBE2.setHint(hintText2);
                    break;
                case 1003: // Other date
                    labelString = mActivity.getResources().getString(R.string.common_other_label);
                    String hintText3 = mActivity.getResources().
					   getString(R.string.common_other_label);
					   ClearableEditText TBE3 = (ClearableEditText) mView.
					   findViewById(R.id.data1);
					if (TBE3 !=null) TBE3.setHint(hintText3);
                    break;
                default:
                    break;
                }
                mCheckModify += mFieldSubtype;
                break;
            // Birthday rows only set the hint and add nothing to mCheckModify.
            case 16:
                String hintText4 = mActivity.getResources().
				   getString(R.string.common_birthday_label);
				   ClearableEditText TBE4 = (ClearableEditText) mView.
				   findViewById(R.id.data1);
				if (TBE4 !=null) TBE4.setHint(hintText4);
                break;
            default:
                break;
            }
            // for spinner
           if (mFieldType != 2
                    && mFieldType != 4
                    && mFieldType != 5
                    && mFieldType != 100
                    && (mFieldType != 10 || mFieldSubtype != 1001)) {
            	
                // Organization parts and date subtype 1001 get no spinner. Other types look one up
                // and skip it when the layout has none.
                Spinner spinner = (Spinner) mView.findViewById(R.id.spinner_SubType);
                ArrayList<String> spinnerContent = new ArrayList<String>();
                
                // The phone order here matches getSpinnerFieldType: position 0 home 602, 1 work
                // 601, up to 10 other fax 610.
                if(mFieldType == 6) {
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_home_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_work_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_homefax_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_workfax_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_pager_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_mobile_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_main_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_other_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_iphone_label));
					spinnerContent.add(mActivity.getResources().getString(
							R.string.common_google_voice_label));
					spinnerContent.add(mActivity.getResources().getString(
							R.string.common_other_fax_label));
                }
                else if(mFieldType == 9) {
                	spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_aim_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_msn_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_yahoo_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_skype_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_qq_label));
                    spinnerContent.add(mActivity.getResources().getString(
                    		R.string.common_gtalk_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_icq_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_jabber_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_other_label));
                }
                else if(mFieldType == 8) {
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_home_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_work_label));
                    spinnerContent.add(mActivity.getResources().getString(
                    		R.string.viewer_web_field_homepage_label));  
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_profile_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_blog_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_other_label));
                }
                else if (mFieldType == 3 || mFieldType == 7) {
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_home_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_work_label));
                    spinnerContent.add(mActivity.getResources().getString(
                            R.string.common_other_label));
                }
                else if (mFieldType == 10) {
                    String[] date = mActivity.getResources().getStringArray(
                            R.array.EDITOR_DATE_LABEL_ARRAY);
                    spinnerContent.addAll(Arrays.asList(date));
                }
                if (spinner != null) {
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                            mActivity, android.R.layout.simple_spinner_item,
                            spinnerContent);
                    // indexOf returns -1 when the label is not one of the choices, such as for a
                    // subtype without a label.
                    int currentSelection = spinnerContent.indexOf(labelString);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(spinnerArrayAdapter);
                    spinner.setSelection(currentSelection);
                }
            }
        }
        
        /**
         * Reads the spinner position and turns it into a subtype, in the order bindLabel filled
         * the list: phone position 5 is 603, shown as mobile. Each read appends the subtype to
         * mModifyData, matching what bindLabel appended to mCheckModify. Without a view or spinner
         * the stored subtype is returned unchanged.
         */
        public int getSpinnerFieldType() {
            if (mView != null) {
                Spinner mSpinnerSubType = (Spinner) mView
                        .findViewById(R.id.spinner_SubType);
               
                if (mSpinnerSubType != null) {
                	int key = mSpinnerSubType.getSelectedItemPosition() ;
                	switch (mFieldType) {
                    case 3:
                        switch (key) {
                        case 0:
                            mFieldSubtype = 302; // Home
                            break;
                        case 1:
                            mFieldSubtype = 301; // Work
                            break;
                        case 2:
                            mFieldSubtype = 303; // Other
                            break;
                        default:
                            break;
                        }
                        mModifyData += mFieldSubtype;
                        break;
                    case 6:
                        switch (key) {
                        case 0:
                            mFieldSubtype = 602; // Home phone
                            break;
                        case 1:
                            mFieldSubtype = 601; // Work phone
                            break;
                        case 2:
                            mFieldSubtype = 608; // Home fax
                            break;
                        case 3:
                            mFieldSubtype = 607; // Work fax
                            break;
                        case 4:
                            mFieldSubtype = 606; // Pager phone
                            break;
                        case 5:
                            mFieldSubtype = 603; // Mobile phone
                            break;
                        case 6:
                            mFieldSubtype = 604; // Main
                            break;
                        case 7:
                            mFieldSubtype = 609; // Other phone
                            break;
                        case 8:
                            mFieldSubtype = 605; // iPhone
                            break;
                        case 9:
                            mFieldSubtype = 611; // Google Voice
                            break;
                        case 10:
                            mFieldSubtype = 610; // Other fax
                            break;
                        default:
                            break;
                        }
                        mModifyData += mFieldSubtype;
                        break;
                    case 7:
                        switch (key) {
                        case 0:
                            mFieldSubtype = 702; // Home
                            break;
                        case 1:
                            mFieldSubtype = 701; // Work
                            break;
                        case 2:
                            mFieldSubtype = 703; // Other
                            break;
                        default:
                            break;
                        }
                        mModifyData += mFieldSubtype;
                        break;
                    case 8:
                        switch (key) {
                        case 0:
                            mFieldSubtype = 803; // Home
                            break;
                        case 1:
                            mFieldSubtype = 802; // Work
                            break;
                        case 2:
                            mFieldSubtype = 801; // Homepage
                            break;
                        case 3:
                            mFieldSubtype = 810; // Profile
                            break;
                        case 4:
                            mFieldSubtype = 809; // Blog
                            break;
                        case 5:
                            mFieldSubtype = 804; // Other
                            break;
                        default:
                            break;
                        }
                        mModifyData += mFieldSubtype;
                        break;
                    case 9:
                        switch (key) {
                        case 0:
                            mFieldSubtype = 908; // AIM
                            break;
                        case 1:
                            mFieldSubtype = 902; // MSN
                            break;
                        case 2:
                            mFieldSubtype = 903; // Yahoo!
                            break;
                        case 3:
                            mFieldSubtype = 901; // Skype
                            break;
                        case 4:
                            mFieldSubtype = 905; // QQ
                            break;
                        case 5:
                            mFieldSubtype = 907; // Google Talk
                            break;
                        case 6:
                            mFieldSubtype = 904; // ICQ
                            break;
                        case 7:
                            mFieldSubtype = 906; // Jabber
                            break;
                        case 8:
                            mFieldSubtype = 909; // Other
                            break;
                        default:
                            break;
                        }
                        mModifyData += mFieldSubtype;
                        break;
                    case 10:
                        switch (key) {
                        case 0:
                            mFieldSubtype = 1002; // Anniversary
                            break;
                        case 1:
                            mFieldSubtype = 1003; // Other date
                            break;
                        default:
                            break;
                        }
                        mModifyData += mFieldSubtype;
                        break;
					default:
						break;
                	}
                }
            }
            return mFieldSubtype;
        }
        
        /**
         * Returns the text of box data1 and keeps it in mData1. Date, birthday and sex rows skip
         * the box and return the stored value, because their box shows only the date while mData1
         * also holds the picked time. A null value reads as an empty string.
         */
        public String getData1() {
            // Update view value first
            if( (mFieldType != 12) &&
            	(mFieldType != 10) &&
            	(mFieldType != 16) ) {
	            if (mView != null) {
	                TextView text = (TextView) mView.findViewById(R.id.data1);
	                if (text != null) {
	                    CharSequence t1 = text.getText();
	                    if (t1 != null) {
	                        mData1 = t1.toString();
	                        return t1.toString();
	                    }
	                }
	            }
            }
            return (mData1 != null ? mData1 : "");
        }
        
        /**
         * Reads box data2 when the view has it and keeps the text in mData2; otherwise it returns
         * the stored value, with null read as an empty string, so callers can use length() without
         * a null check.
         */
        public String getData2() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data2);
                if (text != null) {
                    CharSequence t2 = text.getText();
                    if (t2 != null) {
                        mData2 = t2.toString();
                        return t2.toString();
                    }
                }
            }
            return (mData2 != null ? mData2 : "");
        }
        
        /**
         * Same pattern as getData2 for slot 3; getData4 to getData9 below follow it for their own
         * boxes.
         */
        public String getData3() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data3);
                if (text != null) {
                    CharSequence t3 = text.getText();
                    if (t3 != null) {
                        mData3 = t3.toString();
                        return t3.toString();
                    }
                }
            }
            return (mData3 != null ? mData3 : "");
        }
        
        public String getData4() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data4);
                if (text != null) {
                    CharSequence t4 = text.getText();
                    if (t4 != null) {
                        mData4 = t4.toString();
                        return t4.toString();
                    }
                }
            }
            return (mData4 != null ? mData4 : "");
        }
        
        public String getData5() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data5);
                if (text != null) {
                    CharSequence t5 = text.getText();
                    if (t5 != null) {
                        mData5 = t5.toString();
                        return t5.toString();
                    }
                }
            }
            return (mData5 != null ? mData5 : "");
        }
        
        public String getData6() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data6);
                if (text != null) {
                    CharSequence t6 = text.getText();
                    if (t6 != null) {
                        mData6 = t6.toString();
                        return t6.toString();
                    }
                }
            }
            return (mData6 != null ? mData6 : "");
        }
        
        public String getData7() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data7);
                if (text != null) {
                    CharSequence t7 = text.getText();
                    if (t7 != null) {
                        mData7 = t7.toString();
                        return t7.toString();
                    }
                }
            }
            return (mData7 != null ? mData7 : "");
        }
        
        public String getData8() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data8);
                if (text != null) {
                    CharSequence t8 = text.getText();
                    if (t8 != null) {
                        mData8 = t8.toString();
                        return t8.toString();
                    }
                }
            }
            return (mData8 != null ? mData8 : "");
        }
        
        public String getData9() {
            // Update view value first
            if (mView != null) {
                TextView text = (TextView) mView.findViewById(R.id.data9);
                if (text != null) {
                    CharSequence t9 = text.getText();
                    if (t9 != null) {
                        mData9 = t9.toString();
                        return t9.toString();
                    }
                }
            }
            return (mData9 != null ? mData9 : "");
        }
        
        /**
         * Builds a sex entry from its model field. A field ID of -1 gets a new ID, which is
         * written back to the model field so both keep matching.
         */
        public static final EditEntry newSexEntry(NewEditorActivity aActivity, WCXF_CardModel.WCCardField aCardFieldInfo) {
        	EditEntry entry = new EditEntry(aActivity, "", aCardFieldInfo.mFieldType, 
        					aCardFieldInfo.mFieldValue, aCardFieldInfo.mFieldID, aCardFieldInfo.mFieldSource,
        					aCardFieldInfo.mLeft, aCardFieldInfo.mTop, aCardFieldInfo.mRight, aCardFieldInfo.mBottom);
        	if(entry != null) {
        		entry.mFieldType = aCardFieldInfo.mFieldType;
        		entry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
        		entry.mFieldOrder = aCardFieldInfo.mFieldOrder;
        		entry.mIsExport = aCardFieldInfo.mIsExport;
        		// Assign a new record field ID when the field has none yet
        		if(aCardFieldInfo.mFieldID == -1) {
        			entry.mFieldID = Global.mRecordFieldID++;
        			aCardFieldInfo.mFieldID = entry.mFieldID;
        		}
        	}
        	
        	return entry;
        }

        /**
         * Builds a single-value entry: the subtype gives the label, then the type may set the
         * label and hint, and the value goes to mData1. A custom field whose hashcode is not in
         * the local settings returns null, which callers check. A field ID of -1 gets a new ID,
         * written back to the model field.
         */
        public static final EditEntry newFieldEntry(NewEditorActivity aActivity, WCXF_CardModel.WCCardField aCardFieldInfo, int aKeyType) {
            String getFieldLabel = "";
            String getFieldHint = "";

            switch (aCardFieldInfo.mFieldSubtype) {
                    // phone
                case 601:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_work_label);
                    break;
                case 602:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_home_label);
                    break;
                case 603:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_mobile_label);
                    break;
                case 604:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_main_label);
                    break;
                case 606:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_pager_label);
                    break;
                case 607:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_workfax_label);
                    break;
                case 608:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_homefax_label);
                    break;
                case 609:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
                    break;

                    // Email
                case 701:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_work_label);
                    break;
                case 702:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_home_label);
                    break;
                case 703:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
                    break;

                    // Webpage
                case 801:
                    getFieldLabel = aActivity.getResources().getString(R.string.viewer_web_field_homepage_label);
                    break;
                case 802:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_work_label);
                    break;
                case 803:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_home_label);
                    break;
                case 804:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
                    break;
                case 809:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_blog_label);
                    break;
                case 810:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_profile_label);
                    break;

                    // ChatID
                case 901:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_skype_label);
                    break;
                case 902:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_msn_label);
                    break;
                case 903:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_yahoo_label);
                    break;
                case 904:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_icq_label);
                    break;
                case 905:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_qq_label);
                    break;
                case 906:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_jabber_label);
                    break;
                case 907:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_gtalk_label);
                    break;
                case 908:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_aim_label);
                    break;
                case 909:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
                    break;
            }

            // handle some special fields
            switch (aCardFieldInfo.mFieldType) {
                case 2:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_company_label);
                    getFieldHint = aActivity.getResources().getString(R.string.common_company_label);
                    break;
                case 5:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_title_label);
                    getFieldHint = aActivity.getResources().getString(R.string.common_title_label);
                    break;
                case 4:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_department_label);
                    getFieldHint = aActivity.getResources().getString(R.string.common_department_label);
                    break;
                case 15:
                    getFieldHint = aActivity.getResources().getString(R.string.common_nickname_label);
                    break;
                case 6:
                    getFieldHint = aActivity.getResources().getString(R.string.common_phone_label);
                    break;
                case 7:
                    getFieldHint = aActivity.getResources().getString(R.string.common_email_label);
                    break;
                case 8:
                    getFieldHint = aActivity.getResources().getString(R.string.common_website_label);
                    break;
                case 9:
                    getFieldHint = aActivity.getResources().getString(R.string.common_im_label);
                    break;
                case 10:
                    // Date subtype 1001 uses the birthday label, 1002 the anniversary label, and
                    // any other subtype the other label.
                    if (aCardFieldInfo.mFieldSubtype == 1001) {
                        getFieldLabel = aActivity.getResources().getString(R.string.common_birthday_label);
                        getFieldHint = aActivity.getResources().getString(R.string.common_birthday_label);
                    }
                    else if (aCardFieldInfo.mFieldSubtype == 1002) {
                        getFieldLabel = aActivity.getResources().getString(R.string.common_anniversary_label);
                        getFieldHint = aActivity.getResources().getString(R.string.common_anniversary_label);
                    }
                    else {
                        getFieldLabel = aActivity.getResources().getString(R.string.common_other_label);
                        getFieldHint = aActivity.getResources().getString(R.string.common_other_label);
                    }
                    break;
                case 11:
                    getFieldHint = aActivity.getResources().getString(R.string.common_notes_label);
                    break;
                case 16:
                    getFieldLabel = aActivity.getResources().getString(R.string.common_birthday_label);
                    getFieldHint = getFieldLabel;
                    break;
                case 14:
                    getFieldLabel = aActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
                    getFieldHint = aActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
                    break;

                // A custom field's hint is its name from the locally stored settings, looked up by
                // the subtype hashcode.
                case 1000:
                    //get customized field from local cache
                    CustomFieldRepoV110 cfRepo = CustomFieldRepoV110.getInstance(aActivity);
                    SparseArray<WSCustomFieldSetting> map = cfRepo.getHashmap();
                    WSCustomFieldSetting info = map.get(aCardFieldInfo.mFieldSubtype);
                    if(info == null)
                        return null; //no longer existed customized field
                    getFieldHint = info.FieldName;
                    getFieldLabel = aActivity.getResources().getString(R.string.common_custom_label);
                    break;
            }

            EditEntry entry = new EditEntry(aActivity, getFieldLabel, aCardFieldInfo.mFieldType, aCardFieldInfo.mFieldValue, aCardFieldInfo.mFieldID,
                                            aCardFieldInfo.mFieldSource, aCardFieldInfo.mLeft, aCardFieldInfo.mTop, aCardFieldInfo.mRight,
                                            aCardFieldInfo.mBottom);
            if (entry != null) {
                entry.mHint1 = getFieldHint;
                entry.mFieldType = aCardFieldInfo.mFieldType;
                entry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
                entry.mFieldOrder = aCardFieldInfo.mFieldOrder;
                entry.mKeyListener = aKeyType;
                entry.mIsExport = aCardFieldInfo.mIsExport;

                if (aCardFieldInfo.mFieldID == -1) {
                    entry.mFieldID = Global.mRecordFieldID++;
                    aCardFieldInfo.mFieldID = entry.mFieldID;
                }
            }

            return entry;
        }

        /**
         * Builds a name entry: nine hints and nine data slots copied from the model field, type
         * forced to 1. A field ID of -1 gets a new ID, written back to the model field.
         */
        public static final EditEntry newNameEntry(NewEditorActivity aActivity, WCXF_CardModel.WCCardField aCardFieldInfo, int aNameNumber) {

            String getFieldLabel = aActivity.getResources().getString(R.string.common_name_label);

            EditEntry getEntry = new EditEntry(aActivity, getFieldLabel, aCardFieldInfo.mFieldType, null, aCardFieldInfo.mFieldID, aCardFieldInfo.mFieldSource,
                                               aCardFieldInfo.mLeft, aCardFieldInfo.mTop, aCardFieldInfo.mRight, aCardFieldInfo.mBottom);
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

                if (aCardFieldInfo.mFieldID == -1) {
                    getEntry.mFieldID = Global.mRecordFieldID++;
                    aCardFieldInfo.mFieldID = getEntry.mFieldID;
                }

                getEntry.mIsExpand = aCardFieldInfo.mIsExpand;
                getEntry.mIsExport = aCardFieldInfo.mIsExport;
            }

            return getEntry;
        }

        /**
         * Builds an organization row from up to three model fields of one group. It takes the
         * company value and phonetic, the department and job title values, and an ID from the
         * first present part.
         */
        public static final EditEntry newOrganizationEntry(NewEditorActivity aActivity, WCXF_CardModel.WCCardField aCompany, WCXF_CardModel.WCCardField aDepartment, WCXF_CardModel.WCCardField aJobTitle) {
            String getFieldLabel = aActivity.getResources().getString(R.string.common_company_label);
            String getHintLabel = aActivity.getResources().getString(R.string.common_company_label);

            EditEntry getEntry = new EditEntry(aActivity, getFieldLabel, 100, aCompany, aDepartment, aJobTitle);
            if (getEntry != null) {
                getEntry.mHint1 = getHintLabel;
                getEntry.mHint2 = aActivity.getResources().getString(R.string.editor_hint_company_phonetic_label);
                boolean hasFieldID = false;
                if (aCompany != null) {
                    getEntry.mData1 = aCompany.mFieldValue;
                    getEntry.mData2 = aCompany.mData1;
                    getEntry.mFieldID = aCompany.mFieldID;

                    hasFieldID = true;
                }
                getEntry.mHint3 = aActivity.getResources().getString(R.string.common_department_label);
                if (aDepartment != null) {
                    getEntry.mData3 = aDepartment.mFieldValue;

                    if (!hasFieldID) {
                        getEntry.mFieldID = aDepartment.mFieldID;
                        hasFieldID = true;
                    }
                }
                getEntry.mHint4 = aActivity.getResources().getString(R.string.editor_separator_jobtitle);
                if (aJobTitle != null) {
                    getEntry.mData4 = aJobTitle.mFieldValue;

                    if (!hasFieldID) {
                        getEntry.mFieldID = aJobTitle.mFieldID;
                    }
                }
                // With no part present the ID is still -1, and the row gets a new one.
                if (getEntry.mFieldID == -1) {
                    getEntry.mFieldID = Global.mRecordFieldID++;
                }

                // The row counts as exported when any present part is exported; the check stops at
                // the first one.
                boolean getIsExport = false;
                if (!getIsExport && aCompany != null) {
                    getIsExport |= aCompany.mIsExport;
                }
                if (!getIsExport && aDepartment != null) {
                    getIsExport |= aDepartment.mIsExport;
                }
                if (!getIsExport && aJobTitle != null) {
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
         * Builds an address entry. For a new address the country comes from the default code and
         * the SDK's format ID is stored. For a loaded address the country name is looked up from
         * the code only when the name is empty.
         */
        public static final EditEntry newAddressEntry(NewEditorActivity aActivity, WCXF_CardModel.WCCardField aCardFieldInfo, boolean aIsDefaultCountryCode) {
            String getFieldLabel = "";

            switch (aCardFieldInfo.mFieldSubtype) {
                case 301:
                    getFieldLabel += aActivity.getResources().getString(R.string.common_work_label);
                    break;
                case 302:
                    getFieldLabel += aActivity.getResources().getString(R.string.common_home_label);
                    break;
                case 303:
                    getFieldLabel += aActivity.getResources().getString(R.string.common_other_label);
                    break;
            }
            EditEntry getEntry = new EditEntry(aActivity, getFieldLabel, aCardFieldInfo.mFieldType, null, aCardFieldInfo.mFieldID, aCardFieldInfo.mFieldSource,
                                               aCardFieldInfo.mLeft, aCardFieldInfo.mTop, aCardFieldInfo.mRight, aCardFieldInfo.mBottom);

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

                /**
                 * mData6 refers to countryCode, mData5 refers to countryName
                 */
                if(aIsDefaultCountryCode){
                    aCardFieldInfo.mData6 = AddressUtility.getDefaultCountryCode(aActivity);
                    getEntry.mData5 = AddressUtility.queryCountryNameByCode(aActivity, aCardFieldInfo.mData6, -1);
                    aCardFieldInfo.mData5 = getEntry.mData5; //for card save

                    int getSysLang = WCXF_Utility.getSystemLanguage();

                    char[] getWCData5 = new char[ 128 ];
                    Arrays.fill(getWCData5, '\0');

                    // The street, city, state and zip parts are empty; only the country code and
                    // system language decide the format ID kept in data8.
                    int getFormat = JNISDK_ADDR.AddressFormatID(
                        "".toCharArray(),
                        "".toCharArray(),
                        "".toCharArray(),
                        "".toCharArray(),
                        getWCData5,
                        -1,
                        aCardFieldInfo.mData6.toCharArray(),
                        -1,
                        getSysLang
                    );

                    aCardFieldInfo.mData8 = String.valueOf(getFormat);
                }
                else{
                    // Look up the country name by code only when no country name is set
                    if((aCardFieldInfo.mData5 == null || aCardFieldInfo.mData5.length() == 0) &&
                            (aCardFieldInfo.mData6 != null && aCardFieldInfo.mData6.length() > 0)){
                        getEntry.mData5 = AddressUtility.queryCountryNameByCode(aActivity, aCardFieldInfo.mData6, -1);
                    }
                    else{
                        getEntry.mData5 = aCardFieldInfo.mData5;
                    }
                    aCardFieldInfo.mData5 = getEntry.mData5; //for card save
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

                // A field ID of -1 gets a new ID, written back to the model field so saveEntries
                // can match it.
                if (aCardFieldInfo.mFieldID == -1) {
                    getEntry.mFieldID = Global.mRecordFieldID++;
                    aCardFieldInfo.mFieldID = getEntry.mFieldID;
                }
            }

            return getEntry;
        }
	}

	/**
	 * Shows a long toast with the given text.
	 */
	private void toast(String aMessage) {
		Toast.makeText(this, aMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns the GUID of the first image info of the given type (0 photo, 1 front, 2 back), or an
	 * empty string when the card has none.
	 */
	private String getImageID(WCXF_CardModel ptrModel, int aImageType) {
		String id = "";
		for (WSContactImageInfo imageInfo : ptrModel.mWSImageInfos)
			if (aImageType == imageInfo.ImageType) {
				id = imageInfo.Guid.Guid;
				break;
			}
		return id;
	} // getImageID

	/**
	 * Saves to the cloud, and to the local database only when the cloud save returns 1; any other
	 * cloud code is returned as it is.
	 */
	private long saveToCloudAndDatabaseAction(boolean ignoreRowVersion) {
		long retCode = saveToCloudAction(ignoreRowVersion);

		if (retCode == 1) {
			retCode = saveToDatabaseAction();
		}
		
		return retCode;
	}

	/**
	 * Saves the card to the local database. It updates the local image records for uploads that
	 * reported 0, writes the fields and batch records, stores the selected category, and then
	 * clears the model or reloads the saved card into a fresh one. It returns 1 when a database
	 * write gave a value other than -1, otherwise 0.
	 */
	private long saveToDatabaseAction() {
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		

		// Paths are built again from the card ID, which a new card may have received after
		// onResume.
		mIDPhotoImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Photo.jpg";
		mIDPhotoImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Photo_Back_Up.jpg";
		mFrontImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Front.jpg";
		mFrontImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Front_Back_Up.jpg";
		mRearImageFileName = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Back.jpg";
		mRearImageFileNameBackUp = mImageDir + ptrCardModel.mWCCardInfo.mCardID + "Back_Back_Up.jpg";
		mThumbImage = mThumbDir + ptrCardModel.mWCCardInfo.mCardID + "_thumb.jpg";
		mThumbImageBackUp = mThumbDir + ptrCardModel.mWCCardInfo.mCardID + "_thumb_Back_Up.jpg";	

		final ContactImageRepoV110 repo = ContactImageRepoV110.getInstance(this);
		if (ptrCardModel != null)
			WCXF_Utility.changeMainField(NewEditorActivity.this, ptrCardModel);
		// Image types: 0 = photo, 1 = front, 2 = back
		if (mUploadImageResult != null && mUploadImageResult.mIDPhotoResult ==
			0 && ptrCardModel != null) {
			if (ptrCardModel.mWCCardInfo.mPhotoImage != null) {
				repo.createImage(ptrCardModel, "Photo.jpg");
				CommonUtility.deleteFiles(mIDPhotoImageFileNameBackUp);
			} else {
				repo.deleteImage(ptrCardModel.mWCCardInfo.mCardID, 0);
				CommonUtility.deleteFiles(mIDPhotoImageFileNameBackUp);
			}
		}
		if (mUploadImageResult!= null && mUploadImageResult.mFrontResult == 0) {
			if (ptrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
				repo.createImage(ptrCardModel, "Front.jpg");
				CommonUtility.deleteFiles(mFrontImageFileNameBackUp);
			} else {
				repo.deleteImage(ptrCardModel.mWCCardInfo.mCardID, 1);
				CommonUtility.deleteFiles(mFrontImageFileNameBackUp);
			}
		}
		
		if (mUploadImageResult!= null && mUploadImageResult.mRearResult == 0) {
			if (ptrCardModel.mWCCardRecogInfo.mCardImageRear != null) {
				repo.createImage(ptrCardModel, "Back.jpg");
				CommonUtility.deleteFiles(mRearImageFileNameBackUp);
			} else {
				repo.deleteImage(ptrCardModel.mWCCardInfo.mCardID, 2);
				CommonUtility.deleteFiles(mRearImageFileNameBackUp);
			}
		}

		// ret stays -1 unless a database write sets it.
		long ret = -1;
		if ((Global.mCardHolderMode || Global.mEditorMode != 1)
				&& Global.mEditorMode != 3 && Global.mEditorMode != 0) {
			ret = WCXF_Utility.updateFieldToDatabase(this);
		}

		if (Global.mEditorMode == 3
				|| Global.mEditorMode == 0) {
			if (ptrCardModel != null) {
				ptrCardModel.mWCCardInfo.mCreateTime = CommonUtility.getBuildDateInfo();
				ptrCardModel.mWCCardInfo.mModifiedTime = ptrCardModel.mWCCardInfo.mCreateTime;
			}
		} else if (Global.mEditorMode == 4) {
			if (ptrCardModel != null) {
				ptrCardModel.mWCCardInfo.mModifiedTime = CommonUtility.getBuildDateInfo();
			}
		}

		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(this, true);

		if (mySQL != null) {

			// When the database opens, the result of saveFieldToDatabase replaces the earlier one.
			ret = WCXF_Utility.saveFieldToDatabase(NewEditorActivity.this, mySQL, ptrCardModel, false, null, false, false);

			if (ptrCardModel != null) {
				WCXF_Utility.saveFieldBatchToDatabase(this, mySQL, ptrCardModel);

				// Editor modes 4 and 1 drop the card's batch records and binary file
				if (Global.mEditorMode == 4
						|| Global.mEditorMode == 1) {
					WCXF_Utility.deleteCardOnBatchTable(mySQL, ptrCardModel.mWCCardInfo.mCardID);
					WCXF_Utility.deleteCardFiledsOnBatchTable(mySQL, ptrCardModel.mWCCardInfo.mCardID);

					try {
						CommonUtility.deleteBinaryFile(this.getBaseContext(), ptrCardModel.mWCCardInfo.mCardID);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		ContactRepo cntRepo = ContactRepo.getInstance(this);

		// The selected category is stored on the local contact.
		if (mSelectedGroupId != null && mSelectedGroupId.length() != 0) {
			if (ptrCardModel != null) {
				cntRepo.setPubCateGuid(ptrCardModel.mWCCardInfo.mCardID, mSelectedGroupId);
			}
		}

		CommonUtility.deleteFiles(mThumbImageBackUp);
		// Mode 1 outside holder mode, and mode 3, clear the model. Other cases reload the saved
		// card into a new model, with the owner name, its images and image infos.
		if (((Global.mCardHolderMode == false)
				&& (Global.mEditorMode == 1))
				|| (Global.mEditorMode == 3))
			CommonUtility.clearCardModel(Global.mCardModelIndex);
		else {
			if (ptrCardModel != null) {
				// Reload the saved card into a fresh model
				String cardId = ptrCardModel.mWCCardInfo.mCardID;
				CommonUtility.clearCardModel(Global.mCardModelIndex);
				
				Global.mCardModel.add(new WCXF_CardModel());

				CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(this).getOldAccountName();
				WCXF_Utility.queryCardRecord(this, cardId);
				
				String mImageDirectory = CommonUtility.getStorageCardDirectory(this);
				WCXF_Utility.readItemImage(mImageDirectory, cardId);
				WCXF_Utility.readItemImageInfo(this, cardId);
			}		
		}
		
		// Option 0 marks that a contact was added locally; every successful save asks for the
		// lists to reload.
		if (ret != -1) {
			if (Global.mUpdateOption == 0) {
				Global.mAddNewContact = true;
			}
			Global.mIsReloadData = true;
			return 1;
		}
		else {
			return 0;
		}
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntentData) {
		// Only results with RESULT_OK are handled.
		super.onActivityResult(aRequestCode, aResultCode, aIntentData);

		if (aResultCode == RESULT_OK) {
			switch (aRequestCode) {
				// 201 is the category picker. The picked category's name goes to the card, a
				// change is recorded if the ID differs, a data-changed broadcast is sent for the
				// card, and the list is redrawn from the saved fields.
				case 201: {                                             // Group assigned
					if (aIntentData != null) {
						String selectedGroupId = aIntentData.getStringExtra("SelectedGroupId");

						PublicCategoryRepo myCateRepo = PublicCategoryRepo.getInstance(this);
						PublicCategory myCategory = myCateRepo.getPublicCategory(selectedGroupId);
						String groupName = getResources().getString(R.string.editor_group_label) + ":" + myCategory.name;
						WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
							ptrCardModel.mWCCardInfo.mCategoryName = myCategory.name;

							mSelectedGroupId = selectedGroupId;
							if (!ptrCardModel.mWCCardInfo.mCategoryID.equals(mSelectedGroupId)) {
								mIsChangeCategory = true;
							}

							Intent localIntent = new Intent("com.zenvetia.wcc.SyncManager.BROADCAST");
							localIntent.putExtra("com.zenvetia.wcc.SyncManager.STATUS", "Progress");
							localIntent.putExtra("com.zenvetia.wcc.SyncManager.UUID", ptrCardModel.mWCCardInfo.mCardID);
							localIntent.putExtra("com.zenvetia.wcc.SyncManager.DATACHANGED", true);

							LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
							saveLayoutData();
							setupSections();
							loadFieldListLayouts();
					}
					break;
				}

				case 2200: {                                            // Photo selected
						// 2200 is the gallery pick: a JPEG file is loaded as photo mode 1003 and
						// sent to the select image screen with request 2400.
						if (aIntentData == null) {
							break;
						}
						Uri uri = aIntentData.getData();

						if (uri == null || uri.getLastPathSegment() == null) {
							// A missing URI or path returns at once, without the failure toast.
							return;
						}

						String fileName = BitmapUtility.getFilePathFromUri(getContentResolver(), uri);
						boolean result = false;

						if (fileName != null) {
							fileName = fileName.toUpperCase();
							// Only file names ending in JPG or JPEG, after upper-casing, are
							// loaded; others fall through to the failure toast.
							if (fileName.endsWith("JPG") || fileName.endsWith("JPEG")) {
								result = BitmapUtility.loadJpgFile(this, aIntentData, 1003);
								if (result) {
									Intent intent = new Intent(this, SelectImageActivity.class);
									if (intent != null) {
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivityForResult(intent, 2400);
										// The break skips the failure toast once the image screen
										// has started.
										break;
									}
								}
							}
						}
						toast(getResources().getString(R.string.image_preview_load_jpg_failed));
						break;
				}

				// 2400 shows the new profile photo. An undecodable photo or a card with no photo
				// leaves the view as it was.
				case 2400: {                                            // Photo process done
					try {
						Global.mJpegData = null;

						WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

						if (ptrCardModel == null || ptrCardModel.mWCCardInfo.mPhotoImage == null)
							break;

						ImageView profileView = (ImageView) mProfileFrame.findViewById(R.id.imageView_Profile);
						Bitmap profileBitmap = null;
						try {
							byte[] photoData = ptrCardModel.mWCCardInfo.mPhotoImage;
							if (photoData != null) {
								profileBitmap = BitmapUtility.loadBitmapFromData(
										ptrCardModel.mWCCardInfo.mPhotoImage,
										(int) getResources().getDimension(R.dimen.width_cardditor_profile),
										(int) getResources().getDimension(R.dimen.height_cardeditor_profile));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (profileBitmap != null) {
							profileView.setImageBitmap(profileBitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}

				// 2013 is the permission screen. Status 1 opens the camera; status 0 opens it only
				// when every requested permission was granted, and stores that result.
				case 2013: {
					// response from Permissions manager
					Log.d("EditorPermissionLog", "onActivityResult PERMISSIONS_MANAGER_REQUESTCODE");
					if (aIntentData != null) {
						int result = aIntentData.getExtras().getInt("ActivityPermissionsResultStatus");
						switch (result) {
							case 1:
								doOpenCameraAction();
								break;
							case 0:
								boolean isAllGranted = true;
								PermissionsResult mPermissionsResult = (PermissionsResult) aIntentData.getSerializableExtra("PermissionsResultStatus");
								for (int i = 0; i < mPermissionsResult.mRequestNumber; i++) {
									if (!mPermissionsResult.mIsGranted.get(i))
										isAllGranted = false;
								}

								PreferenceInfo.getInstance().setPermissionsGranted(this, isAllGranted);
								Log.d("EditorPermissionLog", "onActivityResult isAllGranted: " + isAllGranted);
								if (isAllGranted) {
									PreferenceInfo.getInstance().setCameraPermissions(this, true);
									doOpenCameraAction();
								}
								break;
							default:
								break;
						}
					}
					break;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		// Back works like the back button: save the views into the model, compare the texts, then
		// ask with dialog 5 or close. Search is swallowed, and other keys go to the default
		// handling.
		boolean            ret = true;

		if (aKeyCode == KeyEvent.KEYCODE_BACK) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			}

			saveLayoutData();
			mCheckModify = mCheckModify.replace("null", "");
			// The same rules as the back button: a text difference, a category change or a removed
			// row counts as a change.
			if (!mCheckModify.equals(mModifyData) || mIsChangeCategory || mIsChangeRemove)
				mIsChange = true;
			else
				mIsChange = false;

			// Unlike the back button, a change asks with dialog 5 here, but no changes closes
			// without touching the backup files.
			if (Global.mIsPhotoChange || mIsOtherChange ||mIsChange || Global.mEditorMode == 1 || Global.mEditorMode == 3){
				showDialog(5);
			} else {
				removeAllEntries();
				finish();
			}
		}
		else if (aKeyCode == KeyEvent.KEYCODE_SEARCH)
			;
		else {
			ret = super.onKeyDown(aKeyCode, aEvent);
		}
		return ret;
	}
}
