/*
 * Typed view holder for the edit-title screen: the constructor pulls thirteen views out of the
 * inflated hierarchy by slot, the root by its tag and the other twelve by the ids in
 * sViewsWithIds. Nothing is bound from data, so invalidateAll only sets bit 0x1,
 * hasPendingBindings reports it, and executeBindings clears it without writing to any view. Screen
 * logic reads and configures the public fields itself, and bind checks the root tag before
 * wrapping a view.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.Speech.VoiceLineView;

public class FragmentEditTileContentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot numbers run from 1 with the root at 0; rl_title, for example, lands in slot 2 and
        // becomes rlTitle.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.devcloud_qrcode_container, 1);
        sViewsWithIds.put(R.id.rl_title, 2);
        sViewsWithIds.put(R.id.devcloud_edit_title_content_header_back, 3);
        sViewsWithIds.put(R.id.devcloud_edit_title_content_header_finish, 4);
        sViewsWithIds.put(R.id.et_title_content, 5);
        sViewsWithIds.put(R.id.divider, 6);
        sViewsWithIds.put(R.id.et_common_prefix, 7);
        sViewsWithIds.put(R.id.tv_confirm_the_addition, 8);
        sViewsWithIds.put(R.id.recycler, 9);
        sViewsWithIds.put(R.id.record_hint, 10);
        sViewsWithIds.put(R.id.voice_line, 11);
        sViewsWithIds.put(R.id.add_voice_record, 12);

    }

    public final ImageButton addVoiceRecord;

    public final ImageButton headerBack;

    public final TextView headerFinish;

    public final LinearLayout qrcodeContainer;

    /**
     * Typed as plain View, so callers get no widget-specific methods on it.
     */
    public final View divider;

    public final EditText etCommonPrefix;

    public final EditText etTitleContent;

    private final LinearLayout llRoot;

    public final TextView recordHint;

    public final RecyclerView recycler;

    public final RelativeLayout rlTitle;

    public final TextView tvConfirmTheAddition;

    public final VoiceLineView voiceLine;

    /**
     * Starts at all ones and is reset to 0x1 before the constructor returns.
     */
    private long dirtyFlags = -1L;

    public FragmentEditTileContentBinding(DataBindingComponent bindingComponent, View root) {

        // No observed objects: this binding has no variables.
        super(bindingComponent, root, 0);

        // 13 is the root plus the twelve ids.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);

        this.addVoiceRecord = (ImageButton) bindings[12];

        this.headerBack = (ImageButton) bindings[3];

        this.headerFinish = (TextView) bindings[4];

        this.qrcodeContainer = (LinearLayout) bindings[1];

        this.divider = (View) bindings[6];

        this.etCommonPrefix = (EditText) bindings[7];

        this.etTitleContent = (EditText) bindings[5];

        this.llRoot = (LinearLayout) bindings[0];

        // Only the root's tag is cleared; the other views are located by id, not by tag.
        this.llRoot.setTag(null);

        this.recordHint = (TextView) bindings[10];

        this.recycler = (RecyclerView) bindings[9];

        this.rlTitle = (RelativeLayout) bindings[2];

        this.tvConfirmTheAddition = (TextView) bindings[8];

        this.voiceLine = (VoiceLineView) bindings[11];

        setRootTag(root);

        invalidateAll();

    }

    @Override
    public void invalidateAll() {

        synchronized (this) {

            dirtyFlags = 0x1L;

        }

        // Schedules the first pass, which consumes the bit and binds nothing.
        requestRebind();

    }

    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {

            // Nonzero only until executeBindings takes the bits.
            if (dirtyFlags != 0) return true;

        }

        return false;

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        // With no local fields, every change is ignored.
        switch (localFieldId) {

        }

        return false;

    }

    @Override
    protected void executeBindings() {

        long dirtyFlags = 0;

        synchronized (this) {

            // Taken and zeroed under the lock, so a racing invalidateAll leaves its bit for
            // another pass.
            dirtyFlags = this.dirtyFlags;

            this.dirtyFlags = 0;

        }

    }

    public static FragmentEditTileContentBinding bind(View view, DataBindingComponent bindingComponent) {

        // Any view whose tag names a different layout throws instead of being bound.
        if (!"layout/fragment_edit_tile_content_0".equals(view.getTag())) {

            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());

        }

        return new FragmentEditTileContentBinding(bindingComponent, view);

    }

}
