/*
 * Draws the sharp source fitted to a box, then lets TiltShiftRenderer lay the blurred copy over it
 * using the settings held by tiltController. Touches and setMode change those settings and call
 * invalidate, so onDraw repaints with the new focus or mode. The settings object passed in is kept
 * rather than copied, so its owner sees every change.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picture fitted in the given size, blurred away from the focus; a drag moves the focus.
 */
public class TiltView extends View {
    public final TiltController tiltController;
    final Bitmap source;
    final Bitmap blurred;
    final int fittedWidth, fittedHeight;
    final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * An inner class, so its methods can call the view's invalidate() and read the fitted size.
     */
    public class TiltController {
        public final TiltSettings settings;

        TiltController(TiltSettings settings) {
            this.settings = settings;
        }

        public void setMode(TiltSettings.TiltMode mode) {
            settings.mode = mode;
            invalidate();
        }

        void moveFocus(float x, float y) {
            // Touch coordinates become fractions of the fitted size, clamped to 0..1. For example,
            // x = 300 on a 600-wide view gives 0.5, and x = -20 gives 0.
            settings.x = Math.max(0f, Math.min(1f, x / fittedWidth));
            settings.y = Math.max(0f, Math.min(1f, y / fittedHeight));
            invalidate();
        }
    }

    public TiltView(Context context, Bitmap source, Bitmap blurred, int width, int height, TiltSettings settings) {
        super(context);
        this.source = source;
        this.blurred = blurred;
        // Fits the source uniformly inside width by height. A 1200x800 source in 600x600 gets
        // scale min(0.5, 0.75) = 0.5 and shows at 600x400. The floor of 1 keeps moveFocus from
        // dividing by zero.
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        fittedWidth = Math.max(1, Math.round(source.getWidth() * scale));
        fittedHeight = Math.max(1, Math.round(source.getHeight() * scale));
        tiltController = new TiltController(settings != null ? settings : new TiltSettings());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports the fitted size whatever the parent offers.
        setMeasuredDimension(fittedWidth, fittedHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The sharp picture goes down first, and the renderer's layer then covers everything
        // outside the focus.
        canvas.drawBitmap(source, null, new Rect(0, 0, fittedWidth, fittedHeight), paint);
        TiltShiftRenderer.render(canvas, blurred, fittedWidth, fittedHeight, tiltController.settings);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            tiltController.moveFocus(event.getX(), event.getY());
        }
        // Returns true for every event, ACTION_DOWN included, so the rest of the gesture keeps
        // arriving here.
        return true;
    }
}
