/*
 * Base for background operations: the request value and callback are stored first, then run passes
 * the stored request to executeUseCase, and subclasses report results through getCallback.
 */
package com.huawei.devcloudmobile.login.base;

/**
 * 业务逻辑扩展封装类.
 */
public abstract class UseCase<Q extends UseCase.RequestValue,
        P extends UseCase.ResponseValue> {
    private Q requestValue;
    private UseCaseCallback<P> callback;

    public void setCallback(UseCaseCallback<P> callback) {
        this.callback = callback;
    }

    public void setRequestValue(Q requestValue) {
        this.requestValue = requestValue;
    }

    protected UseCaseCallback<P> getCallback() {
        return callback;
    }

    /**
     * Package-private, so UseCaseHandler in this package starts it; if setRequestValue was never
     * called, executeUseCase receives null.
     */
    void run() {
        executeUseCase(requestValue);
    }

    protected abstract void executeUseCase(Q requestValue);

    public interface RequestValue {
    }

    public interface ResponseValue {
    }

    public interface UseCaseCallback<R> {
        void onSuccess(R response);

        void onError(String errorMessage);
    }
}
