// Stand-in: Google Directions web service (GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng).
// It answers with one route computed from origin and destination: north or south to the
// destination's latitude, then east or west to it, as an encoded overview polyline.
package stubs.directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DirectionsServer {

    /**
     * Listens on 127.0.0.1 at the given port, the port of the app's directions_url.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/maps/api/directions/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    static String answer(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        double[] origin = point(params.get("origin"));
        double[] destination = point(params.get("destination"));
        if (origin == null || destination == null) {
            return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        }
        double[][] route = {origin, {destination[0], origin[1]}, destination};
        return "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":\""
                + encode(route).replace("\\", "\\\\") + "\"}}]}";
    }

    private static double[] point(String latLng) {
        String[] parts = latLng == null ? new String[0] : latLng.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The encoded polyline format: each coordinate in 1e-5 degrees as a difference from the
     * previous point, in 5-bit chunks offset by 63.
     */
    static String encode(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    /**
     * Runs the stand-in on its own; the port (default 8091, as in directions_url) is the first
     * argument.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        start(port);
        System.out.println("Directions stand-in listening on 127.0.0.1:" + port);
    }
}
