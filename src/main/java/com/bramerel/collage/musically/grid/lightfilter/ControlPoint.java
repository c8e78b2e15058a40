/*
 * Immutable pair parsed from preset curve strings and handed to the curve builder.
 */
package com.bramerel.collage.musically.grid.lightfilter;

/**
 * A point a tone curve passes through: input x (0-255) to output y.
 */
public class ControlPoint {
    public final int x;
    public final float y;

    public ControlPoint(int x, float y) {
        this.x = x;
        this.y = y;
    }
}
