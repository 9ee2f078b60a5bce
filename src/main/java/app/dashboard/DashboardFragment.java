/*
 * Drives the home screen of a chat app: it shows the signed-in user's name, picture and profile
 * id, lets the user copy that id, look up another user by profile id and add them as a friend, or
 * search for a random stranger to chat with. loadProfile must run first, because it sets usersRef,
 * myUserRef and loadingDialog, and userListener, startSearch, onSearchDismissed and the search
 * dialog all use them. userListener fills the profile views and the blockedIds, friendIds and
 * recentChatIds lists, and opens ChatActivity when the profile carries a current chat id. A
 * stranger search sends is_chatting=true for this user, then chatListener picks a partner from the
 * query results, passes both users' histories to usersRef and hands the new chat room to
 * ChatRoomListener.
 */
package app.dashboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.secret.chat.Activity.ChatActivity;
import app.secret.chat.Activity.MainActivity;

import app.secret.chat.util.ChatPreferences;

import app.secret.talk.R;

import b.w.u;

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import d.b.b.b.a.k;
import d.b.d.n.b_2;
import d.b.d.n.c_2;
import d.b.d.n.f_2;
import d.b.d.n.i_2;
import d.b.d.n.n;
import d.b.d.n.t;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class DashboardFragment extends Fragment {
    /**
     * Set by searchAfterAd and read again inside that method's listener.
     */
    public k adLoader;
    public ImageView userImage,copyButton;
    public TextView userNameView,userIdView,notificationView;
    public MaterialButton chatStrangersButton,searchIdButton;
    /**
     * myUserId comes from the "userid" preference in onCreateView, and chatListener reads it again
     * on every pick. searchedId starts empty and names the user whose card the search dialog
     * shows.
     */
    public String myUserId,searchedId = "";
    /**
     * startSearch cancels the previous timer before it makes a new one, so this field refers to
     * one timer at a time.
     */
    public CountDownTimer searchTimer;
    /**
     * loadingDialog is created in loadProfile and closed by userListener. searchDialog is shared
     * by startSearch, searchAfterAd and the profile-id search, and each of them replaces the
     * reference the others left.
     */
    public ProgressDialog loadingDialog,searchDialog;
    /**
     * Holds up to five recent partner ids, parsed from the comma-separated "history" value and
     * extended by chatListener.
     */
    public List<String> recentChatIds = new ArrayList<>();
    /**
     * Both lists stay null until userListener first runs. They are then rebuilt on every call, and
     * chatListener and the friend dialog read them without a null check.
     */
    public ArrayList blockedIds,friendIds;
    /**
     * Both are assigned in loadProfile. myUserRef is the "userid" child of usersRef.
     */
    public f_2 usersRef, myUserRef;
    /**
     * A new query is built in each startSearch success callback. chatListener is passed to
     * matchQuery.k once a match is made and again in onSearchDismissed.
     */
    public n matchQuery;
    /**
     * Stays empty until userListener finds user_profile_id. Until then the header shows "ID: "
     * alone and copyProfileId copies an empty string.
     */
    public String profileId = "";
    /**
     * Kept in a field so the next onCreateOptionsMenu can pass the old listener to k before it
     * attaches a new one.
     */
    public NotificationBadgeListener badgeListener;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater flater) {
        // Adds the friends item, whose action view holds a text view for the notification badge.
        flater.inflate(R.menu.friends, menu);
        final MenuItem menuItem = menu.findItem(R.id.friends);
        menuItem.setVisible(true);
        View actionView = menuItem.getActionView();
        // A menu item with a custom action view does not route its own clicks to
        // onOptionsItemSelected, so the click is forwarded with the item's id.
        actionView.setOnClickListener(v -> menu.performIdentifierAction(menuItem.getItemId(), 0));
        notificationView = actionView.findViewById(R.id.actionbar_notifcation_textview);
        // The path is built fresh from the "userid" preference each time the menu is created.
        n userRef = i_2.b().c().q("users").q(ChatPreferences.getString(getActivity(), "userid"));
        // Each new menu takes the badge listener over from the one before.
        if (badgeListener != null) userRef.k(badgeListener);
        badgeListener = new NotificationBadgeListener(this, notificationView);
        userRef.c(badgeListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        myUserId = ChatPreferences.getString(getActivity(), "userid");
        setHasOptionsMenu(true);
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        MainActivity activity = (MainActivity) getActivity();
        activity.setToolbarTitle(getString(R.string.app_name));
        userImage = view.findViewById(R.id.userImage);
        copyButton = view.findViewById(R.id.clipCopy);
        userNameView  = view.findViewById(R.id.userName);
        userIdView = view.findViewById(R.id.userId);
        chatStrangersButton = view.findViewById(R.id.chatWithStrangers);
        searchIdButton = view.findViewById(R.id.searchByID);
        chatStrangersButton.setOnClickListener(v -> {
            // an interstitial ad is shown first when the stored count is a non-zero multiple of three
            int count = ChatPreferences.getInt(getActivity(), "count");
            // The count is only read and reset here, so whatever increments it decides how often
            // the ad path runs.
            if (count != 0 && count % 3 == 0){
                ChatPreferences.putInt(getActivity(), "count", 0);
                searchAfterAd();
            }else{
                startSearch();
            }
        });

        // Opens the profile-id search and friend-add dialog.
        searchIdButton.setOnClickListener(this::showSearchDialog);

        copyButton.setOnClickListener(this::copyProfileId);
        AdView mAdViewTop = view.findViewById(R.id.adViewTop);
        AdView mAdViewBottom = view.findViewById(R.id.adViewBottom);
        u.Q(getActivity(),mAdViewTop);
        u.Q(getActivity(),mAdViewBottom);
        return view;
    }

    /**
     * Runs with this user's snapshot. Each call rebuilds the blocked and friend lists, refreshes
     * the name, picture and profile id views here and in MainActivity's header, and may open a
     * chat. recentChatIds is only replaced when "history" is present; otherwise the earlier list
     * is kept.
     */
    public t userListener = new t() {
        @Override
        public void b(b_2 snapshot) {
            boolean blocked = snapshot.a("blocked").b();
            blockedIds = new ArrayList<String>();
            Object currentChat = snapshot.a("current_chat_id").e();
            Object chatHistory = snapshot.a("history").e();
            if (chatHistory != null){
                recentChatIds = new ArrayList<>();
                // The limit of 5 caps the list at five items. For example "a,b,c,d,e,f" gives a,
                // b, c, d and "e,f".
                Collections.addAll(recentChatIds, chatHistory.toString().split(",", 5));
            }
            if (blocked){
                Iterator<b_2> iterator = snapshot.a("blocked").c().iterator();
                while (iterator.hasNext()) {
                    b_2 each = iterator.next();
                    blockedIds.add(each.d());
                }
            }
            String chatid;
            try {
                // When current_chat_id is missing, currentChat is null and toString throws, so
                // chatid falls back to "" and no chat opens.
                chatid = currentChat.toString();
            }catch (Exception e){
                chatid = "";
            }
            boolean friend = snapshot.a("friends").b();
            friendIds = new ArrayList<String>();
            if (friend){
                Iterator<b_2> iterator = snapshot.a("friends").c().iterator();
                while (iterator.hasNext()) {
                    b_2 each = iterator.next();
                    friendIds.add(each.d());
                }
            }
            if (friend && !chatid.equals("")){
                // For example, chat id "u1_u2" with own id "u1" leaves "u2". The chat opens
                // once, and only when that partner is not a friend.
                String frnd = chatid.replace(myUserId,"").replace("_","");
                if (!friendIds.contains(frnd)){
                    openChat(chatid,"false");
                }
            }else if (!chatid.equals("")){
                openChat(chatid,"false");
            }
            Object thumb = snapshot.a("thumb_image").e();
            Object name = snapshot.a("name").e();
            // Missing values become "" so the toString calls below cannot throw, and the Picasso
            // load is skipped for an empty picture.
            if (thumb == null){
                thumb = "";
            }
            if (name == null){
                name = "";
            }
            boolean foundProfileId = snapshot.a("user_profile_id").b();
            if (foundProfileId){
                profileId = snapshot.a("user_profile_id").e().toString();
            }
            userNameView.setText(name.toString());
            userIdView.setText("ID: " + profileId);
            if (!thumb.toString().equals("")) {
                com.squareup.picasso.RequestCreator userImageRequest = com.squareup.picasso.Picasso.with(getActivity()).load(thumb.toString());
                userImageRequest.placeholder(R.drawable.no_image_user);
                userImageRequest.into(userImage, null);
            }
            MainActivity activity = (MainActivity) getActivity();
            activity.userNameText.setText(name.toString());
            if (!thumb.toString().equals("")) {
                com.squareup.picasso.RequestCreator headerImageRequest = com.squareup.picasso.Picasso.with(activity).load(thumb.toString());
                headerImageRequest.placeholder(R.drawable.no_image_user);
                headerImageRequest.into(activity.userImageView, null);
            }
            // A user without a profile id gets one from MainActivity, sent as a one-entry map
            // keyed user_profile_id. The activity's profileId is set on both branches.
            if (!foundProfileId) {
                String pId = activity.generateProfileId();
                activity.profileId = pId;
                Map<String, Object> postValues = new HashMap<>();
                postValues.put("user_profile_id", pId);
                usersRef.q(activity.userId).w(postValues, null);
            }else{
                activity.profileId = profileId;
            }

            // loadingDialog is only created by loadProfile, so a snapshot that arrives before
            // loadProfile has run would hit a null here.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void a(c_2 error) {

        }
    };

    /**
     * Receives the active-user query started by startSearch, picks one partner at random, builds
     * both users' history updates and attaches a ChatRoomListener to the new chat. It depends on
     * blockedIds and friendIds already being filled by userListener.
     */
    public t chatListener = new t() {
        @Override
        public void b(b_2 snapshot) {
            Random rn = new Random();
            List<b_2> list = new ArrayList<>();
            for (b_2 ds : snapshot.c()) {
                list.add(ds);
            }
            // With no results it returns without touching any state, so the search dialog stays
            // until dismissed.
            if (list.isEmpty()) {
                return;
            }
            // The loop makes at most maxRange random draws, and draws can repeat. With three users
            // there are up to three draws, possibly of the same user each time, so an eligible
            // user may never be tried.
            int maxRange = list.size();
            String partnerId = "";
            boolean flag = true;
            int counter = 1;
            String freshHistory = "";
            // pick random active users until one is free, not blocked, not a friend and not recently matched
            while (flag) {
                int rrn = rn.nextInt(list.size());
                b_2 each = list.get(rrn);
                String chatting = each.a("is_chatting").e().toString();
                String tempUserId = each.a("userid").e().toString();
                Object chatHistory = each.a("history").e();
                ArrayList<String> tempIds = new ArrayList<>();
                if (chatHistory != null){
                    // Same five-item limit as in userListener, applied to the candidate's own
                    // history.
                    Collections.addAll(tempIds, chatHistory.toString().split(",", 5));
                }
                myUserId = ChatPreferences.getString(getActivity(), "userid");
                if (!chatting.equals("true") && !tempUserId.equals(myUserId) && !blockedIds.contains(tempUserId) && !friendIds.contains(tempUserId) && !tempIds.contains(myUserId)) {
                    flag = false;
                    // Keeps the candidate's history at five: "a,b,c,d,e" becomes "b,c,d,e,me".
                    if (tempIds.size() > 4){
                        tempIds.remove(0);
                    }
                    tempIds.add(myUserId);
                    freshHistory = String.join(",", tempIds);
                    partnerId = tempUserId;
                }
                // A candidate who lists this user as blocked is rejected even after passing the
                // checks above, and the loop goes on drawing.
                boolean blocked = each.a("blocked").b();
                if (blocked){
                    for (b_2 thisValue : each.a("blocked").c()) {
                        if (thisValue.d().equals(myUserId)){
                            flag = true;
                            partnerId = "";
                        }
                    }
                }
                if (!flag) break;
                // When the draw limit is reached, flag stays true and nothing below runs.
                if (counter >= maxRange) {
                    flag = true;
                    partnerId = "";
                    break;
                } else counter++;
            }
            if (!flag) {
                // chatListener is passed to matchQuery.k before any update is built, the same call
                // onSearchDismissed makes.
                matchQuery.k(chatListener);
                // Only the chosen partner joins this user's recent list, not a candidate that the
                // blocked check above rejected.
                if (recentChatIds.size() > 4) {
                    recentChatIds.remove(0);
                }
                recentChatIds.add(partnerId);
                String historyIds = String.join(",", recentChatIds);
                // The "myId_partnerId" form is what userListener later strips apart to find the
                // partner.
                String chatId = myUserId + "_" + partnerId;
                Map<String, Object> updatePostValues = new HashMap<>();
                // Path-style keys address the partner's and this user's entries from the users
                // level, so one map covers both users.
                updatePostValues.put(partnerId + "/" + "is_chatting", true);
                updatePostValues.put(partnerId + "/" + "history", freshHistory);
                updatePostValues.put(myUserId + "/" + "history", historyIds);
                usersRef.w(updatePostValues, null);
                n chatRef = i_2.b().c().q("chats").q(chatId);
                // The chat room under chats/<chatId> goes to ChatRoomListener together with the
                // partner id.
                chatRef.b(new ChatRoomListener(DashboardFragment.this, partnerId));
            }
        }

        @Override
        public void a(c_2 databaseError) {

        }
    };

    /**
     * userListener is passed to myUserRef.k before the chat starts. The friend flag travels as a
     * string, and userListener always sends "false".
     */
    public void openChat(String chatId,String friend){
        myUserRef.k(userListener);
        MainActivity activity = (MainActivity) getActivity();
        activity.chatOpened = true;
        Intent chatActivity = new Intent(getActivity(), ChatActivity.class);
        chatActivity.putExtra("chat_id", chatId);
        chatActivity.putExtra("friend", friend);
        startActivity(chatActivity);
    }

    public DashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.friends){
            Fragment fragment = new MainTabsFragment();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contentPanel, fragment).addToBackStack(null).commit();
        }
        return false;
    }

    /**
     * Builds a dialog for looking up a user by profile id. Tapping the found card then offers, in
     * this order, an "already a friend" notice, an add-friend prompt, or a "blocked" notice.
     */
    public void showSearchDialog(View v){
        final Dialog searchUserDialog = new Dialog(getActivity(),R.style.MyAlertDialogStyle);
        searchUserDialog.setContentView(R.layout.dialog_search_friend);
        Objects.requireNonNull(searchUserDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        searchUserDialog.show();
        searchUserDialog.setCancelable(true);
        // Back cancels the dialog, but a touch outside it does not.
        searchUserDialog.setCanceledOnTouchOutside(false);
        final EditText editText = searchUserDialog.findViewById(R.id.et_profile_id);
        MaterialButton bt_search = searchUserDialog.findViewById(R.id.btn_search);
        final TextView errorText = searchUserDialog.findViewById(R.id.errorText);
        final MaterialCardView userCardView = searchUserDialog.findViewById(R.id.userCardView);
        userCardView.setVisibility(View.GONE);
        final ImageView userProfileItem = searchUserDialog.findViewById(R.id.profile_image_user_item);
        final TextView usernameUserItem = searchUserDialog.findViewById(R.id.username_user_item);
        CircleImageView closeDialog = searchUserDialog.findViewById(R.id.dialogClose);
        closeDialog.setOnClickListener(v1 -> searchUserDialog.dismiss());
        bt_search.setOnClickListener(v12 -> {
            searchDialog = ProgressDialog.show(getActivity(), "", "Searching...", true);
            searchDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            searchDialog.setCancelable(true);
            searchDialog.setCanceledOnTouchOutside(false);
            searchDialog.show();
            errorText.setVisibility(View.GONE);
            String searchText = editText.getText().toString().trim();
            // An empty id or this user's own profile id is rejected locally without any query.
            if (searchText.length() > 0 && !searchText.equals(profileId)) {
                // UserCardListener gets the error text and card views so it can show the result.
                usersRef.j("user_profile_id").e(searchText).b(new UserCardListener(this,errorText, userCardView, usernameUserItem, userProfileItem));
            } else {
                if (searchDialog.isShowing()) {
                    searchDialog.dismiss();
                }
                errorText.setText("Invalid Profile ID");
                errorText.setVisibility(View.VISIBLE);
                userCardView.setVisibility(View.GONE);
            }
        });
        userCardView.setOnClickListener(v13 -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            // The friend check comes first, so a person who is both a friend and blocked gets the
            // "already a friend" message.
            if (friendIds.contains(searchedId)){
                alertDialog
                        .setMessage("You have already added this person as a friend")
                        .setPositiveButton("OKAY", (dialog, id) -> {
                            dialog.dismiss();
                            searchUserDialog.dismiss();
                        }).show();
            }else if (!blockedIds.contains(searchedId)) {
                alertDialog
                        .setMessage("Do you want add as friend?")
                        .setPositiveButton("Yes", (dialog, id) -> {
                            searchDialog = ProgressDialog.show(getActivity(), "", "", true);
                            searchDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                            searchDialog.setCancelable(true);
                            searchDialog.setCanceledOnTouchOutside(false);
                            searchDialog.show();
                            String chatId = myUserId+"_"+searchedId;
                            Map<String,Object> addFriendValues = new HashMap<>();
                            // The link is added in both directions, and both entries hold the same
                            // "myId_searchedId" chat id.
                            addFriendValues.put(myUserId+"/friends/"+searchedId,chatId);
                            addFriendValues.put(searchedId+"/friends/"+myUserId,chatId);
                            // Only a success listener is attached; the success dialog's button
                            // closes the prompt and the search dialog together.
                            usersRef.v(addFriendValues).addOnSuccessListener(result -> {
                                if (searchDialog.isShowing()) {
                                    searchDialog.dismiss();
                                }
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("Friend added successfully")
                                        .setPositiveButton("OKAY", (dialog17, id17) -> {
                                            dialog17.dismiss();
                                            dialog.dismiss();
                                            searchUserDialog.dismiss();
                                        }).show();
                            });
                        })
                        .setNegativeButton("No", (dialog12, id1) -> dialog12.dismiss()).show();
            }else{
                alertDialog
                        .setMessage("You have blocked this person.")
                        .setPositiveButton("OKAY", (dialog1, id1) -> {
                            dialog1.dismiss();
                            searchUserDialog.dismiss();
                        }).show();
            }
        });
    }

    /**
     * Copies whatever profileId holds at that moment, which is empty before userListener has found
     * one.
     */
    public void copyProfileId(View v) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Enjoy Chat Profile ID", profileId);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), "Profile ID copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a cancelable "Searching..." dialog, starts the timer, sends is_chatting=true for this
     * user, and only after that attaches chatListener.
     */
    public final void startSearch() {
        searchDialog = ProgressDialog.show(getActivity(), "", "Searching...", true);
        searchDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        searchDialog.setCancelable(true);
        searchDialog.setCanceledOnTouchOutside(false);
        searchDialog.show();
        if (searchTimer != null){
            searchTimer.cancel();
        }
        // A 10-second timer with 1-second ticks. Any older timer was cancelled above so it cannot
        // act on this search.
        searchTimer = new SearchCountDownTimer(this, 10000, 1000).start();
        Map<String, Object> updatePostValues = new HashMap<>();
        updatePostValues.put(myUserId + "/" + "is_chatting", true);
        // The match query is attached only after is_chatting=true has been written. The dismiss
        // handler is set here too, so matchQuery is already assigned whenever onSearchDismissed
        // runs; a dialog already gone by then gets that handler's reset instead of a match.
        usersRef.w(updatePostValues, null).addOnSuccessListener(v -> {
            // The query is rebuilt for every search, so chatListener is attached to a new
            // matchQuery each time.
            matchQuery = i_2.b().c().q("users").j("is_active").f(true).h(5000);
            if (searchDialog.isShowing()) matchQuery.c(chatListener); else onSearchDismissed(searchDialog);
            searchDialog.setOnDismissListener(this::onSearchDismissed);
        });
    }

    /**
     * Runs whenever the search dialog closes after the success callback. It passes chatListener to
     * matchQuery.k and sends is_chatting=false for this user.
     */
    public void onSearchDismissed(DialogInterface dialogInterface) {
        matchQuery.k(chatListener);
        Map<String, Object> updatePostValues = new HashMap<>();
        updatePostValues.put(myUserId + "/" + "is_chatting", false);
        usersRef.w(updatePostValues, null);
    }

    /**
     * Must run before userListener, startSearch or the search dialog are used, since it assigns
     * usersRef, myUserRef and loadingDialog. It attaches userListener before the loading dialog
     * appears.
     */
    public void loadProfile(MainActivity mActivity) {
        usersRef = i_2.b().c().q("users");
        myUserRef = usersRef.q(ChatPreferences.getString(mActivity, "userid"));
        myUserRef.c(userListener);
        loadingDialog = ProgressDialog.show(mActivity, "", "Loading...", true);
        loadingDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        // The loading dialog cannot be cancelled, so it closes only when userListener receives
        // data.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Shows a non-cancelable dialog while u.G supplies adLoader. Every callback that continues
     * calls startSearch, which opens its own search dialog.
     */
    public final void searchAfterAd(){
        searchDialog = ProgressDialog.show(getActivity(), "", "Searching...", true);
        searchDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        // Non-cancelable, so the user cannot leave this dialog while the ad step runs.
        searchDialog.setCancelable(false);
        searchDialog.setCanceledOnTouchOutside(false);
        searchDialog.show();
        adLoader = u.G(getActivity());
        adLoader.c(new d.b.b.b.a.c_2() {
            @Override
            public void a() {
                startSearch();
            }

            @Override
            public void b(int errorCode) {
                // On the errorCode callback this dialog is closed first, then the normal search
                // starts.
                if (searchDialog.isShowing()){
                    searchDialog.dismiss();
                }
                startSearch();
            }

            @Override
            public void g() {

            }

            @Override
            public void f() {
                // Closes the dialog, then calls adLoader.f only when adLoader.a() returns true.
                if (searchDialog.isShowing()) {
                    searchDialog.dismiss();
                }
                if (adLoader.a()) {
                    adLoader.f();
                }
            }

            @Override
            public void e() {

            }
        });
    }
}
