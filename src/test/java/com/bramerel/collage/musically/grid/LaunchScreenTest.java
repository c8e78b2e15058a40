/*
 * Launches through TestSupport.launch, draws the decor view into a bitmap of its laid-out size,
 * and writes that bitmap as a PNG. It then checks that the file is not empty and that any named
 * photo was loaded.
 */
package com.bramerel.collage.musically.grid;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: launches MainActivity as the launcher does, or on the image file
 * named by -Dphoto=..., and saves the screen it shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {
    @Test
    public void launchAndSaveTheScreen() throws Exception {
        // An empty default means no photo, so launch gets null and sends an edit intent without
        // data.
        String photo = System.getProperty("photo", "");
        MainActivity activity = TestSupport.launch(photo.isEmpty() ? null : new File(photo));
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
        // Holds when no photo was named, or when the named file ended up in activity.photo.
        assertTrue(photo.isEmpty() || activity.photo != null);
    }
}
