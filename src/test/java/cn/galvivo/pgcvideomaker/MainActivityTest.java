/*
 * Robolectric tests of the main screen, started through SplashActivity with the privacy policy
 * accepted. They cover tab switching by click and by MainIndexEvent, the publish button, the exit
 * confirmation on back, the realtime settings report with the bundle update it triggers, and a
 * bundle download after a failed one. startFromSplash idles the main looper after each activity
 * setup so posted work has run. shown also asserts that exactly one fragment is not hidden. A
 * script page counts as loaded when its root holds a single HippyRootView and EvvivoManager
 * reports it as the top page.
 */
package cn.galvivo.pgcvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tencent.mtt.hippy.HippyRootView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.torlalin.EvvivoUpdater;
import app.util.StoragePaths;
import cn.galvivo.evvivo_component.manger.EvvivoManager;
import cn.galvivo.message.MessageFragment;
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;
import cn.galvivo.pgcvideomaker.module_evvivo.activity.EvvivoCommonActivity;
import cn.galvivo.pgcvideomaker.module_evvivo.activity.EvvivoCommonFragment;
import event.MainIndexEvent;
import standin.server.AppServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity startFromSplash() {
        // Set before SplashActivity is built, so the splash runs with the policy already accepted.
        MMKVHelper.INS.setAgreeSecretPolicy(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the work the splash posted. That work starts the next activity.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the intent off the splash's queue of started activities.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Fragment shown(MainActivity activity) {
        Fragment visible = null;
        // The manager keeps the other tab fragments around as hidden ones.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                // Fails as soon as a second fragment that is not hidden turns up.
                assertEquals("one tab page at a time", null, visible);
                visible = f;
            }
        }
        // Null when every fragment is hidden.
        return visible;
    }

    private static boolean hasRootView(Fragment f) {
        ViewGroup root = (ViewGroup) f.getView();
        // Requires exactly one child, and that child must be a HippyRootView.
        return root != null && root.getChildCount() == 1 && root.getChildAt(0) instanceof HippyRootView;
    }

    // Each tab opens its page, by tap and by MainIndexEvent; the script pages are loaded
    @Test
    public void tabsOpenTheirPages() {
        MainActivity activity = startFromSplash();
        Fragment home = shown(activity);
        assertEquals("home", ((EvvivoCommonFragment) home).pageName);
        assertTrue(hasRootView(home));
        assertEquals("home", EvvivoManager.INSTANCE.getTopPage().name);

        activity.findViewById(R.id.rl_tab_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment discover = shown(activity);
        assertEquals("discover", ((EvvivoCommonFragment) discover).pageName);
        assertTrue(hasRootView(discover));
        assertEquals("discover", EvvivoManager.INSTANCE.getTopPage().name);

        activity.findViewById(R.id.rl_tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MessageFragment);

        // Index 4 selects the mine tab and index 0 the home tab, as the assertions below show.
        EventBus.getDefault().post(new MainIndexEvent(4));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MineFragment);
        // The mine tab's selected view is shown and its normal view is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_me).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tab_mine_normal).getVisibility());

        EventBus.getDefault().post(new MainIndexEvent(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Reference equality: switching back reuses the same home fragment instance.
        assertTrue(shown(activity) == home);
    }

    // The publish button opens the publish script page
    @Test
    public void publishButtonOpensPublishPage() throws Exception {
        MainActivity activity = startFromSplash();
        activity.findViewById(R.id.tab_publish).performClick();
        // The start is recorded on the application's shadow, not on the activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(EvvivoCommonActivity.class.getName(), intent.getComponent().getClassName());
        // The "data" extra is a JSON string whose "name" selects the script page.
        assertEquals("publish", new JSONObject(intent.getStringExtra("data")).getString("name"));

        EvvivoCommonActivity page = Robolectric.buildActivity(EvvivoCommonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = page.findViewById(R.id.fl_root);
        assertTrue(container.getChildAt(0) instanceof HippyRootView);
        assertEquals("publish", ((HippyRootView) container.getChildAt(0)).getName());
        assertEquals("publish", EvvivoManager.INSTANCE.getTopPage().name);
    }

    // Back asks before quitting; "再看看" keeps the screen, "退出" closes it
    @Test
    public void backAsksBeforeQuitting() {
        MainActivity activity = startFromSplash();
        activity.onBackPressed();
        // The dialog the back press opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(app.ui.dialog.IdRes.cancelButton).performClick();
        // Cancel leaves the activity running. The second back press below opens a new dialog.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(app.ui.dialog.IdRes.confirmButton).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The main screen's timed task, on its run, reports the online time and the app's bundle etag to the
     * server; the new bundle the answer offers is downloaded and unpacked.
     */
    @Test
    public void realtimeTaskReportsTheOnlineTimeAndGetsTheNewBundle() throws Exception {
        startFromSplash();
        // The md5 of the bundle.zip that the server serves. The app uses it as the bundle's etag.
        String etag = AppServerStandIn.md5(Files.readAllBytes(new File("target/standin-files/bundle.zip").toPath()));
        // the start's own download of the bundle has ended; the app still runs an older bundle
        TestMyApplication.waitFor(() -> etag.equals(MMKVHelper.INS.getUpgradeKey()));
        // A local key different from the offered etag, so the task reports this key and the offer
        // leads to a download.
        MMKVHelper.INS.setLocalKey("older-bundle");
        File index = new File(StoragePaths.evvivoDir + "index.android.js");
        // Deleted so that the file coming back shows the new bundle was unpacked.
        index.delete();
        // Runs the task directly on the test thread instead of waiting for its timer.
        new RealtimeSettingTask().run();

        AppServerStandIn.Received[] report = new AppServerStandIn.Received[1];
        // Keeps the last request whose path ends in realtime/settings.
        TestMyApplication.waitFor(() -> {
            for (AppServerStandIn.Received r : TestMyApplication.server.received) {
                if (r.path.endsWith("realtime/settings")) {
                    report[0] = r;
                }
            }
            return report[0] != null;
        });
        JSONObject body = new JSONObject(report[0].body);
        // seconds since the app came to the foreground, not a date
        assertTrue(body.getLong("foreground_online_duration") < 60);
        assertTrue(body.getLong("current_online_duration") < 60);
        assertEquals("2.17.5", body.getString("evvivo_version"));
        // The report carries the local key, not the upgrade key.
        assertEquals("older-bundle", body.getString("evvivo_bundle_etag"));

        // The local key becomes the etag only after the download and unpack have finished.
        TestMyApplication.waitFor(() -> etag.equals(MMKVHelper.INS.getLocalKey()));
        assertEquals(etag, MMKVHelper.INS.getLocalKey());
        assertTrue(index.exists());
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("bundle"));
        assertTrue(new File(StoragePaths.evvivoDir + "vendor.android.js").exists());
    }

    /** A bundle download that fails (its server is not reached) leaves the next offer free to download. */
    @Test
    public void bundleOfferedAfterAFailedDownloadIsDownloaded() {
        // Nothing listens on port 1 of the loopback address, so this download fails under the key
        // "unreached".
        EvvivoUpdater.INSTANCE.downloadEvvivoZip("http://127.0.0.1:1/bundle.zip", "unreached");
        // Each poll offers the bundle again. The wait ends once the upgrade key records "offered",
        // which shows the failed attempt did not block later offers.
        TestMyApplication.waitFor(() -> {
            EvvivoUpdater.INSTANCE.downloadEvvivoZip(TestMyApplication.server.getBaseUrl() + "/files/bundle.zip", "offered");
            return "offered".equals(MMKVHelper.INS.getUpgradeKey());
        });
    }
}
