/*
 * Models a user profile that ORMLite stores in the "user" table and that Java serialization can
 * carry because the class is Serializable. Only fields marked @DatabaseField reach the table. The
 * rest, such as ranking, visit, counter and route data, exist only in memory, and many of them are
 * public fields with no accessors. The JSONObject route fields are transient, so Java
 * serialization leaves them out. Several getters replace a null field with a default and keep it,
 * so the first read changes the object's state. toString hands the whole object to JsonUtils for
 * rendering.
 */
package cn.galvivo.module_chat.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

import app.util.JsonUtils;
import app.util.StringUtils;

@DatabaseTable(tableName = "user")
public class User implements Serializable {
    /**
     * Fixed so Java serialization checks against this value instead of one computed from the class
     * shape; changing it makes previously serialized Users unreadable.
     */
    private static final long serialVersionUID = -2716013036753942701L;

    /**
     * Local row key assigned by ORMLite on insert because of generatedId; it is distinct from
     * idInServer, which is what getUserId returns.
     */
    @DatabaseField(canBeNull = false, unique = true, generatedId = true, columnName = "id")
    private Integer id;

    /**
     * Indexed so queries filtering on the server id avoid a full scan; canBeNull=false makes an
     * insert with it unset fail.
     */
    @DatabaseField(canBeNull = false, index = true, columnName = "id_in_server")
    private Integer idInServer;

