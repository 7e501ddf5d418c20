/*
 * Shows a bottom sheet that records attendance for one event and reports the outcome. The
 * attendance request is built and fired from onCreate with the current eventId; its listener
 * switches to the UI thread and fills the list, animates a check mark and reveals the done button
 * on success, or shows the server's error text on failure. Both outcomes build a fresh event log
 * through getEventLogger, attach details gathered into the shared itemDetail map, submit it, and
 * then tell the registered callback whether the call succeeded. Views are bound in onViewCreated,
 * and setupRecycleView relies on those bindings.
 */
package com.albelix.mfClass;

import android.app.AlertDialog;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.gsActivity.views.MFProgressWheel;
import com.albelix.legend.MyBookingsListViewActivity;
import com.albelix.mfClass.adapter.MFBottomSheetListAdapter;
import com.albelix.mfClass.api.MFScheduleRecordAttendanceRequest;
import com.albelix.mfClass.model.MFBookingAvailability;
import com.albelix.mfClass.model.MFBookingSection;
import com.albelix.mfClass.model.MFReservation;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.modal.ApiUser;
import com.albelix.module.MFBookingModule;
import com.albelix.module.Module;
import com.albelix.tdcleisure.R;
import com.albelix.utils.KinesisEventLog;
import com.microsoft.appcenter.utils.HandlerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MFBottomSheetFragment extends BottomSheetDialogFragment {
    MFBottomSheetListAdapter scheduleListAdapter;
    TextView popUpTitle;
    RecyclerView recyclerView;
    ImageView mImageCheck;
    MFBookingSection mfBookingSection;
    /**
     * Holds the schedule items shown in the sheet; each successful response appends its item here
     * before a new adapter is given the whole list.
     */
    ArrayList<MFScheduleItem> listItems = new ArrayList<>();
    Button id_done_button;
    public MFBookingModule module;
    public String eventId;
    public Integer sourceType;
    protected String sourceId;
    private CustomInterface callback;
    /**
     * Shared between addBookingInfo and addDetail, which both write into it; the same map is then
     * attached to the event log as "itemDetail".
     */
    Map<String, Object> itemDetail = new HashMap<String, Object>();
    /**
     * The sourceType stored here is sent as the "sourceTypeId" header on every event log this
     * fragment builds, so it should be set before the request completes.
     */
    public void setCallback(CustomInterface  callBack, Integer sourceType) {
        this.callback = callBack;
        this.sourceType = sourceType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request reads eventId at this point, so eventId must be assigned before the fragment
        // is created.
        RecordAttendance();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    public Module getModule() {
        return module;
    }

    //// Adapter for recycleView ///
    private void setupRecycleView() {
        // The views used here are bound in onViewCreated, so this runs only from the success
        // handler once the layout exists.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(scheduleListAdapter);
        scheduleListAdapter.notifyDataSetChanged();
        mImageCheck.setImageResource(R.drawable.animated_check);
        mImageCheck.setVisibility(View.VISIBLE);
        popUpTitle.setText(R.string.mf_schedule_record_attendance_title_after_success);
        ((Animatable) mImageCheck.getDrawable()).start();
        id_done_button.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
            }
        };
        handler.postDelayed(r, 1000);
        listItems.size();
    }
