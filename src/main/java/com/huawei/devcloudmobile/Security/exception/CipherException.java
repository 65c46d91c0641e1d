/*
 * Checked exception that wraps the cause of a failed encryption or decryption.
 */
package com.huawei.devcloudmobile.Security.exception;

public class CipherException extends Exception {

    public CipherException(Throwable e) {
        super(e);
    }

}
