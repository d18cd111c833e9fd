/*
 * Names layout resource ids read from R.layout, each naming a whole layout file to inflate or to
 * use as an activity's content view. The ints are plain resource ids, so the compiler also accepts
 * a view or drawable id in their place, and such a mistake shows only at run time. Names mix upper
 * case, camel case and snake case, so the right side of each line is the only sure way to find the
 * file.
 */
package app.ui.dialog;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class LayoutRes {

    /**
     * Private so the class is never instantiated.
     */
    private LayoutRes() {
    }

    /**
     * VIDEO_BUBBLE reads video_bubble, and camel-case fields such as activityAlbumList read the
     * snake-case file names.
     */
    public static final int VIDEO_BUBBLE = R.layout.video_bubble;
    public static final int activityAlbumList = R.layout.activity_album_list;
    public static final int activityChatPhotoList = R.layout.activity_chat_photo_list;
    public static final int activityImagePreview = R.layout.activity_image_preview;
    public static final int activity_friend_list = R.layout.activity_friend_list;
    public static final int activity_media_scan = R.layout.activity_media_scan;
    public static final int activity_photo_multi_preview = R.layout.activity_photo_multi_preview;
    public static final int activity_video_select = R.layout.activity_video_select;
    public static final int chat_input = R.layout.chat_input;
    /**
     * commonDialog and messageDialog read common_dialog and message_dialog; dialog_list and
     * dialog_list_popup keep their file names and are two different files.
     */
    public static final int commonDialog = R.layout.common_dialog;
    public static final int dialog_annual_item = R.layout.dialog_annual_item;
    public static final int dialog_list = R.layout.dialog_list;
    public static final int dialog_list_popup = R.layout.dialog_list_popup;
    public static final int dialog_option_item = R.layout.dialog_option_item;
    public static final int dialog_option_sheet = R.layout.dialog_option_sheet;
    public static final int emojiItem = R.layout.emoji_item;
    public static final int head_icon_view = R.layout.head_icon_view;
    /**
     * head_icon_view and head_icon_with_pendant_view are separate layouts, as are vipPendantHeader
     * and vipPendantHeaderRectangle below.
     */
    public static final int head_icon_with_pendant_view = R.layout.head_icon_with_pendant_view;
    public static final int imageBubble = R.layout.image_bubble;
    public static final int itemAlbum = R.layout.item_album;
    public static final int itemChatPhoto = R.layout.item_chat_photo;
    public static final int item_confirm = R.layout.item_confirm;
    public static final int item_content = R.layout.item_content;
    public static final int item_dialog_list = R.layout.item_dialog_list;
    public static final int item_group_list = R.layout.item_group_list;
    public static final int item_group_member = R.layout.item_group_member;
    public static final int item_quick_reply = R.layout.item_quick_reply;
    public static final int item_recommend_tag = R.layout.item_recommend_tag;
    public static final int jz_progress_dialog = R.layout.jz_progress_dialog;
    public static final int layout_dialog_single_tool = R.layout.layout_dialog_single_tool;
    public static final int layout_photo_preview_page = R.layout.layout_photo_preview_page;
    /**
     * listDialog2 is its own entry, list_dialog2, and not a second id for dialog_list.
     */
    public static final int listDialog2 = R.layout.list_dialog2;
    public static final int listDivider = R.layout.list_divider;
    public static final int listItem = R.layout.list_item;
    public static final int messageDialog = R.layout.message_dialog;
    public static final int progressView = R.layout.progress_view;
    public static final int refresh_footer = R.layout.refresh_footer;
    public static final int video_detail_player = R.layout.video_detail_player;
    public static final int view_blank = R.layout.view_blank;
    public static final int view_blur_image = R.layout.view_blur_image;
    public static final int view_check_box = R.layout.view_check_box;
    public static final int view_login = R.layout.view_login;
    public static final int view_refresh_header = R.layout.view_refresh_header;
    public static final int view_text_emoji_input = R.layout.view_text_emoji_input;
    public static final int view_title_bar = R.layout.view_title_bar;
    public static final int vipPendantHeader = R.layout.vip_pendant_header;
    public static final int vipPendantHeaderRectangle = R.layout.vip_pendant_header_rectangle;
}
