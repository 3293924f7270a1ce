package com.fenvabex.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvabex.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a photo before a web page uploads it.
 */
public class WebImageUtils {

    /**
     * Decodes the picture at path scaled down by powers of two while it stays at least
     * minWidth x minHeight, re-encodes it as JPEG lowering the quality until it is at most size KB
     * (or the quality reaches 10), and writes it to the cache folder. Null when the picture cannot
     * be read or written.
     */
    public static File compressImage(Context context, String path, int minWidth, int minHeight, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode: fills outWidth/outHeight without allocating pixels. A size of 0 or
        // less means the file is not a readable image.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles only while the halved size still meets both minimums. For example, 4000x3000
        // with minimum 1000x1000 gives sampleSize 2 (2000x1500), because 4 would give 750 < 1000
        // rows.
        while (options.outWidth / (sampleSize * 2) >= minWidth && options.outHeight / (sampleSize * 2) >= minHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Whole KB by integer division, so 1023 bytes counts as 0. Quality steps 100, 90 … 10: at
        // most ten encodes, and the last may still be over size.
        while (out.size() / 1024 > size && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Pixels are no longer needed once the bytes are in out.
        bitmap.recycle();
        // Named after the source file, so two sources with the same name overwrite each other's
        // result.
        File file = new File(context.getCacheDir(), "compress_" + new File(path).getName());
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        } catch (IOException e) {
            LogUtils.E("compressImage: " + e);
            return null;
        }
        return file;
    }
}
