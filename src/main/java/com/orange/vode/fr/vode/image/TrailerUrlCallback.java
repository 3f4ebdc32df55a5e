package com.orange.vode.fr.vode.image;

public interface TrailerUrlCallback {
    /**
     * result is null on success, otherwise an error text. trailerUrl is the trailer stream URL.
     */
    void onTrailerReady(String result, String trailerUrl);
}
