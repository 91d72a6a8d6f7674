/*
 * Shows a captured or album business-card image, can run automatic image enhancement on it, lets
 * the user rotate it, switch or add the front and rear sides and pick a recognition language, then
 * recognizes the card or queues it for batch processing. Image work runs on background threads
 * that report back to mHandler by message id: loadBusinessCard decodes the side, doImageProcess
 * may start ImageProcessThread, and updateLoadBusinessCard rereads the result, each completion
 * message starting the next step. State is shared through static Global fields, the model from
 * CommonUtility.getCardModel and instance flags that block the back key while work runs. Leaving
 * either discards the capture and reopens the camera or album, or, for a stored card, restores
 * backup files or uploads changed images.
 */
package com.zenvetia.bcr.worldcard.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.image.CardImage;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GoogleVolley;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.permissionsmanager.PermissionMain;
import com.zenvetia.permissionsmanager.PermissionsPref;
import com.zenvetia.permissionsmanager.PermissionsResult;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.WccUtilV110;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount_v101;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResultV11;
import com.zenvetia.wcc.wsmodel_v110.Common.WSPermissionType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class ImagePreviewActivity extends Activity {

	/**
	 * View references are filled by setComponentControl on each onResume and looked up again by
	 * setEnableComponent, so they always point at the views of the current content layout.
	 */
	private ImageButton mRightRotateButton = null;
	private ImageButton mLeftRotateButton = null;
	private ImageView mSwitchButton = null;
	private ImageButton mZoomButton = null;
	private CardImage mCardImage = null;

	private LinearLayout mSwitchLL = null;
	private LinearLayout mLeftRotateLL = null;
	private LinearLayout mRightRotateLL = null;

	private LinearLayout mLangLayout = null;
	private TextView     mLangTextView = null;

	private LinearLayout mBackLayout = null;
	private TextView     mBackTextView = null;

	private LinearLayout mRearImageLayout = null;
	private ImageButton  mRearImageButton = null;

	private LinearLayout mRecogLayout = null;
	private ImageView    mNextButton = null;
	private TextView     mRecogTextView = null;
	private TextView 	 mCountTextView = null;	

	private LinearLayout mPreviousTitleLL;
	private LinearLayout mPreviousLL;
	private RelativeLayout mDoneLayout;
	private TextView mDoneTextView;

	/**
	 * Decoded preview of the side on screen. Worker threads replace it and the UI thread hands it
	 * to mCardImage, so each reload and each exit path recycles it and sets it to null before
	 * anything else uses it.
	 */
	private Bitmap   mCardBitmap = null;
	/**
	 * Set when a RecognizeThread is started from this screen and cleared at the top of
	 * finishUnderstanding; while set, another Done or recognize press starts nothing.
	 */
	private boolean  mIsRecognizing = false;
	/**
	 * Keeps loadBusinessCard from starting a second decode thread; the handler clears it when the
	 * load or the automatic processing reports back.
	 */
	private boolean  mIsLoading = false;
	/**
	 * Read once in onCreate; without a mounted SD card the recognize layout is hidden and the
	 * rear-capture control is not offered.
	 */
	private boolean  mIsMountSDCard = true;

	private Signature[]   mSignature = null;

	/**
	 * True from the start of automatic processing until the refreshed bitmap is shown; while true
	 * the back key and the previous button are ignored.
	 */
	private boolean mIsImageProcess = false;
	/**
	 * These three come from the launch extras and decide which controls setComponentControl shows:
	 * the batch next icon and count, the image-processing entry, and whether RecognizeThread
	 * rebuilds the binary image.
	 */
	private boolean mBatchEnable = true;
	private boolean mImageProcessEnable = false;
	private boolean mLoadCardEnable = true;
	/**
	 * Once processing has finished, later loads (after a side switch or a return from another
	 * screen) reach the handler with arg1 1 but skip processing because this is set; it is cleared
	 * only when the user leaves or a new image arrives in onActivityResult.
	 */
	private boolean mIsImageProcessFinish = false;
	private boolean mIsCardholderEnter = false;	

	private boolean mIsImageEditable = true;
	/**
	 * Guards the leave-and-save path for stored cards so repeated back presses do not run it
	 * twice; it is released when the upload prompt opens and in onDestroy.
	 */
	private boolean mIsContinousKey = false;

	/**
	 * Static so worker threads and the key guards see one value: the recognition and processing
	 * threads set it in their constructors and clear it when they finish, and AnimationThread
	 * keeps redrawing only while it is set.
	 */
	public static boolean mIsAnimation = false;
	/**
	 * Set when recognition is requested and cleared once the handler has passed the result to
	 * finishUnderstanding or the batch path has handed the card to the service; it blocks the back
	 * key in between.
	 */
	public static boolean mIsRecognizingLong = false;

	/**
	 * Request code for PermissionMain; onActivityResult reads the granted list under this code.
	 */
	private final int PERMISSIONS_MANAGER_REQUEST_CODE = 2014;

	public ImagePreviewActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.image_preview2);
		// With no extras the field defaults stand; with extras each absent key takes the default
		// given here, so IMAGE_PROCESS_ENABLE becomes true even though the field itself starts
		// false.
		Bundle  bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mBatchEnable = bundle.getBoolean("BATCH_ENABLE", true);
			mImageProcessEnable = bundle.getBoolean("IMAGE_PROCESS_ENABLE", true);
			mLoadCardEnable = bundle.getBoolean("LOAD_CARD_ENABLE", true);
			mIsCardholderEnter = bundle.getBoolean("CARDHOLDER_ENTER", false);
		}		
		mIsImageProcessFinish = false;

		// This preview state lives in Global and outlives the activity, so zoom, the pending
		// rotation and both portrait flags are reset for each new screen.
		Global.ImagePreviewControl.mIsZoomIn = false;
		Global.ImagePreviewControl.mRotateDegree = 0;
		Global.ImagePreviewControl.mIsPortFrontCardImage = false;
		Global.ImagePreviewControl.mIsPortRearCardImage = false;

		mIsMountSDCard = CommonUtility.hasMountedSDCard();
		// The native engine is connected with the app's private data directory, passed as bytes
		// with a trailing separator so names can be appended directly.
		String cachePath = getApplicationInfo().dataDir + File.separator;
		JNISDK.Connect(cachePath.getBytes());

		try {
            PackageManager packageManager = getPackageManager();
			// The first signature is later passed to each Understanding_BizCard call as its
			// character string; if the package lookup fails the array stays null.
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			mSignature = packageInfo.signatures;		    
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		CommonUtility.initKernelSupportLanguage(this);
		
		LinearLayout  layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The runnable stores the gap between the bottom of the status bar and the top of the
		// content view, e.g. a content top of 104 and a visible frame top of 48 give a title bar
		// height of 56.
		layout.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				Window window = getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				int statusBarHeight = rect.top;				
				int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
				Global.mTitleBarHeight = (contentViewTop - statusBarHeight);
			}
		});

		if (Global.mUpdateOption != 0) {
			mIsImageEditable = false;
		}
		mIsImageEditable = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The model is fetched once so the button checks below test the same instance the load
		// uses.
		WCXF_CardModel  cardModel = CommonUtility.getCardModel();
		
		setComponentControl();
		loadBusinessCard(false, getResources().getConfiguration().orientation);
		if (cardModel != null) {
			// With updateLayout true the checks also hide the process, recognize, rotate and
			// language controls for a synced card that cannot be written, without any toast.
			updateButtonsNoToast(cardModel, true);
		}
	}

	/**
	 * Runs on the UI thread when RecognizeThread posts udm_recognize_finish. On success it turns
	 * the raw recognition buffers into card fields and opens the editor; on failure it may rotate
	 * the binarized image back and shows a failure toast. Each path removes progress dialog 102.
	 */
	private void finishUnderstanding(boolean bSuccess)
	{
		mIsRecognizing = false;
		if (bSuccess) {
			WCXF_CardModel  cardModel = CommonUtility.getCardModel();

			if (cardModel != null) {
				Global.mEditorMode = 1;
				if (Global.mCardHolderMode == false) {
					// Outside cardholder mode the field list is parsed afresh; when mCardSideCount
					// is 1 both sides were recognized, so a second call with the last argument
					// true adds the rear side's fields.
					WCXF_Utility.parseRecognizeFields(this, cardModel, false, true, false, -1, false);
					if (cardModel.mWCCardRecogInfo.mCardSideCount == 1) {
						WCXF_Utility.parseRecognizeFields(this, cardModel, false, false, false, -1, true);
					}	
				} else {
					// In cardholder mode only the side just recognized is redone: fields whose
					// mFieldSource is 2 for the rear or 1 for the front are collected first and
					// removed afterwards, since removing inside the for-each loop would throw
					// ConcurrentModificationException.
					ArrayList<WCXF_CardModel.WCCardField> matchingFields = new ArrayList<WCXF_CardModel.WCCardField>();
					for(WCXF_CardModel.WCCardField field : cardModel.mWCCardField) {
						if(Global.mIsSwitchToBackImage == true && field.mFieldSource == 2) {
							matchingFields.add(field);
						} else if(Global.mIsSwitchToBackImage == false && field.mFieldSource == 1) {
							matchingFields.add(field);
						}
					}
					for(WCXF_CardModel.WCCardField field: matchingFields)
						cardModel.mWCCardField.remove(field);

					WCXF_Utility.parseRecognizeFields(this, cardModel, false, false, false, -1, Global.mIsSwitchToBackImage);
					// Removes fields the new parse duplicated from the side that was kept.
					WCXF_Utility.doRemoveDuplicateFieldsFilter(cardModel);
				}

				removeDialog(102);

				// The first char of the side's result buffer is read as its number of recognized
				// fields, and RecognizeThread writes 0 there when Understanding_BizCard fails. A
				// zero count shows the failure toast, but the editor still opens.
				if (cardModel.mWCCardRecogInfo.mSourceType == 2) {
					if (cardModel.mWCCardRecogInfo.mCardRecogRearResult != null && cardModel.mWCCardRecogInfo.mCardRecogRearResult.length > 0) {
						int  fieldNumber = (int) cardModel.mWCCardRecogInfo.mCardRecogRearResult[0];
						if (fieldNumber == 0) {
							Toast.makeText(this, this.getResources().getString(R.string.image_preview_recognize_businesscard_failed), Toast.LENGTH_LONG).show();
						}
					}
				} else {
					if (cardModel.mWCCardRecogInfo.mCardRecogFrontResult != null && cardModel.mWCCardRecogInfo.mCardRecogFrontResult.length > 0) {
						int  fieldNumber = (int) cardModel.mWCCardRecogInfo.mCardRecogFrontResult[0];
						if (fieldNumber == 0) {
							Toast.makeText(this, this.getResources().getString(R.string.image_preview_recognize_businesscard_failed), Toast.LENGTH_LONG).show();
						}
					}
				}

				CommonUtility.checkImagesStatus(this);
				CommonUtility.startActivity(this, NewEditorActivity.class, true);				
			} else {
				removeDialog(102);
			}
		} else {
			// The portrait flag of the side that was read decides whether the binarized image is
			// rotated back; the source type picks front or rear.
			boolean sourceType = Global.ImagePreviewControl.mIsPortFrontCardImage;
			WCXF_CardModel  cardModel = CommonUtility.getCardModel();
			if ( (cardModel != null) && (cardModel.mWCCardRecogInfo.mSourceType == 2) ) {
				sourceType = Global.ImagePreviewControl.mIsPortRearCardImage;
			}

			if (sourceType == true) {
				JNISDK.RotateBinarize((byte) 1);

				if (cardModel.mWCCardRecogInfo.mSourceType == 2) {
					// The direction is recomputed as ((degree + 270) / 90) % 4: a degree of 90
					// gives 360 / 90 = 4 and 4 % 4 = 0, a degree of 0 gives 3.
					cardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte) (((cardModel.mWCCardRecogInfo.mCardImageRearDegree + 270) / 90) % 4);
				} else {
					cardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte) (((cardModel.mWCCardRecogInfo.mCardImageFrontDegree + 270) / 90) % 4);
				}
			}
			removeDialog(102);
			Toast.makeText(this, this.getResources().getString(R.string.image_preview_recognize_businesscard_failed), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Called from the handler after a load. isConfigChange is true when the load reported no fresh
	 * image or processing already ran; then, and also for cardholder entry or a failed cardholder
	 * load with processing on, enhancement is skipped and udm_auto_image_process_finish is posted
	 * directly so the preview still refreshes.
	 */
	private void doImageProcess(final boolean bSuccess, boolean isConfigChange)
	{
		removeDialog(101);
		if (mIsCardholderEnter == true || isConfigChange == true || (Global.mCardHolderMode == true && mImageProcessEnable == true && bSuccess == false)) {
			ImagePreviewActivity.mIsAnimation = false;
			mHandler.obtainMessage(R.id.udm_auto_image_process_finish).sendToTarget();
		} else {
			if (mCardBitmap != null && mCardImage != null) {
				// mIsImageProcess blocks leaving until udm_update_businesscard_finish clears it;
				// the unprocessed bitmap stays on screen while native processing runs.
				mIsImageProcess = true;
				mCardImage.setCardImage(mCardBitmap);

				ImageProcessThread  thread = new ImageProcessThread();
				if (thread != null) {
					// The processing thread is created before the animation thread, so
					// mIsAnimation is already true when the animation loop first checks it.
					thread.setPriority(Thread.MAX_PRIORITY);
					thread.start();
				}

				AnimationThread  animation = new AnimationThread();
				if (animation != null) {
					animation.start();
				}
			}
		}
	}

	/**
	 * Second stage after processing: on a worker thread it rereads the side's image from storage
	 * into the model, loads its binary form into the native engine, decodes a new preview and
	 * recomputes the portrait flag, then posts udm_update_businesscard_finish, which shows the
	 * bitmap and re-enables the controls.
	 */
	private void updateLoadBusinessCard()
	{
		removeDialog(101);

		new Thread(new Runnable() {
			@Override
			public void run() {

				// The previous bitmap is recycled before the new decode so only one preview is
				// held at a time.
				if (null != mCardBitmap) {
					mCardBitmap.recycle();
					mCardBitmap = null;
				}

				WCXF_CardModel  cardModel = CommonUtility.getCardModel();
				if (cardModel != null) {
					try {
						// readCardImage loads the side chosen by mIsSwitchToBackImage; the binary
						// bitmap goes to JNISDK only when loadBitmap succeeds, and a failure here
						// still lets the preview decode below run.
						WCXF_Utility.readCardImage(ImagePreviewActivity.this, cardModel, Global.mIsSwitchToBackImage);
						if ( BitmapUtility.loadBitmap(ImagePreviewActivity.this, cardModel, Global.mIsSwitchToBackImage) ) {
					        if (Global.mIsSwitchToBackImage == true) {
								JNISDK.LoadBinaryBitmap(cardModel.mWCCardRecogInfo.mBinaryBitmapRear);
							} else {
								JNISDK.LoadBinaryBitmap(cardModel.mWCCardRecogInfo.mBinaryBitmapFront);
							}
						}
					} catch (Exception  e) {
						e.printStackTrace();
					}

					try {
						if (Global.mIsSwitchToBackImage == true) {
							// The portrait flag is cleared first so a failed decode leaves the
							// side marked landscape.
							Global.ImagePreviewControl.mIsPortRearCardImage = false;
						} else {
							Global.ImagePreviewControl.mIsPortFrontCardImage = false;
						}

						WindowManager  wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						Display  display = wm.getDefaultDisplay();
						int      width = 0;
						int      height = 0;
						// The decode bound is always portrait-shaped: on a 1920 x 1080 display
						// width becomes 1080 and height 1920, the same as on a 1080 x 1920
						// display, so the result does not depend on the current rotation.
						if (display.getWidth() > display.getHeight()) {
							height = display.getWidth();
							width = display.getHeight();
						} else {
							height = display.getHeight();
							width = display.getWidth();
						}

						if (Global.mIsSwitchToBackImage == false && cardModel.mWCCardRecogInfo.mCardImageFront != null) {
							mCardBitmap = BitmapUtility.loadBitmapFromData(cardModel.mWCCardRecogInfo.mCardImageFront, width, height);
						} else if (Global.mIsSwitchToBackImage == true && cardModel.mWCCardRecogInfo.mCardImageRear != null) {
							mCardBitmap = BitmapUtility.loadBitmapFromData(cardModel.mWCCardRecogInfo.mCardImageRear, width, height);
						}
					} catch (Exception  e) {
						e.printStackTrace();
					}

					// An image taller than wide, e.g. 1200 high and 800 wide, marks the side as
					// portrait; recognition then rotates the binarized image before reading it.
					if (mCardBitmap != null && mCardBitmap.getHeight() > mCardBitmap.getWidth()) {
						if (Global.mIsSwitchToBackImage == true) {
							Global.ImagePreviewControl.mIsPortRearCardImage = true;
						} else {
							Global.ImagePreviewControl.mIsPortFrontCardImage = true;
						}
					}
				}
				// Posted even when no model exists, so the handler still clears mIsImageProcess
				// and re-enables the controls.
				mHandler.obtainMessage(R.id.udm_update_businesscard_finish).sendToTarget();
			}
		}).start();
	}

	/**
	 * First stage of showing an image. With no load running and a model present it sets both
	 * recognition languages from preferences, shows dialog 101 and decodes the selected side on a
	 * worker thread, which posts udm_loadbusinesscard_finish with arg1 1, or
	 * udm_auto_image_process_finish if the model has gone. Without a model it shows dialog 2.
	 */
	private void loadBusinessCard(boolean bSuccess, int oldconfig)
	{
		if (mIsLoading == false) {
			WindowManager  wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			final Display  display = wm.getDefaultDisplay();
			final WCXF_CardModel  cardModel = CommonUtility.getCardModel();

			if (cardModel != null) {
				mIsLoading = true;
				
				// Languages are taken from preferences on each load, so a choice saved by
				// popupLangDialog is applied when the screen reloads.
				cardModel.mWCCardRecogInfo.mCardFrontRecogLang = PreferenceInfo.getRecognizeLanguage(this, false);
				cardModel.mWCCardRecogInfo.mCardRearRecogLang = PreferenceInfo.getRecognizeLanguage(this, true);

				if (Global.mIsSwitchToBackImage == false && cardModel.mWCCardRecogInfo.mCardImageFront != null) {
					// The switch button shows the add icon while there is no rear image and the
					// replace icon once one exists.
					mSwitchButton.setImageResource(R.drawable.add);
					if (cardModel.mWCCardRecogInfo.mCardImageRear != null) {
						mSwitchButton.setImageResource(R.drawable.replace_selector);
					}
					showDialog(101);

					new Thread(new Runnable() {
						@Override
						public void run() {
							if (null != mCardBitmap) {
								mCardBitmap.recycle();
								mCardBitmap = null;
							}

							// The default message skips straight to the post-processing refresh;
							// it is replaced below only when a model is found.
							Message  message = mHandler.obtainMessage(R.id.udm_auto_image_process_finish);

							WCXF_CardModel  cardModel = CommonUtility.getCardModel();
							if (cardModel != null) {
								// A replaced image gets a new thumbnail from its bytes before the
								// preview is decoded.
								if (Global.mIsReplace == true) {
									BitmapUtility.doThumbForData(ImagePreviewActivity.this, cardModel.mWCCardRecogInfo.mCardImageFront, cardModel.mWCCardInfo.mCardID);
								}

								try {
									Global.ImagePreviewControl.mIsPortFrontCardImage = false;

									int  width = 0;
									int  height = 0;
									if (display.getWidth() > display.getHeight()) {
										height = display.getWidth();
										width = display.getHeight();
									} else {
										height = display.getHeight();
										width = display.getWidth();
									}

									// The display captured outside the thread is used for the
									// bound, made portrait-shaped as in updateLoadBusinessCard.
									mCardBitmap = BitmapUtility.loadBitmapFromData(cardModel.mWCCardRecogInfo.mCardImageFront, width, height);
								} catch (Exception  e) {
									e.printStackTrace();
								}

								// Portrait means height greater than width; a square image counts
								// as landscape.
								if (mCardBitmap != null && mCardBitmap.getHeight() > mCardBitmap.getWidth()) {
									Global.ImagePreviewControl.mIsPortFrontCardImage = true;
								}

								message = mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish);
								message.arg1 = 1;
							}

							message.sendToTarget();
						}
					}).start();
				} else if (Global.mIsSwitchToBackImage == true && cardModel.mWCCardRecogInfo.mCardImageRear != null) {
					mSwitchButton.setImageResource(R.drawable.add);
					if (cardModel.mWCCardRecogInfo.mCardImageRear != null) {
						mSwitchButton.setImageResource(R.drawable.replace_selector);
					}
					showDialog(101);

					new Thread(new Runnable() {
						@Override
						public void run() {
							if (null != mCardBitmap) {
								mCardBitmap.recycle();
								mCardBitmap = null;
							}

							Message  message = mHandler.obtainMessage(R.id.udm_auto_image_process_finish);

							WCXF_CardModel  cardModel = CommonUtility.getCardModel();
							if (cardModel != null) {
								if (Global.mIsReplace == true) {
									BitmapUtility.doThumbForData(ImagePreviewActivity.this, cardModel.mWCCardRecogInfo.mCardImageRear, cardModel.mWCCardInfo.mCardID);
								}

								try {
									Global.ImagePreviewControl.mIsPortRearCardImage = false;

									// The rear branch looks the display up again inside the
									// thread, with the same portrait-shaped bound.
									WindowManager  wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
									Display  display = wm.getDefaultDisplay();
									int      width = 0;
									int      height = 0;
									if (display.getWidth() > display.getHeight()) {
										height = display.getWidth();
										width = display.getHeight();
									} else {
										height = display.getHeight();
										width = display.getWidth();
									}

									mCardBitmap = BitmapUtility.loadBitmapFromData(cardModel.mWCCardRecogInfo.mCardImageRear, width, height);
								} catch (Exception  e) {
									e.printStackTrace();
								}

								if (mCardBitmap != null && mCardBitmap.getHeight() > mCardBitmap.getWidth()) {
									Global.ImagePreviewControl.mIsPortRearCardImage = true;
								}

								message = mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish);
								message.arg1 = 1;
							}

							message.sendToTarget();
						}
					}).start();
				}
			} else {
				// Without a card model nothing can be shown; dialog 2's OK button frees the native
				// binary bitmap and finishes.
				mIsLoading = false;
				showDialog(2);
			}
		}
	}

	/**
	 * Opens the capture screen for one side, passing 2 for the back and 1 for the front. With no
	 * rear camera it only shows a toast. The preview is released before leaving so the next load
	 * starts from an empty bitmap, and the two Global codes set here are the ones the back and
	 * done paths compare when deciding between camera and album.
	 */
	private void onCameraButton(boolean isBack)
	{
		if (!Global.mHasRearCam) {
			toast(R.string.no_rear_camera);
			return;
		}
		
		if (null != mCardBitmap) {
			mCardBitmap.recycle();
			mCardBitmap = null;
		}
		Global.mPhotoMode = 2000;
		Global.mCardImageOperateMode = 1001;
		if (isBack) {
			CommonUtility.startCameraActivity(ImagePreviewActivity.this, Camera.class, false, true, 2);
		} else {
			CommonUtility.startCameraActivity(ImagePreviewActivity.this, Camera.class, false, true, 1);
		}
	}

	private void toast(int strId) {
		Toast toast = Toast.makeText(this, strId, Toast.LENGTH_LONG);
		toast.show();
	}

	private void toast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Same preparation as onCameraButton but with operate mode 1000: for that code the back paths
	 * reopen the album instead of the camera, and onActivityResult sets mLoadCardEnable.
	 */
	private void onAlbumButton()
	{
		if (null != mCardBitmap) {
			mCardBitmap.recycle();
			mCardBitmap = null;
		}
		Global.mPhotoMode = 2000;
		Global.mCardImageOperateMode = 1000;
		CommonUtility.startAlbum(ImagePreviewActivity.this, false);
	}

	/**
	 * Builds three parallel one-entry lists, the permission, the reason shown before asking and
	 * the toast for a permanent refusal, and starts PermissionMain for a result under
	 * PERMISSIONS_MANAGER_REQUEST_CODE; onActivityResult records whether each was granted.
	 */
	private void checkCameraPermission() {
		ArrayList<String> temPermission = new ArrayList<String>();
		ArrayList<String> temDialogReasonString = new ArrayList<String>();
		ArrayList<String> temDontAskAgainShowToast = new ArrayList<String>();

		temPermission.add(Manifest.permission.CAMERA);
		temDialogReasonString.add(getResources().getString(R.string.Com_permissions_camera_reason));
		temDontAskAgainShowToast.add(getResources().getString(R.string.Com_permissions_manual_camera));

		PermissionsPref mPermissionsPref = new PermissionsPref(temPermission, temDialogReasonString,temDontAskAgainShowToast,true);
		Intent userMuti = new Intent();
		Bundle myBundle = new Bundle();
		myBundle.putSerializable("PERMISSION_PREF",mPermissionsPref);
		userMuti.putExtras(myBundle);
		userMuti.setClass(ImagePreviewActivity.this,PermissionMain.class);
		ImagePreviewActivity.this.startActivityForResult(userMuti, PERMISSIONS_MANAGER_REQUEST_CODE);
	}

	/**
	 * Builds the dialogs shown by id through showDialog. Progress dialogs are closed with
	 * removeDialog, which discards the managed instance so the next showDialog builds a new one.
	 * 101 and 102 are non-cancelable load and recognize spinners, 118 the spinner for uploads and
	 * restores, 16 and 36 the add and replace pickers, 77 and 78 the upload prompts.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog  dialog = null;
		switch(id) {
		case 101:
		{
			ProgressDialog  progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getResources().getString(R.string.image_preview_load_businesscard_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		}
		case 102:
		{
			ProgressDialog  progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getResources().getString(R.string.image_preview_recognize_businesscard_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		}
		case 2:
			// OK on the load failure dialog frees the native binary image before closing, since no
			// preview will use it.
			dialog = new AlertDialog.Builder(this)
			.setMessage(this.getResources().getString(R.string.image_preview_load_businesscard_failed))
			.setPositiveButton(this.getResources().getString(R.string.common_ok_label), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					JNISDK.FreeBinaryBitmap();
					ImagePreviewActivity.this.finish();
				}
			}).create();

			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
			.setMessage(this.getResources().getString(R.string.image_preview_recognize_businesscard_failed))
			.setPositiveButton(this.getResources().getString(R.string.common_ok_label), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Back closes this dialog and is reported as handled so it does not also reach
					// the activity.
					boolean  isKeyProcess = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						isKeyProcess = true;
					}
					return isKeyProcess;
				}
			})
			.create();
			break;
		case 16:
			dialog = new AlertDialog.Builder(ImagePreviewActivity.this)
				.setTitle(R.string.viewer_button_addimage_label)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
						boolean isKeyProcess = false;
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							// Backing out of the add-image picker leaves add mode and returns to
							// the front side.
							Global.mAddImageMode = false;
							Global.mIsSwitchToBackImage = false;
							dialog.dismiss();
							isKeyProcess = true;
						}
						return isKeyProcess;
					}
				})
				.setItems(this.getResources().getStringArray(R.array.ADD_CARD_IMAGE_ARRAY), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any choice enters add mode on the rear side with no pending rotation;
						// the result is then stored as Back.jpg by onActivityResult.
						Global.mAddImageMode = true;
						Global.mIsSwitchToBackImage = true;
						Global.ImagePreviewControl.mRotateDegree = 0;
						switch(which) {
						case 0:
						{
							// Below API 23 permissions are granted at install, so the camera opens
							// directly. From 23 on a granted runtime check is cached in
							// preferences, and only a true cached value opens the camera;
							// otherwise PermissionMain asks, and the camera is not opened from its
							// result.
							if(Build.VERSION.SDK_INT < 23) {
								onCameraButton(Global.mIsSwitchToBackImage);
							} else {
								int hasCameraPermission;
								hasCameraPermission = ActivityCompat.checkSelfPermission(ImagePreviewActivity.this, Manifest.permission.CAMERA);
								if(hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
									PreferenceInfo.getInstance().setCameraPermissions(ImagePreviewActivity.this,true);
								}
								if(PreferenceInfo.getInstance().getCameraPermissions(ImagePreviewActivity.this)) {
									onCameraButton(Global.mIsSwitchToBackImage);
								} else {
									checkCameraPermission();
								}
							}
							break;
						}
						case 1:
							onAlbumButton();
							break;
						default:
							break;
						}
					}
				}).create();
			break;
		case 36:
			dialog = new AlertDialog.Builder(ImagePreviewActivity.this)
				.setTitle(R.string.image_preview_replace_image_label)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
					boolean isKeyProcess = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							Global.mIsReplace = false;
							dialog.dismiss();
							isKeyProcess = true;
						}
						return isKeyProcess;
					}
				})
				.setItems(this.getResources().getStringArray(R.array.ADD_CARD_IMAGE_ARRAY), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Replace keeps the current side, so the new image takes the place of the
						// one shown; onActivityResult leaves the side flag alone while mIsReplace
						// is set.
						Global.mIsReplace = true;
						switch(which) {
						case 0:
						{
							if(Build.VERSION.SDK_INT < 23) {
								onCameraButton(Global.mIsSwitchToBackImage);
							} else {
								int hasCameraPermission;
								hasCameraPermission = ActivityCompat.checkSelfPermission(ImagePreviewActivity.this, Manifest.permission.CAMERA);
								if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
									PreferenceInfo.getInstance().setCameraPermissions(ImagePreviewActivity.this, true);
								}
								if (PreferenceInfo.getInstance().getCameraPermissions(ImagePreviewActivity.this)) {
									onCameraButton(Global.mIsSwitchToBackImage);
								} else {
									checkCameraPermission();
								}
							}
							break;
						}
						case 1:
							onAlbumButton();
							break;
						default:
							break;
						}
					}
				}).create();
			break;
		case 118: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getResources().getString(R.string.msg_processing));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		}
		case 77:
			// The positive button, labeled exit, discards the changes through NoSaveTask; the
			// negative button, labeled OK, keeps or uploads them through mYesUploadListener. The
			// dialog is cancelable, so back dismisses it without either.
			dialog = new AlertDialog.Builder(this)
				.setMessage(this.getResources().getString(R.string.alert_confirm_upload))
				.setPositiveButton(this.getResources().getString(R.string.common_exit_label), mNoUploadListener)
				.setNegativeButton(this.getResources().getString(R.string.common_ok_label), mYesUploadListener)
				.setCancelable(true).create();
			break;
		case 78:
			// Same two listeners as dialog 77, with retry on the negative button; it cannot be
			// cancelled.
			dialog = new AlertDialog.Builder(this)
				.setMessage(this.getResources().getString(R.string.alert_confirm_upload_failed))
				.setPositiveButton(this.getResources().getString(R.string.common_no_label), mNoUploadListener)
				.setNegativeButton(this.getResources().getString(R.string.Com_retry), mYesUploadListener)
				.setCancelable(false).create();
			break;
		}
		return dialog;
	}

	/**
	 * Uploads the changed images on a background thread through uploadImage, then on the UI thread
	 * reports the per-side outcome, removes backup copies on full success or restores the previous
	 * image for each side that failed, and closes the screen in every case.
	 */
	private class UploadImagesTask extends AsyncTask<Void, Void, UploadImageResult> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected UploadImageResult doInBackground(Void... params) {
			return uploadImage();
		}
		
		@Override
		protected void onPostExecute(UploadImageResult uploadResult) {
			removeDialog(118);
			WCXF_CardModel  cardModel = CommonUtility.getCardModel();
			String imageDirectoryBackUp = CommonUtility.getStorageCardDirectory(ImagePreviewActivity.this) + File.separator;
			String thumbDirectoryBackUp = CommonUtility.getThumbCardDirectory(ImagePreviewActivity.this) + File.separator;
			// Names follow one pattern per card ID: the current image is <id>Front.jpg or
			// <id>Back.jpg, its backup adds _Back_Up before the extension, and the thumbnail sits
			// in the thumb directory as <id>_thumb.jpg.
			String frontImageFileNameBackUp = imageDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "Front_Back_Up.jpg";
			String rearImageFileNameBackUp = imageDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "Back_Back_Up.jpg";
			String thumbImageFileNameBackUp = thumbDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "_thumb_Back_Up.jpg";

			String frontImageFileName = imageDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "Front.jpg";
			String rearImageFileName = imageDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "Back.jpg";
			String thumbImageFileName = thumbDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "_thumb.jpg";

			// Messages are joined by a newline: a failed front alone gives one line, both failing
			// give the front line, a newline and the rear line.
			String str = "";
			if(uploadResult.mFrontResult != uploadResult.UPLOAD_SUCCESS)
				str += ImagePreviewActivity.this.getString(R.string.error_upload_front_failed);
			if(uploadResult.mRearResult != uploadResult.UPLOAD_SUCCESS) {
				if(str.length() != 0)
					str += "\n";
				str += ImagePreviewActivity.this.getString(R.string.error_upload_rear_failed);
			}
			if(str != null && str.length() != 0) {
				toast(str);
			}
			boolean mIsFavCategory = CommonUtility.isFavCategory(ImagePreviewActivity.this, cardModel.mWCCardInfo.mCategoryID);
			// Full success needs both sides and the login to report UPLOAD_SUCCESS. In a favorite
			// category the new files stay and only backups go; otherwise the local copies are
			// deleted too. The broadcast marks the card's data as changed for the sync receiver.
			if(uploadResult.mFrontResult == uploadResult.UPLOAD_SUCCESS && uploadResult.mRearResult == uploadResult.UPLOAD_SUCCESS  && uploadResult.mLoginResult == uploadResult.UPLOAD_SUCCESS) {
				toast(ImagePreviewActivity.this.getResources().getString(R.string.upload_done));
				if (mIsFavCategory) {
					CommonUtility.deleteFiles(frontImageFileNameBackUp, rearImageFileNameBackUp, thumbImageFileNameBackUp);
				} else {
					CommonUtility.deleteFiles(frontImageFileName, rearImageFileName, thumbImageFileName, 
					frontImageFileNameBackUp, rearImageFileNameBackUp, thumbImageFileNameBackUp);
				}

				GoogleVolley.init(ImagePreviewActivity.this);
				Intent localIntent = new Intent("com.zenvetia.wcc.SyncManager.BROADCAST");
				localIntent.putExtra("com.zenvetia.wcc.SyncManager.STATUS", "Progress");
				localIntent.putExtra("com.zenvetia.wcc.SyncManager.UUID", cardModel.mWCCardInfo.mCardID);
				localIntent.putExtra("com.zenvetia.wcc.SyncManager.DATACHANGED", true);
				LocalBroadcastManager.getInstance(ImagePreviewActivity.this).sendBroadcast(localIntent);
			}

			// A side rejected as too large is rolled back: in a favorite category its new file is
			// replaced by the backup and the thumbnail restored; otherwise both files are deleted.
			// In both cases the model gets the bytes saved in Global before editing.
			if(uploadResult.mRearResult == uploadResult.UPLOAD_SIZE_TOO_LARGE || uploadResult.mFrontResult == uploadResult.UPLOAD_SIZE_TOO_LARGE) {
				toast(ImagePreviewActivity.this.getResources().getString(R.string.upload_image_failed_image_too_large));
				if (mIsFavCategory) {
					if(uploadResult.mFrontResult == uploadResult.UPLOAD_SIZE_TOO_LARGE) {
						CommonUtility.deleteFiles(frontImageFileName);
						CommonUtility.restoreFiles(frontImageFileNameBackUp);
						cardModel.mWCCardRecogInfo.mCardImageFront = Global.mBackUpImageFront;
					}
					if(uploadResult.mRearResult == uploadResult.UPLOAD_SIZE_TOO_LARGE) {
						CommonUtility.deleteFiles(rearImageFileName);
						CommonUtility.restoreFiles(rearImageFileNameBackUp);
						cardModel.mWCCardRecogInfo.mCardImageRear = Global.mBackUpImageRear;
					} 										
					CommonUtility.deleteFiles(thumbImageFileName);
					CommonUtility.restoreFiles(thumbImageFileNameBackUp);	
				} else {
					if(uploadResult.mFrontResult == uploadResult.UPLOAD_SIZE_TOO_LARGE) {
						CommonUtility.deleteFiles(frontImageFileName, frontImageFileNameBackUp);
						cardModel.mWCCardRecogInfo.mCardImageFront = Global.mBackUpImageFront;
					}
					if(uploadResult.mRearResult == uploadResult.UPLOAD_SIZE_TOO_LARGE) {
						CommonUtility.deleteFiles(rearImageFileName, rearImageFileNameBackUp);
						cardModel.mWCCardRecogInfo.mCardImageRear = Global.mBackUpImageRear;
					}
				}
			}

			// Plain upload failures are rolled back the same way as oversized ones.
			if(uploadResult.mRearResult == uploadResult.UPLOAD_FAILED || uploadResult.mFrontResult == uploadResult.UPLOAD_FAILED) {
				toast(ImagePreviewActivity.this.getResources().getString(R.string.upload_failed));
				if (mIsFavCategory) {
					if(uploadResult.mFrontResult == uploadResult.UPLOAD_FAILED) {
						CommonUtility.deleteFiles(frontImageFileName);
						CommonUtility.restoreFiles(frontImageFileNameBackUp);
						cardModel.mWCCardRecogInfo.mCardImageFront = Global.mBackUpImageFront;
					}
					if(uploadResult.mRearResult == uploadResult.UPLOAD_FAILED) {
						CommonUtility.deleteFiles(rearImageFileName);
						CommonUtility.restoreFiles(rearImageFileNameBackUp);
						cardModel.mWCCardRecogInfo.mCardImageRear = Global.mBackUpImageRear;
					} 										
					CommonUtility.deleteFiles(thumbImageFileName);
					CommonUtility.restoreFiles(thumbImageFileNameBackUp);	
				} else {
					if(uploadResult.mFrontResult == uploadResult.UPLOAD_FAILED) {
						CommonUtility.deleteFiles(frontImageFileName, frontImageFileNameBackUp);
						cardModel.mWCCardRecogInfo.mCardImageFront = Global.mBackUpImageFront;
					}
					if(uploadResult.mRearResult == uploadResult.UPLOAD_FAILED) {
						CommonUtility.deleteFiles(rearImageFileName, rearImageFileNameBackUp);
						cardModel.mWCCardRecogInfo.mCardImageRear = Global.mBackUpImageRear;
					}
				}
			}

			// The model's image bytes are cleared for any side whose file is now gone, so the
			// model matches storage; then the modified flags and the saved backup bytes are reset
			// before closing.
			if(CommonUtility.isFileExists(frontImageFileName) == false)
				cardModel.mWCCardRecogInfo.mCardImageFront = null;
			if(CommonUtility.isFileExists(rearImageFileName) == false)
				cardModel.mWCCardRecogInfo.mCardImageRear = null;
			
			cardModel.mRearImageModifiedStatus = 0;
			cardModel.mFrontImageModifiedStatus = 0;
			Global.mBackUpImageFront = null;
			Global.mBackUpImageRear = null;
			ImagePreviewActivity.this.finish();
		}
	}	

	/**
	 * Runs on the AsyncTask thread. It logs in with the stored account, refreshes global settings
	 * and the image status, then adds a side whose status is 1 and updates one whose status is 2.
	 * A side with no image or status 0 is skipped and keeps UPLOAD_SUCCESS. The cloud helpers
	 * receive uploadResult with side 1 or 2, the ids setResult maps to front and rear.
	 */
	private UploadImageResult uploadImage() {
		UploadImageResult uploadResult = new UploadImageResult();
		WCXF_CardModel  cardModel = CommonUtility.getCardModel();
		RestHelperV110 restHelper = RestHelperV110.getInstance(this);
		WSAccount_v101 WSact = AccountManagerV110.getInstance(this).getAccountInfo();
		WSServerResultV11 loginResult = restHelper.login(WSact, this);
		// A null login response is recorded as UPLOAD_FAILED and one with Success false as the
		// other non-success code; either keeps onPostExecute off the success path. The uploads are
		// still attempted.
		if(loginResult == null)
			uploadResult.mLoginResult = uploadResult.UPLOAD_FAILED;
		else if(loginResult.Success  == false) {
			uploadResult.mLoginResult = uploadResult.UPLOAD_SIZE_TOO_LARGE;
		}
		WccUtilV110.getAndSaveGlobalSetting(this);
		
		CommonUtility.checkImagesStatus(this);
		if(cardModel.mWCCardRecogInfo.mCardImageFront != null) {
			if(cardModel.mFrontImageModifiedStatus == 1) {
				CommonUtility.addImageCloud(this, restHelper, cardModel, uploadResult, 1);
			} else if(cardModel.mFrontImageModifiedStatus == 2) {
				CommonUtility.updateImageCloud(this, restHelper, cardModel, uploadResult, 1);
			}
		}
		if(cardModel.mWCCardRecogInfo.mCardImageRear != null) {
			if(cardModel.mRearImageModifiedStatus == 1) {
				CommonUtility.addImageCloud(this, restHelper, cardModel, uploadResult, 2);
			} else if(cardModel.mRearImageModifiedStatus == 2) {			
				CommonUtility.updateImageCloud(this, restHelper, cardModel, uploadResult, 2);
			}
		}
		return uploadResult;
	}

	/**
	 * Starts NoSaveTask, which restores the backup images and then closes the screen.
	 */
	private DialogInterface.OnClickListener mNoUploadListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			NoSaveTask noSaveTask = new NoSaveTask();
			noSaveTask.execute();
		}
	};
	/**
	 * A card with mIsSync 0 has nothing to upload, so the screen just closes; otherwise the upload
	 * task starts and spinner 118 stays up until onPostExecute removes it. Both paths set
	 * Global.mIsReloadData.
	 */
	private DialogInterface.OnClickListener mYesUploadListener = new DialogInterface.OnClickListener()  {
		public void onClick(DialogInterface dialog, int whichButton) {
			WCXF_CardModel cardModel = CommonUtility.getCardModel();
			if(cardModel.mWCCardInfo.mIsSync == 0) {
				Global.mIsReloadData = true;
				dialog.dismiss();
				ImagePreviewActivity.this.finish();
			} else {
				UploadImagesTask uploadImagesTask = new UploadImagesTask();
				uploadImagesTask.execute();
				Global.mIsReloadData = true;
				dialog.dismiss();
				showDialog(118);
			}
		}
	};
		
	/**
	 * Holds one status per image kind, each starting at UPLOAD_SUCCESS so an image that is never
	 * uploaded counts as successful. Values are UPLOAD_SUCCESS 0, UPLOAD_FAILED -1 and
	 * UPLOAD_SIZE_TOO_LARGE -2.
	 */
	public static class UploadImageResult {
		public int mFrontResult = UPLOAD_SUCCESS;
		public int mRearResult = UPLOAD_SUCCESS;
		public int mIDPhotoResult = UPLOAD_SUCCESS;
		public int mLoginResult = UPLOAD_SUCCESS;
		public static final int UPLOAD_FAILED = -1;
		public static final int UPLOAD_SUCCESS = 0;
		public static final int UPLOAD_SIZE_TOO_LARGE = -2;
		
		/**
		 * Maps id 0 to the ID photo, 1 to the front and 2 to the rear; any other id is ignored.
		 */
		public void setResult(int id, int value) {
			switch(id) {
				case 0:
					mIDPhotoResult = value;
					break;
				case 1:
					mFrontResult = value;
					break;
				case 2:
					mRearResult = value;
					break;
			}
		}	
	}
	
	/**
	 * Shows spinner 118, restores all images and clears both modified flags off the UI thread,
	 * then removes the spinner and closes the screen.
	 */
	private class NoSaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
			WCXF_CardModel cardModel = CommonUtility.getCardModel();
			CommonUtility.restoreAllImages(ImagePreviewActivity.this);
			cardModel.mFrontImageModifiedStatus = 0;
			cardModel.mRearImageModifiedStatus = 0;
            return null;
        }

        @Override
        protected void onPreExecute() {
			showDialog(118);
        }

        @Override
        protected void onPostExecute(Void parm) {
			removeDialog(118);
			ImagePreviewActivity.this.finish();
        }
    }	

	/**
	 * Runs each completion step on the UI thread; worker threads post message ids here instead of
	 * touching views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Last stage of a load: shows the refreshed bitmap and re-enables the controls, which
			// also releases the back key held by mIsImageProcess.
			case R.id.udm_update_businesscard_finish:
				if (mCardBitmap != null && mCardImage != null) {
					mCardImage.setCardImage(mCardBitmap);
				}
				setEnableComponent(true);
				mIsImageProcess = false;
				break;
			case R.id.udm_loadbusinesscard_finish:
				// Controls stay disabled until udm_update_businesscard_finish. arg1 1 means the
				// thread decoded a fresh image; only then, and only before processing has run
				// once, is automatic processing started.
				mIsLoading = false;

				setEnableComponent(false);
				if (msg.arg1 == 1 && mIsImageProcessFinish == false) {
					doImageProcess(true, false);
				} else {
					doImageProcess(false, true);
				}
				break;
			case R.id.udm_recognize_finish:
				// msg.obj carries the Boolean posted by RecognizeThread; mIsRecognizingLong is
				// cleared only after the result has been handled.
				finishUnderstanding((Boolean) msg.obj);
				mIsRecognizingLong = false;
				break;
			case R.id.udm_image_process_animation:
				// Redraw tick from AnimationThread, about every 150 ms.
				mCardImage.invalidate();
				break;
			case R.id.udm_auto_image_process_finish:
				// Marks processing as done so later loads skip it, then rereads the preview from
				// storage.
				mIsImageProcessFinish = true;
				mIsLoading = false;
				updateLoadBusinessCard();
				updateRecogButton(CommonUtility.getCardModel(), false, false);
				break;
			}
		}
	};

	/**
	 * Runs native recognition on the current model and posts udm_recognize_finish. With
	 * mCardSideCount 1 it handles both sides, i = 0 the front and i = 1 the rear; otherwise only
	 * the side chosen by mIsSwitchToBackImage. Each side is binarized, rotated if portrait,
	 * recognized into a new 2048-char buffer, rotated by its direction and saved. The posted value
	 * only reports whether a model was present.
	 */
	public class RecognizeThread extends Thread {
		RecognizeThread() {
			mIsAnimation = true;
		}

		@Override
		public void run() {
			if (mHandler != null) {
				boolean bSuccess = false;
				WCXF_CardModel  cardModel = CommonUtility.getCardModel();
				if (cardModel != null) {
					try {
						// The recognition time is stamped before any native call.
						cardModel.mWCCardInfo.mRecognizedTime = CommonUtility.getBuildDateInfo();
						if (cardModel.mWCCardRecogInfo.mCardSideCount == 1) {
							for(int i=0; i<=cardModel.mWCCardRecogInfo.mCardSideCount; i++) {
								// In the two-side loop a new binary image is created only when
								// there is no SD card, mLoadCardEnable is set or processing is
								// off; otherwise none is created here.
								if ( (mIsMountSDCard == false) || (mLoadCardEnable == true) || (mImageProcessEnable == false) ) {
									if (i == 1) {
										int  rtn = JNISDK.CreateBinarize(cardModel.mWCCardRecogInfo.mCardImageRear, (byte) cardModel.mWCCardRecogInfo.mCardRearRecogLang, cardModel.mWCCardRecogInfo.mKerenlRearRatio);
										// A return above 1 is kept as the side's binary zoom size;
										// 0 or 1 leaves the stored size unchanged.
										if (rtn > 1) {
											cardModel.mWCCardRecogInfo.mBinaryZoomSizeRear = rtn;
										}

										// Portrait sides get the fixed rotation code 3 before they
										// are read.
										if (Global.ImagePreviewControl.mIsPortRearCardImage == true) {
											JNISDK.RotateBinarize((byte) 3);
										}
									} else {
										int  rtn = JNISDK.CreateBinarize(cardModel.mWCCardRecogInfo.mCardImageFront, (byte) cardModel.mWCCardRecogInfo.mCardFrontRecogLang, cardModel.mWCCardRecogInfo.mKerenlFrontRatio);
										if (rtn > 1) {
											cardModel.mWCCardRecogInfo.mBinaryZoomSizeFront = rtn;
										}

										if (Global.ImagePreviewControl.mIsPortFrontCardImage == true) {
											JNISDK.RotateBinarize((byte) 3);
										}
									}
								}

								if (i == 1) {
									int  lang = cardModel.mWCCardRecogInfo.mCardRearRecogLang;
									cardModel.mWCCardInfo.mCardRearRecogLang = lang;
									// A negative return from Understanding_BizCard marks the
									// result empty by writing 0 into its first char, which
									// finishUnderstanding reads as zero fields.
									cardModel.mWCCardRecogInfo.mCardRecogRearResult = new char[2048];
									if (JNISDK.Understanding_BizCard(cardModel.mWCCardRecogInfo.mCardRecogRearResult, cardModel.mWCCardRecogInfo.mCardImageRearDirection,
											(byte) lang, (byte) cardModel.mWCCardRecogInfo.mCardTranslateLang, mSignature[0].toCharsString().getBytes()) < 0) {
										if (cardModel.mWCCardRecogInfo.mCardRecogRearResult != null) {
											cardModel.mWCCardRecogInfo.mCardRecogRearResult[0] = 0;
										}
									}
									// After reading, the binary image is turned by the side's own
									// direction, then the side is saved with its recognition data.
									JNISDK.RotateBinarize(cardModel.mWCCardRecogInfo.mCardImageRearDirection);

									CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, cardModel, true, true);
								} else {
									int  lang = cardModel.mWCCardRecogInfo.mCardFrontRecogLang;
									cardModel.mWCCardInfo.mCardFrontRecogLang = lang;
									cardModel.mWCCardRecogInfo.mCardRecogFrontResult = new char[2048];
									if (JNISDK.Understanding_BizCard(cardModel.mWCCardRecogInfo.mCardRecogFrontResult, cardModel.mWCCardRecogInfo.mCardImageFrontDirection,
											(byte) lang, (byte) cardModel.mWCCardRecogInfo.mCardTranslateLang, mSignature[0].toCharsString().getBytes()) < 0) {
										if (cardModel.mWCCardRecogInfo.mCardRecogFrontResult != null) {
											cardModel.mWCCardRecogInfo.mCardRecogFrontResult[0] = 0;
										}
									}
									JNISDK.RotateBinarize(cardModel.mWCCardRecogInfo.mCardImageFrontDirection);

									CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, cardModel, false, true);
								}
							}
						} else {
							if (Global.mIsSwitchToBackImage == true) {
								// The single-side path binarizes each side once per model;
								// mIsRearBinarize and mIsFrontBinarize record that it was done, so
								// a second recognition reuses it.
								if (cardModel.mWCCardRecogInfo.mIsRearBinarize == false) {
									int  rtn = JNISDK.CreateBinarize(cardModel.mWCCardRecogInfo.mCardImageRear, (byte) cardModel.mWCCardRecogInfo.mCardRearRecogLang, cardModel.mWCCardRecogInfo.mKerenlRearRatio);
									if (rtn > 1) {
										cardModel.mWCCardRecogInfo.mBinaryZoomSizeRear = rtn;
									}
									cardModel.mWCCardRecogInfo.mIsRearBinarize = true;
								}

								if (Global.ImagePreviewControl.mIsPortRearCardImage == true) {
									JNISDK.RotateBinarize((byte) 3);
								}

								int  lang = cardModel.mWCCardRecogInfo.mCardRearRecogLang;
								cardModel.mWCCardInfo.mCardRearRecogLang = lang;
								cardModel.mWCCardRecogInfo.mCardRecogRearResult = new char[2048];
								if (JNISDK.Understanding_BizCard(cardModel.mWCCardRecogInfo.mCardRecogRearResult, cardModel.mWCCardRecogInfo.mCardImageRearDirection,
										(byte) lang, (byte) cardModel.mWCCardRecogInfo.mCardTranslateLang, mSignature[0].toCharsString().getBytes()) < 0) {
									if (cardModel.mWCCardRecogInfo.mCardRecogRearResult != null) {
										cardModel.mWCCardRecogInfo.mCardRecogRearResult[0] = 0;
									}
								}
								// Here the image is saved before the rotation by direction, the
								// reverse of the two-side loop.
								CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, cardModel, Global.mIsSwitchToBackImage, false);
								JNISDK.RotateBinarize(cardModel.mWCCardRecogInfo.mCardImageRearDirection);
							} else {
								if (cardModel.mWCCardRecogInfo.mIsFrontBinarize == false) {
									int  rtn = JNISDK.CreateBinarize(cardModel.mWCCardRecogInfo.mCardImageFront, (byte) cardModel.mWCCardRecogInfo.mCardFrontRecogLang, cardModel.mWCCardRecogInfo.mKerenlFrontRatio);
									if (rtn > 1) {
										cardModel.mWCCardRecogInfo.mBinaryZoomSizeFront = rtn;
									}
									cardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
								}

								if (Global.ImagePreviewControl.mIsPortFrontCardImage == true) {
									JNISDK.RotateBinarize((byte) 3);
								}

								int  lang = cardModel.mWCCardRecogInfo.mCardFrontRecogLang;
								cardModel.mWCCardInfo.mCardFrontRecogLang = lang;
								cardModel.mWCCardRecogInfo.mCardRecogFrontResult = new char[2048];
								if (JNISDK.Understanding_BizCard(cardModel.mWCCardRecogInfo.mCardRecogFrontResult, cardModel.mWCCardRecogInfo.mCardImageFrontDirection,
										(byte) lang, (byte) cardModel.mWCCardRecogInfo.mCardTranslateLang, mSignature[0].toCharsString().getBytes()) < 0) {
									if (cardModel.mWCCardRecogInfo.mCardRecogFrontResult != null) {
										cardModel.mWCCardRecogInfo.mCardRecogFrontResult[0] = 0;
									}
								}
								CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, cardModel, Global.mIsSwitchToBackImage, false);
								JNISDK.RotateBinarize(cardModel.mWCCardRecogInfo.mCardImageFrontDirection);
							}
						}
					} catch (Exception  e) {

					}
					bSuccess = true;
				}
				// mIsAnimation is cleared before the result is posted, so AnimationThread stops;
				// the back key opens again once the handler clears mIsRecognizingLong.
				mIsAnimation = false;
				mHandler.obtainMessage(R.id.udm_recognize_finish, Boolean.valueOf(bSuccess)).sendToTarget();
			}
		}
	}

	/**
	 * Writes the current side's bytes to its Front.jpg or Back.jpg file and runs the native
	 * automatic processing on them, with output paths in the storage and bitmap directories; the
	 * return is kept as that side's binary zoom size. It always posts
	 * udm_auto_image_process_finish, which rereads the processed image.
	 */
	public class ImageProcessThread extends Thread {
		ImageProcessThread() {
			mIsAnimation = true;
		}

		@Override
		public void run() {
			removeDialog(101);
			if (mHandler != null) {
				WCXF_CardModel  cardModel = CommonUtility.getCardModel();
				if (cardModel != null) {
					try {
						// All eight entries start at -1 before the native call.
						int []  side = new int[8];
						side[0] = -1; side[1] = -1;
						side[2] = -1; side[3] = -1;
						side[4] = -1; side[5] = -1;
						side[6] = -1; side[7] = -1;

						if (Global.mIsSwitchToBackImage == false && cardModel.mWCCardRecogInfo.mCardImageFront != null) {
							String  subImageFileName = CommonUtility.getStorageCardDirectory(ImagePreviewActivity.this) + File.separator + cardModel.mWCCardInfo.mCardID + "Front.jpg";
							String  subImageBitmapFileName = CommonUtility.getStorageBitmapDirectory(ImagePreviewActivity.this) + File.separator + cardModel.mWCCardInfo.mCardID;	

							String  imageFileName = cardModel.mWCCardInfo.mCardID + "Front.jpg";
							CommonUtility.writeImageFile(ImagePreviewActivity.this, imageFileName, cardModel.mWCCardRecogInfo.mCardImageFront);

							cardModel.mWCCardRecogInfo.mBinaryZoomSizeFront = JNISDK_ENHANCE.AutoImageProcess(cardModel.mWCCardRecogInfo.mCardImageFront, cardModel.mWCCardRecogInfo.mJpegZoomSize, Global.mImageProcessStatus, side, subImageBitmapFileName.getBytes(), subImageFileName.getBytes(), 0 );
						} else if (Global.mIsSwitchToBackImage == true && cardModel.mWCCardRecogInfo.mCardImageRear != null) {
							String  subImageFileName = CommonUtility.getStorageCardDirectory(ImagePreviewActivity.this) + File.separator + cardModel.mWCCardInfo.mCardID + "Back.jpg";
							// The rear bitmap name adds Rear to the card ID, so front and rear
							// outputs keep separate names.
							String  subImageBitmapFileName = CommonUtility.getStorageBitmapDirectory(ImagePreviewActivity.this) + File.separator + cardModel.mWCCardInfo.mCardID + "Rear";

							String  imageFileName = cardModel.mWCCardInfo.mCardID + "Back.jpg";
							CommonUtility.writeImageFile(ImagePreviewActivity.this, imageFileName, cardModel.mWCCardRecogInfo.mCardImageRear);

							cardModel.mWCCardRecogInfo.mBinaryZoomSizeRear = JNISDK_ENHANCE.AutoImageProcess(cardModel.mWCCardRecogInfo.mCardImageRear, cardModel.mWCCardRecogInfo.mJpegZoomSize, Global.mImageProcessStatus, side, subImageBitmapFileName.getBytes(), subImageFileName.getBytes(), 0 );
						}
					} catch (Exception  e) {
						e.printStackTrace();
					}
				}

				// The flag is cleared before the message so the animation loop ends about one tick
				// later.
				mIsAnimation = false;
				mHandler.obtainMessage(R.id.udm_auto_image_process_finish).sendToTarget();
			}
		}
	}

	/**
	 * The constructor prepares mCardImage's animation on the creating thread; run then posts a
	 * redraw every mTime ms (150) until mIsAnimation is cleared.
	 */
	public class AnimationThread extends Thread {
		int  mTime = 150;

		AnimationThread() {
			mCardImage.setAnimation();
		}

		@Override
		public void run() {
			removeDialog(101);
			// An interrupt is only logged; the loop goes on until the flag changes.
			while (mIsAnimation == true) {
				try {
					sleep(mTime);
				} catch (InterruptedException  e) {
					e.printStackTrace();
				}

				mHandler.obtainMessage(R.id.udm_image_process_animation).sendToTarget();
			}
		}
	}

	/**
	 * Runs the three permission checks without toasts; updateLayout decides whether they also hide
	 * controls. Their return codes are not used here.
	 */
	private void updateButtonsNoToast(WCXF_CardModel cardModel, boolean updateLayout) {
		updateImageProcessButton(cardModel, false, updateLayout);
		updateRecogButton(cardModel, false, updateLayout);
		updateReplaceRotateButtons(cardModel, false, updateLayout);
	}

	/**
	 * Decides whether image processing may be used. A card whose mIsSync is not 1 gets 1. A synced
	 * card gets 1 with network and write permission on its category, -205 with network but no
	 * permission, and offline -5005 when is3GConnected is true, else -5004. With updateLayout the
	 * back layout is hidden for any negative code.
	 */
	private int updateImageProcessButton(WCXF_CardModel cardModel, boolean doToast, boolean updateLayout)
	{
		int returnCode = 1;

		if (cardModel.mWCCardInfo.mIsSync == 1) {
			if (CommonUtility.canUseNetwork(this) == true) {
				if (WccUtilV110.checkPermission(this, cardModel.mWCCardInfo.mCategoryID, WSPermissionType.CardWrite) == true) {
					returnCode = 1;
				} else {
					if (updateLayout)
						findViewById(R.id.image_preview_back_layout).setVisibility(View.GONE);
					returnCode = -205;
				}
			} else {
				if (updateLayout)
					findViewById(R.id.image_preview_back_layout).setVisibility(View.GONE);
				if (CommonUtility.is3GConnected(this) == true) {
					returnCode = -5005;
				} else {
					returnCode = -5004;
				}
			}
		}
		// Only the three negative codes produce a toast, and only with doToast; the text comes
		// from WccUtilV110.translateRetCode.
		if ( (returnCode == -5005) ||
				(returnCode == -5004) || (returnCode == -205) ) {
			if (doToast)
				toast(WccUtilV110.translateRetCode(this, returnCode));
		}

		return returnCode;
	}

	/**
	 * Same decision as updateImageProcessButton, but a negative code hides the recognize layout.
	 */
	private int updateRecogButton(WCXF_CardModel cardModel, boolean doToast, boolean updateLayout)
	{
		int returnCode = 1;

		if (cardModel.mWCCardInfo.mIsSync == 1) {
			if (CommonUtility.canUseNetwork(this) == true) {
				if (WccUtilV110.checkPermission(this, cardModel.mWCCardInfo.mCategoryID, WSPermissionType.CardWrite) == true) {
					returnCode = 1;
				} else {
					if (updateLayout)
						findViewById(R.id.image_preview_recog_layout).setVisibility(View.GONE);
					returnCode = -205;
				}
			} else {
				if (updateLayout)
					findViewById(R.id.image_preview_recog_layout).setVisibility(View.GONE);
				if (CommonUtility.is3GConnected(this) == true) {
					returnCode = -5005;
				} else {
					returnCode = -5004;
				}
			}
		}
		if ( (returnCode == -5005) ||
				(returnCode == -5004) || (returnCode == -205) ) {
			if (doToast)
				toast(WccUtilV110.translateRetCode(this, returnCode));
		}

		return returnCode;
	}

	/**
	 * Same decision again, hiding both rotate layouts and the language layout for a negative code.
	 * The switch control is hidden only when the card lacks one of its sides, so a card with both
	 * can still flip between them.
	 */
	private int updateReplaceRotateButtons(WCXF_CardModel cardModel, boolean doToast, boolean updateLayout) {
		int  returnCode = 1;
		boolean  hasTwoSideImgs = false;
		if (cardModel.mWCCardRecogInfo.mCardImageFront != null && cardModel.mWCCardRecogInfo.mCardImageRear != null) {
			hasTwoSideImgs = true;
		}
		if (cardModel.mWCCardInfo.mIsSync == 1) {
			if (CommonUtility.canUseNetwork(this) == true) {
				if (WccUtilV110.checkPermission(this, cardModel.mWCCardInfo.mCategoryID, WSPermissionType.CardWrite) == true) {
					returnCode = 1;
				} else {
					if (updateLayout) {
						findViewById(R.id.image_preview_left_rotate_linearlayout).setVisibility(View.GONE);
						findViewById(R.id.image_preview_right_rotate_linearlayout).setVisibility(View.GONE);
						findViewById(R.id.image_preview_lang_layout).setVisibility(View.GONE);

						if (hasTwoSideImgs == false) {
							findViewById(R.id.linearlayout_preview_switch_button).setVisibility(View.GONE);
						}
					}
					returnCode = -205;
				}
			} else {
				if (updateLayout) {
					findViewById(R.id.image_preview_left_rotate_linearlayout).setVisibility(View.GONE);
					findViewById(R.id.image_preview_right_rotate_linearlayout).setVisibility(View.GONE);
					findViewById(R.id.image_preview_lang_layout).setVisibility(View.GONE);

					if (hasTwoSideImgs == false) {
						findViewById(R.id.linearlayout_preview_switch_button).setVisibility(View.GONE);
					}
				}
				if (CommonUtility.is3GConnected(this) == true) {
					returnCode = -5005;
				} else {
					returnCode = -5004;
				}
			}
		}
		if ( (returnCode == -5005) ||
				(returnCode == -5004) || (returnCode == -205) ) {
			if (doToast)
				toast(WccUtilV110.translateRetCode(this, returnCode));
		}
		return returnCode;
	}

	/**
	 * Rereads the current side's stored JPEG into the model after a rotation was saved, takes its
	 * width and height from EXIF, and decodes a new preview, setting the side's portrait flag. It
	 * runs on the UI thread and passes the display's width and height as reported, without making
	 * them portrait-shaped.
	 */
	private void reloadImage(WCXF_CardModel  cardModel) {
		String  cardID = cardModel.mWCCardInfo.mCardID;
		String imageDirectoryBackUp = CommonUtility.getStorageCardDirectory(this);

		if (cardModel != null) {
			if (Global.mIsSwitchToBackImage == false) {
				try {
					String  imageFileName = imageDirectoryBackUp + File.separator + cardID + "Front.jpg";
					File    file = new File(imageFileName);
					if ( (file != null) && file.exists() ) {
						ExifInterface exif = new ExifInterface(imageFileName);
						// The width and height come from EXIF tags. A file without these tags
						// keeps the size already held in the model.
						cardModel.mWCCardRecogInfo.mCardImageFrontWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, cardModel.mWCCardRecogInfo.mCardImageFrontWidth);
						cardModel.mWCCardRecogInfo.mCardImageFrontHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, cardModel.mWCCardRecogInfo.mCardImageFrontHeight);
						InputStream  inputStream = new FileInputStream(file);
						if (inputStream != null) {							
							cardModel.mWCCardRecogInfo.mCardImageFront = new byte[inputStream.available()];
							while (inputStream.available() > 0)
							{
								int  nResult = inputStream.read(cardModel.mWCCardRecogInfo.mCardImageFront);
								if (nResult == -1) {
									break;
								}
							}
							inputStream.close();
						}
					}
				} catch (IOException  e) {
					e.printStackTrace();
				}
			} else {
				try {
					String  imageFileName = imageDirectoryBackUp + File.separator + cardID + "Back.jpg";
					File    file = new File(imageFileName);
					if ( (file != null) && file.exists() ) {
						ExifInterface exif = new ExifInterface(imageFileName);
						cardModel.mWCCardRecogInfo.mCardImageBackWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, cardModel.mWCCardRecogInfo.mCardImageBackWidth);
						cardModel.mWCCardRecogInfo.mCardImageBackHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, cardModel.mWCCardRecogInfo.mCardImageBackHeight);
						InputStream  inputStream = new FileInputStream(file);
						if (inputStream != null) {
							cardModel.mWCCardRecogInfo.mCardImageRear = new byte[inputStream.available()];
							while (inputStream.available() > 0) {
								int  nResult = inputStream.read(cardModel.mWCCardRecogInfo.mCardImageRear);
								if (nResult == -1) {
									break;
								}
							}
							inputStream.close();
						}
					}
				} catch (IOException  e) {
					e.printStackTrace();
				}
			}

			WindowManager  wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display  display = wm.getDefaultDisplay();

			if (Global.mIsSwitchToBackImage == false && cardModel.mWCCardRecogInfo.mCardImageFront != null) {
				try {
					mCardBitmap = BitmapUtility.loadBitmapFromData(cardModel.mWCCardRecogInfo.mCardImageFront, display.getWidth(), display.getHeight());
					// Both flag values are written here, so a landscape result clears an earlier
					// portrait mark.
					if (mCardBitmap != null && mCardBitmap.getHeight() > mCardBitmap.getWidth()) {
						Global.ImagePreviewControl.mIsPortFrontCardImage = true;
					} else {
						Global.ImagePreviewControl.mIsPortFrontCardImage = false;
					}
				} catch (Exception  e) {
					e.printStackTrace();
				}
			} else if (Global.mIsSwitchToBackImage == true && cardModel.mWCCardRecogInfo.mCardImageRear != null) {
				try {
					mCardBitmap = BitmapUtility.loadBitmapFromData(cardModel.mWCCardRecogInfo.mCardImageRear, display.getWidth(), display.getHeight());
					if (mCardBitmap != null && mCardBitmap.getHeight() > mCardBitmap.getWidth()) {
						Global.ImagePreviewControl.mIsPortRearCardImage = true;
					} else {
						Global.ImagePreviewControl.mIsPortRearCardImage = false;
					}
				} catch(Exception  e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles the two rotate controls and the switch or add control; the model is fetched once per
	 * click.
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			final WCXF_CardModel  cardModel = CommonUtility.getCardModel();

			switch(v.getId())
			{
				case R.id.image_preview_right_rotate_linearlayout:
				{
					// Rotation runs only when the check returns 1; the check shows its own toast
					// otherwise. The view is disabled and its last touch time reset while the
					// image is rewritten.
					int  nResult = updateReplaceRotateButtons(cardModel, true, false);
					updateButtonsNoToast(cardModel, false);

					if (nResult == 1) {
						mCardImage.setEnabled(false);
						mCardImage.mLastTouchTime = -1;

						if (cardModel != null) {
							if (Global.mIsSwitchToBackImage == true) {
								// Right turns add 90 modulo 360, so 270 becomes 0. The new degree
								// is saved with the image and the image reread before the view is
								// turned by 90 and reset to the new bitmap.
								cardModel.mWCCardRecogInfo.mCardImageRearDegree = (cardModel.mWCCardRecogInfo.mCardImageRearDegree + 90) % 360;
							} else {
								cardModel.mWCCardRecogInfo.mCardImageFrontDegree = (cardModel.mWCCardRecogInfo.mCardImageFrontDegree + 90) % 360;
							}
						}
			
						CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, cardModel, Global.mIsSwitchToBackImage, false);
						reloadImage(cardModel);

						// The view's pending rotation is applied and Global's cleared, since the
						// saved file now holds the turn.
						mCardImage.setRotateTo(90, false);
						Global.ImagePreviewControl.mRotateDegree = 0;
						mCardImage.setEnabled(true);
						mCardImage.resetCardImage(mCardBitmap);
					}
					break;
				}
				case R.id.image_preview_left_rotate_linearlayout:
				{
					int  nResult = updateReplaceRotateButtons(cardModel, true, false);
					updateButtonsNoToast(cardModel, false);

					if (nResult == 1) {
						mCardImage.setEnabled(false);
						mCardImage.mLastTouchTime = -1;

						if (cardModel != null) {
							if (Global.mIsSwitchToBackImage == true) {
								// Left turns add 270 instead of subtracting 90, keeping the value
								// non-negative: 0 becomes 270 and 90 becomes 0.
								cardModel.mWCCardRecogInfo.mCardImageRearDegree = (cardModel.mWCCardRecogInfo.mCardImageRearDegree + 270) % 360;
							} else {
								cardModel.mWCCardRecogInfo.mCardImageFrontDegree = (cardModel.mWCCardRecogInfo.mCardImageFrontDegree + 270) % 360;
							}
						} 

						CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, cardModel, Global.mIsSwitchToBackImage, false);
						reloadImage(cardModel);

						mCardImage.setRotateTo(-90, false);
						Global.ImagePreviewControl.mRotateDegree = 0;
						mCardImage.setEnabled(true);
						mCardImage.resetCardImage(mCardBitmap);
					}
					break;
				}
				case R.id.linearlayout_preview_switch_button:
				{
					Global.mIsReplace = false;
					Global.ImagePreviewControl.mRotateDegree = 0;
					if (cardModel != null) {
						// With both sides present the control flips the side shown and reloads;
						// with only one side it offers the add-image picker, dialog 16, after the
						// permission check.
						if (cardModel.mWCCardRecogInfo.mCardImageRear != null && cardModel.mWCCardRecogInfo.mCardImageFront != null) {
							Global.mIsSwitchToBackImage = (Global.mIsSwitchToBackImage == true) ? false : true;
							Configuration  config = getResources().getConfiguration();
							loadBusinessCard(false, config.orientation);
						} else {
							int  nResult = updateReplaceRotateButtons(cardModel, true, false);
							updateButtonsNoToast(cardModel, false);
							if (nResult == 1) {
								showDialog(16);
							}
						}
					}
					break;
				}
				default:
					break;
			}
		}
	};

	private View.OnClickListener  mZoomClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onZoomButtonClick();
		}
	};

	/**
	 * Only swaps the icon between focus and normal on press and release; returning false lets the
	 * click listener still run.
	 */
	private View.OnTouchListener mZoomTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (Global.ImagePreviewControl.mIsZoomIn == true) {
						mZoomButton.setImageResource(R.drawable.image_preview_zoomout_focus);
					} else mZoomButton.setImageResource(R.drawable.image_preview_zoomin_focus);
					break;
				case MotionEvent.ACTION_UP:
					if (Global.ImagePreviewControl.mIsZoomIn == true) {
						mZoomButton.setImageResource(R.drawable.image_preview_zoomout_normal);
					} else mZoomButton.setImageResource(R.drawable.image_preview_zoomin_normal);
					break;
			}
			return false;
		}
	};

	private View.OnFocusChangeListener mZoomFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (Global.ImagePreviewControl.mIsZoomIn == true) {
				if (hasFocus == true) {
					mZoomButton.setImageResource(R.drawable.image_preview_zoomout_focus);
				} else mZoomButton.setImageResource(R.drawable.image_preview_zoomout_normal);
			} else {
				if (hasFocus == true) {
					mZoomButton.setImageResource(R.drawable.image_preview_zoomin_focus);
				} else mZoomButton.setImageResource(R.drawable.image_preview_zoomin_normal);
			}
		}
	};

	/**
	 * Zooms according to the shared flag, shows the icon for the opposite action, then flips the
	 * flag.
	 */
	private void onZoomButtonClick() {
		if (Global.ImagePreviewControl.mIsZoomIn == true) {
			mCardImage.setZoomOut();
			mZoomButton.setImageResource(R.drawable.image_preview_zoomin_normal);
		} else {
			mCardImage.setZoomIn();
			mZoomButton.setImageResource(R.drawable.image_preview_zoomout_normal);
		}
		Global.ImagePreviewControl.mIsZoomIn = !Global.ImagePreviewControl.mIsZoomIn;
	}

	/**
	 * Looks each control up again by id and sets its enabled state, so it works before or after
	 * setComponentControl has stored the fields.
	 */
	private void setEnableComponent(boolean bEnable) {
		mCardImage = (CardImage) findViewById(R.id.image_preview_layout);
		if (mCardImage != null) {
			mCardImage.setEnabled(bEnable);
		}
		
		mRightRotateLL = (LinearLayout) findViewById(R.id.image_preview_right_rotate_linearlayout);
		mRightRotateLL.setEnabled(bEnable);

		mLeftRotateLL = (LinearLayout) findViewById(R.id.image_preview_left_rotate_linearlayout);
		mLeftRotateLL.setEnabled(bEnable);

		mLangLayout = (LinearLayout) findViewById(R.id.image_preview_lang_layout);
		if (mLangLayout != null) {
			mLangLayout.setEnabled(bEnable);
		}
		mLangTextView = (TextView) findViewById(R.id.image_preview_lang_button);
		if (mLangTextView != null) {
			mLangTextView.setEnabled(bEnable);
		}

		mBackLayout = (LinearLayout) findViewById(R.id.image_preview_back_layout);
		if (mBackLayout != null) {
			mBackLayout.setEnabled(bEnable);
		}

		mBackTextView = (TextView) findViewById(R.id.image_preview_back_button);
		if (mBackTextView != null) {
			mBackTextView.setEnabled(bEnable);
		}

		mRearImageLayout = (LinearLayout) findViewById(R.id.image_preview_rear_layout);
		if (mRearImageLayout != null) {
			mRearImageLayout.setEnabled(bEnable);
		}

		mRearImageButton = (ImageButton) findViewById(R.id.image_preview_rear_button);
		if (mRearImageButton != null) {
			mRearImageButton.setEnabled(bEnable);
		}

		mRecogLayout = (LinearLayout) findViewById(R.id.image_preview_recog_layout);
		if (mRecogLayout != null) {
			mRecogLayout.setEnabled(bEnable);
		}
		mNextButton = (ImageView) findViewById(R.id.image_preview_recog_button);
		if (mNextButton != null) {
			mNextButton.setEnabled(bEnable);
		}
		mRecogTextView = (TextView) findViewById(R.id.image_preview_recog_textview);
		if (mRecogTextView != null) {
			mRecogTextView.setEnabled(bEnable);
		}
		mCountTextView = (TextView) findViewById(R.id.image_preview_recog_count);
		if (mCountTextView != null) {
			mCountTextView.setEnabled(bEnable);
		}
		
		mDoneLayout = (RelativeLayout) findViewById(R.id.image_preview_done_layout);
		if (mDoneLayout != null) {
			mDoneLayout.setEnabled(bEnable);
		}
	}

	/**
	 * Finds each control, attaches its listeners and sets its visibility from the launch flags and
	 * the Global modes; onResume calls it every time the screen returns.
	 */
	private void setComponentControl() {
		if (mIsImageEditable == false) {
			LinearLayout bottomButtonLayout = (LinearLayout) findViewById(R.id.image_preview_bottom_button_layout);
			bottomButtonLayout.setVisibility(View.GONE);
		}

		mCardImage = (CardImage) findViewById(R.id.image_preview_layout);
		if (mCardImage != null) {
			mCardImage.requestFocus();
		}

		mZoomButton = (ImageButton) findViewById(R.id.image_preview_zoom_button);
		if (mZoomButton != null) {
			if (Global.ImagePreviewControl.mIsZoomIn == true) {
				mZoomButton.setImageResource(R.drawable.image_preview_zoomout_normal);
			} else {
				mZoomButton.setImageResource(R.drawable.image_preview_zoomin_normal);
			}

			mZoomButton.setOnClickListener(mZoomClickListener);
			mZoomButton.setOnTouchListener(mZoomTouchListener);
			mZoomButton.setOnFocusChangeListener(mZoomFocusChangeListener);
			// The zoom button is wired up but kept hidden.
			mZoomButton.setVisibility(View.GONE);
		}

		mRightRotateLL = (LinearLayout) findViewById(R.id.image_preview_right_rotate_linearlayout);
		mRightRotateLL.setOnClickListener(mButtonClickListener);

		mLeftRotateLL = (LinearLayout) findViewById(R.id.image_preview_left_rotate_linearlayout);
		mLeftRotateLL.setOnClickListener(mButtonClickListener);
		
		mPreviousTitleLL = (LinearLayout) findViewById(R.id.previous_linearlayout);
		mPreviousLL = (LinearLayout) findViewById(R.id.linearLayout_back_button);
		// Mirrors the back key in onKeyDown and does nothing while processing, animation or
		// recognition is running.
		mPreviousLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsImageProcess == false && mIsAnimation == false && mIsRecognizingLong == false)
				{
					mIsImageProcessFinish = false;
					// In batch capture a back from a front image takes this capture out of the
					// count, e.g. 3 becomes 2.
					if(Global.mCameraBatchStatus == 1 && Global.mBatchCount > 0 && Global.mIsSwitchToBackImage == false) {
						Global.mBatchCount--;
					}

					// Unless a contact is being inserted, the current side is saved to storage
					// before anything is discarded.
					if(Global.mIsInsertContact == false) {
						WCXF_CardModel  cardModel = CommonUtility.getCardModel();
						if (cardModel != null) {
							CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, cardModel, Global.mIsSwitchToBackImage, true);
						}
					}
					if (null != mCardBitmap) {
						mCardBitmap.recycle();
						mCardBitmap = null;
					}

					// Outside cardholder mode the capture is abandoned: with batch off the front's
					// files and the model are removed and the native binary freed; then either the
					// insert flow restarts the camera for a new contact, or a fresh model with the
					// owner name is added and the camera or album reopens for the same side.
					if (Global.mCardHolderMode == false && mIsCardholderEnter == false) {
						if (Global.mCameraBatchStatus == 0 && Global.mIsSwitchToBackImage == false) {
							WCXF_CardModel  cardModel = CommonUtility.getCardModel();
							if(cardModel != null) {
								try {
									CommonUtility.deleteImageFile(ImagePreviewActivity.this, cardModel.mWCCardInfo.mCardID);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}		
							CommonUtility.clearCardModel(Global.mCardModelIndex);
							JNISDK.FreeBinaryBitmap();
						}

						if (Global.mIsInsertContact == true) {
							WCXF_CardModel  cardModel = CommonUtility.getCardModel();
							if(cardModel != null) {
								try {
									CommonUtility.deleteImageFile(ImagePreviewActivity.this, cardModel.mWCCardInfo.mCardID);
								} catch (IOException e) {
									e.printStackTrace();
								}
			                }
	                		Global.mIsInsertContact = false;
							Intent intent = new Intent(ImagePreviewActivity.this, Camera.class);
			                intent.setAction(Intent.ACTION_INSERT);
			                startActivity(intent);
			                finish();
						} else {
							WCXF_CardModel  cardModel = CommonUtility.getCardModel();
							if(cardModel != null) {
								try {
									CommonUtility.deleteImageFile(ImagePreviewActivity.this, cardModel.mWCCardInfo.mCardID, !Global.mIsSwitchToBackImage);
								} catch (IOException e) {
									e.printStackTrace();
								}
			                }	
							// A new model is appended and given the owner name so the next capture
							// has a model to fill.
							Global.mCardModel.add(new WCXF_CardModel());
							CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(ImagePreviewActivity.this).getOldAccountName();

							if (Global.mCardImageOperateMode == 1000) {
								CommonUtility.startAlbum(ImagePreviewActivity.this, false);
							} else if (Global.mIsSwitchToBackImage == true) {
								CommonUtility.startCameraActivity(ImagePreviewActivity.this, Camera.class, true, true, 2);
							} else {
								CommonUtility.startCameraActivity(ImagePreviewActivity.this, Camera.class, true, true, 1);
							}
						}
					} else if (mIsContinousKey == false) {
						// In cardholder mode the card is stored, so leaving checks the image
						// status once, guarded by mIsContinousKey against double taps.
						mIsContinousKey = true;
						CommonUtility.checkImagesStatus(ImagePreviewActivity.this);
						WCXF_CardModel  cardModel = CommonUtility.getCardModel();

						// With neither side modified the files go back to their state before
						// editing: current files deleted, backups restored in a favorite category
						// or deleted otherwise, the thumbnail deleted, and a sync broadcast sent
						// for the card before closing.
						if(cardModel.mFrontImageModifiedStatus == 0 
							&& cardModel.mRearImageModifiedStatus == 0) {
							String imageDirectoryBackUp = CommonUtility.getStorageCardDirectory(ImagePreviewActivity.this) + File.separator;
							String thumbDirectoryBackUp = CommonUtility.getThumbCardDirectory(ImagePreviewActivity.this) + File.separator;
							String frontImageFileNameBackUp = imageDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "Front_Back_Up.jpg";
							String rearImageFileNameBackUp = imageDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "Back_Back_Up.jpg";
							String thumbImageFileNameBackUp = thumbDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "_thumb_Back_Up.jpg";

							String frontImageFileName = imageDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "Front.jpg";
							String rearImageFileName = imageDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "Back.jpg";
							String thumbImageFileName = thumbDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "_thumb.jpg";

							CommonUtility.deleteFiles(frontImageFileName, rearImageFileName, thumbImageFileName);
							
							if (CommonUtility.isFavCategory(ImagePreviewActivity.this, cardModel.mWCCardInfo.mCategoryID)) {
								CommonUtility.restoreFiles(frontImageFileNameBackUp, rearImageFileNameBackUp, thumbImageFileNameBackUp);
							} else {
								CommonUtility.deleteFiles(frontImageFileNameBackUp, rearImageFileNameBackUp, thumbImageFileNameBackUp);
							}

							CommonUtility.deleteFiles(thumbImageFileName);
							Intent localIntent = new Intent("com.zenvetia.wcc.SyncManager.BROADCAST");
							localIntent.putExtra("com.zenvetia.wcc.SyncManager.STATUS", "Progress");
							localIntent.putExtra("com.zenvetia.wcc.SyncManager.UUID", cardModel.mWCCardInfo.mCardID);
							localIntent.putExtra("com.zenvetia.wcc.SyncManager.DATACHANGED", true);
							LocalBroadcastManager.getInstance(ImagePreviewActivity.this).sendBroadcast(localIntent);	
							ImagePreviewActivity.this.finish();
						} else {
							Log.d("20180312previewlog", "model.mWCCardInfo.mIsSync: "+ cardModel.mWCCardInfo.mIsSync);
							// Changed images open the upload prompt 77; the guard is released so
							// the screen can be left again after the prompt.
							ImagePreviewActivity.this.showDialog(77);
							mIsContinousKey = false;
						}
					}
				}
			}
		});	

		// The switch control shows the add or replace icon and is visible only in cardholder mode,
		// and never while a contact is being inserted.
		mSwitchButton = (ImageView) findViewById(R.id.image_preview_switch_button);
		mSwitchLL = (LinearLayout) findViewById(R.id.linearlayout_preview_switch_button);
		mSwitchLL.setOnClickListener(mButtonClickListener);

		if (mSwitchButton != null) {
			WCXF_CardModel  cardModel = CommonUtility.getCardModel();
			if (cardModel != null) {
				mSwitchButton.setImageResource(R.drawable.add);

				if (cardModel.mWCCardRecogInfo.mCardImageRear != null) {
					mSwitchButton.setImageResource(R.drawable.replace_selector);
				}
			}

			if (Global.mCardHolderMode == true) {
				mSwitchButton.setVisibility(View.VISIBLE);
				mSwitchLL.setVisibility(View.VISIBLE);
			} else {
				mSwitchButton.setVisibility(View.INVISIBLE);	
				mSwitchLL.setVisibility(View.GONE);
			}
			if (Global.mIsInsertContact) {
				mSwitchButton.setVisibility(View.INVISIBLE);
				mSwitchLL.setVisibility(View.GONE);
			}
			if (mIsImageEditable == false) {
				mSwitchButton.setVisibility(View.GONE);
				mSwitchLL.setVisibility(View.GONE);
			}
		}

		mLangLayout = (LinearLayout) findViewById(R.id.image_preview_lang_layout);
		if (mLangLayout != null) {
			mLangLayout.setOnClickListener(mLangClickListener);
			mLangLayout.setOnTouchListener(mLangTouchListener);
			mLangLayout.setOnFocusChangeListener(mLangFocusChangeListener);
		}

		mLangTextView = (TextView) findViewById(R.id.image_preview_lang_button);
		if (mLangTextView != null) {
			// Outside cardholder mode the label shows the name at the saved language position and
			// is not clickable when only one language is supported; in cardholder mode the same
			// control becomes replace image.
			if ( (Global.mCardHolderMode == false) && (mIsCardholderEnter == false) ) {
				int  pos = PreferenceInfo.getRecognizeLanguagePosition(this, Global.mIsSwitchToBackImage);
				mLangTextView.setText(Global.mSupportRecogLangName.get(pos));
				mLangTextView.setOnClickListener(mLangClickListener);
				mLangTextView.setOnTouchListener(mLangTouchListener);
				mLangTextView.setOnFocusChangeListener(mLangFocusChangeListener);
				
				if (Global.mSupportLangCount == 1) {
					mLangTextView.setClickable(false);
				}
			} else {
				mLangTextView.setText(R.string.image_preview_replace_image_label);
			}			
		}

		mBackLayout = (LinearLayout) findViewById(R.id.image_preview_back_layout);
		if (mBackLayout != null) {
			// The back control becomes the image-processing entry when processing is enabled and
			// is hidden otherwise.
			if (mImageProcessEnable == true) {
				mBackLayout.setOnClickListener(mBackClickListener);
				mBackLayout.setOnTouchListener(mBackTouchListener);
				mBackLayout.setOnFocusChangeListener(mBackFocusChangeListener);
				mBackLayout.setVisibility(View.VISIBLE);
			} else {
				mBackLayout.setVisibility(View.GONE);	
			}	
		}

		mBackTextView = (TextView) findViewById(R.id.image_preview_back_button);
		if (mBackTextView != null) {
			if (mImageProcessEnable == true) {
				mBackTextView.setOnClickListener(mBackClickListener);
				mBackTextView.setOnTouchListener(mBackTouchListener);
				mBackTextView.setOnFocusChangeListener(mBackFocusChangeListener);
				mBackTextView.setText(R.string.image_preview_image_process_label);
				mBackTextView.setVisibility(View.VISIBLE);
			} else {
				mBackTextView.setVisibility(View.GONE);
			}
		}

		mRearImageLayout = (LinearLayout) findViewById(R.id.image_preview_rear_layout);
		if (mRearImageLayout != null) {
			// The rear-capture control appears only with processing off, an SD card mounted and
			// the front side shown.
			if ( (mImageProcessEnable == false) && (mIsMountSDCard == true) ) {
				if (Global.mIsSwitchToBackImage == false) {
					mRearImageLayout.setOnClickListener(mRearImageClickListener);
					mRearImageLayout.setOnTouchListener(mRearImageTouchListener);
					mRearImageLayout.setOnFocusChangeListener(mRearImageFocusChangeListener);
					mRearImageLayout.setVisibility(View.VISIBLE);
				} else {
					mRearImageLayout.setVisibility(View.GONE);
				}
			} else {
				mRearImageLayout.setVisibility(View.GONE);
			}
		}

		mRearImageButton = (ImageButton) findViewById(R.id.image_preview_rear_button);
		if (mRearImageButton != null) {
			if (mImageProcessEnable == true) {
				mRearImageButton.setVisibility(View.GONE);
			} else {
				mRearImageButton.setVisibility(View.GONE);
				if (Global.mIsSwitchToBackImage == false) {
					mRearImageButton.setFocusable(false);
					mRearImageButton.setOnClickListener(mRearImageClickListener);
					mRearImageButton.setOnTouchListener(mRearImageTouchListener);
					mRearImageButton.setVisibility(View.VISIBLE);
				} else {
					mRearImageButton.setVisibility(View.GONE);
				}
			}
		}

		mRecogLayout = (LinearLayout) findViewById(R.id.image_preview_recog_layout);
		if(mRecogLayout != null) {
			// Without a mounted SD card the recognize layout is hidden.
			if(mIsMountSDCard == false) {
				mRecogLayout.setVisibility(View.GONE);
			} else {
				mRecogLayout.setOnClickListener(mRecogClickListener);
				mRecogLayout.setOnTouchListener(mRecogTouchListener);
				mRecogLayout.setOnFocusChangeListener(mRecogFocusChangeListener);
			}
		}

		mNextButton = (ImageView) findViewById(R.id.image_preview_recog_button);
		if (mNextButton != null) {
			mNextButton.setFocusable(false);

			// Batch mode shows the next icon, the batch count and the done layout; single mode
			// shows the labeled recognize text instead.
			if (mBatchEnable == true) {
				mNextButton.setOnClickListener(mRecogClickListener);
				mNextButton.setVisibility(View.VISIBLE);
			} else {
				mNextButton.setVisibility(View.GONE);
			}
		}
		mRecogTextView = (TextView) findViewById(R.id.image_preview_recog_textview);
		if (mRecogTextView != null) {
			if (mBatchEnable == true) {
				mRecogTextView.setVisibility(View.GONE);
			} else {
				mRecogTextView.setOnClickListener(mRecogClickListener);
				mRecogTextView.setOnTouchListener(mRecogTouchListener);
				mRecogTextView.setOnFocusChangeListener(mRecogFocusChangeListener);
				mRecogTextView.setVisibility(View.VISIBLE);
				mRecogTextView.setText(R.string.common_recognize_label);
			}
		}

		mCountTextView = (TextView) findViewById(R.id.image_preview_recog_count);
		if(mCountTextView != null) {
			if (mBatchEnable == true) {
				mCountTextView.setText(String.valueOf(Global.mBatchCount));
			} else {
				mCountTextView.setVisibility(View.GONE);
			}
		}
		
		mDoneLayout = (RelativeLayout) findViewById(R.id.image_preview_done_layout);
		if (mDoneLayout != null) {
			if (mBatchEnable != true) {
				mDoneLayout.setVisibility(View.GONE);
			} else {
				mDoneLayout.setOnClickListener(mDoneClickListener);
			}
		}
	}

	/**
	 * Outside cardholder mode opens the language list; in cardholder mode the same control
	 * replaces the image through dialog 36 after the permission check.
	 */
	private View.OnClickListener mLangClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Global.mCardHolderMode == false) {
				popupLangDialog();
			} else {
				WCXF_CardModel  cardModel = CommonUtility.getCardModel();
				int  nResult = updateReplaceRotateButtons(cardModel, true, false);
				updateButtonsNoToast(cardModel, false);

				if (nResult == 1) {
					showDialog(36);
				}	
			}
		}
	};

	/**
	 * Returns false for every event so touches still reach click and focus handling.
	 */
	private View.OnTouchListener mLangTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				break;
			case MotionEvent.ACTION_BUTTON_RELEASE:

				break;
			case MotionEvent.ACTION_CANCEL:

				break;
			}
			return false;
		}
	};

	private View.OnFocusChangeListener mLangFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == true) {

			} else {

			}
		}
	};

	/**
	 * After the permission check it takes this capture out of the batch count, e.g. 2 becomes 1.
	 * With processing enabled it saves the side and opens ProcessImageActivity; otherwise it
	 * discards the card and restarts capture the same way the back key does.
	 */
	private View.OnClickListener  mBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WCXF_CardModel  cardModel = CommonUtility.getCardModel();
			int  nResult = updateImageProcessButton(cardModel, true, false);
			updateButtonsNoToast(cardModel, false);

			if (nResult == 1) {
				if (Global.mCameraBatchStatus == 1 && Global.mBatchCount > 0) {
					Global.mBatchCount--;
				}

				if (mImageProcessEnable == true) {
					if (cardModel != null) {
						CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, cardModel, Global.mIsSwitchToBackImage, true);
					}
					CommonUtility.startActivity(ImagePreviewActivity.this, ProcessImageActivity.class, false);
				} else {
					if(cardModel != null) {
						try {
							CommonUtility.deleteImageFile(ImagePreviewActivity.this, cardModel.mWCCardInfo.mCardID);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					CommonUtility.clearCardModel(Global.mCardModelIndex);
					JNISDK.FreeBinaryBitmap();

					Global.mCardModel.add(new WCXF_CardModel());
					CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(ImagePreviewActivity.this).getOldAccountName();

					if (Global.mCardImageOperateMode == 1000) {
						CommonUtility.startAlbum(ImagePreviewActivity.this, false);
					} else if (Global.mIsSwitchToBackImage == true) {
						CommonUtility.startCameraActivity(ImagePreviewActivity.this, Camera.class, true, true, 2);
					} else {
						CommonUtility.startCameraActivity(ImagePreviewActivity.this, Camera.class, true, true, 1);
					}
				}
			}
		}
	};

	private View.OnTouchListener  mBackTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				break;
			case MotionEvent.ACTION_BUTTON_RELEASE:

				break;
			case MotionEvent.ACTION_UP:

				break;
			}
			return false;
		}
	};

	private View.OnFocusChangeListener  mBackFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == true) {

			} else {

			}
		}
	};

	/**
	 * Switches to rear capture: marks the source as rear (2), stores the front's direction as
	 * (degree / 90) % 4, so 180 gives 2, and opens the camera for the back side.
	 */
	private View.OnClickListener  mRearImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WCXF_CardModel  cardModel = CommonUtility.getCardModel();
			if (cardModel != null) {
				cardModel.mWCCardRecogInfo.mSourceType = 2;
			}
			cardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte) ((cardModel.mWCCardRecogInfo.mCardImageFrontDegree / 90) % 4);

			Global.mIsSwitchToBackImage = true;
			onCameraButton(Global.mIsSwitchToBackImage);
		}
	};

	private View.OnTouchListener  mRearImageTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_BUTTON_RELEASE:
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			return false;
		}
	};

	private View.OnFocusChangeListener  mRearImageFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == true) {

			} else {

			}
		}
	};

	/**
	 * In cardholder mode recognition starts from the language list. Otherwise the model is told
	 * which side to read: the front gives source 1 and side count 0, the rear source 2 and side
	 * count 1, so a rear capture is recognized with both sides; the side flag is reset to front
	 * before onRecognizeButtonClick.
	 */
	private View.OnClickListener  mRecogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WCXF_CardModel  cardModel = CommonUtility.getCardModel();
			int  nResult = updateRecogButton(cardModel, true, false);
			updateButtonsNoToast(cardModel, false);

			if (nResult == 1) {
				if (Global.mCardHolderMode == true) {
					popupLangDialog();
				} else {
					cardModel = CommonUtility.getCardModel();
					if (cardModel != null) {
						cardModel.mWCCardRecogInfo.mSourceType = 1;
						cardModel.mWCCardRecogInfo.mCardSideCount = 0;

						if (Global.mIsSwitchToBackImage == true) {
							cardModel.mWCCardRecogInfo.mSourceType = 2;
							cardModel.mWCCardRecogInfo.mCardSideCount = 1;
						}
					}
					Global.mIsSwitchToBackImage = false;
					onRecognizeButtonClick();
				}
			}
		}
	};

	private View.OnTouchListener  mRecogTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				break;
			case MotionEvent.ACTION_BUTTON_RELEASE:

				break;
			case MotionEvent.ACTION_UP:

				break;
			}
			return false;
		}
	};

	private View.OnFocusChangeListener  mRecogFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == true) {

			} else {

			}
		}
	};

	/**
	 * Ends a capture session: a multi-card batch is queued for the service, a single card is
	 * recognized here, and the batch count is reset.
	 */
	private View.OnClickListener  mDoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean isStoreage = CommonUtility.hasStorageOnSDCard(ImagePreviewActivity.this, true);
			// With more than one card in the batch, Done saves the current one to the database and
			// leaves it to BatchService with the rest. A single card is recognized on the spot instead.
			if (isStoreage && Global.mBatchCount > 1) {
				// Without a database nothing is saved for this card, but the batch hand-off below
				// still runs.
				SQLiteDatabase  mySQL = WCXF_Utility.getSQLiteDatabase(ImagePreviewActivity.this, true);
				if (mySQL != null) {
					WCXF_CardModel  cardModel = CommonUtility.getCardModel();
					cardModel.mWCCardRecogInfo.mCardSideCount = 0;
					if (Global.mIsSwitchToBackImage == true) {
						cardModel.mWCCardRecogInfo.mCardSideCount = 1;

						// A portrait image is treated as turned a further 90 degrees and the
						// degree itself is updated: 0 becomes 90, giving direction (90 / 90) % 4 =
						// 1. Landscape uses (degree / 90) % 4 as is.
						if (Global.ImagePreviewControl.mIsPortRearCardImage == true) {
							cardModel.mWCCardRecogInfo.mCardImageRearDegree = cardModel.mWCCardRecogInfo.mCardImageRearDegree + 90;
							cardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte) ((cardModel.mWCCardRecogInfo.mCardImageRearDegree / 90) % 4);
						} else {
							cardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte) ((cardModel.mWCCardRecogInfo.mCardImageRearDegree / 90) % 4);
						}
					} else {
						if (Global.ImagePreviewControl.mIsPortFrontCardImage == true) {
							cardModel.mWCCardRecogInfo.mCardImageFrontDegree = cardModel.mWCCardRecogInfo.mCardImageFrontDegree + 90;
							cardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte) ((cardModel.mWCCardRecogInfo.mCardImageFrontDegree / 90) % 4);
						} else {
							cardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte) ((cardModel.mWCCardRecogInfo.mCardImageFrontDegree / 90) % 4);
						}
					}
					WCXF_Utility.saveWCCardBatchToDatabase(ImagePreviewActivity.this, mySQL,
							cardModel, Global.mImageProcessStatus, 0);
				}
				// The native binary is freed and BatchService started before the modes are reset
				// and a fresh model with the owner name is added for the next capture.
				JNISDK.FreeBinaryBitmap();
				startService(new Intent(ImagePreviewActivity.this, BatchService.class));

				Global.mAddImageMode = false;
				Global.mCardHolderMode = false;
				Global.mPhotoMode = 2000;
				Global.mCardImageOperateMode = 1001;
				CommonUtility.clearCardModel(Global.mCardModelIndex);
				Global.mCardModel.add(new WCXF_CardModel());
				CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(ImagePreviewActivity.this).getOldAccountName();
				Global.mAddNewContact = true;

				// From the main camera the default group becomes the cardholder category and the
				// cardholder screen opens; the flag is cleared in both cases.
				if(Global.mIsMainCamera) {
					PreferenceInfo.getInstance().setCardholderCategoryID(getApplicationContext(), String.valueOf(Global.mDefaultGroupID));
					CommonUtility.startActivity(ImagePreviewActivity.this, CardHolderFragmentActivity.class, true);
					finish();
				} else {
					finish();
				}
				Global.mIsMainCamera = false;
				
			} else {
				// Portrait direction here comes from degree + 90 without storing it: degree 270
				// portrait gives 360 / 90 = 4 and 4 % 4 = 0.
				if (mIsRecognizing == false) {
					mCardImage.resetCardImage(mCardBitmap);
					
					AnimationThread  animation = new AnimationThread();
					if (animation != null) {
						animation.start();
					}

					mIsRecognizing = true;

					boolean  isPortCardImage;
					WCXF_CardModel  cardModel = CommonUtility.getCardModel();
					cardModel.mWCCardRecogInfo.mCardSideCount = 0;
					isPortCardImage = Global.ImagePreviewControl.mIsPortFrontCardImage;
					if (Global.mIsSwitchToBackImage == true) {
						cardModel.mWCCardRecogInfo.mCardSideCount = 1;
						isPortCardImage = Global.ImagePreviewControl.mIsPortRearCardImage;
					}

					if (isPortCardImage == true) {
						if (Global.mIsSwitchToBackImage == true) {
							cardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte) (((cardModel.mWCCardRecogInfo.mCardImageRearDegree + 90) / 90) % 4);
						} else {
							cardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte) (((cardModel.mWCCardRecogInfo.mCardImageFrontDegree + 90) / 90) % 4);
						}
					} else {
						if (Global.mIsSwitchToBackImage == true) {
							cardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte) ((cardModel.mWCCardRecogInfo.mCardImageRearDegree / 90) % 4);
						} else {
							cardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte) ((cardModel.mWCCardRecogInfo.mCardImageFrontDegree / 90) % 4);
						}
					}

					RecognizeThread  thread = new RecognizeThread();
					thread.setPriority(Thread.MAX_PRIORITY);
					thread.start();
				}
			}
			// The count resets on every tap, whichever path ran.
			Global.mBatchCount = 0;
		}
	};

	private View.OnTouchListener  mDoneTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					break;
				case MotionEvent.ACTION_BUTTON_RELEASE:

					break;
				case MotionEvent.ACTION_UP:

					break;
			}
			return false;
		}
	};

	private View.OnFocusChangeListener  mDoneFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == true) {

			} else {

			}
		}
	};

	/**
	 * Offers languages only when more than one is supported. The chosen index gives a code from
	 * mSupportRecogLangTable and a label from mSupportRecogLangName at the same position; the code
	 * is stored on the current side and in preferences. In cardholder mode the choice starts
	 * recognition at once; otherwise the label updates.
	 */
	private void popupLangDialog() {
		if (Global.mSupportLangCount > 1) {
			String  supportLang[] = new String[Global.mSupportRecogLangName.size()];
			Global.mSupportRecogLangName.toArray(supportLang);

			new AlertDialog.Builder(this)
			.setItems(supportLang, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					WCXF_CardModel  cardModel = CommonUtility.getCardModel();
					if (cardModel != null) {
						if (Global.mIsSwitchToBackImage == false) {
							cardModel.mWCCardRecogInfo.mCardFrontRecogLang = Global.mSupportRecogLangTable.get(which);
							PreferenceInfo.setRecognizeLanguage(ImagePreviewActivity.this, cardModel.mWCCardRecogInfo.mCardFrontRecogLang);
						} else {
							cardModel.mWCCardRecogInfo.mCardRearRecogLang = Global.mSupportRecogLangTable.get(which);
							PreferenceInfo.setRearRecognizeLanguage(ImagePreviewActivity.this, cardModel.mWCCardRecogInfo.mCardRearRecogLang);
						}
					}
					
					if (Global.mCardHolderMode == true) {
						onRecognizeButtonClick();
					} else {
						mLangTextView.setText(Global.mSupportRecogLangName.get(which));
					}
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning false leaves keys, back included, to the dialog's default
					// handling.
					return false;
				}
			}).show();
		}
	}

	/**
	 * Starts recognition of the current card after the permission check, either by queuing it for
	 * batch processing or by running RecognizeThread here.
	 */
	private void onRecognizeButtonClick()
	{
		// Set before the checks so the back key is blocked at once.
		mIsRecognizingLong = true;

		WCXF_CardModel  cardModel = CommonUtility.getCardModel();
		int  nResult = updateRecogButton(cardModel, true, false);
		updateButtonsNoToast(cardModel, false);

		if (nResult == 1) {
			boolean isStoreage = CommonUtility.hasStorageOnSDCard(this, true);
			// In batch camera mode with storage the card is saved to the batch database with its
			// direction computed as in the done path, all models and selection state are cleared,
			// the camera restarts for a new front, and BatchService processes the saved cards.
			if (isStoreage && mBatchEnable && Global.mCameraBatchStatus == 1) {
				SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(this, true);
				if (mySQL != null) {
					cardModel = CommonUtility.getCardModel();
					boolean isPortCardImage = Global.ImagePreviewControl.mIsPortFrontCardImage;
					if (cardModel.mWCCardRecogInfo.mSourceType == 2) {
						isPortCardImage = Global.ImagePreviewControl.mIsPortRearCardImage;
					}
					if (isPortCardImage == true) {
						if (cardModel.mWCCardRecogInfo.mSourceType == 2) {
							cardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte) (((cardModel.mWCCardRecogInfo.mCardImageRearDegree + 90) / 90) % 4);
						} else {
							cardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte) (((cardModel.mWCCardRecogInfo.mCardImageFrontDegree + 90) / 90) % 4);
						}
					} else {
						if (cardModel.mWCCardRecogInfo.mSourceType == 2) {
							cardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte) ((cardModel.mWCCardRecogInfo.mCardImageRearDegree / 90) % 4);
						} else {
							cardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte) ((cardModel.mWCCardRecogInfo.mCardImageFrontDegree / 90) % 4);
						}
					}
					WCXF_Utility.saveWCCardBatchToDatabase(this, mySQL, cardModel, Global.mImageProcessStatus, 0);
				}
				CommonUtility.clearCardModel(Global.mCardModelIndex);
				Global.mSelectedIndex = 0;
				Global.mSelectedCardID = "";
				Global.mCardModel.clear();
				JNISDK.FreeBinaryBitmap();

				Global.mCardModel.add(new WCXF_CardModel());
				CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(this).getOldAccountName();
				Global.mAddImageMode = false;
				Global.mCardHolderMode = false;
				Global.mPhotoMode = 2000;
				Global.mCardImageOperateMode = 1001;
				CommonUtility.startCameraActivity(this, Camera.class, true, true, 1);

				mIsRecognizingLong = false;
				Intent intent = new Intent(this, BatchService.class);
				startService(intent);
			} else {
				// Otherwise recognition runs here with the same direction formulas, chosen by
				// mSourceType rather than the side flag, since mRecogClickListener has already
				// reset that flag to front.
				if (mIsRecognizing == false) {
					mCardImage.resetCardImage(mCardBitmap);

					AnimationThread  animation = new AnimationThread();
					if (animation != null) {
						animation.start();
					}

					mIsRecognizing = true;

					boolean  isPortCardImage;
					cardModel = CommonUtility.getCardModel();
					isPortCardImage = Global.ImagePreviewControl.mIsPortFrontCardImage;
					if (cardModel.mWCCardRecogInfo.mSourceType == 2) {
						isPortCardImage = Global.ImagePreviewControl.mIsPortRearCardImage;
					}

					if (isPortCardImage == true) {
						if (cardModel.mWCCardRecogInfo.mSourceType == 2) {
							cardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte) (((cardModel.mWCCardRecogInfo.mCardImageRearDegree + 90) / 90) % 4);
						} else {
							cardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte) (((cardModel.mWCCardRecogInfo.mCardImageFrontDegree + 90) / 90) % 4);
						}
					} else {
						if (cardModel.mWCCardRecogInfo.mSourceType == 2) {
							cardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte) ((cardModel.mWCCardRecogInfo.mCardImageRearDegree / 90) % 4);
						} else {
							cardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte) ((cardModel.mWCCardRecogInfo.mCardImageFrontDegree / 90) % 4);
						}
					}

					RecognizeThread  thread = new RecognizeThread();
					thread.setPriority(Thread.MAX_PRIORITY);
					thread.start();
				}
			}
		}
	}

	/**
	 * Handles request 100, the camera or album result, and the permission manager result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// mLoadCardEnable is true for album input (1000) and false for the camera, and processing
		// may run again on the new image.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			if (Global.mCardImageOperateMode == 1000) {
				mLoadCardEnable = true;				
			} else {
				mLoadCardEnable = false;				
			}
			mIsImageProcessFinish = false;

			if (intent != null) {
				Uri  uri = intent.getData();
				if (uri != null && uri.getLastPathSegment() != null) {
					String filePath = BitmapUtility.getFilePathFromUri(getContentResolver(), uri);
					if(filePath != null) {
						// Only paths ending JPG or JPEG, compared in upper case, are accepted:
						// card.png is refused with a toast, and unless this was a replace the side
						// flag is toggled back.
						filePath = filePath.toUpperCase();
						if (!filePath.endsWith("JPG") && !filePath.endsWith("JPEG")) {
							if (Global.mIsReplace == false) {
								Global.mIsSwitchToBackImage = (Global.mIsSwitchToBackImage == true) ? false : true;
							}
							Toast.makeText(this, this.getResources().getString(R.string.image_preview_load_jpg_failed), Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
			}

			// The old preview is released before the new image replaces the model's bytes.
			if (null != mCardBitmap) {
				mCardBitmap.recycle();
				mCardBitmap = null;
			}
			WCXF_CardModel  cardModel = CommonUtility.getCardModel();
			ContactImageRepoV110 repo = ContactImageRepoV110.getInstance(this);
			if (Global.mIsSwitchToBackImage == true) {
				// Codes 1001 and 1000 pick which side's model fields loadJpgFile fills, matching
				// the Back.jpg and Front.jpg names passed to createImage. A refused image (its
				// toast already shown) stores nothing, and the side flip is undone as above.
				if (!BitmapUtility.loadJpgFile(this, intent, 1001)) {
					if (Global.mIsReplace == false) {
						Global.mIsSwitchToBackImage = false;
					}
					return;
				}
				repo.createImage(cardModel, "Back.jpg");
			} else {
				if (!BitmapUtility.loadJpgFile(this, intent, 1000))
					return;
				repo.createImage(cardModel, "Front.jpg");
				// Front images added in cardholder or add mode get a thumbnail at once.
				if ((Global.mCardHolderMode == true) || (Global.mAddImageMode == true)) {
					BitmapUtility.doThumbForData(this, cardModel.mWCCardRecogInfo.mCardImageFront, cardModel.mWCCardInfo.mCardID);
				}
			}

			// The switch icon turns to replace once a rear image exists.
			if (Global.mCardHolderMode == true) {
				mSwitchButton.setImageResource(R.drawable.add);
				if (cardModel.mWCCardRecogInfo.mCardImageRear != null) {
					mSwitchButton.setImageResource(R.drawable.replace_selector);
				}
			}
		} else if ( (Global.mCardHolderMode == true) && (requestCode == 100) && (resultCode == Activity.RESULT_CANCELED) ) {
			// A cancelled capture in cardholder mode toggles the side flag back unless it was a
			// replace.
			if (Global.mIsReplace == false) {
				Global.mIsSwitchToBackImage = (Global.mIsSwitchToBackImage == true) ? false : true;
			}
		} else if (Global.mCardHolderMode == false) {
			// Any other result outside cardholder mode closes the screen; since this branch comes
			// first, the permission result is read only in cardholder mode.
			finish();
		} else if (requestCode == PERMISSIONS_MANAGER_REQUEST_CODE) {
			Log.d("20180214previewLog" , "onActivityResult PERMISSIONS_MANAGER_REQUESTCODE");
			if(intent != null) {
				// Status 0 carries a PermissionsResult; every one of its first mRequestNumber
				// entries must be granted for the camera flag to be stored.
				int Success =intent.getExtras().getInt("ActivityPermissionsResultStatus");
				switch (Success) {
					case 0:
						PermissionsResult mPermissionsResult = (PermissionsResult)intent.getSerializableExtra("PermissionsResultStatus");
						boolean isAllGranted = true;

						for(int i = 0 ; i <mPermissionsResult.mRequestNumber ; i++) {
							if(mPermissionsResult.mIsGranted.get(i) == false) {
								isAllGranted = false;
							}
						}

						PreferenceInfo.getInstance().setPermissionsGranted(this, isAllGranted);
						Log.d("20180214previewLog" , "onActivityResult isAllGranted: " + isAllGranted);
						if(isAllGranted == true){
							PreferenceInfo.getInstance().setCameraPermissions(this,true);
						}

						break;

						default:
							break;
				}
			}
		}
	}

	/**
	 * Clears replace mode and the double-tap guard, releases the preview bitmap and clears the
	 * card view's image.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Global.mIsReplace = false;
		mIsContinousKey = false;

		if (null != mCardBitmap) {
			mCardBitmap.recycle();
			mCardBitmap = null;
		}

		if (mCardImage != null) {
			mCardImage.clear();
		}
	}

	/**
	 * While processing, animation or recognition runs, every key is consumed and ignored. Back
	 * follows the same two paths as the previous button, search is swallowed, and other keys go to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyProcess = false;

		if (mIsImageProcess == false && mIsAnimation == false && mIsRecognizingLong == false) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				mIsImageProcessFinish = false;
				if(Global.mCameraBatchStatus == 1 && Global.mBatchCount > 0 && Global.mIsSwitchToBackImage == false) {
					Global.mBatchCount--;
				}

				if(Global.mIsInsertContact == false) {
					WCXF_CardModel  cardModel = CommonUtility.getCardModel();
					if (cardModel != null) {
						CommonUtility.saveImageToSDCard(ImagePreviewActivity.this, cardModel, Global.mIsSwitchToBackImage, true);
					}
				}
				if (null != mCardBitmap) {
					mCardBitmap.recycle();
					mCardBitmap = null;
				}
		
				if ((Global.mCardHolderMode == false) && (mIsCardholderEnter == false)) {
					
					if (Global.mCameraBatchStatus == 0 && Global.mIsSwitchToBackImage == false) {
						WCXF_CardModel  cardModel = CommonUtility.getCardModel();
						if(cardModel != null) {
							try {
								CommonUtility.deleteImageFile(ImagePreviewActivity.this, cardModel.mWCCardInfo.mCardID);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}	
						CommonUtility.clearCardModel(Global.mCardModelIndex);
						JNISDK.FreeBinaryBitmap();
					}

					if (Global.mIsInsertContact == true) {
						WCXF_CardModel  cardModel = CommonUtility.getCardModel();
						if(cardModel != null) {
							try {
								CommonUtility.deleteImageFile(ImagePreviewActivity.this, cardModel.mWCCardInfo.mCardID);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}		                
                		Global.mIsInsertContact = false;
						Intent intent = new Intent(this, Camera.class);
		                intent.setAction(Intent.ACTION_INSERT);
		                startActivity(intent);
		                finish();
					} else {
						WCXF_CardModel  cardModel = CommonUtility.getCardModel();
						if(cardModel != null) {
							try {
								CommonUtility.deleteImageFile(ImagePreviewActivity.this, cardModel.mWCCardInfo.mCardID, !Global.mIsSwitchToBackImage);
							} catch (IOException e) {
								e.printStackTrace();
							}
		                }	
						Global.mCardModel.add(new WCXF_CardModel());
						CommonUtility.getCardModel().mWCCardInfo.mOwnerName = AccountManagerV110.getInstance(this).getOldAccountName();

						if (Global.mCardImageOperateMode == 1000) {
							CommonUtility.startAlbum(ImagePreviewActivity.this, false);
						} else if (Global.mIsSwitchToBackImage == true) {
							CommonUtility.startCameraActivity(ImagePreviewActivity.this, Camera.class, true, true, 2);
						} else {
							CommonUtility.startCameraActivity(ImagePreviewActivity.this, Camera.class, true, true, 1);
						}
					}

					isKeyProcess = true;
				} else if (mIsContinousKey == true) {
					isKeyProcess = true;
				} else {
					mIsContinousKey = true;
					CommonUtility.checkImagesStatus(this);
					WCXF_CardModel  cardModel = CommonUtility.getCardModel();

					if(cardModel.mFrontImageModifiedStatus == 0 
							&& cardModel.mRearImageModifiedStatus == 0) {
						String imageDirectoryBackUp = CommonUtility.getStorageCardDirectory(this) + File.separator;
						String thumbDirectoryBackUp = CommonUtility.getThumbCardDirectory(this) + File.separator;
						String frontImageFileNameBackUp = imageDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "Front_Back_Up.jpg";
						String rearImageFileNameBackUp = imageDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "Back_Back_Up.jpg";
						String thumbImageFileNameBackUp = thumbDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "_thumb_Back_Up.jpg";

						String frontImageFileName = imageDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "Front.jpg";
						String rearImageFileName = imageDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "Back.jpg";
						String thumbImageFileName = thumbDirectoryBackUp + cardModel.mWCCardInfo.mCardID + "_thumb.jpg";

						CommonUtility.deleteFiles(frontImageFileName, rearImageFileName, thumbImageFileName);
						
						if (CommonUtility.isFavCategory(this, cardModel.mWCCardInfo.mCategoryID)) {
							CommonUtility.restoreFiles(frontImageFileNameBackUp, rearImageFileNameBackUp, thumbImageFileNameBackUp);
						} else {
							CommonUtility.deleteFiles(frontImageFileNameBackUp, rearImageFileNameBackUp, thumbImageFileNameBackUp);
						}

						CommonUtility.deleteFiles(thumbImageFileName);
						Intent localIntent = new Intent("com.zenvetia.wcc.SyncManager.BROADCAST");
						localIntent.putExtra("com.zenvetia.wcc.SyncManager.STATUS", "Progress");
						localIntent.putExtra("com.zenvetia.wcc.SyncManager.UUID", cardModel.mWCCardInfo.mCardID);
						localIntent.putExtra("com.zenvetia.wcc.SyncManager.DATACHANGED", true);
						LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);	
					} else {						
						Log.d("20180312previewlog", "model.mWCCardInfo.mIsSync: "+ cardModel.mWCCardInfo.mIsSync);
						showDialog(77);
						mIsContinousKey = false;
					}

					// This path does not call finish itself; the key goes on to the default
					// Activity handling.
					isKeyProcess = super.onKeyDown(keyCode, event);
				}
			} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				isKeyProcess = true;
			} else {
				isKeyProcess = super.onKeyDown(keyCode, event);
			}
		} else {
			isKeyProcess = true;
		}

		return isKeyProcess;
	}
}
