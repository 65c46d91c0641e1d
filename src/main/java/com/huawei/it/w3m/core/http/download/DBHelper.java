/*
 * Defines the SQLite schema for download records and exposes it as one shared helper. There are
 * two tables: one keyed by URL with request params, and one keyed by document id and version with
 * a thumbnail column. Both tables carry file size, bytes completed, file path, check key, a resume
 * flag and status. The constructor names the database file. onCreate builds both tables on first
 * open, and onUpgrade drops and rebuilds them when the version constant rises. The column
 * constants and column arrays are what the strategy class uses to query and write rows.
 */
package com.huawei.it.w3m.core.http.download;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.it.w3m.core.log.LogTool;
import com.huawei.it.w3m.core.system.SystemUtil;

/**
 * 数据库操作Helper类
 *
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on existing installs, which deletes every stored
     * download record.
     */
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_NAME = "download";// 表名

    // 表中的字段
    public static final String COLUMN_DOWNLOAD_ID = "_id";
    static final String COLUMN_DOWNLOAD_URL = "urlString";
    static final String COLUMN_DOWNLOAD_PARAMS = "params";
    public static final String COLUMN_DOWNLOAD_FILE_SIZE = "fileSize";
    public static final String COLUMN_DOWNLOAD_COMPLETE_SIZE = "completeSize";
    public static final String COLUMN_DOWNLOAD_FILE_PATH = "filePath";
    public static final String COLUMN_DOWNLOAD_CHECK_KEY = "checkKey";
    public static final String COLUMN_DOWNLOAD_IS_BREAKPOINTS = "isBreakPoints";
    public static final String COLUMN_DOWNLOAD_STATUS = "status";
    private static final String TAG = "DBHelper";
    public static final String COLUMN_DOWNLOAD_EDM_THUMB = "thumb";
    public static final String COLUMN_DOWNLOAD_EDM_DOCID = "docId";
    public static final String COLUMN_DOWNLOAD_EDM_DOCVERSION = "docVersion";

    /**
     * Projection for queries on the URL-keyed table; it lists every column that mTableCmd creates,
     * which getDownloaderByCursor relies on because it looks each column up by name. A column
     * added to the schema but not added here is left out of query results.
     */
    String[] allColumn = {COLUMN_DOWNLOAD_ID, COLUMN_DOWNLOAD_URL,
            COLUMN_DOWNLOAD_PARAMS, COLUMN_DOWNLOAD_FILE_SIZE,
            COLUMN_DOWNLOAD_COMPLETE_SIZE, COLUMN_DOWNLOAD_FILE_PATH,
            COLUMN_DOWNLOAD_CHECK_KEY, COLUMN_DOWNLOAD_IS_BREAKPOINTS,
            COLUMN_DOWNLOAD_STATUS};

    private static final String DATABASE_NAME = "we_download.db";// 数据库名称
    public static final String TABLE_NAME_EDM = "edm_download";// 表名
    /**
     * Projection for the document table: the same columns as allColumn, but with docId, docVersion
     * and thumb in place of urlString and params.
     */
    public String[] allEdmColumn = {COLUMN_DOWNLOAD_ID,
            COLUMN_DOWNLOAD_EDM_DOCID, COLUMN_DOWNLOAD_EDM_DOCVERSION,
            COLUMN_DOWNLOAD_FILE_SIZE, COLUMN_DOWNLOAD_COMPLETE_SIZE,
            COLUMN_DOWNLOAD_FILE_PATH, COLUMN_DOWNLOAD_CHECK_KEY,
            COLUMN_DOWNLOAD_IS_BREAKPOINTS, COLUMN_DOWNLOAD_STATUS,
            COLUMN_DOWNLOAD_EDM_THUMB};

    // 创建表的命令
    private String mTableCmd = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + COLUMN_DOWNLOAD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_DOWNLOAD_URL + " TEXT," + COLUMN_DOWNLOAD_PARAMS + " TEXT,"
            + COLUMN_DOWNLOAD_FILE_SIZE + " INTEGER,"
            + COLUMN_DOWNLOAD_COMPLETE_SIZE + " INTEGER,"
            + COLUMN_DOWNLOAD_FILE_PATH + " TEXT," + COLUMN_DOWNLOAD_CHECK_KEY
            + " TEXT," + COLUMN_DOWNLOAD_IS_BREAKPOINTS + " INTEGER,"
            + COLUMN_DOWNLOAD_STATUS + " INTEGER" + ")";
    // 创建表的命令
    private String mTableEdmCmd = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_EDM + "(" + COLUMN_DOWNLOAD_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_DOWNLOAD_EDM_DOCID + " TEXT,"
            + COLUMN_DOWNLOAD_EDM_DOCVERSION
            + " TEXT," + COLUMN_DOWNLOAD_FILE_SIZE + " INTEGER,"
            + COLUMN_DOWNLOAD_COMPLETE_SIZE + " INTEGER,"
            + COLUMN_DOWNLOAD_FILE_PATH + " TEXT," + COLUMN_DOWNLOAD_CHECK_KEY
            + " TEXT," + COLUMN_DOWNLOAD_IS_BREAKPOINTS + " INTEGER,"
            + COLUMN_DOWNLOAD_STATUS + " INTEGER," + COLUMN_DOWNLOAD_EDM_THUMB
            + " TEXT" + ")";

    // 单例对象
    public static DBHelper instance = new DBHelper();

    /**
     * Runs once, when the static instance is built at class load, so the application context from
     * SystemUtil is read at that moment. SQLiteOpenHelper opens the file lazily, so onCreate or
     * onUpgrade runs on the first getReadableDatabase or getWritableDatabase call.
     */
    private DBHelper() {
        super(SystemUtil.getApplicationContext(), DATABASE_NAME, null,
                DATABASE_VERSION);
    }

    /**
     * getInstance
     * 获取下载数据库的实例
     *
     * @return DBHelper
     */
    public static DBHelper getInstance() {
        // Every caller gets the instance built at class load, so all of them share one helper and
        // the database it keeps open.
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because the statements use IF NOT EXISTS, onUpgrade can call this method again after
        // dropping the tables.
        db.execSQL(mTableCmd);
        db.execSQL(mTableEdmCmd);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogTool.d("DBHelper", "Upgrading database from version " + oldVersion +
                " to " + newVersion +
                ", which will destroy all old data");
        // Both tables are dropped whatever oldVersion is, and then recreated empty; no row is
        // carried across versions.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EDM);
        onCreate(db);
    }
}
