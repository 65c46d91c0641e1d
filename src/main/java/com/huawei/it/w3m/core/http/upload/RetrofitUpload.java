/*
 * Upload variant of RetrofitHttp that uses the response listener stored on the request as it is,
 * logging only when one is present, so a null listener is passed back unchanged.
 */
package com.huawei.it.w3m.core.http.upload;

import com.huawei.it.w3m.core.http.RetrofitHttp;
import com.huawei.it.w3m.core.http.RetrofitRequest;
import com.huawei.it.w3m.core.http.RetrofitResponseListener;
import com.huawei.it.w3m.core.log.LogTool;

public class RetrofitUpload extends RetrofitHttp {

	private static final String TAG = "RetrofitUpload";

	RetrofitUpload(int port) {
		super(port);
	}

	@Override
	protected RetrofitResponseListener getResponseListener(RetrofitRequest request) {
		RetrofitResponseListener listener = request.getResponseListener();
		if (listener != null)
			LogTool.p(TAG, "[method: getResponseListener ]: use responseListener that transfer by user.");
		return listener;
	}
}
