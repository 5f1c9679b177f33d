/*
 * Scores a won game and then shows the finish dialog. calculateFinish pauses the clock and turns
 * the raw score and game time into a final total. It then announces any period record and every
 * tenth victory, saves the game through the database helper and calls alertFinish. alertFinish
 * fills the dialog from clock and score state held on Act.act and wires its Next button to the
 * statistics dialog, keeping that button disabled for two seconds.
 */
package com.ixnetia.solitaire;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class DialogyFinish {

    protected final static String className = "DialogyFinish";


    /**
     * Binds to the Looper of the thread that builds this object, so it must be built on a thread
     * with a Looper; its delayed tasks run there.
     */
    private Handler handler = new Handler();

    void calculateFinish() {

        Act.act.clocks.timerPause();
        int timeGame = Act.act.clocks.timeGame;
        // A negative time skips scoring and saving and shows the dialog straight away.
        if (timeGame < 0) {
            alertFinish();
            return;
        }
        View progressCircle = Act.act.findViewById(R.id.progressCircle);
        progressCircle.setVisibility(View.VISIBLE);
        Act.act.dialog_shadow.setVisibility(View.VISIBLE);
        // The penalty is the time over 240, clamped to 0..100, and is dropped when the score is
        // not positive; time 300 gives 60, and time 400 gives 160, capped to 100.
        int timeShtraf = timeGame - 240;                                        //fine
        if (timeShtraf < 0 || Act.act.score.scores <= 0) {
            timeShtraf = 0;
        }
        int maxTimeShtraf = 100;                                              //max fine
        if (timeShtraf > maxTimeShtraf) {
            timeShtraf = maxTimeShtraf;
        }//if

        // The bonus is 600 minus the time, never negative, and is also dropped for a non-positive
        // score; time 300 gives 300, and time 700 gives 0.
        int gameBonusTime = 600 - timeGame;                                                 //time bonus

        if (gameBonusTime < 0 || Act.act.score.scores <= 0) {
            gameBonusTime = 0;
        }

        // With score 500, time 300 gives 500 - 60 + 300 = 740, and time 700 gives 500 - 100 + 0 =
        // 400.
        int scoreFinishWithBonus = Act.act.score.scores - timeShtraf + gameBonusTime;                         //Final total score
        if (scoreFinishWithBonus < 0) {
            scoreFinishWithBonus = 0;
        }
        // Must run before saveDb, so this game is not yet among the maxima it is compared with.
        String record = Act.act.dbHelper.getRecord(scoreFinishWithBonus);
        if (!record.equals("")) {
            Msg.msgLong(record);
        }

        // Adds 1 because this game is not saved yet; with 19 saved victories this game is the 20th
        // and gets a message.
        int victories = 1 + Act.act.dbHelper.getCountV();
        if (victories % 10 == 0) {
            Msg.msgLong(Act.act.getString(R.string.victories) + ": " + victories);
        }
        // Saves the final total rather than the raw score, so later record checks compare totals
        // with totals.
        Act.act.dbHelper.saveDb(1, timeGame, scoreFinishWithBonus);

        Act.act.findViewById(R.id.progressCircle).setVisibility(View.INVISIBLE);

        alertFinish();
    }

    private void alertFinish() {                                         //Поздравляем с победой
        if (Act.act.dialog_finish == null) {
            Act.act.dialog_finish = (LinearLayout) Act.act.findViewById(R.id.dialog_finish);
        }
        Act.act.flFinish = true;
        SharedPreferences.Editor ed = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        ed.putBoolean("game_interrupted", false).apply();//game_interrupted not-really interrupted
        Act.act.setBtnPause(R.drawable.play);
        String order_youtimeZ_TimeString = Act.act.clocks.tvTime.getText().toString();
        ((TextView) Act.act.dialog_finish.findViewById(R.id.youTimeZ)).setText(order_youtimeZ_TimeString);
        ((TextView) Act.act.dialog_finish.findViewById(R.id.scoreZ)).setText(Act.act.score.scores + "");
        ((TextView) Act.act.dialog_finish.findViewById(R.id.dialog_finish_steps)).setText(Act.act.score.steps + "");

        // setOnClickListener replaces any listener from an earlier game, so repeated finishes do
        // not stack handlers.
        Act.act.dialog_finish.findViewById(R.id.dialog_finish_btnNext).setOnClickListener(view->{
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Act.act.soundAction.playRaw(R.raw.click);
                Act.act.dialog_finish.setVisibility(View.INVISIBLE);
                Act.act.dialogyStatistcs.alertStatistics();});

        Act.act.dialog_finish.setVisibility(View.VISIBLE);
        // Set again here because the negative-time path arrives without calculateFinish having
        // shown the shadow.
        Act.act.dialog_shadow.setVisibility(View.VISIBLE);
        Act.act.dialog_finish.findViewById(R.id.dialog_finish_btnNext).setEnabled(false);                  //// BAN_BUTTON
        final long after_ms2 = 2000;

        // Re-enables Next after 2000 ms, whether or not the dialog is still visible.
        handler.postDelayed(() -> Act.act.dialog_finish.findViewById(R.id.dialog_finish_btnNext).setEnabled(true), after_ms2);
    }

}
