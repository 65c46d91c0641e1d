/*
 * Marker annotation for methods, kept at runtime so reflection can see it, and carrying no values.
 */
package com.huawei.devcloudmobile.login.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface OnEditorAction {
}
