/*
 * Models one chat room's detail state as a tree of mutable data classes: a top-level bean holds
 * nested beans for the live banner, status bar, group notice, red-packet notice, announcement,
 * member roles, buttons and commercial entries. Most reference fields are nullable, so readers
 * must null-check them before use. Several beans carry a route typed Map<*, *>?, whose keys and
 * values are untyped, so consumers must cast entries.
 */
package cn.galvivo.module_chat.bean

/**
 * commercial_activities is the only non-nullable list here; every other list and nested bean may
 * be null.
 */
data class ChatdetailBean(
        var live_route: LiveBean?,
        var status_bar: StatusBarBean?,
        var group_notice: GroupNoticeBean?,
        var chatroom_svga: SVGBean?,
        var recall_msg_list: List<String>?,
        var redpack_notice: RedPackNoticeBean?,
        var all_class_admins: List<AllClassRole>?,
        var announce_new: AnnounceBean?,
        var other_info: OtherInfoBean?,
        var all_chatroom_buttons: List<ChatRoomButtonsBean>?,
        var all_function_availability: MultipleSelectBean?,
        var commercial_activities: List<CommercialActivity>
) {
    /**
     * has_route is stored apart from route, and nothing here ties the two, so route can be null
     * while has_route is true.
     */
    data class LiveBean(
            var route: Map<*, *>?,
            var user_name: String?,
            var user_icon: String?,
            var live_text: String?,
            var has_route: Boolean
    )

    data class StatusBarBean(
            var route: Map<*, *>?,
            var text: String?
    )

    data class GroupNoticeBean(
            var id: Int,
            var kind: String?,
            var course_id: Int,
            var icon: String?,
            var header: String?,
            var content: String?,
            var header_color: String?,
            var content_color: String?,
            var background_icon: String?,
            var background_url: String?,
            var remove: Boolean,
            var route: Map<*, *>?
    )


    data class SVGBean(
            var svga: String?
    )


    /**
     * sender_info is non-nullable, unlike the other fields, so building this bean always requires
     * a SenderBean.
     */
    data class RedPackNoticeBean(
            var code: String?,
            var keyword: String?,
            var background_image_url: String?,
            var desc: String?,
            var sender_info: SenderBean
    ) {
        data class SenderBean(
                var icon: String?,
                var vip: Int,
                var name: String?
        )
    }


    /**
     * A List allows the same user_id to appear more than once; nothing here prevents duplicates.
     */
    data class AllClassRole(
            var class_role: Int,
            var user_id: Int
    )


    /**
     * btn_color_R and btn_color_L stay raw strings; no parsing or validation happens in this
     * class.
     */
    data class AnnounceBean(
            var news_id: Int,
            var created_at: String?,
            var exposed_at: String?,
            var user_id: Int,
            var header: String?,
            var title: String?,
            var content: String?,
            var btn_color_R: String?,
            var btn_color_L: String?,
            var route: Map<*, *>?
    )


    data class OtherInfoBean(
            var role: Int,
            var class_role: Int,
            var is_all_shutup: Boolean,
            var is_shutup: Boolean,
            var is_notify: Boolean,
            var shutup_alert_route: Map<*, *>?,
            var group_owner_id: Int
    )


    /**
     * id is a nullable String while expose_id and click_id are non-null Ints.
     */
    data class ChatRoomButtonsBean(
            var logo_url: String?,
            var btn_text: String?,
            var route: Map<*, *>?,
            var id: String?,
            var is_notify: Boolean,
            var expose_id: Int,
            var extra: Map<*, *>?,
            var click_id: Int,
            var is_clickable: Boolean,
            var check_shutup: Boolean
    )


    data class MultipleSelectBean(
            var multi_select: Boolean,
            var save_note: Boolean
    )

    data class CommercialActivity(
            var image_url: String?,
            var route: Map<*, *>?
    )
}
