/*
 * Loads a photo file from a folder at no more than the display's longer side. A bounds-only decode
 * picks a power-of-two sample, and the EXIF orientation is read as degrees. Both are handed back
 * through one-element out arrays, which are filled only when the file exists and a decode is
 * attempted.
 */
package com.bramerel.collage.musically.grid.crop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

/**
 * Decodes a photo from the app's folder for cropping.
 */
public class Google {
    /**
     * Decodes folder/fileName sampled down by powers of two until it fits the screen, and writes the
     * sample ratio used into sampleRatio[0] and the file's EXIF rotation in degrees into
     * rotation[0]. Returns null when there is no such file.
     */
    public static Bitmap decodeBitmap(String fileName, String folder, int[] sampleRatio, int[] rotation) {
        if (fileName == null) {
            return null;
        }
        File file = new File(folder, fileName);
        if (!file.isFile()) {
            return null;
        }
        String path = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        // Resources.getSystem() gives display metrics without needing a Context.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sample = 1;
        // Doubles until the sampled longer side fits; e.g. 4000 px on a 1920-px screen: 4000 and
        // 2000 are too big, 1000 fits, so the sample is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > screen) {
            sample *= 2;
        }
        // A fresh Options clears inJustDecodeBounds so the second pass decodes pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        sampleRatio[0] = sample;
        rotation[0] = readRotation(path);
        return BitmapFactory.decodeFile(path, options);
    }

    static int readRotation(String path) {
        try {
            // Mirrored, transposed and unknown orientations all fall to 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable EXIF block counts as no rotation.
            return 0;
        }
    }
}
