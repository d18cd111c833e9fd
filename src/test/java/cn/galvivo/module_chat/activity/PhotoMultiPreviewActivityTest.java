/*
 * Checks that a photo served over HTTP and shown in PhotoMultiPreviewActivity can be saved through
 * its long-press dialog. A PNG written under target is fetched from TestMyApplication.server at
 * /files/feedback.png. The test launches through showActivity, builds the activity from the
 * started intent, long-presses the first page and picks local_photo. It then waits for the saved
 * toast, compares the bytes of the gallery copy and checks for the media-scan broadcast. Native
 * graphics mode makes the Bitmap encoding and decoding run for real.
 */
package cn.galvivo.module_chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import app.util.StoragePaths;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.R;

/** A feedback photo opened in the preview is saved to the gallery from its long-press sheet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMultiPreviewActivityTest {

    @Test
    public void longPressSavesTheServersPhoto() throws Exception {
        // mkdirs creates the folder on a first run, so the PNG can be written before the URL below
        // asks for it.
        File served = new File("target/standin-files/feedback.png");
        served.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(served)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Application app = RuntimeEnvironment.getApplication();
        // showActivity only starts an intent, and the activity is built from it next. The list
        // holds a single URL, and the index argument is 0.
        PhotoMultiPreviewActivity.showActivity(app, new ArrayList<>(Collections.singletonList(TestMyApplication.server.getBaseUrl() + "/files/feedback.png")),
                false, false, 0, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        PhotoMultiPreviewActivity activity = Robolectric.buildActivity(PhotoMultiPreviewActivity.class, started).setup().get();

        ViewPager pager = activity.findViewById(R.id.vp_pics);
        pager.getChildAt(0).findViewById(R.id.photo_view).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.local_photo).performClick();
        TestMyApplication.waitFor(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));

        // Only .jpg files count, and exactly one must exist; equal bytes show that the served file
        // was copied unchanged even though the name ends in .jpg.
        File[] saved = new File(StoragePaths.cameraDir).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(saved[0].toPath()));
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
