/*
 * RecyclerView adapter that binds a list of chat messages into rows inflated from one layout. Each
 * row has both left (peer) and right (self) views, and each message's showMessage fills in its own
 * content. Binding resets the selection icons, loads avatars, hides the voice views and attaches
 * click handlers to the row. Avatar clicks serialize a GoUserDetailInfo to JSON and navigate
 * through Router. Resend and long-press go to the MessageActionListener. The targetId field is
 * state shared by all rows: click handlers rewrite it before openUserDetail reads it.
 */
package cn.galvivo.module_chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.module_chat.bean.GoUserDetailInfo;
import cn.galvivo.module_chat.bean.Param;
import cn.galvivo.module_chat.bean.message.CustomMessage;
import cn.galvivo.module_chat.bean.message.Message;
import cn.galvivo.module_chat.bean.message.VoiceMessage;
import cn.galvivo.ui.CircleImageView;

import com.galvivo.baseModule.util.bean.UserBean;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import res.drawable;
import res.id;

import java.util.List;

import util.CheckUtils;
import util.ImageLoader;
import util.JsonUtils;

import app.UserManager;

import router.Router;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    /**
     * The list passed in is kept by reference, not copied, so changes the caller makes to it show
     * up at the next bind.
     */
    public List<Message> messages;
    public String peerAvatarUrl;
    /**
     * This id may carry a "tapi_" prefix. Avatar clicks overwrite the field with the stripped
     * value or, in groups, with the last clicked sender, so every row sees the latest write.
     */
    public String targetId;
    /**
     * Read once when the adapter is created and may be null; the right-avatar click checks for
     * that.
     */
    public UserBean currentUser = UserManager.INSTANCE.getCurrentUser();

    public Context context;
    public int layoutId;
    /**
     * Null until setListener is called; each handler checks it at click time, so clicks before
     * then do nothing.
     */
    public MessageActionListener listener;

    public ChatAdapter(Context activity, int layoutId, List<Message> chatInfos, String peerAvatarUrl, String targetId) {
        this.layoutId = layoutId;
        this.peerAvatarUrl = peerAvatarUrl;
        this.context = activity;
        this.messages = chatInfos;
        this.targetId = targetId;
    }

    /**
     * peerAvatarUrl and targetId stay null with this constructor.
     */
    public ChatAdapter(Context activity, int layoutId, List<Message> chatInfos, boolean isShowSelect) {
        this.layoutId = layoutId;
        this.context = activity;
        this.messages = chatInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layoutId whatever the viewType, which is why each holder carries
        // both the left and right views.
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId,parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The wrapped TIMMessage can be null, so each use below checks it first.
        final Message message = messages.get(position);
        final TIMMessage timMessage = message.getMessage();
        //隐藏时间
        holder.timeText.setVisibility(View.GONE);
        //判断是否选中
        if (message.isSelect()){
            holder.leftSelectIcon.setSelected(true);
            holder.rightSelectIcon.setSelected(true);
        }else{
            holder.leftSelectIcon.setSelected(false);
            holder.rightSelectIcon.setSelected(false);
        }

        //加载头像
        if (timMessage == null || timMessage.getConversation().getType() != TIMConversationType.Group) {
            // The peer avatar is loaded only for non-group conversations or messages without a
            // TIMMessage. A CustomMessage whose memberApplyUser has a logo_url is left untouched
            // here.
            if(message instanceof  CustomMessage){
                CustomMessage customMessage = (CustomMessage)message;
                if(customMessage.memberApplyUser == null || customMessage.memberApplyUser.logo_url == null){
                    ImageLoader.load(context,peerAvatarUrl, drawable.default_avatar,holder.leftAvatar);
                }
            }else{
                ImageLoader.load(context,peerAvatarUrl, drawable.default_avatar,holder.leftAvatar);
            }
        }

        // The right avatar is loaded only for own messages. It prefers the face URL from the
        // locally queried IM profile and falls back to currentUser.icon when the profile or its
        // URL is empty.
        if (timMessage != null && timMessage.isSelf()) {
            TIMUserProfile userProfile = TIMFriendshipManager.getInstance().queryUserProfile(timMessage.getSender());
            if (userProfile != null && CheckUtils.isNotEmpty(userProfile.getFaceUrl())) {
                ImageLoader.load(context,userProfile.getFaceUrl(), drawable.default_avatar,holder.rightAvatar);
            } else {
                ImageLoader.load(context,currentUser.icon, drawable.default_avatar,holder.rightAvatar);
            }
        }

        //显示名字
        holder.nameText.setText(message.getSender());

        // The listener is recreated on every bind, so it captures this row's timMessage rather
        // than the one the holder showed before.
        holder.leftAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CheckUtils.isNotEmpty(targetId)) {
                    // replace removes every occurrence of the prefix, e.g. "tapi_1024" becomes
                    // "1024". Because the field itself is rewritten, later clicks find it already
                    // stripped.
                    targetId = targetId.replace("tapi_", "");
                }
                // In a group the sender is not the peer, so targetId is replaced with the sender's
                // identifier, and the profile is opened from the callback.
                if (timMessage != null && timMessage.getConversation().getType() == TIMConversationType.Group) {
                    //群聊，需要重新替换userId
                    timMessage.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
                        // Nothing is done on error, so no profile page opens when the sender
                        // lookup fails.
                        @Override
                        public void onError(int i, String s) {

                        }

                        @Override
                        public void onSuccess(TIMUserProfile timUserProfile) {
                            // This overwrites the shared field, so the next click on any row
                            // starts from this sender's id.
                            targetId = timUserProfile.getIdentifier();
                            if (CheckUtils.isNotEmpty(targetId)) {
                                targetId = targetId.replace("tapi_", "");
                            }
                            // Navigation has to happen inside the callback, because the sender id
                            // is only known once the profile arrives.
                            openUserDetail();
                        }
                    });
                }else {
                    openUserDetail();
                }
            }
        });

        //显示消息
        message.showMessage(holder, context);

        //非语音消息隐藏语音相关视图
        if (!(message instanceof VoiceMessage)) {
            // A recycled holder may still show voice views from an earlier VoiceMessage row, so
            // they are hidden here. VoiceMessage rows keep whatever showMessage set.
            holder.voiceDurationText.setVisibility(View.GONE);
            holder.voiceUnreadText.setVisibility(View.GONE);
            holder.voiceIcon.setVisibility(View.GONE);
        }

        // The message is captured at bind time, so the listener receives the message currently
        // shown in this row.
        holder.resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMessageClick(message);
                }
            }
        });
        holder.leftBubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMessageLongClick(holder.leftBubble, message);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        holder.rightBubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMessageLongClick(holder.rightBubble, message);
                }
                return true;
            }
        });

        holder.rightAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a current user there is no id to open, so the click is ignored.
                if (currentUser == null) return;
                GoUserDetailInfo goUserDetailInfo = new GoUserDetailInfo();
                Param param = new Param();
                // The right avatar always opens the current user's own page, using currentUser.id
                // rather than targetId.
                param.setId(currentUser.id);
                goUserDetailInfo.setParam(param);
                String paramBuild = JsonUtils.toJson(goUserDetailInfo);
                Router.INSTANCE.build("evvivo",paramBuild).navigation();
            }
        });
    }

    /** Opens the user page of targetId. */
    private void openUserDetail() {
        GoUserDetailInfo goUserDetailInfo = new GoUserDetailInfo();
        Param param = new Param();
        // After the prefix is removed, targetId must be a decimal integer, otherwise parseInt
        // throws NumberFormatException. A null targetId fails the same way.
        param.setId(Integer.parseInt(targetId));
        goUserDetailInfo.setParam(param);
        String paramBuild = JsonUtils.toJson(goUserDetailInfo);
        Router.INSTANCE.build("evvivo",paramBuild).navigation();
    }

    @Override
    public int getItemCount() {
        // The list must not be null.
        return messages.size();
    }

    /**
     * Caches every view reference once per inflation. findViewById returns null for ids missing
     * from the inflated layout, and onBindViewHolder dereferences most of these fields, so the
     * layout must contain those ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout leftContentLayout;
        public RelativeLayout leftBubble;
        public LinearLayout contentLayout;

        public RelativeLayout rightBubble;
        public LinearLayout rightContentLayout;

        public RelativeLayout bubbleContainer;

        public ProgressBar sendProgress;
        public ImageView resendButton;
        public TextView timeText;
        public TextView nameText;
        public TextView readStatusText;

        public RelativeLayout voiceContainer;
        public CircleImageView leftAvatar;
        public CircleImageView rightAvatar;
        public TextView voiceDurationText;
        public TextView voiceUnreadText;
        public ImageView voiceIcon;

        public RelativeLayout selectContainer;
        public ImageView leftSelectIcon,rightSelectIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            leftContentLayout = itemView.findViewById(id.left_content_layout);
            rightContentLayout = itemView.findViewById(id.right_content_layout);
            leftBubble = itemView.findViewById(id.left_bubble_view);
            rightBubble = itemView.findViewById(id.right_bubble_view);
            contentLayout = itemView.findViewById(id.content_layout);
            bubbleContainer = itemView.findViewById(id.bubble_container);
            sendProgress = itemView.findViewById(id.send_progress);
            resendButton = itemView.findViewById(id.resend_button);
            timeText = itemView.findViewById(id.time);
            nameText = itemView.findViewById(id.name);
            readStatusText = itemView.findViewById(id.read_status_text);
            voiceContainer = itemView.findViewById(id.voice_content);
            leftAvatar = itemView.findViewById(id.left_avatar);
            rightAvatar = itemView.findViewById(id.right_avatar);
            voiceDurationText = itemView.findViewById(id.voice_duration);
            voiceUnreadText = itemView.findViewById(id.voice_unread);
            voiceIcon = itemView.findViewById(id.voice_icon);

            selectContainer = itemView.findViewById(id.select_cb_layout);
            ImageView selectIcon = itemView.findViewById(id.select_cb);
            leftSelectIcon = itemView.findViewById(id.select_cb_left);
            rightSelectIcon = itemView.findViewById(id.select_cb_right);
        }
    }

    /**
     * Can be called after the adapter is attached, because handlers read the field when clicked,
     * not when bound.
     */
    public void setListener(MessageActionListener listener) {
        this.listener = listener;
    }


    public interface MessageActionListener {
        /**
         * 重发消息
         */
        void onMessageClick(Message message);

        /**
         * 长按消息
         */
        void onMessageLongClick(View view, Message message);
    }

    public interface SelectionCallback {
    }

    /**
     * 设置选中回调
     */
    public void setSelectionCallback(SelectionCallback callback) {

    }
}
