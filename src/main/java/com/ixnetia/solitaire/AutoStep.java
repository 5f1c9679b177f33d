/*
 * Finds one useful move by scanning places in a fixed order, then either performs it or makes the
 * card blink, depending on ACTION_TYPE. runLogic checks the columns 121 to 127, then the open deck
 * pile 102 and turning the deck. The first match acts and returns; otherwise the finish action
 * runs at entry 102 and the scan stops there. start allows ten auto steps per instance. blinkSteps
 * always scans on its first nine calls and afterwards about half the time, picking 1 or 2 at
 * random.
 */
package com.ixnetia.solitaire;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;


public class AutoStep {

    int iAutoStep;
    boolean flagAutoStep = false;
    private Animation animationInOut = null;

    private int countStep = 0;

    private int countBlinkSteps = 0;
    enum ACTION_TYPE {
                        autoStep, blinkSteps
    }

    protected void ini() {
        iAutoStep = 0;
    }

    /**
     * Does nothing until runLogic has set flagAutoStep; the fade animation is loaded once and
     * reused, and the counter is shown padded with spaces, so iAutoStep 3 displays " 4 ".
     */
    protected void outAutoStep_(int AutoStep) {
        if (!flagAutoStep) {
            return;
        }
        if (this.animationInOut == null) {
            this.animationInOut = AnimationUtils.loadAnimation(Act.act, R.anim.fadeinout);
        }
        String s = " " + ++iAutoStep + " ";
        TextView tv = Act.act.findViewById(R.id.tvAutoStep);
        tv.setText(s);
        tv.startAnimation(this.animationInOut);
    }

    /**
     * Keeps at most the two newest records, newest first; a third push drops the oldest.
     */
    private class Stack {
        LinkedList<String> list = new LinkedList<>();
        void push(String record) {
            list.addFirst(record);
            if (list.size() > 2) list.removeLast();
        }

        boolean isFound(String record) {
            return list.contains(record);
        }
    }

    /**
     * Builds the record from the two view ids, e.g. ids 5 and 121 give "5;121".
     */
    private String stackRecord(ImageView cardFrom, ImageView cardTo) {
        return cardFrom.getId() + ";" + cardTo.getId();
    }

    protected void start() {
    	// The counter is compared before it increments, so calls with counts 0 to 9 run and the
    	// eleventh only shows the limit message.
    	if (this.countStep++ > 9) {
    		Msg.msgLong(R.string.help_steps_over);
    		return;
    	}
        runLogic(ACTION_TYPE.autoStep);
    }

    private void stepsFinish() {
        // A demo is offered only when a list of optimal steps exists.
        if (Act.act.sborka.listOptimalSteps != null) Act.act.autoSborka.alert_start();
        else Msg.msgLong(R.string.no_effective_steps);

    }

    private void actionMove(ACTION_TYPE actionType, int imageCardId, int cardPlaceFrom, int cardPlaceTo) {
        switch (actionType) {
            case autoStep:
                ImageView icard = (ImageView) Act.act.rlCards.findViewById(imageCardId);
                // The card is raised and redrawn before cardMove so that it slides above the other
                // cards.
                icard.bringToFront();
                Act.act.buildListUpCards(imageCardId);
                Ut.invalidate();
                Act.act.cardMove(imageCardId, cardPlaceFrom, cardPlaceTo);
                break;
            case blinkSteps:
                Act.act.aniCardBlink.start(imageCardId);
                break;
        }
    }

    private void actionColoda(ACTION_TYPE actionType){
        switch (actionType) {
            case autoStep:
                Act.act.clickColoda();
                break;
            case blinkSteps:
                Act.act.aniCardBlink.start(101);
                break;
        }
    }

    private void actionFinish( ACTION_TYPE actionType) {
        switch (actionType) {
            case autoStep:
                stepsFinish();
                break;
            case blinkSteps:
                blinkFinish();
                break;
        }
    }

