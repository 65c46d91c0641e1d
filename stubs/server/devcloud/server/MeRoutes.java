package devcloud.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import devcloud.server.ReplacementServer.ApiError;
import devcloud.server.ReplacementServer.Call;

import static devcloud.server.ReplacementServer.API;

/**
 * The tags of the Me tab's screens. Classroom: hGetClasses, hGetJobs, hGetMobileClassDetail(Summary),
 * hGetMobileJobDetail(Summary), hJoinMobileClass, hJoinMobileJob, hStopReceivingJob,
 * hReceivingJobSchedule, hWatchClassroom, on the tables "classes" ({class_id, name, teacher,
 * description, members, watchers}), "jobs" ({job_id, class_id, name, description, project_uuid,
 * deadline}) and "tasks" (a received job: {task_id, class_id, job_id, user_id, status}).
 * Feedback: hSendFeedbackNew and the web page's hSendFeedback (kept in "feedbacks"), and the common
 * upload of the file service.
 */
class MeRoutes {

    static void register(ReplacementServer server) {
        Store store = server.store;
        String root = API + "/v1/classes";
        String job = root + "/{class_id}/jobs/{job_id}";
        server.route("GET", root, call -> classes(store, call));
        server.route("GET", root + "/{class_id}", call -> classView(store, call, myClass(store, call)));
        server.route("GET", root + "/{class_id}/summary", call -> classSummary(store, call));
        server.route("GET", root + "/{class_id}/jobs", call -> jobs(store, call));
        server.route("POST", root + "/{class_id}/members", call -> join(store, call));
        server.route("POST", root + "/{class_id}/action", call -> watch(store, call));
        server.route("GET", job, call -> jobView(store, call, job(store, call)));
        server.route("GET", job + "/summary", call -> jobSummary(store, call));
        server.route("POST", job + "/tasks/acception", call -> receive(store, call));
        server.route("POST", job + "/tasks/{task_id}/stop", call -> stopTask(store, call));
        server.route("GET", job + "/tasks/{task_id}/schedule", call -> task(store, call));
        server.route("POST", API + "/v1/create/voc", call -> feedback(store, call));
        server.route("POST", API + "/v1/feedback", call -> feedback(store, call));
        server.openRoute("POST", "/DocManService/v1/docman/common/upload_file", call -> upload(store, call));
    }

