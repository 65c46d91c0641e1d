/*
 * Gives typed access to the views of the edit-description screen, collected once by mapBindings
 * from the ids in sViewsWithIds plus the tagged root. No variables or observed objects exist, so
 * the only dirty state is the 0x1 bit from invalidateAll, which executeBindings consumes without
 * touching any view. Callers drive the public fields directly, and bind accepts only a view whose
 * tag names this layout.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Speech.VoiceLineView;

public class FragmentEditDescriptionBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Each id is paired with its slot in the bindings array; slot 0 is left for the root,
        // which is located by its tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.description_container, 1);
        sViewsWithIds.put(R.id.devcloud_edit_description_content_header_back, 2);
        sViewsWithIds.put(R.id.devcloud_edit_description_content_header_finish, 3);
        sViewsWithIds.put(R.id.et_description_content, 4);
        sViewsWithIds.put(R.id.record_hint, 5);
        sViewsWithIds.put(R.id.voice_line, 6);
        sViewsWithIds.put(R.id.add_voice_record, 7);

    }

    public final ImageButton addVoiceRecord;

    public final LinearLayout descriptionContainer;

    public final ImageButton headerBack;

    public final TextView headerFinish;

    public final EditText etDescriptionContent;

    private final LinearLayout llRoot;

    public final TextView recordHint;

    public final VoiceLineView voiceLine;

    /**
     * Overwritten with 0x1 by the constructor's invalidateAll.
     */
    private long dirtyFlags = -1L;

    public FragmentEditDescriptionBinding(DataBindingComponent bindingComponent, View root) {

        // Zero observed objects, so nothing is registered for change tracking.
        super(bindingComponent, root, 0);

        // 8 slots: the root plus the seven ids above.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);

        this.addVoiceRecord = (ImageButton) bindings[7];

        this.descriptionContainer = (LinearLayout) bindings[1];

        this.headerBack = (ImageButton) bindings[2];

        this.headerFinish = (TextView) bindings[3];

        this.etDescriptionContent = (EditText) bindings[4];

        this.llRoot = (LinearLayout) bindings[0];

        this.llRoot.setTag(null);

        this.recordHint = (TextView) bindings[5];

        this.voiceLine = (VoiceLineView) bindings[6];

        setRootTag(root);

        // The scheduled pass only clears the bit, since there is nothing to bind.
        invalidateAll();

    }

    @Override
    public void invalidateAll() {

        synchronized (this) {

            dirtyFlags = 0x1L;

        }

        requestRebind();

    }

    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {

            // True only between an invalidateAll and the following executeBindings.
            if (dirtyFlags != 0) return true;

        }

        return false;

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        // No observed fields exist, so every change report returns false and requests no rebind.
        switch (localFieldId) {

        }

        return false;

    }

    @Override
    protected void executeBindings() {

        long dirtyFlags = 0;

        synchronized (this) {

            // Reading and clearing under the same lock that invalidateAll takes keeps a concurrent
            // invalidation from being lost.
            dirtyFlags = this.dirtyFlags;

            this.dirtyFlags = 0;

        }

    }

    public static FragmentEditDescriptionBinding bind(View view, DataBindingComponent bindingComponent) {

        // A view inflated from another layout lacks this tag and is rejected.
        if (!"layout/fragment_edit_description_0".equals(view.getTag())) {

            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());

        }

        return new FragmentEditDescriptionBinding(bindingComponent, view);

    }

}
