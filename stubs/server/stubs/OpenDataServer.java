// Stands in for the open data service data.opendatasoft.com (records API v1, GET /api/records/1.0/search/)
// and for the static map renderer behind Villo.getStaticMapUrl (GET /staticmap, a plain PNG of the asked size).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/** Serves the made-up stations of stubs/data/stations.json on 127.0.0.1. */
@SuppressWarnings("unchecked")
public class OpenDataServer {
    private static final String SEARCH = "/api/records/1.0/search/";
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Object> data;
    private final long startMillis = System.currentTimeMillis();

    private OpenDataServer(int port) throws IOException {
        data = (Map<String, Object>) new Json(readData()).value();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "OpenDataServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port, or on a free one for 0. */
    public static OpenDataServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new OpenDataServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        OpenDataServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        System.out.flush();
    }

    private static String readData() throws IOException {
        InputStream in = OpenDataServer.class.getResourceAsStream("/stations.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/data/stations.json"));
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (!pair.isEmpty()) {
                        params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod())) {
                error(exchange, 405, "Method not allowed: " + exchange.getRequestMethod());
            } else if (path.equals(SEARCH) || path.equals(SEARCH.substring(0, SEARCH.length() - 1))) {
                search(exchange, params);
            } else if (path.equals("/staticmap") || path.startsWith("/staticmap/")) {
                staticMap(exchange, params.get("size"));
            } else {
                error(exchange, 404, "Unknown path: " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void search(HttpExchange exchange, Map<String, String> params) throws IOException {
        String dataset = params.get("dataset");
        if (dataset == null || dataset.isEmpty()) {
            error(exchange, 400, "Missing dataset parameter");
            return;
        }
        if (!dataset.equals(data.get("datasetid"))) {
            error(exchange, 404, "Unknown dataset: " + dataset);
            return;
        }
        int rows = 10;
        if (params.containsKey("rows")) {
            try {
                rows = Integer.parseInt(params.get("rows").trim());
            } catch (NumberFormatException e) {
                rows = -1;
            }
            if (rows < 0) {
                error(exchange, 400, "Invalid value for rows: " + params.get("rows"));
                return;
            }
        }
        double[] geo = null;
        String geofilter = params.get("geofilter.distance");
        if (geofilter != null) {
            String[] parts = geofilter.split(",");
            try {
                geo = new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim())};
            } catch (RuntimeException e) {
                geo = null;
            }
            if (parts.length != 3 || geo == null || Math.abs(geo[0]) > 90 || Math.abs(geo[1]) > 180 || geo[2] < 0) {
                error(exchange, 400, "Invalid value for geofilter.distance: " + geofilter);
                return;
            }
        }
        String contract = params.get("refine.contract_name");
        String q = params.get("q");
        List<Map<String, Object>> hits = new ArrayList<>();
        List<Double> distances = new ArrayList<>();
        for (Object o : (List<Object>) data.get("stations")) {
            Map<String, Object> station = (Map<String, Object>) o;
            if (contract != null && !contract.equals(data.get("contract_name"))) {
                continue;
            }
            if (q != null && !q.trim().isEmpty() && !matches(station, q)) {
                continue;
            }
            double distance = 0;
            if (geo != null) {
                distance = distance(geo[0], geo[1], num(station, "lat"), num(station, "lng"));
                if (distance > geo[2]) {
                    continue;
                }
            }
            // Nearest first when a geofilter is given, else data file order.
            int i = hits.size();
            while (geo != null && i > 0 && distances.get(i - 1) > distance) {
                i--;
            }
            hits.add(i, station);
            distances.add(i, distance);
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000+00:00'", Locale.US);
        stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder sb = new StringBuilder();
        sb.append("{\"nhits\": ").append(hits.size()).append(", \"parameters\": {\"dataset\": ").append(str(dataset));
        if (contract != null) {
            sb.append(", \"refine\": {\"contract_name\": ").append(str(contract)).append("}");
        }
        sb.append(", \"timezone\": \"UTC\", \"rows\": ").append(rows).append(", \"format\": \"json\"");
        if (q != null) {
            sb.append(", \"q\": ").append(str(q));
        }
        if (geofilter != null) {
            sb.append(", \"geofilter.distance\": [").append(str(geofilter)).append("]");
        }
        sb.append("}, \"records\": [");
        for (int i = 0; i < hits.size() && i < rows; i++) {
            Map<String, Object> s = hits.get(i);
            double lat = num(s, "lat");
            double lng = num(s, "lng");
            Date lastUpdate = new Date(startMillis - (long) (num(s, "age_minutes") * 60000));
            sb.append(i > 0 ? ", " : "").append("{\"datasetid\": ").append(str(dataset))
                    .append(", \"recordid\": ").append(str(s.get("recordid")))
                    .append(", \"fields\": {\"status\": ").append(str(s.get("status")))
                    .append(", \"contract_name\": ").append(str(data.get("contract_name")))
                    .append(", \"name\": ").append(str(s.get("name")))
                    .append(", \"bonus\": ").append(Boolean.TRUE.equals(s.get("bonus")) ? "\"True\"" : "\"False\"")
                    .append(", \"bike_stands\": ").append((int) num(s, "bike_stands"))
                    .append(", \"number\": ").append((int) num(s, "number"))
                    .append(", \"last_update\": ").append(str(iso.format(lastUpdate)))
                    .append(", \"available_bike_stands\": ").append((int) num(s, "available_bike_stands"))
                    .append(", \"banking\": ").append(Boolean.TRUE.equals(s.get("banking")) ? "\"True\"" : "\"False\"")
                    .append(", \"available_bikes\": ").append((int) num(s, "available_bikes"))
                    .append(", \"address\": ").append(str(s.get("address")))
                    .append(", \"position\": [").append(lat).append(", ").append(lng).append("]");
            if (geo != null) {
                sb.append(", \"dist\": ").append(str(String.format(Locale.US, "%.6f", distances.get(i))));
            }
            sb.append("}, \"geometry\": {\"type\": \"Point\", \"coordinates\": [").append(lng).append(", ").append(lat)
                    .append("]}, \"record_timestamp\": ").append(str(stamp.format(new Date(startMillis)))).append("}");
        }
        sb.append("]}");
        send(exchange, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** q: terms joined by OR; "recordid:ID" or "field:value" match exactly, a bare word matches name or address. */
    private static boolean matches(Map<String, Object> station, String q) {
        for (String term : q.trim().split("\\s+OR\\s+")) {
            term = term.trim();
            int colon = term.indexOf(':');
            if (colon > 0) {
                String value = term.substring(colon + 1).replace("\"", "").trim();
                Object actual = station.get(term.substring(0, colon).trim());
                if (actual instanceof Double) {
                    actual = String.valueOf(((Double) actual).intValue());
                }
                if (actual != null && value.equalsIgnoreCase(String.valueOf(actual))) {
                    return true;
                }
            } else {
                String word = term.replace("\"", "").toLowerCase(Locale.ROOT);
                if (String.valueOf(station.get("name")).toLowerCase(Locale.ROOT).contains(word)
                        || String.valueOf(station.get("address")).toLowerCase(Locale.ROOT).contains(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private void staticMap(HttpExchange exchange, String size) throws IOException {
        int width = 640;
        int height = 640;
        if (size != null) {
            String[] parts = size.toLowerCase(Locale.ROOT).split("x");
            try {
                width = Integer.parseInt(parts[0].trim());
                height = Integer.parseInt(parts[1].trim());
            } catch (RuntimeException e) {
                width = -1;
            }
            if (parts.length != 2 || width < 1 || height < 1) {
                error(exchange, 400, "Invalid value for size: " + size);
                return;
            }
        }
        BufferedImage image = new BufferedImage(Math.min(width, 1280), Math.min(height, 1280), BufferedImage.TYPE_INT_RGB);
        int colour = new Color(0xE5, 0xE3, 0xDF).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(exchange, 200, "image/png", out.toByteArray());
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        String body = "{\"errorcode\": " + status + ", \"error\": " + str(message) + "}";
        send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static double num(Map<String, Object> station, String key) {
        return ((Number) station.get(key)).doubleValue();
    }

    private static String str(Object value) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** A minimal JSON reader for the data file: objects, arrays, strings, numbers, booleans, null. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    map.put(key, value());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    list.add(value());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return list;
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if ("bfnrt".indexOf(ch) >= 0) {
                            ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
                        }
                    }
                    sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            return word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE : word.equals("null") ? null : (Object) Double.valueOf(word);
        }

        private char skip() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }
    }
}
