/*
 * Orders cards by display name, ignoring case. A null item sorts after one with a non-empty name
 * and ties with one whose name is null or empty.
 */
package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

/**
 * Sort name comparator
 *
 */
public class NameComparator implements Comparator<CardInfoItem> {
	public NameComparator() {}

	public int compare(CardInfoItem o1, CardInfoItem o2)
	{
		int diff = 0;
		if (o1 !=  o2) {			
			if (o1 == null && o2 != null) {
				diff= ((o2.getDisplayName() != null && o2.getDisplayName().length() != 0) ? 1 : 0);
			} else
			if (o2 == null && o1 != null) {
				diff= ((o1.getDisplayName() != null && o1.getDisplayName().length() != 0) ? -1 : 0);
			} 
			else {
				// A null display name is written back to the item as an empty string before
				// comparing, which changes the item.
				if (o1 != null && o1.getDisplayName() == null) {
					o1.setDisplayName("");
				}
				if (o2 != null && o2.getDisplayName() == null) {
					o2.setDisplayName("");
				}
				if (o1.getDisplayName() != o2.getDisplayName()) {
					diff = o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
				}
			}
		}
		return diff;
	}
}
