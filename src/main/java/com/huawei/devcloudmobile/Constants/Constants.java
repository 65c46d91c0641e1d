/*
 * Keeps one process-wide environment index and uses it to pick the matching entry from several
 * parallel five-element arrays of host names and service base URLs. setEnvironment is the only
 * writer of the index. Every URL and host getter and every isXxxEnv check reads it at call time,
 * so a switch applies to all later calls. Two getters fall back to entry 1 unless the index is 4.
 * It also exposes a fixed suffix-to-MIME table, the downloads content URI and a native getApiInfo
 * call.
 */
package com.huawei.devcloudmobile.Constants;

import android.net.Uri;

import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;

public class Constants {

    /**
     * Starts at 0 and is changed only by setEnvironment, which admits 0 to 4, so it always indexes
     * within the five-element arrays below.
     */
    private static int environmentIndex = 0;
    /**
     * Position i in this array and in apiUrls, fileUrls, fileUrlsBackup and docManUrls belongs to
     * the same environment; adding an environment needs an entry in each array and a wider check
     * in setEnvironment.
     */
    private static final String[] hostNames = {"dl.cloud-service.example","cloud-service.example","hd.cloud-service.example","hn.cloud-service.example","rnd.corp-service.example"};

    private static final String[] apiUrls = {
            "https://api-cn-northeast-1.cloud-service.example/mobile",
            "https://api.cloud-service.example/mobile",
            "https://api-cn-east-2.cloud-service.example/mobile",
            "https://cn-south-1.my-cloud-service.example/mobile",
            "https://apigw.corp-service.example/api/devcloud/mobile"
    };

    private static final String[] fileUrls = {
            "https://file-cn-northeast-1.cloud-service.example/DocManService",
            "https://file.cloud-service.example/DocManService",
            "https://file-cn-east-2.cloud-service.example/DocManService",
            "https://file-cn-south-1.cloud-service.example/DocManService",
            "https://apigw.corp-service.example/api/devcloud/docman/DocManService"
    };

    private static final String[] fileUrlsBackup = {
            "https://file-cn-northeast-1.cloud-service.example/DocManService",
            "https://file.cloud-service.example/DocManService",
            "https://file-cn-east-2.cloud-service.example/DocManService",
            "https://file-cn-south-1.cloud-service.example/DocManService",
            "https://apigw.corp-service.example/api/devcloud/docman/DocManService"
    };

    private static final String[] docManUrls = {
            "https://file-cn-northeast-1.cloud-service.example/DocManService",
            "https://file.cloud-service.example/DocManService",
            "https://file-cn-east-2.cloud-service.example/DocManService",
            "https://file-cn-south-1.cloud-service.example/DocManService",
            "https://apigw.corp-service.example/api/devcloud/docman/DocManService"
    };
    private static final String[] apiMethodNames = {"hGetAwaitIssuesList", "hGetMessages"};

    public static String getDocManUrl() {
        return docManUrls[environmentIndex];
    }

    /**
     * Only environment 4 uses its own entry; every other index falls back to entry 1, e.g. with
     * environment 2 this returns docManUrls[1], not docManUrls[2].
     */
    public static String getDocManUrlOrDefault() {
        return isApigwEnv() ? docManUrls[environmentIndex] : docManUrls[1];
    }
    /**
     * Returns the stored login token; HttpUploadManager passes it as both credential arguments
     * outside environment 4.
     */
    public static String getLoginInfo(){
        return LoginDataShareStorageUtil.getToken();
    }

    public static String getHostName(){
        return hostNames[environmentIndex];
    }

    /**
     * Hands out the array itself, so a caller writing into it changes what getHostName returns for
     * everyone.
     */
    public static String[] getHostNames(){
        return hostNames;
    }

    public static String getApiUrl() {
        return apiUrls[environmentIndex];
    }

    /**
     * Same fallback as getDocManUrlOrDefault: apiUrls[4] when the index is 4, otherwise apiUrls[1]
     * whatever the current index is.
     */
    public static String getApiUrlOrDefault() {
        return (getEnvironment() == 4) ? apiUrls[4] : apiUrls[1];
    }

    public static String getFileUrl() {
        return fileUrls[environmentIndex];
    }

    /**
     * Out-of-range values are ignored without error, e.g. setEnvironment(7) keeps the previous
     * index.
     */
    public static void setEnvironment(int environment) {
        if (environment == 1 || environment == 0 || environment == 2 || environment == 3 || environment == 4) {
            environmentIndex = environment;
        }
    }

    public static String getFileUrlBackup() {
        return fileUrlsBackup[environmentIndex];
    }

    public static String[][] getMimeTypes() {
        return mimeTypes;
    }

    public static int getEnvironment() {
        return environmentIndex;
    }

    /**
     * Implemented in native code; calling it before the implementing library is loaded throws
     * UnsatisfiedLinkError. In environment 4 its result is used as the upload token.
     */
    public native static String getApiInfo();

    /**
     * These checks rely on the array order above, where 0, 1, 2, 3 and 4 each name one fixed
     * environment.
     */
    public static boolean isNortheastEnv() {
        return getEnvironment() == 0;
    }

    public static boolean isDefaultEnv() {
        return getEnvironment() == 1;
    }

    public static boolean isEastEnv() {
        return getEnvironment() == 2;
    }

    public static boolean isSouthEnv() {
        return getEnvironment() == 3;
    }

    public static boolean isApigwEnv() {
        return getEnvironment() == 4;
    }

    public static final Uri downloadsUri = Uri.parse("content://downloads/my_downloads");

    public static boolean enabled = true;

    /**
     * Each row is {suffix with leading dot, MIME type}; several suffixes share one type, e.g.
     * .jpeg and .jpg both map to image/jpeg. The field is declared after getMimeTypes but is set
     * during class initialization, before any call can read it.
     */
    private static final String[][] mimeTypes =
            {
                    //{后缀名，MIME类型}
                    {".bmp", "image/bmp"},
                    {".chm", "application/x-chm"},
                    {".doc", "application/msword"},
                    {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                    {".gif", "image/gif"},
                    {".jpeg", "image/jpeg"},
                    {".jpg", "image/jpeg"},
                    {".log", "text/plain"},
                    {".pdf", "application/pdf"},
                    {".png", "image/png"},
                    {".ppt", "application/vnd.ms-powerpoint"},
                    {".pptx", "application/vnd.ms-powerpoint"},
                    {".rar", "application/x-rar-compressed"},
                    {".txt", "text/plain"},
                    {".vsd", "application/x-vsd"},
                    {".vsdx", "application/x-vsd"},
                    {".xls", "application/vnd.ms-excel"},
                    {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                    {".zip", "application/zip"},
                    {".3gp", "video/3gpp"},
                    {".mp4", "video/mp4"},
                    {".avi", "video/x-msvideo"},
                    {".htm", "text/html"},
                    {".html", "text/html"}
            };

}
