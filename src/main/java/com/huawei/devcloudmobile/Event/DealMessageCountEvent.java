/*
 * Event carrying a boolean flag and an int count, both fixed at construction and read through
 * getters.
 */
package com.huawei.devcloudmobile.Event;

public class DealMessageCountEvent {
    private boolean flag;
    private int count;
    public DealMessageCountEvent(boolean flag, int count) {
        this.flag = flag;
        this.count = count;
    }

    public boolean getFlag() {
        return flag;
    }

    public int getCount() {
        return count;
    }
}
