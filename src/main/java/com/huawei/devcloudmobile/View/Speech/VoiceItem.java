/*
 * Shows one recorded voice message as a bubble whose width grows with its duration, and forwards
 * taps to an OnVoiceClickListener. setData either sizes the bubble at once or, for data flagged
 * cancelled, animates the width over 500 ms and then reports an item click. setRecord instead
 * shows three dots whose images rotate once a second: a Timer thread posts to dotHandler, so the
 * views change on the thread that built the item. A long press marks the data for auto play and
 * reveals the delete icon, and ordinary taps are ignored while that icon shows. The listener must
 * be set before any tap or animation end, and setData must run before a long press, because both
 * fields are dereferenced directly.
 */
package com.huawei.devcloudmobile.View.Speech;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.VoiceData;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.Timer;
import java.util.TimerTask;

public class VoiceItem extends RelativeLayout implements View.OnClickListener {
    private TextView voiceBg;
    private ImageView voiceIcon;
    private TextView voiceDuration;
    private ImageView voiceDelete;
    private LinearLayout recordDots;
    private VoiceData voiceData;
    private OnVoiceClickListener clickListener;
    /**
     * Set when delete is pressed, before onDeleteClick runs, and never cleared in this class, so
     * callers can tell the item is being removed.
     */
    public boolean deleting = false;
    /**
     * Bounds used by the width formula: 70% and 15% of the screen width, computed only in the
     * two-argument constructor.
     */
    private int maxWidth;
    private int minWidth;
    /**
     * Set by a long press on the bubble and never cleared in this class.
     */
    public boolean longPressed = false;


    // dot animation attributes
    private Timer timer;
    TimerTask refreshTask;
    private int dotPhase = 0;
    private ImageView recordDot1;
    private ImageView recordDot2;
    private ImageView recordDot3;
    private int[] dotResIds = {R.mipmap.voice_dot1, R.mipmap.voice_dot2, R.mipmap.voice_dot3};
    /**
     * Created on the constructing thread, so handleMessage runs there even though the Timer sends
     * from its own thread.
     */
    private Handler dotHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // dotPhase grows by 2 per tick, so taken mod 3 the images shift one place each
                    // tick: phase 0 gives images 0,1,2, phase 2 gives 2,0,1, phase 4 gives 1,2,0,
                    // and phase 6 repeats the start.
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

    public interface OnVoiceClickListener {
        void onItemClick(VoiceItem voiceItem);

        void onDeleteClick(VoiceItem voiceItem);
    }

    public VoiceItem(Context context) {
        super(context);
    }

