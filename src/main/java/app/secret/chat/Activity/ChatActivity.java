/*
 * Runs a one-to-one chat screen backed by a realtime database and a file store. onCreate sends an
 * update map that puts the current user, and for a non-friend chat the partner too, into this
 * chat. Only after that succeeds does it hand friendListener to the partner's users record. It
 * also attaches messageListener to the newest messages, a typing listener to the partner's
 * is_typing entry, and a keyboard watcher that writes the user's own is_typing flag. Incoming
 * messages go into the shared messages list that MessageAdapter shows. Every way out runs through
 * finishChat, which uses isFriend and isLeaving to choose what to reset before finishing.
 */
package app.secret.chat.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;
import b.w.u;

import app.secret.chat.adapter.MessageAdapter;
import app.dashboard.ProfileFragment;
import app.secret.chat.listener.ChatTypingListener;
import app.secret.chat.listener.MessagesPageListener;
import app.secret.chat.model.ChatMessage;
import app.secret.chat.util.ChatPreferences;
import app.secret.chat.util.ImageCompressTask;
import app.secret.chat.util.KeyboardVisibilityWatcher;
import app.secret.chat.util.LastSeenFormatter;
import app.secret.chat.util.PermissionUtils;
import app.secret.talk.R;


import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import d.b.d.n.a_2;
import d.b.d.n.b_2;
import d.b.d.n.c_2;
import d.b.d.n.f_2;
import d.b.d.n.n;
import d.b.d.n.o;
import d.b.d.n.t;
import d.b.d.n.x.s0;
import d.b.d.n.z.g_2;
import d.b.d.n.z.r;
import d.b.d.v.a0;
import d.b.d.v.e_2;
import d.b.d.v.h0;
import d.b.d.v.i_2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Most fields are public and shared with the listeners and helper classes built here, which
 * receive this activity.
 */
public class ChatActivity extends AppCompatActivity {
    public RecyclerView messageList;
    public Uri selectedImageUri;
    public final List<ChatMessage> messages = new ArrayList<>();
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayoutManager layoutManager;
    public MessageAdapter messageAdapter;
    /**
     * Compared against the text "true" to choose between "online" and a last-seen time.
     */
    public String friendActive = "";
    public long lastLogIn = 0L;
    public String friendAvatarUrl = "";
    public TextView statusView;
    public String friendName = "";
    public String currentUserId;
    public CircleImageView avatarView;
    public EditText messageInput;
    public String currentMessageId;
    public f_2 databaseRef;
    public HashMap<String, Object> pendingUpdates;
    /**
     * Starts at 1, so the first query asks for page * 10 = 10 messages; loadMoreMessages advances
     * it.
     */
    public int page = 1;
    /**
     * Passed with the storage permission request and matched again in onRequestPermissionsResult.
     */
    public int permissionRequestCode = 888;
    public Menu optionsMenu;
    public String chatId = "";
    public String friendId;
    public TextView titleView;
    public i_2 storageRef;
    /**
     * Starts from the "friend" intent extra and is recomputed on each friendListener snapshot.
     */
    public boolean isFriend = false;
    /**
     * Tells finishChat to reset both users' chat fields and close the screen, rather than only
     * clearing the typing flag.
     */
    public boolean isLeaving = false;
    /**
     * Counts snapshots since the last reset; only the first one after a reset records
     * paginationKey.
     */
    public int loadedCount = 0;
    /**
     * Key of the oldest loaded message, used by loadMoreMessages as the end of the next page.
     */
    public String paginationKey = "";
    public String firstMessageKey = "";
    public n messagesQuery;
    public s0 typingRegistration;
    public KeyboardVisibilityWatcher.KeyboardVisibilityCallback keyboardVisibilityCallback;

