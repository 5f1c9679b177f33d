/*
 * Robolectric tests of the end of a game and the screens around it. They cover auto assembly, the
 * finish dialog and its score, the record message, the new-game dialog, the rating form, pause,
 * clearing statistics and the per-day graph. foundations builds layout strings for Table.deal, and
 * addGame writes rows straight into list_games so record and graph logic can be tested without
 * playing. clickWhenEnabled runs the clock before and after a click, because these dialogs need
 * time before their buttons respond and before the next dialog shows.
 */
package com.ixnetia.solitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WinTest {

    // the foundations of the four suits from the ace up to (and with) nominal top
    private static String[] foundations(int top, String... more) {
        String[] places = new String[4 + more.length];
        for (int suit = 1; suit <= 4; suit++) {
            // Suit s uses place 110+s and starts with its ace 1400+s. So foundations(3) gives
            // "111: 1401+ 201+ 301+", and a top of 1 or less leaves only the ace.
            StringBuilder sb = new StringBuilder((110 + suit) + ": " + (1400 + suit) + "+");
            for (int nominal = 2; nominal <= top; nominal++) sb.append(' ').append(nominal * 100 + suit).append('+');
            places[suit - 1] = sb.toString();
        }
        // Extra places follow the four foundations, and they may name a foundation again to put
        // more cards on it.
        System.arraycopy(more, 0, places, 4, more.length);
        return places;
    }

    private static void addGame(int victory, int itog, String date) {
        // Rows get an empty user and a time of 100, and the date is stored as the given text.
        Act.act.dbHelper.getWritableDatabase().execSQL("insert into list_games (user, victory, time, itog, date) values ('', "
                + victory + ", 100, " + itog + ", '" + date + "')");
    }

    private static void clickWhenEnabled(int viewId, View parent) {
        // The wait of 2100 ms lets the button become usable, and the 500 ms afterwards lets the
        // next dialog appear.
        Table.run(2100);
        parent.findViewById(viewId).performClick();
        Table.run(500);
    }

    @Test
    public void autoAssemblyIsOfferedWhenTheTableauIsOpenAndSendsEveryCardHome() {
        Table.act();
        Table.deal(foundations(10, "121: 1301+", "123: 1101- 1203+"));
        // Moving 1203 uncovers 1101, after which no tableau card is face down.
        Table.drag(1203);
        Table.run(1000);
        AlertDialog dialog = Table.dialog();
        assertEquals(Act.act.getString(R.string.auto_assembly), shadowOf(dialog).getMessage());
        // The offer's button starts disabled and only becomes usable after the clock runs.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        Table.run(3000);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(Table.until(() -> Act.act.flFinish));
        assertTrue(Act.act.vcards.isFinish());
        assertEquals(View.VISIBLE, Act.act.findViewById(R.id.dialog_finish).getVisibility());
        // The finished game is saved as exactly one victory.
        assertEquals(1, Act.act.dbHelper.getCountV());
    }

    @Test
    public void finishSavesTheScoreAndLeadsThroughStatisticsToANewGame() {
        Table.act();
        // Kings go onto three foundations, and 1304 waits on the tableau as the last card to play.
        Table.deal(foundations(12, "111: 1301+", "112: 1302+", "113: 1303+", "121: 1304+"));
        Table.drag(1304);
        Table.run(500);

        assertTrue(Act.act.flFinish);
        // The score is 15 with a 600 − time bonus. No penalty applies because timeGame stays under
        // 240 s in a test this short.
        int itog = 15 + 600 - Act.act.clocks.timeGame;
        assertEquals(itog, Act.act.dbHelper.getMax());
        assertEquals(Act.act.getString(R.string.first_victory_today), Table.toast());
        View finish = Act.act.findViewById(R.id.dialog_finish);
        assertEquals(Table.text(R.id.tvTime), Table.text(R.id.youTimeZ));
        assertEquals("15", Table.text(R.id.scoreZ));
        assertEquals("1", Table.text(R.id.dialog_finish_steps));

        clickWhenEnabled(R.id.dialog_finish_btnNext, finish);
        assertEquals(View.VISIBLE, Act.act.findViewById(R.id.dialog_stat).getVisibility());
        assertEquals("1", Table.text(R.id.strPlayedZ));
        assertEquals("" + itog, Table.text(R.id.strRatingZ));
        // One game played and won shows as 100.
        assertEquals("100", Table.text(R.id.strWinsZ));

        clickWhenEnabled(R.id.dialog_stat_btnNext, Act.act.findViewById(R.id.dialog_stat));
        assertEquals(View.VISIBLE, Act.act.findViewById(R.id.dialog_game).getVisibility());
    }

    // time penalty past 240 s capped at 100, bonus under 600 s, neither when the score is 0 or less
    @Test
    public void finishArithmetic() {
        Table.act();
        // Each case is {score, time, result}. At 300 s the penalty is 300−240 = 60 and the bonus
        // is 600−300 = 300, so 500−60+300 = 740. At 700 s the penalty of 460 is capped at 100 and
        // there is no bonus, giving 400. A score of 0 gets neither and stays 0.
        int[][] cases = {{500, 300, 740}, {500, 700, 400}, {0, 100, 0}};
        for (int[] c : cases) {
            // Clearing the table keeps getMax reading only this case's game.
            Act.act.dbHelper.deleteAll();
            Act.act.score.scores = c[0];
            Act.act.clocks.timeGame = c[1];
            Act.act.dialogyFinish.calculateFinish();
            assertEquals(c[2], Act.act.dbHelper.getMax());
        }
    }

    @Test
    public void recordChoice() {
        Table.act();
        DatabaseHelper db = Act.act.dbHelper;
        String today = Clocks.getCurrentDateTimeFormat();
        String best = Act.act.getString(R.string.best_results) + " ";
        // With no games saved, any score counts as the first victory of the day.
        assertEquals(Act.act.getString(R.string.first_victory_today), db.getRecord(100));

        addGame(1, 100, today);
        assertEquals(best + Act.act.getString(R.string.today), db.getRecord(200));
        // 50 beats neither today's 100 nor anything else, so no record text is given.
        assertEquals("", db.getRecord(50));

        addGame(1, 500, "2000-01-01 10:00:00");
        // 600 beats the old 500, so the message names the all-time best instead of today's.
        assertEquals(best + Act.act.getString(R.string.all_time), db.getRecord(600));
    }

    @Test
    public void newGameDialogDealsRandomOrTheSameLayoutAndKeepsVictoryLocked() {
        Table.act();
        String source = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("rasklad_source", "");
        // One move is made first so the game has started before the dialog opens.
        Table.drag(Act.act.vcards.getUpCard(101));
        Act.act.dialogyNewGame.alert(DialogyStatistcs.className);
        View dialog = Act.act.findViewById(R.id.dialog_game);
        assertFalse(dialog.findViewById(R.id.dialog_new_victory).isEnabled());

        dialog.findViewById(R.id.dialog_new_replay).performClick();
        assertTrue(Table.until(Start::dealt));
        // Replay rebuilds the layout that was saved as rasklad_source.
        assertEquals(source, Act.act.vcards.buildRasklad().toString());

        Act.act.dialogyNewGame.alert(DialogyStatistcs.className);
        dialog.findViewById(R.id.dialog_new_random).performClick();
        // Random locks the table until the new deal is done.
        assertTrue(Act.act.flBlockClickAll);
        assertTrue(Table.until(Start::dealt));
        assertFalse(source.equals(Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("rasklad_source", "")));
    }

    @Test
    public void ratingAsksForALikeThenOpensTheTopGamersForm() throws Exception {
        Table.act();
        while (shadowOf(Act.act).getNextStartedActivity() != null) ;
        // A saved game unlocks the rating button.
        Act.act.dbHelper.saveDb(10, 100, 100);
        Act.act.dialogyNewGame.alert(DialogyStatistcs.className);
        View rating = Act.act.findViewById(R.id.dialog_new_rating);
        assertTrue(rating.isEnabled());
        rating.performClick();
        ShadowToast.reset();
        Table.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With no server to reach, the first try ends in a connection toast.
        assertTrue(Table.until(() -> ShadowToast.getLatestToast() != null));
        assertEquals(Act.act.getString(R.string.verify_connect), Table.toast());

        Act.act.dialogyNewGame.alert(DialogyStatistcs.className);
        rating.performClick();
        AlertDialog name = Table.dialog();
        ((EditText) shadowOf(name).getView()).setText("Ann");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Table.until(() -> shadowOf(Act.act).peekNextStartedActivity() != null));
        Intent form = shadowOf(Act.act).getNextStartedActivity();
        assertTrue(form.getDataString().startsWith("data:text/html,"));
        // The form travels as an HTML data URL that carries the entered name.
        assertTrue(form.getDataString().contains("Ann-"));

        // a device without the stock browser hands the form to the browser it has
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("data");
        shadowOf(Act.act.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(Act.act.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // From here on, an intent with no matching activity is not started, so the form must go to
        // the browser registered above.
        shadowOf(Act.act.getApplication()).checkActivities(true);
        rating.performClick();
        assertTrue(Table.until(() -> shadowOf(Act.act).peekNextStartedActivity() != null));
        assertTrue(shadowOf(Act.act).getNextStartedActivity().getDataString().contains("Ann-"));
    }

    @Test
    public void nextFromPauseSavesTheGameAsALoss() {
        Table.act();
        Table.click(R.id.btnPause);
        // Next from pause leads to the new-game dialog, whose random button ends the current game.
        clickWhenEnabled(R.id.dialog_pause_btnNext, Act.act.dialog_pause);
        Act.act.findViewById(R.id.dialog_new_random).performClick();
        Table.run(500);
        // Real time passes as well as clock time, so background saving can finish before the
        // counts are read.
        try {
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
        }
        assertEquals(1, Act.act.dbHelper.getCount());
        // The game left this way is counted, but not as a victory.
        assertEquals(0, Act.act.dbHelper.getCountV());
    }

    @Test
    public void clearStatisticsEmptiesTheTable() {
        Table.act();
        Act.act.dbHelper.saveDb(1, 100, 100);
        Act.act.dialogySettings.alertSettings();
        // Item 10 of the settings list asks to clear statistics, and the next dialog confirms it.
        shadowOf(Table.dialog()).clickOnItem(10);
        Table.run(500);
        Table.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Table.run(100);
        assertEquals(0, Act.act.dbHelper.getCount());
        assertEquals(Act.act.getString(R.string.statistics_cleared), Table.toast());
    }

    @Test
    public void graphNeedsThreeDaysThenShowsGamesAndVictoriesPerDay() {
        Table.act();
        while (shadowOf(Act.act).getNextStartedActivity() != null) ;
        addGame(1, 100, "2026-01-01 10:00:00");
        Act.act.onOptionsItemSelected(new RoboMenuItem(R.id.graph));
        // With games on one day only, the title asks for 3 days, and no graph is opened.
        assertEquals(Act.act.getString(R.string.chart_required, 3), shadowOf(Table.dialog()).getTitle().toString());
        assertEquals(null, shadowOf(Act.act).getNextStartedActivity());

        addGame(0, 50, "2026-01-01 11:00:00");
        addGame(1, 100, "2026-01-02 10:00:00");
        addGame(0, 10, "2026-01-03 10:00:00");
        Act.act.dialogyStatistcs.alertStatistics();
        Act.act.findViewById(R.id.dialog_stat_btnGraph).performClick();
        Intent intent = shadowOf(Act.act).getNextStartedActivity();
        assertEquals(ActGraph.class.getName(), intent.getComponent().getClassName());

        ActGraph graph = Robolectric.buildActivity(ActGraph.class, intent).setup().get();
        assertArrayEquals(new int[]{1, 2, 3}, graph.dates);
        // January 1 holds two games and the other days one each; victories are 1, 1 and 0.
        assertArrayEquals(new int[]{2, 1, 1}, graph.counts);
        assertArrayEquals(new int[]{1, 1, 0}, graph.countsV);
        View chart = graph.getWindow().getDecorView();
        // Drawing into a 320×470 bitmap runs the chart's drawing code with the data above.
        chart.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }
}
