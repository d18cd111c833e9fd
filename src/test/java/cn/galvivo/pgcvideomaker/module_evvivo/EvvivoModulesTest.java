/*
 * Tests native modules of the engine page hosted by MainActivity's first fragment. homePage stores
 * the policy agreement, sets up MainActivity, idles the main looper and takes fragment 0 as
 * EvvivoCommonFragment. Calls go straight to a module's method with a RecordingPromise in place of
 * the script side. Each test waits on isSettled before reading the promise's value or error. One
 * test instead checks that a bundle downloaded at registration is unpacked when the application's
 * onCreate runs again.
 */
package cn.galvivo.pgcvideomaker.module_evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.util.KeyValueStore;
import app.util.StoragePaths;
import cn.galvivo.pgcvideomaker.MainActivity;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;
import cn.galvivo.pgcvideomaker.module_evvivo.activity.EvvivoCommonFragment;
import cn.galvivo.pgcvideomaker.module_evvivo.activity.PermissionTipsActivity;
import cn.galvivo.pgcvideomaker.module_evvivo.module.NativeModule;
import cn.galvivo.pgcvideomaker.module_evvivo.module.NetworkModule;

@RunWith(RobolectricTestRunner.class)
public class EvvivoModulesTest {

    private EvvivoCommonFragment homePage() {
        MMKVHelper.INS.setAgreeSecretPolicy(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the fragment transactions queued during setup run, so getFragments is
        // filled. The cast fails if the first fragment is not an EvvivoCommonFragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (EvvivoCommonFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    // The page's fetch goes through the engine's NetworkModule to the server and resolves
    // with the server's answer to what was sent
    @Test
    public void networkModuleFetchReachesServer() throws Exception {
        NetworkModule network = homePage().getModule(NetworkModule.class);
        HippyMap headers = new HippyMap();
        headers.pushString("Content-Type", "application/json");
        HippyMap params = new HippyMap();
        params.pushString("phone", "13800004711");
        // The call map carries path, method, headers and params the way the script side would
        // build it, with the JSON content type pushed in headers.
        HippyMap call = new HippyMap();
        call.pushString("path", "community_user/v1/user/phone_verify_code");
        call.pushString("method", "POST");
        call.pushMap("headers", headers);
        call.pushMap("params", params);
        RecordingPromise promise = new RecordingPromise();
        network.fetch(call, promise);
        TestMyApplication.waitFor(promise::isSettled);

        // The promise resolves with the response body as a String, and its data object echoes the
        // phone that was sent.
        JSONObject result = new JSONObject((String) promise.getValue()).getJSONObject("data");
        assertEquals("13800004711", result.getString("phone_number"));
        assertTrue(TestMyApplication.server.smsCodes.containsKey("13800004711"));
    }

    // A bundle that the registration downloaded without unpacking is unpacked at the next start
    @Test
    public void registeredBundleIsUnpackedAtTheNextStart() {
        File index = new File(StoragePaths.evvivoDir + "index.android.js");
        index.delete();
        // A nonempty upgrade key shows that the registration run at application start has recorded
        // a bundle. Since index.android.js was deleted first, its absence shows nothing has been
        // unpacked yet.
        TestMyApplication.waitFor(() -> !MMKVHelper.INS.getUpgradeKey().isEmpty());
        assertFalse(index.exists());

        // Calling onCreate again plays the next start. The wait ends once the local key has caught
        // up with the upgrade key.
        RuntimeEnvironment.getApplication().onCreate();
        TestMyApplication.waitFor(() -> MMKVHelper.INS.getUpgradeKey().equals(MMKVHelper.INS.getLocalKey()));

        assertEquals(MMKVHelper.INS.getUpgradeKey(), MMKVHelper.INS.getLocalKey());
        assertTrue(index.exists());
    }

    // With location allowed, the page's getLocation answers with the fix the location service gives
    @Test
    public void getLocationAnswersThePage() throws Exception {
        EvvivoCommonFragment page = homePage();
        shadowOf(page.requireActivity().getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission_tip already true, getLocation goes to the location service instead of
        // the tip screen, which the denied test reaches with false.
        KeyValueStore.INSTANCE.put("permission_tip", true);
        TencentLocationManager.setStandInLocation(31.2304, 121.4737, "中国", "上海市", "上海市", "021", "黄浦区", "310101");
        RecordingPromise promise = new RecordingPromise();
        page.getModule(NativeModule.class).getLocation(promise);
        TestMyApplication.waitFor(promise::isSettled);

        HippyMap location = (HippyMap) promise.getValue();
        // A tolerance of 1e-9 allows for rounding as the coordinates pass through doubles.
        assertEquals(31.2304, location.getDouble("lat"), 1e-9);
        assertEquals(121.4737, location.getDouble("lng"), 1e-9);
        assertEquals("上海市", location.getString("city"));
        assertEquals("黄浦区", location.getString("district"));
    }

    // Without the permission the tip screen asks for it; a denial answers the page with failure code 2
    @Test
    public void deniedLocationRejectsThePage() throws Exception {
        EvvivoCommonFragment page = homePage();
        KeyValueStore.INSTANCE.put("permission_tip", false);
        RecordingPromise promise = new RecordingPromise();
        page.getModule(NativeModule.class).getLocation(promise);
        // With the tip flag false, the module starts PermissionTipsActivity for a result, and the
        // test builds that activity from the recorded intent.
        ShadowActivity.IntentForResult tip = shadowOf(page.requireActivity()).getNextStartedActivityForResult();
        assertEquals(PermissionTipsActivity.class.getName(), tip.intent.getComponent().getClassName());

        PermissionTipsActivity tips = Robolectric.buildActivity(PermissionTipsActivity.class, tip.intent).setup().get();
        // A grant result of -1 is PackageManager.PERMISSION_DENIED, the denial that the tip screen
        // passes on to the page as a rejection.
        tips.onRequestPermissionsResult(1001, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        TestMyApplication.waitFor(promise::isSettled);
        assertEquals(2, ((HippyMap) promise.getError()).getInt("code"));
    }
}
