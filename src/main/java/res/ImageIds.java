package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class ImageIds {

    private ImageIds() {
    }

    public static final int ic_half_body_photo = R.drawable.ic_half_body_photo;
    public static final int ic_id_card_back = R.drawable.ic_id_card_back;
    public static final int ic_id_card_front = R.drawable.ic_id_card_front;
}
