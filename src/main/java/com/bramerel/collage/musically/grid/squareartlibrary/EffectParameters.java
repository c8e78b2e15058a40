/*
 * Stores the effect editor's state and derives, from slider positions, the values that effects
 * read. Brightness, contrast, sharpen, blur, highlights and shadows are recomputed by their
 * setters and held in public fields, while temperature, saturation and tint are worked out on each
 * get. reset, copyFrom and the Parcel creator all go through the setters so the two stay in step.
 * differsFrom compares indexes and progress values only.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.collage.musically.grid.tilt.TiltSettings;

/**
 * The effect editor's choices for one photo: the thumbnail indexes, the tilt-shift settings and the
 * sliders. Each slider keeps its 0-100 progress; the two-sided ones are neutral at 50, sharpen and
 * blur at 0, and the values the effect stack reads follow from the progress.
 */
public class EffectParameters implements Parcelable {
    /** Which photo the values belong to; copies keep it. */
    public long id;
    /**
     * Selected thumbnail indexes, all 0 after reset; adjustmentIndex is stored and parcelled but
     * left out of differsFrom.
     */
    public int filterIndex, borderIndex, overlayIndex, textureIndex, labFilterIndex, adjustmentIndex;
    /**
     * Null means no tilt-shift; copies get their own TiltSettings object.
     */
    public TiltSettings tiltSettings;

    /**
     * Package-private, so outside code goes through the setters, which keep the derived fields in
     * step.
     */
    int brightnessProgress, contrastProgress, temperatureProgress, saturationProgress, tintProgress;
    int sharpenProgress, blurProgress, highlightsProgress, shadowsProgress;
    /** -100 to 100, 0 neutral. */
    public int brightness, contrast;
    /** 0 to 1, 0 neutral. */
    public float sharpen, blur;
    /** -1 to 1, 0 neutral. */
    public float highlights, shadows;

    public EffectParameters() {
        reset();
    }

    public EffectParameters(EffectParameters other) {
        // Goes through copyFrom so the derived fields are recomputed from the progress values.
        copyFrom(other);
    }

    public void reset() {
        filterIndex = borderIndex = overlayIndex = textureIndex = labFilterIndex = adjustmentIndex = 0;
        // id is left alone, so a reset keeps the photo it belongs to.
        tiltSettings = null;
        setBrightnessProgress(50);
        setContrastProgress(50);
        setTemperatureProgress(50);
        setSaturationProgress(50);
        setTintProgress(50);
        // Sharpen and blur rest at 0, and the others at their middle.
        setSharpenProgress(0);
        setBlurProgress(0);
        setHighlightsProgress(50);
        setShadowsProgress(50);
    }

    public void copyFrom(EffectParameters other) {
        id = other.id;
        filterIndex = other.filterIndex;
        borderIndex = other.borderIndex;
        overlayIndex = other.overlayIndex;
        textureIndex = other.textureIndex;
        labFilterIndex = other.labFilterIndex;
        adjustmentIndex = other.adjustmentIndex;
        // A new TiltSettings object, so the copy and the source don't share one.
        tiltSettings = other.tiltSettings == null ? null : new TiltSettings(other.tiltSettings);
        setBrightnessProgress(other.brightnessProgress);
        setContrastProgress(other.contrastProgress);
        setTemperatureProgress(other.temperatureProgress);
        setSaturationProgress(other.saturationProgress);
        setTintProgress(other.tintProgress);
        setSharpenProgress(other.sharpenProgress);
        setBlurProgress(other.blurProgress);
        setHighlightsProgress(other.highlightsProgress);
        setShadowsProgress(other.shadowsProgress);
    }

    public boolean differsFrom(EffectParameters other) {
        // id and adjustmentIndex are not compared.
        return filterIndex != other.filterIndex || borderIndex != other.borderIndex || overlayIndex != other.overlayIndex
                || textureIndex != other.textureIndex || labFilterIndex != other.labFilterIndex
                || !TiltSettings.same(tiltSettings, other.tiltSettings)
                || brightnessProgress != other.brightnessProgress || contrastProgress != other.contrastProgress
                || temperatureProgress != other.temperatureProgress || saturationProgress != other.saturationProgress
                || tintProgress != other.tintProgress || sharpenProgress != other.sharpenProgress
                || blurProgress != other.blurProgress || highlightsProgress != other.highlightsProgress
                || shadowsProgress != other.shadowsProgress;
    }

