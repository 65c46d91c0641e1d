/*
 * Runs a screen for creating a work item. After inflation it binds its child views, copies saved
 * project, type, owner and finish-time values from preferences into UserInfoStorage, and shows the
 * image, voice and video areas only when UserInfoStorage holds matching attachments. The hosting
 * code wires in one click listener and one focus listener. It then calls the public methods to
 * switch the title and content between read-only text and edit fields, resize the content editor,
 * fill the summary rows with loadWorkItemInfo, enable the submit button, and enter or leave full
 * screen. Voice playback runs beside MediaPlayerUtils and shows its progress through a Timer, a
 * Handler on the creating thread and a ClipDrawable.
 */
package com.huawei.devcloudmobile.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.MediaPlayerUtils;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.WindowUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DevCloudWorkItem extends BaseLayout {
    private Context context;
    private ImageButton backButton; // 返回按钮
    private Button completeButton;  // 完成按钮
    private RelativeLayout fullScreenLayout; // 全屏展示图片

    private TextView typeContentText;
    private TextView projectContentText;
    private TextView personLiableText;
    private TextView finishTimeText;
    private TextView titleText;
    private TextView contentText;
    private EditText contentEdit;
    private EditText titleEdit;
    private LinearLayout projectLayout;
    private LinearLayout finishTimeLayout;
    private LinearLayout personLiableLayout;
    private LinearLayout typeLayout;
    private LinearLayout containerLayout;
    private LinearLayout lowerPartLayout;
    private LinearLayout hiddenPartLayout;
    private RelativeLayout videoLayout;

    /**
     * Content editor height, read from its layout params at the end of onFinishInflate.
     * resetContentHeight and collapseEditors add other views' heights to this fixed baseline, not
     * to the current height, so repeated calls don't keep growing the editor.
     */
    private int contentEditHeight;

    private CardView cardView;
    private ImageView backgroundImage;
    private ImageView narrowImage;
    private ImageView enlargeImage;
    private ImageView fullScreenImage;

    private RelativeLayout voiceLayout;

    private ImageView rippleBackground;
    private ImageView animationTopLeft;
    /**
     * Clip drawable of the top-left animation image. Its level, 0 to 10000, is the played fraction
     * of the recording and is set only through progressHandler during playback.
     */
    private ClipDrawable progressDrawable;

    private ImageView recordPlayIcon;
    private ImageView recordPauseIcon;
    private ImageView videoPlayIcon;

    /**
     * Attached image read at inflation; when it is null, the enlarge button is hidden.
     */
    private Bitmap imageBitmap;
    private Timer playbackTimer;
    private TimerTask playbackTask;
    private String videoPath;
    /**
     * Maps a recording's file path to its duration. onFinishInflate replaces this empty map with
     * the one stored under "voiceFiles", which may be null.
     */
    Map<String, Integer> voiceFiles = new HashMap<String, Integer>();

    public DevCloudWorkItem(Context context) {
        super(context);
        initContext(context);
    }

    public DevCloudWorkItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public DevCloudWorkItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        containerLayout = (LinearLayout) findViewById(R.id.devcloud_workitem_container);
        // On API 23 and above, the status bar height is passed to WindowUtils.setMargins for the
        // container, leaving room for the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtils.setMargins(containerLayout, 0, 0, WindowUtils.getStatusBarHeight(getContext()), 0);
        }
        backButton = (ImageButton) findViewById(R.id.createworkitem_header_back);
        contentEdit = (EditText) findViewById(R.id.et_workitem_content);
        titleEdit = (EditText) findViewById(R.id.et_workitem_name);
        titleText = (TextView) findViewById(R.id.tv_workitem_name);
        contentText = (TextView) findViewById(R.id.tv_workitem_content);
        typeLayout = (LinearLayout) findViewById(R.id.ll_type);
        projectLayout = (LinearLayout) findViewById(R.id.ll_project);
        finishTimeLayout = (LinearLayout) findViewById(R.id.ll_finish_time);
        personLiableLayout = (LinearLayout) findViewById(R.id.ll_person_liable);
        lowerPartLayout = (LinearLayout) findViewById(R.id.ll_lower_part);
        hiddenPartLayout = (LinearLayout) findViewById(R.id.ll_maybe_hidden);
        projectContentText = (TextView) findViewById(R.id.tv_project_content);
        typeContentText = (TextView) findViewById(R.id.tv_type_content);
        finishTimeText = (TextView) findViewById(R.id.tv_finish_time_content);
        personLiableText = (TextView) findViewById(R.id.tv_person_liable_content);
        enlargeImage = (ImageView) findViewById(R.id.iv_enlarge_image);

        cardView = (CardView) findViewById(R.id.cardview);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        narrowImage = (ImageView) findViewById(R.id.iv_narrow);
        completeButton = (Button) findViewById(R.id.createworkitem_header_complete);
        fullScreenLayout = (RelativeLayout) findViewById(R.id.rl_fullscreen);
        fullScreenImage = (ImageView) findViewById(R.id.iv_full_screen);
        voiceLayout = (RelativeLayout) findViewById(R.id.rl_voice);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        rippleBackground = (ImageView) findViewById(R.id.iv_ripple_bg);
        animationTopLeft = (ImageView) findViewById(R.id.iv_animation_top_left);
        recordPlayIcon = (ImageView) findViewById(R.id.iv_record_play);
        videoPlayIcon = (ImageView) findViewById(R.id.iv_video_play);
        recordPauseIcon = (ImageView) findViewById(R.id.iv_record_pause);
        // All four saved values are copied into UserInfoStorage only when a project was saved in
        // preferences. Otherwise UserInfoStorage keeps what it already holds, and loadWorkItemInfo
        // shows that.
        if (!TextUtils.isEmpty(PreferencesUtils.getStringWithDefault(context, "project", ""))) {
            UserInfoStorage.putString("project", PreferencesUtils.getStringWithDefault(context, "project", ""));
            UserInfoStorage.putString("type", PreferencesUtils.getStringWithDefault(context, "type", ""));
            UserInfoStorage.putString("currentUser", PreferencesUtils.getStringWithDefault(context,
                    "currentUser", ""));
            UserInfoStorage.putString("finishtime", PreferencesUtils.getStringWithDefault(context,
                    "finishtime", ""));
        }
        // A missing bitmap hides the enlarge button, a non-empty voice map shows the voice row,
        // and a non-empty video path shows the video row. In every other case the layout's own
        // visibility stays.
        voiceFiles = UserInfoStorage.getMap("voiceFiles");
        imageBitmap = (Bitmap) UserInfoStorage.getObject("imageBitmap");
        videoPath = UserInfoStorage.getString("videoFiles", "");
        if (null == imageBitmap) {
            enlargeImage.setVisibility(View.GONE);
        }
        if (null != voiceFiles && !voiceFiles.isEmpty()) {
            voiceLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(videoPath)) {
            videoLayout.setVisibility(View.VISIBLE);
        }
        // This runs before any layout pass, so the value is the height from the layout params, not
        // a measured height.
        contentEditHeight = getWorkItemContentEdiTextHeight();
    }

    /**
     * Every tappable child reports to the same listener, so the listener has to tell the views
     * apart itself.
     */
    public void setClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
        typeLayout.setOnClickListener(listener);
        projectLayout.setOnClickListener(listener);
        finishTimeLayout.setOnClickListener(listener);
        personLiableLayout.setOnClickListener(listener);
        enlargeImage.setOnClickListener(listener);
        completeButton.setOnClickListener(listener);
        // setOnClickListener makes a view clickable, so the submit button is disabled after it.
        // Only setSubmitButtonClickable("true") enables it again.
        completeButton.setClickable(false);
        narrowImage.setOnClickListener(listener);
        recordPlayIcon.setOnClickListener(listener);
        videoPlayIcon.setOnClickListener(listener);
        recordPauseIcon.setOnClickListener(listener);
        fullScreenLayout.setOnClickListener(listener);
        titleText.setOnClickListener(listener);
        contentText.setOnClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void destroyWebView() {
        super.destroyWebView();
        // Dropped after the base class tears down its web view; calling setClickListener after
        // this throws NullPointerException.
        backButton = null;
    }

    /**
     * Sizes the content editor and takes both editors out of focus with hidden cursors. It then
     * shows the optional rows and the read-only content text, which is the layout used while
     * nothing is being edited.
     */
    public void setContentHeight(int newheight) {
        ViewGroup.LayoutParams layoutParams = contentEdit.getLayoutParams();
        layoutParams.height = newheight;
        contentEdit.setLayoutParams(layoutParams);
        titleEdit.setCursorVisible(false);
        contentEdit.setCursorVisible(false);
        titleEdit.clearFocus();
        contentEdit.clearFocus();
        hiddenPartLayout.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
    }

    public void resetContentHeight() {
        ViewGroup.LayoutParams layoutParams = contentEdit.getLayoutParams();
        // The editor takes over the space of the optional rows. With a 300 px baseline and 200 px
        // rows it becomes 500 px. The rows' height is read while they are still shown.
        layoutParams.height = contentEditHeight + hiddenPartLayout.getHeight();
        contentEdit.setLayoutParams(layoutParams);
        hiddenPartLayout.setVisibility(View.GONE);
    }

    public void collapseEditors() {
        ViewGroup.LayoutParams layoutParams = contentEdit.getLayoutParams();
        // Like resetContentHeight but also adds the title text's height, e.g. 300 + 200 + 60 = 560
        // px. The content text and editor are then hidden, so the new height only shows once the
        // editor is made visible again.
        layoutParams.height = contentEditHeight + hiddenPartLayout.getHeight() + titleText.getHeight();
        contentEdit.setLayoutParams(layoutParams);
        hiddenPartLayout.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        contentEdit.setVisibility(View.GONE);
    }

    /**
     * Title counterpart of setContentHeight: sizes the title editor, drops its cursor and focus,
     * and swaps it for the read-only title text.
     */
    public void setTitleHeight(int newheight) {
        ViewGroup.LayoutParams layoutParams = titleEdit.getLayoutParams();
        layoutParams.height = newheight;
        titleEdit.setLayoutParams(layoutParams);
        titleEdit.setCursorVisible(false);
        titleEdit.clearFocus();
        titleText.setVisibility(View.VISIBLE);
        titleEdit.setVisibility(View.GONE);
    }

    public int getWorkItemContentEdiTextHeight() {
        return contentEdit.getLayoutParams().height;
    }

    /**
     * One listener receives focus changes from both editors, so it must check which view it was
     * given.
     */
    public void setFocusListener(View.OnFocusChangeListener onFocusChangeListener) {
        contentEdit.setOnFocusChangeListener(onFocusChangeListener);
        titleEdit.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * Fills the summary rows from UserInfoStorage. Project, owner and type are JSON strings parsed
     * by getJsonString. An empty value leaves its row unchanged, and the finish time is plain
     * text.
     */
    public void loadWorkItemInfo() {
        String projectInfo = UserInfoStorage.getString("project", "");
        String currentInfo = UserInfoStorage.getString("currentUser", "");
        String typeInfo = UserInfoStorage.getString("type", "");
        String finishTimeInfo = UserInfoStorage.getString("finishtime", "");

        if (!TextUtils.isEmpty(projectInfo)) {
            // The project's project_uuid is also stored under "uniqueProjectUuid". If parsing
            // fails, an empty string is stored.
            UserInfoStorage.putString("uniqueProjectUuid", getJsonString(projectInfo, "project_uuid"));
            projectContentText.setText(getJsonString(projectInfo, "name"));
        }
        if (!TextUtils.isEmpty(currentInfo)) {
            // Environment 4 shows the owner's user_id; every other environment shows display_name.
            if (Constants.getEnvironment() != 4) {
                personLiableText.setText(getJsonString(currentInfo, "display_name"));
            } else {
                personLiableText.setText(getJsonString(currentInfo, "user_id"));
            }
        }
        if (!TextUtils.isEmpty(typeInfo)) {
            typeContentText.setText(getJsonString(typeInfo, "name"));
        }
        if (!TextUtils.isEmpty(finishTimeInfo)) {
            finishTimeText.setText(finishTimeInfo);
        } else {
            // When no finish time is saved, the date one day after now is used. setFinishTime also
            // stores it, so the next call shows the same date.
            setFinishTime(Utils.getDateAfterDays(new Date(), 1));
        }
    }

    /**
     * Keeps UserInfoStorage and the visible row in step; the date string is shown exactly as
     * given.
     */
    public void setFinishTime(String date) {
        UserInfoStorage.putString("finishtime", date);
        finishTimeText.setText(date);
    }

    /**
     * Sets the content cursor from the flag and takes focus off the title editor, leaving the
     * title's cursor setting as it was.
     */
    public void setFoucusContent(boolean flag) {
        contentEdit.setCursorVisible(flag);
        titleEdit.clearFocus();
    }

    public void setFoucusName(boolean flag) {
        titleEdit.setCursorVisible(flag);
        contentEdit.clearFocus();
    }

    /**
     * Only the exact string "true" enables the button; null, "TRUE" or any other text disables it.
     * The text color changes with the clickable state.
     */
    public void setSubmitButtonClickable(String isClickable) {
        if (TextUtils.equals(isClickable, "true")) {
            completeButton.setClickable(true);
            completeButton.setTextColor(Color.parseColor("#48cfad"));
        } else {
            completeButton.setClickable(false);
            completeButton.setTextColor(Color.parseColor("#c6c6c6"));
        }
    }

    /**
     * Runs on the thread that created the view. msg.what carries either the next level or -1, the
     * timer's end signal. -1 resets the level and swaps the pause icon back to the play icon.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                progressDrawable.setLevel(0);
                recordPauseIcon.setVisibility(View.GONE);
                recordPlayIcon.setVisibility(View.VISIBLE);

            } else {
                progressDrawable.setLevel(msg.what);

            }
        }
    };

    /**
     * Plays the stored recording and animates the clip drawable in step with it. The timer ticks
     * on its own thread and only posts levels to progressHandler.
     */
    public void startVoicePlayback() {
        int timelengths = 0;
        String filePath = "";
        if (null != voiceFiles && !voiceFiles.isEmpty()) {
            /* 获取录音文件路径和时长 */
            for (Map.Entry<String, Integer> entry : voiceFiles.entrySet()) {
                // Only the entry visited last survives the loop. With several entries, the map's
                // iteration order decides which one is played.
                filePath = entry.getKey();
                timelengths = entry.getValue();
            }
            // A zero duration returns before any icon or timer changes, so the play icon stays.
            if (0 == timelengths) {
                return;
            }
            // The level rises from 0 to 10000 in about timelengths/50 ticks of 50 ms each. For
            // 5000, that is 100 ticks with step = 10000/100 = 100. For durations under 50,
            // timelengths/50 is 0 and Math.max makes it 1, so step is 10000 and a single tick
            // fills the bar.
            final int step = 10000 / Math.max(1, timelengths / 50);
            recordPauseIcon.setVisibility(View.VISIBLE);
            recordPlayIcon.setVisibility(View.GONE);
            animationTopLeft.setVisibility(View.VISIBLE);
            progressDrawable = (ClipDrawable) animationTopLeft.getDrawable();
            progressDrawable.setLevel(0);
            // Each call creates a new Timer; stopVoicePlayback or the end-of-progress branch
            // cancels it.
            playbackTimer = new Timer();
            playbackTask = new TimerTask() {
                @Override
                public void run() {
                    // Once the level passes 10000, the task cancels its own timer, sends -1 and
                    // clears playbackTimer. It copies the field to a local first because
                    // stopVoicePlayback may clear it from another thread.
                    if (progressDrawable.getLevel() <= 10000) {
                        progressHandler.sendEmptyMessage(progressDrawable.getLevel() + step);
                    } else {
                        Timer timer = playbackTimer;
                        if (null != timer) {
                            timer.cancel();
                            timer.purge();
                            progressHandler.sendEmptyMessage(-1);
                            playbackTimer = null;
                        }
                    }
                }
            };
            // The first tick comes after 100 ms, then one every 50 ms. The completion listener is
            // empty, so only the timer marks the end of playback.
            playbackTimer.schedule(playbackTask, 100L, 50L);

            MediaPlayerUtils.play(filePath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
        }
    }

    /**
     * Returns the voice row to its idle icons, cancels any running timer, resets the progress
     * level and stops the player. The null checks let it run before playback ever started.
     */
    public void stopVoicePlayback() {
        animationTopLeft.setVisibility(GONE);
        recordPauseIcon.setVisibility(View.GONE);
        recordPlayIcon.setVisibility(View.VISIBLE);
        rippleBackground.setVisibility(View.VISIBLE);
        if (null != playbackTimer) {
            playbackTimer.cancel();
            playbackTimer.purge();
            playbackTimer = null;
        }
        if (null != progressDrawable) {
            progressDrawable.setLevel(0);
        }
        MediaPlayerUtils.stop();
    }


    /**
     * Clears the window's full-screen flag and hides the overlay shown by enterFullScreen.
     */
    public void exitFullScreen(Activity mContext) {
        mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreenLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the window's full-screen flag and shows the overlay. A null bitmap keeps whatever image
     * the overlay showed last.
     */
    public void enterFullScreen(Activity mContext, Bitmap myBitmap) {
        mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreenLayout.setVisibility(View.VISIBLE);
        if (null != myBitmap) {
            fullScreenImage.setImageBitmap(myBitmap);
        }
    }

    /**
     * Parses member as a JSON object and returns the value under keyString. Invalid JSON or a
     * missing key is caught and gives an empty string, so callers can't tell a failure from an
     * empty value.
     */
    public String getJsonString(String member, String keyString) {
        String jsonString = "";
        try {
            JSONObject object;
            object = new JSONObject(member);
            jsonString = object.getString(keyString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Puts the content into edit mode and the title back into text mode. It then focuses the
     * content editor and asks for the soft keyboard with SHOW_IMPLICIT, which the system may
     * decline.
     */
    public void focusContentEdit() {
        contentEdit.setVisibility(VISIBLE);
        contentText.setVisibility(GONE);
        titleText.setVisibility(VISIBLE);
        titleEdit.setVisibility(GONE);
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Replaces the content editor with read-only text and shows the optional rows again.
     */
    public void setContentText(String content) {
        contentEdit.setVisibility(GONE);
        contentText.setVisibility(VISIBLE);
        contentText.setText(content);
        hiddenPartLayout.setVisibility(VISIBLE);
    }

    public void setTitleText(String title) {
        titleEdit.setVisibility(GONE);
        titleText.setVisibility(VISIBLE);
        titleText.setText(title);
    }

    /**
     * bgColor is a color resource id resolved through the resources, not a packed color value.
     */
    public void setProjectBgColor(int bgColor) {
        projectLayout.setBackgroundColor(getResources().getColor(bgColor));
    }

    /**
     * Returns the layout-param height, which can be MATCH_PARENT or WRAP_CONTENT instead of
     * pixels.
     */
    public int getWorkItemTitleEdiTextHeight() {
        return titleEdit.getLayoutParams().height;
    }

    /**
     * Also takes a color resource id, not a color value.
     */
    public void setTitleBgColor(int bgColor) {
        titleText.setBackgroundColor(getResources().getColor(bgColor));
    }
}
