// Stand-in for the QQ SDK's Tencent entry point (com.tencent.tauth, not served here; a sign-in/share service): shares report through the listener that QQ is not installed, and no QQ screen is ever started.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** Error code reported when the QQ app is not there to take a share. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * Context and authorities are ignored here; the app id is kept only for the error detail of a
     * share.
     */
    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportNotInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportNotInstalled(listener);
    }

    /** No QQ screen was started here, so no result is QQ's: nothing is handled. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void reportNotInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "appId " + appId));
        }
    }
}
