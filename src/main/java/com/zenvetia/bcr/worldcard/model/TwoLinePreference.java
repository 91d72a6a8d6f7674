/*
 * Preference that, each time its row view is bound, lets the standard title TextView wrap to at
 * most two lines.
 */
package com.zenvetia.bcr.worldcard.model;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Preference whose title may wrap onto a second line instead of being cut to one.
 */
public class TwoLinePreference extends Preference {
    public TwoLinePreference(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    @Override
    protected void onBindView(View aView) {
        super.onBindView(aView);
        TextView title = (TextView) aView.findViewById(android.R.id.title);
        // A row layout without the standard title id leaves the title unchanged.
        if (title != null) {
            title.setSingleLine(false);
            title.setMaxLines(2);
        }
    }
}
