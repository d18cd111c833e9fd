/*
 * Wraps the custom element of a Tencent IM V2TIMMessage whose payload is JSON, and turns it into a
 * summary line and chat-row views. Outgoing messages come from the first constructor, which writes
 * either a typing status or a Type.COLORV content object. Incoming ones go through the
 * V2TIMMessage constructor into parse: it reads the numeric "userAction" into action, switches on
 * it, and fills type, kind, nickDesc, info and a payload object (a few branches fill two).
 * showMessage reads the same fields. It draws only Type.COLORV messages and picks a layout by
 * matching kind, or action for diary cards, together with a non-null payload. Before a branch adds
 * its views, the private reSet helpers switch the holder's footer, status bars and containers
 * between bubble, centered and gift arrangements, so parse must always run before showMessage.
 */
package cn.galvivo.module_chat.bean.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;



import cn.galvivo.module_chat.ColorvPlace;
import cn.galvivo.module_chat.adapter.GroupRecommendAdapter;
import cn.galvivo.module_chat.adapter.MyChatAdapter;
import cn.galvivo.module_chat.bean.Face;
import cn.galvivo.module_chat.bean.IMSendGiftMsg;
import cn.galvivo.module_chat.bean.Live;
import cn.galvivo.module_chat.bean.Material;
import cn.galvivo.module_chat.bean.Slide;
import cn.galvivo.module_chat.bean.SpamWarning;
import cn.galvivo.module_chat.bean.UrlMessage;
import cn.galvivo.module_chat.bean.Video;
import cn.galvivo.ui.CircleImageView;
import cn.galvivo.ui.CustomTextView;
import cn.galvivo.ui.RoundRectImageView;


import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import account.AccountManager;
import app.AppContext;

import app.chat.request.ChatActionRequest;
import app.chat.request.ChatExtraRequest;
import app.chat.request.ChatRequest;
import event.GroupShareRequest;
import app.chat.request.ValueHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.ActionListener;
import listener.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ContextHelper;
import res.R;

import app.route.RouteDispatcher;

import app.stat.EventUtils;

import app.util.DateFormatter;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.JsonUtils;
import app.util.KeyValueStore;
import app.util.StringUtils;

public class CustomMessage extends Message {

    /**
     * Key inside the content object whose value parse stores in kind, the string showMessage
     * matches on. The key "type" feeds the kind field, while KIND below feeds nickDesc.
     */
    private static final String TYPE = "type";

    /**
     * Key whose value becomes nickDesc, the text getSummary returns.
     */
    private static final String KIND = "kind";

    /**
     * Key of the nested payload object inside content. Most parse branches read their typed
     * payload from it as an object. The gift, group gift and material upload branches read it as
     * raw JSON text instead.
     */
    private static final String DATA = "data";

    /**
     * Key of the object under the top-level payload that holds type, kind, info and data. The
     * outgoing Type.COLORV constructor writes it and parse reads it back.
     */
    private static final String CONTENT = "content";

    /**
     * Fallback text for nickDesc when the content carries no kind. It is also used for a contact
     * card's description or name when either is null.
     */
    private static final String UNKNOWN_STRING= "未知";

    /**
     * Values of the top-level "userAction" field, on which parse switches to choose a branch. They
     * are final ints initialised with constants, which is what lets them serve as case labels. 14
     * marks typing status and the 1xx values mark the Type.COLORV variants.
     */
    private final int TYPE_TYPING = 14;
    private final int TYPE_COLORV = 100;
    private final int TYPE_GIF = 101;//表情
    private final int TYPE_COLORV_SHARE = 102;
    private final int TYPE_COLORV_QUIT = 103;
    private final int TYPE_COLORV_GUIDE = 104;
    private final int TYPE_COLORV_RED_BAG = 105;
    private final int TYPE_COLORV_RED_BAG_TIP = 106;
    /**
     * Public and static, so other classes can build or recognise official-tip payloads with the
     * same action value.
     */
    public static final int TYPE_COLORV_OFFICE_TIP = 107;


    private final int TYPE_COLORV_IMAGE = 108;
    private final int TYPE_COLORV_KEY_WORD_BAG = 109;
    private final int TYPE_COLORV_KEY_WORD_TIP = 110;
    private final int TYPE_COLORV_KEY_WORD_PUSH = 111;
    private final int TYPE_COLORV_FRIEND_NOTIFY = 112;
    private final int TYPE_COLORV_SPAM_WARNING = 113;
    private final int TYPE_COLORV_JOIN_GROUP = 114;
    private final int TYPE_COLORV_GROUP_JOIN = 115;
    private final int TYPE_COLORV_GROUP_UPDATE = 116;
    private final int TYPE_COLORV_GROUP_INVITE = 118;
    private final int TYPE_COLORV_MATERIAL_SPACE = 119;
    private final int TYPE_COLORV_GROUP_APPLY = 120;
    private final int TYPE_COLORV_GROUP_CALL = 121;
    private final int TYPE_COLORV_GROUP_CLASS_SCHEDULE = 122;
    private final int TYPE_COLORV_CUSTOM_MSG_GIFT = 123;
    private final int TYPE_COLORV_GROUP_RECOMMNED = 124;
    private final int TYPE_COLORV_GROUP_GROUP_GIFT = 125;
    private final int TYPE_COLORV_GROUP_MEMBER_SILENCE = 126;
    private final int TYPE_COLORV_CLASS_MATERIAL_UPLOAD = 127;
    private final int TYPE_COLORV_SYNERGY_PROJECT = 128;

    /**
     * Unlike the other codes, showMessage compares this one against action directly rather than
     * against kind.
     */
    private final int TYPE_COLORV_CARD_DIARY = 130;


    /**
     * Compared with classMaterialUpload.orientation. HORIZONTAL selects the horizontal cell
     * layout; any other value, VERTAIAL included, selects the vertical one.
     */
    private static final int MATERIAL_ORIENTATION_VERTAIAL = 0;
    private static final int MATERIAL_ORIENTATION_HORIZONTAL = 1;

    /**
     * Compared with classMaterialUpload.type in dealMaterialView. PHOTO hides the type badge,
     * while VIDEO or any other value shows it.
     */
    private static final int MATERIAL_PHOTO = 0;
    private static final int MATERIAL_VIDEO = 1;

    /**
     * Values kept in the SDK message's local custom int to record whether the diary card's button
     * has been tapped. HAS_LIKE switches an ordinary card to its clicked text and clicked route.
     */
    private static final int DIARY_NO_LIKE = 0;
    private static final int DIARY_HAS_LIKE = 1;

    /**
     * Log tag. getSimpleName reports the runtime class, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * TYPING, COLORV or INVALID, set by the building constructor or by parse. showMessage draws
     * nothing unless it is COLORV.
     */
    private Type type;
    private String desc;
    private Live live;
    private Slide video;
    private Material material;
    private Face face;
    /**
     * Sub-kind read from the content's "type" key, or from "share_type" for synergy projects. Each
     * showMessage branch matches a literal against it.
     */
    private String kind;
    /**
     * Secondary text from the content's "info" key. The video, material and live cards show it in
     * their info line and use its presence to keep the title to one line.
     */
    private String info;
    /**
     * Summary text from the content's "kind" key. Falls back to UNKNOWN_STRING in parse, or to a
     * single space in getSummary.
     */
    private String nickDesc;
    private UrlMessage urlMessage;
    /**
     * Payload objects filled by parse. Each branch fills one of them, except group apply and
     * member silence, which fill two. showMessage checks the matching field for null before
     * drawing, so a parse that stopped early draws nothing for that kind.
     */
    public ShareMessage shareMessage;
    public QuizMessage quizMessage;
    public RedBag redBag;
    public RedBagTip redBagTip;
    public RedBagTip redBagTipPush;
    public OfficeTip officeTip;
    private ImageTip mImageTip;
    private FriendNotify mFriendNotify;
    public JoinGroupNotify mJoinGroupNotify;
    private GroupUpgradeNotify mGroupUpgradeNotify;
    private EventNoticeNotify mEventNoticeNotify;
    private GroupCallNotify mGroupCallNotify;
    private SpamWarning mSpamWarning;
    private GroupMemberInvite memberInvite;
    private MaterialSpaceNotify materialSpaceNotify;
    private GroupMemberApply memberApply;
    public GroupMemberApplyUser memberApplyUser;
    private ClassGroupSchedule mClassGroupSchedule;
    public IMSendGiftMsg imSendGiftMsg;
    /**
     * Sender and receiver ids of a gift message. showMessage compares from_user_id with the
     * current account id to choose the right or left side.
     */
    private String from_user_id;
    private String to_user_id;
    private GroupRecommend groupRecommend;
    private GroupGiftMessage mGroupGiftMessage;
    public SilenceContentInfo silenceContentInfo;
    private ClassMaterialUpload classMaterialUpload;
    /**
     * Account ids allowed to see a join-group tip. When the list is non-empty, the tip is not
     * drawn for an account that is missing from it.
     */
    public List<String> showUsers;
    /**
     * Filled from the "hide_users" array in the same way showUsers is filled from "show_users".
     */
    private List<String> hideUsers;
    /**
     * Description read from the content's "desc" key for join-group and member-silence messages.
     * The building constructor passes this field to createCustomMessage as the description.
     */
    private String des;
    /**
     * Raw "userAction" code of a parsed message, kept so showMessage can recognise diary cards by
     * code.
     */
    private int action;

//  Colorv 自定义数据

    public DiaryCardMessage diaryCardMessage;

    /**
     * 构造自定义消息消息
     */
    public CustomMessage(Type type, String content,String extra) {
        // Stays empty for any type other than TYPING or COLORV, and when building the JSON fails.
        // In both cases an empty byte array is sent.
        String data = "";
        JSONObject customData = new JSONObject();

        try {
            // Produces {"userAction":14,"actionParam":"EIMAMSG_InputStatus_Ing"}. On receipt,
            // parse maps this to Type.TYPING, and maps the same action with
            // "EIMAMSG_InputStatus_End" to INVALID.
            if (type.equals(Type.TYPING)) {
                customData.put("userAction", TYPE_TYPING);
                customData.put("actionParam", "EIMAMSG_InputStatus_Ing");
                data = customData.toString();
            } else if (type.equals(Type.COLORV)) {
                customData.put("userAction", TYPE_COLORV);
                // content must be the text of a JSON object. Anything else makes the JSONObject
                // constructor throw; the catch below only logs, and data stays empty.
                customData.put(CONTENT,new JSONObject(content));
                data = customData.toString();
            }
        } catch (JSONException e) {
            Log.e(TAG, "generate json error");
        }

        // type is stored whether or not building the JSON succeeded.
        this.type = type;
        // des is not assigned anywhere in this constructor, so the description argument is the
        // field's default null.
        message = V2TIMManager.getMessageManager().createCustomMessage(data.getBytes(),des, null);
    }

    public CustomMessage(Face face) {
    }

    /**
     * 解析自定义消息
     */
    public CustomMessage(V2TIMMessage message) {
        // The SDK message is stored before parsing because showMessage later asks it for isSelf,
        // the sender and the local custom int.
        this.message = message;
        // The message must carry a custom element. Its raw bytes are the JSON payload that parse
        // decodes into type, kind, nickDesc and the payload fields.
        byte[] data = message.getCustomElem().getData();
        parse(data);
    }

    /**
     * Does nothing for custom messages.
     */
    @Override
    public void save() {

    }


    /**
     * Returns nickDesc as parse set it. When parse never reached a nickDesc assignment (typing
     * messages, diary cards, early failures), the field is replaced by a single space for this
     * call and all later ones, so the builder always receives non-null text.
     */
    @Override
    public SpannableStringBuilder getSummary() {
        if(nickDesc==null){
            nickDesc=" ";
        }

        return new SpannableStringBuilder(nickDesc);
    }

