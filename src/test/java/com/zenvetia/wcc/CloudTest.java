package com.zenvetia.wcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.main.StartApp;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.server.ContactServer;
import com.zenvetia.wcc.repo.ContactRepo;
import com.zenvetia.wcc.repo.DbAction;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContact;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSNameField;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSStringField;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in, sync down and upload against the contact server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	private ContactServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		mServer = ContactServer.start(0, new File("stubs/server/accounts.txt"));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Idles the main looper while the app's network threads work, until aDone holds (30 s at most). */
	private static boolean await(BooleanSupplier aDone) throws InterruptedException {
		for (int i = 0; i < 600 && !aDone.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(50_000_000L); // a real pause: the sandbox makes Thread.sleep a clock step
		}
		return aDone.getAsBoolean();
	}

	/** Types demo and aPassword into the login screen and presses Login. */
	private static Activity signIn(Activity aLogin, String aPassword) {
		((EditText) aLogin.findViewById(R.id.AccountLogin_Account_EditText)).setText("demo");
		((EditText) aLogin.findViewById(R.id.AccountLogin_Password_EditText)).setText(aPassword);
		aLogin.findViewById(R.id.AccountLogin_Login_Button).performClick();
		return aLogin;
	}

	/** The activity aScreen goes on to, waited for. */
	private static String next(Activity aScreen) throws InterruptedException {
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		await(() -> (next[0] = shadowOf(aScreen).getNextStartedActivityForResult()) != null);
		return next[0] == null ? null : next[0].intent.getComponent().getClassName();
	}

	/** Signs in online as demo, adds a contact to the server's Company/Sales and syncs down; returns its guid. */
	private String syncedDown() throws Exception {
		next(signIn(StartApp.firstScreen(mServer), "demo123"));
		WSContact contact = new WSContact();
		contact.Names = new WSNameField[] { new WSNameField() };
		contact.Names[0].FirstName = "Ann";
		contact.Names[0].LastName = "Lee";
		contact.Emails = new WSStringField[] { new WSStringField() };
		contact.Emails[0].StrValue = "ann@example.com";
		String guid = UUID.randomUUID().toString();
		mServer.putContact(guid, mServer.getCategoryGuid("Company/Sales"), contact);
		PreferenceInfo.getInstance().setIsWifiOnly(mContext, false);
		new UpdateManager(mContext).update(true);
		return guid;
	}

	@Test
	public void wrongPasswordShowsServerRefusal() throws Exception {
		Activity login = signIn(StartApp.firstScreen(mServer), "wrong99");
		String refusal = WccUtilV110.translateRetCode(login, -181);
		assertTrue(await(() -> refusal.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void syncDownBringsServerContactIntoSqlite() throws Exception {
		assertTrue(ContactRepo.getInstance(mContext).isContactExist(syncedDown()));
	}

	@Test
	public void editedLocalCardIsUploaded() throws Exception {
		String guid = syncedDown();
		DbAction db = DbAction.getInstance(mContext);
		WCXF_CardModel card = db.getCardModel(guid);
		for (WCXF_CardModel.WCCardField f : card.mWCCardField) {
			if (f.mFieldType == 7) {
				f.mFieldValue = "ann@new.example";
			}
		}
		db.saveCardModel(card);
		Robolectric.buildIntentService(UploadContactService.class).create().get().onHandleIntent(new Intent());
		assertEquals("ann@new.example", mServer.getContact(guid).Emails[0].StrValue);
	}
}
