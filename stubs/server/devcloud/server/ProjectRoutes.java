package devcloud.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import devcloud.server.ReplacementServer.ApiError;
import devcloud.server.ReplacementServer.Call;

import static devcloud.server.ReplacementServer.API;

/**
 * The project tags: hGetProjectDetails, hCreateProject, hCheckProjectUniqueness, hUpdateProject,
 * hDeleteProject, hWatchProject / hWatchProjectCancel, hJoinProject, hGetAuthorityStatus /
 * hSetAuthorityStatus, hGetUserList, hAddMember, hUserTenantVerification, hTenantInvitation, and
 * the iterations, modules and domains of a project (create, detail, update, delete, name checks;
 * their lists are answered by WorkItemRoutes). A project's role for a user: "roles" {user id: role},
 * else -1 (creator) for its "creator" or, without one, its first member, else 4 (developer).
 */
class ProjectRoutes {

    /**
     * HTTP status of a refusal the app shows to the user: the app reads "status":"error" and
     * error.reason from a 200 answer, while any other HTTP status only reaches it as a failure.
     */
    private static final int REFUSED = 200;

    /** The system's domains a project can open (hGetAllDomains). */
    private static final String[][] DOMAINS = {{"1", "前端"}, {"2", "后端"}, {"3", "测试"}, {"4", "运维"}};

    static void register(ReplacementServer server) {
        Store store = server.store;
        String project = API + "/v1/projects/{project_uuid}";
        server.route("POST", API + "/v1/projects", call -> create(store, call));
        server.route("POST", API + "/v1/projects/validation", call -> exists(store.find("projects", "name", text(call, "name"))));
        server.route("GET", project, call -> details(store, call));
        server.route("PUT", project, call -> update(store, call));
        server.route("DELETE", project, call -> delete(store, call));
        server.route("POST", API + "/v1/projects/{project_id}/operation", call -> watch(store, call));
        server.route("POST", project + "/members/join", call -> join(store, call));
        server.route("GET", project + "/audit_status", call -> audit(project(store, call)));
        server.route("PUT", project + "/audit_status", call -> setAudit(store, call));
        server.route("GET", project + "/members/all", call -> companyUsers(store, call));
        server.route("POST", project + "/members", call -> addMembers(store, call, text(call, "user_ids")));
        server.route("GET", API + "/v1/enterprises/{enterprise_name}/members/{user_name}", call -> tenantUser(store, call));
        server.route("POST", project + "/enterprises/members", call -> addMembers(store, call, text(call, "user_id")));
        for (String kind : new String[]{"iterations", "modules"}) {
            String rows = project + "/" + kind;
            server.route("POST", rows, call -> createRow(store, call, kind));
            server.route("GET", rows + "/{id}", call -> row(store, call, kind));
            server.route("PUT", rows + "/{id}", call -> updateRow(store, call, kind));
            server.route("DELETE", rows + "/{id}", call -> deleteRow(store, call, kind));
        }
        server.route("POST", project + "/iterations/validation/names", call -> nameExists(store, call, "iterations"));
        server.route("POST", project + "/iterations/validation/dates", call -> checkDates(call));
        server.route("POST", project + "/modules/validation", call -> nameExists(store, call, "modules"));
        server.route("GET", API + "/v1/domains", call -> allDomains());
        server.route("POST", project + "/domains/{domain_id}", call -> openDomain(store, call));
        server.route("DELETE", project + "/domains/{domain_id}", call -> closeDomain(store, call));
    }

