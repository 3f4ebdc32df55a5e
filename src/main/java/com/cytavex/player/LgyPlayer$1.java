package com.cytavex.player;

import android.os.Handler;
import android.os.Message;

/**
 * Dispatches queued native events on the Looper thread the player was built on.
 */
class LgyPlayer$1 extends Handler { 
		final LgyPlayer player;

         LgyPlayer$1(LgyPlayer player){
			this.player = player;
		}

        @Override
        public void handleMessage(Message msg) {

            // Surface-size messages pass only when there is no holder. All other codes go to
            // handleEvent().
            if (msg.what != LgyPlayer.EVENT_TYPE_SET_SURFACE_SIZE || player.mHolder == null)
                player.handleEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
        }
    }
