/*
 * Presents the app's settings screen, where each row's click either flips a stored preference,
 * opens a managed dialog by numeric id from onCreateDialog, or starts another activity or
 * background task. Importing a WCXF file runs as a chain: QueryStatusTask checks any saved upload
 * token and posts the status to mQueryStatusHandler, which may start GetWCXFFileListTask; that
 * fills mPtrListFile and opens the picker (13), then the category question (86), and finally
 * ImportWCXFAndUploadTask. That task splits, compresses, uploads and commits the file in chunks,
 * saving its progress in preferences so a later retry can resume. Pause and cancel travel through
 * Global flags shared between the UI thread and the worker.
 */
package com.zenvetia.bcr.worldcard.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.wcxf.JNISDK_WCXF;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.FileUtils;
import com.zenvetia.bcr.worldcard.utility.LogCollector;
import com.zenvetia.bcr.worldcard.utility.LoginUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SettingUtility;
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
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Setting activity
 */
public class Setting extends Activity {

    private LinearLayout mPreviousLL = null;

    /**
     * Row containers found in init and wired in initClick; each row is the tap target, while the
     * check boxes and sub text views below only show state.
     */
    private LinearLayout mLogoutLL = null;
    private LinearLayout mServerLocationLL = null;
    private LinearLayout mChangePasswordLL = null;

    private LinearLayout mAutoUpdateLL = null;
    private LinearLayout mOnlyUpdateFromWIFILL = null;
    private LinearLayout mSortOrderLL = null;
    private LinearLayout mIndexModeLL = null;
    private LinearLayout mDockModeLL = null;

    private LinearLayout mOtherProductLL = null;
    private LinearLayout mHelpLL = null;
    private LinearLayout mAboutLL = null;
    private LinearLayout mFeedbackLL = null;
    private LinearLayout mImportWCXFLL = null;
    private LinearLayout mGeneralLL = null;

    private TextView mLogoutTV = null;
    private TextView mLogoutSubTV = null;
    private TextView mAutoUpdateSubTV = null;
    private TextView mOnlyUpdateFromWIFISubTV = null;
    private TextView mSortOrderSubTV = null;
    private TextView mIndexModeSubTV = null;
    private TextView mDockModeSubTV = null;

    /**
     * These boxes are never tapped directly; the row handlers flip them and write the new value to
     * PreferenceInfo.
     */
    private CheckBox mAutoUpdateCB = null;
    private CheckBox mOnlyUpdateFromWIFICB = null;
    private CheckBox mDockModeCB = null;

    /**
     * Kept in a field so the change-password listener's onEnd callback can dismiss the same dialog
     * it was built for.
     */
    private Dialog mChangePasswordDlg = null;
    /**
     * Rebuilt on every tap of the server row, so the edit box always starts from the currently
     * saved URL.
     */
    private Dialog mChangeServerUrlFlg = null;

    /**
     * Created in init and used by SendFeedbackAsyncTask, which collects the logs in the background
     * and then sends them.
     */
    private static LogCollector mLogCollector = null;

    /**
     * Receives messages from QueryStatusTask with what set to 1 and arg1 holding the server status
     * of the saved upload.
     */
    public Handler mQueryStatusHandler;

    /**
     * Result of the last file search; the picker dialog (13) builds its list from it, and dialog
     * 86 reads the chosen entry again when starting the upload.
     */
    private File[] mPtrListFile = null;
    /**
     * Position chosen in the picker; reset to 0 whenever the picker is built, so the first file
     * starts out preselected.
     */
    private int mSelectWcxfIndex = -1;
    private WcxfAdapter mWcxfListAdapter = null;
    /**
     * Created by onCreateDialog(103); ImportWCXFAndUploadTask reaches into it to replace the
     * cancel button's behaviour and to set progress.
     */
    private ProgressDialog mImportWcxfProgressDialog = null;
    /**
     * Set by the two buttons of dialog 86 before the upload task starts; doInBackground reads it
     * to decide on the permission check and on the ByWCXFCategory flag.
     */
    private boolean mIsUsingWcxfCategory;
    /**
     * Built during a fresh upload and read again on the retry path when the server reports status
     * 0 and a new token must be requested.
     */
    private WSFileInfo mFileInfo;
    /**
     * Turns a feedback-row tap into a SendFeedbackAsyncTask; it reacts only to the send_feedback
     * id.
     */
    private static Handler mHandler;

