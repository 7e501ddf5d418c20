/*
 * Loads the activity catalogue and flattens it into three public lists: types, sites and
 * activities. In the response, activities are nested under sites, which are nested under types.
 * Each level is filtered by the optional GSActivityModule settings: type filters, site filters,
 * and an activity whitelist and blacklist. Sites are deduplicated by id across types; sites left
 * with no kept activity are dropped and the rest are sorted by name. The listener receives this
 * request object on success, or a no-activity-found error when no activity survives filtering.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsActivity.entity.ActivitySection;
import com.albelix.gsActivity.entity.ActivitySite;
import com.albelix.gsActivity.entity.ActivityType;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.module.GSActivityModule;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;
import com.albelix.tdcleisure.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityList extends GSBaseRequest {

    public ArrayList<ActivityType> types = new ArrayList<>();
    public ArrayList<ActivitySite> sites = new ArrayList<>();
    public List<GSScheduleItem> activities = new ArrayList<>();
    public static Comparator<ActivitySection> rowsSort = new Comparator<ActivitySection>() {
        public int compare(ActivitySection lhs, ActivitySection rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    /**
     * Only this constructor stores a module. With the URL constructor, module stays null and every
     * filter check below is skipped, so all types, sites and activities are kept.
     */
    public ActivityList(BaseApiClient.Listener listener,GSActivityModule activityModule) {
        super(null, listener);
        url = Config.getInstance().getGSApi() + "/api/activity/list";
        module = activityModule;
        isRequiredCredentials = AUTHENTICATION_REQUIRED_IF_AVAILABLE;
    }

    public ActivityList(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    public GSGlobalInfo globalInfo;
    private GSActivityModule module;

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject dataJson) {
        super.handleSuccessResponse(dataJson);

        try
        {
            globalInfo = new GSGlobalInfo(dataJson.getJSONObject("globalInfo"));
        }
        catch (JSONException | NullPointerException e) {
            // global info is optional
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONArray jsonArrayTypes = new JSONArray();
        // Holds each distinct site as first seen, before the hasActivities check is applied.
        ArrayList<ActivitySite> sitesTemp = new ArrayList<ActivitySite>();

        try
        {
            // A missing types array leaves the empty array in place, so the loop does nothing and
            // the request ends in the no-activity error.
            jsonArrayTypes = dataJson.getJSONArray("types");
        }
        catch (JSONException je) {
        }
        for (int i = 0; i < jsonArrayTypes.length(); i++) {
            // A JSONException at any level drops only that entry and its children; the surrounding
            // loop moves on to the next type, site or activity.
            try {
                JSONObject itemType = jsonArrayTypes.getJSONObject(i);
                // A non-empty type filter keeps only the types whose id is listed; a null or empty
                // filter keeps all.
                if(module!=null && module.getActivityTypeFilters()!=null && module.getActivityTypeFilters().size()>0 && !module.getActivityTypeFilters().contains(itemType.getString("id"))){
                    continue;
                }
                ActivityType activityType = new ActivityType(itemType);
                // The type is added before its sites are read, so types can include entries with
                // no kept activities, unlike sites.
                types.add(activityType);
                JSONArray jsonArraySites = itemType.getJSONArray("sites");
                for (int j = 0; j < jsonArraySites.length(); j++) {
                    try {
                        JSONObject site = jsonArraySites.getJSONObject(j);
                        String siteId = site.getString("id");
                        // The site filter works like the type filter, but per occurrence: a site
                        // that is filtered out is skipped under every type.
                        if(module!=null && module.getActivitySiteFilters()!=null && module.getActivitySiteFilters().size()>0 && !module.getActivitySiteFilters().contains(siteId)){
                            continue;
                        }
                        ActivitySite activitySite = null;
                        // Looks for a site already built for an earlier type. sitesTemp gets one
                        // entry per id. For example, type A with sites s1 and s2 and type B with
                        // s1 give sitesTemp [s1, s2], and s1 collects activities from both types.
                        for (ActivitySite asite:sitesTemp) {
                            if(asite.getId().equals(siteId)){
                                activitySite = asite;
                            }
                        }
                        if(activitySite==null) {
                            activitySite = new ActivitySite(site);
                            sitesTemp.add(activitySite);
                            // canShow is set only when a site is first created. If default
                            // filtered sites are configured, only the listed sites start visible;
                            // if not, every site does.
                            if(module!=null && module.getDefaultFilteredSites()!=null && module.getDefaultFilteredSites().size()>0){
                                if(module.getDefaultFilteredSites().contains(activitySite.getId())){
                                    activitySite.canShow = true;
                                }
                            }else{
                                activitySite.canShow = true;
                            }
                        }
                        JSONArray jsonArrayActivities = site.getJSONArray("acts");
                            boolean isActWhitelist =false;
                            // A non-empty activity list acts as a whitelist; the blacklist is
                            // applied on top of it, so an id in both lists is dropped.
                            if(module!=null && module.getActivityList()!=null && module.getActivityList().size()>0){
                                isActWhitelist = true;
                            }
                            for (int k = 0; k < jsonArrayActivities.length(); k++) {
                                try {
                                    JSONObject activityJson = jsonArrayActivities.getJSONObject(k);
                                    GSScheduleItem aScheduleItem = new GSScheduleItem();
                                    // The item is read before filtering because its id is only
                                    // known once readFromActivity has run.
                                    aScheduleItem.readFromActivity(activityJson);
                                    if (isActWhitelist && !module.getActivityList().contains(aScheduleItem.getId())) {
                                        continue;
                                    }
                                    if (module!=null && module.getActivityBlacklist()!=null && module.getActivityBlacklist().size()>0 && module.getActivityBlacklist().contains(aScheduleItem.getId())) {
                                        continue;
                                    }
                                    aScheduleItem.setSite(activitySite);
                                    aScheduleItem.setType(activityType);
                                    // Marks both parents so the site survives the hasActivities
                                    // pass below; an activity that is skipped or fails parsing
                                    // marks nothing.
                                    activitySite.setHasActivities(true);
                                    activityType.setHasActivities(true);
                                    activities.add(aScheduleItem);
                                } catch (JSONException je1) {
                                }


                        }
                    } catch (JSONException je) {
                    }
                }
            } catch (JSONException je) {
            }
        }

        // Only sites with at least one kept activity reach the public list, which is then sorted
        // with rowsSort.
        for (ActivitySite asite:sitesTemp) {
            if(asite.hasActivities()){
                sites.add(asite);
            }
        }

        Collections.sort(sites, rowsSort);



        // Success needs at least one activity after filtering. Having types or sites alone is not
        // enough.
        if (activities.size() == 0) {
            getError().setTitle(App.instance().getString(R.string.gs_no_activity_found_title));
            getError().setDescription(App.instance().getString(R.string.gs_no_activity_found_summary));
            handleErrorResponse(getError());
        } else {
            listener.onSuccessResponse(this, this);
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }


    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}
