/*
 * Value object for the tilt-shift effect. It is duplicated with the copy constructor, compared
 * field by field with same(), and passed between components as a Parcelable. The parcel holds the
 * mode's ordinal followed by x, y and radius, and CREATOR reads them back in that same order.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tilt-shift settings: the mode and the focus, as fractions of the picture's size. The focus is
 * a circle (RADIAL) or a horizontal band (LINEAR) of the given radius around x, y; radius is a
 * fraction of the picture's shorter side.
 */
public class TiltSettings implements Parcelable {
    public enum TiltMode {
        NONE, RADIAL, LINEAR;

        /**
         * Equal to ordinal(), so reordering the constants changes every index handed out and the
         * meaning of every parcelled mode.
         */
        public int getIndex() {
            return ordinal();
        }
    }

    public TiltMode mode = TiltMode.NONE;
    public float x = 0.5f;
    public float y = 0.5f;
    public float radius = 0.2f;

    public TiltSettings() {
    }

    public TiltSettings(TiltSettings other) {
        mode = other.mode;
        x = other.x;
        y = other.y;
        radius = other.radius;
    }

    /**
     * Tolerates null: two nulls count as the same and one null does not. Otherwise the floats are
     * compared exactly, so 0.5f and 0.50001f differ.
     */
    public static boolean same(TiltSettings a, TiltSettings b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.mode == b.mode && a.x == b.x && a.y == b.y && a.radius == b.radius;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode.ordinal());
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(radius);
    }

    public static final Creator<TiltSettings> CREATOR = new Creator<TiltSettings>() {
        @Override
        public TiltSettings createFromParcel(Parcel in) {
            TiltSettings settings = new TiltSettings();
            // The reads must follow writeToParcel's order. An ordinal outside 0..2 makes
            // values()[...] throw ArrayIndexOutOfBoundsException.
            settings.mode = TiltMode.values()[in.readInt()];
            settings.x = in.readFloat();
            settings.y = in.readFloat();
            settings.radius = in.readFloat();
            return settings;
        }

        @Override
        public TiltSettings[] newArray(int size) {
            return new TiltSettings[size];
        }
    };
}
