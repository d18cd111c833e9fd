/*
 * Starts the app process. onCreate brings up the key-value store first, then the shared context,
 * activity tracking, routing, the IM SDK, the crash handler, notification channels and stats, and
 * last a registration job on its own thread. sInstance and getAppContext give other code the
 * application once onCreate has run. ForegroundTracker counts started activities and turns the
 * moves between zero and one into foreground and background signals for StatManager, TimingStore
 * and EventBus subscribers.
 */
package cn.galvivo.pgcvideomaker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;

import app.AppContext;
import app.init.CrashHandler;
import app.init.ImSdkInitializer;
import app.init.OaidHelper;
import app.push.NotificationHelper;
import app.stat.StatManager;
import app.torlalin.EvvivoUpdater;
import app.torlalin.SettingsManager;
import app.util.Logger;
import appevent.LifecycleEvent;
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper;
import cn.galvivo.utilcode.util.ActivityTracker;

/**
 * 应用入口：初始化存储、路由、服务地址、IM、统计，并注册设备
 */
public class MyApplication extends Application {
    /**
     * Assigned at the start of onCreate; getAppContext and other static users depend on that
     * having run.
     */
    public static MyApplication sInstance;

    /** True while one of the app's activities is started. */
    public boolean mIsForeground;

    private Handler mainHandler;
    /**
     * Started minus stopped activities, changed only in the lifecycle callbacks, which Android
     * runs on the main thread.
     */
    private int startedActivities;

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Bound to the main looper, so work posted through getMainHandler runs on the UI thread
        // whichever thread posts it.
        mainHandler = new Handler(Looper.getMainLooper());
        // The key-value store first: AppContext, the settings and the account read it.
        MMKV.initialize(this);
        AppContext.INSTANCE.init(this);
        ActivityTracker.register(this);
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        initRouter();
        SettingsManager.INSTANCE.setEnvironment(false, false);
        ImSdkInitializer.init(this, SettingsManager.INSTANCE.getSdkAppId());
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        NotificationHelper.createDefaultChannels(this);
        StatManager.startThreads();
        StatManager.onAppStart();
        // Device ids are fetched only once the user has agreed to the privacy policy; until then
        // SplashActivity shows the policy dialog and this step waits for a later start.
        if (MMKVHelper.INS.isAgreeSecretPolicy()) {
            OaidHelper.getInstance().getDeviceIds(this);
        }
        // a bundle that a registration downloaded without unzipping is applied at the next start
        if (!TextUtils.equals(MMKVHelper.INS.getUpgradeKey(), MMKVHelper.INS.getLocalKey())) {
            EvvivoUpdater.INSTANCE.unzipEvvivo();
        }
        // A plain new thread, so onCreate returns without waiting for the job.
        new Thread(new RegisterJob()).start();
    }

    /**
     * ARouter finds its route tables by scanning the APK's dex files; here they are the classes
     * that its processor generated (for this app and for ARouter's own services), registered by
     * name before it starts.
     */
    private void initRouter() {
        try {
            // register is found by reflection and made accessible; if any step fails, the
            // exception is logged and ARouter.init on the last line still runs.
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            // Each name becomes a full class name, e.g. Root$$app gives
            // com.alibaba.android.arouter.routes.ARouter$$Root$$app; root and provider tables are
            // registered for both the app and ARouter's own API.
            for (String table : new String[]{"Root$$app", "Providers$$app", "Root$$arouterapi", "Providers$$arouterapi"}) {
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$" + table);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        ARouter.init(this);
    }

    /**
     * Restarts the app from its launcher screen, then ends this process.
     */
    public void exitAndRestart() {
        // Null when the package has no launcher activity; the process is then still killed, with
        // no restart.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
            // drops the old task so the launcher screen starts fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * The app is in the foreground while one of its activities is started; each change is told to
     * the stats and to the script pages.
     */
    private class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment: the check sees the count before this start, so only the move from
            // zero to one marks the foreground. E.g. A starts (0 to 1, foreground); A opens B: B
            // starts (1 to 2), A stops (2 to 1), no change.
            if (startedActivities++ == 0) {
                mIsForeground = true;
                // the second the app came to the foreground, and the last tick of its online time
                long now = System.currentTimeMillis() / 1000;
                TimingStore.INSTANCE.setDuration(now);
                TimingStore.INSTANCE.setOffset(now);
                StatManager.onAppForeground();
                // Subscribers get LifecycleEvent(0) on entering the foreground and
                // LifecycleEvent(1) on leaving it.
                EventBus.getDefault().post(new LifecycleEvent(0));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pre-decrement: only the stop that brings the count back to zero, when the last
            // started activity stops, marks the background.
            if (--startedActivities == 0) {
                mIsForeground = false;
                StatManager.onAppBackground();
                EventBus.getDefault().post(new LifecycleEvent(1));
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
