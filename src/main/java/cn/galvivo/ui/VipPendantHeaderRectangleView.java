/*
 * Inflates the rectangular header layout into this RelativeLayout and caches its icon and badge
 * image views for callers to fill. Both constructors run the same setup, so the two views exist as
 * soon as construction finishes.
 */
package cn.galvivo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

public class VipPendantHeaderRectangleView extends RelativeLayout {

    public VipPendantHeaderRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VipPendantHeaderRectangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public Context context;
    public ImageView iconView;
    public ImageView badgeView;

    public final void initView(Context context) {
        this.context = context;
        // Passing attachToRoot true makes this view the parent, so view is this layout itself and
        // findViewById searches the inflated children.
        View view = LayoutInflater.from(context).inflate(LayoutRes.vipPendantHeaderRectangle, this, true);
        iconView = view.findViewById(IdRes.icon);
        badgeView = view.findViewById(IdRes.badge);
    }

}
