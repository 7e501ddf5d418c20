package com.albelix.personalComm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.albelix.tdcleisure.R;
import com.albelix.utils.PCConversation;

import org.parceler.Parcels;

import java.util.ArrayList;

/** The member's conversations; a tap opens the conversation's messages (MessageListActivity). */
public class ConversationsListAdapter extends RecyclerView.Adapter<ConversationsListAdapter.ViewHolder> {

    private final Context context;
    private ArrayList<PCConversation> dataSource = new ArrayList<>();

    public ConversationsListAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<PCConversation> newData) {
        dataSource = newData;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_conversation_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PCConversation conversation = dataSource.get(position);
        holder.name.setText(conversation.realmGet$name());
        holder.description.setText(conversation.realmGet$description());
        int unread = conversation.realmGet$unreadCount();
        holder.unreadCount.setText(unread > 99 ? "99+" : String.valueOf(unread));
        holder.unreadCount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        String pictureUrl = conversation.realmGet$displayPictureUrl();
        Glide.with(context)
                .load(pictureUrl == null ? null : Uri.parse(pictureUrl))
                .placeholder(R.drawable.circle)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, MessageListActivity.class);
            intent.putExtra("PCConversation_PARCEL_KEY", Parcels.wrap(conversation));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, description, unreadCount;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.mf_conversation_list_item_image);
            name = itemView.findViewById(R.id.mf_conversation_list_item_name);
            description = itemView.findViewById(R.id.mf_conversation_list_item_description);
            unreadCount = itemView.findViewById(R.id.mf_conversation_list_item_unread_count);
        }
    }
}
