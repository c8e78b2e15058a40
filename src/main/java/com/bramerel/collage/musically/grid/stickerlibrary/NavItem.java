/*
 * A plain holder: the constructor fills the title, icon resource and id, while isNew and enabled
 * stay false until a caller sets them.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One row of the sticker drawer: a category's title and icon.
 */
public class NavItem {
    public String title;
    public int iconResId;
    public int id;
    public boolean isNew;
    boolean enabled;

    public NavItem(String title, int iconResId, int id) {
        this.title = title;
        this.iconResId = iconResId;
        this.id = id;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
