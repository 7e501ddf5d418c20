/*
 * Shows a shop front's playlist sections in a pull-to-refresh list and, after each successful
 * fetch, sets up the bottom navigation of a tab fragment looked up by tag. newInstance stores the
 * module and shop front id in the arguments, onCreateView reads the id back and builds the list,
 * and onViewCreated starts the first load. loadData fires a GetPlayListApi whose callbacks switch
 * to the UI thread, then either fill the adapter or show an error with a retry button, and log a
 * success or failure event. Pull-to-refresh, the retry button and becoming visible while GSBus
 * reports a pending bookings update all reload through loadData.
 */
package com.albelix.shopFront;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.gsActivity.extend.ActivityBaseFragment;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.module.Module;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.PlayListAdapter;
import com.albelix.shopFront.api.GetPlayListApi;
import com.albelix.tdcleisure.R;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;

import java.util.ArrayList;

import org.parceler.Parcels;

public class PlayListFragment extends ActivityBaseFragment {

    private FlashMessage flashMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PlayListAdapter adapter;
    RecyclerView listView;
    private String shopFrontId;
    private TabLayout mSlidingTabLayout;
    boolean isVisible = false;
    boolean isLoading = false;
    /**
     * Tag under which loadData looks up the ShopFrontTabFragment in the activity's support
     * fragment manager.
     */
    public static final String PLAYLIST_TAB_FRAGMENT_NAME = "PlayListTabFragmentName";
    public static final int ACTIVITY_OPENED_FROM_MY_BOOKINGS = 14;


