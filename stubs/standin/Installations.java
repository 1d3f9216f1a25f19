// Stand-in SDK server endpoints for installations (SDK core): registration (POST) and update
// (PUT). Installations are kept in memory; an update merges its fields into the stored one.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one in-memory map per register call, keyed "appKey/id". POST stores the body's
 * "installation" object under id appKey-(count+1), with the count taken across all apps, so "a"
 * then "b" gives "a-1" then "b-2". PUT merges fields into the stored object, answering 404 for an
 * unknown id and 400 for a bad body.
 */
public final class Installations {

    private final Map<String, JsonObject> installations = new ConcurrentHashMap<>();

    static void register(SdkServer server) {
        Installations state = new Installations();
        server.route("POST", "/apps/([^/]+)/installations", (path, body) -> state.create(path.group(1), body));
        server.route("PUT", "/apps/([^/]+)/installations/([^/]+)", (path, body) -> state.update(path.group(1), path.group(2), body));
    }

    /** The "installation" object of a request body, or null. */
    private static JsonObject installationOf(String body) {
        try {
            JsonElement installation = JsonParser.parseString(body).getAsJsonObject().get("installation");
            return installation != null && installation.isJsonObject() ? installation.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Ready once the installation holds its app key (the mandatory section). */
    private static String answer(String id, JsonObject installation) {
        JsonObject answer = new JsonObject();
        answer.addProperty("installation_id", id);
        answer.addProperty("ready", installation.has("app_key"));
        return answer.toString();
    }

    private synchronized SdkServer.Answer create(String appKey, String body) {
        JsonObject installation = installationOf(body);
        if (installation == null) {
            return new SdkServer.Answer(400, null);
        }
        String id = appKey + "-" + (installations.size() + 1);
        installations.put(appKey + "/" + id, installation);
        return new SdkServer.Answer(200, answer(id, installation));
    }

    private synchronized SdkServer.Answer update(String appKey, String id, String body) {
        JsonObject installation = installations.get(appKey + "/" + id);
        JsonObject changes = installationOf(body);
        if (installation == null || changes == null) {
            return new SdkServer.Answer(installation == null ? 404 : 400, null);
        }
        for (Map.Entry<String, JsonElement> field : changes.entrySet()) {
            installation.add(field.getKey(), field.getValue());
        }
        return new SdkServer.Answer(200, answer(id, installation));
    }
}
