/*
 * Method marker kept at runtime that ViewUtil.inject reads to make the method the click listener
 * of each listed view id.
 */
package com.huawei.devcloudmobile.login.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注点击处理方法及其绑定的控件id
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    // Ids with no matching view are skipped silently, and an empty array binds nothing.
    int[] ids();
}
