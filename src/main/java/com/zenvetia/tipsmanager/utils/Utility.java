/*
 * Static screen helpers: the status-bar offset, read from the decor view's visible frame, and a
 * ring radius worked out from a target's size.
 */
package com.zenvetia.tipsmanager.utils;

import android.app.Activity;
import android.graphics.Rect;

import com.zenvetia.tipsmanager.targets.Target;

/**
 * Screen measures shared by the tips window and its background.
 */
public class Utility {

    /**
     * The smallest radius returned, so a target without a size (a point) still gets a ring.
     */
    private static final float MIN_RADIUS = 40f;

    /**
     * Height of the status bar above the activity's content, 0 while the window has no frame yet.
     */
    public static int getStatusBarHeight(Activity activity){
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * Radius of the circle that encloses the target's rectangle, at least MIN_RADIUS: a 0 radius
     * would make BackgroundView scale its ring bitmap to nothing.
     */
    public static float caculateRadius(Target target){
        // Half the rectangle's diagonal. A 60x80 target gives hypot 100 and radius 50. A 30x40
        // target gives 25, which is raised to 40.
        float radius = (float) Math.hypot(target.getWidth(), target.getHeight()) / 2;
        return Math.max(radius, MIN_RADIUS);
    }
}
