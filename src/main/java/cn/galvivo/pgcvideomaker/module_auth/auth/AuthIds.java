/*
 * Collects as constants the view ids used by the auth screens: buttons, grid items, the camera
 * preview, photo and sample views, result views, and title and action texts. Each keeps its R
 * field's name, so renaming an id in a layout means renaming it here too, or this holder stops
 * compiling.
 */
package cn.galvivo.pgcvideomaker.module_auth.auth;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class AuthIds {

    private AuthIds() {
    }

    public static final int actionButton = R.id.actionButton;
    public static final int backButton = R.id.backButton;
    public static final int gridView = R.id.gridView;
    public static final int itemIcon = R.id.itemIcon;
    public static final int itemLayout = R.id.itemLayout;
    public static final int itemName = R.id.itemName;
    public static final int iv_back = R.id.iv_back;
    public static final int iv_capture = R.id.iv_capture;
    public static final int iv_gallery = R.id.iv_gallery;
    public static final int iv_photo = R.id.iv_photo;
    public static final int iv_sample = R.id.iv_sample;
    public static final int messageText = R.id.messageText;
    public static final int preview_view = R.id.preview_view;
    public static final int resultIcon = R.id.resultIcon;
    public static final int resultLayout = R.id.resultLayout;
    public static final int rl_preview = R.id.rl_preview;
    public static final int rl_result = R.id.rl_result;
    public static final int startButton = R.id.startButton;
    public static final int titleText = R.id.titleText;
    public static final int tv_album = R.id.tv_album;
    public static final int tv_retake = R.id.tv_retake;
    public static final int tv_submit = R.id.tv_submit;
    public static final int tv_title = R.id.tv_title;
}
