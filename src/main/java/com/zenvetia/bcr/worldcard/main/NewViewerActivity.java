/*
 * Shows one business card from the shared card model that CommonUtility.getCardModel() returns.
 * The screen has a collapsing header with the card image, profile photo and name, and below it a
 * scrolling list of field rows built from the model's field list. onCreate looks up and reorders
 * the views once. Each onResume then rebuilds sizes, the scroll animation and all rows through
 * initView and refreshCardImage, unless mIsAction shows the user is coming back from an app that a
 * row launched. Action rows carry their index into mWCCardField as their view id, and the touch
 * and key listeners use that index to build call, mail, map, web or SMS intents. A top sheet menu
 * and number-keyed dialogs from onCreateDialog drive editing, social search, export, share and
 * deletion; results from the album, the share chooser and the permission screen return through
 * onActivityResult.
 */
package com.zenvetia.bcr.worldcard.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.ScrollViewExt;
import com.zenvetia.bcr.worldcard.model.TopSheet;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.VCardIO;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.permissionsmanager.PermissionMain;
import com.zenvetia.permissionsmanager.PermissionsPref;
import com.zenvetia.permissionsmanager.PermissionsResult;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.ViewTarget;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.WccUtilV110;
import com.zenvetia.wcc.model.PublicCategory;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.CustomFieldRepoV110;
import com.zenvetia.wcc.repo.PublicCategoryRepo;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Common.WSPermissionType;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSDeleteContactInfo;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSCustomFieldSetting;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class NewViewerActivity extends Activity {

    /**
     * Share of the display height given to the card image. With a 1920 px tall display the image
     * gets 1920 × 0.33 = 633.6 px, cast to 633 where it becomes a layout height; the expanded
     * header adds the title strip height on top of that.
     */
    private static final float CARD_IMAGE_HEIGHT_RATIO = 0.33f;
    /**
     * Collapse fraction at which the turn-over button hides while scrolling. It stays visible
     * while mRatio is below 0.5, that is until the header has used up half of its animation range,
     * and returns when the user scrolls back below it.
     */
    private static final float CARD_IMAGE_SWITCH_RATIO = 0.5f;
    /**
     * Query prefix for the Facebook social search. The chosen name or email is appended to it as
     * is, without URL encoding.
     */
    public static final String QUERY_URL_FACEBOOK = "https://m.facebook.com/findfriends/search/?q=";

    /**
     * Request code passed to PermissionMain by every call and SMS path that lacks the stored
     * caller-permission flag; onActivityResult matches it to store the outcome.
     */
    private final int PERMISSIONS_MANAGER_REQUESTCODE = 2013;

    /**
     * Group position currently expanded in the account dialog. It is seeded by
     * CommonUtility.getAccountExpandList and updated by the expand listener, so opening one group
     * collapses the one remembered here.
     */
    private int mExpandID = 0;
    /**
     * Account index picked in the account dialog, -1 when no export is in progress. A child click
     * sets it and it is reset to -1 right after the export call.
     */
    private int mSelectAccoundIndex = -1;

    /**
     * mRatio is the header collapse fraction, 0 when fully open and 1 when collapsed, computed in
     * the scroll listener. The upper-case floats are pixel sizes computed in initView on every
     * rebuild and read by the scroll listener, getCardPhoto and the padding runnable.
     */
    private float mRatio = 0, TOOLBAR_HEIGHT_MIN, TOOLBAR_HEIGHT_MAX, CARD_IMAGE_HEIGHT, CARD_IMAGE_WIDTH;

    private ScrollViewExt mScrollViewExt;

    private FrameLayout mContainerFL;

    private LinearLayout mCardImageLL;
    private ImageView mCardImageIV;
    private Bitmap mCardImageBitmap;
    /**
     * Only read in init for the mask's first visibility; initView hides the mask on every rebuild
     * whatever this holds.
     */
    private boolean mIsShowMask = true;

    private FrameLayout mGradientFL;

    private FrameLayout mScrollInnerCardImageFL;
    private LinearLayout mScrollInnerFiledLL;

    private LinearLayout mContainerLL;
    private FrameLayout mToolBar, mToolBarBackground;
    private RelativeLayout mToolBarButtons;
    private FrameLayout mProfileName;
    private View mToolbarShadow;

    private ImageView mImageViewProfile;
    private LinearLayout mFrameName;
    private TextView mTextMainName, mTextMainPhoneticName;

    private FrameLayout mButtonBack, mMaskFL, mButtonNote, mButtonOther, mButtonTurnOver;
    private ImageView mImageViewCardImage;

    /**
     * Screen sizes in pixels taken in initView; the padding runnable in createFieldListLayouts
     * uses them to work out how much blank space the list needs.
     */
    private int DISPLAY_WIDTH, DISPLAY_HEIGHT, STATUS_BAR_HEIGHT;

    /**
     * mHasCardPhoto is set by getCardPhoto and picks the read or write status check on a header
     * tap. mIsAction makes the next onResume skip the rebuild once. mIsPublicCard is fixed in
     * onCreate and selects byte-array images over files. mHasRear and mIsFront drive the turn-over
     * button and switchCardImage. mHasOtherIcon lets only the first row across all of
     * setOtherFieldView's sections get the icon.
     */
    private boolean mHasCardPhoto = false, mIsAction = false, mIsPublicCard = false, mHasOtherIcon = false, mHasRear = false, mIsFront = true;

    private TopSheet mTopSheet;

    /**
     * Profile bitmap shown in the header; setIDImage recycles the previous one and loads a new one
     * on each rebuild.
     */
    private Bitmap mPhoto;

    //Dialog settings
    private boolean[] mFieldCheckStatus = new boolean[8];

    /**
     * Local copy of the first-visit preference. The preference itself is cleared only when the
     * tips handler receives click_tips, so the tip is posted again on every full resume until the
     * user taps it.
     */
    private boolean mIsFirstOpen = false;
    /**
     * Main-thread handler; TipsManager reports tip taps through it and onResume posts runnableTips
     * on it.
     */
    private Handler mHandler;
    /**
     * Path of the last vCard or WCXF file written for sending. onActivityResult resets it to empty
     * when the chooser with request code 1000 returns result code 0.
     */
    private String mSendFilePath = "";
    /**
     * Labels of the share-fields dialog, index-aligned with mFieldCheckStatus so the SMS text uses
     * the boxes ticked at the same positions.
     */
    private String[] mFieldLabels = null;
    /**
     * Parallel lists filled by CommonUtility.getAccountExpandList each time the account dialog is
     * built: entry i of the name and type lists and row i of the two group lists describe the same
     * account.
     */
    private ArrayList<String> mAccountNameList = null, mAccountTypeList = null;
    private ArrayList<List<String>> mGroupList = null;
    private ArrayList<List<Long>> mGroupIDList = null;
    private FrameLayout mNameLandscapeFrame = null;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener1 = null;
    /**
     * Intent built on ACTION_DOWN by the two touch listeners and launched on ACTION_UP. It is a
     * single field shared by both, so the intent from the latest DOWN is the one an UP launches.
     */
    private Intent mActionIntent = null;
    /**
     * Kept as fields so the expand listener can collapse the remembered group and the list can be
     * rebuilt with a new adapter each time the dialog is created.
     */
    private ExpandableListView mExpandList = null;
    private ExpandableListAdapter mAccountAdapter = null;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The handler must exist before onResume posts runnableTips, and TipsManager sends its
        // click_tips message through it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.click_tips) {
                    // Tapping the tip stores false for the first-visit preference, so later
                    // resumes no longer post the tip.
                    PreferenceInfo.getInstance().setIsFirstIntoViewer(NewViewerActivity.this, false);
                }
                super.handleMessage(msg);
            }
        };
        // Cleared here and on each full resume; the add-image dialog sets it to true just before
        // opening the camera or album.
        Global.mAddImageMode = false;
        mIsAction = false;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Fragment 1 opens public cards, whose card images and profile photo come from byte arrays
        // held in the model rather than from files in the card's folder.
        if (Global.CURRENT_FRAGMENT == 1) {
            mIsPublicCard = true;
        }
        setContentView(R.layout.fragment_cardviewer);
        // init must run before initClick, because the click listeners are attached to views that
        // init looks up.
        init();
        initClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A row action (call, mail, map, web or SMS) sets mIsAction before leaving, so coming back
        // keeps the built rows and scroll position; the flag is cleared so the resume after that
        // rebuilds again.
        if (mIsAction) {
            mIsAction = false;
        } else {
            Global.mAddImageMode = false;
            // Rebuilds sizes, header and rows from the current card model, then updates the card
            // image through the status checks. The order matters: refreshCardImage ends in
            // getCardPhoto, which decodes at CARD_IMAGE_WIDTH by CARD_IMAGE_HEIGHT set by
            // initView.
            initView();
            refreshCardImage();
            mIsFirstOpen = PreferenceInfo.getInstance().getIsFirstIntoViewer(this);
            if (mIsFirstOpen) {
                mIsFirstOpen = false;
                // The tip is posted with a 500 ms delay instead of shown at once; its window
                // targets imageView_CardImage by id.
                mHandler.postDelayed(runnableTips, 500);
            }
        }
    }

    private void init() {
        // Views are looked up once here; every later rebuild reuses these references instead of
        // finding them again.
        mContainerFL = (FrameLayout) findViewById(R.id.frameLayout_Container);

        mCardImageLL = (LinearLayout) findViewById(R.id.container_CardImage);
        mGradientFL = (FrameLayout) findViewById(R.id.background_Gradient);

        mScrollViewExt = (ScrollViewExt) findViewById(R.id.scrollView_FieldList);
        mScrollInnerCardImageFL = (FrameLayout) findViewById(R.id.frameLayout_CardImage);
        mScrollInnerFiledLL = (LinearLayout) findViewById(R.id.linearLayout_FieldList);

        mContainerLL = (LinearLayout) findViewById(R.id.container_ToolBar);
        mToolBar = (FrameLayout) findViewById(R.id.frameLayout_ToolBar);
        mToolBarBackground = (FrameLayout) findViewById(R.id.frameLayout_ToolBarBackground);
        mToolBarButtons = (RelativeLayout) findViewById(R.id.relativeLayout_ToolBarButtons);
        mProfileName = (FrameLayout) findViewById(R.id.frameLayout_ProfileName);
        mToolbarShadow = findViewById(R.id.view_ToolbarShadow);

        mImageViewProfile = (ImageView) findViewById(R.id.imageView_Profile);
        mFrameName = (LinearLayout) findViewById(R.id.linearLayout_Name);
        mTextMainName = (TextView) findViewById(R.id.textView_Name);
        mTextMainPhoneticName = (TextView) findViewById(R.id.textView_PhoneticName);

        mButtonBack = (FrameLayout) findViewById(R.id.frameLayout_BackButton);
        mMaskFL = (FrameLayout) findViewById(R.id.frameLayout_Mask);

        mButtonNote = (FrameLayout) findViewById(R.id.frameLayout_NoteButton);
        mButtonOther = (FrameLayout) findViewById(R.id.frameLayout_OtherButton);
        mButtonTurnOver = (FrameLayout) findViewById(R.id.frameLayout_TurnOverButton);
        mImageViewCardImage = (ImageView) findViewById(R.id.imageView_CardImage);

        // The mask starts visible when mIsShowMask is true, but initView hides it on every
        // rebuild.
        if (mMaskFL != null) {
            if (mIsShowMask) {
                mMaskFL.setVisibility(View.VISIBLE);
            } else {
                mMaskFL.setVisibility(View.GONE);
            }
        }

        // Both containers are emptied and their children added back in a fixed order. In a
        // FrameLayout later children draw on top, so the card image sits at the bottom, the
        // scrolling field list over it and the toolbar container topmost; inside the toolbar the
        // background is drawn under the buttons, the name and the turn-over button.
        mContainerFL.removeAllViews();
        mToolBar.removeAllViews();

        mContainerFL.addView(mCardImageLL);
        mContainerFL.addView(mScrollViewExt);
        mContainerFL.addView(mContainerLL);
        mToolBar.addView(mToolBarBackground);
        mToolBar.addView(mToolBarButtons);
        mToolBar.addView(mProfileName);
        mToolBar.addView(mButtonTurnOver);

        // Builds the menu sheet with two columns; it must exist before the other button's click
        // calls show on it.
        createTopSheet(2);
    }

    private void initClick() {
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mButtonOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the menu sheet anchored to the toolbar; each item dismisses it after
                // acting.
                mTopSheet.show(mToolBar, 0);
            }
        });

        // A tap on the header opens the image preview, or the add-image choice when there is no
        // image. If getCardPhoto last found a card image, the read check is used, otherwise the
        // write check; only status 1 continues, and any other code has already shown its toast
        // because aShowErrorToast is true.
        mToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int returnCodeImage;
                if (mHasCardPhoto) {
                    returnCodeImage = getButtonReadPermissionStatus(false, true);
                } else {
                    returnCodeImage = getButtonWritePermissionStatus(false, true);
                }

                if (returnCodeImage == 1) {
                    if (!CommonUtility.hasMountedSDCard()) {
                        Toast.makeText(NewViewerActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_LONG).show();
                    } else {
                        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
                        // Called before either branch below, so the images are backed up whether
                        // the preview or the add-image dialog follows.
                        CommonUtility.backUpAllImages(NewViewerActivity.this);
                        // Public cards are checked by their in-memory image bytes, front first and
                        // then rear; a null or zero-length array counts as no image, and either
                        // side is enough to open the preview.
                        if (mIsPublicCard) {
                            boolean isImageExist = false;
                            if (ptrCardModel.mWCCardRecogInfo.mCardImageFront != null && ptrCardModel.mWCCardRecogInfo.mCardImageFront.length != 0) {
                                isImageExist = true;
                            } else if (ptrCardModel.mWCCardRecogInfo.mCardImageRear != null && ptrCardModel.mWCCardRecogInfo.mCardImageRear.length != 0) {
                                isImageExist = true;
                            }

                            if (isImageExist) {
                                // Reset on every branch before the preview opens or the add-image
                                // dialog is shown.
                                Global.mIsSwitchToBackImage = false;
                                Intent getIntent = new Intent(NewViewerActivity.this, ImagePreviewActivity.class);
                                getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getIntent.putExtra("BATCH_ENABLE", false);
                                getIntent.putExtra("IMAGE_PROCESS_ENABLE", true);
                                getIntent.putExtra("CARDHOLDER_ENTER", true);
                                startActivity(getIntent);
                            } else {
                                Global.mIsSwitchToBackImage = false;
                                showDialog(37);
                            }
                        } else {
                            // Other cards are checked only by the Front.jpg file in the card's
                            // folder, so a rear image alone does not open the preview here, unlike
                            // the public-card branch above.
                            String getFileName = CommonUtility.getAbsoluteFileName(NewViewerActivity.this, 0, ptrCardModel.mWCCardInfo.mCardID, "Front.jpg");

                            File ptrFile = new File(getFileName);
                            if (ptrFile == null || !ptrFile.exists()) {
                                Global.mIsSwitchToBackImage = false;
                                showDialog(37);
                            } else {
                                Global.mIsSwitchToBackImage = false;
                                Intent getIntent = new Intent(NewViewerActivity.this, ImagePreviewActivity.class);
                                getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getIntent.putExtra("BATCH_ENABLE", false);
                                getIntent.putExtra("IMAGE_PROCESS_ENABLE", true);
                                getIntent.putExtra("CARDHOLDER_ENTER", true);
                                startActivity(getIntent);
                            }
                        }
                    }
                }
            }
        });

        mButtonTurnOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning over only acts when initView found rear image bytes; otherwise the tap
                // is ignored.
                if (mHasRear) {
                    switchCardImage();
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int aDialogID) {
        // Managed dialogs keyed by number. showDialog caches each one, so most handlers call
        // removeDialog to make the next showDialog build it again with current data and default
        // selections.
        Dialog dialog;
        switch (aDialogID) {
            case 14:
                // Delete confirmation. The delete action is on the negative button and the 'no'
                // action on the positive one, so the attached listeners, not the button positions,
                // decide what happens.
                String warning = getResources().getString(R.string.cardholder_delete_confirmation_string);
                dialog = new AlertDialog.Builder(NewViewerActivity.this)
                        .setMessage(warning)
                        .setNegativeButton(getResources().getString(R.string.common_delete_label), mYesDeleteDialogListener)
                        .setPositiveButton(getResources().getString(R.string.common_no_label), mNoDeleteDialogListener)
                        .create();
                break;
            case 27:
                // Export menu. The item position aWhich is matched against the local constants
                // below, which must follow the order of EXPORT_MODE_ARRAY.
                String[] ptrLabels = getResources().getStringArray(R.array.EXPORT_MODE_ARRAY);
                dialog = new AlertDialog.Builder(NewViewerActivity.this)
                        .setTitle(R.string.dialog_title_export)
                        .setItems(ptrLabels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface aDialog, int aWhich) {
                                final int EXPORT_NATURAL_VCARD = 0;
                                final int EXPORT_VCARD = 1;
                                final int EXPORT_WCXF = 2;

                                WCXF_CardModel ptrCardModel;
                                BufferedWriter vCardBuff;
                                String message, filename, photo_filename;
                                switch (aWhich) {
                                    // WCXF export writes only this card's id into a new file under
                                    // folder mode 1, named by CommonUtility.getExportFileName, and
                                    // the toast shows the full path. Without a mounted SD card it
                                    // stops after the toast.
                                    case EXPORT_WCXF:
                                        if (!CommonUtility.hasMountedSDCard()) {
                                            Toast.makeText(NewViewerActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_LONG).show();
                                            break;
                                        }
                                        ptrCardModel = CommonUtility.getCardModel();
                                        if (ptrCardModel != null) {
                                            filename = CommonUtility.getAbsoluteFileName(NewViewerActivity.this, 1, CommonUtility.getExportFileName(), ".wcxf");
                                            ArrayList<String> aCardIDs = new ArrayList<>();
                                            aCardIDs.add(ptrCardModel.mWCCardInfo.mCardID);
                                            WCXF_Utility.exportWCXF(NewViewerActivity.this, filename, aCardIDs, null);
                                            message = getResources().getString(R.string.msg_export_success);
                                            message = message + "\n" + filename;
                                            Toast.makeText(NewViewerActivity.this, message, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(NewViewerActivity.this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_LONG).show();
                                        }

                                        break;
                                    // Plain vCard export to folder mode 2. The bytes of the card's
                                    // Photo.jpg are passed to VCardIO along with the card id; an
                                    // IOException while opening, writing or closing the file ends
                                    // in the failure toast.
                                    case EXPORT_VCARD:
                                        if (!CommonUtility.hasMountedSDCard()) {
                                            Toast.makeText(NewViewerActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_LONG).show();
                                            break;
                                        }
                                        try {
                                            ptrCardModel = CommonUtility.getCardModel();
                                            if (ptrCardModel != null) {
                                                filename = CommonUtility.getAbsoluteFileName(NewViewerActivity.this, 2, CommonUtility.getExportFileName(), ".vcf");
                                                photo_filename = CommonUtility.getAbsoluteFileName(NewViewerActivity.this, 0,
                                                        ptrCardModel.mWCCardInfo.mCardID, "Photo.jpg");

                                                byte[] photo = BitmapUtility.getPhotoFileFromPath(NewViewerActivity.this, photo_filename);
                                                vCardBuff = new BufferedWriter(new FileWriter(filename));
                                                if (vCardBuff != null) {
                                                    VCardIO.getInstance().doExport(NewViewerActivity.this, vCardBuff, ptrCardModel.mWCCardInfo.mCardID, photo);
                                                    vCardBuff.close();
                                                    message = getResources().getString(R.string.msg_export_success);
                                                    Toast.makeText(NewViewerActivity.this, message, Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(NewViewerActivity.this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_LONG).show();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Toast.makeText(NewViewerActivity.this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    // This choice opens the account and category picker (dialog
                                    // 29), which exports the card through
                                    // CommonUtility.doExportToContact.
                                    case EXPORT_NATURAL_VCARD:
                                        showDialog(29);
                                        break;
                                }
                                // Removed after any choice, including an SD card refusal, so the
                                // next showDialog(27) builds a fresh menu.
                                removeDialog(27);
                            }
                        }).create();
                break;
            case 25:
                // Share menu. SMS goes through the field-picker dialog, email attaches a new vCard
                // plus the front image file when it exists, and the third item mails a WCXF file
                // through makeWCXFtoMail.
                ptrLabels = getResources().getStringArray(R.array.SHARE_MODE_ARRAY);
                dialog = new AlertDialog.Builder(NewViewerActivity.this)
                        .setTitle(R.string.dialog_title_share)
                        .setItems(ptrLabels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface aDialog, int aWhich) {
                                final int LAUNCH_SMS = 0;
                                final int LAUNCH_EMAIL = 1;
                                final int LAUNCH_WCXF_MAIL = 2;

                                Intent getIntent;
                                WCXF_CardModel ptrCardModel;
                                ArrayList<Parcelable> uriList;
                                BufferedWriter vCardBuff;
                                String vcard_filename, filename, getText, photo_filename;
                                File ptrInputFile;
                                switch (aWhich) {
                                    case LAUNCH_SMS:
                                        showDialog(26);
                                        removeDialog(25);
                                        break;
                                    case LAUNCH_EMAIL: //share
                                        try {
                                            ptrCardModel = CommonUtility.getCardModel();
                                            if (ptrCardModel != null) {
                                                uriList = new ArrayList<>();
                                                // The vCard goes to a folder mode 4 path;
                                                // makeTempDirectory is called before the FileWriter
                                                // opens it, and the front image is attached straight
                                                // from the card's folder.
                                                vcard_filename = CommonUtility.getAbsoluteFileName(NewViewerActivity.this, 4, CommonUtility.getExportFileName(), ".vcf");
                                                photo_filename = CommonUtility.getAbsoluteFileName(NewViewerActivity.this, 0, ptrCardModel.mWCCardInfo.mCardID, "Photo.jpg");
                                                filename = CommonUtility.getAbsoluteFileName(NewViewerActivity.this, 0, ptrCardModel.mWCCardInfo.mCardID, "Front.jpg");
                                                CommonUtility.makeTempDirectory(NewViewerActivity.this);

                                                byte[] photo = BitmapUtility.getPhotoFileFromPath(NewViewerActivity.this, photo_filename);
                                                vCardBuff = new BufferedWriter(new FileWriter(vcard_filename));
                                                if (vCardBuff != null) {
                                                    VCardIO.getInstance().doExport(NewViewerActivity.this, vCardBuff, ptrCardModel.mWCCardInfo.mCardID, photo);
                                                    vCardBuff.close();
                                                    uriList.add(Uri.parse("file://" + vcard_filename));
                                                }

                                                // Remembered so the chooser result for request 1000
                                                // can reset it.
                                                mSendFilePath = vcard_filename;

                                                ptrInputFile = new File(filename);
                                                if (ptrInputFile != null && ptrInputFile.exists()) {
                                                    uriList.add(Uri.parse("file://" + filename));
                                                }

                                                // The text body holds the card's field values (null
                                                // mask, last argument true) next to the attachments,
                                                // and the chooser returns through onActivityResult
                                                // as request 1000. An IOException skips the send but
                                                // the menu is still removed.
                                                if (uriList.size() > 0) {
                                                    getIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                                    if (getIntent != null) {
                                                        getIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                                                        getIntent.setType("text/plain");
                                                        getText = CommonUtility.getSelectedFieldValues(NewViewerActivity.this, null, ptrCardModel.mWCCardInfo.mCardID, true);
                                                        getIntent.putExtra(Intent.EXTRA_TEXT, getText);
                                                        startActivityForResult(Intent.createChooser(getIntent, null), 1000);
                                                    }
                                                }
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        removeDialog(25);
                                        break;
                                    case LAUNCH_WCXF_MAIL:
                                        // Removed before the SD card check, so the menu closes
                                        // even when only the toast follows.
                                        removeDialog(25);
                                        if (!CommonUtility.hasMountedSDCard()) {
                                            Toast.makeText(NewViewerActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_LONG).show();
                                            break;
                                        }
                                        makeWCXFtoMail();
                                        break;
                                }
                            }
                        }).create();
                break;
            case 26: //Share fields
                // Every build resets all eight ticks to true, and both buttons remove the dialog,
                // so each showing starts with every field selected. The click listener keeps
                // mFieldCheckStatus in step with the boxes for mYesShareDialogListener to read.
                for (int i = 0; i < 8; i++) {
                    mFieldCheckStatus[i] = true;
                }
                mFieldLabels = getResources().getStringArray(R.array.SHARE_FIELDS_ARRAY);
                dialog = new AlertDialog.Builder(NewViewerActivity.this)
                        .setTitle(R.string.dialog_title_share)
                        .setNegativeButton(getResources().getString(R.string.common_share_label), mYesShareDialogListener)
                        .setPositiveButton(getResources().getString(R.string.common_no_label), mNoShareDialogListener)
                        .setMultiChoiceItems(mFieldLabels, mFieldCheckStatus, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface aDialog, int aWhich, boolean aIsChecked) {
                                mFieldCheckStatus[aWhich] = aIsChecked;
                            }
                        })
                        .create();
                break;
            case 29:
                // Built by CreateAccountDLG, which reloads the account and group lists on each
                // build.
                dialog = CreateAccountDLG();
                break;
            case 37:
                // Add-image choice: position 0 opens the camera and 1 the album, and both set
                // Global.mAddImageMode first; onResume clears that flag again unless a row action
                // is pending.
                String[] DialogButton = getResources().getStringArray(R.array.ADD_CARD_IMAGE_ARRAY);
                dialog = new AlertDialog.Builder(NewViewerActivity.this)
                        .setItems(DialogButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface aDialog, int aWhich) {
                                switch (aWhich) {
                                    case 0: // camera
                                        Global.mAddImageMode = true;
                                        onCameraButton();
                                        break;
                                    case 1: // album
                                        Global.mAddImageMode = true;
                                        onAlbumButton();
                                        break;
                                }
                            }
                        }).create();
                break;
            case 90:
                // Plain message dialog; its OK button only closes it, and it can also be
                // cancelled.
                dialog = new AlertDialog.Builder(NewViewerActivity.this).setMessage(getResources().getString(R.string.Com_no_sync_cant_modify))
                        .setPositiveButton(getResources().getString(R.string.common_ok_label), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .setCancelable(true).create();
                break;
            default:
                // Any other id goes to the platform's default, which returns null.
                dialog = super.onCreateDialog(aDialogID);
                break;
        }
        return (dialog);
    }

    /**
     * Writes this card into a WCXF file, attaches it to a send-multiple intent with the card's
     * field values as text, and opens a chooser with request code 1000. mSendFilePath is set
     * before the export, so it holds the path even when the model is null and nothing is sent.
     */
    private void makeWCXFtoMail() {
        String getText;
        WCXF_CardModel ptrCardModel;
        String wcxf_filename;
        ArrayList<Parcelable> uriList = new ArrayList<>();
        wcxf_filename = CommonUtility.getAbsoluteFileName(NewViewerActivity.this, 4, CommonUtility.getExportFileName(), ".wcxf");

        CommonUtility.makeTempDirectory(NewViewerActivity.this);
        mSendFilePath = wcxf_filename;

        ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel != null) {
            ArrayList<String> aCardIDs = new ArrayList<>();
            aCardIDs.add(ptrCardModel.mWCCardInfo.mCardID);
            WCXF_Utility.exportWCXF(NewViewerActivity.this, wcxf_filename, aCardIDs, null);
            uriList.add(Uri.parse("file://" + wcxf_filename));
        }

        if (uriList.size() > 0) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            if (emailIntent != null) {
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                emailIntent.setType("text/plain");
                ptrCardModel = CommonUtility.getCardModel();
                if (ptrCardModel != null) {
                    getText = CommonUtility.getSelectedFieldValues(NewViewerActivity.this, null, ptrCardModel.mWCCardInfo.mCardID, true);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, getText);
                }
                startActivityForResult(Intent.createChooser(emailIntent, null), 1000);
            }
        }
    }

    private void onCameraButton() {
        // Without a rear camera only a toast appears and no global mode changes. Otherwise the
        // photo mode and card image operate mode are stored in Global before the camera starts,
        // with operate mode 1001 here against 1000 in onAlbumButton.
        if (!Global.mHasRearCam) {
            toast(R.string.no_rear_camera);
        } else {
            Global.mPhotoMode = 2000;
            Global.mCardImageOperateMode = 1001;
            CommonUtility.startCameraActivity(NewViewerActivity.this, Camera.class, false, true, 1);
        }
    }

    private void onAlbumButton() {
        // Same photo mode as the camera path but operate mode 1000, then the album is opened.
        Global.mPhotoMode = 2000;
        Global.mCardImageOperateMode = 1000;
        CommonUtility.startAlbum(NewViewerActivity.this, false);
    }

    private void toast(int strId) {
        Toast.makeText(this, strId, Toast.LENGTH_LONG).show();
    }


    private void switchCardImage() {
        // Toggles between the front and rear images, decoded at the card image size. The side flag
        // changes only when the other side's bytes exist and decoding did not throw, so a failed
        // decode leaves both the shown image and mIsFront as they were.
        WCXF_CardModel cardModel = CommonUtility.getCardModel();
        boolean isChange = false;
        try {
            if (mIsFront) {
                if (cardModel.mWCCardRecogInfo.mCardImageRear != null) {
                    mCardImageBitmap = BitmapUtility.loadBitmapFromData(cardModel.mWCCardRecogInfo.mCardImageRear, (int) CARD_IMAGE_WIDTH,
                            (int) CARD_IMAGE_HEIGHT);
                    mIsFront = false;
                    isChange = true;
                }
            } else {
                if (cardModel.mWCCardRecogInfo.mCardImageFront != null) {
                    mCardImageBitmap = BitmapUtility.loadBitmapFromData(cardModel.mWCCardRecogInfo.mCardImageFront, (int) CARD_IMAGE_WIDTH,
                            (int) CARD_IMAGE_HEIGHT);
                    mIsFront = true;
                    isChange = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isChange) {
            mImageViewCardImage.setImageBitmap(mCardImageBitmap);
        }
    }

    // Init view size.
    private void initView() {
        // Runs on every full resume, so changes made to the card elsewhere, such as in the editor,
        // show when the user returns.
        WCXF_CardModel cardModel = CommonUtility.getCardModel();
        Log.d("20180321devLog", "NewViewer mCreateTime: " + cardModel.mWCCardInfo.mCreateTime);
        // Any rear image array, even an empty one, counts as a rear side and shows the turn-over
        // button.
        if (cardModel.mWCCardRecogInfo.mCardImageRear != null) {
            mHasRear = true;
            mButtonTurnOver.setVisibility(View.VISIBLE);
        } else {
            mHasRear = false;
            mButtonTurnOver.setVisibility(View.GONE);
        }
        mGradientFL.setVisibility(View.VISIBLE);

        // The container width is read here, in onResume; before the layout has been measured it
        // is 0, so the screen width is used instead. Card image sizes below depend on it.
        DISPLAY_WIDTH = mContainerFL.getWidth();
        // Sizes are recomputed on each rebuild, so a new screen width after rotation is picked up.
        if (DISPLAY_WIDTH <= 0) {
            DISPLAY_WIDTH = getResources().getDisplayMetrics().widthPixels;
        }
        DISPLAY_HEIGHT = getResources().getDisplayMetrics().heightPixels;
        STATUS_BAR_HEIGHT = getStatusBarHeight();
        // Collapsed toolbar height, the floor the header shrinks to while scrolling.
        TOOLBAR_HEIGHT_MIN = getResources().getDimension(R.dimen.height_toolbar);

        CARD_IMAGE_WIDTH = DISPLAY_WIDTH;
        // Example: a 1080 x 1920 display gives a card image 1080 px wide and 633.6 px high.
        CARD_IMAGE_HEIGHT = DISPLAY_HEIGHT * CARD_IMAGE_HEIGHT_RATIO;

        mMaskFL.setVisibility(View.GONE);
        // The image view gets the computed height; the scroll listener later moves its top margin
        // for the parallax effect.
        mImageViewCardImage.getLayoutParams().height = (int) CARD_IMAGE_HEIGHT;
        mImageViewCardImage.requestLayout();

        float TITLE_HEIGHT = getResources().getDimension(R.dimen.height_cardviewer_title);
        // Expanded header height, card image plus title strip. With a 633.6 px image and a 150 px
        // title it is 783.6 px, cast to 783 where it becomes a layout height.
        TOOLBAR_HEIGHT_MAX = CARD_IMAGE_HEIGHT + TITLE_HEIGHT;

        mToolBar.getLayoutParams().height = (int) TOOLBAR_HEIGHT_MAX;
        mToolBar.requestLayout();
        // The background starts transparent and the shadow hidden, matching scroll position 0.
        mToolBarBackground.setAlpha(0f);
        mToolBarBackground.getLayoutParams().height = (int) TOOLBAR_HEIGHT_MAX;
        mToolBarBackground.requestLayout();
        mToolbarShadow.setVisibility(View.INVISIBLE);

        // The list's first child is a spacer as tall as the expanded header, so the first field
        // row starts just below the header.
        mScrollInnerCardImageFL.getLayoutParams().height = (int) TOOLBAR_HEIGHT_MAX;

        final float PROFILE_WIDTH = getResources().getDimension(R.dimen.width_cardviewer_profile);
        final float PROFILE_HEIGHT = getResources().getDimension(R.dimen.height_cardviewer_profile);
        setIDImage();

        // The name width moves linearly from NAME_WIDTH_MAX when open (full width minus the
        // profile area and 8 dp) to NAME_WIDTH_MIN when collapsed (full width minus four toolbar
        // button areas).
        final float NAME_WIDTH_MAX = CARD_IMAGE_WIDTH - getResources().getDimension(R.dimen.width_cardviewer_profile_area) - convertDpToPixel(8f, this);
        final float NAME_WIDTH_MIN = CARD_IMAGE_WIDTH - getResources().getDimension(R.dimen.width_toolbar_button_area) * 4;
        mFrameName.getLayoutParams().width = (int) NAME_WIDTH_MAX;
        ViewGroup.MarginLayoutParams paramsText = (ViewGroup.MarginLayoutParams) mFrameName.getLayoutParams();
        paramsText.setMargins((int) getResources().getDimension(R.dimen.width_cardviewer_profile_area), 0, 0, 0);
        mFrameName.setLayoutParams(paramsText);
        // The main name stays at 20 sp; only the phonetic line's size follows the scroll.
        mTextMainName.setTextSize(20);
        mTextMainName.setEllipsize(TextUtils.TruncateAt.END);
        mTextMainPhoneticName.setTextSize(20);
        mFrameName.setVisibility(View.VISIBLE);

        // Map Y axis to alpha
        final float ANIMATION_HEIGHT_MAX = CARD_IMAGE_HEIGHT + TITLE_HEIGHT - TOOLBAR_HEIGHT_MIN;

        // Returning to the top keeps the list in step with the header, which was just set to its
        // expanded state.
        mScrollViewExt.smoothScrollTo(0, 0);
        mScrollViewExt.setHorizontalScrollBarEnabled(false);
        // Every header effect is derived from the scroll offset y on each scroll change; the
        // listener keeps no state of its own besides mRatio.
        mScrollViewExt.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {

                ViewGroup.MarginLayoutParams paramsImage = (ViewGroup.MarginLayoutParams) mImageViewCardImage.getLayoutParams();
                // Parallax: the card image moves up at 30 percent of the scroll distance, so y =
                // 300 gives a top margin of -90 px.
                paramsImage.setMargins(0, (int) (-y * 0.3), 0, 0);
                mImageViewCardImage.setLayoutParams(paramsImage);

                // The header height follows the scroll down to the collapsed floor. With MAX 783.6
                // and MIN 168 px, y = 300 gives 483 px, and any y of 615.6 or more gives 168.
                mToolBar.getLayoutParams().height = (int) Math.max(TOOLBAR_HEIGHT_MIN, TOOLBAR_HEIGHT_MAX - y);
                mToolBarBackground.getLayoutParams().height = (int) Math.max(TOOLBAR_HEIGHT_MIN, TOOLBAR_HEIGHT_MAX - y);

                // Map the Y axis to alpha
                mRatio = Math.min(ANIMATION_HEIGHT_MAX - 0, y) / (ANIMATION_HEIGHT_MAX - 0);
                // mRatio reaches 1 once y reaches ANIMATION_HEIGHT_MAX and stays there. With 615.6
                // px, y = 300 gives 0.487, which becomes the background alpha.
                mToolBarBackground.setAlpha(mRatio);

                // show the shadow when totalbar has no transparent
                mToolbarShadow.setVisibility(mToolBarBackground.getAlpha() == 1.0f ? View.VISIBLE : View.INVISIBLE);

                // Map the Y axis to font size.
                mTextMainPhoneticName.setTextSize((1 - mRatio) * (float) 20.0);

                // Map the Y axis to image width and height, also need to set center in dpi.
                mImageViewProfile.getLayoutParams().width = (int) (PROFILE_WIDTH * (1 - mRatio));
                // The profile photo shrinks with (1 - mRatio): at mRatio 0.487 a 96 px photo
                // becomes 49 px, and at 1 it is 0 px wide and high.
                mImageViewProfile.getLayoutParams().height = (int) (PROFILE_HEIGHT * (1 - mRatio));
                mImageViewProfile.requestLayout();

                // The turn-over button comes back when scrolling returns below
                // CARD_IMAGE_SWITCH_RATIO, but only for cards with a rear image.
                if (mHasRear) {
                    mButtonTurnOver.setVisibility(mRatio < CARD_IMAGE_SWITCH_RATIO ? View.VISIBLE : View.GONE);
                }

                // Map the Y axis to Name width.
                mFrameName.getLayoutParams().width = (int) (NAME_WIDTH_MAX - (NAME_WIDTH_MAX - NAME_WIDTH_MIN) * mRatio);
                // The left margin is the larger of 48 dp and the photo width plus twice 16 dp, so
                // the name keeps clear of the shrinking photo. At 480 dpi 48 dp is 144 px; a 49 px
                // photo gives 49 + 96 = 145 px.
                ViewGroup.MarginLayoutParams paramsText = (ViewGroup.MarginLayoutParams) mFrameName.getLayoutParams();
                paramsText.setMargins((int) Math.max(convertDpToPixel(48f, NewViewerActivity.this), mImageViewProfile.getLayoutParams().width + convertDpToPixel(16f, NewViewerActivity.this) * 2), 0, 0, 0);
                mFrameName.setLayoutParams(paramsText);
            }
        });

        // Rows are rebuilt after the header, so the list's spacer and padding use the new
        // TOOLBAR_HEIGHT_MAX.
        createFieldListLayouts();
        mScrollInnerFiledLL.clearFocus();

        mButtonNote.setVisibility(View.GONE);
        mButtonOther.setVisibility(View.VISIBLE);
    }

    // Set the mTopSheet view.
    private void createTopSheet(int aNumColumns) {
        // Positions of the sheet items; they must match the order of the drawable and string
        // arrays passed to TopSheet.
        final int EDIT = 0;
        final int SOCIAL = 1;
        final int EXPORT = 2;
        final int SHARE = 3;
        final int DELETE = 4;

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        mTopSheet = new TopSheet(this, layoutInflater, new int[]{R.drawable.selector_sheet_item_edit, R.drawable.selector_sheet_item_search_social,
                R.drawable.selector_sheet_item_export, R.drawable.selector_sheet_item_share, R.drawable.selector_sheet_item_delete},
                new int[]{R.string.Data_Edit, R.string.Data_SocialSearch, R.string.dialog_title_export, R.string.common_share_label, R.string.common_delete_label},
                aNumColumns, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case EDIT:
                        int returnCodeEdit;
                        // Editing needs write status 1. Any other code has already shown its
                        // toast, and the early return below also skips dismissing the sheet, which
                        // stays open.
                        returnCodeEdit = getButtonWritePermissionStatus(false, true);

                        if (returnCodeEdit == 1) {
                            // Editor mode: kept at 4 if already 4, else 2; an unverified card
                            // forces 4; then a synced card (mIsSync not 0) is set back to 2, while
                            // an unsynced one keeps its mode and gets update option 0. So an
                            // unverified synced card opens in mode 2 and an unverified unsynced
                            // one in mode 4.
                            if (Global.mEditorMode != 4) {
                                Global.mEditorMode = 2;
                            }
                            WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
                            boolean getIsUnverified = WCXF_Utility.isUnverifiedCard(NewViewerActivity.this, ptrCardModel.mWCCardInfo.mCardID);
                            if (getIsUnverified) {
                                Global.mEditorMode = 4;
                            }
                            if (ptrCardModel.mWCCardInfo.mIsSync == 0) {
                                Global.mUpdateOption = 0;
                            } else {
                                Global.mEditorMode = 2;
                            }
                            // Images and card model are backed up before the editor opens.
                            CommonUtility.backUpAllImages(NewViewerActivity.this);
                            // The editor's discard puts this copy back.
                            WCXF_Utility.backupCardModel(ptrCardModel);
                            CommonUtility.startActivity(NewViewerActivity.this, NewEditorActivity.class, false);
                        } else {
                            return;
                        }
                        break;
                    case SOCIAL:
                        new AlertDialog.Builder(NewViewerActivity.this).setCancelable(true)
                                .setTitle(R.string.Data_SocialSearch)
                                .setItems(new String[]{getResources().getString(R.string.Com_Facebook), getResources().getString(R.string.Com_Twitter), getResources().getString(R.string.Com_LinkedIn)}, new DialogInterface.OnClickListener() {
                                    @Override
                                    @SuppressWarnings("deprecation")
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                // The Facebook query falls back in order: display
                                                // name, then the mailto field (type 7) with subtype
                                                // 702, 701, 703, then the first type-2 field; the
                                                // first non-empty value is used. Only a null result
                                                // stops the search; an empty string still opens the
                                                // query.
                                                String getItem = getFullName();
                                                if (getItem == null || getItem.length() == 0) {
                                                    getItem = getFieldValueByType2(7, 702);
                                                }

                                                if (getItem == null || getItem.length() == 0) {
                                                    getItem = getFieldValueByType2(7, 701);
                                                }

                                                if (getItem == null || getItem.length() == 0) {
                                                    getItem = getFieldValueByType2(7, 703);
                                                }

                                                if (getItem == null || getItem.length() == 0) {
                                                    getItem = getFieldValueByType2(2, -1);
                                                }

                                                if (getItem != null) {
                                                    String website = QUERY_URL_FACEBOOK + getItem;
                                                    Log.d("20180202devLog", "website: " + website);
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
                                                }
                                                break;
                                            case 1:
                                                // Twitter uses the display name or else the first
                                                // type-7 value, URL-encoded as UTF-8; if encoding
                                                // throws, the raw text goes into the query.
                                                getItem = getFullName();

                                                if (getItem == null || getItem.length() == 0) {
                                                    getItem = getFieldValueByType(7, -1);
                                                }

                                                if (getItem != null) {
                                                    String getUTF8 = getItem;
                                                    try {
                                                        getUTF8 = URLEncoder.encode(getItem, "UTF-8");
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    }
                                                    String website = "http://mobile.twitter.com/search?q=" + getUTF8;
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
                                                }
                                                break;
                                            case 2:
                                                String getFirstName, getLastName;
                                                // First and last names come from mData2 and mData4
                                                // of the first type-1 field. The search opens when
                                                // at least one is non-null and they are not both
                                                // empty strings.
                                                getFirstName = getFieldValueByType(1, 1001);
                                                getLastName = getFieldValueByType(1, 1003);

                                                if ((getFirstName != null || getLastName != null) && !(getFirstName != null && getFirstName.length() == 0 && getLastName != null && getLastName.length() == 0)) {
                                                    String website = "http://www.linkedin.com/pub/dir/?first=" + getFirstName + "&last=" + getLastName;
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
                                                }
                                                break;
                                        }
                                    }
                                }).show();
                        break;
                    case EXPORT:
                        // Export, share and delete only open their dialogs; the work happens in
                        // the dialog listeners.
                        showDialog(27);
                        break;
                    case SHARE:
                        showDialog(25);
                        break;
                    case DELETE:
                        showDialog(14);
                        break;
                }
                // The sheet is dismissed after every item except a refused edit, which returned
                // above.
                if (mTopSheet != null && mTopSheet.isShowing())
                    mTopSheet.dismiss();
            }
        });
    }

    // Get main name of card
    private String getFullName() {
        // Returns the mDisplayName that setMainName recomputes from first, middle and last name on
        // every rebuild; null when there is no model.
        String mainName = null;
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel != null) {
            mainName = ptrCardModel.mWCCardInfo.mDisplayName;
        }

        return (mainName);
    }

    // Get the value of field.
    private String getFieldValueByType(int aFieldType, int aFieldSubType) {
        // Scans fields in list order and stops at the first one of the given type: subtype -1
        // returns its mFieldValue, 1001 its mData2 and 1003 its mData4. For any other subtype
        // nothing is taken and the scan runs to the end, so the result is null.
        String value = null;

        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel != null) {
            WCCardField ptrField;
            int nSize = ptrCardModel.mWCCardField.size();
            for (int i = 0; i < nSize; i++) {
                ptrField = ptrCardModel.mWCCardField.get(i);
                if (ptrField != null) {
                    if (ptrField.mFieldType == aFieldType) {
                        if (aFieldSubType == -1) {
                            value = ptrField.mFieldValue;
                            break;
                        }
                        if (aFieldSubType == 1001) {
                            value = ptrField.mData2;
                            break;
                        }
                        if (aFieldSubType == 1003) {
                            value = ptrField.mData4;
                            break;
                        }
                    }
                }
            }
        }

        return value;
    }

    // Get the value of field.
    private String getFieldValueByType2(int aFieldType, int aFieldSubType) {
        // Unlike getFieldValueByType this one matches mFieldSubtype: -1 takes the first field of
        // the type, otherwise the first of that type whose subtype equals aFieldSubType. The value
        // is mFieldValue, or null when nothing matches.
        String value = null;
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel != null) {
            WCCardField ptrField;
            int nSize = ptrCardModel.mWCCardField.size();
            for (int i = 0; i < nSize; i++) {
                ptrField = ptrCardModel.mWCCardField.get(i);
                if (ptrField != null) {
                    if (ptrField.mFieldType == aFieldType) {
                        if (aFieldSubType == -1) {
                            value = ptrField.mFieldValue;
                            break;
                        }

                        if (ptrField.mFieldSubtype == aFieldSubType) {
                            value = ptrField.mFieldValue;
                            break;
                        }
                    }
                }
            }
        }
        return (value);
    }

    // Set the Id image.
    private void setIDImage() {
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel == null || ptrCardModel.mWCCardInfo == null) {
            return;
        }

        // Any earlier photo is recycled and dropped before a new one is loaded, since every
        // rebuild calls this again.
        if (mPhoto != null && !mPhoto.isRecycled()) {
            mPhoto.recycle();
        }
        mPhoto = null;
        // The photo is decoded at the profile view's size: public cards from the model's bytes,
        // other cards from Photo.jpg in the card's folder. A decoding exception is logged and
        // leaves mPhoto null.
        if (ptrCardModel.mWCCardInfo.mPhotoImage != null) {
            int getViewWidth, getViewHeight;
            getViewWidth = (int) (getResources().getDimension(R.dimen.width_cardviewer_profile));
            getViewHeight = (int) (getResources().getDimension(R.dimen.height_cardviewer_profile));
            if (mIsPublicCard) {
                try {
                    mPhoto = BitmapUtility.loadBitmapFromData(ptrCardModel.mWCCardInfo.mPhotoImage, getViewWidth, getViewHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String getFileName = CommonUtility.getAbsoluteFileName(this, 0, ptrCardModel.mWCCardInfo.mCardID, "Photo.jpg");
                try {
                    mPhoto = BitmapUtility.loadBitmapFromFile(getFileName, getViewWidth, getViewHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Without a photo, or when decoding failed, the default profile drawable is shown.
        if (mPhoto == null) {
            mPhoto = BitmapUtility.drawableToBitmap(getResources().getDrawable(R.drawable.ic_no_profile_editor));
        }

        if (mPhoto != null) {
            mImageViewProfile.setImageBitmap(mPhoto);
        }
    }

    // Create field list layouts.
    private void createFieldListLayouts() {
        // All rows are cleared first, so rebuilding on each resume never duplicates them.
        mScrollInnerFiledLL.removeAllViews();

        // The profile name and turn-over button are removed and added back, which keeps them as
        // the toolbar's last two children, drawn above its background and buttons.
        if (mToolBar != null) {
            mToolBar.removeView(mProfileName);
            mToolBar.removeView(mButtonTurnOver);
        }
        if (mNameLandscapeFrame != null) {
            mNameLandscapeFrame.removeAllViews();
            mNameLandscapeFrame = null;
        }

        if (mToolBar != null) {
            mToolBar.addView(mProfileName);
            mToolBar.addView(mButtonTurnOver);
        }

        // The header spacer is always the list's first child.
        mScrollInnerFiledLL.addView(mScrollInnerCardImageFL);

        // Sections follow a fixed order: extra names, phones, emails, organizations, addresses,
        // web links, instant messaging, birthday, dates, category path, owner, then corporate
        // number, nickname, custom fields and notes. Each builder appends to the same list, so
        // moving a call moves its section.
        setMainName();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        setNormalFieldView(layoutInflater, 1);
        setActionFieldView(layoutInflater, 6);
        setActionFieldView(layoutInflater, 7);
        setNormalFieldView(layoutInflater, 100);
        setActionFieldView(layoutInflater, 3);
        setActionFieldView(layoutInflater, 8);
        setNormalFieldView(layoutInflater, 9);
        setNormalFieldView(layoutInflater, 16);
        setNormalFieldView(layoutInflater, 10);
        setGroupView(layoutInflater);
        setOwnerView(layoutInflater);
        setOtherFieldView(layoutInflater, 14);
        setOtherFieldView(layoutInflater, 15);
        setOtherFieldView(layoutInflater, 1000);
        setOtherFieldView(layoutInflater, 11);

        // A closing line ends the list after the last section.
        FrameLayout endSections = (FrameLayout) layoutInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(this), false);
        mScrollInnerFiledLL.addView(endSections);

        // Reset after the last setOtherFieldView call so the next rebuild again gives the icon to
        // the first row of those sections.
        mHasOtherIcon = false;

        // Pad the list with a blank view so it can scroll the toolbar fully collapsed.
        mScrollInnerFiledLL.post(new Runnable() {
            // Runs after the list has been laid out, when getHeight is known. If the rows below
            // the header are shorter than the space under the collapsed toolbar, a white view
            // fills the gap so the list can scroll far enough to collapse the header. Example:
            // 1920 - 72 - 168 = 1680 px of space and a 1500 px list with a 783 px header leaves
            // 717 px of rows, so a 963 px view is added.
            public void run() {
                if ((DISPLAY_HEIGHT - STATUS_BAR_HEIGHT - (int) TOOLBAR_HEIGHT_MIN) > (mScrollInnerFiledLL.getHeight() - (int) TOOLBAR_HEIGHT_MAX)) {
                    int fillHeight = DISPLAY_HEIGHT - STATUS_BAR_HEIGHT - (int) TOOLBAR_HEIGHT_MIN - (mScrollInnerFiledLL.getHeight() - (int) TOOLBAR_HEIGHT_MAX);
                    View viewFill = new View(NewViewerActivity.this);
                    viewFill.setBackgroundColor(getResources().getColor(R.color.white_color));
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fillHeight);
                    viewFill.setLayoutParams(params);
                    mScrollInnerFiledLL.addView(viewFill);
                }
            }
        });
    }


    // Set the name view.
    private void setMainName() {
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel == null || ptrCardModel.mWCCardInfo == null) {
            return;
        }

        // Recomputes mDisplayName in the shared model with the user's name-order preference;
        // getFullName and the social searches read this stored value.
        ptrCardModel.mWCCardInfo.mDisplayName = WCXF_Utility.getCombinedName(
                ptrCardModel.mWCCardInfo.mFirstName, ptrCardModel.mWCCardInfo.mMiddleName, ptrCardModel.mWCCardInfo.mLastName,
                PreferenceInfo.getInstance().getIndexByName(this));

        String name;
        // With a main-name field, the header text uses the east-name order when first, middle or
        // last name holds CJK text and the regular order otherwise; without such a field it shows
        // mDisplayName.
        WCCardField ptrCardField = WCXF_Utility.getMainName(ptrCardModel);
        if (ptrCardField != null) {
            boolean getIsCJKName;
            if (WCXF_Utility.isCJKString(ptrCardModel.mWCCardInfo.mFirstName)
                    || WCXF_Utility.isCJKString(ptrCardModel.mWCCardInfo.mMiddleName)
                    || WCXF_Utility.isCJKString(ptrCardModel.mWCCardInfo.mLastName)) {
                getIsCJKName = true;
            } else {
                getIsCJKName = false;
            }
            if (getIsCJKName) {
                name = WCXF_Utility.getViewerCombinedMainName(this, ptrCardField, PreferenceInfo.getInstance().getIndexByEastName(this));
            } else {
                name = WCXF_Utility.getViewerCombinedMainName(this, ptrCardField, PreferenceInfo.getInstance().getIndexByName(this));
            }
        } else {
            name = ptrCardModel.mWCCardInfo.mDisplayName;
        }

        mTextMainName.setText(name);
        mTextMainName.setEllipsize(TextUtils.TruncateAt.END);
        mTextMainPhoneticName.setVisibility(View.GONE);
        mTextMainPhoneticName.setText("J");
    }

    /**
     * Adds the rows of one field type and returns how many were added. Rows after the first are
     * preceded by a sub-section line, the icon is set only while no row has been added yet, and
     * the group ends with an end line once any row had text.
     */
    private int setNormalFieldView(LayoutInflater aInflater, int aFieldType) {
        int count = 0;
        boolean hasItem = false;
        boolean needEndLine = false;
        LinearLayout subSection;
        FrameLayout endSection;
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        WCCardField ptrCardField;
        int nFieldSize = ptrCardModel.mWCCardField.size();

        // Type 100 is not read from the fields themselves: it builds one row per organization by
        // grouping the fields of types 2, 4 and 5, read below as company, department and job
        // title, on their mData11 id, in order of first appearance.
        if (aFieldType == 100) {
            // Collect the distinct organization ids of company, department and job title fields.
            ArrayList<String> getOrganizationTable = new ArrayList<>();
            for (WCCardField ptrField : ptrCardModel.mWCCardField) {
                if (ptrField.mFieldType == 2
                        || ptrField.mFieldType == 4
                        || ptrField.mFieldType == 5) {
                    boolean isFound = false;
                    for (String ptrID : getOrganizationTable) {
                        // Fields without an id share a single null entry.
                        if (TextUtils.equals(ptrID, ptrField.mData11)) {
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        getOrganizationTable.add(ptrField.mData11);
                    }
                }
            }

            LinearLayout getLayout;
            for (String getOrganizationID : getOrganizationTable) {
                getLayout = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(this), false);
                getLayout.setId(getViewID());
                if (getLayout != null) {

                    TextView text = getLayout.findViewById(R.id.textView_Text);
                    ImageView avatar = getLayout.findViewById(R.id.imageView_Profiles);

                    String getCompanyValue = "";
                    String getJobTitleValue = "";
                    String getDepartmentValue = "";
                    // Within one organization id, a later field of the same type overwrites an
                    // earlier one, so the last company, department or job title with that id wins.
                    for (WCCardField ptrFindCardField : ptrCardModel.mWCCardField) {
                        if (TextUtils.equals(ptrFindCardField.mData11, getOrganizationID)) {
                            if (ptrFindCardField.mFieldType == 2) {
                                getCompanyValue = ptrFindCardField.mFieldValue;

                            } else if (ptrFindCardField.mFieldType == 4) {
                                getDepartmentValue = ptrFindCardField.mFieldValue;

                            } else if (ptrFindCardField.mFieldType == 5) {
                                getJobTitleValue = ptrFindCardField.mFieldValue;
                            }
                        }
                    }
                    // Non-empty parts are joined with newlines in the order company, department,
                    // job title. Company 'A' and title 'B' without a department give 'A' and 'B'
                    // on two lines.
                    String getValue = "";
                    if (getCompanyValue != null && getCompanyValue.length() > 0) {
                        getValue += getCompanyValue;
                        if ((getDepartmentValue != null && getDepartmentValue.length() > 0) ||
                                (getJobTitleValue != null && getJobTitleValue.length() > 0)) {
                            getValue += "\n";
                        }
                    }
                    if (getDepartmentValue != null && getDepartmentValue.length() > 0) {
                        getValue += getDepartmentValue;
                        if (getJobTitleValue != null && getJobTitleValue.length() > 0) {
                            getValue += "\n";
                        }
                    }
                    if (getJobTitleValue != null && getJobTitleValue.length() > 0) {
                        getValue += getJobTitleValue;
                    }
                    text.setText(getValue);
                    // An organization whose parts are all empty adds no row and does not count.
                    if (getValue.length() > 0) {
                        Log.d("20171228devLoga", "a");
                        needEndLine = true;
                        if (count == 0) {
                            avatar.setImageResource(R.drawable.ic_organization);
                        }
                        if (count != 0) {
                            Log.d("20171228devLoga", "b");
                            subSection = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_section_sub, new FrameLayout(this), false);
                            mScrollInnerFiledLL.addView(subSection);
                        }
                        mScrollInnerFiledLL.addView(getLayout);
                        count++;
                    }
                }
            }

            if (needEndLine) {
                Log.d("20171228devLoga", "c");
                endSection = (FrameLayout) aInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(this), false);
                mScrollInnerFiledLL.addView(endSection);
            }
        } else {
            for (int i = 0; i < nFieldSize; ++i) {
                ptrCardField = ptrCardModel.mWCCardField.get(i);
                if (ptrCardField != null && ptrCardField.mFieldType == aFieldType) {
                    LinearLayout getLayout = null;
                    // Only the first space-separated token is kept and the text up to its first
                    // '-' is dropped, so '1990-05-12 00:00' shows as '05-12'. A token without '-'
                    // gives indexOf -1 and begin 0, so it shows whole.
                    if (aFieldType == 16) {
                        getLayout = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(this), false);
                        getLayout.setId(getViewID());
                        String getDate[] = ptrCardField.mFieldValue.split(" ");
                        if (getDate != null) {
                            int begin = getDate[0].indexOf("-") + 1;
                            TextView text = getLayout.findViewById(R.id.textView_Text);
                            text.setText(getDate[0].trim().substring(begin));
                            ImageView avatar = getLayout.findViewById(R.id.imageView_Profiles);
                            if (count == 0) {
                                avatar.setImageResource(R.drawable.ic_birthday);
                            }
                            if (!text.getText().toString().trim().equals("") && !text.getText().toString().trim().isEmpty()) {
                                hasItem = true;
                                needEndLine = true;
                            }
                        }
                    } else if (aFieldType == 10) {
                        getLayout = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(this), false);
                        getLayout.setId(getViewID());
                        String title = "";
                        String date = "";
                        // Subtype 1002 gets the anniversary label and 1003 the other label; any
                        // other subtype leaves the label empty.
                        if (ptrCardField.mFieldSubtype == 1002) {
                            title = getResources().getString(R.string.common_anniversary_label);
                        } else if (ptrCardField.mFieldSubtype == 1003) {
                            title = getResources().getString(R.string.common_other_label);
                        }
                        // Only the date part before the first space is shown as the primary text.
                        String getDate[] = ptrCardField.mFieldValue.split(" ");
                        if (getDate != null) {
                            date = getDate[0].trim();
                            hasItem = true;
                            needEndLine = true;
                        }
                        TextView primaryText = getLayout.findViewById(R.id.textView_PrimaryTextLefts);
                        TextView secondaryText = getLayout.findViewById(R.id.textView_SecondaryTexts);
                        ImageView avatar = getLayout.findViewById(R.id.imageView_Profiless);

                        primaryText.setText(date);
                        secondaryText.setText(title);
                        if (count == 0) {
                            avatar.setImageResource(R.drawable.ic_date);
                        }
                    } else if (aFieldType == 9) {
                        getLayout = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(this), false);
                        getLayout.setId(getViewID());

                        ImageView avatar = getLayout.findViewById(R.id.imageView_Profiless);
                        TextView primaryText = getLayout.findViewById(R.id.textView_PrimaryTextLefts);
                        TextView secondaryText = getLayout.findViewById(R.id.textView_SecondaryTexts);

                        // Subtypes 901 to 909 pick the service label; an unknown subtype leaves
                        // the label empty while the value still shows.
                        if (ptrCardField.mFieldSubtype == 901) {
                            secondaryText.setText(getResources().getString(R.string.common_skype_label));
                        } else if (ptrCardField.mFieldSubtype == 902) {
                            secondaryText.setText(getResources().getString(R.string.common_msn_label));
                        } else if (ptrCardField.mFieldSubtype == 903) {
                            secondaryText.setText(getResources().getString(R.string.common_yahoo_label));
                        } else if (ptrCardField.mFieldSubtype == 904) {
                            secondaryText.setText(getResources().getString(R.string.common_icq_label));
                        } else if (ptrCardField.mFieldSubtype == 905) {
                            secondaryText.setText(getResources().getString(R.string.common_qq_label));
                        } else if (ptrCardField.mFieldSubtype == 906) {
                            secondaryText.setText(getResources().getString(R.string.common_jabber_label));
                        } else if (ptrCardField.mFieldSubtype == 907) {
                            secondaryText.setText(getResources().getString(R.string.common_gtalk_label));
                        } else if (ptrCardField.mFieldSubtype == 908) {
                            secondaryText.setText(getResources().getString(R.string.common_aim_label));
                        } else if (ptrCardField.mFieldSubtype == 909) {
                            secondaryText.setText(getResources().getString(R.string.common_other_label));
                        }

                        primaryText.setText(ptrCardField.mFieldValue);

                        if (count == 0) {
                            avatar.setImageResource(R.drawable.ic_instant_message);
                        }

                        if (!primaryText.getText().toString().trim().equals("") || !primaryText.getText().toString().isEmpty()) {
                            hasItem = true;
                            needEndLine = true;
                        }
                    } else if (aFieldType == 1 && !ptrCardField.mIsMain) {
                        // Type-1 rows are only the non-main names, since the main name is already
                        // in the header. CJK text in mData2 plus mData4 selects the east-name
                        // order for the combined name.
                        getLayout = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(this), false);
                        getLayout.setId(getViewID());

                        ImageView avatar = getLayout.findViewById(R.id.imageView_Profiless);
                        TextView primaryText = getLayout.findViewById(R.id.textView_PrimaryTextLefts);
                        TextView secondaryText = getLayout.findViewById(R.id.textView_SecondaryTexts);

                        secondaryText.setText(getResources().getString(R.string.common_name_label));
                        // The label is set but hidden, so a name row shows only the combined name.
                        secondaryText.setVisibility(View.GONE);

                        String getDisplayName;
                        if (WCXF_Utility.isCJKString(ptrCardField.mData2 + ptrCardField.mData4)) {
                            getDisplayName = WCXF_Utility.getViewerCombinedName(this, ptrCardField, PreferenceInfo.getInstance().getIndexByEastName(this));
                        } else {
                            getDisplayName = WCXF_Utility.getViewerCombinedName(this, ptrCardField, PreferenceInfo.getInstance().getIndexByName(this));
                        }

                        primaryText.setText(getDisplayName);

                        if (count == 0) {
                            avatar.setImageResource(R.drawable.ic_name);
                        }

                        if (!getDisplayName.equals("") && !getDisplayName.isEmpty()) {
                            hasItem = true;
                            needEndLine = true;
                        }

                    }
                    if (getLayout != null) {
                        if (aFieldType == 1 && ptrCardField.mIsMain) {
                            continue;
                        }
                        // A row is added once some row in this group has had text; each row after
                        // the first is preceded by a sub-section line.
                        if (hasItem) {
                            Log.d("20171228devLoga", "d");
                            if (count != 0) {
                                Log.d("20171228devLoga", "e");
                                subSection = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_section_sub, new FrameLayout(this), false);
                                mScrollInnerFiledLL.addView(subSection);
                            }
                            mScrollInnerFiledLL.addView(getLayout);
                            count++;
                        }
                    }
                }
            }

            // The end line is added only when some row had text, so a type with no usable values
            // leaves no trace in the list.
            if (needEndLine) {
                Log.d("20171228devLoga", "f");
                endSection = (FrameLayout) aInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(this), false);
                mScrollInnerFiledLL.addView(endSection);
            }
        }

        return count;
    }

    // Set the field views.
    private int setOtherFieldView(LayoutInflater aInflater, int aFieldType) {
        // Adds one row per field of the type, each followed by a sub-section line and with no end
        // line, and returns the count. The icon goes only on the first row across all these
        // sections, tracked by mHasOtherIcon.
        int count = 0, bussinessNumber = 0;
        LinearLayout subSection;
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        WCCardField ptrCardField;
        LinearLayout getLayout;
        int nFieldSize = ptrCardModel.mWCCardField.size();

        for (int i = 0; i < nFieldSize; ++i) {
            ptrCardField = ptrCardModel.mWCCardField.get(i);
            if (ptrCardField != null && ptrCardField.mFieldType == aFieldType) {
                getLayout = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(this), false);
                getLayout.setId(getViewID());
                ImageView avatar = getLayout.findViewById(R.id.imageView_Profiless);
                TextView primaryText = getLayout.findViewById(R.id.textView_PrimaryTextLefts);
                TextView secondaryText = getLayout.findViewById(R.id.textView_SecondaryTexts);
                if (aFieldType == 14) {
                    // Only the first type-14 field is shown; later ones are skipped before any row
                    // is added for them.
                    if (bussinessNumber == 0) {
                        secondaryText.setText(getResources().getString(R.string.editor_hint_corporate_number_label));
                        primaryText.setText(ptrCardField.mFieldValue);
                    } else {
                        continue;
                    }
                    bussinessNumber++;
                } else if (aFieldType == 11) {
                    secondaryText.setText(getResources().getString(R.string.common_notes_label));
                    primaryText.setText(ptrCardField.mFieldValue);
                } else if (aFieldType == 15) {
                    secondaryText.setText(getResources().getString(R.string.common_nickname_label));
                    primaryText.setText(ptrCardField.mFieldValue);
                } else if (aFieldType == 1000) {
                    // Custom fields take their label from the custom field settings keyed by
                    // subtype. When no setting matches, the row is still added, with both texts
                    // left empty.
                    SparseArray<WSCustomFieldSetting> map = CustomFieldRepoV110.getInstance(this).getHashmap();
                    WSCustomFieldSetting info = map.get(ptrCardField.mFieldSubtype);
                    if (info != null) {
                        secondaryText.setText(info.FieldName);
                        if (ptrCardField.mFieldValue.length() > 0) {
                            primaryText.setText(ptrCardField.mFieldValue);
                        }
                    }
                }
                if (getLayout != null) {
                    if (aFieldType == 1 && ptrCardField.mIsMain) {

                    } else {
                        if (!mHasOtherIcon) {
                            avatar.setImageResource(R.drawable.ic_other);
                            mHasOtherIcon = true;
                        }
                        count++;
                        mScrollInnerFiledLL.addView(getLayout);

                        subSection = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_section_sub, new FrameLayout(this), false);
                        mScrollInnerFiledLL.addView(subSection);
                    }
                }
            }
        }

        return count;
    }

    // Set the action field views.
    @SuppressLint("ClickableViewAccessibility")
    private int setActionFieldView(LayoutInflater aInflater, int aFieldType) {
        // Builds the tappable rows for phone, email, address and web fields (types 6, 7, 3 and 8)
        // and returns how many were added. Each row's view id is its index i in mWCCardField, and
        // the listeners read aView.getId() back as that index, so the field list must not change
        // while these rows are shown.
        int count = 0;
        boolean hasItem = false;
        boolean needEndLine = false;
        LinearLayout subSection;
        LinearLayout getLayout;
        FrameLayout endSection;
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        WCCardField ptrCardField;
        WCCardField ptrCardFields;
        int nFieldSize = ptrCardModel.mWCCardField.size();

        for (int i = 0; i < nFieldSize; ++i) {
            ptrCardField = ptrCardModel.mWCCardField.get(i);
            if (ptrCardField != null && ptrCardField.mFieldType == aFieldType) {
                getLayout = null;

                // A phone row starts calls only when some app handles ACTION_CALL for a tel: URI;
                // otherwise it gets no listeners. The SMS button is shown when
                // CommonUtility.IsSendtoSMS allows it and gets the same field index as its id.
                if (aFieldType == 6) {
                    getLayout = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(this), false);
                    getLayout.setId(i);

                    ImageView avatar = getLayout.findViewById(R.id.imageView_Profiless);
                    TextView primaryText = getLayout.findViewById(R.id.textView_PrimaryTextLefts);
                    TextView secondaryText = getLayout.findViewById(R.id.textView_SecondaryTexts);
                    if (count == 0) {
                        avatar.setImageResource(R.drawable.ic_phone);
                    }
                    // Subtypes 601 to 611 pick the label; an unknown subtype leaves it empty.
                    if (ptrCardField.mFieldSubtype == 601) {
                        secondaryText.setText(getResources().getString(R.string.common_work_label));
                    } else if (ptrCardField.mFieldSubtype == 602) {
                        secondaryText.setText(getResources().getString(R.string.common_home_label));
                    } else if (ptrCardField.mFieldSubtype == 603) {
                        secondaryText.setText(getResources().getString(R.string.common_mobile_label));
                    } else if (ptrCardField.mFieldSubtype == 604) {
                        secondaryText.setText(getResources().getString(R.string.common_main_label));
                    } else if (ptrCardField.mFieldSubtype == 605) {
                        secondaryText.setText(getResources().getString(R.string.common_iphone_label));
                    } else if (ptrCardField.mFieldSubtype == 611) {
                        secondaryText.setText(getResources().getString(R.string.common_google_voice_label));
                    } else if (ptrCardField.mFieldSubtype == 606) {
                        secondaryText.setText(getResources().getString(R.string.common_pager_label));
                    } else if (ptrCardField.mFieldSubtype == 607) {
                        secondaryText.setText(getResources().getString(R.string.common_workfax_label));
                    } else if (ptrCardField.mFieldSubtype == 608) {
                        secondaryText.setText(getResources().getString(R.string.common_homefax_label));
                    } else if (ptrCardField.mFieldSubtype == 609) {
                        secondaryText.setText(getResources().getString(R.string.common_other_label));
                    } else if (ptrCardField.mFieldSubtype == 610) {
                        secondaryText.setText(getResources().getString(R.string.common_other_fax_label));
                    }

                    primaryText.setText(ptrCardField.mFieldValue);
                    // Rows with an empty number get no listeners and no SMS button setup.
                    if (!ptrCardField.mFieldValue.equals("") && !ptrCardField.mFieldValue.isEmpty()) {
                        hasItem = true;
                        needEndLine = true;
                        Intent getActionIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"));
                        if (CommonUtility.isIntentAvailable(this, getActionIntent)) {
                            getLayout.setOnTouchListener(mAction1TouchListener);
                            getLayout.setOnKeyListener(mAction1KeyListener);
                        }
                        if (CommonUtility.IsSendtoSMS(this)) {
                            FrameLayout buttonAction = getLayout.findViewById(R.id.frameLayout_ActionButton);
                            ImageView imageAction = getLayout.findViewById(R.id.imageView_ActionIcon);
                            imageAction.setBackgroundResource(R.drawable.selector_action_sms);
                            buttonAction.setId(i);
                            buttonAction.setOnTouchListener(mAction2TouchListener);
                            buttonAction.setOnKeyListener(mAction2KeyListener);
                            buttonAction.setVisibility(View.VISIBLE);
                        } else {
                            FrameLayout buttonAction = getLayout.findViewById(R.id.frameLayout_ActionButton);
                            buttonAction.setVisibility(View.GONE);
                        }
                    }
                } else if (aFieldType == 7) {
                    getLayout = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(this), false);
                    getLayout.setId(i);

                    ImageView avatar = getLayout.findViewById(R.id.imageView_Profiless);
                    TextView primaryText = getLayout.findViewById(R.id.textView_PrimaryTextLefts);
                    TextView secondaryText = getLayout.findViewById(R.id.textView_SecondaryTexts);

                    if (count == 0) {
                        avatar.setImageResource(R.drawable.ic_email);
                    }
                    // Subtypes 701, 702 and 703 pick the work, home or other label.
                    if (ptrCardField.mFieldSubtype == 701) {
                        secondaryText.setText(getResources().getString(R.string.viewer_email_field_work_label));
                    } else if (ptrCardField.mFieldSubtype == 702) {
                        secondaryText.setText(getResources().getString(R.string.viewer_email_field_home_label));
                    } else if (ptrCardField.mFieldSubtype == 703) {
                        secondaryText.setText(getResources().getString(R.string.viewer_email_field_other_label));
                    }

                    primaryText.setText(ptrCardField.mFieldValue);

                    if (!ptrCardField.mFieldValue.equals("") && !ptrCardField.mFieldValue.isEmpty()) {
                        hasItem = true;
                        needEndLine = true;
                        getLayout.setOnTouchListener(mAction1TouchListener);
                        getLayout.setOnKeyListener(mAction1KeyListener);
                    }
                } else if (aFieldType == 3) {
                    getLayout = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(this), false);
                    getLayout.setId(i);

                    ImageView avatar = getLayout.findViewById(R.id.imageView_Profiless);
                    TextView primaryText = getLayout.findViewById(R.id.textView_PrimaryTextLefts);
                    TextView secondaryText = getLayout.findViewById(R.id.textView_SecondaryTexts);

                    if (count == 0) {
                        avatar.setImageResource(R.drawable.ic_adderss);
                    }
                    if (ptrCardField.mFieldSubtype == 301) {
                        secondaryText.setText(getResources().getString(R.string.viewer_address_field_work_label));
                    } else if (ptrCardField.mFieldSubtype == 302) {
                        secondaryText.setText(getResources().getString(R.string.viewer_address_field_home_label));
                    } else if (ptrCardField.mFieldSubtype == 303) {
                        secondaryText.setText(getResources().getString(R.string.viewer_address_field_other_label));
                    }

                    // Each address part is trimmed, with null taken as empty, then joined by
                    // WCXF_Utility.getFullAddress using the system language.
                    String ptrStreet;
                    if (ptrCardField.mData1 != null) {
                        ptrStreet = ptrCardField.mData1.trim();
                    } else {
                        ptrStreet = "";
                    }
                    String ptrCity;
                    if (ptrCardField.mData2 != null) {
                        ptrCity = ptrCardField.mData2.trim();
                    } else {
                        ptrCity = "";
                    }
                    String ptrState;
                    if (ptrCardField.mData3 != null) {
                        ptrState = ptrCardField.mData3.trim();
                    } else {
                        ptrState = "";
                    }
                    String ptrZipCode;
                    if (ptrCardField.mData4 != null) {
                        ptrZipCode = ptrCardField.mData4.trim();
                    } else {
                        ptrZipCode = "";
                    }
                    String ptrCountyCode;
                    if (ptrCardField.mData6 != null) {
                        ptrCountyCode = ptrCardField.mData6.trim();
                    } else {
                        ptrCountyCode = "";
                    }
                    short getLang = WCXF_Utility.getSystemLanguage();
                    int addressFormat = 0;
                    // mData8 holds the address format as a decimal number; null or empty means
                    // format 0.
                    if (ptrCardField.mData8 != null && ptrCardField.mData8.length() > 0) {
                        addressFormat = Integer.valueOf(ptrCardField.mData8.trim()).intValue();
                    }
                    String getFieldValue = WCXF_Utility.getFullAddress(ptrStreet, ptrCity, ptrState, ptrZipCode, "", ptrCountyCode, addressFormat, -1, getLang);
                    primaryText.setText(getFieldValue);
                    if (!getFieldValue.equals("") && !getFieldValue.isEmpty()) {
                        hasItem = true;
                        needEndLine = true;
                        getLayout.setOnTouchListener(mAction1TouchListener);
                        getLayout.setOnKeyListener(mAction1KeyListener);
                    }
                } else if (aFieldType == 8) {
                    getLayout = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(this), false);
                    getLayout.setId(i);

                    ImageView avatar = getLayout.findViewById(R.id.imageView_Profiless);
                    TextView primaryText = getLayout.findViewById(R.id.textView_PrimaryTextLefts);
                    TextView secondaryText = getLayout.findViewById(R.id.textView_SecondaryTexts);
                    if (count == 0) {
                        avatar.setImageResource(R.drawable.ic_link);
                    }
                    // Subtypes 801, 802, 803, 804, 809 and 810 pick the label; others leave it
                    // empty.
                    if (ptrCardField.mFieldSubtype == 802) {
                        secondaryText.setText(getResources().getString(R.string.common_work_label));
                    } else if (ptrCardField.mFieldSubtype == 803) {
                        secondaryText.setText(getResources().getString(R.string.common_home_label));
                    } else if (ptrCardField.mFieldSubtype == 801) {
                        secondaryText.setText(getResources().getString(R.string.viewer_web_field_homepage_label));
                    } else if (ptrCardField.mFieldSubtype == 809) {
                        secondaryText.setText(getResources().getString(R.string.common_blog_label));
                    } else if (ptrCardField.mFieldSubtype == 810) {
                        secondaryText.setText(getResources().getString(R.string.common_profile_label));
                    } else if (ptrCardField.mFieldSubtype == 804) {
                        secondaryText.setText(getResources().getString(R.string.common_other_label));
                    }

                    primaryText.setText(ptrCardField.mFieldValue);
                    if (!ptrCardField.mFieldValue.equals("") && !ptrCardField.mFieldValue.isEmpty()) {
                        hasItem = true;
                        needEndLine = true;
                        getLayout.setOnTouchListener(mAction1TouchListener);
                        getLayout.setOnKeyListener(mAction1KeyListener);
                    }
                }
                // A sub-section line follows a row only when the next field in the list has the
                // same type. With phones at indexes 2, 3 and 5, a line follows index 2 only, so
                // lines fall between rows only when fields of one type are adjacent.
                if (getLayout != null) {
                    if (hasItem) {
                        mScrollInnerFiledLL.addView(getLayout);
                        if (i != nFieldSize - 1 && i + 1 < nFieldSize) {
                            ptrCardFields = ptrCardModel.mWCCardField.get(i + 1);
                            if (ptrCardFields.mFieldType == aFieldType) {
                                subSection = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_section_sub, new FrameLayout(this), false);
                                mScrollInnerFiledLL.addView(subSection);
                            }
                        }
                        count++;
                    }
                }
            }
        }


        // One end line closes the section when any row had a value.
        if (needEndLine) {
            endSection = (FrameLayout) aInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(this), false);
            mScrollInnerFiledLL.addView(endSection);
        }

        return count;
    }

    /**
     * Shared by all phone, email, address and web rows. ACTION_DOWN builds mActionIntent from the
     * field at the row's index and ACTION_UP launches it. Returning true for every event keeps the
     * whole gesture with this listener, so the view's own touch handling does not run.
     */
    private View.OnTouchListener mAction1TouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View aView, MotionEvent aEvent) {
            Intent ptrIntentTemp;

            switch (aEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    WCCardField ptrCardField;
                    WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
                    if (ptrCardModel != null) {
                        ptrCardField = ptrCardModel.mWCCardField.get(aView.getId());
                        if (ptrCardField != null) {
                            String getFieldValue;
                            String ptrStreet, ptrCity, ptrState, ptrZipCode, ptrCountryCode;
                            char[] aAddress;
                            int rtn;
                            int getAddrLength;

                            switch (ptrCardField.mFieldType) {
                                case 6:
                                    // '#' is swapped for ',' in the number; Uri.parse would
                                    // otherwise take everything after '#' as a fragment.
                                    getFieldValue = "tel:" + ptrCardField.mFieldValue.replace('#', ',');
                                    mActionIntent = new Intent(Intent.ACTION_CALL, Uri.parse(getFieldValue));
                                    break;
                                case 7:
                                    getFieldValue = "mailto:" + ptrCardField.mFieldValue;
                                    mActionIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getFieldValue));
                                    break;
                                case 3:
                                    getFieldValue = ptrCardField.mFieldValue;
                                    // As in the list builder, a missing part is taken as an empty
                                    // string.
                                    ptrStreet = ptrCardField.mData1 != null ? ptrCardField.mData1.trim() : "";
                                    ptrCity = ptrCardField.mData2 != null ? ptrCardField.mData2.trim() : "";
                                    ptrState = ptrCardField.mData3 != null ? ptrCardField.mData3.trim() : "";
                                    ptrZipCode = ptrCardField.mData4 != null ? ptrCardField.mData4.trim() : "";
                                    ptrCountryCode = ptrCardField.mData6 != null ? ptrCardField.mData6.trim() : "";
                                    // The output buffer holds twice the larger of the parts' total
                                    // length and mFieldValue's length: parts of 10, 5, 2, 5 and 2
                                    // chars (24) with a 30-char value give 60 chars.
                                    getAddrLength = ptrStreet.length();
                                    getAddrLength += ptrCity.length();
                                    getAddrLength += ptrState.length();
                                    getAddrLength += ptrZipCode.length();
                                    getAddrLength += ptrCountryCode.length();
                                    if (getAddrLength < ptrCardField.mFieldValue.length()) {
                                        getAddrLength = ptrCardField.mFieldValue.length();
                                    }
                                    aAddress = new char[getAddrLength * 2];
                                    rtn = JNISDK_ADDR.GoogleMapAddress(ptrStreet.toCharArray(), ptrCity.toCharArray(), ptrState.toCharArray(), ptrZipCode.toCharArray(), ptrCountryCode.toCharArray(), aAddress);
                                    // A non-negative result replaces the stored value; trim also
                                    // drops the unused trailing '\0' chars, since they sort below
                                    // a space. On a negative result the raw mFieldValue goes into
                                    // the geo query.
                                    if (rtn >= 0) {
                                        getFieldValue = String.valueOf(aAddress).trim();
                                    }
                                    mActionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + getFieldValue));
                                    break;
                                case 8:
                                    getFieldValue = ptrCardField.mFieldValue;
                                    mActionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getFieldValue.contains("://") ? getFieldValue : "http://" + getFieldValue));
                                    break;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mActionIntent != null) {
                        // Set here so that returning from the dialer, mail or map app leaves the
                        // current layout and scroll position as they are.
                        mIsAction = true;
                        ptrCardModel = CommonUtility.getCardModel();
                        ptrCardField = ptrCardModel.mWCCardField.get(aView.getId());
                        // Calls check the stored caller-permission flag. Without it PermissionMain
                        // asks for CALL_PHONE and READ_PHONE_STATE; the call is not retried when
                        // the result comes back, so the user taps again.
                        if (ptrCardField.mFieldType == 6) {
                            if (PreferenceInfo.getInstance().getCallerPermissions(NewViewerActivity.this)) {
                                try {
                                    startActivity(mActionIntent);
                                } catch (ActivityNotFoundException anf) {
                                    Toast.makeText(NewViewerActivity.this, R.string.this_is_unsupport_device_exit, Toast.LENGTH_LONG).show();
                                } catch (NoSuchMethodError ne) {
                                    Toast.makeText(NewViewerActivity.this, R.string.this_is_unsupport_device_exit, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                ArrayList<String> tempPermission = new ArrayList<>();
                                ArrayList<String> tempDialogReasonString = new ArrayList<>();
                                ArrayList<String> tempDontAskAgainShowToast = new ArrayList<>();

                                tempPermission.add(Manifest.permission.CALL_PHONE);
                                tempPermission.add(Manifest.permission.READ_PHONE_STATE);

                                tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_call_phone_reason));
                                tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_read_phone_state_reason));

                                tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_call_phone));
                                tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_read_phone_state));

                                PermissionsPref mPermissionsPref = new PermissionsPref(tempPermission, tempDialogReasonString, tempDontAskAgainShowToast, true);
                                Intent userMuti = new Intent();
                                Bundle myBundle = new Bundle();
                                myBundle.putSerializable("PERMISSION_PREF", mPermissionsPref);
                                userMuti.putExtras(myBundle);
                                userMuti.setClass(NewViewerActivity.this, PermissionMain.class);
                                startActivityForResult(userMuti, PERMISSIONS_MANAGER_REQUESTCODE);
                            }
                        } else {
                            // Mail, map and web intents go through a chooser.
                            ptrIntentTemp = Intent.createChooser(mActionIntent, null);
                            startActivity(ptrIntentTemp);
                        }
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * The D-pad centre key on a row does what a tap does, but builds the intent locally instead of
     * in mActionIntent. mIsAction is set before anything launches, even when no intent results,
     * and only the centre key is consumed.
     */
    private View.OnKeyListener mAction1KeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View aView, int aKeyCode, KeyEvent aEvent) {
            WCCardField ptrCardField;
            boolean consume = false;
            switch (aKeyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    aView.clearFocus();
                    mIsAction = true;

                    WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
                    if (ptrCardModel != null) {
                        ptrCardField = ptrCardModel.mWCCardField.get(aView.getId());
                        if (ptrCardField != null) {
                            String getFieldValue;
                            String ptrStreet, ptrCity, ptrState, ptrZipCode, ptrCountryCode;
                            Intent ptrIntentTemp = null;
                            char[] aAddress;
                            int rtn, getAddrLength;
                            switch (ptrCardField.mFieldType) {
                                case 6:
                                    getFieldValue = "tel:" + ptrCardField.mFieldValue.replace('#', ',');
                                    ptrIntentTemp = new Intent(Intent.ACTION_CALL, Uri.parse(getFieldValue));
                                    break;
                                case 7:
                                    getFieldValue = "mailto:" + ptrCardField.mFieldValue;
                                    ptrIntentTemp = new Intent(Intent.ACTION_SENDTO, Uri.parse(getFieldValue));
                                    break;
                                case 3:
                                    getFieldValue = ptrCardField.mFieldValue;

                                    ptrStreet = ptrCardField.mData1 != null ? ptrCardField.mData1.trim() : "";
                                    ptrCity = ptrCardField.mData2 != null ? ptrCardField.mData2.trim() : "";
                                    ptrState = ptrCardField.mData3 != null ? ptrCardField.mData3.trim() : "";
                                    ptrZipCode = ptrCardField.mData4 != null ? ptrCardField.mData4.trim() : "";
                                    ptrCountryCode = ptrCardField.mData6 != null ? ptrCardField.mData6.trim() : "";
                                    getAddrLength = ptrStreet.length();
                                    getAddrLength += ptrCity.length();
                                    getAddrLength += ptrState.length();
                                    getAddrLength += ptrZipCode.length();
                                    getAddrLength += ptrCountryCode.length();
                                    if (getAddrLength < ptrCardField.mFieldValue.length()) {
                                        getAddrLength = ptrCardField.mFieldValue.length();
                                    }
                                    aAddress = new char[getAddrLength * 2];
                                    rtn = JNISDK_ADDR.GoogleMapAddress(ptrStreet.toCharArray(), ptrCity.toCharArray(), ptrState.toCharArray(), ptrZipCode.toCharArray(), ptrCountryCode.toCharArray(), aAddress);
                                    if (rtn >= 0) {
                                        getFieldValue = String.valueOf(aAddress).trim();
                                    }
                                    ptrIntentTemp = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + getFieldValue));
                                    break;
                                case 8:
                                    getFieldValue = ptrCardField.mFieldValue;
                                    ptrIntentTemp = new Intent(Intent.ACTION_VIEW, Uri.parse(getFieldValue.contains("://") ? getFieldValue : "http://" + getFieldValue));
                                    break;
                            }

                            if (ptrIntentTemp != null) {
                                // Same split as the touch path: calls go through the permission
                                // flag or PermissionMain, everything else through a chooser.
                                if (ptrCardField.mFieldType == 6) {
                                    if (PreferenceInfo.getInstance().getCallerPermissions(NewViewerActivity.this)) {
                                        try {
                                            startActivity(ptrIntentTemp);
                                        } catch (ActivityNotFoundException anf) {
                                            Toast.makeText(NewViewerActivity.this, R.string.this_is_unsupport_device_exit, Toast.LENGTH_LONG).show();
                                        } catch (NoSuchMethodError ne) {
                                            Toast.makeText(NewViewerActivity.this, R.string.this_is_unsupport_device_exit, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        ArrayList<String> tempPermission = new ArrayList<>();
                                        ArrayList<String> tempDialogReasonString = new ArrayList<>();
                                        ArrayList<String> tempDontAskAgainShowToast = new ArrayList<>();

                                        tempPermission.add(Manifest.permission.CALL_PHONE);
                                        tempPermission.add(Manifest.permission.READ_PHONE_STATE);

                                        tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_call_phone_reason));
                                        tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_read_phone_state_reason));

                                        tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_call_phone));
                                        tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_read_phone_state));

                                        PermissionsPref mPermissionsPref = new PermissionsPref(tempPermission, tempDialogReasonString, tempDontAskAgainShowToast, true);
                                        Intent userMuti = new Intent();
                                        Bundle myBundle = new Bundle();
                                        myBundle.putSerializable("PERMISSION_PREF", mPermissionsPref);
                                        userMuti.putExtras(myBundle);
                                        userMuti.setClass(NewViewerActivity.this, PermissionMain.class);
                                        startActivityForResult(userMuti, PERMISSIONS_MANAGER_REQUESTCODE);
                                    }
                                } else {
                                    Intent ptrChooserIntent = Intent.createChooser(ptrIntentTemp, null);
                                    startActivity(ptrChooserIntent);
                                }
                            }
                        }
                    }
                    consume = true;
                    break;
            }
            return (consume);
        }
    };

    /**
     * The D-pad centre key on the SMS button opens an smsto: URI, guarded by the same
     * caller-permission flag and permission request as calls; only the centre key is consumed.
     */
    private View.OnKeyListener mAction2KeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View aView, int aKeyCode, KeyEvent aEvent) {
            String getFieldValue;
            WCCardField ptrCardField;
            Intent ptrIntentTemp;
            boolean consume = false;

            switch (aKeyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    mIsAction = true;
                    WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
                    if (ptrCardModel != null) {
                        ptrCardField = ptrCardModel.mWCCardField.get(aView.getId());
                        if (ptrCardField != null) {
                            switch (ptrCardField.mFieldType) {
                                case 6:
                                    if (PreferenceInfo.getInstance().getCallerPermissions(NewViewerActivity.this)) {
                                        getFieldValue = "smsto:" + ptrCardField.mFieldValue.replace('#', ',');
                                        ptrIntentTemp = new Intent(Intent.ACTION_SENDTO, Uri.parse(getFieldValue));
                                        if (ptrIntentTemp != null) {
                                            startActivity(ptrIntentTemp);
                                        }
                                    } else {
                                        ArrayList<String> tempPermission = new ArrayList<>();
                                        ArrayList<String> tempDialogReasonString = new ArrayList<>();
                                        ArrayList<String> tempDontAskAgainShowToast = new ArrayList<>();

                                        tempPermission.add(Manifest.permission.CALL_PHONE);
                                        tempPermission.add(Manifest.permission.READ_PHONE_STATE);

                                        tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_call_phone_reason));
                                        tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_read_phone_state_reason));

                                        tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_call_phone));
                                        tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_read_phone_state));

                                        PermissionsPref mPermissionsPref = new PermissionsPref(tempPermission, tempDialogReasonString, tempDontAskAgainShowToast, true);
                                        Intent userMuti = new Intent();
                                        Bundle myBundle = new Bundle();
                                        myBundle.putSerializable("PERMISSION_PREF", mPermissionsPref);
                                        userMuti.putExtras(myBundle);
                                        userMuti.setClass(NewViewerActivity.this, PermissionMain.class);
                                        startActivityForResult(userMuti, PERMISSIONS_MANAGER_REQUESTCODE);
                                    }
                                    break;
                            }
                        }
                    }

                    consume = true;
                    break;
            }
            return (consume);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener mAction2TouchListener = new View.OnTouchListener() {
        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View aView, MotionEvent aEvent) {
            String getFieldValue;
            WCCardField ptrCardField;

            switch (aEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
                    if (ptrCardModel == null) {
                        break;
                    }
                    ptrCardField = ptrCardModel.mWCCardField.get(aView.getId());
                    if (ptrCardField == null) {
                        break;
                    }

                    switch (ptrCardField.mFieldType) {
                        case 6:
                            getFieldValue = "smsto:" + ptrCardField.mFieldValue.replace('#', ',');
                            mActionIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getFieldValue));
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Focus is cleared on release whether or not an intent is launched.
                    aView.clearFocus();
                    if (mActionIntent != null) {
                        // Set here so that onResume skips rebuilding the view when the user comes
                        // back from the launched app.
                        mIsAction = true;
                        if (PreferenceInfo.getInstance().getCallerPermissions(NewViewerActivity.this)) {
                            try {
                                startActivity(mActionIntent);
                            } catch (ActivityNotFoundException anf) {
                                Toast.makeText(NewViewerActivity.this, R.string.this_is_unsupport_device_exit, Toast.LENGTH_LONG).show();
                            } catch (NoSuchMethodError ne) {
                                Toast.makeText(NewViewerActivity.this, R.string.this_is_unsupport_device_exit, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            ArrayList<String> tempPermission = new ArrayList<>();
                            ArrayList<String> tempDialogReasonString = new ArrayList<>();
                            ArrayList<String> tempDontAskAgainShowToast = new ArrayList<>();

                            tempPermission.add(Manifest.permission.CALL_PHONE);
                            tempPermission.add(Manifest.permission.READ_PHONE_STATE);

                            tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_call_phone_reason));
                            tempDialogReasonString.add(getResources().getString(R.string.Com_permissions_read_phone_state_reason));

                            tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_call_phone));
                            tempDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_read_phone_state));

                            PermissionsPref mPermissionsPref = new PermissionsPref(tempPermission, tempDialogReasonString, tempDontAskAgainShowToast, true);
                            Intent userMuti = new Intent();
                            Bundle myBundle = new Bundle();
                            myBundle.putSerializable("PERMISSION_PREF", mPermissionsPref);
                            userMuti.putExtras(myBundle);
                            userMuti.setClass(NewViewerActivity.this, PermissionMain.class);
                            startActivityForResult(userMuti, PERMISSIONS_MANAGER_REQUESTCODE);
                        }
                        break;
                    }
            }
            return false;
        }
    };

    // Set the group view.
    private void setGroupView(LayoutInflater aInflater) {
        // Adds a row with the card's category path, names joined by backslashes: a path of 'Work'
        // then 'Clients' shows as '\Work\Clients\', and no path shows a single '\'. Fragment 0
        // reads the favorite path and fragment 1 the public path; any other value leaves the path
        // empty.
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel == null || ptrCardModel.mWCCardInfo == null) {
            return;
        }
        FrameLayout endSection;
        LinearLayout getLayout = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(this), false);
        getLayout.setId(getViewID());

        TextView text = getLayout.findViewById(R.id.textView_Text);
        ImageView avatarGroups = getLayout.findViewById(R.id.imageView_Profiles);

        PublicCategoryRepo repo = PublicCategoryRepo.getInstance(this);
        PublicCategory currentCategory = repo.getPublicCategory(ptrCardModel.mWCCardInfo.mCategoryID);
        ArrayList<PublicCategory> list = null;
        if (Global.CURRENT_FRAGMENT == 0) {
            list = repo.getFavoriteCategoryPath(currentCategory);
        } else if (Global.CURRENT_FRAGMENT == 1) {
            list = repo.getPublicCategoryPath(currentCategory);
        }

        String display = "\\";
        if (list != null) {
            for (PublicCategory category : list) {
                display = display + category.name + "\\";
            }
        }
        String all = display;
        text.setText(all);
        avatarGroups.setImageResource(R.drawable.ic_group);

        mScrollInnerFiledLL.addView(getLayout);
        endSection = (FrameLayout) aInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(this), false);
        mScrollInnerFiledLL.addView(endSection);
    }

    // Set the owner view.
    private void setOwnerView(LayoutInflater aInflater) {
        // Adds a creator row only when mOwnerName is non-empty.
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel == null || ptrCardModel.mWCCardInfo == null) {
            return;
        }
        if (ptrCardModel.mWCCardInfo.mOwnerName == null || ptrCardModel.mWCCardInfo.mOwnerName.length() <= 0) {
            return;
        }
        FrameLayout endSection;
        LinearLayout getLayout = (LinearLayout) aInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(this), false);
        getLayout.setId(getViewID());

        TextView text = getLayout.findViewById(R.id.textView_Text);
        ImageView avatarGroups = getLayout.findViewById(R.id.imageView_Profiles);
        String getContent = getResources().getString(R.string.common_creater_label);
        // Chinese and Japanese locales join label and name with ' : ', all others with a single
        // space.
        if (getLanguageEnv()) {
            getContent = getContent + " : " + ptrCardModel.mWCCardInfo.mOwnerName;
        } else {
            getContent = getContent + " " + ptrCardModel.mWCCardInfo.mOwnerName;
        }
        text.setText(getContent);
        avatarGroups.setImageResource(R.drawable.ic_card_info_viewer_account);

        mScrollInnerFiledLL.addView(getLayout);
        endSection = (FrameLayout) aInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(this), false);
        mScrollInnerFiledLL.addView(endSection);
    }

    // Check the zh or ja language.
    private boolean getLanguageEnv() {
        // Only the language code of the default locale is compared, so any region of zh or ja
        // counts.
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        if ("zh".equals(language) || "ja".equals(language)) {
            return true;
        } else {
            return false;
        }
    }

    private void refreshCardImage() {
        // updateButton may hide the menu button, but it is made visible again right after, so it
        // shows whatever the two status checks set.
        updateButton();
        mButtonOther.setVisibility(View.VISIBLE);
    }

    private void updateButton() {
        // Both checks run with layout updates on and toasts off; only their effect on the card
        // image and buttons is used, and the return codes are dropped.
        getButtonReadPermissionStatus(true, false);
        getButtonWritePermissionStatus(true, false);
    }

    // Check the read permission.
    private int getButtonReadPermissionStatus(boolean aUpdateLayout, boolean aShowErrorToast) {
        // A card counts as synced only when model, info and a non-empty category id exist and
        // mIsSync is not 0; the local flag holds the reverse. A synced card without a front image
        // gets the default picture and returns 0; every other case shows the card photo when
        // aUpdateLayout is set and returns 1.
        boolean isNewCard;
        WCXF_CardModel cardModel = CommonUtility.getCardModel();
        if (cardModel != null && cardModel.mWCCardInfo != null && cardModel.mWCCardInfo.mCategoryID != null && cardModel.mWCCardInfo.mCategoryID.length() != 0 && cardModel.mWCCardInfo.mIsSync != 0) isNewCard = false;
        else isNewCard = true;

        if (!isNewCard) {
            if (cardModel.mWCCardRecogInfo.mCardImageFront != null) {
                if (aUpdateLayout) {
                    mCardImageBitmap = getCardPhoto(cardModel, true);
                    mImageViewCardImage.setImageBitmap(mCardImageBitmap);
                }
            } else {
                if (aUpdateLayout) {
                    mCardImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default);
                    mImageViewCardImage.setImageBitmap(mCardImageBitmap);
                }
                if (aUpdateLayout) {
                    mButtonOther.setVisibility(View.GONE);
                }
                return (showReturnCode(0, aShowErrorToast));
            }
        } else {
            if (aUpdateLayout) {
                mCardImageBitmap = getCardPhoto(cardModel, true);
                mImageViewCardImage.setImageBitmap(mCardImageBitmap);
            }
        }

        if (aUpdateLayout) {
            mButtonOther.setVisibility(View.GONE);
        }
        return 1;
    }


    // Check the write permission.
    private int getButtonWritePermissionStatus(boolean aUpdateLayout, boolean aShowErrorToast) {
        // Uses the same synced test as the read check. For a synced card, missing CardWrite
        // permission on its category returns -205 and no usable network returns -5004, each shown
        // as a toast when aShowErrorToast is set; other synced cases and every unsynced card
        // return 1. With aUpdateLayout the image view shows the front image when one exists and
        // the default picture otherwise.
        WCXF_CardModel cardModel = CommonUtility.getCardModel();
        boolean isNewCard;
        if (cardModel != null && cardModel.mWCCardInfo != null && cardModel.mWCCardInfo.mCategoryID != null && cardModel.mWCCardInfo.mCategoryID.length() != 0 && cardModel.mWCCardInfo.mIsSync != 0) isNewCard = false;
        else isNewCard = true;

        if (!isNewCard) {
            if (cardModel.mWCCardRecogInfo.mCardImageFront != null) {
                if (aUpdateLayout) {
                    mImageViewCardImage.setImageBitmap(getCardPhoto(cardModel, true));
                    mImageViewCardImage.setVisibility(View.VISIBLE);
                }
                if (!WccUtilV110.checkPermission(this, cardModel.mWCCardInfo.mCategoryID, WSPermissionType.CardWrite)) { //Disable
                    if (aUpdateLayout) {
                        mButtonOther.setVisibility(View.GONE);
                    }
                    return (showReturnCode(-205, aShowErrorToast));
                } else if (!CommonUtility.canUseNetwork(this)) {
                    if (aUpdateLayout) {
                        mButtonOther.setVisibility(View.GONE);
                    }
                    return (showReturnCode(-5004, aShowErrorToast));
                }
            } else {
                if (!WccUtilV110.checkPermission(this, cardModel.mWCCardInfo.mCategoryID, WSPermissionType.CardWrite)) { //Disable
                    mImageViewCardImage.setVisibility(View.GONE);
                    if (aUpdateLayout) {
                        mButtonOther.setVisibility(View.GONE);
                    }
                    return (showReturnCode(-205, aShowErrorToast));
                } else if (!CommonUtility.canUseNetwork(this)) {
                    if (aUpdateLayout) {
                        mImageViewCardImage.setImageBitmap(getCardPhoto(cardModel, false));
                        mImageViewCardImage.setVisibility(View.VISIBLE);
                    }
                    return (showReturnCode(-5004, aShowErrorToast));
                }
                if (aUpdateLayout) {
                    mImageViewCardImage.setImageBitmap(getCardPhoto(cardModel, false));
                    mImageViewCardImage.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (cardModel.mWCCardRecogInfo.mCardImageFront != null) {
                if (aUpdateLayout) {
                    mImageViewCardImage.setImageBitmap(getCardPhoto(cardModel, true));
                    mImageViewCardImage.setVisibility(View.VISIBLE);
                }
            } else {
                if (aUpdateLayout) {
                    mImageViewCardImage.setImageBitmap(getCardPhoto(cardModel, false));
                    mImageViewCardImage.setVisibility(View.VISIBLE);
                }
            }
        }

        if (aUpdateLayout) {
            mButtonOther.setVisibility(View.GONE);
        }
        return 1;
    }

    // Show the dialog of return errors.
    private int showReturnCode(int returnCode, boolean aShowToast) {
        // Passes the code through unchanged so callers can return it in one statement; the toast
        // text comes from WccUtilV110.translateRetCode.
        if (aShowToast) {
            Toast.makeText(this, WccUtilV110.translateRetCode(this, returnCode), Toast.LENGTH_LONG).show();
        }

        return (returnCode);
    }

    // Get the card photo.
    private Bitmap getCardPhoto(WCXF_CardModel aPtrCardModel, boolean aHasCard) {
        // With aHasCard the front image, or else the rear, is decoded at the card image size and
        // mHasCardPhoto becomes true. Without it, or when nothing decoded, a default picture is
        // used (a separate one when no SD card is mounted) and mHasCardPhoto is false; the header
        // click reads that flag to pick its status check.
        Bitmap aCardBitmap = null;
        if (aPtrCardModel != null) {
            if (aHasCard) {
                try {
                    if (aPtrCardModel.mWCCardRecogInfo.mCardImageFront != null) {
                        aCardBitmap = BitmapUtility.loadBitmapFromData(aPtrCardModel.mWCCardRecogInfo.mCardImageFront, (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                        mHasCardPhoto = true;
                    } else if (aPtrCardModel.mWCCardRecogInfo.mCardImageRear != null) {
                        aCardBitmap = BitmapUtility.loadBitmapFromData(aPtrCardModel.mWCCardRecogInfo.mCardImageRear, (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
                        mHasCardPhoto = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (CommonUtility.hasMountedSDCard()) {
                    aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default);
                    mHasCardPhoto = false;
                } else {
                    aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default_nosdcard);
                    mHasCardPhoto = false;
                }
            }
        }
        if (aCardBitmap == null) {
            if (CommonUtility.hasMountedSDCard()) {
                aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default);
            } else {
                aCardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default_nosdcard);
            }
            mHasCardPhoto = false;
        }

        return aCardBitmap;
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntentData) {
        Uri getUri;
        String getFilePath;
        WCXF_CardModel cardModel;
        super.onActivityResult(aRequestCode, aResultCode, aIntentData);
        switch (aRequestCode) {
            // Request 100 carries a picked image. Its path is upper-cased so '.jpg' and '.JPEG'
            // match alike; only JPEG files that BitmapUtility.loadJpgFile accepts are stored as
            // Front.jpg through ContactImageRepoV110, and the preview opens when the model then
            // has front bytes. A failed load, another file type or a path that cannot be resolved
            // shows the load-failed toast; a cancel or a missing URI shows nothing.
            case 100:
                if (aResultCode == Activity.RESULT_OK) {
                    if (aIntentData != null) {
                        getUri = aIntentData.getData();
                        if (getUri != null) {
                            if (getUri.getLastPathSegment() != null) {
                                getFilePath = BitmapUtility.getFilePathFromUri(getContentResolver(), getUri);
                                if (getFilePath != null) {
                                    getFilePath = getFilePath.toUpperCase();
                                    if (getFilePath.endsWith("JPG") || getFilePath.endsWith("JPEG")) {
                                        if (BitmapUtility.loadJpgFile(NewViewerActivity.this, aIntentData, 1000)) {
                                            cardModel = CommonUtility.getCardModel();
                                            if (cardModel != null) {
                                                ContactImageRepoV110.getInstance(this).createImage(cardModel, "Front.jpg");
                                                if (cardModel.mWCCardRecogInfo.mCardImageFront != null) {
                                                    Intent getIntent = new Intent(NewViewerActivity.this, ImagePreviewActivity.class);
                                                    getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    getIntent.putExtra("BATCH_ENABLE", false);
                                                    getIntent.putExtra("IMAGE_PROCESS_ENABLE", true);
                                                    getIntent.putExtra("LOAD_CARD_ENABLE", false);
                                                    getIntent.putExtra("CARDHOLDER_ENTER", true);
                                                    startActivity(getIntent);
                                                }
                                            }
                                            return;
                                        }
                                    }
                                }
                                Toast.makeText(NewViewerActivity.this, getResources().getString(R.string.image_preview_load_jpg_failed), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            case 1000:
                // Share chooser result: result code 0 clears mSendFilePath, and other codes leave
                // it as it is.
                if (aResultCode == 0) {
                    if (mSendFilePath != null) {
                        if (mSendFilePath.length() > 0) {
                            mSendFilePath = "";
                        }
                    }
                }
                break;
            case PERMISSIONS_MANAGER_REQUESTCODE:
                // Only status 0 from PermissionMain is handled. The all-granted state is stored in
                // either case, but the caller-permission flag is set only when every requested
                // permission was granted; no action is restarted.
                if (aIntentData == null) break;
                int Success = aIntentData.getExtras().getInt("ActivityPermissionsResultStatus");
                switch (Success) {
                    case 0:
                        boolean isAllGranted = true;
                        PermissionsResult mPermissionsResult = (PermissionsResult) aIntentData.getSerializableExtra("PermissionsResultStatus");
                        // The first mRequestNumber entries of mIsGranted are read, and a single
                        // false marks the whole set as not granted.
                        for (int i = 0; i < mPermissionsResult.mRequestNumber; i++) {
                            if (mPermissionsResult.mIsGranted.get(i) == false) {
                                isAllGranted = false;
                            }
                        }
                        PreferenceInfo.getInstance().setPermissionsGranted(this, isAllGranted);
                        if (isAllGranted) {
                            PreferenceInfo.getInstance().setCallerPermissions(this, true);
                        }
                        break;
                }
                break;
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Reads the platform's status_bar_height dimen by name; when it is missing the id is 0 and
        // the height stays 0, which only makes the padding view taller.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Builds one tip window per text and view id pair, here a single tip on the card image, and
     * plays them. TipsManager reports taps through mHandler, which clears the first-visit
     * preference.
     */
    final Runnable runnableTips = new Runnable() {
        @Override
        public void run() {
            /** 教學介面 **/
            TipsManager mTipsManager = new TipsManager(mHandler);
            String[] value = {
                    getString(R.string.Tip_click_to_change_card)
            };
            int[] id = {
                    R.id.imageView_CardImage
            };
            for (int i = 0; i < value.length; i++) {
                TipsWindow mTipsWindow = new TipsWindow(NewViewerActivity.this);
                mTipsWindow.setDescription(value[i]);
                mTipsWindow.setMainTarget(new ViewTarget(id[i], NewViewerActivity.this));
                mTipsWindow.setMainTargetVisible(true);
                mTipsWindow.setButtonDismiss(true);
                mTipsManager.add(mTipsWindow);
            }
            mTipsManager.play();
        }
    };

    public float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi / 160: 8 dp at 480 dpi gives 24 px and 48 dp gives 144 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        switch (aKeyCode) {
            // Back resets the shared card model and restores its owner name from
            // AccountManagerV110 before closing. The search key is swallowed, and other keys go to
            // the platform.
            case KeyEvent.KEYCODE_BACK:
                CommonUtility.initCardModel();
                CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(this).getOldAccountName();
                finish();
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        return (super.onKeyDown(aKeyCode, aEvent));
    }

    private int getViewID() {
        final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Builds the contact export dialog as an expandable list of accounts and their groups, loaded
     * fresh into the four parallel lists. Picking a child stores the target account and category
     * in preferences and exports the card with CommonUtility.doExportToContact. The dialog is
     * removed after a pick or a cancel, so the next showDialog(29) reloads the lists.
     */
    Dialog CreateAccountDLG() {
        LinearLayout getLayoutView = null;
        AlertDialog.Builder getBuilder = null;
        LayoutInflater getLayoutInflater;

        mAccountNameList = new ArrayList<>();
        mAccountTypeList = new ArrayList<>();
        mGroupList = new ArrayList<List<String>>();
        mGroupIDList = new ArrayList<List<Long>>();
        mSelectAccoundIndex = -1;

        // The return value names the group to open first and seeds mExpandID.
        mExpandID = CommonUtility.getAccountExpandList(this, mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList);
        getLayoutInflater = getLayoutInflater();
        if (getLayoutInflater != null) {
            getLayoutView = (LinearLayout) getLayoutInflater.inflate(R.layout.expandlist, null);
            if (getLayoutView != null) {
                mExpandList = (ExpandableListView) getLayoutView.findViewById(R.id.accountexpand);
                mExpandList.setBackgroundColor(Color.BLACK);
                final float getDensity = getResources().getDisplayMetrics().density;
                mAccountAdapter = new InfoDetailsAdapter(this, mAccountNameList, mAccountTypeList, mGroupList, getDensity);
                if (mExpandList != null && mAccountAdapter != null) {
                    mExpandList.setAdapter(mAccountAdapter);
                    mExpandList.expandGroup(mExpandID);
                    mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(final int groupPosition) {
                            // Keeps a single group open: expanding another one collapses the
                            // remembered group and remembers the new one.
                            if (mExpandID != groupPosition) {
                                mExpandList.collapseGroup(mExpandID);
                                mExpandID = groupPosition;
                            }
                        }
                    });

                    mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView aView, View aTextView, int aAccountIndex, long aRowID) {
                            // Returning false leaves the list to expand and collapse groups as
                            // usual.
                            return (false);
                        }
                    });

                    mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        @SuppressWarnings("deprecation")
                        public boolean onChildClick(ExpandableListView aView, View aTextView, int aAccountIndex, int aGroupIndex, long aRowID) {
                            removeDialog(20);
                            mSelectAccoundIndex = aAccountIndex;
                            // Row 0 stores an empty account name and type and exports with true;
                            // other rows store their account's name and type and export with
                            // false. Both store the chosen group's name and id.
                            if (aAccountIndex == 0) {
                                PreferenceInfo.getInstance().setTargetAccountName(NewViewerActivity.this, "");
                                PreferenceInfo.getInstance().setTargetAccountType(NewViewerActivity.this, "");
                                PreferenceInfo.getInstance().setTargetAccountCategory(NewViewerActivity.this, mGroupList.get(aAccountIndex).get(aGroupIndex));
                                PreferenceInfo.getInstance().setTargetAccountCategoryID(NewViewerActivity.this, mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                            } else {
                                PreferenceInfo.getInstance().setTargetAccountName(NewViewerActivity.this, mAccountNameList.get(aAccountIndex));
                                PreferenceInfo.getInstance().setTargetAccountType(NewViewerActivity.this, mAccountTypeList.get(aAccountIndex));
                                PreferenceInfo.getInstance().setTargetAccountCategory(NewViewerActivity.this, mGroupList.get(aAccountIndex).get(aGroupIndex));
                                PreferenceInfo.getInstance().setTargetAccountCategoryID(NewViewerActivity.this, mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                            }

                            boolean isSuccess = false;

                            WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
                            if (ptrCardModel != null) {
                                if (mSelectAccoundIndex == 0) {
                                    isSuccess = CommonUtility.doExportToContact(NewViewerActivity.this, true, Global.mCardModelIndex);
                                } else {
                                    isSuccess = CommonUtility.doExportToContact(NewViewerActivity.this, false, Global.mCardModelIndex);
                                }
                                mSelectAccoundIndex = -1;
                            }

                            // The result toast reports doExportToContact's outcome; with a null
                            // model isSuccess stays false and the failure toast shows.
                            if (isSuccess) {
                                Toast.makeText(NewViewerActivity.this, getResources().getString(R.string.msg_export_success), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(NewViewerActivity.this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_LONG).show();
                            }

                            removeDialog(29);
                            return false;
                        }
                    });
                }
            }
        }

        getBuilder = new AlertDialog.Builder(this);
        if (getBuilder != null) {
            getBuilder.setCancelable(true);
            getBuilder.setView(getLayoutView);
            getBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    removeDialog(29);
                }
            });
            getBuilder.setTitle(getResources().getString(R.string.common_export_contact_category_title));
        }
        return (getBuilder.create());
    }

    /**
     * Removed rather than only dismissed, so the next delete builds a new dialog.
     */
    private DialogInterface.OnClickListener mNoDeleteDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            removeDialog(14);
        }
    };

    private DialogInterface.OnClickListener mYesDeleteDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            // The reload flag and selection reset are set before the check, so they stay set even
            // when deletion is refused. The task starts only when the write status, with layout
            // update and toast, is 1.
            Global.mIsReloadData = true;
            Global.mSelectedIndex = 0;

            int returnCode = getButtonWritePermissionStatus(true, true);
            if (returnCode == 1) {
                new DeleteTask(CommonUtility.getCardModel()).execute();
                removeDialog(14);
            }
        }
    };

    /**
     * Deletes the card on the server off the main thread, then removes the local record and closes
     * the viewer only on return code 1. It keeps the model reference given at construction.
     */
    class DeleteTask extends AsyncTask<Void, Integer, Integer> {
        WCXF_CardModel mCardModel;

        public DeleteTask(WCXF_CardModel cardModel) {
            mCardModel = cardModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Stays 0 when the card has no id; onPostExecute then shows the translated error
            // toast.
            int returnCode = 0;
            if (mCardModel.mWCCardInfo.mCardID != null) {
                WSDeleteContactInfo contactInfo = new WSDeleteContactInfo();
                // An empty or null row version is replaced by a fixed word before sending, and
                // IgnoreRowVersion is set in both cases.
                if (mCardModel.mWCCardInfo.mRowVersion == null || mCardModel.mWCCardInfo.mRowVersion.length() == 0) {
                    contactInfo.RowVersion = "anyway";
                } else {
                    contactInfo.RowVersion = mCardModel.mWCCardInfo.mRowVersion;
                }
                contactInfo.IgnoreRowVersion = true;

                WSContactRequest request = new WSContactRequest();
                request.DoDelete = contactInfo;
                request.Guid = new WSGuid(mCardModel.mWCCardInfo.mCardID);

                WSMultiContactRequest multiRequest = new WSMultiContactRequest();
                multiRequest.RequestSet = new WSContactRequest[]{request};

                // The delete is sent as a one-item batch. On overall success the first item's code
                // is used, otherwise the batch's own code.
                WSMultiContactResult multiResult = RestHelperV110.getInstance(NewViewerActivity.this).doMultiContactOperation(2, multiRequest);
                if (multiResult.Success) {
                    WSContactResult result = multiResult.ResultSet.get(0);
                    returnCode = result.RetCode;
                } else {
                    returnCode = multiResult.RetCode;
                }
            }

            return (returnCode);
        }

        @Override
        protected void onPostExecute(Integer aReturnCode) {
            // Code 1 counts as success; the local record is deleted only after the server returns
            // it, and any other code is shown through translateRetCode with the viewer left open.
            if (aReturnCode == 1) {
                WCXF_Utility.deleteCardRecordData(NewViewerActivity.this, mCardModel.mWCCardInfo.mCardID);
                finish();
            } else {
                Toast.makeText(NewViewerActivity.this, WccUtilV110.translateRetCode(NewViewerActivity.this, aReturnCode), Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(aReturnCode);
        }
    }

    private DialogInterface.OnClickListener mNoShareDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            // Removed so the next showing resets every tick to true.
            removeDialog(26);
        }
    };

    private DialogInterface.OnClickListener mYesShareDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            // Sends the values of the fields ticked in mFieldCheckStatus as SMS text with an empty
            // recipient. The dialog is removed before sending, and a false return from sendtoSMS
            // shows the unsupported-device toast.
            WCXF_CardModel ptrCardModel;
            String getText;
            String sms_message = "";
            ptrCardModel = CommonUtility.getCardModel();
            if (ptrCardModel != null) {
                getText = CommonUtility.getSelectedFieldValues(NewViewerActivity.this, mFieldCheckStatus, ptrCardModel.mWCCardInfo.mCardID, false);
                sms_message += getText;
            }
            removeDialog(26);

            if (!CommonUtility.sendtoSMS(NewViewerActivity.this, "", sms_message)) {
                Toast.makeText(NewViewerActivity.this, R.string.this_is_unsupport_device_exit, Toast.LENGTH_LONG).show();
            }
        }
    };
}
