/*
 * Process-wide in-memory cache that keeps values in six static maps, one per value type, all
 * guarded by a single shared lock so reads and writes from any thread are serialized. Callers
 * store a value under a string key with the matching put method and read it back with the matching
 * get method. On a missing key, the string, int and JSON getters return the caller's default,
 * getList returns a fresh empty list, and getMap and getObject return null. clear empties the
 * string map only; the other maps keep their entries.
 */
package com.huawei.devcloudmobile.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//用户信息内存缓存
public class UserInfoStorage {
    private static final Map<String, String> stringMap=new HashMap<>();
    private static final Map<String, Integer> intMap=new HashMap<>();
    private static final Map<String, JSONObject> jsonMap=new HashMap<>();
    private static final Map<String, List> listMap=new HashMap<>();
    private static final Map<String, Map> mapMap=new HashMap<>();
    private static final Map<String, Object> objectMap=new HashMap<>();

    /**
     * One monitor for all six maps, so a put on one map also waits for a get on any other.
     */
    private static final Object lock = new Object();
    public static void putString(String key,String string){
        synchronized (lock){
            stringMap.put(key,string);
        }
    }
    public static String getString(String key,String defaultString){
        synchronized (lock){
            String string=defaultString;
            // The null check also covers keys stored with a null value: after putString("a",
            // null), getString("a", "x") returns "x".
            if (stringMap.get(key)!=null){
                string=stringMap.get(key);
            }
            return string;
        }
    }

    public static void putInt(String key,int num){
        synchronized (lock){
            intMap.put(key,num);
        }
    }
    public static int getInt(String key,int defaultInt){
        synchronized (lock){
            int intValue=defaultInt;
            // The Integer is unboxed only after the null check, so a missing key yields the
            // default instead of a NullPointerException.
            if (intMap.get(key)!=null){
                intValue=intMap.get(key);
            }
            return intValue;
        }
    }

    public static void putJson(String key, JSONObject object){
        synchronized (lock){
            jsonMap.put(key,object);
        }
    }
    public static JSONObject getJson(String key, JSONObject jsonObject){
        synchronized (lock){
            JSONObject object=jsonObject;
            if (jsonMap.get(key)!=null){
                object=jsonMap.get(key);
            }
            return object;
        }
    }

    public static void putList(String key, List list){
        synchronized (lock){
            listMap.put(key,list);
        }
    }
    public static List getList(String key){
        synchronized (lock){
            // The empty list is created per call and never stored, so adding to it on a miss does
            // not reach the cache.
            List list=new ArrayList();
            if (listMap.get(key)!=null){
                // A hit returns the stored list itself, so callers' later changes to it happen
                // outside the lock.
                list=listMap.get(key);
            }
            return list;
        }
    }

    public static void putMap(String key,Map map){
        synchronized (lock){
            mapMap.put(key,map);
        }
    }
    public static Map getMap(String key){
        synchronized (lock){
            Map map=null;
            if (mapMap.get(key)!=null){
                map=mapMap.get(key);
            }
            return map;
        }
    }


    public static <T> void putObject(String key,T t){
        synchronized (lock){
            objectMap.put(key,t);
        }
    }
    public static <T> T getObject(String key){
        synchronized (lock){
            T t=null;
            if (objectMap.get(key)!=null){
                // The cast is unchecked because of erasure, so a wrong T shows up as a
                // ClassCastException at the caller's assignment rather than here.
                t=(T)objectMap.get(key);
            }
            return t;
        }
    }


    public static void clear(){
        synchronized (lock){
            stringMap.clear();
        }
    }
}
