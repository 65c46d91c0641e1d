/*
 * Lazily creates one shared ThreadPoolProxy with 60 core and 60 maximum threads, using
 * double-checked locking on the class.
 */
package com.huawei.devcloudmobile.Factory;

public class ThreadPoolProxyFactory {
    static ThreadPoolProxy instance;

    public static ThreadPoolProxy getInstance(){
        if (instance==null){
            synchronized (ThreadPoolProxyFactory.class){
                if (instance==null){
                    instance=new ThreadPoolProxy(60,60);
                }
            }
        }
        return instance;
    }
}
