/*
 * Covers binding and closing flows on the account screens against TestMyApplication's server. Each
 * test logs in its own account by name and reads or seeds that account's JSON record in
 * server.users. Phones are bound with an SMS code that the server issues and the test reads back
 * with getSmsCode. WeChat is bound through WXEntryActivity with a code the server issues, and
 * closing marks the record destroyed. Screens end by finishing, so the tests wait on isFinishing
 * before checking the server.
 */
package cn.galvivo.pgcvideomaker.module_bind.bindPhone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import account.AccountManager;
import cn.galvivo.module_publish.DeviceMedia;
import cn.galvivo.pgcvideomaker.MainActivity;
import cn.galvivo.pgcvideomaker.TestAccounts;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;
import cn.galvivo.pgcvideomaker.module_login.activity.LoginFlowTest;
import cn.galvivo.pgcvideomaker.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

    /** Account security shows no phone, its row opens the bind screen, the SMS code binds it. */
    @Test
    public void unboundPhoneRowBindsAPhoneWithTheSmsCode() {
        int id = TestAccounts.loginAs("绑定用户");
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        View phoneRow = security.findViewById(R.id.rlPhoneStatus);
        TestMyApplication.waitFor(phoneRow::isEnabled);
        assertEquals(View.VISIBLE, security.findViewById(R.id.tvPhoneUnbind).getVisibility());
        phoneRow.performClick();
        Intent bind = shadowOf(security).getNextStartedActivity();
        assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());

        BindActivity activity = Robolectric.buildActivity(BindActivity.class, bind).setup().get();
        ((EditText) activity.findViewById(R.id.et_bind_phone)).setText("13900139000");
        activity.findViewById(R.id.tv_bind_get_code).performClick();
        // The code appears on the server only after the request has gone through, and the test
        // then types exactly that code.
        TestMyApplication.waitFor(() -> TestMyApplication.server.getSmsCode("13900139000") != null);
        ((EditText) activity.findViewById(R.id.et_bind_code)).setText(TestMyApplication.server.getSmsCode("13900139000"));
        activity.findViewById(R.id.tv_bind_confirm).performClick();
        TestMyApplication.waitFor(activity::isFinishing);

        // On success the bind screen returns RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13900139000", TestMyApplication.server.users.get(id).get("phone").getAsString());
    }

    /**
     * Another account holds the phone, set directly on its record, and the current account tries
     * to bind it. The server answers with the already-bound toast and issues no code.
     */
    @Test
    public void aPhoneOfAnotherAccountIsSentNoCode() {
        int other = TestAccounts.loginAs("旧用户");
        // The record is seeded while the other account's login is still current; the second
        // loginAs then switches accounts.
        TestMyApplication.server.users.get(other).addProperty("phone", "13700137000");
        TestAccounts.loginAs("新用户");
        BindActivity activity = Robolectric.buildActivity(BindActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_bind_phone)).setText("13700137000");
        activity.findViewById(R.id.tv_bind_get_code).performClick();
        TestMyApplication.waitFor(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("该手机号已绑定其他账号", ShadowToast.getTextOfLatestToast());
        assertNull(TestMyApplication.server.getSmsCode("13700137000"));
    }

    /** The verify screen asks a code for the account's phone by itself; the typed code is used up on the server. */
    @Test
    public void verifyPhoneChecksTheSmsCode() {
        int id = TestAccounts.loginAs("验证用户");
        // The phone is added to the record before the screen is set up, because the code is
        // requested as soon as the screen opens.
        TestMyApplication.server.users.get(id).addProperty("phone", "13600136000");
        VerifyPhoneActivity activity = Robolectric.buildActivity(VerifyPhoneActivity.class,
                DeviceMedia.routeIntent("/bindPhone/view/verify_Phone", "")).setup().get();
        TestMyApplication.waitFor(() -> TestMyApplication.server.getSmsCode("13600136000") != null);
        ((EditText) activity.findViewById(R.id.edit_text_verify)).setText(TestMyApplication.server.getSmsCode("13600136000"));
        activity.findViewById(R.id.confirm).performClick();
        TestMyApplication.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertNull(TestMyApplication.server.getSmsCode("13600136000"));
    }

    /** A WeChat another account holds asks to merge; agreeing binds it to this account. */
    @Test
    public void weChatOfAnotherAccountIsBoundAfterTheMergeDialog() {
        int other = TestAccounts.loginAs("微信老用户");
        TestMyApplication.server.users.get(other).addProperty("weixin", "wx-union-2");
        int id = TestAccounts.loginAs("绑定微信");
        BindWXActivity activity = Robolectric.buildActivity(BindWXActivity.class,
                DeviceMedia.routeIntent("/bindPhone/view/bind_wechat", "")).setup().get();
        LoginFlowTest.installWeChat();
        ShadowDialog.getLatestDialog().findViewById(app.ui.dialog.IdRes.confirmButton).performClick();

        // The server issues a login code for the same union id the other account holds.
        // WXEntryActivity is then built with the intent that carries this code back from WeChat.
        String code = TestMyApplication.server.issueWeiXinCode("wx-open-2", "wx-union-2", "微信用户");
        Robolectric.buildActivity(WXEntryActivity.class, LoginFlowTest.fromWeChat(code)).setup();
        TestMyApplication.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.BTN_AGREE).performClick();
        TestMyApplication.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // After agreeing, the union id sits on this account's record.
        assertEquals("wx-union-2", TestMyApplication.server.users.get(id).get("weixin").getAsString());
    }

    /** Confirming closes the account on the server and logs the app out; the main screen stays to land on. */
    @Test
    public void closeAccountDestroysTheUserAndLogsOut() {
        int id = TestAccounts.loginAs("注销用户");
        // Set before MainActivity is built, as homePage in EvvivoModulesTest also does.
        MMKVHelper.INS.setAgreeSecretPolicy(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CloseAccountActivity activity = Robolectric.buildActivity(CloseAccountActivity.class).setup().get();
        activity.findViewById(R.id.ll_close_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(app.ui.dialog.IdRes.confirmButton).performClick();
        TestMyApplication.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertTrue(TestMyApplication.server.users.get(id).get("destroyed").getAsBoolean());
        // No entry in atks points at id any longer, so the account holds no session on the server.
        assertFalse(TestMyApplication.server.atks.containsValue(id));
        assertFalse(AccountManager.INSTANCE.isLoggedIn());
        // The main screen opened first is still running, so after logout the user lands there.
        assertFalse(main.isFinishing());
    }
}
