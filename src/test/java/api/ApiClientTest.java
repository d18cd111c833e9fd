package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.AppContext;
import app.api.DomainStore;
import app.util.EncryptUriStore;
import app.util.KeyValueStore;
import cn.galvivo.network.bean.BaseResponse;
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
    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    private AppServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new AppServerStandIn(0, files.getRoot(), 1400029150);
        server.start();
        MMKV.initialize(RuntimeEnvironment.getApplication());
        AppContext.INSTANCE.init(RuntimeEnvironment.getApplication());
        KeyValueStore.INSTANCE.setMmkv(MMKV.defaultMMKV());
        // what SettingsManager hands on from the stored settings
        DomainStore.INSTANCE.setColorvDomain(server.getBaseUrl());
        EncryptUriStore.INSTANCE.save(server.encryptUris);
        ApiClient.refresh();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void smsLoginIsSignedAndEncrypted() {
        LoginApi api = ApiClient.create(LoginApi.class);
        PhoneVerifyCodeBody ask = new PhoneVerifyCodeBody("13800001111", "login", "sms");
        assertEquals(200, api.requestPhoneVerifyCode(ask).blockingGet().state);
        String code = server.getSmsCode("13800001111");

        BaseResponse<PhoneTokenBean> refused = api.requestPhoneToken(new VerifyBody("13800001111", "000000".equals(code) ? "111111" : "000000", "login")).blockingGet();
        assertEquals(400, refused.state);
        assertEquals("验证码错误", refused.msg);

        BaseResponse<PhoneTokenBean> token = api.requestPhoneToken(new VerifyBody("13800001111", code, "login")).blockingGet();
        assertEquals(200, token.state);
        AppServerStandIn.Received sent = server.received.get(server.received.size() - 1);
        assertEquals("/community_user/v1/user/phone_token", sent.path);
        JsonObject utk = JsonParser.parseString(sent.headers.get("utk")).getAsJsonObject();
        assertEquals(AppContext.INSTANCE.getDeviceId(), utk.get("udid").getAsString());
        assertTrue(JsonParser.parseString(sent.signPayload).getAsJsonObject().has("ts"));
        // the listed URI: the code travels only inside "encrypt"; the reply's "encrypt" came back as data
        assertFalse(sent.rawBody.contains(code));
        assertEquals(code, JsonParser.parseString(sent.body).getAsJsonObject().get("code").getAsString());
        assertEquals(32, token.data.getToken().length());

        BaseResponse<AuthConnectBean> login = api.phoneLogin(new PhoneLoginBody("13800001111", token.data.getToken())).blockingGet();
        assertEquals(200, login.state);
        assertNotNull(server.atks.get(login.data.getAtk()));
        assertEquals(login.data.getId(), (int) server.atks.get(login.data.getAtk()));
    }
}
