/*
 * Singleton broadcast receiver that relays connectivity changes to registered listeners. On a
 * CONNECTIVITY_CHANGE intent it reads the network type from the agent config and, when that type
 * differs from the last one relayed or equals 6, calls every listener and then stores it as
 * lastType. Any exception outside a listener call is swallowed.
 */
package com.cytavex.hss.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static ConnectionChangeReceiver instance = null;

    private int lastType = -1;


    public static ConnectionChangeReceiver getInstance( ) {
        if ( instance == null )
            instance = new ConnectionChangeReceiver( );

        return instance;
    }

    /**
     * Keyed by the listener itself, so registering the same listener twice keeps one entry.
     */
    private HashMap listeners = new HashMap( );

    public void addListener(ConnectionListener _connectionChangeHandler ) {
        listeners.put( _connectionChangeHandler, _connectionChangeHandler );
    }

    @Override
    public void onReceive(Context _context, Intent _intent ) {
        HSSLogger.info( "ConnectionChangeReceiver", "onReceive connection change" );
        try {
            if ( _intent.getAction( ).equals( "android.net.conn.CONNECTIVITY_CHANGE" ) ) {
                int type = HSSAgent.getConfig( ).getNetworkType( );
                // type 6 is always forwarded, even when unchanged
                if ( type == 6 || type != lastType ) {
                    // A copy is iterated, so a listener may register others during its call; a
                    // listener that throws has its stack trace printed and the rest still run.
                    for ( ConnectionListener listener : new ArrayList<ConnectionListener>(
                            listeners.values( ) ) ) {
                        try {
                            listener.onConnectionChanged( type );
                        } catch ( Exception _e ) {
                            _e.printStackTrace( );
                        }
                    }

                    lastType = type;
                }
            }
        } catch ( Exception ex ) {

        }
    }
}
