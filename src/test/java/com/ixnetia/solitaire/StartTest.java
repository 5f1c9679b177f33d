/*
 * Starts the game with no network and checks the first deal: the simple deck is kept as the
 * current deck and draws its faces as TextDrawable, the seven columns hold 1 to 7 cards with only
 * the top one face up, the stock holds the rest, and score, steps and timer start from zero.
 */
package com.ixnetia.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // with no network the deck download fails, the simple deck is drawn and a game is dealt
    @Test
    public void startDealsAGameWithTheSimpleDeck() {
        Act act = Table.act();

        assertEquals("simple", act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("deck_current", null));
        LevelListDrawable card = (LevelListDrawable) Ut.getCardFromId(1404).getDrawable();
        card.setLevel(2);
        assertTrue(card.getCurrent() instanceof TextDrawable);

        int tableau = 0;
        for (int place = 121; place <= 127; place++) {
            String[] cards = Table.place(place).split(" ");
            assertEquals(place - 120, cards.length);
            for (int i = 0; i < cards.length; i++) assertEquals(i == cards.length - 1, cards[i].endsWith("+"));
            tableau += cards.length;
        }
        // 1 + 2 + … + 7 = 28 cards in the columns, so 52 - 28 = 24 stay in the stock.
        assertEquals(28, tableau);
        assertEquals(24, act.vcards.getListCardsInPlace(101).size());
        assertEquals(0, act.score.scores);
        assertEquals("0", Table.text(R.id.tvStep));
        assertFalse(act.flBlockClickAll);

        int time = act.clocks.timeGame;
        Table.run(3000);
        assertTrue("the timer runs", act.clocks.timeGame >= time + 2);
        // The "0:0" prefix fits only while timeGame is a single digit, as it is about 3 s after
        // the deal.
        assertEquals("0:0" + act.clocks.timeGame, Table.text(R.id.tvTime));
    }
}
