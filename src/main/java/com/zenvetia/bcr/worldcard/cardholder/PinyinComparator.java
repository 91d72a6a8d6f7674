package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

/**
 * Pinyin name comparator
 *
 */
public class PinyinComparator implements Comparator<CardInfoItem> {
	public PinyinComparator() {}
	
	public int compare(CardInfoItem o1, CardInfoItem o2) 
	{
		int diff = 0;
		if (o1 !=  o2)
		{			
			// items without a letter or with "#" go to the end of the list.
			if (o2 == null || o2.getLetter() == null || o2.getLetter().toUpperCase().equals("#")) 
			{
				diff = (o1 == null || o1.getLetter() == null || o1.getLetter().toUpperCase().equals("#")) ? 0 : -1;
			} else
			if (o1 == null || o1.getLetter() == null || o1.getLetter().toUpperCase().equals("#")) 
			{
				diff = 1;
			}			
			else 
			if (o1.getLetter() != o2.getLetter()) 
			{
				diff = o1.getLetter().compareToIgnoreCase(o2.getLetter());
			}
		}
		return diff;
	}
}
