package app.intercept

import android.content.Intent
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import java.nio.charset.Charset
import account.AccountManager
import app.AppContext

class OfflineInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        var content: ByteArray? = null

        try {
            if (response.body() != null) {

                val mediaType = response.body()!!.contentType()
                // bytes() consumes the body, so the response is rebuilt from these bytes below
                // instead of being returned as is.
                content = response.body()!!.bytes()

                val charset = Charset.defaultCharset()
                val s = String(content, charset)
                val jsonObject = JSONObject(s)
                val state = jsonObject.optInt("state")
                // State 40101 shows the offline dialog only while a user is still logged in.
                if (state == 40101 && AccountManager.isLoggedIn) {//被踢
                    try {
                        // By name: the dialog activity (route /offline/offline_activity) sits in the app module.
                        val intent = Intent().setClassName(AppContext.getAppContext(), "cn.galvivo.pgcvideomaker.OfflineDialogActivity")
                        // NEW_TASK is required because the activity is started from the
                        // application context, not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        AppContext.getAppContext().startActivity(intent)
                    } catch (e: Throwable) {
                        // 弹窗失败时忽略
                    }

                }

                val responseBody = ResponseBody.create(mediaType, s)
                return response.newBuilder().body(responseBody).build()
            }
        } catch (e: Exception) {
            // A body that is not a JSON object is handed on as it was read; a body that could not
            // be read sends the request again and returns that second response unchecked.
            if (content != null) {
                return response.newBuilder().body(ResponseBody.create(response.body()!!.contentType(), content)).build()
            }
            return chain.proceed(request)
        }

        return response
    }
}
