/*
 * Shows one BL class and lets the user book or cancel it. onCreate draws the item passed in the
 * intent, then loadItem fetches the server's copy and redraws it. Booking may first need a login
 * or a profile fetch, and every request carries the module's API key plus the user's token when
 * there is one. A completed change sets RESULT_BOOKING_CHANGED, shows the server's message and
 * reloads the class, while an authentication failure goes through token refresh.
 */
package com.albelix.blClass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.api.BLBaseRequest;
import com.albelix.blClass.api.BLBookingRequest;
import com.albelix.blClass.api.BLCancelRequest;
import com.albelix.blClass.api.BLSingleClassRequest;
import com.albelix.blClass.api.BLUserProfile;
import com.albelix.blClass.model.BLConfig;
import com.albelix.blClass.model.BLScheduleItem;
import com.albelix.module.BLModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;

import org.parceler.Parcels;

/**
 * A BL class: its details, and booking or cancelling it as the server allows.
 */
public class BLActivityScheduleDetails extends BLBaseActivity {

    /**
     * Result code that the list screen checks in onActivityResult to reload its timetable after a
     * booking or a cancellation.
     */
    public static final int RESULT_BOOKING_CHANGED = 24;

    public enum CalledFrom {
        BL_MY_BOOKINGS
    }

