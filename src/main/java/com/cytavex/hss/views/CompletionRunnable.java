package com.cytavex.hss.views;

final class CompletionRunnable implements Runnable {
	final private PlayerListener listener;
	
	CompletionRunnable(PlayerListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.view.setState(PlaybackState.READY);
		int currentItem = listener.view.playlist.getSelectedIndex();
		int maxItem = listener.view.playlist.getNextIndex();
		
		// if there's still something to read in the playlist, continue
		if (maxItem > currentItem) {
			listener.view.playlist.select(maxItem);
		}
		else {
			// otherwise go back to the first element
			listener.view.playlist.select(0);
		}
	}
}
