/*
 * Opens the friends screen from the options menu and checks its two tabbed pages. Tests seed users
 * and relations with TestSupport.write, open the tabs, find each page fragment among the content
 * fragment's child fragments, and poll until the list rows show the expected names. They also
 * cover tapping a friend to open a chat, unblocking a user, and removing listeners when the tabs
 * are left.
 */
package app.dashboard;

import static app.TestSupport.idle;
import static app.TestSupport.listeners;
import static app.TestSupport.read;
import static app.TestSupport.texts;
import static app.TestSupport.waitFor;
import static app.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.TestSupport;
import app.secret.chat.Activity.ChatActivity;
import app.secret.chat.Activity.MainActivity;
import app.secret.talk.R;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private MainActivity activity;
    private String me;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startApp();
        me = "users/" + activity.userId;
    }

    /**
     * Selecting the friends menu item replaces the content panel. idle runs the transaction so
     * findFragmentById returns the tabs fragment.
     */
    private View openTabs() {
        shadowOf(activity).clickMenuItem(R.id.friends);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentPanel).getView();
    }

    /**
     * Takes the first child fragment of the given type from the tabs fragment's child manager. If
     * no such page is attached, get() throws.
     */
    private <T> T page(Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.contentPanel).getChildFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get());
    }

    /**
     * Looks only at rows the RecyclerView has attached as children. It fails with the list's
     * visible texts when no row contains the name.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + texts(list));
    }

    @Test
    public void tabsShowFriendsAndBlocked() {
        TabLayout tabs = openTabs().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Friends", tabs.getTabAt(0).getText());
        assertEquals("Blocked", tabs.getTabAt(1).getText());
    }

    @Test
    public void friendsListShowsFriendsAndTapOpensChat() throws Exception {
        write("users/f1/name", "Alice");
        write("users/f2/name", "Bruno");
        // Each friends entry maps the friend's id to a chat id. Tapping Bruno must pass chat2 as
        // chat_id, with friend as the string "true".
        write(me + "/friends/f1", "chat1");
        write(me + "/friends/f2", "chat2");
        openTabs();
        RecyclerView list = page(FriendsFragment.class).recyclerView;
        waitFor(() -> texts(list).contains("Alice") && texts(list).contains("Bruno"));

        row(list, "Bruno").performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("chat2", chat.getStringExtra("chat_id"));
        assertEquals("true", chat.getStringExtra("friend"));
    }

    @Test
    public void blockedListShowsBlockedAndUnblockTakesOneOff() throws Exception {
        write("users/b1/name", "Carol");
        write("users/b2/name", "David");
        // Blocked entries hold true. Unblocking Carol must delete b1's node entirely, so read
        // returns null, while David's row remains.
        write(me + "/blocked/b1", true);
        write(me + "/blocked/b2", true);
        openTabs();
        RecyclerView list = page(BlockedFragment.class).recyclerView;
        waitFor(() -> texts(list).contains("Carol") && texts(list).contains("David"));

        row(list, "Carol").findViewById(R.id.unblockButton).performClick();
        idle();
        assertNull(read(me + "/blocked/b1"));
        waitFor(() -> !texts(list).contains("Carol"));
        assertTrue(texts(list).contains("David"));
    }

    @Test
    public void tabsShownAgainShowTheirPagesAndLeavingThemDropsTheirListeners() throws Exception {
        // Baseline listener count on the user node. Opening and then leaving the tabs must return
        // to it, and reopening must load the pages again.
        long before = listeners(me);
        write("users/f1/name", "Alice");
        write(me + "/friends/f1", "chat1");
        openTabs();
        activity.onBackPressed();
        idle();
        assertEquals(before, listeners(me));
        View tabs = openTabs();
        waitFor(() -> texts(tabs).contains("Alice"));
    }
}
