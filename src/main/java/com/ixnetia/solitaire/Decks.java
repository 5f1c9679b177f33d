/*
 * Answers yes-or-no questions about deck and background sound names. Two methods turn a display
 * title into an internal name through Str when the input lacks the expected prefix. They then test
 * that name through Str.isSharesVerify against a fixed list of names, each paired with a number
 * from 1 to 12, and return true on the first pair that passes. The other two methods are
 * exact-match tests against fixed name lists and do no title conversion.
 */
package com.ixnetia.solitaire;

import java.util.Arrays;

class Decks {

    static boolean isDeckTheme(String s) {
        // Matching is exact and case-sensitive, and these names carry no deck_ prefix.
        return Arrays.asList("new_year", "seasons", "japanise", "palekh_white", "tales_palekh", "china", "spirits").contains(s);
    }

    static boolean isBackSoundSharesMonth(String back_sound) {
        // Names already starting with sounds are used directly; anything else is treated as a
        // title and converted first.
        if (!back_sound.startsWith("sounds")) {
            back_sound = Str.getNameBackSoundFromTitle(back_sound);
        }
        // Checks run in order and stop at the first pass.
        if (Str.isSharesVerify(back_sound, "sounds_indian_ocean", 1)) {
            return true;
        }
        if (Str.isSharesVerify(back_sound, "sounds_summer_rain", 2)) {
            return true;
        }
        if (Str.isSharesVerify(back_sound, "sounds_moscow_forest", 3)) {
            return true;
        }

        if (Str.isSharesVerify(back_sound, "sounds_dubai_surf", 4)) {
            return true;
        }
        if (Str.isSharesVerify(back_sound, "sounds_dubai_storm", 5)) {
            return true;
        }
        if (Str.isSharesVerify(back_sound, "sounds_dubai_morning_park", 6)) {
            return true;
        }
        if (Str.isSharesVerify(back_sound, "sounds_dubai_breeze", 7)) {
            return true;
        }

        if (Str.isSharesVerify(back_sound, "sounds_chernogolovsky_pond", 8)) {
            return true;
        }
        if (Str.isSharesVerify(back_sound, "sounds_may_nightingale", 9)) {
            return true;
        }
        if (Str.isSharesVerify(back_sound, "sounds_konakli_storm_small", 10)) {
            return true;
        }
        if (Str.isSharesVerify(back_sound, "sounds_konakli_surf_small", 11)) {
            return true;
        }
        // The twelfth check decides the result only when none before it passed, so false means all
        // twelve failed.
        return Str.isSharesVerify(back_sound, "sounds_konakli_night", 12);
    }

    static boolean isDeckSharesMonth(String deck) {
        // Uses the same normalization as the sound check, keyed on the deck prefix.
        if (!deck.startsWith("deck")) {
            deck = Str.getNameDeckFromTitle(deck);
        }

        if (Str.isSharesVerify(deck, "deck_new_year", 1)) {
            return true;
        }
        if (Str.isSharesVerify(deck, "deck_shakespeare", 2)) {
            return true;
        }
        if (Str.isSharesVerify(deck, "deck_modern", 3)) {
            return true;
        }
        if (Str.isSharesVerify(deck, "deck_palekh_white", 4)) {
            return true;
        }
        if (Str.isSharesVerify(deck, "deck_political_trump", 5)) {
            return true;
        }
        if (Str.isSharesVerify(deck, "deck_tales_palekh", 6)) {
            return true;
        }
        if (Str.isSharesVerify(deck, "deck_the_beatles_ yellow_submarine", 7)) {
            return true;
        }
        if (Str.isSharesVerify(deck, "deck_decadence", 8)) {
            return true;
        }
        if (Str.isSharesVerify(deck, "deck_gothia", 9)) {
            return true;
        }
        if (Str.isSharesVerify(deck, "deck_theatre", 10)) {
            return true;
        }
        if (Str.isSharesVerify(deck, "deck_wry", 11)) {
            return true;
        }
        return Str.isSharesVerify(deck, "deck_seasons", 12);
    }

    static boolean isDeckLow(String deck) {
        // Only these three exact names count; titles are not converted here, so callers must pass
        // the internal name.
        if (deck.equals("satin_small")) {
            return true;
        }
        if (deck.equals("standart_small")) {
            return true;
        }


        return deck.equals("mau-mau");
    }
}
