/*
 * Clips each draw to a rounded rectangle rebuilt from the current size, then lets ImageView draw
 * inside that clip.
 */
package com.dalsara.box.h3box.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with round corners, a tenth of the
 * shorter side.
 */
public class RoundedImageView extends ImageView {

    private final Path clip = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 200 by 120 px view gives a radius of 12 px.
        float radius = Math.min(getWidth(), getHeight()) / 10f;
        // The path is reused across frames, so it is reset before each rebuild.
        clip.reset();
        clip.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
