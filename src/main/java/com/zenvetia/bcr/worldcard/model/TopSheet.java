/*
 * Builds a GridView whose adapter makes one icon-over-label cell per index of two parallel arrays.
 * The grid is wrapped in a full-width focusable PopupWindow. show, isShowing and dismiss simply
 * pass through to that window.
 */
package com.zenvetia.bcr.worldcard.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup sheet at the top of the window with a grid of items, each an icon above its label; a
 * tap on an item goes to the given listener, which dismisses the sheet itself.
 */
public class TopSheet {
    /**
     * Created once in the constructor; show and dismiss may be called on it repeatedly.
     */
    private PopupWindow mPopupWindow;

    /**
     * @param aIcons drawable ids, one per item
     * @param aLabels string ids, parallel to aIcons
     * @param aNumColumns the number of grid columns
     */
    public TopSheet(final Context aContext, LayoutInflater aLayoutInflater, final int[] aIcons, final int[] aLabels,
                    int aNumColumns, AdapterView.OnItemClickListener aListener) {
        GridView grid = new GridView(aContext);
        grid.setNumColumns(aNumColumns);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The count comes from aIcons, so aLabels must hold at least as many entries.
                return aIcons.length;
            }

            @Override
            public Object getItem(int aPosition) {
                // Returns the label's string resource id, not its text.
                return aLabels[aPosition];
            }

            @Override
            public long getItemId(int aPosition) {
                return aPosition;
            }

            @Override
            public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
                // A new cell is built on every call; aConvertView is not reused.
                LinearLayout item = new LinearLayout(aContext);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER);
                ImageView icon = new ImageView(aContext);
                icon.setImageResource(aIcons[aPosition]);
                item.addView(icon);
                TextView label = new TextView(aContext);
                // setText with an int loads the string resource of that id.
                label.setText(aLabels[aPosition]);
                // Black text on the white popup background set below.
                label.setTextColor(Color.BLACK);
                item.addView(label);
                return item;
            }
        });
        // The listener gets the cell's position, which is its index in aIcons and aLabels.
        grid.setOnItemClickListener(aListener);

        // Focusable (the last argument is true), so the popup receives key events such as Back.
        mPopupWindow = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the sheet or the Back key dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * Shows the sheet at the top of aAnchor's window, aYOffset pixels down.
     */
    public void show(View aAnchor, int aYOffset) {
        // Gravity.TOP puts the sheet at the top edge of the anchor's window, with an x offset of
        // 0.
        mPopupWindow.showAtLocation(aAnchor, Gravity.TOP, 0, aYOffset);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
