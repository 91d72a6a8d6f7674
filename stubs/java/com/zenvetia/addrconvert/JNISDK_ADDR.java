package com.zenvetia.addrconvert;

// Stand-in for the native address engine, which can't be had here: joins address parts for a map
// query and picks the address format (WCXF.WC_AddressFormat) of a country code.

import java.util.Locale;

public class JNISDK_ADDR {

	/**
	 * Joins the non-empty parts with ", " into aOut (cut to its length); returns the length
	 * written, or -1 when aOut has no room.
	 */
	public static int GoogleMapAddress(char[] aStreet, char[] aCity, char[] aState, char[] aZip,
			char[] aCountryCode, char[] aOut) {
		StringBuilder address = new StringBuilder();
		for (char[] part : new char[][] { aStreet, aCity, aState, aZip, aCountryCode }) {
			String text = part == null ? "" : String.valueOf(part).trim();
			if (text.length() > 0)
				address.append(address.length() > 0 ? ", " : "").append(text);
		}
		if (aOut == null || aOut.length == 0)
			return -1;
		int length = Math.min(address.length(), aOut.length);
		address.getChars(0, length, aOut, 0);
		return length;
	}

	/**
	 * The address format of the country code (else of the recognition language): 1 Taiwan, 2
	 * USA, 3 Europe, 4 Japan, 5 Korea, 6 Singapore, 7 India, 8 Canada, 9 Russia, 10 Hungary, 0
	 * none. A zero-filled aCountryName gets the code's country name.
	 */
	public static int AddressFormatID(char[] aStreet, char[] aCity, char[] aState, char[] aZip, char[] aCountryName,
			int aReserved, char[] aCountryCode, int aRecogLang, int aSystemLang) {
		String code = aCountryCode == null ? "" : String.valueOf(aCountryCode).trim().toUpperCase(Locale.ROOT);
		if (aCountryName != null && aCountryName.length > 0 && aCountryName[0] == '\0' && code.length() == 2) {
			String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
			name.getChars(0, Math.min(name.length(), aCountryName.length), aCountryName, 0);
		}
		switch (code) {
		case "TW": case "CN": case "HK": case "MO": return 1;
		case "US": return 2;
		case "JP": return 4;
		case "KR": return 5;
		case "SG": return 6;
		case "IN": return 7;
		case "CA": return 8;
		case "RU": return 9;
		case "HU": return 10;
		case "GB": case "DE": case "FR": case "IT": case "ES": case "NL": case "BE": case "AT": case "CH": case "SE":
		case "NO": case "DK": case "FI": case "PT": case "PL": case "CZ": case "GR": case "IE": case "TR": return 3;
		}
		if (code.length() > 0)
			return 0;
		switch (aRecogLang) {
		case 0: case 1: case 2: return 1;
		case 3: return 2;
		case 15: return 4;
		case 16: return 5;
		case 14: return 9;
		case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 12: case 13: case 17: case 18:
		case 19: case 20: case 23: case 24: return 3;
		}
		return 0;
	}
}
