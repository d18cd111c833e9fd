/*
 * Shows an empty-state panel inside a refresh container: an image, a tip text and an optional
 * option text. Pull-to-refresh is switched off. updateState chooses the image and message from the
 * error flag, the network state and the given text. The image chosen through setImageResource is
 * reapplied on every update.
 */
package cn.galvivo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import res.DrawableRes;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;
import app.ui.dialog.RefreshHeaderView;

import com.blankj.utilcode.util.NetworkUtils;

import app.util.StringUtils;

public class BlankView extends XRefreshView {

    public TextView tipView;
    public ImageView emptyImage;
    public TextView optionView; //option view, shown when option text is set

    /**
     * Restored by every updateState call, so a custom image set through setImageResource survives
     * later updates.
     */
    public int emptyImageResId = DrawableRes.ic_empty;

    public BlankView(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
        initViews(aContext);
    }

    public final void initViews(Context aContext) {
        //set header view
        setCustomHeaderView(new RefreshHeaderView(aContext));
        // The custom header is installed but pulling is disabled, so the panel cannot be refreshed
        // by dragging.
        setPullRefreshEnable(false);

        //inflate content view
        View inflate = LayoutInflater.from(aContext).inflate(LayoutRes.view_blank, this, false);
        // Inflated with attachToRoot false and then added by hand, so the returned view is the
        // inflated root rather than this container.
        addView(inflate);
        tipView = inflate.findViewById(IdRes.tv_tip);
        emptyImage = inflate.findViewById(IdRes.iv_empty);
        optionView = inflate.findViewById(IdRes.tv_option);
        //set footer view
        setCustomFooterView(new RefreshFooterView(aContext));
    }

    public void setInfo(String info) {
        updateState(info, false);
    }

    public void setImageResource(int id) {
        emptyImage.setImageResource(id);
        emptyImageResId = id;
    }

    public void setMarginTop(int dp) {
        // The cast requires emptyImage to sit directly inside a RelativeLayout in the inflated
        // layout. The argument is written straight into topMargin.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emptyImage.getLayoutParams();
        lp.topMargin = dp;
        emptyImage.setLayoutParams(lp);
    }

    public TextView getOptionTextView() {
        return optionView;
    }

    /**
     * A null or empty text leaves the view as it was. Nothing here hides the option view again
     * once it is shown.
     */
    public void setOptionText(String text) {
        if (StringUtils.isNotEmpty(text)) {
            optionView.setVisibility(VISIBLE);
            optionView.setText(text);
        }
    }

    /**
     * An error skips the network check. With no error and no connection, the offline image and
     * message replace the given info entirely.
     */
    public void updateState(String info, boolean isError) {
        // Reset first so the network-error image from an earlier call does not stay after the
        // connection returns.
        emptyImage.setImageResource(emptyImageResId);
        if (isError) {
            if (info != null) {
                tipView.setText(info);
            } else {
                tipView.setText("暂时没有数据~");
            }
        } else {
            // check network available
            if (NetworkUtils.isConnected()) {
                if (info != null) {
                    tipView.setText(info);
                } else {
                    tipView.setText("暂时没有数据~");
                }
            } else {
                // set net work error image and message;
                emptyImage.setImageResource(DrawableRes.ic_network_error);
                tipView.setText("当前网络不可用,请检查网络设置");
            }
        }
    }

}
