/*
 * Keeps a model of all 52 cards as a list of id, place and level, where the list order is the
 * stacking order. A card later in the list lies above earlier cards of the same place, and move
 * keeps this true by re-appending a card. Top-card, card-below and cards-above queries therefore
 * scan the list forward or backward. Destination rules build on these queries: a card's current
 * place is mapped to a target place id, and the target is turned into a screen point for the next
 * card placed there.
 */
package com.ixnetia.solitaire;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class Vcards {

    /**
     * Several scans index 0 to 51 directly, so the list must hold exactly 52 entries once dealt.
     */
    private ArrayList<Vcard> arrVcards; //information about all 52 cards

    //collect info about all cards
    class Vcard {
        int id; //1-52
        int place;
        int level; //1 - face down, 2 - face up
        Vcard(int id, int place, int level) {
            this.id = id;
            this.place = place;
            this.level = level;
        }
    }


    /**
     * Must be called before addCard or any query, since the list is only created here.
     */
    void ini() {  //begine game - collect info about all cards
        arrVcards = new ArrayList<>();
    }

    void addCard(int idCard, int place, int level) {
        arrVcards.add(new Vcard(idCard, place, level));
    }

    /**
     * Keeps only cards whose place is a dom. The returned list is the stored list itself, so the
     * model shrinks too.
     */
    ArrayList<Vcard> removeCardsInDom() {
        ArrayList<Vcard> l = arrVcards;
        for (Iterator<Vcard> it = l.iterator(); it.hasNext(); ) {
            Vcard vcard = it.next();
            if (Place.isDom(vcard.place) == 0) {
                it.remove();
            }
        }
        return l;
    }

    int countCardsInAllDom() {
        int res = 0;
        for (Vcard vcard: arrVcards) {
            if (Place.isDom(vcard.place) > 0) {
                res++;
            }
        }
        return res;
    }


    //move card cur to place
    void move(int idCard, int place, int level) {
        Vcard vcard = null;
        // Removing the card and re-appending it puts it on top of its new place.
        for (int n = 0; n < 52; n++) {
            vcard = arrVcards.get(n);
            if (vcard.id == idCard) {
                arrVcards.remove(n);
             break;
            }
        }
        int levelCard = vcard.level;
        // A level of 0 or less keeps the card's current level.
        if (level > 0) {levelCard = level;}
        arrVcards.add(new Vcard(vcard.id, place, levelCard));
    }
    //move cards up
    void moveListUpCards(List<Integer> arrCardsUp, int place, int level) {
        // Cards are moved in list order, so their relative stacking is preserved.
        if (arrCardsUp == null) {return;}
        for (int idCard: arrCardsUp) {
            move(idCard, place, level);
        }
     }

     //get card by id
    Vcard getVcard(int idCard) {
        for (Vcard vcard: arrVcards) {
            if (vcard.id == idCard) {
                return vcard;
            }
        }
        return null;
    }

    //get place card by id
    int getPlace(int idCard) {
        // Returns 0 when the id is absent.
        int plCardCurrent = 0;
        for (Vcard vcard: arrVcards) {
            if (vcard.id == idCard) {
                plCardCurrent = vcard.place;
                break;
            }
        }
        return plCardCurrent;
    }
    //get level card by id
    int getLevel(int idCard) {
        int levelCardCurrent = 0;
        for (Vcard vcard: arrVcards) {
            if (vcard.id == idCard) {
                levelCardCurrent = vcard.level;
                break;
            }
        }
        return levelCardCurrent;
    }
    boolean isPlaceFree(int place) {
        for (Vcard vcard: arrVcards) {
            if (vcard.place == place) {return false;}
        }
        return true;
    }


    //get ID card under current card in TMP
    int downerInTmp(int idCard, int placeCard) {
        int res = 0;
        boolean pass = false;
        Vcard icurCard;
        // Walks from the top downward. After passing idCard, the first card with the same place is
        // the one directly beneath it. The result is 0 when there is none.
        for (int i = 51; i >= 0; i--) {
            icurCard = arrVcards.get(i);
            if (pass) {
                if (icurCard.place == placeCard) {
                    res = icurCard.id;
                    break;
                }
            }
            if (idCard == icurCard.id) {
                pass = true;
            }
        }
        return res;
    }


    //get arr of up Cards
    List<Integer> getListUpCards(int id, int place) {
        // Collects the cards after id in the same place, which are the cards stacked on it, from
        // bottom to top. Returns null when nothing lies above it or id is not in that place.
        List<Integer> arr = new ArrayList<>();
        boolean pass = false;
        for (Vcard vcard : arrVcards) {
            if (vcard.place == place) {
                if (pass) { arr.add(vcard.id); }
                if (id == vcard.id) { pass = true; }
            }
        }
        if (arr.isEmpty()) { arr = null; }
        return arr;
    }

    //get ID up card from place
    int getUpCard(int place) {
        Vcard vcard;
        for (int i = 51; i >= 0; i--) {
            vcard = arrVcards.get(i);
            if (vcard.place == place) {
                return vcard.id;
            }
        }
        return 0;
    }

    //Is id uppest card in place
    boolean isUpCard(int id, int place){
        return getUpCard(place) == id;
    }


    //get ID card and level DOWN current id card
    int[] cardsTmpDowner(int idCard, int place){
        int id = 0;
        int lvl = 0;
        Vcard vcard;
        boolean pass = false;
        for (int i = 51; i >= 0; i--) {
            vcard = arrVcards.get(i);
            if (pass) {
                if (vcard.place == place) {
                    id = vcard.id;
                    lvl = vcard.level;
                    break;
                }
            }
            if (vcard.id == idCard) { pass = true; }
        }
        return new int[]{id, lvl};
    }

    //Is card under current card face down
    boolean isCardsTmpDownerRub(int idCard, int place) {
        // This is false when no card lies beneath, because the level is then 0.
        int lvl = cardsTmpDowner(idCard, place)[1];
        return lvl == 1;
    }

    /**
     * Each entry reads as "id;place;level;", for example "5;121;2;", in stacking order.
     */
    LinkedList<String> buildRasklad () {
        LinkedList<String> arrReturnCards = new LinkedList<>();
        for (Vcard vcard : arrVcards) {
            arrReturnCards.add("" + vcard.id + ";" + vcard.place + ";" + vcard.level + ";" );
        }
        return arrReturnCards;
    }

    /**
     * Values from Place.isDom are compared with ids 111 to 114. Returns 111 when no card is in a
     * dom, the first unmatched id otherwise, and 0 when all four match.
     */
    int getFreeDom() {
        List<Integer> arrCurrent = new ArrayList<>();
        for (Vcard vcard : arrVcards) {
            int i = Place.isDom(vcard.place);
            if (i > 0) {
                arrCurrent.add(i);
            }
        }
        if (arrCurrent.size() == 0) { return 111; }
        int[] arrDoms = new int[]{111, 112, 113, 114};
        for (int idCurrent : arrDoms) {
            if (!arrCurrent.contains(idCurrent)) {
                return idCurrent;
            }
        }
        return 0;
    }

    /**
     * Same scheme over ids 121 to 127.
     */
    private int getFreeTmp() {
        List<Integer> arrCurrent = new ArrayList<>();
        for (Vcard vcard : arrVcards) {
            int i = Place.isTmp(vcard.place);
            if (i > 0) {
                arrCurrent.add(i);
            }
        }
        if (arrCurrent.size() == 0) {
            return 121;
        }
        int[] arrTmps = new int[]{121, 122, 123, 124, 125, 126, 127};
        for (int idCurrent : arrTmps) {
            if (!arrCurrent.contains(idCurrent)) {
                return idCurrent;
            }
        }
        return 0;
    }

    /**
     * Returns the first tmp, 121 to 127, whose top card equals either candidate from
     * Card.prevCardsTmp. Returns 0 when none matches.
     */
    private int isInTmpPrevCard(int idCard) {
        int tmpReturn = 0;
        int[] idPrev = Card.prevCardsTmp(idCard);  //PREV CARD
        for (int n = 1; n <= 7; n++) {
            int tmpCurrent = n + 120;
            int idTmpCur = getUpCard(tmpCurrent);
            if ((idPrev[0] == idTmpCur) | (idPrev[1] == idTmpCur)) {
                tmpReturn = tmpCurrent;
                break;
            }

        }
        return tmpReturn;
    }

    /**
     * Returns the first dom, 111 to 114, whose top card equals Card.prevCardDom, or 0.
     */
    private int isInDomPrevCard(int idCard) {
        int tmpReturn = 0;
        int idPrev = Card.prevCardDom(idCard);  //PREV CARD
        for (int n = 1; n <= 4; n++) {
            int domCurrent = n + 110;
            int idDomCur = getUpCard(domCurrent);
            if (idPrev == idDomCur) {
                tmpReturn = domCurrent;
                break;
            }
        }
        return tmpReturn;
    }


    /**
     * Only face-down cards, level 1, are counted.
     */
    private int countCardsInPlace(int place) {
        int count = 0;
        for (Vcard vcard : arrVcards) {
            if ((vcard.place == place) & (vcard.level == 1)) { count++; }
        }
        return count;
    }

    /**
     * Returns {face-down, face-up} counts of the cards beneath idCard in its place.
     */
    int[] countCardsTmpDowner(int idCard, int place){
        int rub = 0;
        int lic = 0;
        Vcard vcard;
        boolean pass = false;
        for (int i = 51; i >= 0; i--) {
            vcard = arrVcards.get(i);
            if (pass) {
                if (vcard.place == place) {
                    if (vcard.level == 1) { rub ++; }
                    else { lic++; }
                }
            }
            if (vcard.id == idCard) { pass = true; }
        }
        return new int[]{rub, lic};
    }

    private int[] countCardsTmp(int place) {
        int rub = 0;
        int lic = 0;
        for (int n = 51; n >= 0; n--) {
            Vcard vcard = arrVcards.get(n);
            if (vcard.place == place) {
                if (vcard.level == 1) { rub++; }
                else { lic++; }
            }
        }
        return new int[]{rub, lic};
    }

    boolean isAllCardsTmpOpen() {
        // Stops at the first face-down card found in any tmp.
        boolean r = true;
        for (Vcard vcard : arrVcards) {
            if (isCardInTmp(vcard.id) > 0) {
                if (vcard.level == 1) {
                    r = false;
                    break;
                }
            }
        }
        return r;
    }

    List<Integer> getListCardsInAllTmp() {
        List<Integer> arr = new ArrayList<>();
        for (Vcard vcard : arrVcards) {
            if (isCardInTmp(vcard.id) > 0) {
                arr.add(vcard.id);
            }
        }
        return arr;
    }

    //get arr of all Cards in place
    List<Integer> getListCardsInPlace(int place) {
        List<Integer> arr = new ArrayList<>();
        for (Vcard vcard : arrVcards) {
            if (vcard.place == place) { arr.add(vcard.id); }
        }
        if (arr.isEmpty()) { arr = null; }
        return arr;
    }

    //get arr of face-up Cards in place
    List<Integer> getListLicCardsInPlace(int place) {
        List<Integer> arr = new ArrayList<>();
        for (Vcard vcard : arrVcards) {
            if (vcard.place == place) {
                if (vcard.level == 2) {
                    arr.add(vcard.id);
                }
            }
        }
        if (arr.isEmpty()) { arr = null; }
        return arr;
    }


    /**
     * Each isCardIn method returns Place's result for the card's place, or 0 when the card is
     * absent.
     */
    int isCardInColoda(int idCard) {
        for (Vcard vcard: arrVcards) {
            if (vcard.id == idCard){
                return Place.isColoda(vcard.place);
            }
        }
        return 0;
    }

    int isCardInColodaOpen(int idCard) {
        for (Vcard vcard: arrVcards) {
            if (vcard.id == idCard){
                return Place.isColodaOpen(vcard.place);
            }
        }
        return 0;
    }

    private int isCardInTmp(int idCard) {
        for (Vcard vcard: arrVcards) {
            if (vcard.id == idCard){
                return Place.isTmp(vcard.place);
            }
        }
        return 0;
    }

    int isCardInDom(int idCard) {
        for (Vcard vcard: arrVcards) {
            if (vcard.id == idCard){
                return Place.isDom(vcard.place);
            }
        }
        return 0;
    }

    /**
     * A card for which Card.isCardTuz holds goes to a free dom. Any other card goes to the dom
     * whose top card is its predecessor.
     */
    int logicToDom(int idCard) {
        if (Card.isCardTuz(idCard)) {
            return getFreeDom();
        } else {
            return isInDomPrevCard(idCard) ;
        }
    }

    /**
     * A card for which Card.isCardKing holds goes to a free tmp. Any other card goes onto a tmp
     * whose top card is one of its predecessors.
     */
    private int logicToTmp(int idCard) {
        if (Card.isCardKing(idCard)) {
            return getFreeTmp();
        } else {
            return isInTmpPrevCard(idCard);
        }
    }

    /**
     * Cards in the deck always target 102. Open-deck cards try a dom first, then a tmp. A tmp card
     * tries a dom only when nothing lies on it. Dom cards try a tmp. The result is 0 for no move.
     */
    int getLogicToPlace(int idCard) {
        int placeCur = getPlace(idCard);
        if (Place.isColoda(placeCur) > 0) {
            return 102;
        }
        else if (Place.isColodaOpen(placeCur) > 0) {
            int placeCurDom = logicToDom(idCard);
            if (placeCurDom > 0) {    //logical dom - top dom
                return placeCurDom;
            } else {
                return logicToTmp(idCard);
            }
        }
        else if (Place.isTmp(placeCur) > 0) {
            List<Integer> arrUp = getListUpCards(idCard, placeCur);
            if (arrUp == null) {
                int placeCurDom = logicToDom(idCard);
                if (placeCurDom > 0) {    //logical dom - top dom
                    return placeCurDom;
                } else {
                    return logicToTmp(idCard);
                }
            } else {
                return logicToTmp(idCard);
            }
        }
        else if (Place.isDom(placeCur) > 0) {
            return logicToTmp(idCard);
        }
        return 0;
    }

    /**
     * Offsets the target slot's point by what already lies there: the deck slots shift by xShift
     * per face-down card, and dom slots get no offset.
     */
    Point getLogicToPlacePoint(int plaseTo) {
        Point pTo = Ut.getXY(plaseTo);
        switch (plaseTo) {
            case 101: {
                int c = countCardsInPlace(plaseTo);
                pTo.x = pTo.x + c * Act.act.xShift;
                break;
            }
            case 102: {
                int c = countCardsInPlace(plaseTo);
                pTo.x = pTo.x - c * Act.act.xShift;
                break;
            }
            case 111:
            case 112:
            case 113:
            case 114: break;
            default: { //Tmp
                int[] cardsPlace = countCardsTmp(plaseTo);
                int cRub = cardsPlace[0];
                int cLic = cardsPlace[1];
                // For example, shift 30 with 2 face-down cards and 1 face-up card gives 30/3*2 +
                // 30 = 50. Integer division drops remainders, so a shift of 31 still adds 10 per
                // face-down card.
                pTo.y = pTo.y + Act.act.shiftTmpHeight / 3 * cRub + Act.act.shiftTmpHeight * cLic;
                break;
            }
        }
        return pTo;
    }

    private boolean checkStepInColodaOpen() {
        for (Vcard vcard: arrVcards) {
            if (vcard.place == 102) {
                // Goes through the shared `Act.act.vcards` instance rather than this one.
                if (Act.act.vcards.getLogicToPlace(vcard.id) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkStepInColoda() {
        for (Vcard vcard: arrVcards) {
            if (vcard.place == 101) {
                if (Act.act.vcards.getLogicToPlace(vcard.id) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any open-deck card, or failing that any deck card, has a destination.
     */
    boolean checkStepColody() {
        if (checkStepInColodaOpen()) {return true;} else
        {return checkStepInColoda();}
    }

    boolean isFinish() {
        // An empty list also counts as finished.
        boolean res = true;
        for (Vcard vcard : arrVcards) {
            if (isCardInDom(vcard.id) == 0) {
                res = false;
                break;
            }
        }
        return res;
    }

}
