// Stand-in for the QQ SDK's result listener (com.tencent.tauth, not served here; a sign-in/share service).
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
