/*
 * Animates a view's layout width from its width at construction to a target width, setting its
 * alpha from the animation time on every frame.
 */
package com.seldetor.qeek.custom;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeWidthAnimation extends Animation {
    private int mWidth;
    private int mStartWidth;
    private View mView;

    public ResizeWidthAnimation(View view, int width) {
        mView = view;
        mWidth = width;
        mStartWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int newWidth = mStartWidth + (int)((mWidth - mStartWidth) * interpolatedTime);

        // Alpha follows the interpolated time, so the view fades in from 0 to 1 whether it grows
        // or shrinks; e.g. start 0, target 120 at time 0.25 gives width 30 and alpha 0.25.
        mView.setAlpha(interpolatedTime);

        mView.getLayoutParams().width = newWidth;
        mView.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
