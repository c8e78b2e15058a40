/*
 * Exercises the crop screen on a 200x100 photo. Before each test the photo is written,
 * MainActivity is launched on it, the crop button is clicked, and the screen is found by its
 * fragment tag. Touches go straight to cropView.onTouchEvent, bypassing window dispatch. Results
 * are read back from the activity's photo once ok or apply closes the screen.
 */
package com.bramerel.collage.musically.grid.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.TestSupport;
import com.bramerel.collage.musically.grid.utils.PathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import kawaii.anime.face.maker.cute.camera.filter.R;

@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {
    MainActivity activity;
    CropFragment crop;
    Bitmap original;

    @Before
    public void openCropOnAPhoto() throws Exception {
        activity = TestSupport.launch(TestSupport.writePhoto(RuntimeEnvironment.getApplication(), "crop.png", TestSupport.photo(200, 100)));
        original = TestSupport.shownPhoto(activity);
        activity.findViewById(R.id.main_crop).performClick();
        TestSupport.idle();
        crop = (CropFragment) activity.getSupportFragmentManager().findFragmentByTag("screen");
    }

    void click(int id) {
        crop.getView().findViewById(id).performClick();
        TestSupport.idle();
    }

    void drag(float fromX, float fromY, float toX, float toY) {
        // One down, move and up gesture; the event times only need to increase.
        crop.cropView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        crop.cropView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        crop.cropView.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void aFixedRatioCropGivesThePhotoThatRectangle() {
        click(R.id.button2);
        // button2 selects mode 1, the square ratio.
        assertEquals(1, crop.cropView.mode);
        click(R.id.button_ok);
        // 1:1 on a 200x100 photo: the largest square, centred
        assertEquals(100, TestSupport.shownPhoto(activity).getWidth());
        assertEquals(100, TestSupport.shownPhoto(activity).getHeight());
        // The square is centred, and (200 - 100) / 2 = 50, so column 50 of the original becomes
        // column 0.
        assertEquals(original.getPixel(50, 0), TestSupport.shownPhoto(activity).getPixel(0, 0));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("screen"));
    }

    @Test
    public void draggingACornerInFreeModeResizesTheRectangle() {
        CropView view = crop.cropView;
        float x = view.topLeft.x, y = view.topLeft.y;
        // displayScale converts photo pixels to view pixels, so the corner moves 30 by 20 photo
        // pixels.
        drag(x, y, x + 30 * view.displayScale, y + 20 * view.displayScale);
        assertEquals(30, view.getLeftPos());
        assertEquals(20, view.getTopPos());
        click(R.id.button_apply_action);
        // The result is 200 - 30 = 170 wide and 100 - 20 = 80 high.
        assertEquals(170, TestSupport.shownPhoto(activity).getWidth());
        assertEquals(80, TestSupport.shownPhoto(activity).getHeight());
    }

    @Test
    public void cropRules() {
        CropView view = crop.cropView;
        // a fixed ratio keeps its ratio while a corner is dragged
        view.setMode(2);
        float x = view.bottomRight.x, y = view.bottomRight.y;
        drag(x, y, x - 40, y - 5);
        assertEquals(2f, (view.bottomRight.x - view.topLeft.x) / (view.bottomRight.y - view.topLeft.y), 0.01f);
        // a drag that would leave less than the minimum size is dropped whole
        view.setMode(0);
        float left = view.topLeft.x;
        // Moving the top-left corner to the right edge's x would leave zero width.
        drag(view.topLeft.x, view.topLeft.y, view.bottomRight.x, view.topLeft.y);
        assertEquals(left, view.topLeft.x, 0f);
        // moving the whole box stops at the photo's edge
        view.setMode(1);
        // The target x = -500 lies far past the left side, yet the left position must end at 0
        // rather than below it.
        drag((view.topLeft.x + view.bottomRight.x) / 2, (view.topLeft.y + view.bottomRight.y) / 2, -500, 0);
        assertEquals(0, view.getLeftPos());
        // edge handles work in free mode only
        view.setMode(0);
        float top = view.topLeft.y;
        // Moving the top edge's middle handle 10 pixels down must lower the top.
        drag(view.midTop.x, view.midTop.y, view.midTop.x, view.midTop.y + 10);
        assertTrue(view.topLeft.y > top);
    }

    @Test
    public void cancelLeavesThePhoto() {
        click(R.id.button_cancel_action);
        assertSame(original, TestSupport.shownPhoto(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("screen"));
    }

    @Test
    public void aFileThatIsNoPhotoGivesAnEmptyCropView() throws Exception {
        // decodeBitmap returns null both for a null name and for a file that does not exist.
        assertNull(Google.decodeBitmap(null, "/nowhere", new int[1], new int[1]));
        assertNull(Google.decodeBitmap("missing.jpg", RuntimeEnvironment.getApplication().getCacheDir().getPath(), new int[1], new int[1]));
        File text = new File(PathUtils.getStoragePath(activity), "notes.jpg");
        text.getParentFile().mkdirs();
        // The file is named like a JPEG but holds text.
        Files.write(text.toPath(), "not a photo".getBytes());
        // Built directly on that file, so its decode fails.
        CropView view = new CropView(activity, "notes.jpg", 480, 800, null, 1);
        assertNull(view.bitmap);
        // There is no assertion here: drawing and touching a view that has no bitmap must simply
        // not throw.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 30, 0));
    }
}
