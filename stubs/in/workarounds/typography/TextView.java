/* Stand-in for the typography library's TextView (not served by any registry here): shows its text in the default font. */
package in.workarounds.typography;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {
    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = FontLoader.getDefaultTypeface(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
