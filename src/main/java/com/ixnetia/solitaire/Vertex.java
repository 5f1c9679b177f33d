/*
 * Holds one solitaire layout as a 52-slot array of cards and builds successor layouts from it.
 * Slot order is pile order: for any place, a later slot lies higher in that pile, so the top card
 * is the last slot with that place and the bottom card is the first. The move constructor takes
 * the moved card out of its slot and appends it at slot 51 with its new place. When both places
 * are tmp piles, it also brings along the cards that lay above it, and then turns up the new top
 * card of the pile it left. The findNextStep methods inspect a layout and return a target place
 * for a card, or 0 when no move of the requested kind exists.
 */
package com.ixnetia.solitaire;

import java.util.LinkedList;

class Vertex {
    Card[] raskladVertex; //массив карт текущей вершины
    short idVertex = 0;
    boolean visitedVertex = false;
    /**
     * Source place of the move. The move constructor sets it before calling addMoveUpCards and
     * rotateUpCard, which both read it.
     */
    private short cardPlaceFrom = 0;

    // создание вершины из списка строковых записей карт
    private Vertex(LinkedList<String> vertexList) {
        // Records fill slots 0, 1, 2 and so on in order. More than 52 records overrun the array,
        // and fewer leave the trailing slots null.
        int idCard = 0;
        raskladVertex = new Card[52];
        for (String value : vertexList) {
            raskladVertex[idCard] = new Card(value);
            idCard++;
        }
    }

    // создание новой вершины из предыдущей, путём перемещения карты
    Vertex(short idVertex, Card[] vertexPredcessor, Card moveCard, short cardPlace) {
        this.idVertex = idVertex;

        // Перемещаем карту на нужное место
        short nCard = getNumCard(moveCard, vertexPredcessor);
        short moveCardId = moveCard.cardId;
        cardPlaceFrom = moveCard.cardPlace;

        raskladVertex = new Card[52];
        // Only references are copied, so unchanged Card objects are shared with the predecessor,
        // and a card whose state changes gets a new Card. Example: with nCard = 3, slots 0-2 are
        // kept, old slots 4-51 move down into 3-50 (overwriting the copied slot 3), and slot 51
        // gets the moved card with its new place and level 2.
        System.arraycopy(vertexPredcessor, 0, raskladVertex, 0, nCard + 1);
        System.arraycopy(vertexPredcessor, nCard + 1, raskladVertex, nCard, 52 - nCard - 1);
        raskladVertex[51] = new Card(moveCard.cardId, cardPlace, (short) 2);

        // Must run before rotateUpCard, because until then the cards brought along still carry
        // cardPlaceFrom and one of them would be taken as the top card.
        addMoveUpCards(cardPlaceFrom, cardPlace, nCard);

        rotateUpCard();
    }

    // конструктор для создания вершины из массива идентификаторов карт
    Vertex(short[] vertexPredcessor) {
        raskladVertex = new Card[52];
        int i = 0;
        for (short card : vertexPredcessor) {
            // Place and level come from the index alone, so the order of the ids fixes the whole
            // layout; more than 52 ids overrun the array.
            short cardPlace = Place.getPlace(i);
            short cardLevel = Place.getlevel(i);
            raskladVertex[i] = new Card(card, cardPlace, cardLevel);
            i++;
        }
    }

    // открываем верхную карту
    private void rotateUpCard() {
        if (isTmp(cardPlaceFrom) > 0) {
            // Returns 0 when the source pile is now empty, and then nothing is turned.
            short rotateCard = getUpCardInPlace(cardPlaceFrom);
            // если это будет не 0
            if (rotateCard > 0) {
                Card newCard = new Card(rotateCard, cardPlaceFrom, (short) 2);
                int Ncount = 0;
                // The card is found by id and replaced in its own slot, so its position in the
                // pile is kept.
                for (Card card : raskladVertex) {
                    if (card.cardId == rotateCard) break;
                    Ncount++;
                }
                raskladVertex[Ncount] = newCard;
            }
        }
    }

