/*
 * Keeps the score and move count, shows them in a text switcher and a text view, and saves them in
 * the "preferences" store under keys built from className. ini must run first, since the other
 * methods write to the views it looks up. Score changes are drawn 200 ms later and also passed to
 * autoStep.
 */
package com.ixnetia.solitaire;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.TextSwitcher;
import android.widget.TextView;

class Score {
    protected final static String className = Score.class.getSimpleName();
    int scores = 0;
    int steps = 0;
    protected Animation animationInOut = null;
    private Handler handler = new Handler();
    private TextSwitcher tvScore;
    private final static String STEPS = "steps";
    private TextView tvStep;


    protected void ini() {
        tvStep = (TextView) Act.act.findViewById(R.id.tvStep);
        tvScore = (TextSwitcher) Act.act.findViewById(R.id.tvScore);
        // setText slides the new text in from the left and the old out to the right;
        // setCurrentText changes it without animation.
        tvScore.setInAnimation(Act.act, android.R.anim.slide_in_left);
        tvScore.setOutAnimation(Act.act, android.R.anim.slide_out_right);
    }

    protected void save() {
        SharedPreferences ssp = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        ssp.edit().putInt(className, scores).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt(className + STEPS, steps).apply();
    }

    protected void rest() {
        // Current values are the defaults, so with nothing saved the counters keep what they had.
        scores = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(className, scores);
        tvScore.setCurrentText("" + scores);
        steps = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(className + STEPS, steps);
        tvStep.setText(steps + "");
    }

    void clear() {
        tvScore.setCurrentText("");
        tvStep.setText("");
    }

    protected void start() {
        scores = 0;
        tvScore.setCurrentText(scores + "");
        steps = 0;
        tvStep.setText(steps + "");
    }


    /**
     * The card argument plays no part; only the score changes.
     */
    protected void set(int addScore, int card) {
        set(addScore);
    }

    void setSteps(int addSteps, int card) {
        // Moves of cards for which isCardRub is true are not counted.
        if (Act.act.ut.isCardRub(card)) return;
        steps += addSteps;
        tvStep.setText(steps + "");
    }

    protected void set(int addScore) {
        if (addScore == 0) return;
        scores += addScore;
        outStatus();
        Act.act.autoStep.outAutoStep(addScore);
    }

    private void outStatus() {
        // The runnable reads scores when it runs, so several changes within 200 ms all show the
        // latest total.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvScore.setText(scores + "");
            }
        }, 200);
    }

}
