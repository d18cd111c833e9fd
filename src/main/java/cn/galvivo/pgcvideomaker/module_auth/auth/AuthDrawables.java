/*
 * Holds the drawable ids the auth screens use: result icons, the half-body photo, and front and
 * back ID-card images with their samples. Some names are turned to camelCase (auth_fail_icon
 * becomes authFailIcon); the holder cannot be instantiated.
 */
package cn.galvivo.pgcvideomaker.module_auth.auth;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class AuthDrawables {

    private AuthDrawables() {
    }

    public static final int authFailIcon = R.drawable.auth_fail_icon;
    public static final int authSuccessIcon = R.drawable.auth_success_icon;
    public static final int halfBodyPhoto = R.drawable.half_body_photo;
    public static final int idCardBack = R.drawable.id_card_back;
    public static final int idCardFront = R.drawable.id_card_front;
    public static final int id_card_back_sample = R.drawable.id_card_back_sample;
    public static final int id_card_front_sample = R.drawable.id_card_front_sample;
}
