// Stand-in for the hosted realtime database client: the database and its in-memory engine.
package d.b.d.n;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import d.b.d.n.x.EventRegistration;
import d.b.d.n.x.a1.j;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The database: one in-memory tree, the registrations, and the engine. Writes apply at once;
 * events are dispatched later in a runnable posted to the main looper, after which the
 * pending write tasks complete.
 */
public class i_2 {
    private static i_2 instance;
    private static long lastPushMillis;
    private static long pushCounter;

    /** The data tree: values are String, Boolean, Long, Double or nested TreeMaps (never empty). */
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<EventRegistration> registrations = new ArrayList<>();
    /** Write completions waiting for the next dispatch. */
    private List<Runnable> completions = new ArrayList<>();
    private boolean posted;

    public static synchronized i_2 b() {
        if (instance == null) instance = new i_2();
        return instance;
    }

    /** The root reference. */
    public f_2 c() {
        return new f_2(this, "");
    }

    // ---- paths ----

    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    static String join(String base, String child) {
        StringBuilder sb = new StringBuilder(base);
        for (String s : split(child)) sb.append(sb.length() == 0 ? "" : "/").append(s);
        return sb.toString();
    }

    /** "-" + 13-digit millis + 6-digit counter: sorts by creation time. */
    static synchronized String pushKey() {
        lastPushMillis = Math.max(lastPushMillis, System.currentTimeMillis());
        return String.format("-%013d%06d", lastPushMillis, pushCounter++ % 1_000_000);
    }

    // ---- writes and registrations ----

    /** Applies each value at base/key (key "" = base itself) and returns a task completed after dispatch. */
    synchronized Task<Void> write(String base, Map<String, Object> values, f_2.CompletionListener l, f_2 ref) {
        for (Map.Entry<String, Object> e : values.entrySet()) setAt(split(join(base, e.getKey())), normalize(e.getValue()));
        TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();
        completions.add(() -> {
            tcs.setResult(null);
            if (l != null) l.a(null, ref);
        });
        schedule();
        return tcs.getTask();
    }

    synchronized void register(EventRegistration r) {
        registrations.add(r);
        schedule();
    }

    synchronized void unregister(EventRegistration r) {
        registrations.removeIf(x -> x.matches(r));
    }

    @SuppressWarnings("unchecked")
    private void setAt(String[] segs, Object value) {
        if (segs.length == 0) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
        } else if (value == null) {
            remove(root, segs, 0);
        } else {
            TreeMap<String, Object> cur = root;
            for (int i = 0; i < segs.length - 1; i++) {
                Object c = cur.get(segs[i]);
                if (!(c instanceof TreeMap)) cur.put(segs[i], c = new TreeMap<String, Object>());
                cur = (TreeMap<String, Object>) c;
            }
            cur.put(segs[segs.length - 1], value);
        }
    }

    /** Removes the path and prunes maps that become empty. */
    @SuppressWarnings("unchecked")
    private static void remove(TreeMap<String, Object> m, String[] segs, int i) {
        if (i == segs.length - 1) {
            m.remove(segs[i]);
            return;
        }
        Object c = m.get(segs[i]);
        if (c instanceof TreeMap) {
            remove((TreeMap<String, Object>) c, segs, i + 1);
            if (((TreeMap<String, Object>) c).isEmpty()) m.remove(segs[i]);
        }
    }

    /** Converts a written value to its stored form (null = absent). */
    private static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (o.a.equals(v)) return System.currentTimeMillis();
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Float || v instanceof Double) return ((Number) v).doubleValue();
        if (v instanceof Map) {
            TreeMap<String, Object> m = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = normalize(e.getValue());
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
            return m.isEmpty() ? null : m;
        }
        throw new IllegalArgumentException("Unsupported value type: " + v.getClass().getName());
    }

    private static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        TreeMap<String, Object> m = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }

    private static Object get(Object node, String[] segs) {
        for (String s : segs) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    // ---- query evaluation ----

    /** The result of a spec: a copy of the data, or (with params) an ordered, filtered map of children. */
    @SuppressWarnings("unchecked")
    private Object evaluate(n spec) {
        Object data = get(root.isEmpty() ? null : root, split(spec.b_4));
        j p = spec.c;
        if (p.isDefault()) return copy(data);
        List<Map.Entry<String, Object>> kids = new ArrayList<>();
        if (data instanceof Map) kids.addAll(((Map<String, Object>) data).entrySet());
        String child = p.g == null ? null : p.g.child;
        if (child != null) {
            Comparator<Map.Entry<String, Object>> byValue = (x, y) -> compare(orderValue(x, child), orderValue(y, child));
            kids.sort(byValue.thenComparing(Map.Entry::getKey));
        }
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : kids) {
            String key = e.getKey();
            Object v = orderValue(e, child);
            if (p.hasEqual && (v instanceof Map || compare(v, p.equalValue) != 0)) continue;
            if (p.hasEnd && child == null && p.endValue != null && key.compareTo(String.valueOf(p.endValue)) > 0) continue;
            if (p.hasEnd && child != null) {
                int c = compare(v, p.endValue);
                if (c > 0 || (c == 0 && p.endKey != null && key.compareTo(p.endKey) > 0)) continue;
            }
            kept.add(e);
        }
        if (p.limit > 0 && kept.size() > p.limit) {
            kept = p.fromLast ? kept.subList(kept.size() - p.limit, kept.size()) : kept.subList(0, p.limit);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kept) out.put(e.getKey(), copy(e.getValue()));
        return out.isEmpty() ? null : out;
    }

    /** The value a child is ordered by: its key for the key index, else its child's value. */
    private static Object orderValue(Map.Entry<String, Object> e, String child) {
        return child == null ? e.getKey() : get(e.getValue(), split(child));
    }

    /** Ranking: null < false < true < numbers < strings < maps. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    // ---- dispatch ----

    private void schedule() {
        if (posted) return;
        posted = true;
        new Handler(Looper.getMainLooper()).post(this::runDispatch);
    }

    /** On the main thread: deliver events, then complete the writes made before this dispatch. */
    private void runDispatch() {
        List<Runnable> done;
        List<EventRegistration> regs;
        synchronized (this) {
            posted = false;
            done = completions;
            completions = new ArrayList<>();
            regs = new ArrayList<>(registrations);
        }
        for (EventRegistration r : regs) {
            Object result;
            synchronized (this) {
                if (!registrations.contains(r)) continue;
                result = evaluate(r.spec);
                if (r.oneShot) registrations.remove(r);
            }
            r.deliver(result);
        }
        for (Runnable c : done) c.run();
    }
}
