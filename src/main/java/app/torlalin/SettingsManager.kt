/*
 * Keeps the app's environment flags, active server addresses and one cached SettingsBean, and
 * keeps them in step with KeyValueStore and DomainStore. The bean is built once from stored keys
 * when the object is first used, with fallbacks where a key is blank. Server payloads come in
 * through applySettings or applyRealtimeSettings. These write each changed field to memory and
 * storage, then recompute the addresses through updateDomains or setServers and push them to
 * DomainStore. setEnvironment picks dev, beta or release fallbacks and stores the resulting
 * addresses under the same keys the bean is read from.
 */
package app.torlalin

import android.content.Context
import android.text.TextUtils
import api.ApiClient
import app.api.DomainStore
import app.download.TimestampHolder
import app.network.ServerTimeStore
import app.stat.StatManager
import app.util.EncryptUriStore
import app.util.JsonUtils
import app.util.KeyValueStore
import app.util.Logger
import app.util.StringUtils
import cn.galvivo.pgcvideomaker.module_data.bean.EvvivoConfig
import cn.galvivo.pgcvideomaker.module_data.bean.PromotionPage
import cn.galvivo.pgcvideomaker.module_data.bean.RealtimeSettingBean
import cn.galvivo.pgcvideomaker.module_data.bean.SettingsBean
import cn.galvivo.pgcvideomaker.module_data.bean.Stats
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper
import com.blankj.utilcode.util.CollectionUtils
import org.json.JSONObject
import java.io.File

/*
 * 配置环境
 * 1. dev, release, beta环境的切换
 *
 * 动态配置
 * 1. 用服务器下发的配置更新设置和服务域名
 */

object SettingsManager {
    // 测试环境
    var isDev: Boolean = false
    /**
     * For the back server, updateDomains checks isDev before isBeta, so dev wins when both are
     * set. For the web and page servers, either flag selects the same fallback.
     */
    var isBeta: Boolean = false
    /**
     * Empty until updateDomains or setServers runs. It is read through getBackServer and also
     * forms the prefix of the stats token set in updateDomains.
     */
    private var backServer: String = ""
    private var webServer: String = ""
    /**
     * Set only by updateDomains, from page_domain or an environment fallback. Unlike the other
     * servers, it is never passed to DomainStore.
     */
    var pageServer: String = ""
    var cdnServer: String = ""

    /**
     * setEnvironment switches this on the dev flag alone, so the beta environment keeps the
     * release value.
     */
    private var sdkAppId: Int = 1400029150

    /**
     * Declared before settings on purpose. Property initializers run in order, so readSettings can
     * read this list when it falls back to it.
     */
    private var defaultDomains: Array<String> = arrayOf("https://api.media-one.example")

    /**
     * Filled from KeyValueStore while the object initializes. It is then changed in place by the
     * apply methods, so the instance handed out by getSettings always shows the latest values.
     */
    private var settings: SettingsBean = readSettings()

