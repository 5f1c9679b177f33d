/*
 * Stores a layout direction (LTR or RTL) and offers to toggle it. ini() loads the stored direction
 * and counters, applies the direction to Act.act.rl, and for RTL negates Act.act.xShift so
 * horizontal card offsets run the other way. alert() either toggles straight away, when past
 * acceptances outnumber refusals, or shows a non-cancelable dialog whose buttons unlock after 3
 * seconds. Toggling saves the state, unlocks the screen and recreates the activity, so ini() runs
 * again with the new direction.
 */
package com.ixnetia.solitaire;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;

class Mirror {

    private static final String className = "Mirror";
    /**
     * Holds View.LAYOUT_DIRECTION_LTR or LAYOUT_DIRECTION_RTL. RTL is the larger constant, so the
     * "> LTR" tests below mean RTL.
     */
    private int isRtl = View.LAYOUT_DIRECTION_LTR;
    /**
     * countOk counts accepted toggles and countNo counts refused dialogs. They are persisted under
     * "MirrorOk" and "MirrorNo".
     */
    private int countOk = 0;
    private int countNo = 0;
    private Handler handler = new Handler();

    int getRtl() {
        return this.isRtl;
    }

    void ini() {
        // setLayoutDirection exists from API 17 on, so below that neither the stored state nor the
        // counters are loaded.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            rest();
            Act.act.rl.setLayoutDirection(this.isRtl);
            if (this.isRtl == View.LAYOUT_DIRECTION_RTL) {
                // Mirrors the horizontal card spacing used elsewhere, for example in Rasklad's
                // deck offsets.
                Act.act.xShift = -Act.act.xShift;
            }
        }
    }

    private void rest() {
        this.isRtl = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(className, this.isRtl);
        this.countOk = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(className + "Ok", this.countOk);
        this.countNo = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(className + "No", this.countNo);
    }

    private void save() {
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt(className, this.isRtl).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt(className + "Ok", this.countOk).apply();
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt(className + "No", this.countNo).apply();
    }

    void alert() {
        // The counters come only from ini(). For example, Ok 2 and No 1 skip the dialog and toggle
        // at once.
        if (this.countOk > this.countNo) {
            this.okClick();
            return;
        }
        // The title, message and icon are picked from the current direction. RTL shows the
        // left_hand resources.
        int title = this.isRtl > View.LAYOUT_DIRECTION_LTR ? R.string.left_hand : R.string.right_hand;
        int msg = this.isRtl > View.LAYOUT_DIRECTION_LTR ? R.string.left_hand_msg : R.string.right_hand_msg;
        int icon = this.isRtl > View.LAYOUT_DIRECTION_LTR ? R.drawable.left_hand : R.drawable.right_hand;
        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(Act.act, R.style.AlertDialogCustom))
                .setTitle(title)
                .setMessage(msg)
                .setIcon(icon)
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
        // Both buttons start disabled, and the delayed task below enables them after 3000 ms if
        // the dialog is still showing.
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
        // Flips between the two directions: RTL becomes LTR and anything else becomes RTL.
        this.isRtl = this.isRtl > View.LAYOUT_DIRECTION_LTR ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL;
        this.save();
        Screen.UnLock();
        // Recreating the activity is what applies the new direction, since ini() reads the saved
        // value.
        Act.act.recreate();
    }
}
