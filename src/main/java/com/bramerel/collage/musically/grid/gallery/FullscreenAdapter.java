/*
 * Pages through a list of gallery items in a ViewPager, inflating one fullscreen page per position
 * and starting a background bitmap load for its image view. The page view itself is the key object
 * the pager tracks: instantiateItem adds it to the container and destroyItem removes it. Loading
 * follows the same placeholder-then-task pattern as the grid adapter, with the task's boolean
 * argument set to true.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import com.bramerel.collage.musically.grid.task.BitmapWorkerTask;
import com.bramerel.collage.musically.grid.collage.ImageSizer;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class FullscreenAdapter extends PagerAdapter {
    private ArrayList<GalleryItem> items;
    private final Context context;
    private Bitmap placeholderBitmap;
    private int imageSize;

    public FullscreenAdapter(Context context, ArrayList<GalleryItem> items) {
        this.context = context;
        this.items = items;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.imageSize = ImageSizer.computeSize(context, 1, 1500f);
    }

    /**
     * A task is started only when cancelPotentialWork returns true; the placeholder drawable
     * carries the task while it runs.
     */
    private void loadImage(long resId, ImageView imageView, GalleryItem item) {
        if (BitmapWorkerTask.cancelPotentialWork(resId, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, item, true, imageSize);
            final BitmapWorkerTask.BitmapWorkerDrawable drawable = new BitmapWorkerTask.BitmapWorkerDrawable(context.getResources(), placeholderBitmap, task);
            imageView.setImageDrawable(drawable);
            task.execute(resId);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.layout_fullscreen, container, false);
        // For an out-of-range position the view is inflated and returned but neither loaded nor
        // added to the container.
        if (position < items.size()) {
            // The page position, not the item's id, is the key handed to the loader here.
            loadImage(position, (ImageView) itemView.findViewById(R.id.imv_fullscreen_content), items.get(position));
            container.addView(itemView);
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This cast, like the one in isViewFromObject(), requires layout_fullscreen's root view to
        // be a RelativeLayout.
        RelativeLayout layout = (RelativeLayout) object;
        container.removeView(layout);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }
}
