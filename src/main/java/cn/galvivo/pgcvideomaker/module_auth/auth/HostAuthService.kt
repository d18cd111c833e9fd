/*
 * Declares a Retrofit POST endpoint that sends a HostAuthRequest as the body and emits one
 * BaseResponse of the same type as a Single.
 */
package cn.galvivo.pgcvideomaker.module_auth.auth

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.pgcvideomaker.module_auth.auth.bean.HostAuthRequest
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface HostAuthService {
    @POST("/community_user/v2/user/bind_ID_Card")
    fun bindIdCard(@Body request: HostAuthRequest): Single<BaseResponse<HostAuthRequest>>
}
