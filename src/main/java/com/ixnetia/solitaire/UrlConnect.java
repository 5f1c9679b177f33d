/*
 * Opens an HTTP connection with five-second connect and read timeouts, and answers true only for
 * status 200. Any exception, such as a malformed address or a timeout, gives false, and the
 * connection is closed in every case.
 */
package com.ixnetia.solitaire;

import java.net.HttpURLConnection;
import java.net.URL;

// Whether a page answers.
class UrlConnect {

    boolean isConnected(String url) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            return urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }
}
