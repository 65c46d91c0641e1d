package devcloud.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import devcloud.server.ReplacementServer.ApiError;
import devcloud.server.ReplacementServer.Call;

import static devcloud.server.ReplacementServer.API;

/**
 * The account sign-in, the intranet sign-in and the tags that sign-in and the home send: hGetCurrentUserInfo,
 * hGetMyProjects, hGetAwaitIssuesList, hBonus, hGetAppVersion, hGetNoReadMessages.
 */
class HomeRoutes {

    /** Status id of a closed work item (the pending list asks for status_id=!5). */
    static final String CLOSED = "5";

    static void register(ReplacementServer server) {
        Store store = server.store;
        server.openRoute("POST", "/v3/auth/tokens", call -> signIn(store, call));
        server.openRoute("POST", "/intranet/v1/login", call -> intranetSignIn(store, call));
        server.route("GET", API + "/v1/users/me", call -> userInfo(store, call.user));
        server.route("GET", API + "/v1/projects", call -> myProjects(store, call));
        server.route("GET", API + "/v2/issues", call -> awaitIssues(store, call));
        server.route("POST", API + "/v1/users/bonus", call -> new JsonObject());
        server.route("GET", API + "/v1/appversion", call -> store.value("app_version"));
        server.route("GET", API + "/v2/messages/unread", call -> unreadMessages(store, call));
    }

    /**
     * Body: {"auth":{"identity":{"password":{"user":{"name","password","domain":{"name"}}}}}}.
     * Answer 201 with the token in X-Subject-Token and {"token":{"user":{"id",...}}}; a wrong
     * account or password gets 401, which LoginManager shows as a wrong password.
     */
    private static JsonElement signIn(Store store, Call call) {
        JsonObject user = object(call.body, "auth", "identity", "password", "user");
        JsonObject domain = object(user, "domain");
        if (user == null || domain == null || !user.has("name") || !user.has("password") || !domain.has("name")) {
            throw new ApiError(400, "sign-in body lacks auth.identity.password.user");
        }
        JsonObject account = null;
        for (JsonObject row : store.table("users")) {
            if (row.get("name").getAsString().equals(user.get("name").getAsString())
                    && row.get("domain").getAsString().equals(domain.get("name").getAsString())
                    && row.get("password").getAsString().equals(user.get("password").getAsString())) {
                account = row;
            }
        }
        if (account == null) {
            throw new ApiError(401, "The username or password is wrong.");
        }
        call.exchange.getResponseHeaders().set("X-Subject-Token", store.signIn(account));
        call.status = 201;
        call.raw = true;
        JsonObject tokenDomain = new JsonObject();
        tokenDomain.addProperty("name", account.get("domain").getAsString());
        JsonObject tokenUser = new JsonObject();
        tokenUser.addProperty("id", account.get("id").getAsString());
        tokenUser.addProperty("name", account.get("name").getAsString());
        tokenUser.add("domain", tokenDomain);
        JsonArray methods = new JsonArray();
        methods.add("password");
        JsonObject token = new JsonObject();
        token.add("methods", methods);
        token.add("user", tokenUser);
        JsonObject answer = new JsonObject();
        answer.add("token", token);
        return answer;
    }

    /**
     * The intranet sign-in (the sign-in service stand-in, Lark): body {"account","password"}, checked
     * against "intranet_accounts", which are apart from the accounts of /v3/auth/tokens. Each
     * names by user_id the user whose data it works on. Answers {"id","name"} and opens the
     * session that gateway requests name in their header user; a wrong account or password gets 401.
     */
    private static JsonObject intranetSignIn(Store store, Call call) {
        String name = call.body.has("account") ? call.body.get("account").getAsString() : "";
        String password = call.body.has("password") ? call.body.get("password").getAsString() : "";
        for (JsonObject row : store.table("intranet_accounts")) {
            if (row.get("account").getAsString().equalsIgnoreCase(name)
                    && row.get("password").getAsString().equals(password)) {
                JsonObject user = store.find("users", "id", row.get("user_id").getAsString());
                store.intranetSignIn(name, user);
                JsonObject answer = new JsonObject();
                answer.add("id", user.get("id"));
                answer.add("name", row.get("account"));
                return answer;
            }
        }
        throw new ApiError(401, "The username or password is wrong.");
    }

    private static JsonObject userInfo(Store store, JsonObject user) {
        JsonObject info = new JsonObject();
        // The work item pages read the user's number ("id", as WorkItemRoutes numbers users) and first name.
        info.addProperty("id", store.table("users").indexOf(user) + 1);
        info.addProperty("firstname", user.has("display_name") ? user.get("display_name").getAsString() : user.get("name").getAsString());
        info.addProperty("user_id", user.get("id").getAsString());
        info.addProperty("user_name", user.get("name").getAsString());
        info.addProperty("display_name", user.has("display_name") ? user.get("display_name").getAsString() : "");
        info.addProperty("image_id", user.has("image_id") ? user.get("image_id").getAsString() : "");
        return info;
    }

