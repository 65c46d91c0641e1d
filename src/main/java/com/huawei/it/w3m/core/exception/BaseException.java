/*
 * IOException that carries an int error code next to the usual message and cause, so coded
 * failures pass through APIs typed on IOException.
 */
package com.huawei.it.w3m.core.exception;

import java.io.IOException;

/**
 * 基础异常类，带错误码（见 {@link ExceptionCode}）。
 *
 * <p> Description：
 * 继承 IOException，可从 OkHttp 拦截器中抛出。</p>
 */
public class BaseException extends IOException {

    private int errorCode;

    public BaseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public BaseException(int errorCode, Throwable cause) {
        // The message is taken from the cause; a null cause gives a null message.
        super(cause == null ? null : cause.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public BaseException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * Leaves errorCode at 0.
     */
    public BaseException(String message) {
        super(message);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
