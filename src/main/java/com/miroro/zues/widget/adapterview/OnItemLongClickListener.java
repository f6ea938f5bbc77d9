package com.miroro.zues.widget.adapterview;

import android.view.View;

/**
 * Told when a list item is long pressed.
 */
public interface OnItemLongClickListener {
    /** @return true when the press was consumed */
    boolean onItemLongClick(View view, int position);
}
