/*
 * Dispatches integer-coded messages for the player view on the thread whose Looper was current
 * when the handler was built. It calls view methods to hide, auto-hide or show the controls, to
 * restart the player, or to swap the loading and play/pause views while buffering. Unknown codes
 * are ignored.
 */
package com.cytavex.hss.views;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Handler to manage messages.
 */
final class PlayerHandler extends Handler {
	/**
	 * Weak reference so that queued messages do not keep the view alive; messages arriving after
	 * it has been collected are dropped.
	 */
	private WeakReference viewRef;
	
	final public static int MSG_HIDE_CONTROLS = 100;
	final public static int MSG_AUTO_HIDE_CONTROLS = 101;
	final public static int MSG_REFRESH_PLAYER = 102;
	final public static int MSG_SHOW_CONTROLS = 103;
	final public static int MSG_UPDATE_BUFFERING = 104;
	
	public PlayerHandler(HSSPlayerView view) {
		super();
		viewRef =  new WeakReference(view);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		HSSPlayerView view = (HSSPlayerView) viewRef.get();
		
		if (view != null) {
			switch (msg.what) {
				case MSG_HIDE_CONTROLS:
					view.hideControls();
					break;
					
				case MSG_AUTO_HIDE_CONTROLS:
					view.autoHideControls();
					break;
					
				case MSG_REFRESH_PLAYER:
					// The whole refresh is skipped when the view has no player yet.
					if (view.player != null) {
						// clear surface explicitly for new surfaceholder that has not been drawn yet 
						// to prevent garbage frame to remain at first frame position
						HSSPlayerView.clearSurface(view.player);
						
						view.player.start2();
						
						view.startProgressUpdates();
					}
					break;
					
				case MSG_SHOW_CONTROLS:
					view.showControls();
					break;
					
				case MSG_UPDATE_BUFFERING:
					// arg1 carries the buffering percent from onBufferingUpdate; 100 or more
					// brings back play/pause, while 60, for example, shows the loading view
					// instead.
					if (msg.arg1 >= 100) {
						view.setViewVisibility(view.playPauseButton, View.VISIBLE);
						view.setViewVisibility(view.loadingView, View.INVISIBLE);
					}
					else {
						view.setViewVisibility(view.loadingView, View.VISIBLE);
						view.setViewVisibility(view.playPauseButton, View.INVISIBLE);
					}
					break;
			}
		}
	}
}
