/*
 * Binds one category's StickerItem array to the GridView, decoding each built-in sticker's
 * drawable resource at half size on a background task. Each ImageView carries an AsyncLoadDrawable
 * that shows a shared placeholder and weakly references the LoadImageTask filling it.
 * cancelPotentialWork uses that link to cancel a recycled view's stale load, and onPostExecute
 * uses it to check that the view still expects this task before setting the bitmap. setItems only
 * swaps the array, so callers must call notifyDataSetChanged afterwards.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.TaskHelper.AsyncTaskBase;

import java.lang.ref.WeakReference;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class StickerGridAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Shared by every load; inSampleSize 2 decodes at half width and height, a quarter of the
     * pixels, so a 200x200 resource becomes 100x100.
     */
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    StickerItem[] items;
    Bitmap placeholderBitmap;
    GridView gridView;
    /**
     * A single holder reused as scratch by each getView call; it carries no state between calls.
     */
    GridViewHolder holder;

    static class GridViewHolder   {
        ImageView imageView;
        ImageView selectedBadge;
    }
    public StickerGridAdapter(Context context, StickerItem[] items, GridView gridView) {
        super();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
        // Decoded once and shared by every pending AsyncLoadDrawable as the placeholder picture.
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.context = context;
        decodeOptions.inSampleSize = 2;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    public StickerItem getSticker(int position) {
        return items[position];
    }

    public void setItems(StickerItem[] items) {
        this.items = items;
    }

    @Override
    public Object getItem(int position) {
        return getSticker(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sticker_grid, null);
            holder = new GridViewHolder();
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageView);
            holder.selectedBadge =
                    (ImageView) convertView.findViewById(R.id.image_view_item_selected);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        if (!items[position].isExternal) {
            // The grid position doubles as the load id, which cancelPotentialWork compares to
            // decide whether a running load can be kept.
            loadImage(position, holder.imageView, items[position].resourceId);
        } else {
            // Dropping the old drawable also drops its pending load, which lands only in the view
            // still holding it.
            holder.imageView.setImageDrawable(null);
        }
        // Keeps the badge in line with selectionCount; the early returns give the same result as
        // falling through, since the badge already has the wanted state.
        if (items[position].selectionCount > 0) {
            if (holder.selectedBadge.getVisibility() == View.INVISIBLE) {
                holder.selectedBadge.setVisibility(View.VISIBLE);
            } else {
                return convertView;
            }
        } else {
            if (holder.selectedBadge.getVisibility() == View.VISIBLE) {
                holder.selectedBadge.setVisibility(View.INVISIBLE);
            } else {
                return convertView;
            }
        }

        return convertView;
    }

    /**
     * Does nothing when the view is already loading this same position; otherwise it installs a
     * placeholder drawable tied to a new task before starting it, so later binds of the view can
     * find and cancel that task.
     */
    public void loadImage(long id, ImageView view, int resid) {
        if (cancelPotentialWork(id, view)) {
            LoadImageTask task = new LoadImageTask(view, context.getResources(), resid);
            AsyncLoadDrawable ad = new AsyncLoadDrawable(context.getResources(),
                    placeholderBitmap, task);
            view.setImageDrawable(ad);
            task.execute(id);
        }
    }

    /**
     * Returns true when a new load should start. A task for another id is cancelled; a loadedId of
     * 0, meaning the task has not yet reached doInBackground or is loading position 0, is always
     * treated as stale, so such a task is cancelled and replaced.
     */
    public static boolean cancelPotentialWork(long   id,
                                              ImageView view) {
        LoadImageTask task = getLoadTask(view);
        if (task != null) {
            long nid = task.loadedId;
            if (nid == 0 || nid != id) {
                task.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the view is null, shows a finished bitmap instead of a placeholder, or its
     * task has already been garbage-collected.
     */
    private static LoadImageTask getLoadTask(ImageView view) {
        if (view != null) {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof AsyncLoadDrawable) {
                AsyncLoadDrawable ad = (AsyncLoadDrawable) drawable;
                return ad.getTask();
            }
        }
        return null;
    }

    static class AsyncLoadDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable shown in the view does not on its own keep a finished or cancelled
         * task alive.
         */
        private final WeakReference<LoadImageTask> taskRef;

        public AsyncLoadDrawable(Resources res, Bitmap bitmap,
                                 LoadImageTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<LoadImageTask>(task);
        }

        public LoadImageTask getTask() {
            return taskRef.get();
        }
    }

    /**
     * Decodes one resource off the UI thread; the view is held weakly so that a scrolled-away or
     * destroyed view can be collected while the decode runs.
     */
    class LoadImageTask extends AsyncTaskBase<Long, Void, Bitmap> {
        private long loadedId = 0;
        private final WeakReference<ImageView> imageRef;
        private int resourceId;
        private Resources resources;

        public LoadImageTask(ImageView view, Resources resources, Integer resid) {
            imageRef = new WeakReference<ImageView>(view);
            resourceId = resid;
            this.resources = resources;
        }

        @Override
        protected Bitmap doInBackground(  Long... params) {

            // Recorded only once work starts, which is why cancelPotentialWork sees 0 for a task
            // that is still queued.
            loadedId = params[0];
            return BitmapFactory.decodeResource(this.resources, resourceId,
                    decodeOptions);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's bitmap is dropped even if decoding finished.
            if (this.isCancelled()) {
                bitmap = null;
            }
            if (imageRef != null && bitmap != null) {
                ImageView view = imageRef.get();
                LoadImageTask task = getLoadTask(view);
                // The view may have been rebound to another position since this task started; only
                // the task its current drawable points to may set the bitmap.
                if (this == task && view != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }
}
