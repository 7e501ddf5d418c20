/*
 * Builds the home screen from a tile list (moduleList) and a layout description (homeLayout), then
 * sends tile taps on to their linked modules. updateHomeScreen draws the background, one TileView
 * per visible tile, a WebView for tiles with HTML content and a TouchView click target for each
 * selectable tile. Each onResume, loadDynamicDataFromServer sends one batched request keyed by
 * tile id for the type 2 tiles and pushes the returned values, or each tile's fallbacks, into the
 * matching WebViews. tileClick may first run a licence check, a pending-purchase retry, a paywall
 * screen, a single sign-on token fetch or a club switch, and several of these paths call tileClick
 * again once their step succeeds. moduleList and homeLayout must both be set before
 * updateHomeScreen can build anything.
 */
package com.albelix.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.albelix.IAP.IAPSubscription;
import com.albelix.IAP.IapWebviewController;
import com.albelix.IAP.InAppHelper;
import com.albelix.api.GetJWTToken;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.clubsearch.ClubSearchActivity;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.home.tile.TileView;
import com.albelix.home.tile.TouchView;
import com.albelix.module.ClubSwitchModule;
import com.albelix.module.Module;
import com.albelix.module.NativeAppModule;
import com.albelix.myfitapplib.App;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.splash.api.GetUserClubs;
import com.albelix.tdcleisure.R;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.BaseFragment;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LicenceResponse;
import com.albelix.utils.LogManager;
import com.albelix.utils.MFRouter;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for the Home page fragment. It extends Fragment class and implements functionality to
 * fetch and render elements from Home API.
 */
public abstract class HomeBaseFragment extends BaseFragment {
    /**
     * Log tag for the error written when updateHomeScreen is missing its tile list or layout.
     */
    private static final String TAG = HomeBaseFragment.class.getName();

    /**
     * Banner bound in onViewCreated and shown by getSSOToken when the token request fails.
     */
    public FlashMessage flashMessage;

    /**
     * The width of the view as this is used to calculate adjusted width based on image view width,
     * height needed to accommodate the image, BG color of view, background-image etc.
     */
    public int viewWidth = -1;
    /**
     * Both stay -1 until something assigns them. viewWidth goes to each TileView and to the
     * aspectFill image wrapper, where -1 equals ViewGroup.LayoutParams.MATCH_PARENT. viewHeight is
     * the minimum height for the content and the background image; while it is -1, any
     * non-negative content height is used as is.
     */
    public int viewHeight = -1;

    /**
     * swipeLayout is the container for the rootView
     */
    public SwipeRefreshLayout swipeRefreshLayout;

    public boolean forceRefresh = false;

    /**
     * This list stores all the tiles against the data fetched from server.
     */
    public ArrayList<HomeTile> moduleList = null;

    /**
     * This is the main container for the ModuleView. All modules are laid over this container.
     */
    public RelativeLayout content;
    /**
     * Background scroll view whose own scrolling is turned off in onViewCreated; updateHomeScreen
     * removes it from accessibility.
     */
    public CustomScrollView scrollViewBG;
    /**
     * In aspectFill mode this wrapper is sized to viewWidth by the content height, so the image
     * covers the whole scrollable area; in the other mode it is hidden.
     */
    public FrameLayout imageWrapper;

    /**
     * Shows the bitmap in aspectFill mode only; in the other mode it is hidden and the bitmap
     * becomes the background of content instead.
     */
    public ImageView bgImageView;

    /**
     * Stays in its layout state until showContent makes it visible once a screen can be built.
     */
    public View scrollView;

