package com.orange.vode.fr.vode.listeners;

/**
 * Told which content a home section item stands for when it is tapped.
 */
public interface ItemSelectionListener {
    void onItemSelected(String contentId, String contentType);
}
