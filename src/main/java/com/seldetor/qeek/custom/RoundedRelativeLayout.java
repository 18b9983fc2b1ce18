/*
 * Draws a RelativeLayout as a filled rounded shape with a thin outline and clips its children
 * inside it. The path is rebuilt on size and radius changes. dispatchDraw fills the path, draws
 * the clipped children, then strokes the same path on top.
 */
package com.seldetor.qeek.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundedRelativeLayout extends RelativeLayout {
    private Path path = new Path();
    float mCornerRadius;

    public RoundedRelativeLayout(Context context) {
        super(context);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        RectF rect = new RectF(0, 0, width, height);

        setDrawPath(rect);
    }

    private void setDrawPath(RectF rect) {
        float w = rect.width() / 2;
        float h = rect.height() / 2;

        // With no radius set, the shape uses half the shorter side: a 200 by 80 view gets 40,
        // drawn as 39. This default is not written back to the field.
        float radius = mCornerRadius;
        if (radius <= 0) {
            radius = Math.min(w, h);
        }

        path.reset();
        // Reduced by one, so the drawn corner is 1 smaller than the radius.
        path.addRoundRect(rect, radius - 1, radius - 1, Path.Direction.CW);
        path.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Paint backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor("#F9F9F9"));
        backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, backgroundPaint);

        int save = canvas.save();
        canvas.clipPath(path);

        super.dispatchDraw(canvas);

        canvas.restoreToCount(save);

        // The outline is drawn after the clip is restored, so its 2 pixel stroke lies over the
        // children and is not cut at the path edge.
        backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStrokeWidth(2);
        backgroundPaint.setPathEffect(null);
        backgroundPaint.setColor(Color.parseColor("#EEEEEE"));
        backgroundPaint.setStyle(Paint.Style.STROKE);

        canvas.drawPath(path, backgroundPaint);
    }

    public void setCornerRadius(int cornerRadius) {
        mCornerRadius = cornerRadius;

        RectF rect = new RectF(0, 0, getWidth(), getHeight());

        setDrawPath(rect);

        invalidate();
    }

    public float getCornerRadius() {
        // Returns the stored value, which stays 0 while the size-based default is in use.
        return mCornerRadius;
    }
}
