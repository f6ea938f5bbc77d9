/*
 * Maps a request error code to an EmptyLoadingView status: 401 to login, -2 to empty, -100 to
 * failed, and anything else, e.g. 500, to unknown.
 */
package com.jalvebex.miroro.widget;

/**
 * Map error code to page status
 *
 */
public class PageStatusMapper {
    public static int mapErrorCodeToStatus(int code) {
        if (code == 401) {
            return EmptyLoadingView.STATUS_LOGIN;
        } else if (code == -2) {
            return EmptyLoadingView.STATUS_EMPTY;
        } else if (code == -100) {
            return EmptyLoadingView.STATUS_LOADING_FAILED;
        } else {
            return EmptyLoadingView.STATUS_UNKNOWN;
        }
    }
}
