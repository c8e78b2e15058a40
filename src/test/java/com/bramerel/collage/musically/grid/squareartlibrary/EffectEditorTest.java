/*
 * Drives the effects screen of MainActivity under Robolectric. openEffects writes a photo,
 * launches the activity on it and keeps the fragment tagged screen and its EffectEditorFragment.
 * Tests click tab buttons or tap thumbnails, then use rendered() to wait for the background render
 * before reading pendingBitmap. applyTabThenEdit or the header cancel then hands the result back,
 * and TestSupport.shownPhoto reads it. Some tests call EffectEditorFragment's static filter
 * methods directly, and detail measures local variance to tell blur from sharpness in the tilt
 * tests.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kawaii.anime.face.maker.cute.camera.filter.R;

@RunWith(RobolectricTestRunner.class)
public class EffectEditorTest {
    @After
    public void finishBackgroundWork() throws Exception {
        TestSupport.finishBackgroundWork();
    }

    MainActivity activity;
    EffectFilterFragment screen;
    EffectEditorFragment editor;

    void openEffects(Bitmap photo) throws Exception {
        activity = TestSupport.launch(TestSupport.writePhoto(RuntimeEnvironment.getApplication(), "effects.png", photo));
        activity.findViewById(R.id.main_effects).performClick();
        // Lets the work queued by the click run before the fragment is looked up by its tag.
        TestSupport.idle();
        screen = (EffectFilterFragment) activity.getSupportFragmentManager().findFragmentByTag("screen");
        editor = screen.effectFragment;
    }

    /** Clicks a button the way its android:onClick does: through the start's myClickHandler. */
    void click(View root, int id) {
        root.findViewById(id).performClick();
        TestSupport.idle();
    }

    void tapThumbnail(int recyclerId, int position) {
        RecyclerView list = (RecyclerView) editor.getView().findViewById(recyclerId);
        // The list is scrolled, measured and laid out by hand so the view holder at that position
        // exists; without a layout, findViewHolderForAdapterPosition returns null. A 2000 by 100
        // size gives the scrolled-to item room on screen.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * The header's Apply twice: the first closes the open tab, keeping its choice; the second
     * hands the result to the start.
     */
    void applyTabThenEdit(View root) {
        click(root, R.id.button_apply_filter);
        click(root, R.id.button_apply_filter);
    }

    Bitmap rendered() throws Exception {
        // A render counts as ready only when pendingBitmap is set, the editor's processing flag is
        // clear and its task has reached FINISHED.
        TestSupport.waitFor(() -> screen.pendingBitmap != null && !editor.processing
                && editor.processingTask.getStatus() == com.bramerel.collage.musically.grid.TaskHelper.AsyncTaskBase.TaskStatus.FINISHED);
        return screen.pendingBitmap;
    }

    @Test
    public void aFrameAppliedFromTheStartShowsAtTheEdgeAndLeavesTheMiddle() throws Exception {
        Bitmap photo = TestSupport.photo(120, 90);
        openEffects(photo);
        View root = screen.getView();
        click(root, R.id.button_frame);
        tapThumbnail(R.id.border_RecyclerView, 3);
        rendered();
        applyTabThenEdit(root);
        Bitmap result = TestSupport.shownPhoto(activity);
        // The frame's top-left pixel is used as the ring colour. It must appear at both corners of
        // the result while the centre keeps the photo's pixel.
        int ring = BitmapFactory.decodeResource(activity.getResources(), R.drawable.frame_03).getPixel(0, 0);
        assertEquals(ring, result.getPixel(1, 1));
        assertEquals(ring, result.getPixel(118, 88));
        assertEquals(photo.getPixel(60, 45), result.getPixel(60, 45));
        // Once the result is handed on, the screen fragment is gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("screen"));
    }

    @Test
    public void theHeaderCancelRollsATabBackAndThenCloses() throws Exception {
        openEffects(TestSupport.photo(120, 90));
        Bitmap original = TestSupport.shownPhoto(activity);
        View root = screen.getView();
        click(root, R.id.button_light);
        // the last of the 92 Light thumbnails, the one that once had no overlay behind it
        assertEquals(92, editor.overlayAdapter.getItemCount());
        // Position 91 is the last of the 92 items.
        tapThumbnail(R.id.overlay_RecyclerView, 91);
        assertEquals(91, editor.params.overlayIndex);
        Bitmap overlaid = rendered().copy(Bitmap.Config.ARGB_8888, false);
        // The first cancel only rolls the open tab back, so overlayIndex returns to 0 while the
        // screen stays.
        click(root, R.id.button_lib_cancel);
        assertEquals(0, editor.params.overlayIndex);
        // the list is scrolled far from item 0, so no thumbnail on show is marked as chosen
        RecyclerView lights = (RecyclerView) root.findViewById(R.id.overlay_RecyclerView);
        // Only a visible child at adapter position 0 may carry the red_main background. The list
        // sits near position 91, so no child should have it.
        for (int i = 0; i < lights.getChildCount(); i++) {
            View item = lights.getChildAt(i);
            assertEquals(lights.getChildAdapterPosition(item) == 0,
                    ((android.graphics.drawable.ColorDrawable) item.getBackground()).getColor() == activity.getColor(R.color.red_main));
        }
        // After the rollback the render must differ from the overlaid one.
        assertFalse(rendered().sameAs(overlaid));
        click(root, R.id.button_lib_cancel);
        // The second cancel closes the screen and leaves the very same bitmap object shown.
        assertSame(original, TestSupport.shownPhoto(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("screen"));
    }

    @Test
    public void aSliderChangesTheRenderWhenReleased() throws Exception {
        Bitmap photo = TestSupport.photo(60, 40);
        openEffects(photo);
        View root = screen.getView();
        click(root, R.id.button_brightness);
        SeekBar slider = (SeekBar) root.findViewById(R.id.seek_bar_adjustment);
        // The brightness slider starts at 50, and progress 90 is stored as brightness 80 in the
        // parameters.
        assertEquals(50, slider.getProgress());
        slider.setProgress(90);
        assertEquals(80, editor.params.brightness);
        // setProgress only updates the parameters. The render is started here by calling
        // onStopTrackingTouch directly, since no real touch happens.
        editor.seekListener.onStopTrackingTouch(slider);
        Bitmap brighter = rendered();
        assertTrue(Color.red(brighter.getPixel(30, 20)) > Color.red(photo.getPixel(30, 20)));
    }

    @Test
    public void shadowsLiftOrDeepenOnlyTheDarkTones() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // dark on the left half, light on the right
        photo.eraseColor(Color.rgb(220, 220, 220));
        int[] dark = new int[20 * 20];
        Arrays.fill(dark, Color.rgb(60, 60, 60));
        // Fills the left 20 by 20 half of the 40 by 20 bitmap with grey 60, leaving the right half
        // at 220.
        photo.setPixels(dark, 0, 20, 0, 0, 20, 20);
        openEffects(photo);
        View root = screen.getView();
        click(root, R.id.button_shadows);
        SeekBar slider = (SeekBar) root.findViewById(R.id.seek_bar_adjustment);
        int[] shadows = new int[2];
        int[] progress = {10, 90};
        for (int i = 0; i < 2; i++) {
            slider.setProgress(progress[i]);
            editor.seekListener.onStopTrackingTouch(slider);
            Bitmap render = rendered();
            shadows[i] = Color.red(render.getPixel(5, 5));
            // For both settings the light half must stay at exactly 220.
            assertEquals(220, Color.red(render.getPixel(30, 5)));
        }
        // Progress 10 must deepen the dark tone below 60, and progress 90 must lift it above 60.
        assertTrue(shadows[0] < 60);
        assertTrue(shadows[1] > 60);
        applyTabThenEdit(root);
        // The photo that is handed on keeps the last render, the one made at progress 90.
        assertEquals(shadows[1], Color.red(TestSupport.shownPhoto(activity).getPixel(5, 5)));
    }

    @Test
    public void autoSetReadsAColourCastIntoTheSliders() throws Exception {
        Bitmap reddish = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        reddish.eraseColor(Color.rgb(200, 100, 100));
        openEffects(reddish);
        View root = screen.getView();
        click(root, R.id.button_brightness);
        click(root, R.id.button_auto_set_parameters);
        // red against green 0.67 cools the temperature to 42; luminance 0.51 sets brightness to
        // 60; no range leaves contrast at 50; yellow against blue 1.5 sets saturation to 45
        assertEquals(42, editor.params.getTemperatureProgress());
        assertEquals(60, editor.params.getBrightnessProgress());
        assertEquals(50, editor.params.getContrastProgress());
        assertEquals(45, editor.params.saturationProgress);
        assertEquals(50, editor.params.getTintProgress());
        int auto = rendered().getPixel(20, 15);
        // The source has red / (green + blue) = 200 / 200 = 1, so a ratio below 1 shows the auto
        // setting reduced the red cast.
        assertTrue(Color.red(auto) / (float) (Color.green(auto) + Color.blue(auto)) < 1f);
        // Reset must bring back the defaults and a render equal to the untouched input.
        click(root, R.id.button_filter_reset);
        assertEquals(50, editor.params.getTemperatureProgress());
        assertFalse(editor.params.differsFrom(new EffectParameters()));
        assertTrue(rendered().sameAs(reddish));
    }

    @Test
    public void builtInFiltersAreAllDistinct() {
        Bitmap photo = TestSupport.photo(32, 24);
        // initPaints is called first because applyEffect is used here without the screen ever
        // opening.
        EffectEditorFragment.initPaints();
        Set<String> looks = new HashSet<>();
        int[] pixels = new int[32 * 24];
        photo.getPixels(pixels, 0, 32, 0, 0, 32, 24);
        looks.add(Arrays.toString(pixels));
        // Filters 1 to 33 are the built-in ones, and each must give a pixel dump not seen before.
        for (int filter = 1; filter <= 33; filter++) {
            Bitmap copy = photo.copy(Bitmap.Config.ARGB_8888, true);
            EffectEditorFragment.applyEffect(filter, copy);
            copy.getPixels(pixels, 0, 32, 0, 0, 32, 24);
            assertTrue("filter " + filter, looks.add(Arrays.toString(pixels)));
        }
    }

    @Test
    public void theFxListOffersTheBuiltInFiltersAndThePresets() throws Exception {
        Bitmap photo = TestSupport.photo(40, 30);
        openEffects(photo);
        View root = screen.getView();
        click(root, R.id.button_fx);
        // The count is 83: positions 1 to 33 are the built-in filters, 34 to 82 are the 49 presets
        // at position - 34, and there is also position 0.
        assertEquals(83, editor.filterAdapter.getItemCount());
        Set<String> looks = new HashSet<>();
        Bitmap last = null;
        for (int position : new int[]{2, 14, 34, 60}) {
            tapThumbnail(R.id.filter_RecyclerView, position);
            last = rendered().copy(Bitmap.Config.ARGB_8888, false);
            Bitmap expected = photo.copy(Bitmap.Config.ARGB_8888, true);
            if (position <= 33) {
                EffectEditorFragment.applyEffect(position, expected);
            } else {
                new com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper(activity).applyFilter(expected, position - 34);
            }
            assertTrue("filter " + position, last.sameAs(expected));
            assertFalse(last.sameAs(photo));
            // The key made from two pixels must be new for each tapped filter, so no two of them
            // render alike.
            assertTrue(looks.add(String.valueOf(last.getPixel(20, 15)) + last.getPixel(3, 3)));
        }
        applyTabThenEdit(root);
        assertTrue(TestSupport.shownPhoto(activity).sameAs(last));
    }

    @Test
    public void parametersSurviveSavedState() throws Exception {
        openEffects(TestSupport.photo(40, 30));
        // Setting non-default border, tint and tilt values means a field lost in saving would show
        // up in differsFrom.
        editor.params.borderIndex = 4;
        editor.params.setTintProgress(70);
        editor.params.tiltSettings = new com.bramerel.collage.musically.grid.tilt.TiltSettings();
        Bundle state = new Bundle();
        editor.onSaveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel and reading it back forces EffectParameters through its
        // Parcelable code rather than keeping the same object.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without the class loader, the Bundle cannot rebuild the app's own Parcelable class.
        restored.setClassLoader(EffectParameters.class.getClassLoader());
        EffectParameters back = restored.getParcelable(activity.getString(R.string.effect_parameter_bundle_name));
        assertNotNull(back);
        assertFalse(back.differsFrom(editor.params));
        assertEquals(40, back.getTint());
    }

    /** How much the 8x8 square at x, y varies: the checkerboard's contrast, which a blur removes. */
    static double detail(Bitmap bitmap, int x, int y) {
        // Computes the variance of the blue channel over 64 pixels as the mean of squares minus
        // the square of the mean.
        double sum = 0, sumSq = 0;
        for (int dy = 0; dy < 8; dy++) {
            for (int dx = 0; dx < 8; dx++) {
                int v = Color.blue(bitmap.getPixel(x + dx, y + dy));
                sum += v;
                sumSq += v * v;
            }
        }
        return sumSq / 64 - (sum / 64) * (sum / 64);
    }

    com.bramerel.collage.musically.grid.tilt.TiltView openTilt(int modeButton) {
        click(screen.getView(), R.id.button_tilt_shift);
        View tilt = editor.tiltShiftFragment.getView();
        assertTrue(tilt.isShown());
        // Each label, from cancel to OK, must fit on a single line.
        for (int id : new int[]{R.id.tilt_cancel, R.id.tilt_button_none, R.id.tilt_button_radial, R.id.tilt_button_linear, R.id.tilt_ok}) {
            assertEquals("a word broken over lines", 1, ((android.widget.TextView) tilt.findViewById(id)).getLineCount());
        }
        click(tilt, modeButton);
        // The TiltView is the first child of the container.
        return (com.bramerel.collage.musically.grid.tilt.TiltView) ((android.view.ViewGroup) tilt.findViewById(R.id.tilt_view_container)).getChildAt(0);
    }

    @Test
    public void radialTiltKeepsTheDraggedFocusSharpAndBlursAFarCorner() throws Exception {
        Bitmap photo = TestSupport.photo(200, 150);
        openEffects(photo);
        com.bramerel.collage.musically.grid.tilt.TiltView view = openTilt(R.id.tilt_button_radial);
        // A touch at a quarter of the width and half the height is stored as relative coordinates,
        // so x becomes 0.25.
        view.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, view.getMeasuredWidth() / 4f, view.getMeasuredHeight() / 2f, 0));
        assertEquals(0.25f, view.tiltController.settings.x, 0.01f);
        click(editor.tiltShiftFragment.getView(), R.id.tilt_ok);
        Bitmap radial = rendered().copy(Bitmap.Config.ARGB_8888, false);
        // OK brings the tab row back, and back then leaves the applied tilt alone
        assertEquals(1, ((android.widget.ViewSwitcher) editor.getView().findViewById(R.id.viewswitcher)).getDisplayedChild());
        assertFalse(screen.refreshHeader());
        // Linear with a new focus, then Cancel: the radial tilt and its render stay
        view = openTilt(R.id.tilt_button_linear);
        view.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, view.getMeasuredWidth() / 2f, 0, 0));
        click(editor.tiltShiftFragment.getView(), R.id.tilt_cancel);
        assertEquals(com.bramerel.collage.musically.grid.tilt.TiltSettings.TiltMode.RADIAL, editor.params.tiltSettings.mode);
        assertEquals(0.25f, editor.params.tiltSettings.x, 0.01f);
        assertTrue(rendered().sameAs(radial));
        assertEquals(1, ((android.widget.ViewSwitcher) editor.getView().findViewById(R.id.viewswitcher)).getDisplayedChild());
        // The tab row is already showing, so a single Apply hands the result on.
        click(screen.getView(), R.id.button_apply_filter);
        Bitmap result = TestSupport.shownPhoto(activity);
        assertTrue(result.sameAs(radial));
        // The focus lies at (50, 75) in the 200 by 150 photo, and the 8 by 8 square from (46, 71)
        // covers it. The square at (190, 4) sits in the far top-right corner.
        double sharp = detail(photo, 46, 71);
        assertTrue(detail(result, 46, 71) > 0.6 * sharp);
        assertTrue(detail(result, 190, 4) < 0.3 * detail(photo, 190, 4));
    }

    @Test
    public void linearTiltDiffersFromRadialAndCancelRendersAsBefore() throws Exception {
        Bitmap photo = TestSupport.photo(200, 150);
        openEffects(photo);
        openTilt(R.id.tilt_button_radial);
        click(editor.tiltShiftFragment.getView(), R.id.tilt_cancel);
        // Cancelling the first tilt leaves no tilt settings, so the render equals the photo.
        assertNull(editor.params.tiltSettings);
        assertTrue(rendered().sameAs(photo));

        openTilt(R.id.tilt_button_linear);
        click(editor.tiltShiftFragment.getView(), R.id.tilt_ok);
        Bitmap linear = rendered().copy(Bitmap.Config.ARGB_8888, false);
        // A copy that differs only in mode, so any difference in the render comes from RADIAL
        // against LINEAR.
        EffectParameters radial = new EffectParameters(editor.params);
        radial.tiltSettings.mode = com.bramerel.collage.musically.grid.tilt.TiltSettings.TiltMode.RADIAL;
        editor.setParameters(radial);
        assertFalse(rendered().sameAs(linear));
        // the band runs across the whole width: its far left edge stays sharp, its top corner does not
        assertTrue(detail(linear, 0, 71) > 0.6 * detail(photo, 0, 71));
        assertTrue(detail(linear, 0, 0) < 0.3 * detail(photo, 0, 0));
    }
}
