/*
 * Stand-in for the sign-in (USSO) server that the sign-in library com.orange.authentication talks
 * to: WT/userinfo (login with password, implicit logins, re-login with the wassup cookie) and the
 * OTP endpoints (send a code by "SMS", check it); the VOD back-end stand-in asks WT/userinfo with
 * wt-renew=0 which account a user's cookie is, leaving that session as it is. It checks the
 * accounts listed in stubs/signin/accounts.txt. It listens on 127.0.0.1 only; the library reaches it through its "URI"
 * parameter. The SMS it would send is kept in an outbox (getSentCode).
 */
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInServer {

    public static final String ACCOUNTS_FILE = "stubs/signin/accounts.txt";

    private static final long DAY_MS = 24L * 3600 * 1000;
    /** Lifetime of a cookie asked as long term (wt-cvt=4), and of any other cookie. */
    private static final long LONG_COOKIE_MS = 365 * DAY_MS;
    private static final long SESSION_COOKIE_MS = DAY_MS;
    private static final long CODE_MS = 5 * 60 * 1000L;

    static final class Account {
        String uid;
        int type;
        String email;
        String msisdn;
        String password;
        String firstName;
        String lastName;
        String line;
    }

    private final List<Account> mAccounts = new ArrayList<Account>();
    private final Map<String, String> mSharedKeys = new HashMap<String, String>();
    private final Set<String> mBlacklist = new HashSet<String>();
    /** Cookie value to account, with the cookie's expiry. */
    private final Map<String, Account> mSessions = new ConcurrentHashMap<String, Account>();
    private final Map<String, Long> mSessionExpiry = new ConcurrentHashMap<String, Long>();
    /** Pending OTP codes by msisdn, with their expiry. */
    private final Map<String, String> mCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, Long> mCodeExpiry = new ConcurrentHashMap<String, Long>();
    /** The SMS outbox: last code sent to each msisdn. */
    private final Map<String, String> mSentCodes = new ConcurrentHashMap<String, String>();
    private final SecureRandom mRandom = new SecureRandom();
    private HttpServer mServer;

    public SignInServer() throws IOException {
        this(new File(ACCOUNTS_FILE));
    }

    public SignInServer(File accountsFile) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(accountsFile), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                if ("account".equals(f[0])) {
                    Account a = new Account();
                    a.uid = f[1];
                    a.type = Integer.parseInt(f[2]);
                    a.email = f[3];
                    a.msisdn = f[4];
                    a.password = f[5];
                    a.firstName = f[6];
                    a.lastName = f[7];
                    a.line = f[8];
                    mAccounts.add(a);
                } else if ("service".equals(f[0])) {
                    mSharedKeys.put(f[1], f[2]);
                } else if ("blacklist".equals(f[0])) {
                    mBlacklist.add(f[1]);
                }
            }
        } finally {
            reader.close();
        }
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL, ending with '/'. */
    public String start() throws IOException {
        return start(0);
    }

    public String start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/WT/userinfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    userInfo(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.createContext("/otp/bin/otp.cgi", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    otp(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
        return getUrl();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** @return the last OTP code sent by SMS to msisdn, or null. */
    public String getSentCode(String msisdn) {
        return mSentCodes.get(msisdn);
    }

    // ----- WT/userinfo -----

    private void userInfo(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (!mSharedKeys.containsKey(query.get("serv"))) {
            reply(exchange, 403, "text/xml", "<error code=\"UNKNOWN_SERVICE\"/>");
            return;
        }
        String oldCookie = null;
        boolean check = false;
        Account account;
        String login = query.containsKey("wt-email") ? query.get("wt-email") : query.get("wt-msisdn");
        if (login != null) {
            account = findByLogin(login);
            if (account == null || !account.password.equals(query.get("wt-pwd"))) {
                reply(exchange, 401, "text/xml", "<error code=\"BAD_LOGIN_OR_PASSWORD\"/>");
                return;
            }
        } else if (query.containsKey("wt-idcoll")) {
            account = findByLine(clientAddress(exchange));
        } else {
            // a cookie of a live session first, then the line the request comes from; a service
            // checking the cookie a user sent it (wt-renew=0) asks for that cookie's account alone
            oldCookie = cookie(exchange, "wassup");
            check = "0".equals(query.get("wt-renew"));
            account = (oldCookie != null && isLive(oldCookie)) ? mSessions.get(oldCookie) : null;
            if (account == null && !check) {
                account = findByLine(clientAddress(exchange));
            }
        }
        if (account == null) {
            reply(exchange, 401, "text/xml", "<error code=\"NOT_RECOGNISED\"/>");
            return;
        }
        // each answer but a check opens a session with a new cookie; a renewed one replaces the old
        long expiry;
        String cookie;
        if (check) {
            expiry = mSessionExpiry.get(oldCookie);
            cookie = oldCookie;
        } else {
            if (oldCookie != null) {
                mSessions.remove(oldCookie);
                mSessionExpiry.remove(oldCookie);
            }
            expiry = System.currentTimeMillis() + ("4".equals(query.get("wt-cvt")) ? LONG_COOKIE_MS : SESSION_COOKIE_MS);
            cookie = openSession(account, expiry);
        }

        Map<String, String> values = fields(account, query.containsKey("wt-mco") ? query.get("wt-mco").replace("MCO=", "") : "OFR");
        values.put("cooses", cookie);
        values.put("wct", query.containsKey("wt-cvt") ? query.get("wt-cvt") : "1");
        values.put("wvd", format("yyyyMMddHHmmss", expiry));
        values.put("aol", "1");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<userinfo>\n");
        List<String> asked = query.containsKey("info") ? Arrays.asList(query.get("info").split(",")) : new ArrayList<String>(values.keySet());
        for (String name : asked) {
            if (values.containsKey(name)) {
                String value = values.get(name).isEmpty() ? "UNAVAILABLE" : values.get(name);
                xml.append("  <ident name=\"").append(name).append("\" value=\"").append(escape(value)).append("\"/>\n");
            }
        }
        xml.append("</userinfo>\n");
        if (!check) {
            exchange.getResponseHeaders().add("Set-Cookie", "wassup=" + cookie + "; expires=" + format("EEE, dd-MMM-yyyy HH:mm:ss z", expiry)
                    + "; path=/; domain=" + cookieDomain(exchange));
        }
        reply(exchange, 200, "text/xml; charset=utf-8", xml.toString());
    }

    private Map<String, String> fields(Account account, String mco) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("ufn", account.firstName);
        values.put("uln", account.lastName);
        values.put("uit", Integer.toString(account.type));
        values.put("uid", account.uid);
        values.put("uip", "");
        values.put("ulo", account.email);
        values.put("uem", account.email);
        values.put("msisdn", account.msisdn);
        values.put("dsn", account.firstName + " " + account.lastName);
        values.put("mco", mco);
        values.put("lang", "fr");
        values.put("uidpm", "");
        values.put("ucs", "0");
        values.put("spr", "0");
        values.put("usc", "");
        values.put("wrt", "");
        values.put("pulo", account.email.isEmpty() ? account.msisdn : account.email);
        values.put("ispr", "0");
        values.put("ise2", "");
        values.put("sau", "0");
        return values;
    }

    // ----- OTP -----

    private void otp(HttpExchange exchange) throws IOException {
        boolean verify = exchange.getRequestURI().getPath().contains("/Verify");
        Map<String, String> form = parse(readBody(exchange.getRequestBody()));
        String msisdn = form.get("msisdn");
        String service = form.get("service");
        String code = form.get("code");
        String key = mSharedKeys.get(service);
        String error = null;
        if (msisdn == null || msisdn.isEmpty()) {
            error = "ERR_MISSING_MSISDN";
        } else if (form.get("t") == null) {
            error = "ERR_MISSING_TIMESTAMP";
        } else if (form.get("signature") == null) {
            error = "ERR_MISSING_SIGNATURE";
        } else if (key == null || !md5(key + "-" + service + "-" + msisdn + "-" + (verify && code != null ? code + "-" : "") + form.get("t"))
                .equals(form.get("signature"))) {
            error = "ERR_BAD_SIGNATURE";
        } else if (mBlacklist.contains(msisdn)) {
            error = "ERR_BLACKLISTED";
        } else if (findByLogin(msisdn) == null) {
            error = "ERR_UNKNOWN_MSISDN";
        } else if (verify && (code == null || code.isEmpty())) {
            error = "ERR_MISSING_CODE";
        } else if (verify && (!mCodes.containsKey(msisdn) || mCodeExpiry.get(msisdn) < System.currentTimeMillis())) {
            error = "ERR_CODE_EXPIRED";
        } else if (verify && !mCodes.get(msisdn).equals(code)) {
            error = "ERR_INVALID_CODE";
        }
        if (error != null) {
            reply(exchange, 200, "application/json", "{\"status\":0,\"error\":\"" + error + "\"}");
        } else if (!verify) {
            String newCode = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
            mCodes.put(msisdn, newCode);
            mCodeExpiry.put(msisdn, System.currentTimeMillis() + CODE_MS);
            mSentCodes.put(msisdn, newCode);
            reply(exchange, 200, "application/json", "{\"status\":1}");
        } else {
            mCodes.remove(msisdn);
            mCodeExpiry.remove(msisdn);
            Account account = findByLogin(msisdn);
            long expiry = System.currentTimeMillis() + LONG_COOKIE_MS;
            String cookie = openSession(account, expiry);
            StringBuilder json = new StringBuilder("{\"status\":1");
            for (Map.Entry<String, String> e : fields(account, "OFR").entrySet()) {
                String value = e.getValue().isEmpty() ? "UNAVAILABLE" : e.getValue();
                boolean number = e.getKey().equals("uit") || e.getKey().equals("spr");
                json.append(",\"").append(e.getKey()).append("\":").append(number ? value : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
            }
            json.append(",\"cooses\":\"").append(cookie).append(";expires=").append(format("EEE, dd MMM yyyy HH:mm:ss zzz", expiry)).append("\"}");
            reply(exchange, 200, "application/json", json.toString());
        }
    }

    // ----- helpers -----

    private String openSession(Account account, long expiry) {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder cookie = new StringBuilder();
        for (byte b : bytes) {
            cookie.append(String.format("%02X", b & 0xFF));
        }
        mSessions.put(cookie.toString(), account);
        mSessionExpiry.put(cookie.toString(), expiry);
        return cookie.toString();
    }

    private boolean isLive(String cookie) {
        Long expiry = mSessionExpiry.get(cookie);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private Account findByLogin(String login) {
        for (Account a : mAccounts) {
            if (login.equalsIgnoreCase(a.email) || login.equals(a.msisdn)) {
                return a;
            }
        }
        return null;
    }

    private Account findByLine(String address) {
        for (Account a : mAccounts) {
            if (!a.line.isEmpty() && a.line.equals(address)) {
                return a;
            }
        }
        return null;
    }

    /** The box address a test platform names in WT_Hack_Client-IP, else the peer's address. */
    private static String clientAddress(HttpExchange exchange) {
        String hack = exchange.getRequestHeaders().getFirst("WT_Hack_Client-IP");
        return hack != null ? hack : exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] nv = part.trim().split("=", 2);
                    if (nv.length == 2 && nv[0].equals(name)) {
                        return nv[1];
                    }
                }
            }
        }
        return null;
    }

    /** "." and the last two labels of the requested host, as the library sets its cookie. */
    private static String cookieDomain(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "127.0.0.1" : host.replaceAll(":\\d+$", "");
        String[] labels = host.split("\\.");
        return "." + (labels.length > 2 ? labels[labels.length - 2] + "." + labels[labels.length - 1] : host);
    }

    private static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                if (!pair.isEmpty()) {
                    String[] nv = pair.split("=", 2);
                    values.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
                }
            }
        }
        return values;
    }

    private static String readBody(InputStream in) throws IOException {
        StringBuilder body = new StringBuilder();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.append(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
        }
        return body.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String format(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Runs the stand-in on its own: SignInServer [port]. */
    public static void main(String[] args) throws IOException {
        SignInServer server = new SignInServer();
        System.out.println("Sign-in stand-in at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
