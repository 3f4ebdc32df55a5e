/*
 * Lets callers ask whether playback can seek and whether it is live.
 */
package com.cytavex.hss.views;

public interface PlayerControls
{
	public boolean isSeekable();
	public boolean isLive();
}
