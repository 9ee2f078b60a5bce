// Stand-in for the hosted realtime database client: a data snapshot (immutable copy of data).
package d.b.d.n;

import java.util.LinkedHashMap;
import java.util.Map;

public class b_2 {
    private final String key;
    /** null, String, Boolean, Long, Double or an ordered Map; never modified. */
    private final Object value;

    /** The value must be a private copy that nobody modifies afterwards. */
    public b_2(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The child at path (may hold '/'); an empty snapshot when absent. */
    public b_2 a(String path) {
        Object v = value;
        String k = key;
        for (String s : i_2.split(path)) {
            v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
            k = s;
        }
        return new b_2(k, v);
    }

    /** Exists. */
    public boolean b() {
        return value != null;
    }

    /** Its children, in order. */
    public b_2$a c() {
        return new b_2$a(this);
    }

    /** Its key (null for the root). */
    public String d() {
        return key;
    }

    /** Its value: an ordered Map (a fresh copy), a scalar, or null. */
    public Object e() {
        return copyOut(value);
    }

    /** Raw value, for the children view. */
    Object raw() {
        return value;
    }

    private static Object copyOut(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copyOut(e.getValue()));
        return m;
    }
}
