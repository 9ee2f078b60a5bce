/*
 * Static wrappers over one private SharedPreferences file named chat_preferences. Every read
 * passes a default, "" for strings and 0 for ints, so an unset key never yields null.
 */
package app.secret.chat.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's small settings (the user id, the chat count), kept in SharedPreferences. */
public class ChatPreferences {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("chat_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but a read made right after it already sees the
        // new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
