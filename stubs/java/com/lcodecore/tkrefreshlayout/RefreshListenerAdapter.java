// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter (com.lcodecore:tkrefreshlayout 1.0.7, not served).
package com.lcodecore.tkrefreshlayout;

/**
 * Receives the refresh and load-more requests of a TwinklingRefreshLayout.
 */
public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
