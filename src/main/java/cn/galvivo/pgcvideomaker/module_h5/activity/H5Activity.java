/*
 * Shows a web page in a DefaultWebView and links it to the native app in both directions. Launch
 * extras are parsed before the views are wired, the URL is loaded on the first onResume, and later
 * lifecycle calls are passed to the page by name. The page drives native UI through the webView
 * callback: top bar layout via setTopBar, status bar style and visibility, the back-gesture flag
 * and route dispatch. Native events arriving over EventBus (login, photo selection, share, app
 * foreground or background, activity results) are turned into JSON and pushed to the page through
 * callHandler on named JS handlers.
 */
package cn.galvivo.pgcvideomaker.module_h5.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.basics.bean.LoginEvent;
import cn.galvivo.basics.bean.RefuseLoginEvent;
import cn.galvivo.basics.bean.SelectPhotosCompleteEvent;
import cn.galvivo.basics.mvp.MvpBaseActivity;
import cn.galvivo.pgcvideomaker.module_h5.bean.H5TopBarSettingBean;
import cn.galvivo.pgcvideomaker.module_h5.webview.BaseWebView;
import cn.galvivo.pgcvideomaker.module_h5.webview.DefaultWebView;
import cn.galvivo.pgcvideomaker.module_h5.webview.H5TopBar;
import cn.galvivo.pgcvideomaker.module_share.CommonShareContract.Presenter;
import cn.galvivo.pgcvideomaker.module_share.CommonShareEvent;
import cn.galvivo.pgcvideomaker.module_share.OnActivityResultEvent;
import cn.galvivo.pgcvideomaker.module_share.ShareActionEvent;
import cn.galvivo.ui.ColorvTitleBar;
import cn.galvivo.utilbase.bean.UserBean;
import cn.galvivo.utils.ActivityManagerUtils;
import cn.galvivo.utils.event.ShareEvent;
import cn.galvivo.utilcode.util.ActivityTracker;
import com.blankj.utilcode.util.BarUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import compat.DisplayCutoutCompat;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.json.JsonResponse;
import appevent.LifecycleEvent;
import res.R;
import app.route.RouteDispatcher;
import app.stat.StatManager;
import app.util.ActivityInjector;
import app.util.DensityUtils;
import app.util.JsonUtils;
import app.util.KeyValueStore;
import app.util.Logger;
import com.blankj.utilcode.util.NetworkUtils;
import app.util.StringUtils;
import util.ToastUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;
import app.AppContext;

/**
 * Can be opened through this route path or through showActivity; showActivity sets only the url
 * and show_topbar extras, so the JSON "data" extra comes from other launchers.
 */
@Route(path = "/h5/h5_activity")
public class H5Activity extends MvpBaseActivity<Presenter> implements View.OnClickListener {
    public static final String URL = "url";
    public static final String SHOWTOPBAR = "show_topbar";
    public DefaultWebView webView;
    public TextView reloadView;
    public H5TopBar topBar;
    public ColorvTitleBar titleBar;
    public LinearLayout container;
    public View statusBarPlaceholder;
    public String url;
    public final String logTag = "H5Activity--";
    /**
     * Request code the photo chooser or camera is started with; onActivityResult matches it to
     * hand the result back to the page's file chooser.
     */
    public static final int REQUEST_PHOTO = 0x10f9;
    /**
     * Makes only the first onResume load the URL; every later onResume resumes the web view and
     * notifies the page instead.
     */
    public boolean urlLoaded = false;
    /**
     * True only when the "data" extra held "transparent": 1; read by initViews, so parsing must
     * run first.
     */
    public boolean transparent;

