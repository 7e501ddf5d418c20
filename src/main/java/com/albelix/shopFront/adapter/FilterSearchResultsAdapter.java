/*
 * Lists filtered search results as uniform PlayListItem cells in a RecyclerView, with only one
 * view type. onBindViewHolder fetches the row through getItem and hands it to the holder's
 * bindRow, which fills the title, subtitle, duration and image. A tap sends the item's url through
 * UniversalLinkRouter and starts the returned intents, each carrying the
 * FilterSearchResultsActivity's ShopFrontModule. The adapter keeps the caller's list by reference,
 * so remove also edits that list.
 */
package com.albelix.shopFront.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.FilterSearchResultsActivity;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.tdcleisure.R;
import com.albelix.utils.UniversalLinkRouter;

import java.util.ArrayList;

import org.parceler.Parcels;

    public class FilterSearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced wholesale by setData; no copy is taken.
     */
    private ArrayList<PlayListItem> rows = new ArrayList<>();
    /**
     * onClick casts this to FilterSearchResultsActivity, so the adapter must be created with that
     * activity.
     */
    private Context context;



    public FilterSearchResultsAdapter(Context context, ArrayList<PlayListItem> rows) {
        this.context = context;
        this.rows = rows;

    }

    /**
     * Catches the index error for a bad position or a null list and gives null.
     */
    public PlayListItem getItem(int position) {
        try{
            return rows.get(position);
        }catch (Exception e){
            return  null;
        }
    }


    public void setData(ArrayList<PlayListItem> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the same cell layout, so viewType is ignored.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_playlist_viewall_collection_cell, parent, false);
            return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null item reaches bindRow, where the failure on its first field is caught and printed.
        PlayListItem item = getItem(position);
        ((ViewHolder) holder).bindRow(item);
    }

    /**
     * Removes from the shared list and animates only that slot; a bad index throws before the
     * notify.
     */
    public void remove(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // A null list is reported as an empty one.
        try{
            return rows.size();
        }catch (NullPointerException e ) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when rows shift.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView subTitle;
         ImageView imageView;
        TextView duration;
        /**
         * Read by onClick, so a recycled holder opens the item it currently shows.
         */
        private PlayListItem row;

        ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            subTitle = view.findViewById(R.id.sub_title);
            imageView = view.findViewById(R.id.image);
            duration = view.findViewById(R.id.duration);
            view.setOnClickListener(this);
        }

        public void bindRow(PlayListItem row) {
            this.row = row;
            try {
                title.setText(row.title);
                subTitle.setText(row.subTitle);
                duration.setText(row.duration);

                // An empty subtitle is treated like a missing one.
                if (row.subTitle != null && !row.subTitle.isEmpty()){
                    subTitle.setVisibility(View.VISIBLE);
                }else {
                    // INVISIBLE keeps the space so all cells share one height.
                    subTitle.setVisibility(View.INVISIBLE);
                }
                Uri uri = Uri.parse(row.image);
                Glide.with(context).load(uri).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            ArrayList<Intent> activities = UniversalLinkRouter.getActivities(context, row.url);
            // A url with no routes makes the tap a no-op.
            if (activities.size() == 0) {
                return;
            }

            Intent[] intents = new Intent[activities.size()];
            int i = 0;
            for (Intent intent : activities) {
                // Every intent gets the same module, wrapped with Parceler, under
                // "Module_PARCEL_KEY".
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, ((FilterSearchResultsActivity) context).getshopFrontModule()));
                intents[i] = intent;
                i++;
            }
            context.startActivities(intents);

        }
    }

}