    /**
     * Wraps the module as a ShopFrontModule parcel and stores the id under
     * "ModelHomeScreen_PARCEL_KEY", which onCreateView reads back into shopFrontId.
     */
    static PlayListFragment newInstance(Module module,String id) {
        PlayListFragment f = new PlayListFragment();
        Bundle args = new Bundle();
        args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class,module));
        args.putString("ModelHomeScreen_PARCEL_KEY", id);
        f.setArguments(args);


        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mf_playlist_activity, container, false);
        // Opting into the options menu makes onCreateOptionsMenu run, and that is where the title
        // is set from the module name.
        setHasOptionsMenu(true);
        shopFrontId= getArguments().getString("ModelHomeScreen_PARCEL_KEY");
        listView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        // The screen width in pixels is passed to the adapter, which starts with null data until
        // the first response arrives.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width=metrics.widthPixels;
        adapter = new PlayListAdapter(getActivity(), null, width);

        listView.setAdapter(adapter);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        flashMessage = view.findViewById(R.id.flash_message);
        // Posted to the refresh layout's queue so the spinner and first load run after view setup
        // completes, not inside onViewCreated itself.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
    }


    @Override
    protected void userDidClickOnLoginButton() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-binds every row from the data the adapter already holds, without fetching again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void pageDidLoad() {
        isVisible = true;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && swipeRefreshLayout != null) { // before its view, onViewCreated loads
            try {
                // Reloads only when GSBus reports that the bookings list needs updating; a
                // NullPointerException from this check is swallowed, so no reload happens.
                if (GSBus.getInstance().isNeedToUpdateBookingsList()) {
                    loadData();
                    swipeRefreshLayout.setRefreshing(true);
                }
            } catch (NullPointerException e) {
            }
        }
    }



    @Override
    public ShopFrontModule getModule() {
        // The cast matches newInstance, which wraps the module as a ShopFrontModule.
        return (ShopFrontModule)super.getModule();
    }

    /**
     * Each call builds and fires a new request for shopFrontId, so two overlapping refreshes each
     * deliver a response and the later one to arrive wins.
     */
    private void loadData() {
        GetPlayListApi api = new GetPlayListApi(shopFrontId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient request, final Object response) {
                // Returns early if the fragment has no activity when the response arrives, since
                // runOnUiThread needs one.
                if (getActivity()==null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment can detach between posting this
                        // runnable and running it.
                        if (getActivity() == null) return;
                        // The response is a raw list of sections, passed to the adapter unchanged.
                        ArrayList sections = (ArrayList) response;
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setData(sections);

                        ShopFrontTabFragment shopFrontTabFragment = (ShopFrontTabFragment)getActivity().getSupportFragmentManager().findFragmentByTag(PLAYLIST_TAB_FRAGMENT_NAME);
                        boolean isDiscoveryEnabled = getModule().discoveryEnabled;

                        // The three feature flags are read from the finished request object, not
                        // from the response, and copied onto the tab fragment.
                        shopFrontTabFragment.setCompletedWorkoutsEnabled(((GetPlayListApi)request).completedWorkoutsEnabled);
                        shopFrontTabFragment.setFavouritesEnabled(((GetPlayListApi)request).favouritesEnabled);
                        shopFrontTabFragment.setRecentlyViewedEnabled(((GetPlayListApi)request).recentlyViewedEnabled);

                        // History counts as enabled if any one of completed workouts, recently
                        // viewed or favourites is enabled.
                        boolean isHistoryEnabled =  false;

                            if (shopFrontTabFragment.isCompletedWorkoutsEnabled() || shopFrontTabFragment.isRecentlyViewedEnabled() || shopFrontTabFragment.isFavouritesEnabled())
                                isHistoryEnabled = true;

                        // Example: discovery off and only favourites on gives a visible bar with
                        // the filter item hidden and the history item shown; all four off hides
                        // the bar.
                        shopFrontTabFragment.bottomNavigationView.setVisibility(isDiscoveryEnabled || isHistoryEnabled ? View.VISIBLE : View.GONE);

                        shopFrontTabFragment.bottomNavigationView.getMenu().findItem(R.id.action_filter).setVisible(isDiscoveryEnabled);
                        shopFrontTabFragment.bottomNavigationView.getMenu().findItem(R.id.action_history).setVisible(isHistoryEnabled);
                        // Any earlier error message is hidden first, then the empty-state message
                        // appears only for a null or empty section list.
                        flashMessage.hide(false);
                        if (sections == null || sections.size() == 0) {
                            flashMessage.setSubTitleText(getString(R.string.No_News_found_));
                            flashMessage.present();
                        }
                        hideProgressWheel(true);

                        // Logs a load-success event keyed by shopFrontId, with the request's
                        // details, then saves and submits it.
                        KinesisEventLog kinesisEventLog = getEventLogger();
                        kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SHOPFRONT_LOAD_SUCCESS.getValue());
                        kinesisEventLog.addHeaderParam("sourceId", shopFrontId);
                        kinesisEventLog.setSLApiDetails(request, true);
                        kinesisEventLog.addBodyParam("shopfrontId", shopFrontId);
                        kinesisEventLog.save();
                        kinesisEventLog.submit();

                    }
                });
            }

            @Override
            public void onErrorResponse(final SLApiClient request, final MFResponseError error) {
                if (getActivity()==null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        swipeRefreshLayout.setRefreshing(false);
                        // The error's title and description fill the message, and its button is
                        // turned into a retry button.
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage fm) {
                                // Retry hides the message and starts a fresh load, which reports
                                // through these same callbacks.
                                flashMessage.hide(true);
                                loadData();

                            }
                        });
                        flashMessage.present();
                        hideProgressWheel(true);
                        // The failure event carries the API error along with the same shopFrontId
                        // header and body fields as the success event.
                        KinesisEventLog kinesisEventLog = getEventLogger();
                        kinesisEventLog.setApiError(error);
                        kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SHOPFRONT_LOAD_FAILED.getValue());
                        kinesisEventLog.addHeaderParam("sourceId", shopFrontId);

                        kinesisEventLog.setSLApiDetails(request, false);
                        kinesisEventLog.addBodyParam("shopfrontId", shopFrontId);

                        kinesisEventLog.save();
                        kinesisEventLog.submit();
                    }
                });
            }
        });

        api.fire();

    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Uses the module name as the screen title each time the options menu is created.
        setTitle(getModule().getName());
    }
}
