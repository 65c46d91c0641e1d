/*
 * Supplies the secret key and salt from native methods and stores CipherInfo records by name
 * through DaoUtils. A record is inserted when its name is new and updated in place when the name
 * already exists, so each name maps to one stored record.
 */
package com.huawei.devcloudmobile.Security;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.huawei.devcloudmobile.Security.dao.CipherInfo;
import com.huawei.devcloudmobile.Security.dao.DaoUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class AP2EngineUtil {

    private static final String TAG = AP2EngineUtil.class.getName();

    /**
     * fetch secret key
     *
     * @param context context
     * @param params  params
     * @return key
     */
    public String fetchSecretKey(Context context, Map<String, String> params) {
        AssetManager manager = context.getAssets();
        DevCloudLog.debug(TAG,"jdoe manager: " + manager);
        DevCloudLog.debug(TAG, "jdoe context: "+ context);
        // Both the context and its asset manager are handed to the native key lookup.
        return getSecretKey(context,context.getAssets());
    }

    /**
     * save encrypt params into db
     *
     * @param info cipher info
     * @return boolean
     */
    public boolean saveCipherInfo(CipherInfo info) {
        boolean success;

        // A nameless record returns false and never reaches the database.
        if (TextUtils.isEmpty(info.getName())) {
            DevCloudLog.error(TAG, "SavedName is null,cipher not to be saved in db");
            success = false;
        } else {
            CipherInfo cipherInfo = DaoUtils.findByName(info.getName());
            if (cipherInfo == null) {
                success = DaoUtils.insert(info);
            } else {
                // Copying the stored id makes the update overwrite the existing row instead of
                // adding a second one with the same name.
                info.setId(cipherInfo.getId());
                success = DaoUtils.update(info);
            }
        }

        return success;
    }

    /**
     * load salt
     *
     * @return salt
     */
    public String loadSalt() throws NoSuchAlgorithmException {
        return getSalt();
    }

    /**
     * load cipher info,all params is in it
     *
     * @param name name
     * @return cipherInfo
     */
    public CipherInfo loadCipherInfo(String name) {
        CipherInfo info = null;

        // An empty name is logged and gives null, the same result as a name with no stored record.
        if (TextUtils.isEmpty(name)) {
            DevCloudLog.error(TAG, "SavedName is null");
        } else {
            info = DaoUtils.findByName(name);
        }

        return info;
    }

    /**
     * Implemented in native code; its result is the password used for PBKDF2 key derivation.
     */
    public native String getSecretKey(Context context, AssetManager mgr);

    public native String getSalt();
}
