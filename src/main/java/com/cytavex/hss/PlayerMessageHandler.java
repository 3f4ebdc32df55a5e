/*
 * Android Handler that dispatches player work by message code. Code 100 runs checkRights, 101
 * starts HandlerStartTask on a new thread, and 102 prepares a MediaDrm for the UUID carried in
 * msg.obj; other codes are ignored.
 */
package com.cytavex.hss;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.os.Handler;
import android.os.Message;

import java.util.UUID;

final class PlayerMessageHandler extends Handler {
	final HSSPlayer player;
	

	PlayerMessageHandler(HSSPlayer player) {
		this.player = player;
	}


	@TargetApi(18)
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			player.checkRights();
			break;
			
		case 101:
			(new Thread(new HandlerStartTask(this))).start();
			break;

		case 102:
			// Creation is skipped when this UUID already has a MediaDrm; otherwise its
			// DrmEventHandler is stored in drmSessionIds, where LicenseAcquireTask looks it up.
			synchronized ( player.drmLock ) {
				if ( player.mediaDrms.get((UUID)msg.obj) == null )  {
					try {
						MediaDrm mediaDrm = new MediaDrm((UUID)msg.obj);
						DrmEventHandler drmEventHandler = new DrmEventHandler(player);
						mediaDrm.setOnEventListener(drmEventHandler);
						player.mediaDrms.put((UUID)msg.obj, mediaDrm);
						player.drmSessionIds.put((UUID)msg.obj, drmEventHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Waiters are woken even when creation threw, so they can find mediaDrms still
				// without an entry.
				player.drmLock.notifyAll();
			}
			break;
			
		default:
			break;
		}
	}
}
