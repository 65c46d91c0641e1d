/*
 * Builds one CipherInfoDao per session from the configuration DaoMaster registered, and lets
 * callers empty that session's entity cache.
 */
package com.huawei.devcloudmobile.greendao.gen;

import com.huawei.devcloudmobile.Security.dao.CipherInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig daoConfig;
    private final CipherInfoDao cipherInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so this session's identity scope is its own and the shared map is
        // left unchanged; the map must hold an entry for CipherInfoDao or this line throws.
        this.daoConfig = daoConfigMap.get(CipherInfoDao.class).clone();
        this.daoConfig.initIdentityScope(type);
        this.cipherInfoDao = new CipherInfoDao(this.daoConfig, this);
        this.registerDao(CipherInfo.class, this.cipherInfoDao);
    }

    /**
     * Empties the cache, so later reads build new objects from the database.
     */
    public void clearIdentityScope() {
        this.daoConfig.getIdentityScope().clear();
    }

    public CipherInfoDao getCipherInfoDao() {
        return this.cipherInfoDao;
    }
}
