/*
 * Wraps a jsbridge WebView: it registers named JavaScript handlers and answers most of them by
 * forwarding to one WebViewCallback held in the callback field. Page loads go through
 * loadUrlWithHeaders, which attaches a JSON account header only when the URL's host matches a
 * configured server. It can also show a centered rotating spinner, which onLoadProgress hides once
 * progress reaches 99. setCallback stores the callback and also pushes it into the
 * H5WebViewClient, whether that client already exists or is created later by createWebViewClient.
 */
package cn.galvivo.pgcvideomaker.module_h5.webview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import c2.H5WebViewClient;
import c2.WebViewCallback;

import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;
import cn.galvivo.utilbase.bean.UserBean;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;

import res.Drawables;

import app.jsbridge.handler.AlternateActionHandler;
import app.jsbridge.handler.AppInterceptTouchEventHandler;
import app.jsbridge.handler.GestureBackHandler;
import app.jsbridge.handler.GetGestureBackEnableHandler;
import app.jsbridge.handler.GetInfoHandler;
import app.jsbridge.handler.GetLocationHandler;
import app.jsbridge.handler.GetLocationStatusHandler;
import app.jsbridge.handler.GetNotificationHandler;
import app.jsbridge.handler.GetStatusBarHiddenHandler;
import app.jsbridge.handler.GetStatusBarStyleHandler;
import app.jsbridge.handler.NoArgActionHandler;
import app.jsbridge.handler.OpenNativePageHandler;
import app.jsbridge.handler.OpenSensorHandler;
import app.jsbridge.handler.PostNotificationHandler;
import app.jsbridge.handler.SaveAudioHandler;
import app.jsbridge.handler.SaveImageHandler;
import app.jsbridge.handler.SaveVideoHandler;
import app.jsbridge.handler.SendRequestHandler;
import app.jsbridge.handler.StatusBarHiddenHandler;
import app.jsbridge.handler.StatusBarStyleHandler;
import app.jsbridge.handler.WebViewTextSizeHandler;
import app.jsbridge.handler.StringValueHandler;
import app.jsbridge.handler.HorizonScrollerAreaHandler;

import app.torlalin.SettingsManager;
import app.util.DensityUtils;
import app.util.KeyValueStore;

/**
 * 公用的基于jsbridge的WebView封装类
 *
 */

