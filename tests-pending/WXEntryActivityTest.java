package cn.galvivo.pgcvideomaker.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import account.AccountManager;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.module_login.activity.PhoneNumberLoginActivity;
import cn.galvivo.pgcvideomaker.module_login.handler.LoginServerHandler;

/** J13: WeChat login; the test plays WeChat's part, which answers through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The intent WeChat sends the app's WXEntryActivity with the user's sign-in answer. */
    private static Intent weChatAnswer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.transaction = "transaction_login";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdkVersion = 0x28000000;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtras(extras);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", a.a(content, sdkVersion, "com.tencent.mm"));
        intent.putExtra("_wxapi_command_type", 1);
        return intent;
    }

    @Test
    public void weChatLoginEndsLoggedIn() throws InterruptedException {
        LoginServerHandler.clearLoginState();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        PhoneNumberLoginActivity login = Robolectric.buildActivity(PhoneNumberLoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.iv_wechat).performClick();

        String code = TestMyApplication.server.issueWeiXinCode("wx-open-1", "wx-union-1", "WeChat user");
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(code)).setup();

        assertTrue(waitFor(() -> AccountManager.INSTANCE.isLoggedIn()
                && String.valueOf(AccountManager.INSTANCE.getUserId()).equals(V2TIMManager.getInstance().getLoginUser())));
        assertEquals("wx-union-1", TestMyApplication.server.users.get(AccountManager.INSTANCE.getUserId()).get("weixin").getAsString());
        assertEquals("wx-open-1", AccountManager.INSTANCE.getOpenId());
    }
}
