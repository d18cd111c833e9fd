package cn.galvivo.upload

import e8.c_2

/**
 * 用于OSS上传文件的关键实体
 */
data class AliyunOssEntity(
        var bucket: String = "",
        var domain: String = "",
        var expiration: String = "",
        var access_key_secret: String = "",
        var access_key_id: String = "",
        @field:c_2("security_token")
        var token: String = ""
)
