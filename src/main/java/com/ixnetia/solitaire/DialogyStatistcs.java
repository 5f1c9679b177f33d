/*
 * Loads game statistics from the database helper, shows them in the statistics panel and keeps a
 * like flag in shared preferences. calculateStatistics fills the fields that this panel and the
 * new-game panel both read, so it must run before looted or wins are used. The panel's next button
 * opens the new-game panel with this class's name, which lets that panel enable its rating button.
 * The class also holds the top-players entry point and the clear-statistics confirmation.
 */
package com.ixnetia.solitaire;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogyStatistcs {

    private int played = 0;
    private int record = 0;
    private int rating = 0;
    /**
     * Count of won games from getCountV; package-visible so the new-game panel can check it.
     */
    int looted = 0;
    private int wins = 0;
    private static final String IS_LIKE = "is_like";
    /**
     * Loaded from preferences when the statistics panel opens, and set by save_isRate.
     */
    boolean is_like = false;
    private Handler handler = new Handler();
    protected static final String className = DialogyStatistcs.class.getSimpleName();

    /**
     * Keeps the current in-memory value when nothing has been stored yet.
     */
    private void rest_isRate() {
        SharedPreferences prefs = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        is_like = prefs.getBoolean(IS_LIKE, is_like);
    }

    /**
     * Always stores true; apply writes to preferences in the background.
     */
    void save_isRate() {
        SharedPreferences.Editor editor = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        is_like = true;
        editor.putBoolean(IS_LIKE, is_like).apply();
    }

    @SuppressLint("SetTextI18n")
    void alertStatistics() {

        // Looked up once and cached on the activity.
        if (Act.act.dialog_stat == null) {
            Act.act.dialog_stat = (LinearLayout) Act.act.findViewById(R.id.dialog_stat);
        }

        // The flag is reloaded before the panel decides anything from it.
        rest_isRate();
        calculateStatistics();

        ((TextView) Act.act.dialog_stat.findViewById(R.id.strPlayedZ)).setText(played + "");
        ((TextView) Act.act.dialog_stat.findViewById(R.id.strRatingZ)).setText(rating + "");
        ((TextView) Act.act.dialog_stat.findViewById(R.id.strWinsZ)).setText(wins + "");

        Act.act.dialog_stat.findViewById(R.id.dialog_stat_btnGraph).setOnClickListener( v -> {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    Act.act.soundAction.playRaw(R.raw.click);
                    Act.act.dialogyMainMenu.graph();
                }
        );

        Act.act.dialog_stat.findViewById(R.id.dialog_stat_btnNext).setOnClickListener( v -> {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    Act.act.soundAction.playRaw(R.raw.click);
                    Act.act.dialog_stat.setVisibility(View.INVISIBLE);
                    Act.act.dialogyNewGame.alert(className);
                }
        );

        Act.act.dialog_stat.setVisibility(View.VISIBLE);
        // Next is disabled for 2000 ms after the panel opens, so a tap in that window does
        // nothing.
        Act.act.dialog_stat.findViewById(R.id.dialog_stat_btnNext).setEnabled(false);
        handler.postDelayed( () -> Act.act.dialog_stat.findViewById(R.id.dialog_stat_btnNext).setEnabled(true), 2000);

    }

    void calculateStatistics() {
        played = Act.act.dbHelper.getCount();
        record = Act.act.dbHelper.getMax();
        looted = Act.act.dbHelper.getCountV();
        rating = Act.act.dbHelper.getAvg();

        wins = 0;
        // Win share in whole percent, rounded down: 3 wins out of 8 games gives 300 / 8 = 37. With
        // no games played it stays 0 rather than dividing by zero.
        if (played > 0) wins = looted * 100 / played;
    }

    void topGamersForm() {
        Act.act.urlTopGamers.taskForm(Act.act.user.name, played, record, rating, looted, wins);
    }

    void topGamers() {
        // String.valueOf turns a null name into "null", so a missing name, an empty one or
        // "noname" all ask the user for a name before the top-players form is sent.
        switch (String.valueOf(Act.act.user.name)) {
            case "null":
            case "":
            case "noname":
                Act.act.user.alert();
                break;
            default:
                topGamersForm();
        }
    }

    void alertClear() {
        String s1 = Act.act.getString(R.string.statistic1) + "\n";
        String s2 = Act.act.getString(R.string.statistic2) + "\n";
        String s3 = Act.act.getString(R.string.statistic3);
        String msg = s1 + s2 + s3;

        // Every way out, whether clear, cancel or dismiss, resumes the clock that the settings
        // menu paused.
        new AlertDialog.Builder(new ContextThemeWrapper(Act.act, R.style.AlertDialogCustom))
                .setTitle(R.string.clear_statistics)
                .setIcon(R.drawable.clear_statistics)
                .setMessage(msg)
                .setPositiveButton(R.string.clear, (dialog, which) -> {
                            Act.act.dbHelper.deleteAll();
                            Msg.msg(R.string.statistics_cleared);
                            Act.act.clocks.timerResume();
                        }
                )
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> Act.act.clocks.timerResume()
                )
                .setOnCancelListener(dialog -> Act.act.clocks.timerResume()
                )
                .show();
    }

}