    /**
     * Each field comes from its own stored key. Most keys match the field names, but the promotion
     * page uses open_screen_* keys and the location flag uses is_request_location.
     */
    private fun readSettings() = SettingsBean().also {
        it.is_multiple_request_location = KeyValueStore.getBool("is_request_location")
        it.cdn_url = KeyValueStore.getString("cdn_url")
        it.cdn_bj_url = KeyValueStore.getString("cdn_bj_url")
        it.colorv_domain = KeyValueStore.getString("colorv_domain")
        var colorvDomains = KeyValueStore.getString("colorv_domains")
        // When nothing is stored, the default list is serialized to JSON, so the same
        // jsonStringToList call handles both cases.
        if (TextUtils.isEmpty(colorvDomains)) {
            colorvDomains = JsonUtils.toJson(defaultDomains)
        }
        it.colorv_domains = JsonUtils.jsonStringToList(colorvDomains)
        val traceWhiteEvents = KeyValueStore.getString("trace_white_event")
        it.trace_white_event = JsonUtils.jsonStringToList(traceWhiteEvents)
        it.colorv_stats_domain = KeyValueStore.getString("colorv_stats_domain")
        it.page_domain = KeyValueStore.getString("page_domain")
        it.promotion_page = PromotionPage().also { promotion_page ->
            promotion_page.path = KeyValueStore.getString("open_screen_path")
            promotion_page.etag = KeyValueStore.getString("open_screen_etag")
            // The route is parsed only when the stored text is non-empty, because JSONObject
            // throws on an empty string. Without stored text, the route is an empty JSONObject
            // rather than null.
            if (!TextUtils.isEmpty(KeyValueStore.getString("open_screen_route"))) {
                promotion_page.route =
                    JSONObject(KeyValueStore.getString("open_screen_route"))
            } else {
                promotion_page.route = JSONObject()
            }
            promotion_page.type = KeyValueStore.getString("open_screen_type")
            promotion_page.time = KeyValueStore.getInt("open_screen_time")
        }
        it.login_history = KeyValueStore.getInt("login_history")
        // The agreement and privacy links fall back to fixed portal pages until a server value has
        // been stored.
        it.agreement = KeyValueStore.getStringOrDefault(
            "agreement",
            "https://portal.media-three.example/qun/agreement_user_protocol"
        )
        it.privacy_policy = KeyValueStore.getStringOrDefault(
            "privacy_policy",
            "https://portal.media-three.example/qun/agreement_privacy_policy"
        )
        it.certificate_photo = KeyValueStore.getStringOrDefault("certificate_photo", "")
        it.evvivo_config = EvvivoConfig().also { evvivoConfig ->
            evvivoConfig.bundle_etag = KeyValueStore.getString("bundle_etag")
            evvivoConfig.bundle_url = KeyValueStore.getString("bundle_url")
            evvivoConfig.bundle_version = KeyValueStore.getString("bundle_version")
        }
        // 加密的URI
        it.encrypt_uri_list =
            JsonUtils.jsonStringToList(KeyValueStore.getString("encrypt_uri_list"))
        // Seeds EncryptUriStore at startup from the stored list, so it is filled before any server
        // settings arrive. applySettings seeds it again when the list changes.
        EncryptUriStore.save(it.encrypt_uri_list!!)
        // 统计默认参数
        it.stats = Stats().apply {
            // When no value is stored, the stats defaults are taken from StatManager's current
            // values. The three blocks all fill the same Stats object.
            count =
                KeyValueStore.getIntOrDefault("stats_count", StatManager.getMaxCacheCount())
        }
        it.stats?.apply {
            interval =
                KeyValueStore.getIntOrDefault("stats_interval", StatManager.getSessionInterval())
        }
        it.stats?.apply {
            url =
                KeyValueStore.getStringOrDefault("stats_url", StatManager.getStatUrlPrefix())
        }
        // Stored in seconds. The default is the current time in seconds, which makes the value
        // passed to reportLaunchDuration near zero on a first run.
        it.current_time = KeyValueStore.getLongOrDefault("current_time", System.currentTimeMillis() / 1000)
    }

    /**
     * An empty argument leaves both the field and DomainStore as they were. pageServer is not
     * touched here, and DomainStore is written without the equality check that updateDomains
     * makes.
     */
    fun setServers(backServer: String, webServer: String, cdnUrl: String) {
        // 后台服务器
        if (StringUtils.isNotEmpty(backServer)) {
            this.backServer = backServer
            // 为后台服务器设置
            DomainStore.setColorvDomain(backServer)
        }
        // web服务器
        if (StringUtils.isNotEmpty(webServer)) {
            this.webServer = webServer
            DomainStore.setWebDomain(webServer)
        }
        // CDN
        if (StringUtils.isNotEmpty(cdnUrl)) {
            this.cdnServer = cdnUrl
            DomainStore.setCdnUrl(cdnUrl)
        }
    }

