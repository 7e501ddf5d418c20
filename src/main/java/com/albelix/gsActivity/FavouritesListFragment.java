/*
 * Reuses the parent's load, then in show fetches the favourite ids and passes only the matching
 * activities on to the parent's show, in their original order. The list is reloaded each time the
 * tab becomes visible.
 */
package com.albelix.gsActivity;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.gsActivity.api.ActivityFavourites;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.module.GSActivityModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities the member marked as favourites, booked as on the discover tab.
 */
public class FavouritesListFragment extends ActivityListViewFragment {

    public static FavouritesListFragment newInstance(GSActivityModule module, int clubId) {
        return withArguments(new FavouritesListFragment(), module, clubId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // listView is set only in onViewCreated, so a visibility change that comes before the view
        // exists does not trigger a load.
        if (isVisibleToUser && listView != null) {
            load();
        }
    }

    @Override
    protected void show(final List<GSScheduleItem> activities) {
        ActivityFavourites request = new ActivityFavourites("/api/activity/favourites", new BaseApiClient.Listener<ActivityFavourites>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, ActivityFavourites response) {
                // Filtering keeps the order of the activities: with activities A, B, C and ids [C,
                // A], the list shows A and then C.
                List<GSScheduleItem> favourites = new ArrayList<>();
                for (GSScheduleItem item : activities) {
                    if (response.activityIds.contains(item.getId())) {
                        favourites.add(item);
                    }
                }
                // The qualified super call reaches the parent's show, which fills the rows;
                // calling show here instead would fetch the favourites again.
                post(() -> FavouritesListFragment.super.show(favourites));
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                post(() -> showMessage(error.getTitle(), error.getDescription()));
            }
        });
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
    }
}
