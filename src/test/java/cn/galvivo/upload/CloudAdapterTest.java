/*
 * Writes a small file to the app cache and uploads it through CloudAdapter to the oss storage,
 * with a callback that records the result. It then checks what that callback reported and the
 * bytes that TestMyApplication.server holds under the upload's key.
 */
package cn.galvivo.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import cn.galvivo.pgcvideomaker.TestMyApplication;

@RunWith(RobolectricTestRunner.class)
public class CloudAdapterTest {

    /**
     * Each callback overwrites outcome with one string, so the test can wait for it to become
     * non-null and then compare it. onProgress leaves it untouched, so only success or failure
     * ends the wait.
     */
    private static CloudAdapter.UploadCallback recorder(AtomicReference<String> outcome) {
        return new CloudAdapter.UploadCallback() {
            @Override
            public void onSuccess2(String storage, UploadFile uploadFile) {
                outcome.set("ok " + storage);
            }

            @Override
            public void onFailure(String msg) {
                outcome.set("failed " + msg);
            }

            @Override
            public void onProgress(int progress) {
            }
        };
    }

    /** For storage oss the server gives OSS keys, and the OSS SDK's upload lands in its storage. */
    @Test
    public void ossUploadReachesServerStorage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        byte[] bytes = "jpeg bytes of a photo".getBytes("UTF-8");
        Files.write(file.toPath(), bytes);
        AtomicReference<String> outcome = new AtomicReference<>();
        CloudAdapter.INSTANCE.upload(new UploadFile("users/photo.jpg", file.getPath()), "oss", "feedback", recorder(outcome));
        // The callback may fire after upload returns, so the assertions wait until recorder has
        // set outcome.
        TestMyApplication.waitFor(() -> outcome.get() != null);
        assertEquals("ok oss", outcome.get());
        // The server must hold exactly the bytes written above, under the key given as
        // UploadFile's first argument.
        assertArrayEquals(bytes, TestMyApplication.server.uploads.get("users/photo.jpg"));
    }
}
