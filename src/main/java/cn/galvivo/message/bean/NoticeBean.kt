/*
 * Describes one notice entry, where the numeric ids, counts and timestamp must be given and the
 * descriptive fields may be left out.
 */
package cn.galvivo.message.bean

/**
 * Every nullable field defaults to null, so a constructor call must supply only the six Int and
 * Long fields.
 */
data class NoticeBean(var category: String? = null,
                      var icon: String? = null,
                      var icon_route: Map<*, *>? = null,
                      var item: NoticeItem? = null,
                      var kind_id: Int,
                      var message_id: Int,
                      var read: Int,
                      var seq: Int,
                      var time: String? = null,
                      var timestamp: Long,
                      var title: String? = null,
                      var kind_str: String? = null,
                      var unread_count: Int,
                      var last_message: String? = null)
