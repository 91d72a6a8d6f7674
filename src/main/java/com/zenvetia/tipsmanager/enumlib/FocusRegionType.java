package com.zenvetia.tipsmanager.enumlib;

/**
 * The shape of the cut-out that BackgroundView draws around a target.
 */
public enum FocusRegionType {
    /** A circle with the highlight ring. */
    CIRCLE,
    /** The target's rectangle with rounded corners. */
    ROUND_RECT,
    /** The target's plain rectangle. */
    RECTANGLE
}
