/*
 * Draws a line or filled shape of integer samples onto a SurfaceView it is given, mapping data
 * units to pixels. The axis ranges are fixed at construction, and the pixel scales are recomputed
 * on each layout change, so they stay 0 until the first layout. The caller sets the origin and
 * colour, then calls draw; each draw locks a vertical strip or the whole surface, clears it and
 * paints the path. clear wipes the whole surface.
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
import android.view.View;

import java.util.List;

public class LineChart {

    public static final String TAG = LineChart.class.getSimpleName();
    private Context context;
    private SurfaceHolder surfaceHolder;
    private Paint paint;
    /**
     * Data spans that map onto the full view width and height.
     */
    private float xAxisRange;
    private float yAxisRange;
    private float scaleX;
    private float scaleY;
    /**
     * Data value drawn at the bottom edge of the view.
     */
    private int originY;
    private int viewWidth;
    private int viewHeight;
    /**
     * While true, draw locks no canvas, so nothing is painted.
     */
    private boolean locked;
    private int paintColor = Color.BLACK;

    public LineChart(Context context, SurfaceView sfv, float xAxis, float yAxis) {
        this.context = context;
        xAxisRange = xAxis;
        yAxisRange = yAxis;
        // On top with a translucent format, the chart overlays the views beneath it on a
        // transparent background.
        sfv.setZOrderOnTop(true);

        sfv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                viewWidth = v.getWidth();
                viewHeight = v.getHeight();
                // Example: a width of 1000 with xAxisRange 500 gives scaleX = 2 pixels per unit.
                scaleX = viewWidth * 1.0f / xAxisRange;
                scaleY = viewHeight * 1.0f / yAxisRange;
            }
        });
        surfaceHolder = sfv.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        paint = new Paint();
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Tries to lock a canvas at most three times, and only once a layout has made both scales
     * positive.
     */
    public void clear() {
        Canvas canvas = null;
        int loopCount = 0;
        while (scaleX > 0 && scaleY > 0 && canvas == null && loopCount < 3) {
            loopCount++;
            canvas = surfaceHolder.lockCanvas(null);
        }
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Redraws the strip from xOffset to xOffset + pointCount.
     */
    public void draw(int xOffset, int pointCount, List<Integer> points) {
        draw(xOffset, 0, points, xOffset + pointCount);
    }

    public void draw(int xOffset, int indexOffset, List<Integer> points, int refreshOffset) {
        draw(xOffset, indexOffset, points, refreshOffset, false);
    }

    /**
     * The first sample is drawn at x = xOffset - indexOffset. When refreshOffset > xOffset, only
     * the full-height strip from xOffset to refreshOffset is locked and redrawn; otherwise the
     * whole surface is. With fill, the path is filled down to the origin line instead of stroked.
     */
    public void draw(int xOffset, int indexOffset, List<Integer> points, int refreshOffset, boolean fill) {
        Canvas canvas = null;
        Rect refreshArea = null;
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
        // While locked, canvas stays null and the path is dropped.
        if (locked) {
            if (scaleX > 0 && scaleY > 0 && canvas == null) {
            }
        } else {
            if (refreshOffset > xOffset) {
                refreshArea = new Rect((int) refreshAreaStart, 0, (int) refreshAreaEnd, viewHeight);
            }
            canvas = surfaceHolder.lockCanvas(refreshArea);
        }
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawPath(path, paint);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    public float computeRawX(float x) {
        return x * scaleX;
    }

    /**
     * Flips y so larger values go up. Example with viewHeight 400, scaleY 2 and originY 0: y = 50
     * gives 400 - 100 = 300.
     */
    public float computeRawY(float y) {
        return viewHeight - (y - originY) * scaleY;
    }

    /**
     * The first sample starts the path and each later one adds a segment. With fill, it drops to
     * the origin line at the last x, runs back to the first x and closes. A null or empty list
     * gives an empty path.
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
