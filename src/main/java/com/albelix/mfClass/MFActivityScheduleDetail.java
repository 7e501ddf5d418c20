/*
 * Shows one class at once from an item passed in the intent, when there is one, and always reloads
 * it from the server by id. The book, cancel and attendance buttons are shown or hidden by the
 * item's state, and the server-defined buttons are rebuilt after them on each show(). Every server
 * call uses the inner Listener, which moves back to the UI thread, hides the progress wheel and
 * shows errors as a dialog. Each successful change sets RESULT_OK for the caller. A server button
 * may open a payment web page or a spot picker, and their results return through onActivityResult
 * as a payment status check or a reload with the chosen spot.
 */
package com.albelix.mfClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.mfClass.api.MFButtonActionRequest;
import com.albelix.mfClass.api.MFGetSingleItem;
import com.albelix.mfClass.api.MFPaymentStatusApi;
import com.albelix.mfClass.api.MFScheduleBookingRequest;
import com.albelix.mfClass.api.MFScheduleCancelRequest;
import com.albelix.mfClass.model.MFEventScheduleButtons;
import com.albelix.mfClass.model.MFPaymentTemplate;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.mfClass.model.MFSessionStatusType;
import com.albelix.module.Module;
import com.albelix.module.WebModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.MFRouter;

import java.util.Map;

import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * An MF class: its details and the actions the server allows (book, cancel, its own buttons:
 * pay, pick a spot, ...), and recording attendance at a booked class.
 */
public class MFActivityScheduleDetail extends MFBookingsBaseActivity implements CustomInterface {

