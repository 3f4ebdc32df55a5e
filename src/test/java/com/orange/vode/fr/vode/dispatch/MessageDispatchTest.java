/*
 * Checks that a MessageDispatch run on a Dispatcher with no listeners leaves its message in the
 * dispatcher's pending list. Once listeners exist, a later message reaches the listener that keeps
 * it even though another listener throws, and the message parked earlier stays pending.
 */
package com.orange.vode.fr.vode.dispatch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MessageDispatchTest {

    @Test
    public void messageWaitsWhileNoListenerThenReachesEveryListener() {
        Dispatcher dispatcher = new Dispatcher();
        new MessageDispatch(dispatcher, "first").run();
        assertEquals(Collections.singletonList("first"), dispatcher.pending);

        List<String> heard = new ArrayList<String>();
        // This listener throws on purpose: the exception must not escape run() nor keep the
        // message from the other listener.
        dispatcher.listeners.put("failing", message -> { throw new IllegalStateException(message); });
        dispatcher.listeners.put("kept", message -> heard.add(message));
        new MessageDispatch(dispatcher, "second").run();
        assertEquals(Arrays.asList("second"), heard);
        assertEquals(Collections.singletonList("first"), dispatcher.pending);
    }
}
