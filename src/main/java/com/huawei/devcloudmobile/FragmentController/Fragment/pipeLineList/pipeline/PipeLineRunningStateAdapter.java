/*
 * Binds each running-stage view model into its row and spins the row's state icon for result codes
 * 3 and 7. A single rotating animation is loaded once in the constructor, with a linear
 * interpolator for constant speed, and is shared by every row that spins.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.pipeLineList.pipeline;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.chad.library.adapter.base.BaseViewHolder;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.databinding.ItemPipelineRunningStateBinding;

/**
 * 正在运行的流水线结点
 */
public class PipeLineRunningStateAdapter extends DataBindingAdapter {

    private Animation rotateAnimation;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Each item must be a PipeLineRunningStateViewModel and each holder a BindingViewHolder,
        // or the casts throw ClassCastException.
        bindItem((BindingViewHolder) helper, (PipeLineRunningStateViewModel) item);
    }


    public PipeLineRunningStateAdapter(int layoutResId) {
        super(layoutResId);
        initAnimation();
    }

    private void initAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(DevCloudApp.getInstance(), R.anim.rotating_anim);
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnimation.setInterpolator(lir);
    }

    //具体填充数据
    protected void bindItem(PipeLineRunningStateAdapter.BindingViewHolder holder, PipeLineRunningStateViewModel item) {
        ItemPipelineRunningStateBinding binding = (ItemPipelineRunningStateBinding) holder.getBinding();
        binding.setViewModel(item);
        // executePendingBindings applies the view model at once, before the animation check below.
        // For codes 3 and 7 the check toggles: an icon with no animation starts spinning, while an
        // icon that already carries one has it cleared.
        binding.executePendingBindings();
        // 3 为正在执行，7 为等待执行
        if (item.getResultCode() == 3) {
            if (binding.stateIcon.getAnimation() == null) {
                binding.stateIcon.startAnimation(rotateAnimation);
            } else {
                binding.stateIcon.clearAnimation();
            }
        } else if (item.getResultCode() == 7) {
            if (binding.stateIcon.getAnimation() == null) {
                binding.stateIcon.startAnimation(rotateAnimation);
            } else {
                binding.stateIcon.clearAnimation();
            }
        }
    }

    public interface OnClickItemListener {
    }
}
