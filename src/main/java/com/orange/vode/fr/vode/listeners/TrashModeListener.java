package com.orange.vode.fr.vode.listeners;

import com.orange.vode.fr.events.VodListener;

/**
 * Told when the shared trash (delete) mode of the VOD fragments changes.
 */
public interface TrashModeListener extends VodListener {
    void onTrashModeChanged();
}
