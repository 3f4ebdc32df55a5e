package com.cytavex.player;

import android.view.SurfaceHolder;

/**
 * Applies a fixed buffer size to the holder captured when the runnable was posted, on the handler
 * thread.
 */
class LgyPlayer$SetSurfaceSizeRunnable implements Runnable {
		final LgyPlayer player;

    	private int width;
    	private int height;
    	private SurfaceHolder holder;
		public LgyPlayer$SetSurfaceSizeRunnable(LgyPlayer player, SurfaceHolder holder, int width, int height) {
			super();
			this.player = player;
			this.width = width;
			this.height = height;
			this.holder = holder;
		}

		@Override
		public void run() {
			// Sets the holder's buffer size to width x height.
			holder.setFixedSize(width, height);
		}    	
    }
