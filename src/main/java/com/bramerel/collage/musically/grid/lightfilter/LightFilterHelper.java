/*
 * Loads a fixed, ordered list of filter presets from raw resources and applies one to a Bitmap
 * through two native routines: first a plasma overlay, then a combined curve, tone and vignette
 * adjustment. applyFilter picks a preset by its position in the list the constructor builds, so
 * indices follow the order in loadPresets. buildCurveLut and computeSplines turn control points
 * sorted by x into a 256-entry tone curve using a natural cubic spline. computeSplines supplies
 * the second derivatives, and buildCurveLut evaluates the spline and holds the end values flat
 * outside the points.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class LightFilterHelper {
    static {
        // Runs once when the class is initialized, before any native method can be called; if the
        // library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class
        // cannot be used.
        System.loadLibrary("lightfilter");
    }

    /**
     * Holds the 49 presets in the order loadPresets adds them, so applyFilter accepts indices 0 to
     * 48; any other index makes ArrayList.get throw IndexOutOfBoundsException.
     */
    ArrayList<LightFilterPreset> presets;

    public LightFilterHelper(Context context) {
        this.presets = loadPresets(context);
    }

    /**
     * Builds a new list on every call by parsing each raw resource. The order of the adds fixes
     * each preset's index, so inserting or reordering lines changes which filter a given
     * applyFilter index selects.
     */
    public static ArrayList<LightFilterPreset> loadPresets(Context context) {
        ArrayList<LightFilterPreset> arrayList = new ArrayList<LightFilterPreset>();
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.autumn));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.basic));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.cp0));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.basicgreen));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.basicwarm));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.bluehdr));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.cporiginal));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.pink));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.retrox));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.cfr));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.darkhdr));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.deneysel));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.depblue));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.dx));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.bluehdr2));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.cmylmz));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.pink2));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.elegant));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.hdrsimple));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.retro1));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.greenx));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.weirdo));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.retrosepia));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.gangam));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.hhdrx));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.interest));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.nostalgic));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.retro4));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.vignette));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.old1));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.old2));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.old3));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.old4));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.old5));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.bw));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.bw2));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.bw3));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.bw4));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.bw5));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.bw6));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.bw8));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.bw9));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.bw10));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.us1));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.us2));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.painty));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.paint));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.cartt));
        arrayList.add(LightFilterPreset.fromRawResource(context, R.raw.acaip));
        return arrayList;
    }

    public static void applyPreset(Bitmap bitmap, LightFilterPreset lightFilterPreset) {
        // The plasma is rendered first, so the adjustment below works on the bitmap with the
        // plasma already blended in; swapping the two calls changes the result.
        renderPlasma2(bitmap, lightFilterPreset.plasmaColor, lightFilterPreset.plasmaSecondaryColor, lightFilterPreset.plasmaScale, lightFilterPreset.plasmaPhase, lightFilterPreset.plasmaBlendMode, lightFilterPreset.plasmaOpacity, lightFilterPreset.plasmaIntensity, lightFilterPreset.plasmaSeed);
        // The region is left=offsetX, top=offsetY, right=width+offsetX, bottom=height+offsetY: the
        // bitmap's own size shifted by the preset offset. For example, a 400x300 bitmap with
        // offset (10, -5) gives 10, -5, 410, 295.
        applyAdjustment(bitmap, lightFilterPreset.rgbCurve, lightFilterPreset.redCurve, lightFilterPreset.greenCurve, lightFilterPreset.blueCurve, lightFilterPreset.brightness, lightFilterPreset.contrast, lightFilterPreset.temperature, lightFilterPreset.saturation, lightFilterPreset.exposure, lightFilterPreset.highlights, lightFilterPreset.shadows, lightFilterPreset.sharpness, lightFilterPreset.vignetteColor, lightFilterPreset.vignetteStrength, lightFilterPreset.vignetteRadius, lightFilterPreset.vignetteFeather, lightFilterPreset.offsetX, lightFilterPreset.offsetY, bitmap.getWidth() + lightFilterPreset.offsetX, bitmap.getHeight() + lightFilterPreset.offsetY, lightFilterPreset.getStrength());
    }

    /**
     * Declared void and given the bitmap itself, so its result is written into that bitmap;
     * applyPreset passes every argument straight from the preset.
     */
    static native void applyAdjustment(Bitmap bitmap, int[] rgbCurve, int[] redCurve, int[] greenCurve, int[] blueCurve, int brightness, int contrast, int temperature, float saturation, float exposure, float highlights, float shadows, float sharpness, int vignetteColor, float vignetteStrength, float vignetteRadius, float vignetteFeather, int left, int top, int right, int bottom, float strength);

    // Fills a 256-entry lookup table with the cubic spline through the control points, clamped to 0..255.
    public static void buildCurveLut(ControlPoint[] controlPoints, int[] lut) {
        // Holds one second derivative per control point, indexed like controlPoints.
        double[] secondDerivatives = computeSplines(controlPoints);
        // Walks each segment between consecutive points, so the points must be sorted by x; with
        // fewer than two points the body never runs and lut is left untouched.
        for (int i = 0; i < controlPoints.length - 1; i++) {
            ControlPoint controlPoint = controlPoints[i];
            int next = i + 1;
            ControlPoint nextPoint = controlPoints[next];
            // Left of the first point the curve is held flat at its y. For example, a first point
            // (16, 20) fills lut[0..15] with 20.
            if (i == 0 && controlPoint.x > 0) {
                for (int x = 0; x < controlPoint.x; x++) {
                    // Keeps writes inside the 256-entry table even when a point's x is past 255.
                    if (x < 256) {
                        lut[x] = Math.round(controlPoint.y);
                        if (lut[x] < 0) {
                            lut[x] = 0;
                        }
                        if (lut[x] > 255) {
                            lut[x] = 255;
                        }
                    }
                }
            }
            // Covers x from this point up to, but not including, the next one; the next point's
            // own x is written by the following segment or by the tail fill below.
            for (int x = controlPoint.x; x < nextPoint.x; x++) {
                // t runs from 0 at this point toward 1 at the next, and u is its complement.
                double t = ((double) (x - controlPoint.x)) / ((double) (nextPoint.x - controlPoint.x));
                double u = 1.0d - t;
                double span = (double) (nextPoint.x - controlPoint.x);
                // Linear interpolation plus span²/6 times a correction weighted by the two second
                // derivatives; at t=0 this gives controlPoint.y and at t=1 nextPoint.y. With just
                // (0,0) and (255,255), both derivatives are zero and every entry equals x.
                double value = (controlPoint.y * u) + (nextPoint.y * t) + span * span / 6.0d * ((((u * u) * u) - u) * secondDerivatives[i] + (((t * t) * t) - t) * secondDerivatives[next]);
                if (x < 256) {
                    // The spline can overshoot between points, so each value is rounded and then
                    // clamped to 0..255.
                    lut[x] = (int) Math.round(value);
                    if (lut[x] < 0) {
                        lut[x] = 0;
                    }
                    if (lut[x] > 255) {
                        lut[x] = 255;
                    }
                }
            }
            // After the last segment, lut from the last point's x through 255 takes that point's
            // y; if that x is above 255, nothing is filled.
            if (i == controlPoints.length - 2 && nextPoint.x <= 255) {
                for (int x = nextPoint.x; x < 256; x++) {
                    if (x < 256) {
                        lut[x] = Math.round(nextPoint.y);
                        if (lut[x] < 0) {
                            lut[x] = 0;
                        }
                        if (lut[x] > 255) {
                            lut[x] = 255;
                        }
                    }
                }
            }
        }
    }

    // Solves the tridiagonal system for the spline's second derivatives at each control point.
    public static double[] computeSplines(ControlPoint... controlPoints) {
        // Rows 0 and length-1 get a diagonal of 1 and a right-hand side of 0, which forces zero
        // curvature at both ends (a natural spline).
        int length = controlPoints.length;
        // Row i holds the sub-diagonal, diagonal and super-diagonal of equation i.
        double[][] matrix = new double[length][3];
        double[] rhs = new double[length];
        matrix[0][1] = 1.0d;
        for (int i = 1; i < length - 1; i++) {
            // Interior row i encodes h(i-1)/6·M(i-1) + (x(i+1)-x(i-1))/3·M(i) + h(i)/6·M(i+1) =
            // slope(i,i+1) - slope(i-1,i), where h is the x gap between neighbours.
            matrix[i][0] = ((double) (controlPoints[i].x - controlPoints[i - 1].x)) / 6.0d;
            matrix[i][1] = ((double) (controlPoints[i + 1].x - controlPoints[i - 1].x)) / 3.0d;
            matrix[i][2] = ((double) (controlPoints[i + 1].x - controlPoints[i].x)) / 6.0d;
            rhs[i] = ((controlPoints[i + 1].y - controlPoints[i].y) / (controlPoints[i + 1].x - controlPoints[i].x)) - ((controlPoints[i].y - controlPoints[i - 1].y) / (controlPoints[i].x - controlPoints[i - 1].x));
        }
        matrix[length - 1][1] = 1.0d;
        // Forward elimination clears the sub-diagonal, folding each row into the next through the
        // right-hand side.
        for (int row = 1; row < length; row++) {
            double factor = matrix[row][0] / matrix[row - 1][1];
            matrix[row][1] = matrix[row][1] - (matrix[row - 1][2] * factor);
            matrix[row][0] = 0.0d;
            rhs[row] = rhs[row] - (rhs[row - 1] * factor);
        }
        // Backward elimination clears the super-diagonal. The sub-diagonal is already zero from
        // the forward pass, so the diagonal keeps its value here and only rhs takes on the term.
        for (int row = length - 2; row >= 0; row--) {
            double factor = matrix[row][2] / matrix[row + 1][1];
            matrix[row][1] = matrix[row][1] - (matrix[row + 1][0] * factor);
            matrix[row][2] = 0.0d;
            rhs[row] = rhs[row] - (rhs[row + 1] * factor);
        }
        double[] result = new double[length];
        for (int i = 0; i < length; i++) {
            // With only the diagonal left, each second derivative is its right-hand side divided
            // by its diagonal entry.
            result[i] = rhs[i] / matrix[i][1];
        }
        return result;
    }

    static native void renderPlasma2(Bitmap bitmap, int color, int secondaryColor, float scale, float phase, int blendMode, float opacity, float intensity, int seed);

    /**
     * Uses the preset list built once in the constructor, so nothing is reloaded per call.
     */
    public void applyFilter(Bitmap bitmap, int index) {
        applyPreset(bitmap, this.presets.get(index));
    }
}
