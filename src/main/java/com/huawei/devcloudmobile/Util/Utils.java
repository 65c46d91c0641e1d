/*
 * Static helpers for an Android app: preference flags, click throttling, version and permission
 * checks, file sizes, copies and deletes, filter parameter maps built from saved JSON, date
 * formatting and parsing, and mapping pipeline states to colors and text. The two click checks
 * each keep their own static timestamp, which every call updates. getPipelineState turns a result
 * and status pair into an int from 0 to 7, and getPipelineLineColor, getPipelineBgColors and
 * getPipelineStatusText take that int. requestProjectList and requestCurrentUserInfo only start
 * requests. Their nested callbacks later write the results into UserInfoStorage, where
 * getFilterParams reads user_name.
 */
package com.huawei.devcloudmobile.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.HttpService.MobileHttpService;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.List.SwipeListMenu.SwipeMenuItem;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;
import com.huawei.it.w3m.core.http.RetrofitResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Last call time of isRepeatedClick, in epoch millis. It is shared by every caller in the
     * process and is not synchronized.
     */
    private static long lastRapidClickTime;
    /**
     * Last call time of isClickAllowed. It starts at 0, so the first call is always allowed.
     */
    private static long lastDebounceTime;

    /**
     * All three setters write to the same private "devcloud_config" file, each under its own
     * boolean key, and block the calling thread until the write finishes.
     */
    public static void setFirstEnter(boolean firstEnter) {
        // commit() writes to disk before returning, unlike apply().
        SharedPreferences.Editor editor = DevCloudApp.getInstance().getSharedPreferences("devcloud_config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_first_enter", firstEnter);
        editor.commit();
    }

    public static void setFirstRun(boolean firstRun) {
        SharedPreferences.Editor editor = DevCloudApp.getInstance().getSharedPreferences("devcloud_config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_first_run", firstRun);
        editor.commit();
    }

    public static void setLoggedIn(boolean loggedIn) {
        SharedPreferences.Editor editor = DevCloudApp.getInstance().getSharedPreferences("devcloud_config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_logged_in", loggedIn);
        editor.commit();
    }

    /**
     * Returns true only when more than 100 ms have passed since the previous call. The timestamp
     * is updated on refused calls too, so calls at 0, 50 and 120 ms give the second and third
     * calls false, because 120 - 50 = 70.
     */
    public static boolean isClickAllowed() {
        boolean allowed = System.currentTimeMillis() - lastDebounceTime > 100;
        lastDebounceTime = System.currentTimeMillis();
        return allowed;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns "" when context is null or the package lookup fails. The failure is logged.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        if (context != null) {
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                DevCloudLog.error("Utils", e.getMessage());
            }
        }
        return versionName;
    }

    /**
     * Returns 0 when context is null or the package lookup fails, so callers cannot tell 0 apart
     * from a real failure.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        if (context != null) {
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                DevCloudLog.error("Utils", e.getMessage());
            }
        }
        return versionCode;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Below API 23 this is always true.
        return !isAtLeastMarshmallow() || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // A "code=401," or "code=403," segment in the response text means the request was not authorized.
    public static boolean isAuthorizedResponse(String responseText) {
        // The lazy ".*?," match stops at the first comma after each "code=". In "code=401, msg"
        // the group is "code=401,", which strips to "401" and gives false. Text with no
        // "code=...," segment at all returns true.
        Matcher matcher = Pattern.compile("code=.*?,").matcher(responseText);
        while (matcher.find()) {
            String code = matcher.group().replace("code=", "").replace(",", "");
            switch (code) {
                case "401":
                case "403":
                    return false;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Sets the five WorkItem counters, indexes 0 to 4, back to the string "0".
     */
    public static void resetWorkItems() {
        UserInfoStorage.putString("WorkItem0", "0");
        UserInfoStorage.putString("WorkItem1", "0");
        UserInfoStorage.putString("WorkItem2", "0");
        UserInfoStorage.putString("WorkItem3", "0");
        UserInfoStorage.putString("WorkItem4", "0");
    }

    /**
     * Returns 0 when the file is missing or reading fails. Otherwise the size is available() on a
     * freshly opened stream, and the stream is closed by try-with-resources.
     */
    public static long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            try {
                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                    size = fileInputStream.available();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            DevCloudLog.error("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * Adds the lengths of all files below the directory, recursing into subdirectories. An
     * exception while handling a child returns the total summed up to that child. An exception
     * before the loop, such as listFiles returning null for a plain file, returns 0.
     */
    public static long getDirectorySize(File file) {
        long sizeSoFar = 0;
        try {
            long total = 0;
            for (File child : file.listFiles()) {
                try {
                    if (child.isDirectory()) {
                        total += getDirectorySize(child);
                    } else {
                        total += child.length();
                    }
                } catch (Exception e) {
                    sizeSoFar = total;
                    e.printStackTrace();
                    return sizeSoFar;
                }
            }
            return total;
        } catch (Exception e) {
            e.printStackTrace();
            return sizeSoFar;
        }
    }

    /**
     * Thresholds are binary: 1048576 bytes per MB and 1073741824 per GB. For example 1572864 bytes
     * gives 1.5, formatted as "1.50MB", and 2147483648 bytes gives "2.00GB". Anything from 1 byte
     * up to just under 1 MB reports "0.1MB".
     */
    public static String formatFileSize(long bytes) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        return bytes == 0 ? "0MB" : bytes < 1024 ? "0.1MB" : bytes < 1048576 ? "0.1MB" : bytes < 1073741824 ? decimalFormat.format(bytes / 1048576.0d) + "MB" : decimalFormat.format(bytes / 1.073741824E9d) + "GB";
    }

    public static Map<String, Object> getAwaitFilterParams() {
        DevCloudLog.debug("Utils", "getAwaitFilterParams:" + LoginDataShareStorageUtil.loadAccount());
        Map<String, Object> params = new HashMap<>();
        // Both preference keys are the current user, then the environment, then a fixed suffix, so
        // each user and environment keeps its own filter. The project is stored as JSON with an
        // "id" field, while the priority is stored as a plain string.
        String projectJson = PreferencesUtils.getString(DevCloudApp.getInstance(), UserInfoStorage.getString("current_user", "") + Constants.getEnvironment() + "await_filter_project");
        String priorityId = PreferencesUtils.getString(DevCloudApp.getInstance(), UserInfoStorage.getString("current_user", "") + Constants.getEnvironment() + "await_filter_priority");
        if (!TextUtils.isEmpty(projectJson)) {
            try {
                // A malformed project JSON only drops project_id. priority_id is still added.
                params.put("project_id", new JSONObject(projectJson).getString("id"));
            } catch (JSONException e) {
                DevCloudLog.error("Utils", e.getMessage());
            }
        }
        if (!TextUtils.isEmpty(priorityId)) {
            params.put("priority_id", priorityId);
        }
        return params;
    }

    public static Map<String, Object> getFilterParams() {
        // The saved filter is keyed by user_name followed by project_uuid. user_name is the value
        // that GetCurrentUserInfoCallback stores.
        String savedFilter = PreferencesUtils.getString(DevCloudApp.getInstance(), UserInfoStorage.getString("user_name", "") + UserInfoStorage.getString("project_uuid", ""));
        JSONObject filter = new JSONObject();
        if (!TextUtils.isEmpty(savedFilter)) {
            try {
                // If parsing fails, filter stays an empty object and every lookup below fails.
                filter = new JSONObject(savedFilter);
            } catch (JSONException e) {
                DevCloudLog.error("Utils", e.getMessage());
            }
        }
        DevCloudLog.debug("Utils", "filterParams:" + savedFilter);
        DevCloudLog.debug("Utils", "filterParamsJson:" + filter);
        Map<String, Object> params = new HashMap<>();
        // Each key is read in its own try block. A missing key makes getString throw, which is
        // logged and skipped. Missing or empty keys are simply left out, and an empty or
        // unparsable saved filter yields an empty map.
        try {
            if (filter.getString("status_id").length() != 0) {
                params.put("status_id", filter.getString("status_id"));
            }
        } catch (JSONException e) {
            DevCloudLog.error("Utils", e.getMessage());
        }
        try {
            if (filter.getString("severity_id").length() != 0) {
                params.put("severity_id", filter.getString("severity_id"));
            }
        } catch (JSONException e) {
            DevCloudLog.error("Utils", e.getMessage());
        }
        try {
            if (filter.getString("priority_id").length() != 0) {
                params.put("priority_id", filter.getString("priority_id"));
            }
        } catch (JSONException e) {
            DevCloudLog.error("Utils", e.getMessage());
        }
        try {
            if (filter.getString("module_id").length() != 0) {
                params.put("module_id", filter.getString("module_id"));
            }
        } catch (JSONException e) {
            DevCloudLog.error("Utils", e.getMessage());
        }
        try {
            if (filter.getString("fixed_version_id").length() != 0) {
                params.put("fixed_version_id", filter.getString("fixed_version_id"));
            }
        } catch (JSONException e) {
            DevCloudLog.error("Utils", e.getMessage());
        }
        try {
            if (filter.getString("domain_id").length() != 0) {
                params.put("domain_id", filter.getString("domain_id"));
            }
        } catch (JSONException e) {
            DevCloudLog.error("Utils", e.getMessage());
        }
        try {
            if (filter.getString("assigned_to_id").length() != 0) {
                params.put("assigned_to_id", filter.getString("assigned_to_id"));
            }
        } catch (JSONException e) {
            DevCloudLog.error("Utils", e.getMessage());
        }
        try {
            if (filter.getString("author_id").length() != 0) {
                params.put("author_id", filter.getString("author_id"));
            }
        } catch (JSONException e) {
            DevCloudLog.error("Utils", e.getMessage());
        }
        try {
            if (filter.getString("tag_id").length() != 0) {
                params.put("tag_id", filter.getString("tag_id"));
            }
        } catch (JSONException e) {
            DevCloudLog.error("Utils", e.getMessage());
        }
        return params;
    }

    /**
     * Uses the default locale and time zone. A new formatter is built on every call, so no
     * formatter is shared between threads.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Same pattern as formatDate, but with Locale.CHINA.
     */
    public static String formatDateMillis(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Formats the shifted date with formatDate, so the result is yyyy-MM-dd in the default time
     * zone.
     */
    public static String getDateAfterDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding rolls over months and years, so 3 days after the 30th of a 31-day month is the
        // 2nd of the next. A negative count goes back.
        calendar.add(Calendar.DATE, days);
        return formatDate(calendar.getTime());
    }

    /**
     * Returns 0 for empty or unparsable text. Otherwise it returns the epoch millis of local
     * midnight on that day.
     */
    public static Long parseDate(String dateText) {
        Date date;
        if (TextUtils.isEmpty(dateText)) {
            return Long.valueOf(0);
        }
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return Long.valueOf(date == null ? 0 : date.getTime());
    }

    /**
     * Same as parseDate but needs a time part. Text with only a date fails to parse and returns 0.
     */
    public static Long parseDateTime(String dateText) {
        Date date;
        if (TextUtils.isEmpty(dateText)) {
            return Long.valueOf(0);
        }
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return Long.valueOf(date == null ? 0 : date.getTime());
    }

    /**
     * Ages under one day become relative text. For example, 90 minutes is 5400000 ms; divided by
     * 3600000 that gives 1, so the result is 1 followed by the hours-ago suffix. Under a minute
     * gives the just-now text.
     */
    public static String getTimeAgo(String dateText) {
        try {
            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateText).getTime();
            // A future time gives a negative difference. Both divisions are then at most 0, so the
            // result is the just-now text.
            long currentTimeMillis = System.currentTimeMillis() - time;
            if (currentTimeMillis < 86400000) {
                if (currentTimeMillis / 3600000 >= 1) {
                    return ((int) (currentTimeMillis / 3600000)) + "小时前";
                }
                if (currentTimeMillis / 60000 >= 1) {
                    return ((int) (currentTimeMillis / 60000)) + "分钟前";
                }
                return "刚刚";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Ages of a day or more, and unparsable text, return the input unchanged.
        return dateText;
    }

    /**
     * Returns the epoch millis as a decimal string, or "" when the text does not match the
     * pattern.
     */
    public static String parseDateToMillis(String dateText, String pattern) {
        try {
            return String.valueOf(new SimpleDateFormat(pattern, Locale.CHINA).parse(dateText).getTime());
        } catch (ParseException e) {
            DevCloudLog.error("Utils", e.getMessage());
            return "";
        }
    }

    /**
     * True when the timestamp is 0, meaning unset, or older than i days. The 86400000L literal
     * makes the product a long, so i = 30 gives 2592000000 without int overflow. For example, i =
     * 7 means 604800000 ms.
     */
    public static boolean isExpired(Long l, int i) {
        return l.longValue() == 0 || System.currentTimeMillis() - l.longValue() > i * 86400000L;
    }

    /**
     * Takes the first of nickname, first_name and name that is present and not JSON null. A
     * present empty string still wins and stops the fallback. Returns "" when none is set.
     */
    public static String getDisplayName(JSONObject user) {
        String name = "";
        if (!user.isNull("nickname")) {
            name = user.optString("nickname");
        } else if (!user.isNull("first_name")) {
            name = user.optString("first_name");
        } else if (!user.isNull("name")) {
            name = user.optString("name");
        }
        return name;
    }

    /**
     * Same fallback as getDisplayName, with remark_name tried first.
     */
    public static String getRemarkOrDisplayName(JSONObject user) {
        String name = "";
        if (!user.isNull("remark_name")) {
            name = user.optString("remark_name");
        } else if (!user.isNull("nickname")) {
            name = user.optString("nickname");
        } else if (!user.isNull("first_name")) {
            name = user.optString("first_name");
        } else if (!user.isNull("name")) {
            name = user.optString("name");
        }
        return name;
    }

    /**
     * optString returns "" when "name" is absent.
     */
    public static String getName(JSONObject user) {
        return user.optString("name");
    }

    // Maps result and run status to a state: 0 success, 1 failed, 2 unexecuted, 3 executing,
    // 4 aborted, 5 starting, 6 stopping, 7 waiting.
    public static int getPipelineState(String result, String status) {
        // Tests run in order, so earlier ones win. For example, status "Running" gives 3 whatever
        // the result is, result "FAILED" with "Finished" gives 1, and "SUCCESS" with any status
        // not matched above falls through to 2.
        return (result.isEmpty() && status.isEmpty()) ? 2 : (status.equals("Starting") || status.equals("InQueue")) ? 5 : (status.equals("Running") || status.equals("Handling")) ? 3 : (result.equals("SUCCESS") && status.equals("Finished")) ? 0 : (result.equals("FAILED") && status.equals("Finished")) ? 1 : (status.equals("Finishing") || status.equals("Stopping")) ? 6 : (result.equals("ABORTED") && status.equals("Finished")) ? 4 : status.equals("Waiting") ? 7 : 2;
    }

    /**
     * Returns a color resource id, not a color value. Only states 0, 1, 3 and 7 have their own
     * line color. States 2, 4, 5, 6 and unknown values share the unexecuted color.
     */
    public static int getPipelineLineColor(int state) {
        switch (state) {
            case 0:
                return R.color.pipeline_success_line_color;
            case 1:
                return R.color.pipeline_failed_line_color;
            case 3:
                return R.color.pipeline_executing_line_color;
            case 7:
                return R.color.pipeline_waiting_line_color;
            default:
                return R.color.pipeline_unexecuted_line_color;
        }
    }

    /**
     * Returns a pair of color resource ids {start, end}. States 5, 6 and 7 share the waiting pair,
     * and values outside 0 to 7 keep the unexecuted defaults.
     */
    public static int[] getPipelineBgColors(int state) {
        int startColor = R.color.pipeline_unexecuted_bg_start_color;
        int endColor = R.color.pipeline_unexecuted_bg_end_color;
        switch (state) {
            case 0:
                startColor = R.color.pipeline_success_bg_start_color;
                endColor = R.color.pipeline_success_bg_end_color;
                break;
            case 1:
                startColor = R.color.pipeline_failed_bg_start_color;
                endColor = R.color.pipeline_failed_bg_end_color;
                break;
            case 2:
            case 4:
                startColor = R.color.pipeline_unexecuted_bg_start_color;
                endColor = R.color.pipeline_unexecuted_bg_end_color;
                break;
            case 3:
                startColor = R.color.pipeline_executing_bg_start_color;
                endColor = R.color.pipeline_executing_bg_end_color;
                break;
            case 5:
            case 6:
            case 7:
                startColor = R.color.pipeline_waiting_bg_start_color;
                endColor = R.color.pipeline_waiting_bg_end_color;
                break;
        }
        return new int[]{startColor, endColor};
    }

    /**
     * backgroundColor is an ARGB color value passed straight to ColorDrawable, while iconRes is a
     * drawable resource id. Width and height come from dimension resources, so every item has the
     * same size.
     */
    public static SwipeMenuItem createSwipeMenuItem(Context context, int backgroundColor, int iconRes) {
        SwipeMenuItem swipeMenuItem = new SwipeMenuItem(context);
        swipeMenuItem.setBackground(new ColorDrawable(backgroundColor));
        swipeMenuItem.setWidth(context.getResources().getDimensionPixelSize(R.dimen.list_view_swipe_menu_width));
        swipeMenuItem.setHeight(context.getResources().getDimensionPixelSize(R.dimen.devcloud_work_list_item_height));
        swipeMenuItem.setIcon(context.getResources().getDrawable(iconRes));
        return swipeMenuItem;
    }

    /**
     * The temp directory under the log directory is created even when the source is missing. A
     * missing source copies nothing, an existing target is overwritten, and every error is printed
     * and swallowed.
     */
    public static void copySingleFile(String sourcePath, String targetPath) {
        int copied = 0;
        try {
            File source = new File(sourcePath);
            File tempDir = new File(DevCloudLog.logDir + "/temp");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            if (source.exists()) {
                try (FileInputStream fileInputStream = new FileInputStream(sourcePath);
                        FileOutputStream fileOutputStream = new FileOutputStream(targetPath)) {
                    // Copies in chunks of up to 1444 bytes and writes only the count actually
                    // read, so the last partial chunk is not padded.
                    byte[] buffer = new byte[1444];
                    while (true) {
                        int count = fileInputStream.read(buffer);
                        if (count == -1) {
                            break;
                        }
                        copied += count;
                        System.out.println(copied);
                        fileOutputStream.write(buffer, 0, count);
                    }
                    fileInputStream.close();
                    fileOutputStream.close();
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Children are deleted before their directory, because File.delete does not remove a directory
     * that still has entries. A path that does not exist is ignored.
     */
    public static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            for (int i = 0; i < listFiles.length; i++) {
                deleteRecursive(listFiles[i]);
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns at once. ProjectListImpl later stores whether the user has any project under
     * "hasProject".
     */
    public static void requestProjectList() {
        HashMap params = new HashMap<>();
        MobileHttpService.getInstance().request(new ProjectListImpl(), "hGetMyProjects", params);
    }

    /**
     * Returns at once. GetCurrentUserInfoCallback later stores user_name and user_id.
     */
    public static void requestCurrentUserInfo() {
        HashMap params = new HashMap<>();
        MobileHttpService.getInstance().request(new GetCurrentUserInfoCallback(), "hGetCurrentUserInfo", params);
    }

    /**
     * Example: 90061000 ms is 90061 s, giving 1 second, 1501 minutes (so 1 minute), 25 hours (so 1
     * hour) and 1 day. That yields "01" plus the day suffix plus "01:01:01". Leading zero units
     * are dropped, so 65000 ms gives "01:05" and 5000 ms gives "05".
     */
    public static String formatDuration(long millis) {
        long seconds = (millis / 1000) % 60;
        long minutes = ((millis / 1000) / 60) % 60;
        long hours = (((millis / 1000) / 60) / 60) % 24;
        long days = (((millis / 1000) / 60) / 60) / 24;
        String dd = days < 10 ? "0" + days : "" + days;
        String hh = hours < 10 ? "0" + hours : "" + hours;
        String mm = minutes < 10 ? "0" + minutes : "" + minutes;
        String ss = seconds < 10 ? "0" + seconds : "" + seconds;
        return days > 0 ? dd + "天" + hh + ":" + mm + ":" + ss : hours > 0 ? hh + ":" + mm + ":" + ss : minutes > 0 ? mm + ":" + ss : ss;
    }

    /**
     * In the APIGW environment only the literal "self" matches. Elsewhere the user must equal one
     * of the configured host names, and "self" does not match.
     */
    public static Boolean isMatchingUser(String user) {
        if (TextUtils.equals(user, "self") && Constants.isApigwEnv()) {
            return Boolean.valueOf(true);
        }
        for (String hostName : Constants.getHostNames()) {
            if (TextUtils.equals(user, hostName) && !Constants.isApigwEnv()) {
                return Boolean.valueOf(true);
            }
        }
        return Boolean.valueOf(false);
    }

    /**
     * 1, 2 and 3 map to the words for low, medium and high. Any other value gives medium.
     */
    public static String getPriorityText(int priority) {
        switch (priority) {
            case 1:
                return "低";
            case 2:
                return "中";
            case 3:
                return "高";
            default:
                return "中";
        }
    }

    /**
     * isScrum switches only types 2 and 3 to the English words. Type 4 and unknown ids fall back
     * to "Bug".
     */
    public static String getIssueTypeName(Boolean isScrum, int typeId) {
        switch (typeId) {
            case 1:
                return "需求";
            case 2:
                return isScrum.booleanValue() ? "Task" : "任务";
            case 3:
                return isScrum.booleanValue() ? "Bug" : "缺陷";
            case 5:
                return "Epic";
            case 6:
                return "Feature";
            case 7:
                return "Story";
            default:
                return "Bug";
        }
    }

    /**
     * Takes the states made by getPipelineState. Values outside 0 to 7 show the success text.
     */
    public static String getPipelineStatusText(int state) {
        switch (state) {
            case 0:
                return DevCloudApp.getInstance().getResources().getString(R.string.pipeline_success);
            case 1:
                return DevCloudApp.getInstance().getResources().getString(R.string.pipeline_failed);
            case 2:
                return DevCloudApp.getInstance().getResources().getString(R.string.pipeline_unexecuted);
            case 3:
                return DevCloudApp.getInstance().getResources().getString(R.string.pipeline_executing);
            case 4:
                return DevCloudApp.getInstance().getResources().getString(R.string.pipeline_aborted);
            case 5:
                return DevCloudApp.getInstance().getResources().getString(R.string.pipeline_starting);
            case 6:
                return DevCloudApp.getInstance().getResources().getString(R.string.pipeline_stopping);
            case 7:
                return DevCloudApp.getInstance().getResources().getString(R.string.pipeline_waiting);
            default:
                return DevCloudApp.getInstance().getResources().getString(R.string.pipeline_success);
        }
    }

    /**
     * Unlike isClickAllowed, true here means the click should be ignored. It uses its own
     * timestamp, an 800 ms window and a strict less-than test. Each call resets the window.
     */
    public static boolean isRepeatedClick() {
        long currentTimeMillis = System.currentTimeMillis();
        boolean repeated = currentTimeMillis - lastRapidClickTime < 800;
        lastRapidClickTime = currentTimeMillis;
        return repeated;
    }

    /**
     * Both fields are read before either is written. A response missing user_name or user_id
     * throws before storage changes, so the two stored values stay consistent.
     */
    private static class GetCurrentUserInfoCallback extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            String body = response.getBody();
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject json = new JSONObject(body);
                    if (TextUtils.equals(json.getString("status"), "success")) {
                        String userName = json.getJSONObject("result").getString("user_name");
                        String userId = json.getJSONObject("result").getString("user_id");
                        DevCloudLog.debug("Utils", "userName:" + userName);
                        UserInfoStorage.putString("user_name", userName);
                        UserInfoStorage.putString("user_id", userId);
                    }
                } catch (JSONException e) {
                    DevCloudLog.error("Utils", e.getMessage());
                }
            }
        }
    }

    /**
     * Reads the inherited responseBody field after super.onResponse runs. On success it stores
     * "false" when total is 0 and "true" otherwise, as strings. A non-success status or malformed
     * JSON leaves "hasProject" unchanged.
     */
    private static class ProjectListImpl extends MobileHttpService.BaseHttpCallback {
        @Override
        public void onResponse(RetrofitResponse<String> response) {
            super.onResponse(response);
            boolean empty = TextUtils.isEmpty(responseBody);
            try {
                if (!empty) {
                    JSONObject json = new JSONObject(responseBody);
                    if (TextUtils.equals(json.getString("status"), "success")) {
                        UserInfoStorage.putString("hasProject",
                                json.getJSONObject("result").getInt("total") == 0 ? "false" : "true");
                    }
                }
            } catch (JSONException e) {
                DevCloudLog.error("Utils", e.getMessage());
            }
        }
    }
}
