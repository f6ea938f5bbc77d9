package com.miroro.zues.widget.adapterview.recyclerview.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.zues.widget.adapterview.OnItemClickListener;
import com.miroro.zues.widget.adapterview.OnItemLongClickListener;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for lists of one item layout: it inflates the layout, binds each item
 * through {@link #bindItem} and reports taps on an item, or on the click views it names, to its
 * {@link OnItemClickListener}.
 */
public class CommonRecyclerViewAdapter<T> extends RecyclerView.Adapter<CommonRecyclerViewAdapter.ViewHolder> {
    private final int layoutResId;
    private List<T> data;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public CommonRecyclerViewAdapter(int layoutResId, OnItemClickListener onItemClickListener) {
        this(new ArrayList<T>(), layoutResId, onItemClickListener);
    }

    /**
     * @param data kept as the adapter's list (not copied), so changes to it show on the next
     *             notify
     */
    public CommonRecyclerViewAdapter(List<T> data, int layoutResId, OnItemClickListener onItemClickListener) {
        this(data, layoutResId, onItemClickListener, null);
    }

    public CommonRecyclerViewAdapter(List<T> data, int layoutResId, OnItemClickListener onItemClickListener,
                                     OnItemLongClickListener onItemLongClickListener) {
        this.data = data != null ? data : new ArrayList<T>();
        this.layoutResId = layoutResId;
        this.onItemClickListener = onItemClickListener;
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /** Binds item to holder; the default binds through {@link #bindItem(ViewHolder, Object)}. */
    public void bindItem(ViewHolder holder, T item, int position) {
        bindItem(holder, item);
    }

    public void bindItem(ViewHolder holder, T item) {
    }

    /** @return the item layout for a view type; one layout for all by default */
    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        holder.clickListener = v -> {
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, position);
            }
        };
        itemView.setOnClickListener(holder.clickListener);
        itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            return onItemLongClickListener != null && position != RecyclerView.NO_POSITION
                    && onItemLongClickListener.onItemLongClick(v, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindItem(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** The adapter's own list. */
    public List<T> getData() {
        return data;
    }

    /** Shows a copy of list (an empty list for null). */
    public void setData(List<T> list) {
        data = list != null ? new ArrayList<>(list) : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /** Appends list after the items shown. */
    public void addData(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Finds the views of an item once and sets them up; setters return the holder so calls chain.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();
        private View.OnClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        public ViewHolder setText(int id, CharSequence text) {
            TextView view = getView(id);
            view.setText(text);
            return this;
        }

        public ViewHolder setTextRes(int id, int textRes) {
            TextView view = getView(id);
            view.setText(textRes);
            return this;
        }

        public ViewHolder setTextColor(int id, int color) {
            TextView view = getView(id);
            view.setTextColor(color);
            return this;
        }

        /** VISIBLE when visible, else GONE, for each of ids. */
        public ViewHolder setVisible(boolean visible, int... ids) {
            for (int id : ids) {
                getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            return this;
        }

        public ViewHolder setImageResource(int id, int drawableRes) {
            ImageView view = getView(id);
            view.setImageResource(drawableRes);
            return this;
        }

        public ViewHolder setBackgroundResource(int id, int drawableRes) {
            getView(id).setBackgroundResource(drawableRes);
            return this;
        }

        /** Loads url into a FrescoThumbnailView, resized to width x height. */
        public ViewHolder setImage(int id, String url, int placeholderRes, int width, int height) {
            FrescoThumbnailView view = getView(id);
            view.loadImage(url, placeholderRes, width, height);
            return this;
        }

        /** Taps on these child views go to the adapter's OnItemClickListener, with the view. */
        public ViewHolder bindClickListeners(int... ids) {
            for (int id : ids) {
                getView(id).setOnClickListener(clickListener);
            }
            return this;
        }
    }
}
