/*
 * Robolectric tests of the winnable deal, the shuffle settings and the solver held in
 * Act.act.sborka. victoryDeal sets the victory subscription and presses the new-game dialog's
 * victory button. solve instead orders the deck by hand, runs the solver and waits for its
 * background task. Only the first test starts CardsHost as the JVM's HTTP proxy. stopHost then
 * stops it and clears the proxy properties, so no later test sends its requests there.
 */
package com.ixnetia.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class VictoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CardsHost host;

    @After
    public void stopHost() {
        // JUnit builds a new instance for each test, so host is null in every test that never set
        // it.
        if (host != null) host.stop();
    }

    private static SharedPreferences prefs() {
        return Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    private static void victoryDeal() {
        // Without this flag the victory button stays disabled, as WinTest checks on the same
        // dialog.
        Act.act.billingManagerSubs.subscriptionVictory = true;
        Act.act.dialogyNewGame.alert(DialogyStatistcs.className);
        View victory = Act.act.findViewById(R.id.dialog_new_victory);
        assertTrue(victory.isEnabled());
        victory.performClick();
    }

    // the solver on the deck in this order (cards 1..28 go to the tableau, the rest to the stock),
    // until its answer is dealt
    private static void solve(List<Integer> ids) {
        // Each card comes to the front in turn, so the list order sets the deck order the solver
        // reads.
        for (int id : ids) Ut.getCardFromId(id).bringToFront();
        Act.act.sborka.task();
        // The solver's task sits in a private field, so it is read by reflection in order to wait
        // for it.
        AsyncTask<?, ?, ?> solver = ReflectionHelpers.getField(Act.act.sborka, "asyncTask");
        assertTrue(Table.until(() -> solver.getStatus() == AsyncTask.Status.FINISHED));
        // After the background work finishes, the main clock must still advance so the answer is
        // posted, dealt and toasted.
        Table.run(7000);
    }

    @Test
    public void victoryDealAsksTheHostAndDealsAWinnableGameWhoseSolutionSurvivesARestart() throws Exception {
        // Port 0 lets the system pick a free port, and proxy() sends the app's HTTP traffic to
        // this server.
        host = new CardsHost(folder.getRoot(), 0).proxy();
        Table.act();
        victoryDeal();
        assertTrue(Table.until(() -> Act.act.sborka.listOptimalSteps != null && Start.dealt()));
        assertTrue(Table.toast().startsWith(Act.act.getString(R.string.assembly_found)));
        // A single winnable deal raises the stored convergence count from 0 to 1.
        assertEquals(1, prefs().getInt("convergence_count", 0));
        // The list is copied so the comparison after the restart does not rest on the same object.
        List<Step> steps = new ArrayList<>(Act.act.sborka.listOptimalSteps);

        // Pausing and relaunching the activity shows the solution is stored and read back, not
        // only held in memory.
        Act.act.onPause();
        Table.act();
        assertEquals(steps, Act.act.sborka.listOptimalSteps);
    }

    @Test
    public void victoryDealWithoutTheHostIsAPlainDeal() {
        Table.act();
        victoryDeal();
        assertTrue(Table.until(Start::dealt));
        // With no server to grant permission, the deal still happens, but it carries a failure
        // toast and no solution.
        assertEquals(Act.act.getString(R.string.cloud_fail_permission), Table.toast());
        assertNull(Act.act.sborka.listOptimalSteps);
    }

    // a convergence level under the past rate of winnable deals: the next deal asks no permission
    @Test
    public void shuffleSettingsAreKeptAndUsedByTheNextDeal() {
        Table.act();
        Act.act.shuffle.alert();
        View dialog = Act.act.dialog_shuffle;
        ((SeekBar) dialog.findViewById(R.id.seekBar_shuffleCount)).setProgress(2);
        ((SeekBar) dialog.findViewById(R.id.seekBar_convergence_level)).setProgress(0);
        // The label follows the seek bar at once, before OK is pressed.
        assertEquals("30", ((android.widget.TextView) dialog.findViewById(R.id.shuffle_level)).getText().toString());
        dialog.findViewById(R.id.dialog_shuffle_ok).performClick();
        // The shuffle-count bar is stored under the key shuffle_level.
        assertEquals(2, prefs().getInt("shuffle_level", 5));
        assertEquals(0, prefs().getInt("convergence_level", 5));

        // Nine past deals, all nine of them winnable, put level 0 under that rate.
        prefs().edit().putInt("shuffle_count", 9).putInt("convergence_count", 9).apply();
        victoryDeal();
        assertTrue(Table.until(Start::dealt));
        // The stored flag shows no solver run was started for this deal.
        assertFalse(prefs().getBoolean("convergence_run", true));
        assertFalse(Act.act.getString(R.string.cloud_fail_permission).equals(Table.toast()));
    }

    @Test
    public void hintWithNoUsefulMoveOffersTheKnownSolution() {
        Table.act();
        // Layout strings follow Start.table: a place, then its cards bottom first, with + for face
        // up.
        Table.deal(121, "121: 202+", "122: 1301+", "123: 203+");
        // The known solution is set by hand, so the hint has something to offer.
        Act.act.sborka.listOptimalSteps = new ArrayList<>(Collections.singletonList(new Step("202;121;111")));
        Table.click(R.id.btnDemo);
        AlertDialog dialog = Table.dialog();
        assertEquals(Act.act.getString(R.string.no_effective_steps), shadowOf(dialog).getTitle().toString());
        assertEquals(Act.act.getString(R.string.show_assembly), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void solverFindsAWayOnAKnownLayoutAndTheHintPlaysItStepByStep() {
        Table.act();
        List<Integer> ids = new ArrayList<>();
        for (int n = 2; n <= 14; n++) for (int s = 1; s <= 4; s++) ids.add(n * 100 + s);
        // A fixed seed keeps the shuffled deck, and so the layout, the same on every run.
        Collections.shuffle(ids, new Random(9));
        solve(ids);
        // The first id in the list ends up as the top card of place 121.
        assertEquals(ids.get(0).intValue(), Act.act.vcards.getUpCard(121));
        int size = Act.act.sborka.listOptimalSteps.size();
        assertEquals(Act.act.getString(R.string.assembly_found) + ": " + size, Table.toast());

        Act.act.autoSborka.alert_start();
        Table.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Table.run(2000);
        assertTrue(Act.act.autoSborka.showSborka);
        // One hint press is made for each step of the solution.
        for (int i = 0; i < size; i++) Table.click(R.id.btnDemo);
        assertTrue(Act.act.vcards.isAllCardsTmpOpen());
    }

    // the tableau shows the four twos and three kings; aces and queens lie face down under them
    @Test
    public void solverFindsNoWayWhenNothingCanMove() {
        Table.act();
        int[] tops = {201, 202, 203, 204, 1301, 1302, 1303};
        int[] hidden = {1401, 1402, 1403, 1404, 1201, 1202, 1203, 1204};
        List<Integer> ids = new ArrayList<>();
        for (int n = 2; n <= 14; n++) for (int s = 1; s <= 4; s++) ids.add(n * 100 + s);
        // The removed ids are put back at chosen positions below, so each card still appears once.
        for (int id : tops) ids.remove(Integer.valueOf(id));
        for (int id : hidden) ids.remove(Integer.valueOf(id));
        int[] topIndexes = {0, 7, 13, 18, 22, 25, 27};
        // Inserting at ascending indexes leaves the cards placed earlier where they were.
        for (int i = 0; i < tops.length; i++) ids.add(topIndexes[i], tops[i]);
        for (int i = 0; i < hidden.length; i++) ids.add(1 + i, hidden[i]);
        solve(ids);
        assertNull(Act.act.sborka.listOptimalSteps);
        assertFalse(Table.toast().startsWith(Act.act.getString(R.string.assembly_found)));
    }
}
