/*
 * Serves work-item requests from the in-memory Store: register binds each method and path of the
 * ReplacementServer to a handler, which reads path parameters and the JSON body (body() turns
 * every value into a string) and reads or changes rows of the "issues", "projects", "users",
 * "comments", "tags", "domains", "iterations" and "modules" tables in place. create, update and
 * duplicate write fields through apply() and answer with view(), which fills in users, options,
 * parent and children as the app reads them. Users are stored by id but sent as their 1-based
 * place in "users", converted by assignee() and userRef(). New issue and tag ids are one more than
 * the largest in their table, while new comment ids come from the comment count. A missing project
 * or item ends the call with an ApiError 404, and a missing subject or comment content, or an
 * unknown option, with a 400.
 */
package devcloud.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import devcloud.server.ReplacementServer.ApiError;
import devcloud.server.ReplacementServer.Call;

import static devcloud.server.ReplacementServer.API;

/**
 * The work item tags: hQueryIssue, hCreateIssue, hShowIssueDetail, hUpdateIssue, hDeleteIssue,
 * hWatchIssue / hWatchIssueCancel, hGetCommentOfWorkItem, hAddCommentForWorkItem, hGetIssueRole,
 * hValidateAuthor, hUserBetaStatus, hGetUserListByProjectId, hGetStatusesNew, hGetSeverity,
 * hGetDomain, hGetMilestone, hGetModule, hQueryProjectTags, hGetStatus, hDeleteAttachmentForWorkItem,
 * hDuplicateWorkItem.
 * The app sends every body value as a string, and
 * reads user ids of these answers as numbers: a user's number is its place in "users", from 1.
 */
class WorkItemRoutes {

    private static final String[][] STATUSES = {{"1", "新建"}, {"2", "进行中"}, {"3", "已解决"}, {"4", "测试中"},
            {"5", "已关闭"}, {"6", "已拒绝"}};
    private static final String[][] SEVERITIES = {{"1", "提示"}, {"2", "一般"}, {"3", "严重"}, {"4", "致命"}};
    private static final String[][] PRIORITIES = {{"1", "低"}, {"2", "中"}, {"3", "高"}};
    private static final String[][] TYPES = {{"1", "需求"}, {"2", "任务"}, {"3", "缺陷"}, {"5", "Epic"},
            {"6", "Feature"}, {"7", "Story"}};

    static void register(ReplacementServer server) {
        Store store = server.store;
        String issue = API + "/v1/projects/{project_uuid}/issues/{issue_id}";
        server.route("POST", API + "/v1/projects/{project_uuid}/issues/query", call -> query(store, call));
        server.route("POST", API + "/v1/projects/{project_uuid}/issues", call -> create(store, call));
        server.route("GET", API + "/v2/projects/{project_uuid}/issues/{issue_id}", call -> detail(store, call));
        server.route("PUT", issue, call -> update(store, call));
        server.route("DELETE", issue, call -> delete(store, call));
        server.route("POST", API + "/v1/issues/{issue_id}/action", call -> watch(store, call));
        server.route("POST", API + "/v1/issues/duplication", call -> duplicate(store, call));
        server.route("GET", issue + "/comments", call -> comments(store, call));
        server.route("POST", issue + "/comments", call -> addComment(store, call));
        server.route("GET", issue + "/role", call -> role(store, call));
        server.route("GET", issue + "/validation", call -> validation(store, call));
        server.route("PUT", issue + "/attachments", call -> deleteAttachment(store, call));
        server.route("GET", API + "/v1/projects/{project_uuid}/domain_status", call -> domainStatus(store, call));
        server.route("GET", API + "/v1/projects/{project_uuid}/members", call -> members(store, call));
        server.route("GET", API + "/v1/projects/{project_uuid}/domains", call -> list("domains", store.table("domains"), call));
        server.route("GET", API + "/v1/projects/{project_uuid}/iterations", call -> list("iterations", store.table("iterations"), call));
        server.route("GET", API + "/v1/projects/{project_uuid}/modules", call -> list("modules", store.table("modules"), call));
        server.route("GET", API + "/v1/projects/{project_uuid}/tags", call -> list("tags", store.table("tags"), call));
        server.route("GET", API + "/v1/projects/{project_uuid}/issues/status", call -> named("statuses", STATUSES));
        server.route("GET", API + "/v1/statuses", call -> named("statuses", STATUSES));
        server.route("GET", API + "/v1/severities", call -> named("severities", SEVERITIES));
    }

