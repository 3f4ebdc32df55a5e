package com.orange.authentication;

/**
 * Raw resource ID. Resources.openRawResource returns its bytes unprocessed as a stream.
 */
public final class R$raw {
    public static final int labkeystore = 2131165185;
}
