/*
 * Presents one RecyclerView adapter as header views, then the inner adapter's items, then footer
 * views. The overall position p maps to inner position p minus the header count, and footer i sits
 * at headers + inner count + i. Headers and footers get view types from two separate ranges far
 * below zero. onCreateViewHolder maps those types back to a view, and every other type goes to the
 * inner adapter. An observer on the inner adapter re-sends its change events shifted by the header
 * count, so the RecyclerView animates the right rows.
 */
package com.miroro.zues.widget.adapterview.recyclerview.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and shows header views before its items and footer views after them.
 * Changes the inner adapter notifies are passed on at their shifted positions.
 */
public class ExtendedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header at position p has type MIN_VALUE + p; footer i has MIN_VALUE / 2 + i.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public ExtendedRecyclerAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        // Registered once for the life of this wrapper. A move is sent as a full change rather
        // than as a shifted move.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return inner;
    }

    public void addHeader(View view) {
        headers.add(view);
        // The new header is last among the headers, so its position is the old header count.
        notifyItemInserted(headers.size() - 1);
    }

    public void removeHeader(View view) {
        int index = headers.indexOf(view);
        if (index >= 0) {
            headers.remove(index);
            notifyItemRemoved(index);
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    /** @param index place among the footers */
    public void addFooter(View view, int index) {
        footers.add(index, view);
        // Footer positions come after every header and inner item. For example, with 2 headers and
        // 5 items, index 0 is position 7.
        notifyItemInserted(headers.size() + inner.getItemCount() + index);
    }

    public void removeFooter(View view) {
        int index = footers.indexOf(view);
        if (index >= 0) {
            footers.remove(index);
            notifyItemRemoved(headers.size() + inner.getItemCount() + index);
        }
    }

    public boolean hasFooter(View view) {
        return footers.contains(view);
    }

    /** Drops the footers, e.g. the load-more view before a list is loaded again. */
    public void reset() {
        if (!footers.isEmpty()) {
            footers.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        int innerPosition = position - headers.size();
        if (innerPosition < inner.getItemCount()) {
            return inner.getItemViewType(innerPosition);
        }
        // Worked example: 2 headers and 5 items, position 8 gives innerPosition 6, so footer 6 - 5
        // = 1 and type MIN_VALUE / 2 + 1.
        return TYPE_FOOTER + innerPosition - inner.getItemCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types are tested against the live list sizes, so a type stays valid only while its
        // header or footer is still in the list.
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
            return new FixedViewHolder(headers.get(viewType - TYPE_HEADER));
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footers.size()) {
            return new FixedViewHolder(footers.get(viewType - TYPE_FOOTER));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int innerPosition = position - headers.size();
        // Header and footer holders already show their own views and are never bound. Only
        // positions inside the inner range reach the inner adapter, at their unshifted index.
        if (!(holder instanceof FixedViewHolder) && innerPosition >= 0 && innerPosition < inner.getItemCount()) {
            inner.onBindViewHolder(holder, innerPosition);
        }
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
            // A View can have only one parent, and RecyclerView cannot add a view that is still
            // attached elsewhere. The view is therefore taken off its old parent first.
            if (itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
        }
    }
}
