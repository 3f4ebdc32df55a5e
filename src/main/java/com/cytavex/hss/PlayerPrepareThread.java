/*
 * Prepares and opens locally stored content in a background thread. It sets the player's IO
 * callback, checks that the needed files exist under the content path, registers the player with
 * the download manager while the download is unfinished, sets cache and level parameters, fills in
 * the vcas values, and opens the URL. A missing file reports error 2 and returns before anything
 * is opened.
 */
package com.cytavex.hss;

import com.cytavex.hss.state.DownloadState;
import com.cytavex.player.LgyPlayer;
import com.cytavex.splayer.LgySDRMPlayer;
import com.cytavex.tools.data.utils.FileUtils;

final class PlayerPrepareThread extends Thread {
	final HSSPlayer player;

	PlayerPrepareThread(HSSPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		// Stays 0 when content flag 2 is not set.
		int ioCallback = 0;
		HSSLogger.debug("HSSPlayer", "player ready, setting params now");
		
		// check slices
		if ( player.content.hasFlag(2L) ) {
			// With flag 2 set, the native IO callback is handed to the player, and the slice file
			// s must exist.
			ioCallback = player.jni_get_io_callback();
			player.drmPlayer.setIoCallback(ioCallback);
			HSSLogger.debug("HSSPlayer", "io callback is : "+ioCallback);
			
			HSSDownloadManager.getInstance();
			if ( FileUtils.exists2(HSSDownloadManager.joinPath(player.content.getFilePath(), "s")) == false ) {
				HSSLogger.error("HSSPlayer", "slice file missing");
				if ( player.errorListener != null ) {
					player.errorListener.onError(null, 2, 0);
				}
				return;
			}
		}
		else {
			player.drmPlayer.setIoCallback(0);
		}
		
		// register player
		if (player.content.getQueueState() != DownloadState.DONE)
			HSSDownloadManager.getInstance().addListener(player);
		
		String url;
		LgySDRMPlayer sdrmPlayer = (LgySDRMPlayer) player.drmPlayer.getPlayer();
		url = HSSDownloadManager.getInstance().mainFilePath(player.content);
		// A nonzero error count switches to the playlist path: the pls file must exist, and the
		// URL becomes local followed by the title.
		if ( player.content.getErrorCount() != 0 ) {
			// on check le pls
			HSSDownloadManager.getInstance();
			if ( FileUtils.exists2(HSSDownloadManager.joinPath(player.content.getFilePath(), "pls")) == false ) {
				HSSLogger.error("HSSPlayer", "playlist file missing");
				if ( player.errorListener != null ) {
					player.errorListener.onError(null, 2, 0);
				}
				return;
			}
			
			
			url = "local" + player.content.getTitle();
			HSSLogger.debug("HSSPlayer", "using url for download: "+url+", with forced video level="+player.content.getMaxRetries());
			sdrmPlayer.setParam(LgyPlayer.PARAM_CACHE_FOLDER, player.content.getFilePath());
			// The forced video level comes from getMaxRetries, and the audio level is fixed at 0.
			sdrmPlayer.setParam(LgyPlayer.PARAM_FORCE_VIDEO_LEVEL, player.content.getMaxRetries()+"");
			sdrmPlayer.setParam(LgyPlayer.PARAM_FORCE_AUDIO_LEVEL, "0");
		
		}
		else {
			// on check le main
			HSSDownloadManager.getInstance();
			if ( FileUtils.exists2(HSSDownloadManager.joinPath(player.content.getFilePath(), "m")) == false ) {
				HSSLogger.error("HSSPlayer", "main file missing");
				if ( player.errorListener != null ) {
					player.errorListener.onError(null, 2, 0);
				}
				return;
			}
			
			// Null clears any value left by an earlier open through the playlist branch.
			sdrmPlayer.setParam(LgyPlayer.PARAM_CACHE_FOLDER, null);
			sdrmPlayer.setParam(LgyPlayer.PARAM_FORCE_VIDEO_LEVEL, null);
			sdrmPlayer.setParam(LgyPlayer.PARAM_FORCE_AUDIO_LEVEL, null);
		}
		
		// set vcas params
		if ( player.content.getVisibility() == 3 && HSSAgent.instance.isVerimatrixAllowed() && player.vcasUrl == null ) {
			// Filled only when visibility is 3, Verimatrix is allowed and no vcas URL is set yet,
			// taking the agent's userAgent and customHeader.
			player.vcasUrl = HSSAgent.instance.getParams().userAgent;
			player.vcasKey = HSSAgent.instance.getParams().customHeader;
		}

		// open player
		HSSLogger.debug("HSSPlayer", "opening url " + url);
		final int res = player.drmPlayer.open(url);
		// onOpenComplete runs whatever open returned, before any error is reported.
		HSSPlayer.onOpenComplete(player);
		
		if (res != 0) {
			if ( player.errorListener != null ) {
				// A nonzero open result is passed on as the error code, with extra value 0.
				player.errorListener.onError(null, res, 0);
			}
		}
	}
}
