/*
 * Declares how an upload strategy supplies the HTTP request headers for an upload, and holds
 * shared OkHttp media types for plain-text and JPEG parts.
 */
package com.huawei.it.w3m.core.http.upload;

import com.huawei.it.w3m.core.exception.BaseException;

import java.util.Map;

import okhttp3.MediaType;

public interface IUploadStrategy {

	/** 纯文本类型 */
	MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain");
	// 图片类型
	MediaType MEDIA_TYPE_IMG = MediaType.parse("image/jpeg");

	/**
	 * 获取HTTP 请求的请求头
	 * 
	 * @throws BaseException
	 */
	Map<String, String> getRequestHeaders() throws BaseException;
}
