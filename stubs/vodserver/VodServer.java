/*
 * Answers each HTTP request by taking the object's lock in handle, letting route choose a helper
 * by the request path, and writing back that helper's JSON or the PNG bytes. The helpers read the
 * catalogue parsed in the constructor and the article map built from it. Under that same lock they
 * change the in-memory bookmarks, positions, tickets, terminals, subscriptions and error logs. A
 * null result goes out as 404, a Refusal with its own status, and any other exception as 500,
 * while the error objects the helpers build themselves go out as 200 with an "error" key. start
 * must run before getBaseUrl and before any request, because it turns the catalogue's relative
 * cover paths into URLs on the bound port.
 */
package vodserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the VOD back end (catalogue API, user API, billing and DRM licence server) that the
 * app reaches through VodeUrls.vodBaseUrl; its config.json points every other URL at this server.
 * It serves the catalogue file stubs/vodserver/catalogue.json on 127.0.0.1. Bookmarks, play
 * positions, terminals, tickets and error reports are kept in memory. Billing answers unpaid until
 * the caller's own code calls setPaid(true); the licence URL it hands out always refuses.
 * userInfo answers for the account whose wassup cookie the app sends, as the sign-in stand-in at
 * the address the app is given (the system property com.orange.authentication.URI) names it.
 */
public class VodServer {
	public static final String DEFAULT_CATALOGUE = "stubs/vodserver/catalogue.json";

	/** The one image served for every cover and banner: a plain slate-blue 16:9 PNG. */
	private static final byte[] PLACEHOLDER = placeholder();

	private final JSONObject catalogue;
	private final Map<String, JSONObject> articles = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> bookmarks = new LinkedHashMap<String, String>();
	private final Map<String, String> positions = new LinkedHashMap<String, String>();
	private final List<JSONObject> tickets = new ArrayList<JSONObject>();
	private final List<String> terminals = new ArrayList<String>();
	private final List<String> subscriptions = new ArrayList<String>();
	private final List<Map<String, String>> errorLogs = new ArrayList<Map<String, String>>();
	private HttpServer server;
	private int nextId = 1;
	private boolean paid;

	public VodServer(File catalogueFile) throws IOException, JSONException {
		catalogue = new JSONObject(new String(Files.readAllBytes(catalogueFile.toPath()), "UTF-8"));
		JSONObject all = catalogue.getJSONObject("articles");
		for (Iterator<String> it = all.keys(); it.hasNext(); ) {
			String id = it.next();
			articles.put(id, all.getJSONObject(id));
		}
	}

	public VodServer() throws IOException, JSONException {
		this(new File(DEFAULT_CATALOGUE));
	}

	/** Runs the server alone: VodServer [port] (0 or none picks a free port). */
	public static void main(String[] args) throws Exception {
		VodServer server = new VodServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("VOD back end at " + server.getBaseUrl());
	}

