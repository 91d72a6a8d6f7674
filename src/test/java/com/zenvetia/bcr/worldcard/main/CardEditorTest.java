package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.DbAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The card editor: a card made by hand is saved, a discarded edit puts the card back as it was. */
@RunWith(RobolectricTestRunner.class)
public class CardEditorTest {
	private final Context mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		CardViewerTest.newProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceInfo.getInstance().setIsWifiOnly(mApp, false);
		PreferenceInfo.getInstance().setIsFirstIntoViewer(mApp, false);
		CommonUtility.mkdir(mApp);
	}

	@After
	public void tearDown() {
		CardViewerTest.newProcess();
		Global.mPublicRootGroupID = "";
	}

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
		NewEditorActivity editor = Robolectric.buildActivity(NewEditorActivity.class).setup().get();
		type(editor, R.id.data2, "Grace");
		type(editor, R.id.data4, "Hopper");
		editor.findViewById(R.id.frameLayout_SaveButton).performClick();
		CardViewerTest.waitFor(editor::isFinishing);

		WCXF_CardModel saved = DbAction.getInstance(mApp).getCardModel(CommonUtility.getCardModel().mWCCardInfo.mCardID);
		assertEquals("Grace Hopper", saved.mWCCardInfo.mDisplayName);
	}

	@Test
	public void discardAfterChangingTheImageRestoresTheFrontImage() throws Exception {
		String cardID = CardViewerTest.saveCard(mApp);
		WCXF_CardModel model = CommonUtility.getCardModel();
		byte[] front = { 1, 2, 3 };
		model.mWCCardInfo.mCardID = cardID;
		model.mWCCardRecogInfo.mCardImageFront = front;
		ContactImageRepoV110.getInstance(mApp).createImage(model, "Front.jpg");
		NewViewerActivity viewer = CardViewerTest.openViewer(mApp, cardID);
		CardViewerTest.sheetItem(viewer, 0);
		NewEditorActivity editor = Robolectric.buildActivity(NewEditorActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();

		// A new front image (as the camera writes it) and a new first name.
		model = CommonUtility.getCardModel();
		model.mWCCardRecogInfo.mCardImageFront = new byte[] { 9 };
		ContactImageRepoV110.getInstance(mApp).createImage(model, "Front.jpg");
		type(editor, R.id.data2, "Augusta");
		editor.findViewById(R.id.frameLayout_BackButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CardViewerTest.waitFor(editor::isFinishing);

		File frontFile = new File(CommonUtility.getStorageCardDirectory(mApp), cardID + "Front.jpg");
		assertArrayEquals(front, Files.readAllBytes(frontFile.toPath()));
		model = CommonUtility.getCardModel();
		assertArrayEquals(front, model.mWCCardRecogInfo.mCardImageFront);
		assertEquals("Ada", model.mWCCardField.get(0).mData2);
	}
}
