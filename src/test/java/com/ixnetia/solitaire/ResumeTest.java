package com.ixnetia.solitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResumeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // launches the game keeping its controller, and waits for the deal
    private static ActivityController<Act> launch() {
        // Unlike Table.act this keeps the controller, so the test can take this very activity
        // through pause, stop and destroy.
        ActivityController<Act> controller = Start.launch();
        assertTrue("dealt", Start.runUntil(Start::dealt, 60));
        return controller;
    }

    private static boolean toasted(int text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Toasts whose view has no R.id.text are passed over, and the text is matched against
            // the string resource.
            TextView view = toast.getView().findViewById(R.id.text);
            if (view != null && view.getText().toString().equals(Act.act.getString(text))) return true;
        }
        return false;
    }

    // the activities started for a result, by request code (the permission request is one of them)
    private static List<Integer> startedForResult(Act act) {
        List<Integer> codes = new ArrayList<>();
        // Each call removes an entry from the shadow's queue, so a second call returns only what
        // was started since.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(act).getNextStartedActivityForResult()) != null; ) {
            codes.add(started.requestCode);
        }
        return codes;
    }

    private static SharedPreferences prefs() {
        return Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    // a game left midway is saved (layout, score, steps, time, undo list): the next start says so
    // and lays that same game out again instead of dealing a new one, and its moves can be undone
    @Test
    public void aGameLeftMidwayIsRestoredOnTheNextStart() {
        ActivityController<Act> controller = launch();
        // Ids read nominal * 100 + suit, as Table.deal builds them. Moving 1203 onto the king 1301
        // turns 902 up, worth the 5 points checked below.
        Table.deal("121: 902- 1203+", "122: 1301+");
        Table.drag(1203);
        assertEquals("902+", Table.place(121));
        assertEquals(5, Act.act.score.scores);
        // Lets the clock count a few seconds so the saved time is not zero.
        Table.run(3000);
        String table = Start.table();
        String steps = Table.text(R.id.tvStep);
        int seconds = Act.act.clocks.timeGame;

        // Ends the activity as the system would; the following Table.act starts a new one that
        // must find the saved game.
        controller.pause().stop().destroy();
        Table.act();

        assertTrue(toasted(R.string.status_rest));
        assertEquals(table, Start.table());
        assertEquals(5, Act.act.score.scores);
        assertEquals(steps, Table.text(R.id.tvStep));
        // The relaunch may run the clock up to a second, so the restored time is the saved one or
        // one more, never less.
        assertTrue(Act.act.clocks.timeGame + " s", Act.act.clocks.timeGame - seconds <= 1 && Act.act.clocks.timeGame >= seconds);
        // One undo must take back the move made before the restart, so the undo list came back
        // too.
        Table.click(R.id.btnUndo);
        assertEquals("902- 1203+", Table.place(121));
        assertEquals("1301+", Table.place(122));
        assertEquals(0, Act.act.score.scores);
    }

    // a finished game is not resumed: the next start deals a new one
    @Test
    public void aFinishedGameIsNotResumed() {
        ActivityController<Act> controller = launch();
        Table.deal("121: 902- 1203+", "122: 1301+");
        // Marking the game finished is enough to keep it from being resumed; no real win is
        // played.
        Act.act.flFinish = true;
        controller.pause().stop().destroy();
        Table.act();

        assertFalse(toasted(R.string.status_rest));
        // Places 121..127 hold 1..7 cards with only the top face up, as in a fresh deal.
        for (int place = 121; place <= 127; place++) {
            String[] cards = Table.place(place).split(" ");
            assertEquals(place - 120, cards.length);
            assertTrue(cards[cards.length - 1].endsWith("+"));
        }
        assertEquals(0, Act.act.score.scores);
    }

    // screen off stops the clock, screen on lets it count again; the receiver goes with the activity
    @Test
    public void screenOffPausesTheClock() {
        ActivityController<Act> controller = launch();
        Act act = Act.act;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent off = new Intent(Intent.ACTION_SCREEN_OFF);
        // The receiver exists while the activity lives; the last check proves destroy removes it.
        assertTrue(app.hasReceiverForIntent(off));
        act.sendBroadcast(off);
        // Delivers the broadcast before the count is read.
        Table.run(1);
        int seconds = act.clocks.timeGame;
        Table.run(3000);
        assertEquals(seconds, act.clocks.timeGame);
        act.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Table.run(2500);
        // 2.5 s after screen on must add at least 2 whole seconds.
        assertTrue(act.clocks.timeGame >= seconds + 2);

        controller.pause().stop().destroy();
        assertFalse(app.hasReceiverForIntent(off));
    }

    // an idle player: after 10 s without a touch a movable card is raised for a moment as a hint,
    // past 15 s snowflakes fly over the table, and once the player touches again they go
    @Test
    public void idlePlayerGetsAHintThenSnowUntilTouching() {
        // the snow never ends by itself: frames must follow the clock or the looper never idles
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Act act = Table.act();
        Table.deal("121: 902- 1203+", "122: 1301+");
        int children = act.rl.getChildCount();
        ImageView card = Ut.getCardFromId(1203);

        assertTrue(Table.until(() -> card.getScaleX() > 1.05f));
        // The hint comes exactly at the 10th idle second.
        assertEquals(10, act.clocks.iNotTouch);
        // The raise lasts under a second: back to normal scale by second 11.
        assertTrue(Table.until(() -> card.getScaleX() == 1f));
        assertTrue(act.clocks.iNotTouch <= 11);

        List<View> flakes = new ArrayList<>();
        assertTrue(Table.until(() -> act.rl.getChildCount() > children));
        // Snow starts at second 16, past the 15 s threshold.
        assertEquals(16, act.clocks.iNotTouch);
        for (int i = children; i < act.rl.getChildCount(); i++) flakes.add(act.rl.getChildAt(i));
        // A short run so the new flakes show before they are checked.
        Table.run(100);
        for (View flake : flakes) {
            assertTrue(flake instanceof ImageView);
            assertEquals(View.VISIBLE, flake.getVisibility());
        }

        // Each click resets the idle count; up to 30 clicks of a second each give the flakes time
        // to go.
        for (int i = 0; i < 30 && flakes.stream().anyMatch(f -> f.getVisibility() == View.VISIBLE); i++) {
            Table.click(101);
            assertEquals(0, act.clocks.iNotTouch);
        }
        for (View flake : flakes) assertEquals(View.INVISIBLE, flake.getVisibility());
    }

    // without GET_ACCOUNTS the player's id is asked for; refused, a random id is kept, and the
    // next start asks no more and sends that id with its posts to the game's host
    @Test
    public void refusedAccountKeepsARandomIdSentWithThePosts() throws Exception {
        CardsHost host = new CardsHost(folder.getRoot(), 0).proxy();
        try {
            Act act = Table.act();
            ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
            assertNotNull(request);
            // 888 is the code of the account permission request; the granted case answers with the
            // same code.
            assertEquals(888, request.requestCode);
            assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, request.requestedPermissions);
            act.onRequestPermissionsResult(888, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            // Refused, the account chooser, request code 555, must not be started.
            assertFalse(startedForResult(act).contains(555));
            String id = prefs().getString("Userid", null);
            assertNotNull(id);
            assertEquals(25, id.length());

            Act next = Table.act();
            // The stored id means the second start asks for nothing.
            assertNull(shadowOf(next).getLastRequestedPermission());
            assertEquals(id, prefs().getString("Userid", null));
            // The trailing & makes sure the whole id is the did value, not the start of a longer
            // one.
            assertTrue(host.posts.toString(), Table.until(() -> host.posts.stream().anyMatch(p -> p.contains("did=" + id + "&"))));
        } finally {
            // Stops the host even when an assertion above fails.
            host.stop();
        }
    }

    // granted, the account chooser is asked and the chosen account kept as the player's id
    @Test
    public void grantedAccountKeepsTheChosenAccount() {
        Act act = Table.act();
        act.onRequestPermissionsResult(888, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser;
        // Skips other activities started for a result until the chooser's 555; null once the queue
        // runs dry.
        do {
            chooser = shadowOf(act).getNextStartedActivityForResult();
        } while (chooser != null && chooser.requestCode != 555);
        assertNotNull("account chooser", chooser);
        // authAccount is the account-name extra; its value becomes Userid as it is.
        shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "player@example.com"));
        assertEquals("player@example.com", prefs().getString("Userid", null));
    }
}
