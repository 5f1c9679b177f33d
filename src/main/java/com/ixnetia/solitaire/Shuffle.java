/*
 * Runs the animated shuffle of a new deal and, in convergence mode, hands the result to the solver
 * in Sborka. start reloads the settings, shows the progress circle and either shuffles at once or
 * first compares the share of granted convergence requests with the chosen target, asking
 * urlContent for permission when that share is not above it. run and runOne reorder card views in
 * timed handler passes counting down to zero, where the solver starts or the saved steps are
 * cleared and the deal finishes. alert's sliders edit the same fields that save and rest persist.
 */
package com.ixnetia.solitaire;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

class Shuffle {
    protected final static String className = Shuffle.class.getSimpleName();
    /**
     * A run makes shuffle_level × 10 passes plus 0–6 more.
     */
    private int shuffle_level = 5;
    boolean convergence_run = false;
    private int convergence_level = 5;
    /**
     * Granted permissions and convergence requests; their ratio is the expectancy set against the
     * target.
     */
    private int convergence_count = 0;
    private int shuffle_count = 0;
    private TextView tvShuffle;
    private Random rand = null;
    // счетчик сборок
    private int iSborka = 0;
    /**
     * Bound to the looper of the thread that creates this object, where the posted passes run.
     */
    private Handler handler = new Handler();

    private void rest() {
        shuffle_level = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("shuffle_level", shuffle_level);
        convergence_run = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("convergence_run", convergence_run);
        convergence_level = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("convergence_level", convergence_level);
        shuffle_count = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("shuffle_count", shuffle_count);
        convergence_count = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("convergence_count", convergence_count);
    }

    private void save() {
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("shuffle_level", shuffle_level).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("convergence_run", convergence_run).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("convergence_level", convergence_level).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("shuffle_count", shuffle_count).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("convergence_count", convergence_count).apply();
    }

    protected void start(boolean convergence_run) {
        Act.act.checkPacketsThrow();
        Act.act.soundAction.playRaw(R.raw.bell);
        // Reloading here drops slider changes that were not confirmed with OK in alert.
        rest();
        if (tvShuffle == null)
            tvShuffle = (TextView) Act.act.findViewById(R.id.tvProgressCircle);
        Act.act.findViewById(R.id.progressCircle).setVisibility(View.VISIBLE);
        Act.act.findViewById(R.id.tvProgressCircle).setVisibility(View.VISIBLE);
        ((TextView) Act.act.findViewById(R.id.tvProgressCircle)).setText("");
        if (rand == null) {
            rand = new Random();
        }
        // The argument overrides the restored convergence_run value.
        this.convergence_run = convergence_run;
        if (convergence_run) {
            calculate_expectancy();
        } else run();
    }

    private int convergenceExpectancy() {
        // Target percentage: level 0 gives 75, each level adds 5, level 5 gives 100.
        return convergence_level * 5 + 75;
    }


    private void calculate_expectancy() {
        int expectancy = 0;
        shuffle_count++;
        // Integer percentage of requests granted, or 75 before any grant. Example: 3 of 4 gives
        // 75, not above a target of 100, so permission is asked; only a rate above the target
        // gives a plain shuffle.
        expectancy = (convergence_count > 0) ? convergence_count * 100 / shuffle_count : 75;
        convergence_run = true;
        if (expectancy > convergenceExpectancy()) convergence_run = false;
        save();
        // In the permission path run is called from donePermission or failPermission instead.
        if (convergence_run) startPermission();
        else run();
    }

    private void startPermission() {
        Act.act.urlContent.task();
    }


    void donePermission(String answer) {
        // Only an answer beginning with "permission" counts; null or anything else fails.
        if (answer == null
                || (!answer.startsWith("permission"))) {
            failPermission();
        } else {
            convergence_count++;
            save();
            run();
        }
    }

    private void failPermission() {
        Msg.msgLong(R.string.cloud_fail_permission);
        // Falls back to a plain shuffle and saves the mode as off.
        convergence_run = false;
        save();
        run();
    }


    private void run() {
        // стартовое колическто сборок любой сбородки
        iSborka = 0;
        // E.g. level 5 and a draw of 3 give 53 passes.
        int shuffles = rand.nextInt(7) + shuffle_level * 10;
        runOne(shuffles);
    }

    private void end_non_sborka() {
        // A plain shuffle leaves no solver result, so steps saved for an earlier deal are cleared.
        Act.act.sborka.listOptimalSteps_clear();
        end();
    }

