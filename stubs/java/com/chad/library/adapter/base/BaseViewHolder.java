// Stands in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): the base of the adapters' view holders.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }
}
