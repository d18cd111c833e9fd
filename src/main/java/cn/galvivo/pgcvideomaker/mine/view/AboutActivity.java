/*
 * Shows an about screen with the app version and handles taps on its controls. These open the
 * privacy policy through the route dispatcher, an app-store chooser, an external browser page and
 * an update check. The update check shows a progress bar, calls the upgrade API asynchronously
 * through Retrofit, hides the bar on either outcome, and opens an UpdateDialog only when a body
 * arrives with state 200. Ten taps on the logo within five seconds of the first enable a global
 * debug flag, with clickCount and firstClickTime holding that state across taps.
 */
package cn.galvivo.pgcvideomaker.mine.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.ApiClient;
import agreement.PrivacyUrls;
import app.route.RouteDispatcher;
import app.update.UpdateDialog;
import app.util.AppInfo;
import app.util.DebugFlags;
import app.util.Logger;
import util.ToastUtils2;

import cn.galvivo.basics.BaseActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.pgcvideomaker.CommunityApi;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.recommend.bean.UpdateInfo;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    public TextView versionText;
    public ProgressBar progressBar;
    public ImageView logoView;
    public String tag = "AboutActivity";

    /**
     * Adds no NEW_TASK flag, so the given context must be able to start an activity directly.
     */
    public static void showActivity(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        setStatusBar();

        // onClick and checkUpdate rely on the views looked up here, so they work only after
        // onCreate has run.
        versionText = findViewById(R.id.tv_version);
        findViewById(R.id.iBtnPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.iBtnUserPolicy).setOnClickListener(this);
        findViewById(R.id.updateTv).setOnClickListener(this);
        findViewById(R.id.news_cn_beian).setOnClickListener(this);
        logoView = findViewById(R.id.detailIcon);
        logoView.setOnClickListener(this);
        versionText.setText(AppInfo.getVersionName());
        progressBar = findViewById(R.id.loading_view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.detailIcon:
                // ten taps on the logo within five seconds turn on debug logging
                if(clickCount == 0 ){
                    firstClickTime = System.currentTimeMillis();
                }
                clickCount += 1;
                // Example: the first tap at t=0 records firstClickTime, and the tenth tap at
                // t=4.2s gives 4200 < 5000, so the flag turns on. A tap at t=5.1s resets the count
                // to 0 without counting itself, and the next tap starts a new window.
                long millis = System.currentTimeMillis() - firstClickTime;
                if(millis < 5000){
                    if(clickCount >= 10){
                        DebugFlags.enabled = true;
                        ToastUtils2.showShort("测试Log开关已打开");
                        // Removing the listener keeps later taps from showing the toast again.
                        logoView.setOnClickListener(null);
                    }
                }else{
                    clickCount = 0;
                }
                break;
            case R.id.iBtnPrivacyPolicy:   // 隐私政策
                Map maps = new HashMap<>();
                maps.put("url", PrivacyUrls.getPrivacyPolicyUrl());
                RouteDispatcher.INSTANCE.sendPageWithMap("url_open",maps);
                break;
            case R.id.iBtnUserPolicy:
                // The market: scheme is handled by installed store apps, and the chooser lets the
                // user pick one.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Adds a new-task flag to the intent before it is wrapped in the chooser.
                goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(goMarket, getString(R.string.select_application_to_mark)));
                break;
            case R.id.news_cn_beian:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://beian.miit.gov.cn"));
                startActivity(intent);
                break;
            case R.id.updateTv:
                checkUpdate();
                break;
        }
    }

    /**
     * Tap counter and window start for the logo gesture; they live only as long as this activity
     * instance.
     */
    public int clickCount = 0;
    public long firstClickTime ;
    public final void checkUpdate() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.INSTANCE.create(CommunityApi.class)
                .checkUpgrade()
                .enqueue(new Callback<BaseResponse<UpdateInfo>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<UpdateInfo>> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<UpdateInfo>> call, Response<BaseResponse<UpdateInfo>> response) {
                        progressBar.setVisibility(View.GONE);
                        // Retrofit gives a null body for unsuccessful HTTP responses, so those
                        // cases only log here and show nothing to the user.
                        if (response.body() == null) {
                            Logger.logWithTag(tag, "onResponse is null");
                            return;
                        }
                        // Any state other than 200 shows the server's message and stops, with no
                        // dialog.
                        if (response.body().state != 200) {
                            ToastUtils2.showShort(response.body().msg);
                            return;
                        }
                        UpdateInfo updateInfo = response.body().data;
                        Logger.logWithTag(tag, "onResponse : " + (updateInfo == null ? "null " : updateInfo.toString()));
                        // The dialog is built even when data is null, as the log line above
                        // allows.
                        UpdateDialog dialog = new UpdateDialog(updateInfo);
                        dialog.show();
                    }
                });
    }

    public void setStatusBar() {
        // The light status bar flag is ORed into the existing flags so other UI flags are kept,
        // and the status bar icons draw dark on the white bar set next.
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        int flag1 = flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flag1);
        getWindow().setStatusBarColor(Color.parseColor("#FFFFFFFF"));
    }
}
