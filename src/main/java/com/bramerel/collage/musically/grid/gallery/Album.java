/*
 * Mutable holder with package-level fields. The three per-photo lists must grow together so that
 * one index names the same photo in each, and items holds the built entries.
 */
package com.bramerel.collage.musically.grid.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * One MediaStore bucket: its photos' ids, orientations and paths, index for index.
 */
public class Album {
    int bucketId;
    String name;
    long coverId;
    List<Long> imageIds = new ArrayList<>();
    List<Integer> orientations = new ArrayList<>();
    List<String> paths = new ArrayList<>();
    List<GalleryItem> items = new ArrayList<>();
}
