/*
 * Describes one group or channel together with its nested parts: members, tags, level, activities,
 * videos, an auth tag and styled fund-help lines. Gson fills the fields from JSON by field name,
 * with SerializedName only where the key differs from the Java name. The getters and setters read
 * and write those same fields with no checks and no copies. The two sets of int constants name
 * role codes. Each nested class repeats the pattern of private fields, accessors and a toString
 * that lists its fields.
 */
package cn.galvivo.module_chat.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Group detail as deserialized from JSON; the field names stay in snake_case so they match the
 * JSON keys, so renaming a field breaks the mapping unless a SerializedName annotation is added.
 */
public class GroupDetailBean {

    /**
     * 频道信息
     * ROLE_HOST 直播主播
     * ROLE_MANAGER 群管理
     * ROLE_MEMBER 普通观众
     * ROLE_WATCHER 旁路直播
     */
    public static final int ROLE_HOST = 0;
    /**
     * ROLE_HOST is 0, the same value an int field keeps when Gson finds no key for it, so a
     * missing role cannot be told apart from ROLE_HOST by value alone.
     */
    public static final int ROLE_MANAGER = 1;
    public static final int ROLE_MEMBER = 2;
    public static final int ROLE_WATCHER = 3;

    /**
     * 班级角色
     * CLASS_ROLE_UNGROUP_MEMBER 非组织成员
     * CLASS_ROLE_ASSITANT 助教
     * CLASS_ROLE_LECTURE 讲师
     * CLASS_ROLE_ADMIN 管理员
     * CLASS_ROLE_NORMAL_MEMBER 普通成员
     * CLASS_ROLE_CREATER 班长
     */
    public static final int CLASS_ROLE_UNGROUP_MEMBER = 5;
    /**
     * The class role codes are not contiguous and are declared out of numeric order (5, 17, 18,
     * 19, 10, 30). Compare against the named constants rather than relying on ranges or
     * declaration position.
     */
    public static final int CLASS_ROLE_ASSITANT = 17;
    public static final int CLASS_ROLE_LECTURE = 18;
    public static final int CLASS_ROLE_ADMIN = 19;
    public static final int CLASS_ROLE_NORMAL_MEMBER = 10;
    public static final int CLASS_ROLE_CREATER = 30;


    /**
     * Its accessors are named setJoinedSkipCensor and getJoinedSkipCensor instead of following the
     * field name. Gson maps by field, so the JSON key stays joined_skip_censor, and renaming the
     * field would break that.
     */
    private int joined_skip_censor;
    /**
     * Stays 0 when the key is absent, and 0 matches none of the CLASS_ROLE constants.
     */
    private int class_role;
    private int count;
    private int friend_count;
    /**
     * Kept as the raw string; no date parsing happens in this class.
     */
    private String created_time;
    private String desc;
    private boolean full_flag;
    private String group_id_text;
    /**
     * help_page, class_route, invite_route, feeds_route and every nested route field are untyped
     * maps holding whatever JSON object Gson builds. Under Gson's default settings numbers inside
     * them arrive as Double, so readers must cast the entries accordingly.
     */
    private Map<?, ?> help_page;
    private String im_group_id;
    private String option_text;
    /**
     * Defaults to 0 when absent, which equals ROLE_HOST.
     */
    private int role;
    private String group_fund;
    /**
     * A single object that in turn holds the activity list and its own route.
     */
    private GroupActivityBean group_activities;
    private List<GroupFundHelpBean> group_fund_help;
    /**
     * Read and written through isIsJoined and setIsJoined, while Gson still uses the key
     * is_joined.
     */
    private boolean is_joined;
    /**
     * kind_str, name_desc, feeds_route and feeds_icon are public. name_desc, feeds_route and
     * feeds_icon have no accessors, so callers read those fields directly.
     */
    public String kind_str;
    public String name_desc;
    public Map<?, ?> feeds_route;
    public List<String> feeds_icon;
    /**
     * Null when the JSON has no level_info object, so callers must check before reading progress.
     */
    private LevelInfoBean level_info;
    private Map<?, ?> class_route;
    private String title;
    private List<MembersBean> members;
    private List<TagsBean> tags;
    /**
     * SerializedName routes the newly_tags key here. A tags key and a newly_tags key therefore
     * fill two separate lists, and a JSON key named new_tags is ignored.
     */
    @SerializedName("newly_tags")
    private List<TagsBean> new_tags;//标签


