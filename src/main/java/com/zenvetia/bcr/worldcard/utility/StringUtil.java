/*
 * Checks whether a string uses only 7-bit ASCII characters.
 */
package com.zenvetia.bcr.worldcard.utility;

/**
 * Small string checks.
 */
public class StringUtil {

	/**
	 * True if every character of the text is 7-bit ASCII; null and "" count as ASCII.
	 */
	public static boolean isASCII(String aText) {
		if (aText == null) {
			return true;
		}
		for (int i = 0; i < aText.length(); i++) {
			// Compares UTF-16 units, so any char above 0x7F, surrogates included, counts as
			// non-ASCII.
			if (aText.charAt(i) > 0x7F) {
				return false;
			}
		}
		return true;
	}
}
