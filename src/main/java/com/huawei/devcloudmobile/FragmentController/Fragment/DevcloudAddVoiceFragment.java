package com.huawei.devcloudmobile.FragmentController.Fragment;

/**
 * 录音页；录音附件由AddVoiceAttachmentFragment实现，此类沿用其页面。
 */
public class DevcloudAddVoiceFragment extends AddVoiceAttachmentFragment {
}
