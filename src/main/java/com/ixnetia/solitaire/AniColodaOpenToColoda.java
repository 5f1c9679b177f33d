/*
 * Returns the cards listed at place 102 to place 101. Each card is slid along x into a row beside
 * the deck view, and its model position is moved at once. When the animation of the card at index
 * 0 ends, it clears flBlockClick.
 */
package com.ixnetia.solitaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

class AniColodaOpenToColoda {


    private void stop() {
        Act.act.flBlockClick = false;
    }


    protected void start() {
        Act.act.stack.list.clear();

//собираем с открытой колоды
        List<Integer> array = Act.act.vcards.getListCardsInPlace(102);
        int len = array.size();
//анимируем
        Point xy = Ut.getXY(Act.act.iv_coloda);

        // Walks from the last index down, so the last listed card starts first; with len 3 the
        // delays are 0, 50 and 100 ms, and the index-0 card ends at 150 ms.
        for (int i = len - 1; i >= 0; i--) {
            int icard = array.get(i);
            ImageView iv = Act.act.rlCards.findViewById(icard);
            if (Act.act.vcards.isCardInColodaOpen(icard) == 0) continue;

            iv.setImageLevel(1);
            // xy accumulates, so each later card lands one xShift further right than the one
            // before.
            xy.x += Act.act.xShift;

            List<Animator> animators = new ArrayList<>();

            ObjectAnimator x= ObjectAnimator.ofFloat(iv, "x", iv.getX(), xy.x);
            animators.add(x);

            MyAnimationListener animationListener=new MyAnimationListener();
            animationListener.setCard(i == 0,iv);

            AnimatorSet as = new AnimatorSet();
            as.addListener(animationListener);
            as.playTogether(animators);
            as.setDuration(50);
            as.setStartDelay((len - 1 - i) * 50);
            as.start();

            // The model is updated before the slide finishes, so queries made during the animation
            // already see the card at 101.
            Act.act.vcards.move(icard, 101, 1);
        }

    }

    public class MyAnimationListener extends AnimatorListenerAdapter {
         boolean flStop;
         ImageView v;

        void setCard(boolean flStop,ImageView v) {
            this.flStop = flStop;
            this.v=v;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Raising the view when its slide starts puts each newly moving card above the ones
            // already placed.
            v.bringToFront();
            Ut.invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Act.act.soundAction.playRaw(R.raw.move0);

            if (flStop) AniColodaOpenToColoda.this.stop();

        }

    }
}