    /**
     * These request codes tell the payment page's result apart from the spot picker's in
     * onActivityResult.
     */
    private static final int REQUEST_PAYMENT = 31, REQUEST_SPOT = 32;
    private MFScheduleItem item;
    /**
     * selectedSpot and its label stay null until the spot picker returns, and every later load()
     * sends them along.
     */
    private String itemId, selectedSpot, selectedSpotLabel;
    private LinearLayout buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_schedule_detail_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        item = Parcels.unwrap(getIntent().getParcelableExtra(MFScheduleItem.PARCEL_KEY));
        // An explicit id extra wins; the passed item's id is used only when that extra is absent.
        itemId = getIntent().getStringExtra("detail_view_article_id");
        if (itemId == null && item != null) itemId = item.id;
        buttons = findViewById(R.id.mf_detail_buttons);
        findViewById(R.id.mf_detail_book).setOnClickListener(v -> book());
        findViewById(R.id.mf_detail_cancel).setOnClickListener(v -> cancel());
        findViewById(R.id.mf_detail_attendance).setOnClickListener(v -> recordAttendance());
        // A passed item is shown straight away so the screen is filled while load() fetches the
        // current state.
        if (item != null) show();
        load();
    }

    private void load() {
        showProgressWheel();
        MFGetSingleItem request = new MFGetSingleItem(new Listener<MFGetSingleItem>() {
            @Override
            void onSuccess(MFGetSingleItem response) {
                item = response.item;
                show();
            }
        }, itemId);
        // The chosen spot goes with the request so that the reloaded item reflects it.
        request.selectedSpot = selectedSpot;
        request.selectedSpotLabel = selectedSpotLabel;
        request.fire();
    }

    private void show() {
        setTitle(item.getTitle());
        text(R.id.mf_detail_title, item.getTitle());
        text(R.id.mf_detail_time, item.getDateAndTimeToDisplay());
        // text() hides any row whose value is null, so a class without a leader, site or
        // reservation simply loses those rows.
        text(R.id.mf_detail_leader, item.getLeader() != null ? item.getLeader().getName() : null);
        text(R.id.mf_detail_location, item.getSite() != null ? item.getSite().getName() : null);
        text(R.id.mf_detail_availability, item.getReservation() != null ? item.getAvailableSpaceString() : null);
        text(R.id.mf_detail_status, item.getBookingStatusDisplayName());
        text(R.id.mf_detail_description, item.getDescription());
        findViewById(R.id.mf_detail_book).setVisibility(item.allowsBooking() ? View.VISIBLE : View.GONE);
        findViewById(R.id.mf_detail_cancel).setVisibility(item.allowsCancelling() ? View.VISIBLE : View.GONE);
        // The attendance button is offered only for a BOOKED class whose reservation has no
        // attendance recorded yet.
        boolean attended = item.getReservation() != null && item.getReservation().attended;
        findViewById(R.id.mf_detail_attendance).setVisibility(
                item.getBookingStatus() == MFSessionStatusType.BOOKED && !attended ? View.VISIBLE : View.GONE);
        while (buttons.getChildCount() > 3) buttons.removeViewAt(3);
        // The loop above keeps the first three children of the container and removes the rest, so
        // repeated show() calls replace the server buttons instead of piling them up.
        for (MFEventScheduleButtons action : item.scheduleButtons) {
            Button button = new Button(this);
            button.setText(action.title);
            button.setOnClickListener(v -> runButton(action));
            buttons.addView(button);
        }
    }

    private void text(int id, String value) {
        TextView view = findViewById(id);
        view.setText(value);
        // Each call sets both the text and the visibility, so a row hidden earlier reappears once
        // it gets a value.
        view.setVisibility(value != null ? View.VISIBLE : View.GONE);
    }

    private void book() {
        showProgressWheel();
        new MFScheduleBookingRequest(new Listener<MFScheduleBookingRequest>() {
            @Override
            void onSuccess(MFScheduleBookingRequest response) {
                // The booking answer may carry the updated item and a message; changed() reloads
                // when the item is missing.
                changed(response.item, response.title, response.message);
            }
        }, item.id).fire();
    }

    private void cancel() {
        showProgressWheel();
        MFScheduleCancelRequest request = new MFScheduleCancelRequest(new Listener<MFScheduleCancelRequest>() {
            @Override
            void onSuccess(MFScheduleCancelRequest response) {
                changed(response.item, response.title, response.message);
            }
        }, item.getReservation().id);
        // Cancelling works on the reservation's id, so item.getReservation() must be non-null
        // here, and it is sent with the current member's id.
        request.userId = Config.getInstance().getCurrentUser().getMemberId();
        request.fire();
    }

    private void runButton(MFEventScheduleButtons action) {
        showProgressWheel();
        // The server button's path, method and body are passed through unchanged.
        new MFButtonActionRequest(action.path, action.method, action.body, new Listener<MFButtonActionRequest>() {
            @Override
            void onSuccess(MFButtonActionRequest response) {
                // The answer's fields are checked in order: a payment template first, then spot
                // data, and otherwise the action is treated as a finished change followed by a
                // reload.
                if (response.paymentTemplate != null) {
                    openPayment(response.paymentTemplate);
                } else if (response.spotDataJson != null) {
                    Intent intent = new Intent(MFActivityScheduleDetail.this, SpotBookingActivity.class);
                    intent.putExtra("spotData", response.spotDataJson.toString());
                    startActivityForResult(intent, REQUEST_SPOT);
                } else {
                    changed(null, response.title, response.message);
                }
            }
        }).fire();
    }

    private void openPayment(MFPaymentTemplate template) {
        try {
            // This builds a web-view module on the fly, named after the class, whose URL is the
            // "url" field of the JSON in ssoTemplateString.
            WebModule page = new WebModule(new JSONObject().put("type", Module.ModuleType.WEB_VIEW.getValue())
                    .put("name", item.getTitle()).put("webViewUrl", new JSONObject(template.ssoTemplateString).getString("url")));
            Intent intent = MFRouter.getModuleIntent(this, page);
            intent.putExtra("paymentTemplate", Parcels.wrap(MFPaymentTemplate.class, template));
            intent.putExtra("isFromPayment", true);
            startActivityForResult(intent, REQUEST_PAYMENT);
        } catch (Exception e) {
            showDialog(getString(R.string.bl_api_unknown_error_title), getString(R.string.bl_api_unknown_error_description));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For both request codes, a cancelled result or one without data is ignored.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        if (requestCode == REQUEST_SPOT) {
            // The chosen spot arrives as a serialized Map whose "id" becomes a string (id 7 gives
            // "7"); its label is optional.
            Map<?, ?> spot = (Map<?, ?>) data.getSerializableExtra("selectedSpot");
            selectedSpot = String.valueOf(spot.get("id"));
            selectedSpotLabel = spot.get("label") != null ? String.valueOf(spot.get("label")) : null;
            load();
        } else if (requestCode == REQUEST_PAYMENT) {
            showProgressWheel();
            MFPaymentStatusApi request = new MFPaymentStatusApi(new Listener<MFPaymentStatusApi>() {
                @Override
                void onSuccess(MFPaymentStatusApi response) {
                    changed(null, response.paymentStatus.title, response.paymentStatus.message);
                }
            });
            try {
                // The payment page's type, url and paymentMeta extras are forwarded, with the
                // event id, to the payment status check.
                request.body = new JSONObject().put("eventId", item.id).put("type", data.getStringExtra("type"))
                        .put("url", data.getStringExtra("url")).put("paymentMeta", data.getStringExtra("paymentMeta"));
            } catch (Exception ignored) {
            }
            request.fire();
        }
    }

    private void recordAttendance() {
        MFBottomSheetFragment sheet = new MFBottomSheetFragment();
        sheet.eventId = item.id;
        sheet.module = getMFModule();
        // The source type defaults to 0 when either the source info or its type is missing.
        Integer sourceType = getSourceInfo() != null ? getSourceInfo().getSourceType() : null;
        // Passing this activity as the callback routes the sheet's outcome to callbackMethod.
        sheet.setCallback(this, sourceType != null ? sourceType : 0);
        sheet.show(getSupportFragmentManager(), "attendance");
    }

    @Override
    public void callbackMethod(boolean success) {
        // On success the screen reloads so the attendance button disappears; a failure changes
        // nothing here.
        if (success) {
            setResult(Activity.RESULT_OK);
            load();
        }
    }

    /** The event after a booking change (or reloaded when the answer holds none), and the server's message. */
    private void changed(MFScheduleItem changedItem, String title, String message) {
        // RESULT_OK is set even when only a reload follows, so the calling screen knows its data
        // may be stale.
        setResult(Activity.RESULT_OK);
        if (changedItem != null) {
            item = changedItem;
            show();
        } else {
            load();
        }
        // The dialog is shown when at least one of the title and message is present.
        if (title != null || message != null) showDialog(title, message);
    }

    /**
     * This wraps ResultListener so both callbacks run on the UI thread and hide the progress wheel
     * before acting; subclasses supply only onSuccess, and errors always end as a dialog with the
     * error's title and description.
     */
    private abstract class Listener<T> implements SLApiClient.ResultListener<T> {

        abstract void onSuccess(T response);

        @Override
        public void onSuccessResponse(SLApiClient request, T response) {
            runOnUiThread(() -> {
                hideProgressWheel(true);
                onSuccess(response);
            });
        }

        @Override
        public void onErrorResponse(SLApiClient request, MFResponseError error) {
            runOnUiThread(() -> {
                hideProgressWheel(false);
                showDialog(error.getTitle(), error.getDescription());
            });
        }
    }
}
