/*
 * Replaces any on-screen subtitle with the given cue. It removes every existing subtitle view,
 * then builds one white, shadowed, centred TextView pinned to the bottom centre of the player view
 * and records it under the cue's id.
 */
package com.cytavex.hss.views;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavex.player.LgySubtitle;

final class ShowSubtitleRunnable implements Runnable {
	final private PlayerListener listener;
	final private LgySubtitle subtitle;
	
	ShowSubtitleRunnable(PlayerListener listener, LgySubtitle subtitle) {
		this.listener = listener;
		this.subtitle = subtitle;
	}
	
	@Override
	public void run() {
		for (TextView tv : listener.view.subtitleViews.values()) {
			listener.view.removeView(tv);
		}
		
		listener.view.subtitleViews.clear();
		
		TextView tv = new TextView(listener.view.getContext());
		tv.setTextAppearance(listener.view.getContext(), android.R.style.TextAppearance_Medium);
		tv.setText(subtitle.getText());
		tv.setGravity(Gravity.CENTER);
		tv.setShadowLayer(1.0f, 1.0f, 1.0f, Color.LTGRAY);
		tv.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		final float scale = listener.view.getResources().getDisplayMetrics().density;
		// Converts 15 density-independent pixels to pixels, e.g. density 2.0 gives a 30 px bottom
		// margin.
		lp.bottomMargin = (int) (scale * 15.0f);
		// Inserted at child index 1, so it comes right after the first child in drawing order.
		listener.view.addView(tv, 1, lp);
		
		listener.view.subtitleViews.put(subtitle.getId(), tv);
	}
}
