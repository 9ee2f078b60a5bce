// Stand-in for the ads SDK (ads are not rebuilt): static helpers; no ad is ever filled.
package b.w;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdView;
import d.b.b.b.a.c_2;
import d.b.b.b.a.k;

public final class u {
    /** Called back once ads are started. */
    @FunctionalInterface
    public interface InitializationListener {
        void onInitialized(Object status);
    }

    private static final int ERROR_NO_FILL = 3;

    /** Loads a banner: nothing to show, so the view stays empty. */
    public static void Q(Context context, AdView adView) {
    }

    /** Starts ads and calls the listener back later on the main thread. */
    public static void F(Context context, InitializationListener listener) {
        post(() -> listener.onInitialized(null));
    }

    /** Makes an interstitial and tries to load it; loading fails (no fill). */
    public static k G(Context context) {
        k ad = new k();
        post(() -> {
            c_2 listener = ad.getAdListener();
            if (listener != null) {
                listener.b(ERROR_NO_FILL);
            }
        });
        return ad;
    }

    /** Checks that the object isn't null. */
    public static void i(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
