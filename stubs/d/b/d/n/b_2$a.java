// Stand-in for the hosted realtime database client: the children of a snapshot.
package d.b.d.n;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class b_2$a implements Iterable<b_2> {
    private final b_2 parent;

    public b_2$a(b_2 parent) {
        this.parent = parent;
    }

    /** The child snapshots, in stored order. */
    List<b_2> list() {
        List<b_2> out = new ArrayList<>();
        if (parent.raw() instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) parent.raw()).entrySet()) {
                out.add(new b_2((String) e.getKey(), e.getValue()));
            }
        }
        return out;
    }

    @Override
    public Iterator<b_2> iterator() {
        return new b_2$a$a(this);
    }
}
