/*
 * Shows schedule sessions in a RecyclerView under sticky section headers, and opens the session
 * detail screen when a row is tapped. setData replaces the backing list and redraws it. The header
 * library asks getHeaderId for each position, and onBindHeaderViewHolder writes each header's
 * title. Each ViewHolder fills its row in bindItem, catching NullPointerException field by field
 * so that a missing value hides or skips only its own view. Holders read the adapter's flags,
 * module and context when a row is clicked, and write isCancelled on every bind.
 */
package com.albelix.mfClass.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.mfClass.MFActivityScheduleDetail;
import com.albelix.mfClass.model.MFEventStatusType;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.mfClass.model.MFSessionStatusType;
import com.albelix.module.MFBookingModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.BadgeDrawable;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

import org.parceler.Parcels;

public class MFScheduleListAdapter extends RecyclerView.Adapter<MFScheduleListAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * setData stores the caller's list itself, not a copy.
     */
    private ArrayList<MFScheduleItem> rows = new ArrayList<>();
    private Context context;
    /**
     * isShowFav and isFromEventTypeDetail are passed unchanged to the detail screen as intent
     * extras. Each bindItem call overwrites isCancelled, so it holds the state of the most
     * recently bound row.
     */
    public Boolean isShowFav = false, isFromEventTypeDetail = false, isCancelled = false;
    MFBookingModule module;
    /**
     * Fallback zone for section titles, used only when the module is null or has no timezone.
     */
    public String timezone = null;
    public MFScheduleItem lastSelectedItem;

    /**
     * Rows can be clicked only through this constructor, given an Activity: onClick casts context
     * to Activity to start the detail screen.
     */
    public MFScheduleListAdapter(Context context, MFBookingModule module) {
        this.context = context;
        this.module = module;
    }
    /**
     * Leaves context null.
     */
    public MFScheduleListAdapter(MFBookingModule module) {
        this.module = module;
    }


    /**
     * Returns null instead of throwing when rows is null or the position is out of range, e.g.
     * position 5 on a five-item list.
     */
    public MFScheduleItem getItem(int position) {
        try {
            return rows.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Redraws the whole list. Passing null makes getItemCount report 0.
     */
    public void setData(ArrayList<MFScheduleItem> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public MFScheduleListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mf_schedule_list_item, parent, false);
        return new MFScheduleListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MFScheduleListAdapter.ViewHolder holder, int position) {
        holder.bindItem(getItem(position));
    }

    @Override
    public int getItemCount() {
        try {
            return rows.size();
        } catch (NullPointerException npe) {

        }
        // Reached only when rows is null.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // item.
        return position;
    }

    @Override
    public long getHeaderId(int i) {
        // Consecutive rows that return the same section id share one sticky header.
        return getItem(i).getListSectionId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The section layout's root must be a TextView, since onBindHeaderViewHolder casts
        // itemView to it.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_view, parent, false);
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView typeText = (TextView) holder.itemView;
        MFScheduleItem item = getItem(position);
        // Zone precedence is the module's timezone, then the adapter's timezone field, then the
        // item's default title.
        if (module != null && module.timezone != null)
            typeText.setText(item.getSectionTitle(module.timezone));
        else if (timezone != null)
            typeText.setText(item.getSectionTitle(timezone));
        else
            typeText.setText(item.getSectionTitle());

    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title, desc, loc, time, trainer, timeMeridiem, highlight, bookingStatus, waitStatus;
        private MFScheduleItem row;

        View verticalStripe;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.mf_schedule_list_item_title);
            desc = itemView.findViewById(R.id.mf_schedule_list_item_desc);
            time = itemView.findViewById(R.id.mf_schedule_list_item_time);
            waitStatus = itemView.findViewById(R.id.mf_schedule_list_item_wait_status);
            loc = itemView.findViewById(R.id.mf_schedule_list_item_loc);
            trainer = itemView.findViewById(R.id.mf_schedule_list_item_trainer);
            highlight = itemView.findViewById(R.id.mf_schedule_highlight_flag);
            verticalStripe = itemView.findViewById(R.id.mf_schedule_verticalStripe);
            bookingStatus = itemView.findViewById(R.id.mf_schedule_list_item_booking_status);
            itemView.setOnClickListener(this);
        }

        public void bindItem(MFScheduleItem item) {


            // row is kept so that onClick sends the item this holder last showed.
            row = item;

            try {
                title.setText(row.getTitle());
            } catch (NullPointerException npe) {
            }

            try {
                time.setText(row.getTimeForList(time.getContext()));
            } catch (NullPointerException npe) {
            }

            try {
                // A missing leader throws and leaves an INVISIBLE gap that keeps the row height. A
                // leader with no name removes the view with GONE.
                String lText = row.getLeader().getName();
                if (lText != null) {
                    trainer.setVisibility(View.VISIBLE);
                    trainer.setText(lText);
                } else {
                    trainer.setVisibility(View.GONE);
                }
            } catch (NullPointerException npe) {
                trainer.setVisibility(View.INVISIBLE);
            }

            try {
                // With a theme, the flag and the vertical stripe share its background colour.
                // Without one, both are removed.
                if (row.cellTheme != null) {
                    highlight.setText(row.getCellTheme().getText());
                    highlight.setBackgroundColor(row.getCellTheme().getBackgroundColor());
                    highlight.setTextColor(row.getCellTheme().getFontColor());
                    highlight.setVisibility(View.VISIBLE);
                    verticalStripe.setBackgroundColor(row.getCellTheme().getBackgroundColor());
                    verticalStripe.setVisibility(View.VISIBLE);
                } else {
                    highlight.setVisibility(View.GONE);
                    verticalStripe.setVisibility(View.GONE);
                }
            } catch (NullPointerException npe) {

            }

            try {
                // Joins the site and sub-site names with a hyphen, e.g. "Main" and "Pool" give
                // "Main-Pool". If either is missing, the exception leaves desc INVISIBLE.
                String subtitle = row.getSite().getName() + "-" + row.getSubSite().getName();
                desc.setText(subtitle);
                desc.setVisibility(View.VISIBLE);
            } catch (NullPointerException npe) {
                desc.setVisibility(View.INVISIBLE);
            }

            try {
                String locText = null;
                // Without levels the location view is removed entirely.
                if (row.levels != null) {
                    locText = row.levels.getName();
                    loc.setVisibility(View.VISIBLE);
                    loc.setText(locText);
                } else {
                    loc.setVisibility(View.GONE);
                }
            } catch (NullPointerException npe) {
                loc.setVisibility(View.GONE);
            }

            // Availability shows only when the reservation is enabled and the availability text is
            // non-null. A custom badge colour takes priority over the drawable resource.
            if (row.getReservation() != null && row.getReservation().getEnabled()) {
                String avalText = row.getAvailableSpaceString();
                if (avalText != null) {
                    waitStatus.setVisibility(View.VISIBLE);
                    waitStatus.setText(avalText);
                    waitStatus.setTextColor(row.availabilityDisplayColor());
                    if (row.availBadgeColor != null) {
                        BadgeDrawable badgeDrawable = new BadgeDrawable();
                        GradientDrawable drawable = badgeDrawable.getBackground(null, row.availBadgeColor);
                        waitStatus.setBackground(drawable);
                    } else {
                        waitStatus.setBackgroundResource(row.availabilityDisplayDrawable());
                    }
                } else {
                    waitStatus.setVisibility(View.GONE);
                }
            } else {
                waitStatus.setVisibility(View.GONE);
            }

            // isCancelled is true only when the event status has a display name and equals
            // CANCELLED. It is reset otherwise, so an earlier row's value never carries over.
            if (row.getEventStatusDisplayShortName() != null) {
                if (row.eventStatus == MFEventStatusType.CANCELLED)
                    isCancelled = true;
                else
                    isCancelled = false;

            } else {
                isCancelled = false;
            }

            // Runs after the availability block, so hiding waitStatus for a cancelled event
            // overrides the visibility set above.
            if (row.getBookingStatusDisplayShortName() != null) {
                String text = row.getBookingStatusDisplayShortName();
                // a cancelled event shows no availability next to its booking status
                if (isCancelled)
                    waitStatus.setVisibility(View.GONE);
                bookingStatus.setText(text);
                bookingStatus.setVisibility(View.VISIBLE);
                // A custom booked colour builds a badge drawable; otherwise the item supplies a
                // background resource.
                if (row.bookedBadgeColor != null) {
                    BadgeDrawable badgeDrawable = new BadgeDrawable();
                    GradientDrawable drawable = badgeDrawable.getBackground(row.bookedBadgeColor, null);
                    bookingStatus.setBackground(drawable);
                } else {
                    bookingStatus.setBackgroundResource(row.getBookingStatusBgResource());
                }

            } else {
                bookingStatus.setVisibility(View.GONE);
            }

        }


        private boolean showAvailabilityInfo(MFSessionStatusType statusType) {
            if (statusType == MFSessionStatusType.BOOKED || statusType == MFSessionStatusType.BOOKED) return false;
            return true;
        }


        @Override
        public void onClick(View v) {
            // Sends the adapter flags, the module and the item to the detail screen. It starts
            // with request code 23, so the hosting Activity receives the result.
            Intent intent = new Intent(v.getContext(), MFActivityScheduleDetail.class);
            intent.putExtra("isShowFavourite", isShowFav);
            intent.putExtra("isFromEventTypeDetail", isFromEventTypeDetail);
            intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(MFBookingModule.class, module));
            intent.putExtra("detail_view_article_id", row.id);
            intent.putExtra("MFScheduleItem_PARCEL_KEY", Parcels.wrap(MFScheduleItem.class, row));
            ((Activity) context).startActivityForResult(intent, 23);

        }
    }

}
