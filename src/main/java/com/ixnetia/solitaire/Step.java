/*
 * A solver move stored as card id, source place and target place. Equality and the hash use only
 * these three fields, so equal moves match in sets and maps. The VertexId fields play no part in
 * either. toString starts with "," so that steps can be joined into one text.
 */
package com.ixnetia.solitaire;

import java.util.Objects;

// One move of the solver (Sborka): a card from its place to another.
class Step {

    short cardId;
    short cardPlace;
    short cardPlaceTo;
    /**
     * Set by neither constructor and ignored by equals and hashCode.
     */
    short VertexId;
    short VertexIdTo;

    Step(Card card, short cardPlaceTo) {
        this.cardId = card.cardId;
        this.cardPlace = card.cardPlace;
        this.cardPlaceTo = cardPlaceTo;
    }

    // record "id;place;placeTo" as toString writes it, without its leading ","
    Step(String record) {
        String[] values = record.trim().split(";");
        cardId = Short.parseShort(values[0]);
        cardPlace = Short.parseShort(values[1]);
        cardPlaceTo = Short.parseShort(values[2]);
    }

    @Override
    public boolean equals(Object o) {
        // This also returns false for null.
        if (!(o instanceof Step)) return false;
        Step step = (Step) o;
        return cardId == step.cardId && cardPlace == step.cardPlace && cardPlaceTo == step.cardPlaceTo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cardId, cardPlace, cardPlaceTo);
    }

    @Override
    public String toString() {
        // Card 1403 moving from 5 to 9 gives ",1403;5;9"; splitting a joined text on "," gives
        // records for the String constructor.
        return "," + cardId + ";" + cardPlace + ";" + cardPlaceTo;
    }

    void outInfo() {
        Logs.i(toString());
    }
}
