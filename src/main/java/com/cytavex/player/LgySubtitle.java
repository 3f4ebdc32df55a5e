package com.cytavex.player;

/**
 * One subtitle cue, built by the native player (getCurrentSubtitle) and handed to
 * {@link LgyPlayer.OnSubtitleEventListener#onShowSubtitle(LgySubtitle)}.
 */
public class LgySubtitle {
	private final int id;
	private final String text;

	public LgySubtitle(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
