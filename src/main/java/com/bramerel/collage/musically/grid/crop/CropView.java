/*
 * Shows a bitmap fitted to the screen with a draggable crop rectangle over it and reports that
 * rectangle in source image pixels. The constructor derives every size from the shorter screen
 * side, fits the image inside a margin of inset pixels and starts the crop as the whole image. The
 * four corner points are the crop state; edge midpoints and bar rectangles are rebuilt from them
 * by updateHandles after each change. A touch grabs a corner, an edge in free mode, or the
 * interior, and is routed to moveHandle or moveCrop; setMode switches between free cropping and
 * ten fixed ratios and resets the rectangle for fixed ones.
 */
package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.collage.musically.grid.utils.PathUtils;

import kawaii.anime.face.maker.cute.camera.filter.R;

public class CropView extends View {
    /**
     * The squared hit distance is compared with touchRadius² × 2, so a corner or edge handle
     * responds within about 1.41 × touchRadius; with touchRadius 36 that is roughly 51 pixels.
     */
    private final float touchRadiusFactor = 2f;
    /**
     * Multiplier that the get*Pos methods apply after undoing displayScale, turning on-screen
     * offsets into pixels of the full-size image the bitmap was sampled from.
     */
    public int sampleRatio;
    int bitmapWidth, bitmapHeight;
    int viewWidth, viewHeight;
    int paddingLeft, paddingTop;
    /**
     * Right and bottom edges of the drawn image in view coordinates; together with the padding
     * they form the box that every handle drag and crop move is clamped to.
     */
    int rightBound, bottomBound;
    Bitmap bitmap;
    Matrix bitmapMatrix;
    Paint bitmapPaint;
    /**
     * View pixels per bitmap pixel, the same on both axes so the image keeps its proportions.
     */
    float displayScale = 1;
    int handleSize = 50;
    Paint gridPaint;
    Paint activeGridPaint;
    Paint handlePaint;
    Paint clearPaint;
    /**
     * Smallest crop width and height a corner drag may produce, one sixth of the shorter screen
     * side.
     */
    float minCropSize;
    float scaledWidth, scaledHeight;
    int inset = 25;
    /**
     * The corner points hold the crop rectangle; the mid points sit at the edge centres and are
     * rebuilt from the corners.
     */
    PointF origin, topLeft, topRight, bottomLeft, bottomRight, midLeft, midRight, midTop, midBottom;
    RectF topHandle, bottomHandle, leftHandle, rightHandle;
    /**
     * Point grabbed on ACTION_DOWN, or null when the touch started away from every handle.
     */
    PointF activeHandle;
    boolean moved = false;
    float touchRadius;
    // 0 is free cropping, 1 to 10 keep a fixed aspect ratio
    int mode = 0;
    /**
     * Width divided by height for the fixed-ratio modes, for example 2 means twice as wide as
     * tall.
     */
    float aspectRatio = 1f;
    int bitmapRotation = 0;
    float handleCornerRadius;
    float handleHalfWidth;
    float handleHalfHeight;
    /**
     * True while a drag that began inside the crop, away from the handles, is moving the whole
     * rectangle.
     */
    boolean moving = false;
    /**
     * Previous touch position, used to turn absolute touch positions into per-event deltas for
     * moveCrop.
     */
    float lastTouchX;
    float lastTouchY;

