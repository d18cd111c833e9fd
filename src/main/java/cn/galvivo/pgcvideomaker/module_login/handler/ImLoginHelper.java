/*
 * Brings the Tencent IM SDK session in line with the app's logged-in account and reports the
 * outcome to an optional ImLoginView. checkLogin compares the IM login user with the account ID;
 * on a mismatch it logs out and calls requestLoginSig. requestLoginSig fetches a signature from
 * the server and passes it to imLogoutAndLogin, which logs out again and then calls imLogin. On
 * success imLogin starts syncSelfProfile and reports imLoginSuccess. Any failure along the way
 * ends in imLoginFail; without an app account, the history-login screen is opened instead.
 */
package cn.galvivo.pgcvideomaker.module_login.handler;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import api.ApiClient.ApiServiceFactory;

import base.BaseHelper;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.pgcvideomaker.module_login.activity.HistoryLoginActivity;
import cn.galvivo.pgcvideomaker.module_login.bean.ImSignBean;
import cn.galvivo.utilbase.bean.UserBean;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import login.ImLoginView;
import login.LoginApi;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;
import app.util.StringUtils;

import account.AccountManager;

public class ImLoginHelper extends BaseHelper {
    /**
     * This is null when the helper is built with the single-argument constructor. Every callback
     * checks it before reporting.
     */
    public Context context;
    public ImLoginView loginView;

    public ImLoginHelper(Context context, ImLoginView loginView) {
        this.context = context;
        this.loginView = loginView;

        Logger.logWithTag("ImLoginHelper", "ImLoginHelper,context=" + context + ",loginView=" + loginView);
    }

    public ImLoginHelper(Context context) {
        this.context = context;
    }

