package com.orange.vode.fr.vode.utils;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the set-top boxes of the local network that offer a service, by SSDP: it sends an
 * M-SEARCH and, for mx seconds, collects the replies. The listener then gets one ValueHolder per
 * box, its address as label and its port as extra (an empty list when none answered).
 */
public class RemoteControlTask extends Thread {
    /** Where the search is sent: the SSDP multicast group, a setting so that a test can change it. */
    public static String ssdpAddress = "239.255.255.250";
    public static int ssdpPort = 1900;

    private final Context context;
    private final String serviceType;
    private final int mx;
    private ResultListener listener;

    public RemoteControlTask(Context context, String serviceType, int mx) {
        this.context = context;
        this.serviceType = serviceType;
        this.mx = mx;
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        List devices = new ArrayList();
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            byte[] search = SsdpHelper.buildSsdpSearch(serviceType, mx).getBytes("UTF-8");
            socket.send(new DatagramPacket(search, search.length, InetAddress.getByName(ssdpAddress), ssdpPort));
            long end = System.currentTimeMillis() + mx * 1000L;
            byte[] buffer = new byte[2048];
            while (System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String message = new String(reply.getData(), 0, reply.getLength(), "UTF-8");
                String location = SsdpHelper.getSsdpHeader(message, "LOCATION");
                if (location != null && serviceType.equals(SsdpHelper.getSsdpHeader(message, "ST"))) {
                    URL url = new URL(location);
                    ValueHolder device = new ValueHolder().setKey(url.getHost() + ":" + url.getPort()).setLabel(url.getHost()).setExtra(String.valueOf(url.getPort()));
                    if (!devices.contains(device)) {
                        devices.add(device);
                    }
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onMessageReceived("discovery failed: " + e);
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        if (listener != null) {
            listener.onListReceived(devices);
        }
    }
}
