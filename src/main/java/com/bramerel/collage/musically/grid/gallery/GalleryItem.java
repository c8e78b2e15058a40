/*
 * Represents a collection entry that can travel in a Parcel and decode its own photo. Decoding
 * reads the file at path, sampled down for thumbnails, and turns the result by the stored
 * orientation in degrees. Entries made through the shorter constructor carry no path.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the collection: a photo (with its file path) or a folder (a MediaStore bucket with
 * its cover photo's id). Photos are decoded from their file and turned upright by their
 * orientation.
 */
public class GalleryItem implements Parcelable {
    final String name;
    final int count;
    final boolean isFolder;
    final long id;
    final int orientation;
    final String path;

    public GalleryItem(Context context, String name, int count, boolean isFolder, long coverId, int orientation) {
        // Entries built this way have a null path, so loadBitmap returns null for them.
        this(context, name, count, isFolder, coverId, orientation, null);
    }

    /**
     * The context is not stored.
     */
    public GalleryItem(Context context, String name, int count, boolean isFolder, long id, int orientation, String path) {
        this.name = name;
        this.count = count;
        this.isFolder = isFolder;
        this.id = id;
        this.orientation = orientation;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnailSource() {
        return path;
    }

    /**
     * Decodes the photo sampled down by powers of two until its longer side is about size px.
     */
    public Bitmap loadThumbnail(int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Keeps halving while the next halving would still be at least size; e.g. 4000 px with
        // size 300: 2000, 1000 and 500 are >= 300 but 250 is not, so the sample is 8 and the
        // longer side decodes to 500.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return rotate(BitmapFactory.decodeFile(path, options));
    }

    public Bitmap loadBitmap() {
        return path == null ? null : rotate(BitmapFactory.decodeFile(path));
    }

    private Bitmap rotate(Bitmap bitmap) {
        // Any multiple of 360 skips building a second bitmap.
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // A 90 or 270 turn swaps width and height; filtering smooths the turned pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the read order in CREATOR.
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeInt(isFolder ? 1 : 0);
        dest.writeLong(id);
        dest.writeInt(orientation);
        dest.writeString(path);
    }

    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel in) {
            // Reads in writeToParcel's order, which Java's left-to-right argument evaluation
            // keeps; the item is rebuilt without a Context.
            return new GalleryItem(null, in.readString(), in.readInt(), in.readInt() == 1, in.readLong(), in.readInt(), in.readString());
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };
}
