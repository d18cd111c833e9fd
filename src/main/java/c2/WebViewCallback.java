/*
 * Lets a web view report to the screen that hosts it without depending on that screen. Most calls
 * are one-way notifications, while gesture-back and status-bar state come as setter and getter
 * pairs so the web view can read back what it set.
 */
package c2;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * What a DefaultWebView asks of the screen that shows it: page events, status bar and gesture
 * state, and the bridge calls the screen acts on.
 */
public interface WebViewCallback {
    void onClose();

    void onPageStarted();

    void onReceivedError(WebView webView);

    void onLoadProgress(int progress);

    void onTitleReceived(String title);

    void notifyPageEvent(String event);

    void sendJsEvent(String type);

    boolean handleJsCallback(JSONObject data);

    void dispatchJsonResult(JSONObject data);

    void setGestureBackEnable(boolean enable);

    boolean getGestureBackEnable();

    void setStatusBarHidden(boolean hidden);

    boolean getStatusBarHidden();

    void setStatusBarStyle(int style);

    int getStatusBarStyle();

    int getLocationStatus();
}
