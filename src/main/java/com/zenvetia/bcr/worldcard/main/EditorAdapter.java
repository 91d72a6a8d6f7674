/*
 * Base for list adapters whose rows are Entry objects grouped in sections. A flat list position
 * maps across the sections in order, and the row count is the sum of the section sizes. Entry
 * holds a label, nine data strings and field settings, and writes and reads them through a Parcel.
 */
package com.zenvetia.bcr.worldcard.main;

import android.content.Context;
import android.os.Parcel;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class EditorAdapter<E extends EditorAdapter.Entry> extends BaseAdapter {
	
	/**
	 * Walks the sections, subtracting each size until the position falls inside one. With sizes 2
	 * and 3, position 3 skips the first section (3-2=1) and returns index 1 of the second. A
	 * position at or past the total returns null.
	 */
	public static final <T extends Entry> T getEntry(ArrayList<ArrayList<T>> aSections,
			int aPosition) {
		final int numSections = aSections.size();
		T result = null;
		for (int i = 0; i < numSections; i ++) {
			final ArrayList<T> section = aSections.get(i);
			if (aPosition < section.size()) {
				result = section.get(aPosition);
				break;
			}
			aPosition -= section.size();
		}
		return result;
	}
	
	public static <T extends Entry> int countEntries(ArrayList<ArrayList<T>> aSections) {
		// First get the count of existing
		final int numSections = aSections.size();
		int totalCount = 0;
		for (int i = 0; i < numSections; i++) {
			totalCount += aSections.get(i).size();
		}
		return totalCount;
	}
	
	/**
	 * An editor UI element which holds the editable data fields for one row of data.
	 */
	public static class Entry {
		public String mButtonLabel;
		public String mData1;
		public String mData2;
		public String mData3;
		public String mData4;
		public String mData5;
		public String mData6;
		public String mData7;
		public String mData8;
		public String mData9;
		public int mMaxLines = 1;
		public int mFieldType;
		public int mFieldOrder;
		public int mFieldSource;
		
		/**
		 * Writes ten strings then four ints; readFromParcel must read them back in exactly this
		 * order.
		 */
		protected void writeToParcel(final Parcel p) {
			p.writeString(mButtonLabel);
			p.writeString(mData1);
			p.writeString(mData2);
			p.writeString(mData3);
			p.writeString(mData4);
			p.writeString(mData5);
			p.writeString(mData6);
			p.writeString(mData7);
			p.writeString(mData8);
			p.writeString(mData9);
			p.writeInt(mMaxLines);
			p.writeInt(mFieldType);
			p.writeInt(mFieldOrder);
			p.writeInt(mFieldSource);
		}
		
		protected void readFromParcel(final Parcel p) {
			mButtonLabel = p.readString();
			mData1 = p.readString();
			mData2 = p.readString();
			mData3 = p.readString();
			mData4 = p.readString();
			mData5 = p.readString();
			mData6 = p.readString();
			mData7 = p.readString();
			mData8 = p.readString();
			mData9 = p.readString();
			mMaxLines = p.readInt();
			mFieldType = p.readInt();
			mFieldOrder = p.readInt();
			mFieldSource = p.readInt();
		}
	}
	
    /**
     * A collection of visual displayables which will enlist all data components for a row of data.
     */
	protected ArrayList<ArrayList<E>> mSections;
	
	/**
	 * Keeps the caller's section list itself, so later changes to that list show in the adapter.
	 */
	EditorAdapter(Context aContext, ArrayList<ArrayList<E>> aSections) {
		super();
		mSections = aSections;
	}
}
