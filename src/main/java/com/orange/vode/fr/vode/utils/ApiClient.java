package com.orange.vode.fr.vode.utils;

import android.content.Context;

import com.android.toolbox.Logger;
import com.orange.vode.fr.vode.auth.LoginUtils;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.auth.SessionStore;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's HTTP client for the VOD back end: every call answers the reply body as a JSONObject,
 * or null when the request or the parse fails. An error status still answers its body, since the
 * back end puts its "error" object there.
 */
public class ApiClient {
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;
	public static final int METHOD_DELETE = 2;
	public static final int METHOD_PUT = 3;
	private static final String[] METHODS = {"GET", "POST", "DELETE", "PUT"};
	private static final int TIMEOUT_MS = 15000;

	private static ApiClient instance;

	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	/** A GET, or a POST of the form when one is given. */
	public JSONObject request(Context context, String url, boolean cached, boolean authenticated, List form) {
		return request(context, url, cached, authenticated, form, form == null ? METHOD_GET : METHOD_POST, null);
	}

	public JSONObject getJson(Context context, String url, boolean cached, boolean authenticated, List form) {
		return request(context, url, cached, authenticated, form);
	}

	public JSONObject requestJson(Context context, String url, boolean cached, boolean authenticated, List form) {
		return request(context, url, cached, authenticated, form);
	}

	/** For replies outside the back end's {response, error} envelope, such as completion. */
	public JSONObject requestJsonRaw(Context context, String url, boolean cached, boolean authenticated, List form) {
		return request(context, url, cached, authenticated, form);
	}

	/**
	 * method is one of METHOD_*; a form goes in the body of a POST or PUT and in the query of a
	 * GET or DELETE. An authenticated call sends the stored "wassup" cookie and hands the reply's
	 * headers to SessionManager, which keeps a renewed cookie. responseHeaders, when given,
	 * receives the reply's headers. The cached flag has no effect: replies are never cached.
	 */
	public JSONObject request(Context context, String url, boolean cached, boolean authenticated, List form, int method,
			List responseHeaders) {
		HttpURLConnection connection = null;
		try {
			String body = form == null || form.isEmpty() ? null : URLEncodedUtils.format((List<NameValuePair>) form, "UTF-8");
			boolean inBody = method == METHOD_POST || method == METHOD_PUT;
			String target = body != null && !inBody ? url + (url.contains("?") ? "&" : "?") + body : url;
			connection = (HttpURLConnection) new URL(target).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(METHODS[method]);
			connection.setRequestProperty("Accept", "application/json");
			URI uri = new URI(target);
			List<String> cookies = new ArrayList<String>();
			for (List<String> values : SessionStore.getCookies().get(uri, new java.util.HashMap<String, List<String>>()).values()) {
				cookies.addAll(values);
			}
			if (authenticated && context != null) {
				String cookie = LoginUtils.loadStoredCookie(context);
				if (cookie != null) {
					cookies.add("wassup=" + cookie);
				}
			}
			if (!cookies.isEmpty()) {
				connection.setRequestProperty("Cookie", android.text.TextUtils.join("; ", cookies));
			}
			if (inBody) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			SessionStore.getCookies().put(uri, connection.getHeaderFields());
			Header[] headers = readHeaders(connection);
			if (responseHeaders != null) {
				for (Header header : headers) {
					responseHeaders.add(header);
				}
			}
			if (authenticated) {
				SessionManager.getInstance().updateCookieFromHeaders(headers);
			}
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(bytes.toString("UTF-8"));
		} catch (Exception e) {
			Logger.error("Request failed " + url + " : " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static Header[] readHeaders(HttpURLConnection connection) {
		List<Header> headers = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
			if (entry.getKey() != null) {
				for (String value : entry.getValue()) {
					headers.add(new BasicHeader(entry.getKey(), value));
				}
			}
		}
		return headers.toArray(new Header[0]);
	}
}
