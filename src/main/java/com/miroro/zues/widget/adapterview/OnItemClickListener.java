package com.miroro.zues.widget.adapterview;

import android.view.View;

/**
 * Told when a list item, or one of its click views, is tapped.
 */
public interface OnItemClickListener {
    /**
     * @param view     the item view, or the child view tapped
     * @param position adapter position of the item
     */
    void onItemClick(View view, int position);
}
