/*
 * Orders cards by company name, ignoring case. A null item sorts after one with a non-empty
 * company and ties with one whose company is null or empty.
 */
package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

/**
 * Company name comparator
 *
 */
public class CompanyComparator implements Comparator<CardInfoItem> {
	public CompanyComparator() {}

	public int compare(CardInfoItem o1, CardInfoItem o2)
	{
		int diff = 0;
		if (o1 !=  o2) {			
			if (o1 == null && o2 != null) {
				diff= ((o2.getCompany() != null && o2.getCompany().length() != 0) ? 1 : 0);
			} else
			if (o2 == null && o1 != null) {
				diff= ((o1.getCompany() != null && o1.getCompany().length() != 0) ? -1 : 0);
			} 
			else {
				// A null company is written back to the item as an empty string, a lasting change,
				// so such items sort first among non-null items.
				if (o1 != null && o1.getCompany() == null) {
					o1.setCompany("");
				}
				if (o2 != null && o2.getCompany() == null) {
					o2.setCompany("");
				}
				if (o1.getCompany() != o2.getCompany()) {
					diff = o1.getCompany().compareToIgnoreCase(o2.getCompany());
				}
			}
		}
		return diff;
	}
}
