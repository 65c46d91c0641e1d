/*
 * Provides one shared, initially empty String-to-String map that any code can fill and read.
 */
package com.huawei.devcloudmobile.Constants;

import java.util.HashMap;
import java.util.Map;

public class FileMatchTable {
    public final static Map<String,String> extensionTable = new HashMap<>();
}
