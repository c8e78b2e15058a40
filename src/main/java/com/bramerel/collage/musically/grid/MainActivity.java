/*
 * Keeps one working photo, decoded from the launching intent's data URI into a mutable ARGB_8888
 * bitmap, and shows it in the main ImageView. Each button builds a new screen fragment, hooks its
 * callbacks back into this activity and swaps it into the main container under one shared tag, so
 * at most one screen is open and currentScreen finds it. Apply callbacks hand a new bitmap to
 * showPhoto, which replaces the photo and enables or disables the editing buttons to match. Every
 * apply and cancel path ends in closeScreen.
 */
package com.bramerel.collage.musically.grid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.gallery.CollectionFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFilterFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectParameters;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;

import java.io.InputStream;

import kawaii.anime.face.maker.cute.camera.filter.R;

/**
 * The start: shows the photo the app was opened with, and opens the collection, crop, effect and
 * sticker screens over it, one at a time.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Every screen is added under this tag, and replace() removes the previous one, so a lookup by
     * it returns the open screen or null.
     */
    static final String SCREEN_TAG = "screen";
    /**
     * Null when nothing was loaded. The crop, effects and sticker paths all read it, so their
     * buttons stay disabled while it is null.
     */
    Bitmap photo;
    ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        photoView = (ImageView) findViewById(R.id.main_photo);
        Uri uri = getIntent().getData();
        if (uri != null) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                Bitmap decoded = BitmapFactory.decodeStream(in);
                if (decoded != null) {
                    // The copy is mutable and ARGB_8888, whatever config the decoder chose.
                    photo = decoded.copy(Bitmap.Config.ARGB_8888, true);
                }
            } catch (Exception e) {
                // Any failure opening or reading the stream ends with no photo, which the check
                // below reports.
                photo = null;
            }
            if (photo == null) {
                Toast.makeText(this, R.string.exception_load_bitmap, Toast.LENGTH_SHORT).show();
            }
        }
        findViewById(R.id.main_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCollection();
            }
        });
        findViewById(R.id.main_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCrop();
            }
        });
        findViewById(R.id.main_effects).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEffects();
            }
        });
        findViewById(R.id.main_stickers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStickers();
            }
        });
        // Runs even with no photo, so the editing buttons start disabled.
        showPhoto(photo);
    }

    void showPhoto(Bitmap bitmap) {
        photo = bitmap;
        photoView.setImageBitmap(photo);
        findViewById(R.id.main_crop).setEnabled(photo != null);
        findViewById(R.id.main_effects).setEnabled(photo != null);
        findViewById(R.id.main_stickers).setEnabled(photo != null);
    }

    Fragment currentScreen() {
        return getSupportFragmentManager().findFragmentByTag(SCREEN_TAG);
    }

    void open(Fragment screen) {
        // commit() alone is asynchronous. The next line runs it at once so the screen is in place
        // before open returns, which openEffects relies on when it calls applyPreview right after.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, screen, SCREEN_TAG).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    void closeScreen() {
        Fragment screen = currentScreen();
        if (screen != null) {
            // commitAllowingStateLoss lets a close go through even after the activity's state was
            // saved; that removal is then not part of the saved state.
            getSupportFragmentManager().beginTransaction().remove(screen).commitAllowingStateLoss();
        }
    }

    void openCollection() {
        CollectionFragment collection = new CollectionFragment();
        collection.setListener(new CollectionFragment.DismissListener() {
            @Override
            public void onDismiss() {
                closeScreen();
            }
        });
        open(collection);
    }

    void openCrop() {
        CropFragment crop = new CropFragment();
        crop.setBitmap(photo);
        crop.setCropListener(new CropFragment.CropListener() {
            @Override
            public void onCropApplied(int left, int top, int right, int bottom) {
                // Only right and bottom are clamped to the photo; e.g. right 1100 on a
                // 1000-px-wide photo becomes 1000, so the new width is 1000 - left.
                right = Math.min(right, photo.getWidth());
                bottom = Math.min(bottom, photo.getHeight());
                // An empty or inverted box keeps the old photo, but the screen still closes.
                if (right > left && bottom > top) {
                    // createBitmap can hand back the source or an immutable bitmap, so the region
                    // is copied to keep the photo mutable.
                    showPhoto(Bitmap.createBitmap(photo, left, top, right - left, bottom - top).copy(Bitmap.Config.ARGB_8888, true));
                }
                closeScreen();
            }

            @Override
            public void onCropCancelled() {
                closeScreen();
            }
        });
        open(crop);
    }

    void openEffects() {
        EffectFilterFragment effects = new EffectFilterFragment();
        effects.setApplyListener(new EffectFilterFragment.ApplyListener() {
            @Override
            public void onApply(Bitmap bitmap, EffectParameters params) {
                // Copied, so the photo does not share the bitmap object the effect screen passed
                // back.
                showPhoto(bitmap.copy(Bitmap.Config.ARGB_8888, true));
                closeScreen();
            }

            @Override
            public void onCancel() {
                closeScreen();
            }
        });
        open(effects);
        // Called after open() so the screen has already been added; the preview starts from the
        // current photo with null parameters.
        effects.applyPreview(photo, null);
    }

    void openStickers() {
        StickerGalleryFragment stickers = new StickerGalleryFragment();
        stickers.setCallback(new StickerGalleryFragment.StickerSelectionCallback() {
            @Override
            public void onStickersChosen(StickerItem[] stickerItems) {
                // An empty choice leaves the photo as it is and keeps drawStickers from dividing
                // by zero.
                if (stickerItems.length > 0) {
                    showPhoto(drawStickers(stickerItems));
                }
                closeScreen();
            }

            // Clearing the choice neither changes the photo nor closes the screen.
            @Override
            public void onCleared() {
            }
        });
        open(stickers);
    }

    /**
     * Draws the stickers side by side along the photo's bottom edge, each in an equal square.
     */
    Bitmap drawStickers(StickerItem[] stickerItems) {
        // Draws on a copy, so the photo is untouched until showPhoto takes the result.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Square side is the width shared evenly, capped at a third of the height; e.g. a 1200x900
        // photo with 4 stickers gives min(300, 300) = 300, and with 2 stickers min(600, 300) =
        // 300, leaving the right half of the strip empty.
        int size = Math.min(result.getWidth() / stickerItems.length, result.getHeight() / 3);
        for (int i = 0; i < stickerItems.length; i++) {
            Bitmap sticker = BitmapFactory.decodeResource(getResources(), stickerItems[i].resourceId);
            int top = result.getHeight() - size;
            // A null source rect scales the whole sticker into its square.
            canvas.drawBitmap(sticker, null, new Rect(i * size, top, (i + 1) * size, top + size), null);
            // Each sticker is freed right after drawing, so only one decoded sticker is held at a
            // time.
            sticker.recycle();
        }
        return result;
    }

    /**
     * The effect editor's layouts call this from their buttons' android:onClick.
     */
    public void myClickHandler(View view) {
        // Clicks only reach an open effect screen; with any other screen, or none, they do
        // nothing.
        Fragment screen = currentScreen();
        if (screen instanceof EffectFilterFragment) {
            ((EffectFilterFragment) screen).myClickHandler(view);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment screen = currentScreen();
        // The collection and effect screens get the press first; a true result means they handled
        // it and nothing closes.
        if (screen instanceof CollectionFragment && ((CollectionFragment) screen).onBackPressed()) {
            return;
        }
        if (screen instanceof EffectFilterFragment && ((EffectFilterFragment) screen).refreshHeader()) {
            return;
        }
        // An open screen closes as its Cancel does, leaving the photo as it was; the app closes
        // only from the start screen.
        if (screen instanceof CropFragment) {
            ((CropFragment) screen).onCancelPressed();
        } else if (screen != null) {
            closeScreen();
        } else {
            super.onBackPressed();
        }
    }
}
