package com.orange.authentication.manager;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Connection manager of the clients built by Manager: its connections go through
 * SecureConnectionOperator, which uses the factory's context for the bundled trust store.
 */
final class SecureConnectionManager extends ThreadSafeClientConnManager {

    final ConnectionManagerFactory factory;

    SecureConnectionManager(ConnectionManagerFactory factory, HttpParams params, SchemeRegistry registry) {
        super(params, registry);
        this.factory = factory;
    }

    @Override
    protected ClientConnectionOperator createConnectionOperator(SchemeRegistry registry) {
        // Called from the super constructor: the operator reads factory only when it connects.
        return new SecureConnectionOperator(this, registry);
    }
}