    /**
     * Parent view to hold all the fetched data.
     */
    public ViewGroup parentView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Layout for the Home Fragment <b>home_fragment.xml</b> is used for sub-classes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets the fragment add menu items; updateHomeScreen calls invalidateOptionsMenu so the
        // menu is built again after each screen update.
        setHasOptionsMenu(true);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is inherited from BaseFragment; updateHomeScreen later paints it with the
        // layout's background colour.
        rootView = view.findViewById(R.id.root_view);
        flashMessage = view.findViewById(R.id.flash_message);
        // Cleared for each new view so updateHomeScreen and loadDynamicDataFromServer do nothing
        // until a subclass supplies tiles again.
        moduleList = null;
        scrollView = view.findViewById(R.id.home_screen_scrollview);
        content = view.findViewById(R.id.home_screen_content);
        bgImageView = view.findViewById(R.id.bg_image);
        imageWrapper = getView().findViewById(R.id.image_wrapper);
        scrollViewBG = view.findViewById(R.id.bg_image_scroll);
        // The background layer must not scroll in response to the user's own gestures.
        scrollViewBG.setEnableScrolling(false);
        parentView = view.findViewById(R.id.body_container);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // Colours the pull-to-refresh spinner through the BaseFragment helper.
        updateRefreshColor(swipeRefreshLayout);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Counts attempts to resend a pending subscription before showing the paywall. Starting from
     * 0, the check "<= 2" lets the values 0, 1 and 2 through, so three updates are tried; at 3 the
     * paywall opens directly.
     */
    protected Integer iapTransactionRetryCount = 0;
    /**
     * Tile whose click opened the paywall, kept so onActivityResult can repeat that click.
     */
    private HomeTile payWallTile;

    /** The paywall's answer: check the licence of its tile again, or open the link it chose. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, or arriving when no paywall tile is remembered, are
        // ignored.
        if (requestCode != IapWebviewController.REQUEST_WEB || payWallTile == null) {
            return;
        }
        // tileClick starts the licence check again, so a purchase just made on the paywall can now
        // grant access.
        if (resultCode == IapWebviewController.NEED_TO_LICENCE_CHECK) {
            tileClick(payWallTile);
        } else if (resultCode == IapWebviewController.LICENCE_ACTION && data != null) {
            // The paywall's chosen link travels in the "link" extra and is opened as a deep link
            // flagged as a licence check.
            DeepLinkInfo deepLinkInfo = new DeepLinkInfo(data.getStringExtra("link"));
            deepLinkInfo.isLicenceCheck = true;
            ((BaseActivity) getActivity()).openAppLink(deepLinkInfo, null);
        }
    }

    /**
     * Ends both the pull-to-refresh spinner and the activity's progress wheel; the activity check
     * covers callbacks that run after the fragment has left its activity.
     */
    public void stopLoading() {
        swipeRefreshLayout.setRefreshing(false);
        if (getActivity() != null)
            ((BaseActivity) getActivity()).hideProgressWheel(false);
    }

