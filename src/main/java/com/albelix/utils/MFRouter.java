/*
 * Maps modules, app links and web addresses to the Intent that shows them, and starts it.
 * getModuleIntent picks a screen by module type and adds the module as a parcel plus per-type
 * extras. App links and plain URLs without a module are turned into a synthetic web module and
 * routed the same way. loadModule ties these together: it falls back from a module's screen to its
 * web address and shows an error dialog when neither exists. Otherwise it attaches source info and
 * logs MODULE_OPEN before starting the screen.
 */
package com.albelix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.albelix.module.Module;
import com.albelix.splash.DeepLinkInfo;

import org.parceler.Parcels;

/**
 * Opens modules: the screen for each module type, with the module and its source as extras.
 * App links name a module as mfa://module/{id}.
 */
public class MFRouter {

    /**
     * The module id an app link names, or null.
     */
    public static Long getModuleId(String appLink) {
        if (appLink == null) return null;
        Uri uri = Uri.parse(appLink);
        if (!"mfa".equals(uri.getScheme()) || !"module".equals(uri.getHost())) return null;
        try {
            return Long.valueOf(uri.getPathSegments().get(0));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The screen that shows the module, or null when the app has none for its type.
     */
    public static Intent getModuleIntent(Context context, Module module) {
        Class<?> screen;
        // A module without a type is routed as a web view.
        Module.ModuleType type = module.getType() != null ? module.getType() : Module.ModuleType.WEB_VIEW;
        switch (type) {
            case INFO_LIST:
            case NEWS_LIST:
                screen = com.albelix.info.InfoListViewActivity.class;
                break;
            case WEB_VIEW:
                screen = com.albelix.myfitapplib.ActivityWebView.class;
                break;
            case QR_CODE_SCANNER:
                screen = com.albelix.qrcodescanner.QRCodeScannActivity.class;
                break;
            case LOCATION_FINDER:
                screen = com.albelix.locationFinder.LocationFinderActivity.class;
                break;
            case ESWEB:
                screen = com.albelix.esWeb.ESLoginActivity.class;
                break;
            case GS_LIST:
                screen = com.albelix.gsClass.GSActivityScheduleList.class;
                break;
            case MF_CLASS:
            case EVENT_TYPE:
                screen = com.albelix.mfClass.MFActivityScheduleList.class;
                break;
            case MF_MY_BOOKINGS:
                screen = com.albelix.mfClass.MFMyBookingsActivity.class;
                break;
            case GS_ACTIVITY:
                screen = com.albelix.gsActivity.TabActivity.class;
                break;
            case SHOP_FRONT:
                // SHOP_FRONT modules are cast to ShopFrontModule. The tab screen opens when
                // discovery, completed workouts, favourites or recently viewed is enabled;
                // otherwise the plain play list opens.
                com.albelix.module.ShopFrontModule shop = (com.albelix.module.ShopFrontModule) module;
                screen = shop.discoveryEnabled || shop.isCompletedWorkoutsEnabled() || shop.isFavouritesEnabled()
                        || shop.isRecentlyViewedEnabled() ? com.albelix.shopFront.ShopFrontTabActivity.class
                        : com.albelix.shopFront.PlayListActivity.class;
                break;
            case LEGEND_CLASS:
                screen = com.albelix.legend.LegendActivityScheduleList.class;
                break;
            case LEGEND_MY_BOOKINGS:
                screen = com.albelix.legend.MyBookingsListViewActivity.class;
                break;
            case LEGEND_ACTIVITY:
                screen = com.albelix.legend.LegendActivityListActivity.class;
                break;
            case BL_CLASS:
                screen = com.albelix.blClass.BLActivityScheduleList.class;
                break;
            case BL_MY_BOOKINGS:
                screen = com.albelix.blClass.BLMyBookingsViewActivity.class;
                break;
            case NATIVE_APP:
                //param1 names the app's package; it gets the SSO token and extra parameters
                if (module.getParam1() == null) return null;
                // A launcher intent for another installed app, with a package but no component; it
                // returns early, so it gets no module parcel.
                Intent app = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(module.getParam1());
                // The module is cast to NativeAppModule, and each SSO extra parameter becomes a
                // string extra.
                for (java.util.Map.Entry<String, String> param : ((com.albelix.module.NativeAppModule) module).getSsoExtraParams().entrySet()) {
                    app.putExtra(param.getKey(), param.getValue());
                }
                return app;
            default:
                screen = null;
                break;
        }
        // Types not listed, which go through the default branch, give null so that callers can
        // fall back.
        if (screen == null) return null;
        Intent intent = new Intent(context, screen);
        // The module is wrapped with its runtime class, so the parcel is built for that class.
        intent.putExtra(Module.PARCEL_KEY, Parcels.wrap(module.getClass(), module));
        // Event types share the class list screen; these extras flag the event-type case and pass
        // param1 as its URL.
        if (type == Module.ModuleType.EVENT_TYPE) {
            intent.putExtra("isFromEventTypeDetail", true);
            intent.putExtra("eventTypeUrl", module.getParam1());
        }
        if (type == Module.ModuleType.GS_ACTIVITY) {
            // GS activity screens get the app's default club id.
            intent.putExtra("clubId", com.albelix.config.Config.getInstance().getDefaultClubId());
        }
        return intent;
    }

    /**
     * The screen for an app link: the module it names, else the page it points to.
     */
    public static Intent getAppLinkIntent(Context context, Module module, DeepLinkInfo info) {
        // A resolved module with an id takes priority over the link itself.
        if (module != null && module.getId() != null) {
            return getModuleIntent(context, module);
        }
        //mfa://login?providerId={id} (a grant action's login): the web login of that provider
        Uri link = Uri.parse(String.valueOf(info.getAppLinkToParse()));
        // String.valueOf turns a null link into "null", which fails this check and falls through
        // to the URL path.
        if ("mfa".equals(link.getScheme()) && "login".equals(link.getHost())) {
            Intent login = getWebModuleIntent(context, module, null);
            // The web module opens with no address; the extras carry the login flag and the
            // query's providerId, which is null when the query lacks it.
            if (login != null) login.putExtra("login", true).putExtra("providerId", link.getQueryParameter("providerId"));
            return login;
        }
        // Otherwise the app URL is preferred over the deep link URL, and whichever is used must be
        // an http or https address.
        return getActivityFromUrl(context, null, info.getAppUrl() != null ? info.getAppUrl() : info.getDeepLinkUrl());
    }

    /**
     * The screen for a web address (shown in the web module), or null when it is none.
     */
    public static Intent getActivityFromUrl(Context context, Module module, String url) {
        // Only http and https addresses are routed; a mailto: address or null gives null.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) return null;
        // The module, if any, only lends its name to the web module.
        return getWebModuleIntent(context, module, url);
    }

    private static Intent getWebModuleIntent(Context context, Module module, String url) {
        try {
            // Builds a synthetic WEB_VIEW module from JSON; with a null url, org.json drops the
            // webViewUrl key, and with no module the name is empty.
            return getModuleIntent(context, new com.albelix.module.WebModule(new org.json.JSONObject()
                    .put("type", Module.ModuleType.WEB_VIEW.getValue()).put("webViewUrl", url)
                    .put("name", module != null && module.getName() != null ? module.getName() : "")));
        } catch (java.io.IOException | org.json.JSONException e) {
            // A failure while building the module yields null rather than an exception.
            return null;
        }
    }

    public static void loadModule(Activity activity, Module module, Integer clubId, EventSourceType sourceType,
                                  String sourceId, String param1, String param2) {
        // Needs a non-null module, and the activity must be a BaseActivity for the error dialog
        // below.
        Intent intent = getModuleIntent(activity, module);
        //a type without a screen opens its web address (param1), else says there is nothing to show
        if (intent == null) intent = getActivityFromUrl(activity, module, module.getParam1());
        if (intent == null) {
            ((BaseActivity) activity).showDialog(activity.getString(com.albelix.tdcleisure.R.string.default_error_title_no_data),
                    activity.getString(com.albelix.tdcleisure.R.string.default_error_description_no_data));
            return;
        }
        // sourceType must not be null here; its value and sourceId, plus the club id as text when
        // given, form the SourceInfo.
        SourceInfo sourceInfo = new SourceInfo(sourceType.getValue(), sourceId);
        if (clubId != null) sourceInfo.setClubId(String.valueOf(clubId));
        // Only intents aimed at an app screen get source info; a native app's launcher intent has
        // no component and is left unchanged.
        if (intent.getComponent() != null) intent.putExtra(BaseActivity.SOURCE_INFO_PARCEL_KEY, Parcels.wrap(SourceInfo.class, sourceInfo));
        // The open is logged before the screen starts, with the same source details that were
        // passed in.
        LogManager.logEvent(ServerLogRequest.EventType.MODULE_OPEN, module, clubId, sourceType, sourceId, param1, param2);
        activity.startActivity(intent);
    }
}
