package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

/**
 * Orders Thai consonants and English capitals in a single sequence. "#" and null entries go last,
 * as in StrokeComparator.
 */
public class ThaiComparator implements Comparator<CardInfoItem> 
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

				if (First_Char >= 'A' && First_Char <= 'Z') 
				{
					//English
					First_Char = (char) (First_Char + 3630);
				}
				else if (First_Char >= 0x0e01 && First_Char <= 0x0e2e) 
				{
					//TH				
				} 
				else
				{
					// A character that is neither Thai nor English makes the first item sort after
					// a Thai or English second item. Two such characters are ordered by their
					// character codes.
					return ((Second_Char >= 'A' && Second_Char <= 'Z') || (Second_Char >= 0x0e01 && Second_Char <= 0x0e2e)) ? 1 : First_Char - Second_Char;
				}

				if (Second_Char >= 'A' && Second_Char <= 'Z') 
				{
					//English
					Second_Char = (char) (Second_Char + 3630);
				}
				else if (Second_Char>=0x0e01 && Second_Char<=0x0e2e) 
				{
					//TH				
				} 
				else
				{
					return -1;
				}

				returnVal = First_Char - Second_Char;
			}
		}

		return returnVal;
	}
}
