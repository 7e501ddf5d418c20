/*
 * Binds one row of a two-column grid section, filling a left cell and an optional right cell from
 * the first PlayListRow of a PlayListSection. bindRow picks the items and toggles the right cell
 * and the bottom divider, and renderRow sizes each cell from the section's width, spacing and
 * margin rules, chooses overlay, inline or no captions by the section style, loads the image with
 * Glide and installs a click listener. That listener routes the item url through
 * UniversalLinkRouter and launches the intents with the ShopFrontTabActivity's module attached.
 */
package com.albelix.shopFront.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.ShopFrontTabActivity;
import com.albelix.shopFront.modal.PlayListCaptionType;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.shopFront.modal.PlayListLayoutAdapterType;
import com.albelix.shopFront.modal.PlayListRow;
import com.albelix.shopFront.modal.PlayListSection;
import com.albelix.tdcleisure.R;
import com.albelix.utils.UniversalLinkRouter;

import java.util.ArrayList;

import org.parceler.Parcels;

class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    LinearLayout gridOne;
    LinearLayout gridTwo;

    LinearLayout divider;
    /**
     * Never read or written after construction.
     */
    private ArrayList<PlayListItem> itemsOfSize2 = new ArrayList<>();

    GridViewHolder(View view) {
        super(view);
        gridOne = view.findViewById(R.id.grid1);
        gridTwo = view.findViewById(R.id.grid2);
        divider = view.findViewById(R.id.bottom_border);
    }

    /**
     * Reads only the section's first row, which must hold at least one item or the get calls
     * throw.
     */
    public void bindRow(PlayListSection section, int position) {
        PlayListRow row = section.rows.get(0);
        renderRow(gridOne, row.items.get(0), section, position);

        if (row.items.size() > 1) {
            PlayListItem item = row.items.get(1);
            renderRow(gridTwo, item, section, position);
            gridTwo.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the empty right cell's space, so a lone left cell
            // stays at half width.
            gridTwo.setVisibility(View.INVISIBLE);
        }

        // Hidden first so a recycled holder does not keep a divider from an earlier section.
        divider.setVisibility(View.GONE);
        // The divider appears only under the last row of a tag strip grid or large video grid
        // section.
        if ((section.style.type == PlayListLayoutAdapterType.tag_strip_grid ||
                section.style.type == PlayListLayoutAdapterType.video_grid_large)
                && section.isLastRowInGridSection) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int s = section.getSpacing(divider.getContext());
            // Side margins match the section margin and the top gap equals the section spacing, so
            // the divider lines up with the cells above.
            params.setMargins(section.getMargin(divider.getContext()), s, section.getMargin(divider.getContext()), 0);

            divider.setLayoutParams(params);
            divider.setVisibility(View.VISIBLE);


        }


    }

    private void renderRow(final LinearLayout layout, final PlayListItem row, PlayListSection section, int position) {

        LinearLayout overlay = layout.findViewById(R.id.overlay_block);
        TextView inlineTitle = layout.findViewById(R.id.inline_title);
        TextView overlayTitle = layout.findViewById(R.id.overlay_title);
        TextView inlineSubTitle = layout.findViewById(R.id.inline_subtitle);
        TextView overlaySubTitle = layout.findViewById(R.id.overlay_subtitle);
        TextView overLayDuration = layout.findViewById(R.id.overlay_duration);
        ImageView imageView = layout.findViewById(R.id.image);

        // Cell width comes from the section for this adapter position, and the image size is then
        // derived from that width.
        int width = section.getCellWidth(position, imageView.getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        int spacing = section.getSpacing(imageView.getContext());

        // The left cell gets the section margin outside and half the spacing inside, and the right
        // cell mirrors it. With spacing 16 and margin 20, grid1 gets (20, 0, 8, 16) and grid2 (8,
        // 0, 20, 16), so the gap between cells is 8 + 8 = 16; an odd spacing such as 15 gives 7 +
        // 7 = 14 through integer division.
        if (layout.getId() == R.id.grid1) {
            params.setMargins(section.getMargin(imageView.getContext()), 0, spacing / 2, spacing);
        } else {
            params.setMargins(spacing / 2, 0, section.getMargin(imageView.getContext()), spacing);

        }

        layout.setLayoutParams(params);

        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                section.getImageWidth(imageView.getContext(), width)
                , section.getImageHeight(imageView.getContext(), width)


        ));

        try {
            if (section.style.captionType == PlayListCaptionType.OVERLAY) {
                overlayTitle.setText(row.title);
                inlineTitle.setVisibility(View.GONE);
                inlineSubTitle.setVisibility(View.GONE);

                // An empty subtitle is hidden just like a null one.
                if (row.subTitle != null && row.subTitle.length() > 0) {
                    overlaySubTitle.setText(row.subTitle);
                    overlaySubTitle.setVisibility(View.VISIBLE);

                } else {
                    overlaySubTitle.setVisibility(View.GONE);

                }

            } else if (section.style.captionType == PlayListCaptionType.INLINE) {
                inlineTitle.setText(row.title);

                if (row.subTitle != null && !row.subTitle.isEmpty()) {
                    inlineSubTitle.setVisibility(View.VISIBLE);
                } else {
                    inlineSubTitle.setVisibility(View.GONE);

                }

                // Set after the visibility choice, so a null subtitle is written into a view that
                // is already hidden.
                inlineSubTitle.setText(row.subTitle);
                inlineTitle.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.GONE);
            } else {
                inlineSubTitle.setVisibility(View.GONE);
                inlineTitle.setVisibility(View.GONE);
                overlay.setVisibility(View.GONE);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Duration shows only outside the overlay style, and a non-null empty string still
            // shows the empty view.
            if (row.duration != null && section.style.captionType != PlayListCaptionType.OVERLAY) {
                overLayDuration.setVisibility(View.VISIBLE);
                overLayDuration.setText(row.duration);


            } else {

                overLayDuration.setVisibility(View.GONE);
            }


            Uri uri = Uri.parse(row.image);
            // Glide is keyed to the image view's context, so this holder needs no adapter context.
            Glide.with(imageView.getContext()).load(uri).into(imageView);


        } catch (Exception e) {
            e.printStackTrace();
        }


        // A new listener is installed on every bind, capturing this item, so a recycled cell opens
        // what it currently shows.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Intent> activities = UniversalLinkRouter.getActivities(v.getContext(), row.url);
                if (activities.size() == 0) {
                    return;
                }

                Intent[] intents = new Intent[activities.size()];
                int i = 0;
                for (Intent intent : activities) {
                    // The tapped view's context must be a ShopFrontTabActivity for this cast to
                    // succeed.
                    intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, ((ShopFrontTabActivity) v.getContext()).getshopFrontModule()));
                    intents[i] = intent;
                    i++;
                }
                // All routed intents launch together as one stack, with the last on top.
                v.getContext().startActivities(intents);


            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
