/*
 * Exercises AboutActivity under Robolectric against TestMyApplication's server. The first test
 * reads the version label and runs an update check that finds nothing newer. The other two follow
 * the upgrade dialog through a download. For those, appWithUpdateService wires bindService to a
 * real UpdateService instance and allows package installs. Each of them writes the bytes the
 * server hands out into a file and deletes it in finally, so a later test never finds it. Every
 * assertion comes after TestMyApplication.waitFor has seen the toast, dialog or started activity
 * it needs, because the check and the download finish asynchronously.
 */
package cn.galvivo.pgcvideomaker.mine.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.update.UpdateDialog;
import app.util.StoragePaths;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.recommend.bean.UpdateInfo;
import cn.galvivo.pgcvideomaker.recommend.update.UpdateService;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** About shows the version; check update asks the server, which has no newer version. */
    @Test
    public void showsVersionAndChecksUpdate() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.updateTv).performClick();
        TestMyApplication.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    /** Robolectric binds no service by itself: UpdateDownloader's bind gets UpdateService's Messenger. */
    private static Application appWithUpdateService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created fresh on every call, and its binder comes from onBind with a null
        // Intent, so each test talks to its own UpdateService instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
                Robolectric.buildService(UpdateService.class).create().get().onBind(null));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        return app;
    }

    /** The server has a newer APK: the dialog's button downloads it, its MD5 matches, the installer opens. */
    @Test
    public void upgradeDownloadsApkAndOpensInstaller() throws Exception {
        // The file name is what the server serves the APK under. Files.write does not create a
        // missing parent directory, so that directory must already exist. The same bytes are kept
        // in apk to compare with what lands on the device.
        File served = new File("target/standin-files/upgrade-2.0.apk");
        byte[] apk = "apk of the newer version".getBytes(StandardCharsets.UTF_8);
        Files.write(served.toPath(), apk);
        try {
            Application app = appWithUpdateService();
            AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
            activity.findViewById(R.id.updateTv).performClick();
            TestMyApplication.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade).performClick();
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below
            // still returns the installer intent.
            TestMyApplication.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer's data URI ends in the downloaded file's name, which is looked up
            // under StoragePaths.rootDir. Comparing its bytes with apk shows the download wrote
            // exactly what was served.
            File downloaded = new File(StoragePaths.rootDir, install.getData().getLastPathSegment());
            assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        } finally {
            served.delete();
        }
    }

    /** A download whose MD5 differs from the server's is refused: no installer. */
    @Test
    public void wrongMd5IsRefused() throws Exception {
        File served = new File("target/standin-files/upgrade-2.1.apk");
        Files.write(served.toPath(), "apk of the newer version".getBytes(StandardCharsets.UTF_8));
        try {
            Application app = appWithUpdateService();
            // An About screen is set up but its check is never clicked. The dialog is built below
            // from a hand-made UpdateInfo, so the MD5 it checks the download against is the one
            // set here, not one from the server.
            Robolectric.buildActivity(AboutActivity.class).setup();
            UpdateInfo info = new UpdateInfo();
            info.download_url = TestMyApplication.server.getBaseUrl() + "/files/upgrade-2.1.apk";
            info.apk_md5 = "00000000000000000000000000000000";
            new UpdateDialog(info).show();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade).performClick();
            TestMyApplication.waitFor(() -> "下载安装包失败".equals(ShadowToast.getTextOfLatestToast()));

            assertEquals("下载安装包失败", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            served.delete();
        }
    }
}
