/*
 * Shows three recording dots whose images rotate one place each second. A Timer thread sends
 * message 0 to dotHandler, which swaps the images on the thread that created the view. dotPhase
 * advances by 2, so the images, taken mod 3, repeat every three ticks. The Timer is created and
 * scheduled at construction, stopped and dropped on detach, and rebuilt on a later attach.
 */
package com.huawei.devcloudmobile.View.Speech;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.R;

import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecord extends LinearLayout {
    /**
     * Built with the view so the animation runs before the first attach; onAttachedToWindow makes
     * a new one only after detach has nulled this field.
     */
    private Timer timer = new Timer();
    private int dotPhase = 0;
    private ImageView recordDot1;
    private ImageView recordDot2;
    private ImageView recordDot3;
    private int[] dotResIds = {R.mipmap.voice_dot1, R.mipmap.voice_dot2, R.mipmap.voice_dot3};

    // dot animation attributes
    private Handler dotHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    recordDot1.setImageResource(dotResIds[dotPhase % 3]);
                    recordDot2.setImageResource(dotResIds[(dotPhase + 1) % 3]);
                    recordDot3.setImageResource(dotResIds[(dotPhase + 2) % 3]);
                    dotPhase = dotPhase + 2;
                    break;
                default:
                    break;
            }
        }
    };

    public VoiceRecord(Context context) {
        super(context);
        init(context);
    }

    public VoiceRecord(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceRecord(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.voice_record, this, true);
        recordDot1 = (ImageView) findViewById(R.id.record_dot1);
        recordDot2 = (ImageView) findViewById(R.id.record_dot2);
        recordDot3 = (ImageView) findViewById(R.id.record_dot3);

        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                dotHandler.sendEmptyMessage(0);
            }
        };
        // The first tick comes after 100 ms, then one each second.
        timer.schedule(refreshTask, 100, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled Timer cannot take new tasks, so a re-attach needs a new one. On the first
        // attach this is still the constructor's Timer, and nothing extra is scheduled.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dotHandler.sendEmptyMessage(0);
                }
            }, 100, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops any tick already queued, so no image change arrives after detach.
        dotHandler.removeMessages(0);
    }
}
