package br.com.solvovia.ilocate.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapHelper {

    /**
     * Decodes at the smallest power-of-two sample that still covers the requested size, then
     * scales to it; null when the bytes are not an image.
     */
    public static Bitmap decode(byte[] data, int reqWidth, int reqHeight, boolean filter) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, filter);
    }
}
