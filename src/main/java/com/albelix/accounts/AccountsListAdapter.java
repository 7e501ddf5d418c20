/*
 * Drives a RecyclerView that shows a mixed list of rows (accounts, staff logins, section headers,
 * a master identity, settings and prompts) from a list of AccountListItem. Each row's type field
 * is returned as its view type. onCreateViewHolder inflates a layout and holder for that type, and
 * onBindViewHolder casts the holder back by the same type and calls its bindRow. Clicks on the
 * add-master-id chip and the remove-account chip are reported through OnActionClickListener as one
 * of two integer action codes. The row list is held by reference from the caller; reloadData swaps
 * it and remove changes it, each followed by a notify call.
 */
package com.albelix.accounts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.albelix.accounts.AccountsListFragment.AccountListItem;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;

public class AccountsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Handed only to holders for NO_MASTER_IDENTITY and STAFF_LOGIN rows; ACCOUNT holders get
     * null, so their chip clicks do nothing.
     */
    private OnActionClickListener actionClickListener;
    /**
     * The constructor replaces this empty list with the caller's own list, so later changes the
     * caller makes to that list show up after the next notify.
     */
    private ArrayList<AccountListItem> rows = new ArrayList<AccountsListFragment.AccountListItem>();

    public AccountsListAdapter(Context context,
                               OnActionClickListener actionClickListener,
                               ArrayList<AccountListItem> rows) {
        this.context = context;
        this.actionClickListener = actionClickListener;
        this.rows = rows;
    }

    /**
     * Any failed lookup returns null instead of throwing, such as position 5 on a three-row list
     * or a null list.
     */
    public AccountListItem getItem(int position) {

        try {
            return rows.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * After removal, every later row shifts down by one, so positions saved elsewhere point one
     * row further on. An out-of-range position is swallowed, with no change and no notify.
     */
    public void remove(int position) {
        try {
            rows.remove(position);
            if (position == 0) {
                notifyItemRemoved(position);
            } else {
                notifyItemRemoved(position);
            }
        } catch (IndexOutOfBoundsException iobe) {
            //Lets not crash the app
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row against the new list. Passing null makes
     * getItemCount report 0.
     */
    public void reloadData(ArrayList<AccountListItem> accountListItems) {
        try {
            rows = accountListItems;
            notifyDataSetChanged();
        } catch (IndexOutOfBoundsException iobe) {
            //Lets not crash the app
        }
    }

    /**
     * The integer constants on AccountListItem tie this method to both switches below, so a row's
     * type decides its layout and its holder class.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // ACCOUNT and STAFF_LOGIN share one layout and holder class and differ only in the
        // listener. NO_ACCOUNT reuses MasterIdViewHolder with its own layout. A type missing from
        // this switch throws, so each new constant needs a case here.
        switch (viewType) {
            case AccountListItem.ACCOUNT:
                return new AccountViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.profile_account_item, parent, false), null);
            case AccountListItem.NO_MASTER_IDENTITY:
                return new NoMasterIdHeaderHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.profile_no_master_id, parent, false), actionClickListener);
            case AccountListItem.NO_ACCOUNT:
                return new MasterIdViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.profile_no_accounts, parent, false));
            case AccountListItem.STAFF_LOGIN:
                return new AccountViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.profile_account_item, parent, false), actionClickListener);
            case AccountListItem.SECTION_HEADER:
                return new SectionHeaderHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.profile_section_header, parent, false));
            case AccountListItem.MASTER_IDENTITY:
                return new MasterIdViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.profile_master_identity, parent, false));
            case AccountListItem.SETTINGS:
                return new SettingsHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.profile_settinngs, parent, false));
            default:
                throw new IllegalStateException("Unexpected value: " + viewType);
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AccountListItem selectedItem = getItem(position);
        // The holder's view type is the one getItemViewType gave, so each cast matches the class
        // built above. NO_ACCOUNT rows reach the default branch and keep their inflated layout
        // unbound.
        switch (holder.getItemViewType()) {
            case AccountListItem.ACCOUNT:
                ((AccountViewHolder) holder).bindRow(selectedItem);
                break;
            case AccountListItem.NO_MASTER_IDENTITY:
                ((NoMasterIdHeaderHolder) holder).bindRow(selectedItem);
                break;
            case AccountListItem.STAFF_LOGIN:
                ((AccountViewHolder) holder).bindRow(selectedItem);
                break;
            case AccountListItem.SECTION_HEADER:
                ((SectionHeaderHolder) holder).bindRow(selectedItem);
                break;

            case AccountListItem.MASTER_IDENTITY:
                ((MasterIdViewHolder) holder).bindRow(selectedItem);
                break;
            case AccountListItem.SETTINGS:
                ((SettingsHolder) holder).bindRow(selectedItem);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is caught here and counted as zero rows.
        try {
            return rows.size();
        } catch (NullPointerException npe) {
            return 0;
        }
    }

    /**
     * Ids follow position, not row content, so a row's id changes when rows before it are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;

    }

    /**
     * These are the codes sent to onActionClick: 1 from the add-master-id chip and 2 from the
     * remove-account chip.
     */
    public static final int PROFILE_ACTION_TYPE_MASTER_LOGIN = 1;
    public static final int PROFILE_ACTION_TYPE_STAFF_LOGIN = 2;

    /**
     * Gets only the action code, not the row or its position.
     */
    interface OnActionClickListener {
        void onActionClick(int actionType);
    }

    static class NoMasterIdHeaderHolder extends RecyclerView.ViewHolder {

        private OnActionClickListener actionClickListener;
        Chip addMasterId;

        NoMasterIdHeaderHolder(View itemView, OnActionClickListener actionClickListener) {
            super(itemView);
            addMasterId = itemView.findViewById(R.id.add_master_id);
            this.actionClickListener = actionClickListener;
        }

        /**
         * The row is not read. The click listener is set again on each bind, and with a null
         * listener a click only logs.
         */
        public void bindRow(AccountListItem row) {


            addMasterId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(actionClickListener != null) {
                        actionClickListener.onActionClick(PROFILE_ACTION_TYPE_MASTER_LOGIN);
                    }

                    Log.d("WWWWWWWW","onClick");
                }
            });
        }
    }

    static class SettingsHolder extends RecyclerView.ViewHolder {

        TextView title;

        SettingsHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);

        }

        /**
         * Shows only the row title; other fields are ignored.
         */
        public void bindRow(AccountListItem row) {

            title.setText(row.title);


        }
    }

    static class SectionHeaderHolder extends RecyclerView.ViewHolder {

        TextView title;

        SectionHeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }


        /**
         * Shows only the row title, like the settings row.
         */
        public void bindRow(AccountListItem row) {

            title.setText(row.title);
        }


    }

    static class MasterIdViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subTitle;
        ImageView imageView;
        TextView initialText;

        MasterIdViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);

            initialText = itemView.findViewById(R.id.initial);
            imageView = itemView.findViewById(R.id.image_view);

        }

        /**
         * With a null profile nothing is changed, so a recycled view keeps the previous row's
         * content. No branch here hides the image or initial views, so they keep whatever
         * visibility they already had.
         */
        public void bindRow(AccountListItem row) {

            if (row.profile != null) {
                // An image URL only makes the image view visible; no image is loaded here, and the
                // initials branch is skipped.
                if (row.profile.getMasterIdentity().getImageUrl() != null) {
                    imageView.setVisibility(View.VISIBLE);
                } else if (row.profile.getMasterIdentity().getInitials() != null) {

                    // color picked from the first initial, blue when there is none
                    String initial = row.profile.getMasterIdentity().getInitials();
                    // Initials "AB" take 'A' and give colors[0]. Lowercase "ab" is outside A-Z, so
                    // the color is black. An empty string keeps blue.
                    int bgColor = Color.BLUE;
                    if (initial.length() > 0) {
                        Character ch = initial.charAt(0);
                        bgColor = getColorForString(ch);
                    }
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.OVAL);
                    drawable.setColor(bgColor);
                    drawable.setCornerRadius(30);
                    // A zero-width stroke leaves the oval as a plain filled circle in bgColor.
                    drawable.setStroke(0, bgColor);
                    initialText.setBackground(drawable);
                    initialText.setText(initial);
                    initialText.setVisibility(View.VISIBLE);
                }


                title.setText(row.profile.getMasterIdentity().getPrimary());
                subTitle.setText(row.profile.getMasterIdentity().getSecondary());
                // Forced left to right so the subtitle keeps that order even in a right-to-left
                // layout.
                subTitle.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            }
        }
    }


    static class AccountViewHolder extends RecyclerView.ViewHolder {


        private OnActionClickListener actionClickListener;

        TextView title;
        TextView subTitle;
        TextView heading;
        Chip removeAccount;

        AccountViewHolder(View itemView, OnActionClickListener actionClickListener) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
            heading = itemView.findViewById(R.id.heading);
            removeAccount = itemView.findViewById(R.id.remove_account);
            this.actionClickListener = actionClickListener;
        }

        /**
         * A null account leaves the three texts from the previous bind. The remove chip shows only
         * for STAFF_LOGIN rows, but the click listener is set for every row.
         */
        public void bindRow(AccountListItem row) {
            if (row.account != null) {
                heading.setText(row.account.getHeader());
                title.setText(row.account.getPrimary());
                subTitle.setText(row.account.getSecondary());
            }

            if (row.type == AccountListItem.STAFF_LOGIN) {
                removeAccount.setVisibility(View.VISIBLE);
            } else {
                removeAccount.setVisibility(View.GONE);
            }

            removeAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(actionClickListener != null) {
                        actionClickListener.onActionClick(PROFILE_ACTION_TYPE_STAFF_LOGIN);
                    }
                }
            });


        }
    }

    /**
     * Uppercase ASCII letters index the table by their offset from 'A' (65); every other character
     * gives black. For example, 'C' (67) gives index 2. Some entries repeat, so different letters
     * can share a color.
     */
    public static int getColorForString(Character ch) {
        int colorId = Color.BLACK;

        // one color per letter A-Z
        int colors[] = {-10844304, -5064773, -9459285, -676055,
                -16742215, -948682, -2541001, -5852882,
                -10708036, -685939, -6649419, -12552057,
                -6649419, -10844304, -2932941, -6115297,
                -1003226, -16742465, -948682, -16742465,
                -5064773, -9261906, -6518092, -10844304,
                -1133532, -12552057};


        // The Character is unboxed to a char here so the range check and index work on its code
        // value.
        char c = ch;
        if (c >= 65 && c <= 90) {
            colorId = colors[c - 65];
        }


        return colorId;
    }
}
