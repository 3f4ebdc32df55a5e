package com.orange.vode.fr.vode.listeners;

import com.orange.vode.fr.events.VodListener;

/**
 * Told when the shared grid/list mode of the VOD fragments changes.
 */
public interface GridModeListener extends VodListener {
    void onGridModeChanged();
}
