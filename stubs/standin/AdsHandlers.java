// Stand-in SDK server endpoints for ads (SDK ads): the mediation config (GET mediation/config,
// the data in stubs/standin/mediation.json), the ad fill (POST interstitials/fill with a JSON
// list of placement ids; an image ad for each id) and the ads' image (GET ads/<uuid>.png, a plain
// grey PNG).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/**
 * Registers three endpoints: a mediation config re-read on each request from
 * stubs/standin/mediation.json (relative to the working directory), a fill that turns each
 * placement id in the JSON body into one ad, and an /ads/ context serving a freshly drawn 32x32
 * grey PNG. Each ad's content URLs point back at this server's /ads/ context, and its "size" is
 * taken from that same PNG, so it matches the bytes served.
 */
public final class AdsHandlers {

    private AdsHandlers() {
    }

    static void register(SdkServer server) {
        server.route("GET", "/mediation/config", (path, body) -> new SdkServer.Answer(200, mediationConfig()));
        server.route("POST", "/interstitials/fill", (path, body) -> new SdkServer.Answer(200, fill(server.url(), body)));
        server.context("/ads/", AdsHandlers::image);
    }

    private static String mediationConfig() {
        try {
            return new String(Files.readAllBytes(Paths.get("stubs", "standin", "mediation.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Click kind 3 (open url), with portrait and landscape contents. */
    private static String fill(String baseUrl, String body) {
        JsonArray ads = new JsonArray();
        for (JsonElement id : JsonParser.parseString(body).getAsJsonArray()) {
            JsonObject ad = new JsonObject();
            ad.add("placement_id", id);
            ad.addProperty("kind", 3);
            ad.addProperty("url", "https://www.example.com/");
            ad.add("portrait", content(baseUrl, id.getAsString() + "-portrait"));
            ad.add("landscape", content(baseUrl, id.getAsString() + "-landscape"));
            ads.add(ad);
        }
        JsonObject answer = new JsonObject();
        answer.add("ads", ads);
        return answer.toString();
    }

    private static JsonObject content(String baseUrl, String uuid) {
        JsonObject content = new JsonObject();
        content.addProperty("uuid", uuid);
        content.addProperty("url", baseUrl + "ads/" + uuid + ".png");
        content.addProperty("type", "image");
        content.addProperty("mime_type", "image/png");
        content.addProperty("size", placeholderPng().length);
        content.addProperty("bg_color", "#000000");
        content.addProperty("is_skippable", true);
        content.addProperty("skip_timer", 0);
        content.addProperty("is_fullscreen", true);
        return content;
    }

    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0x808080);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void image(HttpExchange exchange) throws IOException {
        byte[] png = placeholderPng();
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }
}
