package devcloud.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import devcloud.server.ReplacementServer.ApiError;
import devcloud.server.ReplacementServer.Call;

import static devcloud.server.ReplacementServer.API;

/**
 * The push tokens the app uploads (hPushToken: POST {push_token, platform}) and deletes when push
 * is turned off (hDeleteToken: DELETE .../tokens/{token}), kept in the table "push_tokens"
 * ({user_id, push_token, platform}). GET lists the signed-in user's tokens.
 */
class PushRoutes {

    static void register(ReplacementServer server) {
        Store store = server.store;
        String root = API + "/v2/notifications/tokens";
        server.route("POST", root, call -> save(store, call));
        server.route("DELETE", root + "/{token}", call -> delete(store, call));
        server.route("GET", root, call -> list(store, call));
    }

    /** One row per token: a token sent again moves to the sending user and platform. */
    private static JsonObject save(Store store, Call call) {
        if (!call.body.has("push_token") || call.body.get("push_token").getAsString().isEmpty()
                || !call.body.has("platform")) {
            throw new ApiError(400, "push_token and platform are required");
        }
        String token = call.body.get("push_token").getAsString();
        synchronized (store) {
            List<JsonObject> rows = store.table("push_tokens");
            rows.removeIf(row -> row.get("push_token").getAsString().equals(token));
            JsonObject row = new JsonObject();
            row.addProperty("user_id", call.user.get("id").getAsString());
            row.addProperty("push_token", token);
            row.addProperty("platform", call.body.get("platform").getAsString());
            rows.add(row);
        }
        return new JsonObject();
    }

    private static JsonObject delete(Store store, Call call) {
        String userId = call.user.get("id").getAsString();
        synchronized (store) {
            boolean removed = store.table("push_tokens").removeIf(row -> row.get("push_token").getAsString()
                    .equals(call.param("token")) && row.get("user_id").getAsString().equals(userId));
            if (!removed) {
                throw new ApiError(404, "no such push token");
            }
        }
        return new JsonObject();
    }

    private static JsonObject list(Store store, Call call) {
        String userId = call.user.get("id").getAsString();
        JsonArray tokens = new JsonArray();
        synchronized (store) {
            for (JsonObject row : store.table("push_tokens")) {
                if (row.get("user_id").getAsString().equals(userId)) {
                    tokens.add(row);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("tokens", tokens);
        return answer;
    }
}
