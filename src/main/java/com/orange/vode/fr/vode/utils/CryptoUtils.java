package com.orange.vode.fr.vode.utils;

import android.content.Context;

import com.android.toolbox.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Carries a set-top box remote control command: encrypt sends the command URL to the box and
 * answers its reply, decrypt reads that reply as text (it comes in clear). Both answer null when
 * the box cannot be reached.
 */
public class CryptoUtils {
    private static final int TIMEOUT_MS = 5000;

    public static String encrypt(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            Logger.error("Set-top box not reached: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String decrypt(String reply) {
        return reply;
    }
}
