/*
 * Drives sharing for one activity: handleShareRequest parses a JSON payload into a ShareObject,
 * maps its share_type to a numeric channel and creates the ShareProxy, then shares locally when
 * there is no id, opens a friend picker, or posts to the share API through doShare. A server reply
 * can replace shareObject and lead to a logo download after a storage permission grant. State is
 * kept across calls, so handleShareRequest must run before onTargetSelected or a matching
 * onActivityResult. onResume turns the shareInProgress flag into a success toast.
 */
package cn.galvivo.pgcvideomaker.module_share;

import android.content.Intent;

import androidx.annotation.NonNull;

import api.ApiClient;

import com.uber.autodispose.AutoDispose;

import cn.galvivo.basics.BaseActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.pgcvideomaker.module_share.bean.RequestShareBody;
import cn.galvivo.pgcvideomaker.module_share.bean.ShareObject;

import com.tencent.tauth.Tencent;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import account.AccountManager;
import app.route.RouteDispatcher;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.StringUtils;
import util.ToastUtils2;

public class SharePresenter {
    private String logTag = "SharePresenter---";
    private BaseActivity activity;
    /**
     * Current payload; replaced by handleShareRequest and again by a server reply that carries
     * data.
     */
    private ShareObject shareObject;
    /**
     * Built only when the payload has a non-empty id; onTargetSelected adds target ids to it.
     */
    private RequestShareBody requestBody;
    /**
     * Created anew in handleShareRequest, which must run before doShare uses it.
     */
    private ShareProxy shareDispatcher;
    /**
     * Set once a share is handed off; cleared by the next onResume.
     */
    private boolean shareInProgress;
    private final int requestCode = 1003;

