package com.albelix.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.albelix.AppTestCase;
import com.albelix.fcm.MFFcmMessagingService;
import com.albelix.home.MainActivity;
import com.albelix.info.InfoListViewActivity;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.tdcleisure.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LinkTest extends AppTestCase {

    private String openedPage() {
        ActivityWebView web = startNext(ActivityWebView.class);
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Starts the screen that the manifest routes the VIEW intent of the link to. */
    private static void view(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ModuleLoaderActivity.class.getName(), target.activityInfo.name);
        Robolectric.buildActivity(ModuleLoaderActivity.class, intent).setup();
    }

    @Test
    public void appAndWebLinksOpenTheirModuleAndAnUnknownOneGoesHome() {
        view("mfa://module/1002");
        startNext(InfoListViewActivity.class);
        view(server.url() + "/link/module/1002");
        startNext(InfoListViewActivity.class);

        view(server.url() + "/link/module/9999");
        startNext(MainActivity.class);

        Robolectric.buildActivity(ModuleLoaderActivity.class, new Intent().putExtra(ModuleLoaderActivity.MODULE_ID_PARCEL_KEY, 1002L)).setup();
        startNext(InfoListViewActivity.class);
    }

    @Test
    public void pushMessageNotificationOpensItsModule() {
        MFFcmMessagingService service = Robolectric.setupService(MFFcmMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "New timetable")
                .addData("body", "See what's on").addData("appLink", "mfa://module/1001").build());
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();

        Robolectric.buildActivity(ModuleLoaderActivity.class, opened).setup();
        assertEquals(server.url() + "/pages/welcome.html", openedPage());
    }
}
