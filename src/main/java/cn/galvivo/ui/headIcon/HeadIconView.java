/*
 * A compound view that inflates a head-icon layout into itself and keeps references to its round
 * avatar image and its VIP badge so callers can restyle them. Both constructors run init before
 * returning, so the avatar and badge fields are set by the time any setter runs. The stroke
 * setters and setClickable forward to the avatar, and setVipSize resizes the badge.
 */
package cn.galvivo.ui.headIcon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvivo.ui.RoundRectImageView;
import app.util.DensityUtils;

import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

public class HeadIconView extends RelativeLayout implements View.OnClickListener {
    public Context context;
    public RoundRectImageView avatar;
    public ImageView vipIcon;
    public boolean enableJump = true;
    public boolean toUserInfo;
    public Integer userId;
    public interface OnHeaderIconClickListener {
    }
    public interface OnHeaderIconPreClickListener {
    }

    public HeadIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeadIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflating with this view as root and attachToRoot true adds the layout's children to this
     * view and returns this view, so the lookups below search those children.
     */
    public final void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutRes.head_icon_view, this, true);
        vipIcon = view.findViewById(IdRes.iv_vip);
        // The cast needs the iv_head view in the layout to be a RoundRectImageView; any other type
        // throws ClassCastException here.
        avatar = (RoundRectImageView) view.findViewById(IdRes.iv_head);

    }

    @Override
    public void onClick(View v) {
        if (v == avatar) {
            if (userId != null) {
                userId.intValue();
            }
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // Applies the same flag to the avatar, so taps on the avatar follow this view's clickable
        // state.
        super.setClickable(clickable);
        avatar.setClickable(clickable);
    }

    public void setEnableJump(boolean enableJump) {
        this.enableJump = enableJump;
    }

    public void setHeadStrokeColor(int color) {
        avatar.setStrokeColor(color);
    }

    public void setIsToUserInfo(boolean toUserInfo) {
        this.toUserInfo = toUserInfo;
    }

    public void setOnHeaderIconClick(OnHeaderIconClickListener listener) {
    }

    public void setOnHeaderIconPreClick(OnHeaderIconPreClickListener listener) {
    }

    public void setStrokeWidth(int width) {
        avatar.setStrokeWidth(width);
    }

    /**
     * Width and height get the same converted value, so the badge is square. The cast holds only
     * while the badge's parent in the layout is a RelativeLayout.
     */
    public void setVipSize(int sizedp) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) vipIcon.getLayoutParams();
        param.width = DensityUtils.dp2px(sizedp);
        param.height = DensityUtils.dp2px(sizedp);
        vipIcon.setLayoutParams(param);
    }

}
