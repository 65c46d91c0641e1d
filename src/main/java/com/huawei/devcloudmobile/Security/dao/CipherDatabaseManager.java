/*
 * Binds the generic greenDAO DatabaseManager to CipherInfo rows keyed by Long, handing it the
 * session's CipherInfo DAO.
 */
package com.huawei.devcloudmobile.Security.dao;

import com.huawei.devcloudmobile.greendao.util.DatabaseManager;

import org.greenrobot.greendao.AbstractDao;

public class CipherDatabaseManager extends DatabaseManager<CipherInfo, Long> {
    @Override
    public AbstractDao<CipherInfo, Long> getDao() {
        return daoSession.getCipherInfoDao();
    }
}
