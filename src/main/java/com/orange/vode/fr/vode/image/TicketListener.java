package com.orange.vode.fr.vode.image;

/**
 * Told whether a ticket (a right to play) was received.
 */
public interface TicketListener {
    void onTicketFailed(String errMsg);

    void onTicketReceived(String ticket);
}
