package devcloud.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import devcloud.server.ReplacementServer.ApiError;
import devcloud.server.ReplacementServer.Call;

import static devcloud.server.ReplacementServer.API;

/**
 * The message tags: hGetNewMessages, hUpdataNewMessagesStatus, hUpdateMessages (common messages
 * of the "messages" table, each {message_uuid, user_id, isRead "0"/"1", operationCode,
 * messageTitleParams, messageContent, createTime}), and the to-do messages: hAudits (join requests
 * of the "audits" table, {audit_uuid, project_uuid, user_id, createTime?}), hApproveMembers, and
 * hManualCheckPipelines (runs of the user's pipelines that are Waiting, or Running with manual_check set).
 */
class MessageRoutes {

    static void register(ReplacementServer server) {
        Store store = server.store;
        server.route("GET", API + "/v2/messages", call -> messages(store, call));
        server.route("PUT", API + "/v2/messages", call -> markAllRead(store, call));
        server.route("POST", API + "/v1/update_messages", call -> markRead(store, call));
        server.route("GET", API + "/v1/audits", call -> audits(store, call));
        server.route("POST", API + "/v1/projects/{audit_uuid}/members/audition", call -> approve(store, call));
        server.route("POST", API + "/v1/pipelines/manual_check_pipelines", call -> manualChecks(store, call));
    }

    private static List<JsonObject> mine(Store store, Call call) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject message : store.table("messages")) {
            if (message.get("user_id").equals(call.user.get("id"))) {
                mine.add(message);
            }
        }
        mine.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
        return mine;
    }

    /** The user's messages, newest first; page_no counts from 0. */
    private static JsonObject messages(Store store, Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject message : mine(store, call)) {
            JsonObject view = message.deepCopy();
            view.remove("user_id");
            // The app reads the sender of a pipeline message from senderUppercase.
            JsonObject params = JsonParser.parseString(view.get("messageTitleParams").getAsString()).getAsJsonObject();
            if (params.has("sender") && !params.has("senderUppercase")) {
                params.addProperty("senderUppercase", params.get("sender").getAsString().toUpperCase(Locale.ROOT));
                view.addProperty("messageTitleParams", params.toString());
            }
            rows.add(view);
        }
        return HomeRoutes.page("messages", rows, call, 0);
    }

    private static JsonObject markAllRead(Store store, Call call) {
        for (JsonObject message : mine(store, call)) {
            message.addProperty("isRead", "1");
        }
        return new JsonObject();
    }

    /** Body messageId: that message of the user is read. */
    private static JsonObject markRead(Store store, Call call) {
        for (JsonObject message : mine(store, call)) {
            if (message.get("message_uuid").getAsString().equals(text(call.body, "messageId"))) {
                message.addProperty("isRead", "1");
                return new JsonObject();
            }
        }
        throw new ApiError(404, "no such message");
    }

    /** Open join requests of the user's projects, as to-do messages of type 2. */
    private static JsonArray audits(Store store, Call call) {
        JsonArray result = new JsonArray();
        for (JsonObject project : HomeRoutes.myProjectRows(store, call.user)) {
            for (JsonObject audit : store.table("audits")) {
                if (audit.get("project_uuid").equals(project.get("project_uuid"))) {
                    JsonObject ref = new JsonObject();
                    ref.add("uuid", audit.get("audit_uuid"));
                    ref.add("projectId", project.get("project_uuid"));
                    JsonObject message = new JsonObject();
                    message.addProperty("type", 2);
                    message.addProperty("createTime", audit.has("createTime") ? audit.get("createTime").getAsLong() : 0);
                    message.add("project", ref);
                    result.add(message);
                }
            }
        }
        return result;
    }

    /** Body status true adds the applicant to the project; either way the request is closed. */
    private static JsonObject approve(Store store, Call call) {
        JsonObject audit = store.find("audits", "audit_uuid", call.param("audit_uuid"));
        if (audit == null || !call.body.has("status")) {
            throw new ApiError(audit == null ? 404 : 400, audit == null ? "no such request" : "status is needed");
        }
        JsonObject project = store.find("projects", "project_uuid", audit.get("project_uuid").getAsString());
        if (!HomeRoutes.myProjectRows(store, call.user).contains(project)) {
            throw new ApiError(403, "not a member of the project");
        }
        if (call.body.get("status").getAsBoolean()) {
            project.getAsJsonArray("members").add(audit.get("user_id"));
        }
        store.table("audits").remove(audit);
        return new JsonObject();
    }

    /** Runs of the user's pipelines that wait for a review, breakpoint or manual check, as type 1. */
    private static JsonArray manualChecks(Store store, Call call) {
        JsonArray result = new JsonArray();
        for (JsonObject project : HomeRoutes.myProjectRows(store, call.user)) {
            for (JsonObject pipeline : store.table("pipelines")) {
                if (!pipeline.get("project_uuid").equals(project.get("project_uuid"))) {
                    continue;
                }
                for (JsonElement element : pipeline.getAsJsonArray("runs")) {
                    JsonObject run = element.getAsJsonObject();
                    if ("Running".equals(run.get("status").getAsString()) && run.has("manual_check")
                            || "Waiting".equals(run.get("status").getAsString())) {
                        JsonObject ref = new JsonObject();
                        ref.add("id", pipeline.get("id"));
                        ref.add("name", pipeline.get("name"));
                        ref.add("projectName", project.get("name"));
                        ref.add("buildId", run.get("build_id"));
                        ref.addProperty("result", "");
                        ref.addProperty("status", "Waiting");
                        JsonObject message = new JsonObject();
                        message.addProperty("type", 1);
                        message.addProperty("createTime", Long.parseLong(run.get("startTime").getAsString()));
                        message.add("pipeline", ref);
                        result.add(message);
                    }
                }
            }
        }
        return result;
    }

    static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }
}
