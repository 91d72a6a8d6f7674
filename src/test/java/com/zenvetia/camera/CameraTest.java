/*
 * Drives the app's Camera and ImagePreviewActivity in Robolectric with generated JPEG card photos.
 * setUp fakes mounted storage, a package signature and one camera. It also resets the static
 * Global flags and the card model that the camera and preview share, since each test reads
 * CommonUtility.getCardModel afresh. shoot passes bytes straight to onPictureTaken, builds the
 * preview from the intent the camera started, and waits on the background processing with waitFor,
 * which sleeps and idles the main looper. The batch test follows two shots through the preview's
 * recognise and done buttons into BatchService, then reads the recognised cards back from the
 * database.
 */
package com.zenvetia.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.ToggleButton;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.main.BatchService;
import com.zenvetia.bcr.worldcard.main.ImagePreviewActivity;
import com.zenvetia.bcr.worldcard.main.ProcessImageActivity;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/** Card photos taken through the app's camera, one at a time and in a batch. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	/**
	 * The application, taken once when the test instance is built.
	 */
	private final Context mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The package gets one signature, so code that reads the app's signatures finds one; the
		// bytes are passed as they stand.
		shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).signatures =
				new Signature[] { new Signature("308201a2") };
		// Camera 0 is registered with a default CameraInfo, so the Camera activity has a camera to
		// open.
		ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
		CommonUtility.mkdir(mApp);
		CommonUtility.initCardModel();
		// These Globals are static and persist between tests in one JVM, so each is reset before
		// every test.
		Global.mCameraBatchStatus = 0;
		Global.mBatchCount = 0;
		Global.mIsSwitchToBackImage = Global.mCardHolderMode = Global.mAddImageMode = false;
	}

	/** A card photo whose text lines are in its comment, as the engine stand-in reads them. */
	private static byte[] cardJpeg(String aName) {
		// An 800x480 frame holding a 720x400 rectangle inset 40 pixels on each side; the first
		// test expects that rectangle as the cut-out card.
		BufferedImage image = new BufferedImage(800, 480, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(40, 40, 720, 400);
		// The three text lines are name, company and phone. The name is where the batch test's
		// surnames come from.
		return JNISDK.encodeJpeg(image, aName + "\nAcme Corp.\nTel: +1 555 0100");
	}

	private static void waitFor(BooleanSupplier aDone) throws InterruptedException {
		// At most 500 polls 20 ms apart, about 10 seconds. Each poll then runs main-looper work
		// posted by background threads, and the final assert fails the test if the condition never
		// held.
		for (int i = 0; i < 500 && !aDone.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(aDone.getAsBoolean());
	}

	/** The card holder's camera button. */
	private Camera openCamera() {
		// The two extras are read by the Camera activity when it starts; their values are passed
		// as they stand.
		Intent intent = new Intent(mApp, Camera.class).putExtra("main_camera_extra_key", true).putExtra("card_side_extra_key", 1);
		return Robolectric.buildActivity(Camera.class, intent).setup().get();
	}

	/** Takes aJpeg with the camera and opens the preview it starts, once its auto processing is done. */
	private ImagePreviewActivity shoot(Camera aCamera, byte[] aJpeg) throws InterruptedException {
		// onPictureTaken is called directly with the JPEG; the Camera argument is null.
		aCamera.onPictureTaken(aJpeg, null);
		Intent next = shadowOf(aCamera).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), next.getComponent().getClassName());
		ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, next).setup().get();
		// Processing is taken as done once a file named after the current card ID exists in the
		// bitmap directory and the preview's animation flag is off.
		File binary = new File(CommonUtility.getStorageBitmapDirectory(mApp), CommonUtility.getCardModel().mWCCardInfo.mCardID);
		waitFor(() -> binary.exists() && !ImagePreviewActivity.mIsAnimation);
		return preview;
	}

	@Test
	public void aPictureReachesThePreviewInTheCardModel() throws Exception {
		Camera camera = openCamera();
		// Robolectric's camera takes an empty picture: the camera stays open.
		camera.findViewById(R.id.camera_capture_button).performClick();
		// No activity starts, so the shadow camera's empty picture never reaches a preview.
		assertNull(shadowOf(camera).getNextStartedActivity());

		shoot(camera, cardJpeg("Jane Doe"));
		// The preview's auto processing cuts the 720x400 card out of the 800x480 photo.
		WCXF_CardModel model = CommonUtility.getCardModel();
		// A wait rather than an assert, because background processing fills in the front width and
		// height.
		waitFor(() -> model.mWCCardRecogInfo.mCardImageFrontWidth == 720 && model.mWCCardRecogInfo.mCardImageFrontHeight == 400);
	}

	@Test
	public void thePreviewOfANewCardOpensManualCropAndLighting() throws Exception {
		ImagePreviewActivity preview = shoot(openCamera(), cardJpeg("Jane Doe"));
		preview.findViewById(R.id.image_preview_back_layout).performClick();
		Intent next = shadowOf(preview).getNextStartedActivity();
		// next is null-checked so that a missing start fails as an assertion rather than a
		// NullPointerException.
		assertEquals(ProcessImageActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}

	@Test
	public void twoCardsInABatchAreRecognisedIntoTheUnverifiedGroup() throws Exception {
		Camera camera = openCamera();
		((ToggleButton) camera.findViewById(R.id.camera_batch_button)).setChecked(true);
		// Each card's ID is taken from the current card model just before its shot, so both can be
		// looked up after the batch.
		String first = CommonUtility.getCardModel().mWCCardInfo.mCardID;
		ImagePreviewActivity preview = shoot(camera, cardJpeg("Jane Doe"));
		// In a batch, recognise queues the card and opens the camera for the next one.
		preview.findViewById(R.id.image_preview_recog_layout).performClick();
		// The recognise click in batch mode started a new Camera; it is built from that intent.
		camera = Robolectric.buildActivity(Camera.class, shadowOf(preview).getNextStartedActivity()).setup().get();
		String second = CommonUtility.getCardModel().mWCCardInfo.mCardID;
		preview = shoot(camera, cardJpeg("John Smith"));
		// By the time the second preview is open, a start of BatchService has already been issued.
		assertEquals(BatchService.class.getName(), shadowOf(preview).getNextStartedService().getComponent().getClassName());
		// Done queues the last card and starts the batch over the queue.
		preview.findViewById(R.id.image_preview_done_layout).performClick();
		Intent service = shadowOf(preview).getNextStartedService();
		assertEquals(BatchService.class.getName(), service.getComponent().getClassName());

		// startCommand runs the service on the intent the done button sent, with flags 0 and start
		// ID 1.
		Robolectric.buildService(BatchService.class, service).create().startCommand(0, 1);
		// Recognition runs on its own thread. Both cards must reach the unverified group, and
		// mBatchIsRuning must turn false, before their names are read.
		waitFor(() -> WCXF_Utility.isUnverifiedCard(mApp, first) && WCXF_Utility.isUnverifiedCard(mApp, second));
		waitFor(() -> !Global.mBatchIsRuning);
		assertEquals("Doe", surname(first));
		assertEquals("Smith", surname(second));
	}

	private String surname(String aCardID) {
		WCXF_CardModel model = new WCXF_CardModel();
		WCXF_Utility.queryCardRecordForWCXF(mApp, model, aCardID);
		for (WCXF_CardModel.WCCardField field : model.mWCCardField) {
			// Returns mData4 of the first field whose type is 1, or null if there is none; mData4
			// holds the last name as saveCard in CardStoreTest writes it.
			if (field.mFieldType == 1)
				return field.mData4;
		}
		return null;
	}
}
