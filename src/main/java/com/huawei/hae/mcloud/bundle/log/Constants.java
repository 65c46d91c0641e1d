/*
 * Holds the log root directory name; the private constructor blocks instances.
 */
package com.huawei.hae.mcloud.bundle.log;

/**
 * 日志模块常量
 */
public final class Constants {

    /**
     * 日志根目录名，其下为 包名/Log
     */
    public static final String DEFAULT_LOG_FILE_DIR_NAME = "mcloud";

    private Constants() {
    }
}
