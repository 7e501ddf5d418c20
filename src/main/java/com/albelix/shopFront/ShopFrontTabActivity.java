/*
 * Hosts a module screen by placing one tab fragment in the layout. onCreate takes the title from
 * the module and the shop front id from the module, or else from the intent, then passes the id,
 * the module and any source info to the fragment. Menu callbacks only defer to the base class.
 */
package com.albelix.shopFront;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.albelix.module.ShopFrontModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.SourceInfo;

import org.parceler.Parcels;

public class ShopFrontTabActivity extends BaseActivity {


    private String shopFrontId;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate, so any use of it during the base class setup sees
        // MODULE_OPEN.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);

        if (getModule() != null) {
            setTitle(getModule().name);
        }

        if (getshopFrontModule() != null) {
            shopFrontId = getshopFrontModule().getShopFrontId();
        }


        // Falls back to the intent extra only when the module gave no id.
        if (shopFrontId == null) {
            try {
                shopFrontId = getIntent().getStringExtra("detail_view_article_id");
            } catch (NullPointerException n) {

            }
        }


        setContentView(R.layout.activity_tabs);
        // On recreation the FragmentManager restores the fragment it already holds, so a new one
        // is built only on first creation.
        if (savedInstanceState == null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();


            // Fragment hosting the module's bottom-navigation tabs
            ShopFrontTabFragment playListTabFragment = new ShopFrontTabFragment();


            // The setter value does not survive recreation; the fragment then reads the same id
            // from the arguments bundle.
            playListTabFragment.setShopFrontId(shopFrontId);

            Bundle args = new Bundle();
            // The module is wrapped with Parceler so it can travel in the fragment's arguments.
            args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, getModule()));
            args.putString("ModelHomeScreen_PARCEL_KEY", shopFrontId);
            if (sourceInfo != null) {
                args.putParcelable("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, sourceInfo));
            }
            playListTabFragment.setArguments(args);

            // The tag lets the fragment be found again in the FragmentManager.
            ft.replace(R.id.default_content_fragment, playListTabFragment, "PlayListTabFragmentName");
            ft.commit();


        }

        ActionBarUtils.setActionBar(this, true);
        updateActionBar();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }


    public ShopFrontModule getshopFrontModule() {
        return (ShopFrontModule) getModule();
    }

}
