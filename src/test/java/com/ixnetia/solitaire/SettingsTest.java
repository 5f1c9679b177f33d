package com.ixnetia.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    // opens the settings list and picks a row
    private static void setting(int row) {
        // Row indexes follow the order of the 11 titles checked below; reordering the list breaks
        // every setting(n) call.
        Table.click(R.id.btnSettings);
        shadowOf(Table.dialog()).clickOnItem(row);
        // Runs what the item click posted to the main looper.
        Table.run(0);
    }

    // the dialog of rotate or left/right hand: both buttons wait 3 s, then OK recreates the activity
    private static Act confirmRecreates(Act act) {
        AlertDialog dialog = Table.dialog();
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Just before the 3 s lock ends both buttons are off; 100 ms later both are on.
        Table.run(2900);
        assertFalse(ok.isEnabled());
        assertFalse(cancel.isEnabled());
        Table.run(100);
        assertTrue(ok.isEnabled());
        assertTrue(cancel.isEnabled());
        ok.performClick();
        // Lets the recreation happen; Act.act then points at the new activity.
        Table.run(0);
        assertNotSame(act, Act.act);
        assertTrue("dealt", Start.runUntil(Start::dealt, 60));
        // The act passed in is stale after this; callers must use the one returned.
        return Act.act;
    }

    // the settings button opens the list of 11 settings, each a picture and its title; the clock
    // stands still while it is open and counts again once it is cancelled
    @Test
    public void settingsListPausesTheClockUntilCancelled() {
        Table.act();
        Table.click(R.id.btnSettings);
        AlertDialog list = Table.dialog();
        assertTrue(list.isShowing());
        ListAdapter adapter = list.getListView().getAdapter();
        // Eleven rows in this fixed order; setting(n) here and row 10 in WinTest depend on it.
        assertEquals(11, adapter.getCount());
        int[] titles = {R.string.rotate, R.string.right_hand, R.string.sound_off, R.string.noises, R.string.radio,
                R.string.deck, R.string.background, R.string.subscription, R.string.children, R.string.shuffle,
                R.string.clear_statistics};
        for (int row = 0; row < titles.length; row++) {
            ViewGroup view = (ViewGroup) adapter.getView(row, null, list.getListView());
            assertNotNull(((ImageView) view.getChildAt(0)).getDrawable());
            assertEquals(Act.act.getString(titles[row]), ((TextView) view.getChildAt(1)).getText().toString());
        }

        String time = Table.text(R.id.tvTime);
        int seconds = Act.act.clocks.timeGame;
        // Three seconds with the list open must not change the shown time.
        Table.run(3000);
        assertEquals(time, Table.text(R.id.tvTime));
        list.cancel();
        Table.run(2000);
        assertTrue("the clock goes on", Act.act.clocks.timeGame > seconds);
    }

    // rotate: OK (after 3 s) recreates the activity, which carries on with the same game
    @Test
    public void rotateRecreatesTheActivityWithTheSameGame() {
        Act act = Table.act();
        String table = Start.table();
        setting(0);
        confirmRecreates(act);
        assertEquals(table, Start.table());
    }

    // left hand: OK (after 3 s) recreates the activity, which lays the table out right to left
    @Test
    public void leftHandLaysTheTableOutRightToLeft() {
        Act act = Table.act();
        // Right-handed, the stock 101 lies left of the foundation 111; the mirrored layout swaps
        // that.
        assertTrue(act.findViewById(101).getX() < act.findViewById(111).getX());
        setting(1);
        act = confirmRecreates(act);

        assertEquals(View.LAYOUT_DIRECTION_RTL, act.mirror.getRtl());
        float foundation = act.findViewById(111).getX();
        assertTrue("stock right of the foundations", act.findViewById(101).getX() > foundation);
        // The card on top of the stock moves with its place, not only the place view.
        assertTrue("stock cards too", Ut.getCardFromId(act.vcards.getUpCard(101)).getX() > foundation);
        Table.click(R.id.btnSettings);
        // Row 1's title now names the other hand.
        TextView row = (TextView) ((ViewGroup) Table.dialog().getListView().getAdapter().getView(1, null, null)).getChildAt(1);
        assertEquals(act.getString(R.string.left_hand), row.getText().toString());
    }

    // children: the ad content level is picked from the list (the last one by default) and kept;
    // with no ad, after a game the new-game dialog opens at once, no rewarded video offered
    @Test
    public void childrenKeepsTheAdLevelAndNoAdComesAfterAGame() {
        Act act = Table.act();
        String[] levels = act.getResources().getStringArray(R.array.banner_list_item);
        setting(8);
        ListView list = Table.dialog().getListView();
        assertEquals(levels.length, list.getCount());
        // With nothing stored the last level is checked.
        assertEquals(levels.length - 1, list.getCheckedItemPosition());
        shadowOf(Table.dialog()).clickOnItem(1);
        Table.run(0);
        assertFalse(Table.dialog().isShowing());
        // The chosen level is stored by its text under Admob, not by its index.
        assertEquals(levels[1], act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("Admob", null));
        setting(8);
        assertEquals(1, Table.dialog().getListView().getCheckedItemPosition());
        Table.dialog().cancel();

        // With no ad the new-game dialog opens at once and its rewarded-video row stays gone.
        act.dialogyNewGame.alert(DialogyStatistcs.className);
        Table.run(0);
        assertEquals(View.VISIBLE, act.findViewById(R.id.dialog_game).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.dialog_new_victory_add).getVisibility());
    }

    // subscription: the purchase can't be made here, the player is told so, and the game stays
    // unpaid: the new-game dialog offers no winnable deal
    @Test
    public void subscriptionIsUnavailable() {
        Act act = Table.act();
        setting(7);
        assertEquals(act.getString(R.string.unsupported), Table.toast());
        int time = act.clocks.timeGame;
        // The clock must not stay stopped after the refused purchase.
        Table.run(2000);
        assertTrue("the clock goes on", act.clocks.timeGame > time);
        act.dialogyNewGame.alert(DialogyPause.className);
        Table.run(0);
        // Without the subscription the winnable-deal button stays disabled.
        assertFalse("unpaid: no winnable deal", act.findViewById(R.id.dialog_new_victory).isEnabled());
    }

    // about, best and privacy show a link to their page; share offers the game's label to a chooser
    @Test
    public void menuLinksAndShare() {
        Act act = Table.act();
        int[] items = {R.id.about, R.id.best, R.id.privacy};
        String[] pages = {"?About", "?Beginners", "?Privacy"};
        for (int i = 0; i < items.length; i++) {
            assertTrue(act.onOptionsItemSelected(new RoboMenuItem(items[i])));
            TextView message = Table.dialog().findViewById(android.R.id.message);
            // The message must carry a link span; each item points at its own page.
            assertEquals("http://cards.example/" + pages[i], message.getUrls()[0].getURL());
            Table.dialog().dismiss();
        }

        assertTrue(act.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        // share starts a chooser wrapping an ACTION_SEND whose text begins with the app label.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(act.getString(R.string.app_label)));
    }

    // exit asks first; its OK, enabled after 2 s, closes the activity
    @Test
    public void exitAsksThenClosesTheActivity() {
        Act act = Table.act();
        act.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
        Button ok = Table.dialog().getButton(AlertDialog.BUTTON_POSITIVE);
        // The exit lock is 2 s: off at 1.9 s, on 100 ms later, and nothing finishes until OK.
        Table.run(1900);
        assertFalse(ok.isEnabled());
        assertFalse(act.isFinishing());
        Table.run(100);
        assertTrue(ok.isEnabled());
        ok.performClick();
        Table.run(0);
        assertTrue(act.isFinishing());
    }

    // back with a dialog open closes the dialog, and the clock counts again
    @Test
    public void backClosesTheOpenDialog() {
        Act act = Table.act();
        act.shuffle.alert();
        assertEquals(View.VISIBLE, act.dialog_shuffle.getVisibility());
        int time = act.clocks.timeGame;
        Table.run(2000);
        // An open dialog stops the clock.
        assertEquals(time, act.clocks.timeGame);

        act.onBackPressed();
        assertNotEquals(View.VISIBLE, act.dialog_shuffle.getVisibility());
        // Back must also hide the shade behind the dialog.
        assertNotEquals(View.VISIBLE, act.dialog_shadow.getVisibility());
        Table.run(2000);
        assertTrue("the clock goes on", act.clocks.timeGame > time);
    }
}
