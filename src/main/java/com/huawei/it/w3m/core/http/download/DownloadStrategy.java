/*
 * Decides whether a download request resumes or starts anew, and stores download progress as rows
 * in the download table. prepareDownloadRequest builds a key from the URL, save path and file
 * name. It rejects the request if that key is already in the executing set; otherwise it registers
 * the key and attaches any stored Downloader for the URL. The file name comes from the request or
 * the Content-Disposition header, and the size from a custom header or Content-Length. Integrity
 * is checked by comparing the server's MD5String header with an MD5 of the local file. The find,
 * add, update and remove methods convert Downloader objects to and from rows through
 * getDownloaderByCursor and getContentValuesByDownloadInfo.
 */
package com.huawei.it.w3m.core.http.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitHelper;
import com.huawei.it.w3m.core.log.LogTool;
import com.huawei.it.w3m.core.utility.FileUtils;
import com.huawei.it.w3m.core.utility.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * 下载策略管理类
 *
 */
public class DownloadStrategy implements IDownloadStrategy {

    private static final String TAG = "DownloadStrategy";
    /**
     * Holds the singleton helper, so every strategy instance reads and writes the same database.
     */
    private DBHelper dbHelper = DBHelper.getInstance();

    @Override
    public RetrofitDownloadRequest prepareDownloadRequest(
            RetrofitDownloadRequest request) throws BaseException {
        // The three parts are joined with no separator; for example, url "u", save path "/sd/" and
        // name "a.zip" give the key "u/sd/a.zip".
        String key = request.getUrl() + request.getSavePath() +
                request.getFileName();
        // If the key is already in the executing set, the method throws code 10107 before anything
        // is added or looked up.
        if (RetrofitHelper.getInstance().getRetrofitHttpDownload().
                getRequestQueueExecuting().getIdArr().contains(key)) {
            throw new BaseException(
                    10107,
                    "The same download is executing.");
        } else {
            LogTool.e(TAG, "[method: prepareDownloadRequest] key: " + key);
            // The key is registered before the database lookup, so it stays in the set even when
            // no stored record is found.
            RetrofitHelper.getInstance().getRetrofitHttpDownload().
                    getRequestQueueExecuting().getIdArr().add(key);
            // The attached downloader is null when no stored row matches the URL, or when
            // filterDownloader finds no path match.
            request.setDownloader(getExistDownloader(request));
            return request;
        }
    }

    @Override
    public Downloader createDownloader() {
        // Returns a new Downloader that has no row yet; it gets one only through addDownloadInfo,
        // which is how it gets an id.
        return new Downloader();
    }

    /**
     * 获取数据库中已有的下载记录
     *
     * @param request request对象
     * @return Downloader
     */
    @Override
    public Downloader getExistDownloader(RetrofitDownloadRequest request) {
        Downloader downloader = null;
        List<Downloader> downloaderList = findDownloadInfos(request.getUrl());
        if (downloaderList != null) {
            // A single row for the URL is taken as it is. With several rows, filterDownloader
            // picks one by file path, and it may pick none.
            if (downloaderList.size() == 1) {
                downloader = downloaderList.get(0);
            } else if (downloaderList.size() > 1) {
                downloader = filterDownloader(request, downloaderList);
            }
            // A stored completeSize of 0 is replaced by the length of the file on disk when that
            // length is below fileSize. For example, fileSize 1000 and a 400-byte file set
            // completeSize to 400, while a file of 1000 bytes or more leaves it at 0.
            if (downloader != null && downloader.getCompleteSize() == 0) {
                File file = FileUtils.getFile(downloader.getFilePath());
                if (file != null) {
                    long fileSize = file.length();
                    if (fileSize < downloader.getFileSize()) {
                        downloader.setCompleteSize(fileSize);
                    }
                }
            }
        }
        return downloader;
    }

