/*
 * Rebuilds the friends list from each snapshot delivered to b and shows it in the fragment's
 * RecyclerView. The fragment's friends, adapter and recyclerView fields are shared state that this
 * listener replaces.
 */
package app.dashboard;

import app.secret.chat.adapter.FriendsAdapter;
import app.secret.chat.model.User;

import d.b.d.n.b_2;
import d.b.d.n.c_2;
import d.b.d.n.t;

import java.util.ArrayList;

/** Builds the friends list from users/<me>/friends (friend id -> chat id) and shows it. */
public class FriendsListener implements t {
    public final FriendsFragment fragment;

    public FriendsListener(FriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b(b_2 snapshot) {
        // A new list and adapter are made on each call, so entries from an earlier snapshot never
        // remain.
        fragment.friends = new ArrayList<>();
        for (b_2 friend : snapshot.a("friends").c()) {
            fragment.friends.add(new User(friend.d(), friend.e().toString()));
        }
        fragment.adapter = new FriendsAdapter(fragment.friends);
        fragment.recyclerView.setAdapter(fragment.adapter);
    }

    @Override
    public void a(c_2 error) {
    }
}
