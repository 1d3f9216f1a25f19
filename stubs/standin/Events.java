// Stand-in SDK server endpoint for events (SDK events): POST /events takes an upload, whose body
// is Base64 (MIME, wrapped lines) of the JSON {"version","app_id","installation_id","stats":[...]},
// and answers {"send_events":true}; GET /events gives back every event accepted so far.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class Events {

    static void register(SdkServer server) {
        server.route("POST", "/events", (path, body) -> decode(body) != null
                ? new SdkServer.Answer(200, "{\"send_events\":true}") : new SdkServer.Answer(400, null));
        server.route("GET", "/events", (path, body) -> {
            JsonArray all = new JsonArray();
            for (JsonObject event : events(server)) {
                all.add(event);
            }
            return new SdkServer.Answer(200, all.toString());
        });
    }

    /** The upload's JSON, or null when the body is not a Base64-wrapped upload. */
    private static JsonObject decode(String body) {
        try {
            JsonObject upload = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(body),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            return upload.get("stats").isJsonArray() ? upload : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The uploads the server accepted, decoded, oldest first. */
    public static List<JsonObject> uploads(SdkServer server) {
        List<JsonObject> uploads = new ArrayList<>();
        for (SdkServer.Received r : server.received()) {
            if (r.method.equals("POST") && r.path.equals("/events") && r.status == 200) {
                uploads.add(decode(r.body));
            }
        }
        return uploads;
    }

    /** The events of all accepted uploads, oldest first. */
    public static List<JsonObject> events(SdkServer server) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject upload : uploads(server)) {
            for (JsonElement event : upload.getAsJsonArray("stats")) {
                events.add(event.getAsJsonObject());
            }
        }
        return events;
    }
}
