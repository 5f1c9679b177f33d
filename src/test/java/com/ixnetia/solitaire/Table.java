/*
 * Drives the game in tests as a player would: it launches the activity, deals a chosen layout by
 * writing it to the preferences and restarting, sends touches and clicks straight to the
 * activity's handlers, and reads places and texts back. Each action advances the main looper's
 * virtual clock, so the animations it starts are over before the caller checks the table.
 */
package com.ixnetia.solitaire;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// Test helpers: the game as the player sees and plays it.
class Table {

    static Act act() {
        Start.launch();
        assertTrue("dealt", Start.runUntil(Start::dealt, 60));
        return Act.act;
    }

    /**
     * Runs every main-looper task due within that span of virtual time; no real time passes.
     */
    static void run(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static boolean until(java.util.function.BooleanSupplier done) {
        return Start.runUntil(done, 30);
    }

    // deals a layout through Act.restart: places as "121: 902- 1203+" (bottom first, + face up),
    // every card not named lies face down in the stock
    static void deal(String... places) {
        deal(101, places);
    }

    // the cards not named lie under the named ones in place rest, face up in the waste, else face down
    static void deal(int rest, String... places) {
        List<String> cards = new ArrayList<>();
        List<Integer> named = new ArrayList<>();
        for (String place : places) {
            String[] parts = place.split(":");
            for (String card : parts[1].trim().split(" +")) {
                int id = Integer.parseInt(card.substring(0, card.length() - 1));
                named.add(id);
                // "121: 902- 1203+" gives 902;121;1; and 1203;121;2;, where level 2 is face up and
                // 1 is face down.
                cards.add(id + ";" + parts[0].trim() + ";" + (card.endsWith("+") ? 2 : 1) + ";");
            }
        }
        List<String> stock = new ArrayList<>();
        // Ids are nominal*100+suit for nominals 2 to 14 and suits 1 to 4, 52 cards in all; unnamed
        // ones are added in ascending order, so 1404, if not named, ends up on top of the rest
        // pile.
        for (int nominal = 2; nominal <= 14; nominal++) for (int suit = 1; suit <= 4; suit++) {
            if (!named.contains(nominal * 100 + suit)) stock.add((nominal * 100 + suit) + ";" + rest + ";" + (rest == 102 ? 2 : 1) + ";");
        }
        // Named cards come after the rest, so in a shared place they lie on top of the unnamed
        // ones.
        stock.addAll(cards);
        // Stored in List.toString form, for restart to deal from.
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("rasklad_source", stock.toString()).apply();
        Act.act.restart();
        run(2000);
        // The deal counts as finished once flBlockClickAll is false.
        assertFalse("dealt", Act.act.flBlockClickAll);
    }

    // a card picked up and let go: it goes where the rules say
    static void drag(int idCard) {
        long t = SystemClock.uptimeMillis();
        android.view.View v = Ut.getCardFromId(idCard);
        // Down and up at the card's own position, 100 ms apart, with no move between, so the card
        // is let go where it lies.
        Act.act.OnTouchListenerCard.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getX(), v.getY(), 0));
        Act.act.OnTouchListenerCard.onTouch(v, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, v.getX(), v.getY(), 0));
        // One second lets the card's move animation finish.
        run(1000);
    }

    static void click(int viewId) {
        Act.act.onClick(Act.act.findViewById(viewId));
        run(1000);
    }

    static String place(int place) {
        List<Integer> cards = Act.act.vcards.getListCardsInPlace(place);
        StringBuilder sb = new StringBuilder();
        // Each id gets + when its level is 2, else -; a null or empty list gives an empty string.
        if (cards != null) for (int id : cards) sb.append(id).append(Act.act.vcards.getLevel(id) == 2 ? "+ " : "- ");
        return sb.toString().trim();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String text(int viewId) {
        return ((TextView) Act.act.findViewById(viewId)).getText().toString();
    }
}
