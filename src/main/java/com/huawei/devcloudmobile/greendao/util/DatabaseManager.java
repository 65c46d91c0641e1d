/*
 * Gives entity DAO wrappers one greenDAO session that all of them share. The static init opens
 * "DevCloud_db" through a single open helper and builds the session, which subclasses reach
 * through the protected daoSession field. Each subclass supplies its own DAO via getDao. insert,
 * delete and update call that DAO, log any SQLiteException through DevCloudLog and report success
 * as a boolean. init must run before the data methods are used, and release drops the helper and
 * session so a later init starts afresh.
 */
package com.huawei.devcloudmobile.greendao.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.huawei.devcloudmobile.greendao.gen.DaoMaster;
import com.huawei.devcloudmobile.greendao.gen.DaoSession;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public abstract class DatabaseManager<M, K> implements IDatabase<M, K> {
    /**
     * Shared by every subclass; once it is non-null, getOpenHelper ignores its context and name
     * arguments and returns it unchanged.
     */
    private static DaoMaster.DevOpenHelper openHelper;

    /**
     * Protected so subclasses can reach the session; it is null before init and again after
     * release.
     */
    protected static DaoSession daoSession;

    /*
     * 初始化数据库连接
     * */
    public static void init(Context c) {
        openHelper = getOpenHelper(c, "DevCloud_db");
        SQLiteDatabase db = openHelper.getWritableDatabase();
        daoSession = createDaoSession(db);
    }

    /*
     * 创建数据库
     * */
    private static DaoMaster.DevOpenHelper getOpenHelper(Context c, String dbName) {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(c, dbName, null);
        }
        return openHelper;
    }

    /*
     * 创建会话
     * */
    private static DaoSession createDaoSession(SQLiteDatabase db) {
        // A second init without release keeps the existing session, so the database handle passed
        // in on that call is not used.
        if (daoSession == null) {
            DaoMaster master = new DaoMaster(db);
            daoSession = master.createSession();
        }
        return daoSession;
    }

    /**
     * Each subclass returns the DAO for its entity type M with key type K; every data method below
     * goes through it.
     */
    public abstract AbstractDao<M, K> getDao();

    /*
     * 销毁缓存
     * */
    public static void release() {
        // The helper is closed first, then the session's identity scope is cleared to drop the
        // entities it cached, and both references are nulled so init can rebuild them.
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
        if (daoSession != null) {
            daoSession.clearIdentityScope();
            daoSession = null;
        }
    }

    public boolean insert(M entity) {
        // Starts as success; only a SQLiteException turns it to false, while other runtime
        // exceptions still reach the caller.
        boolean result = true;
        try {
            AbstractDao<M, K> dao = getDao();
            dao.insert(entity);

        } catch (SQLiteException e) {
            DevCloudLog.error(e);
            result = false;
        }
        return result;
    }

    public boolean delete(M entity) {
        boolean result = true;
        try {
            AbstractDao<M, K> dao = getDao();
            dao.delete(entity);

        } catch (SQLiteException e) {
            DevCloudLog.error(e);
            result = false;
        }
        return result;
    }

    public boolean update(M entity) {
        boolean result = true;
        try {
            AbstractDao<M, K> dao = getDao();
            dao.update(entity);
        } catch (SQLiteException e) {
            DevCloudLog.error(e);
            result = false;
        }
        return result;
    }

    /**
     * No exception handling here, unlike insert, delete and update.
     */
    public QueryBuilder<M> queryBuilder() {
        AbstractDao<M, K> dao = getDao();
        return dao.queryBuilder();
    }
}
