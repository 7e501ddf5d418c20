package com.albelix.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelix.module.Module;
import com.albelix.news.News;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * Feeds Info rows to a RecyclerView. Header rows get a group layout, and all other rows share one
 * layout picked by the public type field, which holds an InfoLayoutOptions id. Each ViewHolder
 * shows a title and thumbnail. Tapping a non-header row opens InfoDetailActivity with the row and
 * the hosting activity's module passed as parcels, so the detail screen needs no fetch.
 */
public class InfoListAdapter extends RecyclerView.Adapter<InfoListAdapter.ViewHolder> {

    private ArrayList<Info> rows = new ArrayList<>();
    /**
     * -1 keeps headers apart from the layout ids 0–3 that type can hold.
     */
    private int HEADER_TYPE =-1;
    /**
     * Changing it alone does not rebind existing rows; it affects view holders created after the
     * next data refresh.
     */
    public int type=0;
    private Context context;

    public InfoListAdapter(Context context, ArrayList<Info> rows) {
        this.context = context;
        this.rows = rows;
    }
    /**
     * Returns null for an out-of-range position or a null list instead of throwing.
     */
    public Info getItem(int position){
        try {
            return this.rows.get(position);
        }catch (Exception e){
            return null;
        }
    }
    public void setData(ArrayList<Info> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Info row = this.rows.get(position);
        if (row.getIsHeader()){
            return HEADER_TYPE;
        }else{
            return type;
        }
    }

    @Override
    public InfoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        if (viewType == HEADER_TYPE){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.info_list_group, parent, false));
        }else if (viewType==InfoLayoutOptions.LIST_VIEW.id) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_info_list_item, parent, false));
        } else if (viewType==InfoLayoutOptions.GRID_VIEW.id) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_info_grid_item, parent, false));
        } else if (viewType==InfoLayoutOptions.CARD_VIEW.id) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_info_card_item, parent, false));
        } else {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_info_card_overlay_item, parent, false);
            TextView title = v.findViewById(R.id.title);
            title.setTextColor(Color.WHITE);
            return new ViewHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        holder.bindRow(this.getItem(position));
    }
    /**
     * The row is removed from the list before RecyclerView is notified, so the removal animation
     * matches the data.
     */
    public void remove(int position) {
        this.rows.remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public int getItemCount() {
        try {
            // A null list from the constructor or setData counts as zero items.
            return this.rows.size();
        }catch (NullPointerException ex){
            return 0;
        }
    }
    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id moves to another row after remove.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        ImageView imageView;
        private Info row;

        ViewHolder(View view){
            super(view);
            this.title = view.findViewById(R.id.title);
            this.imageView = view.findViewById(R.id.image);
            // The date view exists only in some layouts and is always hidden when present.
            TextView date = view.findViewById(R.id.date);
            if (date != null){
                date.setVisibility(View.GONE);
            }
            view.setOnClickListener(this);
        }
        public void bindRow(Info row) {
            this.row = row;
            // Any failure, for example a null thumbnail URL making Uri.parse throw, is swallowed,
            // leaving the row partly bound.
            try {
                this.title.setText(row.getTitle());
                Uri pictureUrl = Uri.parse(row.getThumbImageUrl());
                Glide.with(InfoListAdapter.this.context)
                        .load(pictureUrl)
                        .into(this.imageView);
            }catch (Exception e){

            }
        }

        @Override
        public void onClick(View view) {
            if (!row.getIsHeader()){
                Intent intent = new Intent(view.getContext(), InfoDetailActivity.class);
                // The cast assumes the adapter was created with an InfoListViewActivity as its
                // context; any other context throws ClassCastException on tap.
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class,((InfoListViewActivity)InfoListAdapter.this.context).getModule()));
                if (this.row instanceof News) {
                    intent.putExtra("detail_view_article_id", String.valueOf(this.row.getId()));
                } else {
                    intent.putExtra("Info_PARCEL_KEY", Parcels.wrap(Info.class,this.row));
                }
                view.getContext().startActivity(intent);
            }
        }
    }

}
