package com.zenvetia.bcr.worldcard.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.model.CardFieldImage;
import com.zenvetia.bcr.worldcard.model.ClearableEditText;
import com.zenvetia.bcr.worldcard.model.TopSheet;
import java.util.ArrayList;

/*
 * Editor screen for a business card: holds the image and file paths, the
 * per-category entry lists and counters, the change flags and the listeners.
 */
public class NewEditorActivity extends Activity {
    /**
     * Final but not initialised here, so every constructor has to assign it exactly once before it
     * can be read.
     */
    private final int PERMISSIONS_MANAGER_REQUEST_CODE;
    private Bitmap mImageBitmap = null;
    private Bitmap mIDImageBitmap = null;

    /**
     * Fraction used to derive the card image height, e.g. a 1000 px tall area gives 330 px.
     */
    private static final float CARD_IMAGE_HEIGHT_RATIO = 0.33f;
    private float CARD_IMAGE_WIDTH;
    private float CARD_IMAGE_HEIGHT;

    private LinearLayout mLinearLayoutBar;

    private String mImageDir;
    private String mThumbDir;

    private String mFrontImageFileName;
    private String mRearImageFileName;
    private String mIDPhotoImageFileName;

    /**
     * Backup copies of the three image file names, kept beside the current names so both values
     * can be held at once.
     */
    private String mFrontImageFileNameBackUp;
    private String mRearImageFileNameBackUp;
    private String mIDPhotoImageFileNameBackUp;

    private FrameLayout mContainerFL;
    private LinearLayout mCardFieldListLayout;
    private CardFieldImage mFieldImage;

    private ImageView mActionBarActionIV;
    private ImageView mImageViewRecog;
    private FrameLayout mButtonSave;
    private LinearLayout mProfileFrame;

    private TopSheet mTopSheet;
    private String mThumbImage;
    private String mThumbImageBackUp;
    private ImagePreviewActivity.UploadImageResult mUploadImageResult;

    /**
     * Per-category counters, one for each category below; each sits next to the matching entry
     * list.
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
    private int mCustomNumber;      // CUSTOM
    private int mBirthdayNumber;    // BIRTHDAY

    /**
     * Change flags are separate booleans, so a category change, a removal and other edits can each
     * be told apart.
     */
    private boolean mIsAlreadyHaveIDPhoto;
    private boolean mIsChange;
    private boolean mIsChangeCategory;
    private boolean mIsChangeRemove;
    private boolean mIsAnyUploadImageFailed;
    private boolean mIsOtherChange;

    /**
     * Static, so it is shared by every instance of this screen and keeps its value after one
     * instance is gone; a later editor sees whatever the last one set.
     */
    public static boolean mIsFrontImage = true;
    private String mSelectedString;
    private Rect mFieldRect;

    /**
     * List of the per-category entry lists declared below.
     */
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
    private ArrayList<EditEntry> mUnifiedBusinessNumberEntries; // UNBN

    private ClearableEditText mFocusEditText;
    private TextView mSelectedEntry;

    /**
     * Static, so it outlives a single editor instance; any comparison against it can see a value
     * left by an earlier screen.
     */
    private static String mCheckModify;
    /**
     * Starts as an empty string rather than null, so it can be compared or appended to before any
     * value has been stored.
     */
    private static String mCheckModifyTemp = "";
    private static String mModifyData;

    private int mFieldSource;

    /**
     * Suppresses the lint warning that a Handler held by an Activity can outlive it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler;

    private int mWhichCountryArea;
    private int mWhichCountry;

    private View.OnFocusChangeListener mCompanyFieldFocusListener;
    private View.OnTouchListener mCompanyPhoneticTouchListener;
    private View.OnFocusChangeListener mDepartmentFieldFocusListener;
    private View.OnFocusChangeListener mJobTitleFieldFocusListener;
    private View.OnTouchListener mCommonNamePhoneticGivenTouchListener;
    private View.OnFocusChangeListener mCommonFieldFocusListener;
    private View.OnTouchListener mCommonNamePhoneticFamilyTouchListener;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    private DialogInterface.OnClickListener mNoDialogListener;
    private DialogInterface.OnClickListener mSaveDialogListener;
    private View.OnClickListener mCommonClickListener;
    /**
     * Package-private rather than private, unlike the listeners above, so other classes in this
     * package can reach them.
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
}
