/*
 * Holds a view and a visibility value, and applies that visibility when run.
 */
package com.cytavex.hss.views;

import android.view.View;

final class SetVisibilityRunnable implements Runnable
{
	final HSSPlayerView playerView;
	final View view;
	final int visibility;

	SetVisibilityRunnable(HSSPlayerView playerView, View view, int visibility)
	{
		this.playerView = playerView;
		this.view = view;
		this.visibility = visibility;
	}

	@Override
	public final void run()
	{
		// The value is captured at construction, so later changes by the caller have no effect.
		view.setVisibility(visibility);
	}
}
