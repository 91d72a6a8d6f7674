/*
 * Tests the Setting screen under Robolectric: the toggles that decide whether the sync services
 * start, the help, other-products and about screens, the feedback mail with the app log, and WCXF
 * import against a local ContactServer. resetStatics runs before and after every test to clear
 * static state in PreferenceInfo, WCXF_Utility and Global's timers. await polls by idling the main
 * looper while the app's worker threads run, and shown builds on it to wait for one particular
 * AlertDialog. The import tests chain signedInWithFile (server, sign-in, Wi-Fi, file), importFile
 * (tap the file, answer No) and uploadedAndImported, which runs UploadWcxfService by hand until
 * the success toast appears.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.server.ContactServer;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.UpdateService;
import com.zenvetia.wcc.UploadWcxfService;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactSearchResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The settings screen (Setting): sync settings, help, other products, about, feedback and the
 * WCXF import.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * The test's application is used to read recorded service starts, the package manager and
	 * notifications.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void resetStatics() throws Exception {
		// PreferenceInfo and WCXF_Utility keep the preferences and database of an earlier test's application.
		Field preferences = PreferenceInfo.class.getDeclaredField("mPreferences");
		// The field is looked up by name, so if PreferenceInfo's field is renamed,
		// getDeclaredField throws and every test fails before it starts.
		preferences.setAccessible(true);
		preferences.set(null, null);
		WCXF_Utility.closeDatabase();
		Global.mIsEditing = false;
		// New Timer objects replace Global's static timers before and after each test.
		Global.mAutoSyncTimer = new Timer();
		Global.mAutoUploadTimer = new Timer();
	}

	/** Idles the main looper while the app's worker threads run, until aDone holds (10 s at most). */
	static boolean await(BooleanSupplier aDone) throws InterruptedException {
		// The condition is checked before each round of idling and a 50 ms sleep, and the method
		// returns false after 200 rounds instead of failing, so every caller wraps it in
		// assertTrue.
		for (int i = 0; i < 200; i++) {
			if (aDone.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return false;
	}

	/** Connects the device to Wi-Fi. */
	static void connectWifi(Context aContext) {
		// A connected Wi-Fi NetworkInfo, set both for TYPE_WIFI and as the active network, so a
		// lookup by type and a lookup of the active network both report Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	private static String text(Setting aSetting, int aId) {
		return ((TextView) aSetting.findViewById(aId)).getText().toString();
	}

	@Test
	public void syncSettingsDecideWhetherSyncStarts() {
		// The device has a mobile connection only (Robolectric's default).
		Setting setting = Robolectric.setupActivity(Setting.class);
		// On the default mobile-only connection, the start is refused with -5005; once
		// update-from-Wi-Fi is switched off (the label shows No), the same call returns 1 and
		// records an UpdateService start.
		assertEquals(-5005, CommonUtility.startMyService(setting, UpdateService.class, true, true));

		setting.findViewById(R.id.update_from_wifi_linearlayout).performClick();
		assertEquals(setting.getString(R.string.common_no_label), text(setting, R.id.update_from_wifi_textview));
		assertEquals(1, CommonUtility.startMyService(setting, UpdateService.class, true, true));
		assertEquals(UpdateService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());

		// Auto update off: the card holder's automatic sync at start no longer starts the service.
		setting.findViewById(R.id.auto_update_linearlayout).performClick();
		// The recorded starts are cleared first, so a null afterwards proves that the automatic
		// sync started nothing.
		shadowOf(mApp).clearStartedServices();
		CommonUtility.autoStartSyncService(setting);
		assertNull(shadowOf(mApp).getNextStartedService());

		setting.findViewById(R.id.dock_mode_linearlayout).performClick();
		// The dock mode label after the toggle is kept so it can be compared once the screen is
		// reopened.
		String dock = text(setting, R.id.dock_mode_textview);

		// The choices and the last sync time are shown when the screen opens again.
		PreferenceInfo.getInstance().saveLastSyncTime(setting);
		// A new Setting instance must read back the three choices made on the first one.
		Setting again = Robolectric.setupActivity(Setting.class);
		assertEquals(setting.getString(R.string.common_no_label), text(again, R.id.auto_update_textView));
		assertEquals(setting.getString(R.string.common_no_label), text(again, R.id.update_from_wifi_textview));
		assertEquals(dock, text(again, R.id.dock_mode_textview));
		assertTrue(text(again, R.id.logout_sub_textview).length() > 0);
	}

	@Test
	public void helpOtherProductsAndAboutOpen() {
		// Wi-Fi is connected before the screen opens.
		connectWifi(mApp);
		Setting setting = Robolectric.setupActivity(Setting.class);

		setting.findViewById(R.id.help_linearlayout).performClick();
		Intent help = shadowOf(setting).getNextStartedActivity();
		OnlineHelpActivity helpScreen = Robolectric.buildActivity(OnlineHelpActivity.class, help).setup().get();
		// The help page's WebView is the first child of the help_webView container, not the
		// container itself.
		WebView helpView = (WebView) ((ViewGroup) helpScreen.findViewById(R.id.help_webView)).getChildAt(0);
		assertEquals(CommonUtility.getOnlineHelpUrl(setting), shadowOf(helpView).getLastLoadedUrl());

		setting.findViewById(R.id.other_product_linearlayout).performClick();
		Intent ad = shadowOf(setting).getNextStartedActivity();
		AdvertisementActivity adScreen = Robolectric.buildActivity(AdvertisementActivity.class, ad).setup().get();
		String adUrl = shadowOf((WebView) adScreen.findViewById(R.id.ad_webView)).getLastLoadedUrl();
		assertTrue(adUrl, adUrl.startsWith("http://mobile.vendor.example/index.asp?OSV=Android_"));

		setting.findViewById(R.id.about_linearlayout).performClick();
		// Idling the main looper lets the about dialog show before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView version = (TextView) about.findViewById(R.id.about_version);
		// The version text is the build version preceded by a newline.
		assertEquals("\n" + CommonUtility.getBuildVersion(setting), version.getText().toString());
	}

	@Test
	public void feedbackMailCarriesTheAppLog() throws Exception {
		// Registers a compose activity that accepts ACTION_SEND for any type, so the feedback mail
		// has an app to resolve to.
		ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivity");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("*/*");
		shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(mail, send);
		// A random line written to the log before the screen opens, so the attachment check
		// matches only this run.
		String line = "feedback " + UUID.randomUUID();
		Log.i("Setting", line);

		Setting setting = Robolectric.setupActivity(Setting.class);
		setting.findViewById(R.id.feedback_linearlayout).performClick();
		Intent[] chooser = new Intent[1];
		// The one-element array carries the chooser out of the lambda, which can only capture
		// effectively final variables.
		assertTrue(await(() -> (chooser[0] = shadowOf(setting).getNextStartedActivity()) != null));

		// The chooser wraps the actual mail intent in EXTRA_INTENT.
		Intent email = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(setting.getString(R.string.main_about_product_sendemail), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The attachment: the FileProvider's "external" path of the log file in the storage folder.
		Uri log = email.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(setting.getString(R.string.provider_enterprise), log.getAuthority());
		// Dropping the "/external/" prefix maps the content Uri's path back to a file under
		// external storage; reading that file proves the attached log holds the line.
		File file = new File(Environment.getExternalStorageDirectory(), log.getPath().replaceFirst("^/external/", ""));
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(line));
	}

	/** Signs in online as demo on the login screen and waits for the card holder. */
	static void signIn(ContactServer aServer) throws Exception {
		Activity login = StartApp.firstScreen(aServer);
		((EditText) login.findViewById(R.id.AccountLogin_Account_EditText)).setText("demo");
		((EditText) login.findViewById(R.id.AccountLogin_Password_EditText)).setText("demo123");
		login.findViewById(R.id.AccountLogin_Login_Button).performClick();
		// Sign-in counts as done once the login screen starts its next activity.
		assertTrue(await(() -> shadowOf(login).getNextStartedActivity() != null));
	}

	/** The dialog shown last, once it is a showing AlertDialog (no ProgressDialog) titled or saying aText. */
	private static AlertDialog shown(String aText) throws InterruptedException {
		Dialog[] dialog = new Dialog[1];
		// An exact class match skips AlertDialog subclasses such as ProgressDialog. String.valueOf
		// turns a missing title or message into "null", so the comparison never throws.
		assertTrue(await(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
				&& dialog[0].getClass() == AlertDialog.class && (aText.equals(String.valueOf(shadowOf((AlertDialog) dialog[0]).getTitle()))
				|| aText.equals(String.valueOf(shadowOf((AlertDialog) dialog[0]).getMessage())))));
		return (AlertDialog) dialog[0];
	}

	/** Writes a WCXF file of one local card with the app's own export, in the storage folder the import searches. */
	private File wcxfFile(String aName) {
		// Storage is mounted and registered as having 100000 blocks total, free and available
		// before the file is written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// A random card ID makes each file's card new to both the local database and the server.
		WCXF_CardModel card = new WCXF_CardModel(UUID.randomUUID().toString());
		WCXF_CardModel.WCCardField name = card.new WCCardField();
		name.mFieldType = WCXF.WC_FieldType.WC_FT_Name;
		name.mData2 = "Ada";
		name.mData4 = aName;
		name.mIsMain = true;
		card.mWCCardField.add(name);
		// The card is first saved to the local database, because the export reads cards by ID; the
		// export must report exactly one card.
		WCXF_Utility.saveFieldToDatabase(mApp, WCXF_Utility.getSQLiteDatabase(mApp, true), card, false, null, false, false);
		// The file goes to the root of external storage as aName.wcxf, the name that importFile
		// looks for in the list.
		File file = new File(Environment.getExternalStorageDirectory(), aName + ".wcxf");
		assertEquals(1, WCXF_Utility.exportWCXF(mApp, file.getPath(), new ArrayList<>(Arrays.asList(card.mWCCardInfo.mCardID)), null));
		return file;
	}

	/** Starts a contact server, signs in as demo on Wi-Fi and writes the WCXF file aName; returns the server. */
	private ContactServer signedInWithFile(String aName) throws Exception {
		// The server is started before sign-in; the caller must stop it.
		ContactServer server = ContactServer.start(0, new File("stubs/server/accounts.txt"));
		signIn(server);
		connectWifi(mApp);
		wcxfFile(aName);
		return server;
	}

	/** Taps the file aName in the import's list and answers "No" to keeping the file's categories. */
	private static void importFile(Setting aSetting, String aName) throws InterruptedException {
		// Toasts are reset so that the later waits see only this import's messages.
		ShadowToast.reset();
		aSetting.findViewById(R.id.wcxf_linearlayout).performClick();
		AlertDialog list = shown(aSetting.getString(R.string.cardholder_import_wcxf_title));
		// Each row's view is built through the adapter to read its filename, and every row that
		// matches is clicked.
		for (int i = 0; i < list.getListView().getCount(); i++) {
			TextView row = list.getListView().getAdapter().getView(i, null, list.getListView()).findViewById(R.id.wcxf_item_filename);
			if (row.getText().toString().equals(aName + ".wcxf")) {
				shadowOf(list).clickOnItem(i);
			}
		}
		// Waits for the question about the file's categories and checks that its negative button
		// is the No label before pressing it.
		Button no = shown(aSetting.getString(R.string.use_origin_category)).getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(aSetting.getString(R.string.common_no_label), no.getText().toString());
		no.performClick();
	}

	/** Waits for the upload of an import started on aSetting, and runs the service that waits for the server's import. */
	private void uploadedAndImported(Setting aSetting) throws InterruptedException {
		String uploaded = aSetting.getString(R.string.common_file_uploaded_wait_sever);
		// The latest toast is the assertion message, so a timeout shows what appeared instead.
		assertTrue(ShadowToast.getTextOfLatestToast(), await(() -> uploaded.equals(ShadowToast.getTextOfLatestToast())));
		// The upload leaves an UploadWcxfService start recorded; Robolectric only records it, so
		// the test builds and runs the service itself.
		Intent poll = shadowOf(mApp).getNextStartedService();
		assertEquals(UploadWcxfService.class.getName(), poll.getComponent().getClassName());
		Robolectric.buildService(UploadWcxfService.class, poll).create().startCommand(0, 1);
		String done = aSetting.getString(R.string.setting_import_successful);
		assertTrue(await(() -> done.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void eachImportUploadsTheFileTappedAndItsCardsReachTheServer() throws Exception {
		ContactServer server = signedInWithFile("Lovelace");
		try {
			Setting setting = Robolectric.setupActivity(Setting.class);
			importFile(setting, "Lovelace");
			uploadedAndImported(setting);
			// The second file is written after the first import, so the list now also holds it.
			wcxfFile("Hopper");
			importFile(setting, "Hopper");
			uploadedAndImported(setting);
			NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
			// Reads the text of the first notification posted and compares it with
			// import_complete_result formatted with 1, 1 and 0.
			assertEquals(setting.getString(R.string.import_complete_result, 1, 1, 0),
					shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
			for (String name : new String[] { "Lovelace", "Hopper" }) {
				// A search on the server for each surname must find exactly one contact, so both
				// imports reached the server.
				WSContactSearchResult found = RestHelperV110.getInstance(mApp).searchContact(name, 10, 1);
				assertEquals(1, found.Total);
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void importShowsRetryWhenTheServerIsGone() throws Exception {
		// The server is stopped right after setup, so the upload finds nothing to talk to and the
		// retry question has to appear.
		signedInWithFile("Babbage").stop();
		Setting setting = Robolectric.setupActivity(Setting.class);
		importFile(setting, "Babbage");
		shown(setting.getString(R.string.setting_import_failed_ask_retry));
	}
}
