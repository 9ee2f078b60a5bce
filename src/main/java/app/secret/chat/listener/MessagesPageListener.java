package app.secret.chat.listener;

import app.secret.chat.Activity.ChatActivity;

import d.b.d.n.a_2;
import d.b.d.n.b_2;
import d.b.d.n.c_2;

/**
 * Puts an older page of messages above the ones shown. The page ends at paginationKey, which is
 * shown already; each other message goes through the activity's own message listener (which
 * counts it and moves paginationKey to the first, oldest one) and is then moved up into place.
 */
public class MessagesPageListener implements a_2 {
    public final ChatActivity activity;
    public final String endKey;

    public MessagesPageListener(ChatActivity activity) {
        this.activity = activity;
        this.endKey = activity.paginationKey;
        // With no message shown there is no older page to wait for.
        if (endKey.equals("")) {
            activity.swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void d(b_2 snapshot, String previousChildName) {
        if (snapshot.d().equals(endKey)) {
            activity.swipeRefresh.setRefreshing(false);
            return;
        }
        activity.messageListener.d(snapshot, previousChildName);
        activity.messages.add(activity.loadedCount - 1, activity.messages.remove(activity.messages.size() - 1));
        activity.messageAdapter.notifyDataSetChanged();
        activity.messageList.scrollToPosition(activity.loadedCount - 1);
    }

    @Override
    public void a(c_2 error) {
    }

    @Override
    public void b(b_2 snapshot, String previousChildName) {
    }

    @Override
    public void c(b_2 snapshot, String previousChildName) {
    }

    @Override
    public void e(b_2 snapshot) {
    }
}
