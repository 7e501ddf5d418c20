/*
 * Backs a RecyclerView list that mixes text header rows with workout item rows held in one untyped
 * list. getItemViewType gives type 0 to each PlayListItem and 1 to anything else,
 * onCreateViewHolder inflates the matching cell or title layout, and onBindViewHolder casts the
 * row again to fill that holder. Tapping an item routes its url through UniversalLinkRouter and
 * starts the resulting activities with the host activity's ShopFrontModule attached. The list is
 * kept by reference, so setData, getData and remove all act on the caller's own ArrayList.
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
import com.albelix.shopFront.CompletedWorkoutsActivity;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.tdcleisure.R;
import com.albelix.utils.UniversalLinkRouter;

import java.util.ArrayList;

import org.parceler.Parcels;

public class CompletedWorkoutsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Every entry that is not a PlayListItem is bound as a header String, so any other type would
     * fail the cast in onBindViewHolder.
     */
    private ArrayList<Object> rows = new ArrayList<>();
    /**
     * Used for image loading and launching; onClick casts it to CompletedWorkoutsActivity, so the
     * adapter must be built with that activity.
     */
    private Context context;



    public CompletedWorkoutsAdapter(Context context, ArrayList<Object> rows) {
        this.context = context;
        this.rows = rows;

    }

    /**
     * Gives null instead of throwing when the position is out of range or the list is null.
     */
    public Object getItem(int position) {
        try{
            return rows.get(position);
        }catch (Exception e){
            return  null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null row is not a PlayListItem, so it gets type 1 and is bound as a header with null
        // text.
        if (getItem(position) instanceof PlayListItem){
            return 0;
        } else {
            return 1;
        }


    }

    /**
     * Swaps the list reference with no copy and redraws every row.
     */
    public void setData(ArrayList<Object> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    public ArrayList<Object> getData() {
        return rows;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.completed_workouts_collection_cell, parent, false);
            return new ViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.completed_workouts_title, parent, false);
            return new CompletedWorkoutsAdapter.HeaderViewHolder(view);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        if (item instanceof PlayListItem) {
            ((ViewHolder) holder).bindRow((PlayListItem) item);
        }else{
            ((HeaderViewHolder)holder).bindRow((String)item);
        }

    }

    /**
     * Edits the shared list and animates only that slot; an out-of-range position throws from
     * ArrayList.remove before any notify.
     */
    public void remove(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        try{
            return rows.size();
        }catch (NullPointerException e ) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an item once earlier rows are removed.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView subTitle;
         ImageView imageView;
        TextView duration;
        TextView time;
        View divider;

        /**
         * Last bound item, read by onClick, so a recycled holder launches the item it currently
         * shows.
         */
        private PlayListItem row;

        ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            subTitle = view.findViewById(R.id.sub_title);
            imageView = view.findViewById(R.id.image);
            duration = view.findViewById(R.id.duration);
            time = view.findViewById(R.id.time);
            divider = view.findViewById(R.id.divider);
            view.setOnClickListener(this);
        }

        public void bindRow(PlayListItem row) {
            this.row = row;
            // Any exception is printed and the later steps are skipped, leaving those views with
            // the previous row's values.
            try {
                title.setText(row.title);
                subTitle.setText(row.subTitle);
                duration.setText(row.duration);
                time.setText(row.sessionTime);
                time.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                if (row.subTitle != null && !row.subTitle.isEmpty()){
                    subTitle.setVisibility(View.VISIBLE);
                }else {
                    // INVISIBLE keeps the subtitle's space, so rows with and without a subtitle
                    // stay the same height.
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
            // No matching routes means the tap does nothing.
            if (activities.size() == 0) {
                return;
            }

            Intent[] intents = new Intent[activities.size()];
            int i = 0;
            for (Intent intent : activities) {
                // Each intent in the chain gets the same wrapped module under "Module_PARCEL_KEY"
                // so every launched screen can unwrap it with Parceler.
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, ((CompletedWorkoutsActivity) context).getshopFrontModule()));
                intents[i] = intent;
                i++;
            }
            // startActivities opens the intents as one stack with the last one on top.
            context.startActivities(intents);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        private String text;

        HeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);

        }

        public void bindRow(String text) {
            this.text = text;
            try {
                title.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
