package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad servers (SDK ads): the mediation config (GET /mediation/config, the data in
 * stubs/standin/mediation.json), the ad fill (GET /interstitials/fill?placement_id=..., an image
 * ad for each id asked for) and the ad's image (GET /ads/&lt;uuid&gt;.png, a plain grey PNG).
 */
final class AdsHandlers {

    private AdsHandlers() {
    }

    static void register(HttpServer server) {
        server.createContext("/mediation/config", exchange -> send(exchange, "application/json",
                Files.readAllBytes(Paths.get("stubs", "standin", "mediation.json"))));
        server.createContext("/interstitials/fill", AdsHandlers::fill);
        server.createContext("/ads/", exchange -> send(exchange, "image/png", placeholderPng()));
    }

    private static void fill(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ads/";
        List<String> ads = new ArrayList<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("placement_id=")) {
                String id = URLDecoder.decode(parameter.substring(13), StandardCharsets.UTF_8);
                ads.add("{\"placement_id\":\"" + id + "\",\"kind\":3,\"url\":\"https://www.example.com/\","
                        + "\"portrait\":" + content(base, id + "-portrait") + ","
                        + "\"landscape\":" + content(base, id + "-landscape") + "}");
            }
        }
        send(exchange, "application/json", ("{\"ads\":[" + String.join(",", ads) + "]}").getBytes(StandardCharsets.UTF_8));
    }

    private static String content(String base, String uuid) throws IOException {
        return "{\"uuid\":\"" + uuid + "\",\"url\":\"" + base + uuid + ".png\",\"type\":\"image\","
                + "\"mime_type\":\"image/png\",\"size\":" + placeholderPng().length + ","
                + "\"bg_color\":\"#000000\",\"is_skippable\":true,\"skip_timer\":0,\"is_fullscreen\":true}";
    }

    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0x808080);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
