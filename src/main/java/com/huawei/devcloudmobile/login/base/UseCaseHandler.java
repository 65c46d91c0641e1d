/*
 * Runs use cases on a scheduler and delivers their results through that scheduler. execute stores
 * the request, replaces the caller's callback with a wrapper, and submits run to the scheduler.
 * When the use case reports, the wrapper forwards to postResult or postError, and the default
 * thread-pool scheduler then calls the caller's callback on its handler's thread.
 */
package com.huawei.devcloudmobile.login.base;

import java.lang.ref.WeakReference;

public class UseCaseHandler {
    /**
     * Created on the first getInstance call, which also creates the thread-pool scheduler, and
     * with it its Handler, on that calling thread.
     */
    private static UseCaseHandler instance;
    private UseCaseScheduler scheduler;

    public static UseCaseHandler getInstance() {
        if (instance == null) {
            instance = new UseCaseHandler(new UseCaseThreadPoolScheduler());
        }
        return instance;
    }

    private UseCaseHandler(UseCaseScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public <T extends UseCase.RequestValue, R extends UseCase.ResponseValue> void execute(
            final UseCase<T, R> useCase, T requestValue, UseCase.UseCaseCallback<R> callback) {
        useCase.setRequestValue(requestValue);
        // The use case holds only the wrapper, so its results reach the caller through the
        // scheduler's post methods.
        useCase.setCallback(new UiCallbackWrapper<>(this, callback));
        final WeakReference<UseCase<T, R>> ref = new WeakReference<>(useCase);
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                if (ref.get() != null) {
                    useCase.run();
                }
            }
        });
    }

    private <V extends UseCase.ResponseValue> void notifySuccess(final V response, UseCase.UseCaseCallback<V> callback) {
        scheduler.postResult(response, callback);
    }

    private <V extends UseCase.ResponseValue> void notifyError(String errMsg, UseCase.UseCaseCallback<V> callback) {
        scheduler.postError(errMsg, callback);
    }

    /**
     * Keeps the caller's callback and the handler; both methods pass through the handler's private
     * notify methods to the scheduler.
     */
    private static final class UiCallbackWrapper<V extends UseCase.ResponseValue> implements UseCase.UseCaseCallback<V> {
        private UseCase.UseCaseCallback<V> mCallback;
        private UseCaseHandler mUseCaseHandler;

        public UiCallbackWrapper(UseCaseHandler useCaseHandler, UseCase.UseCaseCallback<V> callback) {
            this.mCallback = callback;
            this.mUseCaseHandler = useCaseHandler;
        }

        @Override
        public void onSuccess(V response) {
            mUseCaseHandler.notifySuccess(response, mCallback);
        }

        @Override
        public void onError(String errMsg) {
            mUseCaseHandler.notifyError(errMsg, mCallback);
        }
    }
}
