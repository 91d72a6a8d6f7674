/*
 * Builds multi-select AlertDialogs that list the groups returned by
 * WCXF_Utility.queryGroupRecordList and report the chosen group IDs through an
 * OnMultiSelectedListener. Each dialog keeps its own selectedGroup list, which the row listener
 * fills and empties as the user ticks rows. Done passes that list to onFinish only when it is
 * non-empty, and Cancel clears it before calling onCancel. Both factories return null when the
 * query yields no groups, so callers must check before showing. The overloads differ only in the
 * query flags and in an optional count appended to the title.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 這邊是創造並顯示dialog的類別
 *
 */
public class DialogUtility {

    /**
     * 這邊是在選取群組時顯示AlertDialog
     * @param ctx
     * @param listener 按下OK/Cancel時需要呼叫的method
     * @return Dialog物件
     */
    public static Dialog createSelectableDialog(
            final Context ctx, final OnMultiSelectedListener listener){

        // Shared by all three listeners of this dialog; it holds group IDs, not names, in the
        // order the rows were ticked.
        final ArrayList<String> selectedGroup = new ArrayList<String>();
        final LinkedList<GroupInfo> ptrGroupInfo = WCXF_Utility.queryGroupRecordList
                (ctx, false, true, false, false);

        // With zero groups no builder is made and null is returned.
        int nSize = ptrGroupInfo.size();
        AlertDialog alertDialog = null;
        if( nSize > 0 ) {
            // Left all false, so the dialog opens with nothing ticked, which matches the empty
            // selectedGroup.
            boolean[] isGroupCheck = new boolean[nSize];
            String[] groupNames = new String[nSize];
            for ( int i = 0; i < nSize; i++ )
            {
                // Row i shows element i of ptrGroupInfo, so the aWhich index in the row listener
                // maps back to the same record.
                groupNames[i] = ptrGroupInfo.get(i).mGroupName;
            }
            alertDialog = new AlertDialog.Builder(ctx).setTitle(R.string.dialog_title_select_group).setNegativeButton(
                    ctx.getResources().getString(R.string.common_done_label),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With nothing ticked, Done calls neither onFinish nor onCancel; the
                            // dialog simply closes.
                            if (selectedGroup.size() != 0) {
                                listener.onFinish(selectedGroup);
                            }
                        }
                    }
            ).setPositiveButton(
                    ctx.getResources().getString(R.string.common_cancel_label),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedGroup.clear();
                            listener.onCancel();
                        }
                    }
            ).setMultiChoiceItems(
                    groupNames,
                    isGroupCheck,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface aDialog, int aWhich, boolean aIsChecked) {
                            if (aIsChecked) {
                                // remove(Object) drops the first equal ID, so unticking undoes
                                // exactly one earlier add.
                                selectedGroup.add(ptrGroupInfo.get(aWhich).mGroupID);
                            } else {
                                selectedGroup.remove(ptrGroupInfo.get(aWhich).mGroupID);
                            }
                        }
                    }
            ).create();
        }
        return alertDialog;
    }

    /**
     * Same dialog, but queried with different flags and with the number of already checked items
     * optionally shown in the title.
     */
    public static Dialog createSelectableDialog(
            final Context ctx, int checkedCount, final OnMultiSelectedListener listener){

        final ArrayList<String> selectedGroup = new ArrayList<String>();
        final LinkedList<GroupInfo> ptrGroupInfo = WCXF_Utility.queryGroupRecordList
                (ctx, true, false, false, false);

        int nSize = ptrGroupInfo.size();
        AlertDialog alertDialog = null;
        if( nSize > 0 ) {
            boolean[] isGroupCheck = new boolean[nSize];
            String[] groupNames = new String[nSize];
            for ( int i = 0; i < nSize; i++ )
            {
                groupNames[i] = ptrGroupInfo.get(i).mGroupName;
            }

            String title = ctx.getString(R.string.dialog_title_select_group);
            // Only a positive count changes the title: for checkedCount 3, the checked_count
            // resource is formatted with 3 and appended after a space.
            if( checkedCount > 0 ){
                String checkedCountStr = String.format(ctx.getString(R.string.checked_count) ,checkedCount);
                title = title + " " + checkedCountStr;
            }

            alertDialog = new AlertDialog.Builder(ctx).setTitle(title).setNegativeButton(
                    ctx.getResources().getString(R.string.common_done_label),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (selectedGroup.size() != 0) {
                                listener.onFinish(selectedGroup);
                            }
                        }
                    }
            ).setPositiveButton(
                    ctx.getResources().getString(R.string.common_cancel_label),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedGroup.clear();
                            listener.onCancel();
                        }
                    }
            ).setMultiChoiceItems(
                    groupNames,
                    isGroupCheck,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface aDialog, int aWhich, boolean aIsChecked) {
                            if (aIsChecked) {
                                selectedGroup.add(ptrGroupInfo.get(aWhich).mGroupID);
                            } else {
                                selectedGroup.remove(ptrGroupInfo.get(aWhich).mGroupID);
                            }
                        }
                    }
            ).create();
        }
        return alertDialog;
    }

    /**
     * onFinish receives the live selectedGroup list holding at least one ID; onCancel is called
     * only from the Cancel button.
     */
    public interface OnMultiSelectedListener {
        abstract void onFinish(ArrayList<String> selectedGroup);
        abstract void onCancel();
    }
}
