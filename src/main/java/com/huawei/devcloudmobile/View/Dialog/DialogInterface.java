/*
 * Declares no methods; DialogBasic implements this package-private type.
 */
package com.huawei.devcloudmobile.View.Dialog;

interface DialogInterface {
}
