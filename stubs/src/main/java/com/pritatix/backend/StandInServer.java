/*
 * Stand-in for the SDK vendor's backend (config, login, kernel, pay and log servers): one plain HTTP server
 * (com.sun.net.httpserver) on 127.0.0.1. It keeps accounts, guest accounts, channel bindings, the games each
 * account is active in, activation codes and orders in memory, and computes every reply from the request with
 * the same helpers the client signs with (CookieUtil, MD5Util, DesUtil). Channel tokens are resolved through
 * the sign-in stand-ins (GoogleSignIn / LoginManager / TwitterAuthClient.idForToken), as a real server would
 * ask the provider. Replies have the shape the SDK code reads: {"status","type","message"} where message is a
 * JSON object written as a string whose values are all strings.
 */
package com.pritatix.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

/**
 * Answers every path under one lock: serve reads the body, records the path and runs dispatch
 * inside mLock, so the in-memory maps change one request at a time and are lost with the object.
 * dispatch picks a handler by exact path, sends any other GET to config and answers everything
 * else with 404. Handlers check required fields first, then the signature, then account state, and
 * reply through ok, error or kernel as JSON with HTTP 200; only unknown paths, missing configs and
 * thrown exceptions get other codes. activate makes one session per account and game, and renew
 * replaces its token.
 */
public class StandInServer {

    // keys and salts exactly as the client code names them
    private static final String CONFIG_DES_KEY = "YOUR_CONFIG_DES_KEY";      // SdkConfigManager
    private static final String CONFIG_SIGN_SALT = "YOUR_CONFIG_SIGN_SALT";  // SdkConfigManager
    private static final String LOGIN_PWD_KEY = "DES_KEY_PLACEHOLDER";        // LoginDialogLite
    private static final String REGISTER_PWD_KEY = "ENCRYPTION_KEY_PLACEHOLDER"; // RegisterFragment
    private static final String SECRET = "pritatix";

    // statuses: success values the callers accept literally, error codes in the client's lt_<code> family
    private static final String OK = "1";
    private static final String SUCCESS = "success";
    private static final String ERR_NO_ACCOUNT = "10001";   // unknown account, unknown or stale session
    private static final String ERR_PASSWORD = "10002";     // wrong password
    private static final String ERR_SIGN = "10004";         // key / cookie / sign does not match
    private static final String ERR_EXISTS = "10005";       // account already registered
    private static final String ERR_PARAM = "10006";        // missing or bad parameter
    private static final String ERR_CODE = "10009";         // activation code unknown or already used
    private static final String ERR_BOUND_OTHER = "10010";  // channel account bound elsewhere / other id bound
    private static final String ERR_CHANNEL_TOKEN = "10011"; // channel token not known to the provider
    private static final String ERR_NOT_BOUND = "10012";    // channel account has no account yet
    private static final String ERR_ACTIVE = "10016";       // account already active for the game
    private static final String ERR_NOT_ACTIVE = "10018";   // account not active for the game
    private static final String ERR_PAY_SIGN = "30002";
    private static final String ERR_NO_ORDER = "30003";
    private static final String ERR_PAY_TOKEN = "30004";
    private static final String ERR_PURCHASE = "30005";
    private static final String ERR_NOT_PAID = "30006";

    private static final int CHANNEL_GOOGLEPLAY = 1;
    private static final int CHANNEL_FACEBOOK = 2;
    private static final int CHANNEL_TWITTER = 4;

    private static final Pattern NEXT_FIELD = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*=.*", Pattern.DOTALL);
    private static final Pattern ESCAPED = Pattern.compile(".*%[0-9A-Fa-f]{2}.*", Pattern.DOTALL);

    private static final class Account {
        final String username;
        String password;            // plain text
        final boolean registered;   // e-mail account (priority 1); guests and channel accounts are 0
        final boolean guest;
        String device;              // guest: the device id it is keyed by
        final Map<String, String> sidByGame = new LinkedHashMap<String, String>();
        final Map<Integer, String> channelIds = new LinkedHashMap<Integer, String>();

        Account(String username, String password, boolean registered, boolean guest) {
            this.username = username;
            this.password = password;
            this.registered = registered;
            this.guest = guest;
        }

        String bind() {
            StringBuilder sb = new StringBuilder();
            for (Integer type : channelIds.keySet()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(type);
            }
            return sb.toString();
        }
    }

    /** One account's session in one game: the sid the game knows the player by, and the current token. */
    private static final class Session {
        final String sid;
        final String game;
        Account account;
        String token;
        String timestamp;

        Session(String sid, String game, Account account) {
            this.sid = sid;
            this.game = game;
            this.account = account;
        }
    }

    private static final class Order {
        String pritatixNo, game, channelNo, gameOrderNo, amount, currency, productId, productName, sid;
        String roleId, gameArea, notifyUrl, extInfo, isOutAppPay;
        boolean paid;
        String purchaseToken, purchaseOrderId;
    }

    /** What an exchange answers: an HTTP code and a body. */
    private static final class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom mRandom = new SecureRandom();
    private final Object mLock = new Object();

