/*
 * Binds a title-prefix list row. An ItemTitlePrefixViewModel's title is shown in a private
 * TextView, and the root and delete icon are exposed for callers. setViewModel registers the model
 * in observable slot 0, sets flag 0x1 and requests a rebind. A whole-object change from the model
 * sets the same flag through onChangeViewModel. executeBindings then reads the title when bit 0x1
 * or the full-rebind bit 0x2 is set and writes it to the TextView.
 */
package com.huawei.devcloudmobile.databinding;

import com.huawei.devcloudmobile.FragmentController.Fragment.editTitleContent.ItemTitlePrefixViewModel;
import com.huawei.devcloudmobile.R;

/**
 * Data binding for the item_edit_title_content layout.
 */
public class ItemEditTitleContentBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Only the delete icon is looked up by id; tvTitle, at slot 1, is found by mapBindings
        // through its tag.
        sViewsWithIds.put(R.id.im_delete_prefix, 2);
    }

    // views
    public final android.widget.ImageView ivDeletePrefix;
    public final android.widget.LinearLayout llRoot;
    private final android.widget.TextView tvTitle;
    // variables
    private ItemTitlePrefixViewModel mViewModel;

    public ItemEditTitleContentBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // One observable slot, used for the view model.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.ivDeletePrefix = (android.widget.ImageView) bindings[2];
        this.llRoot = (android.widget.LinearLayout) bindings[0];
        // Clears the lookup tags on the root and title views once they are found.
        this.llRoot.setTag(null);
        this.tvTitle = (android.widget.TextView) bindings[1];
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 is the full-rebind flag; bit 0x1 tracks the view model.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setViewModel(ItemTitlePrefixViewModel ViewModel) {
        // Registering slot 0 moves the change listener from any previous model to the new one; a
        // null model leaves nothing observed.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that its variable with id 1 changed; the rebind request
        // follows.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ItemTitlePrefixViewModel) variable, variableId);
        }
        return false;
    }

    private boolean onChangeViewModel(ItemTitlePrefixViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            // Only field id 0, the all-properties id, marks the title dirty; other field ids
            // return false and cause no rebind.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelTitle = null;
        com.huawei.devcloudmobile.FragmentController.Fragment.editTitleContent.ItemTitlePrefixViewModel viewModel = mViewModel;

        // Mask 0x3 covers the model bit and the full-rebind bit. After setViewModel the flags are
        // 0x1, and after invalidateAll they are 0x2; both pass.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model the title stays null and the TextView is cleared.
                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // The adapter compares the new text with the current text before setting it, so an
            // unchanged title is not set again.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, viewModelTitle);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/

    public static ItemEditTitleContentBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Checks the layout tag before binding; a mismatch throws.
        if (!"layout/item_edit_title_content_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemEditTitleContentBinding(bindingComponent, view);
    }
}
