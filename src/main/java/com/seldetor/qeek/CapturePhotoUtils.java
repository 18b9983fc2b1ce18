/*
 * Passes its arguments unchanged to MediaStore.Images.Media.insertImage and returns whatever that
 * call gives back.
 */
package com.seldetor.qeek;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Stores a picture in the media store; the content URL comes back, or null when that fails.
 */
public class CapturePhotoUtils {
    public static String insertImage(ContentResolver contentResolver, Bitmap source, String title, String description) {
        return MediaStore.Images.Media.insertImage(contentResolver, source, title, description);
    }
}
