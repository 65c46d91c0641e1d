/*
 * Declares an empty package-private interface with no methods or constants.
 */
package com.huawei.devcloudmobile.View.List;

interface Pullable {}
