/*
 * Composites a tilt-shift look in one pass. The blurred bitmap is scaled into a new ARGB layer, a
 * gradient mask clears the layer around the focus, and the layer is then drawn over whatever the
 * canvas already holds, so callers draw the sharp picture first. A null settings, the NONE mode or
 * a null blur draws nothing.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * Draws the blurred picture over a canvas everywhere but the focus, fading in over half a radius
 * past the focus' edge.
 */
public class TiltShiftRenderer {
    /**
     * Ratio of the gradient's outer reach to the sharp radius r; with 1.5, full blur starts at
     * 1.5r.
     */
    static final float SOFT_EDGE = 1.5f;

    public static void render(Canvas canvas, Bitmap blurred, int width, int height, TiltSettings settings) {
        if (settings == null || settings.mode == TiltSettings.TiltMode.NONE || blurred == null) {
            return;
        }
        Bitmap layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(layer);
        layerCanvas.drawBitmap(blurred, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        float cx = settings.x * width;
        float cy = settings.y * height;
        // The radius in pixels scales the shorter side and never drops below 1, so the gradients
        // keep a nonzero extent. For example, a 400x300 picture at radius 0.2 gives r = 60,
        // centred at 200,150 when x = y = 0.5.
        float r = Math.max(1f, settings.radius * Math.min(width, height));
        // DST_OUT clears the layer where the mask is opaque, so the sharp picture shows through.
        Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
        mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (settings.mode == TiltSettings.TiltMode.RADIAL) {
            // The stops 0, 0.667 and 1 over 1.5r keep the mask opaque out to r and fade it to
            // clear at 1.5r, that is from 60 to 90 pixels when r = 60. CLAMP keeps everything
            // beyond clear, so the blur stays there.
            mask.setShader(new RadialGradient(cx, cy, r * SOFT_EDGE, new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                    new float[]{0f, 1f / SOFT_EDGE, 1f}, Shader.TileMode.CLAMP));
        } else {
            // The band spans 3r starting at cy - 1.5r, and edge = 0.5 / 3 = 1/6 of it, so the
            // opaque part runs exactly from cy - r to cy + r. Both x coordinates are 0, so the
            // gradient varies only with y.
            float edge = (SOFT_EDGE - 1f) / (2f * SOFT_EDGE);
            mask.setShader(new LinearGradient(0, cy - r * SOFT_EDGE, 0, cy + r * SOFT_EDGE,
                    new int[]{Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                    new float[]{0f, edge, 1f - edge, 1f}, Shader.TileMode.CLAMP));
        }
        layerCanvas.drawRect(0, 0, width, height, mask);
        canvas.drawBitmap(layer, 0, 0, null);
        // The layer serves only this call, and recycling frees its pixels at once.
        layer.recycle();
    }
}
