/*
 * Sets up a bottom navigation bar that swaps among a playlist, a library and a filter fragment.
 * onViewCreated builds all three once per view and registers a listener that replaces the
 * container's content on each selection. It then selects the featured item to show the playlist at
 * once. The bar itself and two of its items are hidden. The is*Enabled getters combine this
 * fragment's flags with the module's settings and are pushed into the library fragment on every
 * selection.
 */
package com.albelix.shopFront;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.albelix.gsActivity.extend.BaseFragment;
import com.albelix.module.ShopFrontModule;
import com.albelix.tdcleisure.R;

public class ShopFrontTabFragment extends BaseFragment {


    public BottomNavigationView bottomNavigationView;
    private String shopFrontId;

    /**
     * Local switches that default to on; a feature is enabled only when its switch and the module
     * setting are both true.
     */
    public boolean completedWorkoutsEnabled = true;
    public boolean recentlyViewedEnabled = true;
    public boolean favouritesEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.shop_front_activity_tab_fragment, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bottomNavigationView = view.findViewById(R.id.bot_nav);
        // When the activity's setter was not called, as after recreation, the id comes from the
        // arguments bundle.
        if (shopFrontId == null) shopFrontId = getArguments().getString("ModelHomeScreen_PARCEL_KEY");


        // Tabs are swapped through the activity's FragmentManager, so the rlContainer view must
        // exist in the activity's view hierarchy.
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        final ShopFrontModule shopFrontModule = getModule();

        // Each fragment is created once here and reused on every selection, so it keeps its object
        // state between tab switches.
        final Fragment playListFragment = PlayListFragment.newInstance(shopFrontModule, shopFrontId);
        final Fragment historyFragment = MyLibShopfrontFragment.newInstance(shopFrontModule, shopFrontId);

        final ShopfrontFilterFragment filterFragment = ShopfrontFilterFragment.newInstance(shopFrontModule, shopFrontId);
        filterFragment.needGoButton = true;

        // Handle item selection
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            // Before each switch, the current enabled flags are pushed into the library fragment
            // so that it reflects any changes to the setters or the module.
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                ((MyLibShopfrontFragment) historyFragment).setCompletedWorkoutsEnabled(isCompletedWorkoutsEnabled());
                ((MyLibShopfrontFragment) historyFragment).setFavouritesEnabled(isFavouritesEnabled());
                ((MyLibShopfrontFragment) historyFragment).setRecentlyViewedEnabled(isRecentlyViewedEnabled());

                Fragment fragment;
                // Any unknown item id falls back to the playlist.
                switch (item.getItemId()) {

                    case R.id.action_featured:
                        fragment = playListFragment;
                        break;
                    case R.id.action_history:
                        fragment = historyFragment;
                        break;
                    case R.id.action_filter:
                        fragment = filterFragment;
                        break;
                    default:
                        fragment = playListFragment;
                        break;

                }


                fragmentManager.beginTransaction().replace(R.id.rlContainer, fragment).commit();

                return true;
            }
        });


        // The bar is hidden, so the user never switches tabs; the selection below still decides
        // the content.
        bottomNavigationView.setVisibility(View.GONE);

        // This must run after the listener is set so the selection places the playlist fragment in
        // the container.
        bottomNavigationView.setSelectedItemId(R.id.action_featured);


        bottomNavigationView.getMenu().findItem(R.id.action_filter).setVisible(false);


        bottomNavigationView.getMenu().findItem(R.id.action_history).setVisible(false);

    }

    public void setCompletedWorkoutsEnabled(boolean completedWorkoutsEnabled) {
        this.completedWorkoutsEnabled = completedWorkoutsEnabled;
    }

    /**
     * Example: the local flag is true and the module's setting is false, so this returns false.
     */
    public boolean isCompletedWorkoutsEnabled() {
        return completedWorkoutsEnabled && getModule().isCompletedWorkoutsEnabled();
    }

    public void setFavouritesEnabled(boolean favouritesEnabled) {
        this.favouritesEnabled = favouritesEnabled;
    }

    public boolean isFavouritesEnabled() {
        return favouritesEnabled && getModule().isFavouritesEnabled();
    }

    public void setRecentlyViewedEnabled(boolean recentlyViewedEnabled) {
        this.recentlyViewedEnabled = recentlyViewedEnabled;
    }

    public boolean isRecentlyViewedEnabled() {
        return recentlyViewedEnabled && getModule().isRecentlyViewedEnabled();
    }

    /**
     * Narrows the base module to ShopFrontModule; the getters above depend on its feature
     * settings.
     */
    @Override
    public ShopFrontModule getModule() {
        return (ShopFrontModule) super.getModule();
    }


    public String getShopFrontId() {
        return shopFrontId;
    }

    public void setShopFrontId(String shopFrontId) {
        this.shopFrontId = shopFrontId;
    }
}
