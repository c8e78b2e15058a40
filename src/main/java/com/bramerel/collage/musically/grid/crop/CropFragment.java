/*
 * Hosts a crop editor: the caller hands in the image with setBitmap and a CropListener with
 * setCropListener before the fragment starts. onStart builds a CropView sized to the display
 * around that image, centres it in the layout's container and routes eleven ratio buttons plus the
 * OK, apply and cancel buttons through one shared click listener to myClickHandler. A ratio button
 * sets the same mode index on the CropView and on the button highlight; OK or apply reports the
 * current crop rectangle to the listener, and cancel reports cancellation. The ready flag, set in
 * onStart, keeps apply and cancel from reaching the listener before the view exists.
 */
package com.bramerel.collage.musically.grid.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class CropFragment extends Fragment {
    Bitmap sourceBitmap;
    CropListener listener;
    /**
     * Stays false until onStart has built the CropView, so applyCrop and cancelCrop do nothing
     * before then.
     */
    boolean ready = false;
    CropView cropView;
    /**
     * Indexed by crop mode: buttons[i] selects CropView mode i, which highlightMode relies on.
     */
    Button[] buttons;
    /**
     * One listener instance is shared by every button; it forwards to myClickHandler, which tells
     * the buttons apart by view id.
     */
    View.OnClickListener clickListener = new ButtonClickListener();
    String label, subtitle;
    Activity activity;
    Context context;

    private void cancelCrop() {
        if (ready) {
            listener.onCropCancelled();
        }
    }

    /**
     * Coordinates come from CropView in source image pixels, clamped at zero from below; with the
     * sampleRatio of 1 passed in onStart they match sourceBitmap's pixel grid.
     */
    private void applyCrop() {
        if (ready) {
            listener.onCropApplied(
                    cropView.getLeftPos(), cropView.getTopPos(),
                    cropView.getRightPos(), cropView.getBottomPos());
        }
    }

    // inflates the crop editor layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_crop_editor, container, false);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After super.onAttach, getActivity returns the activity being attached, so both fields
        // hold it.
        context = getActivity();
        this.activity = getActivity();
    }

    public void setBitmap(Bitmap bmp) {
        sourceBitmap = bmp;
    }

    public void setCropListener(CropListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike cancelCrop, this skips the ready check, so a listener must be set beforehand.
     */
    public void onCancelPressed() {
        listener.onCropCancelled();
    }

    // builds the crop view and wires up the buttons
    @Override
    public void onStart() {
        super.onStart();
        // label is passed as CropView's filename argument, which CropView only reads when
        // sourceBitmap is null.
        label = null;
        subtitle = null;
        ready = true;
        // Full display width and height are the size budget; CropView fits the image inside them
        // after leaving room for its handles, the toolbar and the button row.
        cropView = new CropView(context, label, this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels, sourceBitmap, 1);
        RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout.addView(cropView, params);
        // Eleven buttons for the eleven modes CropView.setMode accepts, 0 to 10.
        buttons = new Button[11];
        buttons[0] = ((Button) getView().findViewById(R.id.button1));
        buttons[1] = ((Button) getView().findViewById(R.id.button2));
        buttons[2] = ((Button) getView().findViewById(R.id.button3));
        buttons[3] = ((Button) getView().findViewById(R.id.button4));
        buttons[4] = ((Button) getView().findViewById(R.id.button5));
        buttons[5] = ((Button) getView().findViewById(R.id.button6));
        buttons[6] = ((Button) getView().findViewById(R.id.button7));
        buttons[7] = ((Button) getView().findViewById(R.id.button8));
        buttons[8] = ((Button) getView().findViewById(R.id.button9));
        buttons[9] = ((Button) getView().findViewById(R.id.button10));
        buttons[10] = ((Button) getView().findViewById(R.id.button11));
        for (Button button : buttons) {
            button.setOnClickListener(clickListener);
        }
        getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);
        // Start in free mode 0 with its button highlighted, so the view and the buttons agree.
        highlightMode(0);
        cropView.setMode(0);
    }

    /**
     * Resets every button to the unselected style, then marks only buttons[mode]; mode must be 0
     * to 10 or the array access throws.
     */
    void highlightMode(int mode) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setBackgroundResource(R.drawable.crop_border);
            buttons[i].setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        buttons[mode].setBackgroundResource(R.drawable.crop_border_selected);
        buttons[mode].setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Button n maps to mode n − 1, for example button3 gives mode 2, a 2:1 crop; unknown ids are
     * ignored.
     */
    public void myClickHandler(View view) {
        switch (view.getId()) {
            case R.id.button1:
                cropView.setMode(0);
                highlightMode(0);
                break;
            case R.id.button2:
                cropView.setMode(1);
                highlightMode(1);
                break;
            case R.id.button3:
                cropView.setMode(2);
                highlightMode(2);
                break;
            case R.id.button4:
                cropView.setMode(3);
                highlightMode(3);
                break;
            case R.id.button5:
                cropView.setMode(4);
                highlightMode(4);
                break;
            case R.id.button6:
                cropView.setMode(5);
                highlightMode(5);
                break;
            case R.id.button7:
                cropView.setMode(6);
                highlightMode(6);
                break;
            case R.id.button8:
                cropView.setMode(7);
                highlightMode(7);
                break;
            case R.id.button9:
                cropView.setMode(8);
                highlightMode(8);
                break;
            case R.id.button10:
                cropView.setMode(9);
                highlightMode(9);
                break;
            case R.id.button11:
                cropView.setMode(10);
                highlightMode(10);
                break;
            // Both ids fall through to the same apply path.
            case R.id.button_ok:
            case R.id.button_apply_action:
                applyCrop();
                break;
            case R.id.button_cancel_action:
                cancelCrop();
                break;
        }
    }

    /**
     * Callback for the outcome; onCropApplied receives the left, top, right and bottom edges in
     * source image pixels.
     */
    public interface CropListener {
        void onCropApplied(int left, int top, int right, int bottom);

        void onCropCancelled();
    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            myClickHandler(view);
        }
    }

}
