/*
 * Stand-in for the typography library's FontLoader (not served by any registry here): remembers
 * the default font and loads it from the app's assets as fonts/<family>-<style>.ttf.
 */
package in.workarounds.typography;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {
    private static volatile String defaultFont;
    private static Typeface typeface;

    public static void setDefaultFont(String family, String style) {
        defaultFont = "fonts/" + family + "-" + style + ".ttf";
    }

    static synchronized Typeface getDefaultTypeface(Context context) {
        if (defaultFont == null) {
            return null;
        }
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), defaultFont);
        }
        return typeface;
    }
}
