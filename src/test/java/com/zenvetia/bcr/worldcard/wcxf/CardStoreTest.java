/*
 * Exercises the WCXF_Utility card store on a Robolectric SQLite database that openStore opens
 * fresh for each test. Cards are written through WCXF_Utility and read back through DbAction,
 * PublicCategoryRepo or WCXF_Utility. saveCard builds a two-field card, a main name and a work
 * address, that the first and third tests share. The batch test goes through the batch queue
 * instead: it saves a capture there, reads it once, saves its fields and marks the entry with -1,
 * after which the queue reads empty.
 */
package com.zenvetia.bcr.worldcard.wcxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvetia.wcc.repo.DbAction;
import com.zenvetia.wcc.repo.PublicCategoryRepo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * The local card store: saved cards read back whole and stay visible, batch cards are taken once,
 * WCXF exports count their cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CardStoreTest {
	/**
	 * Application context passed to every WCXF_Utility and repository call.
	 */
	private Context mContext;
	/**
	 * Writable database from openStore, passed to the save and batch calls.
	 */
	private SQLiteDatabase mDB;

	@Before
	public void openStore() {
		mContext = RuntimeEnvironment.getApplication();
		// Closed before reopening, so each test gets its handle from getSQLiteDatabase rather than
		// one left by an earlier test.
		WCXF_Utility.closeDatabase();
		mDB = WCXF_Utility.getSQLiteDatabase(mContext, true);
	}

	private WCXF_CardModel saveCard(String aFirst, String aLast, String aCategory) {
		// A random card ID keeps cards from different tests and calls apart in the shared
		// database.
		WCXF_CardModel model = new WCXF_CardModel(UUID.randomUUID().toString());
		model.mWCCardInfo.mCategoryID = aCategory;
		// WCCardField is an inner class, so each field is created through model.new.
		WCXF_CardModel.WCCardField name = model.new WCCardField();
		name.mFieldType = WCXF.WC_FieldType.WC_FT_Name;
		name.mData2 = aFirst;
		name.mData4 = aLast;
		name.mIsMain = true;
		WCXF_CardModel.WCCardField address = model.new WCCardField();
		address.mFieldType = WCXF.WC_FieldType.WC_FT_Address;
		address.mFieldSubtype = WCXF.WC_FT_AddressSubtype.WC_FT_AS_Work;
		address.mData1 = "1 Main St";
		address.mData2 = "Springfield";
		address.mData6 = "US";
		// The first test reads this order 2 back to show that the field order survives the save.
		address.mFieldOrder = 2;
		model.mWCCardField.addAll(Arrays.asList(name, address));
		// changeMainField is given the model before the save.
		WCXF_Utility.changeMainField(mContext, model);
		// A negative return from the save fails the test; the flag arguments are passed as they
		// stand.
		assertTrue(WCXF_Utility.saveFieldToDatabase(mContext, mDB, model, false, null, false, false) >= 0);
		return model;
	}

	@Test
	public void savedCardReadsBackWholeAndCountsInItsCategory() {
		String category = UUID.randomUUID().toString();
		WCXF_CardModel saved = saveCard("Ada", "Lovelace", category);

		WCXF_CardModel read = DbAction.getInstance(mContext).getCardModel(saved.mWCCardInfo.mCardID);
		assertEquals("Ada Lovelace", read.mWCCardInfo.mDisplayName);
		// The section title is the first letter of the last name: Lovelace gives "L".
		assertEquals("L", read.mWCCardInfo.mLastNameSectionTitle);
		assertEquals(2, read.mWCCardField.size());
		WCXF_CardModel.WCCardField address = read.mWCCardField.get(1);
		assertEquals(2, address.mFieldOrder);
		// The country code "US" saved in mData6 comes back as "United States" in mData5. The field
		// value joins street, city and country with ", ".
		assertEquals("United States", address.mData5);
		assertEquals("1 Main St, Springfield, United States", address.mFieldValue);
		// The category is a fresh UUID, so this one card is the only one counted in it.
		assertEquals(1, PublicCategoryRepo.getInstance(mContext).getCategoryCardCount(category));
	}

	@Test
	public void batchCardIsReadUntilMarkedDoneAndStaysUnverified() {
		WCXF_CardModel captured = new WCXF_CardModel();
		// Side count 1 and rear direction 3 are arbitrary values, checked again after the round
		// trip through the batch table.
		captured.mWCCardRecogInfo.mCardSideCount = 1;
		captured.mWCCardRecogInfo.mCardImageRearDirection = 3;
		WCXF_Utility.saveWCCardBatchToDatabase(mContext, mDB, captured, 0, 0);

		WCXF_CardModel batch = new WCXF_CardModel();
		// readBatchWCCard fills the model it is given and returns the number of pending batch
		// cards: 1 here, 0 after the update below.
		assertEquals(1, WCXF_Utility.readBatchWCCard(mContext, mDB, batch));
		assertEquals(captured.mWCCardInfo.mCardID, batch.mWCCardInfo.mCardID);
		assertEquals(1, batch.mWCCardRecogInfo.mCardSideCount);
		assertEquals(3, batch.mWCCardRecogInfo.mCardImageRearDirection);

		WCXF_Utility.saveFieldToDatabase(mContext, mDB, batch, false, "1", false, true);
		// The fields are saved before the batch entry is updated with -1; after that update,
		// readBatchWCCard finds nothing.
		WCXF_Utility.updateWCCardBatchToDatabase(mContext, mDB, batch.mWCCardInfo.mCardID, -1);
		assertEquals(0, WCXF_Utility.readBatchWCCard(mContext, mDB, new WCXF_CardModel()));
		assertTrue(WCXF_Utility.isUnverifiedCard(mContext, batch.mWCCardInfo.mCardID));
	}

	@Test
	public void wcxfExportOfTwoCardsHoldsTwoRecords() {
		ArrayList<String> cardIDs = new ArrayList<String>();
		// The category is null, so the export depends only on the listed card IDs.
		cardIDs.add(saveCard("Ada", "Lovelace", null).mWCCardInfo.mCardID);
		cardIDs.add(saveCard("Alan", "Turing", null).mWCCardInfo.mCardID);
		String path = new File(mContext.getCacheDir(), "cards.wcxf").getPath();

		// The last argument is null; the file goes to the app's cache directory.
		WCXF_Utility.exportWCXF(mContext, path, cardIDs, null);

		// The record count is read back from the written file, one record per exported card.
		assertEquals(2, WCXF_Utility.getWCXFRecordNumber(path));
	}
}
