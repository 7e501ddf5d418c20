/*
 * Shows a list of menu cells, each built from a string map whose "name" key gives the title and
 * whose "img" key names a drawable resource that is looked up when the cell is bound. Rows arrive
 * through setData, which swaps in the list and redraws every cell. A tap asks UniversalLinkRouter
 * for the activities behind the row's "applink" value and attaches the hosting
 * ShopFrontTabActivity's module to each intent. It then starts them together, so the adapter's
 * context must be that activity.
 */
package com.albelix.shopFront.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.MyLibLandingFragment;
import com.albelix.shopFront.ShopFrontTabActivity;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.tdcleisure.R;
import com.albelix.utils.UniversalLinkRouter;

import java.util.ArrayList;
import java.util.Map;

import org.parceler.Parcels;

public class MyLibLandingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
    private int screenWidth = 0;
    int margin = 25;
    MyLibLandingFragment fragment;

    public MyLibLandingAdapter(Context mContext, ArrayList<TagGroupSection> rows, int width, MyLibLandingFragment f ) {

        this.context = mContext;
        this.data = data;
        this.screenWidth = width;
        fragment = f;

    }
    /**
     * Returns null instead of throwing when the position is out of range or the list is null, so
     * callers get a null row rather than an exception.
     */
    public Map<String, String> getItem(int position) {
        try {
            return data.get(position);
        } catch (Exception e) {
            return null;
        }
    }



    /**
     * The caller's list is kept by reference, so later edits to it appear in the cells after the
     * next notify call.
     */
    public void setData(ArrayList<Map<String, String>> rows){
        this.data = rows;
        notifyDataSetChanged();
    }
    /**
     * Every row uses the one menu cell layout, so the type is always 0 and the row is not needed.
     */
    @Override
    public int getItemViewType(int position) {
        Map<String, String> row = getItem(position);

        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_lib_landing_menu_cell, parent, false);
        return new MyLibLandingAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            Map<String, String> row = getItem(position);
            ((MyLibLandingAdapter.ViewHolder) holder).bindRow(row);


    }

    /**
     * A null list counts as empty, so the RecyclerView shows nothing instead of crashing.
     */
    @Override
    public int getItemCount() {
        try{
            return data.size();
        }
        catch (NullPointerException nullPointerException){
            return 0;
        }

    }

    /**
     * Ids are just positions, so a row's id changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView imageView;
        private Map<String, String> row;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            imageView = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        /**
         * A missing key or an unknown drawable name throws inside the try and is only printed,
         * leaving the cell with whatever it showed before.
         */
        public void bindRow(Map<String, String> _row) {
            row = _row;
            try {
                title.setText(row.get("name").trim());

                // getIdentifier resolves the drawable by name at run time and yields 0 when no
                // such resource exists; getDrawable then throws and the catch below takes over.
                int resId = context.getResources().getIdentifier(row.get("img"), "drawable", context.getPackageName());
                Drawable icon = ContextCompat.getDrawable(context, resId);

                imageView.setImageDrawable(icon);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            ArrayList<Intent> intents = UniversalLinkRouter.getActivities(context, row.get("applink"));
            // An empty result means the link maps to no screen, so the tap does nothing.
            if (intents.size() == 0)
                return;
            int position = 0;
            Intent intentArrays[] = new Intent[intents.size()];
            for (Intent intent : intents) {
                // Each intent carries the activity's module, wrapped by Parceler under
                // "Module_PARCEL_KEY".
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, ((ShopFrontTabActivity)context).getshopFrontModule()));
                intentArrays[position] = intent;
                position++;
            }

            // startActivities opens the array as a back stack, with the last intent on top.
            context.startActivities(intentArrays);
        }
    }

}
