/*
 * Binding model for one tag chip: it gives the view its text, a text color and a background
 * drawable, both picked from the tag's type. Type -1 gets the default text color and background 0.
 * Any other type gets white text; types 1 to 9 get their matching background, and every other
 * value gets background 8. Colors and drawables are fetched from the application instance on each
 * getter call.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment.workItemDetail.detail;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.drawable.Drawable;

import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;

public class TagItemViewModule extends BaseObservable {
    private String text;
    private int type;
    private int colorIndex;
    public TagItemViewModule(String text,int type,int colorIndex)
    {
        this.text = text;
        this.type = type;
        this.colorIndex = colorIndex;
    }

    @Bindable
    public int getTextColor(){
        int textColor;

        if(type == -1)
        {
            textColor = R.color.default_text_col;
        }else
        {
            textColor = R.color.white;
        }
        // Resolved through the application instance, so no view context is needed.
        return DevCloudApp.getInstance().getResources().getColor(textColor);
    }

    @Bindable
    public String getText(){
        return text;
    }

    @Bindable
    public Drawable getBackground() {
        int drawableId;
        switch (type)
        {
            case -1:
                drawableId = R.drawable.tag_color_bg_0;
                break;
            case 1:
                drawableId = R.drawable.tag_color_bg_1;
                break;
            case 2:
                drawableId = R.drawable.tag_color_bg_2;
                break;
            case 3:
                drawableId = R.drawable.tag_color_bg_3;
                break;
            case 4:
                drawableId = R.drawable.tag_color_bg_4;
                break;
            case 5:
                drawableId = R.drawable.tag_color_bg_5;
                break;
            case 6:
                drawableId = R.drawable.tag_color_bg_6;
                break;
            case 7:
                drawableId = R.drawable.tag_color_bg_7;
                break;
            case 8:
                drawableId = R.drawable.tag_color_bg_8;
                break;
            case 9:
                drawableId = R.drawable.tag_color_bg_9;
                break;
            // Types outside -1 and 1 to 9, 0 included, fall back to the type 8 drawable.
            default:
                drawableId = R.drawable.tag_color_bg_8;
                break;
        }
        return DevCloudApp.getInstance().getResources().getDrawable(drawableId);
    }
}
