package cn.galvivo.upload

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.upload.bean.UploadSignatureBean
import cn.galvivo.upload.bean.UploadSignatureBody
import io.reactivex.Single
import yc.a_2
import yc.o_2

/**
 * Upload signature endpoint; the body is sent as the request payload, and the Single emits one
 * wrapped response or an error.
 */
interface UploadSignatureApi {

    //上传签名
    @o_2("community_common/upload/signature")
    fun requestUploadSignature(@a_2 body: UploadSignatureBody):
            Single<BaseResponse<UploadSignatureBean>>
}