    public a_2 messageListener = new a_2() {
        @Override
        public void a(c_2 databaseError) {

        }

        @Override
        public void b(b_2 dataSnapshot, String previousChildName) {

        }

        @Override
        public void c(b_2 dataSnapshot, String previousChildName) {

        }

        // Builds a ChatMessage from nine string fields of the snapshot and appends it to the list.
        @Override
        public void d(b_2 dataSnapshot, String previousChildName) {
            String chat_id = dataSnapshot.a("chat_id").e().toString();
            String media_url = dataSnapshot.a("media_url").e().toString();
            String message = dataSnapshot.a("message").e().toString();
            String message_id = dataSnapshot.a("message_id").e().toString();
            String message_type = dataSnapshot.a("message_type").e().toString();
            String timeValue = dataSnapshot.a("time").e().toString();
            String seen = dataSnapshot.a("seen").e().toString();
            String thumb_media_url = dataSnapshot.a("thumb_media_url").e().toString();
            String from = dataSnapshot.a("from").e().toString();
            // time must hold a number, or parseLong throws; seen becomes true only for the text
            // "true".
            long timeValueLong = Long.parseLong(timeValue);
            boolean seenBoolean = Boolean.parseBoolean(seen);
            ChatMessage newMessage = new ChatMessage(chat_id, media_url, message, message_id, message_type, timeValueLong, seenBoolean, thumb_media_url, from);

            loadedCount += 1;

            // The first snapshot after a reset is the oldest of the batch, so its key marks where
            // the previous page must end.
            if(loadedCount == 1){
                paginationKey = dataSnapshot.d();
                firstMessageKey = dataSnapshot.d();
            }

            // Only the partner's unread messages are marked. The map is a field, so entries from
            // earlier messages stay in it and are sent again with each later update.
            if (!from.equals(currentUserId) && seen.equals("false")) {
                pendingUpdates.put(message_id + "/seen", true);
                databaseRef.q("chats/" + chat_id + "/messages").v(pendingUpdates);
            }


            // New messages go to the end of the list and the view scrolls to the last one. The
            // swipe spinner started by loadMoreMessages is also stopped here.
            messages.add(newMessage);
            messageAdapter.notifyDataSetChanged();
            messageList.scrollToPosition(messages.size() - 1);
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void e(b_2 dataSnapshot) {

        }

    };


    public t friendListener = new t() {
        // Reads the partner's record on each change: name and avatar for the header, online state,
        // friendship, and whether the partner is still in a chat.
        @Override
        public void b(b_2 dataSnapshot) {
            friendActive = dataSnapshot.a("is_active").e().toString();
            friendAvatarUrl = dataSnapshot.a("thumb_image").e().toString();
            friendName = dataSnapshot.a("name").e().toString().trim();
            String is_chatting = dataSnapshot.a("is_chatting").e().toString();
            titleView.setText(friendName);
            messageAdapter.friendName = friendName;

            // Reset first so a removed friendship turns the flag off. The menu is refreshed only
            // when the current user's id is found among the partner's friends keys.
            isFriend = false;
            if (dataSnapshot.a("friends").b()) {
                String id = null;
                for (b_2 snap : dataSnapshot.a("friends").c()) {
                    id = snap.d();
                    if (Objects.equals(id, currentUserId)) {
                        isFriend = true;
                        updateMenuItems();
                    }
                }
            }

            // An empty thumb_image leaves the current avatar in place.
            if (!friendAvatarUrl.equals("")) {
                RequestCreator request = Picasso.with(ChatActivity.this).load(friendAvatarUrl);
                request.placeholder(R.drawable.no_image_user);
                request.into(avatarView, null);
            }

            if (friendActive.equals("true")) {
                statusView.setText("online");
            } else {
                // last_log_in must be numeric here; it is read only when the partner is not
                // active.
                lastLogIn = Long.parseLong(dataSnapshot.a("last_log_in").e().toString());
                String last_seen = LastSeenFormatter.format(lastLogIn);
                statusView.setText(last_seen);
            }

            // Runs only when the partner is no longer chatting and is not a friend. If the current
            // user is listed under the partner's blocked or removefriend keys, the screen closes
            // at once. The return stops the chat-ended dialog from also being shown.
            if (is_chatting.equals("false") && !isFriend) {
                boolean userFound = false;

                if (dataSnapshot.a("blocked").b()) {
                    for (b_2 snapshot : dataSnapshot.a("blocked").c()) {
                        if (snapshot.d().equals(currentUserId)) {
                            isLeaving = true;
                            userFound = true;
                            databaseRef.q("users").q(friendId).k(friendListener);
                            finishChat();
                        }
                    }
                    if (userFound)
                        return;
                }
                if (dataSnapshot.a("removefriend").b()) {
                    for (b_2 snapshot : dataSnapshot.a("removefriend").c()) {
                        if (snapshot.d().equals(currentUserId)) {
                            isLeaving = true;
                            userFound = true;
                            databaseRef.q("users").q(friendId).k(friendListener);
                            finishChat();
                        }
                    }
                    if (userFound)
                        return;
                }

                showChatEndedDialog();

            }
        }

        @Override
        public void a(c_2 databaseError) {

        }
    };

    /**
     * Percent is the ratio of the two snapshot counters times 100. For example, 250 of 1000 gives
     * 25.0, which becomes 25 on the 0..100 bar that uploadImage sets up.
     */
    public static void updateUploadProgress(ProgressDialog progressDialog, h0.b_2 taskSnapshot) {
        //calculating progress percentage
        double progress = (taskSnapshot.c * 100.0) / taskSnapshot.this$0$.n;

        //displaying percentage in progress dialog
        System.out.println("Upload is " + progress + "% done");
        progressDialog.setProgress((int) progress);
    }

    /**
     * Handles the Ignore button of the chat-ended dialog. isLeaving must be set before finishChat
     * so the reset-and-close branch runs.
     */
    public void onIgnoreClicked(DialogInterface dialog, int which) {
        isLeaving = true;
        finishChat();
        dialog.dismiss();
    }

    /**
     * Runs once the uploaded image's download URL is known. The URL goes into thumb_media_url,
     * media_url stays empty, and the record is stored under currentMessageId, the same id that
     * named the uploaded file.
     */
    public void sendImageMessage(final ProgressDialog progressDialog, Uri downloadUrl) {
        progressDialog.dismiss();
        String image_url = downloadUrl.toString();
        String current_user_ref = "chats/" + chatId + "/messages";
        String message = "";
        String media_url = "";
        String messageType = "image";
        boolean seen = false;
        Object time = o.a;

        HashMap message_data = new HashMap();

        message_data.put("chat_id", chatId);
        message_data.put("message_id", currentMessageId);
        message_data.put("media_url", media_url);
        message_data.put("thumb_media_url", image_url);
        message_data.put("message", message);
        message_data.put("seen", seen);
        message_data.put("message_type", messageType);
        message_data.put("from", currentUserId);
        message_data.put("time", time);

        HashMap message_user_map = new HashMap();
        message_user_map.put(current_user_ref + "/" + currentMessageId, message_data);

        databaseRef.w(message_user_map, (error, ref) -> {
            if (error == null) {
                messageInput.setText("");
            }
        });
    }

    /**
     * Exit button of the back dialog; like Ignore, it marks the user as leaving before finishChat.
     */
    public void onExitClicked(DialogInterface dialog, int which) {
        isLeaving = true;
        finishChat();
        dialog.dismiss();
    }

    /**
     * Trimmed input that is empty or only whitespace sends nothing.
     */
    public void onSendClick(View v) {

        String message = messageInput.getText().toString().trim();
        if (!TextUtils.isEmpty(message)) {

            String current_user_ref = "chats/" + chatId + "/messages";
            // The key taken from the chat's messages reference serves as both message_id and the
            // last segment of the map key, so the stored record and its path agree.
            String messageKey = databaseRef.q("chats").q(chatId).q("messages").s().r();
            String media_url = "";
            String thumb_media_url = "";
            Object timeStamp = o.a;
            String messageType = "text";
            boolean seen = false;
            HashMap message_data = new HashMap();

            message_data.put("chat_id", chatId);
            message_data.put("message_id", messageKey);
            message_data.put("media_url", media_url);
            message_data.put("thumb_media_url", thumb_media_url);
            message_data.put("message", message);
            message_data.put("seen", seen);
            message_data.put("message_type", messageType);
            message_data.put("from", currentUserId);
            message_data.put("time", timeStamp);

            HashMap message_user_map = new HashMap();

            message_user_map.put(current_user_ref + "/" + messageKey, message_data);

            // The input is cleared only after an error-free write, so a failed send keeps the text
            // for another try.
            databaseRef.w(message_user_map, (error, ref) -> {

                if (error == null) {
                    messageInput.setText("");
                }
            });
        }

    }

    public void onAddClick(View v) {

        // Despite the variable name, the check is for the write-storage permission. Without it the
        // picker opens later, from onRequestPermissionsResult.
        int readStoragePermissionGranted = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readStoragePermissionGranted != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 1 is the code onActivityResult checks for the picked image.
            startActivityForResult(intent, 1);
        }

    }

