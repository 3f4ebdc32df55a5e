/*
 * Keeps one line-based JSON link to a device's host and port. Opens, sends and closes all run in
 * order on one single-thread executor, so a send queued right after open() sees the writer that
 * open set. A daemon reader thread per socket parses each line and posts it to the main thread.
 * There, a RESPONSE is matched to its handler through the pending map keyed by requestId, and
 * anything else goes to the push handler. When the link ends, through close() or the reader, each
 * waiting handler gets null.
 */
package com.orange.labs.cast.channel;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The message link to a cast device: one JSON object a line over a socket. A request carries a
 * requestId and is answered by a "RESPONSE" with the same id; every other message the device
 * sends is a push. Answers, pushes and link events are handed on on the main thread.
 */
public class Channel {
    /**
     * Link events, posted to the main thread; only the listener given to the latest open() is
     * kept.
     */
    public interface Listener {
        void onOpened();

        /**
         * Called with the connect or stream error, after the socket has been closed.
         */
        void onOpenFailed(IOException cause);

        /**
         * Called when the reader ends on its own: end of stream, a read error or a line that is
         * not JSON; never after close().
         */
        void onLost(IOException cause);
    }

    /** Gets the answer to one request, or null when the link failed first. */
    public interface ReplyHandler {
        void onReply(JSONObject reply);
    }

    /**
     * Gets every message whose type is not RESPONSE, on the main thread.
     */
    public interface MessageHandler {
        void onMessage(JSONObject message);
    }

    /**
     * A connect taking longer than this fails and ends in onOpenFailed.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final String host;
    private final int port;
    private final MessageHandler pushHandler;
    /**
     * Every callback is posted through this handler, so listeners and reply handlers run on the
     * main thread in posting order.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs open, send and close tasks one at a time in submission order; callers need not wait for
     * onOpened before sending.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Handlers waiting for a RESPONSE, by requestId; concurrent because the writer adds while the
     * main thread and the reader remove.
     */
    private final Map<Integer, ReplyHandler> pending = new ConcurrentHashMap<>();
    /**
     * Ids start at 1 and grow on each send, even one without a handler or one that fails.
     */
    private final AtomicInteger nextRequestId = new AtomicInteger(1);

    /**
     * socket, out and listener are guarded by this channel's monitor; a non-null socket means the
     * link is open.
     */
    private Socket socket;
    private BufferedWriter out;
    private Listener listener;

    public Channel(String host, int port, MessageHandler pushHandler) {
        this.host = host;
        this.port = port;
        this.pushHandler = pushHandler;
    }

    public synchronized boolean isOpen() {
        return socket != null;
    }

    public void open(final Listener openListener) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (Channel.this) {
                    // Already open: swap the listener and report success without a second socket.
                    if (socket != null) {
                        listener = openListener;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                openListener.onOpened();
                            }
                        });
                        return;
                    }
                }
                // The connect runs outside the lock, so isOpen() and the reader are not blocked
                // for up to the timeout.
                final Socket opened = new Socket();
                try {
                    opened.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                    synchronized (Channel.this) {
                        // Socket, writer and listener are set together under the lock so close()
                        // and the reader's end check see them consistent.
                        socket = opened;
                        out = new BufferedWriter(new OutputStreamWriter(opened.getOutputStream(), StandardCharsets.UTF_8));
                        listener = openListener;
                    }
                    // Started only after the state is set, so a device that drops at once is found
                    // with socket == opened and reported through onLost.
                    Thread reader = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            read(opened);
                        }
                    }, "cast-channel");
                    // A daemon, so a reader blocked on the socket does not keep the process alive.
                    reader.setDaemon(true);
                    reader.start();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            openListener.onOpened();
                        }
                    });
                } catch (final IOException e) {
                    closeQuietly(opened);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            openListener.onOpenFailed(e);
                        }
                    });
                }
            }
        });
    }

    /** Closes the link; requests still waiting get no answer (null). No listener is told. */
    public void close() {
        // Queued behind earlier sends, which are written or failed before the socket closes.
        writer.execute(new Runnable() {
            @Override
            public void run() {
                Socket closing;
                synchronized (Channel.this) {
                    closing = socket;
                    // Clearing socket before closing lets read() see socket != from and return
                    // without telling a listener.
                    socket = null;
                    out = null;
                    listener = null;
                }
                closeQuietly(closing);
                failPending();
            }
        });
    }

    public void send(final JSONObject message, final ReplyHandler handler) {
        // Taken on the caller's thread, so ids follow the order of send() calls.
        final int requestId = nextRequestId.getAndIncrement();
        writer.execute(new Runnable() {
            @Override
            public void run() {
                // Registered before writing, so a fast RESPONSE read on the reader thread finds
                // its handler.
                if (handler != null)
                    pending.put(requestId, handler);
                try {
                    BufferedWriter writerOut;
                    synchronized (Channel.this) {
                        writerOut = out;
                    }
                    // Never opened, closed or lost: the handler gets null through fail().
                    if (writerOut == null)
                        throw new IOException("channel is not open");
                    // Adds requestId to the caller's object itself; the third send of a channel
                    // writes requestId 3.
                    message.put("requestId", requestId);
                    writerOut.write(message.toString());
                    writerOut.write('\n');
                    writerOut.flush();
                } catch (IOException | JSONException e) {
                    // remove gives null when there was no handler or its reply already came, and
                    // fail() ignores null.
                    fail(pending.remove(requestId));
                }
            }
        });
    }

    private void read(Socket from) {
        // Kept when readLine returns null, the device having closed its side.
        IOException cause = new IOException("closed by the device");
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(from.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                // A line that is not a JSON object throws and ends the link.
                final JSONObject message = new JSONObject(line);
                post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(message);
                    }
                });
            }
        } catch (IOException e) {
            cause = e;
        } catch (JSONException e) {
            // Wrapped so onLost always gets an IOException.
            cause = new IOException(e);
        }
        final Listener lost;
        synchronized (this) {
            // closed on purpose: close() already cleared the link
            if (socket != from)
                return;
            socket = null;
            out = null;
            lost = listener;
            listener = null;
        }
        closeQuietly(from);
        failPending();
        if (lost != null) {
            final IOException reason = cause;
            post(new Runnable() {
                @Override
                public void run() {
                    lost.onLost(reason);
                }
            });
        }
    }

    private void dispatch(JSONObject message) {
        if ("RESPONSE".equals(message.optString("type"))) {
            // optInt gives 0 when requestId is missing; no request has id 0, since ids start at 1,
            // so such a reply is dropped.
            ReplyHandler handler = pending.remove(message.optInt("requestId"));
            if (handler != null)
                handler.onReply(message);
        } else {
            pushHandler.onMessage(message);
        }
    }

    private void failPending() {
        // Iterates a copy of the keys; a handler taken meanwhile by dispatch() comes back null
        // from remove and is skipped.
        List<Integer> ids = new ArrayList<>(pending.keySet());
        for (Integer id : ids)
            fail(pending.remove(id));
    }

    private void fail(final ReplyHandler handler) {
        if (handler == null)
            return;
        post(new Runnable() {
            @Override
            public void run() {
                // null tells the handler that the link failed before its answer.
                handler.onReply(null);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static void closeQuietly(Socket closing) {
        if (closing == null)
            return;
        try {
            // A close error is ignored; the socket is dropped either way.
            closing.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
