/*
 * Binds the pipeline detail screen to a PipelineInfoItemViewModel and fills its header texts,
 * trigger, branch, build number, times, status text, background and icons. Each observed property
 * has its own bit in mDirtyFlags, set by onChangePipelineInfo. Bit 1 (model replaced or all
 * properties changed) and bit 0x10000 (invalidateAll) are part of every mask. executeBindings
 * snapshots the bits, calls only the getters whose mask is hit, then pushes each value to its
 * views through TextViewBindingAdapter or the static PipelineInfoItemViewModel helpers. The many
 * views without expressions are only looked up and exposed as fields for the screen's own code.
 */
package com.huawei.devcloudmobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.pipelineDetail.PipelineInfoItemViewModel;
import com.huawei.devcloudmobile.R;

public class PipelineDetailBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-to-slot map for the 23 views reached by id, in slots 16 to 38. Several fields are named
     * differently from their ids: pipeline_detail_header is flHeader, rl_header2 is llHeader2,
     * tv_task_name is tvTaskTitle and pipeline_detail_footer is rlFooter.
     */
    private static final SparseIntArray sViewsWithIds;
    public final ImageView ivBack;
    public final ImageView ivBack2;
    public final ImageView ivCheck;
    public final ImageView ivCreator;
    public final ImageView ivDivider;
    public final ImageView ivFlag;
    public final ImageView ivHistory;
    public final ImageView ivLeftIcon;
    public final ImageView ivMaskBottom;
    public final ImageView ivMaskTop;
    public final ImageView ivParam;
    public final ImageView ivProject;
    public final ImageView ivShare;
    public final ImageView ivStatusIcon;
    /**
     * Bits 1 to 0x8000 stand for the whole model and one property each, and 0x10000 is the
     * full-refresh bit. Bits from 0x20000 up are set only on the local copy inside
     * executeBindings.
     */
    private long mDirtyFlags;
    private PipelineInfoItemViewModel mViewModel;
    /**
     * Root FrameLayout in slot 0; the binding only clears its tag.
     */
    private final FrameLayout mboundView0;
    public final RelativeLayout rlFooter;
    public final FrameLayout flHeader;
    public final RecyclerView recycler;
    public final View recyclerShadow;
    public final RelativeLayout rlHeader1;
    public final LinearLayout llHeader2;
    public final RelativeLayout rlList;
    public final RelativeLayout rlLog;
    public final RelativeLayout rlRecyclerContainer;
    public final RelativeLayout rlWebviewContainer;
    public final TextView tvCreator;
    public final TextView tvDescription;
    public final TextView tvHeader1;
    public final TextView tvHeader2;
    public final TextView tvHeader3;
    public final TextView tvNoStage;
    public final TextView tvPipelineName;
    public final TextView tvStatus;
    public final TextView tvSubtitle;
    public final TextView tvTaskTime;
    public final TextView tvTaskTitle;
    /**
     * Unlike the other texts it is private, and it is set only from executeBindings: its text
     * comes from getDuration and its visibility from canRerun.
     */
    private final TextView tvTime;
    public final WebView webview;
    public final View webviewShadow;

    /**
     * Accepts only a root tagged for this layout; any other tag, null included, throws.
     */
    public static PipelineDetailBinding bind(View view, DataBindingComponent dataBindingComponent) {
        if ("layout/pipeline_detail_0".equals(view.getTag())) {
            return new PipelineDetailBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10000 lies in every mask of executeBindings, so the next pass reads every getter
            // and sets every bound view.
            this.mDirtyFlags = 65536;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_no_stage, 16);
        sViewsWithIds.put(R.id.rl_list, 17);
        sViewsWithIds.put(R.id.rl_recycler_container, 18);
        sViewsWithIds.put(R.id.recycler_shadow, 19);
        sViewsWithIds.put(R.id.recycler, 20);
        sViewsWithIds.put(R.id.iv_mask_top, 21);
        sViewsWithIds.put(R.id.iv_mask_bottom, 22);
        sViewsWithIds.put(R.id.pipeline_detail_header, 23);
        sViewsWithIds.put(R.id.rl_header1, 24);
        sViewsWithIds.put(R.id.iv_back, 25);
        sViewsWithIds.put(R.id.iv_creator, 26);
        sViewsWithIds.put(R.id.iv_project, 27);
        sViewsWithIds.put(R.id.rl_header2, 28);
        sViewsWithIds.put(R.id.iv_back2, 29);
        sViewsWithIds.put(R.id.tv_task_name, 30);
        sViewsWithIds.put(R.id.pipeline_detail_footer, 31);
        sViewsWithIds.put(R.id.iv_history, 32);
        sViewsWithIds.put(R.id.iv_param, 33);
        sViewsWithIds.put(R.id.iv_share, 34);
        sViewsWithIds.put(R.id.rl_log, 35);
        sViewsWithIds.put(R.id.rl_webview_container, 36);
        sViewsWithIds.put(R.id.webview, 37);
        sViewsWithIds.put(R.id.webview_shadow, 38);
    }

    public PipelineDetailBinding(DataBindingComponent dataBindingComponent, View view) {
        // One observed local field: the view model in slot 0.
        super(dataBindingComponent, view, 1);
        this.mDirtyFlags = -1;
        // The array has 39 slots. Slots 0 to 15 hold views with binding expressions, which are
        // found by tag and then untagged, and slots 16 to 38 come from sViewsWithIds.
        Object[] bindings = mapBindings(dataBindingComponent, view, 39, sIncludes, sViewsWithIds);
        this.ivBack = (ImageView) bindings[25];
        this.ivBack2 = (ImageView) bindings[29];
        this.ivCheck = (ImageView) bindings[1];
        this.ivCheck.setTag(null);
        this.ivCreator = (ImageView) bindings[26];
        this.ivDivider = (ImageView) bindings[3];
        this.ivDivider.setTag(null);
        this.ivFlag = (ImageView) bindings[15];
        this.ivFlag.setTag(null);
        this.ivHistory = (ImageView) bindings[32];
        this.ivLeftIcon = (ImageView) bindings[14];
        this.ivLeftIcon.setTag(null);
        this.ivMaskBottom = (ImageView) bindings[22];
        this.ivMaskTop = (ImageView) bindings[21];
        this.ivParam = (ImageView) bindings[33];
        this.ivProject = (ImageView) bindings[27];
        this.ivShare = (ImageView) bindings[34];
        this.ivStatusIcon = (ImageView) bindings[13];
        this.ivStatusIcon.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rlFooter = (RelativeLayout) bindings[31];
        this.flHeader = (FrameLayout) bindings[23];
        this.recycler = (RecyclerView) bindings[20];
        this.recyclerShadow = (View) bindings[19];
        this.rlHeader1 = (RelativeLayout) bindings[24];
        this.llHeader2 = (LinearLayout) bindings[28];
        this.rlList = (RelativeLayout) bindings[17];
        this.rlLog = (RelativeLayout) bindings[35];
        this.rlRecyclerContainer = (RelativeLayout) bindings[18];
        this.rlWebviewContainer = (RelativeLayout) bindings[36];
        this.tvCreator = (TextView) bindings[5];
        this.tvCreator.setTag(null);
        this.tvDescription = (TextView) bindings[2];
        this.tvDescription.setTag(null);
        this.tvHeader1 = (TextView) bindings[7];
        this.tvHeader1.setTag(null);
        this.tvHeader2 = (TextView) bindings[11];
        this.tvHeader2.setTag(null);
        this.tvHeader3 = (TextView) bindings[12];
        this.tvHeader3.setTag(null);
        this.tvNoStage = (TextView) bindings[16];
        this.tvPipelineName = (TextView) bindings[9];
        this.tvPipelineName.setTag(null);
        this.tvStatus = (TextView) bindings[10];
        this.tvStatus.setTag(null);
        this.tvSubtitle = (TextView) bindings[8];
        this.tvSubtitle.setTag(null);
        this.tvTaskTime = (TextView) bindings[4];
        this.tvTaskTime.setTag(null);
        this.tvTaskTitle = (TextView) bindings[30];
        this.tvTime = (TextView) bindings[6];
        this.tvTime.setTag(null);
        this.webview = (WebView) bindings[37];
        this.webviewShadow = (View) bindings[38];
        setRootTag(view);
        // Stays last so that the first scheduled pass runs only after every field is assigned.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangePipelineInfo((PipelineInfoItemViewModel) object, fieldId);
            default:
                return false;
        }
    }

    // Marks the dirty bit of the view model property that changed.
    private boolean onChangePipelineInfo(PipelineInfoItemViewModel pipelineInfoItemViewModel, int fieldId) {
        // Each property id sets the bit that, together with 0x10001, forms the mask of its views
        // in executeBindings. For example, id 17 sets 128, and the mask 0x10081 then rebinds
        // tvTime's text. Id 0 sets bit 1, which every mask contains; unknown ids return false and
        // cause no rebind.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            case 10:
                synchronized (this) {
                    this.mDirtyFlags |= 8;
                }
                return true;
            case 16:
                synchronized (this) {
                    this.mDirtyFlags |= 512;
                }
                return true;
            case 17:
                synchronized (this) {
                    this.mDirtyFlags |= 128;
                }
                return true;
            case 23:
                synchronized (this) {
                    this.mDirtyFlags |= 16384;
                }
                return true;
            case 24:
                synchronized (this) {
                    this.mDirtyFlags |= 8192;
                }
                return true;
            case 25:
                synchronized (this) {
                    this.mDirtyFlags |= 64;
                }
                return true;
            case 36:
                synchronized (this) {
                    this.mDirtyFlags |= 256;
                }
                return true;
            case 47:
                synchronized (this) {
                    this.mDirtyFlags |= 1024;
                }
                return true;
            case 53:
                synchronized (this) {
                    this.mDirtyFlags |= 16;
                }
                return true;
            case 54:
                synchronized (this) {
                    this.mDirtyFlags |= 2;
                }
                return true;
            case 57:
                synchronized (this) {
                    this.mDirtyFlags |= 4;
                }
                return true;
            case 58:
                synchronized (this) {
                    this.mDirtyFlags |= 4096;
                }
                return true;
            case 59:
                synchronized (this) {
                    this.mDirtyFlags |= 2048;
                }
                return true;
            case 69:
                synchronized (this) {
                    this.mDirtyFlags |= 32;
                }
                return true;
            case 71:
                synchronized (this) {
                    this.mDirtyFlags |= 32768;
                }
                return true;
            default:
                return false;
        }
    }

    public void setViewModel(PipelineInfoItemViewModel pipelineInfoItemViewModel) {
        // Moves the listener to the new model before storing it. With null, the next pass sets
        // texts to null, icon ids to 0 and visibilities to 0.
        updateRegistration(0, pipelineInfoItemViewModel);
        this.mViewModel = pipelineInfoItemViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // Announces property id 41 on this binding to its own listeners, then schedules a pass.
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taken and cleared under the lock, so a change made during the pass sets new bits and
            // causes another pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        int detailVisibility = 0;
        String headerText = null;
        String time = null;
        String pipelineName = null;
        String status = null;
        PipelineInfoItemViewModel pipelineInfoItemViewModel = this.mViewModel;
        int flag = 0;
        int statusVisibility = 0;
        int statusIcon = 0;
        int leftIcon = 0;
        String description = null;
        String subtitle = null;
        String taskTime;
        int descriptionVisibility;
        Drawable statusDrawable;
        int checkState;
        // 0x1ffff covers all seventeen tracked bits; only the bits above them, set further down,
        // fall outside.
        if ((0x1ffffL & dirtyFlags) != 0) {
            // Each getter runs only when its mask is hit and the model is non-null. Otherwise the
            // value stays null or 0, and that default is what the view receives if its mask is
            // hit, as happens with a null model.
            if ((0x10005L & dirtyFlags) != 0 && pipelineInfoItemViewModel != null) {
                checkState = pipelineInfoItemViewModel.getStatusIcon();
            } else {
                checkState = 0;
            }
            if ((0x10101L & dirtyFlags) != 0 && pipelineInfoItemViewModel != null) {
                // headerText holds getPipelineName and feeds three header texts; pipelineName
                // further down holds getTrigger and feeds tvPipelineName.
                headerText = pipelineInfoItemViewModel.getPipelineName();
            } else {
                headerText = null;
            }
            if ((0x10081L & dirtyFlags) != 0 && pipelineInfoItemViewModel != null) {
                time = pipelineInfoItemViewModel.getDuration();
            } else {
                time = null;
            }
            if ((0x10401L & dirtyFlags) != 0 && pipelineInfoItemViewModel != null) {
                pipelineName = pipelineInfoItemViewModel.getTrigger();
            } else {
                pipelineName = null;
            }
            if ((0x10801L & dirtyFlags) != 0 && pipelineInfoItemViewModel != null) {
                status = pipelineInfoItemViewModel.getStatusText();
            } else {
                status = null;
            }
            if ((0x11001L & dirtyFlags) != 0 && pipelineInfoItemViewModel != null) {
                statusDrawable = pipelineInfoItemViewModel.getStatusBackground();
            } else {
                statusDrawable = null;
            }
            // canOpenDetail decides tvDescription's visibility: true gives VISIBLE and false gives
            // GONE. A null Boolean from a null model leaves 0, which equals VISIBLE.
            if ((0x10011L & dirtyFlags) != 0) {
                Boolean descriptionVisible;
                if (pipelineInfoItemViewModel != null) {
                    descriptionVisible = pipelineInfoItemViewModel.canOpenDetail();
                } else {
                    descriptionVisible = null;
                }
                if ((0x10011L & dirtyFlags) != 0) {
                    if (descriptionVisible != null && descriptionVisible) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                if (descriptionVisible != null) {
                    descriptionVisibility = descriptionVisible ? View.VISIBLE : View.GONE;
                } else {
                    descriptionVisibility = 0;
                }
            } else {
                descriptionVisibility = 0;
            }
            if ((0x18001L & dirtyFlags) != 0 && pipelineInfoItemViewModel != null) {
                flag = pipelineInfoItemViewModel.getWatchIcon();
            }
            // isNotAborted drives the visibility of both ivCheck and tvStatus, with the same
            // null-to-0 rule.
            if ((0x10003L & dirtyFlags) != 0) {
                Boolean statusVisible;
                if (pipelineInfoItemViewModel != null) {
                    statusVisible = pipelineInfoItemViewModel.isNotAborted();
                } else {
                    statusVisible = null;
                }
                if ((0x10003L & dirtyFlags) != 0) {
                    if (statusVisible != null && statusVisible) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
                if (statusVisible != null) {
                    statusVisibility = statusVisible ? View.VISIBLE : View.GONE;
                }
            }
            if ((0x12001L & dirtyFlags) != 0 && pipelineInfoItemViewModel != null) {
                statusIcon = pipelineInfoItemViewModel.getActionIconSmall();
            }
            if ((0x14001L & dirtyFlags) != 0 && pipelineInfoItemViewModel != null) {
                leftIcon = pipelineInfoItemViewModel.getActionIcon();
            }
            if ((0x10009L & dirtyFlags) != 0 && pipelineInfoItemViewModel != null) {
                description = pipelineInfoItemViewModel.getBuildNumber();
            }
            // detailHidden holds canRerun and is inverted. True hides ivDivider, tvTime, tvCreator
            // and tvTaskTime with GONE; false or null leaves them visible.
            if ((0x10021L & dirtyFlags) != 0) {
                Boolean detailHidden;
                if (pipelineInfoItemViewModel != null) {
                    detailHidden = pipelineInfoItemViewModel.canRerun();
                } else {
                    detailHidden = null;
                }
                if ((0x10021L & dirtyFlags) != 0) {
                    if (detailHidden != null && detailHidden) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                if (detailHidden != null) {
                    detailVisibility = detailHidden ? View.GONE : View.VISIBLE;
                }
            }
            if ((0x10201L & dirtyFlags) != 0 && pipelineInfoItemViewModel != null) {
                subtitle = pipelineInfoItemViewModel.getBranch();
            }
            if ((0x10041L & dirtyFlags) != 0 && pipelineInfoItemViewModel != null) {
                taskTime = pipelineInfoItemViewModel.getTime();
            } else {
                taskTime = null;
            }
        } else {
            // No tracked bit is set, so defaults are assigned, and every setter mask below misses.
            descriptionVisibility = 0;
            taskTime = null;
            description = null;
            leftIcon = 0;
            statusIcon = 0;
            statusVisibility = 0;
            flag = 0;
            statusDrawable = null;
            subtitle = null;
            checkState = 0;
            detailVisibility = 0;
        }
        // Example: a canRerun change, id 69, sets bit 32. 0x10021 & 32 is nonzero, so the four
        // visibilities are set, while masks such as 0x10041 give zero and those views are left as
        // they are.
        if ((0x10021L & dirtyFlags) != 0) {
            this.ivDivider.setVisibility(detailVisibility);
            this.tvTime.setVisibility(detailVisibility);
            this.tvCreator.setVisibility(detailVisibility);
            this.tvTaskTime.setVisibility(detailVisibility);
        }
        if ((0x14001L & dirtyFlags) != 0) {
            PipelineInfoItemViewModel.bindImageUnlessLocked(this.ivLeftIcon, leftIcon);
        }
        if ((0x12001L & dirtyFlags) != 0) {
            PipelineInfoItemViewModel.bindSmallImageUnlessLocked(this.ivStatusIcon, statusIcon);
        }
        // ivCheck takes its visibility here and its icon below from different bits, 2 and 4, so
        // either one can change without the other.
        if ((0x10003L & dirtyFlags) != 0) {
            this.ivCheck.setVisibility(statusVisibility);
            this.tvStatus.setVisibility(statusVisibility);
        }
        if ((0x10005L & dirtyFlags) != 0) {
            PipelineInfoItemViewModel.bindIcon(this.ivCheck, checkState);
        }
        if ((0x18001L & dirtyFlags) != 0) {
            PipelineInfoItemViewModel.bindImage(this.ivFlag, flag);
        }
        if ((0x10081L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.tvTime, time);
        }
        if ((0x10201L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.tvSubtitle, subtitle);
        }
        if ((0x10041L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.tvTaskTime, taskTime);
        }
        if ((0x10101L & dirtyFlags) != 0) {
            // One name feeds all three headers, so a change to property 36 (bit 256) updates them
            // together.
            TextViewBindingAdapter.setText(this.tvHeader1, headerText);
            TextViewBindingAdapter.setText(this.tvHeader2, headerText);
            TextViewBindingAdapter.setText(this.tvHeader3, headerText);
        }
        if ((0x10009L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.tvDescription, description);
        }
        if ((0x10011L & dirtyFlags) != 0) {
            this.tvDescription.setVisibility(descriptionVisibility);
        }
        if ((0x10401L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.tvPipelineName, pipelineName);
        }
        // tvStatus takes its text, background and visibility from three separate bits: 2048, 4096
        // and 2.
        if ((0x10801L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.tvStatus, status);
        }
        if ((0x11001L & dirtyFlags) != 0) {
            PipelineInfoItemViewModel.bindBackground(this.tvStatus, statusDrawable);
        }
    }
}
