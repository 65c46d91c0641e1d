/*
 * Binds each attachment item to a list cell and turns taps on the cell into calls on one
 * OnItemClickListener. bindItem first pushes the item into the generated binding, then sets the
 * preview image, wires the click, long-click, delete and re-upload handlers, and finally chooses
 * which overlays to show from the item's upload and download states. Deletion goes through a
 * confirmation dialog before the listener is told. Each handler maps the holder's adapter position
 * back to a data index by subtracting the header count, so taps on the header never reach the
 * listener.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.attachment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.AttachmentLoadingView;
import com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.DataBindingAdapter;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog;
import com.huawei.devcloudmobile.databinding.WorkItemDetailAttachmentListCellBinding;

public class AttachmentRecyclerAdapter extends DataBindingAdapter<AttachmentItemViewModel, DataBindingAdapter.BindingViewHolder> {
    private OnItemClickListener listener;
    /**
     * A single loading view serves every cell. Because a view can have only one parent, it is
     * added only while it has no parent.
     */
    private View loadingView = new AttachmentLoadingView(DevCloudApp.getInstance());


    public interface OnItemClickListener {
        void onItemClick(AttachmentItemViewModel itemModel);

        void onItemDeleteClick(AttachmentItemViewModel itemModel);

        void onItemReUploadClick(AttachmentItemViewModel itemModel);

        /**
         * Carries no item; it only signals that some cell was long-pressed.
         */
        void onItemLongClick();
    }

    AttachmentRecyclerAdapter(int layoutResId) {
        super(layoutResId);
    }


    /**
     * Must be set before the user can tap a cell, since every handler calls the listener directly.
     */
    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BindingViewHolder holder, AttachmentItemViewModel item) {
        bindItem(holder, item);
    }

    protected void bindItem(final BindingViewHolder holder, AttachmentItemViewModel item) {
        WorkItemDetailAttachmentListCellBinding binding = (WorkItemDetailAttachmentListCellBinding) holder.getBinding();
        binding.setAttachment(item);
        // Applies the bound values right away, so they are in place before the manual image and
        // visibility changes below.
        binding.executePendingBindings();
        // Items with a preview path get the picture loaded into the status image and a picture
        // badge; others hide the badge.
        if (!TextUtils.isEmpty(item.getPreviewPath())) {
            Glide.with(mContext).load(item.getPreviewPath()).into(binding.ivStatus);
            binding.ivPicIcon.setVisibility(View.VISIBLE);
        } else {
            binding.ivPicIcon.setVisibility(View.GONE);
        }

        // Handlers are reattached on every bind and read the position at tap time, so a recycled
        // holder acts on the item it currently shows.
        binding.ivStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With one header, adapter position 3 maps to item 2; the header itself maps to -1
                // and is ignored.
                int position = holder.getAdapterPosition() - getHeaderLayoutCount();
                if (position >= 0) {
                    AttachmentItemViewModel attachmentItem = (AttachmentItemViewModel) getItem(position);
                    listener.onItemClick(attachmentItem);
                }
            }
        });

        binding.ivStatus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = holder.getAdapterPosition() - getHeaderLayoutCount();
                if (position >= 0) {
                    // The listener is notified before the item is looked up, even if the item
                    // turns out to be null.
                    listener.onItemLongClick();
                    AttachmentItemViewModel attachmentItem = (AttachmentItemViewModel) getItem(position);
                    if (attachmentItem != null) {
                        // The delete control appears only when neither an upload nor a download is
                        // in progress.
                        if (attachmentItem.getUploadState() != AttachmentViewModel
                                .UPLOAD_STATES.DOING && attachmentItem.getDownloadState() !=
                                AttachmentViewModel.DOWNLOAD_STATES.DOING) {
                            binding.ivFailed.setVisibility(View.VISIBLE);
                        }

                    }
                }
                // Returning true consumes the long press, so the plain click handler does not also
                // fire.
                return true;
            }
        });

        binding.ivFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition() - getHeaderLayoutCount();
                if (position >= 0) {
                    AttachmentItemViewModel attachmentItem = (AttachmentItemViewModel) getItem(position);
                    // The delete control asks for confirmation instead of deleting at once.
                    confirmDelete(attachmentItem);
                }
            }
        });

        binding.tvReupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition() - getHeaderLayoutCount();
                if (position >= 0) {
                    AttachmentItemViewModel attachmentItem = (AttachmentItemViewModel) getItem(position);
                    listener.onItemReUploadClick(attachmentItem);
                }
            }
        });

        // An upload or download in progress shows the shared loading view, the mask and the
        // progress text, and hides the failure and re-upload texts.
        if (item.getUploadState() == AttachmentViewModel.UPLOAD_STATES.DOING || item
                .getDownloadState() ==
                AttachmentViewModel.DOWNLOAD_STATES.DOING) {
            if (loadingView.getParent() == null) {
                binding.flContainer.addView(loadingView);
            }
            binding.ivMask.setVisibility(View.VISIBLE);
            binding.tvProgress.setVisibility(View.VISIBLE);
            binding.tvFailed.setVisibility(View.GONE);
            binding.tvReupload.setVisibility(View.GONE);
        } else {
            binding.tvProgress.setVisibility(View.GONE);
            // Removes the shared loading view when this cell no longer needs it.
            if (loadingView.getParent() != null) {
                binding.flContainer.removeView(loadingView);
            }
            // TIMEOUT offers a re-upload; FAILED shows only a warning image on the mask, with no
            // re-upload control.
            if (item.getUploadState() == AttachmentViewModel.UPLOAD_STATES.TIMEOUT) {
                binding.ivMask.setVisibility(View.VISIBLE);
                binding.tvFailed.setVisibility(View.VISIBLE);
                binding.tvReupload.setVisibility(View.VISIBLE);
            } else if (item.getUploadState() == AttachmentViewModel.UPLOAD_STATES.FAILED) {
                binding.ivMask.setVisibility(View.VISIBLE);
                binding.tvFailed.setVisibility(View.GONE);
                binding.tvReupload.setVisibility(View.GONE);
                Glide.with(mContext).load(R.mipmap.workitem_waring).into(binding.ivMask);
            } else {
                binding.ivMask.setVisibility(View.GONE);
                binding.tvFailed.setVisibility(View.GONE);
                binding.tvReupload.setVisibility(View.GONE);

            }

        }


    }

    /**
     * The cancel button only dismisses the dialog. The confirm button tells the listener to delete
     * the item and then dismisses it.
     */
    private void confirmDelete(final AttachmentItemViewModel item) {
        DevCloudDialog dialog = new DevCloudDialog(mContext);
        dialog.setBodyText(mContext.getString(R.string.devcloud_delete_attachment_comfirm));
        dialog.setLeftButton(mContext.getResources().getString(R.string.devcloud_cancle), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }

                });

        dialog.setRightButton(mContext.getString(R.string.devcloud_confirm), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.onItemDeleteClick(item);
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }
}
