package com.miroro.zues.widget.adapterview.recyclerview.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView that can be locked: while locked it takes no touches, so the user cannot scroll
 * it (code still can).
 */
public class KasRecyclerView extends RecyclerView {
    private boolean locked;

    public KasRecyclerView(Context context) {
        super(context);
    }

    public KasRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return !locked && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return !locked && super.onTouchEvent(e);
    }
}
