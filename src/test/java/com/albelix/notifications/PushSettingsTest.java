/*
 * Checks push registration and notification consent as the main screen starts, and the push-scope
 * setting. Each test opens club 101's home and waits for the app installation id that registration
 * sets. A consent answer must leave USER_CONSENT_DIRTY false when the server takes it, and true
 * when the server cannot be reached. Config is reset from an empty JSON object after each test, so
 * its state does not carry over.
 */
package com.albelix.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.albelix.AppTestCase;
import com.albelix.clubsearch.Home;
import com.albelix.config.Config;
import com.albelix.home.MainActivity;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushSettingsTest extends AppTestCase {

    @After
    public void forgetConfig() {
        Config.getInstance().readFromJson(new JSONObject());
    }

    private static SharedPreferences config() {
        // The app's configuration preferences, opened in private mode 0, where the consent flags
        // are stored.
        return App.instance().getSharedPreferences("com.myfitapp.config", 0);
    }

    /** The app's configuration asks for consent; the app registers for push when it starts. */
    private MainActivity startAskingForConsent() throws Exception {
        // Removing the stored consent makes the app ask again. commit writes synchronously, so the
        // removal is in place before the home screen starts.
        config().edit().remove("NOTIFICATION_CONSENT_GIVEN").commit();
        MainActivity main = Home.open(101, "Riverside Leisure Centre", "501");
        waitUntil(() -> Config.getInstance().getAppInstallationId() != null);
        // Registration sets installation id 7001 before the consent dialog is looked for.
        assertEquals("7001", Config.getInstance().getAppInstallationId());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return main;
    }

    @Test
    public void startRegistersAndConsentIsSentToTheServer() throws Exception {
        startAskingForConsent();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(App.instance().getString(R.string.push_notification_tittle), shadowOf(consent).getTitle().toString());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Config.getInstance().getNotificationUserConsent());
        // The flag's presence is awaited first because it can be written after the consent itself;
        // false then means the consent reached the server.
        waitUntil(() -> config().contains("USER_CONSENT_DIRTY"));
        assertEquals(false, config().getBoolean("USER_CONSENT_DIRTY", true));
    }

    @Test
    public void consentThatDoesNotReachTheServerStaysToBeSent() throws Exception {
        startAskingForConsent();
        // Stopping the server before the answer makes the consent request fail, so the flag stays
        // true and the consent stays to be sent.
        server.stop();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> config().contains("USER_CONSENT_DIRTY"));
        assertEquals(true, config().getBoolean("USER_CONSENT_DIRTY", false));
    }

    @Test
    public void theMemberPicksTheScopeAndRegistrationIsSentAgain() throws Exception {
        MainActivity main = Home.open(101, "Riverside Leisure Centre", "501");
        waitUntil(() -> Config.getInstance().getAppInstallationId() != null);
        // Clearing the installation id lets the test see registration run again: a new id is set
        // once the scope changes.
        Config.getInstance().setAppInstallationId(null);
        shadowOf(main).clickMenuItem(R.id.notification_settings);
        RadioGroup[] options = new RadioGroup[1];
        // The settings view appears after the menu click. Its first child must be the scope
        // RadioGroup with two options, and all clubs is checked at first.
        waitUntil(() -> main.findViewById(R.id.notification_settings_view) != null
                && (options[0] = findOptions(main)) != null && options[0].getChildCount() == 2);
        RadioButton all = (RadioButton) options[0].getChildAt(0);
        RadioButton defaultOnly = (RadioButton) options[0].getChildAt(1);
        assertEquals(main.getString(R.string.SET_PUSH_SCOPE_ALLCLUBS), all.getText().toString());
        assertTrue(all.isChecked());
        assertEquals(main.getString(R.string.SET_PUSH_SECTION_TITLE), main.getSupportActionBar().getTitle().toString());

        defaultOnly.performClick();
        // Picking the default-club option stores defaultClubOnly in the preferences.
        assertEquals("defaultClubOnly", Preferences.getPushScope(main));
        waitUntil(() -> Config.getInstance().getAppInstallationId() != null);
    }

    private static RadioGroup findOptions(MainActivity main) {
        android.view.ViewGroup view = main.findViewById(R.id.notification_settings_view);
        // Returns null until the first child is a RadioGroup, so the caller's wait keeps polling.
        return view.getChildCount() > 0 && view.getChildAt(0) instanceof RadioGroup ? (RadioGroup) view.getChildAt(0) : null;
    }
}
