/*
 * TextView that always reports itself focused, so marquee scrolling, which TextView runs only for
 * a focused or selected view, keeps going without real focus.
 */
package com.zenvetia.bcr.worldcard.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
    public AlwaysMarqueeTextView(Context aContext) {
        super(aContext);
    }

    public AlwaysMarqueeTextView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public AlwaysMarqueeTextView(Context aContext, AttributeSet aAttrs,
                                 int aDefStyle) {
        super(aContext, aAttrs, aDefStyle);
    }

    @Override
    public boolean isFocused() {
        // Returned whatever the real focus state is, so several of these views can scroll at the
        // same time.
        return true;
    }
}
