/*
 * Connects one inflated header layout to a HeaderViewModel and a HeaderViewController.Onclick
 * handler. The two setters and the view model's property callbacks, which arrive through
 * onFieldChange and onChangeViewModel, record their change as bits and ask for a rebind.
 * executeBindings later takes and clears those bits under the lock, then tests masks to decide
 * which of the subject text, the description text and the four click listeners to apply. The view
 * references are found once in the constructor and never reassigned.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.header.HeaderViewController;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemInsertion.header.HeaderViewModel;
import com.huawei.devcloudmobile.R;

/**
 * Binds the insertion header layout: title and subtitle text from the view model, plus four click
 * targets routed to one handler. Changes are recorded as bits in dirtyFlags and applied together
 * in executeBindings().
 */
public class WorkItemInsertionHeaderBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    /**
     * Maps the ids of views that have no binding tag to the index mapBindings fills for them; it
     * is filled in the static block, and sIncludes is null because the layout includes no other
     * layouts.
     */
    private static final SparseIntArray sViewsWithIds;
    public final AppBarLayout appBarLayout;
    public final RelativeLayout clExpended;
    public final ImageView imageView;
    public final TextView titleView;
    public final Toolbar toolbar;
    public final CollapsingToolbarLayout collapsingToolbarLayout;
    public final TextView subtitleView;
    public final View dividerView;
    public final TextView actionView;
    public final TextView nameView;
    public final View cutLineView;
    private HeaderViewModel viewModel;
    private HeaderViewController.Onclick clickHandler;
    // 1: view model, 2: click handler, 4: title property, 8: subtitle property, 16: everything
    private long dirtyFlags = -1L;

    public WorkItemInsertionHeaderBinding(DataBindingComponent bindingComponent, View root) {
        // One observed field, the view model, which onFieldChange() handles as localFieldId 0.
        super(bindingComponent, root, 1);
        // Finds 11 views. Indices 0 to 5 are not in sViewsWithIds and are the views whose tags are
        // cleared below; 6 to 10 are located by id. Each index must match the cast it is read
        // with.
        Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.appBarLayout = (AppBarLayout) bindings[0];
        this.appBarLayout.setTag(null);
        this.clExpended = (RelativeLayout) bindings[7];
        this.imageView = (ImageView) bindings[3];
        this.imageView.setTag(null);
        this.titleView = (TextView) bindings[5];
        this.titleView.setTag(null);
        this.toolbar = (Toolbar) bindings[10];
        this.collapsingToolbarLayout = (CollapsingToolbarLayout) bindings[6];
        this.subtitleView = (TextView) bindings[2];
        this.subtitleView.setTag(null);
        this.dividerView = (View) bindings[9];
        this.actionView = (TextView) bindings[4];
        this.actionView.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        this.cutLineView = (View) bindings[8];
        // Records this binding on the root view before the first rebind is requested.
        this.setRootTag(root);
        this.invalidateAll();
    }

    /**
     * Sets 16, which is inside every mask executeBindings() tests, so the next pass rebinds all text and all
     * listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 16L;
        }

        this.requestRebind();
    }

    /**
     * True while any change is still waiting for executeBindings().
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    public void setViewModel(HeaderViewModel viewModel) {
        // Moves the observer for localFieldId 0 to the new view model, so its later property
        // changes reach onFieldChange and the previous object stops reporting.
        this.updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }

        // Tells observers of this binding that its view-model property changed; the argument is
        // the generated property id.
        this.notifyPropertyChanged(29);
        super.requestRebind();
    }

    public void setClickHandler(HeaderViewController.Onclick clickHandler) {
        this.clickHandler = clickHandler;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return this.onChangeViewModel((HeaderViewModel) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Turns a property id from the observed view model into a dirty bit: 0, the whole object, sets
     * 1; 19 sets 8; 62 sets 4. True asks the base class for a rebind, and any other id is ignored.
     */
    private boolean onChangeViewModel(HeaderViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1L;
                }

                return true;
            case 19:
                synchronized (this) {
                    this.dirtyFlags |= 8L;
                }

                return true;
            case 62:
                synchronized (this) {
                    this.dirtyFlags |= 4L;
                }

                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear happen under the same lock the setters use, so a change arriving
        // during this pass sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        String viewModelA = null;
        String viewModelB = null;
        OnClickListenerImpl Onclick = null;
        OnClickListenerImpl1 Onclick1 = null;
        OnClickListenerImpl2 Onclick2 = null;
        OnClickListenerImpl3 Onclick3 = null;
        HeaderViewModel ViewModel = this.viewModel;
        HeaderViewController.Onclick clickHandler = this.clickHandler;
        // 29 is 1|4|8|16, every bit that can change text. Example: a change with fieldId 62 leaves
        // dirtyFlags at 4; 4 & 21 is 4, so the subject is read again, while 4 & 25 is 0, so
        // subtitleView keeps its text.
        if ((dirtyFlags & 29L) != 0L) {
            // With a null view model both strings stay null, and that null is what setText
            // receives below.
            if ((dirtyFlags & 21L) != 0L && ViewModel != null) {
                viewModelA = ViewModel.getSubject();
            }

            if ((dirtyFlags & 25L) != 0L && ViewModel != null) {
                viewModelB = ViewModel.getDescription();
            }
        }

        // 18 is 2|16. Each listener is created on first use and kept in its field, then pointed at
        // the current handler, so a new handler reuses the same four objects.
        if ((dirtyFlags & 18L) != 0L && clickHandler != null) {
            OnClickListenerImpl listener;
            if (this.firstClickListener == null) {
                listener = new OnClickListenerImpl();
                this.firstClickListener = listener;
            } else {
                listener = this.firstClickListener;
            }

            Onclick = listener.setHandler(clickHandler);
            OnClickListenerImpl1 listener1;
            if (this.secondClickListener == null) {
                listener1 = new OnClickListenerImpl1();
                this.secondClickListener = listener1;
            } else {
                listener1 = this.secondClickListener;
            }

            Onclick1 = listener1.setHandler(clickHandler);
            OnClickListenerImpl2 listener2;
            if (this.thirdClickListener == null) {
                listener2 = new OnClickListenerImpl2();
                this.thirdClickListener = listener2;
            } else {
                listener2 = this.thirdClickListener;
            }

            Onclick2 = listener2.setHandler(clickHandler);
            OnClickListenerImpl3 listener3;
            if (this.fourthClickListener == null) {
                listener3 = new OnClickListenerImpl3();
                this.fourthClickListener = listener3;
            } else {
                listener3 = this.fourthClickListener;
            }

            Onclick3 = listener3.setHandler(clickHandler);
        }

        // If the handler was null the four locals are still null here, so each view loses its
        // listener. Routing: imageView to onCloseClick, subtitleView to onDescriptionClick,
        // actionView to onSaveClick, nameView to onTitleClick.
        if ((dirtyFlags & 18L) != 0L) {
            this.imageView.setOnClickListener(Onclick1);
            this.subtitleView.setOnClickListener(Onclick);
            this.actionView.setOnClickListener(Onclick3);
            this.nameView.setOnClickListener(Onclick2);
        }

        // The subject fills both titleView and nameView, so both always show the same text.
        if ((dirtyFlags & 21L) != 0L) {
            TextViewBindingAdapter.setText(this.titleView, viewModelA);
            TextViewBindingAdapter.setText(this.nameView, viewModelA);
        }

        if ((dirtyFlags & 25L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleView, viewModelB);
        }

    }

    /**
     * Accepts only a root whose tag is this layout's marker string; any other view, untagged ones
     * included, throws before any view is cast.
     */
    public static WorkItemInsertionHeaderBinding bind(View view, DataBindingComponent component) {
        if (!"layout/work_item_insertion_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new WorkItemInsertionHeaderBinding(component, view);
        }
    }

    /**
     * Each field holds one listener for the life of the binding, filled lazily in executeBindings.
     */
    private OnClickListenerImpl firstClickListener;
    private OnClickListenerImpl1 secondClickListener;
    private OnClickListenerImpl2 thirdClickListener;
    private OnClickListenerImpl3 fourthClickListener;

    public static class OnClickListenerImpl3 implements View.OnClickListener {
        private HeaderViewController.Onclick handler;

        /**
         * Returns null for a null handler, so executeBindings() never attaches a listener whose handler is null.
         */
        public OnClickListenerImpl3 setHandler(HeaderViewController.Onclick value) {
            this.handler = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Calls the handler from the last bind; executeBindings attaches this listener only
            // while that handler is non-null.
            this.handler.onSaveClick(view);
        }
    }

    public static class OnClickListenerImpl2 implements View.OnClickListener {
        private HeaderViewController.Onclick handler;

        public OnClickListenerImpl2 setHandler(HeaderViewController.Onclick value) {
            this.handler = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Forwards nameView clicks to onTitleClick.
            this.handler.onTitleClick(view);
        }
    }

    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private HeaderViewController.Onclick handler;

        public OnClickListenerImpl1 setHandler(HeaderViewController.Onclick value) {
            this.handler = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Forwards imageView clicks to onCloseClick.
            this.handler.onCloseClick(view);
        }
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        private HeaderViewController.Onclick handler;

        public OnClickListenerImpl setHandler(HeaderViewController.Onclick value) {
            this.handler = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Forwards subtitleView clicks to onDescriptionClick.
            this.handler.onDescriptionClick(view);
        }
    }

    static {
        sIncludes = null;
        // Ids 6 to 10 are views with no binding expression; each number is the index the
        // constructor reads.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbarlayout, 6);
        sViewsWithIds.put(R.id.cl_expended, 7);
        sViewsWithIds.put(R.id.view_cut_line, 8);
        sViewsWithIds.put(R.id.tv_description_divider, 9);
        sViewsWithIds.put(R.id.toolbar, 10);
    }
}