    void end() {
        Act.act.findViewById(R.id.tvProgressCircle).setVisibility(View.INVISIBLE);
        Act.act.findViewById(R.id.progressCircle).setVisibility(View.INVISIBLE);
        Act.act.aniRz.start();
    }


    void runOne(final int shuffles) {
        // Shows tens of passes left, e.g. 5 at 50 and 4 at 40; at zero that is overwritten by
        // iSborka, the count of searches started, which then rises.
        if (shuffles % 10 == 0)
            tvShuffle.setText(shuffles / 10 + "");
        if (shuffles == 0) tvShuffle.setText(iSborka++ + "");
        // Each pass brings 52 randomly chosen card views, from positions 1–51, to the front,
        // reordering the stack on screen.
        for (int i = 1; i < 53; i++) {
            ImageView card = Ut.getCard(rand.nextInt(51) + 1);
            card.bringToFront();
            card.invalidate();
        }

        // The next pass is posted 50–99 ms later, so the shuffle is visible and the thread stays
        // free between passes.
        int timer = rand.nextInt(50) + 50;
        handler.postDelayed(() -> {
            Act.act.rlCards.invalidate();
            Act.act.rlCards.requestLayout();
            if (shuffles == 0) {
                // Sborka.end calls runOne(0) again when no solution is found, so this final pass
                // repeats with iSborka counting attempts.
                if (convergence_run)
                    Act.act.sborka.task();
                else {
                    end_non_sborka();
                }
            } else runOne(shuffles - 1);
        }, timer);
    }

    void runOne_(int shuffles) {
        // Unlike runOne, zero is handled before any reordering, each pass is redrawn at once, and
        // the next pass is scheduled through runOne, not this method.
        if (shuffles == 0) {
            ((TextView) Act.act.findViewById(R.id.tvProgressCircle)).setText(iSborka++ + "");
            if (convergence_run)
                Act.act.sborka.task();
            else {
                end_non_sborka();
            }
            return;
        }
        if (shuffles % 10 == 0)
            ((TextView) Act.act.findViewById(R.id.tvProgressCircle)).setText(shuffles / 10 + "");
        for (int i = 1; i < 53; i++) {
            ImageView card = Ut.getCard(rand.nextInt(51) + 1);
            card.bringToFront();
            card.invalidate();
        }
        Act.act.rlCards.invalidate();
        Act.act.rlCards.requestLayout();

        int timer = rand.nextInt(50) + 50;
        if (Act.act != null) handler.postDelayed(() -> runOne(shuffles - 1), timer);
    }


    protected void alert() {
        // The clock stays paused while the dialog is open and resumes in close.
        Act.act.clocks.timerPause();
        ((TextView) Act.act.dialog_shuffle.findViewById(R.id.shuffle_level)).setText((shuffle_level * 10 + 10) + "");
        ((SeekBar) Act.act.dialog_shuffle.findViewById(R.id.seekBar_shuffleCount)).setProgress(shuffle_level);
        ((SeekBar) Act.act.dialog_shuffle.findViewById(R.id.seekBar_shuffleCount)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sliders change the fields at once, but only OK writes them with save.
                shuffle_level = progress;
                TextView tvLevel = (TextView) Act.act.dialog_shuffle.findViewById(R.id.shuffle_level);
                tvLevel.setText((shuffle_level * 10 + 10) + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Act.act.dialog_shuffle.findViewById(R.id.convergence_level).setEnabled(true);
        ((TextView) Act.act.dialog_shuffle.findViewById(R.id.convergence_level)).setText(((convergence_level * 5) + 75) + "");
        ((SeekBar) Act.act.dialog_shuffle.findViewById(R.id.seekBar_convergence_level)).setProgress(convergence_level);
        ((SeekBar) Act.act.dialog_shuffle.findViewById(R.id.seekBar_convergence_level)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                convergence_level = progress;
                TextView tvLevel = (TextView) Act.act.dialog_shuffle.findViewById(R.id.convergence_level);
                tvLevel.setText((convergence_level * 5 + 75) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Act.act.dialog_shuffle.findViewById(R.id.dialog_shuffle_ok).setOnClickListener(view -> {
            save();
            close();
        });

        Act.act.dialog_shuffle.setVisibility(View.VISIBLE);
        Act.act.dialog_shadow.setVisibility(View.VISIBLE);
    }

    private void close() {
        Act.act.clocks.timerResume();
        Act.act.dialog_shuffle.setVisibility(View.INVISIBLE);
        Act.act.dialog_shadow.setVisibility(View.INVISIBLE);
    }


}
