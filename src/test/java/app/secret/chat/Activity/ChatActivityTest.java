/*
 * Drives ChatActivity directly for a fixed pair: user alice, partner bob and chat alice_bob. setUp
 * resets the database, stores alice as the user id in ChatPreferences, and writes a full record
 * for each user. start optionally makes the pair friends both ways, then launches the activity
 * with chat_id and friend extras. Helpers write raw messages, select menu items, and check
 * AlertDialog texts and buttons. Each test asserts the database writes and whether the activity
 * finishes.
 */
package app.secret.chat.Activity;

import static app.TestSupport.idle;
import static app.TestSupport.read;
import static app.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.TestSupport;
import app.secret.chat.util.ChatPreferences;
import app.secret.chat.util.KeyboardVisibilityWatcher;
import app.secret.chat.util.LastSeenFormatter;
import app.secret.talk.R;

import d.b.d.n.i_2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private static final String ME = "alice", FRIEND = "bob", CHAT = "alice_bob", MSGS = "chats/" + CHAT + "/messages";
    /**
     * Fixed millisecond timestamp stored as both users' last_log_in. The expected last-seen text
     * is computed from it with LastSeenFormatter.
     */
    private static final long LAST_LOG_IN = 1600000000000L;
    private ChatActivity activity;
    private ActivityController<ChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        ChatPreferences.putString(getApplication(), "userid", ME);
        for (String id : new String[]{ME, FRIEND}) {
            Map<String, Object> user = new HashMap<>();
            for (String key : new String[]{"thumb_image", "about", "age", "gender", "current_chat_id"}) user.put(key, "");
            user.put("userid", id);
            // Names are the upper-cased ids, so the partner shows as BOB in message rows and the
            // image preview.
            user.put("name", id.toUpperCase());
            user.put("is_active", true);
            user.put("is_chatting", false);
            user.put("last_log_in", LAST_LOG_IN);
            write("users/" + id, user);
        }
    }

    private void start(boolean friend) {
        if (friend) {
            // Friendship is stored both ways, each entry holding the chat id; assertFriends checks
            // both directions.
            write("users/" + ME + "/friends/" + FRIEND, CHAT);
            write("users/" + FRIEND + "/friends/" + ME, CHAT);
        }
        Intent intent = new Intent(getApplication(), ChatActivity.class)
                .putExtra("chat_id", CHAT).putExtra("friend", String.valueOf(friend));
        // setup() takes the activity through create, start and resume. idle then lets its initial
        // listeners deliver.
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static String message(String from, String text) {
        // The key returned by this chain becomes both the message's path segment and its
        // message_id, and is returned so tests can read the message's fields.
        String key = i_2.b().c().q(MSGS).s().r();
        Map<String, Object> m = new HashMap<>();
        for (String k : new String[]{"media_url", "thumb_media_url"}) m.put(k, "");
        m.put("chat_id", CHAT);
        m.put("message_id", key);
        m.put("message", text);
        m.put("message_type", "text");
        m.put("seen", false);
        m.put("from", from);
        m.put("time", 1L);
        write(MSGS + "/" + key, m);
        return key;
    }

    private List<String> shownMessages() {
        return activity.messages.stream().map(m -> m.message).collect(Collectors.toList());
    }

    private void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    private AlertDialog dialog(String message, String... buttons) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // getButton(-1 - i) maps i=0 to -1 (BUTTON_POSITIVE), i=1 to -2 (BUTTON_NEGATIVE) and i=2
        // to -3 (BUTTON_NEUTRAL). Expected labels are therefore listed in positive, negative,
        // neutral order.
        for (int i = 0; i < buttons.length; i++) assertEquals(buttons[i], dialog.getButton(-1 - i).getText().toString());
        return dialog;
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private void assertFriends(Object value) {
        assertEquals(value, read("users/" + ME + "/friends/" + FRIEND));
        assertEquals(value, read("users/" + FRIEND + "/friends/" + ME));
    }

    /**
     * Leaving means the activity is finishing and both users' is_chatting is false.
     */
    private void assertLeft() {
        assertTrue(activity.isFinishing());
        assertEquals(Boolean.FALSE, read("users/" + ME + "/is_chatting"));
        assertEquals(Boolean.FALSE, read("users/" + FRIEND + "/is_chatting"));
    }

    @Test
    public void sendTextWritesAndShowsItButEmptySendsNothing() {
        start(false);
        activity.messageInput.setText("   ");
        activity.findViewById(R.id.chatSendButton).performClick();
        idle();
        // Whitespace-only input must write no messages node at all.
        assertNull(read(MSGS));

        activity.messageInput.setText(" hi there ");
        activity.findViewById(R.id.chatSendButton).performClick();
        idle();
        // Takes the only child of the messages node. The text must be stored trimmed, the input
        // cleared, and the list must show the text alone.
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) read(MSGS)).values().iterator().next();
        assertEquals("hi there", sent.get("message"));
        assertEquals(ME, sent.get("from"));
        assertEquals("text", sent.get("message_type"));
        assertEquals("", activity.messageInput.getText().toString());
        assertEquals(List.of("hi there"), TestSupport.texts(activity.messageList));
    }

    @Test
    public void partnerMessageShowsAndIsMarkedSeen() {
        start(false);
        String key = message(FRIEND, "hello");
        // A partner's message row shows the sender's name before the text. Receiving it marks the
        // stored message seen.
        assertEquals(List.of("BOB", "hello"), TestSupport.texts(activity.messageList));
        assertEquals(Boolean.TRUE, read(MSGS + "/" + key + "/seen"));
    }

    @Test
    public void pullPutsOlderPageAboveInOrder() {
        List<String> all = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            all.add("m" + i);
            message(ME, "m" + i);
        }
        start(false);
        // Twelve messages exist, and the first load shows the newest ten: subList(2, 12) is
        // m3..m12.
        assertEquals(all.subList(2, 12), shownMessages());

        // Refreshing is set first, so the test can check that loading the older page turns it off.
        // The two older messages must then sit above m3, giving m1..m12.
        activity.swipeRefresh.setRefreshing(true);
        activity.loadMoreMessages();
        idle();
        assertEquals(all, shownMessages());
        assertFalse(activity.swipeRefresh.isRefreshing());
    }

    @Test
    public void statusShowsOnlineLastSeenAndTyping() {
        start(false);
        TextView status = activity.findViewById(R.id.textView5);
        // is_active true shows "online". When it goes false, the formatted last log-in appears. A
        // true typing flag overrides it, and clearing the flag goes back to last seen.
        assertEquals("online", status.getText().toString());
        write("users/" + FRIEND + "/is_active", false);
        assertEquals(LastSeenFormatter.format(LAST_LOG_IN), status.getText().toString());
        write("chats/" + CHAT + "/is_typing/" + FRIEND, true);
        assertEquals("typing...", status.getText().toString());
        write("chats/" + CHAT + "/is_typing/" + FRIEND, false);
        assertEquals(LastSeenFormatter.format(LAST_LOG_IN), status.getText().toString());
    }

    @Test
    public void pickedImageIsPreviewedUploadedAndSent() throws Exception {
        start(false);
        shadowOf(getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.chatAddButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The activity starts the picker itself, so the request code is compared directly.
        assertEquals(1, pick.requestCode);

        File image = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A URI with no cursor behind it yields no path, so no preview dialog may appear.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pathless/1")));
        assertNull(ShadowDialog.getLatestDialog());
        Uri uri = Uri.parse("content://picker.test/images/1");
        // Every column lookup on this cursor answers the temp image's path, which is how the
        // activity finds the file for this URI.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return image.getPath(); }
            public void close() { }
        });
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("BOB", ((TextView) preview.findViewById(R.id.textView3)).getText().toString());
        assertNotNull(((ImageView) preview.findViewById(R.id.previewImage)).getDrawable());

        // The preview's button must close the dialog. The message is then written asynchronously
        // under currentMessageId, so the test polls for it.
        preview.findViewById(R.id.fab).performClick();
        assertFalse(preview.isShowing());
        String path = MSGS + "/" + activity.currentMessageId;
        TestSupport.waitFor(() -> read(path) != null);
        Map<?, ?> sent = (Map<?, ?>) read(path);
        assertEquals("image", sent.get("message_type"));
        String url = (String) sent.get("thumb_media_url");
        // The thumbnail URL must be a file: URI ending in <message id>_thumb.jpg and point to a
        // non-empty file.
        assertTrue(url, url.startsWith("file:") && url.endsWith(activity.currentMessageId + "_thumb.jpg"));
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("image", activity.messages.get(0).messageType);
    }

    @Test
    public void menuAddAsFriendKeepsChat() {
        start(false);
        menu(R.id.addAsFriend);
        assertFriends(CHAT);
        assertFalse(activity.isFinishing());
        // After adding the partner, the menu must offer removeFriend instead.
        assertTrue(activity.optionsMenu.findItem(R.id.removeFriend).isVisible());
    }

    @Test
    public void menuBlockThenRemovesFriendAndLeaves() {
        start(true);
        menu(R.id.blockUser);
        // Blocking stores the chat id under blocked, removes both friend links and sets a
        // removefriend flag before leaving.
        assertEquals(CHAT, read("users/" + ME + "/blocked/" + FRIEND));
        assertFriends(null);
        assertEquals(Boolean.TRUE, read("users/" + ME + "/removefriend/" + FRIEND));
        assertLeft();
    }

    @Test
    public void menuRemoveFriendLeaves() {
        start(true);
        menu(R.id.removeFriend);
        assertFriends(null);
        assertLeft();
    }

    @Test
    public void menuLeaveBetweenFriendsKeepsChat() {
        start(true);
        message(FRIEND, "kept");
        menu(R.id.leaveChat);
        assertLeft();
        assertNotNull(read(MSGS));
        // Leaving between friends keeps the messages but resets the user's typing flag to false.
        assertEquals(Boolean.FALSE, read("chats/" + CHAT + "/is_typing/" + ME));
    }

    @Test
    public void leftChatReleasesTypingListenerAndKeyboardWatcher() throws Exception {
        // Baseline count of keyboard watchers. Destroying after leaving must restore it and leave
        // no listener on the partner's typing flag.
        int watchers = KeyboardVisibilityWatcher.watchers.size();
        start(true);
        menu(R.id.leaveChat);
        controller.destroy();
        assertEquals(0, TestSupport.listeners("chats/" + CHAT + "/is_typing/" + FRIEND));
        assertEquals(watchers, KeyboardVisibilityWatcher.watchers.size());
    }

    @Test
    public void partnerRemovingMeEndsChatWithoutDialog() {
        // The partner already has an unrelated blocked entry when the chat opens.
        write("users/" + FRIEND + "/blocked/carol", "bob_carol");
        start(true);
        // The partner flags the removal, then deletes the friend link. The chat must end without
        // any dialog.
        write("users/" + FRIEND + "/removefriend/" + ME, true);
        write("users/" + FRIEND + "/friends/" + ME, null);
        assertNull(ShadowDialog.getLatestDialog());
        assertLeft();
    }

    /**
     * Back pressed in a non-friend chat must show the exit dialog with three buttons.
     */
    private AlertDialog exitDialog() {
        start(false);
        activity.onBackPressed();
        return dialog("Are you sure you want to exit chat?", "Add as friend", "Exit", "Stay");
    }

    @Test
    public void exitDialogAddAsFriendLeaves() {
        click(exitDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFriends(CHAT);
        assertLeft();
    }

    @Test
    public void exitDialogExitRemovesChat() {
        message(FRIEND, "gone");
        // Exit removes both friend links and deletes the whole chat node, including its messages.
        click(exitDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFriends(null);
        assertLeft();
        assertNull(read("chats/" + CHAT));
    }

    @Test
    public void exitDialogStayKeepsChat() {
        AlertDialog dialog = exitDialog();
        // Stay only dismisses the dialog; the activity keeps running.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    private AlertDialog chatEndedDialog() {
        start(false);
        // The partner's is_chatting turning false must bring up the two-button chat-ended dialog.
        write("users/" + FRIEND + "/is_chatting", false);
        return dialog("Chat ended by stranger, do you want to add as friend?", "Add as friend", "Ignore");
    }

    @Test
    public void chatEndedDialogAddAsFriendLeaves() {
        click(chatEndedDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFriends(CHAT);
        assertLeft();
    }

    @Test
    public void chatEndedDialogIgnoreLeaves() {
        click(chatEndedDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFriends(null);
        assertLeft();
    }
}
