/*
 * Base for a controller that inflates one data-binding layout, exposes its root view and passes
 * typed data to a subclass. attachTo or createView must be called once to inflate, and both then
 * hand the binding to onBindingCreated. setData forwards later non-null values to onDataChanged.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewController<T> {
    private T data;

    private ViewDataBinding binding;

    private View rootView;

    private Context context;

    public ViewController(Context context) {
        this.context = context;
    }

    public void attachTo(ViewGroup viewGroup) {
        inflate(viewGroup);
        viewGroup.addView(rootView);

        onBindingCreated(binding);
    }

    /**
     * The group serves only as parent for layout params; the caller adds getRootView() itself.
     */
    public void createView(ViewGroup viewGroup) {
        inflate(viewGroup);

        onBindingCreated(binding);
    }

    protected abstract void onBindingCreated(ViewDataBinding binding);

    protected abstract int getLayoutId();

    protected abstract void onDataChanged(T newData);

    private void inflate(ViewGroup viewGroup) {
        int id = getLayoutId();
        // Rejects a non-positive layout id and a second inflation, so each controller owns exactly
        // one view. The layout must be a data-binding layout, since the root is read straight from
        // the binding.
        if (id <= 0) {
            throw new IllegalStateException("Please check your layout id in resLayoutId() method");
        }

        if (rootView != null) {
            throw new IllegalStateException("a viewController can't attachRoot twice");
        }

        binding = DataBindingUtil.inflate(LayoutInflater.from(context), id, viewGroup, false);
        rootView = binding.getRoot();
    }


    public void setData(T data) {
        this.data = data;

        // Passing null clears the stored data without calling onDataChanged.
        if (this.data != null) {
            onDataChanged(data);
        }
    }

    public Context getContext() {
        return context;
    }

    public View getRootView() {
        return rootView;
    }

    public T getData() {
        return data;
    }
}