    /**
     * 如果有重复的下载链接，需要根据路径过滤出正确的下载记录
     *
     * @param request        request
     * @param downloaderList downloaderList
     * @return Downloader
     */
    private Downloader filterDownloader(RetrofitDownloadRequest request,
                                        List<Downloader> downloaderList) {
        Downloader downloader = null;
        String realPath = null;
        try {
            // With null headers, getFileName cannot throw and falls back to the request's name or
            // to "". So save path "/sd" with name "a.zip" gives "/sd/a.zip", and with no name it
            // gives "/sd/", which any row stored under that directory matches. An empty save path
            // throws here and leaves realPath null, so nothing matches.
            realPath = getFilePath(request, null);
        } catch (BaseException e) {
            e.printStackTrace();
        }
        // The first row in cursor order whose path starts with realPath wins; the remaining rows
        // are ignored.
        for (Downloader item : downloaderList) {
            if (!TextUtils.isEmpty(realPath) &&
                    !TextUtils.isEmpty(item.getFilePath()) &&
                    item.getFilePath().startsWith(realPath)) {
                downloader = item;
                break;
            }
        }
        return downloader;
    }

    @Override
    public String getFilePath(RetrofitDownloadRequest request, Headers headers)
            throws BaseException {
        String savePath = request.getSavePath();
        if (TextUtils.isEmpty(savePath)) {
            throw new BaseException(10103,
                    "download savePath is null.");
        }
        // A separator is appended only when it is missing, so "/sd" and "/sd/" both give
        // "/sd/a.zip".
        if (!savePath.endsWith(File.separator)) {
            savePath = savePath + File.separator;
        }
        savePath = savePath + getFileName(request.getFileName(), headers);
        return savePath;
    }

    @Override
    public String getFileName(String requestFileName, Headers headers)
            throws BaseException {
        String fileName = requestFileName;
        // A non-empty name on the request always wins; the header is read only when that name is
        // empty.
        if (TextUtils.isEmpty(fileName)) {
            String contentDisposition = "";
            if (headers != null) {
                contentDisposition = headers.get("Content-Disposition");
                if (!TextUtils.isEmpty(contentDisposition)) {
                    // Removes the literal prefix attachment;filename= and every double quote, so
                    // attachment;filename="rep.pdf" becomes rep.pdf.
                    contentDisposition =
                            contentDisposition.replace("attachment;filename=",
                            "");
                    contentDisposition =
                            contentDisposition.replaceAll("\"", "");
                    contentDisposition = new File(contentDisposition).getName();
                    if (".".equals(contentDisposition)
                            || "..".equals(contentDisposition)) {
                        contentDisposition = "";
                    }
                }
                // This throw happens only when headers were passed in; with null headers an empty
                // name is returned, and getFilePath turns that into the bare directory path.
                if (TextUtils.isEmpty(contentDisposition)) {
                    throw new BaseException(
                            10105,
                            "download haven't filename.");
                }
            }
            fileName = contentDisposition;
        }
        return fileName;
    }

    @Override
    public long getFileSize(Headers headers) {
        long fileSize = 0;
        // The AppStore_File_Size header takes priority, and Content-Length is used only when it is
        // absent or empty.
        String fileSizeStr = headers.get("AppStore_File_Size");
        if (TextUtils.isEmpty(fileSizeStr)) {
            fileSizeStr = headers.get("Content-Length");
        }

        if (!TextUtils.isEmpty(fileSizeStr)) {
            // A repeated value such as "2048, 2048" is cut to the text before the first comma,
            // giving "2048".
            if (fileSizeStr.contains(",")) {
                fileSizeStr = fileSizeStr.split(",")[0].trim();
            }
        }

        // A missing value, or one that StringUtils.isDigit rejects, leaves the size at 0, which is
        // only logged and not thrown.
        if (!TextUtils.isEmpty(fileSizeStr) && StringUtils.isDigit(fileSizeStr)) {
            fileSize = Long.valueOf(fileSizeStr);
        } else {
            LogTool.e(TAG, "[method: getFileSize] get filesize error. " +
                    "fileSize: " + fileSizeStr);
        }
        return fileSize;
    }



    @Override
    public String getServerCheckStr(Headers headers) {
        String checkStr = "";
        // Null headers and a missing MD5String header both give "", never null, so callers can
        // compare the result directly.
        if (headers == null) {
            LogTool.d(TAG,
                    "[method: getServerCheckStr]: headers is null..");
            return checkStr;
        }
        String md5String = headers.get("MD5String");
        LogTool.d(TAG, "[method: getServerCheckStr] md5String: " + md5String);
        if (md5String != null) {
            checkStr = (md5String);
        }
        return checkStr;
    }

