/*
 * Declares a streamed GET download that authenticates with an iamToken header. It passes the same
 * project, file-name and thumbnail query parameters as the other download endpoint, but sends no
 * fixed or user headers.
 */
package com.huawei.devcloudmobile.HttpService;

import com.huawei.it.w3m.core.http.download.RetrofitDownloadRequest;

import java.io.InputStream;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {

    @Streaming
    @GET
    RetrofitDownloadRequest<InputStream> downloadFile(@Url String url,
                                                      @Header("iamToken") String authorization,
                                                      @Query("project_id") String project_id,
                                                      @Query("old_project_id") String oldProjectId,
                                                      @Query("business_tag") String business_tag,
                                                      @Query("system_type") String system_type,
                                                      @Query("user_agent") String user_agent,
                                                      @Query("storefileNames") String storefileNames,
                                                      @Query("fileNames") String fileNames,
                                                      @Query("isThum") int isThum);
}