    // переносим вслед за картой все карты, лежавшие над ней в той же стопке tmp, начиная с позиции Ncount
    private void addMoveUpCards(short placeFrom, short placeTo, short Ncount) {
        if (Place.isTmp(placeFrom) > 0 && (Place.isTmp(placeTo) > 0)) {
            // Cards after Ncount that still have placeFrom lay above the moved card. Each is
            // appended at the end, and i-- re-checks slot i because moveCard shifts the next card
            // into it. Example: A left slot 10 and B, above it, dropped from slot 20 to 19; B is
            // appended at 51, pushing A to 50, so B stays above A. Appended cards carry placeTo,
            // so the loop ends at them.
            for (int i = Ncount; i < 52; i++) {
                Card card = raskladVertex[i];
                if (card.cardPlace == placeFrom) {
                    moveCard(card, placeTo);
                    i--;
                }
            }
        }
    }

    private short getNumCard(Card moveCard) {
        // Returns the slot of the card with the same id, or 52 when none matches.
        short Ncount = 0;
        for (Card card : raskladVertex) {
            if (card.cardId == moveCard.cardId) break;
            Ncount++;
        }
        return Ncount;
    }

    private short getNumCard(Card moveCard, Card[] vertexPredcessor) {
        // Same search over the predecessor array, used before raskladVertex is built.
        short Ncount = 0;
        for (Card card : vertexPredcessor) {
            if (card.cardId == moveCard.cardId) break;
            Ncount++;
        }
        return Ncount;
    }

    // метод переносит карту в конец массива, назначая ей новое место
    private void moveCard(Card moveCard, short cardPlace) {
        short nCard = getNumCard(moveCard);

        // Same remove-and-append shift as the move constructor, built in a buffer and copied back.
        Card[] buffer = new Card[52];
        System.arraycopy(raskladVertex, 0, buffer, 0, nCard + 1);
        System.arraycopy(raskladVertex, nCard + 1, buffer, nCard, 52 - nCard - 1);
        buffer[51] = new Card(moveCard.cardId, cardPlace, (short) 2);
        System.arraycopy(buffer, 0, raskladVertex, 0, 52);
    }

    private void vertexOutDebug() {
    }

    private void vertexOutInfo() {
    }

    // метод для формирования LinkedList со строковыми записями карт
    private LinkedList<String> vertexOut() {
        // Records follow slot order, so the list keeps pile order.
        LinkedList<String> vertexOut = new LinkedList<>();
        for (Card item : raskladVertex) {
            vertexOut.add(item.toRecord());
        }
        return vertexOut;
    }

    private short getUpCardInPlace(short cardTmp) {
        // Scanning down from slot 51 makes the first match the top of the pile; 0 means the place
        // holds no card.
        for (int i = 51; i >= 0; i--) {
            if (cardTmp == raskladVertex[i].cardPlace) {
                return raskladVertex[i].cardId;
            }
        }
        return 0;
    }

    private short getDownCardInPlace(short cardTmp) {
        // Scanning up gives the bottom card of the pile, or 0 if the place is empty.
        for (int i = 0; i <= 51; i++) {
            if (cardTmp == raskladVertex[i].cardPlace) {
                return raskladVertex[i].cardId;
            }
        }
        return 0;
    }

    protected Card getCard(short cardId) {
        for (Card card : raskladVertex) {
            if (cardId == card.cardId) {
                return card;
            }
        }
        // null when no card has that id.
        return null;
    }

    private short findIgnor(Card card) {
        // 0 marks cards not to move: cards already in a dom, and face-down cards in a tmp pile;
        // every other card gives 1.
        if (Place.isDom(card.cardPlace) > 0) {
            return 0;
        }
        if (Place.isTmp(card.cardPlace) > 0 && card.isCardRub()) {
            return 0;
        }
        return 1;
    }

