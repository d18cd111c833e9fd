/*
 * Layout ids for inflation; each constant equals its R.layout entry, and the class cannot be
 * instantiated.
 */
package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class Layouts {

    private Layouts() {
    }

    public static final int activityAlbumSelect = R.layout.activity_album_select;
    public static final int popupMenu = R.layout.popup_menu;
    public static final int tabItem = R.layout.tab_item;
}
