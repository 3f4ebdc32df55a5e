package com.orange.vode.fr.vode.image;

/**
 * Told how RegisterTerminalTask ended. The player and cast callbacks take the same calls as
 * onTerminalRegisterFailed and onTerminalRegisterSuccess.
 */
public interface PurchaseListener {
    default void onRegisterTerminalFailed(String error) {
        onTerminalRegisterFailed(error);
    }

    default void onRegisterTerminalSuccess() {
        onTerminalRegisterSuccess();
    }

    default void onTerminalRegisterFailed(String message) {
    }

    default void onTerminalRegisterSuccess() {
    }
}
