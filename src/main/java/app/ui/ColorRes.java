/*
 * Names color resource ids read from R.color. Each int is an id, not an ARGB value, so it has to
 * be resolved through a Context or Resources before it can be used as a color.
 */
package app.ui;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class ColorRes {

    private ColorRes() {
    }

    public static final int image_placeholder = R.color.image_placeholder;
    public static final int share_background = R.color.share_background;
    /**
     * statusBar and status_bar are separate entries, each resolving only its own color.
     */
    public static final int statusBar = R.color.statusBar;
    public static final int status_bar = R.color.status_bar;
    public static final int stroke_default = R.color.stroke_default;
    public static final int title_bar_bg = R.color.title_bar_bg;
    public static final int title_text = R.color.title_text;
    public static final int vipBadge = R.color.vipBadge;
    public static final int white = R.color.white;
}
