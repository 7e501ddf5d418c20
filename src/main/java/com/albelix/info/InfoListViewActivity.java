/*
 * Shows a module's info entries as a one- or two-column list that is filled from the server and
 * refreshed by pulling down. onCreate builds the views and posts the first load.
 * loadDataFromServer fires a news or info request; its listener fills the adapter, shows an error
 * with a retry button, or opens the detail screen directly when the reply holds a single entry.
 * currentLayout drives setLayout, which rebuilds the layout manager and re-prepares the menu so
 * the switch icon shows the layout that comes next. Each switch is saved in Config so that
 * getDefaultLayout can restore it.
 */
package com.albelix.info;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.module.InfoModule;
import com.albelix.module.Module;
import com.albelix.module.NewsModule;
import com.albelix.news.NewsRequest;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.GridRecyclerView;

import java.util.ArrayList;

import org.parceler.Parcels;

public class InfoListViewActivity extends BaseActivity {
    /// view elements
    private SwipeRefreshLayout swipeRefreshLayout;
    private InfoListAdapter infoListAdapter;
    GridRecyclerView listView;
    private FlashMessage flashMessage;
    private InfoModule module;
    /**
     * Layout now in use; starts from getDefaultLayout and moves through the module's supported
     * options on each menu switch.
     */
    InfoLayoutOptions currentLayout;
    private Menu menu;
    private int clubId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the intent carries no club id.
        clubId = getIntent().getIntExtra("clubId",0);
        setContentView(R.layout.news_list);
        ActionBarUtils.setActionBar(this, true);
        getActiveActionBar().setTitle(getModule().getName());
        updateActionBar();

