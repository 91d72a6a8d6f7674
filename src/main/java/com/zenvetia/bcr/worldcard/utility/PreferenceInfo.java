package com.zenvetia.bcr.worldcard.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.toolbox.Util;
import com.zenvetia.wcc.repo.PublicCategoryRepo;
import com.zenvetia.wcc.wsmodel_v110.File.WCCUploadingInfo;

import java.util.Date;
import java.util.Locale;

/**
 * User preferences class.
 * 
 */
public class PreferenceInfo {

    // Last synced time
    public static final String LAST_SYNC_TIME = "LAST_SYNC_TIME";
    // Last updated time
    public static final String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
    // Account be banned or not
    public static final String SERVER_ACCOUT_BANNED = "SERVER_ACCOUT_BANNED";

    public static final String SERVER_GUID = "SERVER_GUID";
    public static final String CLIENT_GUID = "CLIENT_GUID";

    public static final String SERVER_MY_ROOT_GUID = "SERVER_MY_ROOT_GUID";
    // Current version of WCXF upload file
    public static final String SERVER_WCXF_UPLOAD_INFO = "SERVER_WCXF_UPLOAD_INFO";
    // Last modified time of global setting
    public static final String SERVER_GLOBAL_SETTING_LAST_MODIFY_TIME = "SERVER_GLOBAL_SETTING_LAST_MODIFY_TIME";
    // Client sync interval of global setting
    public static final String SERVER_GLOBAL_SETTING_CLIENT_SYNC_INTERVAL = "SERVER_GLOBAL_SETTING_CLIENT_SYNC_INTERVAL";
    // MyCard be enabled or not of global setting
    public static final String SERVER_GLOBAL_SETTING_ENABLE_MY_CARD = "SERVER_GLOBAL_SETTING_ENABLE_MY_CARD";
    // Export card data be enabled or not of global setting
    public static final String SERVER_GLOBAL_SETTING_ENABLE_EXPORT = "SERVER_GLOBAL_SETTING_ENABLE_EXPORT";
    // Offline mode be allowed or not of global setting
    public static final String SERVER_GLOBAL_SETTING_ALLOW_OFFLINE_MODE_HOURS = "SERVER_GLOBAL_SETTING_ALLOW_OFFLINE_MODE_HOURS";
    // Client Upload interval of global setting
    public static final String SERVER_GLOBAL_SETTING_CLIENT_UPLOAD_INTERVAL = "SERVER_GLOBAL_SETTING_CLIENT_UPLOAD_INTERVAL";
    // Hashcode of usual category of global setting
    public static final String SERVER_GLOBAL_SETTING_USUAL_CATEGORY_HASHCODE = "SERVER_GLOBAL_SETTING_USUAL_CATEGORY_HASHCODE";
    // Hashcode of favorite category of global setting
    public static final String SERVER_GLOBAL_SETTING_FAVORITE_CATEGORY_HASHCODE = "SERVER_GLOBAL_SETTING_FAVORITE_CATEGORY_HASHCODE";
    // Hashcode of permission of global setting
    public static final String SERVER_GLOBAL_SETTING_PERMISSION_HASHCODE = "SERVER_GLOBAL_SETTING_PERMISSION_HASHCODE";

    private static PreferenceInfo mInstance = null;
    /** Android preference instance */
    private static SharedPreferences mPreferences = null;

    // User preferences parameters
    /** Whether application is run for the first time */
    private static boolean mIsFirstRun = true;
    /** Whether to export contact to system contact book */
    private static boolean mIsExportToSystem = false;
    /** Whether to show the home page */
    private static boolean mIsHomePage = false;
    /** Whether to backup card image */
    private static boolean mIsBackupImage = false;
    /** Whether to filter duplicated content */
    private static boolean mIsFilterDuplicate = true;

    /** The language of exported file */
    private static int mExportLanguage = 0;
    /** The indexing mode */
    private static int mIndexMode = 0;
    /** The recognized language */
    private static int mRecognizeLanguage = 0;
    /** The back side recognized language */
    private static int mBackRecognizeLanguage = 0;
    /** The UI language */
    private static int mUiLanguage = 0;
    /** The card capture mode */
    private static int mCaptureMode = 1;
    /** The Linked card return focus point */
    private static Point mFocusPoint = new Point(0, 0);

    /**
     * Constructor.
     */
    private PreferenceInfo() {
    }

    /**
     * PreferenceInfo instance setup function.
     * 
     * @return The PreferenceInfo instance.
     */
    public static PreferenceInfo getInstance() {
        if (null == mInstance) {
            mInstance = new PreferenceInfo();
        }
        return mInstance;
    }

    /**
     * Initialize the user preferences.
     * 
     * @param aContext
     *            The Context instance
     */
    public static void init(Context aContext) {
        if (null == mInstance) {
            mInstance = new PreferenceInfo();
        }

        // readAllConfig only returns false if the default SharedPreferences could not be obtained.
        // In that case none of the defaulting below runs.
        if (PreferenceInfo.readAllConfig(aContext)) {
            // Get the UI language
            if (mUiLanguage == -1) {
                mUiLanguage = SettingUtility.getDefaultUiLang(aContext);
            }
            int getVersion = Define.getAppVersion(aContext);
            String getSaveVersion = PreferenceInfo.getInstance().getKernelVersion(aContext);
            String getCurrentVersion = aContext.getResources().getString(R.string.kernel_version_label);
            // When the kernel version has changed, reset the export language and
            // set the index mode according to the internal version type
            if (getCurrentVersion.compareTo(getSaveVersion) != 0) {
                // App versions 1, 2 and 3 use the Asia defaults: East-Asian name indexing here,
                // the Asia country-code table and back-side language 3. Any other value takes the
                // else branches.
                if (getVersion == 1 || getVersion == 2 || getVersion == 3) {
                    PreferenceInfo.getInstance().setIndexByEastName(aContext, 1);
                }
                Log.d("20180312TraceLogaa", "init getVersion: " + getVersion);
                mExportLanguage = 0;
                // Index mode by app version: version 1 gives 0, or 1 when the locale country is
                // Taiwan; version 2 gives 3; version 3 gives 4; anything else gives 5.
                if (getVersion == 1) {
                    mIndexMode = 0;
                    // Get the UI language
                    String uilang = aContext.getResources().getConfiguration().locale.getCountry();
                    if (0 == uilang.compareToIgnoreCase(Locale.TAIWAN.getCountry())) {
                        mIndexMode = 1;
                    } else if (0 == uilang.compareToIgnoreCase(Locale.CHINA.getCountry())) {
                        mIndexMode = 0;
                    }
                } else if (getVersion == 2) {
                    mIndexMode = 3;
                } else if (getVersion == 3) {
                    mIndexMode = 4;
                } else {
                    mIndexMode = 5;
                }

                Log.d("20180312TraceLogaa", "init setIndexMode: " + mIndexMode);
                // Both values are written to storage and the static cache, so later getters agree
                // with the cached fields.
                PreferenceInfo.getInstance().setExportLang(aContext, mExportLanguage);
                PreferenceInfo.getInstance().setIndexMode(aContext, mIndexMode);
            }

            // The first-run flag is cleared before the default account is set up, so this block
            // runs once per install unless first_run_key is reset.
            if (mIsFirstRun) {
                mIsFirstRun = false;
                PreferenceInfo.getInstance().setFirstRun(aContext, mIsFirstRun);
                CommonUtility.setDefaultAccount(aContext);

            }

            // -1 is the "unset" value read by readAllConfig. The front-side recognition language
            // then follows the UI language resolved above and is persisted.
            if (mRecognizeLanguage == -1) {
                mRecognizeLanguage = mUiLanguage;
                PreferenceInfo.setRecognizeLanguage(aContext, mRecognizeLanguage);
            }

            // readAllConfig defaults this key to 3, so this branch only runs when -1 was stored
            // explicitly.
            if (mBackRecognizeLanguage == -1) {
                mBackRecognizeLanguage = mUiLanguage;

                if (getVersion == 1 || getVersion == 2 || getVersion == 3) {
                    // Default back side recognized language
                    mBackRecognizeLanguage = 3;

                }
                PreferenceInfo.setRearRecognizeLanguage(aContext, mBackRecognizeLanguage);
            }

        }
    }