    @DatabaseField(columnName = "gender")
    private String gender;
    @DatabaseField(columnName = "icon")
    private String icon;

    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "like_count")
    private Integer likeCount;
    @DatabaseField(columnName = "like_videos_count")
    private Integer likeVideosCount;
    @DatabaseField(columnName = "followers_count")
    private Integer followersCount;

    @DatabaseField(columnName = "followings_count")
    private Integer followingsCount;
    @DatabaseField(columnName = " videos_count")
    private Integer videosCount;
    @DatabaseField(columnName = "albums_count")
    private Integer albumsCount;
    @DatabaseField(columnName = "play_count")
    private Integer playCount;
    @DatabaseField(columnName = "atk")
    private String atk;

    /**
     * Starts as an empty string rather than null; getAddress also restores "" if setAddress stored
     * null.
     */
    @DatabaseField(columnName = "address")
    private String address = "";
    @DatabaseField(columnName = "fav_count")
    private Integer favCount;

    @DatabaseField(columnName = "scenes_count")
    private Integer scenesCount;

    @DatabaseField(columnName = "friends_count")
    private Integer friendsCount;

    private String info;

    @DatabaseField(columnName = "age")
    private String age;

    @DatabaseField(columnName = "logo_path")
    private String logoPath;
    @DatabaseField(columnName = "logo_etag")
    private String logoEtag;

    @DatabaseField(columnName = "privileges")
    private String privileges;

    @DatabaseField(columnName = "interest")
    private String interest;

    @DatabaseField(columnName = "open_id")
    private String openId;

    @DatabaseField(columnName = "platform")
    private String platform;

    @DatabaseField(columnName = "vip")
    private String vip;

    @DatabaseField(columnName = "medals")
    private String medals;

    @DatabaseField(columnName = "user_type")
    private Integer userType;

    @DatabaseField(columnName = "vip_remaining")
    private Integer vipRemaining;

    @DatabaseField(columnName = "who_id")
    private Integer whoId;

    private String intimacy;

    private String recommendation;

    private String rank;

    private Integer rankNum;

    @DatabaseField(columnName = "sign")
    private String sign;

    private String score;

    private String seq;

    private String largeUserIcon;

    private String integral;

    private String integralTime;

    /**
     * Defaults to false; getSelected also turns a null passed to setSelected back into false.
     */
    private Boolean selected = false;

    private Integer followState; //关注状态
    private Integer inviteState;//邀请状态
    private Date visitTime;//访问时间

    private String phoneNumber;

    private boolean isDefaultSign;

    private Date applyDate;

    /**
     * Public and also wrapped by getRole/setRole, so reads and writes may come through either
     * path.
     */
    public int role;

    /**
     * Raw map with unchecked key and value types; it is neither transient nor annotated, so it
     * takes part in Java serialization but not in the table.
     */
    public Map<?, ?> route;

    /**
     * Transient, so Java serialization skips these JSONObject routes and a deserialized User has
     * them all null; none of them is a table column either.
     */
    public transient JSONObject followers_route;
    public transient JSONObject followings_route;
    private transient JSONObject mPlay_route;
    private transient JSONObject mVisitor_route;
    public transient JSONObject beans_route;
    public transient JSONObject discount_route;
    public transient JSONObject friends_route;
    private transient JSONObject member_route;
    public transient JSONObject sign_route;

    public float discount_amount;
    public int beans_count;
    public int follow_state;
    private int unread_visitor;
    private int unread_play;
    public int sign_style;
    public boolean inBlackList;
    public int has_signed;
    public int crown;
    public String curLevel;
    public String desc_text;
    public int visitor_total;
    public String storage;
    public int host_level;
    public String wealth_level_icon;//土豪等级图标
    public String wealth_level_icon_live;
    public String wealth_level_bg_url;
    public int new_user_total_task;
    public int new_user_task_done;
    public String task_url;
    public String pendant_path;//头像框地址
    public String summary;
    public String level_head_img_url;
    public String level_top_img_url;
    public int live_manager;
    public boolean live_mute;
    public String icon_url;
    public String vip_remind;

    private boolean richMan;
    private String receive_cm_count;//用户acm数
    public String receive_diamond_count;
    private String send_diamond_count;//用户送出钻石数量

    public boolean bindPhone;//是否绑定
    public boolean need_bind_phone;//是否需要绑定

    /**
     * Nested Serializable types, so a User holding them in these non-transient fields can still be
     * serialized.
     */
    public Popular popular;
    public Tag tag;

    @DatabaseField(columnName = "followed_at")
    private Date followedAt;

    @DatabaseField(columnName = "im_id")
    private String imId;

    @DatabaseField(columnName = "im_pwd")
    private String imPwd;

    /**
     * Separate from followersCount: a primitive, unpersisted counter that reads 0 until set,
     * whereas followersCount is a nullable persisted column.
     */
    private int followers_count_v2;

    public int getFollowers_count_v2() {
        return followers_count_v2;
    }

    public void setFollowers_count_v2(int followers_count_v2) {
        this.followers_count_v2 = followers_count_v2;
    }

    private int followings_count_v2;

    public int getFollowings_count_v2() {
        return followings_count_v2;
    }

    public void setFollowings_count_v2(int followings_count_v2) {
        this.followings_count_v2 = followings_count_v2;
    }

    public void setAtk(String atk) {
        this.atk = atk;
    }

    public void setAddress(String address){
        this.address = address;
    }

    /**
     * Writes applyDate even though the accessor names say PostApplyTime; getPostApplyTime reads
     * the same field.
     */
    public void setPostApplyTime(Date applyDate) {
        this.applyDate = applyDate;
    }

    public Date getPostApplyTime() {
        return applyDate;
    }


    public void setRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }

    public void setIsDefaultSign(boolean isDefaultSign) {
        this.isDefaultSign = isDefaultSign;
    }

    public boolean isDefaultSign() {
        return isDefaultSign;
    }

    /**
     * Backed by receive_cm_count; there is no field called cmCount.
     */
    public String getCmCount() {
        return receive_cm_count;
    }

    public void setCmCount(String number) {
        receive_cm_count = number;
    }

    /**
     * Reads send_diamond_count, the same field setDiamondCount writes; receive_diamond_count is a
     * separate public field with no accessor.
     */
    public String getSendDiamodCount() {
        return send_diamond_count;
    }

    public void setDiamondCount(String number) {
        send_diamond_count = number;
    }

    public boolean isRichMan() {
        return richMan;
    }

    public void setRichMan(boolean richMan) {
        this.richMan = richMan;
    }

    public void parseUser1(JSONObject userObj) {
    }

    /**
     * Normalizes in place: null becomes "0"; otherwise the value is trimmed and written back, and
     * if StringUtils.isEmpty flags the trimmed text it also becomes "0". For example " 2 " is
     * stored and returned as "2", so the first call can change what is later persisted or printed.
     */
    public String getVip() {
        if (vip == null) {
            vip = "0";
        } else {
            vip = vip.trim();
            if (StringUtils.isEmpty(vip)) {
                vip = "0";
            }

        }
        return vip;
    }

    public void setVip(String isVip) {
        this.vip = isVip;
    }

    public void setIntimacy(String intimacy) {
        this.intimacy = intimacy;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getIntimacy() {
        return intimacy;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setInviteState(Integer inviteState) {
        this.inviteState = inviteState;
    }

    public Integer getInviteState() {
        return inviteState;
    }

    public String getAtk() {
        return atk;
    }

    public void setScenesCount(Integer scenesCount) {
        this.scenesCount = scenesCount;
    }

    public Integer getScenesCount() {
        return scenesCount;
    }

    public Integer getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(Integer friendsCount) {
        this.friendsCount = friendsCount;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getLogoEtag() {
        return logoEtag;
    }

    public void setLogoEtag(String logoEtag) {
        this.logoEtag = logoEtag;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Replaces a null followState with 0 and keeps it, so callers never get null here and a
     * setFollowState(null) is undone on the next read.
     */
    public Integer getFollowState() {
        if (followState == null) {
            followState = 0;
        }
        return followState;
    }

    public void setFollowState(Integer isFollow) {
        this.followState = isFollow;
    }

    public Date getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(Date visitTime) {
        this.visitTime = visitTime;
    }

    /**
     * Same write-back pattern: null becomes false and stays false.
     */
    public Boolean getSelected() {
        if (selected == null) {
            selected = false;
        }
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getIntegralTime() {
        return integralTime;
    }

    public void setIntegralTime(String integralTime) {
        this.integralTime = integralTime;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String score) {
        this.integral = score;
    }

    public String getLargeUserIcon() {
        return largeUserIcon;
    }

    public void setLargeUserIcon(String largeUserIcon) {
        this.largeUserIcon = largeUserIcon;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    /**
     * A null rankNum is stored back as 0, so the result can be unboxed without a null check.
     */
    public Integer getRankNum() {
        if (rankNum == null) {
            rankNum = 0;
        }
        return rankNum;
    }

    public void setRankNum(Integer rankNum) {
        this.rankNum = rankNum;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Integer getPlayCount() {
        return playCount;
    }

    public void setPlayCount(Integer playCount) {
        this.playCount = playCount;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdInServer() {
        return idInServer;
    }

    public void setIdInServer(Integer idInServer) {
        this.idInServer = idInServer;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(Integer followersCount) {
        this.followersCount = followersCount;
    }

    public Integer getFollowingsCount() {
        return followingsCount;
    }

    public void setFollowingsCount(Integer followingsCount) {
        this.followingsCount = followingsCount;
    }

    public Integer getVideosCount() {
        return videosCount;
    }

    public void setVideosCount(Integer videosCount) {
        this.videosCount = videosCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Replaces null with "" and keeps it; together with the field's initial "" this getter never
     * yields null.
     */
    public String getAddress() {
        if (address == null) {
            address = "";
        }
        return address;
    }

    /**
     * Same write-back as getAddress: a null sign, whether set directly or loaded from a null
     * column, reads as "".
     */
    public String getSign() {
        if (sign == null) {
            sign = "";
        }
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Returns idInServer, not the local generated id; for example, a row with id 5 and idInServer
     * 1200 yields 1200.
     */
    public Integer getUserId() {
        return idInServer;
    }

    public int getUnread_play() {
        return unread_play;
    }

    public void setUnread_play(int unread_play) {
        this.unread_play = unread_play;
    }

    public int getUnread_visitor() {
        return unread_visitor;
    }

    public void setUnread_visitor(int unread_visitor) {
        this.unread_visitor = unread_visitor;
    }

    /**
     * The private transient routes are exposed under names without the m prefix; whatever is set
     * here is gone after a Java serialization round trip.
     */
    public void setPlay_route(JSONObject play_route) {
        mPlay_route = play_route;
    }

    public JSONObject getPlay_route() {
        return mPlay_route;
    }

    public void setVisitor_route(JSONObject visitor_route) {
        mVisitor_route = visitor_route;
    }

    public JSONObject getVisitor_route() {
        return mVisitor_route;
    }

    /**
     * Delegates rendering entirely to JsonUtils.toJson; what appears in the output depends on that
     * helper, not on this class.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    public void setMember_route(JSONObject member_route) {
        this.member_route = member_route;
    }

    public JSONObject getMember_route() {
        return this.member_route;
    }

    /**
     * Field-only value holders with public members and no behaviour.
     */
    public static class Popular implements Serializable {
        public String count;
        public boolean show;
        public String desc;
    }

    public static class Tag implements Serializable {
        public int id;
        public String text;
        public String text_color;
        public String background_color;
    }
}
