/*
 * Replaces every single quote with a marker string; null becomes an empty string.
 */
package com.weltevo.drinkwater.prefs;

public class TextUtil {

    public static String dateFormat = "DMY";

    public static String escapeQuotes(String text) {
        return text != null ? text.replaceAll("'", "#022#") : "";
    }
}
