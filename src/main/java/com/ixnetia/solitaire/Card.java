package com.ixnetia.solitaire;

// A card of the solver's layout (Vertex); its id is nominal * 100 + suit,
// nominal 2..14 (14 is the ace), suit 1 spades, 2 clubs, 3 diamonds, 4 hearts.
class Card {

    short cardId;
    short cardPlace;
    short cardLevel; // 1 - face down, 2 - face up

    Card(short cardId, short cardPlace, short cardLevel) {
        this.cardId = cardId;
        this.cardPlace = cardPlace;
        this.cardLevel = cardLevel;
    }

    // record "id;place;level;" as Vcards.buildRasklad writes it
    Card(String record) {
        String[] values = record.trim().split(";");
        cardId = Short.parseShort(values[0]);
        cardPlace = Short.parseShort(values[1]);
        cardLevel = Short.parseShort(values[2]);
    }

    String toRecord() {
        return cardId + ";" + cardPlace + ";" + cardLevel + ";";
    }

    boolean isCardRub() {
        return cardLevel == 1;
    }

    boolean isCardTuz() {
        return isCardTuz(cardId);
    }

    boolean isCardKing() {
        return isCardKing(cardId);
    }

    // the face to go back to: up 2 <-> down 1, 0 (face kept) stays 0
    static int flipReverse(int flip) {
        switch (flip) {
            case 1: return 2;
            case 2: return 1;
        }
        return 0;
    }

    // the two cards of the other colour one nominal higher, on which this card goes in the tableau
    static int[] prevCardsTmp(int idCard) {
        short[] prev = Place.getPrevCardTmp(idCard);
        return new int[]{prev[0], prev[1]};
    }

    // the card under this one in the foundation: ace, 2, 3 .. K
    static int prevCardDom(int idCard) {
        return Place.getPrevCardDom((short) idCard);
    }

    static int nextCardDom(int idCard) {
        return isCardTuz(idCard) ? idCard - 1200 : idCard + 100;
    }

    static boolean isCardTuz(int idCard) {
        return idCard / 100 == 14;
    }

    static boolean isCardKing(int idCard) {
        return idCard / 100 == 13;
    }

    static String getNominalCard(int nominal) {
        switch (nominal) {
            case 11: return "Jack";
            case 12: return "Queen";
            case 13: return "King";
            case 14: return "Ace";
        }
        return "" + nominal;
    }

    static String getSuiteCard(int suit) {
        switch (suit) {
            case 1: return "spades";
            case 2: return "clubs";
            case 3: return "diamonds";
        }
        return "hearts";
    }
}
