/*
 * Marks a no-argument method that PermissionUtils calls by reflection when a permission request
 * with the matching request code is not fully granted.
 */
package com.huawei.devcloudmobile.Util.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionFailed {

    /**
     * 返回受限的权限的请求码
     * @return 权限请求码
     */
    int requestCode();
}
