/*
 * Holds a settings record whose fields all have defaults, so an instance can be built with no
 * arguments and then filled in field by field.
 */
package cn.galvivo.pgcvideomaker.module_data.bean

data class SettingsBean(

    var cdn_bj_url: String = "",

    var cdn_url: String = "",

    var colorv_domain: String = "",

    @Volatile
    var colorv_domains: List<String> = emptyList(),

    var colorv_stats_domain: String = "",

    var page_domain: String = "",

    var promotion_page: PromotionPage? = null,

    var search_domain: String = "",

    var top_pages: List<String> = emptyList(),

    var web_domain: String = "",

    var login_history: Int = 0,

    var agreement: String = "",

    var privacy_policy: String = "",

    var certificate_photo: String = "",

    var is_multiple_request_location: Boolean = false,

    var evvivo_config: EvvivoConfig? = null,

    var oaid_cert_pem_config: OaidConfig? = null,

    @Volatile
    var encrypt_uri_list: List<String>? = null,

    @Volatile
    var trace_white_event: List<String> = emptyList(),

    var stats: Stats? = null,

    var current_time: Long = 0L,

    var server_time: Long = 0L
)