    /**
     * Supplies the background image URL and mode, the background colour and the visible content
     * height that updateHomeScreen reads.
     */
    public HomeLayout homeLayout;


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the dynamic tiles on every resume; this returns at once while moduleList is
        // still null.
        loadDynamicDataFromServer();
    }

    public KinesisEventLog getEventLogger() {
        // Returns a new logger on each call; nothing is shared between callers.
        return new KinesisEventLog();

    }

    /**
     * Called to reload the page either due to some error or user interaction
     */
    public abstract void reloadPage();

    /**
     * Makes the parent view visible
     */
    private void showContent() {
        // Keeps the scroll view in its layout state until a screen can actually be built.
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * This is to create the whole screen dynamically with each body whose data is derived from the
     * API response.
     */
    public void updateHomeScreen() {

        Activity activity = getActivity();
        if (activity != null) {
            // Makes the activity call back into the options menu so it matches the new screen.
            activity.invalidateOptionsMenu();
        }

        // Without both the tile list and the layout, nothing is drawn and only an error is logged.
        if (moduleList != null && homeLayout != null) {
            showContent();

            try {
                // An empty or null URL makes content transparent with no image load.
                if (homeLayout.getBgImageUrl() != null && homeLayout.getBgImageUrl().length() > 0) {
                    // "aspectFill" is matched ignoring case; any other mode paints the bitmap as
                    // content's own background, where a BitmapDrawable fills the view's bounds.
                    if (homeLayout.getBgImageMode().equalsIgnoreCase("aspectFill")) {
                        // The height is the larger of the visible content height and viewHeight.
                        // For example, a content height of 1800 with viewHeight 1200 gives 1800; a
                        // content height of 900 gives 1200.
                        FrameLayout.LayoutParams params = new FrameLayout.
                                LayoutParams(
                                viewWidth,
                                        homeLayout.getVisibleContentHeight() < viewHeight ? viewHeight : (int) homeLayout.getVisibleContentHeight());

                        imageWrapper.setLayoutParams(params);

                        bgImageView.setVisibility(View.VISIBLE);
                        imageWrapper.setVisibility(View.VISIBLE);
                        // Glide refuses to start a load for a destroyed activity, so the load is
                        // skipped once the activity is finishing or destroyed.
                        if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
                            Glide.with(getActivity()).
                                    asBitmap()
                                    .load(homeLayout.getBgImageUrl())
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            bgImageView.setImageBitmap(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        }
                        // Content is made transparent so the image behind it shows through the
                        // tiles.
                        content.setBackgroundResource(android.R.color.transparent);

                    } else {
                        // In this mode the separate image layer is hidden and the bitmap is drawn
                        // on content itself.
                        bgImageView.setVisibility(View.GONE);
                        imageWrapper.setVisibility(View.GONE);
                        if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
                            Glide.with(getActivity()).
                                    asBitmap()
                                    .load(homeLayout.getBgImageUrl())
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            // setBackground only exists from API 16, so older
                                            // devices use the deprecated setter.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                content.setBackgroundDrawable(new BitmapDrawable(getResources(), resource));
                                            } else {
                                                content.setBackground(new BitmapDrawable(getResources(), resource));
                                            }
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        }
                    }
                } else {
                    // No image URL leaves content transparent over the root colour.
                    content.setBackgroundResource(android.R.color.transparent);
                }
            } catch (NullPointerException exception) {
            }


            // Applied after the background steps, so it runs even when one of the getters above
            // failed.
            rootView.setBackgroundColor(homeLayout.getBgColor());


            // Updates the SizeField for the whole view
            ViewGroup.LayoutParams headlayoutParams = content.getLayoutParams();
            // The content height is cast to an int and then raised to viewHeight when smaller, as
            // with the image wrapper above.
            headlayoutParams.height = (int) (homeLayout.getVisibleContentHeight());
            // if ModuleView's height is less than available height then use available height instead.
            if (headlayoutParams.height < viewHeight) {
                headlayoutParams.height = viewHeight;
            }

            /**
             * Disable accessibility for the content view
             */
            content.removeAllViews();

            // Fixed to left-to-right so tile positions are not mirrored in right-to-left locales.
            content.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            content.setContentDescription(null);
            // IMPORTANT_FOR_ACCESSIBILITY_NO hides only content itself and not its children, so
            // the TouchView buttons and their descriptions stay reachable.
            content.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            scrollViewBG.setContentDescription(null);
            scrollViewBG.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            for (final HomeTile tile : moduleList) {

                // Hidden tiles are skipped, as is every tile once the fragment no longer has an
                // activity.
                if (!tile.visible || getActivity() == null) continue;


                try {
                    // An OutOfMemoryError while building one tile is printed, and the loop goes on
                    // to that tile's click target and the following tiles.
                    TileView tileView = new TileView(getActivity(), tile, viewWidth);
                    content.addView(tileView);

                    // Only type 2 tiles with HTML content get a WebView; loadDynamicDataFromServer
                    // later fills these views.
                    if (tile.type == 2 && tile.dynamicContent != null && tile.dynamicContent.isHtml) {
                        try {
                            // dynamic HTML content is shown in a WebView laid over the tile
                            RelativeLayout.LayoutParams html_params = new RelativeLayout.
                                    LayoutParams(
                                    tile.getWidth(), tile.getHeight());
                            // The WebView is placed at the tile's x and y with the tile's own
                            // size, so it lies exactly over the TileView.
                            html_params.leftMargin = tile.x;
                            html_params.topMargin = tile.y;

                            WebView webView = new WebView(getActivity());

                            // The view id is the tile id cast to int; loadDynamicDataFromServer
                            // finds the view again with the same cast, so tile 42 is looked up as
                            // findViewById(42).
                            webView.setId((int) tile.getId());
                            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            webView.setBackgroundColor(Color.TRANSPARENT);
                            // Taps are meant for the tile's TouchView, which is added to content
                            // later and so is drawn above the WebView.
                            webView.setClickable(false);
                            // JavaScript must run because values are injected later through
                            // "javascript:populate(...)" URLs.
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setBuiltInZoomControls(false);
                            webView.getSettings().setSupportZoom(false);
                            // The tile's HTML is loaded directly as a string with no base URL.
                            webView.loadDataWithBaseURL(null, tile.dynamicContent.html, "text/html", "UTF-8", null);
                            content.addView(webView, html_params);

                        } catch (Exception e) {


                        }
                    }


                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }


                // Tiles that cannot be selected get no click target or accessibility description.
                if (!tile.isSelectable()) continue;

                RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                btnParams.alignWithParent = true;
                TouchView button = new TouchView(getActivity(), tile);
                // The description comes from getContentDesc, which subclasses may override.
                button.setContentDescription(getContentDesc(tile));
                content.addView(button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the SSO extras makes tileClick find them empty, so each tap
                        // fetches a fresh token instead of reusing the last one.
                        if (tile.getLinkedModule() instanceof NativeAppModule)
                            ((NativeAppModule) tile.getLinkedModule()).getSsoExtraParams().clear();
                        tileClick(tile);
                    }
                });
            }
        } else {
            // ERROR: moduleList or homeLayout had null value and hence the screen could not be built.
            Log.e(TAG, "Unable to update list without ModelHomeScreen instance!");
        }
    }

    public void loadDynamicDataFromServer() {

        // Nothing is requested until a subclass has filled moduleList.
        if (moduleList == null) return;


        // Collects every type 2 tile, including hidden ones and those without HTML; tiles without
        // a WebView are skipped when the response is applied.
        List<HomeTile> dynamicTiles = this.moduleList.stream()
                .filter(tile -> tile.type == 2)
                .collect(Collectors.toList());


        // No request is sent when there are no type 2 tiles.
        if (dynamicTiles != null && dynamicTiles.size() > 0) {

            DynamicHomeTileRequest dynamicHomeTileRequest = new DynamicHomeTileRequest("", new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(SLApiClient client, Object response) {
                    // The response is a JSON object keyed by tile id as a string, matching the
                    // keys added to the request body below.
                    JSONObject objectResponse = (JSONObject) response;

                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (HomeTile homeTile : dynamicTiles) {

                                    int fetchId = (int) homeTile.getId();
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        // A tile missing from the response keeps an empty object,
                                        // so all of its keys fall back to the configured content.
                                        jsonObject = objectResponse.getJSONObject(String.valueOf(fetchId));

                                    } catch (Exception ex) {

                                    }

                                    // Found by the id set in updateHomeScreen; tiles without a
                                    // WebView are passed over.
                                    WebView webView = content.findViewById(fetchId);
                                    if (webView != null) {
                                        JSONObject fallbackObject = null;
                                        if (homeTile.dynamicContent != null) {
                                            fallbackObject = homeTile.dynamicContent.fallbackContent;
                                        }
                                        // Only keys listed in the tile's fallbackContent are
                                        // filled; response keys that have no fallback entry are
                                        // ignored.
                                        if (fallbackObject != null) {
                                            Iterator<String> keys = fallbackObject.keys();
                                            while (keys.hasNext()) {
                                                String key = keys.next();
                                                String fallBackContent = "";
                                                try {
                                                    fallBackContent = fallbackObject.getString(key);
                                                } catch (Exception e) {

                                                }

                                                String body = "";
                                                try {
                                                    body = jsonObject.getString(key);
                                                } catch (Exception e) {

                                                }


                                                // values are quoted as JS string literals so quotes in them keep the call intact
                                                if (body instanceof String && body.length() > 0) {
                                                        // For key "steps" and body "1200", this runs
                                                        // javascript:populate("steps", "1200"). An empty or
                                                        // missing body falls through to the fallback value,
                                                        // which is sent even when it is empty.
                                                        webView.loadUrl("javascript:populate(" + JSONObject.quote(key) + ", " + JSONObject.quote(body) + ")");
                                                } else {
                                                    if (fallBackContent instanceof String) {
                                                        webView.loadUrl("javascript:populate(" + JSONObject.quote(key) + ", " + JSONObject.quote(fallBackContent) + ")");
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }

                            }
                        });
                }

                @Override
                public void onErrorResponse(SLApiClient client, MFResponseError error) {

                    // Failures change nothing, so the WebViews keep what they last showed.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                }
            });


            for (final HomeTile tile : dynamicTiles) {
                // Each tile adds one body entry under its id string, the same key used to read the
                // response.
                String key = String.valueOf(tile.getId());
                DynamicContentConfig dynamicContent = tile.dynamicContent;

                JSONObject journeyObject = new JSONObject();
                if (key != null && dynamicContent != null) {
                    try {
                        journeyObject.put("dataSet", dynamicContent.dataSet);
                        journeyObject.put("source", dynamicContent.source);
                        journeyObject.put("templateId", dynamicContent.templateId);
                        // When the params ask for it, the current UTC device time is written into
                        // the tile's own params object, so the value stays there and is replaced
                        // on the next request.
                        if (dynamicContent.params.optBoolean("deviceTimeRequired", false)) {
                            dynamicContent.params.put("deviceTime", App.instance().getLocalTimeInUTC());
                        }

                        journeyObject.put("params", dynamicContent.params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A tile without dynamic content is sent with an empty object under its key.
                dynamicHomeTileRequest.addBodyParam(key, journeyObject);
            }

            // One request is sent for all dynamic tiles.
            dynamicHomeTileRequest.fire();

        }

    }


    /***
     *
     * @param tile Tile selected by the user contains a Module linked to this Tile. This module is
     *             checked for Licence when enabled and then opened.
     */
    private void tileClick(final HomeTile tile) {


        // A tile with no linked module does nothing when tapped.
        final Module module = tile.getLinkedModule();
        if (module != null) {
            try {

                // When licence checking is on, the module opens only from the listener's grant
                // callback; the other branches below then do not run.
                if (module.isLicenceCheckEnabled()) {

                    // Checks the "module.open" action for this module's id; the outcome arrives
                    // through one of the listener's callbacks.
                    LicenceCheckManager.getInstance().licenceCheck(getActivity(), "module.open", String.valueOf(module.getId()), null, new LicenceCheckManager.LicenceListener() {
                        @Override
                        public void onGrantActionSuccess(LicenceResponse response) {
                            // Once the licence is granted, club switch modules take their own path
                            // and all other modules are routed with the active club's id.
                            if (module.getType() == Module.ModuleType.CLUB_SWITCH) {
                                didClickOnClubSwitch((ClubSwitchModule) module, String.valueOf(tile.getId()));
                            } else {
                                MFRouter.loadModule(getActivity(), module, Config.getInstance().getActiveClub().getId(), EventSourceType.NATURAL, String.valueOf(tile.getId()), "", "");

                            }

                        }

                        @Override
                        public void openPayWall(String url) {
                            // Remembered so the paywall's result can repeat this click in
                            // onActivityResult.
                            payWallTile = tile;
                            ((BaseActivity) HomeBaseFragment.this.getActivity()).showProgressWheel();
                            InAppHelper inAppHelper = null;
                            // A stored pending subscription is sent again before the paywall is
                            // shown, within the retry count.
                            IAPSubscription localTransaction = new IAPSubscription().getPendingSubscription();
                            if (localTransaction != null && iapTransactionRetryCount <= 2) {
                                    iapTransactionRetryCount = iapTransactionRetryCount + 1;
                                    inAppHelper = new InAppHelper();
                                    inAppHelper.updateTransaction(localTransaction, new InAppHelper.TransactionCallback() {
                                        @Override
                                        public void didSuccessTransaction(Boolean showErrorMessage) {
                                            HomeBaseFragment.this.stopLoading();
                                            // After the transaction succeeds, the whole click runs
                                            // again, starting with a new licence check.
                                            tileClick(tile);
                                        }

                                        @Override
                                        public void didFailed(InAppHelper.IAPError iapError, Boolean showErrorMessage) {

                                            HomeBaseFragment.this.stopLoading();
                                            Intent iapwebViewActivity = new Intent(HomeBaseFragment.this.getActivity(), IapWebviewController.class);
                                            iapwebViewActivity.putExtra("url", url);

                                            // startActivityForResult delivers the paywall's
                                            // outcome to this fragment's onActivityResult.
                                            startActivityForResult(iapwebViewActivity, 23);
                                        }
                                    });
                            } else {
                                HomeBaseFragment.this.stopLoading();
                                Intent iapwebViewActivity = new Intent(HomeBaseFragment.this.getActivity(), IapWebviewController.class);
                                iapwebViewActivity.putExtra("url", url);

                                startActivityForResult(iapwebViewActivity, 23);
                            }

                        }

                        @Override
                        public void onGrantAction(String urlString) {
                            // The grant URL opens as a deep link flagged as a licence check.
                            DeepLinkInfo deepLinkInfo = new DeepLinkInfo(urlString);
                            deepLinkInfo.isLicenceCheck = true;
                            ((BaseActivity) HomeBaseFragment.this.getActivity()).openAppLink(deepLinkInfo, null);
                        }

                        @Override
                        public void showLoader(boolean show) {
                            if (show) {
                                ((BaseActivity) getActivity()).showProgressWheel();
                            } else {
                                HomeBaseFragment.this.stopLoading();
                            }
                        }

                        @Override
                        public void showUserMessage(String title, String message) {

                            ((BaseActivity) getActivity()).showDialog(title, message);

                        }

                        @Override
                        public void onLicenceCancel() {

                        }
                    });
                } else if (module.getType() == Module.ModuleType.CLUB_SWITCH) {
                    didClickOnClubSwitch((ClubSwitchModule) module, String.valueOf(tile.getId()));

                } else if (module instanceof NativeAppModule && ((NativeAppModule) module).getSsoSettingsId() != null && ((NativeAppModule) module).getSsoExtraParams().size() == 0) {
                    getSSOToken(tile, (NativeAppModule) module);
                } else {


                    // Routes with the natural event source, the tile id as source id and empty
                    // extra values.
                    MFRouter.loadModule(getActivity(), module, Config.getInstance().getActiveClub().getId(), EventSourceType.NATURAL, String.valueOf(tile.getId()), "", "");
                }
            } catch (NullPointerException npe) {
                // A NullPointerException anywhere in this routing is printed, and the tap ends
                // without further effect.
                npe.printStackTrace();
            }

        }

    }

    /**
     * Shows the progress wheel, requests a token for the module's SSO settings id, and then
     * continues the click or starts a grant action.
     */
    private void getSSOToken(final HomeTile tile, final NativeAppModule module) {
        ((BaseActivity) getActivity()).showProgressWheel();
        GetJWTToken jwtToken = new GetJWTToken(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient client, final Object response) {
                // The activity is checked again inside the runnable because it can go away between
                // posting the runnable and running it.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        ((BaseActivity) getActivity()).hideProgressWheel(false);
                        // The response object is the request itself, carrying the parsed token,
                        // extras and grant action.
                        GetJWTToken jwtTokenResponse = (GetJWTToken) response;
                        if (jwtTokenResponse.extraParams != null) {
                            module.setSsoExtraParams(jwtTokenResponse.extraParams);
                        }
                        // A non-empty token is stored as the "TOKEN" extra before the click runs
                        // again. Without a token, a grant action is processed if there is one;
                        // otherwise only the wheel is hidden.
                        if (jwtTokenResponse.token != null && jwtTokenResponse.token.length() > 0) {
                            module.addExtraParams("TOKEN", jwtTokenResponse.token);
                            tileClick(tile);
                        } else if (jwtTokenResponse.grantAction != null) {
                            processGrantAction(tile, jwtTokenResponse.grantAction);
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient client, final MFResponseError error) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        ((BaseActivity) getActivity()).hideProgressWheel(false);

                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        // The retry button is added for every error except "no data found", and it
                        // only hides the banner.
                        if (error.getCode() != MFResponseError.MF_RESPONSE_NO_DATA_FOUND) {
                            flashMessage.setReTryButtonText(getString(R.string.re_try));
                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage message) {
                                    flashMessage.hide(true);
                                }
                            });
                        }

                        flashMessage.present();
                    }
                });
            }
        });
        jwtToken.addQueryParam("settingsId", module.getSsoSettingsId());
        jwtToken.fire();
    }

    /**
     * Installs a listener on the shared LicenceCheckManager, replacing whatever listener was there
     * before, then has the manager process the grant. A successful grant runs the tile click
     * again.
     */
    private void processGrantAction(final HomeTile tile, LicenceResponse licenceResponse) {
        if (licenceResponse == null) return;

        LicenceCheckManager.getInstance().grantActionListner = new LicenceCheckManager.LicenceListener() {
            @Override
            public void onGrantActionSuccess(LicenceResponse grantResponse) {

                ((BaseActivity) getActivity()).hideProgressWheel(false);
                tileClick(tile);
            }

            @Override
            public void onGrantAction(String urlString) {
                DeepLinkInfo deepLinkInfo = new DeepLinkInfo(urlString);
                deepLinkInfo.isLicenceCheck = true;
                ((BaseActivity) getActivity()).openAppLink(deepLinkInfo, null);
            }

            @Override
            public void showLoader(boolean show) {

            }

            @Override
            public void showUserMessage(String title, String message) {

            }

            @Override
            public void onLicenceCancel() {

            }

            @Override
            public void openPayWall(String payWallUrl) {

            }
        };


        // The false argument is passed as given to the manager's processing.
        LicenceCheckManager.getInstance().proccessGrantAction(licenceResponse, false);
    }

    private void sendModuleOpenEvent(Module linking_module, EventSourceType sourceType, String source_id) {
        // Builds a MODULE_OPEN event that carries the source type, the module's provider and id,
        // and the module itself, then saves it.
        KinesisEventLog event = new KinesisEventLog();
        event.addHeaderParam("sourceTypeId", sourceType.getValue());

        if (linking_module != null) {
            event.addHeaderParam("externalIdentityProvider", linking_module.getProviderIdAsString());
            event.setModule(linking_module);
        }
        event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MODULE_OPEN.getValue());
        event.addHeaderParam("sourceId", linking_module.getId());
        event.save();
    }

    /**
     * Method overridden by subclass to provide the String to identify the tile during accessibility event
     *
     * @param tile passes the tile object
     * @return string to be displayed during accessibility event.
     */
    public String getContentDesc(HomeTile tile) {
        // Falls back to an empty string when the tile has no linked module.
        if (tile.getLinkedModule() != null) {
            return tile.getLinkedModule().getName();
        }
        return "";
    }


    private void didClickOnClubSwitch(ClubSwitchModule module, String tile_id) {

        // CLUB_SEARCH opens the search screen, AUTO loads the user's clubs and restarts the app
        // with them, and FIXED makes the module's club the default and restarts.
        switch (module.getClubSwitchType()) {
            case CLUB_SEARCH:
                loadClubSearch(module.getSearchTerm());
                break;
            case AUTO:
                // fetch the user's clubs and reload the app with them.
                swipeRefreshLayout.setRefreshing(true);
                fetchUserClubs(module);
                break;
            case FIXED:
                Club.setAsDefaultClub(module.club);

                Intent reload = new Intent(getActivity(), MainActivity.class);
                // NEW_TASK with CLEAR_TASK ends the existing activities, so MainActivity starts
                // fresh with the new default club.
                reload.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(reload);
                break;
        }

        // The open event and the server log are recorded for every switch type, and for AUTO this
        // happens before the club fetch finishes.
        sendModuleOpenEvent(module, EventSourceType.NATURAL, tile_id);

        LogManager.logEvent(ServerLogRequest.EventType.MODULE_OPEN, module, Config.getInstance().getActiveClub().getId(), EventSourceType.NATURAL, tile_id, "", "");


    }


    private void loadClubSearch(String searchTerm) {
        Intent intent = new Intent(this.getActivity(), ClubSearchActivity.class);
        // The search screen receives a term only when the module gives one.
        if (searchTerm != null)
            intent.putExtra("searchTerm", searchTerm);
        this.getActivity().startActivity(intent);
    }

    private void fetchUserClubs(final ClubSwitchModule module) {
        GetUserClubs getUserClubs = new GetUserClubs(new SLApiClient.ResultListener<ArrayList<Club>>() {
            @Override
            public void onSuccessResponse(SLApiClient client, ArrayList<Club> result) {
                // The clubs are stored before the activity check, so they are saved even if the
                // fragment has already been detached.
                Utils.addClubsToApp(result, true);
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        Intent reload = new Intent(getActivity(), MainActivity.class);
                        reload.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(reload);
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient client, final MFResponseError error) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        // "No data found" sends the user to club search with no term; any other
                        // error hides the wheel and shows its description in a snackbar.
                        if (error.getCode() == MFResponseError.MF_RESPONSE_NO_DATA_FOUND) {
                            loadClubSearch(null);
                        } else {
                            hideProgressWheel(true);
                            Snackbar.make(getView(), error.getDescription(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        // The clubs are requested for this module's id.
        getUserClubs.addQueryParam("moduleId", module.getId());
        getUserClubs.fire();

    }

    public View getButtonView() {
        // Builds a plain clickable, focusable view that fills its LinearLayout parent, for use as
        // a tap target.
        View button = new View(getActivity());
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        button.setClickable(true);
        button.setFocusable(true);

        return button;
    }
}
