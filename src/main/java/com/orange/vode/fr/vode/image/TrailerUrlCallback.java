package com.orange.vode.fr.vode.image;

public interface TrailerUrlCallback {
    /**
     * result is null on success, otherwise an error text. str1 is the trailer stream URL.
     */
    void onTrailerReady(String result, String str1);
}
