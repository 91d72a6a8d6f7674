/*
 * Activity that fills an edit box with guide text and walks the user through two tip popups, then
 * closes itself. A delayed runnable shows the first tip, and a polling runnable checks every 500
 * ms whether mESignatureString is still non-empty. Tip clicks come back as click_tips messages on
 * mGuideActivityHandler. The first click selects all text and shows the second tip. The second
 * click empties the string so the poller finishes the activity. Orientation stays locked while
 * tips show.
 */
package com.zenvetia.emailsignature;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.ViewTarget;

public class GuidePage extends Activity {
	public static final String INTENT_ID_E_SIGNATURE_STRING = "e_signature_string";

	private LinearLayout mLinearLayoutGuideActionBar;
	private ActionBar mActionBar;
	public String mESignatureString = "";
	private EditText mEditText;
	private Handler mHandler;
	/**
	 * Runs only tipsRunnable; it is created with the activity, so it exists before onCreate posts
	 * to it.
	 */
	private Handler mTipsHandler = new Handler();

	/**
	 * False until the first tip is clicked; it decides which step the next click_tips message
	 * triggers.
	 */
	private boolean mIsFirst = false;

	/**
	 * Given to each TipsManager so tip clicks are delivered here.
	 */
	public Handler mGuideActivityHandler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mESignatureString =  getString(R.string.Com_emailsignature_guide_direction_text);	//Get From Email Signature Direction Text.

		mEditText = (EditText)findViewById(R.id.guide_esignature_context);
		mEditText.setText(mESignatureString);

		mHandler = new Handler();

		// The first tip appears after 500 ms, while polling starts at once.
		mTipsHandler.postDelayed(tipsRunnable, 500);
		mHandler.post(runnable);

		setActionBar();
		mGuideActivityHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == R.id.click_tips)
                {
                	// Cancels the delayed first tip in case a click arrives before it has run.
                	mTipsHandler.removeCallbacks(tipsRunnable);
                	if(!mIsFirst)
            		{
                		mIsFirst = true;
	                	mEditText.setSelection(0, mEditText.getText().length());
	                	showTipsStep();
            		}
                	else
                	{
                		// Emptying the string is what lets the polling runnable call finish within
                		// about 500 ms.
                		mESignatureString = "";
                		unlockOrientation();
                	}
                }
                super.handleMessage(msg);
            }
        };
	}

	/**
	 * Shows the second tip on the same target view as the first, with different title and content.
	 */
	private void showTipsStep() {
        lockOrientation();
        TipsManager mTipsManager = new TipsManager(mGuideActivityHandler);

        String[] title = {getString(R.string.Tip_guide_tips_title2)};
        String[] value = {getString(R.string.Tip_guide_tips_content_two)};

        int[] id = {com.zenvetia.permissionsmanager.R.id.text};

        // Runs once, since each array holds a single tip.
        for(int i=0; i<1; i++){
                TipsWindow mTipsWindow = new TipsWindow(this);
                mTipsWindow.setTitle(title[i]);
                mTipsWindow.setDescription(value[i]);
                mTipsWindow.setMainTarget(new ViewTarget(id[i], this));
                mTipsWindow.setMainTargetVisible(true);
                mTipsWindow.setButtonDismiss(true);
                mTipsManager.add(mTipsWindow);
        }

        mTipsManager.play();
	}

	/**
	 * Shows the first tip after locking orientation to the current one.
	 */
	final Runnable tipsRunnable = new Runnable() {

	    @Override
	    public void run() {
	        lockOrientation();
	        TipsManager mTipsManager = new TipsManager(mGuideActivityHandler);

	        String[] title = {getString(R.string.Data_guide_tips_title)};
	        String[] value = {getString(R.string.Tip_guide_tips_content)};

	        int[] id = {com.zenvetia.permissionsmanager.R.id.text};

	        for(int i=0; i<1; i++){
	            TipsWindow mTipsWindow = new TipsWindow(GuidePage.this);
	            mTipsWindow.setTitle(title[i]);
	            mTipsWindow.setDescription(value[i]);
	            mTipsWindow.setMainTarget(new ViewTarget(id[i], GuidePage.this));
	            mTipsWindow.setMainTargetVisible(true);
	            mTipsWindow.setButtonDismiss(true);
	            mTipsManager.add(mTipsWindow);
	        }

	        mTipsManager.play();
	    }
	};

	/**
	 * Reschedules itself every 500 ms while the string is non-empty. Once it is null or empty, it
	 * cancels both callbacks and finishes the activity.
	 */
	final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if(mESignatureString != null && mESignatureString.length() > 0)
			{
				mHandler.postDelayed(runnable, 500);
			}
			else
			{
				mTipsHandler.removeCallbacks(tipsRunnable);
				mHandler.removeCallbacks(runnable);
				finish();
			}
		}
	};

	/**
	 * Cancels pending callbacks so neither runs after the activity is destroyed.
	 */
	protected void onDestroy() {
		if(runnable != null)
		{
			mHandler.removeCallbacks(runnable);
		}

		if(tipsRunnable != null)
		{
			mTipsHandler.removeCallbacks(tipsRunnable);
		}

		super.onDestroy();
	};

	/**
	 * Replaces the action bar content with a custom layout filling it and hides title, home and
	 * icon. All of this is skipped when getActionBar returns null.
	 */
	private void setActionBar()
	{
		mActionBar = getActionBar();
		mLinearLayoutGuideActionBar = (LinearLayout)LayoutInflater.from(GuidePage.this).inflate(R.layout.guide_action_bar, null);

		if(null != mActionBar)
        {
        	mActionBar.setDisplayShowCustomEnabled(true);
    		mActionBar.setCustomView(mLinearLayoutGuideActionBar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    		// Color 0 gives a fully transparent icon.
    		mActionBar.setIcon(new ColorDrawable(0));
        	mActionBar.setDisplayShowTitleEnabled(false);
	        mActionBar.setDisplayShowHomeEnabled(false);
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(runnable != null)
		{
			mHandler.removeCallbacks(runnable);
		}

		if(tipsRunnable != null)
		{
			mTipsHandler.removeCallbacks(tipsRunnable);
		}

		return super.onKeyDown(keyCode, event);
	}

	private void lockOrientation() {
        // The sensor variants keep the current orientation but still allow flipping it 180
        // degrees.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

	private void unlockOrientation(){
	    // Hands orientation control back to the user's setting.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}
}
