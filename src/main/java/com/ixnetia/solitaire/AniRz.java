/*
 * Deals all 52 cards: startRun() first calls vcards.ini(), then, for each card, animates the view
 * to its target spot, turns face-up cards with a Y rotation and records its place and flip in the
 * model. Each card waits icard × 100 ms and runs 100 ms, so card 52 ends at 5300 ms, and only its
 * listener calls aniRz_done().
 */
package com.ixnetia.solitaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

class AniRz {
    private Handler handler = new Handler();

    void start() {
        // Posting defers the deal to a later turn of the handler's looper instead of running it
        // inside the caller.
        handler.post(this::startRun);
    }

    private void startRun() {
        Act.act.vcards.ini();

        for (int icard = 1; icard <= 52; icard++) {
            ImageView card = Ut.getCard(icard);

            Point xy = toPointGet(card, icard);

            List<Animator> animators = new ArrayList<>();
            ObjectAnimator x = ObjectAnimator.ofFloat(card, "x", card.getX(), xy.x);
            animators.add(x);

            ObjectAnimator y = ObjectAnimator.ofFloat(card, "y", card.getY(), xy.y);
            animators.add(y);

            short flip = Place.getFlip(icard);
            // Flips above 1 also set the image level and turn the card from edge-on (90°) to flat.
            if (flip > 1) {
                card.setImageLevel(flip);
                animators.add(ObjectAnimator.ofFloat(card, View.ROTATION_Y, 90, 0));
            }

            MyAnimationListener animationListener = new MyAnimationListener();
            animationListener.setICard(icard);

            AnimatorSet as = new AnimatorSet();
            as.addListener(animationListener);
            as.playTogether(animators);
            as.setDuration(100);
            as.setStartDelay(icard * 100);
            as.start();

            // getPlace takes a zero-based index, hence icard - 1, matching toPointGet.
            int place = Place.getPlace(icard - 1);

            Act.act.vcards.addCard(card.getId(), place, flip);
        }
    }

    private Point toPointGet(ImageView card, int icard) {
        ImageView iv_coloda = Act.act.iv_coloda;
        // Cards 1 to 28 go to a layout view whose id is their place, stepped down by getSm(icard)
        // thirds of shiftTmpHeight. Cards 29 to 52 go to the deck view; card 31, for example, sits
        // 2 × xShift to its right.
        Point xy = Ut.getXY(icard < 29 ? (ImageView) Act.act.rl.findViewById(Place.getPlace(icard - 1)) : iv_coloda);

        if (icard < 29)
            xy.y += Place.getSm(icard) * Act.act.shiftTmpHeight / 3;
        else xy.x += (icard - 29) * Act.act.xShift;

        return xy;
    }

    public class MyAnimationListener extends AnimatorListenerAdapter {
        int iCard;

        void setICard(int iCard) {
            this.iCard = iCard;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Act.act.soundAction.playRaw(R.raw.razd);

            if (iCard == 52) Act.act.aniRz_done();
        }

    }
}
