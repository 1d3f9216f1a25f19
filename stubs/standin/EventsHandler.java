/*
 * Stand-in for the SDK's events API (POST {sdk.server.url}events), part of the stand-in SDK
 * server. The body arrives as Base64-wrapped JSON {"version","app_id","installation_id","stats"};
 * every request is kept, so a run can read the events back (GET on the same path, or from code).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class EventsHandler implements HttpHandler {

    /** The upload requests received, oldest first. */
    public static final List<JsonObject> uploads = new ArrayList<>();

    /** Status of the answer to an upload; any other than 200 answers with no body. */
    public static volatile int status = 200;

    /** All events received, in arrival order. */
    public static synchronized List<JsonObject> events() {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject upload : uploads) {
            for (JsonElement event : upload.getAsJsonArray("stats")) {
                events.add(event.getAsJsonObject());
            }
        }
        return events;
    }

    public static synchronized void clear() {
        uploads.clear();
        status = 200;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer;
        int code = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String json = new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8);
            code = status;
            if (code == 200) {
                synchronized (EventsHandler.class) {
                    uploads.add(JsonParser.parseString(json).getAsJsonObject());
                }
            }
            answer = code == 200 ? "{\"send_events\":true}" : "";
        } else {
            JsonArray all = new JsonArray();
            for (JsonObject event : events()) {
                all.add(event);
            }
            answer = all.toString();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
