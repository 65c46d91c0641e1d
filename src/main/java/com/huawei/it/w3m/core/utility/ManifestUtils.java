/*
 * Reads a string meta-data entry from the manifest of the package named by Environment, returning
 * "" when the context is null, is not an Application, or the package is not found.
 */
package com.huawei.it.w3m.core.utility;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.it.w3m.core.log.LogTool;
import com.huawei.it.w3m.core.system.Environment;

public class ManifestUtils {

    public static String getMetaData(Context context, String key) {
        if (null == context) {
            return "";
        }
        try {
            // Other context types skip the lookup and fall through to "".
            if (context instanceof Application) {
                String packageName = Environment.getW3mobilePackageName();
                Bundle metaData = context
                        .getPackageManager()
                        .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                        .metaData;
                // Returns null, not "", when the package declares no meta-data, and getString may
                // also give null for a missing key.
                return null == metaData ? null : metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogTool.e("ManifestUtils", String.format("Not found meta data: %s, have you declared this meta data in your AndroidManifest.xml?", key));
        }
        return "";
    }
}