    @SuppressLint("HandlerLeak")
    private Handler mToastHandler = new Handler() {
        @Override
        public void handleMessage(Message aMsg) {
            String msg = (String) aMsg.obj;
            toast(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mToastErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message aMsg) {
            String description = (String) aMsg.obj;
            int errorCode = aMsg.what;
            if (description != null) {
                toast(description + ", errorCode = " + errorCode);
            } else {
                toast(WccUtilV110.translateRetCode(Setting.this, errorCode));
            }
        }
    };

    @Override
    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        mQueryStatusHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Messages with any other what are ignored.
                if (message.what == 1) {
                    switch (message.arg1) {
                        // Statuses 2 and 3 only warn that the server is still working, so no new
                        // import can begin; status 4 and every other value, including the 5
                        // QueryStatusTask sends when there is no saved token or the query fails,
                        // go on to search for files.
                        case 2:
                        case 3:
                            Toast.makeText(Setting.this, getResources().getString(R.string.common_sever_processing), Toast.LENGTH_LONG).show();
                            break;
                        case 4: {
                            GetWCXFFileListTask listWcxfFile = new GetWCXFFileListTask();
                            listWcxfFile.execute();
                            break;
                        }
                        default:
                            new GetWCXFFileListTask().execute();
                            break;
                    }
                }
            }
        };
        // Assigned anew on each onCreate, so it always targets the current activity instance.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message aMsg) {
                if (aMsg.what == R.id.send_feedback) {
                    new SendFeedbackAsyncTask().execute();
                }
            }
        };
        // init must run first because initClick attaches listeners to the views that init looks
        // up.
        init();
        initClick();
    }

    private void init() {
        mLogCollector = new LogCollector(this);
        Define.getAppVersion(this);

        mPreviousLL = (LinearLayout) findViewById(R.id.linearLayout_back_button);
        mLogoutLL = (LinearLayout) findViewById(R.id.logout_linearlayout);
        mServerLocationLL = (LinearLayout) findViewById(R.id.server_linearlayout);
        mChangePasswordLL = (LinearLayout) findViewById(R.id.change_password_linearlayout);
        mAutoUpdateLL = (LinearLayout) findViewById(R.id.auto_update_linearlayout);
        mOnlyUpdateFromWIFILL = (LinearLayout) findViewById(R.id.update_from_wifi_linearlayout);
        mSortOrderLL = (LinearLayout) findViewById(R.id.sort_order_linearlayout);
        mIndexModeLL = (LinearLayout) findViewById(R.id.index_mode_linearlayout);
        mDockModeLL = (LinearLayout) findViewById(R.id.dock_mode_linearlayout);
        mOtherProductLL = (LinearLayout) findViewById(R.id.other_product_linearlayout);
        mHelpLL = (LinearLayout) findViewById(R.id.help_linearlayout);
        mAboutLL = (LinearLayout) findViewById(R.id.about_linearlayout);
        mFeedbackLL = (LinearLayout) findViewById(R.id.feedback_linearlayout);

        mImportWCXFLL = (LinearLayout) findViewById(R.id.wcxf_linearlayout);
        mGeneralLL = (LinearLayout) findViewById(R.id.general_linearlayout);

        mAutoUpdateCB = (CheckBox) findViewById(R.id.auto_update_checkbox);
        mOnlyUpdateFromWIFICB = (CheckBox) findViewById(R.id.update_from_wifi_checkbox);
        mDockModeCB = (CheckBox) findViewById(R.id.dock_mode_checkbox);

        mAutoUpdateSubTV = (TextView) findViewById(R.id.auto_update_textView);
        mOnlyUpdateFromWIFISubTV = (TextView) findViewById(R.id.update_from_wifi_textview);
        mSortOrderSubTV = (TextView) findViewById(R.id.sort_order_textview);
        mIndexModeSubTV = (TextView) findViewById(R.id.index_mode_textview);
        mDockModeSubTV = (TextView) findViewById(R.id.dock_mode_textview);
        mLogoutTV = (TextView) findViewById(R.id.logout_textview);
        mLogoutSubTV = (TextView) findViewById(R.id.logout_sub_textview);

        // The logout row's title is the logout label plus a space and the account name that
        // AccountManagerV110 reports.
        String name = getResources().getString(R.string.main_setting_logout_title);
        name += " " + AccountManagerV110.getInstance(this).getOldAccountName();

        mLogoutTV.setText(name);

        // The last sync time is shown only when one is stored; otherwise the sub text keeps its
        // layout default and visibility.
        Date lastSyncTime = PreferenceInfo.getInstance().getLastSyncTime(this);
        if (lastSyncTime != null) {
            mLogoutSubTV.setText(lastSyncTime.toString());
            mLogoutSubTV.setVisibility(View.VISIBLE);
        }

        // Stored index modes 0 to 6 map to their summary strings; note that 5 shows the English
        // summary and 6 the Thai one. Any other value leaves the text unchanged.
        int indexMode = PreferenceInfo.getInstance().getIndexMode(this);
        if (indexMode == 0) {
            mIndexModeSubTV.setText(getResources().getString(R.string.main_setting_operating_hanpin));
        } else if (indexMode == 1) {
            mIndexModeSubTV.setText(getResources().getString(R.string.main_setting_operating_zhuyin));
        } else if (indexMode == 2) {
            mIndexModeSubTV.setText(getResources().getString(R.string.main_setting_operating_stroke));
        } else if (indexMode == 3) {
            mIndexModeSubTV.setText(getResources().getString(R.string.Menu_setting_index_mode_japanese_summary));
        } else if (indexMode == 4) {
            mIndexModeSubTV.setText(getResources().getString(R.string.Menu_setting_index_mode_korean_summary));
        } else if (indexMode == 6) {
            mIndexModeSubTV.setText(getResources().getString(R.string.Menu_setting_index_mode_thai_summary));
        } else if (indexMode == 5) {
            mIndexModeSubTV.setText(getResources().getString(R.string.Menu_index_mode_english_summary));
        }


        // The stored sort choice is used directly as an array index, so it must lie within
        // SORTBY_ARRAY; the sort dialog only ever stores a position from that same array.
        String[] ptrLabels = this.getResources().getStringArray(R.array.SORTBY_ARRAY);
        int which = PreferenceInfo.getInstance().getSortBy(this);
        mSortOrderSubTV.setText(ptrLabels[which]);

        mAutoUpdateCB.setChecked(PreferenceInfo.getInstance().isAutoSync(this));

        int accountType = LoginUtility.getLoginType(this);
        // For login type 1 the password row is disabled, so taps on it do not reach its click
        // listener.
        if (accountType == 1) {
            mChangePasswordLL.setEnabled(false);
        }

        mDockModeCB.setChecked(PreferenceInfo.getInstance().getDockModeValue(this));
        // On tablets the dock row is hidden, though its check box is still loaded from preferences
        // above.
        if (CommonUtility.isTablet(this)) {
            mDockModeLL.setVisibility(View.GONE);
        }


        mOnlyUpdateFromWIFICB.setChecked(PreferenceInfo.getInstance().isWifiOnly(this));
        // The sub text helpers read the check box state, so they must run after the boxes have
        // been set.
        setOnlyUpdateFromWifiSubTVStatus();
        setAutoUpdateSubTVStatus();
        setDockModeSubTVStatus();
    }

    private void initClick() {
        mPreviousLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLogoutLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 65 makes onCreateDialog build the logout confirmation.
                showDialog(65);
            }
        });

        mServerLocationLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChangeServerUrlFlg = CreateUrlDLG();
                mChangeServerUrlFlg.show();
            }
        });

        mChangePasswordLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same three-way network check guards password change, the other-products page
                // and WCXF import: proceed if the network can be used, warn about the Wi-Fi-only
                // setting if only a mobile connection is up, or report no network at all.
                if (CommonUtility.canUseNetwork(Setting.this)) {
                    mChangePasswordDlg = createChangePasswdDlg();
                    mChangePasswordDlg.show();
                } else if (CommonUtility.checkInternetConnection(Setting.this) && CommonUtility.is3GConnected(Setting.this)) {
                    toast(getResources().getString(R.string.msg_network_only_wifi_network));
                } else {
                    toast(getResources().getString(R.string.msg_network_no_network_warning));
                }
            }
        });

        mAutoUpdateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's state before the tap decides everything: the stored value becomes its
                // inverse.
                boolean isChecked = mAutoUpdateCB.isChecked();

                //Switch on and off
                mAutoUpdateCB.setChecked(!isChecked);

                PreferenceInfo.getInstance().setAutoSync(Setting.this, !isChecked);

                // Only turning auto update off touches the global timers, which are cancelled
                // here; turning it on just stores the flag and does not restart them.
                if (isChecked) {
                    Global.mAutoSyncTimer.cancel();
                    Global.mAutoUploadTimer.cancel();
                }

                setAutoUpdateSubTVStatus();
            }
        });

        mOnlyUpdateFromWIFILL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern as auto update: flip the box, store the inverse of the old
                // state, then refresh the sub text.
                boolean isChecked = mOnlyUpdateFromWIFICB.isChecked();

                mOnlyUpdateFromWIFICB.setChecked(!isChecked);
                PreferenceInfo.getInstance().setIsWifiOnly(Setting.this, !isChecked);

                setOnlyUpdateFromWifiSubTVStatus();
            }
        });

        mSortOrderLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 21 opens the sort-order list.
                Setting.this.showDialog(21);
            }
        });

        mIndexModeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 88 opens the index-mode list.
                Setting.this.showDialog(88);
            }
        });

        mDockModeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the box stores the new dock mode, and the sub text then switches
                // between the automatic and manual labels.
                boolean isChecked = mDockModeCB.isChecked();

                mDockModeCB.setChecked(!isChecked);
                PreferenceInfo.getInstance().setDockModeValue(Setting.this, !isChecked);

                setDockModeSubTVStatus();
            }
        });

        mOtherProductLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtility.canUseNetwork(Setting.this)) {
                    Intent intent = new Intent(Setting.this, AdvertisementActivity.class);
                    startActivity(intent);
                } else if (CommonUtility.checkInternetConnection(Setting.this) && CommonUtility.is3GConnected(Setting.this)) {
                    toast(getResources().getString(R.string.msg_network_only_wifi_network));
                } else {
                    toast(getResources().getString(R.string.msg_network_no_network_warning));
                }
            }
        });

        mHelpLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the online help screen through the shared CommonUtility helper.
                CommonUtility.startActivity(Setting.this, OnlineHelpActivity.class, false);
            }
        });

        mAboutLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown as a DialogFragment under the tag "play", so the fragment manager owns its
                // lifecycle.
                AboutPlayFragment aboutDialog = new AboutPlayFragment();
                aboutDialog.show(Setting.this.getFragmentManager(), "play");
            }
        });

        mFeedbackLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is routed through mHandler, which then starts SendFeedbackAsyncTask.
                mHandler.sendEmptyMessage(R.id.send_feedback);
            }
        });

        mImportWCXFLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtility.canUseNetwork(Setting.this)) {
                    // The import begins with a status query, so an upload the server is still
                    // working on blocks a new one.
                    new QueryStatusTask().execute();
                } else if (CommonUtility.checkInternetConnection(Setting.this) && CommonUtility.is3GConnected(Setting.this)) {
                    toast(getResources().getString(R.string.msg_network_only_wifi_network));
                } else {
                    toast(getResources().getString(R.string.msg_network_no_network_warning));
                }
            }
        });
    }

    /**
     * Each of these three helpers mirrors its check box into the sub text and has to be called
     * after any setChecked.
     */
    private void setOnlyUpdateFromWifiSubTVStatus() {
        if (mOnlyUpdateFromWIFICB.isChecked()) {
            mOnlyUpdateFromWIFISubTV.setText(getResources().getString(R.string.common_yes_label));
        } else {
            mOnlyUpdateFromWIFISubTV.setText(getResources().getString(R.string.common_no_label));
        }
    }

    private void setAutoUpdateSubTVStatus() {
        if (mAutoUpdateCB.isChecked()) {
            mAutoUpdateSubTV.setText(getResources().getString(R.string.common_yes_label));
        } else {
            mAutoUpdateSubTV.setText(getResources().getString(R.string.common_no_label));
        }
    }

    private void setDockModeSubTVStatus() {
        if (mDockModeCB.isChecked()) {
            mDockModeSubTV.setText(getResources().getString(R.string.main_setting_dock_mode_auto));
        } else {
            mDockModeSubTV.setText(getResources().getString(R.string.main_setting_dock_mode_manual));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        if (id == 21) {
            dialog = CreateSortbyDLG();
        } else if (id == 65) {
            dialog = CreateLogoutDLG();
        } else if (id == 111) {
            // Id 111 is the indeterminate, non-cancelable wait shown while GetWCXFFileListTask
            // searches storage.
            ProgressDialog alertDialog = new ProgressDialog(this);

            dialog = alertDialog;

            if (alertDialog != null) {
                alertDialog.setMessage(getResources().getString(R.string.cardholder_search_wcxf_wait));
                alertDialog.setIndeterminate(true);
                alertDialog.setCancelable(false);
            }
        } else if (id == 13) {
            String path = getApplicationInfo().dataDir + File.separator;
            JNISDK_LITE.GetCount(path.getBytes(), 2);
            // The picker always opens with the first entry selected, whatever was chosen last
            // time.
            mSelectWcxfIndex = 0;

            // With no files found, or with a null list when no SD card is mounted, an information
            // dialog is built instead of the picker.
            if (mPtrListFile != null && mPtrListFile.length > 0) {
                mWcxfListAdapter = new WcxfAdapter(this, R.layout.wcxf_list_item, mPtrListFile);

                dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cardholder_import_wcxf_title)).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) {
                        // Back removes the cached dialog so it is rebuilt next time; returning
                        // false lets the default back handling still dismiss it.
                        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                            removeDialog(13);
                        }
                        return false;
                    }
                }).setSingleChoiceItems(mWcxfListAdapter, mSelectWcxfIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        mSelectWcxfIndex = aWhich;
                        // A file row is read again from mPtrListFile by position, so the list must
                        // not change while the picker is open.
                        File checkFile = new File(mPtrListFile[mSelectWcxfIndex].getAbsolutePath());

                        // The limit is 300 × 1024 × 1024 = 314,572,800 bytes; larger files only
                        // produce a toast.
                        if (checkFile != null && checkFile.length() > 300 * 1024 * 1024) {
                            Toast.makeText(Setting.this, getResources().getString(R.string.common_file_size_too_large), Toast.LENGTH_LONG).show();
                        } else if (checkFile != null && checkFile.exists()) {
                            // The check wants free space of at least 2.2 times the file size, room
                            // for the segments and their compressed copies. For example, a 100 MiB
                            // file needs about 220 MiB free; otherwise only a toast appears and
                            // the category dialog (86) is not shown.
                            float sdCardFreeSize = (float) CommonUtility.getSDCardFreeSize();
                            if (sdCardFreeSize < checkFile.length() * 2.2f) {
                                Toast.makeText(Setting.this, getResources().getString(R.string.common_sd_card_not_enough_space), Toast.LENGTH_LONG).show();
                            } else {
                                showDialog(86);
                            }
                        }
                        // The picker is removed after every choice, including rejected ones, so
                        // the user has to tap the import row again to pick another file.
                        removeDialog(13);
                    }
                }).create();
            } else {
                dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cardholder_import_wcxf_title)).setMessage(getResources().getString(R.string.cardholder_msg_no_wcxf_string)).setPositiveButton(getResources().getString(R.string.common_yes_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        // Confirming the message only discards the cached dialog so a later search
                        // can show a fresh result.
                        removeDialog(13);
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) {
                        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                            removeDialog(13);
                        }
                        return false;
                    }
                }).create();
            }
        } else if (id == 88) {
            // Id 88 is built by CreateIndexModebyDLG.
            dialog = CreateIndexModebyDLG();
        } else if (id == 86) {
            // The positive "Yes" button keeps the file's own categories (true), and the negative
            // "No" button uses the app's categories (false).
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.cardholder_import_wcxf_title)
                    .setMessage(R.string.use_origin_category)
                    .setPositiveButton(getResources().getString(R.string.common_yes_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The flag must be set before execute because the task's background
                            // step reads it. Keeping the screen on stops the display from sleeping
                            // during a long upload.
                            mIsUsingWcxfCategory = true;
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            Toast.makeText(Setting.this, getResources().getString(R.string.cardholder_import_wcxf_wait), Toast.LENGTH_LONG).show();
                            new ImportWCXFAndUploadTask().execute(mPtrListFile[mSelectWcxfIndex].getAbsolutePath());
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton(getResources().getString(R.string.common_no_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            mIsUsingWcxfCategory = false;
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            Toast.makeText(Setting.this, getResources().getString(R.string.cardholder_import_wcxf_wait), Toast.LENGTH_LONG).show();
                            new ImportWCXFAndUploadTask().execute(mPtrListFile[mSelectWcxfIndex].getAbsolutePath());
                            dialogInterface.dismiss();
                        }
                    }).create();
        } else if (id == 103) {
            // Id 103 is a horizontal bar from 0 to 100. Its cancel button gets an empty listener
            // here only so the button exists; ImportWCXFAndUploadTask replaces its click handling
            // once the dialog is shown.
            mImportWcxfProgressDialog = new ProgressDialog(this);
            if (mImportWcxfProgressDialog != null) {
                mImportWcxfProgressDialog.setMessage(getResources().getString(R.string.cardholder_import_wcxf_wait));
                mImportWcxfProgressDialog.setIndeterminate(false);
                mImportWcxfProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mImportWcxfProgressDialog.setCanceledOnTouchOutside(false);
                mImportWcxfProgressDialog.setCancelable(false);
                mImportWcxfProgressDialog.setMax(100);
                mImportWcxfProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.common_cancel_label),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
            dialog = mImportWcxfProgressDialog;
        } else if (id == 61) {
            // Id 61 is the "connecting" spinner shown by the change-password listener's onBegin
            // and removed by onEnd, onSuccess or onError.
            dialog = ProgressDialog.show(this, null, getString(R.string.login_message_connecting), true);
        } else if (id == 83) {
            // Retry prompt after certain upload failures. The positive button, labelled No, gives
            // up and deletes the temporary chunks; the negative Retry button runs a new task in
            // retry mode without a path, because that mode works only from the saved upload info.
            dialog = new AlertDialog.Builder(this).setCancelable(false)
                    .setMessage(getResources().getString(R.string.setting_import_failed_ask_retry)).setPositiveButton(R.string.common_no_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            CommonUtility.deleteFilesInDir(CommonUtility.getStorageTmpDirectory(Setting.this));
                        }
                    }).setNegativeButton(R.string.Com_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ImportWCXFAndUploadTask task = new ImportWCXFAndUploadTask();
                            task.setRetry();
                            task.execute();
                        }
                    }).create();
        } else if (id == 85) {
            // Id 85 is shown when a compressed chunk cannot be read back (result -5014).
            dialog = new AlertDialog.Builder(this).setCancelable(false)
                    .setMessage(getResources().getString(R.string.main_setting_file_notfound_warning)).setPositiveButton(R.string.common_ok_label, null).create();
        } else if (id == 87) {
            // Id 87 is shown when the category permission check fails (result -205).
            dialog = new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.cardholder_load_permission_denied))
                    .setPositiveButton(getResources().getString(R.string.common_ok_label), null).create();
        }

        // Any id not handled above yields null.
        return dialog;
    }

    /**
     * The positive button, labelled No, only closes the dialog. The negative button logs out,
     * marks that a new login is needed, clears keep-signed-in and finishes this screen.
     */
    private Dialog CreateLogoutDLG() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(R.string.main_setting_logout_title);
        dialog.setMessage(R.string.main_setting_logout_message);
        dialog.setPositiveButton(R.string.common_no_label, null);
        dialog.setNegativeButton(R.string.main_setting_logout_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AccountManagerV110 accountManager = AccountManagerV110.getInstance(Setting.this);

                accountManager.logout();
                Global.mReLogin = true;
                LoginUtility.setKeepSignIn(Setting.this, false);
                finish();
            }
        });
        return dialog.create();
    }

    private Dialog CreateUrlDLG() {
        final EditText urlEdit = new EditText(this);
        final AccountManagerV110 accountManager = AccountManagerV110.getInstance(this);
        final WSAccount_v101 account = accountManager.getAccountInfo();

        urlEdit.setSingleLine();
        // The edit box starts with the saved URL and the cursor at its end.
        urlEdit.setText(account.CloudURL);
        urlEdit.setSelection(account.CloudURL.length());

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(R.string.login_url).setView(urlEdit).setNegativeButton(getResources().getString(R.string.common_done_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String cloudURL = urlEdit.getText().toString();

                if (cloudURL != null && !cloudURL.equals(account.CloudURL)) {
                    if (cloudURL.indexOf("https://") != 0 && cloudURL.indexOf("http://") != 0) {
                        cloudURL = "https://" + cloudURL;
                    }
                    account.CloudURL = cloudURL;
                    // Saving a new server forces a fresh sign-in: keep-signed-in is cleared, the
                    // relogin flag is set, and the screen closes.
                    accountManager.saveAccountInfo(account);
                    LoginUtility.setKeepSignIn(Setting.this, false);
                    Global.mReLogin = true;
                    finish();
                }
            }
        }).setPositiveButton(getResources().getString(R.string.common_cancel_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The button labelled Cancel puts the saved URL back into the edit box.
                urlEdit.setText(account.CloudURL);
            }
        });

        return dialog.create();
    }

    private Dialog createChangePasswdDlg() {
        Dialog dlg = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog);

        dlg.setTitle(R.string.change_passwd_label);

        // LoginUtility builds the form and reports progress through these callbacks; results are
        // toasted through the handlers, so the toast runs on the thread that owns them.
        dlg.setContentView(LoginUtility.getChangePasswdView(this, new LoginUtility.OnChangePasswordListener() {
            @Override
            public void onBegin() {
                showDialog(61);
            }

            @Override
            public void onEnd() {
                removeDialog(61);
                // onEnd also closes the password dialog itself, not just the spinner.
                mChangePasswordDlg.dismiss();
            }

            @Override
            public void onSuccess() {
                mToastHandler.obtainMessage(0, getResources().getString(R.string.change_passwd_success)).sendToTarget();
                removeDialog(61);
            }

            @Override
            public void onError(int errorCode, String description) {
                mToastErrorHandler.obtainMessage(errorCode, description).sendToTarget();
                removeDialog(61);
            }
        }), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The window is stretched to full width after the content is set, so the form is not
        // squeezed to the dialog's default width.
        Window window = dlg.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        return dlg;
    }

    private Dialog CreateSortbyDLG() {
        String[] ptrLabels = this.getResources().getStringArray(R.array.SORTBY_ARRAY);
        AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(R.string.main_setting_operating_sortby_title);

        alert.setItems(ptrLabels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialog, int aWhich) {
                // A reload is requested only when the chosen position differs from the sort type
                // currently in use; the choice is stored either way.
                if (Global.mDefaultSortType != aWhich) {
                    Global.mIsReloadData = true;
                    Global.mDefaultSortType = aWhich;
                }
                PreferenceInfo.getInstance().setSortBy(Setting.this, aWhich);

                String[] ptrLabels = getResources().getStringArray(R.array.SORTBY_ARRAY);
                // The label is looked up by the same position, so it matches the array order of
                // SORTBY_ARRAY.
                mSortOrderSubTV.setText(ptrLabels[aWhich]);
                // Removing the dialog on select and on cancel makes it rebuild each time it is
                // shown.
                removeDialog(21);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                removeDialog(21);
            }
        });
        return alert.create();
    }

    private Dialog CreateIndexModebyDLG() {
        Define.getAppVersion(this);
        PreferenceInfo.getInstance().getIndexMode(Setting.this);
        String[] ptrLabels = this.getResources().getStringArray(R.array.MAIN_SETTING_INDEX_ARRAY);
        AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(R.string.main_setting_operating_index_title);

        alert.setItems(ptrLabels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialog, int aWhich) {
                int index = aWhich;

                Define.getAppVersion(Setting.this);
                // The old mode is read before the new one is stored, so the comparison further
                // down can tell whether anything changed.
                int oldIndexMode = PreferenceInfo.getInstance().getIndexMode(Setting.this);

                // Marks that an index mode has been chosen explicitly, then stores the list
                // position as the mode.
                PreferenceInfo.getInstance().setHasIndexMode(Setting.this, true);
                PreferenceInfo.getInstance().setIndexMode(Setting.this, index);


                // The list position is not the sort language value: for example position 3
                // (Japanese) stores mSortLanguage 2 and position 5 (English) stores 0. Positions
                // outside 0 to 6 leave both the language and the sub text unchanged.
                if (index == 0) {
                    Global.mSortLanguage = 4; // hanpin
                    mIndexModeSubTV.setText(getResources().getString(R.string.main_setting_operating_hanpin));
                } else if (index == 1) {
                    Global.mSortLanguage = 3;
                    mIndexModeSubTV.setText(getResources().getString(R.string.main_setting_operating_zhuyin));
                } else if (index == 2) {
                    Global.mSortLanguage = 6;
                    mIndexModeSubTV.setText(getResources().getString(R.string.main_setting_operating_stroke));
                } else if (index == 3) {
                    Global.mSortLanguage = 2; // japanese
                    mIndexModeSubTV.setText(getResources().getString(R.string.Menu_setting_index_mode_japanese_summary));
                } else if (index == 4) {
                    Global.mSortLanguage = 1; // korean
                    mIndexModeSubTV.setText(getResources().getString(R.string.Menu_setting_index_mode_korean_summary));
                } else if (index == 6) {
                    Global.mSortLanguage = 5; //thai
                    mIndexModeSubTV.setText(getResources().getString(R.string.Menu_setting_index_mode_thai_summary));
                } else if (index == 5) {
                    Global.mSortLanguage = 0; // english
                    mIndexModeSubTV.setText(getResources().getString(R.string.Menu_index_mode_english_summary));
                }
                // Any selected card is cleared after a mode choice, even when the mode did not
                // change.
                Global.mSelectedCardID = "";

                // A data reload is requested only when the mode actually changed.
                if (oldIndexMode != index) {
                    Global.mIsReloadData = true;
                }

                removeDialog(88);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                removeDialog(88);
            }
        });
        return alert.create();
    }

    private File[] getWCXFFileList() {
        String path = Environment.getExternalStorageDirectory() + "/";
        // Searches from the root of external storage; the result becomes the picker's list.
        return FileUtils.FindFiles(this, path, 0);
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private class GetWCXFFileListTask extends AsyncTask<Void, Integer, File[]> {

        @Override
        protected File[] doInBackground(Void... params) {
            File[] ptrListFile = null;
            // Without a mounted SD card the task returns null, which makes the picker show its "no
            // file" message.
            if (CommonUtility.hasMountedSDCard()) {
                ptrListFile = getWCXFFileList();
            }

            return ptrListFile;
        }

        @Override
        protected void onPreExecute() {
            // The search runs behind dialog 111, which onPostExecute removes before the picker is
            // shown.
            showDialog(111);
        }

        @Override
        protected void onPostExecute(File... params) {
            // With varargs the array arrives as is, so a null result stays null in mPtrListFile.
            mPtrListFile = params;
            removeDialog(111);
            showDialog(13);
        }
    }

    /**
     * Runs one upload either fresh, from a file path, or in retry mode, from the info saved in
     * preferences. It returns 1 on success, 0 on a local or null-response failure, -205 for
     * missing permission, -5014 for an unreadable chunk, or the server's RetCode.
     */
    private class ImportWCXFAndUploadTask extends AsyncTask<String, Integer, Integer> {
        /**
         * Token, compressed chunk paths and next index for this run; abort uses its token to tell
         * the server to drop the upload.
         */
        private WCCUploadingInfo mUploadingInfo = null;
        private AlertDialog mAskDialog = null;
        /**
         * Chosen through setRetry before execute; doInBackground picks its branch from it.
         */
        private boolean mIsRetry = false;

        @Override
        protected void onPreExecute() {
            // showDialog(103) also shows the dialog, which getButton needs in order to return the
            // button. Setting the button's own OnClickListener replaces the dialog's usual
            // behaviour, so a tap no longer dismisses it.
            showDialog(103);

            Button button = mImportWcxfProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap pauses the worker first; the ask dialog then chooses between resuming
                    // and aborting.
                    Global.mIsImportWXCFCanceled = false;
                    Global.mIsImportWXCFPaused = true;
                    mAskDialog = new AlertDialog.Builder(Setting.this).setTitle(getResources().getString(R.string.setting_import_ask_abort)).setPositiveButton(getResources().getString(R.string.common_no_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface aDialog, int aWhich) {
                            // Clearing the pause lets the worker loop go on sending chunks.
                            Global.mIsImportWXCFPaused = false;
                        }
                    }).setNegativeButton(getResources().getString(R.string.common_cancel_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface aDialog, int aWhich) {
                            // Abort deletes the temp chunks and tells the server to drop the
                            // token. The worker loop sees the cancel flag and stops.
                            Global.mIsImportWXCFCanceled = true;
                            ImportWCXFAndUploadTask.this.abort();
                            mImportWcxfProgressDialog.dismiss();
                            removeDialog(103);
                        }
                    }).setCancelable(false).show();
                }
            });
        }

        @Override
        protected Integer doInBackground(String... path) {
            RestHelperV110 restHelper = RestHelperV110.getInstance(Setting.this);

            // Keeping the file's own categories needs write permission on the first favourite
            // category without a parent. If none is found the id stays empty and is still passed
            // to the check.
            if (mIsUsingWcxfCategory) {
                String favoriteId = "";
                ArrayList<PublicCategory> categories = (ArrayList<PublicCategory>) PublicCategoryRepo.getInstance(Setting.this).getAllFavoriteCategoryList();
                for (PublicCategory ptr : categories) {
                    if (ptr.parentId == null) {
                        favoriteId = ptr.id.toString();
                        break;
                    }
                }
                boolean hasPermission = WccUtilV110.checkPermission(Setting.this, favoriteId, WSPermissionType.CardWrite);
                if (!hasPermission) {
                    // -205 is caught in onPostExecute, which shows the permission-denied dialog
                    // instead of the usual failure toast.
                    return -205;
                }
            }

            if (!mIsRetry) {
                // A fresh run starts by clearing the temporary directory left over by any earlier
                // import.
                CommonUtility.deleteFilesInDir(CommonUtility.getStorageTmpDirectory(Setting.this));

                String filePath = path[0];
                File wcxfFile = new File(filePath);
                long fileSize = wcxfFile.length();
                String FileName = wcxfFile.getName();
                // Files are split into 1024 × 256 = 262,144-byte segments.
                long chunkSize = 1024 * 256;

                // Reads the file's header into Global.mWCXFModel; the card count and file id sent
                // to the server come from there.
                JNISDK_WCXF.OpenWCXFFile(filePath.getBytes(), 0);
                JNISDK_WCXF.GetRootInfo(Global.mWCXFModel);
                JNISDK_WCXF.CloseWCXFFile(0);

                ArrayList<String> subFiles = WCXF_Utility.devideFileWithSegSize(filePath, chunkSize, Setting.this);
                if (subFiles == null) {
                    return 0;
                }

                // The plain segments are deleted once compression is done, whether or not it
                // succeeded; only the compressed copies are kept.
                ArrayList<String> compressFiles = CommonUtility.compressMultipleFiles(subFiles);
                for (int i = 0; i < subFiles.size(); i++) {
                    File file = new File(subFiles.get(i));
                    if (file.exists()) {
                        file.delete();
                    }
                }

                if (compressFiles == null) {
                    return 0;
                }
                mFileInfo = new WSFileInfo();
                mFileInfo.FileSize = fileSize;
                mFileInfo.FileName = FileName;
                mFileInfo.ChunkSize = chunkSize;
                // ChunkTotal counts the segments, which equals the number of compressed files
                // uploaded below.
                mFileInfo.ChunkTotal = subFiles.size();

                WSWCXFInfo wswcxfInfo = new WSWCXFInfo();
                wswcxfInfo.CardCounts = Global.mWCXFModel.mWCXFHeaderInfo.mCardCount;
                wswcxfInfo.FileID = Global.mWCXFModel.mWCXFHeaderInfo.mFileID;
                // A header without a file id falls back to the file name.
                if (wswcxfInfo.FileID == null || wswcxfInfo.FileID.length() == 0) {
                    wswcxfInfo.FileID = FileName;
                }
                wswcxfInfo.ByWCXFCategory = mIsUsingWcxfCategory;

                if (!wswcxfInfo.IsValidInputParameter()) {
                    return 0;
                }
                mFileInfo.WCXFInfo = wswcxfInfo;

                // The server hands out a token that identifies this upload in every later chunk,
                // commit, status query and abort.
                WSFileTokenResult tokenResult = restHelper.BeginUpload(mFileInfo);

                if (tokenResult == null) {
                    return 0;
                }

                if (!tokenResult.Success) {
                    return tokenResult.RetCode;
                }

                mUploadingInfo = new WCCUploadingInfo();
                mUploadingInfo.FileName = FileName;
                mUploadingInfo.CompressFiles = compressFiles;
                mUploadingInfo.Token = tokenResult.Token;
                mUploadingInfo.Index = 0;

                // Saving the upload info here is what allows QueryStatusTask and a later retry to
                // find the token again.
                PreferenceInfo.getInstance().setWcxfUploadInfo(Setting.this, mUploadingInfo);
            } else {
                WCCUploadingInfo info = PreferenceInfo.getInstance().getWcxfUploadInfo(Setting.this);
                if (info == null || info.Token == null) {
                    return 0;
                }

                // The saved token is checked with the server before anything is resent; any
                // failure ends the retry with 0.
                WSFileResult fileResult = restHelper.QueryStatus(0, info.Token);

                if (fileResult == null || !fileResult.Success) {
                    return 0;
                }

                mUploadingInfo = PreferenceInfo.getInstance().getWcxfUploadInfo(Setting.this);

                // Status 0 means a new token is requested with mFileInfo and sending restarts at
                // chunk 0, using the same compressed files.
                if (fileResult.Status == 0) {
                    WSFileTokenResult tokenResult = restHelper.BeginUpload(mFileInfo);

                    if (tokenResult == null) {
                        return 0;
                    }

                    if (!tokenResult.Success) {
                        return tokenResult.RetCode;
                    }
                    String fileName = mUploadingInfo.FileName;
                    ArrayList<String> compressFiles = mUploadingInfo.CompressFiles;
                    mUploadingInfo = new WCCUploadingInfo();
                    mUploadingInfo.FileName = fileName;
                    mUploadingInfo.CompressFiles = compressFiles;
                    mUploadingInfo.Token = tokenResult.Token;
                    mUploadingInfo.Index = 0;
                    PreferenceInfo.getInstance().setWcxfUploadInfo(Setting.this, mUploadingInfo);
                }
            }

            if (mUploadingInfo != null) {
                // While paused, the same chunk index is retried until resumed
                for (int i = mUploadingInfo.Index; i < mUploadingInfo.CompressFiles.size(); ) {
                    // Cancellation is checked at the top of every pass, so it also ends a paused
                    // loop.
                    if (Global.mIsImportWXCFCanceled) {
                        return 0;
                    }
                    if (!Global.mIsImportWXCFPaused) {
                        WSChunk chunk = new WSChunk();
                        chunk.Token = mUploadingInfo.Token;
                        chunk.Index = i;

                        try {
                            // Each compressed chunk is sent as Base64 without line breaks. A chunk
                            // that cannot be read ends the run with -5014, which shows the
                            // file-not-found dialog.
                            byte[] bytes = CommonUtility.readFile(mUploadingInfo.CompressFiles.get(i));
                            if (bytes == null) {
                                return -5014;
                            }
                            chunk.Bytes = Base64.encodeToString(bytes, Base64.NO_WRAP);
                        } catch (IOException e) {
                            e.printStackTrace();
                            abort();
                            return 0;
                        }

                        WSResult uploadResult = restHelper.UploadFile(chunk);

                        if (uploadResult == null) {
                            return 0;
                        }

                        if (!uploadResult.Success) {
                            return uploadResult.RetCode;
                        }
                        // Index stores the chunk just sent and is saved after each success, so a
                        // resumed run begins by sending that chunk again.
                        mUploadingInfo.Index = i;
                        PreferenceInfo.getInstance().setWcxfUploadInfo(Setting.this, mUploadingInfo);
                        // Progress is i × 100 / chunk count in integer math; with 8 chunks,
                        // sending chunk 3 shows 3 × 100 / 8 = 37.
                        onProgressUpdate(i * 100 / mUploadingInfo.CompressFiles.size());
                        i++;
                    }
                }
            } else {
                return 0;
            }

            // Commit's outcome is mapped the same way as the other calls: a null response gives 0,
            // a failure gives its RetCode, and success gives 1.
            WSResult commitResult = restHelper.Commit(mUploadingInfo.Token);

            return (commitResult == null) ? 0 : (!commitResult.Success ? commitResult.RetCode : 1);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The abort question may still be open when the worker ends by itself.
            if (mAskDialog != null) {
                mAskDialog.dismiss();
            }
            removeDialog(103);
            // Both flags are reset so that the next import starts neither paused nor cancelled.
            Global.mIsImportWXCFPaused = false;
            Global.mIsImportWXCFCanceled = false;
            if (result == 1) {
                // Only after success are the temporary chunks deleted; on failure they stay so
                // that the retry dialog can resend them.
                CommonUtility.deleteFilesInDir(CommonUtility.getStorageTmpDirectory(Setting.this));
                Toast.makeText(Setting.this, getResources().getString(R.string.common_file_uploaded_wait_sever), Toast.LENGTH_LONG).show();
                startService(new Intent(Setting.this, UploadWcxfService.class));
            } else if (result != -205) {
                Toast.makeText(Setting.this, getResources().getString(R.string.common_file_upload_failed), Toast.LENGTH_LONG).show();
                // Only these three server codes offer a retry; 0 and other codes get just the
                // failure toast.
                switch (result) {
                    case -5009:
                    case -5008:
                    case -5002:
                        showDialog(83);
                        break;
                    case -5014:
                        showDialog(85);
                        break;
                }
            } else if (result == -205) {
                showDialog(87);
            }
        }

        /**
         * Must be called before execute for the retry branch to be used.
         */
        public void setRetry() {
            mIsRetry = true;
        }

        /**
         * Deletes the temporary chunks and, if a token was issued, asks the server to abort that
         * upload.
         */
        private void abort() {
            CommonUtility.deleteFilesInDir(CommonUtility.getStorageTmpDirectory(Setting.this));

            if (mUploadingInfo != null && mUploadingInfo.Token != null) {
                RestHelperV110.getInstance(Setting.this).Abort(mUploadingInfo.Token);
            }
        }

        /**
         * The value is a percentage, matching the dialog's maximum of 100.
         */
        protected void onProgressUpdate(Integer... progress) {
            mImportWcxfProgressDialog.setProgress(progress[0]);
        }

        /**
         * Setting the shared flag makes the worker loop return at its next pass.
         */
        protected void onCancelled() {
            Global.mIsImportWXCFCanceled = true;
        }
    }

    /**
     * About box showing the build version under the product name and logo.
     */
    public static class AboutPlayFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ScrollView aboutLayout = (ScrollView) getActivity().getLayoutInflater().inflate(R.layout.about_dialog, null);
            String versionString = CommonUtility.getBuildVersion(getActivity());
            TextView versionView = (TextView) aboutLayout.findViewById(R.id.about_version);

            if (versionView != null) {
                // A newline is put before the version to separate it from the text above it in the
                // layout.
                versionView.setText("\n" + versionString);
            }

            return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.bcr_logo).setTitle(R.string.main_about_product_name_label).setView(aboutLayout).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                    // Back dismisses the dialog, and menu and search are swallowed; any other key
                    // is passed on unhandled.
                    boolean processed = false;

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        processed = true;
                    } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        processed = true;
                    }
                    return processed;
                }
            }).create();
        }
    }


    private class SendFeedbackAsyncTask extends AsyncTask<Void, Integer, String> {
        ProgressDialog mLoadingDialog = null;

        protected void onPreExecute() {
            // The transparent, non-cancelable spinner blocks the screen while the logs are
            // collected.
            mLoadingDialog = new ProgressDialog(Setting.this, R.style.transparentDialog);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();
        }

        protected String doInBackground(Void... urls) {
            // Collecting runs off the UI thread; the result is always "ok", so onPostExecute
            // always builds the email.
            mLogCollector.collect();
            return "ok";
        }

        protected void onPostExecute(String result) {
            if (result.equals("ok")) {
                String formattedDate = "";
                String versionString = CommonUtility.getBuildVersion(Setting.this);

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                if (dateFormat != null && calendar != null) {
                    formattedDate = dateFormat.format(calendar.getTime());
                }

                String email = getResources().getString(R.string.main_about_product_sendemail);
                // The subject is the feedback subject label, then the build version and the
                // formatted time, separated by spaces.
                String subject = getResources().getString(R.string.main_about_feedback_email_subject) + " " + versionString + " " + formattedDate;
                String text = SettingUtility.getFeedbackInfo(Setting.this);
                // The timestamp pattern yyyy-MM-dd HH:mm:ss becomes yyyyMMdd_HHmmss by dropping
                // dashes and colons and turning the space into an underscore, which gives the log
                // file's name.
                String fileName = formattedDate.replace(" ", "_").replace(":", "").replace("-", "");
                String filePath = Environment.getExternalStorageDirectory().toString() + java.io.File.separator + fileName + ".txt";
                // The log file is written to the root of external storage and passed to the email
                // request; false means no app could take it, which gets a toast.
                boolean returnCode = mLogCollector.sendLogFile(email, subject, text, "Preface\nPreface line 2", filePath);
                if (returnCode == false) {
                    Toast.makeText(Setting.this, "It's not match email app", Toast.LENGTH_LONG).show();
                }
                // The spinner is closed in every case once sending has been tried.
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * Asks the server for the state of the last saved upload before a new import may begin.
     */
    private class QueryStatusTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... path) {
            RestHelperV110 restHelper = RestHelperV110.getInstance(Setting.this);
            WCCUploadingInfo info = PreferenceInfo.getInstance().getWcxfUploadInfo(Setting.this);

            // With no saved token, or a null or failed reply, it returns 5, which the handler
            // treats like a finished upload and goes on to search for files.
            if (info != null && info.Token != null) {
                WSFileResult fileResult = restHelper.QueryStatus(0, info.Token);
                if (fileResult != null && fileResult.Success) {
                    return fileResult.Status;
                }
            }
            return 5;
        }

        protected void onPostExecute(Integer returnCode) {
            // The status goes back to the UI thread through mQueryStatusHandler as what 1 and arg1
            // set to the status.
            Message message = new Message();
            message.what = 1;
            message.arg1 = returnCode;
            mQueryStatusHandler.sendMessage(message);
        }
    }
}
