/*
 * Runs group-member repository calls in coroutines tied to the ViewModel's lifetime and publishes
 * the results through LiveData for observers. Fetching routes the member list to `members` or
 * `moreMembers`, and muted-member searches fill `searchResults`. Remove and mute calls show the
 * server's message as a toast when the state is not 200. Each method catches and discards
 * exceptions, so a failed call leaves every LiveData as it was.
 */
package cn.galvivo.module_chat.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.galvivo.module_chat.bean.Member
import cn.galvivo.module_chat.bean.MuteMember
import cn.galvivo.module_chat.bean.RemoveMember
import cn.galvivo.module_chat.bean.UserMuteBean
import cn.galvivo.module_chat.reposity.GroupMemberRepository
import kotlinx.coroutines.launch
import util.ToastUtils2

class GroupMemberViewModel(private val groupMemberRepository: GroupMemberRepository) : ViewModel() {

    val members = MutableLiveData<List<Member>>()
    val searchResults = MutableLiveData<List<UserMuteBean>>()
    val moreMembers = MutableLiveData<List<Member>>()

    /**
     * Both modes send the same request; `loadMore` only picks which LiveData receives the list.
     * Nothing is posted unless the state is 200 and data is non-null, so observers keep their
     * previous value.
     */
    fun getGroupMember(groupId: String, loadMore: Boolean = false) {
        viewModelScope.launch {
            try {
                val response = groupMemberRepository.getGroupMember(groupId)
                if (response.state == 200 && response.data != null) {
                    if (loadMore) {
                        // viewModelScope runs on the main dispatcher, so assigning `value`
                        // directly is allowed here.
                        moreMembers.value = response.data?.members
                    } else {
                        // `toList()` posts a copy, unlike the load-more branch, which posts the
                        // returned list itself.
                        members.value = response.data?.members?.toList()
                    }
                }
            } catch (ex: Exception) {
            }
        }
    }

    fun removeGroupMember(member: RemoveMember){
        viewModelScope.launch {
            try {
                val response = groupMemberRepository.removeMember(member)
                if (response.state != 200){
                    ToastUtils2.showShort(response.msg)
                }
            } catch (ex: Exception) {
            }
        }
    }

    fun removeGroupMuteMember(member: MuteMember){
        viewModelScope.launch {
            try {
                val response = groupMemberRepository.unmuteMember(member)
                response.state
            } catch (ex: Exception) {
            }
        }
    }

    fun setGroupMuteMember(member: MuteMember){
        viewModelScope.launch {
            try {
                val response = groupMemberRepository.muteMember(member)
                if (response.state != 200){
                    ToastUtils2.showShort(response.msg)
                }
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * A 200 response with null data leaves the earlier results in place, while any other state
     * shows the server message.
     */
    fun searchMuteMember(groupId:String, place: String = "") {
        viewModelScope.launch {
            try {
                val response = groupMemberRepository.searchMutedMembers(groupId, place)
                if (response.state == 200){
                    if (response.data != null){
                        searchResults.value = response.data?.list
                    }
                }else{
                    ToastUtils2.showShort(response.msg)
                }
            } catch (ex: Exception) {
            }
        }
    }
}
