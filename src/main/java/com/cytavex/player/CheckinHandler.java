/*
 * Runs the manager's delayed messages on the handler's looper thread. What 2 sends a client's
 * pending checkins by client id. What 1 replays a deferred usage report, and waits another 2000 ms
 * while a send is still running.
 */
package com.cytavex.player;

import android.os.Handler;
import android.os.Message;

class CheckinHandler extends Handler {
    CheckinHandler(CheckinManager owner) {
        this.owner = owner;
    }
    
    final CheckinManager owner;
    
    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
        
        case 2: // send checkin
            owner.sendChekinForClient((String)msg.obj);
            break;
            
        case 1: // schedule checkin
            if(owner.mSending) {
                // A new message is obtained because the one being handled is still in use until
                // handleMessage returns.
                msg = owner.mHandler.obtainMessage(1, msg.obj);
                owner.mHandler.sendMessageDelayed(msg, 2000);
                break;
            }
            CheckinManager.ProductCheckin p = (CheckinManager.ProductCheckin)msg.obj;
            owner.reportUsage(p.client, p.product, p.version, p.build, p.theA, p.drm);
            break;
            
        default:
            break;
        }
    }
}
