/*
 * Wraps an on-screen tip target. Call refreshTarget after the layout changes, then read the
 * target's centre, bounds and size in window coordinates.
 */
package com.zenvetia.tipsmanager.targets;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * A region on screen that a tip points at: its centre, bounds and size in window coordinates.
 */
public interface Target {
    /**
     * Looks the target up again, so later reads follow the current layout.
     */
    void refreshTarget();

    Point getPoint();

    Rect getRect();

    int getWidth();

    int getHeight();
}
