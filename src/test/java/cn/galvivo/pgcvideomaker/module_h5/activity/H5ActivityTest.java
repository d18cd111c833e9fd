package cn.galvivo.pgcvideomaker.module_h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivo.module_chat.activity.ChatLogin;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;
import cn.galvivo.pgcvideomaker.module_h5.webview.DefaultWebView;

/** The H5 page loads a server page with the utk header; bridge handlers answer the page. */
@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    private static H5Activity open(String url) {
        H5Activity.showActivity(RuntimeEnvironment.getApplication(), url, true, true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(H5Activity.class, intent).setup().get();
    }

    @Test
    public void loadsPageWithHeadersAndSendRequestReachesServer() throws Exception {
        ChatLogin.login(951, "A");
        MMKVHelper.INS.setAgreeSecretPolicy(true);
        JsonObject g = new JsonObject();
        g.addProperty("group_id", "98");
        g.add("members", new JsonArray());
        g.add("muted", new JsonArray());
        g.addProperty("auto_clean_days", 0);
        TestMyApplication.server.groups.put("98", g);
        String url = TestMyApplication.server.getBaseUrl() + "/web/page";

        H5Activity activity = open(url);
        DefaultWebView web = activity.findViewById(R.id.h5_web_view);
        android.webkit.WebView inner = (android.webkit.WebView) web.getView();
        assertEquals(url, shadowOf(inner).getLastLoadedUrl());
        assertEquals("951", new JSONObject(shadowOf(inner).getLastAdditionalHttpHeaders().get("utk")).getString("id"));

        String[] answer = new String[1];
        JSONObject request = new JSONObject().put("url", TestMyApplication.server.getBaseUrl() + "/community_group/member/set_auto_clean")
                .put("method", "POST").put("headers", new JSONObject().put("Content-Type", "application/json"))
                .put("params", new JSONObject().put("group_id", "98").put("days", 7));
        assertTrue(web.dispatchFromPage("sendRequest", request.toString(), data -> answer[0] = data));
        ChatLogin.waitFor(() -> answer[0] != null);
        assertEquals(7, g.get("auto_clean_days").getAsInt());
    }

    @Test
    public void noUtkHeaderBeforePrivacyIsAgreedAndBadJsonGetsNoAnswer() {
        H5Activity activity = open(TestMyApplication.server.getBaseUrl() + "/web/other");
        DefaultWebView web = activity.findViewById(R.id.h5_web_view);
        assertNull(shadowOf((android.webkit.WebView) web.getView()).getLastAdditionalHttpHeaders().get("utk"));

        String[] answer = new String[1];
        web.dispatchFromPage("sendRequest", "not json", data -> answer[0] = data);
        ChatLogin.waitFor(() -> true);
        assertNull(answer[0]);
    }
}