    /** Projects the user is a member of; params search_key, page_no (from 1), page_size. */
    private static JsonObject myProjects(Store store, Call call) {
        String key = call.param("search_key") == null ? "" : call.param("search_key").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject project : myProjectRows(store, call.user)) {
            if (project.get("name").getAsString().toLowerCase().contains(key)) {
                found.add(projectView(store, project));
            }
        }
        return page("projects", found, call, 1);
    }

    /**
     * Work items assigned to the user in the user's projects. Filters status_id, type_id,
     * priority_id ("1,2" = one of; "!5" = not) and project_id; search (the to-do search sends it
     * URL-encoded three times; the lists send only "&sort=..." in it) keeps items whose subject
     * holds its text before any "&"; paged by page_no (from 1).
     */
    private static JsonObject awaitIssues(Store store, Call call) {
        List<JsonObject> found = new ArrayList<>();
        String userId = call.user.get("id").getAsString();
        String search = decode(call.param("search"), 3);
        search = search == null ? null : search.split("&", -1)[0];
        for (JsonObject project : myProjectRows(store, call.user)) {
            if (!matches(call.param("project_id"), project.get("id").getAsString())) {
                continue;
            }
            for (JsonObject issue : issuesOf(store, project)) {
                if (userId.equals(issue.get("assigned_to").getAsString())
                        && matches(call.param("status_id"), id(issue.get("status")))
                        && matches(call.param("type_id"), id(issue.get("type")))
                        && matches(call.param("priority_id"), id(issue.get("priority")))
                        && holds(issue, search)) {
                    found.add(issueView(store, issue, project));
                }
            }
        }
        return page("issues", found, call, 1);
    }

    private static JsonObject unreadMessages(Store store, Call call) {
        int total = 0;
        for (JsonObject message : store.table("messages")) {
            if (message.get("user_id").getAsString().equals(call.user.get("id").getAsString())
                    && "0".equals(message.get("isRead").getAsString())) {
                total++;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", total);
        return result;
    }

    static List<JsonObject> myProjectRows(Store store, JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject project : store.table("projects")) {
            if (project.getAsJsonArray("members").contains(user.get("id"))) {
                mine.add(project);
            }
        }
        return mine;
    }

    static List<JsonObject> issuesOf(Store store, JsonObject project) {
        List<JsonObject> issues = new ArrayList<>();
        for (JsonObject issue : store.table("issues")) {
            if (issue.get("project_uuid").equals(project.get("project_uuid"))) {
                issues.add(issue);
            }
        }
        return issues;
    }

    /** A project as the lists read it: its fields but members, plus the counts. */
    static JsonObject projectView(Store store, JsonObject project) {
        JsonObject view = project.deepCopy();
        view.remove("members");
        view.addProperty("member_count", project.getAsJsonArray("members").size());
        List<JsonObject> issues = issuesOf(store, project);
        int closed = 0;
        for (JsonObject issue : issues) {
            closed += CLOSED.equals(id(issue.get("status"))) ? 1 : 0;
        }
        view.addProperty("issue_count", issues.size());
        view.addProperty("closed_issues", closed);
        return view;
    }

    /** A work item as the lists read it: project and assigned_to filled in as objects. */
    static JsonObject issueView(Store store, JsonObject issue, JsonObject project) {
        JsonObject view = issue.deepCopy();
        JsonObject projectRef = new JsonObject();
        projectRef.add("id", project.get("id"));
        projectRef.add("uuid", project.get("project_uuid"));
        projectRef.add("name", project.get("name"));
        projectRef.add("type", project.get("type"));
        view.add("project", projectRef);
        JsonObject user = store.find("users", "id", issue.get("assigned_to").getAsString());
        JsonObject assignee = new JsonObject();
        assignee.add("id", issue.get("assigned_to"));
        if (user != null) {
            assignee.add("name", user.get("name"));
            assignee.add("nickname", user.get("display_name"));
        }
        view.add("assigned_to", assignee);
        return view;
    }

    /** {"total": all rows, key: the page}; page_no counts from firstPage, no page_size = all. */
    static JsonObject page(String key, List<JsonObject> rows, Call call, int firstPage) {
        int size = call.intParam("page_size", 0);
        int from = size <= 0 ? 0 : Math.max(0, call.intParam("page_no", firstPage) - firstPage) * size;
        int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) {
            page.add(rows.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", rows.size());
        result.add(key, page);
        return result;
    }

    /** Filter "a,b" keeps a value in the list, "!a,b" one outside it; no filter keeps all. */
    static boolean matches(String filter, String value) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        boolean negate = filter.startsWith("!");
        List<String> listed = Arrays.asList((negate ? filter.substring(1) : filter).split(","));
        return listed.contains(value) != negate;
    }

    /** The text URL-decoded the given number of times; null stays null. */
    static String decode(String text, int times) {
        for (int i = 0; text != null && i < times; i++) {
            text = URLDecoder.decode(text, StandardCharsets.UTF_8);
        }
        return text;
    }

    /** Whether the item's subject holds the text, whatever the case; no text holds. */
    static boolean holds(JsonObject issue, String text) {
        return text == null || text.isEmpty()
                || issue.get("subject").getAsString().toLowerCase().contains(text.toLowerCase());
    }

    /** The id of {"id":..} objects, or the value itself. */
    static String id(JsonElement element) {
        return element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString() : element.getAsString();
    }

    /** The object at the end of the path of names, or null where one is missing. */
    static JsonObject object(JsonObject root, String... path) {
        JsonObject current = root;
        for (String name : path) {
            if (current == null || !current.has(name) || !current.get(name).isJsonObject()) {
                return null;
            }
            current = current.getAsJsonObject(name);
        }
        return current;
    }
}
