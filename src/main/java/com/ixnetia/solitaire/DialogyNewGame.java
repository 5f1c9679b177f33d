/*
 * Drives the end-of-game panel, a LinearLayout in the activity layout, which offers a random deal,
 * a victory deal, a rewarded-ad unlock, a replay and a rating or top-players button. Callers pass
 * their own className to alert(String), and that value is kept in the type field; it later decides
 * whether the paused game is saved and how the rating button behaves. The random, victory and
 * replay handlers close the panel through closeThis, which also resumes a paused game. The rating
 * flow checks the store page on a background AsyncTask and opens the store if the page is
 * reachable; onStop cancels that task.
 */
package com.ixnetia.solitaire;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

class DialogyNewGame {

    protected static final String className = DialogyNewGame.class.getSimpleName();
    /**
     * Looked up from the activity on the first alert() call and reused after that; the other view
     * methods need that call to have happened first.
     */
    private LinearLayout dialog_new_game = null;
    private int countNewVictory = 0;
    /**
     * Holds the pending store check so that onStop can cancel it.
     */
    private AsyncTask asyncTask;
    /**
     * Class name of the dialog that opened this panel; click handlers read it when they run, not
     * when they are set.
     */
    String type = null;

    /**
     * Stores the opener's type and shows the panel only while a victory subscription is active;
     * otherwise this method only requests an interstitial ad and does not show the panel.
     */
    void alert(String t) {
        type = t;
        if (Act.act.billingManagerSubs.subscriptionVictoryOnGet()) {
            alert();
        } else {
            Act.act.admob.showInterstitial();
        }
    }

