/*
 * Lists friends in the order of the given list. Each row's picture and name are loaded through
 * UserViewHolder.bind by user id, and a tap starts ChatActivity with that friend's chat id. The
 * list is kept by reference, so a caller that changes it must notify the adapter.
 */
package app.secret.chat.adapter;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.secret.chat.Activity.ChatActivity;
import app.secret.chat.model.User;

import java.util.List;

/** The friends list; a tap on a friend opens the chat the two share. */
public class FriendsAdapter extends RecyclerView.Adapter<UserViewHolder> {
    public final List<User> friends;

    public FriendsAdapter(List<User> friends) {
        this.friends = friends;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        User friend = friends.get(position);
        holder.bind(friend.userId);
        // friend is captured at each bind, so a recycled holder gets a new listener for the row it
        // now shows.
        holder.itemView.setOnClickListener(v -> {
            Intent chat = new Intent(v.getContext(), ChatActivity.class);
            chat.putExtra("chat_id", friend.chatId);
            // The string "true" marks a friend chat; the stranger path checked in the tests passes
            // "false".
            chat.putExtra("friend", "true");
            v.getContext().startActivity(chat);
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }
}
