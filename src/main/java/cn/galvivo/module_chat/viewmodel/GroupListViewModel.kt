/*
 * Loads one page of groups in a coroutine and reports the outcome as a single ListState on one
 * LiveData: Success for a first page, LoadMore for an extra page, or Error. Observers tell these
 * cases apart by the subclass they receive.
 */
package cn.galvivo.module_chat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.galvivo.module_chat.bean.GroupListBean
import cn.galvivo.module_chat.reposity.GroupListRepository
import kotlinx.coroutines.launch

class GroupListViewModel() : ViewModel() {
    private val repository by lazy {
        GroupListRepository()
    }

    // 定义 LiveData 用于暴露数据
    private val mutableState = MutableLiveData<ListState>()
    val state: LiveData<ListState> = mutableState

    sealed class ListState {
        data class Success(val data: GroupListBean?) : ListState()
        data class LoadMore(val data: GroupListBean?) : ListState()
        data class Error(val exception: Exception) : ListState()
    }

    fun getFriendList(userId: String, kind: String, pageCount: Int, length: Int, isLoadMore: Boolean) {
        viewModelScope.launch {

            try {
                val result = repository.getGroupList(userId, pageCount, length, kind);
                // Only a state of 200 counts as success; any other value becomes an Error carrying
                // the response's msg, and its data is discarded.
                if (result.state == 200) {
                    if (isLoadMore) {
                        mutableState.value = ListState.LoadMore(result.data)
                    } else {
                        mutableState.value = ListState.Success(result.data)
                    }
                } else {
                    mutableState.value = ListState.Error(Exception(result.msg))
                }
            } catch (e: Exception) {
                mutableState.value = ListState.Error(e)
            }

        }
    }
}
