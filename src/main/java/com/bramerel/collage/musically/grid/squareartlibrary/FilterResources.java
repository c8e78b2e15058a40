/*
 * Holds static tables of drawable resource ids for frames, filters, overlays and textures, along
 * with strength constants, an enable flag and a memory estimate. Most tables come in pairs read by
 * the same index. One array of each pair holds ids, with -1 in slot 0 for no selection. The other
 * holds thumbnails, with effect_0_thumb in slot 0 so that slot still has an image. Every member is
 * static and the arrays are public, so all callers share one copy of each array and see any change
 * made to it.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.os.Debug;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class FilterResources {
    /**
     * Strength levels used by overlayTypes, with -1 meaning none. They are public but not final.
     * overlayTypes copies their values when the class initialises, so reassigning one later does
     * not change that array.
     */
    public static int TYPE_NORMAL = 1;
    public static int TYPE_NONE = -1;
    public static int TYPE_MEDIUM = 2;
    public static int TYPE_STRONG = 3;
    /**
     * Never assigned in the shown code, so it keeps Java's default of false, and isEnabled returns
     * true unless code elsewhere in the package sets it.
     */
    static boolean disabled;
    /**
     * 21 entries: slot 0 is -1 for no frame, and slot n holds frame_n for n from 1 to 20.
     */
    public static int[] frameIds = new int[]{-1, R.drawable.frame_01, R.drawable.frame_02, R.drawable.frame_03, R.drawable.frame_04, R.drawable.frame_05, R.drawable.frame_06, R.drawable.frame_07, R.drawable.frame_08, R.drawable.frame_09, R.drawable.frame_10, R.drawable.frame_11, R.drawable.frame_12, R.drawable.frame_13, R.drawable.frame_14, R.drawable.frame_15, R.drawable.frame_16, R.drawable.frame_17, R.drawable.frame_18,
            R.drawable.frame_19, R.drawable.frame_20};
    /**
     * Same 21 positions as frameIds, with effect_0_thumb in place of -1; the frame drawables
     * themselves serve as thumbnails.
     */
    public static int[] frameIdsWithThumb = new int[]{R.drawable.effect_0_thumb, R.drawable.frame_01, R.drawable.frame_02, R.drawable.frame_03, R.drawable.frame_04, R.drawable.frame_05, R.drawable.frame_06, R.drawable.frame_07, R.drawable.frame_08, R.drawable.frame_09, R.drawable.frame_10, R.drawable.frame_11, R.drawable.frame_12, R.drawable.frame_13, R.drawable.frame_14, R.drawable.frame_15, R.drawable.frame_16, R.drawable.frame_17, R.drawable.frame_18, R.drawable.frame_19, R.drawable.frame_20};
    /**
     * One thumbnail per filter index, in the order applyEffectStack reads it: 0 none, 1 to 33 the
     * built-in filters, 34 to 82 the light-filter presets.
     */
    public static int[] filterThumbIds = new int[]{R.drawable.effect_0_thumb, R.drawable.effect_1_thumb, R.drawable.effect_2_thumb, R.drawable.effect_3_thumb, R.drawable.effect_4_thumb, R.drawable.effect_5_thumb, R.drawable.effect_6_thumb, R.drawable.effect_7_thumb, R.drawable.effect_8_thumb,
            R.drawable.effect_9_thumb, R.drawable.effect_10_thumb, R.drawable.effect_11_thumb, R.drawable.effect_12_thumb, R.drawable.effect_13_thumb, R.drawable.effect_14_thumb, R.drawable.effect_15_thumb, R.drawable.effect_16_thumb, R.drawable.effect_17_thumb, R.drawable.effect_18_thumb,
            R.drawable.effect_19_thumb, R.drawable.effect_20_thumb, R.drawable.effect_21_thumb, R.drawable.effect_22_thumb, R.drawable.effect_23_thumb, R.drawable.effect_24_thumb, R.drawable.effect_25_thumb, R.drawable.effect_26_thumb, R.drawable.effect_27_thumb, R.drawable.effect_28_thumb,
            R.drawable.effect_29_thumb, R.drawable.effect_30_thumb, R.drawable.effect_31_thumb, R.drawable.effect_32_thumb, R.drawable.effect_33_thumb, R.drawable.effect_34_thumb, R.drawable.effect_35_thumb, R.drawable.effect_36_thumb, R.drawable.effect_37_thumb, R.drawable.effect_38_thumb,
            R.drawable.effect_39_thumb, R.drawable.effect_40_thumb, R.drawable.effect_41_thumb, R.drawable.effect_42_thumb, R.drawable.effect_43_thumb, R.drawable.effect_44_thumb, R.drawable.effect_45_thumb, R.drawable.effect_46_thumb, R.drawable.effect_47_thumb, R.drawable.effect_48_thumb,
            R.drawable.effect_49_thumb, R.drawable.effect_50_thumb, R.drawable.effect_51_thumb, R.drawable.effect_52_thumb, R.drawable.effect_53_thumb, R.drawable.effect_54_thumb, R.drawable.effect_55_thumb, R.drawable.effect_56_thumb, R.drawable.effect_57_thumb, R.drawable.effect_58_thumb,
            R.drawable.effect_59_thumb, R.drawable.effect_60_thumb, R.drawable.effect_61_thumb, R.drawable.effect_62_thumb, R.drawable.effect_63_thumb, R.drawable.effect_64_thumb, R.drawable.effect_65_thumb, R.drawable.effect_66_thumb, R.drawable.effect_67_thumb, R.drawable.effect_68_thumb,
            R.drawable.effect_69_thumb, R.drawable.effect_70_thumb, R.drawable.effect_71_thumb, R.drawable.effect_72_thumb, R.drawable.effect_73_thumb, R.drawable.effect_74_thumb, R.drawable.effect_75_thumb, R.drawable.effect_76_thumb, R.drawable.effect_77_thumb, R.drawable.effect_78_thumb,
            R.drawable.effect_79_thumb, R.drawable.effect_80_thumb, R.drawable.effect_81_thumb, R.drawable.effect_82_thumb};
    /**
     * Slot 0 is -1 for no overlay. As with the frames, the overlay drawables double as thumbnails
     * in the array further down.
     */
    public static int[] overlayIds = new int[]{-1, R.drawable.overlay_01, R.drawable.overlay_02, R.drawable.overlay_03, R.drawable.overlay_04, R.drawable.overlay_05, R.drawable.overlay_06, R.drawable.overlay_07, R.drawable.overlay_08, R.drawable.overlay_09, R.drawable.overlay_10, R.drawable.overlay_11, R.drawable.overlay_12, R.drawable.overlay_13, R.drawable.overlay_14, R.drawable.overlay_15, R.drawable.overlay_16, R.drawable.overlay_17, R.drawable.overlay_18, R.drawable.overlay_19, R.drawable.overlay_20, R.drawable.overlay_21, R.drawable.overlay_22, R.drawable.overlay_23, R.drawable.overlay_24,
            R.drawable.overlay_26, R.drawable.overlay_27, R.drawable.overlay_28, R.drawable.overlay_29, R.drawable.overlay_30, R.drawable.overlay_31, R.drawable.overlay_32, R.drawable.overlay_33, R.drawable.overlay_34, R.drawable.overlay_35, R.drawable.overlay_36, R.drawable.overlay_37, R.drawable.overlay_38, R.drawable.overlay_39, R.drawable.overlay_40, R.drawable.overlay_41, R.drawable.overlay_42, R.drawable.overlay_43, R.drawable.overlay_44, R.drawable.overlay_45, R.drawable.overlay_46, R.drawable.overlay_47, R.drawable.overlay_48,
            R.drawable.overlay_49, R.drawable.overlay_50, R.drawable.overlay_51, R.drawable.overlay_52, R.drawable.overlay_53, R.drawable.overlay_54, R.drawable.overlay_55, R.drawable.overlay_56, R.drawable.overlay_58, R.drawable.overlay_59, R.drawable.overlay_60, R.drawable.overlay_61, R.drawable.overlay_62, R.drawable.overlay_63, R.drawable.overlay_64, R.drawable.overlay_65, R.drawable.overlay_66, R.drawable.overlay_67, R.drawable.overlay_68, R.drawable.overlay_69, R.drawable.overlay_70, R.drawable.overlay_71, R.drawable.overlay_72,
            R.drawable.overlay_73, R.drawable.overlay_74, R.drawable.overlay_75, R.drawable.overlay_76, R.drawable.overlay_77, R.drawable.overlay_78, R.drawable.overlay_79, R.drawable.overlay_80, R.drawable.overlay_81, R.drawable.overlay_82, R.drawable.overlay_83, R.drawable.overlay_84, R.drawable.overlay_85, R.drawable.overlay_86, R.drawable.overlay_87, R.drawable.overlay_88, R.drawable.overlay_89, R.drawable.overlay_90, R.drawable.overlay_91, R.drawable.overlay_92, R.drawable.overlay_94};
    /**
     * This array pairs with overlayIds by index, and both hold 92 entries. Numbers 25, 57 and 93
     * are absent, so a position no longer matches the file number: index 25 holds overlay_26 and
     * index 56 holds overlay_58.
     */
    public static int[] overlayIdsWithThumb = new int[]{R.drawable.effect_0_thumb, R.drawable.overlay_01, R.drawable.overlay_02, R.drawable.overlay_03, R.drawable.overlay_04, R.drawable.overlay_05, R.drawable.overlay_06, R.drawable.overlay_07, R.drawable.overlay_08, R.drawable.overlay_09, R.drawable.overlay_10, R.drawable.overlay_11, R.drawable.overlay_12, R.drawable.overlay_13, R.drawable.overlay_14, R.drawable.overlay_15, R.drawable.overlay_16, R.drawable.overlay_17, R.drawable.overlay_18, R.drawable.overlay_19, R.drawable.overlay_20, R.drawable.overlay_21, R.drawable.overlay_22, R.drawable.overlay_23, R.drawable.overlay_24,
            R.drawable.overlay_26, R.drawable.overlay_27, R.drawable.overlay_28, R.drawable.overlay_29, R.drawable.overlay_30, R.drawable.overlay_31, R.drawable.overlay_32, R.drawable.overlay_33, R.drawable.overlay_34, R.drawable.overlay_35, R.drawable.overlay_36, R.drawable.overlay_37, R.drawable.overlay_38, R.drawable.overlay_39, R.drawable.overlay_40, R.drawable.overlay_41, R.drawable.overlay_42, R.drawable.overlay_43, R.drawable.overlay_44, R.drawable.overlay_45, R.drawable.overlay_46, R.drawable.overlay_47, R.drawable.overlay_48,
            R.drawable.overlay_49, R.drawable.overlay_50, R.drawable.overlay_51, R.drawable.overlay_52, R.drawable.overlay_53, R.drawable.overlay_54, R.drawable.overlay_55, R.drawable.overlay_56, R.drawable.overlay_58, R.drawable.overlay_59, R.drawable.overlay_60, R.drawable.overlay_61, R.drawable.overlay_62, R.drawable.overlay_63, R.drawable.overlay_64, R.drawable.overlay_65, R.drawable.overlay_66, R.drawable.overlay_67, R.drawable.overlay_68, R.drawable.overlay_69, R.drawable.overlay_70, R.drawable.overlay_71, R.drawable.overlay_72,
            R.drawable.overlay_73, R.drawable.overlay_74, R.drawable.overlay_75, R.drawable.overlay_76, R.drawable.overlay_77, R.drawable.overlay_78, R.drawable.overlay_79, R.drawable.overlay_80, R.drawable.overlay_81, R.drawable.overlay_82, R.drawable.overlay_83, R.drawable.overlay_84, R.drawable.overlay_85, R.drawable.overlay_86, R.drawable.overlay_87, R.drawable.overlay_88, R.drawable.overlay_89, R.drawable.overlay_90, R.drawable.overlay_91, R.drawable.overlay_92, R.drawable.overlay_94};
    /**
     * Holds 24 strength values, the same count as textureIds and textureThumbIds, while overlayIds
     * has 92 entries. Slot 0 is TYPE_NONE, in line with the -1 none slot of the id arrays, and
     * only slots 20 and 21 are TYPE_NORMAL.
     */
    public static int[] overlayTypes = new int[]{TYPE_NONE, TYPE_MEDIUM, TYPE_STRONG, TYPE_MEDIUM, TYPE_MEDIUM, TYPE_STRONG, TYPE_STRONG, TYPE_MEDIUM, TYPE_MEDIUM, TYPE_MEDIUM, TYPE_MEDIUM, TYPE_MEDIUM, TYPE_STRONG, TYPE_STRONG, TYPE_STRONG, TYPE_MEDIUM, TYPE_STRONG, TYPE_STRONG, TYPE_STRONG, TYPE_MEDIUM, TYPE_NORMAL, TYPE_NORMAL, TYPE_STRONG, TYPE_MEDIUM};
    /**
     * 24 entries: slot 0 is -1 for no texture, and the rest are not in file-number order. Numbers
     * 17, 20 and 25 do not appear. For example, slot 4 holds texture_22 and slot 22 holds
     * texture_02.
     */
    public static int[] textureIds = new int[]{-1, R.drawable.texture_01, R.drawable.texture_03, R.drawable.texture_04, R.drawable.texture_22, R.drawable.texture_05, R.drawable.texture_06, R.drawable.texture_07, R.drawable.texture_08, R.drawable.texture_09, R.drawable.texture_10, R.drawable.texture_26, R.drawable.texture_11, R.drawable.texture_12, R.drawable.texture_13, R.drawable.texture_23, R.drawable.texture_14, R.drawable.texture_15, R.drawable.texture_16, R.drawable.texture_18, R.drawable.texture_19, R.drawable.texture_21, R.drawable.texture_02, R.drawable.texture_24};
    /**
     * Pairs with textureIds by position, not by file number: slot i holds texture_(i-1)_thumb. So
     * slot 4, which holds texture_22 in textureIds, shows texture_3_thumb.
     */
    public static int[] textureThumbIds = new int[]{R.drawable.effect_0_thumb, R.drawable.texture_0_thumb, R.drawable.texture_1_thumb, R.drawable.texture_2_thumb, R.drawable.texture_3_thumb, R.drawable.texture_4_thumb, R.drawable.texture_5_thumb, R.drawable.texture_6_thumb, R.drawable.texture_7_thumb, R.drawable.texture_8_thumb, R.drawable.texture_9_thumb, R.drawable.texture_10_thumb, R.drawable.texture_11_thumb, R.drawable.texture_12_thumb, R.drawable.texture_13_thumb, R.drawable.texture_14_thumb, R.drawable.texture_15_thumb, R.drawable.texture_16_thumb, R.drawable.texture_17_thumb, R.drawable.texture_18_thumb, R.drawable.texture_19_thumb, R.drawable.texture_20_thumb, R.drawable.texture_21_thumb, R.drawable.texture_22_thumb};

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnClearListener {
        void onClear();
    }

    public interface OnResetListener {
        void onReset();
    }

    /**
     * The context argument is not read; the result depends only on the static disabled flag.
     */
    public static boolean isEnabled(Context context) {
        return !disabled;
    }

    public static void trimMemory(Context context) {
    }

    /**
     * Estimates free memory in bytes: maxMemory minus the Java heap in use (totalMemory minus
     * freeMemory), minus the native heap bytes allocated. For example, max 256 MB, total 100 MB
     * and free 20 MB leave 176 MB, and 50 MB of native allocations bring that to 126 MB. The
     * result goes below zero when native use exceeds the Java headroom.
     */
    public static double getAvailableMemory() {
        double value = Runtime.getRuntime().maxMemory();
        return ((value - Runtime.getRuntime().totalMemory()) + Runtime.getRuntime().freeMemory()) - Debug.getNativeHeapAllocatedSize();
    }
}