	public synchronized VodServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		try {
			// The catalogue names its images by path; the app is given them on this server.
			List<JSONObject> owners = new ArrayList<JSONObject>(articles.values());
			JSONObject categories = catalogue.getJSONObject("categories");
			for (Iterator<String> it = categories.keys(); it.hasNext(); ) {
				owners.add(categories.getJSONObject(it.next()));
			}
			for (JSONObject owner : owners) {
				JSONArray covers = owner.getJSONArray("covers");
				for (int i = 0; i < covers.length(); i++) {
					String url = covers.getJSONObject(i).getString("url");
					if (url.startsWith("/")) {
						covers.getJSONObject(i).put("url", getBaseUrl() + url);
					}
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return this;
	}

	/** Not under the lock: stopping waits for a request being answered, which takes the lock. */
	public void stop() {
		HttpServer running;
		synchronized (this) {
			running = server;
			server = null;
		}
		if (running != null) {
			running.stop(0);
		}
	}

	/** The value for VodeUrls.vodBaseUrl. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Billing: orders are refused as unpaid unless this is set by the caller. */
	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	/**
	 * The user that userInfo answers (line, TV, rights), which the catalogue's "accounts" change for
	 * their account; a test may change it, e.g. a line without a set-top box.
	 */
	public synchronized JSONObject getUser() throws JSONException {
		return catalogue.getJSONObject("user");
	}

	public synchronized List<Map<String, String>> getErrorLogs() {
		return new ArrayList<Map<String, String>>(errorLogs);
	}

	public synchronized String getPosition(String playId) {
		return positions.get(playId);
	}

	/** The push notification subscriptions the app holds on the notification platform. */
	public synchronized List<String> getSubscriptions() {
		return new ArrayList<String>(subscriptions);
	}

	public synchronized List<String> getTerminals() {
		return new ArrayList<String>(terminals);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object reply;
		String type = "application/json; charset=utf-8";
		try {
			synchronized (this) {
				reply = route(exchange);
			}
			if (reply == PLACEHOLDER) {
				type = "image/png";
			}
			if (reply == null) {
				status = 404;
				reply = error("not found: " + exchange.getRequestURI().getPath());
			}
		} catch (Refusal r) {
			status = r.status;
			reply = error(r.getMessage());
		} catch (Exception e) {
			status = 500;
			reply = error(String.valueOf(e));
		}
		byte[] body = reply == PLACEHOLDER ? PLACEHOLDER : reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object route(HttpExchange exchange) throws Exception {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = parseForm(readBody(exchange));
		String[] seg = path.replaceAll("^/+|/+$", "").split("/");
		if (path.equals("/media/vode2/config.json")) {
			return config();
		}
		if (path.startsWith("/completion")) {
			return completion(query.get("query"));
		}
		if (path.equals("/amp_generic/getService")) {
			return notifications(query.get("action"), form.get("subscription"));
		}
		if (path.startsWith("/images/")) {
			return PLACEHOLDER;
		}
		if (path.equals("/licence")) {
			throw new Refusal(403, "licence refused");
		}
		// /vod-webapp/v2/VODEW/...
		if (seg.length < 4 || !seg[0].equals("vod-webapp") || !seg[1].equals("v2") || !seg[2].equals("VODEW")) {
			return null;
		}
		String[] s = new String[seg.length - 3];
		System.arraycopy(seg, 3, s, 0, s.length);
		if (s[0].equals("universes") && s.length == 3 && s[2].equals("preview")) {
			return preview(s[1]);
		}
		if (s[0].equals("universes") && s.length == 3 && s[2].equals("herozone")) {
			return herozone(s[1]);
		}
		if (s[0].equals("universes") && s.length == 4 && s[2].equals("categories")) {
			return category(s[3], true);
		}
		if (s[0].equals("catalogs") && s.length == 4) {
			return details(s[1], s[2], s[3]);
		}
		if (s[0].equals("search")) {
			return search(query.get("query"));
		}
		if (s[0].equals("user") && s.length == 2 && s[1].equals("userInfo")) {
			return response(userInfo(exchange.getRequestHeaders().get("Cookie")));
		}
		if (s[0].equals("user") && s.length >= 2) {
			return user(method, s, query, form);
		}
		return null;
	}

	/** The user with the changes the catalogue's "accounts" give for the account of the wassup cookie among cookies. */
	private JSONObject userInfo(List<String> cookies) throws Exception {
		JSONObject user = catalogue.getJSONObject("user");
		String signIn = System.getProperty("com.orange.authentication.URI");
		Matcher wassup = Pattern.compile("(?:^|;)\\s*wassup=([^;]*)").matcher(cookies == null ? "" : String.join(";", cookies));
		if (signIn == null || !wassup.find()) {
			return user;
		}
		HttpURLConnection call = (HttpURLConnection) new URL(signIn + "WT/userinfo?serv=VOD-EW&info=uid&wt-renew=0").openConnection();
		call.setRequestProperty("Cookie", "wassup=" + wassup.group(1));
		if (call.getResponseCode() != 200) {
			return user;
		}
		Matcher uid = Pattern.compile("name=\"uid\" value=\"([^\"]*)\"").matcher(new String(call.getInputStream().readAllBytes(), "UTF-8"));
		JSONObject changes = uid.find() ? catalogue.getJSONObject("accounts").optJSONObject(uid.group(1)) : null;
		if (changes == null) {
			return user;
		}
		JSONObject account = new JSONObject(user.toString());
		for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
			String name = it.next();
			account.put(name, changes.get(name));
		}
		return account;
	}

	private Object user(String method, String[] s, Map<String, String> query, Map<String, String> form) throws Exception {
		String what = s[1];
		if (what.equals("networkInfo")) {
			return response(new JSONObject().put("inAllowedCountry", catalogue.getJSONObject("user").getBoolean("inAllowedCountry")));
		}
		if (what.equals("bookmarks")) {
			return bookmarks(method, s.length > 2 ? s[2] : null, form);
		}
		if (what.equals("playablevideos") && s.length == 3) {
			if (method.equals("PUT")) {
				if (form.get("position") == null) {
					throw new Refusal(400, "position missing");
				}
				positions.put(s[2], form.get("position"));
				return response("position saved");
			}
			return play(s[2], query.get("uniqueId"), query.get("statsId"));
		}
		if (what.equals("trailers") && s.length == 3) {
			return trailer(s[2], query.get("terminalModel"));
		}
		if (what.equals("error") && s.length == 3 && s[2].equals("log") && method.equals("POST")) {
			errorLogs.add(form);
			return response("logged");
		}
		if (what.equals("terminals")) {
			if (s.length == 3 && s[2].equals("model")) {
				if (query.get("terminalModel") == null || query.get("terminalModel").isEmpty()) {
					return error("terminal model missing");
				}
				return response(new JSONObject().put("model", query.get("terminalModel")));
			}
			String terminal = form.get("uniqueId");
			if (terminal == null || terminal.isEmpty()) {
				return error("terminal id missing");
			}
			if (!terminals.contains(terminal)) {
				terminals.add(terminal);
			}
			return response(new JSONObject().put("result", true));
		}
		if (what.equals("tickets")) {
			return response(new JSONArray(tickets));
		}
		if (what.equals("orders")) {
			if (s.length == 3 && s[2].equals("paymentInfo")) {
				return response(new JSONObject().put("prepaidCharge", "0.0").put("postpaidCharge", query.get("price"))
						.put("balance", "0.0").put("situation", paid ? "OK" : "unpaid"));
			}
			return order(form);
		}
		return null;
	}

	/** The push notification platform (VodeUrls.ampBaseUrl = getBaseUrl() + "/amp_generic"). */
	private JSONObject notifications(String action, String subscription) throws Exception {
		if ("manageSubscriptions".equals(action) && subscription != null) {
			if (!subscriptions.contains(subscription)) {
				subscriptions.add(subscription);
			}
		} else if ("unsubscribeAll".equals(action)) {
			subscriptions.clear();
		} else if (!"getSubscriptions".equals(action)) {
			throw new Refusal(400, "unknown action " + action);
		}
		return response(new JSONArray(subscriptions));
	}

	private JSONObject config() throws JSONException {
		String base = getBaseUrl();
		JSONObject params = new JSONObject().put("highlight", "highlights").put("bookmark", "bookmarks")
				.put("userInfo", "userInfo").put("user", "user").put("details", "details").put("season", "seasons")
				.put("video", "videos").put("herozone", "herozone").put("category", "categories")
				.put("universe", "universes").put("catalog", "catalogs").put("application", "VODEW")
				.put("restriction", "v2").put("networkInfo", "networkInfo").put("media", "media").put("vode", "vode2")
				.put("stbUrl", "videoStbUrl").put("search", "search").put("catalogId", "catalogId")
				.put("query", "query").put("ORANGECAST_FIRSTLAUNCH_DELAY", 5);
		JSONObject config = new JSONObject().put("webApp", "vod-webapp").put("baseUrl", base).put("wt", base)
				.put("wtSecure", base).put("authentsdkenv", "preprod").put("completion", base + "/completion/?")
				.put("SeekUpdateFrequency", 10)
				.put("useragent", new JSONObject().put("prefix", "AppliVODE").put("separator", "_"))
				.put("deeplink", new JSONObject().put("otvpready", false).put("ForceUpdateAndroid", "0.0"))
				.put("request_params", params);
		return new JSONObject().put("config", config);
	}

	private JSONObject preview(String universe) throws Exception {
		JSONObject u = universe(universe);
		JSONArray categories = new JSONArray();
		JSONArray ids = u.getJSONArray("categories");
		for (int i = 0; i < ids.length(); i++) {
			categories.put(category(ids.getString(i), false).getJSONObject("response"));
		}
		return response(new JSONObject().put("id", universe).put("type", "UNIVERSE").put("categories", categories));
	}

	private JSONObject herozone(String universe) throws Exception {
		return response(new JSONObject().put("items", list(universe(universe).getJSONArray("herozone"))));
	}

	/** A category with its highlights and articles; withSubs adds its sub-categories (without theirs). */
	private JSONObject category(String id, boolean withSubs) throws Exception {
		JSONObject all = catalogue.getJSONObject("categories");
		if (!all.has(id)) {
			throw new Refusal(404, "unknown category " + id);
		}
		JSONObject c = all.getJSONObject(id);
		JSONArray formats = new JSONArray().put("COVER").put(c.getString("favoriteCoverFormat"));
		JSONArray subs = new JSONArray();
		if (withSubs) {
			JSONArray ids = c.getJSONArray("categories");
			for (int i = 0; i < ids.length(); i++) {
				subs.put(category(ids.getString(i), false).getJSONObject("response"));
			}
		}
		JSONObject reply = new JSONObject().put("id", id).put("type", "CATEGORY")
				.put("nbArticles", c.getJSONArray("articles").length()).put("nature", c.getString("nature"))
				.put("name", c.getString("name")).put("title", c.getString("title")).put("covers", c.getJSONArray("covers"))
				.put("highlights", new JSONObject().put("items", list(c.getJSONArray("highlights")))
						.put("availableCoverFormats", formats).put("favoriteCoverFormat", c.getString("favoriteCoverFormat")))
				.put("articles", new JSONObject().put("items", list(c.getJSONArray("articles")))
						.put("availableCoverFormats", formats))
				.put("categories", subs);
		return response(reply);
	}

	private JSONObject details(String catalogId, String kind, String id) throws Exception {
		JSONObject article = articles.get(id);
		boolean season = kind.equals("seasons");
		if (article == null || !catalogId.equals(article.getJSONObject("catalog").getString("id"))
				|| season != article.getString("type").equals("SEASON")) {
			return error(new JSONObject().put("message", "article not found").put("stackTrace", ""));
		}
		JSONObject copy = new JSONObject(article.toString());
		if (season) {
			copy.put("episodes", list(catalogue.getJSONObject("seasons").getJSONArray(id)));
		}
		return response(copy);
	}

	/** Articles whose title, genre, actors or directors contain every word of the query, per catalog. */
	private JSONObject search(String query) throws Exception {
		if (query == null || query.trim().isEmpty()) {
			throw new Refusal(400, "query missing");
		}
		String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
		Map<String, JSONArray> byCatalog = new LinkedHashMap<String, JSONArray>();
		for (String catalogId : new String[]{"2424VIDEO", "SVODLBPLAY", "ESTTVQW"}) {
			byCatalog.put(catalogId, new JSONArray());
		}
		for (JSONObject article : articles.values()) {
			String text = (article.optString("title") + " " + article.optString("kind") + " "
					+ article.optJSONArray("actors") + " " + article.optJSONArray("directors")).toLowerCase(Locale.ROOT);
			boolean all = true;
			for (String word : words) {
				all &= text.contains(word);
			}
			if (all) {
				byCatalog.get(article.getJSONObject("catalog").getString("id")).put(article);
			}
		}
		JSONArray reply = new JSONArray();
		for (Map.Entry<String, JSONArray> entry : byCatalog.entrySet()) {
			reply.put(new JSONObject().put("catalog", new JSONObject().put("id", entry.getKey())).put("results", entry.getValue()));
		}
		return response(reply);
	}

	/** Words of the titles that start with the typed text. */
	private JSONObject completion(String prefix) throws JSONException {
		TreeSet<String> words = new TreeSet<String>();
		String p = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
		for (JSONObject article : articles.values()) {
			for (String word : article.optString("title").split("[^\\p{L}\\p{N}]+")) {
				if (!p.isEmpty() && word.toLowerCase(Locale.ROOT).startsWith(p)) {
					words.add(word);
				}
			}
		}
		JSONArray results = new JSONArray();
		for (String word : words) {
			results.put(new JSONObject().put("value", word));
		}
		return new JSONObject().put("results", results);
	}

	private JSONObject bookmarks(String method, String bookmarkId, Map<String, String> form) throws Exception {
		if (method.equals("GET")) {
			JSONArray normal = new JSONArray();
			for (Map.Entry<String, String> entry : bookmarks.entrySet()) {
				normal.put(new JSONObject().put("bookmarkId", entry.getKey()).put("article", articles.get(entry.getValue())));
			}
			return response(new JSONObject().put("normal", normal));
		}
		if (method.equals("POST")) {
			String articleId = form.get("articleId");
			if (articleId == null || !articles.containsKey(articleId)) {
				return error(new JSONObject().put("message", "unknown article " + articleId).put("stackTrace", ""));
			}
			for (Map.Entry<String, String> entry : bookmarks.entrySet()) {
				if (entry.getValue().equals(articleId)) {
					return response(new JSONObject().put("bookmarkId", entry.getKey()).put("result", true));
				}
			}
			String id = String.valueOf(nextId++);
			bookmarks.put(id, articleId);
			return response(new JSONObject().put("bookmarkId", id).put("result", true));
		}
		if (method.equals("DELETE") && bookmarkId != null) {
			if (bookmarks.remove(bookmarkId) == null) {
				return error(new JSONObject().put("message", "unknown bookmark " + bookmarkId).put("stackTrace", ""));
			}
			return response(new JSONObject().put("result", "true"));
		}
		return null;
	}

	/** Answers the stream of an offer; a TVOD or EST offer needs a ticket from a paid order. */
	private JSONObject play(String offerId, String uniqueId, String statsId) throws Exception {
		JSONObject offer = findOffer(offerId);
		if (offer == null) {
			return error("unknown offer " + offerId);
		}
		if (!offer.getString("type").equals("PASS") && findTicket(offerId) == null) {
			return error("offer " + offerId + " not purchased");
		}
		String position = positions.containsKey(offerId) ? positions.get(offerId) : "0";
		return response(new JSONObject().put("streamUrl", getBaseUrl() + "/streams/" + offerId + "/manifest.ism")
				.put("licenseRetrievalURL", getBaseUrl() + "/licence").put("drmToken", "token-" + uniqueId)
				.put("timecode", position));
	}

	private JSONObject trailer(String playId, String terminalModel) throws Exception {
		for (JSONObject article : articles.values()) {
			JSONArray trailers = article.optJSONArray("trailers");
			for (int i = 0; trailers != null && i < trailers.length(); i++) {
				JSONObject trailer = trailers.getJSONObject(i);
				if (trailer.getString("playId").equals(playId)) {
					if (!trailer.getJSONArray("terminalModels").toString().contains("\"" + terminalModel + "\"")) {
						return error("trailer " + playId + " not available on " + terminalModel);
					}
					return response(new JSONObject().put("streamUrl", getBaseUrl() + "/streams/" + playId + "/trailer.ism"));
				}
			}
		}
		return error("unknown trailer " + playId);
	}

	/** Billing: refused as unpaid unless setPaid(true) was called; a paid order makes a ticket. */
	private JSONObject order(Map<String, String> form) throws Exception {
		String offerId = form.get("commercializationId");
		JSONObject offer = offerId == null ? null : findOffer(offerId);
		if (offer == null) {
			return error(new JSONObject().put("message", "unknown offer " + offerId).put("stackTrace", ""));
		}
		if (!paid) {
			return error(new JSONObject().put("code", "PAYMENT_REFUSED").put("message", "payment refused: unpaid"));
		}
		String orderId = "ORDER-" + nextId++;
		JSONObject ticket = new JSONObject().put("id", orderId).put("playId", offerId)
				.put("maxWatchingDate", System.currentTimeMillis() + 48L * 3600 * 1000)
				.put("video", articles.get(offer.getString("articleId")));
		tickets.add(ticket);
		return response(new JSONObject().put("orderId", orderId).put("result", true));
	}

	private JSONObject findTicket(String offerId) throws JSONException {
		for (JSONObject ticket : tickets) {
			if (ticket.getString("playId").equals(offerId)) {
				return ticket;
			}
		}
		return null;
	}

	/** The commercialization with this id, with the id of its article added. */
	private JSONObject findOffer(String offerId) throws JSONException {
		for (JSONObject article : articles.values()) {
			JSONArray masters = article.getJSONArray("masters");
			for (int i = 0; i < masters.length(); i++) {
				JSONArray offers = masters.getJSONObject(i).getJSONArray("commercializations");
				for (int j = 0; j < offers.length(); j++) {
					if (offers.getJSONObject(j).getString("id").equals(offerId)) {
						return new JSONObject(offers.getJSONObject(j).toString()).put("articleId", article.getString("id"));
					}
				}
			}
		}
		return null;
	}

	private JSONObject universe(String universe) throws Exception {
		JSONObject all = catalogue.getJSONObject("universes");
		if (!all.has(universe)) {
			throw new Refusal(404, "unknown universe " + universe);
		}
		return all.getJSONObject(universe);
	}

	private JSONArray list(JSONArray ids) throws JSONException {
		JSONArray items = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			items.put(articles.get(ids.getString(i)));
		}
		return items;
	}

	private static byte[] placeholder() {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new java.awt.Color(0x44, 0x5E, 0x8C));
		g.fillRect(0, 0, 160, 90);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return png.toByteArray();
	}

	private static JSONObject response(Object value) throws JSONException {
		return new JSONObject().put("response", value);
	}

	private static JSONObject error(Object value) {
		try {
			return new JSONObject().put("error", value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static class Refusal extends Exception {
		final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
