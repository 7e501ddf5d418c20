/*
 * Runs a screen where the user picks one available slot for a bookable item from availability
 * loaded in pages from the server. Launching with call passes the module, source info, schedule
 * item and bookable item; onCreate reads them back, wires the picker view to a multi-day adapter
 * and requests the first page. Each request covers an eight-day window starting at the shared
 * modal's lastFetchTime, and reaching the end of the list requests the next one. The isLoading
 * flag lets only one request run at a time. Picking an available slot returns it to the caller and
 * closes the screen, while every response is also reported to the log and event services.
 */
package com.albelix.gsActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.gsActivity.adapter.MultiDaySlotPickerAdapter;
import com.albelix.gsActivity.api.GSActivityAvailabilityApi;
import com.albelix.gsActivity.entity.BookableItem;
import com.albelix.gsActivity.entity.GSSlot;
import com.albelix.gsActivity.extend.SlotPickerBase;
import com.albelix.gsActivity.serializer.AvailabilitySerializer;
import com.albelix.gsActivity.views.GSMulitDaySlotPickerView;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.api.GSLogApi;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.GSErrorLog;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogoutManager;
import com.albelix.utils.SourceInfo;

import org.parceler.Parcels;

public class SlotPickerActivity extends SlotPickerBase {
    private GSMulitDaySlotPickerView slotPicker;
    private MultiDaySlotPickerAdapter adapter;
    private boolean isLoading = false;
    public static final int SLOT_SELECTION_RESULT = 5;
    private BookableItem bookableItem;
    private AvailabilitySerializer response;
    private AvailabilitySerializer modal;


