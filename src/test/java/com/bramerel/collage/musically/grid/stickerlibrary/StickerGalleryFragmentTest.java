/*
 * Exercises the sticker gallery over a 120 by 90 photo. Before each test, MainActivity opens the
 * stickers screen and the StickerGalleryFragment tagged screen is kept. Tests choose drawer
 * categories, tap grid cells built by the adapter, and check the selection count, the limit of 12
 * and the header text. They also confirm that OK draws the stickers and removes the screen. settle
 * steps the looper and draws frames so the drawer's animation ends before its state is read.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.TestSupport;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kawaii.anime.face.maker.cute.camera.filter.R;

@RunWith(RobolectricTestRunner.class)
public class StickerGalleryFragmentTest {
    @After
    public void finishBackgroundWork() throws Exception {
        TestSupport.finishBackgroundWork();
    }

    MainActivity activity;
    StickerGalleryFragment gallery;
    Bitmap original;

    @Before
    public void openStickersOnAPhoto() throws Exception {
        activity = TestSupport.launch(TestSupport.writePhoto(RuntimeEnvironment.getApplication(), "stickers.png", TestSupport.photo(120, 90)));
        // The shown photo is kept so pixels can be compared after the stickers are drawn.
        original = TestSupport.shownPhoto(activity);
        activity.findViewById(R.id.main_stickers).performClick();
        TestSupport.idle();
        gallery = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag("screen");
    }

    /** Chooses a category in the drawer; row 0 is the drawer's header. */
    void chooseCategory(int category) {
        ListView drawer = gallery.navList;
        // Drawer rows are shifted by one, so category 0 is clicked as row 1.
        drawer.performItemClick(drawer.getAdapter().getView(category + 1, null, drawer), category + 1, 0);
        TestSupport.idle();
    }

    View tapSticker(int position) {
        // The cell comes from the adapter rather than the grid's children, so any position can be
        // tapped without a layout. It is returned so its selection marker can be checked.
        View cell = gallery.gridAdapter.getView(position, null, gallery.gridView);
        gallery.gridView.performItemClick(cell, position, position);
        return cell;
    }

    @Test
    public void chosenStickersFromTwoCategoriesAreDrawnOnThePhoto() {
        // The 14 rows are the header plus 13 categories.
        assertEquals(14, gallery.navList.getAdapter().getCount());
        chooseCategory(0);
        tapSticker(0);
        tapSticker(1);
        chooseCategory(5);
        // Drawer category 5 lists the stickers of stickerIds[3], so drawer order and table order
        // differ.
        assertEquals(StickerResources.stickerIds[3][0], gallery.gridAdapter.getSticker(0).resourceId);
        tapSticker(2);
        // Three stickers have been chosen against the limit of 12.
        assertEquals("3/12 selected", gallery.headerText.getText().toString());
        gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        TestSupport.idle();
        Bitmap photo = TestSupport.shownPhoto(activity);
        // three stickers of 30 px side by side along the bottom edge, the photo above them untouched
        assertNotEquals(original.getPixel(15, 75), photo.getPixel(15, 75));
        assertNotEquals(original.getPixel(75, 75), photo.getPixel(75, 75));
        assertEquals(original.getPixel(105, 75), photo.getPixel(105, 75));
        assertEquals(original.getPixel(60, 20), photo.getPixel(60, 20));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("screen"));
    }

    @Test
    public void aThirteenthStickerShowsTheLimitAndIsNotChosen() {
        chooseCategory(0);
        for (int i = 0; i < 12; i++) {
            tapSticker(i);
        }
        View cell = tapSticker(12);
        // The limit message shows as the latest AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(12, gallery.selectedItems.size());
        // The 13th sticker is neither added to the selection nor marked.
        assertEquals(0, gallery.gridAdapter.getSticker(12).selectionCount);
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.image_view_item_selected).getVisibility());
    }

    @Test
    public void tappingAgainDeselectsAndTheMenuClearsAll() {
        chooseCategory(1);
        View cell = tapSticker(4);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.image_view_item_selected).getVisibility());
        // Tapping the same cell again deselects it.
        gallery.gridView.performItemClick(cell, 4, 4);
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.image_view_item_selected).getVisibility());
        assertEquals("0/12 selected", gallery.headerText.getText().toString());

        tapSticker(5);
        // The drawer opens without animation, and with it open the menu button clears the whole
        // selection.
        gallery.drawerLayout.openDrawer(gallery.navList, false);
        TestSupport.idle();
        gallery.getView().findViewById(R.id.imb_fragment_sticker_menu).performClick();
        assertEquals(0, gallery.selectedItems.size());
        assertEquals(0, gallery.gridAdapter.getSticker(5).selectionCount);
    }

    /** Lets the drawer's slide and its shade run to their end, drawing a frame at a time. */
    void settle() {
        View drawer = gallery.drawerLayout;
        android.graphics.Canvas frame = new android.graphics.Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            // The 40 steps of 20 ms advance the looper by 800 ms, and each step also draws a
            // frame.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawer.computeScroll();
            drawer.draw(frame);
        }
    }

    void closeDrawer() {
        gallery.drawerLayout.closeDrawer(gallery.navList, false);
        settle();
    }

    @Test
    public void eachControlShowsItsWordAndATapOnItReachesIt() {
        // The drawer opens once by itself at the start, so it is settled and closed before the
        // controls are tried.
        settle();  // the drawer opens once by itself at the start
        closeDrawer();
        // the drawer handle and the menu button each open the drawer
        for (int id : new int[]{R.id.toggle_button, R.id.imb_fragment_sticker_menu}) {
            View control = gallery.getView().findViewById(id);
            assertEquals("Menu", TestSupport.wordOver(control));
            TestSupport.tap(control);
            settle();
            assertTrue(gallery.drawerLayout.isDrawerOpen(gallery.navList));
            closeDrawer();
        }
        View ok = gallery.getView().findViewById(R.id.sticker_gallery_ok);
        assertEquals("OK", TestSupport.wordOver(ok));
        TestSupport.tap(ok);
        // Tapping OK removes the screen.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("screen"));
    }
}
