/*
 * Moves the remaining cards into their dom places automatically. ini() pulses the cards, then
 * after 800 ms uses saved counts of past answers to ask, assemble at once or do nothing. alert()
 * asks with both buttons disabled for the first 3 seconds and records the answer. start() blocks
 * all clicks and run() animates every card not yet in a dom place; the last card's listener clears
 * the block and opens the end dialog.
 */
package com.ixnetia.solitaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

class AniSborka {
    static final String className = "AniSborka";

    /**
     * How often the player accepted and refused the offer, read by rest() and written by save().
     */
    private int countOk = 0;
    private int countNo = 0;

    private Handler handler = new Handler();

    void ini() {
        Act.act.aniCardBlink.blinkAllCardTmpDom();
        handler.postDelayed(this::ini_run, 800);
    }

    private void ini_run() {
        Act.act.soundAction.playRaw(R.raw.che);
        rest();
        // A gap under 3 keeps asking: Ok 2, No 0 shows the dialog; Ok 5, No 1 assembles without
        // asking; Ok 1, No 5 does nothing.
        if (Math.abs(countOk - countNo) < 3) {
            alert();
            return;
        }

        if (countOk > countNo) start();
    }

    void rest()
    {
        SharedPreferences preferences = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // The current field values serve as defaults, so a missing stored count leaves the field
        // unchanged.
        countOk = preferences.getInt(className + "Ok", countOk);
        countNo = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(className + "No", countNo);
    }

    private void save() {
        SharedPreferences sp = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(className + "Ok", countOk).apply();

        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt(className + "No", countNo).apply();

    }

    protected void alert() {
        // setCancelable(false) means the dialog closes only through a button, so each shown dialog
        // records exactly one answer.
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(Act.act, R.style.AlertDialogCustom))
                .setTitle(R.string.victory)
                .setIcon(R.drawable.check)
                .setMessage(R.string.auto_assembly)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    start();
                    countOk++;
                    save();
                })
                .setNegativeButton(android.R.string.no, (d, which) -> {
                    countNo++;
                    save();
                })
                .setCancelable(false)
                .create();

        dialog.setOnShowListener(d -> {
            // Buttons start disabled when shown and are enabled by the delayed task below only if
            // the dialog is still showing.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        });
        dialog.show();


        //кнопки становятся доступны только через 3 сек
        handler.postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
            }
        }, 3000);
    }

    protected void start() {
        Msg.msgLong(R.string.auto_assembly, R.drawable.check);
        Act.act.checkPacketsThrow();
        // flBlockClickAll stays true until finish() runs for the last animated card.
        Act.act.flBlockClickAll = true;
        handler.postDelayed(this::run, 800);
    }

    //------ комбинация
    private void run() {
        //текущая карта каждой масти, начиная с первой карты в доме
        int is = 1401, id = 1402, ic = 1403, ip = 1404;
        // count is how many cards are already in dom places. The card given ianim 51 - count moves
        // last: with 48 placed, the fourth moved card (ianim 3) gets the finish flag.
        int count = Act.act.vcards.countCardsInAllDom();
        int ianim = 0;

        // 13 ranks by 4 suits make 52 steps. Each suit's cursor advances through Card.nextCardDom
        // whether or not its card is skipped, and skipped cards take no ianim slot.
        for (int im = 1; im <= 13; im++) for (int s = 1; s <= 4; s++) {

            int icard = 0;
            switch (s) {
                case 1:
                    icard = is;
                    is = Card.nextCardDom(is);
                    if (Act.act.vcards.isCardInDom(icard) > 0) continue;
                    break;
                case 2:
                    icard = id;
                    id = Card.nextCardDom(id);
                    if (Act.act.vcards.isCardInDom(icard) > 0) continue;
                    break;
                case 3:
                    icard = ic;
                    ic = Card.nextCardDom(ic);
                    if (Act.act.vcards.isCardInDom(icard) > 0) continue;
                    break;
                case 4:
                    icard = ip;
                    ip = Card.nextCardDom(ip);
                    if (Act.act.vcards.isCardInDom(icard) > 0) continue;
                    break;
            }


            MyAnimationListener animationListener = new MyAnimationListener();
            ImageView iv_card = Act.act.rlCards.findViewById(icard);

            animationListener.setImageView(iv_card);
            animationListener.setFinish(count +ianim ==51);

            // dm is both the view whose position is the target and the place passed to move(), and
            // the model is updated before the card arrives.
            int dm = Act.act.vcards.logicToDom(icard);

            Point xy = Ut.getXY(dm);

            List<Animator> animators = new ArrayList<>();

            ObjectAnimator ax = ObjectAnimator.ofFloat(iv_card, "x", iv_card.getX(), xy.x);
            animators.add(ax);

            ObjectAnimator ay = ObjectAnimator.ofFloat(iv_card, "y", iv_card.getY(), xy.y);
            animators.add(ay);

            Act.act.vcards.move(icard, dm, 2);

            AnimatorSet as = new AnimatorSet();
            as.addListener(animationListener);
            as.playTogether(animators);

            as.setDuration(100);

            // Delays follow ianim, so moved cards start 100 ms apart in rank-then-suit order.
            as.setStartDelay(ianim * 100);
            as.start();
            ianim++;
        }
    }

    public class MyAnimationListener extends AnimatorListenerAdapter {
        ImageView v;
        boolean flFinish;

        void setImageView(ImageView v) {
            this.v = v;
        }

        void setFinish(boolean flFinish) {
            this.flFinish = flFinish;
        }


        @Override
        public void onAnimationEnd(Animator animation) {
            v.bringToFront();

            // Image level 2 is applied on arrival, matching the 2 passed to move().
            v.setImageLevel(2);
            Act.act.soundAction.playRaw(R.raw.sbor);

            if (flFinish) finish();
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    }

    /**
     * Picks autoSborka.alert_end() or dialogyFinish.calculateFinish() depending on
     * autoSborka.showSborka.
     */
    private void finish() {
        Act.act.flBlockClickAll = false;
        if (Act.act.autoSborka.showSborka) Act.act.autoSborka.alert_end();
        else Act.act.dialogyFinish.calculateFinish();
    }

}