    private static JsonObject classes(Store store, Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.table("classes")) {
            if (row.getAsJsonArray("members").contains(call.user.get("id"))) {
                rows.add(classView(store, call, row));
            }
        }
        return HomeRoutes.page("classes", rows, call, 0);
    }

    private static JsonObject find(Store store, String table, String field, String value) {
        JsonObject row = value == null ? null : store.find(table, field, value);
        if (row == null) {
            throw new ApiError(404, "no such " + field);
        }
        return row;
    }

    private static JsonObject myClass(Store store, Call call) {
        JsonObject row = find(store, "classes", "class_id", call.param("class_id"));
        if (!row.getAsJsonArray("members").contains(call.user.get("id"))) {
            throw new ApiError(403, "not a member of the class");
        }
        return row;
    }

    private static JsonObject classView(Store store, Call call, JsonObject row) {
        JsonObject view = row.deepCopy();
        view.remove("members");
        view.remove("watchers");
        view.addProperty("member_count", row.getAsJsonArray("members").size());
        view.addProperty("is_watch", row.has("watchers") && row.getAsJsonArray("watchers").contains(call.user.get("id")));
        return view;
    }

    private static List<JsonObject> jobsOf(Store store, String classId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.table("jobs")) {
            if (row.get("class_id").getAsString().equals(classId)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static JsonObject classSummary(Store store, Call call) {
        JsonObject row = myClass(store, call);
        JsonObject summary = new JsonObject();
        summary.addProperty("member_count", row.getAsJsonArray("members").size());
        summary.addProperty("job_count", jobsOf(store, row.get("class_id").getAsString()).size());
        return summary;
    }

    private static JsonObject jobs(Store store, Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : jobsOf(store, myClass(store, call).get("class_id").getAsString())) {
            rows.add(jobView(store, call, row));
        }
        return HomeRoutes.page("jobs", rows, call, 0);
    }

    /** Joining a class needs no approval here. */
    private static JsonObject join(Store store, Call call) {
        JsonObject row = find(store, "classes", "class_id", call.param("class_id"));
        if (!row.getAsJsonArray("members").contains(call.user.get("id"))) {
            row.getAsJsonArray("members").add(call.user.get("id"));
        }
        return classView(store, call, row);
    }

    /** Body {"type": "watch" | "un-watch"}. */
    private static JsonObject watch(Store store, Call call) {
        JsonObject row = myClass(store, call);
        if (!row.has("watchers")) {
            row.add("watchers", new JsonArray());
        }
        JsonArray watchers = row.getAsJsonArray("watchers");
        String type = MessageRoutes.text(call.body, "type");
        if ("watch".equals(type)) {
            if (!watchers.contains(call.user.get("id"))) {
                watchers.add(call.user.get("id"));
            }
        } else if ("un-watch".equals(type)) {
            watchers.remove(call.user.get("id"));
        } else {
            throw new ApiError(400, "type must be watch or un-watch");
        }
        return new JsonObject();
    }

    private static JsonObject job(Store store, Call call) {
        JsonObject row = find(store, "jobs", "job_id", call.param("job_id"));
        if (!row.get("class_id").getAsString().equals(myClass(store, call).get("class_id").getAsString())) {
            throw new ApiError(404, "no such job_id");
        }
        return row;
    }

    private static JsonObject taskOf(Store store, JsonObject user, JsonObject job) {
        for (JsonObject task : store.table("tasks")) {
            if (task.get("job_id").equals(job.get("job_id")) && task.get("user_id").equals(user.get("id"))) {
                return task;
            }
        }
        return null;
    }

    /** The job with its project (name, type) and the user's task, if the job was received. */
    private static JsonObject jobView(Store store, Call call, JsonObject row) {
        JsonObject view = row.deepCopy();
        JsonObject project = store.find("projects", "project_uuid", row.get("project_uuid").getAsString());
        if (project != null) {
            view.add("project_name", project.get("name"));
            view.add("project_type", project.get("type"));
        }
        JsonObject task = taskOf(store, call.user, row);
        if (task != null) {
            view.add("task", task.deepCopy());
        }
        return view;
    }

    private static JsonObject jobSummary(Store store, Call call) {
        JsonObject row = job(store, call);
        int received = 0;
        for (JsonObject task : store.table("tasks")) {
            received += task.get("job_id").equals(row.get("job_id")) ? 1 : 0;
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("task_count", received);
        return summary;
    }

    /** Receiving a job makes the user's task for it (a member of the job's project too). */
    private static JsonObject receive(Store store, Call call) {
        JsonObject row = job(store, call);
        JsonObject task = taskOf(store, call.user, row);
        if (task == null) {
            task = new JsonObject();
            task.addProperty("task_id", UUID.randomUUID().toString().replace("-", ""));
            task.add("class_id", row.get("class_id"));
            task.add("job_id", row.get("job_id"));
            task.add("user_id", call.user.get("id"));
            store.table("tasks").add(task);
            JsonObject project = store.find("projects", "project_uuid", row.get("project_uuid").getAsString());
            if (project != null && !project.getAsJsonArray("members").contains(call.user.get("id"))) {
                project.getAsJsonArray("members").add(call.user.get("id"));
            }
        }
        task.addProperty("status", "receiving");
        return task.deepCopy();
    }

    private static JsonObject task(Store store, Call call) {
        JsonObject task = find(store, "tasks", "task_id", call.param("task_id"));
        if (!task.get("user_id").equals(call.user.get("id")) || !task.get("job_id").getAsString().equals(job(store, call).get("job_id").getAsString())) {
            throw new ApiError(404, "no such task_id");
        }
        return task;
    }

    private static JsonObject stopTask(Store store, Call call) {
        JsonObject task = task(store, call);
        task.addProperty("status", "stopped");
        return task.deepCopy();
    }

    /** Body voc_type 1..3, content, emailOrTel, attachments; kept with the sender. */
    private static JsonObject feedback(Store store, Call call) {
        String content = MessageRoutes.text(call.body, "content");
        String type = MessageRoutes.text(call.body, "voc_type");
        if (content == null || content.trim().isEmpty() || type == null || !type.matches("[123]")) {
            throw new ApiError(400, "voc_type and content are needed");
        }
        JsonObject row = call.body.deepCopy();
        row.add("user_id", call.user.get("id"));
        store.table("feedbacks").add(row);
        return new JsonObject();
    }

    /** Multipart upload, token in the token_info header; answers store_name and pat of each file. */
    private static JsonArray upload(Store store, Call call) {
        if (call.user == null && store.session(call.exchange.getRequestHeaders().getFirst("token_info")) == null) {
            throw new ApiError(401, "token missing or expired");
        }
        String body = call.bytes == null ? "" : new String(call.bytes, StandardCharsets.ISO_8859_1);
        JsonArray stored = new JsonArray();
        for (String part : body.split("\r\n--")) {
            int name = part.indexOf("filename=\"");
            int headerEnd = part.indexOf("\r\n\r\n");
            if (name < 0 || headerEnd < name) {
                continue;
            }
            String fileName = new String(part.substring(name + 10, part.indexOf('"', name + 10)).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            JsonObject row = new JsonObject();
            row.addProperty("store_name", UUID.randomUUID().toString().replace("-", "") + "_" + fileName);
            row.addProperty("pat", "common/" + row.get("store_name").getAsString());
            row.addProperty("file_size", part.length() - headerEnd - 4);
            stored.add(row);
            // Only the name, path and size of each file go into "files", and the uploaded bytes
            // themselves are dropped, unlike a real file service, which keeps the uploaded
            // content.
            store.table("files").add(row.deepCopy());
        }
        if (stored.size() == 0) {
            throw new ApiError(400, "no file in the upload");
        }
        return stored;
    }
}
