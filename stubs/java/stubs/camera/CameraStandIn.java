package stubs.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stands in for the IP camera, NVR/DVR, NAV recorder or I/O box the app talks to on the LAN (the
 * device's CGIs that StreamTool, H264Stream, H264Net and the activities call, its raw-socket
 * streams and the DHD "DVRPOST /dvr/cmd" command), listening on 127.0.0.1. One port serves both,
 * as the app uses the device's one port for both: a plain socket reads each connection's request
 * line, answers the streams and DVRPOST itself and hands every other request to a JDK HttpServer.
 * Every request needs the device's Basic credentials (else 401). What a set or add stores, the next
 * get returns. The P2P relay stand-in forwards its relayed CGI commands here (stub.p2p.target).
 */
public final class CameraStandIn implements Closeable {

    /** Which device this is, as its /server reply tells the app's device-type detection. */
    public enum Model {
        IP_CAMERA("", "100", "IPCAM"), NVR("NVR", "200", "NVR"), DVR("DVR", "300", "DVR"),
        NAV("NAV", "400", "NAV"), CMX("CMX", "410", "CMX"), IO_BOX("", "587", "IOBOX"),
        /** Model 640 makes the app use the PNS cloud push. */
        PNS_CAMERA("", "640", "IPCAM"),
        /** A name holding "ED" makes the app store the device as type 7. */
        ED_CAMERA("", "100", "ED01");

        final String type, number, name;

        Model(String type, String number, String name) {
            this.type = type;
            this.number = number;
            this.name = name;
        }
    }

    static final int W = 176, H = 144, FPS = 10, MBS = (W / 16) * (H / 16);
    /** Alarm in and out, SD card, audio in and out, motion alarm (SysFeature bits 0, 1, 6, 8, 11, 12). */
    static final long FEATURE = 6467;
    static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    static final DateTimeFormatter DASH = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final byte[] IDR = idr();
    static final byte[][] P = new byte[FPS][];

    static {
        for (int n = 1; n < FPS; n++) {
            P[n] = nal(0x41, ue(0) + ue(5) + ue(0) + u(4, n) + "000" + se(0) + ue(1) + ue(MBS));
        }
    }

    final Model model;
    final int channels;
    final String user, password;
    String name;
    boolean pns2, p2p2, ai;
    String mac = "";
    /** Per channel: motion_enable, motion_trace, sensor_type, alarm_time, buzzer_time, motion_area, motion_sensitivity. */
    final int[][] alarmSettings;
    /** Per detection zone: x1..x6, y1..y6, then point number and direction. */
    final int[][] zones = new int[4][];
    final Map<String, String> subscriptions = new LinkedHashMap<>();
    final List<String> alarms = new ArrayList<>();
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    volatile long lastAlarm;
    volatile boolean closed;
    ServerSocket listener;
    HttpServer http;
    ExecutorService pool;

