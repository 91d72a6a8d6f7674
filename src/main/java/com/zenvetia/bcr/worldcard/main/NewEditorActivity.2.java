package com.zenvetia.bcr.worldcard.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.ClearableEditText;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GoogleVolley;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.wcc.WccUtilV110;
import java.util.ArrayList;
import java.util.Calendar;

public class NewEditorActivity extends Activity {
    private final int PERMISSIONS_MANAGER_REQUEST_CODE;

    private int mNameNumber;
    private int mNickNameNumber;
    private int mPhoneNumber;
    private int mEmailNumber;
    private int mIMNumber;
    private int mAddressNumber;
    private int mWebNumber;
    private int mOrganizationNumber;
    private int mDateNumber;
    private int mNoteNumber;
    private int mSexNumber;
    private int mUnifiedBusinessNumber;
    private int mCustomNumber;
    private int mBirthdayNumber;
    private int mFieldSource;
    private int mWhichCountry;
    private int mWhichCountryArea;

    private boolean mIsAlreadyHaveIDPhoto;
    private boolean mIsChange;
    private boolean mIsChangeCategory;
    private boolean mIsChangeRemove;
    private boolean mIsAnyUploadImageFailed;
    private boolean mIsOtherChange;

    private String mSelectedString;
    private Rect mFieldRect;
    private ArrayList<ArrayList<EditEntry>> mSections;
    private ArrayList<EditEntry> mNameEntries;
    private ArrayList<EditEntry> mNickNameEntries;
    private ArrayList<EditEntry> mPhoneEntries;
    private ArrayList<EditEntry> mEmailEntries;
    private ArrayList<EditEntry> mImEntries;
    private ArrayList<EditEntry> mAddressEntries;
    private ArrayList<EditEntry> mWebEntries;
    private ArrayList<EditEntry> mOrganizationEntries;
    private ArrayList<EditEntry> mDateEntries;
    private ArrayList<EditEntry> mSexEntries;
    private ArrayList<EditEntry> mNoteEntries;
    private ArrayList<EditEntry> mCustomEntries;
    private ArrayList<EditEntry> mBirthdayEntries;
    private ArrayList<EditEntry> mUnifiedBusinessNumberEntries;
    private ClearableEditText mFocusEditText;
    private TextView mSelectedEntry;
    @SuppressLint({"HandlerLeak"})
    private Handler mHandler;

    private View.OnFocusChangeListener mCompanyFieldFocusListener;
    private OnTouchListener mCompanyPhoneticTouchListener;
    private View.OnFocusChangeListener mDepartmentFieldFocusListener;
    private View.OnFocusChangeListener mJobTitleFieldFocusListener;
    private OnTouchListener mCommonNamePhoneticGivenTouchListener;
    private View.OnFocusChangeListener mCommonFieldFocusListener;
    private OnTouchListener mCommonNamePhoneticFamilyTouchListener;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    private DialogInterface.OnClickListener mNoDialogListener;
    private DialogInterface.OnClickListener mSaveDialogListener;
    private OnClickListener mCommonClickListener;
    OnClickListener mAddNameListener;
    OnClickListener mAddDateListener;
    OnClickListener mAddNoteListener;
    OnClickListener mAddBirthdayListener;
    OnClickListener mGroupsOnClickListener;
    OnClickListener mAddImListener;
    OnClickListener mAddWebsiteListener;
    OnClickListener mAddAddressListener;
    OnClickListener mAddOrganizationListener;
    OnClickListener mAddEmailListener;
    OnClickListener mAddPhoneListener;


