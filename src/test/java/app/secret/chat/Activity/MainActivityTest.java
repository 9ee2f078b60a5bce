/*
 * Launches MainActivity on a fresh database and checks the dashboard it builds. It checks the
 * six-digit profile id that is stored and shown, the user marked active, and a name reloaded after
 * returning from a chat. It also checks that destroying the activity marks the user inactive with
 * a last_log_in time.
 */
package app.secret.chat.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.TestSupport;
import app.secret.talk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: also the README's way to launch the app and print what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
    }

    @Test
    public void startShowsDashboardWithGeneratedProfileId() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        System.out.println("Screen: " + TestSupport.texts(activity.getWindow().getDecorView()));

        Object stored = TestSupport.read("users/" + activity.userId + "/user_profile_id");
        // String.valueOf lets the check accept the id whether it is stored as a number or a
        // string, as long as it has exactly six digits.
        assertTrue(String.valueOf(stored).matches("\\d{6}"));
        assertEquals("ID: " + stored, ((TextView) activity.findViewById(R.id.userId)).getText().toString());
        assertEquals(Boolean.TRUE, TestSupport.read("users/" + activity.userId + "/is_active"));
    }

    @Test
    public void backFromChatReloadsProfileAndDestroyMarksOffline() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.idle();
        // Opens a chat with a made-up id built from the user id and friend "false". The lifecycle
        // calls below then act as the return from that chat.
        activity.dashboard.openChat(activity.userId + "_other", "false");
        controller.pause().stop().restart().start().resume();
        TestSupport.write("users/" + activity.userId + "/name", "Zed");
        // The name written after resuming must appear in the header, so a listener is active
        // again.
        assertEquals("Zed", activity.userNameText.getText().toString());

        controller.pause().stop().destroy();
        TestSupport.idle();
        // Destroying the activity must set is_active false and store last_log_in as a Long.
        assertEquals(Boolean.FALSE, TestSupport.read("users/" + activity.userId + "/is_active"));
        assertTrue(TestSupport.read("users/" + activity.userId + "/last_log_in") instanceof Long);
    }
}
