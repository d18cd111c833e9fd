/*
 * Completes a third-party login once the server has returned a User, and prepares that user's
 * avatars. dealUserState picks a path: users who still need a phone binding are parked in
 * TempCurrentUser, named returning users are saved at once, and new or nameless users have their
 * avatar handled first. getRelativeUrl downloads a remote avatar into a folder named from the
 * openid, uploads it to cloud storage and returns the relative path, or "", through
 * AvatarCallback. For weixin and qq, resolveWechatIconUrl also fetches a large avatar variant.
 * When isLarge is set, the upload outcome is pushed to the server through sendUserEdit.
 */
package cn.galvivo.pgcvideomaker.module_login.handler;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.download.DownloadHelper;

import app.util.DensityUtils;
import app.util.Logger;
import app.util.StoragePaths;
import app.util.StringUtils;

import api.ApiClient.ApiServiceFactory;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.pgcvideomaker.module_login.bean.TempCurrentUser;
import cn.galvivo.pgcvideomaker.module_login.bean.UserEditBean;
import cn.galvivo.pgcvideomaker.module_login.bean.UserEditBody;
import cn.galvivo.pgcvideomaker.module_login.dao.User;
import cn.galvivo.pgcvideomaker.module_login.dao.UserDbManager;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.upload.UploadFile;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import login.LoginApi;
import login.LoginCallback;

import java.util.Arrays;

import account.AccountManager;

public class LoginHandler {
    /**
     * Created on first use by getInstance and shared afterwards.
     */
    public static LoginHandler instance;

    /**
     * Each constant holds the number buildAvatarUrl writes as the last path segment of the avatar
     * URL; SIZE_640x640 writes 0.
     */
    public enum WeChatAvatar {
        SIZE_64x64(64),
        SIZE_46_46(46),
        SIZE_96x96(96),
        SIZE_132x132(132),
        SIZE_640x640(0);

        int size;

        WeChatAvatar(int size) {
            this.size = size;
        }
    }

    public static LoginHandler getInstance() {
        if (instance == null) {
            instance = new LoginHandler();
        }
        return instance;
    }

    /**
     * For new or nameless users, loginSuccess fires only after the avatar step reports back. In
     * the bind-phone branch the callback is never called.
     */
    public void dealUserState(final User user, final String imageUrl, final String openid, final String nickname, final String platform, final LoginCallback callback, final String gender) {
        Logger.logWithTag("LoginHandler", "dealUserState, user.need_bind_phone = " + user.need_bind_phone);

        // openid, platform and the user object are kept in TempCurrentUser whether or not the name
        // is empty.
        if (user.need_bind_phone) {
            boolean nameEmpty = StringUtils.isEmpty(user.name);
            TempCurrentUser.INS.setOpenId(openid);
            TempCurrentUser.INS.setPlatForm(platform);
            TempCurrentUser.INS.setTempUser(user);

            // Avatar and nickname are gathered only for a nameless user. A user who already has a
            // name gets nothing further in this branch.
            if (nameEmpty) {
                getRelativeUrl(imageUrl, openid, new AvatarCallback() {
                    @Override
                    public void onResult(String path) {
                        if (StringUtils.isNotEmpty(path)) {
                            TempCurrentUser.INS.setIconUrl(path);
                        }
                        TempCurrentUser.INS.setNickName(nickname);

                        if ("weixin".equals(platform) || "qq".equals(platform)) {
                            // isLarge is false here, so the large-avatar upload never sends a
                            // profile edit; only the returned relative path is stored.
                            String largeIconPath = resolveWechatIconUrl(user, imageUrl, openid, false);
                            if (StringUtils.isNotEmpty(largeIconPath)) {
                                TempCurrentUser.INS.setLargeIconUrl(largeIconPath);
                            }
                        }
                    }
                });
            }

        } else {
            Logger.logWithTag("LoginHandler", user.toString());
            // A returning user who already has a name is saved as is and reported successful, with
            // no avatar work.
            if (!user.is_create && !TextUtils.isEmpty(user.name)) {
                user.openId = openid;
                user.platform = platform;
                LoginServerHandler.setCurrentAtk(user.atk);
                UserDbManager.getInstance().createOrUpdate(user);

                if (callback != null) {
                    callback.loginSuccess();
                }
            } else {
                // Covers new or nameless users. getRelativeUrl reports on download failure, upload
                // failure and success alike, so the callback still fires when the avatar is lost.
                getRelativeUrl(imageUrl, openid, new AvatarCallback() {
                    @Override
                    public void onResult(String path) {
                        if (StringUtils.isNotEmpty(path)) {
                            user.icon = path;
                            AccountManager.INSTANCE.setIcon(path);
                        }

                        user.name = nickname;
                        user.gender = gender;

                        if ("weixin".equals(platform) || "qq".equals(platform)) {
                            Logger.logWithTag("LoginHandler", "enter~~");
                            // The path is stored before its download and upload finish. If either
                            // fails, the failure handlers clear largeUserIcon and resend the
                            // profile.
                            String largeIconPath = resolveWechatIconUrl(user, imageUrl, openid, true);
                            if (StringUtils.isNotEmpty(largeIconPath)) {
                                user.largeUserIcon = largeIconPath;
                            }
                        }

                        user.platform = platform;
                        // The access token is set and the user saved before loginSuccess runs.
                        LoginServerHandler.setCurrentAtk(user.atk);

                        UserDbManager.getInstance().createOrUpdate(user);

                        if (callback != null) {
                            callback.loginSuccess();
                        }
                    }
                });
            }
        }
    }

