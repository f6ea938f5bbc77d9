package com.miroro.oasis.ui.fragment.h5;

import java.io.Serializable;

/**
 * What a {@link RefreshableH5Fragment} shows: the page url, whether pull-to-refresh and back
 * through the page history are on, and whether the page title is shown above it.
 */
public class H5Options implements Serializable {
    public String url;
    public int type;
    public boolean enableRefresh;
    public boolean enableBack = true;
    public boolean showTitle = true;
}
