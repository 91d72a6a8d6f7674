/*
 * Displays a stored card image and, depending on Global.mPhotoMode, either runs area recognition
 * on it or saves a clipped photo. In mode 2000 the front image is loaded from the shared card
 * model, and OK opens a menu of area types. The chosen type starts RecognizeThread, which runs the
 * native binarize-and-recognize steps and posts its result to mHandler; the handler then closes
 * the progress dialog. In other modes OK stores the view's clipped bitmap as the card photo.
 * Global fields and the card model from CommonUtility.getCardModel() carry the image bytes, the
 * side shown and the results between methods.
 */
package com.zenvetia.bcr.worldcard.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.image.SelectImage;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * This class is used to show view image (front, rear, photo, recognition area)
 */
public class SelectImageActivity extends Activity {
	/** Dialog ID of the recognizing progress dialog. */
	private static final int UDM_RECOGNIZING = 102;
	/** Dialog ID of the recognition failed dialog. */
	private static final int DIALOG_ID_RECOGNIZING_FAILED = 3;
	/** Dialog ID of the max field count warning dialog. */
	private static final int DIALOG_ID_MAX_FIELD_COUNT_WARNING = 44;

	/** Current selected image view (front or rear image, or photo mode image). */
	private static SelectImage mSelectImage = null;
	/** Bitmap object for the current have loaded image. */
	private Bitmap mBitmap = null;

	/** Show the image rotate button icon. */
	private ImageView mRotateButtonIV = null;
	/** Whether the image is currently zoomed in. */
	private static boolean mIsZoomIn = true;
	/** Show the image switch button icon. */
	private ImageView mSwitchButtonIV = null;
	/** The image rotate button layout. */
	private LinearLayout mRotateButtonLL;
	/** Show the image switch button layout. Switch to front/rear image. */
	private LinearLayout mSwitchButtonLL;


	// extra for recognition part.
	private String[] mAreaRecogItems = null;

	/**
	 * Set before the recognition thread starts and cleared in finishUnderstanding. While it is
	 * true, a second menu choice starts no new thread.
	 */
	private boolean mIsRecognizing = false;

	/**
	 * Scale of the loaded image, used to calculate the real content pixel
	 * coordinates.
	 */
	private int mImageScale = 1;

	/** The selected field type. */
	private short mSelectedFieldType;
	
	/**
	 * Created on the main thread, so RecognizeThread's udm_recognize_finish message is handled
	 * there. Dialogs and finish() therefore run on the UI thread rather than on the worker.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message aMsg) {
			switch (aMsg.what) {

			case R.id.udm_recognize_finish:
				// The message object is the Boolean boxed by RecognizeThread; unboxing it gives
				// the success flag.
				finishUnderstanding((Boolean) aMsg.obj);
				break;			
			default:
				break;
			}

		}
	};

	/**
	 * Ends a recognition pass. It clears the busy flag so the menu can start another pass, and
	 * removes the progress dialog rather than dismissing it, so a fresh one is built next time. On
	 * success the activity closes and the parsed fields stay in the card model; on failure the
	 * failure dialog is shown, and its OK or Back also closes the activity.
	 */
	private void finishUnderstanding(boolean aSuccess) {
		mIsRecognizing = false;
		removeDialog(UDM_RECOGNIZING);
		if (!aSuccess) {
			showDialog(DIALOG_ID_RECOGNIZING_FAILED);
		} else {	
			finish();
		}
	}

	@Override
	public void onCreate(Bundle aBundle) {
		super.onCreate(aBundle);
		setContentView(R.layout.new_select_image);

		if (aBundle != null) {
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
		
		// Load the selected image 
		if(Global.mPhotoMode == 2000)
		{
			// PartialOcrClickListener's switch maps item indexes onto field types, so reordering
			// this array changes which field type each menu item requests.
			mAreaRecogItems = getResources().getStringArray(R.array.AREA_RECOG_ITEM_ARRAY);
			
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
			// Each time the activity is created in this mode, both sides' recognition languages
			// are refreshed from preferences. The card model then matches the language label built
			// later.
			ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang = PreferenceInfo.getRecognizeLanguage(this, false);
			ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang = PreferenceInfo.getRecognizeLanguage(this, true);
			
			// Default load the front image at first.
			Global.mJpegData = ptrCardModel.mWCCardRecogInfo.mCardImageFront;
			// Every new session starts on the front side. The switch button, the language picker
			// and RecognizeThread read this global to know which side is displayed.
			Global.mIsSwitchToBackImage = false;
		}
		
		// Either path can leave no image bytes, for example when the card model has no front
		// image. The activity is then closed instead of showing an empty view.
		if(Global.mJpegData == null)
			finish();
	}
		
    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent){
    	boolean bIsInterceptedListener;
          switch(aKeyCode) {
          	// Outside recognize mode, restore the recognize mode and cancel the result.
          	case KeyEvent.KEYCODE_BACK:
          		// Outside mode 2000, BACK restores that mode and reports a cancel; in mode 2000 it
          		// only finishes. The case has no break, so control continues into default and the
          		// superclass handler supplies the return value.
          		if(Global.mPhotoMode != 2000)
          		{
          			Global.mPhotoMode = 2000;
                	setResult(RESULT_CANCELED);
          		}
        		finish();
          	default:
          		bIsInterceptedListener = super.onKeyDown(aKeyCode, aEvent);
          		break;
          	// MENU and SEARCH are consumed by returning true, so neither reaches the superclass.
          	case KeyEvent.KEYCODE_MENU:
          	case KeyEvent.KEYCODE_SEARCH:		
          		bIsInterceptedListener = true;
          		break;
          }
          return bIsInterceptedListener;
     }
		
