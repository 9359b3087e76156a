/*
 * Runs the webcam key end to end: sdkCallFunc starts WebcamActivity, Robolectric builds that
 * activity from the intent, and the test answers its camera or picker request. javax.imageio then
 * checks the saved file's real format, and ShadowGameHelper.calls holds the Lua call. Mode 1 takes
 * a camera photo, 2 and 4 open the picker, and 5 is refused.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.cocos2dx.lib.Cocos2dxStart;
import org.cocos2dx.lib.ShadowGameHelper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
public class WebcamActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameActivity activity;

    @Before
    public void start() {
        activity = Cocos2dxStart.launch();
    }

    /** Asks for a photo in that mode and answers the camera's or picker's request with the result. */
    private WebcamActivity photo(int mode, String path, String expectedAction, int resultCode, Intent result) {
        // The mode goes in the third argument and the Lua callback name in the fifth.
        GameHelper.sdkCallFunc("webcam", path, mode, 0, "onPhoto");
        // setup runs onCreate with no saved state, so the activity issues its request straight
        // away.
        WebcamActivity webcam = Robolectric.buildActivity(WebcamActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(webcam).getNextStartedActivityForResult();
        assertEquals(expectedAction, request.intent.getAction());
        // receiveResult hands the answer to onActivityResult, as the camera or picker would.
        shadowOf(webcam).receiveResult(request.intent, resultCode, result);
        return webcam;
    }

    /** The format the file decodes as, with the JVM's own image readers. */
    private static String format(File file) throws IOException {
        // Decoding the full image confirms the 4 × 4 bitmap was written out whole.
        assertEquals(4, ImageIO.read(file).getWidth());
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            // The first reader's format name comes from the file's bytes, whatever its extension
            // says.
            return ImageIO.getImageReaders(in).next().getFormatName().toLowerCase();
        }
    }

    @Test
    public void cameraPhotoIsSavedAsPng() throws IOException {
        File file = new File(folder.getRoot(), "photo.png");
        // The camera returns its photo as a Bitmap under the "data" extra.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        WebcamActivity webcam = photo(1, file.getPath(), MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, data);
        assertEquals("png", format(file));
        assertEquals(List.of("onPhoto(0, " + file.getPath() + ")"), ShadowGameHelper.calls);
        assertTrue(webcam.isFinishing());
    }

    @Test
    public void galleryPhotoIsSavedAsJpg() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // The picker's URI serves PNG bytes, so a jpeg result shows the activity re-encoded the
        // image.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        File file = new File(folder.getRoot(), "photo.jpg");
        photo(4, file.getPath(), Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("jpeg", format(file));
        assertEquals(List.of("onPhoto(0, " + file.getPath() + ")"), ShadowGameHelper.calls);
    }

    @Test
    public void cancelledPickTellsLuaErrOne() {
        // A cancelled pick writes nothing, so this path is never opened.
        WebcamActivity webcam = photo(2, "unused.png", Intent.ACTION_PICK, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("onPhoto(1, )"), ShadowGameHelper.calls);
        assertTrue(webcam.isFinishing());
    }

    @Test
    public void webcamOutsideOneToFourStartsNothing() {
        // Modes outside 1 to 4 return -1 without starting any activity.
        assertEquals(-1, GameHelper.sdkCallFunc("webcam", "p.png", 5, 0, "onPhoto"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
