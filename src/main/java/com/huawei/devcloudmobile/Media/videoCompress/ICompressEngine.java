/*
 * Empty marker interface that declares no methods.
 */
package com.huawei.devcloudmobile.Media.videoCompress;

public interface ICompressEngine {
}
