/*
 * Shows the library landing menu with up to three fixed entries: completed workouts, recently
 * viewed and favourites. Each entry appears only when the module enables it. newInstance packs the
 * module and the shopfront id into the arguments. onCreateView builds the list and an adapter
 * sized to the screen width. onViewCreated then calls loadData, which builds the entries locally,
 * without any request, and hands them to the adapter.
 */
package com.albelix.shopFront;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.gsActivity.extend.ActivityBaseFragment;
import com.albelix.module.Module;
import com.albelix.module.ShopFrontModule;
import com.albelix.myfitapplib.App;
import com.albelix.shopFront.adapter.MyLibLandingAdapter;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcels;

public class MyLibLandingFragment extends ActivityBaseFragment {

    ArrayList<TagGroupSection> rows;
    RecyclerView listView;
    private MyLibLandingAdapter adapter;
    private String shopFrontId;

    /**
     * Wraps the module as a ShopFrontModule parcel and stores the shopfront id, so the fragment
     * can read them back from its arguments.
     */
    static MyLibLandingFragment newInstance(Module module, String shopFrontId) {
        MyLibLandingFragment fragment = new MyLibLandingFragment();

        Bundle args = new Bundle();
        args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, module));
        args.putString("ModelHomeScreen_PARCEL_KEY", shopFrontId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.my_lib_menu_list, container, false);

        setHasOptionsMenu(true);
        // Only present when the fragment was made through newInstance; other construction leaves
        // the arguments null.
        shopFrontId = getArguments().getString("ModelHomeScreen_PARCEL_KEY");

        listView = rootView.findViewById(R.id.recycler_view);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);




        // The screen width in pixels is passed to the adapter together with this fragment.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        // Created before any entries exist; the real list arrives through setData in loadData.
        adapter = new MyLibLandingAdapter(this.getActivity(), rows, width, this);
        listView.setAdapter(adapter);



        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Runs after onCreateView, so the adapter exists when loadData hands it the entries.
        loadData();
    }

    @Override
    public void pageDidLoad() {

    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public ShopFrontModule getModule() {
        return (ShopFrontModule)super.getModule();
    }

    /**
     * Each entry is a map with keys name, img (an icon name) and applink. Entries keep a fixed
     * order, disabled ones are skipped, and the list can end up empty.
     */
    private void loadData() {
        ArrayList<Map<String,String>> rows = new ArrayList<>();
        Map<String,String> completedWorkouts = new HashMap<>();
        completedWorkouts.put("name", App.instance().getString(R.string.My_Lib_landing_completed_workouts_menu_title));
        completedWorkouts.put("img", "clock");
        completedWorkouts.put("applink","https://shop.qa.example/completed_workouts");

        Map<String,String> recentlyViewed = new HashMap<>();
        recentlyViewed.put("name", App.instance().getString(R.string.My_Lib_landing_recently_viewed_menu_title));
        recentlyViewed.put("img", "replay");
        recentlyViewed.put("applink","https://shop.qa.example/recently_viewed");


        Map<String,String> favourites = new HashMap<>();
        favourites.put("name",  App.instance().getString(R.string.My_Lib_landing_fav_menu_title));
        favourites.put("img", "star");
        favourites.put("applink","https://shop.qa.example/fav");

        if(getModule().isCompletedWorkoutsEnabled()){
            rows.add(completedWorkouts);}
        if(getModule().isRecentlyViewedEnabled()){
            rows.add(recentlyViewed);
        }
        if(getModule().isFavouritesEnabled()){
            rows.add(favourites);
        }



        adapter.setData(rows);
    }

    @Override
    protected void userDidClickOnLoginButton() {

    }
}
