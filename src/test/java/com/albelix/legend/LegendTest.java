/*
 * Runs the Legend booking features end to end against the test server: the class timetable and its
 * filters, sign-in by form, by web token and from a licence check, booking and cancelling classes,
 * activity slots and member strikes. The helpers act as a user would. tapRow sends real touch
 * events, openSlotsOfTomorrow walks from the activities list to the slot picker, and signIn posts
 * to the token endpoint and saves the user itself, skipping the login screen. Most tests start
 * from openTimetable, which also keeps the home activity in the home field for later action-bar
 * checks.
 */
package com.albelix.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.albelix.AppTestCase;
import com.albelix.clubsearch.Home;
import com.albelix.config.Config;
import com.albelix.home.MainActivity;
import com.albelix.legend.adapter.LegendClassListAdapter;
import com.albelix.modal.AppUser;
import com.albelix.tdcleisure.R;
import com.albelix.utils.LicenceCheckManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LegendTest extends AppTestCase {

    /**
     * The timetable screen exposes its adapter as a field; other screens, such as My Bookings, are
     * read through their recycler_view. Both give a LegendClassListAdapter.
     */
    private static LegendClassListAdapter adapter(Activity screen) {
        return screen instanceof LegendActivityScheduleList ? ((LegendActivityScheduleList) screen).adapter
                : (LegendClassListAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter();
    }

    /**
     * Set by openTimetable; only the first test reads it, to check the home screen's up button.
     */
    private MainActivity home;

    /**
     * Opens the gym classes tile for club 101 and waits until both classes of the timetable have
     * loaded.
     */
    private LegendActivityScheduleList openTimetable() throws Exception {
        Home.tap(home = Home.open(101, "Riverside Leisure Centre", "501"), "Gym Classes");
        LegendActivityScheduleList list = startNext(LegendActivityScheduleList.class);
        waitUntil(() -> adapter(list).getItemCount() == 2);
        return list;
    }

    /** Taps the row with this title, as a finger does, and returns the class screen it opens. */
    private static LegendActivityScheduleDetails tapRow(Activity screen, String title) {
        // The first row whose title matches is taken, found by a linear scan of the adapter.
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        int position = 0;
        while (!title.equals(adapter(screen).getItem(position).getTitle())) position++;
        final int p = position;
        waitUntil(() -> rows.findViewHolderForAdapterPosition(p) != null);
        View row = rows.findViewHolderForAdapterPosition(p).itemView;
        // The touch lands 5 px inside the row's top-left corner. getLeft and getTop are relative
        // to the RecyclerView, which is the view the events go to, so its own touch handling
        // delivers the click, unlike performClick on the row.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down at the same point, which reads as a tap and not a long press
        // or drag.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return startNext(LegendActivityScheduleDetails.class);
    }

    /**
     * Posts the credentials as JSON to /legend/token, builds an AppUser from the returned token
     * JSON, stores its access token under provider "2801" and saves it. Screens opened afterwards
     * then treat the member as signed in.
     */
    private void signIn(String username, String password) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/legend/token").openConnection();
        // setDoOutput with the default GET makes HttpURLConnection send the body as a POST.
        http.setDoOutput(true);
        http.getOutputStream().write(new JSONObject().put("username", username).put("password", password).toString().getBytes());
        JSONObject token = new JSONObject(new String(http.getInputStream().readAllBytes()));
        AppUser user = new AppUser();
        user.readFromLegendApi(token);
        user.setToken(token.getString("accessToken"));
        user.setProviderId("2801");
        user.save();
    }

    /**
     * Depth-first search in child order; returns the first Button found, or null when the group
     * holds none.
     */
    private static Button findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) return (Button) child;
            if (child instanceof ViewGroup && findButton((ViewGroup) child) != null) return findButton((ViewGroup) child);
        }
        return null;
    }

    /**
     * android.R.id.message is the message text of a platform-style alert dialog; the latest dialog
     * is the one shown last.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorThenSignInRunsTheWholeChain() throws Exception {
        LegendActivityScheduleList list = openTimetable();
        shadowOf(list).clickMenuItem(R.id.login);
        LegendLoginActivity login = startNext(LegendLoginActivity.class);
        // The password field is taken as the second child of the username field's parent, so this
        // depends on that layout order.
        EditText password = (EditText) ((ViewGroup) login.getUserNameView().getParent()).getChildAt(1);
        login.getUserNameView().setText("sam@example.com");
        password.setText("wrong");
        login.findViewById(R.id.login).performClick();
        // The wrong password makes the server return an error, and the login screen shows that
        // message in a dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The e-mail address or password is not correct.", dialogMessage());

        password.setText("legend123");
        login.findViewById(R.id.login).performClick();
        // A good password ends the login screen with RESULT_OK after saving the member id, the MF
        // user id and the Config sync flag.
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        AppUser user = AppUser.getUserByProviderId("2801");
        assertEquals("LG-2001", user.getMemberId());
        assertNotNull(user.getMfUserId());
        assertTrue(Config.getInstance().isGSSyncUserId());
        // Robolectric does not return results by itself, so the list is handed the login result
        // here, and it then reloads the timetable.
        shadowOf(list).receiveResult(new Intent(list, LegendLoginActivity.class), Activity.RESULT_OK, new Intent());
        waitUntil(() -> adapter(list).getItemCount() == 2);

        // Home starts without an up arrow. After home is pressed on the list and home is paused
        // and resumed, the arrow is shown.
        assertEquals(0, home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(list).clickMenuItem(android.R.id.home);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertTrue((home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void theWebSignInsResultRunsTheSameChain() throws Exception {
        LegendActivityScheduleList list = openTimetable();
        shadowOf(list).clickMenuItem(R.id.login);
        LegendLoginActivity login = startNext(LegendLoginActivity.class);
        // The payload is base64url JSON without padding, placed as the middle of three
        // dot-separated parts in the AuthToken.
        String payload = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(
                new JSONObject().put("username", "sam@example.com").put("ContactIdentifier", "LG-2001").toString().getBytes());
        // Calls onActivityResult directly with the web-login request code and the AuthToken and
        // Code extras, as the web sign-in would return them.
        login.onActivityResult(LegendAzureLoginActivity.LOGIN_AZURE__REQUEST_FLAG, Activity.RESULT_OK, new Intent().putExtra("AuthToken", "e30." + payload + ".sig").putExtra("Code", "oauth-code"));
        waitUntil(login::isFinishing);
        AppUser user = AppUser.getUserByProviderId("2801");
        assertEquals("LG-2001", user.getMemberId());
        assertNotNull(user.getMfUserId());
    }

    @Test
    public void backFromALicenceCheckSignInAnswersFalse() {
        // A one-slot array lets the lambda store the value; it stays null if nothing is emitted.
        Boolean[] answer = new Boolean[1];
        Config.getInstance().loggedInSuccessfully.subscribe(granted -> answer[0] = granted);
        com.albelix.module.LegendModule module = new com.albelix.module.LegendModule();
        // The licence-check flag marks this sign-in as started by a licence check, and a back
        // press on that screen emits false on loggedInSuccessfully.
        Intent intent = new Intent().putExtra("Module_PARCEL_KEY", org.parceler.Parcels.wrap(com.albelix.module.LegendModule.class, module))
                .putExtra(LicenceCheckManager.LICENCE_CHECK_ACTION, true);
        LegendLoginActivity login = Robolectric.buildActivity(LegendLoginActivity.class, intent.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), LegendLoginActivity.class)).setup().get();
        login.onBackPressed();
        assertEquals(Boolean.FALSE, answer[0]);
    }

    @Test
    public void dayTabsSearchAndAvailableOnlyFilterTheTimetable() throws Exception {
        LegendActivityScheduleList list = openTimetable();
        // The toggle keeps only classes with places, leaving Spin Express; the second click shows
        // both again.
        list.findViewById(R.id.floating_action_button_toggle).performClick();
        assertEquals(1, adapter(list).getItemCount());
        assertEquals("Spin Express", adapter(list).getItem(0).getTitle());
        list.findViewById(R.id.floating_action_button_toggle).performClick();

        // A MenuBuilder filled by onCreateOptionsMenu gives a real SearchView to type into.
        // Submitting "pool" leaves only Aqua Fit, and an empty query restores the list.
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        ((androidx.appcompat.widget.SearchView) menu.findItem(R.id.search).getActionView()).setQuery("pool", true);
        assertEquals("Aqua Fit", adapter(list).getItem(0).getTitle());
        assertEquals(1, adapter(list).getItemCount());
        ((androidx.appcompat.widget.SearchView) menu.findItem(R.id.search).getActionView()).setQuery("", true);

        // Choosing the second day cell reloads the timetable, which then holds Yoga Flow alone.
        list.onClickCell(1);
        waitUntil(() -> adapter(list).getItemCount() == 1 && "Yoga Flow".equals(adapter(list).getItem(0).getTitle()));
    }

    @Test
    public void aBookedClassShowsInMyBookingsAndCancellingFreesThePlace() throws Exception {
        // Signed out, My Bookings shows a flash message whose button opens the login screen.
        Home.tap(Home.open(101, "Riverside Leisure Centre", "501"), "My Gym Bookings");
        MyBookingsListViewActivity signedOut = startNext(MyBookingsListViewActivity.class);
        ViewGroup message = signedOut.findViewById(R.id.flash_message);
        findButton(message).performClick();
        LegendLoginActivity login = startNext(LegendLoginActivity.class);
        login.getUserNameView().setText("sam@example.com");
        ((EditText) ((ViewGroup) login.getUserNameView().getParent()).getChildAt(1)).setText("legend123");
        login.findViewById(R.id.login).performClick();
        waitUntil(login::isFinishing);
        // The result is handed over by hand, as with the timetable, so the bookings screen reloads
        // for the member.
        shadowOf(signedOut).receiveResult(new Intent(signedOut, LegendLoginActivity.class), Activity.RESULT_OK, new Intent());
        // Waits at most 10 s of real time, idling the main looper, until the flash text becomes
        // the empty-bookings message. It then idles one more second of looper time before checking
        // that the message is visible.
        long end = System.currentTimeMillis() + 10_000;
        while (!signedOut.getString(R.string.legend_my_bookings_empty).contentEquals(((TextView) message.getChildAt(0)).getText())
                && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, message.getVisibility());

        LegendActivityScheduleList list = openTimetable();
        // After booking, the button text switches from book to cancel.
        LegendActivityScheduleDetails detail = tapRow(list, "Spin Express");
        Button book = findButton((ViewGroup) detail.findViewById(android.R.id.content));
        assertEquals(detail.getString(R.string.legend_book_class), book.getText().toString());
        book.performClick();
        waitUntil(() -> book.getText().toString().equals(detail.getString(R.string.legend_cancel_booking)));
        // Returning OK to the list makes it reload; Spin Express is then booked with 11 places
        // left.
        shadowOf(list).receiveResult(new Intent(list, LegendActivityScheduleDetails.class), Activity.RESULT_OK, null);
        waitUntil(() -> adapter(list).getItem(0) != null && adapter(list).getItem(0).isBooked());
        assertEquals(11, adapter(list).getItem(0).getSpacesAvailable());

        // My Bookings now lists the one booked class. Cancelling it from its detail screen changes
        // the button text, and after the result the list is empty and the flash message shows.
        Home.tap(Home.open(101, "Riverside Leisure Centre", "501"), "My Gym Bookings");
        MyBookingsListViewActivity bookings = startNext(MyBookingsListViewActivity.class);
        waitUntil(() -> adapter(bookings).getItemCount() == 1);
        LegendActivityScheduleDetails booked = tapRow(bookings, "Spin Express");
        findButton((ViewGroup) booked.findViewById(android.R.id.content)).performClick();
        waitUntil(() -> !booked.getString(R.string.legend_cancel_booking).contentEquals(
                findButton((ViewGroup) booked.findViewById(android.R.id.content)).getText()));
        shadowOf(bookings).receiveResult(new Intent(bookings, LegendActivityScheduleDetails.class), Activity.RESULT_OK, null);
        waitUntil(() -> adapter(bookings).getItemCount() == 0);
        assertEquals(View.VISIBLE, bookings.findViewById(R.id.flash_message).getVisibility());
    }

    @Test
    public void aFullClassCannotBeBooked() throws Exception {
        // Aqua Fit is full for this member, so its detail screen shows the book button disabled.
        signIn("alex@example.com", "legend456");
        LegendActivityScheduleDetails detail = tapRow(openTimetable(), "Aqua Fit");
        Button book = findButton((ViewGroup) detail.findViewById(android.R.id.content));
        assertFalse(book.isEnabled());
    }

    /** Opens the activities tile, taps the activity in the first group, and shows tomorrow's slots. */
    private static LegendSlotsListFragment openSlotsOfTomorrow(String activity) throws Exception {
        Home.tap(Home.open(101, "Riverside Leisure Centre", "501"), "Activities");
        LegendActivityListActivity list = startNext(LegendActivityListActivity.class);
        // Waits for two groups, then expands group 0 so its children have positions in the flat
        // list.
        waitUntil(() -> list.listAdapter.getGroupCount() == 2);
        list.listView.expandGroup(0);
        int child = 0;
        while (!activity.equals(((com.albelix.legend.modal.LegendScheduleItem) list.listAdapter.getChild(0, child)).getTitle())) child++;
        // getChildView builds the row view, and performItemClick is given the flat position worked
        // out from the packed child position, as a tap would be.
        View row = list.listAdapter.getChildView(0, child, false, null, list.listView);
        list.listView.performItemClick(row, list.listView.getFlatListPosition(
                android.widget.ExpandableListView.getPackedPositionForChild(0, child)), 0);
        LegendSlotPickerActivity picker = startNext(LegendSlotPickerActivity.class);
        // Tab 1 is the second day; the slot list arrives as the picker's first fragment.
        picker.days.getTabAt(1).select();
        LegendSlotsListFragment[] slots = new LegendSlotsListFragment[1];
        // The array carries the fragment out of the lambda. The wait lasts until its adapter
        // exists and holds three slots.
        waitUntil(() -> (slots[0] = (LegendSlotsListFragment) picker.getSupportFragmentManager().getFragments().get(0)).scheduleListAdapter != null
                && slots[0].scheduleListAdapter.getItemCount() == 3);
        return slots[0];
    }

    /**
     * Each slot's item view is itself a TextView; the wait covers slots not yet laid out.
     */
    private static String slotText(LegendSlotsListFragment slots, int position) {
        waitUntil(() -> slots.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) slots.recyclerView.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void activitiesGroupBySiteOrTypeAndTheLocationFilterHidesASite() throws Exception {
        Home.tap(Home.open(101, "Riverside Leisure Centre", "501"), "Activities");
        LegendActivityListActivity list = startNext(LegendActivityListActivity.class);
        waitUntil(() -> list.listAdapter.getGroupCount() == 2);
        // Groups are by site first; tab 1 of section_types regroups them by type.
        assertEquals("Hilltop Annex", ((com.albelix.legend.modal.LegendActivitySection) list.listAdapter.getGroup(0)).getName());
        ((com.google.android.material.tabs.TabLayout) list.findViewById(R.id.section_types)).getTabAt(1).select();
        assertEquals("Racket sports", ((com.albelix.legend.modal.LegendActivitySection) list.listAdapter.getGroup(0)).getName());
        assertEquals(2, list.listAdapter.getChildrenCount(0));

        // Drawer rows 1 and 2 start ticked. Clicking row 2 unticks it and hides that site's
        // activity, leaving only Badminton Court.
        shadowOf(list).clickMenuItem(R.id.location_filter);
        android.widget.ListView drawer = list.findViewById(R.id.left_drawer);
        waitUntil(() -> drawer.getAdapter() != null);
        // Each getDrawable call gives a new instance, but drawables from the same resource share a
        // ConstantState, so comparing states tells ticked from unticked.
        android.graphics.drawable.Drawable.ConstantState ticked = list.getDrawable(android.R.drawable.checkbox_on_background).getConstantState();
        assertEquals(ticked, ((CheckedTextView) drawer.getAdapter().getView(1, null, drawer)).getCheckMarkDrawable().getConstantState());
        assertEquals(ticked, ((CheckedTextView) drawer.getAdapter().getView(2, null, drawer)).getCheckMarkDrawable().getConstantState());
        drawer.performItemClick(null, 2, 2);
        waitUntil(() -> list.listAdapter.getChildrenCount(0) == 1);
        assertEquals(ticked, ((CheckedTextView) drawer.getAdapter().getView(1, null, drawer)).getCheckMarkDrawable().getConstantState());
        assertFalse(ticked.equals(((CheckedTextView) drawer.getAdapter().getView(2, null, drawer)).getCheckMarkDrawable().getConstantState()));
        assertEquals("Badminton Court", ((com.albelix.legend.modal.LegendScheduleItem) list.listAdapter.getChild(0, 0)).getTitle());

        // Clicking row 0 brings the hidden activity back.
        drawer.performItemClick(null, 0, 0);
        waitUntil(() -> list.listAdapter.getChildrenCount(0) == 2);
        // The refresh listener is read by reflection from SwipeRefreshLayout's mListener and
        // called directly. The test then waits until activities is replaced by a new object, which
        // shows the refresh reloaded the data.
        Object shown = list.activities;
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers
                .getField(list.findViewById(R.id.swipe_container), "mListener")).onRefresh();
        waitUntil(() -> list.activities != shown);
        assertEquals(2, list.listAdapter.getGroupCount());
    }

    @Test
    public void aSlotPickedForTomorrowIsBookedAndShowsInMyBookings() throws Exception {
        signIn("sam@example.com", "legend123");
        LegendSlotsListFragment slots = openSlotsOfTomorrow("Squash Court");
        // One space before booking; tapping the slot books it, and the picker swaps in a new
        // fragment that shows the slot as booked.
        assertTrue(slotText(slots, 0).endsWith("1 spaces"));
        slots.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        LegendSlotPickerActivity picker = (LegendSlotPickerActivity) slots.getActivity();
        waitUntil(() -> picker.getSupportFragmentManager().getFragments().get(0) != slots);
        LegendSlotsListFragment reloaded = (LegendSlotsListFragment) picker.getSupportFragmentManager().getFragments().get(0);
        waitUntil(() -> reloaded.scheduleListAdapter != null && reloaded.scheduleListAdapter.getItemCount() == 3);
        assertTrue(slotText(reloaded, 0).endsWith(picker.getString(R.string.legend_status_booked)));

        Home.tap(Home.open(101, "Riverside Leisure Centre", "501"), "My Gym Bookings");
        MyBookingsListViewActivity bookings = startNext(MyBookingsListViewActivity.class);
        waitUntil(() -> adapter(bookings).getItemCount() == 1);
        assertEquals("Squash Court", adapter(bookings).getItem(0).getTitle());
        RecyclerView rows = bookings.findViewById(R.id.recycler_view);
        // The sticky header over row 0 shows the booking's start day in the same format as
        // DateUtils.getLocalTimeDayString.
        assertEquals(com.albelix.utils.DateUtils.getLocalTimeDayString(adapter(bookings).getItem(0).getStartTime()), ((TextView)
                ((com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration) rows.getItemDecorationAt(0)).getHeaderView(rows, 0)).getText().toString());
        LegendActivityScheduleDetails booked = tapRow(bookings, "Squash Court");
        Button cancel = findButton((ViewGroup) booked.findViewById(android.R.id.content));
        cancel.performClick();
        // After cancelling, the first text beside the button ends with one space available again.
        waitUntil(() -> ((TextView) ((ViewGroup) cancel.getParent()).getChildAt(0)).getText().toString()
                .endsWith(booked.getString(R.string.legend_spaces_available, 1)));
    }

    @Test
    public void aBannedMemberSeesTheStrikesSheetInsteadOfABooking() throws Exception {
        // This member is banned, so tapping a slot opens the strikes bottom sheet, tagged
        // "strikes", instead of booking. The sheet lists three strikes, and the slot still shows
        // one space.
        signIn("alex@example.com", "legend456");
        LegendSlotsListFragment slots = openSlotsOfTomorrow("Squash Court");
        slots.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        LegendSlotPickerActivity picker = (LegendSlotPickerActivity) slots.getActivity();
        waitUntil(() -> picker.getSupportFragmentManager().findFragmentByTag("strikes") != null);
        LegendStrikeBottomSheetDialogFragment sheet = (LegendStrikeBottomSheetDialogFragment) picker.getSupportFragmentManager().findFragmentByTag("strikes");
        waitUntil(() -> sheet.getView() != null);
        assertEquals(picker.getString(R.string.legend_active_strikes_Banned), sheet.activeStrikeLabel.getText().toString());
        assertEquals(3, sheet.strikeScrollView.getAdapter().getItemCount());
        assertTrue(slotText(slots, 0).endsWith("1 spaces"));
    }
}
