/*
 * Runs in place of the app's Application under Robolectric and prepares each start before
 * MyApplication.onCreate runs. It starts one server per JVM, clears process-wide singletons that
 * earlier tests left set, and points the stored domain keys at the server's base URL. waitFor is
 * the helper the tests use to wait for answers that arrive through the main looper.
 */
package cn.galvivo.pgcvideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import app.torlalin.EvvivoUpdater;
import app.torlalin.SettingsManager;

import api.ApiClient;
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
        // server is static, so it is created and started only on the first onCreate in the JVM and
        // reused by later tests; a failed start aborts the application's creation.
        if (server == null) {
            server = new AppServerStandIn(0, new File("target/standin-files"), 1400029150);
            try {
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Retrofit hands its callbacks to the main thread only on a Dalvik VM, as on a device
        String vm = System.getProperty("java.vm.name");
        // Only the construction of this Retrofit.Builder sees the Dalvik name; the real name is
        // put back at once.
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        StatUploader.instance = null;
        // a fresh process lists no screens
        cn.galvivo.utils.ActivityManagerUtils.INS.finishAllAct();
        // nor a bundle download that an earlier start left unfinished
        EvvivoUpdater.INSTANCE.setDownloading(false);
        ApiClient.refresh();
        MMKV.initialize(this);
        for (String key : new String[]{"colorv_domain", "web_domain", "page_domain", "cdn_url"}) {
            // The four domain keys get the bare base URL, while the two API URL keys below end
            // with a slash.
            MMKV.defaultMMKV().encode(key, server.getBaseUrl());
        }
        MMKV.defaultMMKV().encode("weixin_api_url", server.getBaseUrl() + "/");
        MMKV.defaultMMKV().encode("qq_api_url", server.getBaseUrl() + "/");
        ARouter.openDebug();
        try {
            // nor screens of earlier starts on the event bus
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With the static field null, EventBus.getDefault creates a new bus, so subscribers
            // registered in earlier tests are dropped.
            bus.set(null, null);
            // When destroy throws InitException, as the catch below expects on the first start,
            // the settings reload after it is skipped too.
            ARouter.getInstance().destroy();
            // the settings a fresh process reads from its store
            Method read = SettingsManager.class.getDeclaredMethod("readSettings");
            read.setAccessible(true);
            Field settings = SettingsManager.class.getDeclaredField("settings");
            settings.setAccessible(true);
            // The result of the private readSettings replaces the settings field, so the domain
            // values encoded into MMKV above are what SettingsManager now holds.
            settings.set(SettingsManager.INSTANCE, read.invoke(SettingsManager.INSTANCE));
        } catch (InitException firstStart) {
            // nothing to let go before the first start
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** Idles the main looper until the condition holds; fails after 15 s (the first request of a run is slow). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time; each round idles the main looper and then sleeps 20 ms
        // so other threads can deliver their results.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 15 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever was posted between the final check and the return.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
