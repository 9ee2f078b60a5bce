package app.secret.chat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The "last seen" status text for a time in milliseconds. */
public class LastSeenFormatter {
    public static String format(long millis) {
        return "last seen " + new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
