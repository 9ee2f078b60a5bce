/*
 * Binds each ChatMessage to one message_item row. The sender decides the alignment, the bubble
 * colour and whether the name shows, and messageType decides whether the text or the image shows.
 * friendName is set from outside and is shared by every partner row.
 */
package app.secret.chat.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.secret.chat.model.ChatMessage;
import app.secret.chat.util.ChatPreferences;
import app.secret.talk.R;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The chat's messages: text, or an image from thumb_media_url. This user's own messages sit on
 * the right, the partner's on the left under the partner's name.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    public final List<ChatMessage> messages;
    /**
     * Until friendName is set, partner rows show an empty name while the name view stays visible.
     */
    public String friendName = "";

    public MessageAdapter(List<ChatMessage> messages) {
        this.messages = messages;
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout row;
        public final LinearLayout bubble;
        public final TextView name;
        public final TextView text;
        public final ImageView image;

        public MessageViewHolder(View view) {
            super(view);
            row = view.findViewById(R.id.messageRow);
            bubble = view.findViewById(R.id.messageBubble);
            name = view.findViewById(R.id.messageName);
            text = view.findViewById(R.id.messageText);
            image = view.findViewById(R.id.messageImage);
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        // A message is this user's own when its from field equals the user id stored in
        // ChatPreferences, which is read again on every bind.
        boolean own = message.from.equals(ChatPreferences.getString(holder.itemView.getContext(), "userid"));
        holder.row.setGravity(own ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundResource(own ? R.color.ownMessage : R.color.partnerMessage);
        holder.name.setText(friendName);
        // Each visibility and colour is set in both branches because holders are recycled. Without
        // that, a setting left over from an image row or a partner row would show on the next row
        // bound to the holder.
        holder.name.setVisibility(own ? View.GONE : View.VISIBLE);
        boolean image = message.messageType.equals("image");
        holder.text.setText(message.message);
        holder.text.setVisibility(image ? View.GONE : View.VISIBLE);
        holder.image.setVisibility(image ? View.VISIBLE : View.GONE);
        if (image) {
            // Only image rows start a Picasso load, with no_image_user shown until the picture
            // arrives. The thumbnail URL is loaded; ChatMessage does not keep mediaUrl.
            Picasso.with(holder.itemView.getContext()).load(message.thumbMediaUrl).placeholder(R.drawable.no_image_user).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
