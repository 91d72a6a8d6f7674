/*
 * Builds the settings screen from a preference resource and wires its entries to listeners that
 * store values through PreferenceInfo, set shared Global flags, start activities or open dialogs
 * that onCreateDialog builds by numeric id. The import entry runs a chain: QueryStatusTask checks
 * any saved upload token, GetWCXFFileListTask scans external storage, the chooser and category
 * dialogs pick a file, and ImportWCXFAndUploadTask splits, compresses and uploads it chunk by
 * chunk before committing. Pausing and cancelling that upload go through
 * Global.mIsImportWXCFPaused and Global.mIsImportWXCFCanceled, which the cancel buttons, onPause
 * and onResume set. Upload progress is saved in PreferenceInfo so that a retry can resume it.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.wcxf.JNISDK_WCXF;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.TwoLinePreference;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.FileUtils;
import com.zenvetia.bcr.worldcard.utility.LoginUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.UploadWcxfService;
import com.zenvetia.wcc.WccUtilV110;
import com.zenvetia.wcc.model.PublicCategory;
import com.zenvetia.wcc.repo.PublicCategoryRepo;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount_v101;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;
import com.zenvetia.wcc.wsmodel_v110.Common.WSPermissionType;
import com.zenvetia.wcc.wsmodel_v110.File.WCCUploadingInfo;
import com.zenvetia.wcc.wsmodel_v110.File.WSChunk;
import com.zenvetia.wcc.wsmodel_v110.File.WSFileInfo;
import com.zenvetia.wcc.wsmodel_v110.File.WSFileResult;
import com.zenvetia.wcc.wsmodel_v110.File.WSFileTokenResult;
import com.zenvetia.wcc.wsmodel_v110.File.WSWCXFInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Dialogs use the Activity's managed-dialog ids: the first showDialog(id) calls onCreateDialog and
 * caches the result, and later calls reuse it. Code that needs fresh content or a new listener
 * calls removeDialog(id) first, so the next showDialog rebuilds the dialog.
 */
public final class SettingActivity extends PreferenceActivity
{
    /**
     * Application context. doInBackground passes it to WCXF_Utility.devideFileWithSegSize, so no
     * activity-bound context is handed to the splitter.
     */
    private Context                 mContext                            = null;
    /**
     * Files found by the last GetWCXFFileListTask run. It is null when no SD card is mounted.
     * Dialog 13 lists these files and dialog 86 uploads mPtrListFile[mSelectWcxfIndex].
     */
    private File[]                  mPtrListFile                        = null;
    private CheckBoxPreference      mAutoSyncPref                       = null;
    private Preference              mSortByPref                         = null;
    private Preference              mPromotionADPref                    = null;
    private Preference              mHelpPref                           = null;
    private Preference              mAboutPref                          = null;
    private TwoLinePreference       mImportWcxfPref                     = null;
    private ListPreference          mIndexModePref                      = null;
    private Preference              mAccountLogoutPref                  = null;
    private CheckBoxPreference      mDockModePref                       = null;
    private WcxfAdapter             mWcxfListAdapter                    = null;
    /**
     * Row chosen in the file chooser. Dialog 13 resets it to 0 each time it is built, and
     * WcxfAdapter.getView checks the radio button of the row whose position equals it.
     */
    private int                     mSelectWcxfIndex                    = -1;
    /**
     * Created in onCreateDialog case 103. ImportWCXFAndUploadTask.onPreExecute and
     * onProgressUpdate dereference it, so showDialog(103) must run before them.
     */
    private ProgressDialog          mImportWcxfProgressDialog           = null;
    /**
     * Assigned only by the retry button of dialog 83. onPause, onResume and the "yes" button of
     * mWcxfImportCancelDlg act on the task held here.
     */
    private ImportWCXFAndUploadTask mImportWCXFTask                     = null;
    /**
     * Built once in onCreate and returned unchanged for dialog id 74, so its message keeps the
     * counts read at creation time.
     */
    private AlertDialog             mWcxfImportCancelDlg;

    private Dialog                  mChangePasswordDlg;
    /**
     * Holds the server-URL dialog so the preference click and dialog id 66 both keep a reference
     * to the instance they show.
     */
    private Dialog                  mChangeServerUrlFlg;
    /**
     * Upload description built by a first, non-retry run. A retry reuses it for BeginUpload when
     * the server reports status 0, so it only has content if this activity instance already ran a
     * first upload.
     */
    private WSFileInfo              mFileInfo;
    /**
     * Set by the buttons of dialog 86 before the upload task starts. doInBackground reads it to
     * decide whether to run the CardWrite permission check, and copies it into ByWCXFCategory.
     */
    private boolean                 mIsUsingWcxfCategory;

