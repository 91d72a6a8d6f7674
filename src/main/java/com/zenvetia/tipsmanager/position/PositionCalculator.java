package com.zenvetia.tipsmanager.position;

import android.graphics.Point;

/**
 * Works out where the tips container goes relative to its target.
 */
public interface PositionCalculator {
    /**
     * The container's top-left corner, or null when there is no container.
     */
    Point getContainerPosition();
}
