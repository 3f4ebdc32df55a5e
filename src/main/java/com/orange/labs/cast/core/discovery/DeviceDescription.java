/*
 * Fetches and parses a device's XML description, keeping the result through CastDevice.getDevice
 * and putDevice so a later read of that address skips the network. The address is "host:port";
 * host and port are split at the last colon, and the channel port comes from the channelPort
 * element. Any failure, whether network, XML, or a missing or non-numeric number, yields null.
 */
package com.orange.labs.cast.core.discovery;

import com.orange.labs.cast.CastDevice;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a device description (GET http://address/dd.xml: UDN, friendlyName, modelName,
 * modelNumber and the port of its message channel) into the {@link CastDevice} of that address.
 */
final class DeviceDescription {
    private static final int TIMEOUT_MS = 3000;

    private DeviceDescription() {
    }

    /** The device at that address, read once; null when nothing answers there. */
    static CastDevice read(String address) {
        // Lookup by the full "host:port" address.
        CastDevice known = CastDevice.getDevice(address);
        if (known != null)
            return known;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + address + "/dd.xml").openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            Document doc;
            try (InputStream in = connection.getInputStream()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Entity references are left unexpanded in the parsed text.
                factory.setExpandEntityReferences(false);
                doc = factory.newDocumentBuilder().parse(in);
            } finally {
                // Runs whether or not parsing succeeds.
                connection.disconnect();
            }
            String host = address.substring(0, address.lastIndexOf(':'));
            int port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
            // A missing channelPort gives null, which makes parseInt throw, so the read returns
            // null.
            CastDevice device = new CastDevice(text(doc, "UDN"), text(doc, "friendlyName"), text(doc, "modelName"),
                    text(doc, "modelNumber"), host, port, Integer.parseInt(text(doc, "channelPort")));
            CastDevice.putDevice(device);
            return device;
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        // The first element with that tag anywhere in the document, or null when there is none.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
