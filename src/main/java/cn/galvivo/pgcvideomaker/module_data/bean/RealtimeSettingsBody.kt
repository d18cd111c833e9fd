package cn.galvivo.pgcvideomaker.module_data.bean

/**
 * evvivo_version defaults to a fixed string; durations start at zero when unset.
 */
class RealtimeSettingsBody(
    var evvivo_version: String = "2.17.5",
    var evvivo_bundle_etag: String = "",
    var day_online_duration: Long = 0,
    var current_online_duration: Long = 0,
    var foreground_online_duration: Long = 0
)
