/*
 * Fetches a page of a user's groups in a suspend call, passing sort before the page arguments.
 */
package cn.galvivo.module_chat.reposity

import api.ApiClient
import app.chat.api.ChatApiService

class GroupListRepository  {
    suspend fun getGroupList(userId: String,pageNo:Int,pageSize:Int,sort: String)= ApiClient.ApiServiceFactory.create(
        ChatApiService::class.java).getUserGroups(userId, sort, pageNo, pageSize)
}
