/*
 * Fails if the app's R and tipsmanager's R give app_name different numbers, which would break the
 * tips' resource lookups.
 */
package com.zenvetia.tipsmanager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The tips popup and four screens read the app's resources through the fixed numbers of tipsmanager's R. */
public class TipsResourceIdTest {

    @Test
    public void appNameKeepsTheTipsManagerNumber() {
        assertEquals(R.string.app_name, com.zenvetia.bcr.worldcard.cloud.R.string.app_name);
    }
}
