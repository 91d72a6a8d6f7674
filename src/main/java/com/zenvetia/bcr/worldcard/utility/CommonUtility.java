/*
 * Shared static helpers for a business-card app. They keep the list of card models in Global,
 * build and clean up the per-card image, thumbnail and binary files under folders derived from a
 * saved data path, gate and start the two sync services, read accounts and contact groups, export
 * the current card to the system contacts, and send card-image changes to a web service. Most of
 * the state lives outside the class, in Global fields and the PreferenceInfo singleton, so calls
 * here read and change values that other screens also see. Some calls work as pairs:
 * backUpAllImages saves files and in-memory bytes that restoreAllImages later puts back. The
 * contact export queues the raw-contact insert first so every data row can back-reference batch
 * index 0, then applies all operations in one batch.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.main.ImagePreviewActivity;
import com.zenvetia.bcr.worldcard.main.TipActivityV110;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.phonetic.JNISDK_PHONETIC;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.UpdateService;
import com.zenvetia.wcc.UploadContactService;
import com.zenvetia.wcc.model.PublicCategory;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.PublicCategoryRepo;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSMultiGuidResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSEntryInfoResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiEntryInfoResult;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImage;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSDelImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiAddImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiDeleteImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiUpdateImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSUpdateImageRequest;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Nearly every member is static and reads or writes Global and PreferenceInfo directly, so callers
 * need no instance; SDCardStatus is the only method that needs one.
 */
public class CommonUtility {
    private static final boolean DEBUG = false;
    /**
     * Tag for the debug logs that getBuildVersion writes when the package lookup or formatting
     * fails.
     */
    private static final String TAG = "CommonUtility";

    /**
     * Column positions within GROUP_PROJECTION below; each value must equal the position of its
     * column in that array. Several group scans also read bare numbers against the same
     * projection, for example 5 for SYNC1 and 2 for DELETED, so reordering the array breaks both
     * those reads and these constants.
     */
    static final int GROUP_ACCOUNT_TYPE_INDEX = 0;
    static final int GROUP_ACCOUNT_NAME_INDEX = 1;
    static final int GROUP_DELETED_INDEX = 2;
    static final int GROUP_TITLE_INDEX = 3;
    static final int GROUP_ID_INDEX = 4;
    static final int GROUP_SYNC1_INDEX = 5;
    static final int GROUP_SYNC3_INDEX = 6;

    /**
     * Eight-digit year, month, day pattern shared by getBuildTime, getBuildDate and
     * getBuildVersion, so all three print the build day in the same shape.
     */
    public static final String BUILD_DATETIME_PATTERN = "yyyyMMdd";

    /** The notification channel of the sync and upload services, made by getForegroundNotification. */
    public static final String SYNC_CHANNEL_ID = "sync";

    /**
     * Category id meaning that no group is chosen. It is saved as the target category, listed
     * beside the none label in category lists, and returned when no group row is found. It is a
     * boxed Long, so the code compares it with equals or longValue rather than with ==.
     */
    public static final Long LOCAL_CATEGORY_INDEX = -1L;

    /**
     * Projection used by the group queries that read through the index constants above. Methods
     * that build their own local projection have a different column order, so a bare index must
     * always be read against the projection that its own query passed.
     */
    static String[] GROUP_PROJECTION = new String[]{
            Groups.ACCOUNT_TYPE,
            Groups.ACCOUNT_NAME,
            Groups.DELETED,
            Groups.TITLE,
            Groups._ID,
            Groups.SYNC1,
            Groups.SYNC3
    };

    /********************************************************************************************************************
     * Get default card model
     ********************************************************************************************************************/
    public static WCXF_CardModel getCardModel() {
        WCXF_CardModel getCardModel = null;

        // Three cases keep the shared list usable: an empty list gets one blank model, an index
        // past the end is reset to 0, and a missing list is created holding one blank model.
        // Callers therefore always get a model back, and afterwards the list holds at least one
        // entry.
        if (Global.mCardModel != null) {
            if (Global.mCardModel.size() == 0) {
                getCardModel = new WCXF_CardModel();
                if (getCardModel != null) {
                    Global.mCardModel.add(getCardModel);
                }
            }

            // Clamps a stale index, for example after the list was replaced. With two models and
            // Global.mCardModelIndex at 5, the index becomes 0 and the first model is returned.
            if (Global.mCardModel.size() <= Global.mCardModelIndex) {
                Global.mCardModelIndex = 0;
            }

            getCardModel = Global.mCardModel.get(Global.mCardModelIndex);
        } else {
            // This branch returns the new model without touching Global.mCardModelIndex. If that
            // index is 1 or more, the size check above clamps it on the next call.
            Global.mCardModel = new LinkedList<WCXF_CardModel>();
            if (Global.mCardModel != null) {
                getCardModel = new WCXF_CardModel();
                if (getCardModel != null) {
                    Global.mCardModel.add(getCardModel);
                }
            }
        }

        return getCardModel;
    }

    /********************************************************************************************************************
     * Set default card model
     ********************************************************************************************************************/
    public static void setCardModel(Context aContext, WCXF_CardModel aCardModel) {
        // Replaces every held model with the single given one; aContext is not read.
        // Global.mCardModelIndex is left as it was, but the list now has one entry, so
        // getCardModel pulls any index of 1 or more back to 0.
        if (Global.mCardModel != null) {
            Global.mCardModel.clear();
        } else {
            Global.mCardModel = new LinkedList<WCXF_CardModel>();
        }

        Global.mCardModel.add(aCardModel);
    }

    /********************************************************************************************************************
     * Check gihen group whether exist in DB
     ********************************************************************************************************************/
    public static boolean checkSameName(Context aContext, GroupInfo aObject) {
        boolean result = false;

        // Reloads Global.mGroupList from storage before the scan, so groups created since the last
        // load are included; the loop then reads that refreshed shared list.
        WCXF_Utility.queryGroupRecord(aContext, false);
        for (GroupInfo ptrGroupInfo : Global.mGroupList) {
            // Case-insensitive, so an existing group named Work matches a new one named WORK; the
            // loop stops at the first hit.
            if (ptrGroupInfo.mGroupName.compareToIgnoreCase(aObject.mGroupName) == 0) {
                result = true;
                break;
            }
        }

        return result;
    }

    /********************************************************************************************************************
     * Get data size <br>
     ********************************************************************************************************************/
    public static long getDataSize(File aDirectory) {
        // The byte total from getDirectorySize is divided by 1024 twice with integer division, so
        // the value is in truncated whole megabytes: 1,572,864 bytes gives 1, and anything under
        // 1,048,576 bytes gives 0.
        long nDataSize = getDirectorySize(aDirectory) / 1024 / 1024;
        return nDataSize;
    }

