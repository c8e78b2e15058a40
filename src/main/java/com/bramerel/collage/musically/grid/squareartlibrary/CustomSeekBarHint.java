/*
 * A SeekBar that exposes its thumb drawable so other code can read the thumb's bounds; it draws
 * nothing of its own.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The adjustment slider; its thumb's bounds place the value hint above it.
 */
public class CustomSeekBarHint extends SeekBar {
    public CustomSeekBarHint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getSeekBarThumb() {
        return getThumb();
    }
}
