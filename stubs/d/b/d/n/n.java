// Stand-in for the hosted realtime database client: a query at a path.
package d.b.d.n;

import d.b.d.n.x.EventRegistration;
import d.b.d.n.x.a1.j;
import d.b.d.n.x.s0;

public class n {
    public final i_2 a;
    /** Path: "" for the root, else "a/b/c" without leading/trailing slash. */
    public final String b_4;
    /** Query params. */
    public final j c;
    /** Already ordered by key. */
    public final boolean d_5;

    public n(i_2 a, String b_4, j c, boolean d_5) {
        this.a = a;
        this.b_4 = b_4;
        this.c = c;
        this.d_5 = d_5;
    }

    /** Adds a value listener. */
    public t c(t listener) {
        a.register(new s0(a, listener, g()));
        return listener;
    }

    /** Single value: the listener gets one value event, then is removed. */
    public void b(t listener) {
        s0 r = new s0(a, listener, g());
        r.oneShot = true;
        a.register(r);
    }

    /** Removes value listener registrations of this listener on an equal query. */
    public void k(t listener) {
        a.unregister(new s0(a, listener, g()));
    }

    public void a(EventRegistration r) {
        a.register(r);
    }

    public void l(EventRegistration r) {
        a.unregister(r);
    }

    /** Order by a child's value. */
    public n j(String child) {
        j p = c.a();
        p.g = new d.b.d.n.z.j(child);
        return new n(a, b_4, p, d_5);
    }

    /** equalTo(String). */
    public n e(String value) {
        return equalTo(value);
    }

    /** equalTo(boolean). */
    public n f(boolean value) {
        return equalTo(value);
    }

    /** limitToFirst. */
    public n h(int n) {
        return limit(n, false);
    }

    /** limitToLast. */
    public n i(int n) {
        return limit(n, true);
    }

    /** endAt the node's value; key is an optional tie-break key. */
    public n d(d.b.d.n.z.g_2 node, String key) {
        j p = c.a();
        p.hasEnd = true;
        p.endValue = node.value;
        p.endKey = key;
        return new n(a, b_4, p, d_5);
    }

    /** Checks params: with the key index an end value must be a String. */
    public void p(j params) {
        if (d.b.d.n.z.j.c.equals(params.g) && params.hasEnd && !(params.endValue instanceof String)) {
            throw new IllegalArgumentException("With order by key, the end value must be a String");
        }
    }

    /** The query spec (path + params). */
    public n g() {
        return this;
    }

    private n equalTo(Object value) {
        j p = c.a();
        p.hasEqual = true;
        p.equalValue = value;
        return new n(a, b_4, p, d_5);
    }

    private n limit(int n, boolean fromLast) {
        j p = c.a();
        p.limit = n;
        p.fromLast = fromLast;
        return new n(a, b_4, p, d_5);
    }
}