    /**
     * Read all configurations.
     * 
     * @return Whether reading is success or fail.
     */
    private static boolean readAllConfig(Context aContext) {
        // The defaults here must match the getters for the same keys, or a never-written key reads
        // differently at init than later. For example, operating_index_mode_key gives 0 here but
        // -1 in getIndexMode.
        boolean result = true;
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // Get user preferences parameters
        if (null != mPreferences) {
            mIsFirstRun = mPreferences.getBoolean("first_run_key", true);
            mExportLanguage = mPreferences.getInt("export_language_key", 0);
            mRecognizeLanguage = mPreferences.getInt("recognize_language_key", -1);
            mBackRecognizeLanguage = mPreferences.getInt("back_recognize_language_key", 3);
            mUiLanguage = mPreferences.getInt("ui_language_key", -1);
            mIndexMode = mPreferences.getInt("operating_index_mode_key", 0);
            // Also seeds the global default sort type and cardholder group, which the cardholder
            // setters keep in sync afterwards.
            Global.mDefaultSortType = mPreferences.getInt("cardholder_sortby_id_key", 0);
            Global.mDefaultGroupID = mPreferences.getString("cardholder_category_id_key",
                            String.valueOf("1"));

            String keyName = null;
            Log.d("20180312TraceLogaa", "readAllConfig: " + mUiLanguage + " mIndexMode: " + mIndexMode);
            keyName = aContext.getResources().getString(R.string.main_setting_export_contact_check_key);
            mIsExportToSystem = mPreferences.getBoolean(keyName, false);
            keyName = aContext.getResources().getString(R.string.main_setting_operating_homepage_check_key);
            mIsHomePage = mPreferences.getBoolean(keyName, false);
            keyName = aContext.getResources().getString(R.string.main_setting_operating_filter_record_check_key);
            mIsFilterDuplicate = mPreferences.getBoolean(keyName, true);
            keyName = aContext.getResources().getString(R.string.main_setting_backup_mode_check_key);
            mIsBackupImage = mPreferences.getBoolean(keyName, false);

            // -1,-1 means no focus point was ever saved.
            int getX = mPreferences.getInt("link_focus_xpoint", -1);
            int getY = mPreferences.getInt("link_focus_ypoint", -1);
            mFocusPoint.set(getX, getY);

            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Lazily caches the default SharedPreferences in the static field that every accessor shares.
     */
    public SharedPreferences getInst(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences;
    }

    /**
     * Set WCXF upload file information.
     * 
     * @param ctx
     *            The Context instance.
     * @param info
     *            Upload file information.
     */
    public void setWcxfUploadInfo(Context ctx, WCCUploadingInfo info) {
        // Stored as Gson JSON under SERVER_WCXF_UPLOAD_INFO; getWcxfUploadInfo parses the same
        // format back.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PreferenceInfo.SERVER_WCXF_UPLOAD_INFO, Util.getGson().toJson(info));
        editor.commit();
    }

    /**
     * Get WCXF upload file information.
     * 
     * @param ctx
     *            The Context instance.
     * @return Upload file information, null if none is saved.
     */
    public WCCUploadingInfo getWcxfUploadInfo(Context ctx) {
        WCCUploadingInfo info = null;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        String infoString = settings.getString(PreferenceInfo.SERVER_WCXF_UPLOAD_INFO, "");
        // An empty or missing entry yields null rather than an empty object.
        if (infoString != null && infoString.length() != 0) {
            info = Util.getGson().fromJson(infoString, WCCUploadingInfo.class);
        }
        return info;
    }

    /**
     * Set Account be banned or not.
     * 
     * @param ctx
     *            The Context instance.
     * @param isBanned
     *            Account be banned or not.
     */
    public void saveAccountIsBanned(Context ctx, boolean isBanned) {
        // Save the account be banned or not
        SharedPreferences settings = getInst(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PreferenceInfo.SERVER_ACCOUT_BANNED, isBanned);
        editor.commit();
    }

    /**
     * Set last synced time to current system time.
     * 
     * @param ctx
     *            The Context instance.
     */
    public void saveLastSyncTime(Context ctx) {
        // Save the last synced time
        SharedPreferences settings = getInst(ctx);
        SharedPreferences.Editor editor = settings.edit();
        // Stored as epoch milliseconds. 0 is reserved as "never synced" by getLastSyncTime.
        editor.putLong(PreferenceInfo.LAST_SYNC_TIME, new Date().getTime());
        editor.commit();
    }

    /**
     * Get last synced time.
     * 
     * @param ctx
     *            The Context instance.
     * @return Last synced time, null if never synced.
     */
    public Date getLastSyncTime(Context ctx) {
        // Get the last synced time
        SharedPreferences settings = getInst(ctx);
        long lastSyncTime = settings.getLong(PreferenceInfo.LAST_SYNC_TIME, 0);
        // A stored 0, or a missing key, is reported as null.
        if (lastSyncTime != 0) {
            return new Date(lastSyncTime);
        }
        return null;
    }

    /**
     * Get client sync interval of global setting.
     * 
     * @param aContext
     *            The Context instance.
     * @return Client sync interval.
     */
    public int getClientSyncInterval(Context aContext) {
        // Get client sync interval
        SharedPreferences settings = getInst(aContext);
        // 0 when the server global setting was never stored.
        int interval = settings.getInt(PreferenceInfo.SERVER_GLOBAL_SETTING_CLIENT_SYNC_INTERVAL, 0);
        return interval;
    }

    /**
     * Get client upload interval of global setting
     * 
     * @param aContext
     *            The Context instance.
     * @return Client upload interval
     */
    public int getClientUploadInterval(Context aContext) {
        SharedPreferences settings = getInst(aContext);
        // Get client upload interval
        int interval = settings.getInt(PreferenceInfo.SERVER_GLOBAL_SETTING_CLIENT_UPLOAD_INTERVAL, 0);
        return interval;
    }

    /**
     * Get Account be banned or not.
     * 
     * @param ctx
     *            The Context instance.
     * @return Account be banned or not.
     */
    public boolean isAccountBanned(Context ctx) {
        // Get the account be banned or not
        SharedPreferences settings = getInst(ctx);
        return settings.getBoolean(PreferenceInfo.SERVER_ACCOUT_BANNED, false);
    }

    /**
     * Whether to show card image after scanning or not.
     * 
     * @param ctx
     *            The Context instance.
     * @return Whether to show card image, true by default.
     */
    public boolean isShowCardImage(Context ctx) {
        boolean isShow = false;
        // Get show card image check key
        String keyName = ctx.getString(R.string.main_setting_display_card_image_key);
        SharedPreferences settings = getInst(ctx);
        isShow = settings.getBoolean(keyName, true);
        return isShow;
    }

    /**
     * Get whether do automatically sync or not.
     * 
     * @param aContext
     *            The Context instance.
     * @return Whether the item for automatically sync is checked.
     */
    public boolean isAutoSync(Context aContext) {
        boolean isAutoSync = false;
        // Whether automatically sync is checked
        String keyName = aContext.getResources().getString(R.string.main_setting_operating_auto_sync_check_key);
        SharedPreferences settings = getInst(aContext);
        isAutoSync = settings.getBoolean(keyName, true);
        return isAutoSync;
    }

    /**
     * Set whether to do automatically sync or not.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsAutoSync
     *            Whether automatically sync is checked.
     * @return if set is success then return true, else return false.
     */
    public boolean setAutoSync(Context aContext, boolean aIsAutoSync) {
        // Set automatically sync
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(aContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(aContext.getResources().getString(R.string.main_setting_operating_auto_sync_check_key), aIsAutoSync);
        return editor.commit();
    }

    /**
     * Get whether do synchronize on Wi-Fi network only.
     * 
     * @param aContext
     *            The Context instance.
     * @return Whether Wi-Fi be checked.
     */
    public boolean isWifiOnly(Context aContext) {
        boolean isWifiChecked = false;
        // Get whether Wi-Fi data synchronize be checked
        String keyName = aContext.getResources().getString(R.string.main_setting_sync_only_on_wifi_key);
        SharedPreferences settings = getInst(aContext);
        isWifiChecked = settings.getBoolean(keyName, true);
        return isWifiChecked;
    }

    /**
     * Set whether to do synchronize on Wi-Fi network only.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsCheck
     *            Whether Wi-Fi is checked.
     * @return Whether Wi-Fi be checked and set.
     */
    public boolean setIsWifiOnly(Context aContext, boolean aIsCheck) {
        // Set whether Wi-Fi data synchronize be checked
        String keyName = aContext.getResources().getString(R.string.main_setting_sync_only_on_wifi_key);
        return getInst(aContext).edit().putBoolean(keyName, aIsCheck).commit();
    }

    /**
     * Get whether camera permission is allowed or not.
     * 
     * @param aContext
     *            The Context instance.
     * @return Whether camera permission is allowed or not.
     */
    public boolean getCameraPermissions(Context aContext) {
        boolean isAllowed = false;
        // Get user preferences
        String keyName = aContext.getResources().getString(R.string.main_setting_camera_permission);
        SharedPreferences settings = getInst(aContext);
        isAllowed = settings.getBoolean(keyName, false);
        return isAllowed;
    }

    /**
     * Set whether to allow camera permission.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsCheck
     *            Whether camera permission is allowed.
     * @return Whether camera permission is be allowed and set.
     */
    public boolean setCameraPermissions(Context aContext, boolean aIsCheck) {
        String keyName = aContext.getResources().getString(R.string.main_setting_camera_permission);
        return getInst(aContext).edit().putBoolean(keyName, aIsCheck).commit();
    }

    /**
     * Get whether caller permission is allowed or not.
     * 
     * @param aContext
     *            The Context instance.
     * @return Whether caller permission is allowed or not.
     */
    public boolean getCallerPermissions(Context aContext) {
        boolean isAllowed = false;
        // Get user preferences
        String keyName = aContext.getResources().getString(R.string.main_setting_caller_permission);
        SharedPreferences settings = getInst(aContext);
        isAllowed = settings.getBoolean(keyName, false);
        return isAllowed;
    }

    /**
     * Set whether to allow caller permission.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsCheck
     *            Whether caller permission is allowed.
     * @return Whether caller permission is be allowed and set.
     */
    public boolean setCallerPermissions(Context aContext, boolean aIsCheck) {
        String keyName = aContext.getResources().getString(R.string.main_setting_caller_permission);
        return getInst(aContext).edit().putBoolean(keyName, aIsCheck).commit();
    }

    /**
     * Get whether MyCard is enabled or not.
     * 
     * @param aContext
     *            The Context instance.
     * @return Whether MyCard is enabled or not.
     */
    public boolean isMyCardEnabled(Context aContext) {
        boolean isEnabled = false;
        // Whether MyCard is enabled
        SharedPreferences settings = getInst(aContext);
        isEnabled = settings.getBoolean(PreferenceInfo.SERVER_GLOBAL_SETTING_ENABLE_MY_CARD, false);
        return isEnabled;
    }

    /**
     * Set hashcode of favorite category of global setting.
     * 
     * @param aContext
     *            The Context instance.
     * @param aHashCode
     *            The hashcode of favorite category.
     * @return Whether saving is success or fail.
     */
    public boolean setFavoriteCategoryHashCode(Context aContext, String aHashCode) {
        // The result only reports that preferences were available. It is true whatever commit()
        // returns, and the other setters in this pattern behave the same way.
        boolean suc = false;
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(PreferenceInfo.SERVER_GLOBAL_SETTING_FAVORITE_CATEGORY_HASHCODE, aHashCode);
            editor.commit();
            suc = true;
        }
        return suc;
    }

    /**
     * Set hashcode of usual category of global setting.
     * 
     * @param aContext
     *            The Context instance.
     * @param aHashCode
     *            The hashcode of usual category.
     * @return Whether saving is success or fail.
     */
    public boolean setUsualCategoryHashCode(Context aContext, String aHashCode) {
        boolean suc = false;
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(PreferenceInfo.SERVER_GLOBAL_SETTING_USUAL_CATEGORY_HASHCODE, aHashCode);
            editor.commit();
            suc = true;
        }
        return suc;
    }

    /**
     * Set hashcode of permission of global setting.
     * 
     * @param aContext
     *            The Context instance.
     * @param aHashCode
     *            The hashcode of permission.
     * @return Whether saving is success or fail.
     */
    public boolean setPermissionHashCode(Context aContext, String aHashCode) {
        boolean suc = false;
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(PreferenceInfo.SERVER_GLOBAL_SETTING_PERMISSION_HASHCODE, aHashCode);
            editor.commit();
            suc = true;
        }
        return suc;
    }

