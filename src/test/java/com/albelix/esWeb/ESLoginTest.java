/*
 * Tests the member login screen reached from its home tile: logging in and being recognised on the
 * next visit, logging out, the two kinds of refusal, and the links to register and reset a
 * password. The screen-opening, dialog and started-intent helpers come from `ScanTestCase`. A
 * successful login stores both an `AppUser` under provider "16" and the credentials in
 * `ESAccount`, and the second screen relies on those.
 */
package com.albelix.esWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albelix.accounts.ESAccount;
import com.albelix.modal.AppUser;
import com.albelix.qrcodescanner.ScanTestCase;
import com.albelix.tdcleisure.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ESLoginTest extends ScanTestCase {

    /**
     * Fills both fields and taps login. Any outcome must be awaited by the caller.
     */
    private static void login(ESLoginActivity screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.username)).setText(username);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.login).performClick();
    }

    @Test
    public void memberLogsInAndIsRecognisedNextTime() throws Exception {
        ESLoginActivity screen = openTile("Member Login", ESLoginActivity.class);
        View signedIn = screen.findViewById(R.id.es_signed_in);
        login(screen, "anna", "swim2024");
        waitUntil(() -> signedIn.getVisibility() == View.VISIBLE);
        // Login saves the member id that the server returned for this user under provider 16.
        assertEquals("es-2001", AppUser.getUserByProviderId("16").getMemberId());
        assertEquals("swim2024", ESAccount.getInstance().getCredentials().getPassword());

        // A new screen built with the same intent finds the stored credentials and opens already
        // signed in, with no login.
        ESLoginActivity again = Robolectric.buildActivity(ESLoginActivity.class, screen.getIntent()).setup().get();
        waitUntil(() -> again.findViewById(R.id.es_signed_in).getVisibility() == View.VISIBLE);
        assertEquals(again.getString(R.string.es_signed_in_as, "anna"),
                ((TextView) again.findViewById(R.id.es_signed_in_text)).getText().toString());

        // Logging out clears the stored credentials and brings the login form back.
        again.findViewById(R.id.logout).performClick();
        assertFalse(ESAccount.getInstance().hasCredentials());
        assertEquals(View.VISIBLE, again.findViewById(R.id.es_login_form).getVisibility());
    }

    @Test
    public void wrongPasswordAndBarredMemberGetTheirMessages() throws Exception {
        ESLoginActivity screen = openTile("Member Login", ESLoginActivity.class);
        login(screen, "anna", "wrong");
        // A wrong password gives the invalid-logon dialog, while a correct password for a barred
        // member gives the not-allowed one. Neither stores credentials.
        assertEquals(screen.getString(R.string.es_invalid_logon_error_title), appDialogTitle());
        login(screen, "ben", "run2024");
        assertEquals(screen.getString(R.string.es_not_allowed_error_title), appDialogTitle());
        assertFalse(ESAccount.getInstance().hasCredentials());
    }

    @Test
    public void registerAndResetPasswordOpenTheirPages() throws Exception {
        ESLoginActivity screen = openTile("Member Login", ESLoginActivity.class);
        screen.findViewById(R.id.register).performClick();
        // The register link opens the server's register page.
        Intent next = nextStarted();
        assertEquals(server.url() + "/es/register", next.getData().toString());
        screen.findViewById(R.id.reset_password).performClick();
        next = nextStarted();
        // The reset link opens its page with a view intent, and the page URL is built on the
        // server address.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(server.url() + "/es/password", next.getData().toString());
    }
}