    // region projects
    /** Body name, description, type ("normal"|"scrum"); the user becomes its creator. */
    private static JsonObject create(Store store, Call call) {
        String name = text(call, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(REFUSED, "项目名称不能为空");
        }
        if (store.find("projects", "name", name) != null) {
            throw new ApiError(REFUSED, "项目名称已存在");
        }
        int id = 1000;
        for (JsonObject row : store.table("projects")) {
            id = Math.max(id, row.get("id").getAsInt());
        }
        JsonObject project = new JsonObject();
        project.addProperty("project_uuid", UUID.randomUUID().toString().replace("-", ""));
        project.addProperty("id", id + 1);
        project.addProperty("name", name);
        project.addProperty("type", "scrum".equals(text(call, "type")) ? "scrum" : "normal");
        project.addProperty("description", text(call, "description") == null ? "" : text(call, "description"));
        project.addProperty("watcher", false);
        project.add("creator", call.user.get("id"));
        JsonArray members = new JsonArray();
        members.add(call.user.get("id"));
        project.add("members", members);
        store.table("projects").add(project);
        JsonObject result = new JsonObject();
        result.add("project", HomeRoutes.projectView(store, project));
        return result;
    }

    /** {"project": {name, description, type, id, project_uuid, is_watch, role}}. */
    private static JsonObject details(Store store, Call call) {
        JsonObject project = project(store, call);
        JsonObject view = HomeRoutes.projectView(store, project);
        view.add("is_watch", project.get("watcher"));
        view.addProperty("role", role(project, call.user));
        view.remove("roles");
        JsonObject result = new JsonObject();
        result.add("project", view);
        return result;
    }

