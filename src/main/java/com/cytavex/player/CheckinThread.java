/*
 * Performs one checkin request on a background thread and writes the outcome back into
 * CheckinManager's shared state. An HTTP status other than 200, or any exception, clears mSending
 * and posts a send for the current client 60000 ms later. A body that is read completes the
 * checkin, and every entry of the client is marked sent. A body equal to "not ok", ignoring case,
 * ends the process through System.exit(0).
 */
package com.cytavex.player;

import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

class CheckinThread extends Thread {
    
    CheckinThread(CheckinManager owner, StringBuilder sBuilder) {
        this.owner = owner;
        this.builder = sBuilder;
    }
    
    final CheckinManager owner;
    final StringBuilder builder;
    
    @Override
    public void run() {    
        InputStream in = null;
        try {
            URL url = new URL(builder.toString());
            URLConnection urlConnection = url.openConnection(); 
            urlConnection.connect();
            // The status is checked only for HTTP connections; other URLConnection types go
            // straight to reading the body.
            if(urlConnection instanceof HttpURLConnection) {
                if(((HttpURLConnection)urlConnection).getResponseCode() != 200) {
                    owner.mSending = false;
                    Message msg0 = owner.mHandler.obtainMessage(2, owner.mCurrentClient);
                    owner.mHandler.sendMessageDelayed(msg0, 60000);
                    return;
                }
            }     
            in = urlConnection.getInputStream();

            
            byte[] bytes = new byte[64];
            int count = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The response body is read in 64-byte chunks until read returns -1.
            while((count = in.read(bytes)) > 0) {
                baos.write(bytes, 0, count);
            }
            String result = new String(baos.toString());

            boolean alertExit = false;
            
            if(result != null && result.equalsIgnoreCase("not ok")) {
                System.exit(0);
                alertExit = true;
            }
            
            // Like the manager's other accesses to mClients, this happens under the manager's
            // monitor, and it marks every entry of the client as sent, not only those in this URL.
            synchronized(owner) {
                HashMap testProducts = (HashMap)owner.mClients.get(owner.mCurrentClient);
                if(testProducts != null) {
                    Iterator iterator = testProducts.values().iterator();
                    while (iterator.hasNext()) {
                        CheckinManager.ProductCheckin product = (CheckinManager.ProductCheckin)iterator.next();
                        product.sent = true;
                        product.blocked = alertExit;
                    }    
                }
            }
            
            // Cleared only after the sent flags are set, so a deferred report or send that runs
            // next sees the updated entries.
            owner.mSending = false;
        }
        catch(Exception e) {
            // Any failure, such as a malformed URL or a read error, retries the whole client after
            // 60000 ms. In that case its entries keep sent false and are all included again.
            owner.mSending = false;
            Message msg = owner.mHandler.obtainMessage(2, owner.mCurrentClient);
            owner.mHandler.sendMessageDelayed(msg, 60000);
            e.printStackTrace();
        }
        finally {
            if(in != null) {
                try {
                    in.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
    }
}
