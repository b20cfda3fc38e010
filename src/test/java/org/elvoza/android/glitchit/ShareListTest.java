/*
 * Tests the share list that slides in from the right edge of the editor. OpenList taps the share
 * button and Click taps a row, each then idling the main looper for a second so animations and
 * posted work finish. Row 4 saves, row 3 sends the saved image, and row 1 opens a web page. A
 * camera capture is saved over its own file, a gallery pick is saved to a new one, and without a
 * glitched photo nothing is saved or sent.
 */
package org.elvoza.android.glitchit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.elvoza.android.glitchit.ui.PictureViewerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareListTest {

    static void Click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static void OpenList(PictureViewerActivity editor) {
        editor.findViewById(R.id.share_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void listSavesAndSharesTheGlitchedPhoto() throws Exception {
        File jpeg = PictureViewerActivityTest.MakeJpeg("capture.jpg");
        byte[] captured = Files.readAllBytes(jpeg.toPath());
        PictureViewerActivity editor = PictureViewerActivityTest.StartEditor(jpeg, false).get();
        PictureViewerActivityTest.WaitForGlitched(editor, jpeg);
        ListView list = (ListView) editor.findViewById(R.id.social_media_lists);
        int screenWidth = editor.getResources().getDisplayMetrics().widthPixels;
        // 100 dp, turned into pixels by the screen density, is taken as the list's width.
        float listWidth = 100 * editor.getResources().getDisplayMetrics().density;
        // When closed, the list's left edge sits at the screen width, just out of view.
        assertEquals(screenWidth, list.getX(), 1f);
        assertEquals(R.drawable.share_twitter, shadowOf(((ImageView) list.getAdapter().getView(1, null, list))
                .getDrawable()).getCreatedFromResId());

        OpenList(editor);
        // When opened, it moves left by its width; at density 1 that is 100 px.
        assertEquals(screenWidth - listWidth, list.getX(), 1f);
        Click(list, 4);
        assertEquals("Image saved.", ShadowToast.getTextOfLatestToast());
        // Saving also slides the list back out.
        assertEquals(screenWidth, list.getX(), 1f);
        // A camera capture is saved over itself, glitched.
        byte[] saved = Files.readAllBytes(jpeg.toPath());
        assertFalse(Arrays.equals(captured, saved));
        // FF D8 is the JPEG start-of-image marker, so the saved file is still a JPEG.
        assertTrue(saved[0] == (byte) 0xFF && saved[1] == (byte) 0xD8);

        OpenList(editor);
        Click(list, 3);
        Intent send = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(editor.getString(R.string.sharing_msg_text), send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream Uri's path is read as a file path.
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // After a click the next save goes to a new file, written before it is shared.
        assertNotEquals(jpeg, shared);
        assertEquals((byte) 0xFF, Files.readAllBytes(shared.toPath())[0]);

        OpenList(editor);
        Click(list, 1);
        Intent web = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("twitter.com", web.getData().getHost());
    }

    @Test
    public void aGalleryPickIsSavedToANewFile() throws Exception {
        File picked = PictureViewerActivityTest.MakeJpeg("picked.jpg");
        byte[] original = Files.readAllBytes(picked.toPath());
        PictureViewerActivity editor = PictureViewerActivityTest.StartEditor(picked, true).get();
        PictureViewerActivityTest.WaitForGlitched(editor, picked);
        OpenList(editor);
        Click((ListView) editor.findViewById(R.id.social_media_lists), 4);
        // The picked file stays byte for byte as it was.
        assertArrayEquals(original, Files.readAllBytes(picked.toPath()));
        // The folder then holds exactly two files: the pick and the new save.
        assertEquals(2, picked.getParentFile().listFiles().length);
    }

    @Test
    public void nothingIsSharedBeforeThereIsAGlitchedPhoto() {
        PictureViewerActivity editor = Robolectric.setupActivity(PictureViewerActivity.class);
        OpenList(editor);
        Click((ListView) editor.findViewById(R.id.social_media_lists), 3);
        // Without a glitched photo, the list shows the failure toast and starts no activity.
        assertEquals("Image not saved.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
