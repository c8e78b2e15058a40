/*
 * Hosts a TiltView over the given source and mask bitmaps, with three buttons that choose NONE,
 * RADIAL or LINEAR tilt mode and OK/Cancel buttons that report to a TiltListener. Callers set the
 * bitmaps, settings and listener before the view is created, because onCreateView builds the
 * TiltView from those fields. A mode button writes the mode to the view's controller and then
 * highlights the matching button. OK passes the controller's settings to onApply, and Cancel calls
 * onCancel.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class TiltFragment extends Fragment {
    public Bitmap sourceBitmap;
    public Bitmap maskBitmap;
    /**
     * A single listener serves all five buttons and dispatches on the view id.
     */
    View.OnClickListener clickListener = new ButtonClickListener();
    /**
     * Slot order must match TiltMode.getIndex(), because highlightMode indexes this array with it;
     * onCreateView fills 0 with none, 1 with radial and 2 with linear.
     */
    Button[] modeButtons = new Button[3];
    TiltSettings tiltSettings;
    TiltView tiltView;
    TiltListener listener;

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tilt_button_none) {
                // The controller's mode is what gets applied; the highlight that follows is only
                // visual.
                tiltView.tiltController.setMode(TiltSettings.TiltMode.NONE);
                highlightMode(TiltSettings.TiltMode.NONE);
            } else if (id == R.id.tilt_button_radial) {
                tiltView.tiltController.setMode(TiltSettings.TiltMode.RADIAL);
                highlightMode(TiltSettings.TiltMode.RADIAL);
            } else if (id == R.id.tilt_button_linear) {
                tiltView.tiltController.setMode(TiltSettings.TiltMode.LINEAR);
                highlightMode(TiltSettings.TiltMode.LINEAR);
            } else if (id == R.id.tilt_ok) {
                // Hands back the controller's own settings object, which holds whatever mode was
                // last chosen here.
                TiltFragment.this.listener.onApply(tiltView.tiltController.settings);
            } else if (id == R.id.tilt_cancel) {
                // The host can leave the listener unset, so Cancel is skipped quietly in that
                // case.
                if (TiltFragment.this.listener != null) {
                    TiltFragment.this.listener.onCancel();
                }
            }
        }
    }

    // Resets all mode buttons, then marks the one for the given mode as pressed.
    private void highlightMode(TiltSettings.TiltMode tiltMode) {
        for (Button button : this.modeButtons) {
            // Every button is reset first so that exactly one button looks pressed afterwards.
            button.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
        }
        this.modeButtons[tiltMode.getIndex()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        TiltSettings.TiltMode tiltMode;
        ViewGroup root = (ViewGroup) layoutInflater.inflate(R.layout.fragment_tilt_art, viewGroup, false);
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        // The view is given the display's full width and height as its bounds, and tiltSettings
        // may be null here.
        this.tiltView = new TiltView(getActivity(), this.sourceBitmap, this.maskBitmap, defaultDisplay.getWidth(), defaultDisplay.getHeight(), this.tiltSettings);
        // Wrap content on both axes, centered in the container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        ((FrameLayout) root.findViewById(R.id.tilt_view_container)).addView(this.tiltView, layoutParams);
        Button noneButton = (Button) root.findViewById(R.id.tilt_button_none);
        noneButton.setOnClickListener(this.clickListener);
        Button radialButton = (Button) root.findViewById(R.id.tilt_button_radial);
        radialButton.setOnClickListener(this.clickListener);
        Button linearButton = (Button) root.findViewById(R.id.tilt_button_linear);
        linearButton.setOnClickListener(this.clickListener);
        this.modeButtons[0] = noneButton;
        this.modeButtons[1] = radialButton;
        this.modeButtons[2] = linearButton;
        // Highlight the mode from the given settings, or else from the view's current settings.
        if (this.tiltSettings != null) {
            tiltMode = this.tiltSettings.mode;
        } else if (this.tiltView == null || this.tiltView.tiltController == null || this.tiltView.tiltController.settings == null) {
            root.findViewById(R.id.tilt_ok).setOnClickListener(this.clickListener);
            root.findViewById(R.id.tilt_cancel).setOnClickListener(this.clickListener);
            return root;
        } else {
            tiltMode = this.tiltView.tiltController.settings.mode;
        }
        highlightMode(tiltMode);
        root.findViewById(R.id.tilt_ok).setOnClickListener(this.clickListener);
        root.findViewById(R.id.tilt_cancel).setOnClickListener(this.clickListener);
        return root;
    }

    public void setBitmaps(Bitmap source, Bitmap mask) {
        this.sourceBitmap = source;
        this.maskBitmap = mask;
    }

    /**
     * The screen edits a copy, so that only OK (onApply) hands changed settings back.
     */
    public void setTiltSettings(TiltSettings tiltSettings) {
        // A null argument stays null, so onCreateView falls back to the view's own settings for
        // the highlight.
        this.tiltSettings = tiltSettings == null ? null : new TiltSettings(tiltSettings);
    }

    public void setListener(TiltListener tiltListener) {
        this.listener = tiltListener;
    }

    /**
     * Lets the host cancel the screen the same way the Cancel button does, and it also checks for
     * a null listener.
     */
    public void cancel() {
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    /**
     * Implemented by the host to receive the result: onApply with the edited settings, or
     * onCancel.
     */
    public interface TiltListener {
        void onApply(TiltSettings tiltSettings);

        void onCancel();
    }
}
