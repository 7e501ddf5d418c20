/*
 * onCreate unwraps the session and global info from the intent and wires the buttons, and
 * updateView shows the fields and buttons from the item's flags. Book, cancel and reload all go
 * through fire, which sets the provider id and shows the progress wheel. Their failures meet in
 * onRequestError, which opens login on an authentication error and remembers the bookable item, so
 * onActivityResult can book again. A successful book or cancel sets the GSBus flag so list screens
 * reload. After booking, the booking is fetched again by reference and replaces item.
 */
package com.albelix.gsClass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.gsActivity.GSLoginActivity;
import com.albelix.gsActivity.entity.BookableItem;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.gsClass.api.GSBookingRequest;
import com.albelix.gsClass.api.GSCancelRequest;
import com.albelix.gsClass.api.GetShareUrl;
import com.albelix.gsClass.api.MyBookingsRequest;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.module.Module;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;
import com.albelix.myfitapplib.model.gs.GSSessionStatusType;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;

import org.parceler.Parcels;

/**
 * One GS session: its details, and booking (on a picked bookable item), cancelling, paying and sharing it.
 */
public class GSActivityScheduleDetails extends GSBaseActivity {

    /**
     * Request code that identifies the login result in onActivityResult.
     */
    private static final int GS_LOGIN_REQUEST = 111;
    private GSScheduleItem item;
    private GSGlobalInfo globalInfo;
    /**
     * The item of a booking that failed authentication, reused when login returns. It is null when
     * none was chosen.
     */
    private BookableItem pendingBookableItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_schedule_details_activity);
        // The intent must carry the session, because setTitle uses it right away.
        item = Parcels.unwrap(getIntent().getParcelableExtra(GSScheduleItem.PARCEL_KEY));
        globalInfo = Parcels.unwrap(getIntent().getParcelableExtra("GSGlobalInfo.PARCEL_KEY"));
        // Falls back to an empty GSGlobalInfo, so later reads such as globalInfo.currency need no
        // null check.
        if (globalInfo == null) globalInfo = new GSGlobalInfo();
        ActionBarUtils.setActionBar(this, true);
        setTitle(item.getTitle());
        updateActionBar();
        findViewById(R.id.gs_details_book).setOnClickListener(v -> onBookClicked());
        findViewById(R.id.gs_details_cancel).setOnClickListener(v -> cancel());
        // Opens the top-up screen with the module; its result is handled in onActivityResult under
        // GS_TOP_UP_REQUEST_FLAG.
        findViewById(R.id.gs_details_pay).setOnClickListener(v -> startActivityForResult(
                new Intent(this, GSTopUpCreditsActivity.class).putExtra(Module.PARCEL_KEY, Parcels.wrap(Module.class, getModule())),
                GSTopUpCreditsActivity.GS_TOP_UP_REQUEST_FLAG));
        findViewById(R.id.gs_details_share).setOnClickListener(v -> share());
        updateView();
    }

    private void updateView() {
        setText(R.id.gs_details_title, item.getTitle());
        setText(R.id.gs_details_time, item.getDateAndTimeToDisplay());
        // A session without a type passes null, which setText hides.
        setText(R.id.gs_details_type, item.getType() != null ? item.getType().getName() : null);
        setText(R.id.gs_details_resource, item.getResourceName());
        setText(R.id.gs_details_description, item.getDescription());
        setText(R.id.gs_details_price, item.getPriceToDisplay(globalInfo.currency));
        setText(R.id.gs_details_availability, getString(R.string.gs_details_availability, item.slotsAvailable, item.slotsTotal));
        setText(R.id.gs_details_status, getString(statusText(item.getBookingStatus())));
        // Button visibility follows the item's flags, so it is worked out again each time a reload
        // replaces item.
        findViewById(R.id.gs_details_book).setVisibility(item.showBook ? View.VISIBLE : View.GONE);
        findViewById(R.id.gs_details_cancel).setVisibility(item.showCancel ? View.VISIBLE : View.GONE);
        findViewById(R.id.gs_details_pay).setVisibility(item.showPay ? View.VISIBLE : View.GONE);
    }

    /**
     * Any status other than the three booked ones shows the unbooked text.
     */
    private static int statusText(GSSessionStatusType status) {
        switch (status) {
            case BOOKED_PAID:
                return R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID;
            case BOOKED_UNPAID:
                return R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_UNPAID;
            case BOOKED_WAITLIST:
                return R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_ON_WAITING_LIST;
            default:
                return R.string.GS_STATUS_DISPLAYNAME_UNBOOKED;
        }
    }

    private void setText(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        // Null or empty text hides the view, so missing fields leave no blank row.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void onBookClicked() {
        // With more than one item a picker opens. With exactly one item that item is booked
        // directly, and with none the booking is sent without a bookableItemId.
        if (item.getBookableItems().size() > 1) {
            BookableItemPickerDialog.newInstance(item.getBookableItems()).show(getFragmentManager(), "bookableItems");
        } else {
            book(item.getBookableItems().isEmpty() ? null : item.getBookableItems().get(0));
        }
    }

    /**
     * Books the chosen item the same way a single-item tap does.
     */
    public void didSelectBookableItem(BookableItem bookableItem) {
        book(bookableItem);
    }

    private void book(final BookableItem bookableItem) {
        GSBookingRequest request = new GSBookingRequest(new BaseApiClient.Listener<GSBookingRequest>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final GSBookingRequest response) {
                // The flag is set before the reload, so list screens refresh even if fetching the
                // booking fails.
                GSBus.getInstance().setNeedToUpdateBookingsList(true);
                // The progress wheel stays up; reloadBooking shows it again and hides it when its
                // answer arrives.
                reloadBooking(response.bookingRef);
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                // Passes the item on, so a login can retry the same booking.
                onRequestError(error, bookableItem);
            }
        });
        request.addParam("sessionId", item.getId());
        // Without a bookable item only the session id is sent.
        if (bookableItem != null) request.addParam("bookableItemId", bookableItem.getId());
        fire(request);
    }

    private void cancel() {
        GSCancelRequest request = new GSCancelRequest(new BaseApiClient.Listener<GSCancelRequest>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, GSCancelRequest response) {
                GSBus.getInstance().setNeedToUpdateBookingsList(true);
                // On success the screen closes instead of refreshing.
                runOnUiThread(() -> {
                    hideProgressWheel(true);
                    finish();
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                // No bookable item is kept, because only booking is retried after login.
                onRequestError(error, null);
            }
        });
        request.bookingRef = item.getBookingRef();
        fire(request);
    }

    private void reloadBooking(int bookingRef) {
        // The listener receives a single GSScheduleItem for the reference set below.
        MyBookingsRequest request = new MyBookingsRequest(new BaseApiClient.Listener<GSScheduleItem>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final GSScheduleItem response) {
                runOnUiThread(() -> {
                    hideProgressWheel(true);
                    // The fetched booking replaces the shown session, and from then on its flags
                    // decide the buttons.
                    item = response;
                    updateView();
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                onRequestError(error, null);
            }
        });
        request.bookingRef = bookingRef;
        fire(request);
    }

    private void fire(com.albelix.gsClass.api.GSBaseRequest request) {
        // Every request sent through fire carries the module's provider id, set before the call
        // goes out.
        request.providerId = getModule().getProviderIdAsString();
        // Each call shows the wheel; the success and error paths above hide it again.
        showProgressWheel();
        request.fire();
    }

    private void onRequestError(final MFResponseError error, final BookableItem bookableItem) {
        runOnUiThread(() -> {
            hideProgressWheel(false);
            // Authentication failures open login instead of a dialog; other errors show the
            // server's title and description.
            if (error.getCode() == MFResponseError.AUTHENTICATION_ERROR) {
                // Stored before login starts, so onActivityResult can retry with the same item.
                pendingBookableItem = bookableItem;
                startActivityForResult(new Intent(this, GSLoginActivity.class)
                        .putExtra(Module.PARCEL_KEY, Parcels.wrap(Module.class, getModule())), GS_LOGIN_REQUEST);
            } else {
                showDialog(error.getTitle(), error.getDescription());
            }
        });
    }

    private void share() {
        GetShareUrl request = new GetShareUrl(new BaseApiClient.Listener<DeepLinkInfo>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final DeepLinkInfo response) {
                // The shared text is the title followed by the deep link, and the chooser is
                // titled with the session title.
                runOnUiThread(() -> startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, item.getTitle() + " " + response.getDeepLinkUrl()), item.getTitle())));
            }

            @Override
            public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
                runOnUiThread(() -> showDialog(error.getTitle(), error.getDescription()));
            }
        });
        request.addParam("moduleId", getModule().getId());
        request.addParam("sessionId", item.getId());
        // Sent directly, without fire, so no provider id is set and no progress wheel shows.
        request.fire();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries the booking only after a successful login and only if the session is still
        // bookable; a cancelled login does nothing.
        if (requestCode == GS_LOGIN_REQUEST && resultCode == GSLoginActivity.RESULT_LOGGED_IN && item.showBook) {
            book(pendingBookableItem);
        } else if (requestCode == GSTopUpCreditsActivity.GS_TOP_UP_REQUEST_FLAG
                && resultCode == GSTopUpCreditsActivity.GS_TOP_UP_RESULT_SUCCESS) {
            // After a successful top-up the booking is fetched again, so its status and buttons
            // update.
            reloadBooking(item.getBookingRef());
        }
    }
}
