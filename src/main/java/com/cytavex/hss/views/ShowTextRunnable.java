/*
 * Sets a given TextView's text and makes it visible, both in one run.
 */
package com.cytavex.hss.views;

import android.view.View;
import android.widget.TextView;

final class ShowTextRunnable implements Runnable
{
	final HSSPlayerView playerView;
	final TextView textView;
	final String text;

	ShowTextRunnable(HSSPlayerView playerView, TextView textView, String text)
	{
		this.playerView = playerView;
		this.textView = textView;
		this.text = text;
	}

	@Override
	public final void run()
	{
		// The text is set before the view becomes visible, so the old text is not shown.
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
	}
}
