/*
 * Opens HTTPS connections for SecureConnectionManager. When a context is available, each call to
 * updateSecureConnection loads a BKS trust store from a raw resource, builds an SSL socket factory
 * with strict hostname checking on it, and registers it as the "https" scheme on port 443. It then
 * hands the connection to the default operator with the target port resolved through that scheme.
 * Checked key-store and TLS errors are rethrown as IOException.
 */
package com.orange.authentication.manager;

import com.orange.authentication.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.HttpHost;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

class SecureConnectionOperator extends DefaultClientConnectionOperator {

	final SecureConnectionManager connectionManager;

	SecureConnectionOperator(SecureConnectionManager connectionManager, SchemeRegistry registry) {
		super(registry);
		this.connectionManager = connectionManager;
	}

	public void updateSecureConnection(OperatedClientConnection connection, HttpHost host, HttpContext context, HttpParams params) throws IOException {
		Scheme scheme = null;
		// Without a context, no trust store can be loaded, so the scheme already registered for
		// the host is used instead.
		if (connectionManager.factory.context != null) {
			InputStream inputStream = null;
			try {
				// Trust store bundled as a raw resource
				KeyStore trusted = KeyStore.getInstance("BKS");
				inputStream = connectionManager.factory.context.getResources().openRawResource(R.raw.labkeystore);
				// Any key-store, certificate or key error raised here, or in the socket factory
				// constructor, ends in the catch blocks below and is rethrown as an IOException.
				trusted.load(inputStream, "<keystore-password>".toCharArray());
				SSLSocketFactory sslSocketFactory = new SSLSocketFactory(trusted);
				scheme = new Scheme("https", sslSocketFactory, 443);
				sslSocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
				// Registering under the same name replaces the previous "https" scheme. This
				// happens on every call, so the trust store is read again for each secure
				// connection.
				schemeRegistry.register(scheme);
			} catch (KeyStoreException e) {
				e.printStackTrace();
				throw new IOException(e.getMessage(), e);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				throw new IOException(e.getMessage(), e);
			} catch (CertificateException e) {
				e.printStackTrace();
				throw new IOException(e.getMessage(), e);
			} catch (KeyManagementException e) {
				e.printStackTrace();
				throw new IOException(e.getMessage(), e);
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
				throw new IOException(e.getMessage(), e);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}

		} else {
			scheme = schemeRegistry.getScheme(host);
		}
		// resolvePort replaces -1 with the scheme's default. For example, a host given without a
		// port resolves to 443, so the superclass always receives an explicit port.
		super.updateSecureConnection(connection, new HttpHost(host.getHostName(), scheme.resolvePort(host.getPort()), host.getSchemeName()), context,
				params);
	}
}