    /**
     * filename and sampleRatio matter only when bmp is null; otherwise the given bitmap and ratio
     * are used as they are.
     */
    public CropView(Context context, String filename, int viewWidth, int viewHeight, Bitmap bmp, int sampleRatio) {
        super(context);
        paddingLeft = inset;
        paddingTop = inset;
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStrokeWidth(3);
        gridPaint.setColor(Color.WHITE);
        activeGridPaint = new Paint(gridPaint);
        activeGridPaint.setStrokeWidth(4);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.WHITE);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        int min_dimension = Math.min(viewHeight, viewWidth);
        // Handles scale with the shorter screen side, for example 1080 / 15 = 72; an odd result
        // such as 73 is dropped to 72 so that inset is an exact half.
        handleSize = (int) ((float) min_dimension / 15f);
        if (handleSize % 2 == 1) {
            handleSize--;
        }
        // Half a handle on each side, so a handle centred on the image edge still fits inside the
        // view.
        inset = (int) ((float) handleSize / 2f);
        paddingLeft = inset;
        paddingTop = inset;
        touchRadius = (float) inset;
        minCropSize = min_dimension / 6f;
        handleHalfHeight = (float) min_dimension / 40f;
        handleHalfWidth = (float) min_dimension / 30f;
        handleCornerRadius = (float) min_dimension / 50f;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        if (bmp == null) {
            // One-element arrays act as out-parameters; the decoder's sample ratio and rotation
            // are read back from index 0 after the call.
            int[] sampleRatioArray = new int[1];
            int[] rotationArray = new int[1];
            bitmap = Google.decodeBitmap(filename, PathUtils.getStoragePath(context), sampleRatioArray, rotationArray);
            this.sampleRatio = sampleRatioArray[0];
            bitmapRotation = rotationArray[0];
        } else {
            bitmap = bmp;
            this.sampleRatio = sampleRatio;
        }
        // Vertical space kept free for the button row below the image (1.2 button heights) and for
        // the toolbar, so the image height budget is smaller than the screen height.
        float reservedBottom = 1.2f * context.getResources().getDimension(R.dimen.crop_button_size);
        float toolbarHeight = context.getResources().getDimension(R.dimen.toolbar_height);

