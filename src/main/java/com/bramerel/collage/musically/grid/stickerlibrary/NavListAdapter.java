/*
 * Supplies the rows of the sticker category drawer, one per NavItem, showing its title, icon and a
 * "new" badge. getView inflates a row layout only when no recycled view is offered, caches the
 * three child views in a NavViewHolder stored as the row's tag, and on later binds reads them back
 * from the tag. The context must be an Activity, because inflation casts it to one.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class NavListAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, not copied: getCount reads its length and position i indexes it directly,
     * so the array must hold no null slots.
     */
    NavItem[] navItems;

    static class NavViewHolder {
        TextView titleView;
        ImageView imageView;
        ImageView newBadge;
    }

    public NavListAdapter(Context context, NavItem[] navItems) {
        super();
        this.context = context;
        this.navItems = navItems;
    }

    @Override
    public int getCount() {
        return navItems.length;
    }

    @Override
    public Object getItem(int i) {
        return navItems[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {
        NavViewHolder navViewHolder;
        // A null view means nothing can be recycled, so the row is built and its holder attached;
        // otherwise the holder from the earlier bind is reused, skipping findViewById.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.layout_sticker_nav_list, viewGroup, false);
            navViewHolder = new NavViewHolder();
            navViewHolder.titleView = (TextView) view
                    .findViewById(R.id.nav_list_text);
            navViewHolder.imageView = (ImageView) view.findViewById(
                    R.id.nav_list_image);
            navViewHolder.newBadge = (ImageView) view
                    .findViewById(R.id.nav_list_new_badge);
            view.setTag(navViewHolder);
        } else {
            navViewHolder = (NavViewHolder) view.getTag();
        }
        navViewHolder.titleView.setText(navItems[i].title);
        navViewHolder.imageView.setImageResource(navItems[i].iconResId);
        if ("HeartCrownPhotoEditor".equals("FontStudioOverlay")
                && i == 0) {
            navViewHolder.imageView.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.black_30), PorterDuff.Mode.MULTIPLY);
        }
        // INVISIBLE rather than GONE keeps the badge's space, so rows with and without the badge
        // keep the same layout; the else branch is needed because a recycled row may still show an
        // earlier item's badge.
        if (navItems[i].isNew) {
            navViewHolder.newBadge.setVisibility(View.VISIBLE);
        } else {
            navViewHolder.newBadge.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
