/*
 * Header for a pull-to-refresh view that reacts to the refresh widget's header callbacks. While
 * the user pulls, it shows the arrow block with a prompt. Past the release point, it rotates
 * arrowImage by 180 degrees. While refreshing, it hides the arrow block and spins the view held in
 * arrow without end. The expanded flag records which way arrowImage points, so each rotation runs
 * only once per change of state.
 */
package app.ui.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;

public class RefreshHeaderView extends RelativeLayout implements IHeaderCallBack {

    public View root;
    public ImageView arrow;
    public View releaseHint;
    public ImageView arrowImage;
    public TextView text;
    public ObjectAnimator collapseAnimator;
    public ObjectAnimator expandAnimator;
    public ObjectAnimator spinAnimator;
    /**
     * True while arrowImage sits at 0 degrees. onReleaseToRefresh clears it as it turns the image
     * to 180, and onPullToRefresh sets it again as it turns the image back.
     */
    public boolean expanded = true;

    public RefreshHeaderView(Context context) {
        super(context);
        root = LayoutInflater.from(context).inflate(LayoutRes.view_refresh_header, this, true);
        arrow = findViewById(IdRes.iv_progress);
        releaseHint = findViewById(IdRes.ll_arrow);
        arrowImage = findViewById(IdRes.iv_arrow);
        text = findViewById(IdRes.tv_refresh_text);

        spinAnimator = ObjectAnimator.ofFloat(arrow, "rotation", 0.0F, 360.0F);
        spinAnimator.setInterpolator(new LinearInterpolator());
        // -1 is ValueAnimator.INFINITE, so the spin repeats until it is cancelled, one full turn
        // each 700 ms at a constant rate.
        spinAnimator.setRepeatCount(-1);
        spinAnimator.setDuration(700L);
        collapseAnimator = ObjectAnimator.ofFloat(arrowImage, "rotation", 180.0F, 0.0F);
        collapseAnimator.setDuration(300L);
        expandAnimator = ObjectAnimator.ofFloat(arrowImage, "rotation", 0.0F, 180.0F);
        expandAnimator.setDuration(300L);
    }

    @Override
    public int getHeaderHeight() {
        // This is 0 until the view has been measured.
        return getMeasuredHeight();
    }

    @Override
    public void hide() {
        // The spin repeats forever, so it is stopped before the view is hidden.
        spinAnimator.cancel();
        setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the endless spin when the view leaves the window so it does not keep running.
        spinAnimator.cancel();
        super.onDetachedFromWindow();
    }


    @Override
    public void onPullToRefresh() {
        spinAnimator.cancel();
        arrow.setVisibility(View.GONE);
        releaseHint.setVisibility(View.VISIBLE);
        text.setText("下拉刷新");
        if (!expanded) {
            expanded = true;
            collapseAnimator.start();
        }
    }

    @Override
    public void onReleaseToRefresh() {
        spinAnimator.cancel();
        arrow.setVisibility(View.GONE);
        releaseHint.setVisibility(View.VISIBLE);
        text.setText("释放更新");
        if (expanded) {
            expanded = false;
            expandAnimator.start();
        }
    }

    @Override
    public void onRefreshing() {
        // The text is not changed here, so the release prompt stays.
        arrow.setVisibility(View.VISIBLE);
        spinAnimator.start();
        releaseHint.setVisibility(View.GONE);
    }

    @Override
    public void setRefreshTime(long refreshTime) {

    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
        // Restarts the spin when the header was hidden during a refresh, which leaves arrow
        // visible but its animator cancelled by hide.
        if (arrow.getVisibility() == View.VISIBLE && !spinAnimator.isStarted()) {
            spinAnimator.start();
        }
    }
}