    /**
     * Receives password-change errors: what carries the error code and obj an optional
     * description. A handler built with the no-argument constructor belongs to the thread that
     * creates the activity, so the toast runs on that thread whichever thread posts the message.
     */
    private Handler                 mToastErrorHandler =                          new Handler()
                                                                                {
                                                                                    @Override
                                                                                    public void handleMessage(Message aMsg)
                                                                                    {
                                                                                        int ret     = aMsg.what;
                                                                                        String msg  = (String) aMsg.obj;
                                                                                        // With a description the toast joins both parts, for
                                                                                        // example "timeout" and 7 become "timeout, errorCode
                                                                                        // = 7". Without one, WccUtilV110 turns the code
                                                                                        // alone into the message text.
                                                                                        if ( msg != null )
                                                                                            toast(msg + ", errorCode = " + ret);
                                                                                        else
                                                                                            toast( WccUtilV110.translateRetCode(SettingActivity.this, ret) );
                                                                                    }
                                                                                };
    /**
     * Shows obj as a toast on the activity's thread. The success callback of the change-password
     * view posts here instead of calling toast directly.
     */
    private Handler                 mToastHandler =                          new Handler()
                                                                    {
                                                                        @Override
                                                                        public void handleMessage(Message aMsg)
                                                                        {
                                                                             String msg = (String)aMsg.obj;
                                                                             toast(msg);
                                                                        }
                                                                    };
	@Override
    protected void onCreate(Bundle aSavedInstanceState)
    {
        super.onCreate(aSavedInstanceState);
        String ptrKeyName;
        // The app version decides below whether the index-mode entry is bound. onResume checks it
        // again and removes the entry when the version is not 1.
        int getAppVersion = Define.getAppVersion(this);
        mContext = this.getApplicationContext();
        // The message is formatted here, once, with the current import count and the remainder.
        // For example mImportCount 30 and mImportTotal 100 give 30 and 70 in the text, and later
        // showDialog(74) calls keep those numbers.
        mWcxfImportCancelDlg = new AlertDialog.Builder(this).setCancelable(false).setMessage(
                String.format( getResources().getString(R.string.alert_import_wcxf), WCXF_Utility.mImportCount, WCXF_Utility.mImportTotal - WCXF_Utility.mImportCount))
                .setPositiveButton(R.string.common_no_label, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich)
                    {
                        // The "no" answer resumes the import: clearing the pause flag lets the
                        // upload loop leave its wait, and the cancel flag stays false.
                        Global.mIsImportWXCFPaused      = false;
                        Global.mIsImportWXCFCanceled    = false;
                    }
                }).setNegativeButton(R.string.common_yes_label, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich)
                    {
                        Global.mIsImportWXCFPaused      = false;
                        Global.mIsImportWXCFCanceled    = true;
                        // cancel(false) does not interrupt doInBackground; it makes AsyncTask call
                        // onCancelled instead of onPostExecute. The progress dialog is therefore
                        // removed here, because onPostExecute would otherwise have removed it.
                        mImportWCXFTask.cancel(false);
                        removeDialog(103);
                    }
                }).create();

        addPreferencesFromResource(R.xml.settings);
        PreferenceScreen prefSet = getPreferenceScreen();

        ptrKeyName      = getResources().getString(R.string.main_setting_logout_key);
        mAccountLogoutPref = prefSet.findPreference(ptrKeyName);
        if ( mAccountLogoutPref != null )
        {
            mAccountLogoutPref.setOnPreferenceClickListener( new AccountLogoutOnPreferenceClickListener() );
            AccountManagerV110 mAccountMgr = AccountManagerV110.getInstance(this);
            // The stored account name is appended to the logout title, and the last sync time, if
            // any, becomes the summary text.
            String name = mAccountMgr.getOldAccountName();

            mAccountLogoutPref.setTitle(mAccountLogoutPref.getTitle()+" "+name);
            mAccountLogoutPref.setEnabled(true);
            final Date DetaDate=PreferenceInfo.getInstance().getLastSyncTime(this);
            if ( DetaDate != null )
            {
                mAccountLogoutPref.setSummary( DetaDate.toString() );
            }
        }

        // Operating mode
        ptrKeyName      = getResources().getString(R.string.main_setting_operating_index_key);
        mIndexModePref  = (ListPreference) prefSet.findPreference(ptrKeyName);
        // The index-mode entry is only bound when the app version is 1. Otherwise it stays unbound
        // until onResume removes it from its group.
        if( mIndexModePref != null && getAppVersion == 1)
        {
            mIndexModePref.setOnPreferenceChangeListener( new IndexModeOnPreferenceClickListener() );

            int getIndexMode    = PreferenceInfo.getInstance().getIndexMode(this);
            // The stored mode doubles as the list index: 0, 1 and 2 each get their own summary
            // string, and any other value leaves the summary from the resource.
            mIndexModePref.setValueIndex(getIndexMode);
            if( getIndexMode == 0 )
            {
                mIndexModePref.setSummary( R.string.main_setting_operating_hanpin );
            }
            else if( getIndexMode == 1 )
            {
                mIndexModePref.setSummary( R.string.main_setting_operating_zhuyin );
            }
            else if( getIndexMode == 2 )
            {
                mIndexModePref.setSummary( R.string.main_setting_operating_stroke );
            }
        }

        // Change server URL
        ptrKeyName = getString(R.string.main_setting_login_url_key);
        Preference pref = prefSet.findPreference(ptrKeyName);
        if ( pref != null )
        {
            // The summary shows the stored server version with a "V" prefix, and only when that
            // version is non-empty.
            String getVersion = LoginUtility.getServerVersion(this);
            if (getVersion != null && getVersion.length() > 0)
                pref.setSummary("V" + getVersion);
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // The URL dialog is rebuilt on each click, so its text field starts from the
                    // account's current CloudURL. Returning false leaves the click open to default
                    // handling.
                    mChangeServerUrlFlg = CreateUrlDLG();
                    mChangeServerUrlFlg.show();
                    return false;
                }
            });
        }

        // Sort by
        ptrKeyName = getResources().getString(R.string.main_setting_operating_sortby_key);

        mSortByPref = prefSet.findPreference(ptrKeyName);
        if ( mSortByPref != null )
        {
            mSortByPref.setOnPreferenceClickListener( new SortByryPrefOnPreferenceClickListener() );
            String[] ptrLabels  = getResources().getStringArray(R.array.SORTBY_ARRAY);
            int which           = PreferenceInfo.getInstance().getSortBy(this);
            // The stored sort index picks a label from SORTBY_ARRAY, so it must be a valid index
            // of that array or this line throws.
            mSortByPref.setSummary(ptrLabels[which]);
        }

        // Auto sync
        ptrKeyName = getResources().getString(R.string.main_setting_operating_auto_sync_check_key);

        mAutoSyncPref = (CheckBoxPreference) prefSet.findPreference(ptrKeyName);
        if ( mAutoSyncPref != null )
        {
            mAutoSyncPref.setOnPreferenceClickListener( new IsAutoSyncOnPreferenceClickListener() );
            // The checkbox shows the stored auto-sync value rather than the value the preference
            // framework kept for its key.
            mAutoSyncPref.setChecked( PreferenceInfo.getInstance().isAutoSync(this) );
        }

        // Promotion AD
        ptrKeyName = getResources().getString(R.string.main_setting_operating_promotion_ad_key);

        mPromotionADPref = prefSet.findPreference(ptrKeyName);
        if ( mPromotionADPref != null )
        {
            mPromotionADPref.setOnPreferenceClickListener( new PromotionADOnPreferenceClickListener() );
        }

        ptrKeyName = getResources().getString(R.string.main_setting_import_wcxf_key);

        mImportWcxfPref = (TwoLinePreference) prefSet.findPreference(ptrKeyName);
        if(mImportWcxfPref != null)
        {
            mImportWcxfPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference aPreference)
                {
                    // The import first checks for an unfinished upload through QueryStatusTask,
                    // whose result decides whether the file scan runs. Without usable network, the
                    // message depends on whether the only connection is mobile data
                    // (msg_network_only_wifi_network) or there is none.
                    if (CommonUtility.canUseNetwork(SettingActivity.this))
                    {
                        new QueryStatusTask().execute();
                    }
                    else
                    {
                        if (CommonUtility.checkInternetConnection(SettingActivity.this) && CommonUtility.is3GConnected(SettingActivity.this))
                        {
                            toast(getResources().getString(R.string.msg_network_only_wifi_network));
                        }
                        else
                        {
                            toast(getResources().getString(R.string.msg_network_no_network_warning));
                        }
                    }
                    return false;
                }
            });
        }

        // Help
        ptrKeyName = getResources().getString(R.string.main_setting_help_key);
        mHelpPref = prefSet.findPreference(ptrKeyName);
        // Unlike the entries above, help and about are dereferenced without a null check, so both
        // keys must exist in the settings resource.
        mHelpPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference aPreference)
            {
                CommonUtility.startActivity(SettingActivity.this, OnlineHelpActivity.class, false);

                return true;
            }
        });

        // About
        ptrKeyName = getResources().getString(R.string.main_setting_about_key);

        mAboutPref = prefSet.findPreference(ptrKeyName);
        mAboutPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference aPreference)
            {
                CommonUtility.startActivity(SettingActivity.this, AboutActivity.class, false);

                return true;
            }
        });

        /// Change password
        ptrKeyName  = getResources().getString(R.string.main_setting_change_password_key);
        // The change-password entry is stored in mPromotionADPref, replacing the reference to the
        // promotion entry. The promotion entry keeps the listener it was given above.
        mPromotionADPref = prefSet.findPreference(ptrKeyName);
        if ( mPromotionADPref != null )
        {
            // Accounts whose login type is 1 see the entry greyed out. Its listener is still
            // attached but cannot fire while the entry is disabled.
            if(LoginUtility.getLoginType(this) == 1)
                mPromotionADPref.setEnabled(false);
            mPromotionADPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference aPreference)
                {
                    if (CommonUtility.canUseNetwork(SettingActivity.this))
                    {
                        // The dialog is rebuilt on every click so that onEnd in
                        // createChangePasswdDlg dismisses the instance that is showing.
                        mChangePasswordDlg = createChangePasswdDlg();
                        mChangePasswordDlg.show();
                    }
                    else
                    {
                        if (CommonUtility.checkInternetConnection(SettingActivity.this) && CommonUtility.is3GConnected(SettingActivity.this))
                        {
                            toast(getResources().getString(R.string.msg_network_only_wifi_network));
                        }
                        else
                        {
                            toast(getResources().getString(R.string.msg_network_no_network_warning));
                        }
                    }

                    return false;
                }
            });
        }

        ptrKeyName = getResources().getString(R.string.main_setting_dock_mode_key);
        mDockModePref = (CheckBoxPreference) prefSet.findPreference(ptrKeyName);
        if( mDockModePref != null )
        {
            mDockModePref.setOnPreferenceClickListener(new DockModeOnPreferenceClickListener());
            mDockModePref.setChecked(PreferenceInfo.getInstance().getDockModeValue(this));
            // On tablets the dock-mode checkbox is taken out of the operating group after being
            // bound, so users there never see it, though its stored value is left as it was.
            if( CommonUtility.isTablet(this) )
            {
                ptrKeyName = getResources().getString(R.string.main_setting_operating_title_key);
                PreferenceGroup getGroup = (PreferenceGroup)prefSet.findPreference(ptrKeyName);
                if( getGroup != null )
                {
                    getGroup.removePreference(mDockModePref);
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // if import WCXF exists, we need to reset pause & cancel for continue process if user doesn't stop.
        if( mImportWCXFTask != null && mImportWCXFTask.getStatus() == AsyncTask.Status.RUNNING )
        {
            if( Global.mIsImportWXCFPaused )
            {
                Global.mIsImportWXCFPaused      = false;
                Global.mIsImportWXCFCanceled    = false;
            }
        }

        int getAppUIVersion = Define.getAppVersion(this);
        // Any version other than 1 removes the index-mode entry from the operating group. Version
        // 1 binds it again and refreshes its value and summary from storage, so changes made
        // elsewhere show on return.
        if ( getAppUIVersion != 1)
        {
            PreferenceScreen prefSet = getPreferenceScreen();
            if( mIndexModePref != null )
            {
                String ptrKeyName = getResources().getString(R.string.main_setting_operating_title_key);
                PreferenceGroup getGroup = (PreferenceGroup)prefSet.findPreference(ptrKeyName);
                if( getGroup != null )
                {
                    getGroup.removePreference(mIndexModePref);
                }
            }
        }
        else
        {
            if( mIndexModePref != null )
            {
                mIndexModePref.setOnPreferenceChangeListener( new IndexModeOnPreferenceClickListener() );

                Define.getAppVersion(this);
                int getIndexMode    = PreferenceInfo.getInstance().getIndexMode(this);
                mIndexModePref.setValueIndex(getIndexMode);
                if( getIndexMode == 0 )
                {
                    mIndexModePref.setSummary( R.string.main_setting_operating_hanpin );
                }
                else if( getIndexMode == 1 )
                {
                    mIndexModePref.setSummary( R.string.main_setting_operating_zhuyin );
                }
                else if( getIndexMode == 2 )
                {
                    mIndexModePref.setSummary( R.string.main_setting_operating_stroke );
                }
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // import WCXF interruptted
        if( mImportWCXFTask != null && mImportWCXFTask.getStatus() == AsyncTask.Status.RUNNING )
        {
            if( ! Global.mIsImportWXCFCanceled )
            {
                Global.mIsImportWXCFCanceled    = false;
                Global.mIsImportWXCFPaused      = true;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu)
    {
        // The menu item and its handler only exist when getIsMotoBlur returns 1. Both checks must
        // agree, or a click would reach super with an unknown id.
        if (PreferenceInfo.getInstance().getIsMotoBlur(this) == 1)
        {
           aMenu.add(0, Menu.FIRST, 1, null).setIcon(R.drawable.cardholder_menu_help_normal);
        }
        return super.onCreateOptionsMenu(aMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem)
    {
        if ( PreferenceInfo.getInstance().getIsMotoBlur(this) == 1 )
        {
            switch (aItem.getItemId())
            {
                case Menu.FIRST:
                {
                    showDialog(45);
                    return true;
                }
            }
        }
        return super.onOptionsItemSelected(aItem);
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent)
    {
        // Back finishes the activity but still passes the event on to super, while the search key
        // is consumed so no search UI opens.
        if ( aKeyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        else if (aKeyCode == KeyEvent.KEYCODE_SEARCH)
        {
            return true;
        }

        return super.onKeyDown(aKeyCode, aEvent);
    }

    @Override
    protected Dialog onCreateDialog(int aID)
    {
        // Ids without a case here return null and produce no dialog.
        Dialog dlg = null;
        switch (aID)
        {
            case 21:
            {
                dlg = CreateSortbyDLG();
                break;
            }
            case 65:
            {
                dlg = CreateLogoutDLG();
                break;
            }
            case 66:
            {
                mChangeServerUrlFlg = CreateUrlDLG();
                dlg = mChangeServerUrlFlg;
                break;
            }
            case 111:
            {
                // Shown by GetWCXFFileListTask while the storage scan runs. It cannot be
                // cancelled, so only onPostExecute's removeDialog(111) closes it.
                dlg = new ProgressDialog(this);
                if (dlg != null)
                {
                    ((ProgressDialog) dlg).setMessage( getResources().getString(R.string.cardholder_search_wcxf_wait) );
                    ((ProgressDialog) dlg).setIndeterminate(true);
                    ((ProgressDialog) dlg).setCancelable(false);
                }

                break;
            }
            case 13:
            {
                String getPath = this.getApplicationInfo().dataDir + File.separator;
                JNISDK_LITE.GetCount(getPath.getBytes(),2);

                // The selection starts at the first file even though the list below is given -1 as
                // its checked item, because the adapter draws the radio state from
                // mSelectWcxfIndex alone.
                mSelectWcxfIndex = 0;
                //---- List item
                if( mPtrListFile != null && mPtrListFile.length > 0 )
                {
                    mWcxfListAdapter = new WcxfAdapter(this, R.layout.wcxf_list_item, mPtrListFile);
                    dlg = new AlertDialog.Builder( this ).setTitle( this.getResources().getString(R.string.cardholder_import_wcxf_title))
                        .setNegativeButton( this.getResources().getString(R.string.Com_import), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface aDialog, int aWhich)
                            {
                                // Removing the chooser makes the next showDialog(13) rebuild it
                                // from the newest scan instead of reusing the cached list.
                                removeDialog(13);

                                // restrict WCXF file upload size < 300 MB
                                File getCheckFile = new File( mPtrListFile[mSelectWcxfIndex].getAbsolutePath() );
                                if( getCheckFile != null && getCheckFile.length() > 314572800L )
                                {
                                    Toast.makeText( SettingActivity.this,  getResources().getString(R.string.common_file_size_too_large), Toast.LENGTH_LONG ).show();
                                }
                                else if( getCheckFile != null && getCheckFile.exists() )
                                {
                                    // Free space must be at least 2.2 times the file length. For a
                                    // 100 MB file of 104857600 bytes, that means 230686720 bytes
                                    // free, or this toast appears instead of dialog 86.
                                    float freeSize = (float) CommonUtility.getSDCardFreeSize();
                                    // require about 2.2 times the file size of free space
                                    if( freeSize < getCheckFile.length() * 2.2F )
                                    {
                                        Toast.makeText( SettingActivity.this, getResources().getString(R.string.common_sd_card_not_enough_space ), Toast.LENGTH_LONG ).show();
                                    }
                                    else
                                    {
                                        // Show dialog for original category
                                        showDialog(86);
                                    }
                                }

                            }
                        }).setPositiveButton(this.getResources().getString(R.string.common_cancel_label), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface aDialog, int aWhich)
                            {
                                removeDialog(13);
                            }
                        }).setOnKeyListener( new DialogInterface.OnKeyListener()
                        {
                            @Override
                            public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent)
                            {
                                if ( aKeyCode == KeyEvent.KEYCODE_BACK )
                                {
                                    removeDialog(13);
                                }
                                return false;
                            }
                        }).setSingleChoiceItems(mWcxfListAdapter, -1, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface aDialog, int aWhich)
                            {
                                mSelectWcxfIndex = aWhich;
                                // The radio buttons are not clickable, so a tap reaches this
                                // listener. Redrawing then moves the checked mark to the new
                                // mSelectWcxfIndex.
                                mWcxfListAdapter.notifyDataSetChanged();
                            }
                        }).create();
                }
                else
                {
                    //--- no item in dialog
                    dlg = new AlertDialog.Builder( this ).setTitle(this.getResources().getString(R.string.cardholder_import_wcxf_title))
                        .setMessage(this.getResources().getString(R.string.cardholder_msg_no_wcxf_string)).setPositiveButton(this.getResources().getString(R.string.common_yes_label),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface aDialog, int aWhich)
                            {
                                removeDialog(13);
                            }
                        }).setOnKeyListener( new DialogInterface.OnKeyListener()
                        {
                            @Override
                            public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent)
                            {
                                if ( aKeyCode == KeyEvent.KEYCODE_BACK )
                                {
                                    removeDialog(13);
                                }
                                return false;
                            }
                        }).create();
                }
                break;
            }
            case 103:
            {
                // The button listener is empty only so the button exists.
                // ImportWCXFAndUploadTask.onPreExecute replaces the button view's own click
                // listener after the dialog shows, which also stops the dialog's default
                // dismiss-on-click.
                mImportWcxfProgressDialog = new ProgressDialog(this);
                if (mImportWcxfProgressDialog != null)
                {
                    mImportWcxfProgressDialog.setMessage( getResources().getString(R.string.cardholder_import_wcxf_wait) );
                    mImportWcxfProgressDialog.setIndeterminate(false);
                    mImportWcxfProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mImportWcxfProgressDialog.setCanceledOnTouchOutside(false);
                    mImportWcxfProgressDialog.setCancelable(false);
                    // The scale is 0 to 100, matching the percentages that doInBackground
                    // computes.
                    mImportWcxfProgressDialog.setMax(100);

                    mImportWcxfProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.common_cancel_label), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface aDialog, int arg1)
                        {
                        }
                    });
                }
                dlg = mImportWcxfProgressDialog;
                break;
            }
            case 74:
            {
                dlg = mWcxfImportCancelDlg;
                break;
            }
            case 76:
                mChangePasswordDlg = createChangePasswdDlg();
                dlg = mChangePasswordDlg;
                break;
            case 61:
                // ProgressDialog.show returns a dialog that is already showing. The
                // change-password callbacks show and remove it by id 61 around the request.
                dlg = ProgressDialog.show(this, null, getString(R.string.login_message_connecting), true);
                break;
            case 83:
                // Offered by onPostExecute for return codes -5009, -5008 and -5002. The button
                // labelled "no" gives up and empties the temp directory that holds the compressed
                // chunks.
                dlg = new AlertDialog.Builder( this ).setCancelable(false).
                        setMessage(getResources().getString(R.string.setting_import_failed_ask_retry)).setPositiveButton(R.string.common_no_label, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        CommonUtility.deleteFilesInDir(CommonUtility.getStorageTmpDirectory(SettingActivity.this));
                    }
                }).setNegativeButton(R.string.Com_retry, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // A fresh task is needed because an AsyncTask runs only once. It runs with
                        // no path, because the retry branch of doInBackground never reads path[0]
                        // and takes its data from the saved upload info.
                        mImportWCXFTask = new ImportWCXFAndUploadTask();
                        mImportWCXFTask.setRetry();
                        mImportWCXFTask.execute();
                    }
                }).create();
                break;
            case 85:
                dlg = new AlertDialog.Builder( this ).setCancelable(false).
                        setMessage(getResources().getString(R.string.main_setting_file_notfound_warning)).setPositiveButton(R.string.common_ok_label, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).create();
                break;
            case 86:
                // Both buttons start the same upload with the chosen file and differ only in
                // mIsUsingWcxfCategory: the one labelled common_no_label sets it true and the one
                // labelled common_yes_label sets it false. Both keep the screen on first.
                dlg = new AlertDialog.Builder(this).setTitle(R.string.use_origin_category).
                        setPositiveButton(getResources().getString(R.string.common_no_label), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                mIsUsingWcxfCategory = true;
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                Toast.makeText( SettingActivity.this, getResources().getString(R.string.cardholder_import_wcxf_wait), Toast.LENGTH_LONG ).show();
                                // The task started here is not stored in mImportWCXFTask, so the
                                // mImportWCXFTask checks in onPause, onResume and
                                // mWcxfImportCancelDlg do not see it.
                                new ImportWCXFAndUploadTask().execute(mPtrListFile[mSelectWcxfIndex].getAbsolutePath());
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton(getResources().getString(R.string.common_yes_label), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        mIsUsingWcxfCategory = false;
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        Toast.makeText( SettingActivity.this, getResources().getString(R.string.cardholder_import_wcxf_wait), Toast.LENGTH_LONG ).show();
                        new ImportWCXFAndUploadTask().execute(mPtrListFile[mSelectWcxfIndex].getAbsolutePath());
                        dialogInterface.dismiss();
                    }
                }).create();
                break;
            case 87:
                // Shown by onPostExecute when doInBackground returned -205 after the CardWrite
                // permission check failed.
                dlg = new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.cardholder_load_permission_denied))
                        .setPositiveButton(getResources().getString(R.string.common_ok_label), null).create();
                break;
        }

        return dlg;
    }

    /**
     * Wraps the change-password view from LoginUtility in a full-width dialog. The listener keeps
     * progress dialog 61 in step with the request: onBegin shows it, and onEnd, onSuccess and
     * onError remove it. Success and error text reach the screen through the two toast handlers.
     */
    private Dialog createChangePasswdDlg()
    {
        Dialog dlg = new Dialog(this, android.R.style.Theme_Dialog);
        dlg.setTitle(R.string.change_passwd_label);
        dlg.setContentView(LoginUtility.getChangePasswdView(this, new LoginUtility.OnChangePasswordListener()
        {
            @Override
            public void onBegin()
            {
                showDialog(61);
            }

            @Override
            public void onEnd()
            {
                removeDialog(61);
                // mChangePasswordDlg must be the dialog built by this call, which both creation
                // paths ensure by assigning the result before showing it.
                mChangePasswordDlg.dismiss();
            }

            @Override
            public void onSuccess()
            {
                mToastHandler.obtainMessage(0, getResources().getString(R.string.change_passwd_success)).sendToTarget();
                removeDialog(61);
            }

            @Override
            public void onError(int errorCode, String description)
            {
                mToastErrorHandler.obtainMessage(errorCode, description).sendToTarget();
                removeDialog(61);
            }
        }), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Window wind = dlg.getWindow();
        // Sizing the window after setContentView makes it fill the screen width instead of
        // wrapping the view.
        wind.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dlg;
    }

    /**
     * The list dialog for sort order. A choice is saved on every pick, but Global.mIsReloadData is
     * only raised when the index differs from Global.mDefaultSortType. Picking 2 while 2 is
     * current saves 2 and requests no reload.
     */
    Dialog CreateSortbyDLG()
    {
        String[] ptrLabels  = getResources().getStringArray(R.array.SORTBY_ARRAY);

        return new AlertDialog.Builder(this).setTitle( R.string.main_setting_operating_sortby_title )
            .setItems( ptrLabels, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface aDialog, int aWhich)
                {
                    if ( Global.mDefaultSortType != aWhich)
                    {
                        Global.mIsReloadData = true;
                        Log.d("20180425alexLog", "SettingActivity CreateSortbyDLG() b Global.mIsReloadData");
                        Global.mDefaultSortType = aWhich;
                    }
                    PreferenceInfo.getInstance().setSortBy(SettingActivity.this, aWhich);
                    String[] ptrLabels = getResources().getStringArray(R.array.SORTBY_ARRAY);

                    mSortByPref.setSummary(ptrLabels[aWhich]);

                    // Removing dialog 21 both on a pick and on cancel makes every showDialog(21)
                    // build a new instance.
                    removeDialog(21);
                }
            }).setOnCancelListener( new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    removeDialog(21);
                }
            }).create();
    }

    /**
     * Copies a file, or a directory tree recursively, to the target path. Files are copied in
     * 1024-byte blocks, and directories are created with mkdir, so the target's parent directory
     * must already exist.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(File aSourceLocation, File aTargetLocation) throws IOException
    {
        if ( ! aSourceLocation.isDirectory() )
        {
            InputStream in = new FileInputStream(aSourceLocation);
            OutputStream out = new FileOutputStream(aTargetLocation);

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];

            int len;
            while ( (len = in.read(buf)) > 0 )
            {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        }
        else
        {
            if ( ! aTargetLocation.exists() )
            {
                aTargetLocation.mkdir();
            }

            String[] children = aSourceLocation.list();
            // children and listFiles() both list the same source directory, so children[i]
            // supplies the name used for both the source and the target of each entry.
            for (int i = 0; i < aSourceLocation.listFiles().length; i++)
            {
                copyDirectoryOneLocationToAnotherLocation( new File(aSourceLocation, children[i]), new File(aTargetLocation, children[i]) );
            }
        }
    }

    /**
     * Confirmation for logging out. The button labelled "no" has no listener and only closes the
     * dialog. The other logs out, sets Global.mReLogin, clears keep-sign-in and closes settings,
     * so the next screen can ask for a login.
     */
    Dialog CreateLogoutDLG()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.main_setting_logout_title);
        builder.setMessage(R.string.main_setting_logout_message);
        builder.setPositiveButton(R.string.common_no_label, null);
        builder.setNegativeButton(R.string.main_setting_logout_title, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                AccountManagerV110 mAccountMgr = AccountManagerV110.getInstance(SettingActivity.this);
                mAccountMgr.logout();
                Global.mReLogin = true;
                LoginUtility.setKeepSignIn(SettingActivity.this, false);
                finish();
            }
        });
        return builder.create();
    }
    /**
     * Editor for the account's cloud URL, prefilled with the cursor at its end. Saving a changed
     * value also clears keep-sign-in and raises Global.mReLogin before closing settings, because
     * the session belongs to the old server.
     */
    Dialog CreateUrlDLG()
    {
        final EditText urlEdit = new EditText(this);
        final com.zenvetia.wcc.AccountManagerV110 mAccountMgr = AccountManagerV110.getInstance(this);
        final WSAccount_v101 account = mAccountMgr.getAccountInfo();
        urlEdit.setSingleLine();
        urlEdit.setText(account.CloudURL);
        urlEdit.setSelection(account.CloudURL.length());
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.login_url)
                .setView(urlEdit)
                .setNegativeButton(getResources().getString(R.string.common_done_label), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        String cloudURL = urlEdit.getText().toString();
                        if ((cloudURL == null) || (!cloudURL.equals(account.CloudURL)))
                        {
                            if (cloudURL.indexOf("https://") != 0 && cloudURL.indexOf("http://") != 0)
                                cloudURL = "https://" + cloudURL;
                            account.CloudURL = cloudURL;
                            mAccountMgr.saveAccountInfo(account);
                            LoginUtility.setKeepSignIn(SettingActivity.this, false);
                            Global.mReLogin = true;
                            SettingActivity.this.finish();
                        }
                    }
                })
                .setPositiveButton(getResources().getString(R.string.common_cancel_label), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Cancel puts the stored URL back in the field. The next click builds a
                        // new dialog from the account anyway.
                        urlEdit.setText(account.CloudURL);
                    }
                });
        return builder.create();
    }
    Dialog CreateErrorDLG(String aWarning)
    {
        return new AlertDialog.Builder(this).setPositiveButton( getResources().getString(R.string.common_yes_label), null)
                                            .setMessage(aWarning).create();
    }

    private void toast(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Searches from the root of external storage through FileUtils.FindFiles. It runs on
     * GetWCXFFileListTask's background thread because the search walks the file system.
     */
    private File[] getWCXFFileList()
    {
        String getTargetPath = Environment.getExternalStorageDirectory() + "/";
        return FileUtils.FindFiles(this, getTargetPath, 0);
    }



    /**
     * Scans for importable files off the UI thread, bracketed by progress dialog 111, and then
     * shows chooser 13, which lists the files or reports that none were found.
     */
    private class GetWCXFFileListTask extends AsyncTask<Void, Integer, File []>
    {
        @Override
        protected File[] doInBackground(Void ... params)
        {
            File[] getListFiles = null;
            if( CommonUtility.hasMountedSDCard() )
            {
                getListFiles    = getWCXFFileList();
            }

            return getListFiles;
        }

        @Override
        protected void onPreExecute()
        {
            showDialog(111);
        }

        @Override
        protected void onPostExecute(File ... result)
        {
            // get content here
            mPtrListFile    = result;
            removeDialog(111);
            showDialog(13);

        }
    }

    /**
     * Row view holder stored in each row's tag so getView can skip findViewById on recycled rows.
     */
    class WCXFView
    {
        RadioButton mDisplayFileName    = null;
        TextView    mDisplayFilePath    = null;
        TextView    mDisplayRecord      = null;
    }

    /**
     * Single-choice list of candidate files for dialog 13. The checked row comes from the
     * activity's mSelectWcxfIndex and not from the list's own choice state.
     */
    class WcxfAdapter extends ArrayAdapter<File>
    {
        LayoutInflater mInflater                = null;
        ArrayList<File> mListFiles              = new ArrayList<File>();
        Context mContext                        = null;
        public WcxfAdapter(Context aContext ,int aResourceId, File[] aListFiles)
        {
            // The superclass gets no items, so the files live in mListFiles, and getCount and
            // getView must read that list instead of the superclass storage.
            super(aContext, aResourceId);
            mListFiles.clear();

            for (File ptrFile : aListFiles)
            {
                mListFiles.add(ptrFile);
            }
            mContext = aContext;
        }
        @Override
        public int getCount()
        {
            return mListFiles.size();
        }

        @Override
        public long getItemId(int aIndex)
        {
            return aIndex;
        }

        @Override
        public View getView(int aPosition, View aConvertView, ViewGroup aParent)
        {
            View getViewTempl       = aConvertView;
            WCXFView ptrViewHolder  = null;
            // A row is inflated and its holder built only when there is no view to recycle.
            // Otherwise the holder comes back from the view's tag.
            if( getViewTempl == null )
            {
                if( mInflater == null )
                {
                    mInflater = (LayoutInflater)mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                }

                getViewTempl = mInflater.inflate(R.layout.wcxf_list_item, null);
                ptrViewHolder = new WCXFView();
                ptrViewHolder.mDisplayFileName    = (RadioButton) getViewTempl.findViewById(R.id.wcxf_item_filename);
                ptrViewHolder.mDisplayFilePath    = (TextView) getViewTempl.findViewById(R.id.wcxf_item_path);
                ptrViewHolder.mDisplayRecord      = (TextView) getViewTempl.findViewById(R.id.wcxf_item_record);
                getViewTempl.setTag(ptrViewHolder);
            }
            else
            {
                ptrViewHolder = (WCXFView)getViewTempl.getTag();
            }
            File ptrFile = mListFiles.get(aPosition);
            if( ptrFile != null )
            {
                // The record count is read through WCXF_Utility each time a row is bound,
                // including on every redraw after a selection.
                int getRecordNumber     = WCXF_Utility.getWCXFRecordNumber(ptrFile.getAbsolutePath() );
                ptrViewHolder.mDisplayFileName.setText(ptrFile.getName());
                ptrViewHolder.mDisplayFilePath.setText(ptrFile.getParent());
                String getRecordString  = String.valueOf(getRecordNumber) + " " + mContext.getResources().getString(R.string.wcxf_record);
                ptrViewHolder.mDisplayRecord.setText(getRecordString);
            }

            // Every bound row is unchecked first, then only the row at mSelectWcxfIndex is
            // rechecked, so recycled views never keep an old check. A non-clickable radio button
            // lets taps reach the list's item listener.
            ptrViewHolder.mDisplayFileName.setClickable(false);
            ptrViewHolder.mDisplayFileName.setChecked(false);
            if( mSelectWcxfIndex == aPosition )
            {
                ptrViewHolder.mDisplayFileName.setChecked(true);
            }
            return getViewTempl;
        }
    }

    /**
     * Asks the server about the upload token saved by an earlier import and reports the status to
     * mQueryStatusHandler on the UI thread.
     */
    private class QueryStatusTask extends AsyncTask<String, Integer, Integer>
    {

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Integer doInBackground(String... path)
        {
            RestHelperV110 restHelper = RestHelperV110.getInstance(SettingActivity.this);
            WCCUploadingInfo info = PreferenceInfo.getInstance().getWcxfUploadInfo(SettingActivity.this);

            if(info!=null && info.Token!=null)
            {
                // A successful query yields the server's Status field. Having no saved info or
                // token, a null result or an unsuccessful one all fall through to 5.
                WSFileResult fileResult = restHelper.QueryStatus(0, info.Token);

                if(fileResult != null && fileResult.Success)
                {
                    return fileResult.Status;
                }
            }

            return 5;
        }

        @Override
        protected void onPostExecute(Integer returnCode)
        {
            // The status travels in arg1 with what set to 1, the only what value the handler acts
            // on.
            Message getmsg = new Message();
            getmsg.what = 1;
            getmsg.arg1 = returnCode;
            mQueryStatusHandler.sendMessage(getmsg);
        }
    }

    /**
     * Decides from the saved upload's status whether a new import may start. Statuses 2 and 3 only
     * show the common_sever_processing toast. 4 and every other value, including the fallback 5,
     * start the file scan, so with no saved upload the chooser opens.
     */
    private Handler mQueryStatusHandler = new Handler()
    {
        @Override
        public void handleMessage(Message aMessage)
        {
            if ( aMessage.what == 1)
            {
                switch (aMessage.arg1)
                {
                    case 2:
                    case 3:
                        Toast.makeText(SettingActivity.this, getResources().getString(R.string.common_sever_processing),  Toast.LENGTH_LONG).show();
                        break;
                    case 4:
                        GetWCXFFileListTask listWcxfFile = new GetWCXFFileListTask();
                        listWcxfFile.execute();
                        break;
                    default:
                        new GetWCXFFileListTask().execute();
                        break;
                }
            }
        }
    };

    /**
     * Opens the advertisement screen when network use is allowed, and otherwise shows the same two
     * network messages as the import entry.
     */
    private final class PromotionADOnPreferenceClickListener implements Preference.OnPreferenceClickListener
    {
        @Override
        public boolean onPreferenceClick(Preference aPreference)
        {
            if (CommonUtility.canUseNetwork(SettingActivity.this))
            {
                Intent getIntent = new Intent(SettingActivity.this, AdvertisementActivity.class);
                startActivity(getIntent);
            }
            else
            {
                if (CommonUtility.checkInternetConnection(SettingActivity.this) && CommonUtility.is3GConnected(SettingActivity.this))
                {
                    toast(getResources().getString(R.string.msg_network_only_wifi_network));
                }
                else
                {
                    toast(getResources().getString(R.string.msg_network_no_network_warning));
                }
            }

            return true;
        }
    }

    /**
     * By the time the click listener runs, the checkbox has already toggled, so IsCheck is the new
     * state, and setting it again leaves the checkbox as it is. The new value is saved, and
     * turning sync off cancels both global timers.
     */
    private final class IsAutoSyncOnPreferenceClickListener implements Preference.OnPreferenceClickListener
    {
        public boolean onPreferenceClick(Preference aPreference)
        {
            boolean IsCheck = mAutoSyncPref.isChecked();
            mAutoSyncPref.setChecked(IsCheck);
            PreferenceInfo.getInstance().setAutoSync(SettingActivity.this, IsCheck);
            // Stop a timer if IsCheck is false.
            if ( ! IsCheck )
            {
                Global.mAutoSyncTimer.cancel();
                Global.mAutoUploadTimer.cancel();
            }

            return true;
        }
    }

    private final class SortByryPrefOnPreferenceClickListener implements Preference.OnPreferenceClickListener
    {
        @Override
        public boolean onPreferenceClick(Preference aPreference)
        {
            showDialog(21);

            return true;
        }
    }

    private final class AccountLogoutOnPreferenceClickListener implements Preference.OnPreferenceClickListener
    {
        @Override
        public boolean onPreferenceClick(Preference aPreference)
        {
            showDialog(65);

            return true;
        }
    }

    /**
     * Reacts to a new index-mode choice. The list's entry values must be the strings "0", "1" and
     * "2": parsing anything non-numeric throws, and the value is reused as the list index.
     */
    private final class IndexModeOnPreferenceClickListener implements Preference.OnPreferenceChangeListener
    {
        @Override
        public boolean onPreferenceChange(Preference aPreference , Object aNewValue)
        {
            int getIndexMode = Integer.valueOf((String)aNewValue);
            Define.getAppVersion(SettingActivity.this);
            int getOldIndexMode = PreferenceInfo.getInstance().getIndexMode(SettingActivity.this);
            Log.d("20180312alexLogaa", "IndexModeOnPreferenceClickListener getIndexMode: "+ getIndexMode);
            PreferenceInfo.getInstance().setIndexMode(SettingActivity.this, getIndexMode);
            mIndexModePref.setValueIndex(getIndexMode);
            // Each mode sets its own Global.mSortLanguage value along with the summary, for
            // example mode 1 sets 3 and the zhuyin summary.
            if( getIndexMode == 0 )
            {
                Global.mSortLanguage = 4;
                mIndexModePref.setSummary( R.string.main_setting_operating_hanpin );
            }
            else if( getIndexMode == 1 )
            {
                Global.mSortLanguage = 3;
                mIndexModePref.setSummary( R.string.main_setting_operating_zhuyin );
            }
            else if( getIndexMode == 2 )
            {
                Global.mSortLanguage = 6;
                mIndexModePref.setSummary( R.string.main_setting_operating_stroke );
            }
            // The selected card is cleared on every change, but a reload is only requested when
            // the mode actually differs from the stored one, for example moving from 0 to 2.
            Global.mSelectedCardID = "";
            if (getOldIndexMode != getIndexMode){
                Global.mIsReloadData = true;
                Log.d("20180425alexLog", "SettingActivity IndexModeOnPreferenceClickListener() b Global.mIsReloadData");
            }


            // Returning true also lets the ListPreference save the new value under its own key.
            return true;
        }
    }

    private final class DockModeOnPreferenceClickListener implements Preference.OnPreferenceClickListener
    {
        @Override
        public boolean onPreferenceClick(Preference aPreference)
        {
            // The checkbox has toggled before this listener runs, so the value saved is the new
            // state.
            PreferenceInfo.getInstance().setDockModeValue(SettingActivity.this, mDockModePref.isChecked());

            return true;
        }
    }

    /**
     * Uploads a chosen file in compressed chunks, or resumes the saved upload when setRetry was
     * called. doInBackground returns 1 on success; 0 for a local failure, a null server reply or a
     * failed check; -205 when the permission check fails; -5014 when a chunk cannot be read; and
     * otherwise the server's RetCode. onPostExecute picks the follow-up dialog from that value.
     */
    private class ImportWCXFAndUploadTask extends AsyncTask<String, Integer, Integer>
    {
        /**
         * Token, compressed chunk paths and next index of the current upload. It is mirrored to
         * PreferenceInfo after every step so QueryStatusTask and later retries see the same state.
         */
        private WCCUploadingInfo    mUploadingInfo                  = null;
        /**
         * Abort-confirmation dialog, kept so onPostExecute can dismiss it if the upload ends while
         * it is showing.
         */
        private AlertDialog         mAskDialog                      = null;
        private boolean             mIsRetry                        = false;

        @Override
        protected void onPreExecute()
        {
            // showDialog(103) shows the progress dialog at once, so its negative button already
            // exists here. Its view listener replaces the empty one from onCreateDialog, so the
            // dialog stays open when the button is pressed.
            showDialog(103);
            Button button = mImportWcxfProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Pressing cancel pauses the upload loop while the user decides. "No" only
                    // clears the pause. The other button aborts on the server, deletes the chunks
                    // and removes the progress dialog itself, because cancel(false) means
                    // onPostExecute will not run.
                    Global.mIsImportWXCFCanceled    = false;
                    Global.mIsImportWXCFPaused      = true;
                    mAskDialog = new AlertDialog.Builder(SettingActivity.this)
                            .setTitle(getResources().getString(R.string.setting_import_ask_abort))
                            .setPositiveButton( getResources().getString(R.string.common_no_label), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface aDialog, int aWhich)
                                {
                                    Global.mIsImportWXCFPaused = false;
                                }
                            }).setNegativeButton( getResources().getString(R.string.common_cancel_label), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface aDialog, int aWhich)
                                {
                                    abort();
                                    // Cancelled, then let go of the pause: the loop runs into
                                    // the deleted chunks and ends, and onCancelled shows nothing.
                                    cancel(false);
                                    Global.mIsImportWXCFPaused = false;
                                    mImportWcxfProgressDialog.dismiss();
                                    removeDialog(103);
                                }
                            }).setCancelable(false).show();
                }
            });
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Integer doInBackground(String... path)
        {
            RestHelperV110 restHelper = RestHelperV110.getInstance(SettingActivity.this);

            // Importing into the file's own categories needs CardWrite permission on the first
            // favourite category that has no parent. Without that permission the task stops before
            // touching files and returns -205.
            if (mIsUsingWcxfCategory)
            {
                String getFavoriteId = "";
                ArrayList<PublicCategory> getCategory = (ArrayList<PublicCategory>) PublicCategoryRepo.getInstance(SettingActivity.this ).getAllFavoriteCategoryList();

                for (PublicCategory ptr : getCategory)
                {
                    if( ptr.parentId == null )
                    {
                        getFavoriteId = ptr.id.toString();
                        break;
                    }
                }

                boolean hasPermission = WccUtilV110.checkPermission(SettingActivity.this, getFavoriteId, WSPermissionType.CardWrite);
                if( ! hasPermission )
                {
                    return -205;
                }
            }

            if (!mIsRetry)
            {
                // clean up the temp directory first
                CommonUtility.deleteFilesInDir(CommonUtility.getStorageTmpDirectory(SettingActivity.this));

                String filePath             = path[0];
                File wcxfFile               = new File(filePath);
                long fileSize               = wcxfFile.length();
                String FileName             = wcxfFile.getName();
                // Chunks are 1024 * 256 = 262144 bytes.
                long chunkSize              = 1024 * 256;

                // Opening the file, reading its root info into Global.mWCXFModel and closing it
                // again fills the header fields that supply CardCounts and FileID below.
                JNISDK_WCXF.OpenWCXFFile(filePath.getBytes(), 0);
                JNISDK_WCXF.GetRootInfo(Global.mWCXFModel);
                JNISDK_WCXF.CloseWCXFFile(0);
                //divide file into sub file with 256 KB and return sub file path to String<>
                ArrayList<String> subFiles = WCXF_Utility.devideFileWithSegSize(filePath, chunkSize, mContext);
                // A null list means splitting failed, and the task returns 0 without calling the
                // server.
                if(subFiles == null)
                    return 0;
                //compress sub files and return compressed file paths
                ArrayList<String> compressFiles = CommonUtility.compressMultipleFiles(subFiles);
                //delete sub files
                for (int i = 0; i < subFiles.size(); i++)
                {
                    File file = new File(subFiles.get(i));
                    if( file.exists() )
                    {
                        file.delete();
                    }
                }
                // The uncompressed sub-files are deleted before compressFiles is checked, so they
                // are gone even when compression fails.
                if(compressFiles == null)
                    return 0;

                mFileInfo = new WSFileInfo();
                mFileInfo.FileSize          = fileSize;
                mFileInfo.FileName          = FileName;
                mFileInfo.ChunkSize         = chunkSize;
                // The chunk total is the number of sub-files, which must match the number of
                // compressed chunks that the loop sends.
                mFileInfo.ChunkTotal        = subFiles.size();
                WSWCXFInfo wswcxfInfo       = new WSWCXFInfo();
                wswcxfInfo.CardCounts       = Global.mWCXFModel.mWCXFHeaderInfo.mCardCount;
                wswcxfInfo.FileID           = Global.mWCXFModel.mWCXFHeaderInfo.mFileID;
                // A missing or empty file id in the header falls back to the file name, so the
                // server always gets a non-empty FileID.
                if(wswcxfInfo.FileID == null || wswcxfInfo.FileID.length() == 0)
                    wswcxfInfo.FileID = FileName;
                wswcxfInfo.ByWCXFCategory   = mIsUsingWcxfCategory;
                if (!wswcxfInfo.IsValidInputParameter())
                    return 0;
                mFileInfo.WCXFInfo          = wswcxfInfo;
                // BeginUpload opens the upload and returns its token. A null reply returns 0, and
                // an unsuccessful one returns the server's RetCode.
                WSFileTokenResult tokenResult = restHelper.BeginUpload(mFileInfo);

                if(tokenResult != null)
                {
                    if (!tokenResult.Success)
                        return tokenResult.RetCode;
                }
                else
                    return 0;

                mUploadingInfo              = new WCCUploadingInfo();
                mUploadingInfo.FileName     = FileName;
                mUploadingInfo.CompressFiles = compressFiles;
                mUploadingInfo.Token        = tokenResult.Token;
                mUploadingInfo.Index        = 0;
                // Saving the token, chunk list and index 0 before any chunk is sent lets
                // QueryStatusTask and a later retry find this upload even if the task stops early.
                PreferenceInfo.getInstance().setWcxfUploadInfo(SettingActivity.this, mUploadingInfo);
            }
            else
            {
                WCCUploadingInfo info = PreferenceInfo.getInstance().getWcxfUploadInfo(SettingActivity.this);

                if(info!=null && info.Token!=null)
                {
                    // A retry first asks the server about the saved token. A failed query or
                    // missing saved info ends the task with 0.
                    WSFileResult fileResult = restHelper.QueryStatus(0, info.Token);

                    if(fileResult != null && fileResult.Success)
                    {
                        mUploadingInfo = PreferenceInfo.getInstance().getWcxfUploadInfo(SettingActivity.this);
                        // Status 0 opens a new upload from the earlier mFileInfo and restarts at
                        // chunk 0 with the new token while keeping the saved chunk files. For any
                        // other successful status the saved token and index are used as they are.
                        if (fileResult.Status == 0)
                        {
                            WSFileTokenResult fileTokenResult = restHelper.BeginUpload(mFileInfo);
                            if(fileTokenResult != null)
                            {
                                if (!fileTokenResult.Success)
                                    return fileTokenResult.RetCode;
                            }
                            else
                                return 0;

                            String getFileName = mUploadingInfo.FileName;
                            ArrayList<String> getCompressFiles = mUploadingInfo.CompressFiles;
                            mUploadingInfo = new WCCUploadingInfo();
                            mUploadingInfo.FileName = getFileName;
                            mUploadingInfo.CompressFiles = getCompressFiles;
                            mUploadingInfo.Token = fileTokenResult.Token;
                            mUploadingInfo.Index = 0;
                            PreferenceInfo.getInstance().setWcxfUploadInfo(SettingActivity.this, mUploadingInfo);
                        }
                    }
                    else
                        return 0;
                }
                else
                    return 0;
            }

            if (mUploadingInfo != null)
            {
                WSResult result;
                // The loop starts at the saved index. Because the index saved after each upload is
                // the chunk just sent, a resumed upload sends that chunk again before moving on.
                int i = mUploadingInfo.Index;
                while (i < mUploadingInfo.CompressFiles.size())
                {
                    // while paused, keep looping on the same chunk
                    if (!Global.mIsImportWXCFPaused)
                    {
                        WSChunk chunk = new WSChunk();
                        chunk.Token = mUploadingInfo.Token;
                        chunk.Index = i;
                        byte[] b;
                        //try to read file to byte[]
                        try {
                            // readFile returning null gives -5014, which onPostExecute turns into
                            // dialog 85. An IOException aborts the upload on the server and
                            // empties the temp directory.
                            b = CommonUtility.readFile(mUploadingInfo.CompressFiles.get(i));
                            if(b == null)
                                return -5014;
                            // Chunk bytes travel as one Base64 string. NO_WRAP leaves out line
                            // breaks, so the string holds only Base64 characters.
                            chunk.Bytes = Base64.encodeToString(b, Base64.NO_WRAP);
                        } catch (IOException e) {
                            e.printStackTrace();
                            abort();
                            return 0;
                        }
                        result = restHelper.UploadFile(chunk);

                        // A null reply ends with 0 and a failed one with the server's RetCode. The
                        // saved index then still points at the last chunk that succeeded, ready
                        // for a retry.
                        if(result == null)
                            return 0;
                        else if (!result.Success)
                            return result.RetCode;
                        else
                        {
                            mUploadingInfo.Index = i;
                            PreferenceInfo.getInstance().setWcxfUploadInfo(SettingActivity.this, mUploadingInfo);
                        }

                        // Progress is computed before i increments, so with 4 chunks the values
                        // are 0, 25, 50 and 75, and the dialog never shows 100 before the commit.
                        onProgressUpdate(i * 100 / mUploadingInfo.CompressFiles.size());
                        i++;
                    }
                }

                // Commit runs once every chunk has been sent and yields 1 on success, the server's
                // RetCode on failure, or 0 for a null reply.
                WSResult wsResult = restHelper.Commit(mUploadingInfo.Token);
                return (wsResult == null) ? 0 : (!wsResult.Success) ? wsResult.RetCode : 1;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // Whatever the result, the abort question, the progress dialog and both shared flags
            // are cleared, so a later import starts unpaused.
            if(mAskDialog != null)
                mAskDialog.dismiss();
            removeDialog(103);
            Global.mIsImportWXCFPaused      = false;
            Global.mIsImportWXCFCanceled    = false;
            if (result == 1)
            {
                // On success the local chunks are no longer needed and UploadWcxfService is
                // started. From API 26 on it must be started as a foreground service.
                CommonUtility.deleteFilesInDir(CommonUtility.getStorageTmpDirectory(SettingActivity.this));
                Toast.makeText( SettingActivity.this,
                                getResources().getString(R.string.common_file_uploaded_wait_sever),
                                Toast.LENGTH_LONG ).show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    startForegroundService(new Intent(SettingActivity.this, UploadWcxfService.class));
                }
                else
                {
                    startService(new Intent(SettingActivity.this, UploadWcxfService.class));
                }
            }
            else if (result == -205)
                showDialog(87);
            else
            {
                Toast.makeText( SettingActivity.this, getResources().getString(R.string.common_file_upload_failed ), Toast.LENGTH_LONG ).show();
                // After the failure toast, only -5009, -5008 and -5002 offer the retry dialog, and
                // only -5014 shows the file-not-found dialog. Other codes end with the toast
                // alone.
                switch (result)
                {
                    case -5009: case -5008: case -5002:
                        showDialog(83);
                        break;
                    case -5014:
                        showDialog(85);
                        break;
                }
            }


        }

        /**
         * Must be called before execute. It makes doInBackground resume from the saved upload info
         * instead of reading a path.
         */
        public void setRetry()
        {
            mIsRetry = true;
        }

        /**
         * Empties the local temp directory and, when a token exists, tells the server to drop the
         * upload. It is used by the abort button and when a chunk cannot be read.
         */
        private void abort()
        {
            CommonUtility.deleteFilesInDir(CommonUtility.getStorageTmpDirectory(SettingActivity.this));
            if (mUploadingInfo != null && mUploadingInfo.Token != null)
                RestHelperV110.getInstance(SettingActivity.this)
                        .Abort( mUploadingInfo.Token );
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            // Moves the horizontal bar to the percentage computed in doInBackground, on the scale
            // of 100 set for dialog 103.
            mImportWcxfProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled()
        {
            // AsyncTask calls this instead of onPostExecute after cancel, so the shared flags are
            // not reset here. The cancel flag stays set for onPause and onResume to see.
            Global.mIsImportWXCFCanceled    = true;
        }
    }
}
