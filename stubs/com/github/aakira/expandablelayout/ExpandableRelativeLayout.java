/*
 * Stand-in for the ExpandableLayout library (not served by any registry here): collapse shrinks
 * the layout to no height, expand gives back the height it had.
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {
    private boolean expanded = true;
    private int expandedHeight;

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Sets the height at once, unlike the library, which animates the change over a duration.
     */
    public void collapse() {
        if (expanded) {
            expandedHeight = getLayoutParams().height;
            getLayoutParams().height = 0;
            expanded = false;
            requestLayout();
        }
    }

    public void expand() {
        if (!expanded) {
            getLayoutParams().height = expandedHeight;
            expanded = true;
            requestLayout();
        }
    }
}
