/*
 * Robolectric tests that drive NewViewerActivity on a card stored in SQLite. Static helpers build
 * a WCXF_CardModel (card, field) and save it into its own writable public category (saveCard,
 * writableCategory). openViewer then loads the card into CommonUtility's shared card model and
 * builds the viewer, whose rows, action sheet and dialogs the tests tap. Every test runs between
 * setUpProcess and newProcess, which reset the app's singletons, global flags and database handle
 * so nothing cached carries over from one test to the next. The delete test also signs in to a
 * local ContactServer and syncs the card down before opening it.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.GridView;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.server.ContactServer;
import com.zenvetia.wcc.AccountManagerV110;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.UpdateManager;
import com.zenvetia.wcc.WSModelConvertV110;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.ContactRepo;
import com.zenvetia.wcc.repo.DbAction;
import com.zenvetia.wcc.repo.PublicCategoryRepo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * A saved card in the viewer: its fields with their call, SMS, mail, map and web actions, both card sides,
 * the full-screen image, social search; its action sheet exports, shares and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CardViewerTest {
	private final Context mApp = RuntimeEnvironment.getApplication();

	/** A new process: the app's singletons (cached preferences, sign-in session, repos) start empty, statics as at start. */
	static void newProcess() {
		// Clears each singleton's static instance field; the classes differ only in whether that
		// field is named mInstance or sInstance.
		for (Class<?> singleton : new Class<?>[] { PreferenceInfo.class, RestHelperV110.class, PublicCategoryRepo.class, DbAction.class }) {
			ReflectionHelpers.setStaticField(singleton, "mInstance", null);
		}
		for (Class<?> singleton : new Class<?>[] { AccountManagerV110.class, ContactRepo.class, ContactImageRepoV110.class }) {
			ReflectionHelpers.setStaticField(singleton, "sInstance", null);
		}
		// Closes the database WCXF_Utility holds, so no handle stays open between tests.
		WCXF_Utility.closeDatabase();
		// The Global statics are plain fields that outlive a test, so they are set back to their
		// start values here.
		Global.CURRENT_FRAGMENT = Global.MY_CARDS;
		Global.mCardHolderMode = false;
		Global.mUpdateOption = 1;
	}

	/** A new process with the device's storage there, the viewer's first-run tip seen. */
	static void setUpProcess() {
		newProcess();
		Context app = RuntimeEnvironment.getApplication();
		// Storage must read as mounted before mkdir creates the app's directories, which the
		// export checks later list.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Sync over any network, as the Setting screen's Wi-Fi-only switch allows.
		PreferenceInfo.getInstance().setIsWifiOnly(app, false);
		PreferenceInfo.getInstance().setIsFirstIntoViewer(app, false);
		CommonUtility.mkdir(app);
	}

	@Before
	public void setUp() {
		setUpProcess();
	}

	@After
	public void tearDown() {
		// The reset runs again after each test, so the next test class also starts from cleared
		// statics.
		newProcess();
	}

	/**
	 * Appends a field to aModel and returns it so callers can adjust it. aModel.new is needed
	 * because WCCardField is an inner class. mData1 and mFieldValue both get aValue, which suits
	 * single-value fields; callers overwrite the mData slots for structured fields such as names
	 * and addresses.
	 */
	static WCXF_CardModel.WCCardField field(WCXF_CardModel aModel, int aType, int aSubtype, String aValue) {
		WCXF_CardModel.WCCardField field = aModel.new WCCardField();
		field.mFieldType = aType;
		field.mFieldSubtype = aSubtype;
		field.mData1 = field.mFieldValue = aValue;
		aModel.mWCCardField.add(field);
		return field;
	}

	/** Ada Lovelace of Acme with a mobile and a Google Voice phone. */
	static WCXF_CardModel card(Context aContext) {
		WCXF_CardModel model = new WCXF_CardModel(UUID.randomUUID().toString());
		WCXF_CardModel.WCCardField name = field(model, WCXF.WC_FieldType.WC_FT_Name, 0, "Ada Lovelace");
		// The name's parts go in mData2 (given) and mData4 (family), with mData1 nulled; the
		// export test expects N:Lovelace;Ada; built from them.
		name.mData1 = null;
		name.mData2 = "Ada";
		name.mData4 = "Lovelace";
		name.mIsMain = true;
		field(model, WCXF.WC_FieldType.WC_FT_Company, 0, "Acme").mIsMain = true;
		field(model, WCXF.WC_FieldType.WC_FT_Phone, WCXF.WC_FT_PhoneSubtype.WC_FT_PS_Mobile, "+1 555 0100");
		field(model, WCXF.WC_FieldType.WC_FT_Phone, WCXF.WC_FT_PhoneSubtype.WC_FT_PS_GoogleVoice, "+1 555 0111");
		// Called only after every field has been added to the model.
		WCXF_Utility.changeMainField(aContext, model);
		return model;
	}

	/** Stores a favourite category the account may write; returns its id. */
	static String writableCategory(Context aContext) {
		ContentValues category = new ContentValues();
		category.put("ID", UUID.randomUUID().toString());
		category.put("Name", "Sales");
		category.put("Permission", 0xff);
		category.put("FavoriteContactID", UUID.randomUUID().toString());
		// The random ID means that each call adds a separate category row, so several saves in one
		// test never collide.
		WCXF_Utility.getSQLiteDatabase(aContext, true).insert("PublicCategory", null, category);
		return category.getAsString("ID");
	}

	/** Saves the card() in SQLite, synced into a writableCategory(); returns its id. */
	static String saveCard(Context aContext) {
		return saveCard(aContext, card(aContext));
	}

	/** Saves aModel in SQLite, synced into a writableCategory(); returns its id. */
	static String saveCard(Context aContext, WCXF_CardModel model) {
		// Each save makes a new category, so every saved card sits in its own writable category.
		model.mWCCardInfo.mCategoryID = writableCategory(aContext);
		model.mWCCardInfo.mIsSync = 1;
		WCXF_Utility.saveFieldToDatabase(aContext, WCXF_Utility.getSQLiteDatabase(aContext, true), model, false, null, false, false);
		// Returns the id the model was built with, which openViewer and the tests use to find the
		// card again.
		return model.mWCCardInfo.mCardID;
	}

	static void waitFor(BooleanSupplier aDone) throws InterruptedException {
		// Polls up to 500 times, 20 ms apart (about 10 s). Each round idles the main looper so
		// that callbacks posted by background work can run. The final assert fails the test if
		// aDone never became true.
		for (int i = 0; i < 500 && !aDone.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(aDone.getAsBoolean());
	}

	/** Signs in as demo on aServer through the login screen. */
	static void signIn(ContactServer aServer) throws InterruptedException {
		// Permissions are granted both on the shadow application and in PreferenceInfo before the
		// login screen is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS);
		PreferenceInfo.getInstance().setPermissionsGranted(RuntimeEnvironment.getApplication(), true);
		WorldCard login = Robolectric.buildActivity(WorldCard.class).setup().get();
		((EditText) login.findViewById(R.id.AccountLogin_Account_EditText)).setText("demo");
		((EditText) login.findViewById(R.id.AccountLogin_Password_EditText)).setText("demo123");
		((EditText) login.findViewById(R.id.AccountLogin_URL_EditText)).setText("127.0.0.1:" + aServer.getPort());
		login.findViewById(R.id.AccountLogin_Login_Button).performClick();
		// Sign-in finishes asynchronously; its end is marked by the login screen starting the next
		// activity.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(CardHolderFragmentActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** Loads the card as the card holder's tap does and opens the viewer. */
	static NewViewerActivity openViewer(Context aContext, String aCardID) {
		// initCardModel runs first, then the record, the image and its info are read into the
		// shared model that the viewer reads when it is created.
		CommonUtility.initCardModel();
		WCXF_Utility.queryCardRecord(aContext, aCardID);
		WCXF_Utility.readItemImage(CommonUtility.getStorageCardDirectory(aContext), aCardID);
		WCXF_Utility.readItemImageInfo(aContext, aCardID);
		// Card holder mode is set before the activity is built.
		Global.mCardHolderMode = true;
		return Robolectric.buildActivity(NewViewerActivity.class).setup().get();
	}

	/** Taps item aPosition of the viewer's action sheet and returns the dialog it shows. */
	static AlertDialog sheetItem(NewViewerActivity aViewer, int aPosition) {
		// The sheet is a GridView inside a popup window. Positions used here are 1 social search,
		// 2 export, 3 share and 4 delete. Idling the looper lets the resulting dialog show before
		// it is fetched.
		aViewer.findViewById(R.id.frameLayout_OtherButton).performClick();
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		grid.performItemClick(null, aPosition, aPosition);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static File onlyFile(String aDirectory) {
		File[] files = new File(aDirectory).listFiles();
		// Fails if the directory holds none or several files, so each export must write exactly
		// one.
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	public void exportToVCardAndWcxfAndShareBySmsAndMail() throws Exception {
		WCXF_CardModel model = card(mApp);
		// The comma and the newline in the note must come out escaped as \, and \n, as the NOTE
		// check below requires.
		field(model, WCXF.WC_FieldType.WC_FT_Note, 0, "Met in Berlin, 2019\nat a fair");
		String cardID = saveCard(mApp, model);
		// A photo whose last group of three bytes holds only one.
		byte[] photo = { 1, 2, 3, 4 };
		Files.write(new File(CommonUtility.getAbsoluteFileName(mApp, 0, cardID, "Photo.jpg")).toPath(), photo);
		NewViewerActivity viewer = openViewer(mApp, cardID);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.frameLayout_OtherButton).getVisibility());

		shadowOf(sheetItem(viewer, 2)).clickOnItem(1);
		String vCard = new String(Files.readAllBytes(onlyFile(CommonUtility.getStorageVCardDirectory(mApp)).toPath()), "UTF-8");
		assertTrue(vCard, vCard.contains("NOTE:Met in Berlin\\, 2019\\nat a fair\r\n"));
		// Four bytes encode to eight Base64 characters ending in ==. The whole value is expected
		// on the line after the ENCODING=BASE64: header, with CRLF endings.
		assertTrue(vCard, vCard.contains("ENCODING=BASE64: \r\n" + Base64.getEncoder().encodeToString(photo) + "\r\n"));
		assertTrue(vCard, vCard.contains("N:Lovelace;Ada;"));
		assertTrue(vCard, vCard.contains("ORG:Acme"));
		assertTrue(vCard, vCard.contains("TEL;TYPE=CELL:+1 555 0100"));
		// For the second phone only the number is checked, not its TYPE label.
		assertTrue(vCard, vCard.contains(":+1 555 0111"));

		// The export dialog's item 2 writes a WCXF file, which must hold exactly one record.
		shadowOf(sheetItem(viewer, 2)).clickOnItem(2);
		assertEquals(1, WCXF_Utility.getWCXFRecordNumber(onlyFile(CommonUtility.getStorageWcxfDirectory(mApp)).getPath()));

		// A messaging app on the device.
		ResolveInfo messaging = new ResolveInfo();
		messaging.activityInfo = new ActivityInfo();
		messaging.activityInfo.packageName = messaging.activityInfo.name = "sms";
		// Registering a resolver for smsto: lets the SMS share find an app to start.
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), messaging);
		// The SMS choice opens a further dialog, and its negative button goes on to start the
		// messaging intent.
		shadowOf(sheetItem(viewer, 3)).clickOnItem(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent sms = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("+1 555 0100"));

		shadowOf(sheetItem(viewer, 3)).clickOnItem(1);
		// The mail intent is wrapped in a chooser; EXTRA_INTENT unwraps it.
		Intent mail = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("+1 555 0100"));
	}

	@Test
	public void deleteRemovesTheCardHereAndOnTheServer() throws Exception {
		// The server starts on port 0 so that it gets a free port.
		ContactServer server = ContactServer.start(0, new File("stubs/server/accounts.txt"));
		try {
			signIn(server);
			WCXF_CardModel card = card(mApp);
			String cardID = card.mWCCardInfo.mCardID;
			server.putContact(cardID, server.getCategoryGuid("Company/Sales"), WSModelConvertV110.toWSContact(mApp, card));
			// One contact is on the server, so the update is expected to report 1.
			assertEquals(1, (int) new UpdateManager(mApp).processDoUpdate());
			NewViewerActivity viewer = openViewer(mApp, cardID);
			// The name is the first field of the loaded model, with the given name in mData2.
			assertEquals("Ada", CommonUtility.getCardModel().mWCCardField.get(0).mData2);

			// Item 4 opens a confirmation dialog, and its negative button goes ahead with the
			// delete.
			sheetItem(viewer, 4).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// The viewer finishes once the deletion is done, after which both stores are checked.
			waitFor(viewer::isFinishing);
			assertNull(server.getContact(cardID));
			// A deleted card reads back as a model with no fields.
			assertEquals(0, DbAction.getInstance(mApp).getCardModel(cardID).mWCCardField.size());
		} finally {
			// Stopping in finally releases the server even when an assertion fails.
			server.stop();
		}
	}

	/** A JPEG of aWidth x aHeight pixels. */
	static byte[] jpeg(int aWidth, int aHeight) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new TYPE_INT_RGB image is all black; only its size matters to the tests.
		ImageIO.write(new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	private static boolean isLandscape(ImageView aImage) {
		// The cast assumes the header shows a BitmapDrawable.
		Bitmap bitmap = ((BitmapDrawable) aImage.getDrawable()).getBitmap();
		return bitmap.getWidth() > bitmap.getHeight();
	}

	/** The viewer row showing aText. */
	private static View row(NewViewerActivity aViewer, String aText) {
		ViewGroup list = aViewer.findViewById(R.id.linearLayout_FieldList);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.textView_PrimaryTextLefts);
			if (text != null && aText.equals(text.getText().toString()))
				return list.getChildAt(i);
		}
		// Fails with the missing text, so a missing row is easy to spot.
		throw new AssertionError("no row " + aText);
	}

	/** Taps aRow's child aChild (0 the icon, 2 the action button) with a finger; returns the activity it started. */
	private static Intent tap(NewViewerActivity aViewer, View aRow, int aChild) {
		// The touch is sent to the row, not to the child. The coordinates are 1 px inside the
		// child's top-left corner in the row's own coordinates, so the row's touch handling
		// decides which part was hit.
		View child = ((ViewGroup) aRow).getChildAt(aChild);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			aRow.dispatchTouchEvent(MotionEvent.obtain(now, now, action, child.getLeft() + 1, child.getTop() + 1, 0));
		}
		Intent started = shadowOf(aViewer).getNextStartedActivity();
		// Call and map intents may be started directly or through a chooser; both cases return the
		// inner intent.
		return Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}

	@Test
	public void viewerShowsTheFieldsStartsTheirActionsAndFlipsTheImage() throws Exception {
		WCXF_CardModel model = card(mApp);
		field(model, WCXF.WC_FieldType.WC_FT_Email, WCXF.WC_FT_EmailSubtype.WC_FT_ES_Work, "ada@acme.test");
		// Address parts go in mData1 to mData6. The row joins them as "12 Main St, Springfield, IL
		// 62701", while the map query is "12 Main St, Springfield, IL, 62701, US"; the empty
		// mData5 appears in neither.
		WCXF_CardModel.WCCardField address = field(model, WCXF.WC_FieldType.WC_FT_Address, WCXF.WC_FT_AddressSubtype.WC_FT_AS_Work, "");
		address.mData1 = "12 Main St";
		address.mData2 = "Springfield";
		address.mData3 = "IL";
		address.mData4 = "62701";
		address.mData5 = "";
		address.mData6 = "US";
		field(model, WCXF.WC_FieldType.WC_FT_Web, WCXF.WC_FT_WebSubtype.WC_FT_WS_HomePage, "www.acme.test");
		field(model, WCXF.WC_FieldType.WC_FT_Web, WCXF.WC_FT_WebSubtype.WC_FT_WS_HomePage, "https://acme.test/about");
		model.mWCCardInfo.mCategoryID = writableCategory(mApp);
		model.mWCCardInfo.mIsSync = 1;
		// A 320x200 front and a 200x320 rear let isLandscape tell the two sides apart.
		model.mWCCardRecogInfo.mCardImageFront = jpeg(320, 200);
		model.mWCCardRecogInfo.mCardImageRear = jpeg(200, 320);
		// Writes the side images under these names before the card itself is saved.
		ContactImageRepoV110.getInstance(mApp).createImage(model, "Front.jpg");
		ContactImageRepoV110.getInstance(mApp).createImage(model, "Back.jpg");
		WCXF_Utility.saveFieldToDatabase(mApp, WCXF_Utility.getSQLiteDatabase(mApp, true), model, false, null, false, false);
		// A phone, an SMS and a map app on the device; calls allowed, as the permission screen leaves it.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = app.activityInfo.name = "phone";
		// The same resolve info serves both the call and the SMS intent.
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:")), app);
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), app);
		PreferenceInfo.getInstance().setCallerPermissions(mApp, true);
		NewViewerActivity viewer = openViewer(mApp, model.mWCCardInfo.mCardID);

		assertEquals("Ada Lovelace", ((TextView) viewer.findViewById(R.id.textView_Name)).getText().toString());
		View mobile = row(viewer, "+1 555 0100");
		assertEquals(mApp.getString(R.string.common_mobile_label), ((TextView) mobile.findViewById(R.id.textView_SecondaryTexts)).getText().toString());
		// Child 0, the icon, places the call; child 2, the action button, starts SMS to the same
		// number.
		Intent call = tap(viewer, mobile, 0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+1 555 0100", call.getDataString());
		Intent sms = tap(viewer, mobile, 2);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:+1 555 0100", sms.getDataString());
		assertEquals("mailto:ada@acme.test", tap(viewer, row(viewer, "ada@acme.test"), 0).getDataString());
		Intent map = tap(viewer, row(viewer, "12 Main St, Springfield, IL 62701"), 0);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=12 Main St, Springfield, IL, 62701, US", map.getData().toString());
		assertEquals("http://www.acme.test", tap(viewer, row(viewer, "www.acme.test"), 0).getDataString());
		assertEquals("https://acme.test/about", tap(viewer, row(viewer, "https://acme.test/about"), 0).getDataString());

		// The header shows the front (landscape); turning it over shows the rear (portrait), and back.
		ImageView header = viewer.findViewById(R.id.imageView_CardImage);
		assertTrue(isLandscape(header));
		viewer.findViewById(R.id.frameLayout_TurnOverButton).performClick();
		assertFalse(isLandscape(header));
		viewer.findViewById(R.id.frameLayout_TurnOverButton).performClick();
		assertTrue(isLandscape(header));

		// Tapping the image opens it full screen in the card holder's preview.
		viewer.findViewById(R.id.frameLayout_ToolBar).performClick();
		Intent preview = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getBooleanExtra("CARDHOLDER_ENTER", false));

		// Social search: Facebook by name, LinkedIn by first and last name.
		shadowOf(sheetItem(viewer, 1)).clickOnItem(0);
		assertEquals(NewViewerActivity.QUERY_URL_FACEBOOK + "Ada Lovelace", shadowOf(viewer).getNextStartedActivity().getDataString());
		shadowOf(sheetItem(viewer, 1)).clickOnItem(2);
		Intent linkedIn = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, linkedIn.getAction());
		assertEquals("http://www.linkedin.com/pub/dir/?first=Ada&last=Lovelace", linkedIn.getDataString());
	}
}
