/*
 * Wraps a nullable list of kick plan options.
 */
package cn.galvivo.message.bean

data class KickConfigBean(var config_list: List<KickBean>?)
