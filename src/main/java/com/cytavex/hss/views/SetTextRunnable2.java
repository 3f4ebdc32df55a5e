/*
 * Sets infoTextView's text to a string captured when the Runnable is built.
 */
package com.cytavex.hss.views;

final class SetTextRunnable2 implements Runnable
{
	final HSSPlayerView playerView;
	final String text;

	SetTextRunnable2(HSSPlayerView playerView, String s)
	{
		this.playerView = playerView;
		text = s;
	}

	@Override
	public final void run()
	{
		this.playerView.infoTextView.setText(text);
	}
}
