/*
 * Drives WeiXin OAuth login. login or loginWithPlace store the callback (and place) on the
 * singleton and send a SendAuth request, whose result comes back through onAuthResponse. That
 * method maps error codes to loginFail messages or continues with onAuthSuccess, which swaps the
 * code for an access token. For place "account_security" the token data goes to callback.bindWx;
 * otherwise fetchWeiXinUserInfo reads the profile and calls LoginServerHandler.registerLogin with
 * platform "weixin". callback and loginPlace are shared fields on one instance, so a newer login
 * replaces what an earlier pending flow reports to.
 */
package cn.galvivo.pgcvideomaker.module_login.handler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import cn.galvivo.network.bean.WeiXinAccessTokenResponse;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.RetrofitClient;

import res.StringRes;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import login.LoginApi;
import login.LoginCallback;

import app.util.Logger;
import app.util.StringUtils;
import util.ToastUtils2;

/**
 * DESC    : 微信登录
 */
public class WeiXinLoginHelper {

    /**
     * Set by login/loginWithPlace and read by every later async step, which null-check it; the
     * login methods themselves call it directly.
     */
    public LoginCallback callback;
    public String appId = "YOUR_WEIXIN_APP_ID";

    public static WeiXinLoginHelper instance;

    /**
     * "place" is the default; only "account_security" changes the flow, and it is reset to "place"
     * after a bind.
     */
    public String loginPlace = "place";

    /**
     * Lazy and unsynchronized; all flows share this one instance's fields.
     */
    public static WeiXinLoginHelper getInstance() {
        if (null == instance) {
            instance = new WeiXinLoginHelper();
        }
        return instance;
    }

    public void fetchWeiXinUserInfo(final String accessToken, final String openId, final String unionId) {
        // The WeiXin accessToken is later passed to registerLogin as its atk argument.
        RetrofitClient.INSTANCE.create(LoginApi.class).getWeiXinUserInfo(accessToken, openId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<WeiXinAccessTokenResponse<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull WeiXinAccessTokenResponse<String> res) {
                        Logger.logWithTag("WeiXinLogin", "getWeiXinUserInfo onSuccess, res = " + res);
                        // A null response ends the flow without calling the callback.
                        if (null == res) {
                            return;
                        }
                        String name = res.nickname;
                        String icon = res.headimgurl;
                        int sex = res.sex;
                        String gender = "";
                        // sex 1 maps to "male" and 2 to "female"; any other value, e.g. 0, leaves
                        // gender as "".
                        if (1 == sex) {
                            gender = "male";
                        } else if (2 == sex) {
                            gender = "female";
                        }

                        // place is sent as "" here rather than loginPlace.
                        LoginServerHandler.registerLogin(accessToken, openId, unionId, "weixin", "", icon, name, callback, gender);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.logWithTag("WeiXinLogin", "getWeiXinUserInfo onError, e = " + e);
                        if (null != callback) {
                            callback.loginFail("get user info fail");
                        }
                    }
                });
    }

    /**
     * Returns true when the SDK reports the app installed. Otherwise it asks the package manager
     * for "com.tencent.mm" and returns that package's enabled flag, or false if the package is not
     * found.
     */
    public boolean isWeiXinAvailable(Context context) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, appId, true);
        iwxapi.registerApp("YOUR_WEIXIN_APP_ID");
        if (!iwxapi.isWXAppInstalled()) {
            PackageManager packageManager = context.getPackageManager();
            boolean weixinInstalled = false;
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.tencent.mm", 0);
                if (applicationInfo != null) {
                    weixinInstalled = applicationInfo.enabled;
                }
            } catch (PackageManager.NameNotFoundException e) {
                weixinInstalled = false;
            }

            return weixinInstalled;
        } else {
            return true;
        }
    }

    /**
     * 调用微信进行登录
     * @param loginCallback 登录回调
     */
    public void login(Context context, LoginCallback loginCallback) {
        Logger.logWithTag("WeiXinLogin", "login");
        callback = loginCallback;
        if (!isWeiXinAvailable(context)) {
            callback.loginFail(context.getString(StringRes.weixin_not_installed));
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        // send oauth request
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.transaction = "transaction_login";
        // The result arrives asynchronously through onAuthResponse; this method returns as soon as
        // the request is sent.
        api.sendReq(req);
    }

    @SuppressLint("CheckResult")
    public final void onAuthSuccess(SendAuth.Resp resp2) {
        Logger.logWithTag("WeiXinLogin", "onRespSuccess, resp.code = " + resp2.code);
        // An empty code fails with "get code fail" before any network call.
        if (StringUtils.isEmpty(resp2.code)) {
            if (null != callback) {
                callback.loginFail("get code fail");
            }
            return;
        }

        // Exchanges the code with grant type "authorization_code"; results are delivered on the
        // main thread.
        RetrofitClient.INSTANCE.create(LoginApi.class).getWeiXinAccessToken("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET", resp2.code, "authorization_code")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<WeiXinAccessTokenResponse<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull WeiXinAccessTokenResponse<String> res) {
                        Logger.logWithTag("WeiXinLogin", "onRespSuccess onSuccess, res = " + res);
                        // The bind path stops here: no profile fetch and no server login, and
                        // loginPlace returns to the default.
                        if (loginPlace.equals("account_security")) {
                            if (null != callback) {
                                callback.bindWx(res.openid, res.unionid, res.access_token);
                            }
                            loginPlace = "place";
                            return;
                        }

                        fetchWeiXinUserInfo(res.access_token, res.openid, res.unionid);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.logWithTag("WeiXinLogin", "onRespSuccess onError, e = " + e);
                        if (null != callback) {
                            callback.loginFail("get token fail");
                        }
                    }
                });
    }

    public void onAuthResponse(Activity activity, BaseResp resp) {
        // The cast is unchecked, so resp must be a SendAuth.Resp.
        SendAuth.Resp resp2 = (SendAuth.Resp) resp;
        // ERR_OK continues with the token exchange. A cancel maps to login_cancel and a denial to
        // login_denied; every other code maps to login_failed.
        switch (resp2.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                onAuthSuccess(resp2);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (null != callback) {
                    callback.loginFail(activity.getString(StringRes.login_cancel));
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (null != callback) {
                    callback.loginFail(activity.getString(StringRes.login_denied));
                }
                break;
            default:
                if (null != callback) {
                    callback.loginFail(activity.getString(StringRes.login_failed));
                }
        }
    }

    /**
     * Same as login, except it records place first and also shows a short toast when WeiXin is
     * unavailable.
     */
    public void loginWithPlace(Context context, LoginCallback loginCallback, String place) {
        Logger.logWithTag("WeiXinLogin", "login");
        callback = loginCallback;
        loginPlace = place;
        if (!isWeiXinAvailable(context)) {
            ToastUtils2.showShortWithContext(context, context.getString(StringRes.weixin_not_installed));
            callback.loginFail(context.getString(StringRes.weixin_not_installed));
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        // send oauth request
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.transaction = "transaction_login";
        api.sendReq(req);
    }
}
