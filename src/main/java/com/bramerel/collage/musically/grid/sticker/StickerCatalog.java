/*
 * Supplies the sticker picker's static data: the list of sticker categories and, for each one, the
 * drawable ids of its frames. getStickerItems() and getStickerFrameIds() line up by index, so
 * category i in the first array owns row i of the second; adding or reordering a category means
 * editing both in the same order. The placeholder view and sticker class hooks return null, so
 * callers must handle null from both.
 */
package com.bramerel.collage.musically.grid.sticker;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bramerel.collage.musically.grid.stickerlibrary.NavItem;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class StickerCatalog {
    /**
     * Returns null for every activity; no placeholder view is supplied.
     */
    public static View getPlaceholderView(Activity activity) {
        return null;
    }
    
    /**
     * Builds a new array on each call from the context's string resources, so the names follow the
     * context's current configuration. Each NavItem takes a display name, a list icon drawable and
     * an integer value.
     */
    public static NavItem[] getStickerItems(Context context) {

        NavItem panelItems[] = { new NavItem(
                context.getString(R.string.sticker_navigation_name_list_heart_effect),
                R.drawable.list_sticker_heart_effect, 112), new NavItem(
                        context.getString(R.string.sticker_navigation_name_list_love),
                        R.drawable.list_sticker_love, 113)};
        
        // Both categories are switched on explicitly here rather than relying on NavItem's default
        // enabled state.
        panelItems[0].setEnabled(true); // heart_effect
        panelItems[1].setEnabled(true); // love

        return panelItems;
    }
    
    /**
     * Row 0 holds the 31 heart effect frames and row 1 the 79 love frames, in frame-number order;
     * the rows differ in length, so each must be indexed by its own length. A new array is built
     * on every call.
     */
    public static int[][] getStickerFrameIds() {

        int panelIds[][] = {
                        { R.drawable.sticker_heart_effect_01, R.drawable.sticker_heart_effect_02,
                                R.drawable.sticker_heart_effect_03, R.drawable.sticker_heart_effect_04,
                                R.drawable.sticker_heart_effect_05, R.drawable.sticker_heart_effect_06,
                                R.drawable.sticker_heart_effect_07, R.drawable.sticker_heart_effect_08,
                                R.drawable.sticker_heart_effect_09, R.drawable.sticker_heart_effect_10,
                                R.drawable.sticker_heart_effect_11, R.drawable.sticker_heart_effect_12,
                                R.drawable.sticker_heart_effect_13, R.drawable.sticker_heart_effect_14,
                                R.drawable.sticker_heart_effect_15, R.drawable.sticker_heart_effect_16,
                                R.drawable.sticker_heart_effect_17, R.drawable.sticker_heart_effect_18,
                                R.drawable.sticker_heart_effect_19, R.drawable.sticker_heart_effect_20,
                                R.drawable.sticker_heart_effect_21, R.drawable.sticker_heart_effect_22,
                                R.drawable.sticker_heart_effect_23, R.drawable.sticker_heart_effect_24,
                                R.drawable.sticker_heart_effect_25, R.drawable.sticker_heart_effect_26,
                                R.drawable.sticker_heart_effect_27, R.drawable.sticker_heart_effect_28,
                                R.drawable.sticker_heart_effect_29, R.drawable.sticker_heart_effect_30,
                                R.drawable.sticker_heart_effect_31 },
                        
                        { R.drawable.sticker_love_01, R.drawable.sticker_love_02,
                                R.drawable.sticker_love_03, R.drawable.sticker_love_04, 
                                R.drawable.sticker_love_05, R.drawable.sticker_love_06,
                                R.drawable.sticker_love_07, R.drawable.sticker_love_08,
                                R.drawable.sticker_love_09, R.drawable.sticker_love_10,
                                R.drawable.sticker_love_11, R.drawable.sticker_love_12,
                                R.drawable.sticker_love_13, R.drawable.sticker_love_14,
                                R.drawable.sticker_love_15, R.drawable.sticker_love_16,
                                R.drawable.sticker_love_17, R.drawable.sticker_love_18,
                                R.drawable.sticker_love_19, R.drawable.sticker_love_20,
                                R.drawable.sticker_love_21, R.drawable.sticker_love_22,
                                R.drawable.sticker_love_23, R.drawable.sticker_love_24,
                                R.drawable.sticker_love_25, R.drawable.sticker_love_26,
                                R.drawable.sticker_love_27, R.drawable.sticker_love_28,
                                R.drawable.sticker_love_29, R.drawable.sticker_love_30,
                                R.drawable.sticker_love_31, R.drawable.sticker_love_32,
                                R.drawable.sticker_love_33, R.drawable.sticker_love_34,
                                R.drawable.sticker_love_35, R.drawable.sticker_love_36,
                                R.drawable.sticker_love_37, R.drawable.sticker_love_38,
                                R.drawable.sticker_love_39, R.drawable.sticker_love_40,
                                R.drawable.sticker_love_41, R.drawable.sticker_love_42,
                                R.drawable.sticker_love_43, R.drawable.sticker_love_44,
                                R.drawable.sticker_love_45, R.drawable.sticker_love_46,
                                R.drawable.sticker_love_47, R.drawable.sticker_love_48,
                                R.drawable.sticker_love_49, R.drawable.sticker_love_50,
                                R.drawable.sticker_love_51, R.drawable.sticker_love_52,
                                R.drawable.sticker_love_53, R.drawable.sticker_love_54,
                                R.drawable.sticker_love_55, R.drawable.sticker_love_56,
                                R.drawable.sticker_love_57, R.drawable.sticker_love_58,
                                R.drawable.sticker_love_59, R.drawable.sticker_love_60,
                                R.drawable.sticker_love_61, R.drawable.sticker_love_62,
                                R.drawable.sticker_love_63, R.drawable.sticker_love_64,
                                R.drawable.sticker_love_65, R.drawable.sticker_love_66,
                                R.drawable.sticker_love_67, R.drawable.sticker_love_68,
                                R.drawable.sticker_love_69, R.drawable.sticker_love_70,
                                R.drawable.sticker_love_71, R.drawable.sticker_love_72,
                                R.drawable.sticker_love_73, R.drawable.sticker_love_74,
                                R.drawable.sticker_love_75, R.drawable.sticker_love_76,
                                R.drawable.sticker_love_77, R.drawable.sticker_love_78,
                                R.drawable.sticker_love_79 }};

        return panelIds;
    }
    
    /**
     * Returns null; callers get no sticker class from this catalog.
     */
    public static Class getStickerClass() {
        return null;
    }
}
