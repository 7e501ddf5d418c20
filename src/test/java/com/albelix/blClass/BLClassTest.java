/*
 * Drives the class-booking screens from the home tiles of club 101: signing in, the timetable,
 * details with book and cancel, my bookings, and the popup dialog. Helpers open a tile, store a
 * signed-in member, tap a list row, read and dismiss the latest dialog, and hand a finished
 * activity's result back to its caller. `bl` asks the server directly with the account's API key,
 * so the tests can check booking counts without going through the app. `BLConfig` is cleared
 * before each test because it keeps profile data between tests.
 */
package com.albelix.blClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.AppTestCase;
import com.albelix.blClass.adapter.BLMyBookingListAdapter;
import com.albelix.blClass.model.BLConfig;
import com.albelix.config.Club;
import com.albelix.home.MainActivity;
import com.albelix.modal.AppUser;
import com.albelix.splash.SplashActivity;
import com.albelix.tdcleisure.R;
import com.albelix.utils.FlashMessage;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class BLClassTest extends AppTestCase {

    @Before
    public void forgetAccess() {
        // The profile read in one test (user id, status text) would otherwise still be there in
        // the next.
        BLConfig.clearInstance();
    }

    private <T extends Activity> T openTile(String name, Class<T> screen) throws Exception {
        // Club 101 on account 501 is made the default before the splash screen runs, so the home
        // screen shows that club's tiles.
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", 101).put("name", "Riverside Leisure Centre").put("accountId", "501")));
        Robolectric.buildActivity(SplashActivity.class).setup();
        ViewGroup content = startNext(MainActivity.class).findViewById(R.id.home_screen_content);
        // A one-element array lets the lambda store the tile it finds. When several children
        // match, the last one wins.
        View[] tile = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < content.getChildCount(); i++) {
                // Tiles are matched by content description, which holds the module name.
                if (name.contentEquals(String.valueOf(content.getChildAt(i).getContentDescription()))) tile[0] = content.getChildAt(i);
            }
            return tile[0] != null;
        });
        tile[0].performClick();
        return startNext(screen);
    }

    /**
     * Uses the same API key the app uses for account 501. The `token` header is sent only when one
     * is given, so unauthenticated reads are possible too.
     */
    private JSONObject bl(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/bl" + path).openConnection();
        c.setRequestProperty("apikey", "bl-key-501");
        if (token != null) c.setRequestProperty("token", token);
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Stores the member as the app does after a sign-in, with the token the server gave (or a stale one). */
    private void signIn(String email, String password, boolean staleToken) throws Exception {
        // The email and password go into the query unencoded, so values with `&` or spaces would
        // change the request.
        JSONObject auth = bl("/auth?email=" + email + "&password=" + password, null);
        AppUser user = new AppUser();
        user.setProviderId("2201");
        user.setUserName(email);
        user.setPassword(password);
        // The `User` object of the answer fills in the member's details and token. The provider id
        // and credentials set above are what later lookups by "2201" and token renewals depend on.
        user.readFromBlApi(auth.getJSONObject("User"));
        // With a stale token the app's first authorised call is refused, which is the case that
        // `aRefusedTokenIsRenewedBySigningInAgain` tests.
        if (staleToken) user.setToken("stale");
        user.save();
    }

    private static BLMyBookingListAdapter rows(Activity list) {
        return (BLMyBookingListAdapter) ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter();
    }

    private static BLActivityScheduleDetails tapRow(Activity list, String title) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitUntil(() -> rows(list).getItemCount() > 0);
        // Searches the adapter for the first row with this title. It runs off the end if no row
        // has it.
        int p = 0;
        while (!title.equals(rows(list).getItem(p).getTitle())) p++;
        final int position = p;
        waitUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        // The touch lands 5 px inside the row's top-left corner. It is sent through the
        // `RecyclerView` as a down event and an up event 50 ms later, so the list handles it as a
        // tap on that row.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return startNext(BLActivityScheduleDetails.class);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String dialogMessage() {
        // Waiting for a showing dialog, then dismissing it, means the next call waits for a newer
        // dialog instead of rereading this one.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String message = text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    private static void returnResult(Activity from, Activity to) {
        waitUntil(from::isFinishing);
        // Robolectric does not deliver activity results on its own. Once `from` is finishing, its
        // result code is passed to `to` with no data intent.
        shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), null);
    }

    @Test
    public void aSignedOutMemberSignsInFromMyBookingsAfterAWrongPasswordAndSeesUpcomingAndHistory() throws Exception {
        BLMyBookingsViewActivity bookings = openTile("My Class Bookings", BLMyBookingsViewActivity.class);
        FlashMessage flash = bookings.findViewById(R.id.flash_message);
        waitUntil(() -> flash.getVisibility() == View.VISIBLE);
        // Child 0 of the flash message is its text. Child 2 is the button that leads to the login
        // screen.
        assertEquals(bookings.getString(R.string.gs_activity_booking_list_not_logged_in_error_description), text(flash.getChildAt(0)));
        flash.getChildAt(2).performClick();

        BLLoginActivity login = startNext(BLLoginActivity.class);
        ((EditText) login.findViewById(R.id.bl_login_email)).setText("sam@example.com");
        ((EditText) login.findViewById(R.id.bl_login_password)).setText("wrong");
        login.findViewById(R.id.bl_login_button).performClick();
        // The wrong password must show the invalid-credentials dialog, and it must save no user.
        assertEquals(login.getString(R.string.bl_login_invalid_credentials_message), dialogMessage());
        ((EditText) login.findViewById(R.id.bl_login_password)).setText("secret1");
        login.findViewById(R.id.bl_login_button).performClick();
        returnResult(login, bookings);
        assertEquals("Sam", AppUser.getUserByProviderId("2201").getFirstName());

        // After sign-in the upcoming tab is empty, so the flash message switches to the 404 title.
        waitUntil(() -> text(flash.getChildAt(0)).equals(bookings.getString(R.string.bl_my_bookings_404_error_title)));
        ((TabLayout) bookings.findViewById(R.id.group_by)).getTabAt(1).select();
        waitUntil(() -> rows(bookings).getItemCount() == 1);
        assertEquals("Pilates", rows(bookings).getItem(0).getTitle());
    }

    @Test
    public void aClassFromTheTimetableIsBookedWithPaymentShownInMyBookingsThenCancelled() throws Exception {
        signIn("sam@example.com", "secret1", false);
        BLActivityScheduleList list = openTile("Classes", BLActivityScheduleList.class);
        BLActivityScheduleDetails detail = tapRow(list, "Spin");
        waitUntil(() -> detail.findViewById(R.id.bl_detail_book).getVisibility() == View.VISIBLE);
        // Spin starts with 2 free spaces out of 2 and nobody waiting.
        assertEquals("2 of 2 spaces available\n0 on the waiting list", text(detail.findViewById(R.id.bl_detail_availability)));
        detail.findViewById(R.id.bl_detail_book).performClick();
        assertEquals("You are booked on Spin.\n" + detail.getString(R.string.bl_booking_payment_required), dialogMessage());
        waitUntil(() -> detail.findViewById(R.id.bl_detail_cancel).getVisibility() == View.VISIBLE);
        assertEquals("You are booked on this class.", text(detail.findViewById(R.id.bl_detail_status)));

        BLMyBookingsViewActivity bookings = openTile("My Class Bookings", BLMyBookingsViewActivity.class);
        waitUntil(() -> rows(bookings).getItemCount() == 1);
        assertEquals("Spin", rows(bookings).getItem(0).getTitle());

        String token = AppUser.getUserByProviderId("2201").getToken();
        // The server's own count confirms that the booking reached class s1 and is not just shown
        // in the app.
        assertEquals(1, bl("/classes/s1", token).getJSONObject("data").getInt("NumberOfBookings"));
        detail.findViewById(R.id.bl_detail_cancel).performClick();
        assertEquals("Your booking is cancelled.", dialogMessage());
        waitUntil(() -> detail.findViewById(R.id.bl_detail_book).getVisibility() == View.VISIBLE);
        // After cancelling, the server count goes back to 0.
        assertEquals(0, bl("/classes/s1", token).getJSONObject("data").getInt("NumberOfBookings"));
    }

    @Test
    public void aFullClassRefusesTheBookingOrOffersItsWaitingList() throws Exception {
        signIn("sam@example.com", "secret1", false);
        BLActivityScheduleList list = openTile("Classes", BLActivityScheduleList.class);
        BLActivityScheduleDetails yoga = tapRow(list, "Yoga");
        // Yoga is full with no waiting list offered, so the book button is hidden.
        waitUntil(() -> yoga.findViewById(R.id.bl_detail_book).getVisibility() == View.GONE);

        BLActivityScheduleDetails boxing = tapRow(list, "Boxing");
        waitUntil(() -> boxing.findViewById(R.id.bl_detail_book).getVisibility() == View.VISIBLE);
        // Boxing is full but has a waiting list, so booking puts the member on it.
        boxing.findViewById(R.id.bl_detail_book).performClick();
        assertEquals("The class is full: you are on its waiting list.", dialogMessage());
        waitUntil(() -> "You are on the waiting list.".equals(text(boxing.findViewById(R.id.bl_detail_status))));
    }

    @Test
    public void theProfileIsReadBeforeBookingAndABannedMemberIsRefused() throws Exception {
        signIn("kim@example.com", "secret2", false);
        BLActivityScheduleDetails detail = tapRow(openTile("Classes", BLActivityScheduleList.class), "Spin");
        waitUntil(() -> detail.findViewById(R.id.bl_detail_book).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.bl_detail_book).performClick();
        // Kim's profile is read before booking. The dialog shows the status text from that
        // profile, and the user id 7102 is kept in `BLConfig`.
        String message = dialogMessage();
        assertEquals(BLConfig.getInstance().getStatusText(), message);
        assertEquals(Integer.valueOf(7102), BLConfig.getInstance().getUserId());
        // The refusal happens before any booking, so the class still has 0 bookings.
        assertEquals(0, bl("/classes/s1", null).getJSONObject("data").getInt("NumberOfBookings"));
    }

    @Test
    public void aRefusedTokenIsRenewedBySigningInAgain() throws Exception {
        signIn("kim@example.com", "secret2", true);
        BLMyBookingsViewActivity bookings = openTile("My Class Bookings", BLMyBookingsViewActivity.class);
        // Both of Kim's bookings load even though the stored token was stale, so the app must have
        // signed in again with the stored credentials.
        waitUntil(() -> rows(bookings).getItemCount() == 2);
        assertEquals("Yoga", rows(bookings).getItem(0).getTitle());
        assertNotEquals("stale", AppUser.getUserByProviderId("2201").getToken());
    }

    /** A screen that asks with the popup and hears which button was tapped. */
    public static class Asking extends Activity implements BLPopupDialogue.ButtonListener {
        /**
         * Both callbacks add the button key, and the order of `taps` shows the order of the taps.
         */
        final java.util.List<String> taps = new java.util.ArrayList<>();

        public void onClickedPositiveButton(String key) {
            taps.add(key);
        }

        public void onClickedNegativeButton(String key) {
            taps.add(key);
        }
    }

    @Test
    public void thePopupShowsItsTextAndButtonsAndTellsWhichWasTapped() {
        Asking screen = Robolectric.buildActivity(Asking.class).setup().get();
        BLPopupDialogue popup = new BLPopupDialogue();
        Bundle args = new Bundle();
        args.putString(BLPopupDialogue.TITLE_TEXT, "Cancel Spin?");
        args.putString(BLPopupDialogue.DESCRIPTION_TEXT, "Your place goes to the first on the waiting list.");
        popup.setArguments(args);
        popup.show(screen.getFragmentManager(), "popup");
        // Runs the pending transaction now so the dialog's views exist before `setupBasicDialog`
        // uses them.
        screen.getFragmentManager().executePendingTransactions();
        // Giving only a positive and a negative text leaves the second positive button hidden.
        popup.setupBasicDialog("Cancel booking", "Keep it");
        assertEquals("Cancel Spin?", text(popup.tittle));
        assertEquals(View.GONE, popup.button2.getVisibility());
        popup.button1.performClick();
        popup.negButton1.performClick();
        assertEquals(java.util.Arrays.asList(BLPopupDialogue.POSITIVE_BUTTON1_TEXT, BLPopupDialogue.NEGATIVE_BUTTON1_TEXT), screen.taps);
    }
}
