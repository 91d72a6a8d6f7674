package com.zenvetia.bcr.worldcard.model;

import android.app.Application;

import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.wcxf.MySQLiteOpenHelper;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Application subclass that holds process-wide state as static fields; every screen reads and
 * writes these directly, and the values last only as long as the process.
 */
public final class Global extends Application {
    /**
     * Timers are created when the class loads and shared by the whole process, so cancelling one
     * makes it unusable for the rest of the process.
     */
    public static Timer mAutoSyncTimer = new Timer();
    public static Timer mAutoUploadTimer = new Timer();

    public static boolean mHasRearCam;
    public static boolean mHasAutoFocus;
    public static boolean mIsExitApp = false;
    /**
     * Shared object for synchronizing between threads that touch this state.
     */
    public static Object mSingal = new Object();
    public static boolean mIsLitePurchased = false; // true , mean user purchase lite version.

    public static int mSupportLangCount = 0;
    public static List<String> mSupportRecogLangName = new ArrayList<String>();
    public static List<Integer> mSupportRecogLangTable = new ArrayList<Integer>();
    public static boolean mIsFirstLogin = false;
    public static boolean mIsMainCamera = false;
    public static boolean mIsServiceRuning = false;
    public static boolean mIsInsertContact = false;
    public static int mTitleBarHeight = 0;

    public static int mCardModelIndex = 0;
    /**
     * Card list and its current index are kept separately, so the index must be kept within the
     * list size by whoever changes either.
     */
    public static LinkedList<WCXF_CardModel> mCardModel = new LinkedList<WCXF_CardModel>();
    /* Setup the modules that supports the WCXF file */
    public static WCXFModel mWCXFModel = new WCXFModel("Front.jpg", "Back.jpg", "Photo.jpg");

    public static int mCameraFocusStatus = 0;
    public static int mCameraFlashStatus = 0;
    public static int mCameraBatchStatus = 0;
    public static int mImageProcessStatus = 0;
    /* editor mode */

    public static int mEditorMode = 2;

    public static boolean mIsEditing = false;
    /* Update to cloud server option */

    public static int mUpdateOption = 1;
    public static boolean mReLogin = false;

    /**
     * Group ID used when none is chosen.
     */
    public static String mDefaultGroupID = "1";

    public static String mDefaultPublicGroupID = "";

    public static String mPublicRootGroupID = "";

    public static String mManagerEmail = "";

    public static WCXF_CardModel mBackupCardModel;
    public static boolean mDefaultChange = false;

    public static int mDefaultSortType = 0;
    public static boolean mChangeMainPage1 = false;

    public static boolean mCardHolderMode = false;

    public static boolean mIsSwitchToBackImage = false;

    public static boolean mIsReplace = false;

    /**
     * this to mark use clicks [add image] in the editmode
     */
    public static boolean mAddImageMode = false;

    /**
     * this to mark cardviewer from contactlist to export to system contact list
     */
    public static boolean mExportToSystemFromContact = false;

    public static boolean mIsReloadData = false;

    public static boolean mIsSwitchGroup = false;

    /**
     * Flag is in action selecting the Group when adding, import and
     * etc. It should be reset to false, when
     * the operation is finished. By now, it is effective when click the
     * add new contact button.
     */
    public static boolean mIsActionSelectingGroup = false;

    /**
     * Field ID need what fragment to focus after change tab.
     */
    public static int mFocusFieldID = -1;

    /**
     * default show cardviewer detail record card field
     */
    public static int mRecordFieldID = 1;

    /**
     * selected card index in result view. 0 base
     */
    public static int mSelectedIndex = 0;

    /**
     * record the count number
     */
    public static int mRecordCount = 0;

    public static String mSelectedCardID = "";

    public static boolean mIsPhotoChange = false;
    public static int mSortLanguage = 0;

    public static class ImagePreviewControl {
        public static boolean mIsZoomIn = false;
        public static int mRotateDegree = 0;
        public static boolean mIsPortRearCardImage = false;
        public static boolean mIsPortFrontCardImage = false;
    }

    public static int mBatchCount = 0;

    public static final int MY_CARDS = 0, PUBLIC_CARDS = 1;

    public static int CURRENT_FRAGMENT = 0;

    // flag the app now is login status, work online or offline mode.
    public static boolean mOnlineLogin = false;

    public static boolean mBatchIsRuning = false; // flag batch scan is runing (paused will be true)

    public static boolean mIsMyCardHolderNewImage = false;
	
	// WCXF
    public static boolean mIsWCXFStop = false;
    public static boolean mIsImportWXCFCanceled = false;
    public static boolean mIsImportWXCFPaused = false;
    public static boolean mIsShowChangePasswdDlg = false;
    public static boolean mIsImportWCXFGroup = false;

    // Back up the images taken by the camera.
    public static byte[] mBackUpImageFront = null;
    public static byte[] mBackUpImageRear = null;
    public static byte[] mBackUpImagePhoto = null;
    /**
     * Single shared database helper; it stays null until code elsewhere assigns it.
     */
    public static MySQLiteOpenHelper mMyOpenHelper = null;

    public static int mCardImageOperateMode = 1001;

    public static int mPhotoMode = 2000;
    public static LinkedList<GroupInfo> mGroupList = new LinkedList<GroupInfo>();
    public static LinkedList<String> mSearchList = new LinkedList<String>();
    /**
     * Last captured JPEG bytes, null when none is pending.
     */
    public static byte[] mJpegData = null;
    public static String mQRCodeResult = null;

    public static String mSourcePath = "";
    public static String mTargetPath = "";
    public static boolean mAddNewContact = false;
}
