/*
 * Animates card views found in Act.act.rlCards. flip turns a card edge-on, swaps its image level,
 * turns it back, and then clears Act.act.flBlockClick. move slides a card, plus any cards listed
 * as lying above it, to a target point in one linear AnimatorSet whose duration comes from the
 * distance and a speed. When the slide ends, move plays a sound chosen from the start and end
 * points, runs a short scale pulse and clears the click block.
 */
package com.ixnetia.solitaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;


class AniStandart {
	void flip(final int id, final int res) {
		final ImageView v = (ImageView) Act.act.rlCards.findViewById(id);
		// animator1 runs 90 to 0 and animator2 runs 0 to -90; only animator2 is started here, and
		// animator1 starts from its end listener, so the image level changes while the card is
		// edge-on and invisible.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "rotationY",
				90, 0);
		final ObjectAnimator animator2 = ObjectAnimator.ofFloat(v, "rotationY",
				0, -90);
		animator1.setDuration(75);
		animator1.setInterpolator(new LinearInterpolator());

		animator1.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The all-cards-open check runs only when Place.isTmp reports a positive value for
				// the flipped card's current place; in every case clicks are unblocked only after
				// the second half ends.
				if (Place.isTmp(Act.act.vcards.getPlace(id)) > 0) {
					Act.act.verifyAllCardsOpen();
				}
				Act.act.flBlockClick = false;
			}
		});
		animator2.setDuration(75);
		animator2.setInterpolator(new LinearInterpolator());
		animator2.start();

		animator2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				v.setImageLevel(res);
				animator1.start();
			}
		});
	}

	void move(final int imageID, Point point, final int res, List<Integer> listUpCards, boolean flagdovodkaDoNachalaPolya) {
		final ImageView v = (ImageView) Act.act.rlCards.findViewById(imageID);
		final Point p1 = Ut.getXY(v);
		final Point p2 = point;
		int iDur = 0;
		float speed = Act.act.ut.getSpeed(p2);
		double dist = Act.act.ut.getDist(p1, p2);
		// Duration is distance divided by speed only for a speed strictly between 0.5 and 2.0 and
		// a nonzero distance, e.g. 450 at speed 1.5 gives 300 ms; anything else falls back to a
		// fixed 300 ms.
		if ( speed > 0.5 && speed < 2.0 && dist>0) {
			iDur = (int) (dist / speed);
		} else {
			iDur = 300;
		}
		AnimatorSet animatorSet = new AnimatorSet();
		ArrayList<Animator> animatorList = new ArrayList<Animator>();
		animatorList.add(ObjectAnimator.ofFloat(v, "x", p2.x));
		animatorList.add(ObjectAnimator.ofFloat(v, "y", p2.y));
		// A positive res sets the new face before the move starts, and a 90-to-0 rotationY turn
		// plays together with the slide.
		if (res > 0) {
			v.setImageLevel(res);
			animatorList.add(ObjectAnimator.ofFloat(v, "rotationY", 90, 0));
		}
		// Each listed card is brought to front in list order, so later ones draw on top, and lands
		// one shiftTmpHeight below the previous one, starting one step below p2; with a step of 30
		// the first two land at p2.y+30 and p2.y+60.
		if (listUpCards != null) {
			int shiftCol = Act.act.shiftTmpHeight;
			for (int z : listUpCards) {
				final ImageView vUpCard = (ImageView) Act.act.rlCards.findViewById(z);
				vUpCard.bringToFront();
				animatorList.add(ObjectAnimator.ofFloat(vUpCard, "x", p2.x));
				animatorList.add(ObjectAnimator.ofFloat(vUpCard, "y", p2.y + shiftCol));
				shiftCol += Act.act.shiftTmpHeight;
			}
		}
		animatorSet.playTogether(animatorList);
		animatorSet.setDuration(iDur);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.start();

		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				int numSound = Act.act.soundAction.getSoundMove(p1, p2);
				Act.act.soundAction.playRaw(numSound);
				moveAniSetDovodka(v);
				Act.act.flBlockClick = false;
				Ut.invalidate();
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
	}

	/**
	 * Pulses the card from 105% back to full size over 100 ms, slowing toward the end.
	 */
	private void moveAniSetDovodka(final ImageView v) {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(v, "scaleX", 1.05f, 1),
				ObjectAnimator.ofFloat(v, "scaleY", 1.05f, 1)
				);
		animatorSet.setDuration(100);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.start();
	}
}