    /**
     * Get hashcode of favorite category of global setting.
     * 
     * @param aContext
     *            The Context instance.
     * @return The hashcode of favorite category.
     */
    public String getFavoriteCategoryHashCode(Context aContext) {
        // Hashcode of favorite category
        SharedPreferences settings = getInst(aContext);
        return settings.getString(PreferenceInfo.SERVER_GLOBAL_SETTING_FAVORITE_CATEGORY_HASHCODE, "");
    }

    /**
     * Get hashcode of usual category of global setting.
     * 
     * @param aContext
     *            The Context instance.
     * @return The hashcode of usual category.
     */
    public String getUsualCategoryHashCode(Context aContext) {
        // Hashcode of usual category
        SharedPreferences settings = getInst(aContext);
        return settings.getString(PreferenceInfo.SERVER_GLOBAL_SETTING_USUAL_CATEGORY_HASHCODE, "");
    }

    /**
     * Get hashcode of permission of global setting.
     * 
     * @param aContext
     *            The Context instance.
     * @return The hashcode of permission.
     */
    public String getPermissionHashCode(Context aContext) {
        // Hashcode of permission
        SharedPreferences settings = getInst(aContext);
        return settings.getString(PreferenceInfo.SERVER_GLOBAL_SETTING_PERMISSION_HASHCODE, "");
    }

    /**
     * Get whether Export card data is enabled or not.
     * 
     * @param aContext
     *            The Context instance.
     * @return Whether Export card data is enabled or not.
     */
    public boolean isExportEnabled(Context aContext) {
        boolean isEnabled = false;
        // Whether Export card data is enabled
        SharedPreferences settings = getInst(aContext);
        isEnabled = settings.getBoolean(PreferenceInfo.SERVER_GLOBAL_SETTING_ENABLE_EXPORT, false);
        return isEnabled;
    }

    /**
     * Get BCR file data data path.
     * 
     * @param aContext
     *            The Context instance.
     * @return Data path. Returns the external storage directory if data path is not set.
     */
    public String getCardDataPathValue(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // Falls back to the external storage root when no path was saved. The default is not
        // written back.
        String cardDataPath = mPreferences.getString("card_data_path_key",
                        Environment.getExternalStorageDirectory().toString());
        return cardDataPath;
    }

