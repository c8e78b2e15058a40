/*
 * Builds a preset by reading a raw resource line by line and passing each key and value to set(),
 * which parses it into a public field. Fields start at their defaults, so keys may come in any
 * order or not at all. Curve keys are turned into 256-entry lookup tables at once through
 * LightFilterHelper.buildCurveLut, so the preset stores tables rather than points. Unknown keys
 * and malformed values throw, so a bad preset fails while loading.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * One light-filter preset, read from a text file in res/raw: one "key value" a line, '#' starts a
 * comment, and a key left out keeps its neutral value. Curves are lists of "x,y" control points.
 */
public class LightFilterPreset {
    public int plasmaColor = Color.WHITE, plasmaSecondaryColor = Color.BLACK;
    public float plasmaScale = 1f, plasmaPhase, plasmaOpacity, plasmaIntensity = 1f;
    /** 0 normal, 1 screen, 2 multiply, 3 overlay, 4 soft light. */
    public int plasmaBlendMode, plasmaSeed;
    /**
     * Each table is indexed by input level 0-255; the default maps every level to itself.
     */
    public int[] rgbCurve = identity(), redCurve = identity(), greenCurve = identity(), blueCurve = identity();
    /** -100 to 100. */
    public int brightness, contrast, temperature;
    public float saturation = 1f, exposure, highlights, shadows, sharpness;
    public int vignetteColor = Color.BLACK;
    public float vignetteStrength, vignetteRadius = 0.75f, vignetteFeather = 0.5f;
    public int offsetX, offsetY;
    /**
     * Package-private with only a getter, so outside code reads it while only the preset file sets
     * it.
     */
    float strength = 1f;

    public float getStrength() {
        return strength;
    }

    public static LightFilterPreset fromRawResource(Context context, int rawId) {
        LightFilterPreset preset = new LightFilterPreset();
        // try-with-resources closes the reader even when set throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawId), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed first, so indented comments and blank lines are skipped too.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Splits at the first space; the trimmed rest is the value and may hold more
                // spaces, as curve values do. A line with no space makes substring(0, -1) throw
                // StringIndexOutOfBoundsException.
                int space = line.indexOf(' ');
                preset.set(line.substring(0, space), line.substring(space + 1).trim());
            }
        } catch (IOException e) {
            // Read errors become unchecked; parse errors from set propagate unchanged.
            throw new IllegalStateException("Cannot read light filter preset " + rawId, e);
        }
        return preset;
    }

    void set(String key, String value) {
        // Keys match exactly and case-sensitively, and a repeated key keeps its last value; number
        // and colour parse failures throw.
        switch (key) {
            case "plasma_color": plasmaColor = Color.parseColor(value); break;
            case "plasma_secondary_color": plasmaSecondaryColor = Color.parseColor(value); break;
            case "plasma_scale": plasmaScale = Float.parseFloat(value); break;
            case "plasma_phase": plasmaPhase = Float.parseFloat(value); break;
            case "plasma_blend_mode": plasmaBlendMode = Integer.parseInt(value); break;
            case "plasma_opacity": plasmaOpacity = Float.parseFloat(value); break;
            case "plasma_intensity": plasmaIntensity = Float.parseFloat(value); break;
            case "plasma_seed": plasmaSeed = Integer.parseInt(value); break;
            case "rgb": rgbCurve = curve(value); break;
            case "red": redCurve = curve(value); break;
            case "green": greenCurve = curve(value); break;
            case "blue": blueCurve = curve(value); break;
            case "brightness": brightness = Integer.parseInt(value); break;
            case "contrast": contrast = Integer.parseInt(value); break;
            case "temperature": temperature = Integer.parseInt(value); break;
            case "saturation": saturation = Float.parseFloat(value); break;
            case "exposure": exposure = Float.parseFloat(value); break;
            case "highlights": highlights = Float.parseFloat(value); break;
            case "shadows": shadows = Float.parseFloat(value); break;
            case "sharpness": sharpness = Float.parseFloat(value); break;
            case "vignette_color": vignetteColor = Color.parseColor(value); break;
            case "vignette_strength": vignetteStrength = Float.parseFloat(value); break;
            case "vignette_radius": vignetteRadius = Float.parseFloat(value); break;
            case "vignette_feather": vignetteFeather = Float.parseFloat(value); break;
            case "offset_x": offsetX = Integer.parseInt(value); break;
            case "offset_y": offsetY = Integer.parseInt(value); break;
            case "strength": strength = Float.parseFloat(value); break;
            // An unknown key stops the whole load rather than being skipped.
            default: throw new IllegalArgumentException("Unknown light filter key: " + key);
        }
    }

    static int[] curve(String points) {
        ArrayList<ControlPoint> list = new ArrayList<>();
        // Points are split on runs of whitespace, each written as x,y; e.g. "0,0 128,150 255,255"
        // yields three points.
        for (String point : points.split("\\s+")) {
            String[] xy = point.split(",");
            list.add(new ControlPoint(Integer.parseInt(xy[0]), Float.parseFloat(xy[1])));
        }
        // buildCurveLut writes into the array passed in, which starts out as the identity table.
        int[] lut = identity();
        LightFilterHelper.buildCurveLut(list.toArray(new ControlPoint[0]), lut);
        return lut;
    }

    static int[] identity() {
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = i;
        }
        return lut;
    }
}
