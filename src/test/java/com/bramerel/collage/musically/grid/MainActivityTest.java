package com.bramerel.collage.musically.grid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.gallery.CollectionFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFilterFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
            activity.findViewById(buttons[i]).performClick();
            TestSupport.idle();
            Fragment screen = activity.currentScreen();
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(screen));
            assertTrue(screen.isVisible());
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
}
