/*
 * Opens CardHolderFragmentActivity under Robolectric against contacts written straight into the
 * Contact and WCCardGroup tables, and checks the list by reading each adapter row. rowText gives a
 * separator's letter or a card's name, and rows joins them with "|" for pattern matching.
 * openMyCards saves an account, the kernel version and the my-cards preference before the activity
 * is built. Other tests go through the Setting activity, call the index comparators directly,
 * start without room for the dictionaries, or press the Back key.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.cardholder.EnglishComparator;
import com.zenvetia.bcr.worldcard.cardholder.HiraganaComparator;
import com.zenvetia.bcr.worldcard.cardholder.KoreanComparator;
import com.zenvetia.bcr.worldcard.cardholder.PinyinComparator;
import com.zenvetia.bcr.worldcard.cardholder.StrokeComparator;
import com.zenvetia.bcr.worldcard.cardholder.ThaiComparator;
import com.zenvetia.bcr.worldcard.cardholder.ZhuyinComparator;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.UpdateUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.AccountManagerV110;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The card holder's "my cards" list: cards saved in SQLite are listed by name under their index
 * letters, a search narrows the list, a tap opens the viewer with that card; the Setting dialogs
 * change the list's order and letters; Back twice exits.
 */
@RunWith(RobolectricTestRunner.class)
public class CardHolderFragmentsTest {

    /**
     * The names double as their section titles, IsSync is 1, and a WCCardGroup row puts the card
     * in group "1", the mDefaultGroupID openMyCards uses.
     */
    private static void saveCard(SQLiteDatabase aDb, String aCardID, String aFirst, String aLast, String aCompany) {
        ContentValues contact = new ContentValues();
        contact.put("CardID", aCardID);
        contact.put("FirstName", aFirst);
        contact.put("LastName", aLast);
        contact.put("FirstNameSectionTitle", aFirst);
        contact.put("LastNameSectionTitle", aLast);
        contact.put("DisplayCompany", aCompany);
        contact.put("IsSync", 1);
        aDb.insert("Contact", null, contact);
        ContentValues group = new ContentValues();
        group.put("CardID", aCardID);
        group.put("GroupID", "1");
        aDb.insert("WCCardGroup", null, group);
    }

    /** The texts the list shows: a separator row's letter, or a card row's name. */
    private static String rowText(ListView aList, int aPosition) {
        // A null convertView makes getView build a fresh row for that position, so the text does
        // not depend on what is on screen.
        View row = aList.getAdapter().getView(aPosition, null, aList);
        TextView catalog = (TextView) row.findViewById(R.id.cardholder_item_catalog);
        TextView name = (TextView) row.findViewById(R.id.cardholder_item_name);
        // A row whose catalog is not VISIBLE is read as a card row.
        return catalog.getVisibility() == View.VISIBLE ? catalog.getText().toString() : name.getText().toString();
    }

    private ActivityController<CardHolderFragmentActivity> mController;
    private CardHolderFragmentActivity mActivity;
    private ListView mList;

