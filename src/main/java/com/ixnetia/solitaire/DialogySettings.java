/*
 * Builds the settings menu as an AlertDialog list of eleven icon-and-text rows and sends each tap
 * to the matching feature. The menu checks the packets and pauses the clock when it opens. Some
 * branches resume the clock here, and cancelling resumes it and clears the click block. The
 * hand-side and sound rows are chosen from the current state, so their id, label and icon change
 * together.
 */
package com.ixnetia.solitaire;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

class DialogySettings {

    protected static final String className = DialogySettings.class.getSimpleName();
    /**
     * Rotation dialog kept as a field, so every menu opening reuses the same instance.
     */
    Rotate rotate = new Rotate();
    /**
     * These string ids are matched in the switch below, so each one must stay distinct.
     */
    private static final String ROTATE = "rotate";
    private static final String LEFT_HAND = "left_hand";
    private static final String RIGHT_HAND = "right_hand";
    private static final String SOUND_OFF = "sound_off";
    private static final String SOUND_ON = "sound_on";
    private static final String BACKGROUND_SOUND = "background_sound";
    private static final String BACKGROUND_RADIO = "background_radio";
    private static final String SELECT_DECK = "select_deck";
    private static final String SELECT_FON = "select_fon";
    private static final String SUBSCRIPTION = "subscription";
    private static final String CHILDREN = "children";
    private static final String SHUFFLE = "shuffle";
    private static final String CLEAR_STATISTICS = "clear_statistics";

    void alertSettings() {

        Act.act.checkPacketsThrow();
        Act.act.clocks.timerPause();

        // When isSound is above zero the sound-off row is used; both sound ids run the same toggle
        // below.
        String sound = Act.act.soundAction.isSound > 0 ? SOUND_OFF : SOUND_ON;

        // listTypeId, strBack and imgBack are parallel arrays of eleven entries. The adapter draws
        // rows from strBack and imgBack, while a click uses which to index listTypeId, so
        // reordering one array without the others sends taps to the wrong feature. Example: the
        // sixth row (index 5) shows the deck text and maps to SELECT_DECK.
        String[] listTypeId = {ROTATE, Act.act.mirror.getRtl() > 0 ? LEFT_HAND : RIGHT_HAND, sound, BACKGROUND_SOUND, BACKGROUND_RADIO, SELECT_DECK, SELECT_FON, SUBSCRIPTION, CHILDREN, SHUFFLE, CLEAR_STATISTICS};
        int[] strBack = {R.string.rotate, Act.act.mirror.getRtl() > 0 ? R.string.left_hand : R.string.right_hand,
                Act.act.soundAction.isSound > 0 ? R.string.sound_off : R.string.sound_on,
                R.string.noises, R.string.radio, R.string.deck, R.string.background, R.string.subscription, R.string.children, R.string.shuffle, R.string.clear_statistics};
        // Declared final because the click lambda reads imgBack[0] for the unsupported notice.
        final int[] imgBack = {
                R.drawable.rotate,
                Act.act.mirror.getRtl() > 0 ? R.drawable.left_hand : R.drawable.right_hand,
                Act.act.soundAction.isSound > 0 ? R.drawable.sound_off : R.drawable.sound_on,
                R.drawable.background_sound,
                R.drawable.background_radio,
                R.drawable.select_deck,
                R.drawable.select_fon,
                R.drawable.subscription,
                R.drawable.children,
                R.drawable.shuffle,
                R.drawable.clear_statistics
        };

        AdapterListImage adapter = new AdapterListImage(strBack, imgBack);

        final AlertDialog.Builder ad = new AlertDialog.Builder(Act.act);
        ad.setIcon(R.drawable.ic_tray_collapse);
        ad.setTitle(R.string.settings_menu);
        // which is the tapped row's position in the adapter, and the same position in listTypeId.
        ad.setAdapter(adapter, (dialog, which) -> {
            Act.act.soundAction.playRaw(R.raw.click);
            String id = listTypeId[which];
            switch (id) {
                case ROTATE:
                    rotate.alert();
                    break;
                case SELECT_FON:
                    Act.act.backGround.getTypeList();
                    break;
                case SOUND_ON:
                case SOUND_OFF:
                    Act.act.soundAction.setSound();
                    // The sound toggle needs no further dialog, so the clock resumes here at once.
                    Act.act.clocks.timerResume();
                    break;
                case BACKGROUND_SOUND:
                    Act.act.backSound.select_start();
                    break;
                case BACKGROUND_RADIO:
                    Act.act.backRadio.select_start();
                    break;
                case LEFT_HAND:
                case RIGHT_HAND:
                    // Mirroring runs only above API level 16; older devices get the unsupported
                    // notice, which shows the first row's icon.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        Act.act.mirror.alert();
                    } else {
                        alertUnsupported(imgBack[0]);
                    }
                    break;
                case SELECT_DECK:
                    Act.act.deck.listDeckType_ini();
                    break;
                case SUBSCRIPTION:
                    Act.act.billingManagerSubs.startPurchaseSubscriptionVictory();
                    // The clock resumes right after the purchase flow starts.
                    Act.act.clocks.timerResume();
                    break;
                case CHILDREN:
                    // With no ad object the feature is reported unsupported and the clock resumes
                    // here.
                    if (Act.act.admob != null) {
                        Act.act.admob.alert();
                    } else {
                        Msg.msg(R.string.unsupported);
                        Act.act.clocks.timerResume();
                    }
                    break;
                case SHUFFLE:
                    Act.act.shuffle.alert();
                    break;
                case CLEAR_STATISTICS:
                    Act.act.dialogyStatistcs.alertClear();
                    break;
            }
        }
        )
                .setOnCancelListener( dialog -> {
                    // Dismissing the menu without a choice unblocks clicks and restarts the clock.
                    Act.act.flBlockClick = false;
                    Act.act.clocks.timerResume();
                }
                )
                .show();
    }

    /**
     * Builds title and message by putting the mirror label in front of the unsupported strings;
     * the only button closes the dialog.
     */
    private void alertUnsupported(int icon) {

        String mirror = Act.act.getString(R.string.mirror);
        String title = mirror + " " + Act.act.getString(R.string.unsupported);
        String msg = mirror + " " + Act.act.getString(R.string.unsupported_device);

        new AlertDialog.Builder(new ContextThemeWrapper(Act.act, R.style.AlertDialogCustom)).setTitle(title)
                .setMessage(msg)
                .setIcon(icon)
                .setNeutralButton(android.R.string.cancel, null)
                .show();
    }

}
