/*
 * Returns the default locale's language code, such as "en" or "fr", or "en" when it is null.
 */
package com.torvonor.library.football;

import java.util.Locale;

public class GetCountryCode{
	public static String returnCountryCode() {
        String language = Locale.getDefault().getLanguage();
        if (language != null) {
            return language;
        } else {
            return "en";
        }
    }
}