    // region issues
    /**
     * Work items of the project; body filters status_id, tracker_id, assigned_to_id (user numbers),
     * priority_id ("1,2" = one of) and subject (the search sends it URL-encoded twice: items whose
     * subject holds it); page_no from 1.
     */
    private static JsonObject query(Store store, Call call) {
        JsonObject project = project(store, call.param("project_uuid"));
        String subject = HomeRoutes.decode(body(call, "subject"), 2);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject issue : HomeRoutes.issuesOf(store, project)) {
            if (HomeRoutes.matches(body(call, "status_id"), HomeRoutes.id(issue.get("status")))
                    && HomeRoutes.matches(body(call, "tracker_id"), HomeRoutes.id(issue.get("type")))
                    && HomeRoutes.matches(body(call, "priority_id"), HomeRoutes.id(issue.get("priority")))
                    && HomeRoutes.matches(assignees(store, body(call, "assigned_to_id")), issue.get("assigned_to").getAsString())
                    && HomeRoutes.holds(issue, subject)) {
                found.add(view(store, issue, call.user));
            }
        }
        sort(found, body(call, "sort"));
        for (String name : new String[]{"page_no", "page_size"}) {
            if (body(call, name) != null) {
                call.params.put(name, body(call, name));
            }
        }
        return HomeRoutes.page("issues", found, call, 1);
    }

    /**
     * Orders the rows as the app's sort asks: "field:desc,field:asc,...", each field compared as text
     * (an object by its id, a missing one as ""), the next field where the one before ties.
     */
    private static void sort(List<JsonObject> rows, String sort) {
        if (sort == null || sort.isEmpty()) {
            return;
        }
        Comparator<JsonObject> order = null;
        for (String part : sort.split(",")) {
            String[] spec = part.split(":");
            Comparator<JsonObject> field = Comparator.comparing(row -> row.has(spec[0]) && !row.get(spec[0]).isJsonNull()
                    ? HomeRoutes.id(row.get(spec[0])) : "");
            field = spec.length > 1 && "desc".equals(spec[1]) ? field.reversed() : field;
            order = order == null ? field : order.thenComparing(field);
        }
        rows.sort(order);
    }

    private static JsonObject create(Store store, Call call) {
        JsonObject project = project(store, call.param("project_uuid"));
        String subject = body(call, "subject");
        if (subject == null || subject.trim().isEmpty()) {
            throw new ApiError(400, "subject is required");
        }
        int id = 1;
        for (JsonObject row : store.table("issues")) {
            id = Math.max(id, row.get("id").getAsInt() + 1);
        }
        JsonObject issue = new JsonObject();
        issue.addProperty("id", id);
        issue.add("project_uuid", project.get("project_uuid"));
        issue.addProperty("author", call.user.get("id").getAsString());
        issue.addProperty("assigned_to", call.user.get("id").getAsString());
        issue.add("type", option(TYPES, "2"));
        issue.add("status", option(STATUSES, "1"));
        issue.add("priority", option(PRIORITIES, "2"));
        issue.addProperty("is_watcher", false);
        issue.addProperty("description", "");
        issue.addProperty("created_on", now());
        apply(store, issue, call);
        store.table("issues").add(issue);
        return wrap(view(store, issue, call.user));
    }

    private static JsonObject detail(Store store, Call call) {
        return wrap(view(store, issue(store, call), call.user));
    }

    /**
     * Changes the fields the body names. A project_uuid in the path other than the item's moves
     * the item there.
     */
    private static JsonObject update(Store store, Call call) {
        JsonObject issue = issue(store, call);
        JsonObject target = project(store, call.param("project_uuid"));
        issue.add("project_uuid", target.get("project_uuid"));
        apply(store, issue, call);
        return wrap(view(store, issue, call.user));
    }

    private static JsonObject delete(Store store, Call call) {
        JsonObject issue = issue(store, call);
        store.table("issues").remove(issue);
        JsonObject result = new JsonObject();
        result.add("id", issue.get("id"));
        return result;
    }

    /** Body fromProjectUUId, issueIds (comma separated), toProjectUUId: copies of the items in the target project. */
    private static JsonObject duplicate(Store store, Call call) {
        JsonObject from = project(store, body(call, "fromProjectUUId"));
        JsonObject to = project(store, body(call, "toProjectUUId"));
        JsonArray copies = new JsonArray();
        for (String id : String.valueOf(body(call, "issueIds")).split(",")) {
            JsonObject issue = store.find("issues", "id", id.trim());
            if (issue == null || !issue.get("project_uuid").equals(from.get("project_uuid"))) {
                throw new ApiError(404, "work item not found");
            }
            int next = 1;
            for (JsonObject row : store.table("issues")) {
                next = Math.max(next, row.get("id").getAsInt() + 1);
            }
            JsonObject copy = issue.deepCopy();
            copy.addProperty("id", next);
            copy.add("project_uuid", to.get("project_uuid"));
            copy.remove("parent_id");
            copy.addProperty("created_on", now());
            store.table("issues").add(copy);
            copies.add(view(store, copy, call.user));
        }
        JsonObject result = new JsonObject();
        result.add("issues", copies);
        return result;
    }

    /** Body type "watch" or "un-watch". */
    private static JsonObject watch(Store store, Call call) {
        JsonObject issue = store.find("issues", "id", call.param("issue_id"));
        if (issue == null) {
            throw new ApiError(404, "work item not found");
        }
        issue.addProperty("is_watcher", "watch".equals(body(call, "type")));
        JsonObject result = new JsonObject();
        result.add("is_watcher", issue.get("is_watcher"));
        return result;
    }

    private static void apply(Store store, JsonObject issue, Call call) {
        for (String field : new String[]{"subject", "description"}) {
            if (body(call, field) != null) {
                issue.addProperty(field, body(call, field));
            }
        }
        for (String field : new String[]{"start_date", "due_date"}) {
            if (body(call, field) != null) {
                issue.addProperty(field, date(body(call, field)));
            }
        }
        setOption(issue, "status", STATUSES, body(call, "status_id"));
        setOption(issue, "priority", PRIORITIES, body(call, "priority_id"));
        setOption(issue, "severity", SEVERITIES, body(call, "severity_id"));
        setOption(issue, "type", TYPES, body(call, "type_id"));
        setRow(store, issue, "domain", "domains", body(call, "domain_id"));
        setRow(store, issue, "iteration", "iterations", body(call, "iteration_id"));
        setRow(store, issue, "module", "modules", body(call, "module_id"));
        String assignee = assignee(store, body(call, "assigned_to_id"));
        if (assignee != null) {
            issue.addProperty("assigned_to", assignee);
        }
        String parent = body(call, "parent_issue_id") != null ? body(call, "parent_issue_id") : body(call, "parent_id");
        if (parent != null) {
            issue.addProperty("parent_id", Integer.parseInt(parent) > 0 ? Integer.parseInt(parent) : 0);
        }
        JsonElement tags = call.body.get("tags");
        if (tags != null) {
            JsonArray chosen = tags.isJsonArray() ? tags.getAsJsonArray() : JsonParser.parseString(tags.getAsString()).getAsJsonArray();
            for (JsonElement tag : chosen) {
                newTag(store, issue, tag.getAsJsonObject());
            }
            issue.add("tags", chosen);
        }
    }

    /** A tag without an id (one the tag page added) joins the project's tags and gets its id. */
    private static void newTag(Store store, JsonObject issue, JsonObject tag) {
        if (tag.has("id") && tag.get("id").getAsInt() > 0) {
            return;
        }
        int id = 1;
        for (JsonObject row : store.table("tags")) {
            id = Math.max(id, row.get("id").getAsInt() + 1);
        }
        tag.addProperty("id", id);
        JsonObject row = tag.deepCopy();
        row.add("project_uuid", issue.get("project_uuid"));
        store.table("tags").add(row);
    }

    /** A work item as its detail page reads it: references filled in, unset ones named "null". */
    private static JsonObject view(Store store, JsonObject issue, JsonObject user) {
        JsonObject project = store.find("projects", "project_uuid", issue.get("project_uuid").getAsString());
        JsonObject view = HomeRoutes.issueView(store, issue, project);
        view.add("assigned_to", userRef(store, issue.get("assigned_to").getAsString()));
        view.add("author", userRef(store, issue.has("author") ? issue.get("author").getAsString()
                : issue.get("assigned_to").getAsString()));
        for (String field : new String[]{"severity", "iteration", "module", "domain"}) {
            if (!issue.has(field)) {
                view.add(field, unset());
            }
        }
        for (String field : new String[]{"description", "start_date", "due_date"}) {
            if (!issue.has(field)) {
                view.addProperty(field, "");
            }
        }
        if (!issue.has("tags")) {
            view.add("tags", new JsonArray());
        }
        if (!issue.has("attachments")) {
            view.add("attachments", new JsonArray());
        }
        JsonObject parent = issue.has("parent_id") ? store.find("issues", "id", issue.get("parent_id").getAsString()) : null;
        JsonObject parentRef = new JsonObject();
        parentRef.addProperty("id", parent == null ? 0 : parent.get("id").getAsInt());
        parentRef.addProperty("subject", parent == null ? "null" : parent.get("subject").getAsString());
        view.add("parent", parentRef);
        JsonArray children = new JsonArray();
        for (JsonObject row : store.table("issues")) {
            if (row.has("parent_id") && row.get("parent_id").getAsString().equals(issue.get("id").getAsString())) {
                JsonObject child = new JsonObject();
                child.add("id", row.get("id"));
                child.addProperty("status_id", Integer.parseInt(HomeRoutes.id(row.get("status"))));
                children.add(child);
            }
        }
        view.add("children", children);
        return view;
    }
    // endregion

    // region comments
    /** Comments of the item, newest first; page_no from 0. */
    private static JsonObject comments(Store store, Call call) {
        JsonObject issue = issue(store, call);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject comment : store.table("comments")) {
            if (comment.get("issue_id").getAsString().equals(issue.get("id").getAsString())) {
                JsonObject view = comment.deepCopy();
                view.remove("user_id");
                view.add("user", userRef(store, comment.get("user_id").getAsString()));
                found.add(0, view);
            }
        }
        return HomeRoutes.page("comments", found, call, 0);
    }

    private static JsonObject addComment(Store store, Call call) {
        JsonObject issue = issue(store, call);
        String content = body(call, "content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(400, "content is required");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", store.table("comments").size() + 1);
        comment.add("issue_id", issue.get("id"));
        comment.addProperty("content", content);
        comment.addProperty("created_time", now());
        comment.addProperty("user_id", call.user.get("id").getAsString());
        store.table("comments").add(comment);
        JsonObject result = new JsonObject();
        result.add("comment", comment);
        return result;
    }
    // endregion

    // region roles and project state
    /** The project's creator (-1) and managers (3) are its masters; author and assignee as the item says. */
    private static JsonObject role(Store store, Call call) {
        JsonObject issue = issue(store, call);
        JsonObject project = project(store, call.param("project_uuid"));
        String me = call.user.get("id").getAsString();
        JsonObject result = new JsonObject();
        int role = ProjectRoutes.role(project, call.user);
        result.addProperty("is_master", role == -1 || role == 3 ? 1 : 0);
        result.addProperty("is_author", me.equals(issue.has("author") ? issue.get("author").getAsString() : "") ? 1 : 0);
        result.addProperty("is_assigned", me.equals(issue.get("assigned_to").getAsString()) ? 1 : 0);
        return result;
    }

    /** Whether the item's author is a member of the project in the path. */
    private static JsonObject validation(Store store, Call call) {
        JsonObject issue = store.find("issues", "id", call.param("issue_id"));
        JsonObject project = project(store, call.param("project_uuid"));
        if (issue == null) {
            throw new ApiError(404, "work item not found");
        }
        String author = issue.has("author") ? issue.get("author").getAsString() : issue.get("assigned_to").getAsString();
        JsonObject result = new JsonObject();
        result.addProperty("exist", project.getAsJsonArray("members").contains(new JsonPrimitive(author)));
        return result;
    }

    /** The project's service state: open unless the project row says otherwise. */
    private static JsonObject domainStatus(Store store, Call call) {
        JsonObject project = project(store, call.param("project_uuid"));
        JsonObject result = new JsonObject();
        for (String field : new String[]{"order_status", "status", "free_quota"}) {
            result.addProperty(field, project.has(field) ? project.get(field).getAsInt() : ("order_status".equals(field) ? 0 : 1));
        }
        return result;
    }

    private static JsonObject members(Store store, Call call) {
        JsonObject project = project(store, call.param("project_uuid"));
        JsonArray groupMembers = new JsonArray();
        for (JsonElement id : project.getAsJsonArray("members")) {
            groupMembers.add(userRef(store, id.getAsString()));
        }
        // Members come in groups (roles); the project's members form one group.
        JsonObject group = new JsonObject();
        group.addProperty("group_name", "项目成员");
        group.add("group_members", groupMembers);
        JsonArray members = new JsonArray();
        members.add(group);
        JsonObject result = new JsonObject();
        result.addProperty("total", groupMembers.size());
        result.add("members", members);
        return result;
    }

    /** Body file_id: the attachment leaves the item. */
    private static JsonObject deleteAttachment(Store store, Call call) {
        JsonObject issue = issue(store, call);
        JsonArray kept = new JsonArray();
        if (issue.has("attachments")) {
            for (JsonElement attachment : issue.getAsJsonArray("attachments")) {
                if (!attachment.getAsJsonObject().get("id").getAsString().equals(body(call, "file_id"))) {
                    kept.add(attachment);
                }
            }
        }
        issue.add("attachments", kept);
        return wrap(view(store, issue, call.user));
    }
    // endregion

    // region helpers
    private static JsonObject issue(Store store, Call call) {
        JsonObject issue = store.find("issues", "id", call.param("issue_id"));
        if (issue == null) {
            throw new ApiError(404, "work item not found");
        }
        return issue;
    }

    private static JsonObject project(Store store, String uuid) {
        JsonObject project = uuid == null ? null : store.find("projects", "project_uuid", uuid);
        if (project == null) {
            throw new ApiError(404, "project not found");
        }
        return project;
    }

    private static String body(Call call, String name) {
        JsonElement value = call.body.get(name);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The user whose number (place in "users", from 1) is given, as its id; null if none. */
    private static String assignee(Store store, String number) {
        if (number == null || number.isEmpty()) {
            return null;
        }
        List<JsonObject> users = store.table("users");
        int index = Integer.parseInt(number) - 1;
        return index >= 0 && index < users.size() ? users.get(index).get("id").getAsString() : number;
    }

    /** A list of user numbers ("1,2") as the users' ids. */
    private static String assignees(Store store, String numbers) {
        if (numbers == null || numbers.isEmpty()) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (String number : numbers.split(",")) {
            ids.add(assignee(store, number.trim()));
        }
        return String.join(",", ids);
    }

    private static JsonObject userRef(Store store, String id) {
        JsonObject ref = new JsonObject();
        List<JsonObject> users = store.table("users");
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).get("id").getAsString().equals(id)) {
                ref.addProperty("id", i + 1);
                ref.add("user_id", users.get(i).get("id"));
                ref.add("name", users.get(i).get("name"));
                ref.add("nickname", users.get(i).get("display_name"));
                ref.add("first_name", users.get(i).get("display_name"));
                return ref;
            }
        }
        ref.addProperty("id", 0);
        ref.addProperty("name", "null");
        return ref;
    }

    private static JsonObject wrap(JsonObject issue) {
        JsonObject result = new JsonObject();
        result.add("issue", issue);
        return result;
    }

    private static JsonObject unset() {
        JsonObject ref = new JsonObject();
        ref.addProperty("id", 0);
        ref.addProperty("name", "null");
        return ref;
    }

    private static JsonObject option(String[][] options, String id) {
        for (String[] option : options) {
            if (option[0].equals(id)) {
                JsonObject ref = new JsonObject();
                ref.addProperty("id", Integer.parseInt(option[0]));
                ref.addProperty("name", option[1]);
                return ref;
            }
        }
        throw new ApiError(400, "unknown option " + id);
    }

    private static void setOption(JsonObject issue, String field, String[][] options, String id) {
        if (id != null) {
            issue.add(field, option(options, id));
        }
    }

    /** Domain, iteration or module from its table; -1 or 0 clears it. */
    private static void setRow(Store store, JsonObject issue, String field, String table, String id) {
        if (id == null) {
            return;
        }
        JsonObject row = store.find(table, "id", id);
        if (row == null) {
            issue.add(field, unset());
        } else {
            JsonObject ref = new JsonObject();
            ref.add("id", row.get("id"));
            ref.add("name", row.get("name"));
            issue.add(field, ref);
        }
    }

    private static JsonObject named(String key, String[][] options) {
        JsonArray rows = new JsonArray();
        for (String[] option : options) {
            JsonObject row = option(options, option[0]);
            // The creation page starts with the default severity.
            row.addProperty("is_default", options == SEVERITIES && "2".equals(option[0]));
            rows.add(row);
        }
        JsonObject result = new JsonObject();
        result.add(key, rows);
        return result;
    }

    private static JsonObject list(String key, List<JsonObject> rows, Call call) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            if (!row.has("project_uuid") || row.get("project_uuid").getAsString().equals(call.param("project_uuid"))) {
                array.add(row);
            }
        }
        JsonObject result = new JsonObject();
        result.add(key, array);
        return result;
    }

    /** Epoch milliseconds (as the app sends dates) or an already formatted date. */
    private static String date(String value) {
        if (value.isEmpty() || value.contains("-")) {
            return value;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(value)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
    // endregion
}
