/*
 * Makes a RoundedImageView square by setting its measured height equal to its measured width, and
 * sets its border and corner radius each time it is measured.
 */
package com.seldetor.qeek.custom;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.seldetor.qeek.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class SquareImageView extends RoundedImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        setBorderColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));
        setBorderWidth(2.0f);
        // The corner radius is twice the measured width, e.g. a view 100 wide gets 200.
        setCornerRadius(getMeasuredWidth() * 2.0f);
    }
}
