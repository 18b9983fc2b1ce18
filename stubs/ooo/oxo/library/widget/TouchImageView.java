/* Stand-in for TouchImageView (not served by any registry here): the served ImageViewTouch under this name. */
package ooo.oxo.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class TouchImageView extends ImageViewTouch {
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
