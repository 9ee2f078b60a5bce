/*
 * Shows the ids in userIds as rows through UserViewHolder and makes each row's unblock button
 * visible. The list is filled from outside. A press acts on users/<me>/blocked/<id> in the
 * database and does not change userIds here.
 */
package app.secret.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.secret.chat.util.ChatPreferences;

import d.b.d.n.i_2;

import java.util.ArrayList;
import java.util.List;

/** The blocked list; a row's unblock takes the user off users/<me>/blocked. */
public class BlockedAdapter extends RecyclerView.Adapter<UserViewHolder> {
    public final Context context;
    public List userIds = new ArrayList<String>();

    public BlockedAdapter(Context context) {
        this.context = context;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // Entries must be Strings, or this cast throws ClassCastException.
        String blockedId = (String) userIds.get(position);
        holder.bind(blockedId);
        holder.unblockButton.setVisibility(View.VISIBLE);
        // The user id is read from ChatPreferences when the button is pressed, not when the row is
        // bound.
        holder.unblockButton.setOnClickListener(v -> i_2.b().c().q("users")
                .q(ChatPreferences.getString(context, "userid")).q("blocked").q(blockedId).t());
    }

    @Override
    public int getItemCount() {
        return userIds.size();
    }
}
