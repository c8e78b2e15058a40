/*
 * Shows a swipeable fullscreen view of gallery items, starting at a chosen index. newInstance()
 * packs the list and index into the fragment arguments, onCreateView() unpacks them into a
 * FullscreenAdapter on the pager, and close() removes the fragment itself.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class FullscreenFragment extends android.support.v4.app.Fragment {
    public static FullscreenFragment newInstance(ArrayList<GalleryItem> allData, int pos) {
        Bundle args = new Bundle();
        // GalleryItem must be Parcelable for the list to go into the arguments bundle.
        args.putParcelableArrayList("data", allData);
        args.putInt("position", pos);
        FullscreenFragment f = new FullscreenFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fullscreen_image, container, false);

        ViewPager viewPager = (ViewPager) v.findViewById(R.id.vpg_fullscreen_img);
        ImageButton button = (ImageButton) v.findViewById(R.id.imb_fullscreen_back);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        Bundle args = getArguments();
        // Without arguments the pager gets no adapter and shows nothing.
        if (args != null) {
            int pos = args.getInt("position");
            ArrayList<GalleryItem> items = args.getParcelableArrayList("data");
            viewPager.setAdapter(new FullscreenAdapter(getActivity(), items));
            viewPager.setCurrentItem(pos);
        }
        return v;
    }

    public void close() {
        // commitAllowingStateLoss lets the removal go through even after the activity's state has
        // been saved, at the cost that the change may be lost on restore.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
