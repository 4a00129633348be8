/*
 * Stand-in for the provider's config server (the terminal sign-in service that the app's
 * tsunagarunet package talks to), which cannot be had. It listens on loopback only and answers
 * the requests com.zennolor.psn.android.hdvcm.tsunagarunet.ConfigServer makes, in the formats the
 * app's parsers read: a captcha per session (cookie), login, precheck, terminal numbers from a
 * pool, save/create|update|reregist|release, register and the config XML download. It keeps its
 * registrations in memory, per activation key, registration id and MAC address.
 *
 * It is a sign-in service, not a shop: it answers unpaid (paying_flag false, service_enable N,
 * empty expiry) unless a test's own call to setPaid says otherwise.
 *
 * The HTTP layer is a small one over a ServerSocket rather than the JDK's HttpServer, because the
 * app tells "registration key not found" (result 7) by the 404 reason phrase
 * "Request page Not found", and HttpServer always sends its own reason phrases.
 */
package configserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class ConfigServerStub {

    /** Path prefix the app's ConfigServerUrl setting points at. */
    public static final String BASE = "/mobi/";

    /** Registration states. */
    public static final String CREATED = "CREATED";
    public static final String REGISTERED = "REGISTERED";
    public static final String RELEASED = "RELEASED";

    /** Reason phrase by which the app tells an unknown registration key (its result 7). */
    static final String REGKEY_NOT_FOUND = "Request page Not found";

    static final String COOKIE = "CFGSESSID";

    /** Terminal number pool: POOL_FIRST .. POOL_FIRST + POOL_SIZE - 1. */
    static final int POOL_FIRST = 5100001;
    static final int POOL_SIZE = 200;

    /** SIP proxy and STUN servers handed out in the config (loopback, the app's default ports). */
    static final String LOOPBACK = "127.0.0.1";
    static final int SIP_PROXY_PORT = 15060;
    static final int STUN_PORT1 = 13478;
    static final int STUN_PORT2 = 13479;

    /** A registration as the stand-in keeps it; registrations() hands out copies. */
    public static final class Registration {
        /** Every activation key applied to it (create, update, reregist), oldest first. */
        public final List<String> activationKeys = new ArrayList<>();
        public String registrationId;
        public String macAddress;
        public String terminalNumber;
        public String registrationKey;
        /** CREATED, REGISTERED or RELEASED. */
        public String state;
        String sipPassword;
        String stunAuth;

        Registration copy() {
            Registration c = new Registration();
            c.activationKeys.addAll(activationKeys);
            c.registrationId = registrationId;
            c.macAddress = macAddress;
            c.terminalNumber = terminalNumber;
            c.registrationKey = registrationKey;
            c.state = state;
            c.sipPassword = sipPassword;
            c.stunAuth = stunAuth;
            return c;
        }
    }

    private static final class Session {
        String word;
        String imageToken;
        boolean loggedIn;
    }

    private static final class Request {
        String method;
        String path;
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();

        String get(String name) {
            List<String> v = params.get(name);
            return (v == null || v.isEmpty()) ? null : v.get(0);
        }
    }

    private static final class Response {
        int status = 200;
        String reason = "OK";
        String type = "application/json; charset=UTF-8";
        byte[] body = new byte[0];
        String setCookie;
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Registration> registrations = new ArrayList<>();
    /** Activation key -> the registration id it was first used with. */
    private final Map<String, String> cardIds = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private Session newestSession;
    private boolean paid;
    private String expiry = "";
    private String notice = "";

    private ServerSocket serverSocket;
    private ExecutorService workers;

    public ConfigServerStub() {
    }

    /** Binds 127.0.0.1 on an ephemeral port and starts serving. */
    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            throw new IllegalStateException("already started");
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName(LOOPBACK));
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "configserver-stub");
            t.setDaemon(true);
            return t;
        });
        final ServerSocket listening = serverSocket;
        final ExecutorService pool = workers;
        Thread acceptor = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket s = listening.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                    // closed by stop()
                }
            }
        }, "configserver-stub-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The value for the app's ConfigServerUrl setting: "http://127.0.0.1:<port>/mobi/". */
    public synchronized String url() {
        if (serverSocket == null) {
            throw new IllegalStateException("not started");
        }
        return "http://" + LOOPBACK + ":" + serverSocket.getLocalPort() + BASE;
    }

    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        workers.shutdownNow();
        serverSocket = null;
        workers = null;
    }

    /**
     * The only way to make the stand-in answer paid: from now on precheck gives paying_flag true
     * and the config gives service_enable Y with this expiry (yyyyMMdd).
     */
    public synchronized void setPaid(String expiry) {
        this.paid = true;
        this.expiry = expiry == null ? "" : expiry;
    }

    /** The provider's notice sent in the config's server_info message ("" for none). */
    public synchronized void setNotice(String notice) {
        this.notice = notice == null ? "" : notice;
    }

    /** The word the newest captcha image shows (what a user reading it would type), or null. */
    public synchronized String captchaWord() {
        return newestSession == null ? null : newestSession.word;
    }

    /** Copies of the registrations, oldest first. */
    public synchronized List<Registration> registrations() {
        List<Registration> list = new ArrayList<>();
        for (Registration r : registrations) {
            list.add(r.copy());
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // Protocol
    // ---------------------------------------------------------------------------------------

    private synchronized Response route(Request q) {
        if (!q.path.startsWith(BASE)) {
            return status(404, "Not Found");
        }
        String p = q.path.substring(BASE.length());
        if (p.startsWith("captcha/") && p.endsWith(".jpg")) {
            return captchaImage(p.substring("captcha/".length(), p.length() - ".jpg".length()));
        }
        if (p.equals("android/start")) {
            return "GET".equals(q.method) ? newCaptcha(q) : status(405, "Method Not Allowed");
        }
        if (!p.matches("android/(login|precheck|selectnumber|save/(create|update|reregist|release))|register|download")) {
            return status(404, "Not Found");
        }
        if (!"POST".equals(q.method)) {
            return status(405, "Method Not Allowed");
        }
        if (p.equals("android/login")) {
            return login(q);
        } else if (p.equals("register")) {
            return register(q);
        } else if (p.equals("download")) {
            return download(q);
        }
        Session s = sessions.get(q.cookies.get(COOKIE));
        if (s == null || !s.loggedIn) {
            return error(1011, "The session has ended. Please log in again.");
        }
        switch (p) {
            case "android/precheck":
                return precheck(q);
            case "android/selectnumber":
                return selectNumber(q);
            case "android/save/create":
                return create(q);
            case "android/save/update":
                return update(q);
            case "android/save/reregist":
                return reregist(q);
            default:
                return release(q);
        }
    }

    /** android/start: a fresh captcha word for this session (a new session without a cookie). */
    private Response newCaptcha(Request q) {
        String sid = q.cookies.get(COOKIE);
        Session s = sessions.get(sid);
        if (s == null) {
            sid = hex(32);
            s = new Session();
            sessions.put(sid, s);
        }
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            word.append((char) ('a' + random.nextInt(26)));
        }
        s.word = word.toString();
        s.imageToken = hex(16);
        s.loggedIn = false;
        newestSession = s;
        Response r = json("{\"result\":true,\"cap_url\":" + quote(url() + "captcha/" + s.imageToken + ".jpg") + "}");
        r.setCookie = COOKIE + "=" + sid + "; Path=/";
        return r;
    }

    private Response captchaImage(String token) {
        for (Session s : sessions.values()) {
            if (token.equals(s.imageToken) && s.word != null) {
                Response r = new Response();
                r.type = "image/jpeg";
                r.body = drawWord(s.word);
                return r;
            }
        }
        return status(404, "Not Found");
    }

    /** android/login: checks the captcha answer; each word can be tried once. */
    private Response login(Request q) {
        Session s = sessions.get(q.cookies.get(COOKIE));
        if (s == null) {
            return error(1011, "The session has ended. Please start again.");
        }
        String answer = q.get("captcha");
        boolean ok = s.word != null && s.word.equals(answer);
        s.word = null;
        s.imageToken = null;
        if (!ok) {
            return error(1010, "The characters entered do not match the image.");
        }
        s.loggedIn = true;
        return json("{\"result\":true}");
    }

    /** android/precheck: the service type for this activation key, registration id and MAC. */
    private Response precheck(Request q) {
        Response bad = checkCard(q);
        if (bad != null) {
            return bad;
        }
        String mac = mac(q);
        Registration r = byActivationKey(q.get("activation_key"));
        StringBuilder b = new StringBuilder("{\"result\":true");
        if (r == null) {
            b.append(",\"service_type\":").append(registeredOf(mac) != null ? 2 : 1);
        } else if (RELEASED.equals(r.state)) {
            b.append(",\"service_type\":3,\"terminal_number\":").append(quote(r.terminalNumber));
        } else if (r.macAddress.equals(mac)) {
            b.append(",\"service_type\":4,\"registration_key\":").append(quote(r.registrationKey))
                .append(",\"terminal_number\":").append(quote(r.terminalNumber));
        } else {
            return error(102, "This activation key is already in use.");
        }
        b.append(",\"paying_flag\":").append(paid).append('}');
        return json(b.toString());
    }

    /** android/selectnumber: three free numbers of the pool, none of used_number[]. */
    private Response selectNumber(Request q) {
        List<String> used = q.params.getOrDefault("used_number[]", new ArrayList<>());
        List<String> free = new ArrayList<>();
        for (int n = POOL_FIRST; n < POOL_FIRST + POOL_SIZE && free.size() < 3; n++) {
            String number = String.valueOf(n);
            if (!used.contains(number) && byNumber(number) == null) {
                free.add(number);
            }
        }
        if (free.size() < 3) {
            return error(1021, "No more terminal numbers are available.");
        }
        StringBuilder b = new StringBuilder("{\"result\":true,\"number_list\":[");
        for (int i = 0; i < free.size(); i++) {
            b.append(i == 0 ? "" : ",").append(quote(free.get(i)));
        }
        return json(b.append("]}").toString());
    }

    /** android/save/create: a new registration on a free terminal number. */
    private Response create(Request q) {
        Response bad = checkCard(q);
        if (bad == null) {
            bad = checkNumber(q.get("terminal_number"));
        }
        if (bad != null) {
            return bad;
        }
        String mac = mac(q);
        String number = q.get("terminal_number");
        if (byActivationKey(q.get("activation_key")) != null) {
            return error(102, "This activation key is already in use.");
        }
        if (registeredOf(mac) != null) {
            return error(402, "This terminal is already registered.");
        }
        if (byNumber(number) != null) {
            return error(702, "This terminal number is already in use.");
        }
        giveUpUnconfirmed(mac);
        Registration r = new Registration();
        r.macAddress = mac;
        r.terminalNumber = number;
        r.sipPassword = hex(16);
        r.stunAuth = hex(8);
        registrations.add(r);
        return issueKey(q, r, CREATED);
    }

    /** android/save/update: extends the service of this MAC's registration with a new key. */
    private Response update(Request q) {
        Response bad = checkCard(q);
        if (bad != null) {
            return bad;
        }
        if (byActivationKey(q.get("activation_key")) != null) {
            return error(102, "This activation key is already in use.");
        }
        Registration r = registeredOf(mac(q));
        if (r == null) {
            return error(401, "This terminal is not registered.");
        }
        bad = checkNumber(q.get("terminal_number"));
        if (bad != null) {
            return bad;
        }
        if (!r.terminalNumber.equals(q.get("terminal_number"))) {
            return error(700, "The terminal number does not match this terminal.");
        }
        return issueKey(q, r, REGISTERED);
    }

    /** android/save/reregist: takes a released registration over to this MAC. */
    private Response reregist(Request q) {
        Response bad = checkCard(q);
        if (bad == null) {
            bad = checkNumber(q.get("terminal_number"));
        }
        if (bad != null) {
            return bad;
        }
        String mac = mac(q);
        Registration r = byActivationKey(q.get("activation_key"));
        if (r == null) {
            return error(1001, "This activation key does not belong to a terminal.");
        }
        if (!RELEASED.equals(r.state) || !r.terminalNumber.equals(q.get("terminal_number"))) {
            return error(703, "There is no released terminal with this number.");
        }
        if (registeredOf(mac) != null) {
            return error(402, "This terminal is already registered.");
        }
        giveUpUnconfirmed(mac);
        r.macAddress = mac;
        r.sipPassword = hex(16);
        return issueKey(q, r, CREATED);
    }

    /** android/save/release: releases the registration with this key, MAC and number. */
    private Response release(Request q) {
        String key = q.get("registration_key");
        if (key == null || key.isEmpty()) {
            return error(501, "The registration key was not found.");
        }
        if (!isHex(key, 16)) {
            return error(500, "The registration key is invalid.");
        }
        Registration r = byRegistrationKey(key);
        if (r == null || RELEASED.equals(r.state)) {
            return error(501, "The registration key was not found.");
        }
        String mac = q.get("mac_address");
        if (mac == null || mac.isEmpty()) {
            return error(401, "This terminal is not registered.");
        }
        if (!isHex(mac, 12)) {
            return error(400, "The MAC address is invalid.");
        }
        if (!r.macAddress.equals(mac.toUpperCase(Locale.ROOT))) {
            return error(401, "This terminal is not registered.");
        }
        String number = q.get("terminal_number");
        if (number == null || number.isEmpty()) {
            return error(701, "The terminal number was not found.");
        }
        if (!r.terminalNumber.equals(number)) {
            return error(700, "The terminal number does not match this terminal.");
        }
        r.state = RELEASED;
        return json("{\"result\":true}");
    }

    /** register: confirms the registration with this key. */
    private Response register(Request q) {
        Registration r = byRegistrationKey(q.get("REGIST_KEY"));
        if (r == null || RELEASED.equals(r.state)) {
            return status(404, REGKEY_NOT_FOUND);
        }
        r.state = REGISTERED;
        return json("{\"result\":true}");
    }

    /** download: the config XML of the confirmed registration with this key. */
    private Response download(Request q) {
        Registration r = byRegistrationKey(q.get("REGIST_KEY"));
        if (r == null || !REGISTERED.equals(r.state)) {
            return status(404, REGKEY_NOT_FOUND);
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configuration>\n");
        // XmlSAXReader calls set<parent>_<element> for elements two levels down, set<element> else
        x.append(" <service>").append(el("enable", paid ? "Y" : "N")).append(el("expire", paid ? expiry : ""))
            .append("</service>\n");
        x.append(" <expire_message>").append(el("message", "")).append("</expire_message>\n");
        x.append(" <server_info>").append(el("message", notice)).append("</server_info>\n");
        x.append(" ").append(el("config_version", "01.00")).append('\n');
        x.append(" <sip_proxy>").append(el("addr_1", LOOPBACK)).append(el("port_1", String.valueOf(SIP_PROXY_PORT)))
            .append("</sip_proxy>\n");
        x.append(" <sip>").append(el("authid", r.terminalNumber)).append(el("pass", r.sipPassword))
            .append(el("svcdomain", LOOPBACK)).append(el("uri_1", r.terminalNumber)).append("</sip>\n");
        x.append(" ").append(el("terminalid_1", r.terminalNumber)).append('\n');
        for (int i = 1; i <= 3; i++) {
            x.append(" <stun_server").append(i).append('>').append(el("addr", LOOPBACK))
                .append(el("port1", String.valueOf(STUN_PORT1))).append(el("port2", String.valueOf(STUN_PORT2)))
                .append(el("auth", r.stunAuth)).append("</stun_server").append(i).append(">\n");
        }
        x.append("</configuration>\n");
        Response res = new Response();
        res.type = "text/xml; charset=UTF-8";
        res.body = x.toString().getBytes(StandardCharsets.UTF_8);
        return res;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /** Checks activation key, registration id, MAC and that key and id belong together. */
    private Response checkCard(Request q) {
        String key = q.get("activation_key");
        String id = q.get("registration_id");
        String mac = q.get("mac_address");
        if (key == null || key.isEmpty()) {
            return error(101, "The activation key was not found.");
        }
        if (!isHex(key, 16)) {
            return error(100, "The activation key is invalid.");
        }
        if (id == null || !isHex(id, 8)) {
            return error(200, "The registration ID is invalid.");
        }
        if (mac == null || mac.isEmpty()) {
            return error(401, "No MAC address was sent.");
        }
        if (!isHex(mac, 12)) {
            return error(400, "The MAC address is invalid.");
        }
        String boundId = cardIds.get(key);
        if (boundId != null && !boundId.equals(id)) {
            return error(101, "The activation key and registration ID do not belong together.");
        }
        return null;
    }

    private Response checkNumber(String number) {
        if (number == null || number.isEmpty()) {
            return error(701, "No terminal number was sent.");
        }
        if (number.length() != 7 || !number.matches("[0-9]+")) {
            return error(700, "The terminal number is invalid.");
        }
        return null;
    }

    /** Records the card on the registration and answers a new registration key. */
    private Response issueKey(Request q, Registration r, String state) {
        String key = q.get("activation_key");
        cardIds.putIfAbsent(key, q.get("registration_id"));
        if (!r.activationKeys.contains(key)) {
            r.activationKeys.add(key);
        }
        r.registrationId = q.get("registration_id");
        r.registrationKey = hex(16);
        r.state = state;
        return json("{\"result\":true,\"registration_key\":" + quote(r.registrationKey) + "}");
    }

    private static String mac(Request q) {
        return q.get("mac_address").toUpperCase(Locale.ROOT);
    }

    private Registration byActivationKey(String key) {
        return find(r -> r.activationKeys.contains(key));
    }

    private Registration byRegistrationKey(String key) {
        return find(r -> key != null && key.equalsIgnoreCase(r.registrationKey));
    }

    private Registration byNumber(String number) {
        return find(r -> r.terminalNumber.equals(number));
    }

    /** This MAC's confirmed registration, or null. */
    private Registration registeredOf(String mac) {
        return find(r -> r.macAddress.equals(mac) && REGISTERED.equals(r.state));
    }

    private Registration find(Predicate<Registration> match) {
        for (Registration r : registrations) {
            if (match.test(r)) {
                return r;
            }
        }
        return null;
    }

    /** A registration this MAC started and never confirmed is released when it starts another. */
    private void giveUpUnconfirmed(String mac) {
        for (Registration r : registrations) {
            if (r.macAddress.equals(mac) && CREATED.equals(r.state)) {
                r.state = RELEASED;
            }
        }
    }

    private static boolean isHex(String s, int length) {
        return s.length() == length && s.matches("[0-9a-fA-F]+");
    }

    private String hex(int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append("0123456789ABCDEF".charAt(random.nextInt(16)));
        }
        return b.toString();
    }

    private static Response json(String body) {
        Response r = new Response();
        r.body = body.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Response error(int id, String msg) {
        return json("{\"result\":false,\"error\":[{\"id\":" + id + ",\"msg\":" + quote(msg) + "}]}");
    }

    private static Response status(int status, String reason) {
        Response r = json("{\"result\":false}");
        r.status = status;
        r.reason = reason;
        return r;
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static String el(String name, String value) {
        String v = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    /** A plain JPEG with the word on it. */
    private static byte[] drawWord(String word) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        BufferedImage img = new BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
        g.drawString(word, 22, 44);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // HTTP/1.1, one request per connection
    // ---------------------------------------------------------------------------------------

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String head = readHead(in);
            if (head == null) {
                return;
            }
            String[] lines = head.split("\r\n");
            String[] requestLine = lines[0].split(" ");
            if (requestLine.length < 2) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        lines[i].substring(colon + 1).trim());
                }
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            String length = headers.get("content-length");
            byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));

            Request q = new Request();
            q.method = requestLine[0];
            String target = requestLine[1].replaceFirst("^https?://[^/]*", "");
            int mark = target.indexOf('?');
            q.path = mark < 0 ? target : target.substring(0, mark);
            if (mark >= 0) {
                parseForm(target.substring(mark + 1), q.params);
            }
            parseForm(new String(body, StandardCharsets.ISO_8859_1), q.params);
            String cookie = headers.get("cookie");
            if (cookie != null) {
                for (String pair : cookie.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        q.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }

            Response r;
            try {
                r = route(q);
            } catch (RuntimeException e) {
                r = status(500, "Internal Server Error");
            }
            StringBuilder h = new StringBuilder();
            h.append("HTTP/1.1 ").append(r.status).append(' ').append(r.reason).append("\r\n");
            h.append("Content-Type: ").append(r.type).append("\r\n");
            h.append("Content-Length: ").append(r.body.length).append("\r\n");
            if (r.setCookie != null) {
                h.append("Set-Cookie: ").append(r.setCookie).append("\r\n");
            }
            h.append("Connection: close\r\n\r\n");
            out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something unreadable; nothing to answer
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            matched = (c == "\r\n\r\n".charAt(matched)) ? matched + 1 : (c == '\r' ? 1 : 0);
            if (matched == 4) {
                String s = head.toString(StandardCharsets.ISO_8859_1);
                return s.substring(0, s.length() - 4);
            }
            if (head.size() > 65536) {
                return null;
            }
        }
        return null;
    }

    private static void parseForm(String form, Map<String, List<String>> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }
}