    /********************************************************************************************************************
     * Get directory size<br>
     ********************************************************************************************************************/
    public static long getDirectorySize(File aDirectory) {
        long nDataSize = 0;
        // A directory that does not exist counts as 0 bytes. Subdirectories are walked recursively
        // and only plain-file lengths are summed, so a directory entry itself adds nothing.
        if (aDirectory.exists()) {
            File[] fileList = aDirectory.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    nDataSize += getDirectorySize(fileList[i]);
                } else {
                    nDataSize += fileList[i].length();
                }
            }
        }

        return nDataSize;
    }

    /********************************************************************************************************************
     * Delete directory or file<br>
     ********************************************************************************************************************/
    public static void DeleteRecursive(File aFileOrDirectory) {
        // Children are removed first because File.delete does not remove a non-empty directory.
        // The delete results are not checked, so a file that cannot be removed is skipped silently
        // and its parent then stays as well.
        if (aFileOrDirectory.isDirectory()) {
            for (File ptrFile : aFileOrDirectory.listFiles()) {
                DeleteRecursive(ptrFile);
            }
        }

        aFileOrDirectory.delete();
    }

    /********************************************************************************************************************
     * Get SD Card available size<br>
     ********************************************************************************************************************/
    public static long getSDCardSize(String aPath) {
        // The path is created first, one level only, because StatFs needs an existing path; the
        // space reported is that of the file system holding it.
        File pathFile = new File(aPath);
        if (!pathFile.exists()) {
            pathFile.mkdir();
        }

        StatFs statfs = new StatFs(pathFile.getPath());
        // 獲取SDCard上BLOCK總數
        long nTotalBlocks = statfs.getBlockCount();
        // 獲取SDCard上每個block的SIZE
        long nBlocSize = statfs.getBlockSize();
        // 可供使用的Block的數量
        long nAvailaBlock = statfs.getAvailableBlocks();
        // 剩餘空間大小
        long nFreeBlocks = statfs.getFreeBlocks();

        // SD卡空間與可用空間
        long nTotalSize = nTotalBlocks * nBlocSize / 1024 / 1024;// 單位MB
        // Only the available figure is returned: available blocks times block size, in whole
        // megabytes. For 1,000 blocks of 4,096 bytes that is 4,096,000 bytes, which truncates to
        // 3.
        long nAvailableSize = nAvailaBlock * nBlocSize / 1024 / 1024;// 單位MB

        return nAvailableSize;
    }

    /********************************************************************************************************************
     * Set editing flag<br>
     ********************************************************************************************************************/
    public static void setEditing(Context aContext, boolean aIsEditing) {
        // Both sync services are stopped before the flag is raised, so no sync runs over a card
        // being edited. Clearing the flag restarts nothing, and while Global.mIsEditing is true,
        // startMyService and autoStartSyncService refuse to start a service.
        if (aIsEditing) {
            stopAllService(aContext);
        }
        Global.mIsEditing = aIsEditing;
    }

    /***
     * Stop all Service
     */
    public static void stopAllService(Context aContext) {
        // A null context does nothing. Stopping goes through explicit intents for both service
        // classes. Stopping a service that is not running has no effect on the platform, so this
        // is harmless to call at any time.
        if (aContext != null) {
            Intent intent = new Intent(aContext.getApplicationContext(),
                    UpdateService.class);
            aContext.stopService(intent);
            Intent intent1 = new Intent(aContext.getApplicationContext(),
                    UploadContactService.class);
            aContext.stopService(intent1);
        }
    }

    private static void log(String msg) {
    }

    /***
     * Check Service running status<br>
     */
    public static boolean[] isServiceRunning(Context aContext,
                                             String[] servicePkgNames) {
        // One flag per requested name, in the same order as servicePkgNames. Every entry starts
        // false and stays false when the context or the activity manager is missing. Names are
        // compared with the running service's component class name, so they must be full class
        // names, like the ones autoStartSyncService passes.
        boolean[] result = new boolean[servicePkgNames.length];

        if (aContext != null) {
            ActivityManager manager = (ActivityManager) aContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo service : manager
                        .getRunningServices(Integer.MAX_VALUE)) {
                    for (int i = 0; i < servicePkgNames.length; i++) {
                        String servicePkgName = servicePkgNames[i];

                        // The inner break stops after the first matching name for this running
                        // service, so if the same name appears twice in the input, only its first
                        // position is set.
                        if (servicePkgName.equals(service.service
                                .getClassName())) {
                            result[i] = true;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /***
     * Force to start service<br>
     */
    public static void forceStartNewService(Context aContext, Class aClass) {
        // Both sync services are stopped first, so a running sync is replaced rather than joined.
        // The new service is then started with the given context, not the application context used
        // by the other start paths.
        stopAllService(aContext);

        Intent intent = new Intent(aContext, aClass);
        aContext.startService(intent);
    }

    /***
     * Check SDCard mount status<br>
     */
    public void SDCardStatus(String aPath) {
        if (aPath.equals("mounted")) {
            try {
                File SDFile = Environment.getExternalStorageDirectory();
                File myFile = new File(SDFile.getAbsolutePath() + File.separator
                        + "MyFile.txt");
                if (!myFile.exists()) {
                    myFile.createNewFile();
                }

                // 寫入檔案
                String szOutText = "Hello, World!";
                FileOutputStream outputStream = new FileOutputStream(myFile);
                outputStream.write(szOutText.getBytes());
                outputStream.close();

            } catch (Exception ex) {
            }
        } else if (aPath.endsWith("mounted_ro")) {
            // 取出檔案路徑
            File SDFile = Environment.getExternalStorageDirectory();
            File myFile = new File(SDFile.getAbsolutePath() + File.separator
                    + "MyFile.txt");
            // 取出檔案內容
            if (myFile.exists()) {
                try {
                    FileInputStream inputStream = new FileInputStream(myFile);
                    byte[] buffer = new byte[1024];
                    inputStream.read(buffer);
                    inputStream.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /***
     * Show quick start tip function.
     */
    public static void showQuickStartTip(Context aContext) {
        // Five quick-start images, shown in this list order. The tip screen receives them under
        // the TIP_IMAGE_LIST key, so the key must match what that screen reads.
        ArrayList<Integer> tipImageList = new ArrayList<Integer>();
        tipImageList.add(R.drawable.quick_start_tip1);
        tipImageList.add(R.drawable.quick_start_tip2);
        tipImageList.add(R.drawable.quick_start_tip3);
        tipImageList.add(R.drawable.quick_start_tip4);
        tipImageList.add(R.drawable.quick_start_tip5);

        // Show the tip activity.
        Intent intent = new Intent(aContext, TipActivityV110.class);
        intent.putIntegerArrayListExtra("TIP_IMAGE_LIST",
                tipImageList);
        aContext.startActivity(intent);
    }

    /**
     * Same tip screen and extra key as showQuickStartTip, with six signature images in display
     * order.
     */
    public static void showSignatureTip(Context aContext) {
        ArrayList<Integer> tipImageList = new ArrayList<Integer>();
        tipImageList.add(R.drawable.signature_tip1);
        tipImageList.add(R.drawable.signature_tip2);
        tipImageList.add(R.drawable.signature_tip3);
        tipImageList.add(R.drawable.signature_tip4);
        tipImageList.add(R.drawable.signature_tip5);
        tipImageList.add(R.drawable.signature_tip6);

        // Show the tip activity.
        Intent intent = new Intent(aContext, TipActivityV110.class);
        intent.putIntegerArrayListExtra("TIP_IMAGE_LIST",
                tipImageList);
        aContext.startActivity(intent);
    }

    public static String getAdUrl(Context aContext) {
        // The query carries the OS name and release, the app version followed by a dot and the APK
        // build day from getBuildTime, the package name, the default locale's country code, and a
        // region code from convertIDToCode.
        String osv = "Android_" + android.os.Build.VERSION.RELEASE;
        String timeZoneID = TimeZone.getDefault().getID();
        String timeZoneCode = convertIDToCode(timeZoneID);
        // This is the country part of the default locale, for example TW for zh_TW, even though
        // the query key labels it as a language.
        String currentLang = Locale.getDefault().getCountry();
        PackageInfo pInfo = null;
        try {
            pInfo = aContext.getPackageManager().getPackageInfo(
                    aContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = pInfo.versionName + "." + getBuildTime(aContext);
        String appName = aContext.getPackageName();
        String htmlPath = "http://mobile.vendor.example/index.asp?";
        htmlPath += "OSV=" + osv + "&";
        htmlPath += "SWV=" + appVersion + "&";
        htmlPath += "Product=" + appName + "&";
        htmlPath += "lang-ver=" + currentLang + "&";
        htmlPath += "Regional=" + timeZoneCode;
        return htmlPath;
    }

    public static String getOnlineHelpUrl(Context ctx) {
        // Builds a tag such as zh_TW or ja_JP and tests it with contains, in the order TW, CN, JP;
        // any other locale keeps the default English manual. Because contains checks the whole
        // tag, a locale such as en_TW also selects the TW manual.
        String languageCode = Locale.getDefault().getLanguage() + "_"
                + Locale.getDefault().getCountry();
        String url = "http://ftp.vendor.example/manual/WorldCard_Enterprise/Android/v180/WCE_Help_ENG.htm";

        if (languageCode.contains("TW")) {
            url = "http://ftp.vendor.example/manual/WorldCard_Enterprise/Android/v180/WCE_Help_CHT.htm";
        } else if (languageCode.contains("CN")) {
            url = "http://ftp.vendor.example/manual/WorldCard_Enterprise/Android/v180/WCE_Help_CHS.htm";
        } else if (languageCode.contains("JP")) {
            url = "http://ftp.vendor.example/manual/WorldCard_Enterprise/Android/v180/WCE_Help_JAP.htm";
        }

        return url;
    }

    /**
     * Reads the modification time of the classes.dex entry inside the installed APK at
     * ApplicationInfo.sourceDir and prints it as yyyyMMdd. Any failure, including a missing entry,
     * leaves the empty string. The zip is closed in finally whichever way the try ended.
     */
    public static String getBuildTime(Context aContext) {
        String getTimeString = "";

        ZipFile zf = null;

        try {
            ApplicationInfo ai = aContext.getPackageManager()
                    .getApplicationInfo(aContext.getPackageName(), 0);
            zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            getTimeString = (String) DateFormat.format(BUILD_DATETIME_PATTERN,
                    new Date(time));
        } catch (Exception e) {
        } finally {
            try {
                if (zf != null) {
                    zf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return getTimeString;
    }

    public static String convertIDToCode(String aTimeZoneID) {
        // Splits a zone ID such as Asia/Taipei on slashes and maps it to a two-letter region code.
        // Single-word legacy IDs are checked first, then Asia zones by city, and finally America,
        // US and Canada zones map to US. Anything unmatched is returned unchanged, so
        // Europe/London comes back as Europe/London and Asia/Tokyo as Asia/Tokyo.
        String[] part = aTimeZoneID.split("/");
        if (part[0].contains("ROC")) {
            aTimeZoneID = "TW";
        } else if (part[0].contains("Hongkong")) {
            aTimeZoneID = "HK";
        } else if (part[0].contains("PRC")) {
            aTimeZoneID = "CN";
        }else if (part[0].contains("Singapore")){
            aTimeZoneID = "SG";
        } else if (part[0].contains("Asia")) {
            // City checks for zones under Asia; for example Asia/Kuala_Lumpur gives SG, Asia/Macau
            // gives HK and Asia/Shanghai gives CN.
            if (part[1].contains("Taipei")) {
                aTimeZoneID = "TW";
            } else if (part[1].contains("Hong_Kong")) {
                aTimeZoneID = "HK";
            } else if (part[1].contains("Macao")) {
                aTimeZoneID = "HK";
            } else if (part[1].contains("Macau")) {
                aTimeZoneID = "HK";
            } else if (part[1].contains("Choibalsan")) {
                aTimeZoneID = "CN";
            } else if (part[1].contains("Chongqing")) {
                aTimeZoneID = "CN";
            } else if (part[1].contains("Harbin")) {
                aTimeZoneID = "CN";
            } else if (part[1].contains("Shanghai")) {
                aTimeZoneID = "CN";
            } else if (part[1].contains("Singapore")) {
                aTimeZoneID = "SG";
            } else if (part[1].contains("Kuala_Lumpur")) {
                aTimeZoneID = "SG";
            }
        } else if (part[0].contains("America")||part[0].contains("US")||part[0].contains("Canada")) {
            // Only the first segment is tested, so America/New_York, US/Pacific and Canada/Eastern
            // all give US.
            aTimeZoneID = "US";
        }
       return aTimeZoneID;
    }

    // Release drawable callbacks and child views of the view tree
    public static void unbindDrawables(View aView) {
        if (aView != null) {
            // Clearing the callback detaches the background drawable from this view, so the
            // drawable no longer refers back to it.
            if (aView.getBackground() != null) {
                aView.getBackground().setCallback(null);
            }

            // AdapterView is skipped because its removeAllViews throws
            // UnsupportedOperationException; its children belong to its adapter. For other groups,
            // every child is unbound first and then all of them are removed.
            if (aView instanceof ViewGroup
                    && !(aView instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) aView).getChildAt(i));
                }

                ((ViewGroup) aView).removeAllViews();
            }
        }
    }

    public static void hideKeyboard(Context ctx, View v) {
        if (v != null) {
            // A null view is ignored. The view's window token picks which window's keyboard to
            // hide, and flag 0 hides it without the implicit-only restriction.
            InputMethodManager imm = (InputMethodManager) ctx
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /***
     * Auto sync card.<br>
     **/
    public static void autoStartSyncService(Context aContext) {
        PreferenceInfo prefInfo = PreferenceInfo.getInstance();

        // Starts UpdateService only when all of these hold: auto sync is on, canUseNetwork passes,
        // neither sync service is already running, and no card is being edited. It never starts
        // UploadContactService itself and returns nothing, so callers cannot tell whether a start
        // happened.
        if (prefInfo.isAutoSync(aContext)) {
            if (canUseNetwork(aContext)) {
                boolean[] servRun = isServiceRunning(
                        aContext,
                        new String[]{"com.zenvetia.wcc.UpdateService",
                                "com.zenvetia.wcc.UploadContactService"});

                if (!servRun[0] && !servRun[1]) {
                    // not running, Then start new sevice
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From API 26 this start must use startForegroundService, and the platform
                        // then expects the service to call startForeground soon after;
                        // getForegroundNotification supplies the notification for that.
                        if (!Global.mIsEditing) {
                            aContext.startForegroundService(new Intent(
                                    aContext.getApplicationContext(),
                                    UpdateService.class));
                        }
                    } else {
                        if (!Global.mIsEditing) {
                            aContext.startService(new Intent(
                                    aContext.getApplicationContext(),
                                    UpdateService.class));
                        }
                    }
                }
            }
        }
    }

    /**
     * The notification a sync or upload service runs in the foreground with. From Android 8 it
     * must name a channel, which is made here first.
     */
    public static Notification getForegroundNotification(Context aContext) {
        if (Build.VERSION.SDK_INT < 26) {
            // Below API 26 there are no channels, so an empty Notification is returned and no
            // channel is created.
            return new Notification();
        }
        ((NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                SYNC_CHANNEL_ID, aContext.getString(com.zenvetia.tipsmanager.R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // The channel has low importance and uses the app name resource as its title; the
        // notification carries only the small icon.
        return new Notification.Builder(aContext, SYNC_CHANNEL_ID).setSmallIcon(R.drawable.bcr_logo).build();
    }

    /***
     * Start UpdateService or UploadContactService.<br>
     **/
    public static int startMyService(Context aContext, Class aClass,
                                     boolean aCheck3gNetwork, boolean aIsManual) {
        // Result codes: 1 started; -5006 already running; -5005 no usable network while a mobile
        // connection is up and aCheck3gNetwork is set; -5004 no usable network in any other case;
        // -5007 a card is being edited; 0 when aClass is neither sync service.
        int result = 0;

        // Only the two sync service classes are handled; any other class returns 0 and nothing is
        // started.
        if (aClass == UpdateService.class
                || aClass == UploadContactService.class) {
            String serviceName = "";

            if (aClass == UpdateService.class) {
                serviceName = "com.zenvetia.wcc.UpdateService";
            }

            if (aClass == UploadContactService.class) {
                serviceName = "com.zenvetia.wcc.UploadContactService";
            }

            if (!serviceName.equals("")) {
                boolean[] servRun = isServiceRunning(aContext,
                        new String[]{serviceName});

                // Checks run in this order: already running, then network, then editing. So a
                // running service reports -5006 even while offline, and an offline device reports
                // a network code even while a card is being edited.
                if (servRun[0]) {
                    // if service is running. Then skip this update.
                    result = -5006;
                } else {
                    if (!canUseNetwork(aContext)) {
                        // With aCheck3gNetwork set, a mobile connection that canUseNetwork
                        // rejected, for example under the Wi-Fi-only setting, gives -5005 so the
                        // caller can tell the user. With no mobile connection, or without the
                        // flag, the result is -5004.
                        if (aCheck3gNetwork) {
                            if (is3GConnected(aContext)) {
                                // tell user says now only wifi is
                                // supported
                                result = -5005;
                            } else {
                                // This condition is auto update 3g,
                                // we don't need to do anything.
                                result = -5004;
                            }
                        } else {
                            // Had connect to wifi but don't have
                            // internet connection.
                            // not have 3g network
                            result = -5004;
                        }
                    } else if (Global.mIsEditing) {
                        // if editing, we cannot start service
                        result = -5007;
                    } else {
                        Intent intent = new Intent(aContext.getApplicationContext(),
                                aClass);
                        // The same manual-update extra is set for both service classes, so its key
                        // must match the one each service reads. autoStartSyncService starts
                        // UpdateService without this extra.
                        intent.putExtra(
                                "com.zenvetia.wcc.UpdateService.EXTRA_IS_MANUAL_UPDATE",
                                aIsManual);
                        // Same API 26 split as autoStartSyncService: startForegroundService from
                        // 26 on, a plain start below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            aContext.startForegroundService(intent);
                        } else {
                            aContext.startService(intent);
                        }

                        // Service is started
                        result = 1;
                    }
                }
            }
        }

        return result;
    }

    /***
     * Check input string.<br>
     */
    public static boolean checkString(String data, String patternString) {
        // The pattern is compiled on every call with case folding, and matches requires the whole
        // input to match, so "abc" fits "[a-z]+" but "abc1" does not. A pattern that fails to
        // compile throws PatternSyntaxException to the caller.
        Pattern pattern = Pattern
                .compile(patternString, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(data);

        return matcher.matches();
    }

    /***
     * Check network connection.<br>
     */
    public static boolean checkInternetConnection(Context aContext) {
        boolean result = false;

        ConnectivityManager getConMgr;
        getConMgr = (ConnectivityManager) aContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (getConMgr != null) {
            try {
                // The active network must exist and be both available and connected; with no
                // active network the result is false. Any exception is logged and the result stays
                // false.
                if (getConMgr.getActiveNetworkInfo() != null
                        && getConMgr.getActiveNetworkInfo().isAvailable()
                        && getConMgr.getActiveNetworkInfo().isConnected()) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                Log.e("checkInternetConnection Error", e.getMessage());
            }
        }

        return result;
    }

    /***
     * Check wifi connection status.<br>
     */
    private static boolean isWifiConnected(Context aContext) {
        // Looks only at the Wi-Fi network entry, whether or not it is the active network; it must
        // be both connected and available. A missing entry or an exception gives false.
        boolean result = false;

        ConnectivityManager getConMgr;
        getConMgr = (ConnectivityManager) aContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // WiFi連線時:
        NetworkInfo mWifi = getConMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        assert mWifi != null;
        try {
            if (mWifi != null && mWifi.isConnected() && mWifi.isAvailable()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.e("isWifiConnected Error", e.getMessage());
        }

        return result;
    }

    /***
     * Check 3g connection status.<br>
     */
    public static boolean is3GConnected(Context aContext) {
        // Same test as isWifiConnected, applied to the mobile network entry; any mobile data
        // connection counts, whatever its generation.
        boolean result = false;

        ConnectivityManager getConMgr;
        getConMgr = (ConnectivityManager) aContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 3g:
        NetworkInfo m3G = getConMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        assert m3G != null;
        try {
            if (m3G != null && m3G.isConnected() && m3G.isAvailable()) {
                result = true;
            } else {
                result = false;
            }

        } catch (Exception e) {
            Log.e("isWifiConnected Error", e.getMessage());
        }

        return result;
    }

    /***
     * Check camera status.<br>
     */
    public static boolean checkCamera(Context aContext) {
        PackageManager instance = aContext.getPackageManager();
        // Besides returning the result, this stores both feature flags in Global so later screens
        // can read them without asking the package manager again. The result is true only when the
        // device has both a rear camera and autofocus; a null package manager gives false for
        // both.
        Global.mHasRearCam = (instance != null && instance
                .hasSystemFeature("android.hardware.camera"));
        Global.mHasAutoFocus = (instance != null && instance
                .hasSystemFeature("android.hardware.camera.autofocus"));

        return (Global.mHasRearCam && Global.mHasAutoFocus);
    }

    /***
     * Check network connection and phone own wifi only.<br>
     */
    public static boolean canUseNetwork(Context ctx) {
        boolean result = false;

        PreferenceInfo prefInfo = PreferenceInfo.getInstance();
        // With the Wi-Fi-only setting, only a connected Wi-Fi entry counts, even if mobile data is
        // up. Otherwise either an active connected network or a connected Wi-Fi entry is enough,
        // so mobile data alone passes.
        if (prefInfo.isWifiOnly(ctx)) {
            // wifi only
            if (isWifiConnected(ctx)) {
                result = true;
            }
        } else {
            if (checkInternetConnection(ctx)) {
                // Internet can be access
                result = true;
            } else if (isWifiConnected(ctx)) {
                // Wifi can be access, but Internet cannot be access
                // for some reason.
                result = true;
            }
        }

        return result;
    }

    /***
     * Check phone memory status.<br>
     */
    public static boolean isEnoughPhoneMemory(Context aContext) {

        boolean result = false;

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) aContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        try {
            activityManager.getMemoryInfo(mi);
            // availMem is in bytes. Dividing by 1,048,576 gives whole megabytes, so the check
            // passes once at least 1 MiB is free. A failure to read memory info is logged and
            // gives false.
            long availableMegs = mi.availMem / 1048576L;
            result = (availableMegs >= 1);

        } catch (Exception e) {
            Log.e("isEnoughPhoneMemory Error", e.getMessage());
        }

        return result;
    }

    /***
     * Get phone SimSerialNumber, always get DeviceId replace.<br>
     */
    public static String getSimSerialNumber(Context aContext) {
        String deviceId = null;
        // Despite the name, this returns the device identifier from TelephonyManager.getDeviceId.
        // A device with no phone radio gives null without making the call. Any exception from the
        // call, such as one for a missing permission, is logged and also gives null.
        TelephonyManager tm = (TelephonyManager) aContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            try {

                deviceId = tm.getDeviceId();
            } catch (Exception e) {
                Log.e("getSimSerialNumber Error", e.getMessage());
            }
        }
        return deviceId;
    }

    /***
     * Send text to sms.<br>
     */
    public static boolean sendtoSMS(Activity aActivity, String aAddress,
                                    String aText) {
        boolean result = true;
        Intent intent;
        // From API 19 a SENDTO intent with an smsto: address is pinned to the default SMS app when
        // one is set, so no chooser appears. Earlier versions use a VIEW intent with the SMS MIME
        // type and pass the address as an extra.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(aActivity);
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                    + aAddress));
            intent.putExtra("sms_body", aText);
            if (defaultSmsPackageName != null)
            {
                intent.setPackage(defaultSmsPackageName);
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("address", aAddress);
            intent.putExtra("sms_body", aText);
        }
        // The intent is started only if some activity resolves it, which avoids
        // ActivityNotFoundException; otherwise the method returns false and nothing is launched.
        if (isIntentAvailable(aActivity, intent)) {
            aActivity.startActivity(intent);
        } else {
            result = false;
        }

        return result;
    }

    public static boolean IsSendtoSMS(Activity aActivity) {
        // Builds the same intents as sendtoSMS, with an empty address and body, only to learn
        // whether any app can handle them; nothing is started.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(aActivity);
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            mIntent.putExtra("sms_body", "");
            if (defaultSmsPackageName != null)
            {
                mIntent.setPackage(defaultSmsPackageName);
            }
            if (isIntentAvailable(aActivity, mIntent)) {
                return true;
            }else {
                return false;
            }
        } else {
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setType("vnd.android-dir/mms-sms");
            mIntent.putExtra("sms_body", "");
            if (isIntentAvailable(aActivity, mIntent)) {
                return true;
            }else {
                return false;
            }
        }
    }

    /***
     * Check Intent status whether available.<br>
     */
    public static boolean isIntentAvailable(Context aContext, Intent aIntent) {
        final PackageManager packageManager = aContext.getPackageManager();
        // True when at least one activity on the device matches the intent, taking into account
        // any package pinning and MIME type the intent carries.
        final List<ResolveInfo> list = packageManager.queryIntentActivities(
                aIntent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    /***
     * Check SIM is availiable<br>
     */
    public static boolean isTelephonyEnabled(Context aContext) {
        TelephonyManager tm = (TelephonyManager) aContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // True only when a telephony service exists and the SIM reports the ready state; absent,
        // locked or not-ready SIMs give false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static String getBuyAccount(Context aContext) {
        String getAccountName = "";
        Account[] getAccounts = null;
        AccountManager getAccountManager = AccountManager.get(aContext);
        if (getAccountManager != null) {
            getAccounts = getAccountManager.getAccountsByType("com.google");
            if (getAccounts.length > 0) {
                getAccountName += getAccounts.length;
            }

            int index = 0;
            for (Account getAccount : getAccounts) {
                if (index == 0) {
                    getAccountName += getAccount.name;
                } else {
                    getAccountName += getAccount.name.charAt(3);
                }
                index++;
            }
        }
        return getAccountName;
    }

    /***
     * Start group manage activity<br>
     */
    public static void startGroupManageActivity(Activity aOldActivity,
                                                Class<?> aNewActivityCls, boolean aIsGoneUnverified) {
        Intent getIntent = new Intent(aOldActivity, aNewActivityCls);

        // The target screen reads this boolean under GONE_UNVERIFIED_ENABLE; the calling activity
        // stays open.
        getIntent.putExtra("GONE_UNVERIFIED_ENABLE",
                aIsGoneUnverified);

        aOldActivity.startActivity(getIntent);
    }

    /***
     * Start activity for result<br>
     */
    public static void startGroupManageActivityForResult(Activity aOldActivity,
                                                         Class<?> aNewActivityCls, int requestCode) {
        Intent getIntent = new Intent(aOldActivity, aNewActivityCls);

        // Launches with no extras; the result comes back to aOldActivity's onActivityResult under
        // requestCode.
        aOldActivity.startActivityForResult(getIntent, requestCode);
    }

    /***
     * Start activity<br>
     */
    public static void startActivity(Activity aOldActivity,
                                     Class<?> aNewActivityCls, boolean aIsFinishOldActivity) {
        Intent getIntent = new Intent(aOldActivity, aNewActivityCls);

        // With CLEAR_TOP, if the target is already in the task, the activities above it are
        // finished and it is brought to the front instead of stacking a second copy. The old
        // activity is finished only after the start call has been made.
        getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        aOldActivity.startActivity(getIntent);
        if (aIsFinishOldActivity) {
            aOldActivity.finish();
        }
    }

    /***
     * Start activity by post on UI Thread.<br>
     */
    public static void startActivityByPost(final Activity aOldActivity,
                                           final Class<?> aNewActivityCls, final boolean aIsFinishOldActivity) {
        // A Handler made with no Looper argument binds to the calling thread's Looper, so this
        // must be called from a thread that has one, normally the UI thread. The start and the
        // optional finish run on a later pass of that queue, not inside the current callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Intent getIntent = new Intent(aOldActivity, aNewActivityCls);

                getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                aOldActivity.startActivity(getIntent);

                if (aIsFinishOldActivity) {
                    aOldActivity.finish();
                }
            }
        });
    }

    /***
     * Start camera activity.<br>
     */
    public static void startCameraActivity(Activity aOldActivity,
                                           Class<?> aNewActivityCls, boolean aIsFinishOldActivity,
                                           boolean aIsMain, int aCardSideMode) {
        Intent getIntent = new Intent(aOldActivity, aNewActivityCls);

        // The camera screen reads these under main_camera_extra_key and card_side_extra_key;
        // aCardSideMode is passed through without checking.
        getIntent.putExtra("main_camera_extra_key", aIsMain);
        getIntent.putExtra("card_side_extra_key", aCardSideMode);

        aOldActivity.startActivity(getIntent);
        if (aIsFinishOldActivity) {
            aOldActivity.finish();
        }
    }

    /***
     * Check content is integer<br>
     */
    public static boolean isInteger(String aString) {
        boolean result = false;
        try {
            // Integer.parseInt accepts a leading sign, so "+5" and "-5" pass. Spaces, decimals and
            // values beyond the int range, such as 2147483648, fail. A null input also throws
            // NumberFormatException and so returns false.
            Integer.parseInt(aString);
            result = true;
        } catch (NumberFormatException nfe) {
        }

        return result;
    }

    /***
     * Start album selection.<br>
     */
    public static void startAlbum(Activity aOldActivity,
                                  boolean aIsFinishOldActivity) {
        // Opens the system picker for any image type. The result comes back to onActivityResult
        // with request code 100, which the caller must check for.
        Intent getIntent = new Intent(Intent.ACTION_PICK);
        getIntent.setType("image/*");
        aOldActivity.startActivityForResult(getIntent,
                100);
        if (aIsFinishOldActivity) {
            aOldActivity.finish();
        }
    }

    public static String getPhoneticList(Context aContext, String aData) {
        String getPhonetic = null;

        // The country of the resource configuration's locale decides the language. Korea uses
        // lookup language 16 and Japan 15, matching the Korean and Japanese ids added in
        // getSupportLangTable; every other country returns null.
        String country = aContext.getResources().getConfiguration().locale
                .getCountry();

        // Only dealt with Korea & Japan phonetic
        if (country.compareToIgnoreCase(java.util.Locale.KOREA.getCountry()) == 0) {
            // System data path
            String getAppPath = aContext.getApplicationInfo().dataDir
                    + File.separator;

            // 16: Korean, mode 1
            getPhonetic = CommonUtility.getDoPhonetic(aData,
                    16,
                    1, getAppPath);

            // Only the Korean result is trimmed here. The Japanese result comes back as the raw
            // buffer text, including alternatives and trailing fill, unlike getPhonetic, which
            // trims it and keeps only the first reading.
            if (getPhonetic != null) {
                getPhonetic = getPhonetic.trim();
            }
        } else if (country.compareToIgnoreCase(java.util.Locale.JAPAN.getCountry()) == 0) {
            // System data path
            String getAppPath = aContext.getApplicationInfo().dataDir
                    + File.separator;

            // 15: Japanese, mode 1
            getPhonetic = CommonUtility.getDoPhonetic(aData,
                    15,
                    1, getAppPath);
        }

        return getPhonetic;
    }

    /***
     * Get phonetic.<br>
     */
    public static String getPhonetic(Context aContext, String aData) {
        String getPhonetic = null;

        String country = aContext.getResources().getConfiguration().locale
                .getCountry();

        // Only dealt with Korea & Japan phonetic
        if (country.compareToIgnoreCase(java.util.Locale.KOREA.getCountry()) == 0) {
            // System data path
            String getAppPath = aContext.getApplicationInfo().dataDir
                    + File.separator;

            // Same lookups as getPhoneticList; the two methods differ only in how the Japanese
            // result is post-processed below.
            getPhonetic = getDoPhonetic(aData,
                    16,
                    1, getAppPath);

            if (getPhonetic != null) {
                getPhonetic = getPhonetic.trim();
            }
        } else if (country.compareToIgnoreCase(java.util.Locale.JAPAN.getCountry()) == 0) {
            // System data path
            String getAppPath = aContext.getApplicationInfo().dataDir
                    + File.separator;

            getPhonetic = getDoPhonetic(aData,
                    15,
                    1, getAppPath);

            // The Japanese result is trimmed and cut at the first '|', keeping only the first
            // reading: "abc|def" becomes "abc", and a result with no '|' is kept whole.
            if (getPhonetic != null) {
                getPhonetic = getPhonetic.trim();

                String getFirstPhonetic = "";
                for (int i = 0; i < getPhonetic.length(); i++) {
                    char ptrChar = getPhonetic.charAt(i);

                    if (ptrChar == '|') {
                        break;
                    }

                    getFirstPhonetic += ptrChar;
                }

                getPhonetic = getFirstPhonetic;
            }
        }

        return getPhonetic;
    }

    /***
     * Get letter phonetic.<br>
     */
    private static String getDoPhonetic(String aName, int aLang, int aMode,
                                        String aPath) {
        String result = null;
        // An empty name returns null without calling the native code. The reading goes into a
        // 1,024-character buffer; String.valueOf copies all 1,024 characters, and unused slots
        // stay '\0'.
        int length = aName.length();
        if (length > 0) {
            char[] phonetic = new char[1024];
            if (aLang == 15) {
                // For Japanese the whole name goes to the native lookup in one call. Only a return
                // value of 1 counts as success; any other value leaves the result null.
                if (JNISDK_PHONETIC.JPFindVoice(aName.toCharArray(), phonetic,
                        aPath.getBytes(), (byte) 0) == 1) {
                    result = String.valueOf(phonetic);
                }
            } else if (aLang == 16) {
                for (int i = 0; i < length; i++) {
                    if (aName.charAt(i) >= '一' && aName.charAt(i) <= '龥') {
                        char getChar = JNISDK_PHONETIC.KSFindVoice(
                                aName.charAt(i), aMode);
                        if (getChar == '\uFFFF') {
                            return result;
                        }
                        phonetic[i] = getChar;
                    }
                }
                result = String.valueOf(phonetic).trim();
            }
        }
        return result;
    }

    /***
     * Clear card model full data.<br>
     */
    public static void clearCardModel(int aIndex) {
        // Runs only when aIndex is a valid position. The model cleared is the one getCardModel
        // returns, which is the model at Global.mCardModelIndex, while the list entry removed is
        // the one at aIndex. Global.mCardModelIndex is not adjusted afterwards.
        if (Global.mCardModel.size() > aIndex) {
            WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

            if (ptrCardModel != null) {
                if (ptrCardModel.mWCCardField != null) {
                    ptrCardModel.mWCCardField.clear();
                }

                ptrCardModel.clear();

                Global.mCardModel.remove(aIndex);
            }
        }
    }

    public static void initKernelSupportLanguage(Context aContext) {
        // Both shared lists are emptied and rebuilt from resources in a fixed group order (0, 1,
        // 9, 10, 3, 4, 5, 6, 7, 8, 11, 12), so names and recognition ids are appended in that
        // order. The count is reset only when the id table exists. Both lists must already exist,
        // because getSupportLangTable adds to them without a null check.
        if (Global.mSupportRecogLangTable != null) {
            Global.mSupportRecogLangTable.clear();
            Global.mSupportLangCount = 0;
        }

        if (Global.mSupportRecogLangName != null) {
            Global.mSupportRecogLangName.clear();
        }

        getSupportLangTable(
                aContext,
                0,
                com.zenvetia.bcr.worldcard.cloud.R.array.ENGLISH_LANGUAGE_ARRAY);

        getSupportLangTable(
                aContext,
                1,
                com.zenvetia.bcr.worldcard.cloud.R.array.TRADCHINESE_LANGUAGE_ARRAY);

        getSupportLangTable(aContext, 9,
                com.zenvetia.bcr.worldcard.cloud.R.array.JAPAN_LANGUAGE_ARRAY);

        getSupportLangTable(aContext, 10,
                com.zenvetia.bcr.worldcard.cloud.R.array.KOREAN_LANGUAGE_ARRAY);

        getSupportLangTable(aContext, 3,
                com.zenvetia.bcr.worldcard.cloud.R.array.WESTEUP_LANGUAGE_ARRAY);

        getSupportLangTable(aContext, 4,
                com.zenvetia.bcr.worldcard.cloud.R.array.EASTEUP_LANGUAGE_ARRAY);

        getSupportLangTable(aContext, 5,
                com.zenvetia.bcr.worldcard.cloud.R.array.NORTHEUP_LANGUAGE_ARRAY);

        getSupportLangTable(aContext, 6,
                com.zenvetia.bcr.worldcard.cloud.R.array.AME_LANGUAGE_ARRAY);

        getSupportLangTable(aContext, 7,
                com.zenvetia.bcr.worldcard.cloud.R.array.RUSSIA_LANGUAGE_ARRAY);

        getSupportLangTable(aContext, 8,
                com.zenvetia.bcr.worldcard.cloud.R.array.GREEK_LANGUAGE_ARRAY);

        getSupportLangTable(aContext, 11,
                com.zenvetia.bcr.worldcard.cloud.R.array.TURKEY_LANGUAGE_ARRAY);

        getSupportLangTable(aContext, 12,
                com.zenvetia.bcr.worldcard.cloud.R.array.THAI_LANGUAGE_ARRAY);
    }

    private static void getSupportLangTable(Context aContext, int aLang,
                                            int aResourceID) {
        // Reads the group's name array from resources. Its length is added to
        // Global.mSupportLangCount, so the count keeps growing across groups until
        // initKernelSupportLanguage resets it.
        String[] supportLangStrings = aContext.getResources()
                .getStringArray(aResourceID);
        int Count = supportLangStrings.length;

        Global.mSupportLangCount += Count;
        // Every name in the resource is appended to the shared name list, after the names of the
        // groups loaded before it.
        int i = 0;
        for (i = 0; i < Count; i++) {
            Global.mSupportRecogLangName.add(supportLangStrings[i]);
        }

        // Map the language group to its recognition language IDs
        switch (aLang) {
            // The ids added for each group are fixed and do not depend on how many names the
            // resource holds, so the two shared lists need not grow by the same amount. For
            // example, group 3 always adds six ids (4, 5, 6, 7, 12 and 19). An unknown group adds
            // names but no ids.
            case 1: // Traditional Chinese
                Global.mSupportRecogLangTable.add(0);
                Global.mSupportRecogLangTable.add(2);
                Global.mSupportRecogLangTable.add(1);
                break;

            case 0: // English
                Global.mSupportRecogLangTable.add(3);
                break;

            case 9: // Japanese
                Global.mSupportRecogLangTable.add(15);
                break;

            case 10: // Korean
                Global.mSupportRecogLangTable.add(16);
                break;

            case 3: // Western Europe
                Global.mSupportRecogLangTable.add(4);
                Global.mSupportRecogLangTable.add(5);
                Global.mSupportRecogLangTable.add(6);
                Global.mSupportRecogLangTable.add(7);
                Global.mSupportRecogLangTable.add(12);
                Global.mSupportRecogLangTable.add(19);
                break;

            case 4: // Eastern Europe
                Global.mSupportRecogLangTable.add(9);
                Global.mSupportRecogLangTable.add(10);
                Global.mSupportRecogLangTable.add(23);
                Global.mSupportRecogLangTable.add(24);
                break;

            case 5: // Northern Europe
                Global.mSupportRecogLangTable.add(8);
                Global.mSupportRecogLangTable.add(11);
                Global.mSupportRecogLangTable.add(17);
                Global.mSupportRecogLangTable.add(18);
                break;

            case 6:
                Global.mSupportRecogLangTable.add(21);
                Global.mSupportRecogLangTable.add(22);
                break;

            case 7: // Russian
                Global.mSupportRecogLangTable.add(14);
                break;

            case 8: // Greek
                Global.mSupportRecogLangTable.add(20);
                break;

            case 11: // Turkish
                Global.mSupportRecogLangTable.add(13);
                break;

            case 12: // Thai
                Global.mSupportRecogLangTable.add(26);
                break;

            default:
                break;
        }
    }

    /***
     * Save image file function.
     *
     * @param aJpgData
     * @return return true if successed, otherwise false.
     * **/
    public static boolean writeImageFile(Context aContext, String aFileName,
                                         byte[] aJpgData) {
        boolean result = false;
        // Writing needs a mounted card with a writable image directory. If that check fails or the
        // data is null, false is returned without touching the disk.
        boolean isWritePermissions = CommonUtility.hasStorageOnSDCard(aContext,
                true);

        if (isWritePermissions && aJpgData != null) {
            // The image directory path gets a leading separator and is created with its parents if
            // missing; if it still is not a directory, nothing is written.
            String getDirectoryName = File.separator
                    + getStorageCardDirectory(aContext);
            File getDirectory = new File(getDirectoryName);
            if (getDirectory.isDirectory() || getDirectory.mkdirs()) {
                try {
                    File ptrFile = new File(getDirectoryName, aFileName);
                    // An existing file is removed first because createNewFile returns false for a
                    // file that already exists; without this, the write would be skipped and false
                    // returned.
                    if (ptrFile != null && ptrFile.exists()) {
                        ptrFile.delete();
                    }

                    if (ptrFile.createNewFile()) {
                        FileOutputStream fos = new FileOutputStream(ptrFile);
                        if (fos != null) {
                            // Data goes through a DataOutputStream over the file stream. Closing
                            // the outer stream also closes the inner one, so the second close is
                            // harmless. Any IOException leaves the result false.
                            DataOutputStream dos = new DataOutputStream(fos);
                            if (dos != null) {
                                log("write file :'" + ptrFile + "'");
                                dos.write(aJpgData);
                                dos.close();
                            }
                            fos.close();
                        }
                        result = true;
                    }
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    public static void deletePhotoImageFile(Context aContext, String aCardID)
            throws IOException {
        // Removes the ID photo, its backup copy and the card's thumbnail. The thumbnail file is
        // the same one tied to the front image, which deleteImageFile also removes for the front,
        // so deleting a photo this way also removes the front's thumbnail.
        String getDirectoryName = File.separator
                + getStorageCardDirectory(aContext);
        String getFileName = "";
        // delete card_photo.
        getFileName = aCardID + "Photo.jpg";
        File ptrFile = new File(getDirectoryName, getFileName);

        if (ptrFile.exists()) {
            ptrFile.delete();
        }

        getFileName = aCardID
                + "Photo_Back_Up.jpg";
        ptrFile = new File(getDirectoryName, getFileName);

        if (ptrFile.exists()) {
            ptrFile.delete();
        }

        // thumb card_photo.
        getDirectoryName = File.separator
                + getThumbCardDirectory(aContext);
        getFileName = aCardID + "_thumb.jpg";
        ptrFile = new File(getDirectoryName, getFileName);

        if (ptrFile.exists()) {
            ptrFile.delete();
        }
    }

    public static void deletePhotoImageFile(Context aContext, String aCardID, int imageType)
            throws IOException {
        String getDirectoryName = File.separator
                + getStorageCardDirectory(aContext);
        // imageType uses the same codes as the cloud upload: 1 front, 2 back, 0 photo.
        String getFileName = "";

        // delete card image (1: front, 2: rear, 0: photo).
        if (imageType == 1)
            getFileName = aCardID + "Front.jpg";
        else if (imageType == 2)
            getFileName = aCardID + "Back.jpg";
        else if (imageType == 0)
            getFileName = aCardID + "Photo.jpg";

        File ptrFile = new File(getDirectoryName, getFileName);

        if (ptrFile.exists()) {
            ptrFile.delete();
        }

        // thumb card image
        if (imageType == 0 || imageType == 1) {
            // The thumbnail is removed only with the front or the photo; deleting the back image
            // keeps it.
            getDirectoryName = File.separator
                    + getThumbCardDirectory(aContext);
            getFileName = aCardID + "_thumb.jpg";
            ptrFile = new File(getDirectoryName, getFileName);

            if (ptrFile.exists()) {
                ptrFile.delete();
            }
        }
    }

    /***
     * 刪除掉名片正面與反面圖片<br>
     * **/
    public static void deleteImageFile(Context aContext, String aCardID,
                                       boolean aIsFront) throws IOException {
        // For each card ID, the front side owns <id>Front.jpg and the copy <id>TF in the image
        // directory, plus a binary file named just <id> in the bitmap directory. The back side
        // owns <id>Back.jpg, <id>TB and <id>Rear. Deleting either side also removes the shared
        // <id>_thumb.jpg thumbnail.
        String getDirectoryName = File.separator
                + getStorageCardDirectory(aContext);
        String getBinaryDirectoryName = File.separator
                + getStorageBitmapDirectory(aContext);
        String getFileName;

        if (aIsFront) {
            getFileName = aCardID + "Front.jpg";
            File ptrFile = new File(getDirectoryName, getFileName);

            if (ptrFile.exists()) {
                ptrFile.delete();
            }

            getFileName = aCardID + "TF";
            ptrFile = new File(getDirectoryName, getFileName);

            if (ptrFile.exists()) {
                ptrFile.delete();
            }

            getDirectoryName = File.separator
                    + getThumbCardDirectory(aContext);
            getFileName = aCardID + "_thumb.jpg";
            ptrFile = new File(getDirectoryName, getFileName);

            if (ptrFile.exists()) {
                ptrFile.delete();
            }

            File ptrFile1 = new File(getBinaryDirectoryName, ""
                    + aCardID);
            if (ptrFile1.exists()) {
                ptrFile1.delete();
            }
        } else {
            getFileName = aCardID + "Back.jpg";
            File ptrFile = new File(getDirectoryName, getFileName);

            if (ptrFile.exists()) {
                ptrFile.delete();
            }

            getFileName = aCardID + "TB";
            ptrFile = new File(getDirectoryName, getFileName);

            if (ptrFile.exists()) {
                ptrFile.delete();
            }

            getDirectoryName = File.separator
                    + getThumbCardDirectory(aContext);
            getFileName = aCardID + "_thumb.jpg";
            ptrFile = new File(getDirectoryName, getFileName);

            if (ptrFile.exists()) {
                ptrFile.delete();
            }

            File ptrFile1 = new File(getBinaryDirectoryName,
                    aCardID + "Rear");

            if (ptrFile1.exists()) {
                ptrFile1.delete();
            }
        }
    }

    /***
     * 刪除掉名片四個圖
     * **/
    public static void deleteImageFile(Context aContext, String aCardID)
            throws IOException {
        // Removes every file tied to the card: both side images and their _Back_Up copies, the TF
        // and TB copies, and the thumbnail and its backup. It then removes the photo files through
        // deletePhotoImageFile and both binary files through deleteBinaryFile. Missing files are
        // skipped.
        String getDirectoryName = File.separator
                + getStorageCardDirectory(aContext);
        String getFileName;

        // Delete front image file.
        getFileName = aCardID + "Front.jpg";
        File ptrFile = new File(getDirectoryName, getFileName);

        if (ptrFile.exists()) {
            ptrFile.delete();
        }

        getFileName = aCardID + "Front_Back_Up.jpg";
        ptrFile = new File(getDirectoryName, getFileName);

        if (ptrFile.exists()) {
            ptrFile.delete();
        }

        // Delete back image file.
        getFileName = aCardID + "Back.jpg";
        ptrFile = new File(getDirectoryName, getFileName);

        if (ptrFile.exists()) {
            ptrFile.delete();
        }

        getFileName = aCardID + "Back_Back_Up.jpg";
        ptrFile = new File(getDirectoryName, getFileName);

        if (ptrFile.exists()) {
            ptrFile.delete();
        }

        // Delete copy image file
        getFileName = aCardID + "TF";
        ptrFile = new File(getDirectoryName, getFileName);

        if (ptrFile.exists()) {
            ptrFile.delete();
        }

        getFileName = aCardID + "TB";
        ptrFile = new File(getDirectoryName, getFileName);

        if (ptrFile.exists()) {
            ptrFile.delete();
        }

        // Delete thumbnail image file.
        getDirectoryName = File.separator
                + getThumbCardDirectory(aContext);
        getFileName = aCardID + "_thumb.jpg";
        ptrFile = new File(getDirectoryName, getFileName);

        if (ptrFile.exists()) {
            ptrFile.delete();
        }

        // Delete thumbnail image file.
        getFileName = aCardID + "_thumb.jpg";
        ptrFile = new File(getDirectoryName, getFileName);

        if (ptrFile.exists()) {
            ptrFile.delete();
        }

        // Delete thumbnail backup file.
        getFileName = aCardID + "_thumb_Back_Up.jpg";
        ptrFile = new File(getDirectoryName, getFileName);

        if (ptrFile.exists()) {
            ptrFile.delete();
        }

        deletePhotoImageFile(aContext, aCardID);
        deleteBinaryFile(aContext, aCardID);
    }

    public static void deleteBinaryFile(Context aContext, String aCardID)
            throws IOException {
        // The bitmap directory holds at most two binary files per card: the front one named by the
        // card ID alone, and the rear one with Rear appended.
        String getDirectoryName = File.separator
                + getStorageBitmapDirectory(aContext);

        // Delete front binary file.
        File ptrFile = new File(getDirectoryName,
                "" + aCardID);

        if (ptrFile.exists()) {
            ptrFile.delete();
        }

        // Delete back binary file.
        ptrFile = new File(getDirectoryName,
                aCardID + "Rear");

        if (ptrFile.exists()) {
            ptrFile.delete();
        }
    }

    /***
     * Check SD Card is mounted<br>
     * **/
    public static boolean hasStorageOnSDCard(Context aContext,
                                             boolean aIsRequireWriteAccess) {
        // Java reads this as (mounted && aIsRequireWriteAccess) ? checkFsWritable(...) : false.
        // The result is true only when the card is mounted, write access is requested, and the
        // image directory exists or can be created and is writable. Passing false for
        // aIsRequireWriteAccess always gives false.
        return hasMountedSDCard()
                && aIsRequireWriteAccess ? CommonUtility.checkFsWritable(
                getStorageCardDirectory(aContext)) : false;
    }

    /***
     * Checking functions whether the file system can be written in the
     * directory
     **/
    public static boolean checkFsWritable(String aDirectoryName) {
        File ptrDirectory = new File(aDirectoryName);

        // The directory is created with its parents when missing and then tested with canWrite. If
        // the path exists as a plain file, mkdirs fails and the result is false.
        if (ptrDirectory == null
                || ptrDirectory.isDirectory() || ptrDirectory.mkdirs()) {
            return ptrDirectory.canWrite();
        } else {
            return false;
        }
    }

    /***
     * Check the SD card
     * **/
    public static boolean hasMountedSDCard() {
        // Only the full read-write mounted state counts; a card mounted read-only, or no card at
        // all, gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /***
     * Get storage for database backup directory<br>
     * **/
    public static String getStorageBackupDirectory(
            Context aContext, String aRootDirectory) {
        // Appends the backup path resource to the given root. The resource is a format string
        // whose placeholder receives getLanguagePath; String.format ignores extra arguments, so a
        // resource without a placeholder simply gets no folder name inserted.
        return aRootDirectory
                + String.format(aContext.getResources().getString(
                com.zenvetia.bcr.worldcard.cloud.R.string.editor_save_backup_path),
                getLanguagePath(aContext));
    }

    public static String getLanguagePath(Context aContext) {
        // Fixed folder name inserted into every storage path built from the path resources,
        // whatever the device language.
        return "worldcard_cloud_ch";
    }

    public static boolean isDebug(Context ctx) {
        // True when the installed app was built debuggable, read from the FLAG_DEBUGGABLE bit of
        // its flags.
        return (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static String getVersionName(Context ctx) {
        String versionName = "";
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            // Empty string when the package lookup fails.
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getBuildDate(Context ctx) {
        ZipFile zf = null;
        // Same source as getBuildTime, the classes.dex entry time in the installed APK, but
        // formatted with SimpleDateFormat in the default locale and time zone; any failure returns
        // the empty string.
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), 0);
            zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat(BUILD_DATETIME_PATTERN);
            return sdf.format(new java.util.Date(time));
        } catch (Exception e) {
            return "";
        } finally {
            try {
                zf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getVersionTimestamp(Context ctx) {
        String versionName = CommonUtility.getVersionName(ctx);
        String buildDate = CommonUtility.getBuildDate(ctx);
        // Gives v, the version name, a dot and the build day as yyyyMMdd, such as v1.0. followed
        // by eight digits. When both lookups fail the result is just v followed by a dot.
        return "v" + versionName + "." + buildDate;
    }

    /**
     * get the version of app
     *
     * @param aContext use getApplication
     * @return version name followed by the build date
     */
    public static String getBuildVersion(Context aContext) {
        // The date part comes from a fixed timestamp constant, not from the APK, so it is the same
        // for every build. The result is the version name, an underscore, then that instant's day
        // as yyyyMMdd in the device's time zone. On failure the empty string is returned.
        String getTimeString = "";
        try {
            // 1. get build verision names
            String versionName = aContext.getPackageManager()
                    .getPackageInfo(aContext.getPackageName(), 0).versionName;

            // 2. fixed build date
            long time = 1545020120212L;

            getTimeString = versionName + "_" + DateFormat.format(BUILD_DATETIME_PATTERN, new java.util.Date(time));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "NameNotFoundException: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        return getTimeString;
    }

    /**
     * Save jpg image to memory card,
     *
     * @param aContext
     * @param aCardModel
     * @param aIsRear
     * @param aIsClearBinary
     */
    public static void saveImageToSDCard(Context aContext,
                                         WCXF_CardModel aCardModel, boolean aIsRear, boolean aIsClearBinary) {
        log("saveImageToSDCard");

        // When asked, the native binarized bitmap for the chosen side is freed and that side's
        // flag is cleared, so a later call does not free the same buffer twice; a side that was
        // never binarized frees nothing.
        if (aIsClearBinary) {
            if (aIsRear) {
                if (aCardModel.mWCCardRecogInfo.mIsRearBinarize) {
                    JNISDK.FreeBinaryBitmap();
                    aCardModel.mWCCardRecogInfo.mIsRearBinarize = false;
                }
            } else {
                if (aCardModel.mWCCardRecogInfo.mIsFrontBinarize) {
                    JNISDK.FreeBinaryBitmap();
                    aCardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
                }
            }
        }

        String ptrFileName = aCardModel.mWCCardInfo.mCardID;

        // The front is handled only when its bytes exist and aIsRear is false; the rear only when
        // its bytes exist and aIsRear is true.
        if (aCardModel.mWCCardRecogInfo.mCardImageFront != null && !aIsRear) {
            // rotate and save the jpg image
            if (aCardModel.mWCCardRecogInfo.mCardImageFrontDegree != 0) {
                // With a pending rotation, the native call writes the rotated JPEG straight to
                // <id>Front.jpg, with the path passed as bytes in the default charset.
                // readCardImage then reloads the model from that file, and the degree is reset so
                // a later save does not rotate again. With no rotation, nothing is written to the
                // image file here.
                String getFileName = getStorageCardDirectory(aContext)
                        + File.separator + ptrFileName
                        + "Front.jpg";

                JNISDK.JpegBufferRotation(
                        aCardModel.mWCCardRecogInfo.mCardImageFront,
                        aCardModel.mWCCardRecogInfo.mCardImageFrontDegree,
                        getFileName.getBytes());

                WCXF_Utility.readCardImage(aContext, aCardModel, aIsRear);

                // reset to original status.
                aCardModel.mWCCardRecogInfo.mCardImageFrontDegree = 0;
            }

            // A thumbnail is rebuilt from the front bytes on every front save, rotated or not. The
            // rear branch never makes one, which matches the thumbnail being tied to the front.
            BitmapUtility.doThumbForData(aContext,
                    aCardModel.mWCCardRecogInfo.mCardImageFront,
                    aCardModel.mWCCardInfo.mCardID);
        } else if (aCardModel.mWCCardRecogInfo.mCardImageRear != null && aIsRear) {
            // save to memory card
            if (aCardModel.mWCCardRecogInfo.mCardImageRearDegree != 0) {
                String getFileName = getStorageCardDirectory(aContext)
                        + File.separator + ptrFileName
                        + "Back.jpg";

                JNISDK.JpegBufferRotation(
                        aCardModel.mWCCardRecogInfo.mCardImageRear,
                        aCardModel.mWCCardRecogInfo.mCardImageRearDegree,
                        getFileName.getBytes());

                WCXF_Utility.readCardImage(aContext, aCardModel, aIsRear);

                // reset to original status.
                aCardModel.mWCCardRecogInfo.mCardImageRearDegree = 0;
            }
        }
    }

    /**
     * Get current card field values
     *
     * @param aContext
     * @param aFieldCheckStatus
     * @param aCardID
     * @param aIsAll
     * @return
     */
    public static String getSelectedFieldValues(Context aContext,
                                                boolean[] aFieldCheckStatus, String aCardID, boolean aIsAll) {
            // Loads the card fresh from storage into a new model, so Global's current models are
            // untouched and any unsaved edits are not seen.
            WCXF_CardModel aCardModel = new WCXF_CardModel();
            // Get card data
            WCXF_Utility.queryCardRecordForWCXF(aContext, aCardModel,
                    aCardID);

        // The message is built in a fixed column order: name, companies, phones, faxes, mobile,
        // address, email, web. Each non-empty part ends in a newline. The column test parses as
        // (status != null && status[i]) || aIsAll, so aIsAll includes every column even with a
        // null array; otherwise the array needs at least eight entries.
        String sms_message = "";

        // Travel 8 columns in order [0 ~ 7]
        // Name
        // Company
        // Work comunity
        // Home comunity
        // Mobile phone
        // Address
        // Email
        // Website
        for (int i = 0; i < 8; i++) {
            // User need checking header_column is checked.
            if (aFieldCheckStatus != null && aFieldCheckStatus[i] || aIsAll) {
                String getFieldValue = "";

                if (i == 0) {
                    // Get current multi-field name value
                    String getFirstName = "";
                    String getMiddleName = "";
                    String getLastName = "";

                    // Takes the name parts from the main name field. When no field is marked main,
                    // the last name field in the list is used; with no name field at all, every
                    // part stays empty.
                    for (WCXF_CardModel.WCCardField ptr : aCardModel.mWCCardField) {
                        // 1: name
                        if (ptr.mFieldType != 1) {
                            continue;
                        }

                        getFirstName = ptr.mData2;
                        getMiddleName = ptr.mData3;
                        getLastName = ptr.mData4;

                        if (ptr.mIsMain) {
                            break;
                        }
                    }

                    // The parts are combined by getCombinedName using the saved Western and
                    // Eastern name-order settings.
                    String getDisplayName = WCXF_Utility.getCombinedName(
                            getFirstName,
                            getMiddleName,
                            getLastName,
                            PreferenceInfo.getInstance().getIndexByName(
                                    aContext),
                            PreferenceInfo.getInstance().getIndexByEastName(
                                    aContext));

                    if (getFieldValue.length() == 0) {
                        getFieldValue = getDisplayName;
                    } else {
                        getFieldValue += "\n" + getDisplayName;
                    }

                    if (getFieldValue.length() > 0) {
                        sms_message += getFieldValue + "\n";
                    }
                } else if (i == 1) {
                    // Fields are grouped by the id in mData11: company, department and title
                    // fields sharing an id make up one organization. Each id is collected once, in
                    // first-seen order, and fields with no id are left out.
                    ArrayList<String> getOrgIDs = new ArrayList<String>();

                    // 2: organization, 4: department, 5: job title
                    for (WCXF_CardModel.WCCardField ptr : aCardModel.mWCCardField) {
                        if (ptr.mFieldType == 2) {
                            if (ptr.mData11 != null && ptr.mData11.length() > 0) {
                                boolean isFound = false;
                                for (String ptrID : getOrgIDs) {
                                    if (ptrID.equals(ptr.mData11)) {
                                        isFound = true;
                                        break;
                                    }
                                }

                                if (isFound == false) {
                                    getOrgIDs.add(ptr.mData11);
                                }
                            }
                        } else if (ptr.mFieldType == 4) {
                            if (ptr.mData11 != null && ptr.mData11.length() > 0) {
                                boolean isFound = false;
                                for (String ptrID : getOrgIDs) {
                                    if (ptrID.equals(ptr.mData11)) {
                                        isFound = true;
                                        break;
                                    }
                                }

                                if (isFound == false) {
                                    getOrgIDs.add(ptr.mData11);
                                }
                            }
                        } else if (ptr.mFieldType == 5) {
                            if (ptr.mData11 != null && ptr.mData11.length() > 0) {
                                boolean isFound = false;
                                for (String ptrID : getOrgIDs) {
                                    if (ptrID.equals(ptr.mData11)) {
                                        isFound = true;
                                        break;
                                    }
                                }

                                if (isFound == false) {
                                    getOrgIDs.add(ptr.mData11);
                                }
                            }
                        }
                    }

                    // Each organization gives up to three lines, company then department then
                    // title, taking the first field of each type with that id. The title adds its
                    // own newline and the message adds another, so Acme with title CEO yields
                    // "Acme\nCEO\n\n", while Acme alone yields "Acme\n".
                    for (String ptrID : getOrgIDs) {
                        getFieldValue = "";

                        {
                            String CompanyName = "";
                            String DepartmentName = "";
                            String TitleName = "";

                            // find company name.
                            for (WCXF_CardModel.WCCardField ptr : aCardModel.mWCCardField) {
                                if (ptr.mFieldType == 2) {
                                    if (ptr.mData11 != null
                                            && ptr.mData11.length() > 0
                                            && ptrID.equals(ptr.mData11)) {
                                        CompanyName = ptr.mFieldValue;
                                        break;
                                    }
                                }
                            }

                            // find department name.
                            for (WCXF_CardModel.WCCardField ptr : aCardModel.mWCCardField) {
                                if (ptr.mFieldType == 4) {
                                    if (ptr.mData11 != null
                                            && ptr.mData11.length() > 0
                                            && ptrID.equals(ptr.mData11)) {
                                        DepartmentName = ptr.mFieldValue;
                                        break;
                                    }
                                }
                            }

                            // find title name.
                            for (WCXF_CardModel.WCCardField ptr : aCardModel.mWCCardField) {
                                if (ptr.mFieldType == 5) {
                                    if (ptr.mData11 != null
                                            && ptr.mData11.length() > 0
                                            && ptrID.equals(ptr.mData11)) {
                                        TitleName = ptr.mFieldValue;
                                        break;
                                    }
                                }
                            }

                            if (CompanyName.length() > 0) {
                                getFieldValue += CompanyName;

                                if (DepartmentName.length() > 0
                                        || TitleName.length() > 0) {
                                    getFieldValue += "\n";
                                }
                            }

                            if (DepartmentName.length() > 0) {
                                getFieldValue += DepartmentName;

                                if (TitleName.length() > 0) {
                                    getFieldValue += "\n";
                                }
                            }

                            if (TitleName.length() > 0) {
                                getFieldValue += TitleName;
                                getFieldValue += "\n";
                            }
                        }
                        if (getFieldValue.length() > 0) {
                            sms_message += getFieldValue + "\n";
                        }
                    }
                } else if (i == 2) {
                    // Work (601) and home (602) numbers are each concatenated with no separator,
                    // so two work numbers run together; both lines use the same T: prefix.
                    String getWorkFieldValue = "";
                    String getHomeFieldValue = "";

                    // 6: phone, 601: work, 602: home
                    for (WCXF_CardModel.WCCardField ptr : aCardModel.mWCCardField) {
                        if (ptr.mFieldType == 6
                                && ptr.mFieldSubtype == 601) {
                            getWorkFieldValue += ptr.mFieldValue;
                        }

                        if (ptr.mFieldType == 6
                                && ptr.mFieldSubtype == 602) {
                            getHomeFieldValue += ptr.mFieldValue;
                        }
                    }

                    if (getWorkFieldValue.length() > 0) {
                        sms_message += "T:" + getWorkFieldValue + "\n";
                    }

                    if (getHomeFieldValue.length() > 0) {
                        sms_message += "T:" + getHomeFieldValue + "\n";
                    }
                } else if (i == 3) {
                    // Fax lines follow the same rule with subtypes 607 and 608 and an F: prefix.
                    String getWorkFieldValue = "";
                    String getHomeFieldValue = "";

                    // 607: work fax, 608: home fax
                    for (WCXF_CardModel.WCCardField ptr : aCardModel.mWCCardField) {
                        if (ptr.mFieldType == 6
                                && ptr.mFieldSubtype == 607) {
                            getWorkFieldValue += ptr.mFieldValue;
                        }

                        if (ptr.mFieldType == 6
                                && ptr.mFieldSubtype == 608) {
                            getHomeFieldValue += ptr.mFieldValue;
                        }
                    }

                    if (getWorkFieldValue.length() > 0) {
                        sms_message += "F:" + getWorkFieldValue + "\n";
                    }

                    if (getHomeFieldValue.length() > 0) {
                        sms_message += "F:" + getHomeFieldValue + "\n";
                    }
                } else if (i == 4) {
                    // Mobile numbers (603) are joined with no separator and written with no
                    // prefix.
                    String getMobileFieldValue = "";

                    // 603: mobile
                    for (WCXF_CardModel.WCCardField ptr : aCardModel.mWCCardField) {
                        if (ptr.mFieldType == 6
                                && ptr.mFieldSubtype == 603) {
                            getMobileFieldValue += ptr.mFieldValue;
                        }
                    }

                    if (getMobileFieldValue.length() > 0) {
                        sms_message += getMobileFieldValue + "\n";
                    }
                } else if (i == 5) {
                    String getAddressFieldValue = "";

                    // 3: address
                    for (WCXF_CardModel.WCCardField ptr : aCardModel.mWCCardField) {
                        // There is no break, so when several address fields exist only the last
                        // one is sent; both order arguments are passed to getCombinedAddress as
                        // -1.
                        if (ptr.mFieldType == 3) {
                            getAddressFieldValue = WCXF_Utility
                                    .getCombinedAddress(ptr,
                                            -1,
                                            -1);
                        }
                    }

                    if (getAddressFieldValue.length() > 0) {
                        sms_message += getAddressFieldValue + "\n";
                    }
                } else if (i == 6) {
                    String getEmailFieldValue = "";

                    // 7: email
                    for (WCXF_CardModel.WCCardField ptr : aCardModel.mWCCardField) {
                        // All email fields (7), and below all web fields (8), are joined with no
                        // separator and no prefix.
                        if (ptr.mFieldType == 7) {
                            getEmailFieldValue += ptr.mFieldValue;
                        }
                    }

                    if (getEmailFieldValue.length() > 0) {
                        sms_message += getEmailFieldValue + "\n";
                    }
                } else if (i == 7) {
                    String getWebFieldValue = "";

                    // 8: web
                    for (WCXF_CardModel.WCCardField ptr : aCardModel.mWCCardField) {
                        if (ptr.mFieldType == 8) {
                            getWebFieldValue += ptr.mFieldValue;
                        }
                    }

                    if (getWebFieldValue.length() > 0) {
                        sms_message += getWebFieldValue + "\n";
                    }
                }
            }
        }

        return sms_message;
    }

    /***
     * Get storage thumbnail directory<br>
     * **/
    public static String getThumbCardDirectory(Context aContext) {
        // Every storage path is the saved card data path followed by a path resource formatted
        // with getLanguagePath, so changing the saved path moves all of them together. This one
        // holds the <id>_thumb.jpg thumbnails.
        return PreferenceInfo.getInstance().getCardDataPathValue(aContext)
                + String.format(aContext.getResources().getString(
                com.zenvetia.bcr.worldcard.cloud.R.string.editor_save_thumb_path),
                getLanguagePath(aContext));
    }

    /***
     * Get storage image card directory<br>
     * **/
    public static String getStorageCardDirectory(Context aContext) {
        // Image directory holding each card's Front, Back and Photo JPEGs, their _Back_Up copies,
        // and the TF and TB copies.
        return PreferenceInfo.getInstance().getCardDataPathValue(aContext)
                + String.format(aContext.getResources().getString(
                com.zenvetia.bcr.worldcard.cloud.R.string.editor_save_image_path),
                getLanguagePath(aContext));
    }

    /***
     * Get storage WCXF data directory<br>
     * **/
    public static String getStorageWcxfDirectory(Context aContext) {
        return PreferenceInfo.getInstance().getCardDataPathValue(aContext)
                + String.format(aContext.getResources().getString(
                com.zenvetia.bcr.worldcard.cloud.R.string.editor_save_wcxf_path),
                getLanguagePath(aContext));
    }

    /***
     * Get storage for database backup directory<br>
     * **/
    public static String getStorageBackupDirectory(Context aContext) {
        return PreferenceInfo.getInstance().getCardDataPathValue(aContext)
                + String.format(aContext.getResources().getString(
                com.zenvetia.bcr.worldcard.cloud.R.string.editor_save_backup_path),
                getLanguagePath(aContext));
    }

    /***
     * Get storage for vcard file directory<br>
     * **/
    public static String getStorageVCardDirectory(Context aContext) {
        return PreferenceInfo.getInstance().getCardDataPathValue(aContext)
                + String.format(aContext.getResources().getString(
                com.zenvetia.bcr.worldcard.cloud.R.string.editor_save_vcard_path),
                getLanguagePath(aContext));
    }

    /***
     * Get storage for root directory<br>
     * **/
    public static String getStorageRootDirectory(Context aContext) {
        // Root directory; createNomediaFile and writeToLogFile2 place their files directly in it.
        return PreferenceInfo.getInstance().getCardDataPathValue(aContext)
                + String.format(aContext.getResources().getString(
                com.zenvetia.bcr.worldcard.cloud.R.string.editor_save_root_path),
                getLanguagePath(aContext));
    }

    /***
     * Get storage for temporary directory<br>
     * **/
    public static String getStorageTmpDirectory(Context aContext) {
        // Temporary directory; it also holds the pplog1.txt log written by writeToLogFile.
        return PreferenceInfo.getInstance().getCardDataPathValue(aContext)
                + String.format(aContext.getResources().getString(
                com.zenvetia.bcr.worldcard.cloud.R.string.editor_save_tmp_path),
                getLanguagePath(aContext));
    }

    /***
     * Get storage bitmap directory<br>
     * **/
    public static String getStorageBitmapDirectory(Context aContext) {
        // Holds the binary files named by card ID, with Rear appended for the back side.
        return PreferenceInfo.getInstance().getCardDataPathValue(aContext)
                + String.format(aContext.getResources().getString(
                com.zenvetia.bcr.worldcard.cloud.R.string.editor_save_bitmap_path),
                getLanguagePath(aContext));
    }

    public static String getStorageRootDirectory(Context aContext,
                                                 String aDirectory) {
        // Same as the one-argument form but built on an explicit base instead of the saved data
        // path.
        return aDirectory
                + String.format(aContext.getResources().getString(
                com.zenvetia.bcr.worldcard.cloud.R.string.editor_save_root_path),
                getLanguagePath(aContext));
    }

    /***
     * Create directory<br>
     * **/
    public static void mkdir(Context aContext) {
        // Creates the seven working directories (image, WCXF, backup, vCard, temporary, bitmap and
        // thumbnail), with parents as needed. The results are ignored, so a directory that cannot
        // be made only shows up when a later write fails.
        String directoryName = getStorageCardDirectory(aContext);
        File directory = new File(directoryName);

        if (!directory.isDirectory()) {
            directory.mkdirs();
        }

        directoryName = getStorageWcxfDirectory(aContext);
        File directory1 = new File(directoryName);

        if (!directory1.isDirectory()) {
            directory1.mkdirs();
        }

        directoryName = getStorageBackupDirectory(aContext);
        File directory2 = new File(directoryName);

        if (!directory2.isDirectory()) {
            directory2.mkdirs();
        }

        directoryName = getStorageVCardDirectory(aContext);
        File directory3 = new File(directoryName);

        if (!directory3.isDirectory()) {
            directory3.mkdirs();
        }

        directoryName = getStorageTmpDirectory(aContext);
        File directory4 = new File(directoryName);

        if (!directory4.isDirectory()) {
            directory4.mkdirs();
        }

        directoryName = getStorageBitmapDirectory(aContext);
        File directory5 = new File(directoryName);

        if (!directory5.isDirectory()) {
            directory5.mkdirs();
        }

        directoryName = getThumbCardDirectory(aContext);
        File directory6 = new File(directoryName);

        if (!directory6.isDirectory()) {
            directory6.mkdirs();
        }
    }

    public static void makeTempDirectory(Context aContext) {

        try
        {
            // mkdir makes only the last path element, so this succeeds only when the parent
            // already exists; every failure, including an exception, is ignored.
            String getFilePath = getStorageTmpDirectory(aContext);
            File ptrFile = new File(getFilePath);

            if (ptrFile != null && !ptrFile.exists())
            {
                ptrFile.mkdir();
            }
        }
        catch (Exception e)
        {

        }
    }

    public static void createNomediaFile(Context aContext) {
        // An empty .nomedia file tells the platform media scanner to skip this folder, so card
        // images do not appear in gallery apps. It is made only once.
        String getFilePath = getStorageRootDirectory(aContext)
                + File.separator + ".nomedia";
        File getFileName = new File(getFilePath);
        if (getFileName != null && !getFileName.exists()) {
            try {
                getFileName.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * Get information absolute filename function.
     *
     * @param aPathType
     * @param aFileName
     * @param aExtensionString
     * @return
     * **/
    public static String getAbsoluteFileName(Context aContext, int aPathType,
                                             String aFileName, String aExtensionString) {
        String getAbsoluteFileName = null;
        // Path types: 0 images, 1 WCXF, 2 vCard, 3 backup, 4 temporary. For type 1, name abc and
        // extension .wcxf, the result is the WCXF directory, a separator, then abc.wcxf. Any other
        // type leaves the prefix null, which string concatenation writes as the text null.
        switch (aPathType) {
            case 0: // card data
                getAbsoluteFileName = getStorageCardDirectory(aContext);
                break;

            case 1: // wcxf data
                getAbsoluteFileName = getStorageWcxfDirectory(aContext);
                break;

            case 2: // vcard data
                getAbsoluteFileName = getStorageVCardDirectory(aContext);
                break;

            case 3: // backup data
                getAbsoluteFileName = getStorageBackupDirectory(aContext);
                break;

            case 4: // temporary data
                getAbsoluteFileName = getStorageTmpDirectory(aContext);
                break;
            default:
                break;
        }

        return getAbsoluteFileName + File.separator + aFileName
                + aExtensionString;
    }

    /***
     * Clear the currently selected cards and reinitializing
     * **/
    public static void initCardModel() {
        // Initializing mode setting.
        Global.mEditorMode = 2;
        // Resets editing to a fresh state: editor mode 2, index 0, and a list holding one blank
        // model. The list must already exist; only its contents are replaced.
        Global.mCardModelIndex = 0;

        if (Global.mCardModel != null) {
            Global.mCardModel.clear();
        }

        WCXF_CardModel aCardModel = new WCXF_CardModel();
        Global.mCardModel.add(aCardModel);
    }

    /***
     * Check account whether is exist<br>
     * **/
    public static boolean updateAccountData(Activity aActivity) {
        boolean result = false;

        // Returns true only when it had to reset the target to the local contact defaults. If
        // export is switched off, the target is found among contact groups, or the target account
        // still exists, the method returns false and changes nothing.
        if (!Global.mExportToSystemFromContact
                && !PreferenceInfo.getInstance().getExportToSystemValue()) {
            result = false;
        } else if (checkLoacalAccount(
                aActivity,
                PreferenceInfo.getInstance().getTargetAccountName(aActivity),
                PreferenceInfo.getInstance().getTargetAccountType(aActivity),
                PreferenceInfo.getInstance()
                        .getTargetAccountCategory(aActivity))) {
            result = false;
        } else if (checkAccountIsExist(
                aActivity,
                PreferenceInfo.getInstance().getTargetAccountName(aActivity),
                PreferenceInfo.getInstance().getTargetAccountType(aActivity),
                PreferenceInfo.getInstance()
                        .getTargetAccountCategory(aActivity))) {
            result = false;
        } else {
            PreferenceInfo.getInstance().setTargetAccountName(aActivity,
                    aActivity.getString(R.string.localcontact_name));
            PreferenceInfo.getInstance().setTargetAccountType(aActivity,
                    aActivity.getString(R.string.localcontact_none));
            PreferenceInfo.getInstance().setTargetAccountCategory(aActivity,
                    aActivity.getString(R.string.localcontact_none));
            result = true;
        }

        return result;
    }

    /***
     * Check local accout
     **/
    public static boolean checkLoacalAccount(Activity aActivity,
                                             String aAccountName, String aAccountType,
                                             String aAccountCategory) {
        // Local projection, so the indexes here are 0 type, 1 name, 2 title. A row matches when
        // its type and name equal the arguments exactly; rows with a null type or name are
        // skipped, and aAccountCategory is not used.
        String[] GROUP_PROJECTION = new String[]{
                Groups.ACCOUNT_TYPE, Groups.ACCOUNT_NAME, Groups.TITLE};

        Cursor getCursor = aActivity.getContentResolver().query(
                Groups.CONTENT_URI, GROUP_PROJECTION, null, null,
                Groups.ACCOUNT_TYPE);
        if (getCursor != null) {
            while (getCursor.moveToNext()) {
                if (getCursor.getString(0) == null) {
                    continue;
                }

                if (getCursor.getString(0).compareTo(aAccountType) == 0) {
                    if (getCursor.getString(1) == null) {
                        continue;
                    }

                    if (getCursor.getString(1).compareTo(aAccountName) == 0) {
                        getCursor.close();
                        return true;
                    }
                }
            }

            getCursor.close();
            return false;
        }

        return false;
    }

    /***
     * Check account is exist<br>
     ***/
    public static boolean checkAccountIsExist(Activity aActivity,
                                              String aAccountName, String aAccountType,
                                              String aAccountCategory) {
        boolean result = false;
        Account[] getAccounts = null;
        AccountManager getAccountManager = AccountManager.get(aActivity);

        if (getAccountManager != null) {
            // Looks only at accounts of the given type and stops at the first exact name match.
            // For com.google accounts, the saved category must also still exist as a group; other
            // types need only the account.
            getAccounts = getAccountManager
                    .getAccountsByType(aAccountType);

            for (Account getAccount : getAccounts) {
                if (getAccount.name.compareTo(aAccountName) == 0) {
                    if (aAccountType.compareTo("com.google") == 0) {
                        result = checkCategoryIsExist(aActivity,
                                aAccountName, aAccountCategory);
                    } else {
                        result = true;
                    }
                    break;
                }
            }
        }

        return result;
    }

    /***
     * Check category is exist.<br>
     ***/
    public static boolean checkCategoryIsExist(Activity aActivity,
                                               String aAccountName, String aAccountCategory) {
        String[] GROUP_PROJECTION = new String[]{
                Groups.ACCOUNT_TYPE, Groups.ACCOUNT_NAME, Groups.TITLE};

        Cursor getCursor = aActivity.getContentResolver().query(
                Groups.CONTENT_URI, GROUP_PROJECTION, null, null,
                Groups.ACCOUNT_TYPE);
        if (getCursor != null) {
            while (getCursor.moveToNext()) {
                if (getCursor.getString(0) == null) {
                    continue;
                }

                // Searches com.google group rows for the account, skipping rows with no title and
                // the Starred in Android group. It removes the System Group: text from the title
                // and compares the rest with aAccountCategory exactly.
                if (getCursor.getString(0).compareTo("com.google") == 0) {
                    if (getCursor.getString(1) == null) {
                        continue;
                    }

                    if (getCursor.getString(1).compareTo(aAccountName) == 0) {
                        if (getCursor.getString(2) == null) {
                            continue;
                        }

                        if (getCursor.getString(2).compareTo(
                                "Starred in Android") == 0) {
                            continue;
                        }

                        String getCategory = getCursor.getString(2).replace(
                                "System Group:", "");
                        if (getCategory.compareTo(aAccountCategory) == 0) {
                            getCursor.close();
                            return true;
                        }
                    }
                }
            }
            getCursor.close();
        }

        return false;
    }

    /**
     * Set default Google data and category.
     * **/
    public static void setDefaultAccount(Context aContext) {
        Account[] getAccounts = null;
        AccountManager getAccountManager = AccountManager.get(aContext);

        if (getAccountManager != null) {
            getAccounts = getAccountManager.getAccounts();
            // The first account whose type is com.google, ignoring case, becomes the export target
            // with no category, meaning the none label and -1. With no such account the saved
            // target is left unchanged.
            for (Account getAccount : getAccounts) {
                if (getAccount.type.compareToIgnoreCase("com.google") == 0) {
                    PreferenceInfo.getInstance().setTargetAccountName(
                            aContext, getAccount.name);
                    PreferenceInfo.getInstance().setTargetAccountType(
                            aContext, getAccount.type);
                    PreferenceInfo
                            .getInstance()
                            .setTargetAccountCategory(
                                    aContext,
                                    aContext.getResources().getString(
                                            R.string.localcontact_none));
                    PreferenceInfo.getInstance()
                            .setTargetAccountCategoryID(
                                    aContext,
                                    LOCAL_CATEGORY_INDEX);
                    break;
                }
            }
        }
    }

    /****************************************************************************************************************
     * Get local type from group for backward compatible
     ****************************************************************************************************************/
    private static int getLocalTypeIndexOnGroup(Activity aActivity, String[] aLocalType) {
        // Returns the cursor position of the first non-deleted group row whose account type
        // matches, trying the types in array order; -1 when nothing matches or no types are given.
        // The position is meaningful only for a cursor queried with the same projection and _ID
        // order, as getAccountExpandList does.
        if (aLocalType != null && aLocalType.length > 0) {
            Cursor getCursor = aActivity.getContentResolver().query(
                    Groups.CONTENT_URI, GROUP_PROJECTION, null, null,
                    Groups._ID);
            if (getCursor != null) {
                // The cursor is reused for every local type, so it is rewound to before the first
                // row before each pass. The loop then calls moveToNext, so every row is tested
                // starting from the first, and the value returned is the row's cursor position.
                for (int i = 0; i < aLocalType.length; i++) {
                    int nIndex = 0;

                    getCursor.moveToPosition(-1);
                    while (getCursor.moveToNext()) {
                        if (getCursor.getString(GROUP_ACCOUNT_TYPE_INDEX) != null
                                && getCursor.getString(GROUP_ACCOUNT_TYPE_INDEX)
                                .compareTo(aLocalType[i]) == 0
                                && getCursor.getLong(GROUP_DELETED_INDEX) == 0) {
                            getCursor.close();
                            return nIndex;
                        }

                        nIndex++;
                    }
                }
                getCursor.close();
            }
        }

        return -1;
    }

    /**************************************************************************************************************************
     * Get category on account
     **************************************************************************************************************************/
    private static void getCategory(Activity aActivity, String aAccountName, String aAccountType, List<String> aCategory, List<Long> aCategoryIDList,
                                    boolean aLocal) {
        // With aLocal, the none entry is placed first. Matching rows are non-deleted groups of the
        // given account name and type, or, with aLocal, any group whose account name is pcsc.
        if (aLocal) {
            aCategory.add(aActivity.getResources().getString(R.string.localcontact_none));
            aCategoryIDList.add(LOCAL_CATEGORY_INDEX);
        }

        if (aAccountName != null && aAccountType != null) {
            Cursor getCursor = aActivity.getContentResolver().query(
                    Groups.CONTENT_URI, GROUP_PROJECTION, null, null,
                    Groups._ID);
            if (getCursor != null) {
                while (getCursor.moveToNext()) {
                    if ((getCursor.getString(GROUP_ACCOUNT_NAME_INDEX) != null
                            && getCursor.getString(GROUP_ACCOUNT_NAME_INDEX)
                            .compareTo(aAccountName) == 0 && getCursor.getString(GROUP_ACCOUNT_TYPE_INDEX)
                            .compareTo(aAccountType) == 0)
                            || (aLocal
                            && getCursor.getString(GROUP_ACCOUNT_NAME_INDEX) != null && getCursor
                            .getString(GROUP_ACCOUNT_NAME_INDEX)
                            .compareTo("pcsc") == 0)) {
                        if (getCursor.getLong(GROUP_DELETED_INDEX) == 0) {
                            String getTitle = getCursor.getString(GROUP_TITLE_INDEX);

                            if (getTitle != null) {
                                // The displayed title drops a leading System Group: prefix, so
                                // System Group: Coworkers is listed as Coworkers, while the
                                // exclusion test below still looks at the unmodified title.
                                if (getCursor.getString(GROUP_TITLE_INDEX).startsWith("System Group: ")) {
                                    getTitle = getCursor.getString(GROUP_TITLE_INDEX).replaceFirst("System Group: ", "");
                                }

                                // Starred in Android and Frequent Contacts (in any case), and
                                // titles starting with Favorite_, are not offered as categories.
                                if (getCursor.getString(GROUP_TITLE_INDEX).compareToIgnoreCase("Starred in Android") != 0
                                        && getCursor.getString(GROUP_TITLE_INDEX).compareToIgnoreCase("Frequent Contacts") != 0
                                        && !getCursor.getString(GROUP_TITLE_INDEX).startsWith("Favorite_")) {
                                    aCategory.add(getTitle);
                                    aCategoryIDList.add(getCursor.getLong(GROUP_ID_INDEX));
                                }
                            }
                        }
                    }
                }
                getCursor.close();
            }
        }

        // Guarantees at least one choice: when nothing is found, the none label and -1 are added,
        // which keeps the two lists the same length.
        if (aCategory.size() == 0) {
            aCategory.add(aActivity.getResources().getString(R.string.localcontact_none));
            aCategoryIDList.add(LOCAL_CATEGORY_INDEX);
        }
    }

    /**************************************************************************************************************************
     * Get account expand list
     **************************************************************************************************************************/
    public static int getAccountExpandList(Activity aActivity, ArrayList<String> aAccountNameList, ArrayList<String> aAccountTypeList,
                                           ArrayList<List<String>> aCategoryList, ArrayList<List<Long>> aCategoryIDList) {
        // Fills four parallel lists whose entry 0 is always the local account. Returns the
        // position of the saved target account in those lists, 0 when the target is not among
        // them, and -1 only for a null activity.
        int nOrder = -1;

        if (aActivity != null) {
            String getLocalName = aActivity.getResources().getString(R.string.localcontact_name);
            String getLocalType = aActivity.getResources().getString(R.string.localcontact_type);
            List<String> myLocalCategory = new ArrayList<String>();
            List<Long> myLocalCategoryID = new ArrayList<Long>();

            aAccountNameList.add(getLocalName);
            aAccountTypeList.add(getLocalType);

            String[] getLocalTypeArray = aActivity.getResources().getStringArray(R.array.IDS_LOCAL_TYPE_ARRAY);

            // The local account is looked for first among device accounts and then among contact
            // groups; if neither has it, the resource name and type are kept.
            int index = getLocalTypeIndexOnAccount(aActivity, getLocalTypeArray);
            if (index != -1) {
                Account[] getAccounts = null;
                AccountManager getAccountManager = AccountManager.get(aActivity);
                if (getAccountManager != null) {
                    getAccounts = getAccountManager.getAccounts();
                    if (getAccounts != null) {
                        // The index came from a separate getAccounts call, so this read relies on
                        // both calls returning the accounts in the same order.
                        getLocalName = getAccounts[index].name;
                        getLocalType = getAccounts[index].type;
                    }
                }

            } else {
                index = getLocalTypeIndexOnGroup(aActivity, getLocalTypeArray);

                if (index != -1) {
                    Cursor getCursor = aActivity.getContentResolver().query(Groups.CONTENT_URI, GROUP_PROJECTION, null, null, Groups._ID);

                    if (getCursor != null) {
                        // The position came from getLocalTypeIndexOnGroup, whose cursor used the
                        // same projection and order, so the same row is read here.
                        getCursor.moveToPosition(index);
                        getLocalName = getCursor.getString(GROUP_ACCOUNT_NAME_INDEX);
                        getLocalType = getCursor.getString(GROUP_ACCOUNT_TYPE_INDEX);

                        getCursor.close();
                    }
                }
            }

            // Get local pcsc and group
            getCategory(aActivity, getLocalName, getLocalType, myLocalCategory, myLocalCategoryID, true);

            aCategoryList.add(myLocalCategory);
            aCategoryIDList.add(myLocalCategoryID);

            nOrder = 0;
            Account[] getAccounts = null;
            AccountManager getAccountManager = AccountManager.get(aActivity);
            if (getAccountManager != null) {
                String[] getAccountArray = aActivity.getResources().getStringArray(R.array.ACCOUNT_TYPE_ARRAY);
                if (getAccountArray != null && getAccountArray.length > 0) {
                    int count = 0;

                    // Accounts are added grouped by the order of types in the resource array, and
                    // accounts of unlisted types are left out. The account list is fetched again
                    // on every pass, but each pass adds only accounts of the current type.
                    for (int i = 0; i < getAccountArray.length; i++) {
                        getAccounts = getAccountManager.getAccounts();

                        for (Account ptrAccount : getAccounts) {
                            if (ptrAccount.type.compareTo(getAccountArray[i]) == 0) {
                                count++;
                                aAccountNameList.add(ptrAccount.name);
                                aAccountTypeList.add(ptrAccount.type);
                                List<String> myCategory = new ArrayList<String>();
                                List<Long> myCategoryID = new ArrayList<Long>();

                                getGmailCategory(aActivity, ptrAccount.name, ptrAccount.type, myCategory, myCategoryID);

                                String getTargetName = PreferenceInfo.getInstance().getTargetAccountName(aActivity);
                                String getTargetType = PreferenceInfo.getInstance().getTargetAccountType(aActivity);

                                // count is the list position of the account just added, since
                                // position 0 is the local entry. Example: with the array listing
                                // type 1 then type 2, accounts a (type 1), b (type 2) and target c
                                // (type 1) are added as a, c, b, so nOrder is 2. Only the first
                                // match is kept.
                                if (nOrder == 0 && getTargetName != null && getTargetName.compareTo(ptrAccount.name) == 0
                                        && getTargetType != null
                                        && getTargetType.compareTo(ptrAccount.type) == 0) {
                                    nOrder = count;
                                }
                                aCategoryList.add(myCategory);
                                aCategoryIDList.add(myCategoryID);
                            }
                        }
                    }
                }
            }
        }

        return nOrder;
    }

    /**************************************************************************************************************************
     * Get names of accounts whose type is in the buy account type list
     **************************************************************************************************************************/
    public static void getAccountExpandList(Activity aActivity, ArrayList<String> aAccountNameList
    ) {
        if (aActivity != null) {
            Account[] getAccounts = null;
            AccountManager getAccountManager = AccountManager.get(aActivity);
            if (getAccountManager != null) {
                // Collects the names of accounts whose type appears in the buy-account resource
                // array, grouped by the array order; a null activity adds nothing.
                String[] getAccountArray = aActivity.getResources().getStringArray(R.array.BUY_ACCOUNT_TYPE_ARRAY);
                if (getAccountArray != null && getAccountArray.length > 0) {

                    for (int i = 0; i < getAccountArray.length; i++) {
                        getAccounts = getAccountManager.getAccounts();

                        for (Account ptrAccount : getAccounts) {
                            if (ptrAccount.type.compareTo(getAccountArray[i]) == 0) {
                                aAccountNameList.add(ptrAccount.name);
                            }
                        }
                    }
                }
            }
        }
    }

    /**************************************************************************************************************************
     * Check whether an account of a buy account type exists
     **************************************************************************************************************************/
    public static boolean isExistGoogleAccount(Activity aActivity
    ) {
        boolean isExist = false;
        if (aActivity != null) {
            Account[] getAccounts = null;
            AccountManager getAccountManager = AccountManager.get(aActivity);
            if (getAccountManager != null) {
                // True as soon as any account has a type listed in the buy-account array,
                // whichever type it is; both loops stop at the first hit.
                String[] getAccountArray = aActivity.getResources().getStringArray(R.array.BUY_ACCOUNT_TYPE_ARRAY);
                if (getAccountArray != null && getAccountArray.length > 0) {

                    for (int i = 0; i < getAccountArray.length; i++) {
                        getAccounts = getAccountManager.getAccounts();

                        for (Account ptrAccount : getAccounts) {
                            if (ptrAccount.type.compareTo(getAccountArray[i]) == 0) {
                                isExist = true;
                                break;
                            }
                        }
                        if (isExist)
                            break;
                    }
                }
            }
        }
        return isExist;
    }

    /**********************************************************************************************************************************
     * Get gmail category
     **********************************************************************************************************************************/
    private static void getGmailCategory(Activity aActivity, String aAccountName, String aAccountType, List<String> aCategory,
                                         List<Long> aCategoryIDList) {
        // The none entry with -1 always comes first. Rows are matched on account name alone,
        // whatever their account type. Starred in Android is skipped, and the System Group: text
        // is removed wherever it appears in the title.
        aCategory.add(aActivity.getResources().getString(R.string.localcontact_none));
        aCategoryIDList.add(LOCAL_CATEGORY_INDEX);

        String[] GROUP_PROJECTION = new String[]{Groups.ACCOUNT_TYPE,
                Groups.ACCOUNT_NAME, Groups.TITLE, Groups._ID};

        Cursor getCursor = aActivity.getContentResolver().query(
                Groups.CONTENT_URI, GROUP_PROJECTION, null, null,
                Groups.ACCOUNT_TYPE);
        if (getCursor != null) {
            while (getCursor.moveToNext()) {
                if (getCursor.getString(1) != null && getCursor.getString(1).compareTo(aAccountName) == 0
                        && getCursor.getString(2) != null && !getCursor.getString(2).equals("Starred in Android")) {
                    aCategory.add(getCursor.getString(2).replace("System Group:", ""));
                    aCategoryIDList.add(getCursor.getLong(3));
                }
            }

            getCursor.close();
        }
    }

    /**************************************************************************************************************************
     * Get export file name value
     **************************************************************************************************************************/
    public static String getExportFileName() {
        String getModel = "";

        if (android.os.Build.MODEL != null) {
            // Spaces are removed from the model name, giving yyyyMMdd_kkmmss_wcm_ followed by the
            // model; a null model leaves nothing after _wcm_.
            getModel = android.os.Build.MODEL.replace(" ", "");
        }

        Date getDate = new Date();
        String getFileName = DateFormat
                .format("yyyyMMdd_kkmmss", getDate.getTime()) + "_wcm_"
                + getModel;
        return getFileName;
    }

    public static String getBuildDateInfo() {
        // These four methods format the current time in the default time zone. This one and
        // getExportDateInfo give the same readable form, getBackupBuildDateInfo gives the
        // file-name form, and getActivationDateInfo gives the date only.
        CharSequence dateInfo = DateFormat.format("yyyy-MM-dd kk:mm:ss",
                new Date().getTime());
        return String.valueOf(dateInfo);
    }

    public static String getBackupBuildDateInfo() {
        CharSequence dateInfo = DateFormat.format("yyyyMMdd_kkmmss",
                new Date().getTime());
        return String.valueOf(dateInfo);
    }

    public static String getExportDateInfo() {
        CharSequence dateInfo = DateFormat.format("yyyy-MM-dd kk:mm:ss",
                new Date().getTime());
        return String.valueOf(dateInfo);
    }

    public static String getActivationDateInfo() {
        CharSequence dateInfo = DateFormat.format("yyyyMMdd",
                new Date().getTime());
        return String.valueOf(dateInfo);
    }

    /**************************************************************************************************************************
     * Get device model (0: general, 1: Moto Defy, 2: Moto Droid, 3: Moto Droid Pro)
     **************************************************************************************************************************/
    public static int getDeviceModel(Activity aActivity) {
        // Returns 0 for an ordinary device and 3 when Build.MODEL equals the model string tested
        // here, ignoring case. Otherwise it returns 1, 2 or 3 when some account's type matches
        // entry 0, 1 or 2 of the special-model array; an account matching entry 3 or later still
        // gives 0.
        int nDeviceModel = 0;

        String[] SpecialModel = aActivity.getResources().getStringArray(R.array.SPECIAL_MODEL_ARRAY);
        Account[] getAccounts = null;
        int index = 0;
        boolean bFound = false;

        if (Build.MODEL.compareToIgnoreCase("DROID PRO") == 0) {
            index = 2;
            bFound = true;
        } else {
            AccountManager accountManager = AccountManager.get(aActivity);
            getAccounts = accountManager.getAccounts();
            for (Account account : getAccounts) {
                // The first account matching any array entry decides; an empty or missing array
                // ends the scan at once.
                if (SpecialModel != null && SpecialModel.length > 0 && !bFound) {
                    for (int i = 0; i < SpecialModel.length; i++) {
                        if (account.type.compareTo(SpecialModel[i]) == 0) {
                            index = i;
                            bFound = true;
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
        }

        if (bFound) {
            switch (index) {
                case 0:
                    nDeviceModel = 1;
                    break;

                case 1:
                    nDeviceModel = 2;
                    break;

                case 2:
                    nDeviceModel = 3;
                    break;

                default:
                    break;
            }
        }

        return nDeviceModel;
    }

    /**************************************************************************************************************************
     * Get moto mode account
     **************************************************************************************************************************/
    public static Account getMotoModelAccount(Activity aActivity, int index) {
        AccountManager accountManager = AccountManager.get(aActivity);
        Account[] accounts = accountManager.getAccounts();
        // index must lie within the current accounts array, or ArrayIndexOutOfBoundsException is
        // thrown.
        return accounts[index];
    }

    /**************************************************************************************************************************
     * Find moto droid x local account
     **************************************************************************************************************************/
    public static int findDroidXLocalAccount(Activity aActivity) {

        AccountManager getAccountManager = AccountManager.get(aActivity);
        Account[] getAccounts = getAccountManager.getAccounts();

        // Returns the position of the first account of this type in getAccounts order, or -1;
        // doExportToContact then falls back to position 0.
        for (int i = 0; i < getAccounts.length; i++) {
            if (getAccounts[i].type.equals("com.motorola.android.buacontactadapter")) {
                return i;
            }
        }
        return -1;
    }

    /**************************************************************************************************************************
     * Find moto droid x exchange account
     **************************************************************************************************************************/
    public static int findDroidXExchangeAccount(Activity aActivity) {
        AccountManager getAccountManager = AccountManager.get(aActivity);
        Account[] getAccounts = getAccountManager.getAccounts();
        // Same search for the other account type; on -1, doExportToContact falls back to position
        // 1.
        for (int i = 0; i < getAccounts.length; i++) {
            if (getAccounts[i].type.equals("com.motorola.blur.provider.activesync")) {
                return i;
            }
        }
        return -1;
    }

    /**************************************************************************************************************************
     * get moto defy account id
     **************************************************************************************************************************/
    public static Long getMotoBlurLocalID(Activity aActivity, String blur_type) {
        Long groupID = -1L;

        Cursor getCursor = aActivity.getContentResolver().query(
                Groups.CONTENT_URI, GROUP_PROJECTION, null, null, Groups._ID);

        if (getCursor != null) {
            // Reads GROUP_PROJECTION positions 0 (account type) and 5 (SYNC1). The first row of
            // type blur_type whose SYNC1 is 0 is taken; otherwise -1 is returned.
            while (getCursor.moveToNext()) {
                if (getCursor.getString(0) != null) {
                    if (getCursor.getString(0)
                            .compareTo(blur_type) == 0) {
                        if (getCursor.getLong(5) == 0) {
                            groupID = getCursor.getLong(5);
                            break;
                        }
                    }
                }
            }
            getCursor.close();
        }

        return groupID;
    }

    /**************************************************************************************************************************
     * Get moto defy group id
     **************************************************************************************************************************/
    public static Long getMotoDefyGroupID(Activity aActivity, String blur_name, String blur_type) {
        Long getGroupID = -1L;

        Cursor getCursor = aActivity.getContentResolver().query(
                Groups.CONTENT_URI, GROUP_PROJECTION, null, null, Groups._ID);
        if (getCursor != null) {
            while (getCursor.moveToNext()) {
                // Positions 2, 3 and 5 are DELETED, TITLE and SYNC1. A non-deleted group matches
                // when blur_name starts with its title plus a colon, so title Work matches
                // Work:abc. There is no break, so the last matching row by _ID wins. blur_type is
                // not used.
                if (getCursor.getLong(2) == 0) {
                    if (getCursor.getString(3) != null) {
                        if (blur_name.startsWith(getCursor.getString(3) + ":")) {
                            getGroupID = getCursor.getLong(5);
                        }
                    }
                }
            }
            getCursor.close();
        }

        return getGroupID;
    }

    /**************************************************************************************************************************
     * Get moto droid exchange count
     **************************************************************************************************************************/
    public static int getMotoDroidExchangeCount(Activity aActivity) {
        int nCount = 0;
        Account[] getAccounts = null;
        AccountManager getAccountManager = AccountManager.get(aActivity);
        if (getAccountManager != null) {
            getAccounts = getAccountManager.getAccounts();
            // Counts accounts of this one exact type; doExportToContact picks its lookup method by
            // whether exactly one such account exists.
            for (Account getAccount : getAccounts) {
                if (getAccount.type.compareTo("com.motorola.blur") == 0) {
                    nCount++;
                }
            }

        }
        return nCount;
    }

    /**************************************************************************************************************************
     * get moto droid exchange id
     **************************************************************************************************************************/
    public static Long getMotoDroidExchangeID(Activity aActivity) {
        Long sync_id = 1L;
        // Local projection, where position 4 is SYNC1. Every matching row overwrites the id, so
        // the last one in _ID order wins; with no match the result is 1. A SYNC1 value that is not
        // a number makes Long.valueOf throw NumberFormatException.
        String[] GROUP_PROJECTION = new String[]{
                Groups.ACCOUNT_TYPE, Groups.ACCOUNT_NAME, Groups.TITLE, Groups._ID, Groups.SYNC1, Groups.SYNC3};
        Cursor ptrCursor = aActivity.getContentResolver().query(Groups.CONTENT_URI, GROUP_PROJECTION, null, null, Groups._ID);
        if (ptrCursor != null) {
            while (ptrCursor.moveToNext()) {
                if (ptrCursor.getString(0).compareToIgnoreCase(
                        "com.motorola.blur.service.bsutils.MOTHER_USER_CREDS_TYPE") == 0) {
                    if (ptrCursor.getString(4) != null) {
                        sync_id = Long.valueOf(ptrCursor.getString(4));
                    }
                }
            }
            ptrCursor.close();
        }

        return sync_id;
    }

    /**************************************************************************************************************************
     * Get moto droid account id
     **************************************************************************************************************************/
    public static Long getMotoDroidAccountID(Activity aActivity, String blur_name, String blur_type, boolean bSetting) {
        Long getOrder = -1L;

        // With bSetting, up to eight saved account slots are searched by name, ignoring case, and
        // the saved id of the first match is returned; with no match the result stays -1.
        if (bSetting) {
            for (int i = 0; i < 8; i++) {
                if (PreferenceInfo.getInstance().getEASAccountName(aActivity, i) != null) {
                    if (blur_name.compareToIgnoreCase(PreferenceInfo.getInstance()
                            .getEASAccountName(aActivity, i)) == 0) {
                        getOrder = PreferenceInfo.getInstance().getEASAccountID(aActivity, i);
                        break;
                    }
                }
            }
        } else {
            Account[] getAccounts = null;
            boolean counting = false;
            AccountManager getAccountManager = AccountManager.get(aActivity);
            if (getAccountManager != null) {
                getAccounts = getAccountManager.getAccounts();
                // Otherwise counting starts after the marker account, and the counter grows by one
                // for each later account up to and including the target. Example: for accounts A,
                // marker, B, target, the value is -1, then 0 at B, then 1 at the target, so the
                // result is 1. A target before the marker gives -1, and a missing target counts to
                // the end of the list.
                for (Account getAccount : getAccounts) {
                    if (counting) {
                        getOrder++;
                    }

                    if (getAccount.type.compareToIgnoreCase(
                            "com.motorola.blur.service.bsutils.MOTHER_USER_CREDS_TYPE") == 0) {
                        counting = true;
                    }

                    if (getAccount.type.compareTo(blur_type) == 0) {
                        if (getAccount.name.compareTo(blur_name) == 0) {
                            break;
                        }
                    }
                }
            }
        }

        return getOrder;
    }

    /**************************************************************************************************************************
     * Get moto droid group id
     **************************************************************************************************************************/
    public static Long getMotoDroidGroupID(Activity aActivity, String aBlur_name, String aBlur_type) {

        Long getGroupID = LOCAL_CATEGORY_INDEX;

        Cursor ptrCursor = aActivity.getContentResolver().query(
                Groups.CONTENT_URI, GROUP_PROJECTION, null, null, Groups._ID);

        if (ptrCursor != null) {
            while (ptrCursor.moveToNext()) {
                // Positions 2, 0 and 4 of GROUP_PROJECTION are DELETED, ACCOUNT_TYPE and _ID. The
                // first non-deleted group of type aBlur_type gives its row id; otherwise -1.
                // aBlur_name is not used.
                if (ptrCursor.getLong(2) == 0) {
                    if (ptrCursor.getString(0) != null) {
                        if (aBlur_type.compareTo(ptrCursor.getString(0)) == 0) {
                            getGroupID = ptrCursor.getLong(4);
                            break;
                        }
                    }
                }
            }

            ptrCursor.close();
        }

        return getGroupID;
    }

    /**************************************************************************************************************************
     * Get local type index on account
     **************************************************************************************************************************/
    private static int getLocalTypeIndexOnAccount(Activity aActivity, String[] aLocalType) {
        AccountManager getAccountManager = AccountManager.get(aActivity);
        if (aLocalType != null && aLocalType.length > 0) {
            // Returns the position in getAccounts of the first account of the first listed local
            // type that exists, or -1 when none exists. The array order works as a priority list.
            for (int i = 0; i < aLocalType.length; i++) {
                int nIndex = 0;

                Account[] getAccounts = getAccountManager.getAccounts();
                for (Account getAccount : getAccounts) {
                    if (getAccount.type.compareTo(aLocalType[i]) == 0) {
                        return nIndex;
                    }
                    nIndex++;
                }
            }
        }

        return -1;
    }

    public static boolean isCheckLocalType(Activity aActivity, String[] aLocalType) {
        boolean result = false;
        String getLocalType = PreferenceInfo.getInstance().getTargetAccountType(aActivity);

        // True when the saved target type exactly equals any of the listed local types.
        if (aLocalType != null && getLocalType != null) {
            for (int i = 0; i < aLocalType.length; i++) {
                if (getLocalType.compareTo(aLocalType[i]) == 0) {
                    return true;
                }
            }
        }

        return result;
    }

    /**************************************************************************************************************************
     * Do export to contact
     **************************************************************************************************************************/
    public static boolean doExportToContact(Activity aActivity, boolean aIsLocal, int aIndex) {
        // Returns true only when the data rows were built and the batch was applied without error;
        // a null current model returns false.
        boolean bExport = false;

        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
        if (ptrCardModel == null) {
            bExport = false;
        } else {
            bExport = false;

            ArrayList<ContentProviderOperation> ops = null;
            ContentProviderOperation.Builder builder = null;
            int rawContactInsertIndex = 0;

            ops = new ArrayList<ContentProviderOperation>();

            // The index is 0 because the raw contact insert is the first operation in ops. Every
            // data row refers back to that result, so no separate insert is needed to learn the
            // new id.
            rawContactInsertIndex = ops.size();

            builder = ContentProviderOperation
                    .newInsert(RawContacts.CONTENT_URI);

            // Mark as starred if the card is a favorite
            boolean isFavorites = WCXF_Utility.queryFavorites(aActivity,
                    ptrCardModel.mWCCardInfo.mCardID);
            // A favourite card is inserted already starred.
            builder.withValue(RawContacts.STARRED, isFavorites ? 1 : 0);

            // The account written on the raw contact depends on the device model code. Codes 1, 2
            // and 3 take special paths that can also store SYNC1 and SYNC3 values and a group id;
            // every other device uses the saved target account or, for a local export, no account.
            int getModel = CommonUtility.getDeviceModel(aActivity);
            Account defy_account;

            if (getModel == 1) {
                // Moto Defy
                boolean bMotoType = false;
                String targetAccountType = PreferenceInfo.getInstance().getTargetAccountType(aActivity);
                String targetAccountName = PreferenceInfo.getInstance().getTargetAccountName(aActivity);

                defy_account = CommonUtility.getMotoModelAccount(aActivity, 0);

                // For code 1, a local export or a target of the listed type writes the first
                // device account; a com.google target then replaces it with the saved account
                // itself.
                if (aIsLocal) {
                    bMotoType = true;
                } else {
                    if (targetAccountType.compareTo("com.motorola.blur") == 0) {
                        bMotoType = true;
                    }
                }

                if (bMotoType) {

                    builder.withValue(RawContacts.ACCOUNT_TYPE, defy_account.type);
                    builder.withValue(RawContacts.ACCOUNT_NAME, defy_account.name);

                    if (aIsLocal) {
                        Long getGroupID = CommonUtility.getMotoBlurLocalID(aActivity, targetAccountType);

                        // SYNC1 and SYNC3 are set only for a group that was found, but the group
                        // id is saved as the target category in every case, including -1. That
                        // saved value later decides whether a membership row is added.
                        if (getGroupID >= 0) {
                            builder.withValue(RawContacts.SYNC1, getGroupID);
                            builder.withValue(RawContacts.SYNC3, "blur");
                        }

                        PreferenceInfo.getInstance().setTargetAccountCategoryID(aActivity,
                                getGroupID);
                    } else {
                        if (targetAccountType.compareToIgnoreCase("com.google") == 0) {
                            builder.withValue(RawContacts.ACCOUNT_TYPE,
                                    targetAccountType);
                            builder.withValue(RawContacts.ACCOUNT_NAME,
                                    targetAccountName);
                        } else {
                            Long getGroupID = CommonUtility.getMotoDefyGroupID(aActivity,
                                    targetAccountName, targetAccountType);

                            if (getGroupID >= 0) {
                                builder.withValue(RawContacts.SYNC1, getGroupID);
                                builder.withValue(RawContacts.SYNC3, "EAS:"
                                        + getGroupID);
                            }

                            PreferenceInfo.getInstance()
                                    .setTargetAccountCategoryID(aActivity,
                                            getGroupID);
                        }
                    }
                } else {
                    builder.withValue(RawContacts.ACCOUNT_TYPE, PreferenceInfo
                            .getInstance().getTargetAccountType(aActivity));
                    builder.withValue(RawContacts.ACCOUNT_NAME, PreferenceInfo
                            .getInstance().getTargetAccountName(aActivity));
                }
            } else if (getModel == 2
                    || getModel == 3) {
                // Moto Droid / Droid Pro
                String targetAccoutnType = PreferenceInfo.getInstance()
                        .getTargetAccountType(aActivity);
                String targetAccoutnName = PreferenceInfo.getInstance()
                        .getTargetAccountName(aActivity);
                Account droid_account;
                // For codes 2 and 3, a local export uses the account of the local type, falling
                // back to position 0.
                if (aIsLocal) {
                    int getIndex = CommonUtility.findDroidXLocalAccount(aActivity);
                    if (getIndex == -1) {
                        getIndex = 0;
                    }

                    droid_account = CommonUtility.getMotoModelAccount(aActivity, getIndex);

                    builder.withValue(RawContacts.ACCOUNT_TYPE, droid_account.type);
                    builder.withValue(RawContacts.ACCOUNT_NAME, droid_account.name);
                } else {
                    if (targetAccoutnType.compareToIgnoreCase("com.google") == 0) {
                        builder.withValue(RawContacts.ACCOUNT_TYPE,
                                targetAccoutnType);
                        builder.withValue(RawContacts.ACCOUNT_NAME,
                                targetAccoutnName);
                    } else {

                        // For targets that are not com.google, the exchange-type account is used,
                        // falling back to position 1. SYNC1 and SYNC3 then carry an order number,
                        // chosen below.
                        int getIndex = CommonUtility.findDroidXExchangeAccount(aActivity);
                        if (getIndex == -1) {
                            getIndex = 1;
                        }

                        droid_account = CommonUtility.getMotoModelAccount(aActivity, getIndex);

                        builder.withValue(RawContacts.ACCOUNT_TYPE, droid_account.type);
                        builder.withValue(RawContacts.ACCOUNT_NAME, droid_account.name);

                        Long Order;
                        Long GroupID;
                        int Count = CommonUtility.getMotoDroidExchangeCount(aActivity);

                        // With exactly one account of that type, the order comes from the
                        // group-row lookup. Otherwise it comes from the saved account slots, or
                        // from the account order when no slot matches.
                        if (Count == 1) {
                            Order = CommonUtility.getMotoDroidExchangeID(aActivity);
                        } else {
                            Order = CommonUtility.getMotoDroidAccountID(aActivity, targetAccoutnName, targetAccoutnType, true);

                            if (Order == -1) {
                                Order = CommonUtility.getMotoDroidAccountID(aActivity,targetAccoutnName, targetAccoutnType, false);
                            }
                        }

                        builder.withValue(RawContacts.SYNC1, Order);
                        builder.withValue(RawContacts.SYNC3, "EAS:" + Order);

                        GroupID = CommonUtility.getMotoDroidGroupID(aActivity, droid_account.name, droid_account.type);

                        PreferenceInfo.getInstance()
                                .setTargetAccountCategoryID(aActivity,
                                        GroupID);
                    }
                }
            } else {
                // Ordinary devices: a local export writes a null account type and name, which the
                // contacts provider stores as a device-only contact; otherwise the saved target
                // account is used.
                if (aIsLocal) {
                    builder.withValue(RawContacts.ACCOUNT_TYPE, null);
                    builder.withValue(RawContacts.ACCOUNT_NAME, null);
                } else {
                    builder.withValue(RawContacts.ACCOUNT_TYPE, PreferenceInfo.getInstance().getTargetAccountType(aActivity));
                    builder.withValue(RawContacts.ACCOUNT_NAME, PreferenceInfo.getInstance().getTargetAccountName(aActivity));
                }
            }
            // The raw contact insert must be added before the data rows, so that back-reference
            // index 0 points at it.
            ops.add(builder.build());

            // doExportAction appends the name, phone, email and other data rows to the same ops
            // list; it returns true unless it throws.
            try {
                // Get UI language
                int lang = SettingUtility.getDefaultUiLang(aActivity);

                // Export field information
                bExport = CommonUtility.doExportAction(aActivity, ptrCardModel,
                        lang, ops, builder, aIsLocal, rawContactInsertIndex);
                if (bExport) {
                    // From API 14, a starred card exported to an account also joins the group that
                    // getGmailStarredID finds, when it finds one.
                    if (CommonUtility.getSDKVersionNumber() >= 14) {
                        if (!aIsLocal) {
                            if (isFavorites) {
                                long getStarredID = getGmailStarredID(
                                        aActivity,
                                        PreferenceInfo.getInstance()
                                                .getTargetAccountType(
                                                        aActivity),
                                        PreferenceInfo.getInstance()
                                                .getTargetAccountName(
                                                        aActivity));

                                // -1 means no group row was found, so no membership row is added.
                                if (getStarredID != LOCAL_CATEGORY_INDEX.longValue()) {
                                    builder = ContentProviderOperation
                                            .newInsert(ContactsContract.Data.CONTENT_URI);
                                    builder.withValueBackReference(
                                            GroupMembership.RAW_CONTACT_ID,
                                            rawContactInsertIndex);
                                    builder.withValue(
                                            GroupMembership.GROUP_ROW_ID,
                                            getStarredID);
                                    builder.withValue(
                                            ContactsContract.Data.MIMETYPE,
                                            GroupMembership.CONTENT_ITEM_TYPE);
                                    ops.add(builder.build());
                                }
                            }
                        }
                    }

                    // Adds membership in the saved category unless it is the -1 none value; that
                    // value may have just been saved by the device-specific branches above.
                    Long groupID = PreferenceInfo.getInstance().getTargetAccountCategoryID(aActivity);
                    if (!groupID.equals(LOCAL_CATEGORY_INDEX)) {
                        builder = ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI);
                        builder.withValueBackReference(
                                GroupMembership.RAW_CONTACT_ID,
                                rawContactInsertIndex);
                        builder.withValue(
                                GroupMembership.GROUP_ROW_ID,
                                PreferenceInfo.getInstance()
                                        .getTargetAccountCategoryID(
                                                aActivity));
                        builder.withValue(ContactsContract.Data.MIMETYPE,
                                GroupMembership.CONTENT_ITEM_TYPE);
                        ops.add(builder.build());
                    }

                    try {
                        // All inserts are applied together in one batch. If the batch fails, the
                        // exception is printed and bExport is set to false, since no contact was
                        // written.
                        aActivity.getContentResolver().applyBatch(
                                ContactsContract.AUTHORITY, ops);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        bExport = false;
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                        bExport = false;
                    }
                }
            } catch (RemoteException e) {
                // An exception while building the rows leaves bExport false, and the batch is
                // never applied.
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }

        return bExport;
    }

    /**************************************************************************************************************************
     * Get sdk version number
     **************************************************************************************************************************/
    public static int getSDKVersionNumber() {
        int getSdkVersion = 0;
        try {
            // Returns the platform API level taken from Build.VERSION.SDK_INT.
            getSdkVersion = Integer
                    .valueOf(android.os.Build.VERSION.SDK_INT);
        } catch (NumberFormatException nfe) {
        }

        return getSdkVersion;
    }

    /**************************************************************************************************************************
     * Get gmail starred id
     **************************************************************************************************************************/
    private static long getGmailStarredID(Activity aActivity, String aAccountName, String aAccountType) {
        long getStarredID = LOCAL_CATEGORY_INDEX;

        // Only com.google types are searched; any other type gives -1. The first row for the
        // account name, in account-type order, whose title is not Starred in Android gives its
        // _ID.
        if (aAccountType.compareTo("com.google") == 0) {
            String[] GROUP_PROJECTION = new String[]{Groups.ACCOUNT_TYPE, Groups.ACCOUNT_NAME, Groups.TITLE, Groups._ID};

            Cursor getCursor = aActivity.getContentResolver().query(Groups.CONTENT_URI, GROUP_PROJECTION, null, null, Groups.ACCOUNT_TYPE);

            if (getCursor != null) {
                while (getCursor.moveToNext()) {
                    if (getCursor.getString(1) != null && getCursor.getString(1).compareTo(aAccountName) == 0
                            && getCursor.getString(2) != null && getCursor.getString(2).compareTo("Starred in Android") != 0
                            && getCursor.getString(3) != null) {
                        getStarredID = getCursor.getLong(3);
                        break;
                    }
                }
                getCursor.close();
            }
        }

        return getStarredID;
    }

    /**************************************************************************************************************************
     * Get exchange account ID
     **************************************************************************************************************************/
    public static Long getExchangeAccountID(Activity aActivity) {
        // A null activity gives -1. Rows are scanned from the last _ID backwards, so the newest
        // non-deleted group with the title checked here wins and its SYNC1 value is returned; if
        // none is found the result is -1.
        if (aActivity == null) {
            return LOCAL_CATEGORY_INDEX;
        } else {
            Long accountID = LOCAL_CATEGORY_INDEX;
            Cursor getCursor = aActivity.getContentResolver().query(Groups.CONTENT_URI, GROUP_PROJECTION, null, null, Groups._ID);

            if (getCursor != null) {
                getCursor.moveToLast();
                if (getCursor.getLong(GROUP_DELETED_INDEX) == 0) {
                    if (getCursor.getString(GROUP_TITLE_INDEX) != null
                            && getCursor.getString(GROUP_TITLE_INDEX).compareToIgnoreCase("86287778") == 0) {
                        accountID = getCursor.getLong(GROUP_SYNC1_INDEX);
                        getCursor.close();
                        return accountID;
                    }
                }
                while (getCursor.moveToPrevious()) {
                    if (getCursor.getLong(GROUP_DELETED_INDEX) == 0) {
                        if (getCursor.getString(GROUP_TITLE_INDEX) != null
                                && getCursor.getString(GROUP_TITLE_INDEX).compareToIgnoreCase("86287778") == 0) {
                            accountID = getCursor.getLong(GROUP_SYNC1_INDEX);
                            getCursor.close();
                            return accountID;
                        }
                    }
                }
                getCursor.close();
            }

            return accountID;
        }

    }

    /**
     * get two point spacing
     **/
    public static float getSpacing(MotionEvent aEvent) {
        // With two or more pointers this is the distance between the first two; for example
        // (10,20) and (13,24) give 5. With one pointer it is that pointer's distance from the view
        // origin, so (3,4) gives 5.
        float x = aEvent.getX();
        float y = aEvent.getY();

        if (aEvent.getPointerCount() > 1) {
            x = aEvent.getX(0) - aEvent.getX(1);
            y = aEvent.getY(0) - aEvent.getY(1);
        }

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * get two point mid point
     **/
    public static void getMidPoint(PointF aPoint, MotionEvent aEvent) {
        // Needs at least two pointers, since getX(1) is read without a check; (10,20) and (30,40)
        // give (20,30).
        float x = aEvent.getX(0) + aEvent.getX(1);
        float y = aEvent.getY(0) + aEvent.getY(1);

        aPoint.set(x / 2, y / 2);
    }

    public static char getHiragana(char aChar) {
        // Linear search of the katakana table. A hit returns the hiragana at the same index; any
        // other character comes back unchanged. The two tables must be the same length and in the
        // same order.
        int index = -1;
        char getChar = aChar;

        for (int i = 0; i < Define.JAPAN_KATAKANA.length; i++) {
            if (aChar == Define.JAPAN_KATAKANA[i]) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            getChar = Define.JAPAN_HIRAGANA[index];
        }

        return getChar;
    }

    // *****************************************************************************************
    // Export feature
    // *****************************************************************************************

    /****************************************************************************************************************
     * Do export action. If you have add or delete layout item then you must
     * modify this function<br>
     *
     * @throws OperationApplicationException
     * @throws RemoteException
     ****************************************************************************************************************/
    public static boolean doExportAction(Activity aActivity, WCXF_CardModel aCardModel,
                                         int aLang, ArrayList<ContentProviderOperation> ops,
                                         ContentProviderOperation.Builder builder, boolean aIsLocal,
                                         int aRawContactInsertIndex) throws RemoteException,
            OperationApplicationException {
        // An ID photo becomes a super-primary photo row. Every data row refers back to raw contact
        // batch index 0 for a local export and to aRawContactInsertIndex otherwise;
        // doExportToContact passes 0 in both cases.
        if (aCardModel.mWCCardInfo.mPhotoImage != null) {
            ContentProviderOperation.Builder builder1 = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI);
            if (aIsLocal) {
                builder1.withValueBackReference(Data.RAW_CONTACT_ID, 0);
            } else {
                builder1.withValueBackReference(Data.RAW_CONTACT_ID,
                        aRawContactInsertIndex);
            }

            builder1.withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
            builder1.withValue(ContactsContract.Data.MIMETYPE,
                    Photo.CONTENT_ITEM_TYPE);
            builder1.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,
                    aCardModel.mWCCardInfo.mPhotoImage);
            ops.add(builder1.build());
        }

        int nCompany = 0;
        int nDepartment = 0;
        int nJobTitle = 0;
        String getJobTitle = "";
        String getDepartment = "";
        List<String> getCompanyList = new ArrayList<String>();
        String getOther = aActivity.getResources().getString(R.string.common_other_label);

        // Get organization first
        int nFieldSize = aCardModel.mWCCardField.size();
        // The first pass covers exported fields only. Company names are listed, and job titles and
        // departments are each joined with a slash, so titles Manager and Lead give Manager/Lead.
        for (int i = 0; i < nFieldSize; i++) {
            WCXF_CardModel.WCCardField ptrCardField = aCardModel.mWCCardField.get(i);

            if (ptrCardField.mIsExport == false) {
                continue;
            }

            switch (ptrCardField.mFieldType) {
                case 2: // organization
                    getCompanyList.add(ptrCardField.mFieldValue);
                    nCompany++;
                    break;

                case 5: // job title
                    if (nJobTitle == 0) {
                        getJobTitle = ptrCardField.mFieldValue;
                    } else {
                        getJobTitle += "/" + ptrCardField.mFieldValue;
                    }
                    nJobTitle++;
                    break;

                case 4: // department
                    if (nDepartment == 0) {
                        getDepartment = ptrCardField.mFieldValue;
                    } else {
                        getDepartment += "/" + ptrCardField.mFieldValue;
                    }
                    nDepartment++;
                    break;

                default:
                    break;
            }
        }

        ContentProviderOperation.Builder builder1;
        char[] szOutputData = new char[1024];

        // With no company but a department or title, one organization row holds "department -
        // title" as its title. Otherwise, each company gets a row with that company and the same
        // combined title; for example, companies A and B with department Sales and title Lead give
        // two rows, both titled Sales - Lead. With nothing at all, no row is added.
        if (nCompany == 0 && nDepartment + nJobTitle > 0) {
            builder1 = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI);
            if (aIsLocal) {
                builder1.withValueBackReference(Data.RAW_CONTACT_ID, 0);
            } else {
                builder1.withValueBackReference(Data.RAW_CONTACT_ID,
                        aRawContactInsertIndex);
            }

            String data = "";
            if (getDepartment.length() > 0) {
                data = getDepartment;

                if (getJobTitle.length() > 0) {
                    data += " - " + getJobTitle;
                }
            } else {
                if (getJobTitle.length() > 0) {
                    data = getJobTitle;
                }
            }

            Arrays.fill(szOutputData, '\0');

            builder1.withValue(ContactsContract.Data.MIMETYPE,
                    Organization.CONTENT_ITEM_TYPE);
            builder1.withValue(Organization.TITLE, data);
            builder1.withValue(
                    ContactsContract.CommonDataKinds.Organization.TYPE,
                    ContactsContract.CommonDataKinds.Organization.TYPE_WORK);

            ops.add(builder1.build());
        } else {
            for (int i = 0; i < nCompany; i++) {
                builder1 = ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI);
                if (aIsLocal) {
                    builder1.withValueBackReference(Data.RAW_CONTACT_ID, 0);
                } else {
                    builder1.withValueBackReference(Data.RAW_CONTACT_ID,
                            aRawContactInsertIndex);
                }

                String data = "";
                if (getDepartment.length() > 0) {
                    data = getDepartment;

                    if (getJobTitle.length() > 0) {
                        data += " - " + getJobTitle;
                    }
                } else {
                    if (getJobTitle.length() > 0) {
                        data = getJobTitle;
                    }
                }

                Arrays.fill(szOutputData, '\0');

                builder1.withValue(ContactsContract.Data.MIMETYPE,
                        Organization.CONTENT_ITEM_TYPE);
                builder1.withValue(Organization.COMPANY, getCompanyList.get(i));
                builder1.withValue(Organization.TITLE, data);
                builder1.withValue(
                        ContactsContract.CommonDataKinds.Organization.TYPE,
                        ContactsContract.CommonDataKinds.Organization.TYPE_WORK);

                ops.add(builder1.build());
            }
        }

        if (getCompanyList != null) {
            getCompanyList.clear();
        }

        String getNoteData = "";
        String getUnifiedBusinessNumberData = "";

        // Last output another information
        for (int i = 0; i < nFieldSize; i++) {
            // The second pass writes one data row per exported field of a supported type. A new
            // builder is made for every field, but only the cases that call ops.add keep it.
            WCXF_CardModel.WCCardField ptrCardField = aCardModel.mWCCardField.get(i);

            if (ptrCardField.mIsExport == false) {
                continue;
            }

            Arrays.fill(szOutputData, '\0');

            builder1 = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI);
            if (aIsLocal) {
                builder1.withValueBackReference(Data.RAW_CONTACT_ID, 0);
            } else {
                builder1.withValueBackReference(Data.RAW_CONTACT_ID,
                        aRawContactInsertIndex);
            }

            switch (ptrCardField.mFieldType) {
                case 1: // name
                    // Only the main name is exported; continue skips the rest of this iteration,
                    // so other name fields add nothing.
                    if (ptrCardField.mIsMain == false) {
                        continue;
                    }

                    builder1.withValue(ContactsContract.Data.MIMETYPE,
                            StructuredName.CONTENT_ITEM_TYPE);
                    // Card name parts map as follows: mData1 prefix, mData2 given, mData3 middle,
                    // mData4 family, mData5 suffix, and mData6 and mData8 the phonetic given and
                    // family names.
                    builder1.withValue(StructuredName.FAMILY_NAME,
                            ptrCardField.mData4);
                    builder1.withValue(StructuredName.GIVEN_NAME,
                            ptrCardField.mData2);
                    builder1.withValue(StructuredName.DISPLAY_NAME,
                            ptrCardField.mFieldValue);
                    builder1.withValue(StructuredName.PREFIX,
                            ptrCardField.mData1);
                    builder1.withValue(StructuredName.MIDDLE_NAME,
                            ptrCardField.mData3);
                    builder1.withValue(StructuredName.SUFFIX,
                            ptrCardField.mData5);
                    builder1.withValue(StructuredName.PHONETIC_GIVEN_NAME,
                            ptrCardField.mData6);
                    builder1.withValue(StructuredName.PHONETIC_FAMILY_NAME,
                            ptrCardField.mData8);

                    ops.add(builder1.build());

                    // A non-empty mData9 on the main name also produces a nickname row.
                    if (ptrCardField.mData9 != null
                            && ptrCardField.mData9.length() > 0) {
                        ContentProviderOperation.Builder builder11 = ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI);
                        if (aIsLocal) {
                            builder11.withValueBackReference(
                                    Data.RAW_CONTACT_ID, 0);
                        } else {
                            builder11.withValueBackReference(
                                    Data.RAW_CONTACT_ID,
                                    aRawContactInsertIndex);
                        }

                        builder11.withValue(ContactsContract.Data.MIMETYPE,
                                Nickname.CONTENT_ITEM_TYPE);
                        builder11.withValue(Nickname.NAME, ptrCardField.mData9);
                        builder11
                                .withValue(
                                        ContactsContract.CommonDataKinds.Nickname.TYPE,
                                        ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT);
                        ops.add(builder11.build());
                    }
                    break;

                case 6: // phone
                    builder1.withValue(ContactsContract.Data.MIMETYPE,
                            Phone.CONTENT_ITEM_TYPE);

                    builder1.withValue(Phone.NUMBER, ptrCardField.mFieldValue);
                    // Subtypes 601 to 609 map to the platform phone types. 609 becomes a custom
                    // type labelled with the localized Other text, and any unknown subtype becomes
                    // a custom type labelled Unknow.
                    switch (ptrCardField.mFieldSubtype) {
                        case 601: // work
                            builder1.withValue(Phone.TYPE, Phone.TYPE_WORK);
                            break;

                        case 602: // home
                            builder1.withValue(Phone.TYPE, Phone.TYPE_HOME);
                            break;

                        case 603: // mobile
                            builder1.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
                            break;

                        case 606: // pager
                            builder1.withValue(Phone.TYPE, Phone.TYPE_PAGER);
                            break;

                        case 607: // work fax
                            builder1.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK);
                            break;

                        case 608: // home fax
                            builder1.withValue(Phone.TYPE, Phone.TYPE_FAX_HOME);
                            break;

                        case 609: // other
                            builder1.withValue(Phone.LABEL, getOther);
                            builder1.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
                            break;

                        default:
                            builder1.withValue(Phone.LABEL, "Unknow");
                            builder1.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
                            break;
                    }

                    ops.add(builder1.build());
                    break;

                case 7: // email
                    String getOutput = ptrCardField.mFieldValue;

                    builder1.withValue(ContactsContract.Data.MIMETYPE,
                            Email.CONTENT_ITEM_TYPE);

                    builder1.withValue(Email.DATA, getOutput);
                    // Email subtypes: 701 work, 702 home, 703 custom with the Other label; any
                    // other subtype is custom with the Unknow label.
                    switch (ptrCardField.mFieldSubtype) {
                        case 701: // work
                            builder1.withValue(Email.TYPE, Email.TYPE_WORK);
                            break;

                        case 702: // home
                            builder1.withValue(Email.TYPE, Email.TYPE_HOME);
                            break;

                        case 703: // other
                            builder1.withValue(Email.LABEL, getOther);
                            builder1.withValue(Email.TYPE, Email.TYPE_CUSTOM);
                            break;

                        default:
                            builder1.withValue(Email.LABEL, "Unknow");
                            builder1.withValue(Email.TYPE, Email.TYPE_CUSTOM);
                            break;
                    }

                    ops.add(builder1.build());
                    break;

                case 3: // address
                    builder1.withValue(ContactsContract.Data.MIMETYPE,
                            StructuredPostal.CONTENT_ITEM_TYPE);
                    // Address parts map as mData1 street, mData2 city, mData3 region, mData4
                    // postcode and mData5 country. Subtypes: 301 work, 302 home, 303 other with
                    // the Other label.
                    builder1.withValue(StructuredPostal.STREET,
                            ptrCardField.mData1);
                    builder1.withValue(StructuredPostal.CITY,
                            ptrCardField.mData2);
                    builder1.withValue(StructuredPostal.REGION,
                            ptrCardField.mData3);
                    builder1.withValue(StructuredPostal.POSTCODE,
                            ptrCardField.mData4);
                    builder1.withValue(StructuredPostal.COUNTRY,
                            ptrCardField.mData5);
                    switch (ptrCardField.mFieldSubtype) {
                        case 301: // work
                            builder1.withValue(StructuredPostal.TYPE,
                                    StructuredPostal.TYPE_WORK);
                            break;

                        case 302: // home
                            builder1.withValue(StructuredPostal.TYPE,
                                    StructuredPostal.TYPE_HOME);
                            break;

                        case 303: // other
                            builder1.withValue(StructuredPostal.LABEL, getOther);
                            builder1.withValue(StructuredPostal.TYPE,
                                    StructuredPostal.TYPE_OTHER);
                            break;

                        default:
                            builder1.withValue(StructuredPostal.LABEL,
                                    "Unknow");
                            builder1.withValue(StructuredPostal.TYPE,
                                    StructuredPostal.TYPE_CUSTOM);
                            break;
                    }

                    ops.add(builder1.build());
                    break;

                case 8: // web
                    builder1.withValue(ContactsContract.Data.MIMETYPE,
                            Website.CONTENT_ITEM_TYPE);
                    builder1.withValue(Website.URL, ptrCardField.mFieldValue);
                    // Website subtypes map 801 to homepage, 802 to work, 803 to home, 809 to blog
                    // and 810 to profile; anything else becomes the other type.
                    switch (ptrCardField.mFieldSubtype) {
                        case 801:
                            builder1.withValue(Website.TYPE, Website.TYPE_HOMEPAGE);
                            break;

                        case 802:
                            builder1.withValue(Website.LABEL, getOther);
                            builder1.withValue(Website.TYPE, Website.TYPE_WORK);
                            break;

                        case 803:
                            builder1.withValue(Website.TYPE, Website.TYPE_HOME);
                            break;

                        case 809:
                            builder1.withValue(Website.TYPE, Website.TYPE_BLOG);
                            break;

                        case 810:
                            builder1.withValue(Website.TYPE, Website.TYPE_PROFILE);
                            break;

                        default:
                            builder1.withValue(Website.TYPE, Website.TYPE_OTHER);
                            break;
                    }

                    ops.add(builder1.build());
                    break;

                case 9: // IM
                    builder1.withValue(ContactsContract.Data.MIMETYPE,
                            Im.CONTENT_ITEM_TYPE);
                    builder1.withValue(Im.DATA, ptrCardField.mFieldValue);

                    // IM subtypes 901 to 908 map to the built-in protocols; any other subtype is
                    // stored as a custom protocol named with the Other label.
                    switch (ptrCardField.mFieldSubtype) {
                        case 901:
                            builder1.withValue(Im.PROTOCOL, Im.PROTOCOL_SKYPE);
                            break;

                        case 902:
                            builder1.withValue(Im.PROTOCOL, Im.PROTOCOL_MSN);
                            break;

                        case 903:
                            builder1.withValue(Im.PROTOCOL, Im.PROTOCOL_YAHOO);
                            break;

                        case 904:
                            builder1.withValue(Im.PROTOCOL, Im.PROTOCOL_ICQ);
                            break;

                        case 905:
                            builder1.withValue(Im.PROTOCOL, Im.PROTOCOL_QQ);
                            break;

                        case 906:
                            builder1.withValue(Im.PROTOCOL, Im.PROTOCOL_JABBER);
                            break;

                        case 907:
                            builder1.withValue(Im.PROTOCOL, Im.PROTOCOL_GOOGLE_TALK);
                            break;

                        case 908:
                            builder1.withValue(Im.PROTOCOL, Im.PROTOCOL_AIM);
                            break;

                        default:
                            builder1.withValue(Im.CUSTOM_PROTOCOL, getOther);
                            builder1.withValue(Im.PROTOCOL, Im.PROTOCOL_CUSTOM);
                            break;
                    }

                    ops.add(builder1.build());
                    break;

                case 10: // date
                    String getDate = "";
                    // Only the text before the first space is kept as the event date, so a value
                    // with a time after a space keeps just its date part. Subtypes 1001
                    // (birthday), 1002 (anniversary) and 1003 (custom) add a row; any other date
                    // subtype adds none.
                    String[] splitValue = ptrCardField.mFieldValue.split(" ");
                    if (splitValue != null) {
                        getDate = splitValue[0].trim();
                    }

                    switch (ptrCardField.mFieldSubtype) {
                        case 1001: // birthday
                            builder1.withValue(ContactsContract.Data.MIMETYPE,
                                    Event.CONTENT_ITEM_TYPE);
                            builder1.withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
                            builder1.withValue(Event.START_DATE, getDate);

                            ops.add(builder1.build());
                            break;

                        case 1002: // anniversary
                            builder1.withValue(ContactsContract.Data.MIMETYPE,
                                    Event.CONTENT_ITEM_TYPE);
                            builder1.withValue(Event.TYPE, Event.TYPE_ANNIVERSARY);
                            builder1.withValue(Event.START_DATE, getDate);

                            ops.add(builder1.build());
                            break;

                        case 1003: // other
                            builder1.withValue(ContactsContract.Data.MIMETYPE,
                                    Event.CONTENT_ITEM_TYPE);
                            builder1.withValue(Event.LABEL, getOther);
                            builder1.withValue(Event.TYPE, Event.TYPE_CUSTOM);
                            builder1.withValue(Event.START_DATE, getDate);
                            ops.add(builder1.build());
                            break;

                        default:
                            break;
                    }

                    break;

                case 11: // note
                    // Notes are joined with no separator and written once, after the loop, as part
                    // of a single note row.
                    getNoteData += ptrCardField.mFieldValue;
                    break;

                case 14: // corporate number
                    String getTag = aActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
                    // Each corporate number becomes label:value, with no separator between
                    // entries, so two numbers give label:123label:456.
                    getUnifiedBusinessNumberData += getTag + ":" + ptrCardField.mFieldValue;
                    break;

                default:
                    break;
            }
        }

        String getData = "";
        // The note row holds the corporate numbers, then a newline, then the notes. When only one
        // of them is present, that one alone is used; with neither, no note row is added.
        if (getUnifiedBusinessNumberData.length() > 0 && getNoteData.length() > 0) {
            getData = getUnifiedBusinessNumberData + "\n" + getNoteData;
        } else if (getUnifiedBusinessNumberData.length() > 0 && getNoteData.length() == 0) {
            getData = getUnifiedBusinessNumberData;
        } else if (getUnifiedBusinessNumberData.length() == 0 && getNoteData.length() > 0) {
            getData = getNoteData;
        }

        if (getData.length() > 0) {
            ContentProviderOperation.Builder builder11 = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI);
            if (aIsLocal) {
                builder11.withValueBackReference(Data.RAW_CONTACT_ID, 0);
            } else {
                builder11.withValueBackReference(Data.RAW_CONTACT_ID,
                        aRawContactInsertIndex);
            }

            builder11.withValue(ContactsContract.Data.MIMETYPE,
                    Note.CONTENT_ITEM_TYPE);
            builder11.withValue(
                    ContactsContract.CommonDataKinds.Note.NOTE, getData);
            ops.add(builder11.build());
        }
        // The method reports true whenever it returns normally; failures reach the caller only as
        // the declared exceptions.
        return true;
    }

    /****************************************************************************************************************************
     * Copy file
     ****************************************************************************************************************************/
    public static void copyFile(String srFile, String dtFile) {
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;

        try {
            File f = new File(srFile);
            File f1 = new File(dtFile);
            // Copies only when the source exists and the destination does not, so an existing
            // destination is never overwritten and callers delete old copies first. The copy is
            // one channel transfer of the source's full size.
            if ((f != null && f.exists()) && (f1 != null && f1.exists() == false)) {
                log("copy file : " + f.toString());

                srcChannel = new FileInputStream(srFile).getChannel();
                dstChannel = new FileOutputStream(dtFile).getChannel();
                dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The channels are closed outside the try, so they are released even after a copy error.
        if (srcChannel != null) {
            try {
                srcChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (dstChannel != null) {
            try {
                dstChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /****************************************************************************************************************************
     * Delete file
     ****************************************************************************************************************************/
    public static void deleteFiles(String... files) {
        for (String fi : files) {
            File f = new File(fi);
            // Missing paths are skipped, and delete results are not checked.
            if (f != null && f.exists()) {
                log("delete file : " + f.toString());
                f.delete();
            }
        }
    }

    public static void restoreFiles(String... files) {
        for (String fi : files) {
            File f = new File(fi);
            if (f != null && f.exists()) {
                log("restore file : " + f.toString());
                // The file is renamed to the same path with every _Back_Up removed, so
                // <id>Front_Back_Up.jpg becomes <id>Front.jpg; the text is removed anywhere in the
                // path, not just in the name. restoreAllImages deletes the working files first so
                // the target names are free.
                f.renameTo(new File(fi.replace("_Back_Up", "")));
            }
        }
    }

    public static void writeStringAsFile(final String fileContents,
                                         final String fileName, boolean isAppend) {
        // Writes under a fixed folder at the top of external storage, created with a single-level
        // mkdir. isAppend adds to an existing file instead of replacing it. Failures are printed
        // and swallowed.
        File root = Environment.getExternalStorageDirectory();
        File outDir = new File(root.getAbsolutePath() + "/worldcard_cloud_ch/");
        if (!outDir.isDirectory()) {
            outDir.mkdir();
        }
        try {
            if (!outDir.isDirectory()) {
                throw new IOException(
                        "Unable to create directory. Maybe the SD card is mounted?");
            }
            File outputFile = new File(outDir, fileName);

            Writer writer = new BufferedWriter(new FileWriter(outputFile,
                    isAppend));
            writer.write(fileContents);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void removeFile(final String fileName) {
        File root = Environment.getExternalStorageDirectory();
        // Deletes a file from the same fixed folder, creating the folder first if it is missing.
        File dir = new File(root.getAbsolutePath() + "/worldcard_cloud_ch/");
        if (!dir.isDirectory()) {
            dir.mkdir();
        }

        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void sendMail(Context context, String email, String subject,
                                String message, final String fileName) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent
                .putExtra(Intent.EXTRA_EMAIL, new String[]{
                        email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The attachment is a file: URI into the same fixed folder writeStringAsFile uses, and the
        // send goes through a chooser titled Sending email....
        Uri uri = Uri.parse("file://"
                + Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/worldcard_cloud_ch/" + fileName);
        if (uri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(emailIntent, "Sending email..."));
    }

    /****************************************************************************************************************************
     * Is file exist
     ****************************************************************************************************************************/
    public static boolean isFileExist(String fileName) {
        // True when anything exists at the path, file or directory; isFileExists below makes the
        // same check.
        if (new File(fileName).exists())
            return true;
        return false;
    }

    public static int addImageCloud(Context context, RestHelperV110 restHelper,
                                    WCXF_CardModel ptrCardModel, ImagePreviewActivity.UploadImageResult uploadResult, int imageType) {
        boolean result = false;
        // One timestamp fills the created, modified and upload times, so all three match.
        Date date1 = Calendar.getInstance().getTime();
        WSMultiAddImageRequest addImageRequest = new WSMultiAddImageRequest();
        addImageRequest.Images = new WSContactImage[1];
        addImageRequest.Images[0] = new WSContactImage();
        addImageRequest.Images[0].ContactGuid = new WSGuid(
                ptrCardModel.mWCCardInfo.mCardID);
        addImageRequest.Images[0].CreatedTimeUTC = new WSDateTime(date1);
        addImageRequest.Images[0].ModifiedTimeUTC = new WSDateTime(date1);
        addImageRequest.Images[0].UploadTimeUTC = new WSDateTime(date1);
        // The side uses the codes 1 front, 2 rear, 0 photo; any other code leaves RawData unset.
        // The bytes are Base64-encoded on one line, with no wrapping.
        addImageRequest.Images[0].ImageType = imageType;
        // 1: front, 2: rear, 0: photo
        if (imageType == 1) {
            addImageRequest.Images[0].RawData = Base64.encodeToString(
                    ptrCardModel.mWCCardRecogInfo.mCardImageFront,
                    Base64.NO_WRAP);
        } else if (imageType == 2) {
            addImageRequest.Images[0].RawData = Base64.encodeToString(
                    ptrCardModel.mWCCardRecogInfo.mCardImageRear,
                    Base64.NO_WRAP);
        } else if (imageType == 0) {
            addImageRequest.Images[0].RawData = Base64.encodeToString(
                    ptrCardModel.mWCCardInfo.mPhotoImage,
                    Base64.NO_WRAP);
        }

        log("(addImageCloud)ptrCardModel.mWCCardInfo.mCardID : " + ptrCardModel.mWCCardInfo.mCardID);
        // An invalid request is not sent: the side is marked -1 and 0 is returned.
        if (addImageRequest.IsValidInputParameter()) {
            log("Image size is ok");
            WSMultiEntryInfoResult r = restHelper
                    .addImages(addImageRequest);
            // The result is first marked -1 and set to 0 only on confirmed success, so every
            // failure path reports -1.
            uploadResult.setResult(imageType,
                    -1); // default not ok
            // Success needs both the overall flag and the first entry's flag. updateImageInfo then
            // records the server's row version, times and hash for this side, and the method
            // returns 1; otherwise it returns 0.
            if (r.Success == true && r.ResultSet != null && r.ResultSet.size() != 0) {
                WSEntryInfoResult wsEntryInfoResult = r.ResultSet.get(0);
                if (wsEntryInfoResult != null && wsEntryInfoResult.Success == true) {
                    log("sucecss");
                    uploadResult.setResult(imageType,
                            0);
                    updateImageInfo(context, ptrCardModel.mWCCardInfo.mCardID,
                            ptrCardModel.mWSImageInfos, r.ResultSet.get(0), imageType);
                    result = true;
                } else {
                    log("Failed ret = " + wsEntryInfoResult.RetCode);
                }
            } else {
                log("Failed ret = " + r.RetCode);
            }
        } else {
            uploadResult.setResult(imageType,
                    -1);
            result = false;
        }
        return result ? 1 : 0;
    }

    public static int updateImageCloud(Context context,
                                       RestHelperV110 restHelper, WCXF_CardModel ptrCardModel,
                                       ImagePreviewActivity.UploadImageResult uploadResult, int imageType) {
        boolean result = false;
        Date date1 = Calendar.getInstance().getTime();
        WSMultiUpdateImageRequest updateImageRequest = new WSMultiUpdateImageRequest();
        updateImageRequest.RequestSet = new WSUpdateImageRequest[1];
        updateImageRequest.RequestSet[0] = new WSUpdateImageRequest();
        updateImageRequest.RequestSet[0].Image = new WSContactImage();

        // The request reuses the guid, row version and hash of the stored info for the same side.
        // If several infos match, the last one wins; with none, the guid stays unset.
        for (WSContactImageInfo info : ptrCardModel.mWSImageInfos) {
            log("searching for guid");
            if (info.ImageType == imageType) {
                log("find front card info");
                updateImageRequest.RequestSet[0].Guid = info.Guid;
                // A missing row version is sent with IgnoreRowVersion set to true and a
                // placeholder string in place of the version.
                boolean ignoreRowVersion = (info.RowVersion == null || info.RowVersion
                        .length() == 0);
                updateImageRequest.RequestSet[0].IgnoreRowVersion = ignoreRowVersion;
                if (ignoreRowVersion) {
                    updateImageRequest.RequestSet[0].RowVersion = "ignoreRowVersion";
                } else {
                    updateImageRequest.RequestSet[0].RowVersion = info.RowVersion;
                }
                updateImageRequest.RequestSet[0].Image.SHA1 = info.SHA1;
            }
        }
        updateImageRequest.RequestSet[0].Image.ContactGuid = new WSGuid(
                ptrCardModel.mWCCardInfo.mCardID);
        updateImageRequest.RequestSet[0].Image.CreatedTimeUTC = new WSDateTime(
                date1);
        updateImageRequest.RequestSet[0].Image.ModifiedTimeUTC = new WSDateTime(
                date1);
        updateImageRequest.RequestSet[0].Image.UploadTimeUTC = new WSDateTime(
                date1);
        updateImageRequest.RequestSet[0].Image.ImageType = imageType;
        if (imageType == 1) {
            updateImageRequest.RequestSet[0].Image.RawData = Base64
                    .encodeToString(
                            ptrCardModel.mWCCardRecogInfo.mCardImageFront,
                            Base64.NO_WRAP);
        } else if (imageType == 2) {
            updateImageRequest.RequestSet[0].Image.RawData = Base64
                    .encodeToString(
                            ptrCardModel.mWCCardRecogInfo.mCardImageRear,
                            Base64.NO_WRAP);
        } else if (imageType == 0) {
            updateImageRequest.RequestSet[0].Image.RawData = Base64.encodeToString(
                            ptrCardModel.mWCCardInfo.mPhotoImage,
                            Base64.NO_WRAP);
        }

        log("(updateImageCloud)ptrCardModel.mWCCardInfo.mCardID : "
                + ptrCardModel.mWCCardInfo.mCardID);
        log("(updateImageCloud)updateImageRequest.RequestSet[0].Image.RawData : "
                + updateImageRequest.RequestSet[0].Image.RawData.length());

        // Same outcome handling as addImageCloud: -1 by default, 0 plus a local info update on
        // confirmed success, and a return value of 1 or 0.
        if (updateImageRequest.IsValidInputParameter()) {
            log("Image size is ok");
            WSMultiEntryInfoResult r = restHelper
                    .UpdateImages(updateImageRequest);
            uploadResult.setResult(imageType,
                    -1);
            if (r.Success == true && r.ResultSet != null && r.ResultSet.size() != 0) {
                WSEntryInfoResult wsEntryInfoResult = r.ResultSet.get(0);
                if (wsEntryInfoResult != null && wsEntryInfoResult.Success == true) {
                    uploadResult.setResult(imageType,
                            0);
                    updateImageInfo(context, ptrCardModel.mWCCardInfo.mCardID,
                            ptrCardModel.mWSImageInfos, wsEntryInfoResult,
                            imageType);
                    result = true;
                } else {
                    log("Failed ret = " + wsEntryInfoResult.RetCode);
                }
            } else {
                log("Failed ret = " + r.RetCode);
            }
        } else {
            uploadResult.setResult(imageType,
                    -1);
        }
        return result ? 1 : 0;
    }

    private static void updateImageInfo(Context context, String cardID,
                                        ArrayList<WSContactImageInfo> infoList, WSEntryInfoResult result,
                                        int imageType) {
        boolean found = false;
        // Every stored info for this side takes the server's row version, times and hash. With
        // none, a new info is built from the result and added. The list is then saved for this
        // side.
        for (WSContactImageInfo info : infoList) {
            if (info.ImageType == imageType) {
                log("update row");
                info.RowVersion = result.RowVersion;
                info.CreatedTimeUTC = result.CreatedTimeUTC;
                info.ModifiedTimeUTC = result.ModifiedTimeUTC;
                info.SHA1 = result.SHA1;
                found = true;
            }
        }
        if (!found) {
            WSContactImageInfo info = new WSContactImageInfo();
            info.RowVersion = result.RowVersion;
            info.ImageType = imageType;
            info.ContactGuid = new WSGuid(cardID);
            info.Guid = result.Guid;
            info.CreatedTimeUTC = result.CreatedTimeUTC;
            info.ModifiedTimeUTC = result.ModifiedTimeUTC;
            info.UploadTimeUTC = new WSDateTime(Calendar.getInstance()
                    .getTime());
            info.SHA1 = result.SHA1;
            log("new row");
            infoList.add(info);
        }

        updateImageInfoToDataBase(context, infoList, imageType);
    }

    private static void updateImageInfoToDataBase(Context context,
                                                  ArrayList<WSContactImageInfo> infoList, int imageType) {
        ContactImageRepoV110 contactImageRepoV110 = ContactImageRepoV110
                .getInstance(context);
        // Writes each info of the given side to the image repository, keyed by its guid; infos for
        // other sides are not rewritten.
        for (WSContactImageInfo info : infoList) {
            if (imageType == info.ImageType) {
                contactImageRepoV110.saveImageInfo(info.Guid.Guid,
                        info.ContactGuid.Guid, info.ImageType,
                        info.CreatedTimeUTC.toString(),
                        info.ModifiedTimeUTC.toString(), info.SHA1,
                        info.RowVersion);
            }
        }
    }

    public static void checkImagesStatus(Context context) {

        WCXF_CardModel model = CommonUtility.getCardModel();
        String imageDir = CommonUtility.getStorageCardDirectory(context);
        String frontName = imageDir + File.separator + model.mWCCardInfo.mCardID + "Front.jpg";
        String frontNameBackUp = imageDir + File.separator + model.mWCCardInfo.mCardID + "Front_Back_Up.jpg";
        String rearName = imageDir + File.separator + model.mWCCardInfo.mCardID + "Back.jpg";
        String rearNameBackUp = imageDir + File.separator + model.mWCCardInfo.mCardID + "Back_Back_Up.jpg";

        String RRowVersion = null;
        String FRowVersion = null;

        // The last row version stored for each side is kept; null becomes the empty string so the
        // length tests below work.
        for (WSContactImageInfo info : model.mWSImageInfos) {
            if (info.RowVersion != null) {
                if (info.ImageType == 1) {
                    FRowVersion = info.RowVersion;
                } else if (info.ImageType == 2) {
                    RRowVersion = info.RowVersion;
                }
            }
        }
        if (FRowVersion == null)
            FRowVersion = "";
        if (RRowVersion == null)
            RRowVersion = "";

        // Status codes per side: 0 means nothing to send, 1 means a file with no recorded row
        // version, and 2 means a file that already has one.
        model.mFrontImageModifiedStatus = 0;
        model.mRearImageModifiedStatus = 0;
        // For a favourite-category card, a side counts as changed when its working file differs
        // from the _Back_Up copy that backUpAllImages made. For other cards, any existing file
        // counts, so it is reported whenever present.
        if (CommonUtility.isFavCategory(context, model.mWCCardInfo.mCategoryID)) {
            if (isImageFileModiefied(frontName, frontNameBackUp)) {
                if (FRowVersion.length() == 0) {
                    model.mFrontImageModifiedStatus = 1;
                } else {
                    model.mFrontImageModifiedStatus = 2;
                }
            }
            if (isImageFileModiefied(rearName, rearNameBackUp)) {
                if (RRowVersion.length() == 0) {
                    model.mRearImageModifiedStatus = 1;
                } else {
                    model.mRearImageModifiedStatus = 2;
                }
            }
        } else {
            File fBack = new File(rearName);
            File fFront = new File(frontName);
            if (fBack.exists() && RRowVersion.length() == 0)
                model.mRearImageModifiedStatus = 1;
            if (fBack.exists() && RRowVersion.length() != 0)
                model.mRearImageModifiedStatus = 2;
            if (!fBack.exists())
                model.mRearImageModifiedStatus = 0;
            if (fFront.exists() && FRowVersion.length() == 0)
                model.mFrontImageModifiedStatus = 1;
            if (fFront.exists() && FRowVersion.length() != 0)
                model.mFrontImageModifiedStatus = 2;
            if (!fFront.exists())
                model.mFrontImageModifiedStatus = 0;
        }
    }

    public static boolean isImageFileModiefied(String file1, String file2) {
        boolean result = false;
        File f1 = new File(file1);
        File f2 = new File(file2);
        // If neither file exists, the image is unchanged; if exactly one exists, it is changed.
        // When both exist, different byte lengths mean changed, and equal lengths fall back to
        // comparing decoded width and height. Those are read with inJustDecodeBounds, so no pixels
        // are loaded, and two files with the same size and dimensions but different pixels count
        // as unchanged.
        if (f1.exists() || f2.exists()) {
            if (f1.exists() && f2.exists()) {
                if (f1.length() != f2.length()) {
                    result = true;
                } else {
                    BitmapFactory.Options op1 = new BitmapFactory.Options();
                    op1.inSampleSize = 1;
                    op1.inJustDecodeBounds = true;
                    BitmapFactory.Options op2 = new BitmapFactory.Options();
                    op2.inSampleSize = 1;
                    op2.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file1, op1);
                    BitmapFactory.decodeFile(file2, op2);
                    if ((op1.outHeight != op2.outHeight)
                            || (op1.outWidth != op2.outWidth))
                        result = true;
                }
            } else
                result = true;
        }
        return result;
    }

    public static int deleteImageCloud(RestHelperV110 restHelper,
                                       String imageID, ImagePreviewActivity.UploadImageResult uploadResult) {
        boolean result = true;
        WSMultiDeleteImageRequest deleteImageRequest = new WSMultiDeleteImageRequest();
        deleteImageRequest.RequestSet = new WSDelImageRequest[1];
        deleteImageRequest.RequestSet[0] = new WSDelImageRequest();
        // Deletes one image by guid, with row versions ignored. The outcome goes into
        // mIDPhotoResult whatever kind of image it was, and a null reply counts as failure.
        deleteImageRequest.RequestSet[0].Guid = new WSGuid(imageID);
        deleteImageRequest.RequestSet[0].RowVersion = "delete";
        deleteImageRequest.RequestSet[0].IgnoreRowVersion = true;
        WSMultiGuidResult r = restHelper.DeleteImages(deleteImageRequest);
        if (r != null && r.Success == true) {
            uploadResult.mIDPhotoResult = 0;
        } else {
            uploadResult.mIDPhotoResult = -1;
            result = false;
        }
        return result ? 1 : 0;
    }

    public static boolean isFavCategory(Context context, String cateID) {
        boolean result = false;
        // A category counts as a favourite when the repository has it and it carries a favorite
        // id; an unknown id gives false.
        PublicCategoryRepo repo = PublicCategoryRepo.getInstance(context);
        PublicCategory category = repo.getPublicCategory(cateID);
        if (category != null && category.favoriteId != null) {
            result = true;
        }
        return result;
    }

    // null if fail
    public static ArrayList<String> compressMultipleFiles(
            ArrayList<String> fileNames) {
        // Each file becomes <name>.gz beside it. The first failure makes the whole result null,
        // and archives already made stay on disk; an empty input gives an empty list.
        ArrayList<String> outGZFiles = new ArrayList<String>();
        for (String file : fileNames) {
            String outFile = file + ".gz";
            if (compressGzipFile(file, outFile)) {
                outGZFiles.add(outFile);
            } else {
                outGZFiles = null;
                break;
            }
        }
        return outGZFiles;
    }

    public static double getSDCardFreeSize() {
        // -1 when no card is mounted; otherwise the available space in bytes, not megabytes,
        // unlike getSDCardAvailSize.
        double mbAvailable = -1;
        if (hasMountedSDCard()) {
            StatFs stat = new StatFs(Environment
                    .getExternalStorageDirectory().getPath());
            double sdAvailSize = (double) stat.getAvailableBlocks()
                    * stat.getBlockSize();
            mbAvailable = sdAvailSize;
        }
        return mbAvailable;
    }

    public static boolean compressGzipFile(String file, String gzipFile) {
        boolean result = false;
        // Copies in 1 KB chunks. Closing the gzip stream first writes the gzip trailer and closes
        // the file stream beneath it, so the later close of fos is harmless.
        try {
            FileInputStream fis = new FileInputStream(file);
            FileOutputStream fos = new FileOutputStream(gzipFile);
            GZIPOutputStream gzipOS = new GZIPOutputStream(fos);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                gzipOS.write(buffer, 0, len);
            }
            gzipOS.close();
            fos.close();
            fis.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] readFile(String file) throws IOException {
        return readFile(new File(file));
    }

    public static byte[] readFile(File file) throws IOException {
        byte[] data = null;
        // A null or missing file returns null rather than throwing. The length is narrowed to int
        // and compared back, so a file of 2,147,483,648 bytes or more is refused: that length
        // casts to a negative int that no longer equals it.
        if (file != null && file.exists()) {
            // Open file
            RandomAccessFile f = new RandomAccessFile(file, "r");
            try {
                // Get and check length
                long longlength = f.length();
                int length = (int) longlength;
                if (length != longlength)
                    throw new IOException("File size >= 2 GB");
                // Read file and return data
                data = new byte[length];
                f.readFully(data);
            } finally {
                // The file is closed in finally, whether the read succeeded or failed.
                f.close();
            }
        }
        return data;
    }

    public static boolean isFileExists(String fileName) {
        boolean result = false;
        File f = new File(fileName);
        if (f != null && f.exists()) {
            result = true;
        }
        return result;
    }

    /**
     * Back up images photo
     *
     * @param context
     */
    public static void backUpAllImages(Context context) {
        WCXF_CardModel model = CommonUtility.getCardModel();
        String imgDir = CommonUtility.getStorageCardDirectory(context)
                + File.separator;
        String frontImage = imgDir + model.mWCCardInfo.mCardID
                + "Front.jpg";
        String rearImage = imgDir + model.mWCCardInfo.mCardID
                + "Back.jpg";
        String IDImage = imgDir + model.mWCCardInfo.mCardID
                + "Photo.jpg";
        String frontImageBackUp = imgDir + model.mWCCardInfo.mCardID
                + "Front_Back_Up.jpg";
        String rearImageBackUp = imgDir + model.mWCCardInfo.mCardID
                + "Back_Back_Up.jpg";
        String IDImageBackUp = imgDir + model.mWCCardInfo.mCardID
                + "Photo_Back_Up.jpg";

        // delete old _Back_Up files
        CommonUtility.deleteFiles(frontImageBackUp, rearImageBackUp,
                IDImageBackUp);
        // Old _Back_Up files are always removed first. New copies are made only for
        // favourite-category cards, which is the case in which checkImagesStatus compares against
        // them.
        if (CommonUtility.isFavCategory(context, model.mWCCardInfo.mCategoryID)) {
            // create new back_up files
            CommonUtility.copyFile(frontImage, frontImageBackUp);
            CommonUtility.copyFile(rearImage, rearImageBackUp);
            CommonUtility.copyFile(IDImage, IDImageBackUp);
        }

        // The current image bytes are kept in Global for every card, so restoreAllImages can put
        // them back even when no backup files were made.
        Global.mBackUpImageFront = model.mWCCardRecogInfo.mCardImageFront;
        Global.mBackUpImageRear = model.mWCCardRecogInfo.mCardImageRear;
        Global.mBackUpImagePhoto = model.mWCCardInfo.mPhotoImage;
    }

    /**
     * Restore images photo from _Back_Up files
     *
     * @param context
     */
    public static void restoreAllImages(Context context) {
        // Undoes an edit. The working files are deleted; favourite-category cards then get their
        // _Back_Up copies renamed back, while other cards just lose them. The thumbnail is
        // removed, and the model's image bytes are reset from the Global copies saved by
        // backUpAllImages.
        WCXF_CardModel model = CommonUtility.getCardModel();

        log("restore card image id : " + model.mWCCardInfo.mCardID);

        String imgDir = CommonUtility.getStorageCardDirectory(context)
                + File.separator;
        String frontImage = imgDir + model.mWCCardInfo.mCardID
                + "Front.jpg";
        String rearImage = imgDir + model.mWCCardInfo.mCardID
                + "Back.jpg";
        String IDImage = imgDir + model.mWCCardInfo.mCardID
                + "Photo.jpg";
        String frontImageBackUp = imgDir + model.mWCCardInfo.mCardID
                + "Front_Back_Up.jpg";
        String rearImageBackUp = imgDir + model.mWCCardInfo.mCardID
                + "Back_Back_Up.jpg";
        String IDImageBackUp = imgDir + model.mWCCardInfo.mCardID
                + "Photo_Back_Up.jpg";
        String thumbImage = CommonUtility.getThumbCardDirectory(context)
                + File.separator
                + model.mWCCardInfo.mCardID
                + "_thumb.jpg";

        // delete old files
        CommonUtility.deleteFiles(frontImage, rearImage, IDImage);
        if (CommonUtility.isFavCategory(context, model.mWCCardInfo.mCategoryID)) {
            // restore _Back_Up files to old files
            CommonUtility.restoreFiles(frontImageBackUp, rearImageBackUp,
                    IDImageBackUp);
        } else {
            CommonUtility.deleteFiles(frontImageBackUp, rearImageBackUp,
                    IDImageBackUp);
        }
        // delete thumb file
        CommonUtility.deleteFiles(thumbImage);

        model.mWCCardRecogInfo.mCardImageFront = Global.mBackUpImageFront;
        model.mWCCardRecogInfo.mCardImageRear = Global.mBackUpImageRear;
        model.mWCCardInfo.mPhotoImage = Global.mBackUpImagePhoto;
    }

    public static String getAppInfo(Context context, ContentResolver resolver) {
        boolean isMobile = false;
        boolean isWifi = false;

        // Builds a plain-text report for a contact message, with free space, OS and device
        // details, screen size and density, and which network types are connected. The context
        // must be an Activity, since it is cast to one for the display metrics.
        String vserion = android.os.Build.VERSION.SDK;
        String model = android.os.Build.MODEL;
        String release = android.os.Build.VERSION.RELEASE;
        String manufacturer = android.os.Build.MANUFACTURER;
        String summary = context.getString(com.zenvetia.bcr.worldcard.cloud.R.string.settings_help_contact_us_summary);
        double mbSDCardAvailable = getSDCardAvailSize();
        double mbDeviceSpaceAvailable = getDeviceSpaceAvailSize();

        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = manager.getAllNetworkInfo();
        // A network counts only if it is both connected and available; Wi-Fi and mobile are told
        // apart by the type name.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected() && ni.isAvailable())
                    isWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected() && ni.isAvailable())
                    isMobile = true;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        float xdpi = metrics.xdpi;
        float ydpi = metrics.ydpi;

        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        // Diagonal in inches from pixels over dots per inch on each axis: 1080 by 1920 pixels at
        // 400 dpi gives 2.7 and 4.8 inches, and sqrt(7.29 + 23.04) is about 5.51.
        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        String content = summary + "SD Card Free Space = " + mbSDCardAvailable
                + " MB\n" + "Device Free Space = " + mbDeviceSpaceAvailable
                + " MB\n" + "OS vserion: " + vserion + "\nOS Release: "
                + release + "\n" + "model: " + model + "\nmanufacturer: "
                + manufacturer + "\n" + "screenInches: " + screenInches + "\n"
                + "screenWidth: " + screenWidth + "\nscreenHeight: "
                + screenHeight + "\n" + "xdpi: " + xdpi + "\nydpi: " + ydpi
                + "\n" + "Internet 3G: " + isMobile + "\nInternet wifi: "
                + isWifi + "\n";
        return content;
    }

    /**
     * get the free size of memory card
     *
     * @return return -1 if fail, otherwise the real value
     */
    public static double getSDCardAvailSize() {
        double mbAvailable = -1;
        if (hasMountedSDCard()) {
            StatFs stat = new StatFs(Environment
                    .getExternalStorageDirectory().getPath());
            // Available blocks times block size, divided by 1024 twice in floating point, so
            // fractions remain; -1 when no card is mounted.
            mbAvailable = (double) stat.getAvailableBlocks()
                    * (double) stat.getBlockSize() / 1024.0 / 1024.0;
        }
        return mbAvailable;
    }

    /**
     * get the free size of memory space
     *
     * @return free size in MB
     */
    public static double getDeviceSpaceAvailSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // The product is a long and the divisor an int, so the division is integer and the double
        // holds whole megabytes: 5,767,168 bytes gives 5.0.
        double Free = ((long) statFs.getAvailableBlocks() * (long) statFs
                .getBlockSize()) / (1024 * 1024);
        return Free;
    }

    /**
     * delete all files in the dir
     *
     * @param dirName
     * @return result of the last delete
     */
    public static boolean deleteFilesInDir(String dirName) {
        boolean result = false;
        // A null or empty name, or a path that is not a directory, returns false. Only direct
        // children are removed; a subdirectory that still has contents fails to delete.
        if (dirName != null && dirName.length() != 0) {
            result = false;
            File dir = new File(dirName);
            if (dir != null && dir.isDirectory()) {
                String[] fileList = dir.list();
                for (String fileName : fileList) {
                    File file = new File(dir, fileName);
                    if (file != null && file.exists()) {
                        result = file.delete();
                    }
                }
            }
        }
        return result;
    }

    public static void writeToLogFile(Context aContext, String aDataText) {
        try {
            // Appends one timestamped line to pplog1.txt in the temporary directory, creating the
            // file if needed; errors are printed and ignored.
            String getMessage = getNowDateInfo() + "    " + aDataText + "\n";
            String getFilePath = CommonUtility.getStorageTmpDirectory(aContext) + "/pplog1.txt";
            File getFile = new File(getFilePath);
            FileOutputStream f1 = new FileOutputStream(getFile, true);
            PrintStream p = new PrintStream(f1);

            p.append(getMessage);
            p.close();
            f1.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException o) {
            o.printStackTrace();
        }
    }

    public static void writeToLogFile2(Context aContext, String aDataText) {
        try {
            // Same as writeToLogFile, but the log is pplog2.txt in the root directory.
            String getMessage = getNowDateInfo() + "    " + aDataText + "\n";
            String getFilePath = CommonUtility.getStorageRootDirectory(aContext) + "/pplog2.txt";
            File getFile = new File(getFilePath);
            FileOutputStream f1 = new FileOutputStream(getFile, true);
            PrintStream p = new PrintStream(f1);

            p.append(getMessage);
            p.close();
            f1.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException o) {
            o.printStackTrace();
        }
    }

    public static String getNowDateInfo() {
        // 24-hour time in the default locale and time zone, the format used for every log line.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(Long.valueOf(new Date().getTime()));
    }

    /**
     * Reset automatic synchronization timer.
     *
     * @param aContext
     * @param aIsDelay
     * @param aHandler
     * @param aId
     **/
    public static int setupAutoSyncUploadTimer(final Context aContext,
                                               boolean aIsDelay, final Handler aHandler, final int aId) {
        int result = -1;
        PreferenceInfo prefInfo = PreferenceInfo.getInstance();

        // Returns 0 when a sync run was scheduled and -1 otherwise. With auto sync off, both
        // shared timers are cancelled and nothing is scheduled.
        if (prefInfo.isAutoSync(aContext)) {
            // Clear the original mAutoSyncTimer
            if (Global.mAutoSyncTimer != null) {
                // A cancelled Timer cannot schedule again (schedule throws IllegalStateException),
                // so the old timer is replaced with a new one. The replacement is made only when a
                // timer already exists.
                Global.mAutoSyncTimer.cancel();
                Global.mAutoSyncTimer = new Timer();
            }

            // The saved interval is in seconds and is converted to milliseconds. 0 means the
            // server has not set one, so the user is told and nothing runs.
            final int CHECK_SYNC_INTERVAL = prefInfo
                    .getClientSyncInterval(aContext) * 1000;

            if (CHECK_SYNC_INTERVAL == 0) {
                // Tell the reseller to set the client update interval
                // from the server first
                    Toast.makeText(aContext, "Please set client update interval" +
                            " from server first", Toast.LENGTH_LONG).show();
            } else {
                // With aIsDelay the run waits one full interval; otherwise it runs at once. It
                // runs only once, since no period is given, so a later call must schedule the next
                // run.
                long firstSyncDelay = CHECK_SYNC_INTERVAL;

                if (!aIsDelay) {
                    firstSyncDelay = 0;
                }
                Global.mAutoSyncTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread. When no service is running, the handler is
                        // messaged first so its own thread can react. UpdateService is then
                        // started with the 3G check on and as an automatic run, and
                        // startMyService's result is not used.
                        if (Global.mIsServiceRuning == false) {
                            // Send out message.
                            aHandler.sendEmptyMessage(aId);

                            startMyService(aContext, UpdateService.class, true,
                                    false);
                        }
                    }
                }, firstSyncDelay);
                result = 0;
            }
        } else {
            Global.mAutoSyncTimer.cancel();
            Global.mAutoUploadTimer.cancel();
        }
        return result;
    }

    /**
     * Detect portrait mode
     **/
    public static boolean isPortrait(Context context) {
        // Reads the orientation from the current resource configuration, so a square or undefined
        // orientation gives false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Check device simulation is tablet or not
     */
    public static boolean isTablet(Context aContext) {
        // Large and extra-large screen size classes count as tablets; the size bits are masked out
        // of screenLayout before the comparison.
        boolean isTablet = (aContext.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return isTablet;
    }

    /**
     * Check whether landscape mode is supported
     */
    public static boolean isSupportLanspace(Context aContext) {
    // Same test as isTablet: the size class must be at least large, which already covers
    // extra-large.
    int getScreenLayoutSize = aContext.getResources().getConfiguration().screenLayout &
            Configuration.SCREENLAYOUT_SIZE_MASK;

        boolean isSupportLanspace = getScreenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE ||
                getScreenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
        return isSupportLanspace;
    }

    /**
     * Get screen size in inches
     */
    private static double getScreenSize(Activity aActivity) {
        // Uses densityDpi for both axes, unlike getAppInfo, which uses the separate x and y dpi
        // values. 1080 by 1920 pixels at 480 dpi gives 2.25 and 4.0 inches and a diagonal of about
        // 4.59.
        DisplayMetrics dm = new DisplayMetrics();
        aActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        double wi = (double) width / (double) dens;
        double hi = (double) height / (double) dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸

        return screenInches;
    }

}