    /**
     * 显示消息
     *
     * @param holder 界面样式
     * @param context 下文
     */
    @Override
    public void showMessage(MyChatAdapter.ViewHolder holder, final Context context) {

        // TYPING and INVALID messages leave the holder untouched. The checks below are independent
        // ifs, not an else chain. Because parse fills one payload per message, normally a single
        // branch runs; "system_tips" appears twice, and the two are told apart by which payload is
        // present.
        if (this.type.equals(Type.COLORV)) {
            // Runs once, before any branch adds children to the holder's containers.
            clearView(holder);

            // The video, material and live branches share the chat_cell_video card. They differ
            // only in where the thumbnail and the title come from.
            if("custom_video_message".equals(kind) && video != null){

                LayoutInflater inflater = LayoutInflater.from(AppContext.INSTANCE.getAppContext());

                // Inflated with a null parent, so the root layout params declared in the XML are
                // not applied. The wrap-content params set on the bubble below decide the size.
                View view = inflater.inflate(R.layout.chat_cell_video, null);

                ImageView iconView = view.findViewById(R.id.goods_icon);

                TextView descView = view.findViewById(R.id.tv_desc);
                //描述仅1行

                if(StringUtils.isNotEmpty(info)){
                    // At this point info is still the field, because the TextView named info is
                    // declared only further down. With info text the title keeps to one line;
                    // without it the title may wrap to three lines.
                    descView.setSingleLine(true);
                }else{//描述
                    descView.setSingleLine(false);
                    descView.setMaxLines(3);
                }

                // From here on this local TextView shadows the field, so the field is reached as
                // this.info.
                TextView info = view.findViewById(R.id.info);

                // Prefers the server logo URL and falls back to the stored logo path when the URL
                // is empty.
                ImageLoader.loadPlaceholder(context,StringUtils.isNotEmpty(video.getLogoUrl()) ?  video.getLogoUrl():video.getLogoPath(),
                        0,iconView);
                descView.setText(video.getName());
                if (this.info != null) {
                    info.setText(this.info);
                }

                final RelativeLayout bubbleView = getBubbleView(holder);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bubbleView.setLayoutParams(p);

                bubbleView.addView(view);

                showStatus(holder);

                bubbleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A tap reports the video's server id, together with the chat_detail place
                        // name, through ContextHelper.
                        new ContextHelper(context).onEvent(video.getIdInServer(), ColorvPlace.chat_detail.name());

                    }
                });

            }
            if("custom_material_message".equals(kind) && material != null){

                LayoutInflater inflater = LayoutInflater.from(AppContext.INSTANCE.getAppContext());

                View view = inflater.inflate(R.layout.chat_cell_video, null);

                ImageView iconView = view.findViewById(R.id.goods_icon);

                TextView descView = view.findViewById(R.id.tv_desc);
                //描述仅1行

                if(StringUtils.isNotEmpty(info)){
                    descView.setSingleLine(true);
                }else{//描述
                    descView.setSingleLine(false);
                    descView.setMaxLines(3);
                }

                TextView info = view.findViewById(R.id.info);

                // Reads the material's logo_url field directly and falls back to getLogoPath when
                // it is empty.
                ImageLoader.loadPlaceholder(context,StringUtils.isNotEmpty(material.logo_url) ?  material.logo_url:material.getLogoPath(),
                        0,iconView);
                descView.setText(material.getName());
                if (this.info != null) {
                    info.setText(this.info);
                }

                final RelativeLayout bubbleView = getBubbleView(holder);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bubbleView.setLayoutParams(p);

                bubbleView.addView(view);

                showStatus(holder);

                bubbleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                    }
                });

            }
            if("custom_live_message".equals(kind) && live != null){

                LayoutInflater inflater = LayoutInflater.from(AppContext.INSTANCE.getAppContext());

                View view = inflater.inflate(R.layout.chat_cell_video, null);

                ImageView iconView = view.findViewById(R.id.goods_icon);

                TextView descView = view.findViewById(R.id.tv_desc);
                //描述仅1行

                if(StringUtils.isNotEmpty(info)){
                    descView.setSingleLine(true);
                }else{//描述
                    descView.setSingleLine(false);
                    descView.setMaxLines(3);
                }

                TextView info = view.findViewById(R.id.info);

                // Live cards always load their thumbnail from the logo path, cropped, with no URL
                // fallback.
                ImageLoader.loadCropped(context,live.getLogoPath(),
                        0,iconView);
                descView.setText(live.getName());
                if (this.info != null) {
                    info.setText(this.info);
                }

                final RelativeLayout bubbleView = getBubbleView(holder);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bubbleView.setLayoutParams(p);

                bubbleView.addView(view);

                showStatus(holder);

                bubbleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                    }
                });

            }
            if("custom_url_message".equals(kind) && urlMessage != null){

                // Plain link card: urlMessage's content is shown as 13sp text. parse sets that
                // content only when both description and url were non-empty.
                CustomTextView messageView = new CustomTextView(AppContext.INSTANCE.getAppContext());
                messageView.setScaledTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                messageView.setText(urlMessage.getContent());
                messageView.setTextColor(Color.parseColor("#61709f"));
                final RelativeLayout bubbleView = getBubbleView(holder);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bubbleView.setLayoutParams(p);

                bubbleView.addView(messageView);

                bubbleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                showStatus(holder);

            }

            // Stickers are drawn as a bare image. The bubble background is removed, the resend and
            // progress indicators are hidden, and showStatus is not called.
            if("gif".equals(kind) && face != null){

                ImageView messageView = new ImageView(context);
                ImageLoader.loadCropped(context, face.getPath(), 0, messageView);

                final RelativeLayout bubbleView = getBubbleView(holder);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bubbleView.setLayoutParams(p);

                bubbleView.addView(messageView);

                bubbleView.setBackground(null);

                holder.resendButton.setVisibility(View.GONE);
                holder.sendProgress.setVisibility(View.GONE);

            }


            // Share card built from a TYPE_COLORV_SHARE "route" payload, or from a synergy-project
            // payload whose share_type is "route".
            if("route".equals(kind)&& shareMessage!=null){
                LayoutInflater inflater = LayoutInflater.from(AppContext.INSTANCE.getAppContext());
                View view = inflater.inflate(R.layout.im_share_live_item, null);

                RoundRectImageView iconView = view.findViewById(R.id.live_icon);

                TextView desView = view.findViewById(R.id.tv_content);
                TextView nameView = view.findViewById(R.id.tv_name);
                LinearLayout userInfo = view.findViewById(R.id.btn_user_info);
                CircleImageView userIcon = view.findViewById(R.id.icon_user);
                View viewLine = view.findViewById(R.id.bottom_line);

                ShareUser user = shareMessage.user;

                // user is null for cards built by the synergy-project branch of parse, which
                // creates no ShareUser, and for share payloads whose "user" object was missing. In
                // that case the user row and its divider are hidden.
                if(user == null){
                    userInfo.setVisibility(View.GONE);
                    viewLine.setVisibility(View.GONE);
                }else {

                    if(StringUtils.isNotEmpty(user.name)){
                        nameView.setText(shareMessage.user.name);
                    }
                    if(StringUtils.isNotEmpty(shareMessage.user.logo_url)){
                        ViewGroup.LayoutParams pa = userIcon.getLayoutParams();
                        // Reads the "elder_mode" setting, which defaults to 0 when absent. 0 keeps
                        // the 20dp avatar; any other value enlarges it to 32dp.
                        int i = KeyValueStore.INSTANCE.getIntOrDefault("elder_mode", 0);
                        if (i == 0){
                            pa.width = DensityUtils.dp2px(20);
                            pa.height = DensityUtils.dp2px(20);
                        }else {
                            pa.width = DensityUtils.dp2px(32);
                            pa.height = DensityUtils.dp2px(32);
                        }

                        ImageLoader.loadCropped(context,shareMessage.user.logo_url,0,userIcon);
                    }

                    userInfo.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                }

                // The card logo follows the same elder_mode rule: 48dp normally, 68dp otherwise.
                // parse fills logoUrl with optString, which yields an empty string rather than
                // null for a missing key.
                if(shareMessage.logoUrl !=null){
                    ViewGroup.LayoutParams params = iconView.getLayoutParams();
                    int i = KeyValueStore.INSTANCE.getIntOrDefault("elder_mode", 0);
                    if (i == 0){
                        params.width = DensityUtils.dp2px(48);
                        params.height = DensityUtils.dp2px(48);
                    }else {
                        params.width = DensityUtils.dp2px(68);
                        params.height = DensityUtils.dp2px(68);
                    }

                    ImageLoader.loadCropped(context,shareMessage.logoUrl,0,iconView);
                }

                if(StringUtils.isNotEmpty(shareMessage.des)){
                    desView.setText(shareMessage.des);
                }

                final RelativeLayout bubbleView = getBubbleView(holder);
                // Padding depends on the side. The own bubble gets 10dp left, 10dp top and 15dp
                // right. The other side gets the mirror: 15dp left and 10dp right. Neither gets
                // bottom padding.
                if(message.isSelf()){
                    holder.rightBubble.setPadding(DensityUtils.dp2px(10),DensityUtils.dp2px(10),DensityUtils.dp2px(15),0);
                }else{
                    holder.leftBubble.setPadding(DensityUtils.dp2px(15),DensityUtils.dp2px(10),DensityUtils.dp2px(10),0);
                }

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bubbleView.setLayoutParams(p);

                bubbleView.addView(view);

                // Only the sender's own copy gets the blue rounded background. The received copy
                // keeps the bubble's current background.
                if(message.isSelf()){
                    bubbleView.setBackgroundResource(R.drawable.shape_chat_bubble_blue_05);
                }

                // Share cards hide the resend and progress indicators instead of calling
                // showStatus.
                holder.resendButton.setVisibility(View.GONE);
                holder.sendProgress.setVisibility(View.GONE);

                bubbleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The route is read when the tap happens, so the card follows whatever
                        // shareMessage.route holds at that moment.
                        JSONObject mapRoute =  shareMessage.route;

                        if(mapRoute != null){
                            RouteDispatcher.INSTANCE.handleRoute(mapRoute);
                        }

                    }
                });
            }

            // Each quiz kind also needs its own answer field, because parse creates quizMessage
            // for every quit action but fills only the field matching the kind. The result is
            // drawn centered in the right status bar by showCenterMessage, which uses the first
            // non-null argument.
            if("quiz_answer".equals(kind) && quizMessage != null && quizMessage.answerRight != null){
                reSetView(holder);

                showCenterMessage(quizMessage.answerRight,null,null,holder.rightStatusBar);
            }

            if("quiz_end_tip".equals(kind) && quizMessage != null && quizMessage.answerTip != null){
                reSetView(holder);
                showCenterMessage(null,null,quizMessage.answerTip,holder.rightStatusBar);

            }

            // quiz_end and quiz_timeout both pass an AnswerState as the second argument, so they
            // are drawn the same way. They differ only in which field parse filled.
            if("quiz_end".equals(kind) && quizMessage != null && quizMessage.answerEnd != null){
                reSetView(holder);
                showCenterMessage(null,quizMessage.answerEnd,null,holder.rightStatusBar);

            }

            if("quiz_timeout".equals(kind) && quizMessage != null && quizMessage.answerOut != null){
                reSetView(holder);
                showCenterMessage(null,quizMessage.answerOut,null,holder.rightStatusBar);
            }

            // Guide card: the description goes into im_game_item, and the card width is fixed at
            // 52% of the screen width, truncated to int. On a 1080px screen that is (int) 561.6 =
            // 561px.
            if("guide".equals(kind)&& shareMessage!=null){
                LayoutInflater inflater = LayoutInflater.from(AppContext.INSTANCE.getAppContext());
                View view = inflater.inflate(R.layout.im_game_item, null);

                ImageView iconView = view.findViewById(R.id.iv_icon);

                TextView desView = view.findViewById(R.id.tv_guide_desc);
                TextView tv_join = view.findViewById(R.id.tv_join);

                desView.setText(shareMessage.des);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (DensityUtils.getScreenWidth(context) * 0.52), ViewGroup.LayoutParams.WRAP_CONTENT);

                view.setLayoutParams(params);

                final RelativeLayout bubbleView = getBubbleView(holder);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bubbleView.setLayoutParams(p);

                bubbleView.addView(view);

                if(shareMessage.route!=null){
                    bubbleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                }
                showStatus(holder);
            }

            // Red packet card: only the packet description is drawn. It uses white 16-size text in
            // a fixed 210x65dp box with 50dp left padding, at most 10 ems, on one line ellipsized
            // at the end.
            if("redpack".equals(kind) && redBag != null){

                final RelativeLayout bubbleView = getBubbleView(holder);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bubbleView.setLayoutParams(p);

                // Drops any click listener that an earlier binding put on this bubble, so tapping
                // the packet does nothing here.
                bubbleView.setOnClickListener(null);

                if(message.isSelf()){

                    CustomTextView desView = new CustomTextView(context);
                    desView.setText(redBag.red_desc);
                    desView.setCustomTextSize(16);
                    desView.setTextColor(Color.WHITE);
                    desView.setMaxEms(10);
                    desView.setEllipsize(TextUtils.TruncateAt.END);
                    desView.setSingleLine();

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dp2px(210),DensityUtils.dp2px(65));
                    desView.setLayoutParams(params);
                    desView.setPadding(DensityUtils.dp2px(50),0,0,0);

                    bubbleView.addView(desView);

                }else{

                    CustomTextView desView = new CustomTextView(context);
                    desView.setText(redBag.red_desc);
                    desView.setCustomTextSize(16);
                    desView.setMaxEms(10);
                    desView.setEllipsize(TextUtils.TruncateAt.END);
                    desView.setSingleLine();

                    desView.setTextColor(Color.WHITE);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dp2px(210),DensityUtils.dp2px(65));
                    desView.setLayoutParams(params);
                    desView.setPadding(DensityUtils.dp2px(50),0,0,0);

                    bubbleView.addView(desView);

                }

                showStatus(holder);

            }

            // Claim notice centered in the right status bar. It is a rounded pill with the claim
            // icon on the left and white 13-size single-line text.
            if("redpack_gain".equals(kind) && redBagTip != null) {

                reSetView(holder);
                holder.rightStatusBar.removeAllViews();
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(DensityUtils.dp2px(4));
                gradientDrawable.setColor(Color.parseColor("#cecece"));

                CustomTextView gainView = new CustomTextView(context);
                gainView.setCompoundDrawablesWithIntrinsicBounds(AppContext.INSTANCE.getAppContext().getDrawable(R.drawable.im_red_gain_icon), null, null, null);

                gainView.setCompoundDrawablePadding(DensityUtils.dp2px(4));
                gainView.setCustomTextSize(13);
                gainView.setTextColor(Color.WHITE);
                gainView.setBackground(gradientDrawable);
                gainView.setPadding(DensityUtils.dp2px(6), DensityUtils.dp2px(1), DensityUtils.dp2px(6), DensityUtils.dp2px(1));
                gainView.setGravity(Gravity.CENTER);
                gainView.setSingleLine();

                // 领取人和发送人的名字
                String gainUserName = redBagTip.gain_user_name;
                // The text depends on state and send_user_id. With gain "A" and send "B", state 0
                // (or state 1 with a non-empty send_user_id) gives "A领取了B的红包", with span 0..1
                // colouring "A". State 1 with an empty send_user_id appends ",你的红包已被领完". State 2
                // with an empty send_user_id shows the fixed refund sentence without colour.
                String sendUserName = redBagTip.send_user_name;

                SpannableString spannableString = null;
                if (redBagTip.state == 0) {
                    spannableString = new SpannableString(gainUserName + "领取了" + sendUserName + "的红包");
                    ForegroundColorSpan colorSpanSend = new ForegroundColorSpan(Color.parseColor("#f55a45"));

                    spannableString.setSpan(colorSpanSend, 0, gainUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (redBagTip.state == 1) {
                    if (!"".equals(redBagTip.send_user_id)) {
                        spannableString = new SpannableString(gainUserName + "领取了" + sendUserName + "的红包");
                        ForegroundColorSpan colorSpanSend = new ForegroundColorSpan(Color.parseColor("#f55a45"));

                        spannableString.setSpan(colorSpanSend, 0, gainUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {

                        spannableString = new SpannableString(gainUserName + "领取了" + sendUserName + "的红包,你的红包已被领完");
                        ForegroundColorSpan colorSpanSend = new ForegroundColorSpan(Color.parseColor("#f55a45"));

                        spannableString.setSpan(colorSpanSend, 0, gainUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                } else if (redBagTip.state == 2 && "".equals(redBagTip.send_user_id)) {
                    spannableString = new SpannableString("红包未被领取完，已退还至你的钱包");
                }

                // Any other combination, such as state 2 with a non-empty send_user_id, or state
                // 3, leaves spannableString null. The pill is still added, with no text.
                if (spannableString != null) {
                    gainView.setText(spannableString);
                }
                holder.rightStatusBar.addView(gainView);

            }

            //关键字口令红包
            if("keyword_redpack".equals(kind) && redBag != null){

                // Keyword red packet: getImVideoBubbleView supplies the bubble. Its background is
                // removed so the downloaded packet image itself forms the card.
                final RelativeLayout bubbleView = getImVideoBubbleView(holder);

                bubbleView.setOnClickListener(null);

                bubbleView.setBackground(null);

                ImageView imageView = new ImageView(context);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(DensityUtils.dp2px(260), DensityUtils.dp2px(90));
                params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params2.topMargin = 0;
                params2.leftMargin = 0;
                imageView.setLayoutParams(params2);
                // The image is a 260x90dp picture pinned to the top-left corner. The sender sees
                // right_untouched_url and everyone else sees left_untouched_url.
                ImageLoader.loadCropped(context, message.isSelf() ? redBag.right_untouched_url : redBag.left_untouched_url, 0, imageView);
                bubbleView.addView(imageView);

                CustomTextView desView = new CustomTextView(context);
                desView.setText(redBag.red_desc);
                desView.setCustomTextSize(14);
                desView.setMaxEms(12);
                desView.setEllipsize(TextUtils.TruncateAt.END);
                desView.setSingleLine();
                desView.setTextColor(Color.WHITE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // The description sits on top of the image, 75dp from the left and 20dp from the
                // top. It is white 14-size text, at most 12 ems, on a single line ellipsized at
                // the end.
                params.leftMargin = DensityUtils.dp2px(75);
                params.topMargin = DensityUtils.dp2px(20);
                desView.setLayoutParams(params);
                bubbleView.addView(desView);

                CustomTextView messageView = new CustomTextView(context);
                messageView.setCustomTextSize(12);
                messageView.setMaxEms(6);
                messageView.setEllipsize(TextUtils.TruncateAt.END);
                messageView.setSingleLine();
                messageView.setTextColor(Color.WHITE);
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params3.leftMargin = DensityUtils.dp2px(75);
                params3.topMargin = DensityUtils.dp2px(40);
                messageView.setLayoutParams(params3);
                bubbleView.addView(messageView);

                showStatus(holder);

            }

            // For keyword push messages, reSetSysView hides the footer and both status bars, and
            // no view is added, so nothing of redBagTipPush is drawn.
            if("keyword_redpack_push".equals(kind) && redBagTipPush != null){

                reSetSysView(holder);

            }

            // Same claim pill and the same state rules as the "redpack_gain" branch above, applied
            // to keyword red packets.
            if("keyword_redpack_gain".equals(kind) && redBagTip != null) {

                reSetView(holder);

                holder.rightStatusBar.removeAllViews();

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(DensityUtils.dp2px(4));
                gradientDrawable.setColor(Color.parseColor("#cecece"));

                CustomTextView gainView = new CustomTextView(context);
                gainView.setCompoundDrawablesWithIntrinsicBounds(AppContext.INSTANCE.getAppContext().getDrawable(R.drawable.im_red_gain_icon), null, null, null);

                gainView.setCompoundDrawablePadding(DensityUtils.dp2px(4));
                gainView.setCustomTextSize(13);
                gainView.setTextColor(Color.WHITE);
                gainView.setBackground(gradientDrawable);
                gainView.setPadding(DensityUtils.dp2px(6), DensityUtils.dp2px(1), DensityUtils.dp2px(6), DensityUtils.dp2px(1));
                gainView.setGravity(Gravity.CENTER);
                gainView.setSingleLine();

                // 领取人和发送人的名字
                String gainUserName = redBagTip.gain_user_name;
                String sendUserName = redBagTip.send_user_name;

                SpannableString spannableString = null;
                if (redBagTip.state == 0) {
                    spannableString = new SpannableString(gainUserName + "领取了" + sendUserName + "的红包");
                    ForegroundColorSpan colorSpanSend = new ForegroundColorSpan(Color.parseColor("#f55a45"));

                    spannableString.setSpan(colorSpanSend, 0, gainUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (redBagTip.state == 1) {
                    if (!"".equals(redBagTip.send_user_id)) {
                        spannableString = new SpannableString(gainUserName + "领取了" + sendUserName + "的红包");
                        ForegroundColorSpan colorSpanSend = new ForegroundColorSpan(Color.parseColor("#f55a45"));

                        spannableString.setSpan(colorSpanSend, 0, gainUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {

                        spannableString = new SpannableString(gainUserName + "领取了" + sendUserName + "的红包,你的红包已被领完");
                        ForegroundColorSpan colorSpanSend = new ForegroundColorSpan(Color.parseColor("#f55a45"));

                        spannableString.setSpan(colorSpanSend, 0, gainUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                } else if (redBagTip.state == 2 && "".equals(redBagTip.send_user_id)) {
                    spannableString = new SpannableString("红包未被领取完，已退还至你的钱包");
                }

                if (spannableString != null) {
                    gainView.setText(spannableString);
                }
                holder.rightStatusBar.addView(gainView);


            }

            // Official rich card: title, description, an optional banner image and an optional
            // bottom line. It is added full-width and horizontally centered in the right status
            // bar.
            if("rich_card".equals(kind) && officeTip != null){

                reSetView(holder);

                LayoutInflater inflater = LayoutInflater.from(AppContext.INSTANCE.getAppContext());

                View view = inflater.inflate(R.layout.chat_cell_connect, null);

                TextView titleView = view.findViewById(R.id.title);
                ImageView iconView = view.findViewById(R.id.iv_icon);
                TextView descView = view.findViewById(R.id.desc);
                TextView bottomDescView = view.findViewById(R.id.bottom_desc);
                View lineView = view.findViewById(R.id.line_view);
                titleView.setText(officeTip.title);
                descView.setText(officeTip.desc);

                if (StringUtils.isNotEmpty(officeTip.logo_url)) {

                    iconView.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconView.getLayoutParams();

                    // The banner spans the screen minus 30dp on each side, with height
                    // width*177/315 in integer arithmetic. At 1080px wide and density 3, the width
                    // is 1080-180 = 900 and the height is 900*177/315 = 505.
                    lp.width = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(30) * 2;
                    lp.height = lp.width * 177 / 315;

                    iconView.setLayoutParams(lp);

                    ImageLoader.loadCropped(context, officeTip.logo_url, 0, iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                if (officeTip.route != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap dispatches the route only when it has a "page" key. It then
                            // tracks official_account_im_click with the sender's user id, adding
                            // push_id only when it is non-zero; parse leaves push_id at 0 when the
                            // key is absent.
                            if (officeTip.route.has("page")) {
                                RouteDispatcher.INSTANCE.handleRoute(officeTip.route);

                                Map<String,String> map = new HashMap<>();
                                map.put("im_sender",message.getUserID());
                                int push_id = officeTip.push_id;
                                if(push_id != 0) {
                                    map.put("push_id",String.valueOf(push_id));
                                }
                                EventUtils.trackEventMap("official_account_im_click",map);

                            }

                        }
                    });
                }

                // An empty bottom_desc hides both the bottom text and the divider line above it.
                if (StringUtils.isNotEmpty(officeTip.bottom_desc)) {
                    bottomDescView.setText(officeTip.bottom_desc);
                } else {
                    bottomDescView.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                }

                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // The 120 top margin is in raw pixels, not converted from dp like the other sizes
                // here.
                lp2.topMargin = 120;
                lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);//水平

                holder.rightStatusBar.addView(view, lp2);

            }

            // Centered image message: the image takes the server-given size, shrunk to fit the
            // screen width minus 30dp on each side.
            if("image".equals(kind) && mImageTip != null){

                reSetView(holder);

                holder.rightStatusBar.removeAllViews();

                LayoutInflater inflater = LayoutInflater.from(AppContext.INSTANCE.getAppContext());

                View imageView = inflater.inflate(R.layout.chat_cell_image,null);

                ImageView defaultImage = imageView.findViewById(R.id.iv_icon);

                if(StringUtils.isNotEmpty(mImageTip.url)){

                    defaultImage.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) defaultImage.getLayoutParams();

                    // width and height must be decimal integer strings: parseInt throws
                    // NumberFormatException for anything else, and nothing here catches it. When
                    // either is empty, the size from the layout is kept.
                    if (StringUtils.isNotEmpty(mImageTip.width) && StringUtils.isNotEmpty(mImageTip.height)) {
                        lp2.width = Integer.parseInt(mImageTip.width);
                        lp2.height = Integer.parseInt(mImageTip.height);

                        int screenWidth = DensityUtils.getScreenWidth(AppContext.INSTANCE.getAppContext()) - DensityUtils.dp2px(30) * 2;
                        // Shrinking keeps the aspect ratio. Width 1200 and height 800 with 900px
                        // of room give lp2.width 900 and lp2.height 800*900/1200 = 600. An image
                        // narrower than the room keeps its exact size.
                        if (Integer.parseInt(mImageTip.width) > screenWidth){
                            lp2.width = screenWidth;
                            lp2.height = Integer.parseInt(mImageTip.height) * screenWidth / Integer.parseInt(mImageTip.width);
                        }
                    }

                    defaultImage.setLayoutParams(lp2);

                    ImageLoader.loadCropped(context, mImageTip.url, 0, defaultImage);
                } else {
                    defaultImage.setVisibility(View.GONE);
                }
                if (mImageTip.route != null) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                holder.rightStatusBar.addView(imageView);

            }

            // Contact card centered in the right status bar, showing the description, the name and
            // an optional image from the friend notify.
            if("contact_msg".equals(kind) && mFriendNotify != null) {
                reSetView(holder);

                holder.rightStatusBar.removeAllViews();

                LayoutInflater inflater = LayoutInflater.from(AppContext.INSTANCE.getAppContext());
                View view = inflater.inflate(R.layout.chat_cell_friend_notify, null);
                TextView desView = view.findViewById(R.id.desc);

                String desc = mFriendNotify.desc;
                if (desc != null){
                    desView.setText(desc);
                }else {
                    desView.setText(UNKNOWN_STRING);
                }

                ImageView imageView = view.findViewById(R.id.img);

                // An empty img_url hides the image instead of leaving an empty slot.
                if(StringUtils.isNotEmpty(mFriendNotify.img_url)){
                    imageView.setVisibility(View.VISIBLE);

                    ImageLoader.loadCropped(context, mFriendNotify.img_url, 0, imageView);

                }else{
                    imageView.setVisibility(View.GONE);
                }

                if(mFriendNotify.icon_route != null){

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                }

                TextView nameView = view.findViewById(R.id.name_contact);

                String name = mFriendNotify.name;
                if (name != null){
                    nameView.setText(name);
                }else {
                    nameView.setText(UNKNOWN_STRING);
                }
                holder.rightStatusBar.addView(view);

            }

            // Join-group tip built from styled text segments. Each of the three checks below
            // returns from showMessage entirely, so no later branch runs and the holder's
            // visibility is not reset for this row.
            if("system_tips".equals(kind) && mJoinGroupNotify != null ) {

                // A tip without a segment list is not drawn.
                if (mJoinGroupNotify.list == null) {
                    return;
                }

                // A non-empty showUsers list limits the tip to the listed account ids, compared as
                // decimal strings.
                if (StringUtils.isNotEmptyCollection(showUsers) && !showUsers.contains(String.valueOf(AccountManager.INSTANCE.getUserId())) ) {
                    return;
                }

                // receive_user_id keeps its initial -1 when the payload names no receiver, which
                // turns this check off. Otherwise only that account sees the tip.
                if (mJoinGroupNotify.receive_user_id != -1 && AccountManager.INSTANCE.getUserId() != mJoinGroupNotify.receive_user_id) {
                    return;
                }

                reSetView(holder);

                holder.rightStatusBar.removeAllViews();

                LayoutInflater inflater = LayoutInflater.from(AppContext.INSTANCE.getAppContext());
                View view = inflater.inflate(R.layout.chat_cell_sys_group, null);
                TextView title = view.findViewById(R.id.cell_system_title);
                SpannableStringBuilder builder = new SpannableStringBuilder();

                try {

                    if(StringUtils.isNotEmptyCollection(mJoinGroupNotify.list)){

                        for (int i = 0; i < mJoinGroupNotify.list.size(); i++) {

                            String s = mJoinGroupNotify.list.get(i).content;
                            String color = mJoinGroupNotify.list.get(i).color;
                            int isUnderLine = mJoinGroupNotify.list.get(i).is_underlined;
                            Map<?,?> route = mJoinGroupNotify.list.get(i).route;

                            // Segments are appended in order, and each gets one ClickableSpan
                            // carrying its own colour, underline flag and route.
                            int start = 0;
                            if (s != null) {
                                builder.append(s);
                                // start is the first index of s in the text built so far, so a
                                // segment whose text already occurs earlier is styled at that
                                // earlier position. With segments "ab" and "b" the text is "abb",
                                // and the second span covers index 1.
                                start = builder.toString().indexOf(s);
                            }
                            if (StringUtils.isNotEmpty(builder.toString()) && s != null) {

                                builder.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {

                                        // A segment without a route is drawn as styled text but
                                        // does nothing when tapped.
                                        if (route != null ) {

                                            RouteDispatcher.INSTANCE.openRouteMap(route);
                                        }
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        // A null colour keeps the link colour that ClickableSpan's
                                        // default styling applies. Otherwise color must be a
                                        // string that Color.parseColor accepts.
                                        if (color != null) {
                                            ds.setColor(Color.parseColor(color));
                                        }
                                        // Underlined only when is_underlined is exactly 1.
                                        ds.setUnderlineText(isUnderLine == 1);
                                    }
                                }, start, start + s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            }

                        }

                        title.setText(builder);
                        // LinkMovementMethod is what passes taps on a TextView to its
                        // ClickableSpans.
                        title.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    // The inflated view is added even when the list is present but empty, which
                    // leaves the title blank.
                    holder.rightStatusBar.addView(view);

                }catch (Exception ignore){
                }

            }

            // Member-silence tip. The holder is switched to the hidden system arrangement first.
            // If the list is missing or the current account is not among user_ids, the row ends
            // with the footer and both status bars hidden.
            if("system_tips".equals(kind) && silenceContentInfo != null ) {

                reSetSysView(holder);

                if (silenceContentInfo.list == null) {
                    return;
                }

                // When user_ids is null or empty, nothing further is drawn. Otherwise the tip
                // appears only for an account whose id is listed.
                if (StringUtils.isNotEmptyCollection(silenceContentInfo.user_ids)) {
                    boolean hasUser = false;
                    for (String userId : silenceContentInfo.user_ids) {
                        if (TextUtils.equals(userId, String.valueOf(AccountManager.INSTANCE.getUserId()))) {
                            hasUser = true;
                            break;
                        }
                    }
                    if (!hasUser) {
                        return;
                    }
                    // reSetView shows the right status bar again after reSetSysView hid it above.
                    reSetView(holder);

                    holder.rightStatusBar.removeAllViews();

                    LayoutInflater inflater = LayoutInflater.from(AppContext.INSTANCE.getAppContext());
                    View view = inflater.inflate(R.layout.chat_cell_sys_group_member_silence, null);
                    TextView title = view.findViewById(R.id.cell_silence_title);
                    SpannableStringBuilder builder = new SpannableStringBuilder();

                    try {

                        if (StringUtils.isNotEmptyCollection(silenceContentInfo.list)) {

                            for (int i = 0; i < silenceContentInfo.list.size(); i++) {

                                String s = silenceContentInfo.list.get(i).content;
                                String color = silenceContentInfo.list.get(i).color;
                                int isUnderLine = silenceContentInfo.list.get(i).is_underlined;
                                Map<?,?> route = silenceContentInfo.list.get(i).route;

                                int start = 0;
                                if (s != null) {
                                    builder.append(s);
                                    start = builder.toString().indexOf(s);
                                }
                                if (StringUtils.isNotEmpty(builder.toString()) && s != null) {

                                    builder.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(@NonNull View widget) {

                                        }

                                        @Override
                                        public void updateDrawState(@NonNull TextPaint ds) {
                                            super.updateDrawState(ds);
                                            // An empty or missing colour falls back to the app's
                                            // accent_color resource.
                                            if (StringUtils.isNotEmpty(color)) {
                                                ds.setColor(Color.parseColor(color));
                                            } else {
                                                ds.setColor(ContextCompat.getColor(context, R.color.accent_color));
                                            }
                                            ds.setUnderlineText(isUnderLine == 1);
                                        }
                                    }, start, start + s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                }

                            }

                            title.setText(builder);
                            title.setMovementMethod(LinkMovementMethod.getInstance());

                        }
                        holder.rightStatusBar.addView(view);

                    } catch (Exception ignore) {

                    }
                }
            }

            // Event notice: a title and two coloured buttons from chat_cell_action, placed inside
            // the bubble.
            if("event_notice".equals(kind) && mEventNoticeNotify != null){

                LayoutInflater inflater = LayoutInflater.from(AppContext.INSTANCE.getAppContext());
                View view = inflater.inflate(R.layout.chat_cell_action, null);

                TextView desView = view.findViewById(R.id.actionDes);

                desView.setText(mEventNoticeNotify.title);

                TextView button1 = view.findViewById(R.id.button1);
                button1.setText(mEventNoticeNotify.left_text);
                // The colour strings used below must be accepted by Color.parseColor, which throws
                // IllegalArgumentException otherwise. Nothing here catches it.
                button1.setTextColor(Color.parseColor(mEventNoticeNotify.left_text_color));

                // The button background must be a GradientDrawable, since it is cast and
                // recoloured in place.
                GradientDrawable gradientDrawable = (GradientDrawable) button1.getBackground();
                gradientDrawable.setColor(Color.parseColor(mEventNoticeNotify.left_back_color));

                TextView button2 = view.findViewById(R.id.button2);

                // kind must be non-null here. "birthday" notices hide the right button; all others
                // show it with their right text and background colour.
                if(mEventNoticeNotify.kind.equals("birthday")){
                    button2.setVisibility(View.GONE);
                }else {
                    button2.setVisibility(View.VISIBLE);
                    button2.setText(mEventNoticeNotify.right_text);
                    ((GradientDrawable) button2.getBackground()).setColor(Color.parseColor(mEventNoticeNotify.right_back_color));
                }

                button2.setTextColor(Color.parseColor(mEventNoticeNotify.right_text_color));
                gradientDrawable = (GradientDrawable) button2.getBackground();

                final RelativeLayout bubbleView = getBubbleView(holder);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bubbleView.setLayoutParams(p);
                // Removes earlier children, so this card replaces anything left in the bubble.
                bubbleView.removeAllViews();

                bubbleView.addView(view);

                showStatus(holder);
            }

            // Group invite card on the left side with three tap targets: the group profile area,
            // refuse and accept. Each posts a request object on the default EventBus, where a
            // registered subscriber does the work. The listeners passed along ignore the result.
            if("group_invite".equals(kind)&&memberInvite!=null){
                reSetGroupViewLeft(holder);

                holder.leftBubble.removeAllViews();

                LayoutInflater inflater = LayoutInflater.from(AppContext.INSTANCE.getAppContext());
                View view = inflater.inflate(R.layout.chat_cell_group_invite, null);

                TextView groupName = view.findViewById(R.id.group_name);
                TextView refuse = view.findViewById(R.id.tv_cancel);
                TextView accept = view.findViewById(R.id.tv_accept);
                TextView groupProf = view.findViewById(R.id.tv_group_desc);
                RelativeLayout profArea = view.findViewById(R.id.rl_group_prof);
                ImageView groupIcon = view.findViewById(R.id.ape_group_icon);

                groupName.setText(memberInvite.group_name);
                ImageLoader.loadCropped(context, memberInvite.group_icon, 0, groupIcon);

                if (memberInvite.desc != null) {
                    groupProf.setText(memberInvite.desc);
                }
                profArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The profile tap posts nothing unless both group_im_id and group_name are
                        // present.
                        if(memberInvite.group_im_id == null || memberInvite.group_name == null ){
                            return;
                        }

                        ResponseListener listener = new ResponseListener() {
                            @Override
                            public void onSuccess(boolean result) {
                            }

                            @Override
                            public void onFail() {
                            }
                        };
                        // The profile tap sends the same request type with the same true flag as
                        // accepting does in the hidden-button case below.
                        EventBus.getDefault().post(new ChatActionRequest(memberInvite.group_id,true,memberInvite.group_name,listener));

                    }
                });
                refuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionListener listener = new ActionListener() {
                            @Override
                            public void onSuccess(String result) {
                            }

                            @Override
                            public void onFail() {
                            }
                        };

                        ResponseListener responseListener = new ResponseListener() {
                            @Override
                            public void onSuccess(boolean result) {
                            }

                            @Override
                            public void onFail() {
                            }
                        };

                        // The request type depends on the buttons' current visibility. With either
                        // button gone it posts a ChatActionRequest, and only when group_id is
                        // non-null; otherwise it posts a ChatRequest. The false flag marks
                        // refusal.
                        if (accept.getVisibility() == View.GONE || refuse.getVisibility() == View.GONE) {
                            if (memberInvite.group_id != null) {
                                EventBus.getDefault().post(new ChatActionRequest(memberInvite.group_id,false,memberInvite.group_name,responseListener));
                            }
                        } else {
                            EventBus.getDefault().post(new ChatRequest(memberInvite.group_id, false,memberInvite.group_name,listener));
                        }
                    }
                });

                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionListener listener = new ActionListener() {
                            @Override
                            public void onSuccess(String result) {
                            }

                            @Override
                            public void onFail() {
                            }
                        };

                        ResponseListener responseListener = new ResponseListener() {
                            @Override
                            public void onSuccess(boolean result) {
                            }

                            @Override
                            public void onFail() {
                            }
                        };

                        // Mirror of the refuse handler, with the flag set to true.
                        if (accept.getVisibility() == View.GONE || refuse.getVisibility() == View.GONE) {
                            if (memberInvite.group_id != null) {
                                EventBus.getDefault().post(new ChatActionRequest(memberInvite.group_id,true,memberInvite.group_name,responseListener));
                            }
                        } else {
                            EventBus.getDefault().post(new ChatRequest(memberInvite.group_id, true,memberInvite.group_name,listener));
                        }
                    }
                });

                holder.leftBubble.addView(view);

            }

            // Class material notice. The cell layout follows the orientation, and dealMaterialView
            // binds the thumbnail and the type badge.
            if("material_published".equals(kind)&&classMaterialUpload!=null){
                RelativeLayout bubbleView = getImVideoBubbleView(holder);

                View cellView;
                // Only MATERIAL_ORIENTATION_HORIZONTAL selects the horizontal cell; every other
                // value falls through to the vertical one.
                if(classMaterialUpload.orientation == MATERIAL_ORIENTATION_HORIZONTAL){

                    cellView = LayoutInflater.from(AppContext.INSTANCE.getAppContext()).inflate(R.layout.chat_cell_material_horizontal,null);

                    RoundRectImageView thumbView = cellView.findViewById(R.id.horizontal_thumb);

                    RelativeLayout parentLayout = cellView.findViewById(R.id.horizontal_parent);
                    // The bubble itself, not the cell's own parent layout, is passed to
                    // dealMaterialView as the tap target.
                    dealMaterialView(thumbView,cellView.findViewById(R.id.horizontal_type),bubbleView, context);
                }else{
                    cellView = LayoutInflater.from(AppContext.INSTANCE.getAppContext()).inflate(R.layout.chat_cell_material_vertical,null);

                    RoundRectImageView thumbView = cellView.findViewById(R.id.vertical_thumb);

                    RelativeLayout parentLayout = cellView.findViewById(R.id.vertical_parent);
                    dealMaterialView(thumbView,cellView.findViewById(R.id.vertical_type),bubbleView, context);
                }


                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

                holder.sendProgress.setVisibility(View.GONE);
                bubbleView.setBackground(null);

                // The cell is added after removeAllViews, so it replaces anything left from an
                // earlier binding. The bubble background was removed above, so the cell is drawn
                // bare.
                bubbleView.removeAllViews();

                bubbleView.addView(cellView,params);
            }

            // Group call notice centered in the right status bar: a header icon with default_icon
            // as placeholder, the content, and up to two buttons. Each button is shown only when
            // its text is non-empty.
            if("group_mark".equals(kind)&&mGroupCallNotify!=null){
                reSetView(holder);
                holder.rightStatusBar.removeAllViews();
                View view = LayoutInflater.from(AppContext.INSTANCE.getAppContext()).inflate(R.layout.chat_cell_group_call,null);

                TextView contentView  = view.findViewById(R.id.tv_content);
                TextView leftButtonView = view.findViewById(R.id.button1);
                TextView rightButtonView = view.findViewById(R.id.right_button);
                ImageView icon_url = view.findViewById(R.id.icon_url);

                ImageLoader.loadCropped(context, mGroupCallNotify.header_icon, R.drawable.default_icon, icon_url);

                if (StringUtils.isNotEmpty(mGroupCallNotify.content)){
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(mGroupCallNotify.content);
                }else {
                    contentView.setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(mGroupCallNotify.button_text)){
                    leftButtonView.setVisibility(View.VISIBLE);
                    leftButtonView.setText(mGroupCallNotify.button_text);
                    // A shown button needs text and background colour strings that
                    // Color.parseColor accepts, and a background that is a GradientDrawable.
                    leftButtonView.setTextColor(Color.parseColor(mGroupCallNotify.button_text_color));
                    GradientDrawable gradientDrawable = (GradientDrawable) leftButtonView.getBackground();
                    gradientDrawable.setColor(Color.parseColor(mGroupCallNotify.button_background_color));

                }else {
                    leftButtonView.setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(mGroupCallNotify.button_text_right)){
                    rightButtonView.setVisibility(View.VISIBLE);
                    rightButtonView.setText(mGroupCallNotify.button_text_right);
                    rightButtonView.setTextColor(Color.parseColor(mGroupCallNotify.button_text_color_right));
                    GradientDrawable gradientDrawable = (GradientDrawable) rightButtonView.getBackground();
                    gradientDrawable.setColor(Color.parseColor(mGroupCallNotify.button_background_color_right));

                }else {
                    rightButtonView.setVisibility(View.GONE);
                }
                leftButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                rightButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The right button posts a GroupShareRequest on the default EventBus with
                        // the share url, the share kind and the header text.
                        GroupShareRequest groupShareRequest = new GroupShareRequest(mGroupCallNotify.share_url,mGroupCallNotify.share_kind,mGroupCallNotify.header);
                        EventBus.getDefault().post(groupShareRequest);
                    }
                });
                holder.rightStatusBar.addView(view);
            }

            // Group upgrade notice: the same arrangement as the call notice, but with a text
            // header and no button background colours.
            if("group_upgrade".equals(kind)&&mGroupUpgradeNotify!=null){
                reSetView(holder);
                holder.rightStatusBar.removeAllViews();
                View view = LayoutInflater.from(AppContext.INSTANCE.getAppContext()).inflate(R.layout.chat_cell_group_upgrade,null);

                TextView contentView  = view.findViewById(R.id.tv_content);
                TextView leftButtonView = view.findViewById(R.id.button1);
                TextView rightButtonView = view.findViewById(R.id.right_button);
                TextView header = view.findViewById(R.id.header);

                if (StringUtils.isNotEmpty(mGroupUpgradeNotify.content)){
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(mGroupUpgradeNotify.content);
                }else {
                    contentView.setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(mGroupUpgradeNotify.button_text)){
                    leftButtonView.setVisibility(View.VISIBLE);
                    leftButtonView.setText(mGroupUpgradeNotify.button_text);
                    leftButtonView.setTextColor(Color.parseColor(mGroupUpgradeNotify.button_text_color));
                }else {
                    leftButtonView.setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(mGroupUpgradeNotify.header)){
                    header.setText(mGroupUpgradeNotify.header);
                }

                if (StringUtils.isNotEmpty(mGroupUpgradeNotify.button_text_right)){
                    rightButtonView.setVisibility(View.VISIBLE);
                    rightButtonView.setText(mGroupUpgradeNotify.button_text_right);
                    rightButtonView.setTextColor(Color.parseColor(mGroupUpgradeNotify.button_text_color_right));
                }else {
                    rightButtonView.setVisibility(View.GONE);
                }
                leftButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                rightButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This share request carries the notice's title, where the call notice
                        // passes its header.
                        GroupShareRequest groupShareRequest = new GroupShareRequest(mGroupUpgradeNotify.share_url,mGroupUpgradeNotify.share_kind,mGroupUpgradeNotify.title);
                        EventBus.getDefault().post(groupShareRequest);
                    }
                });

                holder.rightStatusBar.addView(view);
            }

            // Join request card on the left side. It reuses the group invite layout, filled with
            // the server-supplied title, texts and colours for both buttons.
            if("group_apply".equals(kind)&&memberApply!=null){
                reSetGroupViewLeft(holder);

                holder.leftBubble.removeAllViews();

                LayoutInflater inflater = LayoutInflater.from(AppContext.INSTANCE.getAppContext());
                View view = inflater.inflate(R.layout.chat_cell_group_invite, null);

                TextView groupName = view.findViewById(R.id.group_name);
                TextView groupProf = view.findViewById(R.id.tv_group_desc);
                TextView tvTitle = view.findViewById(R.id.tv_title);
                TextView refuse = view.findViewById(R.id.tv_cancel);
                TextView accept = view.findViewById(R.id.tv_accept);
                ImageView groupIcon = view.findViewById(R.id.ape_group_icon);

                groupName.setText(memberApply.group_name);
                groupName.setVisibility(View.VISIBLE);
                // All six colour strings must be accepted by Color.parseColor, which throws
                // otherwise.
                refuse.setText(memberApply.left_text);
                refuse.setBackgroundColor(Color.parseColor(memberApply.left_back_color));
                refuse.setTextColor(Color.parseColor(memberApply.left_text_color));
                accept.setText(memberApply.right_text);
                accept.setTextColor(Color.parseColor(memberApply.right_text_color));
                accept.setBackgroundColor(Color.parseColor(memberApply.right_back_color));
                groupProf.setText(memberApply.content);
                tvTitle.setText(memberApply.title);

                ImageLoader.loadCropped(context, memberApply.group_icon, 0, groupIcon);
                refuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Refuse and accept post only while both buttons are visible. They send a
                        // ChatExtraRequest with the group id, user id and invite id, each passed
                        // through String.valueOf, which turns a null string into "null".
                        if (accept.getVisibility() != View.GONE && refuse.getVisibility() != View.GONE) {
                            ActionListener callback = new ActionListener() {
                                @Override
                                public void onSuccess(String result) {
                                }

                                @Override
                                public void onFail() {
                                }
                            };
                            // The false flag marks refusal; accept below posts the same request
                            // with true.
                            EventBus.getDefault().post(new ChatExtraRequest(String.valueOf(memberApply.group_id), false,String.valueOf(memberApply.user_id), callback,String.valueOf(memberApply.invite_id)));
                        }
                    }
                });

                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                            if (accept.getVisibility() != View.GONE && refuse.getVisibility() != View.GONE) {
                                ActionListener callback = new ActionListener() {
                                    @Override
                                    public void onSuccess(String result) {
                                    }

                                    @Override
                                    public void onFail() {
                                    }
                                };
                                EventBus.getDefault().post(new ChatExtraRequest(String.valueOf(memberApply.group_id), true, String.valueOf(memberApply.user_id), callback,String.valueOf(memberApply.invite_id)));
                            }
                    }
                });

                // When the payload names the applicant, the row's avatar and nickname are replaced
                // by the applicant's, with default_avatar as the placeholder.
                if (memberApplyUser != null){
                    ImageLoader.loadCropped(context, memberApplyUser.logo_url,R.drawable.default_avatar, holder.otherAvatar);
                    holder.nicknameText.setText(memberApplyUser.name);

                    holder.otherAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                }
                holder.leftBubble.addView(view);

            }

            // Group recommendation list in the left bubble: the content text above a vertical
            // RecyclerView fed with groupRecommend.data.
            if("item_recommend".equals(kind)&&groupRecommend!=null){
                holder.leftBubble.removeAllViews();

                View itemView = LayoutInflater.from(context).inflate(R.layout.group_tips_cell_recommend_item, null);

                TextView tvContent = itemView.findViewById(R.id.tv_content);

                if (groupRecommend.content != null){
                    tvContent.setText(groupRecommend.content);
                }

                RecyclerView rvGroupRecommend = itemView.findViewById(R.id.rv_group_recommend);
                GroupRecommendAdapter adapter = new GroupRecommendAdapter(context);
                rvGroupRecommend.setLayoutManager(new LinearLayoutManager(context,OrientationHelper.VERTICAL,false));
                // Every recommended group gets 12dp of space above it, the first one included.
                rvGroupRecommend.addItemDecoration(new RecyclerView.ItemDecoration() {

                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.top = DensityUtils.dp2px(12);
                    }
                });
                rvGroupRecommend.setAdapter(adapter);
                adapter.setGroups(groupRecommend.data);

                holder.leftBubble.addView(itemView);
            }

            // Material space notice. The side depends on whether the notice's user_id equals the
            // current account id.
            if("material_notice".equals(kind)&&materialSpaceNotify!=null){

                if(materialSpaceNotify.user_id==AccountManager.INSTANCE.getUserId()){
                    reSetGroupViewRight(holder);
                }else{
                    reSetGroupViewLeft(holder);
                }
                holder.leftBubble.removeAllViews();

                LayoutInflater inflater = LayoutInflater.from(AppContext.INSTANCE.getAppContext());
                View view = inflater.inflate(R.layout.chat_cell_action, null);

                TextView desView = view.findViewById(R.id.actionDes);

                desView.setText(materialSpaceNotify.title);

                TextView button1 = view.findViewById(R.id.button1);
                button1.setText(materialSpaceNotify.button_text);
                // Button text and background colours must parse with Color.parseColor. The second
                // button of the shared chat_cell_action layout is always hidden here.
                button1.setTextColor(Color.parseColor(materialSpaceNotify.button_text_color));

                button1.setBackgroundColor(Color.parseColor(materialSpaceNotify.button_back_color));

                TextView button2 = view.findViewById(R.id.button2);

                button2.setVisibility(View.GONE);

                button1.setOnClickListener(view1 -> {
                });

                // The card goes into the right bubble for the current account's own notice and
                // into the left bubble otherwise.
                if(materialSpaceNotify.user_id==AccountManager.INSTANCE.getUserId()){
                    holder.rightBubble.addView(view);
                }else{
                    holder.leftBubble.addView(view);
                }

            }

            // Spam warning: the right status bar is shown and emptied before
            // processSpamWarningView receives the holder.
            if("spam_warning".equals(kind)&&mSpamWarning!=null){
                reSetView(holder);

                holder.rightStatusBar.removeAllViews();

                processSpamWarningView(holder,context);
            }

            // Gift message. Own gifts use chat_cell_gift with the send titles on the right;
            // received gifts use chat_cell_gift2 with the receive titles on the left.
            if("gift_info".equals(kind)&&imSendGiftMsg!=null){

                // The account id is turned into a decimal string by concatenation before the
                // comparison: id 42 becomes "42" and matches a from_user_id of "42".
                if((""+AccountManager.INSTANCE.getUserId()).equals(from_user_id)){

                    reSetGiftViewRight(holder);

                    holder.rightBubble.removeAllViews();

                    View view = LayoutInflater.from(AppContext.INSTANCE.getAppContext()).inflate(R.layout.chat_cell_gift,null);
                    ImageView im_gift_icon = view.findViewById(R.id.riv_icon);

                    String icon_url = imSendGiftMsg.getIcon_url();
                    ImageLoader.loadCropped(context, icon_url, R.drawable.default_gift_icon, im_gift_icon);

                    TextView title = view.findViewById(R.id.title);
                    if (imSendGiftMsg.getTitle_send() != null) {
                        title.setText(imSendGiftMsg.getTitle_send());
                    }
                    TextView subTitle = view.findViewById(R.id.tv_content);
                    if (imSendGiftMsg.getContent_send() != null) {
                        subTitle.setText(imSendGiftMsg.getContent_send());
                    }

                    RelativeLayout giftBg = view.findViewById(R.id.global_bg);

                    holder.rightBubble.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                    // For own gifts the gift background replaces the bubble background. Received
                    // gifts get im_gift_bg_left and have their content centered.
                    holder.rightBubble.setBackgroundResource(R.drawable.im_gift_bg2);
                    holder.rightBubble.addView(view);

                }else{
                    reSetGroupViewLeft(holder);

                    holder.leftBubble.removeAllViews();

                    View view = LayoutInflater.from(AppContext.INSTANCE.getAppContext()).inflate(R.layout.chat_cell_gift2,null);
                    ImageView im_gift_icon = view.findViewById(R.id.riv_icon);

                    String icon_url = imSendGiftMsg.getIcon_url();
                    ImageLoader.loadCropped(context, icon_url, R.drawable.default_gift_icon, im_gift_icon);

                    TextView title = view.findViewById(R.id.title);
                    if (imSendGiftMsg.getTitle_receive() != null) {
                        title.setText(imSendGiftMsg.getTitle_receive());
                    }
                    TextView subTitle = view.findViewById(R.id.tv_content);
                    if (imSendGiftMsg.getContent_receive() != null) {
                        subTitle.setText(imSendGiftMsg.getContent_receive());
                    }

                    RelativeLayout giftBg = view.findViewById(R.id.gift_bg);
                    holder.leftBubble.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                    holder.leftBubble.addView(view);
                    holder.leftBubble.setBackgroundResource(R.drawable.im_gift_bg_left);

                    holder.leftBubble.setGravity(RelativeLayout.CENTER_IN_PARENT);
                }
            }

            // Group gift notice. The side is chosen by comparing the account id string with
            // sender_id.
            if("group_gift".equals(kind) && mGroupGiftMessage != null){
                if((""+AccountManager.INSTANCE.getUserId()).equals(mGroupGiftMessage.sender_id)){
                    reSetGiftViewRight(holder);

                    // The bubble is made transparent, unpadded and 260dp wide, so the notice
                    // layout supplies the whole look.
                    holder.rightStatusBar.setPadding(0, 0, 0, 0);
                    holder.rightBubble.removeAllViews();
                    holder.rightBubble.setBackgroundColor(Color.TRANSPARENT);
                    holder.rightBubble.setPadding(0,0,0,0);

                    ViewGroup.LayoutParams params = holder.rightBubble.getLayoutParams();
                    params.width = DensityUtils.dp2px(260);
                    holder.rightBubble.setLayoutParams(params);

                    // Inflating with the bubble as parent but attachToRoot false builds the XML
                    // layout params for the bubble without adding the view yet. It is added
                    // explicitly below.
                    View view = LayoutInflater.from(AppContext.INSTANCE.getAppContext()).inflate(R.layout.chat_cell_notice,holder.rightBubble,false);

                    if (mGroupGiftMessage != null) {
                        TextView title = view.findViewById(R.id.rtv_title);
                        title.setText(mGroupGiftMessage.title);
                        TextView content = view.findViewById(R.id.rtv_content);
                        content.setText(mGroupGiftMessage.name);
                        ImageView leftIcon = view.findViewById(R.id.riv_left);
                        ImageLoader.loadCropped(context, mGroupGiftMessage.left_icon_url, R.drawable.default_gift_icon, leftIcon);
                    }

                    holder.rightBubble.addView(view);
                }else{
                    reSetGroupViewLeft(holder);
                    holder.leftFooter.setPadding(0, 0, 0, 0);

                    holder.leftBubble.removeAllViews();
                    holder.leftBubble.setBackgroundColor(Color.TRANSPARENT);

                    holder.leftBubble.setPadding(0,0,0,0);

                    ViewGroup.LayoutParams params = holder.leftBubble.getLayoutParams();
                    params.width = DensityUtils.dp2px(260);
                    holder.leftBubble.setLayoutParams(params);

                    View view  = LayoutInflater.from(AppContext.INSTANCE.getAppContext()).inflate(R.layout.chat_cell_notice2,holder.leftBubble,false);

                    TextView title = view.findViewById(R.id.rtv_title);
                    title.setText(mGroupGiftMessage.title);
                    TextView content = view.findViewById(R.id.rtv_content);
                    content.setText(mGroupGiftMessage.name);
                    ImageView leftIcon = view.findViewById(R.id.riv_left);
                    ImageLoader.loadCropped(context, mGroupGiftMessage.left_icon_url, R.drawable.default_gift_icon, leftIcon);

                    View button = view.findViewById(R.id.gift_button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                        }
                    });

                    holder.leftBubble.addView(view);
                }
            }

            // Diary card, chosen by action rather than kind. It shows the card, its tags, an
            // optional title badge, and one button whose text and route depend on the stored tap
            // state.
            if(TYPE_COLORV_CARD_DIARY == action && diaryCardMessage!=null){

                // Tracking parameters built once and shared by the card tap, the exposure event
                // and the like tap.
                Map<String,String> map = new HashMap<>();
                map.put("group_id",diaryCardMessage.group_id);
                map.put("quan_id",diaryCardMessage.quan_id);
                map.put("share_user_id",message.getSender());
                map.put("user_id",""+ AccountManager.INSTANCE.getUserId());
                map.put("quan_type",diaryCardMessage.quan_type);

                // The side is decided by comparing the account id string with the SDK message's
                // sender, not by isSelf.
                boolean isSelf = (""+ AccountManager.INSTANCE.getUserId()).equals(message.getSender());

                View view = LayoutInflater.from(AppContext.INSTANCE.getAppContext()).inflate(R.layout.chat_cell_card_diary,null);
                RoundRectImageView ivIcon = view.findViewById(R.id.riv_icon);
                LinearLayout tagRoot = view.findViewById(R.id.tag_root);
                // Clears children declared in the freshly inflated layout itself, so only the
                // payload's tags appear.
                tagRoot.removeAllViews();
                CardView cvCard = view.findViewById(R.id.cv_card);
                TextView tvTitle = view.findViewById(R.id.title);
                ImageView userTitle = view.findViewById(R.id.iv_user_title);
                ImageView leftButtonIcon = view.findViewById(R.id.iv_left_button_icon);
                ImageView rightButtonIcon = view.findViewById(R.id.iv_right_button_icon);
                // The button icons and the title badge start hidden and are shown below only when
                // their data is present.
                leftButtonIcon.setVisibility(View.GONE);
                rightButtonIcon.setVisibility(View.GONE);
                userTitle.setVisibility(View.GONE);
                tvTitle.setText(diaryCardMessage.desc);
                TextView tvContent = view.findViewById(R.id.tv_content);
                ImageLoader.loadCropped(context, diaryCardMessage.logo_url, 0, ivIcon);

                if(StringUtils.isNotEmptyCollection(diaryCardMessage.tags)){
                    for(DiaryTag tag:diaryCardMessage.tags){
                        // Null entries in the tag list are skipped.
                        if(tag == null){
                            continue;
                        }
                        CustomTextView messageView = new CustomTextView(context);
                        messageView.setPadding(DensityUtils.dp2px(5),DensityUtils.dp2px(2),DensityUtils.dp2px(5),DensityUtils.dp2px(2));
                        messageView.setGravity(Gravity.CENTER_VERTICAL);
                        messageView.setCustomTextSize(14F);
                        messageView.setMaxLines(1);
                        messageView.setEllipsize(TextUtils.TruncateAt.END);

                        String name = tag.name;
                        if(name != null){
                            messageView.setText(name);
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMarginEnd(DensityUtils.dp2px(4));
                        messageView.setLayoutParams(params);

                        // Tag colours must be parseable. If text_color fails, nothing else is
                        // styled; if only bg_color fails, the text colour stays but the tag has no
                        // background. Either way the tag is still added.
                        try {
                            messageView.setTextColor(Color.parseColor(tag.text_color));
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setCornerRadius(DensityUtils.dp2px(2));
                            gradientDrawable.setColor(Color.parseColor(tag.bg_color));
                            messageView.setBackground(gradientDrawable);
                        }catch (Exception ignored){}

                        tagRoot.addView(messageView);
                    }
                }

                cvCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        EventUtils.trackEventMap("group_im_share_quan_click",map);

                        if(diaryCardMessage.card_route != null){
                            // card_route is a Map, wrapped in a JSONObject because handleRoute
                            // takes JSON.
                            RouteDispatcher.INSTANCE.handleRoute(new JSONObject(diaryCardMessage.card_route));
                        }
                    }
                });

                if(diaryCardMessage.user_title != null){
                    if (diaryCardMessage.user_title.url != null){

                        // expire_time is compared with System.currentTimeMillis, so it is in epoch
                        // milliseconds. An expired badge is hidden, and a null user_title leaves
                        // the badge hidden from above.
                        if (System.currentTimeMillis() > diaryCardMessage.user_title.expire_time){
                            userTitle.setVisibility(View.GONE);
                        }else {
                            userTitle.setVisibility(View.VISIBLE);
                            ImageLoader.loadCropped(context, diaryCardMessage.user_title.url, R.drawable.default_image, userTitle);
                        }

                    }else {
                        userTitle.setVisibility(View.GONE);
                    }
                }

                // New-user cards show whichever button icons have URLs and pick the button text by
                // ownership. Their text does not change when tapped.
                if(diaryCardMessage.new_user_first_quan){
                    if (diaryCardMessage.button_left_icon_url!=null){
                        ImageLoader.loadCropped(context, diaryCardMessage.button_left_icon_url, R.drawable.default_icon, leftButtonIcon);
                        leftButtonIcon.setVisibility(View.VISIBLE);
                    }
                    if (diaryCardMessage.button_right_icon_url!=null){
                        ImageLoader.loadCropped(context, diaryCardMessage.button_right_icon_url, R.drawable.default_icon, rightButtonIcon);
                        rightButtonIcon.setVisibility(View.VISIBLE);
                    }

                    // The card owner sees quan_owner_show_button_text and everyone else sees
                    // new_button_text. An empty value keeps the text from the layout.
                    if(TextUtils.equals(String.valueOf(AccountManager.INSTANCE.getUserId()),diaryCardMessage.quan_user_id)){
                        if (StringUtils.isNotEmpty(diaryCardMessage.quan_owner_show_button_text)) {
                            tvContent.setText(diaryCardMessage.quan_owner_show_button_text);
                        }
                    } else {
                        if (StringUtils.isNotEmpty(diaryCardMessage.new_button_text)) {
                            tvContent.setText(diaryCardMessage.new_button_text);
                        }
                    }

                }else {
                    // Ordinary cards send the exposure event every time the row is bound. They
                    // show button_text_clicked once the stored flag is DIARY_HAS_LIKE.
                    EventUtils.trackEventMap("group_im_share_quan_exp",map);
                    tvContent.setText(message.getLocalCustomInt() == DIARY_HAS_LIKE ? diaryCardMessage.button_text_clicked:diaryCardMessage.button_text);
                }

                tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A new-user card acts once: after the first tap, the stored flag makes
                        // later taps return early. The first tap tracks group_im_button_click as
                        // "welcome" and posts a ValueHolder with quan_id on the default EventBus.
                        if(diaryCardMessage.new_user_first_quan){
                            if(message.getLocalCustomInt() == DIARY_HAS_LIKE){
                                return;
                            }

                            Map<String,String> payload = new HashMap<>();
                            payload.put("group_id",diaryCardMessage.group_id);
                            payload.put("button_type","welcome");
                            EventUtils.trackEventMap("group_im_button_click",payload);

                            EventBus.getDefault().post(new ValueHolder(diaryCardMessage.quan_id));
                        }else {
                            // Ordinary cards switch their text at once. The first tap follows
                            // button_route and later taps follow button_route_clicked, because the
                            // flag is read before the end of this handler sets it.
                            tvContent.setText(diaryCardMessage.button_text_clicked);
                            EventUtils.trackEventMap("share_quan_group_im_like_click",map);

                            if(message.getLocalCustomInt() == DIARY_HAS_LIKE){
                                if(diaryCardMessage.button_route_clicked != null){
                                    RouteDispatcher.INSTANCE.handleRoute(new JSONObject(diaryCardMessage.button_route_clicked));
                                }
                            }else {
                                if(diaryCardMessage.button_route != null){
                                    RouteDispatcher.INSTANCE.handleRoute(new JSONObject(diaryCardMessage.button_route));
                                }
                            }
                        }

                        // Stored on the SDK message, so the next binding of this row reads the
                        // clicked state back.
                        message.setLocalCustomInt(DIARY_HAS_LIKE);
                    }
                });

                // Own cards use the right bubble with the gift-style reset; other people's cards
                // use the left bubble. Both get the gift background and no padding.
                if(isSelf){
                    reSetGiftViewRight(holder);
                    holder.rightBubble.removeAllViews();
                    holder.rightBubble.setBackgroundResource(R.drawable.im_gift_bg2);
                    holder.rightBubble.addView(view);
                    holder.rightBubble.setPadding(0,0,0,0);
                }else {
                    reSetGroupViewLeft(holder);
                    holder.leftBubble.removeAllViews();
                    holder.leftBubble.addView(view);
                    holder.leftBubble.setBackgroundResource(R.drawable.im_gift_bg2);
                    holder.leftBubble.setPadding(0,0,0,0);
                }
            }

        }
    }

    /**
     * Draws one quiz result into layout, using the first non-null of answerRight, answerState and
     * answerTip, in that order. When all three are null the layout is just emptied.
     */
    private void showCenterMessage(QuizMessage.AnswerRight answerRight, QuizMessage.AnswerState answerState,
                                   QuizMessage.AnswerTip answerTip, RelativeLayout layout) {
        if (answerRight != null) {
            layout.removeAllViews();

            CustomTextView textView = new CustomTextView(AppContext.INSTANCE.getAppContext());
            textView.setScaledTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(DensityUtils.dp2px(6), DensityUtils.dp2px(2), DensityUtils.dp2px(6), DensityUtils.dp2px(2));

            SpannableString spannableString;
            if (StringUtils.isNotEmpty(answerRight.tag)) {
                // With a tag, the text is the tag, two spaces, the user name and the content. The
                // tag is coloured with tagColor; an unparsable colour only prints a stack trace
                // and leaves the tag plain.
                spannableString = new SpannableString(answerRight.tag + "  " + answerRight.user_name + answerRight.content);
                try {
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(answerRight.tagColor)), 0,
                            answerRight.tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                spannableString = new SpannableString(answerRight.user_name + answerRight.content);
            }

            // The name span starts one past the tag. With tag "AB", name "Tom" and content "!",
            // the text is "AB  Tom!", and the span runs from 3 to 7, covering the second space and
            // "Tom". Without a tag it runs from 0 to the length of the name.
            if (StringUtils.isNotEmpty(answerRight.user_name)) {
                boolean hasTag = StringUtils.isNotEmpty(answerRight.tag);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        StringUtils.isNotEmpty(answerRight.user_id);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The name colour is applied at draw time. An unparsable user_color keeps
                        // the default link colour, and underlining is switched off.
                        super.updateDrawState(ds);
                        try {
                            ds.setColor(Color.parseColor(answerRight.user_color));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ds.setUnderlineText(false);
                    }
                }, hasTag ? answerRight.tag.length() + 1 : 0,
                        hasTag ? answerRight.tag.length() + answerRight.user_name.length() + 2
                                : answerRight.user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The content starts right after the tag, the spaces and the name. In the example
            // above it starts at 7 and covers "!".
            if (StringUtils.isNotEmpty(answerRight.content)) {
                // 内容紧跟在标签和用户名之后
                int start = (StringUtils.isNotEmpty(answerRight.tag) ? answerRight.tag + "  " + answerRight.user_name
                        : answerRight.user_name).length();
                try {
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(answerRight.content_color)), start,
                            answerRight.content.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Needed so the name's ClickableSpan receives taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableString);
            // Backgrounds are taken from the layout's context. Right answers and tips use the same
            // bg_quiz_tip drawable.
            textView.setBackground(layout.getContext().getResources().getDrawable(R.drawable.bg_quiz_tip));

            if (answerRight.route != null) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            layout.addView(textView);
        } else if (answerState != null) {
            // Quiz end or timeout card: title, question and answer on a background that must be a
            // GradientDrawable and is recoloured to a fixed colour.
            layout.removeAllViews();

            View view = LayoutInflater.from(AppContext.INSTANCE.getAppContext()).inflate(R.layout.chat_cell_quiz_state, null);
            TextView titleView = view.findViewById(R.id.title);
            TextView contentView = view.findViewById(R.id.tv_content);
            TextView answerView = view.findViewById(R.id.tv_answer);
            titleView.setText(answerState.title);
            contentView.setText(answerState.question_content);
            answerView.setText(answerState.question_answer);

            GradientDrawable background = (GradientDrawable) view.getBackground();
            background.setColor(Color.parseColor("#ffdb5e"));

            if (answerState.route != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            layout.addView(view);
        } else if (answerTip != null) {
            // Plain tip line. Text and colour are applied only when non-empty, and an unparsable
            // colour is ignored.
            layout.removeAllViews();

            CustomTextView textView = new CustomTextView(AppContext.INSTANCE.getAppContext());
            textView.setScaledTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(DensityUtils.dp2px(6), DensityUtils.dp2px(2), DensityUtils.dp2px(6), DensityUtils.dp2px(2));

            if (StringUtils.isNotEmpty(answerTip.tip_content)) {
                textView.setText(answerTip.tip_content);
            }
            if (StringUtils.isNotEmpty(answerTip.tip_color)) {
                try {
                    textView.setTextColor(Color.parseColor(answerTip.tip_color));
                } catch (Exception ignore) {
                }
            }
            layout.addView(textView);
            textView.setBackground(layout.getContext().getResources().getDrawable(R.drawable.bg_quiz_tip));

            if (answerTip.route != null) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        } else {
            layout.removeAllViews();
        }
    }

    /**
     * Binds a class material cell from classMaterialUpload, which showMessage has already checked
     * for null.
     */
    private void dealMaterialView(RoundRectImageView thumbView, ImageView typeView, RelativeLayout parentLayout ,Context context){

        // With an empty icon no load is started, so the thumbnail keeps whatever the layout shows.
        if(StringUtils.isNotEmpty(classMaterialUpload.icon)){
            ImageLoader.loadCropped(context,classMaterialUpload.icon, R.drawable.default_image,thumbView);
        }

        // Type 0 (MATERIAL_PHOTO) hides the badge; 1 (MATERIAL_VIDEO) or any other value shows it.
        if(classMaterialUpload.type == MATERIAL_PHOTO ){
            typeView.setVisibility(View.GONE);
        }else{
            typeView.setVisibility(View.VISIBLE);
        }

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

    }


    public Live getLive() {
        return live;
    }

    public void setLive(Live live) {
        this.live = live;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public Type getType() {
        return type;
    }

    /**
     * Setting anything other than COLORV makes showMessage skip this message.
     */
    public void setType(Type type) {
        this.type = type;
    }

    public Slide getVideo() {
        return video;
    }

    public void setVideo(Slide video) {
        this.video = video;
    }

    /**
     * 解析自定义信息
     */
    private void parse(byte[] data) {
        try {
            // Starts as INVALID, so an unknown action or a failure before any branch leaves the
            // message undrawn. Branches set COLORV before reading their content, so an exception
            // later in a branch leaves COLORV with only the fields read so far; showMessage's null
            // checks then skip that kind.
            type = Type.INVALID;
            // Decoded as UTF-8. The String constructor that takes a charset name declares
            // UnsupportedEncodingException, which is an IOException; that is why IOException is
            // caught below.
            JSONObject customData = new JSONObject(new String(data, "UTF-8"));

            // The action chooses the branch below, and showMessage also uses it for diary cards.
            action = DateFormatter.getIntValue(customData,"userAction");

            // The test is a plain substring search over the raw text. If "show_users" occurs but
            // the top-level key is missing or is not an array, getJSONArray throws, and parsing
            // ends through the catch with type still INVALID.
            if (new String(data, "UTF-8").contains("show_users")) {
                JSONArray array = customData.getJSONArray("show_users");
                if (array.length() > 0) {
                    // An empty array leaves showUsers as it was, which is null for a freshly built
                    // message.
                    if (showUsers != null) {
                        showUsers.clear();
                    }else {
                        showUsers = new ArrayList<>();
                    }

                    for (int  i = 0; i < array.length(); i++){
                        // Elements must be JSON strings. A numeric id such as 42 makes the cast
                        // throw ClassCastException; the generic handler catches it, and parsing
                        // ends with type INVALID.
                        showUsers.add((String) array.get(i));
                    }
                }
            }

            if (new String(data, "UTF-8").contains("hide_users")) {
                JSONArray array = customData.getJSONArray("hide_users");
                if (array.length() > 0) {
                    if (hideUsers != null) {
                        hideUsers.clear();
                    }else {
                        hideUsers = new ArrayList<>();
                    }

                    for (int  i = 0; i < array.length(); i++){
                        hideUsers.add((String) array.get(i));
                    }

                }
            }

            JSONObject jsonData;

            switch (action){
                case TYPE_TYPING:
                    type = Type.TYPING;
                    // actionParam is required here, since getString throws when it is missing. The
                    // end-of-typing status becomes INVALID and is not drawn.
                    if(customData.getString("actionParam").equals("EIMAMSG_InputStatus_End")) {
                        type = Type.INVALID;
                    }

                    break;
                case TYPE_COLORV:
                    type = Type.COLORV;
                    // This branch uses the throwing getters, so a missing content, type or kind
                    // key ends parsing with type already COLORV and the remaining fields unset.
                    jsonData = customData.getJSONObject(CONTENT);
                    kind=jsonData.getString(TYPE);
                    nickDesc=jsonData.getString(KIND);

                    if(nickDesc == null){
                        nickDesc = UNKNOWN_STRING;
                    }

                    // has avoids the exception that getString would throw for a missing info key.
                    if(jsonData.has("info")){
                        info=jsonData.getString("info");
                    }

                    // Only four sub-kinds get a payload here. Any other kind keeps type COLORV
                    // with no payload, and showMessage draws nothing for it.
                    switch (kind){
                        case "custom_video_message":
                            jsonData = jsonData.getJSONObject(DATA);

                            // The Video is stored in the Slide-typed field video, so Video must be
                            // a Slide. showMessage reads its id, name, logo URL and logo path.
                            Video v2 = new Video();
                            v2.setIdInServer(DateFormatter.getIntValue(jsonData,"video_id"));
                            v2.setLogoPath(DateFormatter.getStringValue(jsonData, "video_logo"));
                            v2.setName(DateFormatter.getStringValue(jsonData, "video_name"));
                            v2.setRace(DateFormatter.getStringValue(jsonData, "video_race"));
                            v2.setLogoUrl(DateFormatter.getStringValue(jsonData, "logo_url"));
                            video = v2;
                            break;

                        case "custom_live_message":

                            jsonData = jsonData.getJSONObject(DATA);
                            Live l = new Live();
                            l.setRoom_id(DateFormatter.getIntValue(jsonData,"room_id"));
                            l.setLogoPath(DateFormatter.getStringValue(jsonData, "live_logo"));
                            l.setName(DateFormatter.getStringValue(jsonData, "live_name"));
                            live = l;
                            break;
                        case "custom_material_message":
                            jsonData = jsonData.getJSONObject(DATA);
                            Material m = new Material();
                            m.setIdInServer(DateFormatter.getIntValue(jsonData,"material_id"));
                            m.setLogoPath(DateFormatter.getStringValue(jsonData, "material_logo"));
                            m.setName(DateFormatter.getStringValue(jsonData, "material_name"));
                            material = m;

                            break;
                        case "custom_url_message":

                            jsonData = jsonData.getJSONObject(DATA);

                            String desc = jsonData .getString("description");
                            String page = jsonData .getString("url");
                            UrlMessage data2 = new UrlMessage();


                            // content and page are set only when both the description and the url
                            // are non-empty. urlMessage is stored either way, so the url branch of
                            // showMessage still runs for it.
                            if(StringUtils.isNotEmpty(desc) && StringUtils.isNotEmpty(page)){
                                data2.setContent(desc);
                                data2.setPage(page);
                            }

                            urlMessage = data2;

                            break;
                        default:
                            break;
                    }
                    break;

                case TYPE_GIF:
                    type = Type.COLORV;
                    jsonData = customData.getJSONObject(CONTENT);
                    kind=jsonData.getString(TYPE);
                    nickDesc=jsonData.getString(KIND);

                    if(nickDesc == null){
                        nickDesc = UNKNOWN_STRING;
                    }

                    if(jsonData.has("info")){
                        info=jsonData.getString("info");
                    }

                    if("gif".equals(kind)){

                        // A face is built only when kind is "gif", from the "chs", "png" and "gif"
                        // keys of data; any missing key throws.
                        face = new Face();
                        jsonData = jsonData.getJSONObject(DATA);
                        face.setName(jsonData.getString("chs"));
                        face.setCoverPath(jsonData.getString("png"));
                        face.setPath(jsonData.getString("gif"));
                    }

                    break;

                case TYPE_COLORV_SHARE:
                    type = Type.COLORV;
                    // From here on, branches use the opt getters. If content is missing, jsonData
                    // is null and the next call throws NullPointerException; the generic catch
                    // logs it, leaving type COLORV with no payload.
                    jsonData = customData.optJSONObject(CONTENT);
                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(nickDesc == null){
                        nickDesc = UNKNOWN_STRING;
                    }

                    if(jsonData.has("info")){
                        info=jsonData.optString("info");
                    }

                    if("route".equals(kind)){

                        jsonData = jsonData.optJSONObject(DATA);

                        // A share without data keeps its type and kind but has no shareMessage, so
                        // showMessage skips it.
                        if(jsonData == null){
                            return;
                        }

                        shareMessage = new ShareMessage();
                        shareMessage.logoUrl = jsonData.optString("logo_url");
                        shareMessage.des = jsonData .optString("desc");
                        shareMessage.route = jsonData .optJSONObject("route");
                        shareMessage.gift_route = jsonData .optJSONObject("gift_route");
                        shareMessage.card_type = jsonData.optString("card_type");
                        shareMessage.goods_id = jsonData.optInt("goods_id");
                        shareMessage.group_id = jsonData.optInt("group_id");
                        shareMessage.homework_user_id = jsonData.optInt("homework_user_id");
                        shareMessage.rank = jsonData.optInt("rank");

                        // shareMessage is stored before the user is read. If "user" is missing,
                        // the next line throws after the card already exists, and showMessage then
                        // draws it with the user row hidden.
                        JSONObject jsonUser = jsonData.optJSONObject("user");

                        ShareUser user = new ShareUser();
                        user.name = jsonUser.optString("name");
                        user.logo_url = jsonUser.optString("logo_url");

                        shareMessage.user = user;
                    }

                    break;

                case TYPE_COLORV_QUIT:
                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(nickDesc == null){
                        nickDesc = UNKNOWN_STRING;
                    }

                    if(jsonData.has("info")){
                        info=jsonData.optString("info");
                    }

                    // Created for every quit action, which is why each quiz branch of showMessage
                    // also checks its own answer field.
                    quizMessage = new QuizMessage();

                    switch (kind){
                        case "quiz_answer":

                            jsonData = jsonData.optJSONObject(DATA);

                            // Each quiz sub-kind returns early when there is no data, leaving all
                            // four answers null.
                            if(jsonData == null){
                                return;
                            }
                            QuizMessage.AnswerRight answerRight = new QuizMessage.AnswerRight();
                            answerRight.user_id = jsonData.optString("user_id");
                            answerRight.user_name = jsonData.optString("user_name");
                            answerRight.user_color = jsonData.optString("user_color");
                            answerRight.tag = jsonData.optString("tag");
                            answerRight.tagColor = jsonData.optString("tag_color");
                            answerRight.content = jsonData.optString("content");
                            answerRight.content_color = jsonData.optString("content_color");
                            answerRight.route = jsonData.optJSONObject("route");

                            quizMessage.answerRight = answerRight;
                            break;
                        case "quiz_end":

                            jsonData = jsonData.optJSONObject(DATA);

                            if(jsonData == null){
                                return;
                            }
                            QuizMessage.AnswerState end = new QuizMessage.AnswerState();
                            end.title = jsonData.optString("title");
                            end.question_title = jsonData.optString("quiz_title");
                            end.question_content = jsonData.optString("quiz_content");
                            end.question_answer = jsonData.optString("quiz_answer");
                            end.route = jsonData .optJSONObject("route");

                            quizMessage.answerEnd = end;
                            break;
                        case "quiz_timeout":

                            jsonData = jsonData.optJSONObject(DATA);

                            if(jsonData == null){
                                return;
                            }
                            QuizMessage.AnswerState timeOut = new QuizMessage.AnswerState();
                            timeOut.title = jsonData.optString("title");
                            timeOut.question_title = jsonData.optString("quiz_title");
                            timeOut.question_content = jsonData.optString("quiz_content");
                            timeOut.question_answer = jsonData.optString("quiz_answer");
                            timeOut.route = jsonData .optJSONObject("route");

                            quizMessage.answerOut = timeOut;

                            break;
                        case "quiz_end_tip":

                            jsonData = jsonData.optJSONObject(DATA);

                            if(jsonData == null){
                                return;
                            }
                            QuizMessage.AnswerTip answerTip = new QuizMessage.AnswerTip();
                            answerTip.tip_content = jsonData.optString("tip_content");
                            answerTip.tip_color = jsonData.optString("tip_color");
                            answerTip.route = jsonData .optJSONObject("route");

                            quizMessage.answerTip = answerTip;
                            break;
                        default:
                            break;
                    }

                    break;

                // Guide messages keep only the description and the route. showMessage needs kind
                // "guide" and a non-null shareMessage.
                case TYPE_COLORV_GUIDE:
                    type = Type.COLORV;
                    jsonData = customData.optJSONObject(CONTENT);

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(nickDesc == null){
                        nickDesc = UNKNOWN_STRING;
                    }

                    if(jsonData.has("info")){
                        info=jsonData.optString("info");
                    }

                    switch (kind){
                        case "guide":

                            jsonData = jsonData.optJSONObject(DATA);

                            if(jsonData == null){
                                return;
                            }

                            shareMessage = new ShareMessage();
                            shareMessage.des = jsonData.optString("desc");

                            shareMessage.route = jsonData .optJSONObject("route");

                            break;
                        default:
                            break;
                    }

                    break;

                case TYPE_COLORV_RED_BAG:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    // Branches from here on check content for null and return early, leaving type
                    // COLORV with no payload.
                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    // The fallback also replaces an empty string, which is what optString returns
                    // for a missing key.
                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    jsonData = jsonData .optJSONObject(DATA);

                    if(jsonData != null){

                        RedBag redBag = new RedBag();

                        redBag.red_desc = jsonData.optString("red_desc");
                        redBag.status_desc = jsonData.optString("status_desc");
                        redBag.office_title = jsonData.optString("office_title");
                        redBag.red_status = jsonData.optString("red_status");
                        redBag.code = jsonData.optString("code");

                        this.redBag = redBag;
                    }

                    break;

                case TYPE_COLORV_RED_BAG_TIP:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    jsonData = jsonData .optJSONObject(DATA);

                    if(jsonData != null){
                        RedBagTip redBagTip = new RedBagTip();

                        redBagTip.send_user_id = jsonData.optString("send_user_id");
                        redBagTip.gain_user_id = jsonData .optString("gain_user_id");
                        redBagTip.send_user_name = jsonData.optString("send_user_name");
                        redBagTip.gain_user_name = jsonData.optString("gain_user_name");
                        redBagTip.code = jsonData.optString("code");
                        // optInt gives 0 when state is missing, and the claim pill treats 0 as a
                        // plain claim.
                        redBagTip.state = jsonData.optInt("state");

                        this.redBagTip = redBagTip;
                    }

                    break;

                case TYPE_COLORV_OFFICE_TIP:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    jsonData = jsonData .optJSONObject(DATA);

                    if(jsonData != null){
                        OfficeTip officeTip = new OfficeTip();

                        officeTip.title = jsonData.optString("title");
                        officeTip.logo_url = jsonData.optString("logo_url");
                        officeTip.desc = jsonData .optString("desc");
                        officeTip.bottom_desc = jsonData.optString("bottom_desc");
                        officeTip.route = jsonData .optJSONObject("route");
                        // push_id stays 0 when absent, and showMessage then leaves it out of the
                        // tracking map.
                        if (jsonData.has("push_id")){
                            officeTip.push_id = jsonData.optInt("push_id");
                        }

                        this.officeTip = officeTip;
                    }

                    break;
                case TYPE_COLORV_IMAGE:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    // url, width and height are read from the content level, not from data; only
                    // the route comes from data. The ImageTip is stored even when data is missing.
                    ImageTip imageTip = new ImageTip();
                    imageTip.url = jsonData.optString("url");
                    imageTip.width = jsonData .optString("width");
                    imageTip.height = jsonData.optString("height");
                    jsonData = jsonData.optJSONObject(DATA);

                    if(jsonData != null){
                        imageTip.route = jsonData .optJSONObject("route");
                    }

                    mImageTip = imageTip;

                    break;

                case TYPE_COLORV_KEY_WORD_BAG:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    // Keyword packets add a background type and four image URLs to the plain red
                    // packet fields. showMessage chooses between the two untouched URLs by side.
                    jsonData = jsonData.optJSONObject(DATA);
                    if(jsonData != null){

                        RedBag redBag = new RedBag();

                        redBag.red_desc = jsonData.optString("red_desc");
                        redBag.status_desc = jsonData.optString("status_desc");
                        redBag.office_title = jsonData.optString("office_title");
                        redBag.red_status = jsonData.optString("red_status");
                        redBag.code = jsonData.optString("code");
                        redBag.background_type = jsonData.optString("background_type");
                        redBag.left_touched_url = jsonData.optString("left_touched_url");
                        redBag.right_touched_url = jsonData.optString("right_touched_url");
                        redBag.left_untouched_url = jsonData.optString("left_untouched_url");
                        redBag.right_untouched_url = jsonData.optString("right_untouched_url");

                        this.redBag = redBag;
                    }

                    break;

                case TYPE_COLORV_KEY_WORD_TIP:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    jsonData = jsonData .optJSONObject(DATA);

                    if(jsonData != null){
                        RedBagTip redBagTip = new RedBagTip();

                        redBagTip.send_user_id = jsonData.optString("send_user_id");
                        redBagTip.gain_user_id = jsonData .optString("gain_user_id");
                        redBagTip.send_user_name = jsonData.optString("send_user_name");
                        redBagTip.gain_user_name = jsonData.optString("gain_user_name");
                        redBagTip.code = jsonData.optString("code");
                        redBagTip.state = jsonData.optInt("state");

                        this.redBagTip = redBagTip;
                    }

                    break;

                case TYPE_COLORV_KEY_WORD_PUSH:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    jsonData = jsonData .optJSONObject(DATA);

                    if(jsonData != null){
                        RedBagTip redBagTipPush = new RedBagTip();

                        // Push records carry only the claimer id, the code and the state.
                        redBagTipPush.gain_user_id = jsonData .optString("gain_user_id");
                        redBagTipPush.code = jsonData.optString("code");
                        redBagTipPush.state = jsonData.optInt("state");

                        this.redBagTipPush = redBagTipPush;
                    }

                    break;

                case TYPE_COLORV_FRIEND_NOTIFY:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    jsonData = jsonData.optJSONObject(DATA);

                    if(jsonData != null){

                        // JSON keys are renamed on the way in: user_id becomes friend_id, info
                        // becomes desc, and icon_url becomes img_url.
                        FriendNotify friendNotify = new FriendNotify();

                        friendNotify.friend_id = jsonData.optString("user_id");
                        friendNotify.desc = jsonData.optString("info");
                        friendNotify.img_url = jsonData.optString("icon_url");
                        friendNotify.name = jsonData.optString("name");
                        friendNotify.icon_route = jsonData.optJSONObject("icon_route");
                        friendNotify.user_type = jsonData.optString("user_type");
                        friendNotify.contact_type = jsonData.optString("contact_type");

                        mFriendNotify = friendNotify;
                    }

                    break;

                case TYPE_COLORV_SPAM_WARNING:

                    type = Type.COLORV;

                    // The helper fills kind, nickDesc and mSpamWarning. Its return value for empty
                    // content is not used here.
                    processSpamWarningJson(customData);

                    break;

                case TYPE_COLORV_JOIN_GROUP:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);
                    // des is read from the content's "desc" key together with kind and nickDesc.
                    des=jsonData.optString("desc");

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    jsonData = jsonData.optJSONObject(DATA);

                    if(jsonData != null){

                        // Mapped onto JoinGroupNotify by JsonUtils, unlike the hand-built payloads
                        // above.
                        mJoinGroupNotify = JsonUtils.fromJsonObject(jsonData, JoinGroupNotify.class);
                    }

                    break;

                case TYPE_COLORV_GROUP_UPDATE:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }
                    jsonData = jsonData.optJSONObject(DATA);

                    if(jsonData != null){

                        mGroupUpgradeNotify = JsonUtils.fromJsonObject(jsonData, GroupUpgradeNotify.class);
                    }
                    break;

                case TYPE_COLORV_GROUP_INVITE:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if (jsonData.has("info")) {
                        info = jsonData.optString("info");
                    }

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }
                    jsonData = jsonData.optJSONObject(DATA);

                    if(jsonData != null){
                        memberInvite = JsonUtils.fromJsonObject(jsonData,GroupMemberInvite.class);
                    }

                    break;

                case TYPE_COLORV_MATERIAL_SPACE:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    if (jsonData.has("info")){
                        info = jsonData.optString("info");
                    }

                    jsonData = jsonData.optJSONObject(DATA);

                    if(jsonData != null){

                        materialSpaceNotify = JsonUtils.fromJsonObject(jsonData,MaterialSpaceNotify.class);
                    }

                    break;

                case TYPE_COLORV_GROUP_APPLY:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    // The content object is kept so that both its data child and its user child
                    // can be read.
                    JSONObject jsonContent = jsonData;

                    jsonData = jsonContent.optJSONObject(DATA);

                    if(jsonData != null){
                        memberApply = JsonUtils.fromJsonObject(jsonData,GroupMemberApply.class);
                    }

                    jsonData = jsonContent.optJSONObject("user");

                    if(jsonData != null){
                        memberApplyUser = JsonUtils.fromJsonObject(jsonData,GroupMemberApplyUser.class);
                    }
                    break;

                case TYPE_COLORV_GROUP_CALL:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    jsonData = jsonData.optJSONObject(DATA);

                    if(jsonData != null){
                        mGroupCallNotify = JsonUtils.fromJsonObject(jsonData,GroupCallNotify.class);
                    }
                    break;

                case TYPE_COLORV_GROUP_CLASS_SCHEDULE:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    jsonData = jsonData.optJSONObject(DATA);

                    if(jsonData != null){
                        mClassGroupSchedule = JsonUtils.fromJsonObject(jsonData,ClassGroupSchedule.class);
                    }

                    break;
                case TYPE_COLORV_CUSTOM_MSG_GIFT:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);

                    from_user_id=jsonData.optString("from_user_id");
                    to_user_id=jsonData.optString("to_user_id");

                    nickDesc=jsonData.optString(KIND);

                    if(TextUtils.isEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    // data is taken as text: optString on an object value returns its JSON text,
                    // which JsonUtils.fromJson then maps onto IMSendGiftMsg. A missing key gives
                    // an empty string.
                    imSendGiftMsg = JsonUtils.fromJson(jsonData.optString("data"), IMSendGiftMsg.class);

                    break;

                case TYPE_COLORV_GROUP_RECOMMNED:
                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }
                    jsonData = jsonData.optJSONObject(DATA);

                    if(jsonData != null){
                        groupRecommend = JsonUtils.fromJsonObject(jsonData,GroupRecommend.class);
                    }

                    break;
                case TYPE_COLORV_GROUP_GROUP_GIFT:
                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    info = jsonData.optString("info");
                    nickDesc = jsonData.optString(KIND);
                    if (TextUtils.isEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }
                    // Same text-based mapping as the gift branch, this time onto GroupGiftMessage.
                    mGroupGiftMessage = JsonUtils.fromJson(jsonData.optString(DATA), GroupGiftMessage.class);

                    break;
                case TYPE_COLORV_GROUP_MEMBER_SILENCE:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);
                    des=jsonData.optString("desc");

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    jsonData = jsonData.optJSONObject(DATA);

                    if(jsonData != null){

                        // Filled from the same data object that the next case maps onto
                        // EventNoticeNotify.
                        silenceContentInfo = JsonUtils.fromJsonObject(jsonData, SilenceContentInfo.class);
                    }
                    // 禁言消息继续按活动通知解析

                case TYPE_COLORV_GROUP_JOIN:

                    // Reached for TYPE_COLORV_GROUP_JOIN and also by fall-through from member
                    // silence. On fall-through, kind and nickDesc are read again from the same
                    // content, and mEventNoticeNotify is built from the same data.
                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    nickDesc=jsonData.optString(KIND);

                    if(!StringUtils.isNotEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }

                    jsonData = jsonData.optJSONObject(DATA);

                    if(jsonData != null){
                        mEventNoticeNotify = JsonUtils.fromJsonObject(jsonData, EventNoticeNotify.class);
                    }
                    break;

                case TYPE_COLORV_CLASS_MATERIAL_UPLOAD:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);

                    if(jsonData == null){
                        return;
                    }

                    kind=jsonData.optString(TYPE);
                    info = jsonData.optString("info");
                    nickDesc = jsonData.optString(KIND);
                    if (TextUtils.isEmpty(nickDesc)){
                        nickDesc = UNKNOWN_STRING;
                    }
                    classMaterialUpload = JsonUtils.fromJson(jsonData.optString(DATA), ClassMaterialUpload.class);
                    break;

                case TYPE_COLORV_CARD_DIARY:

                    type = Type.COLORV;

                    jsonData = customData.optJSONObject(CONTENT);
                    // Without a data object the branch returns before kind is read, and
                    // diaryCardMessage stays null, so the diary branch of showMessage is skipped.
                    JSONObject jsonCardData = jsonData.optJSONObject(DATA);

                    if(jsonCardData == null){
                        return;
                    }

                    // nickDesc is not set for diary cards, so getSummary falls back to a single
                    // space.
                    kind=jsonData.optString(TYPE);

                    diaryCardMessage = JsonUtils.fromJsonObject(jsonCardData, DiaryCardMessage.class);
                    break;

                case TYPE_COLORV_SYNERGY_PROJECT:
                    type = Type.COLORV;

                    // Synergy projects read the top-level data object, not content. share_type
                    // becomes kind, title becomes info, and desc becomes both nickDesc and the
                    // card description.
                    jsonData = customData.optJSONObject(DATA);
                    if(jsonData != null){
                        kind=jsonData.optString("share_type");
                        info = jsonData.optString("title");
                        nickDesc = jsonData.optString("desc");

                        ShareMessage shareMessage = new ShareMessage();
                        shareMessage.logoUrl = jsonData.optString("logo_url");
                        shareMessage.des = jsonData .optString("desc");
                        shareMessage.route = jsonData .optJSONObject("route");

                        this.shareMessage = shareMessage;
                    }
                    break;

                default:
                    break;
            }
        }catch (IOException | JSONException e) {
            // Both handlers only log, so a failed parse keeps whatever type and fields were set
            // before the failure.
            Log.e(TAG, "parse json error");
        } catch (Exception e){
            // Catches runtime failures from the branches above, such as NullPointerException,
            // ClassCastException or NumberFormatException.
            Log.e(TAG, "parse json error");
        }
    }

    /**
     * spam_warning 类型消息
     * spam warning card json data 解析处理
     *
     * @return 内容为空时返回 true
     */
    private boolean processSpamWarningJson(JSONObject json) {
        // Returns true without touching kind or nickDesc when there is no content object.
        // Otherwise it fills kind and nickDesc, plus mSpamWarning when data is present, and
        // returns false.
        JSONObject jsonContent = json.optJSONObject(CONTENT);
        if (jsonContent == null) {
            return true;
        }

        kind = jsonContent.optString(TYPE);
        nickDesc = jsonContent.optString(KIND);

        if (!StringUtils.isNotEmpty(nickDesc)) {
            nickDesc = UNKNOWN_STRING;
        }
        JSONObject jsonData = jsonContent.optJSONObject(DATA);

        if (jsonData != null) {
            SpamWarning s = new SpamWarning();
            // SpamWarning.processData reads its own fields from the data object.
            s.processData(jsonData);
            mSpamWarning = s;
        }
        return false;
    }

    private void processSpamWarningView(MyChatAdapter.ViewHolder holder, final Context context) {

    }

    /**
     * A null c leaves the view's existing text in place instead of clearing it.
     */
    private void setTextViewData(TextView v, String c) {
        if(c != null) {
            v.setText(c);
        }
    }

    /**
     * Gift-style left arrangement: the footer and the extra container are shown.
     */
    private void reSetGiftViewLeft(MyChatAdapter.ViewHolder holder){

        holder.leftFooter.setVisibility(View.VISIBLE);
        holder.extraContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Gift-style right arrangement: the left status bar is shown, and the send progress and the
     * extra container are hidden.
     */
    private void reSetGiftViewRight(MyChatAdapter.ViewHolder holder){

        holder.leftStatusBar.setVisibility(View.VISIBLE);

        holder.sendProgress.setVisibility(View.GONE);
        holder.extraContainer.setVisibility(View.GONE);
    }

    /**
     * Left bubble arrangement: the footer is shown and both status bars are hidden.
     */
    private void reSetGroupViewLeft(MyChatAdapter.ViewHolder holder){
        holder.leftFooter.setVisibility(View.VISIBLE);
        holder.leftStatusBar.setVisibility(View.GONE);
        holder.rightStatusBar.setVisibility(View.GONE);
    }

    /**
     * Right bubble arrangement: the footer, the progress and the right status bar are hidden, and
     * the left status bar is shown.
     */
    private void reSetGroupViewRight(MyChatAdapter.ViewHolder holder){
        holder.leftFooter.setVisibility(View.GONE);
        holder.leftStatusBar.setVisibility(View.VISIBLE);

        holder.sendProgress.setVisibility(View.GONE);

        holder.rightStatusBar.setVisibility(View.GONE);
    }

    /**
     * Centered card arrangement: the footer and the left status bar are hidden, and the right
     * status bar is shown for the card the caller adds next.
     */
    private void reSetView(MyChatAdapter.ViewHolder holder){
        holder.leftFooter.setVisibility(View.GONE);
        holder.leftStatusBar.setVisibility(View.GONE);
        holder.rightStatusBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the footer and both status bars, so no centered or footer content of the message
     * remains visible.
     */
    private void reSetSysView(MyChatAdapter.ViewHolder holder){
        holder.leftFooter.setVisibility(View.GONE);
        holder.leftStatusBar.setVisibility(View.GONE);
        holder.rightStatusBar.setVisibility(View.GONE);
    }

    /**
     * Sharer shown in the user row of a route share card.
     */
    public static class ShareUser{
        public String name;
        public String logo_url;
    }

    /**
     * Title badge on a diary card. expire_time is in epoch milliseconds, as it is compared with
     * System.currentTimeMillis.
     */
    public static class UserTag{
        public String url;
        public long expire_time;
    }

    /**
     * One tag chip. text_color and bg_color must be strings Color.parseColor accepts; otherwise
     * the chip keeps default styling.
     */
    public static class DiaryTag{
        public String text_color;
        public String bg_color;
        public String name;
    }

    /**
     * Result of a quiz message. parse fills the one field that matches kind and leaves the others
     * null.
     */
    public static class QuizMessage {

        public AnswerRight answerRight;
        public AnswerState answerEnd;
        public AnswerState answerOut;
        public AnswerTip answerTip;

        /**
         * Right-answer line. tag, user_name and content are joined into one text, each part with
         * its own colour.
         */
        public static class AnswerRight{
            public String user_id;
            public String user_name;
            public String user_color;
            public String tag;
            public String tagColor;
            public String content;
            public String content_color;
            public JSONObject route;

            @Override
            public String toString() {
                return JsonUtils.toJson(this);
            }
        }

        /**
         * Shared by quiz_end and quiz_timeout. showMessage shows title, question_content and
         * question_answer.
         */
        public static class AnswerState{
            public String title;
            public String question_title;
            public String question_content;
            public String question_answer;
            public JSONObject route;

            @Override
            public String toString() {
                return JsonUtils.toJson(this);
            }
        }


        /**
         * Single-line tip with an optional colour and route.
         */
        public static class AnswerTip{
            public String tip_content;
            public String tip_color;
            public JSONObject route;

            @Override
            public String toString() {
                return JsonUtils.toJson(this);
            }
        }

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }
    /**
     * width and height are kept as strings and parsed with Integer.parseInt when the image is
     * drawn.
     */
    public static class ImageTip {
        public String url;
        public String width;
        public String height;
        public JSONObject route;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }

    }
    /**
     * Plain packets fill the first five fields; keyword packets also fill the background fields.
     * Of those, showMessage uses the two untouched URLs.
     */
    public static class RedBag {
        public String red_desc;
        public String status_desc;
        public String office_title;
        public String red_status;
        public String code;
        public String background_type;
        public String left_touched_url;
        public String right_touched_url;
        public String left_untouched_url;
        public String right_untouched_url;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * state selects the notice text: 0 and 1 build a claim line, and 2 with an empty send_user_id
     * gives the refund sentence.
     */
    public static class RedBagTip {

        public String send_user_id;
        public String send_user_name;
        public String gain_user_id;
        public String gain_user_name;
        public String code;
        public int state;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Mapped by JsonUtils.fromJson from the data text. type is compared with MATERIAL_PHOTO and
     * orientation with MATERIAL_ORIENTATION_HORIZONTAL.
     */
    public static class ClassMaterialUpload{
        public int type;
        public int orientation;
        public String icon;
        public Map<?, ?> route;
        public String userId_upload;
    }
    /**
     * Join-group tip payload mapped by JsonUtils. list holds the styled segments joined into the
     * tip's title.
     */
    public static class JoinGroupNotify {

        public String type;
        public String desc;
        /**
         * -1 means no specific receiver and turns off the receiver check in showMessage.
         */
        public int receive_user_id = -1;
        public JSONObject route;
        public List<ContentInfo> list;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }

        /**
         * One styled, optionally tappable text segment. route is handed to
         * RouteDispatcher.openRouteMap on tap.
         */
        public static class ContentInfo{
            public String content;
            public String color;
            public int is_underlined;
            public Map route;
            @Override
            public String toString() {
                return JsonUtils.toJson(this);
            }
        }


    }

    /**
     * Member-silence tip. user_ids lists the accounts that see it, and list holds its styled
     * segments.
     */
    public static class SilenceContentInfo{
        public String type;
        public String desc;
        public JSONObject route;
        public List<SilenceInfo> list;
        public List<String> user_ids;

        public static class SilenceInfo{
            public String content;
            public String color;
            public int is_underlined;
            public Map route;
            @Override
            public String toString() {
                return JsonUtils.toJson(this);
            }
        }

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Contact card payload, built by hand in parse rather than by JsonUtils.
     */
    public static class FriendNotify {
        public String friend_id;
        public String desc;
        public String img_url;
        public String name;
        public org.json.JSONObject icon_route;
        public String user_type;
        public String contact_type;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Official rich card. route needs a "page" key to be dispatched, and push_id 0 means there is
     * none.
     */
    public static class OfficeTip {
        public String title;
        public String logo_url;
        public String desc;
        public String bottom_desc;
        public JSONObject route;
        public int push_id;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Group upgrade notice. Button text colours are parsed with Color.parseColor whenever the
     * button has text.
     */
    public static class GroupUpgradeNotify{
        public int group_id;
        public String title;
        public String header;
        public String icon;
        public String content;
        public String button_text;
        public String button_text_color;
        public Map button_route;
        public String button_text_right;
        public String button_text_color_right;
        public String share_url;
        public String share_kind;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Event notice. kind "birthday" hides the right button, and all four colour strings are parsed
     * when drawn.
     */
    public static class EventNoticeNotify {
        public String kind;
        public String title;
        public String left_text;
        public String left_text_clicked;
        public String left_text_color;
        public String left_back_color;
        public int left_click_num;
        public Map left_route;
        public String right_text;
        public String right_text_clicked;
        public String right_text_color;
        public String right_back_color;
        public int right_click_num;
        public Map right_route;
        private int group_id;
        public int user_id;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Group invite. group_im_id and group_name must both be present before the profile tap posts
     * anything.
     */
    public static class GroupMemberInvite {
        public String group_id;
        public String group_im_id;
        public String group_name;
        public String desc;
        public String group_icon;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Material space notice. user_id decides which side the card is drawn on.
     */
    public static class MaterialSpaceNotify{
        public String title;
        public Map button_route;
        public String button_text;
        public String button_text_color;
        public String button_back_color;
        public int album_id;
        public int user_id;
        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Join request. group_id, user_id and invite_id go into ChatExtraRequest; the private
     * invite_id can be read there because members of a nested class are accessible to the
     * enclosing class.
     */
    public static class GroupMemberApply{
        public String group_id;
        public String group_name;
        public String group_im_id;
        public String user_id;
        public String group_icon;
        public String title;
        public String left_text;
        public String left_text_color;
        public String left_back_color;
        public String content;
        public String right_text;
        public String right_text_color;
        public String right_back_color;
        private int invite_id;
        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Applicant whose name and avatar replace the row's own nickname and avatar.
     */
    public static class GroupMemberApplyUser{
        public String name;
        public String logo_url;
        public Map route;
        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Group call notice. The right button's colours must parse whenever button_text_right is
     * non-empty.
     */
    public static class GroupCallNotify {
        public String share_url;
        public int group_id;
        public String share_kind;
        public String header;
        public String header_icon;
        public String content;
        public String background_icon;
        public String w_h_ratio;
        public String button_text;
        public String button_text_color;
        public String button_background_color;
        public Map button_route;
        public String button_text_right;
        public String button_text_color_right;
        public String button_background_color_right;
        public String title;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Filled from TYPE_COLORV_GROUP_CLASS_SCHEDULE data by JsonUtils.
     */
    public static class ClassGroupSchedule {
        public Map route;
        public String group_im_id;
        public int group_id;
        public int member_count;
        public int course_id;
        public String content;
        public String icon_url;
        public String title;
        public String bottom_text;
    }

    /**
     * content is shown above the list, and data is handed to GroupRecommendAdapter.
     */
    public static class GroupRecommend{

        public String content;

        public List<GroupList> data;

        public static class GroupList{

            public String icon_url;
            public String name;
            public String desc;

            public Map<?, ?> button_route;
            public Map<?, ?> icon_route;
            public List<TagsBean> tags;

            public static class TagsBean {
                public String desc;
                public String left_icon_url;
                public String background_color;
                public String foreground_color;
            }
        }
    }

    /**
     * sender_id is compared with the account id string to choose the side.
     */
    public static class GroupGiftMessage{
        public String title;
        public String name;
        public String left_icon_url;
        public Map<?, ?> route;
        public String sender_id;
        public String receiver_id;


        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Shared by route shares, guides and synergy projects; each parse branch fills a different
     * subset of the fields.
     */
    public static class ShareMessage{

        public String logoUrl;
        public String des;
        public String card_type;
        public int group_id;
        public JSONObject route;
        public JSONObject gift_route;
        public int goods_id;
        public int homework_user_id;
        public int rank;
        public ShareUser user;
        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    public static class DiaryCardMessage {
        /**
         * These three start as empty strings and go straight into the tracking map that
         * showMessage builds.
         */
        public String group_id = "";
        public String quan_id = "";
        public String quan_type = "";
        public String desc;
        public boolean new_user_first_quan;
        public String logo_url;
        public String button_text;
        public String button_text_clicked;
        public String button_left_icon_url;
        public String button_right_icon_url;
        public String new_button_text;
        public String quan_owner_show_button_text;

        public Map button_route;
        public Map button_route_clicked;
        public Map card_route;
        public List<DiaryTag> tags;
        public UserTag user_title;
        public String quan_user_id;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Outcome of parse or of the building constructor; showMessage draws only COLORV.
     */
    public enum Type {

        /**
         * 正在输入
         */
        TYPING,

        /**
         * colorv 自定义类型
         */
        COLORV,

        /**
         * 无效消息
         */
        INVALID
    }

}
