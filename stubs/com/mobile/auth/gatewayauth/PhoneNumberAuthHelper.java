// Stand-in for the one-tap carrier login SDK (com.mobile.auth.gatewayauth, vendor only; a sign-in service): the environment check always reports the carrier gateway unavailable, so the app falls back to its own phone login.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {

    /** Failure code: the carrier cannot be determined (no carrier gateway here). */
    static final String CODE_NO_CARRIER = "600009";

    private static final PhoneNumberAuthHelper INSTANCE = new PhoneNumberAuthHelper();

    private TokenResultListener listener;

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        INSTANCE.listener = listener;
        return INSTANCE;
    }

    // No gateway to authenticate against: the key is not used.
    public void setAuthSDKInfo(String info) {
    }

    public void checkEnvAvailable(int type) {
        reportUnavailable();
    }

    /**
     * The carrier login SDK would open its auth page here and deliver a token through
     * onTokenSuccess; this stub gives the same carrier-unavailable failure as checkEnvAvailable.
     */
    public void getLoginToken(Context context, int timeout) {
        reportUnavailable();
    }

    // The auth page is never shown here, so there is nothing to close, lay out or click.
    public void quitLoginPage() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    private void reportUnavailable() {
        final TokenResultListener l = listener;
        if (l == null) {
            return;
        }
        final String result;
        try {
            result = new JSONObject().put("code", CODE_NO_CARRIER).put("msg", "carrier gateway unavailable").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onTokenFailed(result);
            }
        });
    }
}
