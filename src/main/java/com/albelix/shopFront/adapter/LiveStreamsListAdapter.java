/*
 * Lists live streams from a PlayListSection in a RecyclerView, using the items of the section's
 * first row as its data. Each cell shows the stream title, an optional localized start time, and
 * an action label whose colour depends on whether the stream is live. A tap routes the item's url
 * through UniversalLinkRouter and launches the resulting intents with the
 * LiveStreamViewAllActivity's ShopFrontModule attached. Because rows is the section's own items
 * list, remove also changes the section.
 */
package com.albelix.shopFront.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.module.ShopFrontModule;
import com.albelix.myfitapplib.App;
import com.albelix.shopFront.LiveStreamViewAllActivity;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.shopFront.modal.PlayListSection;
import com.albelix.tdcleisure.R;
import com.albelix.utils.DateUtils;
import com.albelix.utils.UniversalLinkRouter;

import java.util.ArrayList;
import java.util.Date;

import org.parceler.Parcels;

public class LiveStreamsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same list object as the section's first row items, not a copy.
     */
    private ArrayList<PlayListItem> rows = new ArrayList<>();
    /**
     * onClick casts this to LiveStreamViewAllActivity, so the adapter must be created with that
     * activity.
     */
    private Context context;
    PlayListSection playList ;



    public LiveStreamsListAdapter(Context context,   PlayListSection playList) {
        this.context = context;
        this.playList = playList;
        // A null section gives an empty list; a non-null section must have at least one row or
        // get(0) throws.
        this.rows = playList != null ? playList.rows.get(0).items : new  ArrayList<>();


    }

    /**
     * Returns null for a bad position instead of throwing.
     */
    public PlayListItem getItem(int position) {
        try{
            return rows.get(position);
        }catch (Exception e){
            return  null;
        }
    }


    /**
     * Unlike the constructor, this has no null guard, so the section passed in must not be null.
     */
    public void setData(PlayListSection playList) {
        this.playList = playList;
        rows = playList.rows.get(0).items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_livestream_list_cell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlayListItem item = getItem(position);
        ((ViewHolder) holder).bindRow(item);
    }

    public void remove(int position) {
        // Removes the item from the section's own list as well, since the two share the list.
        rows.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // A null items list counts as zero rows.
        try{
            return rows.size();
        }catch (NullPointerException e ) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids track position only and change when earlier rows are removed.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        CardView cardView;
        TextView subTitle;
        TextView buttonTitle;
        /**
         * Holds the last bound item so a tap on a recycled holder opens its current stream.
         */
        private PlayListItem row;

        ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            cardView = view.findViewById(R.id.cardView);
            subTitle = view.findViewById(R.id. sub_title);
            buttonTitle = view.findViewById(R.id.button_title);
            view.setOnClickListener(this);
        }

        /**
         * Scales by the horizontal physical dpi over DisplayMetrics.DENSITY_DEFAULT (160); at 320
         * xdpi, 10 dp gives round(10 * 2) = 20 px.
         */
        public int dpToPx(int dp) {
            return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        }

        public void bindRow(PlayListItem row) {
            this.row = row;
            try {
                title.setText(row.title);
                Date date = row.getPlannedStart();
                // Without a planned start the subtitle is removed with GONE, so the cell shrinks.
                if (date != null){
                    String formattedDate = DateUtils.getLocalTimeString(date);
                    // The localized time is substituted into the stream_startes_at_title string
                    // resource through String.format.
                    String finalString = String.format(App.instance().getString(R.string.stream_startes_at_title),formattedDate);
                    subTitle.setText(finalString);
                    subTitle.setVisibility(View.VISIBLE);

                } else {
                    subTitle.setVisibility(View.GONE);
                }

                buttonTitle.setText(row.clientActionText);
                // The label colour is picked from two ARGB constants by the live flag, and is
                // reset on every bind so recycled cells do not keep the other colour.
                int textColor = row.isLive ? 0xFFE2001E :  0xFF757575;
                buttonTitle.setTextColor(textColor);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            ArrayList<Intent> activities = UniversalLinkRouter.getActivities(context, row.url);
            // No routes for the url means the tap is ignored.
            if (activities.size() == 0) {
                return;
            }

            Intent[] intents = new Intent[activities.size()];
            int i = 0;
            for (Intent intent : activities) {
                // Every intent gets the same wrapped module so each launched screen can read it
                // from "Module_PARCEL_KEY".
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, ((LiveStreamViewAllActivity) context).getshopFrontModule()));
                intents[i] = intent;
                i++;
            }
            context.startActivities(intents);

        }
    }

}
