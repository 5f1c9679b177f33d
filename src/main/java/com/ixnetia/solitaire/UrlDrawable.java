/*
 * Fetches one picture off the main thread. download turns href into a full address with
 * Str.overlockHref and decodes a 200 response into a Drawable; any other status or any exception
 * gives null. onPostExecute passes the result, null included, to the background only when
 * className equals BackGround.className. A newer downloadStart replaces the stored task, so onStop
 * cancels only the latest one, which then skips onPostExecute.
 */
package com.ixnetia.solitaire;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads one picture from the game's host in the background.
class UrlDrawable {

    private AsyncTask asyncTask;

    void onStop() {
        if (asyncTask != null) asyncTask.cancel(true);
    }

    void downloadStart(String className, String href) {
        asyncTask = new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Void... voids) {
                return download(href);
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                if (className.equals(BackGround.className)) Act.act.backGround.getDrawableDone(drawable);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Drawable download(String href) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(Str.overlockHref(href)).openConnection();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = urlConnection.getInputStream()) {
                // The raw href, not the full address, is given as the source name.
                return Drawable.createFromStream(in, href);
            }
        } catch (Exception e) {
            Logs.i();
            return null;
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }
}
