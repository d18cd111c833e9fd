/*
 * Inflates the header layout into this RelativeLayout and caches its icon and badge image views.
 * Both constructors run initView, so setImageIcon can be called right after construction. Each
 * call of setImageIcon sets the caller's icon and the fixed badge image together.
 */
package cn.galvivo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ui.ColorRes;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

public class VipPendantHeaderView extends RelativeLayout {

    public VipPendantHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VipPendantHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public Context context;
    public ImageView iconView;
    public ImageView badgeView;

    public final void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(LayoutRes.vipPendantHeader, this, true);
        iconView = view.findViewById(IdRes.icon);
        badgeView = view.findViewById(IdRes.badge);
    }

    /**
     * Sets the icon from the given resource and resets the badge to ColorRes.vipBadge, so the two
     * images are always updated in one step.
     */
    public void setImageIcon(int iconRes) {
        iconView.setImageResource(iconRes);
        badgeView.setImageResource(ColorRes.vipBadge);
    }

}
