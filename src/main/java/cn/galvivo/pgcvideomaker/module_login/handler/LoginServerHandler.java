/*
 * Turns a server login response into a stored, active account. registerLogin posts the third-party
 * credentials to the auth endpoint and, on state 200, passes the result to saveLoginUser/saveUser.
 * saveUser loads or creates the local User row by openId and fills it through updateUserFromBean.
 * That step also pushes the values into AccountManager and the "current_utk" entry. saveUser then
 * persists the row and runs LoginHandler's user-state step on an AsyncTask. The getters resolve an
 * openId or atk through userCache first and UserDbManager second, falling back to defaults.
 * clearLoginState and logout2 reset the account state.
 */
package cn.galvivo.pgcvideomaker.module_login.handler;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import api.ApiClient;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.pgcvideomaker.module_login.bean.AuthConnectBean;
import cn.galvivo.pgcvideomaker.module_login.bean.AuthConnectBody;
import cn.galvivo.pgcvideomaker.module_login.dao.User;
import cn.galvivo.pgcvideomaker.module_login.dao.UserDbManager;
import cn.galvivo.utilbase.bean.UserBean;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import login.LoginApi;
import login.LoginCallback;

import account.AccountManager;

import app.util.KeyValueStore;
import app.util.Logger;
import app.util.StringUtils;

/**
 * DESC    : 接口处理类. {@link account.AccountManager}
 */
public class LoginServerHandler {

    /**
     * A plain static HashMap shared by every caller, created on first use by findCachedUser and
     * keyed by the same openId-or-atk string the getters receive.
     */
    public static Map<String, User> userCache;

    /**
     * 保存登录用户信息
     */
    public static User saveLoginUser(AuthConnectBean bean, String openId, String icon, String name, String platform,
                                     LoginCallback callback, String unionId, String gender) {
        // Returns whatever saveUser returns: the persisted User, or null when the bean has no user
        // data or the database write fails.
        return saveUser(bean, openId, icon, name, platform, callback, unionId, gender);
    }

    /**
     * 清空登录状态
     */
    public static void clearLoginState() {
        // Strings are reset to "" and the id to 0, while the user bean and gender become null.
        AccountManager.INSTANCE.setUserBean(null);
        AccountManager.INSTANCE.setAtk("");
        AccountManager.INSTANCE.setUserId(0);
        AccountManager.INSTANCE.setUnionId("");
        AccountManager.INSTANCE.setOpenId("");
        AccountManager.INSTANCE.setIcon("");
        AccountManager.INSTANCE.setUserName("");
        AccountManager.INSTANCE.setGender(null);
        // Also blanks the stored "current_utk", so getCurrentAtk returns "" rather than the
        // previous token.
        setCurrentAtk("");
    }

    public static String getCurrentAtk() {
        // Reads the key written by setCurrentAtk; the two key strings must stay identical.
        return KeyValueStore.INSTANCE.getString("current_utk");
    }

    /**
     * Cache first, then database; returns "" when neither finds a user or the user's openId is
     * null, e.g. an atk with no matching row yields "".
     */
    public static String getOpenId(String openIdOrAtk) {
        String openId = "";
        User user = findCachedUser(openIdOrAtk);
        if (null == user) {
            user = UserDbManager.getInstance().findByOpenIdOrAtk(openIdOrAtk);
        }
        if (null != user && null != user.openId) {
            openId = user.openId;
        }
        return openId;
    }

    /**
     * Same cache-then-database lookup as getOpenId, defaulting to "" when no user or no unionId is
     * found.
     */
    public static String getUnionId(String openIdOrAtk) {
        String unionId = "";
        User user = findCachedUser(openIdOrAtk);
        if (null == user) {
            user = UserDbManager.getInstance().findByOpenIdOrAtk(openIdOrAtk);
        }
        if (null != user && null != user.unionId) {
            unionId = user.unionId;
        }
        return unionId;
    }

    /**
     * Unlike the other getters this defaults to null rather than "", which matches clearLoginState
     * storing a null gender.
     */
    public static String getGender(String openIdOrAtk) {
        String gender = null;
        User user = findCachedUser(openIdOrAtk);
        if (null == user) {
            user = UserDbManager.getInstance().findByOpenIdOrAtk(openIdOrAtk);
        }
        if (null != user && null != user.gender) {
            gender = user.gender;
        }
        return gender;
    }

