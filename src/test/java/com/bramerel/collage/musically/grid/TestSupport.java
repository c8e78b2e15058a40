/*
 * Shared helpers for the Robolectric tests. They build a known test picture, write it as a PNG
 * into the app's cache, launch MainActivity with an ACTION_EDIT intent on it, and pump the main
 * looper so posted work runs. tap and wordOver find controls by their window position, the way a
 * user sees and touches them.
 */
package com.bramerel.collage.musically.grid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Launches the app as the launcher or an image viewer does, on photos written for the test.
 */
public class TestSupport {
    /**
     * A photo with a colour gradient and a fine checkerboard, so filters, blurs and crops all
     * change what they touch.
     */
    public static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Produces a checkerboard of 2x2-pixel squares: check is 0 or 60, for example 0 at
                // x = 0..1, y = 0..1 and 60 at x = 2, y = 0.
                int check = ((x / 2 + y / 2) % 2) * 60;
                // Multiplying before dividing keeps the gradient smooth, and every channel stays
                // in range: red reaches at most 40 + 149 + 60 = 249, green at most 30 + 159 + 30 =
                // 219, and blue is 180 or 120.
                bitmap.setPixel(x, y, Color.rgb(40 + 150 * x / width + check, 30 + 160 * y / height + check / 2, 180 - check));
            }
        }
        return bitmap;
    }

    public static File writePhoto(Context context, String name, Bitmap bitmap) throws IOException {
        File file = new File(context.getCacheDir(), name);
        // Names may contain path parts such as ../, so the parent folder is created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static MainActivity launch(File photo) {
        // Data and type are set only when a photo is given; with null, the intent carries no data.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        if (photo != null) {
            intent.setDataAndType(Uri.fromFile(photo), "image/png");
        }
        // setup() takes the activity through create, start and resume until it is visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static Bitmap shownPhoto(MainActivity activity) {
        return activity.photo;
    }

    /**
     * Waits for the background tasks started so far and delivers their results, so that none
     * runs on into the next test.
     */
    public static void finishBackgroundWork() throws Exception {
        // get() blocks until the empty task has run on the executor, and idle() then delivers what
        // the finished tasks posted to the main thread.
        TaskHelper.EXECUTOR.submit(() -> { }).get();
        idle();
    }

    public static void idle() {
        // Runs every main-looper task that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets background tasks run and their results reach the main thread until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows thirty seconds of wall time, and the sleep gives background threads time between
        // checks.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static int[] middle(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Returns the centre in window coordinates.
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /**
     * Taps the middle of a view as a finger does: through its window, so whatever lies over it
     * gets the first chance to take the touch.
     */
    public static void tap(View view) {
        int[] at = middle(view);
        long now = SystemClock.uptimeMillis();
        // Sends down and up at the same point, 10 ms apart, through the root view so that dispatch
        // hit-tests from the top.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, at[0], at[1], 0));
        idle();
    }

    /** The word shown beside a control, over its middle, or null. */
    public static String wordOver(View control) {
        ViewGroup parent = (ViewGroup) control.getParent();
        int[] at = middle(control);
        Rect shown = new Rect();
        // Searches only the siblings in the control's parent; the first shown TextView whose
        // visible rectangle contains the control's centre wins.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && child.isShown() && child.getGlobalVisibleRect(shown)
                    && shown.contains(at[0], at[1])) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }
}
