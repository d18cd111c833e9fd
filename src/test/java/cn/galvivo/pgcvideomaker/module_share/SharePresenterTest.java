package cn.galvivo.pgcvideomaker.module_share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;


import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import cn.galvivo.pgcvideomaker.MineTestAccount;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.mine.view.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class SharePresenterTest {

    /** J44: a WeChat share request is recorded by the server; without WeChat the SDK is not called. */
    @Test
    public void weChatShareIsRecordedAndStopsWithoutWeChat() throws Exception {
        MineTestAccount.loginAs("三方分享者");
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AtomicBoolean complete = new AtomicBoolean();
        new SharePresenter(activity).handleShareRequest(
                new JSONObject("{\"share_type\":\"WX\",\"id\":\"88\",\"kind\":\"video\",\"place\":\"h5\"}"),
                () -> complete.set(true));

        MineTestAccount.waitFor(complete::get);
        JsonObject share = TestMyApplication.server.shares.get(TestMyApplication.server.shares.size() - 1);
        assertEquals("2", share.get("channel").getAsString());
        assertEquals("88", share.get("id").getAsString());
        assertTrue(complete.get());
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
