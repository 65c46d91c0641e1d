/*
 * Backs the pipeline detail list, where stage rows (item type 0) and task rows (item type 1) share
 * one RecyclerView. getItemView inflates each row through data binding and stores the binding in
 * the view's tag. BindingViewHolder reads the binding back from that tag, and bindItem sets the
 * matching view model on it. Task rows in status 3 or 7 get a spinning icon. A tap on a task's
 * badge is passed to the OnClickListener set by the owner.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.databinding.PipelineStageItemBinding;
import com.huawei.devcloudmobile.databinding.PipelineTaskItemBinding;

import java.util.List;

public class PipelineRecyclerAdapter extends BaseMultiItemQuickAdapter {
    /**
     * One Animation, loaded once per adapter and shared by every spinning task icon.
     */
    private Animation rotateAnimation;
    private OnClickListener clickListener;

    /**
     * Must be set before a task badge is tapped, because the click handler calls the listener
     * without a null check.
     */
    void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    PipelineRecyclerAdapter(List data) {
        super(data);
        // These type ids must match what getItemType returns on the items.
        // PipelineStageItemViewModel returns 0.
        addItemType(0, R.layout.pipeline_stage_item);
        addItemType(1, R.layout.pipeline_task_item);
        initAnimation();
    }

    private void initAnimation() {
        rotateAnimation = android.view.animation.AnimationUtils.loadAnimation(DevCloudApp.getInstance(), R.anim.rotating_anim);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem((BindingViewHolder) helper, (MultiItemEntity) item);
    }

    protected void bindItem(BindingViewHolder holder, final MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case 0:
                final PipelineStageItemBinding stageBinding = (PipelineStageItemBinding) holder.getBinding();
                stageBinding.setViewModel((PipelineStageItemViewModel) item);
                stageBinding.executePendingBindings();
                break;
            case 1:
                final PipelineTaskItemBinding taskBinding = (PipelineTaskItemBinding) holder.getBinding();
                taskBinding.setViewModel((PipelineTaskItemViewModel) item);
                taskBinding.executePendingBindings();

                PipelineTaskItemViewModel taskItem = (PipelineTaskItemViewModel) item;
                // The animation is started only when the icon has none, so rebinding an icon that
                // is already spinning does not restart it. For other statuses the animation is
                // cleared, so a recycled view stops spinning.
                if (taskItem.getStatus() == 3 || taskItem.getStatus() == 7) {
                    if (taskBinding.icon.getAnimation() == null) {
                        taskBinding.icon.startAnimation(rotateAnimation);
                    }
                } else {
                    taskBinding.icon.clearAnimation();
                }
                // The listener is set again on each bind, so it captures the item now in this row
                // and not the item it held before it was recycled.
                taskBinding.tvBadge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onTaskClick((PipelineTaskItemViewModel) item);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        // Falls back to plain inflation when the layout is not a data-binding layout, in which
        // case inflate returns null. Such rows get no binding tag, and getBinding returns null for
        // them.
        ViewDataBinding binding = DataBindingUtil.inflate(mLayoutInflater, layoutResId, parent, false);
        if (binding == null) {
            return super.getItemView(layoutResId, parent);
        }
        View view = binding.getRoot();
        // This tag is how BindingViewHolder.getBinding finds the binding, so both places must use
        // the same id.
        view.setTag(R.id.BaseQuickAdapter_databinding_support, binding);
        return view;
    }

    public class BindingViewHolder extends BaseViewHolder {

        public BindingViewHolder(View view) {
            super(view);
        }

        public ViewDataBinding getBinding() {
            //noinspection ConstantConditions
            return (ViewDataBinding) itemView.getTag(R.id.BaseQuickAdapter_databinding_support);
        }
    }

    public interface OnClickListener {
        void onTaskClick(PipelineTaskItemViewModel task);
    }
}
