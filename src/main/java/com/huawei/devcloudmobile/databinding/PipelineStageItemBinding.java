/*
 * Renders one pipeline stage row: a status icon, a status indicator with its own visibility and
 * background color, an accent bar whose visibility and drawable follow the model, a colored title
 * and a count. setViewModel registers the model under local id 0 and sets bit 0x1. onFieldChange
 * turns each recognised field id into one bit from 0x2 to 0x100. executeBindings takes and clears
 * the flags under the lock, re-reads only the getters whose masks contain a set bit, and then
 * writes the matching views. Bit 0x200 from invalidateAll and bit 0x1 are in every mask, so either
 * one refreshes the whole row.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel;
import com.huawei.devcloudmobile.R;

public class PipelineStageItemBinding extends ViewDataBinding {
    private static final IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // tv_task and line_divider have no binding tags, so they are found by id into slots 6 and
        // 7.
        viewIdMap.put(R.id.tv_task, 6);
        viewIdMap.put(R.id.line_divider, 7);
    }

    public final ImageView iconView;
    public final View statusIndicator;
    public final View lineDivider;
    public final TextView titleText;
    public final TextView taskText;
    public final View accentBar;
    private final RelativeLayout rootLayout;
    public final TextView countText;
    private PipelineStageItemViewModel viewModel;

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags under the lock keeps bits set during this pass for the
            // next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int viewModelBackgroundColor = 0;
        int viewModelStatusIcon = 0;
        int viewModelIndex = 0;
        android.graphics.drawable.GradientDrawable viewModelLineDrawable = null;
        int viewModelStatusColor = 0;
        java.lang.Boolean viewModelVisible = null;
        int viewModelVisibleViewVISIBLEViewGONE = 0;
        java.lang.String viewModelCount = null;
        java.lang.String viewModelTitle = null;
        java.lang.Boolean viewModelSelected = null;
        com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel viewModel = this.viewModel;
        int viewModelSelectedViewGONEViewVISIBLE = 0;

        // 0x3ff spans bits 0x1 through 0x200, so any recognised change enters the read phase.
        if ((dirtyFlags & 0x3ffL) != 0L) {


            // 0x221 ties the background color to bit 0x20 (field 8); with a null model it stays 0.
            if (((dirtyFlags & 0x221L) != 0L)) {

                    if (viewModel != null) {
                        // read viewModel.backgroundColor
                        viewModelBackgroundColor = viewModel.getBackgroundColor();
                    }
            }
            // 0x209 ties the status icon to bit 0x8 (field 55).
            if (((dirtyFlags & 0x209L) != 0L)) {

                    if (viewModel != null) {
                        // read viewModel.statusIcon
                        viewModelStatusIcon = viewModel.getStatusIcon();
                    }
            }
            // 0x301 ties the count to bit 0x100 (field 65); a null model leaves the index at 0, so
            // the count shows "0".
            if (((dirtyFlags & 0x301L) != 0L)) {

                if (viewModel != null) {
                    // read viewModel.index
                    viewModelIndex = viewModel.getIndex();
                }
                    viewModelCount = java.lang.String.valueOf(viewModelIndex);
            }
            // 0x211 ties the indicator's visibility to bit 0x10 (field 51).
            if (((dirtyFlags & 0x211L) != 0L)) {



                    if (viewModel != null) {
                        // read viewModel.visible
                        viewModelVisible = viewModel.getVisible();
                    }

                    if ((dirtyFlags & 0x211L) != 0L) {
                        if (viewModelVisible != null && viewModelVisible) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                    }
                    // A null Boolean leaves the value at 0, which equals View.VISIBLE, so the
                    // indicator stays shown when visible is unknown.
                    if (viewModelVisible != null) {
                        // read viewModel.visible ? View.VISIBLE : View.GONE
                        viewModelVisibleViewVISIBLEViewGONE = viewModelVisible ? android.view.View.VISIBLE : android.view.View.GONE;
                    }
            }
            // 0x205 ties the line drawable to bit 0x4 (field 67); a null model passes null to
            // setLineBackground.
            if (((dirtyFlags & 0x205L) != 0L)) {

                    if (viewModel != null) {
                        // read viewModel.lineDrawable
                        viewModelLineDrawable = viewModel.getLineDrawable();
                    }
            }
            // 0x281 ties the title color to bit 0x80 (field 66), separately from the title text
            // under 0x241.
            if (((dirtyFlags & 0x281L) != 0L)) {

                    if (viewModel != null) {
                        // read viewModel.statusColor
                        viewModelStatusColor = viewModel.getStatusColor();
                    }
            }
            // 0x203 ties the accent bar's visibility to bit 0x2 (field 27).
            if (((dirtyFlags & 0x203L) != 0L)) {



                    if (viewModel != null) {
                        // read viewModel.selected
                        viewModelSelected = viewModel.getSelected();
                    }

                    if ((dirtyFlags & 0x203L) != 0L) {
                        if (viewModelSelected != null && viewModelSelected) {
                                dirtyFlags |= 0x2000L;
                        }
                        else {
                                dirtyFlags |= 0x1000L;
                        }
                    }
                    // The mapping is inverted: selected true hides the bar, false shows it, and a
                    // null Boolean leaves 0, which is View.VISIBLE.
                    if (viewModelSelected != null) {
                        // read viewModel.selected ? View.GONE : View.VISIBLE
                        viewModelSelectedViewGONEViewVISIBLE = viewModelSelected ? android.view.View.GONE : android.view.View.VISIBLE;
                    }
            }
            // 0x241 ties the title text to bit 0x40 (field 43).
            if (((dirtyFlags & 0x241L) != 0L)) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
            }
        }
        if ((dirtyFlags & 0x209L) != 0L) {

            PipelineStageItemViewModel.setStatusIcon(this.iconView, viewModelStatusIcon);
        }
        if ((dirtyFlags & 0x211L) != 0L) {

            // statusIndicator receives both its visibility and, just below, its background color,
            // each under its own mask.
            this.statusIndicator.setVisibility(viewModelVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x221L) != 0L) {

            PipelineStageItemViewModel.setBackgroundColorRes(this.statusIndicator, viewModelBackgroundColor);
        }
        if ((dirtyFlags & 0x203L) != 0L) {

            // accentBar likewise receives a visibility and a background drawable from two separate
            // bits.
            this.accentBar.setVisibility(viewModelSelectedViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x205L) != 0L) {

            PipelineStageItemViewModel.setLineBackground(this.accentBar, viewModelLineDrawable);
        }
        if ((dirtyFlags & 0x241L) != 0L) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitle);
        }
        if ((dirtyFlags & 0x281L) != 0L) {

            // The color is written directly on the TextView, so it changes without the text being
            // reset.
            this.titleText.setTextColor(viewModelStatusColor);
        }
        if ((dirtyFlags & 0x301L) != 0L) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.countText, viewModelCount);
        }
    }
    // dirty flag
    private long dirtyFlags = 0xffffffffffffffffL;

    public PipelineStageItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Eight slots: slots 0 to 5 are tagged views, and taskText and lineDivider come from
        // viewIdMap.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, includedLayouts, viewIdMap);
        this.iconView = (ImageView) bindings[2];
        this.iconView.setTag(null);
        this.statusIndicator = (View) bindings[3];
        this.statusIndicator.setTag(null);
        // Views found by id keep their tags, so lineDivider and taskText are not cleared.
        this.lineDivider = (View) bindings[7];
        this.accentBar = (View) bindings[1];
        this.accentBar.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[4];
        this.titleText.setTag(null);
        this.taskText = (TextView) bindings[6];
        this.countText = (TextView) bindings[5];
        this.countText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x200 is in every mask, so the first pass writes every bound view.
                dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel) variable, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel ViewModel, int fieldId) {
        // Field ids map to bits as 0→0x1, 27→0x2, 67→0x4, 55→0x8, 51→0x10, 8→0x20, 43→0x40,
        // 66→0x80, 65→0x100; for example, field 66 re-reads only the title color, and any other id
        // returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 27) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 67) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 55) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 51) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 43) {
            synchronized(this) {
                    dirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 66) {
            synchronized(this) {
                    dirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 65) {
            synchronized(this) {
                    dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    public void setViewModel(com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel ViewModel) {
        // Local id 0 links the new model's notifications to onFieldChange and drops the previous
        // model's listener.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every mask, so replacing the model, even with null, rewrites the whole
            // row.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }

    public static PipelineStageItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted; any other tag throws.
        if (!"layout/pipeline_stage_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PipelineStageItemBinding(bindingComponent, view);
    }
}
