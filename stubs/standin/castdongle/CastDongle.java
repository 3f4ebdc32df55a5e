// Stand-in for the cast dongle (a TV device): a plain device on loopback only. It answers what
// OrangeCastService sends: the description (GET /dd.xml) and the receiver app's status document
// (GET /apps/{appId}) over HTTP; on its message channel (one JSON object a line) the receiver
// calls LAUNCH, JOIN, STOP, LEAVE and the media calls LOAD, PLAY, PAUSE, STOP, SKIP, SEEK,
// SET_VOLUME, SET_MUTED, GET_STATUS, EDIT_TRACKS, with status and metadata pushes.
package standin.castdongle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastDongle {
    public static final int IDLE = 1;
    public static final int PLAYING = 2;
    public static final int PAUSED = 3;
    static final int INVALID_REQUEST = 2001;
    static final int APP_NOT_RUNNING = 2005;
    static final int INVALID_PLAYER_STATE = 2100;

    /**
     * A new random UDN is made for each CastDongle object, where a real device keeps the same one,
     * so each instance looks like a different device to discovery.
     */
    private final String deviceId = UUID.randomUUID().toString();
    private final String friendlyName;
    private final String modelName;
    private final String modelNumber;
    private final List<Writer> clients = new CopyOnWriteArrayList<>();
    /** The tracks every loaded media has, as {id, type, language, name}. */
    private final JSONArray tracks = new JSONArray();
    private HttpServer http;
    private ServerSocket channel;

    private String appId;
    private String sessionId;
    private JSONObject media;
    /**
     * Every loaded media is reported with this fixed duration (5400000 ms, 90 minutes), whatever
     * its stream. METADATA pushes, SKIP and the SEEK range all use it, where a real receiver uses
     * the length of what it plays.
     */
    private long mediaDuration = 5400000;
    private int playerState = IDLE;
    private long position;
    private long positionTime;
    private double volume = 0.5;
    private boolean muted;
    private JSONArray activeTrackIds = new JSONArray();
    /** Every message received, for a test to look at. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    public CastDongle(String friendlyName, String modelName, String modelNumber) {
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
    }

    public synchronized void addTrack(long id, String type, String language, String name) {
        try {
            tracks.put(new JSONObject().put("id", id).put("type", type).put("language", language).put("name", name));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        channel = new ServerSocket(0, 10, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 10);
        http.createContext("/", this::serveHttp);
        http.start();
        Thread acceptor = new Thread(this::accept, "dongle-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        http.stop(0);
        channel.close();
        dropConnections();
    }

    /** "host:port" of the HTTP side. */
    public String getAddress() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized String getRunningAppId() {
        return appId;
    }

    public synchronized JSONObject getMedia() {
        return media;
    }

    public synchronized int getPlayerState() {
        return playerState;
    }

    public synchronized double getVolume() {
        return volume;
    }

    /** Closes every channel link, as when the dongle drops off the network. */
    public void dropConnections() {
        for (Writer client : clients) {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
        clients.clear();
    }

    /** The receiver app is closed on the TV side: the app's clients are told. */
    public synchronized void closeApp() {
        stopApp(0);
    }

    private void serveHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        int code = 200;
        synchronized (this) {
            if (path.equals("/dd.xml")) {
                body = "<?xml version=\"1.0\"?><root><device><UDN>" + deviceId + "</UDN><friendlyName>" + friendlyName
                        + "</friendlyName><modelName>" + modelName + "</modelName><modelNumber>" + modelNumber
                        + "</modelNumber><channelPort>" + channel.getLocalPort() + "</channelPort></device></root>";
            } else if (path.startsWith("/apps/")) {
                String app = path.substring("/apps/".length());
                body = "<?xml version=\"1.0\"?><service><name>" + app + "</name><state>"
                        + (app.equals(appId) ? "running" : "stopped") + "</state></service>";
            } else {
                body = "";
                code = 404;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void accept() {
        while (!channel.isClosed()) {
            try {
                final Socket socket = channel.accept();
                Thread reader = new Thread(() -> serve(socket), "dongle-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Writer out = null;
        try {
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            clients.add(out);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject message = new JSONObject(line);
                received.add(message);
                synchronized (this) {
                    handle(out, message);
                }
            }
        } catch (IOException | JSONException e) {
            // the link is gone
        } finally {
            if (out != null)
                clients.remove(out);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void handle(Writer out, JSONObject message) throws JSONException {
        JSONObject reply = new JSONObject().put("type", "RESPONSE").put("requestId", message.optInt("requestId"));
        String type = message.optString("type");
        if ("receiver".equals(message.optString("namespace")))
            handleReceiver(type, message, reply);
        else if (appId == null)
            reply.put("code", APP_NOT_RUNNING);
        else
            handleMedia(type, message, reply);
        // the new state is pushed before the answer, so a client has it when the answer comes
        if (reply.optInt("code") == 0 && "media".equals(message.optString("namespace"))) {
            if (type.equals("LOAD") || type.equals("GET_STATUS"))
                pushAll(metadata());
            pushAll(status());
        }
        send(out, reply);
        if (reply.optInt("code") == 0 && type.equals("LAUNCH"))
            pushAll(new JSONObject().put("namespace", "receiver").put("type", "APP_STATUS").put("status", "Ready to cast"));
    }

    private void handleReceiver(String type, JSONObject message, JSONObject reply) throws JSONException {
        String requested = message.optString("appId");
        int code = 0;
        switch (type) {
        case "LAUNCH":
            if (requested.equals(appId) && !message.optBoolean("relaunch"))
                break;
            if (appId != null)
                stopApp(0);
            appId = requested;
            sessionId = UUID.randomUUID().toString();
            break;
        case "JOIN":
            if (appId == null || !requested.equals(appId))
                code = APP_NOT_RUNNING;
            break;
        case "STOP":
            String session = message.optString("sessionId", null);
            if (appId == null || (session != null && !session.equals(sessionId)))
                code = APP_NOT_RUNNING;
            else
                stopApp(0);
            reply.put("code", code);
            return;
        case "LEAVE":
            break;
        default:
            code = INVALID_REQUEST;
        }
        reply.put("code", code);
        if (code == 0 && appId != null) {
            reply.put("appId", appId).put("appName", "Receiver " + appId).put("sessionId", sessionId)
                    .put("status", "Ready to cast");
        }
    }

    private void handleMedia(String type, JSONObject message, JSONObject reply) throws JSONException {
        int code = 0;
        long now = System.currentTimeMillis();
        if (!type.equals("LOAD") && !type.equals("GET_STATUS") && !type.equals("SET_VOLUME")
                && !type.equals("SET_MUTED") && media == null) {
            reply.put("code", INVALID_PLAYER_STATE);
            return;
        }
        switch (type) {
        case "LOAD":
            media = message.getJSONObject("media");
            position = message.optLong("currentTime");
            playerState = message.optBoolean("autoplay") ? PLAYING : PAUSED;
            activeTrackIds = new JSONArray();
            if (tracks.length() > 0)
                activeTrackIds.put(tracks.getJSONObject(0).getLong("id"));
            break;
        case "PLAY":
            position = currentPosition(now);
            playerState = PLAYING;
            break;
        case "PAUSE":
            position = currentPosition(now);
            playerState = PAUSED;
            break;
        case "STOP":
            media = null;
            position = 0;
            playerState = IDLE;
            break;
        case "SKIP":
            position = mediaDuration;
            playerState = IDLE;
            break;
        case "SEEK":
            long seekTo = message.optLong("currentTime");
            if (seekTo < 0 || seekTo > mediaDuration)
                code = INVALID_REQUEST;
            else
                position = seekTo;
            break;
        case "SET_VOLUME":
            double level = message.optDouble("volume", -1);
            if (level < 0 || level > 1)
                code = INVALID_REQUEST;
            else
                volume = level;
            break;
        case "SET_MUTED":
            muted = message.optBoolean("muted");
            break;
        case "GET_STATUS":
            break;
        case "EDIT_TRACKS":
            JSONArray ids = message.optJSONArray("activeTrackIds");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (!hasTrack(ids.getLong(i)))
                    code = INVALID_REQUEST;
            }
            if (code == 0 && ids != null)
                activeTrackIds = ids;
            break;
        default:
            code = INVALID_REQUEST;
        }
        positionTime = now;
        reply.put("code", code);
    }

    private boolean hasTrack(long id) throws JSONException {
        for (int i = 0; i < tracks.length(); i++) {
            if (tracks.getJSONObject(i).getLong("id") == id)
                return true;
        }
        return false;
    }

    private long currentPosition(long now) {
        if (playerState != PLAYING)
            return position;
        return Math.min(mediaDuration, position + now - positionTime);
    }

    private JSONObject status() throws JSONException {
        return new JSONObject().put("namespace", "media").put("type", "MEDIA_STATUS").put("playerState", playerState)
                .put("position", currentPosition(System.currentTimeMillis())).put("volume", volume).put("muted", muted)
                .put("activeTrackIds", activeTrackIds);
    }

    private JSONObject metadata() throws JSONException {
        JSONObject push = new JSONObject().put("namespace", "media").put("type", "METADATA");
        if (media != null)
            push.put("media", new JSONObject(media.toString()).put("duration", mediaDuration).put("tracks", tracks));
        return push;
    }

    private void stopApp(int code) {
        appId = null;
        sessionId = null;
        media = null;
        playerState = IDLE;
        try {
            pushAll(new JSONObject().put("namespace", "receiver").put("type", "APP_DISCONNECTED").put("code", code));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void pushAll(JSONObject push) {
        for (Writer client : new ArrayList<>(clients))
            send(client, push);
    }

    private static void send(Writer out, JSONObject message) {
        try {
            synchronized (out) {
                out.write(message.toString());
                out.write('\n');
                out.flush();
            }
        } catch (IOException e) {
            // the client is gone; its reader ends the link
        }
    }
}
