/*
 * Offers a restart through a dialog, with the same acceptance logic as Mirror but without a stored
 * direction. alert() reloads the counters and, if acceptances outnumber refusals, recreates the
 * activity at once. Otherwise it shows a non-cancelable dialog whose buttons unlock after 3
 * seconds. OK increments countOk, saves, unlocks the screen and recreates the activity. Cancel
 * only increments and saves countNo. Both buttons resume Act.act.clocks's timer.
 */
package com.ixnetia.solitaire;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.ContextThemeWrapper;

class Rotate {

    private static final String className = "Rotate";
    private int countOk = 0;
    private int countNo = 0;
    private Handler handler = new Handler();

    private void rest() {
        this.countOk = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(className + "Ok", this.countOk);
        this.countNo = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(className + "No", this.countNo);
    }

    private void save() {
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt(className + "Ok", this.countOk).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt(className + "No", this.countNo).apply();
    }

    void alert() {
        // Unlike Mirror, the counters are reloaded on every call.
        this.rest();
        // With Ok 0 and No 0 the dialog is shown. After one OK, Ok 1 beats No 0, so later calls
        // skip the dialog.
        if (this.countOk > this.countNo) {
            this.okClick();
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(Act.act, R.style.AlertDialogCustom))
                .setTitle(R.string.rotate)
                .setMessage(R.string.rotate_msg)
                .setIcon(R.drawable.rotate)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Act.act.clocks.timerResume();
                    this.okClick();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    Act.act.clocks.timerResume();
                    this.countNo++;
                    this.save();
                })
                .setCancelable(false)
                .create();
        // The buttons stay disabled until the delayed task below enables them, and only if the
        // dialog is still showing.
        alertDialog.setOnShowListener(dialog -> {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        });
        alertDialog.show();
        this.handler.postDelayed(() -> {
            if (alertDialog.isShowing()) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
            }
        }, 3000);
    }

    private void okClick() {
        this.countOk++;
        this.save();
        // The screen is unlocked before recreate().
        Screen.UnLock();
        Act.act.recreate();
    }
}
