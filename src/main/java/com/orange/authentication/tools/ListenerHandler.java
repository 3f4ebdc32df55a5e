/*
 * Builds a java.lang.reflect.Proxy of the listener interface to act as the sending listener; each
 * call on it is replayed on every receiving listener. A call made on the main thread is delivered
 * at once. A call from another thread is posted to the main looper and delivered later with the
 * same argument array. Receivers are kept in a copy-on-write list, so adding or removing one
 * during a delivery does not change the loop already running. Methods declared by Object are
 * answered by the proxy itself.
 */
package com.orange.authentication.tools;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans calls out to the registered listeners. The sending listener implements the listener
 * interface; each call made on it reaches every listener on the main thread, since listeners
 * touch views while the calls come from worker threads.
 */
public class ListenerHandler {

    /**
     * addIfAbsent compares with equals, so the same listener registered twice is called once.
     */
    private final CopyOnWriteArrayList<Object> mListeners = new CopyOnWriteArrayList<Object>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final Object mSendingListener;

    public ListenerHandler(Class listenerInterface) {
        mSendingListener = Proxy.newProxyInstance(listenerInterface.getClassLoader(), new Class[] { listenerInterface },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) {
                        if (method.getDeclaringClass() == Object.class) {
                            return invokeObjectMethod(proxy, method, args);
                        }
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            send(method, args);
                        } else {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    send(method, args);
                                }
                            });
                        }
                        // The proxy returns null at once, also when delivery has only been posted
                        // for later.
                        return null;
                    }
                });
    }

    private Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
        if ("equals".equals(method.getName())) {
            // equals and hashCode use identity, so the proxy equals only itself; toString lists
            // the current receivers.
            return proxy == args[0];
        } else if ("hashCode".equals(method.getName())) {
            return System.identityHashCode(proxy);
        }
        return "ListenerHandler" + mListeners;
    }

    void send(Method method, Object[] args) {
        for (Object listener : mListeners) {
            try {
                // An exception from one listener is rethrown unwrapped if unchecked, or wrapped if
                // checked. This stops delivery to the listeners after it in the list.
                method.invoke(listener, args);
            } catch (InvocationTargetException e) {
                final Throwable cause = e.getCause();
                throw (cause instanceof RuntimeException) ? (RuntimeException) cause : new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void addReceivingListener(Object listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removeReceivingListener(Object listener) {
        mListeners.remove(listener);
    }

    public Object getSendingListener() {
        return mSendingListener;
    }
}