    public long getId() {
        return id;
    }

    public int getBrightnessProgress() {
        return brightnessProgress;
    }

    public void setBrightnessProgress(int progress) {
        brightnessProgress = progress;
        // 50 maps to 0, 0 to -100 and 100 to 100; e.g. progress 65 gives 30.
        brightness = (progress - 50) * 2;
    }

    public int getContrastProgress() {
        return contrastProgress;
    }

    public void setContrastProgress(int progress) {
        contrastProgress = progress;
        contrast = (progress - 50) * 2;
    }

    public int getTemperatureProgress() {
        return temperatureProgress;
    }

    public void setTemperatureProgress(int progress) {
        // No derived field to update; getTemperature computes the value on each call.
        temperatureProgress = progress;
    }

    /** -100 (cool) to 100 (warm), 0 neutral. */
    public int getTemperature() {
        return (temperatureProgress - 50) * 2;
    }

    public void setSaturationProgress(int progress) {
        saturationProgress = progress;
    }

    /** 0 (grey) to 2, 1 neutral. */
    public float getSaturation() {
        // E.g. progress 25 gives 0.5, 50 gives 1 and 100 gives 2.
        return saturationProgress / 50f;
    }

    public int getTintProgress() {
        return tintProgress;
    }

    public void setTintProgress(int progress) {
        tintProgress = progress;
    }

    /** -100 (green) to 100 (magenta), 0 neutral. */
    public int getTint() {
        return (tintProgress - 50) * 2;
    }

    public int getSharpenProgress() {
        return sharpenProgress;
    }

    public void setSharpenProgress(int progress) {
        sharpenProgress = progress;
        // E.g. progress 40 gives 0.4.
        sharpen = progress / 100f;
    }

    public int getBlurProgress() {
        return blurProgress;
    }

    public void setBlurProgress(int progress) {
        blurProgress = progress;
        blur = progress / 100f;
    }

    public int getHighlightsProgress() {
        return highlightsProgress;
    }

    public void setHighlightsProgress(int progress) {
        highlightsProgress = progress;
        // E.g. progress 75 gives 0.5, and 0 gives -1.
        highlights = (progress - 50) / 50f;
    }

    public int getShadowsProgress() {
        return shadowsProgress;
    }

    public void setShadowsProgress(int progress) {
        shadowsProgress = progress;
        shadows = (progress - 50) / 50f;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        // Fifteen ints in one array. Their order is the index order CREATOR reads back, so the two
        // lists must change together.
        dest.writeIntArray(new int[]{filterIndex, borderIndex, overlayIndex, textureIndex, labFilterIndex, adjustmentIndex,
                brightnessProgress, contrastProgress, temperatureProgress, saturationProgress, tintProgress,
                sharpenProgress, blurProgress, highlightsProgress, shadowsProgress});
        // Written after the array, and must be read back after it too.
        dest.writeParcelable(tiltSettings, flags);
    }

    public static final Creator<EffectParameters> CREATOR = new Creator<EffectParameters>() {
        @Override
        public EffectParameters createFromParcel(Parcel in) {
            // Starts from reset defaults and then overwrites every field; the setters recompute
            // the derived values.
            EffectParameters p = new EffectParameters();
            p.id = in.readLong();
            int[] v = in.createIntArray();
            p.filterIndex = v[0];
            p.borderIndex = v[1];
            p.overlayIndex = v[2];
            p.textureIndex = v[3];
            p.labFilterIndex = v[4];
            p.adjustmentIndex = v[5];
            p.setBrightnessProgress(v[6]);
            p.setContrastProgress(v[7]);
            p.setTemperatureProgress(v[8]);
            p.setSaturationProgress(v[9]);
            p.setTintProgress(v[10]);
            p.setSharpenProgress(v[11]);
            p.setBlurProgress(v[12]);
            p.setHighlightsProgress(v[13]);
            p.setShadowsProgress(v[14]);
            // The class loader lets the parcel rebuild TiltSettings; null round-trips as null.
            p.tiltSettings = in.readParcelable(TiltSettings.class.getClassLoader());
            return p;
        }

        @Override
        public EffectParameters[] newArray(int size) {
            return new EffectParameters[size];
        }
    };
}
