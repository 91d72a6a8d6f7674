/*
 * Inflates every layout id in R.layout, found by reflection, inside a context themed with
 * AppTheme, so a bad attribute or view class fails the test. It then checks the parent chains in
 * the card viewer that other code depends on, and that the entry row's action button takes its own
 * clicks.
 */
package com.zenvetia.bcr.worldcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.cloud.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout the code inflates builds with the app theme, in the structure its screen relies on. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The theme wrapper lets layouts resolve theme attributes, which the bare application
        // context does not supply.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // getFields returns every public static id, so a newly added layout is checked without
        // changing this test.
        for (Field field : R.layout.class.getFields()) {
            // A throwaway parent with attachToRoot false lets the root's layout params resolve
            // without adding the view anywhere.
            inflater.inflate(field.getInt(null), new FrameLayout(inflater.getContext()), false);
        }

        // NewViewerActivity.init detaches these and adds them back to their parents.
        View viewer = inflater.inflate(R.layout.fragment_cardviewer, null);
        // Each call asserts that every listed child's direct parent is the view with the first id;
        // a reparented view fails the assertion.
        assertParent(viewer, R.id.frameLayout_Container, R.id.container_CardImage, R.id.scrollView_FieldList, R.id.container_ToolBar);
        assertParent(viewer, R.id.frameLayout_ToolBar, R.id.frameLayout_ToolBarBackground, R.id.relativeLayout_ToolBarButtons,
                R.id.frameLayout_ProfileName, R.id.frameLayout_TurnOverButton);
        assertParent(viewer, R.id.linearLayout_FieldList, R.id.frameLayout_CardImage);
        // The SMS button must take its own touches, not pass them to the row's call action.
        assertTrue(inflater.inflate(R.layout.item_cardviewer_entry, null).findViewById(R.id.frameLayout_ActionButton).isClickable());
    }

    /**
     * findViewById returns the first match in the tree, so if an id appears twice only its first
     * copy is checked.
     */
    private static void assertParent(View aRoot, int aParentId, int... aChildIds) {
        for (int childId : aChildIds) {
            assertEquals(aRoot.findViewById(aParentId), aRoot.findViewById(childId).getParent());
        }
    }
}