    private final Map<String, String> mConfigs = new HashMap<String, String>();
    private final Map<String, Account> mAccounts = new HashMap<String, Account>();      // lower-case username
    private final Map<String, Account> mGuestByDevice = new HashMap<String, Account>();
    private final Map<String, Account> mByChannel = new HashMap<String, Account>();     // "type:id"
    private final Map<String, Session> mSessions = new HashMap<String, Session>();      // sid
    private final Map<String, Order> mOrders = new LinkedHashMap<String, Order>();      // pritatixNo
    private final Map<String, String> mUsedPurchases = new HashMap<String, String>();   // purchaseToken -> pritatixNo
    private final Map<String, Boolean> mCodes = new HashMap<String, Boolean>();         // code -> used
    private final List<String> mRequests = new ArrayList<String>();
    private final List<String> mMails = new ArrayList<String>();
    private final Map<String, List<Map<String, String>>> mReports = new HashMap<String, List<Map<String, String>>>();
    /**
     * Sids count up from 10000001 across every game and account; mNextName numbers the generated
     * guest and channel usernames, and newName skips any name already taken.
     */
    private long mNextSid = 10000001L;
    private long mNextName = 1L;
    private long mNextOrder = 1L;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;

    private StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "StandInServer");
                t.setDaemon(true);
                return t;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port, see getPort). */
    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("StandInServer cannot listen on 127.0.0.1:" + port, e);
        }
    }

    /** Stops the server and frees the port. */
    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    // ------------------------------------------------------------------ settings and views for the run

    /** The server's copy of a game's SdkConfig (plain JSON), served by the config endpoint. */
    public void setSdkConfig(String game, String json) {
        synchronized (mLock) {
            mConfigs.put(game, json);
        }
    }

    /** Adds an activation (CDK) code; each code works once. */
    public void addActivationCode(String code) {
        synchronized (mLock) {
            if (!mCodes.containsKey(code)) {
                mCodes.put(code, Boolean.FALSE);
            }
        }
    }

    public boolean isActivationCodeUsed(String code) {
        synchronized (mLock) {
            return Boolean.TRUE.equals(mCodes.get(code));
        }
    }

    /** Registers an e-mail account as emailRegister.do would (active in no game yet). False if it exists. */
    public boolean addAccount(String username, String password) {
        synchronized (mLock) {
            if (username == null || password == null || mAccounts.containsKey(key(username))) {
                return false;
            }
            mAccounts.put(key(username), new Account(username, password, true, false));
            return true;
        }
    }

    public boolean hasAccount(String username) {
        synchronized (mLock) {
            return username != null && mAccounts.containsKey(key(username));
        }
    }

    public boolean isActive(String username, String game) {
        synchronized (mLock) {
            Account account = username == null ? null : mAccounts.get(key(username));
            return account != null && account.sidByGame.containsKey(game);
        }
    }

    /** Username of the account bound to a channel account (1 googleplay, 2 facebook, 4 twitter), or null. */
    public String accountFor(int channelType, String channelUserId) {
        synchronized (mLock) {
            Account account = mByChannel.get(channelType + ":" + channelUserId);
            return account == null ? null : account.username;
        }
    }

    /** True when an order made for this game order number has been paid (pay notify accepted). */
    public boolean isOrderPaid(String gameOrderNo) {
        synchronized (mLock) {
            return findOrder(null, gameOrderNo, true) != null;
        }
    }

    /** The order number (pritatixNo) of the paid order for this game order, else of its latest order, or null. */
    public String pritatixNoFor(String gameOrderNo) {
        synchronized (mLock) {
            Order order = findOrder(null, gameOrderNo, true);
            if (order == null) {
                order = findOrder(null, gameOrderNo, false);
            }
            return order == null ? null : order.pritatixNo;
        }
    }

    /** Paths of every request received, in order. */
    public List<String> requests() {
        synchronized (mLock) {
            return new ArrayList<String>(mRequests);
        }
    }

    /** Mails the server would have sent: "activate:<username>" or "findPwd:<username>". */
    public List<String> mails() {
        synchronized (mLock) {
            return new ArrayList<String>(mMails);
        }
    }

    /** Fields of each log report received on a log path (e.g. "/api/log_report!gdprAgreeLog.action"). */
    public List<Map<String, String>> reports(String path) {
        synchronized (mLock) {
            List<Map<String, String>> list = mReports.get(path);
            return list == null ? Collections.<Map<String, String>>emptyList()
                    : new ArrayList<Map<String, String>>(list);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String body = readBody(exchange.getRequestBody());
            synchronized (mLock) {
                mRequests.add(path);
                reply = dispatch(exchange.getRequestMethod(), path, body);
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, "stand-in server error: " + e);
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                reply.code == 200 ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(reply.code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Reply dispatch(String method, String path, String body) {
        if (path.startsWith("/login/")) {
            Map<String, String> p = parseForm(body);
            if ("/login/sdkLogin.do".equals(path)) {
                return sdkLogin(p);
            } else if ("/login/sdkCheckLogin.do".equals(path)) {
                return checkLogin(p, p.get("key"));
            } else if ("/login/mobileCheckLogin.do".equals(path)) {
                return checkLogin(p, p.get("cookie"));
            } else if ("/login/guestLogin.do".equals(path)) {
                return guestLogin(p);
            } else if ("/login/emailRegister.do".equals(path)) {
                return emailRegister(p);
            } else if ("/login/resendActivateEmail.do".equals(path)) {
                return sendMail(p, "activate");
            } else if ("/login/sendFindPwdEmail.do".equals(path)) {
                return sendMail(p, "findPwd");
            } else if ("/login/upgradeAccount.do".equals(path)) {
                return upgradeAccount(p);
            } else if ("/login/activateGame.do".equals(path)) {
                return activateGame(p);
            } else if ("/login/bindAccount.do".equals(path)) {
                return bindAccount(p);
            } else if ("/login/checkChannelBindStatus.do".equals(path)) {
                return checkChannelBind(p);
            } else if ("/login/phoneLoginVerify/googleplayVerifySession.do".equals(path)) {
                return channelVerify(p, CHANNEL_GOOGLEPLAY);
            } else if ("/login/phoneLoginVerify/facebookVerifySession.do".equals(path)) {
                return channelVerify(p, CHANNEL_FACEBOOK);
            } else if ("/login/phoneLoginVerify/twitterVerifySession.do".equals(path)) {
                return channelVerify(p, CHANNEL_TWITTER);
            }
        } else if ("/terrace/game_service/activateGame.do".equals(path)) {
            return activationCode(parseForm(body));
        } else if ("/terrace/notify_back!payRecord.action".equals(path)) {
            return payRecord(parseForm(body));
        } else if ("/pay/googleplayNotifyBack.do".equals(path)) {
            return payNotify(parseForm(body));
        } else if ("/pay/getPayOrderStatus.do".equals(path)) {
            return payOrderStatus(parseForm(body));
        } else if ("/api/log_report!gdprAgreeLog.action".equals(path)
                || "/api/mg_log!addMgActivateLog.action".equals(path)
                || "/api/plugin_check_log!report.action".equals(path)) {
            return logReport(path, parseForm(body));
        } else if ("GET".equals(method)) {
            return config(path);
        }
        return new Reply(404, "not found: " + path);
    }

    // ------------------------------------------------------------------ E1 config

    private Reply config(String path) {
        List<String> parts = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (s.length() > 0) {
                parts.add(s);
            }
        }
        if (parts.size() < 2) {
            return new Reply(404, "not found: " + path);
        }
        // The game is the second-to-last non-empty segment, so a GET of /cfg/g1/sdk.json reads the
        // config stored for g1; a single segment gives 404.
        String game = parts.get(parts.size() - 2);
        String json = mConfigs.get(game);
        if (json == null) {
            return new Reply(404, "no SdkConfig for game " + game);
        }
        String cipher = DesUtil.encrypt(json, CONFIG_DES_KEY);
        Map<String, String> out = new LinkedHashMap<String, String>();
        out.put("token", MD5Util.getMD5(cipher + CONFIG_SIGN_SALT));
        out.put("SdkConfig", cipher);
        return json(out);
    }

    // ------------------------------------------------------------------ login server

    /** E6 manual: username + DES(password, login key), key = encryptMsg(username|userpwd|game, "pritatix"). */
    private Reply sdkLogin(Map<String, String> p) {
        String username = p.get("username");
        String userpwd = p.get("userpwd");
        String game = p.get("game");
        if (empty(username) || empty(userpwd) || empty(game)) {
            return error(ERR_PARAM, "username, userpwd and game are required");
        }
        if (!signOk(p.get("key"), CookieUtil.encryptMsg(username + "|" + userpwd + "|" + game, SECRET))) {
            return error(ERR_SIGN, "key check failed");
        }
        Account account = mAccounts.get(key(username));
        if (account == null) {
            return error(ERR_NO_ACCOUNT, "account " + username + " does not exist");
        }
        if (!account.password.equals(DesUtil.decrypt(userpwd, LOGIN_PWD_KEY))) {
            return error(ERR_PASSWORD, "wrong password");
        }
        Session session = sessionOf(account, game);
        if (session == null) {
            return error(ERR_NOT_ACTIVE, "account " + username + " is not active for game " + game);
        }
        renew(session);
        return loginOk(session, false, false);
    }

    /** E6 auto: the saved sid/token; sdkCheckLogin signs with key, mobileCheckLogin with cookie. */
    private Reply checkLogin(Map<String, String> p, String signature) {
        String sid = p.get("sid");
        if (empty(sid)) {
            return error(ERR_NO_ACCOUNT, "no session");
        }
        if (!signOk(signature, CookieUtil.encryptMobileCookie(sid, SECRET))) {
            return error(ERR_SIGN, "key check failed");
        }
        Session session = mSessions.get(sid);
        String username = p.get("username");
        String game = p.get("game");
        // Every mismatch gives 10001: an unknown sid, a missing or stale token (each renew
        // replaces it), or a username or game that differs from the session's. Username and game
        // are compared only when they are sent.
        if (session == null || empty(p.get("token")) || !p.get("token").equals(session.token)
                || (!empty(username) && !key(username).equals(key(session.account.username)))
                || (!empty(game) && !game.equals(session.game))) {
            return error(ERR_NO_ACCOUNT, "session is unknown or has expired");
        }
        renew(session);
        return loginOk(session, false, false);
    }

    /**
     * E7: a new guest is keyed by the device id (serial, else imei); a returning guest sends username/userpwd/key;
     * with cid + channelType it creates the account for a channel account (after verify answered 10012).
     */
    private Reply guestLogin(Map<String, String> p) {
        String game = p.get("game");
        if (empty(game)) {
            return error(ERR_PARAM, "game is required");
        }
        String cid = p.get("cid");
        int channelType = toInt(p.get("channelType"));
        if (!empty(cid) && channelType > 0) {
            Account account = mByChannel.get(channelType + ":" + cid);
            boolean created = false;
            if (account == null) {
                account = new Account(newName(channelPrefix(channelType) + "_"), newSecret(), false, false);
                account.channelIds.put(channelType, cid);
                mAccounts.put(key(account.username), account);
                mByChannel.put(channelType + ":" + cid, account);
                created = true;
            }
            Session session = activate(account, game);
            renew(session);
            return loginOk(session, created, true);
        }
        String username = p.get("username");
        if (!empty(username)) {
            String userpwd = p.get("userpwd");
            if (!signOk(p.get("key"), CookieUtil.encryptMsg(username + "|" + userpwd + "|" + game, SECRET))) {
                return error(ERR_SIGN, "key check failed");
            }
            Account account = mAccounts.get(key(username));
            if (account == null || !account.guest) {
                return error(ERR_NO_ACCOUNT, "guest " + username + " does not exist");
            }
            // A returning guest's userpwd is compared exactly as sent, while sdkLogin DES-decrypts
            // userpwd before comparing.
            if (!account.password.equals(userpwd)) {
                return error(ERR_PASSWORD, "wrong guest password");
            }
            Session session = activate(account, game);
            renew(session);
            return loginOk(session, false, false);
        }
        // serial wins over imei, so the same device sending a different serial gets a new guest
        // account.
        String device = !empty(p.get("serial")) ? p.get("serial") : p.get("imei");
        if (empty(device)) {
            return error(ERR_PARAM, "no device id (serial or imei)");
        }
        Account account = mGuestByDevice.get(device);
        boolean created = false;
        if (account == null) {
            account = new Account(newName("guest"), newSecret(), false, true);
            account.device = device;
            mAccounts.put(key(account.username), account);
            mGuestByDevice.put(device, account);
            created = true;
        }
        Session session = activate(account, game);
        renew(session);
        return loginOk(session, created, true);
    }

    /** E12: userpwd = DES(password, register key), cookie = encryptMsg(username|userpwd, register key). */
    private Reply emailRegister(Map<String, String> p) {
        String username = p.get("username");
        String userpwd = p.get("userpwd");
        if (empty(username) || empty(userpwd)) {
            return error(ERR_PARAM, "username and userpwd are required");
        }
        if (!signOk(p.get("cookie"), CookieUtil.encryptMsg(username + "|" + userpwd, REGISTER_PWD_KEY))) {
            return error(ERR_SIGN, "cookie check failed");
        }
        String password = DesUtil.decrypt(userpwd, REGISTER_PWD_KEY);
        if (empty(password)) {
            return error(ERR_PARAM, "userpwd does not decrypt");
        }
        if (mAccounts.containsKey(key(username))) {
            return error(ERR_EXISTS, "account " + username + " already exists");
        }
        mAccounts.put(key(username), new Account(username, password, true, false));
        mMails.add("activate:" + username);
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("username", username);
        return ok(OK, m);
    }

    /** E19: cookie = encryptMsg(username, "pritatix"); the account must exist. */
    private Reply sendMail(Map<String, String> p, String type) {
        String username = p.get("username");
        if (empty(username)) {
            return error(ERR_PARAM, "username is required");
        }
        if (!signOk(p.get("cookie"), CookieUtil.encryptMsg(username, SECRET))) {
            return error(ERR_SIGN, "cookie check failed");
        }
        Account account = mAccounts.get(key(username));
        if (account == null || !account.registered) {
            return error(ERR_NO_ACCOUNT, "account " + username + " does not exist");
        }
        mMails.add(type + ":" + account.username);
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("username", account.username);
        return ok(OK, m);
    }

    /**
     * E13: a guest (sid) signs in to an existing account not yet active for the game: the guest's session in
     * this game moves to that account. cookie = encryptMsg(username|sid|game, "pritatix").
     */
    private Reply upgradeAccount(Map<String, String> p) {
        String username = p.get("username");
        String sid = p.get("sid");
        String game = p.get("game");
        if (empty(username) || empty(sid) || empty(game)) {
            return error(ERR_PARAM, "username, sid and game are required");
        }
        if (!signOk(p.get("cookie"), CookieUtil.encryptMsg(username + "|" + sid + "|" + game, SECRET))) {
            return error(ERR_SIGN, "cookie check failed");
        }
        Account account = mAccounts.get(key(username));
        if (account == null) {
            return error(ERR_NO_ACCOUNT, "account " + username + " does not exist");
        }
        if (!account.password.equals(DesUtil.decrypt(p.get("userpwd"), LOGIN_PWD_KEY))) {
            return error(ERR_PASSWORD, "wrong password");
        }
        Session session = mSessions.get(sid);
        // Only a session of a non-registered account (guest or channel) in the same game can move.
        // It keeps its sid, so the game keeps the same player id while the account behind it
        // changes.
        if (session == null || session.account.registered || !game.equals(session.game)) {
            return error(ERR_NO_ACCOUNT, "no guest session " + sid + " in game " + game);
        }
        if (account.sidByGame.containsKey(game)) {
            return error(ERR_ACTIVE, "account " + username + " is already active for game " + game);
        }
        Account from = session.account;
        from.sidByGame.remove(game);
        // channel accounts bound to the guest follow it, where the account has none of that channel
        for (Map.Entry<Integer, String> e : new ArrayList<Map.Entry<Integer, String>>(from.channelIds.entrySet())) {
            if (!account.channelIds.containsKey(e.getKey())) {
                // The loop runs over a copy of the entries, so removing from from.channelIds
                // inside it does not break the iteration.
                from.channelIds.remove(e.getKey());
                account.channelIds.put(e.getKey(), e.getValue());
                mByChannel.put(e.getKey() + ":" + e.getValue(), account);
            }
        }
        session.account = account;
        account.sidByGame.put(game, sid);
        renew(session);
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("sid", session.sid);
        m.put("username", account.username);
        m.put("timestamp", session.timestamp);
        m.put("cookie", session.token);
        m.put("token", session.token);
        m.put("priority", priority(account));
        m.put("bind", account.bind());
        return ok(OK, m);
    }

    /** E14: activates the game for an existing account. cookie = encryptMsg(username|game, "pritatix"). */
    private Reply activateGame(Map<String, String> p) {
        String username = p.get("username");
        String game = p.get("game");
        if (empty(username) || empty(game)) {
            return error(ERR_PARAM, "username and game are required");
        }
        if (!signOk(p.get("cookie"), CookieUtil.encryptMsg(username + "|" + game, SECRET))) {
            return error(ERR_SIGN, "cookie check failed");
        }
        Account account = mAccounts.get(key(username));
        if (account == null) {
            return error(ERR_NO_ACCOUNT, "account " + username + " does not exist");
        }
        if (!account.password.equals(DesUtil.decrypt(p.get("userpwd"), LOGIN_PWD_KEY))) {
            return error(ERR_PASSWORD, "wrong password");
        }
        Session session = activate(account, game);
        renew(session);
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("sid", session.sid);
        m.put("username", account.username);
        m.put("timestamp", session.timestamp);
        m.put("token", session.token);
        m.put("cookie", session.token);
        m.put("priority", priority(account));
        m.put("bind", account.bind());
        return ok(OK, m);
    }

    /** E9: binds (channelType, cid) to the account. cookie = encryptMobileCookie(username, cid, "pritatix"). */
    private Reply bindAccount(Map<String, String> p) {
        String username = p.get("username");
        String cid = p.get("cid");
        int channelType = toInt(p.get("channelType"));
        if (empty(username) || empty(cid) || channelType <= 0) {
            return error(ERR_PARAM, "username, cid and channelType are required");
        }
        if (!signOk(p.get("cookie"), CookieUtil.encryptMobileCookie(username, cid, SECRET))) {
            return error(ERR_SIGN, "cookie check failed");
        }
        Account account = mAccounts.get(key(username));
        if (account == null) {
            return error(ERR_NO_ACCOUNT, "account " + username + " does not exist");
        }
        Account owner = mByChannel.get(channelType + ":" + cid);
        if (owner != null && owner != account) {
            return error(ERR_BOUND_OTHER, "this channel account is bound to another account");
        }
        String current = account.channelIds.get(channelType);
        if (current != null && !current.equals(cid)) {
            return error(ERR_BOUND_OTHER, "another account of this channel is bound already");
        }
        account.channelIds.put(channelType, cid);
        mByChannel.put(channelType + ":" + cid, account);
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("username", account.username);
        m.put("bind", account.bind());
        return ok(OK, m);
    }

    /** E10: cookie = encryptMsg(cid, "pritatix"); bindStatus "1" when (channelType, cid) is bound. */
    private Reply checkChannelBind(Map<String, String> p) {
        String cid = p.get("cid");
        int channelType = toInt(p.get("channelType"));
        if (empty(cid) || channelType <= 0) {
            return error(ERR_PARAM, "cid and channelType are required");
        }
        if (!signOk(p.get("cookie"), CookieUtil.encryptMsg(cid, SECRET))) {
            return error(ERR_SIGN, "cookie check failed");
        }
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("bindStatus", mByChannel.containsKey(channelType + ":" + cid) ? "1" : "0");
        return ok(OK, m);
    }

    /** E16: resolves the channel token to the channel account id, then to the bound account. */
    private Reply channelVerify(Map<String, String> p, int channelType) {
        String game = p.get("game");
        String token = p.get("token");
        if (empty(game) || empty(token)) {
            return error(ERR_PARAM, "game and token are required");
        }
        String channelUserId;
        if (channelType == CHANNEL_GOOGLEPLAY) {
            channelUserId = com.google.android.gms.auth.api.signin.GoogleSignIn.idForToken(token);
        } else if (channelType == CHANNEL_FACEBOOK) {
            channelUserId = com.facebook.login.LoginManager.idForToken(token);
        } else {
            channelUserId = com.twitter.sdk.android.core.identity.TwitterAuthClient.idForToken(token);
        }
        if (empty(channelUserId)) {
            return error(ERR_CHANNEL_TOKEN, "the " + channelPrefix(channelType) + " token is not valid");
        }
        Account account = mByChannel.get(channelType + ":" + channelUserId);
        if (account == null) {
            return error(ERR_NOT_BOUND, "no account is bound to this " + channelPrefix(channelType) + " account");
        }
        Session session = activate(account, game);
        renew(session);
        Map<String, String> m = sessionFields(session);
        m.put("cookie", session.token);
        return ok(SUCCESS, m);
    }

    // ------------------------------------------------------------------ kernel server

    /** E15: a CDK code works once; cookie = encryptMobileCookie(sid, "pritatix"); the reply's cookie is the token. */
    private Reply activationCode(Map<String, String> p) {
        String sid = p.get("sid");
        String code = p.get("key");
        String cookie = p.get("cookie");
        // the client signs a missing sid as "null"
        if (!signOk(cookie, CookieUtil.encryptMobileCookie(sid, SECRET))
                && !(empty(sid) && signOk(cookie, CookieUtil.encryptMobileCookie(null, SECRET)))) {
            return kernel(ERR_SIGN, "cookie check failed", null);
        }
        // Only a code that was added and is still FALSE passes; unknown codes (null) and spent
        // ones (TRUE) both give 10009. The code is spent before the token is made, even when there
        // is no session.
        if (empty(code) || !Boolean.FALSE.equals(mCodes.get(code))) {
            return kernel(ERR_CODE, "activation code is not valid or has been used", null);
        }
        mCodes.put(code, Boolean.TRUE);
        Session session = empty(sid) ? null : mSessions.get(sid);
        String token;
        if (session != null) {
            renew(session);
            token = session.token;
        } else {
            // Without a session, the returned token is random and is stored nowhere.
            token = MD5Util.getMd5(code + "|" + sid + "|" + p.get("game") + "|" + newSecret());
        }
        return kernel(SUCCESS, "activated", token);
    }

    private Reply kernel(String status, String message, String cookie) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        out.put("status", status);
        out.put("type", SUCCESS.equals(status) ? "1" : status);
        out.put("message", message);
        if (cookie != null) {
            out.put("cookie", cookie);
        }
        return json(out);
    }

    // ------------------------------------------------------------------ pay server

    /** E29: order creation; the sign is checked as ChannelSdkBase computes it. */
    private Reply payRecord(Map<String, String> form) {
        // A body that starts with params= carries a JSON object and takes one of the two sid
        // branches below. Any other body is plain fields and takes the jys branch.
        Map<String, String> p = form.containsKey("params") ? parseJson(form.get("params")) : form;
        if (p == null) {
            return error(ERR_PARAM, "params is not JSON");
        }
        String channelNo = p.get("channelNo");
        String game = p.get("game");
        String gameOrderNo = p.get("gameOrderNo");
        String amount = p.get("amount");
        if (empty(game) || empty(gameOrderNo) || toInt(amount) <= 0) {
            return error(ERR_PARAM, "game, gameOrderNo and a positive amount are required");
        }
        String sid;
        String expected;
        if (!form.containsKey("params")) {
            // numeric ("jys") games post k=v&...:
            // md5(sid + amount + channelNo + orderId + game + notifyUri + "&YOUR_JYS_SIGN_KEY")
            sid = p.get("userId");
            // raw signs a missing userId or notifyUrl as the text "null", which matches what
            // String.valueOf gives on the client.
            expected = MD5Util.getMD5(raw(p, "userId") + amount + channelNo + gameOrderNo + game
                    + raw(p, "notifyUrl") + "&YOUR_JYS_SIGN_KEY");
        } else if (p.containsKey("userId")) {
            // getPayParams (Facebook, Twitter): md5(channelNo#game#orderId#amount#pritatix)
            sid = p.get("sid");
            expected = MD5Util.getMD5(channelNo + "#" + game + "#" + gameOrderNo + "#" + amount + "#" + SECRET);
        } else {
            // getPayForeignParams (Google Play): md5(channelNo#game#orderId#amount#sid#pritatix)
            sid = p.get("sid");
            expected = MD5Util.getMD5(channelNo + "#" + game + "#" + gameOrderNo + "#" + amount + "#"
                    + raw(p, "sid") + "#" + SECRET);
        }
        if (!signOk(p.get("sign"), expected)) {
            return error(ERR_PAY_SIGN, "order sign check failed");
        }
        Order order = new Order();
        // The number is PX, then fourteen digits of local time, then the counter zero-padded to
        // six digits, so the third order made ends in 000003.
        order.pritatixNo = "PX" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format(Locale.US, "%06d", mNextOrder++);
        order.game = game;
        order.channelNo = channelNo;
        order.gameOrderNo = gameOrderNo;
        // toInt truncates, so "9.99" is stored as "9" and "12.0" as "12". A value such as "0.5"
        // was already rejected above because it truncates to 0.
        order.amount = String.valueOf(toInt(amount));
        order.currency = p.get("currency");
        order.productId = p.get("productId");
        order.productName = p.get("productName");
        order.sid = sid;
        order.roleId = p.get("roleId");
        order.gameArea = p.get("gameArea");
        order.notifyUrl = p.get("notifyUrl");
        order.extInfo = p.get("extInfo");
        order.isOutAppPay = p.get("isOutAppPay");
        mOrders.put(order.pritatixNo, order);
        Map<String, String> m = orderFields(order);
        Map<String, String> out = new LinkedHashMap<String, String>();
        out.put("status", SUCCESS);
        out.put("type", "1");
        out.put("message", mGson.toJson(m));
        out.put("data", mGson.toJson(m));
        return json(out);
    }

    /**
     * E30 (Google): data = purchase JSON, sign = URL-encoded signature, developerPayload = pritatixNo,
     * token = md5(pritatixNo + signature + "pritatix") in lower case. Marks the order paid.
     */
    private Reply payNotify(Map<String, String> p) {
        String pritatixNo = p.get("developerPayload");
        Order order = empty(pritatixNo) ? null : mOrders.get(pritatixNo);
        if (order == null) {
            return error(ERR_NO_ORDER, "order " + pritatixNo + " does not exist");
        }
        String signature = p.get("sign");
        String token = p.get("token");
        // The token is accepted whether it was computed over the decoded sign or over its raw
        // form, because parseForm URL-decodes only values that hold %XX escapes.
        if (!signOk(token, MD5Util.getMd5(pritatixNo + signature + SECRET))
                && !signOk(token, MD5Util.getMd5(pritatixNo + p.get("sign.raw") + SECRET))) {
            return error(ERR_PAY_TOKEN, "notify token check failed");
        }
        Map<String, String> purchase = parseJson(p.get("data"));
        if (purchase == null || empty(purchase.get("purchaseToken"))) {
            return error(ERR_PURCHASE, "data is not a purchase");
        }
        if (!empty(order.productId) && !order.productId.equals(purchase.get("productId"))) {
            return error(ERR_PURCHASE, "purchase of " + purchase.get("productId") + " does not match order of "
                    + order.productId);
        }
        // purchaseState is checked only when it is present; a purchase without it passes.
        if (purchase.containsKey("purchaseState") && toInt(purchase.get("purchaseState")) != 1) {
            return error(ERR_PURCHASE, "purchase is not completed");
        }
        String purchaseToken = purchase.get("purchaseToken");
        String usedBy = mUsedPurchases.get(purchaseToken);
        // One purchase token can pay only one order. Sending the same purchase again for the order
        // it already paid succeeds again and changes nothing.
        if (usedBy != null && !usedBy.equals(order.pritatixNo)) {
            return error(ERR_PURCHASE, "purchase was already used for order " + usedBy);
        }
        if (order.paid && !purchaseToken.equals(order.purchaseToken)) {
            return error(ERR_PURCHASE, "order " + order.pritatixNo + " was paid by another purchase");
        }
        order.paid = true;
        order.purchaseToken = purchaseToken;
        order.purchaseOrderId = purchase.get("orderId");
        mUsedPurchases.put(purchaseToken, order.pritatixNo);
        return ok(SUCCESS, orderFields(order));
    }

    /** E31: sign = MD5(gameOrder+game+"pritatix"); paid -> "1" with DES(pritatixNo, "pritatix"), else "2". */
    private Reply payOrderStatus(Map<String, String> p) {
        String gameOrder = p.get("gameOrder");
        String game = p.get("game");
        if (empty(gameOrder) || empty(game)) {
            return error(ERR_PARAM, "gameOrder and game are required");
        }
        if (!signOk(p.get("sign"), MD5Util.getMD5(gameOrder + game + SECRET))) {
            return error(ERR_SIGN, "sign check failed");
        }
        // The status reply carries the number of the newest paid order for this game order. An
        // unpaid order and an unknown one both answer status "2" and differ only in the message.
        Order order = findOrder(game, gameOrder, true);
        if (order == null) {
            boolean known = findOrder(game, gameOrder, false) != null;
            Map<String, String> out = new LinkedHashMap<String, String>();
            out.put("status", "2");
            out.put("type", "2");
            out.put("message", known ? "order " + gameOrder + " is not paid" : "no order " + gameOrder);
            return json(out);
        }
        Map<String, String> out = new LinkedHashMap<String, String>();
        out.put("status", OK);
        out.put("type", "1");
        out.put("message", DesUtil.encrypt(order.pritatixNo, SECRET));
        return json(out);
    }

    // ------------------------------------------------------------------ log server

    /** E20, E23, E21: records the report; "success" when its sign is the one the client computes. */
    private Reply logReport(String path, Map<String, String> form) {
        Map<String, String> p = form.containsKey("params") ? parseJson(form.get("params")) : form;
        boolean signed = false;
        if (p != null) {
            String sign = p.get("sign");
            if (path.contains("gdprAgreeLog")) {
                signed = signOk(sign, MD5Util.getMD5(p.get("updateTime") + "lt_report_log"))
                        || signOk(sign, MD5Util.getMD5(p.get("updateTime") + "YOUR_REPORT_SIGN_KEY"));
            } else if (path.contains("addMgActivateLog")) {
                signed = signOk(sign, MD5Util.getMD5(p.get("gameCode") + "YOUR_SIGN_SALT" + p.get("createDate")));
            } else {
                signed = signOk(sign, MD5Util.getMd5(p.get("gameCode") + p.get("packageNo") + p.get("sid")
                        + p.get("checkTime") + "YOUR_APP_CHECK_SIGN_KEY"));
            }
        }
        if (!signed) {
            Map<String, String> out = new LinkedHashMap<String, String>();
            out.put("status", "fail");
            out.put("message", p == null ? "params is not JSON" : "sign check failed");
            return json(out);
        }
        List<Map<String, String>> list = mReports.get(path);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            mReports.put(path, list);
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().endsWith(".raw")) {
                fields.put(e.getKey(), e.getValue());
            }
        }
        list.add(fields);
        Map<String, String> out = new LinkedHashMap<String, String>();
        out.put("status", SUCCESS);
        out.put("message", "recorded");
        return json(out);
    }

    // ------------------------------------------------------------------ model helpers

    private Session sessionOf(Account account, String game) {
        String sid = account.sidByGame.get(game);
        return sid == null ? null : mSessions.get(sid);
    }

    /** The account's session in the game, made (the game activated) when there is none. */
    private Session activate(Account account, String game) {
        Session session = sessionOf(account, game);
        if (session == null) {
            String sid = String.valueOf(mNextSid++);
            session = new Session(sid, game, account);
            mSessions.put(sid, session);
            account.sidByGame.put(game, sid);
        }
        return session;
    }

    /** A new token for the session: the previous one becomes stale. */
    private void renew(Session session) {
        session.token = MD5Util.getMd5(session.sid + "|" + session.game + "|" + newSecret());
        session.timestamp = String.valueOf(new Date().getTime());
    }

    private Map<String, String> sessionFields(Session session) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("sid", session.sid);
        m.put("username", session.account.username);
        m.put("token", session.token);
        m.put("timestamp", session.timestamp);
        m.put("bind", session.account.bind());
        m.put("priority", priority(session.account));
        return m;
    }

    private Reply loginOk(Session session, boolean isRegister, boolean withPassword) {
        Map<String, String> m = sessionFields(session);
        m.put("isRegister", isRegister ? "1" : "0");
        if (withPassword) {
            // guestLogin: the client keeps username/userpwd of a new guest and sends them back next time
            m.put("userpwd", session.account.password);
        }
        return ok(OK, m);
    }

    private static String priority(Account account) {
        return account.registered ? "1" : "0";
    }

    private Map<String, String> orderFields(Order order) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("pritatixNo", order.pritatixNo);
        m.put("gameOrderNo", order.gameOrderNo);
        m.put("amount", order.amount);
        m.put("currency", order.currency == null ? "" : order.currency);
        m.put("productId", order.productId == null ? "" : order.productId);
        m.put("payStatus", order.paid ? "1" : "0");
        return m;
    }

    /**
     * Scans every order and keeps the last match in insertion order, so the newest order for a
     * game order number wins; a null game matches any game.
     */
    private Order findOrder(String game, String gameOrderNo, boolean paidOnly) {
        Order found = null;
        for (Order order : mOrders.values()) {
            if (order.gameOrderNo.equals(gameOrderNo) && (game == null || game.equals(order.game))
                    && (!paidOnly || order.paid)) {
                found = order;
            }
        }
        return found;
    }

    private static String channelPrefix(int channelType) {
        switch (channelType) {
            case CHANNEL_GOOGLEPLAY:
                return "googleplay";
            case CHANNEL_FACEBOOK:
                return "facebook";
            case CHANNEL_TWITTER:
                return "twitter";
            default:
                return "channel" + channelType;
        }
    }

    private String newName(String prefix) {
        String name;
        do {
            name = prefix + (mNextName++);
        } while (mAccounts.containsKey(key(name)));
        return name;
    }

    private String newSecret() {
        byte[] bytes = new byte[8];
        mRandom.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ replies

    private Reply ok(String status, Map<String, String> message) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        out.put("status", status);
        out.put("type", "1");
        out.put("message", mGson.toJson(message));
        return json(out);
    }

    private Reply error(String status, String message) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        out.put("status", status);
        out.put("type", status);
        out.put("message", message);
        return json(out);
    }

    private Reply json(Map<String, String> out) {
        return new Reply(200, mGson.toJson(out));
    }

    // ------------------------------------------------------------------ request parsing

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Form body k=v&k=v as the client writes it: mostly not URL-encoded (JSON values included), so a field
     * ends only at an '&' followed by another "name=". A value is URL-decoded only when it holds %XX escapes;
     * its undecoded form stays under "name.raw". "params=..." takes the whole rest of the body. The client
     * turns "=null" into "=", and a literal "null" counts as empty too.
     */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (body == null || body.length() == 0) {
            return fields;
        }
        if (body.startsWith("params=")) {
            fields.put("params", body.substring("params=".length()));
            return fields;
        }
        int start = 0;
        while (start < body.length()) {
            int end = start;
            while (true) {
                end = body.indexOf('&', end);
                // An '&' ends a field only when the text after it looks like "name=". In
                // a=1&b={"x":"1&2"}&c=3, the '&' before 2 does not, so b keeps the whole JSON
                // value.
                if (end < 0 || NEXT_FIELD.matcher(body.substring(end + 1)).matches()) {
                    break;
                }
                end++;
            }
            String part = end < 0 ? body.substring(start) : body.substring(start, end);
            int eq = part.indexOf('=');
            // A part with no '=', or one that starts with '=', is dropped without an error.
            if (eq > 0) {
                String name = part.substring(0, eq);
                String value = part.substring(eq + 1);
                fields.put(name + ".raw", value);
                fields.put(name, decode(value));
            }
            if (end < 0) {
                break;
            }
            start = end + 1;
        }
        return fields;
    }

    private static String decode(String value) {
        if ("null".equals(value)) {
            return "";
        }
        // Values that start with '{' are never URL-decoded, so any escapes inside JSON stay as
        // written.
        if (!value.startsWith("{") && ESCAPED.matcher(value).matches()) {
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                return value;
            }
        }
        return value;
    }

    /** A JSON object as field -> string (numbers without a ".0" when integral), or null. */
    private Map<String, String> parseJson(String text) {
        if (text == null) {
            return null;
        }
        Map<?, ?> map = null;
        try {
            map = mGson.fromJson(text, Map.class);
        } catch (RuntimeException e) {
            try {
                // When the text does not parse, it is URL-decoded once and parsed again; a second
                // failure gives null, and callers treat null as a bad parameter.
                map = mGson.fromJson(URLDecoder.decode(text, "UTF-8"), Map.class);
            } catch (Exception ignored) {
                return null;
            }
        }
        if (map == null) {
            return null;
        }
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object v = e.getValue();
            String s;
            if (v == null) {
                s = null;
            } else if (v instanceof Double && ((Double) v) == Math.rint((Double) v)
                    && !Double.isInfinite((Double) v)) {
                s = String.valueOf(((Double) v).longValue());
            } else if (v instanceof String) {
                s = (String) v;
            } else {
                s = mGson.toJson(v);
            }
            out.put(String.valueOf(e.getKey()), s);
        }
        return out;
    }

    /** The value as the client put it into a signature: String.valueOf, so a missing one is "null". */
    private static String raw(Map<String, String> p, String name) {
        return String.valueOf(p.get(name));
    }

    private static boolean signOk(String given, String expected) {
        // The comparison ignores case, so upper-case and lower-case hex digests both match; an
        // empty or missing given value always fails.
        return !empty(given) && expected != null && given.equalsIgnoreCase(expected);
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    private static String key(String username) {
        // " Bob " and "bob" name the same account. A null username would throw here, so callers
        // check for it first.
        return username.trim().toLowerCase(Locale.US);
    }

    private static int toInt(String s) {
        if (empty(s)) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
