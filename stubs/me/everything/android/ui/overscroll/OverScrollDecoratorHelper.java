/* Stand-in for the over-scroll decor library (not served by any registry here): turns on the platform's own over-scroll effect. */
package me.everything.android.ui.overscroll;

import android.view.View;
import android.widget.GridView;

public class OverScrollDecoratorHelper {
    public static void setUpOverScroll(GridView gridView) {
        // Unlike the library, this attaches no bounce-back decor to the grid.
        gridView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
