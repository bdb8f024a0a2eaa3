package com.dalsaria.flames.ui.message.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalsaria.flames.provider.dal.net.http.entity.message.MessageData;
import com.dalsaria.flames.ui.message.MessageItemView;

import java.util.List;

/**
 * Rows of MessageItemView over the list given to setMessages, which is kept, not copied.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private MessageItemView.Listener listener;
    private List<MessageData> messages;

    public void setListener(MessageItemView.Listener listener) {
        this.listener = listener;
    }

    public void setMessages(List<MessageData> messages) {
        this.messages = messages;
    }

    public List<MessageData> getMessages() {
        return messages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageItemView itemView = new MessageItemView(parent.getContext());
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessageData messageData = messages.get(position);
        holder.row.setNameTxt(messageData.getTitle());
        holder.row.setIconUrl(messageData.getLitpic());
        holder.row.setListener(listener);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final MessageItemView row;

        ViewHolder(MessageItemView row) {
            super(row);
            this.row = row;
        }
    }
}
