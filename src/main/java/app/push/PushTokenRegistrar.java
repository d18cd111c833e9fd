/*
 * Registers this device's push identifiers with the app server. registerToken strips a
 * three-letter prefix from a maker token, then asks the push SDK's maker-specific managers, in a
 * fixed order, which channel the device supports. It sends the token to the matching endpoint one
 * second later. registerClientId sends the push client id as a JSON body through an RxJava Single.
 * Every request runs asynchronously, and none reports back to the caller.
 */
package app.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;

import com.igexin.assist.control.huawei.ManufacturePushManager;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiService;
import api.ApiClient;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.StringUtils;
import util.ToastUtils2;

public class PushTokenRegistrar {

    /**
     * Not final, so a reassignment changes the tag of later log lines, including callbacks that
     * read it through getTag when they run.
     */
    public static String TAG = "RegisterTokenUtils";

    public static String getTag() {
        return TAG;
    }

    /**
     * Each support check builds a new SDK manager for the given context and returns its isSupport
     * answer; nothing is cached, so every call repeats the check.
     */
    public static boolean isHuaweiSupported(Context context) {
        ManufacturePushManager mManufacturePushManager = new ManufacturePushManager(context);
        return mManufacturePushManager.isSupport();
    }

    public static boolean isMeizuSupported(Context context) {
        com.igexin.assist.control.meizu.ManufacturePushManager mManufacturePushManager = new com.igexin.assist.control.meizu.ManufacturePushManager(context);
        return mManufacturePushManager.isSupport();
    }

    public static boolean isOppoSupported(Context context) {
        com.igexin.assist.control.oppo.ManufacturePushManager mManufacturePushManager = new com.igexin.assist.control.oppo.ManufacturePushManager(context);
        return mManufacturePushManager.isSupport();
    }

    public static boolean isVivoSupported(Context context) {
        com.igexin.assist.control.vivo.ManufacturePushManager mManufacturePushManager = new com.igexin.assist.control.vivo.ManufacturePushManager(context);
        return mManufacturePushManager.isSupport();
    }

    public static boolean isXiaomiSupported(Context context) {
        com.igexin.assist.control.xiaomi.ManufacturePushManager mManufacturePushManager = new com.igexin.assist.control.xiaomi.ManufacturePushManager(context);
        return mManufacturePushManager.isSupport();
    }

    public static void registerHuaweiToken(final String token) {
        Logger.logWithTag(TAG, "registeHWToken : " + token);
        // Posted to the main looper with a 1000 ms delay. The request is then enqueued, so the
        // network call runs off the main thread and Retrofit delivers the callback back on it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiClient.ApiServiceFactory.create(ApiService.class)
                        .registerHuaweiToken(token)
                        .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                            @Override
                            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                                Logger.logWithTag(getTag(), "registerHWToken response : " + response.toString());
                            }

                            // Failures are dropped without a log line.
                            @Override
                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                            }
                        });
            }
        }, 1000);

    }

    public static void registerMeizuToken(final String token) {

    }

    /**
     * Same delayed, enqueued pattern as registerHuaweiToken, with its own endpoint and log text.
     */
    public static void registerOppoToken(final String token) {
        Logger.logWithTag(TAG, "registeOPPOToken : " + token);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiClient.ApiServiceFactory.create(ApiService.class)
                        .registerOppoToken(token)
                        .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                            @Override
                            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                                Logger.logWithTag(getTag(), "registerOppoToken response : " + response.toString());
                            }

                            @Override
                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                            }
                        });
            }
        }, 1000);

    }

    public static void registerToken(Context context, String prefixToken) {
        Logger.logWithTag(TAG, "prefixToken : " + prefixToken);
        // A null or empty token stops here, before any support check.
        if (StringUtils.isEmpty(prefixToken)) return;
        String token = prefixToken;
        // Strips exactly the first three characters when the token starts with one of these
        // prefixes, so "OP_abc123" becomes "abc123"; any other token is sent unchanged.
        if (token.startsWith("HW_") || token.startsWith("OP_") || token.startsWith("VV_") || token.startsWith("MZ_") || token.startsWith("XM_"))
            token = token.substring(3);
        Logger.logWithTag(TAG, "token : " + token);
        // The endpoint follows device support, not the stripped prefix, and the first supported
        // check wins in this order; a device that supports none sends nothing. For example, an
        // "OP_" token on a device whose first check passes goes to registerHuaweiToken.
        if (isHuaweiSupported(context)) {
            registerHuaweiToken(token);
        } else if (isOppoSupported(context)) {
            registerOppoToken(token);
        } else if (isVivoSupported(context)) {
            registerVivoToken(token);
        } else if (isMeizuSupported(context)) {
            registerMeizuToken(token);
        } else if (isXiaomiSupported(context)) {
            registerXiaomiToken(token);
        }
    }

    /**
     * Same delayed, enqueued pattern as registerHuaweiToken with its own endpoint; failures are
     * dropped.
     */
    public static void registerVivoToken(final String token) {
        Logger.logWithTag(TAG, "registeVIVOToken : " + token);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiClient.ApiServiceFactory.create(ApiService.class)
                        .registerVivoToken(token)
                        .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                            @Override
                            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                                Logger.logWithTag(getTag(), "registerVivoToken response : " + response.toString());
                            }

                            @Override
                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                            }
                        });
            }
        }, 1000);
    }

    /**
     * Same pattern again, except that this variant logs the failure message.
     */
    public static void registerXiaomiToken(final String token) {
        Logger.logWithTag(TAG, "registeXiaoMiToken : " + token);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiClient.ApiServiceFactory.create(ApiService.class)
                        .registerXiaomiToken(token)
                        .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                            @Override
                            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                                Logger.logWithTag(getTag(), "registerXMToken response : " + response.toString());
                            }

                            @Override
                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                                Logger.logWithTag(getTag(), "registerXMToken onFailure : " + t.getMessage());
                            }
                        });
            }
        }, 1000);
    }

    /**
     * Sends nothing for a null or empty id. The body is the map serialized by JsonUtils, e.g.
     * {"client_id":"abc"}, sent with the application/json media type.
     */
    public static void registerClientId(final String clientId) {
        if (StringUtils.isNotEmpty(clientId)) {
            Map mapParam = new HashMap();
            mapParam.put("client_id", clientId);
            String s = JsonUtils.toJson(mapParam);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), s);
            // The request runs on the io scheduler and results arrive on the main thread, which
            // the toast in onError relies on.
            ApiClient.ApiServiceFactory.create(ApiService.class)
                    .registerClientId(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                        // The Disposable is not kept, so the request cannot be cancelled from
                        // here.
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull BaseResponse<EmptyResponse> data) {
                            Logger.logWithTag(getTag(), "onSuccess \u63A8\u9001\u6CE8\u518C\u0069\u0064" + " " + data.state + "  "  + clientId);
                        }

                        // An error both shows a toast with the exception message and logs it;
                        // success only logs.
                        @Override
                        public void onError(@NonNull Throwable e) {
                            ToastUtils2.showShort("onError " + e.getMessage());
                            Logger.logWithTag(getTag(), "onError \u63A8\u9001\u6CE8\u518C\u0069\u0064" + " " + e.getMessage());
                        }
                    });
        }
    }
}
