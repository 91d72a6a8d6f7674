/*
 * Holds two parallel tables of katakana and hiragana characters, filled once at class load, and
 * maps the device language to an app version number.
 */
package com.zenvetia.bcr.worldcard.model;

import android.content.Context;

import java.util.Locale;

/**
 * App-wide constants and the app version (regional flavour) taken from the device language.
 */
public class Define {

    /** Katakana U+30A1..U+30F6 and, at the same index, their hiragana U+3041..U+3096. */
    public static final char[] JAPAN_KATAKANA = new char[0x30F6 - 0x30A1 + 1];
    /**
     * Same length as JAPAN_KATAKANA (0x30F6 - 0x30A1 + 1 = 86 entries), so a katakana's index also
     * gives its hiragana.
     */
    public static final char[] JAPAN_HIRAGANA = new char[JAPAN_KATAKANA.length];

    static {
        for (int i = 0; i < JAPAN_KATAKANA.length; i++) {
            JAPAN_KATAKANA[i] = (char) (0x30A1 + i);
            JAPAN_HIRAGANA[i] = (char) (0x3041 + i);
        }
    }

    /**
     * The app version from the device language: 0 western, 1 Chinese, 2 Japanese, 3 Korean.
     */
    public static int getAppVersion(Context aContext) {
        // Only the language part is compared, so Chinese in any region gives 1 and every unlisted
        // language gives 0.
        String language = aContext.getResources().getConfiguration().locale.getLanguage();
        if (Locale.CHINESE.getLanguage().equals(language)) {
            return 1;
        } else if (Locale.JAPANESE.getLanguage().equals(language)) {
            return 2;
        } else if (Locale.KOREAN.getLanguage().equals(language)) {
            return 3;
        }
        return 0;
    }
}
