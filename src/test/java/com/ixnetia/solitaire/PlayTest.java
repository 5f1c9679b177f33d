/*
 * Plays solitaire through the real activity under Robolectric, using the Table helpers to deal a
 * fixed layout, drag cards, press buttons and read each place back as card ids marked + for face
 * up and - for face down. Each test starts a fresh activity with Table.act and deals before it
 * plays, so the state it checks comes from its own moves. Every Table action advances the looper's
 * virtual clock, so animations and the timer run without real waiting. Moves, score, steps, undo,
 * hint, pause and sound are checked against the activity's fields and views.
 */
package com.ixnetia.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    // Q of diamonds over a face-down 9 of clubs, K of spades, A of hearts, K of diamonds, 5 of clubs, Q of clubs in the waste
    private static final String[] LAYOUT = {"121: 902- 1203+", "122: 1301+", "123: 1404+", "124: 1303+", "125: 502+", "102: 1202+"};

    @Test
    public void dragMovesCardsByTheRulesAndScores() {
        Table.act();
        Table.deal(LAYOUT);

        // The queen of diamonds goes on the black king in 122, which uncovers the 9 of clubs and
        // turns it face up; that move is worth 5 and is step 1.
        Table.drag(1203);
        assertEquals("1301+ 1203+", Table.place(122));
        assertEquals("902+", Table.place(121));
        assertEquals(5, Act.act.score.scores);
        assertEquals("1", Table.text(R.id.tvStep));

        // The ace goes to the empty foundation 111, and the score goes from 5 to 20, so this move
        // is worth 15.
        Table.drag(1404);
        assertEquals("1404+", Table.place(111));
        assertEquals(20, Act.act.score.scores);

        // The waste's queen of clubs goes on the red king in 124: 20 + 5 = 25, and the step
        // counter reaches 3.
        Table.drag(1202);
        assertEquals("1303+ 1202+", Table.place(124));
        assertEquals(25, Act.act.score.scores);
        assertEquals("3", Table.text(R.id.tvStep));
    }

    @Test
    public void cardThatFitsNowhereGoesBack() {
        Table.act();
        Table.deal(LAYOUT);
        View five = Ut.getCardFromId(502);
        float x = five.getX(), y = five.getY();

        // The 5 of clubs fits on no column or foundation, so it stays in 125 at its old
        // coordinates and the score stays 0.
        Table.drag(502);
        assertEquals("502+", Table.place(125));
        assertEquals(x, five.getX(), 0);
        assertEquals(y, five.getY(), 0);
        assertEquals(0, Act.act.score.scores);

        // a drag that the system cancels puts the card back, and the next drag goes on
        View queen = Ut.getCardFromId(1203);
        float qx = queen.getX(), qy = queen.getY();
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t; the move shifts the card by 50 and 80 before the
        // system cancels the gesture.
        Act.act.OnTouchListenerCard.onTouch(queen, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, qx, qy, 0));
        Act.act.OnTouchListenerCard.onTouch(queen, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, qx + 50, qy + 80, 0));
        Act.act.OnTouchListenerCard.onTouch(queen, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, qx + 50, qy + 80, 0));
        // A second of looper time lets the card travel back before its position is checked.
        Table.run(1000);
        assertEquals("902- 1203+", Table.place(121));
        assertEquals(qx, queen.getX(), 0);
        assertEquals(qy, queen.getY(), 0);
        // A normal drag after the cancel still plays its move.
        Table.drag(1203);
        assertEquals("1301+ 1203+", Table.place(122));
    }

    // the rules the moves rest on
    @Test
    public void rulesOfTheMoves() {
        Table.act();
        // Columns 126 and 127 are empty, 111 holds the ace of spades and 112 is free;
        // getLogicToPlace returns where a card would go, or 0 when it fits nowhere.
        Table.deal("121: 902- 1203+", "122: 1302- 1301+", "123: 1404+", "124: 201+", "125: 1001- 1104+", "111: 1401+");
        Vcards vcards = Act.act.vcards;
        assertEquals("a king goes to the first empty column", 126, vcards.getLogicToPlace(1301));
        assertEquals("an ace goes to a free foundation", 112, vcards.getLogicToPlace(1404));
        assertEquals("a two goes on the ace of its suit", 111, vcards.getLogicToPlace(201));
        assertEquals("a red queen goes on a black king", 122, vcards.getLogicToPlace(1203));
        assertEquals("a red jack does not go on a red queen", 0, vcards.getLogicToPlace(1104));
        // 1402 is not named, so it lies face down in the stock, and its target is the waste 102.
        assertEquals("a stock card goes to the waste", 102, vcards.getLogicToPlace(1402));
    }

    @Test
    public void stockToWasteAndEmptyStockTakesTheWasteBack() {
        Table.act();
        // With rest 102, every card but 1402 lies face up in the waste, leaving 1402 alone face
        // down in the stock.
        Table.deal(102, "101: 1402-");
        Table.click(101);
        assertEquals("1402-", Table.place(101));

        // Dragging the stock's only card puts it face up on top of the waste and empties the
        // stock.
        Table.drag(1402);
        assertTrue(Table.place(102).endsWith("1402+"));
        assertTrue(Act.act.vcards.isPlaceFree(101));

        // A click on the empty stock takes back all 52 waste cards face down, and the score ends
        // at -20.
        Table.click(101);
        assertTrue(Act.act.vcards.isPlaceFree(102));
        assertFalse(Table.place(101).contains("+"));
        assertEquals(52, Table.place(101).split(" ").length);
        assertEquals(-20, Act.act.score.scores);
    }

    @Test
    public void undoTakesMovesBackWithTheirFlipAndPoints() {
        Table.act();
        Table.deal(LAYOUT);
        // The stock's top card in place notation; cutting off the last character gives the id that
        // is dragged to the waste.
        String stockTop = Table.place(101).substring(Table.place(101).lastIndexOf(' ') + 1);
        Table.drag(1203);
        Table.drag(Integer.parseInt(stockTop.substring(0, stockTop.length() - 1)));

        // The first undo returns the stock card; the second takes back the queen's move, the flip
        // of the 9 and its 5 points.
        Table.click(R.id.btnUndo);
        assertTrue(Table.place(101).endsWith(stockTop));
        assertEquals("1301+ 1203+", Table.place(122));

        Table.click(R.id.btnUndo);
        assertEquals("902- 1203+", Table.place(121));
        assertEquals("1301+", Table.place(122));
        assertEquals(0, Act.act.score.scores);
    }

    @Test
    public void hintMakesTheNextUsefulMoveTenTimes() {
        Table.act();
        Table.deal(LAYOUT);
        Table.click(R.id.btnDemo);
        assertEquals("1301+ 1203+", Table.place(122));
        assertEquals("902+", Table.place(121));

        // After the first hint and ten more presses, the latest toast is the help_steps_over text.
        for (int i = 0; i < 10; i++) Table.click(R.id.btnDemo);
        assertEquals(Act.act.getString(R.string.help_steps_over), Table.toast());
    }

    @Test
    public void hintDrawsFromTheStockAndUndoPutsTheCardBack() {
        Table.act();
        // Unnamed cards are added in ascending id order, so 1404 lies on top of the stock and is
        // the card the hint draws.
        Table.deal("121: 202+");
        String stock = Table.place(101);
        Table.click(R.id.btnDemo);
        assertEquals("1404+", Table.place(102));

        Table.click(R.id.btnUndo);
        assertEquals(stock, Table.place(101));
        assertTrue(Act.act.vcards.isPlaceFree(102));
    }

    @Test
    public void hintWithNoUsefulMoveSaysSo() {
        Table.act();
        // Rest 121 puts all unnamed cards face down under the 2 of spades and leaves the stock
        // empty.
        Table.deal(121, "121: 202+", "122: 1301+", "123: 203+");
        Table.click(R.id.btnDemo);
        assertEquals(Act.act.getString(R.string.no_effective_steps), Table.toast());
        assertEquals("202+", Table.place(121).substring(Table.place(121).lastIndexOf(' ') + 1));
    }

    @Test
    public void pauseShowsTheGameStopsTheTimerAndReplayDealsTheSameLayout() {
        Table.act();
        Table.deal(LAYOUT);
        Table.drag(1203);
        Table.run(2000);
        // Pausing stops the timer, so three more seconds leave tvTime unchanged, and the dialog
        // mirrors the time, score 5 and step 1.
        Table.click(R.id.btnPause);
        String time = Table.text(R.id.tvTime);
        assertEquals(View.VISIBLE, Act.act.dialog_pause.getVisibility());
        assertEquals(time, Table.text(R.id.dialog_pause_time));
        assertEquals("5", Table.text(R.id.dialog_pause_score));
        assertEquals("1", Table.text(R.id.dialog_pause_steps));
        Table.run(3000);
        assertEquals(time, Table.text(R.id.tvTime));

        Table.click(R.id.btnPause);
        assertEquals(View.INVISIBLE, Act.act.dialog_pause.getVisibility());
        Table.run(2000);
        assertFalse(time.equals(Table.text(R.id.tvTime)));

        Table.click(R.id.btnPause);
        Act.act.dialog_pause.findViewById(R.id.dialog_pause_replay).performClick();
        // Replay redeals the same layout; the wait ends once flBlockClickAll is false.
        assertTrue(Table.until(() -> !Act.act.flBlockClickAll));
        assertEquals("902- 1203+", Table.place(121));
        assertEquals(0, Act.act.score.scores);
    }

    @Test
    public void soundPlaysThroughSoundActionAndTheSettingIsKept() {
        Table.act();
        // The pool is a private field, read by reflection to get its shadow.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(Act.act.soundAction, "soundPool"));
        Table.click(R.id.btnPause);
        assertTrue(pool.wasResourcePlayed(R.raw.click));
        Table.click(R.id.btnPause);

        Act.act.dialogySettings.alertSettings();
        // Row 2 of the settings list turns sound off; it must neither stop the clock nor let the
        // next click play.
        shadowOf(Table.dialog()).clickOnItem(2);
        int time = Act.act.clocks.timeGame;
        Table.run(2000);
        assertTrue("the clock goes on", Act.act.clocks.timeGame > time);
        pool.clearPlayed();
        Table.click(R.id.btnPause);
        assertFalse(pool.wasResourcePlayed(R.raw.click));
        // The default 1 makes a missing key fail; only a stored 0 passes.
        assertEquals(0, Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("SoundAction", 1));
    }
}
