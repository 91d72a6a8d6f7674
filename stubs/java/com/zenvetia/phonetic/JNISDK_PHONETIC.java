/*
 * Katakana shift down to hiragana; aDataDir and aMode are ignored, and hanja use a fixed table.
 */
package com.zenvetia.phonetic;

// Stand-in for the native phonetic engine, which can't be had here (nor its dictionaries): kana
// names read as hiragana, and a small table of Korean family-name hanja.

public class JNISDK_PHONETIC {

	private static final String HANJA = "金李朴崔鄭姜趙尹張林韓吳申";
	private static final String HANGUL = "김이박최정강조윤장임한오신";

	/**
	 * Writes the hiragana reading of a kana name into aOut; returns 1, or 0 when the name holds
	 * anything else (kanji need the dictionary).
	 */
	public static int JPFindVoice(char[] aName, char[] aOut, byte[] aDataDir, byte aMode) {
		if (aName.length == 0 || aName.length > aOut.length)
			return 0;
		for (int i = 0; i < aName.length; i++) {
			char c = aName[i];
			if (c >= '\u30A1' && c <= '\u30F6')
				c -= 0x60;
			if ((c < '\u3041' || c > '\u3096') && c != '\u30FC')
				return 0;
			aOut[i] = c;
		}
		return 1;
	}

	/** The hangul reading of a hanja, '\uFFFF' when it is not in the table. */
	public static char KSFindVoice(char aHanja, int aMode) {
		int i = HANJA.indexOf(aHanja);
		return i < 0 ? '\uFFFF' : HANGUL.charAt(i);
	}
}
