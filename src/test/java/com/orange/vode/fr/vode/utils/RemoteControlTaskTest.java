/*
 * Checks that RemoteControlTask's search reports each box offering the remote-control service only
 * once, with a loopback UDP socket playing the box. The test points the task's static address and
 * port at that socket. A helper thread waits for the task's M-SEARCH and answers with canned HTTP
 * replies. A latch holds the test thread until the task's ResultListener gets the list, and only
 * then are the list's size and contents checked.
 */
package com.orange.vode.fr.vode.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTaskTest {
    /**
     * The search target the task is asked to find, and the only one the fake box answers.
     */
    private static final String REMOTE = "urn:schemas-orange-com:service:X_OrangeSTBRemoteControl:1";

    /** Answers each search once per reply given, from a loopback socket the search is pointed at. */
    private static Thread answer(DatagramSocket box, String... replies) {
        Thread thread = new Thread(() -> {
            try {
                DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
                // Only the first datagram is read; if it is not an M-SEARCH for REMOTE the thread
                // ends silently, and the test then fails at the five-second await.
                box.receive(search);
                String text = new String(search.getData(), 0, search.getLength(), "UTF-8");
                if (!text.startsWith("M-SEARCH") || !REMOTE.equals(SsdpHelper.getSsdpHeader(text, "ST"))) {
                    return;
                }
                for (String reply : replies) {
                    byte[] bytes = reply.getBytes("UTF-8");
                    // Each reply goes back to the address and port the search came from, which is
                    // where the task listens for answers.
                    box.send(new DatagramPacket(bytes, bytes.length, search.getSocketAddress()));
                }
            } catch (Exception e) {
                // This is thrown on the helper thread, so JUnit never sees it; a failure here
                // shows up only as the latch timing out.
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        return thread;
    }

    private static String reply(String st, String location) {
        return "HTTP/1.1 200 OK\r\nST: " + st + "\r\nLOCATION: " + location + "\r\n\r\n";
    }

    @Test
    public void searchFindsEachBoxOfferingTheServiceOnce() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        DatagramSocket box = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        RemoteControlTask.ssdpAddress = "127.0.0.1";
        RemoteControlTask.ssdpPort = box.getLocalPort();
        // The same REMOTE location comes twice and a root-device answer once, so three replies
        // must give one box: the duplicate is merged and the other search target is ignored.
        answer(box, reply(REMOTE, "http://127.0.0.1:8080/desc.xml"), reply(REMOTE, "http://127.0.0.1:8080/desc.xml"),
                reply("upnp:rootdevice", "http://127.0.0.1:9090/root.xml"));

        CountDownLatch done = new CountDownLatch(1);
        // A one-slot array, because the anonymous listener can only write through an effectively
        // final variable.
        List[] found = new List[1];
        RemoteControlTask task = new RemoteControlTask(RuntimeEnvironment.getApplication(), REMOTE, 1);
        task.setResultListener(new ResultListener() {
            public void onMessageReceived(String message) { }
            public void onListReceived(List values) { found[0] = values; done.countDown(); }
        });
        task.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        box.close();
        assertEquals(1, found[0].size());
        ValueHolder stb = (ValueHolder) found[0].get(0);
        assertEquals("127.0.0.1", stb.getLabel());
        assertEquals("8080", stb.getExtra());
    }
}
