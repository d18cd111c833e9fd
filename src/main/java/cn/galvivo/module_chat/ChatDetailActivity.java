/*
 * Hosts a single chat screen, either one-to-one ("C2C") or group ("Group"), reached through the
 * router path on the class. handleIntent reads the launch extras and resets per-conversation
 * state. It then builds a fresh ChatLayout into chatContainer, unless the intent points at the
 * conversation already shown. Lifecycle calls, activity results, keyboard height changes and
 * several EventBus events are forwarded to that ChatLayout. The top-bar action button opens an
 * action sheet. For C2C the blacklist is fetched first and the sheet offers block or unblock. For
 * groups the sheet toggles the user's message receive option. The static helpers at the end expose
 * fields and methods to callers that hold an instance.
 */
package cn.galvivo.module_chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.galvivo.basics.BaseActivity;
import cn.galvivo.module_chat.activity.ReportActivity;
import cn.galvivo.module_chat.bean.ChatRoomBean;
import cn.galvivo.module_chat.bean.ChatdetailBean;
import cn.galvivo.module_chat.bean.EvvivoChatDataBean;
import cn.galvivo.module_chat.bean.RequestShareBody;
import cn.galvivo.module_chat.event.BindPhoneSuccessEvent;
import cn.galvivo.module_chat.event.DelConverEvent;
import cn.galvivo.module_chat.event.FollowEvent;
import cn.galvivo.module_chat.event.SelectGroupOrUserPostEvent;
import cn.galvivo.module_chat.view.ChatLayout;
import cn.galvivo.module_chat.view.MultiImageTopBar;
import cn.galvivo.network.bean.BaseResponse;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendResult;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import res.Colors;
import res.Drawables;
import res.FriendshipHelper;
import res.Ids;
import res.Layouts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.ActionSheetAdapter;

import api.ChatApi;

import dialog.ActionSheetDialog;

import invite.InviteGroupEvent;

import listener.ChatCallBack;
import listener.InviteCallback;
import listener.OnChatInitListener;
import listener.RedPointListener;

import model.ActionItem;

import net.ApiClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import stat.StatHelper;

import user.UserManager;

import util.CheckUtils;
import util.JsonUtils;
import util.ScreenUtils;
import util.ToastUtils;

/**
 * Acts as its own click listener, ChatCallBack and global-layout listener, so one instance handles
 * view clicks, callbacks from ChatLayout and keyboard measurement.
 */
@Route(path = "/chat/chat_activity")
public class ChatDetailActivity extends BaseActivity implements View.OnClickListener, ChatCallBack, ViewTreeObserver.OnGlobalLayoutListener {

    public MultiImageTopBar topBar;
    public ChatLayout chatLayout;
    /**
     * Raw conversation id from the intent. It is overridden by the id inside the "data" JSON extra
     * when that parses. For C2C it must parse as an int; for Group it becomes groupId.
     */
    public String formId;

    public String titleText = "";
    public boolean backToGroupDetail = false;
    public boolean isGroup = false;
    public Context context;
    /**
     * Null hides the mute entry in the group sheet; each successful toggle swaps the label.
     */
    public String muteStatusText;//关闭/开启群成员聊天消息
    public String groupId;
    public String groupShortId;
    public long msgSeq;
    /**
     * showGroupMenu offers the deputy-owner and invite entries only when this equals 400.
     */
    public int groupRole;//群聊角色
    /**
     * Flipped by the group mute toggle; a null value counts as "not NotReceive", so the first
     * toggle requests NotReceive.
     */
    public TIMGroupReceiveMessageOpt receiveMessageOpt;

    public ConstraintLayout noticeLayout;

    public ConstraintLayout bottomBar;
    public TextView hintView;
    public RelativeLayout chatContainer;

