/*
 * Robolectric tests for the card holder's company tab and for PublicGroupManageActivity, the
 * category screen, run against a ContactServer started for each test from a temporary accounts
 * file. Each test puts contacts on the server and signs in through the login screen to get the
 * Intent that starts CardHolderFragmentActivity. It builds the activity from that Intent, then
 * waits with SettingTest.await for background loads to reach the list adapter. Checks read both
 * the server (category guids, contacts) and the local SQLite data.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.server.ContactServer;
import com.zenvetia.wcc.RestHelperV110;
import com.zenvetia.wcc.UpdateManager;
import com.zenvetia.wcc.model.PublicCategory;
import com.zenvetia.wcc.repo.PublicCategoryRepo;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Common.WSImageType;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContact;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSNameField;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImage;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiAddImageRequest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The card holder's company tab and category screen against the contact server stand-in, signed
 * in as demo (own category Company/Sales) through the login screen: the server's cards paged with
 * thumbnails, the server search and the camera button, moving a card to another category, and
 * category management.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyCardsTest {
	/**
	 * Started in setUp and stopped in tearDown, so each test has its own server and contacts.
	 */
	private ContactServer mServer;
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		File accounts = File.createTempFile("accounts", ".txt");
		// Four categories, plus a demo account rooted at Company/Sales with Company and
		// Company/Sales as favourites.
		Files.write(accounts.toPath(), String.join("\n", "category Company", "category Company/Sales",
		"category Company/Support", "category Company/Archive",
				"account demo demo123 root=Company/Sales favorites=Company,Company/Sales").getBytes());
		mServer = ContactServer.start(0, accounts);
		// The temporary file is removed as soon as the server has started from it.
		accounts.delete();
		// The card holder shows the company tab on the account's own category.
		Global.CURRENT_FRAGMENT = Global.PUBLIC_CARDS;
		// An empty default group and zero sort settings start the tab from a known state.
		Global.mDefaultPublicGroupID = "";
		Global.mDefaultSortType = 0;
		Global.mSortLanguage = 0;
		// Connects Wi-Fi through SettingTest's helper before anything syncs.
		SettingTest.connectWifi(mContext);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Adds a contact of first name aFirst to Company/Sales; returns its guid. */
	private String putCard(String aFirst) {
		// Every contact gets the last name Lee, so the first name alone sets the sort order and
		// the letter headers.
		WSContact contact = new WSContact();
		contact.Names = new WSNameField[] { new WSNameField() };
		contact.Names[0].FirstName = aFirst;
		contact.Names[0].LastName = "Lee";
		// A random guid keeps repeated calls from clashing on the server.
		String guid = java.util.UUID.randomUUID().toString();
		mServer.putContact(guid, mServer.getCategoryGuid("Company/Sales"), contact);
		return guid;
	}

	/** Signs in as demo through the login screen; returns the start of the card holder it opens. */
	private Intent signIn() throws Exception {
		Activity login = StartApp.firstScreen(mServer);
		((EditText) login.findViewById(R.id.AccountLogin_Account_EditText)).setText("demo");
		((EditText) login.findViewById(R.id.AccountLogin_Password_EditText)).setText("demo123");
		((EditText) login.findViewById(R.id.AccountLogin_URL_EditText)).setText("127.0.0.1:" + mServer.getPort());
		// Earlier starts are cleared so that the next started activity is the one sign-in
		// produced.
		shadowOf(login).clearNextStartedActivities();
		login.findViewById(R.id.AccountLogin_Login_Button).performClick();
		// A one-element array lets the lambda keep the intent it reads.
		Intent[] next = new Intent[1];
		assertTrue(SettingTest.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
		assertEquals(CardHolderFragmentActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Opens the card holder and waits for the company list's first page. */
	private static ListView openCompanyList(CardHolderFragmentActivity aActivity) throws Exception {
		ListView list = (ListView) aActivity.findViewById(R.id.cardholder_list);
		// The adapter is empty until the first page arrives from the server.
		assertTrue(SettingTest.await(() -> list.getAdapter().getCount() > 0));
		return list;
	}

	private static TextView rowName(ListView aList, int aPosition) {
		// getView builds a new row for the position each time, so the text reflects the adapter's
		// current data.
		return (TextView) aList.getAdapter().getView(aPosition, null, aList).findViewById(R.id.cardholder_item_name);
	}

	@Test
	public void companyTabPagesServerCardsWithThumbnailsAndSearches() throws Exception {
		String ann = putCard("Ann");
		putCard("Bob");
		// 22 contacts in all: Ann, Bob and Zed01 to Zed20.
		for (int i = 1; i <= 20; i++) {
			putCard(String.format("Zed%02d", i));
		}
		Intent cardHolder = signIn();
		// Ann's front image, added through the app's own client.
		BufferedImage picture = new BufferedImage(400, 240, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		WSContactImage image = new WSContactImage();
		image.ContactGuid = new WSGuid(ann);
		image.ImageType = WSImageType.FrontCard;
		image.CreatedTimeUTC = image.ModifiedTimeUTC = new WSDateTime(new Date());
		image.RawData = Base64.getEncoder().encodeToString(png.toByteArray());
		WSMultiAddImageRequest add = new WSMultiAddImageRequest();
		add.Images = new WSContactImage[] { image };
		// The image goes up through RestHelperV110, the same client the app uses, after sign-in so
		// its session exists.
		assertTrue(RestHelperV110.getInstance(mContext).addImages(add).Success);

		CardHolderFragmentActivity activity = Robolectric.buildActivity(CardHolderFragmentActivity.class, cardHolder).setup().get();
		ListView list = openCompanyList(activity);
		// Page one: 20 cards under the letters A, B and Z.
		assertEquals(23, list.getAdapter().getCount());
		assertTrue(rowName(list, 1).getText().toString().contains("Ann"));
		ImageView thumbnail = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.cardholder_item_image);
		// The thumbnail counts as loaded only when it is a bitmap not created from a resource
		// (resource id -1).
		assertTrue(SettingTest.await(() -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& shadowOf(thumbnail.getDrawable()).getCreatedFromResId() == -1));
		// Scrolling to the end fetches page two.
		list.setSelection(22);
		assertTrue(SettingTest.await(() -> list.getAdapter().getCount() == 25));

		EditText search = (EditText) activity.findViewById(R.id.cardholder_search_edit);
		search.setText("bob");
		// The editor action runs the search; the result is header B and Bob, 2 rows.
		search.onEditorAction(0);
		assertTrue(SettingTest.await(() -> list.getAdapter().getCount() == 2));
		assertTrue(rowName(list, 1).getText().toString().contains("Bob"));

		// The camera button opens the camera for a front side; the tab's multi-select still works.
		Global.mHasRearCam = true;
		activity.findViewById(R.id.cardholder_button_quick_camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Camera.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.cardholder_button_manage).performClick();
		// Manage mode shows a checkbox on each card row.
		assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.cardholder_item_checkbox).getVisibility() == View.VISIBLE);
	}

	/** The position of the category row aName in the category screen's list, or -1. */
	private static int row(PublicGroupManageActivity aScreen, String aName) {
		ListView list = (ListView) aScreen.findViewById(R.id.public_group_manager_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Adapter items are PublicCategory objects and are matched on name; -1 means the row
			// is not shown yet.
			if (aName.equals(((PublicCategory) list.getAdapter().getItem(i)).name)) {
				return i;
			}
		}
		return -1;
	}

	/** Opens the category screen the card holder started, showing the subcategories of Company. */
	private static PublicGroupManageActivity openCategories(Intent aStart) throws Exception {
		assertEquals(PublicGroupManageActivity.class.getName(), aStart.getComponent().getClassName());
		PublicGroupManageActivity screen = Robolectric.buildActivity(PublicGroupManageActivity.class, aStart).setup().get();
		// The tree opens at the shown category's parent when SQLite knows it, else at the root, where
		// Company's arrow opens its subcategories.
		assertTrue(SettingTest.await(() -> row(screen, "Support") >= 0 || row(screen, "Company") >= 0));
		if (row(screen, "Support") < 0) {
			ListView list = (ListView) screen.findViewById(R.id.public_group_manager_list);
			// Company's arrow (public_group_next) opens its subcategories.
			list.getAdapter().getView(row(screen, "Company"), null, list).findViewById(R.id.public_group_next).performClick();
		}
		assertTrue(SettingTest.await(() -> row(screen, "Support") >= 0));
		return screen;
	}

	/** The category of the card aGuid in SQLite. */
	private String localCategory(String aGuid) {
		Cursor cursor = WCXF_Utility.getSQLiteDatabase(mContext, false).rawQuery("SELECT PublicCategory FROM Contact WHERE CardID=?",
				new String[] { aGuid });
		try {
			// Returns null when SQLite has no Contact row for aGuid; the cursor is closed in every
			// case.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void movingASelectedCardPutsItInTheOtherCategory() throws Exception {
		String ann = putCard("Ann");
		putCard("Bob");
		Intent cardHolder = signIn();
		// The Wi-Fi-only switch is turned off before the update so the sync can run on any
		// network.
		PreferenceInfo.getInstance().setIsWifiOnly(mContext, false);
		// The sync brings both cards into SQLite, so Ann's local category can be checked before
		// and after the move.
		new UpdateManager(mContext).update(true);
		assertEquals(mServer.getCategoryGuid("Company/Sales"), localCategory(ann));
		CardHolderFragmentActivity activity = Robolectric.buildActivity(CardHolderFragmentActivity.class, cardHolder).setup().get();
		ListView list = openCompanyList(activity);

		activity.findViewById(R.id.cardholder_button_manage).performClick();
		// Row 1 is Ann, after header A; in manage mode the click selects her.
		list.getAdapter().getView(1, null, list).performClick();
		activity.findViewById(R.id.cardholder_button_move).performClick();
		// Move starts the category screen for a result, which is passed back below as if it had
		// finished.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		PublicGroupManageActivity screen = openCategories(pick.intent);
		ListView groups = (ListView) screen.findViewById(R.id.public_group_manager_list);
		groups.performItemClick(null, row(screen, "Support"), 0);
		// Hands the picker's result intent back to the card holder, which then moves the selected
		// card.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

		String support = mServer.getCategoryGuid("Company/Support");
		assertTrue(SettingTest.await(() -> support.equals(localCategory(ann))));
		// The server lists only Bob in Company/Sales now.
		assertTrue(SettingTest.await(() -> list.getAdapter().getCount() == 2));
		assertTrue(rowName(list, 1).getText().toString().contains("Bob"));
	}

	/** Long-presses the row aName and picks item aWhich of its menu. */
	private static void longPress(PublicGroupManageActivity aScreen, String aName, int aWhich) {
		ListView list = (ListView) aScreen.findViewById(R.id.public_group_manager_list);
		// Calls the handler directly with a null view. Menu items used here are 0 usual category,
		// 1 rename or delete and 2 new subcategory.
		aScreen.onItemLongClick(list, null, row(aScreen, aName), 0);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(aWhich);
	}

	/** Types aText into the shown name dialog and presses aButton. */
	private static void answer(String aText, int aButton) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A null aText leaves the dialog's text as it is, for dialogs that only need a button
		// pressed.
		if (aText != null) {
			((EditText) shadowOf(dialog).getView()).setText(aText);
		}
		dialog.getButton(aButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void categoriesAreManagedOnTheServer() throws Exception {
		putCard("Ann");
		CardHolderFragmentActivity activity = Robolectric.buildActivity(CardHolderFragmentActivity.class, signIn()).setup().get();
		openCompanyList(activity);
		long now = System.currentTimeMillis();
		activity.findViewById(R.id.cardholder_main_group).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		PublicGroupManageActivity screen = openCategories(shadowOf(activity).getNextStartedActivity());

		// Rename Support to Service, then delete it.
		longPress(screen, "Support", 1);
		// The negative button confirms the new name; the wait also covers the dialog closing.
		answer("Service", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(SettingTest.await(() -> mServer.getCategoryGuid("Company/Service") != null && row(screen, "Service") >= 0
				&& !ShadowDialog.getLatestDialog().isShowing()));
		longPress(screen, "Service", 1);
		// In the rename dialog the neutral button asks for deletion, and the next dialog's
		// negative button confirms it.
		answer(null, DialogInterface.BUTTON_NEUTRAL);
		answer(null, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(SettingTest.await(() -> mServer.getCategoryGuid("Company/Service") == null));

		// Archive becomes a favourite (its star) and a usual category (its menu's first item).
		ListView list = (ListView) screen.findViewById(R.id.public_group_manager_list);
		// The star on the row's view marks Archive as a favourite; the repo's favoriteId shows it
		// was stored.
		list.getAdapter().getView(row(screen, "Archive"), null, list).findViewById(R.id.public_group_favorite).performClick();
		String archive = mServer.getCategoryGuid("Company/Archive");
		assertTrue(SettingTest.await(() -> PublicCategoryRepo.getInstance(mContext).getPublicCategory(archive).favoriteId != null));
		longPress(screen, "Archive", 0);
		assertTrue(SettingTest.await(() -> PublicCategoryRepo.getInstance(mContext).getPublicCategory(archive).usualId != null
				&& !ShadowDialog.getLatestDialog().isShowing()));

		// New subcategories of Sales: the first opens Sales; back at Company, the same name again
		// is refused, and the retry in the same dialog adds under Sales.
		longPress(screen, "Sales", 2);
		// Creating Leads also opens Sales, which is why the test goes back to Company next.
		answer("Leads", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(SettingTest.await(() -> mServer.getCategoryGuid("Company/Sales/Leads") != null
				&& !ShadowDialog.getLatestDialog().isShowing()));
		screen.findViewById(R.id.linearLayout_back_button).performClick();
		assertTrue(SettingTest.await(() -> row(screen, "Sales") >= 0));
		longPress(screen, "Sales", 2);
		// The same name is refused and the dialog stays open, so Deals is typed into that dialog.
		answer("Leads", DialogInterface.BUTTON_NEGATIVE);
		answer("Deals", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(SettingTest.await(() -> mServer.getCategoryGuid("Company/Sales/Deals") != null));

		// A name of two words that ends in "s".
		screen.findViewById(R.id.linearLayout_back_button).performClick();
		assertTrue(SettingTest.await(() -> row(screen, "Sales") >= 0));
		longPress(screen, "Sales", 2);
		// A two-word name with a space, which appears unchanged in the server's category path.
		answer("Key Accounts", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(SettingTest.await(() -> mServer.getCategoryGuid("Company/Sales/Key Accounts") != null));
	}
}
