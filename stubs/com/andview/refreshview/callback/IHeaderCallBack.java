// Stand-in for XRefreshView's header callback (com.andview.refreshview, not served here).
package com.andview.refreshview.callback;

public interface IHeaderCallBack {

    void onPullToRefresh();

    void onReleaseToRefresh();

    void onRefreshing();

    void setRefreshTime(long lastRefreshTime);

    void hide();

    void show();

    int getHeaderHeight();
}
