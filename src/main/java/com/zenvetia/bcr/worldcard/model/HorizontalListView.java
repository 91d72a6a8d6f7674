/*
 * Breadcrumb bar: a horizontal LinearLayout of TextViews inside a HorizontalScrollView. setList
 * rebuilds the items, and every item's tap goes to one listener.
 */
package com.zenvetia.bcr.worldcard.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.wcc.model.PublicCategory;

import java.util.ArrayList;

/**
 * A breadcrumb row of category names that scrolls sideways; a tap on a name reports that
 * category's id and index to the listener.
 */
public class HorizontalListView extends HorizontalScrollView {
    /**
     * Put in front of every name except the first.
     */
    private static final String SEPARATOR = " > ";

    /**
     * The scroll view's only child; all items are added to it.
     */
    private LinearLayout mItemsLayout;
    private OnHorizonalListViewItemClickListener mListener = null;

    public HorizontalListView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        // The scrollbar is hidden, but the row still scrolls by touch or through scrollToEnd.
        setHorizontalScrollBarEnabled(false);
        mItemsLayout = new LinearLayout(aContext);
        mItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemsLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(mItemsLayout);
    }

    public void setOnItemClickListener(OnHorizonalListViewItemClickListener aListener) {
        mListener = aListener;
    }

    /**
     * Replaces the items with one name per category, in list order, separated by " > ".
     */
    public void setList(final ArrayList<PublicCategory> aList) {
        mItemsLayout.removeAllViews();
        if (aList == null) {
            return;
        }

        for (int i = 0; i < aList.size(); i++) {
            // A final copy per item for the click listener. The listener reads aList at tap time,
            // so later changes to that list change what a tap reports.
            final int position = i;
            TextView item = new TextView(getContext());
            // Names A, B, C are shown as "A", " > B", " > C".
            item.setText(i == 0 ? aList.get(i).name : SEPARATOR + aList.get(i).name);
            item.setSingleLine(true);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, aList.get(position).id, position);
                    }
                }
            });
            mItemsLayout.addView(item);
        }
    }

    /**
     * Scrolls to the last item once the new items are laid out.
     */
    public void scrollToEnd() {
        // Posted so the scroll runs after layout has measured the new items; run at once, it would
        // use the old width.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }
}
