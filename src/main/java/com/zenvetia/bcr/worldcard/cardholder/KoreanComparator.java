package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

/**
 * Korean name comparator
 *
 */
public class KoreanComparator implements Comparator<CardInfoItem> {
	public KoreanComparator() {}

	public int compare(CardInfoItem o1, CardInfoItem o2)
	{
		int diff = 0;
		if (o1 !=  o2)
		{			
			// items without a letter or with "#" go to the end of the list.
			if (o2 == null || o2.getLetter() == null || o2.getLetter().equals("#")) 
			{
				diff = (o1 == null || o1.getLetter() == null || o1.getLetter().equals("#")) ? 0 : -1;
			} else if (o1 == null || o1.getLetter() == null || o1.getLetter().equals("#")) 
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
							index0 = o1.getLetter().charAt(0);
						} 					
					}
					if(o2.getLetter() != null) 
					{
						if(o2.getLetter().length() > 0) 
						{					
							index1 = o2.getLetter().charAt(0);
						} 					
					}
					// for English character
					if(index0 >= 'A' && index0 <= 'Z') 
					{	// move English character behind Korean
						index0 += 12622;
					} else 
					if(index0 >= 0x3131 && index0 <= 0x314E) 
					{	// for Korean character
						;
					} else {	// bigger
						// Here o1 is placed after o2 without looking at o2's character.
						return 1;
					}
					// for English character
					if(index1 >= 'A' && index1 <= 'Z') 
					{
						index1 += 12622;
					} else 
					if(index1 >= 0x3131 && index1 <= 0x314E) 
					{	// for Korean character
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
