/*
 * Broadcast receiver that passes connectivity changes straight to the agent's download manager and
 * skips repeats of the same network type, except type 6.
 */
package com.cytavex.hss.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSLogger;

public class WifiStateReceiver extends BroadcastReceiver {

    private int lastType = -1;

    @Override
    public void onReceive(Context _context, Intent _intent ) {
        HSSLogger.info( "WifiStateReceiver", "onReceive connection change" );

        try {

            if ( _intent.getAction( ).equals( "android.net.conn.CONNECTIVITY_CHANGE" ) ) {
                int type = HSSAgent.getConfig( ).getNetworkType( );
                // type 6 is always forwarded, even when unchanged
                if ( type == 6 || type != lastType ) {

                    HSSAgent.getDownloadManager( ).onConnectionChanged( type );
                    // Set only after onConnectionChanged returns, so if that call throws, the same
                    // type is forwarded again on the next broadcast.
                    lastType = type;
                }
            }

        } catch ( Exception e ) {

        }
    }
}
