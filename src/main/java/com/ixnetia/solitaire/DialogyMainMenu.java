/*
 * Handles the options menu: info pages shown as link dialogs, the results chart, sharing and an
 * exit confirmation. selectMenu plays a click and dispatches by item id. The link dialog and the
 * exit dialog each open with one button disabled and use a shared Handler to enable it after a
 * delay, but only if the dialog is still showing. The exit dialog is kept in a field because vibra
 * reads its buttons when they are pressed.
 */
package com.ixnetia.solitaire;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

class DialogyMainMenu {

    /**
     * Holds only the exit dialog; vibra reads its buttons.
     */
    AlertDialog alert;
    private Handler handler = new Handler();
    boolean selectMenu(MenuItem item) {
        int id = item.getItemId();
        // The click plays for every item, including ones this method does not handle.
        Act.act.soundAction.playRaw(R.raw.click);
        switch (id) {
            case R.id.about:
                alertUrl(R.string.about, R.string.about_website, R.drawable.rules, "?About");
                return true;
            case R.id.best:
                alertUrl(R.string.best, R.string.best_website, R.drawable.best, "?Beginners");
                return true;
            case R.id.graph:
                graph();
                return true;
            case R.id.share:
                shareIt();
                return true;
            case R.id.privacy:
                alertUrl(R.string.privacy, R.string.privacy_website, R.drawable.privacy, "?Privacy");
                return true;
            case R.id.exit:
                alertExit();
                return true;
            default:
                // false lets the caller fall back to its own handling for unknown items.
                return false;
        }
    }

    private boolean isGraphAvailable() {
        // Counts distinct ten-character date prefixes among the stored games.
        int dayCount = Act.act.dbHelper.getDayCount();
        final int minimum = 3;

        // Two recorded days give this alert and false; three or more open the chart.
        if (dayCount < minimum) {
            String needMsg = Act.act.getString(R.string.chart_required, minimum);
            String doYourBestMsg = Act.act.getString(R.string.chart_unavailable, dayCount);
            Alert.alert(needMsg, doYourBestMsg, R.drawable.graph);
        }
        return dayCount >= minimum;
    }

    void graph() {
        if (isGraphAvailable()) {
            Intent graph = new Intent(Act.act, ActGraph.class);
            Act.act.startActivity(graph);
        }
    }



    private void shareIt() {
        // Sends plain text with a subject and body through the system chooser, so the user picks
        // the target app.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, Act.act.getText(R.string.app_slogan));
        shareIntent.putExtra(Intent.EXTRA_TEXT, Act.act.getText(R.string.app_label) + " http://cards.example/");
        Act.act.startActivity(Intent.createChooser(shareIntent, Act.act.getText(R.string.share)));
    }

    private void alertUrl(int title, int url_title, int icon, String nav_url) {

        // nav_url is appended as is to the base address, so it must carry its own leading ?.
        String website = "http://cards.example/" + nav_url;
        String url_string = "<a href=\"" + website + "\">" + Act.act.getString(url_title) + "</a>";
        Spanned url_spanned = Str.fromHtml(url_string);
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(Act.act, R.style.AlertDialogCustom))
                .setTitle(title)
                .setIcon(icon)
                .setMessage(url_spanned)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .create();
        // The dialog is not cancelable and this is its only button, so it cannot be closed for the
        // first 3000 ms.
        DialogInterface.OnShowListener dialogListener = dialog1->dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

        dialog.setOnShowListener(dialogListener);
        dialog.show();

        final long after_ms = 3000;
        handler.postDelayed(() -> {
            // Leaves the button alone if the dialog is gone by the time the delay ends.
            if (dialog.isShowing()) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
            }
        }, after_ms);
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void alertExit() {
        alert = new AlertDialog.Builder(new ContextThemeWrapper(Act.act, R.style.AlertDialogCustom))
            .setTitle(R.string.exit)
            .setIcon(R.drawable.exit)
            .setMessage(R.string.exit_confirm)
            .setPositiveButton(android.R.string.ok, (dialog, which)->{
                // Plays haptic feedback first, then shows a toast, then finishes the activity.
                vibra(which);
                Msg.msgLong(R.string.by);
                Act.act.finish();
            })
            .setNegativeButton(android.R.string.cancel, (dialog, which)->vibra(which)).setCancelable(false).create();

        // Only OK is disabled, so Cancel works at once while OK waits 2000 ms.
        DialogInterface.OnShowListener dialogListener = dialog->{

            alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

            alert.getButton(DialogInterface.BUTTON_POSITIVE).setHapticFeedbackEnabled(true);
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setHapticFeedbackEnabled(true);
        };
        alert.setOnShowListener(dialogListener);
        Window window = alert.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Places the dialog at the bottom end corner of the screen instead of the centre.
        wlp.gravity = Gravity.END | Gravity.BOTTOM;
        alert.getWindow().setAttributes(wlp);
        alert.show();
        final long after_ms = 2000;
        handler.postDelayed(() -> {
            if (alert.isShowing()) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }, after_ms);

        ((TextView) alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * which is the dialog's button constant, and other values are ignored; because it reads the
     * alert field, it must only be called from the exit dialog's listeners.
     */
    private void vibra(int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                alert.getButton(AlertDialog.BUTTON_POSITIVE).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                break;
            case AlertDialog.BUTTON_NEGATIVE:
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                break;
            default:
                break;
        }
    }

}
