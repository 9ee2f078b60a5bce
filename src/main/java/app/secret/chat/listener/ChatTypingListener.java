/*
 * Sets the chat screen's status line from the delivered value and from the activity's friendActive
 * and lastLogIn fields. It reads those fields at each call and never updates them.
 */
package app.secret.chat.listener;

import app.secret.chat.Activity.ChatActivity;
import app.secret.chat.util.LastSeenFormatter;

import d.b.d.n.b_2;
import d.b.d.n.c_2;
import d.b.d.n.t;

/** Watches the partner's is_typing entry: "typing..." while true, else online or last seen. */
public class ChatTypingListener implements t {
    public final ChatActivity activity;

    public ChatTypingListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(b_2 snapshot) {
        // Boolean.TRUE.equals is false for a null or non-Boolean value, so a missing entry falls
        // through to the online or last-seen text.
        if (Boolean.TRUE.equals(snapshot.e())) {
            activity.statusView.setText("typing...");
        } else if (activity.friendActive.equals("true")) {
            activity.statusView.setText("online");
        } else {
            activity.statusView.setText(LastSeenFormatter.format(activity.lastLogIn));
        }
    }

    @Override
    public void a(c_2 error) {
    }
}
