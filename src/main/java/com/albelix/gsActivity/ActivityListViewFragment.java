/*
 * Lists the module's activities from an ActivityList call, and keeps items and the adapter's rows
 * in the same order so that a row position indexes items directly. A tap fetches the full activity
 * through ActivityInfo, keeps it in picked and opens the slot picker. The picker's result comes
 * back through onActivityResult, which either books the chosen slot or sends the member to
 * GSLoginActivity; after sign-in it reopens the picker. Every network callback hands its UI work
 * to post, and subclasses reuse load while overriding show to change which activities appear.
 */
package com.albelix.gsActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.gsActivity.api.ActivityBookApi;
import com.albelix.gsActivity.api.ActivityFavourites;
import com.albelix.gsActivity.api.ActivityInfo;
import com.albelix.gsActivity.api.ActivityList;
import com.albelix.gsActivity.entity.GSActivityBook;
import com.albelix.gsActivity.entity.GSSlot;
import com.albelix.gsActivity.extend.ActivityBaseFragment;
import com.albelix.gsActivity.extend.SlotPickerBase;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.module.GSActivityModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.BaseActivity;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The module's activities by site; a tap opens the slot picker of the activity's first bookable
 * item and books the slot picked; a long tap marks or unmarks the activity as a favourite.
 */
public class ActivityListViewFragment extends ActivityBaseFragment {

    protected ListView listView;
    /**
     * Runs parallel to the adapter's rows: show fills both from the same list in the same order,
     * so click positions can index this list.
     */
    protected final List<GSScheduleItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The activity being booked. It is set only when ActivityInfo succeeds, and read when the slot
     * picker or the login screen returns.
     */
    private GSScheduleItem picked;

    public static ActivityListViewFragment newInstance(GSActivityModule module, int clubId) {
        return withArguments(new ActivityListViewFragment(), module, clubId);
    }

    /**
     * Shared by the sibling tab fragments. It wraps the module with Parceler under
     * Module_PARCEL_KEY, stores the club id and returns the same fragment it was given.
     */
    static <T extends ActivityBaseFragment> T withArguments(T fragment, GSActivityModule module, int clubId) {
        Bundle args = new Bundle();
        args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(GSActivityModule.class, module));
        args.putInt("clubId", clubId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gs_activity_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = view.findViewById(R.id.activity_list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> openActivity(items.get(position)));
        listView.setOnItemLongClickListener((parent, v, position, id) -> {
            toggleFavourite(items.get(position));
            return true;
        });
        // Loads as soon as the view exists, because show writes into the adapter created just
        // above.
        load();
    }

    protected void load() {
        ActivityList request = new ActivityList(new BaseApiClient.Listener<ActivityList>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, ActivityList response) {
                post(() -> show(response.activities));
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                post(() -> showMessage(error.getTitle(), error.getDescription()));
            }
        }, (GSActivityModule) getModule());
        // The provider id has to be set before fire; every request in this class follows the same
        // order.
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
    }

    protected void show(List<GSScheduleItem> activities) {
        // Clears any error message left by an earlier failed load before the rows are refilled.
        removeMessage();
        items.clear();
        items.addAll(activities);
        adapter.clear();
        for (GSScheduleItem item : items) {
            adapter.add(item.getTitle() + ", " + item.getSite().getName());
        }
    }

    private void openActivity(final GSScheduleItem item) {
        ActivityInfo request = new ActivityInfo(new BaseApiClient.Listener<ActivityInfo>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, ActivityInfo response) {
                post(() -> {
                    picked = response.scheduleItem;
                    // The fetched item takes its site and type from the list entry it was opened
                    // from; the site is later passed to GSLoginActivity.
                    picked.setSite(item.getSite());
                    picked.setType(item.getType());
                    openSlotPicker();
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                post(() -> ((BaseActivity) getActivity()).showDialog(error.getTitle(), error.getDescription()));
            }
        });
        request.providerId = getModule().getProviderIdAsString();
        request.addParam("activityId", item.getId());
        request.fire();
    }

    private void openSlotPicker() {
        // Always opens the picker on the first of the picked activity's bookable items.
        SlotPickerActivity.call(getActivity(), getModule(), null, picked, picked.getBookableItems().get(0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any activity has been fetched are ignored, since every branch
        // below needs picked.
        if (picked == null) {
            return;
        }
        // Three outcomes are handled. A slot returned with RESULT_OK is booked, and a picker
        // result asking for login opens GSLoginActivity. RESULT_LOGGED_IN (4) on request code 111,
        // the code GSLoginActivity.call starts with, reopens the picker for the same picked
        // activity. Any other pair of codes does nothing.
        if (requestCode == SlotPickerActivity.SLOT_SELECTION_RESULT && resultCode == Activity.RESULT_OK) {
            book(Parcels.unwrap(data.getParcelableExtra("GS_SLOT_PARCEL_KEY")));
        } else if (requestCode == SlotPickerActivity.SLOT_SELECTION_RESULT && resultCode == SlotPickerBase.GS_SLOT_PICKER_RESULT_LOGIN) {
            GSLoginActivity.call(getActivity(), getModule(), picked.getSite());
        } else if (requestCode == 111 && resultCode == GSLoginActivity.RESULT_LOGGED_IN) {
            openSlotPicker();
        }
    }

    private void book(GSSlot slot) {
        final BaseActivity activity = (BaseActivity) getActivity();
        ActivityBookApi request = new ActivityBookApi(new BaseApiClient.Listener<GSActivityBook>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, GSActivityBook response) {
                // Set before posting, so MyBookingsListFragment reloads the next time its tab
                // becomes visible.
                GSBus.getInstance().setNeedToUpdateBookingsList(true);
                post(() -> activity.showDialog(response.getSuccessTitle(), response.getSuccessDescription()));
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                post(() -> {
                    // An authentication error sends the member to sign in instead of showing the
                    // error. Because picked still holds the activity, a successful login reopens
                    // its picker.
                    if (error.getCode() == MFResponseError.AUTHENTICATION_ERROR) {
                        GSLoginActivity.call(activity, getModule(), picked.getSite());
                    } else {
                        activity.showDialog(error.getTitle(), error.getDescription());
                    }
                });
            }
        });
        request.providerId = getModule().getProviderIdAsString();
        // The activity id is taken from the slot, not from picked.
        request.addParam("activityId", slot.getActivity().getId());
        request.addParam("bookableItemId", slot.getBookableItemId());
        request.addParam("slotId", slot.getId());
        request.fire();
    }

    private void toggleFavourite(GSScheduleItem item) {
        // The singular path toggles one activity, while FavouritesListFragment reads the whole
        // list from the plural path.
        ActivityFavourites request = new ActivityFavourites("/api/activity/favourite", new BaseApiClient.Listener<ActivityFavourites>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, ActivityFavourites response) {
                // The response lists the favourite ids after the toggle: if the tapped id is among
                // them it was added, otherwise it was removed.
                post(() -> ((BaseActivity) getActivity()).showDialog(getString(R.string.gs_activity_favourites_title),
                        getString(response.activityIds.contains(item.getId()) ? R.string.gs_activity_favourite_added : R.string.gs_activity_favourite_removed, item.getTitle())));
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                post(() -> ((BaseActivity) getActivity()).showDialog(error.getTitle(), error.getDescription()));
            }
        });
        request.providerId = getModule().getProviderIdAsString();
        request.addParam("activityId", item.getId());
        request.fire();
    }
}
