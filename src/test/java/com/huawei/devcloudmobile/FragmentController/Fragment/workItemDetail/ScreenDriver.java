package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.huawei.devcloudmobile.Activity.DevCloudActivity;
import com.huawei.devcloudmobile.FragmentController.FragmentViewPager;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.login.data.source.LoginInfo;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;

import devcloud.server.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives the home activity of a signed-in user against the replacement server: frames are drawn
 * as a display does, so page changes finish, and the server is read back over HTTP.
 */
public final class ScreenDriver {
    public static final String PROJECT = "5b0e3c7a1f2d4e6b8c9a0d1e2f3a4b5c";

    private final ReplacementServer server;
    public final DevCloudActivity activity;

    /** Signs in as the seed user (the token kept as the sign-in keeps it) and opens the home. */
    public ScreenDriver(ReplacementServer server) throws IOException {
        this.server = server;
        LoginInfo info = new LoginInfo();
        info.password = signIn();
        LoginDataShareStorageUtil.saveLoginInfo(info);
        activity = Robolectric.buildActivity(DevCloudActivity.class).setup().get();
        waitFor(this::settled);
    }

    /** No page change is running. */
    public boolean settled() {
        return !((FragmentViewPager) activity.findViewById(R.id.fragment_container)).isScrolling();
    }

    public View root() {
        return activity.getWindow().getDecorView();
    }

    public void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            View root = root();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /** The first text view under view whose text or hint holds text, or null. */
    public static <T extends TextView> T find(View view, String text, Class<T> type) {
        if (type.isInstance(view) && (((TextView) view).getText().toString().contains(text)
                || String.valueOf(((TextView) view).getHint()).contains(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first WebView under view (itself included), or null. */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a shown text view under view holds text. */
    public static boolean shows(View view, String text) {
        TextView found = find(view, text, TextView.class);
        return found != null && found.isShown() && found.getText().toString().contains(text);
    }

    /** The first text view under view showing exactly text, or null. */
    private static TextView findExact(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findExact(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest view that takes clicks, from the one showing text (exactly, if one does) up. */
    public static void tap(View root, String text) {
        View view = findExact(root, text) != null ? findExact(root, text) : find(root, text, TextView.class);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private String signIn() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/v3/auth/tokens").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"auth\":{\"identity\":{\"password\":{\"user\":{\"name\":\"devuser\",\"password\":\"Passw0rd!\","
                    + "\"domain\":{\"name\":\"devuser\"}}}}}}").getBytes(StandardCharsets.UTF_8));
        }
        return c.getHeaderField("X-Subject-Token");
    }

    /** What the server answers to GET path (under /mobile), or "" on an error. */
    public String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/mobile" + path).openConnection();
            c.setRequestProperty("X-Auth-Token", LoginDataShareStorageUtil.getToken());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return "";
        }
    }
}
