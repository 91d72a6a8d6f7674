/*
 * Orders card items by the first character of their letter label, placing null items, null labels
 * and "#" after all others; two such items compare equal.
 */
package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

public class StrokeComparator implements Comparator<CardInfoItem> 
{
	public int compare(CardInfoItem o1, CardInfoItem o2) 
	{
		int returnVal = 0;
		
		if (o1 == o2) 
		{
			returnVal = 0;
		} 
		else if (o2 == null || o2.getLetter() == null || o2.getLetter().equals("#")) 
		{
			returnVal = (o1 == null || o1.getLetter() == null || o1.getLetter().equals("#")) ? 0 : -1;
		} 
		else if (o1 == null || o1.getLetter() == null || o1.getLetter().equals("#")) 
		{
			returnVal = 1;
		} 
		else 
		{
			if (o1.getLetter() != o2.getLetter()) 
			{
				char First_Char = '#';
				if ((o1.getLetter()!=null)&&(o1.getLetter().length() > 0))
				{
					First_Char = o1.getLetter().charAt(0);
				}

				char Second_Char = '#';
				if ((o2.getLetter()!=null)&&(o2.getLetter().length() > 0))
				{
					Second_Char = o2.getLetter().charAt(0);
				}

				// Otherwise the difference of the first character codes decides, for example 'A'
				// minus 'C' gives -2, so A sorts first.
				returnVal = First_Char - Second_Char;
			}
		}

		return returnVal;		
	}
}
