// Stand-in for XRefreshView's footer callback (com.andview.refreshview, not served here).
package com.andview.refreshview.callback;

import com.andview.refreshview.XRefreshView;

public interface IFooterCallBack {

    void attachRefreshView(XRefreshView xRefreshView);

    void onStateReady();

    void onStateRefreshing();

    void onStatePullUp(boolean pullUp);

    void onStateReset();

    void onStateComplete();

    void onNoMoreData(boolean noMoreData);

    boolean isShowing();

    int getFooterHeight();
}
