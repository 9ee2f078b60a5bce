// Stand-in for the hosted file-storage client: an upload task (the bytes are already stored when it is made).
package d.b.d.v;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

public class a0 extends h0 {
    /** Progress listeners. */
    public final ListenerQueue<f_2<h0.b_2>> f = new ListenerQueue<>();
    /** Pause listeners (kept only: an upload never pauses here). */
    public final ListenerQueue<e_2<h0.b_2>> g = new ListenerQueue<>();

    private final TaskCompletionSource<h0.b_2> result = new TaskCompletionSource<>();

    a0(i_2 reference, long total, Exception error) {
        super(reference, total);
        // Posted, so listeners added right after the upload call are in place.
        c0.c.execute(() -> finish(error));
    }

    private void finish(Exception error) {
        if (error != null) {
            result.setException(error);
            return;
        }
        h0.b_2 snapshot = new h0.b_2(this, n);
        for (f_2<h0.b_2> listener : f) {
            listener.a(snapshot);
        }
        result.setResult(snapshot);
    }

    /** Adds a success listener (run on the main thread). */
    public a0 r(OnSuccessListener<h0.b_2> listener) {
        result.getTask().addOnSuccessListener(listener);
        return this;
    }
}
