/*
 * Lists recently viewed play list items mixed with plain string headers, picking a cell for each
 * entry by its runtime type. getItemViewType marks PlayListItem entries as 0 and anything else as
 * 1. onCreateViewHolder and onBindViewHolder use the same split, so any entry that is not an item
 * is bound as a String header. Item cells show a title, subtitle, duration and image. A tap opens
 * the activities UniversalLinkRouter finds for the item's url, each carrying the shop front module
 * from the hosting RecentlyViewedActivity.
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
import com.albelix.shopFront.RecentlyViewedActivity;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.tdcleisure.R;
import com.albelix.utils.UniversalLinkRouter;

import java.util.ArrayList;

import org.parceler.Parcels;

public class RecentlyViewedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list by reference, so remove changes the caller's list, and the caller's
     * own edits show after the next notify.
     */
    private ArrayList<Object> rows = new ArrayList<Object>();
    private Context context;
    public RecentlyViewedAdapter(Context context,  ArrayList<Object> value){
        this.context = context;
        rows = value;
    }

    /**
     * Null for an out-of-range position or a null list; such a null entry is then given view type
     * 1.
     */
    public Object getItem(int position){
        try {
            return rows.get(position);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's class decides the layout: 0 inflates an item cell and 1 a header cell.
        if (getItem(position) instanceof PlayListItem){
            return 0;
        }else {
            return 1;
        }
    }

    public void setData(ArrayList<Object> value){
        rows = value;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object the adapter displays, including any removals.
     */
    public ArrayList<Object> getData(){
        return rows;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        if (i==0) {
            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mf_playlist_viewall_collection_cell,viewGroup,false);
            holder =new ViewHolder(convertView);

        }else {

            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.completed_workouts_title,viewGroup,false);
            holder =new HeaderViewHolder(convertView);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Object item  = getItem(position);
        // Entries that are not PlayListItem must be Strings, because they are cast to String for
        // the header.
        if (item instanceof PlayListItem){
            ((ViewHolder) holder).bindRow((PlayListItem) item);
        }else {
            ((HeaderViewHolder) holder).bindRow((String)  item);
        }
    }

    public void remove(int position) {
        rows.remove(position);
        this.notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        try {
            return rows.size();
        }catch (NullPointerException e){
            return 0;
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when entries are removed.
        return i;
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView title,subTitle;
        ImageView imageView;
        TextView duration;
        /**
         * The last bound item, read by onClick.
         */
        private PlayListItem row;

        ViewHolder(View view){
            super(view);
            title =  view.findViewById(R.id.title);
            subTitle = view.findViewById(R.id.sub_title);
            imageView =  view.findViewById(R.id.image);
            duration = view.findViewById(R.id.duration);


            view.setOnClickListener(this);
        }

        public void bindRow(PlayListItem row){
            this.row = row;

                try {

                    title.setText(row.title);
                    subTitle.setText(row.subTitle);
                    duration.setText(row.duration);
                    // INVISIBLE keeps the subtitle's space when it is null or empty.
                    if (row.subTitle != null && !row.subTitle.isEmpty()) {
                        subTitle.setVisibility(View.VISIBLE);
                    }else {
                        subTitle.setVisibility(View.INVISIBLE);
                    }
                    // A null image string reaches Glide as a null Uri rather than going through
                    // Uri.parse.
                    Uri uriImg= row.image == null ? null : Uri.parse(row.image);
                    Glide.with(context)
                            .load(uriImg).into(imageView);
                }catch (Exception e){
                    e.printStackTrace();
                }
        }

        @Override
        public void onClick(View view) {
            // If no activities match the url, the tap is ignored.
            ArrayList<Intent> intentArrayList = UniversalLinkRouter.getActivities(context, row.url);
            if (intentArrayList.size() == 0){
                return;
            }
            Intent[] stockArr = new Intent[intentArrayList.size()];
            int i=0;
            for (Intent intent: intentArrayList){
                // The context must be a RecentlyViewedActivity; its module is wrapped with
                // Parceler and attached to every intent under the same key.
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, ((RecentlyViewedActivity) context).getshopFrontModule()));
                stockArr[i++] = intent;
            }
            // Starts all intents together, in list order.
            context.startActivities(stockArr);
        }
    }

    /**
     * Cell for String entries: it shows the text as a title and has no click handling.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        private String text;

        HeaderViewHolder(View view){
            super(view);
            title =  view.findViewById(R.id.title);
        }

        public void bindRow(String text){
            this.text = text;
            try{
                title.setText(text);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
