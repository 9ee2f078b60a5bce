package app.dashboard;

import d.b.d.n.b_2;
import d.b.d.n.c_2;
import d.b.d.n.t;

/** The one read of chats/<chatId> once a partner is chosen: ends the search and opens the chat. */
public class ChatRoomListener implements t {
    public final DashboardFragment owner;
    public final String partnerId;

    public ChatRoomListener(DashboardFragment owner, String partnerId) {
        this.owner = owner;
        this.partnerId = partnerId;
    }

    @Override
    public void b(b_2 snapshot) {
        owner.searchTimer.cancel();
        if (owner.searchDialog.isShowing()) {
            owner.searchDialog.dismiss();
        }
        owner.openChat(snapshot.d(), "false");
    }

    @Override
    public void a(c_2 error) {
    }
}
