/*
 * Declares four multipart POST upload endpoints that send no fixed headers. Two authenticate with
 * a token_info header and send token_info as a form field. The other two use an iamToken header,
 * send iamToken again as a form field, and add project_id and fileNames. Each pair has a
 * list-of-parts variant and a single-part variant, and the caller builds the parts.
 */
package com.huawei.devcloudmobile.HttpService;

import com.huawei.it.w3m.core.http.upload.RetrofitUploadRequest;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface UploadService {

    @Multipart
    @POST
    RetrofitUploadRequest<String> uploadTokenFiles(@Url String url,
                                                   @Header("token_info") String CSRFToken,
                                                   @Part("business_tag") String business_tag,
                                                   @Part("system_type") String system_type,
                                                   @Part("token_info") String token_info,
                                                   @Part List<MultipartBody.Part> files);

    @Multipart
    @POST
    RetrofitUploadRequest<String> uploadTokenFile(@Url String url,
                                                  @Header("token_info") String CSRFToken,
                                                  @Part("business_tag") String business_tag,
                                                  @Part("system_type") String system_type,
                                                  @Part("token_info") String token_info,
                                                  @Part MultipartBody.Part file);

    /**
     * The iamToken appears twice, once as a header argument and once as a form field. The two
     * arguments are independent, so the caller must supply both.
     */
    @Multipart
    @POST
    RetrofitUploadRequest<String> uploadIamFiles(@Url String url,
                                                 @Header("iamToken") String CSRFToken,
                                                 @Part("iamToken") String iamToken,
                                                 @Part("project_id") String project_id,
                                                 @Part("business_tag") String business_tag,
                                                 @Part("system_type") String system_type,
                                                 @Part("fileNames") String fileNames,
                                                 @Part List<MultipartBody.Part> files);

    /**
     * The single-part version of uploadIamFiles, with the same header and form fields.
     */
    @Multipart
    @POST
    RetrofitUploadRequest<String> uploadIamFile(@Url String url,
                                                @Header("iamToken") String CSRFToken,
                                                @Part("iamToken") String iamToken,
                                                @Part("project_id") String project_id,
                                                @Part("business_tag") String business_tag,
                                                @Part("system_type") String system_type,
                                                @Part("fileNames") String fileNames,
                                                @Part MultipartBody.Part file);
}
