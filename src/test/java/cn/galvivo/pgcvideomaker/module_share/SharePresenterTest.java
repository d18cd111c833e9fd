/*
 * Checks the thirdparty_share route handled after MainActivity is set up. A WX share of video 88
 * is posted to the server even when WeChat is absent, and then a toast stops it. A page share with
 * no logo reaches the WeChat package when the installed package carries the SDK's own signature
 * value, and the app's icon must be written to the file the share reads its picture from.
 */
package cn.galvivo.pgcvideomaker.module_share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import cn.galvivo.pgcvideomaker.TestAccounts;

import java.io.File;
import java.lang.reflect.Field;

import cn.galvivo.pgcvideomaker.TestMyApplication;
import app.route.RouteDispatcher;
import app.util.StoragePaths;
import cn.galvivo.pgcvideomaker.MainActivity;
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;

@RunWith(RobolectricTestRunner.class)
public class SharePresenterTest {

    /** A thirdparty_share route reaches the main screen, whose share is recorded by the server; without WeChat the SDK is not called. */
    @Test
    public void weChatShareRouteIsRecordedAndStopsWithoutWeChat() throws Exception {
        TestAccounts.loginAs("三方分享者");
        // Storage permissions and privacy agreement are set before the main screen is set up and
        // the route is handled.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MMKVHelper.INS.setAgreeSecretPolicy(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The share count before the route gives the index where the new share must appear.
        int before = TestMyApplication.server.shares.size();
        RouteDispatcher.INSTANCE.handleRoute(new JSONObject("{\"page\":\"thirdparty_share\","
                + "\"data\":{\"share_type\":\"WX\",\"id\":\"88\",\"kind\":\"video\",\"place\":\"h5\"}}"));

        TestMyApplication.waitFor(() -> ShadowToast.showedToast("请先安装微信客户端"));
        JsonObject share = TestMyApplication.server.shares.get(before);
        // share_type WX must be recorded as channel "2", with the route's id.
        assertEquals("2", share.get("channel").getAsString());
        assertEquals("88", share.get("id").getAsString());
        assertTrue(ShadowToast.showedToast("请先安装微信客户端"));
    }

    /** A page's share that names no logo goes to WeChat, with the app's icon written where the share reads its picture. */
    @Test
    public void pageShareWithoutLogoCarriesAPicture() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Reads the SDK's private static WX_APP_SIGNATURE by reflection and uses its value as the
        // installed package's signature, so the SDK's own check passes, unlike
        // LoginFlowTest.installWeChat.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        MMKVHelper.INS.setAgreeSecretPolicy(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The data has a title and url but no logo, so the share must fall back to the app's icon.
        RouteDispatcher.INSTANCE.handleRoute(new JSONObject("{\"page\":\"thirdparty_share\","
                + "\"data\":{\"share_type\":\"WX\",\"title\":\"活动\",\"url\":\"http://127.0.0.1/page\"}}"));

        Intent toWeChat = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The picture file at StoragePaths.rootDir plus inner/logo.jpg must exist and be
        // non-empty.
        assertTrue(new File(StoragePaths.rootDir + "inner/logo.jpg").length() > 0);
    }
}
