/*
 * A Handler re-posts one Runnable each second between onResume and onPause. Whether a tick counts
 * depends on the run flag, which timerStart, timerResume, timerPause and clear set, and on the
 * activity's block, pause and finish flags. ini must be called first: it finds tvTime, and
 * onResume schedules nothing without it. The elapsed seconds are saved to and restored from shared
 * preferences under the class name.
 */
package com.ixnetia.solitaire;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Game timer, ticking once a second while a game runs; the tick also counts the seconds
// without a touch, and starts the hint blink and the snow when the player is idle.
class Clocks {

    private static final String className = "Clocks";
    /**
     * Both thresholds are counted in idle seconds.
     */
    private static final int IDLE_BLINK = 10;
    private static final int IDLE_SNOW = 15;

    int timeGame = 0; // seconds
    /**
     * Seconds since the last touch; a tick that sees isTouch resets it.
     */
    int iNotTouch = 0;
    TextView tvTime;

    private boolean run = false;
    private final Handler handler = new Handler();
    /**
     * Re-posts itself after each run, which keeps a single one-second chain going.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tick();
            handler.postDelayed(this, 1000);
        }
    };

    void ini() {
        tvTime = Act.act.findViewById(R.id.tvTime);
        onResume();
    }

    void onResume() {
        // Removing first keeps repeated onResume calls from starting a second chain, which would
        // make the timer count double.
        handler.removeCallbacks(tick);
        if (tvTime != null) handler.postDelayed(tick, 1000);
    }

    void onPause() {
        handler.removeCallbacks(tick);
    }

    private void tick() {
        // While blocked, paused or finished, neither the game time nor the idle count moves,
        // though the handler keeps ticking.
        if (!run || Act.act.flBlockClickAll || Act.act.flPause || Act.act.flFinish) return;
        timeGame++;
        show();
        // The touch flag is consumed here, so each touch resets the idle count once.
        if (Act.act.isTouch) {
            Act.act.isTouch = false;
            iNotTouch = 0;
            return;
        }
        iNotTouch++;
        // Snow starts only once per idle stretch, at idle second 16; the blink comes every tenth
        // second: 10 blinks, 16 snows, 20 blinks.
        if (iNotTouch == IDLE_SNOW + 1) Act.act.aniSnow.start();
        else if (iNotTouch % IDLE_BLINK == 0) Act.act.autoStep.blinkSteps();
    }

    private void show() {
        // Minutes, then seconds padded to two digits: 125 shows as 2:05.
        tvTime.setText(String.format(Locale.US, "%d:%02d", timeGame / 60, timeGame % 60));
    }

    void save() {
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt(className, timeGame).apply();
    }

    void rest() {
        // Restores 0 when nothing was saved.
        timeGame = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(className, 0);
        show();
    }

    void clear() {
        run = false;
        timeGame = 0;
        // clear blanks the label, while timerStart shows 0:00.
        tvTime.setText("");
    }

    void timerStart() {
        timeGame = 0;
        iNotTouch = 0;
        show();
        run = true;
    }

    void timerPause() {
        run = false;
    }

    void timerResume() {
        run = true;
    }

    static String getCurrentDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
