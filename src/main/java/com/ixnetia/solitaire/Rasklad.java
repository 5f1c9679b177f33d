/*
 * Saves the current layout of the 52 cards to shared preferences and restores it with animation.
 * The list is stored as its toString, with each entry parsed later as "id;place;level".
 * saveRaskladPref always writes "rasklad_pause" and also writes "rasklad_source" when that key is
 * requested. getRasklad parses the chosen key and starts a new game when nothing usable is stored.
 * Otherwise it plays a sound, moves the cards and posts getRaskladRun to the handler.
 * getRaskladRun registers all cards, then animates each view to its place with staggered delays.
 * The listener on the 52nd card calls Act.act.getRaskladDone.
 */
package com.ixnetia.solitaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

class Rasklad {

    private LinkedList<String> list = new LinkedList<>();
    private int iColoda = 0;
    private int iColodaOpen = 0;
    private Handler handler = new Handler();

    void saveRaskladPref(String prefSource) {

        this.list = Act.act.vcards.buildRasklad();

        // LinkedList.toString yields "[a, b, c]", which getLinkedListPref undoes.
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("rasklad_pause", this.list.toString()).apply();

        if (prefSource.equals("rasklad_source"))
            Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("rasklad_source", this.list.toString()).apply();
    }

    LinkedList<String> getLinkedListPref(String prefSource) {
        LinkedList<String> linkedList = new LinkedList<>();
        try {
            if (Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).contains(prefSource)) {
                String raskladString = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(prefSource, null);
                // A missing key, null, or a string of five characters or fewer (for example "[]")
                // leaves the list empty.
                if ((raskladString != null ? raskladString.length() : 0) > 5) {
                    // The brackets become spaces and are trimmed. Splitting on "," leaves a
                    // leading space on each later entry, which getRaskladRun strips with trim().
                    String[] cardsArray = raskladString.replace('[', ' ').replace(']', ' ').trim().split(",");
                    linkedList = new LinkedList<>(Arrays.asList(cardsArray));
                }
            }
        } catch (Exception ignore) {
        }
        return linkedList;
    }

    void getRasklad(String prefSource) {
        this.list = this.getLinkedListPref(prefSource);
        // A non-empty list must hold at least 52 entries, because getRaskladRun reads indices 0 to
        // 51.
        if (this.list.size() > 0) {
            iColoda = 0;
            iColodaOpen = 0;
            Act.act.soundAction.playRaw(R.raw.rest);
            Act.act.ut.moveCardsToTs();
            this.handler.post(this::getRaskladRun);
        } else {
            Act.act.newGame();
        }
    }

    private void getRaskladRun() {

        Act.act.vcards.ini();

        // All cards are added before any is positioned, so countCardsTmpDowner in the second pass
        // runs against a fully populated vcards.
        for (int i = 1; i <= 52; i++) {
            String[] oneCardArray = this.list.get(i - 1).trim().split(";");
            int cardId = Integer.valueOf(oneCardArray[0]);
            int cardPlace = Integer.valueOf(oneCardArray[1]);
            int cardLevel = Integer.valueOf(oneCardArray[2]);
            Act.act.vcards.addCard(cardId, cardPlace, cardLevel);
        } // for i

        for (int i = 1; i <= 52; i++) {

            // Для каждой карты в списке
            String[] oneCardArray = this.list.get(i - 1).trim().split(";");
            int cardId = Integer.valueOf(oneCardArray[0]);
            int cardPlace = Integer.valueOf(oneCardArray[1]);
            int cardLevel = Integer.valueOf(oneCardArray[2]);

            ImageView imageView = Act.act.rlCards.findViewById(cardId);

            // Raising each view in list order makes later entries draw above earlier ones.
            imageView.bringToFront();
            imageView.setImageLevel(cardLevel);
            imageView.setVisibility(View.VISIBLE);

            ImageView imageViewPlace = Act.act.findViewById(cardPlace);

            Point point = Ut.getXY(imageViewPlace);

            if (cardPlace == 101) {

                // Карта в колоде
                point.x += iColoda++ * Act.act.xShift;

            } else if (cardPlace == 102) {

                // Карта в открытой колоде
                point.x -= iColodaOpen++ * Act.act.xShift;

            } else if (Place.isTmp(cardPlace) > 0) {

                // Карты во временных ячейках выкладываем со сдвигом
                int[] countTmpCardsUnder = Act.act.vcards.countCardsTmpDowner(cardId, cardPlace);

                // Смещение вниз на 1 открытую, 1/3 закрытую карту
                int shiftTmpCardY1 = Act.act.shiftTmpHeight / 3 * countTmpCardsUnder[0];

                // Смещение вниз на каждую открытую нижнюю карту
                int shiftTmpCardY2 = Act.act.shiftTmpHeight * countTmpCardsUnder[1];

                // Integer division happens first. For example, shiftTmpHeight 60 with counts {2,
                // 1} gives 60/3×2 + 60×1 = 100 px.
                point.y += shiftTmpCardY1 + shiftTmpCardY2;
            }

            List<Animator> animatorList = new ArrayList<>();

            animatorList.add(ObjectAnimator.ofFloat(imageView, "x", imageView.getX(), point.x));
            animatorList.add(ObjectAnimator.ofFloat(imageView, "y", imageView.getY(), point.y));

            MyAnimationListener animationListener = new MyAnimationListener();
            animationListener.setICard(i);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(animationListener);
            animatorSet.playTogether(animatorList);
            // Card i starts after i × 15 ms and runs 15 ms, so card 52 starts at 780 ms.
            animatorSet.setDuration(15L);
            animatorSet.setStartDelay(i * 15);
            animatorSet.start();

        } // for i
    }

    public class MyAnimationListener extends AnimatorListenerAdapter {

        /**
         * The 1-based position of the card in the list, compared with 52 below.
         */
        int iCard;

        void setICard(int iCard) {
            this.iCard = iCard;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // На последней итерации
            if (this.iCard == 52) {
                // Card 52 has the longest start delay, so its end marks the finished restore.
                Act.act.getRaskladDone();
            }
        }
    } // Листнер анимации
}