    short findNextStep(byte stepGoal, Card card) {
        if (findIgnor(card) == 0) {
            return 0;
        }
        // Result is the target place, or 0 if the card is skipped, nothing fits, or stepGoal is
        // not one of the three types.
        switch (stepGoal) {
            case Place.TYPE_TO_DOM:
                return findNextStep_TO_DOM(card);
            case Place.TYPE_BETWEEN_TMP:
                return findNextStep_BETWEEN_TMP(card);
            case Place.TYPE_DECK_TO_TMP:
                return findNextStep_DECK_TO_TMP(card);
            default:
                return 0;
        }
    }

    private short findNextStep_TO_DOM(Card card) {
        if (findIgnor(card) == 0) {
            return 0;
        }
        // туз кладём в свободный дом
        if (card.isCardTuz()) {
            return Place.getDomFree(this);
        }
        // иначе ищем предыдущую карту масти, она должна лежать в доме
        Card prevCard = getCard(Place.getPrevCardDom(card.cardId));
        // сначала ход из тмп: карта должна быть верхней в своей стопке
        if (Place.isTmp(card.cardPlace) > 0 && Place.isDom(prevCard.cardPlace) > 0
                && getUpCardInPlace(card.cardPlace) == card.cardId) {
            // The card goes onto the dom that holds its predecessor in the suit.
            return prevCard.cardPlace;
        }
        // теперь ход из деки
        if (Place.isColodaAll(card.cardPlace) > 0 && Place.isDom(prevCard.cardPlace) > 0) {
            return prevCard.cardPlace;
        }
        return 0;
    }

    private short findNextStep_DECK_TO_TMP(Card card) {
        if (Place.isColodaAll(card.cardPlace) == 0) {
            return 0;
        }
        // 0 from getTmpFree means no free tmp pile, so a king then has no move.
        short cardTmpFree = Place.getTmpFree(this);
        if (card.isCardKing()) {
            if (cardTmpFree > 0) {
                return cardTmpFree;
            }
            return 0;
        }
        // если не король, ищем карту, на которую можно положить
        for (short searchCard : Place.getPrevCardTmp(card.cardId)) {
            Card prevCard = getCard(searchCard);
            // подходящая карта должна лежать в тмп на самом верху стопки
            if (Place.isTmp(prevCard.cardPlace) > 0 && (getUpCardInPlace(prevCard.cardPlace) == searchCard)) {
                return prevCard.cardPlace;
            }
        }
        return 0;
    }

    private short findNextStep_BETWEEN_TMP(Card card) {
        if (Place.isTmp(card.cardPlace) == 0) {
            return 0;
        }
        short cardTmpFree = Place.getTmpFree(this);
        if (card.isCardKing()) {
            // короля переносим на свободное место, только если он не лежит в самом низу стопки
            if (getDownCardInPlace(card.cardPlace) != card.cardId && cardTmpFree > 0) {
                return cardTmpFree;
            }
            return 0;
        }
        for (short searchCard : Place.getPrevCardTmp(card.cardId)) {
            Card prevCard = getCard(searchCard);
            // подходящая карта должна лежать на самом верху другой стопки тмп
            if (Place.isTmp(prevCard.cardPlace) > 0 && prevCard.cardPlace != card.cardPlace
                    && (getUpCardInPlace(prevCard.cardPlace) == searchCard)) {
                return prevCard.cardPlace;
            }
        }
        return 0;
    }

    boolean isAllCardsOpen() {
        // Deck and dom cards are not checked; only face-down cards in tmp piles make the result
        // false.
        for (Card card :  raskladVertex) {
            if (Place.isTmp(card.cardPlace) > 0 && card.isCardRub()) {
                return false;
            }
        }
        return true;
    }

    private short isTmp(short cardTmp) {
        // For the seven codes 121 to 127 it returns the code itself, so callers test > 0; any
        // other code gives 0.
        switch (cardTmp) {
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
                return cardTmp;
        }
        return 0;
    }
}
