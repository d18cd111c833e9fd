/*
 * Drives the LoginApi chain through ApiClient: send a code, exchange the code for a token, then
 * log in. It then inspects what the test server recorded for the token request to check the
 * headers, the signing and the body encryption.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppContext;
import app.util.EncryptUriStore;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.module_login.bean.AuthConnectBean;
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneLoginBody;
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneTokenBean;
import cn.galvivo.pgcvideomaker.module_login.bean.PhoneVerifyCodeBody;
import cn.galvivo.pgcvideomaker.module_login.bean.VerifyBody;
import login.LoginApi;
import standin.server.AppServerStandIn;

/** SMS login through ApiClient against the server stand-in: signed headers, encrypted listed URIs. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private AppServerStandIn server;

    @Before
    public void setUp() {
        // the app's start has pointed it at the server stand-in; the listed URIs are the server's
        server = TestMyApplication.server;
        // The stored list decides which paths get encrypted bodies; the phone_token path must be
        // on it for the body checks below.
        EncryptUriStore.INSTANCE.save(server.encryptUris);
    }

    @Test
    public void smsLoginIsSignedAndEncrypted() {
        LoginApi api = ApiClient.create(LoginApi.class);
        PhoneVerifyCodeBody ask = new PhoneVerifyCodeBody("13800001111", "login", "sms");
        assertEquals(200, api.requestPhoneVerifyCode(ask).blockingGet().state);
        // The test server hands back the code it generated for the number, so no text message is
        // needed.
        String code = server.getSmsCode("13800001111");

        BaseResponse<PhoneTokenBean> token = api.requestPhoneToken(new VerifyBody("13800001111", code, "login")).blockingGet();
        assertEquals(200, token.state);
        // the app's own start may send its settings meanwhile: the token request is the last one to its path
        AppServerStandIn.Received sent = server.received.stream()
                .filter(r -> r.path.equals("/community_user/v1/user/phone_token")).reduce((a, b) -> b).get();
        // utk is a JSON header, and its udid must equal this device's id.
        JsonObject utk = JsonParser.parseString(sent.headers.get("utk")).getAsJsonObject();
        assertEquals(AppContext.INSTANCE.getDeviceId(), utk.get("udid").getAsString());
        assertTrue(JsonParser.parseString(sent.signPayload).getAsJsonObject().has("ts"));
        // the listed URI: the code travels only inside "encrypt"; the reply's "encrypt" came back as data
        assertFalse(sent.rawBody.contains(code));
        assertEquals(code, JsonParser.parseString(sent.body).getAsJsonObject().get("code").getAsString());
        // The issued token is checked only for length, then passed straight to phoneLogin.
        assertEquals(32, token.data.getToken().length());

        BaseResponse<AuthConnectBean> login = api.phoneLogin(new PhoneLoginBody("13800001111", token.data.getToken())).blockingGet();
        assertEquals(200, login.state);
        // The returned atk must be registered on the server and map to the same user id that login
        // returned.
        assertNotNull(server.atks.get(login.data.getAtk()));
        assertEquals(login.data.getId(), (int) server.atks.get(login.data.getAtk()));
    }
}