    @Override
    public String getLocalFileCheckStr(String filePath) {
        // The MD5 of the local file in lower-case hex, compared with the server's MD5String
        // header; "" when the file can't be read.
        StringBuilder md5 = new StringBuilder();
        // try-with-resources closes the stream on every path, including the early return from the
        // catch block.
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB chunks, so it is never held in memory whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so each of the 16 digest bytes gives two characters
                // and a successful result is always 32 characters long.
                md5.append(String.format("%02x", b));
            }
        } catch (Exception e) {
            LogTool.e(TAG, "[method: getLocalFileCheckStr] error message: " + e.getMessage(), e);
            return "";
        }
        return md5.toString();
    }

    /**
     * @param url url链接
     * @return 下载对象
     */
    @Override
    public Downloader findDownloadInfo(String url) {
        Cursor cursor = null;
        Downloader downloader = null;
        try {
            cursor = dbHelper.getReadableDatabase().query(
                    DBHelper.TABLE_NAME,
                    dbHelper.allColumn,
                    DBHelper.COLUMN_DOWNLOAD_URL + "=?",
                    new String[]{url}, null, null, null);
            // When several rows share the URL, only the first one is returned. A failed query is
            // logged and gives null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                downloader = getDownloaderByCursor(cursor);
            }
        } catch (Exception e) {
            LogTool.e(TAG, "[method: findDownloadInfo]: error message: " +
                    e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloader;
    }

    /**
     * @param url url链接
     * @return 下载对象的集合
     */
    public List<Downloader> findDownloadInfos(String url) {
        Cursor cursor = null;
        List<Downloader> downloaderList = null;
        try {
            cursor = dbHelper.getReadableDatabase().query(
                    DBHelper.TABLE_NAME,
                    dbHelper.allColumn,
                    DBHelper.COLUMN_DOWNLOAD_URL + "=?",
                    new String[]{url}, null, null, null);
            // Returns null rather than an empty list when no row matches or the query fails;
            // getExistDownloader checks for that null.
            if (cursor != null && cursor.getCount() > 0) {
                downloaderList = new ArrayList<>();
                // A fresh cursor sits before the first row, so moveToNext visits every row,
                // including the first one.
                while (cursor.moveToNext()) {
                    Downloader downloader = getDownloaderByCursor(cursor);
                    downloaderList.add(downloader);
                }
            }
        } catch (Exception e) {
            LogTool.e(TAG, "[method: findDownloadInfo]: error message: " +
                    e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloaderList;
    }

    /**
     * 转换数据库查询获取的游标
     *
     * @param cursor cursor
     * @return 下载对象
     */
    @Override
    public Downloader getDownloaderByCursor(Cursor cursor) {
        // Columns are read by name, so the cursor must include every column in allColumn.
        Downloader downloader = new Downloader();
        downloader.setId(cursor.getLong(cursor.getColumnIndex(
                DBHelper.COLUMN_DOWNLOAD_ID)));
        downloader.setUrlString(cursor.getString(cursor.getColumnIndex(
                DBHelper.COLUMN_DOWNLOAD_URL)));
        downloader.setParams(cursor.getString(cursor.getColumnIndex(
                DBHelper.COLUMN_DOWNLOAD_PARAMS)));
        downloader.setFileSize(cursor.getLong(cursor.getColumnIndex(
                DBHelper.COLUMN_DOWNLOAD_FILE_SIZE)));
        downloader.setCompleteSize(cursor.getLong(cursor.getColumnIndex(
                DBHelper.COLUMN_DOWNLOAD_COMPLETE_SIZE)));
        downloader.setFilePath(cursor.getString(cursor.getColumnIndex(
                DBHelper.COLUMN_DOWNLOAD_FILE_PATH)));
        downloader.setCheckKey(cursor.getString(cursor.getColumnIndex(
                DBHelper.COLUMN_DOWNLOAD_CHECK_KEY)));
        // The resume flag is stored as an INTEGER, and only 1 maps to true, matching the 1 or 0
        // that getContentValuesByDownloadInfo writes.
        int booleanInt = cursor.getInt(cursor.getColumnIndex(
                DBHelper.COLUMN_DOWNLOAD_IS_BREAKPOINTS));
        downloader.setBreakPoints(booleanInt == 1);
        downloader.setStatus(cursor.getInt(cursor.getColumnIndex(
                DBHelper.COLUMN_DOWNLOAD_STATUS)));
        return downloader;
    }

    /**
     * 插入单条下载信息
     *
     * @param downloader 下载信息
     * @return 插入结果 返回-1表示插入失败
     */
    @Override
    public long addDownloadInfo(Downloader downloader) {
        // The result stays 0 for a null downloader or when an exception is caught. insert itself
        // returns the new row id, or -1 on failure.
        long result = 0;
        if (downloader != null) {
            try {
                ContentValues contentValues =
                        getContentValuesByDownloadInfo(downloader);
                SQLiteDatabase sqLiteDatabase =
                        dbHelper.getWritableDatabase();
                result = sqLiteDatabase.insert(DBHelper.TABLE_NAME, null,
                        contentValues);
            } catch (Exception e) {
                LogTool.e(TAG, "[method: addDownloadInfo] error message: " +
                        e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * 更新下载信息
     *
     * @param downloader 下载信息
     */
    @Override
    public void updateDownloadInfo(Downloader downloader) {
        if (downloader != null) {
            try {
                long result;
                ContentValues cv =
                        getContentValuesByDownloadInfo(downloader);
                SQLiteDatabase sqLiteDatabase =
                        dbHelper.getWritableDatabase();
                // The row is matched by id alone, so the downloader must carry the id that it got
                // from the insert or from a query. That id is written into the where clause as a
                // number.
                result = sqLiteDatabase.update(DBHelper.TABLE_NAME, cv,
                        DBHelper.COLUMN_DOWNLOAD_ID +
                                "=" + downloader.getId(),
                        null);
            } catch (Exception e) {
                LogTool.e(TAG, "[method: updateDownloadInfo] error message: " +
                        e.getMessage(), e);
            }
        }
    }

    /**
     * 删除下载记录
     *
     * @param downloader 下载信息
     */
    @Override
    public void removeDownloadInfo(Downloader downloader) {
        try {
            SQLiteDatabase sqLiteDatabase =
                    dbHelper.getWritableDatabase();
            // A null downloader throws at getId, and the catch below only logs that.
            sqLiteDatabase.delete(DBHelper.TABLE_NAME,
                    DBHelper.COLUMN_DOWNLOAD_ID + "=" + downloader.getId(), null);
        } catch (Exception e) {
            LogTool.e(TAG, "[method: removeDownloadInfo] error message: " +
                    e.getMessage(), e);
        }
    }

    /**
     * 根据下载信息实例化ContentValues对象
     *
     * @param downloader 下载信息
     * @return ContentValues
     */
    private ContentValues getContentValuesByDownloadInfo(Downloader downloader) {
        ContentValues cv = new ContentValues();
        // Empty or null text fields are left out of the values, so an update keeps their stored
        // values and an insert leaves them NULL.
        if (!TextUtils.isEmpty(downloader.getUrlString())) {
            cv.put(DBHelper.COLUMN_DOWNLOAD_URL,
                    downloader.getUrlString());
        }
        if (!TextUtils.isEmpty(downloader.getParams())) {
            cv.put(DBHelper.COLUMN_DOWNLOAD_PARAMS,
                    downloader.getParams());
        }
        // Sizes, the resume flag and status are always put, so every update overwrites them.
        cv.put(DBHelper.COLUMN_DOWNLOAD_FILE_SIZE,
                downloader.getFileSize());
        cv.put(DBHelper.COLUMN_DOWNLOAD_COMPLETE_SIZE,
                downloader.getCompleteSize());
        if (!TextUtils.isEmpty(downloader.getFilePath())) {
            cv.put(DBHelper.COLUMN_DOWNLOAD_FILE_PATH,
                    downloader.getFilePath());
        }
        if (!TextUtils.isEmpty(downloader.getCheckKey())) {
            cv.put(DBHelper.COLUMN_DOWNLOAD_CHECK_KEY,
                    downloader.getCheckKey());
        }
        cv.put(DBHelper.COLUMN_DOWNLOAD_IS_BREAKPOINTS,
                downloader.isBreakPoints() ? 1 : 0);
        cv.put(DBHelper.COLUMN_DOWNLOAD_STATUS,
                downloader.getStatus());
        return cv;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // Supplies no extra request headers; the result is null, not an empty map.
        return null;
    }

}
