/*
 * Records are appended as moves happen. get pops the newest one and replays it backwards through
 * the animation, the layout model and the score. A record's points are subtracted again when it is
 * undone.
 */
package com.ixnetia.solitaire;

import android.graphics.Point;

import java.util.LinkedList;
import java.util.List;

// Undo list: a record "id;place;flip;steps;points" for each move and flip.
class Stack {

    LinkedList<String> list = new LinkedList<>();

    /**
     * The five fields are joined with ";" in this order, and get parses them in the same order.
     */
    void add(int idCard, int place, int flip, int steps, int points) {
        list.add(idCard + ";" + place + ";" + flip + ";" + steps + ";" + points);
    }

    // takes the last move back; a flip (steps 2) goes back together with the move before it
    void get() {
        if (list.isEmpty()) return;
        String[] record = list.removeLast().trim().split(";");
        int idCard = Integer.parseInt(record[0]);
        int place = Integer.parseInt(record[1]);
        int flip = Integer.parseInt(record[2]);
        int steps = Integer.parseInt(record[3]);
        int points = Integer.parseInt(record[4]);

        // A flip record turns the card back in place; place is where it already lies.
        if (steps == 2) {
            Act.act.aniStandart.flip(idCard, flip);
            Act.act.vcards.move(idCard, place, flip);
        } else {
            // The cards lying on the moved card are gathered before the move, so they travel with
            // it and land on place.
            List<Integer> listUpCards = Act.act.vcards.getListUpCards(idCard, Act.act.vcards.getPlace(idCard));
            Point point = Act.act.vcards.getLogicToPlacePoint(place);
            // Brought to front so the animation draws above the other cards.
            Ut.getCardFromId(idCard).bringToFront();
            Act.act.aniStandart.move(idCard, point, flip, listUpCards, false);
            Act.act.vcards.move(idCard, place, flip);
            Act.act.vcards.moveListUpCards(listUpCards, place, 0);
        }
        // Negating the stored points takes the move's score back.
        Act.act.score.set(-points);

        // After a flip, the recursion also undoes the move below it; a move record or an empty
        // list stops it.
        if (steps == 2) get();
    }
}
