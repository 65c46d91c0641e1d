/*
 * Contract for applying a computed position and size to a dialog.
 */
package com.huawei.devcloudmobile.View.Dialog.Coordinator;

public interface LayoutCoordinator {
    void applyPosition();

    void applySize();
}
