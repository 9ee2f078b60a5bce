package app.secret.chat.util;

import android.content.Context;
import android.widget.Toast;

/** Tells the user why a permission that was refused is needed. */
public class PermissionUtils {
    public static void showPermissionDenied(Context context, int requestCode, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
