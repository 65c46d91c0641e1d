package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.dialog;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * One row of PropertySelectionDialog: an option name, its id (0 when the row has none) and
 * whether it is the current choice.
 */
public class DialogItemViewModel extends BaseObservable {
    private int id;
    private String name;
    private boolean checked;

    public DialogItemViewModel(int id, String name, boolean checked) {
        this.id = id;
        this.name = name;
        this.checked = checked;
    }

    public DialogItemViewModel(String name, boolean checked) {
        this(0, name, checked);
    }

    public int getId() {
        return id;
    }

    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public boolean getChecked() {
        return checked;
    }
}
