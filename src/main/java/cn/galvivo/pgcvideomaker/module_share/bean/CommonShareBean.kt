/*
 * Groups action_list, share_list and charity; each has a default, but only action_list is
 * non-nullable.
 */
package cn.galvivo.pgcvideomaker.module_share.bean

import cn.galvivo.pgcvideomaker.module_share.CommonShareResponse

data class CommonShareBean(var action_list: List<CommonShareResponse.CommonShareAction> = listOf(),
                           var share_list: List<ShareBean>? = listOf(),
                           var charity: CharityBean? = CharityBean())