    public CameraStandIn(Model model, int channels, String user, String password) {
        this.model = model;
        this.channels = Math.max(channels, 1);
        this.user = user;
        this.password = password;
        this.name = model.name;
        alarmSettings = new int[this.channels][];
        for (int c = 0; c < this.channels; c++) {
            alarmSettings[c] = new int[] {1, 0, 0, 5, 0, 1, 5};
        }
        for (int z = 0; z < zones.length; z++) {
            int x = 100 + 450 * z;
            zones[z] = new int[] {x, x + 300, x + 300, x, 0, 0, 300, 300, 700, 700, 0, 0, 4, 1}; // a tripwire on edge 1
        }
    }

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public CameraStandIn start(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        int p = listener.getLocalPort();
        // The MAC is built from the model and the listening port, not read from hardware, so the
        // same model started on another port reports another address. For example, an IP_CAMERA
        // (ordinal 0) on port 8004 (0x1F44) reports 00:0F:FC:10:1F:44.
        mac = String.format("00:0F:FC:%02X:%02X:%02X", 0x10 + model.ordinal(), p >> 8 & 255, p & 255);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "camera-stand-in");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        pool.execute(() -> {
            while (!closed) {
                try {
                    Socket s = listener.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed
                }
            }
        });
        return this;
    }

    public int port() {
        return listener.getLocalPort();
    }

    public CameraStandIn name(String name) {
        this.name = name;
        return this;
    }

    /** Announce "pns=2.0" in /server, which moves the app's push subscription to the PNS cloud. */
    public CameraStandIn pns2(boolean on) {
        pns2 = on;
        return this;
    }

    public CameraStandIn p2p2(boolean on) {
        p2p2 = on;
        return this;
    }

    /** Announce the AI plug-in ("LPKG=1"). */
    public CameraStandIn ai(boolean on) {
        ai = on;
        return this;
    }

    /** Requests received so far, each as path and query ("/motion?cmd=set&mdEv=0"). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Push subscriptions held: token to alias. */
    public synchronized Map<String, String> subscriptions() {
        return new LinkedHashMap<>(subscriptions);
    }

    public synchronized boolean motion(int channel) {
        return alarmSettings[channel][0] == 1;
    }

    /** Raise an alarm now; SubscribeAndroid?get= hands it to subscribed tokens. Type 8 or 9999 shows description. */
    public synchronized void addAlarm(int type, int channel, String description) {
        String t = LocalDateTime.now().format(SLASH);   // the date goes in dt, the time of day in tm
        alarms.add("{\"tp\":" + type + ",\"dt\":\"" + t.substring(0, 10) + "\",\"tm\":\"" + t.substring(11) + "\",\"cu\":\"127.0.0.1\",\"cp\":" + port()
                + ",\"vu\":\"http://127.0.0.1:" + port() + "/getpbstream&date=" + t.replace(' ', '&').replace("&", "&time=")
                + "\",\"im\":\"\",\"es\":\"\",\"en\":\"\",\"mc\":\"" + mac.replace(":", "") + "\",\"ds\":\""
                + URLEncoder.encode(description, StandardCharsets.UTF_8) + "\",\"de\":1,\"ch\":" + channel + "}");
        lastAlarm = System.currentTimeMillis();
    }

    @Override
    public void close() {
        closed = true;
        try {
            listener.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** java -cp target/test-classes stubs.camera.CameraStandIn [port [model [channels [user [password]]]]] */
    public static void main(String[] a) throws IOException, InterruptedException {
        CameraStandIn c = new CameraStandIn(Model.valueOf(a.length > 1 ? a[1] : "IP_CAMERA"), a.length > 2 ? Integer.parseInt(a[2]) : 1,
                a.length > 3 ? a[3] : "admin", a.length > 4 ? a[4] : "admin").start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println("camera stand-in " + c.model + " on 127.0.0.1:" + c.port());
        Thread.currentThread().join();
    }

    // ---- one connection on the device port ----

    void serve(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            String[] line = readLine(in).split(" ");
            String target = line.length > 1 ? line[1].replaceFirst("^/+", "") : "";
            boolean stream = target.matches("get(hd)?(pb)?stream.*");
            if (line[0].isEmpty()) {
                return;
            } else if (!stream && !line[0].equals("DVRPOST") && !target.startsWith("sendaudio")) {
                pipe(s, in, String.join(" ", line));
                return;
            }
            String auth = null;
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                if (h.startsWith("Authorization:")) {
                    auth = h.substring(14).trim();
                }
            }
            requests.add("/" + target);
            OutputStream out = s.getOutputStream();
            if (!authorized(auth)) {
                out.write("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"camera\"\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else if (line[0].equals("DVRPOST")) {
                dvrCommand(s, in, out);
            } else if (stream) {
                stream(target, in, out);
            } else {
                // Audio the app sends for the device's speaker is read and thrown away; nothing is
                // played.
                in.transferTo(OutputStream.nullOutputStream()); // audio the app sends to the speaker
            }
        } catch (IOException | InterruptedException e) {
            // the app hung up
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8).replaceFirst("\r$", "");
    }

    /** Hands the connection to the HttpServer, with the request line already read. */
    void pipe(Socket s, InputStream in, String requestLine) throws IOException {
        try (Socket inner = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            OutputStream up = inner.getOutputStream();
            up.write((requestLine + "\r\n").getBytes(StandardCharsets.UTF_8));
            pool.execute(() -> {
                try {
                    in.transferTo(up);
                    inner.shutdownOutput();
                } catch (IOException e) {
                    // either side closed
                }
            });
            inner.getInputStream().transferTo(s.getOutputStream());
        }
    }

    boolean authorized(String header) {
        return user.isEmpty() || ("Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8))).equals(header);
    }

    // ---- HTTP CGIs ----

    void handle(HttpExchange ex) throws IOException {
        URI u = ex.getRequestURI(); // "//plugin/json/..." (a command with an added slash) parses as authority "plugin"
        String target = (u.getRawAuthority() == null ? "" : "/" + u.getRawAuthority()) + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
        requests.add(target);
        if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
            ex.sendResponseHeaders(401, -1);
            ex.close();
            return;
        }
        String cmd = target.replaceFirst("^/+", "");
        if (cmd.equals("getalarmmotion")) {
            alarmMotion(ex);
            return;
        }
        byte[] body = answer(cmd);
        if (cmd.startsWith("backup?cmd=query")) {
            ex.getResponseHeaders().set("Connection", "close"); // the app reads this one to the end of the stream
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    /** The reply body for one CGI command (path and query, no leading slash), or null when unknown. */
    synchronized byte[] answer(String cmd) {
        int qi = cmd.indexOf('?');
        String path = qi < 0 ? cmd : cmd.substring(0, qi), query = qi < 0 ? "" : cmd.substring(qi + 1);
        Map<String, String> p = params(query);
        LocalDateTime now = LocalDateTime.now().withNano(0), from = LocalDate.now().minusDays(7).atStartOfDay();
        StringBuilder b = new StringBuilder();
        if (path.startsWith("snap")) {
            // The snapshot does not show a scene: every pixel has one colour whose hue is the
            // channel divided by 8. For example, snap4 gives hue 0.5 at saturation 0.5 and
            // brightness 0.8.
            return jpeg(path.length() > 4 ? Integer.parseInt(path.substring(4)) : 0);
        }
        if (path.startsWith("cmd=")) {
            return nav(path, from, now);
        }
        switch (path) {
            case "server":
                b.append("Device name=").append(name).append("\nMAC address=").append(mac).append('\n');
                if (!model.type.isEmpty()) {
                    b.append("Device type=").append(model.type).append('\n');
                }
                b.append("Version=1.0.0\nSysFeature=").append(FEATURE).append("\nModel=").append(model.number)
                        .append("\nMax channel=").append(channels).append("\ntimebias=0\n");
                b.append(pns2 ? "pns=2.0\n" : "").append(p2p2 ? "p2p=2.0\n" : "").append(ai ? "LPKG=1\n" : "").append("SVN_Version=1\n");
                break;
            case "camerasetting":
                b.append("<camdismode>0</camdismode>");
                if (query.equals("cmd=getfeature")) {
                    b.append("<MaxChannel>").append(channels).append("</MaxChannel>");
                    for (int c = 1; c <= channels; c++) {
                        b.append("<Channel").append(c).append("><Feature>").append(FEATURE).append("</Feature></Channel").append(c).append('>');
                    }
                    break;
                }
                b.append("<maxchan>").append(channels).append("</maxchan>");
                for (int c = 1; c <= channels; c++) {
                    b.append("<cam").append(c).append("><chname>CH").append(c).append("</chname>");
                    if (!query.equals("cmd=getname")) {
                        b.append("<ip_address>127.0.0.1</ip_address><http_port>").append(port()).append("</http_port><user_name>")
                                .append(user).append("</user_name><pass_word>").append(password).append("</pass_word>");
                    }
                    b.append("</cam").append(c).append('>');
                }
                break;
            case "status":
                b.append("<MaxCameraNumber>").append(channels).append("</MaxCameraNumber>");
                for (int c = 1; c <= channels; c++) {
                    b.append(String.format("<Camera%02d><SourceType>IP</SourceType></Camera%02d>", c, c));
                }
                break;
            case "camerasetup":
                if (p.containsKey("detail")) {
                    return forward(p.get("detail"));
                }
                b.append("<CameraGeneralResponse>");
                for (int c = 0; c < channels; c++) {
                    b.append("<Channel").append(c).append("><Source>IP</Source></Channel").append(c).append('>');
                }
                b.append("</CameraGeneralResponse>");
                break;
            case "getactivechannel":
                b.append("activechannel=");
                for (int c = 1; c <= channels; c++) {
                    b.append(c).append(',');
                }
                b.append('\n');
                break;
            case "backup":
                if (query.isEmpty()) {
                    b.append("<backup>").append(times(now, "EndTime")).append(times(from, "StartTime")).append("<MaxChannel>").append(channels)
                            .append("</MaxChannel><ChannelEnabled>").append("1".repeat(channels)).append("</ChannelEnabled><RecDayLIST><RecDayMAX>8</RecDayMAX>");
                    for (int d = 0; d < 8; d++) {
                        b.append("<RecDay").append(d).append("><Day>").append(from.plusDays(d).format(SLASH)).append("</Day></RecDay").append(d).append('>');
                    }
                    b.append("</RecDayLIST></backup>");
                    break;
                }
                LocalDate day = LocalDate.parse(p.getOrDefault("from", now.toLocalDate().toString()).trim());
                if (p.containsKey("format")) {
                    b.append("<NVRFilelist version=\"1.0\">\n<EndTime>").append(now.format(DASH)).append("</EndTime>\n<StartTime>")
                            .append(from.format(DASH)).append("</StartTime>\n<RecMinuteLIST>");
                    for (int m = 0; m < 1440; m++) {
                        b.append(recorded(day, m, from, now) ? '1' : '0');
                    }
                    b.append("</RecMinuteLIST>\n</NVRFilelist>\n");
                    break;
                }
                b.append("<NVRFilelist version=\"1.0\">\n");
                for (int m = 0; m < 1440; m++) {
                    if (recorded(day, m, from, now)) {
                        b.append("<Minute>").append(day.atStartOfDay().plusMinutes(m).format(SLASH)).append("</Minute>\n");
                    }
                }
                b.append("</NVRFilelist>\n");
                break;
            case "alarmsetting":
                if (query.startsWith("cmd=set")) {
                    for (Map.Entry<String, String> e : p.entrySet()) {
                        if (e.getKey().matches("cam\\d+") && Integer.parseInt(e.getKey().substring(3)) < channels) {
                            String[] v = e.getValue().split(":");
                            for (int i = 0; i < v.length && i < 7; i++) {
                                alarmSettings[Integer.parseInt(e.getKey().substring(3))][i] = Integer.parseInt(v[i]);
                            }
                        }
                    }
                    b.append("OK\n");
                    break;
                }
                String[] keys = {"motion_enable", "motion_trace", "sensor_type", "alarm_time", "buzzer_time", "motion_area", "motion_sensitivity"};
                b.append("<alarmsetting>\n");
                for (int c = 0; c < channels; c++) {
                    b.append("<channel").append(c + 1).append(">\n");
                    for (int i = 0; i < keys.length; i++) {
                        b.append('<').append(keys[i]).append('>').append(alarmSettings[c][i]).append("</").append(keys[i]).append(">\n");
                    }
                    b.append("</channel").append(c + 1).append(">\n");
                }
                b.append("</alarmsetting>\n");
                break;
            case "motion":
                if (p.containsKey("mdEv")) {
                    alarmSettings[0][0] = p.get("mdEv").equals("1") ? 1 : 0;
                    b.append("OK\n");
                } else {
                    b.append("mdEv=").append(alarmSettings[0][0]).append('\n');
                }
                break;
            case "playback":
                b.append("start=").append(from.format(SLASH)).append("\nend=").append(now.format(SLASH)).append('\n');
                break;
            case "sdlist":
                if (p.containsKey("filelist")) {
                    LocalDate d = LocalDate.parse(p.get("filelist"), DateTimeFormatter.BASIC_ISO_DATE);
                    for (int h = 0; h < 24; h++) {
                        if (recorded(d, h * 60, from, now)) {
                            b.append(b.length() > 0 ? "," : "").append(d.atTime(h, 0).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))).append(".mp4");
                        }
                    }
                } else {
                    b.append(("end".equals(p.get("getrec")) ? now : from).format(SLASH));
                }
                break;
            case "get_sencode_info":
                for (int i = 0; i < 2; i++) {
                    b.append("<stream><disable>0</disable><width>").append(W).append("</width><height>").append(H)
                            .append("</height><h264_bcontrol>1</h264_bcontrol><encode_mjpeg>0</encode_mjpeg></stream>\n");
                }
                break;
            case "getaudio":
                b.append("audio_sample_rate=0\naudio_type=0\n");
                break;
            case "ptzcenter":
            case "PTZControl":
                b.append(p.containsKey("info") ? "<PTZPanelType>1</PTZPanelType>\n" : "OK\n");
                break;
            case "SubscribeAndroid":
                if (p.containsKey("add")) {
                    subscriptions.put(p.get("add"), URLDecoder.decode(p.getOrDefault("alias", ""), StandardCharsets.UTF_8));
                } else if (p.containsKey("del")) {
                    subscriptions.remove(p.get("del"));
                } else {
                    List<String> held = subscriptions.containsKey(p.get("get")) ? alarms : List.of();
                    return text("{\"count\":" + held.size() + ",\"data\":[" + String.join(",", held) + "]}\n");
                }
                b.append("OK\n");
                break;
            case "plugin/json/LILINAidaCameraPlug-in.json":
                b.append("{\"port\":\"").append(port()).append("\"}");
                break;
            case "network":
                // the lpkg line is neither first nor last: the app needs text before it and a CR after it that a trim keeps
                b.append("network.lan0.ipaddr=127.0.0.1\r\nlpkg.wan0.info=1,127.0.0.1,").append(port()).append("\r\nnetwork.lan0.httpport=").append(port()).append("\r\n");
                break;
            case "getconfig":
                if (p.containsKey("count_zone")) {
                    b.append(zones.length);
                } else if (p.containsKey("tab_view_size")) {
                    b.append("\"1920x1080\"");
                } else if (p.containsKey("detection_zone")) {
                    b.append('[');
                    for (int[] z : zones) {
                        b.append(b.length() > 1 ? "," : "").append('{');
                        for (int i = 0; i < 6; i++) {
                            b.append("\"x").append(i + 1).append("\":\"").append(z[i]).append("\",\"y").append(i + 1).append("\":\"").append(z[6 + i]).append("\",");
                        }
                        b.append("\"point_number\":\"").append(z[12]).append("\",\"trigger_events\":[{\"checked\":1,\"detect_event_id\":\"0x00000008\"}],\"direction1\":\"")
                                .append(z[13]).append("\"}");
                    }
                    b.append(']');
                } else {
                    b.append("OK\n");
                }
                break;
            case "setconfig":
                int zone = -1;
                for (String kv : query.split("&")) {
                    String[] v = kv.split("=");
                    if (v[0].equals("zone")) {
                        zone = Integer.parseInt(v[1]) - 1;
                    } else if (query.startsWith("detection_zone") && zone >= 0 && zone < zones.length && v[0].matches("[xy][1-6]")) {
                        zones[zone][(v[0].charAt(0) == 'x' ? 0 : 6) + v[0].charAt(1) - '1'] = Integer.parseInt(v[1]);
                    }
                }
                b.append("OK\n");
                break;
            default:
                return null;
        }
        return text(b.toString());
    }

    /** NVR camerasetup cgiforward: runs the forwarded command (detail "uri:" in Base64, space-padded) and wraps its reply. */
    byte[] forward(String detail) {
        int u = detail.indexOf("uri:"), e = detail.indexOf("nsbp;", Math.max(u, 0));
        String uri = u < 0 || e < 0 ? "" : new String(Base64.getDecoder().decode(detail.substring(u + 4, e)), StandardCharsets.UTF_8).trim();
        requests.add("/" + uri.replaceFirst("^/+", ""));
        byte[] inner = answer(uri.replaceFirst("^/+", ""));
        return text("<CgiForwardResponse><Receive>" + (inner == null ? "" : new String(inner, StandardCharsets.UTF_8)) + "</Receive></CgiForwardResponse>\n");
    }

    /** NAV commands, sent as paths ("/cmd=getchannelname&1&3"). */
    byte[] nav(String path, LocalDateTime from, LocalDateTime now) {
        String[] a = path.split("&");
        StringBuilder b = new StringBuilder();
        if (a[0].equals("cmd=getchannelname")) {
            int n = a.length > 1 ? a.length : channels + 1;
            b.append("count=").append(n - 1).append('\n');
            for (int i = 1; i < n; i++) {
                String c = a.length > 1 ? a[i] : String.valueOf(i);
                b.append("chutf8").append(c).append("=CH").append(c).append('\n');
            }
            return text(b.toString());
        }
        if (a[0].equals("cmd=getfilelist")) {
            String day = params(path).getOrDefault("timefrom", now.format(DateTimeFormatter.BASIC_ISO_DATE));
            LocalDate d = LocalDate.parse(day.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.writeBytes("filelist=".getBytes(StandardCharsets.ISO_8859_1));
            for (int m = 0; m < 1440; m++) {
                o.write(recorded(d, m, from, now) ? 1 : 0);
            }
            return o.toByteArray();
        }
        return text("OK\n");
    }

    /**
     * A minute counts as recorded when it lies between the start of the day seven days ago and
     * now, whether or not anything was streamed then, so backup, sdlist and NAV file lists all
     * describe the same unbroken week of footage.
     */
    static boolean recorded(LocalDate day, int minute, LocalDateTime from, LocalDateTime now) {
        LocalDateTime t = day.atStartOfDay().plusMinutes(minute);
        return !t.isBefore(from) && !t.isAfter(now);
    }

    static String times(LocalDateTime t, String tag) {
        return "<" + tag + "><year>" + t.getYear() + "</year><month>" + t.getMonthValue() + "</month><day>" + t.getDayOfMonth() + "</day><hour>"
                + t.getHour() + "</hour><min>" + t.getMinute() + "</min><sec>" + t.getSecond() + "</sec></" + tag + ">";
    }

    static Map<String, String> params(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : query.split("&")) {
            int e = kv.indexOf('=');
            m.putIfAbsent(e < 0 ? kv : kv.substring(0, e), e < 0 ? "" : kv.substring(e + 1));
        }
        return m;
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] jpeg(int channel) {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(channel / 8f, 0.5f, 0.8f);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", o);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return o.toByteArray();
    }

    /** The long-lived motion status the app polls: one block a second; motion is on for 10 s after an alarm. */
    void alarmMotion(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            while (!closed) {
                out.write(text("CamTime:" + LocalDateTime.now().format(SLASH) + "\nMotionDetect=" + (System.currentTimeMillis() - lastAlarm < 10000 ? 1 : 0)
                        + "\nAlarmInputDetect=0\nAlarmInput2Detect=0\nAudioDetect=0\nTemperDetect=0\nFaceDetectNumber=0\nAlarmOutputStatus=0\n"));
                out.flush();
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // stand-in closed
        }
    }

    // ---- raw socket: DHD command, video streams ----

    /** DHD "DVRPOST /dvr/cmd": a multipart XML command; push registrations land in the subscriptions. */
    void dvrCommand(Socket s, InputStream in, OutputStream out) throws IOException {
        s.setSoTimeout(2000);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; !body.toString(StandardCharsets.ISO_8859_1).contains("</DVR>") && (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String x = body.toString(StandardCharsets.UTF_8), command = attribute(x, "Command"), token = attribute(x, "Token"), result;
        synchronized (this) {
            if (x.contains("<GetConfiguration")) {
                result = "<Platform UUID=\"" + mac.replace(":", "") + "\"/>";
            } else {
                if (command.equals("AddDevice")) {
                    byte[] alias = Base64.getDecoder().decode(attribute(x, "Alias"));
                    subscriptions.put(token, new String(alias, StandardCharsets.UTF_16LE).replace("\0", ""));
                } else if (command.equals("RemoveDevice")) {
                    subscriptions.remove(token);
                }
                result = "<Result Command=\"" + command + "\" Value=\"" + (command.equals("QueryDevice") && !subscriptions.containsKey(token) ? "NotExist" : "OK") + "\"/>";
            }
        }
        byte[] xml = text("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><DVR Platform=\"Hi3520\">" + result + "</DVR>");
        out.write(text("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + xml.length + "\r\n\r\n"));
        out.write(xml);
    }

    static String attribute(String xml, String name) {
        int i = xml.indexOf(" " + name + "=\"");
        return i < 0 ? "" : xml.substring(i + name.length() + 3, xml.indexOf('"', i + name.length() + 3));
    }

    /**
     * Live streams (getstream, getstreamN, gethdstreamN, NAV getstreamN&needaudio..., NAV getpbstream&ch=) go out as a
     * multipart of H.264 access units; recordings (camera getstream?date=, NVR getpbstream&channel=0x<mask>, the P2P
     * relay's getpbstream?date=) as 24-byte "WW" records, one per requested channel. Both at 10 frames a second from
     * the requested time, until the app hangs up. Playback controls the app writes on the socket are read: a NAV's (further
     * GETs, "cmd=setplaystatus...") are kept with the requests, others dropped.
     */
    void stream(String target, InputStream in, OutputStream out) throws IOException, InterruptedException {
        // Live and playback streams carry the same synthetic frames, one IDR each second and P
        // pictures between. The requested date and time change only the time stamps, not the
        // picture, so playback of any moment shows the same grey frames.
        boolean nav = target.contains("needaudio") || target.contains("&ch=");
        boolean records = !nav && (target.startsWith("getstream?date=") || target.matches("get(hd)?pbstream.*"));
        Map<String, String> p = params(target.replace('?', '&'));
        LocalDateTime at = LocalDateTime.now().withNano(0);
        try {
            String d = p.get("date"), t = p.getOrDefault("time", "0:0:0");
            if (d != null && d.contains("/")) {
                String[] y = d.split("/"), h = t.split(":");
                at = LocalDateTime.of(Integer.parseInt(y[0]), Integer.parseInt(y[1]), Integer.parseInt(y[2]), Integer.parseInt(h[0]), Integer.parseInt(h[1]), Integer.parseInt(h[2]));
            } else if (d != null) {
                at = LocalDateTime.parse(d.substring(0, 14), DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            }
        } catch (RuntimeException e) {
            // no usable time: now
        }
        String c = p.getOrDefault("channel", "0x1");
        long mask = Long.parseLong(c.substring(c.startsWith("0x") ? 2 : 0), 16);
        pool.execute(() -> {
            try {
                BufferedReader controls = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
                for (String l = controls.readLine(); l != null; l = controls.readLine()) {
                    if (l.startsWith("GET /") && l.endsWith(" HTTP/1.1")) {
                        requests.add(l.substring(4, l.length() - 9));
                    }
                }
            } catch (IOException e) {
                // socket closed
            }
        });
        out.write(text("HTTP/1.1 200 OK\r\nContent-Type: " + (records ? "application/octet-stream" : "multipart/x-mixed-replace;boundary=myboundary") + "\r\n\r\n"));
        int previous = 0;
        for (int n = 0; !closed; n++) {
            byte[] frame = n % FPS == 0 ? IDR : P[n % FPS];
            LocalDateTime t = at.plusNanos(n * (1_000_000_000L / FPS));
            long local = t.toEpochSecond(ZoneOffset.UTC);
            if (!records) { // the camera's length line ends the part header (with a hex time stamp); the NAV's is followed by its time
                ByteArrayOutputStream part = new ByteArrayOutputStream(); // one write: the NAV reader drops a header that comes without data
                part.writeBytes(text("--myboundary\r\nContent-Type: video/h264\r\nContent-Length: " + frame.length + (nav ? " \r\nContent-Description: time=" + local + " \r\n\r\n"
                        : String.format(" Stamp:%04X%02X%02X 00%02X%02X%02X000\r\n\r\n", t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()))));
                part.writeBytes(frame);
                part.writeBytes(text("\r\n"));
                out.write(part.toByteArray());
            }
            for (int ch = 0; records && ch < channels; ch++) {
                if ((mask >> ch & 1) != 0) {
                    ByteBuffer r = ByteBuffer.allocate(24 + frame.length).order(ByteOrder.LITTLE_ENDIAN);
                    r.put((byte) 'W').put((byte) 'W').putShort((short) 0).putInt(24 + frame.length).put((byte) 0).putInt((int) local).putInt(previous)
                            .put((byte) ch).put((byte) 0).put((byte) 0).put((byte) (n % FPS == 0 ? 1 : 0)).put((byte) FPS).put((byte) 0).put((byte) 0).put(frame);
                    out.write(r.array());
                    previous = 24 + frame.length;
                }
            }
            out.flush();
            Thread.sleep(1000 / FPS);
        }
    }

    // ---- a small real H.264 stream: 176x144 grey, an I_PCM IDR picture each second, all-skip P pictures between ----

    static byte[] idr() {
        StringBuilder s = new StringBuilder(ue(0) + ue(7) + ue(0) + u(4, 0) + ue(0) + "00" + se(0) + ue(1));
        String grey = u(8, 128).repeat(384);
        for (int mb = 0; mb < MBS; mb++) {
            s.append(ue(25)); // I_PCM
            while (s.length() % 8 != 0) {
                s.append('0');
            }
            s.append(grey);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(nal(0x67, u(8, 66) + u(8, 0xC0) + u(8, 30) + ue(0) + ue(0) + ue(2) + ue(1) + "0" + ue(W / 16 - 1) + ue(H / 16 - 1) + "1100"));
        o.writeBytes(nal(0x68, ue(0) + ue(0) + "00" + ue(0) + ue(0) + ue(0) + "000" + se(0) + se(0) + se(0) + "100"));
        o.writeBytes(nal(0x65, s.toString()));
        return o.toByteArray();
    }

    static String u(int bits, int v) {
        String b = Integer.toBinaryString(v);
        return "0".repeat(bits - b.length()) + b;
    }

    static String ue(int v) {
        String b = Integer.toBinaryString(v + 1);
        return "0".repeat(b.length() - 1) + b;
    }

    static String se(int v) {
        return ue(v <= 0 ? -2 * v : 2 * v - 1);
    }

    /** Start code, NAL header, the RBSP bits with their stop bit, and emulation prevention bytes. */
    static byte[] nal(int header, String bits) {
        StringBuilder b = new StringBuilder(bits).append('1');
        while (b.length() % 8 != 0) {
            b.append('0');
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(new byte[] {0, 0, 0, 1, (byte) header});
        int zeros = 0;
        for (int i = 0; i < b.length(); i += 8) {
            int v = Integer.parseInt(b.substring(i, i + 8), 2);
            if (zeros >= 2 && v <= 3) {
                o.write(3);
                zeros = 0;
            }
            o.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
        return o.toByteArray();
    }
}
