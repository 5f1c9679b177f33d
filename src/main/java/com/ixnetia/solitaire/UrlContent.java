/*
 * Fetches the first line of the host's permission answer for Act.act.user.id off the main thread
 * and hands it to Act.act.shuffle.donePermission on the main thread. A status other than 200, or
 * any exception, hands null instead. Each call to task replaces the stored task, so onStop cancels
 * only the newest one. A cancelled AsyncTask runs onCancelled instead of onPostExecute, so Shuffle
 * then gets no call at all.
 */
package com.ixnetia.solitaire;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// Asks the game's host for permission to deal a winnable game; its answer goes to Shuffle.
class UrlContent {

    private AsyncTask asyncTask;

    void onStop() {
        if (asyncTask != null) asyncTask.cancel(true);
    }

    void task() {
        asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return doIn();
            }

            @Override
            protected void onPostExecute(String answer) {
                Act.act.shuffle.donePermission(answer);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // the answer's text, or null when the host can't be asked
    private String doIn() {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("http://cards.example/php/get_permission.php?did=" + Act.act.user.id);
            urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"))) {
                // Only the first line is read, and an empty body makes readLine return null, the
                // same as a failure.
                return reader.readLine();
            }
        } catch (Exception e) {
            Logs.i();
            return null;
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }
}
