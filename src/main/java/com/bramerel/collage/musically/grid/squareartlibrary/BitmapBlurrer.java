/*
 * Blurs a bitmap on the CPU. It copies the pixels into an int array, smooths rows and then columns
 * three times with a running-sum box filter, and writes the result into a new ARGB_8888 bitmap,
 * leaving the input bitmap unchanged.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs pictures for tilt-shift and the blur slider.
 */
public class BitmapBlurrer {
    /**
     * Returns a blurred copy: three box-blur passes of the given radius, close to a Gaussian.
     */
    public Bitmap blur(Context context, Bitmap bitmap, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // One int per pixel; e.g. a 4000x3000 photo needs 12 million ints, about 48 MB.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass works in place, so the column pass sees the row pass's output.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, w, h, radius, true);
            boxBlur(pixels, w, h, radius, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One running-sum pass along rows (horizontal) or columns, edges clamped.
     */
    static void boxBlur(int[] pixels, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w, length = horizontal ? w : h;
        // step moves along a line and lineStep to the next one: rows are contiguous, while columns
        // are w apart.
        int step = horizontal ? 1 : w, lineStep = horizontal ? w : 1;
        // The line is copied first because the write loop overwrites pixels that later window
        // updates still read.
        int[] line = new int[length];
        // E.g. radius 2 averages 5 pixels, and radius 0 gives a window of 1 that leaves pixels
        // unchanged.
        int window = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // Clamping repeats the edge pixel outside the line, so with radius 2 the first
                // window counts line[0] three times.
                int p = line[Math.max(0, Math.min(length - 1, i))];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates: a window sum of 1274 over 5 writes 254.
                pixels[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                // Slides the window by one: it drops the pixel at i - radius and adds the one at i
                // + radius + 1, both clamped to the line.
                int out = line[Math.max(0, i - radius)];
                int in = line[Math.min(length - 1, i + radius + 1)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
