/*
 * A freehand pen layer over a background image. setBitmap stores the source and requests layout;
 * onMeasure scales it to fit, and centerBitmap copies it centred into an off-screen canvasBitmap.
 * Strokes are painted into that bitmap, and onDraw simply copies it to the screen. Touch events
 * build smoothed quadratic paths, and each finished stroke is kept in drawPaths with its colour.
 * Undo rebuilds the image by re-centring the source and replaying every path except the last.
 * Touches draw only while drawEnabled is set, and only strokes that start at or above validHeight.
 */
package com.huawei.devcloudmobile.Media.drawingBoard.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.devcloudmobile.Media.drawingBoard.listener.DrawViewListener;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.util.LinkedList;

/**
 * 自由画笔
 */
public class DrawingView extends View {
    private final String TAG = DrawingView.class.getName();

    private final int defaultColor = -65536;

    private Paint paint;

    private Path currentPath;
    private int color = defaultColor;

    /**
     * Previous accepted touch point, used as the quadratic control point of the next segment.
     */
    private float lastX;
    private float lastY;

    /**
     * Set by the first move of at least 2px in a stroke and cleared on lift; a tap that never
     * moves records no path.
     */
    private boolean isMoved;

    /**
     * Finished strokes in drawing order; undo removes from the end.
     */
    private LinkedList<DrawPath> drawPaths;

    private Canvas canvas;

    private int bitmapHeight;
    private int bitmapWidth;

    private Bitmap sourceBitmap;
    private Bitmap canvasBitmap;

    /**
     * Lowest y at which a stroke may start. It stays 0 until setValidRect is called, so until then
     * only touches at the very top edge start a stroke.
     */
    private int validHeight;

    private boolean drawEnabled;

    private DrawViewListener drawListener;

    private float scaleX, scaleY;

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(20f);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        drawPaths = new LinkedList<>();
        paint.setColor(defaultColor);

        //设置背景颜色
        setBackgroundColor(Color.BLACK);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Runs only while canvas is null, which is before the first centring and after release, so
        // later measure passes keep the strokes already painted.
        if (canvas == null && sourceBitmap != null && (width != 0 || height != 0)) {
            if (bitmapHeight != height || bitmapWidth != width) {
                // Fit-inside scaling: a 2000x1000 image in a 1000x1000 view gives 0.5 and 1.0, the
                // smaller value 0.5 is used, and the result is 1000x500, later centred with a
                // 250px top offset.
                float scaleX = width * 1.0f / bitmapWidth;
                float scaleY = height * 1.0f / bitmapHeight;
                Matrix matrix = new Matrix();
                float scale = scaleX < scaleY ? scaleX : scaleY;
                matrix.postScale(scale, scale);
                Bitmap temp = sourceBitmap;
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                // createBitmap can return the same instance when nothing changes, so the old
                // bitmap is recycled only if a new one was made.
                if (sourceBitmap != temp) {
                    temp.recycle();
                }
            }

            if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
                canvasBitmap.recycle();
            }
            centerBitmap(sourceBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DevCloudLog.info("tag", "ondraw");
        canvas.drawBitmap(canvasBitmap, 0, 0, paint);

    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * The canvas is not reset here, so a new source takes effect at the next measure only after
     * release has cleared the canvas.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmapHeight = bitmap.getHeight();
        this.bitmapWidth = bitmap.getWidth();
        this.sourceBitmap = bitmap;
        //触发onMeasure
        requestLayout();
    }

    /**
     * Allocates a fresh view-sized ARGB bitmap and canvas, then draws the image centred; the
     * margins stay transparent over the black background.
     */
    private void centerBitmap(Bitmap bitmap) {
        canvasBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);
        int offsetX = (getMeasuredWidth() - bitmap.getWidth()) / 2;
        int offsetY = (getMeasuredHeight() - bitmap.getHeight()) / 2;
        canvas.drawBitmap(bitmap, offsetX, offsetY, null);
    }

    public Bitmap getBitmap() {
        return canvasBitmap;
    }

    public void undo() {
        DevCloudLog.debug(TAG, "undo: recall last path");
        if (drawPaths == null || drawPaths.size() <= 0) {
            return;
        }

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        drawPaths.removeLast();

        // The old bitmap is recycled only after the replacement is built.
        Bitmap temp = canvasBitmap;
        centerBitmap(sourceBitmap);
        for (DrawPath drawPath : drawPaths) {
            // Each remaining path is redrawn in its own colour, and the current pen colour is
            // restored afterwards.
            paint.setColor(drawPath.color);
            canvas.drawPath(drawPath.path, paint);
        }
        setColor(this.color);
        invalidate();
        temp.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, events are still consumed but nothing is drawn.
        if (!drawEnabled) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        if (scaleX != 0) {
            x = x / scaleX;
        }
        if (scaleY != 0) {
            y = y / scaleY;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                DevCloudLog.info("tag", "action down:" + x + "," + y);
                DevCloudLog.info("tag", "mIsValidHeight :" + validHeight);
                // A stroke starting below validHeight goes to the default handling and no path is
                // started.
                if (scaleY != 0) {
                    if (y > validHeight / scaleY) {
                        return super.onTouchEvent(event);
                    }
                } else {
                    if (y > validHeight) {
                        return super.onTouchEvent(event);
                    }
                }


                currentPath = new Path();
                currentPath.reset();
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                canvas.drawPath(currentPath, paint);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                DevCloudLog.info("tag", "action move:" + x + "," + y);
                // Moves shorter than 2px are ignored. Each segment curves towards the midpoint,
                // using the previous point as control: from (0,0) to (10,0), the curve ends at
                // (5,0).
                if ((float) Math.sqrt(dx * dx + dy * dy) >= 2) {
                    currentPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);

                    lastX = x;
                    lastY = y;
                    canvas.drawPath(currentPath, paint);

                    if (drawListener != null && !isMoved) {
                        drawListener.onDrawStart();
                    }
                    isMoved = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                DevCloudLog.info("tag", "action up:" + x + "," + y);
                // The closing lineTo reaches the last point that the midpoint curves stop short
                // of; the stroke is stored and reported only when a listener is set.
                if (isMoved && drawListener != null) {
                    currentPath.lineTo(lastX, lastY);
                    canvas.drawPath(currentPath, paint);
                    DrawPath drawPath = new DrawPath(currentPath, paint.getColor());
                    drawPaths.add(drawPath);
                    drawListener.onPathDrawn(drawPath);
                    drawListener.onUndoStateChanged(isMoved);
                }
                isMoved = false;
                break;
            }
            default: {
                break;
            }
        }
        invalidate();
        return true;
    }

    /**
     * Frees both bitmaps and all paths, and clears the canvas so the next onMeasure with a new
     * source rebuilds it.
     */
    public void release() {
        if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        drawPaths.clear();
        canvas = null;
    }

    public void setDrawEnable(boolean drawEnable) {
        this.drawEnabled = drawEnable;
    }

    public void setDrawListener(DrawViewListener l) {
        this.drawListener = l;
    }

    public void setValidRect(int height) {
        this.validHeight = height;
    }

    /**
     * A completed stroke with the pen colour it was drawn in, used when undo replays strokes.
     */
    public class DrawPath {
        Path path;
        int color;

        DrawPath(Path path, int color) {
            this.path = path;
            this.color = color;
        }
    }
}