    public View actionButton;
    public Handler handler;
    public PopupWindow popupWindow;
    public Runnable dismissPopupTask;
    public Runnable placeholderTask;
    /**
     * Starts at -1 so the first layout pass, which measures zero or more while the visible frame
     * ends within the screen, is always forwarded to chatLayout.
     */
    public int keyboardHeight = -1;
    public View statusBar;
    public TextView statusText;
    public ImageView statusCloseButton;
    public TextView titleView;
    public TextView subtitleView;

    public ChatdetailBean.StatusBarBean statusBarBean;

    //关注
    public RelativeLayout followBanner;
    public TextView actionView;

    /**
     * Recreated in handleIntent whenever a different conversation is opened; onSelectEvent fills
     * its user_ids.
     */
    public RequestShareBody shareBody;
    public boolean isCached = false;

    /**
     * Either "C2C" or "Group" after handleIntent, defaulting to "C2C"; it picks both the setup
     * branch and which menu the action button opens.
     */
    public String chatType;
    public ChatdetailBean.GroupNoticeBean groupNotice;
    /**
     * Other user's IM identifier in C2C mode, null otherwise; handleIntent compares it with the
     * new formId to skip rebuilding the same chat.
     */
    public String peerId;

    /**
     * Turns a numeric user id into its decimal string form, for example 1024 becomes "1024", and
     * null becomes an empty string.
     */
    @SuppressWarnings("SameParameterValue")
    public String getImIdentify(Integer userId) {
        if (userId != null) {
            return userId.toString();
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for as long as this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0以上,设置状态栏字体颜色为黑色
            int vis = getWindow().getDecorView().getSystemUiVisibility();
            // Dark status-bar icons are only available from API 23, hence the version check around
            // this flag and the color.
            getWindow().getDecorView().setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getResources().getColor(Colors.statusBar));
        }
        setContentView(Layouts.activityChatDetail);
        context = this;
        handler = new Handler();

        topBar = findViewById(Ids.topBar);
        findViewById(Ids.backButton).setOnClickListener(this);
        actionButton = findViewById(Ids.actionButton);
        actionButton.setOnClickListener(this);
        topBar.setRightImage(Drawables.topBarMore);

        //消息面板和聊天
        chatContainer = findViewById(Ids.chatContainer);

        //公告栏
        noticeLayout = findViewById(Ids.noticeLayout);
        noticeLayout.setOnClickListener(this);
        ImageView headerIcon = findViewById(Ids.headerIcon);
        ImageView headerButtonIcon = findViewById(Ids.headerButtonIcon);

        titleView = findViewById(Ids.title);
        subtitleView = findViewById(Ids.subtitle);

        bottomBar = findViewById(Ids.bottomBar);
        bottomBar.setOnClickListener(this);
        hintView = findViewById(Ids.hint);

        //状态bar
        statusBar = findViewById(Ids.statusBar);
        statusText = findViewById(Ids.statusText);
        statusCloseButton = findViewById(Ids.statusClose);
        statusBar.setOnClickListener(this);
        statusCloseButton.setOnClickListener(this);

