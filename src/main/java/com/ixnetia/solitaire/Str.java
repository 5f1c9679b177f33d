package com.ixnetia.solitaire;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

// Text helpers: the host's lists are lines "key: value"; card file names are "card_<nominal>_m_<suit>".
class Str {

    private static final String HOST = "http://cards.example/files/";

    // the value of the line "key: value", or null when there is none
    static String parseTxt(String text, String key) {
        if (text == null) return null;
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.startsWith(key + ":")) return line.substring(key.length() + 1).trim();
        }
        return null;
    }

    // a file id becomes its download address on the game's host; a full address stays
    static String overlockHref(String href) {
        if (href.startsWith("http:") || href.startsWith("https:")) return href;
        return HOST + href;
    }

    static String getRandomLine(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (line.trim().length() > 0) lines.add(line.trim());
        }
        return lines.get(new Random().nextInt(lines.size()));
    }

    static int getIndex(String[] arr, String s) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].trim().equals(s.trim())) return i;
        }
        return -1;
    }

    // the title in the language lang of each name, through the "en" list of namesText
    static String[] getArrNamesLang(String[] names, String namesText, String lang) {
        String[] en = parseTxt(namesText, "en").split(",");
        String langText = parseTxt(namesText, lang);
        String[] titles = langText == null ? en : langText.split(",");
        String[] res = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            int index = getIndex(en, names[i].replace('_', ' '));
            res[i] = index >= 0 && index < titles.length ? titles[index].trim() : names[i];
        }
        return res;
    }

    static String capitalize(String s) {
        if (s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    // "Satin small" -> "satin_small"
    static String getNameDeckFromTitle(String title) {
        return title.trim().toLowerCase().replace(' ', '_');
    }

    // "Indian ocean" -> "sounds_indian_ocean"
    static String getNameBackSoundFromTitle(String title) {
        return "sounds_" + getNameDeckFromTitle(title);
    }

    // name is the share of the month (1..12) now
    static boolean isSharesVerify(String name, String share, int month) {
        return name.equals(share) && Calendar.getInstance().get(Calendar.MONTH) + 1 == month;
    }

    static String getCardName(int nominal, int suit) {
        return "card_" + nominal + "_m_" + suit;
    }

    // number cards, 2..10
    static boolean ifJunior(int nominal) {
        return nominal <= 10;
    }

    private static int getNominal(String cardName) {
        return Integer.parseInt(cardName.substring(5, cardName.indexOf("_", 6)));
    }

    static String getCardLetter(String cardName) {
        int nominal = getNominal(cardName);
        if (ifJunior(nominal)) return "" + nominal;
        return "JQKA".substring(nominal - 11, nominal - 10);
    }

    static int getNumSuitsCard(String cardName) {
        return Integer.parseInt(cardName.substring(cardName.indexOf("m_") + 2));
    }

    // how many suit signs a number card shows
    static int getVesCard(String cardName) {
        return getNominal(cardName);
    }

    static String getBrandDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @SuppressWarnings("deprecation")
    static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }
}
