/*
 * Derives a pixel size for image loads from the display metrics.
 */
package com.bramerel.collage.musically.grid.collage;

import android.content.Context;
import android.util.DisplayMetrics;

public class ImageSizer {
    /**
     * The pixel size for image loads: the screen's longer side divided by divider, at most max.
     */
    public static int computeSize(Context context, int divider, float max) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float size = (float) Math.max(metrics.widthPixels, metrics.heightPixels) / divider;
        // E.g. a 1080x1920 screen with divider 4 and max 400 gives min(480, 400) = 400; the int
        // cast drops any fraction.
        return (int) Math.min(size, max);
    }
}
