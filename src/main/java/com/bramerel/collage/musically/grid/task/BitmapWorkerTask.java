/*
 * Loads a gallery item's thumbnail or full bitmap and puts it into an ImageView only if that view
 * still belongs to this task. The link from view to task is a BitmapWorkerDrawable on the view
 * that weakly references the task, while the task weakly references the view, so neither keeps the
 * other alive. cancelPotentialWork reads that link before new work is started, and onPostExecute
 * rechecks it so results from superseded tasks are dropped.
 */
package com.bramerel.collage.musically.grid.task;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramerel.collage.musically.grid.TaskHelper.AsyncTaskBase;
import com.bramerel.collage.musically.grid.gallery.GalleryItem;

import java.lang.ref.WeakReference;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class BitmapWorkerTask extends AsyncTaskBase<Long, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewRef;
    private GalleryItem imageProvider;
    private boolean useThumbnail;
    /**
     * Stays 0 until doInBackground starts, which cancelPotentialWork reads as no known image.
     */
    private long imageId = 0L;
    private int size;
    private Context context;

    public BitmapWorkerTask(Context context, ImageView imageView, GalleryItem imageProvider, boolean useThumbnail, int size) {
        imageViewRef = new WeakReference<>(imageView);
        this.imageProvider = imageProvider;
        this.useThumbnail = useThumbnail;
        this.context = context;
        this.size = size;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapWorkerDrawable) {
                final BitmapWorkerDrawable bitmapWorkerDrawable = (BitmapWorkerDrawable) drawable;
                return bitmapWorkerDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }


    /**
     * Returns true when new work may start. Example: the view's task loads id 42; a request for 42
     * returns false and leaves that task running, while a request for 7, or any request while the
     * old task has not started, cancels it and returns true.
     */
    public static boolean cancelPotentialWork(long imageId, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask == null) return true;
        long bitmapId = bitmapWorkerTask.imageId;
        if (bitmapId == 0 || bitmapId != imageId)
            bitmapWorkerTask.cancel(true);
        else return false;
        return true;
    }

    @Override
    protected Bitmap doInBackground(Long... params) {
        // Loading failures below, including OutOfMemoryError, give a null result instead of an
        // exception.
        imageId = params[0];
        Bitmap tempBitmap = null;
        try {

            // Falls back to the full bitmap when no thumbnail source exists.
            if (useThumbnail && imageProvider.getThumbnailSource() != null) {
                // if thumbnail bitmap requested
                tempBitmap = imageProvider.loadThumbnail(size);
            } else {
                // if full size bitmap requested
                tempBitmap = imageProvider.loadBitmap();
            }

        } catch (OutOfMemoryError | Exception e) {
            tempBitmap = null;
        }
        return tempBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The toast depends only on a null result and comes before the cancellation check.
        if (bitmap == null)
            Toast.makeText(context, context.getString(R.string.exception_load_bitmap), Toast.LENGTH_SHORT).show();
        if (isCancelled())
            bitmap = null;
        if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
            final ImageView imageView = imageViewRef.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
            // Sets the bitmap only if the view still points to this task, so a view since given to
            // another task keeps that task's image.
            if (this == bitmapWorkerTask && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    public static class BitmapWorkerDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskRef;

        public BitmapWorkerDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            taskRef = new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return taskRef.get();
        }
    }
}