    /**
     * Starts as the item passed in the intent and is replaced by each successful loadItem
     * response.
     */
    BLScheduleItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bl_schedule_details_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        item = Parcels.unwrap(getIntent().getParcelableExtra(BLScheduleItem.PARCEL_KEY));
        findViewById(R.id.bl_detail_book).setOnClickListener(v -> book());
        findViewById(R.id.bl_detail_cancel).setOnClickListener(v -> cancel());
        // Drawing the passed item before loading lets the screen show its data while the request
        // runs.
        show();
        loadItem();
    }

    @Override
    public BLModule getModule() {
        return (BLModule) super.getModule();
    }

    private void show() {
        setTitle(item.getTitle());
        setText(R.id.bl_detail_title, item.getTitle());
        setText(R.id.bl_detail_time, item.getDateAndTimeToDisplay() + " · " + item.getDurationToDisplay());
        setText(R.id.bl_detail_site, item.getSite().getName());
        setText(R.id.bl_detail_staff, item.getResourceName());
        setText(R.id.bl_detail_availability, item.getAvailabilityInfo());
        setText(R.id.bl_detail_status, item.getStatusText());
        setText(R.id.bl_detail_price, item.getPriceToDisplay());
        setText(R.id.bl_detail_description, item.getDescription());
        findViewById(R.id.bl_detail_book).setVisibility(item.allowsBooking() ? View.VISIBLE : View.GONE);
        findViewById(R.id.bl_detail_cancel).setVisibility(item.allowsCancelling() ? View.VISIBLE : View.GONE);
    }

    private void setText(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        // A null or empty text hides the view, so a class with no price, for example, shows no
        // price row.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns the same request so it can be used inline; apikey is always added, and token only
     * for a logged-in BL user whose token is not null.
     */
    private <T extends BLBaseRequest> T withCredentials(T request) {
        request.addHeader("apikey", getModule().getApiKey());
        if (hasBlUser() && getBLUser().getToken() != null) request.addHeader("token", getBLUser().getToken());
        return request;
    }

    private void loadItem() {
        withCredentials(new BLSingleClassRequest(getModule().getBaseUrl(), item.getId(), new BaseApiClient.Listener<BLSingleClassRequest>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final BLSingleClassRequest response) {
                runOnUiThread(() -> {
                    hideProgressWheel(true);
                    // The server's copy replaces the item, and show redraws everything, including
                    // which of the book and cancel buttons are visible. On failure the item shown
                    // before stays.
                    item = response.item;
                    show();
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                runOnUiThread(() -> hideProgressWheel(false));
            }
        })).fire();
    }

    private void book() {
        // Without a BL user the login screen opens instead; onActivityResult reloads the class
        // once that screen returns RESULT_LOGGED_IN.
        if (!hasBlUser()) {
            BLLoginActivity.call(this, getModule(), getSourceInfo());
            return;
        }
        BLConfig config = BLConfig.getInstance();
        // With no user id in BLConfig or an expired config, the user profile is fetched first, and
        // the booking is sent only after that request succeeds.
        if (config.getUserId() == null || config.isExpiredConfig()) {
            showProgressWheel();
            withCredentials(new BLUserProfile(getModule().getBaseUrl(), new BaseApiClient.Listener<Object>() {
                @Override
                public void onSuccessResponse(BaseApiClient client, Object user) {
                    runOnUiThread(() -> {
                        hideProgressWheel(true);
                        sendBooking();
                    });
                }

                @Override
                public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                    runOnUiThread(() -> didFail(error));
                }
            })).fire();
            return;
        }
        sendBooking();
    }

    private void sendBooking() {
        BLConfig config = BLConfig.getInstance();
        // The site id must parse as an int, for example "12" to 12. When the club is not allowed,
        // BLConfig's status text is shown if it has one, otherwise a generic message, and no
        // request is sent.
        if (!config.isAllowedForBookingWithClub(Integer.parseInt(item.getSite().getId()))) {
            String status = config.getStatusText();
            showDialog(getString(R.string.bl_booking_not_allowed_title),
                    status != null ? status : getString(R.string.bl_booking_not_allowed_message));
            return;
        }
        BLBookingRequest request = withCredentials(new BLBookingRequest(getModule().getBaseUrl(), new BaseApiClient.Listener<BLBookingRequest>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final BLBookingRequest response) {
                // When payment is required, a note is added on its own line under the server's
                // success message.
                runOnUiThread(() -> didChange(response.getSuccessTitle(), response.paymentRequired
                        ? response.getSuccessMsg() + "\n" + getString(R.string.bl_booking_payment_required)
                        : response.getSuccessMsg()));
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                runOnUiThread(() -> didFail(error));
            }
        }));
        request.setRequestMethod(BaseApiClient.HTTPMethod.POST);
        request.addParam("InstanceID", item.getId());
        request.addParam("TimeslotID", item.getTimeSlotId());
        showProgressWheel();
        request.fire();
    }

    private void cancel() {
        // Cancelling has no login check here and posts only the booking id.
        BLCancelRequest request = withCredentials(new BLCancelRequest(getModule().getBaseUrl(), new BaseApiClient.Listener<BLCancelRequest>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final BLCancelRequest response) {
                runOnUiThread(() -> didChange(response.successTitle, response.successMsg));
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                runOnUiThread(() -> didFail(error));
            }
        }));
        request.setRequestMethod(BaseApiClient.HTTPMethod.POST);
        request.addParam("BookingId", item.getBookingId());
        showProgressWheel();
        request.fire();
    }

    private void didChange(String title, String message) {
        // Setting the result lets the opening screen reload; reloading the class updates its
        // status and buttons.
        setResult(RESULT_BOOKING_CHANGED);
        showDialog(title, message);
        loadItem();
    }

    private void didFail(MFResponseError error) {
        hideProgressWheel(false);
        // An authentication error starts a token refresh instead of a dialog; other errors show
        // their title and description.
        if (error.getCode() == MFResponseError.AUTHENTICATION_ERROR) {
            refreshToken();
        } else {
            showDialog(error.getTitle(), error.getDescription());
        }
    }

    @Override
    public void didUpdatedToken() {
        loadItem();
    }

    @Override
    public void didFailedToUpdatedToken(MFResponseError error) {
        // When the token cannot be refreshed, the user is sent to log in again.
        super.didFailedToUpdatedToken(error);
        BLLoginActivity.call(this, getModule(), getSourceInfo());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == BLLoginActivity.RESULT_LOGGED_IN) loadItem();
    }
}
