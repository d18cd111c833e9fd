/*
 * Turns the custom-element bytes of an IM SDK message into typed, publicly readable fields. The
 * constructor stores the message and passes its payload to parseContent. parseContent decodes the
 * payload as UTF-8 JSON and reads the optional show_users and hide_users lists. It then dispatches
 * on the integer userAction to a branch that sets type, contentType, kind and sometimes info or
 * desc, and builds the payload holders that branch reads, drawn from the nested static classes.
 * getSummary later returns kind as the preview text. Parse failures are caught and logged, and
 * type keeps whatever value it had when the failure happened.
 */
package cn.galvivo.message.factory;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import cn.galvivo.module_chat.bean.Face;
import cn.galvivo.message.bean.IMSendGiftMsg;
import cn.galvivo.module_chat.bean.Material;
import cn.galvivo.message.bean.Slide;
import cn.galvivo.module_chat.bean.UrlMessage;
import cn.galvivo.message.bean.Video;

import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;
import app.util.DateFormatter;
import app.util.JsonUtils;
import app.util.StringUtils;

/**
 * Every field is public and mutable, and all parsed state is written by parseContent, which the
 * constructor calls once. A later call to parseContent overwrites only the fields its branch
 * touches, so holders set by an earlier call stay in place.
 */
public class CustomMessage extends BaseMessage {
    /**
     * These values are compared against the JSON userAction field. Being final with constant
     * initializers, they are compile-time constants, which the switch in parseContent needs for
     * its case labels. Code 107 is matched by a literal in that switch. sendGiftCode (113), 117
     * and 129 have no case and reach the default branch.
     */
    public final int typingCode = 14;
    public final int videoCode = 100;
    public final int faceCode = 101;
    public final int routeCode = 102;
    public final int quizCode = 103;
    public final int guideCode = 104;
    public final int redPacketCode = 105;
    public final int recordCode = 106;
    public final int cardCode = 108;
    public final int urlCode = 109;
    public final int record2Code = 110;
    public final int linkCode = 111;
    public final int userCardCode = 112;
    public final int sendGiftCode = 113;
    public final int planCode = 114;
    public final int contactCode = 115;
    public final int voteCode = 116;
    public final int profileCode = 118;
    public final int shareCode = 119;
    public final int liveCode = 120;
    public final int inviteCode = 121;
    public final int fileCode = 122;
    public final int giftCode = 123;
    public final int teamCode = 124;
    public final int userTypeCode = 125;
    public final int shareTypeCode = 126;
    public final int videoShareCode = 127;
    public final int dataCode = 128;
    public final int guideDataCode = 130;

    /**
     * parseContent resets this to INVALID before anything that can throw. It becomes TYPING only
     * for typingCode and COLORV for every other handled code. Unhandled codes keep INVALID.
     */
    public Type type;
    /**
     * Doubles as the preview text returned by getSummary. Most branches replace an empty value
     * with the fallback label, but dataCode, guideDataCode and the plan branch's target check can
     * leave it empty.
     */
    public String kind;
    public String contentType;
    /**
     * Set only by the videoCode branch when contentType is custom_material_message.
     */
    public Material material;
    /**
     * Typed as Slide but holds the Video built for custom_video_message.
     */
    public Slide video;
    /**
     * Copied from the content object by the branches that read an info key. videoShareCode and
     * userTypeCode always assign it; dataCode assigns it the title.
     */
    public String info;

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own simple name.
     */
    public String tag = getClass().getSimpleName();

    /**
     * The message field comes from BaseMessage. The payload is parsed right here, so every parsed
     * field is ready when the constructor returns. Any parse error stays inside parseContent and
     * does not escape the constructor.
     */
    public CustomMessage(V2TIMMessage message) {
        this.message = message;
        byte[] data = message.getCustomElem().getData();
        parseContent(data);
    }

    /**
     * These lists stay null until a payload carries a non-empty array for them. They are reused
     * and cleared, not replaced, on later parses.
     */
    public List<String> showUsers;
    public List<String> hideUsers;