    // 获取素材目录
    fun getAssetsDir(context: Context): String {
        // Returns an empty string when getExternalFilesDir gives null (external storage
        // unavailable) or the directory does not exist. Callers must handle that empty result.
        var rootPath = ""
        var dir = context.getExternalFilesDir("assets")
        if (dir != null && dir.exists()) {
            rootPath = dir.absolutePath
        }
        return rootPath
    }

    fun getBackServer(): String {
        return backServer
    }

    fun getSettings(): SettingsBean {
        return settings
    }

    fun getSdkAppId(): Int {
        return sdkAppId
    }

    fun getWebServer(): String {
        return webServer
    }

    /**
     * Each of six fields is replaced only when the incoming value is non-empty and different. The
     * changed flag gathers all of them so setServers and ApiClient.refresh run at most once per
     * call, not once per field.
     */
    fun applyRealtimeSettings(realtimeSettingBean: RealtimeSettingBean) {
        var changed = false
        val serverTime = realtimeSettingBean.server_time
        // The offset is the local clock minus server_time. For example, a local 1000500 and a
        // server_time of 1000000 give 500. ServerTimeStore and TimestampHolder both get the same
        // pair of values.
        val offsetTime = System.currentTimeMillis() - serverTime
        ServerTimeStore.serverBase = serverTime
        ServerTimeStore.elapsedBase = offsetTime
        TimestampHolder.endTime = serverTime
        TimestampHolder.startTime = offsetTime
        val colorv_domain = realtimeSettingBean.colorv_domain
        if (!TextUtils.isEmpty(colorv_domain) && colorv_domain != settings.colorv_domain) {
            settings.colorv_domain = colorv_domain
            KeyValueStore.put("colorv_domain", settings.colorv_domain)
            changed = true
        }
        val web_domain = realtimeSettingBean.web_domain
        if (!TextUtils.isEmpty(web_domain) && web_domain != settings.web_domain) {
            settings.web_domain = web_domain
            KeyValueStore.put("web_domain", settings.web_domain)
            changed = true
        }
        val colorv_domains = realtimeSettingBean.colorv_domains
        // isEqualCollection ignores order and counts repeats. For example, [a, b] and [b, a] count
        // as equal, so the list is neither rewritten nor flagged as changed.
        if (!CollectionUtils.isEmpty(colorv_domains)
            && !CollectionUtils.isEqualCollection(colorv_domains, settings.colorv_domains)
        ) {
            settings.colorv_domains = colorv_domains
            KeyValueStore.put("colorv_domains", JsonUtils.toJson(settings.colorv_domains))
            changed = true
        }
        val trace_white_event = realtimeSettingBean.trace_white_event
        if (!CollectionUtils.isEmpty(trace_white_event)
            && !CollectionUtils.isEqualCollection(trace_white_event, settings.trace_white_event)
        ) {
            settings.trace_white_event = trace_white_event
            KeyValueStore.put("trace_white_event", JsonUtils.toJson(settings.trace_white_event))
            changed = true
        }
        val cdn_url = realtimeSettingBean.cdn_url
        if (!TextUtils.isEmpty(cdn_url) && cdn_url != settings.cdn_url) {
            settings.cdn_url = cdn_url
            KeyValueStore.put("cdn_url", settings.cdn_url)
            changed = true
        }
        val cdn_bj_url: String? = realtimeSettingBean.cdn_bj_url
        // TextUtils.isEmpty is true for null, so cdn_bj_url is non-null when the !! runs.
        if (!TextUtils.isEmpty(cdn_bj_url) && cdn_bj_url != settings.cdn_bj_url) {
            settings.cdn_bj_url = cdn_bj_url!!
            KeyValueStore.put("cdn_bj_url", settings.cdn_bj_url)
            changed = true
        }
        if (changed) {
            // setServers gets the current values from settings, including fields this call left
            // unchanged. Its empty-value checks then keep the existing servers for any blank
            // field.
            setServers(settings.colorv_domain!!, settings.web_domain!!, settings.cdn_url!!)
            ApiClient.refresh() // 刷新接口服务
        }
        // The log reads the stored key back and falls back to the in-memory value, so it shows
        // what a later readSettings would load.
        Logger.logWithTag("RealtimeSettingTask", "colorv_domain: " + KeyValueStore.getStringOrDefault("colorv_domain", settings.colorv_domain))
        var _colorv_domains = JsonUtils.toJson(settings.colorv_domains)
        Logger.logWithTag("RealtimeSettingTask", "colorv_domains: " + KeyValueStore.getStringOrDefault("colorv_domains", _colorv_domains))
    }

