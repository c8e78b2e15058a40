/*
 * Tests the collection screen against a fake MediaStore. MediaRows is registered under
 * MediaStore's authority before launch, so the app's queries and deletes reach its in-memory rows.
 * Two real PNG files back those rows in a folder on external storage. The grid, thumbnail loading,
 * the full-screen pager, share, delete and taps through the window are all checked against them.
 * Grid cells exist only after layout, so most tests reach them through cell(), and the After step
 * waits out thumbnail tasks.
 */
package com.bramerel.collage.musically.grid.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.TestSupport;
import com.bramerel.collage.musically.grid.collage.CollageNavigator;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kawaii.anime.face.maker.cute.camera.filter.R;

@RunWith(RobolectricTestRunner.class)
public class CollectionFragmentTest {
    @After
    public void finishBackgroundWork() throws Exception {
        TestSupport.finishBackgroundWork();
    }

    final MediaRows media = new MediaRows();
    File first, second;

    /** MediaStore's rows for the test's photos: their query, and delete by _data. */
    static class MediaRows extends ContentProvider {
        /**
         * Each row follows the cursor's column order: _ID, bucket name, bucket id, orientation,
         * and then the file path at index 4.
         */
        final List<Object[]> rows = new ArrayList<>();
        /**
         * Records every cursor handed out, so a test can check that the app closed them all.
         */
        final List<Cursor> handedOut = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection, selection and order, so every query sees all rows.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.ORIENTATION, MediaStore.MediaColumns.DATA});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            handedOut.add(cursor);
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            // Only a selection of exactly _data=? deletes anything, removing the rows whose path
            // equals args[0]; any other selection deletes nothing and returns 0.
            rows.removeIf(row -> "_data=?".equals(selection) && row[4].equals(args[0]));
            return before - rows.size();
        }

        @Override
        public boolean onCreate() {
            // There is nothing to set up, and returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
    MainActivity activity;
    CollectionFragment collection;
    RecyclerView grid;

    /** Two photos in the app's folder, newest first, as MediaStore lists them. */
    @Before
    public void openCollectionOnTwoPhotos() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "PhotoEditor");
        // The name climbs two folders out of the cache directory, and this file serves only as the
        // source for the copies below.
        first = TestSupport.writePhoto(RuntimeEnvironment.getApplication(), "../../p1.png", TestSupport.photo(60, 40));
        first = copyTo(first, new File(folder, "first.png"));
        // The second file is a byte copy of the first, so both are 60x40.
        second = copyTo(first, new File(folder, "second.png"));
        // Canonical paths let these values equal the paths the app builds. Id 2 is listed first as
        // the newer photo, and the second row's orientation is 90.
        media.rows.add(new Object[]{2L, "PhotoEditor", 7, 0, first.getCanonicalPath()});
        media.rows.add(new Object[]{1L, "PhotoEditor", 7, 90, second.getCanonicalPath()});
        // Registered before launch, so the screen's first query already goes to this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        activity = TestSupport.launch(null);
        activity.findViewById(R.id.main_collection).performClick();
        TestSupport.idle();
        collection = (CollectionFragment) activity.getSupportFragmentManager().findFragmentByTag("screen");
        grid = (RecyclerView) collection.getView().findViewById(R.id.rcv_collection);
    }

    static File copyTo(File from, File to) throws Exception {
        to.getParentFile().mkdirs();
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    View cell(int position) {
        // The grid has no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition needs this step first.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void browsesThePhotosAndTheFullScreenPager() throws Exception {
        assertEquals(2, grid.getAdapter().getItemCount());
        // Every cursor the provider handed out must be closed by the time the list is shown.
        assertTrue(media.handedOut.stream().allMatch(Cursor::isClosed));
        final ImageView thumbnail = (ImageView) cell(1).findViewById(R.id.item_collection_thumbnail);
        // Loading runs in the background and the placeholder BitmapWorkerDrawable shows until it
        // finishes, so the placeholder is excluded explicitly.
        TestSupport.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && !(thumbnail.getDrawable() instanceof com.bramerel.collage.musically.grid.task.BitmapWorkerTask.BitmapWorkerDrawable));
        // the second photo's orientation of 90 turns it upright: 40 wide, 60 high
        assertEquals(40, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, collection.getView().findViewById(R.id.adv_collection_fragment).getVisibility());

        // Tapping the thumbnail opens the pager on that photo, at position 1.
        thumbnail.performClick();
        TestSupport.idle();
        FullscreenFragment pager = CollageNavigator.findFullscreen(activity);
        assertNotNull(pager);
        ViewPager viewPager = (ViewPager) pager.getView().findViewById(R.id.vpg_fullscreen_img);
        assertEquals(1, viewPager.getCurrentItem());
        viewPager.setCurrentItem(0);
        assertEquals(0, viewPager.getCurrentItem());

        // The first back closes only the pager, and the second closes the collection itself.
        activity.onBackPressed();
        TestSupport.idle();
        assertNull(CollageNavigator.findFullscreen(activity));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("screen"));
        activity.onBackPressed();
        TestSupport.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("screen"));
    }

    @Test
    public void sharesThePhotoFileOrSaysItCannot() {
        cell(0).findViewById(R.id.imb_collection_share).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared stream is a file Uri of row 0's path, which is the first photo.
        assertEquals(Uri.fromFile(first), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // From here on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, so sharing must fall back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        cell(0).findViewById(R.id.imb_collection_share).performClick();
        assertEquals(activity.getString(R.string.no_share_intent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesThePhotoOnlyOnceConfirmed() {
        cell(0).findViewById(R.id.imb_collection_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancelling the dialog deletes nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, grid.getAdapter().getItemCount());

        cell(0).findViewById(R.id.imb_collection_delete).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming deletes by path: the row of the first photo, id 2, goes, and id 1 remains.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The grid drops the cell as the provider drops the row.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(1, media.rows.size());
        assertEquals(1L, media.rows.get(0)[0]);
    }

    @Test
    public void eachControlShowsItsWordAndATapOnItReachesIt() {
        View item = grid.findViewHolderForAdapterPosition(0).itemView;
        View share = item.findViewById(R.id.imb_collection_share);
        assertEquals("Share", TestSupport.wordOver(share));
        // The tap goes through the window, so a view lying over the button would take it instead.
        TestSupport.tap(share);
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        View delete = item.findViewById(R.id.imb_collection_delete);
        assertEquals("Delete", TestSupport.wordOver(delete));
        TestSupport.tap(delete);
        // The delete dialog is dismissed unanswered, so both rows stay for the taps that follow.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        ShadowAlertDialog.getLatestDialog().dismiss();

        TestSupport.tap(item.findViewById(R.id.item_collection_thumbnail));
        View pagerBack = CollageNavigator.findFullscreen(activity).getView().findViewById(R.id.imb_fullscreen_back);
        assertEquals("Back", TestSupport.wordOver(pagerBack));
        // The pager's back button closes only the pager and leaves the collection open.
        TestSupport.tap(pagerBack);
        assertNull(CollageNavigator.findFullscreen(activity));
        View back = collection.getView().findViewById(R.id.gallery_header_back_button);
        assertEquals("Back", TestSupport.wordOver(back));
        // The collection's own back button removes the screen fragment.
        TestSupport.tap(back);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("screen"));
    }
}
