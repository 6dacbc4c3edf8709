/*
 * A SurfaceView that draws a line or filled shape of integer samples on itself, mapping data units
 * to pixels. The pixel scales are computed once when the surface is created. The paused flag
 * blocks drawing and clearing until the surface exists and again after it is destroyed. Each draw
 * locks a strip or the whole surface, clears it and paints the path built from the samples; clear
 * wipes everything.
 */
package com.dalsara.box.h3box.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public class LineChartView extends SurfaceView implements SurfaceHolder.Callback {

    private Context context;
    private SurfaceHolder surfaceHolder;
    private Paint paint;
    private float xAxisRange;
    private float yAxisRange;
    private float scaleX;
    private float scaleY;
    private int originY;
    private int viewWidth;
    private int viewHeight;
    private boolean locked;
    /**
     * Starts true, so draw and clear do nothing before surfaceCreated.
     */
    private boolean paused = true;
    private int paintColor = Color.BLACK;

    public LineChartView(Context context,float xAxis, float yAxis) {
        super(context);
        this.context = context;
        xAxisRange = xAxis;
        yAxisRange = yAxis;
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        // On top with a translucent format, the chart overlays other views on a transparent
        // background.
        this.setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        paint = new Paint();
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The screen stays on while this view is shown.
        setKeepScreenOn(true);
    }

    public void draw(int xOffset, int pointCount, List<Integer> points) {
        draw(xOffset, 0, points, xOffset + pointCount);
    }

    public void draw(int xOffset, int indexOffset, List<Integer> points, int refreshOffset) {
        draw(xOffset, indexOffset, points, refreshOffset, false);
    }

    /**
     * The first sample is drawn at x = xOffset - indexOffset. When refreshOffset > xOffset, only
     * the full-height strip up to refreshOffset is locked and redrawn; otherwise the whole surface
     * is. The path is still built while paused but is not drawn.
     */
    public void draw(int xOffset, int indexOffset, List<Integer> points, int refreshOffset, boolean fill) {
        Canvas canvas = null;
        float refreshAreaStart = computeRawX(xOffset);
        float refreshAreaEnd = computeRawX(refreshOffset);
        if (fill) {
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(64);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(0xFF);
        }
        paint.setColor(paintColor);
        Path path = buildPath(xOffset - indexOffset, points, refreshOffset, fill);
        if (!paused) {
            Rect refreshArea = null;
            if (refreshOffset > xOffset) {
                // Example: with scaleX 2, xOffset 10 and refreshOffset 60, the strip runs from
                // pixel 20 to pixel 120.
                refreshArea = new Rect((int) refreshAreaStart, 0, (int) refreshAreaEnd, viewHeight);
            }
            canvas = surfaceHolder.lockCanvas(refreshArea);
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawPath(path, paint);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public float computeRawX(float x) {
        return x * scaleX;
    }

    public float computeRawY(float y) {
        // Flips y so larger values go up. Example with viewHeight 300, scaleY 3 and originY 10: y
        // = 20 gives 300 - 30 = 270.
        return viewHeight - (y - originY) * scaleY;
    }

    /**
     * The first sample starts the path and each later one adds a segment. With fill, it drops to
     * the origin line at the last x, returns to the first x and closes. A null or empty list gives
     * an empty path.
     */
    private Path buildPath(int xOffset, List<Integer> points, int xEnd, boolean fill) {
        Path path = new Path();
        if (points != null) {
            float lastX = 0;
            for (int i = 0; i < points.size(); i++) {
                lastX = computeRawX(xOffset + i);
                float rawY = computeRawY(points.get(i));
                if (i == 0)
                    path.moveTo(lastX, rawY);
                else
                    path.lineTo(lastX, rawY);
            }
            if (fill) {
                float lineY = computeRawY(originY);
                path.lineTo(lastX, lineY);
                path.lineTo(computeRawX(xOffset), lineY);
                path.close();
            }
        }
        return path;
    }

    public void clear() {
        if (!paused) {
            Canvas canvas = null;
            int loopCount = 0;
            // Tries to lock a canvas at most three times, and only while both scales are positive.
            while (scaleX > 0 && scaleY > 0 && canvas == null && loopCount < 3) {
                loopCount++;
                canvas = surfaceHolder.lockCanvas(null);
            }
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        paused = false;
        // Scales come from the size at creation. Example: a height of 600 with yAxisRange 300
        // gives scaleY = 2.
        viewWidth = getWidth();
        viewHeight = getHeight();
        scaleX = viewWidth * 1.0f / xAxisRange;
        scaleY = viewHeight * 1.0f / yAxisRange;
    }

    /**
     * Size changes after creation leave the scales as computed in surfaceCreated.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // From here on, draw and clear stop touching the surface.
        paused = true;
    }

    public void setyOrigin(int originY) {
        this.originY = originY;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setLock(boolean lock) {
        this.locked = lock;
    }
}
