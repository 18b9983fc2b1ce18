/* Stand-in for the ImageFilter library (not served by any registry here): PIXELATE fills each block with its average colour. */
package net.alhazmy13.imagefilter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Ignores filter, which picks the effect in the library, and always pixelates: each square of
 * options[0] pixels, clipped at the edges, becomes its average ARGB colour in a new bitmap.
 */
public class ImageFilter {
    public enum Filter {
        PIXELATE
    }

    public static Bitmap applyFilter(Bitmap source, Filter filter, Object... options) {
        int block = (Integer) options[0];
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int top = 0; top < height; top += block) {
            for (int left = 0; left < width; left += block) {
                int bottom = Math.min(top + block, height);
                int right = Math.min(left + block, width);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int pixel = pixels[y * width + x];
                        a += Color.alpha(pixel);
                        r += Color.red(pixel);
                        g += Color.green(pixel);
                        b += Color.blue(pixel);
                    }
                }
                int count = (bottom - top) * (right - left);
                int average = Color.argb((int) (a / count), (int) (r / count), (int) (g / count), (int) (b / count));
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * width + x] = average;
                    }
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
