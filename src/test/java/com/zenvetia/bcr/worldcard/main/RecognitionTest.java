/*
 * Tests the card capture and recognition screens under Robolectric, using generated JPEG photos
 * whose text is passed to JNISDK.encodeJpeg, and checks the card model and the screens the app
 * opens. setUp resets Global's static card state and the package signature, so each test starts
 * from one empty card; a test that needs another signature overwrites it afterwards. preview opens
 * ImagePreviewActivity and idles the main looper until the background auto processing has
 * finished. rearFromAlbum and pickedInAlbum then walk the add-rear-side list and deliver a gallery
 * result. After a recognise click, assertEditorOpened waits for NewEditorActivity, and field reads
 * the fields the recognition wrote into the current card model.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The card preview (auto processing, rotation, manual crop and lighting, a rear side from the
 * gallery, the recognition language) and recognition of a card image, an e-mail signature and one
 * area, through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

	/**
	 * Six lines, one for each field the recognition test checks: name, title, company, phone,
	 * e-mail and address; the rear-side refusal test also writes these characters as raw bytes
	 * that form no image.
	 */
	private static final String CARD = "Jane Doe\nSenior Engineer\nAcme Corp.\nTel: +1 555 0100\n"
			+ "jane@acme.com\n1 Main Street, Springfield";

	@Before
	public void setUp() {
		// Marks external storage as mounted before any screen starts, because the tests look for
		// the images written under the card storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		// Gives the package a fixed signing signature; the no-signature test replaces it with an
		// empty one and then gets no fields, so recognition here depends on this value being
		// present.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("308201a2") };
		// As the login screen does at the app's start.
		CommonUtility.initKernelSupportLanguage(app);
		// Global's fields are static and outlive a test, so each test resets the card list, index,
		// photo, batch and processing modes, and sets the rear, card holder and add-image flags to
		// false.
		Global.mCardModel.clear();
		Global.mCardModelIndex = 0;
		Global.mPhotoMode = 2000;
		Global.mCameraBatchStatus = 0;
		Global.mImageProcessStatus = 1;
		Global.mIsSwitchToBackImage = Global.mCardHolderMode = Global.mAddImageMode = false;
	}

	/**
	 * A photo of a white 720x400 card on black with two grey text bars (a 500x140 block), whose
	 * text lines are in its comment, as the engine stand-in reads them.
	 */
	private static byte[] cardJpeg(String aText) {
		// TYPE_INT_RGB pixels start at zero, so the 800x480 photo is black and the card filled at
		// (40,40) leaves a 40 px border on every side; auto processing is expected to cut out
		// exactly this 720x400 card.
		BufferedImage image = new BufferedImage(800, 480, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.fillRect(40, 40, 720, 400);
		g.setColor(Color.DARK_GRAY);
		// The bars are 500x40 at (100,100) and 400x40 at (100,200), so together they span x
		// 100..600 and y 100..240, the 500x140 block that the manual crop is expected to find.
		g.fillRect(100, 100, 500, 40);
		g.fillRect(100, 200, 400, 40);
		return JNISDK.encodeJpeg(image, aText);
	}

	/** Opens the preview on the current card model as the camera does and waits until its auto processing is shown. */
	private static ActivityController<ImagePreviewActivity> preview() throws InterruptedException {
		// The IMAGE_PROCESS_ENABLE extra turns on the preview's auto processing, and setup() runs
		// the activity through create, start and resume before the wait below.
		ActivityController<ImagePreviewActivity> controller = Robolectric.buildActivity(ImagePreviewActivity.class,
				new Intent().putExtra("IMAGE_PROCESS_ENABLE", true)).setup();
		// The processed front is stored as the card ID followed by "Front.jpg" in the card storage
		// directory.
		File processed = new File(CommonUtility.getStorageCardDirectory(controller.get()),
				CommonUtility.getCardModel().mWCCardInfo.mCardID + "Front.jpg");
		// All three conditions must hold before the method returns: the file is written, the
		// static animation flag is cleared and the recognise button is enabled. The tests click
		// only after that.
		waitFor(() -> processed.exists() && !ImagePreviewActivity.mIsAnimation
				&& controller.get().findViewById(R.id.image_preview_recog_layout).isEnabled());
		return controller;
	}

	/** Opens the preview on a card with its front only and asks for the rear side from the album. */
	private static ActivityController<ImagePreviewActivity> rearFromAlbum() throws InterruptedException {
		CommonUtility.getCardModel().mWCCardRecogInfo.mCardImageFront = cardJpeg(CARD);
		ActivityController<ImagePreviewActivity> controller = preview();
		// On a card with only a front, the switch button opens the add-image list instead of
		// showing a rear side.
		controller.get().findViewById(R.id.linearlayout_preview_switch_button).performClick();
		// The add-image list: camera, album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		return controller;
	}

	/** Picks a file named aName holding aData in the album that the preview aController has asked for. */
	private static void pickedInAlbum(ActivityController<ImagePreviewActivity> aController, String aName, byte[] aData) throws Exception {
		// getNextStartedActivity consumes the recorded intent, so each pick can be read only once.
		Intent pick = shadowOf(aController.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(aController.get().getCacheDir(), aName);
		// The picked file is written to the cache directory and is returned as a file: Uri.
		Files.write(picked.toPath(), aData);
		// Pausing before receiveResult and resuming afterwards delivers the result the way an
		// activity sees it when it returns from the gallery.
		aController.pause();
		shadowOf(aController.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		aController.resume();
	}

	private static void waitFor(BooleanSupplier aDone) throws InterruptedException {
		// Checks the condition, then sleeps 20 ms so the worker threads can run, then idles the
		// main looper to run what they posted; 500 rounds allow about 10 s.
		for (int i = 0; i < 500 && !aDone.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition never held within the rounds.
		assertTrue(aDone.getAsBoolean());
	}

	private static WCXF_CardModel.WCCardField field(int aType) {
		// Returns the first field of the given type; if none exists, the AssertionError names the
		// missing type.
		for (WCXF_CardModel.WCCardField field : CommonUtility.getCardModel().mWCCardField) {
			if (field.mFieldType == aType)
				return field;
		}
		throw new AssertionError("no field of type " + aType);
	}

	private static void assertEditorOpened(Activity aActivity) throws InterruptedException {
		// Waits only until some activity has been started, then consumes it and requires it to be
		// the editor.
		waitFor(() -> shadowOf(aActivity).peekNextStartedActivity() != null);
		assertEquals(NewEditorActivity.class.getName(),
				shadowOf(aActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePreviewCropsRotatesAndRelightsTheCard() throws Exception {
		// NATIVE graphics mode makes the bitmap decoding and processing run on real pixels, so the
		// measured sizes follow the drawn photo.
		WCXF_CardModel model = CommonUtility.getCardModel();
		model.mWCCardRecogInfo.mCardImageFront = cardJpeg(CARD);
		ImagePreviewActivity activity = preview().get();
		// Auto processing cut the card out of the photo.
		assertEquals(720, model.mWCCardRecogInfo.mCardImageFrontWidth);
		assertEquals(400, model.mWCCardRecogInfo.mCardImageFrontHeight);

		// Rotating right swaps the stored front size from 720x400 to 400x720 and marks the front
		// as portrait.
		activity.findViewById(R.id.image_preview_right_rotate_linearlayout).performClick();
		assertEquals(400, model.mWCCardRecogInfo.mCardImageFrontWidth);
		assertEquals(720, model.mWCCardRecogInfo.mCardImageFrontHeight);
		assertTrue(Global.ImagePreviewControl.mIsPortFrontCardImage);

		// Manual processing: the corners found on the card (its text block), crop and lighting.
		activity.findViewById(R.id.image_preview_back_layout).performClick();
		// The back button starts ProcessImageActivity; the test builds that screen from the intent
		// it recorded.
		ProcessImageActivity process = Robolectric.buildActivity(ProcessImageActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		process.findViewById(R.id.process_image_layout_twist).performClick();
		process.findViewById(R.id.process_image_layout_lighting).performClick();
		process.findViewById(R.id.process_image_layout_done).performClick();
		waitFor(process::isFinishing);
		// After done, the degree is back to 0, and the size is about 140x500 within 20 px: the
		// 500x140 text block, turned by the earlier rotation.
		assertEquals(0, model.mWCCardRecogInfo.mCardImageFrontDegree);
		assertEquals(140, model.mWCCardRecogInfo.mCardImageFrontWidth, 20);
		assertEquals(500, model.mWCCardRecogInfo.mCardImageFrontHeight, 20);
	}

	@Test
	public void aGalleryImageAddsTheRearSideThatIsRecognisedToo() throws Exception {
		WCXF_CardModel model = CommonUtility.getCardModel();
		ActivityController<ImagePreviewActivity> controller = rearFromAlbum();
		ImagePreviewActivity activity = controller.get();
		// The rear photo carries a single number line, so any field with that number can only come
		// from the rear.
		pickedInAlbum(controller, "rear.jpg", cardJpeg("Fax: +1 555 0199"));
		// The rear is stored and auto processed like the front.
		assertTrue(new File(CommonUtility.getStorageCardDirectory(activity), model.mWCCardInfo.mCardID + "Back.jpg").exists());
		// The rear is auto processed like the front, so its width also becomes the 720 px of the
		// drawn card.
		waitFor(() -> model.mWCCardRecogInfo.mCardImageBackWidth == 720
				&& activity.findViewById(R.id.image_preview_recog_layout).isEnabled());

		activity.findViewById(R.id.image_preview_recog_layout).performClick();
		assertEditorOpened(activity);
		// The surname comes from the front and the subtype-607 number from the rear, so both sides
		// were recognised into the same card.
		assertEquals("Doe", field(1).mData4);
		assertTrue(CommonUtility.getCardModel().mWCCardField.stream().anyMatch(
				f -> f.mFieldSubtype == 607 && f.mFieldValue.equals("+1 555 0199")));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTextFileNamedJpgIsRefusedAsTheRearSide() throws Exception {
		ActivityController<ImagePreviewActivity> controller = rearFromAlbum();
		// Native graphics, as the start command runs, decode only real images.
		pickedInAlbum(controller, "notes.jpg", CARD.getBytes());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(controller.get().getString(R.string.image_preview_load_businesscard_failed)));
		assertNull(CommonUtility.getCardModel().mWCCardRecogInfo.mCardImageRear);
		assertFalse(Global.mIsSwitchToBackImage);
	}

	@Test
	public void aRetakeFromTheGalleryRefusesATooSmallImage() throws Exception {
		Global.mCardImageOperateMode = 1000;
		CommonUtility.getCardModel().mWCCardRecogInfo.mCardImageFront = cardJpeg(CARD);
		ActivityController<ImagePreviewActivity> controller = preview();
		ImagePreviewActivity activity = controller.get();
		// With this operate mode, the back button starts the gallery pick read by pickedInAlbum.
		activity.findViewById(R.id.linearLayout_back_button).performClick();
		// At 400x240 the image is half the 800x480 photo in each dimension, and it is refused as
		// too small; the front is then cleared.
		pickedInAlbum(controller, "small.jpg", JNISDK.encodeJpeg(new BufferedImage(400, 240, BufferedImage.TYPE_INT_RGB), CARD));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.image_preview_businesscard_too_small)));
		assertNull(CommonUtility.getCardModel().mWCCardRecogInfo.mCardImageFront);
	}

	@Test
	public void recognisingACardPhotoInTheChosenLanguageFillsTheEditorsCard() throws Exception {
		WCXF_CardModel model = CommonUtility.getCardModel();
		model.mWCCardRecogInfo.mCardImageFront = cardJpeg(CARD);
		ImagePreviewActivity activity = preview().get();
		activity.findViewById(R.id.image_preview_lang_layout).performClick();
		// Picks the second language; the button text must show the matching name from
		// mSupportRecogLangName.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Global.mSupportRecogLangName.get(1),
				((TextView) activity.findViewById(R.id.image_preview_lang_button)).getText().toString());
		activity.findViewById(R.id.image_preview_recog_layout).performClick();
		assertEditorOpened(activity);

		// mSupportRecogLangTable holds the value at the same index, which is stored both in the
		// card's front language and in the saved preference.
		int chosen = Global.mSupportRecogLangTable.get(1);
		assertEquals(chosen, model.mWCCardInfo.mCardFrontRecogLang);
		assertEquals(chosen, PreferenceInfo.getRecognizeLanguage(activity, false));

		assertEquals("Doe", field(1).mData4);
		assertEquals("Acme Corp.", field(2).mFieldValue);
		assertEquals("Senior Engineer", field(5).mFieldValue);
		assertEquals("+1 555 0100", field(6).mFieldValue);
		assertEquals(601, field(6).mFieldSubtype);
		assertEquals("jane@acme.com", field(7).mFieldValue);
		assertEquals("1 Main Street, Springfield", field(3).mData1);
		// The recognised phone field also has a vertical position on the image, with its bottom
		// below its top.
		assertTrue(field(6).mBottom > field(6).mTop);
	}

	@Test
	public void withoutTheAppsSignatureTheEngineRecognisesNothing() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// An empty signature replaces the one from setUp; the editor still opens, but with the
		// failure toast and no fields.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("") };
		CommonUtility.getCardModel().mWCCardRecogInfo.mCardImageFront = cardJpeg(CARD);
		ImagePreviewActivity activity = preview().get();
		activity.findViewById(R.id.image_preview_recog_layout).performClick();
		assertEditorOpened(activity);
		assertEquals(activity.getString(R.string.image_preview_recognize_businesscard_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(CommonUtility.getCardModel().mWCCardField.isEmpty());
	}

	@Test
	public void recognisingAnEmailSignatureFillsTheEditorsCard() throws Exception {
		((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
				.setText("Best regards,\nJohn Smith\nSales Manager\nFoo Ltd.\nT: +886 2 1234 5678\njohn@foo.com");
		// The signature text is on the clipboard before the screen is created.
		EsignatureActivity activity = Robolectric.buildActivity(EsignatureActivity.class).setup().get();
		activity.findViewById(R.id.esignature_recognize_button).performClick();
		assertEditorOpened(activity);

		// Checks the surname, company, phone and e-mail taken from the signature text, and ignores
		// the greeting line before them.
		assertEquals("Smith", field(1).mData4);
		assertEquals("Foo Ltd.", field(2).mFieldValue);
		assertEquals("+886 2 1234 5678", field(6).mFieldValue);
		assertEquals("john@foo.com", field(7).mFieldValue);
	}

	@Test
	public void anAreaScanAddsOnlyTheRequestedField() throws Exception {
		// The selection starts in the middle of the card: on its phone line.
		CommonUtility.getCardModel().mWCCardRecogInfo.mCardImageFront = Global.mJpegData =
				cardJpeg("Jane Doe\nAcme Corp.\nTel: +1 555 0100\njane@acme.com\n1 Main Street, Springfield");
		SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
		// The OK button opens the list of field kinds for the selected area.
		activity.findViewById(R.id.select_image_layout_ok).performClick();
		// The area list's second item is the phone.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(activity::isFinishing);

		// Exactly one field is added, with the phone's subtype and value, even though the photo's
		// text holds five lines.
		assertEquals(1, CommonUtility.getCardModel().mWCCardField.size());
		assertEquals(601, field(6).mFieldSubtype);
		assertEquals("+1 555 0100", field(6).mFieldValue);
	}
}
