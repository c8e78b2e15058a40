/*
 * Feeds an array of drawable ids to a RecyclerView as thumbnail cells and keeps one selected
 * position, marked by switching a cell's background between two resources. Cells past
 * proStartPosition carry a pro badge when showPro is on. A tap goes to onClick, which moves the
 * highlight, records the position and calls the selection listener, then the item click listener.
 * selectItem does the same from code but without the click callback. setListener must be called,
 * and the adapter attached to a RecyclerView, before any tap or selectItem, since both use those
 * references without a null check.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kawaii.anime.face.maker.cute.camera.filter.R;

@SuppressLint("InflateParams")
public class ThumbnailAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    OnSelectionListener listener;
    OnItemClickListener clickListener;
    RecyclerView recyclerView;
    View selectedView;
    public int[] items;
    /**
     * The initial 1000 for proStartPosition is always replaced by the constructor's proIndex.
     */
    int normalBackground, selectedBackground, proStartPosition = 1000;
    /**
     * Starts at 0, so the first cell is drawn highlighted before anything is chosen.
     */
    private int selectedPosition;
    boolean showPro = false;

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public interface OnSelectionListener {
        void onSelected(int position);
    }

    public ThumbnailAdapter(int[] files, OnItemClickListener clickListener, int normal, int selected, int proIndex, boolean show) {
        this.items = files;
        this.clickListener = clickListener;
        this.normalBackground = normal;
        this.selectedBackground = selected;
        this.proStartPosition = proIndex;
        this.showPro = show;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        recyclerView = view;
    }

    public void setListener(OnSelectionListener listener) {
        this.listener = listener;

    }

    public void bindItem(ItemViewHolder holder, int position) {
        // Strict comparison: with proIndex 5 and showPro on, positions 6 and up get the badge and
        // position 5 does not.
        boolean showPro = this.showPro && position > proStartPosition;
        holder.bindImage(items[position], showPro);
        // Both branches set a background because a recycled cell may still carry the other one.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundResource(selectedBackground);
        } else {
            holder.itemView.setBackgroundResource(normalBackground);
        }
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root layout parameters of the item layout are not
        // applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_library_viewitem, null);
        ItemViewHolder vh = new ItemViewHolder(itemView);
        vh.setListener(clickListener);
        itemView.setOnClickListener(this);
        return vh;
    }

    /**
     * Records and reports the position but changes no backgrounds; callers redraw those
     * themselves.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        listener.onSelected(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    public void onClick(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        // The old cell is reset only if it is laid out now; a cell scrolled out of view gets the
        // normal background from bindItem when it returns.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (holder != null) {
            View view = holder.itemView;
            if (view != null) {
                view.setBackgroundResource(normalBackground);
            }
        }
        selectedPosition = position;
        listener.onSelected(selectedPosition);
        v.setBackgroundResource(selectedBackground);
        selectedView = v;
        // The selection listener is told before the click listener.
        clickListener.onItemClick(position);
    }

    public void selectItem(int position) {
        if (selectedView != null) {
            selectedView.setBackgroundResource(normalBackground);
        }
        // selectedView is null while the item is off screen, but the position is still recorded
        // and reported, and bindItem marks the item when it scrolls into view.
        selectedView = recyclerView.getLayoutManager().findViewByPosition(position);
        if (selectedView != null) {
            selectedView.setBackgroundResource(selectedBackground);
        }
        setSelectedPosition(position);
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView filterImage;
        public ImageView proImage;
        OnItemClickListener listener;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.filterImage = (ImageView) itemView.findViewById(R.id.filter_image);
            this.proImage = (ImageView) itemView.findViewById(R.id.pro_imageview);
        }

        /**
         * A null drawable clears the badge, so a recycled holder does not keep it from an earlier
         * pro position.
         */
        public void bindImage(int image, boolean showPro) {
            this.filterImage.setImageResource(image);
            if (showPro) {
                this.proImage.setImageResource(R.drawable.pro);
            } else {
                this.proImage.setImageDrawable(null);
            }
        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}
