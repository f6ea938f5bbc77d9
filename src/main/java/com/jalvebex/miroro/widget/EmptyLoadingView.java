/*
 * Overlay that shows one page state at a time: a loading animation, a message, a refresh or login
 * button, or nothing. setStatus records the state and shows the matching children. onClick uses
 * the recorded state to choose a listener, so taps on the message, the button or the whole view go
 * to the login handler in STATUS_LOGIN and to the refresh listener otherwise.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.miroro.widget.res.R;

public class EmptyLoadingView extends RelativeLayout implements View.OnClickListener {
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_HIDE = 2;
    public static final int STATUS_LOADING_FAILED = 3;
    public static final int STATUS_UNKNOWN = 4;
    public static final int STATUS_LOGIN = 5;
    public static final int STATUS_EMPTY = 6;

    /**
     * Starts as STATUS_UNKNOWN, but the children keep their layout visibility until setStatus is
     * first called. A tap before then goes to the refresh listener.
     */
    private int status = STATUS_UNKNOWN;
    private AnimationImageView loadingView;
    private TextView descView;
    private TextView buttonView;
    private OnClickListener refreshListener;
    /**
     * Static, so one fallback login handler serves every instance and stays set until it is
     * replaced.
     */
    private static OnClickListener defaultListener;
    private OnClickListener loginListener;

    public EmptyLoadingView(Context context) {
        this(context, null);
    }

    public EmptyLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.commonres_empty_loading_view, this, true);
        descView = (TextView) findViewById(R.id.tv_desc);
        loadingView = (AnimationImageView) findViewById(R.id.iv_loading);
        buttonView = (TextView) findViewById(R.id.tv_button);
        descView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (status){
            // The instance login listener wins. The shared default is used only when none is set,
            // and with neither the tap does nothing.
            case STATUS_LOGIN:
                if (this.loginListener != null){
                    loginListener.onClick(view);
                }else if (this.defaultListener != null){
                    defaultListener.onClick(view);
                }
                break;
            // Every other state, including LOADING, EMPTY, HIDE and an unrecognised one, sends
            // taps to the refresh listener, which may be null.
            default:
                if (this.refreshListener != null){
                    refreshListener.onClick(view);
                }
                break;
        }
    }

    public void setRefreshListener(OnClickListener listener) {
        this.refreshListener = listener;
    }

    public void setLoginListener(OnClickListener listener) {
        this.loginListener = listener;
    }

    public static void setDefaultListener(OnClickListener listener) {
        defaultListener = listener;
    }


    /**
     * Returns unchanged if the layout had no loading view. An unrecognised value stores -1 and
     * hides the view; for example, setStatus(0) hides it, and later taps go to refresh.
     */
    public void setStatus(int status) {
        if (loadingView == null) {
            return;
        }
        switch (status) {
            // Each visible state shows the root first. STATUS_HIDE hides only the root and leaves
            // the children as they were.
            case STATUS_LOADING:
                this.status = STATUS_LOADING;
                setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                descView.setVisibility(View.GONE);
                buttonView.setVisibility(GONE);
                break;
            case STATUS_LOADING_FAILED:
                this.status = STATUS_LOADING_FAILED;
                setVisibility(VISIBLE);
                loadingView.setVisibility(View.GONE);
                descView.setVisibility(View.VISIBLE);
                descView.setText(R.string.commonres_pagestatus_net_error);
                buttonView.setVisibility(VISIBLE);
                buttonView.setText(R.string.commonres_pagestatus_action_refresh);
                break;
            case STATUS_UNKNOWN:
                this.status = STATUS_UNKNOWN;
                setVisibility(VISIBLE);
                loadingView.setVisibility(View.GONE);
                descView.setVisibility(View.VISIBLE);
                descView.setText(R.string.commonres_pagestatus_unknown);
                buttonView.setVisibility(VISIBLE);
                buttonView.setText(R.string.commonres_pagestatus_action_refresh);
                break;
            // Shows text but no button, so only a tap on the text or the view triggers refresh.
            case STATUS_EMPTY:
                this.status = STATUS_EMPTY;
                setVisibility(VISIBLE);
                loadingView.setVisibility(View.GONE);
                descView.setVisibility(View.VISIBLE);
                descView.setText(R.string.commonres_pagestatus_empty);
                buttonView.setVisibility(GONE);
                break;
            // Shows only the button, labelled for login.
            case STATUS_LOGIN:
                this.status = STATUS_LOGIN;
                setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                descView.setVisibility(GONE);
                buttonView.setVisibility(VISIBLE);
                buttonView.setText(R.string.commonres_pagestatus_action_login);
                break;
            case STATUS_HIDE:
                this.status = STATUS_HIDE;
                setVisibility(GONE);
                break;
            default:
                // unrecognised status
                this.status = -1;
                setVisibility(GONE);
                break;
        }
    }

}
