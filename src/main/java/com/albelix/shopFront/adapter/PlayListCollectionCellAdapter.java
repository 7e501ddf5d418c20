/*
 * Shows one horizontal strip of a shop front section in a RecyclerView. The constructor takes the
 * items of the section's first inner row. getItemViewType maps the section's style to one of four
 * holder classes; the generic holder uses either the medium or the small layout. Each holder's
 * bindRow asks the section for cell width, image height, edge margin and spacing, then fills text
 * and loads images with Glide. A click on any cell turns the item's url into intents, attaches the
 * shop front module from the hosting activity and starts them all at once. The holders read the
 * adapter's context, item count and subtitle flag directly.
 */
package com.albelix.shopFront.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.albelix.module.ShopFrontModule;
import com.albelix.myfitapplib.App;
import com.albelix.shopFront.ShopFrontTabActivity;
import com.albelix.shopFront.modal.PlayListCaptionType;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.shopFront.modal.PlayListLayoutAdapterType;
import com.albelix.shopFront.modal.PlayListLayoutSize;
import com.albelix.shopFront.modal.PlayListSection;
import com.albelix.tdcleisure.R;
import com.albelix.utils.DateUtils;
import com.albelix.utils.UniversalLinkRouter;

import java.util.ArrayList;
import java.util.Date;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.parceler.Parcels;

