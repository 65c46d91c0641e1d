/*
 * Declares four multipart POST endpoints that upload to a caller-supplied URL, in two pairs:
 * token-info uploads and project uploads. Each pair has a variant that takes a list of parts and
 * one that takes a single part. All four send the same fixed headers and take the credential and
 * user headers as arguments. The caller builds the MultipartBody.Part objects, so their part names
 * and filenames are whatever the caller set.
 */
package com.huawei.devcloudmobile.HttpService;

import com.huawei.it.w3m.core.http.upload.RetrofitUploadRequest;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface APIUploadService {

    @Multipart
    @Headers({
            "X-HW-ID: YOUR_APP_ID",
            "domain: china",
            "domain_id: YOUR_DOMAIN_ID"

    })
    @POST
    RetrofitUploadRequest<String> uploadTokenInfoFiles(@Url String url,
                                                       @Header("X-HW-APPKEY") String authorization,
                                                       @Header("user") String userName,
                                                       @Header("user_id") String userEnglish,
                                                       @Part("business_tag") String business_tag,
                                                       @Part("system_type") String system_type,
                                                       @Part("token_info") String token_info,
                                                       @Part List<MultipartBody.Part> files);

    /**
     * Makes the same request as uploadTokenInfoFiles, with the same headers and fields, but
     * carries exactly one file part for callers that hold a single file.
     */
    @Multipart
    @Headers({
            "X-HW-ID: YOUR_APP_ID",
            "domain: china",
            "domain_id: YOUR_DOMAIN_ID"

    })
    @POST
    RetrofitUploadRequest<String> uploadTokenInfoFile(@Url String url,
                                                       @Header("X-HW-APPKEY") String authorization,
                                                       @Header("user") String userName,
                                                       @Header("user_id") String userEnglish,
                                                       @Part("business_tag") String business_tag,
                                                       @Part("system_type") String system_type,
                                                       @Part("token_info") String token_info,
                                                       @Part MultipartBody.Part file);

    /**
     * The project variant adds the project_id and fileNames form fields and drops token_info. The
     * list supplies the file contents, one part per element.
     */
    @Multipart
    @Headers({
            "X-HW-ID: YOUR_APP_ID",
            "domain: china",
            "domain_id: YOUR_DOMAIN_ID"

    })
    @POST
    RetrofitUploadRequest<String> uploadProjectFiles(@Url String url,
                                            @Header("X-HW-APPKEY") String authorization,
                                            @Header("user") String userName,
                                            @Header("user_id") String userEnglish,
                                            @Part("project_id") String project_id,
                                            @Part("business_tag") String business_tag,
                                            @Part("system_type") String system_type,
                                            @Part("fileNames") String fileNames,
                                            @Part List<MultipartBody.Part> files);

    /**
     * The single-file counterpart of uploadProjectFiles, with identical headers and form fields.
     */
    @Multipart
    @Headers({
            "X-HW-ID: YOUR_APP_ID",
            "domain: china",
            "domain_id: YOUR_DOMAIN_ID"

    })
    @POST
    RetrofitUploadRequest<String> uploadProjectFile(@Url String url,
                                                   @Header("X-HW-APPKEY") String authorization,
                                                   @Header("user") String userName,
                                                   @Header("user_id") String userEnglish,
                                                   @Part("project_id") String project_id,
                                                   @Part("business_tag") String business_tag,
                                                   @Part("system_type") String system_type,
                                                   @Part("fileNames") String fileNames,
                                                   @Part MultipartBody.Part file);
}