	@Override
	protected void onResume(){
		super.onResume();
		
		// Controls and the image are set up here rather than in onCreate, so they are refreshed
		// each time the activity returns to the foreground. An already decoded mBitmap is reused
		// on those later calls instead of being decoded again.
		if(Global.mPhotoMode == 2000)
		{
			// Initialze the controls
			initRecognizeControls();			
			updateCardImage(false);
		}
		else
		{
			// Initialze the controls
			initPhotoControls();			
		
			// Update the photo image.
			updatePhotoImage();
		}
	}
	
	/** Update the biz card image. 
	 * @param aIsSwitch whether switch to front or rear business card image. */
	private void updateCardImage(boolean aIsSwitch)
	{
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		// The side shown selects both the stored portrait flag and the stored direction; the rear
		// values replace the front ones just below.
		boolean lIsPortCardImage = Global.ImagePreviewControl.mIsPortFrontCardImage;
		int lImageRotateIndex = ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection;
		if (Global.mIsSwitchToBackImage){
			lIsPortCardImage = Global.ImagePreviewControl.mIsPortRearCardImage;
			lImageRotateIndex = ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection;		
		}
				
		if(Global.mCardHolderMode == false && lIsPortCardImage) {		
			switch(lImageRotateIndex) {
				default:
					break;
			}
		}

		// When a bitmap is already decoded and no side switch was asked for, such as on a later
		// onResume, it is shown again with rotation 0 and nothing is decoded.
		if (mBitmap != null && mSelectImage != null && !aIsSwitch) {
				mSelectImage.setImage(mBitmap, 0);
		} else if (Global.mJpegData != null) {
			try {
				// The previous bitmap is recycled before decoding, so two full images are not held
				// at once. A switch always reaches this point, because aIsSwitch skips the reuse
				// path.
				if(mBitmap != null){
					if(!mBitmap.isRecycled()){
						mBitmap.recycle();
						mBitmap = null;
					}
				}
				
				// On a switch the caller has already flipped Global.mIsSwitchToBackImage, so this
				// picks the bytes of the side about to be shown.
				if(aIsSwitch)
				{
					// Load the front or rear business card image.
					if(Global.mIsSwitchToBackImage){
						// Load the rear biz card image
						Global.mJpegData = ptrCardModel.mWCCardRecogInfo.mCardImageRear;
					}else{
						Global.mJpegData = ptrCardModel.mWCCardRecogInfo.mCardImageFront;
					}	
					
					TextView ptrLanguageTextView = (TextView) findViewById(R.id.select_image_textview_language);
         	        if (ptrLanguageTextView != null)
        	        {
        	        	int pos = PreferenceInfo.getRecognizeLanguagePosition(this, false);
       	     			// The label takes its language position from the rear preference only when
       	     			// mSwitchSide is 2, and from the front preference otherwise. That position
       	     			// indexes Global.mSupportRecogLangName.
       	     			if(ptrCardModel.mWCCardRecogInfo.mSwitchSide == 2)
       	     				pos = PreferenceInfo.getRecognizeLanguagePosition(this, true); 
        	     		ptrLanguageTextView.setText(Global.mSupportRecogLangName.get(pos));
        	        }	
				}
		
				Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
						.getDefaultDisplay();
				
				// Compute the real image scale for recognition area. 
				mImageScale = BitmapUtility.getBitmapScaleFromData(Global.mJpegData, display.getWidth(), display.getHeight());
				// The decode is bounded by the display size. mImageScale from the previous line
				// must describe this same decode, because RecognizeThread passes it to
				// computeRealCoordinate to map the chosen area to the stored image.
				mBitmap = BitmapUtility.loadBitmapFromData(Global.mJpegData, display.getWidth(), display.getHeight());
				
				// Initialize the variables.
				if(mBitmap != null && mBitmap.getHeight() > mBitmap.getWidth())
				{
					// A bitmap strictly taller than it is wide is recorded as portrait for the
					// side shown. For example, 600x900 sets the flag and 900x600 clears it in the
					// else branch; a square bitmap counts as not portrait.
					if(Global.mIsSwitchToBackImage)
						Global.ImagePreviewControl.mIsPortRearCardImage = true;
					else
						Global.ImagePreviewControl.mIsPortFrontCardImage = true;
					
					if(Global.mCardHolderMode == false) {
						lImageRotateIndex = ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection;
						if(Global.mIsSwitchToBackImage)
							lImageRotateIndex = ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection;
						
						switch(lImageRotateIndex) {
							default:
								break;
						}
					}										
				} else {						
					if(Global.mIsSwitchToBackImage){
						Global.ImagePreviewControl.mIsPortRearCardImage = false;
						lImageRotateIndex = ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection;
					}else{
						Global.ImagePreviewControl.mIsPortFrontCardImage = false;
						lImageRotateIndex = ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection;
					}
				}
				
				// The bitmap is handed to the view only when both exist. In this flow the view
				// always gets rotation 0, unlike the photo flow.
				if (mBitmap != null && mSelectImage != null){
					mSelectImage.setImage(mBitmap, 0);
				}					

				// A null decode is handled like an exception: the load-failed toast is shown and
				// the activity closes.
				if (mBitmap == null) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.image_preview_load_businesscard_failed),
							Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (Exception e) {
				// Any exception while switching or decoding ends the same way as a null decode.
				Toast.makeText(this,
						getResources().getString(
								R.string.image_preview_load_businesscard_failed),
						Toast.LENGTH_LONG).show();				
				finish();
			}
		} else {
			// With no cached bitmap and no image bytes there is nothing to show, so the activity
			// closes.
			Toast.makeText(
					this,
					getResources().getString(
							R.string.image_preview_load_businesscard_failed),
					Toast.LENGTH_LONG).show();
			
			finish();			
		}
	}
	
