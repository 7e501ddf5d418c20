/*
 * Shows a user's library sections for one shopfront as a list inside a fragment, with
 * pull-to-refresh. newInstance stores the module and shopfront id in the arguments, and
 * onCreateView reads the id back and builds the list, its adapter and the refresh listener. Each
 * resume, each pull and each flagged tab return call loadData, which fires a request carrying
 * three boolean query flags. The response is applied on the UI thread: it fills the adapter, or
 * shows a flash message with a retry button, and then logs a success or failure event.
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
import com.albelix.shopFront.api.GetMylibApi;
import com.albelix.tdcleisure.R;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;

import java.util.ArrayList;

import org.parceler.Parcels;

public class MyLibShopfrontFragment extends ActivityBaseFragment {

    private FlashMessage flashMessage;
    RecyclerView listView;
    boolean isVisible = false;
    boolean isLoading = false;
    private PlayListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TabLayout mSlidingTabLayout;
    private String shopFrontId;
    public static final int ACTIVITY_OPENED_FROM_MY_BOOKINGS= 14;

    public boolean completedWorkoutsEnabled;
    public boolean favouritesEnabled;
    public boolean recentlyViewedEnabled;

    static MyLibShopfrontFragment newInstance(Module module,String shopFrontId) {
        MyLibShopfrontFragment f = new MyLibShopfrontFragment();

        Bundle args = new Bundle();
        // The module is wrapped as a ShopFrontModule. The shopfront id goes under
        // "ModelHomeScreen_PARCEL_KEY", the key onCreateView reads back.
        args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class,module));
        args.putString("ModelHomeScreen_PARCEL_KEY",shopFrontId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.mf_playlist_activity, container, false);
        setHasOptionsMenu(true);

        // getArguments() returns non-null here only when the fragment was built through
        // newInstance.
        shopFrontId = getArguments().getString("ModelHomeScreen_PARCEL_KEY");
        listView = view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);



        int screenWidth = displaymetrics.widthPixels ;
        // The adapter starts with no data and gets the full screen width in pixels. loadData later
        // supplies the rows through setData.
        adapter = new PlayListAdapter(getActivity(),null,screenWidth);
        listView.setAdapter(adapter);

        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // flashMessage is assigned only here, after onCreateView. Load callbacks reach it later,
        // because onResume follows view creation.
        flashMessage = view.findViewById(R.id.flash_message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting waits until the view's message queue runs, so the refresh spinner is set on an
        // attached layout. Every resume therefore starts a fresh load.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
        // Redraws the current rows right away, while the new load is still in flight.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void pageDidLoad()
    {
        isVisible = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode,  data);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                // Reloads only when the shared bus reports that the bookings list needs an update.
                boolean isUpdated = GSBus.getInstance().isNeedToUpdateBookingsList();
                if (isUpdated) {
                    loadData();
                    swipeRefreshLayout.setRefreshing(true);

                }
            }
            catch (NullPointerException e)
            {

            }
        }
    }


    @Override
    protected void userDidClickOnLoginButton() {

    }

    @Override
    public ShopFrontModule getModule() {
        // The base module is cast to ShopFrontModule, so a module of another type throws
        // ClassCastException.
        return (ShopFrontModule)super.getModule();
    }

    private void loadData() {
        GetMylibApi myLibApi = new GetMylibApi(shopFrontId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient requestMade, final Object response) {
                // A response that arrives after the fragment has left its activity is dropped,
                // since there is no activity to post UI work to.
                if(getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response is cast to a raw ArrayList. A null response passes the cast
                        // and is treated as an empty list by the check below.
                        final ArrayList sections = (ArrayList) response;
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setData(sections);
                        // The message is hidden first and presented again only for an empty
                        // result. A list with 0 sections therefore shows the "no items" subtitle
                        // over an empty list.
                        flashMessage.hide(false);
                        if(sections == null || sections.size() == 0){
                            flashMessage.setSubTitleText(getString(R.string.No_News_found_));
                            flashMessage.present();
                        }
                        hideProgressWheel(true);
                        // The shopfront id is logged twice, as the "sourceId" header and as the
                        // "shopfrontId" body field, before the event is saved and submitted.
                        KinesisEventLog logEvent = getEventLogger();
                        logEvent.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_MY_LIB_LANDING_LIST_SUCCESS.getValue());
                        logEvent.addHeaderParam("sourceId", shopFrontId);
                        logEvent.setSLApiDetails(requestMade, true);
                        logEvent.addBodyParam("shopfrontId", shopFrontId);
                        logEvent.save();
                        logEvent.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(final SLApiClient requestMade, final MFResponseError error) {
                if(getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        // The server error supplies the message texts. The retry button hides the
                        // message and calls loadData again without turning the refresh spinner
                        // back on.
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                flashMessage.hide(true);
                                loadData();
                            }
                        });
                        flashMessage.present();
                        hideProgressWheel(true);
                        KinesisEventLog logEvent = getEventLogger();
                        logEvent.setApiError(error);
                        logEvent.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_MY_LIB_LANDING_LIST_FAILED.getValue());
                        logEvent.addHeaderParam("sourceId", shopFrontId);
                        logEvent.setSLApiDetails(requestMade, false);
                        logEvent.addBodyParam("shopfrontId", shopFrontId);
                        logEvent.save();
                        logEvent.submit();
                    }
                });
            }
        });

        // The flags are read when each request is built, so a setter call takes effect on the next
        // load, not on one already fired.
        myLibApi.addQueryParam("workoutsEnabled",isCompletedWorkoutsEnabled());
        myLibApi.addQueryParam("favouritesEnabled",isFavouritesEnabled());
        myLibApi.addQueryParam("recentlyViewedEnabled",isRecentlyViewedEnabled());

        myLibApi.fire();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The title comes from the module's name each time the options menu is created.
        setTitle(getModule().getName());

    }

    public void setCompletedWorkoutsEnabled(boolean completedWorkoutsEnabled) {
        this.completedWorkoutsEnabled = completedWorkoutsEnabled;
    }

    public boolean isCompletedWorkoutsEnabled() {
        return completedWorkoutsEnabled;
    }

    public void setFavouritesEnabled(boolean favouritesEnabled) {
        this.favouritesEnabled = favouritesEnabled;
    }

    public boolean isFavouritesEnabled() {
        return favouritesEnabled;
    }

    public void setRecentlyViewedEnabled(boolean recentlyViewedEnabled) {
        this.recentlyViewedEnabled = recentlyViewedEnabled;
    }

    public boolean isRecentlyViewedEnabled() {
        return recentlyViewedEnabled;
    }
}
