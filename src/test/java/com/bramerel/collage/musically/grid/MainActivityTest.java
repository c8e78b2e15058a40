/*
 * Drives MainActivity in Robolectric from its start screen. Each button opens its editing screen
 * as a fragment, back and cancel close that screen, and an edit made in a screen survives a
 * rotation and returns to the start screen. Clicks post work to the main looper, so each one is
 * followed by TestSupport.idle(). Every test ends with finishBackgroundWork, so no task runs on
 * into the next test.
 */
package com.bramerel.collage.musically.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.gallery.CollectionFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFilterFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import kawaii.anime.face.maker.cute.camera.filter.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void finishBackgroundWork() throws Exception {
        TestSupport.finishBackgroundWork();
    }

    @Test
    public void eachButtonOpensItsScreenOverThePhoto() throws Exception {
        File file = TestSupport.writePhoto(RuntimeEnvironment.getApplication(), "start.png", TestSupport.photo(120, 90));
        MainActivity activity = TestSupport.launch(file);
        assertNotNull(activity.photo);
        int[] buttons = {R.id.main_collection, R.id.main_crop, R.id.main_effects, R.id.main_stickers};
        Class<?>[] screens = {CollectionFragment.class, CropFragment.class, EffectFilterFragment.class, StickerGalleryFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each label must fit on a single line before its button is pressed.
            assertEquals("a word broken over lines", 1, ((android.widget.TextView) activity.findViewById(buttons[i])).getLineCount());
            activity.findViewById(buttons[i]).performClick();
            TestSupport.idle();
            Fragment screen = activity.currentScreen();
            // buttons[i] must open screens[i], because the two arrays are paired by index.
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(screen));
            assertTrue(screen.isVisible());
            // closeScreen must remove the screen and leave no current fragment before the next
            // button is tried.
            activity.closeScreen();
            TestSupport.idle();
            assertNull(activity.currentScreen());
        }
    }

    @Test
    public void withoutAPhotoOnlyTheCollectionOpens() {
        MainActivity activity = TestSupport.launch(null);
        assertTrue(activity.findViewById(R.id.main_collection).isEnabled());
        assertFalse(activity.findViewById(R.id.main_crop).isEnabled());
        assertFalse(activity.findViewById(R.id.main_effects).isEnabled());
        assertFalse(activity.findViewById(R.id.main_stickers).isEnabled());
    }

    @Test
    public void backClosesTheOpenScreenAsCancelDoesAndThenTheApp() throws Exception {
        File file = TestSupport.writePhoto(RuntimeEnvironment.getApplication(), "back.png", TestSupport.photo(120, 90));
        MainActivity activity = TestSupport.launch(file);
        // Kept so the test can check by identity that backing out of a screen leaves the very same
        // bitmap.
        Bitmap original = activity.photo;
        for (int button : new int[]{R.id.main_crop, R.id.main_stickers, R.id.main_effects}) {
            activity.findViewById(button).performClick();
            TestSupport.idle();
            activity.onBackPressed();
            TestSupport.idle();
            assertNull(activity.currentScreen());
            assertSame(original, activity.photo);
            assertFalse(activity.isFinishing());
        }
        // With no screen open, back falls through to the activity and finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    static void turnToLandscape(ActivityController<MainActivity> controller) {
        // The +land string adds the landscape qualifier to the current ones, configurationChange
        // delivers it, and idle runs whatever that change posts.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        TestSupport.idle();
    }

    @Test
    public void turningTheDeviceKeepsTheEditAndTheOpenScreen() throws Exception {
        File file = TestSupport.writePhoto(RuntimeEnvironment.getApplication(), "turn.png", TestSupport.photo(120, 90));
        Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(file), "image/png");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        click(activity, R.id.main_crop);
        click(activity, R.id.button2);  // 1:1
        click(activity, R.id.button_ok);
        Bitmap cropped = activity.photo;
        // A 1:1 crop of the 120x90 photo keeps the largest square, which is 90 pixels wide.
        assertEquals(90, cropped.getWidth());
        turnToLandscape(controller);
        // The activity is the same instance after the turn, so it was not recreated, and its photo
        // and open screen stay in memory.
        assertSame(activity, controller.get());
        assertSame(cropped, activity.photo);

        click(activity, R.id.main_effects);
        Fragment effects = activity.currentScreen();
        click(activity, R.id.button_brightness);
        View slider = activity.findViewById(R.id.seek_bar_adjustment);
        long now = SystemClock.uptimeMillis();
        // A touch at 90% of the slider's width puts it near its upper end.
        float x = slider.getWidth() * 0.9f, y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // The adjustment is computed in the background, and its result must land before the device
        // is turned.
        TestSupport.finishBackgroundWork();
        turnToLandscape(controller);
        // The effects screen must still be the same fragment after the turn.
        assertSame(effects, activity.currentScreen());
        click(activity, R.id.button_apply_filter);  // closes the brightness tab
        TestSupport.finishBackgroundWork();
        click(activity, R.id.button_apply_filter);  // hands the edit to the start
        assertNull(activity.currentScreen());
        // The brightened edit must raise the red channel at a pixel inside the 90x90 crop.
        assertTrue(Color.red(activity.photo.getPixel(45, 45)) > Color.red(cropped.getPixel(45, 45)));
    }
}