    public static String getIcon(String openIdOrAtk) {
        String icon = "";
        User user = findCachedUser(openIdOrAtk);
        if (null == user) {
            user = UserDbManager.getInstance().findByOpenIdOrAtk(openIdOrAtk);
        }
        if (null != user && null != user.icon) {
            icon = user.icon;
        }
        return icon;
    }

    /**
     * Returns 0 when no user is found, the same value clearLoginState stores as the logged-out
     * user id.
     */
    public static int getUserId(String openIdOrAtk) {
        int id = 0;
        User user = findCachedUser(openIdOrAtk);
        if (null == user) {
            user = UserDbManager.getInstance().findByOpenIdOrAtk(openIdOrAtk);
        }
        if (null != user) {
            id = user.id;
        }
        return id;
    }

    /**
     * Returns null for an empty key, for a key not in the map, or for a key mapped to null; only a
     * non-null entry is returned.
     */
    public static User findCachedUser(String openIdOrAtk) {
        if (StringUtils.isEmpty(openIdOrAtk)) {
            return null;
        }
        if (null == userCache) {
            userCache = new HashMap<>();
        }
        if (userCache.containsKey(openIdOrAtk)) {
            User user = userCache.get(openIdOrAtk);
            if (null != user) {
                userCache.put(openIdOrAtk, user);
                return user;
            }
        }
        return null;
    }

    public static String getUserName(String openIdOrAtk) {
        String name = "";
        User user = findCachedUser(openIdOrAtk);
        if (null == user) {
            user = UserDbManager.getInstance().findByOpenIdOrAtk(openIdOrAtk);
        }
        if (null != user && null != user.name) {
            name = user.name;
        }
        return name;
    }

    /**
     * The row is deleted using AccountManager's user id before clearLoginState runs, because
     * clearing first would reset that id to 0.
     */
    public static void logout2() {
        UserDbManager.getInstance().delete(AccountManager.INSTANCE.getUserId());
        clearLoginState();
        // The IM logout runs only when that SDK reports a logged-in user. Its outcome is only
        // logged, so a failure there does not undo the local logout already done.
        if (StringUtils.isNotEmpty(V2TIMManager.getInstance().getLoginUser())) {
            V2TIMManager.getInstance().logout(new V2TIMCallback() {
                @Override
                public void onError(int code, String desc) {
                    Logger.logWithTag("ServerInterfaceHandler", "logout,,TIMManager.getInstance().logout,onError,code=" + code + ",msg=" + desc);
                }

                @Override
                public void onSuccess() {
                    Logger.logWithTag("ServerInterfaceHandler", "logout,,TIMManager.getInstance().logout,onSuccess");
                }
            });
        }
    }

