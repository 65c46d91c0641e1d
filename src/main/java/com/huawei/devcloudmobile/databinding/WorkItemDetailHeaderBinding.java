/*
 * Keeps the views of the work item detail header in step with a HeaderViewModel and a
 * HeaderViewController.Presenter. Setting either variable, or a property change reported by the
 * registered view model, ORs a bit into mDirtyFlags and asks for a rebind. executeBindings() then
 * takes and clears those bits, calls only the getters whose bit is set, and writes only the
 * matching views. The constructor locates all views once through mapBindings and calls
 * invalidateAll(), so the first pass fills every bound view. Both variables may be null; the views
 * then get null text and zero icons, while the dividers and ivAddChild stay visible.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineStageItemViewModel;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.header.HeaderViewController;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.header.HeaderViewModel;
import com.huawei.devcloudmobile.R;

public class WorkItemDetailHeaderBinding extends ViewDataBinding {


    /**
     * No included layouts are mapped. sViewsWithIds places the id-matched views in slots 11 to 17
     * of the array mapBindings returns, and slots 0 to 10 hold the views found by their binding
     * tags.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbarlayout, 11);
        sViewsWithIds.put(R.id.cl_expended, 12);
        sViewsWithIds.put(R.id.tv_description_divider, 13);
        sViewsWithIds.put(R.id.toolbar, 14);
        sViewsWithIds.put(R.id.iv_back, 15);
        sViewsWithIds.put(R.id.iv_delete, 16);
        sViewsWithIds.put(R.id.iv_share, 17);
    }

    /**
     * Starts with every bit set, so any check made before the first invalidateAll() sees pending work.
     */
    private long mDirtyFlags = -1L;
    public final AppBarLayout appBarLayout;
    public final RelativeLayout clExpended;
    public final View topDivider;
    public final View bottomDivider;
    public final EditText etTitle;
    /**
     * Created on first need and reused, so a new presenter re-points the same listener object
     * instead of allocating another.
     */
    private OnClickListenerImpl mPresenterOnClickListener;
    public final ImageView ivAddChild;

    /**
     * Registered under local field id 0, so its property changes arrive through onFieldChange().
     */
    private HeaderViewModel viewModel;

    /**
     * Not observed: only setPresenter() marks it dirty, so state changes inside the presenter
     * never cause a rebind.
     */
    private HeaderViewController.Presenter presenter;
    public final ImageView ivAvatar;
    public final ImageView ivBack;
    public final ImageView ivDelete;
    public final ImageView ivShare;
    public final ImageView ivWatch;
    public final Toolbar toolbar;
    public final CollapsingToolbarLayout toolbarLayout;
    public final TextView tvDate;
    public final TextView tvDescription;
    public final View tvDescriptionDivider;
    public final TextView tvName;
    public final TextView tvTitle;


    /**
     * The 1 passed to the superclass reserves one observed-field slot, which the view model uses.
     * mapBindings walks root once and fills 18 slots, and each cast below must match the view type
     * in the layout or construction throws a ClassCastException.
     */
    public WorkItemDetailHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.appBarLayout = (AppBarLayout) bindings[0];
        // Clearing the tag removes the marker mapBindings used to find this view, which leaves the
        // tag free for other uses.
        this.appBarLayout.setTag(null);
        this.clExpended = (RelativeLayout) bindings[12];
        this.topDivider = (View) bindings[3];
        this.topDivider.setTag(null);
        this.bottomDivider = (View) bindings[5];
        this.bottomDivider.setTag(null);
        this.ivAddChild = (ImageView) bindings[9];
        this.ivAddChild.setTag(null);
        this.ivBack = (ImageView) bindings[15];
        this.ivDelete = (ImageView) bindings[16];
        this.ivShare = (ImageView) bindings[17];
        this.ivAvatar = (ImageView) bindings[2];
        this.ivAvatar.setTag(null);
        this.ivWatch = (ImageView) bindings[8];
        this.ivWatch.setTag(null);
        this.tvTitle = (TextView) bindings[10];
        this.tvTitle.setTag(null);
        this.toolbar = (Toolbar) bindings[14];
        this.toolbarLayout = (CollapsingToolbarLayout) bindings[11];
        this.tvName = (TextView) bindings[6];
        this.tvName.setTag(null);
        this.tvDescription = (TextView) bindings[4];
        this.tvDescription.setTag(null);
        this.tvDate = (TextView) bindings[7];
        this.tvDate.setTag(null);
        this.tvDescriptionDivider = (View) bindings[13];
        this.etTitle = (EditText) bindings[1];
        this.etTitle.setTag(null);
        // setRootTag lets the binding be found again from root, and invalidateAll() then schedules
        // the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * updateRegistration(0, ...) moves the property-change listener to the new view model, so
     * notifications from the old one stop arriving. Bit 0x1 is in every view-model mask, so all
     * dependent views rebind, while the 0x202 mask that owns the click listener is not hit.
     */
    public void setViewModel(HeaderViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    /**
     * Sets only bit 0x2, which only the 0x202 mask contains, so the next pass rebuilds the etTitle
     * click listener and leaves all text and icons alone.
     */
    public void setPresenter(HeaderViewController.Presenter Presenter) {
        this.presenter = Presenter;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((HeaderViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(HeaderViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            // Field id 0 reports that the whole object changed, so it sets the same 0x1 bit as
            // setViewModel() and refreshes every view-model view.
            case 0:
                {
                    synchronized (this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
            // 62 feeds the title and edit text (0x4), 68 the avatar (0x8), 19 the description
            // (0x10), 5 the name (0x20), 17 the date (0x40), 55 the status icon (0x80) and 50 the
            // expand arrow (0x100).
            case 62:
                {
                    synchronized (this) {
                        mDirtyFlags |= 0x4L;
                    }
                    return true;
                }
            case 68:
                {
                    synchronized (this) {
                        mDirtyFlags |= 0x8L;
                    }
                    return true;
                }
            case 19:
                {
                    synchronized (this) {
                        mDirtyFlags |= 0x10L;
                    }
                    return true;
                }
            case 5:
                {
                    synchronized (this) {
                        mDirtyFlags |= 0x20L;
                    }
                    return true;
                }
            case 17:
                {
                    synchronized (this) {
                        mDirtyFlags |= 0x40L;
                    }
                    return true;
                }
            case 55:
                {
                    synchronized (this) {
                        mDirtyFlags |= 0x80L;
                    }
                    return true;
                }
            case 50:
                {
                    synchronized (this) {
                        mDirtyFlags |= 0x100L;
                    }
                    return true;
                }
        }
        // Properties not listed above feed no view in this layout, so they cause no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and cleared under the lock. A change reported while the views are
        // being written therefore sets fresh bits and schedules another pass instead of being
        // lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // each mask selects the views that depend on the changed properties
        int descriptionVisibility = 0;
        HeaderViewModel viewModel = this.viewModel;
        HeaderViewController.Presenter presenter = this.presenter;
        String name = null;
        String date;
        int avatarIcon;
        String description;
        int expandVisibility;
        String subject;
        int statusIcon;

        // 0x3fd is every bit except the presenter's 0x2, so a presenter-only change calls no
        // getter. Example: a change of property 68 leaves 0x8, which passes here and matches only
        // 0x209, so only getTypeIcon() runs and only ivAvatar is rewritten.
        if ((dirtyFlags & 0x3fdL) != 0) {
            if ((dirtyFlags & 0x281L) != 0 && viewModel != null) {
                statusIcon = viewModel.getWatchIcon();
            } else {
                statusIcon = 0;
            }
            if ((dirtyFlags & 0x301L) != 0) {
                Boolean showExpand;
                if (viewModel != null) {
                    showExpand = viewModel.getShowAddChild();
                } else {
                    showExpand = null;
                }
                if ((dirtyFlags & 0x301L) != 0) {
                    if (showExpand != null && showExpand) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                // A null flag, including the case of no view model at all, counts as shown; only
                // an explicit false hides ivAddChild with GONE.
                if (showExpand != null) {
                    expandVisibility = showExpand.booleanValue() ? View.VISIBLE : View.GONE;
                } else {
                    expandVisibility = View.VISIBLE;
                }
            } else {
                expandVisibility = 0;
            }

            if ((dirtyFlags & 0x205L) != 0 && viewModel != null) {
                subject = viewModel.getSubject();
            } else {
                subject = null;
            }

            if ((dirtyFlags & 0x211L) != 0) {
                if (viewModel != null) {
                    description = viewModel.getDescriptionText();
                } else {
                    description = null;
                }
                // The comparison is false for null, so a null description leaves both dividers
                // visible; only a description equal to the empty string hides them.
                boolean descriptionEmpty = "".equals(description);
                if ((dirtyFlags & 0x211L) != 0) {
                    if (descriptionEmpty) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                descriptionVisibility = descriptionEmpty ? View.GONE : View.VISIBLE;
            } else {
                description = null;
            }

            if ((dirtyFlags & 0x221L) != 0 && viewModel != null) {
                name = viewModel.getAuthorText();
            }
            if ((dirtyFlags & 0x241L) != 0 && viewModel != null) {
                date = viewModel.getDueDateText();
            } else {
                date = null;
            }
            if ((dirtyFlags & 0x209L) != 0 && viewModel != null) {
                avatarIcon = viewModel.getTypeIcon();
            } else {
                avatarIcon = 0;
            }
        } else {
            descriptionVisibility = 0;
            statusIcon = 0;
            subject = null;
            expandVisibility = 0;
            avatarIcon = 0;
            date = null;
            name = null;
            description = null;
        }

        // This stays null when the presenter is null, so the binding below then removes etTitle's
        // click listener.
        OnClickListenerImpl presenterOnTitleClickAndroidViewViewViewAndroidDatabindingAdaptersViewBindingAdapterOnClickListener = null;
        if ((dirtyFlags & 0x202L) != 0 && presenter != null) {
            // setPresenter() returns the reused listener itself whenever the presenter is
            // non-null.
            presenterOnTitleClickAndroidViewViewViewAndroidDatabindingAdaptersViewBindingAdapterOnClickListener = (((mPresenterOnClickListener == null) ? (mPresenterOnClickListener = new OnClickListenerImpl()) : mPresenterOnClickListener).setPresenter(presenter));
        }

        // The dividers share the description's mask because their visibility is derived from the
        // description text.
        if ((dirtyFlags & 0x211L) != 0) {
            this.topDivider.setVisibility(descriptionVisibility);
            this.bottomDivider.setVisibility(descriptionVisibility);
            TextViewBindingAdapter.setText(this.tvDescription, description);
        }
        if ((dirtyFlags & 0x301L) != 0) {
            this.ivAddChild.setVisibility(expandVisibility);
        }
        if ((dirtyFlags & 0x209L) != 0) {
            // The icon id goes through HeaderViewModel.setImageResource, and the watch icon below
            // through PipelineStageItemViewModel.setStatusIcon, instead of being set on the views
            // directly.
            HeaderViewModel.setImageResource(this.ivAvatar, avatarIcon);
        }
        if ((dirtyFlags & 0x281L) != 0) {
            PipelineStageItemViewModel.setStatusIcon(this.ivWatch, statusIcon);
        }
        if ((dirtyFlags & 0x205L) != 0) {
            // Both title views receive the same getSubject() value in the same pass.
            TextViewBindingAdapter.setText(this.tvTitle, subject);
            TextViewBindingAdapter.setText(this.etTitle, subject);
        }
        if ((dirtyFlags & 0x221L) != 0) {
            TextViewBindingAdapter.setText(this.tvName, name);
        }
        if ((dirtyFlags & 0x241L) != 0) {
            TextViewBindingAdapter.setText(this.tvDate, date);
        }
        if ((dirtyFlags & 0x202L) != 0) {
            this.etTitle.setOnClickListener(presenterOnTitleClickAndroidViewViewViewAndroidDatabindingAdaptersViewBindingAdapterOnClickListener);
        }
    }

    public static WorkItemDetailHeaderBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a root whose plain tag is this layout's marker. A root that was already
        // bound has had that tag cleared, so binding it again throws the RuntimeException.
        if (!"layout/work_item_detail_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WorkItemDetailHeaderBinding(bindingComponent, view);
    }
    /**
     * Forwards clicks to the presenter's onTitleClick. One instance is kept per binding and
     * re-pointed whenever the presenter changes.
     */
    public static class OnClickListenerImpl implements View.OnClickListener{
        private HeaderViewController.Presenter presenter;
        public OnClickListenerImpl setPresenter(HeaderViewController.Presenter presenter) {
            this.presenter = presenter;
            // A null result for a null presenter lets the caller install no listener instead of
            // one with nothing to call.
            return this.presenter == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.presenter.onTitleClick(arg0);
        }
    }
}
