/*
 * Typed view holder for the feedback form, whose root is a ScrollView and whose content sits in a
 * CustomLinearLayoutLayout at slot 1. Eleven views are located by the ids in sViewsWithIds and
 * exposed under names that differ from those ids, while the ScrollView root stays private. There
 * is no data-bound variable: invalidateAll sets 0x1 and executeBindings only clears it, so the
 * feedback screen fills and reads these views itself.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.CustomLinearLayoutLayout;
import com.huawei.devcloudmobile.R;

public class FragmentFeedbackBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        // Field names do not match the ids: et_description becomes contentEditText, et_contact
        // becomes contactEditText, checkbox becomes uploadLogCheckBox, recycler becomes
        // attachmentRecyclerView and tv_submit becomes submitButton.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_feedback_container, 1);
        sViewsWithIds.put(R.id.devcloud_feedback_header_back, 2);
        sViewsWithIds.put(R.id.tv_feedback_title, 3);
        sViewsWithIds.put(R.id.rb_product_demand, 4);
        sViewsWithIds.put(R.id.rb_functional_recommendations, 5);
        sViewsWithIds.put(R.id.rb_product_defect, 6);
        sViewsWithIds.put(R.id.et_description, 7);
        sViewsWithIds.put(R.id.checkbox, 8);
        sViewsWithIds.put(R.id.et_contact, 9);
        sViewsWithIds.put(R.id.recycler, 10);
        sViewsWithIds.put(R.id.tv_submit, 11);

    }

    public final CheckBox uploadLogCheckBox;

    public final ImageButton headerBack;

    public final EditText contactEditText;

    public final EditText contentEditText;

    public final CustomLinearLayoutLayout rootLayout;

    private final ScrollView svRoot;

    /**
     * The three rb ids are cast to TextView, so only TextView methods are available on them.
     */
    public final TextView rbFunctionalRecommendations;

    public final TextView rbProductDefect;

    public final TextView rbProductDemand;

    public final RecyclerView attachmentRecyclerView;

    public final TextView tvFeedbackTitle;

    public final TextView submitButton;

    /**
     * Replaced by 0x1 in the constructor through invalidateAll.
     */
    private long dirtyFlags = -1L;

    public FragmentFeedbackBinding(DataBindingComponent bindingComponent, View root) {

        super(bindingComponent, root, 0);

        // 12 slots: the ScrollView root at 0 and eleven id-mapped views.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);

        this.uploadLogCheckBox = (CheckBox) bindings[8];

        this.headerBack = (ImageButton) bindings[2];

        this.contactEditText = (EditText) bindings[9];

        this.contentEditText = (EditText) bindings[7];

        this.rootLayout = (CustomLinearLayoutLayout) bindings[1];

        this.svRoot = (ScrollView) bindings[0];

        // The root's binding tag is cleared once the root has been located.
        this.svRoot.setTag(null);

        this.rbFunctionalRecommendations = (TextView) bindings[5];

        this.rbProductDefect = (TextView) bindings[6];

        this.rbProductDemand = (TextView) bindings[4];

        this.attachmentRecyclerView = (RecyclerView) bindings[10];

        this.tvFeedbackTitle = (TextView) bindings[3];

        this.submitButton = (TextView) bindings[11];

        setRootTag(root);

        // Leaves one pending pass that has nothing to write.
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

            // Reports the 0x1 bit until the next executeBindings.
            if (dirtyFlags != 0) return true;

        }

        return false;

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        // Empty switch: this binding observes nothing.
        switch (localFieldId) {

        }

        return false;

    }

    @Override
    protected void executeBindings() {

        long dirtyFlags = 0;

        synchronized (this) {

            // Swapped under the lock, so a concurrent invalidateAll cannot be cleared unseen.
            dirtyFlags = this.dirtyFlags;

            this.dirtyFlags = 0;

        }

    }

    public static FragmentFeedbackBinding bind(View view, DataBindingComponent bindingComponent) {

        // Rejects views whose tag is not this layout's.
        if (!"layout/fragment_feedback_0".equals(view.getTag())) {

            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());

        }

        return new FragmentFeedbackBinding(bindingComponent, view);

    }

}
