// Stand-in for the web services the app calls over HTTP: the place server
// (/MapAppServer/DWService), the Kakao mobile map search page (/actions/searchView),
// its car route page (/actions/carRoute) and the update-check page (/link/updateCheck.jsp).
// Answers are computed from the request and from places.txt / versions.txt in the data
// folder, which are read again on every request.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kr.hyosang.coordinate.CoordPoint;
import kr.hyosang.coordinate.TransCoord;

public class WebServer {
    private static final String HTML = "text/html; charset=UTF-8";
    private static final String JSON = "application/json; charset=UTF-8";

    /** One line of places.txt: name|category|lot-number address|road address|lat|lon. */
    static class Place {
        int id;
        String name, category, lotAddress, roadAddress;
        double lat, lon;
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;

    public WebServer(int port, File dataDir) {
        this.dataDir = dataDir;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        File dir = new File(args.length > 0 ? args[0] : "stubs/data");
        WebServer web = new WebServer(18000, dir);
        web.start();
        System.out.println("WebServer on 127.0.0.1:18000, data " + dir.getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (path) {
                case "/MapAppServer/DWService": placeAt(ex, q); break;
                case "/actions/searchView": search(ex, q); break;
                case "/actions/carRoute": route(ex, q); break;
                case "/link/updateCheck.jsp": versions(ex); break;
                default: send(ex, 404, HTML, "<html><body>Not Found</body></html>");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, HTML, "<html><body>" + esc(String.valueOf(e)) + "</body></html>");
        } finally {
            ex.close();
        }
    }

    // ---- 1. place server: nearest place within the circle ----

    private void placeAt(HttpExchange ex, Map<String, String> q) throws IOException {
        String req = q.getOrDefault("req", "");
        int c = req.indexOf("\"circle\"");
        int open = c < 0 ? -1 : req.indexOf('{', c);
        int close = open < 0 ? -1 : req.indexOf('}', open);
        Double radius = close < 0 ? null : jsonNumber(req.substring(open, close), "radius");
        Double y = close < 0 ? null : jsonNumber(req.substring(open, close), "y");
        Double x = close < 0 ? null : jsonNumber(req.substring(open, close), "x");
        if (radius == null || y == null || x == null) {
            send(ex, 400, JSON, "{\"header\":{\"resultCode\":\"BADREQUEST\"},\"body\":{}}");
            return;
        }
        Place best = null;
        double bestDist = Double.MAX_VALUE;
        for (Place p : places()) {
            double d = metres(y, x, p.lat, p.lon);
            if (d <= radius && d < bestDist) {
                best = p;
                bestDist = d;
            }
        }
        if (best == null) {
            send(ex, 200, JSON, "{\"header\":{\"resultCode\":\"NODATA\"},\"body\":{}}");
            return;
        }
        String body = "{\"header\":{\"resultCode\":\"OK\"},\"body\":{\"geojson\":{\"type\":\"FeatureCollection\","
                + "\"features\":[{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":["
                + plain(best.lon, 7) + "," + plain(best.lat, 7) + "]},\"properties\":{"
                + "\"name\":" + jstr(best.name) + ",\"pnuname\":" + jstr(best.lotAddress)
                + ",\"rpnuname\":" + jstr(best.roadAddress) + ",\"ncodename\":" + jstr(best.category)
                + "}}]}}}";
        send(ex, 200, JSON, body);
    }

    /** The number after "key": in a flat JSON object text, or null. */
    private static Double jsonNumber(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"?(-?[0-9.]+(?:[eE][-+]?[0-9]+)?)")
                .matcher(json);
        return m.find() ? Double.valueOf(m.group(1)) : null;
    }

    // ---- 2. map search page ----

    private void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String query = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        double wx = number(q.get("wx"));
        double wy = number(q.get("wy"));
        List<Place> found = new ArrayList<>();
        Map<Place, CoordPoint> wcong = new HashMap<>();
        for (Place p : places()) {
            if (p.name.toLowerCase(Locale.ROOT).contains(query)
                    || p.lotAddress.toLowerCase(Locale.ROOT).contains(query)
                    || p.roadAddress.toLowerCase(Locale.ROOT).contains(query)) {
                found.add(p);
                wcong.put(p, TransCoord.getTransCoord(new CoordPoint(p.lon, p.lat), TransCoord.COORD_TYPE_WGS84, TransCoord.COORD_TYPE_WCONGNAMUL));
            }
        }
        if (!Double.isNaN(wx) && !Double.isNaN(wy)) {
            found.sort(Comparator.comparingDouble(p -> Math.hypot(wcong.get(p).x - wx, wcong.get(p).y - wy)));
        }
        if (found.isEmpty()) {
            send(ex, 200, HTML, "<html><body><div class=\"search_empty\">검색결과가 없습니다</div></body></html>\n");
            return;
        }
        StringBuilder sb = new StringBuilder("<html><body><div id=\"search\"><ul class=\"list_result list_place\">\n");
        for (Place p : found.subList(0, Math.min(15, found.size()))) {
            CoordPoint w = wcong.get(p);
            sb.append("<li class=\"search_item\" data-id=\"").append(p.id)
              .append("\" data-wx=\"").append(plain(w.x, 2))
              .append("\" data-wy=\"").append(plain(w.y, 2))
              .append("\" data-title=\"").append(esc(p.name)).append("\">")
              .append("<strong class=\"tit_g\">").append(esc(p.name)).append("</strong> ")
              .append("<span class=\"txt_ginfo\"> ").append(esc(p.category)).append("</span> ")
              .append("<span class=\"txt_g\">").append(esc(p.lotAddress)).append("</span>");
            if (!p.roadAddress.isEmpty()) {
                sb.append(" <span class=\"type_addr\"><b>도로명</b> ").append(esc(roadPart(p.roadAddress))).append("</span>");
            }
            sb.append("</li>\n");
        }
        sb.append("</ul></div></body></html>\n");
        send(ex, 200, HTML, sb.toString());
    }