    /**
     * Retrofit上传用户登录信息
     */
    public static void registerLogin(final String atk, final String openId, String unionId, String platform, String place, final String icon, final String name, final LoginCallback callback
            , final String gender) {

        // Only openId, unionId, platform, place and atk go to the server; icon, name and gender
        // are carried through to saveLoginUser instead.
        AuthConnectBody body = new AuthConnectBody(openId, unionId, platform, place, atk);
        Logger.logWithTag("ServerInterfaceHandler", "registerLogin, openId = " + openId
                + ", unionId = " + unionId + ", platform = " + platform + ", place = " + place + ", body = " + body);
        // The request runs on an IO thread, and the results are delivered on the main thread, so
        // saveUser's synchronous database calls happen there.
        ApiClient.INSTANCE.create(LoginApi.class).authConnect(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<AuthConnectBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<AuthConnectBean> res) {
                        Logger.logWithTag("ServerInterfaceHandler", "registerLogin" +
                                " onSuccess, res.data = " + res.data + ", res.msg = " + res.msg + ", res.state = " + res.state);
                        // Only state 200 counts as success; any other state forwards the server's
                        // msg to loginFail. With a null callback the failure is dropped.
                        if (res.state == 200) {
                            // The returned User is ignored here; the callback is reached only
                            // through saveUser's background step.
                            saveLoginUser(res.data, openId, icon, name, platform, callback, unionId, gender);
                        } else {
                            if (callback != null) {
                                callback.loginFail(res.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Network and parsing errors all report the fixed message "login error".
                        Logger.logWithTag("ServerInterfaceHandler","onError, e = " + e);
                        if (callback != null) {
                            callback.loginFail("login error");
                        }
                    }
                });
    }

    /**
     * 保存登录的用户信息
     * @param bean             本次登录请求中获取到的用户数据
     * @param openId           微信、微博等用于登录的openId
     */
    public static boolean savePhoneLoginUser(AuthConnectBean bean, String openId) {
        // Returns false when the bean or its user is missing or createOrUpdate fails.
        boolean success = false;
        if (null != bean && null != bean.getUser()) {
            // Unlike saveUser, the existing row is looked up by the response's atk, not by openId.
            User user = UserDbManager.getInstance().findByOpenIdOrAtk(bean.getAtk());
            if (null == user) {
                user = new User();
            }
            // An empty unionId is stored for this path.
            user = updateUserFromBean(user, bean, openId, "");
            // 保存
            success = UserDbManager.getInstance().createOrUpdate(user);
            Logger.logWithTag("ServerInterfaceHandler", "savePhoneLoginUser, success = " + success +
                    ", user = " + user);
        }
        return success;
    }

    /**
     * 存储用户信息
     */
    public static User saveUser(final AuthConnectBean bean, final String openId, final String icon, final String name, final String platform
            , final LoginCallback callback, final String unionId, final String gender) {
        // Missing bean or user data aborts before any state is touched, so AccountManager keeps
        // its previous values.
        if (null == bean || null == bean.getUser()) {
            return null;
        }

        User user = UserDbManager.getInstance().findByOpenIdOrAtk(openId);
        if (null == user) {
            user = new User();
        }
        // updateUserFromBean already sets AccountManager and current_utk, so those change even if
        // the write below returns false.
        final User loginUser = updateUserFromBean(user, bean, openId, unionId);
        boolean success = UserDbManager.getInstance().createOrUpdate(loginUser);
        Logger.logWithTag("ServerInterfaceHandler", "saveUser, success = " + success
                + ", user = " + loginUser + "，findByOpenId(openId) =  " + UserDbManager.getInstance().findByOpenIdOrAtk(openId));
        if (success) {
                // dealUserState runs on a background thread, so saveUser returns loginUser before
                // that step, which receives the callback, has finished.
                new AsyncTask<String, Void, Integer>() {
                    @Override
                    public Integer doInBackground(String... params) {
                        LoginHandler.getInstance().dealUserState(loginUser, icon,openId, name, platform, callback, gender);
                        return null;
                    }

                    @Override
                    public void onPostExecute(Integer i) {
                        super.onPostExecute(i);
                    }
                }.execute();
            return loginUser;
        }
        // On a failed write dealUserState is never started and the caller gets null.
        return null;
    }

    public static void setCurrentAtk(String atk) {
        KeyValueStore.INSTANCE.put("current_utk", atk);
    }

    /**
     * Mutates and returns the same User instance. The atk, id, name, icon and gender come from the
     * bean, and openId and unionId come from the caller. bean.getUser() must be non-null, which
     * both callers check first.
     */
    public static User updateUserFromBean(final User user, AuthConnectBean bean, String openId, String unionId) {
        setCurrentAtk(bean.getAtk());
        user.atk = bean.getAtk();
        user.openId = openId;
        user.id = bean.getUser().id;
        user.name = bean.getUser().name;
        user.icon = bean.getUser().icon;
        user.gender = bean.getUser().gender;
        user.unionId = unionId;
        AccountManager.INSTANCE.setAtk(user.atk);
        AccountManager.INSTANCE.setUserId(user.id);
        AccountManager.INSTANCE.setUserName(user.name);
        AccountManager.INSTANCE.setIcon(user.icon);
        AccountManager.INSTANCE.setOpenId(user.openId);
        AccountManager.INSTANCE.setUnionId(user.unionId);
        AccountManager.INSTANCE.setGender(user.gender);
        // A separate UserBean copy is built so AccountManager holds the same seven values as the
        // User row.
        UserBean userBean = new UserBean();
        userBean.atk = user.atk;
        userBean.icon = user.icon;
        userBean.id = user.id;
        userBean.name = user.name;
        userBean.openId = user.openId;
        userBean.unionId = user.unionId;
        userBean.gender = user.gender;
        AccountManager.INSTANCE.setUserBean(userBean);
        return user;
    }
}
