/*
 * Gathers the key strings for the app's key-value settings and wraps a few of them in typed
 * getters and setters. Each accessor passes straight to KeyValueStore.INSTANCE with one key, so
 * values persist in that store and nothing is cached in this enum. Public constants serve callers
 * that use the store directly, while private ones are read and written only through the accessors
 * below. Keys are plain strings, so two constants with equal values would share one stored entry.
 */
package cn.galvivo.pgcvideomaker.module_data.constant;

import app.util.KeyValueStore;

/**
 * INS is the single instance and carries no state of its own; every accessor reads or writes the
 * store at call time.
 */
public enum MMKVHelper {
    INS;

    /**
     * The quoted value, not the constant's name, is what gets stored. Renaming a constant keeps
     * old data, but changing its string leaves values saved under the old key unread.
     */
    public static final String SETTING = "settings";
    public static final String COLORV_DOMAIN = "colorv_domain"; //主域名
    public static final String STATS_URL = "stats_url";
    public static final String CDN_URL = "cdn_url";
    public static final String CDN_BJ_URL = "cdn_bj_url";
    public static final String WEB_DOMAIN = "web_domain";
    public static final String REGISTER_VERSION = "register_version";
    /**
     * This key, like encrypt_uri_list and trace_white_event below, is spelled the same as a list
     * field of RealtimeSettingBean.
     */
    public static final String COLORV_DOMAINS = "colorv_domains";
    public static final String CERTIFICATE_PHOTO = "certificate_photo";

    public static final String STATS_INTERVAL = "stats_interval";   //上传统计间隔
    public static final String STATS_COUNT = "stats_count";     //上次请求成功上传数量，分批次上传统计事件

    // 更新
    public static final String UPDATE = "update";
    public static final String UPDATE_INTRO = "update_intro";
    public static final String UPDATE_UPGRADE = "update_upgrade";
    /**
     * Name and stored key differ here: UPDATE_URL is kept under upgrade_url.
     */
    public static final String UPDATE_URL = "upgrade_url";

    public static final String DEVICE_ID = "device_id";

    public static final String H5_JUMP_ROUTE = "h5_jump_route"; //h5（hybrid,H5)页面跳转到rn页面的路由
    public static final String WX_JUMP_ROUTE = "wx_jump_route"; //微信分享h5页面（hybrid,H5)页面跳转到rn页面的路由

    /**
     * Likewise stored as is_request_location, not under a string matching the constant's name.
     */
    public static final String IS_MULTIPLE_REQUEST_LOCATION = "is_request_location"; //定位是否已经请求过一次的标识
    public static final String GET_LOCATION_STATUS = "location_status";

    //DeviceIdentifier
    public static final String DEVICE_OAID = "oaid";
    public static final String DEVICE_IMEI = "imei";
    public static final String OAID_STATUS = "oaid_status";

    public static final String PAGE_DOMAIN = "page_domain";

    public static final String LOGIN_HISTORY = "login_history";

    public static final String ENCRYPT_URI_LIST = "encrypt_uri_list";

    public static final String TRACE_WHITE_EVENT = "trace_white_event";

    public static final String PUBLISH_IN_PROGRESS = "publish_in_progress";

    //开屏页相关
    public static final String OPEN_SCREEN_ETAG = "open_screen_etag";
    public static final String OPEN_SCREEN_PATH = "open_screen_path"; //开屏页视频地址
    public static final String OPEN_SCREEN_ROUTE = "open_screen_route"; //开屏页路由
    public static final String OPEN_SCREEN_TYPE = "open_screen_type"; //开屏页类型
    public static final String OPEN_SCREEN_TIME = "open_screen_time";



    public static final String IS_AGREE_SECRET_POLICY = "is_agree_policy";

    //权限申请
    public static final String HAS_SHOWED_PERMISSION_TIPS = "permission_tip";
    public static final String HAS_REQUEST_NOTIFICATION_PERMISSION = "post_notifications";

    //长辈模式
    public static final String HAS_SHOWED_ELDER_MODE = "has_showed_elder_mode";
    public static final String ELDER_MODE = "elder_mode";

    // 混淆定位次数
    public final static String PERMISSION_IS_CONFUSED_LOCATION = "is_confused_location";
    // 混淆存储次数
    public final static String PERMISSION_IS_CONFUSED_STORAGE = "is_confused_storage";
    // 混淆设备信息次数
    public final static String PERMISSION_IS_CONFUSED_PHONE = "is_confused_phone";
    // 隐私政策
    public final static String PRIVACY_POLICY = "privacy_policy";
    public final static String STAY_ONLINE_TIME = "stay_online_time";
    //上一次安装版本号
    public final static String LAST_VERSION_CODE = "last_version_code";
    // 当前日期
    public final static String CURRENT_DATE = "current_data";
    // h5跳转协议
    public final static String H5_AGREEMENT = "agreement";
    // 记录当天点亮时间
    public final static String CURRENT_TIME = "current_time";


