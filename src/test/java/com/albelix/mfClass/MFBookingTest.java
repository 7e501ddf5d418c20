/*
 * Drives the studio-class screens end to end under Robolectric, checking both what each screen
 * shows and what the server's event data says afterwards. Each test sets a default club and
 * member, opens a home tile, and then works the schedule, detail, bookings, payment and
 * spot-picker screens through their views. openTile goes through the splash and main screens
 * before tapping a tile. day and openClass build on it to reach one day's list and one class's
 * detail. texts reads rows back as strings so a whole list can be compared at once. Server state
 * is read through event and taken, and is changed as another member through call, so each booking,
 * cancel or payment is checked from both sides.
 */
package com.albelix.mfClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.AppTestCase;
import com.albelix.config.Club;
import com.albelix.home.MainActivity;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.splash.SplashActivity;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The 3000dp-tall screen lets a RecyclerView lay out many rows at once, which matters because the
 * helpers below read only the children that are laid out.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class MFBookingTest extends AppTestCase {

    /** Member m-1001 at Riverside: opens the home tile with this title. */
    private <T extends Activity> T openTile(String title, Class<T> screen) throws Exception {
        // Signs the member in; the three-argument form with false covers the signed-out case.
        return openTile(title, screen, true);
    }

    private <T extends Activity> T openTile(String title, Class<T> screen, boolean signedIn) throws Exception {
        // The club has id 101 and account 501, and the user's account id matches it. The user is
        // saved only when signedIn is true, so with false the same user is built but never stored.
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", 101).put("name", "Riverside Leisure Centre").put("accountId", "501")));
        AppUser user = new AppUser();
        user.setAccountId("501");
        user.setProviderId("mf-501");
        user.setMemberId("m-1001");
        if (signedIn) user.save();
        // Launches from the splash screen and then takes the MainActivity it starts. The tile is
        // polled for because the home content fills in after the screen starts.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = startNext(MainActivity.class);
        // A one-element array lets the lambda given to waitUntil hand the found tile back, since a
        // lambda can only capture effectively final locals.
        View[] tile = new View[1];
        waitUntil(() -> (tile[0] = tile(main.findViewById(R.id.home_screen_content), title)) != null);
        tile[0].performClick();
        // Returns the activity that the tile's click starts, typed as the requested screen.
        return startNext(screen);
    }

    /**
     * Matches tiles by content description, not by visible text. It returns null when content is
     * null or no child matches; a child with no description is compared as the string "null".
     */
    private static View tile(ViewGroup content, String title) {
        for (int i = 0; content != null && i < content.getChildCount(); i++) {
            if (title.equals(String.valueOf(content.getChildAt(i).getContentDescription()))) return content.getChildAt(i);
        }
        return null;
    }

    /** The schedule's list for the day this many days from today (a day of the day strip). */
    private RecyclerView day(MFActivityScheduleList list, int index) {
        // Selects the day in the strip, then polls the fragment manager for the page whose
        // position argument equals index. Its list is accepted only once it has at least one
        // child, so a day with no classes never satisfies the wait. Every fragment in the manager
        // must carry arguments, because getArguments is read without a null check.
        list.onClickCell(index);
        RecyclerView[] view = new RecyclerView[1];
        waitUntil(() -> {
            for (Fragment f : list.getSupportFragmentManager().getFragments()) {
                if (f.getArguments().getInt("position") == index && f.getView() != null) view[0] = f.getView().findViewById(R.id.recycler_view);
            }
            return view[0] != null && view[0].getChildCount() > 0;
        });
        return view[0];
    }

    /**
     * Reads one TextView from each laid-out row, in row order. A hidden view gives an empty
     * string, so the list keeps one entry per row; for example, a class with no wait status shows
     * as "" at its position.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            texts.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : "");
        }
        return texts;
    }

    private MFActivityScheduleDetail openClass(String title) throws Exception {
        // Defaults to index 1, one day from today in the day strip.
        return openClass(title, 1);
    }

    private MFActivityScheduleDetail openClass(String title, int dayIndex) throws Exception {
        RecyclerView day = day(openTile("Studio Classes", MFActivityScheduleList.class), dayIndex);
        // The title must be among the day's laid-out rows. indexOf gives -1 otherwise,
        // getChildAt(-1) returns null, and the click then throws.
        day.getChildAt(texts(day, R.id.mf_schedule_list_item_title).indexOf(title)).performClick();
        return startNext(MFActivityScheduleDetail.class);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null rather than an empty string for a view that is not VISIBLE, so assertions
        // can tell a hidden field from an empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Waits for the message dialog the screen shows, checks its title and closes it. */
    private static void dialogSays(String title) {
        // Waits for a dialog that is present and showing. Dismissing it at the end means the next
        // dialogSays call waits for a new dialog instead of matching this one again.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The title is read from the AppCompat alert title view, so only AppCompat alert dialogs
        // can be checked this way.
        TextView titleView = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(title, titleView.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
    }

    private JSONObject event(String id) throws Exception {
        // Reads the availability object nested under reservation in the JSON that get returns for
        // the event. Tests read counts such as available, attendees and waitingList from it.
        return new JSONObject(get("/sl/events/" + id)).getJSONObject("reservation").getJSONObject("availability");
    }

    /** A call to the SL API as the given member (another member's booking or cancel). */
    private int call(String method, String path, String memberId) throws Exception {
        // Sends the request straight to the server's /sl endpoints, bypassing the app. The member
        // is given in the userid header, and only the status code comes back; for example, the
        // tests below expect 200 for a cancel and 409 for booking a full class.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/sl" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("userid", memberId);
        return connection.getResponseCode();
    }

    @Test
    public void scheduleShowsTomorrowsClassesWithTheirPlacesAndSearchFiltersThem() throws Exception {
        MFActivityScheduleList list = openTile("Studio Classes", MFActivityScheduleList.class);
        // Day 3 holds only Park Run, and day 1 holds four classes. The wait-status column shows
        // each place state: places left, an empty waiting list, and Full.
        assertEquals(List.of("Park Run"), texts(day(list, 3), R.id.mf_schedule_list_item_title));
        RecyclerView day = day(list, 1);
        assertEquals(List.of("Spin", "Spot Cycle", "Yoga", "Boxfit"), texts(day, R.id.mf_schedule_list_item_title));
        assertEquals(List.of("8 places left", "4 places left", "Waiting list: 0", "Full"), texts(day, R.id.mf_schedule_list_item_wait_status));

        // Pushes a search term through the config's observer, and the visible list shrinks to the
        // one matching class; lower-case yoga matches Yoga.
        com.albelix.config.Config.getInstance().searchEnabledObserver.onNext("yoga");
        waitUntil(() -> day.getChildCount() == 1);
        assertEquals(List.of("Yoga"), texts(day, R.id.mf_schedule_list_item_title));

        // After a refresh the day still shows the one filtered row and the screen stays open.
        shadowOf(list).clickMenuItem(R.id.refresh);
        waitUntil(() -> day.getChildCount() == 1);
        assertFalse(list.isFinishing());
    }

    @Test
    public void eventTypeTileListsTheClassesOfItsLink() throws Exception {
        // No day is selected for the Events tile. The first recycler_view found must hold exactly
        // the two classes, in order.
        MFActivityScheduleList list = openTile("Events", MFActivityScheduleList.class);
        RecyclerView[] view = new RecyclerView[1];
        waitUntil(() -> (view[0] = list.findViewById(R.id.recycler_view)) != null && view[0].getChildCount() == 2);
        assertEquals(List.of("Yoga", "Pilates"), texts(view[0], R.id.mf_schedule_list_item_title));
    }

    @Test
    public void bookingTakesAPlaceAndCancellingFreesIt() throws Exception {
        // Spin starts with 8 places. Booking lowers the server's available count to 7 and
        // cancelling restores 8, so both the screen and the event data are checked after each
        // step.
        MFActivityScheduleDetail detail = openClass("Spin");
        // The book button becomes visible only once the detail has loaded, so waiting on it also
        // waits for the availability text.
        waitUntil(() -> detail.findViewById(R.id.mf_detail_book).getVisibility() == View.VISIBLE);
        assertEquals("8 places left", text(detail, R.id.mf_detail_availability));

        detail.findViewById(R.id.mf_detail_book).performClick();
        dialogSays("Booked");
        assertEquals("Booked", text(detail, R.id.mf_detail_status));
        assertEquals(7, event("ev-spin").getInt("available"));

        detail.findViewById(R.id.mf_detail_cancel).performClick();
        dialogSays("Booking cancelled");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mf_detail_book).getVisibility());
        assertEquals(8, event("ev-spin").getInt("available"));
    }

    @Test
    public void fullClassOffersTheWaitingListAndACancelMovesTheMemberUp() throws Exception {
        // Yoga is full but has a waiting list. The book button is hidden, and a fourth button,
        // after the three fixed ones, offers to join.
        MFActivityScheduleDetail detail = openClass("Yoga");
        ViewGroup buttons = detail.findViewById(R.id.mf_detail_buttons);
        waitUntil(() -> buttons.getChildCount() == 4);
        assertEquals(View.GONE, detail.findViewById(R.id.mf_detail_book).getVisibility());
        Button join = (Button) buttons.getChildAt(3);
        assertEquals("Join the waiting list", join.getText().toString());

        join.performClick();
        dialogSays("On the waiting list");
        waitUntil(() -> detail.getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_WAITING_LIST).equals(text(detail, R.id.mf_detail_status)));

        // Another member, m-2001, cancels reservation r-5 through the API. Afterwards attendees is
        // 2 and the waiting list is 0, which shows the waiting member was moved into the freed
        // place.
        assertEquals(200, call("DELETE", "/user/m-2001/reservations/r-5", "m-2001"));
        assertEquals(2, event("ev-yoga").getInt("attendees"));
        assertEquals(0, event("ev-yoga").getInt("waitingList"));
    }

    @Test
    public void fullClassWithoutWaitingListOffersNothing() throws Exception {
        MFActivityScheduleDetail detail = openClass("Boxfit");
        // Boxfit is full with no waiting list. Only the three fixed buttons remain, and a direct
        // booking by the same member is refused with 409.
        waitUntil(() -> "Full".equals(text(detail, R.id.mf_detail_availability)));
        assertEquals(View.GONE, detail.findViewById(R.id.mf_detail_book).getVisibility());
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.mf_detail_buttons)).getChildCount());
        assertEquals(409, call("POST", "/events/ev-boxfit/reservations", "m-1001"));
    }

    @Test
    public void myBookingsShowsTheBookedClassWhichOpensFromItsRow() throws Exception {
        // The booking is made through the API before the screen opens, so the list must pick it up
        // from the server when it loads.
        assertEquals(200, call("POST", "/events/ev-spin/reservations", "m-1001"));
        MFMyBookingsActivity bookings = openTile("My Studio Bookings", MFMyBookingsActivity.class);
        RecyclerView list = bookings.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(List.of("Spin"), texts(list, R.id.title_view));
        assertEquals(List.of("Booked"), texts(list, R.id.status));

        // Opening the row leads to the detail with its cancel button showing, because the member
        // holds this booking.
        list.getChildAt(0).performClick();
        MFActivityScheduleDetail detail = startNext(MFActivityScheduleDetail.class);
        waitUntil(() -> detail.findViewById(R.id.mf_detail_cancel).getVisibility() == View.VISIBLE);
        assertEquals("Spin", text(detail, R.id.mf_detail_title));
    }

    @Test
    public void myBookingsWithoutBookingsSaysSo() throws Exception {
        MFMyBookingsActivity bookings = openTile("My Studio Bookings", MFMyBookingsActivity.class);
        // With no bookings, the flash message appears and one of its text children must be the 404
        // title string.
        waitUntil(() -> bookings.findViewById(R.id.flash_message).getVisibility() == View.VISIBLE);
        assertTrue(texts((ViewGroup) bookings.findViewById(R.id.flash_message)).contains(bookings.getString(R.string.mf_my_bookings_api_404_error_title)));
    }

    @Test
    public void myBookingsSignedOutAsksToSignIn() throws Exception {
        // With false, the user is never saved, so the bookings screen shows the
        // unauthorised-request title instead of a list.
        MFMyBookingsActivity bookings = openTile("My Studio Bookings", MFMyBookingsActivity.class, false);
        waitUntil(() -> bookings.findViewById(R.id.flash_message).getVisibility() == View.VISIBLE);
        assertTrue(texts((ViewGroup) bookings.findViewById(R.id.flash_message)).contains(bookings.getString(R.string.bl_unauthorised_request_title)));
    }

    /**
     * Shows a new bottom sheet for an event, with a no-op callback or none, and returns its info
     * message once that message is visible.
     */
    private static String sheetMessage(MFActivityScheduleDetail detail, String eventId, boolean callback) {
        MFBottomSheetFragment sheet = new MFBottomSheetFragment();
        sheet.eventId = eventId;
        if (callback) sheet.setCallback(success -> { }, 0);
        sheet.show(detail.getSupportFragmentManager(), "again");
        waitUntil(() -> sheet.getView() != null && sheet.getView().findViewById(R.id.info_message).getVisibility() == View.VISIBLE);
        return ((TextView) sheet.getView().findViewById(R.id.info_message)).getText().toString();
    }

    @Test
    public void recordingAttendanceMarksTheBookingAttendedOnce() throws Exception {
        // The booking is made through the API, then opened from My Studio Bookings; the attendance
        // button shows once the detail has loaded.
        assertEquals(200, call("POST", "/events/ev-spin/reservations", "m-1001"));
        RecyclerView list = openTile("My Studio Bookings", MFMyBookingsActivity.class).findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        MFActivityScheduleDetail detail = startNext(MFActivityScheduleDetail.class);
        waitUntil(() -> detail.findViewById(R.id.mf_detail_attendance).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.mf_detail_attendance).performClick();
        // After recording, the availability line reads the attended string and the sheet tagged
        // attendance switches to its success title. The attendance button is then hidden, so
        // attendance cannot be recorded again from this screen.
        waitUntil(() -> detail.getString(R.string.mf_event_attended).equals(text(detail, R.id.mf_detail_availability)));
        MFBottomSheetFragment sheet = (MFBottomSheetFragment) detail.getSupportFragmentManager().findFragmentByTag("attendance");
        assertEquals(detail.getString(R.string.mf_schedule_record_attendance_title_after_success),
                ((TextView) sheet.getView().findViewById(R.id.popup_title)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.mf_detail_attendance).getVisibility());

        // A second sheet for the same event reports that attendance is already recorded rather
        // than recording it again.
        assertEquals("Your attendance at this class is already recorded.", sheetMessage(detail, "ev-spin", true));
        //a sheet closed before its answer, and one shown again without its caller (as after a rotation)
        MFBottomSheetFragment closed = new MFBottomSheetFragment();
        closed.eventId = "ev-spin";
        boolean[] answered = new boolean[1];
        closed.setCallback(success -> answered[0] = true, 0);
        closed.show(detail.getSupportFragmentManager(), "closed");
        // executePendingTransactions applies the show at once, so the sheet's view exists before
        // its close button is clicked; the second call applies the dismissal.
        detail.getSupportFragmentManager().executePendingTransactions();
        closed.getView().findViewById(R.id.close_button).performClick();
        detail.getSupportFragmentManager().executePendingTransactions();
        // Closing the sheet before its answer arrives still calls the callback.
        waitUntil(() -> answered[0]);
        // With the server stopped, a sheet shown without a callback still shows a message: the
        // unknown-error description.
        server.stop();
        assertEquals(detail.getString(R.string.bl_api_unknown_error_description), sheetMessage(detail, "ev-spin", false));
    }

    /** The detail's server-described button, once shown with this title. */
    private static Button serverButton(MFActivityScheduleDetail detail, String title) {
        ViewGroup buttons = detail.findViewById(R.id.mf_detail_buttons);
        // Waits for the fourth child and its expected title together, because the same slot
        // changes label, for example from Choose a spot to Book spot A2 once a spot is picked.
        waitUntil(() -> buttons.getChildCount() == 4 && title.equals(((Button) buttons.getChildAt(3)).getText().toString()));
        return (Button) buttons.getChildAt(3);
    }

    /** Opens the class's payment page, follows its link with this text and hands the page's result back. */
    private void pay(MFActivityScheduleDetail detail, String link) throws Exception {
        // The payment page's HTML is fetched from the path the web view loaded, and the link is
        // found by its visible text. Handing the resolved link to the web view client is how the
        // test follows it, and the page must finish on it.
        serverButton(detail, "Pay and book").performClick();
        ActivityWebView page = startNext(ActivityWebView.class);
        WebView view = page.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        URL address = new URL(shadowOf(view).getLastLoadedUrl());
        // The pattern needs the link text right after the href's closing quote and angle bracket;
        // for example, href="done">Pay now< matches link Pay now. The link text is inserted as
        // regex, so it must contain no regex metacharacters.
        Matcher href = Pattern.compile("href=\"([^\"]+)\">" + link + "<").matcher(get(address.getPath()));
        assertTrue(href.find());
        // new URL(address, href) resolves a relative href against the page's own address.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new URL(address, href.group(1)).toString());
        assertTrue(page.isFinishing());
        // Robolectric does not deliver activity results by itself, so the finished page's result
        // code and intent are passed to the detail screen by hand.
        shadowOf(detail).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void paidClassIsBookedByItsPaymentAndACancelledPaymentBooksNothing() throws Exception {
        // Pilates is on day 2. A cancelled payment leaves attendees at 0, and a completed one
        // books the member, leaving the server at 9 available.
        MFActivityScheduleDetail detail = openClass("Pilates", 2);
        pay(detail, "Cancel");
        dialogSays("Payment not made");
        assertEquals(0, event("ev-pilates").getInt("attendees"));

        pay(detail, "Pay now");
        dialogSays("Payment received");
        waitUntil(() -> "Booked".equals(text(detail, R.id.mf_detail_status)));
        assertEquals(9, event("ev-pilates").getInt("available"));
    }

    @Test
    public void spotClassBooksThePickedSpotWhichIsThenTaken() throws Exception {
        MFActivityScheduleDetail detail = openClass("Spot Cycle");
        serverButton(detail, "Choose a spot").performClick();
        SpotBookingActivity picker = startNext(SpotBookingActivity.class);
        // The picker's fragment view is a RadioGroup of four spots. Clicking the second one
        // finishes the picker, and its result, passed back to the detail screen, relabels the
        // server button to Book spot A2.
        RadioGroup spots = (RadioGroup) picker.getSupportFragmentManager().findFragmentByTag("flutter_fragment").getView();
        waitUntil(() -> spots.getChildCount() == 4);
        spots.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(detail).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        serverButton(detail, "Book spot A2").performClick();
        dialogSays("Booked");
        assertEquals("Booked", text(detail, R.id.mf_detail_status));
        // Only the second spot is taken after booking, which matches the clicked child at index 1.
        assertEquals(List.of(false, true, false, false), taken(new JSONObject(get("/sl/events/ev-cycle/spots"))));
    }

    private static List<Boolean> taken(JSONObject spots) throws Exception {
        List<Boolean> taken = new ArrayList<>();
        // Reads the taken flag of the first four spots in row 0 of the matrix; a row with fewer
        // than four entries throws a JSONException.
        for (int i = 0; i < 4; i++) taken.add(spots.getJSONArray("matrix").getJSONArray(0).getJSONObject(i).getBoolean("taken"));
        return taken;
    }

    /**
     * Collects the text of direct TextView children and skips every other view; the tests use it
     * on the flash message view.
     */
    static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