    private void runLogic(ACTION_TYPE actionType){
        // Set here so that outAutoStep_ starts showing the step counter.
        flagAutoStep = true;
        // tableau columns, then the open deck pile (102), then the closed deck (101)
        int[] cardPlaceFrom = {
                121, 122, 123, 124, 125, 126, 127
                , 102, 101
        };
        int imageCardId;
        int cardPlaceTo;
        List<Integer> listUpCards;
        for (int icardPlaceFrom : cardPlaceFrom) {
            // In a column, a top card that logicToDom places wins first; otherwise the code checks
            // whether the cards below it satisfy isCardsTmpDownerRub and getLogicToPlace gives a
            // target, and the stack above it is stored in Act.act.listUpCards before the move.
            if (Place.isTmp(icardPlaceFrom) > 0) {
                List<Integer> listLicCardsInPlace = Act.act.vcards.getListLicCardsInPlace(icardPlaceFrom);
                if (listLicCardsInPlace != null) {
                    for (int iImageCardId : listLicCardsInPlace) {
                        boolean tmpUp = Act.act.vcards.isUpCard(iImageCardId, icardPlaceFrom);
                        if (tmpUp) {
                            cardPlaceTo = Act.act.vcards.logicToDom(iImageCardId);
                            if (cardPlaceTo > 0) {
	                            actionMove(actionType, iImageCardId, icardPlaceFrom, cardPlaceTo);
	                            return;
                            }
                        }
                        boolean cardsTmpDownerRub = Act.act.vcards.isCardsTmpDownerRub(iImageCardId, icardPlaceFrom);
                        if (cardsTmpDownerRub) {
                            cardPlaceTo = Act.act.vcards.getLogicToPlace(iImageCardId);
                            if (cardPlaceTo > 0) {
                                cardsTmpDownerRub = Act.act.vcards.isCardsTmpDownerRub(iImageCardId, icardPlaceFrom);
                                if (cardsTmpDownerRub) {
                                    listUpCards = Act.act.vcards.getListUpCards(iImageCardId, icardPlaceFrom);
                                	Act.act.listUpCards = listUpCards;
	                                actionMove(actionType, iImageCardId, icardPlaceFrom, cardPlaceTo);
	                                return;
                                }
                            }
                        }
                    }
                }
            } else {
                // Entry 102 is the first place where Place.isTmp is not positive: its top card
                // moves if getLogicToPlace has a target, then checkStepColody decides whether to
                // move the top card of 101 to 102 or click an empty closed deck; failing both,
                // actionFinish runs and the break ends the scan before 101.
                if (icardPlaceFrom == 102) {
                    imageCardId = Act.act.vcards.getUpCard(icardPlaceFrom);
                    cardPlaceTo = Act.act.vcards.getLogicToPlace(imageCardId);
                    if (cardPlaceTo > 0) {
	                    actionMove(actionType, imageCardId, icardPlaceFrom, cardPlaceTo);
	                    return;
                    }
                }
                if ((icardPlaceFrom == 102 || icardPlaceFrom == 101)) {
                    boolean tmpcolodaCardFit = Act.act.vcards.checkStepColody();
                    if (tmpcolodaCardFit) {
                        int iCardIdFrom = Act.act.vcards.getUpCard(101);
                        if (iCardIdFrom > 0) {
                            actionMove(actionType, iCardIdFrom, 101, 102);
                            return;
                        }
                        actionColoda(actionType);
                        return;
                    }
                }
                actionFinish(actionType);
                break;
            }
        }
    }

    void outAutoStep(int res) {
    }

    void blinkSteps() {
        this.countBlinkSteps++;
        if (this.countBlinkSteps < 10) {
            runLogic(ACTION_TYPE.blinkSteps);
        } else {

            // The value is 1 or 2 with about equal chance, so after nine calls only about half of
            // them blink a card.
            int number =1 + (int)(Math.random() * 2);
            if ( number == 2) runLogic(ACTION_TYPE.blinkSteps);

        }
    }

    private void blinkFinish() {
    }

}