    public boolean setCardDataPathValue(Context aContext, String aCardDataPath) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("card_data_path_key", aCardDataPath);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Returns the saved comma-separated country-code list. When it is empty, the list is rebuilt
     * from the built-in table and saved.
     */
    public String getCustomCountryCodeValue(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        String getCustomCountryCode = mPreferences.getString("custom_country_code_key", "");
        // An explicitly saved empty string is treated like a missing value and regenerated.
        if (getCustomCountryCode.length() == 0) {
            int getVersion = Define.getAppVersion(aContext);
            String[] getCustomCountryCodes;
            // App versions 1..3 take the Asia table; all others take the Europe table.
            if (getVersion == 1 || getVersion == 2 || getVersion == 3) {
                getCustomCountryCodes = aContext.getResources()
                                .getStringArray(R.array.DEFAULT_ASIA_FREQUENTLY_COUNTRY_CODE_TABLE);
            } else {
                getCustomCountryCodes = aContext.getResources()
                                .getStringArray(R.array.DEFAULT_EUROPE_FREQUENTLY_COUNTRY_CODE_TABLE);
            }

            for (int i = 0; i < getCustomCountryCodes.length; i++) {
                // Only the first 24 entries are kept, each followed by a comma. For example,
                // entries a, b give "a,b,", including the trailing comma.
                if (i < 24) {
                    getCustomCountryCode = getCustomCountryCode + getCustomCountryCodes[i] + ",";
                }
            }

            // Update the country code
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("custom_country_code_key", getCustomCountryCode);
            editor.commit();
        }

        // Reads back what was just committed. The local value is only the fallback.
        return mPreferences.getString("custom_country_code_key", getCustomCountryCode);
    }

