package cn.galvivo.pgcvideomaker.module_login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import account.AccountManager;
import cn.galvivo.pgcvideomaker.MainActivity;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.TestMyApplication;
import cn.galvivo.pgcvideomaker.module_login.handler.LoginServerHandler;

/** J12: phone number and SMS code login from the login screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberLoginActivityTest {

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    private PhoneNumberLoginActivity openAndRequestCode(String phone) throws InterruptedException {
        LoginServerHandler.clearLoginState();
        PhoneNumberLoginActivity activity = Robolectric.buildActivity(PhoneNumberLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.tv_get_code).performClick();
        assertTrue(waitFor(() -> TestMyApplication.server.getSmsCode(phone) != null));
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        return activity;
    }

    @Test
    public void phoneAndCodeLoginEndsLoggedIn() throws InterruptedException {
        String phone = "13800138000";
        PhoneNumberLoginActivity activity = openAndRequestCode(phone);
        ((EditText) activity.findViewById(R.id.et_code)).setText(TestMyApplication.server.getSmsCode(phone));
        activity.findViewById(R.id.tv_login).performClick();

        assertTrue(waitFor(() -> AccountManager.INSTANCE.isLoggedIn()
                && String.valueOf(AccountManager.INSTANCE.getUserId()).equals(V2TIMManager.getInstance().getLoginUser())));
        int id = AccountManager.INSTANCE.getUserId();
        assertEquals(phone, TestMyApplication.server.users.get(id).get("phone").getAsString());
        assertTrue(TestMyApplication.server.atks.containsKey(AccountManager.INSTANCE.getAtk()));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongCodeShowsTheServersErrorAndStaysLoggedOut() throws InterruptedException {
        String phone = "13800138001";
        PhoneNumberLoginActivity activity = openAndRequestCode(phone);
        String wrong = TestMyApplication.server.getSmsCode(phone).equals("0000") ? "1111" : "0000";
        ((EditText) activity.findViewById(R.id.et_code)).setText(wrong);
        activity.findViewById(R.id.tv_login).performClick();

        assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(AccountManager.INSTANCE.isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyPhoneGetsNoCode() throws InterruptedException {
        LoginServerHandler.clearLoginState();
        PhoneNumberLoginActivity activity = Robolectric.buildActivity(PhoneNumberLoginActivity.class).setup().get();
        long before = codeRequests();
        activity.findViewById(R.id.tv_get_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, codeRequests());
    }

    private static long codeRequests() {
        return TestMyApplication.server.received.stream().filter(r -> r.path.endsWith("phone_verify_code")).count();
    }
}
