/*
 * Runs with one file path. doInBackground decodes the file, scales it and writes it to a JPEG temp
 * file. onPostExecute, on the main thread, passes the result to one target chosen by isProfile. If
 * decoding or writing fails, an empty string is passed on instead of a path, so both targets
 * receive "" in that case.
 */
package app.secret.chat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.dashboard.ProfileFragment;
import app.secret.chat.Activity.ChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picked picture into a JPEG file off the main thread, then hands that file's path to
 * the profile's thumbnail upload (isProfile) or to the chat's image upload.
 */
public class ImageCompressTask extends AsyncTask<String, Void, String> {
    public static final int MAX_SIDE = 640;
    public final ChatActivity activity;
    /**
     * Only the target that isProfile selects is used; the other is never touched.
     */
    public final boolean isProfile;
    public final ProfileFragment fragment;

    public ImageCompressTask(ChatActivity activity, boolean isProfile, ProfileFragment fragment) {
        this.activity = activity;
        this.isProfile = isProfile;
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(String... paths) {
        Bitmap bitmap = BitmapFactory.decodeFile(paths[0]);
        if (bitmap == null) {
            return "";
        }
        // The longer side is brought down to MAX_SIDE, and smaller pictures keep their size. For
        // example, 1280x960 gives 640/1280 = 0.5 and becomes 640x480, while 500x300 gives min(1,
        // 1.28) = 1 and stays the same.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        try {
            File out = File.createTempFile("compressed", ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (isProfile) {
            fragment.uploadThumbnail(path);
        } else {
            activity.uploadImage(path);
        }
    }
}