    /**
     * Each address prefers the value in settings and uses an environment fallback only when that
     * value is empty. So setEnvironment has no effect on any address that settings already holds.
     */
    fun updateDomains() {
        val domain =
            if (StringUtils.isNotEmpty(settings.colorv_domain)) settings.colorv_domain!! else if (isDev) "https://api-dev.media-two.example" else if (isBeta) "https://api-beta.media-two.example" else "https://api.media-two.example"
        backServer = domain
        // The stats token comes from the back server. In applySettings, a changed stats.url is
        // applied after this call and therefore replaces it.
        StatManager.setToken("$backServer/community/stats")
        // web服务器
        webServer = if (StringUtils.isNotEmpty(settings.web_domain)) settings.web_domain!! else {
            // `or` on Booleans evaluates both sides, but that only matters for side effects, and
            // these are plain fields.
            if (isDev or isBeta) "https://portal.media-three.example/qun-dev" else "https://portal.media-three.example/qun"
        }
        pageServer = if (StringUtils.isNotEmpty(settings.page_domain)) settings.page_domain!! else {
            if (isDev or isBeta) "https://portal.media-four.example/qun-dev" else "https://portal.media-four.example/qun"
        }
        // The CDN fallback is the same in every environment.
        cdnServer =
            if (StringUtils.isNotEmpty(settings.cdn_url)) settings.cdn_url!! else "http://cdn-app.media-three.example"

        // DomainStore is written only when its value differs, so repeated calls with the same
        // settings leave it alone.
        if (DomainStore.getColorvDomain() != backServer) {
            DomainStore.setColorvDomain(backServer)
        }
        if (DomainStore.getWebDomain() != webServer) {
            DomainStore.setWebDomain(webServer)
        }
        if (DomainStore.getCdnUrl() != cdnServer) {
            DomainStore.setCdnUrl(cdnServer)
        }
    }

