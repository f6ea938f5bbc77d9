/*
 * Pull-to-refresh header that inflates its layout into itself and switches between a static pull
 * icon, an animated refreshing icon and a tip text as PtrFrameLayout reports each refresh stage.
 * Position updates change the tip only when the header crosses the refresh offset while touched in
 * the prepare state.
 */
package com.miroro.zues.widget.adapterview.refreshheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.zues.R;
import com.miroro.zues.widget.animation.AnimationImageView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 自定义刷新控件视图
 */

public class CustomRefreshHeader extends FrameLayout implements PtrUIHandler {

    private ImageView pullIcon;
    private AnimationImageView freshingIcon;
    private TextView tipText;

    public CustomRefreshHeader(Context context) {
        this(context, null);
    }

    public CustomRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates with this as the parent and attaches the layout, so the three views below are
        // found inside this header.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.zues_recyclerview_ptr_fresh_header, this);
        pullIcon = (ImageView) contentView.findViewById(R.id.iv_pull_to_fresh);
        freshingIcon = (AnimationImageView) contentView.findViewById(R.id.iv_freshing);
        tipText = (TextView) contentView.findViewById(R.id.tv_refresh_tip);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // A new pull shows the static icon, hides the animation and restores the
        // zues_record_pull_refresh text.
        pullIcon.setVisibility(VISIBLE);
        freshingIcon.setVisibility(GONE);
        tipText.setText(getContext().getString(R.string.zues_record_pull_refresh));
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Hiding the pull icon and showing the AnimationImageView starts its frame animation
        // through that view's visibility handling.
        pullIcon.setVisibility(GONE);
        freshingIcon.setVisibility(VISIBLE);
        tipText.setText(getContext().getString(R.string.zues_record_refreshing));
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Completion keeps the animated icon visible and leaves the tip text as it was.
        pullIcon.setVisibility(GONE);
        freshingIcon.setVisibility(VISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // Crossing back below the offset. Example with offset 100: last 110 and current 95 enter
        // here; last 90 and current 95 do not.
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                tipText.setVisibility(View.VISIBLE);
                if (frame.isPullToRefresh()) {
                    tipText.setText(getResources().getString(R.string.zues_record_pull_refresh));
                } else {
                    tipText.setText(getResources().getString(R.string.zues_record_pull_refresh));
                }
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                if (!frame.isPullToRefresh()) {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.zues_record_release_refresh);
                }
            }
        }
    }
}
