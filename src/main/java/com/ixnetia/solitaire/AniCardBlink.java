/*
 * Keeps a card highlight style chosen by the player and stored in shared preferences, and plays
 * short scale pulses on card views. ini() restores the saved name and either turns pulses off or,
 * through set(), places a coloured frame image over the deck view. alert() opens a picker grid
 * built from the "cardblink" assets, and click() saves and applies the choice. blink_on is set
 * only by off() and set() and gates start() and stop(), so any name other than "off" keeps pulses
 * enabled even when no frame is drawn.
 */
package com.ixnetia.solitaire;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AniCardBlink {


    protected static final String className = "AniCardBlink";
    private static final String OFF = "off";
    private static final String YELLOW = "yellow";
    private static final String BLUE = "blue";
    private static final String PINK = "pink";
    private static final String RAISE = "raise";//всегда ставится по умолчанию
    private static final String DROP = "drop";

    private static final String DEFAULT = RAISE;
    private String name = null;
    private ImageView card_blink;
    private int widthBorder = 10;//рамка блика

    /**
     * 1 while pulses are enabled, 0 after off(); start() and stop() return early on 0.
     */
    private int blink_on = 1;
    // <editor-fold desc=" сервисные ">
    private void rest() {
        SharedPreferences preferences = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // The name is read under the key equal to className, the same key save() writes, with
        // RAISE when nothing is stored.
        name = preferences.getString(className, DEFAULT);
    }

    private void save() {
        SharedPreferences sp = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(className, name).apply();
    }

    // </editor-fold>

    private Drawable[] arrDrawable_Assets = null;
    private String[] arrNames_Assets = null;

    /**
     * Loads the picker's images and labels once. Each name loses everything from its first dot, so
     * "yellow.png" becomes "yellow", the form compared with OFF and the colour names. Index i of
     * both arrays stays paired, which click() relies on.
     */
    private void getAssets() {
        arrNames_Assets = Act.act.assets.readAssets("cardblink");
        int size = arrNames_Assets.length;

        arrDrawable_Assets = new Drawable[size];

        for (int i = 0; i < size; i++) {
            arrDrawable_Assets[i] =  Act.act.assets.getDrawable("cardblink/" + arrNames_Assets[i]);//выбираем из подкаталога
//убираем расширение
            arrNames_Assets[i] = arrNames_Assets[i].split("\\.")[0];
        }
    }

    /**
     * Pauses the game clock while the picker is open; click() resumes it. The asset arrays are
     * loaded lazily on first use.
     */
    protected void alert() {
        Act.act.clocks.timerPause();

        if (arrDrawable_Assets == null) getAssets();

        AdapterListImage la = new AdapterListImage(arrNames_Assets, arrDrawable_Assets, 1);
        Act.act.dialog_list.setVisibility(View.VISIBLE);
        ((TextView) Act.act.dialog_list.findViewById(R.id.dialog_list_title)).setText(R.string.card_blink);
        GridView gv = Act.act.dialog_list.findViewById(R.id.dialog_list_GridView);
        gv.setAdapter(la);


        // Hiding the dialog before click() means a choice both closes the picker and is applied at
        // once.
        gv.setOnItemClickListener((parent, v, position, id) -> {
            Act.act.dialog_list.setVisibility(View.INVISIBLE);
            click(position);
        });
    }


    /**
     * position comes from the grid adapter built from arrNames_Assets, so it indexes the same name
     * list.
     */
    private void click(int position) {
        name = arrNames_Assets[position];
        save();

        if (name.equals(OFF)) off();
        else set();

        Act.act.clocks.timerResume();

    }

    void onPause() {
        stop();
    }
    /**
     * card_blink is only looked up in set(), so when "off" is restored by ini() before any set()
     * the frame view is left untouched.
     */
    private void off() {
        blink_on = 0;
        if (card_blink != null) card_blink.setImageDrawable(null);
    }

    //---- get ---

    protected Drawable get() {
        String filename = className + "/" + name + ".png";

        return Act.act.assets.getDrawable(filename);

    }

    /**
     * Only the three colour names draw a frame; "raise", "drop" and any other asset name return
     * false.
     */
    private boolean isBlink() {
        switch (name) {
            case YELLOW:
            case BLUE:
            case PINK:
                return true;
            default:
                return false;
        }
    }

    /**
     * blink_on is raised before the isBlink check, so non-colour names still allow pulses but skip
     * the frame placement and sizing below.
     */
    protected void set() {
        blink_on = 1;
        if (!isBlink()) return;

        card_blink = Act.act.findViewById(R.id.card_blink);

        switch (name) {
            case YELLOW:
                card_blink.setImageResource(R.drawable.blink_yellow);
                break;
            case BLUE:
                card_blink.setImageResource(R.drawable.blink_blue);
                break;
            case PINK:
                card_blink.setImageResource(R.drawable.blink_pink);
                break;
        }

        Act.act.ut.moveCardToView(card_blink, Act.act.iv_coloda);
        // The frame extends widthBorder past every side: with wCard 100 and the border of 10 it is
        // 120 wide.
        int w = Act.act.wCard + widthBorder * 2;
        int h = Act.act.hCard + widthBorder * 2;

        // In landscape the size comes from the deck view's measured size instead, which is 0 until
        // that view has been measured.
        if (!Screen.isScreenPortrait()){
            w = Act.act.iv_coloda.getMeasuredWidth() + widthBorder * 2;
            h = Act.act.iv_coloda.getMeasuredHeight() + widthBorder * 2;
        }

        card_blink.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
    }

    protected void ini() {
        rest();

        if (name.equals(OFF)) off();
        else set();

    }



    //------ коды  анимация bink
    private void moveCardToView(ImageView c, ImageView v) {
        Point p = Ut.getXY(v);
        c.setX(p.x - widthBorder);
        c.setY(p.y - widthBorder);
    }

    private Vcards.Vcard vcard = null;

    /**
     * Returns false without animating when pulses are off, or when an id other than 101 maps to
     * the same Vcard as the previous call, so repeated calls for one card pulse it once. The
     * remembered vcard is not changed for id 101.
     */
    protected boolean start(int icard) {
        if (blink_on == 0) return false;

        Vcards.Vcard vcardStart;
        ImageView iv = Act.act.findViewById(icard);

        if (icard != 101) {//колода
            vcardStart = vcard;
            vcard = Act.act.vcards.getVcard(icard);
            if (vcard.equals(vcardStart)) return false;
        }

        AnimatorSet as = new AnimatorSet();

        // A single target value animates from the view's current scale to 1.1, and one REVERSE
        // repeat brings it back, so each axis runs two 450 ms passes, about 900 ms in all.
        ObjectAnimator ab1 = ObjectAnimator.ofFloat(iv, "scaleX", 1.1F);
        ab1.setRepeatCount(1);
        ab1.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator ab2 = ObjectAnimator.ofFloat(iv, "scaleY", 1.1F);
        ab2.setRepeatCount(1);
        ab2.setRepeatMode(ValueAnimator.REVERSE);


        as.playTogether(ab1, ab2);

        as.setDuration(450);
        as.setInterpolator(new AccelerateDecelerateInterpolator());
        as.start();
        return true;
    }

    private void stop() {
        if (blink_on == 0) return;
        if (card_blink != null) card_blink.clearAnimation();
    }


    /**
     * The same pulse as start() but with no checks, delayed 500 ms and using 300 ms passes, so it
     * finishes about 1100 ms after the call.
     */
    void blinkView(View iv) {


        AnimatorSet as = new AnimatorSet();

        ObjectAnimator ab1 = ObjectAnimator.ofFloat(iv, "scaleX", 1.1F);
        ab1.setRepeatCount(1);
        ab1.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator ab2 = ObjectAnimator.ofFloat(iv, "scaleY", 1.1F);
        ab2.setRepeatCount(1);
        ab2.setRepeatMode(ValueAnimator.REVERSE);


        as.playTogether(ab1, ab2);
        as.setStartDelay(500);
        as.setDuration(300);
        as.setInterpolator(new AccelerateDecelerateInterpolator());
        as.start();

    }

    /**
     * Pulses every card listed by getListCardsInAllTmp together in one set; an empty list gives a
     * set with no animators.
     */
    void blinkAllCardTmpDom() {
        AnimatorSet all = new AnimatorSet();

        List<Animator> list = new ArrayList<>();

        for (int icard : Act.act.vcards.getListCardsInAllTmp()) {
            ImageView iv_card = Act.act.rlCards.findViewById(icard);
            ObjectAnimator ab1 = ObjectAnimator.ofFloat(iv_card, "scaleX", 1.1F);
            ab1.setRepeatCount(1);
            ab1.setRepeatMode(ValueAnimator.REVERSE);

            ObjectAnimator ab2 = ObjectAnimator.ofFloat(iv_card, "scaleY", 1.1F);
            ab2.setRepeatCount(1);
            ab2.setRepeatMode(ValueAnimator.REVERSE);

            list.add(ab1);
            list.add(ab2);

        }

        all.playTogether(list);
        all.setStartDelay(500);
        all.setDuration(300);
        // Linear, unlike the accelerate-decelerate curve used for single cards.
        all.setInterpolator(new LinearInterpolator());
        all.start();
    }

}
