package com.miroro.zues.widget.adapterview;

/**
 * Asked to reload the list when it is pulled down.
 */
public interface RefreshListener {
    void onRefresh();
}
