/*
 * Draws a LinearLayout over a filled rounded-rectangle path and clips its children to that path.
 * The path is rebuilt from the current size whenever the size changes or either setter runs. Each
 * frame, dispatchDraw fills the path with a fixed two-color gradient, or with the color string set
 * through setBackgroundColor2, then draws the children inside it.
 */
package com.seldetor.qeek.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundedLinearLayout extends LinearLayout {
    private Path path = new Path();
    float mCornerRadius;
    String mBackgroundColor;

    public RoundedLinearLayout(Context context) {
        super(context);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        RectF rect = new RectF(0, 0, width, height);

        setDrawPath(rect);
    }

    private void setDrawPath(RectF rect) {
        // A radius of zero or less is replaced by 4 and written back to the field, so after
        // setCornerRadius(0) the field holds 4.
        if (mCornerRadius <= 0) {
            mCornerRadius = 4.0f;
        }

        path.reset();
        path.addRoundRect(rect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        path.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The view's own background is cleared on every draw, so only the path fill shows behind
        // the children.
        setBackground(null);

        if (mBackgroundColor == null) {
            Paint backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);

            // The gradient runs between two fixed colors, from the bottom-right corner to the
            // top-left corner.
            Shader shader = new LinearGradient(
                    getWidth(), getHeight(), 0, 0,
                    Color.parseColor("#54369E"),
                    Color.parseColor("#2D5998"),
                    Shader.TileMode.MIRROR);
            backgroundPaint.setShader(shader);
            backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas.drawPath(path, backgroundPaint);
        } else {
            Paint backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            backgroundPaint.setColor(Color.parseColor(mBackgroundColor));
            backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas.drawPath(path, backgroundPaint);
        }

        // Saving before the clip and restoring after it limits the clip to the children's drawing.
        int save = canvas.save();
        canvas.clipPath(path);

        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    public void setCornerRadius(int cornerRadius) {
        mCornerRadius = cornerRadius;

        RectF rect = new RectF(0, 0, getWidth(), getHeight());

        setDrawPath(rect);

        invalidate();
    }

    public void setBackgroundColor2(String color) {
        mBackgroundColor = color;

        RectF rect = new RectF(0, 0, getWidth(), getHeight());

        setDrawPath(rect);

        invalidate();
    }
}
