/*
 * Drives the login screens end to end against the test server. It covers a history row leading to
 * phone login, SMS code submission, WeChat sign-in through the SDK's intent channel, the
 * old-account sync offer, and the one-tap fallback. Robolectric only records started activities,
 * so each step reads the next intent from a shadow and builds the next screen from it. Success is
 * checked in three shared places: the server's records (users, loginHistory, SMS codes,
 * oldAccounts), AccountManager.INSTANCE and the IM manager's login user.
 */
package cn.galvivo.pgcvideomaker.module_login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import account.AccountManager;
import app.AppContext;
import cn.galvivo.module_publish.DeviceMedia;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.module_login.dialog.ColorvUserDialog;
import cn.galvivo.pgcvideomaker.wxapi.WXEntryActivity;
import cn.galvivo.pgcvideomaker.TestAccounts;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * The same number is used for the history user and for code requests, and the server hands out
     * codes per phone.
     */
    private static final String PHONE = "13800138000";

    @Test
    public void historyRowThenSmsCodeEndsLoggedInOnTheMainScreen() {
        // The history screen shows a row only because the server's login history for this device
        // id lists this user.
        int id = addHistoryUser(PHONE);
        HistoryLoginActivity history = Robolectric.buildActivity(HistoryLoginActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rcv_content);
        // The adapter fills from the server asynchronously, so the test waits for it to exist and
        // to hold exactly one row.
        TestMyApplication.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        DeviceMedia.layOut(list);
        ((CheckBox) history.findViewById(R.id.cb_agreement)).setChecked(true);
        list.getChildAt(0).performClick();

        // The row's click only records this intent; its phone_number extra is checked, then the
        // phone login screen is built from it.
        Intent phoneLogin = shadowOf(history).getNextStartedActivity();
        assertEquals(PHONE, phoneLogin.getStringExtra("phone_number"));
        PhoneNumberLoginActivity login = openPhoneLogin(phoneLogin);
        // the prefilled number asks the server for a code at once
        TestMyApplication.waitFor(() -> TestMyApplication.server.getSmsCode(PHONE) != null);
        submitCode(login, TestMyApplication.server.getSmsCode(PHONE));
        // The login screen finishes only after a successful login, so the account id and the IM
        // login user are checked after waiting for that.
        TestMyApplication.waitFor(login::isFinishing);

        assertTrue(login.isFinishing());
        assertEquals(id, AccountManager.INSTANCE.getUserId());
        assertEquals(String.valueOf(id), V2TIMManager.getInstance().getLoginUser());
        // startedClassNames drains every intent the application started, and MainActivity must be
        // among them.
        assertTrue(startedClassNames().contains("cn.galvivo.pgcvideomaker.MainActivity"));
    }

    @Test
    public void wrongSmsCodeShowsTheServersErrorAndStaysLoggedOut() {
        PhoneNumberLoginActivity login = openPhoneLogin(new Intent().putExtra("phone_number", PHONE));
        TestMyApplication.waitFor(() -> TestMyApplication.server.getSmsCode(PHONE) != null);
        String code = TestMyApplication.server.getSmsCode(PHONE);
        // Picks a code that cannot match: "1111" if the real code is "0000", otherwise "0000".
        submitCode(login, code.equals("0000") ? "1111" : "0000");
        // Waits until the latest toast is the server's wrong-code text; the screen must stay open
        // and the account logged out.
        TestMyApplication.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void emptyPhoneAsksNoCode() {
        PhoneNumberLoginActivity login = openPhoneLogin(new Intent());
        // Records the size of the server's request log before the tap, so only requests made after
        // it are checked.
        int before = TestMyApplication.server.received.size();
        login.findViewById(R.id.tv_get_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No request after the tap may end in phone_verify_code, because an empty number must not
        // ask for a code.
        for (var r : TestMyApplication.server.received.subList(before, TestMyApplication.server.received.size())) {
            assertFalse(r.path.endsWith("phone_verify_code"));
        }
        // The back button must close the screen.
        login.findViewById(R.id.btn_left).performClick();
        assertTrue(login.isFinishing());
    }

    /** The WeChat button asks WeChat to sign in; WeChat answers the app's entry screen with a code. */
    @Test
    public void weChatLoginEndsLoggedIn() {
        PhoneNumberLoginActivity login = openPhoneLogin(new Intent());
        // WeChat is installed and the agreement ticked before the tap, so the button's WeChat
        // check finds the package.
        installWeChat();
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.iv_wechat).performClick();

        // The server issues a code tied to this open id, union id and nickname; fromWeChat
        // delivers it as WeChat's answer.
        String code = TestMyApplication.server.issueWeiXinCode("wx-open-1", "wx-union-1", "微信用户");
        // Building the entry screen with WeChat's intent hands the code to the app, and the login
        // screen is then expected to finish.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(code)).setup();
        TestMyApplication.waitFor(login::isFinishing);

        assertTrue(login.isFinishing());
        int id = AccountManager.INSTANCE.getUserId();
        // The new account's weixin field must hold the union id, not the open id.
        assertEquals("wx-union-1", TestMyApplication.server.users.get(id).get("weixin").getAsString());
        assertEquals(String.valueOf(id), V2TIMManager.getInstance().getLoginUser());
    }

    /** A login with an old account's phone offers the old account's sync, which the server then keeps. */
    @Test
    public void oldAccountsPhoneIsOfferedItsSync() {
        String phone = "13500135000";
        // Marks the phone as belonging to old account 77 on the server.
        TestMyApplication.server.oldAccounts.put(phone, 77);
        PhoneNumberLoginActivity login = openPhoneLogin(new Intent().putExtra("phone_number", phone));
        TestMyApplication.waitFor(() -> TestMyApplication.server.getSmsCode(phone) != null);
        submitCode(login, TestMyApplication.server.getSmsCode(phone));
        Intent[] next = new Intent[1];
        // Each poll consumes one started intent, so intents for other screens are skipped until
        // one targets ColorvUserDialog, and next[0] keeps the match.
        TestMyApplication.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                && new ComponentName(login, ColorvUserDialog.class).equals(next[0].getComponent()));

        // ColorvUserDialog is an activity here and is built from the matched intent.
        ColorvUserDialog dialog = Robolectric.buildActivity(ColorvUserDialog.class, next[0]).setup().get();
        dialog.findViewById(R.id.btn_sync).performClick();
        TestMyApplication.waitFor(dialog::isFinishing);
        // After the sync tap, the server stores 77 as colorv_synced on the logged-in user's
        // record.
        assertEquals("77", TestMyApplication.server.users.get(AccountManager.INSTANCE.getUserId()).get("colorv_synced").getAsString());
    }

    @Test
    public void otherLoginOpensOneTapWhichFallsBackToPhoneLoginWithoutACarrierGateway() {
        HistoryLoginActivity history = Robolectric.buildActivity(HistoryLoginActivity.class).setup().get();
        history.findViewById(R.id.tv_other_login).performClick();
        Intent oneTap = shadowOf(history).getNextStartedActivity();
        assertEquals(AliComLoginActivity.class.getName(), oneTap.getComponent().getClassName());

        AliComLoginActivity aliCom = Robolectric.buildActivity(AliComLoginActivity.class, oneTap).setup().get();
        // Idling runs the one-tap screen's queued work; without a carrier gateway it must finish
        // and start phone login.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(aliCom.isFinishing());
        assertEquals(PhoneNumberLoginActivity.class.getName(),
                shadowOf(aliCom).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Creates a server user with a phone and the phone platform, then makes it the only entry in
     * this device's login history, which the history screen lists.
     */
    private static int addHistoryUser(String phone) {
        int id = TestAccounts.addServerUser("history user");
        JsonObject u = TestMyApplication.server.users.get(id);
        u.addProperty("phone", phone);
        u.addProperty("platform", "phone");
        List<Integer> history = new CopyOnWriteArrayList<>();
        history.add(id);
        TestMyApplication.server.loginHistory.put(AppContext.INSTANCE.getDeviceId(), history);
        return id;
    }

    /** The WeChat app on the device (not signed as WeChat: the SDK's own check fails, the app's package check finds it). */
    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("00")};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        // Registers the package with the shadow package manager so lookups of com.tencent.mm
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The intent WeChat sends the app's entry screen after the user agrees to sign in, through the SDK's channel. */
    public static Intent fromWeChat(String code) {
        // The response has ERR_OK and the login transaction, so the entry screen takes it as a
        // successful sign-in carrying the server's code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = WXEntryActivity.TRANSACTION_LOGIN;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        // send starts an activity addressed to the app's package and the WXEntryActivity class;
        // Robolectric records it, and the intent is read back from the application shadow.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static PhoneNumberLoginActivity openPhoneLogin(Intent intent) {
        // setClass lets callers pass a bare Intent, or the one the history screen started, and
        // still reach the phone login screen.
        intent.setClass(RuntimeEnvironment.getApplication(), PhoneNumberLoginActivity.class);
        return Robolectric.buildActivity(PhoneNumberLoginActivity.class, intent).setup().get();
    }

    /**
     * The agreement box is ticked together with the code, so every login submitted through this
     * helper has agreement set.
     */
    private static void submitCode(PhoneNumberLoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.et_code)).setText(code);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
    }

    /**
     * Drains all pending started intents from the application shadow, skipping those without a
     * component; a later call sees none of them again.
     */
    private static List<String> startedClassNames() {
        List<String> names = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                names.add(next.getComponent().getClassName());
            }
        }
        return names;
    }

}
