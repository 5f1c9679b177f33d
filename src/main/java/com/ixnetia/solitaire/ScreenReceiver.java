/*
 * Holds a broadcast receiver in an inner class. registerReceiver attaches it to the activity with
 * one filter for both screen-off and screen-on, and the receiver forwards these to the game clock.
 */
package com.ixnetia.solitaire;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

// Screen off pauses the game timer, screen on resumes it unless the game is paused.
class ScreenReceiver {

    class ScreenReceiverRun {

        BroadcastReceiver receiver_action_screen_on_off = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any other action counts as screen-on; the filter lets only screen-on through.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    Act.act.clocks.timerPause();
                } else if (!Act.act.flPause) {
                    Act.act.clocks.timerResume();
                }
            }
        };

        void registerReceiver() {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            // The receiver is registered on Act.act, so it is tied to that activity's context.
            Act.act.registerReceiver(receiver_action_screen_on_off, filter);
        }
    }
}
