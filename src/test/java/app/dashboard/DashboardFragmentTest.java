/*
 * Robolectric tests that drive DashboardFragment through a started MainActivity on an empty
 * database. They cover stranger matching, cancelling a search, the third search and its timeout,
 * being matched by another user, search by profile ID, adding a friend, copying the profile ID and
 * the friends badge. Data is seeded with TestSupport.write, which runs the main looper, and
 * results are checked by reading database paths and the next started activity.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.TestSupport;
import app.secret.chat.Activity.ChatActivity;
import app.secret.chat.Activity.MainActivity;
import app.secret.chat.util.ChatPreferences;
import app.secret.talk.R;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    private MainActivity activity;
    private DashboardFragment dash;
    private String me;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startApp();
        dash = activity.dashboard;
        me = activity.userId;
    }

    /**
     * Seeds a whole user record. blocked maps user ids to true, and profileId is what search by ID
     * matches.
     */
    private void user(String id, String profileId, Object blocked) {
        TestSupport.write("users/" + id, Map.of("userid", id, "name", "Ann", "is_active", true,
                "is_chatting", false, "user_profile_id", profileId, "blocked", blocked));
    }

    /**
     * Besides the target and extras, this checks that no second activity was started, so a chat
     * opened twice fails here.
     */
    private void assertChatOpened(Intent next, String chatId) {
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chatId, next.getStringExtra("chat_id"));
        assertEquals("false", next.getStringExtra("friend"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Each pass of the search draws users at random; a change to a user runs another pass. */
    private Intent nudgeUntilChat(String id) {
        // Stops at the first started activity or after 30 writes; null means no match came in that
        // time.
        Intent next;
        for (int i = 0; (next = shadowOf(activity).getNextStartedActivity()) == null && i < 30; i++) {
            TestSupport.write("users/" + id + "/about", "" + i);
        }
        return next;
    }

    /**
     * busy is left out because it is chatting, friend because it is in my friends, and blocker
     * because it has blocked me, so no chat opens until the free user o1 appears. The chat id is
     * my id, an underscore, then the partner's id.
     */
    @Test
    public void chatWithStrangersMatchesOnlyFreeUser() {
        user("busy", "1", Map.of());
        TestSupport.write("users/busy/is_chatting", true);
        user("friend", "2", Map.of());
        TestSupport.write("users/" + me + "/friends/friend", "c");
        user("blocker", "3", Map.of(me, true));
        dash.chatStrangersButton.performClick();
        TestSupport.idle();
        assertNull(nudgeUntilChat("blocker"));
        user("o1", "222222", Map.of());
        assertChatOpened(nudgeUntilChat("o1"), me + "_o1");
        // A match closes the search dialog, marks the partner as chatting and records each user as
        // the other's history.
        assertFalse(dash.searchDialog.isShowing());
        assertEquals(Boolean.TRUE, TestSupport.read("users/o1/is_chatting"));
        assertEquals(me, TestSupport.read("users/o1/history"));
        assertEquals("o1", TestSupport.read("users/" + me + "/history"));
    }

    /**
     * Cancelling right after the click, before the looper runs, undoes the search. No match comes
     * even with a free user present, and is_chatting ends false.
     */
    @Test
    public void searchCancelledBeforeItsWriteEndsMatchesNobody() {
        user("o1", "222222", Map.of());
        dash.chatStrangersButton.performClick();
        dash.searchDialog.cancel();
        assertNull(nudgeUntilChat("o1"));
        assertEquals(Boolean.FALSE, TestSupport.read("users/" + me + "/is_chatting"));
    }

    @Test
    public void everyThirdSearchGoesThroughAdAndEndsWhenNobodyFound() {
        // With count at 3, the click resets it to 0, and the search still starts and sets
        // is_chatting.
        ChatPreferences.putInt(activity, "count", 3);
        dash.chatStrangersButton.performClick();
        TestSupport.idle();
        assertEquals(0, ChatPreferences.getInt(activity, "count"));
        assertTrue(dash.searchDialog.isShowing());
        assertEquals(Boolean.TRUE, TestSupport.read("users/" + me + "/is_chatting"));
        // Advancing ten seconds lets SearchCountDownTimer finish. Its dismiss resets is_chatting
        // and starts no chat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.idle();
        assertFalse(dash.searchDialog.isShowing());
        assertEquals(Boolean.FALSE, TestSupport.read("users/" + me + "/is_chatting"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A current_chat_id with o1 opens nothing while o1 is a friend. Once friends no longer holds
     * o1, the same chat opens, exactly once.
     */
    @Test
    public void beingMatchedOpensChatOnceUnlessPartnerIsFriend() {
        TestSupport.write("users/" + me + "/friends", Map.of("o1", "c1", "f2", "c2"));
        TestSupport.write("users/" + me + "/current_chat_id", "o1_" + me);
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestSupport.write("users/" + me + "/friends", Map.of("f1", "c1", "f2", "c2"));
        assertChatOpened(shadowOf(activity).getNextStartedActivity(), "o1_" + me);
    }

    /**
     * Types the text, presses search and returns the visible error text followed by the visible
     * card texts.
     */
    private List<String> search(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.et_profile_id)).setText(text);
        d.findViewById(R.id.btn_search).performClick();
        TestSupport.idle();
        List<String> out = TestSupport.texts(d.findViewById(R.id.errorText));
        out.addAll(TestSupport.texts(d.findViewById(R.id.userCardView)));
        return out;
    }

    /**
     * Taps the found user's card and returns the message of the alert it raises.
     */
    private String tapCard(Dialog d) {
        d.findViewById(R.id.userCardView).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void searchByIdFindsUserAndAddsFriend() {
        user("o1", "222222", Map.of());
        user("o2", "333333", Map.of(me, true));
        dash.searchIdButton.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        List<String> invalid = List.of("Invalid Profile ID");
        // An empty input, my own profile ID, an unknown ID and a user who has blocked me all give
        // the same error.
        assertEquals(invalid, search(d, ""));
        assertEquals(invalid, search(d, dash.profileId));
        assertEquals(invalid, search(d, "999999"));
        assertEquals(invalid, search(d, "333333"));
        assertEquals(List.of("Ann"), search(d, "222222"));

        // The card reads my blocked list when it is tapped, so blocking after the search still
        // changes the answer.
        TestSupport.write("users/" + me + "/blocked/o1", true);
        assertEquals("You have blocked this person.", tapCard(d));
        TestSupport.write("users/" + me + "/blocked", null);
        assertEquals("Do you want add as friend?", tapCard(d));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Adding a friend writes the same chat id, my id then the friend's, on both sides.
        assertEquals(me + "_o1", TestSupport.read("users/" + me + "/friends/o1"));
        assertEquals(me + "_o1", TestSupport.read("users/o1/friends/" + me));
        assertEquals("Friend added successfully",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A second tap sees the new friend entry.
        assertEquals("You have already added this person as a friend", tapCard(d));
    }

    @Test
    public void copyPutsProfileIdOnClipboard() {
        activity.findViewById(R.id.clipCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TestSupport.read("users/" + me + "/user_profile_id"),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void badgeShowsFriendCountAndOpensTabs() {
        // The badge lives in the action view of the friends menu item.
        View item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.friends).getActionView();
        TextView badge = item.findViewById(R.id.actionbar_notifcation_textview);
        TestSupport.write("users/" + me + "/friends", Map.of("f1", "c1", "f2", "c2"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // Removing all friends hides the badge. A tap on the item then puts MainTabsFragment in
        // contentPanel.
        TestSupport.write("users/" + me + "/friends", null);
        assertEquals(View.GONE, badge.getVisibility());
        item.performClick();
        TestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentPanel) instanceof MainTabsFragment);
    }
}
