/*
 * Caches the device's default locale language code in lang when ini runs.
 */
package com.ixnetia.solitaire;

import java.util.Locale;

class Language {

    protected static String lang;

    protected static void ini() {
        lang = Locale.getDefault().getLanguage();
    }

}
