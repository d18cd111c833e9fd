package cn.galvivo.pgcvideomaker.module_data.bean

//设置 body
class SettingsBody(
    var utk: String = "",
    var manufacturer: String = "",
    var imei: String = "",
    var oaid: String = "",
    var os: String = "",
    var os_type: String = "",
    var os_version: String = "1",
    var version: String = "",
    var device_type: String = "",
    var hardware: String = "",
    var vendor_os: String = "",
    var from_src: String = "",

    var main_tabbar: String = "1",
    var screen_width: Int = 0,
    var screen_height: Int = 0,
    var evvivo_version: String = "2.16.2",
    var evvivo_bundle_etag: String = ""
)
