/*
 * Lists the playback states of the player view, with ordinals stored in parcels.
 */
package com.cytavex.hss.views;

enum PlaybackState
{
	/**
	 * Parcels store ordinals, so reordering these constants changes how saved states are read
	 * back.
	 */
	INIT, OPENING, READY, PAUSED, PLAYING;
	
}
