package com.ixnetia.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game's host here: Robolectric stands in for the device. start() launches the manifest's
 * launcher activity, lets the clock run until a game is dealt and prints the table.
 * With -Dhost=FOLDER the CardsHost stand-in serves that folder as the game's host.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    // the game of a run before is stopped first, as on a device, so its background work ends there
    static ActivityController<Act> launch() {
        // Only onStop is called here, with no onPause before it, unlike Android, which always
        // pauses an activity before it stops it.
        if (Act.act != null && !Act.act.isDestroyed()) Act.act.onStop();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(Act.class, intent).setup();
    }

    // runs the main looper's clock, and waits for background work, until done or the seconds
    // are over, of the clock or of real time
    static boolean runUntil(BooleanSupplier done, int seconds) {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        for (int i = 0; i < seconds * 10 && System.currentTimeMillis() < deadline; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    static boolean dealt() {
        return Act.act != null && !Act.act.flBlockClickAll;
    }

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("host");
        CardsHost host = folder == null ? null : new CardsHost(new File(folder), 0).proxy();
        try {
            launch();
            System.out.println(runUntil(Start::dealt, 60) ? "dealt" : "not dealt in 60 s");
            System.out.println(table() + "score " + Act.act.score.scores + ", steps " + Act.act.score.steps
                    + ", time " + Act.act.clocks.tvTime.getText());
        } finally {
            if (host != null) host.stop();
        }
    }

    // each place with its cards, bottom first: id, + face up, - face down
    static String table() {
        StringBuilder sb = new StringBuilder();
        int[] places = {101, 102, 111, 112, 113, 114, 121, 122, 123, 124, 125, 126, 127};
        for (int place : places) {
            sb.append(place).append(':');
            List<Integer> cards = Act.act.vcards.getListCardsInPlace(place);
            if (cards != null) for (int id : cards) {
                sb.append(' ').append(id).append(Act.act.vcards.getLevel(id) == 2 ? "+" : "-");
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
