/*
 * Holds two constant aliases of resource ids, a colour and a drawable, readable from any code by
 * these names.
 */
package cn.galvivo.message;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final int unreadTextColor = R.color.unreadTextColor;
    public static final int avatarPlaceholder = R.drawable.avatar_placeholder;
}
