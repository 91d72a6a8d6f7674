/*
 * Hosts the card-holder screen, which swaps between a personal card list fragment and a public
 * card list fragment and manages the toolbar, bottom bar and group selector around them. Fragments
 * and the activity talk through Android Handler messages: each fragment receives this activity's
 * handler through setHandler and posts UI requests, while the activity reaches fragments through
 * their static handlers or direct method calls. Global.CURRENT_FRAGMENT, the search and edit flags
 * and mCurrentFragment are the shared state that every button and key path reads. Startup may also
 * replace the local database on a background thread, and local broadcasts about sync, upload and
 * data changes are forwarded to the personal card fragment.
 */
package com.zenvetia.bcr.worldcard.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.AlwaysMarqueeTextView;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.LoginUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.UpdateUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.UpdateService;
import com.zenvetia.wcc.UploadContactService;
import com.zenvetia.wcc.WccUtilV110;
import com.zenvetia.wcc.WebApiV110;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount_v101;

/**
 * Implements CardAdapter.CardAdapterListener so adapter callbacks land here first and are routed
 * to whichever fragment Global.CURRENT_FRAGMENT selects. Most methods assume onCreate has already
 * run initViews, because the button fields are dereferenced without null checks in several places.
 */
public class CardHolderFragmentActivity extends FragmentActivity implements CardAdapter.CardAdapterListener {

    private static final boolean DEVELOPER_MODE = false;

    /**
     * These four values travel in Message.arg1 of an R.id.group_layout_event message and pick the
     * branch of the group-bar switch in the activity handler; Message.obj then carries a Boolean
     * edit or enable flag.
     */
    public static final int INIT_CONTROL = 0;
    public static final int UPDATE_GROUP_NAME = 1;
    public static final int SWITCH_MODE = 2;
    public static final int UPDATE_UI = 3;

    /**
     * Receives broadcasts with the "com.zenvetia.update" action; registered in onCreate and
     * unregistered in onDestroy through LocalBroadcastManager.
     */
    private DataReceiver mDataReceiver;
    private IntentFilter mDataReceiverStatusIntentFilter;

    private static final int MENU_ITEM_SETTING = Menu.FIRST;
    private static final int MENU_ITEM_HELP = Menu.FIRST + 1;
    private static final int MENU_ITEM_ABOUT = Menu.FIRST + 2;

    /**
     * Request code for the Setting screen; onActivityResult compares against it to decide whether
     * to return to the login activity.
     */
    private static final int REQUEST_CODE = 2000;
    /**
     * Built fresh each time the user picks the change-now button of the password prompt, and
     * dismissed from the change-password listener's onEnd.
     */
    private Dialog mChangePasswordDlg;

    private LinearLayout mParentLayout;
    private LinearLayout mContentLayout;

    private RelativeLayout mGroupLayout;
    private AlwaysMarqueeTextView mAlwaysMarqueeTextView;
    private ImageView mSpannerImageView;

    private FrameLayout mManageFL;
    private ImageView mManageButton;
    private ImageButton mMoveButton = null;
    private ImageButton mCameraButton = null;
    private ImageButton mNewButton = null;
    /**
     * True while a search is active; the back key clears it first before the exit logic is
     * reached, and updateUI uses it to decide whether the fragment refreshes its own toolbar
     * state.
     */
    private boolean mIsSearchMode = false;
    private boolean mIsEditMode = false;
    /**
     * Double-back-to-exit state: true means the next back press only shows the tip and starts a
     * 3.5 second window; false means a back press inside that window exits.
     */
    private boolean mIsClickTwiceFinish = true;
    /**
     * Last search text reported by a fragment; a non-empty value makes onConfigurationChanged keep
     * the camera and new buttons hidden after a rotation.
     */
    private String mSearchString = "";

    private LinearLayout mBottomBarLL;
    private LinearLayout mMyCardButton;
    private LinearLayout mPublicCardButton;
    private LinearLayout mSettingButton;
    private ImageView mMyCardIV;
    private ImageView mPublicCardIV;

    /**
     * Fragment currently placed in R.id.fragment_parent by updateUI, or a stand-alone instance
     * assigned by the routing fallbacks when the type does not match Global.CURRENT_FRAGMENT.
     */
    private Fragment mCurrentFragment = null;

    private AlertDialog mDlgAlertChangePasswd;

    private IntentFilter mSyncStatusIntentFilter;
    private SyncStateReceiver mSyncStateReceiver;

    private IntentFilter mUploadContactStatusIntentFilter;
    private UploadContactReceiver mUploadContactReceiver;

    /**
     * Created lazily by acquireWakeLock and set back to null when released, so each acquire after
     * a release builds a new lock.
     */
    private PowerManager.WakeLock mWakeLock = null;

    private AlertDialog mNetworkWarningDialog = null;
    private ProgressDialog mUpdateDialog = null;

    /**
     * Passed to every fragment through setHandler so fragments can post group-bar, search, edit
     * and visibility events; it is created on the main thread in onCreate, so all of its work runs
     * there.
     */
    public Handler mCardHolderFragmentActivityHandler;