    /**
     * Each field from here down holds one payload shape. A branch assigns only the fields it
     * reads, so after a single parse all others stay null. shareTypeCode is the one branch that
     * fills two holders, userListInfo and courseInfo.
     */
    public UrlMessage urlMessage;
    public Face face;
    public RouteInfo routeInfo;
    public QuizMessageInfo quizInfo;
    public RedPacketInfo redPacketInfo;
    public RedRecord sendRedRecord;
    public RedRecord gainRedRecord;
    public LinkCard linkCard;
    public ImageInfo imageInfo;
    public UserCard userCard;
    /**
     * Set from content.desc by the shareTypeCode and planCode branches only.
     */
    public String desc;
    /**
     * fromUserId and toUserId are set only by the giftCode branch, read from the content object
     * rather than from data.
     */
    public String fromUserId;
    public String toUserId;
    public IMSendGiftMsg sendGiftMsg;
    /**
     * The planCode branch compares this against the signed-in user to decide whether to blank
     * kind.
     */
    public TargetUser2 targetUser;
    public UserListInfo userListInfo;
    public LiveInfo liveInfo;
    public CourseInfo courseInfo;
    public VoteInfo voteInfo;
    public ProfileInfo profileInfo;
    public ShareInfo shareInfo;
    public TeamInfo teamInfo;
    public GroupInfo2 groupInfo;
    public SenderInfo senderInfo;
    public SignInfo signInfo;
    public FaceInfo faceInfo;
    public BaseInfo baseInfo;

