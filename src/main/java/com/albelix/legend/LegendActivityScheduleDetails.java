/*
 * Shows one Legend class as a line of text plus a single button that signs the member in, books a
 * place or cancels the booking. onCreate reads the class from the intent, builds the views and
 * calls updateView. onAction then signs the member in or sends a POST booking request. A
 * successful reply replaces the held item and redraws the screen. The sign-in result comes back
 * through the base activity's loginDidCompleted, which redraws so the button matches the new
 * state.
 */
package com.albelix.legend;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.legend.adapter.LegendClassListAdapter;
import com.albelix.legend.api.LegendBookingRequest;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.DateUtils;
import com.albelix.utils.MFBus;

import org.parceler.Parcels;

/**
 * One Legend class: its details, and booking or cancelling a place (signing in first when needed).
 */
public class LegendActivityScheduleDetails extends LegendBaseActivity {

    private LegendScheduleItem item;
    private TextView details;
    private Button action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        // The class arrives Parceler-wrapped under this extra and must be unwrapped before
        // setTitle and updateView, both of which dereference it.
        item = Parcels.unwrap(getIntent().getParcelableExtra("LegendScheduleItem.PARCEL_KEY"));
        setTitle(item.getTitle());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        details = new TextView(this);
        action = new Button(this);
        action.setOnClickListener(v -> onAction());
        layout.addView(details);
        layout.addView(action);
        setContentView(layout);
        // This runs only after details and action exist, because updateView writes to both of
        // them.
        updateView();
    }

    /**
     * Signed in means a stored AppUser exists for this module's provider id; the check runs again
     * on every redraw and every tap, so a sign-in elsewhere takes effect at once.
     */
    private boolean isSignedIn() {
        return AppUser.getUserByProviderId(getModule().getProviderIdAsString()) != null;
    }

    private void updateView() {
        details.setText(item.getTitle() + "\n" + DateUtils.getLocalDateString(item.getStartTime(), true) + "\n"
                + item.getLocation() + "\n" + item.getInstructor() + "\n"
                + LegendClassListAdapter.status(this, item, getLegendModule().getShowWaitListDetail()));
        // Example: signed out gives "sign in to book" and an enabled button; signed in and booked
        // gives "cancel" and enabled; signed in, not booked and not available gives "book" but
        // disabled.
        action.setText(!isSignedIn() ? R.string.legend_sign_in_to_book
                : item.isBooked() ? R.string.legend_cancel_booking : R.string.legend_book_class);
        action.setEnabled(!isSignedIn() || item.isBooked() || item.isAvailable(getLegendModule().getShowWaitListDetail()));
    }

    private void onAction() {
        if (!isSignedIn()) {
            callLogin();
            return;
        }
        // The choice between cancel and book is fixed from the booking state before the request
        // and captured, so the toast still matches after item is replaced by the reply.
        final boolean cancel = item.isBooked();
        String url = Config.getInstance().getLegendBaseUrl() + (cancel ? "/bookings/cancel" : "/bookings");
        LegendBookingRequest request = new LegendBookingRequest(url, new BaseApiClient.Listener<LegendBookingRequest>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, LegendBookingRequest response) {
                // Both callbacks move their view work onto the main thread with runOnUiThread,
                // whichever thread the listener runs on.
                runOnUiThread(() -> {
                    hideProgressWheel(true);
                    // The server's copy replaces the local item so the booked state and place
                    // count are current. The flag makes the bookings list, when it opened this
                    // screen, reload once this screen returns.
                    item = response.item;
                    MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);
                    updateView();
                    Toast.makeText(LegendActivityScheduleDetails.this,
                            cancel ? R.string.legend_booking_cancelled : R.string.legend_booking_done, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                runOnUiThread(() -> {
                    hideProgressWheel(false);
                    showErrorDialog(error);
                });
            }
        });
        request.setRequestMethod(BaseApiClient.HTTPMethod.POST);
        request.addParam("classId", item.getId());
        request.providerId = getModule().getProviderIdAsString();
        showProgressWheel();
        request.fire();
    }

    /**
     * Called by the base activity after a sign-in that left a stored user; it only redraws, and
     * the member taps again to book.
     */
    @Override
    public void loginDidCompleted(AppUser user) {
        updateView();
    }
}
