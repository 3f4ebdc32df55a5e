/*
 * Broadcast receiver that, on any intent it receives, asks the agent's download manager to check
 * downloads for file errors; exceptions are printed and not rethrown.
 */
package com.cytavex.hss.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSLogger;

public class SDCardReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context _context, Intent _intent ) {
        try {
            HSSLogger.debug( "SdCardReceiverHSS", "onReceive, will check download errors" );
            HSSAgent.getDownloadManager( ).checkFileErrors( );
        } catch ( Exception e ) {
            e.printStackTrace( );
        }
    }
}
