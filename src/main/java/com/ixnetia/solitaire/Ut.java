/*
 * Positions, shows, hides and inspects the card and slot ImageViews held by the activity singleton
 * `Act.act`. Slot views get fixed numeric ids so they can be found by number: deck 101, open deck
 * 102, dom slots 111 to 114 and tmp slots 121 to 127. Cards are the last 52 children of `rlCards`,
 * and their z-order is their index. So which card is "on top" in a slot is decided from screen
 * position plus child order rather than from a stored model. Face-down or face-up state is kept in
 * the drawable's image level.
 */
package com.ixnetia.solitaire;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

class Ut {

    /**
     * Looks up the view id by the resource name "blank" plus the index, so a missing name gives id
     * 0 and a null view.
     */
    ImageView getBlank(int i){
        final String PACKAGE_NAME = Act.act.getApplicationContext().getPackageName();
        int id = Act.act.getResources().getIdentifier("blank"+i, "id", PACKAGE_NAME);
        return Act.act.findViewById(id);
    }

    Drawable getDrawableFromResources(int rId) {
        // From Lollipop on, the theme-aware overload is used; older versions only have the
        // theme-less call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Act.act.getResources().getDrawable(rId, Act.act.getTheme());
        } else {
            return Act.act.getResources().getDrawable(rId);
        }
    }

    /**
     * Must run before getDom, getTmp or any place-id lookup, because those find slots only by the
     * numbers assigned here.
     */
    void setIdAllPlace() {
        Resources res = Act.act.getResources();
        final String PACKAGE_NAME = Act.act.getApplicationContext().getPackageName();
        //colod
        Act.act.iv_coloda.setId(101);
        Act.act.iv_coloda_open.setId(102);
        //dom
        for (int i = 1; i <= 4; i++) {
            int domId = res.getIdentifier("ivDom"+i,"id", PACKAGE_NAME);
            View viewTmp = Act.act.llPlace.findViewById(domId);
            // The dom slots become 111 to 114, matching getDom's n + 110.
            viewTmp.setId(i + 110);
        }
        //tmp
        for (int i = 1; i <= 7; i++) {
            int tmpId = res.getIdentifier("ivTmp"+i,"id", PACKAGE_NAME);
            View viewTmp = Act.act.llPlace.findViewById(tmpId);
            // The tmp slots become 121 to 127, matching getTmp's n + 120.
            viewTmp.setId(i + 120);
        }
    }

    private void moveCards(int x, int y) {
        for (int n = 1; n <= 52; n++) {
            ImageView iv = getCard(n);
            iv.setX(x);
            iv.setY(y);
        }
    }

    private void cardsToRub() {
        for (int n = 1; n <= 52; n++) {
            cardToBack(getCard(n));
        }
    }

    /**
     * Parks every card at the left edge just below `rl`'s current height, face down and visible.
     */
    void moveCardsToTs() {
        int partYHeight = Act.act.rl.getHeight();
        moveCards(0, partYHeight);
        cardsToRub();
        visibleCards();
    }

    void moveCardsToBlank() {
        // Cards are hidden before they are stacked on the blank0 position, and the layout is then
        // forced to refresh.
        hideCards();
        cardsToRub();
        View view = Act.act.findViewById(R.id.blank0);
        Point p = Ut.getXY(view);
        moveCards(p.x, p.y);
        LayoutUpdate();
    }

    void moveCardToView(ImageView imViewIn, ImageView imViewIno){
        Point p = getXY(imViewIno);
        imViewIn.setX(p.x);
        imViewIn.setY(p.y);
    }

    /**
     * Stacks the listed cards under a point, in list order, each one shift lower than the last.
     * With shift 30 and y 100 they land at 130, 160 and 190. Each card is brought to front in
     * turn, so the last one ends up on top.
     */
    void upCardMove(List<Integer> arrUpCards, float x, float y) {

        int shiftTmpHeightCur = Act.act.shiftTmpHeight;
        for (int i : arrUpCards) {
            ImageView iv = getCardFromId(i);
            iv.bringToFront();
            iv.setX(x);
            iv.setY(y + shiftTmpHeightCur);
            shiftTmpHeightCur += Act.act.shiftTmpHeight;
        }
    }

    private void LayoutUpdate () {
        Act.act.rlCards.requestLayout();
        Act.act.rlCards.invalidate();
    }

    private void hideCards() {
        for (int i = 1; i <= 52; i++) {
            ImageView iv = getCard(i);
            iv.setVisibility(View.INVISIBLE);
        }
    }

    private void visibleCards() {
        for (int i = 1; i <= 52; i++) {
            ImageView iv = getCard(i);
            iv.setVisibility(View.VISIBLE);
        }
    }

    // image level 1 - face down, 2 - face up
    private void cardToBack(ImageView iv) {
        iv.setImageLevel(1);
    }

    void carlistUpCards_toUp(List<Integer> al) {
        ImageView iv;
        for (int i : al) {
            iv = getCardFromId(i);
            iv.bringToFront();
        }
        invalidate();
    }

    static void invalidate() {
        Act.act.rlCards.invalidate();
    }

    /**
     * Scales the bitmap to height `hCard` while keeping the aspect ratio. For example, a 200 by
     * 300 bitmap with `hCard` 150 gives k1 = 2 and a width of 100. Any exception, such as a
     * drawable that is not a BitmapDrawable, returns the input unchanged.
     */
    Drawable drawableScaled(Drawable image){
        try {
            Bitmap b = ((BitmapDrawable) image).getBitmap();
            int bHeight = b.getHeight();
            int bWidth = b.getWidth();
            float k1 = (float) bHeight / Act.act.hCard;
            float k2 = bWidth/k1;
            Bitmap bitmapResized = Bitmap.createScaledBitmap(b, (int)k2, Act.act.hCard, false);
            return new BitmapDrawable(Act.act.getResources(), bitmapResized);
        } catch (Exception e) {
            return image;
        }
    }

    /**
     * For slot views, the parent's Y is added so that slot coordinates can be compared with card
     * coordinates. X is taken as is in both branches.
     */
    static Point getXY(View view) {
        int pp = Place.isPlace(view);
        if (pp > 0) {
            int x = (int) view.getX();
            float pY = ((View) view.getParent()).getY();
            float pViewY = view.getY();
            int y = (int) (pViewY + pY);
            return new Point(x, y);
        } else {
            return new Point((int) view.getX(), (int) view.getY());
        }
    }

    static Point getXY(int idView) {
        return getXY(Act.act.findViewById(idView));
    }

    static boolean isLic(View view) {
        return ((ImageView)view).getDrawable().getLevel() == 2;
    }

    private int getCardLevel(int id) {
        return getCardFromId(id).getDrawable().getLevel();
    }

    /**
     * Any level other than 2 counts as face down, including an unset level.
     */
    boolean isCardRub(int idCard) {
        return getCardLevel(idCard) != 2;
    }

    /**
     * Maps n = 1..52 onto the last 52 children. With 60 children, n = 1 is index 8 and n = 52 is
     * index 59, the topmost. bringToFront reorders children, so n follows z-order and not a fixed
     * card.
     */
    static ImageView getCard(int n) { //1-52
        return (ImageView) Act.act.rlCards.getChildAt(Act.act.rlCards.getChildCount() - 52 + n -1);
    }

    static ImageView getCardFromId(int id) {
        return (ImageView) Act.act.rlCards.findViewById(id);
    }

    static ImageView getPlaceFromId(int id) {
        return (ImageView) Act.act.llPlace.findViewById(id);
    }

    /**
     * With checkY the card must sit exactly on the slot's origin. Without it, X must match and the
     * card may be at or above the slot's Y.
     */
    private boolean isInView(ImageView iv, ImageView iv_place, boolean checkY) {
        Point pIv = getXY(iv);
        Point pOut = getXY(iv_place);

        if (checkY) {
            return Math.abs(pOut.x - pIv.x) == 0 & Math.abs(pOut.y - pIv.y) == 0;
        } else {
            return Math.abs(pOut.x - pIv.x) == 0 & pOut.y - pIv.y >= 0;
        }
    }

    private boolean isInView(ImageView iv, ImageView iv_place) {
        return isInView(iv, iv_place, false);
    }

    ImageView getDom(int n) {
        return (ImageView) Act.act.llPlace.findViewById(n + 110);
    }

    /**
     * Returns the 1-based dom index, or 0 when the card matches no dom slot.
     */
    int isInDomAll(ImageView iv) {
        for (int i = 1; i <= 4; i++) {
            if (isInView(iv, getDom(i))) {
                return i;
            }
        }
        return 0;
    }

    ImageView getTmp(int n) {
        return (ImageView) Act.act.llPlace.findViewById(n + 120);
    }

    ImageView getUpCardInTmp(ImageView ivTmp) {
        // Scans from the topmost child downward, so the first card found exactly at the slot
        // origin is the visible top one.
        for (int i = 52; i >= 1; i--) {
             ImageView ivCur = getCard(i);
            if (isInView(ivCur, ivTmp, true)) {
                return ivCur;
            }
        }
        return null;
    }


    boolean isTmpFree(ImageView iv_tmp, int idFrom) {
        ImageView iv;
        boolean freeTmp = true;
        // Scans bottom-up and stops at the first card exactly on the slot. The slot still counts
        // as free when that card is the one being moved.
        for (int n = 1; n <= 52; n++) {
            iv = getCard(n);
            freeTmp = !isInView(iv, iv_tmp,true);
            if (!freeTmp) {
                if (idFrom == iv.getId()) {freeTmp = true;}
                break;
            }
        }
        return freeTmp;
    }

    int isInTmpAll(ImageView iv) {
        for (int i = 1; i <= 7; i++) {
            if (isInView(iv, getTmp(i),true)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Among the cards exactly at the slot origin, scanning from the top, this returns the one that
     * follows idTest. It returns 0 when idTest is the last of them. If idTest is not there, it
     * returns the topmost such card, or 0 when there is none.
     */
    int nextInDownCardTmp(int plce, int idTest) {
        ImageView iv_place = getTmp(plce);
        int next = 0;
        boolean pass = false;
        ImageView iv;
        for (int i = 52; i >= 1; i--) {
            iv = getCard(i);
            int id = iv.getId();
            if (isInView(iv, iv_place,true)) {
                if (pass) {
                    next = id;
                    break;
                }
                if (idTest == id) {
                    pass = true;
                }
            }
        }
        if (!pass) {
            for (int i = 52; i >= 1; i--) {
                iv = getCard(i);
                int id = iv.getId();
                if (isInView(iv, iv_place,true)) {
                    return id;
                }
            }
        }
        return next;
    }

    float getSpeed(Point pUp) {
        int dx = Math.abs(pUp.x - Act.act.pointDown.x);
        int dy = Math.abs(pUp.y - Act.act.pointDown.y);
        // For example, dx 30 and dy 40 give a distance of 50. Over a deltaT of 100 that is a speed
        // of 0.5 per time unit.
        double dist = Math.sqrt(dx * dx + dy * dy);
        double deltaT = Act.act.timeUp - Act.act.timeDown;
        // A zero or negative elapsed time gives speed 0 instead of a division.
        if (deltaT > 0) {
            return (float) (dist / deltaT);
        } else {
            return 0;
        }
    }

    double getDist(Point p1, Point p2) {
        int dx = Math.abs(p2.x - p1.x);
        int dy = Math.abs(p2.y - p1.y);
        return Math.sqrt(dx * dx + dy * dy);
    }


 }
