/*
 * Runs a live preview from the camera on a SurfaceView and turns each shot into either a contact
 * photo or one side of a card. onCreate reads the side from the starting Intent and sets shared
 * Global flags. onResume opens the camera and onPause releases it. Both onResume and
 * surfaceCreated call startPreview, so the preview starts once both the camera and the surface are
 * ready, whichever comes last. The shutter hands the JPEG to onPictureTaken, which either passes
 * it on and finishes, or restarts the preview on failure. Batch state lives in Global, so Done's
 * visibility carries over to the next Camera opened.
 */
package com.zenvetia.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.main.ImagePreviewActivity;
import com.zenvetia.bcr.worldcard.main.SelectImageActivity;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.wcc.repo.ContactImageRepoV110;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The capture screen: a preview of the rear camera with a shutter, and for the front of a new card
 * a batch switch and Done. A card side goes into the current card model the way the album import
 * loads it, then ImagePreviewActivity opens; a contact photo (side 0) goes to SelectImageActivity's
 * photo crop.
 */
public class Camera extends Activity implements android.hardware.Camera.PictureCallback, SurfaceHolder.Callback {
	private android.hardware.Camera mCamera = null;
	private SurfaceHolder mHolder = null;
	private boolean mHasSurface = false;
	/** 0 contact photo, 1 card front, 2 card rear. */
	private int mCardSide = 1;
	private View mDoneButton = null;

