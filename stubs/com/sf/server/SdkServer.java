/*
 * Stand-in for the SDK's own server: a plain HTTP server (JDK com.sun.net.httpserver) on
 * 127.0.0.1 that answers the requests the SDK makes, keeping accounts, tokens, e-mail codes,
 * cancellations, roles and login records in memory.
 *
 * Use:
 *   SdkServer server = SdkServer.start(SdkServer.PORT);   // or start(0) for an ephemeral port
 *   ...                                                    // SdkServer.current() is the running one
 *   SdkServer.stop();
 *   SdkServer.lastEmailCode(email)                         // the mailbox: last code sent to email
 *   server.getSentMail()                                   // every e-mail sent: {address, code}
 * The app's resource strings (res/values/sf_config.xml) point at http://127.0.0.1:18080 (PORT).
 * Run alone: java com.sf.server.SdkServer [port]
 *
 * Every answer is HTTP 200 (404 for an unknown path) with the envelope {code, msg, serverTime, data};
 * code 0 is success.
 * Every request except GET /sdk/domain must carry appID and a sign made with that app's key
 * (SignUtils' rule: drop "sign" and empty values, sort by name, join name=value with '&', append
 * the key, MD5 as lower-case hex); a bad sign is answered with code 1 "sign not matched".
 *
 * Routes can be added from outside (OrderRoutes.install(this) is called at start):
 *   server.route(String path, Function<Map<String, String>, JSONObject> handler)
 * The handler gets the request's parameters (query string and form body joined, sign already
 * checked) and returns the whole answer, made with SdkServer.ok(data) or SdkServer.fail(code, msg).
 * Helpers for routes: checkToken(uid, token), hasUser(uid).
 *
 * Codes: 1 sign not matched, 2 a parameter is missing, 3 bad uid/token, 1001 unknown app,
 * 1002 wrong password, 1007 unknown e-mail, 1008 e-mail already used, 1009 wrong e-mail code,
 * 1011 account already bound to another user, 1018 account deletion under review.
 */
