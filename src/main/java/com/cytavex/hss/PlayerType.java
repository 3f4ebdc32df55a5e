package com.cytavex.hss;

/**
 * Values passed in onPlayerEvent(object,type).
 */
public enum PlayerType {
	/**
	 * the object is a LgyPlayer instance
	 */
	TYPE_LGYPLAYER,
	
	/**
	 * the object is a LgySDRMPlayer instance
	 */
	TYPE_LGYSDRMPLAYER,
	
	/**
	 * the object is a native player instance
	 */
	TYPE_NATIVEPLAYER
}
