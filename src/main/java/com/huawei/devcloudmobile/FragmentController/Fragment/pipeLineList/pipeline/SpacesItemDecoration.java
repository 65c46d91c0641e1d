/*
 * Gives every RecyclerView item equal left, right and bottom spacing, and gives top spacing only
 * to the item at adapter position 0.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项间距
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

  private int space;

  public SpacesItemDecoration(int space) {
    this.space = space;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    outRect.left = space;
    outRect.right = space;
    outRect.bottom = space;

    // With space 8, the first item gets 8 above it and every other item gets 0, so each gap
    // between neighbours is 8 rather than 16.
    if (parent.getChildAdapterPosition(view) == 0) {
      outRect.top = space;
    } else {
      outRect.top = 0;
    }
  }
}
