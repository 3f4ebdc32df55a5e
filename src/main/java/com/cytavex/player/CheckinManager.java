/*
 * Collects product usage reports for each client id and turns them into one HTTP GET checkin per
 * client. reportUsage records a ProductCheckin in mClients and posts a send message through
 * mHandler 2000 ms later. sendChekinForClient builds the URL from the unsent entries plus device
 * identifiers and hands it to CheckinThread. The mSending flag is shared with the handler and the
 * thread. While it is set, new reports and sends are re-posted after a delay instead of starting a
 * second request. The client maps are read and written under the manager's own monitor.
 */
package com.cytavex.player;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
*@ingroup biblio
*@defgroup checkin Checkin
*Internal stuff!!
*/

 /**
 *@ingroup checkin
*/
public class CheckinManager {
    
    private static final String TAG = "CheckinManager";
    private static final String CHECKIN_URL = "https://time.cytavex.ws/checkin?e=checkin";
    
    /**
     * Delay in ms used both to batch reports into one send and to retry while a send is in
     * progress.
     */
    private static final int DELAY_CHECKIN = 2000;
    
    /**
     * Created by getInstance on its first call; the context passed to any later call is ignored.
     */
    private static CheckinManager sInstance = null;

    private Context mContext = null;
    
    private static final int MSG_SCHEDULE_CHECKIN = 1;
    private static final int MSG_SEND_CHECKIN = 2;
    
    private CheckinManager(Context context) {
        // Keeping the application context rather than the caller's means this long-lived singleton
        // does not hold a shorter-lived context; it is used for system services and the cache
        // directory.
        mContext = context.getApplicationContext();
    }
    
