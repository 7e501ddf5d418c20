/*
 * Robolectric tests for the class timetable, run against the server at server.url(). They cover
 * the list with its badges and search, the detail screen's booking, cancel and share, day tabs in
 * a far-off time zone, full classes, renewing an expired token, and paying for an unpaid booking
 * by topping up credit through a web page. Screens are reached by tapping as a finger does or
 * through startNext. Results from the login, top-up and web screens are handed back by hand with
 * receiveResult. The server's session list is read back to confirm that places really moved.
 */
package com.albelix.gsClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.AppTestCase;
import com.albelix.clubsearch.Home;
import com.albelix.gsActivity.GSLoginActivity;
import com.albelix.gsClass.adapter.ScheduleListAdapter;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GSClassTest extends AppTestCase {

    private GSActivityScheduleList openTimetable() throws Exception {
        Home.tap(Home.open(101, "Riverside Leisure Centre", "501"), "Timetable");
        GSActivityScheduleList list = startNext(GSActivityScheduleList.class);
        // The timetable loads asynchronously, so the list is returned only once all three sessions
        // are in the adapter.
        waitUntil(() -> adapter(list).getItemCount() == 3);
        return list;
    }

    private static ScheduleListAdapter adapter(GSActivityScheduleList list) {
        return (ScheduleListAdapter) ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter();
    }

    /** Taps the row with this title, as a finger does, and returns the detail screen it opens. */
    private static GSActivityScheduleDetails tapRow(GSActivityScheduleList list, String title) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Positions are searched one by one until a title matches, so the title has to be one of
        // the loaded sessions.
        int position = 0;
        while (!title.equals(adapter(list).getItem(position).getTitle())) position++;
        final int p = position;
        // The row must be bound to a view before its place on screen can be used for the touch.
        waitUntil(() -> rows.findViewHolderForAdapterPosition(p) != null);
        View row = rows.findViewHolderForAdapterPosition(p).itemView;
        // The tap lands 5 pixels inside the row's top-left corner, in the recycler's own
        // coordinates, which is the frame its touch events use.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return startNext(GSActivityScheduleDetails.class);
    }

    /**
     * A null token saves the member with no access token; anExpiredTokenIsRenewedBeforeBooking
     * passes an expired one.
     */
    private static void signIn(String token) {
        AppUser user = new AppUser();
        user.setProviderType(AppUser.APP_USER_PROVIDER_TYPE_GS);
        user.setProviderId("7001");
        user.setUserName("alex@example.com");
        user.setPassword("secret1");
        user.setMemberId("gs-m1");
        user.setAccessToken(token);
        user.save();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private JSONObject session(String id) throws Exception {
        // Gives null when no session has the id, so callers that go on to read a field need the id
        // to exist.
        org.json.JSONArray sessions = new JSONObject(get("/gs/api/session")).getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            if (sessions.getJSONObject(i).getString("id").equals(id)) return sessions.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void timetableTileSyncsTheMemberAndListsSessionsWithBadgesAndSearchFilters() throws Exception {
        signIn(null);
        GSActivityScheduleList list = openTimetable();
        // The member sync with the class system runs in the background; the test waits for Config
        // to record that it finished.
        waitUntil(com.albelix.config.Config.getInstance()::isGSSyncUserId);
        assertEquals("Spin Express", adapter(list).getItem(0).getTitle());
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(2) != null);
        View full = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(list.getString(R.string.GS_LIST_AVAILBADGE_FULL),
                ((TextView) full.findViewById(R.id.gs_schedule_list_item_wait_status)).getText().toString());
        // A session with free places shows its count as text, here "8 spaces", while the third,
        // full session shows the FULL badge.
        assertEquals("8 spaces", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.gs_schedule_list_item_wait_status)).getText().toString());

        // A menu is built and passed to onCreateOptionsMenu directly, which is how the test
        // reaches the search view. A query submitted with true narrows the list to the single Yoga
        // session.
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView) menu.findItem(R.id.search).getActionView();
        search.setQuery("yoga", true);
        waitUntil(() -> adapter(list).getItemCount() == 1);
        assertEquals("Yoga Flow", adapter(list).getItem(0).getTitle());
    }

    @Test
    public void bookingNeedsSignInAWrongPasswordShowsTheErrorThenBookingAndCancelMovePlaces() throws Exception {
        GSActivityScheduleDetails detail = tapRow(openTimetable(), "Spin Express");
        // The first tap on Book, while signed out, leads to the login screen.
        assertEquals("8 of 12 places free", text(detail, R.id.gs_details_availability));
        detail.findViewById(R.id.gs_details_book).performClick();

        GSLoginActivity login = startNext(GSLoginActivity.class);
        ((EditText) login.findViewById(R.id.gs_login_username)).setText("alex@example.com");
        ((EditText) login.findViewById(R.id.gs_login_password)).setText("wrong");
        login.findViewById(R.id.gs_login_button).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // After the error the same login screen stays open, and the second try with the right
        // password finishes it.
        assertEquals("The email or password is not correct.", dialogMessage());
        ((EditText) login.findViewById(R.id.gs_login_password)).setText("secret1");
        login.findViewById(R.id.gs_login_button).performClick();
        waitUntil(login::isFinishing);
        shadowOf(detail).receiveResult(new Intent(detail, GSLoginActivity.class), shadowOf(login).getResultCode(),
                shadowOf(login).getResultIntent());

        waitUntil(() -> text(detail, R.id.gs_details_status).equals(detail.getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID)));
        // Booking takes one place, on screen and on the server, from 8 to 7 of 12.
        assertEquals("7 of 12 places free", text(detail, R.id.gs_details_availability));
        assertEquals(7, session("gs-s1").getInt("slotsAvailable"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.gs_details_cancel).getVisibility());

        detail.findViewById(R.id.gs_details_cancel).performClick();
        waitUntil(detail::isFinishing);
        assertEquals(8, session("gs-s1").getInt("slotsAvailable"));
        // Cancelling puts the place back and sets the shared flag that tells the bookings list to
        // reload.
        assertTrue(com.albelix.gsActivity.utils.GSBus.getInstance().isNeedToUpdateBookingsList());
    }

    @Test
    public void sharingAClassOffersItsLink() throws Exception {
        GSActivityScheduleDetails detail = tapRow(openTimetable(), "Yoga Flow");
        detail.findViewById(R.id.gs_details_share).performClick();
        Intent next = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, next.getAction());
        // The shared text is the class title, a space, then the server's link for that session.
        assertEquals("Yoga Flow " + server.url() + "/link/gs/gs-s2",
                ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theDayTabsAskForTheMembersOwnDays() throws Exception {
        java.util.TimeZone before = java.util.TimeZone.getDefault();
        // Pacific/Kiritimati is UTC+14, so its calendar date often differs from the UTC date. This
        // shows whether the day tabs count days in the member's own zone.
        java.time.ZoneId zone = java.time.ZoneId.of("Pacific/Kiritimati");
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(zone));
        try {
            Home.tap(Home.open(101, "Riverside Leisure Centre", "501"), "Timetable");
            Intent next = nextStarted();
            Module module = Parcels.unwrap(next.getParcelableExtra(Module.PARCEL_KEY));
            // The home screen's module is switched to the tabbed layout with seven days of tabs
            // before the list is built from the edited intent.
            module.setLayoutType("TABBED");
            module.setFilters("{\"untilMidnightInDays\": 7}");
            next.putExtra(Module.PARCEL_KEY, Parcels.wrap(module.getClass(), module));
            GSActivityScheduleList list = Robolectric.buildActivity(GSActivityScheduleList.class, next).setup().get();
            java.time.LocalDate spinDay = java.time.Instant.ofEpochSecond(session("gs-s1").getLong("startUTC")).atZone(zone).toLocalDate();
            // The tab index is the number of local days from today to the Spin session's local
            // start date; a session tomorrow in that zone is tab 1.
            list.onClickCell((int) java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(zone), spinDay));
            waitUntil(() -> adapter(list).getItemCount() == 1 && "Spin Express".equals(adapter(list).getItem(0).getTitle()));
        } finally {
            // The default time zone is JVM-wide, so it is put back even when the test fails, or
            // later tests would run in UTC+14.
            java.util.TimeZone.setDefault(before);
        }
    }

    @Test
    public void aFullClassCannotBeBooked() throws Exception {
        signIn(null);
        GSActivityScheduleDetails detail = tapRow(openTimetable(), "Aqua Fit");
        detail.findViewById(R.id.gs_details_book).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("There are no places left in this class.", dialogMessage());
        // The refusal leaves the session's free places at zero.
        assertEquals(0, session("gs-s3").getInt("slotsAvailable"));
    }

    @Test
    public void anExpiredTokenIsRenewedBeforeBooking() throws Exception {
        // The middle part of the token is the URL-safe Base64 of a payload whose exp is 1000
        // seconds after the epoch, long past.
        String expired = "e30." + java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString("{\"exp\":1000}".getBytes()) + ".x";
        signIn(expired);
        GSActivityScheduleDetails detail = tapRow(openTimetable(), "Spin Express");
        detail.findViewById(R.id.gs_details_book).performClick();
        waitUntil(() -> text(detail, R.id.gs_details_status).equals(detail.getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID)));
        String renewed = AppUser.getUserByProviderId("7001").getAccessToken();
        assertNotEquals(expired, renewed);
        // The token saved after booking differs from the expired one, and its decoded payload
        // expires in the future.
        assertTrue(new JSONObject(com.albelix.utils.Utils.decoded(renewed)).getLong("exp") > System.currentTimeMillis() / 1000);
    }

    @Test
    public void aClassBookedWithoutEnoughCreditIsPaidByATopUp() throws Exception {
        signIn(null);
        GSActivityScheduleDetails detail = tapRow(openTimetable(), "Yoga Flow");
        detail.findViewById(R.id.gs_details_book).performClick();
        waitUntil(() -> detail.getFragmentManager().findFragmentByTag("bookableItems") != null);
        // With no saved token, booking this class first offers a choice of two bookable items.
        // Picking the second books the class unpaid.
        BookableItemPickerDialog picker = (BookableItemPickerDialog) detail.getFragmentManager().findFragmentByTag("bookableItems");
        ListView items = picker.getView().findViewById(R.id.list_view);
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(null, 1, 1);
        waitUntil(() -> text(detail, R.id.gs_details_status).equals(detail.getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_UNPAID)));

        detail.findViewById(R.id.gs_details_pay).performClick();
        GSTopUpCreditsActivity topUp = startNext(GSTopUpCreditsActivity.class);
        RecyclerView options = topUp.findViewById(R.id.recycler_view);
        waitUntil(() -> options.getAdapter().getItemCount() == 2);
        // The balance shown before the top-up is £4.00; afterwards it must read £7.50.
        assertEquals("£4.00", text(topUp, R.id.current_balance));
        waitUntil(() -> options.findViewHolderForAdapterPosition(0) != null);
        options.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityWebView web = startNext(ActivityWebView.class);
        WebView view = web.findViewById(R.id.webview);
        // The web view only records the address it was asked to load, so the test fetches that
        // page from the server itself.
        String page = get(shadowOf(view).getLastLoadedUrl().substring(server.url().length()));
        String end = get(page.replaceAll("(?s).*href=\"" + server.url() + "([^\"]+)\".*", "$1"))
                .replaceAll("(?s).*url=(mfa://[^\"]+)\".*", "$1");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, end);
        assertEquals("Your credit has been topped up.", dialogMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(web::isFinishing);
        // The web screen's result goes to the top-up screen, which shows its own confirmation;
        // closing it reloads the balance.
        shadowOf(topUp).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals("Your credit has been topped up.", dialogMessage());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(topUp, R.id.current_balance).equals("£7.50"));

        // Only the result code reaches the detail screen, with no intent. That is enough for it to
        // show the booking as paid.
        shadowOf(detail).receiveResult(new Intent(detail, GSTopUpCreditsActivity.class), shadowOf(topUp).getResultCode(), null);
        waitUntil(() -> text(detail, R.id.gs_details_status).equals(detail.getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID)));
    }
}
