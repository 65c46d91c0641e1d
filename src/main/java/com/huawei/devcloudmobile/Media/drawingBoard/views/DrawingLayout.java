/*
 * Hosts a photo-annotation board: it inflates the board layout and wires up a freehand
 * DrawingView, a full-screen TextLayout for entering captions, a colour picker and a
 * voice-recording list, and it reports results to a DrawingBoardListener. Finished strokes and
 * added DrawTextViews go onto one shared undoStack, so the undo button reverts them in the order
 * they were created, whatever their kind. SpeechRecognize callbacks flip the recording flag and
 * rebuild voiceDataList, which backs the ListView adapter. onPageShow merges the image and the
 * text views into one bitmap for the listener, and onPageHide deletes recordings and resets
 * everything through clearAll. The bottom bars fade out while a stroke or text edit is under way
 * and back in afterwards, and a small queue makes a requested show wait for a running hide.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.devcloudmobile.FragmentController.Fragment.VoiceData;
import com.huawei.devcloudmobile.FragmentController.ViewController;
import com.huawei.devcloudmobile.Media.drawingBoard.bean.DrawText;
import com.huawei.devcloudmobile.Media.drawingBoard.listener.ColorLayoutListener;
import com.huawei.devcloudmobile.Media.drawingBoard.listener.DrawTextListener;
import com.huawei.devcloudmobile.Media.drawingBoard.listener.DrawViewListener;
import com.huawei.devcloudmobile.Media.drawingBoard.listener.DrawingBoardListener;
import com.huawei.devcloudmobile.Media.drawingBoard.listener.PageState;
import com.huawei.devcloudmobile.Media.drawingBoard.listener.TextListener;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.FileUtils;
import com.huawei.devcloudmobile.Util.MediaPlayerUtils;
import com.huawei.devcloudmobile.Util.SpeechRecognize;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.View.Speech.VoiceAdapter;
import com.huawei.devcloudmobile.View.Speech.VoiceLineView;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class DrawingLayout extends FrameLayout implements View.OnClickListener
                                                , PageState, SpeechRecognize.OnSpeechRecognizeListener {

    private final String TAG = DrawingLayout.class.getName();

    //底部操作栏(画笔、文字、语音)
    private View bottomBars;
    //底部工具栏
    private View bottomToolBar;

    //画笔操作按钮
    private ImageView drawButton;
    //文字操作按钮
    private ImageView writeButton;

    //画布
    private DrawingView drawingView;
    //文字
    private TextLayout textLayout;
    //添加的文字
    private List<DrawTextView> drawTextViews;
    //撤销操作栈
    private Stack<Object> undoStack;

    //语音识别按钮
    private ImageView recordButton;
    /**
     * Made visible in onSpeechBegin and hidden again in onSpeechEnd and onSpeechError.
     */
    private TextView recordHint;
    //撤销按钮
    private ImageView revocationButton;

    private Context context;

    //语音线
    private VoiceLineView voiceLine;
    //语音列表
    private ListView voiceListView;

    //颜色选择器
    private ColorLayout colorLayout;
    //颜色选择器上
    private View viewLine;

    /**
     * Records whether pen mode (colour picker visible) was on when text input opened, so
     * closeTextInput can put drawing back the way it was.
     */
    private boolean restoreDrawEnable;

    //语音识别Adapter
    private ArrayAdapter<VoiceData> voiceAdapter;
    //语音识别结果
    private List<VoiceData> voiceDataList = new ArrayList<>();

    //语音识别
    private SpeechRecognize speechRecognize;
    /**
     * Set true only in onSpeechBegin and cleared on end, error or page hide; it decides whether
     * the record button starts or stops, and whether a finger lift stops the recognizer.
     */
    private boolean recording = false;

    /**
     * Receives the save, cancel, close, progress and bitmap-ready events; setDrawingBoardLayout
     * assigns it.
     */
    private DrawingBoardListener boardListener;

    //属性动画
    //触屏后控制按钮出现和消失的动画
    private ValueAnimator hideAnimator, showAnimator;
    //动画队列
    private ArrayList<ValueAnimator> animators;

    /**
     * Inflated board layout; text views are inserted into it rather than into this FrameLayout, so
     * undo and cleanup remove them from here.
     */
    private ViewGroup rootLayout;

    public DrawingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    public DrawingLayout(Context context) {
        this(context, null);
    }

    public DrawingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: rootLayout is attached first so the findViewById calls on this layout can
     * reach its children, and textLayout is added last so it stacks above the board.
     */
    private void initViews(Context context) {
        //添加layout_drawingboard
        rootLayout = (ViewGroup) LayoutInflater
                .from(context)
                .inflate(R.layout.layout_drawingboard, this, false);
        addView(rootLayout);

        colorLayout = (ColorLayout) findViewById(R.id.drawingboard_colors);
        viewLine = findViewById(R.id.view_line);

        voiceLine = (VoiceLineView) rootLayout.findViewById(R.id.voice_line);
        voiceListView = (ListView) rootLayout.findViewById(R.id.voice_listview);
        voiceAdapter = new VoiceAdapter(getContext(), voiceDataList);
        voiceListView.setAdapter(voiceAdapter);
        voiceListView.setVerticalScrollBarEnabled(false);
        // On a finger lift over the list, autoplay is switched off for every entry; returning
        // false lets the ListView still scroll and handle the touch.
        voiceListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        DevCloudLog.debug(TAG, "mListView ACTION_UP");
                        for (VoiceData voiceData : voiceDataList) {
                            voiceData.setAutoPlay(false);
                        }
                        voiceAdapter.notifyDataSetChanged();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return false;
            }
        });
        bottomBars = findViewById(R.id.layout_bottom_bars);
        bottomToolBar = findViewById(R.id.layout_bottom_tool_bar);

        drawButton = (ImageView) findViewById(R.id.iv_draw);
        drawButton.setOnClickListener(this);
        writeButton = (ImageView) findViewById(R.id.iv_write);
        writeButton.setOnClickListener(this);
        recordButton = (ImageView) findViewById(R.id.iv_record);
        recordHint = (TextView) findViewById(R.id.record_hint);
        recordButton.setOnClickListener(this);

        revocationButton = (ImageView) findViewById(R.id.iv_revocation);
        revocationButton.setOnClickListener(this);

        drawingView = (DrawingView) findViewById(R.id.drawingView);
        // The pen starts with whatever colour the picker currently has selected.
        drawingView.setColor(colorLayout.getColor());
        drawingView.setDrawListener(new DrawViewListener() {
            @Override
            public void onPathDrawn(DrawingView.DrawPath path) {
                revocationButton.setImageResource(R.drawable.selector_btn_back);
                undoStack.push(path);

            }

            @Override
            public void onDrawStart() {
                animateHideBars();
            }

            @Override
            public void onUndoStateChanged(boolean canUndo) {
                // DrawingView fires this only when a stroke ends, so the bars come back once the
                // finger lifts.
                animateShowBars();

            }
        });
        // Holds at most the hide and show animators, since each is added only if absent.
        animators = new ArrayList<>(2);

        //init text
        textLayout = new TextLayout(context);
        // Covers the whole board and stays GONE until openTextInput shows it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textLayout.setLayoutParams(layoutParams);
        textLayout.setTextListener(new TextListener() {
            @Override
            public void onTextAdded(DrawText text) {
                // Input is closed before the text is added, so draw mode and the bottom bars are
                // restored first.
                closeTextInput();
                addDrawText(text);
            }

            @Override
            public void onTextCancel() {
                closeTextInput();
            }
        });
        addView(textLayout);
        textLayout.setVisibility(View.GONE);

        colorLayout.setOnColorListener(new ColorLayoutListener() {
            @Override
            public void onColorSelected(int color) {
                drawingView.setColor(color);
            }
        });

        drawTextViews = new LinkedList<>();
        undoStack = new Stack<>();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // While recording, the next finger lift anywhere on the board stops the recognizer; this
        // runs before any child sees the event, and the event is still passed on below.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP: {
                DevCloudLog.debug(TAG, "dispatchTouchEvent ACTION_UP");
                if (recording) {
                    speechRecognize.stop();
                }
                break;
            }
            default: {
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The recognizer is created lazily, and its audio path is fixed with a timestamp at creation,
     * so later starts reuse that path until onPageHide discards the recognizer.
     */
    private void startSpeech() {
        if (speechRecognize == null) {
            DevCloudLog.debug(TAG, "SpeechRecognize");
            speechRecognize = new SpeechRecognize(this);
            speechRecognize.setAudioPath(FileUtils.getAudioDir(getContext()) + "speech_"
                    + System.currentTimeMillis() + ".wav");
        }
        speechRecognize.start(getContext());
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Pen mode is toggled by the colour picker's visibility: a hidden picker turns drawing
            // on and hides the voice list, and a visible one reverses that.
            case R.id.iv_draw: {
                // 画笔，颜色选择
                if (colorLayout.getVisibility() != VISIBLE) {
                    drawingView.setDrawEnable(true);
                    ((ImageView) v).setImageResource(R.mipmap.ic_pen_select);
                    voiceListView.setVisibility(GONE);
                    colorLayout.setVisibility(VISIBLE);
                    viewLine.setVisibility(VISIBLE);

                    //设置画笔区域
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted so it runs after layout with the picker shown, when
                            // bottomBars.getTop() gives the bars' current edge; strokes that start
                            // below that y are not drawn.
                            drawingView.setValidRect(bottomBars.getTop());
                        }
                    });


                } else {
                    drawingView.setDrawEnable(false);
                    ((ImageView) v).setImageResource(R.mipmap.ic_pen);
                    voiceListView.setVisibility(VISIBLE);
                    colorLayout.setVisibility(GONE);
                    viewLine.setVisibility(GONE);
                }
                break;
            }
            // Tells the listener to save, then stops drawing and opens the text input.
            case R.id.iv_write: {
                if (boardListener != null) {
                    boardListener.onSave();
                }
                drawingView.setDrawEnable(false);
                openTextInput();
                break;
            }
            // Recording always leaves pen mode first, so the picker is hidden and the pen icon is
            // reset.
            case R.id.iv_record: {
                drawingView.setDrawEnable(false);
                drawButton.setImageResource(R.mipmap.ic_pen);
                colorLayout.setVisibility(GONE);
                viewLine.setVisibility(GONE);

                // A new recording starts only when the list is empty or its last entry is not
                // marked cancelled; otherwise the tap does nothing. Autoplay is switched off on
                // every entry before starting.
                if (!recording) {
                    //录制
                    if (voiceDataList.size() == 0
                            || (voiceDataList.size() > 0 && !voiceDataList.get(voiceDataList.size() - 1).getCancelled())) {
                        // 录音前关闭自动播放
                        for (VoiceData voiceData : voiceDataList) {
                            voiceData.setAutoPlay(false);
                        }
                        voiceAdapter.notifyDataSetChanged();
                        startSpeech();
                    }
                } else {
                    //停止录制
                    speechRecognize.stop();
                }
                break;
            }
            case R.id.iv_revocation: {
                undo();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Pops the most recent edit. A DrawTextView is detached from the list and the layout, and
     * anything else is treated as a stroke and handed to DrawingView.undo, which drops its last
     * path. Because strokes enter both stacks in the same order, undoing stroke A, text T, stroke
     * B in sequence removes B, then T, then A.
     */
    public void undo() {
        if (!undoStack.empty()) {
            Object record = undoStack.pop();
            if (record instanceof DrawTextView) {
                drawTextViews.remove(record);
                rootLayout.removeView((View) record);
            } else {
                drawingView.undo();
            }
            // Once nothing is left to undo, the button goes back to its inactive image.
            if (undoStack.empty()) {
                revocationButton.setImageResource(R.mipmap.ic_back_default);
            }

        }
    }

    /**
     * DrawingView keeps the bitmap and scales it to fit at its next measure pass.
     */
    public void showBitmap(Bitmap bitmap) {
        drawingView.setBitmap(bitmap);
    }

    @Override
    public void onPageShow() {
        MediaPlayerUtils.stop();
        for (VoiceData voiceData : voiceDataList) {
            voiceData.setFinished(false);
            voiceAdapter.notifyDataSetChanged();
        }
        //完成编辑，生成图片
        Bitmap photoBitmap = getBitmap();
        DevCloudLog.info(TAG, "完成编辑，生成图片-> "+photoBitmap.getHeight()+" "+photoBitmap.getWidth());
        if (boardListener != null) {
            boardListener.onBitmapReady(photoBitmap);
        }

    }

    @Override
    public void onPageHide() {
        if (speechRecognize != null) {
            for (VoiceData data : voiceDataList) {
                if (!TextUtils.isEmpty(data.getFilePath())) {
                    SpeechRecognize.deleteFile(data.getFilePath());
                }
            }
            voiceDataList.clear();
            voiceAdapter.notifyDataSetChanged();
            recording = false;
            speechRecognize.removeListener();
            speechRecognize.stop();
            speechRecognize = null;
            bottomBars.setVisibility(VISIBLE);
            voiceListView.setVisibility(VISIBLE);
            voiceLine.setVisibility(INVISIBLE);
            MediaPlayerUtils.release();
        }
        clearAll();
        if (boardListener != null) {
            boardListener.onClose();
        }
    }

    /**
     * Returns the board to its initial state: bitmaps and strokes are released, text views are
     * removed, the undo stack and animation queue are emptied, the bars are shown at full alpha
     * and pen mode is turned off.
     */
    public void clearAll() {
        colorLayout.refreshSelection();
        drawingView.release();

        undoStack.clear();
        revocationButton.setImageResource(R.mipmap.ic_back_default);
        for (DrawTextView textView : drawTextViews) {
            rootLayout.removeView(textView);
        }
        drawTextViews.clear();
        animators.clear();
        bottomBars.setVisibility(VISIBLE);
        voiceListView.setVisibility(VISIBLE);
        bottomBars.setAlpha(1f);
        colorLayout.setVisibility(GONE);
        viewLine.setVisibility(GONE);
        drawingView.setDrawEnable(false);
        drawButton.setImageResource(R.mipmap.ic_pen);
    }

    public void setDrawingBoardLayout(DrawingBoardListener l) {
        this.boardListener = l;
    }

    public void openTextInput() {
        textLayout.setVisibility(VISIBLE);
        // Captures pen mode before drawing is switched off, so closeTextInput can restore it.
        if (colorLayout.getVisibility() == VISIBLE) {
            restoreDrawEnable = true;
        } else {
            restoreDrawEnable = false;
        }
        drawingView.setDrawEnable(false);
        bottomBars.setVisibility(GONE);

    }

    /**
     * Used both when text is confirmed and when it is cancelled, so the listener gets onCancel in
     * both cases.
     */
    public void closeTextInput() {
        if (restoreDrawEnable) {
            drawingView.setDrawEnable(true);
        } else {
            drawingView.setDrawEnable(false);
        }
        bottomBars.setVisibility(VISIBLE);

        if (boardListener != null) {
            boardListener.onCancel();
        }
    }

    /**
     * Empty text is ignored. Otherwise a 20sp DrawTextView is centred in rootLayout, bounded by
     * the draw button's bottom, and registered for undo.
     */
    private void addDrawText(final DrawText drawText) {
        if (!TextUtils.isEmpty(drawText.text)) {
            final DrawTextView textView = new DrawTextView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(layoutParams);
            textView.setText(drawText.text);
            textView.setTextColor(drawText.color);
            textView.setTextSize(20);
            textView.setValidArea(drawButton.getBottom());
            textView.setDrawTextListener(new DrawTextListener() {
                @Override
                public void onTextEdit() {
                    animateHideBars();
                }

                @Override
                public void onTextConfirm() {
                    animateShowBars();
                }

                // A text view deleted from its own UI is removed from the undo stack wherever it
                // sits, not only from the top, so a later undo cannot pop it.
                @Override
                public void onTextCancel() {
                    DevCloudLog.debug(TAG, "delete ->" + drawText.text);
                    undoStack.remove(textView);
                    drawTextViews.remove(textView);
                    rootLayout.removeView(textView);
                }
            });
            if (drawTextViews == null) {
                drawTextViews = new ArrayList<>();
            }
            drawTextViews.add(textView);
            undoStack.push(textView);
            revocationButton.setImageResource(R.drawable.selector_btn_back);

            // Index childCount - 1 puts the text just below rootLayout's last child, which stays
            // drawn on top.
            rootLayout.addView(textView, rootLayout.getChildCount() - 1);
        }
    }

    /**
     * Takes a copy of the drawing layer, then paints each text view's capture at its getX/getY
     * position on top; each temporary capture is recycled once drawn.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = captureView(drawingView);
        Canvas canvas = new Canvas(bitmap);
        for (DrawTextView view : drawTextViews) {
            Bitmap viewBitmap = captureView(view);
            canvas.drawBitmap(viewBitmap, view.getX(), view.getY(), null);
            viewBitmap.recycle();
        }
        return bitmap;
    }

    /**
     * The cache is copied before it is disabled, because disabling the drawing cache destroys the
     * cached bitmap.
     */
    private Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Exposes the text input as a PageState so callers can forward show and hide events to it.
     */
    public PageState getTextPageState() {
        return textLayout;
    }

    /**
     * 语音识别开始回调
     */
    @Override
    public void onSpeechBegin() {
        recordHint.setVisibility(VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotating);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        bottomBars.setVisibility(GONE);
        voiceListView.setVisibility(VISIBLE);
        voiceLine.setVisibility(VISIBLE);

        recording = true;

        // Only one recording is kept: earlier audio files are deleted, the list is cleared and a
        // single blank VoiceData is added for onSpeechEnd to fill.
        for (VoiceData data : voiceDataList) {
            if (!TextUtils.isEmpty(data.getFilePath())) {
                SpeechRecognize.deleteFile(data.getFilePath());
            }
        }
        voiceDataList.clear();
        MediaPlayerUtils.stop();

        voiceDataList.add(new VoiceData());

        voiceAdapter.notifyDataSetChanged();
        voiceListView.setSelection(voiceDataList.size() - 1);
        boardListener.onProgress(false, 0x00000004);
    }

    @Override
    public void onSpeechError(int errorNo, String errorMsg) {
        DevCloudLog.debug(TAG, "onRecognizeError");
        // Every error restores the bars and list and hides the volume line before the message is
        // handled.
        recordHint.setVisibility(INVISIBLE);
        bottomBars.setVisibility(VISIBLE);
        voiceListView.setVisibility(VISIBLE);
        voiceLine.setVisibility(INVISIBLE);
        // Greedily strips from the first "(" to the last ")", so "Network error (detail)" becomes
        // "Network error ".
        errorMsg = errorMsg.replaceAll("\\(.*\\)", "");
        // Code 20006 shows the record-permission message through ViewController; neither it nor
        // 10118 gets a toast, and every other code shows the cleaned message.
        if (errorNo == 20006) {
            ViewController.getInstance().showMessage(getResources().getString(R.string.devcloud_no_permisson_for_record));
        }
        if (errorNo != 10118 && errorNo != 20006) {
            ToastUtils.showToast(errorMsg);
        }
        // The trailing entry is discarded only when its ready flag is set.
        if (voiceDataList.size() != 0
                && voiceDataList.get(voiceDataList.size() - 1).getReady()) {
            voiceDataList.remove(voiceDataList.size() - 1);
            voiceAdapter.notifyDataSetChanged();
        }
        recording = false;
        boardListener.onProgress(false, 0);
    }


    @Override
    public void onVolume(int volume) {
        voiceLine.setVolume(volume);
    }

    @Override
    public void onSpeechEnd(String result, long end, String path) {
        DevCloudLog.debug(TAG, "recognizeResult:" + result);
        recordHint.setVisibility(INVISIBLE);
        // An empty result still fills the entry but also shows a toast.
        if (TextUtils.isEmpty(result)) {
            ToastUtils.showToast(context.getString(R.string.unidentified_valid_content));
        }
        bottomBars.setVisibility(VISIBLE);
        voiceListView.setVisibility(VISIBLE);
        voiceLine.setVisibility(INVISIBLE);
        // Fills the entry that onSpeechBegin appended with the duration, file path and recognized
        // text.
        voiceDataList.get(voiceDataList.size() - 1).update((int) end, path, result,
                false, true, true, false);
        voiceAdapter.notifyDataSetChanged();
        voiceListView.setSelection(voiceDataList.size() - 1);
        recording = false;
        boardListener.onProgress(true, 0);
    }

    /**
     * Returns the live list backing the adapter, so changes made by the caller show up in the list
     * view.
     */
    public List<VoiceData> getVoiceData() {
        return voiceDataList;
    }

    /**
     * bottomBars显示动画
     */
    private void animateShowBars() {
        // If the bars are still visible, which is the case while a hide is running, the show is
        // only queued, and the hide's end callback starts it. Otherwise it starts at once and,
        // when it begins, leaves the queue and shows the voice list unless pen mode is on.
        if (showAnimator == null) {
            showAnimator = com.huawei.devcloudmobile.Media.drawingBoard.animation.AnimationUtils.createShowAnimator(bottomBars, 300, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    DevCloudLog.debug("tag", "end size :" + animators.size());
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    bottomBars.setVisibility(VISIBLE);
                    animators.remove(showAnimator);
                    if (colorLayout.getVisibility() == View.VISIBLE) {
                        voiceListView.setVisibility(View.GONE);
                    } else {
                        voiceListView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if (bottomBars.getVisibility() == VISIBLE) {
            if (!animators.contains(showAnimator)) {
                animators.add(showAnimator);
            }
        } else {
            showAnimator.start();
        }
    }

    /**
     * bottomBars消失动画
     */
    private void animateHideBars() {
        // Does nothing if the bars are already GONE.
        if (bottomBars.getVisibility() != View.GONE) {
            if (hideAnimator == null) {
                hideAnimator = com.huawei.devcloudmobile.Media.drawingBoard.animation.AnimationUtils.createHideAnimator(bottomBars, 300, new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After a hide the bars are GONE, so a queued show now starts for real.
                        // Example: a quick stroke starts the hide, the finger lift queues the
                        // show, and the show runs when this fires.
                        bottomBars.setVisibility(GONE);
                        voiceListView.setVisibility(View.GONE);
                        animators.remove(hideAnimator);
                        DevCloudLog.debug("tag", "end size :" + animators.size());
                        if (animators.size() != 0) {
                            ValueAnimator valueAnimator = animators.get(0);
                            DevCloudLog.debug("tag", "valueAnimator :" + valueAnimator);
                            if (valueAnimator != null) {
                                if (valueAnimator == showAnimator) {
                                    animateShowBars();
                                }
                            }
                        }

                    }
                });
            }

            if (!animators.contains(hideAnimator)) {
                animators.add(hideAnimator);
            }
            hideAnimator.start();
        }
    }

    /**
     * 停止语音播放
     */
    public void stopVoicePlayback() {
        MediaPlayerUtils.stop();
        for (VoiceData voiceData : voiceDataList) {
            voiceData.setFinished(false);
            voiceAdapter.notifyDataSetChanged();
        }
    }

}
