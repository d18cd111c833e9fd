/*
 * Delivers a ShowMessageFromWX request through the SDK's channel and checks that WXEntryActivity
 * opens HelpActivity for the Base64 route in the message's messageExt, then finishes. The test
 * sets ActivityManagerUtils.setFromStart(true) and the @After method sets it back to false, so
 * later tests in the same process do not inherit it.
 */
package cn.galvivo.pgcvideomaker.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivo.pgcvideomaker.mine.view.HelpActivity;
import cn.galvivo.utils.ActivityManagerUtils;

@RunWith(RobolectricTestRunner.class)
public class WXEntryShowMessageTest {

    @After
    public void appStops() {
        ActivityManagerUtils.setFromStart(false);
    }

    /** A message WeChat shows with the app's Base64 route opens that route while the app runs. */
    @Test
    public void weChatMessageOpensItsRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app runs (the flag MainActivity sets on a start from a push)
        ActivityManagerUtils.setFromStart(true);
        WXMediaMessage message = new WXMediaMessage();
        // messageExt is JSON whose data is the Base64 of the route {"page":"qa"}, which the
        // assertion below expects to open HelpActivity.
        message.messageExt = new JSONObject().put("data", Base64.encodeToString("{\"page\":\"qa\"}".getBytes(), Base64.NO_WRAP)).toString();
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = message;
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // Unlike fromWeChat in LoginFlowTest, no target class is set, so the test checks that the
        // SDK's send still addresses WXEntryActivity.
        args.content = "weixin://sendreq?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app, args);

        Intent fromWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
        // Building the entry screen from the recorded intent handles the message; the next intent
        // the application started must be HelpActivity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        assertEquals(HelpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }
}
