/*
 * Shows one Location as a RecyclerView detail list: position 0 is a buttons row (call, website,
 * save to favourites) and each later position is a cell built from a RowInfo. The constructor
 * decides which cells exist by testing the location's address, phone, website and email, and no
 * shown code changes the rows list afterwards. onBindViewHolder maps position p to rows.get(p - 1)
 * and attaches a click handler that picks an intent from the row's CellTypes value. The buttons
 * row and the cells share openDial and openBrowser, which both read the adapter's location field.
 */
package com.albelix.locationFinder.listAdapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.locationFinder.Location;
import com.albelix.locationFinder.requests.LocationsDataSource;
import com.albelix.utils.MFStyle;

import java.util.ArrayList;
import java.util.Locale;

public class LocationDetailAdapter extends RecyclerView.Adapter<LocationDetailAdapter.ViewHolder>{
    private Context context;
    private Location location=null;
    /**
     * Resource id of the theme's selectableItemBackground, resolved once in the constructor and
     * set as the background of each cell and each button, so they show the theme's pressed state.
     */
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();

    /**
     * Detail cells in display order; index i is shown at adapter position i + 1, because position
     * 0 is the buttons row.
     */
    private ArrayList<RowInfo> rows = new ArrayList<>();

    public LocationDetailAdapter(Context context, Location location) {

        this.context = context;
        // With resolveRefs true, resolveAttribute follows the theme attribute through to a
        // concrete drawable id, which is left in mTypedValue.resourceId.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        this.location=location;
        // The address cell only needs a non-null full address, unlike the other fields below,
        // which also need a minimum length.
        if(location.getFullAddressWithPostCode() != null ) {
            RowInfo rowInfo = new RowInfo(CellTypes.CELL_NAVIGATION, com.albelix.tdcleisure.R.drawable.ic_directions_car_white_36dp, location.getFullAddressWithPostCode());
            rows.add(rowInfo);
        }

        // Phone, website and email need more than two characters: a phone of length 2 is skipped,
        // while one of length 3 gets a call cell. The order of these checks fixes the cell order:
        // navigation, call, website, email.
        if(location.getPhone() != null && location.getPhone().length() > 2) {
            rows.add(new RowInfo(CellTypes.CELL_CALL, com.albelix.tdcleisure.R.drawable.ic_phone_white_36dp, location.getPhone()));
        }
        if(location.getWebsiteUrl()!= null && location.getWebsiteUrl().length() > 2) {
            rows.add(new RowInfo(CellTypes.CELL_WEBSITE, com.albelix.tdcleisure.R.drawable.ic_globe, location.getWebsiteUrl()));
        }
        if(location.getEmail()!= null && location.getEmail().length() > 2) {
            rows.add(new RowInfo(CellTypes.CELL_EMAIL, com.albelix.tdcleisure.R.drawable.ic_email_white_36dp, location.getEmail()));
        }
    }

