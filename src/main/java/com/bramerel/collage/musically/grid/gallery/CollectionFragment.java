/*
 * Shows the images whose path contains the directory string resource as a two-column grid, and
 * lets the user open one fullscreen, share it or delete it. On every resume it queries MediaStore
 * newest first, groups the rows into albums by bucket id, builds a fresh CollectionAdapter over
 * the first album's items and tries to restore the scroll position. The grid adapter, the delete
 * handler and the fullscreen launch all work from albums.get(0).items. Back presses from the host
 * or the header button close a visible fullscreen pager first, and otherwise go to the
 * DismissListener.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.bramerel.collage.musically.grid.task.PurchaseChecker;
import com.bramerel.collage.musically.grid.collage.CollageNavigator;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class CollectionFragment extends android.support.v4.app.Fragment {
    /**
     * Filled by loadAlbums(): one Album per bucket in newest-first order, then one extra Album
     * holding the folder entries, so after loadAlbums() the last element is always that
     * folder-list Album.
     */
    List<Album> albums;
    /**
     * Set in onAttach() and used by loadAlbums() and buildItems() for the content resolver and as
     * the GalleryItem context.
     */
    Activity activity;
    private static final String TAG = "CollectionFragment";
    CollectionAdapter galleryAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private android.app.AlertDialog.Builder deleteDialogBuilder;
    private android.app.AlertDialog dialog;
    /**
     * Gets onDismiss() from handleBack() when no visible fullscreen pager is open; may be null.
     */
    DismissListener listener;
    View backButton;
    View.OnClickListener backClickListener = new BackClickListener();
    private AdView adView;
    /**
     * Layout state captured at the start of onResume() and reapplied by ScrollRestorer.
     */
    Parcelable savedLayoutState;

    /**
     * Issues only a content resolver delete on the MediaStore Files table, for the row whose _data
     * column equals this file's path.
     */
    private void deleteMediaEntry(ContentResolver cr, File file) {
        String canonicalPath;
        try {
            // The canonical path is tried first; when resolving it throws, the absolute path
            // stands in.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        int result = cr.delete(uri, "_data=?", new String[]{canonicalPath});
        // fall back to the absolute path when the canonical one matched no row
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            // A second delete is only worth issuing when the two paths differ; with equal strings
            // it would hit the same zero rows.
            if (!absolutePath.equals(canonicalPath)) {
                cr.delete(uri, "_data=?", new String[]{absolutePath});
            }
        }
    }

    private void setupGallery() {
        // loadAlbums() always appends the folder-list Album, so with no images get(0) is that
        // Album and the grid gets its empty list.
        if (albums.size() > 0) {
            galleryAdapter = new CollectionAdapter(getActivity(), albums.get(0).items);
        } else {
            galleryAdapter = new CollectionAdapter(getActivity(), new ArrayList<GalleryItem>());
        }
        galleryAdapter.setItemActionListener(new ItemActions());
        recyclerView.setAdapter(galleryAdapter);
    }

    private boolean loadAlbums() {
        albums = new ArrayList<>();
        List<Integer> bucketIds = new ArrayList<>();
        Album album;
        ContentResolver cr = activity.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Newest first, so each bucket's first row is its newest image, which supplies the album's
        // cover and name.
        String order = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        // For a directory string X the selection pattern is %X%, which matches any path containing
        // X anywhere, including inside a longer folder name.
        Cursor cursor = cr.query(uri, new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.MediaColumns.DATA
        }, MediaStore.Images.Media.DATA + " like ? ", new String[]{"%" + getString(R.string.directory) + "%"}, order);
        if (cursor != null && cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int imageIdIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            int pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            do {
                album = new Album();
                // The new Album is built first just to carry the bucket id into the lookup; a
                // known bucket replaces it with the stored one.
                album.bucketId = cursor.getInt(idIndex);
                // bucketIds mirrors albums index for index, so indexOf gives the album's position.
                if (bucketIds.contains(album.bucketId)) {
                    // bucket already known: reuse its album
                    album = albums.get(bucketIds.indexOf(album.bucketId));
                    album.imageIds.add(cursor.getLong(imageIdIndex));
                } else {
                    // add new bucket
                    bucketIds.add(album.bucketId);
                    album.name = cursor.getString(nameIndex);
                    album.coverId = cursor.getLong(imageIdIndex);
                    album.imageIds.add(album.coverId);
                    albums.add(album);
                }
                // Orientation and path are appended in both branches, so imageIds, orientations
                // and paths stay the same length and index-aligned, which buildItems() relies on.
                album.orientations.add(cursor.getInt(orientationIndex));
                album.paths.add(cursor.getString(pathIndex));
            } while (cursor.moveToNext());
            // Example: rows with bucket ids 7, 7, 9 give bucketIds [7, 9], albums[0] with two
            // images and albums[1] with one; this loop then makes two folder entries, each with
            // its album's name, count, cover and first orientation.
            List<GalleryItem> folders = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++) {
                folders.add(new GalleryItem(activity,
                        albums.get(i).name, albums.get(i).imageIds.size(),
                        true, albums.get(i).coverId, albums.get(i).orientations.get(0)));
            }
            // The folder list is stored as an extra Album after every bucket, so loops over
            // buckets must stop at size() - 1.
            albums.add(new Album());
            albums.get(albums.size() - 1).items = folders;
            // Only the bucket albums get image items; the last Album keeps the folder entries.
            for (int i = 0; i < albums.size() - 1; i++) {
                albums.get(i).items = buildItems(i);
            }
        } else {
            // no images found: add the folder list entry
            List<GalleryItem> folders = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++) {
                folders.add(new GalleryItem(activity,
                        albums.get(i).name, albums.get(i).imageIds.size(),
                        true, albums.get(i).coverId, albums.get(i).orientations.get(0)));
            }
            albums.add(new Album());
            albums.get(albums.size() - 1).items = folders;
            for (int i = 0; i < albums.size() - 1; i++) {
                albums.get(i).items = buildItems(i);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Always returns true, and the caller ignores the result.
        return true;
    }

    /**
     * pos indexes albums.get(0).items, the same list the grid shows; the cast holds because
     * buildItems() and the folder list both build ArrayLists.
     */
    private void openFullscreen(int pos) {
        CollageNavigator.showFullscreen(getActivity(), R.id.fml_collection_fullscreen,
                (ArrayList<GalleryItem>) albums.get(0).items, pos);
    }

    /**
     * Example: at a display density of 2.0, dpToPx(10) is 10 * 2.0 = 20 pixels, rounded to the
     * nearest whole pixel.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Turns album j's parallel lists into image items, one per image in the album's newest-first
     * order, with an empty name and a count of zero.
     */
    private List<GalleryItem> buildItems(int j) {
        List<GalleryItem> items = new ArrayList<>();
        Album album = albums.get(j);

        List<Long> imageIds = album.imageIds;
        List<Integer> orientations = album.orientations;
        List<String> paths = album.paths;

        for (int i = 0; i < imageIds.size(); i++) {
            items.add(new GalleryItem(activity,
                    "", 0, false, imageIds.get(i), orientations.get(i), paths.get(i)));
        }
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);

        // Built once per view; the delete button is set on it later in onDeleteClick(), just
        // before each dialog is created.
        deleteDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        deleteDialogBuilder.setMessage(R.string.collage_lib_delete_message);
        deleteDialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Nothing to do.
            }
        });

        backButton = view.findViewById(R.id.gallery_header_back_button);
        backButton.setOnClickListener(backClickListener);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_collection);
        // Two columns, matching the span count given to the spacing decoration below.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);


        // Load the banner ad unless ads are disabled
        adView = (AdView) view.findViewById(R.id.adv_collection_fragment);
        if (PurchaseChecker.isPurchased(getActivity())) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * Closes the fullscreen pager when it is found and isVisible() is true, and otherwise tells the
     * listener to dismiss. Always returns true, so the back press is consumed even when neither
     * happens.
     */
    boolean handleBack() {
        FullscreenFragment fullscreen = CollageNavigator.findFullscreen(getActivity());
        if (fullscreen != null && fullscreen.isVisible()) {
            fullscreen.close();
        } else if (listener != null) {
            listener.onDismiss();
        }
        return true;
    }

    /**
     * Entry point for the host activity's back handling; the result is always true.
     */
    public boolean onBackPressed() {
        return handleBack();
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Reapplies the layout state captured in onResume(). It is posted so it runs after the new adapter is
     * set.
     */
    class ScrollRestorer implements Runnable {

        @Override
        public void run() {
            if (savedLayoutState != null) {
                layoutManager.onRestoreInstanceState(savedLayoutState);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first visible row and the layout state are read before loadAlbums() and
        // setupGallery() replace the data and the adapter.
        final int firstVisible = layoutManager.findFirstVisibleItemPosition();
        if (layoutManager != null) {
            try {
                // Any exception is swallowed, leaving the state from an earlier resume or null.
                savedLayoutState = layoutManager.onSaveInstanceState();
            } catch (Exception e) {
                // saving the scroll position is optional
            }
        }
        // Runs on every resume, so coming back from the fullscreen pager or another screen picks
        // up images added or removed since.
        loadAlbums();
        setupGallery();
        // Restore is attempted only when layoutManager.findFirstVisibleItemPosition() was above zero before the rebuild.
        if (albums != null && firstVisible > 0) {
            if (recyclerView != null) {
                recyclerView.post(new ScrollRestorer());
            }
        }
        // Redraws every row of the new adapter.
        galleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // The ad view is cleaned up before super.onDestroy().
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();

        }
        super.onDestroy();
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the header back button id triggers handleBack(); its return value is not used
            // here.
            switch (v.getId()) {
                case R.id.gallery_header_back_button:
                    handleBack();
                    break;
                default:
                    break;
            }
        }
    }

    class ItemActions implements CollectionAdapter.ItemActionListener {
        @Override
        public void onItemClick(View v, int pos) {
            // Opens the pager at the tapped position of albums.get(0).items.
            openFullscreen(pos);
        }

        @Override
        public void onDeleteClick(View v, final int pos, final String path) {
            // The positive button is replaced on every click so the captured pos and path belong
            // to this row; the cancel button stays as set in onCreateView().
            deleteDialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    File file = new File(path);
                    // When the file no longer exists, confirming closes the dialog with no change
                    // to MediaStore or the grid.
                    if (file.exists()) {
                        deleteMediaEntry(getActivity().getContentResolver(), file);
                        // pos was read when the delete button was tapped; the row leaves the
                        // shared list, then the whole grid is refreshed.
                        galleryAdapter.removeItem(pos);
                        galleryAdapter.notifyDataSetChanged();
                    }
                }
            });
            dialog = deleteDialogBuilder.create();
            dialog.show();
        }

        @Override
        public void onShareClick(View v, int pos, String path) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("image/jpeg");
                // With a null path nothing is sent and no message is shown.
                if (path != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                    startActivity(shareIntent);
                }
            } catch (Exception e) {
                // Any exception while building or starting the share intent, for example when no
                // app accepts ACTION_SEND for image/jpeg, ends here as a long toast.
                Toast.makeText(getActivity(), getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
            }
        }
    }
}