        // The corner and edge points only exist when a bitmap was obtained. Without them onDraw
        // and onTouchEvent do nothing; the other methods need them.
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            // Fit factor for whichever side is tighter: a 2000-pixel-wide bitmap on a 1080-wide
            // view with handleSize 72 gives 1008 / 2000 = 0.504 across; if the height budget
            // allows more than that, 0.504 is used.
            displayScale = Math.min((float) (viewWidth - handleSize) / (float) bitmapWidth, (float) (viewHeight - handleSize - reservedBottom - toolbarHeight) / (float) bitmapHeight);
            bitmapMatrix = new Matrix();
            // Scale first, then translate, so bitmap pixel (0, 0) is drawn at (inset, inset),
            // where topLeft starts.
            bitmapMatrix.postScale(displayScale, displayScale);
            bitmapMatrix.postTranslate(inset, inset);
            // Rounded so that the crop box and the measured size land on whole pixels.
            scaledWidth = (float) Math.round((float) bitmapWidth * displayScale);
            scaledHeight = (float) Math.round((float) bitmapHeight * displayScale);
            origin = new PointF((float) paddingLeft, (float) paddingTop);
            // The crop starts out as the whole image.
            topLeft = new PointF((float) paddingLeft, (float) paddingTop);
            bottomLeft = new PointF((float) paddingLeft, (float) paddingTop + scaledHeight);
            topRight = new PointF((float) paddingLeft + scaledWidth, (float) paddingTop);
            bottomRight = new PointF((float) paddingLeft + scaledWidth, (float) paddingTop + scaledHeight);
            rightBound = (int) (scaledWidth + (float) paddingLeft);
            // paddingLeft and paddingTop both equal inset here, so this is the image's bottom
            // edge.
            bottomBound = (int) (scaledHeight + (float) paddingLeft);
            midLeft = new PointF((float) paddingLeft, (float) paddingTop + scaledHeight / 2f);
            midRight = new PointF(rightBound, (float) paddingTop + scaledHeight / 2f);
            midTop = new PointF((float) paddingLeft + scaledWidth / 2f, (float) paddingTop);
            midBottom = new PointF((float) paddingLeft + scaledWidth / 2f, (float) bottomBound);
            // The top and bottom bars are wide and flat; the left and right bars swap half width
            // and half height so they stand upright.
            topHandle = new RectF(midTop.x - handleHalfWidth, midTop.y - handleHalfHeight, midTop.x + handleHalfWidth, midTop.y + handleHalfHeight);
            bottomHandle = new RectF(midBottom.x - handleHalfWidth, midBottom.y - handleHalfHeight, midBottom.x + handleHalfWidth, midBottom.y + handleHalfHeight);
            leftHandle = new RectF(midLeft.x - handleHalfHeight, midLeft.y - handleHalfWidth, midLeft.x + handleHalfHeight, midLeft.y + handleHalfWidth);
            rightHandle = new RectF(midRight.x - handleHalfHeight, midRight.y - handleHalfWidth, midRight.x + handleHalfHeight, midRight.y + handleHalfWidth);
        }
    }

    /**
     * Resets the crop to the largest rectangle of aspectRatio that fits the image, centred along
     * the longer axis. Example: scaledWidth 1000, scaledHeight 500 and ratio 1 give 2 > 1, so the
     * crop spans the full height, is 500 wide and starts at inset + 250.
     */
    private void adjustToAspectRatio() {
        topLeft.x = (float) inset;
        topLeft.y = (float) inset;
        bottomLeft.x = (float) inset;
        topRight.y = (float) inset;

        // An image wider than the target ratio is limited by its height; otherwise it is limited
        // by its width and the crop is centred vertically.
        if (scaledWidth / scaledHeight > aspectRatio) {
            topLeft.x = bottomLeft.x = ((float) paddingLeft + (scaledWidth - (float) Math.round(scaledHeight * aspectRatio)) / 2f);
            bottomRight.y = bottomLeft.y = (float) bottomBound;
            topRight.x = bottomRight.x = topLeft.x + scaledHeight * aspectRatio;
        } else {
            topRight.y = topLeft.y = ((float) paddingTop + (scaledHeight - (float) Math.round(scaledWidth / aspectRatio)) / 2f);
            bottomLeft.y = bottomRight.y = topRight.y + scaledWidth / aspectRatio;
            topRight.x = bottomRight.x = (float) rightBound;
        }
        updateHandles();
    }

    /**
     * Tests the corners in the fixed order top-left, bottom-left, top-right, bottom-right and
     * returns the first within range, or null; the result is the live corner object itself, so the
     * identity checks in moveHandle work.
     */
    PointF findCornerAt(float x, float y) {
        if ((x - topLeft.x) * (x - topLeft.x) + (y - topLeft.y) * (y - topLeft.y) < touchRadius * touchRadius * touchRadiusFactor) {
            return topLeft;
        }
        if ((x - bottomLeft.x) * (x - bottomLeft.x) + (y - bottomLeft.y) * (y - bottomLeft.y) < touchRadius * touchRadius * touchRadiusFactor) {
            return bottomLeft;
        }
        if ((x - topRight.x) * (x - topRight.x) + (y - topRight.y) * (y - topRight.y) < touchRadius * touchRadius * touchRadiusFactor) {
            return topRight;
        }
        if ((x - bottomRight.x) * (x - bottomRight.x) + (y - bottomRight.y) * (y - bottomRight.y) < touchRadius * touchRadius * touchRadiusFactor) {
            return bottomRight;
        }
        return null;
    }

    /**
     * Recomputes the edge midpoints and bar rectangles from the corners; it must run after any
     * corner change, or drawing and hit tests use stale edges.
     */
    void updateHandles() {
        midRight.x = topRight.x;
        midLeft.x = topLeft.x;
        midTop.y = topLeft.y;
        midBottom.y = bottomLeft.y;
        midRight.y = midLeft.y = topLeft.y + (bottomLeft.y - topLeft.y) / 2f;
        midBottom.x = midTop.x = topLeft.x + (topRight.x - topLeft.x) / 2f;
        topHandle.set(midTop.x - handleHalfWidth, midTop.y - handleHalfHeight, midTop.x + handleHalfWidth, midTop.y + handleHalfHeight);
        bottomHandle.set(midBottom.x - handleHalfWidth, midBottom.y - handleHalfHeight, midBottom.x + handleHalfWidth, midBottom.y + handleHalfHeight);
        leftHandle.set(midLeft.x - handleHalfHeight, midLeft.y - handleHalfWidth, midLeft.x + handleHalfHeight, midLeft.y + handleHalfWidth);
        rightHandle.set(midRight.x - handleHalfHeight, midRight.y - handleHalfWidth, midRight.x + handleHalfHeight, midRight.y + handleHalfWidth);
    }

    /**
     * Moves a corner to (x, y) after clamping to the image; an edge handle first becomes a corner
     * with one coordinate pinned. In fixed-ratio modes y is rederived from x so width and height
     * change together: with ratio 2 and topLeft at (200, 200), dragging to x = 100 gives y = 150,
     * adding 100 across and 50 down. A move that would leave the crop smaller than minCropSize in
     * either direction is dropped whole.
     */
    void moveHandle(PointF handle, float x, float y) {
        if (x < (float) paddingLeft) {
            x = (float) paddingLeft;
        }
        if (x > (float) rightBound) {
            x = (float) rightBound;
        }

        // paddingLeft equals paddingTop, so this is the top edge of the image.
        if (y < (float) paddingLeft) {
            y = (float) paddingLeft;
        }
        if (y > (float) bottomBound) {
            y = (float) bottomBound;
        }

        // edge handles move the neighbouring corner along a single axis
        if (handle == midLeft) {
            handle = topLeft;
            y = topLeft.y;
        } else if (handle == midTop) {
            handle = topLeft;
            x = topLeft.x;
        } else if (handle == midRight) {
            handle = bottomRight;
            y = bottomRight.y;
        } else if (handle == midBottom) {
            handle = bottomRight;
            x = bottomRight.x;
        }

        if (handle == topLeft) {
            if (mode != 0) {
                y = topLeft.y + (x - topLeft.x) / aspectRatio;
                // When following the ratio would push the top above the image, the top is pinned
                // to the image and x is recomputed so the width equals the remaining height times
                // aspectRatio.
                if (y < (float) paddingLeft) {
                    y = (float) paddingTop;
                    x = topRight.x - (bottomLeft.y - (float) paddingTop) * aspectRatio;
                }
            }
            // Both conditions keep at least minCropSize between opposite edges; otherwise nothing
            // changes and the handles are not refreshed.
            if (x <= topRight.x - minCropSize && y <= bottomLeft.y - minCropSize) {
                topLeft.x = bottomLeft.x = midLeft.x = x;
                topRight.y = topLeft.y = midTop.y = y;
            } else return;
        } else if (handle == bottomLeft) {
            if (mode != 0) {
                // Moving this corner left makes the crop taller downward, mirroring the top-left
                // rule.
                y = bottomLeft.y + (bottomLeft.x - x) / aspectRatio;
                if (y > (float) bottomBound) {
                    y = (float) bottomBound;
                    x = bottomRight.x - aspectRatio * ((float) bottomBound - topLeft.y);
                }
            }
            if (x <= bottomRight.x - minCropSize && y >= topLeft.y + minCropSize) {
                bottomLeft.x = topLeft.x = midLeft.x = x;
                bottomRight.y = bottomLeft.y = midBottom.y = y;
            } else return;
        } else if (handle == topRight) {
            if (mode != 0) {
                // Moving this corner right raises the top edge by the width gained divided by the
                // ratio.
                y = topRight.y + (topRight.x - x) / aspectRatio;
                if (y < (float) paddingTop) {
                    y = (float) paddingTop;
                    x = topLeft.x + ((float) bottomRight.y - (float) paddingTop) * aspectRatio;
                }
            }
            if (x >= topLeft.x + minCropSize && y <= bottomRight.y - minCropSize) {
                topRight.x = bottomRight.x = midRight.x = x;
                topLeft.y = topRight.y = midTop.y = y;
            } else return;
        } else if (handle == bottomRight) {
            if (mode != 0) {
                // Moving this corner right lowers the bottom edge by the width gained divided by
                // the ratio.
                y = bottomRight.y + (x - bottomRight.x) / aspectRatio;
                if (y > (float) bottomBound) {
                    y = (float) bottomBound;
                    x = bottomLeft.x + aspectRatio * ((float) bottomBound - topRight.y);
                }
            }
            if (x >= bottomLeft.x + minCropSize && y >= topRight.y + minCropSize) {
                bottomRight.x = topRight.x = midRight.x = x;
                bottomLeft.y = bottomRight.y = midBottom.y = y;
            } else return;
        }
        // Reached after an accepted move, or with a handle that matches no branch, such as null,
        // where only the refresh happens.
        updateHandles();
    }

    /**
     * Same distance test as findCornerAt, applied to the edge centres in the order left, top,
     * right, bottom.
     */
    PointF findMidHandleAt(float x, float y) {
        if ((x - midLeft.x) * (x - midLeft.x) + (y - midLeft.y) * (y - midLeft.y) < touchRadius * touchRadius * touchRadiusFactor) {
            return midLeft;
        }
        if ((x - midTop.x) * (x - midTop.x) + (y - midTop.y) * (y - midTop.y) < touchRadius * touchRadius * touchRadiusFactor) {
            return midTop;
        }
        if ((x - midRight.x) * (x - midRight.x) + (y - midRight.y) * (y - midRight.y) < touchRadius * touchRadius * touchRadiusFactor) {
            return midRight;
        }
        if ((x - midBottom.x) * (x - midBottom.x) + (y - midBottom.y) * (y - midBottom.y) < touchRadius * touchRadius * touchRadiusFactor) {
            return midBottom;
        }
        return null;
    }

    /**
     * The bounds are strict, so a touch exactly on an edge does not count as inside.
     */
    boolean isInsideCrop(float x, float y) {
        if (x <= topLeft.x || x >= bottomRight.x) {
            return false;
        }
        if (y <= topLeft.y || y >= bottomRight.y) {
            return false;
        }
        return true;
    }

    /**
     * Shifts all four corners by the same delta, first shrinking dx and dy so no edge passes the
     * image bounds; the crop size never changes. Example: with inset 36 and topLeft.x at 40, dx =
     * −10 becomes −4.
     */
    void moveCrop(float dx, float dy) {
        if (topLeft.x + dx < (float) paddingLeft) {
            dx = (float) paddingLeft - topLeft.x;
        }
        if (topLeft.y + dy < (float) paddingLeft) {
            dy = (float) paddingLeft - topLeft.y;
        }
        if (bottomRight.x + dx > (float) rightBound) {
            dx = (float) rightBound - bottomRight.x;
        }
        if (bottomRight.y + dy > (float) bottomBound) {
            dy = (float) bottomBound - bottomRight.y;
        }
        topLeft.x += dx;
        topLeft.y += dy;
        bottomLeft.x += dx;
        bottomLeft.y += dy;
        topRight.x += dx;
        topRight.y += dy;
        bottomRight.x += dx;
        bottomRight.y += dy;
        updateHandles();
    }

    /**
     * Undoes the display offset and scale, then multiplies by sampleRatio: topLeft.y = 136 with
     * inset 36, displayScale 0.5 and sampleRatio 2 gives round(200) × 2 = 400. Negative results
     * become 0.
     */
    public int getTopPos() {
        int top = Math.round((topLeft.y - (float) paddingTop) / displayScale) * sampleRatio;
        if (top < 0)
            return 0;
        else
            return top;
    }

    /**
     * Same conversion on the x axis, from topLeft.
     */
    public int getLeftPos() {
        int left = Math.round((topLeft.x - (float) paddingLeft) / displayScale) * sampleRatio;
        if (left < 0)
            return 0;
        else
            return left;
    }

    /**
     * Bottom edge from bottomRight, converted the same way.
     */
    public int getBottomPos() {
        int bottom = Math.round((bottomRight.y - (float) paddingTop) / displayScale) * sampleRatio;
        if (bottom < 0)
            return 0;
        else
            return bottom;
    }

    /**
     * Right edge from bottomRight, converted the same way.
     */
    public int getRightPos() {
        int right = Math.round((bottomRight.x - (float) paddingLeft) / displayScale) * sampleRatio;
        if (right < 0)
            return 0;
        else
            return right;
    }


    /**
     * Draws the image, a dark veil over the parts outside the crop, a three-by-three grid, the
     * corner circles and, in free mode only, the edge bars, matching where findMidHandleAt is
     * consulted.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, bitmapMatrix, bitmapPaint);
        }
        if (topLeft == null) {
            return;
        }
        // An offscreen layer limited to the image area, so the veil and the hole punched below
        // affect only this layer and not the bitmap under it until the restore.
        int saveCount = canvas.saveLayer((float) paddingLeft, (float) paddingTop, (float) rightBound, (float) bottomBound, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // Semi-transparent black over the whole layer.
        canvas.drawColor(0x95000000);
        // clearPaint uses DST_OUT, which removes the veil where the crop rectangle is drawn,
        // leaving the image there at full brightness.
        canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, clearPaint);
        // Composites the layer over the bitmap.
        canvas.restoreToCount(saveCount);
        float x = topLeft.x;
        float y = topLeft.y;
        float dx = (topRight.x - topLeft.x) / 3f;
        float dy = (bottomLeft.y - topLeft.y) / 3f;
        // Four lines per axis at steps of one third: i = 0 and 3 are the crop border in the
        // thicker paint, i = 1 and 2 are the thirds.
        for (int i = 0; i < 4; i++) {
            if (i == 0 || i == 3) {
                canvas.drawLine(x, topLeft.y, x, bottomLeft.y, activeGridPaint);
                canvas.drawLine(topLeft.x, y, topRight.x, y, activeGridPaint);
            } else {
                canvas.drawLine(x, topLeft.y, x, bottomLeft.y, gridPaint);
                canvas.drawLine(topLeft.x, y, topRight.x, y, gridPaint);
            }
            x += dx;
            y += dy;
        }
        canvas.drawCircle(topLeft.x, topLeft.y, touchRadius, handlePaint);
        canvas.drawCircle(bottomLeft.x, bottomLeft.y, touchRadius, handlePaint);
        canvas.drawCircle(topRight.x, topRight.y, touchRadius, handlePaint);
        canvas.drawCircle(bottomRight.x, bottomRight.y, touchRadius, handlePaint);
        // The edge bars appear only in free mode, where they can be dragged.
        if (mode == 0) {
            canvas.drawRoundRect(leftHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(topHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(rightHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(bottomHandle, handleCornerRadius, handleCornerRadius, handlePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reports the scaled image plus one handleSize, which is an inset margin on each side,
        // overriding the size from super.
        setMeasuredDimension(Math.round((float) bitmapWidth * displayScale) + handleSize, Math.round((float) bitmapHeight * displayScale) + handleSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without corner points no bitmap was loaded; returning false declines the touch.
        if (topLeft == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        moved = false;
        switch (event.getAction()) {
            // Corners take priority over edges and edges over the interior; an interior touch
            // records its start for moveCrop, while a touch outside the crop sets moving to false.
            case MotionEvent.ACTION_DOWN:
                activeHandle = findCornerAt(x, y);
                if (activeHandle == null) {
                    if (mode == 0) activeHandle = findMidHandleAt(x, y);

                    if (activeHandle == null) {
                        moving = isInsideCrop(x, y);
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ending a handle drag needs no last move, because the handle already followed
                // each ACTION_MOVE.
                if (activeHandle != null) {
                    moving = false;
                    break;
                }
                moving = false;
                // without an active handle, the up event is handled like a move
            case MotionEvent.ACTION_MOVE:
                // A null handle with moving false reaches moveHandle with null, which only
                // refreshes the handles.
                if (activeHandle != null || !moving) {
                    moved = true;
                    moveHandle(activeHandle, x, y);
                } else {
                    moveCrop(x - lastTouchX, y - lastTouchY);
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
        }
        // Redraws after every event, whatever changed.
        postInvalidate();
        // Returning true keeps the following move and up events coming to this view.
        return true;
    }

    /**
     * Mode 1 is a fixed 1:1 crop, while mode 0 is free and uses ratio 1 only as a placeholder.
     */
    public void setMode(int mode) {
        // Out-of-range values keep the current mode, and its ratio is reapplied below.
        if (mode >= 0 && mode < 11) {
            this.mode = mode;
        }
        if (this.mode == 0) {
            aspectRatio = 1f;
        }
        if (this.mode == 0) {
            aspectRatio = 1f;
        } else if (this.mode == 1) {
            aspectRatio = 1f;
        } else if (this.mode == 2) {
            aspectRatio = 2f;
        } else if (this.mode == 3) {
            aspectRatio = 0.5f;
        } else if (this.mode == 4) {
            aspectRatio = 3f / 2f;
        } else if (this.mode == 5) {
            aspectRatio = 2f / 3f;
        } else if (this.mode == 6) {
            aspectRatio = 4f / 3f;
        } else if (this.mode == 7) {
            aspectRatio = 3f / 4f;
        } else if (this.mode == 8) {
            aspectRatio = 4f / 5f;
        } else if (this.mode == 9) {
            aspectRatio = 5f / 7f;
        } else if (this.mode == 10) {
            aspectRatio = 16f / 9f;
        }
        // A fixed-ratio mode always resets the crop to the largest centred rectangle of that
        // ratio, replacing the user's rectangle; switching to free mode keeps the current
        // rectangle.
        if (this.mode != 0) {
            adjustToAspectRatio();
        }
        postInvalidate();
    }
}
