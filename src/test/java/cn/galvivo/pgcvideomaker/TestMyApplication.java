package cn.galvivo.pgcvideomaker;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.IOException;

import app.stat.StatUploader;
import standin.server.AppServerStandIn;

/**
 * The app under Robolectric (found by its name): the server stand-in runs first, and the stored
 * domain settings that SettingsManager reads point the app at it. Each test starts the app in the
 * same JVM, so the singletons that a process starts once are let go first.
 */
public class TestMyApplication extends MyApplication {
    public static AppServerStandIn server;

    @Override
    public void onCreate() {
        if (server == null) {
            server = new AppServerStandIn(0, new File("target/standin-files"), 1400029150);
            try {
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        StatUploader.instance = null;
        ARouter.openDebug();
        try {
            ARouter.getInstance().destroy();
        } catch (InitException firstStart) {
            // nothing to let go before the first start
        }
        MMKV.initialize(this);
        for (String key : new String[]{"colorv_domain", "web_domain", "page_domain", "cdn_url"}) {
            MMKV.defaultMMKV().encode(key, server.getBaseUrl());
        }
        MMKV.defaultMMKV().encode("weixin_api_url", server.getBaseUrl() + "/");
        MMKV.defaultMMKV().encode("qq_api_url", server.getBaseUrl() + "/");
        super.onCreate();
    }
}
