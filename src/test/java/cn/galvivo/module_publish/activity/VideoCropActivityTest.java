/*
 * Robolectric tests showing that VideoCropActivity finishes itself when it cannot use the video
 * named by its "videofilepath" extra. In one test that extra names a file whose bytes are not a
 * video, with bounds of 3 to 60 set on the shared MediaSingleInstance. In the other the extra is
 * missing.
 */
package cn.galvivo.module_publish.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import cn.galvivo.module_publish.model.bean.MediaSingleInstance;
import cn.galvivo.pgcvideomaker.TestMyApplication;

/** The trim screen refuses a video it can't read as long as the page's minimum duration. */
@RunWith(RobolectricTestRunner.class)
public class VideoCropActivityTest {

    @Test
    public void unreadableVideoClosesTheTrimScreen() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.mp4");
        // The file's bytes are plain text; only its name ends in .mp4.
        Files.write(broken.toPath(), "not a video".getBytes("UTF-8"));
        // Singleton fields, so these values stay in place for later code in the same run.
        MediaSingleInstance.INSTANCE.minVideoDuration = 3;
        MediaSingleInstance.INSTANCE.maxVideoDuration = 60;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCropActivity.class);
        intent.putExtra("videofilepath", broken.getPath());

        VideoCropActivity activity = Robolectric.buildActivity(VideoCropActivity.class, intent).setup().get();
        // For a file that exists, finishing can come after setup, so the test waits for
        // isFinishing.
        TestMyApplication.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
    }

    /** Opened with no video, the trim screen closes. */
    @Test
    public void noVideoClosesTheTrimScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCropActivity.class);
        VideoCropActivity activity = Robolectric.buildActivity(VideoCropActivity.class, intent).setup().get();
        // No wait is needed here: with no path, the activity is already finishing when setup
        // returns.
        assertTrue(activity.isFinishing());
    }
}
