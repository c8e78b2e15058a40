/*
 * Feeds a grid of saved images to a RecyclerView from a list it shares with its owner by reference
 * rather than copying. Each bound row starts a background bitmap load keyed by the item's media
 * id, and shows a shared placeholder until that load finishes. Row taps and the share and delete
 * buttons go to one ItemActionListener with the row's current adapter position; share and delete
 * also pass the item's file path. Removing an item only edits the shared list, so the caller must
 * notify the adapter afterwards.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.List;

import com.bramerel.collage.musically.grid.task.BitmapWorkerTask;
import com.bramerel.collage.musically.grid.collage.ImageSizer;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class CollectionAdapter extends RecyclerView.Adapter {
    private List<GalleryItem> items;
    private Context context;
    /**
     * Decoded once in the constructor and reused as the placeholder for every row.
     */
    private final Bitmap placeholderBitmap;
    /**
     * May stay null; every click handler checks it before calling out.
     */
    private ItemActionListener listener;
    /**
     * Target decode size handed to every BitmapWorkerTask, computed once because its other inputs
     * are constants.
     */
    private int thumbnailSize;

    public CollectionAdapter(Context context, List<GalleryItem> data) {
        this.items = data;
        this.context = context;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.thumbnailSize = ImageSizer.computeSize(context, 1, 1500f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public void loadThumbnail(long resId, ImageView imageView, GalleryItem item) {
        // A new task is created only when cancelPotentialWork returns true for this id and view;
        // otherwise the view is left as it is.
        if (BitmapWorkerTask.cancelPotentialWork(resId, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, item, false, thumbnailSize);
            // The view shows the placeholder through a drawable that also holds the task, so the
            // task stays attached to the view while it runs.
            final BitmapWorkerTask.BitmapWorkerDrawable drawable = new BitmapWorkerTask.BitmapWorkerDrawable(context.getResources(), placeholderBitmap, task);
            imageView.setImageDrawable(drawable);
            // The task is started only after its drawable is on the view.
            task.execute(resId);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int i) {
        bindItem((ItemHolder) itemHolder, i);
    }

    public void bindItem(ItemHolder holder, int i) {
        // The media id, not the row position, is the key handed to the loader, so a row rebound
        // to another item after a removal starts that item's load.
        loadThumbnail(items.get(i).id, holder.thumbnail, items.get(i));
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false);
        ItemHolder holder = new ItemHolder(itemView);
        return holder;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageButton shareButton;
        ImageButton deleteButton;

        public ItemHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.item_collection_thumbnail);
            // The position is read at click time, so it reflects moves or removals since binding;
            // this handler passes it on without a range check.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            shareButton = (ImageButton) itemView.findViewById(R.id.imb_collection_share);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        GalleryItem item;
                        int pos = getAdapterPosition();
                        // getAdapterPosition() gives -1 when the row has no position; this check
                        // drops that case and any index past the end of the shared list, so the
                        // click is then ignored.
                        if (pos >= 0 && pos < items.size()) {
                            item = items.get(pos);
                            listener.onShareClick(v, getAdapterPosition(), item.getPath());
                        }
                    }
                }
            });
            deleteButton = (ImageButton) itemView.findViewById(R.id.imb_collection_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        GalleryItem item;
                        int pos = getAdapterPosition();
                        if (pos >= 0 && pos < items.size()) {
                            item = items.get(pos);
                            listener.onDeleteClick(v, getAdapterPosition(), item.getPath());
                        }
                    }
                }
            });
        }
    }

    public interface ItemActionListener {
        void onItemClick(View view, int pos);

        void onDeleteClick(View view, int pos, String path);

        void onShareClick(View view, int pos, String path);
    }

    /**
     * Removes from the list shared with the owner and notifies nothing, so the caller must call a
     * notify method next, as CollectionFragment does right after.
     */
    public void removeItem(int pos) {
        items.remove(pos);
    }
}
