// Stand-in for the hosted realtime database client: a reference to a location.
package d.b.d.n;

import com.google.android.gms.tasks.Task;
import d.b.d.n.x.a1.j;
import java.util.Collections;
import java.util.Map;

public class f_2 extends n {
    public interface CompletionListener {
        void a(c_2 error, f_2 ref);
    }

    public f_2(i_2 db, String path) {
        super(db, path, new j(), false);
    }

    /** Child reference (path may hold '/'). */
    public f_2 q(String path) {
        return new f_2(a, i_2.join(b_4, path));
    }

    /** New child under a unique, chronologically sorting key. */
    public f_2 s() {
        return new f_2(a, i_2.join(b_4, i_2.pushKey()));
    }

    /** Its key; null for the root. */
    public String r() {
        return b_4.isEmpty() ? null : b_4.substring(b_4.lastIndexOf('/') + 1);
    }

    /** Sets the value (null removes). */
    public Task<Void> u(Object value) {
        return a.write(b_4, Collections.singletonMap("", value), null, this);
    }

    /** Removes the value. */
    public Task<Void> t() {
        return u(null);
    }

    /** Multi-path update: each key is a path below this reference; null removes. */
    public Task<Void> v(Map<String, Object> values) {
        return a.write(b_4, values, null, this);
    }

    /** Like v, then calls listener (may be null) with (null, this). */
    public Task<Void> w(Map<String, Object> values, CompletionListener listener) {
        return a.write(b_4, values, listener, this);
    }
}
