/*
 * Builds the browsable activity catalogue from a reply that lists types, each with sites, each
 * with activities under acts. readIO walks that tree and applies the module's type, site,
 * whitelist and blacklist filters. It keeps one ActivitySite object per site id across all types.
 * It fills the inner GSActivityList with the types, the name-sorted sites that received
 * activities, and the kept schedule items linked to their site and type. getModal returns that
 * same list object, so it holds data only after readIO has run.
 */
package com.albelix.gsActivity.responseAdapter;

import com.albelix.gsActivity.entity.ActivitySection;
import com.albelix.gsActivity.entity.ActivitySite;
import com.albelix.gsActivity.entity.ActivityType;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.module.GSActivityModule;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSActivityResponse extends MFResponseFactory
{
    /**
     * Orders sites by name with String.compareTo, so ordering is case-sensitive and a null name
     * throws.
     */
    public static Comparator<ActivitySection> rowsSort = new Comparator<ActivitySection>() {
        @Override
        public int compare(ActivitySection lhs, ActivitySection rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    /**
     * May be null; then every filter below is skipped and all types, sites and activities are
     * kept.
     */
    private GSActivityModule module;

    /**
     * Filled in place by readIO; a second readIO on the same instance appends to these lists
     * rather than replacing them.
     */
    GSActivityResponse.GSActivityList response = new GSActivityResponse.GSActivityList();

    public class GSActivityList {
        public ArrayList<ActivityType> types = new ArrayList<>();
        public ArrayList<ActivitySite> sites = new ArrayList<>();
        public List<GSScheduleItem> activities = new ArrayList<>();
    }

    public GSActivityResponse(Listener listener,GSActivityModule module) {
        super(listener);
        this.module = module;
    }

    @Override
    public int getResponseType(JSONObject data) {
        // Only the presence of a types array is checked; there is no error or invalid-login
        // branch, so any other reply is reported as malformed.
        if (data instanceof JSONObject && data.optJSONArray("types") != null)
            return MF_RESPONSE_TYPE_OK;
        return MF_RESPONSE_TYPE_JSON_ERROR_JSON;
    }

    @Override
    public Object getModal(JSONObject jsonObject) {
        return response;
    }

    @Override
    public void readIO(JSONObject data) throws IOException, JSONException
    {
        // The empty default makes a missing types field produce empty lists instead of an
        // exception.
        JSONArray types = new JSONArray();
        // Holds each site id once across all types, including sites that end up with no
        // activities; only sites with activities are copied out at the end.
        ArrayList<ActivitySite> siteArrayList = new ArrayList<ActivitySite>();

        try {
            types = data.getJSONArray("types");
        } catch (JSONException e) {
        }

        for (int i = 0; i<types.length();i++)
        {
            try {
                JSONObject _type = types.getJSONObject(i);

                // A null or empty type filter lets every type through; otherwise only types whose
                // id is listed are kept.
                if (module != null
                        && module.getActivityTypeFilters() != null
                        && module.getActivityTypeFilters().size() > 0
                        && !module.getActivityTypeFilters().contains(_type.getString("id"))) {
                    continue;
                }

                ActivityType type = new ActivityType(_type);
                // The type is added before its sites are read, so it stays listed even when all
                // its sites or activities are filtered out or its sites field is malformed.
                response.types.add(type);

                // A missing sites array throws JSONException, caught by the per-type catch, so
                // that type adds no sites or activities.
                JSONArray sites = _type.getJSONArray("sites");

                for (int j = 0; j < sites.length(); j++) {
                    try {
                        JSONObject _site = sites.getJSONObject(j);

                        // As with types, a null or empty site filter keeps every site.
                        String siteId = _site.getString("id");
                        if (module != null
                                && module.getActivitySiteFilters() != null
                                && module.getActivitySiteFilters().size() > 0
                                && !module.getActivitySiteFilters().contains(siteId)) {
                            continue;
                        }

                        ActivitySite site = null;

                        // reuse a site already seen under another type
                        for (ActivitySite existing : siteArrayList) {
                            // A site listed under two types becomes one object. Example: type A
                            // lists s1 and type B lists s1 and s2, giving siteArrayList [s1, s2],
                            // with items from both types pointing at the same s1.
                            if (existing.getId().equals(siteId)) {
                                site = existing;
                            }
                        }

                        if (site == null) {
                            site = new ActivitySite(_site);
                            siteArrayList.add(site);

                            // canShow is set only when the site object is first created, so the
                            // default-site list is checked once per site id.
                            if (module != null
                                    && module.getDefaultFilteredSites() != null
                                    && module.getDefaultFilteredSites().size() > 0
                                    && module.getDefaultFilteredSites().contains(site.getId()))
                            {
                                site.canShow = true;
                            }
                        }

                        JSONArray activities = _site.getJSONArray("acts");
                        // The whitelist applies only when it is non-null and non-empty; otherwise
                        // every activity passes this step.
                        boolean showWhiteList = module != null && module.getActivityList() != null && module.getActivityList().size() > 0;

                        for (int k = 0; k < activities.length(); k++) {
                            try {
                                JSONObject _activity = activities.getJSONObject(k);

                                GSScheduleItem item = new GSScheduleItem();
                                // The item's id comes from readFromActivity, so the item is read
                                // before the whitelist and blacklist checks.
                                item.readFromActivity(_activity);

                                // The whitelist is checked first, then the blacklist, so an id in
                                // both is dropped. Example: whitelist [a, b] with blacklist [b]
                                // keeps only a.
                                if (showWhiteList
                                        && !module.getActivityList().contains(item.getId())) {
                                    continue;
                                }

                                if (module != null && module.getActivityBlacklist() != null
                                                && module.getActivityBlacklist().size() > 0
                                                && module.getActivityBlacklist().contains(item.getId())) {
                                    continue;
                                }

                                // Items get the shared site object and the type being walked, so
                                // an activity listed under two types is added twice, once per
                                // type.
                                item.setSite(site);
                                item.setType(type);

                                // This flag decides whether the site is copied into response.sites
                                // after the walk.
                                site.setHasActivities(true);
                                response.activities.add(item);

                            } catch (JSONException e) {
                            }

                        }


                    } catch (JSONException e) {
                    }
                }

            }
            catch (JSONException e)
            {
            }
        }

        // Only sites flagged with activities are listed, then sorted by name; types and activities
        // keep the order of the reply.
        for (ActivitySite activitySite : siteArrayList) {
            if (activitySite.hasActivities()) {
                response.sites.add(activitySite);
            }
        }
        Collections.sort(response.sites, GSActivityResponse.rowsSort);

    }


    @Override
    public String getErrorMessageFor(int statusCode) {
        // Only the network error has its own summary; invalid login and all other codes share the
        // unknown-error summary.
        if (statusCode== MF_RESPONSE_TYPE_NETWORK_ERROR)
            return App.instance().getResources().getString(R.string.gs_activity_list_network_error_summary);
        else if (statusCode == MF_RESPONSE_TYPE_INVALID_LOGIN)
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        else
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
    }

    @Override
    public String getErrorTitleFor(int statusCode) {
        // Titles follow the same split: the network title, otherwise the unknown-error title.
        if (statusCode== MF_RESPONSE_TYPE_NETWORK_ERROR)
            return App.instance().getResources().getString(R.string.gs_activity_list_network_error_title);
        else if (statusCode == MF_RESPONSE_TYPE_INVALID_LOGIN)
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_title);
        else
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_title);
    }
}
