/*
 * Tests the accounts screen that MainActivity opens from its home button. It covers what the
 * screen lists, logging out of one identity or all, deleting the account, adding a master
 * identity, and answers that arrive after the member left. The store helpers save AppUser rows
 * before launch. openAccounts launches through the splash activity and waits until the screen
 * shows either its logout or its add-identity control. The view helpers read only what is visible
 * under main_container. Server-side effects are checked with GET requests to the test server, and
 * the last test checks the credentials ESAccount keeps in AccountManager.
 */
package com.albelix.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.albelix.AppTestCase;
import com.albelix.aws.SLApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.model.BLConfig;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.esWeb.ESCredentials;
import com.albelix.home.MainActivity;
import com.albelix.modal.AppUser;
import com.albelix.splash.SplashActivity;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class AccountsTest extends AppTestCase {

    /**
     * Defaults the account id to 501, the account of club 101 that openAccounts(String) uses.
     */
    private static AppUser store(String providerId, String providerType, String memberId) {
        return store(providerId, providerType, memberId, "501");
    }

    /**
     * Every user gets the same first and last name and e-mail, so a stored identity shows known
     * text such as "Sam Coach" that a test can look for.
     */
    private static AppUser store(String providerId, String providerType, String memberId, String accountId) {
        AppUser user = new AppUser();
        user.setAccountId(accountId);
        user.setProviderId(providerId);
        user.setProviderType(providerType);
        user.setMemberId(memberId);
        user.setFirstName("Sam");
        user.setLastName("Coach");
        user.setEmail("sam@example.com");
        user.save();
        return user;
    }

    /** Starts the app at Riverside with the member signed in, then opens the accounts screen. */
    private MainActivity openAccounts(String memberId) throws Exception {
        return openAccounts(101, "501", memberId);
    }

    private MainActivity openAccounts(int clubId, String accountId, String memberId) throws Exception {
        // The club's accountId and the stored user's account id are the same value, so the app
        // finds a member for the default club; the provider id is "mf-" plus that account id.
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", clubId).put("name", "Club " + clubId).put("accountId", accountId)));
        store("mf-" + accountId, "mf", memberId, accountId);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = startNext(MainActivity.class);
        // The up button shows only once the home screen is ready, so the wait keeps the menu click
        // from arriving too early.
        waitUntil(() -> (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(main).clickMenuItem(android.R.id.home);
        // Which of the two controls appears depends on the profile, so either one ends the wait.
        waitUntil(() -> texts(main).contains(main.getString(R.string.accounts_logout)) || texts(main).contains(main.getString(R.string.accounts_add_master_id)));
        return main;
    }

    /**
     * Collects the text of every visible TextView under main_container in depth-first order, empty
     * texts included; a missing container gives an empty list.
     */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(R.id.main_container), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Depth-first search for the first view with the id; unlike findViewById, it never looks
     * inside a view that is not visible.
     */
    private static View visible(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = visible(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Robolectric's shadow keeps the result code and intent in private fields, so they are read by
     * reflection, and the called activity's own intent stands in as the request.
     */
    private static void returnResult(Activity caller, Activity called) {
        shadowOf(caller).receiveResult(called.getIntent(), ReflectionHelpers.getField(shadowOf(called), "resultCode"),
                ReflectionHelpers.getField(shadowOf(called), "resultIntent"));
    }

    private static AlertDialog dialog() {
        // Waits, within waitUntil's limit, for a dialog that is on screen, then casts it to
        // AlertDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void accountsShowTheMasterIdentityAccountsAndStaffWhoseLogoutIsLocal() throws Exception {
        // A staff identity at the same account, stored before launch so the screen lists it next
        // to the member's profile.
        store("staff-501", AppUser.APP_USER_PROVIDER_TYPE_STAFF, "s-9");
        MainActivity main = openAccounts("m-1001");
        // The profile comes from the server after the screen opens, so the test waits for its name
        // before reading all texts.
        waitUntil(() -> texts(main).contains("Alex Morgan"));
        List<String> texts = texts(main);
        // The expected texts come from the server's profile for m-1001 plus the stored staff
        // user's name, e-mail and label.
        for (String text : new String[]{"AM", "alex.morgan@example.com", "Legend", "alexm", "Member 55012",
                main.getString(R.string.staff_account), "Sam Coach", "sam@example.com", main.getString(R.string.delete_account)}) {
            assertTrue(text, texts.contains(text));
        }

        // Clicks the first visible remove button, here the staff identity's.
        visible(main.findViewById(R.id.main_container), R.id.remove_account).performClick();
        assertEquals(main.getString(R.string.mf_trainer_logout_success_message), message(dialog()));
        // After the dialog the staff row disappears and the staff user is gone from local storage,
        // while the member's profile stays on screen.
        waitUntil(() -> !texts(main).contains("Sam Coach"));
        assertNull(AppUser.getUserByProviderId("staff-501"));
        assertTrue(texts(main).contains("Alex Morgan"));
    }

    @Test
    public void addingAMasterIdentityIsRefusedByTheLicenceCheck() throws Exception {
        // Club 102 with account 502 and member m-1002 gives a profile that shows no delete-account
        // control.
        MainActivity main = openAccounts(102, "502", "m-1002");
        waitUntil(() -> texts(main).contains("jordan.lee"));
        assertFalse(texts(main).contains(main.getString(R.string.delete_account)));
        main.findViewById(R.id.add_master_id).performClick();
        AlertDialog dialog = dialog();
        // The dialog shows the licence check's refusal, and the add control is still offered
        // afterwards.
        assertEquals("Your membership does not include this.", message(dialog));
        assertTrue(texts(main).contains(main.getString(R.string.accounts_add_master_id)));
    }

    @Test
    public void logoutSignsOutOfAllIdentitiesAndReloadsTheProfile() throws Exception {
        // A partner identity and a booking user id are set up first so the test can show that
        // logout clears both.
        store("legend-1028", AppUser.APP_USER_PROVIDER_TYPE_LEGEND, "55012");
        BLConfig.getInstance().setUserId(7102);
        MainActivity main = openAccounts("m-1001");
        main.findViewById(R.id.logout).performClick();
        AlertDialog dialog = dialog();
        assertEquals(main.getString(R.string.BOOKING_LOGOUT_MSG), message(dialog));
        // These already hold while the dialog shows: the partner identity and booking id are gone
        // and the current user has a different member id.
        assertNull(AppUser.getUserByProviderId("legend-1028"));
        assertNull(BLConfig.getInstance().getUserId());
        String memberId = Config.getInstance().getCurrentUser().getMemberId();
        assertNotEquals("m-1001", memberId);

        // The screen reloads only after the dialog is confirmed, then without the old profile and
        // offering to add an identity. The new member's server profile has an empty accounts list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !texts(main).contains("Alex Morgan") && texts(main).contains(main.getString(R.string.accounts_add_master_id)));
        assertTrue(get("/sl/profile/" + memberId).contains("\"accounts\":[]"));
    }

    @Test
    public void deleteAccountAsksInTheSelectedLanguageAndOnlyAConfirmationDeletes() throws Exception {
        MainActivity main = openAccounts("m-1001");
        // The confirmation text is checked in German, so the language is set before the delete
        // button is pressed.
        Config.getInstance().setSelectedLanguage(main, "de");
        waitUntil(() -> texts(main).contains(main.getString(R.string.delete_account)));

        main.findViewById(R.id.delete_account).performClick();
        DeleteAccountConfirmationActivity confirm = startNext(DeleteAccountConfirmationActivity.class);
        assertTrue(((TextView) confirm.findViewById(R.id.tvConfirmMessage)).getText().toString().startsWith("Ihr Konto"));
        // Leaving through the up button finishes the confirmation without deleting: the server
        // still has the profile and the delete control stays.
        shadowOf(confirm).clickMenuItem(android.R.id.home);
        assertTrue(confirm.isFinishing());
        returnResult(main, confirm);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(get("/sl/profile/m-1001").contains("Alex Morgan"));
        assertTrue(texts(main).contains(main.getString(R.string.delete_account)));

        main.findViewById(R.id.delete_account).performClick();
        confirm = startNext(DeleteAccountConfirmationActivity.class);
        // Confirming returns a result to the home activity, which deletes the account and shows
        // the logout message.
        confirm.findViewById(R.id.btnConfirm).performClick();
        returnResult(main, confirm);
        assertEquals(main.getString(R.string.BOOKING_LOGOUT_MSG), message(dialog()));
        // The URL stream throws FileNotFoundException for a 404, so reaching the catch is the pass
        // path; the AssertionError is not of that type and escapes it.
        try {
            get("/sl/profile/m-1001");
            throw new AssertionError("The member still exists");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void slLoginAfterAPartnerLoginStoresTheMemberWithTheIdentity() throws Exception {
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", 101).put("name", "Riverside Leisure Centre").put("accountId", "501")));
        Robolectric.buildActivity(SplashActivity.class).setup();
        startNext(MainActivity.class);
        // A one-element array lets the anonymous listener hand either the success object or the
        // error back to the test.
        final Object[] result = new Object[1];
        SLLoginUserApi login = new SLLoginUserApi(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object response) {
                result[0] = response;
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                result[0] = error;
            }
        });
        // The body carries a partner identity and a profile username, as a partner login would
        // send.
        login.addBodyParam("externalIdentity", new JSONObject().put("id", "77001").put("providerId", "legend-1028").put("type", 1).put("providerType", "LEGEND"));
        login.addBodyParam("profile", new JSONObject().put("username", "jordan"));
        login.fire();
        waitUntil(() -> result[0] != null);
        // If the request ended in an error, the cast throws and the test fails.
        String memberId = ((AppUser) result[0]).getMemberId();
        // The member the login returned must be the one now stored for the current account.
        assertEquals(memberId, AppUser.getMFUserForCurrentAccount().getMemberId());
        // The server's profile lists the partner identity first, with the username as its primary
        // text and the provider type as its header.
        JSONObject account = new JSONObject(get("/sl/profile/" + memberId)).getJSONArray("accounts").getJSONObject(0);
        assertEquals("jordan", account.getString("primary"));
        assertEquals("LEGEND", account.getString("header"));
    }

    /** Runs the action that sends a request, then leaves the accounts screen before the screen has the answer. */
    private void leaveBeforeTheAnswer(MainActivity main, Runnable action) {
        // Popping the back stack leaves the accounts screen that the home button opened.
        leaveBeforeTheAnswer(action, () -> main.getSupportFragmentManager().popBackStackImmediate());
    }

    @Test
    public void answersThatComeAfterTheMemberLeftTheAccountsScreenAreDropped() throws Exception {
        MainActivity main = openAccounts("m-1001");
        waitUntil(() -> texts(main).contains(main.getString(R.string.delete_account)));
        // Leaves the fully loaded screen so that each following step opens it afresh.
        main.getSupportFragmentManager().popBackStackImmediate();
        // Stored under the same provider id, so it takes the place of m-1001 as the account's
        // member.
        store("mf-501", "mf", "m-0404"); // a member the server does not know: the profile request fails
        // Reopens the screen and leaves while the failing answer is on its way.
        leaveBeforeTheAnswer(main, () -> shadowOf(main).clickMenuItem(android.R.id.home));
        // Brings back the known member so the next reopen gets a successful answer, again after
        // the screen was left.
        store("mf-501", "mf", "m-1001");
        leaveBeforeTheAnswer(main, () -> shadowOf(main).clickMenuItem(android.R.id.home));

        // After both late answers the screen must still open and load normally.
        shadowOf(main).clickMenuItem(android.R.id.home);
        waitUntil(() -> texts(main).contains(main.getString(R.string.delete_account)));
        // A logout whose answer arrives after leaving the screen still switches the current
        // member.
        leaveBeforeTheAnswer(main, () -> main.findViewById(R.id.logout).performClick());
        assertNotEquals("m-1001", Config.getInstance().getCurrentUser().getMemberId());
    }

    @Test
    public void esCredentialsAreKeptOnTheDeviceUntilLogout() {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account other = new Account("jo@other.example", RuntimeEnvironment.getApplication().getPackageName());
        // An account under the app's type that ESAccount does not own; logout must leave its
        // password untouched.
        manager.addAccountExplicitly(other, "other", null); // another kind of account under the app's type
        ESAccount account = ESAccount.getInstance();
        assertFalse(account.hasCredentials());
        ESCredentials credentials = new ESCredentials();
        credentials.username = "jo@example.com";
        credentials.password = "secret";
        account.setCredentials(credentials);
        assertEquals("secret", account.getCredentials().getPassword());
        // logout with null clears the stored credentials, and hasCredentials turns false.
        account.logout(null);
        assertFalse(account.hasCredentials());
        assertEquals("other", manager.getPassword(other));
    }
}
