/*
 * Pluggable steps of a download. It prepares the request and derives the target file's path, name
 * and size from response headers. It builds check strings on the server side and the local side,
 * and keeps Downloader records in a Cursor-backed store. The methods that fix the request or the
 * file throw BaseException so that the download can be aborted.
 */
package com.huawei.it.w3m.core.http.download;

import android.database.Cursor;

import com.huawei.it.w3m.core.exception.BaseException;

import java.util.Map;

import okhttp3.Headers;

/**
 * 下载策略：下载前准备、文件路径与校验、下载记录的存取。
 */
public interface IDownloadStrategy {

    RetrofitDownloadRequest prepareDownloadRequest(RetrofitDownloadRequest request) throws BaseException;

    Downloader createDownloader();

    Downloader getExistDownloader(RetrofitDownloadRequest request);

    String getFilePath(RetrofitDownloadRequest request, Headers headers) throws BaseException;

    String getFileName(String requestFileName, Headers headers) throws BaseException;

    long getFileSize(Headers headers);

    String getServerCheckStr(Headers headers);

    String getLocalFileCheckStr(String filePath);

    Downloader findDownloadInfo(String url);

    Downloader getDownloaderByCursor(Cursor cursor);

    long addDownloadInfo(Downloader downloader);

    void updateDownloadInfo(Downloader downloader);

    void removeDownloadInfo(Downloader downloader);

    Map<String, String> getRequestHeaders();
}
