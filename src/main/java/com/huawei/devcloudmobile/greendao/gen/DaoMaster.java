/*
 * Entry point for the greenDAO schema, version 1, whose only entity is CipherInfo. The constructor
 * registers CipherInfoDao, which fills daoConfigMap, and every session built by createSession
 * receives that map. OpenHelper creates the tables on a new database, and DevOpenHelper handles
 * any version change by dropping and recreating every table.
 */
package com.huawei.devcloudmobile.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    @Override
    public AbstractDaoSession newSession() {
        return this.createSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return this.createSession(type);
    }

    public static void createAllTables(Database db, boolean ifNotExists) {
        CipherInfoDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        CipherInfoDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the Android database in greenDAO's Database interface, so both constructors end in the
     * same one.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Schema version 1 must match the version OpenHelper passes to its open helper.
        super(db, 1);
        this.registerDaoClass(CipherInfoDao.class);
    }

    /**
     * Default sessions use the Session identity scope, which caches entity objects by key for the
     * life of the session.
     */
    public DaoSession createSession() {
        return new DaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    public DaoSession createSession(IdentityScopeType type) {
        return new DaoSession(this.db, type, this.daoConfigMap);
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all " +
                    "tables");
            DaoMaster.dropAllTables(db, true);
            this.onCreate(db);
        }
    }

    public abstract static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            DaoMaster.createAllTables(db, false);
        }
    }
}
