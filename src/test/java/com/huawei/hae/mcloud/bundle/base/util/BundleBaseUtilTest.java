/*
 * Calls CookieUtils, DateUtils, SPUtils and NetUtils directly under Robolectric, whose application
 * backs the shared preferences and a shadow ConnectivityManager. Each test checks one helper's
 * rules with concrete inputs: cookie merging per host and unit, a 28-day date window, preference
 * defaults and network state.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.huawei.it.w3m.core.system.FrontiaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The cookie, date and network helpers as the cookie and offline interceptors use them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrontiaApplication.class)
public class BundleBaseUtilTest {

    @Test
    public void cookiesAreKeptPerHostAndCloudUnitAndMergedByName() {
        String url = "https://a.example/m/Service/login?x=1";
        CookieUtils.saveCookie(url, "sid=1; Path=/; HttpOnly", "unit1");
        CookieUtils.saveCookie("https://a.example/other", "lang=zh; Path=/", "unit1");
        // Saving sid again for the same host and unit replaces the earlier value instead of adding
        // a second sid.
        CookieUtils.saveCookie(url, "sid=2; Path=/", "unit1");

        // Any path on the host gets the cookies in the order they were first saved, joined by "; "
        // and without attributes such as Path or HttpOnly.
        assertEquals("sid=2; lang=zh", CookieUtils.getCookie("https://a.example/any", "unit1"));
        assertFalse(CookieUtils.hasCookie(url, "unit2"));
        assertFalse(CookieUtils.hasCookie("https://b.example/m", "unit1"));
        // null2String maps a null result to "", so the assertion holds whether a null unit gives
        // null or an empty string.
        assertEquals("", StringUtils.null2String(CookieUtils.getCookie(url, null)));

        // An empty value removes the cookie of that name and leaves the others.
        CookieUtils.saveCookie(url, "sid=; Path=/", "unit1");
        assertEquals("lang=zh", CookieUtils.getCookie(url, "unit1"));
    }

    @Test
    public void aCookieDateIsInTimeFor28DaysAndUnreadableDatesAreNot() {
        SimpleDateFormat format = new SimpleDateFormat(DateUtils.PATTERN, Locale.ENGLISH);
        // One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000; the L keeps the product long.
        long day = 24L * 60 * 60 * 1000;
        // Dates use DateUtils.PATTERN in English so they can be parsed back; 27 days ago is inside
        // the 28-day window, and 29 days ago is not.
        assertTrue(DateUtils.isInDateTime(format.format(new Date(System.currentTimeMillis() - 27 * day)), 28));
        assertFalse(DateUtils.isInDateTime(format.format(new Date(System.currentTimeMillis() - 29 * day)), 28));
        assertFalse(DateUtils.isInDateTime("not a date", 28));

        // An unset key gives the default; after commit, the stored int is read back.
        assertEquals(0, SPUtils.get("loginCode", 0));
        SPUtils.getPreferences().edit().putInt("loginCode", 1103).commit();
        assertEquals(1103, SPUtils.get("loginCode", 0));
    }

    @Test
    public void theNetworkIsAvailableOnlyWhileConnected() {
        // Robolectric starts with an active network, and clearing it makes the helper report none.
        assertTrue(NetUtils.isAvailableNetwork());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetUtils.isAvailableNetwork());
    }
}
