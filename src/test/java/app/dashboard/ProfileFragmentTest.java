/*
 * Runs the profile screen inside a fully started app under Robolectric and checks what it stores.
 * setUp starts the app through TestSupport, taps the header to open the profile fragment in the
 * content panel, and records how many listeners watch the user's node. Each test then drives the
 * fragment's widgets and reads the results back from the database under users/<id>/. It also
 * checks toasts and the storage-permission and image-pick flows.
 */
package app.dashboard;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static app.TestSupport.idle;
import static app.TestSupport.read;
import static app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import app.TestSupport;
import app.secret.chat.Activity.MainActivity;
import app.secret.talk.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;
    private ProfileFragment profile;
    private String me;
    /**
     * Listener count on the user's node, read before the profile opens, so that leaving the
     * profile can be checked against it.
     */
    private long startListeners;

    /** The gallery's media provider: answers the DATA column with the picked URI's path. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(c);
            cursor.addRow(new Object[] {u.getPath()});
            return cursor;
        }
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startApp();
        // Prefix with a trailing slash, so field paths read as me + "name".
        me = "users/" + activity.userId + "/";
        startListeners = TestSupport.listeners("users/" + activity.userId);
        // Tapping the header is what puts the profile fragment into the content panel; idle lets
        // that transaction run before the lookup.
        activity.findViewById(R.id.header).performClick();
        idle();
        profile = (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
    }

    @Test
    public void validSaveWritesProfile() {
        profile.nameEdit.setText("Alice Smith");
        profile.aboutEdit.setText("Hello there");
        // The test expects spinner position 8 to be stored as the Long 25 and gender position 2 as
        // "Female".
        profile.ageSpinner.setSelection(8);
        profile.genderSpinner.setSelection(2);
        profile.updateText.performClick();
        idle();
        assertEquals("Alice Smith", read(me + "name"));
        assertEquals("Hello there", read(me + "about"));
        assertEquals(25L, read(me + "age"));
        assertEquals("Female", read(me + "gender"));
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingProfileDropsItsListener() throws Exception {
        activity.onBackPressed();
        idle();
        // After going back, the user node's listener count must equal the baseline from setUp, so
        // the profile's listener has been removed.
        assertEquals(startListeners, TestSupport.listeners("users/" + activity.userId));
    }

    @Test
    public void shortNameWritesNothing() {
        profile.nameEdit.setText("Al");
        profile.aboutEdit.setText("Hello there");
        profile.updateText.performClick();
        idle();
        // Both fields are expected to stay empty, so a failed name check stops the save before any
        // field is written, not just the name.
        assertEquals("", read(me + "name"));
        assertEquals("", read(me + "about"));
        assertEquals("Name too short", profile.nameEdit.getError().toString());
    }

    @Test
    public void deniedPermissionShowsMessage() {
        profile.imageView.performClick();
        // Tapping the image without the permission granted must first ask for
        // WRITE_EXTERNAL_STORAGE; the denial is then fed back through the activity with the same
        // request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("This app need to access files on your device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedPictureBecomesThumbImage() throws Exception {
        File store = tmp.newFolder();
        // Points the storage.dir system property at the temp folder, so the thumbnail file
        // expected below is looked for there.
        System.setProperty("storage.dir", store.getPath());
        File picture = tmp.newFile("picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 80x60 PNG, so decoding the picked file yields a bitmap that can be
            // scaled and compressed.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);

        profile.imageView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Only the low 16 bits are compared with 1, so any bits set above them on the request code
        // do not affect the check.
        assertEquals(1, pick.requestCode & 0xffff);
        // No provider answers the pathless authority, so no file path is found and thumb_image
        // must stay empty.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://pathless/" + picture.getName())));
        idle();
        assertEquals("", read(me + "thumb_image"));
        // A second tap re-arms the picker. The gallery URI carries the picture's absolute path,
        // which Gallery.query hands back.
        profile.imageView.performClick();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery" + picture.getPath())));

        String url = Uri.fromFile(new File(store, "profile_images/" + activity.userId + "_thumb.jpg")).toString();
        // The upload finishes asynchronously, so the test polls until thumb_image holds the file
        // URI of <store>/profile_images/<id>_thumb.jpg.
        waitFor(() -> url.equals(read(me + "thumb_image")));
        assertTrue(new File(store, "profile_images/" + activity.userId + "_thumb.jpg").length() > 0);
    }
}