public class DefaultWebView extends BaseWebView implements
    OpenNativePageHandler.Listener,
    WebViewTextSizeHandler.WebViewTextSizeListener,
    NoArgActionHandler.NoArgActionListener,
    StringValueHandler.StringValueListener,
    AlternateActionHandler.AlternateActionListener,
    OpenSensorHandler.Listener,
    AppInterceptTouchEventHandler.AppInterceptTouchEventListener,
    GetStatusBarHiddenHandler.Listener,
    GetStatusBarStyleHandler.Listener,
    StatusBarHiddenHandler.StatusBarHiddenListener,
    StatusBarStyleHandler.StatusBarStyleListener,
    GetGestureBackEnableHandler.Listener,
    GestureBackHandler.GestureBackListener,
    HorizonScrollerAreaHandler.HorizonScrollerAreaListener,
    PostNotificationHandler.Listener,
    GetLocationStatusHandler.Listener
    {

    /**
     * Created lazily by the first showLoading and reused afterwards; it stays null until then,
     * which hideLoading checks.
     */
    public ImageView loadingView;

    /**
     * One shared rotation, built lazily and restarted on every showLoading.
     */
    public Animation loadingAnimation;

    /**
     * Target of most bridge calls and page events. Forwarders such as notifyPageEvent and the
     * status bar methods use it without a null check, so setCallback must run before JavaScript
     * can reach them.
     */
    public WebViewCallback callback;

    public DefaultWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts on a hardware layer; the setLayerTypeSoftware bridge call later switches it to
        // software through onAlternateTriggered.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void setWebViewTextSize(int textSize) {
        if (getSettings() != null) {
            // The value is a percentage, so 100 keeps normal size and 150 draws text at one and a
            // half times.
            getSettings().setTextZoom(textSize);
        }
    }

    /**
     * Optionally shows the spinner, then loads the URL with the account headers or with an empty
     * header map, depending on the host check.
     */
    public void loadUrlWithHeaders(String url, boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        // The account headers go only to the app's own back, web and page servers
        String host = Uri.parse(url).getHost();
        boolean ownHost = false;
        // With |= any one of the three servers is enough to set ownHost. The comparison is exact
        // string equality, so a subdomain of a server host does not match, and a URL or server
        // setting without a parsable host never matches.
        for (String server : new String[]{SettingsManager.INSTANCE.getBackServer(), SettingsManager.INSTANCE.getWebServer(), SettingsManager.INSTANCE.getPageServer()}) {
            ownHost |= host != null && host.equals(Uri.parse(server).getHost());
        }
        // An empty map is passed rather than null, so foreign hosts get no extra headers.
        super.loadUrl(url, ownHost ? getDefaultHeaders() : new HashMap<String, String>());
    }

    public void reloadWithLoading(boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        // super.reload is required here because this class's reload() delegates to this method;
        // calling reload() would recurse.
        super.reload();
    }

    @Override
    public void notifyPageEvent(String event) {
        callback.notifyPageEvent(event);
    }

    @Override
    public void setGestureBackEnable(boolean enable) {
        callback.setGestureBackEnable(enable);
    }

    //	顶部导航条的交互
    @Override
    public void setStatusBarHidden(boolean hidden) {
        callback.setStatusBarHidden(hidden);
    }

    @Override
    public boolean getStatusBarHidden() {
        return callback.getStatusBarHidden();
    }

    @Override
    public void setStatusBarStyle(int style) {
        callback.setStatusBarStyle(style);
    }

    @Override
    public int getStatusBarStyle() {
        return callback.getStatusBarStyle();
    }

    @Override
    public int getLocationStatus() {
        return callback.getLocationStatus();
    }

    @Override
    public void setWebHorizonScrollerAreaHandler(String param) {
    }

    @Override
    public boolean getGestureBackEnable() {
        return callback.getGestureBackEnable();
    }

    @Override
    public void setAppInterceptTouchEventHandler(String params) {
    }

    /**
     * Adds a 50dp square child centered in the view. The cast of its layout params requires the
     * parent to hand out FrameLayout.LayoutParams.
     */
    public final void showLoading() {
        if (loadingView == null) {
            loadingView = new ImageView(getContext());
            addView(loadingView, DensityUtils.dp2px((float) 50),
                DensityUtils.dp2px((float) 50));
            FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) loadingView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            loadingView.setLayoutParams(layoutParams);
            loadingView.setBackgroundResource(
                Drawables.loading_spinner);
        }

        if (loadingAnimation == null) {
            // Rotates around the view's own center from 0 to 359 degrees. With a 1000 ms linear
            // cycle it sits near 179.5 degrees at 500 ms, and it repeats until hideLoading cancels
            // it.
            loadingAnimation =
                new RotateAnimation(0.0f, 359.0f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            loadingAnimation.setDuration(1000);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            loadingAnimation.setInterpolator(new LinearInterpolator());
        }
        // Restarted on each call because hideLoading clears the animation from the view.
        loadingView.startAnimation(loadingAnimation);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Adapter that turns onClose and notifyPageEvent into no-ops; subclasses still implement the
     * remaining callback methods.
     */
    public static abstract class EmptyCallback implements WebViewCallback {
        @Override
        public void onClose() { }

        @Override
        public void notifyPageEvent(String event) { }
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
        // The cast relies on createWebViewClient producing an H5WebViewClient. A null client is
        // skipped, and createWebViewClient then applies the stored callback when the client is
        // created.
        H5WebViewClient webviewClient = (H5WebViewClient) getWebViewClient();
        if (webviewClient != null) {
            webviewClient.setCallback(callback);
        }
    }

    @Override
    public BridgeWebViewClient createWebViewClient() {
        H5WebViewClient client = new H5WebViewClient(getBridgeHelper());
        if (callback != null) {
            client.setCallback(callback);
        }
        return client;
    }

    @Override
    public void sendJsEvent(String type) {
        callback.sendJsEvent(type);
    }

    public WebViewCallback getCallback() {
        return callback;
    }

    /**
     * Maps each JavaScript name to a handler. Handlers built with this call back into this view's
     * listener methods, while getInfo, getLocation, getNotification and the save and sendRequest
     * handlers are built without it. For example, setLayerTypeSoftware reaches
     * onAlternateTriggered.
     */
    @Override
    public void registerJsHandlers() {
        registerHandler("getInfo", new GetInfoHandler());
        registerHandler("getLocation", new GetLocationHandler());
        registerHandler("getNotification", new GetNotificationHandler());
        registerHandler("openNativePage", new OpenNativePageHandler(this));
        registerHandler("setTextSize", new WebViewTextSizeHandler(this));
        registerHandler("setLayerTypeHardware", new NoArgActionHandler(this));
        registerHandler("setLayerTypeSoftware", new AlternateActionHandler(this));
        registerHandler("saveImage", new SaveImageHandler());
        registerHandler("saveVideo", new SaveVideoHandler());
        registerHandler("saveAudio", new SaveAudioHandler());
        registerHandler("showTopBar", new StringValueHandler(this));
        registerHandler("getStatusBarHidden", new GetStatusBarHiddenHandler(this));
        registerHandler("getStatusBarStyle", new GetStatusBarStyleHandler(this));
        registerHandler("setStatusBarHidden", new StatusBarHiddenHandler(this));
        registerHandler("setStatusBarStyle", new StatusBarStyleHandler(this));
        registerHandler("openSensor", new OpenSensorHandler(this));
        registerHandler("sendRequest", new SendRequestHandler());
        registerHandler("setAppInterceptTouchEventAble", new AppInterceptTouchEventHandler(this));
        registerHandler("setWebHorizonScrollerAreaHandler", new HorizonScrollerAreaHandler(this));
        registerHandler("setGestureBackEnable", new GestureBackHandler(this));
        registerHandler("getGestureBackEnable", new GetGestureBackEnableHandler(this));
        registerHandler("postNotification",new PostNotificationHandler(this));
        registerHandler("getLocationStatus", new GetLocationStatusHandler(this));
    }


    /**
     * Does nothing when showLoading has never run, since both fields are then still null.
     */
    public final void hideLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        if (loadingView != null) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadProgress(int newProgress) {
        if (callback != null) {
            // The callback sees every progress value before the spinner check.
            callback.onLoadProgress(newProgress);
        }
        // 98 keeps the spinner spinning, while 99 or 100 hides it.
        if (newProgress >= 99) {
            hideLoading();
        }
    }

    @Override
    public void onTitleReceived(String title) {
        if (callback != null) {
            callback.onTitleReceived(title);
        }
    }

    /**
     * Builds the account header map. With agreement it holds a single utk entry whose value is a
     * JSON object with id, atk, udid and webview_ver. Without agreement it returns an empty map.
     */
    public Map<String, String> getDefaultHeaders() {

        Map<String, String> headers = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            UserBean personalDetail = AccountManager.INSTANCE.getUserBean();
            if (personalDetail != null) {
                // The numeric id is sent as text, so id 42 becomes "42".
                jsonObject.put("id", String.valueOf(personalDetail.id));
                // The atk and udid keys are simply left out when their values are null.
                if (personalDetail.atk != null) {
                    jsonObject.put("atk", personalDetail.atk);
                }
            }
            if (KeyValueStore.INSTANCE.getString("device_id") != null) {
                jsonObject.put("udid", KeyValueStore.INSTANCE.getString("device_id"));
            }
            jsonObject.put("webview_ver", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The header is sent only after the privacy policy has been agreed.
        if (MMKVHelper.INS.isAgreeSecretPolicy()) {
            headers.put("utk", jsonObject.toString());
        }
        return headers;
    }

    @Override
    public boolean handleJsCallback(JSONObject data) {
        if (callback != null) {
            return callback.handleJsCallback(data);
        }
        return false;
    }

    @Override
    public void dispatchJsonResult(JSONObject data) {
        callback.dispatchJsonResult(data);
    }

    @Override
    public void onTriggered() {

    }

    @Override
    public void onAlternateTriggered() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void loadUrl(String url) {
        loadUrlWithHeaders(url, false);
    }

    @Override
    public void reload() {
        reloadWithLoading(false);
    }

    public DefaultWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Matches the two-argument constructor so both inflation paths start on a hardware layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
}
