/*
 * Puts the full-screen pager for a list of collection items on top of the given container under a
 * fixed tag, and finds it again by that tag.
 */
package com.bramerel.collage.musically.grid.collage;

import android.support.v4.app.FragmentActivity;

import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryItem;

import java.util.ArrayList;

/**
 * Opens the full-screen pager over the collection and finds it again by its tag.
 */
public class CollageNavigator {
    static final String FULLSCREEN_TAG = "fullscreen";

    public static void showFullscreen(FragmentActivity activity, int containerId, ArrayList<GalleryItem> items, int pos) {
        // add() rather than replace(), so whatever is in the container stays underneath. commit()
        // is asynchronous, so findFullscreen can still return null right after this call.
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, FullscreenFragment.newInstance(items, pos), FULLSCREEN_TAG).commit();
    }

    public static FullscreenFragment findFullscreen(FragmentActivity activity) {
        // Null when no pager is showing.
        return (FullscreenFragment) activity.getSupportFragmentManager().findFragmentByTag(FULLSCREEN_TAG);
    }
}
