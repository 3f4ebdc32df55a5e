package com.orange.vode.fr.events;

/**
 * A listener of the VOD fragments' view-mode events; VODFragment hands each event to the
 * listeners that implement the matching sub-interface.
 */
public interface VodListener {
}