    /**
     * Stops a store check that is still running, so its result is not handled after the activity
     * stops; does nothing if no check was ever started.
     */
    void onStop() {
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    /**
     * Enables the victory-deal button and hides the rewarded-ad button that would otherwise unlock
     * it.
     */
    void showDialogNewVictory() {
        dialog_new_game.findViewById(R.id.dialog_new_victory).setEnabled(true);
        dialog_new_game.findViewById(R.id.dialog_new_victory_add).setVisibility(View.GONE);
    }

    void blinkDialogNewVictory() {
        Act.act.aniCardBlink.blinkView(dialog_new_game.findViewById(R.id.dialog_new_victory));
    }

    @SuppressLint("SetTextI18n")
    private void setDialogNewVictory() {
        // Without a subscription the victory deal stays disabled, and the ad button is shown only
        // when a rewarded video is already preloaded.
        if (Act.act.billingManagerSubs.subscriptionVictoryOnGet()) {
            showDialogNewVictory();
        } else {
            dialog_new_game.findViewById(R.id.dialog_new_victory).setEnabled(false);
            int addVisibility = View.VISIBLE;
            if (!(Act.act.admob.isPreloadRewardedVideoAdGet())) {
                addVisibility = View.GONE;
            }
            dialog_new_game.findViewById(R.id.dialog_new_victory_add).setVisibility(addVisibility);
        }
    }

    @SuppressLint("SetTextI18n")
    void alert() {
        if (dialog_new_game == null) {
            dialog_new_game = (LinearLayout) Act.act.findViewById(R.id.dialog_game);
        }

        setDialogNewVictory();
        Button dialog_new_rating = (Button) dialog_new_game.findViewById(R.id.dialog_new_rating);
        dialog_new_rating.setText(R.string.text_top_site);
        // The rating button starts disabled on every call, and only the statistics branch below
        // can enable it, so it stays off when the panel opens from pause.
        dialog_new_rating.setEnabled(false);

        // type must already be set by alert(String). Example: when calculateStatistics counts 12
        // victories, looted is 12 and the button is enabled; with 9 it stays disabled. If the like
        // flag is not set, the label changes to the like text.
        if (type.equals(DialogyStatistcs.className)) {
            Act.act.dialogyStatistcs.calculateStatistics();
            if (Act.act.dialogyStatistcs.looted >= 10) {
                dialog_new_rating.setEnabled(true);
            }
            if (!Act.act.dialogyStatistcs.is_like) {
                dialog_new_rating.setText(R.string.like);
            }
        }

        // Listeners are set again on every call and replace the earlier ones, so each click uses
        // the current type field.
        dialog_new_game.findViewById(R.id.dialog_new_random).setOnClickListener( v -> {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            Act.act.soundAction.playRaw(R.raw.click);
            closeThis();
            // The panel closes before saveDb and newGame run; saveDb records the abandoned game
            // only when the panel was opened from the pause dialog.
            saveDb(type);
            Act.act.newGame();
                }
                );

        dialog_new_game.findViewById(R.id.dialog_new_victory).setOnClickListener( v -> {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    Act.act.soundAction.playRaw(R.raw.click);
                    closeThis();
                    saveDb(type);
                    Act.act.newGameVictory();
                    // The subscription notice is shown after the victory deal has started.
                    if (Act.act.billingManagerSubs.subscriptionVictoryOnGet()) {
                        Msg.msg(R.string.subscription_game);
                    }
                }
            );

        dialog_new_game.findViewById(R.id.dialog_new_victory_add).setOnClickListener( v -> {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            Act.act.soundAction.playRaw(R.raw.click);
            // Leaves the panel open and only requests the rewarded video.
            Act.act.admob.showRewardedVideoAd();
        }
        );

        dialog_new_game.findViewById(R.id.dialog_new_replay).setOnClickListener( v -> {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            Act.act.soundAction.playRaw(R.raw.click);
            closeThis();
            // Resets the auto-collect state before the restart; a replay writes nothing to the
            // database.
            Act.act.autoSborka.ini();
            Act.act.restart();
        }
                );

        dialog_new_game.findViewById(R.id.dialog_new_rating).setOnClickListener( v -> {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    Act.act.soundAction.playRaw(R.raw.click);
                    // Until the like flag is stored, this button asks for a store rating; after
                    // that it opens the top-players flow.
                    if (!Act.act.dialogyStatistcs.is_like) {
                        alertLike();
                    } else {
                        Act.act.dialogyStatistcs.topGamers();
                    }
                }
        );

        dialog_new_game.setVisibility(View.VISIBLE);

    }

    /**
     * Starts a normal deal when given this class's own name, and a victory deal for any other
     * value.
     */
    protected void callback(String type) {
         if (type.equals(className)) {
             Act.act.newGame();
         } else {
             Act.act.newGameVictory();
         }
    }

    /**
     * Only a game left through the pause dialog is written, using DialogyPause's score adjustment.
     */
    private void saveDb(String type) {
        if (type.equals(DialogyPause.className)) {
            Act.act.dialogyPause.saveDb();
        }
    }

    protected void close() {
        if (dialog_new_game != null) {
            dialog_new_game.setVisibility(View.INVISIBLE);
        }
        Act.act.dialog_shadow.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the panel and shadow, then resumes play if the game was paused, so the clock is
     * running again before a new deal or replay starts.
     */
    private void closeThis() {
        close();
        if (Act.act.flPause) {
            Act.act.dialog_pause_Play();
        }
    }

    private void alertLike() {
        // Both like and not-like store the like flag, so the rating prompt stops appearing; later
        // only dismisses the dialog, so the prompt can appear again.
        new AlertDialog.Builder(new ContextThemeWrapper(Act.act, R.style.AlertDialogCustom))
                .setTitle(R.string.put_rating)
                .setMessage(R.string.do_like)
                .setPositiveButton(R.string.like, (d, w) -> {
                        Act.act.soundAction.playRaw(R.raw.click);
                        connectGoogleMarket();
                        // The flag is stored as soon as the check starts, without waiting for the
                        // network result.
                        Act.act.dialogyStatistcs.save_isRate();
                }
                )
                .setNeutralButton(R.string.later, null)
                .setNegativeButton(R.string.not_like, (d, w) -> {
                        Act.act.soundAction.playRaw(R.raw.click);
                        Act.act.dialogyStatistcs.save_isRate();
                        }
                )
                .show();
    }

    private void connectGoogleMarket() {
        // The reachability check runs on the shared thread pool, and the result comes back on the
        // main thread in onPostExecute.
        asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return doIn();
            }
            @Override
            protected void onPostExecute(Boolean result) {
                onPost(result);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Runs off the main thread: builds the web store address from this app's package name and asks
     * UrlConnect whether it can be reached.
     */
    private Boolean doIn() {
        String url = "https://play.google.com/store/apps/details?id=" + Act.act.getPackageName();
        final UrlConnect urlConnect = new UrlConnect();
        return urlConnect.isConnected(url);
    }

    private void onPost(boolean b) {
        if (b) {
            showRateGooglePlay();
        } else {
            Msg.msg(R.string.verify_connect);
        }
    }

    private void showRateGooglePlay() {
        // The market scheme needs an installed store app; if there is none, startActivity throws
        // ActivityNotFoundException and a message is shown instead.
        Uri uri = Uri.parse("market://details?id=" + Act.act.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            Act.act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Msg.msg("Not could rate");
        }
    }

}
