/*
 * Robolectric tests for member conversations: the home badge's unread total, the conversation list
 * with and without the server, a per-conversation notification switch, the day heading of a
 * message, and how message parts render with an image that opens a shareable preview. The private
 * helpers build on one another. openHome makes Hilltop the default club, saves member m-1001, runs
 * the splash screen and returns the MainActivity it starts. openConversations waits for the badge
 * to read 2 before tapping the menu action, and openMessages then taps a list row by its name. The
 * tests depend on the server, waitUntil and startNext that AppTestCase provides.
 */
package com.albelix.personalComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.AppTestCase;
import com.albelix.config.Club;
import com.albelix.home.MainActivity;
import com.albelix.modal.AppUser;
import com.albelix.splash.SplashActivity;
import com.albelix.tdcleisure.R;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.PCConversation;
import com.albelix.utils.TimeAgo;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationsTest extends AppTestCase {

    /** Member m-1001 signed in at Hilltop, whose home screen licenses personal communication. */
    private MainActivity openHome() throws Exception {
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", 102).put("name", "Hilltop Fitness Club").put("accountId", "502")));
        AppUser user = new AppUser();
        user.setAccountId("502");
        user.setProviderId("mf-502");
        user.setMemberId("m-1001");
        user.save();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return startNext(MainActivity.class);
    }

    private ConversationsListActivity openConversations() throws Exception {
        MainActivity main = openHome();
        // Waiting for the badge to read 2 makes sure the home screen has loaded the member's
        // unread count before the menu action is tapped.
        waitUntil(() -> main.findViewById(R.id.message_badge) != null && "2".contentEquals(((TextView) main.findViewById(R.id.message_badge)).getText()));
        shadowOf(main).clickMenuItem(R.id.conversation_action_button);
        return startNext(ConversationsListActivity.class);
    }

    /**
     * Reads the text of the given view id from each row the RecyclerView has laid out, in child
     * order; rows without a view are left out, so the result can be shorter than the adapter's
     * item count.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private MessageListActivity openMessages(String name) throws Exception {
        RecyclerView list = openConversations().findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 2);
        // indexOf gives the row position of the name; an unknown name yields -1, for which
        // getChildAt returns null, so the test fails here.
        list.getChildAt(texts(list, R.id.mf_conversation_list_item_name).indexOf(name)).performClick();
        return startNext(MessageListActivity.class);
    }

    @Test
    public void homeBadgeShowsTheUnreadCountOfTheMembersConversations() throws Exception {
        MainActivity main = openHome();
        // The provider's total must reach 2 first; the badge check after it confirms that this
        // total reached the screen.
        waitUntil(() -> AppSyncConversationMessageProvider.getInstance().lastUpdatedTotalUnreadCount == 2);
        waitUntil(() -> main.findViewById(R.id.message_badge) != null && "2".contentEquals(((TextView) main.findViewById(R.id.message_badge)).getText()));
    }

    @Test
    public void listThatCannotReachTheServerKeepsTheCachedConversationsAndSaysSo() throws Exception {
        MainActivity main = openHome();
        waitUntil(() -> main.findViewById(R.id.message_badge) != null && "2".contentEquals(((TextView) main.findViewById(R.id.message_badge)).getText()));
        // Stopping the server only after the badge has loaded means the list can show only what is
        // already stored locally.
        server.stop();
        shadowOf(main).clickMenuItem(R.id.conversation_action_button);
        RecyclerView list = startNext(ConversationsListActivity.class).findViewById(R.id.recycler_view);
        waitUntil(() -> main.getString(R.string.conversation_list_no_internet_title).equals(ShadowToast.getTextOfLatestToast()));
        // One cached row is expected here, against the two rows the online list shows.
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void listCreatesTheMissingConversationsAndShowsTheServersWithoutDeletedOnes() throws Exception {
        RecyclerView list = openConversations().findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 2);
        // Names and unread counts are compared row by row in display order.
        assertEquals(List.of("Hilltop Team", "Coach Sam"), texts(list, R.id.mf_conversation_list_item_name));
        assertEquals(List.of("2", "1"), texts(list, R.id.mf_conversation_list_item_unread_count));
        // The deleted conversation must also be gone from the local Realm, not only from the list.
        assertEquals(0, Realm.getDefaultInstance().where(PCConversation.class).equalTo("conversationId", "old-offers-m-1001").findAll().size());
    }

    @Test
    public void switchedOffNotificationsStayOffOnTheServer() throws Exception {
        MessageListActivity messages = openMessages("Coach Sam");
        shadowOf(messages).clickMenuItem(R.id.conversation_info);
        // The info screen is started for a result, so its intent is taken from that queue and the
        // activity is built by hand from it.
        Intent next = shadowOf(messages).getNextStartedActivityForResult().intent;
        ConversationInfoActivity info = Robolectric.buildActivity(ConversationInfoActivity.class, next).setup().get();
        Switch notifications = info.findViewById(R.id.notificationSwitch);
        assertTrue(notifications.isChecked());
        notifications.setChecked(false);
        // The unchecked switch must first be saved to the local conversation record.
        waitUntil(() -> !Realm.getDefaultInstance().where(PCConversation.class).equalTo("conversationId", "hilltop-coach-m-1001").findFirst().realmGet$notificationStatus());

        // With the local records cleared and the subscription restarted, the conversation can only
        // come back from what the server returns, so a false status here shows the change was
        // stored there.
        Realm.clearStandInStore();
        AppSyncConversationMessageProvider.getInstance().restartSubscription();
        waitUntil(() -> Realm.getDefaultInstance().where(PCConversation.class).equalTo("conversationId", "hilltop-coach-m-1001").findFirst() != null);
        assertFalse(Realm.getDefaultInstance().where(PCConversation.class).equalTo("conversationId", "hilltop-coach-m-1001").findFirst().realmGet$notificationStatus());

        //switched on while the server cannot be reached: the switch goes back off
        server.stop();
        notifications.setChecked(true);
        // The toast marks the failed request; only after it is the switch expected to be back off.
        waitUntil(() -> info.getString(R.string.Service_unreachable).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(notifications.isChecked());
    }

    @Test
    public void aMessageFromLateYesterdayIsHeadedYesterday() {
        // Integer division drops the part of the current UTC day; for example 129,600,000 ms /
        // 86,400,000 = 1, times 86,400,000 gives 86,400,000, and one minute before that falls on
        // the previous UTC day.
        long todayUtc = new Date().getTime() / 86_400_000L * 86_400_000L;
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.yesterday), TimeAgo.getTimeSectionAgo(new Date(todayUtc - 60_000)));
    }

    @Test
    public void messagesShowTheirPartsAndAnImageOpensItsPreviewToShare() throws Exception {
        MessageListActivity messages = openMessages("Hilltop Team");
        RecyclerView list = messages.findViewById(R.id.recycler_view);
        // The adapter holds two messages but only the first may be laid out, so the second is
        // bound into a fresh holder of view type 0 to read its content.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        ViewGroup first = list.getChildAt(0).findViewById(R.id.mf_message_list_item_contentArea);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        ViewGroup second = holder.itemView.findViewById(R.id.mf_message_list_item_contentArea);
        // The first message renders its parts as children in order, with the title first and the
        // link text last; the second shows the unsupported-parts text instead.
        assertEquals("Welcome to Hilltop", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("Our new studio opens on Monday.", ((TextView) first.getChildAt(1)).getText().toString());
        assertEquals("See the timetable", ((TextView) first.getChildAt(first.getChildCount() - 1)).getText().toString());
        assertEquals(messages.getString(R.string.un_supported_mesage_parts_text), ((TextView) second.getChildAt(0)).getText().toString());

        // The last ImageView among the first message's parts is taken; if there is none, image
        // stays null and the click below fails.
        View image = null;
        for (int i = 0; i < first.getChildCount(); i++) {
            if (first.getChildAt(i) instanceof android.widget.ImageView) image = first.getChildAt(i);
        }
        image.performClick();
        ImagePreviewActivity preview = startNext(ImagePreviewActivity.class);
        // The preview receives the image URL resolved against the test server, together with the
        // conversation id.
        assertEquals(server.url() + "/pages/studio.jpg", preview.getIntent().getStringExtra(ImagePreviewActivity.PARCEL_IMAGE_URL));
        assertEquals("hilltop-team-m-1001", preview.getIntent().getStringExtra(ImagePreviewActivity.PARCEL_IMAGE_CONVERSATION_ID));
        preview.findViewById(R.id.msg_img_view_share_button).performClick();
        // The share button starts an intent that wraps the ACTION_SEND intent in EXTRA_INTENT, and
        // that send intent streams the same URL.
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(server.url() + "/pages/studio.jpg", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
