/*
 * Encodes card positions as small numeric place IDs that double as view IDs: 101 and 102
 * (colodaAll), 111–114 (dom) and 121–127 (tmp). The predicates return the ID itself when it is in
 * the group and 0 otherwise, so callers test "> 0". The free-slot finders scan
 * Vertex.raskladVertex for the lowest ID that no card occupies. The remaining helpers turn a deal
 * index numberL1 into a tmp column, level, flip value or sm value through fixed tables.
 */
package com.ixnetia.solitaire;

import android.view.View;

final class Place {

    final static byte TYPE_TO_DOM = 0;
    final static byte TYPE_DECK_TO_TMP = 1;
    final static byte TYPE_BETWEEN_TMP = 2;
    protected static final byte TYPE_DOM_TO_TMP = 3;

    static short isPlace(short cardPlace) {
        if (Place.isDom(cardPlace) > 0) return cardPlace;
        if (Place.isTmp(cardPlace) > 0) return cardPlace;
        if (Place.isColodaAll(cardPlace) > 0) return cardPlace;
        return 0;
    }

    static short isPlace(View v) {
        // Casting keeps the view ID's low 16 bits, which holds the place values above.
        short cardPlace = (short) v.getId();
        if (Place.isPlace(cardPlace) > 0) return cardPlace;
        return 0;
    }

    static int isDom(int id) {
        return Place.isDom((short) id);
    }

    static int isTmp(int id) {
        return Place.isTmp((short) id);
    }

    /**
     * A slot is free when no card in raskladVertex has that cardPlace. isTmpFree uses the
     * identical scan.
     */
    private static boolean isDomFree(short place, Vertex vertex) {
        for (Card card : vertex.raskladVertex) {
            if (card.cardPlace == place) return false;
        }
        return true;
    }

    /**
     * Returns the lowest free dom ID, or 0 when all four are taken.
     */
    static short getDomFree(Vertex vertex) {
        for (short place = 111; place <= 114; place++) {
            if (Place.isDomFree(place, vertex)) return place;
        }
        return 0;
    }

    private static boolean isTmpFree(short place, Vertex vertex) {
        for (Card card : vertex.raskladVertex) {
            if (card.cardPlace == place) return false;
        }
        return true;
    }

    /**
     * Returns the lowest free tmp ID from 121 up, or 0 when all seven are occupied.
     */
    static short getTmpFree(Vertex vertex) {
        for (short place = 121; place <= 127; place++) {
            if (Place.isTmpFree(place, vertex)) return place;
        }
        return 0;
    }

    /**
     * Splits idCard into sm (hundreds + 1) and suit (last two digits). For example, 501 gives sm 6
     * and suit 1, so the result is {603, 604]. Suits 1–2 map to 3–4 and suits 3–4 map to 1–2. Any
     * other suit returns {0, 0}.
     */
    static short[] getPrevCardTmp(int idCard) {
        short[] prevCardTmp = {0, 0};
        short sm = (short) ((idCard / 100) + 1);
        short suit = (short) (idCard % 100);
        switch (suit) {
            case 1:
            case 2:
                prevCardTmp[0] = (short) (sm * 100 + 3);
                prevCardTmp[1] = (short) (sm * 100 + 4);
                break;
            case 3:
            case 4:
                prevCardTmp[0] = (short) (sm * 100 + 1);
                prevCardTmp[1] = (short) (sm * 100 + 2);
                break;
        }
        return prevCardTmp;
    }

    /**
     * Returns 2 for the listed indexes and 1 for everything else.
     */
    static short getFlip(int tmp) {
        switch (tmp) {
            case 1:
            case 8:
            case 14:
            case 19:
            case 23:
            case 26:
            case 28:
                return 2;
        }
        return 1;
    }

    /**
     * The listed numberL1 values give fixed columns. For example, 14 gives 3 whatever tmp is.
     * Otherwise tmp 3 with numberL1 9 gives 4, and numberL1 above 28 gives 7.
     */
    static int getNextTmp(int tmp, int numberL1) {
        switch (numberL1) {
            case 8:
                return 2;
            case 14:
                return 3;
            case 19:
                return 4;
            case 23:
                return 5;
            case 26:
                return 6;
            case 28:
                return 7;
            default:
                if (numberL1 <= 28) return (tmp + 1);
                else return 7;
        }
    }

    /**
     * Deal indexes 0–27 fill the tmp columns row by row, giving column 121 one card and column 127
     * seven. Any unlisted index, such as 28, returns 101.
     */
    static short getPlace(int tmp) {
        switch (tmp) {
            case 0:
                return 121;
            case 1:
            case 7:
                return 122;
            case 2:
            case 8:
            case 13:
                return 123;
            case 3:
            case 9:
            case 14:
            case 18:
                return 124;
            case 4:
            case 10:
            case 15:
            case 19:
            case 22:
                return 125;
            case 5:
            case 11:
            case 16:
            case 20:
            case 23:
            case 25:
                return 126;
            case 6:
            case 12:
            case 17:
            case 21:
            case 24:
            case 26:
            case 27:
                return 127;
        }
        return 101;    // colodaAll
    }

    /**
     * Below 300 adds 1200, so 201 becomes 1401. Otherwise it subtracts 100, so 512 becomes 412.
     */
    static short getPrevCardDom(short cardId) {
        return (short) (cardId < 300 ? cardId + 1200 : cardId - 100);
    }

    /**
     * Groups deal indexes into bands: 0–7 give 0, 8–13 give 1, and so on up to 28, which gives 6.
     * Unlisted values also give 0.
     */
    static int getSm(int numberL1) {
        switch (numberL1) {
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return 1; // sm2
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                return 2; // sm3
            case 19:
            case 20:
            case 21:
            case 22:
                return 3; // sm4
            case 23:
            case 24:
            case 25:
                return 4; // sm5
            case 26:
            case 27:
                return 5; // sm6
            case 28:
                return 6; // sm7
        }
        return 0;          // sm1
    }

    /**
     * Returns 2 for the index that is the last dealt card of each tmp column per getPlace (0, 7,
     * 13, …, 27), and 1 otherwise.
     */
    static short getlevel(int numberL1) {
        switch (numberL1) {
            case 0:
            case 7:
            case 13:
            case 18:
            case 22:
            case 25:
            case 27:
                return 2;
        }
        return 1;
    }

    static int isColoda(int place) {
        if (place == 101) return place;
        return 0;
    }

    static short isColodaAll(short place) {
        if (place == 101 || place == 102) return place;
        return 0;
    }

    static int isColodaOpen(int place) {
        if (place == 102) return place;
        return 0;
    }

    static short isDom(short place) {
        switch (place) {
            case 111:
            case 112:
            case 113:
            case 114:
                return (place);
        }
        return 0;
    }

    static short isTmp(short place) {
        switch (place) {
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
                return (place);
        }
        return 0;
    }
}