        // setup list and swipe refresh
        listView = findViewById(R.id.recycler_view);
        // Must be set before the menu is prepared or data arrives, since getNextLayout and
        // setLayout both read it.
        currentLayout = getDefaultLayout();
        // The adapter starts with no data; the request listener supplies the list once a reply
        // comes back.
        infoListAdapter = new InfoListAdapter(this, null);
        listView.setAdapter(infoListAdapter);
        listView.setHasFixedSize(true);
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataFromServer(true);
            }
        });
        flashMessage = findViewById(R.id.flash_message);
        ///populate Data
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                // Posted so it runs after the view is attached, letting the spinner show; the
                // first load is not forced, unlike a pull-down refresh, which passes true.
                swipeRefreshLayout.setRefreshing(true);
                loadDataFromServer(false);
            }
        });
        isSubscribedClub();
    }

    /**
     * update becomes the request's force-refresh flag. Both callbacks switch to the UI thread,
     * because the views may only be touched there.
     */
    private void loadDataFromServer(boolean update) {
        BaseApiClient.Listener<ArrayList<Info>> listener = new BaseApiClient.Listener<ArrayList<Info>>() {
            @Override
            public void onSuccessResponse(final BaseApiClient client, final ArrayList<Info> response) {
                final InfoListViewActivity self = InfoListViewActivity.this;
                self.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply is a flat list of headers, each followed by its items, so
                        // exactly [header, item] means a single entry; with redirectForSingleItem
                        // set, the detail screen opens for that item and this screen finishes
                        // instead of showing a one-row list.
                        if (response.size() == 2 && response.get(0).getIsHeader() && !response.get(1).getIsHeader()) {
                            // only one item to show in this info we should directly redirect to that info item
                            if (self.redirectForSingleItem) {
                                Intent intent = new Intent(self, InfoDetailActivity.class);
                                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, self.getModule()));
                                intent.putExtra("Info_PARCEL_KEY", Parcels.wrap(Info.class, response.get(1)));
                                self.startActivity(intent);
                                finish();
                                return;
                            }
                        }
                        /// setup Data Source
                        try {
                            // Data is set before setLayout so that the span lookup reads the new
                            // items.
                            infoListAdapter.setData(response);

                            /// render views
                            setLayout(false);
                            swipeRefreshLayout.setRefreshing(false);
                            flashMessage.hide(false);
                            hideProgressWheel(true);

                            // With no entries, the list stays empty and the flash message explains
                            // why instead of leaving a blank screen.
                            if (response == null || response.size() == 0) {
                                flashMessage.setSubTitleText(self.getString(R.string.No_News_found_));
                                flashMessage.present();
                            }
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
                final InfoListViewActivity self = InfoListViewActivity.this;
                self.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /// render views
                        try {
                            // Old rows are dropped so the error message is not shown over stale
                            // data.
                            infoListAdapter.setData(new ArrayList<Info>());
                            swipeRefreshLayout.setRefreshing(false);
                            flashMessage.setTitleText(error.getTitle());
                            flashMessage.setSubTitleText(error.getDescription());
                            flashMessage.setReTryButtonText(self.getString(R.string.re_try));
                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage fm) {
                                    // Retry forces a fresh load and shows the progress wheel until
                                    // a callback hides it again.
                                    flashMessage.hide(true);
                                    loadDataFromServer(true);
                                    showProgressWheel();
                                }
                            });
                            flashMessage.present();
                            hideProgressWheel(true);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        };
        // News modules load through NewsRequest and every other module through InfoRequest, both
        // keyed by the module id.
        MFBaseRequest request = getModule() instanceof NewsModule ? new NewsRequest(listener, getModule().getId())
                : new InfoRequest(listener, getModule().getId());
        request.setForceRefresh(update);
        request.fire();
    }

    /**
     * Reads the layout saved in Config for this module and compares it with the toString of each
     * supported option; no saved value or no match falls back to the module's default layout.
     */
    private InfoLayoutOptions getDefaultLayout() {
        InfoModule module = (InfoModule) getModule();
        String defaultLayout = Config.getInstance().getActiveModuleLayout(module.getId());

        if (defaultLayout != null) {
            for (InfoLayoutOptions layout : module.supportedLayoutOptions) {
                if (layout.toString().equals(defaultLayout)) {
                    return layout;
                }
            }
        }
        return module.defaultLayout;
    }

    /**
     * Cycles through supportedLayoutOptions: the last entry wraps to the first, so with three
     * options index 2 gives index 0. A currentLayout that is not in the list has index -1 and so
     * yields the first entry.
     */
    private InfoLayoutOptions getNextLayout() {
        InfoModule module = (InfoModule) getModule();
        int currentIndex = module.supportedLayoutOptions.indexOf(currentLayout);
        return currentIndex == module.supportedLayoutOptions.size() - 1 ? module.supportedLayoutOptions.get(0) : module.supportedLayoutOptions.get(currentIndex + 1);
    }

    /**
     * Rebuilds the layout manager for currentLayout: the grid option gets two columns and the
     * others one. Header rows span the full width, so each group starts on its own line. The
     * adapter's type is then set from the layout id and every row is rebound.
     */
    private void setLayout(boolean animate) {
        int spanCount = 1;
        if (currentLayout == InfoLayoutOptions.GRID_VIEW) {
            spanCount = 2;
        }
        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Info data = infoListAdapter.getItem(position);
                if (data.getIsHeader()) {
                    return layoutManager.getSpanCount();
                }else{
                    return 1;
                }
            }
        });
        listView.setLayoutManager(layoutManager);
        infoListAdapter.type = currentLayout.id;
        infoListAdapter.notifyDataSetChanged();

        if (animate) {
            listView.scheduleLayoutAnimation();
        }
        // Re-prepares the menu so the switch icon follows the new currentLayout.
        invalidateOptionsMenu();
    }

    /*===============
     Menu
     ================ */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_switch, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The first menu item is the switch, and it shows the icon of the layout a tap would move
        // to, not the current one.
        InfoLayoutOptions nextLayout = getNextLayout();
        menu.getItem(0).setIcon(nextLayout.icon);
        updateMenuColor(menu);
        // With at most one supported layout there is nothing to switch to, so the item is hidden.
        if (((InfoModule) getModule()).supportedLayoutOptions.size() <= 1) {
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(0).setVisible(true);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return super.onOptionsItemSelected(item);

            case R.id.news_switch:
                currentLayout = getNextLayout();

                // The new choice is saved by its name at once so that getDefaultLayout can restore
                // it on the next visit.
                Config.getInstance().setActiveModuleLayout(this.getModule().getId(), currentLayout.name);

                // Fades the list out over 100 ms, swaps the layout when the fade ends, then fades
                // it back in; the listener is cleared for the fade-in so its end does not trigger
                // another swap.
                listView.animate().alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setLayout(true);
                        listView.animate().alpha(1).setDuration(100).setListener(null);
                    }
                });

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
