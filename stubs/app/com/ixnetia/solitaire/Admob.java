package com.ixnetia.solitaire;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import java.util.Arrays;

// Stand-in for the ad network, which can't be had here: no ad is ever loaded, so the interstitial
// goes straight on to the new-game dialog and no rewarded video is offered. alert() is the
// "children" setting: the ad content level, kept for when ads are asked for.
class Admob {

    private static final String className = "Admob";

    void ini() {
    }

    void onResume() {
    }

    void onPause() {
    }

    void onDestroy() {
    }

    void preload() {
    }

    void showInterstitial() {
        Act.act.dialogyNewGame.alert();
    }

    boolean isPreloadRewardedVideoAdGet() {
        return false;
    }

    void showRewardedVideoAd() {
    }

    void alert() {
        String[] items = Act.act.getResources().getStringArray(R.array.banner_list_item);
        String content = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(className, Ac.getAdContentDef());
        new AlertDialog.Builder(new ContextThemeWrapper(Act.act, R.style.AlertDialogCustom))
                .setTitle(R.string.children)
                .setIcon(R.drawable.children)
                .setSingleChoiceItems(items, Arrays.asList(items).indexOf(content), (dialog, which) -> {
                    Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(className, items[which]).apply();
                    dialog.dismiss();
                    Act.act.clocks.timerResume();
                })
                .setOnCancelListener(dialog -> Act.act.clocks.timerResume())
                .show();
    }
}
