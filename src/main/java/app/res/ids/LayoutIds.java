/*
 * Layout ids gathered under Java names whose case style varies: some upper-case the resource name,
 * some camel-case it and some copy it, so search by the R entry rather than guessing the spelling.
 * Each value is the R id itself, so renaming or deleting a layout file breaks compilation of its
 * line here.
 */
package app.res.ids;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class LayoutIds {

    private LayoutIds() {
    }

    /**
     * The constants run in ASCII order of their Java names, so upper case comes before lower case
     * and capitals before underscores, as with activityPhotoCrop before activity_ali_com_login and
     * videoCropThumbBar before view_rotate_video.
     */
    public static final int FRAGMENT_PHOTO_SELECT = R.layout.fragment_photo_select;
    public static final int ITEM_DIRECTORY = R.layout.item_directory;
    public static final int ITEM_MEDIA = R.layout.item_media;
    public static final int activityPhotoCrop = R.layout.activity_photo_crop;
    public static final int activityPhotoPreview = R.layout.activity_photo_preview;
    public static final int activityPhotoSelect = R.layout.activity_photo_select;
    public static final int activityVideoCrop = R.layout.activity_video_crop;
    public static final int activity_ali_com_login = R.layout.activity_ali_com_login;
    public static final int activity_group_member = R.layout.activity_group_member;
    public static final int activity_group_setting = R.layout.activity_group_setting;
    public static final int activity_phone_number_login = R.layout.activity_phone_number_login;
    public static final int album_directory_list = R.layout.album_directory_list;
    public static final int auth_page_extra = R.layout.auth_page_extra;
    public static final int dialogLoginPolicy = R.layout.dialog_login_policy;
    public static final int dialog_clear_history = R.layout.dialog_clear_history;
    public static final int dialog_colorv_user = R.layout.dialog_colorv_user;
    public static final int fragment_album_select = R.layout.fragment_album_select;
    public static final int itemConversation = R.layout.item_conversation;
    public static final int itemGroup = R.layout.item_group;
    public static final int itemGroupMember = R.layout.item_group_member;
    public static final int itemHistoryLogin = R.layout.item_history_login;
    public static final int item_album = R.layout.item_album;
    public static final int popupAlbumList = R.layout.popup_album_list;
    public static final int timePickerDialog = R.layout.time_picker_dialog;
    public static final int videoCropThumbBar = R.layout.video_crop_thumb_bar;
    public static final int view_rotate_video = R.layout.view_rotate_video;
    public static final int view_sv_video_edit = R.layout.view_sv_video_edit;
}
