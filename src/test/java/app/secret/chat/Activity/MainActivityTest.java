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
        assertTrue(String.valueOf(stored).matches("\\d{6}"));
        assertEquals("ID: " + stored, ((TextView) activity.findViewById(R.id.userId)).getText().toString());
        assertEquals(Boolean.TRUE, TestSupport.read("users/" + activity.userId + "/is_active"));
    }
}