    /** Signed in (saved account) with my cards on, Ann Avery of Zeta and Bob Brown of Acme saved; opens the main screen. */
    @Before
    public void openMyCards() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManagerV110 accountManager = AccountManagerV110.getInstance(context);
        accountManager.saveAccountInfo(accountManager.makeWSAccount("ann@example.com", "secret", null));
        // Sets the current kernel version; dictionariesThatFoundNoRoomAreCopiedOnTheNextStart
        // clears it so that the next start copies the dictionaries again.
        PreferenceInfo.getInstance().setKernelVersion(context, context.getString(R.string.kernel_version_label));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PreferenceInfo.SERVER_GLOBAL_SETTING_ENABLE_MY_CARD, true).commit();
        SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(context, true);
        // Bob is inserted before Ann, so the list's A-before-B order comes from sorting and not
        // from insertion.
        saveCard(db, "00000000-0000-0000-0000-00000000000b", "Bob", "Brown", "Acme");
        saveCard(db, "00000000-0000-0000-0000-00000000000a", "Ann", "Avery", "Zeta");
        Global.CURRENT_FRAGMENT = Global.MY_CARDS;
        Global.mDefaultGroupID = "1";
        Global.mDefaultSortType = 0;
        Global.mSortLanguage = 0;
        Global.mIsServiceRuning = false;

        mController = Robolectric.buildActivity(CardHolderFragmentActivity.class).setup();
        mActivity = mController.get();
        // Lets work posted to the main looper during start run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        mList = (ListView) mActivity.findViewById(R.id.cardholder_list);
    }

    @Test
    public void myCardsListSearchAndOpen() {
        CardHolderFragmentActivity activity = mActivity;
        ListView list = mList;
        // Two cards under two letters give four rows: A, Ann, B, Bob.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("A", rowText(list, 0));
        assertTrue(rowText(list, 1).contains("Ann"));
        assertEquals("B", rowText(list, 2));
        assertTrue(rowText(list, 3).contains("Bob"));

        ((EditText) activity.findViewById(R.id.cardholder_search_edit)).setText("bro");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rowText(list, 1).contains("Bob"));

        // Tapping row 1 (Bob) starts the viewer and loads Bob's card, the ID ending in b, into the
        // shared card model.
        list.getAdapter().getView(1, null, list).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("00000000-0000-0000-0000-00000000000b", CommonUtility.getCardModel().mWCCardInfo.mCardID);
    }

    /** Picks item aWhich of the dialog the Setting row aRowId opens. */
    private static void pickSetting(Setting aSetting, int aRowId, int aWhich) {
        aSetting.findViewById(aRowId).performClick();
        // clickOnItem picks by position, so aWhich follows the dialog's own item order.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(aWhich);
    }

    /** The list's rows as rowText gives them, joined by "|". */
    private String rows() {
        // E.g. "A|Ann ...|B|Bob ...|", every row followed by "|".
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            rows.append(rowText(mList, i)).append('|');
        }
        return rows.toString();
    }

    @Test
    public void settingsChangeSortOrderAndIndexLetters() {
        // A third card, whose first name starts with É, is added after the screen opened; the
        // resume below makes the list show it.
        saveCard(WCXF_Utility.getSQLiteDatabase(mActivity, true), "00000000-0000-0000-0000-00000000000c", "\u00c9mile", "Roy", "\u00c9toile");
        mActivity.findViewById(R.id.more_setting).performClick();
        Setting setting = Robolectric.buildActivity(Setting.class, shadowOf(mActivity).getNextStartedActivity()).setup().get();
        // Pausing before the pick and resuming after it lets the holder take up the changed
        // setting on resume.
        mController.pause();
        pickSetting(setting, R.id.sort_order_linearlayout, 1);
        mController.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Sort option 1 files cards by company: Acme (Bob) under A, Zeta (Ann) under Z, and Étoile
        // under #, outside the plain letters.
        assertTrue(rows(), rows().matches("A\\|Bob[^|]*\\|Z\\|Ann[^|]*\\|#\\|\u00c9mile[^|]*\\|"));

        mController.pause();
        // Index option 2 gives É a letter of its own, so the # group is gone.
        pickSetting(setting, R.id.index_mode_linearlayout, 2);
        mController.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(), rows().contains("|\u00c9|") && !rows().contains("#"));
    }

    /** Each index language's order: two cards without a letter are equal; two Thai-order cards outside its letters are opposite. */
    @Test
    public void cardsOutsideTheIndexLettersCompareAlikeBothWays() {
        // One card with the letter "#" and one with none; each comparator must rank them equal in
        // both directions.
        CardInfoItem hash = new CardInfoItem("a", "#", "1st", null, null, null, null, null, false, true);
        CardInfoItem none = new CardInfoItem("b", null, "2nd", null, null, null, null, null, false, true);
        for (Comparator<CardInfoItem> order : Arrays.<Comparator<CardInfoItem>>asList(new EnglishComparator(), new HiraganaComparator(),
                new KoreanComparator(), new PinyinComparator(), new StrokeComparator(), new ThaiComparator(), new ZhuyinComparator())) {
            assertEquals(order.getClass().getSimpleName(), 0, order.compare(hash, none));
            assertEquals(order.getClass().getSimpleName(), 0, order.compare(none, hash));
        }
        CardInfoItem one = new CardInfoItem("c", "1", "1st", null, null, null, null, null, false, true);
        CardInfoItem two = new CardInfoItem("d", "2", "2nd", null, null, null, null, null, false, true);
        // For "1" and "2" in Thai order the two directions must give opposite signs, e.g. -1 one
        // way and 1 the other.
        assertEquals(-Integer.signum(new ThaiComparator().compare(one, two)), Integer.signum(new ThaiComparator().compare(two, one)));
    }

    /** A new version without room for its dictionaries: the alert closes the screen, and the next start with room copies them. */
    @Test
    public void dictionariesThatFoundNoRoomAreCopiedOnTheNextStart() throws Exception {
        // An empty kernel version makes the next start treat the dictionaries as not yet copied.
        PreferenceInfo.getInstance().setKernelVersion(mActivity, "");
        CardHolderFragmentActivity full = Robolectric.buildActivity(CardHolderFragmentActivity.class).setup().get();
        // With no room for them, the start shows an alert whose positive button closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(full.isFinishing());

        // Gives the data directory 100000 free blocks, so the next start finds room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Robolectric.buildActivity(CardHolderFragmentActivity.class).setup();
        // Waits until checkIsDatabaseExist reports the copied database.
        CardViewerTest.waitFor(() -> UpdateUtility.checkIsDatabaseExist(mActivity));
    }

    @Test
    public void backTwiceExits() {
        // The first Back only shows the tip toast and leaves the screen open; the second finishes
        // it.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(mActivity.getString(R.string.Tip_ClickTwiceToClose), ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(mActivity.isFinishing());
    }
}
