/*
 * Edits one photo in a support-library fragment: horizontal thumbnail rows choose a filter, frame,
 * overlay and texture, and a shared seek bar sets nine adjustments. Every choice is written into
 * the shared EffectParameters in params, and startProcessing then runs an ImageProcessingTask.
 * That task copies sourceBitmap into workingBitmap, can draw a gamma-curved downscale and a
 * tilt-shift over it, then applies the filter, adjustments, blur, overlay, texture and frame in
 * that order, and hands workingBitmap to resultCallback. savedParams keeps a snapshot taken when a
 * control opens, so that cancel and back can restore it. onActivityCreated must run before the
 * view-touching methods, because it builds params, the adapters, the switcher, the flipper and the
 * seek bar.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.bramerel.collage.musically.grid.TaskHelper.AsyncTaskBase;
import com.bramerel.collage.musically.grid.TaskHelper.AsyncTaskBase.TaskStatus;
import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFilterFragment.OnEffectSelectedListener;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFilterFragment.VisibilityListener;
import com.bramerel.collage.musically.grid.tilt.TiltFragment;
import com.bramerel.collage.musically.grid.tilt.TiltSettings;
import com.bramerel.collage.musically.grid.tilt.TiltShiftRenderer;

import kawaii.anime.face.maker.cute.camera.filter.R;

/**
 * Entry point for the Lyrebird image filtering library.
 * Displays a horizontal set of filtering options, and handles their corresponding image processing on a background thread.
 */
public class EffectEditorFragment extends android.support.v4.app.Fragment {

    /**
     * One adapter per thumbnail row. setupRecyclerViews creates them, their selection listeners
     * write the chosen index into params, and syncRecyclers and applyPendingParams push params
     * back into their selection.
     */
    ThumbnailAdapter borderAdapter;
    ThumbnailAdapter textureAdapter;
    ThumbnailAdapter overlayAdapter;
    ThumbnailAdapter filterAdapter;

    /**
     * Child 0 holds the control panel that showTab opens, and child 1 is the view that confirm,
     * cancel and back return to. handleControlBack only acts while child 0 is displayed.
     */
    private ViewSwitcher mainSwitcher;
    /**
     * The child index follows showTab: 0 filters, 1 frames, 2 light, 3 textures, and 4 the seek
     * bar panel shared by all nine adjustments. myClickHandler shows child 5 for the tilt-shift
     * container.
     */
    ViewFlipper controlFlipper;

    /**
     * Loaded in onActivityCreated. showTab pairs an in and an out animation so that the flipper
     * slides one way or the other, depending on the old and new child indices.
     */
    private Animation slideInLeft, slideOutLeft, slideInRight, slideOutRight;

    //init listener.
    FilterResources.OnClearListener initListener;
    //can apply the image
    FilterResources.OnResetListener applyListener;
    //Pro callback
    FilterResources.OnLoadListener proHandler;

    //receives the processed bitmap
    ResultCallback resultCallback;

    //Here, listener can listen life of tilt fragment
    VisibilityListener adjustListener;

    //Here, listen current page
    OnEffectSelectedListener tabListener;


    //custom callback
    ThumbnailAdapter.OnItemClickListener customItemCallback = null;


    //progress dialog
    public ProgressDialog progressDialog;

    //content
    Context context;
    /**
     * Both context and activity are set from getActivity(), once in onAttach and again in
     * onActivityCreated.
     */
    Activity activity;

    //adjustment seek bar
    SeekBar adjustSeekBar;

    //TextView that shows the adjustment value at the current seek bar position
    TextView seekHintView;

    //paint
    public static Paint sepiaPaint, grayscalePaint;

    //background task that handles all image processing
    ImageProcessingTask processingTask;
    /**
     * Handles filter indices from 34 upward. It is created in onActivityCreated, and
     * applyEffectStack creates it on demand if it is still null.
     */
    LightFilterHelper lightFilter;
    //source bitmap, working bitmap and blurred preview used for tilt-shift
    private Bitmap sourceBitmap, workingBitmap, previewBitmap;
    /**
     * Recorded by setSourceBitmap. loadFilterBitmap compares them with the overlay's shape to
     * decide whether to turn the overlay 90 degrees.
     */
    int sourceWidth, sourceHeight;
    //LinearLayout params for updating the hint position
    LinearLayout.LayoutParams hintLayoutParams;
    //Here is Number effect Buttons
    Button[] controlButtons;
    //true while a processing task is running
    boolean processing = false;
    int currentIndex = 0;
    //current params
    public EffectParameters params;
    //listen adjust
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBarChangeListener();
    //here is old params
    EffectParameters savedParams = new EffectParameters();
    /**
     * Read in onCreateView from a dimension resource and converted to whole pixels.
     */
    int thumbSize;
    /**
     * Static, so one value is shared by every instance. When it is true, onCreate asks
     * FilterResources to trim memory.
     */
    static boolean resetOnCreate;
    //blur helper
    BitmapBlurrer blurHelper;
    //analysis image
    int analysisSampleCount = 4;
    /**
     * Holds the four values from analyzeImage: mean luminance, dynamic range, the red share of red
     * plus green, and the red-green mean over blue. hasAnalysis treats any entry that is not
     * positive as missing.
     */
    float[] analysisValues;

    //view at center of control view that displays the name of the selected control
    TextView labelView;
    //it will be hidden/shown with control view transitions
    View autoSetButton;
    //bound
    Rect textBounds = new Rect();
    /**
     * The page to show. setCurrentPage stores it, and onActivityCreated passes it to showTab and
     * updateLabelText.
     */
    int currentTabIndex = 0;
    /**
     * Child fragment added under a fixed tag by myClickHandler. It is found again by that tag, so
     * a second tap shows the existing fragment instead of adding another.
     */
    TiltFragment tiltShiftFragment;

    //hide the nav or show nav
    private boolean navigationVisible = true;

    //true until the controls have been set up
    private boolean initializing = true;

    /**
     * Passed to every ThumbnailAdapter as it is built.
     */
    private int maxPreviewSize = 1000;

    /**
     * Applies the built-in filter with the given index to a bitmap (operates on the bitmap in place).
     */
    public static void applyEffect(int index, Bitmap inputBitmap) {
        // Any index of 34 or more is folded to 0, which the decrement below turns into -1 and so
        // into no change. For example, 35 leaves the bitmap untouched.
        if (index >= 34) index = 0;

        //Subtract 1 from index because index 0 is the blank filter
        index--;

        // On SDK level 7 exactly, the bitmap is returned untouched, whatever the index.
        if (Build.VERSION.SDK_INT == 7) return;

        if (index == -1) return;

        // After the decrement, 0 draws through grayscalePaint and 1 through sepiaPaint, so
        // initPaints must have run first. Each n from 2 to 32 calls applyEffectN. For example,
        // filter index 10 reaches applyEffect9.
        if (index == 0) {
            applyGrayscale(inputBitmap);
        } else if (index == 1) {
            applySepia(inputBitmap);
        } else if (index == 2) {
            applyEffect2(inputBitmap);
        } else if (index == 3) {
            applyEffect3(inputBitmap);
        } else if (index == 4) {
            applyEffect4(inputBitmap);
        } else if (index == 5) {
            applyEffect5(inputBitmap);
        } else if (index == 6) {
            applyEffect6(inputBitmap);
        } else if (index == 7) {
            applyEffect7(inputBitmap);
        } else if (index == 8) {
            applyEffect8(inputBitmap);
        } else if (index == 9) {
            applyEffect9(inputBitmap);
        } else if (index == 10) {
            applyEffect10(inputBitmap);
        } else if (index == 11) {
            applyEffect11(inputBitmap);
        } else if (index == 12) {
            applyEffect12(inputBitmap);
        } else if (index == 13) {
            applyEffect13(inputBitmap);
        } else if (index == 14) {
            applyEffect14(inputBitmap);
        } else if (index == 15) {
            applyEffect15(inputBitmap);
        } else if (index == 16) {
            applyEffect16(inputBitmap);
        } else if (index == 17) {
            applyEffect17(inputBitmap);
        } else if (index == 18) {
            applyEffect18(inputBitmap);
        } else if (index == 19) {
            applyEffect19(inputBitmap);
        } else if (index == 20) {
            applyEffect20(inputBitmap);
        } else if (index == 21) {
            applyEffect21(inputBitmap);
        } else if (index == 22) {
            applyEffect22(inputBitmap);
        } else if (index == 23) {
            applyEffect23(inputBitmap);
        } else if (index == 24) {
            applyEffect24(inputBitmap);
        } else if (index == 25) {
            applyEffect25(inputBitmap);
        } else if (index == 26) {
            applyEffect26(inputBitmap);
        } else if (index == 27) {
            applyEffect27(inputBitmap);
        } else if (index == 28) {
            applyEffect28(inputBitmap);
        } else if (index == 29) {
            applyEffect29(inputBitmap);
        } else if (index == 30) {
            applyEffect30(inputBitmap);
        } else if (index == 31) {
            applyEffect31(inputBitmap);
        } else if (index == 32) {
            applyEffect32(inputBitmap);
        }
    }

    private static void applyEffect26(Bitmap inputBitmap) {
        // technicolor
        drawWithMatrix(inputBitmap, new ColorMatrix(new float[]{1.9125f, -0.8545f, -0.0916f, 0, 11.79f, -0.3088f, 1.7659f, -0.106f, 0, -70.35f, -0.2311f, -0.7502f, 1.8476f, 0, 30.95f, 0, 0, 0, 1, 0}));
    }

    /**
     * Adds 40 to each colour channel and clamps to 255, so 100 becomes 140 and 230 becomes 255.
     * Alpha is kept.
     */
    private static void applyEffect7(Bitmap inputBitmap) {
        // bright
        drawWithMatrix(inputBitmap, scaleMatrix(1f, 1f, 1f, 40));
    }

