/*
 * Binds chat lines from a list owned by the caller into single-text rows and forwards taps and
 * long presses to an optional listener. The list is held by reference, so lines the caller adds
 * appear once setCount raises the count and the RecyclerView rebinds.
 */
package com.miroro.oasis.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.constants.ChatInfo;

import java.util.List;

/**
 * Rows of the room's danmu list. The shown count is set apart from the list with setCount, so the
 * list can change before the adapter is told.
 */
public class DanmuListAdapter extends RecyclerView.Adapter<DanmuListAdapter.Holder> {
    private final Context context;
    private final List<ChatInfo> list;
    /**
     * The count starts at 0, so no row shows until setCount is called. It must not exceed
     * list.size(), or binding the last rows fails with an index error.
     */
    private int count;
    private OnItemListener listener;

    public DanmuListAdapter(Context context, List<ChatInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_danmu_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ChatInfo info = list.get(position);
        // A tip ("-1") or a line without a sender shows only its text.
        if ("-1".equals(info.mType) || TextUtils.isEmpty(info.mUserNickname)) {
            holder.contentText.setText(info.mContent);
        } else {
            // With nickname "Ann" and content "hi" the row reads "Ann：hi", joined by a full-width
            // colon.
            holder.contentText.setText(info.mUserNickname + "：" + info.mContent);
        }
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so it can be set or replaced after rows are bound.
            if (listener != null) {
                listener.onChatClick(info);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onChatLongClick(info);
            }
            // Returning true consumes the long press, so the plain click handler does not fire as
            // well.
            return true;
        });
    }

    public interface OnItemListener {
        void onChatClick(ChatInfo chatInfo);

        void onChatLongClick(ChatInfo chatInfo);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView contentText;

        Holder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_danmu_content);
        }
    }
}