        // Back in the top bar closes the screen only when not launched to return to group detail;
        // otherwise the click is ignored here.
        topBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!backToGroupDetail) {
                    finish();
                }
            }
        });

        // Leaves message selection mode: hides cancel, restores the back and right views, and
        // tells chatLayout to drop its selection.
        topBar.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topBar.cancelView.setVisibility(View.GONE);
                if (topBar.backView != null) {
                    topBar.backView.setVisibility(View.VISIBLE);
                }
                if (topBar.rightView != null) {
                    topBar.rightView.setVisibility(View.VISIBLE);
                }
                if (chatLayout != null) {
                    chatLayout.onCancelSelect();
                }
            }
        });

        //关注
        followBanner = findViewById(Ids.followBanner);
        actionView = findViewById(Ids.followButton);
        actionView.setOnClickListener(this);

        // Paired with unregister in onDestroy. handleIntent comes after every view lookup above
        // because it hides followBanner, noticeLayout and bottomBar, resets topBar and fills
        // chatContainer.
        EventBus.getDefault().register(this);

        //从哪里启动
        handleIntent(getIntent());
        // Lets onGlobalLayout measure the soft keyboard; the listener is removed again in
        // onDestroy.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down in reverse of setup: layout listener, EventBus, the chat view, then any
        // pending delayed runnables.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        EventBus.getDefault().unregister(this);
        if (chatLayout != null) {
            chatLayout.onDestroy();
        }
        if (handler != null) {
            handler.removeCallbacks(placeholderTask);
            handler.removeCallbacks(dismissPopupTask);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        // The visible frame shrinks when the keyboard opens. On a 2400 px screen with the frame
        // ending at 1500, the height is 900; with the keyboard closed and the frame reaching 2400,
        // it is 0.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // 屏幕高度减去可见区域底部即为键盘高度
        int height = ScreenUtils.getScreenHeight(this) - rect.bottom;
        // Only changes are forwarded, because global layout fires on many layout passes, not just
        // keyboard moves.
        if (keyboardHeight != height) {
            keyboardHeight = height;
            if (chatLayout != null) {
                chatLayout.onKeyboardHeightChanged(height);
            }
        }
    }

    @Override
    public void call(Object... args) {
        // A Boolean argument means the peer is typing: the title shows a typing notice for 3000
        // ms. The delayed task reads titleText when it runs, so a String title that arrives
        // meanwhile is the one restored.
        if (args[0] != null && args[0] instanceof Boolean) {
            topBar.setTitle("对方正在输入…");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    topBar.setTitle(titleText);
                }
            }, 3000);
        } else if (args[0] != null && args[0] instanceof String) {
            // A String argument is the new conversation title, kept so the typing notice can
            // restore it.
            titleText = (String) args[0];
            topBar.setTitle(titleText);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chatEvent(BindPhoneSuccessEvent keyBoradEvent) {
        if (chatLayout != null) {
            chatLayout.onBindPhoneSuccess();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectEvent(SelectGroupOrUserPostEvent selectEvent) {
        // Only a non-empty list of user ids is copied into shareBody; empty selections are
        // ignored.
        if (CheckUtils.hasItems(selectEvent.userIds)) {
            shareBody.user_ids = selectEvent.userIds;
            onUserSelected();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealGroupInvite(InviteGroupEvent inviteGroupEvent) {
        // Unpacks the invite event's fields into handleGroupInvite.
        handleGroupInvite(inviteGroupEvent.getGroupId(), inviteGroupEvent.getMemberName(), inviteGroupEvent.isInvite(), inviteGroupEvent.getListener(), inviteGroupEvent.getInviteText());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from inside ChatLayout arrive here first and are passed on
        // to it.
        if (chatLayout != null) {
            chatLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void onUserSelected() {

    }

    public final void onInviteSelected() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The action button opens the blacklist-based sheet for C2C (showing it once loaded) and
        // the group sheet for Group; any other chatType opens nothing.
        if (id == Ids.actionButton) {
            if ("C2C".equals(chatType)) {//普通聊天设置
                loadFriendList(true);
            } else if ("Group".equals(chatType)) {
                showGroupMenu();
            }
        } else if (id == Ids.noticeLayout) {
            if (groupNotice != null) {
                // The notice bar stays visible unless the notice is flagged as removed.
                if (groupNotice != null && groupNotice.getRemove()) {
                    noticeLayout.setVisibility(View.GONE);
                } else {
                    noticeLayout.setVisibility(View.VISIBLE);
                }
                if (groupNotice.getRoute() != null) {
                    openRoute();
                }
            }
        } else if (id == Ids.backButton) {
            // chatLayout gets its back hook before the activity finishes.
            if (chatLayout != null) {
                chatLayout.onBackClick();
            }
            finish();
        } else if (id == Ids.bottomBar) {
            groupNotice.getRoute();
        } else if (id == Ids.statusBar) {
            if (statusBarBean != null) {
                statusBarBean.getRoute();
            }
        } else if (id == Ids.statusClose) {
            // The close icon only hides the status bar for this screen instance.
            statusBar.setVisibility(View.GONE);
        } else if (id == Ids.followButton) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatLayout != null) {
            chatLayout.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (chatLayout != null) {
            chatLayout.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is skipped for the back key, so default back handling is not started
        // here. When backToGroupDetail is set, nothing in this method closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backToGroupDetail) {
                return false;
            }

            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets the new extras; handleIntent returns early when they point at the
        // conversation already open.
        handleIntent(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFollowEvent(FollowEvent followEvent) {
        // Shows the follow banner on a FollowEvent; handleIntent hides it again on every new
        // intent.
        if (followBanner != null && followBanner.getVisibility() != View.VISIBLE) {
            followBanner.setVisibility(View.VISIBLE);
        }
    }

    public final void showFriendMenu(List<TIMFriend> friends, boolean hasMute) {
        // Runs from an asynchronous blacklist callback, so it bails out if the activity is already
        // destroyed.
        if (isDestroyed()) {
            return;
        }
        List<ActionItem> data = new ArrayList<>();
        // Offers unblock when peerId is on the fetched blacklist and block otherwise; clear,
        // report and cancel are always present.
        if (CheckUtils.hasItems(friends) && containsIdentifier(friends, peerId)) {
            data.add(new ActionItem("remove_black", "开启聊天消息"));
        } else {
            data.add(new ActionItem("black_name", "屏蔽聊天消息"));
        }
        data.add(new ActionItem("clear_message", "清空聊天消息"));
        data.add(new ActionItem("report", "举报"));
        data.add(new ActionItem("cancel", "取消", this.getResources().getColor(Colors.friendMenuCancel)));

        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
        actionSheetDialog.setItems(data);
        actionSheetDialog.setOnItemClickListener(new ActionSheetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ActionItem item) {
                switch (item.getKey()) {
                    case "clear_message":
                        if (chatLayout != null) {
                            chatLayout.clearMessages();
                        }
                        // Clears the local message view, then posts a DelConverEvent carrying
                        // peerId and the C2C type so subscribers can delete that conversation.
                        DelConverEvent delConverEvent = new DelConverEvent("");
                        delConverEvent.id = peerId;
                        delConverEvent.timConversationType = TIMConversationType.C2C;
                        EventBus.getDefault().post(delConverEvent);
                        break;
                    case "black_name":
                            // Adds only peerId to the blacklist, so the result list is checked at
                            // index 0. Result code 0 is treated as success.
                            FriendshipHelper.addBlackList(Collections.singletonList(peerId), new TIMValueCallBack<List<TIMFriendResult>>() {
                                @Override
                                public void onError(int code, String desc) {
                                    ToastUtils.show(context, "屏蔽消息失败");
                                }

                                @Override
                                public void onSuccess(List<TIMFriendResult> timFriendResults) {
                                    if (timFriendResults.get(0).getResultCode() == 0) {
                                        ToastUtils.show(context, "成功屏蔽消息");
                                        // setChatMuted reloads the blacklist with hasMute false,
                                        // so the sheet is rebuilt from fresh data but not shown
                                        // again.
                                        setChatMuted(ChatDetailActivity.this, false);
                                    }
                                }
                            });
                            break;
                    case "remove_black":
                            // Mirrors block: removes peerId from the blacklist and reloads it on
                            // result code 0.
                            FriendshipHelper.deleteBlackList(Collections.singletonList(peerId), new TIMValueCallBack<List<TIMFriendResult>>() {

                                @Override
                                public void onError(int code, String desc) {
                                    ToastUtils.show(context, "解除屏蔽失败");
                                }

                                @Override
                                public void onSuccess(List<TIMFriendResult> timFriendResults) {
                                    if (timFriendResults.get(0).getResultCode() == 0) {
                                        ToastUtils.show(context, "成功解除屏蔽");
                                        setChatMuted(ChatDetailActivity.this, false);
                                    }
                                }
                            });
                            break;

                    case "report":
                        // Opens the report screen only while a C2C peer is set; no id is passed to
                        // it here.
                        if (getChatId(ChatDetailActivity.this) != null) {
                            ReportActivity.Companion.start(context);
                        }
                }
            }
        });

        // With hasMute false the sheet is built but not shown; this is how setChatMuted refreshes
        // after a block change.
        if (hasMute) {
            actionSheetDialog.show();
        }
    }

    /**
     * 展示聊天底部菜单
     */
    public final void showGroupMenu() {
        // Entries depend on state. A non-group chat gets "enter_post". Role 400 in a group adds
        // "enter_group" and "invite". A non-null muteStatusText adds "black_name". The listener
        // below acts only on the "invite" and "black_name" keys.
        List<ActionItem> data = new ArrayList<>();
        if (!isGroup) {
            data.add(new ActionItem("enter_post", "进入剧组"));
        }
        if (isGroup && 400 == groupRole) {
            data.add(new ActionItem("enter_group", "设置副群主"));
        }
        if (null != muteStatusText) {
            data.add(new ActionItem("black_name", muteStatusText));
        }
        if (isGroup && 400 == groupRole) {
            data.add(new ActionItem("invite", "邀请加入群组"));
        }
        data.add(new ActionItem("cancel", "取消", this.getResources().getColor(Colors.groupMenuCancel)));
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
        actionSheetDialog.setItems(data);
        actionSheetDialog.setOnItemClickListener(new ActionSheetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ActionItem item) {
                switch (item.getKey()) {
                    case "invite":
                        onInviteSelected();
                        break;
                    case "black_name":
                        // Changes the receive option for the logged-in user in this group:
                        // NotReceive becomes ReceiveAndNotify, and any other value, null included,
                        // becomes NotReceive.
                        TIMGroupManager.ModifyMemberInfoParam param3 = new TIMGroupManager.ModifyMemberInfoParam(getGroupId(ChatDetailActivity.this), TIMManager.getInstance().getLoginUser());
                        param3.setReceiveMessageOpt(TIMGroupReceiveMessageOpt.NotReceive.equals(getReceiveMessageOpt(ChatDetailActivity.this)) ? TIMGroupReceiveMessageOpt.ReceiveAndNotify : TIMGroupReceiveMessageOpt.NotReceive);
                        TIMGroupManager.getInstance().modifyMemberInfo(param3, new TIMCallBack() {

                            @Override
                            public void onError(int arg0, String arg1) {
                                ToastUtils.showText("提交失败,请稍后再试");
                            }

                            @Override
                            public void onSuccess() {
                                ToastUtils.show(ChatDetailActivity.this, "提交成功");
                                // On success the local option and label flip by the same rule as
                                // the request, so the next sheet shows the opposite action.
                                if (TIMGroupReceiveMessageOpt.NotReceive.equals(getReceiveMessageOpt(ChatDetailActivity.this))) {
                                    setReceiveMessageOpt(ChatDetailActivity.this, TIMGroupReceiveMessageOpt.ReceiveAndNotify);
                                    setMuteStatusText(ChatDetailActivity.this, "屏蔽聊天消息");
                                } else {
                                    setReceiveMessageOpt(ChatDetailActivity.this, TIMGroupReceiveMessageOpt.NotReceive);
                                    setMuteStatusText(ChatDetailActivity.this, "开启聊天消息");
                                }
                            }
                        });
                        break;
                }
            }
        });
        actionSheetDialog.show();
    }

    public final boolean containsIdentifier(List<TIMFriend> lists, String identifier) {
        // Null or empty lists are never matches; otherwise a linear scan stops at the first
        // identifier that TextUtils.equals reports equal.
        if (lists == null || lists.size() == 0) {
            return false;
        }
        for (int i = 0; i < lists.size(); i++) {
            TIMFriend info = lists.get(i);
            if (TextUtils.equals(info.getIdentifier(), identifier)) {
                return true;
            }
        }
        return false;
    }

    public final void openRoute() {
        CheckUtils.isNotEmpty(groupShortId);
    }

    /**
     * 获取聊天室信息
     **/
    public final void loadChatRoom(String id, String chatType, boolean isToLogin, boolean isRequestChatRoomInfo) {
        // The conversation type picks the parameter key. Types other than "C2C", "GROUP" and
        // "POST" return before any request is made.
        Map<String, String> map = new HashMap<>();
        switch (chatType) {
            case "C2C":
                map.put("user_id", id);
                break;
            case "GROUP":
                map.put("group_id", id);
                break;
            case "POST":
                map.put("post_id", id);
                break;
            default:
                return;
        }

        // The request runs on the IO scheduler and is delivered on the main thread, so the
        // ChatLayout setters below run on the UI thread. It goes through BaseActivity's
        // bindLifecycle().
        ApiClient.INSTANCE.create(ChatApi.class)
                .getChatRoom(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle()).subscribe(new SingleObserver<BaseResponse<ChatRoomBean>>() {


            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onSuccess(@NonNull BaseResponse<ChatRoomBean> response) {
                // Chat room info is applied only when isRequestChatRoomInfo is false and the list
                // has items. The send-check flag is applied whenever the response carries one.
                // Errors are dropped silently.
                if (!isRequestChatRoomInfo) {
                    if (null != response.data) {
                        if (CheckUtils.hasItems(response.data.getChatroom_info())) {//获取聊天室信息
                            getChatView(ChatDetailActivity.this).setChatRoomInfo(response.data.getChatroom_info());
                        }
                    }
                }
                if (null != response.data) {
                    if (null != response.data.getCheck_send_msg()) {
                        getChatView(ChatDetailActivity.this).setCheckSendMsg(response.data.getCheck_send_msg());
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }
        });
    }

    public final void scheduleDismissPopup() {
        // Both runnables are kept in fields so onDestroy can remove them. Only placeholderTask is
        // posted here, with a delay of 5 × 1000 = 5000 ms.
        dismissPopupTask = new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        };
        placeholderTask = new Runnable() {
            @Override
            public void run() {

            }
        };
        handler.postDelayed(placeholderTask, 5 * 1000);

    }

    /**
     * 刷新群聊人数
     */
    public final void refreshMemberCount() {
        // Fetches the group's full member list and reports its size, for example 12 members gives
        // setMemberCount(12). An error or empty list leaves the shown count unchanged.
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {

            @Override
            public void onError(int arg0, String arg1) {
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> infos) {
                if (CheckUtils.hasItems(infos)) {
                    int memberCount = infos.size();
                    if (getChatView(ChatDetailActivity.this) != null) {
                        getChatView(ChatDetailActivity.this).setMemberCount(memberCount);
                    }
                }
            }
        });
    }

    public final void handleIntent(Intent intent) {
        // form_id is the default id; a parseable "data" JSON extra replaces it with that object's
        // id.
        formId = intent.getStringExtra("form_id");
        backToGroupDetail = intent.getBooleanExtra("back_group_detail", false);
        msgSeq = intent.getLongExtra("msg_seq", 0);

        String data = intent.getStringExtra("data");
        if (CheckUtils.isNotEmpty(data)) {
            EvvivoChatDataBean chatDataBean = JsonUtils.fromJson(data, EvvivoChatDataBean.class);
            if (chatDataBean != null) {
                formId = String.valueOf(chatDataBean.getId());
            }
        }

        // The optional bars are hidden on every intent, including one for the conversation already
        // open.
        followBanner.setVisibility(View.GONE);
        noticeLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        // Same peer or group as the current chat: keep the existing ChatLayout and stop. For
        // example, peerId "1024" with a new form_id of "1024" returns here.
        if (CheckUtils.isNotEmpty(peerId) && peerId.equals(formId)) {
            return;
        } else if (CheckUtils.isNotEmpty(groupId) && groupId.equals(formId)) {
            return;
        }


        // From here a different conversation is being opened, so share data, the top bar and all
        // identity fields are reset first.
        shareBody = new RequestShareBody();
        topBar.reset();

        isGroup = false;
        groupShortId = null;
        peerId = null;
        groupId = null;

        String groupKind = intent.getStringExtra("groupkind");
        if (CheckUtils.isNotEmpty(groupKind)) {
            // isGroup is true only for the exact groupkind "group"; any other non-empty value sets
            // false.
            isGroup = groupKind.equals("group");
        }

        chatType = intent.getStringExtra("chat_type");
        if (CheckUtils.isEmpty(chatType)) {
            chatType = "C2C";
        }
        switch (chatType) {
            case "C2C": {
                // C2C needs a numeric id. A missing id, or one such as "abc" that throws while
                // parsing, closes the screen.
                if (!CheckUtils.isNotEmpty(formId)) {
                    finish();
                    return;
                }
                int userId;
                try {
                    userId = Integer.parseInt(formId);
                } catch (Exception e) {
                    finish();
                    return;
                }
                // An id of -1 builds no chat view and leaves peerId null.
                if (userId != -1) {
                    peerId = getImIdentify(userId);
                    OnChatInitListener initListener = new OnChatInitListener() {
                        @Override
                        public void onInit(String chatId, boolean isToLogin) {
                            if (CheckUtils.isNotEmpty(chatId)) {
                                loadChatRoom(chatId, "C2C", false, isToLogin);
                            }
                        }
                    };
                    chatLayout = new ChatLayout(ChatDetailActivity.this, formId, initListener);
                    chatLayout.setCallBack(ChatDetailActivity.this);
                    // Any previous conversation's view is removed before the new one is attached.
                    chatContainer.removeAllViews();
                    chatContainer.addView(chatLayout);
                }
                break;
            }
            case "Group": {

                RedPointListener redPointListener = new RedPointListener() {
                };

                // For a group, formId doubles as the group id.
                groupId = formId;
                if (isGroup) {
                    if (formId != null) {
                        // The short id is the text after the last underscore, so "room_abc_42"
                        // gives "42". With no underscore the index is -1 and the whole id is used.
                        // A trailing underscore fails the length check, leaving groupShortId null.
                        int index = formId.lastIndexOf("_");
                        if (index + 1 < groupId.length()) {
                            groupShortId = groupId.substring(index + 1);
                            topBar.setRightImage(Drawables.topBarGroupMore);
                            cutGroupSuffix(index);
                        }
                    }
                    // Member count refresh and popup scheduling happen only for groupkind "group".
                    refreshMemberCount();
                    scheduleDismissPopup();
                }

                String groupName = intent.getStringExtra("group_name");
                if (CheckUtils.isNotEmpty(groupName)) {
                    topBar.setTitle(groupName);
                }
                // An empty group id closes the screen before any chat view is built.
                if (!CheckUtils.isNotEmpty(groupId)) {
                    finish();
                    return;
                }

                // Unlike the C2C path, the group view gets the short id and msgSeq and must be
                // told to loadData explicitly.
                chatLayout = new ChatLayout(ChatDetailActivity.this, groupId, "Group", true, isCached, groupShortId, msgSeq);
                chatContainer.removeAllViews();
                chatContainer.addView(chatLayout);
                chatLayout.setRedPointListener(redPointListener);

                chatLayout.loadData();

                if (groupId != null) {
                    groupId.startsWith("group_anchor_fans_room_");
                }
                break;
            }
        }

        if (chatLayout != null) {
            chatLayout.setInitListener(new ChatLayout.InitListener() {
            });
        }

        if (chatType.equals("Group")) {
            // Records group-chat entry together with the current user's id; chatType is never null
            // here because of the default above.
            StatHelper.onEnterGroupChat(String.valueOf(UserManager.INSTANCE.getUserId()));
        }
    }

    public final void cutGroupSuffix(int index) {

    }

    public final void handleGroupInvite(String groupId, String memberName, boolean isInvite, InviteCallback listener, String inviteText) {

    }

    public final void loadFriendList(final boolean hasMute) {

        FriendshipHelper.getBlackList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onError(int code, String desc) {
                ToastUtils.show(context, "服务器繁忙，请稍后重试");
            }

            @Override
            public void onSuccess(List<TIMFriend> sytpLists) {
                showFriendMenu(sytpLists, hasMute);
            }
        });
    }

    /**
     * Static accessors read a field from the given instance, and the forwarding helpers further
     * down call the matching instance method.
     */
    public static boolean isBackToGroupDetail(ChatDetailActivity chatDetailActivity) {
        return chatDetailActivity.backToGroupDetail;
    }

    public static MultiImageTopBar getTopBar(ChatDetailActivity chatDetailActivity) {
        return chatDetailActivity.topBar;
    }

    public static String getChatId(ChatDetailActivity chatDetailActivity) {
        return chatDetailActivity.peerId;
    }

    /**
     * Despite the name, this only reloads the blacklist; the flag is passed as hasMute and so
     * controls whether the rebuilt sheet is shown.
     */
    public static void setChatMuted(ChatDetailActivity chatDetailActivity, boolean z) {
        chatDetailActivity.loadFriendList(z);
    }

    public static Context getActivityContext(ChatDetailActivity chatDetailActivity) {
        return chatDetailActivity.context;
    }

    public static String getTitleText(ChatDetailActivity chatDetailActivity) {
        return chatDetailActivity.titleText;
    }

    public static ChatLayout getChatView(ChatDetailActivity chatDetailActivity) {
        return chatDetailActivity.chatLayout;
    }

    /**
     * Forwards unchanged: the first two strings are the id and chat type, the two flags are
     * isToLogin and isRequestChatRoomInfo.
     */
    public static void requestChatRoom(ChatDetailActivity chatDetailActivity, String str, String str2, boolean z, boolean z2) {
        chatDetailActivity.loadChatRoom(str, str2, z, z2);
    }

    public static PopupWindow getPopupWindow(ChatDetailActivity chatDetailActivity) {
        return chatDetailActivity.popupWindow;
    }

    public static String getGroupId(ChatDetailActivity chatDetailActivity) {
        return chatDetailActivity.groupId;
    }

    public static TIMGroupReceiveMessageOpt getReceiveMessageOpt(ChatDetailActivity chatDetailActivity) {
        return chatDetailActivity.receiveMessageOpt;
    }

    /**
     * The setters return the value they store, so a call can also be used as an expression.
     */
    public static TIMGroupReceiveMessageOpt setReceiveMessageOpt(ChatDetailActivity chatDetailActivity, TIMGroupReceiveMessageOpt str) {
        chatDetailActivity.receiveMessageOpt = str;
        return str;
    }

    public static String setMuteStatusText(ChatDetailActivity chatDetailActivity, String str) {
        chatDetailActivity.muteStatusText = str;
        return str;
    }

    public static void notifyInviteSelected(ChatDetailActivity chatDetailActivity) {
        chatDetailActivity.onInviteSelected();
    }

    /**
     * Same as calling showFriendMenu directly, including its destroyed-activity check and the
     * hasMute rule for showing.
     */
    public static void openFriendMenu(ChatDetailActivity chatDetailActivity, List<TIMFriend> list, boolean z) {
        chatDetailActivity.showFriendMenu(list, z);
    }
}
