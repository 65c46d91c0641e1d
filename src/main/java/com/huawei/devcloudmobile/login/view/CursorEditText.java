/*
 * An EditText that, right after the superclass constructor runs, uses reflection to point
 * TextView's private cursor drawable resource field at the app's cursor image. All three
 * constructors lead into the three-argument one.
 */
package com.huawei.devcloudmobile.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.lang.reflect.Field;

/**
 * 修改光标颜色的EditText
 *
 */

public class CursorEditText extends EditText {

    public CursorEditText(Context context) {
        this(context, null);
    }

    public CursorEditText(Context context, AttributeSet attrs) {
        // Passing the platform editTextStyle attribute as the default style keeps the normal
        // EditText look when the view is inflated from XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CursorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomCursor(context, attrs);
    }

    private void applyCustomCursor(Context context, AttributeSet attrs) {
        try {
            // If this field is missing on the platform build or cannot be set, the error is only
            // logged and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(this, R.mipmap.ic_cursor);
        } catch (NoSuchFieldException exception) {
            DevCloudLog.error(exception);
        } catch (IllegalAccessException exception) {
            DevCloudLog.error(exception);
        }
    }

}