    /**
     * Keeps the screen on at full brightness; ON_AFTER_RELEASE makes the screen stay on a little
     * longer after release instead of turning off immediately.
     */
    public void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "WorldCardCloud");
        }

        mWakeLock.acquire();
    }

    /**
     * Releases only when the lock exists and is held, so calling this without an earlier acquire
     * does nothing.
     */
    public void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Creates the handler before initViews and updateUI so that fragments created by updateUI
     * receive a non-null handler, then shows the one-time password prompt, registers broadcast
     * receivers and, when the stored kernel version differs, rebuilds the database.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardholder_fragment);

        // Dispatches on msg.what, which is an R.id value used as a message code; group-layout
        // events are further split by the current fragment type and by arg1.
        mCardHolderFragmentActivityHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Group-bar events are handled differently for the two fragments: for the public
                // list the selector opens the group manager normally, for the personal list it
                // opens it with IsMyFavoriteMode set to true.
                if (msg.what == R.id.group_layout_event) {
                    final int aEvent = msg.arg1;
                    // If mCurrentFragment is null or neither fragment type, the group-layout event
                    // is silently dropped.
                    if (mCurrentFragment != null && mCurrentFragment instanceof PublicCardHolderFragment) {
                        switch (aEvent) {
                            case INIT_CONTROL:
                                // msg.obj must be a Boolean here; unboxing a null or another type
                                // throws.
                                boolean isEditMode = (Boolean) msg.obj;

                                if (mGroupLayout != null) {
                                    if (mAlwaysMarqueeTextView != null) {
                                        String getGroupName;
                                        // The group label is the built-in all-groups string when
                                        // the default public group ID is "1", otherwise the stored
                                        // category name; a missing stored name also falls back to
                                        // the all-groups string.
                                        if (Global.mDefaultPublicGroupID.equals("1")) {
                                            getGroupName = getResources().getString(R.string.sql_database_group_all);
                                        } else {
                                            getGroupName = PreferenceInfo.getInstance().getPublicCardholderCategoryName(CardHolderFragmentActivity.this);
                                        }

                                        if (getGroupName == null) {
                                            getGroupName = getResources().getString(R.string.sql_database_group_all);
                                        }

                                        mAlwaysMarqueeTextView.setText(getGroupName);
                                        mAlwaysMarqueeTextView.setTextColor(0xffffffff);
                                        // When the label gains focus the focus is pushed on to the
                                        // spanner icon so the spanner draws its focused state;
                                        // losing focus clears focus from the label, the group bar
                                        // and the spanner together.
                                        mAlwaysMarqueeTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                            @Override
                                            public void onFocusChange(View aView, boolean aHasFocus) {
                                                if (aHasFocus) {
                                                    aView.requestFocus();
                                                    mSpannerImageView.requestFocus();
                                                } else {
                                                    aView.clearFocus();
                                                    mGroupLayout.clearFocus();
                                                    mSpannerImageView.clearFocus();
                                                }
                                            }
                                        });
                                        // Lets a D-pad center press on the label open the group
                                        // manager, supporting key-only navigation; other keys
                                        // return false so normal handling continues.
                                        mAlwaysMarqueeTextView.setOnKeyListener(new View.OnKeyListener() {
                                            @Override
                                            public boolean onKey(View aView, int aKeyCode, KeyEvent aEvent) {
                                                boolean isHandler = false;
                                                if (aKeyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                                                    CommonUtility.startGroupManageActivity(CardHolderFragmentActivity.this, PublicGroupManageActivity.class, false);

                                                    isHandler = true;
                                                }
                                                return isHandler;
                                            }
                                        });

                                        // Requesting focus here triggers the focus listener just
                                        // installed, which moves focus to the spanner icon.
                                        mAlwaysMarqueeTextView.requestFocus();
                                    }

                                    // Outside edit mode the group bar becomes tappable; in edit
                                    // mode it is disabled so the user cannot change groups while
                                    // selecting cards.
                                    if (!isEditMode) {
                                        mGroupLayout.setEnabled(true);
                                        // The touch listener returns true for every event, so the
                                        // layout's own click handling never runs; the action fires
                                        // on ACTION_DOWN, not on release.
                                        mGroupLayout.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View aView, MotionEvent aMotionEvent) {
                                                if (aMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                                    mSpannerImageView.requestFocus();

                                                    // A banned account is signed out of keep-sign-in,
                                                    // shown the message that translateRetCode gives for
                                                    // a fixed return code, and sent back to the login
                                                    // activity instead of the group manager.
                                                    if (getIsAccountBanned()) {
                                                        LoginUtility.setKeepSignIn(CardHolderFragmentActivity.this, false);

                                                        // The literal passed to translateRetCode selects the
                                                        // message text; the same value is used in
                                                        // initControl.
                                                        String message = WccUtilV110.translateRetCode(CardHolderFragmentActivity.this, -183);
                                                        Toast.makeText(CardHolderFragmentActivity.this, message, Toast.LENGTH_LONG).show();

                                                        CommonUtility.startActivity(CardHolderFragmentActivity.this, WorldCard.class, true);
                                                    } else {
                                                        if (MyCardHolderFragment.mMyCardHolderFragmentHandler != null) {
                                                            MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.entry_category_manage);
                                                        }
                                                        CommonUtility.startGroupManageActivity(CardHolderFragmentActivity.this, PublicGroupManageActivity.class, false);
                                                    }
                                                } else if (aMotionEvent.getAction() == MotionEvent.ACTION_UP) {
                                                    mSpannerImageView.clearFocus();
                                                }

                                                return true;
                                            }
                                        });
                                    } else {
                                        mGroupLayout.setEnabled(false);
                                    }
                                }

                                break;
                            // Updates the label to the "GroupName" string from the message bundle
                            // and, when obj is true, re-enables the bar with a listener that opens
                            // the group manager on touch down.
                            case UPDATE_GROUP_NAME:
                                boolean enable = (Boolean) msg.obj;
                                // A missing "GroupName" key yields null and the label is set to
                                // null text.
                                String groupName = msg.getData().getString("GroupName");

                                if (enable) {
                                    mGroupLayout.setEnabled(true);
                                    mGroupLayout.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View aView, MotionEvent aMotionEvent) {
                                            if (aMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                                if (MyCardHolderFragment.mMyCardHolderFragmentHandler != null) {
                                                    MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.entry_category_manage);
                                                }
                                                CommonUtility.startGroupManageActivity(CardHolderFragmentActivity.this, PublicGroupManageActivity.class, false);
                                            }

                                            return true;
                                        }
                                    });
                                } else {
                                    mGroupLayout.setEnabled(false);
                                }

                                mAlwaysMarqueeTextView.setText(groupName);

                                break;
                            // Restores the normal toolbar when leaving edit mode, then decides
                            // whether the group bar is usable based on the search state carried in
                            // the bundle.
                            case SWITCH_MODE:
                                boolean isEditMode3 = (Boolean) msg.obj;
                                Bundle bundle = msg.getData();

                                // msg.getData() creates an empty bundle when none was attached, so
                                // missing keys leave the defaults "" and false only if the bundle
                                // lookups themselves return values.
                                String searchKeyword = "";
                                boolean isSearched = false;
                                if (bundle != null) {
                                    searchKeyword = bundle.getString("SearchKeyword");
                                    isSearched = bundle.getBoolean("isSearched");
                                }

                                // Leaving edit mode hides the move button, brings back the bottom
                                // bar and resets the manage icon to the multi-select picture.
                                if (!isEditMode3) {
                                    mMoveButton.setVisibility(View.GONE);
                                    mBottomBarLL.setVisibility(View.VISIBLE);
                                    mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_multiselect);
                                }

                                if (mGroupLayout != null) {
                                    if (!isEditMode3) {
                                        // The bar is disabled only while a real search is shown:
                                        // keyword "abc" with isSearched true disables it, while
                                        // "abc" with isSearched false or an empty keyword leaves
                                        // it enabled.
                                        if (searchKeyword.length() > 0 && isSearched) {
                                            mGroupLayout.setEnabled(false);
                                        } else {
                                            mGroupLayout.setEnabled(true);
                                        }

                                        mGroupLayout.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View aView, MotionEvent aMotionEvent) {
                                                if (aMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                                    if (MyCardHolderFragment.mMyCardHolderFragmentHandler != null) {
                                                        MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.entry_category_manage);
                                                    }
                                                    mSpannerImageView.requestFocus();
                                                    CommonUtility.startGroupManageActivity(CardHolderFragmentActivity.this, PublicGroupManageActivity.class, false);
                                                } else if (aMotionEvent.getAction() == MotionEvent.ACTION_UP) {
                                                    mSpannerImageView.clearFocus();
                                                }

                                                mGroupLayout.invalidate();
                                                return true;
                                            }
                                        });
                                    } else {
                                        mGroupLayout.setEnabled(false);
                                    }

                                    mGroupLayout.invalidate();
                                }

                                break;
                            // Re-reads the group name with the same fallback rules as INIT_CONTROL
                            // and sets it on the label, without touching listeners or enabled
                            // state.
                            case UPDATE_UI:
                                if (mGroupLayout != null && mAlwaysMarqueeTextView != null) {
                                    String getGroupName;
                                    if (Global.mDefaultPublicGroupID.equals("1")) {
                                        getGroupName = getResources().getString(R.string.sql_database_group_all);
                                    } else {
                                        getGroupName = PreferenceInfo.getInstance().getPublicCardholderCategoryName(CardHolderFragmentActivity.this);
                                    }

                                    if (getGroupName == null) {
                                        getGroupName = getResources().getString(R.string.sql_database_group_all);
                                    }

                                    mAlwaysMarqueeTextView.setText(getGroupName);
                                    mAlwaysMarqueeTextView.requestFocus();
                                }

                                break;
                        }
                    } else if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                        switch (aEvent) {
                            case INIT_CONTROL:
                                // obj must be a Boolean edit flag; true disables the group bar
                                // inside initControl.
                                boolean isEditMode = (Boolean) msg.obj;
                                initControl(isEditMode);

                                break;
                            // Null checks on the views here let the message arrive safely before
                            // initViews has set them.
                            case UPDATE_GROUP_NAME:
                                boolean enable = (Boolean) msg.obj;
                                String groupName = msg.getData().getString("GroupName");

                                if (enable) {
                                    if (mGroupLayout != null) {
                                        mGroupLayout.setEnabled(true);
                                        mGroupLayout.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View aView, MotionEvent aMotionEvent) {
                                                if (aMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                                    if (MyCardHolderFragment.mMyCardHolderFragmentHandler != null) {
                                                        MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.entry_category_manage);
                                                    }
                                                    mSpannerImageView.requestFocus();

                                                    Intent getIntent = new Intent(CardHolderFragmentActivity.this, PublicGroupManageActivity.class);
                                                    getIntent.putExtra("IsMyFavoriteMode", true);
                                                    startActivity(getIntent);
                                                } else if (aMotionEvent.getAction() == MotionEvent.ACTION_UP) {
                                                    mSpannerImageView.clearFocus();
                                                }

                                                return true;
                                            }
                                        });
                                    }
                                } else {
                                    if (mGroupLayout != null) {
                                        mGroupLayout.setEnabled(false);
                                    }
                                }

                                if (mAlwaysMarqueeTextView != null) {
                                    mAlwaysMarqueeTextView.setText(groupName);
                                }

                                break;
                            // Unlike the public branch, this branch also restores the new and
                            // camera buttons when leaving edit mode, since only the personal list
                            // offers them.
                            case SWITCH_MODE:
                                boolean isEditMode3 = (Boolean) msg.obj;
                                Bundle bundle = msg.getData();

                                String searchKeyword = "";
                                if (bundle != null) {
                                    searchKeyword = bundle.getString("SearchKeyword");
                                }

                                if (!isEditMode3) {
                                    mMoveButton.setVisibility(View.GONE);
                                    mNewButton.setVisibility(View.VISIBLE);
                                    mCameraButton.setVisibility(View.VISIBLE);
                                    mBottomBarLL.setVisibility(View.VISIBLE);
                                    mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_multiselect);
                                }

                                // Outside edit mode the bar is re-enabled only for an empty
                                // keyword; with a keyword such as "abc" neither enabled state nor
                                // listener is changed, so the bar keeps whatever state it had.
                                if (!isEditMode3) {
                                    if (searchKeyword != null && searchKeyword.length() == 0) {
                                        mGroupLayout.setEnabled(true);
                                        mGroupLayout.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View aView, MotionEvent aMotionEvent) {
                                                if (aMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                                    if (MyCardHolderFragment.mMyCardHolderFragmentHandler != null) {
                                                        MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.entry_category_manage);
                                                    }
                                                    mSpannerImageView.requestFocus();

                                                    Intent getIntent = new Intent(CardHolderFragmentActivity.this, PublicGroupManageActivity.class);
                                                    getIntent.putExtra("IsMyFavoriteMode", true);
                                                    startActivity(getIntent);
                                                } else if (aMotionEvent.getAction() == MotionEvent.ACTION_UP) {
                                                    mSpannerImageView.clearFocus();
                                                }

                                                return true;
                                            }
                                        });
                                    }
                                } else {
                                    mGroupLayout.setEnabled(false);
                                }

                                break;
                        }
                    }

                } else if (msg.what == com.zenvetia.permissionsmanager.R.id.search_button) {
                    // Search-button event: stores the current search text and mode from the
                    // bundle, then arg1 decides the toolbar layout.
                    Bundle bundle = msg.getData();
                    mSearchString = bundle.getString("SearchString", "");
                    mIsSearchMode = bundle.getBoolean("IsSearchMode");

                    // With arg1 equal to 0 only the move button is hidden; otherwise it is shown
                    // and then hidden again for both known fragment values, so it stays visible
                    // only when Global.CURRENT_FRAGMENT is neither MY_CARDS nor PUBLIC_CARDS.
                    if (msg.arg1 == 0) {
                        mMoveButton.setVisibility(View.GONE);
                    } else {
                        mMoveButton.setVisibility(View.VISIBLE);

                        // The camera button becomes INVISIBLE for public cards, keeping its space
                        // in the toolbar, while the new button becomes GONE and gives up its
                        // space.
                        switch (Global.CURRENT_FRAGMENT) {
                            case Global.MY_CARDS:
                                mCameraButton.setVisibility(View.VISIBLE);
                                mNewButton.setVisibility(View.VISIBLE);
                                mMoveButton.setVisibility(View.GONE);

                                break;
                            case Global.PUBLIC_CARDS:
                                mCameraButton.setVisibility(View.INVISIBLE);
                                mNewButton.setVisibility(View.GONE);
                                mMoveButton.setVisibility(View.GONE);

                                break;
                        }
                    }

                } else if (msg.what == R.id.editor_action) {
                    // Moves focus away from the search field to the manage button area after the
                    // editor action.
                    mManageFL.requestFocus();
                } else if (msg.what == R.id.clear_button) {
                    // Clearing the search disables the group bar, leaves both search and edit
                    // modes and restores the default toolbar through updateButton.
                    mGroupLayout.setEnabled(false);

                    mIsSearchMode = false;
                    mIsEditMode = false;
                    updateButton(Global.CURRENT_FRAGMENT);

                    if (mManageButton != null) {
                        mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_multiselect);
                    }
                } else if (msg.what == R.id.reset_search_mode) {
                    // Only the search flag is reset here; the toolbar is left as it is.
                    mIsSearchMode = false;
                } else if (msg.what == R.id.no_card_enable_edit_icon) {
                    // INVISIBLE keeps the manage area's space so the toolbar layout does not shift
                    // when a list becomes empty.
                    mManageFL.setVisibility(View.INVISIBLE);
                } else if (msg.what == R.id.has_card_enable_edit_icon) {
                    mManageFL.setVisibility(View.VISIBLE);
                } else if (msg.what == R.id.stop_sync_reset_mode) {
                    mIsEditMode = false;
                } else if (msg.what == R.id.enforce_edit_into_mode) {
                    // Forces the personal list into or out of edit mode; when entering it,
                    // mCurrentFragment must be a MyCardHolderFragment because it is cast without a
                    // type check.
                    mIsEditMode = (Boolean) msg.obj;

                    // toggleAll reports whether all cards are now selected; true shows the
                    // uncheck-all icon so the next press offers to clear the selection.
                    boolean isToggleAll = false;
                    if (mIsEditMode) {
                        isToggleAll = ((MyCardHolderFragment) mCurrentFragment).toggleAll();
                    }

                    if (mIsEditMode) {
                        mMoveButton.setVisibility(View.VISIBLE);
                        mBottomBarLL.setVisibility(View.GONE);

                        if (isToggleAll) {
                            mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_uncheckall);
                        } else {
                            mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_checkall);
                        }
                    } else {
                        mMoveButton.setVisibility(View.GONE);
                        mBottomBarLL.setVisibility(View.VISIBLE);
                        mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_multiselect);
                    }

                    // Tells the personal fragment to run its own manage-button handling after the
                    // toolbar has been switched.
                    if (MyCardHolderFragment.mMyCardHolderFragmentHandler != null) {
                        MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.manage_button);
                    }
                    // Camera and new are hidden in both edit directions here, unlike SWITCH_MODE
                    // which restores them when leaving edit mode.
                    mCameraButton.setVisibility(View.INVISIBLE);
                    mNewButton.setVisibility(View.GONE);

                } else if (msg.what == R.id.set_search_mode_status) {
                    // obj must be a Boolean: true disables the group bar and hides the spanner,
                    // false restores both.
                    boolean isSearch = (Boolean) msg.obj;
                    setSearModeStatus(isSearch);
                }
                // Handler's base handleMessage does nothing, so this call has no effect on the
                // messages handled above.
                super.handleMessage(msg);
            }
        };

        // Both buttons share mDlgClickListener, which tells them apart by the which argument; the
        // dialog cannot be cancelled, so the user must pick one.
        mDlgAlertChangePasswd = new AlertDialog.Builder(this)
                .setTitle(R.string.change_passwd_label)
                .setCancelable(false)
                .setMessage(R.string.alert_change_passwd)
                .setPositiveButton(R.string.change_passwd_later_label,
                        mDlgClickListener)
                .setNegativeButton(R.string.change_passwd_now_label,
                        mDlgClickListener).create();

        // The prompt is skipped for login type 1, and the global flag is cleared after showing so
        // it appears once per process even if the activity is recreated.
        int getAccountType = LoginUtility.getLoginType(this);
        if (Global.mIsShowChangePasswdDlg && getAccountType != 1) {
            mDlgAlertChangePasswd.show();
            Global.mIsShowChangePasswdDlg = false;
        }

        CommonUtility.checkCamera(this);

        initViews();
        updateUI(true);

        // Receivers are created and registered on LocalBroadcastManager, so only broadcasts sent
        // inside this app through the same manager reach them.
        mSyncStateReceiver = new SyncStateReceiver();
        mUploadContactReceiver = new UploadContactReceiver();
        mDataReceiver = new DataReceiver();

        mSyncStatusIntentFilter = new IntentFilter("com.zenvetia.wcc.SyncManager.BROADCAST");
        mUploadContactStatusIntentFilter = new IntentFilter("com.zenvetia.wcc.UploadContactService.BROADCAST");
        mDataReceiverStatusIntentFilter = new IntentFilter("com.zenvetia.update");

        if (!PreferenceInfo.getInstance().getHomePageValue()) {}

        //Register Sync BroadcastReceiver
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Each receiver matches one action string from its filter; onDestroy must unregister the
        // same three objects.
        lbm.registerReceiver(mSyncStateReceiver, mSyncStatusIntentFilter);
        lbm.registerReceiver(mUploadContactReceiver, mUploadContactStatusIntentFilter);

        lbm.registerReceiver(mDataReceiver, mDataReceiverStatusIntentFilter);

        //Update Database
        String getSaveVersion = PreferenceInfo.getInstance().getKernelVersion(this);
        String getCurrentVersion = getResources().getString(R.string.kernel_version_label);
        boolean isNeedUpdateDatabase = false;
        Log.d("20181217danaLogab","getSaveVersion: " + getSaveVersion);
        Log.d("20181217danaLogab","getCurrentVersion: " + getCurrentVersion);

        // Any difference between the stored version label and the bundled one, including a first
        // run where they differ, deletes the database. The new label is saved only when the copy
        // thread starts, so a start without room for the copy tries again the next time.
        if (getCurrentVersion.compareTo(getSaveVersion) != 0) {
            UpdateUtility.deleteDatabase(this);
            isNeedUpdateDatabase = true;
        }

        boolean IsDatabaseExist = UpdateUtility.checkIsDatabaseExist(this);
        Log.d("20181217danaLogab","IsDatabaseExist: " + IsDatabaseExist);
        Log.d("20181217danaLogab","isNeedUpdateDatabase: " + isNeedUpdateDatabase);

        if (isNeedUpdateDatabase) {
            // The limit 20971520 equals 20 × 1024 × 1024 bytes; for example 10485760 bytes free is
            // below it, so the user sees the no-memory dialog and pressing OK finishes the
            // activity.
            long avaliableSize = UpdateUtility.getRomAvailableSpace();

            // at least 20 MB of free storage is required
            if (avaliableSize < 20971520L) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.msg_dialog_nmemroy_title)
                        .setCancelable(false)
                        .setMessage(R.string.msg_dialog_nmemroy_body)
                        .setPositiveButton(R.string.common_ok_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface aDialog, int aWhich) {
                                aDialog.dismiss();
                                finish();
                            }
                        })
                        .create();
                dialog.show();
            } else {
                // The progress dialog cannot be cancelled and stays until mUpdateHandler receives
                // the copy-finished message from UpdateKernel.
                mUpdateDialog = new ProgressDialog(this);
                mUpdateDialog.setMessage(getResources().getString(R.string.msg_copydata_wait));
                mUpdateDialog.setIndeterminate(true);
                mUpdateDialog.setCancelable(false);
                mUpdateDialog.show();

                // The version label is saved before the copy thread starts, so a crash during the
                // copy will not trigger another rebuild on the next launch.
                PreferenceInfo.getInstance().setKernelVersion(this, getResources().getString(R.string.kernel_version_label));
                // The copy runs on its own thread so the main thread can keep drawing the progress
                // dialog.
                UpdateKernel update = new UpdateKernel();
                if (update != null) {
                    update.start();
                }
            }
        }
    }

    /**
     * Used while searching: the group selector is disabled and the spanner hidden, so the user
     * cannot switch groups with a search active.
     */
    public void setSearModeStatus(boolean aIsSearch) {
        if (aIsSearch) {
            mGroupLayout.setEnabled(false);
            mSpannerImageView.setVisibility(View.INVISIBLE);
        } else {
            mGroupLayout.setEnabled(true);
            mSpannerImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE removes the personal-cards button from the bottom bar layout entirely; a null field is
     * skipped so this can run before initViews.
     */
    private void refreshMyCardButton(boolean isVisible) {
        if (mMyCardButton != null) {
            if (isVisible) {
                mMyCardButton.setVisibility(View.VISIBLE);
            } else {
                mMyCardButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cleans up in the reverse order of setup: receivers are unregistered, then the global
     * auto-sync and auto-upload timers cancelled, then all services stopped.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        if (mDataReceiver != null) {
            lbm.unregisterReceiver(mDataReceiver);
        }
        lbm.unregisterReceiver(mSyncStateReceiver);
        lbm.unregisterReceiver(mUploadContactReceiver);

        // These timers live in Global and outlive the activity, so they must be cancelled here or
        // they keep firing after the screen is gone.
        Global.mAutoSyncTimer.cancel();
        Global.mAutoUploadTimer.cancel();

        CommonUtility.stopAllService(getApplicationContext());

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Every resume re-applies the cloud URL, checks the sync service, validates the stored account
     * and then either refreshes the screen or asks the user to log in again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Must run before any web call made during the resume, because WebApiV110 keeps a single
        // base URL taken from the stored account.
        reloadUrl();

        //Get running service
        String[] services = {"com.zenvetia.wcc.UpdateService",
                "com.zenvetia.wcc.UploadContactService"};
        // The result array follows the order of the names array, so index 0 is the update service
        // and index 1 the upload service.
        boolean[] arServRun = CommonUtility.isServiceRunning(this, services);

        // When the update service is not running, the personal fragment's sync animation is
        // stopped and its handler re-linked to this activity.
        if (!arServRun[0]) {
            if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                MyCardHolderFragment frag = (MyCardHolderFragment) mCurrentFragment;

                if (frag != null) {
                    frag.stopAnimation();
                    frag.setHandler(mCardHolderFragmentActivityHandler);
                }
            }
        }

        AccountManagerV110 accountManager = AccountManagerV110.getInstance(this);
        WSAccount_v101 wsAccount = accountManager.getAccountInfo();

        // No encrypted account stored means there is no usable login, so the user is sent to the
        // login activity; Global.mReLogin forces the same path once and is cleared first so it
        // fires only once.
        if (wsAccount.EncryptAccount == null) {
            CommonUtility.startActivity(this, WorldCard.class, true);
        } else {
            if (Global.mReLogin) {
                Global.mReLogin = false;
                CommonUtility.startActivity(this, WorldCard.class, true);
            }
        }

        // In offline-allowed mode the screen is refreshed without replacing the fragment; if the
        // personal cards feature is disabled, the public list is forced as the current fragment.
        if (LoginUtility.isAllowOfflineMode(this)) {
            boolean isEnableMyCard = PreferenceInfo.getInstance().isMyCardEnabled(this);

            if (!isEnableMyCard && Global.CURRENT_FRAGMENT != Global.PUBLIC_CARDS) {
                Global.CURRENT_FRAGMENT = Global.PUBLIC_CARDS;
            }

            // updateUI(false) adjusts pane visibility and toolbar buttons but keeps the existing
            // fragment.
            updateUI(false);
            refreshMyCardButton(isEnableMyCard);

            // The group label is emptied for the public list on every resume.
            if (mCurrentFragment != null && mCurrentFragment instanceof PublicCardHolderFragment) {
                mAlwaysMarqueeTextView.setText("");
            }
        } else {
            // Offline use not allowed: the dialog cannot be cancelled, so the user must choose
            // between leaving the app and going to the login activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.login);
            builder.setMessage(R.string.login_not_allow_offline);
            // The positive slot carries the "no" label and finishes; the negative slot carries
            // "yes" and opens the login activity.
            builder.setPositiveButton(R.string.common_no_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.setNegativeButton(R.string.common_yes_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    CommonUtility.startActivity(CardHolderFragmentActivity.this, WorldCard.class, true);
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Reads the banned flag stored in preferences; no network call is made here.
     */
    private boolean getIsAccountBanned() {
        PreferenceInfo preferenceInfo = PreferenceInfo.getInstance();
        return preferenceInfo.isAccountBanned(this);
    }

    /**
     * Personal-list version of group-bar setup: unlike the public path it sets no label text and
     * opens the group manager with IsMyFavoriteMode set to true.
     */
    private void initControl(boolean aIsEditMode) {
        if (!aIsEditMode) {
            mGroupLayout.setEnabled(true);
            // The listener returns true for all events and acts on ACTION_DOWN, so a touch opens
            // the manager as soon as the finger lands.
            mGroupLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View aView, MotionEvent aMotionEvent) {
                    if (aMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        mSpannerImageView.requestFocus();

                        // A banned account gets keep-sign-in turned off and is returned to the
                        // login activity with the translated message, never reaching the group
                        // manager.
                        if (getIsAccountBanned()) {
                            LoginUtility.setKeepSignIn(CardHolderFragmentActivity.this, false);

                            String message = WccUtilV110.translateRetCode(CardHolderFragmentActivity.this, -183);
                            Toast.makeText(CardHolderFragmentActivity.this, message, Toast.LENGTH_LONG).show();

                            CommonUtility.startActivity(CardHolderFragmentActivity.this, WorldCard.class, true);
                        } else {
                            if (MyCardHolderFragment.mMyCardHolderFragmentHandler != null) {
                                MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.entry_category_manage);
                            }

                            Intent getIntent = new Intent(CardHolderFragmentActivity.this, PublicGroupManageActivity.class);
                            getIntent.putExtra("IsMyFavoriteMode", true);
                            startActivity(getIntent);
                        }
                    } else if (aMotionEvent.getAction() == MotionEvent.ACTION_UP) {
                        mSpannerImageView.clearFocus();
                    }

                    return true;
                }
            });
        } else {
            mGroupLayout.setEnabled(false);
        }

        // Text color and listeners are installed whether or not edit mode is on; only the group
        // bar's enabled state depends on the flag.
        mAlwaysMarqueeTextView.setTextColor(0xffffffff);
        // Gaining focus moves it on to the spanner so the spanner draws its focused state; losing
        // focus clears the label, bar and spanner together.
        mAlwaysMarqueeTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View aView, boolean aHasFocus) {
                if (aHasFocus) {
                    aView.requestFocus();
                    mSpannerImageView.requestFocus();
                } else {
                    aView.clearFocus();
                    mGroupLayout.clearFocus();
                    mSpannerImageView.clearFocus();
                }
            }
        });
        // A D-pad center press opens the favorite-mode group manager and is reported as handled;
        // other keys return false so normal key handling continues.
        mAlwaysMarqueeTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View aView, int aKeyCode, KeyEvent aEvent) {
                boolean isHandler = false;
                if (aKeyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    Intent getIntent = new Intent(CardHolderFragmentActivity.this, PublicGroupManageActivity.class);
                    getIntent.putExtra("IsMyFavoriteMode", true);
                    startActivity(getIntent);

                    isHandler = true;
                }
                return isHandler;
            }
        });

        mAlwaysMarqueeTextView.requestFocus();
    }

    /**
     * Points all web API calls at the cloud URL stored with the current account.
     */
    private void reloadUrl() {
        AccountManagerV110 am = AccountManagerV110.getInstance(this);
        WSAccount_v101 ac = am.getAccountInfo();
        WebApiV110.updateBaseURL(ac.CloudURL);
    }

    /**
     * Finds every toolbar and bottom-bar view and wires their click listeners; it must run before
     * updateUI and the handler paths that use these fields.
     */
    private void initViews() {
        // Shown when the public list is chosen without a network connection; the negative "login"
        // button goes to the login activity and the positive "no" button just dismisses.
        mNetworkWarningDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.msg_network_no_network_warning))
                .setMessage(getResources().getString(R.string.msg_network_no_network_ask_login))
                .setNegativeButton(getResources().getString(R.string.login), mYesLoginDialogListener)
                .setPositiveButton(getResources().getString(R.string.common_no_label), mNoLoginDialogListener).create();

        // Move is forwarded to the fragment that matches Global.CURRENT_FRAGMENT; if
        // mCurrentFragment is of the other type, a new instance is assigned and receives the call.
        mMoveButton = (ImageButton) findViewById(R.id.cardholder_button_move);
        mMoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                switch (Global.CURRENT_FRAGMENT) {
                    case Global.MY_CARDS:
                        if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                            ((MyCardHolderFragment) mCurrentFragment).onMoveButton();
                        } else {
                            mCurrentFragment = new MyCardHolderFragment();
                            ((MyCardHolderFragment) mCurrentFragment).onMoveButton();
                        }

                        break;
                    case Global.PUBLIC_CARDS:
                        if (mCurrentFragment != null && mCurrentFragment instanceof PublicCardHolderFragment) {
                            ((PublicCardHolderFragment) mCurrentFragment).onMoveButton();
                        } else {
                            mCurrentFragment = new PublicCardHolderFragment();
                            ((PublicCardHolderFragment) mCurrentFragment).onMoveButton();
                        }

                        break;
                }
            }
        });

        mManageButton = (ImageView) findViewById(R.id.cardholder_image_manage);

        mManageFL = (FrameLayout) findViewById(R.id.cardholder_button_manage);
        // Manage toggles multi-select; the public branch updates the toolbar here, while the
        // personal branch only calls the fragment.
        mManageFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                boolean isToggleAll = false;

                // Any other value of Global.CURRENT_FRAGMENT leaves the press without effect.
                switch (Global.CURRENT_FRAGMENT) {
                    case Global.MY_CARDS:
                        if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                            ((MyCardHolderFragment) mCurrentFragment).onManageButton();
                        } else {
                            mCurrentFragment = new MyCardHolderFragment();
                            ((MyCardHolderFragment) mCurrentFragment).onManageButton();
                        }

                        break;
                    case Global.PUBLIC_CARDS:
                        // For the public list onManageButton returns the new edit state, which is
                        // stored in mIsEditMode and drives the toolbar below.
                        if (mCurrentFragment != null && mCurrentFragment instanceof PublicCardHolderFragment) {
                            mIsEditMode = ((PublicCardHolderFragment) mCurrentFragment).onManageButton();
                        } else {
                            mCurrentFragment = new PublicCardHolderFragment();
                            mIsEditMode = ((PublicCardHolderFragment) mCurrentFragment).onManageButton();
                        }

                        // Entering edit mode selects all through toggleAll; its result picks the
                        // uncheck-all icon when everything is selected and the check-all icon
                        // otherwise.
                        if (mIsEditMode) {
                            isToggleAll = ((PublicCardHolderFragment) mCurrentFragment).toggleAll();
                        }

                        if (mIsEditMode) {
                            mMoveButton.setVisibility(View.VISIBLE);
                            mBottomBarLL.setVisibility(View.GONE);

                            if (isToggleAll) {
                                mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_uncheckall);
                            } else {
                                mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_checkall);
                            }
                        } else {
                            mMoveButton.setVisibility(View.GONE);
                            mBottomBarLL.setVisibility(View.VISIBLE);
                            mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_multiselect);
                        }

                        // Within the public branch mCurrentFragment is a PublicCardHolderFragment
                        // at this point, so the public fragment's handler is notified of the
                        // manage press.
                        if (mCurrentFragment != null && mCurrentFragment instanceof PublicCardHolderFragment) {
                            if (PublicCardHolderFragment.mPublicCardHolderHandler != null) {
                                PublicCardHolderFragment.mPublicCardHolderHandler.sendEmptyMessage(R.id.manage_button);
                            }
                        } else if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                            if (MyCardHolderFragment.mMyCardHolderFragmentHandler != null) {
                                MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.manage_button);
                            }
                        }

                        // Camera and new stay hidden after either direction of the toggle on the
                        // public list.
                        mCameraButton.setVisibility(View.INVISIBLE);
                        mNewButton.setVisibility(View.GONE);

                        break;
                }
            }
        });

        // Clears the stored search text, notifies the static handler of the current fragment type,
        // then starts the camera flow through the personal fragment, or through a new instance
        // when the public list is showing.
        mCameraButton = (ImageButton) findViewById(R.id.cardholder_button_quick_camera);
        mCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                mSearchString = "";

                // Only MyCardHolderFragment counts as the personal list; any other value of
                // mCurrentFragment, including null, routes the click event to the public handler.
                if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                    if (MyCardHolderFragment.mMyCardHolderFragmentHandler != null) {
                        MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.click_camera);
                    }
                } else {
                    if (PublicCardHolderFragment.mPublicCardHolderHandler != null) {
                        PublicCardHolderFragment.mPublicCardHolderHandler.sendEmptyMessage(R.id.click_camera);
                    }
                }

                if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                    ((MyCardHolderFragment) mCurrentFragment).onCameraButton();
                } else {
                    new MyCardHolderFragment().onCameraButton();
                }
            }
        });

        // Same flow as the camera button, but starting a new card entry instead of the camera.
        mNewButton = (ImageButton) findViewById(R.id.cardholder_button_new);
        mNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                mSearchString = "";

                if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                    if (MyCardHolderFragment.mMyCardHolderFragmentHandler != null) {
                        MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.click_new);
                    }
                } else {
                    if (PublicCardHolderFragment.mPublicCardHolderHandler != null) {
                        PublicCardHolderFragment.mPublicCardHolderHandler.sendEmptyMessage(R.id.click_new);
                    }
                }

                if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                    ((MyCardHolderFragment) mCurrentFragment).onNewButton();
                } else {
                    new MyCardHolderFragment().onNewButton();
                }
            }
        });

        // Switches to the personal list only when it is not already current, so repeated taps do
        // nothing.
        mMyCardButton = (LinearLayout) findViewById(R.id.cardholder_button_my_cards);
        mMyCardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Global.CURRENT_FRAGMENT != Global.MY_CARDS) {
                    // MyCardHolderFragment.mMyCardHolderFragmentHandler is used without a null
                    // check, so that handler must exist whenever this button is pressed.
                    MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.start_auto_sync_timer);

                    Global.mSelectedIndex = 0;
                    mIsSearchMode = false;
                    mIsEditMode = false;
                    Global.CURRENT_FRAGMENT = Global.MY_CARDS;
                    updateUI(true);
                    mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_multiselect);
                }
            }
        });
        mMyCardIV = (ImageView) findViewById(R.id.cardholder_button_my_cards_image);
        mBottomBarLL = (LinearLayout) findViewById(R.id.linearlayout_button_bar);

        mPublicCardButton = (LinearLayout) findViewById(R.id.cardholder_button_public_cards);
        // Search and edit flags are reset before the network check, so they are cleared even if
        // the switch is refused.
        mPublicCardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mIsSearchMode = false;
                mIsEditMode = false;

                // The public list needs a network connection; without one a toast and the
                // login-offer dialog are shown and the current list stays.
                if (CommonUtility.checkInternetConnection(CardHolderFragmentActivity.this)) {
                    if (Global.CURRENT_FRAGMENT != Global.PUBLIC_CARDS) {
                        // Leaving the personal list stops its sync service and cancels the global
                        // auto-sync and auto-upload timers, since only the personal list uses
                        // them.
                        MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.stop_sync_service);

                        Global.mAutoSyncTimer.cancel();
                        Global.mAutoUploadTimer.cancel();

                        Global.mSelectedIndex = 0;
                        Global.CURRENT_FRAGMENT = Global.PUBLIC_CARDS;
                        updateUI(true);
                        mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_multiselect);
                    }
                } else {
                    // Both the toast and the dialog report the missing network, so the user sees
                    // the warning even when dismissing the dialog.
                    Toast.makeText(CardHolderFragmentActivity.this, R.string.msg_network_no_network_warning, Toast.LENGTH_LONG).show();
                    mNetworkWarningDialog.show();
                }
            }
        });
        mPublicCardIV = (ImageView) findViewById(R.id.cardholder_button_public_cards_image);

        // Opens settings for a result; when the personal list is showing, the search text is
        // cleared and the fragment is told to stop syncing and that settings were opened.
        mSettingButton = (LinearLayout) findViewById(R.id.more_setting);
        mSettingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // On the public list no handler messages are sent, so settings opens without
                // touching sync.
                if (Global.CURRENT_FRAGMENT != Global.PUBLIC_CARDS) {
                    mSearchString = "";
                    MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.stop_sync_service);
                    MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.click_setting);
                }
                // A RESULT_OK from the settings screen makes onActivityResult return to the login
                // activity.
                startActivityForResult(new Intent().setClass(CardHolderFragmentActivity.this, Setting.class), REQUEST_CODE);
            }
        });

        // The list pane and the detail pane; updateUI, onConfigurationChanged and onClickItem
        // toggle their visibility to build single-pane or two-pane layouts.
        mParentLayout = (LinearLayout) findViewById(R.id.fragment_list);
        mContentLayout = (LinearLayout) findViewById(R.id.fragment_content);

        mSpannerImageView = (ImageView) findViewById(R.id.cardholder_button_spanner);
        mGroupLayout = (RelativeLayout) findViewById(R.id.cardholder_main_group);
        mAlwaysMarqueeTextView = (AlwaysMarqueeTextView) findViewById(R.id.cardholder_group_name);
    }

    /**
     * Measures the height of the on-screen navigation bar: on API 17 and later it is real display
     * height minus usable height, for example 1920 − 1776 gives 144 pixels; when real is not
     * larger it stays 0.
     */
    @SuppressLint("NewApi")
    private int getSoftButtonsBarHeight() {
        int softButtonsBarHeight = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight) {
                softButtonsBarHeight = realHeight - usableHeight;
            }
        } else {
            // Before API 17 the height is estimated as the content view's top minus the top of the
            // visible frame.
            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

            int statusBarHight = rectangle.top;
            int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

            softButtonsBarHeight = contentViewTop - statusBarHight;
        }

        return softButtonsBarHeight;
    }

    /**
     * Only the exit from edit mode is handled: the multi-select icon returns, move is hidden and
     * updateButton restores the normal buttons; entering edit mode changes nothing here.
     */
    public void updateManage(boolean aIsEditMode) {
        if (mManageButton != null) {
            if (!aIsEditMode) {
                mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_multiselect);
                mMoveButton.setVisibility(View.GONE);

                updateButton(Global.CURRENT_FRAGMENT);
            }
        }
    }

    /**
     * With aIsReplace true a new fragment for Global.CURRENT_FRAGMENT is created and swapped in;
     * with false only pane visibility and toolbar state are refreshed.
     */
    public void updateUI(boolean aIsReplace) {
        if (this instanceof CardHolderFragmentActivity) {
            // The Handler is built on the calling main thread, so the work runs after the current
            // callback returns rather than inside it.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Two panes are shown only when the device supports landscape and is in
                    // landscape; otherwise the detail pane is hidden.
                    if (!CommonUtility.isSupportLanspace(CardHolderFragmentActivity.this)) {
                        mContentLayout.setVisibility(View.GONE);
                        mParentLayout.setVisibility(View.VISIBLE);
                    } else if (CommonUtility.isPortrait(CardHolderFragmentActivity.this)) {
                        mContentLayout.setVisibility(View.GONE);
                        mParentLayout.setVisibility(View.VISIBLE);
                    } else {
                        mContentLayout.setVisibility(View.VISIBLE);
                        mParentLayout.setVisibility(View.VISIBLE);
                    }

                    // A fresh fragment replaces the old one each time, and this activity's handler
                    // is passed in before the transaction so the fragment can post messages as
                    // soon as it starts.
                    if (aIsReplace) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        // If Global.CURRENT_FRAGMENT matches neither case, mCurrentFragment keeps
                        // its previous value and that instance is placed again.
                        switch (Global.CURRENT_FRAGMENT) {
                            case Global.MY_CARDS:
                                mCurrentFragment = new MyCardHolderFragment();
                                ((MyCardHolderFragment) mCurrentFragment).setHandler(mCardHolderFragmentActivityHandler);
                                break;
                            case Global.PUBLIC_CARDS:
                                mCurrentFragment = new PublicCardHolderFragment();
                                ((PublicCardHolderFragment) mCurrentFragment).setHandler(mCardHolderFragmentActivityHandler);
                                break;
                        }

                        // The tag "ParentFragment" names the fragment in R.id.fragment_parent;
                        // replace removes whatever was there before.
                        fragmentTransaction.replace(R.id.fragment_parent, mCurrentFragment, "ParentFragment");
                        // commitAllowingStateLoss does not throw when called after the activity's
                        // state was saved, at the cost that this change may be lost if the
                        // activity is later restored.
                        fragmentTransaction.commitAllowingStateLoss();
                    }

                    // In normal mode the activity sets the buttons itself; in search or edit mode
                    // the fragment is asked through update_ui to restore its own toolbar state.
                    if (!mIsSearchMode && !mIsEditMode) {
                        updateButton(Global.CURRENT_FRAGMENT);
                    } else {
                        if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                            if (MyCardHolderFragment.mMyCardHolderFragmentHandler != null) {
                                MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.update_ui);
                            }
                        } else {
                            if (PublicCardHolderFragment.mPublicCardHolderHandler != null) {
                                PublicCardHolderFragment.mPublicCardHolderHandler.sendEmptyMessage(R.id.update_ui);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs for configuration changes the activity handles itself, so views and fragment survive
     * and only layout and button state are re-applied.
     */
    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);

        // Posted so the new configuration is already in effect when isPortrait and the pane checks
        // run.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!CommonUtility.isSupportLanspace(CardHolderFragmentActivity.this)) {
                    mContentLayout.setVisibility(View.GONE);
                    mParentLayout.setVisibility(View.VISIBLE);
                } else if (CommonUtility.isPortrait(CardHolderFragmentActivity.this)) {
                    mContentLayout.setVisibility(View.GONE);
                    mParentLayout.setVisibility(View.VISIBLE);
                } else {
                    mContentLayout.setVisibility(View.VISIBLE);
                    mParentLayout.setVisibility(View.VISIBLE);
                }

                // updateButton first shows camera and new for the personal list; the search branch
                // below then hides them again, so this order must stay.
                updateButton(Global.CURRENT_FRAGMENT);

                // An active search hides camera and new and tells the current fragment to rebuild
                // its search view after the change; the static handler is used without a null
                // check.
                if (mSearchString != null && mSearchString.length() > 0) {
                    switch (Global.CURRENT_FRAGMENT) {
                        case Global.MY_CARDS:
                            if (mCameraButton != null) {
                                mCameraButton.setVisibility(View.INVISIBLE);
                            }

                            if (mNewButton != null) {
                                mNewButton.setVisibility(View.GONE);
                            }

                            MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.on_configuration_changed);
                            break;
                        case Global.PUBLIC_CARDS:
                            if (mCameraButton != null) {
                                mCameraButton.setVisibility(View.INVISIBLE);
                            }

                            if (mNewButton != null) {
                                mNewButton.setVisibility(View.GONE);
                            }

                            PublicCardHolderFragment.mPublicCardHolderHandler.sendEmptyMessage(R.id.on_configuration_changed);
                            break;
                    }

                }

                // In edit mode the move button and the check icon are rebuilt from the fragment's
                // isToggleAll; mCurrentFragment must match Global.CURRENT_FRAGMENT here since it
                // is cast without a type check.
                if (mIsEditMode) {
                    mMoveButton.setVisibility(View.VISIBLE);

                    switch (Global.CURRENT_FRAGMENT) {
                        case Global.MY_CARDS:
                            if (((MyCardHolderFragment) mCurrentFragment).isToggleAll()) {
                                mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_uncheckall);
                            } else {
                                mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_checkall);
                            }

                            break;
                        case Global.PUBLIC_CARDS:
                            if (((PublicCardHolderFragment) mCurrentFragment).isToggleAll()) {
                                mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_uncheckall);
                            } else {
                                mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_checkall);
                            }

                            break;
                    }
                } else {
                    mMoveButton.setVisibility(View.GONE);
                    mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_multiselect);
                }
            }
        });
    }

    /**
     * Highlights the bottom-bar icon for the given list, sets the camera, new and move buttons for
     * that list and tells its fragment through update_button.
     */
    private void updateButton(int aFragment) {
        switch (aFragment) {
            case Global.MY_CARDS:
                // The "_down" drawable marks the selected list: favorite icon down for personal
                // cards, public icon down for public cards.
                mMyCardIV.setImageDrawable(getResources().getDrawable(R.drawable.bottom_favorite_down));

                mPublicCardIV.setImageDrawable(getResources().getDrawable(R.drawable.bottom_public));

                if (mCameraButton != null) {
                    mCameraButton.setVisibility(View.VISIBLE);
                }

                if (mNewButton != null) {
                    mNewButton.setVisibility(View.VISIBLE);
                }

                if (mMoveButton != null) {
                    mMoveButton.setVisibility(View.GONE);
                }

                if (MyCardHolderFragment.mMyCardHolderFragmentHandler != null) {
                    MyCardHolderFragment.mMyCardHolderFragmentHandler.sendEmptyMessage(R.id.update_button);
                }

                break;
            case Global.PUBLIC_CARDS:
                mMyCardIV.setImageDrawable(getResources().getDrawable(R.drawable.bottom_favorite));
                mPublicCardIV.setImageDrawable(getResources().getDrawable(R.drawable.bottom_public_down));

                // Public list: camera INVISIBLE keeps its toolbar slot, new GONE frees its slot,
                // and move is hidden.
                if (mCameraButton != null) {
                    mCameraButton.setVisibility(View.INVISIBLE);
                }

                if (mNewButton != null) {
                    mNewButton.setVisibility(View.GONE);
                }

                if (mMoveButton != null) {
                    mMoveButton.setVisibility(View.GONE);
                }

                if (PublicCardHolderFragment.mPublicCardHolderHandler != null) {
                    PublicCardHolderFragment.mPublicCardHolderHandler.sendEmptyMessage(R.id.update_button);
                }

                break;
        }
    }

    /**
     * The current fragment gets the key first; a true return consumes it, otherwise the back key
     * runs the search, edit and double-press-exit logic here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandler = true;

        // When mCurrentFragment is not of the expected type, a new instance is assigned and asked
        // to handle the key.
        switch (Global.CURRENT_FRAGMENT) {
            case Global.MY_CARDS:
                if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                    isHandler = ((MyCardHolderFragment) mCurrentFragment).onKeyDown(keyCode, event);
                    if (isHandler) {
                        return true;
                    }
                } else {
                    mCurrentFragment = new MyCardHolderFragment();
                    isHandler = ((MyCardHolderFragment) mCurrentFragment).onKeyDown(keyCode, event);
                    if (isHandler) {
                        return true;
                    }
                }

                break;
            case Global.PUBLIC_CARDS:
                if (mCurrentFragment != null && mCurrentFragment instanceof PublicCardHolderFragment) {
                    isHandler = ((PublicCardHolderFragment) mCurrentFragment).onKeyDown(keyCode, event);
                    if (isHandler) {
                        return true;
                    }
                } else {
                    mCurrentFragment = new PublicCardHolderFragment();
                    isHandler = ((PublicCardHolderFragment) mCurrentFragment).onKeyDown(keyCode, event);
                    if (isHandler) {
                        return true;
                    }
                }

                break;
        }

        // Back always returns true below, so the system's default finish on back never runs; other
        // keys fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("20171117danaLoga111","KEYCODE_BACK mIsSearchMode: " + mIsSearchMode);

            // First back press while searching leaves search mode, restores the normal toolbar and
            // runs an empty search on the fragment so its full list returns.
            if (mIsSearchMode) {
                mIsSearchMode = false;
                updateButton(Global.CURRENT_FRAGMENT);

                if (mManageButton != null) {
                    mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_multiselect);
                    mMoveButton.setVisibility(View.GONE);
                }

                // An empty search string is passed on purpose, which the fragments use to clear
                // the filter.
                mSearchString = "";
                switch (Global.CURRENT_FRAGMENT) {
                    case Global.MY_CARDS:
                        if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                            ((MyCardHolderFragment) mCurrentFragment).onSearchButton(mSearchString);
                        } else {
                            mCurrentFragment = new MyCardHolderFragment();
                            ((MyCardHolderFragment) mCurrentFragment).onSearchButton(mSearchString);
                        }

                        break;
                    case Global.PUBLIC_CARDS:
                        if (mCurrentFragment != null && mCurrentFragment instanceof PublicCardHolderFragment) {
                            ((PublicCardHolderFragment) mCurrentFragment).onSearchButton(mSearchString);
                        } else {
                            mCurrentFragment = new PublicCardHolderFragment();
                            ((PublicCardHolderFragment) mCurrentFragment).onSearchButton(mSearchString);
                        }

                        break;
                }
            } else {
                // Back in edit mode only clears mIsEditMode; the exit sequence runs only in normal
                // mode.
                if (!mIsEditMode) {
                    if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                        MyCardHolderFragment myCardFrag = (MyCardHolderFragment) mCurrentFragment;

                        if (myCardFrag != null) {
                            myCardFrag.mIsStopUpdateDisplay = true;
                        }
                    }

                    // First press: the flag is cleared, a tip is shown and the personal fragment
                    // stops updating its display; after 3500 ms the flag and the display updates
                    // are restored, so a second press within 3.5 seconds exits.
                    if (mIsClickTwiceFinish) {
                        mIsClickTwiceFinish = false;

                        Toast.makeText(this, R.string.Tip_ClickTwiceToClose, Toast.LENGTH_LONG).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIsClickTwiceFinish = true;

                                if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                                    MyCardHolderFragment myCardFrag = (MyCardHolderFragment) mCurrentFragment;

                                    if (myCardFrag != null) {
                                        myCardFrag.mIsStopUpdateDisplay = false;
                                    }
                                }
                            }
                        }, 3500);
                    } else if (!mIsClickTwiceFinish) {
                        // The exit flag is set and the batch service stopped before checking the
                        // other services.
                        Global.mIsExitApp = true;
                        stopService(new Intent(this, BatchService.class));

                        // In this array index 0 is the upload service and index 1 the update
                        // service, the reverse of the order used in onResume.
                        boolean[] servRun = CommonUtility.isServiceRunning(this,
                                new String[] { "com.zenvetia.wcc.UploadContactService", "com.zenvetia.wcc.UpdateService" });

                        // The activity finishes at once only when neither service is running and
                        // Global.mIsServiceRuning is false; otherwise running services are stopped
                        // and a waiting dialog is shown.
                        if (!servRun[0] && !servRun[1] && !Global.mIsServiceRuning) {
                            finish();
                        } else {
                            // Stop upload and update service
                            if (servRun[0]) {
                                Intent intent = new Intent(getApplicationContext(), UploadContactService.class);
                                stopService(intent);
                            }

                            if (servRun[1]) {
                                Intent intent = new Intent(getApplicationContext(), UpdateService.class);
                                stopService(intent);
                            }

                            // The dialog cannot be cancelled, so the user cannot act while the
                            // worker thread waits for the service to signal completion.
                            final ProgressDialog getCloseDialog = new ProgressDialog(this);
                            if (getCloseDialog != null) {
                                getCloseDialog.setMessage(getResources().getString(R.string.sync_status_close_syncing));
                                getCloseDialog.setIndeterminate(true);
                                getCloseDialog.setCancelable(false);
                                getCloseDialog.show();
                            }

                            // A worker thread does the waiting so the main thread is never blocked
                            // on Global.mSingal.
                            new Thread(new Runnable() {
                                public void run() {
                                    // The flag is checked under the same lock used for wait, so
                                    // the thread waits only while the service still reports it is
                                    // running.
                                    synchronized (Global.mSingal) {
                                        if (Global.mIsServiceRuning) {
                                            try {
                                                // Blocks this worker thread until whoever owns
                                                // Global.mSingal notifies it. The flag is read under
                                                // the lock, so a service that clears it and notifies
                                                // cannot slip in before the wait. The thread is not
                                                // the UI thread, so the exit dialog stays responsive
                                                // while it waits.
                                                Global.mSingal.wait();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Runs after the wait returns or when no wait was needed, and
                                    // also after an interrupt, so the screen always closes.
                                    getCloseDialog.dismiss();
                                    finish();
                                }
                            }).start();
                        }
                    }
                } else {
                    // Back in edit mode leaves it by clearing the flag; the fragment and toolbar
                    // are not updated here.
                    mIsEditMode = false;
                }
            }

            // The back key is always consumed here, whichever branch ran.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Adapter image clicks are forwarded to the fragment for Global.CURRENT_FRAGMENT, using a new
     * instance when the types do not match.
     */
    @Override
    public void onClickImage(int aIndex) {
        switch (Global.CURRENT_FRAGMENT) {
            case Global.MY_CARDS:
                if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                    ((MyCardHolderFragment) mCurrentFragment).onClickImage(aIndex);
                } else {
                    mCurrentFragment = new MyCardHolderFragment();
                    ((MyCardHolderFragment) mCurrentFragment).onClickImage(aIndex);
                }

                break;
            case Global.PUBLIC_CARDS:
                if (mCurrentFragment != null && mCurrentFragment instanceof PublicCardHolderFragment) {
                    ((PublicCardHolderFragment) mCurrentFragment).onClickImage(aIndex);
                } else {
                    mCurrentFragment = new PublicCardHolderFragment();
                    ((PublicCardHolderFragment) mCurrentFragment).onClickImage(aIndex);
                }

                break;
        }
    }

    @Override
    public void onLongClickItem(int aIndex) {
        switch (Global.CURRENT_FRAGMENT) {
            case Global.MY_CARDS:
                if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                    ((MyCardHolderFragment) mCurrentFragment).onLongClickItem(aIndex);
                } else {
                    mCurrentFragment = new MyCardHolderFragment();
                    ((MyCardHolderFragment) mCurrentFragment).onLongClickItem(aIndex);
                }

                break;
            case Global.PUBLIC_CARDS:
                if (mCurrentFragment != null && mCurrentFragment instanceof PublicCardHolderFragment) {
                    ((PublicCardHolderFragment) mCurrentFragment).onLongClickItem(aIndex);
                } else {
                    mCurrentFragment = new PublicCardHolderFragment();
                    ((PublicCardHolderFragment) mCurrentFragment).onLongClickItem(aIndex);
                }

                break;
        }
    }

    /**
     * Forwards a selection change to the current fragment and then updates the manage icon from
     * isToggleAll.
     */
    @Override
    public void onToggle(int aSelectedCount) {
        boolean isToggleAll = false;

        switch (Global.CURRENT_FRAGMENT) {
            case Global.MY_CARDS:
                if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                    ((MyCardHolderFragment) mCurrentFragment).onToggle(aSelectedCount);
                } else {
                    mCurrentFragment = new MyCardHolderFragment();
                    ((MyCardHolderFragment) mCurrentFragment).onToggle(aSelectedCount);
                }

                // All selected shows the uncheck-all icon, so the next manage press offers to
                // clear; any partial selection shows check-all.
                isToggleAll = ((MyCardHolderFragment) mCurrentFragment).isToggleAll();
                if (isToggleAll) {
                    mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_uncheckall);
                } else {
                    mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_checkall);
                }

                break;
            case Global.PUBLIC_CARDS:
                if (mCurrentFragment != null && mCurrentFragment instanceof PublicCardHolderFragment) {
                    ((PublicCardHolderFragment) mCurrentFragment).onToggle(aSelectedCount);
                } else {
                    mCurrentFragment = new PublicCardHolderFragment();
                    ((PublicCardHolderFragment) mCurrentFragment).onToggle(aSelectedCount);
                }

                isToggleAll = ((PublicCardHolderFragment) mCurrentFragment).isToggleAll();
                if (isToggleAll) {
                    mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_uncheckall);
                } else {
                    mManageButton.setBackgroundResource(R.drawable.selector_toolbar_button_checkall);
                }

                break;
        }
    }

    /**
     * A successful result from the settings request sends the user to the login activity; the
     * result is still forwarded to the current fragment for its own requests.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            CommonUtility.startActivity(this, WorldCard.class, true);
        }

        // Forwarding lets the fragment handle results of activities it started through this
        // activity.
        if (mCurrentFragment != null) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles the password prompt: the negative button, labeled change-now, opens the
     * change-password dialog, and the positive later button only closes the prompt.
     */
    private DialogInterface.OnClickListener mDlgClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    // The content view comes from LoginUtility, whose listener drives the progress
                    // dialog created by onCreateDialog with ID 61.
                    mChangePasswordDlg = new Dialog(CardHolderFragmentActivity.this);
                    mChangePasswordDlg.setTitle(R.string.change_passwd_label);
                    mChangePasswordDlg.setContentView(LoginUtility.getChangePasswdView(
                                    CardHolderFragmentActivity.this, new LoginUtility.OnChangePasswordListener() {
                                        @Override
                                        public void onBegin() {
                                            // showDialog(61) creates the progress dialog the first
                                            // time through onCreateDialog; removeDialog both
                                            // dismisses it and discards the cached instance, so
                                            // the next attempt builds a new one.
                                            showDialog(61);
                                        }

                                        @Override
                                        public void onEnd() {
                                            removeDialog(61);
                                            mChangePasswordDlg.dismiss();
                                        }

                                        @Override
                                        public void onSuccess() {
                                            removeDialog(61);
                                        }

                                        @Override
                                        public void onError(int errorCode, String description) {
                                            removeDialog(61);
                                        }
                                    }),
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    Window wind = mChangePasswordDlg.getWindow();

                    wind.setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    mChangePasswordDlg.show();

                    break;
                // AlertDialog closes itself after a button press, so no action is needed for
                // "later".
                case DialogInterface.BUTTON_POSITIVE:
                    break;
            }
        }
    };

    /**
     * Only ID 61 is known, returning an indeterminate progress dialog; any other ID returns null
     * and no dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int aID) {
        switch (aID) {
            case 61:
                return ProgressDialog.show(this, null, getString(R.string.login_message_connecting), true);
        }

        return null;
    }

    /**
     * Forwards an item click to the current fragment and then shows the detail pane: in portrait
     * it replaces the list, in landscape both panes are visible.
     */
    @Override
    public void onClickItem(int aIndex) {
        switch (Global.CURRENT_FRAGMENT) {
            case Global.MY_CARDS:
                if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                    ((MyCardHolderFragment) mCurrentFragment).onClickItem(aIndex);
                } else {
                    mCurrentFragment = new MyCardHolderFragment();
                    ((MyCardHolderFragment) mCurrentFragment).onClickItem(aIndex);
                }

                break;
            case Global.PUBLIC_CARDS:
                if (mCurrentFragment != null && mCurrentFragment instanceof PublicCardHolderFragment) {
                    ((PublicCardHolderFragment) mCurrentFragment).onClickItem(aIndex);
                } else {
                    mCurrentFragment = new PublicCardHolderFragment();
                    ((PublicCardHolderFragment) mCurrentFragment).onClickItem(aIndex);
                }

                break;
        }

        // Pane visibility is set after the fragment call so the detail view is ready before it
        // appears.
        if (CommonUtility.isPortrait(this)) {
            mContentLayout.setVisibility(View.VISIBLE);
            mParentLayout.setVisibility(View.GONE);
        } else {
            mContentLayout.setVisibility(View.VISIBLE);
            mParentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Broadcast Receiver Section
     * SyncStateReceiver
     * UploadContactReceiver
     */
    private class SyncStateReceiver extends BroadcastReceiver {
        /**
         * Forwards a sync broadcast to the personal fragment when the sync status is "Done",
         * ignoring case, or the data-changed extra is true; for example status "Running" with
         * data-changed false is ignored.
         */
        @Override
        public void onReceive(Context context, Intent aIntent) {
            // A missing data-changed extra defaults to true, so such broadcasts are always
            // forwarded.
            boolean getIsDataChange = aIntent.getBooleanExtra("com.zenvetia.wcc.SyncManager.DATACHANGED", true);
            // The STATUS extra must be present, because compareToIgnoreCase is called on the
            // returned string.
            if (aIntent.getStringExtra("com.zenvetia.wcc.SyncManager.STATUS").compareToIgnoreCase("Done") == 0 || getIsDataChange) {
                if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                    MyCardHolderFragment myCardFrag = (MyCardHolderFragment) mCurrentFragment;

                    if (myCardFrag != null) {
                        myCardFrag.onReceiveSync(aIntent);
                    }
                }
            }
        }
    }

    /**
     * Upload-progress broadcasts are forwarded only when the personal list is showing; on the
     * public list they are dropped.
     */
    private class UploadContactReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent aIntent) {
            if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                MyCardHolderFragment myCardFrag = (MyCardHolderFragment) mCurrentFragment;

                if (myCardFrag != null) {
                    myCardFrag.onReceiveUpload(aIntent);
                }
            }
        }
    }

    /**
     * Copies the language-specific database and then updates the phonetic section, in that order,
     * then posts udm_copydatabase_finish so the main thread closes the progress dialog.
     */
    class UpdateKernel extends Thread {
        @Override
        public void run() {
            // mUpdateHandler is set by a field initializer while the activity is built, so it
            // exists when onCreate starts this thread.
            if (mUpdateHandler != null) {
                Log.d("20181123danalogasd","UpdateKernel");
                UpdateUtility.copyDatabasebyLang(CardHolderFragmentActivity.this);
                WCXF_Utility.updatePhoneticSection(CardHolderFragmentActivity.this);
                mUpdateHandler.obtainMessage(R.id.udm_copydatabase_finish).sendToTarget();
            }
        }
    }

    /**
     * Created during activity construction on the main thread, so the finish message from
     * UpdateKernel is handled there, where the dialog may be dismissed.
     */
    @SuppressLint("HandlerLeak")
    public Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message aMessage) {
            if (aMessage.what == R.id.udm_copydatabase_finish) {
                mUpdateDialog.dismiss();
            }
        }
    };

    /**
     * Negative answer in the offline dialog just closes it and leaves the current list showing.
     */
    private DialogInterface.OnClickListener mNoLoginDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            mNetworkWarningDialog.dismiss();
        }
    };

    /**
     * Opens the login activity and finishes this one, so back from login does not return here.
     */
    private DialogInterface.OnClickListener mYesLoginDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            mNetworkWarningDialog.dismiss();
            startActivity(new Intent().setClass(CardHolderFragmentActivity.this, WorldCard.class));
            finish();
        }
    };

    /**
     * Receiver for data update broadcasts
     */
    private class DataReceiver extends BroadcastReceiver {
        /**
         * Data-update broadcasts reach only the personal fragment; when the public list is showing
         * they are ignored.
         */
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            if (mCurrentFragment != null && mCurrentFragment instanceof MyCardHolderFragment) {
                MyCardHolderFragment myCardFrag = (MyCardHolderFragment) mCurrentFragment;

                if (myCardFrag != null) {
                    myCardFrag.onDataReceiver(aIntent);
                }
            }
        }
    }
}
