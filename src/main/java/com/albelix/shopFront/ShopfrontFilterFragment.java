/*
 * Shows a shop front's tag groups as a selectable list and asks the server how many items match
 * the selection. The view fetches the groups through GetTagGroupsApi only when rows was not set
 * beforehand, then passes them and the filter config id to the adapter and callBack. loadCount
 * turns the selected tags, their related tags and the optional tagInfo into the request body and
 * shows the count on the go button, which opens FilterSearchResultsActivity.
 */
package com.albelix.shopFront;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.gsActivity.extend.BaseFragment;
import com.albelix.module.Module;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.ShopFrontFilterAdapter;
import com.albelix.shopFront.api.GetFilterResultsApi;
import com.albelix.shopFront.api.GetTagGroupsApi;
import com.albelix.shopFront.modal.TagGroupListItem;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.shopFront.modal.TagInfo;
import com.albelix.tdcleisure.R;
import com.albelix.utils.FlashMessage;

import org.json.JSONArray;
import org.parceler.Parcels;

import java.util.ArrayList;

/**
 * The filter: tag groups from the server, chips to select, the number of matching videos.
 * With the go button (filter tab) it opens the results; else it reports to its callBack (tag page sheet).
 */
public class ShopfrontFilterFragment extends BaseFragment {

    /**
     * Lets a host work without the go button: it gets the match count, the config id, the current
     * rows, and isLoading(true) when a count starts or isLoading(false) when it fails.
     */
    public interface ShopfrontFilterCountCallBack {
        void filterCount(int count);

        void filterConfigId(String id);

        void applyFilter(ArrayList<TagGroupSection> rows);

        void isLoading(boolean loading);
    }

    /**
     * Set by the creator; when false the go button stays hidden whatever is selected.
     */
    public boolean needGoButton;
    public TagInfo tagInfo;
    /**
     * When set before onCreateView, the server fetch is skipped and these groups are shown as
     * given.
     */
    public ArrayList<TagGroupSection> rows;
    public ShopfrontFilterCountCallBack callBack;
    private String shopfrontId;
    private String filterConfigId;
    private ShopFrontFilterAdapter adapter;
    private Button goButton;
    private FlashMessage flashMessage;

    /**
     * Only the module goes into the arguments bundle; shopfrontId is held in the plain field.
     */
    static ShopfrontFilterFragment newInstance(Module module, String shopfrontId) {
        ShopfrontFilterFragment f = new ShopfrontFilterFragment();
        Bundle args = new Bundle();
        args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, module));
        f.setArguments(args);
        f.shopfrontId = shopfrontId;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopfront_filter_fragment, container, false);
        flashMessage = view.findViewById(R.id.flash_message);
        goButton = view.findViewById(R.id.go_button);
        goButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), FilterSearchResultsActivity.class);
            intent.putExtra("TagGroupSection_PARCEL_KEY", Parcels.wrap(rows));
            intent.putExtra("TagGroupConfig_PARCEL_KEY", filterConfigId);
            intent.putExtra("detail_view_article_id", shopfrontId);
            intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, getModule()));
            startActivity(intent);
        });
        RecyclerView listView = view.findViewById(R.id.recycler_view);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // rows may still be null here until loadGroups fills them through setData.
        adapter = new ShopFrontFilterAdapter(getActivity(), rows, getResources().getDisplayMetrics().widthPixels, this);
        listView.setAdapter(adapter);
        goButtonSetVisibilty();
        if (rows == null) loadGroups();
        return view;
    }

    private void loadGroups() {
        new GetTagGroupsApi(shopfrontId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object response) {
                // Checked again inside the runnable because the fragment can be detached between
                // posting and running it on the UI thread.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    rows = (ArrayList<TagGroupSection>) response;
                    filterConfigId = ((GetTagGroupsApi) request).filterConfigId;
                    if (callBack != null) callBack.filterConfigId(filterConfigId);
                    adapter.setData(rows);
                    // Visibility is set last so that hasSelection sees the new rows.
                    applyFilterData();
                    goButtonSetVisibilty();
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    flashMessage.setTitleText(error.getTitle());
                    flashMessage.setSubTitleText(error.getDescription());
                    flashMessage.setReTryButtonText(getString(R.string.re_try));
                    // The retry clears the message and starts the whole fetch again, with a fresh
                    // listener.
                    flashMessage.setOnButtonClickListener(fm -> {
                        flashMessage.hide(true);
                        loadGroups();
                    });
                    flashMessage.present();
                });
            }
        }).fire();
    }

    /**
     * True as soon as any item in any group is selected; false for null rows or no selection.
     */
    private boolean hasSelection() {
        if (rows == null) return false;
        for (TagGroupSection group : rows) {
            for (TagGroupListItem item : group.items) {
                if (item.isSelected) return true;
            }
        }
        return false;
    }

    public void goButtonSetVisibilty() {
        // For example, needGoButton true with one selected item shows the button; needGoButton
        // false hides it even with selections.
        goButton.setVisibility(needGoButton && hasSelection() ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs rows to be loaded: the body loop walks rows directly.
     */
    public void loadCount() {
        if (callBack != null) callBack.isLoading(true);
        GetFilterResultsApi api = new GetFilterResultsApi(shopfrontId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object response) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    // The count is the size of the result list; 0 shows the no-results label and
                    // disables the button, 1 uses the singular string, 3 formats found_n_items
                    // with 3.
                    int count = ((ArrayList) response).size();
                    goButton.setText(count == 0 ? getString(R.string.search_no_results_title_label)
                            : String.format(getString(count > 1 ? R.string.found_n_items : R.string.found_n_item), count));
                    goButton.setEnabled(count > 0);
                    if (callBack != null) callBack.filterCount(count);
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    if (callBack != null) callBack.isLoading(false);
                });
            }
        });
        // Each group with a selection becomes a body key of its id holding selected ids then their
        // related ids, e.g. item a with related b and c in group g1 gives g1: [a, b, c];
        // unselected groups are left out.
        for (TagGroupSection group : rows) {
            ArrayList<String> ids = new ArrayList<>();
            for (TagGroupListItem item : group.items) {
                if (item.isSelected) {
                    ids.add(item.id);
                    ids.addAll(item.relativeTagIds);
                }
            }
            if (!ids.isEmpty()) api.addBodyParam(group.id, new JSONArray(ids));
        }
        // The page's own tag is sent as its group id holding just that tag id, only when both ids
        // are present.
        if (tagInfo != null && tagInfo.tagGroupId != null && tagInfo.id != null) {
            ArrayList<String> ids = new ArrayList<>();
            ids.add(tagInfo.id);
            api.addBodyParam(tagInfo.tagGroupId, new JSONArray(ids));
        }
        if (Config.getCurrentAccountId() != null) api.addBodyParam("accountId", Config.getCurrentAccountId());
        if (filterConfigId != null) api.addBodyParam("filterConfigId", filterConfigId);
        api.fire();
    }

    /**
     * Hands the current rows, possibly null, to callBack; nothing happens without one.
     */
    public void applyFilterData() {
        if (callBack != null) callBack.applyFilter(rows);
    }
}
