/*
 * Gives code one place to name the view ids that layouts declare, each field copying the int the
 * generated R class holds for the name on its right. Nothing here computes or changes a value:
 * each is read from R when the class first loads, and a resource that is renamed or removed makes
 * its line here fail to compile. The ints carry no type, so the compiler accepts a field from this
 * class anywhere any resource id is taken, such as a layout or string id.
 */
package app.res.ids;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class ViewIds {

    /**
     * Private so the class is never instantiated; it only holds static fields.
     */
    private ViewIds() {
    }

    /**
     * Field names follow the R names exactly, capitals and underscores included, so searching for
     * a resource name finds its field here.
     */
    public static final int BADGE_LAYOUT = R.id.BADGE_LAYOUT;
    public static final int BADGE_TEXT = R.id.BADGE_TEXT;
    public static final int CHECK = R.id.CHECK;
    public static final int CONTAINER = R.id.CONTAINER;
    public static final int COUNT = R.id.COUNT;
    /**
     * COVER and the lower-case cover further down are separate R entries, since resource names are
     * case-sensitive, so the two fields are not interchangeable; the same holds for RECYCLER_VIEW
     * and recycler_view.
     */
    public static final int COVER = R.id.COVER;
    public static final int DURATION_TEXT = R.id.DURATION_TEXT;
    public static final int EMPTY_LAYOUT = R.id.EMPTY_LAYOUT;
    public static final int EMPTY_TEXT = R.id.EMPTY_TEXT;
    public static final int MASK = R.id.MASK;
    public static final int NAME = R.id.NAME;
    public static final int RECYCLER_VIEW = R.id.RECYCLER_VIEW;
    public static final int THUMBNAIL = R.id.THUMBNAIL;
    public static final int album_list_fl_notify_container = R.id.album_list_fl_notify_container;
    public static final int album_list_fl_selectContainer = R.id.album_list_fl_selectContainer;
    public static final int album_list_item_layout = R.id.album_list_item_layout;
    public static final int album_list_tv_duration = R.id.album_list_tv_duration;
    public static final int album_select_fragment_recycler_view = R.id.album_select_fragment_recycler_view;
    public static final int arrow = R.id.arrow;
    /**
     * Reads the same R entry as ResIds.back, so the two fields hold the same int and either one
     * finds the same view.
     */
    public static final int back = R.id.back;
    public static final int backButton = R.id.backButton;
    /**
     * cancel and cancelButton, like back and backButton, are distinct entries that each name their
     * own view.
     */
    public static final int cancel = R.id.cancel;
    public static final int cancelButton = R.id.cancelButton;
    public static final int confirmButton = R.id.confirmButton;
    public static final int cover = R.id.cover;
    public static final int cropImage = R.id.cropImage;
    public static final int cropView = R.id.cropView;
    public static final int cursor_view = R.id.cursor_view;
    public static final int cutTip = R.id.cutTip;
    public static final int delete = R.id.delete;
    public static final int fragment_album_select_empty_layout = R.id.fragment_album_select_empty_layout;
    public static final int fragment_album_select_empty_text = R.id.fragment_album_select_empty_text;
    public static final int hourPicker = R.id.hourPicker;
    public static final int item_album_iv = R.id.item_album_iv;
    public static final int item_album_unNotify = R.id.item_album_unNotify;
    public static final int leftHandle = R.id.leftHandle;
    public static final int leftTimeText = R.id.leftTimeText;
    public static final int maxSupportTip = R.id.maxSupportTip;
    public static final int messageView = R.id.messageView;
    public static final int minutePicker = R.id.minutePicker;
    public static final int photo = R.id.photo;
    public static final int photoSelectFragment = R.id.photoSelectFragment;
    public static final int playCursor = R.id.playCursor;
    public static final int range_slider = R.id.range_slider;
    public static final int recycler_view = R.id.recycler_view;
    public static final int rightButton = R.id.rightButton;
    public static final int rightHandle = R.id.rightHandle;
    public static final int rightTimeText = R.id.rightTimeText;
    public static final int rootView = R.id.rootView;
    public static final int rotate = R.id.rotate;
    public static final int rotateVideoView = R.id.rotateVideoView;
    public static final int select = R.id.select;
    public static final int selectedText = R.id.selectedText;
    public static final int submit = R.id.submit;
    public static final int tenthsPicker = R.id.tenthsPicker;
    public static final int texture_view = R.id.texture_view;
    public static final int thumbContainer = R.id.thumbContainer;
    public static final int tipLayout = R.id.tipLayout;
    public static final int titleBar = R.id.titleBar;
    public static final int titleLayout = R.id.titleLayout;
    public static final int titleText = R.id.titleText;
    public static final int videoContainer = R.id.videoContainer;
    public static final int videoEditView = R.id.videoEditView;
}