    /**
     * Runs on swipe-to-refresh and asks for 10 more messages ending at paginationKey. The results
     * go to MessagesPageListener rather than messageListener.
     */
    public void loadMoreMessages() {
        loadedCount = 0;
        page++;
        int ITEMS_LIMIT = 10;

        n messageRef = databaseRef.q("chats").q(chatId).q("messages");

        // order the messages by key
        if (messageRef.d_5) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
        // Copies the reference's query parameters, sets a new ordering value and builds a fresh
        // query from them.
        d.b.d.n.x.a1.j queryParams = messageRef.c.a();
        queryParams.g = d.b.d.n.z.j.c;
        messageRef.p(queryParams);
        n orderedRef = new n(messageRef.a, messageRef.b_4, queryParams, true);

        // the page ends at the oldest message loaded so far
        String endKey = paginationKey;
        // When paginationKey is null, only g_2.g is passed as the end value. The limit of 10
        // matches the initial page size of page * 10.
        n pageQuery = orderedRef.d(endKey != null ? new r(endKey, g_2.g) : g_2.g, null).i(ITEMS_LIMIT);

        pageQuery.a(new d.b.d.n.x.b_2(pageQuery.a, new MessagesPageListener(this), pageQuery.g()));

    }

    public void uploadImage(final String imagePath) {

        // An empty path does nothing and shows no dialog.
        if (!imagePath.equals("")) {

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Image Uploading ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            // The maximum of 100 matches the percent value that updateUploadProgress writes.
            progressDialog.setMax(100);

            progressDialog.show();

            // The file name is built from currentMessageId, so that id must be chosen before
            // upload, as the preview dialog's send button does.
            i_2 ref = storageRef.f("message_images").f(currentMessageId + "_thumb" + ".jpg");
            File message_image_path = new File(imagePath);

            FileInputStream fileInputStream = null;

            try {
                fileInputStream = new FileInputStream(message_image_path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            a0 fileUploadTask = ref.n(fileInputStream);

            // The progress listener moves the dialog's bar; the pause listener only prints a line.
            d.b.d.v.f_2<h0.b_2> progressListener = taskSnapshot -> updateUploadProgress(progressDialog, taskSnapshot);
            u.i(progressListener);
            fileUploadTask.f.a(null, null, progressListener);

            e_2<h0.b_2> pauseListener = taskSnapshot -> System.out.println("Upload is paused");
            u.i(pauseListener);
            fileUploadTask.g.a(null, null, pauseListener);

            fileUploadTask.r((com.google.android.gms.tasks.OnSuccessListener<h0.b_2>) taskSnapshot -> onUploadSuccess(progressDialog, taskSnapshot));
        }
    }

    /**
     * Asks the finished snapshot for its download URL. The listener runs on the main thread
     * because sendImageMessage dismisses the dialog and edits the input.
     */
    public void onUploadSuccess(ProgressDialog progressDialog, h0.b_2 taskSnapshot) {
        Task<Uri> downloadUrlTask = taskSnapshot.b().h();
        com.google.android.gms.tasks.OnSuccessListener<Uri> downloadUrlListener = uri -> sendImageMessage(progressDialog, uri);
        downloadUrlTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, downloadUrlListener);
    }

    /**
     * messageListener is always detached first, so no more messages are appended while the screen
     * closes.
     */
    public void finishChat() {

        a_2 listener = messageListener;
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        messagesQuery.l(new d.b.d.n.x.b_2(messagesQuery.a, listener, messagesQuery.g()));

        // Leaving sets both users' current_chat_id to an empty string and is_chatting to false in
        // one update. After that succeeds, a non-friend chat runs one more call on the chat node,
        // while a friend chat only clears the user's typing flag; both then close the activity.
        if (isLeaving) {
            databaseRef.q("users").q(friendId).k(friendListener);
            HashMap updateMap = new HashMap<>();
            updateMap.put(friendId + "/current_chat_id", "");
            updateMap.put(currentUserId + "/current_chat_id", "");
            updateMap.put(friendId + "/is_chatting", false);
            updateMap.put(currentUserId + "/is_chatting", false);

            databaseRef.q("users").w(updateMap, null).addOnSuccessListener(result -> {
                if (!isFriend) {
                    databaseRef.q("chats").q(chatId).t().addOnSuccessListener(result1 -> finish());
                } else {
                    databaseRef.q("chats/" + chatId + "/is_typing").q(currentUserId).u(false)
                            .addOnSuccessListener(result1 -> finish());
                }
            });

        } else {
            // Staying, for example after adding a friend from the menu, only clears the user's own
            // typing flag.
            databaseRef.q("chats/" + chatId + "/is_typing").q(currentUserId).u(false);
        }
    }

    /**
     * isFriend and isLeaving are set before any write so the later finishChat takes the non-friend
     * leave path.
     */
    public final void removeFriend() {
        isFriend = false;
        isLeaving = true;
        databaseRef.q("users").q(friendId).k(friendListener);
        // Null values drop the friends entries in both directions. The removefriend entry is what
        // the partner's friendListener looks for under this user's record once this side stops
        // chatting.
        HashMap removeFriend = new HashMap();
        removeFriend.put("users/" + currentUserId + "/friends/" + friendId, null);
        removeFriend.put("users/" + currentUserId + "/removefriend/" + friendId, true);
        removeFriend.put("users/" + friendId + "/friends/" + currentUserId, null);

        databaseRef.w(removeFriend, (error, ref) -> {

            if (error == null) {

                finishChat();
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 comes from the picker started in onAddClick or onRequestPermissionsResult; a
        // cancelled pick is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            selectedImageUri = data.getData();
            // Get the cursor
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Asks the media provider for the file path column of the chosen image.
            Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);

            // A provider that gives no cursor or no path leaves nothing to preview or send.
            if (cursor == null) return;
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imgDecodableString = cursor.getString(columnIndex);
            cursor.close();
            if (imgDecodableString == null) return;

            //init dialog box
            Dialog selectImageDialog = new Dialog(this, R.style.DialogTheme);
            selectImageDialog.setContentView(R.layout.select_image_preview); 	//layout for dialog
            Objects.requireNonNull(selectImageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            selectImageDialog.show();
            selectImageDialog.setCanceledOnTouchOutside(false);

            TextView username = selectImageDialog.findViewById(R.id.textView3);
            ImageView image_preview = selectImageDialog.findViewById(R.id.previewImage);
            ImageView avatarImage = selectImageDialog.findViewById(R.id.circleImageView);
            ImageView closeImage = selectImageDialog.findViewById(R.id.circleImageView1);
            ImageButton sendImage = selectImageDialog.findViewById(R.id.fab);
            // The preview is decoded straight from the file path, and the dialog shows the
            // partner's name and avatar.
            Bitmap bmp = BitmapFactory.decodeFile(new File(imgDecodableString).getAbsolutePath());
            image_preview.setImageBitmap(bmp);

            username.setText(friendName);

            if (!friendAvatarUrl.equals("")) {
                RequestCreator request = Picasso.with(this).load(friendAvatarUrl);
                request.placeholder(R.drawable.no_image_user);
                request.into(avatarImage, null);
            }

            closeImage.setOnClickListener(v -> selectImageDialog.dismiss());

            // currentMessageId is chosen here, before compression starts, because the upload file
            // name and the image message both read it.
            sendImage.setOnClickListener(v -> {
                currentMessageId = databaseRef.q("chats").q(chatId).q("messages").s().r();
                selectImageDialog.dismiss();
                new ImageCompressTask(this, false, new ProfileFragment()).execute(imgDecodableString);
            });
        }

    }

    @Override
    public void onBackPressed() {


        // A stranger gets three choices: add as friend and then leave, leave right away, or stay.
        // A friend leaves at once.
        if (!isFriend) {
            AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
            exitDialog.setMessage("Are you sure you want to exit chat?");
            DialogInterface.OnClickListener addFriendListener = (dialog, which) -> {
                dialog.dismiss();
                // finishChat is true, so the chat closes only after the friends write succeeds.
                addFriend(friendId, currentUserId, true);
            };
            exitDialog.setPositiveButton("Add as friend", addFriendListener);
            exitDialog.setNegativeButton("Exit", this::onExitClicked);
            exitDialog.setNeutralButton("Stay", (dialog, which) -> dialog.dismiss());
            exitDialog.setCancelable(false);
            exitDialog.show();
        } else {
            isLeaving = true;
            databaseRef.q("users").q(friendId).k(friendListener);
            finishChat();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        final ImageButton addButton = findViewById(R.id.chatAddButton);
        final ImageButton sendButton = findViewById(R.id.chatSendButton);
        messageInput = findViewById(R.id.chatMessageView);
        // The "chat_id" extra is required; friendId below is derived from it.
        chatId = getIntent().getStringExtra("chat_id");
        String from_friend_string = getIntent().getStringExtra("friend");
        isFriend = Boolean.parseBoolean(from_friend_string);

        Toolbar myToolbar = findViewById(R.id.toolbar);

        setSupportActionBar(myToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationOnClickListener(v -> onBackPressed());

        titleView = findViewById(R.id.textView3);
        statusView = findViewById(R.id.textView5);
        avatarView = findViewById(R.id.circleImageView);

        databaseRef = d.b.d.n.i_2.b().c();
        storageRef = d.b.d.v.b_2.a().c();

        currentUserId = ChatPreferences.getString(this, "userid");
        pendingUpdates = new HashMap<>();
        messageList = findViewById(R.id.recycleViewMessageList);
        swipeRefresh = findViewById(R.id.message_swipe_layout);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);

        messageAdapter = new MessageAdapter(messages);
        messageList.setAdapter(messageAdapter);

        // Removing the user's id and every underscore leaves the partner id. For example, "u1_u2"
        // with user "u1" gives "_u2", then "u2".
        friendId = chatId.replace(currentUserId, "").replace("_", "");

        // Increments a chat counter kept in ChatPreferences under "count".
        int count = ChatPreferences.getInt(this, "count");
        count = count + 1;
        ChatPreferences.putInt(this, "count", count);

        HashMap updateMap = new HashMap();
        String chatRef = chatId;
        boolean chattingTrue = true;
        updateMap.put(currentUserId + "/current_chat_id", chatRef);
        updateMap.put(currentUserId + "/is_chatting", chattingTrue);


        // isLeaving is still false here, so a non-friend chat also puts the partner into this
        // chat.
        if (!isFriend && !isLeaving) {
            updateMap.put(friendId + "/is_chatting", chattingTrue);
            updateMap.put(friendId + "/current_chat_id", chatRef);
        }

        // friendListener is attached only after the update succeeds, so its first snapshot already
        // shows the partner as chatting.
        databaseRef.q("users").w(updateMap, null).addOnSuccessListener(result -> databaseRef.q("users").q(friendId).c(friendListener));

        sendButton.setOnClickListener(this::onSendClick);

        addButton.setOnClickListener(this::onAddClick);

        //attach refresh listener
        swipeRefresh.setOnRefreshListener(this::loadMoreMessages);

        // The initial query is limited to page * 10 = 10 messages.
        messagesQuery = databaseRef.q("chats/" + chatId + "/messages").i(page * 10);

        messagesQuery.a(
                new d.b.d.n.x.b_2(messagesQuery.a, messageListener, messagesQuery.g())
        );

        n typingRef = databaseRef.q("chats/" + chatId + "/is_typing").q(friendId);

        // The registration is kept so onDestroy can remove exactly this listener.
        typingRef.a(typingRegistration = new s0(typingRef.a, new ChatTypingListener(ChatActivity.this), typingRef.g()));


        // Keyboard visibility is written as the user's own is_typing value, which the partner's
        // typing listener reads.
        keyboardVisibilityCallback = visible -> databaseRef.q("chats/" + chatId + "/is_typing").q(currentUserId).u(visible);

        // Any watcher already stored for this callback is detached and dropped before a new one is
        // stored under the same key.
        if (KeyboardVisibilityWatcher.watchers.containsKey(keyboardVisibilityCallback)) {
            KeyboardVisibilityWatcher watcher = KeyboardVisibilityWatcher.watchers.get(keyboardVisibilityCallback);
            watcher.callback = null;
            watcher.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(watcher);
            KeyboardVisibilityWatcher.watchers.remove(keyboardVisibilityCallback);
        }
        KeyboardVisibilityWatcher.watchers.put(keyboardVisibilityCallback, new KeyboardVisibilityWatcher(this, keyboardVisibilityCallback));

    }

    /** The typing listener and the keyboard watcher hold this activity, so they go with it. */
    @Override
    protected void onDestroy() {
        // Removes the typing listener and keyboard watcher using the same keys onCreate stored
        // them under.
        databaseRef.q("chats/" + chatId + "/is_typing").q(friendId).l(typingRegistration);
        KeyboardVisibilityWatcher watcher = KeyboardVisibilityWatcher.watchers.remove(keyboardVisibilityCallback);
        watcher.callback = null;
        watcher.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(watcher);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Add as friend stays in the chat. Block stores chatId under the user's blocked list, then
        // removes the friendship and leaves. Leave chat reuses the back-button logic. Every item
        // returns true.
        switch (item.getItemId()) {

            case R.id.addAsFriend:
                addFriend(currentUserId, friendId, false);
                break;

            case R.id.blockUser:
                String blockUserRef = "users/" + currentUserId + "/blocked";
                HashMap blockFrom = new HashMap();
                blockFrom.put(blockUserRef + "/" + friendId, chatId);
                databaseRef.w(blockFrom, (error, ref) -> {

                    if (error == null) {

                        removeFriend();
                    }
                });

                break;

            case R.id.removeFriend:
                removeFriend();
                break;

            case R.id.leaveChat:
                onBackPressed();
                break;

            default:
                break;
        }

        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == permissionRequestCode) {

            // On denial PermissionUtils shows the reason, and no picker opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
            } else {
                PermissionUtils.showPermissionDenied(this, requestCode, "This app need to access files on your device.");
            }
        }
    }

    /**
     * Both directions are written with chatId as the value, so the argument order does not change
     * the result. Only finishChat decides whether the screen closes afterwards.
     */
    public final void addFriend(String userOne, String userTwo, boolean finishChat) {
        HashMap friends = new HashMap();

        friends.put("users/" + userOne + "/friends/" + userTwo, chatId);
        friends.put("users/" + userTwo + "/friends/" + userOne, chatId);
        databaseRef.w(friends, (error, ref) -> {
            if (error == null && finishChat) {
                isLeaving = true;
                finishChat();
            }
        });
    }

    /**
     * Detaches friendListener before asking, so later changes to the partner's record do not show
     * the dialog again.
     */
    public void showChatEndedDialog() {
        databaseRef.q("users").q(friendId).k(friendListener);
        AlertDialog.Builder chatEndDialog = new AlertDialog.Builder(ChatActivity.this);
        chatEndDialog.setMessage("Chat ended by stranger, do you want to add as friend?");
        DialogInterface.OnClickListener addFriendListener = (dialog, which) -> {
            dialog.dismiss();
            addFriend(friendId, currentUserId, true);
        };
        chatEndDialog.setPositiveButton("Add as friend", addFriendListener);

        chatEndDialog.setNegativeButton("Ignore", this::onIgnoreClicked);
        chatEndDialog.show();
    }


    /**
     * Does nothing until onCreateOptionsMenu has stored the menu. After that, exactly one of the
     * add and remove items is visible.
     */
    public void updateMenuItems() {
        if (optionsMenu != null) {
            MenuItem addFriendItem = optionsMenu.findItem(R.id.addAsFriend);
            MenuItem removeFriendItem = optionsMenu.findItem(R.id.removeFriend);

            addFriendItem.setVisible(false);
            removeFriendItem.setVisible(false);

            if (isFriend) {
                removeFriendItem.setVisible(true);
            } else {
                addFriendItem.setVisible(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        // Kept so friendListener can switch the items when friendship changes after the menu
        // exists.
        optionsMenu = menu;
        updateMenuItems();
        return true;
    }

    /**
     * When the user leaves the app without leaving the chat, the typing flag is cleared so the
     * partner does not see a stale indicator.
     */
    @Override
    public void onUserLeaveHint() {
        if (!isLeaving) {

            databaseRef.q("chats/" + chatId + "/is_typing").q(currentUserId).u(false);
        }
    }

}