    /** The road address without its leading city tokens: its last two tokens, e.g. "중앙로 213". */
    static String roadPart(String road) {
        String[] t = road.trim().split("\\s+");
        return t.length <= 2 ? road.trim() : t[t.length - 2] + " " + t[t.length - 1];
    }

    // ---- 3. car route page ----

    private void route(HttpExchange ex, Map<String, String> q) throws IOException {
        double sx = number(q.get("sx")), sy = number(q.get("sy"));
        double ex2 = number(q.get("ex")), ey = number(q.get("ey"));
        if (Double.isNaN(sx) || Double.isNaN(sy) || Double.isNaN(ex2) || Double.isNaN(ey)) {
            send(ex, 400, HTML, "<html><body>sx, sy, ex and ey are required</body></html>");
            return;
        }
        CoordPoint a = TransCoord.getTransCoord(new CoordPoint(sx, sy), TransCoord.COORD_TYPE_WCONGNAMUL, TransCoord.COORD_TYPE_WGS84);
        CoordPoint b = TransCoord.getTransCoord(new CoordPoint(ex2, ey), TransCoord.COORD_TYPE_WCONGNAMUL, TransCoord.COORD_TYPE_WGS84);
        double d = metres(a.y, a.x, b.y, b.x) * 1.3;          // road factor
        long minutes = Math.max(1, Math.round(d / (30000.0 / 60))); // 30 km/h
        long fare = 4300;
        if (d > 1600) {
            fare += 100 * (long) Math.ceil((d - 1600) / 131);
        }
        StringBuilder pts = new StringBuilder();
        for (int i = 0; i <= 10; i++) {
            if (i > 0) pts.append('|');
            pts.append(plain(sx + (ex2 - sx) * i / 10, 2)).append(',').append(plain(sy + (ey - sy) * i / 10, 2));
        }
        String html = "<html><head><script>\n"
                + "var info = {distance : '" + String.format(Locale.ROOT, "%.1f", d / 1000) + "km', time : '"
                + minutes + "분', taxiFare : '" + String.format(Locale.ROOT, "%,d", fare) + "'};\n"
                + "var routes = [{idx : '1', points : '" + pts + "', type : 'car'}, {idx : '', points : ''}];\n"
                + "</script></head><body></body></html>\n";
        send(ex, 200, HTML, html);
    }

    // ---- 4. update list ----

    private void versions(HttpExchange ex) throws IOException {
        List<String> entries = new ArrayList<>();
        for (String line : lines("versions.txt")) {
            entries.add(line.replaceAll("\\s", ""));
        }
        send(ex, 200, HTML, "<html><body>{{{{" + String.join("|", entries) + "}}}}</body></html>\n");
    }

    // ---- helpers ----

    private List<Place> places() {
        List<Place> list = new ArrayList<>();
        for (String line : lines("places.txt")) {
            String[] f = line.split("\\|", -1);
            if (f.length < 6) continue;
            Place p = new Place();
            p.id = list.size() + 1;
            p.name = f[0].trim();
            p.category = f[1].trim();
            p.lotAddress = f[2].trim();
            p.roadAddress = f[3].trim();
            p.lat = Double.parseDouble(f[4].trim());
            p.lon = Double.parseDouble(f[5].trim());
            list.add(p);
        }
        return list;
    }

    /** Non-blank, non-comment lines of a data file; none if it is missing. */
    private List<String> lines(String name) {
        File f = new File(dataDir, name);
        List<String> out = new ArrayList<>();
        if (!f.isFile()) return out;
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String t = line.trim();
                if (!t.isEmpty() && !t.startsWith("#")) out.add(t);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** A number from a query value ("%f" may use a decimal comma in some locales); NaN if absent. */
    private static double number(String s) {
        if (s == null || s.isBlank()) return Double.NaN;
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance in metres (haversine). */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Plain decimal text (no exponent), at most `scale` decimals. */
    static String plain(double v, int scale) {
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String jstr(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