    /**
     * Starts the picker for a result with request code SLOT_SELECTION_RESULT, so the caller's
     * onActivityResult gets the chosen slot under "GS_SLOT_PARCEL_KEY". The bookable item is put
     * in as a Parcelable as it is, while the other three are wrapped by Parceler, and onCreate
     * reads each one back the same way.
     */
    public static void call(Activity from, Module module, SourceInfo sourceInfo, GSScheduleItem item, BookableItem bookableItem) {
        Intent intent = new Intent(from, SlotPickerActivity.class);
        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, module));
        intent.putExtra("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, sourceInfo));
        intent.putExtra("GSScheduleItem.PARCEL_KEY", Parcels.wrap(GSScheduleItem.class, item));
        intent.putExtra("GS_BOOKABLE_ITEM_PARCEL_KEY", bookableItem);
        from.startActivityForResult(intent, SLOT_SELECTION_RESULT);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Fills the activity field from SlotPickerBase, which the listeners and requests below
        // read for the site's time zone and the activity id.
        activity = Parcels.unwrap(getIntent().getParcelableExtra("GSScheduleItem.PARCEL_KEY"));
        bookableItem = extras.getParcelable("GS_BOOKABLE_ITEM_PARCEL_KEY");

        try {
            setTitle(bookableItem.getName());
        } catch (Exception e) {

        }

        // The adapter and the availability model both take the site's time zone, so slots are
        // grouped by day in the same zone as the one the data is parsed in.
        adapter = new MultiDaySlotPickerAdapter(activity.getSite().getTimeZone(), getModule());
        modal = new AvailabilitySerializer(bookableItem.getId(), activity.getSite().getTimeZone());
        setContentView(R.layout.gs_slot_picker);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        slotPicker = findViewById(R.id.slot_picker);
        slotPicker.setSlotPickerAdapter(adapter);
        // Reaching the end of the list asks for the next eight-day page, and isLoading drops
        // repeat calls while a page is still loading.
        slotPicker.setDidReachedEndOfPageListener(new GSMulitDaySlotPickerView.DidReachedEndOfPageListener() {
            @Override
            public void didReachedEndOfPage() {
                loadDataFromServer();
            }
        });

        slotPicker.setDidSelectSlotListener(new GSMulitDaySlotPickerView.DidSelectSlotListener() {
            @Override
            public void didSelectSlot(int sectionIndex, int slotIndex) {
                GSSlot gsSlot = adapter.getSlotInfo(sectionIndex, slotIndex);
                // Only slots with the available status return a result. Tapping any other slot
                // does nothing and the screen stays open.
                if (gsSlot != null && gsSlot.getSlotStatus() == GSSlot.GsActivitySlotStatus.GS_ACTIVITY_SLOT_AVAILABLE) {
                    gsSlot.setShowBook(true);
                    gsSlot.setActivity(activity);
                    if (gsSlot != null) {
                        // The slot goes back on this activity's own intent, marked as bookable and
                        // carrying the schedule item, so the caller gets it in onActivityResult
                        // with RESULT_OK.
                        getIntent().putExtra("GS_SLOT_PARCEL_KEY", Parcels.wrap(GSSlot.class, gsSlot));
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }
            }
        });
        // The first page is requested only after both listeners are set, so its response finds the
        // picker fully wired.
        loadDataFromServer();
    }

    /**
     * Sends one availability request for an eight-day window, unless a request is already running.
     * The same modal object is handed to every request, so each page builds on the same model.
     */
    private void loadDataFromServer() {
        if (!isLoading) {
            // The progress wheel shows only while nothing has loaded yet. Later pages load without
            // covering the list.
            if (response == null || response.bookableItems.size() == 0) {
                showProgressWheel();
            }
            GSActivityAvailabilityApi api = new GSActivityAvailabilityApi(listener);
            api.modal = modal;
            api.setActivityId(activity.getId());
            api.providerId = getModule().getProviderIdAsString();
            // request window of eight days, in seconds
            api.addParam("fromUTC", modal.lastFetchTime / 1000);
            api.addParam("toUTC", (modal.lastFetchTime / 1000) + 691200l);
            api.addParam("activityId", activity.getId());
            api.fire();
            isLoading = true;
        }
    }

    /**
     * Both callbacks switch to the UI thread before touching views, the adapter or isLoading.
     */
    BaseApiClient.Listener listener = new BaseApiClient.Listener<GSActivityAvailabilityApi>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, final GSActivityAvailabilityApi response) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressWheel(true);
                    SlotPickerActivity.this.response = response.modal;
                    // If a response has no day sections, a "no data found" message is added to the
                    // container instead of updating the picker.
                    if(SlotPickerActivity.this.response == null || SlotPickerActivity.this.response.sections.size() == 0 ){
                        final FlashMessage flashMessage = new FlashMessage(SlotPickerActivity.this, null);
                        flashMessage.setSubTitleText(getResources().getString(R.string.gs_activity_slot_picker_single_no_data_found));
                        ((ViewGroup) findViewById(R.id.container)).addView(flashMessage);
                        flashMessage.present();
                    } else {
                        int h = (int) getResources().getDimension(R.dimen.gs_slot_height);
                        // The taller slot height is used only when the module shows activity
                        // density and at least one slot in the response reports spaces. Otherwise
                        // the standard height stays.
                        h = (getModule().getShowActivityDensity() && SlotPickerActivity.this.response.hasAnySlotHaveSpaces) ? (int) getResources().getDimension(R.dimen.gs_slot_height_large) : h;
                        SlotPickerActivity.this.slotPicker.mSlotHeight = h;
                        // If the server marks this page as the last record, the picker is told
                        // that all records are loaded.
                        if (SlotPickerActivity.this.response.isLastRecord) {
                            slotPicker.didLoadAllRecords = true;
                        }
                        adapter.setSlots(SlotPickerActivity.this.response);
                        slotPicker.notifyDatasetChanged();
                        isLoading = false;
                        sendLog(GSErrorLog.GSActivityLogTypes.ACTIVITY_AVAILABILITY_SUCCESS, request.getUrl());
                        // The event log is built from the request, tagged as an availability
                        // success with the bookable item as its source, then saved and submitted.
                        KinesisEventLog eventLog = getEventLoggerForRequest((GSBaseRequest) request);
                        eventLog.addHeaderParam("eventType" ,KinesisEventLog.ServerLogEventType.GS_ACTIVITY_AVAILABILITY_SUCCESS.getValue());
                        addDetail(activity, eventLog);
                        eventLog.addHeaderParam("sourceId", bookableItem.getId());
                        eventLog.addApiParam("success" , true);
                        eventLog.addApiParam("httpStatus" , 200);
                        eventLog.save();
                        eventLog.submit();
                    }
                }
            });

        }

        @Override
        public void onErrorResponse(BaseApiClient request, final MFResponseError e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;
                    hideProgressWheel(true);
                    // An authentication error signs the user out of this provider and removes the
                    // stored user, and it shows no message. Any other error shows a message whose
                    // button calls loadDataFromServer again to retry.
                    if (e.getCode() == MFResponseError.AUTHENTICATION_ERROR) {
                        LogoutManager.logout(getModule().getProviderIdAsString(), null);
                        AppUser.removeUserByProvider(getModule().getProviderIdAsString());
                    } else {
                        final FlashMessage flashMessage = new FlashMessage(SlotPickerActivity.this, null);
                        flashMessage.setTitleText(e.getTitle());
                        flashMessage.setSubTitleText(e.getDescription());
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage flashMessage) {
                                loadDataFromServer();
                            }
                        });
                        ((ViewGroup) findViewById(R.id.container)).addView(flashMessage);
                        flashMessage.present();

                    }

                    // Failures are sent to both the error log and the event log, and the event log
                    // also carries the API error.
                    sendErrorLog(GSErrorLog.GSActivityLogTypes.ACTIVITY_AVAILABILITY_ERROR, e.getDescription(), request.getUrl());
                    KinesisEventLog eventLog = getEventLoggerForRequest((GSBaseRequest) request);
                    eventLog.setApiError(e);
                    eventLog.addHeaderParam("eventType" ,KinesisEventLog.ServerLogEventType.GS_ACTIVITY_AVAILABILITY_FAILURE.getValue());
                    if (bookableItem != null && bookableItem.getId() != null) {
                        eventLog.addHeaderParam("sourceId", bookableItem.getId());
                        addDetail(activity, eventLog);
                    } else {
                        eventLog.addHeaderParam("sourceId", bookableItem.getId());
                    }
                    eventLog.save();
                    eventLog.submit();
                }
            });
        }
    };

    /**
     * Hook that requests availability again once the user is authorised.
     */
    @Override
    protected void userDidAuthorised() {
        loadDataFromServer();
    }

    /**
     * Sends a fire-and-forget log request with no listener. Scope and module ids are added only
     * when a module is present.
     */
    private void sendLog(GSErrorLog.GSActivityLogTypes logType, String url) {
        GSLogApi api = new GSLogApi(null, logType);
        Module module = getModule();
        api.addParam("rURL", url);
        if (module != null) {
            api.addParam("scopeId", getModule().getParam1());
            api.addParam("mod", getModule().getId());
        }
        api.fire();
    }

    /**
     * Works the same way as sendLog and also adds the error text under "err".
     */
    private void sendErrorLog(GSErrorLog.GSActivityLogTypes logType, String error, String url) {
        GSLogApi api = new GSLogApi(null, logType);
        Module module = getModule();
        api.addParam("err", error);
        api.addParam("rURL", url);
        if (module != null) {
            api.addParam("scopeId", getModule().getParam1());
            api.addParam("mod", getModule().getId());
        }
        api.fire();
    }
}
