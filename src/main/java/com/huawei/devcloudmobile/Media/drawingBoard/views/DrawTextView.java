/*
 * Shows a draggable text label with a delete button; the button appears while the label is touched
 * and hides again one second later. Touches move the view with the finger, clamped to the screen
 * minus a reserved bottom strip of validArea pixels, and report edit, confirm and cancel steps to
 * a DrawTextListener. One Handler runs hideRunnable; showControls cancels it and scheduleHide
 * posts it again.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.devcloudmobile.Media.drawingBoard.listener.DrawTextListener;
import com.huawei.devcloudmobile.Media.shortVideo.cameralibrary.util.ScreenUtils;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.lib.DevCloudLog;

public class DrawTextView extends FrameLayout {
    private final TextView textView;
    private final ImageView deleteButton;
    private float touchDownX,
            touchDownY;
    private int validArea;
    private final Handler handler;
    private DrawTextListener listener;

    public DrawTextView(Context context) {
        this(context, null);
    }

    public DrawTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_drawtext, this);
        textView = findViewById(R.id.tv_draw);
        deleteButton = findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onTextCancel();
                }
            }
        });
        // Handler() binds to the constructing thread's Looper, so the view must be built on a
        // thread that has one, such as the UI thread.
        handler = new Handler();
        // Field initializers run before the constructor body, so hideRunnable is already set here;
        // the controls hide one second after creation.
        handler.postDelayed(hideRunnable, 1000);
    }

    public void setText(String string) {
        textView.setText(string);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int sizeSp) {
        textView.setTextSize(sizeSp);
    }

    public void setDrawTextListener(DrawTextListener listener) {
        this.listener = listener;
    }

    public void showControls() {
        // Cancelling a pending hide keeps the controls visible for the whole touch.
        handler.removeCallbacks(hideRunnable);
        textView.setBackgroundResource(R.drawable.bg_drawtv);
        deleteButton.setVisibility(VISIBLE);
    }

    public void scheduleHide() {
        // Earlier posts are not removed here, so the first pending hide wins; showControls on the
        // next touch clears all of them.
        handler.postDelayed(hideRunnable, 1000);
    }
    private Runnable hideRunnable
            = new Runnable() {
        @Override
        public void run() {
            textView.setBackground(null);
            deleteButton.setVisibility(GONE);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                showControls();
                if(listener != null){
                    listener.onTextEdit();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are in view-local coordinates. Because the view moves with the finger,
                // the down point stays under it, and each move shifts the view by how far the
                // finger drifted from that point, e.g. down at 40 and move at 55 shifts it by 15.
                int disX = (int) (event.getX() - touchDownX);
                int disY = (int) (event.getY() - touchDownY);
                float x = getX() + disX;
                float y = getY() + disY;
                // keep the view inside the screen and above the reserved bottom area
                x = x < 0 ? 0 : x;
                // For a 1080-pixel screen and a 200-pixel-wide view, x is held between 0 and 880.
                x = x > ScreenUtils.getScreenWidth(getContext()) - getWidth() ?
                        ScreenUtils.getScreenWidth(getContext()) - getWidth() : x;
                y = y < 0 ? 0 : y;
                // The view's bottom edge stays at least validArea pixels above the screen bottom;
                // validArea is 0 until setValidArea is called.
                y = y > ScreenUtils.getScreenHeight(getContext()) - getHeight() - validArea ?
                        ScreenUtils.getScreenHeight(getContext()) - getHeight() - validArea : y;
                DevCloudLog.debug("tag", "v.x:" + getX() + " ,disX:" + disX);
                DevCloudLog.debug("tag", "v.y:" + getY() + " ,disY:" + disY);
                setX(x);
                setY(y);
                break;
            case MotionEvent.ACTION_UP:
                scheduleHide();
                if(listener!=null){
                    listener.onTextConfirm();
                }
                break;
        }
        // Consuming every event keeps MOVE and UP events arriving after DOWN.
        return true;
    }

    public void setValidArea(int validArea) {
        this.validArea = validArea;
    }
}
