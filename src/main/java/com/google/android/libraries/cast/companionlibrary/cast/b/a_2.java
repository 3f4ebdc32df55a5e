package com.google.android.libraries.cast.companionlibrary.cast.b;

/**
 * A cast action failed on the device. Unchecked: callers catch it beside the checked b_2 and d_2.
 */
public class a_2 extends RuntimeException {
    public a_2(String message) {
        super(message);
    }
}
