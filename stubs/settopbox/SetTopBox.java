/*
 * Stand-in for the set-top box that the app's "rent on TV" sends a video to. Like the box, it
 * answers an SSDP search for its remote control service (M-SEARCH over UDP) with the address of its
 * HTTP server, and plays what the remoteControl/cmd call asks for: operation 07 plays a rented
 * video (type 0), operation 06 an SVOD one (type 2). The reply is the box's JSON,
 * {"result":{"responseCode":...}}: 0 when playback starts, -10 when there is no content to play,
 * -11 while the box is recording, -1 for a command it cannot run. It listens on 127.0.0.1 only;
 * the app's discovery is pointed at it by RemoteControlTask.ssdpAddress and ssdpPort.
 */
package settopbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class SetTopBox {

    public static final String REMOTE_CONTROL_SERVICE = "urn:schemas-orange-com:service:X_OrangeSTBRemoteControl:1";

    private DatagramSocket ssdp;
    private HttpServer http;
    private volatile boolean recording;
    private volatile String playing;

    /** Starts both sides on free ports of 127.0.0.1 and answers the SSDP port. */
    public int start() throws IOException {
        return start(0, 0);
    }

    public int start(int ssdpPort, int httpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/remoteControl/cmd", this::command);
        http.start();
        ssdp = new DatagramSocket(ssdpPort, InetAddress.getLoopbackAddress());
        Thread listener = new Thread(this::answerSearches, "set-top box SSDP");
        listener.setDaemon(true);
        listener.start();
        return ssdp.getLocalPort();
    }

    public void stop() {
        if (ssdp != null) {
            ssdp.close();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    /** While the box records, it cannot switch to a video. */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /** The content id the box is playing, null before a play command. */
    public String getPlaying() {
        return playing;
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(search);
                String text = new String(search.getData(), 0, search.getLength(), StandardCharsets.UTF_8);
                String st = header(text, "ST");
                if (!text.startsWith("M-SEARCH") || st == null
                        || !(st.equals(REMOTE_CONTROL_SERVICE) || st.equals("ssdp:all"))) {
                    continue;
                }
                String reply = "HTTP/1.1 200 OK\r\n"
                        + "CACHE-CONTROL: max-age=1800\r\n"
                        + "EXT:\r\n"
                        + "LOCATION: http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml\r\n"
                        + "SERVER: Linux UPnP/1.0 set-top box\r\n"
                        + "ST: " + REMOTE_CONTROL_SERVICE + "\r\n"
                        + "USN: uuid:set-top-box-1::" + REMOTE_CONTROL_SERVICE + "\r\n\r\n";
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(bytes, bytes.length, search.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop(), or one bad datagram: the loop condition decides
            }
        }
    }

    private static String header(String message, String name) {
        String[] lines = message.split("\r\n");
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase(name)) {
                return lines[i].substring(colon + 1).trim();
            }
        }
        return null;
    }

    private void command(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String operation = query.get("operation");
        // The app pads the content code on the left with '*' up to 50 characters.
        String id = query.containsKey("id") ? query.get("id").replaceAll("^\\*+", "") : "";
        int code;
        if (!("07".equals(operation) && "0".equals(query.get("type")))
                && !("06".equals(operation) && "2".equals(query.get("type")))) {
            code = -1;
        } else if (id.isEmpty()) {
            code = -10;
        } else if (recording) {
            code = -11;
        } else {
            playing = id;
            code = 0;
        }
        byte[] body = ("{\"result\":{\"responseCode\":" + code + "}}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the box alone: java stubs/settopbox/SetTopBox.java [ssdpPort [httpPort]] */
    public static void main(String[] args) throws IOException {
        SetTopBox box = new SetTopBox();
        int port = box.start(args.length > 0 ? Integer.parseInt(args[0]) : 1900, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("set-top box: SSDP on 127.0.0.1:" + port + ", remote control on " + box.http.getAddress());
    }
}
