/*
 * Shows the pause panel and wires its next and replay buttons. It sets the pause flag, stops the
 * clock and fills in the current time, score and steps. Next hands over to the new-game panel with
 * this class's name, and that panel then calls saveDb here. saveDb scores the abandoned game
 * against a four-minute target and writes it on a separate thread.
 */
package com.ixnetia.solitaire;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

class DialogyPause {

    private Handler handler = new Handler();
    protected static final String className = DialogyPause.class.getSimpleName();

    @SuppressLint("SetTextI18n")
    protected void alert() {
        // DialogyNewGame.closeThis reads this flag to decide whether to resume play.
        Act.act.flPause = true;
        Act.act.clocks.timerPause();
        Act.act.setBtnPause(R.drawable.play);

        String time = Act.act.clocks.tvTime.getText().toString();
        ((TextView) Act.act.dialog_pause.findViewById(R.id.dialog_pause_time)).setText(time);
        ((TextView) Act.act.dialog_pause.findViewById(R.id.dialog_pause_score)).setText(Act.act.score.scores + "");
        ((TextView) Act.act.dialog_pause.findViewById(R.id.dialog_pause_steps)).setText(Act.act.score.steps + "");

        Act.act.dialog_pause.findViewById(R.id.dialog_pause_btnNext).setOnClickListener( v -> {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    Act.act.soundAction.playRaw(R.raw.click);
                    Act.act.dialog_pause.setVisibility(View.INVISIBLE);
                    // Passing className makes the new-game panel save this game when a deal is
                    // chosen.
                    Act.act.dialogyNewGame.alert(className);
        }
        );

        Act.act.dialog_pause.findViewById(R.id.dialog_pause_replay).setOnClickListener( v -> {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    Act.act.soundAction.playRaw(R.raw.click);
                    // Replay resets auto-collect and restarts, then resumes play, then hides the
                    // panel, with no database write.
                    Act.act.autoSborka.ini();
                    Act.act.restart();
                    Act.act.dialog_pause_Play();
                    close();
                }
        );

        Act.act.dialog_pause.setVisibility(View.VISIBLE);
        Act.act.dialog_shadow.setVisibility(View.VISIBLE);
        // Next is disabled for 2000 ms after the panel opens, so a tap in that window does
        // nothing.
        Act.act.dialog_pause.findViewById(R.id.dialog_pause_btnNext).setEnabled(false);
        handler.postDelayed( () -> Act.act.dialog_pause.findViewById(R.id.dialog_pause_btnNext).setEnabled(true), 2000);

    }

    protected void close() {
        if (Act.act.dialog_pause != null) {
            Act.act.dialog_pause.setVisibility(View.INVISIBLE);
        }
        Act.act.dialog_shadow.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the game as not won (is_win 0) with its elapsed seconds and an adjusted score that
     * never drops below zero.
     */
    void saveDb() {
        int timeGame = Act.act.clocks.timeGame;
        int is_win = 0;
        int score = Act.act.score.scores;

        // time past four minutes, capped at 300, is taken off the score
        int timeShtraf = (timeGame - 4 * 60);
        // Example with score 500: after 300 s the penalty is 60 and the result is 440; after 700 s
        // the penalty is capped at 300 and the result is 200.
        timeShtraf = timeShtraf > 300 ? 300 : timeShtraf;
        timeShtraf = timeShtraf < 0 ? 0 : timeShtraf;
        // A score of zero or less gets no deductions.
        timeShtraf = score <= 0 ? 0 : timeShtraf;

        // time left under four minutes is taken off as well
        int timer = 4 * 60 - timeGame;
        timer = timer < 0 ? 0 : timer;
        // Example with score 500 after 200 s: the penalty is 0, this deduction is 40 and the
        // result is 460.
        timer = score <= 0 ? 0 : timer;

        int itog = Math.max(score - timeShtraf - timer, 0);

        // The write runs on a new thread so the click handler returns at once; the three values
        // are fixed before the thread starts.
        final Thread my_thread = new Thread( () -> Act.act.dbHelper.saveDb(is_win, timeGame, itog));
        my_thread.start();
    }


}