package com.sf.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class SdkServer {

    /** The port the app's settings point at. */
    public static final int PORT = 18080;
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "local-app-key-10001";

    private static SdkServer current;

    private final HttpServer http;
    private final Map<String, Function<Map<String, String>, JSONObject>> routes = new HashMap<>();
    private final Map<String, String> appKeys = new HashMap<>();
    private final JSONObject initConfig;
    private final Random random = new Random();

    // Accounts by uid; bindings "type:accountID" -> uid; tokens uid -> token.
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> bindings = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> mailbox = new HashMap<>();
    private final List<String[]> sentMail = new ArrayList<>();
    private final Map<String, JSONObject> cancellations = new HashMap<>();
    private final Map<String, List<Map<String, String>>> roles = new HashMap<>();
    private final List<JSONObject> loginRecords = new ArrayList<>();
    private int nextUid = 100001;

    private static class Account {
        String uid;
        String name;
        String password;
        long registerTime;
        // account type -> [accountID, loginName], in binding order
        final Map<Integer, String[]> linked = new LinkedHashMap<>();
    }

    private SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "sdk-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::handle);
        appKeys.put(APP_ID, APP_KEY);
        initConfig = defaultInitConfig();
        installUserRoutes();
        OrderRoutes.install(this);
    }

    // ------------------------------------------------------------------ start / stop

    /** Starts a server on port, or an ephemeral one for 0 (stopping one already running). */
    public static synchronized SdkServer start(int port) throws IOException {
        stop();
        SdkServer server = new SdkServer(port);
        server.http.start();
        current = server;
        return server;
    }

    public static synchronized void stop() {
        if (current != null) {
            current.http.stop(0);
            ((java.util.concurrent.ExecutorService) current.http.getExecutor()).shutdownNow();
            current = null;
        }
    }

    public static synchronized SdkServer current() {
        return current;
    }

    /** The last e-mail code sent to this address by the running server, or null. */
    public static synchronized String lastEmailCode(String email) {
        if (current == null) {
            return null;
        }
        synchronized (current) {
            return current.mailbox.get(email);
        }
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("SDK server stand-in on " + server.getBaseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The config /user/init answers with; a test may change it before init. */
    public JSONObject getInitConfig() {
        return initConfig;
    }

    /** The roles submitted for a user, each as the request's parameters. */
    public synchronized List<Map<String, String>> getRoles(String uid) {
        List<Map<String, String>> list = roles.get(uid);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /** Every e-mail sent, oldest first: {address, code}. */
    public synchronized List<String[]> getSentMail() {
        return new ArrayList<>(sentMail);
    }

    public synchronized List<JSONObject> getLoginRecords() {
        return new ArrayList<>(loginRecords);
    }

    /** The deletion {createTime, cancelTime} requested for a user, or null. */
    public synchronized JSONObject getCancellation(String uid) {
        return cancellations.get(uid);
    }

    public synchronized boolean hasUser(String uid) {
        return uid != null && accounts.containsKey(uid);
    }

    public synchronized boolean checkToken(String uid, String token) {
        return uid != null && token != null && token.equals(tokens.get(uid));
    }

    // ------------------------------------------------------------------ routes

    public synchronized void route(String path, Function<Map<String, String>, JSONObject> handler) {
        routes.put(path, handler);
    }

    public static JSONObject ok(Object data) {
        return envelope(0, "ok", data);
    }

    public static JSONObject fail(int code, String msg) {
        return envelope(code, msg, null);
    }

    private static JSONObject envelope(int code, String msg, Object data) {
        try {
            JSONObject answer = new JSONObject();
            answer.put("code", code);
            answer.put("msg", msg);
            answer.put("serverTime", System.currentTimeMillis());
            if (data != null) {
                answer.put("data", data);
            }
            return answer;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject answer;
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            synchronized (this) {
                Function<Map<String, String>, JSONObject> handler = routes.get(path);
                if ("/sdk/domain".equals(path)) {
                    answer = ok(domainConfig());
                } else if (handler == null) {
                    status = 404;
                    answer = fail(2, "unknown path " + path);
                } else if (!appKeys.containsKey(params.get("appID"))) {
                    answer = fail(1001, "unknown app");
                } else if (!sign(params, appKeys.get(params.get("appID"))).equals(params.get("sign"))) {
                    answer = fail(1, "sign not matched");
                } else {
                    answer = handler.apply(params);
                }
            }
        } catch (Exception e) {
            answer = fail(1, "server error: " + e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject domainConfig() throws JSONException {
        String base = getBaseUrl();
        return new JSONObject()
                .put("apiUrl", base)
                .put("retryUrl", base)
                .put("mixUrl", base)
                .put("customerUrl", base + "/customer")
                .put("sslErrorIps", new JSONArray().put("127.0.0.1"))
                .put("unknownHostIps", new JSONArray().put("127.0.0.2"))
                .put("gameDomains", new JSONArray().put("game.local.test").put("game2.local.test"))
                .put("staticDomains", new JSONArray().put("static.local.test").put("static2.local.test"));
    }

    private JSONObject defaultInitConfig() {
        try {
            String base = getBaseUrl();
            return new JSONObject()
                    .put("loginState", 1)
                    .put("emailLoginState", 1)
                    .put("socialLoginState", 1)
                    .put("socialLoginTypes", "1,2,3,4")
                    .put("payState", 1)
                    .put("loginMode", 0)
                    .put("protocolState", 0)
                    .put("userProtocolUrl", base + "/agreement")
                    .put("privacyProtocolUrl", base + "/privacy")
                    .put("customerServiceBaseUrl", base + "/customer")
                    .put("customerServiceJumpUrl", base + "/customer/jump")
                    .put("communityFacebook", base + "/community/facebook")
                    .put("communityDiscord", base + "/community/discord")
                    .put("communityTwitter", base + "/community/twitter")
                    .put("communityINS", base + "/community/instagram")
                    .put("communityLINE", base + "/community/line")
                    .put("googleWebClientId", "local-web-client-id")
                    .put("googleStoreScore", 4.0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void installUserRoutes() {
        route("/user/init", p -> ok(initConfig));
        route("/user/emailCode", p -> {
            String email = p.get("email");
            if (empty(email)) {
                return fail(2, "email is missing");
            }
            mailbox.put(email, String.format("%06d", random.nextInt(1000000)));
            sentMail.add(new String[]{email, mailbox.get(email)});
            return ok(null);
        });
        route("/user/register", p -> {
            String email = p.get("email");
            if (empty(email) || empty(p.get("password"))) {
                return fail(2, "email or password is missing");
            }
            if (bindings.containsKey(key(2, email))) {
                return fail(1008, "email already used");
            }
            if (!takeCode(email, p.get("code"))) {
                return fail(1009, "wrong email code");
            }
            Account account = newAccount(email);
            account.password = p.get("password");
            bind(account, 2, email, email);
            return ok(userData(account, true));
        });
        route("/user/login", p -> {
            Account account = accountOf(2, p.get("email"));
            if (account == null) {
                return fail(1007, "email not exists");
            }
            if (account.password == null || !account.password.equals(p.get("password"))) {
                return fail(1002, "wrong email or password");
            }
            return ok(userData(account, false));
        });
        route("/user/platformLogin", p -> {
            int type = toInt(p.get("accountType"));
            String accountId = p.get("accountID");
            if (type <= 0 || empty(accountId)) {
                return fail(2, "accountType or accountID is missing");
            }
            Account account = accountOf(type, accountId);
            boolean created = account == null;
            if (created) {
                account = newAccount(p.get("loginName"));
                bind(account, type, accountId, p.get("loginName"));
            }
            return ok(userData(account, created));
        });
        route("/user/autoLoginreflushtoken", p -> {
            Account account = userWithToken(p.get("uid"), p.get("token"));
            if (account == null) {
                return fail(3, "token is not valid");
            }
            return ok(userData(account, false));
        });
        route("/user/platformBind", p -> {
            Account account = userWithToken(p.get("uid"), p.get("token"));
            if (account == null) {
                return fail(3, "token is not valid");
            }
            int type = toInt(p.get("accountType"));
            String accountId = p.get("accountID");
            if (type <= 0 || empty(accountId)) {
                return fail(2, "accountType or accountID is missing");
            }
            String owner = bindings.get(key(type, accountId));
            if (owner != null && !owner.equals(account.uid)) {
                return fail(1011, "account already bound");
            }
            bind(account, type, accountId, p.get("loginName"));
            return ok(userData(account, false));
        });
        route("/user/upgrade", p -> {
            Account account = userWithToken(p.get("uid"), p.get("token"));
            if (account == null) {
                return fail(3, "token is not valid");
            }
            String email = p.get("email");
            if (empty(email) || empty(p.get("password"))) {
                return fail(2, "email or password is missing");
            }
            if (bindings.containsKey(key(2, email))) {
                return fail(1008, "email already used");
            }
            if (!takeCode(email, p.get("code"))) {
                return fail(1009, "wrong email code");
            }
            account.password = p.get("password");
            bind(account, 2, email, email);
            return ok(userData(account, false));
        });
        route("/user/detail", p -> {
            Account account = accounts.get(p.get("uid"));
            if (account == null) {
                return fail(3, "unknown user");
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, String[]> entry : account.linked.entrySet()) {
                list.put(json("name", entry.getValue()[1], "accountType", entry.getKey(), "newAccount", 0));
            }
            return ok(list);
        });
        route("/user/resetPassword", p -> {
            String email = p.get("email");
            Account account = accountOf(2, email);
            if (account == null) {
                return fail(1007, "email not exists");
            }
            if (empty(p.get("password"))) {
                return fail(2, "password is missing");
            }
            if (!takeCode(email, p.get("code"))) {
                return fail(1009, "wrong email code");
            }
            account.password = p.get("password");
            return ok(null);
        });
        route("/user/ifcancel", p -> {
            if (!accounts.containsKey(p.get("uid"))) {
                return fail(3, "unknown user");
            }
            if (cancellations.containsKey(p.get("uid"))) {
                return fail(1018, "account deletion under review");
            }
            return ok(deletionTimes());
        });
        route("/user/cancel", p -> {
            Account account = userWithToken(p.get("uid"), p.get("sftoken"));
            if (account == null) {
                return fail(3, "token is not valid");
            }
            if (cancellations.containsKey(account.uid)) {
                return fail(1018, "account deletion under review");
            }
            // A code sent to the request's e-mail confirms the deletion; with a bound e-mail, only to that one.
            String[] own = account.linked.get(2);
            String email = p.get("email");
            if (empty(email) || own != null && !own[0].equals(email) || !takeCode(email, p.get("code"))) {
                return fail(1009, "wrong email code");
            }
            JSONObject times = deletionTimes();
            cancellations.put(account.uid, times);
            return ok(times);
        });
        route("/user/role", p -> {
            if (!accounts.containsKey(p.get("uid"))) {
                return fail(3, "unknown user");
            }
            roles.computeIfAbsent(p.get("uid"), k -> new ArrayList<>()).add(new HashMap<>(p));
            return ok(null);
        });
        route("/user/loginLog", p -> {
            try {
                JSONArray records = new JSONArray(p.get("data"));
                for (int i = 0; i < records.length(); i++) {
                    loginRecords.add(records.getJSONObject(i));
                }
                return ok(null);
            } catch (Exception e) {
                return fail(2, "data is not a list of records");
            }
        });
    }

    // ------------------------------------------------------------------ accounts

    private Account newAccount(String loginName) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.name = empty(loginName) ? "user" + account.uid : loginName;
        account.registerTime = System.currentTimeMillis();
        accounts.put(account.uid, account);
        return account;
    }

    private void bind(Account account, int type, String accountId, String loginName) {
        String[] old = account.linked.get(type);
        if (old != null) {
            bindings.remove(key(type, old[0]));
        }
        account.linked.put(type, new String[]{accountId, empty(loginName) ? accountId : loginName});
        bindings.put(key(type, accountId), account.uid);
    }

    private Account accountOf(int type, String accountId) {
        String uid = empty(accountId) ? null : bindings.get(key(type, accountId));
        return uid == null ? null : accounts.get(uid);
    }

    private Account userWithToken(String uid, String token) {
        return checkToken(uid, token) ? accounts.get(uid) : null;
    }

    /** A login answer: a fresh token replaces the user's old one. */
    private JSONObject userData(Account account, boolean created) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(account.uid, token);
        String loginName = account.linked.isEmpty() ? "" : account.linked.values().iterator().next()[1];
        return json("uid", account.uid, "name", account.name, "token", token, "loginName", loginName,
                "expiredTime", 2592000, "registerTime", account.registerTime, "newAccount", created ? 1 : 0);
    }

    private boolean takeCode(String email, String code) {
        if (code == null || !code.equals(mailbox.get(email))) {
            return false;
        }
        mailbox.remove(email);
        return true;
    }

    /** Deletion starts now and ends after the 7-day waiting period. */
    private static JSONObject deletionTimes() {
        long now = System.currentTimeMillis();
        return json("createTime", now, "cancelTime", now + 7L * 24 * 3600 * 1000);
    }

    // ------------------------------------------------------------------ helpers

    /** SignUtils' rule, computed again on the server side. */
    static String sign(Map<String, String> params, String appKey) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!"sign".equals(entry.getKey()) && !empty(entry.getValue())) {
                names.add(entry.getKey());
            }
        }
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(name).append('=').append(params.get(name));
        }
        text.append(appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JSONObject json(Object... pairs) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(int type, String accountId) {
        return type + ":" + accountId;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
