package stubs.cloud;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the vendor's servers, which the app reaches by fixed host names: the push server
 * (https://cloud.vendor.example/pns/), the account server (http://www.account-server.example/app_login_api/),
 * the file server (https://files.account-server.example/fileUpload/app), the URL service
 * (https://www.ipcam-cloud.example/viewer?, for ActivityCloudLogin www.cloud-service.example) and the
 * cloud-notification URL it hands out, and the TUTK push service (http://push.iotcplatform.com/tpns).
 * stubs/hosts points those names at 127.0.0.1, where this listens on :80, on :443 (with the JVM's
 * default key store: the certificate that tools/prepare-android.sh makes) and, for the notification
 * URL, on a free port.
 * Requests are multipart posts of one "data" JSON whose values are encoded as lowercase hex of their
 * UTF-8 bytes, the scheme of the native Encrypt/Decrypt stand-ins; replies are encoded likewise
 * where the app decrypts them. Accounts, the device-list files, the devices checked in and the
 * notification registrations are kept until stop(); every request is recorded (received()).
 * start() is idempotent; all tests share one Robolectric sandbox, so one copy of this class.
 */
public final class VendorCloud {

    /** One request as received: host name, path with query, and its "data" fields decoded. */
    public static final class Request {
        public final String host, uri;
        public final JSONObject data;

        Request(String host, String uri, JSONObject data) {
            this.host = host;
            this.uri = uri;
            this.data = data;
        }

        @Override
        public String toString() {
            return host + uri + " " + data;
        }
    }

    private static final List<Request> received = new CopyOnWriteArrayList<>();
    private static final Map<String, String> accounts = new HashMap<>();
    private static final Map<String, String> files = new HashMap<>();          // account -> file (bytes as ISO-8859-1)
    private static final Map<String, Set<String>> checked = new HashMap<>();   // push account -> devices checked in
    private static final Set<String> links = new HashSet<>();                  // push account + phone id, logged in
    private static final Map<String, List<JSONObject>> alarms = new HashMap<>(); // device -> alarm messages
    private static final Set<String> notifications = new HashSet<>();          // account + device MAC, added
    private static List<HttpServer> servers;
    private static String notifyUrl;

    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (servers != null) return;
        // the app's built-in account (MainActivity.check_pns_default_info)
        accounts.put("pns-account@mail.example", "PNS_DEFAULT_PASSWORD");
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        HttpServer notify = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servers = List.of(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https, notify);
        notifyUrl = "http://127.0.0.1:" + notify.getAddress().getPort() + "/notify";
        for (HttpServer server : servers) {
            server.createContext("/", exchange -> {
                try {
                    handle(exchange);
                } catch (JSONException | GeneralSecurityException e) {
                    throw new IOException(e);
                }
            });
            server.start();
        }
    }

    public static synchronized void stop() {
        if (servers == null) return;
        for (HttpServer server : servers) server.stop(0);
        servers = null;
        received.clear();
        accounts.clear();
        files.clear();
        checked.clear();
        links.clear();
        alarms.clear();
        notifications.clear();
    }

    /** Every request so far, oldest first. */
    public static List<Request> received() {
        return received;
    }

    /**
     * An alarm that a device sent to the push server: msg holds the fields the app reads (ch, cp,
     * cu, de, dt, mc, tm, tp, vu, ds, im, es, en), plus "payload" where a snapshot request for its
     * "im" key should return AI data. A log request returns it while the device is checked in.
     */
    public static synchronized void alarm(String device, JSONObject msg) {
        alarms.computeIfAbsent(device, d -> new ArrayList<>()).add(msg);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("vendor servers on 127.0.0.1:80 and :443, notification URL " + notifyUrl);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException, JSONException, GeneralSecurityException {
        Map<String, String> parts = parts(new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1));
        JSONObject data = decoded(parts.getOrDefault("data", "{}"));
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        received.add(new Request(host, exchange.getRequestURI().toString(), data));
        String reply;
        switch (exchange.getRequestURI().getPath()) {
            case "/pns/": reply = push(data); break;
            case "/app_login_api/register.php": reply = signup(data); break;
            case "/app_login_api/login.php": reply = account(exchange, data, parts); break;
            case "/fileUpload/app": reply = fileServer(exchange, data, parts); break;
            case "/viewer": reply = urlService(data); break;
            case "/notify": reply = notification(data); break;
            default: reply = ""; // TUTK push (/tpns?cmd=...): recorded only
        }
        byte[] body = reply.getBytes(ISO_8859_1);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Push server: every act signs in with user/pass; log needs the phone (mac) logged in. */
    private static String push(JSONObject data) throws JSONException {
        String act = data.optString("act"), user = data.optString("user"), link = user + " " + data.optString("mac");
        String err = "0", msg = "ok";
        Set<String> devices = checked.computeIfAbsent(user, u -> new LinkedHashSet<>());
        JSONArray dev = data.optJSONArray("dev"), dauth = data.optJSONArray("dauth"), list = new JSONArray();
        if (!signedIn(user, data.optString("pass"))) {
            err = "1";
            msg = "errLogin";
        } else if (act.equals("login")) {
            links.add(link);
        } else if (act.equals("check") || act.equals("uncheck")) {
            for (int i = 0; i < dev.length(); i++) {
                if (act.equals("check")) devices.add(dev.getString(i));
                else devices.remove(dev.getString(i));
            }
        } else if (act.equals("list")) {
            msg = new JSONArray(devices).toString();
        } else if (act.equals("log") && !links.contains(link)) {
            // how the app's log callback learns that its phone must log in again
            act = "check";
            err = "1";
            msg = "noAppLink";
        } else if (act.equals("log")) {
            for (int i = 0; i < dev.length(); i++) {
                if (!devices.contains(dev.getString(i))) continue;
                JSONArray messages = new JSONArray(alarms.getOrDefault(dev.getString(i), List.of()));
                list.put(new JSONObject().put("data", new JSONObject().put("msg", messages)));
            }
            msg = list.toString();
        } else if (act.equals("snapshot")) { // dauth holds the alarms' "im" keys
            for (int i = 0; i < dauth.length(); i++) {
                for (List<JSONObject> messages : alarms.values()) {
                    for (JSONObject alarm : messages) {
                        if (alarm.optString("im").equals(dauth.getString(i)) && alarm.has("payload"))
                            list.put(new JSONObject().put("img", "/pns/getimg?" + alarm.getString("im")).put("payload", alarm.getString("payload")));
                    }
                }
            }
            msg = list.toString();
        }
        return encoded(err, msg).put("act", encode(act)).toString();
    }

    /** Account server, register.php: replies in plain JSON. */
    private static String signup(JSONObject data) throws JSONException {
        if (accounts.containsKey(data.optString("email"))) return plain(true, "errAccountExist");
        accounts.put(data.optString("email"), data.optString("password"));
        return plain(false, "ok");
    }

    /** Account server, login.php: login, forgetpass, fupload and fdownload by act_tag. */
    private static String account(HttpExchange exchange, JSONObject data, Map<String, String> parts) throws JSONException, GeneralSecurityException {
        String email = data.optString("email"), act = data.optString("act_tag");
        if (act.equals("forgetpass")) return accounts.containsKey(email) ? plain(false, "ok") : plain(true, "errNoAccount");
        if (!signedIn(email, data.optString("password"))) return plain(true, "errLogin");
        if (act.equals("fupload")) files.put(email, parts.get("uploadedfile"));
        if (!act.equals("fdownload")) return plain(false, "ok");
        String file = files.get(email);
        if (file == null) return plain(true, "errFileNotExsist");
        // the app reads the checksum up to the first '";' of this header
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(file.getBytes(ISO_8859_1)));
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; file_md5=\"" + md5 + "\"; filename=\"dn.xml\"");
        return file;
    }

    /** File server: upload and download of the device-list file by act; replies encoded. */
    private static String fileServer(HttpExchange exchange, JSONObject data, Map<String, String> parts) throws JSONException {
        String email = data.optString("email");
        if (!signedIn(email, data.optString("pass"))) return encoded("1", "errLogin").toString();
        if (data.optString("act").equals("upload")) files.put(email, parts.get("file"));
        if (!data.optString("act").equals("download")) return encoded("0", "ok").toString();
        String file = files.get(email);
        if (file == null) return encoded("1", "errFileNotExsist").toString();
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"dn.xml\"");
        return file;
    }

    /** URL service: hands out the notification URL to the app's token (the native GetEncryptToken's "token"). */
    private static String urlService(JSONObject data) throws JSONException {
        boolean app = data.optString("token").equals("token");
        return encoded(app ? "0" : "1", app ? "ok" : "errToken").put("url", encode(app ? notifyUrl : "")).toString();
    }

    /** The cloud-notification URL: add and del of a device for an account. */
    private static String notification(JSONObject data) throws JSONException {
        String key = data.optString("user_id") + " " + data.optString("device_mac");
        if (data.optString("act").equals("add")) notifications.add(key);
        else if (!notifications.remove(key)) return encoded("1", "errNoDevice").toString();
        return encoded("0", "ok").toString();
    }

    private static boolean signedIn(String account, String password) {
        return password.equals(accounts.get(account));
    }

    private static String plain(boolean error, String msg) throws JSONException {
        return new JSONObject().put("error", error).put("error_msg", msg).toString();
    }

    private static JSONObject encoded(String err, String msg) throws JSONException {
        return new JSONObject().put("err", encode(err)).put("msg", encode(msg));
    }

    /** Multipart parts by name, boundary "*****" (the closing "--" may be missing). */
    private static Map<String, String> parts(String body) {
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote("--*****"))) {
            int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String value = part.substring(head + 4);
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return parts;
    }

    /** The data fields decoded, arrays element by element; file_md5 is sent plain (CloudApi.upload). */
    private static JSONObject decoded(String json) throws JSONException {
        JSONObject in = new JSONObject(json), out = new JSONObject();
        for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray array = in.optJSONArray(key);
            if (array == null) {
                out.put(key, key.equals("file_md5") ? in.getString(key) : decode(in.getString(key)));
                continue;
            }
            JSONArray values = new JSONArray();
            for (int i = 0; i < array.length(); i++) values.put(decode(array.getString(i)));
            out.put(key, values);
        }
        return out;
    }

    static String encode(String text) {
        return HexFormat.of().formatHex(text.getBytes(UTF_8));
    }

    static String decode(String text) {
        return text.isEmpty() || text.length() % 2 != 0 || !text.matches("[0-9a-fA-F]+") ? text : new String(HexFormat.of().parseHex(text), UTF_8);
    }
}
