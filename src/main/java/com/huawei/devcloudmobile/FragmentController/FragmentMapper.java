/*
 * Wraps one name field, which toString() returns as it is.
 */
package com.huawei.devcloudmobile.FragmentController;

class FragmentMapper {
    private String name;

    @Override
    public String toString() {
        return name;
    }
}
