/*
 * Hides or shows one view depending on whether the row described by the layout parameters is the
 * last one. Build it with the parameters, attach a view through the chainable setView, then call
 * apply.
 */
package com.huawei.devcloudmobile.View.Item.ItemBuilder;

import android.view.View;

import com.huawei.devcloudmobile.View.Adapter.ListItemAdapter;

/**
 * 根据布局参数切换视图的显示状态
 *
 */
public class DrawableStateChanger {
    private final ListItemAdapter.ItemLayoutParams params;
    private View view;

    public DrawableStateChanger(ListItemAdapter.ItemLayoutParams params){
        this.params = params;
        this.view = null;
    }

    public DrawableStateChanger setView(View view) {
        this.view = view;
        return this;
    }

    public void apply(){
        // Nothing happens until both the parameters and a view are present, so calling apply
        // before setView changes no view.
        if(params == null || view == null){
            return;
        }
        if(params.isLast){
            view.setVisibility(View.GONE);

        } else{
            view.setVisibility(View.VISIBLE);
        }
    }
}