    public VoiceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.voice_item, this, true);
        recordDots = (LinearLayout) findViewById(R.id.record_dot);
        recordDot1 = (ImageView) findViewById(R.id.record_dot1);
        recordDot2 = (ImageView) findViewById(R.id.record_dot2);
        recordDot3 = (ImageView) findViewById(R.id.record_dot3);
        voiceBg = (TextView) findViewById(R.id.voice_bg);
        voiceIcon = (ImageView) findViewById(R.id.voice_icon);
        voiceDuration = (TextView) findViewById(R.id.voice_duration);
        voiceDelete = (ImageView) findViewById(R.id.voice_delete);

        voiceBg.setOnClickListener(this);
        voiceDelete.setOnClickListener(this);
        // Acts only while no recording dots show; returning true consumes the press, so no click
        // follows it.
        voiceBg.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (recordDots.getVisibility() == INVISIBLE) {
                    longPressed = true;
                    DevCloudLog.debug("VoiceItem", "voice_bg onLongClick");
                    // Setting auto play is what keeps the delete icon visible when the row is
                    // bound again through setData's direct path.
                    voiceData.setAutoPlay(true);
                    voiceDelete.setVisibility(VISIBLE);
                }
                return true;
            }
        });

        maxWidth = (int) (WindowUtils.getScreenWidth(context) * 0.7F);
        minWidth = (int) (WindowUtils.getScreenWidth(context) * 0.15F);
    }

    public VoiceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.voice_bg:
                // A tap on the bubble is ignored while recording or while the delete icon is up
                // after a long press.
                if (recordDots.getVisibility() == INVISIBLE && voiceDelete.getVisibility() == INVISIBLE) {
                    DevCloudLog.debug("VoiceItem", "voice_bg onClick");
                    clickListener.onItemClick(this);
                }
                break;
            case R.id.voice_delete:
                // The flag is set before the callback so the listener already sees it.
                deleting = true;
                DevCloudLog.debug("VoiceItem", "voice_delete onClick");
                clickListener.onDeleteClick(this);
                voiceDelete.setVisibility(INVISIBLE);
                break;
            default:
                break;
        }
    }

    public void setOnVoiceClickListener(OnVoiceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setData(VoiceData voiceData) {
        // Stops the dot tick stream left over from an earlier recording state of this row, then
        // hides the dots.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        recordDots.setVisibility(INVISIBLE);
        this.voiceData = voiceData;
        // Cancelled data reaches its width through an animation, which then fires onItemClick.
        // Other data is sized at once.
        if (voiceData.getCancelled()) {
            // Cleared as the animation starts, so that a later setData with the same data (each
            // measure of the list binds its rows again) takes the direct path and does not replay
            // the animation or the click.
            voiceData.setCancelled(false);
            // Example on a 1080 px wide screen: maxWidth is 756, minWidth is 162, and 756/60 is 12
            // in integer math. A getDurationMillis of 30000 gives 162 + 12*30000/1000 = 522 px.
            animateWidth(minWidth + maxWidth / 60 * voiceData.getDurationMillis() / 1000);
        } else {
            voiceIcon.setVisibility(VISIBLE);
            voiceDuration.setVisibility(VISIBLE);
            // Seconds are rounded up: 1200 ms shows as 2" and 1000 ms as 1".
            voiceDuration.setText(String.valueOf((int) Math.ceil(this.voiceData.getDurationMillis() / 1000f)) + "\"");
            voiceDelete.setVisibility(this.voiceData.getAutoPlay() ? VISIBLE : INVISIBLE);
            // Uses the same formula as the animated path, so both routes give the same final
            // width.
            voiceBg.getLayoutParams().width = minWidth + maxWidth / 60 * voiceData.getDurationMillis() / 1000;
        }
    }

    private void animateWidth(int toWidth) {
        // Starts from the current layout width, so a reused row animates from whatever width it
        // last had.
        final ValueAnimator animator = ValueAnimator.ofInt(voiceBg.getLayoutParams().width, toWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Changing the params object alone does not trigger a new layout, so requestLayout
                // follows each frame.
                voiceBg.getLayoutParams().width = (int) valueAnimator.getAnimatedValue();
                voiceBg.requestLayout();
            }
        });
        final VoiceItem voiceItem = this;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                voiceIcon.setVisibility(VISIBLE);
                voiceDuration.setVisibility(VISIBLE);
                voiceDuration.setText(String.valueOf((int) Math.ceil(voiceData.getDurationMillis() / 1000f)) + "\"");
                voiceDelete.setVisibility(voiceData.getAutoPlay() ? VISIBLE : INVISIBLE);
                // The click fires only once the bubble reaches full width, after the icon,
                // duration text and delete state are in place.
                clickListener.onItemClick(voiceItem);
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    public void setDeleteVisibility(int visibility) {
        voiceDelete.setVisibility(visibility);
    }

    /**
     * set the item as recording state
     */
    public void setRecord() {
        DevCloudLog.debug("VoiceItem", "setRecord getWidth:" + recordDots.getLayoutParams().width);
        // The bubble takes the width of the dots container; setLayoutParams then requests a new
        // layout.
        voiceBg.getLayoutParams().width = recordDots.getLayoutParams().width;
        LayoutParams bgLayoutParams = (LayoutParams) voiceBg.getLayoutParams();
        bgLayoutParams.width = recordDots.getLayoutParams().width;
        voiceBg.setLayoutParams(bgLayoutParams);

        recordDots.setVisibility(VISIBLE);
        voiceIcon.setVisibility(INVISIBLE);
        voiceDuration.setVisibility(INVISIBLE);

        // Cancelling the old task keeps a single tick stream per item, so the dots never advance
        // twice a second.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                dotHandler.sendEmptyMessage(0);
            }
        };
        // The Timer is kept across calls and rebuilt only after onDetachedFromWindow has cancelled
        // and dropped it, since a cancelled Timer accepts no new tasks.
        if (timer == null) {
            timer = new Timer();
        }
        // The first tick comes after 100 ms, then one each second.
        timer.schedule(refreshTask, 100, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the dot animation for a row that is attached again while still recording,
        // because detaching stopped the Timer.
        if (refreshTask != null && recordDots.getVisibility() == VISIBLE) {
            setRecord();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops every task on this Timer; nulling it lets setRecord create a fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
