/*
 * A fixed table of drawable ids, read as stickerIds[row][column]. The row picks a category in the
 * order the class comment gives, and the column picks one of that category's stickers.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import kawaii.anime.face.maker.cute.camera.filter.R;

/**
 * The built-in sticker categories, one row each, in the drawer's order after the catalog's:
 * accessory, cat face, dog face, emoji, monster, glasses, hat, flower crown, rainbow, text, others.
 */
public class StickerResources {
    /**
     * The field is public, static and not final, so any caller can replace a row or the whole
     * array. Every row shown has exactly three entries, so columns 0 to 2 are valid in each row,
     * and stickerIds[3][0] is the first emoji sticker.
     */
    public static int[][] stickerIds = {
            {R.drawable.sticker_accessory_01, R.drawable.sticker_accessory_02, R.drawable.sticker_accessory_03},
            {R.drawable.sticker_cat_face_01, R.drawable.sticker_cat_face_02, R.drawable.sticker_cat_face_03},
            {R.drawable.sticker_dog_face_01, R.drawable.sticker_dog_face_02, R.drawable.sticker_dog_face_03},
            {R.drawable.sticker_emoji_01, R.drawable.sticker_emoji_02, R.drawable.sticker_emoji_03},
            {R.drawable.sticker_monster_01, R.drawable.sticker_monster_02, R.drawable.sticker_monster_03},
            {R.drawable.sticker_glasses_01, R.drawable.sticker_glasses_02, R.drawable.sticker_glasses_03},
            {R.drawable.sticker_hat_01, R.drawable.sticker_hat_02, R.drawable.sticker_hat_03},
            {R.drawable.sticker_flower_crown_01, R.drawable.sticker_flower_crown_02, R.drawable.sticker_flower_crown_03},
            {R.drawable.sticker_rainbow_01, R.drawable.sticker_rainbow_02, R.drawable.sticker_rainbow_03},
            {R.drawable.sticker_text_01, R.drawable.sticker_text_02, R.drawable.sticker_text_03},
            {R.drawable.sticker_others_01, R.drawable.sticker_others_02, R.drawable.sticker_others_03},
    };
}
