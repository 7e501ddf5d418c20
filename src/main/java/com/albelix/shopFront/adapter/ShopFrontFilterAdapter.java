/*
 * Renders filter tag groups as sections of chips the user can toggle, each with an optional view
 * all / view less control. Selection lives in each TagGroupListItem's isSelected flag inside the
 * section list passed in, so getQueryData hands back the same objects carrying the user's choices.
 * Each toggle or reset redraws the list and calls back into the ShopfrontFilterFragment. A
 * section's isOpen flag and rowLimit decide how many chips are built on each bind.
 */
package com.albelix.shopFront.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.chip.ChipGroup;
import com.albelix.shopFront.ShopfrontFilterFragment;
import com.albelix.shopFront.modal.TagGroupListItem;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.shopFront.modal.TagStyle;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;

public class ShopFrontFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same list object the caller passed; selections are written straight into its items.
     */
    private ArrayList<TagGroupSection> rows = new ArrayList<TagGroupSection>();
    private Context context;
    private int screenWidth = 0;
    int margin = 25;
    /**
     * Called back after every selection change and after a reset.
     */
    ShopfrontFilterFragment fragment;
    public ShopFrontFilterAdapter(Context context,  ArrayList<TagGroupSection> value, int screenWidth, ShopfrontFilterFragment fragment){
        this.context = context;
        rows = value;
        this.screenWidth = screenWidth;
        this.fragment = fragment;

    }

    public TagGroupSection getItem(int position){
        try {
            return rows.get(position);
        }catch (Exception e){
            return null;
        }
    }

    public void setData(ArrayList<TagGroupSection> value){
        rows = value;
        notifyDataSetChanged();
    }

    /**
     * Clears every item's selection in place, redraws, then lets the fragment refresh its go
     * button; a null list does nothing.
     */
    public void resetData(){
        if (rows == null) return;

        for (TagGroupSection tagGroupSection: rows){
            for (TagGroupListItem tagGroupListItem : tagGroupSection.items){
                tagGroupListItem.isSelected = false;
            }
        }

        notifyDataSetChanged();
        fragment.goButtonSetVisibilty();
    }

    /**
     * The live sections with their isSelected flags, the same objects the adapter displays.
     */
    public ArrayList<TagGroupSection> getQueryData(){
        return rows;
    }

    /**
     * Every section uses one layout, so the type is always 0.
     */
    @Override
    public int getItemViewType(int position) {
        TagGroupSection section = getItem(position);
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;

        View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shopfront_filter_header_cell,viewGroup,false);
        holder = new ViewHolder(convertView);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        TagGroupSection item = getItem(position);
        int viewType = getItemViewType(position);

        // Type 0 is the only type, so every section is bound.
        if (viewType == 0) {
            ((ViewHolder) holder).bindRow(item);
        }
    }

    public void remove(int position) {
        rows.remove(position);
        this.notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        try {
            return rows.size();
        }catch (NullPointerException e){
            return 0;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        private TagGroupSection row;

        TextView title, viewAll;

        ChipGroup filterGroup;
        ViewHolder(View view){
            super(view);

            container = view.findViewById(R.id.container);
            filterGroup = view.findViewById(R.id.chipGroup);
            title =  view.findViewById(R.id.title);
            viewAll = view.findViewById(R.id.view_all);


        }

        /**
         * Rebuilds the chip group from scratch on each bind, because a holder is reused for
         * different sections.
         */
        public void bindRow(TagGroupSection row){
            this.row = row;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so these 35 px margins do not scale with screen density.
            params.setMargins(35, 35, 35, 35);
            container.setLayoutParams(params);

            // The toggle shows only when a positive rowLimit hides some items: with rowLimit 3 and
            // 5 items it appears, while 3 items or a rowLimit of 0 hide it. Its label follows
            // isOpen.
            if (row.items.size() > row.rowLimit && row.rowLimit > 0) {
                this.viewAll.setVisibility(View.VISIBLE);
                this.viewAll.setText(row.isOpen ? context.getResources().getString(R.string.shopfront_view_less) : context.getResources().getString(R.string.shopfront_view_all));
            } else {
                this.viewAll.setVisibility(View.GONE);
            }

            this.viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flipping isOpen and redrawing rebuilds this section with either all of its
                    // chips or only the limited ones.
                    row.isOpen = !row.isOpen;
                    notifyDataSetChanged();
                }
            });


            try {
                title.setText(row.title.trim());

            }catch (Exception e){
                e.printStackTrace();
            }

            // Drops the chips left over from an earlier bind of this reused holder.
            filterGroup.removeAllViews();

            int i = 0;

            for (TagGroupListItem item : row.items) {
                i++;
                // i is counted from 1, so with rowLimit 3 a closed section skips items 4 onward; a
                // rowLimit of 0 or less never limits.
                if (row.isOpen == false && row.rowLimit > 0 && row.rowLimit < i) {
                    continue;
                }

                // Inflated with no parent, so the chip's root has no layout params; the ratio
                // branch creates some when needed.
                View convertView = LayoutInflater.from(filterGroup.getContext()).inflate(R.layout.item_filter_chip, null, false);
                LinearLayout linearLayout = convertView.findViewById(R.id.item_container);
                TextView titleView = convertView.findViewById(R.id.title);
                ImageView imageView = convertView.findViewById(R.id.tag_image);

                // scale is the dp-to-pixel factor used below for chip height and corner radius;
                // width is the full display width in pixels, and the context must be an Activity.
                float scale = context.getResources().getDisplayMetrics().density;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;

                // A positive ratio divides the display width among the chips. For a 1080 px
                // display at scale 3 and ratio 2: (1080 − (70 + 13 × 3 × 1)) / 2 = 485 px wide and
                // 36 × 3 = 108 px high, applied to the inner container.
                if (row.style.ratio > 0) {
                    ViewGroup.LayoutParams chipParams = convertView.getLayoutParams();
                    if (chipParams == null) {
                        chipParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    chipParams.width = (int) ((width - (70 + 13 * scale * (row.style.ratio - 1))) / row.style.ratio);
                    chipParams.height = (int) (36 * scale);
                    linearLayout.setLayoutParams(chipParams);
                }

                // The background is drawn in code so its fill and border take the item's own
                // colors, with 18 dp corners.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(item.bgColor());
                gradientDrawable.setCornerRadius(18.0f * scale);
                // The stroke width of 3 is in pixels and does not scale with density.
                gradientDrawable.setStroke(3, item.borderColor());

                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    linearLayout.setBackgroundDrawable(gradientDrawable);
                } else {
                    linearLayout.setBackground(gradientDrawable);
                }

                titleView.setText(item.titleText());
                titleView.setTextColor(item.textColor());

                // IMAGE-style chips show a circle-cropped tag image beside start-aligned text;
                // other styles hide the image view.
                if (row.style.type == TagStyle.IMAGE) {
                    imageView.setVisibility(View.VISIBLE);
                    titleView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    try {
                        // Uri.parse throws on a null image; the empty catch absorbs it, and no
                        // image load is started for that chip.
                        Uri uriImg = Uri.parse(item.image);
                        Glide.with(context).load(uriImg).placeholder(R.drawable.circle).apply(RequestOptions.circleCropTransform()).into(imageView);
                    } catch (NullPointerException e) {

                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Toggles selection on the shared item and redraws so the chip colors
                        // update. It then calls the fragment in this order: go button visibility,
                        // count, then filter.
                        item.isSelected = !item.isSelected;
                        notifyDataSetChanged();
                        fragment.goButtonSetVisibilty();
                        fragment.loadCount();
                        fragment.applyFilterData();
                    }
                });

                filterGroup.addView(convertView);
            }
        }

    }


}