	@Override
	public void onCreate(Bundle aBundle) {
		super.onCreate(aBundle);
		setContentView(R.layout.camera);

		// An Intent without the extra captures the card front.
		mCardSide = getIntent().getIntExtra("card_side_extra_key", 1);
		Global.mIsMainCamera = getIntent().getBooleanExtra("main_camera_extra_key", false);
		// ACTION_INSERT takes one card for a new contact; the preview's retake comes back the same way.
		Global.mIsInsertContact = Intent.ACTION_INSERT.equals(getIntent().getAction());
		// The preview's auto processing finds the card's edges and crops to them.
		Global.mImageProcessStatus = 1;
		// A contact photo leaves the front/rear switch as the caller left it; a card side sets it,
		// for example true for side 2.
		if (mCardSide != 0) {
			Global.mIsSwitchToBackImage = (mCardSide == 2);
		}

		mHolder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
		mHolder.addCallback(this);

		findViewById(R.id.camera_capture_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				if (mCamera != null) {
					// Capture is ignored while the camera is not open, such as after onPause.
					mCamera.takePicture(null, null, Camera.this);
				}
			}
		});

		// Done ends a batch: the queued cards are left to BatchService.
		mDoneButton = findViewById(R.id.camera_done_button);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				// Clearing the count hides Done for the next Camera too, because visibility is
				// read from Global.mBatchCount.
				Global.mBatchCount = 0;
				finish();
			}
		});

		// Only the front of a new card can be batched.
		ToggleButton batchButton = (ToggleButton) findViewById(R.id.camera_batch_button);
		if (mCardSide == 1 && !Global.mAddImageMode && !Global.mCardHolderMode && !Global.mIsInsertContact) {
			batchButton.setChecked(Global.mCameraBatchStatus == 1);
			batchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton aButton, boolean aIsChecked) {
					Global.mCameraBatchStatus = aIsChecked ? 1 : 0;
					// Switching batch on or off starts a new count, so Done stays hidden until the
					// next front is taken.
					Global.mBatchCount = 0;
					updateDoneButton();
				}
			});
		} else {
			if (mCardSide == 1) {
				// A front captured in these modes is never counted, because onPictureTaken only
				// counts while the status is 1.
				Global.mCameraBatchStatus = 0;
			}
			batchButton.setVisibility(View.GONE);
		}
		updateDoneButton();
	}

	/** Shows Done while a batch holds cards. */
	private void updateDoneButton() {
		// For example, batch on and two fronts already queued gives 1, 2, side 1, so Done shows;
		// the same state on side 2 hides it.
		mDoneButton.setVisibility((Global.mCameraBatchStatus == 1 && Global.mBatchCount > 0 && mCardSide == 1) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// With no argument, open() takes the first rear-facing camera and returns null when
			// there is none; a camera in use throws instead.
			mCamera = android.hardware.Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (mCamera == null) {
			Toast.makeText(this, R.string.no_rear_camera, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// If the surface is not created yet, surfaceCreated starts the preview later.
		if (mHasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// Releasing frees the camera for other apps; the null makes startPreview and the
			// shutter do nothing until onResume reopens it.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** Shows the camera's preview on the surface. */
	private void startPreview() {
		if (mCamera != null) {
			try {
				// The surface must be attached before the preview starts; if attaching throws, the
				// preview stays blank.
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder aHolder) {
		mHasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth, int aHeight) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder aHolder) {
		// The preview is not stopped here; onPause stops it and releases the camera.
		mHasSurface = false;
	}

	/** Back without a rear shot turns a preview beneath back to the side it has. */
	@Override
	public void onBackPressed() {
		if (mCardSide == 2 && CommonUtility.getCardModel().mWCCardRecogInfo.mCardImageRear == null) {
			Global.mIsSwitchToBackImage = false;
		}
		super.onBackPressed();
	}

	/**
	 * Takes the JPEG of a shot. Side 0 goes to the photo crop. A card side is written to a temp file
	 * and loaded and saved as the album import does, then the preview opens; a shot that can't be
	 * loaded leaves the camera open.
	 */
	@Override
	public void onPictureTaken(byte[] aData, android.hardware.Camera aCamera) {
		// takePicture stops the preview, so every path that stays on this screen must call
		// startPreview again.
		if (aData == null || aData.length == 0) {
			Toast.makeText(this, R.string.image_preview_load_businesscard_failed, Toast.LENGTH_LONG).show();
			startPreview();
			return;
		}

		if (mCardSide == 0) {
			// The bytes are passed through Global rather than the Intent, and this screen closes.
			Global.mJpegData = aData;
			startActivity(new Intent(this, SelectImageActivity.class));
			finish();
			return;
		}

		boolean isRear = (mCardSide == 2);
		// The directory must exist before the temp file can be opened for writing.
		CommonUtility.makeTempDirectory(this);
		File file = new File(CommonUtility.getStorageTmpDirectory(this), "camera.jpg");
		boolean isLoaded = false;
		try {
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(aData);
			stream.close();
			// The rear side passes 1001 and the front passes 1000; the result says whether the
			// file was loaded into the card model.
			isLoaded = BitmapUtility.loadJpgFile(this, new Intent().setData(Uri.fromFile(file)), isRear ? 1001 : 1000);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The temp file is deleted whether or not loading worked, so a later shot always writes a
		// fresh file.
		file.delete();

		WCXF_CardModel cardModel = CommonUtility.getCardModel();
		// Success is judged by the side's bytes in the model, not only by the loader's result.
		byte[] image = isRear ? cardModel.mWCCardRecogInfo.mCardImageRear : cardModel.mWCCardRecogInfo.mCardImageFront;
		if (!isLoaded || image == null) {
			startPreview();
			return;
		}
		ContactImageRepoV110.getInstance(this).createImage(cardModel, isRear ? "Back.jpg" : "Front.jpg");
		if (!isRear && (Global.mCardHolderMode || Global.mAddImageMode)) {
			// The thumbnail is made from the front's bytes and keyed by the card's ID.
			BitmapUtility.doThumbForData(this, image, cardModel.mWCCardInfo.mCardID);
		}
		if (!isRear && Global.mCameraBatchStatus == 1) {
			// The next Camera opened reads this count and shows Done.
			Global.mBatchCount++;
		}

		// A preview that opened the camera is brought back as it was; otherwise a new one opens with
		// manual processing, for a card of the card holder as the album import opens it.
		Intent intent = new Intent(this, ImagePreviewActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a preview that is already on the stack and drops the
		// activities above it, this one included.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("IMAGE_PROCESS_ENABLE", true);
		if (Global.mCardHolderMode || Global.mAddImageMode) {
			intent.putExtra("BATCH_ENABLE", false);
			intent.putExtra("LOAD_CARD_ENABLE", false);
			intent.putExtra("CARDHOLDER_ENTER", true);
		}
		startActivity(intent);
		// This screen is not kept after a good shot; a retake starts a new Camera.
		finish();
	}
}
