/*
 * Lets the user straighten a card photo with a corner selection ("twist"), light-correct it, or
 * both, then applies the chosen steps to the full-size image. onCreate writes a downscaled JPEG of
 * the front or rear image (chosen by Global.mIsSwitchToBackImage) to a temporary file, reads its
 * bytes into mThumbnail, and has the native HoughTrans_Color fill mTwistRect. onResume binds the
 * buttons and shows mThumbnail in the ProcessImage view. The twist and lighting buttons each start
 * a worker thread that rewrites mThumbnail natively and posts to mHandler, which reloads the
 * bitmap on the UI thread. Done starts DoneThread to process the full image while AnimationThread
 * posts redraws, and mImportHandler finishes the activity when DoneThread reports back.
 */
package com.zenvetia.bcr.worldcard.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.image.ProcessImage;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.enhance.JNISDK_ENHANCE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProcessImageActivity extends Activity {
	
	private static final boolean IS_SAVE_TMP_JPG = false;
	private LinearLayout mPreviousBackLL;
	private Bitmap mBitmap = null;
	private ProcessImage mProcessImage = null;
	private byte[] mThumbnail = null;
	private int mScale = 1;
	/**
	 * Output buffer for the native calls: 640 * 480 * 2 = 614400 bytes; the native result length
	 * tells how much of it is used.
	 */
	private static final int JPG_BUFFER_SIZE = 640 * 480 * 2;
	/**
	 * The thumbnail is decoded to fit half the display, e.g. a 1080x1920 display gives a 540x960
	 * target.
	 */
	private static final int FIX_SCALE = 2;
	/**
	 * Eight ints, filled by HoughTrans_Color in onCreate and later by TwistThread, handed to the
	 * view as its default points.
	 */
	private int[] mTwistRect = new int[8];
	private boolean mIsTwist = false;
	private boolean mIsLighting = false;
    private LinearLayout mDoneLayout = null;
	private LinearLayout mTwistLayout = null;
	private LinearLayout mLightingLayout = null;
	private ImageView mDoneTextView = null;
	public static boolean mIsAnimation = false;
	private boolean mIsTwistPointVisible = true;
	private int mOrientation = 1;
	/**
	 * mTwistOrder and mLightingOrder record which operation was pressed first: only the first
	 * click sets its own order to 1, because each listener checks that the other is still 0.
	 */
	private int mTwistOrder = 0;
	private int mLightingOrder = 0;
	private boolean mIsDoneStarted = false;
    
	/**
	 * Created on the main thread during field initialisation, so worker-thread messages are
	 * handled on the UI thread, where views and bitmaps may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what)
			{
	    	case R.id.udm_twist_finish:
	    		updateThumbnailCardImage(true);
	    		break;
	    	case R.id.udm_lighting_finish:
	    		updateThumbnailCardImage(false);
	    		break;
	    	case R.id.udm_image_process_animation:
	    		mProcessImage.invalidate();
	    		break;
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the selected side has no image there is nothing to edit, so the activity closes
        // before any layout is set up.
        WCXF_CardModel mCardModel = CommonUtility.getCardModel();
        if( mCardModel != null && ((Global.mIsSwitchToBackImage == false && mCardModel.mWCCardRecogInfo.mCardImageFront == null) ||
        		(Global.mIsSwitchToBackImage == true && mCardModel.mWCCardRecogInfo.mCardImageRear == null)) ){
        	finish();
        }else{
	        setContentView(R.layout.process_image);
	        mOrientation = getScrOrientation();
	        if( savedInstanceState != null && mBitmap != null && !mBitmap.isRecycled() ){
	        	mBitmap.recycle();
	        }
	        if( mCardModel != null ){
		        if( Global.mIsSwitchToBackImage == false ){
		        	// The "TF" and "TB" temporary files are deleted again in onDestroy.
		        	String mCardId = CommonUtility.getAbsoluteFileName(this, 0, mCardModel.mWCCardInfo.mCardID, "TF");
		        	getThumbnail(mCardModel.mWCCardRecogInfo.mCardImageFront, mCardId);
		        }else{
		        	String mCardId = CommonUtility.getAbsoluteFileName(this, 0, mCardModel.mWCCardInfo.mCardID, "TB");
		        	getThumbnail(mCardModel.mWCCardRecogInfo.mCardImageRear, mCardId);
		        }
	        }
	        // rtn stays -500 when no thumbnail was read, and mTwistRect then keeps its zeroed
	        // contents.
	        int rtn = -500;
	        if( mThumbnail != null ){
	        	rtn = JNISDK_ENHANCE.HoughTrans_Color(mThumbnail, 1, mTwistRect);
	        }
	        Log.d("20180206samLog", "rtn: " + rtn);
	    }
    }
    
    /**
     * Two steps: mScale is computed from the image data against the half-display target and later
     * used by DoneThread to map view points back to the full image. The bitmap is then decoded,
     * written as quality-100 JPEG to filename, and read back into mThumbnail through
     * readCardImage.
     */
    private void getThumbnail(byte[] cardImage, String filename){
    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        try {
        	mScale = BitmapUtility.getBitmapScaleFromData(cardImage, display.getWidth() / FIX_SCALE, display.getHeight() / FIX_SCALE);
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
        try {
			// This local bitmap shadows the field, so the field mBitmap is left untouched here and
			// only this temporary copy is recycled.
			Bitmap mBitmap = BitmapUtility.loadBitmapFromData(cardImage, display.getWidth() / FIX_SCALE, display.getHeight() / FIX_SCALE);
			if( mBitmap != null ){
    			try {
    	   			File outFile = new File(filename);
            		if (outFile != null) {
            			if (outFile.exists())
            				outFile.delete();
            			outFile.createNewFile();
            			FileOutputStream out = new FileOutputStream(outFile);
            			if( out != null ){
            				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            				out.close();
            			}
            		}
            		readCardImage(filename);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
				mBitmap.recycle();
			}
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
    }

	/**
	 * Returns false and leaves mThumbnail unchanged when no SD card is mounted or the file is
	 * missing; otherwise sizes mThumbnail by available() and reads into it until the stream is
	 * drained.
	 */
	public boolean readCardImage(String filename)
	{
		boolean rtn = false;
		if( CommonUtility.hasMountedSDCard() ){
			File file = new File(filename);
			if( file != null && file.exists() ){
				try {
					InputStream io = new FileInputStream(file);
					if( io != null ){
						mThumbnail = new byte[io.available()];
						while( io.available() > 0 ){
							if( io.read(mThumbnail) == -1 )
								break;
						}
						io.close();
					}
					rtn = true;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return rtn;
	}
	
 	public int getScrOrientation() {
 		Configuration config = getResources().getConfiguration();
 		int ScreenOrientation = config.orientation;
		// Width and height are compared only when the configuration reports an undefined
		// orientation.
		if ( ScreenOrientation == Configuration.ORIENTATION_UNDEFINED) {
			int Width, Height;
			Display display = getWindowManager().getDefaultDisplay();
		    Width = display.getWidth();
		    Height = display.getHeight();
	        if (Width == Height) {  ScreenOrientation = Configuration.ORIENTATION_PORTRAIT; }
	        else {
	            if (Width < Height) { ScreenOrientation = Configuration.ORIENTATION_PORTRAIT; }
	            else { ScreenOrientation = Configuration.ORIENTATION_PORTRAIT; }
	        }
		}
		// the screen is always reported as portrait
        return Configuration.ORIENTATION_PORTRAIT;
    }
    
	/** KeyEvent :
     * Called when a key down event has occurred.
     * keyCode : the key code
     * event : the event
     * Return true to prevent this event from being propagated
     * further, or false to indicate that you have not handled this event and it and it should continue to propagate  
     * to the next handler.
     * **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
			// Menu and search keys are consumed so they do nothing on this screen.
			case KeyEvent.KEYCODE_MENU:
				result = true;
				break;
			// Back follows the same steps as the on-screen back button: reset rotation, and if the
			// photo mode is not 2000, clear the card's photo image and direction, set the mode to
			// 2000 and report RESULT_CANCELED.
			case KeyEvent.KEYCODE_BACK:
				Global.ImagePreviewControl.mRotateDegree = 0;
	    		if( Global.mPhotoMode != 2000 ){
	    			WCXF_CardModel mCardModel = CommonUtility.getCardModel();
	    			if( mCardModel != null ){
	    				mCardModel.mWCCardInfo.mPhotoImage = null;
	    				mCardModel.mWCCardInfo.mPhotoDirection = 0;
	    			}
	    			Global.mPhotoMode = 2000;
	    			setResult(RESULT_CANCELED);
	    		}
				finish();
				result = super.onKeyDown(keyCode, event);
				break;
			case KeyEvent.KEYCODE_SEARCH:	
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	
    @Override
    protected void onResume() {
    	// The buttons are bound first because updateCardImage needs mProcessImage, which
    	// initButtonControls looks up.
    	super.onResume();
    	initButtonControls();
    	updateCardImage();
    }
    
    /**
     * On the first resume the bitmap is decoded from mThumbnail and given to the view with
     * mTwistRect and mOrientation. On later resumes, with both present, the existing bitmap is
     * simply rebound. Any decode failure or missing source image shows a toast and closes the
     * activity.
     */
    private void updateCardImage()
    {
    	WCXF_CardModel mCardModel = CommonUtility.getCardModel();
    	if( mBitmap == null || mProcessImage == null ){
    		if( mCardModel != null && ((Global.mIsSwitchToBackImage == false && mCardModel.mWCCardRecogInfo.mCardImageFront != null) ||
    			(Global.mIsSwitchToBackImage == true && mCardModel.mWCCardRecogInfo.mCardImageRear != null)) ){
				try {
					if( mBitmap != null && !mBitmap.isRecycled() ){
						mBitmap.recycle();
					}
					mBitmap = BitmapUtility.loadBitmapFromData(mThumbnail, -1, -1);
					if( mBitmap != null && mProcessImage != null ){
						mProcessImage.setImage(mBitmap);
						mProcessImage.setDefaultPoint(mTwistRect);
						mProcessImage.setOrientation(mOrientation);
					}
					if( mBitmap == null ){
				    	Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_businesscard_failed), Toast.LENGTH_LONG).show();
				    	finish();
					}
				} catch (Exception exception) {
			    	Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_businesscard_failed), Toast.LENGTH_LONG).show();
			    	finish();
				}
	    	}else{
		    	Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_businesscard_failed), Toast.LENGTH_LONG).show();
		    	finish();
	    	}
    	}else{
    		mProcessImage.setImage(mBitmap);
    		mProcessImage.setDefaultPoint(mTwistRect);
			mProcessImage.setOrientation(mOrientation);
    	}
    }
    
    /**
     * Runs on the UI thread after a worker thread has replaced mThumbnail: the old bitmap is
     * recycled and the new bytes are decoded and shown.
     */
    private void updateThumbnailCardImage(boolean twist)
    {
    	if( mThumbnail != null ){
    		// When lighting was pressed first, the view's points are reset to mTwistRect after
    		// each later reload, both after lighting and after a following twist.
    		if( mLightingOrder == 1 ){
    			mProcessImage.setDefaultPoint(mTwistRect);
    		}
   			try {
   				if( mBitmap != null && !mBitmap.isRecycled() ){
   					mBitmap.recycle();
   					mBitmap = null;
   				}
				mBitmap = BitmapUtility.loadBitmapFromData(mThumbnail, -1, -1);
				if( mBitmap != null && mProcessImage != null ){
					mProcessImage.setImage(mBitmap);
				}
				if( mBitmap == null ){
			    	Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_businesscard_failed), Toast.LENGTH_LONG).show();
			    	finish();
				}
			} catch (Exception exception) {
		    	Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_businesscard_failed), Toast.LENGTH_LONG).show();
		    	finish();
			}
    	}else{
	    	Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_businesscard_failed), Toast.LENGTH_LONG).show();
	    	finish();
    	}
    }
    
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		Global.ImagePreviewControl.mRotateDegree = 0;
		WCXF_CardModel mCardModel = CommonUtility.getCardModel();
		if( mCardModel != null ){
			String cardId = mCardModel.mWCCardInfo.mCardID;
			// Removes both temporary thumbnails for the current card, whichever side was edited,
			// then releases the view and recycles the shown bitmap.
			File dir = new File(File.separator + CommonUtility.getStorageCardDirectory(this));
			String filename = cardId + "TF";
			File mFrontThumbnail = new File(dir, filename);
			if( mFrontThumbnail != null && mFrontThumbnail.exists() ){
				mFrontThumbnail.delete();
			}
			filename = cardId + "TB";
			File mBackThumbnail = new File(dir, filename);
			if( mBackThumbnail != null && mBackThumbnail.exists() ){
				mBackThumbnail.delete();
			}
		}
		if( mProcessImage != null ){
			mProcessImage.release();
		}
		if( mBitmap != null && !mBitmap.isRecycled() ){
			mBitmap.recycle();
		}
		mBitmap = null;
	}
    
	private void initButtonControls()
	{
		mPreviousBackLL = (LinearLayout)findViewById(R.id.linearLayout_back_button);
		mPreviousBackLL.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Global.ImagePreviewControl.mRotateDegree = 0;
	        	if( Global.mPhotoMode != 2000 ){
	        		WCXF_CardModel mCardModel = CommonUtility.getCardModel();
	    			if( mCardModel != null ){
	    				mCardModel.mWCCardInfo.mPhotoImage = null;
	    				mCardModel.mWCCardInfo.mPhotoDirection = 0;
	    			}
	    			Global.mPhotoMode = 2000;
	    			setResult(RESULT_CANCELED);
	        	}
				finish();
			}
		});
        mProcessImage = (ProcessImage)findViewById(R.id.process_image_view);
        if( mProcessImage != null ){
          	mProcessImage.requestFocus();
          	mProcessImage.setInvisible(mIsTwistPointVisible);
        }
        mDoneLayout = (LinearLayout)findViewById(R.id.process_image_layout_done);
        if( mDoneLayout != null ){
        	// Done stays disabled until at least one of twist or lighting has been applied. The
        	// flags survive onResume, so the buttons are restored to the same states.
        	mDoneLayout.setOnClickListener(mDoneClickListener);
        	if( mIsTwist || mIsLighting )
        		mDoneLayout.setEnabled(true);
        	else
        		mDoneLayout.setEnabled(false);
        }
		mDoneTextView = (ImageView)findViewById(R.id.process_image_textview_done);
		// Done is hidden before the null check and only shown again when an operation has already
		// run.
		setDoneStatus(View.INVISIBLE);
		if( mDoneTextView != null ){
			if( mIsTwist || mIsLighting ){
				setDoneStatus(View.VISIBLE);
				mDoneTextView.setEnabled(true);
			}else{
				setDoneStatus(View.INVISIBLE);
				mDoneTextView.setEnabled(false);
			}
		}
        mTwistLayout = (LinearLayout)findViewById(R.id.process_image_layout_twist);
        if( mTwistLayout != null ){
        	mTwistLayout.setOnClickListener(mTwistClickListener);
        	// Each operation button is disabled once its flag is set, so twist and lighting each
        	// run at most once per activity instance.
        	mTwistLayout.setEnabled(!mIsTwist);
        	mTwistLayout.setFocusable(!mIsTwist);
        	ImageView twistTextView = (ImageView)findViewById(R.id.process_image_textview_twist);
        	if(twistTextView != null)
        		twistTextView.setEnabled(!mIsTwist);
        }
        mLightingLayout = (LinearLayout)findViewById(R.id.process_image_layout_lighting);
        if( mLightingLayout != null ){
        	mLightingLayout.setOnClickListener(mLightingClickListener);
        	mLightingLayout.setEnabled(!mIsLighting);
        	mLightingLayout.setFocusable(!mIsLighting);
        	ImageView lightingTextView = (ImageView)findViewById(R.id.process_image_textview_lighting);
        	if(lightingTextView != null)
        		lightingTextView.setEnabled(!mIsLighting);
        }
	}
	
	private void setDoneStatus(int visibility)
	{
		mDoneTextView.setVisibility(visibility);
	}
	
	/**
	 * mIsDoneStarted is never cleared, so repeated taps cannot start a second DoneThread.
	 */
	private View.OnClickListener mDoneClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			if( mIsDoneStarted )
				return;
			mIsDoneStarted = true;
			onDoneButtonClick();
		}
	};
	
	private View.OnClickListener mTwistClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			if( mLightingOrder == 0 )
				mTwistOrder = 1;
			// onTwistButtonClick sets mIsTwist before starting its thread, so the controls below
			// are updated at once rather than when the thread finishes.
			onTwistButtonClick();
			if( mIsTwist == true ){
	        	mDoneLayout.setEnabled(true);
	        	mDoneTextView.setEnabled(true);
				mTwistLayout.setEnabled(false);
				mTwistLayout.setFocusable(false);
				setDoneStatus(View.VISIBLE);
				ImageView twistTextView = (ImageView)findViewById(R.id.process_image_textview_twist);
	        	if(twistTextView != null)
	        		twistTextView.setEnabled(false);
			}
		}
	};
	
	private View.OnClickListener mLightingClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			if( mTwistOrder == 0 )
				mLightingOrder = 1;
			// onLightingButtonClick sets mIsLighting before starting its thread, so the Done
			// controls switch immediately.
			onLightingButtonClick();
			if( mIsLighting == true ){
	        	mDoneLayout.setEnabled(true);
	        	mDoneTextView.setEnabled(true);
				mLightingLayout.setEnabled(false);
				mLightingLayout.setFocusable(false);
				setDoneStatus(View.VISIBLE);
	        	ImageView lightingTextView = (ImageView)findViewById(R.id.process_image_textview_lighting);
	        	if(lightingTextView != null)
	        		lightingTextView.setEnabled(false);
			}
		}
	};
    
	private void onLightingButtonClick()
	{
		// Marks the button as used, swaps its icon, and runs the native lighting correction off
		// the UI thread.
		if( mIsLighting == false ){
			mIsLighting = true;
			mLightingLayout.setClickable(false);
			mLightingLayout.setBackgroundColor(getResources().getColor(R.color.new_background));
			ImageView lightTV = (ImageView) findViewById(R.id.process_image_textview_lighting);
			lightTV.setImageDrawable(getResources().getDrawable(R.drawable.ic_bottom_process_h));
	    	LightingThread lightingThread = new LightingThread();
	    	if( lightingThread != null )
	    		lightingThread.start();
		}
	}
	
	private void onTwistButtonClick()
	{
		if( mIsTwist == false ){
			mTwistLayout.setBackgroundColor(getResources().getColor(R.color.new_background));
			ImageView twistIV = (ImageView) findViewById(R.id.process_image_textview_twist);
			twistIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_bottom_cut_h));
			mIsTwist = true;
			// Passes false to the view's setInvisible when the twist is applied.
			mIsTwistPointVisible = false;
			mProcessImage.setInvisible(mIsTwistPointVisible);
	    	TwistThread twistThread = new TwistThread();
	    	if( twistThread != null )
	    		twistThread.start();
		}
	}
    
	/**
	 * Light-corrects mThumbnail natively into a 614400-byte buffer; a non-negative return is the
	 * output length, which is copied into an exactly sized new mThumbnail.
	 */
	class LightingThread extends Thread
	{
		public void run() {
			if( mHandler != null ){
				byte[] buffer = new byte[JPG_BUFFER_SIZE];
				int rtn = JNISDK_ENHANCE.LightCorrect(mThumbnail, 1, buffer);
				if( rtn >= 0 ){
					saveDebugJpg(buffer, rtn, "Light.jpg");
					mThumbnail = new byte[rtn];
		        	System.arraycopy(buffer, 0, mThumbnail, 0, rtn);
		        	mIsAnimation = false;
				}else
					mLightingOrder = 0;
	        	// The finish message is posted on both paths so the UI always reloads or reports
	        	// the failure.
	        	mHandler.obtainMessage(R.id.udm_lighting_finish, Boolean.valueOf(true)).sendToTarget();
			}
		}
	}
	
	class TwistThread extends Thread
	{
		public void run() {
			if( mHandler != null ){
				byte[] buffer = new byte[JPG_BUFFER_SIZE];
				// Points are read at scale 1, i.e. in thumbnail coordinates, matching the
				// thumbnail passed to the native call.
				mTwistRect = mProcessImage.getSelectedRealPoint(1);
				// Only a non-negative result length replaces mThumbnail; the finish message is
				// sent on both paths.
				int rtn = JNISDK_ENHANCE.ThumbnailQuardToRect(mThumbnail, 1, mTwistRect, buffer);
				if( rtn >= 0 ){
					saveDebugJpg(buffer, rtn, "Quard.jpg");
					mThumbnail = new byte[rtn];
		        	System.arraycopy(buffer, 0, mThumbnail, 0, rtn);
		        	mIsAnimation = false;
				}
	        	mHandler.obtainMessage(R.id.udm_twist_finish, Boolean.valueOf(true)).sendToTarget();
			}
		}
	}
	
	private void saveDebugJpg(byte[] buffer, int size, String filename)
	{
	}
	
	/**
	 * Writes the first size bytes of buffer to filename, replacing any existing file; I/O errors
	 * are only printed.
	 */
	private void saveJpegBuffer(String filename, byte[] buffer, int size)
	{
		try {
   			File outFile = new File(filename);
    		if (outFile != null) {
    			if (outFile.exists())
    				outFile.delete();
    			FileOutputStream out = new FileOutputStream(filename);
    			if( out != null ){
    				out.write(buffer, 0, size);
    				out.close();
    			}
    		}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		ProgressDialog dialog = null;
		switch(id)
		{
			// Builds the indeterminate, non-cancelable "processing" dialog for id 108; any other
			// id gets null. mImportHandler removes this dialog when processing ends.
			case 108:
				dialog = new ProgressDialog(this);
				if( dialog != null ){
					dialog.setMessage(getResources().getString(R.string.process_image_processing));
					dialog.setIndeterminate(true);	
					dialog.setCancelable(false);
				}
				break;
			default:
				break;
		}
		return dialog;
	}
	
	/**
	 * Drives the view's processing animation while mIsAnimation is true. Its constructor calls
	 * setAnimation on the creating thread, the UI thread when started from Done.
	 */
	public class AnimationThread extends Thread
    {
    	int mTime = 150;	 
    	AnimationThread()
    	{
    		mProcessImage.setAnimation();
    	}
    	@Override
    	public void run() {
    		// The loop wakes every 150 ms and posts a redraw until mIsAnimation is cleared by
    		// DoneThread or mImportHandler.
    		while( mIsAnimation ){
    			if( mIsAnimation == false )
    				break;
    			try {
					sleep(mTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
   	        	Message msg = mHandler.obtainMessage(R.id.udm_image_process_animation);
   	        	// An absolute uptime of 10 ms has already passed, so the message is queued for
   	        	// immediate delivery ahead of later-timed messages.
   	        	mHandler.sendMessageAtTime(msg,10L);
    		}
    	}
    }
	
	private void onDoneButtonClick()
	{
		// The animation thread only posts redraws; DoneThread, at maximum priority, does the image
		// work.
		AnimationThread animationThread = new AnimationThread();
		if( animationThread != null ){
			animationThread.setPriority(Thread.NORM_PRIORITY);
			animationThread.start();
		}
		
		DoneThread doneThread = new DoneThread();
		if( doneThread != null ){
			doneThread.setPriority(Thread.MAX_PRIORITY);
			doneThread.start();
		}
	}
	
	class DoneThread extends Thread
	{
		DoneThread(){
			// mIsAnimation is static, so it is shared with every instance of this activity and
			// with AnimationThread.
			mIsAnimation = true;
		}
		
		public void run() 
		{
    		// Applies the chosen steps to the full-size image of the selected side and writes the
    		// result to the side's Front.jpg or Back.jpg file.
    		if((mIsTwist || mIsLighting)) {
    			WCXF_CardModel cardModel = CommonUtility.getCardModel();
    			if( cardModel != null ){
    				String filename = "";
    				if( Global.mIsSwitchToBackImage == false )
    					filename = CommonUtility.getAbsoluteFileName(ProcessImageActivity.this, 0, cardModel.mWCCardInfo.mCardID, "Front.jpg");
    				else
    					filename = CommonUtility.getAbsoluteFileName(ProcessImageActivity.this, 0, cardModel.mWCCardInfo.mCardID, "Back.jpg");
            		// The view's selection is converted with mScale, the factor computed in
            		// getThumbnail, so the points fit the full image rather than the thumbnail.
            		int[] Quard = mProcessImage.getSelectedRealPoint(mScale);
                	// Mode from the flags: twist and lighting give 3, twist only gives 1, lighting
                	// only gives 2. The case with neither flag keeps 3 but is not reached, because
                	// Done is disabled until a flag is set.
                	int mode = 3;
                	if( mIsTwist == true && mIsLighting == true )
                		mode = 3;
                	else if( mIsTwist == true && mIsLighting == false )
                		mode = 1;
                	else if( mIsTwist == false && mIsLighting == true )
                		mode = 2;
    				if( Global.mIsSwitchToBackImage == false ){
    					cardModel.mWCCardRecogInfo.mCardImageFrontDegree = 0;
    					byte[] text = "".getBytes();
    					JNISDK_ENHANCE.AutoImageProcess(cardModel.mWCCardRecogInfo.mCardImageFront, 1, mode, Quard, text, filename.getBytes(), 0);
    					// Only the front side regenerates its thumbnail after processing.
    					BitmapUtility.doThumbForData(ProcessImageActivity.this, cardModel.mWCCardRecogInfo.mCardImageFront, cardModel.mWCCardInfo.mCardID );
    				}else{
    					cardModel.mWCCardRecogInfo.mCardImageRearDegree = 0;
    					byte[] text = "".getBytes();
    					JNISDK_ENHANCE.AutoImageProcess(cardModel.mWCCardRecogInfo.mCardImageRear, 1, mode, Quard, text, filename.getBytes(), 0);
    				}	
    				Global.ImagePreviewControl.mRotateDegree = 0;
        			// The card model reloads its image for the side just processed, so callers see
        			// the new file.
        			WCXF_Utility.readCardImage(ProcessImageActivity.this, cardModel, Global.mIsSwitchToBackImage);
    			}
        		
    		}
			
    		// Completion is reported in every case, which stops the animation loop and lets
    		// mImportHandler close the screen.
    		mIsAnimation = false;
	       	mImportHandler.obtainMessage(R.id.udm_image_process_finish).sendToTarget();
	 	}
	}
	
	/**
	 * Writes a finished JPEG buffer over the side's Front.jpg or Back.jpg file; for the front it
	 * also regenerates the card thumbnail first.
	 */
	private void replaceOriginalJpg(byte[] buffer, String cardId)
	{
		String filename = "";
		if( Global.mIsSwitchToBackImage == false ){
			filename = CommonUtility.getAbsoluteFileName(this, 0, cardId, "Front.jpg");
			BitmapUtility.doThumbForData(this, buffer, cardId);
		}else{
			filename = CommonUtility.getAbsoluteFileName(this, 0, cardId, "Back.jpg");
		}
		saveJpegBuffer(filename, buffer, buffer.length);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mImportHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
	    	// Runs on the UI thread: it stops the animation, removes the progress dialog and
	    	// closes the activity.
	    	if( msg.what == R.id.udm_image_process_finish ){
	    		mIsAnimation = false;
    	       	removeDialog(108);
    	       	finish();
	    	}
		}
	};
}
