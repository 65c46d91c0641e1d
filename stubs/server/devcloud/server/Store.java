package devcloud.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory data of the replacement server. Each top-level array of the seed becomes a table of
 * JSON objects ("users", "projects", "issues", ...); each top-level object is kept as a value
 * ("app_version"). What handlers add or change here, later requests read back.
 */
class Store {

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, JsonObject> values = new HashMap<>();
    /** Token (X-Subject-Token / X-Auth-Token) -> user record. */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** Intranet account (lower case) -> user record, for each account the intranet sign-in let in. */
    private final Map<String, JsonObject> intranetSessions = new HashMap<>();

    Store(String seedJson) {
        JsonObject seed = JsonParser.parseString(seedJson).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                List<JsonObject> rows = table(entry.getKey());
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
            } else if (entry.getValue().isJsonObject()) {
                values.put(entry.getKey(), entry.getValue().getAsJsonObject());
            }
        }
    }

    /** seed.json from the class path (beside this class), else from the source tree. */
    static String defaultSeed() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new String(Files.readAllBytes(Paths.get("stubs/server/devcloud/server/seed.json")),
                StandardCharsets.UTF_8);
    }

    synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    synchronized JsonObject value(String name) {
        return values.getOrDefault(name, new JsonObject());
    }

    /** First row of the table whose field, read as a string, equals value; null if none. */
    JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(field) && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    synchronized String signIn(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return token;
    }

    synchronized JsonObject session(String token) {
        return token == null ? null : sessions.get(token);
    }

    synchronized void intranetSignIn(String account, JsonObject user) {
        intranetSessions.put(account.toLowerCase(Locale.ROOT), user);
    }

    /** The user of the intranet account (any case) that signed in; null if it has not. */
    synchronized JsonObject intranetSession(String account) {
        return account == null ? null : intranetSessions.get(account.toLowerCase(Locale.ROOT));
    }
}