    public SharePresenter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Posts a share on the given channel; a userId of 0 sends no user_ids, any other value sends a
     * one-element list. The outcome is only shown as a toast.
     */
    public void requestCommonShare(String id, String kind, int channel, String place, int userId) {
        RequestShareBody body = new RequestShareBody();
        body.id = id;
        body.kind = kind;
        body.place = place;
        if (userId != 0) {
            List<Integer> userIds = new ArrayList<>();
            userIds.add(userId);
            body.user_ids = userIds;
        }
        // Bound to the activity's lifecycle scope, so the subscription is disposed when that
        // lifecycle ends and a late reply is dropped.
        ApiClient.INSTANCE.create(CommonShareApi.class)
                .postShare(body, channel, place)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(new SingleObserver<BaseResponse<ShareObject>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<ShareObject> shareObjectBaseResponse) {
                        Logger.logWithTag(logTag, "responseCommonShare, state = " + shareObjectBaseResponse.state
                                + ", msg = " + shareObjectBaseResponse.msg + ", shareObject = " + shareObjectBaseResponse.data);
                        // Only state 200 counts as success; any other state shows the server msg.
                        if (shareObjectBaseResponse.state == 200) {
                            ToastUtils2.showShort("分享成功");
                        } else {
                            ToastUtils2.showShort("分享失败:" + shareObjectBaseResponse.msg);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtils2.showShort("分享失败 error");
                    }
                });
    }

    /**
     * Only this class's request code with a non-null intent triggers the friend share on channel
     * 16 with an empty place; byUserId defaults to 0, which sends no user_ids.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (data != null) {
                int userId = data.getIntExtra("byUserId", 0);
                requestCommonShare(shareObject.id, shareObject.kind, 16, "", userId);
            }
        }
        // Runs for every result, matched or not, so QQ SDK results reach a QQShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
    }

    /**
     * A pending flag becomes one success toast and is cleared, so later resumes stay silent.
     */
    public void onResume() {
        if (shareInProgress) {
            ToastUtils2.showShort("分享成功");
            shareInProgress = false;
        }
    }

    /**
     * Applies only the first non-empty list in the order groups, posts, users; if all are empty
     * nothing is shared.
     */
    public void onTargetSelected(SelectGroupOrUserPostEvent event, ShareProxy.ShareCallback callback) {
        if (StringUtils.isNotEmptyCollection(event.groupIds)) {
            requestBody.group_ids = event.groupIds;
            doShare(callback);
        } else if (StringUtils.isNotEmptyCollection(event.postIds)) {
            requestBody.post_ids = event.postIds;
            doShare(callback);
        } else if (StringUtils.isNotEmptyCollection(event.userIds)) {
            requestBody.user_ids = event.userIds;
            doShare(callback);
        }
    }

    /**
     * Without an id, the current shareObject goes straight to the channel share; with one,
     * requestBody is posted and the server reply decides what is shared.
     */
    private void doShare(ShareProxy.ShareCallback callback) {
        if (!StringUtils.isNotEmpty(shareObject.id)) {
            shareDispatcher.shareByChannel(shareObject, callback);
            shareInProgress = true;
        } else {
            ApiClient.INSTANCE.create(CommonShareApi.class)
                    .postShare(requestBody, requestBody.channel, shareObject.place)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResponse<ShareObject>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull BaseResponse<ShareObject> shareObjectBaseResponse) {
                            // A reply without data ends here, leaving shareObject unchanged and
                            // shareInProgress unset.
                            if (shareObjectBaseResponse.data == null) {
                                return;
                            }
                            shareObject = shareObjectBaseResponse.data;
                            // The reply's object takes the channel chosen for the request.
                            shareObject.channel = requestBody.channel;
                            // Sharing proceeds only for state 200 with show_dialog false;
                            // shareInProgress is set below in every case that has data.
                            if (shareObjectBaseResponse.state == 200 && !shareObject.show_dialog) {
                                // The request's picture_url fills in a missing logo, e.g. an empty
                                // logo_url and picture_url "p.jpg" give logo_url "p.jpg".
                                if (StringUtils.isEmpty(shareObject.logo_url)
                                        && StringUtils.isNotEmpty(requestBody.picture_url)) {
                                    shareObject.logo_url = requestBody.picture_url;
                                }
                                // With a logo, the storage permission is requested first, and the
                                // download and share run only on grant; a denial shares nothing.
                                if (StringUtils.isNotEmpty(shareObject.logo_url)) {
                                    ArrayList<PermissionBean> permissions = new ArrayList<>();
                                    permissions.add(new PermissionBean("STORAGE",
                                            activity.getString(ShareStringIds.permissionTitle),
                                            activity.getString(ShareStringIds.permissionMessage)));
                                    PermissionHelper.INSTANCE.request(activity, permissions, new PermissionHelper.PermissionCallback() {
                                        @Override
                                        public void onGranted(@NonNull List<String> list) {
                                            shareDispatcher.downloadLogoAndShare(requestBody.channel, shareObject, callback);
                                        }

                                        @Override
                                        public void onDenied(@NonNull List<String> list, @NonNull List<String> list1) {

                                        }
                                    });
                                } else {
                                    // With no logo, the share goes out with an empty string for
                                    // that argument.
                                    shareDispatcher.shareWithChannel(requestBody.channel, shareObject, "", callback);
                                }
                            }
                            shareInProgress = true;
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            Logger.logWithTag(logTag, "onError " + e.getMessage());
                        }
                    });
        }
    }

    // Maps the share type to a channel, then shares directly or through the server
    public void handleShareRequest(JSONObject data, ShareProxy.ShareCallback shareCallback) {
        // share_type must be non-null, since a string switch on null throws NullPointerException;
        // an unlisted type leaves channel at its parsed value.
        shareObject = JsonUtils.fromJsonObject(data, ShareObject.class);
        // For example, "QQ" selects channel 6 and "Group" selects 18; on the server path this
        // number is sent to the share API.
        switch (shareObject.share_type) {
            case "WX":
                shareObject.channel = 2;
                break;
            case "WXTimeline":
                shareObject.channel = 1;
                break;
            case "QQ":
                shareObject.channel = 6;
                break;
            case "QZone":
                shareObject.channel = 7;
                break;
            case "Friend":
                shareObject.channel = 16;
                break;
            case "Group":
                shareObject.channel = 18;
                break;
        }
        shareDispatcher = new ShareProxy(activity);
        // A non-empty id selects the server path, and the same JSON is parsed again as the request
        // body.
        if (StringUtils.isNotEmpty(shareObject.id)) {
            requestBody = JsonUtils.fromJsonObject(data, RequestShareBody.class);
            requestBody.channel = shareObject.channel;
            // A group share with no user_ids is dropped without notice.
            if (requestBody.channel == 18
                    && StringUtils.isEmptyCollection(requestBody.user_ids)) {
                return;
            }
            // 分享给好友
            if (shareObject.channel == 16
                    && StringUtils.isEmptyCollection(requestBody.post_ids)
                    && StringUtils.isEmptyCollection(requestBody.group_ids)) {
                // Opens the friend list with the current user's id under this class's request
                // code; the pick comes back through onActivityResult.
                RouteDispatcher.INSTANCE
                        .buildPostcard("/chat/friend_list", "")
                        .withInt("byUserId", AccountManager.INSTANCE.getUserId())
                        .navigation(activity, requestCode);
            } else {
                doShare(shareCallback);
            }
        } else {
            // share_type is set to "normal" when picture_url is empty and to "image" otherwise,
            // and then the dispatcher shares it directly.
            if (!StringUtils.isNotEmpty(shareObject.picture_url)) {
                shareObject.share_type = "normal";
            } else {
                shareObject.share_type = "image";
            }
            shareInProgress = true;

            shareDispatcher.share(shareObject);
        }
    }
}