    // 应用设置
    fun applySettings(data: SettingsBean) {
        // Uses the same time-base formula as applyRealtimeSettings, but leaves TimestampHolder
        // unchanged.
        ServerTimeStore.serverBase = data.server_time
        ServerTimeStore.elapsedBase = System.currentTimeMillis() - data.server_time
        // Boolean and int fields are copied whenever they differ. String fields also need a
        // non-empty incoming value, so a blank server string never wipes a stored domain.
        if (settings.is_multiple_request_location != data.is_multiple_request_location) {
            settings.is_multiple_request_location = data.is_multiple_request_location
            KeyValueStore.put("is_request_location", data.is_multiple_request_location)
        }
        if (settings.cdn_bj_url != data.cdn_bj_url && !TextUtils.isEmpty(data.cdn_bj_url)) {
            settings.cdn_bj_url = data.cdn_bj_url
            KeyValueStore.put("cdn_bj_url", data.cdn_bj_url)
        }
        if (settings.cdn_url != data.cdn_url && !TextUtils.isEmpty(data.cdn_url)) {
            settings.cdn_url = data.cdn_url
            KeyValueStore.put("cdn_url", data.cdn_url)
        }
        if (settings.colorv_domain != data.colorv_domain && !TextUtils.isEmpty(data.colorv_domain)) {
            settings.colorv_domain = data.colorv_domain
            KeyValueStore.put("colorv_domain", data.colorv_domain)
        }
        if (settings.page_domain != data.page_domain && !TextUtils.isEmpty(data.page_domain)) {
            settings.page_domain = data.page_domain
            KeyValueStore.put("page_domain", data.page_domain)
        }
        // Only a non-null incoming list is required, so an empty list replaces a stored one.
        // EncryptUriStore is then seeded again to match.
        if (data.encrypt_uri_list != null && !CollectionUtils.isEqualCollection(
                data.encrypt_uri_list,
                settings.encrypt_uri_list
            )
        ) {
            settings.encrypt_uri_list = data.encrypt_uri_list
            val json = JsonUtils.toJson(data.encrypt_uri_list)
            KeyValueStore.put("encrypt_uri_list", json ?: "")
            EncryptUriStore.save(data.encrypt_uri_list!!)
        }
        // The list must be non-empty and serialize to non-empty JSON before memory and storage are
        // updated together.
        if ((data.colorv_domains != null && data.colorv_domains!!.isNotEmpty()) && !CollectionUtils.isEqualCollection(
                data.colorv_domains,
                settings.colorv_domains
            )
        ) {
            val json = JsonUtils.toJson(data.colorv_domains)
            if (!TextUtils.isEmpty(json)) {
                settings.colorv_domains = data.colorv_domains
                KeyValueStore.put("colorv_domains", json)
            }
        }
        if (!CollectionUtils.isEmpty(data.trace_white_event) && !CollectionUtils.isEqualCollection(
                data.trace_white_event,
                settings.trace_white_event
            )
        ) {
            val json = JsonUtils.toJson(data.trace_white_event)
            if (!TextUtils.isEmpty(json)) {
                settings.trace_white_event = data.trace_white_event
                KeyValueStore.put("trace_white_event", json)
            }
        }
        if (settings.colorv_stats_domain != data.colorv_stats_domain && !TextUtils.isEmpty(data.colorv_stats_domain)) {
            settings.colorv_stats_domain = data.colorv_stats_domain
            KeyValueStore.put("colorv_stats_domain", data.colorv_stats_domain)
        }

        // Promotion fields are merged one by one. A blank incoming etag, path, route or type keeps
        // the stored one, while time is copied whenever it differs, zero included.
        if (data.promotion_page != null) {
            if (settings.promotion_page!!.etag != data.promotion_page!!.etag && !TextUtils.isEmpty(
                    data.promotion_page!!.etag
                )
            ) {
                settings.promotion_page!!.etag = data.promotion_page!!.etag
                KeyValueStore.put("open_screen_etag", data.promotion_page!!.etag)
            }
            if (settings.promotion_page!!.path != data.promotion_page!!.path && !TextUtils.isEmpty(
                    data.promotion_page!!.path
                )
            ) {
                settings.promotion_page!!.path = data.promotion_page!!.path
                KeyValueStore.put("open_screen_path", data.promotion_page!!.path)
            }
            // Routes are compared by their serialized JSON text, not by content.
            if (settings.promotion_page!!.route.toString() != data.promotion_page!!.route.toString() && !TextUtils.isEmpty(
                    data.promotion_page!!.route.toString()
                )
            ) {
                settings.promotion_page!!.route = data.promotion_page!!.route
                KeyValueStore.put(
                    "open_screen_route",
                    data.promotion_page!!.route.toString()
                )
            }
            if (settings.promotion_page!!.type != data.promotion_page!!.type && !TextUtils.isEmpty(
                    data.promotion_page!!.type
                )
            ) {
                settings.promotion_page!!.type = data.promotion_page!!.type
                KeyValueStore.put("open_screen_type", data.promotion_page!!.type)
            }
            if (settings.promotion_page!!.time != data.promotion_page!!.time) {
                settings.promotion_page!!.time = data.promotion_page!!.time
                KeyValueStore.put("open_screen_time", data.promotion_page!!.time)
            }
        }
        if (settings.web_domain != data.web_domain && !TextUtils.isEmpty(data.web_domain)) {
            settings.web_domain = data.web_domain
            KeyValueStore.put("web_domain", data.web_domain)
        }
        if (settings.login_history != data.login_history) {
            settings.login_history = data.login_history
            KeyValueStore.put("login_history", data.login_history)
        }
        // Unlike the domain fields, agreement, privacy_policy and certificate_photo have no empty
        // check, so any differing incoming value is stored, including an empty one.
        if (settings.agreement != data.agreement) {
            settings.agreement = data.agreement
            KeyValueStore.put("agreement", data.agreement)
        }
        if (settings.privacy_policy != data.privacy_policy) {
            settings.privacy_policy = data.privacy_policy
            KeyValueStore.put("privacy_policy", data.privacy_policy)
        }
        if (settings.certificate_photo != data.certificate_photo) {
            settings.certificate_photo = data.certificate_photo
            KeyValueStore.put("certificate_photo", data.certificate_photo)
        }

        // The incoming bundle etag is compared with MMKVHelper's local key, not with
        // settings.evvivo_config. Any difference starts a download of the bundle URL.
        if (data.evvivo_config != null && !TextUtils.equals(
                data.evvivo_config!!.bundle_etag,
                MMKVHelper.INS.getLocalKey()
            )
        ) {
            EvvivoUpdater.downloadEvvivoZip(
                data.evvivo_config!!.bundle_url,
                data.evvivo_config!!.bundle_etag
            )
        }
        // Runs after all domain fields are merged, so the addresses use this payload's values. It
        // runs before the stats block so a new stats url can replace the token derived here.
        updateDomains()
        // The stats fields are applied only when both sides have a Stats object. Each change goes
        // to StatManager at once and is stored for the next readSettings.
        if (settings.stats != null && data.stats != null) {
            if (settings.stats!!.count != data.stats!!.count) {
                settings.stats!!.count = data.stats!!.count
                StatManager.setMaxCacheCount(data.stats!!.count)
                KeyValueStore.put("stats_count", data.stats!!.count)
            }
            if (settings.stats!!.interval != data.stats!!.interval) {
                settings.stats!!.interval = data.stats!!.interval
                StatManager.setSessionInterval(data.stats!!.interval)
                KeyValueStore.put("stats_interval", data.stats!!.interval)
            }
            if (settings.stats!!.url != data.stats!!.url && !TextUtils.isEmpty(data.stats!!.url)) {
                settings.stats!!.url = data.stats!!.url
                StatManager.setToken(data.stats!!.url)
                KeyValueStore.put("stats_url", data.stats!!.url)
            }
        }

        if (settings.current_time != data.current_time ) {
            settings.current_time = data.current_time
            KeyValueStore.put("current_time", settings.current_time)
        }

        // The value passed is the stored current_time minus the present time, both in seconds. For
        // example, current_time 1000 and a present time of 1003 give -3.
        StatManager.reportLaunchDuration(settings.current_time - System.currentTimeMillis() / 1000)
    }

    /**
     * The addresses are computed first and then stored under the keys applySettings and
     * readSettings use. The in-memory settings fields are not changed by this step.
     */
    fun setEnvironment(dev: Boolean, beta: Boolean) {
        isDev = dev
        isBeta = beta
        // The sdkAppId depends only on the dev flag.
        sdkAppId = if (dev) 1400636320 else 1400029150
        updateDomains()
        KeyValueStore.put("colorv_domain", backServer)
        KeyValueStore.put("web_domain", webServer)
        KeyValueStore.put("page_domain", pageServer)
        KeyValueStore.put("cdn_url", cdnServer)
    }
}