    /**
     * If the IM session already belongs to the account, success is reported at once; for example,
     * IM user "42" and account ID 42 match. Otherwise a new login sequence starts asynchronously,
     * and the view hears back only at its end.
     */
    public void checkLogin() {
        if (AccountManager.INSTANCE.isLoggedIn()) {
            String loginUser = V2TIMManager.getInstance().getLoginUser();

            Logger.logWithTag("ImLoginHelper", "checkLogin， "
                    + "loginUser = " + loginUser + "， ServerInterfaceHandler.getCurrentUserId() = " +
                    AccountManager.INSTANCE.getUserId());

            // The session counts as valid only when the IM user equals the account ID as text. A
            // null IM user, meaning no session, or a different user forces a logout.
            if ((null == loginUser) || (!loginUser.equals("" + AccountManager.INSTANCE.getUserId()))) {
                V2TIMManager.getInstance().logout(new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.logWithTag("ImLoginHelper", "checkLogin,,TIMManager.getInstance().logout,onSuccess");
                        // After a successful logout the flow fetches a new signature.
                        requestLoginSig();
                    }

                    @Override
                    public void onError(int code, String des) {
                        Logger.logWithTag("ImLoginHelper", "checkLogin,,TIMManager.getInstance().logout,onError,errCode=" + code + ",errMsg=" + des);
                        // A failed logout is only logged, and the flow still fetches a new
                        // signature.
                        requestLoginSig();
                    }
                });
            } else {
                if (loginView != null) {
                    loginView.imLoginSuccess();
                }
            }
        } else {
            // With no app account, the history-login screen opens and failure is reported with
            // false; this is the only call that passes false.
            HistoryLoginActivity.Companion.start(context);
            if (loginView != null) {
                loginView.imLoginFail(false, "");
            }
        }
    }

    /**
     * The request runs on the IO scheduler and its result is delivered on the main thread, so the
     * view callbacks run on the UI thread.
     */
    public final void requestLoginSig() {
        ApiServiceFactory.INSTANCE.create(LoginApi.class).getImSign()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<ImSignBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable e) {

                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<ImSignBean> res) {
                        Logger.logWithTag("ImLoginHelper", "getLoginSig, res = " + res);
                        // A missing response, missing data or empty signature is reported with the
                        // same message as a request error, and no IM login is attempted.
                        if (res == null
                                || res.data == null
                                || TextUtils.isEmpty(res.data.getSign())) {
                            if (loginView != null) {
                                loginView.imLoginFail(true, "获取sig失败");
                            }
                            return;
                        }
                        String sign = res.data.getSign();
                        // A null user ID becomes an empty identifier rather than the text "null".
                        String identify = toStringOrEmpty(AccountManager.INSTANCE.getUserId());
                        // Logs out once more before logging in, so the new signature is applied on
                        // a fresh session even when the logout in checkLogin failed.
                        imLogoutAndLogin(identify, sign);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.logWithTag("ImLoginHelper", "getLoginSig, e = " + e);
                        if (loginView != null) {
                            loginView.imLoginFail(true, "获取sig失败");
                        }
                    }
                });
    }

    /**
     * On success the profile sync starts, and then success is reported. On error, failure is
     * reported with true and a null message.
     */
    public final void imLogin(String identifier, String userSig) {
        V2TIMManager.getInstance().login(identifier, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Logger.logWithTag("ImLoginHelper", "imLogin,,TIMManager.getInstance().login,onSuccess");
                // The sync is asynchronous, so imLoginSuccess can reach the view before the
                // profile update finishes.
                syncSelfProfile();
                if (loginView != null) {
                    loginView.imLoginSuccess();
                }
            }

            @Override
            public void onError(int code, String des) {
                Logger.logWithTag("ImLoginHelper", "imLogin,,TIMManager.getInstance().login,onError,errCode=" + code + ",errMsg=" + des);
                if (loginView != null) {
                    loginView.imLoginFail(true, null);
                }
            }
        });
    }

    /**
     * Pushes the account's name and icon to the IM profile without overwriting values the IM side
     * holds that differ from the account.
     */
    public final void syncSelfProfile() {
        Logger.logWithTag("ImLoginHelper", "loginSuccess");
        final UserBean userBean = AccountManager.INSTANCE.getUserBean();
        if (userBean == null) {
            return;
        }
        // The sync is skipped unless both the account icon and name are non-null.
        if ((userBean.icon != null) && (userBean.name != null)) {
            List<String> uids = new ArrayList<>();
            uids.add(String.valueOf(userBean.id));
            V2TIMManager.getInstance().getUsersInfo(uids, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                @Override
                public void onSuccess( List<V2TIMUserFullInfo> users) {
                    if (StringUtils.isNotEmptyCollection(users)) {
                        V2TIMUserFullInfo profile = new V2TIMUserFullInfo();
                        V2TIMUserInfo oldProfile = users.get(0);

                        String nickname = oldProfile.getNickName();
                        // The nickname is written only when the IM side has none or already equals
                        // the account name. For example, an IM "Bob" against an account "Ann" is
                        // left unchanged.
                        if (StringUtils.isEmpty(nickname)
                                || TextUtils.equals(nickname, userBean.name)) {
                            profile.setNickname(userBean.name);
                        }

                        // The face URL follows the same rule as the nickname.
                        String faceUrl = oldProfile.getFaceUrl();
                        if (StringUtils.isEmpty(faceUrl)
                                || TextUtils.equals(faceUrl, userBean.icon)) {
                            profile.setFaceUrl(userBean.icon);
                        }

                        // setSelfInfo is called only when the block above set at least one field,
                        // and its result is ignored.
                        if (StringUtils.isNotEmpty(profile.getFaceUrl())
                                || StringUtils.isNotEmpty(profile.getNickName())) {
                            V2TIMManager.getInstance().setSelfInfo(profile, new V2TIMCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(int code, String desc) {

                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    Logger.logWithTag("ImLoginHelper", "loginSuccess,TIMFriendshipManager.getInstance().getSelfProfile,onError,errCode=" + code + ",errMsg=" + desc);
                }
            });
        }
    }

    /**
     * Logs out of any current session, then calls imLogin with the given identifier and signature
     * whether or not the logout succeeds.
     */
    public void imLogoutAndLogin(final String identify, final String userSig) {
        Logger.logWithTag("ImLoginHelper", "imLogoutAndLogin,identify=" + identify);
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            // Each call creates a new callback, so this flag is per call. It only stops a repeated
            // onError on the same callback from starting a second login.
            public boolean retried = false;

            @Override
            public void onSuccess() {
                Logger.logWithTag("ImLoginHelper", "imLogoutAndLogin,,TIMManager.getInstance().logout,onSuccess");
                imLogin(identify, userSig);
            }

            @Override
            public void onError(int code, String des) {
                Logger.logWithTag("ImLoginHelper", "imLogoutAndLogin,TIMManager.getInstance().logout,onError,errCode=" + code + ",errMsg=" + des);
                if (retried) {
                    return;
                }
                retried = true;
                imLogin(identify, userSig);
            }
        });
    }

    /**
     * For example, 42 becomes "42" and null becomes "".
     */
    public static String toStringOrEmpty(Integer value) {
        return value != null ? value.toString() : "";
    }
}
