/*
 * Callback interface with no methods; DEFAULT_CALLBACK is an empty anonymous implementation usable
 * as a no-op.
 */
package com.huawei.devcloudmobile.Media.videoCompress;

public interface ICompressCallback {

    ICompressCallback DEFAULT_CALLBACK = new ICompressCallback() { };
}
