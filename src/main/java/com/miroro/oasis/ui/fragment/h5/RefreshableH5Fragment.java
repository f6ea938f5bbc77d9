/*
 * Hosts one WebView set up from the H5Options passed in its arguments. initViews reads the options
 * and wires the title, the refresh gesture and the page client, and initData then loads
 * options.url. Later loads and the back flag write into the same options object, so canGoBack and
 * onKeyDown follow the latest settings. onKeyDown returns false to leave the key to its caller.
 */
package com.miroro.oasis.ui.fragment.h5;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseFragment;
import com.miroro.oasis.widget.cswebview.CSWebView;
import com.miroro.oasis.widget.cswebview.CallbackHolder;
import com.miroro.oasis.widget.cswebview.CsWebViewClient;

/**
 * A web page with its title above it and optional pull-to-refresh. A page calling
 * {@code cs.close()} closes the hosting screen.
 */
public class RefreshableH5Fragment extends BaseFragment {
    private H5Options options;
    private WebView webView;
    private SwipeRefreshLayout refreshLayout;
    private TextView titleText;

    public static RefreshableH5Fragment newInstance(H5Options options) {
        RefreshableH5Fragment fragment = new RefreshableH5Fragment();
        Bundle args = new Bundle();
        args.putSerializable("h5_options", options);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_refreshable_h5;
    }

    @Override
    protected void initViews() {
        // The arguments must come from newInstance. Without the "h5_options" entry, options is
        // null and the lines below fail.
        options = (H5Options) getArguments().getSerializable("h5_options");
        titleText = findView(R.id.tv_h5_title);
        titleText.setVisibility(options.showTitle ? View.VISIBLE : View.GONE);
        refreshLayout = findView(R.id.srl_h5);
        // enableRefresh defaults to false in H5Options, so the pull gesture stays off unless the
        // caller sets it.
        refreshLayout.setEnabled(options.enableRefresh);
        webView = findView(R.id.wv_h5);
        // A pull reloads the current page. The spinner is turned off only in onPageFinished.
        refreshLayout.setOnRefreshListener(() -> webView.reload());
        CSWebView.initWebView(webView, getContext(), new CsWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshLayout.setRefreshing(false);
                // The title comes from the loaded page and is set even when the title view is
                // hidden.
                titleText.setText(view.getTitle());
            }
        }, new CallbackHolder().setHandler(params -> {
            // The handler may run after the fragment is detached. getActivity is then null and
            // nothing happens.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }));
    }

    @Override
    protected void initData() {
        loadUrl(options.url);
    }

    public void loadUrl(String url) {
        // Must run after initViews, because webView is assigned there.
        options.url = url;
        webView.loadUrl(url);
    }

    public void setEnableBack(boolean enableBack) {
        options.enableBack = enableBack;
    }

    public boolean canGoBack() {
        // The null check lets a host ask before the views exist. enableBack defaults to true in
        // H5Options.
        return options.enableBack && webView != null && webView.canGoBack();
    }

    /**
     * Back goes one page back in the history; false when there is none to go back to.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
