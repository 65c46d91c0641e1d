/*
 * Applies list edits for InsertionAttachmentControl to the shared adapter: adding the
 * add-attachment entry and removing a tile while keeping the control's size total in step.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.attachment;

import org.json.JSONObject;

public class InsertionAttachmentViewModel {


    private final InsertionAttachmentAdapter adapter;
    private final InsertionAttachmentControl control;
    private JSONObject data;

    public InsertionAttachmentViewModel(InsertionAttachmentControl control, InsertionAttachmentAdapter adapter) {
        this.control = control;
        this.adapter = adapter;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * Type 0 with an empty path and size 0 selects the add-entry layout and adds nothing to
     * totalSize.
     */
    public void addEmptyItem() {
        InsertionAttachmentItemViewModel viewModel = new InsertionAttachmentItemViewModel(control.getContext(),
                "",
                0,
                0);

        adapter.addData(viewModel);
    }

    void removeItem(InsertionAttachmentItemViewModel model) {
        control.decreaseTotalSize(model.getFileSize());
        // The total is lowered before removal, so it matches the remaining tiles.
        int index = adapter.getData().indexOf(model);
        adapter.remove(index);

    }
}
