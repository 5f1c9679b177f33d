/*
 * Shows themed dialogs on the running activity, each with a single OK button. Only the variant
 * that takes a class name reacts to OK, and it does so only for the background sound.
 */
package com.ixnetia.solitaire;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

// Plain message dialogs.
class Alert {

    static void alert(String title, String msg, int icon) {
        builder().setTitle(title).setMessage(msg).setIcon(icon)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Turns the string and drawable resource ids into values, then passes them to the Drawable
     * variant.
     */
    void alert(String className, int title, int msg, int icon) {
        alert(className, Act.act.getString(title), Act.act.getString(msg), Act.act.ut.getDrawableFromResources(icon));
    }

    // OK on the background sound's hint goes on to play it
    void alert(String className, String title, String msg, Drawable icon) {
        builder().setTitle(title).setMessage(msg).setIcon(icon)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (className.equals(BackSound.className)) Act.act.backSound.click_continue();
                })
                .show();
    }

    private static AlertDialog.Builder builder() {
        // Wrapping Act.act in AlertDialogCustom gives every dialog the same theme; the activity
        // must still be alive.
        return new AlertDialog.Builder(new ContextThemeWrapper(Act.act, R.style.AlertDialogCustom));
    }
}
