/*
 * Declares a Retrofit POST that sends an UploadSignatureBody as the request body and returns a
 * Single emitting one BaseResponse of UploadSignatureBean.
 */
package cn.galvivo.upload

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.upload.bean.UploadSignatureBean
import cn.galvivo.upload.bean.UploadSignatureBody
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface UploadSignatureApi {

    //上传签名
    @POST("community_common/upload/signature")
    fun requestUploadSignature(@Body body: UploadSignatureBody):
            Single<BaseResponse<UploadSignatureBean>>
}
