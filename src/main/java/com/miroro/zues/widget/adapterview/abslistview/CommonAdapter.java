/*
 * Feeds ListView and GridView rows from a list, with a subclass binding each item in convert.
 * getView inflates a row only when no recycled row is offered, and stores that row's ViewHolder in
 * the row's tag. A recycled row brings back the same holder, whose child views are already looked
 * up.
 */
package com.miroro.zues.widget.adapterview.abslistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter for ListView and GridView rows of one layout. Rows are recycled; {@link #convert}
 * binds an item to a row.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    /**
     * Used only to get a LayoutInflater when a new row must be inflated.
     */
    private final Context context;
    private final List<T> data;
    private final int layoutResId;

    /** @param data kept as the adapter's list, so changes show after notifyDataSetChanged */
    public CommonAdapter(Context context, List<T> data, int layoutResId) {
        this.context = context;
        this.data = data;
        this.layoutResId = layoutResId;
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids move with the items whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            holder = new ViewHolder(convertView);
            // The tag carries the holder, so the cast in the else branch holds only for rows made
            // here.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position));
        return convertView;
    }

    public static class ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();
        private final View itemView;

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Each id is searched in the row once; later calls read the SparseArray. A lookup that
         * finds nothing stores null, so it is searched again next time.
         */
        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
