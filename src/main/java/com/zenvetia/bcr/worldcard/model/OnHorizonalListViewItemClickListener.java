package com.zenvetia.bcr.worldcard.model;

import android.view.View;

import java.util.UUID;

/**
 * Receives taps on the items of a HorizontalListView.
 */
public interface OnHorizonalListViewItemClickListener {
    /**
     * @param aView the tapped item
     * @param aId the id of the item's category (null for the home item)
     * @param aPosition the item's index in the list given to setList
     */
    void onItemClick(View aView, UUID aId, int aPosition);
}
