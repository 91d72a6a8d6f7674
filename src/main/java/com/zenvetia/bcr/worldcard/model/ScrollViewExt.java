/*
 * ScrollView that forwards each onScrollChanged call to one optional listener after its own
 * handling.
 */
package com.zenvetia.bcr.worldcard.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every change of its scroll position to a listener.
 */
public class ScrollViewExt extends ScrollView {
    /**
     * Told the new and the old scroll position after each scroll.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ScrollViewExt aScrollView, int aX, int aY, int aOldX, int aOldY);
    }

    /**
     * null means no one is told; setting it again replaces the listener.
     */
    private ScrollViewListener mScrollViewListener = null;

    public ScrollViewExt(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void setScrollViewListener(ScrollViewListener aListener) {
        mScrollViewListener = aListener;
    }

    @Override
    protected void onScrollChanged(int aX, int aY, int aOldX, int aOldY) {
        // The base class runs first, so the view has its new position before the listener sees it.
        super.onScrollChanged(aX, aY, aOldX, aOldY);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, aX, aY, aOldX, aOldY);
        }
    }
}
