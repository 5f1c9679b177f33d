/*
 * Bound service that gives every client the same binder instance, after first passing it this
 * service as its context.
 */
package com.ixnetia.solitaire;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MediaPlayerService extends Service {

    private MediaPlayerServiceBinder mediaPlayerServiceBinder = new MediaPlayerServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        mediaPlayerServiceBinder.setContext(this);
        return mediaPlayerServiceBinder;
    }

}
