/*
 * Replays Act.act.sborka.listOptimalSteps as an automatic demo. alert_start offers the demo, and
 * on acceptance start resets iStep, highlights the demo button, shows a hint and restarts the
 * game. Each later call to run posts one step to the handler, or calls ini once iStep reaches the
 * list size. showSborka and iStep persist in the "preferences" shared preferences through
 * saveState and restState. cardMove turns a step into cardMoveRun calls, plus a cardFlipRun or
 * score update when the source is an isTmp place.
 */
package com.ixnetia.solitaire;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

class AutoSborka {
	private static final String SBORKA_SHOW = "show";
	private static final String SBORKA_STEP = "step";
	boolean showSborka;
	protected static final String className = "AutoSborka";
	private int iStep;
	Handler handler = new Handler();

	void restState() {
		// The current field value is the default, so a missing key leaves the field unchanged.
		showSborka = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean(SBORKA_SHOW, showSborka);
		iStep = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(SBORKA_STEP, iStep);
	}

	void saveState() {
		Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean(SBORKA_SHOW, showSborka).apply();
		Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt(SBORKA_STEP, iStep).apply();
	}

	private void start() {
		Act.act.checkPacketsThrow();
		iStep = 0;
		showSborka = true;

		// A half-transparent yellow background marks the demo as running; ini sets it back to
		// fully transparent.
		Act.act.findViewById(R.id.btnDemo).setBackgroundColor(0x55FFFF00);

		new Alert().alert(className, R.string.hint_autosborka, R.string.hint_autosborka_text, R.drawable.demo);

		Act.act.restart();
	}

	protected void ini() {
		showSborka = false;
		Act.act.findViewById(R.id.btnDemo).setBackgroundColor(0x00FFFFFF);
	}

	private void next() {
		// Post-increment reads the step at iStep and then advances, so each run takes the
		// following step; run checks the bound before calling here.
		Step aStep = Act.act.sborka.listOptimalSteps.get(iStep++);
		aStep.outInfo();
		cardMove(aStep);
	}

	void run() {
		handler.post(() -> {
			int iSizeSteps = Act.act.sborka.listOptimalSteps.size();
			if (iStep < iSizeSteps) {
				next();
			} else {
				ini();
			}
		});
	}

	private void cardMove(Step step){
		ImageView iCard = Ut.getCardFromId(step.cardId);
		ImageView iPlace = Ut.getPlaceFromId(step.cardPlaceTo);

		short imageCardId = step.cardId;
		Point point = Ut.getXY(iPlace);

		// From a place isColodaAll reports positive, the move uses arguments 2 and 5 when the
		// target is an isTmp place and 2 and 15 otherwise.
		if (Place.isColodaAll(step.cardPlace) > 0) {
			int nPlaceTo = Place.isTmp(step.cardPlaceTo);
			if (nPlaceTo > 0) {

				if (! Act.act.ut.isTmpFree(iPlace, imageCardId)) {
					View upCardId = Act.act.ut.getUpCardInTmp(Act.act.ut.getTmp(nPlaceTo - 120));
					point = Ut.getXY(upCardId.getId());
					point.y += Act.act.shiftTmpHeight;
				}
				Act.act.cardMoveRun(step.cardId, step.cardPlace, step.cardPlaceTo, 2, 5, null, false);
			} else {
				Act.act.cardMoveRun(step.cardId, step.cardPlace, step.cardPlaceTo, 2, 15, null, false);
			}
		} else if (Place.isTmp(step.cardPlace) > 0) {

			int nCardPlace = 0;
			int resLevel = 0;
			boolean flagdovodkaDoNachalaPolya = true;

			// Cards lying above the moved one travel with it as a group.
			List<Integer> listUpCards = Act.act.vcards.getListUpCards(step.cardId, step.cardPlace);

			int nextInDownCardTmp = Act.act.vcards.downerInTmp(step.cardId, step.cardPlace);
			// When the card beneath satisfies isCardRub, the flag passed to cardMoveRun becomes
			// false.
			if ( nextInDownCardTmp > 0
					&& Act.act.ut.isCardRub(nextInDownCardTmp)) {
				flagdovodkaDoNachalaPolya = false;
			}

			// A positive isInTmpAll sends the move to that getTmp place with the stacked cards;
			// otherwise the target comes from isInDomAll and getDom, with no stacked cards, and
			// resLevel becomes 10.
			nCardPlace = Act.act.ut.isInTmpAll(iPlace);
			if (nCardPlace > 0) {
				if (! Act.act.ut.isTmpFree(iPlace, imageCardId)) {
					View upCardId = Act.act.ut.getUpCardInTmp(Act.act.ut.getTmp(nCardPlace));
					point = Ut.getXY(upCardId);
					point.y += Act.act.shiftTmpHeight;
				}
				int cardPlaceTo = Act.act.ut.getTmp(nCardPlace).getId();
				Act.act.cardMoveRun(step.cardId, step.cardPlace, cardPlaceTo, 0, 0, listUpCards, flagdovodkaDoNachalaPolya);
			} else {
				int cardPlace2 = Act.act.ut.isInDomAll(iPlace);
				int cardPlaceTo = Act.act.ut.getDom(cardPlace2).getId();
				Act.act.cardMoveRun(step.cardId, step.cardPlace, cardPlaceTo, 0, 0, null, flagdovodkaDoNachalaPolya);
				resLevel = 10;
			}

			// Either a flip of the card beneath is run with resLevel+5, or score.set(resLevel) is
			// called: a move to a getDom place that uncovers a card passes 15, and a plain move to
			// a column sets 0.
			if ( nextInDownCardTmp > 0
					&& Act.act.ut.isCardRub(nextInDownCardTmp)) {
				Act.act.cardFlipRun(nextInDownCardTmp,step.cardPlace, 2, 2, resLevel+5);
			} else {
					Act.act.score.set(resLevel);
			}
		}
	}


	protected void alert_start() {
		// The game timer pauses while the dialog shows; OK starts the demo, while Cancel or
		// dismissing the dialog resumes the timer.
		Act.act.clocks.timerPause();

		new AlertDialog.Builder(new ContextThemeWrapper(Act.act, R.style.AlertDialogCustom))
		.setTitle(R.string.no_effective_steps)
		.setMessage(R.string.show_assembly)
		.setPositiveButton(android.R.string.ok, ((dialog, which) -> start()) )
		.setNegativeButton(android.R.string.cancel, ((dialog, which) -> Act.act.clocks.timerResume()))
		.setOnCancelListener((dialog -> Act.act.clocks.timerResume()))
		.show();

	}

	void alert_end() {
		Act.act.clocks.timerPause();

		// Not cancelable, so the replay button is the only way out; it restarts the game and then
		// ini switches the demo off.
		new AlertDialog.Builder(new ContextThemeWrapper(Act.act, R.style.AlertDialogCustom))
		.setTitle(R.string.show_assembly_end)
		.setMessage(R.string.repeat_game)
		.setPositiveButton(R.string.replay, ((dialog, which) -> {
			Act.act.restart();
			ini();
		}) )
		.setCancelable(false)
		.show();

	}

}