    public static void updateUser(User user) {
        sendUserEdit(user);
    }

    public static String resolveWechatIcon(LoginHandler handler, User user, String imageUrl, String openid, boolean isLarge) {
        return handler.resolveWechatIconUrl(user, imageUrl, openid, isLarge);
    }

    public static void uploadWechatIcon(LoginHandler handler, String largeIconPath, User user, boolean isLarge) {
        handler.uploadIcon(largeIconPath, user, isLarge);
    }

    /**
     * The server's reply is only logged and nothing is retried. Name and gender are always sent.
     */
    public static void sendUserEdit(User user) {
        Logger.logWithTag("LoginHandler", "userEdit onSuccess, user = " + user);
        UserEditBody userEditBody = new UserEditBody();
        userEditBody.setName(user.name);
        userEditBody.setGender(user.gender);
        // Empty icon fields are left out of the body, so a cleared largeUserIcon is simply not
        // sent.
        if (StringUtils.isNotEmpty(user.icon)) {
            userEditBody.setIcon(user.icon);
        }
        if (StringUtils.isNotEmpty(user.largeUserIcon)) {
            userEditBody.setLarge_icon(user.largeUserIcon);
        }

        ApiServiceFactory.INSTANCE.create(LoginApi.class).editUser(userEditBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<UserEditBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable e) {

                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<UserEditBean> res) {
                        Logger.logWithTag("LoginHandler", "userEdit onSuccess, res.data = " + res.data + ", res.state = " + res.state);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.logWithTag("LoginHandler", "userEdit onError, e = " + e);
                    }
                });
    }


    /**
     * Every path shown ends in one onResult call: the relative path on success, or "" on a
     * non-http URL, download failure or upload failure.
     */
    public final void getRelativeUrl(String url, final String openid, final AvatarCallback callback) {
        Logger.logWithTag("LoginHandler", "getRelativeUrl, url = " + url + ", openId = " + openid);

        // Only URLs that start with "http" in any case, which includes https, are fetched.
        // Anything else, including null, reports "" synchronously.
        if (StringUtils.isNotEmpty(url)
                && url.toLowerCase().startsWith("http")) {
            final String fileName = DensityUtils.createFileName();
            // openid must have at least four characters, because its first four name the folder.
            // For example, "abcd1234" gives usersDir + "abcd/" + fileName; filePath is absolute,
            // uploadPath is relative, and rootDir + uploadPath is the downloaded file.
            final String filePath = StoragePaths.rootDir + StoragePaths.usersDir + openid.substring(0, 4) + "/";
            final String uploadPath = StoragePaths.usersDir + openid.substring(0, 4) + "/" + fileName;
            DownloadHelper.getInstance().downloadFile(url, filePath, fileName, new DownloadHelper.DownloadListener2() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String s) {
                    UploadFile uploadFile = new UploadFile();
                    uploadFile.path = uploadPath;
                    uploadFile.localPath = StoragePaths.rootDir + uploadPath;
                    CloudAdapter.INSTANCE.upload(uploadFile, "user_icon", new CloudAdapter.UploadCallback() {
                        @Override
                        public void onSuccess2(String url, UploadFile file) {
                            // Reports the relative storage path rather than the uploaded URL, and
                            // "" when no file comes back.
                            callback.onResult(file == null ? "" : file.path);
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onFailure(String msg) {
                            callback.onResult("");
                        }
                    });
                }

                @Override
                public void onProgress(long progress, long max) {

                }

                @Override
                public void onFailure(String err) {
                    callback.onResult("");
                }
            });

        } else {
            callback.onResult("");
        }
    }

    /**
     * Returns the relative path the large avatar will have, or "" for a non-http URL. The download
     * and upload continue asynchronously after it returns.
     */
    public final String resolveWechatIconUrl(final User user, String url, final String openid, final boolean isLarge) {
        Logger.logWithTag("LoginHandler", "getRelativeUrlWechat, url = " + url + ", openId = " + openid);
        String uploadPath = "";
        if (StringUtils.isNotEmpty(url)
                && url.toLowerCase().startsWith("http")) {
            // Requests the 640 variant by rewriting the size segment. A URL without a recognised
            // size segment is downloaded unchanged.
            url = buildAvatarUrl(url, WeChatAvatar.SIZE_640x640);
            final String fileName = DensityUtils.createFileName();
            final String filePath = StoragePaths.rootDir + StoragePaths.usersDir + openid.substring(0, 4) + "/";
            final String iconPath = StoragePaths.usersDir + openid.substring(0, 4) + "/" + fileName;
            DownloadHelper.getInstance().downloadFile(url, filePath, fileName, new DownloadHelper.DownloadListener2() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String s) {
                    uploadIcon(iconPath, user, isLarge);
                }

                @Override
                public void onProgress(long progress, long max) {

                }

                @Override
                public void onFailure(String err) {
                    // For the large avatar, a failed download clears the stored path and resends
                    // the profile.
                    if (isLarge) {
                        user.largeUserIcon = "";
                        updateUser(user);
                    }
                }
            });
            // Assigned right after the download starts, so the caller gets the path whether or not
            // the transfer later succeeds.
            uploadPath = iconPath;
        }
        return uploadPath;
    }

    /**
     * When the last path segment is a known size, it is swapped for the requested size; for
     * example, ".../a/132" with SIZE_640x640 becomes ".../a/0". Other URLs come back unchanged,
     * and empty input gives "".
     */
    public final String buildAvatarUrl(String imageUrl, WeChatAvatar size) {
        if (StringUtils.isEmpty(imageUrl)) {
            return "";
        }
        String[] validSuffix = {"0", "46", "64", "96", "132"};
        String[] array = imageUrl.split("/");
        String suffix = array[array.length - 1];

        if (StringUtils.isNotEmpty(suffix)
                && Arrays.asList(validSuffix).contains(suffix)) {
            StringBuilder builder = new StringBuilder();
            int lastIndexOfSeparator = imageUrl.lastIndexOf("/");
            builder.append(imageUrl.substring(0, lastIndexOfSeparator + 1));
            builder.append(size.size);
            return builder.toString();
        } else {
            return imageUrl;
        }
    }

    /**
     * rootDir + uploadPath must name the downloaded file. When isLarge is true, success resends
     * the profile with the stored path, and failure clears largeUserIcon first; when false,
     * nothing follows either outcome.
     */
    public final void uploadIcon(String uploadPath, final User user, final boolean isLarge) {
        UploadFile uploadFile = new UploadFile();
        uploadFile.path = uploadPath;
        uploadFile.localPath = StoragePaths.rootDir + uploadPath;
        CloudAdapter.INSTANCE.upload(uploadFile, "user_icon", new CloudAdapter.UploadCallback() {
            @Override
            public void onSuccess2(String url, UploadFile file) {
                if (isLarge) {
                    updateUser(user);
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(String msg) {
                if (isLarge) {
                    user.largeUserIcon = "";
                    updateUser(user);
                }
            }
        });
    }

    public interface AvatarCallback {
        void onResult(String path);
    }
}
