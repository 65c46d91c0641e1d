/*
 * A LinearLayoutManager with three constructors passed straight to the parent, and one change:
 * layout passes catch IndexOutOfBoundsException.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {
  public RecyclerViewNoBugLinearLayoutManager(Context context) {
    super(context);
  }

  public RecyclerViewNoBugLinearLayoutManager(Context context, int orientation,
      boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  public RecyclerViewNoBugLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Any IndexOutOfBoundsException thrown during the base layout pass is printed and swallowed, so
   * that pass ends early instead of propagating the exception.
   */
  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    try {
      super.onLayoutChildren(recycler, state);
    } catch (IndexOutOfBoundsException e) {
      e.printStackTrace();
    }
  }
}
