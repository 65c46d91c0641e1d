/*
 * An ImageView that draws its image clipped to a rounded rectangle with 10 dp corners. onDraw
 * first fills the whole canvas with the devcloud_white color, then clips to the rounded path
 * before ImageView draws. The corners outside the path therefore show that color.
 */
package com.huawei.devcloudmobile.View.Component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;

/*
 *<p>Description: 图片圆角处理</p>
 */

public class UpRoundImageView extends ImageView {
    private float radius = 10.0f;
    private float[] radii;

    public UpRoundImageView(Context context) {
        super(context);
    }

    public UpRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    {
        // The initializer runs for all three constructors and scales by the application's display
        // density, e.g. 10 × 3.0 = 30 px.
        radius = 10.0f;
        radius = radius * DevCloudApp.getInstance().getResources().getDisplayMetrics().density;
        // Eight values form x/y radius pairs for the four corners, so every corner is rounded
        // equally.
        radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        RectF rect = new RectF(0, 0, w, h);
        // The path follows the view's current size on every draw, so resizing is handled without
        // extra code.
        path.addRoundRect(rect, radii, Path.Direction.CCW);
        canvas.drawColor(getResources().getColor(R.color.devcloud_white));
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
