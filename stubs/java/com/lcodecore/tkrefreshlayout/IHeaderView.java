// Stand-in for TwinklingRefreshLayout's IHeaderView (com.lcodecore:tkrefreshlayout 1.0.7, not served).
package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * The header that TwinklingRefreshLayout shows while it refreshes.
 */
public interface IHeaderView {
    View getView();

    void startAnim(float maxHeadHeight, float headHeight);

    void reset();
}
