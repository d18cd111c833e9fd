package cn.galvivo.pgcvideomaker.module_auth.auth

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.pgcvideomaker.module_auth.auth.bean.HostAuthRequest
import io.reactivex.Single
import yc.a_2
import yc.o_2

/**
 * The request bean is also the declared payload type of the response, so the server's reply is
 * read into the same six fields.
 */
interface HostAuthService {
    @o_2("/community_user/v2/user/bind_ID_Card")
    fun bindIdCard(@a_2 request: HostAuthRequest): Single<BaseResponse<HostAuthRequest>>
}
