/*
 * Opens GuidePage, lets its first tip appear and checks the popup's title against the app's
 * string. It then presses the tip's OK button and checks that a second popup, carrying the next
 * title, has replaced the first.
 */
package com.zenvetia.tipsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvetia.emailsignature.GuidePage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GuidePage's first tip, aimed at a view by ViewTarget, shows its title; OK closes it and the next tip follows. */
@RunWith(RobolectricTestRunner.class)
public class TipsViewTargetTest {

    @Test
    public void tipOverViewShowsTitleAndClosesOnOk() {
        GuidePage page = Robolectric.buildActivity(GuidePage.class).setup().get();
        // 600 ms of main-looper time lets a tip posted with a delay appear, and
        // getLatestPopupWindow then returns it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupWindow tip = shadowOf(page.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        // The title view is found through tipsmanager's R id inside the popup, while the expected
        // text comes from the app's R.
        assertEquals(page.getString(com.zenvetia.bcr.worldcard.cloud.R.string.Data_guide_tips_title),
                ((TextView) tip.getContentView().findViewById(R.id.tips_tv_title)).getText().toString());

        tip.getContentView().findViewById(R.id.tips_btn_OK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first popup must be closed before the next is read, since getLatestPopupWindow now
        // returns the newer one.
        assertFalse(tip.isShowing());
        // The dismissal reaches GuidePage through TipsManager's click_tips message, which shows the second tip.
        PopupWindow next = shadowOf(page.getApplication()).getLatestPopupWindow();
        assertEquals(page.getString(com.zenvetia.bcr.worldcard.cloud.R.string.Tip_guide_tips_title2),
                ((TextView) next.getContentView().findViewById(R.id.tips_tv_title)).getText().toString());
    }
}
