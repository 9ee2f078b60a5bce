// Stand-in for the hosted file-storage client: a task's list of listeners.
package d.b.d.v;

import android.app.Activity;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class ListenerQueue<L> implements Iterable<L> {
    private final List<L> listeners = new CopyOnWriteArrayList<>();

    /** Keeps the listener; activity and executor may be null and are ignored. */
    public void a(Activity activity, Executor executor, L listener) {
        listeners.add(Objects.requireNonNull(listener));
    }

    @Override
    public Iterator<L> iterator() {
        return listeners.iterator();
    }
}
