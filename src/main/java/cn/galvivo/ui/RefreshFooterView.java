/*
 * Supplies a footer to XRefreshView through IFooterCallBack. Each constructor inflates the
 * refresh_footer layout into this view and keeps its footer_content child. getFooterHeight reports
 * the measured height, and setFooterHeight changes the content child's layout height. The state
 * callbacks leave the view as it is, and isShowing always reports false.
 */
package cn.galvivo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.andview.refreshview.XRefreshView;

import com.andview.refreshview.callback.IFooterCallBack;

import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

public class RefreshFooterView extends RelativeLayout implements IFooterCallBack {

    public View contentView;


    public RefreshFooterView(Context context) {
        super(context);
        initView(context);
    }

    public RefreshFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * final prevents subclasses from overriding a method that runs inside the constructors.
     */
    public final void initView(Context context) {
        // With attachToRoot true, inflate returns this view itself, so view.findViewById searches
        // the children that were just added.
        View view = LayoutInflater.from(context).inflate(LayoutRes.refresh_footer, this, true);
        contentView = view.findViewById(IdRes.footer_content);
    }

    @Override
    public int getFooterHeight() {
        // Returns 0 until the view has been through a measure pass.
        return getMeasuredHeight();
    }

    public void setFooterHeight(int height) {
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The params object is changed in place without setLayoutParams or requestLayout, so the
        // new height applies only at a later layout pass.
        layoutParams.height = height;
    }

    @Override
    public void onNoMoreData(boolean noMoreData) {

    }

    @Override
    public void onStateRefreshing() {

    }

    @Override
    public void onStateReset() {

    }

    @Override
    public void onStatePullUp(boolean pullup) {

    }

    @Override
    public void onStateReady() {

    }

    @Override
    public void onStateComplete() {

    }

    @Override
    public void attachRefreshView(final XRefreshView xRefreshView) {

    }

    @Override
    public boolean isShowing() {
        // Always returns false, whatever the footer's visibility.
        return false;
    }
}
