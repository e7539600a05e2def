/*
 * Serves a catalogue of videos, read from a text file, over a loopback HTTP server: the search
 * endpoint filters titles and channels by substring and builds JSON, and the thumbnail endpoint
 * returns a single-colour PNG for each video id.
 */
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the YouTube Data API, a server that is not here. On a loopback port it answers
 * GET /youtube/v3/search (part, q, type, maxResults, key) from its catalogue in
 * stubs/youtube/videos.txt, matching q against titles and channels, in the JSON form of the API's
 * search response, and serves each video's thumbnail, a plain image of one colour. The app reaches
 * it when the system property youtube.rootUrl is rootUrl().
 */
public class YoutubeApi {
    private final List<String[]> Videos = new ArrayList<>();
    private final HttpServer Http;

    public YoutubeApi() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/youtube/videos.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) Videos.add(line.split("\\|"));
        }
        Http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        Http.createContext("/youtube/v3/search", this::search);
        Http.createContext("/thumbnails/", this::thumbnail);
        Http.start();
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + Http.getAddress().getPort() + "/";
    }

    public void stop() {
        Http.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        // Unlike the YouTube Data API, which rejects requests without a valid key or token, this
        // ignores the key, part and type parameters, and totalResults is the count returned, not
        // an estimate of all matches.
        String query = params.getOrDefault("q", "").toLowerCase();
        int max = Integer.parseInt(params.getOrDefault("maxResults", "5"));
        StringBuilder items = new StringBuilder();
        int found = 0;
        for (String[] video : Videos) {
            if (found == max) break;
            if (!video[1].toLowerCase().contains(query) && !video[2].toLowerCase().contains(query)) continue;
            if (found++ > 0) items.append(',');
            items.append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"")
                    .append(video[0]).append("\"},\"snippet\":{\"title\":\"").append(json(video[1]))
                    .append("\",\"channelTitle\":\"").append(json(video[2]))
                    .append("\",\"thumbnails\":{\"default\":{\"url\":\"").append(rootUrl())
                    .append("thumbnails/").append(video[0]).append(".png\",\"width\":120,\"height\":90}}}}");
        }
        send(exchange, 200, "application/json", ("{\"kind\":\"youtube#searchListResponse\",\"pageInfo\":{\"totalResults\":"
                + found + ",\"resultsPerPage\":" + max + "},\"items\":[" + items + "]}").getBytes(StandardCharsets.UTF_8));
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private void thumbnail(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        for (String[] video : Videos) {
            if (video[0].equals(id)) {
                BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
                int rgb = new Color(Integer.parseInt(video[3], 16)).getRGB();
                for (int y = 0; y < 90; y++) for (int x = 0; x < 120; x++) image.setRGB(x, y, rgb);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
                return;
            }
        }
        send(exchange, 404, "text/plain", "No such video".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) { output.write(body); }
    }
}
