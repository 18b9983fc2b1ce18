/* Stand-in for the FancyButtons library (not served by any registry here): a plain Button. */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * This extends Button, where the library's FancyButton is a LinearLayout.
 */
public class FancyButton extends Button {
    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
