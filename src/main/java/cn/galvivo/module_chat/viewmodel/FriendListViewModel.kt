/*
 * Fetches one page of friends through repository callbacks and sends it to a LiveData: a first
 * page goes to userData, an extra page to loadMoreData, and a failure message to errorMsg.
 */
package cn.galvivo.module_chat.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.galvivo.module_chat.bean.UserFriend
import cn.galvivo.module_chat.reposity.FriendListRepository
import app.util.CollectionUtils

class FriendListViewModel(uploadRepository: FriendListRepository) : ViewModel() {

    private val repository = uploadRepository

    val errorMsg: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val loadMoreData: MutableLiveData<List<UserFriend>> by lazy { MutableLiveData<List<UserFriend>>() }
    val userData: MutableLiveData<List<UserFriend>> by lazy { MutableLiveData<List<UserFriend>>() }

    fun getFriendList(userId: String, kind: String, pageCount: Int, length: Int, isLoadMore: Boolean) {
        repository.getFriendList(userId, pageCount, length, kind, callBack = {
            if (isLoadMore) {
                // If CollectionUtils reports an extra page as empty, it is dropped and
                // loadMoreData observers get no update, while a first page is posted even when it
                // is empty.
                if (CollectionUtils.isCollectionNotEmpty(it)) {
                    loadMoreData.value = it
                }
            } else {
                userData.value = it
            }
        }, errorCallBack = {
            errorMsg.value = it
        })
    }

}
