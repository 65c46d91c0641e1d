/*
 * Draws an animated recording level indicator in one of two modes read from the voice_view_mode
 * attribute: a wave mode with a horizontal centre band and 15 overlaid sine curves, or a bar mode
 * with outlined rectangles that scroll to the right. Every onDraw ends by requesting the next
 * frame, so the view keeps animating for as long as it is drawn. setVolume raises a target height.
 * In wave mode updateWave, and in bar mode advance, step the shared waveHeight up toward that
 * target by a thirtieth of the view height, then let it fall back to its floor of 10. The wave
 * paths are allocated only in wave mode.
 */
package com.huawei.devcloudmobile.View.Speech;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.devcloudmobile.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * <h3>VoiceLineView</h3>
 * * Android录音动态音波，两种样式：线状波形，多样柱状
 */
public class VoiceLineView extends View {
     /**
      * These values are compared with the integer read from voice_view_mode.
      */
     private final int styleWave = 0;
     private final int styleBar = 1;
     private Paint fillPaint;
     private Paint strokePaint;
     private int primaryColor = Color.BLACK;//Wave和Line的颜色
     private int secondaryColor = Color.BLACK;
     private float lineWidth = 4f;//Line的宽度
     private int sensitivity = 4;
     private int mode;//显示的样式
     private float maxVolume = 100f; //最大的音量振幅

     /**
      * Phase shift of the sine curves in radians, advanced by 1.5 on each accepted wave tick.
      */
     private float phase = 0f;
     private boolean volumeActive = false;
     private float amplitude = 1f;
     /**
      * Shared current height. 10 is the resting floor, and bar mode treats a value of exactly 10
      * as adding no extra height.
      */
     private float waveHeight = 10f;
     private int step = 1; //绘制波形时x方向的步长
     private float targetHeight = 1f;
     private List<Rect> rects; //多样柱子
     /**
      * Starts at 50 and grows by 6 each bar frame; it serves both as the canvas shift and as the
      * clock that spawns new bars.
      */
     private long offset = 50; //柱子的偏移量

     private float barWidth = 25f; //BAR宽度
     private float barGap = 5f;
     private float barHeight = 4f;
 //控制频率
     private long lastTick = 0L;
     private int refreshInterval = 90;//控制播放速度
     List<Path> wavePaths = null;    

     public VoiceLineView(Context context) {
         super(context);
         initAttrs(context, null);
     }

     public VoiceLineView(Context context, AttributeSet attrs) {
         super(context, attrs);
         initAttrs(context, attrs);
     }

