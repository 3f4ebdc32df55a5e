package com.cytavex.player;

/**
 * Shows one subtitle on the handler thread.
 */
class LgyPlayer$2 implements Runnable  {
	final LgyPlayer player;
	final LgySubtitle subtitle;

	LgyPlayer$2(LgyPlayer player, LgySubtitle subtitle) {
		this.player = player;
		this.subtitle = subtitle;
	}

	@Override
	public void run() {
		// The listener may have been cleared after posting, so it is checked again here.
		if (player.mSubtitleListener != null)
			player.mSubtitleListener.onShowSubtitle(subtitle);
	}
}
