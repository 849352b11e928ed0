// Stand-in: the Facebook Graph page feed. Serves the posts it is given as {"data": posts} at
// /{page}/feed and, for each post's object_id, a generated PNG picture at /{object_id}/picture.
package stubs.graph;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

public class PageFeedServer {

    public static final int PICTURE_WIDTH = 160;
    public static final int PICTURE_HEIGHT = 120;

    /**
     * Listens on 127.0.0.1 at the given port (0 picks a free one). posts is a JSON array of Graph
     * posts (from.name, object_id, message, created_time, status_type).
     */
    public static HttpServer start(int port, String posts) throws IOException {
        JsonArray data = new JsonParser().parse(posts).getAsJsonArray();
        JsonObject feed = new JsonObject();
        feed.add("data", data);
        final byte[] feedBody = feed.toString().getBytes(StandardCharsets.UTF_8);
        final Set<String> objectIds = new HashSet<>();
        for (JsonElement post : data) {
            if (post.getAsJsonObject().has("object_id")) {
                objectIds.add(post.getAsJsonObject().get("object_id").getAsString());
            }
        }

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] path = exchange.getRequestURI().getPath().split("/");
                if (path.length == 3 && path[2].equals("feed")) {
                    send(exchange, 200, "application/json; charset=UTF-8", feedBody);
                } else if (path.length == 3 && path[2].equals("picture") && objectIds.contains(path[1])) {
                    send(exchange, 200, "image/png", picture(path[1]));
                } else {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
        return server;
    }

    /**
     * A PICTURE_WIDTH x PICTURE_HEIGHT PNG in one colour taken from the object id.
     */
    static byte[] picture(String objectId) throws IOException {
        BufferedImage image = new BufferedImage(PICTURE_WIDTH, PICTURE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        int colour = objectId.hashCode() & 0xFFFFFF;
        for (int x = 0; x < PICTURE_WIDTH; x++) {
            for (int y = 0; y < PICTURE_HEIGHT; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Usage: PageFeedServer posts.json [port]. Prints the feed address to set as the backend
     * config's facebookPageFeed.
     */
    public static void main(String[] args) throws IOException {
        String posts = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        HttpServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 0, posts);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/153097208094311/feed?limit=100&offset=0");
    }
}
