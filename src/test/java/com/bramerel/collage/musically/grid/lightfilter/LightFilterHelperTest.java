/*
 * Checks LightFilterHelper's presets, curve lookup tables and strength mixing by comparing pixels
 * under Robolectric. The first test renders every preset onto copies of one photo and requires
 * each pixel dump to be new. The second passes control points to buildCurveLut and reads the
 * 256-entry table back. The third applies a hand-built preset and checks that only the area right
 * of offsetX changes, and only partway.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bramerel.collage.musically.grid.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LightFilterHelperTest {
    /**
     * Dumps every pixel row by row into one string, so equal strings mean equal bitmaps and a
     * HashSet can catch a repeat.
     */
    static String pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Arrays.toString(pixels);
    }

    @Test
    public void everyPresetLoadsAndLooksItsOwnWay() {
        LightFilterHelper helper = new LightFilterHelper(RuntimeEnvironment.getApplication());
        assertEquals(49, helper.presets.size());
        Bitmap photo = TestSupport.photo(40, 30);
        Set<String> looks = new HashSet<>();
        // The unfiltered photo goes in first, so a preset that changes nothing also fails the add
        // below.
        looks.add(pixels(photo));
        for (int i = 0; i < 49; i++) {
            // Each preset gets a fresh mutable copy, because applyFilter works in place on the
            // bitmap it is given.
            Bitmap copy = photo.copy(Bitmap.Config.ARGB_8888, true);
            helper.applyFilter(copy, i);
            assertTrue("preset " + i, looks.add(pixels(copy)));
        }
        // the black-and-white presets leave no colour
        Bitmap bw = photo.copy(Bitmap.Config.ARGB_8888, true);
        helper.applyFilter(bw, 34);
        int p = bw.getPixel(20, 15);
        // The delta of 1 allows for rounding between channels at the centre pixel.
        assertEquals(Color.red(p), Color.green(p), 1);
        assertEquals(Color.green(p), Color.blue(p), 1);
    }

    @Test
    public void curveTables() {
        int[] lut = new int[256];
        // Two points at the ends of the diagonal must give the identity table, lut[i] == i for all
        // 256 entries.
        LightFilterHelper.buildCurveLut(new ControlPoint[]{new ControlPoint(0, 0), new ControlPoint(255, 255)}, lut);
        for (int i = 0; i < 256; i++) {
            assertEquals(i, lut[i]);
        }
        // outside its first and last points the curve is flat
        LightFilterHelper.buildCurveLut(new ControlPoint[]{new ControlPoint(50, 20), new ControlPoint(200, 220)}, lut);
        assertEquals(20, lut[0]);
        assertEquals(20, lut[49]);
        assertEquals(220, lut[200]);
        assertEquals(220, lut[255]);
        // a curve that overshoots is clamped to 0..255
        LightFilterHelper.buildCurveLut(new ControlPoint[]{new ControlPoint(0, 0), new ControlPoint(40, 250),
                new ControlPoint(80, 0), new ControlPoint(255, 255)}, lut);
        for (int v : lut) {
            assertTrue(v >= 0 && v <= 255);
        }
        // Even after clamping, the curve must still reach the top value somewhere, and the control
        // point at (80, 0) must be hit exactly.
        assertEquals(255, Arrays.stream(lut).max().getAsInt());
        assertEquals(0, lut[80]);
    }

    @Test
    public void strengthMixesWithTheOriginalInsideTheOffsetRectangle() {
        LightFilterPreset preset = new LightFilterPreset();
        // Saturation 0 turns this preset into a grey conversion, so its effect shows as a smaller
        // gap between the red and green channels.
        preset.saturation = 0f;
        preset.offsetX = 20;
        Bitmap photo = TestSupport.photo(40, 30);
        Bitmap half = photo.copy(Bitmap.Config.ARGB_8888, true);
        preset.strength = 0.5f;
        LightFilterHelper.applyPreset(half, preset);
        // left of the offset nothing changes; right of it the colour is halfway to grey
        assertEquals(photo.getPixel(5, 10), half.getPixel(5, 10));
        int before = photo.getPixel(30, 10), after = half.getPixel(30, 10);
        assertTrue(Math.abs(Color.red(after) - Color.green(after)) < Math.abs(Color.red(before) - Color.green(before)));
        // A gap above 1 shows that some colour is left, so strength 0.5 did not act as full
        // strength.
        assertTrue(Math.abs(Color.red(after) - Color.green(after)) > 1);
    }
}
