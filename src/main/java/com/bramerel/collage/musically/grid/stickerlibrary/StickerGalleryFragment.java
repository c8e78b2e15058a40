/*
 * Shows a sticker picker in which the user picks a category from a left drawer and taps grid cells
 * to select up to maxSelection stickers, then hands the chosen items to a
 * StickerSelectionCallback. Categories are built lazily as a two-level StickerItem array, with
 * downloaded catalog rows first and built-in StickerResources rows after them; the drawer list is
 * built in the same order (catalog entries, then built-ins) and has a header row at position 0, so
 * drawer position p shows categories[p - 1]. Selection state is kept twice and must stay in step:
 * each StickerItem's selectionCount and the selectedItems list, with preselectedCount added to the
 * header total. Lifecycle order matters: onAttach sets context, onCreateView builds the views and
 * nav items, and onActivityCreated builds the grid and opens the drawer after a delay.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.sticker.StickerCatalog;

import java.util.ArrayList;
import java.util.List;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class StickerGalleryFragment extends android.support.v4.app.Fragment implements GridView.OnItemClickListener {
    /**
     * Upper bound on preselectedCount plus selectedItems.size(); set to 12 in the constructor and
     * shown in the header and limit dialog.
     */
    final int maxSelection;

    /**
     * Static, so it is shared by every instance: it picks the category the grid opens on, and the
     * checked drawer row is this value plus one because of the header.
     */
    public static int defaultCategory;
    /**
     * Compared with the clicked drawer position so that tapping the category already shown does
     * not reload the grid.
     */
    int currentCategory;

    GridView gridView;
    ImageView toggleButton;

    Animation slideInAnimation;
    Animation slideOutAnimation;
    Context context;
    StickerGridAdapter gridAdapter;
    ListView navList;
    NavItem[] navItems;


    android.support.v4.widget.DrawerLayout drawerLayout;
    Activity activity;
    View progressView;

    /**
     * Checked when OK is pressed: the selection is delivered only while this is zero or less, and
     * DismissRunnable acts only while it is positive.
     */
    int pendingLoads;
    /**
     * Right edge of the toggle button in screen pixels; 0 until computeToggleEdge has run after
     * layout.
     */
    int toggleEdge;


    View.OnClickListener clickListener;

    TextView headerText;

    /**
     * Outer index is the category, inner array its stickers; null until loadCategories runs, and
     * after that shared by the grid adapter, which holds one row at a time.
     */
    StickerItem[][] categories;

    /**
     * Lets the inner listener classes pass this fragment to FragmentManager.hide.
     */
    StickerGalleryFragment self;

    float toggleOffsetX;

    /**
     * Stickers chosen in this session, in tap order; entries are matched by reference, not
     * equality, when removed.
     */
    List<StickerItem> selectedItems;

    /**
     * Selections made outside this fragment, counted against the limit and shown in the header but
     * never listed in selectedItems.
     */
    int preselectedCount;

    private LinearLayout gridContent;

    /**
     * The Android framework re-creates fragments through a public no-argument constructor, so all
     * defaults are set here; currentCategory takes whatever defaultCategory holds at construction
     * time.
     */
    public StickerGalleryFragment() {
        this.maxSelection = 12;
        this.pendingLoads = 0;
        this.currentCategory = StickerGalleryFragment.defaultCategory;
        this.toggleEdge = 0;
        this.self = this;
        this.toggleOffsetX = 0.0F;
        this.clickListener = new ButtonClickListener();
        this.selectedItems = new ArrayList<StickerItem>();
        this.preselectedCount = 0;
    }

    /**
     * Fills categories[start..end) from src rows 0 onward, wrapping each id in a StickerItem; for
     * example, with 2 downloaded rows and 3 built-in rows, categories[0..1] come from the download
     * rows and categories[2..4] from stickerIds[0..2].
     */
    private void fillCategories(int start, int end, int[][] src) {
        // A null source leaves its slots untouched; for the download range this is harmless
        // because a null download array gives that range zero length.
        if (src == null) {
            return;
        }
        for (int i = start, p = 0; i < end; i++, p++) {
            categories[i] = new StickerItem[src[p].length];
            for (int j = 0; j < src[p].length; j++) {
                categories[i][j] = new StickerItem(src[p][j]);
            }
        }
    }

    /**
     * Needs getView() to be non-null, so it runs from onActivityCreated, after onCreateView has
     * returned the root view.
     */
    private void initGrid() {
        gridView = (GridView) getView().findViewById(
                R.id.gridView);
        if (categories == null) {
            loadCategories();
        }
        gridAdapter = new StickerGridAdapter(context, categories[StickerGalleryFragment.defaultCategory], gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
    }

    private void loadCategories() {
        final int[][] downloaded = StickerCatalog.getStickerFrameIds();
        int innerCategories = StickerResources.stickerIds.length;
        // A null download list counts as zero categories, so the built-in rows start at index 0.
        final int downloadCategories = (downloaded == null) ? 0
                : downloaded.length;
        categories = new StickerItem[downloadCategories + innerCategories][];
        fillCategories(0, downloadCategories, downloaded);
        fillCategories(downloadCategories, downloadCategories + innerCategories,
                StickerResources.stickerIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.sticker_fragment_gallery, container, false);

        progressView = rootView
                .findViewById(R.id.progress_download);
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }

        headerText = (TextView) rootView
                .findViewById(R.id.textView_header);
        // Before any tap the header shows the zero-selected text formatted with the limit;
        // setSelectedCount and onItemClick replace it with the live count.
        headerText.setText(String.format(getString(
                R.string.sticker_items_selected_zero), maxSelection));

        ImageButton menuButton = (ImageButton) rootView
                .findViewById(R.id.imb_fragment_sticker_menu);
        menuButton.setOnClickListener(clickListener);

        gridContent = (LinearLayout) rootView.findViewById(R.id.grid_content_layout);
        if ("HeartCrownPhotoEditor".equals("FontStudioOverlay")) {
            gridContent.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
        }

        ImageButton ok = (ImageButton) rootView
                .findViewById(R.id.sticker_gallery_ok);
        ok.setOnClickListener(clickListener);

        toggleButton = (ImageView) rootView.findViewById(R.id.toggle_button);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_in_left_galler_toggle);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_out_left_gallery_toggle);
        slideInAnimation.setFillAfter(true);
        slideOutAnimation.setFillAfter(true);
        toggleButton.setOnTouchListener(new DrawerTouchListener());
        // Posted so that the measurement runs after layout, when getWidth and getLocationOnScreen
        // return real values.
        toggleButton.post(new MeasureToggleRunnable());

        buildNavItems();
        NavListAdapter adapter = new NavListAdapter(getActivity(),
                navItems);

        drawerLayout = (android.support.v4.widget.DrawerLayout) rootView
                .findViewById(R.id.layout_gallery_fragment_drawer);

        navList = (ListView) rootView
                .findViewById(R.id.sticker_nav_drawer);
        // The header is added as not selectable and shifts every category row down by one, which
        // is why the checked row is defaultCategory + 1 and the click handler reads
        // categories[position - 1].
        navList.addHeaderView(inflater.inflate(
                R.layout.layout_sticker_header, null, false),
                null, false);
        navList.setAdapter(adapter);
        navList.setItemChecked(StickerGalleryFragment.defaultCategory + 1, true);
        navList.setOnItemClickListener(new NavItemClickListener());

        drawerLayout.setDrawerListener(new DrawerStateListener());
        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context and activity both come from getActivity(), so both stay null until the fragment
        // is attached and are used throughout onCreateView.
        this.context = getActivity();
        this.activity = getActivity();

    }

    /**
     * Must be called before the menu button can clear a selection, because onMenuClicked calls
     * callback.onCleared without a null check; the OK button copes with a null callback by just
     * hiding the fragment.
     */
    public void setCallback(StickerSelectionCallback callback) {
        this.callback = callback;
    }

    /**
     * The menu button has two roles: while the drawer is open it clears every selection in every
     * category, keeping preselectedCount, refreshes the grid and reports onCleared; while the
     * drawer is closed it opens it.
     */
    public void onMenuClicked() {
        if (this.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            for (StickerItem[] row : this.categories) {
                for (StickerItem sticker : row) {
                    sticker.selectionCount = 0;
                }
            }
            selectedItems.clear();
            setSelectedCount(preselectedCount);
            gridAdapter.notifyDataSetChanged();
            callback.onCleared();
        } else {
            this.drawerLayout.openDrawer(this.navList);
        }
    }

    /**
     * Built only once per fragment: catalog entries first, then 11 fixed built-in entries starting
     * at headPos; for example, 3 catalog entries give an array of 14 with the built-ins at indices
     * 3 to 13.
     */
    void buildNavItems() {
        if (navItems == null) {
            NavItem[] dynamicSource = StickerCatalog.getStickerItems(context);
            int headPos = 0;
            if (dynamicSource != null) {
                headPos = dynamicSource.length;
                navItems = new NavItem[dynamicSource.length + 11];
                for (int i = 0; i < dynamicSource.length; i++) {
                    navItems[i] = dynamicSource[i];
                }
            } else {
                navItems = new NavItem[11];
            }

            navItems[headPos + 0] = new NavItem(context.getString(R.string.sticker_navigation_name_list_accessory), R.drawable.list_accessory, 101);
            navItems[headPos + 1] = new NavItem(context.getString(R.string.sticker_navigation_name_list_cat_face), R.drawable.list_cat_face_44, 102);
            navItems[headPos + 2] = new NavItem(context.getString(R.string.sticker_navigation_name_list_dog_face), R.drawable.list_dog_face, 103);
            navItems[headPos + 3] = new NavItem(context.getString(R.string.sticker_navigation_name_list_emoji), R.drawable.list_emoji, 104);
            navItems[headPos + 4] = new NavItem(context.getString(R.string.sticker_navigation_name_list_monster), R.drawable.list_monster, 105);
            navItems[headPos + 5] = new NavItem(context.getString(R.string.sticker_navigation_name_list_glasses), R.drawable.list_glasses, 106);
            navItems[headPos + 6] = new NavItem(context.getString(R.string.sticker_navigation_name_list_hat), R.drawable.list_hat_18, 107);
            navItems[headPos + 7] = new NavItem(context.getString(R.string.sticker_navigation_name_list_flower_crown), R.drawable.list_flower_crown_17, 108);
            navItems[headPos + 8] = new NavItem(context.getString(R.string.sticker_navigation_name_list_rainbow), R.drawable.list_rainbow_05, 109);
            navItems[headPos + 9] = new NavItem(context.getString(R.string.sticker_navigation_name_list_text), R.drawable.list_text_04, 110);
            navItems[headPos + 10] = new NavItem(context.getString(R.string.sticker_navigation_name_list_others), R.drawable.list_other_48, 111);
            // With no catalog entries headPos is 0, so indices 3, 4 and 9 are the emoji, monster
            // and text entries; these get the "new" badge only in that case.
            if (dynamicSource == null) {
                navItems[9].isNew = true;
                navItems[4].isNew = true;
                navItems[3].isNew = true;
            }
        }

    }

    void onDataReady() {
    }

    /**
     * Right edge equals the left screen x plus the width; a button at x 0 that is 48 px wide gives
     * 48.
     */
    void computeToggleEdge() {
        int[] toggleRect = new int[2];
        toggleButton.getLocationOnScreen(toggleRect);
        toggleEdge = toggleButton.getWidth() + toggleRect[0];
    }

    /**
     * When the page becomes hidden, the grid is rebound and redrawn so that its badges match the
     * current selectionCount values; before initGrid has run gridView is null and nothing happens.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (gridView != null && !isVisibleToUser) {
            gridAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Records the outside count and rewrites the header as the combined total, for example 3
     * preselected plus 2 tapped shows "5" followed by the formatted limit text; before
     * onCreateView headerText is null and only the count is stored.
     */
    public void setSelectedCount(int size) {
        preselectedCount = size;
        if (headerText != null) {
            int count = preselectedCount + this.selectedItems.size();
            headerText.setText(String.valueOf(count)
                    + String.format(getString(R.string.sticker_items_selected), this.maxSelection));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The grid is built here rather than in onCreateView because initGrid looks up the
        // GridView through getView(); the drawer is then opened 600 ms later from the main
        // thread's queue.
        initGrid();
        onDataReady();
        if (drawerLayout != null) {
            drawerLayout.postDelayed(new OpenDrawerRunnable(), 600);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Grid positions index gridAdapter.items directly because the grid has no header, unlike the
     * drawer list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view,
                            int position, long id) {
        // At the limit, only taps on unselected cells are refused, so deselecting is always
        // possible: with 4 preselected and 8 tapped, a new cell shows the dialog while a selected
        // one is cleared.
        if (preselectedCount + selectedItems.size() >= this.maxSelection
                && gridAdapter.items[position].selectionCount == 0) {
            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            adb.setMessage(String.format(
                    getString(R.string.sticker_choose_limit),
                    this.maxSelection));
            adb.setPositiveButton("OK", new NoOpClickListener());
            adb.create().show();
        } else {
            // selectionCount only flips between 0 and 1 here, so 1 means selected.
            if (gridAdapter.items[position].selectionCount == 0) {
                gridAdapter.items[position].selectionCount++;
            } else {
                gridAdapter.items[position].selectionCount = 0;
            }

            // The tapped cell's badge is updated directly, so it shows at once without a full
            // adapter rebind.
            ImageView img = (ImageView) view
                    .findViewById(R.id.image_view_item_selected);
            if (img.getVisibility() == View.INVISIBLE
                    && gridAdapter.items[position].selectionCount == 1) {
                img.setVisibility(View.VISIBLE);
            }
            if (img.getVisibility() == View.VISIBLE
                    && gridAdapter.items[position].selectionCount == 0) {
                img.setVisibility(View.INVISIBLE);
            }
            StickerItem si = gridAdapter.items[position];
            // After the toggle, a count other than 1 means the item was just deselected, so its
            // first entry in selectedItems (matched by reference) is removed.
            boolean remove = gridAdapter.items[position].selectionCount != 1;
            if (remove) {
                for (int i = 0; i < this.selectedItems.size(); i++) {
                    if (selectedItems.get(i) == si) {
                        selectedItems.remove(i);
                        break;
                    }
                }
            } else {
                selectedItems.add(gridAdapter.items[position]);
            }

            headerText.setText(String.valueOf(preselectedCount + this.selectedItems.size())
                    + String.format(getString(R.string.sticker_items_selected), this.maxSelection));

        }

    }

    /**
     * Handles drawer taps; the header row at position 0 is not selectable, so every position
     * reaching here maps to categories[position - 1].
     */
    class NavItemClickListener implements ListView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            drawerLayout.closeDrawer(navList);
            if ("HeartCrownPhotoEditor"
                    .equals("FontStudioOverlay")) {
                if (position == 1) {
                    gridContent.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
                } else {
                    gridContent.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.sticker_bar_background));
                }
            }
            // A different category swaps the adapter's array and scrolls to the top before
            // notifying, so the grid does not keep the old scroll offset for the new category.
            if (currentCategory != position) {
                if (categories == null) {
                    loadCategories();
                }
                gridAdapter.setItems(categories[position - 1]);
                gridView.smoothScrollToPosition(0);
                gridAdapter.notifyDataSetChanged();
            }

            currentCategory = position;

        }

    }

    /**
     * Posted from onActivityCreated so the drawer opens by itself shortly after the fragment
     * appears.
     */
    class OpenDrawerRunnable implements Runnable {
        @Override
        public void run() {
            drawerLayout.openDrawer(navList);
        }
    }

    class MeasureToggleRunnable implements Runnable {
        @Override
        public void run() {
            computeToggleEdge();
        }
    }

    /**
     * Moves the toggle button left in step with the drawer and measures the toggle on demand if
     * the posted measurement has not run yet.
     */
    class DrawerStateListener extends android.support.v4.widget.DrawerLayout.SimpleDrawerListener {
        @Override
        @SuppressLint("NewApi")
        public void onDrawerSlide(View view, float slideOffset) {

            if (toggleEdge <= 0) {
                computeToggleEdge();
            }
            // The offset grows with slideOffset from 0 to 1: with toggleEdge 48 a half-open drawer
            // puts the button at x -24, and a fully open one at -48.
            toggleOffsetX = (-slideOffset) * toggleEdge;
            // View.setX exists only from API 11, so on older versions the button stays where it
            // is.
            if (Build.VERSION.SDK_INT >= 11) {
                toggleButton.setX(toggleOffsetX);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            if (newState == android.support.v4.widget.DrawerLayout.STATE_SETTLING) {
                drawerLayout.isDrawerOpen(Gravity.LEFT);
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerOpened(View view) {
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
        }
    }

    /**
     * Any touch event on the toggle, not just a completed tap, opens the drawer; returning true
     * consumes the event.
     */
    class DrawerTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            drawerLayout.openDrawer(navList);
            return true;
        }
    }

    /**
     * Gives the limit dialog an OK button that only closes it, since an AlertDialog button
     * dismisses the dialog by default.
     */
    class NoOpClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Dispatches both header buttons by view id: the menu button goes to onMenuClicked, and the OK
     * button finishes the selection.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final int action = v.getId();
            if (action == R.id.imb_fragment_sticker_menu) {
                onMenuClicked();
            }
            if (action == R.id.sticker_gallery_ok) {
                // Schedules DismissRunnable 30 seconds out before anything else, so it runs even
                // when this method returns early.
                new Handler().postDelayed(new DismissRunnable(), 30000L);
                // Counts are reset in every category before the copy, so reopening the picker
                // shows no badges; preselectedCount is left unchanged.
                for (StickerItem[] row : categories) {
                    for (StickerItem item : row) {
                        item.selectionCount = 0;
                    }
                }
                // The selection is copied into an array in tap order before the list is cleared,
                // because the callback receives this array after the list is emptied.
                StickerItem[] chosen = new StickerItem[selectedItems.size()];
                for (int i = 0; i < chosen.length; i++) {
                    chosen[i] = selectedItems.get(i);
                }
                selectedItems.clear();
                // With no callback the selection cannot be delivered, so the fragment is only
                // hidden; commitAllowingStateLoss lets this run even after the activity has saved
                // its state.
                if (callback == null) {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(self).commitAllowingStateLoss();
                    return;
                }
                for (StickerItem item : chosen) {
                    if (!item.isExternal) {


                    }
                }
                if (pendingLoads <= 0) {
                    if (progressView != null) {
                        progressView.setVisibility(View.INVISIBLE);
                    }
                    if (callback != null) {
                        callback.onStickersChosen(chosen);
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction().hide(self).commitAllowingStateLoss();
                    }

                }
            }
        }

        /**
         * Runs 30 seconds after OK; while loads are still counted as pending it hides the progress
         * view and the fragment, and the getActivity check skips the hide once the fragment is
         * detached.
         */
        class DismissRunnable implements Runnable {

            @Override
            public void run() {
                if (pendingLoads > 0) {
                    if (progressView != null) {
                        progressView.setVisibility(View.INVISIBLE);
                    }
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().hide(self).commitAllowingStateLoss();
                    }

                }
            }
        }
    }

    /**
     * Receiver of the picker's results: onStickersChosen gets the chosen items in tap order after
     * OK, and onCleared follows a clear from the menu button.
     */
    public interface StickerSelectionCallback {
        public void onStickersChosen(StickerItem[] stickerItem);

        public void onCleared();
    }

    /**
     * Null until setCallback is called.
     */
    StickerSelectionCallback callback;
}
