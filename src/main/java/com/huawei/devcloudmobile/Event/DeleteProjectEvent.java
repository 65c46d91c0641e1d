/*
 * Event carrying a success flag fixed at construction, with no accessor for it.
 */
package com.huawei.devcloudmobile.Event;

public class DeleteProjectEvent {
    private boolean success;

    public DeleteProjectEvent(boolean success){
        this.success=success;
    }
}
