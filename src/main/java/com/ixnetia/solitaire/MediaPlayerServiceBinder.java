/*
 * Holds the settings for one looping background audio source and owns a lazily created MediaPlayer
 * that plays it. Callers set the context, URL or URI, stream flag and query class through the
 * setters before calling start(). start() builds and prepares a player only when none exists. The
 * prepared listener begins playback and shows a success message chosen by the query class. The
 * error listener shows a failure message and stops the matching Act component. stop() and a failed
 * setDataSource both go through destroy(), which releases the player and nulls the field so a
 * later start() builds a fresh one.
 */
package com.ixnetia.solitaire;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import java.io.IOException;

public class MediaPlayerServiceBinder extends Binder {

    private Uri audioFileUri = null;
    /**
     * An empty string means no URL, so start() falls back to audioFileUri.
     */
    private String audioFileUrl = "";
    private boolean streamAudio = false;
    private MediaPlayer mediaPlayer = null;
    private Context context = null;
    /**
     * Must be non-null by the time either listener runs, because both switch on it. "BackRadio"
     * and "BackSound" select messages, and any other value shows nothing.
     */
    private String queryClass = null;

    private Context getContext() {
        return this.context;
    }

    void setContext(Context context) {
        this.context = context;
    }

    private String getAudioFileUrl() {
        return this.audioFileUrl;
    }

    void setAudioFileUrl(String audioFileUrl) {
        this.audioFileUrl = audioFileUrl;
    }

    private boolean isStreamAudio() {
        return this.streamAudio;
    }

    void setStreamAudio(boolean streamAudio) {
        this.streamAudio = streamAudio;
    }

    private Uri getAudioFileUri() {
        return this.audioFileUri;
    }

    void setAudioFileUri(Uri audioFileUri) {
        this.audioFileUri = audioFileUri;
    }

    void setQueryClass(String queryClass) {
        this.queryClass = queryClass;
    }

    String getQueryClass() {
        return this.queryClass;
    }

    /**
     * Keeps the player allocated. Does nothing when no player exists.
     */
    void pause() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }
    }

    void stop() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            // Releasing after stop returns the field to null, so the next start() can build a new
            // player.
            this.destroy();
        }
    }

    public void start() {

        try {

            // With a player already alive, start() returns without touching it, so repeated calls
            // do not stack players.
            if (this.mediaPlayer == null) {

                this.mediaPlayer = new MediaPlayer();

                // A non-empty URL takes precedence. The stream-type setting applies only on this
                // path.
                if (!TextUtils.isEmpty(this.getAudioFileUrl())) {
                    if (this.isStreamAudio()) {
                        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    }
                    this.mediaPlayer.setDataSource(this.getAudioFileUrl());
                } else {
                    this.mediaPlayer.setDataSource(this.getContext(), this.getAudioFileUri());
                }

                // Fixed low volume on both channels, with the same value for left and right.
                this.mediaPlayer.setVolume(0.05f, 0.05f);

                this.mediaPlayer.setLooping(true);

                this.mediaPlayer.setOnPreparedListener(player -> {
                    // start playing the audio
                    mediaPlayer.start();
                    // Runs once preparation finishes; playback starts before the message is shown.
                    switch (this.getQueryClass()) {
                        case "BackRadio":
                            Msg.msg(R.string.success_connect, R.drawable.background_radio);
                            break;
                        case "BackSound":
                            Msg.msg(R.string.success_connect, R.drawable.background_sound);
                            break;
                    }
                });

                this.mediaPlayer.setOnErrorListener((player, what, extra) -> {
                    switch (this.getQueryClass()) {
                        case "BackRadio":
                            Msg.msg(R.string.fail_connect, R.drawable.background_radio);
                            Act.act.backRadio.stop();
                            break;
                        case "BackSound":
                            Msg.msg(R.string.fail_connect, R.drawable.background_sound);
                            Act.act.backSound.stop();
                            break;
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call a completion listener.
                    return true;
                });

                // preparing the audio asynchronously. If we use prepare() method then it
                // causes the UI thread to wait until the audio file's buffering is complete which
                // may lead to Application Not Responding error
                this.mediaPlayer.prepareAsync();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Frees the half-configured player so that a later start() can retry from scratch.
            this.destroy();
        }
    }

    private void destroy() {
        if (mediaPlayer != null) {
            // stop() is called only while playing; release() always follows and the field is
            // nulled.
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }
}
