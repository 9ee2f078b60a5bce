// Stand-in for the hosted file-storage client: an executor that runs on the main thread.
package d.b.d.v;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public final class c0 {
    public static final Executor c = runnable -> new Handler(Looper.getMainLooper()).post(runnable);
}
