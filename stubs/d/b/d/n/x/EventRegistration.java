// Stand-in for the hosted realtime database client: a listener registered on a query.
package d.b.d.n.x;

import d.b.d.n.i_2;
import d.b.d.n.n;

public abstract class EventRegistration {
    public final i_2 db;
    public final Object listener;
    /** The query spec: its path and params. */
    public final n spec;
    /** Delivers once, then is removed (single-value listeners). */
    public boolean oneShot;

    protected EventRegistration(i_2 db, Object listener, n spec) {
        this.db = db;
        this.listener = listener;
        this.spec = spec;
    }

    /** Same class, same listener object and an equal spec. */
    public boolean matches(EventRegistration other) {
        return other != null && other.getClass() == getClass() && other.listener == listener
                && spec.b_4.equals(other.spec.b_4) && spec.c.equals(other.spec.c);
    }

    /** Reports the newly evaluated result of the spec (null when absent) to the listener, if it changed. */
    public abstract void deliver(Object result);

    /** The key of the spec's path (null for the root). */
    protected String key() {
        String p = spec.b_4;
        return p.isEmpty() ? null : p.substring(p.lastIndexOf('/') + 1);
    }
}