/// Show progress wheel on view ///
    protected void showProgressWheel(ViewGroup parent) {
        // A view can have only one parent, so the wheel is first detached from wherever it sits
        // before being added to the new parent.
        ViewGroup p = (ViewGroup) getProgress().getParent();
        if (p != null) {
            p.removeView(getProgress());
        }
        parent.addView(getProgress());
    }
    protected void hideProgressWheel(boolean animated) {
        // Only a wheel that is currently attached is removed; clearing the field afterwards makes
        // the next getProgress call build a new wheel.
        ViewGroup p = progress != null ? (ViewGroup) progress.getParent() : null;
        if (p != null) {
            p.removeView(getProgress());
            progress = null;
        }
    }
    private MFProgressWheel progress = null;
    public MFProgressWheel getProgress() {
        if (progress == null) {
            progress = new MFProgressWheel(getActivity());
        }
        return progress;
    }
    /// Method to get Record Attendance Data from server ///
    private void RecordAttendance() {
        MFScheduleRecordAttendanceRequest request = new MFScheduleRecordAttendanceRequest(new SLApiClient.ResultListener<MFScheduleRecordAttendanceRequest>() {
            @Override
            public void onSuccessResponse(final SLApiClient request, final MFScheduleRecordAttendanceRequest response) {
                // The listener may be called off the main thread, so all view and adapter work is
                // posted to the UI thread.
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null item still counts as success: it is logged and reported to the
                        // callback, but the list, check mark and done button are not shown.
                        if(response.item != null) {
                            listItems.add(response.item);
                            /// Initialise adapter ///
                            scheduleListAdapter = new MFBottomSheetListAdapter(getContext(), module);
                            scheduleListAdapter.setData(listItems);
                            setupRecycleView();
                        }
                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_RECORD_ATTENDANCE_SUCCESS.getValue());
                        eventLogger.addHeaderParam("sourceId", null);
                        eventLogger.addApiParam("duration", request.getExecutionTime());
                        eventLogger.addApiParam("success", true);
                        // The success log always records status 200 rather than reading it from
                        // the response.
                        eventLogger.addApiParam("httpStatus", 200);

                        // addBookingInfo runs before addDetail, so the reservation data it puts
                        // into itemDetail is in the map that addDetail hands to the logger.
                        addBookingInfo(response.item);
                        addDetail(response.item, eventLogger);

                        eventLogger.save();
                        eventLogger.submit();
                        /// call back method ///
                        if (callback != null) callback.callbackMethod(true);
                        hideProgressWheel(false);

                        // The view can be gone if the sheet was closed before the response
                        // arrived; in that case the info message is left alone.
                        if (getView() == null) return;
                        TextView errorMessage = getView().findViewById(R.id.info_message);
                        errorMessage.setVisibility(View.GONE);
                    }
                });
            }
            @Override
            public void onErrorResponse(final SLApiClient request, final MFResponseError error) {
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The wheel is hidden before anything else, so it disappears even when the
                        // view no longer exists.
                        hideProgressWheel(false);

                        // The server's error description is shown in the same info message that
                        // the success path hides.
                        if (getView() != null) {
                            TextView errorMessage = getView().findViewById(R.id.info_message);
                            errorMessage.setVisibility(View.VISIBLE);
                            errorMessage.setText(error.getDescription());
                        }

                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.setApiError(error);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_RECORD_ATTENDANCE_FAILURE.getValue());
                        eventLogger.addHeaderParam("sourceId", null);
                        eventLogger.addApiParam("duration", request.getExecutionTime());
                        eventLogger.save();
                        eventLogger.submit();
                        /// call back method ///
                        if (callback != null) callback.callbackMethod(false);

                    }
                });
            }
        });
        request.addBodyParam("eventId", eventId);
        // The request is tagged with the upcoming bookings grouping from the bookings list screen.
        request.setTag(MyBookingsListViewActivity.BookingListGrouping.UPCOMING);
        request.fire();
    }
    /**
     * Adds reservation data only when the item, its reservation and the reservation's availability
     * are all non-null; otherwise itemDetail is left unchanged and no "attended" key is written.
     */
    public void addBookingInfo(MFScheduleItem item) {
        Boolean attended = false;
        if(item != null && item.reservation !=null && item.reservation.availability !=null){
            MFReservation reservation = item.reservation;
            MFBookingAvailability consumedAvailability = item.reservation.availability;
            attended = item.reservation.attended;
        JSONObject availabilityObject = new JSONObject();
        // Failures while building the availability object are only printed, so a partly filled
        // object can still be nested in the reservation.
        try {
            availabilityObject.put("capacity", consumedAvailability.getCapacity());
            availabilityObject.put("attendees", consumedAvailability.getAttendees());
            availabilityObject.put("available", consumedAvailability.getAvailable());
            availabilityObject.put("waitingList", consumedAvailability.getWaitlist());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject reservationObject = new JSONObject();

        try {

            reservationObject.put("enabled", reservation.getEnabled());
            reservationObject.put("availability", availabilityObject);
            reservationObject.put("bookFrom", reservation.bookFrom);
            reservationObject.put("bookUntil", reservation.bookUntil);
            reservationObject.put("cancelFrom", reservation.cancelFrom);
            reservationObject.put("cancelUntil", reservation.cancelUntil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        itemDetail.put("reservation", reservationObject);
        itemDetail.put("attended", attended);
            // A null bookingStatus throws inside the try, so the "userStatus" key is simply left
            // out.
            try{
                itemDetail.put("userStatus", item.bookingStatus.getToString());
            } catch (Exception e){
                e.printStackTrace();
            }
    }
}
    /**
     * Fills itemDetail with the item's identity, provider, location and type, then attaches the
     * map to the given logger; a null item adds nothing.
     */
    public void addDetail(MFScheduleItem item, KinesisEventLog eventLogger) {
        if (item != null) {
            if (item.eventId != null) {
                itemDetail.put("eventId", item.eventId);
            }
            itemDetail.put("id", item.getId());
            itemDetail.put("itemName", item.getTitle());

            // The provider object is always stored, and it stays empty when both providerId and
            // providerType are null.
            JSONObject provider = new JSONObject();
            if (item.providerId != null) {
                try {
                    provider.put("providerId", item.providerId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (item.providerType != null) {
                try {
                    provider.put("providerType", item.providerType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            itemDetail.put("provider", provider);
            // Location and type are added only when present, so a key from an earlier item can
            // remain in the shared map.
            if (item.getSite() != null) {
                JSONObject location = new JSONObject();
                try {
                    location.put("id", item.getSite().getLocId());
                    location.put("name", item.getSite().getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                itemDetail.put("location", location);
            }
            if (item.getType() != null) {
                JSONObject type = new JSONObject();
                try {
                    type.put("id", item.getType().getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                itemDetail.put("type", type);

            }
         eventLogger.addBodyParam("itemDetail", itemDetail);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment itself attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.mf_schedule_record_attendance_popup, container, false);
    }

    /**
     * Shows a simple message dialog with a single OK button that just closes it.
     */
    public void showDialog(String title, String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext());
            alertDialogBuilder.setMessage(message)
                    .setTitle(title);

            alertDialogBuilder.setPositiveButton(R.string.ok, null);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }catch(WindowManager.BadTokenException e){}
    }
    /**
     * Builds a new logger on each call, with the module, identity provider, source type and the BL
     * user's member id as headers when they are available.
     */
    public KinesisEventLog getEventLogger()
    {
        KinesisEventLog log = new KinesisEventLog();

        if(this.module!=null)
        {
            log.setModule(module);
            log.addHeaderParam("externalIdentityProvider",this.module.getIdentityProviderId());
        }
        log.addHeaderParam("sourceTypeId", sourceType);
        ApiUser user = ApiUser.getUserByProvider(ApiUser.ApiUserProvider.BL);
        if(user != null)
        {
            log.addHeaderParam("externalIdentityId", user.getMemberId());
        }

        // An empty filter goes in first so the key is always present; it is replaced by the
        // module's filters, and if that conversion throws JSONException the empty one stays.
        log.addBodyParam("filter", new JSONObject());
        if(this.module != null)
        {
            try {
                log.addBodyParam("filter", new JSONObject(this.module.getFilters()));
            } catch (JSONException e) {

            }
        }
        return log;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycle_view_events);
        ImageView id_close_button = view.findViewById(R.id.close_button);
        // The close and done buttons both just dismiss the sheet.
        id_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mImageCheck = view.findViewById(R.id.imageView);
        popUpTitle = view.findViewById(R.id.popup_title);
        id_done_button = view.findViewById(R.id.id_done_button);
        id_done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