	/** Update the photo image. */
	private void updatePhotoImage()
	{
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();

		if (mBitmap != null && mSelectImage != null) {
			// On a repeat resume, the view's current rotation is copied into the card model before
			// the image is shown again. A rotation the user made is therefore kept in
			// mPhotoDirection.
			ptrCardModel.mWCCardInfo.mPhotoDirection = mSelectImage.getRotate();
			mSelectImage.setImage(mBitmap, ptrCardModel.mWCCardInfo.mPhotoDirection);
		} else if (Global.mJpegData != null) {
			try {
				if(mBitmap != null){
					if(!mBitmap.isRecycled()){
						mBitmap.recycle();
						mBitmap = null;
					}
				}
				
				Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
						.getDefaultDisplay();
				
				// Compute the real image scale for recognition area. 
				mImageScale = BitmapUtility.getBitmapScaleFromData(Global.mJpegData, display.getWidth(), display.getHeight());
				// On the first load the photo is decoded to fit the display and shown with the
				// rotation stored in the card model. A photo saved with a direction therefore
				// opens already turned.
				mBitmap = BitmapUtility.loadBitmapFromData(Global.mJpegData, display.getWidth(), display.getHeight());
				
				if(mBitmap != null && mSelectImage != null){
					mSelectImage.setImage(mBitmap, ptrCardModel.mWCCardInfo.mPhotoDirection);
				}					

				if (mBitmap == null) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.image_preview_load_businesscard_failed),
							Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (Exception e) {
				Toast.makeText(this,
						getResources().getString(
								R.string.image_preview_load_businesscard_failed),
						Toast.LENGTH_LONG).show();				
				finish();
			}
		} else {
			// Failure handling matches updateCardImage: the load-failed toast, then finish.
			Toast.makeText(
					this,
					getResources().getString(
							R.string.image_preview_load_businesscard_failed),
					Toast.LENGTH_LONG).show();
			
			finish();			
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle aSavedInstanceState) {
		super.onRestoreInstanceState(aSavedInstanceState);
	}

	/**
	 * Create dialog by ID.
	 * 
	 * @param aDialogID
	 *            The dialog ID.
	 */
	@Override
	protected Dialog onCreateDialog(int aDialogID) {
		Dialog ptrDialog = null;
		switch (aDialogID) {
		case UDM_RECOGNIZING:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getResources().getString(
					R.string.image_preview_recognize_businesscard_wait));
			progress.setIndeterminate(true);
			// Not cancelable, so the user cannot dismiss it while RecognizeThread runs; only
			// finishUnderstanding removes it.
			progress.setCancelable(false);
			ptrDialog = progress;
			break;
		case DIALOG_ID_RECOGNIZING_FAILED:
			ptrDialog = new AlertDialog.Builder(this).setMessage(
					getResources().getString(
							R.string.image_preview_recognize_businesscard_failed))
					.setPositiveButton(getResources().getString(R.string.common_ok_label), 
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {
									// Acknowledging a failed recognition closes the activity,
									// returning the user to the caller.
									finish();
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {

						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								finish();
							}
							// Returning false leaves the key to the dialog's normal handling after
							// finish() has been requested.
							return false;
						}
					}).create();
		
			break;
		case DIALOG_ID_MAX_FIELD_COUNT_WARNING:
			ptrDialog = new AlertDialog.Builder(this).setMessage(
					getResources().getString(
							R.string.editor_max_field_warning))
					.setPositiveButton(getResources().getString(R.string.common_ok_label), 
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {
									// removeDialog discards this instance, so the next showDialog
									// builds a fresh one. The activity stays open, so the user can
									// choose another area type.
									removeDialog(DIALOG_ID_MAX_FIELD_COUNT_WARNING);
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {

						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								removeDialog(DIALOG_ID_MAX_FIELD_COUNT_WARNING);
							}
							return false;
						}
					}).create();
			break;
		}
		return ptrDialog;
	}

	/**
	 * Release resource of the select image view and the bitmap.
	 * */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mSelectImage != null) {
			// mSelectImage is static and is released on every destroy. It keeps pointing at this
			// instance's view until an init method assigns a new one.
			mSelectImage.release();
		}

		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		// Cleared even when already recycled, so later code sees null rather than a recycled
		// bitmap.
		mBitmap = null;
	}

	/**
	 * Prepares the photo flow. The OK icon becomes the done icon, the language picker is hidden
	 * because no recognition runs here, and OK and Cancel are wired to save or discard the clip.
	 */
	private void initPhotoControls() {
		// set select image view
		mSelectImage = (SelectImage) findViewById(R.id.select_image_view);

		// Outside mode 2000 this enables the rotate button and hides the switch button; the
		// separator is hidden either way.
		setActivityLayout(this);

		// If don't call this will not draw canvas.
		mSelectImage.requestFocus();

		TextView title = (TextView)findViewById(R.id.title_textview);
		title.setText(getString(R.string.Menu_process_optimization));
		
		LinearLayout ptrOKLayout = (LinearLayout) findViewById(R.id.select_image_layout_ok);
		if(ptrOKLayout != null) 
			ptrOKLayout.setOnClickListener(okClickListener);

		ImageView ptrOKTextView = (ImageView) findViewById(R.id.select_image_textview_ok);
         	if (ptrOKTextView != null)
         	{
         		ptrOKTextView.setImageDrawable(getResources().getDrawable(R.drawable.done_selector));		                 	    
         	}
         	
		// set language layout
         	LinearLayout ptrLanguageLayout = (LinearLayout) findViewById(R.id.select_image_layout_language);
         	if (ptrLanguageLayout != null)
         	{							
         		ptrLanguageLayout.setVisibility(View.GONE);
         	}
         	
		LinearLayout ptrCancelLayout = (LinearLayout) findViewById(R.id.select_image_layout_cancel);
		if(ptrCancelLayout != null) {
			ptrCancelLayout.setOnClickListener(cancelClickListener);
		}		

	}

	/**
	 * Prepares the recognition flow. OK shows the recognize icon and opens the area menu, and both
	 * the language layout and its inner text layout open the language list.
	 */
	private void initRecognizeControls() {
		// set select image view
		mSelectImage = (SelectImage) findViewById(R.id.select_image_view);

		setActivityLayout(this);

		// If don't call this will not draw canvas.
		mSelectImage.requestFocus();

		TextView title = (TextView)findViewById(R.id.title_textview);
		title.setText(getString(R.string.editor_button_image_label));
		
		LinearLayout ptrRecognizeLayout = (LinearLayout) findViewById(R.id.select_image_layout_ok);
		if(ptrRecognizeLayout != null) 
			ptrRecognizeLayout.setOnClickListener(okClickListener);

		ImageView ptrRecognizeTextView = (ImageView) findViewById(R.id.select_image_textview_ok);
         	if (ptrRecognizeTextView != null)
         	{
         		ptrRecognizeTextView.setImageDrawable(getResources().getDrawable(R.drawable.recognize_selector));
         	}

         		// set language layout
         		LinearLayout ptrLanguageLayout = (LinearLayout) findViewById(R.id.select_image_layout_language);
         		if (ptrLanguageLayout != null)
         		{							
         			ptrLanguageLayout.setOnClickListener(languageClickListener);
         			// With a single supported language there is nothing to choose, so the picker
         			// is disabled.
         			if(Global.mSupportLangCount == 1) ptrLanguageLayout.setEnabled(false);
         		}
         	
         		TextView ptrLanguageTextView = (TextView) findViewById(R.id.select_image_textview_language);
         		if (ptrLanguageTextView != null)
         		{
         			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
         			if (ptrCardModel != null)
         			{
         				// Same label rule as updateCardImage: the rear preference position is used
         				// only when mSwitchSide is 2.
         				int pos = PreferenceInfo.getRecognizeLanguagePosition(this, false);
         				if(ptrCardModel.mWCCardRecogInfo.mSwitchSide == 2)
         					pos = PreferenceInfo.getRecognizeLanguagePosition(this, true); 
         				ptrLanguageTextView.setText(Global.mSupportRecogLangName.get(pos));
 	                }
         			
         			LinearLayout ptrLanguageLL = (LinearLayout) findViewById(R.id.select_image_linearlayout_language);
         			// This lookup is not null-checked, so the layout must contain
         			// select_image_linearlayout_language whenever the language text view exists.
         			ptrLanguageLL.setOnClickListener(languageClickListener);
         			if(Global.mSupportLangCount == 1) ptrLanguageTextView.setEnabled(false);
         		}
				
		LinearLayout ptrCancelLayout = (LinearLayout) findViewById(R.id.select_image_layout_cancel);
		if(ptrCancelLayout != null) {
			ptrCancelLayout.setOnClickListener(cancelClickListener);
		}		

	}
	
	/**
	 * Set up the rotate, switch and separator buttons for the current mode.
	 * 
	 * @param aContext
	 *            The application context.
	 */
	public void setActivityLayout(Context aContext) {
				
		if(Global.mPhotoMode == 2000)
		{
			// Get the image rotate controls
			mRotateButtonLL = (LinearLayout) findViewById(R.id.select_image_button_rotate_ll);
			mRotateButtonIV = (ImageView) findViewById(R.id.select_image_button_rotate);
			if(mRotateButtonLL != null)
				mRotateButtonLL.setVisibility(View.GONE);
				
			// Get the image switch related controls
			mSwitchButtonLL = (LinearLayout) findViewById(R.id.select_image_button_switch_ll);
			mSwitchButtonIV = (ImageView) findViewById(R.id.select_image_button_switch);	
			if(mSwitchButtonLL != null)
			{			
				mSwitchButtonLL.setOnClickListener(mSwitchClickListener);
				
				WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
				if(ptrCardModel != null)
				{
					// The switch button is offered only when a Back.jpg file exists for this card
					// ID. The file on disk decides this, not the rear image bytes in memory.
					String lRearFileName = CommonUtility.getAbsoluteFileName(aContext, 0, ptrCardModel.mWCCardInfo.mCardID, "Back.jpg");
					File lRearImage = new File(lRearFileName);
					if(lRearImage == null || (lRearImage != null && lRearImage.exists() == false))
					{
						// If there is no rear image, do not show the switch button.
						mSwitchButtonLL.setVisibility(View.GONE);
					}
					else
					{
						mSwitchButtonIV.setImageDrawable(getResources().getDrawable(R.drawable.image_preview_view_image_btn));
					}
				}
				
			}	
		}
		else
		{
		// Get the image rotate controls
		mRotateButtonLL = (LinearLayout) findViewById(R.id.select_image_button_rotate_ll);					
		mRotateButtonIV = (ImageView) findViewById(R.id.select_image_button_rotate);
		if(mRotateButtonIV != null)
		{		
			mRotateButtonIV.setImageResource(R.drawable.image_preview_rotate_right);
			// Only the rotate layout's click is wired, and the layout must exist whenever the icon
			// does. Each press turns the view through onRightRotateButtonClick.
			mRotateButtonLL.setOnClickListener(mRotateClickListener);
		}
			
		// Get the image switch related controls
			mSwitchButtonLL = (LinearLayout) findViewById(R.id.select_image_button_switch_ll);
		mSwitchButtonIV = (ImageView) findViewById(R.id.select_image_button_switch);
			if(mSwitchButtonLL != null)
			{
				// In photo mode, do not show the switch button.
				mSwitchButtonLL.setVisibility(View.GONE);
			}
		}
		
		// The separator button is hidden in both modes.
		ImageButton ptrSepartorButton = (ImageButton) findViewById(R.id.select_image_button_separator);
		if(ptrSepartorButton != null)
		{
			ptrSepartorButton.setVisibility(View.GONE);
		}
	}
	
	/** Do the zoom in/out action. */
	private void onZoomButtonClick(){
		// Toggles between zoom out and zoom in. mIsZoomIn is static, so the last choice carries
		// over to later instances through onInitZoom.
		if(mIsZoomIn){
			mSelectImage.doZoomOut();
			mIsZoomIn = false;
		}else{
			mSelectImage.doZoomIn();
			mIsZoomIn = true;
		}			
	}
	
	/** Keep the last selected zoom status. */
	public static void onInitZoom(){
		// Reapplies the remembered zoom to the static view. mSelectImage must already be assigned,
		// so this can only run after one of the init methods.
		if(mIsZoomIn)
			mSelectImage.doZoomIn();
		else
			mSelectImage.doZoomOut();
	}

	/** Do the rotate action. */
	private void onRightRotateButtonClick(){
		// Passes 90 to the view's rotateTo on each click. updatePhotoImage later reads the
		// resulting rotation back with getRotate and stores it in the card model.
		mSelectImage.rotateTo(90);
	}

	/** OK button listener.  */
	private View.OnClickListener okClickListener = new View.OnClickListener() {
		public void onClick(View aView) {
			// The same OK button recognizes an area in mode 2000 and saves the clipped photo
			// otherwise.
			if(Global.mPhotoMode == 2000)
			{
				onPartialOCRButtonClick();
			}
		else
		{
			onOkButtonClick();
		}
		}
	};

	private View.OnFocusChangeListener okFocusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View aView, boolean aHasFocus) {
			if (aHasFocus)
				aView.setBackgroundResource(R.drawable.image_preview_button_down);
			else
				aView.setBackgroundResource(R.drawable.image_preview_button_normal);
		}
	};

	private View.OnTouchListener okTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View aView, MotionEvent aEvent) {
			LinearLayout okLayout = (LinearLayout) findViewById(R.id.select_image_layout_ok);
			switch (aEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				okLayout.setBackgroundResource(R.drawable.image_preview_button_down);
				break;
			case MotionEvent.ACTION_UP:
				okLayout.setBackgroundResource(R.drawable.image_preview_button_normal);
				break;

			}
			return false;
		}
	};
	
	/** Language button listener. */
	private View.OnClickListener languageClickListener = new View.OnClickListener() {
		public void onClick(View aView) {
			onLanguageButtonClick();
		}
	};

	private View.OnFocusChangeListener languageFocusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View aView, boolean aHasFocus) {
			if (aHasFocus)
				aView.setBackgroundResource(R.drawable.image_preview_button_down);
			else
				aView.setBackgroundResource(R.drawable.image_preview_button_normal);
		}
	};

	private View.OnTouchListener languageTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View aView, MotionEvent aEvent) {
			LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.select_image_layout_language);
			switch (aEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cancelLayout.setBackgroundResource(R.drawable.image_preview_button_down);
				break;
			case MotionEvent.ACTION_UP:
				cancelLayout.setBackgroundResource(R.drawable.image_preview_button_normal);
				break;

			}
			return false;
		}
	};

	/** Cancel button listener. */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View aView) {
			// In mode 2000, cancel finishes without calling setResult, so the caller gets the
			// default canceled result. Otherwise onCancelButtonClick also resets the photo
			// direction.
			if(Global.mPhotoMode == 2000)
		{
			finish();
		}
		else
		{					
			onCancelButtonClick();
		}
		}
	};

	private View.OnFocusChangeListener cancelFocusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View aView, boolean aHasFocus) {
			if (aHasFocus)
				aView.setBackgroundResource(R.drawable.image_preview_button_down);
			else
				aView.setBackgroundResource(R.drawable.image_preview_button_normal);
		}
	};

	private View.OnTouchListener cancelTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View aView, MotionEvent aEvent) {
			LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.select_image_layout_cancel);
			switch (aEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cancelLayout.setBackgroundResource(R.drawable.image_preview_button_down);
				break;
			case MotionEvent.ACTION_UP:
				cancelLayout.setBackgroundResource(R.drawable.image_preview_button_normal);
				break;

			}
			return false;
		}
	};

	// Image zoom button listeners.
	private View.OnClickListener mZoomClickListener = new View.OnClickListener() {
		public void onClick(View aView) {
			onZoomButtonClick();
		}
	};

	private View.OnTouchListener mZoomTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View aView, MotionEvent aEvent) {
			return false;
		}
	};

	private View.OnFocusChangeListener mZoomFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View aView, boolean aHasFocus) {
		}
	};
	
	// Image rotate button listener.
	private View.OnClickListener mRotateClickListener = new View.OnClickListener() {
		public void onClick(View aView) {
			onRightRotateButtonClick();
		}
	};
	
	private View.OnTouchListener mRotateTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View aView, MotionEvent aEvent) {			
			switch (aEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mRotateButtonIV.setImageResource(R.drawable.image_preview_rotate_right_focus);
				break;
			case MotionEvent.ACTION_UP:
				mRotateButtonIV.setImageResource(R.drawable.image_preview_rotate_right_normal);
				break;

			}
			return false;
		}
	};

	private View.OnFocusChangeListener mRotateFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View aView, boolean aHasFocus) {
			if (aHasFocus)
				mRotateButtonIV.setImageResource(R.drawable.image_preview_rotate_right_focus);
			else
				mRotateButtonIV.setImageResource(R.drawable.image_preview_rotate_right_normal);
		}
	};

	// Image switch button listener.
	private View.OnClickListener mSwitchClickListener = new View.OnClickListener() {
		public void onClick(View aView) {			
			// The global is flipped before the reload, because updateCardImage reads it to choose
			// the bytes, portrait flag and direction for the new side.
			Global.mIsSwitchToBackImage = !Global.mIsSwitchToBackImage;
			
			updateCardImage(true);

		}
	};
	
	/** Do the save or process the optimization action. */
	private void onOkButtonClick() {
		// The mode is reset to 2000 first, so the next use of this activity starts in the
		// recognition flow whatever happens below.
		Global.mPhotoMode = 2000;
		try {
			// Set the clip bitmap to card model.
			if(mSelectImage != null){
				Bitmap ptrBitmap = mSelectImage.getClipBitmap();
				// Store the clip image to card model.
				if(ptrBitmap != null){
					ByteArrayOutputStream stream = new ByteArrayOutputStream();//创建字节流对象
					if(stream != null){
						// The clip is stored as JPEG at quality 75, and the encoded bytes replace
						// any previous photo in the card model.
						ptrBitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
						WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
							if(ptrCardModel.mWCCardInfo.mPhotoImage != null) ptrCardModel.mWCCardInfo.mPhotoImage = null;
							// The array is sized from the stream and filled by arraycopy, so
							// mPhotoImage ends up holding exactly the encoded bytes.
							ptrCardModel.mWCCardInfo.mPhotoImage = new byte[stream.toByteArray().length]; //set the bitmap data to card model. 
							System.arraycopy(stream.toByteArray(), 0, ptrCardModel.mWCCardInfo.mPhotoImage, 0, stream.toByteArray().length);
							stream.close();	
							
							// The clip image is unrotated, so reset the photo direction.
							ptrCardModel.mWCCardInfo.mPhotoDirection = 0;
							
							// Sets the global photo-changed flag that other code reads from
							// Global.mIsPhotoChange.
							Global.mIsPhotoChange = true;	
					}
				}
			}

		} catch (IOException e) {
			// Nothing to do
		}

		// RESULT_OK is returned in every case. When no view or no clip was available, the card
		// model's photo is left unchanged.
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	/** Do the show supported language list dialog action. */
	private void onLanguageButtonClick() {
		// With one language nothing happens. With more, the picked index aWhich is used for both
		// Global.mSupportRecogLangName and Global.mSupportRecogLangTable, so the two lists must
		// stay in the same order.
		if (Global.mSupportLangCount > 1) {
			String[] showSupportLang = new String[Global.mSupportRecogLangName.size()];
			Global.mSupportRecogLangName.toArray(showSupportLang);
			new AlertDialog.Builder(this)
					.setItems(showSupportLang, new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface aDialog, int aWhich) {
				            
							TextView ptrLanguageTextView = (TextView) findViewById(R.id.select_image_textview_language);
               			if (ptrLanguageTextView != null)
               			{
               				ptrLanguageTextView.setText(Global.mSupportRecogLangName.get(aWhich));
               				
               				WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
								if(ptrCardModel != null) {
									// The choice applies to the side currently shown and is saved
									// to that side's preference. For example, picking the third
									// name while the rear is shown sets mCardRearRecogLang to the
									// third table entry and stores it with
									// setRearRecognizeLanguage.
									if(Global.mIsSwitchToBackImage) {
										ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang = Global.mSupportRecogLangTable.get(aWhich);
										PreferenceInfo.setRearRecognizeLanguage(SelectImageActivity.this, ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang);  
									}
									else
									{
										ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang = Global.mSupportRecogLangTable.get(aWhich);
										PreferenceInfo.setRecognizeLanguage(SelectImageActivity.this, ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang);
									}
               			}
               				
               		}
                        	}
                     }).show();
		}
	}
	
	/** Do the cancel action. */
	private void onCancelButtonClick() {
		
		// Sets the stored photo direction back to 0, which discards any rotation. It then restores
		// mode 2000 for the next use and returns a cancel.
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
		if(ptrCardModel != null)
			ptrCardModel.mWCCardInfo.mPhotoDirection = 0;
		
		Global.mPhotoMode = 2000;
		setResult(RESULT_CANCELED);
		finish();
    }
	
	/** The do recognition action. */
	private void doRecognizeAction(){
		
		// Have over max field number
		boolean isOver = WCXF_Utility.haveOverMaxFieldNumberByType(mSelectedFieldType);
		
		// The field-count limit for the chosen type is checked first. When the limit is reached,
		// the warning dialog is shown and no recognition starts.
		if(isOver) {
			showDialog(DIALOG_ID_MAX_FIELD_COUNT_WARNING);
		} else if(!mIsRecognizing)
		{		
			// The progress dialog and busy flag are set on the UI thread before the worker starts,
			// so finishUnderstanding can clear both.
			showDialog(UDM_RECOGNIZING);
			mIsRecognizing = true;
			// An editor mode of 2 becomes 5 when a pass starts; other modes are left as they are.
			if (Global.mEditorMode == 2) 
				Global.mEditorMode = 5;
	
			RecognizeThread recognizeThread = new RecognizeThread(); 
			if(recognizeThread!= null) 
				recognizeThread.start();
			else 
			{
				removeDialog(UDM_RECOGNIZING);
				showDialog(DIALOG_ID_RECOGNIZING_FAILED);
			}
		}
	}
	
	/**
	 * Shows the area-type menu built from mAreaRecogItems. The picked index goes to
	 * PartialOcrClickListener, and Back goes to PartialOcrKeyListener.
	 */
	private void onPartialOCRButtonClick() {
		new AlertDialog.Builder(this).setItems(mAreaRecogItems,
				new PartialOcrClickListener())
				.setOnKeyListener(new PartialOcrKeyListener()).show();
	}
	
	/** The thread to execute JNI sdk do recognize action. */
	class RecognizeThread extends Thread {
		/**
		 * Runs one native recognition pass off the UI thread. It connects, binarizes the side
		 * shown, recognizes inside the selected rectangle for mSelectedFieldType and parses the
		 * results into the card model. It then frees, disconnects and posts the outcome to
		 * mHandler. bSuccess becomes true only when the native recognize call returns 0 or more.
		 */
		public void run() {
			if (mHandler != null) {
				boolean bSuccess = false;
				WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
				if(ptrCardModel != null)
				{		
					// Connect to JNI
					String lFileDirPath = getApplicationInfo().dataDir + File.separator;
					// The native library receives the app's data directory path, with a trailing
					// separator, as bytes in the platform default charset.
					JNISDK.Connect(lFileDirPath.getBytes());		

					try{ 
						// Holds -1 until binarization runs. A negative value from loadBinaryBitmap
						// skips recognition and leaves bSuccess false.
						int lIsBinaryReturn = -1;
	
						
						// Running JNI binarization 
						if(Global.mIsSwitchToBackImage)
							lIsBinaryReturn = BitmapUtility.loadBinaryBitmap(SelectImageActivity.this,ptrCardModel, true);
						else
							lIsBinaryReturn = BitmapUtility.loadBinaryBitmap(SelectImageActivity.this,ptrCardModel, false);
						
						// The rectangle is converted with mImageScale from the last decode, so the
						// image must not have been decoded again at another scale in between.
						if(mSelectImage != null && lIsBinaryReturn >= 0)
						{
							// Recompute the recognition area coordinate.
							mSelectImage.computeRealCoordinate(mImageScale);
	
							// Use the export language preference as translate language for this app version.
							if (Define.getAppVersion(SelectImageActivity.this) == 1) {
								ptrCardModel.mWCCardRecogInfo.mCardTranslateLang = PreferenceInfo
										.getInstance().getExportLang(SelectImageActivity.this); 
							}
							
							// Process JNI recognize field by field
							int lRtnCode = 0;
							int lLeft = mSelectImage.mRecogRect.left;
							int lTop = mSelectImage.mRecogRect.top;
							int lRight = mSelectImage.mRecogRect.right;
							int lBottom = mSelectImage.mRecogRect.bottom;
							byte lRotation = 0;	
							int lRecogLanguage = ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang;
							
							if(Global.mIsSwitchToBackImage)
							{
								lRecogLanguage = ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang;
								// The 2048-char result buffer is created once per side and reused
								// on later passes.
								if(ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult == null)
									ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult = new char[2048];
								
								// Rotation is always 0 here. The languages are narrowed to byte
								// and the field type to char for the native signature, and the
								// rectangle comes from mRecogRect after computeRealCoordinate.
								lRtnCode = JNISDK.ScanEye_BizCard(ptrCardModel.mWCCardRecogInfo.mCardRecogRearResult,
																					   lRotation,						
																					   (byte)lRecogLanguage,						
																					   (byte)ptrCardModel.mWCCardRecogInfo.mCardTranslateLang,						
																					   (char)mSelectedFieldType,	
																					   mSelectImage.mRecogRect.left, mSelectImage.mRecogRect.top, mSelectImage.mRecogRect.right, mSelectImage.mRecogRect.bottom);															   
							}
							else
							{
								if(ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult == null)
									ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult = new char[2048];
								
								lRtnCode = JNISDK.ScanEye_BizCard(ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult,
																					   lRotation,						
																					   (byte)lRecogLanguage,						
																					   (byte)ptrCardModel.mWCCardRecogInfo.mCardTranslateLang,						
																					   (char)mSelectedFieldType,	
																					   mSelectImage.mRecogRect.left, mSelectImage.mRecogRect.top, mSelectImage.mRecogRect.right, mSelectImage.mRecogRect.bottom);															   
							}
							
							// Recognition succeeded												   
							if(lRtnCode >= 0)
							{									
								// A non-negative return counts as success. Fields of the chosen
								// type are then parsed into the card model, and the last argument
								// tells which side they belong to.
								bSuccess = true;

								// Update the recognized field items to card model. 
								if(Global.mIsSwitchToBackImage)
									WCXF_Utility.parseRecognizeFields(SelectImageActivity.this, ptrCardModel, true, false, false, mSelectedFieldType, true);
								else
									WCXF_Utility.parseRecognizeFields(SelectImageActivity.this, ptrCardModel, true, false, false, mSelectedFieldType, false);
							}
						}

						// After each pass the binarized image is freed and that side's binarize
						// flag is cleared.
						JNISDK.FreeBinaryBitmap(); 
						
						if(Global.mIsSwitchToBackImage)
							ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = false;
						else
							ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
					} catch (Exception excpt) { 
						// Do nothing for avoid exception.
					} 

					// Exceptions are caught inside the try block above, so Disconnect runs whether
					// or not that block completed.
					JNISDK.Disconnect();		
				}
				
				// The result is posted even when the card model is null, so the progress dialog is
				// still removed.
				mHandler.obtainMessage(R.id.udm_recognize_finish, Boolean.valueOf(bSuccess)).sendToTarget();
			}
		}
	}
    
    private final class PartialOcrClickListener implements DialogInterface.OnClickListener
    {				
        public PartialOcrClickListener()
        {
        	
        }
		/**
		 * Turns a menu index into a native field type for the language of the side shown, then
		 * starts recognition. Nothing happens when there is no card model.
		 */
		public void onClick(DialogInterface aDialog, int aWhich)
		{
			if (aDialog != null)
			{
				aDialog.dismiss();
			}
			
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel();
			if(ptrCardModel != null) {
				// Get the recognize language to set the field types.
				int lRecogLanguage = ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang;
				if(Global.mIsSwitchToBackImage) lRecogLanguage = ptrCardModel.mWCCardRecogInfo.mCardRearRecogLang;
			
				// Initialze type.
				mSelectedFieldType = 5063;
				// Language codes 0, 1, 2, 15 and 16 set this flag. For menu items 0 and 6 to 9,
				// the flag picks between two field types.
				boolean isAsiaLanguage = false; // Check is Asia language
			
				// Check Asia languages.	
				if(lRecogLanguage == 0 || 
						lRecogLanguage == 2 ||
						lRecogLanguage == 1 ||
						lRecogLanguage == 15 ||
						lRecogLanguage == 16)
					isAsiaLanguage = true;
			
				// For example, item 6 with language code 15 gives 5054, and with code 3 gives
				// 5066. Items 1 to 5 and 10 ignore the language, and any index above 10 keeps the
				// default 5063 set above.
				switch (aWhich) {
					case 0:
						if(isAsiaLanguage)
							mSelectedFieldType = 5051;
						else
							 mSelectedFieldType = 5063;
					break;
				case 1:
					mSelectedFieldType = 5055;
					break;
				case 2:
					mSelectedFieldType = 5056;
					break;
				case 3:
					mSelectedFieldType = 5058;
					break;
				case 4:
					mSelectedFieldType = 5059;
					break;
				case 5:
					mSelectedFieldType = 5070;
					break;
				case 6:
					if(isAsiaLanguage)
						mSelectedFieldType = 5054;
					else
						mSelectedFieldType = 5066;
					break;
				case 7:
					if(isAsiaLanguage)
						mSelectedFieldType = 5053;
					else
						mSelectedFieldType = 5065;					
					break;
				case 8:
					if(isAsiaLanguage)
						mSelectedFieldType = 5071;
					else
						mSelectedFieldType = 5072;
					break;
				case 9:
					if(isAsiaLanguage)
						mSelectedFieldType = 5052;
					else
						mSelectedFieldType = 5064;
					break;
				case 10:
					mSelectedFieldType = 5061;
					break;
				}

				// mSelectedFieldType is an activity field, so both the limit check and
				// RecognizeThread read the value set here.
				doRecognizeAction();

				}
			}
		}
	
	private final class PartialOcrKeyListener implements DialogInterface.OnKeyListener
    {
	    public PartialOcrKeyListener()
	    {
	    	
	    }

		/**
		 * Back dismisses the area menu and is reported as handled. Any other key returns false and
		 * goes to the dialog's default handling.
		 */
		public boolean onKey(DialogInterface aView, int aKeyCode,
				KeyEvent aKeyEvent) {
			boolean isKeyHandled = false;
			if(KeyEvent.KEYCODE_BACK == aKeyCode)
			{
				aView.dismiss();
				isKeyHandled = true;
			}
			return isKeyHandled;
		}
    }
}
