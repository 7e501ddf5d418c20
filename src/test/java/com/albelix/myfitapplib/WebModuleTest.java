/*
 * Checks how the app's web pages behave: tiles that open a page or are refused, URL hooks caught
 * in shouldOverrideUrlLoading, payment capture, script injection, camera file choosing and the web
 * login flow. tapHomeTile starts the main screen and taps a tile by title. openWebModule loads the
 * app and module configuration from the test server, then builds ActivityWebView from an intent
 * carrying the parcelled module. follow hands a URL to the web view's client and returns whether
 * it was intercepted, which is how the tests drive navigation inside a page. Tests change the
 * shared Config singleton; the language test clears the flag it sets before it ends.
 */
package com.albelix.myfitapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.albelix.AppTestCase;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.home.MainActivity;
import com.albelix.home.tile.TileView;
import com.albelix.home.tile.TouchView;
import com.albelix.mfClass.model.MFPaymentTemplate;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.module.WebModule;
import com.albelix.splash.ModuleLoaderActivity;
import com.albelix.splash.SplashActivity;
import com.albelix.tdcleisure.R;
import com.albelix.utils.FlashMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class WebModuleTest extends AppTestCase {

    /** Opens the home screen of club 101 and taps the tile with the title. */
    static MainActivity tapHomeTile(String title) throws Exception {
        // Starts MainActivity directly rather than through the splash screen.
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", 101).put("name", "Riverside Leisure Centre")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = main.findViewById(R.id.home_screen_content);
        List<String> titles = new ArrayList<>();
        List<View> touches = new ArrayList<>();
        // Waits until the last child is a TouchView, the sign that the tiles and their touch views
        // have been added.
        waitUntil(() -> content.getChildCount() > 0 && content.getChildAt(content.getChildCount() - 1) instanceof TouchView);
        // Titles and touch views are gathered in child order, and the touch view at a title's
        // index is the one clicked. This needs each TileView to be matched by one TouchView in the
        // same order. A tile's title is the text of its last child.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TileView) {
                ViewGroup tile = (ViewGroup) child;
                titles.add(((TextView) tile.getChildAt(tile.getChildCount() - 1)).getText().toString());
            } else if (child instanceof TouchView) {
                touches.add(child);
            }
        }
        // An unknown title gives index -1, and get(-1) then throws.
        touches.get(titles.indexOf(title)).performClick();
        return main;
    }

    /** Opens the web module as its callers do, after the app has its configuration. */
    private ActivityWebView openWebModule(long moduleId, Intent intent) throws Exception {
        return openWebModule(moduleId, intent, null);
    }

    /** The same, with a script to inject into the page if one is given. */
    private ActivityWebView openWebModule(long moduleId, Intent intent, String injectJsUrl) throws Exception {
        // The app configuration goes into the Config singleton before the module is built. The
        // module's own configuration is then fetched by id, and injectJsUrl replaces its script
        // address when given.
        Config.getInstance().readFromJson(new JSONObject(get("/config/app")).getJSONObject("data"));
        JSONObject json = new JSONObject(get("/module/config/" + moduleId)).getJSONObject("data");
        if (injectJsUrl != null) json.put("injectJsUrl", injectJsUrl);
        // The caller's intent is reused, so extras such as isFromPayment survive; only the target
        // class and the module parcel are set here.
        intent.setClass(RuntimeEnvironment.getApplication(), ActivityWebView.class);
        // Module.getModule builds the module from its JSON; the cast requires the id to describe a
        // WebModule.
        intent.putExtra(Module.PARCEL_KEY, Parcels.wrap(WebModule.class, (WebModule) Module.getModule(json)));
        return Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
    }

    private static boolean follow(ActivityWebView web, String url) {
        WebView view = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Returns true when the client intercepts the URL rather than letting the web view load
        // it.
        return client.shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void webTileOpensItsPage() throws Exception {
        // The Welcome tile loads its page from the test server and uses the tile's title for the
        // action bar.
        tapHomeTile("Welcome");
        ActivityWebView web = startNext(ActivityWebView.class);
        assertEquals(server.url() + "/pages/welcome.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Welcome", web.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void licenceCheckedTileIsRefusedAndDoesNotOpen() throws Exception {
        // A licence-checked tile shows the refusal in an AlertDialog and starts no activity.
        tapHomeTile("Members Area");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your membership does not include this.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void languageHookSavesTheLanguageAndRestartsFromTheLauncher() throws Exception {
        // The licence flag is set for this test and cleared at its end because Config is shared.
        // The mfa setlanguage hook is intercepted, saves de and restarts at the splash screen.
        Config.getInstance().isOpnedAppStartLicence = true;
        ActivityWebView web = openWebModule(1001, new Intent());
        assertTrue(follow(web, "mfa://setlanguage/de"));
        startNext(SplashActivity.class);
        assertEquals("de", Config.getInstance().getSelectedLanguage());
        Config.getInstance().isOpnedAppStartLicence = false;
    }

    @Test
    public void paymentPageReturnsTheCaptureWhenItsAddressMatches() throws Exception {
        // The template holds one SUCCESS expression, a regex on the path and query, and meta for
        // event e-1 that must come back as a JSON string.
        MFPaymentTemplate template = new MFPaymentTemplate(new JSONObject().put("sso_template", new JSONObject()
                .put("paymentExpressions", new org.json.JSONArray()
                        .put(new JSONObject().put("type", "SUCCESS").put("regex", "/pay/done\\?ref=\\d+")))
                .put("paymentMeta", new JSONObject().put("eventId", "e-1"))));
        ActivityWebView web = openWebModule(1001, new Intent().putExtra("isFromPayment", true)
                .putExtra("paymentTemplate", Parcels.wrap(template)));

        // /pay/form does not match the regex, so the page stays open. /pay/done?ref=42 matches
        // \d+, so the page finishes with RESULT_OK, the type, the full URL and the meta.
        follow(web, server.url() + "/pay/form");
        assertFalse(web.isFinishing());
        follow(web, server.url() + "/pay/done?ref=42");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        Intent result = shadowOf(web).getResultIntent();
        assertEquals("SUCCESS", result.getStringExtra("type"));
        assertEquals(server.url() + "/pay/done?ref=42", result.getStringExtra("url"));
        assertEquals("{\"eventId\":\"e-1\"}", result.getStringExtra("paymentMeta"));
    }

    @Test
    public void aScriptToInjectThatIsMissingIsReported() throws Exception {
        // The script at /pages/inject.js cannot be fetched, so the page shows the download-failure
        // title in its flash message.
        ActivityWebView web = openWebModule(1001, new Intent(), server.url() + "/pages/inject.js");
        FlashMessage flash = web.findViewById(R.id.flash_message);
        waitUntil(() -> flash.getVisibility() == View.VISIBLE);
        assertEquals(web.getString(R.string.sso_failed_to_download_file_title), ((TextView) flash.getChildAt(0)).getText().toString());
    }

    @Test
    public void aPhotoTakenForAnImageOrVideoInputIsTheChosenFile() throws Exception {
        ActivityWebView web = openWebModule(1001, new Intent());
        // Both permissions are granted and a camera activity is registered for image and for video
        // capture, so a capture intent resolves inside the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        for (String capture : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.applicationInfo = new ApplicationInfo();
            camera.activityInfo.packageName = camera.activityInfo.applicationInfo.packageName = "com.example.camera";
            camera.activityInfo.name = "Camera";
            shadowOf(web.getPackageManager()).addResolveInfoForIntent(new Intent(capture), camera);
        }
        WebView view = web.findViewById(R.id.webview);
        Uri[][] chosen = new Uri[1][];
        // The chooser is asked for images or videos with capture enabled; the callback stores the
        // uris it is given.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*", "video/*"}; }
            public boolean isCaptureEnabled() { return true; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // The result carries no data intent, so the uri given to the callback must point to the
        // file prepared for the capture; it ends in .jpg.
        web.onActivityResult(1, Activity.RESULT_OK, null); // the camera wrote the photo to the file it was given
        assertTrue(chosen[0][0].getPath().endsWith(".jpg"));
    }

    @Test
    public void loginLinkOpensTheWebLoginAndKeepsTheIdentityOnlyForItsOwnSession() throws Exception {
        Config.getInstance().readFromJson(new JSONObject(get("/config/app")).getJSONObject("data"));
        Robolectric.buildActivity(ModuleLoaderActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mfa://login?providerId=web-1"))).setup();
        ActivityWebView web = startNext(ActivityWebView.class);
        WebView view = web.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        // Removes everything up to and including session=, which leaves just the session value.
        String session = shadowOf(view).getLastLoadedUrl().replaceAll(".*session=", "");
        assertEquals(Config.getInstance().eligibilityGrantSessionId, session);

        // A grant for another session shows a dialog and stores no user. Only the matching session
        // stores member w-77 for provider web-1.
        follow(web, "mfa://grantSuccess?sessionId=other&code=code-1");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppUser.getUserByProviderId("web-1"));

        follow(web, "mfa://grantSuccess?sessionId=" + session + "&code=code-1");
        waitUntil(() -> AppUser.getUserByProviderId("web-1") != null);
        assertEquals("w-77", AppUser.getUserByProviderId("web-1").getMemberId());
    }
}
