package com.orange.vode.fr.vode.dispatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the registered listeners, by name, and the messages that arrived while none was
 * registered (MessageDispatch delivers or queues each message).
 */
public class Dispatcher {
    final Map<String, Listener> listeners = new LinkedHashMap<String, Listener>();
    final List<String> pending = new ArrayList<String>();
}
