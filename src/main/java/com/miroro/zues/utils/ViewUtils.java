package com.miroro.zues.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * View lookups for list rows: each row keeps the views found in it in its tag, so a recycled row
 * is not searched again.
 */
public class ViewUtils {
    @SuppressWarnings("unchecked")
    public static View findView(View convertView, int id) {
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
