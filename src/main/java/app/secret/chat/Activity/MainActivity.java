package app.secret.chat.Activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.dashboard.DashboardFragment;
import app.dashboard.ProfileFragment;
import app.secret.chat.util.ChatPreferences;
import app.secret.talk.R;

import d.b.d.n.f_2;
import d.b.d.n.i_2;
import d.b.d.n.o;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The start of the app: makes this user on first run, keeps is_active up to date, shows the
 * dashboard in contentPanel and opens the profile when the header is tapped.
 */
public class MainActivity extends AppCompatActivity {
    public TextView userNameText;
    public ImageView userImageView;
    public String userId = "";
    public String profileId = "";
    public boolean chatOpened = false;
    public DashboardFragment dashboard;
    public f_2 userRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        userNameText = findViewById(R.id.userNameText);
        userImageView = findViewById(R.id.userImageView);

        f_2 usersRef = i_2.b().c().q("users");
        userId = ChatPreferences.getString(this, "userid");
        Map<String, Object> user = new HashMap<>();
        if (userId.equals("")) {
            // First run: a new user under a pushed key, with the fields the screens read.
            userId = usersRef.s().r();
            ChatPreferences.putString(this, "userid", userId);
            user.put("userid", userId);
            user.put("name", "");
            user.put("thumb_image", "");
            user.put("about", "");
            user.put("age", "");
            user.put("gender", "");
            user.put("is_chatting", false);
            user.put("current_chat_id", "");
        }
        user.put("is_active", true);
        userRef = usersRef.q(userId);
        userRef.v(user);

        dashboard = new DashboardFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.contentPanel, dashboard).commitNow();
        dashboard.loadProfile(this);

        findViewById(R.id.header).setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentPanel, new ProfileFragment()).addToBackStack(null).commit());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // openChat took the profile listener off; it goes back on when the chat is left.
        if (chatOpened) {
            chatOpened = false;
            dashboard.loadProfile(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The dashboard's profile listener needs this activity; it goes before the offline write.
        dashboard.myUserRef.k(dashboard.userListener);
        Map<String, Object> offline = new HashMap<>();
        offline.put("is_active", false);
        offline.put("last_log_in", o.a);
        userRef.v(offline);
        super.onDestroy();
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /** A six-digit ID that a person can read out and type. */
    public String generateProfileId() {
        return String.valueOf(100000 + new Random().nextInt(900000));
    }
}
