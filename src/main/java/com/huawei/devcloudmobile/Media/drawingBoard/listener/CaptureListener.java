/*
 * Callbacks from the capture control for start, pause, resume, finish, cancel, and an error with a
 * code and message. The nested abstract adapter implements each of them as a no-op, so a subclass
 * overrides only the events it needs.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.listener;

/**
 * 拍摄控件触发回调接口
 */
public interface CaptureListener {
    void onStart();

    void onError(int code, String msg);

    void onPause();

    void onResume();

    void onFinish();

    void onCancel();

    public abstract class CaptureListenerAdapter implements CaptureListener {
        public CaptureListenerAdapter() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onError(int code, String msg) {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onCancel() {
        }
    }
}
