package com.huawei.devcloudmobile.Media.drawingBoard;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class DrawingBoardFragment$2$2 implements ObservableOnSubscribe<String> {
    DrawingBoardFragment$2$2() {
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        // Emits one fixed message and calls neither onComplete nor onError.
        emitter.onNext("openCamera error");
    }
}
