package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

public class ZhuyinComparator implements Comparator<CardInfoItem> {

	@Override
	public int compare(CardInfoItem o1, CardInfoItem o2) {
		int result = 0;
		if (o1 == o2)
			return 0;
		// Null items and "#" sort last; when both sides are null or "#", they compare as equal
		// and 0 is returned.
		if ((o2 == null) || (o2.getLetter() == null)
				|| (o2.getLetter().equals("#"))) {
			return ((o1 == null) || (o1.getLetter() == null)
					|| (o1.getLetter().equals("#"))) ? 0 : -1;
		}
		if ((o1 == null) || (o1.getLetter() == null)
				|| (o1.getLetter().equals("#"))) {
			return 1;
		}

		// The != compares references, so equal letters held in distinct String objects still reach
		// the char comparison below and give 0 there.
		if (o1.getLetter() != o2.getLetter()) {

			char o1Char = '#', o2Char = '#';
			if (o1.getLetter() != null && o1.getLetter().length() > 0)
				o1Char = o1.getLetter().charAt(0);
			if (o2.getLetter() != null && o2.getLetter().length() > 0)
				o2Char = o2.getLetter().charAt(0);
			// Latin letters are shifted so they sort after the Zhuyin range
			if(o1Char >= 65 && o1Char <= 90)
				o1Char += 12585;
			else if(o1Char < 0x3105 || o1Char > 0x3129 )
				return 1;

			if(o2Char >= 65 && o2Char <= 90)
				o2Char += 12585;
			else if(o2Char < 0x3105 || o2Char > 0x3129 )
				return -1;

			
			result = o1Char - o2Char;
		}
		return result;
	}

}
