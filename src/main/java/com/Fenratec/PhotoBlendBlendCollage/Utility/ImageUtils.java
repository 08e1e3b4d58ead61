package com.Fenratec.PhotoBlendBlendCollage.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * The longest side, in px, that a resampled picture keeps at most.
     */
    private static final int MAX_SIDE = 1024;

    /**
     * Decodes the picture at from with the smallest power-of-two sample size that brings its longest
     * side to MAX_SIDE or less, and writes it to to as JPEG.
     */
    public static void resampleImageAndSaveToNewLocation(String from, String to) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(from, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(from, options);
        try (FileOutputStream out = new FileOutputStream(to)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }
}
