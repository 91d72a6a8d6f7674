package com.zenvetia.bcr.worldcard.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * Customized the ArrayAdapter and binding your data into the View with your
 * visual layout(wcxf list dialog). This specifies how each list item should
 * look.
 * 
 * 
 */
public class WcxfAdapter extends ArrayAdapter<File>
{
    /** LayoutInflater for acquiring information of List item layout file. */
    private LayoutInflater mInflater = null;
    /** Context for this Adapter. */
    private Context mContext = null;
    /** List item objects. */
    private ArrayList<File> mListFiles = new ArrayList<File>();
    /** Select WCXF index. */
    private int mSelectWcxfIndex = 0;

    /**
     * Constructor for WcxfAdapter class.
     * 
     * @param aContext
     *        The current context.
     * @param aTextViewResourceId
     *        The resource ID for a layout file containing a TextView to use
     *        when instantiating views.
     * @param aListFiles
     *        The objects to represent in the ListView.
     */
    public WcxfAdapter(final Context aContext, final int aTextViewResourceId, final File[] aListFiles)
    {
        // The base adapter gets no items; the count and rows come from mListFiles, which this
        // class fills.
        super(aContext, aTextViewResourceId);

        mListFiles.clear();
        // The array is copied into its own list, so later changes to the array do not change the
        // rows; a null array throws here.
        for (File ptrFile : aListFiles)
        {
            mListFiles.add(ptrFile);
        }

        mContext = aContext;
    }
    
    /**
     * Set select WCXF index.
     * 
     * @param aSelectWcxfIndex
     *        A select WCXF index.
     */
    public void setSelectWcxfIndex(final int aSelectWcxfIndex)
    {
        mSelectWcxfIndex = aSelectWcxfIndex;
    }

    @Override
    public int getCount()
    {
        return  mListFiles.size();
    }

    @Override
    public long getItemId(final int aIndex)
    {
        return aIndex;
    }

    @Override
    public View getView(int aPositon, View aConvertView, final ViewGroup aParent)
    {
        WCXFView ptrViewHolder;
        // A row view is inflated only when none is recycled; a recycled view's tag holds the
        // matching holder.
        if (aConvertView == null)
        {
            if (mInflater == null)
            {
                // The inflater is fetched on the first inflation and reused for later rows.
                mInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            aConvertView = mInflater.inflate(R.layout.wcxf_list_item, null);

            ptrViewHolder = new WCXFView();
            ptrViewHolder.mDisplayFileName = (TextView) aConvertView
                    .findViewById(R.id.wcxf_item_filename);
            ptrViewHolder.mDisplayFilePath = (TextView) aConvertView
                    .findViewById(R.id.wcxf_item_path);
            ptrViewHolder.mDisplayRecord = (TextView) aConvertView
                    .findViewById(R.id.wcxf_item_record);

            aConvertView.setTag(ptrViewHolder);
        } else
        {
            ptrViewHolder = (WCXFView) aConvertView.getTag();
        }

        File ptrFile = mListFiles.get(aPositon);

        // A null entry keeps whatever text the recycled row already showed.
        if (ptrFile != null)
        {
            // The record count is read from the file each time the row is bound, including when it
            // scrolls back into view.
            int getRecordNumber = WCXF_Utility
                    .getWCXFRecordNumber(ptrFile.getAbsolutePath());

            ptrViewHolder.mDisplayFileName.setText(ptrFile.getName());
            ptrViewHolder.mDisplayFilePath.setText(ptrFile.getParent());
            
            // With 12 records and a label string "records" the row reads "12 records".
            String getRecordString = String.valueOf(getRecordNumber) + " "
                    + mContext.getResources().getString(R.string.wcxf_record);
            
            ptrViewHolder.mDisplayRecord.setText(getRecordString);
        }

        ptrViewHolder.mDisplayFileName.setClickable(false);
        if (mSelectWcxfIndex == aPositon)
        {
        }

        return aConvertView;
    }

    /**
     * Inner class, binding objects' visual layout(wcxf list dialog).
     * 
     * 
     */
    class WCXFView
    {
        /** Display WCXF file name. */
        TextView mDisplayFileName;
        /** Display WCXF file path. */
        TextView mDisplayFilePath;
        /** Display WCXF record. */
        TextView mDisplayRecord;
    }
}