    /**
     * Last button configs applied by setTopBar; a new item equal to the stored one is not applied
     * again, and null means the slot holds no page-supplied button.
     */
    public H5TopBarSettingBean.BtnItem leftItem1;
    public H5TopBarSettingBean.BtnItem leftItem2;
    public H5TopBarSettingBean.BtnItem rightItem1;
    public H5TopBarSettingBean.BtnItem rightItem2;
    /**
     * Set when the offline error view is shown; the next onPageStarted leaves the error view up
     * and only clears the flag, and the one after that brings the web view back.
     */
    public boolean pageLoaded;
    /**
     * The page switches this through the callback; while false, the back key is ignored by
     * onBackPressed.
     */
    public boolean gestureBackEnabled = true;

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_h5;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // parseIntentData must run before initViews because initViews reads transparent.
        parseIntentData();
        initViews();
    }

    /**
     * A non-empty "data" extra wins over the plain "url" extra; for example
     * {"url":"…","transparent":1} sets both fields. Malformed JSON is only printed, leaving url
     * null and transparent false, and optInt gives 0 when the key is missing, so transparent stays
     * false.
     */
    public final void parseIntentData() {
        String data = getIntent().getStringExtra("data");
        Logger.logWithTag(logTag, "data : " + data);
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                url = jsonObject.optString("url");
                int transparent = jsonObject.optInt("transparent");
                this.transparent = transparent == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            url = getIntent().getStringExtra(URL);
        }

        // The URL is reported to stats only when it is non-empty and isFromStart returns false.
        if (!ActivityManagerUtils.isFromStart() && StringUtils.isNotEmpty(url)) StatManager.sendH5Url(url);
    }

    /**
     * initialise views
     */
    public final void initViews() {
        topBar = (H5TopBar) findViewById(R.id.h5_top_bar);
        statusBarPlaceholder = findViewById(R.id.status_bar_placeholder);
        // Sets the top bar and placeholder to 48dp plus the status bar height, since setStatusBar
        // lets content draw under the status bar.
        setTopBarPaddingTop(DensityUtils.getStatusBarHeight(this));
        // The show_topbar extra defaults to true, so launchers that omit it get a visible top bar
        // and placeholder.
        topBar.setVisibility(getIntent().getBooleanExtra(SHOWTOPBAR, true) ? View.VISIBLE : View.GONE);

        titleBar = findViewById(R.id.default_title);
        reloadView = findViewById(R.id.reload);
        reloadView.setOnClickListener(this);
        container = findViewById(R.id.container);
        statusBarPlaceholder.setVisibility(getIntent().getBooleanExtra(SHOWTOPBAR, true) ? View.VISIBLE : View.GONE);

        findViewById(R.id.default_title_back).setOnClickListener(this);
        findViewById(R.id.top_bar_left_item1).setOnClickListener(this);
        findViewById(R.id.top_bar_left_item2).setOnClickListener(this);
        findViewById(R.id.top_bar_right_item1).setOnClickListener(this);
        findViewById(R.id.top_bar_right_item2).setOnClickListener(this);

        webView = findViewById(R.id.h5_web_view);
        Logger.logWithTag(logTag, "transparent " + transparent);
        // A transparent page gets a clear web view background and is passed to ActivityInjector.
        if (transparent) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            ActivityInjector.INSTANCE.inject(this);
        }

        // This callback is the page-to-native channel; each method below answers a request or
        // event raised by the page.
        webView.setCallback(new DefaultWebView.EmptyCallback() {
            /**
             * H5 page title
             * @param title
             */
            @Override
            public void onTitleReceived(String title) {
                topBar.setTitle(title);
            }

            @Override
            public void onLoadProgress(int progress) {
                topBar.setProgress(progress);
            }

            @Override
            public void onPageStarted() {
                // Swaps the reload view and title bar out for the web view unless the offline
                // error view was just shown.
                if (!pageLoaded) {
                    container.setVisibility(View.GONE);
                    titleBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                pageLoaded = false;
            }

            @Override
            public void onReceivedError(WebView webView) {
                // Only errors while the device is offline switch to the reload view; other load
                // errors leave the web view showing.
                if (!NetworkUtils.isConnected()) {
                    pageLoaded = true;
                    container.setVisibility(View.VISIBLE);
                    // The fallback title bar appears only when the top bar is hidden, so the error
                    // screen always has one bar with a way back.
                    if (topBar.getVisibility() == View.VISIBLE) titleBar.setVisibility(View.GONE);
                    else titleBar.setVisibility(View.VISIBLE);
                    H5Activity.this.webView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean handleJsCallback(JSONObject jsonObject) {
                // The page's JSON is handed to RouteDispatcher, and true is always returned to the
                // page.
                RouteDispatcher.INSTANCE.handleRoute(jsonObject);
                return true;
            }

            @Override
            public boolean getGestureBackEnable() {
                return gestureBackEnabled;
            }

            @Override
            public void setGestureBackEnable(boolean enable) {
                gestureBackEnabled = enable;
            }

            @Override
            public void notifyPageEvent(String data) {
                // The page's event string is the top bar JSON that setTopBar parses.
                setTopBar(data);
            }

            @Override
            public int getLocationStatus() {
                // The location status is read from KeyValueStore under "location_status".
                return KeyValueStore.INSTANCE.getInt("location_status");
            }

            @Override
            public void sendJsEvent(String type) {
                // Sends the event back to the page as a handler call with an empty payload and no
                // callback.
                webView.callHandler(type, "", null);
            }

            @Override
            public void dispatchJsonResult(JSONObject jsonObject) {
                EventBus.getDefault().post(new JsonResponse(jsonObject));
            }

            @Override
            public int getStatusBarStyle() {
                // Style 0 means the status bar is in light mode and 1 means it is not;
                // setStatusBarStyle uses the same mapping, so a read value can be written back
                // unchanged.
                if (BarUtils.isStatusBarLightMode(H5Activity.this)) {
                    return 0;
                }
                return 1;
            }

            @Override
            public boolean getStatusBarHidden() {
                // The status bar counts as hidden exactly when FLAG_FULLSCREEN is set on the
                // window.
                Activity activity = (Activity) H5Activity.this.getContext();
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                if ((layoutParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void setStatusBarHidden(boolean hidden) {
                Activity activity = (Activity) H5Activity.this.getContext();
                Window window = activity.getWindow();
                // Hiding sets fullscreen, lays content out under the status bar and, from Android
                // P on, into the short-edge cutout, then drops the status bar height from the top
                // bar padding; showing clears only FLAG_FULLSCREEN and puts that height back.
                if (hidden) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        DisplayCutoutCompat.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                        window.setAttributes(lp);
                    }
                    setTopBarPaddingTop(0);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setTopBarPaddingTop(DensityUtils.getStatusBarHeight(H5Activity.this));
                }
            }

            @Override
            public void setStatusBarStyle(int style) {
                // Style 0 turns light mode on and any other value turns it off, matching
                // getStatusBarStyle.
                boolean dark = (style == 0);
                BarUtils.setStatusBarLightMode(H5Activity.this, dark);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Every download is handed to an external app through openInBrowser; for this one
                // fixed URL a short toast is shown first.
                if ("https://t.alipayobjects.com/L1/71/100/and/alipay_wap_dc.apk".equals(url)) {
                    ToastUtils2.showShortWithContext(H5Activity.this, "下载支付宝");
                }
                openInBrowser(url);
            }
        });
    }

    /**
     * The page's JSON drives the top bar; unparsable data (bean null) leaves everything unchanged.
     * The placeholder is shown only for a visible, non-translucent bar, so page content starts
     * below the bar; a translucent bar lets the page draw beneath it.
     */
    public final void setTopBar(String data) {
        Logger.logWithTag("setTopBar", data);
        H5TopBarSettingBean bean = JsonUtils.fromJson(data, H5TopBarSettingBean.class);
        if (bean == null) return;

        topBar.setVisibility(bean.show ? View.VISIBLE : View.GONE);
        if (bean.show && !bean.translucent) {
            statusBarPlaceholder.setVisibility(View.VISIBLE);
        } else {
            statusBarPlaceholder.setVisibility(View.GONE);
        }

        try {
            // Two colors make a gradient, and one color of either kind makes a solid background. A
            // bad color string makes Color.parseColor throw IllegalArgumentException, which is
            // logged, and the rest of the settings are still applied.
            if (StringUtils.isNotEmpty(bean.background_color_1) && StringUtils.isNotEmpty(bean.background_color_2)) {
                int color1 = Color.parseColor(bean.background_color_1);
                int color2 = Color.parseColor(bean.background_color_2);
                int[] colors = new int[] { color1, color2 };
                topBar.setGradient(colors);
            } else {
                if (StringUtils.isNotEmpty(bean.background_color_1)) {
                    topBar.setBackgroundColor(Color.parseColor(bean.background_color_1));
                } else if (StringUtils.isNotEmpty(bean.background_color_2)) {
                    topBar.setBackgroundColor(Color.parseColor(bean.background_color_2));
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.logException(e);
        }

        topBar.setTitleColor(bean.title_color);

        // Left item 0 sets the back button and item 1 the close button; a null entry hides that
        // button, and an item equal to the stored one is skipped. With no left items the default
        // back button is shown again, and the stored items are cleared.
        List<H5TopBarSettingBean.BtnItem> leftItems = bean.left_items;
        if (StringUtils.isNotEmptyCollection(leftItems)) {
            H5TopBarSettingBean.BtnItem leftItem1 = leftItems.get(0);
            if (leftItem1 != null) {
                if (!leftItem1.equals(this.leftItem1)) {
                    topBar.setBackButton(leftItem1.url, leftItem1.width, leftItem1.height, leftItem1.title, leftItem1.color);
                }
            } else {
                topBar.hideBackButton();
            }
            this.leftItem1 = leftItem1;

            if (leftItems.size() > 1) {
                H5TopBarSettingBean.BtnItem leftItem2 = leftItems.get(1);
                if (leftItem2 != null) {
                    if (!leftItem2.equals(this.leftItem2)) {
                        topBar.setCloseButton(leftItem2.url, leftItem2.width, leftItem2.height, leftItem2.title, leftItem2.color);
                    }
                } else {
                    topBar.hideCloseButton();
                }
                this.leftItem2 = leftItem2;
            } else {
                topBar.hideCloseButton();
                this.leftItem2 = null;
            }
        } else {
            topBar.showBackButton();
            this.leftItem1 = null;
            this.leftItem2 = null;
        }

        // Right item 0 sets the more button and item 1 the share button, with the same null,
        // repeat and missing rules as the left side, except that an empty list hides both buttons.
        List<H5TopBarSettingBean.BtnItem> rightItems = bean.right_items;
        if (StringUtils.isNotEmptyCollection(rightItems)) {
            H5TopBarSettingBean.BtnItem rightItem1 = rightItems.get(0);
            if (rightItem1 != null) {
                if (!rightItem1.equals(this.rightItem1)) {
                    topBar.setMoreButton(rightItem1.url, rightItem1.width, rightItem1.height, rightItem1.title, rightItem1.color);
                }
            } else {
                topBar.hideMoreButton();
            }
            this.rightItem1 = rightItem1;

            if (rightItems.size() > 1) {
                H5TopBarSettingBean.BtnItem rightItem2 = rightItems.get(1);
                if (rightItem2 != null) {
                    if (!rightItem2.equals(this.rightItem2)) {
                        topBar.setShareButton(rightItem2.url, rightItem2.width, rightItem2.height, rightItem2.title, rightItem2.color);
                    }
                } else {
                    topBar.hideShareButton();
                }
                this.rightItem2 = rightItem2;
            } else {
                topBar.hideShareButton();
                this.rightItem2 = null;
            }
        } else {
            topBar.hideMoreButton();
            topBar.hideShareButton();
            this.rightItem1 = null;
            this.rightItem2 = null;
        }

        // The title width is recalculated last, after every button has been shown, hidden or
        // replaced.
        topBar.updateTitleWidth();
    }

    /**
     * Bar height is 48dp plus paddingTop, so 0 gives exactly 48dp; the placeholder gets the same
     * height so page content lines up under the bar. Before initViews assigns the views this does
     * nothing.
     */
    public final void setTopBarPaddingTop(int paddingTop) {
        Logger.logWithTag(logTag, "setTopBarPaddingTop " + paddingTop);
        if (topBar == null) return;
        topBar.getLayoutParams().height = DensityUtils.dp2px(48.0F) + paddingTop;
        if (statusBarPlaceholder == null) return;
        statusBarPlaceholder.getLayoutParams().height = DensityUtils.dp2px(48.0F) + paddingTop;
    }

    /**
     * If no installed app can handle the URI, startActivity throws ActivityNotFoundException,
     * which is not caught here.
     */
    public final void openInBrowser(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse(link);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Answers the file chooser callback the web view holds: null reports a cancel and a URI is
     * sent as a one-element array. Nothing happens when no chooser is waiting.
     */
    public final void deliverPhotoResult(Uri uri) {
        if (webView == null) return;
        ValueCallback<Uri[]> filePathCallback = webView.getPhotoCallBack();
        if (filePathCallback == null) return;
        if (uri == null) {
            filePathCallback.onReceiveValue(null);
        } else {
            filePathCallback.onReceiveValue(new Uri[]{uri});
            Logger.logWithTag(logTag, "uri = " + uri.toString());
        }
    }

    /**
     * Makes the status bar transparent with content drawn beneath it and starts in light mode; the
     * top bar height includes the status bar height to make room for it.
     */
    @Override
    public void setStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        BarUtils.setStatusBarLightMode(this, true);
    }

    /**
     * 展示webView的Activity
     *
     * @param context
     * @param url
     */
    public static void showActivity(Context context, String url, boolean showTopBar) {
        showActivity(context, url, showTopBar, false);
    }

    /**
     * With newTask the intent goes through ActivityManagerUtils.openInNewTask; otherwise it starts
     * directly from the given context.
     */
    public static void showActivity(Context context, String url, boolean showTopBar, boolean newTask) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(URL, url);
        intent.putExtra(SHOWTOPBAR, showTopBar);
        if (newTask) ActivityManagerUtils.openInNewTask(context, intent);
        else context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.default_title_back) {
            // With history, the page is first told "goBack" and the web view steps back 500ms
            // later on the main handler; without history the activity closes through
            // super.onBackPressed, which does not check gestureBackEnabled.
            if (webView.canGoBack()) {
                webView.callHandler("goBack", "", null);
                AppContext.INSTANCE.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.goBack();
                    }
                }, 500);
            } else {
                super.onBackPressed();
            }
        } else if (id == R.id.reload) {
            // Reload always loads the launch URL, not the page that failed.
            if (webView != null && url != null) {
                webView.loadUrlWithHeaders(url, true);
            }
        } else if (id == R.id.top_bar_left_item1) {
            // Top bar buttons only report index and side to the page, which handles the action
            // itself.
            notifyTopBarClick(0, "left");
        } else if (id == R.id.top_bar_left_item2) {
            notifyTopBarClick(1, "left");
        } else if (id == R.id.top_bar_right_item1) {
            notifyTopBarClick(0, "right");
        } else if (id == R.id.top_bar_right_item2) {
            notifyTopBarClick(1, "right");
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does nothing while the page has turned gesture back off.
        if (gestureBackEnabled) super.onBackPressed();
    }

    /**
     * Sends a payload such as {"index":1,"type":"left"} to the page's onClickTopBtn handler.
     */
    public final void notifyTopBarClick(int index, String position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("index", index);
            jsonObject.put("type", position);
            webView.callHandler("onClickTopBtn", jsonObject.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // An OK result with no data means a camera capture into the file in
                    // CapturePhotoInfo; a missing URI or a missing or empty file is deleted and
                    // reported as a cancel, otherwise the URI is delivered and the photo is added
                    // to the gallery, and the capture info is cleared in both cases.
                    if (data == null) {
                        BaseWebView.CapturePhotoInfo info = webView.getCurrentPhotoInfo();
                        if (info == null) {
                            deliverPhotoResult(null);
                            return;
                        }

                        Uri uri = info.uri;
                        String filePath = info.path;
                        File file = new File(filePath);

                        if (uri == null || !file.exists() || file.length() <= 0) {
                            file.delete();
                            deliverPhotoResult(null);
                        } else {
                            deliverPhotoResult(uri);
                            insertImageIntoGallery(info.path, info.name);
                        }
                        webView.clearCurrentPhotoInfo();
                    } else {
                        // A result with data is a picked item, and its URI goes straight to the
                        // chooser.
                        Uri uri = data.getData();
                        Logger.logWithTag(logTag, "uri = " + uri);
                        deliverPhotoResult(uri);
                    }
                } else {
                    deliverPhotoResult(null);
                }
                break;
            default:
                break;
        }
        // Every activity result, photo or not, is also posted on EventBus for other listeners.
        EventBus.getDefault().post(new OnActivityResultEvent(requestCode, resultCode, data));
    }

    /**
     * A missing file is only printed on insertImage, and the media scanner broadcast for the path
     * is still sent.
     */
    public final void insertImageIntoGallery(String filePath, String description) {
        try {
            MediaStore.Images.Media.insertImage(getContentResolver(), filePath, description, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view is paused before the page is told, so pausing does not depend on the page's
        // handler.
        webView.onPause();
        webView.callHandler("onPause", "", null);
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.callHandler("onStop", "", null);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // When the user comes back with a capture still pending, an empty file is deleted;
        // File.length also returns 0 for a file that does not exist.
        BaseWebView.CapturePhotoInfo info = webView.getCurrentPhotoInfo();
        if (info != null) {
            File file = new File(info.path);
            if (file.length() == 0) {
                file.delete();
            }
        }
        EventBus.getDefault().post(new ShareActionEvent(1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // urlLoaded becomes true even when url is null, so a missing URL is never retried on later
        // resumes.
        if (!urlLoaded) {
            if (webView != null && url != null) {
                webView.loadUrlWithHeaders(url, true);
            }
            urlLoaded = true;
        } else {
            webView.onResume();
            webView.callHandler("onResume", "", null);
        }
    }

    @Override
    public void onDestroy() {
        // Loading a blank page first stops the current page before the activity is torn down.
        webView.loadUrl("about:blank");
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        if (event == null) return;
        String option = event.msg;
        JSONObject jsonObject = new JSONObject();
        try {
            UserBean user = AccountManager.INSTANCE.getUserBean();
            jsonObject.put("atk", user.atk);
            jsonObject.put("id", user.id);
            jsonObject.put("icon", user.icon);
            jsonObject.put("name", user.name);
            callFunctionInJs(option, jsonObject);
            sendOptionNotification(option, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the payload as {"option":…,"data":…}; org.json's put with a null value removes the
     * key, so a null data leaves only "option".
     */
    public final void sendOptionNotification(String option, JSONObject data) {
        JSONObject message = new JSONObject();
        try {
            message.put("option", option);
            message.put("data", data);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        webView.callHandler("onNotification", message.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Logger.logWithTag(logTag, "H5Activity onNotification: " + option + ":" + data);
            }
        });
    }

    /**
     * Uses the same envelope as sendOptionNotification but targets the functionInJs handler.
     */
    public final void callFunctionInJs(String option, JSONObject data) {
        JSONObject message = new JSONObject();
        try {
            message.put("option", option);
            message.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.logWithTag(logTag, "functionInJs " + message.toString());
        webView.callHandler("functionInJs", message.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Logger.logWithTag(logTag, "H5Activity functionInJs: " + option + ":" + data);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefuseLoginEvent event) {
        // A refused login is reported to the page as option "login_canceled" with no data field.
        callFunctionInJs("login_canceled", null);
        sendOptionNotification("login_canceled", null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotosCompleteEvent event) {
        if (event == null) return;
        // The selected photos JSON goes unchanged to both functionInJs and onNotification.
        sendPhotosToJs(event.photos);
        sendNotificationToJs(event.photos);
    }

    /**
     * Sticky delivery also hands the last posted JsonResponse to instances that register later;
     * dispatchJsonResult posts these too, so JSON sent by a page returns as onNotification to
     * every open H5Activity.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JsonResponse event) {
        Logger.logWithTag("onMessageEvent", "RetransEvent");
        if (event != null && event.json != null) {
            sendNotificationToJs(event.json);
        }
    }

    /**
     * Without a threadMode this runs on the thread that posted the event.
     */
    @Subscribe
    public void onShareEvent(CommonShareEvent event) {
        sendNotificationToJs(event.msg);
    }

    public final void sendPhotosToJs(final JSONObject photos) {
        webView.callHandler("functionInJs", photos.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Logger.logWithTag(logTag, "H5Activity onNotification: " + photos);
            }
        });
    }

    public final void sendNotificationToJs(final JSONObject notification) {
        webView.callHandler("onNotification", notification.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Logger.logWithTag(logTag, "H5Activity onNotification: " + notification);
            }
        });
    }

    @Subscribe
    public void onShareEvent(ShareEvent event) {
        // Only the activity on top forwards the share, so H5Activity instances lower in the stack
        // stay silent.
        Activity currAct = ActivityTracker.getTopActivity();
        if (currAct != this) return;
        callFunctionInJs("forward", event.data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLifeCycleEvent(LifecycleEvent event) {
        Logger.logWithTag(logTag, "onLifeCycleEvent: " + event.lifecycleStatus);
        // state 0: the app came to the foreground
        if (event.lifecycleStatus == 0) {
            webView.callHandler("onForeground", "", null);
        } else {
            // Any status other than 0 is sent to the page as onBackground.
            webView.callHandler("onBackground", "", null);
        }
    }
}
