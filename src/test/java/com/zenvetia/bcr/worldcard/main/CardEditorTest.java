/*
 * Drives the card editor under Robolectric: each test prepares global state and a card model,
 * opens NewEditorActivity either directly or through the viewer's first sheet item, changes fields
 * through the real views, and leaves by Save, the Back dialog or the server's conflict dialog. It
 * then reads the result back from DbAction, the image file or the ContactServer. The view helpers
 * share one recursive search, field, which hinted and shown narrow by hint or by text, while inRow
 * climbs from a found field to its row. Each test starts after CardViewerTest's process setup and
 * ends with newProcess and a cleared mPublicRootGroupID.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.server.ContactServer;
import com.zenvetia.wcc.WSModelConvertV110;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.DbAction;
import com.zenvetia.wcc.repo.PublicCategoryRepo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Predicate;

/**
 * The card editor: a card made by hand is saved; an edited card is saved here or on the server (over a
 * conflicting change when asked); a discarded edit puts the card back as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class CardEditorTest {
	/**
	 * The Robolectric application, used for string resources and as the context for the database,
	 * image repository and storage paths.
	 */
	private final Context mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		CardViewerTest.setUpProcess();
	}

	@After
	public void tearDown() {
		// mPublicRootGroupID is a static that some tests here set; clearing it keeps the next test
		// from starting with that category.
		CardViewerTest.newProcess();
		Global.mPublicRootGroupID = "";
	}

	/**
	 * Looks the id up only inside the field list, so an id used elsewhere in the layout is not
	 * matched; the first match in the list wins, e.g. data2 of the first row.
	 */
	private static void type(NewEditorActivity aEditor, int aId, String aText) {
		((EditText) aEditor.findViewById(R.id.linearLayout_FieldList).findViewById(aId)).setText(aText);
	}

	@Test
	public void aCardMadeByHandIsSaved() throws Exception {
		// The account's own category, as sign-in records it.
		Global.mDefaultGroupID = "1";
		Global.mPublicRootGroupID = CardViewerTest.writableCategory(mApp);
		CommonUtility.initCardModel();
		Global.mEditorMode = 0;
		Global.mUpdateOption = 0;
		// setup() runs the activity through create, start and resume, so the field list is built
		// from the card model that initCardModel has just made.
		NewEditorActivity editor = Robolectric.buildActivity(NewEditorActivity.class).setup().get();
		type(editor, R.id.data2, "Grace");
		type(editor, R.id.data4, "Hopper");
		editor.findViewById(R.id.frameLayout_SaveButton).performClick();
		// The card is read only after the editor has finished, which the test takes as the point
		// where the save is done.
		CardViewerTest.waitFor(editor::isFinishing);

		// getCardModel() still holds the card the editor worked on, so its ID is the key for
		// reading the saved copy.
		WCXF_CardModel saved = DbAction.getInstance(mApp).getCardModel(CommonUtility.getCardModel().mWCCardInfo.mCardID);
		// The display name joins first and last name with a space: "Grace" and "Hopper" give
		// "Grace Hopper".
		assertEquals("Grace Hopper", saved.mWCCardInfo.mDisplayName);
	}

	/** The view aId of the row that holds aField. */
	private static <T extends View> T inRow(View aField, int aId) {
		// Climbs parent by parent until the nearest ancestor holds aId; e.g. from the company
		// field "Navy" up to its row, whose data4 is the job title.
		View row = aField;
		while (row.findViewById(aId) == null) {
			row = (View) row.getParent();
		}
		return row.findViewById(aId);
	}

	/** The editor's field hinted aHint. */
	private static EditText hinted(View aView, String aHint) {
		// String.valueOf turns a null hint into "null", so a field without a hint never matches a
		// real label.
		return field(aView, f -> aHint.equals(String.valueOf(f.getHint())));
	}

	@Test
	public void aNewCardKeepsItsIdTypedTextAndOwnFieldIdsThroughEachRebuild() throws Exception {
		Global.mDefaultGroupID = "1";
		Global.mPublicRootGroupID = CardViewerTest.writableCategory(mApp);
		CommonUtility.initCardModel();
		Global.mEditorMode = 0;
		Global.mUpdateOption = 0;
		ActivityController<NewEditorActivity> controller = Robolectric.buildActivity(NewEditorActivity.class).setup();
		NewEditorActivity editor = controller.get();
		View list = editor.findViewById(R.id.linearLayout_FieldList);
		String cardID = CommonUtility.getCardModel().mWCCardInfo.mCardID;
		type(editor, R.id.data2, "Grace");
		// Each added row rebuilds the screen.
		editor.mAddOrganizationListener.onClick(null);
		// Fields are looked up again after each add rather than kept, since each add rebuilds the
		// screen.
		hinted(list, mApp.getString(R.string.common_company_label)).setText("Navy");
		editor.mAddPhoneListener.onClick(null);
		hinted(list, mApp.getString(R.string.common_phone_label)).setText("+1 555 0100");
		// The job title sits in the same row as the company, reached by climbing from the "Navy"
		// field to the view that holds data4.
		EditText jobTitle = inRow(shown(list, "Navy"), R.id.data4);
		jobTitle.setText("Rear Admiral");
		// A profile photo is chosen, and the screen comes back without one.
		editor.findViewById(R.id.frameLayout_ProfileArea).performClick();
		pick(mApp.getString(R.string.Data_ChoosePhoto));
		// Choosing a photo leaves the editor; this pause-to-resume cycle brings it back with no
		// photo, and the typed text must survive it.
		controller.pause().stop().restart().start().resume();
		// The category picker is opened and left without a pick.
		shown(list, "+1 555 0100").setText("+1 555 0199");
		list.findViewById(R.id.frameLayout_ActionButton).performClick();
		// The category picker returns here with no result, so the screen comes back with the card
		// unchanged.
		controller.pause().stop().restart().start().resume();

		assertTrue(shown(list, "+1 555 0199") != null);
		WCXF_CardModel model = CommonUtility.getCardModel();
		// Each field keeps its own ID: for 4 fields with IDs 1, 2, 3, 3 the distinct count is 3,
		// not 4, and the check fails.
		assertEquals(model.mWCCardField.size(), model.mWCCardField.stream().mapToInt(f -> f.mFieldID).distinct().count());
		editor.findViewById(R.id.frameLayout_SaveButton).performClick();
		CardViewerTest.waitFor(editor::isFinishing);

		// cardID was read before any editing, so this lookup also shows that the new card kept the
		// ID it started with.
		WCXF_CardModel saved = DbAction.getInstance(mApp).getCardModel(cardID);
		assertEquals("Grace", first(saved, WCXF.WC_FieldType.WC_FT_Name).mData2);
		assertEquals("Rear Admiral", first(saved, WCXF.WC_FieldType.WC_FT_JobTitle).mFieldValue);
	}

	@Test
	public void discardAfterChangingTheImageRestoresTheFrontImage() throws Exception {
		String cardID = CardViewerTest.saveCard(mApp);
		WCXF_CardModel model = CommonUtility.getCardModel();
		// The original front image, {1, 2, 3}, is stored for the card before the editor opens, so
		// the editor starts from it.
		byte[] front = { 1, 2, 3 };
		model.mWCCardInfo.mCardID = cardID;
		model.mWCCardRecogInfo.mCardImageFront = front;
		ContactImageRepoV110.getInstance(mApp).createImage(model, "Front.jpg");
		NewViewerActivity viewer = CardViewerTest.openViewer(mApp, cardID);
		// Sheet item 0 is the viewer's Edit; the intent it starts is replayed into buildActivity,
		// so the editor gets the viewer's extras.
		CardViewerTest.sheetItem(viewer, 0);
		NewEditorActivity editor = Robolectric.buildActivity(NewEditorActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();

		// A new front image (as the camera writes it) and a new first name.
		model = CommonUtility.getCardModel();
		model.mWCCardRecogInfo.mCardImageFront = new byte[] { 9 };
		// The new bytes {9} are written under the same name, as the camera does during editing.
		ContactImageRepoV110.getInstance(mApp).createImage(model, "Front.jpg");
		type(editor, R.id.data2, "Augusta");
		// Back with an unsaved change asks whether to discard; its positive button discards.
		editor.findViewById(R.id.frameLayout_BackButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CardViewerTest.waitFor(editor::isFinishing);

		File frontFile = new File(CommonUtility.getStorageCardDirectory(mApp), cardID + "Front.jpg");
		// Discarding undoes both the stored file and the model's bytes, back to {1, 2, 3}, and the
		// first name goes back to the saved "Ada".
		assertArrayEquals(front, Files.readAllBytes(frontFile.toPath()));
		model = CommonUtility.getCardModel();
		assertArrayEquals(front, model.mWCCardRecogInfo.mCardImageFront);
		assertEquals("Ada", model.mWCCardField.get(0).mData2);
	}

	/** Opens the saved card in the viewer and taps its Edit. */
	private NewEditorActivity edit(String aCardID) {
		NewViewerActivity viewer = CardViewerTest.openViewer(mApp, aCardID);
		CardViewerTest.sheetItem(viewer, 0);
		return Robolectric.buildActivity(NewEditorActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
	}

	/** The editor's first field that aWanted takes, found in aView. */
	private static EditText field(View aView, Predicate<EditText> aWanted) {
		// Depth-first in child order: the view itself is tested before its children, and the first
		// match wins; null when nothing matches.
		if (aView instanceof EditText && aWanted.test((EditText) aView))
			return (EditText) aView;
		// The loop condition doubles as the type check, so a view that is not a ViewGroup runs no
		// iterations.
		for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++) {
			EditText found = field(((ViewGroup) aView).getChildAt(i), aWanted);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The editor's field showing aText. */
	private static EditText shown(View aView, String aText) {
		// The whole text must match exactly: "+1 555 0100" finds only a field showing exactly that
		// text.
		return field(aView, f -> aText.equals(f.getText().toString()));
	}

	/** Picks the item aItem of the list dialog on top. */
	private static void pick(String aItem) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Items are matched by their full shown text, and the position follows the dialog's own
		// item order.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(aItem));
	}

	/** Leaves the editor with "Save" (an edited card has no save button). */
	private static void saveOnLeaving(NewEditorActivity aEditor) {
		// On an edited card Back asks whether to save, and the negative button saves; in the
		// discard flow the positive button throws the edit away.
		aEditor.findViewById(R.id.frameLayout_BackButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	private static WCXF_CardModel.WCCardField first(WCXF_CardModel aModel, int aType) {
		// The first field of the type in list order; get() throws NoSuchElementException when
		// there is none, which fails the test.
		return aModel.mWCCardField.stream().filter(f -> f.mFieldType == aType).findFirst().get();
	}

	@Test
	public void editedFieldLabelDateCountryAndCategoryAreSavedLocally() throws Exception {
		// A card kept on this device only.
		WCXF_CardModel model = CardViewerTest.card(mApp);
		// An anniversary date and a work address whose country is kept both as a name (mData5) and
		// as a code (mData6).
		CardViewerTest.field(model, WCXF.WC_FieldType.WC_FT_Date, WCXF.WC_FT_DateSubtype.WC_FT_DS_Anniversary, "1835-07-08 00:00:00");
		WCXF_CardModel.WCCardField address = CardViewerTest.field(model, WCXF.WC_FieldType.WC_FT_Address, WCXF.WC_FT_AddressSubtype.WC_FT_AS_Work, "12 Main St");
		address.mData5 = "United States";
		address.mData6 = "US";
		model.mWCCardInfo.mCategoryID = CardViewerTest.writableCategory(mApp);
		// Written straight to SQLite rather than through the editor, so the editor opens a card
		// already saved locally.
		WCXF_Utility.saveFieldToDatabase(mApp, WCXF_Utility.getSQLiteDatabase(mApp, true), model, false, null, false, false);
		String otherCategory = CardViewerTest.writableCategory(mApp);
		NewEditorActivity editor = edit(model.mWCCardInfo.mCardID);
		View list = editor.findViewById(R.id.linearLayout_FieldList);

		shown(list, "Ada").setText("Augusta");
		// The phone's subtype spinner is two parents up from its text field, inside the same row.
		Spinner label = ((View) shown(list, "+1 555 0100").getParent().getParent()).findViewById(R.id.spinner_SubType);
		// Selects by the adapter position of the localized Work label rather than by a fixed
		// index.
		label.setSelection(((ArrayAdapter<String>) label.getAdapter()).getPosition(mApp.getString(R.string.common_work_label)));
		// The stored "1835-07-08 00:00:00" is shown without its time, as "1835-07-08".
		shown(list, "1835-07-08").performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so (1843, 6, 10) is 10 July 1843, saved as "1843-07-10
		// ...".
		picker.updateDate(1843, 6, 10);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets any work the date button posted to the main looper run before the next step.
		shadowOf(Looper.getMainLooper()).idle();
		shown(list, "United States").performClick();
		// Picking Germany is followed by a second list, answered with the recognition language
		// whose table entry is 3.
		pick("Germany");
		pick(Global.mSupportRecogLangName.get(Global.mSupportRecogLangTable.indexOf(3)));
		list.findViewById(R.id.frameLayout_ActionButton).performClick();
		Intent categoryPicker = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(PublicGroupManageActivity.class.getName(), categoryPicker.getComponent().getClassName());
		// Hands back RESULT_OK with SelectedGroupId set to the other category, as the picker
		// would.
		shadowOf(editor).receiveResult(categoryPicker, Activity.RESULT_OK, new Intent().putExtra("SelectedGroupId", otherCategory));
		saveOnLeaving(editor);
		CardViewerTest.waitFor(editor::isFinishing);

		WCXF_CardModel saved = DbAction.getInstance(mApp).getCardModel(model.mWCCardInfo.mCardID);
		assertEquals("Augusta", first(saved, WCXF.WC_FieldType.WC_FT_Name).mData2);
		assertEquals(WCXF.WC_FT_PhoneSubtype.WC_FT_PS_Work, first(saved, WCXF.WC_FieldType.WC_FT_Phone).mFieldSubtype);
		String date = first(saved, WCXF.WC_FieldType.WC_FT_Date).mFieldValue;
		// Only the date part is checked; the time after the space is left open.
		assertTrue(date, date.startsWith("1843-07-10 "));
		// The one pick of "Germany" sets both the country code and the name.
		assertEquals("DE", first(saved, WCXF.WC_FieldType.WC_FT_Address).mData6);
		assertEquals("Germany", first(saved, WCXF.WC_FieldType.WC_FT_Address).mData5);
		assertEquals(otherCategory, saved.mWCCardInfo.mCategoryID);
	}

	@Test
	public void removingAnOrganizationRowRemovesItsDepartmentAndJobTitleToo() throws Exception {
		WCXF_CardModel model = CardViewerTest.card(mApp);
		// The company, department and job title get the same mData11 value, which is what ties the
		// three together for removal.
		first(model, WCXF.WC_FieldType.WC_FT_Company).mData11 = "org";
		CardViewerTest.field(model, WCXF.WC_FieldType.WC_FT_Department, 0, "Research").mData11 = "org";
		CardViewerTest.field(model, WCXF.WC_FieldType.WC_FT_JobTitle, 0, "Analyst").mData11 = "org";
		model.mWCCardInfo.mCategoryID = CardViewerTest.writableCategory(mApp);
		WCXF_Utility.saveFieldToDatabase(mApp, WCXF_Utility.getSQLiteDatabase(mApp, true), model, false, null, false, false);
		NewEditorActivity editor = edit(model.mWCCardInfo.mCardID);

		// The remove button of the row that shows "Acme".
		View remove = inRow(shown(editor.findViewById(R.id.linearLayout_FieldList), "Acme"), R.id.frameLayout_RemoveButton);
		remove.performClick();
		saveOnLeaving(editor);
		CardViewerTest.waitFor(editor::isFinishing);

		WCXF_CardModel saved = DbAction.getInstance(mApp).getCardModel(model.mWCCardInfo.mCardID);
		assertTrue(saved.mWCCardField.stream().noneMatch(f -> f.mFieldType == WCXF.WC_FieldType.WC_FT_Company
				|| f.mFieldType == WCXF.WC_FieldType.WC_FT_Department || f.mFieldType == WCXF.WC_FieldType.WC_FT_JobTitle));
	}

	private static boolean hasPhone(ContactServer aServer, String aCardID, String aNumber) {
		// Whether any phone in the server's copy of the card has exactly aNumber.
		return Arrays.stream(aServer.getContact(aCardID).Phones).anyMatch(phone -> aNumber.equals(phone.StrValue));
	}

	@Test
	public void aSyncedCardIsSavedToTheServerAfterItsRowVersionConflict() throws Exception {
		ContactServer server = ContactServer.start(0, new File("stubs/server/accounts.txt"));
		try {
			CardViewerTest.signIn(server);
			WCXF_CardModel card = CardViewerTest.card(mApp);
			String cardID = card.mWCCardInfo.mCardID;
			// The card is first placed on the server in Company/Sales, so the company tab can read
			// it from there.
			server.putContact(cardID, server.getCategoryGuid("Company/Sales"), WSModelConvertV110.toWSContact(mApp, card));
			// The company tab's tap: the card is read from the server into the card model.
			Global.CURRENT_FRAGMENT = Global.PUBLIC_CARDS;
			PublicCategoryRepo.getInstance(mApp).updatePublicGroupToDatabase(false);
			CommonUtility.initCardModel();
			// The load counts as done only when the call returns 1.
			assertEquals(1, PublicCategoryRepo.getInstance(mApp).getPublicCardToCardModel(cardID));
			// Someone else changes the card on the server after it was read.
			server.putContact(cardID, server.getCategoryGuid("Company/Sales"), WSModelConvertV110.toWSContact(mApp, card));
			Global.mEditorMode = 2;
			NewViewerActivity viewer = Robolectric.buildActivity(NewViewerActivity.class).setup().get();
			CardViewerTest.sheetItem(viewer, 0);
			NewEditorActivity editor = Robolectric.buildActivity(NewEditorActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();

			shown(editor.findViewById(R.id.linearLayout_FieldList), "+1 555 0100").setText("+1 555 0199");
			saveOnLeaving(editor);
			// The wait ends only on the alert titled with the conflict message.
			CardViewerTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
					&& mApp.getString(R.string.contact_optimistic_failure).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
			// Until the user answers, the server still holds the old number.
			assertTrue(hasPhone(server, cardID, "+1 555 0100"));

			// "Done" saves over the other change.
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			CardViewerTest.waitFor(editor::isFinishing);
			assertTrue(hasPhone(server, cardID, "+1 555 0199"));
		} finally {
			// In finally, so the server is stopped even when an assertion fails.
			server.stop();
		}
	}
}
