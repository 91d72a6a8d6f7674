package com.zenvetia.wcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.main.CardHolderFragmentActivity;
import com.zenvetia.bcr.worldcard.main.NewEditorActivity;
import com.zenvetia.bcr.worldcard.main.Setting;
import com.zenvetia.bcr.worldcard.main.StartApp;
import com.zenvetia.bcr.worldcard.main.WorldCard;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.LoginUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.server.ContactServer;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.ContactRepo;
import com.zenvetia.wcc.repo.DbAction;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContact;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSNameField;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSStringField;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in (online, kept, AD, offline, after a network error), the account's Setting items, sync
 * down and upload against the contact server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	private static final File ACCOUNTS = new File("stubs/server/accounts.txt");
	private ContactServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		mServer = ContactServer.start(0, ACCOUNTS);
		Global.mReLogin = Global.mIsShowChangePasswdDlg = false;
		// The device's storage, where card images are kept, is there, and so are this version's dictionaries.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceInfo.getInstance().setKernelVersion(mContext, mContext.getString(R.string.kernel_version_label));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Idles the main looper while the app's network threads work, until aDone holds (10 s at most). */
	private static boolean await(BooleanSupplier aDone) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			if (aDone.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return false;
	}

	/** Types aAccount and aPassword into the login screen aLogin and presses Login. */
	private static Activity signIn(Activity aLogin, String aAccount, String aPassword) {
		((EditText) aLogin.findViewById(R.id.AccountLogin_Account_EditText)).setText(aAccount);
		((EditText) aLogin.findViewById(R.id.AccountLogin_Password_EditText)).setText(aPassword);
		aLogin.findViewById(R.id.AccountLogin_Login_Button).performClick();
		return aLogin;
	}

	/** Signs in on aLogin as signIn does and waits for the card holder. */
	private static void signedIn(Activity aLogin, String aAccount, String aPassword) throws InterruptedException {
		signIn(aLogin, aAccount, aPassword);
		assertTrue(reaches(CardHolderFragmentActivity.class));
	}

	/** Whether the app goes on to activity aNext, waited for; the activities started before it are passed over. */
	private static boolean reaches(Class<? extends Activity> aNext) throws InterruptedException {
		return await(() -> {
			for (ShadowActivity.IntentForResult next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null; ) {
				if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(aNext.getName())) {
					return true;
				}
			}
			return false;
		});
	}

	/** Presses button aWhich of aDialog; its handler runs on the main looper. */
	private static void press(AlertDialog aDialog, int aWhich) {
		aDialog.getButton(aWhich).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest alert dialog once its message is aMessage, waited for. */
	private static AlertDialog alert(String aMessage) throws InterruptedException {
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& aMessage.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Signs in online as demo, adds aCount contacts to the server's Company/Sales and syncs down; returns their guids. */
	private List<String> syncedDown(int aCount) throws Exception {
		signedIn(StartApp.firstScreen(mServer), "demo", "demo123");
		List<String> guids = new ArrayList<>();
		while (guids.size() < aCount) {
			guids.add(annOnServer());
		}
		PreferenceInfo.getInstance().setIsWifiOnly(mContext, false);
		new UpdateManager(mContext).update(true);
		return guids;
	}

	/** Adds the contact Ann Lee (with an e-mail) to the server's Company/Sales; returns its guid. */
	private String annOnServer() {
		WSContact contact = new WSContact();
		contact.Names = new WSNameField[] { new WSNameField() };
		contact.Names[0].FirstName = "Ann";
		contact.Names[0].LastName = "Lee";
		contact.Emails = new WSStringField[] { new WSStringField() };
		contact.Emails[0].StrValue = "ann@example.com";
		String guid = UUID.randomUUID().toString();
		mServer.putContact(guid, mServer.getCategoryGuid("Company/Sales"), contact);
		return guid;
	}

	@Test
	public void onlineSignInIsKeptUntilLogOut() throws Exception {
		Activity login = StartApp.firstScreen(mServer);
		((CheckBox) login.findViewById(R.id.AccountLogin_KeepMeSignedIn_Toggle)).setChecked(true);
		signedIn(login, "demo", "demo123");
		// The next start signs in by itself (the start may already have followed it to the card holder).
		assertTrue(StartApp.firstScreen(mServer) instanceof CardHolderFragmentActivity || reaches(CardHolderFragmentActivity.class));
		// Setting's Log out: the card holder goes back to the login screen, which then waits for the user.
		ActivityController<CardHolderFragmentActivity> holder = Robolectric.buildActivity(CardHolderFragmentActivity.class).setup();
		Robolectric.setupActivity(Setting.class).findViewById(R.id.logout_linearlayout).performClick();
		press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		holder.pause().resume();
		assertTrue(reaches(WorldCard.class));
		assertFalse(LoginUtility.isKeepSignIn(mContext));
	}

	@Test
	public void wrongPasswordShowsServerRefusal() throws Exception {
		Activity login = signIn(StartApp.firstScreen(mServer), "demo", "wrong99");
		String refusal = WccUtilV110.translateRetCode(login, -181);
		assertTrue(await(() -> refusal.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void adAccountSignsInOnThePickedAdServer() throws Exception {
		Activity login = StartApp.firstScreen(mServer);
		login.findViewById(R.id.login_ad_account).performClick();
		((CheckBox) login.findViewById(R.id.AccountLogin_KeepMeSignedIn_Toggle)).setChecked(true);
		signIn(login, "ada", "ada123");
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf("Lab"));
		assertTrue(reaches(CardHolderFragmentActivity.class));
		// The next start signs in by itself on the saved AD server.
		assertTrue(StartApp.firstScreen(mServer) instanceof CardHolderFragmentActivity || reaches(CardHolderFragmentActivity.class));
	}

	@Test
	public void offlineSignInWithSavedAccountOnceServerIsGone() throws Exception {
		signedIn(StartApp.firstScreen(mServer), "demo", "demo123");
		Activity login = StartApp.firstScreen(mServer);
		mServer.stop();
		shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		signedIn(login, "demo", "demo123");
	}

	@Test
	public void offlineSignInAfterNetworkError() throws Exception {
		signedIn(StartApp.firstScreen(mServer), "demo", "demo123");
		Activity login = StartApp.firstScreen(mServer);
		// The server comes back answering its version but dropping every sign-in.
		File loginDown = File.createTempFile("accounts", ".txt");
		Files.write(loginDown.toPath(), "login-down".getBytes());
		int port = mServer.getPort();
		mServer.stop();
		mServer = ContactServer.start(port, loginDown);
		loginDown.delete();
		// The location typed as the user types it, without the closing "/".
		((EditText) login.findViewById(R.id.AccountLogin_URL_EditText)).setText("127.0.0.1:" + port);
		signIn(login, "demo", "demo123");
		press(alert(login.getString(R.string.offline_login_warning)), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(reaches(CardHolderFragmentActivity.class));
	}

	/** Signs in as newbie, answers the card holder's demand to change the password now and types the old and new password. */
	private Dialog demandedPasswordChangeTyped() throws Exception {
		signedIn(StartApp.firstScreen(mServer), "newbie", "start123");
		Robolectric.buildActivity(CardHolderFragmentActivity.class).setup();
		press(alert(mContext.getString(R.string.alert_change_passwd)), AlertDialog.BUTTON_NEGATIVE);
		Dialog change = ShadowDialog.getLatestDialog();
		((EditText) change.findViewById(R.id.edt_oldpasswd)).setText("start123");
		((EditText) change.findViewById(R.id.edt_newpasswd)).setText("fresh456");
		return change;
	}

	@Test
	public void passwordChangeTheServerDemands() throws Exception {
		Dialog change = demandedPasswordChangeTyped();
		((EditText) change.findViewById(R.id.edt_newpasswd_again)).setText("fresh456");
		change.findViewById(R.id.btn_confirm).performClick();
		assertTrue(await(() -> !change.isShowing()));
		// The server now takes the new password.
		signedIn(StartApp.firstScreen(mServer), "newbie", "fresh456");
	}

	@Test
	public void aPasswordChangeWithAFieldLeftEmptyEndsItsSpinner() throws Exception {
		Dialog change = demandedPasswordChangeTyped();
		change.findViewById(R.id.btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mContext.getString(R.string.alert_empty_text), ShadowToast.getTextOfLatestToast());
		// onEnd ends the spinner and closes this dialog (Robolectric's removeDialog dismisses nothing).
		assertFalse(change.isShowing());
	}

	@Test
	public void changedServerLocationTakesTheNextSignIn() throws Exception {
		signedIn(StartApp.firstScreen(mServer), "demo", "demo123");
		ActivityController<CardHolderFragmentActivity> holder = Robolectric.buildActivity(CardHolderFragmentActivity.class).setup();
		ContactServer moved = ContactServer.start(0, ACCOUNTS);
		mServer.stop();
		mServer = moved;
		Setting setting = Robolectric.setupActivity(Setting.class);
		setting.findViewById(R.id.server_linearlayout).performClick();
		AlertDialog location = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(location).getView()).setText("127.0.0.1:" + moved.getPort());
		press(location, AlertDialog.BUTTON_NEGATIVE);
		holder.pause().resume();
		assertTrue(reaches(WorldCard.class));
		Activity login = Robolectric.buildActivity(WorldCard.class).setup().get();
		assertEquals("https://127.0.0.1:" + moved.getPort(),
				((EditText) login.findViewById(R.id.AccountLogin_URL_EditText)).getText().toString());
		signedIn(login, "demo", "demo123");
	}

	@Test
	public void syncOfMoreThanOnePageBringsEveryContact() throws Exception {
		for (String guid : syncedDown(150)) {
			assertTrue(ContactRepo.getInstance(mContext).isContactExist(guid));
		}
	}

	@Test
	public void editedLocalCardIsUploaded() throws Exception {
		String guid = syncedDown(1).get(0);
		DbAction db = DbAction.getInstance(mContext);
		WCXF_CardModel card = db.getCardModel(guid);
		for (WCXF_CardModel.WCCardField f : card.mWCCardField) {
			if (f.mFieldType == 7) {
				f.mFieldValue = "ann@new.example";
			}
		}
		db.saveCardModel(card);
		UploadContactService upload = Robolectric.buildIntentService(UploadContactService.class).create().get();
		// It runs in the foreground on a channel there is, as Android 8 and later require.
		NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(notifications.getNotificationChannel(shadowOf(upload).getLastForegroundNotification().getChannelId()));
		upload.onHandleIntent(new Intent());
		assertEquals("ann@new.example", mServer.getContact(guid).Emails[0].StrValue);
	}

	@Test
	public void newLocalCardWithFrontImageIsUploaded() throws Exception {
		signedIn(StartApp.firstScreen(mServer), "demo", "demo123");
		// A card typed by hand on the "not yet uploaded" group, its front image taken, saved here only.
		Global.mDefaultGroupID = "4";
		CommonUtility.initCardModel();
		Global.mEditorMode = 0;
		Global.mUpdateOption = 0;
		byte[] front = { 1, 2, 3, 4 };
		CommonUtility.getCardModel().mWCCardRecogInfo.mCardImageFront = front;
		NewEditorActivity editor = Robolectric.buildActivity(NewEditorActivity.class).setup().get();
		((EditText) editor.findViewById(R.id.linearLayout_FieldList).findViewById(R.id.data2)).setText("Grace");
		editor.findViewById(R.id.frameLayout_SaveButton).performClick();
		assertTrue(await(editor::isFinishing));
		String guid = CommonUtility.getCardModel().mWCCardInfo.mCardID;
		ContactRepo repo = ContactRepo.getInstance(mContext);
		assertEquals(guid, repo.getPrepareUploadPairs().get(0).cardId);

		Robolectric.buildIntentService(UploadContactService.class).create().get().onHandleIntent(new Intent());
		WSContact uploaded = mServer.getContact(guid);
		assertEquals("Grace", uploaded.Names[0].FirstName);
		assertEquals(1, uploaded.ContactImageInfos[0].ImageType);
		assertEquals(String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(front))),
				uploaded.ContactImageInfos[0].SHA1);
		assertTrue(repo.getPrepareUploadPairs().isEmpty());
	}

	@Test
	public void contactWithImageAddedOnServerAfterFirstSyncComesAtTheNextSync() throws Exception {
		signedIn(StartApp.firstScreen(mServer), "demo", "demo123");
		Global.mDefaultGroupID = "1";
		CardHolderFragmentActivity holder = Robolectric.buildActivity(CardHolderFragmentActivity.class).setup().get();
		ListView list = (ListView) holder.findViewById(R.id.cardholder_list);
		// The sync the card holder started on opening runs; the server's contact is added a second later.
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), sync.getComponent().getClassName());
		Robolectric.buildIntentService(UpdateService.class, sync).create().get().onHandleIntent(sync);
		Thread.sleep(1000);
		String guid = annOnServer();
		byte[] front = { 5, 6, 7 };
		mServer.putImage(guid, 1, front);
		Robolectric.buildIntentService(UpdateService.class, sync).create().get().onHandleIntent(sync);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, ContactImageRepoV110.getInstance(mContext).getContactImageInfos(UUID.fromString(guid), 0, 0).size());
		assertArrayEquals(front, Files.readAllBytes(new File(ContactImageRepoV110.getInstance(mContext).getContactImagePath(guid, 1)).toPath()));
		boolean listed = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			listed |= ((CardInfoItem) list.getAdapter().getItem(i)).getCardID().equals(guid);
		}
		assertTrue(listed);
	}
}
