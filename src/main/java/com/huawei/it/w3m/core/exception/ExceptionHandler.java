/*
 * Logs a BaseException with its error code and message, then hands it to the ShowErrorPolicy given
 * at creation. Logging stays the same, while how the error is shown depends on the policy. A null
 * exception or a null policy stops after logging.
 */
package com.huawei.it.w3m.core.exception;

import com.huawei.it.w3m.core.exception.show.ShowErrorPolicy;
import com.huawei.it.w3m.core.log.LogTool;

/**
 * 异常行为处理类。
 *
 * 本类使用策略模式定制处理异常时所采取的行为。
 */
public class ExceptionHandler {

    private static final String TAG = "ExceptionHandler";

    private ShowErrorPolicy showErrorPolicy;

    private ExceptionHandler(ShowErrorPolicy showErrorPolicy){
        this.showErrorPolicy = showErrorPolicy;
    }

    /**
     * 新建一个异常处理类的实例。
     *
     * @param showErrorPolicy 异常所采取的行为策略。
     * @return 新实例。
     */
    public static ExceptionHandler create(ShowErrorPolicy showErrorPolicy){
        return new ExceptionHandler(showErrorPolicy);
    }

    /**
     * 进行对异常的处理。
     *
     * @param exception 异常对象。
     */
    public void deal(BaseException exception){
        if(exception == null){
            LogTool.e(TAG, "[method: handleException] exception is null.");
            return;
        }
        LogTool.e(TAG, "[method: handleException] "+"ErrorCode: "+exception.getErrorCode()
            +"; ErrorMsg:"+exception.getMessage(),exception);
        // create accepts a null policy, so this check handles it. The exception has already been
        // logged by this point.
        if(showErrorPolicy == null){
            LogTool.e(TAG, "[method: handleException] showErrorPolicy is null.");
            return;
        }
        showErrorPolicy.show(exception);
    }



}