    /**
     * Each channel becomes 255 minus its value, so 30 turns into 225. The alpha row passes alpha
     * through unchanged.
     */
    private static void applyEffect2(Bitmap inputBitmap) {
        // negative
        drawWithMatrix(inputBitmap, new ColorMatrix(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}));
    }

    private static void applyEffect12(Bitmap inputBitmap) {
        // green
        drawWithMatrix(inputBitmap, scaleMatrix(0.8f, 1.25f, 0.8f, 0));
    }

    private static void applyEffect13(Bitmap inputBitmap) {
        // blue
        drawWithMatrix(inputBitmap, scaleMatrix(0.7f, 0.8f, 1.3f, 0));
    }

    /**
     * The rows set new red from old blue, keep green, and set new blue from old red, so (200, 50,
     * 10) becomes (10, 50, 200).
     */
    private static void applyEffect14(Bitmap inputBitmap) {
        // red and blue swapped
        drawWithMatrix(inputBitmap, new ColorMatrix(new float[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0}));
    }

    /**
     * New red takes old green and new green takes old red, with blue kept, so (200, 50, 10)
     * becomes (50, 200, 10).
     */
    private static void applyEffect15(Bitmap inputBitmap) {
        // red and green swapped
        drawWithMatrix(inputBitmap, new ColorMatrix(new float[]{0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0}));
    }

    private static void applyEffect27(Bitmap inputBitmap) {
        // kodachrome
        drawWithMatrix(inputBitmap, new ColorMatrix(new float[]{1.1285f, -0.3967f, -0.0399f, 0, 63.72f, -0.1644f, 1.0835f, -0.0548f, 0, 24.73f, -0.1679f, -0.5602f, 1.6015f, 0, 35.62f, 0, 0, 0, 1, 0}));
    }

    /**
     * setSaturation keeps colours at 1 and greys them at 0, so 1.8 pushes colours away from grey,
     * and 0.4 in applyEffect6 pulls them toward it.
     */
    private static void applyEffect5(Bitmap inputBitmap) {
        // vivid
        drawWithMatrix(inputBitmap, saturationMatrix(1.8f));
    }

    private static void applyEffect6(Bitmap inputBitmap) {
        // muted
        drawWithMatrix(inputBitmap, saturationMatrix(0.4f));
    }

    /**
     * Builds one 256-entry lookup table per channel, then rewrites every pixel through them,
     * keeping its alpha byte. The whole bitmap goes through one int array, so memory use grows
     * with width times height.
     */
    public static void applyLutEffect(Bitmap inputBitmap, int index) {
        // Lab filter k: a gamma curve for each channel, the channels' gammas set by k.
        int[][] lut = new int[3][256];
        // For a non-negative index, ((index + c) % 5) - 2 runs from -2 to 2, so each gamma is 0.6,
        // 0.8, 1.0, 1.2 or 1.4. Index 1 gives red 0.8, green 1.0 and blue 1.2.
        for (int c = 0; c < 3; c++) {
            double gamma = 1.0 + 0.2 * (((index + c) % 5) - 2);
            for (int v = 0; v < 256; v++) {
                // A gamma below 1 brightens mid-tones and one above 1 darkens them. At gamma 0.8,
                // input 128 maps to round(255 * 0.502^0.8) = 147, while 0 and 255 stay fixed.
                lut[c][v] = (int) Math.round(255 * Math.pow(v / 255.0, gamma));
            }
        }
        int w = inputBitmap.getWidth(), h = inputBitmap.getHeight();
        int[] pixels = new int[w * h];
        inputBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Shift binds tighter than bitwise or, so each table result is moved into its byte
            // before the four parts are joined.
            pixels[i] = (p & 0xff000000) | lut[0][(p >> 16) & 0xff] << 16 | lut[1][(p >> 8) & 0xff] << 8 | lut[2][p & 0xff];
        }
        inputBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * The method used to examine the image and estimate reasonable parameter settings based on its content.
     *
     * @param bitmap       Bitmap containing the image to examine.
     * @param returnValues float[] array to return values to.
     */
    public static void analyzeImage(Bitmap bitmap, float[] returnValues) {
        // Reads every pixel into an int array and builds a 256-bin luminance histogram with 0.299,
        // 0.587 and 0.114 weights, while summing each channel for the colour balance values.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] histogram = new int[256];
        double sumR = 0, sumG = 0, sumB = 0, sumLum = 0;
        for (int p : pixels) {
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            int lum = (int) (0.299 * r + 0.587 * g + 0.114 * b);
            histogram[lum]++;
            sumLum += lum;
            sumR += r;
            sumG += g;
            sumB += b;
        }
        // Dynamic range: the luminance span between the darkest and brightest 5% of the pixels.
        int low = -1, high = 0, seen = 0;
        // low is the first bin where the running count passes 5%, and high is one past the last
        // bin where it stays at or below 95%. With 100 pixels, 50 at 10 and 50 at 200, low is 10
        // and high is 200, giving a range of 190 / 255, about 0.75.
        for (int lum = 0; lum < 256; lum++) {
            seen += histogram[lum];
            if (low < 0 && seen > pixels.length * 0.05) low = lum;
            if (seen <= pixels.length * 0.95) high = lum + 1;
        }
        // Mean luminance scaled to 0 to 1, so a mid-grey picture of value 128 gives about 0.5.
        returnValues[0] = (float) (sumLum / pixels.length / 255.0);
        returnValues[1] = Math.max(0, high - low) / 255f;
        // Red-green balance is 0.5 and yellow-blue balance 1 for a neutral picture.
        returnValues[2] = sumR + sumG == 0 ? 0.5f : (float) (sumR / (sumR + sumG));
        // A zero blue sum yields 2, the same cap autoSetParameters applies. For red and green sums
        // of 300 and blue of 100, the value is 150 / 100 = 1.5.
        returnValues[3] = sumB == 0 ? 2f : (float) ((sumR + sumG) / 2 / sumB);
    }

    /**
     * Draws the bitmap onto itself through a ColorMatrix paint, as applySepia does.
     */
    private static void drawWithMatrix(Bitmap bitmap, ColorMatrix matrix) {
        // Drawing a bitmap onto a canvas backed by that same bitmap filters it in place. The
        // bitmap must be mutable, since a Canvas cannot be built over an immutable one.
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(bitmap).drawBitmap(bitmap, 0, 0, paint);
    }

    private static ColorMatrix scaleMatrix(float r, float g, float b, float offset) {
        // A 4x5 row-major colour matrix that multiplies red, green and blue by their factors, adds
        // the same offset to each, and leaves alpha alone. scaleMatrix(1.2, 1, 0.8, 0) turns grey
        // 100 into (120, 100, 80).
        return new ColorMatrix(new float[]{r, 0, 0, 0, offset, 0, g, 0, 0, offset, 0, 0, b, 0, offset, 0, 0, 0, 1, 0});
    }

    private static ColorMatrix saturationMatrix(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return matrix;
    }

    /**
     * postConcat applies then after first. For example, applyEffect19 greys the picture first and
     * only then tints and brightens it.
     */
    private static ColorMatrix combine(ColorMatrix first, ColorMatrix then) {
        ColorMatrix matrix = new ColorMatrix(first);
        matrix.postConcat(then);
        return matrix;
    }

    /**
     * Turns the hue by the given angle, keeping luminance.
     */
    private static ColorMatrix hueMatrix(float degrees) {
        // lr, lg and lb are luminance weights. At 0 degrees, cos is 1 and sin is 0, so each
        // diagonal entry becomes 1 and the others 0, giving the identity.
        float cos = (float) Math.cos(Math.toRadians(degrees)), sin = (float) Math.sin(Math.toRadians(degrees));
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrix(new float[]{
                lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb), 0, 0,
                lr - cos * lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb - cos * lb - sin * 0.283f, 0, 0,
                lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
    }

    /**
     * Initializes the sepia and grayscale Paint objects.
     */
    public static void initPaints() {
        // Creates the two static paints that applyEffect uses for indices 1 and 2.
        // onActivityCreated calls it, and each call replaces the paints shared by all instances.
        sepiaPaint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix(new float[]
                {
                        .393f, .769f, .189f, 0, 0,
                        .349f, .686f, .168f, 0, 0,
                        .272f, .534f, .131f, 0, 0,
                        0, 0, 0, 1f, 0,
                        0, 0, 0, 0, 1f
                });
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        // Saturation 0 gives each pixel a weighted grey of its own channels.
        grayscalePaint = new Paint();
        ColorMatrix grayscaleMatrix = new ColorMatrix();
        grayscaleMatrix.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(grayscaleMatrix));
    }

    /**
     * Handles initializing and setting the recycler view controls.
     */
    private void setupRecyclerViews() {
        // A non-null customItemCallback replaces the frame row's click handler. applyEffectStack
        // then skips drawing frames, so the host handles them.
        ThumbnailAdapter.OnItemClickListener borderClickHandler = new BorderClickListener();
        if (customItemCallback != null) {
            borderClickHandler = customItemCallback;
        }

        // Each adapter gets its thumbnail ids, a click listener, two colour resources,
        // maxPreviewSize and the FilterResources.isEnabled flag. The click listeners compare
        // against proStartPosition to gate items.
        borderAdapter = new ThumbnailAdapter(FilterResources.frameIdsWithThumb, borderClickHandler, R.color.item_view_flipper_background_no_alpha, R.color.red_main, maxPreviewSize, FilterResources.isEnabled(activity));
        
        borderAdapter.setListener(new BorderSelectListener());

        textureAdapter = new ThumbnailAdapter(FilterResources.textureThumbIds, new TextureClickListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, maxPreviewSize, FilterResources.isEnabled(activity));
        textureAdapter.setListener(new TextureSelectListener());

        overlayAdapter = new ThumbnailAdapter(FilterResources.overlayIdsWithThumb, new OverlayClickListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, maxPreviewSize, FilterResources.isEnabled(activity));
        overlayAdapter.setListener(new OverlaySelectListener());

        filterAdapter = new ThumbnailAdapter(FilterResources.filterThumbIds, new FilterClickListener(), R.color.item_view_flipper_background_no_alpha, R.color.red_main, maxPreviewSize, FilterResources.isEnabled(activity));
        filterAdapter.setListener(new FilterSelectListener());

        // getView() must already return the inflated layout, which is why this runs from
        // onActivityCreated rather than earlier.
        RecyclerView borderRecyclerView = (RecyclerView) getView().findViewById(R.id.border_RecyclerView);
        // Every row gets its own LinearLayoutManager, because RecyclerView refuses a layout
        // manager that is already attached to another RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        borderRecyclerView.setLayoutManager(layoutManager);
        borderRecyclerView.setAdapter(borderAdapter);
        borderRecyclerView.setItemAnimator(new DefaultItemAnimator());


        RecyclerView textureRecyclerView = (RecyclerView) getView().findViewById(R.id.texture_RecyclerView);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        textureRecyclerView.setLayoutManager(layoutManager);
        textureRecyclerView.setAdapter(textureAdapter);
        textureRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView overlayRecyclerView = (RecyclerView) getView().findViewById(R.id.overlay_RecyclerView);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        overlayRecyclerView.setLayoutManager(layoutManager);
        overlayRecyclerView.setAdapter(overlayAdapter);
        overlayRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView filterRecyclerView = (RecyclerView) getView().findViewById(R.id.filter_RecyclerView);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecyclerView.setLayoutManager(layoutManager);
        filterRecyclerView.setAdapter(filterAdapter);
        filterRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Selections are restored from params. Only the filter index is checked against the
        // adapter's item count, and an out-of-range value such as 40 in a shorter list falls back
        // to 0.
        textureAdapter.selectItem(params.textureIndex);
        borderAdapter.selectItem(params.borderIndex);
        overlayAdapter.selectItem(params.overlayIndex);
        if (params.filterIndex >= filterAdapter.getItemCount()) {
            params.filterIndex = 0;
        }
        filterAdapter.selectItem(params.filterIndex);
    }

    /**
     * Checks to see if there are any pending parameter updates, copies them over, updates the recycler views, and kicks off processing with these settings.
     */
    private void applyPendingParams() {
        // Does nothing when params equals savedParams. Otherwise it calls
        // params.copyFrom(savedParams), re-selects all four rows and starts a new render.
        if (params.differsFrom(savedParams)) {
            params.copyFrom(savedParams);
            textureAdapter.selectItem(params.textureIndex);
            borderAdapter.selectItem(params.borderIndex);
            // When a custom frame handler is installed, it is told the border index directly,
            // since applyEffectStack does not draw frames in that case.
            if (customItemCallback != null) {
                customItemCallback.onItemClick(params.borderIndex);
            }
            overlayAdapter.selectItem(params.overlayIndex);
            if (params.filterIndex >= filterAdapter.getItemCount()) {
                params.filterIndex = 0;
            }
            filterAdapter.selectItem(params.filterIndex);
            startProcessing();
        }
    }

    private void removeTiltFragment() {

        // Uses the child fragment manager that myClickHandler added the tilt fragment with.
        // commit() schedules the removal rather than running it at once.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(tiltShiftFragment);
        transaction.commit();
    }

    private static void applyStrengthEffect(Bitmap bitmap, int effectIndex, float strength) {
        // Effect 18 is the blur: a blur of a 100th of the shorter side, mixed in by strength (0-1).
        if (effectIndex != 18 || strength <= 0) return;
        // The radius is a hundredth of the shorter side, but at least 1. A 1200x800 bitmap blurs
        // with radius 8, and a 60x60 one with radius 1.
        int radius = Math.max(1, Math.round(Math.min(bitmap.getWidth(), bitmap.getHeight()) / 100f));
        Bitmap blurred = new BitmapBlurrer().blur(null, bitmap, radius);
        Paint paint = new Paint();
        // Strength is capped at 1 and becomes the paint alpha of the blurred copy drawn on top. A
        // strength of 0.1 gives alpha 26, so a light blur shows through.
        paint.setAlpha(Math.round(Math.min(1f, strength) * 255));
        new Canvas(bitmap).drawBitmap(blurred, 0, 0, paint);
        // The blurred copy is drawn on top and then freed right away, so only the mixed result
        // stays in the input bitmap.
        blurred.recycle();
    }

    private static Bitmap blendLayers(Bitmap bitmap, Bitmap top, int blendIndex) {

        return null;
    }

    /**
     * Same self-draw as drawWithMatrix, but through the shared sepiaPaint that initPaints builds.
     */
    private static void applySepia(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, sepiaPaint);
    }

    static int getBlendCode(int blend) {

        return 0;
    }

    private static void applyGrayscale(Bitmap bitmap) {
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(bitmap, 0, 0, grayscalePaint);
    }

    private static void applyEffect3(Bitmap bitmap) {
        // warm
        drawWithMatrix(bitmap, scaleMatrix(1.2f, 1f, 0.8f, 0));
    }

    /**
     * Only 2 maps to 2, and every other value maps to 1. blendOnto treats 2 as a plain draw and 1
     * as SCREEN.
     */
    static int getBlendFlag(int blendFlag) {
        if (blendFlag == 2) {
            return 2;
        }
        return 1;
    }

    private static void applyEffect4(Bitmap bitmap) {
        // cool
        drawWithMatrix(bitmap, scaleMatrix(0.8f, 1f, 1.2f, 0));
    }

    private static void applyEffect11(Bitmap bitmap) {
        // red
        drawWithMatrix(bitmap, scaleMatrix(1.3f, 0.7f, 0.7f, 10));
    }

    /**
     * Scales by 0.6 and adds 51, so the full range 0 to 255 is squeezed into 51 to 204.
     */
    private static void applyEffect10(Bitmap bitmap) {
        // low contrast
        drawWithMatrix(bitmap, scaleMatrix(0.6f, 0.6f, 0.6f, 51));
    }

    private static void applyAdjustmentStack(Bitmap bitmap, int brightness, int contrast, int temperature, float saturation, int tint, float sharpen, float highlights, float shadows) {
        // Saturation, then contrast around mid-grey with brightness, temperature (red against
        // blue) and tint (green against magenta) as offsets.
        ColorMatrix matrix = saturationMatrix(saturation);
        // Contrast is a percentage change: contrast 20 gives a factor of 1.2, and -100 gives 0,
        // which flattens every channel to the offset.
        float c = (100f + contrast) / 100f;
        // 128 * (1 - c) keeps mid-grey fixed under the contrast scale, and brightness adds 1.28
        // per unit. With contrast 20 and brightness 10, the offset is -25.6 + 12.8 = -12.8, so 128
        // becomes 140.8.
        float offset = 128f * (1 - c) + brightness * 1.28f;
        matrix.postConcat(new ColorMatrix(new float[]{c, 0, 0, 0, offset + temperature * 0.4f, 0, c, 0, 0, offset - tint * 0.4f,
                0, 0, c, 0, offset - temperature * 0.4f, 0, 0, 0, 1, 0}));
        drawWithMatrix(bitmap, matrix);
        // When sharpen, highlights and shadows are all zero, the per-pixel pass is skipped and
        // only the colour matrix has been applied.
        if (sharpen == 0 && highlights == 0 && shadows == 0) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        // Results go to a separate copy, so every neighbour read for sharpening comes from the
        // unmodified src pixels rather than already sharpened ones.
        int[] out = src.clone();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, p = src[i];
                float lum = (0.299f * ((p >> 16) & 0xff) + 0.587f * ((p >> 8) & 0xff) + 0.114f * (p & 0xff)) / 255f;
                // Highlights lift pixels above mid luminance and shadows lift those below it, each
                // by up to 80 times its value. With highlights 1, a white pixel gains 80, and a
                // pixel at luminance 0.5 gains nothing.
                float lift = highlights * 80f * Math.max(0, lum - 0.5f) * 2 + shadows * 80f * Math.max(0, 0.5f - lum) * 2;
                int result = p & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    float v = ((p >> shift) & 0xff) + lift;
                    // Sharpening adds a four-neighbour edge term to interior pixels only, because
                    // edge pixels lack a neighbour. With a centre of 100, neighbours of 90 and
                    // sharpen 0.5, the edge term is 40 and the channel rises by 20.
                    if (sharpen > 0 && x > 0 && y > 0 && x < w - 1 && y < h - 1) {
                        int edge = 4 * ((p >> shift) & 0xff) - ((src[i - 1] >> shift) & 0xff) - ((src[i + 1] >> shift) & 0xff)
                                - ((src[i - w] >> shift) & 0xff) - ((src[i + w] >> shift) & 0xff);
                        v += sharpen * edge;
                    }
                    // Each channel is rounded and clamped to 0 to 255 before being packed back,
                    // and the original alpha byte is kept.
                    result |= Math.max(0, Math.min(255, Math.round(v))) << shift;
                }
                out[i] = result;
            }
        }
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
    }

    /**
     * Updates the label with the text of the button at the given index.
     *
     * @param button_tab_index index of the control button, or a negative value to leave the label unchanged
     */
    private void updateLabelText(int button_tab_index) {
        // Set button text
        if (controlButtons == null) {
            // Filled lazily on the first call, so getView() must be available by then. Array slots
            // follow showTab ids, with contrast in slot 6 and temperature in slot 5, so
            // controlButtons[id] labels the page that showTab(id) opens. Slot 13 is the tilt-shift
            // button.
            controlButtons = new Button[14];
            controlButtons[0] = (Button) getView().findViewById(R.id.button_fx);
            controlButtons[1] = (Button) getView().findViewById(R.id.button_frame);
            controlButtons[2] = (Button) getView().findViewById(R.id.button_light);
            controlButtons[3] = (Button) getView().findViewById(R.id.button_texture);
            controlButtons[4] = (Button) getView().findViewById(R.id.button_brightness);
            controlButtons[6] = (Button) getView().findViewById(R.id.button_contrast);
            controlButtons[5] = (Button) getView().findViewById(R.id.button_temperature);
            controlButtons[7] = (Button) getView().findViewById(R.id.button_saturation);
            controlButtons[8] = (Button) getView().findViewById(R.id.button_tint);
            controlButtons[9] = (Button) getView().findViewById(R.id.button_sharpen);
            controlButtons[10] = (Button) getView().findViewById(R.id.button_blur);
            controlButtons[11] = (Button) getView().findViewById(R.id.button_highlights);
            controlButtons[12] = (Button) getView().findViewById(R.id.button_shadows);
            controlButtons[13] = (Button) getView().findViewById(R.id.button_tilt_shift);
        }
        if (button_tab_index >= 0)
            labelView.setText(controlButtons[button_tab_index].getText());
    }

    private static void applyEffect17(Bitmap bitmap) {
        // vintage
        drawWithMatrix(bitmap, combine(new ColorMatrix(new float[]{.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1f, 0}), scaleMatrix(0.8f, 0.8f, 0.8f, 30)));
    }

    private static void applyEffect19(Bitmap bitmap) {
        // gold
        drawWithMatrix(bitmap, combine(saturationMatrix(0), scaleMatrix(1.2f, 1f, 0.5f, 10)));
    }

    private static void applyEffect20(Bitmap bitmap) {
        // purple
        drawWithMatrix(bitmap, scaleMatrix(1.15f, 0.8f, 1.2f, 0));
    }

    private static void applyEffect21(Bitmap bitmap) {
        // hue turned 60 degrees
        drawWithMatrix(bitmap, hueMatrix(60));
    }

    private static void applyEffect22(Bitmap bitmap) {
        // hue turned 120 degrees
        drawWithMatrix(bitmap, hueMatrix(120));
    }

    private static void applyEffect23(Bitmap bitmap) {
        // hue turned 180 degrees
        drawWithMatrix(bitmap, hueMatrix(180));
    }

    private static void applyEffect24(Bitmap bitmap) {
        // night vision
        drawWithMatrix(bitmap, combine(saturationMatrix(0), scaleMatrix(0.2f, 1.2f, 0.2f, 0)));
    }

    private static void applyEffect25(Bitmap bitmap) {
        // faded
        drawWithMatrix(bitmap, combine(saturationMatrix(0.6f), scaleMatrix(0.8f, 0.8f, 0.8f, 40)));
    }

    private static void applyEffect8(Bitmap bitmap) {
        // dark
        drawWithMatrix(bitmap, scaleMatrix(0.7f, 0.7f, 0.7f, 0));
    }

    /**
     * Scales by 1.5 and subtracts 64, which keeps 128 fixed while 200 becomes 236 and 50 becomes
     * 11.
     */
    private static void applyEffect9(Bitmap bitmap) {
        // high contrast
        drawWithMatrix(bitmap, scaleMatrix(1.5f, 1.5f, 1.5f, -64));
    }

    private static void applyEffect16(Bitmap bitmap) {
        // polaroid
        drawWithMatrix(bitmap, new ColorMatrix(new float[]{1.438f, -0.062f, -0.062f, 0, -8, -0.122f, 1.378f, -0.122f, 0, 13, -0.016f, -0.016f, 1.483f, 0, -5, 0, 0, 0, 1, 0}));
    }

    private static void applyEffect18(Bitmap bitmap) {
        // cyanotype
        drawWithMatrix(bitmap, combine(saturationMatrix(0), scaleMatrix(0.5f, 0.8f, 1.2f, 20)));
    }

    private static void applyEffect28(Bitmap bitmap) {
        // brownie
        drawWithMatrix(bitmap, new ColorMatrix(new float[]{0.5997f, 0.3455f, -0.2708f, 0, 47.43f, -0.0377f, 0.861f, 0.1506f, 0, -36.97f, 0.2411f, -0.0744f, 0.4497f, 0, -7.56f, 0, 0, 0, 1, 0}));
    }

    private static void applyEffect29(Bitmap bitmap) {
        // lomo
        drawWithMatrix(bitmap, combine(saturationMatrix(1.5f), scaleMatrix(1.3f, 1.3f, 1.3f, -38)));
    }

    private static void applyEffect30(Bitmap bitmap) {
        // pastel
        drawWithMatrix(bitmap, combine(saturationMatrix(0.6f), scaleMatrix(1.1f, 1.1f, 1.1f, 30)));
    }

    private static void applyEffect31(Bitmap bitmap) {
        // black and white, high contrast
        drawWithMatrix(bitmap, combine(saturationMatrix(0), scaleMatrix(2f, 2f, 2f, -128)));
    }

    private static void applyEffect32(Bitmap bitmap) {
        // sunset
        drawWithMatrix(bitmap, new ColorMatrix(new float[]{1.3f, 0.2f, 0, 0, 10, 0.1f, 0.9f, 0, 0, 0, 0, 0, 0.6f, 0, 0, 0, 0, 0, 1, 0}));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Converted to whole pixels by truncation.
        thumbSize = (int) getResources().getDimension(R.dimen.lib_thumb_save_size);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.horizontal_fragment_effect, container, false);

        // navigationVisible is read only here, so setNavigationVisible must be called before the
        // view is created to have any effect.
        LinearLayout navigationLayout = (LinearLayout) rootView.findViewById(R.id.ll_fragment_effect_navigation);
        navigationLayout.setVisibility(navigationVisible ? View.VISIBLE : View.GONE);

        return rootView;
    }

    /**
     * Sets the adjustment progress values and refreshes the controls and the preview.
     */
    public void setAdjustmentValues(int brightness, int saturation, int contrast, int temperature) {
        // Each call sets tint progress to 50, whatever it was before. refreshAll then moves the
        // seek bar, re-selects the rows and starts a render, so the adapters and seek bar must
        // already exist.
        params.setBrightnessProgress(brightness);
        params.setContrastProgress(contrast);
        params.setSaturationProgress(saturation);
        params.setTemperatureProgress(temperature);
        params.setTintProgress(50);
        refreshAll();
    }

    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreate, so context and activity are set before any view work.
        // onActivityCreated sets them again.
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    /**
     * Binds the bitmap of the photo to be edited and saves the image dimensions.
     */
    public void setSourceBitmap(Bitmap bitmap) {

        // The source is kept, not copied, and any later changes to it by the caller show in the
        // next render.
        sourceBitmap = bitmap;
        sourceWidth = sourceBitmap.getWidth();
        sourceHeight = sourceBitmap.getHeight();
        // Clearing the working bitmap makes the next render copy the new source at the new size,
        // instead of drawing into a bitmap of the old source's size.
        workingBitmap = null;
    }


    /**
     * Draws the selected frame over a bitmap.
     */
    public synchronized void applyOverlayTexture(Bitmap destinationBitmap, int index, boolean thumbnail) {
        // synchronized on the fragment, and called from the background task. Index 0 means no
        // frame, and indices at or past frameIds.length are ignored.
        if (isAdded() == false) return;
        if (index != 0) {
            if (FilterResources.frameIds.length > index) {
                Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                int blend = getBlendCode(index);
                if (blend == 1) {
                    framePaint.setXfermode(
                            new PorterDuffXfermode(android.graphics.PorterDuff.Mode.MULTIPLY));
                }
                Matrix transform = new Matrix();
                Bitmap frameBitmap;
                // Thumbnail renders decode the smaller frameIdsWithThumb resource, while full
                // renders decode frameIds.
                if (thumbnail)
                    frameBitmap = BitmapFactory.decodeResource(getResources(), FilterResources.frameIdsWithThumb[index]);
                else
                    frameBitmap = BitmapFactory.decodeResource(getResources(), FilterResources.frameIds[index]);

                // The frame is stretched on each axis separately to cover the destination. A
                // 500x500 frame over a 1000x750 photo scales by 2 and 1.5.
                float scaleX = (float) destinationBitmap.getWidth() / frameBitmap.getWidth();
                float scaleY = (float) destinationBitmap.getHeight() / frameBitmap.getHeight();
                transform.reset();
                Canvas canvas = new Canvas(destinationBitmap);
                transform.postScale(scaleX, scaleY);
                canvas.drawBitmap(frameBitmap, transform, framePaint);
                // The decoded frame is freed after drawing unless it is the destination itself.
                if (frameBitmap != null && destinationBitmap != frameBitmap) {
                    frameBitmap.recycle();
                }
            }
        }
    }

    /**
     * Blends one bitmap onto another with an xfer mode.
     *
     * @param toApply           bitmap drawn on top
     * @param destinationBitmap bitmap drawn into
     * @param blendmode         0 for overlay, 2 for no xfer mode, otherwise screen
     */
    @SuppressLint("NewApi")
    public void blendOnto(Bitmap toApply, Bitmap destinationBitmap, int blendmode) {
        // Filtered, anti-aliased drawing smooths the stretched overlay. Neither bitmap is freed
        // here, and applyEffectStack recycles the overlay after this returns.
        Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blendPaint.setFilterBitmap(true);
        PorterDuff.Mode borderBlendMode = PorterDuff.Mode.SCREEN;
        if (blendmode == 0) {
            borderBlendMode = PorterDuff.Mode.OVERLAY;
        }
        PorterDuffXfermode xfermode = new PorterDuffXfermode(borderBlendMode);
        // Mode 2 clears the xfermode, so the overlay is drawn plainly over the photo.
        blendPaint.setXfermode(blendmode == 2 ? null : xfermode);
        Matrix transform = new Matrix();

        float scaleX = (float) destinationBitmap.getWidth() / toApply.getWidth();
        float scaleY = (float) destinationBitmap.getHeight() / toApply.getHeight();
        transform.reset();
        Canvas canvas = new Canvas(destinationBitmap);
        transform.postScale(scaleX, scaleY);
        canvas.drawBitmap(toApply, transform, blendPaint);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the static resetOnCreate flag is set, every new instance asks FilterResources to
        // trim memory before anything is loaded.
        if (resetOnCreate) {
            FilterResources.trimMemory(getActivity());
        }
        // Dropping the dialog makes onPreExecute build a new one for the current context.
        progressDialog = null;
    }


    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    public void setAdjustListener(VisibilityListener listener) {
        this.adjustListener = listener;
    }

    public void setTabListener(OnEffectSelectedListener listener) {
        this.tabListener = listener;
    }

    /**
     * Copies into the existing params object, so onActivityCreated must have created it.
     * refreshAll then syncs the controls and starts a render.
     */
    public void setParameters(EffectParameters params) {
        this.params.copyFrom(params);
        refreshAll();
    }


    public void setNavigationVisible(boolean navigationVisible) {
        // Read only by onCreateView, so it must be set before the view is inflated.
        this.navigationVisible = navigationVisible;
    }

    /**
     * @return True if the back button press was handled.
     */
    public boolean handleControlBack() {
        // When the main controls (child 1) already show, it returns false so that the host handles
        // back. Otherwise it restores the snapshot through applyPendingParams and shows child 1.
        if (mainSwitcher.getDisplayedChild() != 0) {
            return false;
        }
        applyPendingParams();
        mainSwitcher.setDisplayedChild(1);
        return true;
    }

    /**
     * Used to check state for the main activity back button navigation.
     *
     * @return Control index, or -1 if controls are not visible.
     */
    public int getDisplayedControlIndex() {
        // Returns -1 until onActivityCreated has found the flipper.
        if (controlFlipper != null) {
            return controlFlipper.getDisplayedChild();
        }
        return -1;
    }

    /**
     * Sets the seek bar to the value of the currently selected adjustment.
     */
    void syncSeekBarProgress() {
        // 50 is the fallback for any adjustmentIndex outside 0 to 8. Moving the seek bar also
        // fires onProgressChanged, which writes the same value back through the matching setter.
        int newProgress = 50;
        if (params.adjustmentIndex == 0) {
            newProgress = params.getBrightnessProgress();
        } else if (params.adjustmentIndex == 1) {
            newProgress = params.getContrastProgress();
        } else if (params.adjustmentIndex == 2) {
            newProgress = params.getTemperatureProgress();
        } else if (params.adjustmentIndex == 3) {
            newProgress = params.saturationProgress;
        } else if (params.adjustmentIndex == 4) {
            newProgress = params.getTintProgress();
        } else if (params.adjustmentIndex == 5) {
            newProgress = params.getSharpenProgress();
        } else if (params.adjustmentIndex == 6) {
            newProgress = params.getBlurProgress();
        } else if (params.adjustmentIndex == 7) {
            newProgress = params.getHighlightsProgress();
        } else if (params.adjustmentIndex == 8) {
            newProgress = params.getShadowsProgress();
        }

        // Need to set the slider to the appropriate position for when the user navigates back and forth between controls.
        adjustSeekBar.setProgress(newProgress);
    }

    /**
     * Starts a background task to refresh the preview.
     */
    public void refreshPreview() {
        startProcessing();
    }

    /**
     * Drops the open control's changes and returns to the main controls.
     */
    public void cancelEdit() {
        // applyPendingParams restores savedParams only if params has changed since the snapshot,
        // and re-renders in that case.
        applyPendingParams();
        mainSwitcher.setDisplayedChild(1);
    }

    /**
     * Stores the current parameters as the saved ones and returns to the main controls.
     */
    public void confirmEdit() {
        // After this, params and savedParams match, so a later cancel or back through
        // applyPendingParams finds no difference and renders nothing.
        savedParams.copyFrom(params);
        mainSwitcher.setDisplayedChild(1);
    }


    /**
     * Calls the pro handler, or shows a Buy Pro toast if there is none.
     */
    void showBuyPro() {
        // A host-supplied proHandler replaces the toast entirely.
        if (proHandler != null) {
            proHandler.onLoad();
        } else {
            Toast buyProToast = Toast.makeText(context, getString(R.string.buy_pro), Toast.LENGTH_LONG);
            // The toast is centred, with half its default offsets.
            buyProToast.setGravity(Gravity.CENTER, buyProToast.getXOffset() / 2, buyProToast.getYOffset() / 2);
            buyProToast.show();
        }
    }

    /**
     * Resets the parameters and refreshes all controls and filtering.
     */
    void resetFilter() {

        params.reset();
        refreshAll();
    }

    /**
     * Resets the parameters and refreshes the recycler views and the seek bar.
     */
    void resetAndUpdate() {
        // Unlike resetFilter, this leaves the preview as it was, because no render is started.
        params.reset();
        syncRecyclers();
        syncSeekBarProgress();
    }

    /**
     * Refreshes the seek bar, the recycler views and the preview.
     */
    void refreshAll() {
        // The seek bar goes first because its change listener writes into params. The rows follow,
        // then a render with the settled values.
        syncSeekBarProgress();
        syncRecyclers();
        refreshPreview();
    }

    /**
     * Syncs the recycler view selections with the parameters.
     */
    void syncRecyclers() {
        textureAdapter.selectItem(params.textureIndex);
        borderAdapter.selectItem(params.borderIndex);
        overlayAdapter.selectItem(params.overlayIndex);
        filterAdapter.selectItem(params.filterIndex);
    }

    /**
     * Copies the recycler view selections into the parameters and starts processing.
     */
    void saveRecyclerSelections() {
        // All four rows are read back, not only the one clicked, so each click stores every row's
        // current selection before rendering.
        params.filterIndex = filterAdapter.getSelectedPosition();
        params.borderIndex = borderAdapter.getSelectedPosition();
        params.textureIndex = textureAdapter.getSelectedPosition();
        params.overlayIndex = overlayAdapter.getSelectedPosition();
        startProcessing();
    }

    /**
     * Creates and runs a background task to apply the currently selected parameters to the bitmap, unless one is already running.
     */
    public void startProcessing() {
        // Only one task runs at a time. A call made while a task is running is dropped, so a
        // change made then is rendered only when startProcessing is called again.
        if (processingTask == null || processingTask.getStatus() != TaskStatus.RUNNING) {
            processingTask = new ImageProcessingTask();
        } else {
            return;
        }
        // Any exception from execute is swallowed, and no render happens in that case.
        try {
            processingTask.execute();
        } catch (Exception ex) {
        }
    }

    /**
     * AsyncTask to handle the image filtering operations in a background thread.
     */
    class ImageProcessingTask extends AsyncTaskBase<Void, Void, Void> {

        /**
         * -1 means nothing is cached yet. Each startProcessing builds a new task, so labBMP and
         * this index are cached for one run only.
         */
        int oldLabIndex = -1;

        Bitmap labBMP;
        Matrix tmpM = new Matrix();
        Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        /**
         * Returns a downscaled copy of the source with the given filter index applied, reusing the last one when possible.
         *
         * @param index filter index
         * @return the scaled bitmap
         */
        public Bitmap getScaledBitmap(int index) {
            // The cached downscale is reused while the filter index is the same.
            if (oldLabIndex == index && labBMP != null) {
                return labBMP;
            } else {
                // Renders at 0.4 of the source size to save work, and doInBackground draws it back
                // at 2.5 times.
                float scale = 0.4f;

                if (labBMP == null) {
                    int width = (int) Math.round(sourceBitmap.getWidth() * scale);
                    int height = (int) Math.round(sourceBitmap.getHeight() * scale);
                    // Odd sizes are rounded up to even. A 1003-wide source gives round(401.2) =
                    // 401, which becomes 402, drawn back at 1005 pixels.
                    if (width % 2 == 1) width++;
                    if (height % 2 == 1) height++;
                    // Below API 12, BitmapBlurrer.scaleBitmap does the scaling instead of
                    // Bitmap.createScaledBitmap.
                    if (Build.VERSION.SDK_INT < 12) {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inDither = true;
                        opt.inScaled = false;
                        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        opt.inPurgeable = true;
                        labBMP = BitmapBlurrer.scaleBitmap(sourceBitmap, width, height, false);
                    } else {
                        labBMP = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
                    }
                } else {
                    // The source is redrawn into the cached bitmap before the new table is
                    // applied, so the curves of the previous index do not stack on the new one.
                    Canvas c = new Canvas(labBMP);
                    tmpM.reset();
                    tmpM.postScale(scale, scale);
                    c.drawBitmap(sourceBitmap, tmpM, framePaint);
                }
                // Applies the per-channel gamma tables for this index to the small copy, then
                // records the index for reuse.
                EffectEditorFragment.applyLutEffect(labBMP, index);
                oldLabIndex = index;
                return labBMP;
            }
        }


        /**
         * Handles the dirty work of getting and applying the effect parameters to a bitmap. This method runs in the background thread.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            // Runs on the worker thread. If the fragment is no longer added, no drawing happens
            // and only the processing flag is cleared.
            if (isAdded()) {
                // The first run makes a mutable ARGB_8888 copy, and later runs redraw the source
                // over the same bitmap so that it can be reused.
                if (workingBitmap == null) {
                    workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    new Canvas(workingBitmap).drawBitmap(sourceBitmap, 0, 0, new Paint());
                }

                Canvas c = new Canvas(workingBitmap);
                c.drawBitmap(sourceBitmap, 0, 0, new Paint());

                // Index 0 skips this step. The 0.4 downscale is drawn back at 2.5 times, so it
                // covers the working bitmap.
                if (params.labFilterIndex > 0) {
                    Bitmap labb = getScaledBitmap(params.labFilterIndex);
                    Canvas labCv = new Canvas(workingBitmap);
                    tmpM.reset();
                    tmpM.postScale(2.5f, 2.5f);
                    labCv.drawBitmap(labb, tmpM, framePaint);
                }

                // tilt-shift mode
                if (params.tiltSettings != null && params.tiltSettings.mode != TiltSettings.TiltMode.NONE) {
                    // The blurred preview is only made once a tilt mode is set, and then kept for
                    // later runs.
                    if (previewBitmap == null) {
                        prepareThumbnail(getActivity());
                    }
                }

                // TiltShiftRenderer mixes the blurred preview into the working canvas using the
                // tilt settings, and a light 0.1-strength blur follows.
                if (params.tiltSettings != null && previewBitmap != null && params.tiltSettings.mode != TiltSettings.TiltMode.NONE) {
                    TiltShiftRenderer.render(c, previewBitmap, workingBitmap.getWidth(), workingBitmap.getHeight(), params.tiltSettings);
                    applyLightBlur(workingBitmap);
                }
                // The effect stack runs only when isAdded() is still true. Otherwise the task cancels
                // itself and clears the processing flag.
                if (isAdded()) {
                    applyEffectStack(workingBitmap);
                    return null;
                }
                cancel(true);
            }
            // Reached only when the fragment was not added at the start. In that case
            // onPostExecute, if it runs, does not deliver the bitmap either.
            processing = false;
            return null;
        }


        /**
         * Applies the filter, adjustments, overlay, texture and frame to a bitmap.
         *
         * @param bitmap bitmap to modify in place
         */
        void applyEffectStack(Bitmap bitmap) {
            // Indices 0 to 33 use the built-in colour filters. Higher ones go to LightFilterHelper
            // with 34 subtracted, so 36 becomes its filter 2.
            if (params.filterIndex <= 33) {
                applyEffect(params.filterIndex, bitmap);
            } else {
                // Created on demand in case this runs before onActivityCreated has made it.
                if (lightFilter == null) {
                    lightFilter = new LightFilterHelper(context);
                }
                lightFilter.applyFilter(bitmap, params.filterIndex - 34);
            }

            // Adjustments are skipped when every value checked here is neutral: 0 for brightness,
            // contrast, temperature, tint, sharpen, highlights and shadows, and 1 for saturation.
            if (params.brightness != 0 || params.contrast != 0 || params.getTemperature() != 0 || params.getSaturation() != 1 || params.getTint() != 0 || params.sharpen != 0 || params.highlights != 0 || params.shadows != 0) {
                applyAdjustmentsTo(bitmap);
            }

            // The blur step uses the same mixing as the tilt light blur, with the stored blur
            // strength.
            if (params.blur > 0) {//blurr
                applyStrengthEffect(bitmap, 18, params.blur);
            }


            // The overlay is loaded at full or half resolution, depending on free memory, and
            // turned to match the photo. It is freed after blending because loadFilterBitmap
            // decodes a new bitmap on each call.
            Bitmap overlay = loadFilterBitmap(params.overlayIndex);
            if (overlay != null && overlay.isRecycled() == false) {
                if (Build.VERSION.SDK_INT > 10 || getBlendFlag(overlayAdapter.getSelectedPosition()) != 0) {
                    blendOnto(overlay, bitmap, getBlendFlag(params.overlayIndex));
                } else {
                    blendLayers(overlay, bitmap, getBlendFlag(params.overlayIndex));
                }
                overlay.recycle();
            }

            // The texture is drawn after the overlay, and the frame after that, so frames sit on
            // top of every colour and texture step.
            applyOverlayBlend(bitmap, params.textureIndex, false);


            // Frames are skipped when a custom frame handler is set, since the host then deals
            // with them.
            if (customItemCallback == null) {
                applyOverlayTexture(bitmap, params.borderIndex, false);
            }

            Canvas c = new Canvas(bitmap);
            if (params.filterIndex < 2) {
                Paint paint = new Paint();
                c.drawBitmap(bitmap, 0, 0, paint);
            }
        }


        @Override
        protected void onPostExecute(Void bitmap) {
            // Runs on the UI thread. The flag is cleared first, and dialog failures are ignored so
            // that the result can still be delivered.
            processing = false;
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
            }
            // resultCallback must be set before the first render finishes. It receives
            // workingBitmap itself, which the next render draws over.
            if (isAdded()) {
                resultCallback.onBitmapReady(workingBitmap);
            }
        }


        @Override
        protected void onPreExecute() {
            // The dialog is built lazily from context. Errors such as a missing window are
            // swallowed, so the task still runs without it.
            processing = true;
            try {
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(context);
                progressDialog.show();
            } catch (Exception ex) {
            }
        }

        void applyAdjustmentsTo(Bitmap localPhotoBitmap) {
            applyAdjustmentStack(localPhotoBitmap, params.brightness, params.contrast, params.getTemperature(), params.getSaturation(), params.getTint(), params.sharpen, params.highlights, params.shadows);
        }
    }


    /**
     * Handler for the seek bar progress changes.
     */
    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // The hint view is looked up lazily in each callback, so any of them can run first.
            if (seekHintView == null) {
                seekHintView = (TextView) getView().findViewById(R.id.seekbar_hint);
            }
            seekHintView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (seekHintView == null) {
                seekHintView = (TextView) getView().findViewById(R.id.seekbar_hint);
            }
            if (hintLayoutParams == null) {
                hintLayoutParams = (LinearLayout.LayoutParams) seekHintView.getLayoutParams();
            }

            // The seek bar must be a CustomSeekBarHint, since its thumb bounds are used to place
            // the hint.
            Rect bounds = ((CustomSeekBarHint) seekBar).getSeekBarThumb().getBounds();

            seekHintView.setText(String.valueOf(progress));
            seekHintView.getPaint().getTextBounds(seekHintView.getText().toString(), 0, seekHintView.getText().length(), textBounds);
            // The hint is centred over the thumb. A thumb centre at 300 with text 40 wide gives a
            // left margin of 280.
            hintLayoutParams.setMargins(bounds.centerX() - textBounds.width() / 2, 0, 0, 0);

            seekHintView.setLayoutParams(hintLayoutParams);
            // Every progress change writes into params, but no render starts until the touch ends,
            // so dragging does not queue tasks.
            if (params.adjustmentIndex == 0) {
                params.setBrightnessProgress(progress);
            } else if (params.adjustmentIndex == 1) {
                params.setContrastProgress(progress);
            } else if (params.adjustmentIndex == 2) {
                params.setTemperatureProgress(progress);
            } else if (params.adjustmentIndex == 3) {
                params.setSaturationProgress(progress);
            } else if (params.adjustmentIndex == 4) {
                params.setTintProgress(progress);
            } else if (params.adjustmentIndex == 5) {
                params.setSharpenProgress(progress);
            } else if (params.adjustmentIndex == 6) {
                params.setBlurProgress(progress);
            } else if (params.adjustmentIndex == 7) {
                params.setHighlightsProgress(progress);
            } else if (params.adjustmentIndex == 8) {
                params.setShadowsProgress(progress);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekHintView == null) {
                seekHintView = (TextView) getView().findViewById(R.id.seekbar_hint);
            }
            seekHintView.setVisibility(View.INVISIBLE);
            // One render per drag, started when the finger lifts.
            refreshPreview();
        }
    }

    /**
     * Blends the selected texture onto a bitmap.
     *
     * @param destinationBitmap bitmap to modify in place
     * @param index             texture index
     * @param useThumbnail      whether to use the thumbnail resource
     */
    public void applyOverlayBlend(Bitmap destinationBitmap, int index, boolean useThumbnail) {

        // Index 0 means no texture. The blend mode comes from FilterResources.overlayTypes at the
        // texture index.
        if (index == 0) return;
        if (isAdded() == false) return;
        PorterDuff.Mode borderBlendMode = PorterDuff.Mode.SCREEN;

        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // TYPE_NORMAL multiplies. TYPE_MEDIUM uses OVERLAY above API 10 and MULTIPLY otherwise,
        // and every other type keeps SCREEN.
        if (FilterResources.overlayTypes[index] == FilterResources.TYPE_NORMAL) {
            borderBlendMode = PorterDuff.Mode.MULTIPLY;
        } else if (FilterResources.overlayTypes[index] == FilterResources.TYPE_MEDIUM && Build.VERSION.SDK_INT > 10) {
            borderBlendMode = PorterDuff.Mode.OVERLAY;
        } else if (FilterResources.overlayTypes[index] == FilterResources.TYPE_MEDIUM && Build.VERSION.SDK_INT <= 10) {
            borderBlendMode = PorterDuff.Mode.MULTIPLY;
        }

        borderPaint.setXfermode(
                new PorterDuffXfermode(borderBlendMode));
        Matrix transform = new Matrix();
        Bitmap borderBitmap;
        if (useThumbnail)
            borderBitmap = BitmapFactory.decodeResource(getResources(), FilterResources.textureThumbIds[index]);
        else {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // When available memory is not above 10,240,000, the texture decodes at half width and
            // height. It is stretched to fill the photo either way.
            opt.inSampleSize = !(FilterResources.getAvailableMemory() > 1000 * 1024 * 10) ? 2 : 1;
            borderBitmap = BitmapFactory.decodeResource(getResources(), FilterResources.textureIds[index], opt);
        }
        // Each axis is scaled on its own, so the texture covers the whole destination even when
        // the aspect ratios differ.
        float scaleX = (float) destinationBitmap.getWidth() / borderBitmap.getWidth();
        float scaleY = (float) destinationBitmap.getHeight() / borderBitmap.getHeight();
        transform.reset();
        Canvas canvas = new Canvas(destinationBitmap);
        transform.postScale(scaleX, scaleY);
        canvas.drawBitmap(borderBitmap, transform, borderPaint);

        // The decoded texture is freed after drawing, unless it is the destination bitmap.
        if (borderBitmap != null && destinationBitmap != borderBitmap) {
            borderBitmap.recycle();
        }

    }

    /**
     * Unlocks the premium items when true.
     *
     * @param isProUnlocked
     */
    public void setProUnlocked(boolean isProUnlocked) {
        // Static, so it affects every instance. The click listeners show Buy Pro only while this
        // flag is false.
        FilterResources.disabled = isProUnlocked;
    }

    /**
     * Closes the tilt-shift fragment if it is visible, else handles the back press for the controls.
     *
     * @return true if the back press was handled
     */
    public boolean tryCloseTilt() {
        // The tilt fragment is cancelled and removed first. Only when it is not showing does back
        // fall through to handleControlBack.
        if (tiltShiftFragment != null && tiltShiftFragment.isVisible()) {
            tiltShiftFragment.cancel();
            removeTiltFragment();
            return true;
        } else {
            return handleControlBack();
        }
    }


    void applyLightBlur(Bitmap destinationBitmap) {
        // A fixed strength of 0.1 draws the blurred copy at alpha 26 over the bitmap.
        applyStrengthEffect(destinationBitmap, 18, 0.1f);
    }

    public void setCurrentPage(int pageIndex) {
        // Only ids 0 to 13 are accepted. When getView() returns null the id is only stored, and onActivityCreated()
        // shows it later.
        if (pageIndex >= 0 && pageIndex < 14) {
            currentTabIndex = pageIndex;
            if (getView() != null) {
                showTab(pageIndex);
            }
        }
    }

    /**
     * Creates the blurred preview bitmap used for tilt-shift if it is missing.
     */
    public void prepareThumbnail(Context context) {
        // Built once and rebuilt only if it was freed. setPreviewBitmap clears it so that a new
        // source gets a new preview.
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            if (blurHelper == null) blurHelper = new BitmapBlurrer();
            // The radius grows with width only: 15 times width over 2048. A 1024-wide source gives
            // 7.5, cast to 7.
            float blurriness = 15.0f * (float) Math.sqrt((sourceBitmap.getWidth() * sourceBitmap.getWidth()) / (2048f * 2048f));
            // The radius floor is 1.5, which the int cast turns into 1.
            if (blurriness < 1.5) blurriness = 1.5f;
            previewBitmap = blurHelper.blur(context, sourceBitmap, (int) blurriness);
        }
    }

    public void setPreviewBitmap(Bitmap sourceAndPreviewBitmap) {
        // Swaps in the new source and clears workingBitmap.
        setSourceBitmap(sourceAndPreviewBitmap);

        // The old blurred preview is freed, so prepareThumbnail rebuilds it from the new source.
        if (previewBitmap != null && previewBitmap.isRecycled() == false)
            previewBitmap.recycle();
        previewBitmap = null;
    }

    /**
     * Stores the selected filter index.
     */
    class FilterSelectListener implements ThumbnailAdapter.OnSelectionListener {

        /**
         * Only stores the index. Rendering starts from the click listener through
         * saveRecyclerSelections.
         */
        @Override
        public void onSelected(int item) {
            params.filterIndex = item;
        }
    }

    /**
     * Handles clicks on the filter thumbnails.
     */
    class FilterClickListener implements ThumbnailAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int item) {

            // Unless pro is unlocked, items past proStartPosition show Buy Pro instead of
            // rendering. With proStartPosition 20, item 20 renders and item 21 does not.
            if (FilterResources.disabled == false && item > filterAdapter.proStartPosition) {
                showBuyPro();
            } else {
                saveRecyclerSelections();
            }
        }
    }

    /**
     * Stores the selected overlay index.
     */
    class OverlaySelectListener implements ThumbnailAdapter.OnSelectionListener {

        @Override
        public void onSelected(int item) {
            params.overlayIndex = item;
        }
    }

    /**
     * Handles clicks on the overlay thumbnails.
     */
    class OverlayClickListener implements ThumbnailAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int item) {

            if (FilterResources.disabled == false && item > overlayAdapter.proStartPosition) {
                showBuyPro();
            } else {
                saveRecyclerSelections();
            }
        }
    }

    /**
     * Stores the selected texture index.
     */
    class TextureSelectListener implements ThumbnailAdapter.OnSelectionListener {

        @Override
        public void onSelected(int item) {
            params.textureIndex = item;
        }
    }

    /**
     * Handles clicks on the texture thumbnails.
     */
    class TextureClickListener implements ThumbnailAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int item) {

            if (FilterResources.disabled == false && item > textureAdapter.proStartPosition) {
                showBuyPro();
            } else {
                saveRecyclerSelections();
            }
        }
    }

    /**
     * Stores the selected border index.
     */
    class BorderSelectListener implements ThumbnailAdapter.OnSelectionListener {

        @Override
        public void onSelected(int item) {
            params.borderIndex = item;
        }
    }

    /**
     * Handles clicks on the border thumbnails.
     */
    class BorderClickListener implements ThumbnailAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int item) {

            if (FilterResources.disabled == false && item > borderAdapter.proStartPosition) {
                showBuyPro();
            } else {
                saveRecyclerSelections();
            }
        }
    }

    /**
     * Loads the overlay bitmap for the given index, rotated to match the source orientation.
     *
     * @param index overlay index
     */
    Bitmap loadFilterBitmap(int index) {
        // Returns null when the fragment is not added, or when the index is 0 or at or past
        // overlayIds.length.
        if (isAdded() == false) return null;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Sample size 2 halves each dimension, and it is kept unless available memory is above
        // 10,240,000.
        opt.inSampleSize = 2;
        if (FilterResources.getAvailableMemory() > 1000 * 1024 * 10)
            opt.inSampleSize = 1;

        if (index > 0 && index < FilterResources.overlayIds.length) {
            Bitmap overlay = BitmapFactory.decodeResource(getResources(), FilterResources.overlayIds[index], opt);
            // Overlays in other configs are copied to ARGB_8888, and the original is freed when
            // the copy is a new bitmap.
            if (overlay.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap tmp = overlay.copy(Bitmap.Config.ARGB_8888, false);
                if (tmp != overlay) {
                    overlay.recycle();
                }
                overlay = tmp;
            }
            int modWidth = overlay.getWidth();
            int modHeight = overlay.getHeight();
            // The overlay is turned 90 degrees when its shape opposes the photo's. An 800x1200
            // photo with a 1200x800 overlay turns it, while a square on either side does not.
            if ((sourceHeight > sourceWidth && modHeight < modWidth) || (sourceHeight < sourceWidth && modHeight > modWidth)) {

                Matrix m = new Matrix();

                m.postRotate(90);

                Bitmap rotatedBmp = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), m, true);

                if (rotatedBmp != overlay) {
                    overlay.recycle();
                }
                overlay = rotatedBmp;
            }
            return overlay;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns the text of the control button at the given index.
     *
     * @param index button index
     */
    public String getButtonLabel(int index) {
        // controlButtons must already be filled by updateLabelText. A negative index returns
        // "Effect".
        if (index >= 0)
            return controlButtons[index].getText().toString();
        else
            return "Effect";
    }

    /**
     * Swaps to the control with the given index, animating the transition.
     *
     * @param id
     */
    void showTab(int id) {
        // tabListener is not told about the first showTab made during onActivityCreated, because
        // initializing is still true then.
        if (!initializing && tabListener != null) {
            tabListener.onSelected(id);
        }
        // Any page call opens the control panel child of the main switcher.
        mainSwitcher.setDisplayedChild(0);

        // The auto-set button is hidden for every page and shown again only for the adjustment
        // pages below.
        if (autoSetButton == null)
            autoSetButton = getView().findViewById(R.id.button_auto_set_parameters);
        autoSetButton.setVisibility(View.INVISIBLE);


        // The old flipper child decides the slide direction. Pages 0 to 3 return early when they
        // are already shown, after updating the label.
        int oldIndex = controlFlipper.getDisplayedChild();
        if (id == 0) {

            updateLabelText(0);

            if (oldIndex == 0) return;
            controlFlipper.setInAnimation(slideInLeft);
            controlFlipper.setOutAnimation(slideOutRight);
            controlFlipper.setDisplayedChild(0);

        }
        if (id == 1) {
            updateLabelText(1);


            if (oldIndex == 1) return;
            if (oldIndex == 0) {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            } else {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            }
            controlFlipper.setDisplayedChild(1);
        }
        if (id == 2) {
            updateLabelText(2);

            if (oldIndex == 2) return;
            if (oldIndex == 3 || oldIndex == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            }
            controlFlipper.setDisplayedChild(2);
        }
        if (id == 3) {
            updateLabelText(3);

            if (oldIndex == 3) return;
            if (oldIndex == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            }
            controlFlipper.setDisplayedChild(3);

        }
        // All nine adjustment ids share flipper child 4, so moving between them changes only the
        // label and the auto-set button, with no animation.
        if (id == 4 || id == 6 || id == 7 || id == 5 || id == 8 || id == 9 || id == 10 || id == 11 || id == 12) {
            updateLabelText(id);

            autoSetButton.setVisibility(View.VISIBLE);
            if (oldIndex != 4) {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
                controlFlipper.setDisplayedChild(4);
            }
        }
    }

    /**
     * Handles control click events.
     *
     * @param id The id of the view that was clicked.
     */
    public void myClickHandler(int id) {

        // The snapshot for later cancel or back is taken on every click except cancel itself,
        // which restores it.
        if (id != R.id.button_lib_cancel) {
            savedParams.copyFrom(params);
        }

        if (id == R.id.button_fx) {
            showTab(0);
            return;
        } else if (id == R.id.button_frame) {
            showTab(1);
            return;
        } else if (id == R.id.button_light) {
            showTab(2);
            return;
        } else if (id == R.id.button_texture) {
            showTab(3);
            return;
        } else if (id == R.id.button_filter_reset) {
            resetFilter();
            return;
        } else if (id == R.id.button_brightness) {
            // showTab is given the button's slot id, while adjustmentIndex follows the seek bar
            // order. Contrast, for example, opens page 6 but uses adjustment 1.
            showTab(4);
            params.adjustmentIndex = 0;
        } else if (id == R.id.button_contrast) {
            showTab(6);
            params.adjustmentIndex = 1;
        } else if (id == R.id.button_temperature) {
            showTab(5);
            params.adjustmentIndex = 2;
        } else if (id == R.id.button_saturation) {
            showTab(7);
            params.adjustmentIndex = 3;
        } else if (id == R.id.button_tint) {
            showTab(8);
            params.adjustmentIndex = 4;
        } else if (id == R.id.button_sharpen) {
            showTab(9);
            params.adjustmentIndex = 5;
        } else if (id == R.id.button_blur) {
            showTab(10);
            params.adjustmentIndex = 6;
        } else if (id == R.id.button_highlights) {
            showTab(11);
            params.adjustmentIndex = 7;
        } else if (id == R.id.button_shadows) {
            showTab(12);
            params.adjustmentIndex = 8;
        } else if (id == R.id.button_tilt_shift) {

            // Tilt-shift shows flipper child 5 and leaves the label unchanged, because a negative
            // index is passed.
            mainSwitcher.setDisplayedChild(0);
            controlFlipper.setDisplayedChild(5);
            updateLabelText(-1);

            FragmentManager fragmentManager = getChildFragmentManager();
            // An existing fragment under the tag is shown again instead of adding a second one.
            tiltShiftFragment = (TiltFragment) fragmentManager.findFragmentByTag("my_tilt_fragment");
            if (tiltShiftFragment == null) {
                tiltShiftFragment = new TiltFragment();

                // The working bitmap is reset to the plain source, so the tilt fragment starts
                // from the unfiltered photo with a light blur.
                if (workingBitmap == null) {
                    workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    new Canvas(workingBitmap).drawBitmap(sourceBitmap, 0, 0, new Paint());
                }

                prepareThumbnail(getActivity());

                applyLightBlur(workingBitmap);

                tiltShiftFragment.setBitmaps(workingBitmap, previewBitmap);

                tiltShiftFragment.setTiltSettings(params.tiltSettings);
                // Both outcomes tell adjustListener the controls are visible again, return to
                // child 1 and re-render. Only onApply stores the new tilt settings.
                tiltShiftFragment.setListener(new TiltFragment.TiltListener() {
                    @Override
                    public void onCancel() {
                        if (adjustListener != null) {
                            adjustListener.onVisibilityChanged(true);
                        }
                        removeTiltFragment();
                        mainSwitcher.setDisplayedChild(1);
                        startProcessing();
                    }

                    @Override
                    public void onApply(TiltSettings settings) {
                        if (adjustListener != null) {
                            adjustListener.onVisibilityChanged(true);
                        }
                        params.tiltSettings = settings;
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(tiltShiftFragment);
                        transaction.commit();
                        mainSwitcher.setDisplayedChild(1);
                        startProcessing();
                    }
                });
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.lyrebird_lib_tilt_fragment_container, tiltShiftFragment, "my_tilt_fragment");
                transaction.commit();
            } else {
                // On reuse, the preview is made if missing, and the fragment's bitmaps are filled
                // only where they are null.
                if (previewBitmap == null) {
                    prepareThumbnail(getActivity());
                }
                if (tiltShiftFragment.sourceBitmap == null)
                    tiltShiftFragment.sourceBitmap = workingBitmap;
                if (tiltShiftFragment.maskBitmap == null)
                    tiltShiftFragment.maskBitmap = previewBitmap;

                getChildFragmentManager().beginTransaction().show(tiltShiftFragment).commit();
            }
            return;
        } else if (id == R.id.button_auto_set_parameters) {
            autoSetParameters();
            return;
        } else {
            // Cancel restores the snapshot. OK switches back with the current values, and any
            // other id returns without changes.
            if (id == R.id.button_lib_cancel) {
                applyPendingParams();
            } else if (id != R.id.button_lib_ok) return;

            mainSwitcher.setDisplayedChild(1);
            return;
        }

        // Reached only by the adjustment buttons, so the seek bar jumps to the chosen adjustment's
        // stored value.
        syncSeekBarProgress();
    }

    /**
     * Determines the adjustment parameters automatically from an analysis of the image and applies them.
     */
    void autoSetParameters() {
        // The analysis is done once and kept while every value is positive.
        if (!hasAnalysis()) {
            analysisValues = new float[analysisSampleCount];
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            int size = sourceBitmap.getWidth() * sourceBitmap.getHeight();
            int divide;
            // Determine how much scaling to apply before analysis.
            if (size < 900 * 900) {
                // Sources under 810,000 pixels are analysed as a copy at full size. Under
                // 4,000,000 they are halved, and above that quartered, so 3000x2000 is analysed at
                // 750x500.
                divide = 1;
            } else if (size < 2000 * 2000) {
                divide = 2;
            } else {
                divide = 4;
            }

            Bitmap temporaryBitmap;
            // The scaled copy is forced to ARGB_8888 before analysis, and the smaller copy is
            // freed after it.
            if (divide > 1) {
                temporaryBitmap = Bitmap.createScaledBitmap(sourceBitmap, width / divide, height / divide, false);
                if (temporaryBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                    Bitmap tmp = temporaryBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    temporaryBitmap.recycle();
                    temporaryBitmap = tmp;
                }
            } else {
                temporaryBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
            analyzeImage(temporaryBitmap, analysisValues);
            temporaryBitmap.recycle();
        }

        // Stops if the analysis array is missing or too short.
        if (analysisValues == null || analysisValues.length < analysisSampleCount) return;
        float avgLum = analysisValues[0];
        float dynamicRange = analysisValues[1];
        float colorRg = analysisValues[2];
        float colorYb = analysisValues[3];

        int colorTemp = 50;
        int saturation = 50;
        int brightness = 50;
        int contrast = 50;
        if ((colorRg < 0.46) || (colorRg > 0.54)) {
            // Temperature only moves when the red share leaves 0.46 to 0.54. A share of 0.6 gives
            // 50 + 45 * (-0.1) = 45.5, cast to 45.
            colorTemp = (int) (50.0 + 45.0 * (0.5 - colorRg));
        }
        if (avgLum > 0.1) {
            // Any mean luminance above 0.1 lifts brightness, so 0.4 gives 58.
            brightness = (int) (20.0f * avgLum + 50.0f);
        }

        if (dynamicRange > 0.17) {
            // With a red share of 0.5 and a dynamic range of 0.8, contrast becomes 0.5 * 0.8 * 25
            // + 50 = 60.
            contrast = (int) ((colorRg < 4 ? colorRg : 1) * dynamicRange * 25.0f + 50.0f);
        }
        if (colorYb > 2) {
            // The yellow-blue value is capped at 2, so a bluish picture cannot drop saturation
            // below 40.
            colorYb = 2;
        }

        if (colorYb < 0.9 || colorYb > 1.1) {
            // Saturation changes only outside 0.9 to 1.1. A value of 0.5 gives 55, and the cap of
            // 2 gives 40.
            saturation = (int) (50.0f + (1.0f - colorYb) * 10.0f);
        }

        // Each value goes to the slider it is computed for, in setAdjustmentValues' parameter order
        // (brightness, saturation, contrast, temperature): mean luminance to brightness, yellow-blue
        // to saturation, dynamic range to contrast and red-green to temperature.
        setAdjustmentValues(brightness, saturation, contrast, colorTemp);
    }

    /**
     * Checks whether the analysis values are available.
     *
     * @return True if all analysis values are stored and positive.
     */
    boolean hasAnalysis() {
        if (analysisValues == null) {
            return false;
        } else {
            for (int i = 0; i < analysisSampleCount; i++) {
                // A zero counts as missing. A flat, single-tone image has dynamic range 0, so it
                // is analysed again on every auto-set.
                if (analysisValues[i] <= 0) return false;
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Params are saved under the same string key that onActivityCreated() reads back.
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), params);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without saved state, params are read from the bundle returned by getArguments() under the same key.
        // If neither yields params, defaults are used.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                savedInstanceState = getArguments();
                params = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
            }
        } else {
            params = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        }

        // Defaults are used when neither saved state nor arguments provide parameters, so params
        // is never null after this.
        if (params == null) {
            params = new EffectParameters();
        }

        context = getActivity();
        activity = getActivity();

        // Paints and rows are set up after params exists, because setupRecyclerViews reads its
        // indices.
        initPaints();
        setupRecyclerViews();

        // The switcher, flipper, animations and label must exist before showTab, which uses them
        // all.
        mainSwitcher = (ViewSwitcher) getView().findViewById(R.id.viewswitcher);


        controlFlipper = (ViewFlipper) getView().findViewById(R.id.control_container);

        slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);

        labelView = (TextView) getView().findViewById(R.id.lib_current_adjustmen_label);

        showTab(currentTabIndex);//controls for direct adjustment

        // showTab left the control panel showing, so switching back to child 1 opens on the main
        // controls, with the flipper already on the requested page.
        mainSwitcher.setDisplayedChild(1);


        updateLabelText(currentTabIndex);

        if (initListener != null) {
            initListener.onClear();
        }
        if (applyListener != null) {
            applyListener.onReset();
        }

        //Initialize the seek bar
        adjustSeekBar = (SeekBar) getView().findViewById(R.id.seek_bar_adjustment);
        // The seek bar is found only after showTab has run. syncSeekBarProgress is first needed
        // when an adjustment button is clicked.
        adjustSeekBar.setOnSeekBarChangeListener(seekListener);

        lightFilter = new LightFilterHelper(context);


        // Cleared last, so tabListener receives only later page changes.
        initializing = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any dialog that onPreExecute left open. onPostExecute dismisses it again later,
        // with errors swallowed there.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Response listener.
     */
    public interface ResultCallback {
        /**
         * Called on the UI thread with the fragment's own working bitmap, which the next render
         * reuses and draws over.
         */
        void onBitmapReady(Bitmap bitmap);
    }
}
