package com.orange.authentication.manager;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;

/**
 * Redirect handler of the clients built by Manager: follows redirects as Apache's default handler
 * does.
 */
final class RedirectHandler extends DefaultRedirectHandler implements org.apache.http.client.RedirectHandler {

    final AbstractHttpClient client;

    RedirectHandler(AbstractHttpClient client) {
        this.client = client;
    }
}
