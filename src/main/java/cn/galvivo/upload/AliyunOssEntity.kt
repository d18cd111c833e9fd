package cn.galvivo.upload

import com.google.gson.annotations.SerializedName

/**
 * 用于OSS上传文件的关键实体
 */
data class AliyunOssEntity(
        var bucket: String = "",
        var domain: String = "",
        var expiration: String = "",
        var access_key_secret: String = "",
        var access_key_id: String = "",
        @field:SerializedName("security_token")
        var token: String = ""
)