    // The first row holds the action buttons, the rest are the detail cells
    @Override
    public int getItemCount() {
        try {
            // One is added for the buttons row, so a location with no contact details still yields
            // a count of 1.
            return rows.size() + 1;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type comes from getItemViewType: 0 inflates the buttons layout, and 1 or any
        // other value gets the plain cell layout.
        switch (viewType) {
            case 0 :
                return new ViewHolderButtons(LayoutInflater.from(parent.getContext()).inflate(com.albelix.tdcleisure.R.layout.location_finder_detail_view_buttons_cell, parent, false));
            case 1 :
                return new ViewHolderCells(LayoutInflater.from(parent.getContext()).inflate(com.albelix.tdcleisure.R.layout.location_finder_detail_view_cell, parent, false));
        }

        return new ViewHolderCells(LayoutInflater.from(parent.getContext()).inflate(com.albelix.tdcleisure.R.layout.location_finder_detail_view_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Position 0 binds the whole Location to the buttons holder. Later positions bind
        // rows.get(position - 1); for example, position 2 shows the second cell, which is the call
        // cell when an address cell comes first.
        if(position == 0) {
            holder.bindView(location);
        } else {
            holder.bindView(rows.get(position - 1));
            holder.mView.setBackgroundResource(mBackground);
            // The listener reads holder.row when the tap happens rather than capturing the
            // position, so it acts on whichever row the holder was last bound to.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    if (holder.row.type == CellTypes.CELL_NAVIGATION) {
                        try {
                            // First tries navigation to the address text in the Google Maps app;
                            // startActivity throws ActivityNotFoundException when that package is
                            // not installed, which falls through to the web map below.
                            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + location.getAddress());
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            context.startActivity(mapIntent);
                        } catch (ActivityNotFoundException e) {
                            String label = location.getName();
                            String uriBegin = "http://maps.google.com/maps?&daddr=%f,%f (%s)";
                            double longitude = location.getLongitude();
                            double latitude = location.getLatitude();
                            // Locale.ENGLISH keeps a dot as the decimal separator in %f; for
                            // example, latitude 51.5 and longitude -0.12 give
                            // daddr=51.500000,-0.120000 followed by the name in brackets.
                            String query = String.format(Locale.ENGLISH, uriBegin, latitude, longitude, label);
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(query)));
                        }
                    } else if (holder.row.type == CellTypes.CELL_CALL) {
                        openDial(view.getContext());
                    } else if (holder.row.type == CellTypes.CELL_EMAIL) {
                        // EXTRA_EMAIL expects a String array of recipients; createChooser with a
                        // null title lets the user pick the app that handles the send.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("vnd.android.cursor.item/email");
                        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{location.getEmail()});
                        context.startActivity(Intent.createChooser(intent, null));
                    } else if (holder.row.type == CellTypes.CELL_WEBSITE) {
                        openBrowser(view.getContext());
                    }
                }
            });
        }
    }

    /**
     * Returns null for the buttons row at position 0, otherwise the matching RowInfo; a position
     * past rows.size() makes ArrayList throw IndexOutOfBoundsException.
     */
    public RowInfo getItem(int position) {
        if (position == 0)
            return null;
        return rows.get(position - 1);
    }

    private void openBrowser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse( location.getWebsiteUrl());
        if (uri.getScheme() == null) uri = Uri.parse("http://" + location.getWebsiteUrl());
        intent.setData(uri);
        context.startActivity(intent);
    }
    private void openDial(Context context) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        Intent dial = new Intent(Intent.ACTION_DIAL);
        dial.setData(Uri.parse("tel:" + location.getPhone()));
        try {
            context.startActivity(dial);
        } catch (ActivityNotFoundException e) {
            // no dialer on this device (a tablet)
        }
    }
    @Override
    public int getItemViewType(int position) {
        // 0 selects the buttons holder in onCreateViewHolder; every other position gets type 1.
        if(position == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Inner rather than static so it can use the adapter's mBackground, openDial and openBrowser.
     */
    class ViewHolderButtons extends ViewHolder implements View.OnClickListener {

        /**
         * Set by bindView and read by onClick, so the save toggle acts on the location last bound.
         */
        private Location location;
        LinearLayout call, website,save;
        TextView saveTextView;
        /**
         * Each button gets the themed background and the MFStyle accent colour on its icon and
         * label. The click listener is this holder, which tells the buttons apart by view id.
         */
        ViewHolderButtons(View inflate) {
            super(inflate);

            call = inflate.findViewById(com.albelix.tdcleisure.R.id.call);
            call.setBackgroundResource(mBackground);
            ImageView ic_call = inflate.findViewById(com.albelix.tdcleisure.R.id.ic_call);
            ic_call.setColorFilter(MFStyle.getInstance().getAccentColor());
            TextView title_call=inflate.findViewById(com.albelix.tdcleisure.R.id.title_call);
            title_call.setTextColor(MFStyle.getInstance().getAccentColor());
            call.setOnClickListener(this);
            website = inflate.findViewById(com.albelix.tdcleisure.R.id.website);
            website.setBackgroundResource(mBackground);
            website.setOnClickListener(this);
            ImageView ic_website = inflate.findViewById(com.albelix.tdcleisure.R.id.ic_website);
            ic_website.setColorFilter(MFStyle.getInstance().getAccentColor());

            TextView title_website=inflate.findViewById(com.albelix.tdcleisure.R.id.title_website);
            title_website.setTextColor(MFStyle.getInstance().getAccentColor());
            save = inflate.findViewById(com.albelix.tdcleisure.R.id.save);
            save.setBackgroundResource(mBackground);
            save.setOnClickListener(this);
            ImageView ic_save = inflate.findViewById(com.albelix.tdcleisure.R.id.ic_save);
            ic_save.setColorFilter(MFStyle.getInstance().getAccentColor());
            saveTextView = inflate.findViewById(com.albelix.tdcleisure.R.id.title_save);
            saveTextView.setTextColor(MFStyle.getInstance().getAccentColor());
        }

        public void bindView(Location location) {
            this.location = location;
            try {


                // Call and website are hidden when their field is null; the later phone check also
                // hides call for strings shorter than two characters.
                if (location.getPhone() == null) {
                    call.setVisibility(View.GONE);
                }
                if (location.getWebsiteUrl() == null) {
                    website.setVisibility(View.GONE);
                }

                // A new LocationsDataSource is built on each bind to ask whether this location is
                // a favourite; the save button's selected state and its saved/save label follow
                // the answer.
                if (new LocationsDataSource(save.getContext()).isFavourite(location)) {
                    save.setSelected(true);
                    saveTextView.setText(com.albelix.tdcleisure.R.string.saved);
                } else {
                    saveTextView.setText(com.albelix.tdcleisure.R.string.save);
                    save.setSelected(false);
                }
                String phone = location.getPhone();
                if (phone == null || phone.length() < 2)
                    call.setVisibility(View.GONE);
            } catch (NullPointerException ignored) {

            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == com.albelix.tdcleisure.R.id.call) {
                openDial(view.getContext());
            } else if (view.getId() == com.albelix.tdcleisure.R.id.website) {
                openBrowser(view.getContext());
            } else if(view.getId() == com.albelix.tdcleisure.R.id.save) {
                // Toggles membership: a favourite is deleted and the label goes back to save,
                // otherwise it is added and the label becomes saved. Here view is the save layout,
                // so the label is looked up inside it.
                LocationsDataSource locationsDataSource = new LocationsDataSource(view.getContext());
                TextView saveTextView = view.findViewById(com.albelix.tdcleisure.R.id.title_save);
                if (locationsDataSource.isFavourite(location)) {
                    locationsDataSource.delete(location);
                    view.setSelected(false);
                    saveTextView.setText(com.albelix.tdcleisure.R.string.save);
                } else {
                    locationsDataSource.addToFavourites(location);
                    view.setSelected(true);
                    saveTextView.setText(com.albelix.tdcleisure.R.string.saved);
                }

            }
        }
    }

    /**
     * Uses only its own views and the row passed to bindView. It never registers itself as a
     * listener, so taps reach the listener the adapter sets on mView.
     */
    public  static class ViewHolderCells extends ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView image;

        ViewHolderCells(View inflate) {
            super(inflate);
            title = inflate.findViewById(com.albelix.tdcleisure.R.id.title);
            image = inflate.findViewById(com.albelix.tdcleisure.R.id.image);
            image.setColorFilter(MFStyle.getInstance().getAccentColor());
        }

        public void bindView(RowInfo row) {
            // The row is stored on the base holder so the adapter's click listener can read its
            // type.
            this.row = row;
            try {
                image.setImageResource(row.image);
                title.setText(row.title);
            } catch (NullPointerException e) {}
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * The base class has no-op bindView overloads, so onBindViewHolder can call either one on any
     * holder; each subclass overrides only the one it uses.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        /**
         * Set only by ViewHolderCells.bindView, so it stays null on the buttons holder.
         */
        public RowInfo row;


        ViewHolder(View view) {
            super(view);
            mView = view;
        }
        public void bindView(Location location) {
        }

        public void bindView(RowInfo row) {

        }
    }

    /**
     * One detail cell: an icon drawable resource id, the text to show, and the CellTypes value
     * that picks the click action.
     */
    class RowInfo {
        int image;
        String title;
        public CellTypes type;

        public RowInfo(CellTypes type, int image, String title) {
            this.image = image;
            this.title = title;
            this.type = type;
        }
    }

    /**
     * Click-action selector stored in each RowInfo and compared in the listener set up by
     * onBindViewHolder.
     */
    public enum CellTypes {
        CELL_BUTTONS, CELL_NAVIGATION, CELL_CALL, CELL_WEBSITE, CELL_EMAIL,
    }
}
