/*
 * Wraps an EffectEditorFragment child with a preview image, a title and a header bar, and reports
 * one final apply or cancel to the host. A bitmap given to applyPreview is shown and passed down
 * to the child. The child returns each rendered result through PreviewBitmapListener, which shows
 * it and keeps it as pendingBitmap. Clicks reach myClickHandler, which either ends the whole edit
 * through ApplyListener or, while a tab pick is open (selectionChanged), only confirms or cancels
 * that sub-edit. onCreateView must have run, and setApplyListener must have been called, before
 * the apply and cancel buttons are handled.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class EffectFilterFragment extends Fragment {
    Activity activity;
    ApplyListener applyListener;
    Context context;
    EffectEditorFragment effectFragment;
    View headerView;
    ImageView previewView;
    /**
     * Set by the child's tab listener when an effect tab is picked, and cleared after an apply or
     * cancel press; while it is true, those two buttons act on the open tab only.
     */
    private boolean selectionChanged;
    private TextView titleText;
    /**
     * previewBitmap is the last bitmap passed to applyPreview. pendingBitmap is the last result
     * from the child and stays null until the first one arrives, which the apply button treats as
     * nothing to apply.
     */
    Bitmap pendingBitmap, previewBitmap;

    /**
     * Receives the outcome of the whole edit: onApply with the child's latest result and its
     * parameters, and onCancel when cancel is pressed or apply is pressed before any result
     * exists.
     */
    public interface ApplyListener {
        void onApply(Bitmap bitmap, EffectParameters params);

        void onCancel();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_effect, container, false);
        previewView = (ImageView) view.findViewById(R.id.imageView1);
        this.headerView = view.findViewById(R.id.full_fragment_apply_filter_header);
        this.titleText = (TextView) view.findViewById(R.id.txt_fragment_effect_title);
        // Passes true, so the child, whether newly built or found by tag, is set to pro unlocked.
        initEffectFragment(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows a bitmap that applyPreview stored before the view existed; if none was stored,
        // previewBitmap is null and the image is cleared.
        previewView.setImageBitmap(previewBitmap);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public void setApplyListener(ApplyListener listener) {
        this.applyListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clear the child fragment manager field of the support fragment via reflection
        try {
            // If field "mChildFragmentManager" is missing or cannot be set, the RuntimeException propagates out of
            // this override.
            Field parentField = Fragment.class.getDeclaredField("mChildFragmentManager");
            parentField.setAccessible(true);
            parentField.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The body runs only while effectFragment is unset. It first looks for a child already
     * registered under the tag "MY_FRAGMENT", so a child the child manager restored is reused
     * instead of added twice. On both paths it then shows the child and attaches the result and
     * header callbacks.
     */
    void initEffectFragment(boolean purchased) {
        if (this.effectFragment == null) {
            this.effectFragment = (EffectEditorFragment) getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (this.effectFragment == null) {
                this.effectFragment = new EffectEditorFragment();
                this.effectFragment.setNavigationVisible(false);
                this.effectFragment.setProUnlocked(purchased);
                this.effectFragment.setArguments(getArguments());
                // The tab listener is attached only here, to a newly built child, and not to a
                // child found by tag.
                this.effectFragment.setTabListener(new OnEffectSelectedListener() {
                    public void onSelected(int index) {
                        EffectFilterFragment.this.selectionChanged = true;
                        EffectFilterFragment.this.titleText.setText(EffectFilterFragment.this.effectFragment.getButtonLabel(index));
                    }
                });
                getChildFragmentManager().beginTransaction().add(R.id.fragment_container, this.effectFragment, "MY_FRAGMENT").commit();
            } else {
                this.effectFragment.setProUnlocked(purchased);
            }
            getChildFragmentManager().beginTransaction().show(this.effectFragment).commit();
            this.effectFragment.setResultCallback(new PreviewBitmapListener());
            this.effectFragment.setAdjustListener(new HeaderVisibilityListener());
        }
    }

    public void applyPreview(Bitmap bitmap, EffectParameters parameters) {
        this.previewBitmap = bitmap;
        // previewView is null until the view is inflated. In that case the stored bitmap is shown
        // later by onActivityCreated().
        if (this.previewView != null) {
            this.previewView.setImageBitmap(this.previewBitmap);
        }
        if (this.effectFragment != null) {
            // The bitmap becomes the child's source only when the given parameters carry the same
            // id as the child's current ones, for example both 4. A different id, or a null on
            // either side, only updates the child's preview.
            if (parameters != null && this.effectFragment.params != null
                    && parameters.getId() == this.effectFragment.params.id) {
                this.effectFragment.setSourceBitmap(this.previewBitmap);
            } else {
                this.effectFragment.setPreviewBitmap(this.previewBitmap);
            }
            if (parameters != null) {
                this.effectFragment.setParameters(parameters);
            }
        }
    }

    /**
     * Returns true only when the child exists, is visible and tryCloseTilt() reports true, and
     * only then shows the header; with no child it returns false.
     */
    public boolean refreshHeader() {
        boolean flag = false;
        if (this.effectFragment != null) {
            if (this.effectFragment.isVisible()) {
                flag = this.effectFragment.tryCloseTilt();
            }
        }
        if (flag) {
            this.headerView.setVisibility(View.VISIBLE);
        }
        return flag;
    }

    public void myClickHandler(View view) {
        boolean isSetHeader = true;

        if (view.getId() == R.id.button_apply_filter) {
            // If a tab was picked since the last apply or cancel, this press only closes that
            // sub-edit, keeping its changes, and restores the title. applyListener is not notified.
            if (selectionChanged) {
                titleText.setText(getString(R.string.fragment_effect_title));
                effectFragment.confirmEdit();
            } else if (pendingBitmap == null) {
                effectFragment.resetAndUpdate();
                applyListener.onCancel();
            } else {
                // The parameters object is built from the child's params before resetAndUpdate
                // runs, so onApply gets values taken before the reset.
                EffectParameters parameters = new EffectParameters(effectFragment.params);
                effectFragment.resetAndUpdate();
                applyListener.onApply(pendingBitmap, parameters);
            }
        } else if (view.getId() == R.id.button_lib_cancel) {
            // Same split as apply: an open tab is only cancelled; otherwise the whole edit is
            // reset and the host is told to cancel.
            if (selectionChanged) {
                titleText.setText(getString(R.string.fragment_effect_title));
                effectFragment.cancelEdit();
            } else {
                effectFragment.resetAndUpdate();
                applyListener.onCancel();
            }
        } else {
            if (this.headerView == null) {
                this.headerView = getView().findViewById(R.id.full_fragment_apply_filter_header);
            }
            int id = view.getId();
            // Only the tilt confirm, tilt cancel, auto-set and reset buttons show the header, and
            // any other id leaves it as it is. Every id is still forwarded to the child.
            if (!(id == R.id.tilt_ok || id == R.id.tilt_cancel ||
                    id == R.id.button_auto_set_parameters ||
                    id == R.id.button_filter_reset)) {
                isSetHeader = false;
            }
            if (isSetHeader) {
                this.headerView.setVisibility(View.VISIBLE);
            }
            effectFragment.myClickHandler(id);
            // Returns early so that tool clicks inside an open tab do not clear selectionChanged.
            return;
        }
        // Reached only after an apply or cancel press, which ends any open tab selection.
        selectionChanged = false;
    }

    public interface OnEffectSelectedListener {
        void onSelected(int index);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    class HeaderVisibilityListener implements VisibilityListener {
        HeaderVisibilityListener() {
        }

        public void onVisibilityChanged(boolean visible) {
            // INVISIBLE hides the header but keeps its layout space.
            EffectFilterFragment.this.headerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    class PreviewBitmapListener implements EffectEditorFragment.ResultCallback {
        PreviewBitmapListener() {
        }

        /**
         * Each rendered result replaces the preview at once and becomes the bitmap the apply
         * button hands to onApply.
         */
        public void onBitmapReady(Bitmap bitmap) {
            EffectFilterFragment.this.previewView.setImageBitmap(bitmap);
            EffectFilterFragment.this.pendingBitmap = bitmap;
        }
    }
}
