// Stand-in for the hosted realtime database client: a child-listener registration.
package d.b.d.n.x;

import d.b.d.n.a_2;
import d.b.d.n.i_2;
import d.b.d.n.n;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class b_2 extends EventRegistration {
    /** Children last reported, in order. */
    private Map<String, Object> last = new LinkedHashMap<>();

    public b_2(i_2 db, a_2 listener, n spec) {
        super(db, listener, spec);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void deliver(Object result) {
        Map<String, Object> now = result instanceof Map ? (Map<String, Object>) result : Collections.emptyMap();
        Map<String, Object> old = last;
        last = new LinkedHashMap<>(now);
        a_2 l = (a_2) listener;
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!now.containsKey(e.getKey())) l.e(new d.b.d.n.b_2(e.getKey(), e.getValue()));
        }
        String prev = null;
        // Only added and changed children are reported here; the hosted client also sends a moved
        // event when a child's position changes.
        for (Map.Entry<String, Object> e : now.entrySet()) {
            String k = e.getKey();
            if (!old.containsKey(k)) {
                l.d(new d.b.d.n.b_2(k, e.getValue()), prev);
            } else if (!Objects.equals(old.get(k), e.getValue())) {
                l.b(new d.b.d.n.b_2(k, e.getValue()), prev);
            }
            prev = k;
        }
    }
}
