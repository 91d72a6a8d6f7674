package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

/**
 * English name comparator
 *
 */
public class EnglishComparator implements Comparator<CardInfoItem> {
	public EnglishComparator() {}
	
	public int compare(CardInfoItem o1, CardInfoItem o2)
	{
		int diff = 0;
		if (o1 !=  o2) {	
			// items without a letter or with "#" go to the end of the list.
			boolean end1 = o1 == null || o1.getLetter() == null || o1.getLetter().toUpperCase().equals("#");
			boolean end2 = o2 == null || o2.getLetter() == null || o2.getLetter().toUpperCase().equals("#");
			if (end2) {
				diff = end1 ? 0 : -1;
			} else
			if (end1) {
				diff = 1;
			}			
			else 
			if (o1.getLetter() != o2.getLetter()) {
				diff = o1.getLetter().compareToIgnoreCase(o2.getLetter());
			}
		}
		return diff;
	}
}
