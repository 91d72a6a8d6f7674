/*
 * Adapts account data for an ExpandableListView. Each group row shows the name and type found at
 * the same index of two parallel lists, and its children are the category strings in the matching
 * inner list of mAccount_category. Group rows are inflated from R.layout.expanditem and child rows
 * are plain TextViews with a fixed pixel height and indent. Every get...View call builds a new
 * view without using convertView. The lists are kept by reference, so the adapter reflects the
 * caller's lists as they are when the views are built.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.cloud.R;

import java.util.List;

public class InfoDetailsAdapter extends BaseExpandableListAdapter {

    /**
     * Child row height and text indent are fixed pixel counts; the text sizes below go to
     * setTextSize, which reads them as sp.
     */
    private static int LIST_ITEM_HEIGHT = 70;//pixel

    private static int GENERIC_PADDING_LEFT_WIDTH = 100;//pixel

    private static int NAME_TEXT_SIZE = 20;

    private static int TYPE_TEXT_SIZE = 14;

    private static int CATEGORY_TEXT_SIZE = 16;

    private Activity mActivity;

    /**
     * Parallel lists: getGroupCount uses the name list's size, so the type list needs at least as
     * many entries or getGroupView fails at that index.
     */
    private List<String> mAccount_name;
    private List<String> mAccount_type;

    /**
     * One inner list per group, indexed like mAccount_name; an empty inner list gives a group with
     * no children.
     */
    private List<List<String>> mAccount_category;

    public InfoDetailsAdapter(Activity aActivity, List<String> name, List<String> type, List<List<String>> category, final float density) {
        mActivity = aActivity;
        mAccount_name = name;
        mAccount_type = type;
        mAccount_category = category;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mAccount_category.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return mAccount_category.get(groupPosition).size();
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getGenericView(mAccount_category.get(groupPosition).get(childPosition));
    }

    public Object getGroup(int groupPosition) {
        return mAccount_name.get(groupPosition);
    }

    public int getGroupCount() {
        return mAccount_name.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String getName = mAccount_name.get(groupPosition);
        String getType = mAccount_type.get(groupPosition);

        return getParentView(getName, getType);
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // For Group
    public LinearLayout getParentView(String name, String type) {

        // Inflated with a null parent, so the root has no list layout params until full-width,
        // wrap-content AbsListView params are set below.
        LinearLayout getLayout = (LinearLayout) this.mActivity.getLayoutInflater().inflate(R.layout.expanditem, null);

        if (getLayout != null) {
            // add height
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            getLayout.setLayoutParams(lp);

            TextView getNameView = (TextView) getLayout.findViewById(R.id.account_name);

            // Each TextView is filled only if the inflated layout contains its id, so a layout
            // missing one still produces a row.
            if (getNameView != null) {
                getNameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                getNameView.setTextSize(NAME_TEXT_SIZE);

                getNameView.setText(name);
            }

            TextView getTypeView = (TextView) getLayout.findViewById(R.id.account_type);

            if (getTypeView != null) {
                getTypeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                getTypeView.setTextSize(TYPE_TEXT_SIZE);

                getTypeView.setText(type);
            }
        }

        return getLayout;
    }

    // For Child
    public TextView getGenericView(String category) {

        TextView getTextView = new TextView(this.mActivity);

        if (getTextView != null) {
            // add height
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LIST_ITEM_HEIGHT);

            getTextView.setLayoutParams(lp);
            getTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            getTextView.setPadding(GENERIC_PADDING_LEFT_WIDTH, 0, 0, 0);
            getTextView.setTextSize(CATEGORY_TEXT_SIZE);

            getTextView.setText(category);
        }

        return getTextView;
    }

}
