/*
 * Starts and stops SMS verification-code auto-fill into an EditText through the AuthCodeManager
 * singleton. Both methods do nothing when the device model, upper-cased, contains "VIVO Y55".
 * fillVerificationCode comes first, and stopVerificationCode releases the manager under the same
 * model check, so a skipped start is matched by a skipped release.
 */
package app.auth.code;

import android.content.Context;
import android.os.Build;
import android.widget.EditText;

import smscode.AuthCodeManager;
import tech.obnelor.authcode.CodeConfig;

public class AuthCodeHelper {
    /**
     * Public and non-final, so both methods test whatever value it holds when they are called.
     */
    public static String deviceModel = Build.MODEL;

    public static void fillVerificationCode(Context context, EditText editText, int length) {
        if (deviceModel != null && deviceModel.toUpperCase().contains("VIVO Y55")) {
            // code auto-fill is skipped on this model
        } else {
            // The caller's length becomes the expected code length; the template id, sign name and
            // keyword are fixed for every call.
            CodeConfig config = new CodeConfig.Builder()
                    .withCodeLength(length)
                    .withTemplateId(106)
                    .withSignName("【示例应用】")
                    .withKeyword("验证码")
                    .build();
            AuthCodeManager.getInstance()
                    .setContext(context)
                    .setConfig(config)
                    .attach(editText);
        }
    }
    public static void stopVerificationCode() {
        if (deviceModel != null && deviceModel.toUpperCase().contains("VIVO Y55")) {
            // nothing was started on this model
        } else {
            AuthCodeManager.getInstance().release();
        }
    }
}
