/*
 * Builds a storage directory path by appending the string resource named directory to the external
 * storage root, adding no separator between them.
 */
package com.bramerel.collage.musically.grid.utils;

import android.content.Context;
import android.os.Environment;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class PathUtils {

    public static String getStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().toString() + context.getString(R.string.directory);
    }
}
