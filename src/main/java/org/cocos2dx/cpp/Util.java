/*
 * Static bitmap helpers. One re-encodes a bitmap as JPEG until the data fits under a size cap and
 * then decodes the result back into a new bitmap. The other encodes a bitmap as full-quality PNG
 * bytes.
 */
package org.cocos2dx.cpp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class Util {

    private static final int MAX_IMAGE_BYTES = 100 * 1024;

    // JPEG, its quality lowered in steps of 10 until it fits in 100 KB
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps through 100, 90 and so on down to 0, which is at most 11 encodes. Once
        // quality reaches 0 the loop stops even if the data is still over 100 KB, so the result
        // can exceed the cap.
        while (out.size() > MAX_IMAGE_BYTES && quality > 0) {
            // reset clears the previous attempt; without it each new encoding would be appended
            // after the old one.
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycling happens only after the PNG bytes have been written, so the caller must not use
        // bmp again when passing true.
        if (needRecycle)
            bmp.recycle();
        return out.toByteArray();
    }
}