     public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
         super(context, attrs, defStyleAttr);
         initAttrs(context, attrs);
     }

     private void initAttrs(Context context, AttributeSet attrs) {
         // Style-specific attributes are read only for the chosen mode, so the other mode keeps
         // its field defaults.
         TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.voiceView);
         mode = typedArray.getInt(R.styleable.voiceView_voice_view_mode, styleWave);

         secondaryColor = typedArray.getColor(R.styleable.voiceView_voice_line_color, Color.BLACK);
         maxVolume = typedArray.getFloat(R.styleable.voiceView_voice_max_volume, 100f);
         sensitivity = typedArray.getInt(R.styleable.voiceView_voice_sensibility, 4);
         if (mode == styleBar) {
             barWidth = typedArray.getDimension(R.styleable.voiceView_voice_rect_width, 25f);
             barGap = typedArray.getDimension(R.styleable.voiceView_voice_rect_space, 5f);
             barHeight = typedArray.getDimension(R.styleable.voiceView_voice_rect_init_height, 4f);
         } else {
             primaryColor = typedArray.getColor(R.styleable.voiceView_voice_middle_line_color, Color.BLACK);
             lineWidth = typedArray.getDimension(R.styleable.voiceView_voice_middle_line_height, 4f);
             refreshInterval = typedArray.getInt(R.styleable.voiceView_voice_line_speed, 90);
             step = typedArray.getInt(R.styleable.voiceView_voice_fine_ness, 1);
             // One Path per curve, reset and reused every frame.
             wavePaths = new ArrayList<>(15);
             for (int i = 0; i < 15; i++) {
                 wavePaths.add(new Path());
             }
         }
         typedArray.recycle();
     }

     @Override
     protected void onDraw(Canvas canvas) {
 
         if (mode == styleBar) {
             drawBars(canvas);
         } else {
             drawFill(canvas);
             drawWave(canvas);
         }
         refresh();
     }
 //绘制Line
     private void drawFill(Canvas canvas) {
         if (null == fillPaint) {
             fillPaint = new Paint();
             fillPaint.setColor(primaryColor);
             fillPaint.setAntiAlias(true);
         }
         canvas.save();
         // A filled band lineWidth tall, centred vertically across the full width; getHeight()/2
         // uses integer division.
         float top = getHeight() / 2 - lineWidth / 2;
         float right = getWidth();
         float bottom = getHeight() / 2 + lineWidth / 2;
         canvas.drawRect(0f, top, right, bottom, fillPaint);
         canvas.restore();
     }
 //绘制Wave
     private void drawWave(Canvas canvas) {
         updateWave();

         if (null == strokePaint) {
             strokePaint = new Paint();
             strokePaint.setColor(secondaryColor);
             strokePaint.setAntiAlias(true);
             strokePaint.setStyle(Paint.Style.STROKE);
             strokePaint.setStrokeWidth(2);
         }

         canvas.save();
         int viewHeight = getHeight() / 2;

         // Every curve restarts each frame at the right edge, at middle height.
         for (int i = 0; i < wavePaths.size(); i++) {
             wavePaths.get(i).reset();
             wavePaths.get(i).moveTo(getWidth(), getHeight() / 2);
         }
         for (float x = getWidth() - 1; x >= 0; x -= step) {
             // Envelope 4h·(x/W)·(1−x/W): zero at both edges and waveHeight at mid-width; with W
             // 400 and x 100 it gives 0.75h.
             amplitude = waveHeight * 4 * x / getWidth() - waveHeight * 4 * x * x / getWidth() / getWidth();
             for (int j = 1; j <= wavePaths.size(); j++) {
                 // x is treated as degrees, so one sine period spans 360 px, and curve j is
                 // shifted by 1.22^j degrees.
                 float y = amplitude * (float) Math.sin((x - Math.pow(1.22, j)) * Math.PI / 180 - phase);
                 // Scales curve j by (2j−15)/15, from −13/15 for j 1 up to 1 for j 15, so the set
                 // fans out with the low curves inverted.
                 y = 2 * y * j / wavePaths.size() - 15 * y / wavePaths.size();
                 wavePaths.get(j - 1).lineTo(x, y + viewHeight);
             }
         }
 
         for (int i = 0; i < wavePaths.size(); i++) {
             // The last curve is drawn fully opaque in the primary colour. The others fade by
             // index with alpha i·130/15, which gives 0 for the first curve, so it is skipped, up
             // to 112 for index 13.
             if (i == wavePaths.size() - 1) {
                 strokePaint.setColor(primaryColor);
                 strokePaint.setAlpha(0xFF);
             } else {
                 strokePaint.setColor(secondaryColor);
                 strokePaint.setAlpha(i * 130 / wavePaths.size());
             }
             if (strokePaint.getAlpha() > 0) canvas.drawPath(wavePaths.get(i), strokePaint);
         }
         canvas.restore();
 
     }
 //绘制BAR_MATRIX
     private void drawBars(Canvas canvas) {
         if (null == strokePaint) {
             strokePaint = new Paint();
             strokePaint.setColor(secondaryColor);
             strokePaint.setAntiAlias(true);
             strokePaint.setStyle(Paint.Style.STROKE);
             strokePaint.setStrokeWidth(2);
         }
         if (rects == null) rects = new LinkedList<>();

         // Width of one bar slot in whole pixels, 30 with the defaults.
         int mOffset = (int) (barGap + barWidth);
         //添加barRect
         if (offset % mOffset < 6) {
             // The left edge subtracts the offset snapped to a slot, so after the translate below
             // a new bar sits just past the left edge, at −barWidth−10 plus the remainder, and
             // then drifts right as offset grows.
             int left = (int) (-barWidth - 10 - offset + offset % mOffset);
             // The bar height is barHeight plus waveHeight, except when waveHeight is at its
             // resting 10.
             int top = (int) ((float) (getHeight() / 2) - barHeight / 2f - (waveHeight == 10f ? 0f : waveHeight / 2f));
             int right = (int) (-10 - offset + offset % mOffset);
             int bottom = (int) (getHeight() / 2 + barHeight / 2f + (waveHeight == 10f ? 0f : waveHeight / 2f));
             Rect bar = new Rect(left, top, right, bottom);
             // Drops the oldest bar once there are more than enough to fill the width plus two.
             if (rects.size() > getWidth()/(barGap+barWidth)+2) rects.remove(0);
             rects.add(bar);
         }

         canvas.translate(offset, 0);
         for (int i = rects.size()-1; i >= 0; i--) {
             canvas.drawRect(rects.get(i), strokePaint);
         }
   
         advance();
     }


     public void setVolume(int v) {
       
         // Only levels above maxVolume·sensitivity/25 count, which is 16 with the defaults. The
         // target is v·height/2/maxVolume, computed in integer math before the float divide, so v
         // 50 in a 200 px view targets 50 px.
         if(v>(maxVolume*sensitivity)/25){        
             volumeActive = true;
             targetHeight = (v*getHeight()/2)/maxVolume;
         }
     }

     private void updateWave() {
 //        对时间戳的差做限制
         if (lastTick == 0L) {
             lastTick = System.currentTimeMillis();
             phase += 1.5;
         } else if (System.currentTimeMillis() - lastTick > refreshInterval) {
             lastTick = System.currentTimeMillis();
             phase += 1.5;
         } else return;

         // While below target, the height grows by height/30, which is 10 px in a 300 px view.
         // Once the target is reached, volumeActive clears and the height falls by height/30, or
         // by height/60 when already below height/30, until it is clamped at 10.
         if (waveHeight < targetHeight && volumeActive) {
             waveHeight += getHeight() / 30;
         } else {
             volumeActive = false;
             if (waveHeight <= 10f) {
                 waveHeight = 10f;
             } else if (waveHeight < getHeight() / 30) {
                 waveHeight -= getHeight() / 60;
             } else {
                 waveHeight -= getHeight() / 30;
             }
         }
     }

     private void advance() {
         // Bar mode moves 6 px and steps the height on every frame, with no time check.
         offset += 6;
         if (waveHeight < targetHeight && volumeActive) {
             waveHeight +=getHeight() / 30;
         } else {
             volumeActive = false;
             if (waveHeight <= 10f) {
                 waveHeight = 10f;
             } else if (waveHeight < getHeight() / 30) {
                 waveHeight -= getHeight() / 60;
             } else {
                 waveHeight -= getHeight() / 30;
             }
         }
     }


     public void refresh() {
         // Wave mode invalidates at once and relies on updateWave's time check to set its speed;
         // bar mode waits 30 ms per frame.
         if (mode == styleBar)
             postInvalidateDelayed(30);
         else invalidate();
     }
 }
