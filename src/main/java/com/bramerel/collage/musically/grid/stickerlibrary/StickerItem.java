/*
 * A plain holder of one sticker's drawable id; isExternal stays false and selectionCount zero
 * until a caller sets them.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker of the grid: its drawable and whether it is chosen.
 */
public class StickerItem {
    public int resourceId;
    public boolean isExternal;
    public int selectionCount;

    public StickerItem(int resourceId) {
        this.resourceId = resourceId;
    }
}
