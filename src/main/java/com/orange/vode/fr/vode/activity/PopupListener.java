package com.orange.vode.fr.vode.activity;

/**
 * Told when the user confirms an alert shown with MainActivity.showAlert (OK); an alert without
 * one only informs.
 */
public interface PopupListener extends OnRetryListener {
}
