package tv.miroro.athena.ui.adapter.invite;

import android.view.View;

/**
 * Told when an invitation row, or one of its buttons, is tapped; item is the row's message.
 */
public interface OnItemClickListener<T> {

    void onItemClick(View view, T item);
}
