/*
 * Saves and restores an unfinished game through shared preferences and the state objects of the
 * running activity. save marks the game interrupted whenever flFinish is false, and only then
 * stores the clock, score, auto-step count, undo stack, layout and auto-collect state. rest reads
 * the flag back and restores the clock, score, auto-step count, undo stack and auto-collect state.
 * Any exception silently ends the remaining steps, and writes already applied stay in place.
 */
package com.ixnetia.solitaire;

import android.content.Context;
import android.content.SharedPreferences;

class GameStatus {

    private static final String STACK_UNDO = "stack_undo";
    private static final String AUTOSTEP = "autostep";

    protected void save() {
        SharedPreferences.Editor editor = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();

        try {

            // The flag is written on every save, so a finished game clears the interrupted state.
            Act.act.is_game_interrupted = !Act.act.flFinish;
            editor.putBoolean("game_interrupted", Act.act.is_game_interrupted).apply();
            if (Act.act.is_game_interrupted) {
                Act.act.clocks.save();
                Act.act.score.save();
                editor.putInt(AUTOSTEP, Act.act.autoStep.iAutoStep).apply();
                // The undo stack is stored as its toString text and read back through
                // rasklad.getLinkedListPref under the same key.
                String sArr = Act.act.stack.list.toString();
                editor.putString(STACK_UNDO, sArr).apply();
                Act.act.rasklad.saveRaskladPref("rasklad_pause");
                Act.act.autoSborka.saveState();
            }

        } catch (Exception ignored) {
        }
    }

    protected void rest() {

        SharedPreferences prefs = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        try {

            // With no stored flag the default is false, so nothing else is restored.
            Act.act.is_game_interrupted = prefs.getBoolean("game_interrupted", false);
            if (Act.act.is_game_interrupted) {
                Act.act.clocks.rest();
                Act.act.score.rest();
                Act.act.autoStep.iAutoStep = prefs.getInt(AUTOSTEP, 0);
                Act.act.stack.list = Act.act.rasklad.getLinkedListPref(STACK_UNDO);
                Act.act.autoSborka.restState();
            }

        } catch (Exception ignored) {
        }
    }

}
