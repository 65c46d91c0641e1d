/*
 * Prepares the replacement server's data and drives the project pages for the tests: seed extends
 * the server's seed.json, waitFor runs the main looper with the screen laid out at 1080 by 1920,
 * and top and waitForTop find the page on top of the activity's fragment stack. A page's WebView
 * bridge is reached by reflection in js; request builds on it, sending a tag under a key made
 * unique by the calls counter and waiting for the native side to load the matching __hCallback
 * script. serverGet goes around the app and signs in anew for every read.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.project;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.devcloudmobile.Activity.DevCloudActivity;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.ScreenDriver;
import com.huawei.devcloudmobile.FragmentController.FragmentViewPager;
import com.huawei.devcloudmobile.R;

import devcloud.server.ReplacementServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Steps shared by the project tests: the server's data, the top page, its page bridge. */
final class ProjectScreens {

    /**
     * The same user id as PipelineTestSupport.USER_ID; the extra projects name it as their member.
     */
    static final String USER_ID = "8a2f4c1e9b7d4e0fa3c56b1d2e7f9a04";
    static final String DEMO_UUID = "5b0e3c7a1f2d4e6b8c9a0d1e2f3a4b5c";
    /**
     * The project that seed adds for another company's user, which the user can join.
     */
    static final String OTHER_UUID = "0f0e0d0c0b0a09080706050403020100";

    /**
     * Only ever incremented, so callback keys never repeat within one run, e.g. the third request
     * of the run, tagged hGetModules, gets the key "hGetModules:3".
     */
    private static int calls;

    private ProjectScreens() {
    }

    /**
     * The server's seed plus 21 more projects of the user (22 in all, one page more than 20) and
     * one project of another company's user that the user can join.
     */
    static String seed() throws IOException {
        JsonObject seed;
        // seed.json is loaded from the resources next to ReplacementServer.
        try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonArray projects = seed.getAsJsonArray("projects");
        for (int i = 1; i <= 21; i++) {
            // %032x pads the number to 32 hex digits, so i = 21 gives 30 zeros then "15"; the ids
            // run from 2001 to 2021 and the names from "Project 01" to "Project 21".
            projects.add(project(String.format("%032x", i), 2000 + i, String.format("Project %02d", i), USER_ID));
        }
        // Its only member is a user other than USER_ID.
        projects.add(project(OTHER_UUID, 3000, "Partner Project", "7e1a9c3b5d2f4a6c8b0e1d2f3a4b5c6d"));
        return seed.toString();
    }

    /**
     * Every added project is of type normal, has an empty description, is not watched, and has one
     * member.
     */
    private static JsonObject project(String uuid, int id, String name, String member) {
        JsonObject project = new JsonObject();
        project.addProperty("project_uuid", uuid);
        project.addProperty("id", id);
        project.addProperty("name", name);
        project.addProperty("type", "normal");
        project.addProperty("description", "");
        project.addProperty("watcher", false);
        JsonArray members = new JsonArray();
        members.add(member);
        project.add("members", members);
        return project;
    }

    /** Runs the main looper, laying out and scrolling the screen, until the condition holds. */
    static void waitFor(DevCloudActivity activity, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            View root = activity.getWindow().getDecorView();
            // The root is measured and laid out at a fixed 1080 by 1920 each round, so lists
            // create their rows and clicks find views even though nothing draws.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // Pagers step their scroll here so page pushes settle.
            scroll(root);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private static void scroll(View view) {
        if (view instanceof ViewPager) {
            view.computeScroll();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static Fragment top(DevCloudActivity activity) {
        return activity.getFragmentManagement().getPrimaryFragment().getFragment();
    }

    /** Waits until a page of the type is on top and the stack's pager has stopped scrolling. */
    static <T> T waitForTop(DevCloudActivity activity, Class<T> type) {
        FragmentViewPager pager = activity.findViewById(R.id.fragment_container);
        // Waiting also for the pager to stop scrolling lets the next push or click happen on a
        // settled stack.
        waitFor(activity, () -> type.isInstance(top(activity)) && !pager.isScrolling());
        return type.cast(top(activity));
    }

    static WebView webView(Fragment fragment) {
        return ScreenDriver.webView(fragment.getView());
    }

    static String lastScript(Fragment fragment) {
        // The scripts the native side runs show up here as the last loaded "javascript:" URL; null
        // before anything was loaded.
        return shadowOf(webView(fragment)).getLastLoadedUrl();
    }

    /** Calls a method of the page's bridge ("Android") as the page's script does. */
    static Object js(Fragment fragment, String name, Object... args) {
        Object bridge = shadowOf(webView(fragment)).getJavascriptInterface("Android");
        // The bridge class and then each superclass are searched; only the name and argument count
        // are matched, not the parameter types, and the first match is called.
        for (Class<?> type = bridge.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    try {
                        // Lets non-public bridge methods be called too; a void method yields null.
                        method.setAccessible(true);
                        return method.invoke(bridge, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /**
     * Sends the tag through the page bridge (Android.httpRequest) and returns the answer the
     * native side hands back to the page's __hCallback.
     */
    static JSONObject request(DevCloudActivity activity, Fragment page, String tag, String params) {
        String key = tag + ":" + (++calls);
        js(page, "httpRequest", key, params);
        // JSONObject.quote puts the key in quotes, so the prefix matches only this request's
        // callback and not an earlier one still recorded.
        String prefix = "javascript:__hCallback(" + JSONObject.quote(key) + ",";
        waitFor(activity, () -> lastScript(page) != null && lastScript(page).startsWith(prefix));
        String script = lastScript(page);
        try {
            // Drops the prefix and the closing parenthesis, e.g.
            // javascript:__hCallback("hGetModules:3",{...}) leaves {...}, and turns each "%25"
            // back into "%" before parsing.
            return new JSONObject(script.substring(prefix.length(), script.length() - 1).replace("%25", "%"));
        } catch (org.json.JSONException e) {
            throw new AssertionError(script, e);
        }
    }

    /** Reads the server directly (as another client would), signed in as the seed user. */
    static JsonObject serverGet(ReplacementServer server, String path) {
        try {
            // A fresh sign-in for every read, independent of the token kept by
            // PipelineTestSupport.
            HttpURLConnection signIn = (HttpURLConnection) new URL(server.url() + "/v3/auth/tokens").openConnection();
            signIn.setRequestMethod("POST");
            signIn.setDoOutput(true);
            signIn.getOutputStream().write(("{\"auth\":{\"identity\":{\"password\":{\"user\":{\"name\":\"devuser\","
                    + "\"password\":\"Passw0rd!\",\"domain\":{\"name\":\"devuser\"}}}}}}").getBytes(StandardCharsets.UTF_8));
            // Reading the header sends the sign-in request and waits for its answer.
            String token = signIn.getHeaderField("X-Subject-Token");
            // The path is read under /mobile, e.g. "/v1/projects" becomes the server url plus
            // "/mobile/v1/projects".
            HttpURLConnection get = (HttpURLConnection) new URL(server.url() + "/mobile" + path).openConnection();
            get.setRequestProperty("X-Auth-Token", token);
            // Error answers are parsed as well, so callers can check a "status" of "error".
            InputStream in = get.getResponseCode() < 400 ? get.getInputStream() : get.getErrorStream();
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