    /**
     *  vendor 的js key
     */
    private static final String VENDOR_ANDROID_JS_KEY = "vendor_android_js_key";
    /**
     * These private keys are used only by the accessors below, so those accessors are the whole
     * read and write surface for them.
     */
    private static final String LOCAL_KEY = "local_key";
    private static final String UPGRADE_KEY = "upgrade_key";
    private static final String INDEX_ANDROID_JS_KEY = "index_android_js_key";
    private static final String VENDOR_MANIFEST_JSON_KEY = "vendor_manifest_json_key";
    private static final String EVVIVO_ASSETS_FILES_COUNT = "evvivo_assets_files_count";

    //bundle相关
    public static final String BUNDLE_ETAG = "bundle_etag";
    public static final String BUNDLE_VERSION = "bundle_version";
    public static final String BUNDLE_URL = "bundle_url";


    /**
     * Read with getLong to match setStayOnlineTime's long write; the value for a key never set
     * comes from KeyValueStore's own default.
     */
    public long getStayOnlineTime() {
        return KeyValueStore.INSTANCE.getLong(STAY_ONLINE_TIME);
    }

    public void setStayOnlineTime(long value) {
        KeyValueStore.INSTANCE.put(STAY_ONLINE_TIME, value);
    }

    /**
     * Boolean flag written by setAgreeSecretPolicy; an unset key yields whatever getBool defaults
     * to.
     */
    public boolean isAgreeSecretPolicy() {
        return KeyValueStore.INSTANCE.getBool(IS_AGREE_SECRET_POLICY);
    }

    public void setAgreeSecretPolicy(boolean isAgree) {
        KeyValueStore.INSTANCE.put(IS_AGREE_SECRET_POLICY, isAgree);
    }

    /**
     * The five string keys below follow one pattern: put stores the given string as is and
     * getString returns it, with unset keys left to the store's default.
     */
    public String getVendorAndroidJsKey() {
        return KeyValueStore.INSTANCE.getString(VENDOR_ANDROID_JS_KEY);
    }

    public void setVendorAndroidJsKey(String value) {
        KeyValueStore.INSTANCE.put(VENDOR_ANDROID_JS_KEY, value);
    }

    public String getIndexAndroidJsKey() {
        return KeyValueStore.INSTANCE.getString(INDEX_ANDROID_JS_KEY);
    }

    public void setIndexAndroidJsKey(String value) {
        KeyValueStore.INSTANCE.put(INDEX_ANDROID_JS_KEY, value);
    }

    public String getVendorManifestJsonKey() {
        return KeyValueStore.INSTANCE.getString(VENDOR_MANIFEST_JSON_KEY);
    }

    public void setVendorManifestJsonKey(String value) {
        KeyValueStore.INSTANCE.put(VENDOR_MANIFEST_JSON_KEY, value);
    }

    public String getLocalKey() {
        return KeyValueStore.INSTANCE.getString(LOCAL_KEY);
    }

    public void setLocalKey(String value) {
        KeyValueStore.INSTANCE.put(LOCAL_KEY, value);
    }

    public String getUpgradeKey() {
        return KeyValueStore.INSTANCE.getString(UPGRADE_KEY);
    }

    public void setUpgradeKey(String value) {
        KeyValueStore.INSTANCE.put(UPGRADE_KEY, value);
    }

    /**
     * Stored count of Evvivo asset files, read back with getInt; the meaning of an unset key
     * depends on KeyValueStore.
     */
    public int getEvvivoAssetsFilesCount() {
        return KeyValueStore.INSTANCE.getInt(EVVIVO_ASSETS_FILES_COUNT);
    }

    /**
     * Written as an int so that getInt reads it back under the same key.
     */
    public void setEvvivoAssetsFilesCount(int value) {
        KeyValueStore.INSTANCE.put(EVVIVO_ASSETS_FILES_COUNT, value);
    }

    /**
     * Getter and setter differ in spelling, Data and Date, yet both use CURRENT_DATE, whose stored
     * string is current_data.
     */
    public String getCurrentData() {
        return KeyValueStore.INSTANCE.getString(CURRENT_DATE);
    }

    public void setCurrentDate(String value) {
        KeyValueStore.INSTANCE.put(CURRENT_DATE, value);
    }


}
