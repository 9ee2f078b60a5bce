/*
 * Inflates user_item and holds its picture, name and unblock button. bind registers a listener on
 * users/<id> and fills the name and picture from that user's name and thumb_image fields.
 * BlockedAdapter makes the unblock button visible, while FriendsAdapter leaves it as inflated.
 */
package app.secret.chat.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.secret.talk.R;

import com.squareup.picasso.Picasso;

import d.b.d.n.b_2;
import d.b.d.n.c_2;
import d.b.d.n.i_2;
import d.b.d.n.t;

/** A row of the friends and blocked lists: a user's picture and name, read from users/<id>. */
public class UserViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final TextView name;
    public final Button unblockButton;

    public UserViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item, parent, false));
        image = itemView.findViewById(R.id.userItemImage);
        name = itemView.findViewById(R.id.userItemName);
        unblockButton = itemView.findViewById(R.id.unblockButton);
    }

    public void bind(String userId) {
        i_2.b().c().q("users").q(userId).b(new t() {
            @Override
            public void b(b_2 snapshot) {
                Object userName = snapshot.a("name").e();
                Object thumb = snapshot.a("thumb_image").e();
                // A missing name shows as empty text rather than as "null".
                name.setText(userName == null ? "" : userName.toString());
                // No load starts when thumb_image is missing or empty, and the ImageView keeps
                // whatever it showed before.
                if (thumb != null && !thumb.toString().equals("")) {
                    Picasso.with(itemView.getContext()).load(thumb.toString()).placeholder(R.drawable.no_image_user).into(image);
                }
            }

            @Override
            public void a(c_2 error) {
            }
        });
    }
}