    public boolean setCustomCountryCodeValue(Context aContext, String aCustomCountryCode) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean success = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("custom_country_code_key", aCustomCountryCode);
            editor.commit();
            success = true;
        }
        return success;
    }

    public boolean getEulaValue(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getBoolean("eula_key", false);
    }

    public boolean setEulaValue(Context aContext, boolean aIsEulaAccepted) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("eula_key", aIsEulaAccepted);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }
    public int getActivationMode(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getInt("activation_mode_key", 0);
    }

    public boolean setActivationMode(Context aContext, int aActivationMode) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("activation_mode_key", aActivationMode);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    public String getActivationAccount(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // Falls back to "sampleaccount" when no account was ever saved.
        return mPreferences.getString("activation_account_key", "sampleaccount");
    }

    public boolean setActivationAccount(Context aContext, String aAccount) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("activation_account_key", aAccount);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    public String getActivationCode(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getString("activation_code_key", "");
    }

    public boolean setActivationCode(Context aContext, String aCode) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("activation_code_key", aCode);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    public String getActivationDate(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getString("activation_date_key", "");
    }

    public boolean setActivationDate(Context aContext, String aDate) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("activation_date_key", aDate);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    public int getFocusStatus(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getInt("focus_status_key", 1);
    }

    public boolean setFocusStatus(Context aContext, int aFocusStatus) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("focus_status_key", aFocusStatus);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    public int getFlashStatus(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getInt("flash_status_key", 0);
    }

    public boolean setFlashStatus(Context aContext, int aFlashStatus) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("flash_status_key", aFlashStatus);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    public boolean getIsCopyFile(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getBoolean("file_copy_key", false);
    }

    public boolean setIsCopyFile(Context aContext, boolean aIsCopyFile) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("file_copy_key", aIsCopyFile);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    public boolean getIsFirstIntoViewer(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getBoolean("INTO_VIEWER", true);
    }

    public void setIsFirstIntoViewer(Context aContext, boolean aIsFrist) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("INTO_VIEWER", aIsFrist);
            editor.commit();
        }
    }

    public boolean getIsFirstESignature(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getBoolean("EAMIL_SIGNATURE", true);
    }

    public void setIsFirstESignature(Context aContext, boolean aIsFrist) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("EAMIL_SIGNATURE", aIsFrist);
            editor.commit();
        }
    }

    public boolean getFirstRun(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getBoolean("first_run_key", true);
    }

    /**
     * Set whether is the first time to run the BCR.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsFirstRun
     *            Whether is the first time to run the BCR.
     * @return True if set success, else return false.
     */
    public boolean setFirstRun(Context aContext, boolean aIsFirstRun) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("first_run_key", aIsFirstRun);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    public String getKernelVersion(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // This default is what init compares against the current kernel version label, so its
        // value decides whether a fresh install triggers the reset there.
        return mPreferences.getString("kernel_version_key", "20100000");
    }

    /**
     * Set the kernel version.
     * 
     * @param aContext
     *            The Context instance.
     * @param aVersion
     *            The kernel version.
     * @return True if set success, else return false.
     */
    public boolean setKernelVersion(Context aContext, String aVersion) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("kernel_version_key", aVersion);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the language of exported file.
     * 
     * @param aContext
     *            The Context instance.
     * @return The language of exported file.
     */
    public int getExportLang(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getInt("export_language_key", 0);
    }

    /**
     * Set the language of exported file.
     * 
     * @param aContext
     *            The Context instance.
     * @param aExportLang
     *            The language of exported file.
     * @return True if set success, else return false.
     */
    public boolean setExportLang(Context aContext, int aExportLang) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            // Keeps the static cache in step with storage. init relies on this when it calls the
            // setter with the same field.
            mExportLanguage = aExportLang;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("export_language_key", aExportLang);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get indexing mode.
     * 
     * @param aContext
     *            The Context instance.
     * @return The indexing mode, -1 if not set.
     */
    public int getIndexMode(Context aContext) {
        // User defined indexing mode
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // -1 signals "not set" here, while readAllConfig reads the same key with default 0.
        return mPreferences.getInt("operating_index_mode_key", -1);
    }

    /**
     * Get whether the indexing mode has been set.
     * 
     * @param aContext
     *            The Context instance.
     * @return Whether the indexing mode has been set.
     */
    public boolean getHasSetIndexMode(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getBoolean("operating_set_index_mode_key", false);
    }

    /**
     * Set isHasset index mode.
     * 
     * @param aContext
     *            The Context instance.
     * @param aValue
     * @return True if the value is set success, else return false.
     */
    public boolean setHasIndexMode(Context aContext, boolean aValue) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("operating_set_index_mode_key", aValue);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the default indexing mode for the given application version.
     * 
     * @param aContext
     *            The Context instance.
     * @param aAppVersion
     *            The application version.
     * @return The default indexing mode.
     */
    public int getIndexModeForCheck(Context aContext, int aAppVersion) {
        // Version 2 keeps this initial 3.
        int indexMode = 3;

        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }

        Log.d("20180312TraceLogaa", "getIndexMode aAppVersion: " + aAppVersion + " mUiLanguage: "
                        + mUiLanguage);
        if (aAppVersion == 1) {
            indexMode = 0;
            // Get the UI language
            String uilang = aContext.getResources().getConfiguration().locale.getLanguage();
            // Only Chinese-language locales are checked for country. Other languages on version 1
            // stay 0.
            if (0 == uilang.compareToIgnoreCase(Locale.CHINESE.getLanguage())) {

                String country = aContext.getResources().getConfiguration().locale.getCountry();
                if (0 == country.compareToIgnoreCase(Locale.TAIWAN.getCountry())) {
                    indexMode = 1;
                }
                if (0 == country.compareToIgnoreCase(Locale.CHINA.getCountry())) {
                    indexMode = 0;
                }
                if (0 == country.compareToIgnoreCase("zh_HK")) {
                    indexMode = 0;
                }
            }
        } else if (aAppVersion == 2) {
            Log.d("20180312TraceLogaa", "getIndexMode b");
        } else if (aAppVersion == 3) {
            Log.d("20180312TraceLogaa", "getIndexMode c");
            indexMode = 4;
        } else if (aAppVersion == 0) {
            Log.d("20180312TraceLogaa", "getIndexMode d");
            indexMode = 5;
        } else {
            Log.d("20180312TraceLogaa", "getIndexMode e");
            indexMode = 5;
        }

        return indexMode;
    }

    /**
     * Set the indexing mode.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIndexMode
     *            The indexing mode.
     * @return True if set success, else return false.
     */
    public boolean setIndexMode(Context aContext, int aIndexMode) {
        Log.d("20180312TraceLogaa", "setIndexMode() aIndexMode: " + aIndexMode);
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            // Updates the static cache before committing, so mIndexMode matches what was stored.
            mIndexMode = aIndexMode;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("operating_index_mode_key", aIndexMode);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the recognized language.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsBackSide
     *            Whether to get back side language
     * @return The recognized language.
     */
    public static int getRecognizeLanguage(Context aContext, boolean aIsBackSide) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }

        int setMode = 0;

        if (aIsBackSide == true) {
            mBackRecognizeLanguage = mPreferences.getInt("back_recognize_language_key", 3);
            setMode = mBackRecognizeLanguage;
        } else {
            mRecognizeLanguage = mPreferences.getInt("recognize_language_key", -1);

            Log.d("20181224TraceLoga", "getRecognizeLanguage mRecognizeLanguage: " + mRecognizeLanguage
                            + " aIsBackSide: " + aIsBackSide);

            if (mRecognizeLanguage == -1) {
                mRecognizeLanguage = getUiLanguage(aContext);
                setRecognizeLanguage(aContext, mRecognizeLanguage);
            }
            setMode = mRecognizeLanguage;
        }
        return setMode;
    }

    /**
     * Get the list position of the recognized language.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsRearSide
     *            Whether to get rear side language
     * @return The list position of the recognized language.
     */
    public static int getRecognizeLanguagePosition(Context aContext, boolean aIsRearSide) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        int setMode = 0;
        if (aIsRearSide == true) {
            mBackRecognizeLanguage = mPreferences.getInt("back_recognize_language_key", 3);
            setMode = transRecogLang2Pos(aContext, mBackRecognizeLanguage);

        } else {
            mRecognizeLanguage = mPreferences.getInt("recognize_language_key", -1);

            if (mRecognizeLanguage == -1) {
                mRecognizeLanguage = getUiLanguage(aContext);
                setRecognizeLanguage(aContext, mRecognizeLanguage);
            }
            setMode = transRecogLang2Pos(aContext, mRecognizeLanguage);
        }

        return setMode;
    }

    /**
     * Set the recognized language.
     * 
     * @param aContext
     *            The Context instance.
     * @param aRecogLang
     *            The recognized language.
     * @return True if set success, else return false.
     */
    public static boolean setRecognizeLanguage(Context aContext, int aRecogLang) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            mRecognizeLanguage = aRecogLang;
            Log.d("20181224TraceLoga", "setRecognizeLanguage mRecognizeLanguage: " + mRecognizeLanguage);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("recognize_language_key", mRecognizeLanguage);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the list position of the back side recognized language.
     * 
     * @param aContext
     *            The Context instance.
     * @return The list position of the back side recognized language.
     */
    public static int getRearRecognizeLanguagePosition(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }

        // Defaults to 3, the same default used by readAllConfig and getRecognizeLanguage.
        mBackRecognizeLanguage = mPreferences.getInt("back_recognize_language_key", 3);
        int transValue = transRecogLang2Pos(aContext, mBackRecognizeLanguage);

        return transValue;
    }

    /**
     * Set the back side recognized language.
     * 
     * @param aContext
     *            The Context instance.
     * @param aRecogLang
     *            The recognized language.
     * @return True if set success, else return false.
     */
    public static boolean setRearRecognizeLanguage(Context aContext, int aRecogLang) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            mBackRecognizeLanguage = aRecogLang;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("back_recognize_language_key", mBackRecognizeLanguage);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the OS UI language.
     * 
     * @param aContext
     *            The Context instance.
     * @return The OS UI language.
     */
    public static int getOSUiLanguage(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getInt("os_ui_language_key", 0);
    }

    /**
     * Set the OS UI language.
     * 
     * @param aContext
     *            The Context instance.
     * @param aUILanguage
     *            The UI language.
     * @return True if set success, else return false.
     */
    public static boolean setOSUiLanguage(Context aContext, int aUILanguage) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            // Also overwrites the cached UI language, but ui_language_key in storage is left
            // unchanged.
            mUiLanguage = aUILanguage;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("os_ui_language_key", aUILanguage);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the UI language.
     * 
     * @param aContext
     *            The Context instance.
     * @return The UI language.
     */
    public static int getUiLanguage(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }

        int uilang = mPreferences.getInt("ui_language_key", -1);

        // Get the UI language
        if (-1 == uilang) {
            mUiLanguage = SettingUtility.getDefaultUiLang(aContext);
            uilang = mUiLanguage;
        }

        setUiLanguage(aContext, uilang);
        return uilang;
    }

    /**
     * Set the UI language.
     * 
     * @param aContext
     *            The Context instance.
     * @param aUILanguage
     *            The UI language.
     * @return True if set success, else return false.
     */
    public static boolean setUiLanguage(Context aContext, int aUILanguage) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            mUiLanguage = aUILanguage;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("ui_language_key", aUILanguage);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Check the phone has Motorola Blur.
     * 
     * @param aContext
     *            The Context instance.
     * @return The saved Motorola Blur state.
     */
    public int getIsMotoBlur(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // 2 is returned when the state was never saved.
        return mPreferences.getInt("motorola_blur_key", 2);
    }

    /**
     * Set has Motorola Blur.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsMotoBlur
     *            The Motorola Blur state.
     * @return True if set success, else return false.
     */
    public boolean setIsMotoBlur(Context aContext, int aIsMotoBlur) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("motorola_blur_key", aIsMotoBlur);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the sort by.
     * 
     * @param aContext
     *            The Context instance.
     * @return The sort by ID.
     */
    public int getSortBy(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getInt("cardholder_sortby_id_key", 0);
    }

    /**
     * Set the sort by.
     * 
     * @param aContext
     *            The Context instance.
     * @param aSortByID
     *            The sort by ID.
     * @return True if set success, else return false.
     */
    public boolean setSortBy(Context aContext, int aSortByID) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("cardholder_sortby_id_key", aSortByID);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the index by.
     * 
     * @param aContext
     *            The Context instance.
     * @return The index by value.
     */
    public int getIndexByName(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getInt("cardholder_indexby_name_key", 0);
    }

    /**
     * Set the index by.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsIndexByName
     *            The index by value.
     * @return True if set success, else return false.
     */
    public boolean setIndexByName(Context aContext, int aIsIndexByName) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("cardholder_indexby_name_key", aIsIndexByName);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get index by East-Asian name or not.
     * 
     * @param aContext
     *            The Context instance.
     * @return The index by East-Asian name value.
     */
    public int getIndexByEastName(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getInt("cardholder_indexby_east_name_key", 1);
    }

    /**
     * Set index by East-Asian name or not.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsIndexByName
     *            The index by East-Asian name value.
     * @return True if set success, else return false.
     */
    public boolean setIndexByEastName(Context aContext, int aIsIndexByName) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("cardholder_indexby_east_name_key", aIsIndexByName);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the target account name.
     * 
     * @param aContext
     *            The Context instance.
     * @return the Account name.
     */
    public String getTargetAccountName(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getString("account_mail_key", "");
    }

    /**
     * Set the target account name.
     * 
     * @param aContext
     *            The Context instance.
     * @param aAccount
     *            Account name.
     * @return True if set success, else return false.
     */
    public boolean setTargetAccountName(Context aContext, String aAccount) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("account_mail_key", aAccount);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the target account type.
     * 
     * @param aContext
     *            The Context instance.
     * @return Account type.
     */
    public String getTargetAccountType(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getString("account_type_key", "");
    }

    /**
     * Set the target account type.
     * 
     * @param aContext
     *            The Context instance.
     * @param aType
     *            Account type.
     * @return True if set success, else return false.
     */
    public boolean setTargetAccountType(Context aContext, String aType) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("account_type_key", aType);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get default uploading category for BCR account saving.
     * 
     * @param aContext
     *            The Context instance.
     * @return The category name. Empty if category data is not found.
     */
    public String getTargetAccountCategory(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getString("account_category_key", "");
    }

    /**
     * Set default uploading category for BCR account saving.
     * 
     * @param aContext
     *            The Context instance.
     * @param aCategory
     *            The category name.
     * @return True if set success, else return false.
     */
    public boolean setTargetAccountCategory(Context aContext, String aCategory) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("account_category_key", aCategory);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get default uploading category id for BCR account saving.
     * 
     * @param aContext
     *            The Context instance.
     * @return The category id.
     */
    public Long getTargetAccountCategoryID(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // Falls back to CommonUtility.LOCAL_CATEGORY_INDEX when no category ID was saved.
        return mPreferences.getLong("account_category_id_key", CommonUtility.LOCAL_CATEGORY_INDEX);
    }

    /**
     * Set default uploading category id for BCR account saving.
     * 
     * @param aContext
     *            The Context instance.
     * @param aCategoryID
     *            The category id.
     * @return True if set success, else return false.
     */
    public boolean setTargetAccountCategoryID(Context aContext, Long aCategoryID) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // Unboxes the Long, so a null ID throws NullPointerException before anything is
            // committed.
            editor.putLong("account_category_id_key", aCategoryID);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get whether the dock mode is auto or not.
     * 
     * @param aContext
     *            The Context instance.
     * @return Whether the dock mode is auto or not.
     */
    public boolean getDockModeValue(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        String ptrKeyName = aContext.getResources().getString(R.string.dock_auto_mode_key);
        return mPreferences.getBoolean(ptrKeyName, true);
    }

    /**
     * Set whether the dock mode is auto or not.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsAutoDock
     *            Whether the dock mode is auto or not.
     * @return True if set success, else return false.
     */
    public boolean setDockModeValue(Context aContext, boolean aIsAutoDock) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            String ptrKeyName = aContext.getResources().getString(R.string.dock_auto_mode_key);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(ptrKeyName, aIsAutoDock);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get whether the permissions are granted.
     * 
     * @param aContext
     *            The Context instance.
     * @return Whether the permissions are granted or not.
     */
    public boolean getPermissionsGranted(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        String ptrKeyName = aContext.getResources().getString(R.string.permissions_granted_key);
        return mPreferences.getBoolean(ptrKeyName, false);
    }

    /**
     * Set whether the permissions are granted or not.
     * 
     * @param aContext
     *            The Context instance.
     * @param aValue
     *            Whether the permissions are granted or not.
     * @return True if set success, else return false.
     */
    public boolean setPermissionsGranted(Context aContext, boolean aValue) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            String ptrKeyName = aContext.getResources().getString(R.string.permissions_granted_key);
            android.content.SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(ptrKeyName, aValue);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get whether not to show the dock auto/hand hint dialog or not.
     * 
     * @param aContext
     *            The Context instance.
     * @return Whether not to show the dock hint dialog or not.
     */
    public int getHintSkipValue(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        String ptrKeyName = aContext.getResources().getString(R.string.dock_hint_skip_key);
        return mPreferences.getInt(ptrKeyName, 0);
    }

    /**
     * Set whether not to show the dock auto/hand hint dialog or not.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsSkip
     *            Whether not to show the dock auto/hand hint dialog or not.
     * @return True if set success, else return false.
     */
    public boolean setHintSkipValue(Context aContext, int aIsSkip) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            String ptrKeyName = aContext.getResources().getString(R.string.dock_hint_skip_key);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(ptrKeyName, aIsSkip);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the card capture mode.
     * 
     * @param aContext
     *            The Context instance.
     * @return The card capture mode.
     */
    public static int getCardMode(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        mCaptureMode = mPreferences.getInt("capture_mode_key", 1);
        return mCaptureMode;
    }

    /**
     * Set the card capture mode.
     * 
     * @param aContext
     *            The Context instance.
     * @param aCaptureMode
     *            The card capture mode.
     * @return True if set success, else return false.
     */
    public static boolean setCardMode(Context aContext, int aCaptureMode) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            mCaptureMode = aCaptureMode;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("capture_mode_key", mCaptureMode);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the cardholder tab default category ID.
     * 
     * @param aContext
     *            The Context instance.
     * @return The category ID.
     */
    public String getCardholderCategoryID(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getString("cardholder_category_id_key", String.valueOf("1"));
    }

    /**
     * Set the cardholder tab default category ID.
     * 
     * @param aContext
     *            The Context instance.
     * @param aCategoryID
     *            The category ID.
     * @return True if set success, else return false.
     */
    public boolean setCardholderCategoryID(Context aContext, String aCategoryID) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            // The global default group is updated together with storage, matching what
            // readAllConfig loads at startup.
            Global.mDefaultGroupID = aCategoryID;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("cardholder_category_id_key", aCategoryID);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Set the Public cardholder tab default category ID.
     * 
     * @param aContext
     *            The Context instance.
     * @param aCategoryID
     *            The category ID.
     * @return True if set success, else return false.
     */
    public boolean setPublicCardholderCategoryID(Context aContext, String aCategoryID) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            // Keeps Global.mDefaultPublicGroupID in step with the stored key.
            Global.mDefaultPublicGroupID = aCategoryID;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("public_cardholder_category_id_key", aCategoryID);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the Public cardholder tab default category ID.
     * 
     * @param aContext
     *            The Context instance.
     * @return The category ID.
     */
    public String getPublicCardholderCategoryID(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getString("public_cardholder_category_id_key", "");
    }

    /**
     * Get the category name of Public cardholder tab default category ID.
     * 
     * @param aContext
     *            The Context instance.
     * @return The category name, empty if not found.
     */
    public String getPublicCardholderCategoryName(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // An empty or missing ID returns "" without querying the repository.
        String categoryId = getPublicCardholderCategoryID(aContext);
        if (categoryId == null || categoryId.length() == 0)
            return "";
        String categoryName = PublicCategoryRepo.getInstance(aContext).getPublicCategory(categoryId).name;
        if (categoryName == null || categoryName.length() == 0)
            return "";
        return categoryName;
    }

    /**
     * Get whether to export contact to system contact book or not.
     * 
     * @return Whether to export contact to system contact book or not.
     */
    public boolean getExportToSystemValue() {
        // Returns the value cached by readAllConfig or the setter, not a fresh read from storage.
        return mIsExportToSystem;
    }

    /**
     * Set whether to export contact to system contact book or not.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsExportToSystem
     *            Whether to export contact to system contact book or not.
     * @return True if set success, else return false.
     */
    public boolean setExportToSystemValue(Context aContext, boolean aIsExportToSystem) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            mIsExportToSystem = aIsExportToSystem;
            String keyName = aContext.getResources().getString(R.string.main_setting_export_contact_check_key);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(keyName, aIsExportToSystem);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get whether to show first time tip or not.
     * 
     * @return Whether to show first time tip or not.
     */
    public boolean getShowBeginnerTipValue(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getBoolean("show_beginner_tip", true);
    }

    /**
     * Set whether to show first time tip or not.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsShowBeginnerTip
     *            Whether to show first time tip or not.
     * @return True if set success, else return false.
     */
    public boolean setShowBeginnerTipValue(Context aContext, boolean aIsShowBeginnerTip) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("show_beginner_tip", aIsShowBeginnerTip);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get whether the favorite category is used for the first time.
     * 
     * @param aContext
     *            The Context instance
     * @return Whether the favorite category is used for the first time
     */
    public boolean getFirstUseFavoriteCategoryValue(Context aContext) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        return mPreferences.getBoolean("first_use_favorite_category", true);
    }

    /**
     * Set whether the favorite category is used for the first time.
     * 
     * @param aContext
     *            The Context instance
     * @param aIsFirstUseFavoriteCategory
     *            Whether the favorite category is used for the first time
     * @return True if set success, else return false.
     */
    public boolean setFirstUseFavoriteCategoryValue(Context aContext, boolean aIsFirstUseFavoriteCategory) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("first_use_favorite_category", aIsFirstUseFavoriteCategory);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get whether to show the home page switch or not.
     * 
     * @return Whether to show to home page switch or not.
     */
    public boolean getHomePageValue() {
        // Cached value; it reflects storage only after init or setHomePageValue.
        return mIsHomePage;
    }

    /**
     * Set whether to show the home page switch or not.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsHomePage
     *            Whether to show to home page switch or not.
     * @return True if set success, else return false.
     */
    public boolean setHomePageValue(Context aContext, boolean aIsHomePage) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            mIsHomePage = aIsHomePage;
            String keyName = aContext.getResources().getString(R.string.main_setting_operating_homepage_check_key);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(keyName, aIsHomePage);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get whether to show the filter duplicate switch or not.
     * 
     * @return Whether to show to filter duplicate switch or not.
     */
    public boolean getFilterDuplicate() {
        // Cached value; it defaults to true when init found no stored value.
        return mIsFilterDuplicate;
    }

    /**
     * Set whether to show the filter duplicate switch or not.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsFilterDuplicate
     *            Whether to show to filter duplicate switch or not.
     * @return True if set success, else return false.
     */
    public boolean setFilterDuplicate(Context aContext, boolean aIsFilterDuplicate) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            mIsFilterDuplicate = aIsFilterDuplicate;
            String keyName = aContext.getResources().getString(R.string.main_setting_operating_filter_record_check_key);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(keyName, aIsFilterDuplicate);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get whether to backup card image or not.
     * 
     * @return Whether to backup card image or not.
     */
    public boolean getBackupImageValue() {
        // Cached value; it reflects storage only after init or setBackupImageValue.
        return mIsBackupImage;
    }

    /**
     * Set whether to backup card image or not.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIsBackupImage
     *            Whether to backup card image or not.
     * @return True if set success, else return false.
     */
    public boolean setBackupImageValue(Context aContext, boolean aIsBackupImage) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            mIsBackupImage = aIsBackupImage;
            String ptrKeyName = aContext.getResources().getString(R.string.main_setting_backup_mode_check_key);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(ptrKeyName, aIsBackupImage);
            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the EAS account Name.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIndex
     *            The EAS account index.
     * @return The EAS account Name.
     */
    public String getEASAccountName(Context aContext, int aIndex) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // Indexes outside 1..8 return null, while a known index with no saved name returns "".
        String easName = null;
        switch (aIndex) {
            case 1:
                easName = mPreferences.getString("motorola_blur_name_1", "");
                break;
            case 2:
                easName = mPreferences.getString("motorola_blur_name_2", "");
                break;
            case 3:
                easName = mPreferences.getString("motorola_blur_name_3", "");
                break;
            case 4:
                easName = mPreferences.getString("motorola_blur_name_4", "");
                break;
            case 5:
                easName = mPreferences.getString("motorola_blur_name_5", "");
                break;
            case 6:
                easName = mPreferences.getString("motorola_blur_name_6", "");
                break;
            case 7:
                easName = mPreferences.getString("motorola_blur_name_7", "");
                break;
            case 8:
                easName = mPreferences.getString("motorola_blur_name_8", "");
                break;
        }
        return easName;
    }

    /**
     * Set the EAS account Name.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIndex
     *            The EAS account index.
     * @param aEasName
     *            The EAS account Name.
     * @return True if set success, else return false.
     */
    public boolean setEASAccountName(Context aContext, int aIndex, String aEasName) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            // The name is first cleared from every slot that holds it, compared
            // case-insensitively, and then written to the requested slot. A name therefore
            // occupies at most one slot. An index outside 1..8 only clears, removing the name
            // everywhere.
            SharedPreferences.Editor editor = mPreferences.edit();
            // Check the easName exist
            if (0 == aEasName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_1", ""))) {
                editor.putString("motorola_blur_name_1", "");
            }
            if (0 == aEasName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_2", ""))) {
                editor.putString("motorola_blur_name_2", "");
            }
            if (0 == aEasName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_3", ""))) {
                editor.putString("motorola_blur_name_3", "");
            }
            if (0 == aEasName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_4", ""))) {
                editor.putString("motorola_blur_name_4", "");
            }
            if (0 == aEasName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_5", ""))) {
                editor.putString("motorola_blur_name_5", "");
            }
            if (0 == aEasName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_6", ""))) {
                editor.putString("motorola_blur_name_6", "");
            }
            if (0 == aEasName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_7", ""))) {
                editor.putString("motorola_blur_name_7", "");
            }
            if (0 == aEasName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_8", ""))) {
                editor.putString("motorola_blur_name_8", "");
            }
            switch (aIndex) {
                case 1:
                    editor.putString("motorola_blur_name_1", aEasName);
                    break;
                case 2:
                    editor.putString("motorola_blur_name_2", aEasName);
                    break;
                case 3:
                    editor.putString("motorola_blur_name_3", aEasName);
                    break;
                case 4:
                    editor.putString("motorola_blur_name_4", aEasName);
                    break;
                case 5:
                    editor.putString("motorola_blur_name_5", aEasName);
                    break;
                case 6:
                    editor.putString("motorola_blur_name_6", aEasName);
                    break;
                case 7:
                    editor.putString("motorola_blur_name_7", aEasName);
                    break;
                case 8:
                    editor.putString("motorola_blur_name_8", aEasName);
                    break;
            }

            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Get the EAS account ID.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIndex
     *            The EAS account index.
     * @return The EAS account ID.
     */
    public Long getEASAccountID(Context aContext, int aIndex) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        // -1 is returned both for an index outside 1..8 and for a slot never saved.
        Long easID = (long) -1;
        switch (aIndex) {
            case 1:
                easID = mPreferences.getLong("motorola_blur_id_1", -1);
                break;
            case 2:
                easID = mPreferences.getLong("motorola_blur_id_2", -1);
                break;
            case 3:
                easID = mPreferences.getLong("motorola_blur_id_3", -1);
                break;
            case 4:
                easID = mPreferences.getLong("motorola_blur_id_4", -1);
                break;
            case 5:
                easID = mPreferences.getLong("motorola_blur_id_5", -1);
                break;
            case 6:
                easID = mPreferences.getLong("motorola_blur_id_6", -1);
                break;
            case 7:
                easID = mPreferences.getLong("motorola_blur_id_7", -1);
                break;
            case 8:
                easID = mPreferences.getLong("motorola_blur_id_8", -1);
                break;
        }
        return easID;
    }

    /**
     * Set the EAS account ID.
     * 
     * @param aContext
     *            The Context instance.
     * @param aIndex
     *            The EAS account index.
     * @param aEasID
     *            The EAS account ID.
     * @return True if set success, else return false.
     */
    public boolean setEASAccountID(Context aContext, int aIndex, Long aEasID) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;
        if (null != mPreferences) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // An index outside 1..8 writes nothing, but the method still commits and returns true.
            switch (aIndex) {
                case 1:
                    editor.putLong("motorola_blur_id_1", aEasID);
                    break;
                case 2:
                    editor.putLong("motorola_blur_id_2", aEasID);
                    break;
                case 3:
                    editor.putLong("motorola_blur_id_3", aEasID);
                    break;
                case 4:
                    editor.putLong("motorola_blur_id_4", aEasID);
                    break;
                case 5:
                    editor.putLong("motorola_blur_id_5", aEasID);
                    break;
                case 6:
                    editor.putLong("motorola_blur_id_6", aEasID);
                    break;
                case 7:
                    editor.putLong("motorola_blur_id_7", aEasID);
                    break;
                case 8:
                    editor.putLong("motorola_blur_id_8", aEasID);
                    break;
            }

            editor.commit();
            isSet = true;
        }
        return isSet;
    }

    /**
     * Transform the list position to the recognized language.
     * 
     * @param aContext
     *            The Context instance.
     * @param aLangPos
     *            List position of the recognized language.
     * @return The recognized language.
     */
    public static int transPos2RecogLang(Context aContext, int aLangPos) {
        // Maps a 1-based list position to a recognition language code, walking groups of positions
        // in order. Positions 1..3 give 0, 2, 1. Position 4 gives 15 and 5 gives 16. Positions
        // 6..11 give 4, 5, 6, 7, 12, 19. Positions 12..15 give 9, 10, 23, 24. Positions 16..19
        // give 8, 11, 17, 18. Positions 20..21 give 21, 22. Position 22 gives 14, 23 gives 20,
        // 24 gives 13 and 25 gives 26. Any other position, including 0, gives 3.
        int returnLang = 3;

        int posCount = 0;

        if (aLangPos == posCount + 1) {
            returnLang = 0;
        } else if (aLangPos == posCount + 2) {
            returnLang = 2;
        } else if (aLangPos == posCount + 3) {
            returnLang = 1;
        }

        // posCount is the number of positions used by the groups before it. After each group it
        // grows by that group's size, so here it becomes 3 and the next group starts at position
        // 4. Reordering a group here means reordering it in transRecogLang2Pos too, or the two
        // mappings stop being inverses.
        posCount = posCount + 3;

        if (aLangPos == posCount + 1) {
            returnLang = 15;
        }

        posCount = posCount + 1;

        if (aLangPos == posCount + 1) {
            returnLang = 16;
        }

        posCount = posCount + 1;

        if (aLangPos == posCount + 1) {
            returnLang = 4;
        } else if (aLangPos == posCount + 2) {
            returnLang = 5;
        } else if (aLangPos == posCount + 3) {
            returnLang = 6;
        } else if (aLangPos == posCount + 4) {
            returnLang = 7;
        } else if (aLangPos == posCount + 5) {
            returnLang = 12;
        } else if (aLangPos == posCount + 6) {
            returnLang = 19;
        }
        posCount = posCount + 6;

        if (aLangPos == posCount + 1) {
            returnLang = 9;
        } else if (aLangPos == posCount + 2) {
            returnLang = 10;
        } else if (aLangPos == posCount + 3) {
            returnLang = 23;
        } else if (aLangPos == posCount + 4) {
            returnLang = 24;
        }

        posCount = posCount + 4;

        if (aLangPos == posCount + 1) {
            returnLang = 8;
        } else if (aLangPos == posCount + 2) {
            returnLang = 11;
        } else if (aLangPos == posCount + 3) {
            returnLang = 17;
        } else if (aLangPos == posCount + 4) {
            returnLang = 18;
        }

        posCount = posCount + 4;

        if (aLangPos == posCount + 1) {
            returnLang = 21;
        } else if (aLangPos == posCount + 2) {
            returnLang = 22;
        }

        posCount = posCount + 2;

        if (aLangPos == posCount + 1) {
            returnLang = 14;
        }

        posCount = posCount + 1;

        if (aLangPos == posCount + 1) {
            returnLang = 20;
        }

        posCount = posCount + 1;

        if (aLangPos == posCount + 1) {
            returnLang = 13;
        }

        posCount = posCount + 1;

        if (aLangPos == posCount + 1) {
            returnLang = 26;
        }

        return returnLang;
    }

    /**
     * Transform the recognized language to its list position.
     * 
     * @param aContext
     *            The Context instance.
     * @param aRecogLang
     *            The recognized language.
     * @return List position of the recognized language.
     */
    public static int transRecogLang2Pos(Context aContext, int aRecogLang) {
        // Inverse of transPos2RecogLang, using the same group sizes 3, 1, 1, 6, 4, 4, 2, 1, 1, 1
        // in the same order. For example, code 12 is the fifth entry of the group starting after
        // posCount 5, so it maps to 10. Codes not listed give 0.
        int langPos = 0;
        int posCount = 0;
        if (aRecogLang == 0) {
            langPos = posCount + 1;
        } else if (aRecogLang == 2) {
            langPos = posCount + 2;
        } else if (aRecogLang == 1) {
            langPos = posCount + 3;
        }

        posCount = posCount + 3;

        if (aRecogLang == 15) {
            langPos = posCount + 1;
        }
        posCount = posCount + 1;

        if (aRecogLang == 16) {
            langPos = posCount + 1;
        }
        posCount = posCount + 1;

        switch (aRecogLang) {
            case 4:
                langPos = posCount + 1;
                break;
            case 5:
                langPos = posCount + 2;
                break;
            case 6:
                langPos = posCount + 3;
                break;
            case 7:
                langPos = posCount + 4;
                break;
            case 12:
                langPos = posCount + 5;
                break;
            case 19:
                langPos = posCount + 6;
                break;
        }

        posCount = posCount + 6;

        switch (aRecogLang) {
            case 9:
                langPos = posCount + 1;
                break;
            case 10:
                langPos = posCount + 2;
                break;
            case 23:
                langPos = posCount + 3;
                break;
            case 24:
                langPos = posCount + 4;
                break;
        }

        posCount = posCount + 4;

        switch (aRecogLang) {
            case 8:
                langPos = posCount + 1;
                break;
            case 11:
                langPos = posCount + 2;
                break;
            case 17:
                langPos = posCount + 3;
                break;
            case 18:
                langPos = posCount + 4;
                break;
        }
        posCount = posCount + 4;

        if (aRecogLang == 21) {
            langPos = posCount + 1;
        } else if (aRecogLang == 22) {
            langPos = posCount + 2;
        }
        posCount = posCount + 2;

        if (aRecogLang == 14) {
            langPos = posCount + 1;
        }
        posCount = posCount + 1;

        if (aRecogLang == 20) {
            langPos = posCount + 1;
        }
        posCount = posCount + 1;

        if (aRecogLang == 13) {
            langPos = posCount + 1;
        }

        posCount = posCount + 1;

        // After the earlier groups posCount is 24 here, so code 26 maps to position 25.
        // transPos2RecogLang maps position 25 back to 26.
        if (aRecogLang == 26) {
            langPos = posCount + 1;
        }

        return langPos;
    }

    /**
     * Returns the shared static Point itself, so a caller that modifies it changes the cached
     * value without storing it.
     */
    public static Point getLinkFocusPoint() {
        return mFocusPoint;
    }

    public static boolean setLinkFocusPoint(Context aContext, Point aFocusPoint) {
        if (null == mPreferences) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
        }
        boolean isSet = false;

        if (null != mPreferences) {

            SharedPreferences.Editor editor = mPreferences.edit();

            // The coordinates are stored as separate ints that readAllConfig reads back at
            // startup, with -1 if absent.
            editor.putInt("link_focus_xpoint", aFocusPoint.x);
            editor.putInt("link_focus_ypoint", aFocusPoint.y);

            editor.commit();

            // Copies the coordinates into the cached Point rather than keeping the caller's
            // object, so later changes to aFocusPoint do not affect it.
            mFocusPoint.x = aFocusPoint.x;
            mFocusPoint.y = aFocusPoint.y;

            isSet = true;
        }
        return isSet;
    }

}