public class PlayListCollectionCellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Items shown, one per cell. setData replaces the whole list; if it is set to null,
     * getItemCount reports 0.
     */
    private ArrayList<PlayListItem> rows = new ArrayList<>();
    private Context context;
    /**
     * The section that owns the items. Its style decides the view type, caption mode and corner
     * radius, and it supplies every cell measurement.
     */
    private PlayListSection row;
    /**
     * Becomes false once any item in the constructor's list has a non-empty subtitle. Inline
     * captions read it so that every cell in the strip shows or hides its subtitle line together.
     */
    private boolean hidesubtitle =true;

    /**
     * Passed to each holder; the section derives the cell width from it.
     */
    private int screenWidth = 0 ;

    public PlayListCollectionCellAdapter(Context context, PlayListSection row,int screenWidth) {
        this.context = context;
        // Only the first inner row's items are shown. A section whose rows list is empty makes
        // get(0) throw here.
        this.rows = row.rows.get(0).items;
        this.row = row;
        this.screenWidth = screenWidth;

        // Example: subtitles null, "" and "Yoga" set hidesubtitle to false at the third item. If
        // every subtitle is null or empty, it stays true.
        for (int i =0;i < rows.size();i++) {
            if (rows.get(i).subTitle != null && !rows.get(i).subTitle.isEmpty()){
                hidesubtitle = false;
            }
        }


    }

    /**
     * Returns null instead of throwing when the position is outside the list or the list is null.
     */
    public PlayListItem getItem(int position) {
        try {
            return rows.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The subtitle flag is not recomputed from the new list; it still reflects the constructor's
     * items.
     */
    public void setData(ArrayList<PlayListItem> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Style type is checked before size, so a tag_strip_list_text section with LARGE size
        // still gets 3. Size decides only for the other types: LARGE gives 0, MEDIUM gives 1 and
        // anything else gives 2.
        if (row.style.type == PlayListLayoutAdapterType.livestream_strip_blur ){
            return 5;
        }else if (row.style.type == PlayListLayoutAdapterType.tag_strip_list_round ){
            return 4;
        } else if (row.style.type == PlayListLayoutAdapterType.tag_strip_list_text ){
            return 3;
        } else if (row.style.size == PlayListLayoutSize.LARGE) {
            return 0;
        } else if (row.style.size == PlayListLayoutSize.MEDIUM) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Types 0 and 1 share the medium layout and the generic holder; type 2 falls to the final
        // branch with the small layout. The holder class chosen for each type must match the cast
        // in onBindViewHolder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_playlist_widget_medium_cell, parent, false);
            return new ViewHolder(view,screenWidth);

        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_playlist_widget_medium_cell, parent, false);
            return new ViewHolder(view,screenWidth);

        } else if (viewType == 3 ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_playlist_widget_tag_catgory_cell, parent, false);
            return new TagViewHolder(view,screenWidth);
        } else if (viewType == 4 ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_playlist_widget_tag_trainer_cell, parent, false);
            return new TrainerViewHolder(view,screenWidth);
        } else if (viewType == 5 ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_playlist_widget_livestream_cell, parent, false);
            return new LiveStreamViewHolder(view,screenWidth);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_playlist_widget_small_cell, parent, false);
            return new ViewHolder(view,screenWidth);
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlayListItem item = getItem(position);
        // The casts follow the same style-type checks as getItemViewType, so each holder is cast
        // to the class created for its type. The item is null if the position is out of range.
        if (row.style.type == PlayListLayoutAdapterType.tag_strip_list_text ) {
            TagViewHolder tagViewHolder = (TagViewHolder) holder;
            tagViewHolder.bindRow(item,row,position);
        } else if (row.style.type == PlayListLayoutAdapterType.tag_strip_list_round ) {
            TrainerViewHolder trainerViewHolder = (TrainerViewHolder) holder;
            trainerViewHolder.bindRow(item,row,position);
        }   else if (row.style.type == PlayListLayoutAdapterType.livestream_strip_blur ) {
            LiveStreamViewHolder streamViewHolder = (LiveStreamViewHolder) holder;
            streamViewHolder.bindRow(item,row,position);
        }   else {
            ViewHolder defaultHolder = (ViewHolder) holder;
            defaultHolder.bindRow(item,row,position);
        }



    }

    /**
     * Throws if the position is out of range. Only the removed slot is reported to the
     * RecyclerView.
     */
    public void remove(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // A null list, possible after setData(null), reports zero items instead of throwing.
        try {
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    /**
     * Generic cell for the LARGE, MEDIUM and other sizes. The caption sits either inline or in an
     * overlay block, and there is an optional duration label.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        LinearLayout container,overlay;
        TextView desc;
        TextView inlineTitle,overlayTitle;
        TextView inlineSubTitle,overlaySubTitle,overlayDuration;
        ImageView imageView;
        CardView cardView;
        /**
         * The item last bound; onClick reads its url.
         */
        private PlayListItem row;
        int screenWidth;


        /**
         * Looks up all views once per holder and makes the whole cell clickable.
         */
        ViewHolder(View itemView,int screenWidth) {
            super(itemView);
            this.screenWidth = screenWidth;
            container = itemView.findViewById(R.id.container);

            overlay = itemView.findViewById(R.id.overlay_block);
            inlineTitle = itemView.findViewById(R.id.inline_title);
            overlayTitle = itemView.findViewById(R.id.overlay_title);
            inlineSubTitle = itemView.findViewById(R.id.inline_subtitle);
            overlaySubTitle = itemView.findViewById(R.id.overlay_subtitle);
            overlayDuration = itemView.findViewById(R.id.overlay_duration);
            imageView = itemView.findViewById(R.id.image);
            cardView = itemView.findViewById(R.id.card_view);

            itemView.setOnClickListener(this);

        }

        public void bindRow(PlayListItem row , PlayListSection section, int position) {

            // The section gives the cell width for this screen width. The image card's height is
            // then derived from that width.
            int cellWidth = section.getCellWidth(screenWidth, container.getContext());

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    cellWidth,LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // The first cell gets the section margin on its left and every other cell gets the
            // spacing; only the last cell gets the section margin on its right. With three items:
            // 0 gets (margin, 0), 1 gets (spacing, 0), 2 gets (spacing, margin). A single item
            // gets the margin on both sides.
            int rightMargin = 0;
            if (getItemCount() == position + 1) {
                rightMargin = section.getMargin(container.getContext());
            }

            int margin = section.getSpacing(container.getContext());
            param.setMargins((position == 0 ? section.getMargin(container.getContext()) : margin),0,rightMargin,0);
            container.setLayoutParams(param);

            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    section.getImageHeight(container.getContext(),cellWidth)
            );
            if (cardView != null)  {
                cardView.setLayoutParams(cardParams);
            }
            // Rounded corners are 8dp, converted by dpToPx; otherwise the card gets square
            // corners.
            if (section.style.imageCornerRadius) {
                cardView.setRadius(dpToPx(8));
            } else {
                cardView.setRadius(dpToPx(0));
            }


            this.row = row;
            try {
                // Overlay captions hide the inline labels and show the overlay, with its subtitle
                // only when non-empty. Inline captions hide the overlay and use the strip-wide
                // hidesubtitle flag. Any other caption type hides all text. Each branch sets every
                // visibility because RecyclerView reuses holders for other items.
                if (section.style.captionType == PlayListCaptionType.OVERLAY ) {
                    overlayTitle.setText(row.title);
                    if (row.subTitle != null && row.subTitle.length() > 0) {
                        overlaySubTitle.setText(row.subTitle);
                        overlaySubTitle.setVisibility(View.VISIBLE);
                    } else {
                        overlaySubTitle.setVisibility(View.GONE);
                    }
                    inlineTitle.setVisibility(View.GONE);
                    inlineSubTitle.setVisibility(View.GONE);
                    overlay.setVisibility(View.VISIBLE);
                } else if (section.style.captionType == PlayListCaptionType.INLINE) {
                    inlineTitle.setText(row.title);
                    if (hidesubtitle){
                        inlineSubTitle.setVisibility(View.GONE);
                    }else {
                        inlineSubTitle.setVisibility(View.VISIBLE);
                    }
                    inlineSubTitle.setText(row.subTitle);
                    inlineTitle.setVisibility(View.VISIBLE);
                    overlay.setVisibility(View.GONE);
                } else {
                    inlineSubTitle.setVisibility(View.GONE);
                    inlineTitle.setVisibility(View.GONE);
                    overlay.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // A failure while filling captions is only printed; views set before it keep their
                // new values.
                e.printStackTrace();
            }

            try {
                // The duration shows only when the item has one and the caption is not OVERLAY.
                // For example, an OVERLAY cell with duration "12:00" still hides it.
                if (row.duration != null && section.style.captionType != PlayListCaptionType.OVERLAY) {
                    overlayDuration.setVisibility(View.VISIBLE);
                    overlayDuration.setText(row.duration);
                } else {
                    overlayDuration.setVisibility(View.GONE);
                }

                // The image string is parsed to a Uri and loaded by Glide. A failure here, such as
                // a null image string, is printed and skips the load.
                Uri uri = Uri.parse(row.image);
                Glide.with(context)
                        .load(uri)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onClick(View v) {



            // Resolves the bound item's url into zero or more intents; with none, the click does
            // nothing.
            ArrayList<Intent> intentList = UniversalLinkRouter.getActivities(context, row.url);
            if (intentList.size() == 0) return ;
            Intent[] intents = new Intent[intentList.size()];
            int i =0;
            for (Intent intent:intentList) {
                // Every intent carries the shop front module under Module_PARCEL_KEY, wrapped by
                // Parceler. Because of the cast, the adapter's context must be a
                // ShopFrontTabActivity, or the click throws ClassCastException.
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class,((ShopFrontTabActivity)context).getshopFrontModule()));
                intents[i] = intent;
                i++;
            }
            // All intents start as one stack, and the last one ends up on top.
            context.startActivities(intents);

        }

        /**
         * Scales by the screen's horizontal physical dpi over the 160 baseline rather than by the
         * logical density. At xdpi 320, 8dp gives round(8 * 2) = 16px.
         */
        public int dpToPx(int dp) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));

            return px;

        }
    }

    /**
     * Text-only chip sized to its content, drawn as a white rounded outline.
     */
    class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        LinearLayout container;
        int screenWidth;
        TextView title;
        private PlayListItem row;


        TagViewHolder(View itemView,int screenWidth) {
            super(itemView);

            this.screenWidth = screenWidth;
            container = itemView.findViewById(R.id.container);
            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);

        }

        public void bindRow(PlayListItem row , PlayListSection section, int position) {


            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT
            );

            int rightMargin = 0;
            if (getItemCount() == position + 1) {
                rightMargin = section.getMargin(container.getContext());
            }

            int margin = section.getSpacing(container.getContext());
            // Uses the same edge-margin rule as the generic cell, plus a 16dp top margin for every
            // chip.
            param.setMargins((position == 0 ? section.getMargin(container.getContext()) : margin),dpToPx(16),rightMargin,0);
            container.setLayoutParams(param);

            // The background is rebuilt on each bind: white fill, 8dp corners and a 3px stroke in
            // a fixed opaque ARGB colour.
            GradientDrawable shape =  new GradientDrawable();
            shape.setColor(Color.WHITE);
            shape.setCornerRadius(dpToPx(8));
            shape.setStroke(3, 0xFF007AFF);

            container.setBackground(shape);

            this.row = row;
            try {

                title.setText(row.title);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View v) {

            ArrayList<Intent> intentList = UniversalLinkRouter.getActivities(context, row.url);
            if (intentList.size() == 0) return ;
            Intent[] intents = new Intent[intentList.size()];
            int i =0;
            for (Intent intent:intentList) {
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class,((ShopFrontTabActivity)context).getshopFrontModule()));
                intents[i] = intent;
                i++;
            }
            context.startActivities(intents);

        }

        /**
         * Same xdpi-based conversion as the generic holder's dpToPx.
         */
        public int dpToPx(int dp) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));

            return px;

        }
    }

    /**
     * Cell with a round image and a title.
     */
    class TrainerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        LinearLayout container;
        TextView title;
        ImageView imageView;
        int screenWidth;
        private PlayListItem row;


        TrainerViewHolder(View itemView,int screenWidth ) {
            super(itemView);
            this.screenWidth = screenWidth;
            container = itemView.findViewById(R.id.container);
            title = itemView.findViewById(R.id.title);

            imageView = itemView.findViewById(R.id.image);

            itemView.setOnClickListener(this);

        }

        public void bindRow(PlayListItem row , PlayListSection section, int position) {

            // Width and edge margins follow the same rule as the generic cell.
            int cellWidth = section.getCellWidth(screenWidth, container.getContext());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    cellWidth,LinearLayout.LayoutParams.WRAP_CONTENT
            );

            int rightMargin = 0;
            if (getItemCount() == position + 1) {
                rightMargin = section.getMargin(container.getContext());
            }

            int margin = section.getSpacing(container.getContext());
            param.setMargins((position == 0 ? section.getMargin(container.getContext()) : margin),0,rightMargin,0);
            container.setLayoutParams(param);

            // The image is square, with both sides equal to the section's image height for this
            // cell width.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    section.getImageHeight(container.getContext(),cellWidth),
                    section.getImageHeight(container.getContext(),cellWidth));
            if (imageView != null) {
                imageView.setLayoutParams(imageParams);
            }

            this.row = row;
            try {
                
                title.setText(row.title);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Uri uri = Uri.parse(row.image);
                // Glide applies the circle crop, and the circle drawable shows until the image
                // arrives.
                Glide.with(context)
                        .load(uri).placeholder(R.drawable.circle)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View v) {

            ArrayList<Intent> intentList = UniversalLinkRouter.getActivities(context, row.url);
            if (intentList.size() == 0) return ;
            Intent[] intents = new Intent[intentList.size()];
            int i =0;
            for (Intent intent:intentList) {
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class,((ShopFrontTabActivity)context).getshopFrontModule()));
                intents[i] = intent;
                i++;
            }
            context.startActivities(intents);

        }

        public int dpToPx(int dp) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));

            return px;

        }
    }

    /**
     * Live stream card with a title, subtitle, start line, action label, the item image and a
     * blurred copy of it behind.
     */
    class LiveStreamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        LinearLayout container;
        TextView title,subTitle,desc;
        TextView buttonTitle;
        ImageView imageView,bgImageView;
        CardView cardView;
        private PlayListItem row;
        int screenWidth;


        /**
         * Looks up all views once per holder and makes the whole card clickable.
         */
        LiveStreamViewHolder(View itemView,int screenWidth  ) {
            super(itemView);
            this.screenWidth = screenWidth;
            container = itemView.findViewById(R.id.container);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subtitle);
            desc = itemView.findViewById(R.id.desc);
            buttonTitle = itemView.findViewById(R.id.button_title);
            imageView = itemView.findViewById(R.id.image);
            bgImageView = itemView.findViewById(R.id.bgImage);
            cardView = itemView.findViewById(R.id.card_view);

            itemView.setOnClickListener(this);

        }

        public void bindRow(PlayListItem row , PlayListSection section, int position) {

            int cellWidth = section.getCellWidth(screenWidth, container.getContext());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    cellWidth,LinearLayout.LayoutParams.WRAP_CONTENT
            );

            int rightMargin = 0;
            if (getItemCount() == position + 1) {
                rightMargin = section.getMargin(container.getContext());
            }

            int margin = section.getSpacing(container.getContext());
            param.setMargins((position == 0 ? section.getMargin(container.getContext()) : margin),0,rightMargin,0);
            container.setLayoutParams(param);

            // Card height is the section's image height plus 150dp. For example, a 200px image
            // height at xdpi 320 gives 200 + 300 = 500px.
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    section.getImageHeight(container.getContext(),cellWidth) + dpToPx(150)
            );
            if (cardView != null)  {
                cardView.setLayoutParams(cardParams);
            }

            // Rounded corners here are 16dp, twice the generic cell's.
            if (section.style.imageCornerRadius) {
                cardView.setRadius(dpToPx(16));
            } else {
                cardView.setRadius(dpToPx(0));
            }

            this.row = row;
            try {


                title.setText(row.title);
                title.setVisibility(View.VISIBLE);


                subTitle.setText(row.subTitle);
                subTitle.setVisibility(View.VISIBLE);

                // Without a planned start, the desc line is not touched in this bind.
                Date plannedStartDate = row.getPlannedStart();

                if (plannedStartDate != null) {
                    // Both texts are formatted first and then one is chosen. Once now is past the
                    // planned start, the started text with the local time is used; otherwise the
                    // upcoming text with the local date.
                    String started = String.format(App.instance().getString(R.string.stream_started_title), DateUtils.getLocalTimeString(plannedStartDate));
                    String upcoming = String.format(App.instance().getString(R.string.stream_not_started_title), DateUtils.getLocalDateString(plannedStartDate,true));

                    Date now = new Date();

                    String startText =  now.after(plannedStartDate) ? started : upcoming;

                    desc.setText(startText);
                    desc.setVisibility(View.VISIBLE);
                }
                // The action label takes the item's client action text and is always shown.
                buttonTitle.setText(row.clientActionText);
                buttonTitle.setVisibility(View.VISIBLE);


            } catch (Exception e) {
                // A failure is printed; fields later in this block are skipped for this bind.
                e.printStackTrace();
            }

            try {
                Uri uri = Uri.parse(row.image);
                Glide.with(context)
                        .load(uri)
                        .into(imageView);

                // The same uri is loaded twice: plain into the image and blurred with radius 150
                // into the background.
                Glide.with(context)
                        .load(uri)
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(150)))
                        .into(bgImageView);

                // The blurred background is turned upside down.
                bgImageView.setRotation(180);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onClick(View v) {



            // Click handling matches the other holders: no intents means no action; otherwise each
            // intent gets the module extra and all start together.
            ArrayList<Intent> intentList = UniversalLinkRouter.getActivities(context, row.url);
            if (intentList.size() == 0) return ;
            Intent[] intents = new Intent[intentList.size()];
            int i =0;
            for (Intent intent:intentList) {
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class,((ShopFrontTabActivity)context).getshopFrontModule()));
                intents[i] = intent;
                i++;
            }
            context.startActivities(intents);

        }

        /**
         * Same xdpi-based conversion as the other holders.
         */
        public int dpToPx(int dp) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));

            return px;

        }
    }

}
