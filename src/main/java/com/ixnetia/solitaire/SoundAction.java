package com.ixnetia.solitaire;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.SoundPool;

// Game sounds: the raw files are loaded once into a SoundPool, played while the sound is on.
class SoundAction {

    private static final String className = "SoundAction";

    static int[] arrSoundRaw = {R.raw.bell, R.raw.che, R.raw.click, R.raw.luck0, R.raw.luck1, R.raw.luck2,
            R.raw.luck3, R.raw.luck4, R.raw.luck5, R.raw.move0, R.raw.razd, R.raw.rest, R.raw.sbor};

    int isSound = 1; // 1 - on, 0 - off

    private SoundPool soundPool;
    private final int[] arrSoundId = new int[arrSoundRaw.length];

    // loads the sounds, then the start goes on: the pool's load callback is not awaited
    void ini() {
        isSound = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt(className, isSound);
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME).build()).build();
            for (int i = 0; i < arrSoundRaw.length; i++) {
                arrSoundId[i] = soundPool.load(Act.act, arrSoundRaw[i], 1);
                Act.act.progressLinearInc();
            }
        }
        Act.act.progressLinearStop();
        Act.act.soundAction_ini_end();
    }

    void playRaw(int rawId) {
        if (isSound == 0 || soundPool == null) return;
        for (int i = 0; i < arrSoundRaw.length; i++) {
            if (arrSoundRaw[i] == rawId) {
                soundPool.play(arrSoundId[i], 1, 1, 1, 0, 1);
                return;
            }
        }
    }

    void setSound() {
        isSound = isSound > 0 ? 0 : 1;
        Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt(className, isSound).apply();
    }

    // a card dropped near where it was picked up clicks, a longer move slides
    int getSoundMove(Point p1, Point p2) {
        return Act.act.ut.getDist(p1, p2) < Act.act.wCard ? R.raw.click : R.raw.move0;
    }
}
