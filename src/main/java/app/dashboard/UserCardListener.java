/*
 * Handles the result of a profile-ID search for a DashboardFragment. For each child of the
 * returned value, it either fills the card's name and picture and sets the owner's searchedId, or
 * shows "Invalid Profile ID" when that user's "blocked" entry lists owner.myUserId. Every path,
 * including the error callback, dismisses owner.searchDialog if it is showing.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.secret.talk.R;

import com.google.android.material.card.MaterialCardView;

import d.b.d.n.b_2;
import d.b.d.n.b_2$a;
import d.b.d.n.b_2$a$a;
import d.b.d.n.c_2;
import d.b.d.n.t;

public class UserCardListener implements t {
    public final DashboardFragment owner;
    public final TextView statusText;
    public final MaterialCardView card;
    public final TextView nameText;
    public final ImageView thumbImage;

    @SuppressLint("SetTextI18n")
    @Override
    public void b(b_2 value) {
        if (value.b()) {
            b_2$a$a items = new b_2$a$a((b_2$a) value.c());
            while (items.hasNext()) {
                b_2 item = (b_2) items.next();
                // Reset for each child, so a block found on one child does not carry over to the
                // next.
                boolean userBlockedCurr = false;
                if (item.a("blocked").b()) {
                    b_2$a$a blockedUsers = new b_2$a$a((b_2$a) item.a("blocked").c());
                    while (blockedUsers.hasNext()) {
                        b_2 blockedUser = (b_2) blockedUsers.next();
                        // The d() value of each blocked entry is compared with owner.myUserId, and
                        // the inner loop stops at the first match.
                        if (owner.myUserId.equals(blockedUser.d())) {
                            userBlockedCurr = true;
                            break;
                        }
                    }
                }

                // Children are handled in turn and each overwrites the card. With two results
                // where only the first blocks the user, the card ends up visible showing the
                // second.
                if (userBlockedCurr) {
                    if (owner.searchDialog.isShowing()) owner.searchDialog.dismiss();
                    statusText.setText("Invalid Profile ID");
                    statusText.setVisibility(View.VISIBLE);
                    card.setVisibility(View.GONE);
                } else {
                    Object id = item.a("userid").e();
                    // Without a "userid" field, the child's own d() value becomes searchedId
                    // instead.
                    owner.searchedId = (id == null ? item.d() : id).toString();
                    Object txt_userName = item.a("name").e();
                    // A missing name is shown as an empty string rather than "null".
                    nameText.setText((txt_userName == null ? "" : txt_userName).toString());
                    Object txt_Thumb = item.a("thumb_image").e();
                    String userThumb = (txt_Thumb == null ? "" : txt_Thumb).toString();
                    if (!userThumb.equals("")) {
                        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(owner.getActivity()).load(userThumb);
                        request.placeholder(R.drawable.no_image_user);
                        request.into(thumbImage, null);
                    }
                    card.setVisibility(View.VISIBLE);
                    if (owner.searchDialog.isShowing()) owner.searchDialog.dismiss();
                }
            }
        } else {
            // An empty result hides the card in the same way a blocked match does.
            if (owner.searchDialog.isShowing()) owner.searchDialog.dismiss();
            statusText.setText("Invalid Profile ID");
            statusText.setVisibility(View.VISIBLE);
            card.setVisibility(View.GONE);
        }
    }

    public UserCardListener(DashboardFragment owner, TextView statusText, MaterialCardView card, TextView nameText, ImageView thumbImage) {
        this.owner = owner;
        this.statusText = statusText;
        this.card = card;
        this.nameText = nameText;
        this.thumbImage = thumbImage;
    }

    @Override
    public void a(c_2 error) {
        // On error the card is hidden, but statusText is left as it was, so no "Invalid Profile
        // ID" message appears.
        if (owner.searchDialog.isShowing()) owner.searchDialog.dismiss();
        card.setVisibility(View.GONE);
    }
}
