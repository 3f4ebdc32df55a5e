package com.orange.vode.fr.vode.image;

/**
 * Told how RegisterTerminalTask ended.
 */
public interface PurchaseListener {
    void onRegisterTerminalFailed(String error);

    void onRegisterTerminalSuccess();
}
