package com.cytavex.hss;

/**
 * Use to listen to events coming from the HSSPlayer.
 * 
 * @see HSSPlayer
 *
 */
public interface PlayerEventListener {
	/**
	 * Receives the actual player used.
	 * 
	 * @param player the player instance (varies, see PlayerType)
	 * @param type the type of the player object passed
	 */
	public void onPlayerEvent(Object player, PlayerType type);
}
