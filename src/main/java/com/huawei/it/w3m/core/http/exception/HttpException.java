/*
 * BaseException for HTTP failures that mirrors each of its four constructors; the constructor
 * taking only a message leaves the error code at 0.
 */
package com.huawei.it.w3m.core.http.exception;

import com.huawei.it.w3m.core.exception.BaseException;

/**
 * HTTP 请求异常，错误码为 HTTP 状态码或 102xx/103xx。
 */
public class HttpException extends BaseException {

    public HttpException(int errorCode, String message) {
        super(errorCode, message);
    }

    public HttpException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public HttpException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public HttpException(String message) {
        super(message);
    }
}