    /**
     * Reads top-level keys first, then runs a single switch on userAction. Each branch pulls a
     * content object, sets contentType and kind, and maps its data object into a holder. An early
     * return inside a branch ends the parse with type already COLORV and only the fields set so
     * far. Exceptions are caught at the bottom, so callers never see them.
     */
    public final void parseContent(byte[] data) {
        try {
            // The reset happens before decoding, so a failure before the dispatch, such as bad
            // JSON or null bytes, leaves the message marked INVALID.
            type = Type.INVALID;
            // This String constructor throws UnsupportedEncodingException, an IOException, which
            // is caught by the first handler. A null array throws NullPointerException, which is
            // caught by the generic handler.
            String json = new String(data, "UTF-8");
            JSONObject obj = new JSONObject(json);
            // This is the dispatch key for the switch below; a value with no matching case leaves
            // type INVALID.
            int userAction = DateFormatter.getIntValue(obj, "userAction");
            // This is a plain text search, so it also matches the word inside a nested key or a
            // string value. In that case getJSONArray throws because no top-level array exists,
            // and the whole parse ends in the catch with type still INVALID.
            if (json.contains("show_users")){
                JSONArray jsonArray = obj.getJSONArray("show_users");
                // An empty array skips this block, leaving any earlier list untouched, or null on
                // the first parse.
                if (jsonArray.length() > 0){
                    if (showUsers != null){
                        showUsers.clear();
                    }else {
                        showUsers = new ArrayList<>();
                    }
                    for (int i=0; i<jsonArray.length(); i++){
                        // A non-string element throws ClassCastException, which is caught by the
                        // generic handler. Entries added before it remain in the list.
                        showUsers.add((String) jsonArray.get(i));
                    }
                }
            }

            // Follows the same rules as show_users: a text match, reuse of the list, and no change
            // on an empty array.
            if (json.contains("hide_users")){
                JSONArray jsonArray = obj.getJSONArray("hide_users");
                if (jsonArray.length() > 0){
                    if (hideUsers != null){
                        hideUsers.clear();
                    }else {
                        hideUsers = new ArrayList<>();
                    }
                    for (int i=0; i<jsonArray.length(); i++){
                        hideUsers.add((String) jsonArray.get(i));
                    }
                }
            }

            // From here on, each case sets type first. A later exception therefore leaves COLORV
            // or TYPING, not INVALID.
            switch (userAction){
                // This branch uses the strict get methods, so a missing content, type or kind key
                // throws and aborts the parse before any holder is built.
                case videoCode:{
                    type = Type.COLORV;
                    JSONObject content = obj.getJSONObject("content");
                    contentType = content.getString("type");
                    kind = content.getString("kind");
                    if (kind == null) {
                        kind = "未知";
                    }
                    if (content.has("info")) {
                        info = content.getString("info");
                    }
                    // getString cannot return null, so this switch on a String does not hit a null
                    // selector. An unknown type leaves video, material and urlMessage untouched.
                    switch (contentType) {
                        case "custom_video_message":{
                            JSONObject dataObj = content.getJSONObject("data");

                            // Every key is read through the DateFormatter helpers into a fresh
                            // object, and this.video is assigned only after all five setters have
                            // run.
                            Slide video = new Video();
                            video.setIdInServer(DateFormatter.getIntValue(dataObj, "video_id"));
                            video.setLogoPath(DateFormatter.getStringValue(dataObj, "video_logo"));
                            video.setName(DateFormatter.getStringValue(dataObj, "video_name"));
                            video.setRace(DateFormatter.getStringValue(dataObj, "video_race"));
                            video.setLogoUrl(DateFormatter.getStringValue(dataObj, "logo_url"));
                            this.video = video;
                            break;
                        }
                        case "custom_material_message": {
                            JSONObject dataObj = content.getJSONObject("data");

                            Material material = new Material();
                            material.setIdInServer(DateFormatter.getIntValue(dataObj, "material_id"));
                            material.setLogoPath(DateFormatter.getStringValue(dataObj, "material_logo"));
                            material.setName(DateFormatter.getStringValue(dataObj, "material_name"));
                            this.material = material;
                            break;
                        }
                        case "custom_url_message":
                            JSONObject dataObj = content.getJSONObject("data");
                            // getString throws if description or url is absent, so urlMessage is
                            // never assigned for such a payload.
                            String description = dataObj.getString("description");
                            String page = dataObj.getString("url");
                            UrlMessage message = new UrlMessage();
                            // Content and page are copied only when both are non-empty. Otherwise
                            // an empty UrlMessage is still stored in urlMessage.
                            if (StringUtils.isNotEmpty(description) && StringUtils.isNotEmpty(page)) {
                                message.setContent(description);
                                message.setPage(page);
                            }
                            urlMessage = message;
                            break;

                        default:
                            break;
                    }
                }
                    break;
                // The content handling matches videoCode, but only contentType gif builds a Face.
                case faceCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.getJSONObject("content");
                    contentType = content.getString("type");
                    kind = content.getString("kind");
                    if (kind == null) {
                        kind = "未知";
                    }
                    if (content.has("info")) {
                        info = content.getString("info");
                    }
                    if ("gif".equals(contentType)) {
                        // face is assigned before its keys are read. A missing chs, png or gif key
                        // throws midway and leaves a partly filled Face.
                        face = new Face();
                        JSONObject data2 = content.getJSONObject("data");
                        face.setName(data2.getString("chs"));
                        face.setCoverPath(data2.getString("png"));
                        face.setPath(data2.getString("gif"));
                    }
                }
                    break;
                // This branch switches to the opt methods. A missing key yields an empty string, 0
                // or null instead of throwing. An absent content object still throws
                // NullPointerException on the next line, and that is caught by the generic
                // handler.
                case routeCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (kind == null) {
                        kind = "未知";
                    }
                    if (content.has("info")) {
                        info = content.optString("info");
                    }
                    if ("route".equals(contentType)) {
                        JSONObject data2 = content.optJSONObject("data");
                        if (data2 == null) {
                            // Returning here leaves type COLORV with contentType and kind set but
                            // routeInfo null.
                            return;
                        }

                        routeInfo = new RouteInfo();
                        // Only routeCode fills every RouteInfo field. guideCode and dataCode fill
                        // subsets, and the remaining ones stay null or 0.
                        routeInfo.logoUrl = data2.optString("logo_url");
                        routeInfo.desc = data2.optString("desc");
                        routeInfo.route = data2.optJSONObject("route");
                        routeInfo.giftRoute = data2.optJSONObject("gift_route");
                        routeInfo.cardType = data2.optString("card_type");
                        routeInfo.goodsId = data2.optInt("goods_id");
                        routeInfo.groupId = data2.optInt("group_id");
                        routeInfo.homeworkUserId = data2.optInt("homework_user_id");
                        routeInfo.rank = data2.optInt("rank");
                    }
                }
                    break;
                // After setting desc and userListInfo, control runs on into the contactCode
                // branch. That branch rereads contentType and kind from the same content and also
                // builds courseInfo from the same data object.
                case shareTypeCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    desc = content.optString("desc");
                    // optString gives an empty string for a missing key, so a missing or empty
                    // kind both end up as the fallback label.
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject data2 = content.optJSONObject("data");
                    if (data2 != null) {
                        userListInfo = JsonUtils.fromJsonObject(data2, UserListInfo.class);
                    }
                }
                    // 没有 break：继续按 contactCode 的方式解析
                case contactCode: {
                    // When reached by fall-through from shareTypeCode, these steps repeat on the
                    // same content object. kind and contentType come out unchanged, and desc and
                    // userListInfo are kept.
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject data2 = content.optJSONObject("data");
                    if (data2 != null) {
                        courseInfo = JsonUtils.fromJsonObject(data2, CourseInfo.class);
                    }
                }
                    break;
                // Only contentType guide is handled. Its routeInfo carries just desc and route, so
                // logoUrl and the int fields stay null or 0.
                case guideCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (kind == null) {
                        kind = "未知";
                    }
                    if (content.has("info")) {
                        info = content.optString("info");
                    }
                    // optString never returns null, so this switch is safe from a null selector.
                    // An unmatched contentType simply sets no routeInfo.
                    switch (contentType) {
                        case "guide": {
                            JSONObject data2 = content.optJSONObject("data");
                            if (data2 != null) {
                                routeInfo = new RouteInfo();
                                routeInfo.desc = data2.optString("desc");
                                routeInfo.route = data2.optJSONObject("route");
                            }
                        }
                            break;
                    }
                }
                    break;
                // quizInfo is created before the inner switch. An unknown contentType, or an early
                // return for missing data, therefore still leaves an empty QuizMessageInfo in
                // place.
                case quizCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (kind == null) {
                        kind = "未知";
                    }
                    if (content.has("info")) {
                        info = content.optString("info");
                    }
                    quizInfo = new QuizMessageInfo();
                    switch (contentType) {
                        // Each quiz subtype fills exactly one field of quizInfo, so a reader can
                        // tell the subtype by which field is non-null.
                        case "quiz_answer": {
                            JSONObject data2 = content.optJSONObject("data");
                            if (data2 == null) {
                                return;
                            }
                            QuizMessageInfo.UserTipInfo userTipInfo = new QuizMessageInfo.UserTipInfo();
                            userTipInfo.userId = data2.optString("user_id");
                            userTipInfo.userName = data2.optString("user_name");
                            userTipInfo.userColor = data2.optString("user_color");
                            userTipInfo.tag = data2.optString("tag");
                            userTipInfo.tagColor = data2.optString("tag_color");
                            userTipInfo.content = data2.optString("content");
                            userTipInfo.contentColor = data2.optString("content_color");
                            userTipInfo.route = data2.optJSONObject("route");

                            quizInfo.userTip = userTipInfo;
                        }
                            break;
                        case "quiz_end": {
                            JSONObject data2 = content.optJSONObject("data");
                            if (data2 == null) {
                                return;
                            }
                            // quiz_end and quiz_timeout share the QuizInfo shape and the same
                            // keys. They differ only in which quizInfo field receives the object.
                            QuizMessageInfo.QuizInfo q = new QuizMessageInfo.QuizInfo();
                            q.title = data2.optString("title");
                            q.quizTitle = data2.optString("quiz_title");
                            q.quizContent = data2.optString("quiz_content");
                            q.quizAnswer = data2.optString("quiz_answer");
                            q.route = data2.optJSONObject("route");

                            quizInfo.quizEnd = q;
                        }
                            break;
                        case "quiz_timeout": {
                            JSONObject data2 = content.optJSONObject("data");
                            if (data2 == null) {
                                return;
                            }
                            QuizMessageInfo.QuizInfo q = new QuizMessageInfo.QuizInfo();
                            q.title = data2.optString("title");
                            q.quizTitle = data2.optString("quiz_title");
                            q.quizContent = data2.optString("quiz_content");
                            q.quizAnswer = data2.optString("quiz_answer");
                            q.route = data2.optJSONObject("route");

                            quizInfo.quizTimeout = q;
                        }
                            break;
                        case "quiz_end_tip": {
                            JSONObject data2 = content.optJSONObject("data");
                            if (data2 == null) {
                                return;
                            }
                            QuizMessageInfo.TipInfo tipInfo = new QuizMessageInfo.TipInfo();
                            // The JSON keys tip_content and tip_color map onto the shorter content
                            // and color fields.
                            tipInfo.content = data2.optString("tip_content");
                            tipInfo.color = data2.optString("tip_color");
                            tipInfo.route = data2.optJSONObject("route");

                            quizInfo.tip = tipInfo;
                        }
                            break;
                    }
                }
                    break;
                // info is read before the kind fallback, and a missing data object returns with
                // shareInfo still null.
                case shareCode:{
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (content.has("info")) {
                        info = content.optString("info");
                    }
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject data2 = content.optJSONObject("data");
                    if (data2 == null) {
                        return;
                    }
                    shareInfo = JsonUtils.fromJsonObject(data2, ShareInfo.class);
                }
                    break;
                // Same flow as shareCode, but the data object becomes a ProfileInfo.
                case profileCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (content.has("info")) {
                        info = content.optString("info");
                    }
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject data2 = content.optJSONObject("data");
                    if (data2 == null) {
                        return;
                    }
                    profileInfo = JsonUtils.fromJsonObject(data2, ProfileInfo.class);
                }
                    break;
                case videoShareCode:{
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    // Unlike most branches, this one always assigns info, so a missing key gives
                    // an empty string rather than keeping an earlier value.
                    info = content.optString("info");
                    if(TextUtils.isEmpty(kind = content.optString("kind"))){
                        kind = "未知";
                    }
                    // optString on an object value returns its JSON text. JsonUtils.fromJson
                    // therefore receives a string here, and an empty string when data is absent.
                    baseInfo = JsonUtils.fromJson(content.optString("data"), BaseInfo.class);
                }
                    break;
                // This branch reads the top-level data object, not content. share_type, title and
                // desc map to contentType, info and kind, and kind gets no fallback.
                case dataCode:{
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("data");
                    if (content != null){
                        contentType = content.optString("share_type");
                        info = content.optString("title");
                        kind = content.optString("desc");

                        routeInfo = new RouteInfo();
                        // desc is copied to both kind and routeInfo.desc. routeInfo is built only
                        // when the top-level data object exists.
                        routeInfo.logoUrl = content.optString("logo_url");
                        routeInfo.desc = content.optString("desc");
                        routeInfo.route = content.optJSONObject("route");
                    }
                }
                    break;
                // Same flow as liveCode, minus the sender, with the data object becoming a
                // VoteInfo. A missing data object leaves voteInfo null without returning.
                case voteCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject dataObj = content.optJSONObject("data");
                    if (dataObj != null) {
                        voteInfo = JsonUtils.fromJsonObject(dataObj, VoteInfo.class);
                    }
                }
                    break;
                // desc is read before the target check, so it is kept even when kind is blanked
                // below.
                case planCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    desc = content.optString("desc");
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject dataObj = content.optJSONObject("data");
                    if (dataObj != null) {
                        // A target id of -1 leaves the kind fallback as it is.
                        targetUser = JsonUtils.fromJsonObject(dataObj, TargetUser2.class);

                        // 指定了目标用户且不是当前用户时清空 kind
                        if (targetUser.userId != -1
                                && AccountManager.INSTANCE.getUserId() != targetUser.userId) {
                            // For example, with target 42 and signed-in user 7, kind becomes an
                            // empty string and getSummary yields empty text. With target 42 and
                            // signed-in user 42, kind keeps its value.
                            kind = "";
                        }
                    }
                }
                    break;
                // The data and user objects are optional independently, so liveInfo and senderInfo
                // can each be null while the other is set.
                case liveCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject data2 = content.optJSONObject("data");
                    if (data2 != null) {
                        liveInfo = JsonUtils.fromJsonObject(data2, LiveInfo.class);
                    }

                    JSONObject sender = content.optJSONObject("user");
                    if(sender != null){
                        senderInfo = JsonUtils.fromJsonObject(sender, SenderInfo.class);
                    }
                }
                    break;
                // Unlike live and vote, a missing data object returns early, with teamInfo null.
                case inviteCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject data2 = content.optJSONObject("data");
                    if (data2 == null) {
                        return;
                    }
                    teamInfo = JsonUtils.fromJsonObject(data2, TeamInfo.class);
                }
                    break;
                // url, width and height come from content itself, not from data, and stay strings.
                // Only the route is taken from the optional data object.
                case cardCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    imageInfo = new ImageInfo();
                    imageInfo.url = content.optString("url");
                    imageInfo.width = content.optString("width");
                    imageInfo.height = content.optString("height");
                    JSONObject data2 = content.optJSONObject("data");
                    if (data2 != null) {
                        imageInfo.route = data2.optJSONObject("route");
                    }
                }
                    break;
                // This branch fills redPacketInfo with the full set of keys, including
                // background_type and the four left and right image URLs.
                case urlCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject data2 = content.optJSONObject("data");
                    if (data2 == null) {
                        return;
                    }
                    redPacketInfo = new RedPacketInfo();
                    redPacketInfo.redDesc = data2.optString("red_desc");
                    redPacketInfo.statusDesc = data2.optString("status_desc");
                    redPacketInfo.officeTitle = data2.optString("office_title");
                    redPacketInfo.redStatus = data2.optString("red_status");
                    redPacketInfo.code = data2.optString("code");
                    redPacketInfo.backgroundType = data2.optString("background_type");
                    redPacketInfo.leftTouchedUrl = data2.optString("left_touched_url");
                    redPacketInfo.rightTouchedUrl = data2.optString("right_touched_url");
                    redPacketInfo.leftUntouchedUrl = data2.optString("left_untouched_url");
                    redPacketInfo.rightUntouchedUrl = data2.optString("right_untouched_url");
                }
                    break;
                // Only five fields are read here. backgroundType and the four URL fields stay
                // null, whereas the urlCode branch sets them to empty strings when they are
                // missing.
                case redPacketCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject data2 = content.optJSONObject("data");
                    if (data2 == null) {
                        return;
                    }
                    redPacketInfo = new RedPacketInfo();
                    redPacketInfo.redDesc = data2.optString("red_desc");
                    redPacketInfo.statusDesc = data2.optString("status_desc");
                    redPacketInfo.officeTitle = data2.optString("office_title");
                    redPacketInfo.redStatus = data2.optString("red_status");
                    redPacketInfo.code = data2.optString("code");
                }
                    break;
                // Codes 110 and 106 share one branch. Both write sendRedRecord, and state falls
                // back to 0 when the key is missing.
                case record2Code:
                case recordCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject data2 = content.optJSONObject("data");
                    if (data2 == null) {
                        return;
                    }

                    sendRedRecord = new RedRecord();
                    sendRedRecord.sendUserId = data2.optString("send_user_id");
                    sendRedRecord.gainUserId = data2.optString("gain_user_id");
                    sendRedRecord.sendUserName = data2.optString("send_user_name");
                    sendRedRecord.gainUserName = data2.optString("gain_user_name");
                    sendRedRecord.code = data2.optString("code");
                    sendRedRecord.state = data2.optInt("state");
                }
                    break;
                // Code 107 has no named constant. Its branch builds linkCard from data and returns
                // early when data is missing.
                case 107: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject data2 = content.optJSONObject("data");
                    if (data2 == null) {
                        return;
                    }
                    linkCard = new LinkCard();
                    linkCard.title = data2.optString("title");
                    linkCard.logoUrl = data2.optString("logo_url");
                    linkCard.desc = data2.optString("desc");
                    linkCard.bottomDesc = data2.optString("bottom_desc");
                    linkCard.route = data2.optJSONObject("route");
                }
                    break;
                // This branch fills gainRedRecord with only gainUserId, code and state. The sender
                // fields stay null.
                case linkCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject data2 = content.optJSONObject("data");
                    if (data2 == null) {
                        return;
                    }

                    gainRedRecord = new RedRecord();
                    gainRedRecord.gainUserId = data2.optString("gain_user_id");
                    gainRedRecord.code = data2.optString("code");
                    gainRedRecord.state = data2.optInt("state");
                }
                    break;
                // iconRoute is kept as a raw JSONObject. All other UserCard fields are strings
                // from optString.
                case userCardCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject data2 = content.optJSONObject("data");
                    if (data2 == null) {
                        return;
                    }

                    userCard = new UserCard();
                    userCard.userId = data2.optString("user_id");
                    userCard.info = data2.optString("info");
                    userCard.iconUrl = data2.optString("icon_url");
                    userCard.name = data2.optString("name");
                    userCard.iconRoute = data2.optJSONObject("icon_route");
                    userCard.userType = data2.optString("user_type");
                    userCard.contactType = data2.optString("contact_type");
                }
                    break;
                // The sender and recipient ids come from content. The data value is passed to
                // JsonUtils.fromJson as its JSON text, as in videoShareCode.
                case giftCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    fromUserId = content.optString("from_user_id");
                    toUserId = content.optString("to_user_id");
                    if(TextUtils.isEmpty(kind = content.optString("kind")))
                        kind = "未知";
                    String dataObj = content.optString("data");
                    sendGiftMsg = JsonUtils.fromJson(dataObj, IMSendGiftMsg.class);
                }
                    break;
                // The branch starts as TYPING and drops to INVALID when the end-of-input marker
                // arrives. A missing actionParam throws after TYPING is set, so the message stays
                // TYPING.
                case typingCode: {
                    type = Type.TYPING;
                    String actionParam = obj.getString("actionParam");
                    if (actionParam.equals("EIMAMSG_InputStatus_End")){
                        this.type = Type.INVALID;
                    }
                    break;
                }
                // Maps the optional data object to signInfo. A missing data object leaves signInfo
                // null without returning.
                case teamCode:{
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject data2 = content.optJSONObject("data");

                    if (data2 != null) {
                        signInfo = JsonUtils.fromJsonObject(data2, SignInfo.class);
                    }
                }
                    break;
                // Mirrors videoShareCode: info is always assigned, and the data text is passed to
                // JsonUtils.fromJson, here into FaceInfo.
                case userTypeCode:{
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    info = content.optString("info");
                    if(TextUtils.isEmpty(kind = content.optString("kind")))
                        kind = "未知";
                    String dataObj = content.optString("data");
                    faceInfo = JsonUtils.fromJson(dataObj, FaceInfo.class);
                }
                    break;
                // Maps the optional data object to groupInfo. A missing data object leaves
                // groupInfo null without returning.
                case fileCode:{
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                    if (!StringUtils.isNotEmpty(kind)) {
                        kind = "未知";
                    }
                    JSONObject data2 = content.optJSONObject("data");
                    if (data2 != null) {
                        groupInfo = JsonUtils.fromJsonObject(data2, GroupInfo2.class);
                    }
                }
                    break;
                // contentType and kind are set only when a data object exists, and neither gets a
                // fallback. No holder is built. A missing content object throws before the data
                // check.
                case guideDataCode: {
                    type = Type.COLORV;
                    JSONObject content = obj.optJSONObject("content");
                    if (content.optJSONObject("data") == null) {
                        return;
                    }
                    contentType = content.optString("type");
                    kind = content.optString("kind");
                }
                    break;
                // This covers sendGiftCode, 117, 129 and any other value. type stays INVALID,
                // though show_users and hide_users may already be filled.
                default:
                    break;
            }
        } catch (IOException | JSONException e) {
            // The log records a fixed message without the exception. The fields set before the
            // failure are kept.
            Log.e(tag, "parse json error");
        } catch (Exception e) {
            // Catches runtime failures such as NullPointerException from a missing object and
            // ClassCastException from a list element.
            Log.e(tag, "parse json error");
        }
    }

    /**
     * kind is null only if no branch set it, for example after typingCode or the default branch on
     * a fresh instance. In that case kind is stored as a single space, so later calls return that
     * same space.
     */
    @Override
    public SpannableStringBuilder getSummary() {
        if (kind == null) {
            kind = " ";
        }
        return new SpannableStringBuilder(kind);
    }

    /**
     * Empty body, so saving a custom message has no effect.
     */
    @Override
    public void save() {

    }

    /**
     * parseContent reaches INVALID in three ways: a failure before the dispatch, an unhandled
     * userAction, or an end-of-typing signal.
     */
    public enum Type {
        /**
         * 消息类型为输入中.
         */
        TYPING,
        /**
         * 消息类型属于自定义消息体中的一种.
         */
        COLORV,
        /**
         * 自定义消息体中的 {@link #COLORV} 下的，其他无法解析判定
         * {@link #COLORV} 类型的消息。直接将其标记为无效的消息类型
         */
        INVALID
    }

    /**
     * Filled by the userCardCode branch. toString renders the object through JsonUtils.toJson.
     */
    public static class UserCard {
        public String userId;
        public String info;
        public String iconUrl;
        public String name;
        public String userType;
        public String contactType;
        public JSONObject iconRoute;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * width and height keep the payload's text form and are not parsed as numbers.
     */
    public static class ImageInfo {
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
     * Shared by sendRedRecord, with all fields set, and gainRedRecord, with only gainUserId, code
     * and state set. state is 0 when the key is missing.
     */
    public static class RedRecord {
        public String sendUserId;
        public String gainUserId;
        public String sendUserName;
        public String gainUserName;
        public String code;
        public int state;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * The urlCode branch sets all ten fields. The redPacketCode branch sets only the first five,
     * leaving backgroundType and the URLs null.
     */
    public static class RedPacketInfo {
        public String redDesc;
        public String statusDesc;

        public String officeTitle;
        public String redStatus;
        public String code;
        public String backgroundType;

        public String rightTouchedUrl;
        public String leftTouchedUrl;
        public String rightUntouchedUrl;
        public String leftUntouchedUrl;



        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Built only by the userAction 107 branch. route holds the raw JSON object from data.
     */
    public static class LinkCard {
        public String title;
        public String logoUrl;
        public String desc;
        public String bottomDesc;
        public JSONObject route;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * 题目的json的bean
     */
    public static class QuizMessageInfo {
        /**
         * quiz_end_tip 的提示信息
         */
        public TipInfo tip;
        /**
         * quiz_end 消息.
         */
        public QuizInfo quizEnd;
        /**
         * quiz_answer 消息.
         */
        public UserTipInfo userTip;
        /**
         * quiz_timeout 消息.
         */
        public QuizInfo quizTimeout;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }

        /**
         * Its content and color fields are read from the tip_content and tip_color keys.
         */
        public static class TipInfo {
            public String content;
            public JSONObject route;
            public String color;

            @Override
            public String toString() {
                return JsonUtils.toJson(this);
            }
        }

        /**
         * quizEnd and quizTimeout use the same five keys in the same order.
         */
        public static class QuizInfo {
            public String title;
            public String quizTitle;
            public String quizContent;
            public String quizAnswer;
            public JSONObject route;

            @Override
            public String toString() {
                return JsonUtils.toJson(this);
            }
        }

        /**
         * Every string comes from optString, so a missing key gives an empty string rather than
         * null.
         */
        public static class UserTipInfo {
            public String userId;
            public String userName;
            public String userColor;
            public String tag;
            public String tagColor;
            public String content;
            public String contentColor;
            public JSONObject route;

            @Override
            public String toString() {
                return JsonUtils.toJson(this);
            }
        }
    }


    /**
     * The int fields default to 0 when their keys are missing, and only routeCode sets cardType,
     * the int fields and giftRoute.
     */
    public static class RouteInfo {
        public String logoUrl;
        public String desc;
        public JSONObject route;
        public String cardType;
        public int goodsId;
        public int groupId;
        public int homeworkUserId;
        public int rank;
        public JSONObject giftRoute;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Built by the shareTypeCode branch through JsonUtils.fromJsonObject from content.data.
     */
    public static class UserListInfo {
        public List<String> users;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * The planCode branch treats a userId of -1 as "no specific target" and keeps kind in that
     * case.
     */
    public static class TargetUser2 {
        public int userId;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Declares no fields, so none of the data object's values are kept. A reader can only check
     * whether liveInfo is non-null.
     */
    public static class LiveInfo {

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    public static class CourseInfo{

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    public static class TeamInfo{

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Has no fields and no toString override, so printing it uses the default Object form.
     */
    public static class GroupInfo2 {

    }

    public static class SenderInfo {

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    public static class VoteInfo {

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    public static class ProfileInfo {

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    public static class ShareInfo {

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }

    /**
     * Built by the teamCode branch but declares nothing, so only its presence can be checked.
     */
    public static class SignInfo {

    }

    /**
     * Holds the result of JsonUtils.fromJson for videoShareCode and declares no fields to receive
     * values.
     */
    public static class BaseInfo{

    }

    /**
     * Filled by the userTypeCode branch from the data value's JSON text.
     */
    public static class FaceInfo {

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }
}
