/*
 * Lays out a vertical feed of playlist sections, each of which getItemViewType maps to one of four
 * cells: a header with a title and a "view all" link, a paged banner, a grid, or a horizontal
 * strip. onCreateViewHolder and onBindViewHolder both branch on that same type number, so all
 * three methods must stay in step. Banner cells drive a ViewPager2 with dot tabs and, for the auto
 * slider style, a Handler that moves to the next page after seven seconds. The attach, detach and
 * recycle callbacks refresh the banner or cancel that timer. Strip cells get a nested horizontal
 * list with a new PlayListCollectionCellAdapter on every bind.
 */
package com.albelix.shopFront.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.ShopFrontTabActivity;
import com.albelix.shopFront.modal.PlayListCaptionType;
import com.albelix.shopFront.modal.PlayListLayoutAdapterType;
import com.albelix.shopFront.modal.PlayListSection;
import com.albelix.tdcleisure.R;
import com.albelix.utils.UniversalLinkRouter;

import java.util.ArrayList;

import org.parceler.Parcels;

public class PlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<PlayListSection> rows = new ArrayList<PlayListSection>();
    private int screenWidth = 0;

    public PlayListAdapter(Context mContext, ArrayList<PlayListSection> rows, int width) {

        this.context = mContext;
        this.rows = rows;
        this.screenWidth = width;
    }
    /**
     * Gives null for an out-of-range position or a null list; getItemViewType reads fields of the
     * result directly.
     */
    public PlayListSection getItem(int position) {
        try {
            return rows.get(position);
        } catch (Exception e) {
            return null;
        }
    }


    public void setData(ArrayList<PlayListSection> rows){
        this.rows = rows;
        notifyDataSetChanged();
    }
    /**
     * Header sections return 0 first, whatever their style. Grid styles then give 2, the large
     * banner and the three slider styles give 1, and any other style falls through to the plain
     * strip, 3. For example, a non-header video_slider_manual row returns 1 and is bound as a
     * BannerViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        PlayListSection row = getItem(position);
        if (row.isHeaderSection)
            return 0;

        if (row.style.type == PlayListLayoutAdapterType.video_grid_large || row.style.type == PlayListLayoutAdapterType.tag_strip_grid)
            return 2;

        if (!row.isHeaderSection && row.style.type == PlayListLayoutAdapterType.video_banner_large)
            return 1;

        if (row.style.type == PlayListLayoutAdapterType.video_slider_preview ||row.style.type == PlayListLayoutAdapterType.video_slider_auto ||row.style.type == PlayListLayoutAdapterType.video_slider_manual)
            return 1;

        return 3;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_playlist_header_cell, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_playlist_banner_widget_cell, parent, false);
            return new BannerViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_playlist_widget_grid_cell, parent, false);
            return new GridViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_playlist_widget_cell, parent, false);
        return new ViewHolder(view);
    }


    /**
     * The casts hold because this method and onCreateViewHolder both use the same type mapping.
     * Only the grid cell needs the screen width, and only the strip cell needs the position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            PlayListSection row = getItem(position);
            int type = getItemViewType(position);
            if (type == 0)
                ((HeaderViewHolder) holder).bindRow(row);
            else if (type == 1) {
                ((BannerViewHolder) holder).bindRow(row);
            } else if (type == 2) {
                ((GridViewHolder) holder).bindRow(row, screenWidth);
            } else
                ((ViewHolder) holder).bindRow(row, position);


    }
    /**
     * A banner coming back on screen refreshes its page adapter.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof BannerViewHolder)
            ((BannerViewHolder) holder).reloadData();
    }

    /**
     * Cancels a pending auto-advance before the holder is reused for another row.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof BannerViewHolder)
            ((BannerViewHolder) holder).clearPreviousData();
    }

    /**
     * Stopping the timer here as well covers banners that scroll off screen but are not yet
     * recycled.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof BannerViewHolder)
            ((BannerViewHolder) holder).clearPreviousData();
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Removes the row from the stored list itself, which is the caller's own list, and animates
     * just that row out.
     */
    public void remove(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public int getItemCount() {
        try{
            return rows.size();
        }
        catch (NullPointerException nullPointerException){
            return 0;
        }

    }
    /**
     * Each bind builds a new horizontal layout manager and a new adapter for the nested list, so
     * nothing from the cell's previous row carries over.
     */
    public void  setPlayListItemRecyclerView(RecyclerView recyclerView, PlayListSection row) {


        LinearLayoutManager layoutManagaer = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {

            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams layoutParams) {
                if (row.style.captionType == PlayListCaptionType.INLINE){
                    return true;
                }
                return true;
            }

        };
        recyclerView.setLayoutManager(layoutManagaer);

        recyclerView.setAdapter(new PlayListCollectionCellAdapter(context, row, screenWidth));

    }

    /**
     * Positions double as ids, so ids shift when rows are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        LinearLayout divider;
        private PlayListSection row;

        ViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycle_view);
            divider = itemView.findViewById(R.id.bottom_border);
        }

        /**
         * The divider is hidden first so that a reused cell drops the state of its previous row.
         * It is shown again when the checks below pass, with its margins taken from the section.
         */
        public void bindRow(PlayListSection _row,int position) {
            row = _row;

            divider.setVisibility(View.GONE);
            if (row.style.captionType != PlayListCaptionType.OVERLAY && getItemId() != getItemCount() &&
                    (row.type != PlayListLayoutAdapterType.video_banner_large || row.type != PlayListLayoutAdapterType.video_slider_auto ||
                    row.type != PlayListLayoutAdapterType.video_slider_manual || row.type != PlayListLayoutAdapterType.video_slider_preview)) {
                divider.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                int spacing = row.getSpacing(divider.getContext());
                // Text tag strips get 10 pixels more top spacing than the section's own value,
                // since setMargins works in pixels.
                if (row.style.type == PlayListLayoutAdapterType.tag_strip_list_text)
                    spacing += 10;
                layoutParams.setMargins(row.getMargin(divider.getContext()), spacing, row.getMargin(divider.getContext()), 0);
                divider.setLayoutParams(layoutParams);
            }
            // Only the feed's final row takes a bottom margin equal to its section spacing; with 8
            // rows, that is position 7.
            if ( recyclerView != null && getItemCount() == position + 1) {
                LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                listParams.setMargins(0, 0, 0, row.getSpacing(recyclerView.getContext()));
                recyclerView.setLayoutParams(listParams);
            }

            // A failure while setting up the nested list is printed, and the cell stays without
            // its new adapter.
            try {
                setPlayListItemRecyclerView(recyclerView, row);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView viewAll;
        LinearLayout container;

        private PlayListSection row;

        HeaderViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            title = itemView.findViewById(R.id.title);
            viewAll = itemView.findViewById(R.id.view_all);
        }

        public void bindRow(PlayListSection _row) {
            row = _row;
            // Side margins come from the section, while top and bottom are fixed at 35 pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            int spacing = row.getSpacing(container.getContext());

            layoutParams.setMargins(row.getMargin(container.getContext()), 35, row.getMargin(container.getContext()), 35);
            container.setLayoutParams(layoutParams);

            // The link shows only when the header has a label. The listener is set either way, but
            // a GONE view receives no taps.
            if (row.header.viewAllLabel != null && row.header.viewAllLabel != null) {
                viewAll.setVisibility(View.VISIBLE);
                viewAll.setText(row.header.viewAllLabel);
            } else
                viewAll.setVisibility(View.GONE);

            viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Follows the same routing as the menu cells: no activities means no action,
                    // and otherwise each intent gets the hosting activity's module and all of them
                    // start as one stack.
                    ArrayList<Intent> intents = UniversalLinkRouter.getActivities(view.getContext(), row.header.viewAllUrl);
                    if (intents.size() == 0)
                        return;
                    int position = 0;
                    Intent intentArrays[] = new Intent[intents.size()];
                    for (Intent intent : intents) {
                        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, ((ShopFrontTabActivity)view.getContext()).getshopFrontModule()));
                        intentArrays[position] = intent;
                        position++;
                    }

                    view.getContext().startActivities(intentArrays);
                }
            });

            // The title is set inside a catch, so a failure here is only printed.
            try {
                title.setText(row.header.title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each banner cell owns its own Handler and Runnable, so removeCallbacks cancels only this
     * banner's pending page change.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {

        private PlayListSection row;
        ViewPager2 pagerView;
        TabLayout tabLayout;
        PlayListBannerCollectionCellAdapter adapter;

        final long DELAY_MS = 7000L;

        /**
         * The no-argument Handler attaches to the looper of the thread that builds the holder,
         * which is the UI thread during layout.
         */
        final Handler handler = new Handler();
        // Advances the banner to the next page, wrapping to the first after the last
        final Runnable Update = new Runnable() {
            public void run() {
                int page;
                if (pagerView.getCurrentItem() == row.rows.get(0).items.size() - 1) {
                    page = 0;
                } else {
                    page = pagerView.getCurrentItem() + 1;
                }
                // With 4 items, page 3 wraps to 0 and page 1 goes to 2. The runnable does not
                // re-post itself; the scroll listener schedules the next tick once the page moves.
                pagerView.setCurrentItem(page, true);
            }

        };

        BannerViewHolder(View itemView) {
            super(itemView);
            pagerView = itemView.findViewById(R.id.pager);
            tabLayout = itemView.findViewById(R.id.tab_layout);
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        }

        /**
         * Rebuilds the pager for the new row and schedules the first tick only for auto sliders,
         * removing any earlier one first so two are never queued. The mediator then adds one empty
         * tab per page to serve as position dots.
         */
        public void bindRow(PlayListSection _row ) {
            row = _row;
            // Clears the previous row's dots before the new mediator adds its own.
            tabLayout.removeAllTabs();
            try {
                setPlayListBannerItemPagerView(pagerView, row );

                if (row.style.type == PlayListLayoutAdapterType.video_slider_auto) {
                    handler.removeCallbacks(Update);
                    handler.postDelayed(Update, DELAY_MS);   // Pass delay time in postDelayed(Runnable, long)
                }

                new TabLayoutMediator(tabLayout, pagerView,
                        new TabLayoutMediator.TabConfigurationStrategy() {
                            @Override
                            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

                            }
                        }).attach();

                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void clearPreviousData() {
            handler.removeCallbacks(Update);
        }

        /**
         * Does nothing until a row has been bound, since the adapter is only created while setting
         * up the pager.
         */
        public void reloadData(){
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        /**
         * Sets the pager width to the display width times the style's cell fraction; for example,
         * 1080 pixels at 0.9 gives 972. The height comes from the section's image height for that
         * width, and only the first sub-row's items become pages.
         */
        public void setPlayListBannerItemPagerView(ViewPager2 pagerView, PlayListSection row) {

            ViewGroup.LayoutParams layoutParams = pagerView.getLayoutParams();
            int cellWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * row.type.getCellWidth());
            layoutParams.width = cellWidth;
            layoutParams.height = row.getImageHeight(context, cellWidth);
            pagerView.requestLayout();

            adapter = new PlayListBannerCollectionCellAdapter(context, row.rows.get(0).items, row.style);
            pagerView.setAdapter(adapter);
            // ViewPager2 keeps its pages in an internal RecyclerView as its first child. The
            // scroll listener goes on that view so it hears both swipes and automatic turns.
            RecyclerView recyclerView = (RecyclerView) pagerView.getChildAt(0);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastItem = pagerView.getAdapter().getItemCount() - 1;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Restarting on every scroll callback counts the delay from the last movement,
                    // so a user swipe pushes the next automatic turn a full seven seconds away.
                    if (row.style.type == PlayListLayoutAdapterType.video_slider_auto) {
                        handler.removeCallbacks(Update);
                        handler.postDelayed(Update, DELAY_MS);
                    }
                }
            });
        }



    }

}
