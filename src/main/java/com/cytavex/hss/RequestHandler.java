/*
 * Routes messages posted by HssRequestManager on its looper: 228400 runs dispatchNext and 229401
 * runs processQueue; other codes are ignored.
 */
package com.cytavex.hss;

import android.os.Handler;
import android.os.Message;

final class RequestHandler extends Handler
{
	final HssRequestManager manager;
	
	RequestHandler(HssRequestManager requestManager)
	{
		manager = requestManager;
	}

    @Override
    public final void handleMessage(Message msg)
    {
        switch(msg.what) {
            case 228400: {
                manager.dispatchNext();
                break;
            } case 229401: {
            	manager.processQueue();
            	break;
            }
        }
    }
}
