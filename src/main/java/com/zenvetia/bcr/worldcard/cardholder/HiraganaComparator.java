package com.zenvetia.bcr.worldcard.cardholder;

import com.zenvetia.bcr.worldcard.utility.CommonUtility;

import java.util.Comparator;

/**
 * Hiragana comparator
 *
 */
public class HiraganaComparator implements Comparator<CardInfoItem> {

	public HiraganaComparator() {}

	public int compare(CardInfoItem o1, CardInfoItem o2)
	{
		int diff = 0;
		if (o1 !=  o2)
		{			
			// items without a letter or with "#" go to the end of the list.
			if ((o1 == null || o1.getLetter() == null || o1.getLetter().equals("#"))
					&& (o2 == null || o2.getLetter() == null || o2.getLetter().equals("#")))
			{
				diff = 0;
			} else
			if (o2 == null || o2.getLetter() == null || o2.getLetter().equals("#")) 
			{
				diff = -1;
			} else
			if (o1 == null || o1.getLetter() == null || o1.getLetter().equals("#")) 
			{
				diff = 1;
			}			
			else
			{
				if (o1.getLetter() != o2.getLetter()) 
				{
					// temp indexes so the original letters stay untouched
					char index0 = '#';
					char index1 = '#';
					// get first character
					if(o1.getLetter() != null) 
					{
						if(o1.getLetter().length() > 0) 
						{	
							// Only the first character decides the order, after mapping through
							// getHiragana.
							index0 = CommonUtility.getHiragana(o1.getLetter().charAt(0));
						} 					
					}
					if(o2.getLetter() != null) 
					{
						if(o2.getLetter().length() > 0) 
						{
							index1 = CommonUtility.getHiragana(o2.getLetter().charAt(0));
						} 
					}
					// for English character
					if(index0 >= 'A' && index0 <= 'Z') 
					{	// move English character behind Japanese
						index0 += 12435;
					} else 
					if(index0 >= 0x3042 && index0 <= 0x3093) 
					{	// for Japanese character
						;
					} else {	// bigger
						// A first character outside both ranges makes o1 sort after, before o2 is
						// examined.
						return 1;
					}
					// for English character
					if(index1 >= 'A' && index1 <= 'Z') 
					{
						index1 += 12435;
					} else 
					if(index1 >= 0x3042 && index1 <= 0x3093) 
					{	// for Japanese character
						;					
					} else {	// smaller
						return -1;
					}
					// 0  : o1 = o2
					// >0 : o1 > o2
					// <0 : o1 < o2
					diff = index0 - index1;
				}
			}
		}
		return diff;
	}
}
