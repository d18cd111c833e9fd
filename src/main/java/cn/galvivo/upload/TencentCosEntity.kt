package cn.galvivo.upload

/**
 * 腾讯COS上传密钥
 */
data class TencentCosEntity(var domain: String? = null,
                            var bucket: String = "",
                            var region: String = "",
                            var expiration: Long = 0L,
                            var secret_id: String = "",
                            var secret_key: String = "",
                            var token: String = "",
                            var start_data: Long = 0L)
