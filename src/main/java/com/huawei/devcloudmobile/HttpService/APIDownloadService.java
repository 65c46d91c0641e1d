/*
 * Declares a Retrofit endpoint that streams a file from a caller-supplied URL. Each call carries
 * fixed identification headers plus credential and user headers taken from its arguments, and
 * project, file-name and thumbnail selectors go in as query parameters.
 */
package com.huawei.devcloudmobile.HttpService;

import com.huawei.it.w3m.core.http.download.RetrofitDownloadRequest;

import java.io.InputStream;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIDownloadService {

    @Headers({
            "X-HW-ID: YOUR_APP_ID",
            "domain: china",
            "domain_id: YOUR_DOMAIN_ID"
    })
    @Streaming
    @GET
    RetrofitDownloadRequest<InputStream> downloadFile(@Url String url,
                                                      @Header("X-HW-APPKEY") String authorization,
                                                      @Header("user") String userName,
                                                      @Header("user_id") String userEnglish,
                                                      @Query("project_id") String project_id,
                                                      @Query("old_project_id") String oldProjectId,
                                                      @Query("business_tag") String business_tag,
                                                      @Query("system_type") String system_type,
                                                      @Query("user_agent") String user_agent,
                                                      @Query("storefileNames") String storefileNames,
                                                      @Query("fileNames") String fileNames,
                                                      @Query("isThum") int isThum);
}