    public static CheckinManager getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new CheckinManager(context);
        }
        return sInstance;
    }
    
    /**
     * Maps a client id to a HashMap from LgyProduct to that product's ProductCheckin. It is
     * accessed under this object's monitor, including by CheckinThread after a successful reply.
     */
    HashMap mClients = new HashMap();
    
    /**
     * Current client which is sending consumption info.
     */
    String mCurrentClient = null;
    /**
     * True from the point sendChekinForClient commits to a request until CheckinThread finishes or
     * fails it. While it is true, reportUsage and sendChekinForClient defer their work through the
     * handler.
     */
    boolean mSending = false;

    /**
     * Joins every entry except index 0 as name:version:build, separated by ';'. Entry 0 is the
     * main product and is already sent as separate URL parameters. For entries [HSS, DRM v2 b2,
     * player v3 b3] the result is "lgydrm:v2:b2;lgyplayer:v3:b3". With a single entry the result
     * is the empty string, which is why the caller uses it only for two or more entries.
     */
    private String formatIncludes(ArrayList checkins) {
        StringBuilder sBuilder = new StringBuilder();
        for(int i=1; i<checkins.size(); i++) {
            // The separator goes before every item except the first one appended, which is the
            // item at index 1.
            if(i>1) {
                sBuilder.append(';');
            }
            ProductCheckin ci = (ProductCheckin)checkins.get(i);
            sBuilder.append(String.format("%s:%s:%s", ci.productName, ci.version, ci.build));
        }
        return sBuilder.toString();
    }

    /**
     * Returns true as soon as one of the client's entries has sent still false. It returns false
     * for an unknown client or an empty map. The monitor is re-entrant, so calling this from
     * inside reportUsage's synchronized block does not block.
     */
    private boolean mustCheckinForClient(String clientId) {
        synchronized(this) {
            boolean mustCheckin = false;
            HashMap products = (HashMap)mClients.get(clientId);
            if(products != null) {
                Iterator iterator = products.values().iterator();
                while (iterator.hasNext()) {
                    ProductCheckin p = (ProductCheckin)iterator.next();
                    if(!p.sent) {
                        mustCheckin = true;
                        break;
                    }
                }    
            }
            return mustCheckin;      
        }
    }
    
    /**
     * Gives the product name sent in the product parameter and in includes; a value not listed
     * yields null.
     */
    private String nameForProduct(LgyProduct p) {
        String name = null;
        switch(p) {
        case LGY_PLAYER:
            name = "lgyplayer";
            break;
            
        case LGY_SDRM_PLAYER:
            name = "lgysdrmplayer";
            break;
            
        case LGY_DRM:
            name = "lgydrm";
            break;
            
        case LGY_HSS:
            name = "lgyhss";
            break;
            
        default:
            break;
        }
        return name;
    }

    /**
     * Records that clientId uses product and schedules a checkin for it. When no send is running,
     * a send message for the client is posted 2000 ms later, replacing any pending one. This way,
     * reports arriving within that window end up in one checkin. While a send runs, the whole
     * report is wrapped in a ProductCheckin and replayed through the handler after the same delay.
     */
    public void reportUsage(String clientId, LgyProduct product, String version, String build, String extraParam, boolean drm) {
        
        synchronized(this) {
            HashMap products = (HashMap)mClients.get(clientId);
            // The client's map is created on its first report, even when that report is then
            // deferred.
            if(products == null) {
            //first ever checkin for this clientId
                products = new HashMap();
                mClients.put(clientId, products);
            }

            if(mSending) {
            //a checkin is being sent: report this usage again later
                ProductCheckin p = new ProductCheckin();
                p.client = clientId;
                p.product = product;
                p.version = version;
                p.build = build;
                p.theA = extraParam;
                p.productName = nameForProduct(product);
                p.drm = drm;
                // client is filled in here because CheckinHandler passes p.client back to
                // reportUsage as the client id.
                Message msg = mHandler.obtainMessage(MSG_SCHEDULE_CHECKIN, p);
                mHandler.sendMessageDelayed(msg, DELAY_CHECKIN);
            }
            else {
            //check if checkin must be sent for product or schedule a basket of products
                ProductCheckin p = (ProductCheckin)products.get(product);
                // An existing entry is kept, together with its sent flag, so a repeated report
                // with a new version or build does not change it. The one exception is an HSS
                // entry whose drm flag differs from this report. It is replaced by a fresh unsent
                // entry, so the change is checked in again.
                if((p == null) || (p.product == LgyProduct.LGY_HSS && p.drm != drm)) {
                //only 1 product checkin per client
                    p = new ProductCheckin();
                    p.product = product;
                    p.productName = nameForProduct(product);
                    p.version = version;
                    p.build = build;
                    p.theA = extraParam;
                    p.drm = drm;
                    products.put(product, p);
                }
                else if(mustCheckinForClient(clientId)) {
                    mHandler.removeMessages(MSG_SEND_CHECKIN, clientId);
                    Message msg = mHandler.obtainMessage(MSG_SEND_CHECKIN, clientId);
                    mHandler.sendMessageDelayed(msg, DELAY_CHECKIN);
                }
                // removeMessages matches the message object, so only a pending send carrying this
                // clientId is dropped. Each report therefore pushes the client's send 2000 ms
                // forward instead of queuing several.
                mHandler.removeMessages(MSG_SEND_CHECKIN, clientId);
                Message msg = mHandler.obtainMessage(MSG_SEND_CHECKIN, clientId);
                mHandler.sendMessageDelayed(msg, DELAY_CHECKIN);
            }           
        }
    }

    /**
     * Sends the pending checkins of a client, or schedules them again.
     * @param clientId
     */
    final void sendChekinForClient(String clientId) {
        
        synchronized(this) {
            HashMap products = (HashMap)mClients.get(clientId);
            // An unknown client has nothing to send, and no retry is posted.
            if(products == null) {
                return;
            }
            
            // Some request is already running, possibly for another client, so this client's send
            // is tried again in 2000 ms.
            if(mSending) {
            //reschedule
                Message msg = mHandler.obtainMessage(MSG_SEND_CHECKIN, clientId);
                mHandler.sendMessageDelayed(msg, DELAY_CHECKIN);
                return;                
            }
            
            // Set under the monitor before the URL is built, so concurrent reports and sends
            // defer. Every early return below clears it again; otherwise CheckinThread clears it
            // when the request ends.
            mSending = true;
            
            //list of products infos to checkin
            //first entry is main product and params
            ArrayList checkins = new ArrayList();
            
            // Entries are collected in the fixed order HSS, SDRM player, DRM, player, and sent
            // ones are skipped. The first unsent entry in that order becomes the main product in
            // the URL; for example, with only DRM and player unsent, DRM is the main product.
            ProductCheckin ci = (ProductCheckin)products.get(LgyProduct.LGY_HSS);
            if(ci != null && !ci.sent) {
                checkins.add(ci);
            }
            
            ci = (ProductCheckin)products.get(LgyProduct.LGY_SDRM_PLAYER);
            if(ci != null && !ci.sent) {
                checkins.add(ci);
            }
            
            ci = (ProductCheckin)products.get(LgyProduct.LGY_DRM);
            if(ci != null && !ci.sent) {
                checkins.add(ci);
            }
            
            ci = (ProductCheckin)products.get(LgyProduct.LGY_PLAYER);
            if(ci != null && !ci.sent) {
                checkins.add(ci);
            }
            
            // Every entry of the client is already marked sent, so the flag is cleared and no
            // retry is posted.
            if(checkins.size() == 0) {
            //only sent checkins?
                mSending = false;
                return;
            }
            
            String mac = getMac();
            // serialNumber stays null here, so whether a device identifier exists depends on the
            // MAC alone.
            String serialNumber = null;
            
            // Without an identifier the retry waits 60000 ms instead of the usual 2000.
            if(mac == null && serialNumber == null) {
            //no identifier available. try again later...
                mSending = false;
                Message msg = mHandler.obtainMessage(MSG_SEND_CHECKIN, clientId);
                mHandler.sendMessageDelayed(msg, 60000);
                return;
            }
            
            // The main entry supplies product, version, build, activation and the a parameter.
            ProductCheckin p = (ProductCheckin)checkins.get(0);

            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(CHECKIN_URL);
            if(mac != null)             sBuilder.append(String.format("&device-id=%s", mac));
            if(serialNumber != null)    sBuilder.append(String.format("&device-imei=%s", serialNumber));
            sBuilder.append(String.format("&rom-id=%s", getRomId()));
            // clientId, version, build, the extra parameter and the includes list are URL-encoded.
            // The MAC, rom id and product name are appended as they are.
            sBuilder.append(String.format("&service-id=%s", URLEncoder.encode(clientId)));
            sBuilder.append(String.format("&product=%s", p.productName));
            sBuilder.append(String.format("&version=%s", URLEncoder.encode(p.version)));
            sBuilder.append(String.format("&build=%s", URLEncoder.encode(p.build)));
            // Seconds, not milliseconds: a clock reading of 5432 ms becomes stamp=5.
            sBuilder.append(String.format("&stamp=%d", System.currentTimeMillis()/1000));
            // The activation value comes only from the main entry's drm flag, as "drm" or
            // "default".
            sBuilder.append(String.format("&activation=%s", p.drm?"drm":"default"));
            // The a parameter is left out when the extra parameter is null or empty.
            if(p.theA != null && p.theA.length()>0) {
                sBuilder.append(String.format("&a=%s", URLEncoder.encode(p.theA)));
            }
            if(checkins.size() > 1) {
            //add includes
                sBuilder.append(String.format("&includes=%s", 
                URLEncoder.encode(formatIncludes(checkins))));
            }
             
            // Tells CheckinThread which client's entries to mark sent or retry. It is not
            // overwritten before this request ends, because the next send cannot pass the mSending
            // check until then.
            mCurrentClient = clientId;
            // The HTTP request runs on its own thread, so the handler thread is not blocked by
            // network I/O; the builder is passed on as is.
            new CheckinThread(this, sBuilder).start();
        }
    }

    /**
     * Returns TelephonyManager's device id and writes it to "imei" in the cache directory. When
     * the device id is null, it returns the content of that file instead. If the file cannot be
     * opened or read, the exception is printed and null is returned.
     */
    private String getIMEI() {
        String imei = null;
        
        TelephonyManager tManager = (TelephonyManager)
           mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if(tManager.getDeviceId() != null) {
            imei = tManager.getDeviceId();
            
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(mContext.getCacheDir().getPath()+"/imei");
                out.write(imei.getBytes());
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            finally {
                if(out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FileInputStream in = null;
            try {
                in = new FileInputStream(mContext.getCacheDir().getPath()+"/imei");
                // Reads the whole file in 64-byte chunks until read returns -1, then decodes the
                // bytes with the platform default charset.
                byte[] bytes = new byte[64];
                int count = 0;
                while((count = in.read(bytes)) > 0) {
                    baos.write(bytes, 0, count);
                }
                imei = new String(baos.toByteArray());
            }
            catch(Exception e) {
                e.printStackTrace();
                return null;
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
        
        return imei;
    }

    /**
     * Returns the MAC address from the current Wi-Fi connection info and writes it to "mac" in the
     * cache directory. If the info has no address, the write throws inside the try, the exception
     * is printed and null is returned. When there is no connection info, the cached file's content
     * is returned, or null if the file cannot be read.
     */
    private String getMac() {
        String mac = null;
        WifiManager wManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wManager.getConnectionInfo();
        if(info != null) {
        //synchro
            mac = info.getMacAddress();
            
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(mContext.getCacheDir().getPath()+"/mac");
                out.write(mac.getBytes());
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            finally {
                if(out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FileInputStream in = null;
            try {
                in = new FileInputStream(mContext.getCacheDir().getPath()+"/mac");
                // The file is read in 64-byte chunks until end of stream and decoded with the
                // platform default charset.
                byte[] bytes = new byte[64];
                int count = 0;
                while((count = in.read(bytes)) > 0) {
                    baos.write(bytes, 0, count);
                }
                mac = new String(baos.toByteArray());
            }
            catch(Exception e) {
                e.printStackTrace();
                return null;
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
        
        return mac;
    }

    /**
     * Joins Build fields and the CpuInfo string with '/' in the order shown below; the last
     * segment is always the literal 0x0. For maker M, model X, release 4.4, incremental 99 and CPU
     * string C, the result is "M/X/Android/4.4/99/C/0x0".
     */
    private String getRomId () {
        String settopbox = "0x0";
        
        CpuInfo cpu = new CpuInfo();
        String processor = cpu.toString();

        String manu = Build.MANUFACTURER;
        String device = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        String romid = Build.VERSION.INCREMENTAL;
        //manu/device/Android/release/romid/processor/settopbox
        return manu + "/" + device + "/Android/" + release + "/" + romid + "/"   + processor + "/" + settopbox;
    }
    
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * manager. That thread must therefore have a looper, and it runs every scheduled report and
     * send.
     */
    Handler mHandler  = new CheckinHandler(this);

    /**
     * Keys of each client's product map; nameForProduct gives the name each one has in the URL.
     */
    public enum LgyProduct {    
        LGY_PLAYER,
        LGY_DRM,
        LGY_SDRM_PLAYER,
        LGY_HSS
    }

    /**
     * A non-static inner class, so each instance is tied to the manager that creates it.
     * CheckinThread sets sent after a reply it reads, and sets blocked to whether that reply was
     * "not ok". client is filled in only for deferred reports.
     */
    public class ProductCheckin {
         public LgyProduct product = null;
         public String productName = null;
         public String version = null;
         public String build = null;
         public String client = null;
         public String theA = null;
         public boolean sent = false;
         public boolean blocked = false;
         public boolean drm = false;
    }
}