    /** Body name, description; a name another project has gets error DEV_21_61056. */
    private static JsonElement update(Store store, Call call) {
        JsonObject project = project(store, call);
        String name = text(call, "name");
        JsonObject same = name == null ? null : store.find("projects", "name", name);
        if (same != null && same != project) {
            call.raw = true;
            JsonObject error = new JsonObject();
            error.addProperty("code", "DEV_21_61056");
            error.addProperty("reason", "项目名称已存在");
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "error");
            answer.add("error", error);
            return answer;
        }
        if (name != null) {
            project.addProperty("name", name);
        }
        if (text(call, "description") != null) {
            project.addProperty("description", text(call, "description"));
        }
        return new JsonObject();
    }

    /** Only the creator deletes; the project's work items go with it. */
    private static JsonObject delete(Store store, Call call) {
        JsonObject project = project(store, call);
        if (role(project, call.user) != -1) {
            throw new ApiError(REFUSED, "只有项目创建者可以删除项目");
        }
        store.table("projects").remove(project);
        store.table("issues").removeIf(issue -> issue.get("project_uuid").equals(project.get("project_uuid")));
        return new JsonObject();
    }

    /** Path: the project's number; body type "watch" or "un-watch". */
    private static JsonObject watch(Store store, Call call) {
        JsonObject project = store.find("projects", "id", call.param("project_id"));
        if (project == null) {
            throw new ApiError(404, "project not found");
        }
        project.addProperty("watcher", "watch".equals(text(call, "type")));
        return new JsonObject();
    }

    /** The user joins, or waits for approval ("audits") when the project checks who joins. */
    private static JsonObject join(Store store, Call call) {
        JsonObject project = project(store, call);
        JsonObject result = new JsonObject();
        if (project.getAsJsonArray("members").contains(call.user.get("id"))) {
            throw new ApiError(REFUSED, "您已经是该项目成员");
        }
        if (project.has("audit_status") && project.get("audit_status").getAsBoolean()) {
            JsonObject audit = new JsonObject();
            audit.addProperty("audit_uuid", UUID.randomUUID().toString().replace("-", ""));
            audit.add("project_uuid", project.get("project_uuid"));
            audit.add("user_id", call.user.get("id"));
            audit.addProperty("createTime", System.currentTimeMillis());
            store.table("audits").add(audit);
            result.addProperty("audit", true);
        } else {
            project.getAsJsonArray("members").add(call.user.get("id"));
            result.addProperty("audit", false);
        }
        return result;
    }

    private static JsonObject audit(JsonObject project) {
        JsonObject result = new JsonObject();
        result.addProperty("audit_status", project.has("audit_status") && project.get("audit_status").getAsBoolean());
        return result;
    }

    private static JsonObject setAudit(Store store, Call call) {
        JsonObject project = project(store, call);
        project.addProperty("audit_status", Boolean.parseBoolean(text(call, "audit_status")));
        return audit(project);
    }
    // endregion

    // region members
    /** Users of the signed-in user's company: {"users": [{id, name, display_name, is_member}]}. */
    private static JsonObject companyUsers(Store store, Call call) {
        JsonObject project = project(store, call);
        JsonArray users = new JsonArray();
        for (JsonObject user : store.table("users")) {
            if (user.get("domain").equals(call.user.get("domain"))) {
                JsonObject row = userView(user);
                row.addProperty("is_member", project.getAsJsonArray("members").contains(user.get("id")));
                users.add(row);
            }
        }
        JsonObject result = new JsonObject();
        result.add("users", users);
        return result;
    }

    /** Comma-separated user ids join the project (body role_id kept in "roles"). */
    private static JsonObject addMembers(Store store, Call call, String ids) {
        JsonObject project = project(store, call);
        if (ids == null || ids.isEmpty()) {
            throw new ApiError(REFUSED, "请选择成员");
        }
        int added = 0;
        for (String id : ids.split(",")) {
            JsonObject user = store.find("users", "id", id.trim());
            if (user == null) {
                throw new ApiError(REFUSED, "用户不存在");
            }
            if (!project.getAsJsonArray("members").contains(user.get("id"))) {
                project.getAsJsonArray("members").add(user.get("id"));
                added++;
            }
            if (text(call, "role_id") != null) {
                if (!project.has("roles")) {
                    project.add("roles", new JsonObject());
                }
                project.getAsJsonObject("roles").addProperty(id.trim(), Integer.parseInt(text(call, "role_id")));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("added", added);
        result.addProperty("member_count", project.getAsJsonArray("members").size());
        return result;
    }

    /** A user of another company by its company (domain) and user name: {"user": {...}}. */
    private static JsonObject tenantUser(Store store, Call call) {
        for (JsonObject user : store.table("users")) {
            if (user.get("domain").getAsString().equals(call.param("enterprise_name"))
                    && user.get("name").getAsString().equals(call.param("user_name"))) {
                JsonObject result = new JsonObject();
                result.add("user", userView(user));
                return result;
            }
        }
        throw new ApiError(REFUSED, "该企业下没有这个用户");
    }

    private static JsonObject userView(JsonObject user) {
        JsonObject view = new JsonObject();
        view.add("id", user.get("id"));
        view.add("name", user.get("name"));
        view.add("display_name", user.get("display_name"));
        view.add("domain", user.get("domain"));
        return view;
    }
    // endregion

    // region iterations, modules, domains
    /** Body name, description (+ start_date, due_date for an iteration); answers {kind-singular: row}. */
    private static JsonObject createRow(Store store, Call call, String kind) {
        project(store, call);
        String name = text(call, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(REFUSED, "名称不能为空");
        }
        if (named(store, call, kind, name) != null) {
            throw new ApiError(REFUSED, "名称已存在");
        }
        int id = 0;
        for (JsonObject row : store.table(kind)) {
            id = Math.max(id, row.get("id").getAsInt());
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", id + 1);
        row.addProperty("project_uuid", call.param("project_uuid"));
        store.table(kind).add(row);
        copyFields(call, row);
        return wrap(kind, row);
    }

    private static JsonObject row(Store store, Call call, String kind) {
        return wrap(kind, find(store, call, kind));
    }

    private static JsonObject updateRow(Store store, Call call, String kind) {
        JsonObject row = find(store, call, kind);
        JsonObject same = text(call, "name") == null ? null : named(store, call, kind, text(call, "name"));
        if (same != null && same != row) {
            throw new ApiError(REFUSED, "名称已存在");
        }
        copyFields(call, row);
        return wrap(kind, row);
    }

    private static JsonObject deleteRow(Store store, Call call, String kind) {
        store.table(kind).remove(find(store, call, kind));
        return new JsonObject();
    }

    /** Body name: {"exist": whether the project has one of that name}. */
    private static JsonObject nameExists(Store store, Call call, String kind) {
        return exists(named(store, call, kind, text(call, "name")));
    }

    /**
     * Body start_date, due_date ("yyyy-MM-dd"): an end before the begin is refused with the
     * message the app shows for such dates; else {"valid": true}.
     */
    private static JsonObject checkDates(Call call) {
        String begin = text(call, "start_date");
        String end = text(call, "due_date");
        if (begin != null && end != null && begin.compareTo(end) > 0) {
            throw new ApiError(REFUSED, "结束日期不能早于开始日期");
        }
        JsonObject result = new JsonObject();
        result.addProperty("valid", true);
        return result;
    }

    private static JsonObject allDomains() {
        JsonArray domains = new JsonArray();
        for (String[] domain : DOMAINS) {
            JsonObject row = new JsonObject();
            row.addProperty("id", Integer.parseInt(domain[0]));
            row.addProperty("name", domain[1]);
            domains.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("domains", domains);
        return result;
    }

    /** The system domain becomes one of the project's. */
    private static JsonObject openDomain(Store store, Call call) {
        project(store, call);
        for (String[] domain : DOMAINS) {
            if (domain[0].equals(call.param("domain_id"))) {
                if (projectDomain(store, call) == null) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", Integer.parseInt(domain[0]));
                    row.addProperty("name", domain[1]);
                    row.addProperty("project_uuid", call.param("project_uuid"));
                    store.table("domains").add(row);
                }
                return new JsonObject();
            }
        }
        throw new ApiError(404, "domain not found");
    }

    private static JsonObject closeDomain(Store store, Call call) {
        store.table("domains").remove(projectDomain(store, call));
        return new JsonObject();
    }

    private static JsonObject projectDomain(Store store, Call call) {
        for (JsonObject row : store.table("domains")) {
            if (row.get("id").getAsString().equals(call.param("domain_id"))
                    && row.get("project_uuid").getAsString().equals(call.param("project_uuid"))) {
                return row;
            }
        }
        return null;
    }

    private static JsonObject find(Store store, Call call, String kind) {
        for (JsonObject row : store.table(kind)) {
            if (row.get("id").getAsString().equals(call.param("id"))
                    && row.get("project_uuid").getAsString().equals(call.param("project_uuid"))) {
                return row;
            }
        }
        throw new ApiError(404, "not found");
    }

    private static JsonObject named(Store store, Call call, String kind, String name) {
        for (JsonObject row : store.table(kind)) {
            if (row.get("project_uuid").getAsString().equals(call.param("project_uuid"))
                    && row.get("name").getAsString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    private static void copyFields(Call call, JsonObject row) {
        for (String field : new String[]{"name", "description", "start_date", "due_date"}) {
            if (text(call, field) != null) {
                row.addProperty(field, text(call, field));
            }
        }
    }

    /** {"iteration": row} or {"module": row}. */
    private static JsonObject wrap(String kind, JsonObject row) {
        JsonObject result = new JsonObject();
        result.add(kind.substring(0, kind.length() - 1), row);
        return result;
    }
    // endregion

    private static JsonObject project(Store store, Call call) {
        String uuid = call.param("project_uuid");
        JsonObject project = uuid == null ? null : store.find("projects", "project_uuid", uuid);
        if (project == null) {
            throw new ApiError(404, "project not found");
        }
        return project;
    }

    static int role(JsonObject project, JsonObject user) {
        String id = user.get("id").getAsString();
        if (project.has("roles") && project.getAsJsonObject("roles").has(id)) {
            return project.getAsJsonObject("roles").get(id).getAsInt();
        }
        JsonArray members = project.getAsJsonArray("members");
        String creator = project.has("creator") ? project.get("creator").getAsString()
                : members.size() == 0 ? "" : members.get(0).getAsString();
        return creator.equals(id) ? -1 : 4;
    }

    private static JsonObject exists(JsonObject row) {
        JsonObject result = new JsonObject();
        result.addProperty("exist", row != null);
        return result;
    }

    /** A body value as text (the app sends values as strings), or null. */
    private static String text(Call call, String name) {
        JsonElement value = call.body.get(name);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
