// Stands in for the open data service data.opendatasoft.com (records API v1, GET /api/records/1.0/search/)
// and for the static map renderer behind Villo.getStaticMapUrl (GET /staticmap, a plain PNG of the asked size).
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/** Serves the made-up stations of stubs/data/stations.json on 127.0.0.1. */
public class OpenDataServer {
    private final HttpServer server;
    private final Data data;
    private final long startMillis = System.currentTimeMillis();

    private OpenDataServer(int port) throws IOException {
        data = new Gson().fromJson(new InputStreamReader(OpenDataServer.class.getResourceAsStream("/stations.json"), StandardCharsets.UTF_8), Data.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/records/1.0/search/", this::search);
        server.createContext("/staticmap", OpenDataServer::staticMap);
        server.start();
    }

    /** Starts on the given port, or on a free one for 0. */
    public static OpenDataServer start(int port) throws IOException {
        return new OpenDataServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        OpenDataServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        System.out.flush();
    }

    /**
     * rows (default 10), q as recordid:ID terms joined by " OR ", and geofilter.distance=lat,lng,metres,
     * which also puts the nearest first. dataset and refine.contract_name, which the app also sends,
     * are those of the data file and not checked.
     */
    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        int rows = Integer.parseInt(params.getOrDefault("rows", "10"));
        String q = params.get("q");
        // Any q is read as record ids: "recordid:" is removed wherever it appears and the rest is
        // split on " OR ", so a plain word matches no station, where the real service runs a
        // full-text query.
        List<String> recordids = q == null ? null : Arrays.asList(q.replace("recordid:", "").split(" OR "));
        String geofilter = params.get("geofilter.distance");
        double[] geo = geofilter == null ? null : Arrays.stream(geofilter.split(",")).mapToDouble(Double::parseDouble).toArray();
        List<Station> hits = new ArrayList<>();
        for (Station station : data.stations) {
            if ((recordids == null || recordids.contains(station.recordid)) && (geo == null || distance(geo, station) <= geo[2])) {
                hits.add(station);
            }
        }
        if (geo != null) {
            hits.sort(Comparator.comparingDouble(station -> distance(geo, station)));
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        JsonArray records = new JsonArray();
        for (Station station : hits.subList(0, Math.min(rows, hits.size()))) {
            JsonObject fields = new JsonObject();
            fields.addProperty("status", station.status);
            fields.addProperty("contract_name", data.contract_name);
            fields.addProperty("name", station.name);
            fields.addProperty("bonus", station.bonus ? "True" : "False");
            fields.addProperty("bike_stands", station.bike_stands);
            fields.addProperty("number", station.number);
            // Times count back from server start, not from the request, so every station's age
            // grows while the server runs.
            fields.addProperty("last_update", iso.format(new Date(startMillis - station.age_minutes * 60000)));
            fields.addProperty("available_bike_stands", station.available_bike_stands);
            fields.addProperty("banking", station.banking ? "True" : "False");
            fields.addProperty("available_bikes", station.available_bikes);
            fields.addProperty("address", station.address);
            JsonArray position = new JsonArray();
            position.add(station.lat);
            position.add(station.lng);
            fields.add("position", position);
            JsonObject record = new JsonObject();
            record.addProperty("recordid", station.recordid);
            record.add("fields", fields);
            records.add(record);
        }
        // The answer holds only records, each with only recordid and fields, while the real
        // service also sends nhits and parameters, and datasetid, geometry and record_timestamp
        // for each record.
        JsonObject answer = new JsonObject();
        answer.add("records", records);
        send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Great-circle distance in metres from the point geo (lat, lng) to the station. */
    private static double distance(double[] geo, Station station) {
        double dLat = Math.toRadians(station.lat - geo[0]);
        double dLng = Math.toRadians(station.lng - geo[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(geo[0])) * Math.cos(Math.toRadians(station.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** A plain PNG of the asked size=WIDTHxHEIGHT, in the colour of an empty map. */
    private static void staticMap(HttpExchange exchange) throws IOException {
        String[] size = params(exchange).get("size").split("x");
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xE5E3DF);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(exchange, "image/png", out.toByteArray());
    }

    private static Map<String, String> params(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The data file: the contract of every station, and the stations. */
    private static class Data {
        String contract_name;
        List<Station> stations;
    }

    /** One station of the data file; age_minutes is the age of its last_update when the server starts. */
    private static class Station {
        String recordid;
        int number;
        String name;
        String address;
        double lat;
        double lng;
        String status;
        boolean bonus;
        boolean banking;
        int bike_stands;
        int available_bikes;
        int available_bike_stands;
        long age_minutes;
    }
}
