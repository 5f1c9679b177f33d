package com.ixnetia.solitaire;

// Stand-in for Google Play billing, which can't be had here: every subscription answers unpaid
// and a purchase can't be made (the player is told so). Only a test's own call sets a subscription.
class BillingManagerSubs {

    boolean subscription = false;
    boolean subscriptionVictory = false;
    boolean subscriptionDeckRoyale = false;
    boolean subscriptionDeckFantasy = false;
    boolean subscriptionBacksounds = false;

    void ini() {
    }

    void onDestroy() {
    }

    boolean subscriptionOnGet() {
        return subscription;
    }

    boolean subscriptionVictoryOnGet() {
        return subscriptionVictory;
    }

    boolean subscriptionDeckRoyaleOnGet() {
        return subscriptionDeckRoyale;
    }

    boolean subscriptionDeckFantasyOnGet() {
        return subscriptionDeckFantasy;
    }

    boolean subscriptionBacksoundsOnGet() {
        return subscriptionBacksounds;
    }

    void startPurchaseSubscriptionVictory() {
        unavailable();
    }

    void startPurchaseSubscriptionDeckRoyale() {
        unavailable();
    }

    void startPurchaseSubscriptionDeckFantasy() {
        unavailable();
    }

    void startPurchaseSubscriptionBacksounds() {
        unavailable();
    }

    private void unavailable() {
        Msg.msg(R.string.unsupported, R.drawable.subscription);
    }
}
