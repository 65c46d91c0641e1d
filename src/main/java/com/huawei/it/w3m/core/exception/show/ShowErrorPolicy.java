/*
 * Strategy for showing a BaseException; each implementation chooses the presentation.
 */
package com.huawei.it.w3m.core.exception.show;

import com.huawei.it.w3m.core.exception.BaseException;

/**
 * 异常展示策略。
 */
public interface ShowErrorPolicy {

    void show(BaseException exception);
}
