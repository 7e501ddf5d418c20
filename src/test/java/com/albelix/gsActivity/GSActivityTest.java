/*
 * Robolectric tests that drive the court-booking tabs and slot picker through their screens
 * against the server at server.url(). Each test opens the tabs from the home screen's "Book a
 * Court" tile, then steps from screen to screen with startNext. Where a screen finishes with a
 * result, returnResult hands that result to the tabs activity. The test then checks what the app
 * shows, and it also reads the server's own availability and booking answers, so a booking or
 * cancel must really change the slot's spaces. Signing in is done either through the login screen
 * or by saving an AppUser straight to the store, which the app then reads as the signed-in member.
 */
package com.albelix.gsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albelix.AppTestCase;
import com.albelix.clubsearch.Home;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.gsActivity.api.GSModuleTypeApi;
import com.albelix.gsActivity.responseAdapter.GSActivityResponse;
import com.albelix.gsActivity.serializer.AvailabilitySerializer;
import com.albelix.gsActivity.views.GSMulitDaySlotPickerView;
import com.albelix.modal.AppUser;
import com.albelix.module.GSActivityModule;
import com.albelix.module.Module;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class GSActivityTest extends AppTestCase {

    /**
     * Loading is asynchronous, so the tabs are only returned once the Discover list holds its two
     * activities; tests that count rows can rely on that.
     */
    private TabActivity openTabs() throws Exception {
        Home.tap(Home.open(101, "Riverside Leisure Centre", "501"), "Book a Court");
        TabActivity tabs = startNext(TabActivity.class);
        waitUntil(() -> list(tabs, ActivityListViewFragment.class).getCount() == 2);
        return tabs;
    }

    /**
     * The fragment's class must match exactly, not a subclass, and its view must already exist. If
     * no fragment qualifies the lookup fails with an AssertionError naming the type rather than
     * returning null.
     */
    private static ListView list(TabActivity tabs, Class<? extends Fragment> type) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type && f.getView() != null) return f.getView().findViewById(R.id.activity_list);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The messages the tab's page shows. */
    private static java.util.List<View> messages(TabActivity tabs, Class<? extends Fragment> type) {
        // Flash messages are siblings of the list inside its parent, so only that parent's direct
        // children are scanned; a message nested deeper is not counted.
        ViewGroup container = (ViewGroup) list(tabs, type).getParent();
        java.util.List<View> messages = new java.util.ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof com.albelix.utils.FlashMessage) messages.add(container.getChildAt(i));
        }
        return messages;
    }

    private static String row(ListView list, int position) {
        // The cast holds only while the adapter's items are strings such as "Tennis, Riverside".
        return (String) list.getAdapter().getItem(position);
    }

    private static void showTab(TabActivity tabs, int index) {
        // The sliding tab layout's first child is the strip holding one view per tab, so index 2
        // clicks the third tab, My bookings.
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.sliding_tabs)).getChildAt(0);
        strip.getChildAt(index).performClick();
    }

    /**
     * Saving this user is what the app takes as being signed in; no login screen or request is
     * involved.
     */
    private static void signIn() {
        AppUser user = new AppUser();
        user.setProviderType(AppUser.APP_USER_PROVIDER_TYPE_GS);
        user.setProviderId("7001");
        user.setUserName("alex@example.com");
        user.setPassword("secret1");
        user.save();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private SlotPickerActivity openPicker(TabActivity tabs, int position) {
        ListView discover = list(tabs, ActivityListViewFragment.class);
        // The row's view, position and id are passed as the same number, so position 0 opens the
        // first activity in the list.
        discover.performItemClick(discover.getChildAt(position), position, position);
        SlotPickerActivity picker = startNext(SlotPickerActivity.class);
        // The picker fills its "response" field only when the availability answer arrives, so the
        // test waits until that field is set.
        waitUntil(() -> ReflectionHelpers.getField(picker, "response") != null);
        return picker;
    }

    private static AvailabilitySerializer slots(SlotPickerActivity picker) {
        return ReflectionHelpers.getField(picker, "response");
    }

    /** Taps the first slot of the first day, as a finger does. */
    private static void tapFirstSlot(SlotPickerActivity picker) {
        GSMulitDaySlotPickerView view = picker.findViewById(R.id.slot_picker);
        // The finger lands 5 pixels from the left edge and one and a half slot heights down. With
        // mSlotHeight 40 that is y 60, the point these tests rely on to hit the first slot.
        float y = view.mSlotHeight * 1.5f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // A DOWN and an UP at the same point, 50 ms apart, make a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
    }

    private static void returnResult(TabActivity tabs, Activity from) {
        // Robolectric does not route an activity's result back by itself, so the finished screen's
        // result code and intent are delivered to the tabs by hand, as if started for a result.
        shadowOf(tabs).receiveResult(new Intent(tabs, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private int spaces(String activityId, String slotId) throws Exception {
        // The window runs from one day before now (86400 s) to eight days after it (691200 s = 8 ×
        // 86400), so it covers the slots the picker shows.
        long now = System.currentTimeMillis() / 1000;
        JSONObject doc = new JSONObject(get("/gs/api/activity/availability?activityId=" + activityId + "&fromUTC=" + (now - 86400) + "&toUTC=" + (now + 691200)));
        // Only the first bookable item is searched, so slotId must belong to it; an unknown id
        // fails with an AssertionError.
        org.json.JSONArray slots = doc.getJSONArray("bookableItems").getJSONObject(0).getJSONArray("slots");
        for (int i = 0; i < slots.length(); i++) {
            if (slots.getJSONObject(i).getString("id").equals(slotId)) return slots.getJSONObject(i).getInt("spaces");
        }
        throw new AssertionError("no slot " + slotId);
    }

    @Test
    public void activityTileOpensTabsWithTheClubAndDiscoverListsActivitiesBySite() throws Exception {
        TabActivity tabs = openTabs();
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // The strip holds three tabs, and the third is the bookings tab.
        assertEquals(3, strip.getChildCount());
        assertTrue(((TextView) strip.getChildAt(2)).getText().toString().contains("My bookings"));
        TabFragment tabFragment = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) if (f instanceof TabFragment) tabFragment = (TabFragment) f;
        assertEquals(101, tabFragment.getClubId());
        ListView discover = list(tabs, ActivityListViewFragment.class);
        assertEquals("Tennis, Riverside", row(discover, 0));
        assertEquals("Squash, Riverside", row(discover, 1));
    }

    @Test
    public void aTabOfAKindTheAppDoesNotKnowOpensAsDiscover() throws Exception {
        Home.tap(Home.open(101, "Riverside Leisure Centre", "501"), "Book a Court");
        Intent next = nextStarted();
        GSActivityModule module = Parcels.unwrap(next.getParcelableExtra(Module.PARCEL_KEY));
        // An extra tab kind is added to the module the home screen passed, and the module is
        // wrapped back in. The activity is then built from this edited intent instead of being
        // started through the app.
        module.getActivityTabs().add("CALENDAR");
        next.putExtra(Module.PARCEL_KEY, Parcels.wrap(GSActivityModule.class, module));
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, next).setup().get();
        // Four tabs means the unknown kind was given a tab of its own rather than dropped.
        assertEquals(4, ((ViewGroup) ((ViewGroup) tabs.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildCount());
    }

    @Test
    public void theListAdapterReadsTheListWithoutAModuleAndAnAnswerWithoutDataOrAnHttpErrorIsReportedOnce() throws Exception {
        // The response is built with no module at all; readIO and getModal(null) must still turn
        // the list answer into its two activities.
        GSActivityResponse parsed = new GSActivityResponse(null, null);
        parsed.readIO(new JSONObject(get("/gs/api/activity/list")));
        assertEquals(2, ((GSActivityResponse.GSActivityList) parsed.getModal(null)).activities.size());

        for (String path : new String[]{"/gs/api/activity/list", "/gs/api/no-such-answer"}) { // no data; an HTTP error
            // Atomic holders are used because the listener runs on the request's own thread, not
            // the test thread.
            java.util.concurrent.atomic.AtomicInteger errors = new java.util.concurrent.atomic.AtomicInteger();
            java.util.concurrent.atomic.AtomicReference<Thread> worker = new java.util.concurrent.atomic.AtomicReference<>();
            new GSModuleTypeApi(server.url() + path, new BaseApiClient.Listener<Object>() {
                public void onSuccessResponse(BaseApiClient client, Object info) {
                }

                public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                    errors.incrementAndGet();
                    worker.set(Thread.currentThread());
                }
            }).fire();
            // the request's thread goes back to its pool's wait once it has told the listener all it will
            waitUntil(() -> worker.get() != null && worker.get().getState() == Thread.State.TIMED_WAITING);
            // The path is the assertion message, so a failure names which of the two answers was
            // reported the wrong number of times.
            assertEquals(path, 1, errors.get());
        }
    }

    @Test
    public void aSignedOutTapOnASlotOpensSignInThenTheSlotIsBookedAndAFullSlotCannotBeBooked() throws Exception {
        TabActivity tabs = openTabs();
        SlotPickerActivity picker = openPicker(tabs, 0);
        // Eight sections, one per day, are the first batch the picker loads.
        assertEquals(8, slots(picker).sections.size());
        GSMulitDaySlotPickerView cells = picker.findViewById(R.id.slot_picker);
        Canvas canvas = new Canvas(Bitmap.createBitmap(cells.getWidth(), cells.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing onto a Robolectric canvas records each drawText call, so the cell texts can be
        // read back in drawing order.
        cells.draw(canvas);
        assertEquals("\u00a312.00", shadowOf(canvas).getDrawnTextEvent(2).text); // day, first slot's time, its price
        tapFirstSlot(picker);
        // Signed out, the tap finishes the picker with a result, and handing that result to the
        // tabs makes them open the login screen.
        returnResult(tabs, picker);

        GSLoginActivity login = startNext(GSLoginActivity.class);
        ((EditText) login.findViewById(R.id.gs_login_username)).setText("alex@example.com");
        ((EditText) login.findViewById(R.id.gs_login_password)).setText("secret1");
        login.findViewById(R.id.gs_login_button).performClick();
        waitUntil(login::isFinishing);
        returnResult(tabs, login);

        // After the login result the tabs open the picker again. p is an effectively final copy
        // for the lambda, because picker is reassigned.
        picker = startNext(SlotPickerActivity.class);
        SlotPickerActivity p = picker;
        waitUntil(() -> slots(p) != null);
        // The id is read before tapping, so the server's availability can be checked for this same
        // slot after the booking.
        String slotId = slots(picker).sections.get(0).get(0).getId();
        tapFirstSlot(picker);
        // Signed in, a tap on a free slot finishes the picker so the tabs can carry out the
        // booking.
        assertTrue(picker.isFinishing());
        returnResult(tabs, picker);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && dialogMessage().equals("Court 1 is booked for you."));
        // Zero spaces after this one booking shows that the server recorded it against the slot.
        assertEquals(0, spaces("act-tennis", slotId));

        SlotPickerActivity again = openPicker(tabs, 0);
        tapFirstSlot(again);
        // On the now full slot the tap leaves the picker open. Asking the server directly confirms
        // it refuses with SLOT_FULL.
        assertFalse(again.isFinishing());
        JSONObject refused = new JSONObject(get("/gs/api/activity/book?user=alex@example.com&pw=secret1&activityId=act-tennis&bookableItemId=court-1&slotId=" + slotId));
        assertEquals("SLOT_FULL", refused.getString("errorCode"));
    }

    @Test
    public void slotPickerLoadsTheNextEightDaysWhenScrolledToTheEnd() throws Exception {
        SlotPickerActivity picker = openPicker(openTabs(), 1);
        GSMulitDaySlotPickerView view = picker.findViewById(R.id.slot_picker);
        long t = SystemClock.uptimeMillis();
        // The drag starts at the right edge and moves five view widths to the left, far past the
        // end of the loaded days.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() - 1, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, -5 * view.getWidth(), 50, 0));
        waitUntil(() -> view.didLoadAllRecords);
        // Sixteen sections are the first eight days plus the next eight loaded by the scroll.
        assertEquals(16, slots(picker).sections.size());
    }

    @Test
    public void myBookingsListsABookingAndCancellingItFreesItsSlot() throws Exception {
        signIn();
        long now = System.currentTimeMillis() / 1000;
        // This window starts at now, not a day before, so the first squash slot taken here is one
        // that can still be booked.
        JSONObject availability = new JSONObject(get("/gs/api/activity/availability?activityId=act-squash&fromUTC=" + now + "&toUTC=" + (now + 691200)));
        String slotId = availability.getJSONArray("bookableItems").getJSONObject(0).getJSONArray("slots").getJSONObject(0).getString("id");
        get("/gs/api/activity/book?user=alex@example.com&pw=secret1&activityId=act-squash&bookableItemId=squash-1&slotId=" + slotId);
        // One space left after booking shows the slot started with two; the cancel must bring it
        // back to 2.
        assertEquals(1, spaces("act-squash", slotId));

        TabActivity tabs = openTabs();
        showTab(tabs, 2);
        ListView bookings = list(tabs, MyBookingsListFragment.class);
        // The row's view must also be laid out, because the cancel button is found on the list's
        // first child.
        waitUntil(() -> bookings.getCount() == 1 && bookings.getChildCount() == 1);
        bookings.getChildAt(0).findViewById(R.id.cancel_button).performClick();
        waitUntil(() -> bookings.getCount() == 0);
        assertEquals(2, spaces("act-squash", slotId));
    }

    @Test
    public void signedOutTheTabsShowOneMessageEachThenALongTapMarksAFavouriteThatTheFavouritesTabShows() throws Exception {
        TabActivity tabs = openTabs();
        showTab(tabs, 1);
        // The view is kept so the check below can tell whether coming back to the tab replaced the
        // message.
        waitUntil(() -> messages(tabs, FavouritesListFragment.class).size() == 1);
        View first = messages(tabs, FavouritesListFragment.class).get(0);
        showTab(tabs, 2);
        waitUntil(() -> messages(tabs, MyBookingsListFragment.class).size() == 1);
        showTab(tabs, 1);
        // Returning to Favourites puts up a new message instead of keeping the old view. The
        // counts below show it replaces that view rather than adding a second one.
        waitUntil(() -> !messages(tabs, FavouritesListFragment.class).contains(first));
        assertEquals(1, messages(tabs, FavouritesListFragment.class).size());
        assertEquals(1, messages(tabs, MyBookingsListFragment.class).size());
        ViewGroup bookingsMessage = (ViewGroup) messages(tabs, MyBookingsListFragment.class).get(0);
        assertEquals("Sign in", ((TextView) bookingsMessage.getChildAt(0)).getText().toString());
        assertEquals("Sign in to see your bookings.", ((TextView) bookingsMessage.getChildAt(1)).getText().toString());

        signIn();
        showTab(tabs, 0);
        ListView discover = list(tabs, ActivityListViewFragment.class);
        // The long-click listener is called directly on position 1, the Squash row, because a long
        // press is not simulated here.
        discover.getOnItemLongClickListener().onItemLongClick(discover, discover.getChildAt(1), 1, 1);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Squash is now one of your favourites.", dialogMessage());
        showTab(tabs, 1);
        ListView favourites = list(tabs, FavouritesListFragment.class);
        waitUntil(() -> favourites.getCount() == 1);
        assertEquals("Squash, Riverside", row(favourites, 0));
        // Once a favourite is listed, the signed-out message is gone from the tab.
        assertTrue(messages(tabs, FavouritesListFragment.class).isEmpty());
    }
}