    /**
     * wall_pics and zone_icons are read under their own names. The materials field below is filled
     * from the singular key material.
     */
    private List<String> wall_pics;
    private List<String> zone_icons;

    //频道图集
    @SerializedName("material")
    private List<String> materials;
    //频道视频
    private List<HotVideo> hot_videos;
    //频道logo
    private String logo_url;
    private String group_pendant;

    /**
     * Gson expects a JSON object under this key; an array there makes parsing fail with an
     * exception.
     */
    private GroupTagBean group_auth_groups_info;
    private Map<?, ?> invite_route;
    private String guest_msg;
    /**
     * The mixed-case key is_bind_ID_card must match the JSON exactly, because Gson field matching
     * is case-sensitive. This field is the one left out of toString.
     */
    private boolean is_bind_ID_card;

    /**
     * Stores the value as passed; nothing here limits it to particular codes.
     */
    public void setJoinedSkipCensor(int joinedSkipCensor) {
        joined_skip_censor = joinedSkipCensor;
    }

    public int getJoinedSkipCensor() {
        return joined_skip_censor;
    }

    public String getGroup_fund() {
        return group_fund;
    }

    public String getGroup_pendant() {
        return group_pendant;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored list itself, or null when the key was absent. A caller that modifies it
     * changes this object.
     */
    public List<TagsBean> getTags() {
        return tags;
    }

    /**
     * Backed by the newly_tags key and independent of getTags.
     */
    public List<TagsBean> getNew_tags() {
        return new_tags;
    }

    /**
     * Returns the raw code, which may be 0 or any other number sent; no mapping to the CLASS_ROLE
     * constants happens here.
     */
    public int getClass_role() {
        return class_role;
    }

    public int getCount() {
        return count;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getDesc() {
        return desc;
    }

    public String getGroup_id_text() {
        return group_id_text;
    }

    /**
     * Returns the map instance Gson built, not a copy.
     */
    public Map<?,?> getHelp_page() {
        return help_page;
    }

    public String getIm_group_id() {
        return im_group_id;
    }

    public String getOption_text() {
        return option_text;
    }

    /**
     * Returns the stored code unchanged, 0 when it was missing from the JSON.
     */
    public int getRole() {
        return role;
    }

    public List<GroupFundHelpBean> getGroup_fund_help() {
        return group_fund_help;
    }

    public GroupActivityBean getGroup_activities() {
        return group_activities;
    }

    public String getKind_str() {
        return kind_str;
    }

    public LevelInfoBean getLevel_info() {
        return level_info;
    }

    /**
     * Null when the key was absent; an empty JSON array gives an empty list instead.
     */
    public List<MembersBean> getMembers() {
        return members;
    }

    public Map<?,?> getClass_route() {
        return class_route;
    }

    public List<String> getWall_pics() {
        return wall_pics;
    }

    public List<String> getZone_icons() {
        return zone_icons;
    }

    /**
     * Backed by the JSON key material.
     */
    public List<String> getMaterials() {
        return materials;
    }

    public List<HotVideo> getHot_videos() {
        return hot_videos;
    }

    public GroupTagBean getGroup_auth_groups_info() {
        return group_auth_groups_info;
    }

    public int getFriend_count() {
        return friend_count;
    }

    /**
     * false both when the JSON says false and when the key is missing.
     */
    public boolean isFull_flag() {
        return full_flag;
    }

    public Map<?,?> getInvite_route() {
        return invite_route;
    }

    public String getGuest_msg() {
        return guest_msg;
    }

    public boolean isIs_bind_ID_card() {
        return is_bind_ID_card;
    }

    public boolean isIsJoined() {
        return is_joined;
    }

    /**
     * Setters store values as passed, with no check against the CLASS_ROLE or ROLE constants.
     */
    public void setClass_role(int class_role) {
        this.class_role = class_role;
    }

    public void setClass_route(Map<?,?> class_route) {
        this.class_route = class_route;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGroup_id_text(String group_id_text) {
        this.group_id_text = group_id_text;
    }

    public void setHelp_page(Map<?,?> help_page) {
        this.help_page = help_page;
    }

    public void setIm_group_id(String im_group_id) {
        this.im_group_id = im_group_id;
    }

    public void setOption_text(String option_text) {
        this.option_text = option_text;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setGroup_fund_help(List<GroupFundHelpBean> group_fund_help) {
        this.group_fund_help = group_fund_help;
    }

    public void setGroup_fund(String group_fund) {
        this.group_fund = group_fund;
    }

    public void setGroup_activities(GroupActivityBean group_activities) {
        this.group_activities = group_activities;
    }

    public void setKind_str(String kind_str) {
        this.kind_str = kind_str;
    }

    public void setLevel_info(LevelInfoBean level_info) {
        this.level_info = level_info;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getMembers.
     */
    public void setMembers(List<MembersBean> members) {
        this.members = members;
    }

    public void setTags(List<TagsBean> tags) {
        this.tags = tags;
    }

    /**
     * Writes the same field that Gson fills from newly_tags.
     */
    public void setNew_tags(List<TagsBean> new_tags) {
        this.new_tags = new_tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWall_pics(List<String> wall_pics) {
        this.wall_pics = wall_pics;
    }

    public void setZone_icons(List<String> zone_icons) {
        this.zone_icons = zone_icons;
    }

    public void setMaterials(List<String> materials) {
        this.materials = materials;
    }

    public void setHot_videos(List<HotVideo> hot_videos) {
        this.hot_videos = hot_videos;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public void setGroup_pendant(String group_pendant) {
        this.group_pendant = group_pendant;
    }

    public void setGroup_auth_groups_info(GroupTagBean group_auth_groups_info) {
        this.group_auth_groups_info = group_auth_groups_info;
    }

    public void setFriend_count(int friend_count) {
        this.friend_count = friend_count;
    }

    public void setFull_flag(boolean full_flag) {
        this.full_flag = full_flag;
    }

    public void setInvite_route(Map<?,?> invite_route) {
        this.invite_route = invite_route;
    }

    public void setGuest_msg(String guest_msg) {
        this.guest_msg = guest_msg;
    }

    public void setIs_bind_ID_card(boolean is_bind_ID_card) {
        this.is_bind_ID_card = is_bind_ID_card;
    }

    /**
     * Only changes this object; the ROLE and CLASS_ROLE values are not touched.
     */
    public void setIsJoined(boolean is_joined) {
        this.is_joined = is_joined;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of nearly every field. Nested beans and lists print through their
        // own toString, null values print as null, and is_bind_ID_card is not included.
        return "GroupDetailBean{" +
                "joined_skip_censor=" + joined_skip_censor +
                ", class_role=" + class_role +
                ", count=" + count +
                ", friend_count=" + friend_count +
                ", created_time='" + created_time + '\'' +
                ", desc='" + desc + '\'' +
                ", full_flag=" + full_flag +
                ", group_id_text='" + group_id_text + '\'' +
                ", help_page=" + help_page +
                ", im_group_id='" + im_group_id + '\'' +
                ", option_text='" + option_text + '\'' +
                ", role=" + role +
                ", group_fund='" + group_fund + '\'' +
                ", group_activities=" + group_activities +
                ", group_fund_help=" + group_fund_help +
                ", is_joined=" + is_joined +
                ", kind_str='" + kind_str + '\'' +
                ", name_desc='" + name_desc + '\'' +
                ", feeds_route=" + feeds_route +
                ", feeds_icon=" + feeds_icon +
                ", level_info=" + level_info +
                ", guest_msg='" + guest_msg + '\'' +
                ", class_route=" + class_route +
                ", title='" + title + '\'' +
                ", members=" + members +
                ", tags=" + tags +
                ", new_tags=" + new_tags +
                ", wall_pics=" + wall_pics +
                ", zone_icons=" + zone_icons +
                ", materials=" + materials +
                ", hot_videos=" + hot_videos +
                ", logo_url='" + logo_url + '\'' +
                ", group_pendant='" + group_pendant + '\'' +
                ", group_auth_groups_info=" + group_auth_groups_info +
                ", invite_route=" + invite_route +
                '}';
    }

    /**
     * One tag entry: a description with its color string, a name that also comes in separate head
     * and tail parts, and a route map.
     */
    public static class TagsBean {

        private String desc;

        /**
         * Kept as text; this class does no parsing into a color value.
         */
        private String desc_color;
        private String name;
        private Map<?,?> route;
        /**
         * name_head and name_tail are stored separately from name, and none of the three is
         * derived from the others here.
         */
        private String name_head;
        private String name_tail;

        public String getDesc() {
            return desc;
        }

        public String getDesc_color() {
            return desc_color;
        }

        public String getName() {
            return name;
        }

        public String getName_head() {
            return name_head;
        }

        public String getName_tail() {
            return name_tail;
        }

        public Map<?,?> getRoute() {
            return route;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setDesc_color(String desc_color) {
            this.desc_color = desc_color;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setName_head(String name_head) {
            this.name_head = name_head;
        }

        public void setName_tail(String name_tail) {
            this.name_tail = name_tail;
        }

        public void setRoute(Map<?,?> route) {
            this.route = route;
        }

        @Override
        public String toString() {
            // Prints all six fields, including the route map through its own toString.
            return "TagsBean{" +
                    "desc='" + desc + '\'' +
                    ", desc_color='" + desc_color + '\'' +
                    ", name='" + name + '\'' +
                    ", route=" + route +
                    ", name_head='" + name_head + '\'' +
                    ", name_tail='" + name_tail + '\'' +
                    '}';
        }
    }

    /**
     * One member as listed inside the group detail. Its id is an int here, unlike the String id in
     * GroupMembers.Member.
     */
    public static class MembersBean {

        /**
         * cert_icon_url, icon and icon_url are separate keys stored independently; none of them
         * falls back to another.
         */
        private String cert_icon_url;
        private String icon;
        private String icon_url;
        private int id;
        /**
         * A role code of its own. Nothing in this class ties it to the ROLE or CLASS_ROLE
         * constants of the outer class.
         */
        private int role;
        private String name;
        private String role_text;
        private Map<?,?> route;
        private String signature;
        /**
         * An int here, while GroupMembers.Member keeps vip as a String, so the two member types
         * cannot share parsing of this key.
         */
        private int vip;

        public String getCert_icon_url() {
            return cert_icon_url;
        }

        public String getIcon() {
            return icon;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public int getId() {
            return id;
        }

        public int getRole() {
            return role;
        }

        public String getName() {
            return name;
        }

        public String getRole_text() {
            return role_text;
        }

        public Map<?,?> getRoute() {
            return route;
        }

        public String getSignature() {
            return signature;
        }

        public int getVip() {
            return vip;
        }

        public void setCert_icon_url(String cert_icon_url) {
            this.cert_icon_url = cert_icon_url;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRole_text(String role_text) {
            this.role_text = role_text;
        }

        public void setRoute(Map<?,?> route) {
            this.route = route;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        @Override
        public String toString() {
            // Lists all ten fields in declaration order.
            return "MembersBean{" +
                    "cert_icon_url='" + cert_icon_url + '\'' +
                    ", icon='" + icon + '\'' +
                    ", icon_url='" + icon_url + '\'' +
                    ", id=" + id +
                    ", role=" + role +
                    ", name='" + name + '\'' +
                    ", role_text='" + role_text + '\'' +
                    ", route=" + route +
                    ", signature='" + signature + '\'' +
                    ", vip=" + vip +
                    '}';
        }
    }

    /**
     * Level block: a description, a progress number and a route.
     */
    public static class LevelInfoBean {

        private String desc;
        private Map<?,?> route;
        /**
         * Stored as an int with no bounds check; it stays 0 when absent. A fractional JSON number
         * such as 12.5 makes Gson fail rather than round it.
         */
        private int progress;

        public String getDesc() {
            return desc;
        }

        public Map<?,?> getRoute() {
            return route;
        }

        public int getProgress() {
            return progress;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setRoute(Map<?,?> route) {
            this.route = route;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public String toString() {
            return "LevelInfoBean{" +
                    "desc='" + desc + '\'' +
                    ", progress=" + progress +
                    ", route=" + route +
                    '}';
        }
    }

    /**
     * Pairs the activity list with a route kept under the key more_route.
     */
    public static class GroupActivityBean {

        private Map<?,?> more_route;
        /**
         * Null when absent, so callers must check before iterating.
         */
        private List<ActivityBean> activities;

        public Map<?,?> getMore_route() {
            return more_route;
        }

        public List<ActivityBean> getActivities() {
            return activities;
        }

        public void setMore_route(Map<?,?> more_route) {
            this.more_route = more_route;
        }

        public void setActivities(List<ActivityBean> activities) {
            this.activities = activities;
        }

        @Override
        public String toString() {
            return "GroupActivityBean{" +
                    "more_route=" + more_route +
                    ", activities=" + activities +
                    '}';
        }
    }

    /**
     * One activity entry: two image addresses, a name, a count and a route.
     */
    public static class ActivityBean {

        private String logo_url;
        private String left_icon_url;
        private String name;
        /**
         * Stays 0 when the key is absent, the same as an explicit 0.
         */
        private int count;
        private Map<?,?> route;

        public String getLogo_url() {
            return logo_url;
        }

        public String getLeft_icon_url() {
            return left_icon_url;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public Map<?,?> getRoute() {
            return route;
        }

        public void setLogo_url(String logo_url) {
            this.logo_url = logo_url;
        }

        public void setLeft_icon_url(String left_icon_url) {
            this.left_icon_url = left_icon_url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setRoute(Map<?,?> route) {
            this.route = route;
        }

        @Override
        public String toString() {
            return "ActivityBean{" +
                    "logo_url='" + logo_url + '\'' +
                    ", left_icon_url='" + left_icon_url + '\'' +
                    ", name='" + name + '\'' +
                    ", count=" + count +
                    ", route=" + route +
                    '}';
        }
    }

    /**
     * 频道视频
     */
    public static class HotVideo {
        /**
         * Each video entry holds two image addresses (logo_url and user_icon), an MP4 address, a
         * name and a route, all stored as plain strings with no URL validation.
         */
        private String logo_url;
        private String mp4_url;
        private String user_icon;
        private String name;
        private Map<?,?> route;

        public String getLogo_url() {
            return logo_url;
        }

        public String getMp4_url() {
            return mp4_url;
        }

        public String getName() {
            return name;
        }

        public Map<?,?> getRoute() {
            return route;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public void setLogo_url(String logo_url) {
            this.logo_url = logo_url;
        }

        public void setMp4_url(String mp4_url) {
            this.mp4_url = mp4_url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRoute(Map<?, ?> route) {
            this.route = route;
        }

        public void setUser_icon(String user_icon) {
            this.user_icon = user_icon;
        }

        @Override
        public String toString() {
            // Prints all five fields.
            return "HotVideo{" +
                    "logo_url='" + logo_url + '\'' +
                    ", mp4_url='" + mp4_url + '\'' +
                    ", user_icon='" + user_icon + '\'' +
                    ", name='" + name + '\'' +
                    ", route=" + route +
                    '}';
        }
    }

    /**
     * Auth-group tag: a numeric id, display content and a route.
     */
    public static class GroupTagBean {

        /**
         * An int id that reads 0 when the key is missing.
         */
        private int auth_group_id;
        private String content;
        private Map<?,?> route;

        public int getAuth_group_id() {
            return auth_group_id;
        }

        public String getContent() {
            return content;
        }

        public Map<?,?> getRoute() {
            return route;
        }

        public void setAuth_group_id(int auth_group_id) {
            this.auth_group_id = auth_group_id;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setRoute(Map<?,?> route) {
            this.route = route;
        }

        @Override
        public String toString() {
            return "GroupTagBean{" +
                    "auth_group_id=" + auth_group_id +
                    ", content='" + content + '\'' +
                    ", route=" + route +
                    '}';
        }
    }

    /**
     * One styled text line: color string, content, font number and bold flag.
     */
    public static class GroupFundHelpBean {
        /**
         * color, content and font are public while bold is private, yet all four have getters and
         * setters. Gson sets fields regardless of access, so all four are filled.
         */
        public String color;
        public String content;
        public int font;
        /**
         * An int, not a boolean, so a JSON true or false here fails to parse. It stays 0 when
         * absent.
         */
        private int bold;

        public int getBold() {
            return bold;
        }

        public String getColor() {
            return color;
        }

        public String getContent() {
            return content;
        }

        public int getFont() {
            return font;
        }

        public void setBold(int bold) {
            this.bold = bold;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setFont(int font) {
            this.font = font;
        }

        @Override
        public String toString() {
            // Prints all four style fields.
            return "GroupFundHelpBean{" +
                    "color='" + color + '\'' +
                    ", content='" + content + '\'' +
                    ", font=" + font +
                    ", bold=" + bold +
                    '}';
        }
    }
}
