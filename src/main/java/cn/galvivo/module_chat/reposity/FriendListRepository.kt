/*
 * Loads one page of a user's friends from the chat API and returns the result through callbacks
 * instead of a return value.
 */
package cn.galvivo.module_chat.reposity

import android.annotation.SuppressLint
import cn.galvivo.module_chat.bean.UserFriend
import app.util.StringUtils
import api.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.chat.api.ChatApiService

class FriendListRepository : ChatRepository {

    @SuppressLint("CheckResult")
    fun getFriendList(userId: String, pageNo: Int, pageSize: Int, kind: String, callBack: (List<UserFriend>) -> Unit, errorCallBack: (String) -> Unit){
        // The request runs on the IO scheduler and both callbacks run on the Android main thread.
        // Note that kind is passed before the page arguments.
        ApiClient.ApiServiceFactory.create(ChatApiService::class.java).getFriends(userId, kind, pageNo, pageSize).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe({
                // Neither callback runs when data is present but users is null, or when data is
                // null and msg is empty.
                if(it.data != null){
                    it.data?.users?.let {
                        callBack.invoke(it)
                    }

                }else{
                    if(StringUtils.isNotEmpty(it.msg)){
                        errorCallBack.invoke(it.msg)
                    }
                }
        }, {
            errorCallBack.invoke("网络异常")
        })
    }
}
