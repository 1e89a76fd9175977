package com.ralreno.oncon.api.core.im.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.ralreno.core.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes scaled-down JPEG copies of image files.
 */
public class ThumbnailUtils {
    /** Longer side of a compressed photo. */
    private static final int COMPRESS_SIZE = 1280;

    /**
     * Writes from as a JPEG of at most 1280 pixels a side to to.
     */
    public static void createCompress(Context context, File from, File to) {
        write(from.getAbsolutePath(), to, COMPRESS_SIZE, 80);
    }

    /**
     * Writes from as a JPEG thumbnail to to, which may be the same file. kind is
     * MediaStore.Images.Thumbnails.MINI_KIND (512 pixels a side) or MICRO_KIND (96); highQuality
     * encodes at quality 100 instead of 80.
     */
    public static void createImageThumbnail(String to, String from, int kind, boolean highQuality) {
        int size = kind == MediaStore.Images.Thumbnails.MICRO_KIND ? 96 : 512;
        write(from, new File(to), size, highQuality ? 100 : 80);
    }

    private static void write(String from, File to, int size, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(from, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(from, options);
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(1f, size / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        to.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(to)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            Log.error(e);
        } finally {
            bitmap.recycle();
            scaled.recycle();
        }
    }
}
