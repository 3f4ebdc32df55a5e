package com.google.android.libraries.cast.companionlibrary.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image from its URI in the background; the result is a Bitmap, or null when it
 * cannot be had.
 */
public abstract class FetchBitmapTask extends AsyncTask<Uri, Void, Object> {
    @Override
    protected Object doInBackground(Uri... uris) {
        if (uris.length == 0 || uris[0] == null)
            return null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uris[0].toString()).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object bitmap) {
    }
}
