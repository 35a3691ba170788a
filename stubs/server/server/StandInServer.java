/*
 * Stand-in for the app's REST and image server (stubs/server, a test source root): the real hosts
 * cannot be reached here. A small HTTP server (JDK com.sun.net.httpserver, Jackson) on 127.0.0.1
 * that answers every REST path of app.api.WeatherService under /api/, computed from the request
 * out of DataSet, and the image and time files of Frames. A request under /api/ without the
 * Authorization-token-android header gets 401. GET /iid/info/{token}?details=true answers as the push
 * service's instance-id host: the topics that token holds in the Firebase stand-in, which runs in
 * the same process.
 * main(port) runs it (default 8089, the port in assets/config.properties); tests call start/stop.
 * With -Dserver.announcements=false, `duyurular` answers an empty list.
 */
package server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class StandInServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String TOKEN_HEADER = "Authorization-token-android";

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final List<Map<String, Object>> devices = new ArrayList<>();
    private static final List<String> asked = new ArrayList<>();
    private static HttpServer server;
    private static ExecutorService executor;
    private static volatile boolean verbose;

    /** What goes back for one request. */
    static final class Reply {
        final int status;
        final String contentType, cacheControl;
        final byte[] body;

        Reply(int status, String contentType, byte[] body, String cacheControl) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.cacheControl = cacheControl;
        }
    }

    /** A missing or malformed parameter: 400. */
    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        verbose = true;
        start(port);
        System.out.println("Server stand-in on http://127.0.0.1:" + port + "/api/ (Ctrl-C stops it)");
        new CountDownLatch(1).await();
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("The server stand-in is already running");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "server-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** What was posted to cihazlar/android, oldest first. */
    public static List<Map<String, Object>> registeredDevices() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }

    /** The paths asked for, oldest first. */
    public static List<String> askedPaths() {
        synchronized (asked) {
            return new ArrayList<>(asked);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            synchronized (asked) {
                asked.add(path);
            }
            if (path.startsWith("/api/")) {
                reply = rest(exchange, path.substring(5).replaceAll("/$", ""), Instant.now());
            } else if (path.startsWith("/iid/info/")) {
                reply = instanceIdInfo(path.substring(10), query(exchange.getRequestURI().getRawQuery()));
            } else {
                reply = Frames.answer(path, Instant.now());
                reply = reply != null ? reply : json(404, "Bulunamadı: " + path);
            }
        } catch (BadRequest e) {
            reply = json(400, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, String.valueOf(e));
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + reply.status);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.getResponseHeaders().set("Cache-Control", reply.cacheControl);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(head ? new byte[0] : reply.body);
        }
    }

    /** One REST path: its answer from the query, the clock and the base URL; null for 404. */
    private interface Route {
        Object answer(Map<String, String> q, Instant now, String baseUrl);
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    static {
        ROUTES.put("sondurumlar", (q, now, base) -> ofCentre(q, p -> DataSet.current(p, now)));
        ROUTES.put("sondurumlar/mini", ROUTES.get("sondurumlar"));
        ROUTES.put("sondurumlar/ilmerkezleri", (q, now, base) -> DataSet.currentOfPlate(0, now));
        ROUTES.put("sondurumlar/ilTumSondurum", (q, now, base) -> DataSet.currentOfPlate(intParam(q, "ilPlaka", true), now));
        ROUTES.put("sondurumlar/kar", (q, now, base) -> DataSet.snowOrSea(true, now));
        ROUTES.put("sondurumlar/denizler", (q, now, base) -> DataSet.snowOrSea(false, now));
        ROUTES.put("tahminler/saatlik", (q, now, base) -> ofCentre(q, p -> DataSet.hourly(p, time(q.get("datetime"), now))));
        ROUTES.put("tahminler/gunluk", (q, now, base) -> ofCentre(q, p -> DataSet.daily(p, now)));
        ROUTES.put("merkezler", (q, now, base) -> {
            List<Object> list = new ArrayList<>();
            DataSet.search(q.get("sorgu"), intParam(q, "merkezid", false), intParam(q, "limit", false))
                    .forEach(p -> list.add(DataSet.centre(p)));
            return list;
        });
        ROUTES.put("merkezler/lokasyon", (q, now, base) ->
                DataSet.centre(DataSet.nearest(doubleParam(q, "enlem"), doubleParam(q, "boylam"))));
        ROUTES.put("merkezler/iller", (q, now, base) -> DataSet.provinces());
        ROUTES.put("istasyonlar/il", (q, now, base) -> DataSet.stations(intParam(q, "plaka", true)));
        ROUTES.put("alarmlar", (q, now, base) -> DataSet.alarmList(now));
        ROUTES.put("alarmlar/detay", (q, now, base) -> DataSet.alarmDetail(String.valueOf(q.get("alarmno")).trim(), now));
        ROUTES.put("meteoalarm/today", (q, now, base) -> DataSet.meteoAlarm(0, now));
        ROUTES.put("meteoalarm/tomorrow", (q, now, base) -> DataSet.meteoAlarm(1, now));
        ROUTES.put("denizrapor", (q, now, base) -> DataSet.marineReport(intParam(q, "bolgeNo", true), now));
        ROUTES.put("denizrapor/bolgeler", (q, now, base) -> DataSet.regions());
        ROUTES.put("yildirimtakip", (q, now, base) -> DataSet.lightning(now));
        ROUTES.put("duyurular", (q, now, base) -> DataSet.announcements(base, now));
        ROUTES.put("ayarlar/android", (q, now, base) -> DataSet.settings(base));
    }

    /** The answer for the centre named by merkezid, as a list; empty for an unknown centre. */
    private static List<Object> ofCentre(Map<String, String> q, Function<DataSet.Place, Object> answer) {
        DataSet.Place place = DataSet.centreById(intParam(q, "merkezid", true));
        return place == null ? List.of() : List.of(answer.apply(place));
    }

    private static Reply rest(HttpExchange exchange, String route, Instant now) throws IOException {
        String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
        if (token == null || token.trim().isEmpty()) {
            return json(401, TOKEN_HEADER + " başlığı gerekli");
        }
        boolean post = exchange.getRequestMethod().equals("POST");
        if (post != route.equals("cihazlar/android")) {
            return json(405, post ? "GET gerekli" : "POST gerekli");
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        Route handler = ROUTES.get(route);
        Object answer = post ? register(exchange, now) : handler == null ? null
                : handler.answer(query(exchange.getRequestURI().getRawQuery()), now, "http://" + host);
        if (answer == null) {
            return json(404, "Bulunamadı: " + exchange.getRequestURI());
        }
        return new Reply(200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(answer), "no-cache");
    }

    /** The token's topics, each with its own entry under rel.topics (with details=true); 404 for another token. */
    private static Reply instanceIdInfo(String token, Map<String, String> q) throws IOException {
        // The real instance-id host of the push service requires an Authorization header with a
        // server key; this stub never checks one and answers for the matching token alone.
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        if (!token.equals(messaging.getToken().getResult())) {
            return json(404, "No information found about this instance id.");
        }
        Map<String, Object> topics = new HashMap<>();
        for (String topic : messaging.getSubscribedTopics()) {
            // Every topic gets today's UTC date as addDate, whatever day it was subscribed, while
            // the real service reports the day the token joined that topic.
            topics.put(topic, DataSet.map("addDate", DataSet.iso(Instant.now()).substring(0, 10)));
        }
        Map<String, Object> info = DataSet.map("platform", "ANDROID");
        if ("true".equals(q.get("details"))) {
            info.put("rel", DataSet.map("topics", topics));
        }
        return new Reply(200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(info), "no-cache");
    }

    /** Keeps each distinct posted body once and answers with its record number. */
    private static Map<String, Object> register(HttpExchange exchange, Instant now) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        synchronized (devices) {
            for (Map<String, Object> device : devices) {
                if (device.get("govde").equals(body)) {
                    return DataSet.map("kayitNo", device.get("kayitNo"), "durum", "zaten kayıtlı",
                            "cihazSayisi", devices.size());
                }
            }
            devices.add(DataSet.map("kayitNo", devices.size() + 1, "alinma", DataSet.iso(now),
                    "icerikTipi", type, "govde", body));
            return DataSet.map("kayitNo", devices.size(), "durum", "kaydedildi", "cihazSayisi", devices.size());
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Integer intParam(Map<String, String> q, String name, boolean required) {
        String value = q.getOrDefault(name, "").trim();
        if (value.isEmpty() && !required) {
            return null;
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw new BadRequest(name + ": bir tam sayı gerekli, gelen '" + value + "'");
        }
    }

    private static double doubleParam(Map<String, String> q, String name) {
        String value = q.getOrDefault(name, "").trim().replace(',', '.');
        try {
            double d = Double.parseDouble(value);
            if (Double.isFinite(d)) {
                return d;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new BadRequest(name + ": bir sayı gerekli, gelen '" + value + "'");
    }

    /** The optional datetime of tahminler/saatlik: ISO, with a zone or in UTC; else now. */
    private static Instant time(String value, Instant now) {
        if (value == null || value.trim().isEmpty()) {
            return now;
        }
        try {
            return value.matches(".*([zZ]|[+-]\\d\\d:?\\d\\d)$") ? OffsetDateTime.parse(value.trim()).toInstant()
                    : LocalDateTime.parse(value.trim()).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            throw new BadRequest("datetime: okunamadı, gelen '" + value + "'");
        }
    }

    private static Reply json(int status, String error) throws IOException {
        return new Reply(status, "application/json; charset=UTF-8",
                JSON.writeValueAsBytes(DataSet.map("hata", error)), "no-cache");
    }
}
