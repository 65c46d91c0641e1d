package com.huawei.devcloudmobile.login.filter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 过滤器的类型
 */
public class FilterType {

    //过滤器的注解类型，记录生成的工厂类的类型
    @Retention(RetentionPolicy.SOURCE)
    public @interface FragmentType {
    }
}
