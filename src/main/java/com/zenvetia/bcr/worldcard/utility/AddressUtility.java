/*
 * Keeps the frequent countries as a comma-separated preference string. getFrequentlyCountryCodes
 * parses it, and updateUserDefineCountryCode moves a chosen code to the front and writes the
 * string back. The display tables add MORE_COUNTRIES_CODE as their last entry. Names are
 * java.util.Locale display names in the locale of a recognition language code, or in the device
 * locale for any code outside LANGUAGE_LOCALES.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Country names and codes for the address editor: the user's frequent countries (kept in
 * PreferenceInfo, seeded from R.array.DEFAULT_*_FREQUENTLY_COUNTRY_CODE_TABLE) and the full list.
 * Languages are the recognition language codes of SettingUtility.getDefaultUiLang; -1 is the UI
 * language.
 */
public class AddressUtility {

	/** Locale of each recognition language code, by code. */
	private static final String[] LANGUAGE_LOCALES = { "zh-TW", "zh-HK", "zh-CN", "en", "de", "fr", "it", "es", "no",
			"hu", "pl", "sv", "nl", "tr", "ru", "ja", "ko", "da", "fi", "pt", "el", "pt-BR", "es-MX", "cs", "sk" };

	/** Code of the last frequent entry, which opens the full country list (an integer code). */
	private static final String MORE_COUNTRIES_CODE = "001";

	/**
	 * Indexes LANGUAGE_LOCALES; -1 or any other out-of-range code uses the device locale.
	 */
	private static Locale getLocale(int aLang) {
		if (aLang >= 0 && aLang < LANGUAGE_LOCALES.length) {
			return Locale.forLanguageTag(LANGUAGE_LOCALES[aLang]);
		}
		return Locale.getDefault();
	}

	/**
	 * The country name of a two-letter code in the given language; "" for an empty code.
	 */
	public static String queryCountryNameByCode(Context aContext, String aCountryCode, int aLang) {
		if (aCountryCode == null || aCountryCode.trim().length() == 0) {
			return "";
		}
		// Upper-cased, so "tw" and "TW" give the same name.
		return new Locale("", aCountryCode.trim().toUpperCase(Locale.ROOT)).getDisplayCountry(getLocale(aLang));
	}

	/**
	 * The device's country, else the first frequent country.
	 */
	public static String getDefaultCountryCode(Context aContext) {
		String country = aContext.getResources().getConfiguration().locale.getCountry();
		if (country.length() == 0) {
			// Used only when the device locale has no country part.
			country = getFrequentlyCountryCodes(aContext).get(0);
		}
		return country;
	}

	/** The recognition language code of the UI language. */
	public static int getLocalDefaultLanguage(Context aContext) {
		return SettingUtility.getDefaultUiLang(aContext);
	}

	/**
	 * Names of the frequent countries, then the entry that opens the full list.
	 */
	public static String[] getFrequentlyCountryNameTable(Context aContext, String aCountryCode, int aLang) {
		String[] codes = getFrequentlyDisplayCountryCodeTable(aContext, aCountryCode, aLang);
		String[] names = new String[codes.length];
		for (int i = 0; i < codes.length; i++) {
			// The last entry is the name of MORE_COUNTRIES_CODE in the same language, so names and
			// codes keep the same length and order.
			names[i] = i < codes.length - 1 ? queryCountryNameByCode(aContext, codes[i], aLang)
					: new Locale("", MORE_COUNTRIES_CODE).getDisplayCountry(getLocale(aLang));
		}
		return names;
	}

	/**
	 * Codes of the frequent countries, then MORE_COUNTRIES_CODE; same order as the name table.
	 */
	public static String[] getFrequentlyDisplayCountryCodeTable(Context aContext, String aCountryCode, int aLang) {
		ArrayList<String> codes = getFrequentlyCountryCodes(aContext);
		// The parser returns a fresh list, so appending here does not touch the stored value.
		codes.add(MORE_COUNTRIES_CODE);
		return codes.toArray(new String[0]);
	}

	/** Names of all countries, in the order of getSecondDisplayCountryCodeTable. */
	public static String[] getSecondDisplayCountryNameTable(Context aContext, int aLang) {
		String[] codes = getSecondDisplayCountryCodeTable(aContext);
		String[] names = new String[codes.length];
		for (int i = 0; i < codes.length; i++) {
			names[i] = queryCountryNameByCode(aContext, codes[i], aLang);
		}
		return names;
	}

	/** Codes of all countries (ISO 3166), in code order. */
	public static String[] getSecondDisplayCountryCodeTable(Context aContext) {
		return Locale.getISOCountries();
	}

	/**
	 * Moves the chosen country to the front of the frequent countries (24 at most).
	 */
	public static void updateUserDefineCountryCode(Context aContext, String aCountryCode) {
		ArrayList<String> codes = getFrequentlyCountryCodes(aContext);
		// Removing first keeps a code from appearing twice. With JP, TW, US stored, choosing US
		// stores US, JP, TW.
		codes.remove(aCountryCode);
		codes.add(0, aCountryCode);
		StringBuilder value = new StringBuilder();
		// Each code is followed by a comma, including the last one; the parser skips the empty
		// piece after it.
		for (int i = 0; i < codes.size() && i < 24; i++) {
			value.append(codes.get(i)).append(',');
		}
		PreferenceInfo.getInstance().setCustomCountryCodeValue(aContext, value.toString());
	}

	private static ArrayList<String> getFrequentlyCountryCodes(Context aContext) {
		ArrayList<String> codes = new ArrayList<String>();
		for (String code : PreferenceInfo.getInstance().getCustomCountryCodeValue(aContext).split(",")) {
			// Blank pieces from a trailing comma or an empty preference are skipped, so an empty
			// value gives an empty list.
			if (code.trim().length() > 0) {
				codes.add(code.trim());
			}
		}
		return codes;
	}
}
