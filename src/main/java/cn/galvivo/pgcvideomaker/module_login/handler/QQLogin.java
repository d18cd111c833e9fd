/*
 * Handles the QQ SDK's login response and then asks the QQ API for the user's info. MyListener
 * receives the SDK result: when ret is 0 it stores the access token and openid on its owner and
 * calls requestUserInfo with them and appId. Errors, cancellation, a non-zero ret and a JSON parse
 * error each reach LoginCallback.loginFail with a different message. The static helpers read and
 * write the token and openid on a given instance.
 */
package cn.galvivo.pgcvideomaker.module_login.handler;

import androidx.annotation.NonNull;

import api.QQApiClient;

import cn.galvivo.network.bean.WeiXinAccessTokenResponse;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import login.LoginApi;
import login.LoginCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;
import app.util.StringUtils;

public class QQLogin {
    /**
     * Created on first use by getInstance and shared afterwards.
     */
    public static QQLogin instance;
    public String appId = "QQ_APP_ID";
    public String openId;
    public String accessToken;
    /**
     * The user-info request reads this listener's callback to report its error.
     */
    public MyListener listener;

    public static QQLogin getInstance() {
        if (instance == null) {
            instance = new QQLogin();
        }
        return instance;
    }

    public MyListener getListener() {
        return listener;
    }

    /**
     * callback and owner must both be assigned before the SDK invokes this listener: every failure
     * path uses callback, and the success path uses owner.
     */
    public class MyListener implements IUiListener {
        public LoginCallback callback;
        public QQLogin owner;

        @Override
        public void onComplete(Object arg0) {
            Logger.logWithTag("QQLogin", "MyListener onComplete");
            try {
                JSONObject jsonobj = (JSONObject) arg0;
                // The SDK result is expected to be a JSONObject. A ret of 0 means the login
                // succeeded and the token fields are present.
                int ret = jsonobj.getInt("ret");
                if (ret == 0) {
                    setAccessToken(owner, jsonobj.getString("access_token"));
                    setOpenId(owner, jsonobj.getString("openid"));
                    startUserInfoRequest(owner, getAccessToken(owner), getOpenId(owner));
                } else {
                    callback.loginFail("get token fail");
                }
            } catch (JSONException e) {
                // A missing ret, access_token or openid key lands here and is reported as a token
                // exception.
                e.printStackTrace();
                callback.loginFail("get token exception");
            }
        }

        @Override
        public void onError(UiError arg0) {
            Logger.logWithTag("QQLogin", "MyListener onError, error = " + arg0);
            callback.loginFail("login error");
        }


        @Override
        public void onCancel() {
            Logger.printDebug("cancel");
            callback.loginFail("cancel");
        }

        @Override
        public void onWarning(int p1) {

        }
    }

    /**
     * The request runs on the IO scheduler and its result is delivered on the main thread. Only
     * the error path informs the login callback.
     */
    public final void requestUserInfo(final String accessToken, final String openid) {
        QQApiClient.INSTANCE.create(LoginApi.class).getQQUserInfo(accessToken, appId, openid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<WeiXinAccessTokenResponse<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable e) {

                    }

                    @Override
                    public void onSuccess(@NonNull WeiXinAccessTokenResponse<String> res) {
                        if (res == null) {
                            return;
                        }

                        // On ret 0 the figureurl_qq_2 field is read and success is logged. A null
                        // response or a non-zero ret returns silently.
                        if (res.ret == 0) {
                            String url = res.figureurl_qq_2;
                            StringUtils.isNotEmpty(url);
                            Logger.logWithTag("QQLogin", "onSuccess");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.logWithTag("QQLogin", "onError, e = " + e);
                        // The error is reported only when both a listener and its callback are
                        // set.
                        if (listener != null && listener.callback != null) {
                            listener.callback.loginFail("get user info error");
                        }
                    }
                });
    }

    /**
     * The accessors below read or write the token and openid on the given instance, and the
     * setters return the value they store.
     */
    public static String getAccessToken(QQLogin qqLogin) {
        return qqLogin.accessToken;
    }

    public static String setAccessToken(QQLogin qqLogin, String accessToken) {
        qqLogin.accessToken = accessToken;
        return accessToken;
    }

    public static String getOpenId(QQLogin qqLogin) {
        return qqLogin.openId;
    }

    public static String setOpenId(QQLogin qqLogin, String openId) {
        qqLogin.openId = openId;
        return openId;
    }

    public static void startUserInfoRequest(QQLogin qqLogin, String accessToken, String openid) {
        qqLogin.requestUserInfo(accessToken, openid);
    }
}
