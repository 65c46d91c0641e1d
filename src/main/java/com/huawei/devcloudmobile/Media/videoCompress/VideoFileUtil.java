/*
 * Empty utility class with no fields or methods.
 */
package com.huawei.devcloudmobile.Media.videoCompress;

public class VideoFileUtil {
}
