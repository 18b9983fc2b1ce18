/*
 * Animates a view's layout height from its height at construction to a target height, rewriting
 * the layout params and requesting a new layout on each frame.
 */
package com.seldetor.qeek.custom;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeHeightAnimation extends Animation {
    private int mHeight;
    private int mStartHeight;
    private View mView;

    public ResizeHeightAnimation(View view, int height) {
        mView = view;
        mHeight = height;
        // The start height is taken when the animation is created, so a view not yet laid out
        // starts from 0.
        mStartHeight = view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear step truncated to int: start 100, target 300, time 0.5 gives 200.
        int newHeight = mStartHeight + (int)((mHeight - mStartHeight) * interpolatedTime);

        mView.getLayoutParams().height = newHeight;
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
