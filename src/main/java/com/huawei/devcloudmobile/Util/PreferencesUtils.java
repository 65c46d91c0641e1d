/*
 * Stores and reads typed values in one private SharedPreferences file named "devcloud_config",
 * opening it anew on each call. Every writer commits synchronously and returns whether the write
 * reached storage, and each plain getter delegates to its WithDefault twin with a fixed fallback.
 * Lists are kept as one JSON string written by Gson, so putList, getList and removeListItem form a
 * read-modify-write cycle on a single key.
 */
package com.huawei.devcloudmobile.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PreferencesUtils {

    /**
     * Like the other writers, uses commit, which blocks until the value is stored and returns
     * false if writing failed, unlike apply.
     */
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("devcloud_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        // A missing key yields null, so callers must check before use.
        return getStringWithDefault(context, key, null);
    }

    public static String getStringWithDefault(Context context, String key, String initValue)
    {
        SharedPreferences sp = context.getSharedPreferences("devcloud_config", Context.MODE_PRIVATE);
        return sp.getString(key, initValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        // A null context writes nothing and returns false instead of opening the file.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("devcloud_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            return editor.commit();
        }
        return false;
    }

    public static int getInt(Context context, String key) {
        // -1 is returned for a missing key, so a stored -1 cannot be told apart from absence.
        return getIntWithDefault(context, key, -1);
    }

    public static int getIntWithDefault(Context context, String key, int initValue)
    {
        SharedPreferences sp = context.getSharedPreferences("devcloud_config", Context.MODE_PRIVATE);
        return sp.getInt(key, initValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences("devcloud_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context context, String key) {
        // Same -1 fallback as getInt, here as a long.
        return getLongWithDefault(context, key, -1L);
    }

    public static long getLongWithDefault(Context context, String key, long initValue)
    {
        SharedPreferences sp = context.getSharedPreferences("devcloud_config", Context.MODE_PRIVATE);
        return sp.getLong(key, initValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("devcloud_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false, the same as an explicit false.
        return getBooleanWithDefault(context, key, false);
    }

    private static boolean getBooleanWithDefault(Context context, String key, boolean initValue)
    {
        SharedPreferences sp = context.getSharedPreferences("devcloud_config", Context.MODE_PRIVATE);
        return sp.getBoolean(key, initValue);
    }

    public static <T> Boolean putList(Context context, String key, List<T> obj){
        SharedPreferences sp = context.getSharedPreferences("devcloud_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Null and empty lists are both stored as a null string, so getList reads either back as
        // an empty list.
        if (null == obj || obj.size()<=0){
            editor.putString(key,null);
            return editor.commit();
        }
        Gson gson = new Gson();
        String strJson = gson.toJson(obj);
        editor.putString(key,strJson);
        return editor.commit();
    }
    public static <T> List <T> getList(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences("devcloud_config", Context.MODE_PRIVATE);
        List<T> datalist = new ArrayList<T>();
        // No stored string, whether never written or cleared by putList, returns the new empty
        // ArrayList.
        String strJson = sp.getString(key,null);
        if (null == strJson){
            return datalist;
        }
        Gson gson = new Gson();
        datalist = gson.fromJson(strJson,new TypeToken<List<T>>() {}.getType());
        return datalist;
    }

    /**
     * Reads, edits and rewrites the whole list. An index at or past the end leaves the list
     * unchanged, but it is still written back; removing the only item stores null, as putList does
     * for empty lists.
     */
    public static <T> void removeListItem(Context context, String key, int index){
        SharedPreferences sp = context.getSharedPreferences("devcloud_config", Context.MODE_PRIVATE);
        List list = getList(context,key);
        if(list.size() > index){
            list.remove(index);
        }
        putList(context,key,list);
    }
}
