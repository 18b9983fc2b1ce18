/*
 * The rounded path is rebuilt at each size change and used twice per draw: first filled as the
 * background, then as the clip for the children.
 */
package com.seldetor.qeek.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Light filled rounded shape with its children clipped to it.
 */
public class RoundedFrameLayout extends FrameLayout {
    private Path path = new Path();

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // The corner radius is 4 dp, which is 12 pixels at density 3.
        float radius = getResources().getDisplayMetrics().density * 4;
        path.reset();
        path.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
        path.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Paint backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor("#F9F9F9"));
        backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The fill is drawn before the children, so it sits under them.
        canvas.drawPath(path, backgroundPaint);

        int save = canvas.save();
        canvas.clipPath(path);

        super.dispatchDraw(canvas);
        // Restoring to the saved count removes the clip, so drawing after this view is not cut to
        // its corners.
        canvas.restoreToCount(save);
    }
}
