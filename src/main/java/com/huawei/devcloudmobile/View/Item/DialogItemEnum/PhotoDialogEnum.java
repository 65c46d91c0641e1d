/*
 * Lists the choices of a photo dialog: take a picture, pick from the album, add a recording and
 * choose a file. Each constant pairs an icon value with a text value, and callers read them
 * through the two getters.
 */
package com.huawei.devcloudmobile.View.Item.DialogItemEnum;

import com.huawei.devcloudmobile.R;

/**
 * 对话框显示的枚举类
 *
 */

public enum PhotoDialogEnum {

    TAKE_PICTURE(R.mipmap.devcloud_dialog_camera, R.string.devcloud_take_picture),

    GET_PICTURE(R.mipmap.devcloud_dialog_album, R.string.devcloud_get_picture_from_album),

    /**
     * ADD_VOICE uses the same icon value as GET_FILE, so the two rows differ only by their text.
     */
    ADD_VOICE(R.mipmap.devcloud_dialog_document, R.string.add_record),

    GET_FILE(R.mipmap.devcloud_dialog_document, R.string.choose_files);


    private int textRes;

    private int iconRes;

    /**
     * The icon comes first and the text second, which is the reverse of the field order, so keep
     * this order when adding constants.
     */
    PhotoDialogEnum(int image, int textView) {
        this.iconRes = image;
        this.textRes = textView;
    }

    public int getTextRes() {
        return textRes;
    }


    public int getIconRes() {
        return iconRes;
    }
}
