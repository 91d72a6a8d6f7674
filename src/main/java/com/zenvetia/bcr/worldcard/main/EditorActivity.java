package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class EditorActivity extends Activity {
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
    private TextView mSelectedEntry = null; // The selected editable TextView.
    private String mSelectedString = "";
    private int mMinHeightExpand = 40;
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
    private LinearLayout mImageLayout = null;
    private ImageView mFieldImage = null;
    private Bitmap mFieldBitmap = null;
    private Rect mFieldRect = new Rect();
    private int mFieldSource = 0;
    private String mRearImageFileName;
    private String mFrontImageFileName;
    private String mThumbImage;
    private String mIDPhotoImageFileName;
    private String mRearImageFileNameBackUp;
    private String mFrontImageFileNameBackUp;
    private String mThumbImageBackUp;
    private String mIDPhotoImageFileNameBackUp;
    private String mSelectedGroupId;
    private ImagePreviewActivity.UploadImageResult mUploadImageResult;
    private ImageButton mNameMoreView = null;
    private ImageView mPhotoImageView = null;
    private LinearLayout mFieldLayout = null;
    private LayoutInflater mInflater = null;
    private Button mGroupSpinner = null;
    private Button mAccountSpinner = null;
    private CheckBox mAccountCheckBox = null;
    private boolean mIsNameMore = false;
    private Dialog mLabelDialog = null;
    private boolean mIsChange = false;
    private boolean mIsOtherChange = false;
    private LinkedList<GroupInfo> ptrGroupInfo = null;
    private String[] ptrGroupNames = null;
    private boolean[] ptrGroupCheckStatus = null;

    private String mImageDir, mThumbDir;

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
    private ArrayList<String> mAccountNameList = null;
    private ArrayList<String> mAccountTypeList = null;
    private ArrayList<List<String>> mGroupList = null;
    private ArrayList<List<Long>> mGroupIDList = null;
    private ArrayList<String> mMoveGroupList = new ArrayList<String>();
    private ExpandableListAdapter mAdapter = null;
    private ExpandableListView mExpandList = null;
    private int mExpandID = 0;
    private int mSelectAccoundIndex = -1;
    private EditText mFocusEditText = null;
    private EditText mFieldEsignature = null;
    private ScrollView mScrollView = null;
    private int mWhichCountry = 0;
    private int mWhichCountryArea = 0;
    private boolean mIsThumbnailEditable = true;
    private boolean mIsImageButtonEnable = true;

    // Menu item definition
    private static final int MENU_ITEM_SAVE = 1; // Save contact.
    private static final int MENU_ITEM_IMAGE = 2; // View the image.
    private static final int MENU_ITEM_CANCEL = 3; // Cancel this entry.
    private boolean mIsAnyUploadImageFailed = false;

    private boolean mIsAlreadyHaveIDPhoto = false;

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

                    int nFieldSize = ptrCardModel.mWCCardField.size();
                    for( int i=0; i<nFieldSize; i++ ) {
                        ptrFieldInfo = ptrCardModel.mWCCardField.get(i);
                        // Field type 1 is the name field.
                        if( ptrFieldInfo.mFieldType==1 && ptrFieldInfo.mIsMain )
                            break;
                    }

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

    private View.OnFocusChangeListener mCommonFieldFocusListener = new View.OnFocusChangeListener() {
        // Set the focus event on a common text box.
        @Override
        public void onFocusChange(View aView, boolean aHasFocus) {
            if (aHasFocus) {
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
    private View.OnFocusChangeListener mCompanyFieldFocusListener = new View.OnFocusChangeListener() {
        // Set the focus event on the Company text box.
        @Override
        public void onFocusChange(View aView, boolean aHasFocus) {

            if (aHasFocus) {
                EditEntry ptrEntry = findEntryForView(aView);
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
    private View.OnClickListener mCommonClickListener = new View.OnClickListener() {
        // Set the Click event
        @Override
        public void onClick(View aView) {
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

                    if (ptrEntry != null && ptrEntry.mFieldType!=1 ) {
                        if( mLabelDialog==null || mLabelDialog.isShowing()!=true ) {
                            String[] ptrLabels = getLabelsForKind(ptrEntry.mFieldType);

                            if( ptrLabels!=null ) {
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
                    if (ptrEntry1 != null) {
                        // The delete button was clicked.
                        saveLayoutData();
                        // Delete the entry.
                        deleteEntryForView(ptrEntry1,Global.mCardModelIndex);
                        setupSections();
                        // Re-build the display layout.
                        buildViews();
                    }
                    break;
                case R.id.editor_save_button:
                    // The save button was clicked.

                    if( checkSaveAvailable()==true ) {
                        SaveDatabaseThread saveThread = new SaveDatabaseThread();

                        if( saveThread!=null ) {
                            saveThread.start();
                            showDialog(110);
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
                    if (!Global.mIsPhotoChange && !mIsOtherChange && !mIsChange
                            && Global.mEditorMode != 1 && Global.mEditorMode != 3) {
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
                    if(mIsThumbnailEditable) {
                        if (CommonUtility.hasMountedSDCard() == false) {
                            Toast.makeText(EditorActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_LONG).show();
                        } else {
                            showDialog(4);
                        }
                    }
                    break;
                case R.id.account_spinner:
                    showDialog(29);
                    break;

            }
        }
    };

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker aView, int aYear,int aMonthOfYear, int aDayOfMonth) {

            Calendar ptrCalendar = Calendar.getInstance();
            int currentYear = ptrCalendar.get(Calendar.YEAR);
            int currentMonth = ptrCalendar.get(Calendar.MONTH);
            int currentDay = ptrCalendar.get(Calendar.DAY_OF_MONTH);
            int amPm = ptrCalendar.get(Calendar.AM_PM);
            int hour =  ptrCalendar.get(Calendar.HOUR) + (amPm*12);
            int minute =  ptrCalendar.get(Calendar.MINUTE);
            int second =  ptrCalendar.get(Calendar.SECOND);

            String MonthString = String.format("%02d", aMonthOfYear+1);
            String DayString = String.format("%02d", aDayOfMonth);
            String HourString = String.format("%02d", hour);
            String MinuteString = String.format("%02d", minute);
            String SecondString = String.format("%02d", second);

            String date = new StringBuilder().append(aYear).append("-").append(MonthString).append("-").append(DayString).toString();
            String fullDate = new StringBuilder().append(date).append(" ").append(HourString).append(":").append(MinuteString).append(":").append(SecondString).toString();

            for( EditEntry ptrEntry : mDateEntries ) {
                if( ptrEntry.mFieldID == Global.mFocusFieldID ) {

                    ptrEntry.mData1 = fullDate;
                    mFocusEditText.setText(date);

                }
            }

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
            mEntry.setLabel(EditorActivity.this, subType, mLabels[aWhich]);
        }
    }

}
