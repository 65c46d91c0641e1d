/*
 * Static helpers for CipherInfo rows; each call builds a fresh CipherDatabaseManager and holds no
 * state between calls.
 */
package com.huawei.devcloudmobile.Security.dao;

import com.huawei.devcloudmobile.greendao.gen.CipherInfoDao;

import java.util.List;

public class DaoUtils {

    public static boolean insert(CipherInfo cipher) {
        return new CipherDatabaseManager().insert(cipher);
    }

    /**
     * Returns the first row whose name matches, or null when none does. Names are not checked for
     * uniqueness, so with duplicates the first one in query order wins.
     */
    public static CipherInfo findByName(String name) {
        List<CipherInfo> list = new CipherDatabaseManager().queryBuilder()
            .where(CipherInfoDao.Properties.name.eq(name))
            .build().list();

        if (list == null || list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public static boolean update(CipherInfo cipher) {
        return new CipherDatabaseManager().update(cipher);
    }

    public static void delete(CipherInfo cipher){
        new CipherDatabaseManager().delete(cipher);
    }
}
