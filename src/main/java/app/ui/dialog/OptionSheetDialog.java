/*
 * Bottom-anchored list dialog that builds one clickable row for each Label in the inherited items
 * list and sizes its window to the screen width or to the dialog width. It animates its container
 * in on show and out on dismiss. Rows are built in onCreate, so items, style and fullScreen must
 * be set before the dialog is first shown. Clicking a row passes its Label to the inherited
 * listener, if one is set, and then dismisses. dismiss waits until the exit animation ends before
 * it really closes.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DensityUtils;
import cn.galvivo.ui.dialog.BaseListDialog;
import style.Label;

public class OptionSheetDialog extends BaseListDialog {

    /**
     * Read only in onCreate; when true, the container is stretched to fill its parent in both
     * directions.
     */
    public boolean fullScreen;
    public boolean fullWidth = false;
    public LinearLayout container;
    public int style = 0;// 0: default item layout, 1: alternate item layout with the last label shown as footer

    public OptionSheetDialog(Context context) {
        super(context);
    }

    /**
     * With fullWidth true the window takes the full screen width instead of DensityUtils' dialog
     * width.
     */
    public OptionSheetDialog(Context context, boolean fullWidth) {
        super(context);
        this.fullWidth = fullWidth;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.dialog_option_sheet);
        Window window = this.getWindow();
        // With no window the method returns before container is looked up and before any row is
        // built.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        if (fullWidth) {
            lp.width = DensityUtils.getScreenWidth(context);
        } else {
            lp.width = DensityUtils.getDialogWidth(context);
        }
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);

        container = findViewById(IdRes.ll_container);

        if (fullScreen) {
            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) container.getLayoutParams();
            // -1 is MATCH_PARENT, for both height and width.
            lp2.height = -1;
            lp2.width = -1;
            container.setLayoutParams(lp2);
        }

        for (int i = 0; i < items.size(); i++) {
            final Label label = items.get(i);

            // style picks the row layout for every item, and when it is 1 it also picks the footer
            // treatment of the last row.
            View item = null;
            if(style == 1){
                item = LayoutInflater.from(this.context).inflate(LayoutRes.dialog_annual_item, null);
            }else{
                item = LayoutInflater.from(this.context).inflate(LayoutRes.dialog_option_item, null);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(label);
                    }
                    // The dialog dismisses after a click even when no listener is set.
                    OptionSheetDialog.this.dismiss();
                }
            });

            View topSapation = item.findViewById(IdRes.top_separation);
            View bottomSapation = item.findViewById(IdRes.bottom_separation);
            TextView title = item.findViewById(IdRes.tv_title);
            TextView summary = item.findViewById(IdRes.tv_summary);
            ImageView icon = item.findViewById(IdRes.iv_icon);
            View separation = item.findViewById(IdRes.separation);

            // Separators depend on position: the first row shows neither, middle rows show the top
            // one, and the last row shows the bottom one. With three items, rows 0, 1 and 2 get
            // none, top and bottom. A single item is handled only as the first row.
            if (i == 0) {
                topSapation.setVisibility(View.GONE);
                bottomSapation.setVisibility(View.GONE);
                separation.setBackgroundResource(DrawableRes2.bg_separation_first);
            } else {
                if (i < items.size() - 1) {
                    topSapation.setVisibility(View.VISIBLE);
                    bottomSapation.setVisibility(View.GONE);
                } else {
                    topSapation.setVisibility(View.GONE);
                    bottomSapation.setVisibility(View.VISIBLE);
                    // In style 1 the last row shows its name in tv_footer and hides the title. The
                    // title text is still set below, but it stays hidden.
                    if(style == 1){
                        title.setVisibility(View.GONE);
                        TextView footer = item.findViewById(IdRes.tv_footer);
                        footer.setVisibility(View.VISIBLE);
                        footer.setText(label.getName());
                    }
                }
                separation.setBackgroundResource(DrawableRes2.bg_separation);
            }

            title.setText(label.getName());
            title.setTextColor(label.getTextColor());

            // A nonzero type is used directly as the icon's drawable resource id; zero hides the
            // icon.
            if (label.getType() != 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(label.getType());
            } else {
                icon.setVisibility(View.GONE);
            }

            // Only null hides the summary; an empty description still leaves the view visible.
            if (label.getDesc() != null) {
                summary.setVisibility(View.VISIBLE);
                summary.setText(label.getDesc());
            } else {
                summary.setVisibility(View.GONE);
            }

            container.addView(item);
        }

        getWindow().setBackgroundDrawableResource(DrawableRes2.bg_dialog_window);
    }

    @Override
    public void dismiss() {
        // The real close happens in the listener once the animation ends. The isShowing check
        // there stops a repeated dismiss from closing the dialog twice.
        Animation animOut = AnimationUtils.loadAnimation(context, AnimationIds.exitAnim);
        container.startAnimation(animOut);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (OptionSheetDialog.super.isShowing()) {
                    // Calling super skips this override, so closing does not start another exit
                    // animation.
                    OptionSheetDialog.super.dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        // On the first call super.show runs onCreate, which sets container, so the enter animation
        // must start after it.
        super.show();

        Animation animOut = AnimationUtils.loadAnimation(context, AnimationIds.enterAnim);
        container.startAnimation(animOut);
    }
}
