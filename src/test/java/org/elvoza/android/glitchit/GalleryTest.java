/*
 * Checks the gallery grid against JPEGs written to the camera folder with
 * PictureViewerActivityTest.MakeJpeg. The grid holds one cell per file, ordered newest first, and
 * tapping a cell starts the editor with that file and the gallery flag set; with no files the grid
 * is empty.
 */
package org.elvoza.android.glitchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import java.io.File;

import org.elvoza.android.glitchit.ui.ImageGridViewActivity;
import org.elvoza.android.glitchit.ui.PictureViewerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    @Test
    public void gridShowsTheCameraPhotosNewestFirstAndOpensTheTappedOne() throws Exception {
        String[] names = {"old.jpg", "middle.jpg", "new.jpg"};
        for (int i = 0; i < names.length; i++) {
            // Modified times of 1,000,000, 2,000,000 and 3,000,000 ms make new.jpg the newest, so
            // the expected order is new, middle, old.
            PictureViewerActivityTest.MakeJpeg(names[i]).setLastModified(1000000L * (i + 1));
        }
        ImageGridViewActivity gallery = Robolectric.setupActivity(ImageGridViewActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.image_grid);
        assertEquals(3, grid.getAdapter().getCount());

        // Under that order, position 1 is middle.jpg.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PictureViewerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("middle.jpg", ((File) editor.getSerializableExtra("ImageFileLocation")).getName());
        // This is the same flag StartEditor sets from fromGrid; true marks an image picked in the
        // gallery.
        assertTrue(editor.getBundleExtra("PurchaseArguments").getBoolean("ImageLoading"));
    }

    @Test
    public void emptyFolderGivesAnEmptyGrid() {
        ImageGridViewActivity gallery = Robolectric.setupActivity(ImageGridViewActivity.class);
        assertEquals(0, ((GridView) gallery.findViewById(R.id.image_grid)).getAdapter().getCount());
    }
}