    public NewEditorActivity() {
        // This request code is fixed when the activity is constructed and cannot change afterward.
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
        // The handler belongs to this activity and runs on the thread that built it, so save
        // results posted from the save thread reach the UI here.
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message aMsg) {
                if (aMsg.what == R.id.udm_save_finish) {
                    GoogleVolley.init(NewEditorActivity.this);
                    // The message object is expected to be a Long carrying the save result. It is
                    // narrowed to int, and 1 means success while negative values are error codes.
                    long l = ((Long) aMsg.obj).longValue();
                    int retCode = (int) l;
                    switch (retCode) {
                        case 1:
                            // The success toast is skipped when an image upload failed. The
                            // activity still leaves the editor in that case.
                            if (!mIsAnyUploadImageFailed) {
                                toast(getResources().getString(R.string.editor_save_success));
                            }
                            // Mode 4 changes to mode 2 after a successful save. Without landscape
                            // support the viewer is started, and with it the editor simply
                            // finishes.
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
                        case -1002:
                            NewEditorActivity.this.showDialog(81);
                            break;
                        // For this code the contact no longer exists, so the add-new flag is
                        // cleared and the editor closes.
                        case -706:
                            Global.mAddNewContact = false;
                            Toast.makeText(NewEditorActivity.this, R.string.error_contact_is_deleted, 1).show();
                            NewEditorActivity.this.finish();
                            break;
                        // These two codes show the translated message and close the editor. Every
                        // other error code shows the message but keeps the editor open, so the
                        // user can retry.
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
                    // The progress dialog 110, opened by the save listener, is removed after every
                    // save result, success or failure.
                    removeDialog(110);
                } else if (aMsg.what == -5018) {
                    toast((String) aMsg.obj);
                }
            }
        };
        this.mCompanyFieldFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View aView, boolean aHasFocus) {
                // Only gaining focus matters here. Losing focus leaves the focused ID and the card
                // highlight as they were.
                if (aHasFocus) {
                    EditEntry ptrEntry = findEntryForView(aView);
                    if (ptrEntry != null && ptrEntry.mCompanyField != null) {
                        // This records the entry's own field ID, not the company field's ID,
                        // unlike the department and job-title listeners below.
                        Global.mFocusFieldID = ptrEntry.mFieldID;
                    }
                    // The card-image highlight is refreshed only in editor modes 1, 4 and 5. In
                    // other modes only the focused field ID is recorded.
                    if (Global.mEditorMode == 1 || Global.mEditorMode == 4 || Global.mEditorMode == 5) {
                        // The source is reset to 0 first, so a view with no matching entry does
                        // not reuse the previous field's source. mFieldRect keeps its last bounds
                        // in that case.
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
        this.mCompanyPhoneticTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(final View aView, MotionEvent aMotionEvent) {
                // Returning false leaves the touch unconsumed, so the view still handles it
                // normally.
                return false;
            }
        };
        this.mDepartmentFieldFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View aView, boolean aHasFocus) {
                if (aHasFocus) {
                    EditEntry ptrEntry = findEntryForView(aView);
                    if (ptrEntry != null && ptrEntry.mDepartmentField != null) {
                        // The ID comes from the department sub-field itself, so the date and
                        // birthday matching in onDateSet will not match an entry by this value.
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
        this.mCommonFieldFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View aView, boolean aHasFocus) {
                if (aHasFocus) {
                    EditEntry ptrEntry = findEntryForView(aView);
                    // Plain fields keep their source and card rectangle on the entry itself rather
                    // than on a sub-field.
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
        this.mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker aView, int aYear, int aMonthOfYear, int aDayOfMonth) {
                Calendar ptrCalendar = Calendar.getInstance();
                int getYear = ptrCalendar.get(Calendar.YEAR);
                int getMonth = ptrCalendar.get(Calendar.MONTH);
                int getDay = ptrCalendar.get(Calendar.DAY_OF_MONTH);

                int getMeridiem, getHour, getMinute, getSecond;
                getMeridiem = ptrCalendar.get(Calendar.AM_PM);
                // Calendar.HOUR runs 0-11 and AM_PM is 0 or 1, so adding 12 times AM_PM gives the
                // 0-23 hour: 3 PM reads HOUR 3, AM_PM 1, giving 15.
                getHour = ptrCalendar.get(Calendar.HOUR) + (getMeridiem * 12); // getHour is converted to a 24-hour value
                getMinute = ptrCalendar.get(Calendar.MINUTE);
                getSecond = ptrCalendar.get(Calendar.SECOND);

                // DatePicker months are zero-based, so one is added before padding: a picked March
                // arrives as 2 and is written as "03".
                String MonthString = String.format("%02d", new Object[]{Integer.valueOf(aMonthOfYear + 1)});
                String DayString = String.format("%02d", new Object[]{Integer.valueOf(aDayOfMonth)});
                String HourString = String.format("%02d", new Object[]{Integer.valueOf(getHour)});
                String MinuteString = String.format("%02d", new Object[]{Integer.valueOf(getMinute)});
                String SecondString = String.format("%02d", new Object[]{Integer.valueOf(getSecond)});

                String getDate = aYear + "-" + MonthString + "-" + DayString;
                // The stored value joins the picked date with the current wall-clock time, for
                // example "2020-03-07 15:04:09", while the visible field shows only the
                // "yyyy-MM-dd" part.
                String getFullDate = getDate + " " + HourString + ":" + MinuteString + ":" + SecondString;
                // A date entry is matched by the field ID that gained focus last, so
                // Global.mFocusFieldID must be set by a focus listener before the picker opens;
                // otherwise no entry is updated.
                for (EditEntry entry : mDateEntries) {
                    if (entry.mFieldID == Global.mFocusFieldID) {
                        entry.mData1 = getFullDate;
                        mFocusEditText.setText(getDate);
                    }
                }
                // Birthdays are checked against today's date, first by year, then month, then day.
                // A later date shows a warning and returns before mData1 or the text field is
                // changed, so the previous value stays in place.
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
                // Discarding changes runs as a background task instead of closing the activity
                // directly.
                NoSaveTask noSaveTask = new NoSaveTask();
                noSaveTask.execute(new Void[0]);
            }
        };

        this.mSaveDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialog, int aWhich) {
                // The save thread starts only when the content passes the check. Otherwise dialog
                // 67 is shown and nothing is written.
                if (checkSaveAvailable()) {
                    SaveDatabaseThread saveThread = new SaveDatabaseThread();
                    if (saveThread != null) {
                        saveThread.start();
                    }
                    // Dialog 110 stays open until the handler receives udm_save_finish and removes
                    // it.
                    showDialog(110);
                } else {
                    showDialog(67);
                }
            }
        };
        this.mCommonClickListener = new OnClickListener() {
            @Override
            public void onClick(final View aView) {
                // The soft keyboard is hidden only for the save, cancel and image buttons. Each
                // getCurrentFocus() result is null-checked because no view may hold focus.
                if (aView.getId() == R.id.editor_save_button || aView.getId() == R.id.editor_cancel_button || aView.getId() == R.id.editor_image_button) {
                    InputMethodManager imm = (InputMethodManager) NewEditorActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && NewEditorActivity.this.getCurrentFocus() != null && NewEditorActivity.this.getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(NewEditorActivity.this.getCurrentFocus().getWindowToken(), 2);
                    }
                }
                switch (aView.getId()) {
                    case R.id.frameLayout_RemoveButton:
                        final EditEntry ptrEntry = findEntryForView(aView);
                        // Removing a field first saves the current layout input, then deletes the
                        // entry, then rebuilds sections and layouts. That order keeps text typed
                        // in other fields from being lost in the rebuild.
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
                NewEditorActivity.this.newFieldtoLayout(NewEditorActivity.this.mNameEntries, 1, 0, -1);
            }
        };
        this.mAddDateListener = new OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Each add listener passes a list, a field kind and two numbers whose meanings are
                // set by newFieldtoLayout. The entry is appended to that list.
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
                // category. Any other value does nothing.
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
}
